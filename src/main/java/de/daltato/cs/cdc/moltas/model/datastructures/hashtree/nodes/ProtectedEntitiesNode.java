/*
 * Holds the protected entities of one level in a hash-tree chain, evidence records and signed
 * documents, and links to a single child level. Lookups and verification check this level's
 * entities first and then descend to the child. Its digest folds in the child's digest before the
 * digests of its own entities in list order, so reordering the list changes the result.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.TimeStampTokenException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.EvidenceRecord;
import de.daltato.cs.cdc.moltas.model.ProtectedEntity;
import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;
import de.daltato.cs.cdc.moltas.utilities.xades.XadesBesSignatureVerifier;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import xades4j.utils.XadesProfileResolutionException;

public class ProtectedEntitiesNode extends UnbalancedHashTreeNode {

	/**
	 * The setter stores the given list reference as is, so later changes to that list change this
	 * node's digest.
	 */
	private List<ProtectedEntity> protectedEntities = new ArrayList<ProtectedEntity>();

	@Override
	public boolean containsDocument(String documentObjectId) {
		// Returns true on the first entity that protects the document, otherwise asks the rest of
		// the chain. It returns false at the chain's end, including for an empty list with no
		// child.
		for (ProtectedEntity protectedEntity : protectedEntities) {
			if (protectedEntity.protectsDocument(documentObjectId)) {
				return true;
			}
		}
		if (hasChildNode()) {
			return getChildNode().containsDocument(documentObjectId);
		} else {
			return false;
		}
	}

	@Override
	public void verifyDocument(String documentObjectId, Date verificationDate, StorageManager storageManager,
			InformationService informationService, KeyStore trustAnchors) throws CertificateException,
			CertStoreBuildingException, InsecureAlgorithmException, IOException, KeyStoreException,
			NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException, TimeStampTokenException,
			VerificationInformationCollectorException, VerificationException, XadesProfileResolutionException,
			XMLException {

		// A null documentObjectId means verify every evidence record and signed document at this
		// level and below. A non-null id verifies only the first matching entity and returns,
		// skipping later entities and deeper levels.
		for (ProtectedEntity protectedEntity : protectedEntities) {
			if (protectedEntity instanceof EvidenceRecord) {
				EvidenceRecord evidenceRecord = (EvidenceRecord) protectedEntity;
				// Evidence records are matched by searching their nested data structure for the
				// document.
				if (documentObjectId == null
						|| evidenceRecord.getDataStructure().containsDocument(documentObjectId)) {
					if (documentObjectId == null) {
						// The nested record is verified in full, and the loop then moves on to the
						// next entity.
						evidenceRecord.getDataStructure().verify(verificationDate, storageManager, informationService,
								trustAnchors);
					} else {
						evidenceRecord.getDataStructure().verifyDocument(documentObjectId, verificationDate,
								storageManager, informationService, trustAnchors);
						return;
					}
				}
			} else if (protectedEntity instanceof SignedDocument) {
				SignedDocument signedDocument = (SignedDocument) protectedEntity;
				if (documentObjectId == null || signedDocument.protectsDocument(documentObjectId)) {
					// Checks the signed document's XAdES-BES signature at the given date against
					// the caller's trust anchors.
					XadesBesSignatureVerifier xadesBesSignatureVerifier = new XadesBesSignatureVerifier(
							signedDocument, storageManager, informationService, trustAnchors);
					xadesBesSignatureVerifier.verify(verificationDate);

					if (documentObjectId != null) {
						return;
					}
				}
			}
		}

		// Reached for a null id, or when no entity here matched, so the search goes one level
		// down; with no child it ends without error.
		if (hasChildNode()) {
			getChildNode().verifyDocument(documentObjectId, verificationDate, storageManager, informationService,
					trustAnchors);
		}
	}

	public List<ProtectedEntity> getProtectedEntities() {
		return protectedEntities;
	}

	public void setProtectedEntities(List<ProtectedEntity> protectedEntities) {
		this.protectedEntities = protectedEntities;
	}

	/**
	 * Hashes the child's digest up to node, skipped when this is node or at the chain's end, then
	 * each entity's digest. Example: entity E with a child entities node holding F and no child
	 * gives H(H(digest F) + digest E). An empty list with no child gives the digest of empty
	 * input.
	 */
	@Override
	public byte[] computeDigestUntilNode(UnbalancedHashTreeNode node, ASN1ObjectIdentifier digestMethodOid,
			StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethodOid);
		if (this != node && hasChildNode()) {
			messageDigest.update(getChildNode().computeDigestUntilNode(node, digestMethodOid, storageManager));
		}
		for (ProtectedEntity protectedEntity : protectedEntities) {
			messageDigest.update(protectedEntity.computeDigest(digestMethodOid, storageManager));
		}

		return messageDigest.digest();
	}

}
