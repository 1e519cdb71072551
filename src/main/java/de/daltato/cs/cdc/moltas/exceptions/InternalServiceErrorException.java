package de.daltato.cs.cdc.moltas.exceptions;

/**
 * This exception will be thrown when an internal service error occurred.
 *
 */
public class InternalServiceErrorException extends Exception {

    private static final long serialVersionUID = 6415542890585685083L;

    /**
     * Creates a new {@link InternalServiceErrorException} with the given message.
     *
     * @param s The message to display.
     */
    public InternalServiceErrorException(final String s) {
        // Takes only a message, so any original exception is lost unless logged.
        super(s);
    }
}
