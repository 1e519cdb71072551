/*
 * Abstract JAXB base with no fields, used as the common type of the entries in a Merkle tree
 * sequence list.
 */
package de.daltato.cs.cdc.moltas.xml.bind;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MerkleTreeSequenceElementType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MerkleTreeSequenceElementType")
@XmlSeeAlso({
        // Listing the subclasses here makes JAXB bind them along with this base, so lists typed
        // with it can hold either kind.
        XmlMerkleTreeAttestationType.class,
        XmlMerkleTreeProtectedEntitySetType.class
})
public abstract class XmlMerkleTreeSequenceElementType {

}
