package de.daltato.cs.cdc.moltas.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * A class to support the creation of message digests. The digests are initialised with different identifiers for the
 * same digest method. Beside initialization with the digest method name, it is possible to initialize them with
 * different object identifiers of the same digest method.
 */
public class MessageDigestFactory {

	/**
	 * Returns a message digest using a specified digest method name.
	 *
	 * @param digestMethodName the name of the digest method
	 * @return the message digest
	 * @throws NoSuchAlgorithmException if the digest method is unknown
	 */
	public static MessageDigest getInstance(String digestMethodName) throws NoSuchAlgorithmException {
		// Throws NoSuchAlgorithmException when no installed provider offers the name, and
		// NullPointerException for a null name.
		return MessageDigest.getInstance(digestMethodName);
	}

	/**
	 * Returns a message digest using a specified digest method OID.
	 *
	 * @param digestMethodOid the OID of the digest method
	 * @return the message digest
	 * @throws NoSuchAlgorithmException if the digest method is unknown
	 */
	public static MessageDigest getInstance(ASN1ObjectIdentifier digestMethodOid) throws NoSuchAlgorithmException {
		String digestMethodName;
		try {
			// MethodMappings throws NullPointerException for an OID missing from its table, a null
			// OID included. This catch turns that into NoSuchAlgorithmException. Only SHA-1,
			// SHA-256, SHA-384 and SHA-512 are mapped.
			digestMethodName = MethodMappings.getDigestMethodNameFromOid(digestMethodOid);
		} catch (NullPointerException e) {
			// MethodMappings does not know the digest method
			throw new NoSuchAlgorithmException("The digest method with ID " + digestMethodOid + " is unknown.");
		}
		return MessageDigestFactory.getInstance(digestMethodName);
	}
}
