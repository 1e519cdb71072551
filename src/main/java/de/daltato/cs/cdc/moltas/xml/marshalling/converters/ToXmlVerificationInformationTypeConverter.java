/*
 * Encodes verification information for XML: every intermediate certificate and every CRL is stored
 * as its DER encoding from getEncoded, in model order, inside its own container element. Null
 * input yields null. A failed encoding is logged with its cause and rethrown as a new exception of
 * the same type that carries only a message, which ends the whole conversion.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.VerificationInformation;
import de.daltato.cs.cdc.moltas.xml.bind.XmlVerificationInformationType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToXmlVerificationInformationTypeConverter {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(ToXmlVerificationInformationTypeConverter.class);

	public static XmlVerificationInformationType convertToXmlVerificationInformationType(
			VerificationInformation verificationInformation)
			throws CertificateEncodingException, CRLException {

		XmlVerificationInformationType result = null;

		if (verificationInformation != null) {

			result = new XmlVerificationInformationType();

			// The container is created only for a non-null list, so null gives no element while an
			// empty list gives an empty container; the CRLs below follow the same rule.
			if (verificationInformation.getIntermediateCertificates() != null) {

				result.setIntermediateCertificates(new XmlVerificationInformationType.IntermediateCertificates());

				for (X509Certificate intermediateCertificate : verificationInformation
						.getIntermediateCertificates()) {
					try {
						result.getIntermediateCertificates().getX509Certificate()
								.add(intermediateCertificate.getEncoded());
					} catch (CertificateEncodingException e) {
						String message = "Encoding an intermediate certificate that is part of verification information failed.";
						LOGGER.error(message, e);
						// The new exception does not chain the original, so the underlying cause
						// shows up only in the log.
						throw new CertificateEncodingException(message);
					}
				}
			}

			if (verificationInformation.getCrls() != null) {

				result.setCRLs(new XmlVerificationInformationType.CRLs());

				for (X509CRL crl : verificationInformation.getCrls()) {
					try {
						result.getCRLs().getX509CRL().add(crl.getEncoded());
					} catch (CRLException e) {
						String message = "Encoding a CRL that is part of verification information failed.";
						LOGGER.error(message, e);
						throw new CRLException(message);
					}
				}
			}
		}

		return result;
	}

}
