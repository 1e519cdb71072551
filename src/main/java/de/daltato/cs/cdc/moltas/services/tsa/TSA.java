package de.daltato.cs.cdc.moltas.services.tsa;

import de.daltato.cs.cdc.moltas.services.Service;

import java.io.IOException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;

import xades4j.providers.TimeStampTokenGenerationException;

/**
 * Interface definition of a time-stamping authority for MOLTAS to provide signature-based
 * time-stamps according to RFC 3161.
 * 
 */
public interface TSA extends Service {
	/**
	 * Generates a signature-based time stamp for the given encoded time-stamp request according to RFC 3161 and returns
	 * the encoded time-stamp response.
	 * 
	 * @param encodedTimeStampRequest
	 *            The encoded time-stamp request
	 * @return The encoded time-stamp response
	 * @throws IOException
	 *             Reading the encoded time-stamp request, building the encoded time-stamp response, or writing it failed.
	 * @throws TimeStampTokenGenerationException
	 *             The time stamp was denied by the TSA.
	 */
	@POST
	@Consumes("application/timestamp-query")
	@Produces("application/timestamp-reply")
	byte[] generateEncodedTimeStampResponse(byte[] encodedTimeStampRequest) throws IOException, TimeStampTokenGenerationException;
}
