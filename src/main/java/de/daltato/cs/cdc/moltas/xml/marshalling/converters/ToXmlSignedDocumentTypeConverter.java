/*
 * Builds the XML form of a signed document from its document and signature object ids plus, when
 * present, its verification information converted by ToXmlVerificationInformationTypeConverter,
 * whose certificate and CRL encoding errors are declared here; null input yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSignedDocumentType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlSignedDocumentTypeConverter {

	public static XmlSignedDocumentType convertToXmlSignedDocumentType(SignedDocument signedDocument)
			throws CertificateEncodingException, CRLException {

		XmlSignedDocumentType result = null;

		if (signedDocument != null) {

			result = new XmlSignedDocumentType();

			result.setDocumentObjectId(signedDocument.getDocumentObjectId());
			result.setSignatureObjectId(signedDocument.getSignatureObjectId());
			// Without verification information the XML field stays unset instead of holding an
			// empty element.
			if (signedDocument.getVerificationInformation() != null)
				result.setVerificationInformation(ToXmlVerificationInformationTypeConverter
						.convertToXmlVerificationInformationType(signedDocument
								.getVerificationInformation()));
		}

		return result;
	}

}
