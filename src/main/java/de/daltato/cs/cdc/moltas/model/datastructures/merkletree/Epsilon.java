/*
 * Supplies the padding leaf digest, which is the hash of the fixed text "Epsilon". It is computed
 * once per digest method and cached in a static map.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.merkletree;

import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Represents an auxiliary, publicly defined Merkle tree leaf that has no semantic.
 */
public class Epsilon {

    private static Map<ASN1ObjectIdentifier, byte[]> digests = new HashMap<>();

    public static byte[] getDigest(ASN1ObjectIdentifier digestMethod) throws NoSuchAlgorithmException {
        // A missing entry means this digest method has not been requested yet.
        byte[] result = digests.get(digestMethod);
        if (result == null) {
            result = MessageDigestFactory.getInstance(digestMethod).digest("Epsilon".getBytes());
            digests.put(digestMethod, result);
        }
        return result;
    }
}
