package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.notarisation.NotarialAttestationWrapper;
import de.daltato.cs.cdc.moltas.xml.bind.XmlNotarialAttestationWrapperType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;

/**
 * This class converts xml notarial attestation wrapper types to
 * corresponding notarial attestation wrapper.
 *
 */
public class FromXmlNotarialAttestationWrapperTypeConverter {

    /**
     * Converts an xml notarial attestation wrapper to the corresponding notarial attestation wrapper.
     * @param xmlNotarialAttestationWrapperType The xml notarial attestation wrapper that should be converted.
     * @return Corresponding notarial attestation wrapper.
     * @throws CertificateException Thrown if the conversion of the notarial attestation wrapper or the signed document fails.
     * @throws CRLException Thrown if the verification information in the notarial attestation wrapper cannot be decoded.
     */
    public static NotarialAttestationWrapper convertFromXmlNotarialAttestationWrapperType(XmlNotarialAttestationWrapperType xmlNotarialAttestationWrapperType) throws CertificateException, CRLException {
        // Null input gives null.
        NotarialAttestationWrapper result = null;
        if(xmlNotarialAttestationWrapperType != null) {
            result = new NotarialAttestationWrapper();
            // The signed document and the attestation are converted independently. Each converter
            // returns null for null input, so either part can end up null when the xml lacks it.
            result.setSignedDocument(FromXmlSignedDocumentTypeConverter.convertFromXmlSignedDocumentType(xmlNotarialAttestationWrapperType.getSignedDocument()));
            result.setNotarialAttestation(FromXmlNotarialAttestationTypeConverter.convertFromXmlNotarialAttestationType(xmlNotarialAttestationWrapperType.getNotarialAttestation()));
        }
        return result;
    }
}
