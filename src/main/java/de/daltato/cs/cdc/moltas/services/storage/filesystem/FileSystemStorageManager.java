package de.daltato.cs.cdc.moltas.services.storage.filesystem;

import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;
import de.daltato.cs.cdc.moltas.utilities.RandomFileNameGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.NullOutputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class definition of a file system implementation of the interface {@link StorageManager}: each data object is a
 * file in the storage directory, named by its object ID.
 * 
 */
public class FileSystemStorageManager implements StorageManager {
	/** Directory of the stored data objects, set by the system property moltas.storage.directory */
	private static final String STORAGE_DIRECTORY = System.getProperty("moltas.storage.directory",
	        System.getProperty("user.home") + "/MoLTAS/storage/");

	/** Generator of new object IDs */
	private static final RandomFileNameGenerator RANDOM_FILE_NAME_GENERATOR = new RandomFileNameGenerator(STORAGE_DIRECTORY);

	/** Logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(FileSystemStorageManager.class);

	static {
		new File(STORAGE_DIRECTORY).mkdirs();
	}

	@Override
	public String getServiceType() {
		return ServiceType.STORAGE.getName();
	}

	@Override
	public String upload(InputStream objectStream) throws IOException {
		String objectId = RANDOM_FILE_NAME_GENERATOR.generateFileName();

		try (InputStream inputStream = objectStream) {
			Files.copy(inputStream, new File(STORAGE_DIRECTORY, objectId).toPath());
		}
		catch (IOException e) {
			String message = "Storing the object with ID " + objectId + " failed.";
			LOGGER.error(message, e);
			throw new IOException(message);
		}

		return objectId;
	}

	@Override
	public Response download(String objectId) throws IOException {
		File objectFile = findObjectFile(objectId);

		try {
			return Response.ok(Files.newInputStream(objectFile.toPath()), MediaType.APPLICATION_OCTET_STREAM)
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
		File objectFile = findObjectFile(objectId);
		if (digestMethod == null) {
			String message = "Parameter digestMethod is missing.";
			LOGGER.warn(message);
			throw new IllegalArgumentException(message);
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

		try (InputStream inputStream = new DigestInputStream(Files.newInputStream(objectFile.toPath()), messageDigest)) {
			IOUtils.copy(inputStream, NullOutputStream.INSTANCE);
		}
		catch (IOException e) {
			String message = "Reading the object with ID " + objectId + " failed.";
			LOGGER.error(message, e);
			throw new IOException(message);
		}

		return messageDigest.digest();
	}

	@Override
	public void delete(String objectId) throws IOException {
		File objectFile = findObjectFile(objectId);

		if (!objectFile.delete()) {
			String message = "Deleting the object with ID " + objectId + " failed.";
			LOGGER.error(message);
			throw new IOException(message);
		}
	}

	@Override
	public void delete(Set<String> objectIds) throws IOException {
		for (String objectId : objectIds) {
			delete(objectId);
		}
	}

	/**
	 * Returns the file of the data object identified by the object ID.
	 * 
	 * @param objectId
	 *            The object ID of the data object
	 * @return The file of the data object
	 * @throws FileNotFoundException
	 *             The data object does not exist.
	 */
	private File findObjectFile(String objectId) throws FileNotFoundException {
		if ((objectId == null) || (objectId.isEmpty())) {
			String message = "Parameter objectId is missing.";
			LOGGER.warn(message);
			throw new IllegalArgumentException(message);
		}

		File objectFile = new File(STORAGE_DIRECTORY, objectId);
		// an object ID names a file in the storage directory itself, not a path
		if (!objectFile.isFile() || !objectFile.getName().equals(objectId)) {
			String message = "The object with ID " + objectId + " does not exist.";
			LOGGER.warn(message);
			throw new FileNotFoundException(message);
		}

		return objectFile;
	}
}
