package de.daltato.cs.cdc.moltas.xml.bind;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EvidenceRecordType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="EvidenceRecordType">
 *   &lt;complexContent>
 *     &lt;extension base="{}ProtectedEntityType">
 *       &lt;sequence>
 *         &lt;element name="ArchiveConfigurationObjectId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element ref="{}DataStructure"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EvidenceRecordType", propOrder = {
    "archiveConfigurationObjectId",
    "dataStructure"
})
@XmlRootElement(name = "EvidenceRecord")
public class XmlEvidenceRecordType
    extends XmlProtectedEntityType
{

    // Required in the schema, but not checked when unmarshalling without a schema, so it can be
    // null.
    @XmlElement(name = "ArchiveConfigurationObjectId", required = true)
    private String archiveConfigurationObjectId;
    // Bound by element reference: the root element name of the nested structure selects which data
    // structure subclass is created. An unknown element name is not bound to this field.
    @XmlElementRef(required = true)
    private XmlDataStructureType dataStructure;

    /**
     * Gets the value of the archiveConfigurationObjectId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArchiveConfigurationObjectId() {
        return archiveConfigurationObjectId;
    }

    /**
     * Sets the value of the archiveConfigurationObjectId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArchiveConfigurationObjectId(String value) {
        this.archiveConfigurationObjectId = value;
    }

    /**
     * Gets the value of the dataStructure property.
     * 
     * @return
     *     possible object is
     *     {@link XmlUnbalancedHashTreeType }
     *     {@link XmlSimpleListType }
     *     {@link XmlSkiplistSequenceType }
     *     {@link XmlMerkleTreeSequenceType }
     *     {@link XmlNotarialAttestationWrapperType }
     *     
     */
    public XmlDataStructureType getDataStructure() {
        // The concrete type depends on the element found; callers check it with instanceof before
        // use.
        return dataStructure;
    }

    /**
     * Sets the value of the dataStructure property.
     * 
     * @param value
     *     allowed object is
     *     {@link XmlUnbalancedHashTreeType }
     *     {@link XmlSimpleListType }
     *     {@link XmlSkiplistSequenceType }
     *     {@link XmlMerkleTreeSequenceType }
     *     {@link XmlNotarialAttestationWrapperType }
     *     
     */
    public void setDataStructure(XmlDataStructureType value) {
        this.dataStructure = value;
    }

}
