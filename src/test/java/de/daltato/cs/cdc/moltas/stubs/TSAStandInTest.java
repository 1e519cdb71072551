package de.daltato.cs.cdc.moltas.stubs;

import static org.junit.Assert.assertEquals;

import de.daltato.cs.cdc.moltas.TestServers;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.model.attestation.SignatureBasedTimeStamp;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.tsa.SignatureBasedTimeStampProvider;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceAddressesLoader;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceClientCreator;
import de.daltato.cs.cdc.moltas.utilities.certificates.TrustAnchorKeyStoreCreator;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.tsp.TSPAlgorithms;
import org.junit.BeforeClass;
import org.junit.Test;

import xades4j.providers.TimeStampTokenGenerationException;

public class TSAStandInTest {

    private static String tsaAddress;
    private static InformationService informationService;
    private static KeyStore trustAnchors;

    @BeforeClass
    public static void startServices() throws Exception {
        TestServers.start();
        tsaAddress = ServiceAddressesLoader.loadAddresses(ServiceType.TSA).get(0);
        informationService = (InformationService) ServiceClientCreator.createServiceClient(ServiceType.INFORMATION);
        trustAnchors = TrustAnchorKeyStoreCreator.createTrustAnchorKeyStore("/pki/root.pem");
    }

    private static void assertTimeStampVerifies(String address) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(address.getBytes());
        SignatureBasedTimeStamp timeStamp = new SignatureBasedTimeStampProvider(address)
                .generateSignatureBasedTimeStamp(TSPAlgorithms.SHA256, digest, true);
        timeStamp.collectVerificationInformation();

        timeStamp.verify(new Date(), Collections.singletonList(digest), informationService, trustAnchors);
        assertEquals("CN=MoLTAS Test TSA SHA-256", timeStamp.extractSigningCertificate().getSubjectX500Principal().getName());
    }

    @Test
    public void timeStampOfTheMoltasServiceVerifies() throws Exception {
        assertTimeStampVerifies(tsaAddress);
    }

    @Test(expected = VerificationException.class)
    public void timeStampDoesNotVerifyAgainstAnotherDigest() throws Exception {
        SignatureBasedTimeStamp timeStamp = new SignatureBasedTimeStampProvider(tsaAddress)
                .generateSignatureBasedTimeStamp(TSPAlgorithms.SHA512, new byte[64], true);
        timeStamp.collectVerificationInformation();
        timeStamp.verify(new Date(), Collections.singletonList(new byte[] { 1 }), informationService, trustAnchors);
    }

    /** The TSA refuses a digest whose length does not fit its digest method: its response holds no token */
    @Test(expected = TimeStampTokenGenerationException.class)
    public void refusedRequestGivesNoTimeStamp() throws Exception {
        new SignatureBasedTimeStampProvider(tsaAddress).generateSignatureBasedTimeStamp(TSPAlgorithms.SHA256, new byte[20], true);
    }
}
