package de.daltato.cs.cdc.moltas.services.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.model.attestation.AttestationTechnique;
import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;
import de.daltato.cs.cdc.moltas.model.configuration.Scheme;
import de.daltato.cs.cdc.moltas.model.configuration.UpdateParameters;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureType;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceAddressesLoader;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceClientCreator;
import de.daltato.cs.cdc.moltas.utilities.xades.XadesBesSignerTest;
import de.daltato.cs.cdc.moltas.xml.marshalling.ArchiveConfigurationMarshaller;

import java.io.ByteArrayInputStream;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Clients of the served core and storage, and the documents, configurations and parameters of the core's tests.
 */
public class CoreTestSupport {

    static CoreService core;
    static StorageManager storageManager;

    static void connect() throws Exception {
        XadesBesSignerTest.startServices();
        core = (CoreService) ServiceClientCreator.createServiceClient(ServiceType.CORE);
        storageManager = (StorageManager) ServiceClientCreator.createServiceClient(ServiceType.STORAGE);
    }

    /** The default configuration of a scheme; Modular: an unbalanced hash tree with both techniques */
    static ArchiveConfiguration configuration(Scheme scheme) {
        ArchiveConfiguration archiveConfiguration = ArchiveConfiguration.createDefaultArchiveConfiguration(scheme);
        if (scheme == Scheme.MODULAR) {
            archiveConfiguration.setDataStructure(DataStructureType.UNBALANCED_HASH_TREE);
            archiveConfiguration.setAddingNewDocuments(true);
            archiveConfiguration.setAttestationTechniques(
                    EnumSet.of(AttestationTechnique.NOTARISATION, AttestationTechnique.SIGNATURE_BASED_TIMESTAMPING));
        }
        return archiveConfiguration;
    }

    static String store(ArchiveConfiguration archiveConfiguration) throws Exception {
        return storageManager.upload(new ByteArrayInputStream(ArchiveConfigurationMarshaller.marshallArchiveConfiguration(archiveConfiguration)));
    }

    static SignedDocument signedDocument(String keyStoreName) throws Exception {
        return XadesBesSignerTest.storeSignedDocument(keyStoreName, ("<document>" + System.nanoTime() + "</document>").getBytes());
    }

    static List<String> documentIds(List<SignedDocument> signedDocuments) {
        return signedDocuments.stream().map(SignedDocument::getDocumentObjectId).collect(Collectors.toList());
    }

    static List<String> signatureIds(List<SignedDocument> signedDocuments) {
        return signedDocuments.stream().map(SignedDocument::getSignatureObjectId).collect(Collectors.toList());
    }

    static UpdateParameters parameters(AttestationTechnique attestationTechnique, String digestMethodName, boolean newDigestMethod)
            throws Exception {
        UpdateParameters updateParameters = new UpdateParameters();
        updateParameters.setAttestationTechnique(attestationTechnique);
        updateParameters.setDigestMethodName(digestMethodName);
        updateParameters.setNewDigestMethod(newDigestMethod);
        ServiceType serviceType = attestationTechnique == AttestationTechnique.NOTARISATION ? ServiceType.NOTARY : ServiceType.TSA;
        updateParameters.setServiceAddress(ServiceAddressesLoader.loadAddresses(serviceType).get(0));
        return updateParameters;
    }

    /** The first attestation of a scheme: notarisation for AC, else a time-stamp with SHA-256 */
    static UpdateParameters initParameters(Scheme scheme) throws Exception {
        return parameters(scheme == Scheme.AC ? AttestationTechnique.NOTARISATION : AttestationTechnique.SIGNATURE_BASED_TIMESTAMPING,
                "SHA-256", true);
    }

    static void assertHolds(String evidenceRecordObjectId, List<SignedDocument> signedDocuments) throws Exception {
        assertTrue(core.verify(evidenceRecordObjectId));
        for (SignedDocument signedDocument : signedDocuments) {
            assertTrue(core.verifyDocument(evidenceRecordObjectId, signedDocument.getDocumentObjectId()));
        }
        assertFalse(core.verifyDocument(evidenceRecordObjectId, "not-protected"));
    }
}
