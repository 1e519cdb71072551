package de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.InternalServiceErrorException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.TimeStampTokenException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.attestation.Attestation;
import de.daltato.cs.cdc.moltas.model.attestation.NotarialAttestation;
import de.daltato.cs.cdc.moltas.model.attestation.SignatureBasedTimeStamp;
import de.daltato.cs.cdc.moltas.model.configuration.UpdateParameters;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.Epsilon;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.Skiplist;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.link.Link;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.notary.NotarialAttestationProvider;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.services.tsa.SignatureBasedTimeStampProvider;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.naming.ServiceUnavailableException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import xades4j.providers.TimeStampTokenGenerationException;
import xades4j.utils.XadesProfileResolutionException;

/**
 * A skip-list element containing links to other skip-list elements, an
 * attestation, and a verification date.
 *
 */
public abstract class SkiplistElement {

	/**
	 * Zero-based index in the skip-list. It enters link digests as a decimal string, so changing
	 * it makes existing links fail verification.
	 */
	private int position;

	private Attestation attestation;

	/**
	 * Filled by createLinks in ascending level order, so links.get(0) is the level-0 link to the
	 * preceding element. The order also fixes the signature-based time-stamp input.
	 */
	private List<Link> links = new java.util.ArrayList<>();

	/**
	 * Latest creation date of a later attestation that linked here. It is null until one is
	 * recorded and is passed to the attestation check as is.
	 */
	private Date verificationDate;

	/**
	 * Creates all new links.
	 *
	 * @param dataDigest the digest of the element's data.
	 *
	 * @param skiplist the skip-list containing this element.
	 *
	 * @throws CertificateException if the certificates in the element's or other
	 *                              elements' attestations cannot be decoded.
	 *
	 * @throws IOException if a time-stamp token cannot be decoded.
	 *
	 * @throws NoSuchAlgorithmException if the algorithm used for the digest
	 *                                  cannot be found.
	 *
	 * @throws SignatureException if a network error occurs while retrieving
	 *                            cross-certificates or certificate status
	 *                            information.
	 *
	 * @throws TimeStampTokenException if a time-stamp token cannot be verified.
	 *
	 * @throws VerificationInformationCollectorException if no verification
	 *                                                   information can be
	 *                                                   collected for an
	 *                                                   attestation.
	 */
	public void createLinks(byte[] dataDigest, Skiplist skiplist) throws CertificateException, IOException, NoSuchAlgorithmException, SignatureException, TimeStampTokenException, VerificationInformationCollectorException {
		// Default mode: higher levels may be built, and missing verification information on
		// referenced attestations is collected.
		this.createLinks(dataDigest, skiplist, false);
	}

	/**
	 * Creates all new links.
	 *
	 * @param dataDigest the digest of the element's data.
	 *
	 * @param skiplist the skip-list containing this element.
	 *
	 * @param forNotarisation whether this element is to be part of a skip-list to
	 *                        be notarised.
	 *
	 * @throws CertificateException if the certificates in the element's or other
	 *                              elements' attestations cannot be decoded.
	 *
	 * @throws IOException if a time-stamp token cannot be decoded.
	 *
	 * @throws NoSuchAlgorithmException if the algorithm used for the digest
	 *                                  cannot be found.
	 *
	 * @throws SignatureException if a network error occurs while retrieving
	 *                            cross-certificates or certificate status
	 *                            information.
	 *
	 * @throws TimeStampTokenException if a time-stamp token cannot be verified.
	 *
	 * @throws VerificationInformationCollectorException if no verification
	 *                                                   information can be
	 *                                                   collected for an
	 *                                                   attestation.
	 */
	public void createLinks(byte[] dataDigest, Skiplist skiplist, boolean forNotarisation) throws CertificateException, IOException, NoSuchAlgorithmException, SignatureException, TimeStampTokenException, VerificationInformationCollectorException {

		// Elements already linked at a lower level. Meeting one again in a later window ends link
		// creation.
		Set<SkiplistElement> referenceElements = new HashSet<>();

		// An element gets level 0 plus one level for each factor of two in position + 1. For
		// example, position 7 (8 = 2^3) gets levels 0 to 3, position 5 (6 = 2 * 3) gets levels 0
		// and 1, and even positions get level 0 only. In notarisation mode only level 0 is built.
		int numberOfLevels = 1;
		if ((position + 1) % 2 == 0 && !forNotarisation) {
			// Walks down from above log2(position + 1), so the first level found is the highest
			// power of two dividing position + 1.
			for (int level = (int)(Math.log(position + 1) / Math.log(2) + 1); level > 0; level--) {
				boolean constraintSatisfied = false;
				// Tests whether position + 1 equals 2^level times an odd k.
				for (int k = 1; Math.pow(2, level) * k <= position + 1; k += 2) {
					if (Math.pow(2, level) * k == position + 1) {
						constraintSatisfied = true;
						numberOfLevels = level + 1;
						break;
					}
				}
				if (constraintSatisfied) break;
			}
		}

		for (int level = 0; level < numberOfLevels; ++level) {
			SkiplistElement referenceElement = null;
			Attestation referenceAttestation = null;

			// Set when this level must not be linked. Breaking the outer loop then drops every
			// higher level too.
			boolean finished = false;
			// Candidates are k in [position + 1 - 2^level, position + 1 - 2^(level - 1)), pointing
			// to element index k - 1. At level 0 the upper bound is position + 0.5, so the only
			// candidate is the preceding element. For position 7, level 1 tries element 5, level 2
			// elements 3 and 4, and level 3 elements 0 to 2. At position 0 the loop does not run
			// and no reference is set.
			for (int k = (int)(position + 1 - Math.pow(2, level)); k < position + 1 - Math.pow(2, level - 1) && !(k == 0 && position == 0); ++k) {
				// k == 0 lies before the first element. It marks the level finished unless a later
				// candidate with unexpired certificates resets the flag.
				if (k != 0) {
					referenceElement = skiplist.getElements().get(k - 1);
					referenceAttestation = referenceElement.getAttestation();
					// A candidate already linked at a lower level ends this and all higher levels.
					if (referenceElements.contains(referenceElement)) {
						finished = true;
						break;
					}
					// A candidate whose signing or intermediate certificates have expired is
					// passed over for the next one in the window. If all are expired, the last one
					// inspected is still linked.
					List<X509Certificate> certificates = new ArrayList<>();
					certificates.add(referenceAttestation.extractSigningCertificate());
					if (referenceAttestation.getVerificationInformation() != null) {
						certificates.addAll(referenceAttestation.getVerificationInformation().getIntermediateCertificates());
					}
					boolean checkNextElement = false;
					// Expiry is judged against the current clock, so rebuilding the same list
					// later can choose different references.
					Date now = new Date();
					for (X509Certificate certificate : certificates) {
						if (certificate.getNotAfter().before(now)) {
							checkNextElement = true;
							break;
						}
					}
					if (!checkNextElement) {
						finished = false;
						break;
					}
				} else {
					finished = true;
				}
			}

			// No link is written for this level or any level above it.
			if (finished) break;

			MessageDigest messageDigest = MessageDigestFactory.getInstance(skiplist.getDigestMethod());

			// The field order must match verifyLinks: element position, skip-list position and
			// level as decimal strings with no separators, then the data digest, then the
			// reference.
			messageDigest.update(String.valueOf(position).getBytes());
			messageDigest.update(String.valueOf(skiplist.getPosition()).getBytes());
			messageDigest.update(String.valueOf(level).getBytes());

			messageDigest.update(dataDigest);

			// Only the level-0 link of position 0 has no reference and hashes the Epsilon digest.
			if (referenceElement == null) {
				messageDigest.update(Epsilon.getDigest(skiplist.getDigestMethod()));
			} else {
				// In notarisation mode the reference attestation is hashed as it stands. Otherwise
				// missing verification information is collected before it is hashed.
				if (!forNotarisation) {
					if (referenceAttestation.getVerificationInformation() == null) {
						referenceAttestation.collectVerificationInformation();
					}
				}
				// No storage manager is passed here, while verifyLinks passes one. The
				// attestation's contribution must therefore not depend on it, or the level-0 link
				// will not verify.
				referenceAttestation.updateMessageDigest(messageDigest, null);
				// Recorded so that a higher level reaching this element stops.
				referenceElements.add(referenceElement);
			}

			Link link = new Link();
			link.setDigest(messageDigest.digest());
			link.setLevel(level);
			link.setReferenceElement(referenceElement);
			// Links are appended, never replaced, so a second call adds a duplicate set.
			links.add(link);
		}
	}

	/**
	 * Creates a new attestation.
	 *
	 * @param digestMethod the internal digest method.
	 *
	 * @param updateParameters the update parameters.
	 *
	 * @throws CertificateException if the certificates in the attestation cannot
	 *                              be decoded.
	 *
	 * @throws InsecureAlgorithmException if one of the involved services uses an
	 *                                    insecure digest method.
	 *
	 * @throws InternalServiceErrorException if a time-stamp or attestation
	 *                                       provider returns an error message
	 *                                       indicating an internal error.
	 *
	 * @throws IOException if a response from the notary service cannot be decoded.
	 *
	 * @throws NoSuchAlgorithmException if the algorithm used for the digests
	 *                                  cannot be found.
	 *
	 * @throws NoSuchRsaKeyLengthException if the length of a public key does not
	 *                                     have a known key identifier.
	 *
	 * @throws ServiceUnavailableException if one of the involved service cannot
	 *                                     be reached.
	 *
	 * @throws SignatureException if a network error occurs while retrieving
	 *                            cross-certificates or certificate status
	 *                            information, or signing a time-stamp request.
	 *
	 * @throws TimeStampTokenException if a time-stamp token included in an
	 *                                 attestation or a time-stamp token used in
	 *                                 the creation of an attestation cannot be
	 *                                 verified.
	 *
	 * @throws TimeStampTokenGenerationException if a time-stamp token cannot be
	 *                                           generated.
	 *
	 * @throws VerificationException if an attestation cannot be verified.
	 *
	 * @throws VerificationInformationCollectorException if no verification
	 *                                                   information can be
	 *                                                   collected for an
	 *                                                   attestation.
	 */
	public void createAttestation(ASN1ObjectIdentifier digestMethod, UpdateParameters updateParameters) throws CertificateException, InsecureAlgorithmException, InternalServiceErrorException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException, SignatureException, TimeStampTokenException, TimeStampTokenGenerationException, VerificationException, VerificationInformationCollectorException {
		// Any technique without a case here leaves the attestation unchanged.
		switch (updateParameters.getAttestationTechnique()) {
			case NOTARISATION:
				NotarialAttestationProvider notarialAttestationProvider = new NotarialAttestationProvider(updateParameters.getServiceAddress());
				SignatureBasedTimeStamp signatureBasedTimeStamp;
				try {
					// The notarised object is the attestation of the first link's reference, the
					// preceding element. A missing link, a null reference or a non-time-stamp
					// attestation all end in IllegalArgumentException.
					signatureBasedTimeStamp = (SignatureBasedTimeStamp)links.get(0).getReferenceElement().getAttestation();
				} catch (Exception e) {
					throw new IllegalArgumentException("There must be a previous time-stamp in order to create a notarial attestation.");
				}
				this.attestation = notarialAttestationProvider.issueNotarialAttestationForSignatureBasedTimeStamp(signatureBasedTimeStamp);
				break;
			case SIGNATURE_BASED_TIMESTAMPING:
				// Time-stamps the digest of all link digests concatenated in list order.
				// verifyAttestation rebuilds the same value, so link order must not change
				// afterwards.
				MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);
				for (Link link: links) {
					messageDigest.update(link.getDigest());
				}

				SignatureBasedTimeStampProvider signatureBasedTimeStampProvider
					= new SignatureBasedTimeStampProvider(updateParameters.getServiceAddress());
				this.attestation
					= signatureBasedTimeStampProvider.generateSignatureBasedTimeStamp(
						digestMethod,
						messageDigest.digest(),
						updateParameters.isNewDigestMethod()
					);
				break;
			case WVM_BASED_TIMESTAMPING:
				throw new IllegalArgumentException("WVM based time-stamping is currently not supported.");
		}
	}

	/**
	 * Creates a new attestation of the same type as the previous attestation.
	 *
	 * @param updateParameters the update parameters.
	 *
	 * @throws CertificateException if the certificates in the attestation cannot
	 *                              be decoded.
	 *
	 * @throws NoSuchAlgorithmException if the algorithm used for the digest
	 *                                  cannot be found.
	 *
	 * @throws NoSuchRsaKeyLengthException if the length of a public key
	 *                                     does not have a known key
	 *                                     identifier.
	 *
	 * @throws SignatureException if a network error occurs while retrieving
	 *                            cross-certificates or certificate status
	 *                            information, or signing a time-stamp request.
	 *
	 * @throws InsecureAlgorithmException if the notary service uses an
	 *                                    insecure digest method.
	 *
	 * @throws InternalServiceErrorException if the notary service returns an
	 *                                       error message indicating an
	 *                                       internal error.
	 *
	 * @throws IOException if a network error occurs while opening an
	 *                     input/output stream.
	 *
	 * @throws ServiceUnavailableException if the notary service cannot be
	 *                                     reached.
	 *
	 * @throws VerificationException if an attestation cannot be verified.
	 *
	 * @throws VerificationInformationCollectorException if no verification
	 *                                                   information can be
	 *                                                   collected for an
	 *                                                   attestation.
	 */
	public void renewNotarialAttestation(UpdateParameters updateParameters) throws CertificateException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException, InsecureAlgorithmException, InternalServiceErrorException, IOException, ServiceUnavailableException, VerificationException, VerificationInformationCollectorException {
		NotarialAttestationProvider notarialAttestationProvider = new NotarialAttestationProvider(updateParameters.getServiceAddress());
		// Only valid on an element that already holds a notarial attestation; any other type
		// throws ClassCastException.
		NotarialAttestation notarialAttestation = (NotarialAttestation)this.attestation;
		this.attestation = notarialAttestationProvider.renewNotarialAttestation(notarialAttestation);
	}

	/**
	 * Updates the verification date if the given date is later.
	 *
	 * @param date the verification date.
	 */
	public void updateVerificationDate(Date date) {
		// Keeps the latest date. If a date is already set, a null argument throws
		// NullPointerException.
		if (this.verificationDate == null || date.after(this.verificationDate)) {
			this.verificationDate = date;
		}
	}

	/**
	 * @return the current verification date.
	 */
	public Date getVerificationDate() {
		return this.verificationDate;
	}

	/**
	 * Verifies an element of the skip-list.
	 *
	 * @param skiplist the skip-list containing this element.
	 *
	 * @param storageManager the currently used storage manager.
	 *
	 * @param informationService the information service.
	 *
	 * @param attestationTrustAnchors the trust anchors for verifying
	 *                                attestations.
	 *
	 * @param signedDocumentTrustAnchors the trust anchors for verifying signed
	 *                                   documents.
	 *
	 * @throws CertificateException if the certificates in the attestations cannot
	 *                              be decoded.
	 *
	 * @throws CertStoreBuildingException if the CertStore cannot be built.
	 *
	 * @throws InsecureAlgorithmException if one of the involved services uses an
	 *                                    insecure digest method.
	 *
	 * @throws IOException if a time-stamp token cannot be decoded or a network
	 *                     error occurs while retrieving a time-stamp token over
	 *                     the network.
	 *
	 * @throws KeyStoreException if there was an issue accessing a key store.
	 *
	 * @throws NoSuchAlgorithmException if the algorithm used for the digests
	 *                                  cannot be found.
	 *
	 * @throws NoSuchRsaKeyLengthException if the length of the public key does
	 *                                     not have a known key identifier.
	 *
	 * @throws SignatureException if a network error occurs while retrieving
	 *                            cross-certificates or certificate status
	 *                            information.
	 *
	 * @throws TimeStampTokenException if a time-stamp token included in an
	 *                                 attestation cannot be verified.
	 *
	 * @throws VerificationException if an attestation cannot be verified, the
	 *                               verification date is not in the validity
	 *                               period of the attestation, or if a message
	 *                               manifest could not be verified.
	 *
	 * @throws VerificationInformationCollectorException if no verification
	 *                                                   information can be
	 *                                                   collected for an
	 *                                                   attestation.
	 *
	 * @throws XadesProfileResolutionException if the profile of a XAdES
	 *                                         signature is not supported.
	 *
	 * @throws XMLException if a signed document could not be processed.
	 *
	 */
	public void verify(Skiplist skiplist, StorageManager storageManager, InformationService informationService, KeyStore attestationTrustAnchors, KeyStore signedDocumentTrustAnchors) throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException, TimeStampTokenException, VerificationException, VerificationInformationCollectorException, XadesProfileResolutionException, XMLException {
		// Links are checked first, and that step raises the preceding element's verification date
		// from this attestation. This element's own date comes from an element that links to it.
		this.verifyLinks(skiplist, storageManager);
		this.verifyAttestation(skiplist.getDigestMethod(), informationService, attestationTrustAnchors);
		if (this instanceof SkiplistProtectedEntitySetElement) {
			((SkiplistProtectedEntitySetElement)this).verifyDocuments(storageManager, informationService, signedDocumentTrustAnchors);
		}
	}

	/**
	 * Verifies the first link to the preceding element.
	 *
	 * @param skiplist the skip-list containing this element.
	 *
	 * @param storageManager the currently used storage manager.
	 *
	 * @throws CertificateEncodingException if the certificates in the
	 *                                      attestations cannot be decoded.
	 *
	 * @throws IOException if the time-stamp tokens in the attestations cannot
	 *                     be decoded.
	 *
	 * @throws NoSuchAlgorithmException if the algorithm used for the digests
	 *                                  cannot be found.
	 *
	 * @throws TimeStampTokenException if the time-stamp token in the
	 *                                 attestation on the preceding skip-list
	 *                                 element cannot be verified.
	 *
	 * @throws VerificationException if the attestation on the preceding skip-list
	 *                               element could not be verified or the verification
	 *                               date is not in the validity period of the
	 *                               attestation.
	 */
	public void verifyLinks(Skiplist skiplist, StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException, TimeStampTokenException, VerificationException {
		ASN1ObjectIdentifier digestMethod = skiplist.getDigestMethod();
		// Computed once, even when no level-0 link exists.
		byte[] dataDigest = this.computeDataDigest(digestMethod, storageManager);

		for (Link link: links) {
			// Only the first level-0 link is checked; higher-level links are not recomputed here.
			// Without a level-0 link nothing is checked and no exception is thrown.
			if (link.getLevel() != 0) {
				continue;
			}
			MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);

			// Must mirror the digest order in createLinks exactly.
			messageDigest.update(String.valueOf(position).getBytes());
			messageDigest.update(String.valueOf(skiplist.getPosition()).getBytes());
			messageDigest.update(String.valueOf(link.getLevel()).getBytes());

			messageDigest.update(dataDigest);

			SkiplistElement referenceElement = link.getReferenceElement();
			if (referenceElement == null) {
				messageDigest.update(Epsilon.getDigest(digestMethod));
			} else {
				referenceElement.getAttestation().updateMessageDigest(messageDigest, storageManager);
				// The preceding element's date is raised before the digests are compared, so it
				// changes even when the check then fails.
				referenceElement.updateVerificationDate(this.attestation.extractCreationDate());
			}

			if (!Arrays.equals(link.getDigest(), messageDigest.digest())) {
				throw new VerificationException("A link in the skip-list is invalid.");
			}
			break;
		}
	}

	/**
	 * Verifies the message manifest of the attestation.
	 *
	 * @param digestMethod the digest method used in the message manifest.
	 *
	 * @param informationService the information service used in the
	 *                           verification process.
	 *
	 * @param trustAnchors the trust anchors for the path building in the
	 *                     attestation verification process.
	 *
	 * @throws CertificateException if the certificates in the attestation cannot
	 *                              be decoded.
	 *
	 * @throws CertStoreBuildingException if the CertStore used in the path
	 *                                    building for the certificate
	 *                                    verification cannot be built.
	 *
	 * @throws InsecureAlgorithmException if one of the involved services uses an
	 *                                    insecure digest method.
	 *
	 * @throws IOException if a time-stamp token included in the attestation
	 *                     cannot be decoded.
	 *
	 * @throws NoSuchAlgorithmException if the algorithm used for the digests
	 *                                  cannot be found.
	 *
	 * @throws NoSuchRsaKeyLengthException if the length of the public keys in
	 *                                     the certificate chain does not have
	 *                                     a known key identifier.
	 *
	 * @throws SignatureException if a network error occurs while retrieving
	 *                            cross-certificates or certificate status
	 *                            information.
	 *
	 * @throws TimeStampTokenException if a time-stamp token included in the
	 *                                 attestation cannot be
	 *                                 verified.
	 *
	 * @throws VerificationException if the attestation's message manifest could
	 *                               not be verified, the attestation cannot be
	 *                               verified, or the verification date is not
	 *                               within range of the attestation's validity
	 *                               period.
	 */
	public void verifyAttestation(ASN1ObjectIdentifier digestMethod, InformationService informationService, KeyStore trustAnchors) throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException, TimeStampTokenException, VerificationException {
		MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);

		// A notarial attestation is checked against the digest of the first link's reference
		// attestation, the time-stamp it was issued for. Other attestations are checked against
		// the concatenated link digests, as built in createAttestation.
		if (this.attestation instanceof NotarialAttestation) {
			this.links.get(0).getReferenceElement().getAttestation().updateMessageDigest(messageDigest, null);
		} else {
			for (Link link: links) {
				messageDigest.update(link.getDigest());
			}
		}

		// The date may still be null if no element linking here has recorded one.
		this.attestation.verify(
			this.verificationDate,
			Collections.singletonList(messageDigest.digest()),
			informationService,
			trustAnchors
		);
	}

	/**
	 * Computes the digest of the data list.
	 *
	 * @param digestMethod the digest method to be used.
	 *
	 * @param storageManager the currently used storage manager.
	 *
	 * @return the digest value.
	 *
	 * @throws CertificateEncodingException if a certificate cannot be encoded.
	 *
	 * @throws IOException if the signed document could not load correctly.
	 *
	 * @throws NoSuchAlgorithmException if the algorithm used for the digests
	 *                                  cannot be found.
	 */
	public abstract byte[] computeDataDigest(ASN1ObjectIdentifier digestMethod, StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException;

	/**
	 * Updates the element's field of the set message digest.
	 *
	 * @param messageDigest the message digest.
	 *
	 * @param storageManager the currently used storage manager.
	 *
	 * @throws CertificateEncodingException if a certificate cannot be encoded.
	 *
	 * @throws IOException if the signed document could not load correctly.
	 *
	 * @throws NoSuchAlgorithmException if the algorithm for a digest cannot be
	 *                                  found.
	 */
	public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException {
		// Position, then attestation, then links. Subclasses append their own fields after this,
		// so the order is part of the digest.
		messageDigest.update(String.valueOf(this.position).getBytes());
		this.attestation.updateMessageDigest(messageDigest, storageManager);
		for (Link link: links) {
			link.updateMessageDigest(messageDigest, storageManager);
		}
	}

	/**
	 * @return the position of this skip-list element.
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Updates the position of this skip-list element.
	 *
	 * @param position the new position.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return the attestation for this skip-list element.
	 */
	public Attestation getAttestation() {
		return attestation;
	}

	/**
	 * Updates the attestation for the skip-list element.
	 *
	 * @param attestation the new attestation.
	 */
	public void setAttestation(Attestation attestation) {
		this.attestation = attestation;
	}

	/**
	 * @return the links of this skip-list element.
	 */
	public List<Link> getLinks() {
		// Returns the live list; changes to it affect this element.
		return links;
	}

	/**
	 * Updates the links of this skip-list element.
	 *
	 * @param links the new links.
	 */
	public void setLinks(List<Link> links) {
		// The list is stored as given, and createLinks appends to it.
		this.links = links;
	}

}
