package de.daltato.cs.cdc.moltas.exceptions;

/**
 * This exception will be thrown when an error occurred while parsing an XML document.
 *
 */
public class XMLException extends Exception {

    private static final long serialVersionUID = -3479710572126411116L;

    /**
     * Creates a new {@link XMLException} with the given message.
     *
     * @param s The message to display.
     */
    public XMLException(final String s) {
        // Only a message is kept, so parser errors must be logged beforehand.
        super(s);
    }
}
