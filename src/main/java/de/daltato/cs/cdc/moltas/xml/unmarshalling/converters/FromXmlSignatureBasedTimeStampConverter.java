package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.attestation.SignatureBasedTimeStamp;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSignatureBasedTimeStampType;

/**
 * This class converts xml signature based timestamp types to corresponding signature timestamps.
 *
 */
public class FromXmlSignatureBasedTimeStampConverter {

    /**
     * Converts the given xml signature based timestamp to the corresponding signature timestamp.
     * @param xmlSignatureBasedTimeStampType The xml signature based timestamp that should be converted.
     * @return The converted signature based timestamp representing the given xml signature based timestamp type.
     * Null is returned if the given timestamp type is null.
     */
    public static SignatureBasedTimeStamp convertFromXmlSignatureBasedTimeStamp(XmlSignatureBasedTimeStampType xmlSignatureBasedTimeStampType) {
        // Null input gives null.
        SignatureBasedTimeStamp result = null;
        if(xmlSignatureBasedTimeStampType != null) {
            result = new SignatureBasedTimeStamp();
            // Without a timestamp element, the result keeps neither a value nor a
            // new-digest-method flag from the xml. Both are left unset.
            if(xmlSignatureBasedTimeStampType.getTimestamp() != null) {
                result.setTimestamp(xmlSignatureBasedTimeStampType.getTimestamp().getValue());
                result.setNewDigestMethod(xmlSignatureBasedTimeStampType.getTimestamp().isNewDigestMethod());
            }
        }
        return result;
    }
}
