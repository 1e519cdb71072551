package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.AuthenticationPath;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTreeLeaf;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAuthenticationPathType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeLeafType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class converts a given xml merkle tree leaf type to a corresponding
 * merkle tree leaf.
 */
public class FromXmlMerkleTreeLeafTypeConverter {

    
    /**
     * Converts the given JAXB object <code>XmlMerkleTreeLeafType</code>
     * to an object <code>MerkleTreeLeaf</code>.
     * 
     * @param xmlMerkleTreeLeafType
     *          The JAXB object representation of a merkle tree leaf.
     * 
     * @return
     *      The merkle tree leaf which corresponds to the 
     *      <code>xmlMerkleTreeLeafType</code> object.
     *      
     * @throws CertificateException
     *      Reading an certificate from an X509Stream failed.
     *      
     * @throws CRLException
     *      Reading a certificate revocation list failed.
     */
    public static MerkleTreeLeaf convertFromXmlMerkleTreeLeafType(
            XmlMerkleTreeLeafType xmlMerkleTreeLeafType) 
                    throws CertificateException, CRLException {
        
        MerkleTreeLeaf result = null;
        if (xmlMerkleTreeLeafType != null) {
            
            // The element is converted first because the leaf takes it in its constructor. An
            // absent element gives a leaf built with null.
            result = new MerkleTreeLeaf(
                    FromXmlDataStructureElementTypeConverter
                        .convertFromXmlDataStructureElementType(
                                xmlMerkleTreeLeafType.getDataStructureElement()));    
            
            // Without the paths wrapper the leaf's paths are never set. With an empty wrapper they
            // are set to an empty list.
            if (xmlMerkleTreeLeafType.getAuthenticationPaths() != null) {
                List<AuthenticationPath> authenticationPaths =
                        new ArrayList<AuthenticationPath>();
               
               for (XmlAuthenticationPathType xmlAuthenticationPathType
                       : xmlMerkleTreeLeafType.getAuthenticationPaths()
                                                    .getAuthenticationPath()) {
                   // Paths keep their XML order, one per entry; a null entry yields a null path.
                   authenticationPaths.add(
                        FromXmlAuthenticationPathTypeConverter
                            .convertFromXmlAuthenticationPathType(
                                    xmlAuthenticationPathType));
               }  
               
               result.setAuthenticationPaths(authenticationPaths);
            }
        }
        
        return result;
    }
}
