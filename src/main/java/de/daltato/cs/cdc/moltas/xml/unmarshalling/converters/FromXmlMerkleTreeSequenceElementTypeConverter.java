package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.merkletree_sequence.elements.MerkleTreeSequenceElement;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeAttestationType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeProtectedEntitySetType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeSequenceElementType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;

/**
 * This class can be used to convert xml merkle tree sequence element types to
 * corresponding merkle tree sequence elements.
 *
 */
public class FromXmlMerkleTreeSequenceElementTypeConverter {

    /**
     * Converts the given xml merkle tree sequence element to the corresponding merkle tree sequence element.
     * @param xmlMerkleTreeSequenceElementType The xml merkle tree sequence element that should be converted.
     * @return Corresponding merkle tree sequence element.
     * @throws CertificateException Thrown wenn the converted merkle tree sequence element cannot be decoded.
     * @throws CRLException Thrown wenn the converted merkle tree sequence element cannot be decoded.
     */
    public static MerkleTreeSequenceElement convertFromXmlMerkleTreeSequenceElementType(XmlMerkleTreeSequenceElementType xmlMerkleTreeSequenceElementType) throws CertificateException, CRLException {
        // Null input gives null, and so does any subtype other than the two tested below.
        MerkleTreeSequenceElement result = null;
        if(xmlMerkleTreeSequenceElementType != null) {
            // The concrete xml subtype selects the converter, and each branch casts to the type it
            // has just tested.
            if(xmlMerkleTreeSequenceElementType instanceof XmlMerkleTreeProtectedEntitySetType)
                result = FromXmlMerkleTreeProtectedEntitySetTypeConverter.convertFromXmlMerkleTreeProtectedEntitySet((XmlMerkleTreeProtectedEntitySetType) xmlMerkleTreeSequenceElementType);
            else if(xmlMerkleTreeSequenceElementType instanceof XmlMerkleTreeAttestationType)
                result = FromXmlMerkleTreeAttestationTypeConverter.convertFromXmlMerkleTreeAttestationTypeConverter((XmlMerkleTreeAttestationType) xmlMerkleTreeSequenceElementType);
        }
        return result;
    }
}
