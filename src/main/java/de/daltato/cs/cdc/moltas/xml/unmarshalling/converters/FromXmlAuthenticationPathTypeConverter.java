package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.AuthenticationNode;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.AuthenticationPath;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAuthenticationNodeType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAuthenticationPathType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class converts a given xml authentication path type to a corresponding
 * authentication path.
 */
public class FromXmlAuthenticationPathTypeConverter {

    
    /**
     * Converts the given JAXB object <code>XmlAuthenticationPathType</code>
     * to an object <code>AuthenticationPath</code>.
     * 
     * @param xmlAuthenticationPathType
     *          The JAXB object representation of a authentication path.
     * 
     * @return
     *      The authentication path which corresponds to the 
     *      <code>xmlAuthenticationPathType</code> object.
     *      
     */
    public static AuthenticationPath convertFromXmlAuthenticationPathType(
            XmlAuthenticationPathType xmlAuthenticationPathType) {
        
        // Null input gives null. A non-null input always yields a path, even one with no nodes.
        AuthenticationPath result = null;
        if (xmlAuthenticationPathType != null) {
            result = new AuthenticationPath();    
            
            // When the node list is null the path's nodes are never set; an empty list sets an
            // empty one.
            if (xmlAuthenticationPathType.getAuthenticationNode()
                    != null) {
                List<AuthenticationNode> authenticationNodes
                    = new ArrayList<AuthenticationNode>();
                for (XmlAuthenticationNodeType xmlAuthNode
                        : xmlAuthenticationPathType
                            .getAuthenticationNode()) {
                    // Nodes keep their XML order, and a null entry is added as null.
                    authenticationNodes.add(
                            FromXmlAuthenticationNodeTypeConverter
                                .convertFromXmlAuthenticationNodeType(
                                            xmlAuthNode));
                }   
                
                result.setAuthenticationNodes(
                        authenticationNodes);
            }
        }
        
        return result;
    }
}
