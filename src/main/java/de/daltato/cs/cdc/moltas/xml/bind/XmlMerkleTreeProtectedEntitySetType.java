package de.daltato.cs.cdc.moltas.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MerkleTreeProtectedEntitySetType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MerkleTreeProtectedEntitySetType", propOrder = "merkleTreeLeaf")
@XmlRootElement(name = "MerkleTreeProtectedEntitySet")
public class XmlMerkleTreeProtectedEntitySetType
        extends XmlMerkleTreeSequenceElementType {

    /**
     * Each entry is written as one MerkleTreeLeaf element, in list order. The required flag only
     * shapes a schema, so an empty list is written without error.
     */
    @XmlElement(name = "MerkleTreeLeaf", required = true)
    private List<XmlMerkleTreeLeafType> merkleTreeLeaf;

    /**
     * Gets the value of the merkleTreeLeaf property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the merkleTreeLeaf property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMerkleTreeLeaf().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link XmlMerkleTreeLeafType }
     */
    public List<XmlMerkleTreeLeafType> getMerkleTreeLeaf() {
        // The field is null until a MerkleTreeLeaf is read or this getter runs. Callers always get
        // the live list, never null.
        if (merkleTreeLeaf == null) {
            merkleTreeLeaf = new ArrayList<>();
        }
        return this.merkleTreeLeaf;
    }

}
