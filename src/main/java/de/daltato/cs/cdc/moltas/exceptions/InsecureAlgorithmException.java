package de.daltato.cs.cdc.moltas.exceptions;

/**
 * This exception will be thrown when an insecure algorithm is used for an operation.
 *
 */
public class InsecureAlgorithmException extends Exception {

    private static final long serialVersionUID = 8536756264392271996L;

    /**
     * Creates a new {@link InsecureAlgorithmException} with the given message.
     *
     * @param s The message to display.
     */
    public InsecureAlgorithmException(final String s) {
        // Only the message is kept, so the original error must be logged separately.
        super(s);
    }
}
