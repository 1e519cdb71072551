/*
 * Converts one element of a Merkle tree sequence by dispatching on its kind. A protected-entity
 * set goes to ToXmlMerkleTreeProtectedEntitySetTypeConverter and an attestation goes to
 * ToXmlMerkleTreeAttestationTypeConverter. Both results are assignable to
 * XmlMerkleTreeSequenceElementType, so the sequence converter can hold them in one list. Null
 * input, or any other element kind, yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements.MerkleTreeAttestation;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements.MerkleTreeProtectedEntitySet;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements.MerkleTreeSequenceElement;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeSequenceElementType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlMerkleTreeSequenceElementTypeConverter {

	public static XmlMerkleTreeSequenceElementType convertToXmlMerkleTreeSequenceElementType(
			MerkleTreeSequenceElement merkleTreeSequenceElement)
			throws CertificateEncodingException, CRLException {
		
		XmlMerkleTreeSequenceElementType result = null;
		
		if (merkleTreeSequenceElement != null) {
			
			// Protected-entity sets are tested before attestations, and the first matching branch
			// decides the conversion.
			if (merkleTreeSequenceElement instanceof MerkleTreeProtectedEntitySet) {
				
				result = ToXmlMerkleTreeProtectedEntitySetTypeConverter.convertToXmlMerkleTreeProtectedEntitySetType((MerkleTreeProtectedEntitySet) merkleTreeSequenceElement);
			}
			else if (merkleTreeSequenceElement instanceof MerkleTreeAttestation) {
				
				result = ToXmlMerkleTreeAttestationTypeConverter.convertToXmlMerkleTreeAttestationType((MerkleTreeAttestation) merkleTreeSequenceElement);
			}
		}
		
		return result;
	}
}
