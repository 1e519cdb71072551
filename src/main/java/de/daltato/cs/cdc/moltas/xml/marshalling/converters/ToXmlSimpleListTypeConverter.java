/*
 * Converts a simple list into its XML type by running each element, in order, through the generic
 * data structure element converter; null input yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureElement;
import de.daltato.cs.cdc.moltas.model.datastructures.simplelist.SimpleList;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSimpleListType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlSimpleListTypeConverter {

	public static XmlSimpleListType convertToXmlSimpleListType(SimpleList simpleList)
			throws CertificateEncodingException, CRLException {

		XmlSimpleListType result = null;

		if (simpleList != null) {

			result = new XmlSimpleListType();

			// A list whose element collection is null still produces an XML list, just an empty
			// one, the same as an empty collection would.
			if (simpleList.getElements() != null) {
				for (DataStructureElement dataStructureElement : simpleList.getElements()) {
					result.getElement().add(ToXmlDataStructureElementTypeConverter
							.convertToXmlDataStructureElementType(dataStructureElement));
				}
			}
		}

		return result;
	}

}
