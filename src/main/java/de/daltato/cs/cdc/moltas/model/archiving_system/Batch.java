/*
 * A batch whose documents sit in a mutable list; getDocuments returns that list itself, so callers
 * change it in place.
 */
package de.daltato.cs.cdc.moltas.model.archiving_system;

import java.util.ArrayList;
import java.util.List;

public class Batch extends ArchiveElement {

	private static final long serialVersionUID = 1L;

	private List<Document> documents = new ArrayList<>();

	public List<Document> getDocuments() {
		return this.documents;
	}

	public void setDocuments(List<Document> documents) {
		this.documents = documents;
	}

}
