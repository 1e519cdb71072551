package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements.MerkleTreeAttestation;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeAttestationType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;

/**
 * This class converts a given xml merkle tree attestation to a corresponding
 * merkle tree attestation.
 */
public class FromXmlMerkleTreeAttestationTypeConverter {

    
    /**
     * Converts the given JAXB object <code>XmlMerkleTreeAttestationType</code>
     * to an object <code>MerkleTreeAttestation</code>.
     * 
     * @param xmlMerkleTreeAttestationType
     *          The JAXB object representation of an merkle tree attestation.
     * 
     * @return
     *      The merkle tree attestation which corresponds to the 
     *      <code>xmlMerkleTreeAttestationType</code> object.
     *      
     * @throws CertificateException
     *      Reading an certificate from an X509Stream failed.
     *      
     * @throws CRLException
     *      Reading a certificate revocation list failed.
     */
    public static MerkleTreeAttestation 
            convertFromXmlMerkleTreeAttestationTypeConverter(
            XmlMerkleTreeAttestationType xmlMerkleTreeAttestationType) 
                    throws CertificateException, CRLException {
        
        // Null input gives null.
        MerkleTreeAttestation result = null;
        if (xmlMerkleTreeAttestationType != null) {
            result = new MerkleTreeAttestation();    
            
            // This wraps a single Merkle tree leaf. The leaf is converted even when absent,
            // leaving a null leaf rather than failing. Certificate and CRL errors from the leaf's
            // element propagate.
            result.setMerkleTreeAttestation(
                    FromXmlMerkleTreeLeafTypeConverter
                        .convertFromXmlMerkleTreeLeafType(
                                xmlMerkleTreeAttestationType
                                    .getMerkleTreeAttestation()));
        }
        
        return result;
    }
}
