/*
 * Base REST interface: each service exposes GET /service-type, which returns a string.
 */
package de.daltato.cs.cdc.moltas.services;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

public interface Service {

	@GET
	@Path("/service-type")
	String getServiceType();

}
