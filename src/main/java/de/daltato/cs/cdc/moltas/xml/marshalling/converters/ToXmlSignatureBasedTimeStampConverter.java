/*
 * Copies a signature-based time stamp into its XML type, where the timestamp value and the
 * new-digest-method flag sit together in a nested Timestamp element rather than on the outer type;
 * null input yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.attestation.SignatureBasedTimeStamp;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSignatureBasedTimeStampType;

public class ToXmlSignatureBasedTimeStampConverter {

	public static XmlSignatureBasedTimeStampType convertToXmlSignatureBasedTimeStamp(
			SignatureBasedTimeStamp signatureBasedTimeStamp) {

		XmlSignatureBasedTimeStampType result = null;

		if (signatureBasedTimeStamp != null) {

			result = new XmlSignatureBasedTimeStampType();

			// Nothing here encodes certificates or CRLs, so unlike the neighbouring converters
			// this one declares no checked exceptions.
			XmlSignatureBasedTimeStampType.Timestamp timestamp = new XmlSignatureBasedTimeStampType.Timestamp();
			timestamp.setValue(signatureBasedTimeStamp.getTimestamp());
			timestamp.setNewDigestMethod(signatureBasedTimeStamp.isNewDigestMethod());
			result.setTimestamp(timestamp);
		}

		return result;
	}

}
