/*
 * Notarial attestation made of a serial, a notarisation date, a certificate, an ordered list of
 * digests and a CMS signature. dataToByteArray turns the first four into one byte sequence. verify
 * checks the signature against that sequence, and computeDigest and updateMessageDigest hash it,
 * so any change to that encoding affects both. verify first compares the stored digest values with
 * the given ones, then needs at least one stored digest method judged secure at the verification
 * date, and last checks the signature through SignatureVerifier. The signing certificate comes
 * from the signature bytes, decoded once and kept in decodedSignature.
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
import de.daltato.cs.cdc.moltas.utilities.MethodMappings;
import de.daltato.cs.cdc.moltas.utilities.SignatureVerifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotarialAttestation extends Attestation {

	private static final Logger LOGGER = LoggerFactory.getLogger(NotarialAttestation.class);

	private BigInteger serial;
	private Date notarisationDate;
	private X509Certificate certificate;
	private List<Digest> digests;
	private byte[] signature;

	/**
	 * Built from signature on the first extractSigningCertificate call and reused afterwards.
	 */
	private Signature decodedSignature;

	/**
	 * Writes, with no separators or lengths, the serial's two's-complement bytes, then the date's
	 * millisecond count as decimal text in the platform charset, then the DER-encoded certificate,
	 * then each digest's method name and value in list order. A null field or a null list throws
	 * NullPointerException.
	 */
	public byte[] dataToByteArray() throws CertificateEncodingException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(serial.toByteArray());
		// For example, a date 1500 ms after the epoch writes the four characters "1500".
		baos.write(String.valueOf(notarisationDate.getTime()).getBytes());
		baos.write(certificate.getEncoded());
		for (Digest digest : digests) {
			baos.write(digest.getMethodName().getBytes());
			baos.write(digest.getValue());
		}
		return baos.toByteArray();
	}

	public BigInteger getSerial() {
		return this.serial;
	}

	public void setSerial(BigInteger serial) {
		this.serial = serial;
	}

	public Date getNotarisationDate() {
		return this.notarisationDate;
	}

	public void setNotarisationDate(Date notarisationDate) {
		this.notarisationDate = notarisationDate;
	}

	public X509Certificate getCertificate() {
		return this.certificate;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public List<Digest> getDigests() {
		return this.digests;
	}

	public void setDigests(List<Digest> digests) {
		this.digests = digests;
	}

	public byte[] getSignature() {
		return this.signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	@Override
	public X509Certificate extractSigningCertificate() throws CertificateException, SignatureException,
			TimeStampTokenException {
		if (decodedSignature == null) {
			decodedSignature = new Signature(signature);
		}
		return decodedSignature.extractSigningCertificate();
	}

	@Override
	public ASN1ObjectIdentifier extractLatestDigestMethod() throws TimeStampTokenException {
		// The last list entry counts as the latest digest; an empty list makes get(-1) throw
		// IndexOutOfBoundsException.
		return MethodMappings.getDigestMethodOidFromName(digests.get(digests.size() - 1).getMethodName());
	}

	@Override
	public Date extractCreationDate() throws TimeStampTokenException {
		return notarisationDate;
	}

	@Override
	public void verify(Date verificationDate, List<byte[]> digests, InformationService informationService,
			KeyStore trustAnchors) throws CertificateEncodingException, CertificateException,
			CertStoreBuildingException, InsecureAlgorithmException, IOException, NoSuchAlgorithmException,
			NoSuchRsaKeyLengthException, SignatureException, VerificationException {
		// Ensure that all digests are equal.
		for (int i = 0; i < this.digests.size(); i++) {
			// Compares by index over the stored list only. The given list needs at least as many
			// entries, or get(i) throws, and extra given entries are ignored. For example, with
			// two stored and three given digests, only the first two are compared.
			if (!Arrays.equals(this.digests.get(i).getValue(), digests.get(i)) ) {
				String message = "The digests stored in the notarial attestation are not equal to the actual ones.";
				LOGGER.warn(message);
				throw new VerificationException(message);
			}
		}
		// Ensure that at least one digest is created with a secure digest method, starting with the last digest.
		boolean atLeastOneSecureDigestMethod = false;
		// Scans from the last digest back and stops at the first secure one. With an empty stored
		// list, both loops do nothing, the flag stays false and verification fails here.
		for (int i = this.digests.size() - 1; i >= 0; i--) {
			ASN1ObjectIdentifier digestMethodOid = MethodMappings.getDigestMethodOidFromName(this.digests.get(i)
					.getMethodName());
			if (informationService.isDigestMethodSecure(digestMethodOid, verificationDate.getTime())) {
				atLeastOneSecureDigestMethod = true;
				break;
			}
		}
		if (!atLeastOneSecureDigestMethod) {
			String message = "The notarial attestation does not contain at least one digest created with a secure digest method.";
			LOGGER.warn(message);
			throw new VerificationException(message);
		}
		// Verify the signature value.
		SignatureVerifier signatureVerifier = new SignatureVerifier(informationService, trustAnchors);
		// The signed bytes are rebuilt with dataToByteArray, and the verification information must
		// already have been collected through collectVerificationInformation.
		signatureVerifier.verifySignature(dataToByteArray(), getSignature(), getVerificationInformation(), verificationDate);
	}

	@Override
	public byte[] computeDigest(ASN1ObjectIdentifier digestMethod, StorageManager storageManager)
			throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
		// Hashes exactly the dataToByteArray bytes with the requested method.
		MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);
		updateMessageDigest(messageDigest, storageManager);
		return messageDigest.digest();
	}

	@Override
	public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager)
			throws CertificateEncodingException, IOException {
		messageDigest.update(dataToByteArray());
	}

}
