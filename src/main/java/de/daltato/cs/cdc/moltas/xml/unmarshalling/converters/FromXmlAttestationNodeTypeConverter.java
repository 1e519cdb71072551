package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.AttestationNode;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAttestationNodeType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;

/**
 * This class converts a given xml attestation node type to a corresponding
 * attestation node.
 */
public class FromXmlAttestationNodeTypeConverter {

    
    /**
     * Converts the given JAXB object <code>XmlAttestationNodeType</code>
     * to an object <code>AttestationNode</code>.
     * 
     * @param xmlAttestationNodeType
     *          The JAXB object representation of an attestation node.
     * 
     * @return
     *      The attestation node which corresponds to the 
     *      <code>xmlAttestationNodeType</code> object.
     *      
     * @throws CertificateException
     *      Reading an certificate from an X509Stream failed.
     *      
     * @throws CRLException
     *      Reading a certificate revocation list failed.
     */
    public static AttestationNode convertFromXmlAttestationNodeType(
            XmlAttestationNodeType xmlAttestationNodeType) 
                    throws CertificateException, CRLException {
        
        // Null input gives null.
        AttestationNode result = null;
        if (xmlAttestationNodeType != null) {
            result = new AttestationNode();    
            
            // The nested attestation is converted even when absent, so a missing attestation gives
            // a node whose attestation is null, not an exception. Certificate and CRL errors from
            // that conversion propagate unchanged.
            result.setAttestation(FromXmlAttestationTypeConverter
                .convertFromXmlAttestationType(xmlAttestationNodeType
                                                    .getAttestation()));
        }
        
        return result;
    }
}
