/*
 * Rebuilds one skiplist element from its XML form: the XML subtype picks which element class is
 * created and which fields are filled, and then the position, attestation and links shared by all
 * element kinds are set. The caller passes the parent skiplist, whose element list must already be
 * attached and hold every earlier element, because both the position and the link conversion read
 * from it.
 */
package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTreeLeaf;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.Skiplist;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.digest.CachedDigest;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.digest.MerkleTreeRootDigest;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistAttestationElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistMerkleTreeRootDigestElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistProtectedEntitySetElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.link.Link;
import de.daltato.cs.cdc.moltas.xml.bind.XmlLinkType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeLeafType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistAttestationElementType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistElementType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistMerkleTreeRootElementType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistProtectedEntitySetElementType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class converts xml skiplist element types
 * to corresponding {@link SkiplistElement}.
 *
 */
public class FromXmlSkiplistElementTypeConverter {

    /**
     * Converts the given xml skiplist element type
     * to the correponding {@link SkiplistElement}.
     * @param xmlSkiplistElementType The object that should be converted.
     * @param skiplist The skiplist that should be set as parent of the
     * created skiplist element.
     * @return Corresponding {@link SkiplistElement}.
     * @throws CertificateException Thrown if a certificate of the skiplist cannot be converted.
     * @throws CRLException Thrown if a crl of the skiplist cannot be converted.
     */
    public static SkiplistElement convertFromXmlSkiplistElementType(XmlSkiplistElementType xmlSkiplistElementType, Skiplist skiplist) throws CertificateException, CRLException {
        SkiplistElement result = null;
        if(xmlSkiplistElementType != null) {
            if(xmlSkiplistElementType instanceof XmlSkiplistAttestationElementType)
                result = new SkiplistAttestationElement();
            else if(xmlSkiplistElementType instanceof XmlSkiplistMerkleTreeRootElementType) {
                SkiplistMerkleTreeRootDigestElement skiplistMerkleTreeRootDigestElement = new SkiplistMerkleTreeRootDigestElement();
                // The root digest value from the XML is wrapped in a MerkleTreeRootDigest; no
                // digest is computed here.
                skiplistMerkleTreeRootDigestElement.setMerkleTreeRootDigest(new MerkleTreeRootDigest(((XmlSkiplistMerkleTreeRootElementType) xmlSkiplistElementType).getMerkleTreeRootDigest()));
                result = skiplistMerkleTreeRootDigestElement;
            } else if (xmlSkiplistElementType instanceof XmlSkiplistProtectedEntitySetElementType) {
                SkiplistProtectedEntitySetElement skiplistProtectedEntitySetElement = new SkiplistProtectedEntitySetElement();
                XmlSkiplistProtectedEntitySetElementType.ProtectedEntities xmlProtectedEntities = ((XmlSkiplistProtectedEntitySetElementType)xmlSkiplistElementType).getProtectedEntities();
                List<MerkleTreeLeaf> protectedEntities = new ArrayList<>();
                // A missing protected-entities block gives an empty leaf list rather than null, so
                // the element always receives a list.
                if (xmlProtectedEntities != null) {
                    for(XmlMerkleTreeLeafType xmlMerkleTreeLeafType : xmlProtectedEntities.getProtectedEntity())
                        protectedEntities.add(FromXmlMerkleTreeLeafTypeConverter.convertFromXmlMerkleTreeLeafType(xmlMerkleTreeLeafType));
                }
                skiplistProtectedEntitySetElement.setProtectedEntities(protectedEntities);
                // The cached digest is taken from the XML as it stands rather than recomputed from
                // the leaves.
                skiplistProtectedEntitySetElement.setCachedDigest(new CachedDigest(((XmlSkiplistProtectedEntitySetElementType)xmlSkiplistElementType).getCachedDigest()));
                result = skiplistProtectedEntitySetElement;
            }
            // The size of the parent's element list before this element is added equals its index:
            // FromXmlSkiplistTypeConverter appends each result only after conversion, so with two
            // elements already converted the third gets position 2.
            result.setPosition(skiplist.getElements().size());
            // The attestation is converted for every element kind, whichever subtype was matched
            // above.
            result.setAttestation(FromXmlAttestationTypeConverter.convertFromXmlAttestationType(xmlSkiplistElementType.getAttestation()));
            // Links are set only when the XML has a links block; otherwise the setter is skipped.
            if(xmlSkiplistElementType.getLinks() != null) {
                List<XmlLinkType> xmlLinks = xmlSkiplistElementType.getLinks().getLink();
                List<Link> links = new ArrayList<>();
                // An indexed loop is used because each link's index i is passed to
                // FromXmlLinkTypeConverter together with the parent skiplist.
                for(int i = 0; i < xmlLinks.size(); i++) {
                    links.add(FromXmlLinkTypeConverter.convertFromXmlLinkType(xmlLinks.get(i), i, skiplist));
                }
                result.setLinks(links);
            }
        }
        return result;
    }
}
