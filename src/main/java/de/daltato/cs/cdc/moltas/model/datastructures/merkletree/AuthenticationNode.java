package de.daltato.cs.cdc.moltas.model.datastructures.merkletree;

import java.security.MessageDigest;

/**
 * Represents a node of an authentication path: the digest of a sibling and whether it is the left one.
 */
public class AuthenticationNode {

    private byte[] digest;
    private boolean left;

    public void updateMessageDigest(MessageDigest messageDigest) {
        messageDigest.update(digest);
    }

    public byte[] getDigest() {
        return digest;
    }

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }
}
