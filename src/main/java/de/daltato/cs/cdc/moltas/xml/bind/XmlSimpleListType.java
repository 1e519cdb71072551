package de.daltato.cs.cdc.moltas.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SimpleListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimpleListType", propOrder = "element")
@XmlRootElement(name = "SimpleList")
public class XmlSimpleListType
        extends XmlDataStructureType {

    /**
     * Entries are declared with the base element type, so each is written under its concrete
     * class's root element name. An instance whose class has no root element cannot be written
     * here.
     */
    @XmlElementRef(required = true)
    private List<XmlDataStructureElementType> element;

    /**
     * Gets the value of the element property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the element property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getElement().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link XmlDataStructureElementType }
     */
    public List<XmlDataStructureElementType> getElement() {
        // The field is null until the first access or the first parsed element. The returned list
        // is never null.
        if (element == null) {
            element = new ArrayList<>();
        }
        return this.element;
    }

}
