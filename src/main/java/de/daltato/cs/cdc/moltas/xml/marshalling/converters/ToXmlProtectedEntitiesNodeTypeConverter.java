/*
 * Converts a protected-entities node of the hash tree into its XML form by turning every contained
 * entity into an XML protected entity through the per-entity converter; null input yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.ProtectedEntity;
import de.daltato.cs.cdc.moltas.model.datastructures.hashtree.nodes.ProtectedEntitiesNode;
import de.daltato.cs.cdc.moltas.xml.bind.XmlProtectedEntitiesNodeType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlProtectedEntitiesNodeTypeConverter {

	public static XmlProtectedEntitiesNodeType convertToXmlProtectedEntitiesNodeType(
			ProtectedEntitiesNode protectedEntitiesNode)
			throws CertificateEncodingException, CRLException {

		XmlProtectedEntitiesNodeType result = null;

		if (protectedEntitiesNode != null) {

			result = new XmlProtectedEntitiesNodeType();

			// Entities keep their model order, and each goes through
			// ToXmlProtectedEntityTypeConverter, which picks the XML subtype by the entity's
			// runtime class.
			for (ProtectedEntity protectedEntity : protectedEntitiesNode.getProtectedEntities())
				result.getProtectedEntity().add(
						ToXmlProtectedEntityTypeConverter
								.convertToXmlProtectedEntityType(protectedEntity));
		}

		return result;
	}

}
