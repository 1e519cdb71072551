/*
 * Abstract base of archive elements with an ID, a name and the object ID of an evidence record.
 * Jackson writes a "type" property holding "Document" or "Batch" and reads it back to choose the
 * subclass, so the JSON of a list of elements keeps each element's kind.
 */
package de.daltato.cs.cdc.moltas.model.archiving_system;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({ @JsonSubTypes.Type(value = Document.class, name = "Document"), @JsonSubTypes.Type(value = Batch.class, name = "Batch") })
public abstract class ArchiveElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	// Holds null until it is set, as for a freshly created element.
	private String evidenceRecordObjectId;

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEvidenceRecordObjectId() {
		return this.evidenceRecordObjectId;
	}

	public void setEvidenceRecordObjectId(String evidenceRecordObjectId) {
		this.evidenceRecordObjectId = evidenceRecordObjectId;
	}

}
