package de.daltato.cs.cdc.moltas.model.datastructures.skiplist.digest;

import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.proof.ProofElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.subpath.SubpathElement;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;

import java.security.MessageDigest;

/**
 * A digest that is part of subpaths and proofs of a skip-list.
 *
 */
public class DigestWrapper implements SubpathElement, ProofElement {

	private byte[] digest;

	/**
	 * Constructor of the DigestWrapper class.
	 *
	 * @param digest the given digest to be wrapped.
	 */
	public DigestWrapper(byte[] digest) {
		this.digest = digest;
	}

	@Override
	public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) {
		messageDigest.update(this.digest);
	}

	/**
	 * @return the wrapped digest.
	 */
	public byte[] getBytes() {
		return this.digest;
	}

}
