/*
 * Converts an AuthenticationPath into its XML type by converting each AuthenticationNode through
 * ToXmlAuthenticationNodeTypeConverter. The results are collected in a temporary list and added to
 * the result's node list in one step. A null path yields null, and a null node list leaves the XML
 * path without nodes.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.AuthenticationNode;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.AuthenticationPath;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAuthenticationNodeType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAuthenticationPathType;

import java.util.ArrayList;
import java.util.List;

public class ToXmlAuthenticationPathTypeConverter {

	public static XmlAuthenticationPathType convertIntoXmlAuthenticationPathType(AuthenticationPath authenticationPath) {
		
		XmlAuthenticationPathType result = null;
		
		if (authenticationPath != null) {
			
			result = new XmlAuthenticationPathType();
			
			if (authenticationPath.getAuthenticationNodes() != null) {
				
				List<XmlAuthenticationNodeType> xmlAuthenticationNodes = new ArrayList<XmlAuthenticationNodeType>();
				
				// Node order is kept, so nodes A, B, C in the model become the first, second and
				// third XML nodes. A null node entry is converted to null and added as a null
				// element.
				for (AuthenticationNode authenticationNode : authenticationPath.getAuthenticationNodes()) {
					
					xmlAuthenticationNodes.add(ToXmlAuthenticationNodeTypeConverter.convertIntoXmlAuthenticationNodeType(authenticationNode));
				}
				
				result.getAuthenticationNode().addAll(xmlAuthenticationNodes);
			}
		}
		
		return result;
	}
}
