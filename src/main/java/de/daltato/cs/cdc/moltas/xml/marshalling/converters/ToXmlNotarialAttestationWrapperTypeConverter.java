/*
 * Maps a notarial attestation wrapper from the model onto its generated XML binding type by
 * handing each of its two parts to the matching converter. A null wrapper yields null, and checked
 * certificate and CRL encoding exceptions from the nested conversions reach the caller unchanged.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.notarisation.NotarialAttestationWrapper;
import de.daltato.cs.cdc.moltas.xml.bind.XmlNotarialAttestationWrapperType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlNotarialAttestationWrapperTypeConverter {

	public static XmlNotarialAttestationWrapperType convertToXmlNotarialAttestationWrapperType(
			NotarialAttestationWrapper notarialAttestationWrapper)
			throws CertificateEncodingException, CRLException {

		XmlNotarialAttestationWrapperType result = null;

		if (notarialAttestationWrapper != null) {

			result = new XmlNotarialAttestationWrapperType();

			// A null signed document is passed on as is; that converter returns null for it, so
			// the field stays unset.
			result.setSignedDocument(ToXmlSignedDocumentTypeConverter
					.convertToXmlSignedDocumentType(notarialAttestationWrapper
							.getSignedDocument()));
			result.setNotarialAttestation(ToXmlNotarialAttestationTypeConverter
					.convertToXmlNotarialAttestationType(notarialAttestationWrapper
							.getNotarialAttestation()));
		}

		return result;
	}

}
