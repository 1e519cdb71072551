/*
 * Marks an observed attestation with no data of its own: its data digest is the Epsilon digest for
 * the given method, and the storage manager is ignored.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.Epsilon;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;

import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * A skip-list element for observing attestations.
 *
 */
public class SkiplistAttestationElement extends SkiplistElement {

	@Override
	public byte[] computeDataDigest(ASN1ObjectIdentifier digestMethod, StorageManager storageManager) throws NoSuchAlgorithmException {
		// Because this value is constant per digest method, verifyLinks recomputes link digests
		// from position, skip-list position, level and reference alone.
		return Epsilon.getDigest(digestMethod);
	}

}
