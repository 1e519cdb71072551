package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.EvidenceRecord;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructure;
import de.daltato.cs.cdc.moltas.xml.bind.XmlDataStructureType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlEvidenceRecordType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;

/**
 * This class converts a given xml evidence record type to a corresponding
 * evidence record.
 */
public class FromXmlEvidenceRecordTypeConverter {

    
    /**
     * Converts the given JAXB object <code>XmlEvidenceRecordType</code>
     * to an object <code>EvidenceRecord</code>.
     * 
     * @param xmlEvidenceRecordType
     *          The JAXB object representation of an evidence record.
     * 
     * @return
     *      The evidence record which corresponds to the 
     *      <code>xmlEvidenceRecordType</code> object.
     *      
     * @throws CertificateException
     *      Reading an certificate from an X509Stream failed.
     *      
     * @throws CRLException
     *      Reading a certificate revocation list failed.
     */
    public static EvidenceRecord convertFromXmlEvidenceRecordType(
            XmlEvidenceRecordType xmlEvidenceRecordType) 
                    throws CertificateException, CRLException {
        
        // Null input gives null.
        EvidenceRecord result = null;
        if (xmlEvidenceRecordType != null) {
            result = new EvidenceRecord();    
            
            // The archive configuration object id is copied unconditionally, so an absent id
            // leaves the record carrying whatever the getter returned.
            result.setArchiveConfigurationObjectId(
                    xmlEvidenceRecordType.getArchiveConfigurationObjectId());
            
            // Certificate and CRL errors can come only from the data structure conversion. With no
            // data structure present, the record is returned without one and nothing throws.
            if (xmlEvidenceRecordType.getDataStructure() != null) {

                XmlDataStructureType xmlDataStructureType = 
                        xmlEvidenceRecordType.getDataStructure();

                DataStructure dataStructure = 
                        FromXmlDataStructureTypeConverter
                            .convertFromXmlDataStructureType(
                                    xmlDataStructureType);

                result.setDataStructure(dataStructure);   
            }
        }
        
        return result;
    }
}
