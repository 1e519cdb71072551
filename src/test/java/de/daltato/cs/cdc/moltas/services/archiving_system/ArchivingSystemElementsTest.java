/*
 * Tests archive elements against the running services. It covers importing a zip into documents
 * and batches, adding them to archives of several schemes, the evidence records they get,
 * renaming, and the requests the system refuses. The client archivingSystem and the helpers that
 * create archives, batches and documents come from ArchivingSystemTestSupport. Most tests build
 * their own archives instead of sharing them.
 */
package de.daltato.cs.cdc.moltas.services.archiving_system;

import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.addBatch;
import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.archiveWithBatch;
import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.archiveWithDocument;
import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.archivingSystem;
import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.createArchive;
import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.elements;
import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.importBatch;
import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.timeStamping;
import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.zipOfSignedDocuments;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.daltato.cs.cdc.moltas.exceptions.CoreServiceException;
import de.daltato.cs.cdc.moltas.exceptions.EntityNotFoundException;
import de.daltato.cs.cdc.moltas.model.archiving_system.Archive;
import de.daltato.cs.cdc.moltas.model.archiving_system.ArchiveElement;
import de.daltato.cs.cdc.moltas.model.archiving_system.Batch;
import de.daltato.cs.cdc.moltas.model.archiving_system.Document;
import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;
import de.daltato.cs.cdc.moltas.model.configuration.Scheme;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ArchivingSystemElementsTest {

    @BeforeClass
    public static void startServices() throws Exception {
        // Runs once before any test of the class, so that every test can reach the archiving
        // system through archivingSystem.
        ArchivingSystemTestSupport.connect();
    }

    @Test
    public void importTakesDocumentsAndBatchFolders() throws Exception {
        // A zip with one top-level file and two files in a folder yields two elements: a Document
        // for the file and a Batch named after the folder.
        List<ArchiveElement> elements = archivingSystem
                .importArchiveElements(new ByteArrayInputStream(zipOfSignedDocuments("contract.xml", "invoices/one.xml", "invoices/two.xml")));

        assertEquals(2, elements.size());
        Document document = (Document) elements.get(0);
        assertEquals("contract.xml", document.getName());
        // The signer is the subject name of the certificate that signed the test document. The
        // signature is stored as an object of its own, referred to by its object ID.
        assertEquals("CN=MoLTAS Test Signer", document.getSigner());
        assertNotNull(document.getSignatureObjectId());
        Batch batch = (Batch) elements.get(1);
        assertEquals("invoices", batch.getName());
        // The documents of a batch keep the order of the zip, so index 1 is two.xml.
        assertEquals("two.xml", batch.getDocuments().get(1).getName());
    }

    @Test
    public void documentAndBatchAreProtectedInTheirArchives() throws Exception {
        Archive ades = archiveWithDocument(Scheme.AdES);
        Archive ers = archiveWithBatch(Scheme.ERS);

        Document document = (Document) elements(ades).get(0);
        assertNotNull(document.getEvidenceRecordObjectId());
        Batch batch = (Batch) elements(ers).get(0);
        List<Document> batchDocuments = archivingSystem.getBatchDocuments(batch.getId());
        assertEquals(2, batchDocuments.size());
        // Under ERS one record covers the whole batch, so the second document of the batch carries
        // the batch's record ID.
        assertEquals(batch.getEvidenceRecordObjectId(), batchDocuments.get(1).getEvidenceRecordObjectId());
        // The archive is found again by ID in the full listing. Its document count is 2, counting
        // the documents of the batch rather than the single element.
        Archive listed = archivingSystem.getArchives().stream().filter(archive -> archive.getId() == ers.getId()).findFirst().get();
        assertEquals(2, listed.getNumberOfDocuments());
        assertTrue(listed.getSizeInKB() > 0);
    }

    @Test
    public void documentsOfAnImportedBatchThatAreNotAddedStayImported() throws Exception {
        Archive cis = createArchive(Scheme.CIS);
        Batch batch = importBatch();
        // After the first document is added, only that one is in the batch; the second is not part
        // of it yet.
        archivingSystem.addDocuments(cis.getId(), batch.getId(), List.of(batch.getDocuments().get(0).getId()), timeStamping(true));
        assertEquals(1, archivingSystem.getBatchDocuments(batch.getId()).size());

        // Adding the second document with the same batch ID puts it into the existing batch rather
        // than creating a new element. The archive still has one element, the batch now has two
        // documents, and it verifies as valid.
        archivingSystem.addDocuments(cis.getId(), batch.getId(), List.of(batch.getDocuments().get(1).getId()), timeStamping(true));
        assertEquals(1, elements(cis).size());
        assertEquals(2, archivingSystem.getBatchDocuments(batch.getId()).size());
        assertEquals("valid", archivingSystem.verifyBatch(batch.getId()));
    }

    @Test
    public void batchOfAnArchiveWithoutMultipleDocumentsHasOneRecordForEachDocument() throws Exception {
        // AdES refuses multiple documents per record, as the configuration rules show. Each
        // document of the batch therefore gets its own record, and the two record IDs differ.
        Archive ades = createArchive(Scheme.AdES);
        Batch batch = addBatch(ades);

        List<Document> batchDocuments = archivingSystem.getBatchDocuments(batch.getId());
        assertTrue(!batchDocuments.get(0).getEvidenceRecordObjectId().equals(batchDocuments.get(1).getEvidenceRecordObjectId()));
    }

    @Test(expected = CoreServiceException.class)
    public void documentsAreNotAddedToARecordThatRefusesThem() throws Exception {
        // An ERS batch's record does not accept new documents, so adding a freshly imported
        // document to it must end in a CoreServiceException.
        Archive ers = archiveWithBatch(Scheme.ERS);
        Batch batch = (Batch) elements(ers).get(0);
        Document document = ArchivingSystemTestSupport.importDocument();
        archivingSystem.addDocuments(ers.getId(), batch.getId(), List.of(document.getId()), ArchivingSystemTestSupport.timeStamping(false));
    }

    @Test
    public void everyKindIsRenamed() throws Exception {
        Archive archive = archiveWithBatch(Scheme.ERS);
        Batch batch = (Batch) elements(archive).get(0);
        archivingSystem.renameArchive(archive.getId(), "renamed archive");
        archivingSystem.renameBatch(batch.getId(), "renamed batch");
        archivingSystem.renameDocument(batch.getDocuments().get(0).getId(), "renamed.xml");

        Archive renamed = archivingSystem.getArchives().stream().filter(listed -> listed.getId() == archive.getId()).findFirst().get();
        assertEquals("renamed archive", renamed.getName());
        assertEquals("renamed batch", elements(archive).get(0).getName());
        assertEquals("renamed.xml", archivingSystem.getBatchDocuments(batch.getId()).get(0).getName());
    }

    @Test(expected = IllegalArgumentException.class)
    public void inconsistentArchiveIsRefused() throws Exception {
        // This is the same inconsistent configuration the configuration tests refuse, so
        // createArchive must throw IllegalArgumentException instead of storing it.
        ArchiveConfiguration archiveConfiguration = ArchiveConfiguration.createDefaultArchiveConfiguration(Scheme.AdES);
        archiveConfiguration.setMultipleDocuments(true);
        archivingSystem.createArchive("inconsistent", archiveConfiguration);
    }

    @Test(expected = EntityNotFoundException.class)
    public void unknownIdIsNotFound() throws Exception {
        // The test relies on no batch ever having the ID Long.MAX_VALUE.
        archivingSystem.getBatchDocuments(Long.MAX_VALUE);
    }
}
