package de.daltato.cs.cdc.moltas.xml.bind;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NotarialAttestationWrapperType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NotarialAttestationWrapperType", propOrder = {
        "signedDocument",
        "notarialAttestation"
})
@XmlRootElement(name = "NotarialAttestationWrapper")
public class XmlNotarialAttestationWrapperType
        extends XmlDataStructureType {

    // This is a plain element, not a reference, so the name is always SignedDocument. A subclass
    // instance would be written under this same name with an xsi:type.
    @XmlElement(name = "SignedDocument", required = true)
    private XmlSignedDocumentType signedDocument;

    // The name is fixed to NotarialAttestation here rather than taken from the assigned object's
    // root element.
    @XmlElement(name = "NotarialAttestation", required = true)
    private XmlNotarialAttestationType notarialAttestation;

    /**
     * Gets the value of the signedDocument property.
     *
     * @return
     *     possible object is
     *     {@link XmlSignedDocumentType }
     */
    public XmlSignedDocumentType getSignedDocument() {
        return signedDocument;
    }

    /**
     * Sets the value of the signedDocument property.
     *
     * @param value
     *     allowed object is
     *     {@link XmlSignedDocumentType }
     */
    public void setSignedDocument(XmlSignedDocumentType value) {
        this.signedDocument = value;
    }

    /**
     * Gets the value of the notarialAttestation property.
     *
     * @return
     *     possible object is
     *     {@link XmlNotarialAttestationType }
     */
    public XmlNotarialAttestationType getNotarialAttestation() {
        return notarialAttestation;
    }

    /**
     * Sets the value of the notarialAttestation property.
     *
     * @param value
     *     allowed object is
     *     {@link XmlNotarialAttestationType }
     */
    public void setNotarialAttestation(XmlNotarialAttestationType value) {
        this.notarialAttestation = value;
    }

}
