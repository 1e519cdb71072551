package de.daltato.cs.cdc.moltas.exceptions;

/**
 * This exception will be thrown when an error occurred while verifying an archive time-stamp.
 *
 */
public class VerificationException extends Exception {

    private static final long serialVersionUID = 303133637411547225L;

    /**
     * Creates a new {@link VerificationException} with the given message.
     *
     * @param s The message to display.
     */
    public VerificationException(final String s) {
        // Only the message is stored; any underlying cause is not attached.
        super(s);
    }
}
