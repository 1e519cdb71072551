/*
 * Converts a MerkleTreeSequence into XML by passing each element through
 * ToXmlMerkleTreeSequenceElementTypeConverter and appending the results in sequence order; null
 * input yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.MerkleTreeSequence;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements.MerkleTreeSequenceElement;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeSequenceType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlMerkleTreeSequenceTypeConverter {

	public static XmlMerkleTreeSequenceType convertToXmlMerkleTreeSequenceType(MerkleTreeSequence merkleTreeSequence)
			throws CertificateEncodingException, CRLException {
		
		XmlMerkleTreeSequenceType result = null;
		
		if (merkleTreeSequence != null) {
			
			result = new XmlMerkleTreeSequenceType();
			
			// Element i of the model becomes entry i of the XML list, so entity set, attestation,
			// entity set keep that order. getElements() must not return null, since it is iterated
			// directly.
			for (MerkleTreeSequenceElement merkleTreeSequenceElement : merkleTreeSequence.getElements()) {
				
				result.getMerkleTreeSequenceElement().add(ToXmlMerkleTreeSequenceElementTypeConverter.convertToXmlMerkleTreeSequenceElementType(merkleTreeSequenceElement));
			}
		}
		
		return result;
	}
}
