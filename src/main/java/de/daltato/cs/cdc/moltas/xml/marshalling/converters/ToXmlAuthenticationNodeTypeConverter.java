/*
 * Copies a Merkle tree AuthenticationNode's digest and left flag into its XML node type, returning
 * null for a null node.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.AuthenticationNode;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAuthenticationNodeType;

public class ToXmlAuthenticationNodeTypeConverter {

	public static XmlAuthenticationNodeType convertIntoXmlAuthenticationNodeType(AuthenticationNode authNode) {
		
		XmlAuthenticationNodeType result = null;
		
		if (authNode != null) {
			
			result = new XmlAuthenticationNodeType();
			
			// The digest reference is passed straight to the setter, and no copy is made here.
			result.setValue(authNode.getDigest());
			result.setLeft(authNode.isLeft());
		}
		
		return result;
	}
}
