/*
 * Stand-in for a member of the unpublished xades4j fork that MoLTAS was written against; written from its callers.
 */
package xades4j.providers.impl;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Selects the first certificate of a key store as signing certificate.
 */
public class FirstCertificateSelector implements KeyStoreKeyingDataProvider.SigningCertSelector {

    @Override
    public X509Certificate selectCertificate(List<X509Certificate> availableCertificates) {
        return availableCertificates.get(0);
    }
}
