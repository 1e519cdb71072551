package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.model.VerificationInformation;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSignedDocumentType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;

/**
 * This class converts xml signed document types to corresponding signed documents.
 *
 */
public class FromXmlSignedDocumentTypeConverter {

    /**
     * Converts the given xml signed document type to the corresponding signed document.
     * @param xmlSignedDocumentType The xml signed document type that should be converted.
     * @return The converted signed document representing the given xml document type.
     * Null is returned if the given xml type is null.
     * @throws CertificateException Thrown if the verification information contained by the given xml signed document type cannot be converted.
     * @throws CRLException Thrown if the verification information contained by the given xml signed document type cannot be converted.
     */
    public static SignedDocument convertFromXmlSignedDocumentType(XmlSignedDocumentType xmlSignedDocumentType) throws CertificateException, CRLException {
        // Null input gives null.
        SignedDocument result = null;
        if(xmlSignedDocumentType != null) {
            // Verification information is optional and is passed as null when absent. Within this
            // method, only its conversion can throw the certificate or CRL exceptions.
            VerificationInformation verificationInformation = null;
            if(xmlSignedDocumentType.getVerificationInformation() != null)
                verificationInformation = FromXmlVerificationInformationTypeConverter.convertFromXmlVerificationInformationType(xmlSignedDocumentType.getVerificationInformation());
            // Both object ids are passed on as read, including when they are null.
            result = new SignedDocument(xmlSignedDocumentType.getDocumentObjectId(), xmlSignedDocumentType.getSignatureObjectId(), verificationInformation);
        }
        return result;
    }
}
