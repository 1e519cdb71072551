package de.daltato.cs.cdc.moltas.utilities.certificates;

import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.services.information.InformationService;

import java.security.NoSuchAlgorithmException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xades4j.providers.ValidationData;

/**
 * Class checking whether signature methods and RSA key lengths of certificates and CRLs
 * contained in a <code>ValidationData</code> object were secure at a given point in time
 * according to an information service.
 */
public class SecurityStatusChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityStatusChecker.class);

    /**
     * Checks whether the RSA key lengths and signature methods of certificates contained in a
     * <code>ValidationData</code> object were secure at a given point in time according to an
     * information service.
     *
     * @param validationData
     *            <code>ValidationData</code> object containing certificates and CRLs for signature
     *            verification
     * @param informationService
     *            information service providing security information
     * @param checkDate the date of the check
     * @throws InsecureAlgorithmException
     *             if an insecure algorithm is employed in a certificate or CRL
     * @throws NoSuchAlgorithmException
     *             if an unknown signature method is employed in a certificate or CRL
     * @throws NoSuchRsaKeyLengthException
     *             if an unknown RSA key length is employed in a certificate
     */
    public static void checkSignatureMethodsAndRsaKeyLengths(ValidationData validationData,
            InformationService informationService, Date checkDate) throws InsecureAlgorithmException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException {
        // Each certificate is checked for key length first, then for signature method. The first
        // failure throws, so later certificates and all CRLs are left unchecked.
        for (X509Certificate certificate : validationData.getCerts()) {
            try {
                // Check RSA key lengths

                if (!isRsaKeyLengthSecure(certificate, informationService, checkDate)) {
                    String message = "The RSA key length used in a certificate issued for " + certificate.getSubjectDN() + " was insecure at " + checkDate + ".";

                    LOGGER.warn(message);

                    throw new InsecureAlgorithmException(message);
                }
            } catch (NoSuchRsaKeyLengthException e) {
                String message = "The RSA key length used in a certificate issued for " + certificate.getSubjectDN() + " is unknown.";

                LOGGER.error(message, e);

                throw new NoSuchRsaKeyLengthException(message);
            }

            try {
                // Check signature methods

                if (!isSignatureMethodSecure(certificate.getSigAlgOID(), informationService, checkDate)) {
                    String message = "A certificate was signed using the signature method with ID " + certificate.getSigAlgOID() + " that was insecure at " + checkDate + ".";

                    LOGGER.warn(message);

                    throw new InsecureAlgorithmException(message);
                }
            } catch (NoSuchAlgorithmException e) {
                String message = "A certificate was signed using an unknown signature method with ID " + certificate.getSigAlgOID() + ".";

                LOGGER.error(message, e);

                throw new NoSuchAlgorithmException(message);
            }
        }

        // CRLs carry no public key of their own, so only their signature method is checked.
        for (X509CRL crl : validationData.getCrls()) {
            try {
                if (!isSignatureMethodSecure(crl.getSigAlgOID(), informationService, checkDate)) {
                    String message = "A CRL was signed using the signature method with ID " + crl.getSigAlgOID() + " that was insecure at " + checkDate + ".";

                    LOGGER.warn(message);

                    throw new InsecureAlgorithmException(message);
                }
            } catch (NoSuchAlgorithmException e) {
                String message = "A CRL was signed using an unknown signature method with ID " + crl.getSigAlgOID() + ".";

                LOGGER.error(message, e);

                throw new NoSuchAlgorithmException(message);
            }
        }
    }

    /**
     * Checks whether the RSA key length of a certificate was secure at a given point in time
     * according to an information service.
     *
     * @param certificate
     *            an X.509 certificate
     * @param informationService
     *            information service providing security information
     * @param checkDate the date of the check
     * @return <code>true</code> if the RSA key length of a certificate was secure at the given
     *         point in time and <code>false</code> otherwise
     * @throws NoSuchRsaKeyLengthException
     *             if the key length is unknown or the key is no RSA key
     */
    private static boolean isRsaKeyLengthSecure(X509Certificate certificate, InformationService informationService, Date checkDate) throws NoSuchRsaKeyLengthException {
        // Non-RSA keys are not skipped: they are rejected as an unknown RSA key length, which
        // aborts the whole check.
        if (!(certificate.getPublicKey() instanceof RSAKey)) {
            throw new NoSuchRsaKeyLengthException("The public key is no RSA key.");
        }
        RSAKey publicKey = (RSAKey) certificate.getPublicKey();
        // This is the bit length of the modulus, e.g. 2048 for a full 2048-bit modulus, but 2047
        // if its top bit is zero.
        int publicKeySize = publicKey.getModulus().bitLength();

        // The date is passed as milliseconds since the epoch.
        return informationService.isRsaKeyLengthSecure(publicKeySize, checkDate.getTime());
    }

    /**
     * Checks whether the signature method of a certificate or CRL was secure at a given point in
     * time according to an information service.
     *
     * @param sigAlgOid
     *            ID of a signature method
     * @param informationService
     *            information service providing security information
     * @param checkDate the date of the check
     * @return <code>true</code> if the signature method of a certificate or CRL was secure at the
     *         given point in time and <code>false</code> otherwise
     * @throws NoSuchAlgorithmException
     *             if the signature method is unknown
     */
    private static boolean isSignatureMethodSecure(String sigAlgOid, InformationService informationService, Date checkDate) throws NoSuchAlgorithmException {
        // A malformed OID string makes this constructor throw an unchecked
        // IllegalArgumentException rather than NoSuchAlgorithmException.
        ASN1ObjectIdentifier signatureMethod = new ASN1ObjectIdentifier(sigAlgOid);

        return informationService.isSignatureMethodSecure(signatureMethod, checkDate.getTime());
    }
}
