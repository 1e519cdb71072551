/*
 * Verifies and hashes the attestation levels of a hash-tree chain, where each node keeps one
 * attestation and links to a single child. Verification checks an attestation against a digest of
 * the nodes beneath it. It then hands the timestamp's creation date down to the child, so older
 * levels are checked as of that moment. A notarial attestation must sit directly above a node
 * holding a signature-based timestamp, and its certificate becomes the only trust anchor for that
 * timestamp.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.TimeStampTokenException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.attestation.Attestation;
import de.daltato.cs.cdc.moltas.model.attestation.NotarialAttestation;
import de.daltato.cs.cdc.moltas.model.attestation.SignatureBasedTimeStamp;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;
import de.daltato.cs.cdc.moltas.utilities.certificates.TrustAnchorKeyStoreCreator;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import xades4j.utils.XadesProfileResolutionException;

public class AttestationNode extends UnbalancedHashTreeNode {

	/**
	 * verifyDocument acts only on a NotarialAttestation or a SignatureBasedTimeStamp; any other
	 * type returns without any check.
	 */
	private Attestation attestation;

	@Override
	public boolean containsDocument(String documentObjectId) {
		// Attestation nodes hold no documents of their own, so the answer comes from the chain
		// below.
		return getChildNode().containsDocument(documentObjectId);
	}

	@Override
	public void verifyDocument(String documentObjectId, Date verificationDate, StorageManager storageManager,
			InformationService informationService, KeyStore trustAnchors) throws CertificateException,
			CertStoreBuildingException, InsecureAlgorithmException, IOException, KeyStoreException,
			NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException, TimeStampTokenException,
			VerificationInformationCollectorException, VerificationException, XadesProfileResolutionException,
			XMLException {

		if (attestation instanceof NotarialAttestation) {
			NotarialAttestation notarialAttestation = (NotarialAttestation) attestation;
			// The casts require the child to be an AttestationNode whose attestation is a
			// SignatureBasedTimeStamp; any other shape throws ClassCastException.
			AttestationNode timestampNode = (AttestationNode) getChildNode();
			SignatureBasedTimeStamp signatureBasedTimeStamp = (SignatureBasedTimeStamp) timestampNode.getAttestation();

			// The notarial attestation covers the timestamp's own digest, hashed with the notary's
			// latest digest method, and is checked at the caller's verification date.
			byte[] timestampDigest = signatureBasedTimeStamp.computeDigest(
					notarialAttestation.extractLatestDigestMethod(), storageManager);
			notarialAttestation.verify(verificationDate, Collections.singletonList(timestampDigest), informationService,
					trustAnchors);

			X509Certificate certificate = notarialAttestation.getCertificate();
			// The notary's certificate is the sole anchor for the timestamp below, which is then
			// checked as of the notarial creation date rather than the caller's date.
			KeyStore tsaTrustAnchor = TrustAnchorKeyStoreCreator.createTrustAnchorKeyStore(certificate);

			ASN1ObjectIdentifier digestMethod = signatureBasedTimeStamp.extractLatestDigestMethod();

			byte[] digest;
			// A new digest method means the timestamp covers the whole chain beneath it rehashed.
			// Otherwise it covers nodes down to the next attestation node, whose attestation is
			// hashed but not its subtree. If no such node exists, that is the whole chain.
			if (signatureBasedTimeStamp.isNewDigestMethod()) {
				digest = timestampNode.getChildNode().computeDigest(digestMethod, storageManager);
			} else {

				digest = timestampNode.getChildNode().computeDigestUntilNode(timestampNode.findPreviousAttestationNode(),
						digestMethod, storageManager);
			}
			signatureBasedTimeStamp.verify(notarialAttestation.extractCreationDate(), Collections.singletonList(digest),
					informationService, tsaTrustAnchor);

			// Recursion skips the timestamp node just checked and continues below it, using the
			// timestamp's creation date as the new verification date.
			timestampNode.getChildNode().verifyDocument(documentObjectId, signatureBasedTimeStamp.extractCreationDate(),
					storageManager, informationService, trustAnchors);

		} else if (attestation instanceof SignatureBasedTimeStamp) {
			SignatureBasedTimeStamp signatureBasedTimeStamp = (SignatureBasedTimeStamp) attestation;

			ASN1ObjectIdentifier digestMethod = signatureBasedTimeStamp.extractLatestDigestMethod();
			byte[] digest;

			if (signatureBasedTimeStamp.isNewDigestMethod()) {
				digest = getChildNode().computeDigest(digestMethod, storageManager);
			} else {
				digest = getChildNode().computeDigestUntilNode(findPreviousAttestationNode(), digestMethod,
						storageManager);
			}
			signatureBasedTimeStamp.verify(verificationDate, Collections.singletonList(digest), informationService,
					trustAnchors);

			// Lower levels are checked at the time this timestamp was created, not at the caller's
			// date.
			getChildNode().verifyDocument(documentObjectId, signatureBasedTimeStamp.extractCreationDate(),
					storageManager, informationService, trustAnchors);
		}

	}

	/**
	 * Walks the chain starting below this node and returns the first AttestationNode met, or null.
	 * Passing that null to computeDigestUntilNode hashes to the chain's end.
	 */
	public AttestationNode findPreviousAttestationNode() {
		UnbalancedHashTreeNode currentNode = this;
		while (currentNode.hasChildNode()) {
			currentNode = currentNode.getChildNode();
			if (currentNode instanceof AttestationNode) {
				return (AttestationNode) currentNode;
			}
		}
		return null;
	}

	public Attestation getAttestation() {
		return attestation;
	}

	public void setAttestation(Attestation attestation) {
		this.attestation = attestation;
	}

	/**
	 * Hashes the child's digest up to node, then this attestation's digest; when this is node, the
	 * child is left out. Example: for chain T1 -> P -> T2 -> Q, T1.computeDigestUntilNode(T2)
	 * gives H(H(H(att T2) + P's entities) + att T1), with Q excluded.
	 */
	@Override
	public byte[] computeDigestUntilNode(UnbalancedHashTreeNode node, ASN1ObjectIdentifier digestMethodOid,
			StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethodOid);
		if (this != node) {
			messageDigest.update(getChildNode().computeDigestUntilNode(node, digestMethodOid, storageManager));
		}
		messageDigest.update(attestation.computeDigest(digestMethodOid, storageManager));
		return messageDigest.digest();
	}
}
