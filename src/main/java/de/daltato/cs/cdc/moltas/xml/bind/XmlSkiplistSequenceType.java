package de.daltato.cs.cdc.moltas.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SkiplistSequenceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SkiplistSequenceType", propOrder = "skiplist")
@XmlRootElement(name = "SkiplistSequence")
public class XmlSkiplistSequenceType
        extends XmlDataStructureType {

    /**
     * XmlSkiplistType has no root element, so it appears only under the name Skiplist given here,
     * as one element per entry in list order.
     */
    @XmlElement(name = "Skiplist", required = true)
    private List<XmlSkiplistType> skiplist;

    /**
     * Gets the value of the skiplist property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the skiplist property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSkiplist().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link XmlSkiplistType }
     */
    public List<XmlSkiplistType> getSkiplist() {
        // Lazily creates the list, so callers can add entries without a null check.
        if (skiplist == null) {
            skiplist = new ArrayList<>();
        }
        return this.skiplist;
    }

}
