package de.daltato.cs.cdc.moltas.model.archiving_system;

import java.io.Serializable;

public abstract class ArchiveElement implements Serializable {

	private static final long serialVersionUID = 1L;

}
