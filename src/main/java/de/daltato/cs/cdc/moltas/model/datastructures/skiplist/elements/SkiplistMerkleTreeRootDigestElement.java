package de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements;

import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.digest.MerkleTreeRootDigest;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * A skip-list element containing a digest value of a Merkle tree's root node.
 *
 */
public class SkiplistMerkleTreeRootDigestElement extends SkiplistElement {

	/**
	 * Must be set before links are created or verified, since computeDataDigest reads it.
	 */
	private MerkleTreeRootDigest merkleTreeRootDigest;

	/**
	 * The stored root digest serves as the data digest without rehashing; the digest method and
	 * storage manager are unused.
	 */
	@Override
	public byte[] computeDataDigest(ASN1ObjectIdentifier digestMethod, StorageManager storageManager) throws NoSuchAlgorithmException {
		return this.merkleTreeRootDigest.getBytes();
	}

	@Override
	public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
		// Base fields first, then the root digest. This order is part of the resulting digest.
		super.updateMessageDigest(messageDigest, storageManager);
		this.merkleTreeRootDigest.updateMessageDigest(messageDigest, storageManager);
	}

	/**
	 * @return this skip-list Merkle tree root digest element's Merkle tree root
	 *         digest.
	 */
	public MerkleTreeRootDigest getMerkleTreeRootDigest() {
		return merkleTreeRootDigest;
	}

	/**
	 * Updates the skip-list Merkle tree root digest's root digest.
	 *
	 * @param merkleTreeRootDigest the new Merkle tree root digest.
	 */
	public void setMerkleTreeRootDigest(MerkleTreeRootDigest merkleTreeRootDigest) {
		this.merkleTreeRootDigest = merkleTreeRootDigest;
	}

}
