package de.daltato.cs.cdc.moltas.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArchiveConfigurationType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArchiveConfigurationType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Scheme" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="DataStructure" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MultipleDocuments" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="AddingNewDocuments" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="AttestationTechniques">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="AttestationTechnique" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArchiveConfigurationType", propOrder = {
    "scheme",
    "dataStructure",
    "multipleDocuments",
    "addingNewDocuments",
    "attestationTechniques"
})
@XmlRootElement(name = "ArchiveConfiguration")
public class XmlArchiveConfigurationType {

    // Fields are bound directly (field access), and elements are written in the propOrder
    // sequence. "required" shapes the schema, but JAXB does not check it when unmarshalling
    // without a schema, so these fields can be null.
    @XmlElement(name = "Scheme", required = true)
    private String scheme;
    @XmlElement(name = "DataStructure", required = true)
    private String dataStructure;
    // Primitive booleans: a missing element reads as false, and the value is always written on
    // marshalling.
    @XmlElement(name = "MultipleDocuments")
    private boolean multipleDocuments;
    @XmlElement(name = "AddingNewDocuments")
    private boolean addingNewDocuments;
    // Wrapper element whose only content is the list of AttestationTechnique strings.
    @XmlElement(name = "AttestationTechniques", required = true)
    private XmlArchiveConfigurationType.AttestationTechniques attestationTechniques;

    /**
     * Gets the value of the scheme property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getScheme() {
        return scheme;
    }

    /**
     * Sets the value of the scheme property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setScheme(String value) {
        this.scheme = value;
    }

    /**
     * Gets the value of the dataStructure property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDataStructure() {
        return dataStructure;
    }

    /**
     * Sets the value of the dataStructure property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDataStructure(String value) {
        this.dataStructure = value;
    }

    /**
     * Gets the value of the multipleDocuments property.
     * 
     */
    public boolean isMultipleDocuments() {
        return multipleDocuments;
    }

    /**
     * Sets the value of the multipleDocuments property.
     * 
     */
    public void setMultipleDocuments(boolean value) {
        this.multipleDocuments = value;
    }

    /**
     * Gets the value of the addingNewDocuments property.
     * 
     */
    public boolean isAddingNewDocuments() {
        return addingNewDocuments;
    }

    /**
     * Sets the value of the addingNewDocuments property.
     * 
     */
    public void setAddingNewDocuments(boolean value) {
        this.addingNewDocuments = value;
    }

    /**
     * Gets the value of the attestationTechniques property.
     * 
     * @return
     *     possible object is
     *     {@link XmlArchiveConfigurationType.AttestationTechniques }
     *     
     */
    public XmlArchiveConfigurationType.AttestationTechniques getAttestationTechniques() {
        return attestationTechniques;
    }

    /**
     * Sets the value of the attestationTechniques property.
     * 
     * @param value
     *     allowed object is
     *     {@link XmlArchiveConfigurationType.AttestationTechniques }
     *     
     */
    public void setAttestationTechniques(XmlArchiveConfigurationType.AttestationTechniques value) {
        this.attestationTechniques = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="AttestationTechnique" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "attestationTechnique"
    })
    public static class AttestationTechniques {

        // The schema demands at least one entry (maxOccurs unbounded). The field is null until
        // unmarshalled or first requested.
        @XmlElement(name = "AttestationTechnique", required = true)
        private List<String> attestationTechnique;

        /**
         * Gets the value of the attestationTechnique property.
         * 
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the attestationTechnique property.
         * 
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getAttestationTechnique().add(newItem);
         * </pre>
         * 
         * 
         * <p>Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getAttestationTechnique() {
            // Created lazily so that callers never receive null. An empty list means no
            // AttestationTechnique element was present.
            if (attestationTechnique == null) {
                attestationTechnique = new ArrayList<String>();
            }
            // This is the live list, so changes made by callers are marshalled.
            return this.attestationTechnique;
        }

    }

}
