/*
 * Picks the converter for the concrete JAXB subtype of an XML data structure and returns what it
 * produces. The five checked subtypes are a simple list, an unbalanced hash tree, a merkle tree
 * sequence, a skiplist sequence and a notarial attestation wrapper. Each branch casts the argument
 * and delegates, so certificate and CRL exceptions raised deeper in the tree pass straight
 * through. FromXmlEvidenceRecordTypeConverter calls this for the data structure of an evidence
 * record.
 */
package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.DataStructure;
import de.daltato.cs.cdc.moltas.xml.bind.XmlDataStructureType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeSequenceType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlNotarialAttestationWrapperType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSimpleListType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistSequenceType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlUnbalancedHashTreeType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;

/**
 * This class converts a given xml data structure type to a corresponding
 * data structure.
 */
public class FromXmlDataStructureTypeConverter {

    
    /**
     * Converts the given JAXB object <code>XmlDataStructureType</code>
     * to an object <code>DataStructure</code>.
     * 
     * @param xmlDataStructureType
     *          The JAXB object representation of an data structure.
     * 
     * @return
     *      The data structure which corresponds to the 
     *      <code>xmlDataStructureType</code> object.
     *      
     * @throws CertificateException
     *      Reading an certificate from an X509Stream failed.
     *      
     * @throws CRLException
     *      Reading a certificate revocation list failed.
     * 
     */
    public static DataStructure convertFromXmlDataStructureType(
            XmlDataStructureType xmlDataStructureType) 
                throws CertificateException, CRLException {
        
        DataStructure result = null;
        // A null input skips all checks and returns null.
        if (xmlDataStructureType != null) {
            
            // The first matching instanceof wins, so if one of these bound types ever extended
            // another, the more specific check would have to come first.
            if (xmlDataStructureType instanceof XmlSimpleListType) {
                result = FromXmlSimpleListTypeConverter
                    .convertFromXmlSimpleListType(
                            (XmlSimpleListType)xmlDataStructureType);
            }  else if (xmlDataStructureType 
                            instanceof XmlUnbalancedHashTreeType) {
                    // Only reached when the object is not a simple list.
                    result = FromXmlUnbalancedHashTreeTypeConverter
                        .convertFromXmlUnbalancedHashTreeType(
                                (XmlUnbalancedHashTreeType)
                                    xmlDataStructureType);
            }  else if (xmlDataStructureType 
                            instanceof XmlMerkleTreeSequenceType) {
                    result = FromXmlMerkleTreeSequenceTypeConverter
                        .convertFromXmlMerkleTreeSequenceType(
                                (XmlMerkleTreeSequenceType)
                                    xmlDataStructureType);
            }  else if (xmlDataStructureType 
                    instanceof XmlSkiplistSequenceType) {
                // The skiplist sequence converter receives the cast object and builds the whole
                // sequence.
                result = FromXmlSkiplistSequenceTypeConverter
                        .convertFromXmlSkiplistSequenceType(
                                (XmlSkiplistSequenceType)
                                    xmlDataStructureType);
            }  else if (xmlDataStructureType 
                    instanceof XmlNotarialAttestationWrapperType) {
                // The notarial attestation wrapper is the last case checked.
                result = FromXmlNotarialAttestationWrapperTypeConverter
                        .convertFromXmlNotarialAttestationWrapperType(
                                (XmlNotarialAttestationWrapperType)
                                    xmlDataStructureType);
            }
        }
        
        // Returns null both for null input and for a subtype matched by none of the five checks;
        // the evidence record converter stores that null as its data structure.
        return result;
    }
}
