/*
 * Converts the JAXB-bound archive configuration into the model ArchiveConfiguration, copying the
 * scheme, the data structure type, the two document flags and the set of attestation techniques.
 * Each string value is turned into a model constant through valueOf on the matching model type.
 * Optional elements that are absent leave the corresponding property as the new
 * ArchiveConfiguration holds it by default. A null input yields null.
 */
package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.attestation.AttestationTechnique;
import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;
import de.daltato.cs.cdc.moltas.model.configuration.Scheme;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlArchiveConfigurationType;

import java.util.HashSet;
import java.util.Set;

/**
 * This class converts a given xml archive configuration type to a corresponding
 * archive configuration.
 */
public class FromXmlArchiveConfigurationTypeConverter {

    
    /**
     * Converts the given JAXB object <code>XmlArchiveConfigurationType</code>
     * to an object <code>ArchiveConfiguration</code>.
     * 
     * @param xmlArchiveConfigurationType
     *          The JAXB object representation of an archive configuration.
     * 
     * @return
     *      The archive configuration which corresponds to the 
     *      <code>xmlArchiveConfigurationType</code> object.
     *      
     */
    public static ArchiveConfiguration convertFromXmlArchiveConfigurationType(
                                XmlArchiveConfigurationType xmlArchiveConfigurationType) {
        
        ArchiveConfiguration result = null;
        // A null input returns null rather than an empty configuration.
        if (xmlArchiveConfigurationType != null) {
            result = new ArchiveConfiguration();    
            
            // The scheme is set only when the element is present; its text must match a Scheme
            // constant name for valueOf.
            if (xmlArchiveConfigurationType.getScheme() != null) {
	            result.setScheme(
	                    Scheme.valueOf(
	                            xmlArchiveConfigurationType.getScheme()));
            }
            
            // Same pattern as the scheme: skipped when absent, otherwise parsed by name.
            if (xmlArchiveConfigurationType.getDataStructure() != null) {
                result.setDataStructure(
                        DataStructureType.valueOf(
                                xmlArchiveConfigurationType.getDataStructure()));
            }
            
            // Both flags are copied without a null check, unlike the optional elements around
            // them.
            result.setMultipleDocuments(
                    xmlArchiveConfigurationType.isMultipleDocuments());
            
            result.setAddingNewDocuments(
                    xmlArchiveConfigurationType.isAddingNewDocuments());
            
            
            // Without the wrapper element no set is built, so the attestation techniques are never
            // set to an empty set here.
            if (xmlArchiveConfigurationType
                    .getAttestationTechniques() != null) {
                
                // A HashSet drops repeated names and keeps no order, so a list naming one
                // technique twice gives a set with one entry.
                Set<AttestationTechnique> attestationTechniques = new HashSet<AttestationTechnique>();
                 
                // Each string in the wrapper's list becomes one AttestationTechnique constant by
                // exact name.
                for (String attestationTechnique 
                        : xmlArchiveConfigurationType
                                .getAttestationTechniques()
                                    .getAttestationTechnique()) {
                    attestationTechniques.add(
                            AttestationTechnique.valueOf(attestationTechnique));
                }
                    
                result.setAttestationTechniques(attestationTechniques);
            }
        }
        
        return result;
    }
}
