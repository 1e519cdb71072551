/*
 * Part of the stand-ins for the CA, the TSA and the notary: the key and certificate chain of a key store of the test PKI.
 */
package de.daltato.cs.cdc.moltas.stubs;

import de.daltato.cs.cdc.moltas.utilities.certificates.KeyingDataProviderCreator;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xades4j.XAdES4jException;
import xades4j.providers.KeyingDataProvider;

/**
 * The signing key and certificate chain of a PKCS#12 key store of the test PKI, opened with KeyingDataProviderCreator.
 */
class KeyStoreEntry {
	private static final Logger LOGGER = LoggerFactory.getLogger(KeyStoreEntry.class);

	/** The certificate chain, the signing certificate first */
	final List<X509Certificate> chain;

	/** The signing key */
	final PrivateKey key;

	/**
	 * Opens a key store of the test PKI.
	 * 
	 * @param relativeKeyStorePath
	 *            The resource path of the key store
	 * @throws IOException
	 *             The key store does not exist (FileNotFoundException) or cannot be read
	 */
	KeyStoreEntry(String relativeKeyStorePath) throws IOException {
		try {
			KeyingDataProvider keyingDataProvider = KeyingDataProviderCreator.createKeyingDataProvider(relativeKeyStorePath,
					TestPkiGenerator.PASSWORD, true);
			this.chain = keyingDataProvider.getSigningCertificateChain();
			this.key = keyingDataProvider.getSigningKey(this.chain.get(0));
		}
		catch (KeyStoreException | XAdES4jException e) {
			String message = "Reading the key store " + relativeKeyStorePath + " failed.";
			LOGGER.error(message, e);
			throw new IOException(message);
		}
	}
}
