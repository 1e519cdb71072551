/*
 * Checks that evidence records survive a round trip of marshalling to XML and unmarshalling back,
 * for two data structures: a Merkle tree sequence and an unbalanced hash tree. roundTrip marshals
 * a record, unmarshals it, and requires that marshalling the result gives exactly the first XML
 * bytes. Any field lost or changed along the way therefore fails the test. The tests then inspect
 * the returned structure for element order and node types, document IDs, authentication paths and
 * the time-stamp flag. No services are started, and all data is built in memory.
 */
package de.daltato.cs.cdc.moltas.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.daltato.cs.cdc.moltas.model.EvidenceRecord;
import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.model.VerificationInformation;
import de.daltato.cs.cdc.moltas.model.attestation.SignatureBasedTimeStamp;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructure;
import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.UnbalancedHashTree;
import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.AttestationNode;
import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.ProtectedEntitiesNode;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTree;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.MerkleTreeSequence;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements.MerkleTreeAttestation;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements.MerkleTreeProtectedEntitySet;
import de.daltato.cs.cdc.moltas.xml.marshalling.EvidenceRecordMarshaller;
import de.daltato.cs.cdc.moltas.xml.unmarshalling.EvidenceRecordUnmarshaller;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.tsp.TSPAlgorithms;
import org.junit.Test;

public class EvidenceRecordXmlTest {

    /**
     * The document ID is the given name and the signature ID is the name plus ".xml", so
     * containsDocument can look a document up by its bare name. Both verification information
     * lists are empty.
     */
    private static SignedDocument signedDocument(String name) {
        return new SignedDocument(name, name + ".xml", new VerificationInformation(new ArrayList<>(), new ArrayList<>()));
    }

    /**
     * Wraps a data structure in an evidence record with a fixed configuration ID, checks the round
     * trip, and returns the unmarshalled record.
     */
    private static EvidenceRecord roundTrip(DataStructure dataStructure) throws Exception {
        EvidenceRecord evidenceRecord = new EvidenceRecord();
        evidenceRecord.setArchiveConfigurationObjectId("configuration");
        evidenceRecord.setDataStructure(dataStructure);
        // These bytes are the reference for the comparison below, so marshalling must be
        // deterministic: two equal records must give identical XML.
        byte[] xml = EvidenceRecordMarshaller.marshallEvidenceRecord(evidenceRecord);

        EvidenceRecord result = EvidenceRecordUnmarshaller.unmarshallEvidenceRecord(new ByteArrayInputStream(xml));
        assertEquals("configuration", result.getArchiveConfigurationObjectId());
        assertArrayEquals(xml, EvidenceRecordMarshaller.marshallEvidenceRecord(result));
        return result;
    }

    @Test
    public void merkleTreeSequenceKeepsItsElementsAndAuthenticationPaths() throws Exception {
        MerkleTreeSequence merkleTreeSequence = new MerkleTreeSequence();
        MerkleTreeProtectedEntitySet protectedEntitySet = new MerkleTreeProtectedEntitySet(
                Arrays.asList(signedDocument("a"), signedDocument("b"), signedDocument("c")));
        // Three 32-byte leaves, the length of a SHA-256 digest, hashed with SHA-256.
        List<byte[]> leaves = Arrays.asList(new byte[32], new byte[32], new byte[32]);
        MerkleTree merkleTree = new MerkleTree();
        merkleTree.buildMerkleTree(leaves, TSPAlgorithms.SHA256);
        // The i-th authentication path goes to the i-th protected entity, so documents a, b and c
        // match leaves 0, 1 and 2.
        for (int i = 0; i < leaves.size(); i++) {
            protectedEntitySet.getMerkleTreeProtectedEntites().get(i).addAuthenticationPath(merkleTree.buildAuthenticationPaths().get(i));
        }
        merkleTreeSequence.getElements().add(protectedEntitySet);
        // The attestation is the second element of the sequence, after the entity set. Its time
        // stamp's second constructor argument, true, is read back after the round trip through
        // isNewDigestMethod.
        merkleTreeSequence.getElements().add(new MerkleTreeAttestation(new SignatureBasedTimeStamp(new byte[] { 1, 2, 3 }, true)));

        MerkleTreeSequence result = (MerkleTreeSequence) roundTrip(merkleTreeSequence).getDataStructure();
        // Both elements must come back in their original order: the entity set first and the
        // attestation second.
        assertEquals(2, result.getElements().size());
        assertTrue(result.containsDocument("b"));
        // The assertion expects the first authentication path of the third entity (index 2) to
        // hold two authentication nodes after the round trip.
        assertEquals(2, ((MerkleTreeProtectedEntitySet) result.getElements().get(0)).getMerkleTreeProtectedEntites().get(2)
                .getAuthenticationPaths().get(0).getAuthenticationNodes().size());
        assertTrue(((SignatureBasedTimeStamp) ((MerkleTreeAttestation) result.getElements().get(1)).getAttestation()).isNewDigestMethod());
    }

    @Test
    public void unbalancedHashTreeKeepsTheOrderOfItsNodes() throws Exception {
        // Builds a two-level tree: an attestation node at the root whose child node protects
        // document a.
        ProtectedEntitiesNode protectedEntitiesNode = new ProtectedEntitiesNode();
        protectedEntitiesNode.getProtectedEntities().add(signedDocument("a"));
        AttestationNode attestationNode = new AttestationNode();
        attestationNode.setAttestation(new SignatureBasedTimeStamp(new byte[] { 4, 5 }, true));
        attestationNode.setChildNode(protectedEntitiesNode);
        UnbalancedHashTree unbalancedHashTree = new UnbalancedHashTree();
        unbalancedHashTree.setRootNode(attestationNode);

        // The unmarshalled data structure must again be an UnbalancedHashTree, or this cast
        // throws.
        UnbalancedHashTree result = (UnbalancedHashTree) roundTrip(unbalancedHashTree).getDataStructure();
        // The round trip must keep the node type at each level, not only the documents, so the
        // attestation node stays above the protected entities node.
        assertTrue(result.getRootNode() instanceof AttestationNode);
        assertTrue(result.getRootNode().getChildNode() instanceof ProtectedEntitiesNode);
        assertTrue(result.containsDocument("a"));
    }
}
