/*
 * Lists the supported data structure kinds, each with a display name from getName;
 * ArchiveConfiguration pairs each fixed scheme with one of them.
 */
package de.daltato.cs.cdc.moltas.model.datastructures;

public enum DataStructureType {
	MERKLE_TREE_SEQUENCE("Merkle Tree Sequence"),
	NOTARIAL_ATTESTATION_WRAPPER("Notarial Attestation"),
	SIMPLE_LIST("Simple List"),
	SKIPLIST("Skip-List"),
	UNBALANCED_HASH_TREE("Unbalanced Hash Tree");

	private String name;

	private DataStructureType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
