package de.daltato.cs.cdc.moltas.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MerkleTreeSequenceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MerkleTreeSequenceType", propOrder = "merkleTreeSequenceElement")
@XmlRootElement(name = "MerkleTreeSequence")
public class XmlMerkleTreeSequenceType
        extends XmlDataStructureType {

    /**
     * Entries may mix subclasses. Each is written under its own class's root element name, and
     * unmarshalling picks the subclass from that name, so list order is document order.
     */
    @XmlElementRef(required = true)
    private List<XmlMerkleTreeSequenceElementType> merkleTreeSequenceElement;

    /**
     * Gets the value of the merkleTreeSequenceElement property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the merkleTreeSequenceElement property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMerkleTreeSequenceElement().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link XmlMerkleTreeAttestationType }
     * {@link XmlMerkleTreeProtectedEntitySetType }
     */
    public List<XmlMerkleTreeSequenceElementType> getMerkleTreeSequenceElement() {
        // Never returns null. The returned list is the field itself, so adding or removing entries
        // changes what is marshalled.
        if (merkleTreeSequenceElement == null) {
            merkleTreeSequenceElement = new ArrayList<>();
        }
        return this.merkleTreeSequenceElement;
    }

}
