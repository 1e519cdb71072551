package de.daltato.cs.cdc.moltas.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SkiplistType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SkiplistType", propOrder = {
        "skiplistElement"
})
public class XmlSkiplistType {

    // An optional attribute. A null value writes no DigestMethodName attribute. The capitalised
    // name must match the document exactly.
    @XmlAttribute(name = "DigestMethodName")
    private String digestMethodName;
    // An element reference: each entry's concrete class picks its element name from its own root
    // element. Entries of the three kinds may therefore appear in any mix and order.
    @XmlElementRef(required = true)
    private List<XmlSkiplistElementType> skiplistElement;

    /**
     * Gets the value of the digestMethodName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getDigestMethodName() {
        return digestMethodName;
    }

    /**
     * Sets the value of the digestMethodName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setDigestMethodName(String value) {
        this.digestMethodName = value;
    }

    /**
     * Gets the value of the skiplistElement property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the skiplistElement property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSkiplistElement().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link XmlSkiplistProtectedEntitySetElementType }
     * {@link XmlSkiplistMerkleTreeRootElementType }
     * {@link XmlSkiplistAttestationElementType }
     */
    public List<XmlSkiplistElementType> getSkiplistElement() {
        // Never returns null. The list is live, so changes made through it are what gets
        // marshalled.
        if (skiplistElement == null) {
            skiplistElement = new ArrayList<>();
        }
        return this.skiplistElement;
    }

}
