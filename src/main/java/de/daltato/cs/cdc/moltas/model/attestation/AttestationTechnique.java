/*
 * Lists three attestation techniques, each carrying a readable name that getName returns.
 */
package de.daltato.cs.cdc.moltas.model.attestation;

public enum AttestationTechnique {

	NOTARISATION("Notarisation"), SIGNATURE_BASED_TIMESTAMPING("Signature-Based Time-Stamping"), WVM_BASED_TIMESTAMPING("WVM-Based Time-Stamping");

	private String name;

	private AttestationTechnique(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

}
