/*
 * Holds an archive's scheme, data structure, two document flags and attestation techniques, and
 * checks whether that combination is allowed. createDefaultArchiveConfiguration builds the one
 * fixed combination for each non-modular scheme. isConsistent accepts exactly those combinations
 * for the fixed schemes, and for MODULAR it checks only a few constraints. All state sits in plain
 * fields with public setters, so an instance can be built empty, by the factory or by Jackson.
 * isConsistent reads the fields at call time, so it reflects any setter calls made after
 * construction.
 */
package de.daltato.cs.cdc.moltas.model.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.daltato.cs.cdc.moltas.model.attestation.AttestationTechnique;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Unknown JSON properties are skipped during Jackson deserialization instead of raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ArchiveConfiguration implements Serializable {
	private static final long serialVersionUID = -6849354448862651284L;
	private Scheme scheme;
	private DataStructureType dataStructure;
	private boolean multipleDocuments;
	private boolean addingNewDocuments;
	/**
	 * Null until set, and isConsistent rejects a null or empty set, so a fresh instance is
	 * inconsistent until techniques are added.
	 */
	private Set<AttestationTechnique> attestationTechniques;

	/**
	 * The scheme must be non-null, because scheme.equals would throw a NullPointerException. For
	 * example, CIS yields UNBALANCED_HASH_TREE, addingNewDocuments true, multipleDocuments false
	 * and {SIGNATURE_BASED_TIMESTAMPING}, which isConsistent accepts.
	 */
	public static ArchiveConfiguration createDefaultArchiveConfiguration(Scheme scheme) {
		ArchiveConfiguration result = new ArchiveConfiguration();
		result.setScheme(scheme);
		// MODULAR returns with only the scheme set, leaving the data structure and techniques
		// null, so the result fails isConsistent until the caller fills them in.
		if(scheme.equals(Scheme.MODULAR))
			return result;
		
		// Default technique set for every scheme below except AC, which replaces it with a new set
		// holding only NOTARISATION.
		result.setAttestationTechniques(new HashSet<AttestationTechnique>(Arrays.asList(AttestationTechnique.SIGNATURE_BASED_TIMESTAMPING)));
		switch(scheme) {
		case AC:
			result.setDataStructure(DataStructureType.NOTARIAL_ATTESTATION_WRAPPER);
			result.setAttestationTechniques(new HashSet<AttestationTechnique>(Arrays.asList(AttestationTechnique.NOTARISATION)));
			break;
		case AdES:
			result.setDataStructure(DataStructureType.SIMPLE_LIST);
			break;
		case CIS:
			result.setDataStructure(DataStructureType.UNBALANCED_HASH_TREE);
			result.setAddingNewDocuments(true);
			break;
		case CISS:
			result.setDataStructure(DataStructureType.SKIPLIST);
			result.setAddingNewDocuments(true);
			break;
		case ERS:
			result.setDataStructure(DataStructureType.MERKLE_TREE_SEQUENCE);
			result.setMultipleDocuments(true);
			break;
		default:
			break;
		
		}
		return result;
	}

	/**
	 * Returns true only if the scheme, the data structure and a non-empty technique set are
	 * present and the scheme's rules hold. Each fixed scheme needs its one data structure, its
	 * exact flag pair and a single specific technique, which matches what
	 * createDefaultArchiveConfiguration builds.
	 */
	public boolean isConsistent() {
		if(scheme == null || dataStructure == null)
			return false;
		if(attestationTechniques == null || attestationTechniques.isEmpty())
			return false;
		switch(scheme) {
		case AC:
			if(!dataStructure.equals(DataStructureType.NOTARIAL_ATTESTATION_WRAPPER))
				return false;
			if(multipleDocuments || addingNewDocuments)
				return false;
			if(attestationTechniques.size() != 1)
				return false;
			if(!attestationTechniques.contains(AttestationTechnique.NOTARISATION))
				return false;
			break;
		case AdES:
			if(!dataStructure.equals(DataStructureType.SIMPLE_LIST))
				return false;
			if(multipleDocuments || addingNewDocuments)
				return false;
			if(attestationTechniques.size() != 1)
				return false;
			if(!attestationTechniques.contains(AttestationTechnique.SIGNATURE_BASED_TIMESTAMPING))
				return false;
			break;
		case CIS:
			if(!dataStructure.equals(DataStructureType.UNBALANCED_HASH_TREE))
				return false;
			if(multipleDocuments || !addingNewDocuments)
				return false;
			if(attestationTechniques.size() != 1)
				return false;
			if(!attestationTechniques.contains(AttestationTechnique.SIGNATURE_BASED_TIMESTAMPING))
				return false;
			break;
		case CISS:
			if(!dataStructure.equals(DataStructureType.SKIPLIST))
				return false;
			if(multipleDocuments || !addingNewDocuments)
				return false;
			if(attestationTechniques.size() != 1)
				return false;
			if(!attestationTechniques.contains(AttestationTechnique.SIGNATURE_BASED_TIMESTAMPING))
				return false;
			break;
		case ERS:
			if(!dataStructure.equals(DataStructureType.MERKLE_TREE_SEQUENCE))
				return false;
			if(!multipleDocuments || addingNewDocuments)
				return false;
			if(attestationTechniques.size() != 1)
				return false;
			if(!attestationTechniques.contains(AttestationTechnique.SIGNATURE_BASED_TIMESTAMPING))
				return false;
			break;
		case MODULAR:
			// With the notarial wrapper, MODULAR follows the same rules as AC, and the break skips
			// the check below.
			if(dataStructure.equals(DataStructureType.NOTARIAL_ATTESTATION_WRAPPER)) {
				if(multipleDocuments || addingNewDocuments)
					return false;
				if(attestationTechniques.size() != 1)
					return false;
				if(!attestationTechniques.contains(AttestationTechnique.NOTARISATION))
					return false;
				break;
			}
			// For any other data structure, NOTARISATION is allowed only together with
			// SIGNATURE_BASED_TIMESTAMPING and the flags are not checked. For example,
			// {NOTARISATION} fails and {NOTARISATION, SIGNATURE_BASED_TIMESTAMPING} passes.
			if(attestationTechniques.contains(AttestationTechnique.NOTARISATION) && !attestationTechniques.contains(AttestationTechnique.SIGNATURE_BASED_TIMESTAMPING))
				return false;
			break;
		default:
			break;
		}
		
		return true;
	}
	
	public Scheme getScheme() {
		return scheme;
	}

	public void setScheme(Scheme scheme) {
		this.scheme = scheme;
	}

	public DataStructureType getDataStructure() {
		return dataStructure;
	}

	public void setDataStructure(DataStructureType dataStructure) {
		this.dataStructure = dataStructure;
	}

	public boolean isMultipleDocuments() {
		return multipleDocuments;
	}

	public void setMultipleDocuments(boolean multipleDocuments) {
		this.multipleDocuments = multipleDocuments;
	}

	public boolean isAddingNewDocuments() {
		return addingNewDocuments;
	}

	public void setAddingNewDocuments(boolean addingNewDocuments) {
		this.addingNewDocuments = addingNewDocuments;
	}

	/**
	 * Returns the stored set itself, so changes made to it are seen by later isConsistent calls.
	 */
	public Set<AttestationTechnique> getAttestationTechniques() {
		return attestationTechniques;
	}

	/**
	 * Stores the given reference as is; a null set makes isConsistent return false.
	 */
	public void setAttestationTechniques(Set<AttestationTechnique> attestationTechniques) {
		this.attestationTechniques = attestationTechniques;
	}

}
