/*
 * Holds a group of protected entities as one Merkle tree sequence element, with each entity
 * wrapped in its own MerkleTreeLeaf. Digesting feeds the leaves in list order, each with all of
 * its authentication paths, so reordering entities or adding paths changes the result.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements;

import de.daltato.cs.cdc.moltas.model.ProtectedEntity;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTreeLeaf;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents an integrity protected protected entity set in a Merkle tree sequence.
 */
public class MerkleTreeProtectedEntitySet extends MerkleTreeSequenceElement {

    private List<MerkleTreeLeaf> merkleTreeProtectedEntites = new ArrayList<>();

    public MerkleTreeProtectedEntitySet() {
    }

    /**
     * Keeps the input order, which fixes the order in which the entities are digested.
     */
    public MerkleTreeProtectedEntitySet(List<? extends ProtectedEntity> protectedEntities) {
        for (ProtectedEntity protectedEntity : protectedEntities) {
            MerkleTreeLeaf merkleTreeLeaf = new MerkleTreeLeaf(protectedEntity);
            merkleTreeProtectedEntites.add(merkleTreeLeaf);
        }
    }

    /**
     * Scans linearly and returns true at the first entity that protects the document; an empty set
     * returns false.
     */
    public boolean containsDocument(String documentObjectId) {
        for (MerkleTreeLeaf merkleTreeLeaf : merkleTreeProtectedEntites) {
            if (((ProtectedEntity) merkleTreeLeaf.getDataStructureElement()).protectsDocument(documentObjectId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
        for (MerkleTreeLeaf merkleTreeLeaf : merkleTreeProtectedEntites) {
            merkleTreeLeaf.updateMessageDigest(messageDigest, storageManager);
        }
    }

    /**
     * Builds a new list on each call, so changes to that list leave the set untouched, though the
     * entities are the same objects.
     */
    public List<ProtectedEntity> getProtectedEntities() {
        List<ProtectedEntity> result = new ArrayList<>();
        for (MerkleTreeLeaf merkleTreeLeaf : merkleTreeProtectedEntites) {
            result.add((ProtectedEntity) merkleTreeLeaf.getDataStructureElement());
        }
        return result;
    }

    /**
     * Returns the live list, so changes made through it alter what is digested.
     */
    public List<MerkleTreeLeaf> getMerkleTreeProtectedEntites() {
        return merkleTreeProtectedEntites;
    }

    public void setMerkleTreeProtectedEntites(List<MerkleTreeLeaf> merkleTreeProtectedEntites) {
        this.merkleTreeProtectedEntites = merkleTreeProtectedEntites;
    }
}
