/*
 * Wraps one data structure element as a Merkle tree leaf that also collects the authentication
 * paths of every tree it has been placed in. Its digest input is the element followed by its paths
 * in the order they were added, so adding a path changes the leaf's digest in any later tree.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.merkletree;

import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureElement;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class MerkleTreeLeaf {

    private DataStructureElement dataStructureElement;
    /**
     * Null until the first path is added, and treated as no paths when digesting.
     */
    private List<AuthenticationPath> authenticationPaths;

    public MerkleTreeLeaf() {
    }

    public MerkleTreeLeaf(DataStructureElement dataStructureElement) {
        this.dataStructureElement = dataStructureElement;
    }

    public byte[] computeDigest(ASN1ObjectIdentifier digestMethod, StorageManager storageManager) throws CertificateEncodingException, NoSuchAlgorithmException, IOException {
        return computeDigest(digestMethod, 0, storageManager);
    }

    public byte[] computeDigest(ASN1ObjectIdentifier digestMethod, int numberOfExcludedAuthenticationPaths, StorageManager storageManager) throws CertificateEncodingException, NoSuchAlgorithmException, IOException {
        // Uses a fresh digest instance so the result does not depend on any caller state.
        MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);
        updateMessageDigest(messageDigest, numberOfExcludedAuthenticationPaths, storageManager);
        return messageDigest.digest();
    }

    public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) throws CertificateEncodingException, NoSuchAlgorithmException, IOException {
        updateMessageDigest(messageDigest, 0, storageManager);
    }

    /**
     * Feeds the element, then every path except the last numberOfExcludedAuthenticationPaths. With
     * 3 paths and 1 excluded, paths 0 and 1 are hashed; an excluded count at or above the list
     * size adds no paths. The element must be set before this is called.
     */
    public void updateMessageDigest(MessageDigest messageDigest, int numberOfExcludedAuthenticationPaths, StorageManager storageManager) throws CertificateEncodingException, NoSuchAlgorithmException, IOException {
        dataStructureElement.updateMessageDigest(messageDigest, storageManager);

        if (authenticationPaths != null) {
            for (int i = 0; i < authenticationPaths.size() - numberOfExcludedAuthenticationPaths; i++) {
                authenticationPaths.get(i).updateMessageDigest(messageDigest);
            }
        }
    }

    public DataStructureElement getDataStructureElement() {
        return dataStructureElement;
    }

    public void setDataStructureElement(DataStructureElement dataStructureElement) {
        this.dataStructureElement = dataStructureElement;
    }

    /**
     * Appends, so the newest path is the one that an exclusion count of 1 skips.
     */
    public void addAuthenticationPath(AuthenticationPath authenticationPath) {
        if (authenticationPaths == null) {
            authenticationPaths = new ArrayList<>();
        }
        authenticationPaths.add(authenticationPath);
    }

    public List<AuthenticationPath> getAuthenticationPaths() {
        return authenticationPaths;
    }

    public void setAuthenticationPaths(List<AuthenticationPath> authenticationPaths) {
        this.authenticationPaths = authenticationPaths;
    }
}
