/*
 * Converts an ArchiveConfiguration model object into its XML binding type. Scheme and data
 * structure are copied as name strings and the two boolean flags directly. Each attestation
 * technique becomes a name string inside a wrapper element, and a null input yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.attestation.AttestationTechnique;
import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;
import de.daltato.cs.cdc.moltas.xml.bind.XmlArchiveConfigurationType;

public class ToXmlArchiveConfigurationTypeConverter {

	public static XmlArchiveConfigurationType convertToXmlArchiveConfigurationType(ArchiveConfiguration archiveConfiguration) {
		
		XmlArchiveConfigurationType result = null;
		
		if (archiveConfiguration != null) {
			
			result = new XmlArchiveConfigurationType();
			
			// Scheme and data structure are written as the string that name() returns, so the XML
			// holds each constant's identifier.
			result.setScheme(archiveConfiguration.getScheme().name());
			result.setDataStructure(archiveConfiguration.getDataStructure().name());
			result.setMultipleDocuments(archiveConfiguration.isMultipleDocuments());
			result.setAddingNewDocuments(archiveConfiguration.isAddingNewDocuments());
			
			if (archiveConfiguration.getAttestationTechniques() != null) {
				
				// The wrapper is created only when the model list is non-null. A non-null empty
				// list gives an empty wrapper, while a null list leaves the element absent.
				result.setAttestationTechniques(new XmlArchiveConfigurationType.AttestationTechniques());
				
				for (AttestationTechnique attestationTechnique : archiveConfiguration.getAttestationTechniques()) {
					
					// Techniques are appended in the model's iteration order, so a list of two
					// techniques gives two child strings in that same order.
					result.getAttestationTechniques().getAttestationTechnique().add(attestationTechnique.name());
				}
			}
		}
		
		return result;
	}
}
