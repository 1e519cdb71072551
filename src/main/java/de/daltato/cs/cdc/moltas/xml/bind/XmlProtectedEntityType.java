/*
 * Abstract JAXB base with no fields, shared by evidence records and signed documents so both can
 * sit in one protected-entity list.
 */
package de.daltato.cs.cdc.moltas.xml.bind;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ProtectedEntityType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProtectedEntityType")
@XmlSeeAlso({
        // Registering both subclasses lets JAXB bind them whenever this base is bound.
        XmlEvidenceRecordType.class,
        XmlSignedDocumentType.class
})
public abstract class XmlProtectedEntityType
        extends XmlDataStructureElementType {

}
