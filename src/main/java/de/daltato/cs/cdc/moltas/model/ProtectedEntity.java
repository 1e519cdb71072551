package de.daltato.cs.cdc.moltas.model;

import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureElement;

/**
 * This interface represents a single entity (either a signed document or an archive timestamp from another archive
 * manager) for which we have to include the protected document(s) in the messageDigest to the evidence record.
 *
 */
public interface ProtectedEntity extends DataStructureElement {

    /**
     * Determines if the given document is protected by the calling entity.
     *
     * @param documentObjectId The ID of the document to be checked.
     * @return {@code true} if the document is protected, {@code false} otherwise.
     */
    boolean protectsDocument(String documentObjectId);
}
