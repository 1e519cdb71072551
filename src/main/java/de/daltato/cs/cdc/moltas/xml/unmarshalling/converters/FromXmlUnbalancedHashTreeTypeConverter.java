/*
 * Builds an in-memory unbalanced hash tree from its XML-bound form by converting each listed node
 * and linking it above the node built before it. The nodes form a single chain whose last element
 * becomes the root, and a null input gives a null result.
 */
package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.UnbalancedHashTree;
import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.UnbalancedHashTreeNode;
import de.daltato.cs.cdc.moltas.xml.bind.XmlUnbalancedHashTreeNodeType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlUnbalancedHashTreeType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;

public class FromXmlUnbalancedHashTreeTypeConverter {
	public static UnbalancedHashTree convertFromXmlUnbalancedHashTreeType(
			XmlUnbalancedHashTreeType xmlUnbalancedHashTreeType)
			throws CertificateException, CRLException {

		UnbalancedHashTree result = null;

		if (xmlUnbalancedHashTreeType != null) {
			result = new UnbalancedHashTree();

			/* The node list is in order from leaf to root. */
			UnbalancedHashTreeNode rootNode = null;
			for (XmlUnbalancedHashTreeNodeType xmlUnbalancedHashTreeNodeType : xmlUnbalancedHashTreeType
					.getUnbalancedHashTreeNode()) {
				UnbalancedHashTreeNode newNode = FromXmlUnbalancedHashTreeNodeTypeConverter
						.convertFromXmlUnbalancedHashTreeNodeType(xmlUnbalancedHashTreeNodeType);
				// The first node has nothing to attach and gets no child, while each later node
				// takes the previously built node as its child; with nodes A, B, C listed, C
				// becomes the root with child B, whose child is A.
				if (rootNode != null) {
					newNode.setChildNode(rootNode);
				}
				rootNode = newNode;
			}
			// An empty node list leaves the root null on an otherwise new tree.
			result.setRootNode(rootNode);
		}

		return result;
	}
}
