/*
 * Keeps an evidence structure as a chain of nodes, newest first, in which each node's child is the
 * node created before it. Adding documents or migrating an evidence record puts a
 * protected-entities node on top, and update then puts an attestation node above it. A
 * signature-based time-stamp is made over the digest of the chain, or of the part of the chain
 * down to the last attestation. Notarisation can only follow an existing attestation at the root.
 * The verification and lookup methods read the same chain, mostly from oldest to newest.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.hashtree;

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
import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.AttestationNode;
import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.ProtectedEntitiesNode;
import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.UnbalancedHashTreeNode;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.notary.NotarialAttestationProvider;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.services.tsa.SignatureBasedTimeStampProvider;
import de.daltato.cs.cdc.moltas.utilities.MethodMappings;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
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
 * Data structure whose only state is the top of the node chain, so every operation starts at the
 * root and walks through child links.
 */
public class UnbalancedHashTree implements DataStructure {

    /**
     * Newest node of the chain, and null until the first node is added; the verify, digest and
     * last-attestation methods call it directly and expect it to be set.
     */
    private UnbalancedHashTreeNode rootNode;

    @Override
    public void addDocuments(List<SignedDocument> signedDocuments, UpdateParameters updateParameters, StorageManager storageManager)
            throws CertificateException, InsecureAlgorithmException, IOException, InternalServiceErrorException,
                    NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException,
                    SignatureException, TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
                    VerificationInformationCollectorException, XMLException {
        // Wraps the whole batch in one node so that a single attestation covers all of the new
        // documents.
        ProtectedEntitiesNode protectedEntitiesNode = new ProtectedEntitiesNode();
        protectedEntitiesNode.getProtectedEntities().addAll(signedDocuments);
        // The new node goes above the current root and keeps the old root as its child, which the
        // rollback below relies on.
        this.newRootNode(protectedEntitiesNode);
        try {
            // A successful update puts an attestation node over the new documents, so the root is
            // an attestation again afterwards.
            this.update(updateParameters, storageManager);
        } catch (Exception e) {
            // no attestation protects the new node: the tree stays as it was
            this.rootNode = protectedEntitiesNode.getChildNode();
            // The original exception is rethrown after the rollback, so callers still get the
            // service or verification failure.
            throw e;
        }
    }

    @Override
    public void migrate(EvidenceRecord evidenceRecord, UpdateParameters updateParameters, StorageManager storageManager)
            throws CertificateException, InsecureAlgorithmException, IOException, InternalServiceErrorException,
                    NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException,
                    SignatureException, TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
                    VerificationInformationCollectorException, XMLException {
        // An older evidence record goes in as a protected entity in its own right, so it is sealed
        // together with its own data structure.
        ProtectedEntitiesNode protectedEntitiesNode = new ProtectedEntitiesNode();
        protectedEntitiesNode.getProtectedEntities().add(evidenceRecord);
        this.newRootNode(protectedEntitiesNode);
        try {
            // As in addDocuments, a failed attestation removes the record node again by restoring
            // its child as root.
            this.update(updateParameters, storageManager);
        } catch (Exception e) {
            // no attestation protects the new node: the tree stays as it was
            this.rootNode = protectedEntitiesNode.getChildNode();
            throw e;
        }
    }

    @Override
    public void update(UpdateParameters updateParameters, StorageManager storageManager)
            throws CertificateException, InsecureAlgorithmException, IOException, InternalServiceErrorException,
            NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException, SignatureException,
            TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
            VerificationInformationCollectorException, XMLException {

        // The chosen technique decides whether a new node is pushed, the root's attestation is
        // replaced, or the call is refused.
        switch (updateParameters.getAttestationTechnique()) {
            case NOTARISATION:
                // validations (throwing an IllegalArgumentException)
                if (!(this.rootNode instanceof AttestationNode)) {
                    throw new IllegalArgumentException(
                            "In order to use notarisation with data structures, a signature-based time-stamp must be created in the first place.");
                }
                // Only a signature-based time-stamp can bring in a new digest method, so a change
                // of method cannot go through notarisation.
                if (updateParameters.isNewDigestMethod()) {
                    throw new IllegalArgumentException(
                            "When using a new digest method, a signature-based time-stamp must be created in the first place.");
                }
                // renew notarial attestation
                NotarialAttestationProvider notarialAttestationProvider = new NotarialAttestationProvider(
                        updateParameters.getServiceAddress());
                // The cast is safe because the root was checked to be an AttestationNode above.
                Attestation lastAttestation = ((AttestationNode) this.rootNode).getAttestation();
                // if last attestation is signature-based time-stamp, issue new notarial attestation for it
                if (lastAttestation instanceof SignatureBasedTimeStamp) {
                    SignatureBasedTimeStamp signatureBasedTimeStamp = (SignatureBasedTimeStamp) lastAttestation;
                    NotarialAttestation notarialAttestation = notarialAttestationProvider
                            .issueNotarialAttestationForSignatureBasedTimeStamp(signatureBasedTimeStamp);
                    // A notarial attestation over a time-stamp is pushed as a new attestation
                    // node, so the time-stamp stays in the chain beneath it.
                    this.newAttestation(notarialAttestation);
                }
                // if last attestation is already a notarial attestation, issue a renew notarial attestation for it
                else if (lastAttestation instanceof NotarialAttestation) {
                    // A renewal replaces the attestation inside the existing root node instead of
                    // pushing a new node, so the chain does not grow. An attestation of any other
                    // type leaves the tree unchanged.
                    NotarialAttestation notarialAttestation = (NotarialAttestation) lastAttestation;
                    NotarialAttestation newNotarialAttestation = notarialAttestationProvider
                            .renewNotarialAttestation(notarialAttestation);
                    ((AttestationNode) this.rootNode).setAttestation(newNotarialAttestation);
                }

                break;
            case SIGNATURE_BASED_TIMESTAMPING:
                // find latest attestation node
                UnbalancedHashTreeNode currentNode = this.rootNode;
                AttestationNode lastAttestationNode = null;
                // Walks down from the newest node and stops at the first attestation node, which
                // is the most recent one. For example, with the chain P2 -> A1 -> P1 it stops at
                // A1.
                while (currentNode.hasChildNode()) {
                    if (currentNode instanceof AttestationNode) {
                        lastAttestationNode = (AttestationNode) currentNode;
                        break;
                    }
                    currentNode = currentNode.getChildNode();
                }
                // collect verification information of previous attestation (if exists)
                if (lastAttestationNode != null)
                    lastAttestationNode.getAttestation().collectVerificationInformation();
                // compute digest of data structure
                ASN1ObjectIdentifier digestMethod;
                byte[] digest;
                // With a new digest method the whole chain is hashed again, old attestations
                // included, using the OID mapped from the configured name.
                if (updateParameters.isNewDigestMethod()) {
                    digestMethod = MethodMappings
                            .getDigestMethodOidFromName(updateParameters.getDigestMethodName());
                    digest = this.computeDigest(digestMethod, storageManager);
                } else {
                    // Without a previous attestation there is no digest method to reuse, so the
                    // first attestation must name one.
                    if (lastAttestationNode == null)
                        throw new IllegalArgumentException("When no previous attestation exists, a new digest method must be used.");
                    // Keeps the digest method of the latest attestation and asks the root for a
                    // digest bounded by that attestation node.
                    digestMethod = lastAttestationNode.getAttestation().extractLatestDigestMethod();
                    digest = this.computeDigestUntilNode(lastAttestationNode, digestMethod, storageManager);
                }
                // request chained signature-based time-stamp
                SignatureBasedTimeStampProvider signatureBasedTimeStampProvider = new SignatureBasedTimeStampProvider(
                        updateParameters.getServiceAddress());
                // The flag tells the provider whether the time-stamp starts a new digest method or
                // extends the existing one.
                SignatureBasedTimeStamp signatureBasedTimeStamp = signatureBasedTimeStampProvider
                        .generateSignatureBasedTimeStamp(digestMethod, digest, updateParameters.isNewDigestMethod());
                // create new attestation
                this.newAttestation(signatureBasedTimeStamp);

                break;
            case WVM_BASED_TIMESTAMPING:
                // This technique is refused before any change is made to the tree.
                throw new IllegalArgumentException("WVM based time-stamping is currently not supported.");
        }
    }

    @Override
    public boolean containsDocument(String documentObjectId) {
        // Delegates to the root node, which receives the id and is the entry point into the chain.
        return this.rootNode.containsDocument(documentObjectId);
    }

    @Override
    public void verify(Date verificationDate, StorageManager storageManager,
            InformationService informationService, KeyStore trustAnchors)
            throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, IOException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException,
            SignatureException, TimeStampTokenException, VerificationInformationCollectorException,
            VerificationException, XadesProfileResolutionException, XMLException {
        // A null document id asks for verification of the whole structure instead of a single
        // document.
        this.verifyDocument(null, verificationDate, storageManager, informationService, trustAnchors);
    }

    @Override
    public void verifyDocument(String documentObjectId, Date verificationDate,
            StorageManager storageManager, InformationService informationService, KeyStore trustAnchors)
            throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, IOException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException,
            TimeStampTokenException, VerificationInformationCollectorException, VerificationException,
            XadesProfileResolutionException, XMLException {
        // collect verification information missing for verifiability of most recent attestation
        ((AttestationNode) this.rootNode).getAttestation().collectVerificationInformation();
        // verify signed document / unbalanced hash tree
        this.rootNode.verifyDocument(documentObjectId, verificationDate, storageManager, informationService, trustAnchors);
    }

    /**
     * Wraps an attestation in a node and makes it the new root above the current chain.
     */
    private void newAttestation(Attestation attestation) {
        AttestationNode attestationNode = new AttestationNode();
        attestationNode.setAttestation(attestation);
        this.newRootNode(attestationNode);
    }

    /**
     * Links the old root, possibly null, below the new node before replacing it, so no part of the
     * chain is lost.
     */
    private void newRootNode(UnbalancedHashTreeNode newRootNode) {
        newRootNode.setChildNode(this.rootNode);
        this.rootNode = newRootNode;
    }

    public UnbalancedHashTreeNode getRootNode() {
        return this.rootNode;
    }

    public void setRootNode(UnbalancedHashTreeNode rootNode) {
        this.rootNode = rootNode;
    }

    @Override
    public byte[] computeDigest(ASN1ObjectIdentifier digestMethodOid, StorageManager storageManager)
            throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
        // Delegates to the root node with the given digest OID.
        return this.rootNode.computeDigest(digestMethodOid, storageManager);
    }

    public byte[] computeDigestUntilNode(UnbalancedHashTreeNode node, ASN1ObjectIdentifier digestMethodOid,
            StorageManager storageManager)
            throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
        // Delegates to the root with the node to stop at, so the result depends on where that node
        // sits in the chain.
        return this.rootNode.computeDigestUntilNode(node, digestMethodOid, storageManager);
    }

    @Override
    public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager)
            throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
        // The digest's algorithm name is mapped to an OID so that the tree is hashed with the same
        // algorithm as the outer digest.
        ASN1ObjectIdentifier digestMethod = MethodMappings.getDigestMethodOidFromName(messageDigest.getAlgorithm());
        // The tree's digest bytes, not its raw content, are fed into the caller's digest, which
        // lets this structure nest inside another evidence record.
        messageDigest.update(this.rootNode.computeDigest(digestMethod, storageManager));
    }

    @Override
    public void collectVerificationInformationForLastAttestation() throws CertificateException, SignatureException,
            TimeStampTokenException, VerificationInformationCollectorException {
        ((AttestationNode) this.rootNode).getAttestation().collectVerificationInformation();
    }

    @Override
    public Attestation getFirstAttestation() {
        // Looks at nodes from oldest to newest and returns the first attestation found.
        for (UnbalancedHashTreeNode unbalancedHashTreeNode : this.getUnbalancedHashTreeNodesInTemporalOrder()) {
            if (unbalancedHashTreeNode instanceof ProtectedEntitiesNode) {
                for (ProtectedEntity protectedEntity : ((ProtectedEntitiesNode) unbalancedHashTreeNode)
                        .getProtectedEntities()) {
                    // A migrated evidence record is older than this chain, so its own first
                    // attestation is returned. A node without any record is skipped, and the
                    // attestation that follows it is returned instead.
                    if (protectedEntity instanceof EvidenceRecord)
                        return ((EvidenceRecord) protectedEntity).getDataStructure().getFirstAttestation();
                }
            } else if (unbalancedHashTreeNode instanceof AttestationNode) {
                return ((AttestationNode) unbalancedHashTreeNode).getAttestation();
            }
        }
        // Reached only when the chain holds neither an attestation nor a migrated record.
        return null;
    }

    @Override
    public Attestation getLastAttestation() {
        // The newest attestation is the one held at the root, which must be an attestation node
        // for the cast to work.
        return ((AttestationNode) this.rootNode).getAttestation();
    }

    @Override
    public Map<String, Attestation> getFirstAttestationForDocumentObjectIds(Set<String> documentObjectIds) {
        Map<String, Attestation> result = new HashMap<String, Attestation>();
        List<UnbalancedHashTreeNode> unbalancedHashTreeNodes = this.getUnbalancedHashTreeNodesInTemporalOrder();
        // The loop uses an index because a documents node's attestation is found at the next
        // position in temporal order.
        for (int i=0; i<unbalancedHashTreeNodes.size(); i++) {
            UnbalancedHashTreeNode unbalancedHashTreeNode = unbalancedHashTreeNodes.get(i);
            if (unbalancedHashTreeNode instanceof ProtectedEntitiesNode) {
                for (ProtectedEntity protectedEntity : ((ProtectedEntitiesNode) unbalancedHashTreeNode)
                        .getProtectedEntities()) {
                    if (protectedEntity instanceof EvidenceRecord) {
                        ((EvidenceRecord) protectedEntity).getDataStructure()
                                .getFirstAttestationForDocumentObjectIds(documentObjectIds).forEach(result::putIfAbsent);
                    } else if (protectedEntity instanceof SignedDocument) {
                        String documentObjectId = ((SignedDocument) protectedEntity).getDocumentObjectId();
                        if (documentObjectIds.stream().anyMatch(doi -> doi.equals(documentObjectId))) {
                            // Relies on every documents node being followed by its attestation
                            // node. For example, with [P1{A}, T1, P2{A,B}, T2], id A maps to T1
                            // and id B maps to T2.
                            result.putIfAbsent(documentObjectId, ((AttestationNode) unbalancedHashTreeNodes.get(i+1)).getAttestation()); // attestation follows
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public List<SignedDocument> getSignedDocuments() {
        List<SignedDocument> result = new ArrayList<SignedDocument>();
        // Collects documents in temporal order, taking those from nested evidence records as well
        // as direct ones.
        for (UnbalancedHashTreeNode unbalancedHashTreeNode : this.getUnbalancedHashTreeNodesInTemporalOrder()) {
            if (unbalancedHashTreeNode instanceof ProtectedEntitiesNode) {
                for (ProtectedEntity protectedEntity : ((ProtectedEntitiesNode) unbalancedHashTreeNode)
                        .getProtectedEntities()) {
                    if (protectedEntity instanceof EvidenceRecord) {
                        // Recurses into the migrated record's own data structure, which yields its
                        // documents at this position in the list.
                        result.addAll(((EvidenceRecord) protectedEntity).getDataStructure().getSignedDocuments());
                    } else if (protectedEntity instanceof SignedDocument) {
                        result.add((SignedDocument) protectedEntity);
                    }
                }
            }
        }
        return result;
    }

    private List<UnbalancedHashTreeNode> getUnbalancedHashTreeNodesInTemporalOrder() {
        List<UnbalancedHashTreeNode> result = new ArrayList<UnbalancedHashTreeNode>();
        UnbalancedHashTreeNode unbalancedHashTreeNode = this.rootNode;
        // The root is added before the loop so that the newest node is included, and the loop then
        // follows child links to the oldest.
        result.add(this.rootNode);
        while (unbalancedHashTreeNode.hasChildNode()) {
            result.add(unbalancedHashTreeNode.getChildNode());
            unbalancedHashTreeNode = unbalancedHashTreeNode.getChildNode();
        }
        // Reversing turns newest-first into oldest-first. For example, the chain T2 -> P2 -> T1 ->
        // P1 becomes [P1, T1, P2, T2].
        Collections.reverse(result);
        return result;
    }

}
