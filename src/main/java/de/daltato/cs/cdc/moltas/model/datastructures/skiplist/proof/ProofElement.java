/*
 * Contract for anything a Proof hashes: each implementation appends its own bytes to the supplied
 * running digest, with the storage manager passed through.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.skiplist.proof;

import de.daltato.cs.cdc.moltas.services.storage.StorageManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.CertificateEncodingException;

public interface ProofElement {

	void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) throws CertificateEncodingException, IOException;

}
