package de.daltato.cs.cdc.moltas.exceptions;

/**
 * This exception will be thrown when an error occurred while processing a document or a request for a document
 * time-stamp token.
 *
 */
public class TimeStampTokenException extends Exception {

    private static final long serialVersionUID = -7673224767759301314L;

    /**
     * Creates a new {@link TimeStampTokenException} with the given message.
     *
     * @param s The message to display.
     */
    public TimeStampTokenException(final String s) {
        // Keeps just the message, so callers should log the underlying error before throwing this.
        super(s);
    }
}
