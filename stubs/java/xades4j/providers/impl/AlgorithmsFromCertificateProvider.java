/*
 * Stand-in for a member of the unpublished xades4j fork that MoLTAS was written against; written from its callers.
 */
package xades4j.providers.impl;

import de.daltato.cs.cdc.moltas.utilities.MethodMappings;

import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.tsp.TSPAlgorithms;

import xades4j.algorithms.Algorithm;
import xades4j.algorithms.GenericAlgorithm;

/**
 * Chooses the signature and digest methods that MethodMappings assigns to the RSA key length of the signing
 * certificate.
 */
public class AlgorithmsFromCertificateProvider extends DefaultAlgorithmsProviderEx {

    private ASN1ObjectIdentifier digestMethodOid;

    public AlgorithmsFromCertificateProvider(X509Certificate signingCertificate) {
        int keyLength = ((RSAKey) signingCertificate.getPublicKey()).getModulus().bitLength();
        for (ASN1ObjectIdentifier oid : new ASN1ObjectIdentifier[] { TSPAlgorithms.SHA1, TSPAlgorithms.SHA256, TSPAlgorithms.SHA384,
                TSPAlgorithms.SHA512 }) {
            if (MethodMappings.getSignatureMethodKeyLengthFromDigestMethodOid(oid) == keyLength) {
                digestMethodOid = oid;
            }
        }
    }

    @Override
    public Algorithm getSignatureAlgorithm(String keyAlgorithmName) {
        return new GenericAlgorithm(MethodMappings.getSignatureMethodUriFromDigestMethodOid(digestMethodOid));
    }

    @Override
    public String getDigestAlgorithmForDataObjsReferences() {
        return MethodMappings.getDigestMethodUriFromOid(digestMethodOid);
    }

    @Override
    public String getDigestAlgorithmForReferenceProperties() {
        return MethodMappings.getDigestMethodUriFromOid(digestMethodOid);
    }
}
