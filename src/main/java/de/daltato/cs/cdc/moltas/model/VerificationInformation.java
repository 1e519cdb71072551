package de.daltato.cs.cdc.moltas.model;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CRLException;
import java.security.cert.CertStore;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStoreBuilder;

/**
 * Represents a single item that will be used as verification information for the encapsulated
 * {@link java.security.cert.X509Certificate}.
 *
 */
public class VerificationInformation {

    /**
     * A list of all intermediate certificates of the certificate path to a trust anchor. CAVEAT: Do not include the
     * trust anchor(s)!
     */
    private List<X509Certificate> intermediateCertificates;
    /**
     * A list of all CRLs belonging to the {@link java.security.cert.X509Certificate} of the document.
     */
    private List<X509CRL> crls;
    /**
     * The {@link CertStore} that is built using the {@link #intermediateCertificates} and the given {@link #crls}.
     */
    private CertStore certStore;

    /**
     * Creates a new {@link VerificationInformation}.
     *
     * @param intermediateCertificates The intermediate certificates.
     * @param crls                     The CRLs.
     */
    public VerificationInformation(List<X509Certificate> intermediateCertificates, List<X509CRL> crls) {
        // The lists are stored as passed, without copying, and must be non-null because both
        // buildCertStore and updateMessageDigest iterate over them.
        this.intermediateCertificates = intermediateCertificates;
        this.crls = crls;
    }

    /**
     * Gets the certificates as list.
     *
     * @return The list of certificates.
     */
    public List<X509Certificate> getIntermediateCertificates() {
        return intermediateCertificates;
    }

    /**
     * Gets the CRLs as list.
     *
     * @return The list of CRLs.
     */
    public List<X509CRL> getCrls() {
        return crls;
    }

    /**
     * Builds a {@link CertStore} containing all intermediate certificates and CRLs of this object.
     *
     * @return The {@link CertStore}.
     * @throws GeneralSecurityException If an error occurred while encoding a certificate or CRL.
     * @throws IOException              If an error occurred while encoding a certificate or CRL.
     */
    public CertStore buildCertStore() throws GeneralSecurityException, IOException {
        // The store is cached after the first build, so later changes to the lists are not
        // reflected in it.
        if (certStore != null) {
            return certStore;
        }

        // Create CertStoreBuilder
        JcaCertStoreBuilder certStoreBuilder = new JcaCertStoreBuilder();

        // Add all intermediate certificates to the CertStore
        for (X509Certificate certificate : intermediateCertificates) {
            // getEncoded throws CertificateEncodingException, a GeneralSecurityException, and the
            // holder constructor may throw IOException.
            certStoreBuilder.addCertificate(new X509CertificateHolder(certificate.getEncoded()));
        }

        // Add all CRLs to the CertStore
        for (X509CRL crl : crls) {
            certStoreBuilder.addCRL(new X509CRLHolder(crl.getEncoded()));
        }

        // Create CertStore
        certStore = certStoreBuilder.build();

        return certStore;
    }

    /**
     * Updates the hash tree's {@link MessageDigest} with the verification information specified by this object.
     *
     * @param messageDigest The {@link MessageDigest}.
     * @throws CertificateEncodingException If the certificates cannot be encoded.
     * @throws CRLException                 If the CRLs cannot be encoded.
     */
    public void updateMessageDigest(MessageDigest messageDigest) throws CertificateEncodingException, CRLException {
        // All certificates are hashed before all CRLs, each in list order, so reordering either
        // list changes the resulting digest.
        for (X509Certificate certificate : intermediateCertificates) {
            messageDigest.update(certificate.getEncoded());
        }
        for (X509CRL crl : crls) {
            messageDigest.update(crl.getEncoded());
        }
    }
}
