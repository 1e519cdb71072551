package de.daltato.cs.cdc.moltas.services.utilities;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import de.daltato.cs.cdc.moltas.services.Service;
import de.daltato.cs.cdc.moltas.services.exceptions.ServiceExceptionMapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;

/**
 * Class definition that creates a service server for a MOLTAS service.
 * 
 */
public class ServiceServerCreator {
	/**
	 * Creates a suitable service server for the given service type.
	 * 
	 * @param implementorClazz
	 *            The class implementing the given service type
	 * @param serviceAddress
	 *            The service address to create a service server with
	 * @return The service server for the service type
	 */
	public static Server createServiceServer(Class<? extends Service> implementorClazz, String serviceAddress) {
		// Uses a fresh factory. The other overload lets callers pass a factory they have already
		// configured.
		return ServiceServerCreator.createServiceServer(implementorClazz, serviceAddress, new JAXRSServerFactoryBean());
	}

	/**
	 * Creates a suitable service server with the given JAX-RS server factory bean for the given service type.
	 * 
	 * @param implementorClazz
	 *            The class implementing the given service type
	 * @param serviceAddress
	 *            The service address to create a service server with
	 * @param serverFactory
	 *            The JAX-RS server factory bean to create the service server with
	 * @return The service server for the service type
	 */
	public static Server createServiceServer(Class<? extends Service> implementorClazz, String serviceAddress,
	        JAXRSServerFactoryBean serverFactory) {
		// Only the class is given, so CXF creates the resource instances itself. The class needs a
		// constructor CXF can call.
		serverFactory.setResourceClasses(implementorClazz);

		List<Object> providers = new ArrayList<Object>();
		providers.add(new JacksonJaxbJsonProvider());
		// Server side of the providers in ServiceClientCreator. Both ends use JSON binding, and
		// exceptions are mapped to responses the client handler can read.
		providers.add(new ServiceExceptionMapper());
		serverFactory.setProviders(providers);

		serverFactory.setAddress(serviceAddress);

		// Creating the server publishes the endpoint at serviceAddress. The caller owns the
		// returned Server and stops it.
		return serverFactory.create();
	}
}
