/*
 * Converts a MerkleTreeLeaf into XML. Its data structure element goes through
 * ToXmlDataStructureElementTypeConverter. Each of its authentication paths goes through
 * ToXmlAuthenticationPathTypeConverter into a wrapper element. Null input yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.AuthenticationPath;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTreeLeaf;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeLeafType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlMerkleTreeLeafTypeConverter {

	public static XmlMerkleTreeLeafType convertToXmlMerkleTreeLeafType(MerkleTreeLeaf merkleTreeLeaf)
			throws CertificateEncodingException, CRLException {
		
		XmlMerkleTreeLeafType result = null;
		
		if (merkleTreeLeaf != null) {
			
			result = new XmlMerkleTreeLeafType();
			
			result.setDataStructureElement(ToXmlDataStructureElementTypeConverter.convertToXmlDataStructureElementType(merkleTreeLeaf.getDataStructureElement()));
			
			// The wrapper is built only for a non-null path list and is set on the result after it
			// is filled. An empty list still gives an empty wrapper, and two paths give a wrapper
			// with two entries in model order.
			if (merkleTreeLeaf.getAuthenticationPaths() != null) {
				
				XmlMerkleTreeLeafType.AuthenticationPaths xmlAuthenticationPaths = new XmlMerkleTreeLeafType.AuthenticationPaths();
				
				for (AuthenticationPath authenticationPath : merkleTreeLeaf.getAuthenticationPaths()) {
					
					xmlAuthenticationPaths.getAuthenticationPath().add(ToXmlAuthenticationPathTypeConverter.convertIntoXmlAuthenticationPathType(authenticationPath));
				}
				
				result.setAuthenticationPaths(xmlAuthenticationPaths);
			}
		}
		
		return result;
	}
}
