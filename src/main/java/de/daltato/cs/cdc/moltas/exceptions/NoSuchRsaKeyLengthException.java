package de.daltato.cs.cdc.moltas.exceptions;

import java.security.GeneralSecurityException;

/**
 * This exception will be thrown when an algorithm with a certain key length was searched but not found.
 *
 */
public class NoSuchRsaKeyLengthException extends GeneralSecurityException {

    /**
     * Being a GeneralSecurityException, this is also caught by handlers for general security
     * errors.
     */
    private static final long serialVersionUID = 5265272407215013954L;

    /**
     * Creates a new {@link NoSuchRsaKeyLengthException} with the given message.
     *
     * @param s The message to display.
     */
    public NoSuchRsaKeyLengthException(final String s) {
        super(s);
    }
}
