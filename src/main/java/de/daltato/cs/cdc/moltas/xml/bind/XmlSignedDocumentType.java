package de.daltato.cs.cdc.moltas.xml.bind;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SignedDocumentType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedDocumentType", propOrder = {
        "documentObjectId",
        "signatureObjectId",
        "verificationInformation"
})
@XmlRootElement(name = "SignedDocument")
public class XmlSignedDocumentType
        extends XmlProtectedEntityType {

    // Both identifiers are separate required elements. A null value writes no element, so both
    // must be set for the output to have the required elements.
    @XmlElement(name = "DocumentObjectId", required = true)
    private String documentObjectId;

    @XmlElement(name = "SignatureObjectId", required = true)
    private String signatureObjectId;

    // Optional and last in propOrder. A null value omits the element.
    @XmlElement(name = "VerificationInformation")
    private XmlVerificationInformationType verificationInformation;

    /**
     * Gets the value of the documentObjectId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getDocumentObjectId() {
        return documentObjectId;
    }

    /**
     * Sets the value of the documentObjectId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setDocumentObjectId(String value) {
        // Stored as given, with no check of the format or of uniqueness.
        this.documentObjectId = value;
    }

    /**
     * Gets the value of the signatureObjectId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getSignatureObjectId() {
        return signatureObjectId;
    }

    /**
     * Sets the value of the signatureObjectId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setSignatureObjectId(String value) {
        this.signatureObjectId = value;
    }

    /**
     * Gets the value of the verificationInformation property.
     *
     * @return
     *     possible object is
     *     {@link XmlVerificationInformationType }
     */
    public XmlVerificationInformationType getVerificationInformation() {
        return verificationInformation;
    }

    /**
     * Sets the value of the verificationInformation property.
     *
     * @param value
     *     allowed object is
     *     {@link XmlVerificationInformationType }
     */
    public void setVerificationInformation(XmlVerificationInformationType value) {
        this.verificationInformation = value;
    }

}
