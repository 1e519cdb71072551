/*
 * Flattens an unbalanced hash tree, a chain of nodes linked from the root through child
 * references, into the node list of its XML type. Each node is converted on its own by the node
 * converter. Null input yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.UnbalancedHashTree;
import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.UnbalancedHashTreeNode;
import de.daltato.cs.cdc.moltas.xml.bind.XmlUnbalancedHashTreeType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.util.Collections;

public class ToXmlUnbalancedHashTreeTypeConverter {

	public static XmlUnbalancedHashTreeType convertToXmlUnbalancedHashTreeType(
			UnbalancedHashTree unbalancedHashTree)
			throws CertificateEncodingException, CRLException {

		XmlUnbalancedHashTreeType result = null;

		if (unbalancedHashTree != null) {

			result = new XmlUnbalancedHashTreeType();

			UnbalancedHashTreeNode currentNode = unbalancedHashTree.getRootNode();
			// The walk stops at the first node without a child, and a null root gives an empty
			// list; for root A with child B and grandchild C the list is built as A, B, C and
			// stored as C, B, A.
			while (currentNode != null) {
				result.getUnbalancedHashTreeNode().add(
						ToXmlUnbalancedHashTreeNodeTypeConverter
								.convertToXmlUnbalancedHashTreeNodeType(currentNode));
				currentNode = currentNode.getChildNode();
			}
			// nodes are collected from the root downwards, the XML lists them in reverse order
			Collections.reverse(result.getUnbalancedHashTreeNode());
		}

		return result;
	}

}
