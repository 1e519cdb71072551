/*
 * Converts a DataStructureElement to its XML element type by checking whether it is an Attestation
 * or a ProtectedEntity and delegating to the matching converter. Null input, or an element of
 * neither kind, yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.ProtectedEntity;
import de.daltato.cs.cdc.moltas.model.attestation.Attestation;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureElement;
import de.daltato.cs.cdc.moltas.xml.bind.XmlDataStructureElementType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlDataStructureElementTypeConverter {
	
	public static XmlDataStructureElementType convertToXmlDataStructureElementType(DataStructureElement dataStructureElement)
			throws CertificateEncodingException, CRLException {
		
		XmlDataStructureElementType result = null;
		
		if (dataStructureElement != null) {
			
			// Attestation is tested first, so an element that is both kinds is converted as an
			// attestation.
			if (dataStructureElement instanceof Attestation) {
				
				result = ToXmlAttestationTypeConverter.convertToXmlAttestationType((Attestation) dataStructureElement);
			}
			else if (dataStructureElement instanceof ProtectedEntity) {
				
				result = ToXmlProtectedEntityTypeConverter.convertToXmlProtectedEntityType((ProtectedEntity) dataStructureElement);
			}
		}
		
		return result;
	}
}
