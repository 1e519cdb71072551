/*
 * Stand-in for the xades4j class of the same name as the unpublished xades4j fork that MoLTAS was written against has
 * it; written from its callers.
 */
package xades4j.providers.impl;

import com.google.inject.Inject;

import java.security.cert.CertificateException;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;

import xades4j.providers.CertificateValidationException;
import xades4j.providers.CertificateValidationProvider;
import xades4j.providers.MessageDigestEngineProvider;
import xades4j.providers.TimeStampTokenDigestException;
import xades4j.providers.TimeStampTokenSignatureException;
import xades4j.providers.TimeStampTokenStructureException;
import xades4j.providers.TimeStampTokenTSACertException;
import xades4j.providers.TimeStampTokenVerificationException;
import xades4j.providers.TimeStampVerificationData;
import xades4j.providers.TimeStampVerificationProvider;
import xades4j.providers.ValidationData;
import xades4j.verification.UnexpectedJCAException;

/**
 * Verifies time-stamp tokens with BouncyCastle and validates the TSA certificate with a certificate validation
 * provider.
 */
public class DefaultTimeStampVerificationProvider implements TimeStampVerificationProvider {

    private final CertificateValidationProvider certificateValidationProvider;

    /**
     * The constructor through which xades4j's own bindings create this provider.
     *
     * @param certificateValidationProvider the provider that validates the TSA certificate
     * @param messageDigestProvider the message digest provider of the bindings (the digest comes computed)
     */
    @Inject
    public DefaultTimeStampVerificationProvider(CertificateValidationProvider certificateValidationProvider,
            MessageDigestEngineProvider messageDigestProvider) {
        this.certificateValidationProvider = certificateValidationProvider;
    }

    @Override
    public TimeStampVerificationData verifyTokenAgainstDigest(TimeStampToken timeStampToken, byte[] digest, Date verificationDate)
            throws TimeStampTokenVerificationException {
        Collection<X509CertificateHolder> tsaCertificates = timeStampToken.getCertificates().getMatches(timeStampToken.getSID());
        if (tsaCertificates.isEmpty()) {
            throw new TimeStampTokenStructureException("The time-stamp token does not contain the TSA certificate.");
        }

        X509Certificate tsaCertificate;
        try {
            tsaCertificate = new JcaX509CertificateConverter().getCertificate(tsaCertificates.iterator().next());
        } catch (CertificateException e) {
            throw new TimeStampTokenStructureException("Decoding the TSA certificate failed.", e);
        }

        // Validate the TSA certificate at the verification date.
        X509CertSelector certSelector = new X509CertSelector();
        certSelector.setCertificate(tsaCertificate);
        ValidationData validationData;
        try {
            validationData = certificateValidationProvider.validate(certSelector, verificationDate, null);
        } catch (CertificateValidationException | UnexpectedJCAException e) {
            throw new TimeStampTokenTSACertException("The TSA certificate is not valid.", e);
        }

        // Verify the signature of the token.
        try {
            timeStampToken.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCertificate));
        } catch (OperatorCreationException | TSPException e) {
            throw new TimeStampTokenSignatureException("The signature of the time-stamp token is not valid.", e);
        }

        // Compare the message imprint with the digest.
        if (!Arrays.equals(timeStampToken.getTimeStampInfo().getMessageImprintDigest(), digest)) {
            throw new TimeStampTokenDigestException();
        }

        return new TimeStampVerificationData(validationData);
    }
}
