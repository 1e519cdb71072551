/*
 * Tests that MerkleTree builds a root digest from SHA-256 leaf digests and that its authentication
 * paths lead from each leaf back to that root. buildMerkleTree runs first, and the second test
 * then calls buildAuthenticationPaths on that same instance to get one path per leaf.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.merkletree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.tsp.TSPAlgorithms;
import org.junit.Test;

public class MerkleTreeTest {

    /**
     * Each leaf is the SHA-256 digest of "leaf 0", "leaf 1" and so on, so the leaves differ from
     * each other but are the same on every call.
     */
    private static List<byte[]> leaves(int count) throws Exception {
        List<byte[]> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            result.add(MessageDigestFactory.getInstance(TSPAlgorithms.SHA256).digest(("leaf " + i).getBytes()));
        }
        return result;
    }

    @Test
    public void rootOfTwoLeavesHashesThemInOrder() throws Exception {
        List<byte[]> leaves = leaves(2);
        MessageDigest messageDigest = MessageDigestFactory.getInstance(TSPAlgorithms.SHA256);
        // For two leaves the expected root is one digest over leaf 0 followed by leaf 1, with the
        // leaves themselves not hashed again.
        messageDigest.update(leaves.get(0));
        messageDigest.update(leaves.get(1));

        assertArrayEquals(messageDigest.digest(), new MerkleTree().buildMerkleTree(leaves, TSPAlgorithms.SHA256));
    }

    @Test
    public void everyAuthenticationPathOfAPaddedTreeRecomputesTheRoot() throws Exception {
        // Five leaves are not a power of two. Three nodes per path matches a tree padded to eight
        // leaves (2^3), with one sibling per level.
        List<byte[]> leaves = leaves(5);
        MerkleTree merkleTree = new MerkleTree();
        byte[] root = merkleTree.buildMerkleTree(leaves, TSPAlgorithms.SHA256);

        List<AuthenticationPath> authenticationPaths = merkleTree.buildAuthenticationPaths();
        assertEquals(5, authenticationPaths.size());
        for (int i = 0; i < leaves.size(); i++) {
            assertEquals(3, authenticationPaths.get(i).getAuthenticationNodes().size());
            // Every one of the five leaves, including those whose siblings come from padding, must
            // recompute exactly the root returned by buildMerkleTree.
            assertArrayEquals(root, authenticationPaths.get(i).recomputeMerkleTreeRootDigest(leaves.get(i), TSPAlgorithms.SHA256));
        }
    }
}
