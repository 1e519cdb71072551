package de.daltato.cs.cdc.moltas;

import de.daltato.cs.cdc.moltas.services.Service;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystemImpl;
import de.daltato.cs.cdc.moltas.services.core.CoreServiceImpl;
import de.daltato.cs.cdc.moltas.services.information.InformationServiceImpl;
import de.daltato.cs.cdc.moltas.services.storage.filesystem.FileSystemStorageManager;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceAddressesLoader;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceServerCreator;

import java.io.FileNotFoundException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.cxf.endpoint.Server;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts MoLTAS: serves its own services at the first of their addresses in /services.properties.
 */
public class MoltasServer {
	/** Logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(MoltasServer.class);

	/**
	 * Serves the storage, information, core and archiving system services.
	 * 
	 * @param args
	 *            Not used
	 * @throws FileNotFoundException
	 *             The configuration file could not be found
	 * @throws ConfigurationException
	 *             Parsing the configuration file failed
	 */
	public static void main(String[] args) throws FileNotFoundException, ConfigurationException {
		serve(ServiceType.STORAGE, FileSystemStorageManager.class);
		serve(ServiceType.INFORMATION, InformationServiceImpl.class);
		serve(ServiceType.CORE, CoreServiceImpl.class);
		serve(ServiceType.ARCHIVING_SYSTEM, ArchivingSystemImpl.class);
	}

	/**
	 * Serves an implementation of a service type at the first address of the service type.
	 * 
	 * @param serviceType
	 *            The service type to serve
	 * @param implementorClazz
	 *            The class implementing the service type
	 * @return The started service server
	 * @throws FileNotFoundException
	 *             The configuration file could not be found
	 * @throws ConfigurationException
	 *             Parsing the configuration file failed
	 */
	public static Server serve(ServiceType serviceType, Class<? extends Service> implementorClazz)
	        throws FileNotFoundException, ConfigurationException {
		String address = ServiceAddressesLoader.loadAddresses(serviceType).get(0);
		LOGGER.info("Serving the " + serviceType.getName() + " service at " + address + ".");
		return ServiceServerCreator.createServiceServer(implementorClazz, address);
	}
}
