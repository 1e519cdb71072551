package de.daltato.cs.cdc.moltas.xml.bind;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MerkleTreeAttestationType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="MerkleTreeAttestationType">
 *   &lt;complexContent>
 *     &lt;extension base="{}MerkleTreeSequenceElementType">
 *       &lt;sequence>
 *         &lt;element name="MerkleTreeAttestation" type="{}MerkleTreeLeafType"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MerkleTreeAttestationType", propOrder = {
    "merkleTreeAttestation"
})
@XmlRootElement(name = "MerkleTreeAttestation")
public class XmlMerkleTreeAttestationType
    extends XmlMerkleTreeSequenceElementType
{

    // The element has the same name as the root element of this type, so the attestation's leaf is
    // nested under an inner MerkleTreeAttestation element. Required in the schema, but it can be
    // null after unmarshalling without a schema.
    @XmlElement(name = "MerkleTreeAttestation", required = true)
    private XmlMerkleTreeLeafType merkleTreeAttestation;

    /**
     * Gets the value of the merkleTreeAttestation property.
     * 
     * @return
     *     possible object is
     *     {@link XmlMerkleTreeLeafType }
     *     
     */
    public XmlMerkleTreeLeafType getMerkleTreeAttestation() {
        return merkleTreeAttestation;
    }

    /**
     * Sets the value of the merkleTreeAttestation property.
     * 
     * @param value
     *     allowed object is
     *     {@link XmlMerkleTreeLeafType }
     *     
     */
    public void setMerkleTreeAttestation(XmlMerkleTreeLeafType value) {
        this.merkleTreeAttestation = value;
    }

}
