package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.MerkleTreeSequence;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeSequenceElementType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeSequenceType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;

/**
 * This class can be used to convert xml merkle tree sequence types to
 * corresponding merkle tree sequences.
 *
 */
public class FromXmlMerkleTreeSequenceTypeConverter {

    /**
     * Converts the given xml merkle tree sequence to the corresponding merkle tree sequence.
     * @param xmlMerkleTreeSequenceType The xml merkle tree sequence that should be converted.
     * @return Corresponding merkle tree sequence.
     * @throws CertificateException Thrown wenn the converted merkle tree sequence cannot be decoded.
     * @throws CRLException Thrown wenn the converted merkle tree sequence cannot be decoded.
     */
    public static MerkleTreeSequence convertFromXmlMerkleTreeSequenceType(XmlMerkleTreeSequenceType xmlMerkleTreeSequenceType) throws CertificateException, CRLException {
        // Null input gives null. An xml sequence with no elements gives an empty sequence.
        MerkleTreeSequence result = null;
        if(xmlMerkleTreeSequenceType != null) {
            result = new MerkleTreeSequence();
            // Elements are converted and appended in document order. An element the element
            // converter maps to null is still added as a null entry.
            for(XmlMerkleTreeSequenceElementType xmlMerkleTreeSequenceElementType : xmlMerkleTreeSequenceType.getMerkleTreeSequenceElement())
                result.getElements().add(FromXmlMerkleTreeSequenceElementTypeConverter.convertFromXmlMerkleTreeSequenceElementType(xmlMerkleTreeSequenceElementType));
        }
        return result;
    }
}
