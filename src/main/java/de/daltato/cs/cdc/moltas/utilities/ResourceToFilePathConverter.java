package de.daltato.cs.cdc.moltas.utilities;

import java.io.FileNotFoundException;
import java.net.URL;

/**
 * This class provides a method to convert a relative path of a resource into the corresponding file path. The
 * conversion works for defined resources within the Java class path only. It might not work for resources in modular
 * containers like JAR files.
 */
public class ResourceToFilePathConverter {

	/**
	 * This method takes a relative path of a resource and transforms it into an absolute path. The relative path is
	 * relative to the path of this Java class. This method might not work well for resources stored in modular ZIP
	 * containers.
	 *
	 * @param relativePath a relative path of a resource
	 * @return a corresponding absolute path
	 * @throws FileNotFoundException if the specified relative path does not point to a valid resource
	 */
	public static String toAbsolutePath(String relativePath) throws FileNotFoundException {
		// Without a leading "/" the path resolves against this class's package.
		URL resourceURL = ResourceToFilePathConverter.class.getResource(relativePath);
		if (resourceURL == null) {
			throw new FileNotFoundException("Relative path does not point to an existing resource.");
		}

		String result = resourceURL.toString();
		// "file:/home/a%20b/x" becomes "/home/a b/x", and "file:/C:/x" becomes "/C:/x". Only %20
		// is decoded; other escapes stay as they are.
		result = result.replace("file:/", "");
		result = result.replace("%20", " ");
		if (!result.startsWith("/")) {
			result = "/" + result;
		}

		return result;
	}
}
