package de.daltato.cs.cdc.moltas.services.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.daltato.cs.cdc.moltas.TestServers;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceClientCreator;

import java.security.NoSuchAlgorithmException;
import java.time.Instant;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.junit.BeforeClass;
import org.junit.Test;

public class InformationServiceTest {

    private static InformationService informationService;

    @BeforeClass
    public static void startServices() throws Exception {
        TestServers.start();
        informationService = (InformationService) ServiceClientCreator.createServiceClient(ServiceType.INFORMATION);
    }

    @Test
    public void sha1And1024BitRsaAreNoLongerSecureButSha256With2048BitRsaIs() throws Exception {
        long now = System.currentTimeMillis();
        assertFalse(informationService.isDigestMethodSecure(TSPAlgorithms.SHA1, now));
        assertTrue(informationService.isDigestMethodSecure(TSPAlgorithms.SHA256, now));
        assertFalse(informationService.isSignatureMethodSecure(PKCSObjectIdentifiers.sha1WithRSAEncryption, now));
        assertTrue(informationService.isSignatureMethodSecure(PKCSObjectIdentifiers.sha256WithRSAEncryption, now));
        assertFalse(informationService.isRsaKeyLengthSecure(1024, now));
        assertTrue(informationService.isRsaKeyLengthSecure(2048, now));
    }

    @Test
    public void secureUntilIsTheLastSecureDay() throws Exception {
        long until = informationService.rsaKeyLengthSecureUntil(2048);
        assertEquals(Instant.parse("2030-12-31T00:00:00Z").toEpochMilli(), until);
        assertTrue(informationService.isRsaKeyLengthSecure(2048, Instant.parse("2030-12-31T23:59:59Z").toEpochMilli()));
        assertFalse(informationService.isRsaKeyLengthSecure(2048, Instant.parse("2031-01-01T00:00:00Z").toEpochMilli()));

        assertEquals(Instant.parse("2013-12-31T00:00:00Z").toEpochMilli(), informationService.digestMethodSecureUntil(TSPAlgorithms.SHA1));
        assertEquals(Instant.parse("2050-12-31T00:00:00Z").toEpochMilli(),
                informationService.signatureMethodSecureUntil(PKCSObjectIdentifiers.sha512WithRSAEncryption));
    }

    @Test(expected = NoSuchAlgorithmException.class)
    public void unknownMethodIsRefused() throws Exception {
        informationService.isSignatureMethodSecure(new ASN1ObjectIdentifier("1.2.3.4"), 0);
    }

    @Test(expected = NoSuchRsaKeyLengthException.class)
    public void unknownKeyLengthIsRefused() throws Exception {
        informationService.rsaKeyLengthSecureUntil(3000);
    }
}
