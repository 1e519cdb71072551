/*
 * Places a single attestation into a Merkle tree sequence by wrapping it in a MerkleTreeLeaf. Its
 * digest contribution therefore covers the attestation plus every authentication path attached to
 * that leaf.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements;

import de.daltato.cs.cdc.moltas.model.attestation.Attestation;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTreeLeaf;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;

/**
 * Represents an integrity protected Attestation in a Merkle tree sequence.
 */
public class MerkleTreeAttestation extends MerkleTreeSequenceElement {

    /**
     * Created eagerly so the attestation setters can write into it. The no-argument constructor
     * leaves its element unset, so setAttestation must run before digesting.
     */
    private MerkleTreeLeaf merkleTreeAttestation = new MerkleTreeLeaf();

    public MerkleTreeAttestation() {
    }

    public MerkleTreeAttestation(Attestation attestation) {
        this.merkleTreeAttestation.setDataStructureElement(attestation);
    }

    @Override
    public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) throws CertificateEncodingException, NoSuchAlgorithmException, IOException {
        // Excludes no paths, so every path added to the leaf is hashed.
        merkleTreeAttestation.updateMessageDigest(messageDigest, storageManager);
    }

    public Attestation getAttestation() {
        // Casts the leaf's element, so a leaf set through setMerkleTreeAttestation must hold an
        // Attestation.
        return (Attestation) getMerkleTreeAttestation().getDataStructureElement();
    }

    public void setAttestation(Attestation attestation) {
        this.merkleTreeAttestation.setDataStructureElement(attestation);
    }

    public MerkleTreeLeaf getMerkleTreeAttestation() {
        return merkleTreeAttestation;
    }

    public void setMerkleTreeAttestation(MerkleTreeLeaf merkleTreeAttestation) {
        this.merkleTreeAttestation = merkleTreeAttestation;
    }
}
