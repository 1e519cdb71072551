package de.daltato.cs.cdc.moltas.services.utilities;

import de.daltato.cs.cdc.moltas.services.ServiceType;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Class definition to load the addresses for a service type from a configuration file.
 * 
 */
public class ServiceAddressesLoader {
	/** Path of the configuration file with the service addresses */
	private static final String RELATIVE_CONFIG_FILE_PATH = "/services.properties";

	/** Loaded configuration */
	private static Configuration configuration;

	/**
	 * Loads the service addresses of the given service type.
	 * 
	 * @param serviceType
	 *            The service type to load its addresses
	 * @return The loaded service addresses
	 * @throws FileNotFoundException
	 *             The given configuration file could not be found
	 * @throws ConfigurationException
	 *             Parsing the configuration file failed
	 */
	public static List<String> loadAddresses(ServiceType serviceType) throws FileNotFoundException, ConfigurationException {
		// The file is read from the classpath root on the first call only and reused afterwards.
		// Later edits to the file are not seen.
		if (ServiceAddressesLoader.configuration == null) {
			ServiceAddressesLoader.configuration = new PropertiesConfiguration(ServiceAddressesLoader.class.getResource(RELATIVE_CONFIG_FILE_PATH));
		}

		// The key is the type name plus ".addresses". Several addresses can be listed separated by
		// commas, and a missing key gives an empty list.
		return Arrays.asList(ServiceAddressesLoader.configuration.getStringArray(serviceType.getName() + ".addresses"));
	}
}
