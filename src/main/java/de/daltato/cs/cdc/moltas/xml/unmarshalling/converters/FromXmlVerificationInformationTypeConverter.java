/*
 * Turns XML-bound verification information into a VerificationInformation that holds decoded X.509
 * intermediate certificates and CRLs. Each encoded byte array is decoded in list order. The first
 * decoding failure is logged with its cause and rethrown as a new exception of the same type. An
 * absent container gives a null list, while a present but empty container gives an empty list.
 */
package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.VerificationInformation;
import de.daltato.cs.cdc.moltas.utilities.certificates.X509Decoder;
import de.daltato.cs.cdc.moltas.xml.bind.XmlVerificationInformationType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FromXmlVerificationInformationTypeConverter {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(FromXmlVerificationInformationTypeConverter.class);

	public static VerificationInformation convertFromXmlVerificationInformationType(
			XmlVerificationInformationType xmlVerificationInformationType)
			throws CertificateException, CRLException {

		VerificationInformation result = null;

		// A null input gives a null result rather than an object with null lists.
		if (xmlVerificationInformationType != null) {
			List<X509Certificate> intermediateCertificates = null;
			List<X509CRL> crls = null;

			if (xmlVerificationInformationType.getIntermediateCertificates() != null) {
				intermediateCertificates = new ArrayList<>();
				for (byte[] encodedIntermediateCertificate : xmlVerificationInformationType
						.getIntermediateCertificates().getX509Certificate()) {
					try {
						intermediateCertificates.add(X509Decoder
								.decodeCertificate(encodedIntermediateCertificate));
					} catch (CertificateException e) {
						String message = "Decoding a certificate that is part of"
								+ " verification information failed.";
						LOGGER.error(message, e);
						// The new exception carries only the fixed message, so the underlying
						// cause appears only in the log entry written above.
						throw new CertificateException(message);
					}
				}
			}
			if (xmlVerificationInformationType.getCRLs() != null) {
				crls = new ArrayList<>();
				for (byte[] encodedCRL : xmlVerificationInformationType.getCRLs()
						.getX509CRL()) {
					try {
						crls.add(X509Decoder.decodeCRL(encodedCRL));
					} catch (CRLException e) {
						String message = "Decoding a CRL that is part of"
								+ " verification information failed.";
						LOGGER.error(message, e);
						// As with certificates, the original CRL decoding error is recorded only
						// in the log.
						throw new CRLException(message);
					}
				}
			}

			result = new VerificationInformation(intermediateCertificates, crls);
		}

		return result;
	}
}
