package de.daltato.cs.cdc.moltas.utilities;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * A class to generate random file names.
 */
public class RandomFileNameGenerator {

	/** The storage directory of the files, e.g., "/tmp/". */
	private String storageDirectory;

	/** A shared random object. */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The constructor which sets the storage directory.
	 *
	 * @param storageDirectory the storage directory of the files, e.g., "/tmp/"
	 */
	public RandomFileNameGenerator(String storageDirectory) {
		// Names are appended directly to this string, so it needs its trailing separator, as in
		// "/tmp/".
		this.storageDirectory = storageDirectory;
	}

	/**
	 * Creates a random file name of 63 characters which does not exist yet in the storage directory.
	 *
	 * @return a random file name
	 */
	public String generateFileName() {
		String fileName;
		do {
			// 384 random bits give at most 77 base-32 digits (0-9, a-v). The first digit is
			// dropped and the next 63 kept. A value below 32^63 has too few digits and substring
			// throws; the odds of that are 2^-69.
			fileName = new BigInteger(384, RANDOM).toString(32).substring(1, 64);
		} while (new File(storageDirectory + fileName).exists());
		return fileName;
	}
}
