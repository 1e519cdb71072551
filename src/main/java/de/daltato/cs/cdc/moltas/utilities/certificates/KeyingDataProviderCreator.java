package de.daltato.cs.cdc.moltas.utilities.certificates;

import de.daltato.cs.cdc.moltas.utilities.ResourceToFilePathConverter;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.KeyStoreException;

import xades4j.providers.KeyingDataProvider;
import xades4j.providers.impl.DirectPasswordProvider;
import xades4j.providers.impl.FileSystemKeyStoreKeyingDataProvider;
import xades4j.providers.impl.FirstCertificateSelector;
import xades4j.providers.impl.KeyStoreKeyingDataProvider;

/**
 * Creator of <code>KeyingDataProvider</code> objects for key stores of type PKCS#12.
 */
public class KeyingDataProviderCreator {
    private static final String KEY_STORE_TYPE = "pkcs12";

    /**
     * Creates a new <code>KeyingDataProvider</code> object for a key store.
     *
     * @param relativeKeyStorePath
     *            relative resource path of the PKCS#12 key store containing the key to sign with
     * @param keyStorePassword
     *            the password for the key store
     * @param fullCertificateChain
     *            <code>true</code> if the full certificate chain should be included in signature
     *            elements and <code>false</code> otherwise
     * @return the <code>KeyingDataProvider</code> object
     * @throws KeyStoreException
     *             if an error occurs
     * @throws FileNotFoundException
     *             if the key store cannot be found
     */
    public static KeyingDataProvider createKeyingDataProvider(String relativeKeyStorePath, String keyStorePassword, boolean fullCertificateChain)
            throws KeyStoreException, FileNotFoundException {
        // The resource path is turned into a file system path because the provider below reads the
        // key store from a file.
        String absoluteKeyStorePath = ResourceToFilePathConverter.toAbsolutePath(relativeKeyStorePath);

        return createKeyingDataProvider(new File(absoluteKeyStorePath), keyStorePassword, fullCertificateChain);
    }

    /**
     * Creates a new <code>KeyingDataProvider</code> object for a key store.
     *
     * @param keyStoreFile
     *            file of the PKCS#12 key store containing the key to sign with
     * @param keyStorePassword
     *            the password for the key store
     * @param fullCertificateChain
     *            <code>true</code> if the full certificate chain should be included in signature
     *            elements and <code>false</code> otherwise
     * @return the <code>KeyingDataProvider</code> object
     * @throws KeyStoreException
     *             if an error occurs
     */
    public static KeyingDataProvider createKeyingDataProvider(File keyStoreFile, String keyStorePassword, boolean fullCertificateChain)
            throws KeyStoreException {
        // The first certificate in the store is the one used for signing. The store should hold a
        // single signing entry, or the choice depends on store order.
        KeyStoreKeyingDataProvider.SigningCertSelector signingCertSelector = new FirstCertificateSelector();
        KeyStoreKeyingDataProvider.KeyStorePasswordProvider keyStorePasswordProvider = new DirectPasswordProvider(keyStorePassword);
        // The store password is reused for the key entry, so the private key must be protected
        // with the same password as the store.
        KeyStoreKeyingDataProvider.KeyEntryPasswordProvider keyEntryPasswordProvider = new DirectPasswordProvider(keyStorePassword);

        // The file is passed by absolute path, so the result does not depend on the working
        // directory. fullCertificateChain is handed through unchanged.
        return new FileSystemKeyStoreKeyingDataProvider(KEY_STORE_TYPE, keyStoreFile.getAbsolutePath(), signingCertSelector, keyStorePasswordProvider,
                keyEntryPasswordProvider, fullCertificateChain);
    }
}
