/*
 * A node of a Merkle tree that holds its digest and links to both children and its parent, so that
 * a walk up from a leaf can find the sibling at each level with getSibling and isLeft.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.merkletree;

/**
 * Represents a node of a Merkle tree.
 */
public class MerkleTreeNode {

    private byte[] digest;
    private MerkleTreeNode left;
    private MerkleTreeNode right;
    private MerkleTreeNode parent;

    public MerkleTreeNode getSibling(MerkleTreeNode child) {
        // Compares by reference: any node that is not the left child gets the left child back, not
        // only the right child.
        return isLeft(child) ? right : left;
    }

    public boolean isLeft(MerkleTreeNode child) {
        return left == child;
    }

    public byte[] getDigest() {
        return digest;
    }

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }

    public void setLeft(MerkleTreeNode left) {
        this.left = left;
    }

    public void setRight(MerkleTreeNode right) {
        this.right = right;
    }

    public MerkleTreeNode getParent() {
        return parent;
    }

    public void setParent(MerkleTreeNode parent) {
        this.parent = parent;
    }
}
