package de.daltato.cs.cdc.moltas.services.storage;

import de.daltato.cs.cdc.moltas.services.Service;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Interface definition of a storage service for MOLTAS to receive, deliver, hash, and delete data objects.
 * 
 */
public interface StorageManager extends Service {
	/**
	 * Receives a stream containing a data object and returns the corresponding ID if the object could be
	 * successfully stored in the storage. This member function could result in a failure, as long as it is
	 * not supported by a specific implementation.
	 * 
	 * @param objectStream
	 *            The stream containing the data object to store
	 * @return The object ID of the stored data object if the storage was successful.
	 * @throws IOException
	 *             Connecting the storage or storing the data object failed.
	 */
	@POST
	@Consumes("multipart/mixed")
	@Path("/upload")
	String upload(InputStream objectStream) throws IOException;

	/**
	 * Returns the data object identified by the object ID.
	 * 
	 * @param objectId
	 *            The object ID of the data object to deliver
	 * @return The response containing the data object
	 * @throws IOException
	 *             Connecting the storage or delivering the data object failed.
	 */
	@GET
	@Produces("multipart/mixed")
	@Path("/download/{objectId}")
	Response download(@PathParam("objectId") String objectId) throws IOException;

	/**
	 * Returns the hash value of the data object identified by the given object ID using the given hash
	 * algorithm.
	 * 
	 * @param objectId
	 *            The object ID of the data object to hash
	 * @param digestMethod
	 *            The object identifier of the hash function
	 * @return The hash value of the data object if it was successful
	 * @throws IOException
	 *             Connecting the storage or hashing the data object failed.
	 * @throws NoSuchAlgorithmException
	 *             Requested hash method is not supported.
	 * @see MessageDigestFactory
	 */
	@GET
	@Path("/hash/{objectId}")
	byte[] hash(@PathParam("objectId") String objectId, @QueryParam("digestMethod") ASN1ObjectIdentifier digestMethod)
	        throws IOException, NoSuchAlgorithmException;

	/**
	 * Deletes the data object identified by the object ID from the storage.
	 * 
	 * @param objectId
	 *            The object ID of the data object to delete
	 * @throws IOException
	 *             Connecting the storage or deleting the data object failed.
	 */
	@DELETE
	@Path("/delete/{objectId}")
	void delete(@PathParam("objectId") String objectId) throws IOException;

	/**
	 * Deletes the data objects identified by the object IDs from the storage.
	 * 
	 * @param objectIds
	 *            Set of object IDs of the data objects to delete
	 * @throws IOException
	 *             Connecting the storage or deleting the data objects failed.
	 */
	@DELETE
	@Path("/delete/")
	void delete(@QueryParam("objectIds") Set<String> objectIds) throws IOException;
}
