package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.attestation.Attestation;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAttestationType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlNotarialAttestationType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSignatureBasedTimeStampType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;

/**
 * This class converts a given xml attestation type to a corresponding
 * attestation.
 */
public class FromXmlAttestationTypeConverter {

    
    /**
     * Converts the given JAXB object <code>XmlAttestationType</code>
     * to an object <code>Attestation</code>.
     * 
     * @param xmlAttestationType
     *          The JAXB object representation of an attestation.
     * 
     * @return
     *      The attestation which corresponds to the 
     *      <code>xmlAttestationType</code> object.
     *      
     * @throws CertificateException
     *      Reading an certificate from an X509Stream failed.
     *      
     * @throws CRLException
     *      Reading a certificate revocation list failed.
     */
    public static Attestation convertFromXmlAttestationType(
            XmlAttestationType xmlAttestationType) 
                    throws CertificateException, CRLException {
        
        // Null input gives null.
        Attestation result = null;
        if (xmlAttestationType != null) {
            
            // Dispatch on the runtime subtype. The notarial and signature-based time stamp
            // converters each build the concrete Attestation.
            if (xmlAttestationType instanceof XmlNotarialAttestationType) {
                result = FromXmlNotarialAttestationTypeConverter
                    .convertFromXmlNotarialAttestationType(
                            (XmlNotarialAttestationType)xmlAttestationType);
            }  else if (xmlAttestationType instanceof XmlSignatureBasedTimeStampType) {
                    result = FromXmlSignatureBasedTimeStampConverter
                        .convertFromXmlSignatureBasedTimeStamp(
                                (XmlSignatureBasedTimeStampType)xmlAttestationType);
            }
           
            // Verification information lives on the shared base type, so it is set only after the
            // subtype conversion has produced result. The two steps cannot swap places. Absent
            // information leaves the attestation without it.
            if (xmlAttestationType.getVerificationInformation() != null) {
                result.setVerificationInformation(
                        FromXmlVerificationInformationTypeConverter
                            .convertFromXmlVerificationInformationType(
                            xmlAttestationType.getVerificationInformation()));
            }
        }
        
        return result;
    }
}
