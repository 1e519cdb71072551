/*
 * Manages evidence records kept in a storage service. Each public operation gets a storage client,
 * downloads and unmarshals the XML it needs, builds, changes or checks the data structure held by
 * an evidence record, and marshals and uploads the result, returning the ID the upload yields.
 * init and migrate build an empty data structure of the configured type and wrap it in a new
 * evidence record, while add and update change the loaded record itself before storing it.
 * Incoming signatures are checked against trust anchors loaded from a classpath resource before
 * any document is added. No state is kept between calls: every method obtains its own service
 * clients.
 */
package de.daltato.cs.cdc.moltas.services.core;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.InternalServiceErrorException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.ServiceClientCreationException;
import de.daltato.cs.cdc.moltas.exceptions.TimeStampTokenException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.EvidenceRecord;
import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;
import de.daltato.cs.cdc.moltas.model.configuration.UpdateParameters;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructure;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureType;
import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.UnbalancedHashTree;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.MerkleTreeSequence;
import de.daltato.cs.cdc.moltas.model.datastructures.notarisation.NotarialAttestationWrapper;
import de.daltato.cs.cdc.moltas.model.datastructures.simplelist.SimpleList;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.SkiplistSequence;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceClientCreator;
import de.daltato.cs.cdc.moltas.utilities.certificates.TrustAnchorKeyStoreCreator;
import de.daltato.cs.cdc.moltas.utilities.xades.XadesBesSignatureVerifier;
import de.daltato.cs.cdc.moltas.xml.marshalling.EvidenceRecordMarshaller;
import de.daltato.cs.cdc.moltas.xml.unmarshalling.ArchiveConfigurationUnmarshaller;
import de.daltato.cs.cdc.moltas.xml.unmarshalling.EvidenceRecordUnmarshaller;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.ServiceUnavailableException;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xades4j.providers.TimeStampTokenGenerationException;
import xades4j.utils.XadesProfileResolutionException;

/**
 * Implementation of the core management logic: creates, extends, renews, migrates and verifies evidence records that
 * lie in the storage service.
 */
public class CoreServiceImpl implements CoreService {

    /** Resource path of the trust anchors */
    private static final String TRUST_ANCHORS = "/pki/root.pem";

    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(CoreServiceImpl.class);

    @Override
    public String getServiceType() {
        return ServiceType.CORE.getName();
    }

    @Override
    public String init(List<String> documentObjectIds, List<String> signatureObjectIds, String archiveConfigurationObjectId,
            UpdateParameters updateParameters) throws CertificateException, CRLException, InsecureAlgorithmException,
            InternalServiceErrorException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException,
            SignatureException, TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
            VerificationInformationCollectorException, XMLException {
        // One storage client serves this whole call: the configuration download, the document and
        // signature reads, the data structure update and the final upload.
        StorageManager storageManager = connectStorage();
        ArchiveConfiguration archiveConfiguration = loadArchiveConfiguration(archiveConfigurationObjectId, storageManager);
        // This check runs before any signature is verified, so a request with, say, two document
        // IDs against a configuration whose isMultipleDocuments is false fails with
        // IllegalArgumentException without contacting the information service.
        if (documentObjectIds.size() > 1 && !archiveConfiguration.isMultipleDocuments()) {
            String message = "The archive configuration with ID " + archiveConfigurationObjectId + " allows one document only.";
            LOGGER.warn(message);
            throw new IllegalArgumentException(message);
        }

        // The structure starts empty, and its type comes only from the configuration;
        // createDataStructure falls back to UnbalancedHashTree for any type it does not name.
        DataStructure dataStructure = createDataStructure(archiveConfiguration.getDataStructure());
        // createSignedDocuments verifies every signature first, so one bad pair throws before
        // addDocuments runs and nothing is stored.
        dataStructure.addDocuments(createSignedDocuments(documentObjectIds, signatureObjectIds, storageManager), updateParameters,
                storageManager);

        // The record holds only the configuration's ID, not its content; add reloads the
        // configuration through this ID to decide whether documents may be added.
        EvidenceRecord evidenceRecord = new EvidenceRecord();
        evidenceRecord.setArchiveConfigurationObjectId(archiveConfigurationObjectId);
        evidenceRecord.setDataStructure(dataStructure);
        return storeEvidenceRecord(evidenceRecord, storageManager);
    }

    @Override
    public String add(String evidenceRecordObjectId, List<String> documentObjectIds, List<String> signatureObjectIds,
            UpdateParameters updateParameters) throws CertificateException, CRLException, InsecureAlgorithmException,
            InternalServiceErrorException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException,
            SignatureException, TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
            VerificationInformationCollectorException, XMLException {
        StorageManager storageManager = connectStorage();
        // The configuration is found through the ID stored in the record, so the caller cannot
        // supply a different, more permissive one.
        EvidenceRecord evidenceRecord = loadEvidenceRecord(evidenceRecordObjectId, storageManager);
        // loadArchiveConfiguration also throws IllegalArgumentException when the referenced
        // configuration is not consistent, so both cases reach the caller as the same exception
        // type.
        if (!loadArchiveConfiguration(evidenceRecord.getArchiveConfigurationObjectId(), storageManager).isAddingNewDocuments()) {
            String message = "The archive configuration of the evidence record with ID " + evidenceRecordObjectId
                    + " does not allow adding documents.";
            LOGGER.warn(message);
            throw new IllegalArgumentException(message);
        }

        // The loaded record is changed in place and then uploaded again; the returned ID is
        // whatever the upload yields.
        evidenceRecord.getDataStructure().addDocuments(createSignedDocuments(documentObjectIds, signatureObjectIds, storageManager),
                updateParameters, storageManager);
        return storeEvidenceRecord(evidenceRecord, storageManager);
    }

    @Override
    public String migrate(String evidenceRecordObjectId, String newArchiveConfigurationObjectId, UpdateParameters updateParameters)
            throws CertificateException, CRLException, InsecureAlgorithmException, InternalServiceErrorException, IOException,
            NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException, SignatureException, TimeStampTokenException,
            TimeStampTokenGenerationException, VerificationException, VerificationInformationCollectorException, XMLException {
        StorageManager storageManager = connectStorage();
        // The old record is only read here; this method neither changes nor removes it in storage.
        EvidenceRecord evidenceRecord = loadEvidenceRecord(evidenceRecordObjectId, storageManager);
        ArchiveConfiguration newArchiveConfiguration = loadArchiveConfiguration(newArchiveConfigurationObjectId, storageManager);

        // The target structure type comes from the new configuration, and migrate receives the
        // whole old record to rebuild its content inside the new structure.
        DataStructure dataStructure = createDataStructure(newArchiveConfiguration.getDataStructure());
        dataStructure.migrate(evidenceRecord, updateParameters, storageManager);

        // The new record points at the new configuration ID, so later add calls check the new
        // configuration's rules.
        EvidenceRecord newEvidenceRecord = new EvidenceRecord();
        newEvidenceRecord.setArchiveConfigurationObjectId(newArchiveConfigurationObjectId);
        newEvidenceRecord.setDataStructure(dataStructure);
        return storeEvidenceRecord(newEvidenceRecord, storageManager);
    }

    @Override
    public String update(String evidenceRecordObjectId, UpdateParameters updateParameters) throws CertificateException, CRLException,
            InsecureAlgorithmException, InternalServiceErrorException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException,
            ServiceUnavailableException, SignatureException, TimeStampTokenException, TimeStampTokenGenerationException,
            VerificationException, VerificationInformationCollectorException, XMLException {
        StorageManager storageManager = connectStorage();
        EvidenceRecord evidenceRecord = loadEvidenceRecord(evidenceRecordObjectId, storageManager);

        // The data structure decides what an update changes, using the given parameters and the
        // same storage client.
        evidenceRecord.getDataStructure().update(updateParameters, storageManager);
        return storeEvidenceRecord(evidenceRecord, storageManager);
    }

    @Override
    public boolean verify(String evidenceRecordObjectId) throws CertificateException, InsecureAlgorithmException,
            InternalServiceErrorException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException,
            TimeStampTokenException, VerificationInformationCollectorException, VerificationException, XMLException {
        // A null document ID tells verifyDocument to check the whole record instead of one
        // document.
        return verifyDocument(evidenceRecordObjectId, null);
    }

    @Override
    public boolean verifyDocument(String evidenceRecordObjectId, String documentObjectId) throws CertificateException,
            InsecureAlgorithmException, InternalServiceErrorException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException,
            SignatureException, TimeStampTokenException, VerificationInformationCollectorException, VerificationException, XMLException {
        StorageManager storageManager = connectStorage();
        DataStructure dataStructure = loadEvidenceRecord(evidenceRecordObjectId, storageManager).getDataStructure();
        // An unprotected document gives false rather than an exception, and is detected before the
        // information service is contacted.
        if (documentObjectId != null && !dataStructure.containsDocument(documentObjectId)) {
            LOGGER.warn("The evidence record with ID " + evidenceRecordObjectId + " does not protect the document with ID "
                    + documentObjectId + ".");
            return false;
        }

        InformationService informationService = (InformationService) connect(ServiceType.INFORMATION);
        try {
            if (documentObjectId == null) {
                // Verification is against the current time, and the trust anchors are reloaded
                // from the resource on every call.
                dataStructure.verify(new Date(), storageManager, informationService, loadTrustAnchors());
            }
            else {
                dataStructure.verifyDocument(documentObjectId, new Date(), storageManager, informationService, loadTrustAnchors());
            }
        }
        catch (VerificationException e) {
            // A VerificationException means the record does not hold, so it becomes false; other
            // checked exceptions from verify propagate unchanged.
            LOGGER.warn("The evidence record with ID " + evidenceRecordObjectId + " does not hold.", e);
            return false;
        }
        catch (CertStoreBuildingException | KeyStoreException | XadesProfileResolutionException e) {
            // Failures to set up the check are turned into InternalServiceErrorException, which
            // lets callers tell an invalid record from a check that could not run.
            String message = "Verifying the evidence record with ID " + evidenceRecordObjectId + " failed.";
            LOGGER.error(message, e);
            throw new InternalServiceErrorException(message);
        }
        // Reached only when verification returned without throwing.
        return true;
    }

    /**
     * Creates the signed documents of pairs of documents and signatures whose signatures are valid now.
     */
    private List<SignedDocument> createSignedDocuments(List<String> documentObjectIds, List<String> signatureObjectIds,
            StorageManager storageManager) throws CertificateException, InsecureAlgorithmException, InternalServiceErrorException,
            IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, VerificationException,
            VerificationInformationCollectorException, XMLException {
        // Documents and signatures are paired by index, so both lists must be non-empty and of
        // equal length; for example two document IDs with one signature ID throw
        // IllegalArgumentException before anything is read.
        if (documentObjectIds.isEmpty() || documentObjectIds.size() != signatureObjectIds.size()) {
            String message = "Each document needs one signature.";
            LOGGER.warn(message);
            throw new IllegalArgumentException(message);
        }

        // One information service client is shared by all signature checks of this call.
        InformationService informationService = (InformationService) connect(ServiceType.INFORMATION);
        List<SignedDocument> signedDocuments = new ArrayList<>();
        for (int i = 0; i < documentObjectIds.size(); i++) {
            SignedDocument signedDocument = new SignedDocument(documentObjectIds.get(i), signatureObjectIds.get(i), storageManager);
            try {
                // Trust anchors are reloaded for each pair, and checking is at the current time; a
                // VerificationException from any invalid signature propagates and aborts the whole
                // batch.
                new XadesBesSignatureVerifier(signedDocument, storageManager, informationService, loadTrustAnchors()).verify(new Date());
            }
            catch (CertStoreBuildingException | XadesProfileResolutionException e) {
                String message = "Verifying the signature of the document with ID " + documentObjectIds.get(i) + " failed.";
                LOGGER.error(message, e);
                throw new InternalServiceErrorException(message);
            }
            // A pair is kept only after its signature check returned normally, so the list holds
            // only verified documents.
            signedDocuments.add(signedDocument);
        }
        return signedDocuments;
    }

    /**
     * Creates an empty data structure of a type.
     */
    private static DataStructure createDataStructure(DataStructureType dataStructureType) {
        // Switching on a null type throws NullPointerException, so the configuration must always
        // name a type.
        switch (dataStructureType) {
            case MERKLE_TREE_SEQUENCE:
                return new MerkleTreeSequence();
            case NOTARIAL_ATTESTATION_WRAPPER:
                return new NotarialAttestationWrapper();
            case SIMPLE_LIST:
                return new SimpleList();
            case SKIPLIST:
                return new SkiplistSequence();
            default:
                return new UnbalancedHashTree();
        }
    }

    /**
     * Loads a consistent archive configuration from the storage.
     */
    private static ArchiveConfiguration loadArchiveConfiguration(String archiveConfigurationObjectId, StorageManager storageManager)
            throws IOException, XMLException {
        ArchiveConfiguration archiveConfiguration;
        try {
            // The download result's entity is cast to InputStream and read directly by the
            // unmarshaller; an IOException while reading propagates unchanged.
            archiveConfiguration = ArchiveConfigurationUnmarshaller
                    .unmarshallArchiveConfiguration((InputStream) storageManager.download(archiveConfigurationObjectId).getEntity());
        }
        catch (JAXBException e) {
            // Only JAXB failures are wrapped, turning parse errors into the service's
            // XMLException.
            String message = "Reading the archive configuration with ID " + archiveConfigurationObjectId + " failed.";
            LOGGER.error(message, e);
            throw new XMLException(message);
        }

        // An unmarshalled configuration is used only if it reports itself consistent; otherwise
        // IllegalArgumentException is thrown, the same type as the callers' own rule checks.
        if (!archiveConfiguration.isConsistent()) {
            String message = "The archive configuration with ID " + archiveConfigurationObjectId + " is not consistent.";
            LOGGER.warn(message);
            throw new IllegalArgumentException(message);
        }
        return archiveConfiguration;
    }

    /**
     * Downloads and unmarshals an evidence record; CRL and JAXB failures are both reported as
     * XMLException, while a CertificateException from the unmarshaller propagates as it is.
     */
    private static EvidenceRecord loadEvidenceRecord(String evidenceRecordObjectId, StorageManager storageManager)
            throws CertificateException, IOException, XMLException {
        try {
            return EvidenceRecordUnmarshaller.unmarshallEvidenceRecord((InputStream) storageManager.download(evidenceRecordObjectId).getEntity());
        }
        catch (CRLException | JAXBException e) {
            String message = "Reading the evidence record with ID " + evidenceRecordObjectId + " failed.";
            LOGGER.error(message, e);
            throw new XMLException(message);
        }
    }

    /**
     * Marshals the whole record into a byte array in memory and uploads it, returning the ID from
     * the upload; JAXB failures become XMLException, and certificate and CRL exceptions propagate.
     */
    private static String storeEvidenceRecord(EvidenceRecord evidenceRecord, StorageManager storageManager)
            throws CertificateException, CRLException, IOException, XMLException {
        try {
            return storageManager.upload(new ByteArrayInputStream(EvidenceRecordMarshaller.marshallEvidenceRecord(evidenceRecord)));
        }
        catch (JAXBException e) {
            String message = "Writing an evidence record failed.";
            LOGGER.error(message, e);
            throw new XMLException(message);
        }
    }

    /**
     * Builds a key store from the trust anchor resource path; any of the four loading failures
     * becomes InternalServiceErrorException, since the caller cannot fix a missing or broken
     * bundled resource.
     */
    private static KeyStore loadTrustAnchors() throws InternalServiceErrorException {
        try {
            return TrustAnchorKeyStoreCreator.createTrustAnchorKeyStore(TRUST_ANCHORS);
        }
        catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            String message = "Loading the trust anchors failed.";
            LOGGER.error(message, e);
            throw new InternalServiceErrorException(message);
        }
    }

    private static StorageManager connectStorage() throws InternalServiceErrorException {
        // The cast relies on the client created for the storage service type being a
        // StorageManager.
        return (StorageManager) connect(ServiceType.STORAGE);
    }

    /**
     * Returns an untyped client that each caller casts to the interface of the requested service;
     * a creation failure becomes InternalServiceErrorException with the service's name in the
     * message.
     */
    private static Object connect(ServiceType serviceType) throws InternalServiceErrorException {
        try {
            return ServiceClientCreator.createServiceClient(serviceType);
        }
        catch (ServiceClientCreationException e) {
            String message = "Connecting the " + serviceType.getName() + " service failed.";
            LOGGER.error(message, e);
            throw new InternalServiceErrorException(message);
        }
    }
}
