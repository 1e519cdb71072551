/*
 * Converts a MerkleTreeAttestation for XML by converting its inner Merkle tree leaf with
 * ToXmlMerkleTreeLeafTypeConverter; a null input yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements.MerkleTreeAttestation;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeAttestationType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlMerkleTreeAttestationTypeConverter {

	public static XmlMerkleTreeAttestationType convertToXmlMerkleTreeAttestationType(MerkleTreeAttestation merkleTreeAttestation)
			throws CertificateEncodingException, CRLException {
		
		XmlMerkleTreeAttestationType result = null;
		
		if (merkleTreeAttestation != null) {
			
			result = new XmlMerkleTreeAttestationType();
			
			// The leaf conversion also converts the leaf's element and authentication paths, so
			// encoding exceptions from a contained attestation surface here.
			result.setMerkleTreeAttestation(ToXmlMerkleTreeLeafTypeConverter.convertToXmlMerkleTreeLeafType(merkleTreeAttestation.getMerkleTreeAttestation()));
		}
		
		return result;
	}
}
