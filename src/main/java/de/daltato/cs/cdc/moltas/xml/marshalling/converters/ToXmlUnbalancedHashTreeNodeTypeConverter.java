/*
 * Selects the XML form of one unbalanced hash tree node by its runtime class, sending attestation
 * nodes and protected-entities nodes to their own converters. Null input yields null, and only the
 * node itself is converted here; the chain of child nodes is followed by the tree converter.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.AttestationNode;
import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.ProtectedEntitiesNode;
import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.UnbalancedHashTreeNode;
import de.daltato.cs.cdc.moltas.xml.bind.XmlUnbalancedHashTreeNodeType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlUnbalancedHashTreeNodeTypeConverter {

	public static XmlUnbalancedHashTreeNodeType convertToXmlUnbalancedHashTreeNodeType(
			UnbalancedHashTreeNode unbalancedHashTreeNode)
			throws CertificateEncodingException, CRLException {

		XmlUnbalancedHashTreeNodeType result = null;

		if (unbalancedHashTreeNode != null) {
			// Attestation nodes are tested first; a node matching neither class leaves the result
			// null.
			if (unbalancedHashTreeNode instanceof AttestationNode)
				result = ToXmlAttestationNodeTypeConverter
						.convertToXmlAttestationNodeType((AttestationNode) unbalancedHashTreeNode);
			else if (unbalancedHashTreeNode instanceof ProtectedEntitiesNode)
				result = ToXmlProtectedEntitiesNodeTypeConverter
						.convertToXmlProtectedEntitiesNodeType((ProtectedEntitiesNode) unbalancedHashTreeNode);
		}

		return result;
	}

}
