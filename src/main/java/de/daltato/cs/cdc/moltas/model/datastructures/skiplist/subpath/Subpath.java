/*
 * A proof element made of an ordered chain of subpath elements, hashed front to back into the same
 * digest. Because addFirst prepends, the element added last is hashed first.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.skiplist.subpath;

import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.proof.ProofElement;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.CertificateEncodingException;
import java.util.LinkedList;
import java.util.List;

public class Subpath implements ProofElement {

	private LinkedList<SubpathElement> elements = new LinkedList<>();


	@Override
	public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) throws CertificateEncodingException, IOException {
		for (SubpathElement subpathElement : this.elements) {
			subpathElement.updateMessageDigest(messageDigest, storageManager);
		}
	}

	public void addFirst(SubpathElement element) {
		this.elements.addFirst(element);
	}

	/*
	 * Getters and Setters
	 */

	public List<SubpathElement> getElements() {
		// Returns the live list, so edits through it change what gets hashed.
		return this.elements;
	}

	public void setElements(List<SubpathElement> elements) {
		// Copies the given list, so later changes to the caller's list leave hashing unaffected,
		// and null yields an empty subpath.
		this.elements = elements == null ? new LinkedList<>() : new LinkedList<>(elements);
	}

}
