/*
 * Hashing contract for one part of a data structure, with the same two methods as DataStructure: a
 * one-shot digest chosen by an ASN.1 OID, and feeding a MessageDigest supplied by the caller, both
 * given a StorageManager.
 */
package de.daltato.cs.cdc.moltas.model.datastructures;

import de.daltato.cs.cdc.moltas.services.storage.StorageManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface DataStructureElement {

	byte[] computeDigest(ASN1ObjectIdentifier digestAlgorithmOid, StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException;

	void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException;

}
