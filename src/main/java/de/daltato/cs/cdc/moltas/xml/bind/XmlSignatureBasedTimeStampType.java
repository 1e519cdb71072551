package de.daltato.cs.cdc.moltas.xml.bind;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import xades4j.xml.bind.Base64XmlAdapter;

/**
 * <p>Java class for SignatureBasedTimeStampType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureBasedTimeStampType", propOrder = {
        "timestamp",
        "verificationInformation"
})
@XmlRootElement(name = "SignatureBasedTimeStamp")
public class XmlSignatureBasedTimeStampType
        extends XmlAttestationType {

    // A null Timestamp writes no element. Nothing here enforces the required flag.
    @XmlElement(name = "Timestamp", required = true)
    private Timestamp timestamp;

    /**
     * Gets the value of the timestamp property.
     *
     * @return
     *     possible object is
     *     {@link Timestamp }
     */
    public Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the value of the timestamp property.
     *
     * @param value
     *     allowed object is
     *     {@link Timestamp }
     */
    public void setTimestamp(Timestamp value) {
        this.timestamp = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "value"
    })
    public static class Timestamp {
        // With XmlValue, the adapted bytes become the element's text content, so Timestamp can
        // carry attributes but no child elements.
        @XmlValue
        @XmlJavaTypeAdapter(Base64XmlAdapter.class)
        @XmlSchemaType(name = "base64Binary")
        private byte[] value;
        // This is a Boolean, not a boolean, so an absent attribute stays null and a null value
        // writes no attribute.
        @XmlAttribute(name = "newDigestMethod")
        private Boolean newDigestMethod;

        /**
         * Gets the value of the value property.
         *
         * @return
         *     possible object is
         *     byte[]
         */
        public byte[] getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         *
         * @param value
         *     allowed object is
         *     byte[]
         */
        public void setValue(byte[] value) {
            this.value = value;
        }

        /**
         * Gets the value of the newDigestMethod property.
         *
         * @return
         *     possible object is
         *     {@link Boolean }
         */
        public Boolean isNewDigestMethod() {
            // May return null. Unboxing the result in a condition then throws a
            // NullPointerException.
            return newDigestMethod;
        }

        /**
         * Sets the value of the newDigestMethod property.
         *
         * @param value
         *     allowed object is
         *     {@link Boolean }
         */
        public void setNewDigestMethod(Boolean value) {
            this.newDigestMethod = value;
        }

    }

}
