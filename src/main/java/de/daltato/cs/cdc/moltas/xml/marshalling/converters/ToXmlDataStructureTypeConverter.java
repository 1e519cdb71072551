/*
 * Turns a model DataStructure into XML by selecting one of five subtype converters with
 * instanceof. They cover the simple list, unbalanced hash tree, Merkle tree sequence, skiplist
 * sequence and notarial attestation wrapper. Each converter's return type must be assignable to
 * XmlDataStructureType for the assignments to compile. Null input, or a type not listed, yields
 * null. Certificate and CRL encoding exceptions raised deeper in the conversion propagate to the
 * caller.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.DataStructure;
import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.UnbalancedHashTree;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.MerkleTreeSequence;
import de.daltato.cs.cdc.moltas.model.datastructures.notarisation.NotarialAttestationWrapper;
import de.daltato.cs.cdc.moltas.model.datastructures.simplelist.SimpleList;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.SkiplistSequence;
import de.daltato.cs.cdc.moltas.xml.bind.XmlDataStructureType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlDataStructureTypeConverter {

	public static XmlDataStructureType convertToXmlDataStructureType(DataStructure dataStructure)
			throws CertificateEncodingException, CRLException {
		
		XmlDataStructureType result = null;
		
		if (dataStructure != null) {
			
			// The checks run in the order written and stop at the first match. A data structure
			// type with no branch here returns null without any error, so a new type needs its own
			// branch.
			if (dataStructure instanceof SimpleList) {
				
				result = ToXmlSimpleListTypeConverter.convertToXmlSimpleListType((SimpleList) dataStructure);
			}
			else if (dataStructure instanceof UnbalancedHashTree) {
				
				result = ToXmlUnbalancedHashTreeTypeConverter.convertToXmlUnbalancedHashTreeType((UnbalancedHashTree) dataStructure);
			}
			else if (dataStructure instanceof MerkleTreeSequence) {
				
				result = ToXmlMerkleTreeSequenceTypeConverter.convertToXmlMerkleTreeSequenceType((MerkleTreeSequence) dataStructure);
			}
			else if (dataStructure instanceof SkiplistSequence) {
				
				result = ToXmlSkiplistSequenceTypeConverter.convertToXmlSkiplistSequenceType((SkiplistSequence) dataStructure);
			}
			else if (dataStructure instanceof NotarialAttestationWrapper) {
				
				result = ToXmlNotarialAttestationWrapperTypeConverter.convertToXmlNotarialAttestationWrapperType((NotarialAttestationWrapper) dataStructure);
			}
		}
		
		return result;
	}
}
