package de.daltato.cs.cdc.moltas.xml.bind;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import xades4j.xml.bind.Base64XmlAdapter;

/**
 * <p>Java class for SkiplistMerkleTreeRootElementType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SkiplistMerkleTreeRootElementType", propOrder = "merkleTreeRootDigest")
@XmlRootElement(name = "SkiplistMerkleTreeRootElement")
public class XmlSkiplistMerkleTreeRootElementType
        extends XmlSkiplistElementType {

    /**
     * Only the root digest is stored, as adapted base64Binary text. It follows the inherited
     * attestation and Links elements.
     */
    @XmlElement(name = "MerkleTreeRootDigest", required = true, type = String.class)
    @XmlJavaTypeAdapter(Base64XmlAdapter.class)
    @XmlSchemaType(name = "base64Binary")
    private byte[] merkleTreeRootDigest;

    /**
     * Gets the value of the merkleTreeRootDigest property.
     *
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getMerkleTreeRootDigest() {
        // Returns the stored array itself. Modifying it changes the marshalled digest.
        return merkleTreeRootDigest;
    }

    /**
     * Sets the value of the merkleTreeRootDigest property.
     *
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setMerkleTreeRootDigest(byte[] value) {
        this.merkleTreeRootDigest = value;
    }

}
