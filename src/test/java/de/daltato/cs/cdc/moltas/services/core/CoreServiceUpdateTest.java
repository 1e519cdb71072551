package de.daltato.cs.cdc.moltas.services.core;

import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.assertHolds;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.configuration;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.core;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.documentIds;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.initParameters;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.parameters;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.signatureIds;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.signedDocument;
import static de.daltato.cs.cdc.moltas.services.core.CoreTestSupport.store;
import static org.junit.Assert.assertFalse;

import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.model.attestation.AttestationTechnique;
import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;
import de.daltato.cs.cdc.moltas.model.configuration.Scheme;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureType;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CoreServiceUpdateTest {

    private static final AttestationTechnique TIME_STAMPING = AttestationTechnique.SIGNATURE_BASED_TIMESTAMPING;

    @BeforeClass
    public static void startServices() throws Exception {
        CoreTestSupport.connect();
    }

    private static String init(Scheme scheme, SignedDocument signedDocument) throws Exception {
        return core.init(Collections.singletonList(signedDocument.getDocumentObjectId()),
                Collections.singletonList(signedDocument.getSignatureObjectId()), store(configuration(scheme)), initParameters(scheme));
    }

    private static String add(String evidenceRecordObjectId, SignedDocument signedDocument) throws Exception {
        return core.add(evidenceRecordObjectId, Collections.singletonList(signedDocument.getDocumentObjectId()),
                Collections.singletonList(signedDocument.getSignatureObjectId()), parameters(TIME_STAMPING, "SHA-512", false));
    }

    /**
     * Updates a record with the same digest method, then with SHA-512, then adds a document where the scheme allows it,
     * verifying the record after each step.
     */
    private static String assertUpdatesHold(Scheme scheme) throws Exception {
        List<SignedDocument> signedDocuments = new ArrayList<>(Collections.singletonList(signedDocument("signer.p12")));
        AttestationTechnique attestationTechnique = initParameters(scheme).getAttestationTechnique();
        String evidenceRecordObjectId = init(scheme, signedDocuments.get(0));

        evidenceRecordObjectId = core.update(evidenceRecordObjectId, parameters(attestationTechnique, "SHA-256", false));
        assertHolds(evidenceRecordObjectId, signedDocuments);
        evidenceRecordObjectId = core.update(evidenceRecordObjectId, parameters(attestationTechnique, "SHA-512", true));
        assertHolds(evidenceRecordObjectId, signedDocuments);
        if (configuration(scheme).isAddingNewDocuments()) {
            signedDocuments.add(signedDocument("signer.p12"));
            evidenceRecordObjectId = add(evidenceRecordObjectId, signedDocuments.get(1));
            assertHolds(evidenceRecordObjectId, signedDocuments);
        }
        return evidenceRecordObjectId;
    }

    @Test
    public void acRecordIsRenewedWithAndWithoutAnAddedDigest() throws Exception {
        assertUpdatesHold(Scheme.AC);
    }

    @Test
    public void adesRecordIsUpdated() throws Exception {
        assertUpdatesHold(Scheme.AdES);
    }

    @Test
    public void cisRecordIsUpdatedAndExtended() throws Exception {
        assertUpdatesHold(Scheme.CIS);
    }

    @Test
    public void cissRecordIsUpdatedAndExtended() throws Exception {
        assertUpdatesHold(Scheme.CISS);
    }

    @Test
    public void ersRecordIsUpdated() throws Exception {
        assertUpdatesHold(Scheme.ERS);
    }

    @Test
    public void modularRecordIsNotarisedAfterATimeStamp() throws Exception {
        String evidenceRecordObjectId = assertUpdatesHold(Scheme.MODULAR);
        evidenceRecordObjectId = core.update(evidenceRecordObjectId, parameters(AttestationTechnique.NOTARISATION, "SHA-512", false));
        assertHolds(evidenceRecordObjectId, Collections.emptyList());
        evidenceRecordObjectId = core.update(evidenceRecordObjectId, parameters(AttestationTechnique.NOTARISATION, "SHA-512", false));
        assertHolds(evidenceRecordObjectId, Collections.emptyList());
    }

    @Test
    public void skiplistIsTimeStampedRightAfterANotarisation() throws Exception {
        ArchiveConfiguration archiveConfiguration = configuration(Scheme.MODULAR);
        archiveConfiguration.setDataStructure(DataStructureType.SKIPLIST);
        archiveConfiguration.setMultipleDocuments(true);
        List<SignedDocument> signedDocuments = new ArrayList<>(List.of(signedDocument("signer.p12"), signedDocument("signer.p12")));
        String evidenceRecordObjectId = core.init(documentIds(signedDocuments), signatureIds(signedDocuments), store(archiveConfiguration),
                initParameters(Scheme.MODULAR));
        signedDocuments.add(signedDocument("signer.p12"));
        evidenceRecordObjectId = add(evidenceRecordObjectId, signedDocuments.get(2));

        evidenceRecordObjectId = core.update(evidenceRecordObjectId, parameters(AttestationTechnique.NOTARISATION, "SHA-256", false));
        evidenceRecordObjectId = core.update(evidenceRecordObjectId, parameters(TIME_STAMPING, "SHA-256", false));
        assertHolds(evidenceRecordObjectId, signedDocuments);
    }

    @Test(expected = IllegalArgumentException.class)
    public void addingIsRefusedWhereTheSchemeDoesNotAllowIt() throws Exception {
        add(init(Scheme.ERS, signedDocument("signer.p12")), signedDocument("signer.p12"));
    }

    @Test
    public void migratedRecordsHoldTheirDocuments() throws Exception {
        SignedDocument signedDocument = signedDocument("signer.p12");
        List<SignedDocument> signedDocuments = Collections.singletonList(signedDocument);
        String ades = init(Scheme.AdES, signedDocument);

        String ers = core.migrate(ades, store(configuration(Scheme.ERS)), parameters(TIME_STAMPING, "SHA-256", true));
        assertHolds(ers, signedDocuments);
        assertHolds(core.migrate(ers, store(configuration(Scheme.CISS)), parameters(TIME_STAMPING, "SHA-512", true)), signedDocuments);
        String ac = core.migrate(ades, store(configuration(Scheme.AC)), parameters(AttestationTechnique.NOTARISATION, "SHA-256", true));
        assertHolds(ac, signedDocuments);

        Files.write(Paths.get(System.getProperty("moltas.storage.directory"), signedDocument.getDocumentObjectId()), "<changed/>".getBytes());
        assertFalse(core.verify(ers));
    }
}
