package de.daltato.cs.cdc.moltas.utilities.certificates;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creator of key stores containing trust anchor certificates.
 */
public class TrustAnchorKeyStoreCreator {
    private static final Logger LOGGER = LoggerFactory.getLogger(TrustAnchorKeyStoreCreator.class);

    /** CertificateFactory used for generating X.509 certificates. */
    private static CertificateFactory certificateFactory;

    /**
     * Creates a key store containing trust anchor certificates from a PEM file.
     *
     * @param relativeTrustAnchorFilePath
     *            resource path of a PEM file containing trust anchor certificates
     * @return the key store containing trust anchor certificates
     * @throws KeyStoreException
     *             if loading the certificate fails
     * @throws NoSuchAlgorithmException
     *             if a required cryptographic algorithm is not available
     * @throws CertificateException
     *             if loading the certificate fails
     * @throws IOException
     *             if an input/output error occurs
     */
    public static KeyStore createTrustAnchorKeyStore(String relativeTrustAnchorFilePath) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore trustAnchors = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null initializes an empty store. Without it, setEntry throws
        // KeyStoreException.
        trustAnchors.load(null);

        // The factory is created on first use and then reused for later calls.
        if (certificateFactory == null) {
            certificateFactory = CertificateFactory.getInstance("X509");
        }

        // getResourceAsStream resolves a path with a leading "/" from the classpath root,
        // otherwise relative to this class's package. All certificates in the stream are read, in
        // file order.
        Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(TrustAnchorKeyStoreCreator.class.getResourceAsStream(relativeTrustAnchorFilePath));

        // Aliases are numbered from 1 in file order, e.g. three certificates give "Root CA 1" to
        // "Root CA 3". Trusted entries take no protection, hence null.
        int certificateCounter = 1;
        for (Certificate certificate : certificates) {
            trustAnchors.setEntry("Root CA " + certificateCounter++, new KeyStore.TrustedCertificateEntry((X509Certificate) certificate), null);
        }

        return trustAnchors;
    }

    /**
     * Creates a key store containing a trust anchor certificate from a <code>X509Certificate</code>
     * object.
     *
     * @param trustAnchor
     *            trust anchor certificate
     * @return the key store containing trust anchor certificates
     * @throws KeyStoreException
     *             if creating a trust anchor key store fails
     */
    public static KeyStore createTrustAnchorKeyStore(X509Certificate trustAnchor) throws KeyStoreException {
        try {
            KeyStore result = KeyStore.getInstance(KeyStore.getDefaultType());
            result.load(null);
            // The single fixed alias means this store always holds exactly one anchor.
            result.setCertificateEntry("Trust Anchor", trustAnchor);

            return result;
        } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException e) {
            String message = "Creating a trust anchor keystore failed.";

            LOGGER.error(message, e);

            throw new KeyStoreException(message);
        }
    }
}
