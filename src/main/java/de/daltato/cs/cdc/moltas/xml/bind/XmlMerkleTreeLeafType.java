package de.daltato.cs.cdc.moltas.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MerkleTreeLeafType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MerkleTreeLeafType", propOrder = {
        "dataStructureElement",
        "authenticationPaths"
})
public class XmlMerkleTreeLeafType {

    // The element name comes from the root element of the assigned object's class, so that class
    // must be known to the JAXB context. The required flag only shapes a generated schema; it is
    // not checked when marshalling.
    @XmlElementRef(required = true)
    private XmlDataStructureElementType dataStructureElement;

    // Optional. The field stays null when the document has no AuthenticationPaths element, and a
    // null value writes no element.
    @XmlElement(name = "AuthenticationPaths")
    private AuthenticationPaths authenticationPaths;

    /**
     * Gets the value of the dataStructureElement property.
     *
     * @return
     *     possible object is
     *     {@link XmlDataStructureElementType }
     */
    public XmlDataStructureElementType getDataStructureElement() {
        return dataStructureElement;
    }

    /**
     * Sets the value of the dataStructureElement property.
     *
     * @param value
     *     allowed object is
     *     {@link XmlDataStructureElementType }
     */
    public void setDataStructureElement(XmlDataStructureElementType value) {
        this.dataStructureElement = value;
    }

    /**
     * Gets the value of the authenticationPaths property.
     *
     * @return
     *     possible object is
     *     {@link AuthenticationPaths }
     */
    public AuthenticationPaths getAuthenticationPaths() {
        return authenticationPaths;
    }

    /**
     * Sets the value of the authenticationPaths property.
     *
     * @param value
     *     allowed object is
     *     {@link AuthenticationPaths }
     */
    public void setAuthenticationPaths(AuthenticationPaths value) {
        this.authenticationPaths = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "authenticationPath"
    })
    public static class AuthenticationPaths {

        @XmlElement(name = "AuthenticationPath", required = true)
        private List<XmlAuthenticationPathType> authenticationPath;

        /**
         * Gets the value of the authenticationPath property.
         * <p/>
         * <p/>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the authenticationPath property.
         * <p/>
         * <p/>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAuthenticationPath().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p/>
         * Objects of the following type(s) are allowed in the list
         * {@link XmlAuthenticationPathType }
         */
        public List<XmlAuthenticationPathType> getAuthenticationPath() {
            // The field stays null when no AuthenticationPath element was read. After this call it
            // holds an empty list, which marshals as an empty AuthenticationPaths wrapper.
            if (authenticationPath == null) {
                authenticationPath = new ArrayList<>();
            }
            return this.authenticationPath;
        }

    }

}
