package de.daltato.cs.cdc.moltas.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import de.daltato.cs.cdc.moltas.TestServers;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.model.attestation.Digest;
import de.daltato.cs.cdc.moltas.model.attestation.NotarialAttestation;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.notary.NotarialAttestationProvider;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceAddressesLoader;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceClientCreator;
import de.daltato.cs.cdc.moltas.utilities.certificates.TrustAnchorKeyStoreCreator;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class NotaryStandInTest {

    private static final byte[] DIGEST = new byte[32];
    private static NotarialAttestationProvider notarialAttestationProvider;
    private static InformationService informationService;
    private static KeyStore trustAnchors;

    @BeforeClass
    public static void startServices() throws Exception {
        TestServers.start();
        notarialAttestationProvider = new NotarialAttestationProvider(ServiceAddressesLoader.loadAddresses(ServiceType.NOTARY).get(0));
        informationService = (InformationService) ServiceClientCreator.createServiceClient(ServiceType.INFORMATION);
        trustAnchors = TrustAnchorKeyStoreCreator.createTrustAnchorKeyStore("/pki/root.pem");
    }

    private static void verify(NotarialAttestation notarialAttestation, List<byte[]> digests) throws Exception {
        notarialAttestation.collectVerificationInformation();
        notarialAttestation.verify(new Date(), digests, informationService, trustAnchors);
    }

    @Test
    public void attestationOfACertificateIsRenewedWithAndWithoutAnAddedDigest() throws Exception {
        NotarialAttestation notarialAttestation = notarialAttestationProvider
                .issueNotarialAttestationForCertificate(CAStandInTest.signerCertificate("signer.p12"), new Digest("SHA-256", DIGEST));
        verify(notarialAttestation, Collections.singletonList(DIGEST));
        assertEquals("CN=MoLTAS Test Signer", notarialAttestation.getCertificate().getSubjectX500Principal().getName());

        NotarialAttestation renewed = notarialAttestationProvider.renewNotarialAttestation(notarialAttestation);
        verify(renewed, Collections.singletonList(DIGEST));
        assertNotEquals(notarialAttestation.getSerial(), renewed.getSerial());

        byte[] addedDigest = new byte[64];
        NotarialAttestation extended = notarialAttestationProvider.renewNotarialAttestation(renewed, new Digest("SHA-512", addedDigest));
        verify(extended, Arrays.asList(DIGEST, addedDigest));
        assertEquals("CN=MoLTAS Test Notary SHA-512", extended.extractSigningCertificate().getSubjectX500Principal().getName());
    }

    @Test(expected = VerificationException.class)
    public void attestationDoesNotVerifyAgainstOtherDigests() throws Exception {
        NotarialAttestation notarialAttestation = notarialAttestationProvider
                .issueNotarialAttestationForCertificate(CAStandInTest.signerCertificate("signer.p12"), new Digest("SHA-256", DIGEST));
        verify(notarialAttestation, Collections.singletonList(new byte[] { 1 }));
    }
}
