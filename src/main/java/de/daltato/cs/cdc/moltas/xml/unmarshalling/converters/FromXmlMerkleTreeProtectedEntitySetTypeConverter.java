package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTreeLeaf;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements.MerkleTreeProtectedEntitySet;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeLeafType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeProtectedEntitySetType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class converts a given xml merkle tree protected entity set type 
 * to a corresponding merkle tree protected entity set.
 */
public class FromXmlMerkleTreeProtectedEntitySetTypeConverter {

    
    /**
     * Converts the given JAXB object 
     * <code>XmlMerkleTreeProtectedEntitySetType</code> to an object 
     * <code>MerkleTreeProtectedEntitySet</code>.
     * 
     * @param xmlMerkleTreeProtectedEntitySetType
     *          The JAXB object representation of a merkle tree protected
     *          entity set.
     * 
     * @return
     *      The merkle tree protected entity set which corresponds to the 
     *      <code>xmlMerkleTreeProtectedEntitySetType</code> object.
     *      
     * @throws CertificateException
     *      Reading an certificate from an X509Stream failed.
     *      
     * @throws CRLException
     *      Reading a certificate revocation list failed.
     */
    public static MerkleTreeProtectedEntitySet 
        convertFromXmlMerkleTreeProtectedEntitySet(
            XmlMerkleTreeProtectedEntitySetType 
                    xmlMerkleTreeProtectedEntitySetType) 
                            throws CertificateException, CRLException {
        
        MerkleTreeProtectedEntitySet result = null;
        if (xmlMerkleTreeProtectedEntitySetType != null) {
            result = new MerkleTreeProtectedEntitySet();    
            
            List<MerkleTreeLeaf> protectedEntites
                = new ArrayList<MerkleTreeLeaf>();
            
            // Unlike the other lists here, this one is not null-checked, so the getter must return
            // a list, possibly an empty one.
            for (XmlMerkleTreeLeafType xmlMerkleTreeLeafType
                    : xmlMerkleTreeProtectedEntitySetType.getMerkleTreeLeaf()) {
                
                // Leaves keep their XML order. Each leaf converts its element and its paths in
                // turn, so one bad certificate or CRL aborts the whole set.
                protectedEntites.add(
                        FromXmlMerkleTreeLeafTypeConverter
                            .convertFromXmlMerkleTreeLeafType(
                                    xmlMerkleTreeLeafType));
            }
            
            // The set always receives a list, which is empty when there are no leaves.
            result.setMerkleTreeProtectedEntites(protectedEntites);
        }
        
        return result;
    }
}
