/*
 * Converts a skiplist Link to its XML type, storing the referenced element by its position rather
 * than as an object, together with the link's digest.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.link.Link;
import de.daltato.cs.cdc.moltas.xml.bind.XmlLinkType;

public class ToXmlLinkTypeConverter {

	public static XmlLinkType convertToXmlLinkType(Link link) {
		
		XmlLinkType result = null;
		
		if (link != null) {
			
			result = new XmlLinkType();
			
			if (link.getReferenceElement() != null) {
				
				// Only the position is kept, so a link to the element at position 4 is written as
				// 4 and the XML carries an index, not the element itself.
				result.setReferenceElementPosition(link.getReferenceElement().getPosition());
			}
			else {
				// -1 marks a link without reference element
				result.setReferenceElementPosition(-1);
			}
			
			result.setValue(link.getDigest());
		}
		
		return result;
	}
}
