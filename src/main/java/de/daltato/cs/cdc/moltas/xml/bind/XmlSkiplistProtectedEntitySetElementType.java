package de.daltato.cs.cdc.moltas.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import xades4j.xml.bind.Base64XmlAdapter;

/**
 * <p>Java class for SkiplistProtectedEntitySetElementType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SkiplistProtectedEntitySetElementType", propOrder = {
        "protectedEntities",
        "cachedDigest"
})
@XmlRootElement(name = "SkiplistProtectedEntitySetElement")
public class XmlSkiplistProtectedEntitySetElementType
        extends XmlSkiplistElementType {

    // A wrapper whose children reuse XmlMerkleTreeLeafType, so each entry holds an element plus
    // optional authentication paths.
    @XmlElement(name = "ProtectedEntities", required = true)
    private ProtectedEntities protectedEntities;

    // Stored and written as given. Nothing in this class recomputes this value or compares it with
    // the protected entities.
    @XmlElement(name = "CachedDigest", required = true, type = String.class)
    @XmlJavaTypeAdapter(Base64XmlAdapter.class)
    @XmlSchemaType(name = "base64Binary")
    private byte[] cachedDigest;

    /**
     * Gets the value of the protectedEntities property.
     *
     * @return
     *     possible object is
     *     {@link ProtectedEntities }
     */
    public ProtectedEntities getProtectedEntities() {
        return protectedEntities;
    }

    /**
     * Sets the value of the protectedEntities property.
     *
     * @param value
     *     allowed object is
     *     {@link ProtectedEntities }
     */
    public void setProtectedEntities(ProtectedEntities value) {
        this.protectedEntities = value;
    }

    /**
     * Gets the value of the cachedDigest property.
     *
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getCachedDigest() {
        // Returns the stored array itself, not a copy.
        return cachedDigest;
    }

    /**
     * Sets the value of the cachedDigest property.
     *
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setCachedDigest(byte[] value) {
        // Keeps the caller's reference. Later changes to that array show up here.
        this.cachedDigest = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "protectedEntity"
    })
    public static class ProtectedEntities {

        // Entries are XmlMerkleTreeLeafType objects written under the name ProtectedEntity, not
        // MerkleTreeLeaf.
        @XmlElement(name = "ProtectedEntity", required = true)
        private List<XmlMerkleTreeLeafType> protectedEntity;

        /**
         * Gets the value of the protectedEntity property.
         * <p/>
         * <p/>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the protectedEntity property.
         * <p/>
         * <p/>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getProtectedEntity().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p/>
         * Objects of the following type(s) are allowed in the list
         * {@link XmlMerkleTreeLeafType }
         */
        public List<XmlMerkleTreeLeafType> getProtectedEntity() {
            // Returns the live list, never null, even when no ProtectedEntity element was read.
            if (protectedEntity == null) {
                protectedEntity = new ArrayList<>();
            }
            return this.protectedEntity;
        }

    }

}
