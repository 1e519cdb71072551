package de.daltato.cs.cdc.moltas.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** UnbalancedHashTreeType root node. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UnbalancedHashTreeType", propOrder = {"unbalancedHashTreeNode"})
@XmlRootElement(name = "UnbalancedHashTree")
public class XmlUnbalancedHashTreeType extends XmlDataStructureType {

  /** Nodes of the unbalanced hash tree. */
  @XmlElementRef(required = true)
  private List<XmlUnbalancedHashTreeNodeType> unbalancedHashTreeNode;

  /**
   * Gets the value of the unbalancedHashTreeNode property.
   *
   * <p>This accessor method returns a reference to the live list, not a snapshot.
   *
   * @return The node list
   */
  public List<XmlUnbalancedHashTreeNodeType> getUnbalancedHashTreeNode() {
    // Created on first access so callers never get null and can add nodes straight to the returned
    // list; there is no setter. Unmarshalling fills this same field.
    if (unbalancedHashTreeNode == null) {
      unbalancedHashTreeNode = new ArrayList<>();
    }
    // Elements are instances of the node subtypes listed in XmlSeeAlso, since the node base type
    // is abstract.
    return this.unbalancedHashTreeNode;
  }
}
