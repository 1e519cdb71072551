/*
 * Pairs a digest method name with digest bytes; the array is kept and returned as the same
 * reference.
 */
package de.daltato.cs.cdc.moltas.model.attestation;

public class Digest {

	private String methodName;
	private byte[] value;

	public Digest(String methodName, byte[] value) {
		this.methodName = methodName;
		this.value = value;
	}

	public String getMethodName() {
		return this.methodName;
	}

	public byte[] getValue() {
		return this.value;
	}

}
