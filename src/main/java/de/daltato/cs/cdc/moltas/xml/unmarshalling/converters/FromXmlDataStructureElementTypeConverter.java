package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureElement;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAttestationType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlDataStructureElementType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlProtectedEntityType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;

/**
 * This class converts a given xml data structure element type to a 
 * corresponding data structure element.
 */
public class FromXmlDataStructureElementTypeConverter {

    
    /**
     * Converts the given JAXB object <code>XmlDataStructureElementType</code>
     * to an object <code>DataStructureElement</code>.
     * 
     * @param xmlDataStructureElementType
     *          The JAXB object representation of an data structure element.
     * 
     * @return
     *      The data structure element which corresponds to the 
     *      <code>xmlDataStructureElementType</code> object.
     *      
     * @throws CertificateException
     *      Reading an certificate from an X509Stream failed.
     *      
     * @throws CRLException
     *      Reading a certificate revocation list failed.
     * 
     */
    public static DataStructureElement convertFromXmlDataStructureElementType(
            XmlDataStructureElementType xmlDataStructureElementType) 
                throws CertificateException, CRLException {
        
        DataStructureElement result = null;
        if (xmlDataStructureElementType != null) {
            
            // Only attestations and protected entities are recognized. Any other subtype, like
            // null input, yields null, and a Merkle tree leaf then gets built around that null.
            if (xmlDataStructureElementType instanceof XmlAttestationType) {
                // Attestations are dispatched further by FromXmlAttestationTypeConverter, so new
                // attestation subtypes belong there, not here.
                result = FromXmlAttestationTypeConverter
                    .convertFromXmlAttestationType(
                            (XmlAttestationType)xmlDataStructureElementType);
            }  else if (xmlDataStructureElementType 
                            instanceof XmlProtectedEntityType) {
                    result = FromXmlProtectedEntityTypeConverter
                        .convertFromXmlProtectedEntityType(
                                (XmlProtectedEntityType)
                                    xmlDataStructureElementType);
            }
        }
        
        return result;
    }
}
