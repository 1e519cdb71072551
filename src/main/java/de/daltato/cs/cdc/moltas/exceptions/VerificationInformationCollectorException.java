package de.daltato.cs.cdc.moltas.exceptions;

/**
 * This exception will be thrown when an error occurred while collecting information for the verification of an
 * archive time-stamp.
 *
 */
public class VerificationInformationCollectorException extends Exception {

    private static final long serialVersionUID = -3689077806041839622L;

    /**
     * Creates a new {@link VerificationInformationCollectorException} with the given message.
     *
     * @param s The message to display.
     */
    public VerificationInformationCollectorException(final String s) {
        // Holds just a message; the original cause must be logged before this is thrown.
        super(s);
    }
}
