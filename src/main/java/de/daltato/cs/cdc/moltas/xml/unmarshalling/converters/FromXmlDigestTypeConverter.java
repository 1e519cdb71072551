package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.attestation.Digest;
import de.daltato.cs.cdc.moltas.xml.bind.XmlDigestType;

/**
 * This class converts a given xml digest type to a corresponding
 * digest.
 */
public class FromXmlDigestTypeConverter {

    
    /**
     * Converts the given JAXB object <code>XmlDigestType</code>
     * to an object <code>Digest</code>.
     * 
     * @param xmlDigestType
     *          The JAXB object representation of an digest.
     * 
     * @return
     *      The digest which corresponds to the 
     *      <code>xmlDigestType</code> object.
     *      
     */
    public static Digest convertFromXmlDigestType(
            XmlDigestType xmlDigestType) { 
        
        Digest result = null;
        
        if (xmlDigestType != null) {
            // The method name and value reach the constructor as read. Null input gives null
            // rather than an empty digest.
            result = new Digest(xmlDigestType.getMethodName(), 
                                    xmlDigestType.getValue());
        }
        
        return result;
    }
}
