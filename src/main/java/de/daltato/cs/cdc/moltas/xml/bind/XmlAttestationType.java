package de.daltato.cs.cdc.moltas.xml.bind;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AttestationType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AttestationType">
 *   &lt;complexContent>
 *     &lt;extension base="{}DataStructureElementType">
 *       &lt;sequence>
 *         &lt;element name="VerificationInformation" type="{}VerificationInformationType" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttestationType", propOrder = {
    "verificationInformation"
})
@XmlSeeAlso({
    // Listing the subclasses lets JAXB bind them when only this abstract, transient type is
    // referenced. The base's properties are folded into each subclass.
    XmlNotarialAttestationType.class,
    XmlSignatureBasedTimeStampType.class
})
@XmlTransient
public abstract class XmlAttestationType
    extends XmlDataStructureElementType
{

    // Optional (minOccurs 0). The field is null when the element is absent, and a null value is
    // not written.
    @XmlElement(name = "VerificationInformation")
    private XmlVerificationInformationType verificationInformation;

    /**
     * Gets the value of the verificationInformation property.
     * 
     * @return
     *     possible object is
     *     {@link XmlVerificationInformationType }
     *     
     */
    public XmlVerificationInformationType getVerificationInformation() {
        // Callers must handle null, since the element is optional.
        return verificationInformation;
    }

    /**
     * Sets the value of the verificationInformation property.
     * 
     * @param value
     *     allowed object is
     *     {@link XmlVerificationInformationType }
     *     
     */
    public void setVerificationInformation(XmlVerificationInformationType value) {
        this.verificationInformation = value;
    }

}
