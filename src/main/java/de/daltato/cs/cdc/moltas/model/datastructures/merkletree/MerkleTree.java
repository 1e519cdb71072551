/*
 * Builds a complete binary hash tree bottom-up and keeps every level in memory so authentication
 * paths can be derived afterwards. Leaf objects are first reduced to digests, and the leaf level
 * is padded with the Epsilon digest up to a power of two. Each parent is the hash of its left
 * child followed by its right child. getRootDigest and buildAuthenticationPaths read state left by
 * the last build call, so a build must run first.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.merkletree;

import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class MerkleTree {

    /**
     * Levels run from the leaves at index 0 up to the single root at the end, and each level is
     * half the size of the one below.
     */
    private LinkedList<List<MerkleTreeNode>> merkleTree;
    /**
     * Count of leaves before padding; only these get authentication paths.
     */
    private int numberOfRealLeaves;
    /**
     * Number of levels above the leaves, which is also the length of every authentication path.
     */
    private int numberOfLevels;

    /**
     * Hashes each leaf together with all of its existing authentication paths, and attaches new
     * paths only when asked.
     */
    public byte[] buildMerkleTree(List<MerkleTreeLeaf> merkleTreeLeafs, ASN1ObjectIdentifier digestMethod, boolean addAuthenticationPaths, StorageManager storageManager) throws CertificateEncodingException, NoSuchAlgorithmException, IOException {
        return buildMerkleTree(merkleTreeLeafs, digestMethod, addAuthenticationPaths, 0, storageManager);
    }

    /**
     * Never attaches paths, and leaves the last numberOfExcludedAuthenticationPaths paths of each
     * leaf out of its digest, which reproduces the leaf input from before those paths were
     * appended.
     */
    public byte[] buildMerkleTree(List<MerkleTreeLeaf> merkleTreeLeafs, ASN1ObjectIdentifier digestMethod, int numberOfExcludedAuthenticationPaths, StorageManager storageManager) throws CertificateEncodingException, NoSuchAlgorithmException, IOException {
        return buildMerkleTree(merkleTreeLeafs, digestMethod, false, numberOfExcludedAuthenticationPaths, storageManager);
    }

    private byte[] buildMerkleTree(List<MerkleTreeLeaf> merkleTreeLeafs, ASN1ObjectIdentifier digestMethod, boolean addAuthenticationPaths, int numberOfExcludedAuthenticationPaths, StorageManager storageManager) throws CertificateEncodingException, NoSuchAlgorithmException, IOException {
        MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);

        List<byte[]> digests = new ArrayList<>();
        for (MerkleTreeLeaf merkleTreeLeaf : merkleTreeLeafs) {
            // digest() resets the shared instance, so each leaf is hashed from a fresh state.
            merkleTreeLeaf.updateMessageDigest(messageDigest, numberOfExcludedAuthenticationPaths, storageManager);
            digests.add(messageDigest.digest());
        }

        buildMerkleTree(digests, digestMethod);

        if (addAuthenticationPaths) {
            List<AuthenticationPath> authenticationPaths = buildAuthenticationPaths();
            // Paths come back in leaf order and only for real leaves, so path i belongs to
            // merkleTreeLeafs.get(i).
            for (int i = 0; i < authenticationPaths.size(); i++) {
                merkleTreeLeafs.get(i).addAuthenticationPath(authenticationPaths.get(i));
            }
        }

        return getRootDigest();
    }

    public byte[] buildMerkleTree(List<byte[]> leaves, ASN1ObjectIdentifier digestMethod) throws NoSuchAlgorithmException {
        merkleTree = new LinkedList<>();

        // add real leaves
        List<MerkleTreeNode> merkleTreeNodes = new ArrayList<>();
        for (byte[] leaf : leaves) {
            MerkleTreeNode merkleTreeNode = new MerkleTreeNode();
            merkleTreeNode.setDigest(leaf);
            merkleTreeNodes.add(merkleTreeNode);
        }
        numberOfRealLeaves = merkleTreeNodes.size();

        // Rounds log2 of the leaf count up: 5 leaves give log2 5 ≈ 2.32, so 3 levels and 8 leaf
        // slots. A single leaf gives 0 levels, so the root is that leaf's own digest.
        numberOfLevels = (int) Math.ceil(Math.log(numberOfRealLeaves) / Math.log(2));

        // pad with auxiliary leaves
        int requiredLeaves = (int) Math.pow(2, numberOfLevels);
        byte[] epsilonDigest = Epsilon.getDigest(digestMethod);

        while (merkleTreeNodes.size() < requiredLeaves) {
            MerkleTreeNode merkleTreeNode = new MerkleTreeNode();
            merkleTreeNode.setDigest(epsilonDigest);
            merkleTreeNodes.add(merkleTreeNode);
        }

        // add leaves to tree
        merkleTree.add(merkleTreeNodes);

        // rise the tree
        MessageDigest md = MessageDigestFactory.getInstance(digestMethod);
        for (int i = 1; i <= numberOfLevels; i++) {
            List<MerkleTreeNode> previousLevelMerkleTreeNodes = merkleTree.get(i - 1);

            // create array for new nodes in new tree level
            List<MerkleTreeNode> currentLevelMerkleTreeNodes = new ArrayList<>();

            // Pairs are adjacent, and every level below the root has an even size after padding,
            // so j + 1 always exists.
            for (int j = 0; j < previousLevelMerkleTreeNodes.size(); j += 2) {
                MerkleTreeNode left = previousLevelMerkleTreeNodes.get(j);
                MerkleTreeNode right = previousLevelMerkleTreeNodes.get(j + 1);
                MerkleTreeNode parent = new MerkleTreeNode();

                md.update(left.getDigest());
                md.update(right.getDigest());
                parent.setDigest(md.digest());

                parent.setLeft(left);
                parent.setRight(right);

                // Parent links let buildAuthenticationPaths walk from a leaf up to the root.
                left.setParent(parent);
                right.setParent(parent);

                currentLevelMerkleTreeNodes.add(parent);
            }

            merkleTree.add(currentLevelMerkleTreeNodes);
        }

        return getRootDigest();
    }

    public byte[] getRootDigest() {
        return merkleTree.getLast().get(0).getDigest();
    }

    public List<AuthenticationPath> buildAuthenticationPaths() {
        List<AuthenticationPath> result = new ArrayList<>();

        List<MerkleTreeNode> leaves = merkleTree.get(0);
        for (int i = 0; i < numberOfRealLeaves; i++) {
            MerkleTreeNode merkleTreeNode = leaves.get(i);
            MerkleTreeNode parentMerkleTreeNode = merkleTreeNode.getParent();

            List<AuthenticationNode> authenticationNodes = new ArrayList<>();
            // Takes one step per level: it records the sibling's digest and flags it left when the
            // current node is not its parent's left child. This matches the order in which
            // AuthenticationPath.recomputeMerkleTreeRootDigest hashes.
            for (int j = 0; j < numberOfLevels; j++) {
                AuthenticationNode authNode = new AuthenticationNode();
                authNode.setDigest(parentMerkleTreeNode.getSibling(merkleTreeNode).getDigest());
                authNode.setLeft(!parentMerkleTreeNode.isLeft(merkleTreeNode));
                authenticationNodes.add(authNode);

                merkleTreeNode = parentMerkleTreeNode;
                parentMerkleTreeNode = merkleTreeNode.getParent();
            }

            AuthenticationPath authenticationPath = new AuthenticationPath();
            authenticationPath.setAuthenticationNodes(authenticationNodes);
            result.add(authenticationPath);
        }

        return result;
    }
}
