/*
 * Contract for the structures that hold an archive's signed documents and their attestations:
 * adding documents, migrating, updating, membership checks, verification, hashing, and reading
 * back attestations and documents. A StorageManager is passed in on each call that needs one.
 * Verification also receives an InformationService and a KeyStore. Methods that create or check
 * attestations declare the checked exceptions that timestamping, certificate, XML and digest work
 * can raise.
 */
package de.daltato.cs.cdc.moltas.model.datastructures;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.InternalServiceErrorException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.TimeStampTokenException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.EvidenceRecord;
import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.model.attestation.Attestation;
import de.daltato.cs.cdc.moltas.model.configuration.UpdateParameters;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.ServiceUnavailableException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import xades4j.providers.TimeStampTokenGenerationException;
import xades4j.utils.XadesProfileResolutionException;

public interface DataStructure {
	/**
	 * Adds the given signed documents using the given update parameters. Failures surface as the
	 * declared checked exceptions, including timestamp-generation and verification errors.
	 */
	void addDocuments(List<SignedDocument> signedDocuments, UpdateParameters parameters, StorageManager storageManager)
			throws CertificateException, InsecureAlgorithmException, IOException, InternalServiceErrorException,
			NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException, SignatureException,
			TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
			VerificationInformationCollectorException, XMLException;

	/**
	 * Takes the same parameters and exceptions as addDocuments, but with an EvidenceRecord in
	 * place of the document list.
	 */
	void migrate(EvidenceRecord evidenceRecord, UpdateParameters parameters, StorageManager storageManager)
			throws CertificateException, InsecureAlgorithmException, IOException, InternalServiceErrorException,
			NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException, SignatureException,
			TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
			VerificationInformationCollectorException, XMLException;

	/**
	 * Declares the same exceptions as addDocuments but receives no documents or record, only the
	 * parameters and storage.
	 */
	void update(UpdateParameters parameters, StorageManager storageManager)
			throws CertificateException, InsecureAlgorithmException, IOException, InternalServiceErrorException,
			NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException, SignatureException,
			TimeStampTokenException, TimeStampTokenGenerationException, VerificationException,
			VerificationInformationCollectorException, XMLException;

	/**
	 * Looks a document up by its object ID; it needs no StorageManager and declares no checked
	 * exceptions.
	 */
	boolean containsDocument(String documentObjectId);

	/**
	 * Verifies the whole structure as of evaluationTime. The return type is void, so a failure can
	 * only be reported through the declared exceptions, such as VerificationException.
	 */
	void verify(Date evaluationTime, StorageManager storageManager,
			InformationService informationService, KeyStore externalSecurityProviderKeyStore) throws CertificateException,
			CertStoreBuildingException, InsecureAlgorithmException, IOException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchRsaKeyLengthException, SignatureException, TimeStampTokenException,
			VerificationInformationCollectorException, VerificationException, XadesProfileResolutionException,
			XMLException;

	/**
	 * Per-document form of verify, selected by documentObjectId, with the same kinds of arguments
	 * and exceptions.
	 */
	void verifyDocument(String documentObjectId, Date evaluationTime,
			StorageManager storageManager, InformationService informationService, KeyStore externalSecurityProvider)
			throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, IOException,
			KeyStoreException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException,
			TimeStampTokenException, VerificationInformationCollectorException, VerificationException,
			XadesProfileResolutionException, XMLException;

	/**
	 * Returns a digest made with the algorithm named by the OID. updateMessageDigest is the
	 * counterpart that feeds a MessageDigest supplied by the caller.
	 */
	byte[] computeDigest(ASN1ObjectIdentifier digestAlgorithmOid, StorageManager storageManager)
			throws CertificateEncodingException, IOException, NoSuchAlgorithmException;

	/**
	 * Returns nothing, so the caller owns the MessageDigest and obtains the final hash from it.
	 */
	void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager)
			throws CertificateEncodingException, IOException, NoSuchAlgorithmException;

	/**
	 * Acts only on the last attestation and takes no storage or service arguments.
	 */
	void collectVerificationInformationForLastAttestation() throws CertificateException, SignatureException,
			TimeStampTokenException, VerificationInformationCollectorException;

	Attestation getFirstAttestation();

	Attestation getLastAttestation();

	/**
	 * Maps document object IDs to their first attestation, keyed by the same String IDs given in
	 * the input set.
	 */
	Map<String, Attestation> getFirstAttestationForDocumentObjectIds(Set<String> documentObjectIds);

	/**
	 * Returns the documents held by the structure, the same type that addDocuments takes.
	 */
	List<SignedDocument> getSignedDocuments();

}
