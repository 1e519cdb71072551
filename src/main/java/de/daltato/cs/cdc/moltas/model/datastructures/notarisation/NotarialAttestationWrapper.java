/*
 * Protects a single signed document with a single notarial attestation from a notary service,
 * under the DataStructure contract. addDocuments or migrate store the document. A
 * NotarialAttestationProvider, built from the service address in the update parameters, then
 * issues or renews the attestation. Verification recomputes the document's digest for each digest
 * method the attestation records, checks the attestation against those values, and then checks the
 * document's XAdES-BES signature at the notarisation date, using the attestation's certificate as
 * the trust anchor. The structure's own digest covers the document followed by the attestation.
 */
package de.daltato.cs.cdc.moltas.model.datastructures.notarisation;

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
import de.daltato.cs.cdc.moltas.model.attestation.Digest;
import de.daltato.cs.cdc.moltas.model.attestation.NotarialAttestation;
import de.daltato.cs.cdc.moltas.model.configuration.UpdateParameters;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructure;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.notary.NotarialAttestationProvider;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;
import de.daltato.cs.cdc.moltas.utilities.MethodMappings;
import de.daltato.cs.cdc.moltas.utilities.certificates.TrustAnchorKeyStoreCreator;
import de.daltato.cs.cdc.moltas.utilities.xades.XadesBesSignatureVerifier;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.ServiceUnavailableException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import xades4j.providers.TimeStampTokenGenerationException;
import xades4j.utils.XadesProfileResolutionException;

public class NotarialAttestationWrapper implements DataStructure{

  /**
   * The one protected document, set by addDocuments, migrate or the setter. Until then it is null,
   * and containsDocument, update, verify and the digest methods all dereference it.
   */
  private SignedDocument signedDocument;

  /**
   * Null until update or migrate obtains one. update reads null as the signal to issue a fresh
   * attestation rather than renew an existing one.
   */
  private NotarialAttestation notarialAttestation;

  /**
   * Only the first list element is kept: further documents are ignored, and an empty list makes
   * get(0) throw. If this wrapper already holds an attestation, update renews that attestation
   * instead of issuing one for the new document.
   */
  @Override
  public void addDocuments(
      List<SignedDocument> signedDocuments,
      UpdateParameters updateParameters, StorageManager storageManager)
      throws CertificateException, InsecureAlgorithmException, IOException,
      InternalServiceErrorException, NoSuchAlgorithmException,
      NoSuchRsaKeyLengthException, ServiceUnavailableException,
      SignatureException, TimeStampTokenException,
      TimeStampTokenGenerationException, VerificationException,
      VerificationInformationCollectorException, XMLException {

    this.signedDocument = signedDocuments.get(0);

    this.signedDocument.setVerificationInformation(null);

    update(updateParameters, storageManager);
  }

  @Override
  public void migrate(EvidenceRecord evidenceRecord,
      UpdateParameters updateParameters, StorageManager storageManager)
          throws CertificateException, InsecureAlgorithmException, IOException,
          InternalServiceErrorException, NoSuchAlgorithmException,
          NoSuchRsaKeyLengthException, ServiceUnavailableException,
          SignatureException, TimeStampTokenException,
          TimeStampTokenGenerationException, VerificationException,
          VerificationInformationCollectorException, XMLException {

    List<SignedDocument> signedDocuments =
        evidenceRecord.getDataStructure().getSignedDocuments();

    // An empty data structure and one with two documents are both rejected, so exactly one
    // document is carried over.
    if (signedDocuments.size() != 1) {
      throw new IllegalArgumentException(
          "Migration to a notarial attestation is only possible for data "
              + "structures protecting a single signed document.");
    }

    this.signedDocument = signedDocuments.get(0);

    NotarialAttestationProvider notarialAttestationProvider =
        new NotarialAttestationProvider(
            updateParameters.getServiceAddress());

    // The evidence record is passed along, so the notary sees the existing protection.
    // Verification information is cleared only after this call, so the provider still receives the
    // document with its information attached.
    this.notarialAttestation =
        notarialAttestationProvider.issueNotarialAttestationForSignedDocument(
            signedDocument, evidenceRecord, updateParameters, storageManager);

    this.signedDocument.setVerificationInformation(null);
  }

  /**
   * The first call issues an attestation over the signer's certificate and a document digest.
   * Later calls renew it, adding a digest under the configured method when isNewDigestMethod is
   * true. The last condition is always true when reached, so the three branches together cover
   * every case.
   */
  @Override
  public void update(UpdateParameters updateParameters,
      StorageManager storageManager) throws CertificateException,
          InsecureAlgorithmException, IOException,
          InternalServiceErrorException, NoSuchAlgorithmException,
          NoSuchRsaKeyLengthException, ServiceUnavailableException,
          SignatureException, TimeStampTokenException,
          TimeStampTokenGenerationException, VerificationException,
          VerificationInformationCollectorException, XMLException {

    NotarialAttestationProvider notarialAttestationProvider =
        new NotarialAttestationProvider(
            updateParameters.getServiceAddress());

    if (notarialAttestation == null) {

      X509Certificate certificate =
          signedDocument.extractSigningCertificate(storageManager);

      String digestMethodName = updateParameters.getDigestMethodName();

      // The name is mapped to an OID because the digest computation takes an OID. Digest keeps the
      // name, which verify later maps back to an OID.
      ASN1ObjectIdentifier digestMethod =
          MethodMappings.getDigestMethodOidFromName(digestMethodName);

      Digest digest = new Digest(digestMethodName,
          signedDocument.computeDigest(digestMethod, storageManager));

      this.notarialAttestation =
          notarialAttestationProvider.issueNotarialAttestationForCertificate(
              certificate, digest);

    } else if (!updateParameters.isNewDigestMethod()) {

      this.notarialAttestation =
          notarialAttestationProvider.renewNotarialAttestation(
              notarialAttestation);

    } else if (updateParameters.isNewDigestMethod()) {

      String digestMethodName = updateParameters.getDigestMethodName();

      ASN1ObjectIdentifier digestMethod =
          MethodMappings.getDigestMethodOidFromName(digestMethodName);

      Digest digest = new Digest(digestMethodName,
          signedDocument.computeDigest(digestMethod, storageManager));

      this.notarialAttestation =
          notarialAttestationProvider.renewNotarialAttestation(
              notarialAttestation, digest);

    }

  }

  /**
   * A null signedDocument throws NullPointerException here. A null argument simply yields false.
   */
  @Override
  public boolean containsDocument(String documentObjectId) {

    return signedDocument.getDocumentObjectId().equals(documentObjectId);
  }

  @Override
  public void verify(Date verificationDate, StorageManager storageManager,
      InformationService informationService, KeyStore trustAnchors)
          throws CertificateException, CertStoreBuildingException,
          InsecureAlgorithmException, IOException, KeyStoreException,
          NoSuchAlgorithmException, NoSuchRsaKeyLengthException,
          SignatureException, TimeStampTokenException,
          VerificationInformationCollectorException, VerificationException,
          XadesProfileResolutionException, XMLException {

    // Each digest the attestation has collected over its renewals is rechecked, not just the
    // newest one.
    List<Digest> oldDigests =
        notarialAttestation.getDigests();

    List<byte[]> newDigestValues = new ArrayList<>();

    // One recomputed value is produced per recorded digest, in the same order, so index i of
    // newDigestValues matches oldDigests.get(i).
    for (int i = 0; i < oldDigests.size(); i++) {

      ASN1ObjectIdentifier digestMethod =
          MethodMappings.getDigestMethodOidFromName(
              oldDigests.get(i).getMethodName());

      newDigestValues.add(
          signedDocument.computeDigest(digestMethod, storageManager));
    }

    // Verification information is gathered before verify, which needs it to validate the
    // attestation.
    notarialAttestation.collectVerificationInformation();

    notarialAttestation.verify(verificationDate, newDigestValues,
        informationService, trustAnchors);

    // The caller's trustAnchors only validate the attestation. The document signature is trusted
    // through the attestation's certificate alone, and is checked at the notarisation date rather
    // than at verificationDate.
    KeyStore trustAnchor = TrustAnchorKeyStoreCreator
        .createTrustAnchorKeyStore(notarialAttestation.getCertificate());

    XadesBesSignatureVerifier xadesBesSignatureVerifier =
        new XadesBesSignatureVerifier(signedDocument, storageManager,
            informationService, trustAnchor);

    xadesBesSignatureVerifier.verify(notarialAttestation.getNotarisationDate());
  }

  /**
   * The id is ignored, because the only document is the whole structure, so it gets full
   * verification.
   */
  @Override
  public void verifyDocument(String documentObjectId, Date verificationDate,
      StorageManager storageManager, InformationService informationService,
      KeyStore trustAnchors)
          throws CertificateException, CertStoreBuildingException,
          InsecureAlgorithmException, IOException, KeyStoreException,
          NoSuchAlgorithmException, NoSuchRsaKeyLengthException,
          SignatureException, TimeStampTokenException,
          VerificationInformationCollectorException, VerificationException,
          XadesProfileResolutionException, XMLException {

    verify(verificationDate, storageManager, informationService, trustAnchors);
  }

  /**
   * Produces the hash over the document and then the attestation, using the algorithm that
   * MessageDigestFactory picks for the OID.
   */
  @Override
  public byte[] computeDigest(ASN1ObjectIdentifier digestMethodOid,
      StorageManager storageManager)
          throws CertificateEncodingException, IOException,
          NoSuchAlgorithmException {

    MessageDigest messageDigest =
        MessageDigestFactory.getInstance(digestMethodOid);

    updateMessageDigest(messageDigest, storageManager);

    return messageDigest.digest();
  }

  @Override
  public void updateMessageDigest(MessageDigest messageDigest,
      StorageManager storageManager)
          throws CertificateEncodingException, IOException {

    // The order is part of the result: feeding the attestation before the document yields a
    // different hash. Both fields must be set, or a NullPointerException follows.
    signedDocument.updateMessageDigest(messageDigest, storageManager);

    notarialAttestation.updateMessageDigest(messageDigest, storageManager);
  }

  @Override
  public void collectVerificationInformationForLastAttestation()
      throws CertificateException, SignatureException, TimeStampTokenException,
      VerificationInformationCollectorException {

    // With one attestation, the last attestation is this one.
    notarialAttestation.collectVerificationInformation();
  }

  @Override
  public Attestation getFirstAttestation() {

    // With one attestation, the first and last are the same object. Both return null before an
    // attestation exists.
    return notarialAttestation;
  }

  @Override
  public Attestation getLastAttestation() {

    return notarialAttestation;
  }

  /**
   * The result has at most one entry. For example, ids {"a","b"} with document id "b" give {"b" ->
   * attestation}, while ids {"a"} give an empty map.
   */
  @Override
  public Map<String, Attestation> getFirstAttestationForDocumentObjectIds(
      Set<String> documentObjectIds) {

    Map<String, Attestation> result =
        new HashMap<String, Attestation>();

    if (documentObjectIds.stream().anyMatch(
        doi -> doi.equals(signedDocument.getDocumentObjectId()))) {

      result.put(
          signedDocument.getDocumentObjectId(), notarialAttestation);
    }

    return result;
  }

  @Override
  public List<SignedDocument> getSignedDocuments() {

    // A one-element list. It holds null if no document has been set yet.
    return Collections.singletonList(signedDocument);
  }

  public SignedDocument getSignedDocument() {
    return signedDocument;
  }

  public void setSignedDocument(SignedDocument signedDocument) {
    this.signedDocument = signedDocument;
  }

  public NotarialAttestation getNotarialAttestation() {
    return notarialAttestation;
  }

  /**
   * Replacing the attestation changes which branch update takes. Setting null makes the next
   * update issue a fresh attestation.
   */
  public void setNotarialAttestation(NotarialAttestation notarialAttestation) {
    this.notarialAttestation = notarialAttestation;
  }
}
