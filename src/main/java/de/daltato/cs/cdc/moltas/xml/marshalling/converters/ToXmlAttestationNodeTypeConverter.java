/*
 * Converts a hash tree AttestationNode to XML by delegating its attestation to
 * ToXmlAttestationTypeConverter; a null node yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.AttestationNode;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAttestationNodeType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlAttestationNodeTypeConverter {

	public static XmlAttestationNodeType convertToXmlAttestationNodeType(AttestationNode attestationNode)
			throws CertificateEncodingException, CRLException {
		
		XmlAttestationNodeType result = null;
		
		if (attestationNode != null) {
			
			result = new XmlAttestationNodeType();
			
			// Certificate and CRL encoding exceptions from the attestation conversion pass through
			// unchanged, which is why this method declares them.
			result.setAttestation(ToXmlAttestationTypeConverter.convertToXmlAttestationType(attestationNode.getAttestation()));
		}
		
		return result;
	}
}
