package de.daltato.cs.cdc.moltas.utilities.certificates;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.model.VerificationInformation;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertStore;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xades4j.providers.CertificateValidationProvider;
import xades4j.providers.TSACertificateValidationProvider;
import xades4j.providers.impl.PKIXCertificateValidationProvider;
import xades4j.providers.impl.PKIXTSACertificateValidationProvider;

/**
 * Builds xades4j PKIX validation providers for signatures and for time stamps. Each provider gets
 * a single cert store built from the given verification information.
 */
public class CertificateValidationProviderCreator {
    /** Logger object. */
    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateValidationProviderCreator.class);

    /**
     * Creates a new {@link CertificateValidationProvider} object for a trust anchor and further verification information.
     *
     * @param verificationInformation
     *            {@link VerificationInformation} containing further verification information: certificates,
     *            CRLs, OCSP responses
     * @param trustAnchors
     *            the trusted root certificates
     * @return the {@link CertificateValidationProvider} object
     * @throws CertStoreBuildingException
     *             if building the certificate store fails
     * @throws NoSuchAlgorithmException
     *             if one of the algorithms used for verification is unknown
     */
    public static CertificateValidationProvider createCertificateValidationProvider(VerificationInformation verificationInformation,
            KeyStore trustAnchors) throws CertStoreBuildingException, NoSuchAlgorithmException {
        try {
            // The true flag enables revocation checking, so the CRLs in the cert store are
            // consulted for the certificates of the built chain.
            return new PKIXCertificateValidationProvider(trustAnchors, true, new CertStore[] { buildCertStore(verificationInformation) });
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            String message = "One of the employed algorithms is unknown.";

            LOGGER.error(message, e);

            throw new NoSuchAlgorithmException(message);
        }
    }

    /**
     * Creates a new {@link TSACertificateValidationProvider} object for a trust anchor and further verification information.
     *
     * @param verificationInformation
     *            {@link VerificationInformation} containing further verification information: certificates,
     *            CRLs, OCSP responses
     * @param trustAnchors
     *            the trusted root certificates
     * @return the {@link TSACertificateValidationProvider} object
     * @throws CertStoreBuildingException
     *             if building the certificate store fails
     * @throws NoSuchAlgorithmException
     *             if one of the algorithms used for verification is unknown
     */
    public static TSACertificateValidationProvider createTSACertificateValidationProvider(VerificationInformation verificationInformation,
            KeyStore trustAnchors) throws CertStoreBuildingException, NoSuchAlgorithmException {
        // Same as the signature-provider method, but for validating time stamp authority
        // certificates.
        try {
            return new PKIXTSACertificateValidationProvider(trustAnchors, true, new CertStore[] { buildCertStore(verificationInformation) });
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            String message = "One of the employed algorithms in a certificate chain is unknown.";

            LOGGER.error(message, e);

            throw new NoSuchAlgorithmException(message);
        }
    }

    /**
     * Builds a <code>CertStore</code> from a {@link VerificationInformation} object containing verification information.
     *
     * @param verificationInformation {@link VerificationInformation} containing verification information: certificates,
     *            CRLs, OCSP responses
     * @return <code>CertStore</code> constructed from a {@link VerificationInformation} object containing
     *         verification information, or an empty one if no verification information is given
     * @throws CertStoreBuildingException
     *             if creating a certificate store fails
     */
    private static CertStore buildCertStore(VerificationInformation verificationInformation) throws CertStoreBuildingException {
        // A null argument means no extra information. Empty lists yield an empty store, so the
        // provider still gets a store and builds chains from the trust anchors alone.
        if (verificationInformation == null) {
            verificationInformation = new VerificationInformation(Collections.emptyList(), Collections.emptyList());
        }

        try {
            // Security and I/O failures are both reported as CertStoreBuildingException; the cause
            // is logged only.
            return verificationInformation.buildCertStore();
        } catch (GeneralSecurityException | IOException e) {
            String message = "Building a certificate store failed.";

            LOGGER.error(message, e);

            throw new CertStoreBuildingException(message);
        }
    }
}
