/*
 * Keeps an ordered chain of signed documents, nested evidence records and attestations, in which
 * each new attestation protects a digest over earlier elements. addDocuments and migrate append
 * elements and then call update to protect them. If update fails, they remove what they appended.
 * update appends a signature-based time-stamp or adds or renews a notarial attestation at the end
 * of the list. verifyDocument walks the list backwards, and each attestation's creation date
 * becomes the date at which the elements before it are checked. The digest helpers feed element
 * ranges into a MessageDigest in list order, so the index order of elements is part of what every
 * attestation protects.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.simplelist;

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
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureElement;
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
 * This class models a data structure, which contains a collection of data objects. Additionally the data structure contains attestations for enabling
 * verification of the data objects.
 *
 */
public class SimpleList implements DataStructure {

    /**
     * Insertion order is significant: digests hash elements by ascending index and verification
     * relies on each attestation sitting right after what it covers.
     */
    private List<DataStructureElement> elements = new ArrayList<>();

    @Override
    public void addDocuments(List<SignedDocument> signedDocuments, UpdateParameters updateParameters, StorageManager storageManager)
            throws CertificateException, InsecureAlgorithmException, IOException, InternalServiceErrorException, NoSuchAlgorithmException,
            NoSuchRsaKeyLengthException, ServiceUnavailableException, SignatureException, TimeStampTokenException, TimeStampTokenGenerationException,
            VerificationException, VerificationInformationCollectorException {
        // The size before appending marks where the new documents start, e.g. 3 existing elements
        // plus 2 documents puts them at indexes 3 and 4.
        int size = elements.size();
        elements.addAll(signedDocuments);
        try {
            // Any exception from update, checked or unchecked, triggers the rollback below before
            // being rethrown unchanged.
            update(updateParameters, storageManager);
        } catch (Exception e) {
            // no attestation protects the new elements: the list stays as it was
            elements.subList(size, elements.size()).clear();
            throw e;
        }
    }

    @Override
    public void migrate(EvidenceRecord evidenceRecord, UpdateParameters updateParameters, StorageManager storageManager) throws CertificateException,
            InsecureAlgorithmException, IOException, InternalServiceErrorException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException,
            ServiceUnavailableException, SignatureException, TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
            VerificationInformationCollectorException {
        // Same rollback scheme as addDocuments, for a single evidence record appended at index
        // size.
        int size = elements.size();
        elements.add(evidenceRecord);
        try {
            update(updateParameters, storageManager);
        } catch (Exception e) {
            // no attestation protects the new elements: the list stays as it was
            elements.subList(size, elements.size()).clear();
            throw e;
        }
    }

    @Override
    public void update(UpdateParameters updateParameters, StorageManager storageManager) throws CertificateException, InsecureAlgorithmException,
            IOException, InternalServiceErrorException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException,
            SignatureException, TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
            VerificationInformationCollectorException {
        // Each technique needs a different state at the end of the list, so the checks below
        // depend on what the last element is; an empty list makes the elements.get call throw for
        // notarisation.
        switch (updateParameters.getAttestationTechnique()) {
            case NOTARISATION: {
                // Right after addDocuments or migrate, the last element is the newly appended
                // document or evidence record, so notarisation is rejected there and a time-stamp
                // has to protect new content first.
                DataStructureElement lastElement = elements.get(elements.size() - 1);

                if (!(lastElement instanceof Attestation)) {
                    throw new IllegalArgumentException("In order to use notarisation with data structures,"
                            + " a signature-based time-stamp must be created in the first place.");
                }

                // A notarial attestation only covers the digest of the single time-stamp before
                // it, so switching algorithms over the whole list can only be done by a new
                // time-stamp.
                if (updateParameters.isNewDigestMethod()) {
                    throw new IllegalArgumentException("When using a new digest method, a signature-based time-stamp must be created in the first"
                            + " place.");
                }

                NotarialAttestationProvider notarialAttestationProvider = new NotarialAttestationProvider(updateParameters.getServiceAddress());

                // A time-stamp at the end gets a notarial attestation appended after it. A
                // notarial attestation at the end is replaced in place by its renewal, so a
                // time-stamp is followed by at most one notarial attestation. Other Attestation
                // types fall through without any change.
                if (lastElement instanceof SignatureBasedTimeStamp) {
                    SignatureBasedTimeStamp signatureBasedTimeStamp = (SignatureBasedTimeStamp) lastElement;

                    NotarialAttestation notarialAttestation
                            = notarialAttestationProvider.issueNotarialAttestationForSignatureBasedTimeStamp(signatureBasedTimeStamp);

                    elements.add(notarialAttestation);
                } else if (lastElement instanceof NotarialAttestation) {
                    NotarialAttestation notarialAttestation = (NotarialAttestation) lastElement;

                    NotarialAttestation newNotarialAttestation = notarialAttestationProvider.renewNotarialAttestation(notarialAttestation);

                    elements.set(elements.size() - 1, newNotarialAttestation);
                }
                break;
            }
            case SIGNATURE_BASED_TIMESTAMPING: {
                // Passing the size makes the search start at the last index, so the result is the
                // newest attestation anywhere in the list, or -1.
                int lastAttestationIndex = determinePreviousAttestationIndex(elements.size());

                // This runs before the digest at 148, which starts at that same attestation, is
                // computed. Older attestations therefore get their verification information here
                // rather than in verifyDocument.
                if (lastAttestationIndex > -1) {
                    // Collect verification information for previous attestation
                    ((Attestation) elements.get(lastAttestationIndex)).collectVerificationInformation();
                }

                ASN1ObjectIdentifier digestMethod;
                byte[] digest;

                // The new-digest case rehashes everything from index 0 with the named algorithm.
                // Otherwise the range runs from the previous attestation, included, to the last
                // element. Example: [D0, T1, D2, D3] hashes T1, D2, D3 with T1's latest method.
                if (updateParameters.isNewDigestMethod()) {
                    digestMethod = MethodMappings.getDigestMethodOidFromName(updateParameters.getDigestMethodName());
                    digest = computeDigest(digestMethod, storageManager);
                } else if (lastAttestationIndex != -1) {
                    digestMethod = ((Attestation) elements.get(lastAttestationIndex)).extractLatestDigestMethod();
                    digest = computeDigest(lastAttestationIndex, elements.size() - 1, digestMethod, storageManager);
                } else {
                    // An empty list, or one without any attestation, can therefore only be
                    // time-stamped with isNewDigestMethod set.
                    throw new IllegalArgumentException("When no previous attestation exists, a new digest method must be used.");
                }

                SignatureBasedTimeStampProvider signatureBasedTimeStampProvider
                        = new SignatureBasedTimeStampProvider(updateParameters.getServiceAddress());

                SignatureBasedTimeStamp signatureBasedTimeStamp = signatureBasedTimeStampProvider
                        .generateSignatureBasedTimeStamp(digestMethod, digest, updateParameters.isNewDigestMethod());

                // The time-stamp is appended only after the provider returns, so a failure leaves
                // the list for the caller's rollback to restore.
                elements.add(signatureBasedTimeStamp);
                break;
            }
            case WVM_BASED_TIMESTAMPING:
                throw new IllegalArgumentException("WVM based time-stamping is currently not supported.");
        }
    }

    @Override
    public boolean containsDocument(String documentObjectId) {
        // Only direct elements that are ProtectedEntity instances are asked; attestations are
        // skipped.
        for (DataStructureElement element : elements) {
            if (element instanceof ProtectedEntity && ((ProtectedEntity) element).protectsDocument(documentObjectId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void verify(Date verificationDate, StorageManager storageManager, InformationService informationService, KeyStore trustAnchors)
            throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, IOException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchRsaKeyLengthException, SignatureException, TimeStampTokenException, VerificationInformationCollectorException, VerificationException,
            XadesProfileResolutionException, XMLException {
        // A null document id means no filtering: every element is verified and no early return
        // happens.
        verifyDocument(null, verificationDate, storageManager, informationService, trustAnchors);
    }

    @Override
    public void verifyDocument(String documentObjectId, Date verificationDate, StorageManager storageManager, InformationService informationService,
            KeyStore trustAnchors) throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, IOException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException, TimeStampTokenException, VerificationInformationCollectorException,
            VerificationException, XadesProfileResolutionException, XMLException {
        // Starts at the caller's date and is lowered to each attestation's creation date as the
        // walk moves backwards. Example: [D0, T1@t1, D2, T3@t3] checks T3 at the given date, D2
        // and T1 at t3, then D0 at t1.
        Date currentVerificationDate = verificationDate;
        DataStructureElement element;

        for (int i = elements.size() - 1; i >= 0; i--) {
            element = elements.get(i);

            if (element instanceof Attestation) {
                // Collect verification information for last attestation
                if (i == elements.size() - 1) {
                    ((Attestation) element).collectVerificationInformation();
                }

                if (element instanceof NotarialAttestation) {
                    NotarialAttestation notarialAttestation = (NotarialAttestation) element;
                    // Relies on update only ever placing a notarial attestation directly after a
                    // time-stamp; otherwise this cast throws ClassCastException.
                    SignatureBasedTimeStamp signatureBasedTimeStamp = (SignatureBasedTimeStamp) elements.get(i - 1);

                    // Verify current notarial attestation
                    byte[] timestampDigest = signatureBasedTimeStamp.computeDigest(notarialAttestation.extractLatestDigestMethod(), storageManager);
                    notarialAttestation.verify(currentVerificationDate, Collections.singletonList(timestampDigest), informationService, trustAnchors);

                    // Verify previous signature-based time-stamp
                    i--;
                    X509Certificate certificate = notarialAttestation.getCertificate();
                    // The time-stamp is checked at the notary's creation date against a store
                    // built from the notary's certificate rather than the caller's trust anchors.
                    KeyStore tsaTrustAnchor = TrustAnchorKeyStoreCreator.createTrustAnchorKeyStore(certificate);

                    byte[] digest;

                    if (signatureBasedTimeStamp.isNewDigestMethod()) {
                        // Same ranges as update used: the whole prefix for a new digest method,
                        // otherwise from the previous attestation through the element just before
                        // the time-stamp.
                        digest = computeDigest(0, i - 1, signatureBasedTimeStamp.extractLatestDigestMethod(), storageManager);
                    } else {
                        digest = computeDigest(determinePreviousAttestationIndex(i),i - 1, signatureBasedTimeStamp.extractLatestDigestMethod(), storageManager);
                    }

                    signatureBasedTimeStamp.verify(notarialAttestation.extractCreationDate(), Collections.singletonList(digest), informationService, tsaTrustAnchor);
                    // Reassigning element makes the date update below take the time-stamp's
                    // creation date, so the older elements are checked at that date rather than
                    // the notary's.
                    element = signatureBasedTimeStamp;
                } else if (element instanceof SignatureBasedTimeStamp) {
                    SignatureBasedTimeStamp signatureBasedTimeStamp = (SignatureBasedTimeStamp) element;
                    ASN1ObjectIdentifier digestMethod = signatureBasedTimeStamp.extractLatestDigestMethod();

                    byte[] digest;

                    // determinePreviousAttestationIndex(i) searches strictly below i, matching the
                    // range update built when this time-stamp was the newest element.
                    if (signatureBasedTimeStamp.isNewDigestMethod()) {
                        digest = computeDigest(0, i - 1, digestMethod, storageManager);
                    } else {
                        digest = computeDigest(determinePreviousAttestationIndex(i), i - 1, digestMethod, storageManager);
                    }

                    signatureBasedTimeStamp.verify(currentVerificationDate, Collections.singletonList(digest), informationService, trustAnchors);
                }

                // Update verification date
                currentVerificationDate = ((Attestation) element).extractCreationDate();
            } else if (element instanceof ProtectedEntity) {
                if (element instanceof EvidenceRecord) {
                    EvidenceRecord evidenceRecord = (EvidenceRecord) element;

                    // The check for containsDocument ensures, that the evidence record is only verified,
                    // when the document is contained in there
                    // Removing this check will ensure, that every element of the document chain is also checked !!!
                    if (documentObjectId == null || evidenceRecord.getDataStructure().containsDocument(documentObjectId)) {
                        if (documentObjectId != null) {
                            // The nested structure repeats this backward walk, starting from the
                            // date of the newest attestation seen above this record.
                            evidenceRecord.getDataStructure().verifyDocument(
                                    documentObjectId, currentVerificationDate, storageManager, informationService, trustAnchors);

                            // Terminate when a specific document within the data structure is verified, as it doesn't make sense to continue
                            // with the verification of the other elements of the data structure (this check will only find one specific document)
                            return;
                        } else {
                            evidenceRecord.getDataStructure().verify(
                                    currentVerificationDate, storageManager, informationService, trustAnchors);
                        }
                    }
                } else if (element instanceof SignedDocument) {
                    SignedDocument signedDocument = (SignedDocument) element;

                    // Only the document's own signature is checked for a targeted search; other
                    // documents are passed over without verification.
                    if (documentObjectId == null || signedDocument.protectsDocument(documentObjectId)) {
                        // The verifier gets the caller's trust anchors, and the document is
                        // checked at the date of the nearest newer attestation.
                        XadesBesSignatureVerifier xadesBesSignatureVerifier =
                                new XadesBesSignatureVerifier(signedDocument, storageManager, informationService, trustAnchors);

                        xadesBesSignatureVerifier.verify(currentVerificationDate);

                        if (documentObjectId != null) {
                            // Terminate when a specific document within the data structure is verified, as it doesn't make sense to continue
                            // with the verification of the other elements of the data structure (this check will only find one specific document)
                            return;
                        }
                    }
                }
            }
        }
    }

    public List<DataStructureElement> getElements() {
        // Hands out the live list, so changes through it alter what later digests and
        // verifications see.
        return elements;
    }

    public void setElements(List<DataStructureElement> elements) {
        // The given list is used directly, not copied, and must keep the ordering rules update
        // relies on.
        this.elements = elements;
    }

    /**
     * Tries to determine the index of the next previous attestation of the element located at the specified index.
     * @param attestationIndex index of the element the previous attestation should be determined for.
     * @return index of the previous attestation, or -1 if no previous attestation exists.
     */
    private int determinePreviousAttestationIndex(int attestationIndex) {
        // Starting one below the given index excludes that element itself, so passing an
        // attestation's own index finds the one before it.
        for (int index = attestationIndex - 1; index >= 0; index--) {
            if (elements.get(index) instanceof Attestation) {
                return index;
            }
        }

        return -1;
    }

    @Override
    public byte[] computeDigest(ASN1ObjectIdentifier digestMethodOid, StorageManager storageManager) throws CertificateEncodingException, IOException,
            NoSuchAlgorithmException {
        // Covers indexes 0 through size - 1; for an empty list the loop below runs zero times and
        // the digest of no input is returned.
        return computeDigest(0, elements.size() - 1, digestMethodOid, storageManager);
    }

    private byte[] computeDigest(int startIndex, int endIndex, ASN1ObjectIdentifier digestMethodOid, StorageManager storageManager)
            throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
        // A fresh instance per call, so digest state never leaks between ranges.
        MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethodOid);

        updateMessageDigest(startIndex, endIndex, messageDigest, storageManager);
        return messageDigest.digest();
    }

    @Override
    public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager)
            throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
        updateMessageDigest(0, elements.size() - 1, messageDigest, storageManager);
    }

    private void updateMessageDigest(int startIndex, int endIndex, MessageDigest messageDigest, StorageManager storageManager)
            throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
        // Both bounds are inclusive, e.g. start 1 and end 3 feed elements 1, 2 and 3 in that
        // order.
        for (int i = startIndex; i <= endIndex; i++) {
            // Each element appends its own encoding, so nested structures and attestations
            // contribute whatever their updateMessageDigest writes.
            elements.get(i).updateMessageDigest(messageDigest, storageManager);
        }
    }

    @Override
    public void collectVerificationInformationForLastAttestation()
            throws CertificateException, SignatureException, TimeStampTokenException, VerificationInformationCollectorException {
        ((Attestation) elements.get(elements.size() - 1)).collectVerificationInformation();
    }

    @Override
    public Attestation getFirstAttestation() {
        // Scans from the front; an evidence record met before any attestation decides the result
        // alone, even if its nested structure returns null.
        for (DataStructureElement element : elements) {
            if (element instanceof EvidenceRecord) {
                return ((EvidenceRecord) element).getDataStructure().getFirstAttestation();
            } else if (element instanceof Attestation) {
                return (Attestation) element;
            }
        }
        return null;
    }

    @Override
    public Attestation getLastAttestation() {
        // Same precondition as collectVerificationInformationForLastAttestation: the last element
        // has to be an attestation.
        return (Attestation) elements.get(elements.size() - 1);
    }

    @Override
    public Map<String, Attestation> getFirstAttestationForDocumentObjectIds(Set<String> documentObjectIds) {
        // Maps each requested document id to the first attestation found after that document in
        // list order; ids that are not found get no entry.
        Map<String, Attestation> result = new HashMap<>();

        for (int i = 0; i < elements.size(); i++) {
            DataStructureElement element = elements.get(i);

            if (element instanceof EvidenceRecord) {
                ((EvidenceRecord) element).getDataStructure().getFirstAttestationForDocumentObjectIds(documentObjectIds).forEach(result::putIfAbsent);
            } else if (element instanceof SignedDocument) {
                String documentObjectId = ((SignedDocument) element).getDocumentObjectId();

                // Documents whose id is not requested are skipped without scanning ahead.
                if (documentObjectIds.stream().anyMatch(doi -> doi.equals(documentObjectId))) {
                    // The scan stops at the first later attestation, the one that first protected
                    // this document; a document with none after it stays unmapped.
                    for (int j = i + 1; j < elements.size(); j++) {
                        if (elements.get(j) instanceof Attestation) {
                            result.putIfAbsent(documentObjectId, (Attestation) elements.get(j));
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public List<SignedDocument> getSignedDocuments() {
        // Flattens nested evidence records in place, so documents appear in the order they occur
        // across the whole chain.
        List<SignedDocument> result = new ArrayList<>();

        for (DataStructureElement element : elements) {
            if (element instanceof EvidenceRecord) {
                result.addAll(((EvidenceRecord) element).getDataStructure().getSignedDocuments());
            } else if (element instanceof SignedDocument) {
                result.add((SignedDocument) element);
            }
        }

        return result;
    }

}
