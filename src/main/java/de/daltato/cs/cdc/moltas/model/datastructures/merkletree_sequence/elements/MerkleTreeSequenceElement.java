/*
 * Defines the shared contract for Merkle tree sequence elements. Each element feeds its content
 * into the caller's digest without finishing it, and the caller calls digest().
 */
package de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements;

import de.daltato.cs.cdc.moltas.services.storage.StorageManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;

public abstract class MerkleTreeSequenceElement {

    public abstract void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException;
}
