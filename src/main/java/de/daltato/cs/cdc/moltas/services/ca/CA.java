/*
 * Declares remote GET endpoints that deliver a certificate or a CRL as a multipart/mixed response,
 * each chosen by a CA suffix and a name taken from the request path.
 */
package de.daltato.cs.cdc.moltas.services.ca;

import de.daltato.cs.cdc.moltas.services.Service;

import java.io.IOException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

public interface CA extends Service {

    /**
     * Both path segments are required and must be non-empty, or the request does not match this
     * template.
     */
    @GET
    @Produces("multipart/mixed")
    @Path("/downloadCertificate/{caSuffix}/{certName}")
    Response downloadCertificate(@PathParam("caSuffix") String caSuffix,
        @PathParam("certName") String certName) throws IOException;

    @GET
    @Produces("multipart/mixed")
    @Path("/downloadCRL/{caSuffix}/{crlName}")
    Response downloadCRL(@PathParam("caSuffix") String caSuffix,
        @PathParam("crlName") String crlName) throws IOException;

}
