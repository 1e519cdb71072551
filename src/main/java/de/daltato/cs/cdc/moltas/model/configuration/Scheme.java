/*
 * Lists archive schemes with display names; getName gives "Modular" for MODULAR and the constant's
 * name for the rest.
 */
package de.daltato.cs.cdc.moltas.model.configuration;

public enum Scheme {
	AC("AC"),
	AdES("AdES"),
	CIS("CIS"),
	CISS("CISS"),
	ERS("ERS"),
	MODULAR("Modular");
	
	private String name;
	
	private Scheme(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
