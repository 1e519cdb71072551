package de.daltato.cs.cdc.moltas.model.archiving_system;

public class Batch extends ArchiveElement {

	private static final long serialVersionUID = 1L;

}
