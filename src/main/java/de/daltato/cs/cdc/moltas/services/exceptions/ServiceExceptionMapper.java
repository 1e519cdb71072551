/*
 * Turns every Throwable a resource throws into an HTTP 500 response carrying one header, named by
 * the exception's fully qualified class and holding its message.
 */
package de.daltato.cs.cdc.moltas.services.exceptions;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * Maps exceptions to HTTP responses.
 */
public class ServiceExceptionMapper implements ExceptionMapper<Throwable> {

    @Override
    public Response toResponse(Throwable e) {
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                .header(e.getClass().getName(), e.getMessage()).build();
    }

}
