package de.daltato.cs.cdc.moltas.xml.bind;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AttestationNodeType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AttestationNodeType">
 *   &lt;complexContent>
 *     &lt;extension base="{}UnbalancedHashTreeNodeType">
 *       &lt;sequence>
 *         &lt;element ref="{}Attestation"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttestationNodeType", propOrder = {
    "attestation"
})
@XmlRootElement(name = "AttestationNode")
public class XmlAttestationNodeType
    extends XmlUnbalancedHashTreeNodeType
{

    // Bound by element reference: the element name in the XML selects the concrete attestation
    // subclass, and marshalling writes the subclass's own root element.
    @XmlElementRef(required = true)
    private XmlAttestationType attestation;

    /**
     * Gets the value of the attestation property.
     * 
     * @return
     *     possible object is
     *     {@link XmlNotarialAttestationType }
     *     {@link XmlSignatureBasedTimeStampType }
     *     
     */
    public XmlAttestationType getAttestation() {
        // May return null if the element was absent when unmarshalling.
        return attestation;
    }

    /**
     * Sets the value of the attestation property.
     * 
     * @param value
     *     allowed object is
     *     {@link XmlNotarialAttestationType }
     *     {@link XmlSignatureBasedTimeStampType }
     *     
     */
    public void setAttestation(XmlAttestationType value) {
        this.attestation = value;
    }

}
