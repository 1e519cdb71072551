package de.daltato.cs.cdc.moltas.exceptions;

/**
 * This exception will be thrown when an error occurred while creating a client object for a service.
 *
 */
public class ServiceClientCreationException extends Exception {

    private static final long serialVersionUID = 1881705806843866750L;

    /**
     * Creates a new {@link ServiceClientCreationException} with the given message.
     *
     * @param s The message to display.
     */
    public ServiceClientCreationException(final String s) {
        // Only a message is passed on; no cause is chained to this exception.
        super(s);
    }
}
