/*
 * Keeps an archive's evidence as one ordered list that interleaves sets of protected entities
 * (signed documents or nested evidence records) with attestations over them, and extends, hashes
 * and verifies that list. Adding documents or migrating a record appends a set and then calls
 * update. Update asks a service for a signature-based time-stamp or notarial attestation over a
 * digest of what came before, then appends a new attestation element or replaces the last one.
 * Verification walks the list from newest to oldest: each attestation's creation date becomes the
 * date at which the next older element is checked. Along the way it recomputes each time-stamp's
 * digest from the leaves and authentication paths stored in the elements. The digest of the whole
 * structure chains all elements in list order.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.InternalServiceErrorException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.TimeStampTokenException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.EvidenceRecord;
import de.daltato.cs.cdc.moltas.model.ProtectedEntity;
import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.model.attestation.Attestation;
import de.daltato.cs.cdc.moltas.model.attestation.NotarialAttestation;
import de.daltato.cs.cdc.moltas.model.attestation.SignatureBasedTimeStamp;
import de.daltato.cs.cdc.moltas.model.configuration.UpdateParameters;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructure;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.AuthenticationPath;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTree;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTreeLeaf;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements.MerkleTreeAttestation;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements.MerkleTreeProtectedEntitySet;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements.MerkleTreeSequenceElement;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.notary.NotarialAttestationProvider;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.services.tsa.SignatureBasedTimeStampProvider;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;
import de.daltato.cs.cdc.moltas.utilities.MethodMappings;
import de.daltato.cs.cdc.moltas.utilities.certificates.TrustAnchorKeyStoreCreator;
import de.daltato.cs.cdc.moltas.utilities.xades.XadesBesSignatureVerifier;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.ServiceUnavailableException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import xades4j.providers.TimeStampTokenGenerationException;
import xades4j.utils.XadesProfileResolutionException;

/**
 * Most methods assume a non-empty list and read attestations at fixed positions relative to a set
 * or time-stamp, so the list layout built by update is a precondition for verification and
 * lookups.
 */
public class MerkleTreeSequence implements DataStructure {

    /**
     * Ordered from oldest to newest. Update always extends the last element. Verification and
     * getFirstAttestationForDocumentObjectIds read neighbours by index (i - 1, i - 2, i + 1), so
     * the relative positions of sets and attestations carry meaning.
     */
    private List<MerkleTreeSequenceElement> elements = new ArrayList<>();

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void addDocuments(List<SignedDocument> signedDocuments, UpdateParameters updateParameters, StorageManager storageManager)
            throws CertificateException, InsecureAlgorithmException, IOException, InternalServiceErrorException,
                   NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException, SignatureException,
                   TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
                   VerificationInformationCollectorException, XMLException {

        // just adds an element containing the archived objects.
        MerkleTreeProtectedEntitySet merkleTreeProtectedEntitySet = new MerkleTreeProtectedEntitySet(signedDocuments);
        // Appending before update makes the new set the last element, which is what update
        // inspects to decide how to build the digest to be time-stamped.
        elements.add(merkleTreeProtectedEntitySet);

        // and call update as usual.
        try {
            // If the service call or digest computation fails, the set is removed again below, so
            // the list never keeps a set that no attestation covers.
            update(updateParameters, storageManager);
        } catch (Exception e) {
            // no attestation protects the new element: the sequence stays as it was
            elements.remove(merkleTreeProtectedEntitySet);
            // Rethrowing the caught Exception compiles because Java's precise rethrow only lets
            // the checked exceptions declared by update escape here.
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void migrate(EvidenceRecord evidenceRecord, UpdateParameters updateParameters, StorageManager storageManager)
            throws CertificateException, InsecureAlgorithmException, IOException, InternalServiceErrorException,
                   NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException, SignatureException,
                   TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
                   VerificationInformationCollectorException, XMLException {

        // just adds an element containing the archived objects.
        MerkleTreeProtectedEntitySet merkleTreeProtectedEntitySet = new MerkleTreeProtectedEntitySet(
                Collections.singletonList(evidenceRecord));
        // The evidence record is the single protected entity of the new set, so the next
        // time-stamp covers the record's whole nested structure through this one set.
        elements.add(merkleTreeProtectedEntitySet);

        // and call update as usual.
        try {
            // Same rollback as in addDocuments: on failure the migrated set is removed before the
            // exception propagates.
            update(updateParameters, storageManager);
        } catch (Exception e) {
            // no attestation protects the new element: the sequence stays as it was
            elements.remove(merkleTreeProtectedEntitySet);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void update(UpdateParameters updateParameters, StorageManager storageManager) throws CertificateException,
            InsecureAlgorithmException, IOException, InternalServiceErrorException, NoSuchAlgorithmException,
            NoSuchRsaKeyLengthException, ServiceUnavailableException, SignatureException, TimeStampTokenException,
            TimeStampTokenGenerationException, VerificationException, VerificationInformationCollectorException, XMLException {

        // An empty list makes this throw IndexOutOfBoundsException. Callers therefore reach update
        // only after something has been appended, as addDocuments and migrate do.
        MerkleTreeSequenceElement lastElement = elements.get(elements.size() - 1);

        switch (updateParameters.getAttestationTechnique()) {
            case NOTARISATION: {
                // A notarisation can only be attached to an existing attestation. Right after a
                // set has been appended, a time-stamp has to be created first.
                if (!(lastElement instanceof MerkleTreeAttestation)) {
                    throw new IllegalArgumentException(
                            "In order to use notarisation with data structures, a signature-based time-stamp must be created in the first place.");
                }
                // Notarisation reuses the previous attestation's digest method. A change of digest
                // method therefore requires a fresh time-stamp, which rehashes everything.
                if (updateParameters.isNewDigestMethod()) {
                    throw new IllegalArgumentException(
                            "When using a new digest method, a signature-based time-stamp must be created in the first place.");
                }

                NotarialAttestationProvider notarialAttestationProvider = new NotarialAttestationProvider(
                        updateParameters.getServiceAddress());

                Attestation lastAttestation = ((MerkleTreeAttestation) lastElement).getAttestation();
                // The kind of the last attestation decides the action. A time-stamp gets a
                // notarial attestation appended after it. An existing notarial attestation is
                // renewed and replaced in place, so the list length does not change. Any other
                // attestation type leaves the list unchanged.
                if (lastAttestation instanceof SignatureBasedTimeStamp) {

                    SignatureBasedTimeStamp signatureBasedTimeStamp = (SignatureBasedTimeStamp) lastAttestation;
                    NotarialAttestation notarialAttestation =
                            notarialAttestationProvider.issueNotarialAttestationForSignatureBasedTimeStamp(
                                    signatureBasedTimeStamp);

                    MerkleTreeAttestation merkleTreeAttestation = new MerkleTreeAttestation(notarialAttestation);
                    elements.add(merkleTreeAttestation);
                } else if (lastAttestation instanceof NotarialAttestation) {
                    NotarialAttestation notarialAttestation = (NotarialAttestation) lastAttestation;
                    NotarialAttestation newNotarialAttestation =
                            notarialAttestationProvider.renewNotarialAttestation(notarialAttestation);
                    ((MerkleTreeAttestation) lastElement).setAttestation(newNotarialAttestation);
                }

                break;
            }
            case SIGNATURE_BASED_TIMESTAMPING: {
                // Passing the list size starts the search at the last element, so a trailing
                // attestation finds itself. -1 means no attestation exists yet, as after the very
                // first addDocuments.
                int lastAttestationIndex = determinePreviousAttestationIndex(elements.size());

                Attestation lastAttestation = null;
                if (lastAttestationIndex > -1) {
                    lastAttestation = ((MerkleTreeAttestation) elements.get(lastAttestationIndex)).getAttestation();
                    // Verification information for the attestation about to be covered is gathered
                    // now. During verification only the newest attestation gets this call, so
                    // older ones rely on the data gathered here.
                    lastAttestation.collectVerificationInformation();
                }

                byte[] digest = null;
                ASN1ObjectIdentifier digestMethod;
                // With a new digest method, every leaf and attestation is rehashed from scratch,
                // so the previous algorithm no longer has to stay secure.
                if (updateParameters.isNewDigestMethod()) {
                    digestMethod = MethodMappings.getDigestMethodOidFromName(updateParameters.getDigestMethodName());

                    //we have to compute the digests manually here, since the hash values inside the leafs must be
                    //computed using the new digest method and not the old one (...)

                    List<MerkleTreeLeaf> merkleTreeProtectdEntities = new ArrayList<>();
                    List<MerkleTreeAttestation> merkleTreeAttestations = new ArrayList<>();

                    // Leaves of every set are pooled into one tree in list order, and attestation
                    // elements are kept aside in order. For example, S0 A0 S1 A1 gives a tree over
                    // the leaves of S0 then S1, with A0 and A1 chained afterwards.
                    for (MerkleTreeSequenceElement element : elements) {
                        if (element instanceof MerkleTreeProtectedEntitySet) {
                            MerkleTreeProtectedEntitySet merkleTreeProtectedEntitySet =
                                    (MerkleTreeProtectedEntitySet) element;
                            merkleTreeProtectdEntities.addAll(merkleTreeProtectedEntitySet.getMerkleTreeProtectedEntites());
                        } else if (element instanceof MerkleTreeAttestation) {
                            merkleTreeAttestations.add((MerkleTreeAttestation) element);
                        }
                    }

                    MerkleTree merkleTree = new MerkleTree();
                    byte[] merkleTreeRootDigest =
                            merkleTree.buildMerkleTree(merkleTreeProtectdEntities, digestMethod, true, storageManager);

                    MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);
                    // The digest sent for time-stamping is H(root, then A0, A1, … in list order).
                    // recomputeTimeStampDigest feeds the same sequence when verifying, so changing
                    // the order on either side breaks verification.
                    messageDigest.update(merkleTreeRootDigest);
                    for (MerkleTreeAttestation merkleTreeAttestation : merkleTreeAttestations) {
                        merkleTreeAttestation.updateMessageDigest(messageDigest, storageManager);
                    }
                    digest = messageDigest.digest();
                } else {
                    // Without a new digest method the algorithm is taken from the previous
                    // attestation, so one must exist.
                    if (lastAttestationIndex == -1) {
                        throw new IllegalArgumentException("When no previous attestation exists, a new digest method must be used.");
                    }

                    digestMethod = lastAttestation.extractLatestDigestMethod();

                    // A trailing attestation means plain renewal. The new time-stamp covers only
                    // that attestation's digest; for example, S0 A0 is sealed by time-stamping
                    // digest(A0).
                    if (lastElement instanceof MerkleTreeAttestation) {
                        digest = lastAttestation.computeDigest(digestMethod, storageManager);
                    } else if (lastElement instanceof MerkleTreeProtectedEntitySet) {
                        List<MerkleTreeLeaf> merkleTreeLeafs =
                                ((MerkleTreeProtectedEntitySet) lastElement).getMerkleTreeProtectedEntites();

                        //build merkle tree (protected entities) regularly
                        MerkleTree merkleTree = new MerkleTree();
                        byte[] merkleTreeRootDigest =
                                merkleTree.buildMerkleTree(merkleTreeLeafs, digestMethod, true, storageManager);

                        //and link together with timestamp (full path in merkletree for the timestamp)
                        List<byte[]> digests = new ArrayList<>();
                        // Leaf 0 is the previous attestation's digest and leaf 1 the new set's
                        // root. For example, S0 A0 S1 yields a two-leaf tree over digest(A0) and
                        // root(S1).
                        digests.add(lastAttestation.computeDigest(digestMethod, storageManager));
                        digests.add(merkleTreeRootDigest);

                        //need to add authentication path for timestamp (index 0)
                        merkleTree = new MerkleTree();
                        // The authentication path for leaf 0 is added to the previous
                        // attestation's own leaf. Verifying a document in an older set later
                        // climbs from that leaf to this tree's root, and recomputeTimeStampDigest
                        // selects the path with counter 1, the last one in the list.
                        merkleTree.buildMerkleTree(digests, digestMethod);
                        ((MerkleTreeAttestation) elements.get(lastAttestationIndex)).getMerkleTreeAttestation()
                                .addAuthenticationPath(merkleTree.buildAuthenticationPaths().get(0));
                        digest = merkleTree.getRootDigest();
                    }
                }

                SignatureBasedTimeStampProvider signatureBasedTimeStampProvider =
                        new SignatureBasedTimeStampProvider(updateParameters.getServiceAddress());

                // verifyDocument branches on each time-stamp's isNewDigestMethod. The flag passed
                // here must therefore match how the digest above was built.
                SignatureBasedTimeStamp signatureBasedTimeStamp = signatureBasedTimeStampProvider.generateSignatureBasedTimeStamp(
                        digestMethod, digest, updateParameters.isNewDigestMethod());
                MerkleTreeAttestation merkleTreeAttestation = new MerkleTreeAttestation(signatureBasedTimeStamp);
                // The new time-stamp becomes the last element, which is what allows a following
                // NOTARISATION update.
                elements.add(merkleTreeAttestation);
                break;
            }
            case WVM_BASED_TIMESTAMPING:
                // Requesting this technique fails without changing the list. Since update threw,
                // addDocuments and migrate also remove the set they just appended.
                throw new IllegalArgumentException("WVM based time-stamping is currently not supported.");
            default:
                // Any other technique leaves the list unchanged and throws nothing.
                break;
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean containsDocument(String documentObjectId) {
        // Only top-level protected entities are scanned. A nested evidence record answers for its
        // own contents through protectsDocument.
        for (MerkleTreeSequenceElement merkleTreeSequenceElement : elements) {
            if (merkleTreeSequenceElement instanceof MerkleTreeProtectedEntitySet) {
                MerkleTreeProtectedEntitySet merkleTreeProtectedEntitySet =
                        (MerkleTreeProtectedEntitySet) merkleTreeSequenceElement;
                for (ProtectedEntity protectedEntity : merkleTreeProtectedEntitySet.getProtectedEntities()) {
                    if (protectedEntity.protectsDocument(documentObjectId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void verify(Date verificationDate, StorageManager storageManager, InformationService informationService,
                       KeyStore trustAnchors) throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, IOException,
                                              KeyStoreException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException,
                                              TimeStampTokenException, VerificationInformationCollectorException, VerificationException,
                                              XadesProfileResolutionException, XMLException {

        //we pass null as the document object id - in this case we do not want to verify a particular document
        //but the whole data structure.
        verifyDocument(null, verificationDate, storageManager, informationService, trustAnchors);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void verifyDocument(String documentObjectId, Date verificationDate, StorageManager storageManager,
                               InformationService informationService, KeyStore trustAnchors)
            throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, IOException,
                   KeyStoreException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException,
                   TimeStampTokenException, VerificationInformationCollectorException, VerificationException,
                   XadesProfileResolutionException, XMLException {


        //we are starting with the last element and working our way down
        Date currentVerificationDate = verificationDate;


        MerkleTreeLeaf documentMerkleTreeLeaf = null;
        // Searches sets from newest to oldest and keeps the first leaf whose entity protects the
        // document. Its stored authentication paths are what recomputeTimeStampDigest climbs.
        if (documentObjectId != null) {
            //search through elements to find document (if there is one)
            for (int i = elements.size() - 1; i >= 0; i--) {
                MerkleTreeSequenceElement merkleTreeSequenceElement = elements.get(i);
                if (merkleTreeSequenceElement instanceof MerkleTreeProtectedEntitySet) {
                    //there is always only one "layer" of merkle trees in this
                    //data structure implementation e.g. merkle tree of merkle trees

                    for (MerkleTreeLeaf merkleTreeLeaf : ((MerkleTreeProtectedEntitySet) merkleTreeSequenceElement)
                            .getMerkleTreeProtectedEntites()) {
                        // Leaves of a set wrap protected entities directly; there is no deeper
                        // tree level inside this structure.
                        ProtectedEntity protectedEntity = (ProtectedEntity) merkleTreeLeaf.getDataStructureElement();
                        if (protectedEntity.protectsDocument(documentObjectId)) {
                            //we need everything below the current merkle tree leaf to validate the authentication paths
                            documentMerkleTreeLeaf = merkleTreeLeaf;
                            break;
                        }
                    }

                    if (documentMerkleTreeLeaf != null) {
                        break;
                    }
                }
            }
        }

        // Counts time-stamps with a new digest method seen so far while walking backwards, this
        // one included. For example, with two rehashing time-stamps the newest gets 1 and the
        // older one 2. The count picks which authentication path of a leaf applies at each step.
        int timestampsWithNewDigestMethodCounter = 0;
        for (int i = elements.size() - 1; i >= 0; i--) {
            MerkleTreeSequenceElement element = elements.get(i);
            if (element instanceof MerkleTreeAttestation) {
                Attestation attestation = ((MerkleTreeAttestation) element).getAttestation();

                //only collect verification information on the last element(s)
                if (i == elements.size() - 1) {
                    attestation.collectVerificationInformation();
                }

                if (attestation instanceof NotarialAttestation) {
                    NotarialAttestation notarialAttestation = (NotarialAttestation) attestation;


                    // Update only appends a notarial attestation directly after a time-stamp, and
                    // renewal replaces it in place. The element just before it is therefore read
                    // as that time-stamp.
                    MerkleTreeAttestation timestampElement = (MerkleTreeAttestation) elements.get(i - 1);
                    SignatureBasedTimeStamp signatureBasedTimeStamp =
                            (SignatureBasedTimeStamp) timestampElement.getAttestation();

                    // The notary vouches for the time-stamp's digest, computed with the notary's
                    // own digest method, and is checked at the current date.
                    byte[] timestampDigest = signatureBasedTimeStamp.computeDigest(notarialAttestation.extractLatestDigestMethod(),
                            storageManager);

                    notarialAttestation.verify(currentVerificationDate, Collections.singletonList(timestampDigest),
                            informationService, trustAnchors);

                    // The time-stamp at i - 1 is verified right here, so the loop skips it.
                    i--;

                    // Reassigning makes the next step's verification date the time-stamp's
                    // creation date rather than the notarisation's.
                    attestation = signatureBasedTimeStamp;


                    //the notary's certificate serves as trust anchor for the notarised time-stamp
                    X509Certificate certificate = notarialAttestation.getCertificate();
                    // The notary's certificate is the only trust anchor for the time-stamp, so the
                    // time-stamp authority is accepted because the notary vouched for it.
                    KeyStore tsaTrustAnchor = TrustAnchorKeyStoreCreator.createTrustAnchorKeyStore(certificate);

                    if (signatureBasedTimeStamp.isNewDigestMethod()) {
                        timestampsWithNewDigestMethodCounter++;
                    }

                    // i now points at the time-stamp element, so the digest is recomputed for the
                    // time-stamp's position in the list.
                    byte[] digest =
                            recomputeTimeStampDigest(documentObjectId, documentMerkleTreeLeaf, signatureBasedTimeStamp, i,
                                    timestampsWithNewDigestMethodCounter, storageManager);

                    // The time-stamp is checked at the notarisation's creation date, when the
                    // notary confirmed it, not at the later current date.
                    signatureBasedTimeStamp.verify(notarialAttestation.extractCreationDate(),
                            Collections.singletonList(digest), informationService, tsaTrustAnchor);

                } else if (attestation instanceof SignatureBasedTimeStamp) {

                    SignatureBasedTimeStamp signatureBasedTimeStamp = (SignatureBasedTimeStamp) attestation;

                    if (signatureBasedTimeStamp.isNewDigestMethod()) {
                        timestampsWithNewDigestMethodCounter++;
                    }

                    byte[] digest =
                            recomputeTimeStampDigest(documentObjectId, documentMerkleTreeLeaf, signatureBasedTimeStamp, i,
                                    timestampsWithNewDigestMethodCounter, storageManager);

                    // The current date is the creation date of the next newer attestation, or the
                    // caller's date for the newest. Each time-stamp is thus judged at the moment a
                    // successor protected it.
                    signatureBasedTimeStamp.verify(currentVerificationDate, Collections.singletonList(digest),
                            informationService, trustAnchors);
                }

                //establish verification date for next step
                currentVerificationDate = attestation.extractCreationDate();
            } else if (element instanceof MerkleTreeProtectedEntitySet) {
                MerkleTreeProtectedEntitySet merkleTreeProtectedEntitySet = (MerkleTreeProtectedEntitySet) element;

                // Set once the requested document has been verified. The walk then stops instead
                // of checking older elements.
                boolean finish = false;
                for (ProtectedEntity protectedEntity : merkleTreeProtectedEntitySet.getProtectedEntities()) {
                    if (protectedEntity instanceof EvidenceRecord) {
                        EvidenceRecord evidenceRecord = (EvidenceRecord) protectedEntity;
                        // Whole-structure verification recurses into every nested record. Document
                        // verification recurses only into the record that protects the document,
                        // and ends there.
                        if (documentObjectId == null || evidenceRecord.protectsDocument(documentObjectId)) {
                            if (documentObjectId == null) {
                                evidenceRecord.getDataStructure()
                                        .verify(currentVerificationDate, storageManager, informationService, trustAnchors);
                            } else {
                                evidenceRecord.getDataStructure()
                                        .verifyDocument(documentObjectId, currentVerificationDate, storageManager,
                                                informationService, trustAnchors);
                                finish = true;
                                break;
                            }
                        }
                    } else if (protectedEntity instanceof SignedDocument) {
                        SignedDocument signedDocument = (SignedDocument) protectedEntity;
                        if (documentObjectId == null || signedDocument.protectsDocument(documentObjectId)) {
                            XadesBesSignatureVerifier xadesBesSignatureVerifier =
                                    new XadesBesSignatureVerifier(signedDocument, storageManager, informationService,
                                            trustAnchors);
                            // Signatures are checked at the creation date of the nearest newer
                            // attestation, the one that first protected this set.
                            xadesBesSignatureVerifier.verify(currentVerificationDate);

                            if (documentObjectId != null) {
                                //nothing else to do
                                finish = true;
                                break;
                            }
                        }
                    }
                }

                // When verifying the whole structure the flag stays false, so the walk continues
                // down to the oldest element.
                if (finish) {
                    return;
                }
            }
        }
    }

    /**
     * Returns the index of the nearest attestation strictly before attestationIndex, or -1 if
     * none. Passing the list size therefore includes the last element in the search.
     */
    private int determinePreviousAttestationIndex(int attestationIndex) {
        for (int index = attestationIndex - 1; index >= 0; index--) {
            if (elements.get(index) instanceof MerkleTreeAttestation) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the digest that the time-stamp at signatureBasedTimeStampElementIndex was issued
     * over, following the same case split update used to create it. With a documentObjectId it
     * climbs authentication paths from the document's leaf; with null it rebuilds whole trees.
     */
    private byte[] recomputeTimeStampDigest(String documentObjectId, MerkleTreeLeaf documentMerkleTreeLeaf,
                                            SignatureBasedTimeStamp signatureBasedTimeStamp,
                                            int signatureBasedTimeStampElementIndex, int timestampsWithNewDigestMethodCounter,
                                            StorageManager storageManager)
            throws CertificateEncodingException, NoSuchAlgorithmException, IOException, TimeStampTokenException {

        byte[] digest = null;
        ASN1ObjectIdentifier digestMethod = signatureBasedTimeStamp.extractLatestDigestMethod();
        // A rehashing time-stamp covered the tree of all earlier leaves chained with all earlier
        // attestations, as in update's new-digest branch.
        if (signatureBasedTimeStamp.isNewDigestMethod()) {
            if (documentObjectId != null) {
                // For a single document, its leaf and one authentication path rebuild the big
                // tree's root; counter picks the path added by this rehash.
                digest = rebuildMerkleTreeRootDigest(documentMerkleTreeLeaf, timestampsWithNewDigestMethodCounter,
                        digestMethod, storageManager);
            } else {
                //validating an data structure means recomputing the root of the big merkle tre

                List<MerkleTreeLeaf> merkleTreeLeafs = new ArrayList<>();
                // Only sets before the time-stamp count, matching what the list held when the
                // time-stamp was issued.
                for (int j = 0; j < signatureBasedTimeStampElementIndex; j++) {
                    if (elements.get(j) instanceof MerkleTreeProtectedEntitySet) {
                        merkleTreeLeafs.addAll(
                                ((MerkleTreeProtectedEntitySet) elements.get(j)).getMerkleTreeProtectedEntites());
                    }
                }

                MerkleTree merkleTree = new MerkleTree();
                // Here the counter, not a boolean, goes to buildMerkleTree, so leaf digests match
                // the algorithm in force at this time-stamp.
                digest = merkleTree.buildMerkleTree(merkleTreeLeafs, digestMethod,
                        timestampsWithNewDigestMethodCounter, storageManager);
            }

            MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);
            messageDigest.update(digest);
            // Attestations before the time-stamp are chained after the root in list order, exactly
            // as update fed them.
            for (int j = 0; j < signatureBasedTimeStampElementIndex; j++) {
                if (elements.get(j) instanceof MerkleTreeAttestation) {
                    elements.get(j).updateMessageDigest(messageDigest, storageManager);
                }
            }
            digest = messageDigest.digest();
        } else {
            // The element right before a regular time-stamp tells which of update's two regular
            // cases produced it.
            MerkleTreeSequenceElement previousElement = elements.get(signatureBasedTimeStampElementIndex - 1);
            if (previousElement instanceof MerkleTreeProtectedEntitySet) {
                //if the previous element is a set of protected entities, then we can be sure that ineither case
                //we have to rebuild the merkle tree (local or complete one depending on whether or not documentObjectId is
                //null)

                MerkleTreeProtectedEntitySet merkleTreeProtectedEntitySet =
                        (MerkleTreeProtectedEntitySet) previousElement;
                if (documentObjectId != null) {
                    // The document is in the set this time-stamp covered. The two-leaf top level
                    // combines the previous attestation with this set's root, and path index
                    // paths.size() - (counter + 1) selects it; with no later rehash that is the
                    // last path.
                    if (merkleTreeProtectedEntitySet.containsDocument(documentObjectId)) {
                        //we need to rebuild the root digest using the authentication paths

                        digest = rebuildMerkleTreeRootDigest(documentMerkleTreeLeaf,
                                timestampsWithNewDigestMethodCounter + 1, digestMethod, storageManager);

                        //overall path -> update new authentication path message digest for last signature-based time-stamp
                        //(use the second-last att for this).
                        MerkleTreeAttestation previousAttestation =
                                (MerkleTreeAttestation) elements.get(signatureBasedTimeStampElementIndex - 2);

                        // Recomputes the two-leaf top level: digest of the attestation at index -
                        // 2 followed by the set's root, giving the value that was time-stamped.
                        MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);
                        messageDigest.update(
                                previousAttestation.getAttestation().computeDigest(digestMethod, storageManager));

                        messageDigest.update(digest);
                        digest = messageDigest.digest();

                    } else {
                        //we only need to establish the path on the seconds layer from the top
                        MerkleTreeAttestation previousAttestation =
                                (MerkleTreeAttestation) elements.get(signatureBasedTimeStampElementIndex - 2);

                        // The document lies in an older set. Its path already reached the previous
                        // attestation, so only the top level remains: the previous attestation's
                        // leaf with counter 1 uses its last path, the one added for leaf 0 in
                        // update.
                        digest = rebuildMerkleTreeRootDigest(previousAttestation.getMerkleTreeAttestation(), 1,
                                digestMethod, storageManager);
                    }
                } else {
                    //re-build merkle tree and then apply the top level authentication path
                    // rather than pre-selected authentication paths

                    List<MerkleTreeLeaf> merkleTreeLeafs = merkleTreeProtectedEntitySet.getMerkleTreeProtectedEntites();
                    MerkleTree merkleTree = new MerkleTree();
                    // Whole verification rebuilds only this set's tree. Older sets are checked by
                    // their own time-stamps further down the walk.
                    digest = merkleTree.buildMerkleTree(merkleTreeLeafs, digestMethod,
                            timestampsWithNewDigestMethodCounter + 1, storageManager);


                    //overall path -> update new authentication path message digest for last signature-based time-stamp
                    //(use the second-last att for this).
                    MerkleTreeAttestation previousAttestation =
                            (MerkleTreeAttestation) elements.get(signatureBasedTimeStampElementIndex - 2);

                    MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);
                    messageDigest.update(
                            previousAttestation.getAttestation().computeDigest(digestMethod, storageManager));
                    messageDigest.update(digest);
                    digest = messageDigest.digest();
                }

            } else if (previousElement instanceof MerkleTreeAttestation) {
                // Renewal case: the time-stamp covered just the previous attestation's digest, as
                // in update's plain renewal.
                digest = ((MerkleTreeAttestation) previousElement).getAttestation()
                        .computeDigest(digestMethod, storageManager);
            }
        }

        return digest;
    }

    /**
     * Selects the authentication path counted from the end of the leaf's list. With three paths,
     * counter 1 gives index 2 and counter 2 gives index 1. Callers pass at least 1, since counter
     * 0 would index past the end.
     */
    private byte[] rebuildMerkleTreeRootDigest(MerkleTreeLeaf merkleTreeLeaf, int timestampsWithNewDigestMethodCounter,
                                               ASN1ObjectIdentifier digestMethod, StorageManager storageManager)
            throws CertificateEncodingException, NoSuchAlgorithmException, IOException {

        // The leaf digest also depends on the counter, so it uses the algorithm that belongs to
        // the chosen path.
        byte[] merkleTreeLeafDigest =
                merkleTreeLeaf.computeDigest(digestMethod, timestampsWithNewDigestMethodCounter, storageManager);

        List<AuthenticationPath> authenticationPaths = merkleTreeLeaf.getAuthenticationPaths();
        AuthenticationPath authenticationPath =
                authenticationPaths.get(authenticationPaths.size() - timestampsWithNewDigestMethodCounter);

        return authenticationPath.recomputeMerkleTreeRootDigest(merkleTreeLeafDigest, digestMethod);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public byte[] computeDigest(ASN1ObjectIdentifier digestMethodOid, StorageManager storageManager)
            throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
        // Digest of the whole sequence, for example when this structure is nested as an evidence
        // record inside another one.
        MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethodOid);
        updateMessageDigest(messageDigest, storageManager);
        return messageDigest.digest();
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager)
            throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
        // Every element, set or attestation, contributes in list order, so appending or reordering
        // elements changes the digest.
        for (MerkleTreeSequenceElement merkleTreeSequenceElement : elements) {
            merkleTreeSequenceElement.updateMessageDigest(messageDigest, storageManager);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void collectVerificationInformationForLastAttestation()
            throws CertificateException, SignatureException, TimeStampTokenException,
                   VerificationInformationCollectorException {
        ((MerkleTreeAttestation) elements.get(elements.size() - 1)).getAttestation().collectVerificationInformation();
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public Attestation getFirstAttestation() {
        //consider in depth: 0

        for (MerkleTreeSequenceElement merkleTreeSequenceElement : elements) {
            // Walks from the oldest element. A set holding an evidence record defers to the
            // record's earliest attestation, since that predates this sequence's own.
            if (merkleTreeSequenceElement instanceof MerkleTreeProtectedEntitySet) {
                for (ProtectedEntity protectedEntity : ((MerkleTreeProtectedEntitySet) merkleTreeSequenceElement).getProtectedEntities()) {
                    if (protectedEntity instanceof EvidenceRecord) {
                        // Only the first evidence record found in the earliest such set is
                        // consulted.
                        return ((EvidenceRecord) protectedEntity).getDataStructure().getFirstAttestation();
                    }
                }
            } else if (merkleTreeSequenceElement instanceof MerkleTreeAttestation) {
                // Sets with only signed documents are passed over, so the first attestation
                // element met is the answer.
                return ((MerkleTreeAttestation) merkleTreeSequenceElement).getAttestation();
            }
        }
        // Reached only when the list holds neither an evidence record nor an attestation, for
        // example when it is empty.
        return null;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public Attestation getLastAttestation() {
        //this is not quite specific to data structures - could need to be implemented differently (...)
        return ((MerkleTreeAttestation) elements.get(elements.size() - 1)).getAttestation();
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public Map<String, Attestation> getFirstAttestationForDocumentObjectIds(Set<String> documentObjectIds) {
        //consider in depth: 1

        Map<String, Attestation> result = new HashMap<>();

        // An index loop is needed because a set's covering attestation is read at i + 1.
        for (int i = 0; i < elements.size(); i++) {
            MerkleTreeSequenceElement merkleTreeSequenceElement = elements.get(i);
            if (merkleTreeSequenceElement instanceof MerkleTreeProtectedEntitySet) {
                for (ProtectedEntity protectedEntity : ((MerkleTreeProtectedEntitySet) merkleTreeSequenceElement).getProtectedEntities()) {
                    // Results from nested records are merged with putIfAbsent, so an entry already
                    // found in an earlier set is kept.
                    if (protectedEntity instanceof EvidenceRecord) {
                        ((EvidenceRecord) protectedEntity).getDataStructure()
                                .getFirstAttestationForDocumentObjectIds(documentObjectIds).forEach(result::putIfAbsent);
                    } else if (protectedEntity instanceof SignedDocument) {
                        String documentObjectId = ((SignedDocument) protectedEntity).getDocumentObjectId();
                        if (documentObjectIds.stream().anyMatch(doi -> doi.equals(documentObjectId))) {
                            // The element directly after the set is the first attestation over it.
                            // putIfAbsent keeps that earliest attestation if the document appears
                            // again in a later set.
                            result.putIfAbsent(documentObjectId,
                                    ((MerkleTreeAttestation) elements.get(i + 1)).getAttestation());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public List<SignedDocument> getSignedDocuments() {
        //consider in depth: 1
        List<SignedDocument> result = new ArrayList<>();
        // Flattens documents from all sets, recursing into nested evidence records, in list order.
        for (MerkleTreeSequenceElement merkleTreeSequenceElement : elements) {
            if (merkleTreeSequenceElement instanceof MerkleTreeProtectedEntitySet) {
                for (ProtectedEntity protectedEntity : ((MerkleTreeProtectedEntitySet) merkleTreeSequenceElement).getProtectedEntities()) {
                    if (protectedEntity instanceof EvidenceRecord) {
                        result.addAll(((EvidenceRecord) protectedEntity).getDataStructure().getSignedDocuments());
                    } else if (protectedEntity instanceof SignedDocument) {
                        result.add((SignedDocument) protectedEntity);
                    }
                }
            }
        }
        return result;
    }

    public List<MerkleTreeSequenceElement> getElements() {
        // Returns the live list, so changes made by the caller alter this structure and its
        // digest.
        return elements;
    }

    public void setElements(List<MerkleTreeSequenceElement> elements) {
        // Replaces the list reference as given. Later updates and verification run on the caller's
        // list directly.
        this.elements = elements;
    }
}
