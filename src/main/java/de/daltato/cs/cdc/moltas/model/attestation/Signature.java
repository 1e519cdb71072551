/*
 * Wraps a CMS signature given either as raw bytes or as already decoded data. The decoded form,
 * the first signer and that signer's certificate are each computed when first needed and cached in
 * fields for later calls.
 */
package de.daltato.cs.cdc.moltas.model.attestation;

import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

public class Signature {

	private byte[] signature;
	private CMSSignedData decodedSignature;
	private SignerInformation signerInformation;
	private X509Certificate signerCertificate;

	public Signature(byte[] signature) {
		this.signature = signature;
	}

	public Signature(CMSSignedData decodedSignature) {
		this.decodedSignature = decodedSignature;
	}

	private void decodeSignature() throws SignatureException {
		try {
			decodedSignature = new CMSSignedData(signature);
		} catch (CMSException e) {
			throw new SignatureException("Decoding the signature from byte[] failed.");
		}
	}

	public SignerInformation extractSignerInformation() throws SignatureException {
		if (signerInformation != null) {
			return signerInformation;
		}
		if (decodedSignature == null) {
			decodeSignature();
		}
		// Only the first signer is taken; a signature without signers makes next() throw
		// NoSuchElementException.
		signerInformation = decodedSignature.getSignerInfos().getSigners().iterator().next();
		return signerInformation;
	}

	public X509Certificate extractSigningCertificate() throws CertificateException, SignatureException {
		if (signerCertificate != null) {
			return signerCertificate;
		}
		// extractSignerInformation also decodes the bytes, so decodedSignature is set before the
		// lookup below.
		if (signerInformation == null) {
			extractSignerInformation();
		}
		// The certificate is the first one in the embedded store whose identifier matches the
		// signer's SID.
		X509CertificateHolder certificateHolder = (X509CertificateHolder) decodedSignature.getCertificates()
				.getMatches(signerInformation.getSID()).iterator().next();
		signerCertificate = new JcaX509CertificateConverter().getCertificate(certificateHolder);
		return signerCertificate;
	}

}
