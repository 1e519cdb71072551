package de.daltato.cs.cdc.moltas.model.datastructures.skiplist.digest;

/**
 * Root digest of a Merkle tree.
 *
 */
public class MerkleTreeRootDigest extends DigestWrapper {

	/**
	 * Constructor of the MerkleTreeRootDigest.
	 *
	 * @param digest the given root node digest.
	 */
	public MerkleTreeRootDigest(byte[] digest) {
		// Adds no state; the subtype only tags the digest as a Merkle tree root.
		super(digest);
	}

}
