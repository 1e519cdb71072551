/*
 * Stand-in for the xades4j interface of the same name as the unpublished xades4j fork that MoLTAS was written against
 * has it; written from its callers.
 */
package xades4j.providers;

import java.util.Date;

import org.bouncycastle.tsp.TimeStampToken;

/**
 * Verifies time-stamp tokens.
 */
public interface TimeStampVerificationProvider {

    /**
     * Verifies a time-stamp token: its signature, the TSA certificate at a verification date and its message imprint.
     *
     * @param timeStampToken the time-stamp token
     * @param digest the digest that the token must cover
     * @param verificationDate the date at which the TSA certificate is validated
     * @return the verification data, containing the validation data of the TSA certificate
     * @throws TimeStampTokenVerificationException if the token is not valid
     */
    TimeStampVerificationData verifyTokenAgainstDigest(TimeStampToken timeStampToken, byte[] digest, Date verificationDate)
            throws TimeStampTokenVerificationException;
}
