/*
 * Stand-in for a member of the unpublished xades4j fork that MoLTAS was written against; written from its callers.
 */
package xades4j.providers.impl;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertStore;

import xades4j.providers.TSACertificateValidationProvider;

/**
 * Validates the certificates of time-stamping authorities by PKIX path validation.
 */
public class PKIXTSACertificateValidationProvider extends PKIXCertificateValidationProvider implements TSACertificateValidationProvider {

    public PKIXTSACertificateValidationProvider(KeyStore trustAnchors, boolean revocationEnabled, CertStore... intermCertsAndCrls)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        super(trustAnchors, revocationEnabled, intermCertsAndCrls);
    }
}
