/*
 * Chooses the XML representation of a protected entity by its runtime class, sending evidence
 * records and signed documents to their own converters, whose results are stored as the common XML
 * protected entity type; null input yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.EvidenceRecord;
import de.daltato.cs.cdc.moltas.model.ProtectedEntity;
import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.xml.bind.XmlProtectedEntityType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlProtectedEntityTypeConverter {

	public static XmlProtectedEntityType convertToXmlProtectedEntityType(
			ProtectedEntity protectedEntity) throws CertificateEncodingException, CRLException {

		XmlProtectedEntityType result = null;

		if (protectedEntity != null) {
			// Evidence records are tested first; an entity that is neither kind leaves the result
			// null.
			if (protectedEntity instanceof EvidenceRecord)
				result = ToXmlEvidenceRecordTypeConverter
						.convertToXmlEvidenceRecordType((EvidenceRecord) protectedEntity);
			else if (protectedEntity instanceof SignedDocument)
				result = ToXmlSignedDocumentTypeConverter
						.convertToXmlSignedDocumentType((SignedDocument) protectedEntity);
		}

		return result;
	}

}
