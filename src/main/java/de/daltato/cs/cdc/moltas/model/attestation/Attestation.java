/*
 * Abstract base for attestations that also serve as data-structure and subpath elements.
 * Subclasses decide how the signing certificate, the latest digest method and the creation date
 * are read, and how the attestation is checked against a list of digests at a given date. The base
 * class only holds the VerificationInformation, which collectVerificationInformation derives from
 * the subclass's signing certificate. Both subclasses in this package read that information inside
 * verify, so it has to be collected before verify is called.
 */
package de.daltato.cs.cdc.moltas.model.attestation;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.TimeStampTokenException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.model.VerificationInformation;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructureElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.subpath.SubpathElement;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.utilities.certificates.VerificationInformationCollector;

import java.io.IOException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public abstract class Attestation implements DataStructureElement, SubpathElement {

	/**
	 * Stays null until collectVerificationInformation or the setter fills it.
	 */
	private VerificationInformation verificationInformation;

	public VerificationInformation getVerificationInformation() {
		return this.verificationInformation;
	}

	public void setVerificationInformation(VerificationInformation verificationInformation) {
		this.verificationInformation = verificationInformation;
	}

	public abstract X509Certificate extractSigningCertificate() throws CertificateException, SignatureException,
			TimeStampTokenException;

	public abstract ASN1ObjectIdentifier extractLatestDigestMethod() throws TimeStampTokenException;

	public abstract Date extractCreationDate() throws TimeStampTokenException;

	public abstract void verify(Date verificationDate, List<byte[]> digests, InformationService informationService,
			KeyStore trustAnchors) throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException,
			IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException,
			TimeStampTokenException, VerificationException;

	/**
	 * The setter runs last, so if extracting the certificate or collecting the information throws,
	 * the previously stored information is left unchanged.
	 */
	public void collectVerificationInformation() throws CertificateException, SignatureException,
			TimeStampTokenException, VerificationInformationCollectorException {
		X509Certificate signingCertificate = extractSigningCertificate();
		VerificationInformation verificationInformation = VerificationInformationCollector
				.collectVerificationInformation(signingCertificate);
		setVerificationInformation(verificationInformation);
	}

}
