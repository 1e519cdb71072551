package de.daltato.cs.cdc.moltas.services.archiving_system;

import de.daltato.cs.cdc.moltas.TestServers;
import de.daltato.cs.cdc.moltas.model.archiving_system.Archive;
import de.daltato.cs.cdc.moltas.model.archiving_system.ArchiveElement;
import de.daltato.cs.cdc.moltas.model.archiving_system.Batch;
import de.daltato.cs.cdc.moltas.model.archiving_system.Document;
import de.daltato.cs.cdc.moltas.model.attestation.AttestationTechnique;
import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;
import de.daltato.cs.cdc.moltas.model.configuration.Scheme;
import de.daltato.cs.cdc.moltas.model.configuration.UpdateParameters;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceAddressesLoader;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceClientCreator;
import de.daltato.cs.cdc.moltas.utilities.xades.XadesBesSigner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The served archiving system, and the imports, archives and parameters of its tests.
 */
public class ArchivingSystemTestSupport {

    static ArchivingSystem archivingSystem;

    static void connect() throws Exception {
        TestServers.start();
        archivingSystem = (ArchivingSystem) ServiceClientCreator.createServiceClient(ServiceType.ARCHIVING_SYSTEM);
    }

    /**
     * A ZIP file of signed documents: names of documents, "batch/name" for one in a batch.
     */
    static byte[] zipOfSignedDocuments(String... names) throws Exception {
        XadesBesSigner signer = new XadesBesSigner(new File("stubs/resources/pki/signer.p12"), "moltas");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(zip)) {
            for (String name : names) {
                byte[] document = ("<document>" + name + System.nanoTime() + "</document>").getBytes();
                zipOutputStream.putNextEntry(new ZipEntry(name));
                zipOutputStream.write(document);
                zipOutputStream.putNextEntry(new ZipEntry(name + ".sig.xml"));
                signer.sign(new ByteArrayInputStream(document), zipOutputStream);
            }
        }
        return zip.toByteArray();
    }

    /** Imports one document: the imported element */
    static Document importDocument() throws Exception {
        return (Document) archivingSystem.importArchiveElements(new ByteArrayInputStream(zipOfSignedDocuments("single.xml"))).get(0);
    }

    /** Imports a batch of two documents: the imported element */
    static Batch importBatch() throws Exception {
        return (Batch) archivingSystem.importArchiveElements(new ByteArrayInputStream(zipOfSignedDocuments("batch/one.xml", "batch/two.xml")))
                .get(0);
    }

    static Archive createArchive(Scheme scheme) throws Exception {
        return archivingSystem.createArchive(scheme.getName() + " archive", ArchiveConfiguration.createDefaultArchiveConfiguration(scheme));
    }

    /** An archive of a scheme with one document */
    static Archive archiveWithDocument(Scheme scheme) throws Exception {
        Archive archive = createArchive(scheme);
        archivingSystem.addDocument(archive.getId(), importDocument().getId(), timeStamping(true));
        return archive;
    }

    /** An archive of a scheme with a batch of two documents */
    static Archive archiveWithBatch(Scheme scheme) throws Exception {
        Archive archive = createArchive(scheme);
        addBatch(archive);
        return archive;
    }

    static Batch addBatch(Archive archive) throws Exception {
        Batch batch = importBatch();
        archivingSystem.addDocuments(archive.getId(), batch.getId(),
                Arrays.asList(batch.getDocuments().get(0).getId(), batch.getDocuments().get(1).getId()), timeStamping(true));
        return batch;
    }

    static List<ArchiveElement> elements(Archive archive) throws Exception {
        return archivingSystem.getArchiveElements(archive.getId());
    }

    static UpdateParameters timeStamping(boolean newDigestMethod) throws Exception {
        UpdateParameters updateParameters = new UpdateParameters();
        updateParameters.setAttestationTechnique(AttestationTechnique.SIGNATURE_BASED_TIMESTAMPING);
        updateParameters.setDigestMethodName("SHA-256");
        updateParameters.setNewDigestMethod(newDigestMethod);
        updateParameters.setServiceAddress(ServiceAddressesLoader.loadAddresses(ServiceType.TSA).get(0));
        return updateParameters;
    }
}
