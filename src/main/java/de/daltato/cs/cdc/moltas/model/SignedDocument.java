package de.daltato.cs.cdc.moltas.model;

import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.attestation.DocumentSignature;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;
import de.daltato.cs.cdc.moltas.utilities.MethodMappings;
import de.daltato.cs.cdc.moltas.utilities.XmlDocumentUtils;
import de.daltato.cs.cdc.moltas.utilities.certificates.VerificationInformationCollector;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a single signed document.
 *
 */
public class SignedDocument implements ProtectedEntity {

    /**
     * The {@link org.slf4j.Logger} used by {@link SignedDocument}.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SignedDocument.class);

    /**
     * The ID of the document.
     */
    private String documentObjectId;
    /**
     * The ID of the signature of the document.
     */
    private String signatureObjectId;
    /**
     * The verification information related to the document.
     */
    private VerificationInformation verificationInformation;

    /**
     * Creates a new {@link SignedDocument}.
     *
     * @param documentObjectId     The ID of the document.
     * @param signatureObjectId    The ID of the signature of the document.
     * @param verificationInformation The collected verification information for the certificate of the document.
     */
    public SignedDocument(final String documentObjectId, final String signatureObjectId,
                          final VerificationInformation verificationInformation) {
        // The verification information is taken as given and may be null, in which case digests
        // cover only the document and the signature.
        this.documentObjectId = documentObjectId;
        this.signatureObjectId = signatureObjectId;
        this.verificationInformation = verificationInformation;
    }

    /**
     * Creates a new {@link SignedDocument}.
     *
     * @param documentObjectId  The ID of the document.
     * @param signatureObjectId The ID of the signature of the document.
     * @param storageManager    The {@link StorageManager}
     * @throws CertificateException                     If the certificate could not be extracted from the signature.
     * @throws IOException                              If the file could not be retrieved.
     * @throws VerificationInformationCollectorException If the verification information could not be collected.
     * @throws XMLException                             If the XML needed to retrieve the signing certificate could not be read.
     */
    public SignedDocument(String documentObjectId, String signatureObjectId, StorageManager storageManager)
            throws CertificateException, IOException, VerificationInformationCollectorException, XMLException {
        this.documentObjectId = documentObjectId;
        this.signatureObjectId = signatureObjectId;
        // The IDs must be assigned first because extracting the certificate reads
        // signatureObjectId from this object.
        X509Certificate signingCertificate = extractSigningCertificate(storageManager);
        // Any failure here aborts construction, so a successfully built instance always has
        // collected verification information.
        this.verificationInformation = VerificationInformationCollector
                .collectVerificationInformation(signingCertificate);
    }

    /**
     * Gets the ID of the document.
     *
     * @return The ID of the document as string.
     */
    public String getDocumentObjectId() {
        return documentObjectId;
    }

    /**
     * Gets the ID of the signature of the document.
     *
     * @return The ID of the signature of the document as string.
     */
    public String getSignatureObjectId() {
        return signatureObjectId;
    }

    /**
     * Gets the verification information related to the signed document to include in the hash tree.
     *
     * @return The verification information related to the signed document.
     */
    public VerificationInformation getVerificationInformation() {
        return verificationInformation;
    }

    /**
     * Sets the verification information related to the signed document to the given.
     *
     * @param verificationInformation The new verification information to include in the hash tree.
     */
    public void setVerificationInformation(VerificationInformation verificationInformation) {
        this.verificationInformation = verificationInformation;
    }

    /**
     * Extracts the certificate used for signing the document from the signature.
     *
     * @param storageManager The {@link StorageManager}
     * @return The signing certificate.
     * @throws IOException          If the signature could not be loaded.
     * @throws CertificateException If the certificate could not be extracted.
     * @throws XMLException         If the certificate could not be extracted.
     */
    public X509Certificate extractSigningCertificate(StorageManager storageManager)
            throws CertificateException, IOException, XMLException {

        // The signature XML is loaded from storage on every call; nothing is cached.
        DocumentSignature signature = new DocumentSignature(XmlDocumentUtils.load(signatureObjectId, storageManager));

        return signature.extractSigningCertificate();
    }

    @Override
    public boolean protectsDocument(String documentObjectId) {
        // Exact, case-sensitive comparison; throws NullPointerException if this object was built
        // with a null document ID.
        return this.documentObjectId.equals(documentObjectId);
    }

    @Override
    public byte[] computeDigest(ASN1ObjectIdentifier digestMethod, StorageManager storageManager)
            throws IOException, NoSuchAlgorithmException {
        // A new digest per call, so the result depends only on the stored objects and the
        // verification information.
        MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);
        updateMessageDigest(messageDigest, storageManager);
        return messageDigest.digest();
    }

    @Override
    public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager)
            throws IOException {
        // The algorithm name is mapped back to an OID so that the document and the signature are
        // hashed with the same algorithm as the outer digest.
        ASN1ObjectIdentifier digestMethod = MethodMappings.getDigestMethodOidFromName(messageDigest.getAlgorithm());

        // Hash and add document to MessageDigest
        try {
            // The document's hash rather than its raw bytes is fed in. The order of document,
            // signature and verification information is fixed, and changing it changes every
            // digest.
            messageDigest.update(storageManager.hash(documentObjectId, digestMethod));
        } catch (IOException | NoSuchAlgorithmException e) {
            String errorMessage = "Hashing the document with ID " + documentObjectId + " failed.";
            LOGGER.error(errorMessage, e);
            // NoSuchAlgorithmException is also reported as IOException, and the original cause is
            // only logged.
            throw new IOException(errorMessage);
        }

        // Hash and add signature to MessageDigest
        try {
            messageDigest.update(storageManager.hash(signatureObjectId, digestMethod));
        } catch (IOException | NoSuchAlgorithmException e) {
            String errorMessage = "Hashing the signature with ID " + signatureObjectId + " failed.";
            LOGGER.error(errorMessage, e);
            throw new IOException(errorMessage);
        }

        // Compute hash of the verification information
        if (verificationInformation != null) {
            // When the verification information is null, only the document and signature hashes
            // contribute.
            try {
                verificationInformation.updateMessageDigest(messageDigest);
            } catch (CertificateEncodingException | CRLException e) {
                // Encoding errors are rethrown as IOException to match this method's throws
                // clause.
                String errorMessage = "Enoding the verification information for a signed document failed.";
                LOGGER.error(errorMessage, e);
                throw new IOException(errorMessage);
            }
        }
    }
}
