package de.daltato.cs.cdc.moltas.utilities.certificates;

import de.daltato.cs.cdc.moltas.utilities.MethodMappings;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Constructor of paths of key stores containing the keys to sign with.
 */
public class KeyStorePathConstructor {
    private static final String KEY_STORE_ROOT_FOLDER = "cert";

    /**
     * Constructs the path of a key store from an algorithm identifier and a key store file name.
     *
     * @param digestMethodOid
     *            identifier of the digest method
     * @param keyStoreFileName
     *            key store file name
     * @return the path of the key store containing a key for signing with a digest method and its
     *         corresponding signature method
     */
    public static String constructKeyStorePath(ASN1ObjectIdentifier digestMethodOid, String keyStoreFileName) {
        StringBuilder keyStorePathBuilder = new StringBuilder();
        keyStorePathBuilder.append("/");
        keyStorePathBuilder.append(KEY_STORE_ROOT_FOLDER);
        keyStorePathBuilder.append("/");
        keyStorePathBuilder.append(MethodMappings.getSignatureMethodNameFromDigestMethodOid(digestMethodOid));
        keyStorePathBuilder.append(MethodMappings.getSignatureMethodKeyLengthFromDigestMethodOid(digestMethodOid));
        keyStorePathBuilder.append("/");
        keyStorePathBuilder.append(keyStoreFileName);

        return keyStorePathBuilder.toString();
    }
}
