/*
 * Converts a sequence of skiplists into its XML type, one XML skiplist per model skiplist in the
 * sequence's order, through ToXmlSkiplistTypeConverter. Null input yields null, and checked
 * encoding exceptions from the nested conversions pass through.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.Skiplist;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.SkiplistSequence;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistSequenceType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlSkiplistSequenceTypeConverter {

	public static XmlSkiplistSequenceType convertToXmlSkiplistSequenceType(SkiplistSequence skiplistSequence)
			throws CertificateEncodingException, CRLException {

		XmlSkiplistSequenceType result = null;

		if (skiplistSequence != null) {

			result = new XmlSkiplistSequenceType();

			for (Skiplist skiplist : skiplistSequence.getSkiplists())
				result.getSkiplist().add(
						ToXmlSkiplistTypeConverter.convertToXmlSkiplistType(skiplist));
		}

		return result;
	}

}
