/*
 * Declares the remote operations on evidence records. init takes document, signature and archive
 * configuration ids but no record id. add, migrate and update act on a record named by the
 * evidenceRecordObjectId path segment, while verify and verifyDocument check one. The four
 * changing operations are POST requests that return a String; their unannotated UpdateParameters
 * argument is read from the JSON request body. The two checks are GET requests that return a
 * boolean. Each method declares the checked exceptions its work may raise.
 */
package de.daltato.cs.cdc.moltas.services.core;

import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.InternalServiceErrorException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.TimeStampTokenException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.configuration.UpdateParameters;
import de.daltato.cs.cdc.moltas.services.Service;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.naming.ServiceUnavailableException;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import xades4j.providers.TimeStampTokenGenerationException;

/**
 * Interface for the core management logic that can also be used remotely.
 */
public interface CoreService extends Service {

    /**
     * documentObjectIds and signatureObjectIds are bound from repeated query parameters, so
     * ?documentObjectIds=a&documentObjectIds=b yields [a, b], and an absent parameter yields an
     * empty list. archiveConfigurationObjectId is null when it is absent. This is the only method
     * here that takes no evidence record id.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/init")
    String init(@QueryParam("documentObjectIds") List<String> documentObjectIds,
            @QueryParam("signatureObjectIds") List<String> signatureObjectIds,
            @QueryParam("archiveConfigurationObjectId") String archiveConfigurationObjectId,
            UpdateParameters updateParameters) throws CertificateException,
            CRLException, InsecureAlgorithmException, InternalServiceErrorException, IOException,
            NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException,
            SignatureException, TimeStampTokenException, TimeStampTokenGenerationException,
            VerificationException, VerificationInformationCollectorException, XMLException;

    /**
     * Takes the same two id lists as init, but targets the record given in the path instead of
     * naming an archive configuration. The record id segment must be non-empty for the path to
     * match.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/add/{evidenceRecordObjectId}")
    String add(@PathParam("evidenceRecordObjectId") String evidenceRecordObjectId,
            @QueryParam("documentObjectIds") List<String> documentObjectIds,
            @QueryParam("signatureObjectIds") List<String> signatureObjectIds,
            UpdateParameters updateParameters) throws CertificateException, CRLException,
            InsecureAlgorithmException, InternalServiceErrorException, IOException,
            NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException,
            SignatureException, TimeStampTokenException, TimeStampTokenGenerationException,
            VerificationException, VerificationInformationCollectorException, XMLException;

    /**
     * The new configuration id is a single query parameter. If it is omitted, the String argument
     * is null rather than empty, so implementations must expect null.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/migrate/{evidenceRecordObjectId}")
    String migrate(@PathParam("evidenceRecordObjectId") String evidenceRecordObjectId,
            @QueryParam("newArchiveConfigurationObjectId") String newArchiveConfigurationObjectId,
            UpdateParameters updateParameters) throws CertificateException, CRLException,
            InsecureAlgorithmException, InternalServiceErrorException, IOException,
            NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException,
            SignatureException, TimeStampTokenException, TimeStampTokenGenerationException,
            VerificationException, VerificationInformationCollectorException, XMLException;

    /**
     * Takes no ids beyond the record in the path; everything else arrives through the JSON body.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/update/{evidenceRecordObjectId}")
    String update(@PathParam("evidenceRecordObjectId") String evidenceRecordObjectId,
            UpdateParameters updateParameters) throws CertificateException, CRLException,
            InsecureAlgorithmException, InternalServiceErrorException, IOException,
            NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException,
            SignatureException, TimeStampTokenException, TimeStampTokenGenerationException,
            VerificationException, VerificationInformationCollectorException, XMLException;

    /**
     * As a GET it has no request body and therefore no UpdateParameters. Its exception list omits
     * CRLException, ServiceUnavailableException and the time stamp token generation exception.
     */
    @GET
    @Path("/verify/{evidenceRecordObjectId}")
    boolean verify(@PathParam("evidenceRecordObjectId") String evidenceRecordObjectId)
            throws CertificateException, InsecureAlgorithmException,
            InternalServiceErrorException, IOException, NoSuchAlgorithmException,
            NoSuchRsaKeyLengthException, SignatureException, TimeStampTokenException,
            VerificationInformationCollectorException, VerificationException, XMLException;

    /**
     * Both ids come from path segments, so under the default template neither may contain a slash.
     */
    @GET
    @Path("/verifyDocument/{evidenceRecordObjectId}/{documentObjectId}")
    boolean verifyDocument(@PathParam("evidenceRecordObjectId") String evidenceRecordObjectId,
            @PathParam("documentObjectId") String documentObjectId)
            throws CertificateException, InsecureAlgorithmException,
            InternalServiceErrorException, IOException, NoSuchAlgorithmException,
            NoSuchRsaKeyLengthException, SignatureException, TimeStampTokenException,
            VerificationInformationCollectorException, VerificationException, XMLException;

}
