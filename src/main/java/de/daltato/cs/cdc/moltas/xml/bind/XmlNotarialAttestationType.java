package de.daltato.cs.cdc.moltas.xml.bind;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

import xades4j.xml.bind.Base64XmlAdapter;

/**
 * <p>Java class for NotarialAttestationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NotarialAttestationType", propOrder = {
        "serial",
        "notarisationDate",
        "certificate",
        "digestList",
        "signature",
        "verificationInformation"
})
@XmlRootElement(name = "NotarialAttestation")
public class XmlNotarialAttestationType extends XmlAttestationType {
    // A BigInteger holds any integer the document gives, so large serials never overflow. A null
    // value writes no Serial element.
    @XmlElement(name = "Serial", required = true)
    private BigInteger serial;
    // Bound as xs:dateTime. The calendar is written as given, so a value without a timezone is
    // written without an offset.
    @XmlElement(name = "NotarisationDate", required = true)
    @XmlSchemaType(name = "dateTime")
    private XMLGregorianCalendar notarisationDate;
    // Bound through Base64XmlAdapter with String as the XML-side type, so the element content is
    // text rather than a nested structure.
    @XmlElement(name = "Certificate", required = true, type = String.class)
    @XmlJavaTypeAdapter(Base64XmlAdapter.class)
    @XmlSchemaType(name = "base64Binary")
    private byte[] certificate;
    // This is a wrapper element. The Digest entries sit inside DigestList, not directly under
    // NotarialAttestation.
    @XmlElement(name = "DigestList", required = true)
    private DigestList digestList;
    // Uses the same adapter binding as Certificate. In propOrder, Signature comes after
    // DigestList.
    @XmlElement(name = "Signature", required = true, type = String.class)
    @XmlJavaTypeAdapter(Base64XmlAdapter.class)
    @XmlSchemaType(name = "base64Binary")
    private byte[] signature;

    /**
     * Gets the value of the serial property.
     *
     * @return
     *     possible object is
     *     {@link BigInteger }
     */
    public BigInteger getSerial() {
        return serial;
    }

    /**
     * Sets the value of the serial property.
     *
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     */
    public void setSerial(BigInteger value) {
        this.serial = value;
    }

    /**
     * Gets the value of the notarisationDate property.
     *
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     */
    public XMLGregorianCalendar getNotarisationDate() {
        return notarisationDate;
    }

    /**
     * Sets the value of the notarisationDate property.
     *
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     */
    public void setNotarisationDate(XMLGregorianCalendar value) {
        this.notarisationDate = value;
    }

    /**
     * Gets the value of the certificate property.
     *
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getCertificate() {
        // Returns the stored array itself, not a copy, so changes made by the caller alter what is
        // marshalled.
        return certificate;
    }

    /**
     * Sets the value of the certificate property.
     *
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setCertificate(byte[] value) {
        // Stores the caller's array reference; later changes to that array show up here.
        this.certificate = value;
    }

    /**
     * Gets the value of the digestList property.
     *
     * @return
     *     possible object is
     *     {@link DigestList }
     */
    public DigestList getDigestList() {
        return digestList;
    }

    /**
     * Sets the value of the digestList property.
     *
     * @param value
     *     allowed object is
     *     {@link DigestList }
     */
    public void setDigestList(DigestList value) {
        this.digestList = value;
    }

    /**
     * Gets the value of the signature property.
     *
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getSignature() {
        return signature;
    }

    /**
     * Sets the value of the signature property.
     *
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setSignature(byte[] value) {
        this.signature = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "digest"
    })
    public static class DigestList {
        @XmlElement(name = "Digest", required = true)
        private List<XmlDigestType> digest;

        /**
         * Gets the value of the digest property.
         * <p/>
         * <p/>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the digest property.
         * <p/>
         * <p/>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDigest().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p/>
         * Objects of the following type(s) are allowed in the list
         * {@link XmlDigestType }
         */
        public List<XmlDigestType> getDigest() {
            // Returns an empty, non-null list on the first call when no Digest element was read.
            if (digest == null) {
                digest = new ArrayList<>();
            }
            return this.digest;
        }

    }

}
