package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.AuthenticationNode;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAuthenticationNodeType;

/**
 * This class converts a given xml authentication node type to a corresponding
 * authentication node.
 */
public class FromXmlAuthenticationNodeTypeConverter {

    
    /**
     * Converts the given JAXB object <code>XmlAuthenticationNodeType</code>
     * to an object <code>AuthenticationNode</code>.
     * 
     * @param xmlAuthenticationNodeType
     *          The JAXB object representation of an authentication node.
     * 
     * @return
     *      The authentication node which corresponds to the 
     *      <code>xmlAuthenticationNodeType</code> object.
     *      
     */
    public static AuthenticationNode convertFromXmlAuthenticationNodeType(
            XmlAuthenticationNodeType xmlAuthenticationNodeType) {
        
        // Null input gives null.
        AuthenticationNode result = null;
        if (xmlAuthenticationNodeType != null) {
            result = new AuthenticationNode();    
            
            // The digest value and the left flag are copied exactly as read from the XML, with no
            // check of their content.
            result.setDigest(
                    xmlAuthenticationNodeType.getValue());
            result.setLeft(
                    xmlAuthenticationNodeType.isLeft());
        }
        
        return result;
    }
}
