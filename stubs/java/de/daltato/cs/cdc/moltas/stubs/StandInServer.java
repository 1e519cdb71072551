/*
 * Starts the stand-ins for the trusted third parties that MoLTAS calls: the CA, the TSA and the notary of the test PKI.
 */
package de.daltato.cs.cdc.moltas.stubs;

import de.daltato.cs.cdc.moltas.MoltasServer;
import de.daltato.cs.cdc.moltas.services.ServiceType;

import java.io.FileNotFoundException;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Serves the CA, TSA and notary stand-ins at the first of their addresses in /services.properties.
 */
public class StandInServer {

	public static void main(String[] args) throws FileNotFoundException, ConfigurationException {
		MoltasServer.serve(ServiceType.CA, CAStandIn.class);
		MoltasServer.serve(ServiceType.TSA, TSAStandIn.class);
		MoltasServer.serve(ServiceType.NOTARY, NotaryStandIn.class);
	}
}
