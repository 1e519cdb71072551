package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.Skiplist;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistElement;
import de.daltato.cs.cdc.moltas.utilities.MethodMappings;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistElementType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.LinkedList;

/**
 * This class converts xml skiplist types to
 * corresponding skiplists.
 *
 */
public class FromXmlSkiplistTypeConverter {

    /**
     * Converts an object of the type {@link XmlSkiplistType} to a {@link Skiplist}.
     * @param xmlSkiplistType The object that should be converted.
     * @param skiplistPosition The position in the {@link SkiplistSequence} the created skiplist should receive.
     * @return The converted skiplist representing the given xml skiplist type.
     * Null is returned if the given skiplist type is null.
     * @throws CertificateException Thrown if a certificate of the skiplist cannot be converted.
     * @throws CRLException Thrown if a crl of the skiplist cannot be converted.
     */
    public static Skiplist convertFromXmlSkiplistType(XmlSkiplistType xmlSkiplistType, int skiplistPosition) throws CertificateException, CRLException {
        // Null input gives null.
        Skiplist result = null;
        if(xmlSkiplistType != null) {
            result = new Skiplist();
            result.setPosition(skiplistPosition);
            // The digest method name from the xml is mapped to an OID.
            result.setDigestMethod(MethodMappings.getDigestMethodOidFromName(xmlSkiplistType.getDigestMethodName()));
            LinkedList<SkiplistElement> skiplistElements = new LinkedList<>();
            // The list must be attached before the loop. The element converter reads this
            // skiplist's current element count as each element's position. Setting it after the
            // loop would break the positions 0, 1, 2, and so on.
            result.setElements(skiplistElements);
            for(XmlSkiplistElementType xmlSkiplistElementType : xmlSkiplistType.getSkiplistElement())
                skiplistElements.add(FromXmlSkiplistElementTypeConverter.convertFromXmlSkiplistElementType(xmlSkiplistElementType, result));
        }
        return result;
    }
}
