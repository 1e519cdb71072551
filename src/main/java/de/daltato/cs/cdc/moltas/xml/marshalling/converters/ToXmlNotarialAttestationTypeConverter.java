/*
 * Converts a NotarialAttestation into XML. Serial and signature are copied, the notarisation date
 * becomes an XML calendar and the certificate is written in its encoded form. Each digest is
 * converted with ToXmlDigestTypeConverter into a digest list. A DatatypeFactory created once when
 * the class loads supplies the calendar values for all calls. Certificate encoding failures are
 * logged and rethrown.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.attestation.Digest;
import de.daltato.cs.cdc.moltas.model.attestation.NotarialAttestation;
import de.daltato.cs.cdc.moltas.xml.bind.XmlNotarialAttestationType;

import java.security.cert.CertificateEncodingException;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToXmlNotarialAttestationTypeConverter {

	private static final Logger 			LOGGER 					= LoggerFactory.getLogger(ToXmlNotarialAttestationTypeConverter.class);
	/**
	 * Shared by all calls and assigned once in the static initialiser below.
	 */
	private static DatatypeFactory			datatypeFactory;		
	
	static {
		
		try {
			
			datatypeFactory = DatatypeFactory.newInstance();
		}
		catch (DatatypeConfigurationException e) {
			
			// The failure is logged and not thrown, so loading the class does not fail at this
			// point.
			LOGGER.error("Creating a data type factory failed.", e);
		}
	}
	
	public static XmlNotarialAttestationType convertToXmlNotarialAttestationType(NotarialAttestation notarialAttestation)
			throws CertificateEncodingException {
		
		XmlNotarialAttestationType result = null;
		
		if (notarialAttestation != null) {
			
			result = new XmlNotarialAttestationType();
			
			result.setSerial(notarialAttestation.getSerial());
			
			// The calendar uses the default time zone, and setTime then moves it to the
			// notarisation date. The XML value therefore carries that date with the default zone's
			// offset.
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(notarialAttestation.getNotarisationDate());
			result.setNotarisationDate(datatypeFactory.newXMLGregorianCalendar(calendar));
			
			try {
				
				// getEncoded() returns the certificate's primary encoding as bytes, which for an
				// X.509 certificate is DER.
				result.setCertificate(notarialAttestation.getCertificate().getEncoded());
			}
			catch (CertificateEncodingException e) {
				
				// The exception is logged, and a new one carrying this context message is thrown
				// so callers see which step failed.
				String message= "Encoding the certificate attestated by a notarial attestation failed.";
				LOGGER.error(message, e);
				throw new CertificateEncodingException(message);
			}
			
			// A null digest collection leaves the element absent. A non-null one, even if empty,
			// creates the wrapper, and digests keep their model order.
			if (notarialAttestation.getDigests() != null) {
				
				result.setDigestList(new XmlNotarialAttestationType.DigestList());
				
				for (Digest digest : notarialAttestation.getDigests()) {
					
					result.getDigestList().getDigest().add(ToXmlDigestTypeConverter.convertToXmlDigestType(digest));
				}
			}
			
			result.setSignature(notarialAttestation.getSignature());
		}
		
		return result;
	}
}
