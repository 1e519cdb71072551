package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.Skiplist;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.link.Link;
import de.daltato.cs.cdc.moltas.xml.bind.XmlLinkType;

/**
 * This class converts a given link type to a link.
 */
public class FromXmlLinkTypeConverter {
    
    /**
     * Converts the given JAXB object <code>XmlLinkType</code>
     * to an object <code>Link</code>.
     * 
     * @param xmlLinkType
     *          The JAXB object representation of a link.
     * 
     * @param level
     *          The level of the link within the skiplist.
     *          
     * @param skiplist
     *          The skiplist to which the unmarshalled link belongs to.
     * 
     * @return
     *      The link which corresponds to the <code>xmlLinkType</code> object.
     * 
     */
    public static Link convertFromXmlLinkType(XmlLinkType xmlLinkType, 
            int level, Skiplist skiplist) {
        
        // The level comes from the caller, not from the XML.
        Link result = null;
        if (xmlLinkType != null) {
            result = new Link();

            result.setDigest(xmlLinkType.getValue());
            result.setLevel(level);
            
            // -1 marks a link without a reference element. Any other position indexes the
            // skiplist's element list, so those elements must already be in place; a position past
            // the end throws IndexOutOfBoundsException.
            if (xmlLinkType.getReferenceElementPosition() != -1) {
                result.setReferenceElement(skiplist.getElements()
                        .get(xmlLinkType.getReferenceElementPosition()));
            }
        }

        return result;
    }
}
