/*
 * Base for nodes of a hash tree shaped as a singly linked chain: each node holds at most one
 * child, and every operation starts at a node and works downward. Subclasses decide what a level
 * protects and how it is verified. Digests come from computeDigestUntilNode, which takes an
 * optional stop node.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.TimeStampTokenException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import xades4j.utils.XadesProfileResolutionException;

public abstract class UnbalancedHashTreeNode {

	/**
	 * Null marks the end of the chain; hasChildNode tests exactly this.
	 */
	private UnbalancedHashTreeNode childNode;

	public abstract boolean containsDocument(String documentObjectId);

	public abstract void verifyDocument(String documentObjectId, Date verificationDate,
			StorageManager storageManager, InformationService informationService, KeyStore trustAnchors)
			throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, IOException,
			KeyStoreException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException,
			TimeStampTokenException, VerificationInformationCollectorException, VerificationException,
			XadesProfileResolutionException, XMLException;

	/**
	 * A null stop node never equals any node, so the digest runs through the whole chain below
	 * this one.
	 */
	public byte[] computeDigest(ASN1ObjectIdentifier digestMethod, StorageManager storageManager)
			throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
		return computeDigestUntilNode(null, digestMethod, storageManager);
	}

	/**
	 * Implementations in these classes hash the child's result first and stop descending at node,
	 * whose own content is still included.
	 */
	public abstract byte[] computeDigestUntilNode(UnbalancedHashTreeNode node, ASN1ObjectIdentifier digestMethodOid,
			StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException;

	public boolean hasChildNode() {
		return childNode != null;
	}

	public UnbalancedHashTreeNode getChildNode() {
		return childNode;
	}

	/**
	 * Replaces the link outright, so any chain below the previous child is no longer reached from
	 * this node.
	 */
	public void setChildNode(UnbalancedHashTreeNode childNode) {
		this.childNode = childNode;
	}

}
