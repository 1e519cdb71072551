package de.daltato.cs.cdc.moltas.exceptions;

/**
 * This exception will be thrown when an entity was not found in the object store of the Storage Service.
 *
 */
public class EntityNotFoundException extends Exception {

    private static final long serialVersionUID = -7879684700228138029L;

    /**
     * Creates a new {@link EntityNotFoundException} with the given message.
     *
     * @param s The message to display.
     */
    public EntityNotFoundException(final String s) {
        // Carries just a message; the underlying cause is not attached to this exception.
        super(s);
    }
}
