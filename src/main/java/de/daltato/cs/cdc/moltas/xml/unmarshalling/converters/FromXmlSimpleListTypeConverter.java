package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureElement;
import de.daltato.cs.cdc.moltas.model.datastructures.simplelist.SimpleList;
import de.daltato.cs.cdc.moltas.xml.bind.XmlDataStructureElementType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSimpleListType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class converts xml simple list types to the corresponding simple lists.
 *
 */
public class FromXmlSimpleListTypeConverter {

    /**
     * Converts the given xml simple list to the corresponding simple list.
     * @param xmlSimpleListType The xml simple list that should be converted.
     * @return The converted simple list representing the given xml simple list type.
     * Null is returned if the given simple list is null.
     * @throws CertificateException Thrown if the given xml simple list cannot be converted.
     * @throws CRLException Thrown if the given xml simple list cannot be converted.
     */
    public static SimpleList convertFromXmlSimpleListType(XmlSimpleListType xmlSimpleListType) throws CertificateException, CRLException {
        // Null input gives null.
        SimpleList result = null;
        if(xmlSimpleListType != null) {
            result = new SimpleList();
            // Elements are collected in xml order before the list is set. If any element
            // conversion throws, the exception propagates and no list is returned.
            List<DataStructureElement> dataStructureElements = new ArrayList<>();
            for(XmlDataStructureElementType xmlDataStructureElementType : xmlSimpleListType.getElement())
                dataStructureElements.add(FromXmlDataStructureElementTypeConverter.convertFromXmlDataStructureElementType(xmlDataStructureElementType));
            result.setElements(dataStructureElements);
        }
        return result;
    }
}
