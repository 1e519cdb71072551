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

import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;
import de.daltato.cs.cdc.moltas.model.configuration.Scheme;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
