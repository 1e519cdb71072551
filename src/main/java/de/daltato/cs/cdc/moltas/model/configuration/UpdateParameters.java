/*
 * Mutable bean carrying the inputs to DataStructure's addDocuments, migrate and update: a flag for
 * a new digest method, that method's name, an attestation technique and a service address. It
 * validates none of these values.
 */
package de.daltato.cs.cdc.moltas.model.configuration;

import de.daltato.cs.cdc.moltas.model.attestation.AttestationTechnique;

import java.io.Serializable;

public class UpdateParameters implements Serializable {
	private static final long serialVersionUID = -8236433488980893419L;
	private boolean newDigestMethod;
	private String digestMethodName;
	private AttestationTechnique attestationTechnique;
	private String serviceAddress;

	public boolean isNewDigestMethod() {
		return newDigestMethod;
	}
	public void setNewDigestMethod(boolean newDigestMethod) {
		this.newDigestMethod = newDigestMethod;
	}
	public String getDigestMethodName() {
		return digestMethodName;
	}
	public void setDigestMethodName(String digestMethodName) {
		this.digestMethodName = digestMethodName;
	}
	public AttestationTechnique getAttestationTechnique() {
		return attestationTechnique;
	}
	public void setAttestationTechnique(AttestationTechnique attestationTechnique) {
		this.attestationTechnique = attestationTechnique;
	}
	public String getServiceAddress() {
		return serviceAddress;
	}
	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}


}
