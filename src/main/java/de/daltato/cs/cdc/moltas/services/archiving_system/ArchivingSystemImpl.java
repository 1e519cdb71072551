/*
 * The operations that touch the archives follow one cycle under a static lock: deserialise the
 * whole state from disk, change it, call the core and storage services through newly created
 * clients, and write the whole state back. One counter hands out the IDs of archives, batches and
 * documents alike. Evidence record IDs are kept on documents and, where a batch shares one record,
 * on the batch too; renewals map each old record ID to its new one so that a shared record is
 * renewed once. Exports rewrite the object IDs inside each record into ZIP entry names, and
 * deletion keeps every object that a remaining record still names.
 */
package de.daltato.cs.cdc.moltas.services.archiving_system;

import de.daltato.cs.cdc.moltas.exceptions.CoreServiceException;
import de.daltato.cs.cdc.moltas.exceptions.EntityNotFoundException;
import de.daltato.cs.cdc.moltas.exceptions.InternalServiceErrorException;
import de.daltato.cs.cdc.moltas.exceptions.ServiceClientCreationException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.archiving_system.Archive;
import de.daltato.cs.cdc.moltas.model.archiving_system.ArchiveElement;
import de.daltato.cs.cdc.moltas.model.archiving_system.Batch;
import de.daltato.cs.cdc.moltas.model.archiving_system.Document;
import de.daltato.cs.cdc.moltas.model.attestation.DocumentSignature;
import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;
import de.daltato.cs.cdc.moltas.model.configuration.UpdateParameters;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.core.CoreService;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.services.storage.zip.ZipFileStorageManager;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceClientCreator;
import de.daltato.cs.cdc.moltas.utilities.XmlDocumentUtils;
import de.daltato.cs.cdc.moltas.xml.marshalling.ArchiveConfigurationMarshaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the archiving system. Imported documents wait outside of archives until they are added to an
 * archive, where the core protects them with evidence records. The archives and the imported elements are kept in
 * one serialised file in the archiving system's directory.
 *
 * ZIP files, imported and exported, hold each document beside its XAdES signature <code>name.sig.xml</code>; a
 * folder is a batch. Exports add the evidence records (<code>name.er.xml</code>, <code>batch/batch.er.xml</code>)
 * and the archive configurations (<code>objectId.cfg.xml</code>), and the evidence records refer to the entries, so
 * that a {@link ZipFileStorageManager} over the export verifies them.
 */
public class ArchivingSystemImpl implements ArchivingSystem {

    /** Directory of the archiving system's data, set by the system property moltas.archiving-system.directory */
    private static final String DIRECTORY = System.getProperty("moltas.archiving-system.directory",
            System.getProperty("user.home") + "/MoLTAS/archiving-system/");

    /** File of the archives and imported elements */
    private static final File STATE_FILE = new File(DIRECTORY, "archiving-system.ser");

    /** Extensions of the entries of ZIP files */
    private static final String SIGNATURE_EXTENSION = ".sig.xml";
    private static final String EVIDENCE_RECORD_EXTENSION = ".er.xml";
    private static final String ARCHIVE_CONFIGURATION_EXTENSION = ".cfg.xml";

    /** The references of evidence records to archive configurations */
    private static final Pattern ARCHIVE_CONFIGURATION_REFERENCE = Pattern
            .compile("<ArchiveConfigurationObjectId>([^<]+)</ArchiveConfigurationObjectId>");

    /** Results of verifications */
    private static final String VALID = "valid";
    private static final String INVALID = "invalid";

    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(ArchivingSystemImpl.class);

    /** Lock of the state file */
    private static final Object LOCK = new Object();

    static {
        // Runs when the class loads, so that saveState can create the state file inside the
        // directory; the result of mkdirs is ignored.
        new File(DIRECTORY).mkdirs();
    }

    /**
     * The archives and the imported elements that are in no archive yet.
     */
    private static class State implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Last ID handed out; nextId increments first, so a fresh state gives 1, then 2, and so on
         * across archives, batches and documents.
         */
        private long lastId;
        private List<Archive> archives = new ArrayList<>();
        /**
         * Top-level documents and batches that were imported but not yet added; an imported batch
         * keeps those of its documents not yet added.
         */
        private List<ArchiveElement> importedElements = new ArrayList<>();

        private long nextId() {
            return ++lastId;
        }
    }

    /**
     * A call of the core service.
     */
    private interface CoreCall<T> {
        /**
         * Lets callCore create the client and turn any exception into a CoreServiceException.
         */
        T call(CoreService coreService) throws Exception;
    }

    /**
     * A core call that renews an evidence record, returning the ID of the new one.
     */
    private interface RecordRenewal {
        /**
         * Filled in by lambdas calling update or migrate; renewRecords invokes it once for each
         * distinct record ID.
         */
        String renew(CoreService coreService, String evidenceRecordObjectId) throws Exception;
    }

    @Override
    public String getServiceType() {
        return ServiceType.ARCHIVING_SYSTEM.getName();
    }

    // Document Import

    @Override
    public List<ArchiveElement> importArchiveElements(InputStream inputStream) throws InternalServiceErrorException, IOException, XMLException {
        // Storage is connected before the temporary file is created, so a failed connection leaves
        // no file behind.
        StorageManager storageManager = connectStorage();
        // The upload is spooled to a temporary file because ZipFile needs a file; the finally
        // block deletes it on success and on failure.
        File zipFile = File.createTempFile("moltas-import", ".zip");
        try {
            Files.copy(inputStream, zipFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The lock is taken only after the copy, so a slow upload does not hold up other
            // operations.
            synchronized (LOCK) {
                State state = loadState();
                List<ArchiveElement> result = new ArrayList<>();
                Map<String, Batch> batches = new HashMap<>();
                try (ZipFile zip = new ZipFile(zipFile)) {
                    for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
                        String entryName = entries.nextElement().getName();
                        // Folders, signatures, evidence records and configurations are skipped;
                        // every other entry is read as a document whose signature sits beside it
                        // as name.sig.xml.
                        if (entryName.endsWith("/") || entryName.endsWith(SIGNATURE_EXTENSION) || entryName.endsWith(EVIDENCE_RECORD_EXTENSION)
                                || entryName.endsWith(ARCHIVE_CONFIGURATION_EXTENSION)) {
                            continue;
                        }
                        // Only the first slash counts: "b/x.pdf" gives batch b and document x.pdf,
                        // "x.pdf" gives no batch and substring(0) keeps the whole name, and
                        // "b/c/x.pdf" gives batch b with document c/x.pdf.
                        int separator = entryName.indexOf('/');
                        String batchName = separator < 0 ? null : entryName.substring(0, separator);
                        Document document = importDocument(batchName == null ? new ZipFileStorageManager(zip)
                                : new ZipFileStorageManager(zip, batchName), entryName.substring(separator + 1), storageManager);
                        // An exception on any entry leaves the method before saveState, so no
                        // element of the ZIP file is recorded in the state.
                        document.setId(state.nextId());

                        if (batchName == null) {
                            result.add(document);
                        }
                        else {
                            // The first document of a folder creates its batch, so the batch gets
                            // the ID after that document's: document 7, then batch 8.
                            if (!batches.containsKey(batchName)) {
                                Batch batch = new Batch();
                                batch.setId(state.nextId());
                                batch.setName(batchName);
                                batches.put(batchName, batch);
                                result.add(batch);
                            }
                            batches.get(batchName).getDocuments().add(document);
                        }
                    }
                }
                // Only top-level documents and batches are recorded here; documents in a folder
                // are reached through their batch.
                state.importedElements.addAll(result);
                saveState(state);
                return result;
            }
        }
        finally {
            zipFile.delete();
        }
    }

    /**
     * Stores a document of a ZIP file and its signature.
     */
    private static Document importDocument(ZipFileStorageManager zipFileStorageManager, String name, StorageManager storageManager)
            throws IOException, XMLException {
        // The signature entry is looked up by the document's name relative to its batch folder.
        String signatureName = name + SIGNATURE_EXTENSION;
        Document document = new Document();
        document.setName(name);
        // The creation date is the time of import, not a date taken from the file.
        document.setCreationDate(new Date());
        try {
            // The signer is the subject name of the first certificate in the signature, in the RFC
            // 2253 form that getName returns.
            document.setSigner(new DocumentSignature(XmlDocumentUtils.load(signatureName, zipFileStorageManager)).extractSigningCertificate()
                    .getSubjectX500Principal().getName());
        }
        catch (CertificateException e) {
            String message = "Reading the signing certificate of " + signatureName + " failed.";
            LOGGER.error(message, e);
            // Rethrown as XMLException, which aborts the whole import.
            throw new XMLException(message);
        }
        // Document and signature each become a new storage object; these IDs are what evidence
        // records later cover and what exports map back to entry names.
        document.setDocumentObjectId(storageManager.upload((InputStream) zipFileStorageManager.download(name).getEntity()));
        document.setSignatureObjectId(storageManager.upload((InputStream) zipFileStorageManager.download(signatureName).getEntity()));
        return document;
    }

    // Archives

    @Override
    public Archive createArchive(String name, ArchiveConfiguration archiveConfiguration) throws InternalServiceErrorException, IOException {
        // The configuration is checked and uploaded before the lock is taken; a failure there
        // creates no archive.
        String archiveConfigurationObjectId = storeArchiveConfiguration(archiveConfiguration);
        synchronized (LOCK) {
            State state = loadState();
            Archive archive = new Archive();
            archive.setId(state.nextId());
            archive.setName(name);
            archive.setArchiveConfiguration(archiveConfiguration);
            archive.setArchiveConfigurationObjectId(archiveConfigurationObjectId);
            // LinkedHashSet keeps the order of addition, which exports and verification reports
            // follow.
            archive.setElements(new LinkedHashSet<>());
            state.archives.add(archive);
            saveState(state);
            return archive;
        }
    }

    @Override
    public List<Archive> getArchives() throws InternalServiceErrorException {
        synchronized (LOCK) {
            // The list belongs to a freshly deserialised state, so changes by the caller never
            // reach the file.
            return loadState().archives;
        }
    }

    @Override
    public List<ArchiveElement> getArchiveElements(long archiveId) throws EntityNotFoundException, InternalServiceErrorException {
        synchronized (LOCK) {
            // A copy, so the set inside the loaded state stays untouched by callers.
            return new ArrayList<>(findArchive(loadState(), archiveId).getElements());
        }
    }

    @Override
    public void renameArchive(long archiveId, String newName) throws EntityNotFoundException, InternalServiceErrorException {
        synchronized (LOCK) {
            State state = loadState();
            findArchive(state, archiveId).setName(newName);
            saveState(state);
        }
    }

    @Override
    public List<ArchiveElement> updateArchive(long archiveId, UpdateParameters updateParameters)
            throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException {
        synchronized (LOCK) {
            State state = loadState();
            Archive archive = findArchive(state, archiveId);
            // Every record of the archive is renewed before saving; a core failure throws and the
            // state on disk keeps the old record IDs.
            renewArchiveRecords(archive, (coreService, evidenceRecordObjectId) -> coreService.update(evidenceRecordObjectId, updateParameters));
            saveState(state);
            return new ArrayList<>(archive.getElements());
        }
    }

    @Override
    public Response exportArchive(long archiveId) throws EntityNotFoundException, InternalServiceErrorException, IOException {
        synchronized (LOCK) {
            Archive archive = findArchive(loadState(), archiveId);
            // Runs under the lock so that no concurrent deletion removes stored objects while they
            // are copied into the ZIP file.
            return export(archive.getName(), archive.getElements(), archive.getArchiveConfigurationObjectId());
        }
    }

    @Override
    public Archive migrateArchive(long archiveId, ArchiveConfiguration newArchiveConfiguration, UpdateParameters updateParameters)
            throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException, IOException {
        // The new configuration is stored before the lock, as in createArchive.
        String newArchiveConfigurationObjectId = storeArchiveConfiguration(newArchiveConfiguration);
        synchronized (LOCK) {
            State state = loadState();
            Archive archive = findArchive(state, archiveId);
            renewArchiveRecords(archive, (coreService, evidenceRecordObjectId) -> coreService.migrate(evidenceRecordObjectId,
                    newArchiveConfigurationObjectId, updateParameters));
            // The archive switches configuration only after every record was migrated to it.
            archive.setArchiveConfiguration(newArchiveConfiguration);
            archive.setArchiveConfigurationObjectId(newArchiveConfigurationObjectId);
            saveState(state);
            return archive;
        }
    }

    @Override
    public List<Map<String, String>> verifyArchive(long archiveId) throws EntityNotFoundException, InternalServiceErrorException {
        synchronized (LOCK) {
            List<Map<String, String>> result = new ArrayList<>();
            for (ArchiveElement element : findArchive(loadState(), archiveId).getElements()) {
                Map<String, String> elementResult = new LinkedHashMap<>();
                // Gives "Document" or "Batch".
                elementResult.put("type", element.getClass().getSimpleName());
                elementResult.put("id", String.valueOf(element.getId()));
                elementResult.put("name", element.getName());
                // A batch reports the first result of its documents that is not "valid", or
                // "valid" when all hold.
                elementResult.put("result", element instanceof Batch ? verifyRecords(((Batch) element).getDocuments())
                        : verifyRecord((Document) element));
                result.add(elementResult);
            }
            return result;
        }
    }

    @Override
    public void deleteArchive(long archiveId) throws EntityNotFoundException, InternalServiceErrorException, IOException {
        synchronized (LOCK) {
            State state = loadState();
            Archive archive = findArchive(state, archiveId);
            // The archive leaves the state first, so its own records no longer count as remaining
            // and deleteObjects may delete its objects and configuration.
            state.archives.remove(archive);
            deleteObjects(state, documentsOf(archive.getElements()), archive.getArchiveConfigurationObjectId());
            saveState(state);
        }
    }

    // Batches

    @Override
    public Batch createBatch(long archiveId, String name) throws EntityNotFoundException, InternalServiceErrorException {
        synchronized (LOCK) {
            State state = loadState();
            Batch batch = new Batch();
            // The ID is drawn before findArchive; if the archive is missing, the exception skips
            // saveState and the counter on disk does not move.
            batch.setId(state.nextId());
            batch.setName(name);
            findArchive(state, archiveId).getElements().add(batch);
            saveState(state);
            return batch;
        }
    }

    @Override
    public List<Document> getBatchDocuments(long batchId) throws EntityNotFoundException, InternalServiceErrorException {
        synchronized (LOCK) {
            // Found among imported elements and archives alike; the list returned is the one in
            // the loaded state.
            return findElement(loadState(), batchId, Batch.class).getDocuments();
        }
    }

    @Override
    public void renameBatch(long batchId, String newName) throws EntityNotFoundException, InternalServiceErrorException {
        rename(batchId, newName, Batch.class);
    }

    @Override
    public Batch updateBatch(long id, UpdateParameters updateParameters)
            throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException {
        synchronized (LOCK) {
            State state = loadState();
            Batch batch = findElement(state, id, Batch.class);
            // The batch is passed so that its shared record ID follows the renewal.
            renewRecords(batch.getDocuments(), batch,
                    (coreService, evidenceRecordObjectId) -> coreService.update(evidenceRecordObjectId, updateParameters));
            saveState(state);
            return batch;
        }
    }

    @Override
    public Batch migrateBatch(long archiveId, long batchId, long newArchiveId, UpdateParameters updateParameters)
            throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException, IOException {
        synchronized (LOCK) {
            State state = loadState();
            Archive archive = findArchive(state, archiveId);
            // The batch must lie directly in the source archive, not in another one.
            Batch batch = findArchiveElement(archive, batchId, Batch.class);
            Archive newArchive = findArchive(state, newArchiveId);
            renewRecords(batch.getDocuments(), batch, (coreService, evidenceRecordObjectId) -> coreService.migrate(evidenceRecordObjectId,
                    newArchive.getArchiveConfigurationObjectId(), updateParameters));
            // The batch moves only after all of its records were migrated; the statistics of both
            // archives are then recomputed.
            archive.getElements().remove(batch);
            newArchive.getElements().add(batch);
            updateStatistics(archive);
            updateStatistics(newArchive);
            saveState(state);
            return batch;
        }
    }

    @Override
    public Response exportBatch(long archiveId, long batchId) throws EntityNotFoundException, InternalServiceErrorException, IOException {
        synchronized (LOCK) {
            Archive archive = findArchive(loadState(), archiveId);
            Batch batch = findArchiveElement(archive, batchId, Batch.class);
            // The batch is exported alone, named after itself, with the configuration of its
            // archive.
            return export(batch.getName(), Collections.singleton(batch), archive.getArchiveConfigurationObjectId());
        }
    }

    @Override
    public String verifyBatch(long batchId) throws EntityNotFoundException, InternalServiceErrorException {
        synchronized (LOCK) {
            return verifyRecords(findElement(loadState(), batchId, Batch.class).getDocuments());
        }
    }

    @Override
    public void deleteBatch(long archiveId, long batchId) throws EntityNotFoundException, InternalServiceErrorException, IOException {
        synchronized (LOCK) {
            State state = loadState();
            Archive archive = findArchive(state, archiveId);
            Batch batch = findArchiveElement(archive, batchId, Batch.class);
            archive.getElements().remove(batch);
            // The batch is already out of the archive, so its records are not counted as remaining
            // by deleteObjects.
            deleteObjects(state, batch.getDocuments());
            updateStatistics(archive);
            saveState(state);
        }
    }

    // Documents

    @Override
    public Document addDocument(long archiveId, long documentId, UpdateParameters updateParameters)
            throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException {
        synchronized (LOCK) {
            State state = loadState();
            Archive archive = findArchive(state, archiveId);
            // Removes the document from the imported elements, whether top-level or inside an
            // imported batch.
            Document document = takeImportedDocument(state, documentId);
            // A top-level document always gets a record of its own, whatever the configuration
            // allows.
            document.setEvidenceRecordObjectId(init(Collections.singletonList(document), archive, updateParameters));
            archive.getElements().add(document);
            updateStatistics(archive);
            saveState(state);
            return document;
        }
    }

    @Override
    public List<Document> addDocuments(long archiveId, long batchId, List<Long> documentIds, UpdateParameters updateParameters)
            throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException {
        synchronized (LOCK) {
            State state = loadState();
            Archive archive = findArchive(state, archiveId);
            List<Document> documents = new ArrayList<>();
            for (long documentId : documentIds) {
                // All documents are taken before the batch is looked up; a missing ID throws and
                // nothing is saved. Taking them first also leaves in an imported batch only the
                // documents that stay imported.
                documents.add(takeImportedDocument(state, documentId));
            }
            // Either a batch of the archive or an imported batch, which is moved into the archive
            // here.
            Batch batch = findBatchForArchive(state, archive, batchId);

            ArchiveConfiguration archiveConfiguration = archive.getArchiveConfiguration();
            // Separate records only when the configuration allows neither several documents in one
            // init nor adding to a record; otherwise one record covers the whole batch.
            if (!archiveConfiguration.isMultipleDocuments() && !archiveConfiguration.isAddingNewDocuments()) {
                // one evidence record for each document
                for (Document document : documents) {
                    document.setEvidenceRecordObjectId(init(Collections.singletonList(document), archive, updateParameters));
                }
            }
            else {
                // one evidence record for the batch: init with the first document (all if allowed), add the others
                int numberOfFirstDocuments = 0;
                // A batch without a record starts one: with all new documents if several are
                // allowed, else with the first; e.g. three documents and adding allowed give an
                // init with one and an add of two.
                if (batch.getEvidenceRecordObjectId() == null) {
                    numberOfFirstDocuments = archiveConfiguration.isMultipleDocuments() ? documents.size() : 1;
                    batch.setEvidenceRecordObjectId(init(documents.subList(0, numberOfFirstDocuments), archive, updateParameters));
                }
                // A batch that already has a record keeps numberOfFirstDocuments at 0, so all new
                // documents are added to that record.
                List<Document> documentsToAdd = documents.subList(numberOfFirstDocuments, documents.size());
                if (!documentsToAdd.isEmpty()) {
                    String evidenceRecordObjectId = batch.getEvidenceRecordObjectId();
                    // add returns the ID of a new record, which replaces the batch's.
                    batch.setEvidenceRecordObjectId(callCore(coreService -> coreService.add(evidenceRecordObjectId,
                            documentObjectIds(documentsToAdd), signatureObjectIds(documentsToAdd), updateParameters)));
                }
                // Both the documents already in the batch and the new ones, which join the batch
                // only below, must point at the latest record.
                batch.getDocuments().forEach(document -> document.setEvidenceRecordObjectId(batch.getEvidenceRecordObjectId()));
                documents.forEach(document -> document.setEvidenceRecordObjectId(batch.getEvidenceRecordObjectId()));
            }
            // The documents join the batch only after their records exist, so a core failure
            // leaves the batch unchanged on disk.
            batch.getDocuments().addAll(documents);
            updateStatistics(archive);
            saveState(state);
            return documents;
        }
    }

    @Override
    public void renameDocument(long documentId, String newName) throws EntityNotFoundException, InternalServiceErrorException {
        rename(documentId, newName, Document.class);
    }

    @Override
    public Document updateDocument(long id, UpdateParameters updateParameters)
            throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException {
        synchronized (LOCK) {
            State state = loadState();
            // Searches imported elements and archives, batches included.
            Document document = findElement(state, id, Document.class);
            renewDocumentRecord(state, document,
                    (coreService, evidenceRecordObjectId) -> coreService.update(evidenceRecordObjectId, updateParameters));
            saveState(state);
            return document;
        }
    }

    @Override
    public Document migrateDocument(long archiveId, long documentId, long newArchiveId, UpdateParameters updateParameters)
            throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException, IOException {
        synchronized (LOCK) {
            State state = loadState();
            Archive archive = findArchive(state, archiveId);
            Document document = findArchiveElement(archive, documentId, Document.class);
            Archive newArchive = findArchive(state, newArchiveId);
            // Only this document's record is migrated and the batch is not passed, as the document
            // leaves its batch below.
            renewRecords(Collections.singletonList(document), null, (coreService, evidenceRecordObjectId) -> coreService.migrate(evidenceRecordObjectId,
                    newArchive.getArchiveConfigurationObjectId(), updateParameters));
            // Removes the document from the top level and from any batch of the archive.
            removeDocument(archive, document);
            // The document lands at the top level of the new archive, even if it came from a
            // batch.
            newArchive.getElements().add(document);
            updateStatistics(archive);
            updateStatistics(newArchive);
            saveState(state);
            return document;
        }
    }

    @Override
    public Response exportDocument(long archiveId, long documentId) throws EntityNotFoundException, InternalServiceErrorException, IOException {
        synchronized (LOCK) {
            Archive archive = findArchive(loadState(), archiveId);
            Document document = findArchiveElement(archive, documentId, Document.class);
            // The document is exported alone, with the configuration of its archive.
            return export(document.getName(), Collections.singleton(document), archive.getArchiveConfigurationObjectId());
        }
    }

    @Override
    public String verifyDocument(long documentId) throws EntityNotFoundException, InternalServiceErrorException {
        synchronized (LOCK) {
            // Imported elements are searched too, not only archives.
            return verifyRecord(findElement(loadState(), documentId, Document.class));
        }
    }

    @Override
    public String verifyDocument(long batchId, long documentId) throws EntityNotFoundException, InternalServiceErrorException {
        synchronized (LOCK) {
            // Only documents directly in the batch are compared, by ID.
            for (Document document : findElement(loadState(), batchId, Batch.class).getDocuments()) {
                if (document.getId() == documentId) {
                    return verifyRecord(document);
                }
            }
            throw notFound("document", documentId);
        }
    }

    @Override
    public void deleteDocument(long archiveId, long documentId) throws EntityNotFoundException, InternalServiceErrorException, IOException {
        synchronized (LOCK) {
            State state = loadState();
            Archive archive = findArchive(state, archiveId);
            Document document = findArchiveElement(archive, documentId, Document.class);
            removeDocument(archive, document);
            deleteObjects(state, Collections.singletonList(document));
            updateStatistics(archive);
            saveState(state);
        }
    }

    // Evidence records

    /**
     * Protects documents with a new evidence record under the configuration of an archive.
     */
    private static String init(List<Document> documents, Archive archive, UpdateParameters updateParameters) throws CoreServiceException {
        // The documents and their signatures go to the core as two lists of equal length, with the
        // archive's configuration.
        return callCore(coreService -> coreService.init(documentObjectIds(documents), signatureObjectIds(documents),
                archive.getArchiveConfigurationObjectId(), updateParameters));
    }

    /**
     * Renews the evidence records of all elements of an archive.
     */
    private static void renewArchiveRecords(Archive archive, RecordRenewal recordRenewal) throws CoreServiceException {
        // A batch's documents are renewed together so that a shared record is renewed once; each
        // top-level document on its own.
        for (ArchiveElement element : archive.getElements()) {
            if (element instanceof Batch) {
                renewRecords(((Batch) element).getDocuments(), (Batch) element, recordRenewal);
            }
            else {
                renewRecords(Collections.singletonList((Document) element), null, recordRenewal);
            }
        }
    }

    /**
     * Renews the evidence record of a document, and with it the documents and the batch that share the record.
     */
    private static void renewDocumentRecord(State state, Document document, RecordRenewal recordRenewal) throws CoreServiceException {
        Batch batch = findBatchOf(state, document);
        // The shared path is taken only if the document's record equals the batch's; in a batch
        // whose documents have separate records, only this document's record is renewed.
        if (batch != null && document.getEvidenceRecordObjectId().equals(batch.getEvidenceRecordObjectId())) {
            renewRecords(batch.getDocuments(), batch, recordRenewal);
        }
        else {
            renewRecords(Collections.singletonList(document), null, recordRenewal);
        }
    }

    /**
     * Renews each evidence record of documents once; the documents and the batch keep the IDs of the new records.
     */
    private static void renewRecords(List<Document> documents, Batch batch, RecordRenewal recordRenewal) throws CoreServiceException {
        // Maps old record IDs to new ones; e.g. three documents sharing record A and one with
        // record B cause two core calls, and all four documents get the new IDs.
        Map<String, String> renewedRecords = new HashMap<>();
        for (Document document : documents) {
            String evidenceRecordObjectId = document.getEvidenceRecordObjectId();
            if (!renewedRecords.containsKey(evidenceRecordObjectId)) {
                renewedRecords.put(evidenceRecordObjectId, callCore(coreService -> recordRenewal.renew(coreService, evidenceRecordObjectId)));
            }
            document.setEvidenceRecordObjectId(renewedRecords.get(evidenceRecordObjectId));
        }
        // A batch with a record takes the new ID mapped from its old one.
        if (batch != null && batch.getEvidenceRecordObjectId() != null) {
            batch.setEvidenceRecordObjectId(renewedRecords.get(batch.getEvidenceRecordObjectId()));
        }
    }

    /**
     * Verifies the evidence records of documents now.
     *
     * @return "valid" if every record holds for its document, else "invalid" and the reason
     */
    private static String verifyRecords(List<Document> documents) {
        for (Document document : documents) {
            String result = verifyRecord(document);
            // Stops at the first document whose result is not "valid".
            if (!VALID.equals(result)) {
                return result;
            }
        }
        return VALID;
    }

    /**
     * Verifies the evidence record of a document now.
     *
     * @return "valid" if the record holds for the document, else "invalid" and the reason
     */
    private static String verifyRecord(Document document) {
        try {
            // The core answers with a boolean; a failure of the call becomes "invalid: " with its
            // message instead of an exception.
            return callCore(coreService -> coreService.verifyDocument(document.getEvidenceRecordObjectId(), document.getDocumentObjectId()))
                    ? VALID : INVALID;
        }
        catch (CoreServiceException e) {
            return INVALID + ": " + e.getMessage();
        }
    }

    private static <T> T callCore(CoreCall<T> coreCall) throws CoreServiceException {
        try {
            // A new core client is created for each call; any exception, client creation included,
            // is logged and rethrown as CoreServiceException with its message only.
            return coreCall.call((CoreService) ServiceClientCreator.createServiceClient(ServiceType.CORE));
        }
        catch (Exception e) {
            String message = "The core service failed: " + e.getMessage();
            LOGGER.error(message, e);
            throw new CoreServiceException(message);
        }
    }

    /**
     * Keeps the order of the documents, so index i here and in signatureObjectIds belongs to the
     * same document.
     */
    private static List<String> documentObjectIds(List<Document> documents) {
        List<String> result = new ArrayList<>();
        documents.forEach(document -> result.add(document.getDocumentObjectId()));
        return result;
    }

    private static List<String> signatureObjectIds(List<Document> documents) {
        List<String> result = new ArrayList<>();
        documents.forEach(document -> result.add(document.getSignatureObjectId()));
        return result;
    }

    // Export

    /**
     * Exports documents and batches with their signatures, evidence records and archive configurations as ZIP file.
     */
    private static Response export(String name, Set<? extends ArchiveElement> elements, String archiveConfigurationObjectId)
            throws InternalServiceErrorException, IOException {
        // Storage is connected once for all downloads of this export.
        StorageManager storageManager = connectStorage();

        // unique names of the elements, relative to the folder of their batch, and the entries of the stored objects
        Map<ArchiveElement, String> names = new HashMap<>();
        Set<String> usedNames = new HashSet<>();
        for (ArchiveElement element : elements) {
            // Top-level names are unique within the ZIP root; documents of a batch are checked
            // with the batch folder as prefix, so two batches may hold documents of the same name.
            names.put(element, uniqueName(usedNames, "", element));
            if (element instanceof Batch) {
                for (Document document : ((Batch) element).getDocuments()) {
                    names.put(document, uniqueName(usedNames, names.get(element) + "/", document));
                }
            }
        }
        // Maps each document's and signature's object ID to its entry name relative to its batch
        // folder, where the records that name them are also written.
        Map<String, String> entryNames = new HashMap<>();
        for (Document document : documentsOf(elements)) {
            entryNames.put(document.getDocumentObjectId(), names.get(document));
            entryNames.put(document.getSignatureObjectId(), names.get(document) + SIGNATURE_EXTENSION);
        }
        // The archive's own configuration is always exported; the set removes duplicates of
        // configurations also found in records.
        Set<String> archiveConfigurationObjectIds = new HashSet<>(Collections.singleton(archiveConfigurationObjectId));

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // The ZIP file is built in memory and returned as one byte array.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(result)) {
            for (ArchiveElement element : elements) {
                // Documents of a batch go into its folder; top-level documents into the root.
                String folder = element instanceof Batch ? names.get(element) + "/" : "";
                Map<String, String> evidenceRecords = new LinkedHashMap<>();
                // Gives the documents of a batch, or the document itself.
                for (Document document : documentsOf(Collections.singleton(element))) {
                    copyObject(storageManager, document.getDocumentObjectId(), zipOutputStream, folder + names.get(document));
                    copyObject(storageManager, document.getSignatureObjectId(), zipOutputStream, folder + names.get(document) + SIGNATURE_EXTENSION);
                    // putIfAbsent keeps one entry per record, named after the first document using
                    // it; e.g. documents a and b sharing record R give one a.er.xml.
                    evidenceRecords.putIfAbsent(document.getEvidenceRecordObjectId(), names.get(document));
                }
                if (element.getEvidenceRecordObjectId() != null) {
                    // A batch's shared record replaces that name with the batch's, giving
                    // folder/batch.er.xml; for a top-level document the name is the same.
                    evidenceRecords.put(element.getEvidenceRecordObjectId(), names.get(element));
                }
                for (Map.Entry<String, String> evidenceRecord : evidenceRecords.entrySet()) {
                    String xml = new String(IOUtils.toByteArray((InputStream) storageManager.download(evidenceRecord.getKey()).getEntity()),
                            StandardCharsets.UTF_8);
                    Matcher matcher = ARCHIVE_CONFIGURATION_REFERENCE.matcher(xml);
                    // Every configuration that the record refers to is collected, so its entry is
                    // written below.
                    while (matcher.find()) {
                        archiveConfigurationObjectIds.add(matcher.group(1));
                    }
                    for (Map.Entry<String, String> entryName : entryNames.entrySet()) {
                        // Object IDs are replaced as plain text wherever they occur in the record.
                        xml = xml.replace(entryName.getKey(), entryName.getValue());
                    }
                    // Appends .cfg.xml to each configuration reference, so it matches the entry
                    // names written at the root below.
                    xml = ARCHIVE_CONFIGURATION_REFERENCE.matcher(xml).replaceAll(
                            "<ArchiveConfigurationObjectId>$1" + ARCHIVE_CONFIGURATION_EXTENSION + "</ArchiveConfigurationObjectId>");
                    zipOutputStream.putNextEntry(new ZipEntry(folder + evidenceRecord.getValue() + EVIDENCE_RECORD_EXTENSION));
                    zipOutputStream.write(xml.getBytes(StandardCharsets.UTF_8));
                }
            }
            for (String objectId : archiveConfigurationObjectIds) {
                // Each collected configuration is written once, named after its object ID.
                copyObject(storageManager, objectId, zipOutputStream, objectId + ARCHIVE_CONFIGURATION_EXTENSION);
            }
        }

        // The ZipOutputStream was closed at the end of the try block, which writes the end of the
        // ZIP file before toByteArray is read.
        return Response.ok(result.toByteArray(), "application/zip")
                .header("Content-Disposition", "attachment; filename=" + name + ".zip")
                .build();
    }

    /**
     * @return the name of an element in a folder of a ZIP file, preceded by its ID while the name is taken
     */
    private static String uniqueName(Set<String> usedNames, String folder, ArchiveElement element) {
        String name = element.getName();
        // Prefixes the ID until the path is free; e.g. two documents named a.pdf with IDs 5 and 6
        // give a.pdf and 6_a.pdf, and a further clash for ID 6 gives 6_6_a.pdf.
        while (!usedNames.add(folder + name)) {
            name = element.getId() + "_" + name;
        }
        return name;
    }

    private static void copyObject(StorageManager storageManager, String objectId, ZipOutputStream zipOutputStream, String entryName)
            throws IOException {
        // The previous entry is closed by putNextEntry, so entries are written one after another.
        zipOutputStream.putNextEntry(new ZipEntry(entryName));
        IOUtils.copy((InputStream) storageManager.download(objectId).getEntity(), zipOutputStream);
    }

    // Elements

    private static Archive findArchive(State state, long archiveId) throws EntityNotFoundException {
        for (Archive archive : state.archives) {
            if (archive.getId() == archiveId) {
                return archive;
            }
        }
        // Reached only when no archive has the ID.
        throw notFound("archive", archiveId);
    }

    /**
     * Finds an element of a type in the archives or among the imported elements, batches included.
     */
    private static <T extends ArchiveElement> T findElement(State state, long id, Class<T> type) throws EntityNotFoundException {
        // Imported elements are searched first, then each archive in order; since IDs come from
        // one counter, the first match is the element.
        List<ArchiveElement> elements = new ArrayList<>(state.importedElements);
        state.archives.forEach(archive -> elements.addAll(archive.getElements()));
        return findElement(elements, id, type);
    }

    /**
     * Finds an element of a type in an archive, batches included.
     */
    private static <T extends ArchiveElement> T findArchiveElement(Archive archive, long id, Class<T> type) throws EntityNotFoundException {
        return findElement(archive.getElements(), id, type);
    }

    private static <T extends ArchiveElement> T findElement(Iterable<? extends ArchiveElement> elements, long id, Class<T> type)
            throws EntityNotFoundException {
        for (ArchiveElement element : elements) {
            // Both ID and type must match, so a batch ID asked for as a document is not found.
            if (element.getId() == id && type.isInstance(element)) {
                return type.cast(element);
            }
            // Looks one level into batches, since batches hold only documents.
            if (element instanceof Batch) {
                for (Document document : ((Batch) element).getDocuments()) {
                    if (document.getId() == id && type.isInstance(document)) {
                        return type.cast(document);
                    }
                }
            }
        }
        // The message names the type, e.g. "The batch with ID 4 does not exist."
        throw notFound(type.getSimpleName().toLowerCase(), id);
    }

    /**
     * Takes an imported document out of the imported elements.
     */
    private static Document takeImportedDocument(State state, long documentId) throws EntityNotFoundException {
        Document document = findElement(state.importedElements, documentId, Document.class);
        // Removes it if it was imported at the top level.
        state.importedElements.remove(document);
        // Removes it from any imported batch it was in.
        state.importedElements.stream().filter(Batch.class::isInstance).forEach(batch -> ((Batch) batch).getDocuments().remove(document));
        return document;
    }

    /**
     * Finds a batch of an archive, or an imported batch, which is moved into the archive; its documents that stay
     * imported are kept in an imported batch under a new ID.
     */
    private static Batch findBatchForArchive(State state, Archive archive, long batchId) throws EntityNotFoundException {
        // A batch already in the archive is used as is.
        for (ArchiveElement element : archive.getElements()) {
            if (element.getId() == batchId && element instanceof Batch) {
                return (Batch) element;
            }
        }
        // Otherwise the batch must be imported; it moves into the archive, and the documents still
        // left in it, those not taken by the caller, stay imported in a new batch with a new ID.
        Batch batch = findElement(state.importedElements, batchId, Batch.class);
        state.importedElements.remove(batch);
        if (!batch.getDocuments().isEmpty()) {
            Batch importedBatch = new Batch();
            importedBatch.setId(state.nextId());
            importedBatch.setName(batch.getName());
            // The list itself is handed over, and the moved batch gets a new empty one.
            importedBatch.setDocuments(batch.getDocuments());
            state.importedElements.add(importedBatch);
            batch.setDocuments(new ArrayList<>());
        }
        archive.getElements().add(batch);
        return batch;
    }

    /**
     * @return the batch that holds a document, or null
     */
    private static Batch findBatchOf(State state, Document document) {
        // Only archives are searched, so a document still imported has no batch here.
        for (Archive archive : state.archives) {
            for (ArchiveElement element : archive.getElements()) {
                if (element instanceof Batch && ((Batch) element).getDocuments().contains(document)) {
                    return (Batch) element;
                }
            }
        }
        return null;
    }

    private static void removeDocument(Archive archive, Document document) {
        archive.getElements().remove(document);
        // A document may be at the top level or in a batch; both places are cleared.
        archive.getElements().stream().filter(Batch.class::isInstance).forEach(batch -> ((Batch) batch).getDocuments().remove(document));
    }

    /**
     * @return the documents of elements, those of batches included
     */
    private static List<Document> documentsOf(Set<? extends ArchiveElement> elements) {
        List<Document> result = new ArrayList<>();
        for (ArchiveElement element : elements) {
            if (element instanceof Batch) {
                result.addAll(((Batch) element).getDocuments());
            }
            else {
                result.add((Document) element);
            }
        }
        return result;
    }

    private static void rename(long id, String newName, Class<? extends ArchiveElement> type)
            throws EntityNotFoundException, InternalServiceErrorException {
        synchronized (LOCK) {
            State state = loadState();
            // Searches imported elements and archives, batches included, for an element of the
            // given type.
            findElement(state, id, type).setName(newName);
            saveState(state);
        }
    }

    private static EntityNotFoundException notFound(String entity, long id) {
        // Logs the message and returns the exception for the caller to throw.
        String message = "The " + entity + " with ID " + id + " does not exist.";
        LOGGER.warn(message);
        return new EntityNotFoundException(message);
    }

    // Storage

    /**
     * Keeps the number of documents and their size with signatures of an archive current.
     */
    private static void updateStatistics(Archive archive) throws InternalServiceErrorException {
        // The size is counted by downloading and reading every document and signature; e.g. 1500
        // and 600 bytes give 2100 / 1024 = 2 KB, rounded down.
        List<Document> documents = documentsOf(archive.getElements());
        StorageManager storageManager = connectStorage();
        long size = 0;
        try {
            for (Document document : documents) {
                // IOUtils.consume reads the stream to its end and returns the number of bytes
                // read.
                size += IOUtils.consume((InputStream) storageManager.download(document.getDocumentObjectId()).getEntity());
                size += IOUtils.consume((InputStream) storageManager.download(document.getSignatureObjectId()).getEntity());
            }
        }
        catch (IOException e) {
            String message = "Reading the documents of the archive with ID " + archive.getId() + " failed.";
            LOGGER.error(message, e);
            throw new InternalServiceErrorException(message);
        }
        archive.setNumberOfDocuments(documents.size());
        archive.setSizeInKB(size / 1024);
    }

    /**
     * Deletes the stored objects of documents that left the archives (documents, signatures and evidence records)
     * and other objects, unless an evidence record of a remaining document refers to them: the records name the
     * objects that they cover, also those of the older records that they embed.
     */
    private static void deleteObjects(State state, List<Document> documents, String... otherObjectIds)
            throws InternalServiceErrorException, IOException {
        // The other IDs come first, e.g. an archive's configuration when the archive is deleted.
        Set<String> objectIds = new HashSet<>(Arrays.asList(otherObjectIds));
        for (Document document : documents) {
            objectIds.add(document.getDocumentObjectId());
            objectIds.add(document.getSignatureObjectId());
            objectIds.add(document.getEvidenceRecordObjectId());
        }
        // Drops the null of documents without a record and of a missing configuration ID.
        objectIds.remove(null);
        Set<String> remainingEvidenceRecordObjectIds = new HashSet<>();
        // Remaining records are gathered from the archives only, after the caller removed the
        // elements that leave.
        state.archives.forEach(archive -> documentsOf(archive.getElements())
                .forEach(document -> remainingEvidenceRecordObjectIds.add(document.getEvidenceRecordObjectId())));
        StorageManager storageManager = connectStorage();
        for (String evidenceRecordObjectId : remainingEvidenceRecordObjectIds) {
            // A remaining record is never deleted, even when a leaving document shared it.
            objectIds.remove(evidenceRecordObjectId);
            String xml = new String(IOUtils.toByteArray((InputStream) storageManager.download(evidenceRecordObjectId).getEntity()),
                    StandardCharsets.UTF_8);
            // Any ID that appears anywhere in the text of a remaining record is kept.
            objectIds.removeIf(xml::contains);
        }
        // Only the IDs no remaining record names are deleted, in one call.
        storageManager.delete(objectIds);
    }

    private static String storeArchiveConfiguration(ArchiveConfiguration archiveConfiguration)
            throws InternalServiceErrorException, IOException {
        // An inconsistent configuration throws IllegalArgumentException rather than a declared
        // service exception.
        if (!archiveConfiguration.isConsistent()) {
            String message = "The archive configuration is not consistent.";
            LOGGER.warn(message);
            throw new IllegalArgumentException(message);
        }
        try {
            // The marshalled configuration becomes a new storage object whose ID is returned.
            return connectStorage()
                    .upload(new ByteArrayInputStream(ArchiveConfigurationMarshaller.marshallArchiveConfiguration(archiveConfiguration)));
        }
        catch (JAXBException e) {
            String message = "Writing the archive configuration failed.";
            LOGGER.error(message, e);
            throw new InternalServiceErrorException(message);
        }
    }

    private static StorageManager connectStorage() throws InternalServiceErrorException {
        try {
            // A new storage client is created on each call.
            return (StorageManager) ServiceClientCreator.createServiceClient(ServiceType.STORAGE);
        }
        catch (ServiceClientCreationException e) {
            String message = "Connecting the storage service failed.";
            LOGGER.error(message, e);
            throw new InternalServiceErrorException(message);
        }
    }

    private static State loadState() throws InternalServiceErrorException {
        // No file yet means an empty state whose counter starts at 0.
        if (!STATE_FILE.exists()) {
            return new State();
        }
        try (ObjectInputStream objectInputStream = new ObjectInputStream(Files.newInputStream(STATE_FILE.toPath()))) {
            // Each call deserialises a new object graph, so objects from different calls are never
            // the same instances.
            return (State) objectInputStream.readObject();
        }
        catch (IOException | ClassNotFoundException e) {
            String message = "Reading the archives failed.";
            LOGGER.error(message, e);
            throw new InternalServiceErrorException(message);
        }
    }

    private static void saveState(State state) throws InternalServiceErrorException {
        // The whole file is overwritten each time; callers hold the lock, which orders all reads
        // and writes.
        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(Files.newOutputStream(STATE_FILE.toPath()))) {
            objectOutputStream.writeObject(state);
        }
        catch (IOException e) {
            String message = "Writing the archives failed.";
            LOGGER.error(message, e);
            throw new InternalServiceErrorException(message);
        }
    }
}
