/*
 * Stand-in for a notary (no real notary can be had here): checks certificates and signed documents with MoLTAS's own
 * verification code and issues and renews notarial attestations signed with the test PKI's notary key.
 */
package de.daltato.cs.cdc.moltas.stubs;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.InternalServiceErrorException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.ServiceClientCreationException;
import de.daltato.cs.cdc.moltas.exceptions.TimeStampTokenException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.EvidenceRecord;
import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.model.VerificationInformation;
import de.daltato.cs.cdc.moltas.model.attestation.Digest;
import de.daltato.cs.cdc.moltas.model.attestation.NotarialAttestation;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.notary.Notary;
import de.daltato.cs.cdc.moltas.services.storage.zip.ZipFileStorageManager;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceClientCreator;
import de.daltato.cs.cdc.moltas.utilities.MethodMappings;
import de.daltato.cs.cdc.moltas.utilities.SignatureVerifier;
import de.daltato.cs.cdc.moltas.utilities.certificates.CertificateValidator;
import de.daltato.cs.cdc.moltas.utilities.certificates.KeyStorePathConstructor;
import de.daltato.cs.cdc.moltas.utilities.certificates.TrustAnchorKeyStoreCreator;
import de.daltato.cs.cdc.moltas.utilities.certificates.VerificationInformationCollector;
import de.daltato.cs.cdc.moltas.utilities.certificates.X509Decoder;
import de.daltato.cs.cdc.moltas.utilities.xades.XadesBesSignatureVerifier;
import de.daltato.cs.cdc.moltas.xml.bind.XmlNotarialAttestationType;
import de.daltato.cs.cdc.moltas.xml.marshalling.converters.ToXmlNotarialAttestationTypeConverter;
import de.daltato.cs.cdc.moltas.xml.unmarshalling.EvidenceRecordUnmarshaller;
import de.daltato.cs.cdc.moltas.xml.unmarshalling.converters.FromXmlNotarialAttestationTypeConverter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xades4j.utils.XadesProfileResolutionException;

/**
 * Notary stand-in. A notarial attestation attests a certificate (the time-stamp's or the document signer's) and digests;
 * its signature is a detached CMS signature over NotarialAttestation.dataToByteArray() made with the notary key of the
 * attestation's (latest) digest method.
 */
public class NotaryStandIn implements Notary {
	private static final Logger LOGGER = LoggerFactory.getLogger(NotaryStandIn.class);

	/** Resource path of the trust anchors of the test PKI */
	private static final String TRUST_ANCHORS = "/pki/root.pem";

	/** Name of the evidence record in the ZIP export of a signed document (see NotarialAttestationProvider) */
	private static final String EVIDENCE_RECORD_ENTRY = "evidenceRecord.er.xml";

	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public String getServiceType() {
		return ServiceType.NOTARY.getName();
	}

	@Override
	public XmlNotarialAttestationType issueNotarialAttestation(ASN1ObjectIdentifier digestMethod, byte[] digest,
			InputStream encodedCertificateStream) throws CertificateException, InsecureAlgorithmException,
			InternalServiceErrorException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException,
			VerificationException, VerificationInformationCollectorException {
		X509Certificate certificate = X509Decoder.decodeCertificate(IOUtils.toByteArray(encodedCertificateStream));
		try {
			CertificateValidator.validateCertificate(certificate, VerificationInformationCollector.collectVerificationInformation(certificate),
					loadTrustAnchors());
		}
		catch (CertStoreBuildingException e) {
			throw internalError("Building the certificate store failed.", e);
		}

		return attest(certificate, Collections.singletonList(new Digest(MethodMappings.getDigestMethodNameFromOid(digestMethod), digest)),
				digestMethod);
	}

	@Override
	public XmlNotarialAttestationType issueNotarialAttestation(InputStream inputStream, ASN1ObjectIdentifier digestMethod)
			throws CertificateException, InsecureAlgorithmException, InternalServiceErrorException, IOException, NoSuchAlgorithmException,
			NoSuchRsaKeyLengthException, SignatureException, VerificationException, VerificationInformationCollectorException,
			XMLException {
		File zipExport = File.createTempFile("moltas-notary", ".zip");
		try {
			Files.copy(inputStream, zipExport.toPath(), StandardCopyOption.REPLACE_EXISTING);
			try (ZipFile zipFile = new ZipFile(zipExport)) {
				ZipFileStorageManager zipFileStorageManager = new ZipFileStorageManager(zipFile);
				EvidenceRecord evidenceRecord = EvidenceRecordUnmarshaller
						.unmarshallEvidenceRecord((InputStream) zipFileStorageManager.download(EVIDENCE_RECORD_ENTRY).getEntity());
				SignedDocument archivedDocument = evidenceRecord.getDataStructure().getSignedDocuments().get(0);

				// verify the signature of the document now, with verification information collected now
				SignedDocument signedDocument = new SignedDocument(archivedDocument.getDocumentObjectId(),
						archivedDocument.getSignatureObjectId(), zipFileStorageManager);
				new XadesBesSignatureVerifier(signedDocument, zipFileStorageManager, connectInformationService(), loadTrustAnchors())
						.verify(new Date());

				// attest the document and its signature as NotarialAttestationWrapper digests them
				byte[] digest = new SignedDocument(signedDocument.getDocumentObjectId(), signedDocument.getSignatureObjectId(),
						(VerificationInformation) null).computeDigest(digestMethod, zipFileStorageManager);
				return attest(signedDocument.extractSigningCertificate(zipFileStorageManager),
						Collections.singletonList(new Digest(MethodMappings.getDigestMethodNameFromOid(digestMethod), digest)), digestMethod);
			}
		}
		catch (JAXBException | CRLException e) {
			String message = "Reading the evidence record of the signed document failed.";
			LOGGER.error(message, e);
			throw new XMLException(message);
		}
		catch (CertStoreBuildingException | XadesProfileResolutionException e) {
			throw internalError("Creating the signature verifier failed.", e);
		}
		finally {
			zipExport.delete();
		}
	}

	@Override
	public XmlNotarialAttestationType renewNotarialAttestation(XmlNotarialAttestationType xmlNotarialAttestation)
			throws CertificateException, InsecureAlgorithmException, InternalServiceErrorException, IOException, NoSuchAlgorithmException,
			NoSuchRsaKeyLengthException, SignatureException, VerificationException, VerificationInformationCollectorException {
		NotarialAttestation notarialAttestation = checkNotarialAttestation(xmlNotarialAttestation);
		try {
			return attest(notarialAttestation.getCertificate(), notarialAttestation.getDigests(), notarialAttestation.extractLatestDigestMethod());
		}
		catch (TimeStampTokenException e) {
			throw internalError("Reading the digest method of the notarial attestation failed.", e);
		}
	}

	@Override
	public XmlNotarialAttestationType renewNotarialAttestation(XmlNotarialAttestationType xmlNotarialAttestation,
			ASN1ObjectIdentifier digestMethod, byte[] digest) throws CertificateException, InsecureAlgorithmException,
			InternalServiceErrorException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException,
			VerificationException, VerificationInformationCollectorException {
		NotarialAttestation notarialAttestation = checkNotarialAttestation(xmlNotarialAttestation);
		List<Digest> digests = new ArrayList<>(notarialAttestation.getDigests());
		digests.add(new Digest(MethodMappings.getDigestMethodNameFromOid(digestMethod), digest));
		return attest(notarialAttestation.getCertificate(), digests, digestMethod);
	}

	/**
	 * Checks that a notarial attestation to renew is one of a notary of the test PKI, validly signed.
	 */
	private NotarialAttestation checkNotarialAttestation(XmlNotarialAttestationType xmlNotarialAttestation) throws CertificateException,
			InsecureAlgorithmException, InternalServiceErrorException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException,
			SignatureException, VerificationException, VerificationInformationCollectorException {
		NotarialAttestation notarialAttestation = FromXmlNotarialAttestationTypeConverter
				.convertFromXmlNotarialAttestationType(xmlNotarialAttestation);
		try {
			new SignatureVerifier(connectInformationService(), loadTrustAnchors()).verifySignature(notarialAttestation.dataToByteArray(),
					notarialAttestation.getSignature(), new Date());
		}
		catch (CertStoreBuildingException e) {
			throw internalError("Building the certificate store failed.", e);
		}
		return notarialAttestation;
	}

	/**
	 * Issues a notarial attestation for a certificate and digests, signed with the notary key of a digest method.
	 */
	private XmlNotarialAttestationType attest(X509Certificate certificate, List<Digest> digests, ASN1ObjectIdentifier digestMethod)
			throws CertificateException, InternalServiceErrorException, IOException {
		KeyStoreEntry notaryKey = new KeyStoreEntry(KeyStorePathConstructor.constructKeyStorePath(digestMethod, "notary.p12"));

		NotarialAttestation notarialAttestation = new NotarialAttestation();
		notarialAttestation.setSerial(new BigInteger(64, RANDOM));
		notarialAttestation.setNotarisationDate(new Date());
		notarialAttestation.setCertificate(certificate);
		notarialAttestation.setDigests(digests);

		try {
			CMSSignedDataGenerator signedDataGenerator = new CMSSignedDataGenerator();
			signedDataGenerator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
					.build(MethodMappings.getSignatureMethodNameFromDigestMethodOid(digestMethod), notaryKey.key, notaryKey.chain.get(0)));
			signedDataGenerator.addCertificates(new JcaCertStore(notaryKey.chain));
			notarialAttestation.setSignature(
					signedDataGenerator.generate(new CMSProcessableByteArray(notarialAttestation.dataToByteArray()), false).getEncoded());
		}
		catch (OperatorCreationException | CMSException e) {
			throw internalError("Signing the notarial attestation failed.", e);
		}

		return ToXmlNotarialAttestationTypeConverter.convertToXmlNotarialAttestationType(notarialAttestation);
	}

	private static KeyStore loadTrustAnchors() throws InternalServiceErrorException {
		try {
			return TrustAnchorKeyStoreCreator.createTrustAnchorKeyStore(TRUST_ANCHORS);
		}
		catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
			throw internalError("Loading the trust anchors failed.", e);
		}
	}

	private static InformationService connectInformationService() throws InternalServiceErrorException {
		try {
			return (InformationService) ServiceClientCreator.createServiceClient(ServiceType.INFORMATION);
		}
		catch (ServiceClientCreationException e) {
			throw internalError("Connecting the information service failed.", e);
		}
	}

	private static InternalServiceErrorException internalError(String message, Exception e) {
		LOGGER.error(message, e);
		return new InternalServiceErrorException(message);
	}
}
