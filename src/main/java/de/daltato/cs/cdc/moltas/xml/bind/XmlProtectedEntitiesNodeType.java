package de.daltato.cs.cdc.moltas.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ProtectedEntitiesNodeType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProtectedEntitiesNodeType", propOrder = "protectedEntity")
@XmlRootElement(name = "ProtectedEntitiesNode")
public class XmlProtectedEntitiesNodeType
        extends XmlUnbalancedHashTreeNodeType {

    /**
     * Each entry's class decides its element name. The abstract base cannot be instantiated, so
     * every entry must be a concrete subclass known to the context.
     */
    @XmlElementRef(required = true)
    private List<XmlProtectedEntityType> protectedEntity;

    /**
     * Gets the value of the protectedEntity property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the protectedEntity property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProtectedEntity().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link XmlEvidenceRecordType }
     * {@link XmlSignedDocumentType }
     */
    public List<XmlProtectedEntityType> getProtectedEntity() {
        // Lazy creation keeps the getter from returning null when the node was read without
        // entities.
        if (protectedEntity == null) {
            protectedEntity = new ArrayList<>();
        }
        return this.protectedEntity;
    }

}
