package de.daltato.cs.cdc.moltas.xml.bind;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DataStructureType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DataStructureType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataStructureType")
@XmlSeeAlso({
    // These are the concrete data structures an evidence record can hold. JAXB only knows
    // subclasses named here or reachable from the context.
    XmlSimpleListType.class,
    XmlUnbalancedHashTreeType.class,
    XmlMerkleTreeSequenceType.class,
    XmlSkiplistSequenceType.class,
    XmlNotarialAttestationWrapperType.class
})
public abstract class XmlDataStructureType {


}
