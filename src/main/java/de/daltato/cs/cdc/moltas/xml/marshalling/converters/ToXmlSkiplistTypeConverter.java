/*
 * Converts one skiplist into its XML type: the digest method, held in the model as an OID, is
 * written as a method name looked up through MethodMappings, and each element is converted in
 * order by ToXmlSkiplistElementTypeConverter; null input yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.Skiplist;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistElement;
import de.daltato.cs.cdc.moltas.utilities.MethodMappings;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlSkiplistTypeConverter {

	public static XmlSkiplistType convertToXmlSkiplistType(Skiplist skiplist)
			throws CertificateEncodingException, CRLException {

		XmlSkiplistType result = null;

		if (skiplist != null) {

			result = new XmlSkiplistType();

			result.setDigestMethodName(MethodMappings
					.getDigestMethodNameFromOid(skiplist.getDigestMethod()));

			for (SkiplistElement skiplistElement : skiplist.getElements()) {
				result.getSkiplistElement()
						.add(ToXmlSkiplistElementTypeConverter
								.convertToXmlSkiplistElementType(skiplistElement));
			}
		}

		return result;
	}

}
