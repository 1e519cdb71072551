package de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements;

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
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureElement;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTree;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTreeLeaf;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.Skiplist;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.SkiplistSequence;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.digest.CachedDigest;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.proof.Proof;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.xades.XadesBesSignatureVerifier;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import xades4j.utils.XadesProfileResolutionException;

/**
 * A skip-list element containing a set of protected entities.
 *
 */
public class SkiplistProtectedEntitySetElement extends SkiplistElement {

	/**
	 * Leaves of this element's Merkle tree. The list must be non-empty, since computeDataDigest
	 * reads the first leaf.
	 */
	private List<MerkleTreeLeaf> protectedEntities;

	private CachedDigest cachedDigest;

	/**
	 * Proofs already built, keyed by target skip-list position.
	 */
	private Map<Integer, Proof> proofs = new HashMap<>();

	/**
	 * Prepares a proof for an overwriting document.
	 *
	 * @param targetSkiplistPosition the target skip-list's position.
	 *
	 * @param skiplist the current skip-list.
	 *
	 * @param skiplistSequence all available skip-lists.
	 *
	 * @return the proof.
	 */
	public Proof prepareProof(int targetSkiplistPosition, Skiplist skiplist, SkiplistSequence skiplistSequence) {
		// Position after which intermediate skip-lists are added. It is moved when a cached proof
		// for a lower target is reused.
		int skiplistPosition = skiplist.getPosition();
		Proof result = null;
		// A cached proof is returned as the same instance, so all callers share it.
		if (this.proofs.containsKey(targetSkiplistPosition)) {
			return this.proofs.get(targetSkiplistPosition);
		}

		// Reuses the nearest cached proof for a lower target. A proof for target i already covers
		// skip-lists up to i - 1, so extension resumes at i. Key 0 is never looked up.
		for (int i = targetSkiplistPosition - 1; i > 0; --i) {
			if (this.proofs.containsKey(i)) {
				skiplistPosition = i - 1;
				result = this.proofs.get(i).copy();
				break;
			}
		}
		// A fresh proof starts with this element's subpath in its own skip-list.
		if (result == null) {
			result = new Proof();
			result.addProofElement(
				skiplist.buildSubpath(this.getPosition())
			);
		}
		// Each skip-list strictly between the start and the target adds its subpath from element 0
		// and that element's Merkle root digest. For example, an element in skip-list 2 with
		// target 5 adds skip-lists 3 and 4. A later target 7 copies that proof and adds 5 and 6.
		for (int i = skiplistPosition + 1; i < targetSkiplistPosition; ++i) {
			Skiplist referenceSkiplist = skiplistSequence.getSkiplists().get(i);
			result.addProofElement(referenceSkiplist.buildSubpath(0));
			// The first element of every intermediate skip-list must be a Merkle tree root digest
			// element, otherwise a ClassCastException is thrown.
			result.addProofElement(((SkiplistMerkleTreeRootDigestElement)referenceSkiplist.getElements().getFirst()).getMerkleTreeRootDigest());
		}
		this.proofs.put(targetSkiplistPosition, result);
		return result;
	}

	/**
	 * Verifies all documents starting with this element.
	 *
	 * @param storageManager the currently used storage manager.
	 *
	 * @param informationService the used information service.
	 *
	 * @param trustAnchors the policy-specific trust anchors.
	 *
	 * @throws CertificateException if the certificates in the signed documents
	 *                              cannot be decoded.
	 *
	 * @throws KeyStoreException if there was an issue accessing a key store.
	 *
	 * @throws NoSuchAlgorithmException if the algorithm used for message digests
	 *                                  cannot be found.
	 *
	 * @throws NoSuchRsaKeyLengthException if the length of the public key used in
	 *                                     a signed document does not have a known
	 *                                     key identifier.
	 *
	 * @throws SignatureException if a network error occurs while retrieving
	 *                            cross-certificates or certificate status
	 *                            information.
	 *
	 * @throws XadesProfileResolutionException if the profile of a signed document
	 *                                         cannot be resolved.
	 *
	 * @throws CertStoreBuildingException if the CertStore cannot be built.
	 *
	 * @throws InsecureAlgorithmException if one of the involved services uses an
	 *                                    insecure digest method.
	 *
	 * @throws IOException if an evidence record could not be decoded or a network
	 *                     error occurs while retrieving a time-stamp token over the
	 *                     network.
	 *
	 * @throws TimeStampTokenException if a time-stamp token included in a signed
	 *                                 document or an evidence record cannot be
	 *                                 verified.
	 *
	 * @throws VerificationInformationCollectorException if no verification
	 *                                                   information can be
	 *                                                   collected for an evidence
	 *                                                   record.
	 *
	 * @throws VerificationException if an evidence record's time-stamp token chain
	 *                               or hash tree chain contains an invalid
	 *                               time-stamp token, the considered message
	 *                               digest does not occur in the corresponding
	 *                               reduced hash tree, or the verification date
	 *                               is not within range of the corresponding
	 *                               time-stamp token's validity period.
	 *
	 * @throws XMLException if a signed document could not be processed.
	 *
	 */
	public void verifyDocuments(StorageManager storageManager, InformationService informationService, KeyStore trustAnchors) throws CertificateException, KeyStoreException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException, XadesProfileResolutionException, CertStoreBuildingException, InsecureAlgorithmException, IOException, TimeStampTokenException, VerificationInformationCollectorException, VerificationException, XMLException {
		// Documents are checked at this element's attestation creation date, not at the stored
		// verification date.
		Date verificationDate = this.getAttestation().extractCreationDate();
		for (MerkleTreeLeaf merkleTreeLeaf: protectedEntities) {
			DataStructureElement dataStructureElement = merkleTreeLeaf.getDataStructureElement();
			// Leaves holding other element types are skipped without any check.
			if (dataStructureElement instanceof EvidenceRecord) {
				EvidenceRecord evidenceRecord = (EvidenceRecord)dataStructureElement;
				evidenceRecord.getDataStructure().verify(
					verificationDate,
					storageManager,
					informationService,
					trustAnchors
				);
			} else if (dataStructureElement instanceof SignedDocument) {
				SignedDocument signedDocument = (SignedDocument)dataStructureElement;
				XadesBesSignatureVerifier xadesBesSignatureVerifier
					= new XadesBesSignatureVerifier(
						signedDocument,
						storageManager,
						informationService,
						trustAnchors
					);
				xadesBesSignatureVerifier.verify(verificationDate);
			}
		}
	}

	/**
	 * Checks whether this skip-list element contains the document.
	 *
	 * @param documentObjectId the document's object identifier.
	 *
	 * @return whether the document is contained.
	 */
	public boolean containsDocument(String documentObjectId) {
		return this.findDocument(documentObjectId) != null;
	}

	@Override
	public byte[] computeDataDigest(ASN1ObjectIdentifier digestMethod, StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
		MerkleTree merkleTree = new MerkleTree();
		int numberOfAuthenticationPaths = 0;
		// Only the first leaf's path count is read, and it is used for the whole tree; null paths
		// count as zero. An empty list throws IndexOutOfBoundsException.
		if (this.protectedEntities.get(0).getAuthenticationPaths() != null) {
			numberOfAuthenticationPaths = this.protectedEntities.get(0).getAuthenticationPaths().size();
		}
		return merkleTree.buildMerkleTree(this.protectedEntities, digestMethod, numberOfAuthenticationPaths, storageManager);
	}

	@Override
	public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
		// Base fields, then leaves in list order, then the cached digest. Reordering changes the
		// digest.
		super.updateMessageDigest(messageDigest, storageManager);
		for (MerkleTreeLeaf merkleTreeLeaf: this.protectedEntities) {
			merkleTreeLeaf.updateMessageDigest(messageDigest, storageManager);
		}
		this.cachedDigest.updateMessageDigest(messageDigest, storageManager);
	}

	/**
	 * Finds the document specified by the document object identifier within the
	 * skip-list element's Merkle tree.
	 *
	 * @param documentObjectId the document object identifier.
	 *
	 * @return the Merkle tree leaf containing the document, or {@code null} when
	 *         not found.
	 */
	public MerkleTreeLeaf findDocument(String documentObjectId) {
		for (MerkleTreeLeaf merkleTreeLeaf: this.protectedEntities) {
			// Every leaf's element is cast to ProtectedEntity, and the first match wins.
			if (((ProtectedEntity)merkleTreeLeaf.getDataStructureElement()).protectsDocument(documentObjectId)) {
				return merkleTreeLeaf;
			}
		}
		return null;
	}

	/**
	 * @return the list of protected entities as the elements of this skip-list
	 *         element's Merkle tree's leaf nodes.
	 */
	public List<MerkleTreeLeaf> getProtectedEntities() {
		return protectedEntities;
	}

	/**
	 * Updates the skip-list element's protected entities.
	 *
	 * @param protectedEntities the new protected entities.
	 */
	public void setProtectedEntities(List<MerkleTreeLeaf> protectedEntities) {
		this.protectedEntities = protectedEntities;
	}

	/**
	 * @return the cached digest.
	 */
	public CachedDigest getCachedDigest() {
		return cachedDigest;
	}

	/**
	 * Updates the skip-list element's cached digest.
	 *
	 * @param cachedDigest the new cached digest.
	 */
	public void setCachedDigest(CachedDigest cachedDigest) {
		this.cachedDigest = cachedDigest;
	}

}
