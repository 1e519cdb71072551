/*
 * Holds the ordered sibling digests needed to climb from one Merkle tree leaf to the root. It can
 * recompute that root from a leaf digest, or feed the path itself into a caller's digest. Each
 * node's left flag decides whether its digest is hashed before or after the running value.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.merkletree;

import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class AuthenticationPath {

    private List<AuthenticationNode> authenticationNodes;

    /**
     * Starts from the leaf digest and walks the nodes from bottom to top, hashing the sibling and
     * the running value in the flagged order; an empty path returns the leaf unchanged.
     */
    public byte[] recomputeMerkleTreeRootDigest(byte[] leaf, ASN1ObjectIdentifier digestMethod) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigestFactory.getInstance(digestMethod);

        byte[] result = leaf;
        for (AuthenticationNode authenticationNode : authenticationNodes) {
            if (authenticationNode.isLeft()) {
                md.update(authenticationNode.getDigest());
                md.update(result);
            } else {
                md.update(result);
                md.update(authenticationNode.getDigest());
            }
            result = md.digest();
        }

        return result;
    }

    public void updateMessageDigest(MessageDigest messageDigest) {
        for (AuthenticationNode authenticationNode : authenticationNodes) {
            authenticationNode.updateMessageDigest(messageDigest);
        }
    }

    public List<AuthenticationNode> getAuthenticationNodes() {
        return authenticationNodes;
    }

    public void setAuthenticationNodes(List<AuthenticationNode> authenticationNodes) {
        this.authenticationNodes = authenticationNodes;
    }
}
