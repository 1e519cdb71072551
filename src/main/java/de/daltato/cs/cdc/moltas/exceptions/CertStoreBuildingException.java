package de.daltato.cs.cdc.moltas.exceptions;

/**
 * This exception will be thrown when an error occurred while reading certificates and CRLs from the keystore and
 * building a {@link java.security.cert.CertStore}.
 *
 */
public class CertStoreBuildingException extends Exception {

    /**
     * Keep this value fixed so serialized instances stay compatible between builds.
     */
    private static final long serialVersionUID = 2162211808185938839L;

    /**
     * Creates a new {@link CertStoreBuildingException} with the given message.
     *
     * @param s The message to display.
     */
    public CertStoreBuildingException(final String s) {
        // Only a message is kept, so any underlying cause must be logged before throwing.
        super(s);
    }
}
