package de.daltato.cs.cdc.moltas.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import xades4j.xml.bind.Base64XmlAdapter;

/**
 * VerificationInformationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerificationInformationType", propOrder = {"intermediateCertificates", "crLs"})
public class XmlVerificationInformationType {

  /**
   * Intermediate certificates used for verification.
   */
  @XmlElement(name = "IntermediateCertificates", required = true)
  private XmlVerificationInformationType.IntermediateCertificates intermediateCertificates;

  /**
   * CRLs used for verification.
   */
  @XmlElement(name = "CRLs", required = true)
  private XmlVerificationInformationType.CRLs crLs;

  /**
   * Gets the value of the intermediateCertificates property.
   *
   * @return {@link XmlVerificationInformationType.IntermediateCertificates}
   *         object
   */
  public XmlVerificationInformationType.IntermediateCertificates getIntermediateCertificates() {
    return intermediateCertificates;
  }

  /**
   * Sets the value of the intermediateCertificates property.
   *
   * @param value
   *          The {@link IntermediateCertificates} object
   */
  public void setIntermediateCertificates(
      XmlVerificationInformationType.IntermediateCertificates value) {
    // Null is accepted here; the required flag on the field is not checked by this setter.
    this.intermediateCertificates = value;
  }

  /**
   * Gets the value of the CRLs property.
   *
   * @return {@link XmlVerificationInformationType.CRLs} object
   */
  public XmlVerificationInformationType.CRLs getCRLs() {
    return crLs;
  }

  /**
   * Sets the value of the CRLs property.
   *
   * @param value
   *          The CRLs object
   */
  public void setCRLs(XmlVerificationInformationType.CRLs value) {
    this.crLs = value;
  }

  /**
   * Container for a list of X509 CRLs.
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"x509CRL"})
  public static class CRLs {

    // Each CRL is held as raw encoded bytes and written as a base64Binary string by the adapter;
    // type = String.class names the adapted value type JAXB sees. Entries are written in list
    // order.
    @XmlElement(name = "X509CRL", type = String.class)
    @XmlJavaTypeAdapter(Base64XmlAdapter.class)
    @XmlSchemaType(name = "base64Binary")
    private List<byte[]> x509CRL;

    /**
     * Gets the value of the x509CRL property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot.
     *
     * @return The X509CRL list
     */
    public List<byte[]> getX509CRL() {
      // Same lazy creation as the certificate list: never null, and the returned list is the field
      // itself, so additions go straight into the marshalled output.
      if (x509CRL == null) {
        x509CRL = new ArrayList<>();
      }
      return this.x509CRL;
    }

  }

  /**
   * Container for a list of X509 certificates.
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"x509Certificate"})
  public static class IntermediateCertificates {

    // Each certificate is held as raw encoded bytes and converted to and from a base64Binary
    // string by the adapter.
    @XmlElement(name = "X509Certificate", type = String.class)
    @XmlJavaTypeAdapter(Base64XmlAdapter.class)
    @XmlSchemaType(name = "base64Binary")
    private List<byte[]> x509Certificate;

    /**
     * Gets the value of the x509Certificate property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot.
     *
     * @return The X509Certificate list
     */
    public List<byte[]> getX509Certificate() {
      // If nothing is ever added, the list stays empty and no X509Certificate elements are written
      // inside the container.
      if (x509Certificate == null) {
        x509Certificate = new ArrayList<>();
      }
      return this.x509Certificate;
    }

  }

}
