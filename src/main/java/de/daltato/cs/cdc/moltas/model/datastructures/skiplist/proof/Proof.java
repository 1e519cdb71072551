/*
 * Collects proof elements in insertion order and hashes them as one stream: computeDigest gets a
 * digest for the given algorithm identifier and lets each element update it in turn, so the result
 * depends on the order of addProofElement calls.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.skiplist.proof;

import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class Proof {

    private List<ProofElement> elements = new ArrayList<>();

    public byte[] computeDigest(ASN1ObjectIdentifier digestMethod, StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
        // A fresh instance per call keeps repeated computeDigest calls independent of each other.
        MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);
        for(ProofElement proofElement : this.elements) {
            proofElement.updateMessageDigest(messageDigest, storageManager);
        }

        return messageDigest.digest();
    }

    public void addProofElement(ProofElement proofElement) {
        this.elements.add(proofElement);
    }

    public Proof copy() {
        Proof proof = new Proof();
        // Only the list is new, and both proofs hold the same element objects.
        proof.elements.addAll(this.elements);
        return proof;
    }

}
