/*
 * Contract for one entry of a Subpath, such as a Link: it appends its bytes to the running digest
 * that the subpath passes along.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.skiplist.subpath;

import de.daltato.cs.cdc.moltas.services.storage.StorageManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.CertificateEncodingException;

public interface SubpathElement {

	void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) throws CertificateEncodingException, IOException;

}
