package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.UnbalancedHashTreeNode;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAttestationNodeType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlProtectedEntitiesNodeType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlUnbalancedHashTreeNodeType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;

/**
 * This class is used to convert xml unbalanced hash tree nodes to the corresponding nodes.
 *
 */
public class FromXmlUnbalancedHashTreeNodeTypeConverter {

    /**
     * Converts the given xml node to the corresponding node.
     * @param xmlUnbalancedHashTreeNodeType The xml node that should be converted.
     * @return The corresponding {@link UnbalancedHashTreeNode}.
     * @throws CertificateException Thrown if the contained protected entities could not be decoded.
     * @throws CRLException Thrown if the contained protected entities could not be decoded.
     */
    public static UnbalancedHashTreeNode convertFromXmlUnbalancedHashTreeNodeType(XmlUnbalancedHashTreeNodeType xmlUnbalancedHashTreeNodeType) throws CertificateException, CRLException {
        // Null input gives null, and so does any subtype other than attestation node or protected
        // entities node.
        UnbalancedHashTreeNode result = null;
        if(xmlUnbalancedHashTreeNodeType != null) {
            // The concrete xml subtype selects the converter, and each branch casts to the type it
            // has just tested.
            if(xmlUnbalancedHashTreeNodeType instanceof XmlAttestationNodeType) {
                result = FromXmlAttestationNodeTypeConverter.convertFromXmlAttestationNodeType((XmlAttestationNodeType) xmlUnbalancedHashTreeNodeType);
            } else if (xmlUnbalancedHashTreeNodeType instanceof XmlProtectedEntitiesNodeType) {
                result = FromXmlProtectedEntitiesNodeTypeConverter.convertFromXmlProtectedEntitiesNodeType((XmlProtectedEntitiesNodeType) xmlUnbalancedHashTreeNodeType);
            }
        }
        return result;
    }
}
