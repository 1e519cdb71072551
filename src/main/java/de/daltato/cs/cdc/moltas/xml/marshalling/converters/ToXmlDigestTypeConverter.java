/*
 * Copies a Digest's method name and value into the XML digest type, returning null for null input.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.attestation.Digest;
import de.daltato.cs.cdc.moltas.xml.bind.XmlDigestType;

public class ToXmlDigestTypeConverter {

	public static XmlDigestType convertToXmlDigestType(Digest digest) {
		
		XmlDigestType result = null;
		
		if (digest != null) {
			
			result = new XmlDigestType();
			
			// Both fields are copied as they are, with no validation or encoding at this step.
			result.setMethodName(digest.getMethodName());
			result.setValue(digest.getValue());
		}
		
		return result;
	}
}
