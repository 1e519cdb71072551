/*
 * Turns one skiplist element into its XML form. The runtime class picks one of three XML subtypes
 * and fills its own payload: nothing extra for attestation elements, the Merkle tree root digest
 * bytes for root digest elements, or the cached digest plus converted Merkle tree leaves for
 * protected-entity sets. The shared part follows for every kind, converting the element's
 * attestation and links and setting them on whichever subtype was chosen. Null input yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTreeLeaf;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistAttestationElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistMerkleTreeRootDigestElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistProtectedEntitySetElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.link.Link;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistAttestationElementType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistElementType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistMerkleTreeRootElementType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistProtectedEntitySetElementType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlSkiplistElementTypeConverter {

	public static XmlSkiplistElementType convertToXmlSkiplistElementType(SkiplistElement skiplistElement)
			throws CertificateEncodingException, CRLException {

		XmlSkiplistElementType result = null;

		if (skiplistElement != null) {

			if (skiplistElement instanceof SkiplistAttestationElement) {
				// Attestation elements carry nothing beyond the attestation and links set after
				// the type switch.
				result = new XmlSkiplistAttestationElementType();
			} else if (skiplistElement instanceof SkiplistMerkleTreeRootDigestElement) {
				XmlSkiplistMerkleTreeRootElementType xmlSkiplistMerkleTreeRootElementType = new XmlSkiplistMerkleTreeRootElementType();

				// The digest object goes into the XML as the raw bytes returned by getBytes.
				xmlSkiplistMerkleTreeRootElementType
						.setMerkleTreeRootDigest(((SkiplistMerkleTreeRootDigestElement) skiplistElement)
								.getMerkleTreeRootDigest().getBytes());

				result = xmlSkiplistMerkleTreeRootElementType;
			} else if (skiplistElement instanceof SkiplistProtectedEntitySetElement) {
				XmlSkiplistProtectedEntitySetElementType xmlSkiplistProtectedEntitySetElementType = new XmlSkiplistProtectedEntitySetElementType();

				xmlSkiplistProtectedEntitySetElementType
						.setCachedDigest(((SkiplistProtectedEntitySetElement) skiplistElement)
								.getCachedDigest().getBytes());

				// The leaves are wrapped in a ProtectedEntities container in their model order,
				// each converted by ToXmlMerkleTreeLeafTypeConverter.
				XmlSkiplistProtectedEntitySetElementType.ProtectedEntities xmlProtectedEntities = new XmlSkiplistProtectedEntitySetElementType.ProtectedEntities();

				for (MerkleTreeLeaf merkleTreeLeaf : ((SkiplistProtectedEntitySetElement) skiplistElement)
						.getProtectedEntities())
					xmlProtectedEntities.getProtectedEntity()
							.add(ToXmlMerkleTreeLeafTypeConverter
									.convertToXmlMerkleTreeLeafType(merkleTreeLeaf));

				xmlSkiplistProtectedEntitySetElementType
						.setProtectedEntities(xmlProtectedEntities);

				result = xmlSkiplistProtectedEntitySetElementType;
			}

			// Set after the type switch so the common fields are written once, on the subtype
			// instance now held in result.
			result.setAttestation(ToXmlAttestationTypeConverter
					.convertToXmlAttestationType(skiplistElement.getAttestation()));

			// Links keep their model order inside a Links container, which is set even when the
			// element has no links.
			XmlSkiplistElementType.Links xmlLinks = new XmlSkiplistElementType.Links();
			for (Link link : skiplistElement.getLinks())
				xmlLinks.getLink().add(
						ToXmlLinkTypeConverter.convertToXmlLinkType(link));

			result.setLinks(xmlLinks);
		}

		return result;
	}

}
