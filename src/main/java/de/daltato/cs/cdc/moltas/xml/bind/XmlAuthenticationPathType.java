package de.daltato.cs.cdc.moltas.xml.bind;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AuthenticationPathType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AuthenticationPathType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AuthenticationNode" type="{}AuthenticationNodeType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthenticationPathType", propOrder = {
    "authenticationNode"
})
public class XmlAuthenticationPathType {

    // The list keeps the document order of the AuthenticationNode elements, and marshalling writes
    // them back in list order. The schema demands at least one node.
    @XmlElement(name = "AuthenticationNode", required = true)
    private List<XmlAuthenticationNodeType> authenticationNode;

    /**
     * Gets the value of the authenticationNode property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the authenticationNode property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getAuthenticationNode().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link XmlAuthenticationNodeType }
     * 
     * 
     */
    public List<XmlAuthenticationNodeType> getAuthenticationNode() {
        // Created lazily so that callers never receive null. An empty list means no node was
        // present.
        if (authenticationNode == null) {
            authenticationNode = new ArrayList<XmlAuthenticationNodeType>();
        }
        // This is the live list, so changes made by callers are marshalled.
        return this.authenticationNode;
    }

}
