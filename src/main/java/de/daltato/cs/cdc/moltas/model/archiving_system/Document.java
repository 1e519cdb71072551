/*
 * ArchiveElement subtype holding a document's object id, its signature's object id, a creation
 * date and the signer as text.
 */
package de.daltato.cs.cdc.moltas.model.archiving_system;

import java.util.Date;

public class Document extends ArchiveElement {

	private static final long serialVersionUID = -3488036572761253414L;

	private String documentObjectId;
	private String signatureObjectId;
	/**
	 * The Date is stored and returned as the same mutable object, so changing the returned Date
	 * changes this document.
	 */
	private Date creationDate;
	private String signer;

	public String getDocumentObjectId() {
		return this.documentObjectId;
	}

	public void setDocumentObjectId(String documentObjectId) {
		this.documentObjectId = documentObjectId;
	}

	public String getSignatureObjectId() {
		return this.signatureObjectId;
	}

	public void setSignatureObjectId(String signatureObjectId) {
		this.signatureObjectId = signatureObjectId;
	}

	public Date getCreationDate() {
		return this.creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getSigner() {
		return this.signer;
	}

	public void setSigner(String signer) {
		this.signer = signer;
	}

}
