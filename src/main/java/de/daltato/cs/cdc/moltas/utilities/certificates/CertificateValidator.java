package de.daltato.cs.cdc.moltas.utilities.certificates;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.model.VerificationInformation;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xades4j.providers.CertificateValidationException;
import xades4j.providers.CertificateValidationProvider;
import xades4j.providers.ValidationData;
import xades4j.verification.UnexpectedJCAException;

/**
 * Class handling X.509 certificate verification.
 */
public class CertificateValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateValidator.class);

    /**
     * Validates a certificate chain at the current time for a trust anchor.
     *
     * @param signingCert
     *            the signing certificate
     * @param verificationInformation
     *            {@link VerificationInformation} containing further verification information: certificates,
     *            CRLs, OCSP responses
     * @param trustAnchors
     *            the trusted root certificates
     * @return the {@link ValidationData} object for the certificate
     * @throws CertStoreBuildingException
     *             if building the certificate store fails
     * @throws NoSuchAlgorithmException
     *             if one of the algorithms used for verification is unknown
     * @throws VerificationException
     *             if the certificate is invalid
     */
    public static ValidationData validateCertificate(X509Certificate signingCert,
            VerificationInformation verificationInformation, KeyStore trustAnchors) throws CertStoreBuildingException, NoSuchAlgorithmException, VerificationException {
        // The date is taken at call time, so two calls may validate against different instants.
        return validateCertificate(signingCert, verificationInformation, trustAnchors, new Date());
    }

    /**
     * Validates a certificate chain for a trust anchor.
     *
     * @param signingCert
     *            the signing certificate
     * @param verificationInformation
     *            {@link VerificationInformation} containing further verification information: certificates,
     *            CRLs, OCSP responses
     * @param trustAnchors
     *            the trusted root certificates
     * @param validationDate
     *            the date for which the certificate is tested
     * @return the {@link ValidationData} object for the certificate
     * @throws CertStoreBuildingException
     *             if building the certificate store fails
     * @throws NoSuchAlgorithmException
     *             if one of the algorithms used for verification is unknown
     * @throws VerificationException
     *             if the certificate is invalid
     */
    public static ValidationData validateCertificate(X509Certificate signingCert,
            VerificationInformation verificationInformation, KeyStore trustAnchors, Date validationDate) throws CertStoreBuildingException, NoSuchAlgorithmException, VerificationException {
        CertificateValidationProvider certificateValidationProvider;
        try {
            // The exception is logged here and rethrown unchanged, so callers still see its type.
            // NoSuchAlgorithmException passes through without a log entry at this level.
            certificateValidationProvider = CertificateValidationProviderCreator.createCertificateValidationProvider(verificationInformation, trustAnchors);
        } catch (CertStoreBuildingException e) {
            LOGGER.error("Creating a certificate validation provider failed.", e);

            throw e;
        }

        // The selector matches exactly the signing certificate. Everything else in the path must
        // come from the cert store or the trust anchors.
        X509CertSelector certSelector = new X509CertSelector();
        certSelector.setCertificate(signingCert);

        try {
            // null means no additional certificates beyond those in the provider's cert store.
            return certificateValidationProvider.validate(certSelector, validationDate, null);
        } catch (CertificateValidationException | UnexpectedJCAException e) {
            String message = "A certificate issued for " + signingCert.getSubjectDN() + " is invalid.";

            LOGGER.warn(message, e);

            throw new VerificationException(message);
        }
    }
}
