package de.daltato.cs.cdc.moltas.services.storage.zip;

import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class definition of a ZIP file implementation of the interface {@link StorageManager}.
 * 
 */
public class ZipFileStorageManager implements StorageManager {
	/** Entity of the ZIP file */
	private ZipFile zipFile;

	/** Path prefix of data objects when stored in a batch process */
	private String batchPrefix = "";

	/** Buffer size to read and write data objects */
	private static final int BUFFER_SIZE = 1024;

	/** Extension of the archive configuration file */
	private static final String ARCHIVE_CONFIGURATION_EXTENSION = ".cfg.xml";

	/** Logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(ZipFileStorageManager.class);

	/**
	 * Constructor: Creates a new storage manager service based on the given ZIP file.
	 * 
	 * @param zipFile
	 *            The ZIP file being the basis of this storage manager service
	 */
	public ZipFileStorageManager(ZipFile zipFile) {
		this.zipFile = zipFile;
	}

	/**
	 * Constructor: Creates a new storage manager service based on the given ZIP file with
	 * a respective path prefix.
	 * 
	 * @param zipFile
	 *            The ZIP file being the basis of this storage manager service
	 * @param batchName
	 *            The path prefix of data objects in the batch process
	 */
	public ZipFileStorageManager(ZipFile zipFile, String batchName) {
		this.zipFile = zipFile;
		// Object IDs are looked up under a batch folder. For example, batch name "b1" gives the
		// prefix "b1/", so ID "x" becomes entry "b1/x".
		this.batchPrefix = batchName + "/";
	}

	@Override
	public String getServiceType() {
		return ServiceType.STORAGE.getName();
	}

	@Override
	public String upload(InputStream objectStream) throws IOException {
		// The archive is only read, so uploading always fails with this exception.
		throw new IOException("Read only access to ZIP file.");
	}

	@Override
	public Response download(String objectId) throws IOException {
		if ((objectId == null) || (objectId.isEmpty())) {
			String message = "Parameter objectId is missing.";
			LOGGER.warn(message);
			throw new IllegalArgumentException(message);
		}

		// Select prefix depending on the requested entry
		String entryPath = (objectId.endsWith(ARCHIVE_CONFIGURATION_EXTENSION) ? "" : this.batchPrefix) + objectId;

		// Configuration files ending in ".cfg.xml" are taken from the archive root without the
		// batch prefix. With prefix "b1/", ID "a.cfg.xml" stays "a.cfg.xml" and ID "x" becomes
		// "b1/x".
		ZipEntry zipEntry = this.zipFile.getEntry(entryPath);
		if (zipEntry == null) {
			String message = "The object with ID " + objectId + " does not exist.";
			LOGGER.warn(message);
			throw new FileNotFoundException(message);
		}

		try {
			// The entry stream is handed to the response unread and is not closed here. It can
			// only be read while zipFile is still open.
			return Response.ok(this.zipFile.getInputStream(zipEntry), MediaType.APPLICATION_OCTET_STREAM)
			        .header("Content-Disposition", "attachment; filename=" + objectId)
			        .build();
		}
		catch (IOException e) {
			String message = "Reading the object with ID " + objectId + " failed.";
			LOGGER.error(message, e);
			throw new IOException(message);
		}
	}

	@Override
	public byte[] hash(String objectId, ASN1ObjectIdentifier digestMethod) throws IOException, NoSuchAlgorithmException {
		if ((objectId == null) || (objectId.isEmpty())) {
			String message = "Parameter objectId is missing.";
			LOGGER.warn(message);
			throw new IllegalArgumentException(message);
		}
		if (digestMethod == null) {
			String message = "Parameter digestMethod is missing.";
			LOGGER.warn(message);
			throw new IllegalArgumentException(message);
		}

		// Select prefix depending on the requested entry
		String entryPath = (objectId.endsWith(ARCHIVE_CONFIGURATION_EXTENSION) ? "" : this.batchPrefix) + objectId;

		ZipEntry zipEntry = this.zipFile.getEntry(entryPath);
		if (zipEntry == null) {
			String message = "The object with ID " + objectId + " does not exist.";
			LOGGER.warn(message);
			throw new FileNotFoundException(message);
		}

		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigestFactory.getInstance(digestMethod);
		}
		catch (NoSuchAlgorithmException e) {
			String message = "The digest method with ID " + digestMethod.getId() + " does not exist.";
			LOGGER.error(message, e);
			throw new NoSuchAlgorithmException(message);
		}

		// Try-with-resources closes the channel and, with it, the entry stream, also when reading
		// fails.
		try (ReadableByteChannel channel = Channels.newChannel(this.zipFile.getInputStream(zipEntry))) {
			ByteBuffer byteBuffer = ByteBuffer.allocate(BUFFER_SIZE);

			int length;
			while ((length = channel.read(byteBuffer)) != -1) {
				// Only the first length bytes of the backing array were filled by this read, so
				// only those bytes are hashed.
				messageDigest.update(byteBuffer.array(), 0, length);
				// Without clear the buffer would be full after 1024 bytes. Read would then return
				// 0 on every call and never reach -1.
				byteBuffer.clear();
			}
		}
		catch (IOException e) {
			String message = "Reading the object with ID " + objectId + " failed.";
			LOGGER.error(message, e);
			throw new IOException(message);
		}

		// An empty entry yields the digest of zero bytes, not an error.
		return messageDigest.digest();
	}

	@Override
	public void delete(String objectId) throws IOException {
		// The archive is only read, so deleting always fails.
		throw new IOException("Read only access to ZIP file.");
	}

	@Override
	public void delete(Set<String> objectIds) throws IOException {
		throw new IOException("Read only access to ZIP file.");
	}
}
