package de.daltato.cs.cdc.moltas.services.core;

import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.assertHolds;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.configuration;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.core;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.documentIds;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.initParameters;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.signatureIds;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.signedDocument;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.store;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;
import de.daltato.cs.cdc.moltas.model.configuration.Scheme;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.BeforeClass;
import org.junit.Test;

public class CoreServiceInitTest {

    @BeforeClass
    public static void startServices() throws Exception {
        CoreTestSupport.connect();
    }

    private static String init(Scheme scheme, List<SignedDocument> signedDocuments) throws Exception {
        return core.init(documentIds(signedDocuments), signatureIds(signedDocuments), store(configuration(scheme)), initParameters(scheme));
    }

    private static void assertInitHolds(Scheme scheme, int numberOfDocuments) throws Exception {
        List<SignedDocument> signedDocuments = Arrays.asList(new SignedDocument[numberOfDocuments]);
        for (int i = 0; i < numberOfDocuments; i++) {
            signedDocuments.set(i, signedDocument("signer.p12"));
        }
        assertHolds(init(scheme, signedDocuments), signedDocuments);
    }

    @Test
    public void acRecordHolds() throws Exception {
        assertInitHolds(Scheme.AC, 1);
    }

    @Test
    public void adesRecordHolds() throws Exception {
        assertInitHolds(Scheme.AdES, 1);
    }

    @Test
    public void cisRecordHolds() throws Exception {
        assertInitHolds(Scheme.CIS, 1);
    }

    @Test
    public void cissRecordHolds() throws Exception {
        assertInitHolds(Scheme.CISS, 1);
    }

    @Test
    public void ersRecordOfTwoDocumentsHolds() throws Exception {
        assertInitHolds(Scheme.ERS, 2);
    }

    @Test
    public void modularRecordHolds() throws Exception {
        assertInitHolds(Scheme.MODULAR, 1);
    }

    @Test
    public void recordDoesNotHoldAfterTheDocumentChanged() throws Exception {
        SignedDocument signedDocument = signedDocument("signer.p12");
        SignedDocument otherDocument = signedDocument("signer.p12");
        String evidenceRecordObjectId = init(Scheme.ERS, Arrays.asList(signedDocument, otherDocument));

        Files.write(Paths.get(System.getProperty("moltas.storage.directory"), signedDocument.getDocumentObjectId()), "<changed/>".getBytes());
        assertFalse(core.verify(evidenceRecordObjectId));
        assertFalse(core.verifyDocument(evidenceRecordObjectId, signedDocument.getDocumentObjectId()));
    }

    private static KeyStore loadKeyStore(String path) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream inputStream = new FileInputStream(path)) {
            keyStore.load(inputStream, "moltas".toCharArray());
        }
        return keyStore;
    }

    /**
     * Writes target/expiring-signer.p12: the stand-in PKI's signer key with a certificate that expires in a few seconds.
     *
     * @return the expiry date of the certificate
     */
    private static Date writeExpiringSigner(long validity) throws Exception {
        KeyStore signer = loadKeyStore("stubs/resources/pki/signer.p12");
        KeyStore ca = loadKeyStore("stubs/resources/pki/root/ca.p12");
        X509Certificate certificate = (X509Certificate) signer.getCertificate("key");
        X509Certificate root = (X509Certificate) ca.getCertificate("key");
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(root, BigInteger.valueOf(System.nanoTime()),
                certificate.getNotBefore(), new Date(System.currentTimeMillis() + validity), certificate.getSubjectX500Principal(),
                certificate.getPublicKey());
        for (String oid : certificate.getCriticalExtensionOIDs()) {
            builder.copyAndAddExtension(new ASN1ObjectIdentifier(oid), true, certificate);
        }
        for (String oid : certificate.getNonCriticalExtensionOIDs()) {
            builder.copyAndAddExtension(new ASN1ObjectIdentifier(oid), false, certificate);
        }
        X509Certificate expiring = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build((PrivateKey) ca.getKey("key", "moltas".toCharArray()))));
        signer.setKeyEntry("key", signer.getKey("key", "moltas".toCharArray()), "moltas".toCharArray(),
                new X509Certificate[] { expiring, root });
        try (OutputStream outputStream = new FileOutputStream("target/expiring-signer.p12")) {
            signer.store(outputStream, "moltas".toCharArray());
        }
        return expiring.getNotAfter();
    }

    /** A signed document is verified at the date of the time-stamp that protects it, not today */
    @Test
    public void documentsHoldAfterTheirSignerCertificateExpired() throws Exception {
        Date expiry = writeExpiringSigner(8000);
        List<SignedDocument> signedDocuments = Collections.singletonList(signedDocument("../../../target/expiring-signer.p12"));
        String ades = init(Scheme.AdES, signedDocuments);
        String ers = init(Scheme.ERS, signedDocuments);

        Thread.sleep(expiry.getTime() - System.currentTimeMillis() + 1000);
        assertHolds(ades, signedDocuments);
        assertHolds(ers, signedDocuments);
    }

    @Test(expected = VerificationException.class)
    public void revokedSignerIsRefused() throws Exception {
        init(Scheme.AdES, Collections.singletonList(signedDocument("revoked-signer.p12")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void inconsistentConfigurationIsRefused() throws Exception {
        ArchiveConfiguration archiveConfiguration = configuration(Scheme.ERS);
        archiveConfiguration.setAddingNewDocuments(true);
        SignedDocument signedDocument = signedDocument("signer.p12");
        core.init(Collections.singletonList(signedDocument.getDocumentObjectId()), Collections.singletonList(signedDocument.getSignatureObjectId()),
                store(archiveConfiguration), initParameters(Scheme.ERS));
    }

    @Test(expected = IllegalArgumentException.class)
    public void twoDocumentsAreRefusedWhereTheSchemeTakesOne() throws Exception {
        init(Scheme.AdES, Arrays.asList(signedDocument("signer.p12"), signedDocument("signer.p12")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void documentWithoutSignatureIsRefused() throws Exception {
        SignedDocument signedDocument = signedDocument("signer.p12");
        core.init(Arrays.asList(signedDocument.getDocumentObjectId(), "unsigned"), Collections.singletonList(signedDocument.getSignatureObjectId()),
                store(configuration(Scheme.ERS)), initParameters(Scheme.ERS));
    }
}
