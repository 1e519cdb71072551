package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.ProtectedEntity;
import de.daltato.cs.cdc.moltas.xml.bind.XmlEvidenceRecordType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlProtectedEntityType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSignedDocumentType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;

/**
 * This class is used to convert protected entities from their xml type objects.
 *
 */
public class FromXmlProtectedEntityTypeConverter {

    /**
     * Converts the given xml protected entity to the corresponding protected entity.
     * @param xmlProtectedEntityType The xml protected entity that should be converted.
     * @return Corresponding protected entity.
     * @throws CertificateException Thrown if the conversion of a signed document contained by the given xml protected entity fails.
     * @throws CRLException Thrown if the conversion of a signed document contained by the given xml protected entity fails.
     */
    public static ProtectedEntity convertFromXmlProtectedEntityType(XmlProtectedEntityType xmlProtectedEntityType) throws CertificateException, CRLException {
        // This dispatches on the concrete xml subtype. Null input, and any subtype other than
        // evidence record or signed document, give null.
        ProtectedEntity result = null;
        if(xmlProtectedEntityType != null) {
            if(xmlProtectedEntityType instanceof XmlEvidenceRecordType)
                result = FromXmlEvidenceRecordTypeConverter.convertFromXmlEvidenceRecordType((XmlEvidenceRecordType) xmlProtectedEntityType);
            else if(xmlProtectedEntityType instanceof XmlSignedDocumentType)
                result = FromXmlSignedDocumentTypeConverter.convertFromXmlSignedDocumentType((XmlSignedDocumentType) xmlProtectedEntityType);
        }
        return result;
    }
}
