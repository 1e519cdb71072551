/*
 * Converts a MerkleTreeProtectedEntitySet into XML by converting each of its Merkle tree leaves
 * with ToXmlMerkleTreeLeafTypeConverter and appending them in order to the result's leaf list;
 * null input yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTreeLeaf;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements.MerkleTreeProtectedEntitySet;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeProtectedEntitySetType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlMerkleTreeProtectedEntitySetTypeConverter {

	public static XmlMerkleTreeProtectedEntitySetType convertToXmlMerkleTreeProtectedEntitySetType(MerkleTreeProtectedEntitySet merkleTreeProtectedEntitySet)
			throws CertificateEncodingException, CRLException {
		
		XmlMerkleTreeProtectedEntitySetType result = null;
		
		if (merkleTreeProtectedEntitySet != null) {
			
			result = new XmlMerkleTreeProtectedEntitySetType();
			
			// The leaf collection is iterated directly, so it must be non-null; a null collection
			// makes the for loop throw NullPointerException.
			for (MerkleTreeLeaf merkleTreeLeaf : merkleTreeProtectedEntitySet.getMerkleTreeProtectedEntites()) {
				
				result.getMerkleTreeLeaf().add(ToXmlMerkleTreeLeafTypeConverter.convertToXmlMerkleTreeLeafType(merkleTreeLeaf));
			}
		}
		
		return result;
	}
}
