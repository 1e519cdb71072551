/*
 * Checks the consistency rules of archive configurations. The first test runs the default
 * configuration of every scheme, and the other two change one setting away from a scheme's default
 * and expect isConsistent to refuse it. Each test builds fresh configurations through
 * createDefaultArchiveConfiguration, so no test depends on another or on the order they run in.
 */
package de.daltato.cs.cdc.moltas.model.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.daltato.cs.cdc.moltas.model.attestation.AttestationTechnique;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureType;

import java.util.EnumSet;

import org.junit.Test;

public class ArchiveConfigurationTest {

    @Test
    public void everyDefaultSchemeButModularIsConsistent() {
        // The expected value is the comparison itself, so one loop demands true for every scheme
        // except MODULAR and false for MODULAR's default.
        for (Scheme scheme : Scheme.values()) {
            ArchiveConfiguration archiveConfiguration = ArchiveConfiguration.createDefaultArchiveConfiguration(scheme);
            assertEquals(scheme != Scheme.MODULAR, archiveConfiguration.isConsistent());
        }
        // These pin a few defaults: an ERS record is a Merkle tree sequence covering multiple
        // documents, and CISS allows adding new documents.
        assertEquals(DataStructureType.MERKLE_TREE_SEQUENCE, ArchiveConfiguration.createDefaultArchiveConfiguration(Scheme.ERS).getDataStructure());
        assertTrue(ArchiveConfiguration.createDefaultArchiveConfiguration(Scheme.ERS).isMultipleDocuments());
        assertTrue(ArchiveConfiguration.createDefaultArchiveConfiguration(Scheme.CISS).isAddingNewDocuments());
    }

    @Test
    public void schemeRulesRefuseWhatTheSchemeDoesNotAllow() {
        // Each block changes a single setting of one default: AdES given multiple documents, CIS
        // refusing new documents, and AC limited to signature-based time-stamping. All three must
        // come out inconsistent.
        ArchiveConfiguration ades = ArchiveConfiguration.createDefaultArchiveConfiguration(Scheme.AdES);
        ades.setMultipleDocuments(true);
        assertFalse(ades.isConsistent());

        ArchiveConfiguration cis = ArchiveConfiguration.createDefaultArchiveConfiguration(Scheme.CIS);
        cis.setAddingNewDocuments(false);
        assertFalse(cis.isConsistent());

        ArchiveConfiguration ac = ArchiveConfiguration.createDefaultArchiveConfiguration(Scheme.AC);
        ac.setAttestationTechniques(EnumSet.of(AttestationTechnique.SIGNATURE_BASED_TIMESTAMPING));
        assertFalse(ac.isConsistent());
    }

    @Test
    public void modularNotarisationNeedsTimeStampsUnlessItWrapsANotarialAttestation() {
        ArchiveConfiguration modular = ArchiveConfiguration.createDefaultArchiveConfiguration(Scheme.MODULAR);
        // With a skip list, notarisation alone is refused, and adding signature-based
        // time-stamping makes the configuration consistent.
        modular.setDataStructure(DataStructureType.SKIPLIST);
        modular.setAttestationTechniques(EnumSet.of(AttestationTechnique.NOTARISATION));
        assertFalse(modular.isConsistent());

        modular.setAttestationTechniques(EnumSet.of(AttestationTechnique.NOTARISATION, AttestationTechnique.SIGNATURE_BASED_TIMESTAMPING));
        assertTrue(modular.isConsistent());

        // With the notarial attestation wrapper the rule turns round: the pair of techniques
        // accepted just before is refused, and notarisation alone is accepted.
        modular.setDataStructure(DataStructureType.NOTARIAL_ATTESTATION_WRAPPER);
        assertFalse(modular.isConsistent());
        modular.setAttestationTechniques(EnumSet.of(AttestationTechnique.NOTARISATION));
        assertTrue(modular.isConsistent());
    }
}
