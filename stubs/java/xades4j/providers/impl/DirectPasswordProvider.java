/*
 * Stand-in for a member of the unpublished xades4j fork that MoLTAS was written against; written from its callers.
 */
package xades4j.providers.impl;

import java.security.cert.X509Certificate;

/**
 * Provides one given password for a key store and its key entries.
 */
public class DirectPasswordProvider implements KeyStoreKeyingDataProvider.KeyStorePasswordProvider,
        KeyStoreKeyingDataProvider.KeyEntryPasswordProvider {

    private final char[] password;

    public DirectPasswordProvider(String password) {
        this.password = password.toCharArray();
    }

    @Override
    public char[] getPassword() {
        return password;
    }

    @Override
    public char[] getPassword(String entryAlias, X509Certificate entryCert) {
        return password;
    }
}
