package de.daltato.cs.cdc.moltas.utilities;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.model.VerificationInformation;
import de.daltato.cs.cdc.moltas.model.attestation.Signature;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.utilities.certificates.CertificateValidator;
import de.daltato.cs.cdc.moltas.utilities.certificates.SecurityStatusChecker;
import de.daltato.cs.cdc.moltas.utilities.certificates.VerificationInformationCollector;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xades4j.providers.ValidationData;

/**
 * This class provides methods to verify signatures.
 */
public class SignatureVerifier {

	/** The logger instance of this class. */
	private static final Logger LOGGER = LoggerFactory.getLogger(SignatureVerifier.class);

	/** A service providing security information about cryptographic algorithms. */
	private InformationService informationService;

	/** A key store with trust anchors, i.e., certificate authority certificates. */
	private KeyStore trustAnchors;

	/**
	 * Creates a signature verifier using a provided information service and a key store with trust anchors.
	 *
	 * @param informationService the information service to request security information about cryptographic algorithms
	 * @param trustAnchors the trust anchors, i.e., certificate authority certificates
	 */
	public SignatureVerifier(InformationService informationService, KeyStore trustAnchors) {
		// The fields are only read afterwards, so one instance can verify several signatures in
		// turn against the same trust anchors.
		this.informationService = informationService;
		this.trustAnchors = trustAnchors;
	}

	/**
	 * Verifies a signature including the signer's certificate. First, it verifies the signature and collects the
	 * verification information with corresponding OCSP responses and CRLs for the certificate. Second, it verifies the
	 * certificate and checks whether it was secure at the verification date. Third, it checks whether the digest
	 * method was secure at the verification date.
	 *
	 * @param signedData the data covered by the signature
	 * @param encodedSignature the encoded signature to verify
	 * @param verificationDate the verification date
	 * @throws CertificateException if the encoded certificate is inappropriate
	 * @throws CertStoreBuildingException if building a certificate store failed
	 * @throws InsecureAlgorithmException if the used algorithm is not secure
	 * @throws NoSuchAlgorithmException if the used algorithm is unknown
	 * @throws NoSuchRsaKeyLengthException if no security information about the given key length could be found
	 * @throws SignatureException if the signature is inappropriate
	 * @throws VerificationException if the signature is invalid or a certificate is revoked
	 * @throws VerificationInformationCollectorException if the collection of verification information failed
	 */
	public void verifySignature(byte[] signedData, byte[] encodedSignature, Date verificationDate)
			throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, NoSuchAlgorithmException,
			NoSuchRsaKeyLengthException, SignatureException, VerificationException, VerificationInformationCollectorException {
		// The detached signature carries no content. The signed bytes are attached here so that
		// verification hashes exactly these bytes.
		Signature signature = new Signature(combineDetachedSignatureAndSignedData(signedData, encodedSignature));

		// Verify the signer information.
		SignerInformation signerInformation = signature.extractSignerInformation();
		// This certificate comes from the signature itself, so the check below only shows that the
		// signer holds its key. Trust comes from verifyCertificate against the trust anchors. Each
		// step throws on failure, so later steps run only after the earlier ones passed.
		X509Certificate certificate = signature.extractSigningCertificate();
		verifySignature(signerInformation, certificate);

		// Collect verification information.
		VerificationInformation verificationInformation;
		try {
			// Verification information is collected for the signing certificate only. A failure is
			// logged here and rethrown unchanged.
			verificationInformation = VerificationInformationCollector.collectVerificationInformation(certificate);
		} catch (VerificationInformationCollectorException e) {
			LOGGER.error("Collecting the verification information failed.", e);
			throw e;
		}

		verifyCertificate(certificate, verificationInformation, verificationDate);

		// Checks the digest method of the signer information. This is separate from the signature
		// methods and key lengths of the certificates, which verifyCertificate checks.
		checkMethods(signerInformation, verificationDate);
	}

	/**
	 * Verifies a signature including the signer's certificate. First, it verifies the signature. Second, it verifies
	 * the certificate with the provided verification information and checks whether it was secure at the verification
	 * date. Third, it checks whether the digest method was secure at the verification date.
	 *
	 * @param signedData the data covered by the signature
	 * @param encodedSignature the encoded signature to verify
	 * @param verificationInformation information to validate the signature's certificates
	 * @param verificationDate the verification date
	 * @throws CertificateException if the encoded certificate is inappropriate
	 * @throws CertStoreBuildingException if building a certificate store failed
	 * @throws InsecureAlgorithmException if the used algorithm is not secure
	 * @throws NoSuchAlgorithmException if the used algorithm is unknown
	 * @throws NoSuchRsaKeyLengthException if no security information about the given key length could be found
	 * @throws SignatureException if the signature is inappropriate
	 * @throws VerificationException if the signature is invalid or a certificate is revoked
	 */
	public void verifySignature(byte[] signedData, byte[] encodedSignature, VerificationInformation verificationInformation, Date verificationDate)
			throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, NoSuchAlgorithmException,
			NoSuchRsaKeyLengthException, SignatureException, VerificationException {
		// Same steps as the overload above, but the caller supplies the verification information
		// instead of it being collected, so VerificationInformationCollectorException cannot
		// arise.
		Signature signature = new Signature(combineDetachedSignatureAndSignedData(signedData, encodedSignature));

		// Verify the signer information.
		SignerInformation signerInformation = signature.extractSignerInformation();
		X509Certificate certificate = signature.extractSigningCertificate();
		verifySignature(signerInformation, certificate);

		verifyCertificate(certificate, verificationInformation, verificationDate);

		checkMethods(signerInformation, verificationDate);
	}

	/**
	 * Combines a detached CMS signature with the corresponding signed data.
	 *
	 * @param signedData the data covered by the signature
	 * @param encodedDetachedSignature an encoded detached signature
	 * @return the CMS data containing the signed data and the detached signature
	 * @throws SignatureException if the signature could not be combined
	 */
	private CMSSignedData combineDetachedSignatureAndSignedData(byte[] signedData, byte[] encodedDetachedSignature) throws SignatureException {
		try {
			// CMSException here means the encoded signature could not be read as CMS signed data.
			// It becomes a SignatureException whose cause appears only in the log.
			return new CMSSignedData(new CMSProcessableByteArray(signedData), encodedDetachedSignature);
		} catch (CMSException e) {
			String message = "Combining the detached signature with the signed data failed.";
			LOGGER.error(message, e);
			throw new SignatureException(message);
		}
	}

	/**
	 * Verifies the signer information using a provided certificate.
	 *
	 * @param signerInformation the signer information to verify
	 * @param certificate the certificate of the signer
	 * @throws SignatureException if the signature is inappropriate
	 * @throws VerificationException if the signature is invalid
	 */
	private void verifySignature(SignerInformation signerInformation, X509Certificate certificate) throws SignatureException, VerificationException {
		try {
			// A false result means the signature does not match the data or the certificate, and
			// it gives VerificationException. An exception while building or running the verifier
			// means the signature could not be checked at all, and it gives SignatureException.
			// Callers tell an invalid signature from an unusable one by this type.
			if (!signerInformation.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate))) {
				String message = "A signature in not valid.";
				LOGGER.warn(message);
				throw new VerificationException(message);
			}
		} catch (OperatorCreationException | CMSException e) {
			String message = "Verifying a signature failed.";
			LOGGER.error(message, e);
			throw new SignatureException(message);
		}
	}

	/**
	 * Verifies a certificate by validating it with verification information containing OCSP responses and CRLs and by
	 * checking whether the signature method, the related digest method and the key length were secure at the
	 * verification date.
	 *
	 * @param certificate the certificate to verify
	 * @param verificationInformation OCSP responses and CRLs to validate the certificate
	 * @param verificationDate the verification date
	 * @throws CertStoreBuildingException if building a certificate store failed
	 * @throws InsecureAlgorithmException if the signature method, the related digest method and or the key length were not secure at the verification date
	 * @throws NoSuchAlgorithmException if the used algorithm is unknown
	 * @throws NoSuchRsaKeyLengthException if no security information about the given key length could be found
	 * @throws VerificationException if the certificate is revoked
	 */
	private void verifyCertificate(X509Certificate certificate, VerificationInformation verificationInformation, Date verificationDate)
			throws CertStoreBuildingException, InsecureAlgorithmException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, VerificationException {
		// Verify the certificate.
		ValidationData validationData = CertificateValidator.validateCertificate(certificate, verificationInformation, trustAnchors, verificationDate);

		// Runs only after validateCertificate returned, and checks the methods and RSA key lengths
		// in its validation data as of the verification date.
		SecurityStatusChecker.checkSignatureMethodsAndRsaKeyLengths(validationData, informationService, verificationDate);
	}

	/**
	 * Checks whether the digest method used in the signer information was secure at the verification date.
	 *
	 * @param signerInformation the signer information
	 * @param verificationDate the verification date
	 * @throws InsecureAlgorithmException if the used algorithm is not secure
	 * @throws NoSuchAlgorithmException if the used algorithm is unknown
	 */
	private void checkMethods(SignerInformation signerInformation, Date verificationDate) throws InsecureAlgorithmException, NoSuchAlgorithmException {
		// Check the digest method.
		ASN1ObjectIdentifier digestMethodOid = new ASN1ObjectIdentifier(signerInformation.getDigestAlgOID());
		// The OID is rebuilt from the dotted string in the signer information. The date is passed
		// as milliseconds since the epoch, so a null date throws NullPointerException.
		if (!informationService.isDigestMethodSecure(digestMethodOid, verificationDate.getTime())) {
			String message = "The digest method with ID " + digestMethodOid.getId() + " was not secure at " + verificationDate + ".";
			LOGGER.warn(message);
			throw new InsecureAlgorithmException(message);
		}
	}
}
