package de.daltato.cs.cdc.moltas.model.datastructures.skiplist;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.InternalServiceErrorException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.TimeStampTokenException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.EvidenceRecord;
import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.model.attestation.Attestation;
import de.daltato.cs.cdc.moltas.model.configuration.UpdateParameters;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructure;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureElement;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.AuthenticationPath;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTree;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTreeLeaf;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistMerkleTreeRootDigestElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistProtectedEntitySetElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.proof.Proof;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;
import de.daltato.cs.cdc.moltas.utilities.MethodMappings;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.ServiceUnavailableException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import xades4j.providers.TimeStampTokenGenerationException;
import xades4j.utils.XadesProfileResolutionException;

/**
 * Represents a sequence of {@link Skiplist}s computed with different digest methods.
 *
 */
public class SkiplistSequence implements DataStructure {
    /**
	 * The list of skiplists.
	 */
    private LinkedList<Skiplist> skiplists = new LinkedList<Skiplist>();

    /**
     * Adds the documents to the last skiplist. An empty sequence gets its first skiplist with the
     * requested digest method whatever the new-digest-method flag says. Otherwise a new skiplist
     * is opened only when the flag is set, not when the method merely differs.
     */
    @Override
    public void addDocuments(List<SignedDocument> signedDocuments, UpdateParameters updateParameters,
    		StorageManager storageManager)
    				throws CertificateException, InsecureAlgorithmException, IOException, InternalServiceErrorException,
    				NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException,
    				SignatureException, TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
    				VerificationInformationCollectorException, XMLException {

    	// if we don't have skiplists yet, create a new skiplist with the given documents
    	if (skiplists.size() == 0){
    		Skiplist skiplist = new Skiplist();
    		// Always 0 here, since the list is empty.
    		skiplist.setPosition(skiplists.size());
    		skiplist.setDigestMethod(MethodMappings.getDigestMethodOidFromName(updateParameters.getDigestMethodName()));
    		skiplist.addProtectedEntities(signedDocuments, updateParameters, storageManager);
    		skiplists.add(skiplist);
    	}
    	else {
    		// add given documents to last skiplist, updating the sequence if necessary
    		if (updateParameters.isNewDigestMethod()){
    			update(updateParameters, storageManager);
    		}
    		skiplists.getLast().addProtectedEntities(signedDocuments, updateParameters, storageManager);
    	}
    }

    /**
     * Adds an evidence record as a single protected entity. Unlike addDocuments, a new skiplist is
     * also opened when the last skiplist's digest method differs from the requested one, even if
     * the flag is not set.
     */
    @Override
    public void migrate(EvidenceRecord evidenceRecord, UpdateParameters updateParameters,
    		StorageManager storageManager)
    				throws CertificateException, InsecureAlgorithmException, IOException, InternalServiceErrorException,
    				NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException,
    				SignatureException, TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
    				VerificationInformationCollectorException, XMLException {
    	// get digest method OID to check if we have a new one later
    	ASN1ObjectIdentifier digestMethod = MethodMappings.getDigestMethodOidFromName(updateParameters.getDigestMethodName());

    	if (skiplists.size() == 0){
    		Skiplist skiplist = new Skiplist();
    		skiplist.setPosition(skiplists.size());
    		skiplist.setDigestMethod(MethodMappings.getDigestMethodOidFromName(updateParameters.getDigestMethodName()));
    		skiplist.addProtectedEntities(Collections.singletonList(evidenceRecord), updateParameters, storageManager);
    		skiplists.add(skiplist);
    	}
    	else{
    		// update sequence if we have a new digest method
    		if (updateParameters.isNewDigestMethod()
    				|| !skiplists.getLast().getDigestMethod().equals(digestMethod)) {
    			// Setting the flag on the caller's object makes update open a new skiplist. The
    			// flag stays set afterwards, both for the addProtectedEntities call below and for
    			// the caller.
    			updateParameters.setNewDigestMethod(true);
    			update(updateParameters, storageManager);
    		}
    		skiplists.getLast().addProtectedEntities(Collections.singletonList(evidenceRecord), updateParameters, storageManager);
    	}
    }

    /**
     * Either opens a new skiplist whose first element is the Merkle tree root digest over all
     * existing skiplists, or updates the last skiplist under its current digest method. With the
     * flag unset the sequence must not be empty, since getLast throws NoSuchElementException.
     */
    @Override
    public void update(UpdateParameters updateParameters, StorageManager storageManager)
    		throws CertificateException, InsecureAlgorithmException, IOException, InternalServiceErrorException,
    		NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException, SignatureException,
    		TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
    		VerificationInformationCollectorException, XMLException{
    	//If we have a new digest method, add a new skiplist starting with the merkle tree root digest over the previous skiplists.
    	if (updateParameters.isNewDigestMethod()) {
    		// update the last attestation before the digest method changes
    		// (If the DataStructure is empty we set it up during this update.)
    		if (skiplists.size() > 0){
    			SkiplistElement lastSkiplistElement = skiplists.getLast().getElements().getLast();
    			Attestation lastAttestationWithOldMethod = lastSkiplistElement.getAttestation();
    			// Done before the new skiplist is started, while this attestation is still the
    			// newest one under the old digest method.
    			lastAttestationWithOldMethod.collectVerificationInformation();
    		}

    		ASN1ObjectIdentifier digestMethod = MethodMappings.getDigestMethodOidFromName(updateParameters.getDigestMethodName());

    		// create a new skiplist
    		Skiplist skiplist = new Skiplist();
    		// The position is set to the current size before the skiplist is appended, so each
    		// skiplist's position equals its index; verifyDocument indexes the list by position.
    		skiplist.setPosition(skiplists.size());
    		skiplist.setDigestMethod(digestMethod);

    		// build merkle tree root digest over the existing skiplists
    		byte[] merkleTreeRootDigest = buildMerkleTree(skiplists.size(), digestMethod, true, storageManager);

    		// verify and verifyDocument cast the first element of every skiplist after the first
    		// to SkiplistMerkleTreeRootDigestElement, so the root digest has to be the first
    		// element of the new skiplist, before any documents are added.
    		skiplist.addMerkleTreeRootDigest(merkleTreeRootDigest, updateParameters);

    		// Appending only now keeps the new, empty skiplist out of the Merkle tree built above.
    		skiplists.add(skiplist);
    	}
    	// otherwise update the current skiplist
    	else {
    		skiplists.getLast().update(updateParameters);
    	}
    }


    /**
     * A document counts as contained if any skiplist holds it; false for an empty sequence.
     */
    @Override
    public boolean containsDocument(String documentObjectId) {
    	// document exists if it exists in at least one skiplist
    	for (Skiplist skiplist: skiplists)
    		if (skiplist.containsDocument(documentObjectId)) return true;
    	return false;
    }


    /**
     * Checks every skiplist and then every stored root digest. Needs at least one skiplist with at
     * least one element; an empty sequence throws NoSuchElementException.
     */
    @Override
    public void verify(Date verificationDate, StorageManager storageManager, InformationService informationService, KeyStore trustAnchors)
    		throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, IOException,
    		KeyStoreException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException,
    		TimeStampTokenException, VerificationInformationCollectorException, VerificationException,
    		XadesProfileResolutionException, XMLException {
    	/* verify skiplists from the last to the first */

    	// Get attestation of last element in last skiplist & collect its verification information.
    	SkiplistElement lastSkiplistElement = skiplists.getLast().getElements().getLast();
    	Attestation lastAttestation = lastSkiplistElement.getAttestation();
    	lastAttestation.collectVerificationInformation();
    	Date currentVerificationDate = verificationDate;

    	// verify the skiplists
    	for (int i=skiplists.size()-1; i>=0; i--) {
    		// Verified newest to oldest: the last skiplist at the given date, each earlier
    		// skiplist at the creation date of the first attestation of the skiplist after it. The
    		// date taken from skiplist 0 is not used.
    		skiplists.get(i).verify(currentVerificationDate, storageManager, informationService, trustAnchors);
    		SkiplistElement firstSkiplistElement = skiplists.get(i).getElements().getFirst();
    		Attestation firstAttestation = firstSkiplistElement.getAttestation();
    		currentVerificationDate = firstAttestation.extractCreationDate();
    	}

    	// also verify the merkle tree root digests
    	for (int i=1; i<skiplists.size(); i++) {
    		// Skiplist 0 has no root digest element, so the loop starts at 1. The root for
    		// skiplist i is rebuilt from skiplists 0 to i-1 without adding authentication paths.
    		Skiplist skiplist = skiplists.get(i);
    		// retrieve digest method
    		ASN1ObjectIdentifier digestMethod = skiplist.getDigestMethod();
    		byte[] currentMerkleTreeRootDigest = buildMerkleTree(i, digestMethod, false, storageManager);
    		SkiplistMerkleTreeRootDigestElement merkleTreeRoot =
    				(SkiplistMerkleTreeRootDigestElement) skiplist.getElements().getFirst();
    		byte[] storedMerkleTreeRootDigest = merkleTreeRoot.getMerkleTreeRootDigest().getBytes();

    		// Arrays.equals compares contents; the first mismatch stops verification with an
    		// exception.
    		if (!Arrays.equals(storedMerkleTreeRootDigest, currentMerkleTreeRootDigest)) {
    			throw new VerificationException("A stored merkle tree root digest differs from the current one.");
    		}
    	}
    }

    /**
     * Verifies only what the document depends on: the protected entity sets of later skiplists
     * from position 0, the document's own set, the document itself, and one root digest per later
     * skiplist. Callers must pass a document the sequence contains; otherwise no target skiplist
     * is found and it stays null.
     */
    @Override
    public void verifyDocument(String documentObjectId, Date verificationDate, StorageManager storageManager,
    		InformationService informationService, KeyStore trustAnchors)
    		throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, IOException,
    		KeyStoreException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException,
    		TimeStampTokenException, VerificationInformationCollectorException, VerificationException,
    		XadesProfileResolutionException, XMLException {
    	// collect verification information for the attestation of the last element in the last skiplist
    	SkiplistElement lastSkiplistElement = skiplists.getLast().getElements().getLast();
    	Attestation lastAttestation = lastSkiplistElement.getAttestation();
    	lastAttestation.collectVerificationInformation();

    	// find skiplist in which the document is stored for the last time
    	MerkleTreeLeaf targetDocumentMerkleTreeLeaf = null;
    	SkiplistProtectedEntitySetElement targetProtectedEntityElementSet = null;
    	Skiplist targetSkiplist = null;
    	// Searching from the newest skiplist picks the newest skiplist holding the document;
    	// copies in older skiplists are ignored.
    	for (int i=skiplists.size()-1; i>=0; i--){
    		targetProtectedEntityElementSet = skiplists.get(i).findProtectedEntitySet(documentObjectId);
    		if (targetProtectedEntityElementSet != null) {
    			// document found in skiplist i
    			targetSkiplist = skiplists.get(i);
    			targetDocumentMerkleTreeLeaf = targetProtectedEntityElementSet.findDocument(documentObjectId);
    			break;
    		}
    	}

    	// update the verification date
    	Date currentVerificationDate = verificationDate;

    	// perform all skiplist verifications to update their verification dates
    	for (int skiplistPosition = skiplists.size() - 1; skiplistPosition >= targetSkiplist.getPosition() + 1; skiplistPosition--){
    		// Only skiplists after the target are walked, each one's last element getting the date
    		// handed down from the skiplist after it.
    		Skiplist skiplist = skiplists.get(skiplistPosition);

    		// update verification date of the last element of this skiplist
    		SkiplistElement skiplistLastElement = skiplist.getElements().getLast();
    		skiplistLastElement.updateVerificationDate(currentVerificationDate);

    		// do not verify merkle tree root digest, only protected entity sets
    		skiplist.verifySubpath(0, documentObjectId, informationService, storageManager, trustAnchors);

    		SkiplistElement firstSkiplistElement = skiplist.getElements().getFirst();
    		Attestation firstAttestation = firstSkiplistElement.getAttestation();
    		currentVerificationDate = firstAttestation.extractCreationDate();
    	}

    	// update verification date of the last element of the target skiplist
    	SkiplistElement lastElement = targetSkiplist.getElements().getLast();
    	// When the target is the last skiplist this is still the caller's date; otherwise it is
    	// the first attestation date of the next skiplist.
    	lastElement.updateVerificationDate(currentVerificationDate);

    	// verify document's protected entity set only
    	targetSkiplist.verifySubpath(targetProtectedEntityElementSet.getPosition(), documentObjectId, informationService,
    			storageManager, trustAnchors);

    	// update verification date to the attestation of the document's protected entity set:
    	currentVerificationDate = targetProtectedEntityElementSet.getAttestation().extractCreationDate();

    	// verify the target document itself
    	DataStructureElement targetDocumentDataStructureElement = targetDocumentMerkleTreeLeaf.getDataStructureElement();
    	// Evidence records are verified recursively, and signed documents through their XAdES-BES
    	// signature, both at the creation date of the attestation over the document's set. Any
    	// other element type is not verified here.
    	if (targetDocumentDataStructureElement instanceof EvidenceRecord){
    		EvidenceRecord evidenceRecord = (EvidenceRecord) targetDocumentDataStructureElement;
    		evidenceRecord.getDataStructure().verifyDocument(documentObjectId, currentVerificationDate, storageManager,
    				informationService, trustAnchors);
    	}
    	else if (targetDocumentDataStructureElement instanceof SignedDocument) {
    		SignedDocument signedDocument = (SignedDocument) targetDocumentDataStructureElement;
    		XadesBesSignatureVerifier xadesBesSignatureVerifier =
    				new XadesBesSignatureVerifier(signedDocument, storageManager, informationService, trustAnchors);
    		xadesBesSignatureVerifier.verify(currentVerificationDate);
    	}

    	// verify authentication paths of the merkle tree leaf containing the document
    	for (int authenticationPathIndex = 1; authenticationPathIndex < targetDocumentMerkleTreeLeaf.getAuthenticationPaths().size(); authenticationPathIndex++){
    		// Authentication path index k of the leaf belongs to the skiplist k positions after
    		// the target skiplist. This relies on each skiplist's position equalling its index in
    		// the list. For example, a target at position 1 and index 2 check the root digest
    		// stored in skiplist 3. Index 0 is not checked here.
    		Skiplist skiplist = skiplists.get(targetSkiplist.getPosition() + authenticationPathIndex);
    		ASN1ObjectIdentifier digestMethod = skiplist.getDigestMethod();
    		// prepare the proof tree from the document's protected entity set to the given skiplist
    		Proof proof = targetProtectedEntityElementSet.prepareProof(skiplist.getPosition(), targetSkiplist, this);
    		// compute its digest
    		byte[] proofDigest = proof.computeDigest(digestMethod, storageManager);
    		// update this digest with the document's merkle tree leaf digest
    		MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);
    		// The leaf digest goes in first and the proof digest second, the same order as in
    		// buildMerkleTree; swapping them changes every recomputed root. The second argument
    		// counts the skiplists from this one to the end, e.g. 2 for position 1 in a sequence
    		// of 3.
    		targetDocumentMerkleTreeLeaf.updateMessageDigest(messageDigest, skiplists.size() - skiplist.getPosition(), storageManager);
    		messageDigest.update(proofDigest);
    		// recompute the current merkle tree root digest from this leaf digest using the stored authentication path
    		AuthenticationPath authenticationPath = targetDocumentMerkleTreeLeaf.getAuthenticationPaths().get(authenticationPathIndex);
    		// The path is applied with this skiplist's digest method, the one its stored root was
    		// built with.
    		byte[] currentMerkleTreeRootDigest = authenticationPath.recomputeMerkleTreeRootDigest(messageDigest.digest(), digestMethod);
    		// now retrieve the stored merkle tree root digest from the skiplist
    		SkiplistMerkleTreeRootDigestElement merkleTreeRoot =
    				(SkiplistMerkleTreeRootDigestElement) skiplist.getElements().getFirst();
    		byte[] storedMerkleTreeRootDigest = merkleTreeRoot.getMerkleTreeRootDigest().getBytes();

    		if (!Arrays.equals(storedMerkleTreeRootDigest, currentMerkleTreeRootDigest)) {
    			throw new VerificationException("A stored merkle tree root digest differs from the current one.");
    		}
    	}
    }


    /**
     * Builds the Merkle tree from the first {@code firstExcludedSkiplistPosition} skiplists.
     *
     * There is one leaf for each protected entity in the protected entity sets of the included skiplists.
     * A leaf digest is computed using the given digest method from the digest of the protected entity and
     * the digest of a proof prepared for its protected entity set.
     *
     * @param firstExcludedSkiplistPosition     The position of the skiplist excluded from the Merkle tree.
     * @param digestMethod                      The digest method used to build the Merkle tree.
     * @param addAuthenticationPaths            Flag indicating if authentication paths should be added to the Merkle tree.
     * @param storageManager                    The DMS service handling the MoLTaS system.
     * @return                                  The Merkle tree root digest
     * @throws CertificateEncodingException     An error in the certificate(s).
     * @throws IOException                      An I/O problem has occurred.
     * @throws NoSuchAlgorithmException         The hash algorithm is not available.
     */
    private byte[] buildMerkleTree(int firstExcludedSkiplistPosition, ASN1ObjectIdentifier digestMethod,
    		boolean addAuthenticationPaths, StorageManager storageManager)
    				throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
    	// These two lists run in parallel: entry i of each belongs to the same leaf.
    	List<MerkleTreeLeaf> merkleTreeLeafs = new ArrayList<MerkleTreeLeaf>();
    	List<byte[]> digests = new ArrayList<byte[]>();

    	// for all skiplist positions smaller than the excluded skiplist position
    	List<Skiplist> skiplistSubList = skiplists.subList(0, firstExcludedSkiplistPosition);
    	// subList is a view of the first firstExcludedSkiplistPosition skiplists; a position above
    	// the list size throws IndexOutOfBoundsException.
    	for (int skiplistPosition = 0; skiplistPosition < skiplistSubList.size(); skiplistPosition++){
    		// get the skiplist
    		Skiplist skiplist = skiplistSubList.get(skiplistPosition);
    		// for each skiplist element
    		for (SkiplistElement skiplistElement : skiplist.getElements()){
    			// if the skiplist element is a protected entity set
    			if (skiplistElement instanceof SkiplistProtectedEntitySetElement){
    				SkiplistProtectedEntitySetElement skiplistProtectedEntitySetElement = (SkiplistProtectedEntitySetElement) skiplistElement;
    				// prepare proof for this protected entity set relative to the first excluded skiplist
    				Proof proof = skiplistProtectedEntitySetElement.prepareProof(firstExcludedSkiplistPosition, skiplist, this);
    				// One proof digest per protected entity set, shared by all of its leaves.
    				byte[] proofDigest = proof.computeDigest(digestMethod, storageManager);
    				// for all protected entity merkle tree leafs
    				for (MerkleTreeLeaf merkleTreeLeaf: skiplistProtectedEntitySetElement.getProtectedEntities()){
    					// update message digest with leaf digest (and possibly embedded substructure)
    					MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);
    					// The second argument is the number of skiplists at or after the excluded
    					// position. During update the new skiplist is not added yet, so there it
    					// is 0.
    					merkleTreeLeaf.updateMessageDigest(messageDigest, skiplists.size() - firstExcludedSkiplistPosition, storageManager);
    					// update message digest with proof digest
    					messageDigest.update(proofDigest);
    					merkleTreeLeafs.add(merkleTreeLeaf);
    					digests.add(messageDigest.digest());
    				}
    			}
    		}
    	}
    	// now create the merkle tree
    	MerkleTree merkleTree = new MerkleTree();
    	// Leaf order is skiplist order, then element order, then leaf order within a set. Any
    	// change to the traversal changes the root digest and no longer matches stored roots.
    	merkleTree.buildMerkleTree(digests, digestMethod);


    	if (addAuthenticationPaths) {
    		// get all authentication paths: we receive an authentication path for a leaf in the same order
    		// as the leaves are returned
    		List<AuthenticationPath> authenticationPaths = merkleTree.buildAuthenticationPaths();

    		// add authentication paths to corresponding leaf
    		for (int i=0; i<authenticationPaths.size(); i++){
    			// Leaves and digests were collected in the same order, and
    			// buildAuthenticationPaths returns paths in leaf order, so index i of both lists
    			// refers to the same leaf.
    			MerkleTreeLeaf leaf = merkleTreeLeafs.get(i);
    			AuthenticationPath path = authenticationPaths.get(i);
    			// Each build with addAuthenticationPaths set appends one path to every leaf in the
    			// included skiplists. A leaf therefore gains a path with every digest method
    			// change after its skiplist. verify passes false, so checking adds nothing.
    			leaf.addAuthenticationPath(path);
    		}
    	}

    	return merkleTree.getRootDigest();
    }

    @Override
    public byte[] computeDigest(ASN1ObjectIdentifier digestMethodOid, StorageManager storageManager)
    		throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
    	// Fresh digest over all skiplists in list order; the same input as updateMessageDigest.
    	MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethodOid);
    	updateMessageDigest(messageDigest, storageManager);
    	return messageDigest.digest();
    }

    @Override
    public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager)
    		throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
    	for (Skiplist skiplist: skiplists){
    		skiplist.updateMessageDigest(messageDigest, storageManager);
    	}
    }

    @Override
    public void collectVerificationInformationForLastAttestation()
    		throws CertificateException, SignatureException, TimeStampTokenException, VerificationInformationCollectorException {
    	// Throws NoSuchElementException on an empty sequence.
    	SkiplistElement lastSkiplistElement = skiplists.getLast().getElements().getLast();
    	Attestation lastAttestation = lastSkiplistElement.getAttestation();
    	lastAttestation.collectVerificationInformation();
    }

    @Override
    public Attestation getFirstAttestation() {
    	// If the first element of the first skiplist is a protected entity set holding an evidence
    	// record, the first such record's own first attestation is returned, which can recurse
    	// through nested records. Otherwise the element's own attestation is returned.
    	SkiplistElement skiplistElement = skiplists.getFirst().getElements().getFirst();
    	if (skiplistElement instanceof SkiplistProtectedEntitySetElement){
    		SkiplistProtectedEntitySetElement skiplistProtectedEntitySetElement = (SkiplistProtectedEntitySetElement) skiplistElement;
    		// first attestation might be for recursively stored evidence record
    		for (MerkleTreeLeaf merkleTreeLeaf : skiplistProtectedEntitySetElement.getProtectedEntities()){
    			if (merkleTreeLeaf.getDataStructureElement() instanceof EvidenceRecord){
    				return ((EvidenceRecord) merkleTreeLeaf.getDataStructureElement()).getDataStructure().getFirstAttestation();
    			}
    		}
    	}
    	return skiplistElement.getAttestation();
    }

    @Override
    public Attestation getLastAttestation() {
    	SkiplistElement lastSkiplistElement = skiplists.getLast().getElements().getLast();
    	return lastSkiplistElement.getAttestation();
    }

    @Override
    public Map<String, Attestation> getFirstAttestationForDocumentObjectIds(Set<String> documentObjectIds){
    	// Skiplists and elements are walked oldest first, and putIfAbsent keeps the first hit.
    	// Each id therefore maps to the earliest attestation found, including ones from nested
    	// evidence records. Ids not found are absent from the map.
    	Map<String, Attestation> result = new HashMap<String, Attestation>();
    	for (Skiplist skiplist : skiplists){
    		for (SkiplistElement skiplistElement : skiplist.getElements()){
    			if (skiplistElement instanceof SkiplistProtectedEntitySetElement){
    				for (MerkleTreeLeaf merkleTreeLeaf : ((SkiplistProtectedEntitySetElement) skiplistElement).getProtectedEntities()){
    					if (merkleTreeLeaf.getDataStructureElement() instanceof EvidenceRecord){
    						((EvidenceRecord) merkleTreeLeaf.getDataStructureElement()).getDataStructure().getFirstAttestationForDocumentObjectIds(documentObjectIds).forEach(result::putIfAbsent);
    					}
    					else if (merkleTreeLeaf.getDataStructureElement() instanceof SignedDocument){
    						String documentObjectId = ((SignedDocument) merkleTreeLeaf.getDataStructureElement()).getDocumentObjectId();
    						if (documentObjectIds.stream().anyMatch(doi -> doi.equals(documentObjectId))){
    							result.putIfAbsent(documentObjectId, skiplistElement.getAttestation());
    						}
    					}
    				}
    			}
    		}
    	}
    	return result;
    }

    /**
     * No deduplication: a document held by more than one leaf appears once per leaf, nested
     * evidence records included.
     */
    @Override
    public List<SignedDocument> getSignedDocuments(){
    	List<SignedDocument> result = new ArrayList<SignedDocument>();
    	for (Skiplist skiplist : skiplists){
    		for (SkiplistElement skiplistElement : skiplist.getElements()){
    			if (skiplistElement instanceof SkiplistProtectedEntitySetElement){
    				for (MerkleTreeLeaf merkleTreeLeaf : ((SkiplistProtectedEntitySetElement) skiplistElement).getProtectedEntities()){
    					if (merkleTreeLeaf.getDataStructureElement() instanceof EvidenceRecord){
    						result.addAll(((EvidenceRecord) merkleTreeLeaf.getDataStructureElement()).getDataStructure().getSignedDocuments());
    					}
    					else if (merkleTreeLeaf.getDataStructureElement() instanceof SignedDocument){
    						result.add((SignedDocument) merkleTreeLeaf.getDataStructureElement());
    					}
    				}
    			}
    		}
    	}
    	return result;
    }


    // GETTER & SETTER

    public LinkedList<Skiplist> getSkiplists() {
    	// Returns the internal list itself; changes to it change this sequence.
    	return skiplists;
    }

    public void setSkiplists(LinkedList<Skiplist> skiplists) {
    	// Stores the given list as is. Each skiplist's position must match its index, since update
    	// and verifyDocument rely on that.
    	this.skiplists = skiplists;
    }
}
