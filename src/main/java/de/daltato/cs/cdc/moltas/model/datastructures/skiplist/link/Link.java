/*
 * One link of a skiplist subpath; hashing feeds its stored digest, then its level, then the
 * referenced element's position into a shared running digest.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.skiplist.link;

import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.subpath.SubpathElement;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;

import java.security.MessageDigest;

public class Link implements SubpathElement {

	/**
	 * Raw bytes fed to the digest before anything else.
	 */
	private byte[] digest;
	private int level;
	private SkiplistElement referenceElement;


	@Override
	public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) {
		// The order is digest, level, position, and changing it changes every resulting hash.
		messageDigest.update(this.digest);
		// The level goes in as decimal text, so level 3 adds one byte and level 12 adds two.
		messageDigest.update(String.valueOf(this.level).getBytes());
		// A link without a reference element contributes only its digest and level.
		if (this.referenceElement != null) {
			messageDigest.update(String.valueOf(this.referenceElement.getPosition()).getBytes());
		}
	}

	/*
	 * Getters and Setters
	 */

	public byte[] getDigest() {
		return this.digest;
	}

	public void setDigest(byte[] digest) {
		this.digest = digest;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public SkiplistElement getReferenceElement() {
		return this.referenceElement;
	}

	public void setReferenceElement(SkiplistElement referenceElement) {
		this.referenceElement = referenceElement;
	}

}
