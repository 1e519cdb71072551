package de.daltato.cs.cdc.moltas.utilities.certificates;

import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.model.VerificationInformation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collector of verification information for X.509 certificate verification, e.g.,
 * certificates, certification revocation lists (CRLs), OCSP responses.
 */
public class VerificationInformationCollector {

    /** CertificateFactory used for generating X.509 certificates. */
    private static CertificateFactory certificateFactory;

    /** List of supported web protocols. */
    private static final List<String> SUPPORTED_WEB_PROTOCOLS = Arrays.asList("http:", "https:", "ftp:");

    private static final Logger LOGGER = LoggerFactory.getLogger(VerificationInformationCollector.class);

    /**
     * Collects the certificates and CRLs required for verifying an X.509 certificate.
     *
     * @param certificate the X.509 certificate to collect the certificates and CRLs for
     * @return a {@link VerificationInformation} object containing
     * certificates and CRLs required for verifying the certificate
     * @throws VerificationInformationCollectorException if collecting the verification information
     * fails
     */
    public static VerificationInformation collectVerificationInformation(X509Certificate certificate)
        throws VerificationInformationCollectorException {
        // Walks the chain upward from the given certificate through AIA links, collecting each
        // issuer certificate and the CRLs of every non-root certificate.
        List<X509Certificate> intermediateCertificates = new ArrayList<>();
        List<X509CRL> crls = new ArrayList<>();

        // The factory is created once and shared with downloadCRLs and downloadIssuerCertificate.
        if (certificateFactory == null) {
            try {
                certificateFactory = CertificateFactory.getInstance("X509");
            } catch (CertificateException e) {
                String message = "Creating a certificate factory failed.";

                LOGGER.error(message, e);

                throw new VerificationInformationCollectorException(message);
            }
        }

        X509Certificate currentCertificate = certificate;

        // Each pass moves one level up the chain. The loop ends only by returning at a self-signed
        // certificate or by throwing.
        while (true) {
            // Check if the root certificate has been reached

            boolean rootCertificateReached;
            try {
                // A certificate counts as root when its signature verifies with its own public
                // key, whatever its subject and issuer names say.
                rootCertificateReached = isRootCertificate(currentCertificate);
            } catch (CertificateException | NoSuchAlgorithmException | NoSuchProviderException e) {
                String message = "Checking whether or not the certificate with issuer " + currentCertificate.getIssuerDN().getName() + " and serial number "
                    + currentCertificate.getSerialNumber() + " is a root certificate failed.";

                LOGGER.error(message, e);

                throw new VerificationInformationCollectorException(message);
            }

            if (rootCertificateReached) {
                // The root certificate is included in the trust anchors, so we do not
                // need to add it to the list of certificates

                if (!intermediateCertificates.isEmpty()) {
                    // The last issuer added is the root itself, e.g. leaf → intermediate → root
                    // gives [intermediate, root], trimmed to [intermediate]. If the input
                    // certificate is itself a root, the list is empty and no CRLs are collected.
                    intermediateCertificates.remove(intermediateCertificates.size() - 1);
                }

                // Generate verification information and return it immediately

                return new VerificationInformation(intermediateCertificates, crls);
            }

            // Get the CRLs

            Set<X509CRL> currentCRLs;
            try {
                // CRLs are fetched for the leaf and every intermediate, but never for the root.
                currentCRLs = downloadCRLs(currentCertificate);
            } catch (CRLException | IOException e) {
                String message = "Getting the CRLs for the certificate with issuer " + currentCertificate.getIssuerDN().getName() +
                    " and serial number " + currentCertificate.getSerialNumber() + " failed.";

                LOGGER.error(message, e);

                throw new VerificationInformationCollectorException(message);
            }

            // A certificate without any downloadable CRL aborts the whole collection.
            if (currentCRLs.isEmpty()) {
                String message = "Found no CRLs for the certificate with issuer " + currentCertificate.getIssuerDN().getName() +
                    " and serial number " + currentCertificate.getSerialNumber() + ".";

                LOGGER.error(message);

                throw new VerificationInformationCollectorException(message);
            } else {
                crls.addAll(currentCRLs);
            }

            // Get the issuer certificate

            X509Certificate issuerCertificate;
            try {
                issuerCertificate = downloadIssuerCertificate(currentCertificate);
            } catch (CertificateException | IOException e) {
                String message = "Getting the issuer certificate for the certificate with issuer " + currentCertificate.getIssuerDN().getName() +
                    " and serial number " + currentCertificate.getSerialNumber() + " failed.";

                LOGGER.error(message, e);

                throw new VerificationInformationCollectorException(message);
            }

            // null means there is no AIA extension or no caIssuers entry in it.
            if (issuerCertificate == null) {
                String message = "Found no issuer certificate for the certificate with issuer " + currentCertificate.getIssuerDN().getName() +
                    " and serial number " + currentCertificate.getSerialNumber() + ".";

                LOGGER.error(message);

                throw new VerificationInformationCollectorException(message);
            } else {
                intermediateCertificates.add(issuerCertificate);
            }

            currentCertificate = issuerCertificate;
        }
    }

    /**
     * Checks if a certificate is a root certificate.
     *
     * @param certificate an X.509 certificate
     * @return <code>true</code> if the certificate is a root certificate and <code>false</code> otherwise
     * @throws NoSuchAlgorithmException if the signature algorithm used in the certificate is unknown
     * @throws NoSuchProviderException if an error occurs
     * @throws CertificateException if an error occurs
     */
    private static boolean isRootCertificate(X509Certificate certificate)
        throws CertificateException, NoSuchAlgorithmException, NoSuchProviderException {
        try {
            // A signature mismatch or an unusable key means the certificate is not self-signed.
            // Other verification errors propagate to the caller.
            certificate.verify(certificate.getPublicKey());
            return true;
        } catch (SignatureException | InvalidKeyException e) {
            return false;
        }
    }

    /**
     * Collects the CRLs for a certificate.
     *
     * @param certificate the X.509 certificate to collect the CRLs for
     * @return the set of CRLs for the certificate
     * @throws IOException if accessing a web resource fails
     * @throws CRLException if building the CRLs fails
     */
    private static Set<X509CRL> downloadCRLs(X509Certificate certificate) throws IOException, CRLException {
        // X509CRL equality compares encodings, so the same CRL reached through two URIs is stored
        // once.
        Set<X509CRL> crls = new HashSet<>();

        byte[] crlDistPointExtensionValue = certificate.getExtensionValue(Extension.cRLDistributionPoints.getId());
        // An empty set is returned here, which the caller treats as an error.
        if (crlDistPointExtensionValue == null) {
            LOGGER.warn("No CRL distribution point extension used.");

            return crls;
        }

        CRLDistPoint crlDistPoint = CRLDistPoint.getInstance(extensionValueToASN1Primitive(crlDistPointExtensionValue));

        for (DistributionPoint distributionPoint : crlDistPoint.getDistributionPoints()) {
            DistributionPointName distributionPointName = distributionPoint.getDistributionPoint();

            // Only full-name distribution points are followed; names relative to the issuer are
            // skipped.
            if (distributionPointName.getType() == DistributionPointName.FULL_NAME) {
                GeneralName[] generalNames = GeneralNames.getInstance(distributionPointName.getName()).getNames();

                for (GeneralName generalName : generalNames) {
                    // Only URI general names are used; directory names and other forms are
                    // skipped.
                    if (generalName.getTagNo() == GeneralName.uniformResourceIdentifier) {
                        String crlURLString = DERIA5String.getInstance(generalName.getName()).getString();

                        if (SUPPORTED_WEB_PROTOCOLS.stream().anyMatch(p -> crlURLString.startsWith(p))) {
                            URL crlURL = new URL(crlURLString);
                            try (InputStream crlInputStream = crlURL.openStream()) {
                                // Every supported URI is downloaded. One failed download throws
                                // and discards the CRLs gathered so far.
                                crls.add((X509CRL) certificateFactory.generateCRL(crlInputStream));
                            }
                        }
                    }
                }
            }
        }

        return crls;
    }

    /**
     * Collects the issuer certificate for a certificate.
     *
     * @param certificate the X.509 certificate to collect the issuer certificate for
     * @return the issuer certificate for the certificate
     * @throws IOException if accessing a web resource fails
     * @throws CertificateException if loading the certificate fails
     */
    private static X509Certificate downloadIssuerCertificate(X509Certificate certificate) throws IOException, CertificateException {
        byte[] aiaExtensionValue = certificate.getExtensionValue(Extension.authorityInfoAccess.getId());
        if (aiaExtensionValue == null) {
            LOGGER.warn("No AIA extension used.");

            return null;
        }

        AuthorityInformationAccess authorityInformationAccess = AuthorityInformationAccess.getInstance(extensionValueToASN1Primitive(aiaExtensionValue));

        for (AccessDescription accessDescription : authorityInformationAccess.getAccessDescriptions()) {
            // The first caIssuers entry is the only one used. If its download fails, the exception
            // propagates and later entries are not tried.
            if (accessDescription.getAccessMethod().equals(AccessDescription.id_ad_caIssuers)) {
                // A general name that is not a URL makes new URL throw MalformedURLException,
                // which is an IOException.
                URL issuerCertificateURL = new URL(accessDescription.getAccessLocation().getName().toString());
                try (InputStream issuerCertificateInputStream = issuerCertificateURL.openStream()) {
                    return (X509Certificate) certificateFactory.generateCertificate(issuerCertificateInputStream);
                }
            }
        }

        return null;
    }

    /**
     * Maps an X509 extension value to an ASN1 primitive.
     *
     * @param extensionValue X509 extension value. See {@link X509Certificate#getExtensionValue(String)}
     * @return ASN1 primitive reconstructed from the extension value
     * @throws IOException if parsing the extension value fails
     */
    private static ASN1Primitive extensionValueToASN1Primitive(byte[] extensionValue) throws IOException {
        // getExtensionValue returns the DER OCTET STRING that wraps the extension. The first read
        // unwraps it, and the second parses the extension's own structure.
        ASN1InputStream asn1InputStream = new ASN1InputStream(extensionValue);
        ASN1OctetString octetString = (ASN1OctetString) asn1InputStream.readObject();
        asn1InputStream.close();

        asn1InputStream = new ASN1InputStream(octetString.getOctets());
        ASN1Primitive asn1Primitive = asn1InputStream.readObject();
        asn1InputStream.close();

        return asn1Primitive;
    }
}
