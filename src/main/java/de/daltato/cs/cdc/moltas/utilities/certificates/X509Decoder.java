package de.daltato.cs.cdc.moltas.utilities.certificates;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xades4j.utils.Base64;

/**
 * Decoder of Base64-encoded certificates and CRLs.
 */
public class X509Decoder {

    private static final Logger LOGGER = LoggerFactory.getLogger(X509Decoder.class);

    /** CertificateFactory used for generating X.509 certificates and CRLs. */
    private static CertificateFactory certificateFactory;

    static {
        // The factory is created once at class load and shared by all decode calls.
        try {
            certificateFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            LOGGER.error("Creating the certificate factory failed.", e);
        }
    }

    /**
     * Parses a Base64-encoded X.509 certificate.
     *
     * @param encodedCertificate Base64-encoded X.509 certificate
     * @return an {@link X509Certificate} object representing a Base64-encoded X.509 certificate
     * @throws CertificateException when parsing the certificate fails
     */
    public static X509Certificate decodeCertificate(String encodedCertificate)
            throws CertificateException {
        byte[] byteEncodedCertificate;
        try {
            // Malformed Base64 is reported as CertificateException, so callers handle a single
            // exception type.
            byteEncodedCertificate = Base64.decode(encodedCertificate);
        } catch (IOException e) {
            throw new CertificateException(e.getCause());
        }

        return decodeCertificate(byteEncodedCertificate);
    }

    /**
     * Parses a DER-encoded X.509 certificate.
     *
     * @param encodedCertificate DER-encoded X.509 certificate
     * @return an {@link X509Certificate} object representing a DER-encoded X.509 certificate
     * @throws CertificateException when parsing the certificate fails
     */
    public static X509Certificate decodeCertificate(byte[] encodedCertificate)
            throws CertificateException {
        InputStream inputStream = new ByteArrayInputStream(encodedCertificate);

        // The X.509 factory accepts both DER and PEM input, so the bytes may be in either form.
        return (X509Certificate) certificateFactory.generateCertificate(inputStream);
    }

    /**
     * Parses a DER-encoded X.509 certification revocation list.
     *
     * @param encodedCRL DER-encoded X.509 certification revocation list
     * @return an {@link X509CRL} object representing a DER-encoded X.509 certification
     * revocation list
     * @throws CRLException when parsing the CRL fails
     */
    public static X509CRL decodeCRL(byte[] encodedCRL) throws CRLException {
        InputStream inputStream = new ByteArrayInputStream(encodedCRL);

        // Same parsing as for certificates, but produces a CRL; PEM input is accepted as well.
        return (X509CRL) certificateFactory.generateCRL(inputStream);
    }
}
