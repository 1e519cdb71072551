package de.daltato.cs.cdc.moltas.model.datastructures.skiplist.digest;

/**
 * An intermediate cached digest.
 *
 */
public class CachedDigest extends DigestWrapper {

	/**
	 * Constructor of the CachedDigest class.
	 *
	 * @param digest the given digest to be cached.
	 */
	public CachedDigest(byte[] digest) {
		// Adds no state; the subtype only tags the digest's role.
		super(digest);
	}

}
