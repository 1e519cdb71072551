/*
 * Stand-in for a member of the unpublished xades4j fork that MoLTAS was written against; written from its callers.
 */
package xades4j.providers.impl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertStore;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import xades4j.providers.CertificateValidationException;
import xades4j.providers.TSACertificateValidationProvider;
import xades4j.providers.ValidationData;
import xades4j.verification.UnexpectedJCAException;

/**
 * Validates the certificates of time-stamping authorities by PKIX path validation.
 */
public class PKIXTSACertificateValidationProvider extends PKIXCertificateValidationProvider implements TSACertificateValidationProvider {

    private final KeyStore trustAnchors;

    /** Validates TSA certificates that are trust anchors themselves, which have no issuer to check CRLs against */
    private final PKIXCertificateValidationProvider trustAnchorValidationProvider;

    public PKIXTSACertificateValidationProvider(KeyStore trustAnchors, boolean revocationEnabled, CertStore... intermCertsAndCrls)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        super(trustAnchors, revocationEnabled, intermCertsAndCrls);
        this.trustAnchors = trustAnchors;
        this.trustAnchorValidationProvider = new PKIXCertificateValidationProvider(trustAnchors, false, intermCertsAndCrls);
    }

    /**
     * Validates a TSA certificate; one that is a trust anchor is not checked for revocation, as PKIX does not check
     * trust anchors (PKIXCertificateValidationProvider would take every CRL of its stores into account for it).
     */
    @Override
    public ValidationData validate(X509CertSelector certSelector, Date validationDate, Collection<X509Certificate> otherCerts)
            throws CertificateValidationException, UnexpectedJCAException {
        try {
            for (String alias : Collections.list(trustAnchors.aliases())) {
                if (certSelector.match(trustAnchors.getCertificate(alias))) {
                    return trustAnchorValidationProvider.validate(certSelector, validationDate, otherCerts);
                }
            }
        }
        catch (KeyStoreException e) {
            throw new UnexpectedJCAException("Reading the trust anchors failed.", e);
        }
        return super.validate(certSelector, validationDate, otherCerts);
    }
}
