package de.daltato.cs.cdc.moltas.exceptions;

/**
 * This exception will be thrown when an error occurred while creating or validating an archive time-stamp.
 *
 */
public class CoreServiceException extends Exception {

    private static final long serialVersionUID = -61554981363910104L;

    /**
     * Creates a new {@link CoreServiceException} with the given message.
     *
     * @param s The message to display.
     */
    public CoreServiceException(final String s) {
        // Only the message is stored; no cause is chained, so log the original error first.
        super(s);
    }
}
