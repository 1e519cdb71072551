/*
 * Serializable bean describing one archive: a numeric id, a name, its configuration held both as a
 * string object id and as an ArchiveConfiguration object, a document count, a size in kilobytes
 * and a set of ArchiveElement entries. Every setter stores the given reference as is, and every
 * getter returns the field itself, so a caller that edits the returned set edits the archive.
 */
package de.daltato.cs.cdc.moltas.model.archiving_system;

import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;

import java.io.Serializable;
import java.util.Set;

public class Archive implements Serializable {

	/**
	 * Keeping this value fixed lets serialized Archive instances be read back; changing it makes
	 * older serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -7244619671346663856L;

	private long id;
	private String name;
	/**
	 * The object id and the ArchiveConfiguration object below are set separately, and nothing here
	 * keeps them in step.
	 */
	private String archiveConfigurationObjectId;
	private ArchiveConfiguration archiveConfiguration;
	private long numberOfDocuments;
	private long sizeInKB;
	private Set<ArchiveElement> elements;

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

	public String getArchiveConfigurationObjectId() {
		return this.archiveConfigurationObjectId;
	}

	public void setArchiveConfigurationObjectId(String archiveConfigurationObjectId) {
		this.archiveConfigurationObjectId = archiveConfigurationObjectId;
	}

	public ArchiveConfiguration getArchiveConfiguration() {
		return this.archiveConfiguration;
	}

	public void setArchiveConfiguration(ArchiveConfiguration archiveConfiguration) {
		this.archiveConfiguration = archiveConfiguration;
	}
	
	public long getNumberOfDocuments() {
		return numberOfDocuments;
	}

	public void setNumberOfDocuments(long numberOfDocuments) {
		this.numberOfDocuments = numberOfDocuments;
	}

	public long getSizeInKB() {
		return sizeInKB;
	}

	public void setSizeInKB(long sizeInKB) {
		this.sizeInKB = sizeInKB;
	}

	public Set<ArchiveElement> getElements() {
		return elements;
	}

	public void setElements(Set<ArchiveElement> elements) {
		this.elements = elements;
	}

}
