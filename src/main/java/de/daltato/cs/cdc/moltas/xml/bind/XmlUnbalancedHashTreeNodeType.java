package de.daltato.cs.cdc.moltas.xml.bind;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/** UnbalancedHashTreeNodeType complex type. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnbalancedHashTreeNodeType")
@XmlSeeAlso({XmlAttestationNodeType.class, XmlProtectedEntitiesNodeType.class})
public abstract class XmlUnbalancedHashTreeNodeType {

}
