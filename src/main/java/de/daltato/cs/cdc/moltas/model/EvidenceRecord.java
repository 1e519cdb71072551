package de.daltato.cs.cdc.moltas.model;

import de.daltato.cs.cdc.moltas.model.datastructures.DataStructure;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a single evidence record.
 *
 */
public class EvidenceRecord implements ProtectedEntity {

    /**
     * The {@link org.slf4j.Logger} used by {@link EvidenceRecord}.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(EvidenceRecord.class);
    /**
     * The size of the buffer which is used while reading the contents of the object that is stored in the Storage
     * Service.
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * The ID of the archive configuration.
     */
    private String archiveConfigurationObjectId;
    /**
     * The Merkle tree associated with the evidence record.
     */
    private DataStructure dataStructure;

    /**
     * Gets the ID of the archive configuration.
     *
     * @return The ID of the archive configuration.
     */
    public String getArchiveConfigurationObjectId() {
        return archiveConfigurationObjectId;
    }

    /**
     * Sets the ID of the archive configuration.
     *
     * @param archiveConfigurationObjectId The new ID of the archive configuration.
     */
    public void setArchiveConfigurationObjectId(String archiveConfigurationObjectId) {
        this.archiveConfigurationObjectId = archiveConfigurationObjectId;
    }

    /**
     * Gets the Merkle tree object.
     *
     * @return The Merkle tree object.
     */
    public DataStructure getDataStructure() {
        return dataStructure;
    }

    /**
     * Sets the Merkle tree object.
     *
     * @param dataStructure The new Merkle tree object.
     */
    public void setDataStructure(DataStructure dataStructure) {
        this.dataStructure = dataStructure;
    }

    @Override
    public boolean protectsDocument(String documentObjectId) {
        // Delegates to the Merkle tree, so setDataStructure must have been called first or this
        // throws NullPointerException.
        return dataStructure.containsDocument(documentObjectId);
    }

    @Override
    public byte[] computeDigest(ASN1ObjectIdentifier digestMethod, StorageManager storageManager)
            throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
        // A fresh digest is created for each call, and digest() resets it afterwards, so repeated
        // calls return the same value for unchanged inputs.
        MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);
        this.updateMessageDigest(messageDigest, storageManager);
        return messageDigest.digest();
    }

    @Override
    public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager)
            throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
        // The buffer contents are never used; reading only pushes the bytes through the
        // DigestInputStream.
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream inputStream;

        // Try to load the archive configuration.
        try {
            // The entity returned by the download is assumed to be an InputStream; anything else
            // fails with ClassCastException.
            inputStream = (InputStream) storageManager.download(archiveConfigurationObjectId).getEntity();
        } catch (IOException e) {
            String errorMessage = "Loading the archive configuration with ID " + archiveConfigurationObjectId
                    + " failed.";
            LOGGER.error(errorMessage, e);
            // Only the message is rethrown; the original cause appears solely in the log.
            throw new IOException(errorMessage);
        }

        // Bytes read from this stream update the caller's digest directly, so the configuration is
        // hashed before the Merkle tree.
        DigestInputStream digestInputStream = new DigestInputStream(inputStream, messageDigest);

        // Read the contents of the archive configuration.
        try {
            while (digestInputStream.read(buffer) > -1);
        } catch (IOException e) {
            String errorMessage = "Reading the archive configuration with ID " + archiveConfigurationObjectId
                    + " failed.";
            LOGGER.error(errorMessage, e);
            IOUtils.closeQuietly(digestInputStream);
            throw new IOException(errorMessage);
        }

        // A failure while closing is not wrapped and propagates as the original IOException.
        digestInputStream.close();

        // The tree is appended after the configuration; swapping the two steps changes the
        // resulting digest.
        dataStructure.updateMessageDigest(messageDigest, storageManager);
    }
}
