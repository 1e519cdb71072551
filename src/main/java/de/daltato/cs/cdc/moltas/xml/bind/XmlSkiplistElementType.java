package de.daltato.cs.cdc.moltas.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SkiplistElementType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SkiplistElementType", propOrder = {
        "attestation",
        "links"
})
@XmlSeeAlso({
        // These are the three concrete element kinds. References typed to this abstract class
        // resolve only through classes listed here or otherwise registered.
        XmlSkiplistProtectedEntitySetElementType.class,
        XmlSkiplistMerkleTreeRootElementType.class,
        XmlSkiplistAttestationElementType.class
})
public abstract class XmlSkiplistElementType {

    // A reference to the abstract attestation type: the concrete class decides the element name.
    // Each attestation kind therefore appears under its own root element.
    @XmlElementRef(required = true)
    private XmlAttestationType attestation;
    // A wrapper for the Link entries. Superclass properties are written first, so subclass fields
    // follow Links.
    @XmlElement(name = "Links", required = true)
    private Links links;

    /**
     * Gets the value of the attestation property.
     *
     * @return
     *     possible object is
     *     {@link XmlAttestationType }
     */
    public XmlAttestationType getAttestation() {
        // May be null for an element built in code. This is the object itself, not a copy.
        return attestation;
    }

    /**
     * Sets the value of the attestation property.
     *
     * @param value
     *     allowed object is
     *     {@link XmlAttestationType }
     */
    public void setAttestation(XmlAttestationType value) {
        this.attestation = value;
    }

    /**
     * Gets the value of the links property.
     *
     * @return
     *     possible object is
     *     {@link Links }
     */
    public Links getLinks() {
        return links;
    }

    /**
     * Sets the value of the links property.
     *
     * @param value
     *     allowed object is
     *     {@link Links }
     */
    public void setLinks(Links value) {
        this.links = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "link"
    })
    public static class Links {

        @XmlElement(name = "Link", required = true)
        private List<XmlLinkType> link;

        /**
         * Gets the value of the link property.
         * <p/>
         * <p/>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the link property.
         * <p/>
         * <p/>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getLink().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p/>
         * Objects of the following type(s) are allowed in the list
         * {@link XmlLinkType }
         */
        public List<XmlLinkType> getLink() {
            // Returns the live list, never null. Entries are written as Link elements in list
            // order.
            if (link == null) {
                link = new ArrayList<>();
            }
            return this.link;
        }

    }

}
