package de.daltato.cs.cdc.moltas.services.utilities;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import de.daltato.cs.cdc.moltas.exceptions.ServiceClientCreationException;
import de.daltato.cs.cdc.moltas.services.Service;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.exceptions.ServiceExceptionHandler;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.cxf.jaxrs.client.JAXRSClientFactoryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class definition that creates service clients for the requested service type.
 * 
 */
public class ServiceClientCreator {
	/** Logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceClientCreator.class);

	/**
	 * Creates a suitable service client for the given service type.
	 * 
	 * @param serviceType
	 *            The service type to create a service client for
	 * @return The service client for the service type
	 * @throws ServiceClientCreationException
	 *             Loading the remote addresses of the service failed or no service is available
	 */
	public static Service createServiceClient(ServiceType serviceType) throws ServiceClientCreationException {
		List<String> addresses;
		try {
			// Configuration problems are wrapped so callers only handle
			// ServiceClientCreationException.
			addresses = ServiceAddressesLoader.loadAddresses(serviceType);
		}
		catch (FileNotFoundException | ConfigurationException e) {
			String message = "Loading the service remote addresses failed.";
			LOGGER.error(message, e);
			throw new ServiceClientCreationException(message);
		}

		// Addresses are tried in configuration order, and the first one reporting the expected
		// type is used. An empty list goes straight to the exception below.
		for (String address : addresses) {
			Service service = ServiceClientCreator.createServiceClient(serviceType, address);
			// Each check can take up to 2 seconds, so three unresponsive addresses can cost about
			// 6 seconds before a later one is reached.
			if (ServiceAvailabilityChecker.isServiceAvailable(service, serviceType)) {
				return service;
			}
		}

		String message = "Found no available service.";
		LOGGER.warn(message);
		throw new ServiceClientCreationException(message);
	}

	/**
	 * Creates a service client for the given service type with the given service address.
	 * 
	 * @param serviceType
	 *            The service type to create a service client for
	 * @param serviceAddress
	 *            The service address to create a service client with
	 * @return The service client for the service type
	 */
	public static Service createServiceClient(ServiceType serviceType, String serviceAddress) {
		JAXRSClientFactoryBean clientFactory = new JAXRSClientFactoryBean();
		// The proxy implements the interface registered for this service type, so the caller can
		// cast it to that interface.
		clientFactory.setResourceClass(serviceType.getInterfaceClazz());

		List<Object> providers = new ArrayList<Object>();
		providers.add(new JacksonJaxbJsonProvider());
		// Client counterpart of ServiceExceptionMapper on the server, turning error responses back
		// into exceptions.
		providers.add(new ServiceExceptionHandler());
		clientFactory.setProviders(providers);

		clientFactory.setAddress(serviceAddress);
		// keep the case of the header names that carry the names of exceptions (see ServiceExceptionHandler)
		clientFactory.getProperties(true).put("force.urlconnection.http.conduit", true);

		// The proxy is returned without checking the address. Callers verify it with
		// ServiceAvailabilityChecker.
		return (Service) clientFactory.create();
	}
}
