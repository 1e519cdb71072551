/*
 * Declares the JAX-RS REST contract of the archiving service, with endpoint groups for archives,
 * batches and documents covering create, rename, update, migrate, export, verify and delete. JSON
 * carries models and UpdateParameters, a zip body carries imports, and multipart/mixed carries
 * exports and archive migration. Entity ids travel as path segments, while new names and target
 * archive ids travel as query parameters.
 */
package de.daltato.cs.cdc.moltas.services.archiving_system;

import de.daltato.cs.cdc.moltas.exceptions.CoreServiceException;
import de.daltato.cs.cdc.moltas.exceptions.EntityNotFoundException;
import de.daltato.cs.cdc.moltas.exceptions.InternalServiceErrorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.archiving_system.Archive;
import de.daltato.cs.cdc.moltas.model.archiving_system.ArchiveElement;
import de.daltato.cs.cdc.moltas.model.archiving_system.Batch;
import de.daltato.cs.cdc.moltas.model.archiving_system.Document;
import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;
import de.daltato.cs.cdc.moltas.model.configuration.UpdateParameters;
import de.daltato.cs.cdc.moltas.services.Service;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.ext.multipart.Multipart;

/**
 * Because this extends Service, GET /service-type is served alongside these paths. The import
 * endpoint reads the raw zip request body as a stream, and the create endpoints take the new name
 * as a query parameter.
 */
public interface ArchivingSystem extends Service {

    // Document Import

    @POST
    @Consumes("application/zip")
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/import")
    List<ArchiveElement> importArchiveElements(InputStream inputStream) throws InternalServiceErrorException, IOException, XMLException;


    // Archives

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/archives/create")
    Archive createArchive(@QueryParam("name") String name, ArchiveConfiguration archiveConfiguration) throws InternalServiceErrorException, IOException;

    /**
     * Returns archives as a JSON list and takes no filter parameters.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/archives")
    List<Archive> getArchives() throws InternalServiceErrorException;

    /**
     * archiveId is converted from the path segment to long, and JAX-RS answers a non-numeric
     * segment with 404 before the method runs.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/archives/{archiveId}/elements")
    List<ArchiveElement> getArchiveElements(@PathParam("archiveId") long archiveId) throws EntityNotFoundException, InternalServiceErrorException;

    /**
     * Renames through GET with newName in the query string; the void return gives an empty
     * response on success.
     */
    @GET
    @Path("/archives/{archiveId}/rename")
    void renameArchive(@PathParam("archiveId") long archiveId, @QueryParam("newName") String newName) throws EntityNotFoundException, InternalServiceErrorException;

    /**
     * UpdateParameters arrive as the JSON request body, and the response is a JSON list of archive
     * elements.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/archives/{archiveId}/update")
    List<ArchiveElement> updateArchive(@PathParam("archiveId") long archiveId, UpdateParameters updateParameters) throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException;

    /**
     * Returns a raw Response, so the implementation builds the multipart/mixed body and its
     * headers itself.
     */
    @GET
    @Produces("multipart/mixed")
    @Path("/archives/{archiveId}/export")
    Response exportArchive(@PathParam("archiveId") long archiveId) throws EntityNotFoundException, InternalServiceErrorException, IOException;

    /**
     * The body must hold two JSON parts named newArchiveConfiguration and updateParameters, and
     * CXF binds each part to its parameter by that name.
     */
    @POST
    @Consumes("multipart/mixed")
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/archives/{archiveId}/migrate")
    Archive migrateArchive(@PathParam("archiveId") long archiveId,
                           @Multipart(value = "newArchiveConfiguration", type = MediaType.APPLICATION_JSON) ArchiveConfiguration newArchiveConfiguration,
                           @Multipart(value = "updateParameters", type = MediaType.APPLICATION_JSON) UpdateParameters updateParameters) throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException, IOException;

    /**
     * Results come back as a JSON list of string-to-string maps.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/archives/{archiveId}/verify")
    List<Map<String, String>> verifyArchive(@PathParam("archiveId") long archiveId) throws EntityNotFoundException, InternalServiceErrorException;

    /**
     * HTTP DELETE with archiveId in the path, and no response body.
     */
    @DELETE
    @Path("/archives/{archiveId}/delete")
    void deleteArchive(@PathParam("archiveId") long archiveId) throws EntityNotFoundException, InternalServiceErrorException, IOException;


    // Batches

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/archives/{archiveId}/batches/create")
    Batch createBatch(@PathParam("archiveId") long archiveId, @QueryParam("name") String name) throws EntityNotFoundException, InternalServiceErrorException;

    /**
     * Addressed by batchId alone, with no owning archive in the path.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/batches/{batchId}/elements")
    List<Document> getBatchDocuments(@PathParam("batchId") long batchId) throws EntityNotFoundException, InternalServiceErrorException;

    /**
     * Same GET rename pattern as renameArchive, keyed by batchId.
     */
    @GET
    @Path("/batches/{batchId}/rename")
    void renameBatch(@PathParam("batchId") long batchId, @QueryParam("newName") String newName) throws EntityNotFoundException, InternalServiceErrorException;

    /**
     * The Java parameter is named id, but binding follows the annotation, so it receives the
     * batchId segment.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/batches/{batchId}/update")
    Batch updateBatch(@PathParam("batchId") long id, UpdateParameters updateParameters) throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException;

    /**
     * Source archive and batch come from the path and the target from newArchiveId; if that query
     * parameter is omitted, JAX-RS injects 0 for the primitive long.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/archives/{archiveId}/batches/{batchId}/migrate")
    Batch migrateBatch(@PathParam("archiveId") long archiveId, @PathParam("batchId") long batchId, @QueryParam("newArchiveId") long newArchiveId, UpdateParameters updateParameters) throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException, IOException;

    /**
     * Exports one batch named by both its archive and batch ids, as a multipart/mixed Response.
     */
    @GET
    @Produces("multipart/mixed")
    @Path("/archives/{archiveId}/batches/{batchId}/export")
    Response exportBatch(@PathParam("archiveId") long archiveId, @PathParam("batchId") long batchId) throws EntityNotFoundException, InternalServiceErrorException, IOException;

    /**
     * Returns a single String rather than the list of maps used for archives.
     */
    @GET
    @Path("/batches/{batchId}/verify")
    String verifyBatch(@PathParam("batchId") long batchId) throws EntityNotFoundException, InternalServiceErrorException;

    /**
     * Both ids are path segments, so the batch is named within its archive.
     */
    @DELETE
    @Path("/archives/{archiveId}/batches/{batchId}/delete")
    void deleteBatch(@PathParam("archiveId") long archiveId, @PathParam("batchId") long batchId) throws EntityNotFoundException, InternalServiceErrorException, IOException;


    // Documents

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/archives/{archiveId}/documents/{documentId}/add")
    Document addDocument(@PathParam("archiveId") long archiveId, @PathParam("documentId") long documentId, UpdateParameters updateParameters) throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException;

    /**
     * documentIds repeats in the query string, so ?documentIds=4&documentIds=9 binds the list [4,
     * 9], and UpdateParameters form the JSON body.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/archives/{archiveId}/batches/{batchId}/documents/add")
    List<Document> addDocuments(@PathParam("archiveId") long archiveId, @PathParam("batchId") long batchId, @QueryParam("documentIds") List<Long> documentIds, UpdateParameters updateParameters) throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException;

    /**
     * Same GET rename pattern, keyed by documentId only.
     */
    @GET
    @Path("/documents/{documentId}/rename")
    void renameDocument(@PathParam("documentId") long documentId, @QueryParam("newName") String newName) throws EntityNotFoundException, InternalServiceErrorException;

    /**
     * As in updateBatch, id is bound from the documentId path segment.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/documents/{documentId}/update")
    Document updateDocument(@PathParam("documentId") long id, UpdateParameters updateParameters) throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException;

    /**
     * Uses the same target selection as migrateBatch, with newArchiveId defaulting to 0 when
     * omitted.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/archives/{archiveId}/documents/{documentId}/migrate")
    Document migrateDocument(@PathParam("archiveId") long archiveId, @PathParam("documentId") long documentId, @QueryParam("newArchiveId") long newArchiveId, UpdateParameters updateParameters) throws CoreServiceException, EntityNotFoundException, InternalServiceErrorException, IOException;

    /**
     * Single-document export, also a multipart/mixed Response built by the implementation.
     */
    @GET
    @Produces("multipart/mixed")
    @Path("/archives/{archiveId}/documents/{documentId}/export")
    Response exportDocument(@PathParam("archiveId") long archiveId, @PathParam("documentId") long documentId) throws EntityNotFoundException, InternalServiceErrorException, IOException;

    /**
     * Overloaded with the batch-scoped variant below, and requests reach one or the other by path.
     */
    @GET
    @Path("/documents/{documentId}/verify")
    String verifyDocument(@PathParam("documentId") long documentId) throws EntityNotFoundException, InternalServiceErrorException;

    /**
     * Checks a document addressed inside a batch, with both ids taken from the path.
     */
    @GET
    @Path("/batches/{batchId}/documents/{documentId}/verify")
    String verifyDocument(@PathParam("batchId") long batchId, @PathParam("documentId") long documentId) throws EntityNotFoundException, InternalServiceErrorException;

    /**
     * Names the document within its archive and returns nothing.
     */
    @DELETE
    @Path("/archives/{archiveId}/documents/{documentId}/delete")
    void deleteDocument(@PathParam("archiveId") long archiveId, @PathParam("documentId") long documentId) throws EntityNotFoundException, InternalServiceErrorException, IOException;
}
