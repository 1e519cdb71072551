package de.daltato.cs.cdc.moltas.xml.bind;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SkiplistAttestationElementType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SkiplistAttestationElementType")
@XmlRootElement(name = "SkiplistAttestationElement")
public class XmlSkiplistAttestationElementType
        extends XmlSkiplistElementType {

}
