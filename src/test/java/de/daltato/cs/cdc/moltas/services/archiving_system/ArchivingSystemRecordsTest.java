/*
 * Tests the evidence records of archive elements over their lifetime. It covers renewing records,
 * spotting a changed document, migrating elements between schemes, exporting zips that are
 * verified and imported again, and deleting elements while keeping objects a remaining record
 * still needs. One test overwrites a stored file directly in the directory named by the system
 * property moltas.storage.directory, the directory FileSystemStorageManager writes to, so that
 * property must be set for this test to work. Exported records are checked through
 * ZipFileStorageManager, which reads objects from the zip instead of the storage service.
 */
package de.daltato.cs.cdc.moltas.services.archiving_system;

import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.archiveWithBatch;
import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.archiveWithDocument;
import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.archivingSystem;
import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.createArchive;
import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.elements;
import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.importDocument;
import static de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemTestSupport.timeStamping;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.daltato.cs.cdc.moltas.exceptions.EntityNotFoundException;
import de.daltato.cs.cdc.moltas.model.EvidenceRecord;
import de.daltato.cs.cdc.moltas.model.archiving_system.Archive;
import de.daltato.cs.cdc.moltas.model.archiving_system.ArchiveElement;
import de.daltato.cs.cdc.moltas.model.archiving_system.Batch;
import de.daltato.cs.cdc.moltas.model.archiving_system.Document;
import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;
import de.daltato.cs.cdc.moltas.model.configuration.Scheme;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.services.storage.zip.ZipFileStorageManager;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceClientCreator;
import de.daltato.cs.cdc.moltas.utilities.certificates.TrustAnchorKeyStoreCreator;
import de.daltato.cs.cdc.moltas.xml.unmarshalling.EvidenceRecordUnmarshaller;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.ws.rs.core.Response;

import org.junit.BeforeClass;
import org.junit.Test;

public class ArchivingSystemRecordsTest {

    @BeforeClass
    public static void startServices() throws Exception {
        ArchivingSystemTestSupport.connect();
    }

    /**
     * verifyArchive returns one map per element. Each map's "result" must be "valid", and the
     * whole map is used as the failure message.
     */
    private static void assertValid(Archive archive) throws Exception {
        for (Map<String, String> elementResult : archivingSystem.verifyArchive(archive.getId())) {
            assertEquals(elementResult.toString(), "valid", elementResult.get("result"));
        }
    }

    @Test
    public void updatesRenewTheRecordsOfEveryKind() throws Exception {
        Archive archive = archiveWithBatch(Scheme.CISS);
        Batch batch = (Batch) elements(archive).get(0);

        // The first updated element is the batch. Its new record ID must differ from the one it
        // had before the update.
        List<ArchiveElement> updated = archivingSystem.updateArchive(archive.getId(), timeStamping(false));
        String archiveRecord = updated.get(0).getEvidenceRecordObjectId();
        assertNotEquals(batch.getEvidenceRecordObjectId(), archiveRecord);
        // Updating the batch on its own renews the record once more, so its ID differs again.
        Batch updatedBatch = archivingSystem.updateBatch(batch.getId(), timeStamping(false));
        assertNotEquals(archiveRecord, updatedBatch.getEvidenceRecordObjectId());
        // Updating one document of a CISS batch gives it the same record as the batch's second
        // document, since both share the batch's record.
        Document updatedDocument = archivingSystem.updateDocument(batch.getDocuments().get(0).getId(), timeStamping(false));
        assertEquals(updatedDocument.getEvidenceRecordObjectId(), archivingSystem.getBatchDocuments(batch.getId()).get(1).getEvidenceRecordObjectId());

        assertValid(archive);
        assertEquals("valid", archivingSystem.verifyBatch(batch.getId()));
        assertEquals("valid", archivingSystem.verifyDocument(batch.getId(), updatedDocument.getId()));
    }

    @Test
    public void changedDocumentIsReportedInvalid() throws Exception {
        Archive archive = archiveWithDocument(Scheme.AdES);
        Document document = (Document) elements(archive).get(0);
        // The document's stored file is overwritten with other bytes. Its digest no longer matches
        // the record, so verifying the archive and verifying the document must both say invalid.
        Files.write(Paths.get(System.getProperty("moltas.storage.directory"), document.getDocumentObjectId()), "<changed/>".getBytes());

        assertEquals("invalid", archivingSystem.verifyArchive(archive.getId()).get(0).get("result"));
        assertEquals("invalid", archivingSystem.verifyDocument(document.getId()));
    }

    @Test
    public void migratedElementsStayValid() throws Exception {
        Archive ades = archiveWithDocument(Scheme.AdES);
        Archive ers = archiveWithBatch(Scheme.ERS);
        Archive ciss = createArchive(Scheme.CISS);

        // Migrating the AdES archive to a default CIS configuration returns an archive with the
        // new scheme, and its elements must still verify.
        Archive cis = archivingSystem.migrateArchive(ades.getId(), ArchiveConfiguration.createDefaultArchiveConfiguration(Scheme.CIS),
                timeStamping(true));
        assertEquals(Scheme.CIS, cis.getArchiveConfiguration().getScheme());
        assertValid(cis);
        // The document moves from the AdES archive into the ERS archive, and the ERS batch then
        // moves into the empty CISS archive.
        Document document = archivingSystem.migrateDocument(ades.getId(), elements(ades).get(0).getId(), ers.getId(), timeStamping(true));
        assertEquals("valid", archivingSystem.verifyDocument(document.getId()));
        Batch batch = archivingSystem.migrateBatch(ers.getId(), elements(ers).get(0).getId(), ciss.getId(), timeStamping(true));
        assertEquals("valid", archivingSystem.verifyBatch(batch.getId()));
        // ERS started with one batch. It lost that batch and gained the document, so it again has
        // one element, and CISS's only element is the batch, keeping its ID.
        assertEquals(1, elements(ers).size());
        assertEquals(batch.getId(), elements(ciss).get(0).getId());
    }

    /**
     * The response stream is written to a temporary file so it can be opened as a ZipFile and also
     * read again as bytes for re-import.
     */
    private static Path export(Response response) throws Exception {
        Path export = Files.createTempFile("export", ".zip");
        Files.write(export, ((InputStream) response.getEntity()).readAllBytes());
        return export;
    }

    /**
     * Unmarshals one record from the zip and verifies it as of now. The objects come from the zip,
     * methods are checked through the live information service, and trust anchors come from
     * /pki/root.pem.
     */
    private static void verifyExportedRecord(ZipFileStorageManager zipFileStorageManager, String name) throws Exception {
        EvidenceRecord evidenceRecord = EvidenceRecordUnmarshaller
                .unmarshallEvidenceRecord((InputStream) zipFileStorageManager.download(name).getEntity());
        evidenceRecord.getDataStructure().verify(new Date(), zipFileStorageManager,
                (InformationService) ServiceClientCreator.createServiceClient(ServiceType.INFORMATION),
                TrustAnchorKeyStoreCreator.createTrustAnchorKeyStore("/pki/root.pem"));
    }

    @Test
    public void exportIsVerifiedThroughZipStorageAndImportedAgain() throws Exception {
        Archive archive = archiveWithBatch(Scheme.ERS);
        Batch batch = (Batch) elements(archive).get(0);
        Path export = export(archivingSystem.exportArchive(archive.getId()));

        try (ZipFile zipFile = new ZipFile(export.toFile())) {
            // The batch's record is the entry named after the batch with ".er.xml" appended. The
            // storage manager is also given the batch name.
            verifyExportedRecord(new ZipFileStorageManager(zipFile, batch.getName()), batch.getName() + ".er.xml");
        }

        // Importing the exported zip again must yield a batch of the same name with both
        // documents. A single document can also be exported on its own.
        Batch imported = (Batch) archivingSystem.importArchiveElements(new ByteArrayInputStream(Files.readAllBytes(export))).get(0);
        assertEquals(batch.getName(), imported.getName());
        assertEquals(2, imported.getDocuments().size());
        assertTrue(((InputStream) archivingSystem.exportDocument(archive.getId(), batch.getDocuments().get(0).getId()).getEntity())
                .readAllBytes().length > 0);
    }

    @Test
    public void documentsOfOneNameGetUniqueEntriesInAnExport() throws Exception {
        Archive archive = archiveWithDocument(Scheme.AdES);
        // A second imported document is added to an archive that already holds one. The export
        // must then contain two separate ".er.xml" entries, each verifiable, and re-importing the
        // zip must give two elements.
        archivingSystem.addDocument(archive.getId(), importDocument().getId(), timeStamping(true));
        Path export = export(archivingSystem.exportArchive(archive.getId()));

        try (ZipFile zipFile = new ZipFile(export.toFile())) {
            List<String> records = zipFile.stream().map(ZipEntry::getName).filter(name -> name.endsWith(".er.xml")).collect(Collectors.toList());
            assertEquals(2, records.size());
            for (String record : records) {
                verifyExportedRecord(new ZipFileStorageManager(zipFile), record);
            }
        }
        assertEquals(2, archivingSystem.importArchiveElements(new ByteArrayInputStream(Files.readAllBytes(export))).size());
    }

    @Test
    public void objectsThatARemainingRecordRefersToAreKept() throws Exception {
        Archive cis = archiveWithBatch(Scheme.CIS);
        Batch batch = (Batch) elements(cis).get(0);
        // One document is deleted from a CIS batch and the batch is then renewed. It still
        // verifies, so objects its record refers to were kept.
        archivingSystem.deleteDocument(cis.getId(), batch.getDocuments().get(0).getId());
        archivingSystem.updateBatch(batch.getId(), timeStamping(true));
        assertEquals("valid", archivingSystem.verifyBatch(batch.getId()));

        Archive ers = archiveWithBatch(Scheme.ERS);
        // The batch migrated out of ERS still verifies after the ERS archive is deleted, so
        // deleting an archive keeps objects the migrated batch's record still needs.
        Batch migrated = archivingSystem.migrateBatch(ers.getId(), elements(ers).get(0).getId(), cis.getId(), timeStamping(true));
        archivingSystem.deleteArchive(ers.getId());
        assertEquals("valid", archivingSystem.verifyBatch(migrated.getId()));
    }

    @Test
    public void migratingADocumentLeavesItsBatchMatesTheirRecord() throws Exception {
        Archive cis = archiveWithBatch(Scheme.CIS);
        Batch batch = (Batch) elements(cis).get(0);
        Archive target = createArchive(Scheme.CIS);
        archivingSystem.migrateDocument(cis.getId(), batch.getDocuments().get(0).getId(), target.getId(), timeStamping(true));
        // After the first document moves to another archive, the document now at index 0 (formerly
        // the second) keeps the batch's original record ID.
        assertEquals(batch.getEvidenceRecordObjectId(), archivingSystem.getBatchDocuments(batch.getId()).get(0).getEvidenceRecordObjectId());

        // Deleting the migrated document from its new archive must leave the batch it came from
        // valid.
        archivingSystem.deleteDocument(target.getId(), batch.getDocuments().get(0).getId());
        assertEquals("valid", archivingSystem.verifyBatch(batch.getId()));
        archivingSystem.deleteArchive(cis.getId());
    }

    @Test
    public void deletionRemovesElementsAndTheirObjects() throws Exception {
        Archive archive = archiveWithBatch(Scheme.ERS);
        Batch batch = (Batch) elements(archive).get(0);
        Archive ades = archiveWithDocument(Scheme.AdES);
        Document document = (Document) elements(ades).get(0);

        // The document, then the batch, then the archive are deleted. Afterwards the stored
        // document, the batch record and the archive configuration must all be gone from storage.
        archivingSystem.deleteDocument(ades.getId(), document.getId());
        assertTrue(elements(ades).isEmpty());
        archivingSystem.deleteBatch(archive.getId(), batch.getId());
        assertTrue(elements(archive).isEmpty());
        archivingSystem.deleteArchive(archive.getId());

        StorageManager storageManager = (StorageManager) ServiceClientCreator.createServiceClient(ServiceType.STORAGE);
        for (String objectId : new String[] { document.getDocumentObjectId(), batch.getEvidenceRecordObjectId(),
                archive.getArchiveConfigurationObjectId() }) {
            try {
                storageManager.download(objectId);
                // fail() is reached only if the download succeeds. Its AssertionError is not a
                // FileNotFoundException, so the empty catch below does not swallow it.
                fail();
            } catch (FileNotFoundException e) {
            }
        }
        try {
            // Deleting the same archive a second time must report the archive as not found.
            archivingSystem.deleteArchive(archive.getId());
            fail();
        } catch (EntityNotFoundException e) {
        }
    }
}
