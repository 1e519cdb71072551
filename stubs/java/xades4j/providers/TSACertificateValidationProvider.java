/*
 * Stand-in for a member of the unpublished xades4j fork that MoLTAS was written against; written from its callers.
 */
package xades4j.providers;

/**
 * Validates the certificates of time-stamping authorities.
 */
public interface TSACertificateValidationProvider extends CertificateValidationProvider {
}
