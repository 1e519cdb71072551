/*
 * Attestation backed by a time-stamp token kept as raw bytes. decodeTimeStampToken parses those
 * bytes once into a CMSSignedData and a TimeStampToken, which the extractors and verify then
 * share. verify checks the token against the first given digest at the verification date, using
 * xades4j with a TSA certificate validator built from the collected verification information and
 * the trust anchors. It then requires secure signature methods and RSA key lengths in the
 * validation data, and secure digest methods for both the message imprint and the signer.
 * computeDigest and updateMessageDigest hash the raw token bytes.
 */
package de.daltato.cs.cdc.moltas.model.attestation;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.TimeStampTokenException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;
import de.daltato.cs.cdc.moltas.utilities.certificates.CertificateValidationProviderCreator;
import de.daltato.cs.cdc.moltas.utilities.certificates.SecurityStatusChecker;

import java.io.IOException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xades4j.providers.TSACertificateValidationProvider;
import xades4j.providers.TimeStampTokenVerificationException;
import xades4j.providers.TimeStampVerificationData;
import xades4j.providers.TimeStampVerificationProvider;
import xades4j.providers.impl.DefaultMessageDigestProvider;
import xades4j.providers.impl.DefaultTimeStampVerificationProvider;

public class SignatureBasedTimeStamp extends Attestation {

	private static final Logger LOGGER = LoggerFactory.getLogger(SignatureBasedTimeStamp.class);

	private byte[] timestamp;
	/**
	 * Given alongside the token bytes by the two-argument constructor and exposed through
	 * isNewDigestMethod.
	 */
	private boolean newDigestMethod;

	/**
	 * Both stay null until decodeTimeStampToken succeeds; verify reads the signer from
	 * timeStampSignedData, so it depends on that call having run.
	 */
	private CMSSignedData timeStampSignedData;
	private TimeStampToken timeStampToken;

	@Override
	public X509Certificate extractSigningCertificate() throws CertificateException, TimeStampTokenException {
		// Picks the first certificate in the token's store that matches the token's signer id; no
		// match makes next() throw NoSuchElementException. Each call converts a new
		// X509Certificate.
		decodeTimeStampToken();
		X509CertificateHolder certificateHolder = (X509CertificateHolder) timeStampToken.getCertificates()
				.getMatches(timeStampToken.getSID()).iterator().next();
		return new JcaX509CertificateConverter().getCertificate(certificateHolder);
	}

	@Override
	public ASN1ObjectIdentifier extractLatestDigestMethod() throws TimeStampTokenException {
		decodeTimeStampToken();
		// The message imprint algorithm is the digest method used on the time-stamped data.
		return timeStampToken.getTimeStampInfo().getMessageImprintAlgOID();
	}

	@Override
	public Date extractCreationDate() throws TimeStampTokenException {
		decodeTimeStampToken();
		// Returns the generation time recorded in the token's TSTInfo.
		return timeStampToken.getTimeStampInfo().getGenTime();
	}

	@Override
	public void verify(Date verificationDate, List<byte[]> digests, InformationService informationService,
			KeyStore trustAnchors) throws CertStoreBuildingException, InsecureAlgorithmException,
			NoSuchAlgorithmException, NoSuchRsaKeyLengthException, TimeStampTokenException, VerificationException {
		// Decoding must come before the validation provider and the signer lookup further down,
		// which read both cached fields.
		decodeTimeStampToken();
		// Verify the signature value and time-stamp token, and extract the verification data.
		TSACertificateValidationProvider tsaCertificateValidationProvider = CertificateValidationProviderCreator
				.createTSACertificateValidationProvider(getVerificationInformation(), trustAnchors);
		TimeStampVerificationProvider timeStampVerificationProvider = new DefaultTimeStampVerificationProvider(
				tsaCertificateValidationProvider, new DefaultMessageDigestProvider());
		TimeStampVerificationData timeStampVerificationData;
		try {
			// Only the first given digest is checked, and an empty list throws
			// IndexOutOfBoundsException. A token failure becomes a VerificationException after the
			// cause is logged.
			timeStampVerificationData = timeStampVerificationProvider.verifyTokenAgainstDigest(timeStampToken,
					digests.get(0), verificationDate);
		} catch (TimeStampTokenVerificationException e) {
			String message = "A signature-based time-stamp is not valid.";
			LOGGER.error(message, e);
			throw new VerificationException(message);
		}
		// Verify the trustworthiness of the cryptographic algorithms and key lengths.
		SecurityStatusChecker.checkSignatureMethodsAndRsaKeyLengths(timeStampVerificationData.getValidationData(),
				informationService, verificationDate);
		// Verify the trustworthiness of the digest method used to generate the signature-based time-stamp token.
		ASN1ObjectIdentifier digestMethodOid = timeStampToken.getTimeStampInfo().getMessageImprintAlgOID();
		// The secureness check receives the verification date in milliseconds, not the token's
		// generation time.
		if (!informationService.isDigestMethodSecure(digestMethodOid, verificationDate.getTime())) {
			String message = "The digest method with ID " + digestMethodOid.getId() + " was not secure at "
					+ verificationDate + ".";
			LOGGER.warn(message);
			throw new InsecureAlgorithmException(message);
		}
		// Verify the trustworthiness of the digest method used to generate the signature value.
		SignerInformation signerInformation = timeStampSignedData.getSignerInfos().getSigners().iterator().next();
		// getDigestAlgOID yields a dotted string, which is wrapped here so it can be passed to
		// isDigestMethodSecure.
		digestMethodOid = new ASN1ObjectIdentifier(signerInformation.getDigestAlgOID());
		if (!informationService.isDigestMethodSecure(digestMethodOid, verificationDate.getTime())) {
			String message = "The digest method with ID " + digestMethodOid.getId() + " was not secure at "
					+ verificationDate + ".";
			LOGGER.warn(message);
			throw new InsecureAlgorithmException(message);
		}
	}

	private void decodeTimeStampToken() throws TimeStampTokenException {
		if (timeStampToken == null) {
			try {
				// If parsing succeeds but building the TimeStampToken fails, timeStampSignedData
				// is already set while timeStampToken stays null, so the next call parses again.
				// Any of the three caught exceptions becomes a TimeStampTokenException after
				// logging.
				timeStampSignedData = new CMSSignedData(timestamp);
				timeStampToken = new TimeStampToken(timeStampSignedData);
			} catch (CMSException | IOException | TSPException e) {
				String message = "Decoding the time-stamp token from byte[] failed.";
				LOGGER.error(message, e);
				throw new TimeStampTokenException(message);
			}
		}
	}

	/**
	 * Leaves timestamp null; it must be set before any method that decodes or hashes it.
	 */
	public SignatureBasedTimeStamp() {
	}

	public SignatureBasedTimeStamp(byte[] timestamp, boolean newDigestMethod) {
		this.timestamp = timestamp;
		this.newDigestMethod = newDigestMethod;
	}

	public byte[] getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(byte[] timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isNewDigestMethod() {
		return this.newDigestMethod;
	}

	public void setNewDigestMethod(boolean newDigestMethod) {
		this.newDigestMethod = newDigestMethod;
	}

	@Override
	public byte[] computeDigest(ASN1ObjectIdentifier digestMethod, StorageManager storageManager) throws IOException,
			NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);
		updateMessageDigest(messageDigest, storageManager);
		return messageDigest.digest();
	}

	@Override
	public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) throws IOException {
		// Feeds the stored token bytes unchanged, so the result equals hashing those exact bytes.
		messageDigest.update(timestamp);
	}

}
