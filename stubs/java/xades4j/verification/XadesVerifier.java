/*
 * Stand-in for the xades4j interface of the same name as the unpublished xades4j fork that MoLTAS was written against
 * has it; written from its callers.
 */
package xades4j.verification;

import java.util.Date;

import org.w3c.dom.Element;

import xades4j.XAdES4jException;

/**
 * Verifies XAdES signatures.
 */
public interface XadesVerifier {

    /**
     * Verifies a signature.
     *
     * @param signatureElem the ds:Signature element
     * @param verificationOptions the options specific to this signature
     * @return the verification result
     * @throws XAdES4jException if the signature is not valid
     */
    XAdESVerificationResult verify(Element signatureElem, SignatureSpecificVerificationOptions verificationOptions)
            throws XAdES4jException;

    /**
     * Verifies a signature with its certificates validated at a verification date.
     *
     * @param signatureElem the ds:Signature element
     * @param verificationOptions the options specific to this signature
     * @param verificationDate the date at which the certificates are validated
     * @return the verification result
     * @throws XAdES4jException if the signature is not valid
     */
    default XAdESVerificationResult verify(Element signatureElem, SignatureSpecificVerificationOptions verificationOptions,
            Date verificationDate) throws XAdES4jException {
        return verify(signatureElem, verificationOptions.setDefaultVerificationDate(verificationDate));
    }
}
