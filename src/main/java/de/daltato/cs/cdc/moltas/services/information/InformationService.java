/*
 * Declares remote GET checks of whether a digest method, a signature method or an RSA key length
 * counts as secure at a given date. Each check has a companion "/date" endpoint that returns a
 * long instead. The algorithm endpoints declare NoSuchAlgorithmException and the key length
 * endpoints NoSuchRsaKeyLengthException.
 */
package de.daltato.cs.cdc.moltas.services.information;

import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.services.Service;

import java.security.NoSuchAlgorithmException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Interface for the information collector service logic that can also be used remotely.
 */
public interface InformationService extends Service {

    /**
     * The oid segment becomes an ASN1ObjectIdentifier through its String constructor, e.g. a
     * dotted form such as 1.2.3. A missing date query parameter binds the primitive long as 0.
     */
    @GET
    @Path("/digest-method/{oid}")
    boolean isDigestMethodSecure(@PathParam("oid") ASN1ObjectIdentifier oid,
            @QueryParam("date") long date) throws NoSuchAlgorithmException;

    @GET
    @Path("/digest-method/{oid}/date")
    long digestMethodSecureUntil(@PathParam("oid") ASN1ObjectIdentifier oid)
            throws NoSuchAlgorithmException;

    @GET
    @Path("/signature-method/{oid}")
    boolean isSignatureMethodSecure(@PathParam("oid") ASN1ObjectIdentifier oid,
            @QueryParam("date") long date) throws NoSuchAlgorithmException;

    @GET
    @Path("/signature-method/{oid}/date")
    long signatureMethodSecureUntil(@PathParam("oid") ASN1ObjectIdentifier oid)
            throws NoSuchAlgorithmException;

    /**
     * keyLength must parse as an int; a non-numeric segment such as abc fails conversion before
     * the method runs.
     */
    @GET
    @Path("/rsa-key-length/{keyLength}")
    boolean isRsaKeyLengthSecure(@PathParam("keyLength") int keyLength, @QueryParam("date") long date)
            throws NoSuchRsaKeyLengthException;

    @GET
    @Path("/rsa-key-length/{keyLength}/date")
    long rsaKeyLengthSecureUntil(@PathParam("keyLength") int keyLength)
            throws NoSuchRsaKeyLengthException;

}
