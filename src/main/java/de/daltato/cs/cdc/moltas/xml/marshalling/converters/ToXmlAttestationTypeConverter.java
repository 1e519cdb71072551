/*
 * Converts a model Attestation into its XML type by dispatching on the concrete subclass. A
 * notarial attestation and a signature-based timestamp each go to the matching converter.
 * Converted verification information is then attached when present. The subtype converter builds
 * the object, and this method adds the shared part afterwards.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.attestation.Attestation;
import de.daltato.cs.cdc.moltas.model.attestation.NotarialAttestation;
import de.daltato.cs.cdc.moltas.model.attestation.SignatureBasedTimeStamp;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAttestationType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlVerificationInformationType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlAttestationTypeConverter {

	public static XmlAttestationType convertToXmlAttestationType(Attestation attestation)
			throws CertificateEncodingException, CRLException {
		
		XmlAttestationType result = null;
		
		if (attestation != null) {
			
			// The instanceof checks run in order, so an object that matches the first branch is
			// never tested against the second.
			if (attestation instanceof NotarialAttestation) {
				
				result = ToXmlNotarialAttestationTypeConverter.convertToXmlNotarialAttestationType((NotarialAttestation) attestation);
			}
			else if (attestation instanceof SignatureBasedTimeStamp) {
				
				result = ToXmlSignatureBasedTimeStampConverter.convertToXmlSignatureBasedTimeStamp((SignatureBasedTimeStamp) attestation);
			}
			
			// Verification information is added after the subtype conversion, on the object that
			// converter returned, so it is set on the subtype-specific XML object.
			if (attestation.getVerificationInformation() != null) {
				
				XmlVerificationInformationType xmlVerificationInformationType = ToXmlVerificationInformationTypeConverter.convertToXmlVerificationInformationType(attestation.getVerificationInformation());
				result.setVerificationInformation(xmlVerificationInformationType);
			}
		}
		
		return result;
	}
}
