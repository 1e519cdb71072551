package de.daltato.cs.cdc.moltas.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.daltato.cs.cdc.moltas.TestServers;
import de.daltato.cs.cdc.moltas.model.VerificationInformation;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.ca.CA;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceClientCreator;
import de.daltato.cs.cdc.moltas.utilities.certificates.VerificationInformationCollector;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Test;

public class CAStandInTest {

    private static CA ca;

    @BeforeClass
    public static void startServices() throws Exception {
        TestServers.start();
        ca = (CA) ServiceClientCreator.createServiceClient(ServiceType.CA);
    }

    static X509Certificate signerCertificate(String keyStoreName) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream inputStream = CAStandInTest.class.getResourceAsStream("/pki/" + keyStoreName)) {
            keyStore.load(inputStream, TestPkiGenerator.PASSWORD.toCharArray());
        }
        return (X509Certificate) keyStore.getCertificate("key");
    }

    @Test
    public void collectorFollowsTheCertificateUrlsToTheRootAndItsSignedCrl() throws Exception {
        X509Certificate revokedSigner = signerCertificate("revoked-signer.p12");
        VerificationInformation verificationInformation = VerificationInformationCollector.collectVerificationInformation(revokedSigner);

        assertTrue(verificationInformation.getIntermediateCertificates().isEmpty());
        X509CRL crl = verificationInformation.getCrls().get(0);
        X509Certificate root = (X509Certificate) CertificateFactory.getInstance("X509")
                .generateCertificate((InputStream) ca.downloadCertificate("root", "ca.cer").getEntity());
        crl.verify(root.getPublicKey());
        assertNotNull(crl.getRevokedCertificate(revokedSigner));
        assertEquals(null, crl.getRevokedCertificate(signerCertificate("signer.p12")));
    }
}
