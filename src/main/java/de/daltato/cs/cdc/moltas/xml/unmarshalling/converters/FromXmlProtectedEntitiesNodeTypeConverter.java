package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.ProtectedEntitiesNode;
import de.daltato.cs.cdc.moltas.xml.bind.XmlProtectedEntitiesNodeType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlProtectedEntityType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;

/**
 * This class is used to convert xml protected entities node types to their corresponding protected entities node.
 *
 */
public class FromXmlProtectedEntitiesNodeTypeConverter {

    /**
     * Converts the given xml protected entities node to the corresponding protected entities node.
     * @param xmlProtectedEntitiesNodeType The xml protected entities node that should be converted.
     * @return The converted protected entities node representing the given xml node type.
     * Null is returned if the given node type is null.
     * @throws CertificateException Thrown if the conversion of one of the nodes protecting entities fails.
     * @throws CRLException Thrown if the conversion of one of the nodes protecting entities fails.
     */
    public static ProtectedEntitiesNode convertFromXmlProtectedEntitiesNodeType(XmlProtectedEntitiesNodeType xmlProtectedEntitiesNodeType) throws CertificateException, CRLException {
        // Null input gives null. A node without protected entities gives a node with an empty
        // list.
        ProtectedEntitiesNode result = null;
        if(xmlProtectedEntitiesNodeType != null) {
            result = new ProtectedEntitiesNode();
            // Entities are appended in xml order. An entity whose subtype the entity converter
            // does not recognise becomes a null entry.
            for(XmlProtectedEntityType xmlProtectedEntityType : xmlProtectedEntitiesNodeType.getProtectedEntity())
                result.getProtectedEntities().add(FromXmlProtectedEntityTypeConverter.convertFromXmlProtectedEntityType(xmlProtectedEntityType));
        }
        return result;
    }
}
