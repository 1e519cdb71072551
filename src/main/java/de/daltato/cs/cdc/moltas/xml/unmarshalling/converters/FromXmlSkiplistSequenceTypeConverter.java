package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.Skiplist;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.SkiplistSequence;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistSequenceType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistType;

import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.LinkedList;

/**
 * This class converts xml skiplist sequence types to
 * {@link SkiplistSequence}.
 *
 */
public class FromXmlSkiplistSequenceTypeConverter {

    /**
     * Converts the given xml skiplist sequence
     * type to its corresponding {@link SkiplistSequence}.
     * @param xmlSkiplistSequenceType The object that should be converted.
     * @return The converted skiplist sequence representing the given xml skiplist sequence type.
     * Null is returned if the given object is null.
     * @throws CertificateException Thrown if a certificate of the skiplist sequence cannot be converted.
     * @throws CRLException Thrown if a crl of the skiplist sequence cannot be converted.
     */
    public static SkiplistSequence convertFromXmlSkiplistSequenceType(XmlSkiplistSequenceType xmlSkiplistSequenceType) throws CertificateException, CRLException {
        // Null input gives null.
        SkiplistSequence result = null;
        if(xmlSkiplistSequenceType != null) {
            result = new SkiplistSequence();
            LinkedList<Skiplist> skiplists = new LinkedList<>();
            for(XmlSkiplistType xmlSkiplistType : xmlSkiplistSequenceType.getSkiplist())
                skiplists.add(FromXmlSkiplistTypeConverter.convertFromXmlSkiplistType(xmlSkiplistType, skiplists.size()));
            result.setSkiplists(skiplists);
        }
        return result;
    }
}
