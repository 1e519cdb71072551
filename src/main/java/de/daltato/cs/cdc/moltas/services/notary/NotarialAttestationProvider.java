package de.daltato.cs.cdc.moltas.services.notary;

import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.InternalServiceErrorException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.TimeStampTokenException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.EvidenceRecord;
import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.model.attestation.Digest;
import de.daltato.cs.cdc.moltas.model.attestation.NotarialAttestation;
import de.daltato.cs.cdc.moltas.model.attestation.SignatureBasedTimeStamp;
import de.daltato.cs.cdc.moltas.model.configuration.UpdateParameters;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceAvailabilityChecker;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceClientCreator;
import de.daltato.cs.cdc.moltas.utilities.MethodMappings;
import de.daltato.cs.cdc.moltas.utilities.RandomFileNameGenerator;
import de.daltato.cs.cdc.moltas.xml.bind.XmlNotarialAttestationType;
import de.daltato.cs.cdc.moltas.xml.marshalling.EvidenceRecordMarshaller;
import de.daltato.cs.cdc.moltas.xml.marshalling.converters.ToXmlNotarialAttestationTypeConverter;
import de.daltato.cs.cdc.moltas.xml.unmarshalling.converters.FromXmlNotarialAttestationTypeConverter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.naming.ServiceUnavailableException;
import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a number of methods to issue and renew notarial attestations.
 */
public class NotarialAttestationProvider {

    /**
     * Shared by all instances. Zip exports for signed documents are written here and deleted once
     * the notary call ends.
     */
    private static final String TEMP_FILE_STORAGE_DIRECTORY = System.getProperty("user.home") + "/MoLTAS/core/";
    private static final RandomFileNameGenerator RANDOM_FILE_NAME_GENERATOR;
    private static final Logger LOGGER;

    /**
     * Set once in the constructor; every request in this class goes through this client.
     */
    private Notary notary;

    static {
        // create directory for temporary files if it does not exist
        File tempFileStorageDirectoryAsFile = new File(TEMP_FILE_STORAGE_DIRECTORY);
        // The result of mkdirs is not checked. If the directory cannot be created, the failure
        // first shows when an archive is opened for writing.
        if (!tempFileStorageDirectoryAsFile.exists()) {
            tempFileStorageDirectoryAsFile.mkdirs();
        }

        // Runs after the directory step. The generator returns a bare file name, which is appended
        // to the directory path when an archive is created.
        RANDOM_FILE_NAME_GENERATOR = new RandomFileNameGenerator(TEMP_FILE_STORAGE_DIRECTORY);
        LOGGER = LoggerFactory.getLogger(NotarialAttestationProvider.class);
    }

    /**
     * Sets up necessary resources to communicate with the notary by checking the status of the service
     * and creating a client to make requests to the service.
     *
     * @param notaryAddress address of the notary to connect to
     * @throws ServiceUnavailableException if the service is not available
     */
    public NotarialAttestationProvider(String notaryAddress) throws ServiceUnavailableException {
        // The client must exist before the availability check, because the check is made through
        // it.
        notary = (Notary) ServiceClientCreator.createServiceClient(ServiceType.NOTARY, notaryAddress);

        // check service status
        if (!ServiceAvailabilityChecker.isServiceAvailable(notary, ServiceType.NOTARY)) {
            // Construction fails instead of returning a provider whose notary was unreachable at
            // creation time.
            throw new ServiceUnavailableException("The specified notary service is not available.");
        }
    }

    /**
     * Issues a notarial attestation for a certificate.
     *
     * @param certificate the certificate for which the notarial attestation should be issued
     * @param digest the digest to attest
     * @return a notarial attestation for the certificate and digest
     * @throws CertificateException problem encoding the certificate
     * @throws NoSuchAlgorithmException hash or signature algorithm missing
     * @throws NoSuchRsaKeyLengthException the key size of the RSA issuer certificate is not in the list of accepted key sizes
     * @throws SignatureException problem computing the digest over the certificate's encoding
     * @throws InsecureAlgorithmException hash, cipher, or signature algorithm not fulfilling the configured minimal security strengths
     * @throws InternalServiceErrorException unclassified internal server error
     * @throws IOException problem communicating with the notary
     * @throws VerificationException problem during verification
     * @throws VerificationInformationCollectorException problem collecting verification information
     */
    public NotarialAttestation issueNotarialAttestationForCertificate(X509Certificate certificate, Digest digest) throws CertificateException,
            NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException, InsecureAlgorithmException,
            InternalServiceErrorException, IOException, VerificationException, VerificationInformationCollectorException {
        // convert certificate to input stream
        InputStream encodedCertificateStream = new ByteArrayInputStream(certificate.getEncoded());

        // issue notarial attestation
        XmlNotarialAttestationType xmlNotarialAttestation = notary.issueNotarialAttestation(
                MethodMappings.getDigestMethodOidFromName(digest.getMethodName()),
                digest.getValue(),
                encodedCertificateStream);

        // The notary answers with an XML bean; callers only ever receive the converted model
        // object.
        return FromXmlNotarialAttestationTypeConverter.convertFromXmlNotarialAttestationType(xmlNotarialAttestation);
    }

    /**
     * Issues a notarial attestation for a signature-based timestamp.
     *
     * @param signatureBasedTimeStamp the time stamp for which the notarial attestation should be issued
     * @return a notarial attestation for the time stamp's digest and signing certificate
     * @throws CertificateException problem encoding the certificate
     * @throws InsecureAlgorithmException hash, cipher, or signature algorithm not fulfilling the configured minimal security strengths
     * @throws InternalServiceErrorException unclassified internal server error
     * @throws IOException problem communicating with the notary
     * @throws NoSuchAlgorithmException hash or signature algorithm missing
     * @throws NoSuchRsaKeyLengthException the key size of the RSA issuer certificate is not in the list of accepted key sizes
     * @throws SignatureException problem computing the digest over the certificate's encoding
     * @throws TimeStampTokenException problem handling the time stamp token
     * @throws VerificationException problem during verification
     * @throws VerificationInformationCollectorException problem collecting verification information
     */
    public NotarialAttestation issueNotarialAttestationForSignatureBasedTimeStamp(SignatureBasedTimeStamp signatureBasedTimeStamp)
            throws CertificateException, InsecureAlgorithmException, InternalServiceErrorException, IOException,
            NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException, TimeStampTokenException, VerificationException,
            VerificationInformationCollectorException {
        // extract digest method and compute digest
        ASN1ObjectIdentifier digestMethod = signatureBasedTimeStamp.extractLatestDigestMethod();
        // The digest is computed with the method extracted on the line above, so the name and
        // value sent to the notary always agree.
        byte[] digest = signatureBasedTimeStamp.computeDigest(digestMethod, null);

        // extract certificate
        X509Certificate certificate = signatureBasedTimeStamp.extractSigningCertificate();

        // The method name is mapped back from the OID here and to an OID again in
        // issueNotarialAttestationForCertificate. MethodMappings must map this method in both
        // directions.
        return issueNotarialAttestationForCertificate(certificate, new Digest(MethodMappings.getDigestMethodNameFromOid(digestMethod), digest));
    }

    /**
     * Issues a notarial attestation for a signed document under consideration of a given evidence record and a set of update parameters.
     *
     * @param signedDocument the signed document for which the notarial attestation should be issued
     * @param evidenceRecord the evidence record of the signed document
     * @param updateParameters update parameters for the notarial attestation
     * @param storageManager the connector to the storage service
     * @return a notarial attestation for the signed document
     * @throws CertificateException problem encoding the certificate
     * @throws InsecureAlgorithmException hash, cipher, or signature algorithm not fulfilling the configured minimal security strengths
     * @throws InternalServiceErrorException unclassified internal server error
     * @throws IOException problem creating the zip export or communicating with the notary
     * @throws NoSuchAlgorithmException hash or signature algorithm missing
     * @throws NoSuchRsaKeyLengthException the key size of the RSA issuer certificate is not in the list of accepted key sizes
     * @throws SignatureException problem computing a digest
     * @throws VerificationException problem during verification
     * @throws VerificationInformationCollectorException problem collecting verification information
     * @throws XMLException problem handling an XML file
     */
    public NotarialAttestation issueNotarialAttestationForSignedDocument(SignedDocument signedDocument, EvidenceRecord evidenceRecord,
                                                                         UpdateParameters updateParameters, StorageManager storageManager)
            throws CertificateException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException,
            InsecureAlgorithmException, InternalServiceErrorException, IOException, VerificationException,
            VerificationInformationCollectorException, XMLException {
        // create zip archive
        File moltasZipFile = new File(TEMP_FILE_STORAGE_DIRECTORY + RANDOM_FILE_NAME_GENERATOR.generateFileName());
        // Declared outside the try so it stays in scope for wrapping in the ZipOutputStream. If
        // opening fails, the possibly created empty file is deleted before rethrowing.
        OutputStream moltasZipFileOutputStream;
        try {
            moltasZipFileOutputStream = Files.newOutputStream(moltasZipFile.toPath());
        } catch (IOException e) {
            String message = "Writing to a temporary file failed.";
            LOGGER.error(message, e);
            moltasZipFile.delete();
            throw new IOException(message);
        }

        // Closing this stream in the finally block below writes the end of the archive. The file
        // must not be reopened for reading before that close.
        ZipOutputStream moltasZipOutputStream = new ZipOutputStream(moltasZipFileOutputStream);
        // no compression
        moltasZipOutputStream.setLevel(0);

        // Entries are written in a fixed order: archive configuration, document, signature, then
        // the evidence record. Each entry is named after its storage object id, so two equal ids
        // make putNextEntry throw a ZipException. That is an IOException, so it ends up as
        // "Creating the zip export failed."
        try {
            // store archive configuration
            moltasZipOutputStream.putNextEntry(new ZipEntry(evidenceRecord.getArchiveConfigurationObjectId()));
            // The download's entity is cast to InputStream and copied into the entry currently
            // open in the archive.
            IOUtils.copy((InputStream) storageManager.download(evidenceRecord.getArchiveConfigurationObjectId()).getEntity(), moltasZipOutputStream);

            // store original document and signature
            moltasZipOutputStream.putNextEntry(new ZipEntry(signedDocument.getDocumentObjectId()));
            IOUtils.copy((InputStream) storageManager.download(signedDocument.getDocumentObjectId()).getEntity(), moltasZipOutputStream);

            moltasZipOutputStream.putNextEntry(new ZipEntry(signedDocument.getSignatureObjectId()));
            IOUtils.copy((InputStream) storageManager.download(signedDocument.getSignatureObjectId()).getEntity(), moltasZipOutputStream);

            // store evidence record
            moltasZipOutputStream.putNextEntry(new ZipEntry("evidenceRecord.er.xml"));
            // The evidence record is marshalled straight into the last entry under a fixed name.
            // The marshaller's certificate, CRL and JAXB exceptions are all reported as
            // IOException below.
            IOUtils.write(EvidenceRecordMarshaller.marshallEvidenceRecord(evidenceRecord), moltasZipOutputStream);
        } catch (CertificateEncodingException | CRLException | IOException | JAXBException e) {
            // The partial archive is deleted first. Callers get only the message; the original
            // cause appears only in the log.
            String message = "Creating the zip export failed.";
            LOGGER.error(message, e);
            moltasZipFile.delete();
            throw new IOException(message);
        } finally {
            // This runs on success and on failure, so the archive is finished before it is read
            // back. An IOException thrown here replaces any exception from the catch above.
            try {
                moltasZipOutputStream.close();
                moltasZipFileOutputStream.close();
            } catch (IOException e) {
                String message = "Closing the ZIP stream for the export failed.";
                LOGGER.error(message, e);
                moltasZipFile.delete();
                throw new IOException(message);
            }
        }

        // The finished archive is reopened so its bytes can be sent as the request body.
        InputStream inputStream;
        try {
            inputStream = Files.newInputStream(moltasZipFile.toPath());
        } catch (IOException e) {
            String message = "Reading a temporary file failed.";
            LOGGER.error(message, e);
            moltasZipFile.delete();
            throw new IOException(message);
        }

        // The temporary archive is deleted in the finally block whether issuing succeeds or fails.
        try {
            // issue notarial attestation for MoLTAS zip export
            XmlNotarialAttestationType xmlNotarialAttestation = notary.issueNotarialAttestation(inputStream,
                    MethodMappings.getDigestMethodOidFromName(updateParameters.getDigestMethodName()));
            // The digest method for the whole archive comes from the update parameters, not from
            // the evidence record.
            return FromXmlNotarialAttestationTypeConverter.convertFromXmlNotarialAttestationType(xmlNotarialAttestation);
        } catch (CertificateException | NoSuchAlgorithmException | NoSuchRsaKeyLengthException | SignatureException |
                InsecureAlgorithmException | InternalServiceErrorException | IOException | VerificationException |
                VerificationInformationCollectorException | XMLException e) {
            // Checked exceptions are logged and rethrown unchanged, so callers see the declared
            // types. Runtime exceptions pass through without being logged.
            LOGGER.error("Issuing the notarial attestation failed.", e);
            throw e;
        } finally {
            moltasZipFile.delete();
        }
    }

    /**
     * Renews the given notarial attestation at the notary.
     *
     * @param notarialAttestation from which the renewal should be derived
     * @return the renewed notarial attestation
     * @throws CertificateException problem encoding the certificate
     * @throws InsecureAlgorithmException hash, cipher, or signature algorithm not fulfilling the configured minimal security strengths
     * @throws InternalServiceErrorException unclassified internal server error
     * @throws IOException problem communicating with the notary
     * @throws NoSuchAlgorithmException hash or signature algorithm missing
     * @throws NoSuchRsaKeyLengthException the key size of the RSA issuer certificate is not in the list of accepted key sizes
     * @throws SignatureException problem computing a digest
     * @throws VerificationException problem during verification
     * @throws VerificationInformationCollectorException problem collecting verification information
     */
    public NotarialAttestation renewNotarialAttestation(NotarialAttestation notarialAttestation) throws CertificateException,
            InsecureAlgorithmException, InternalServiceErrorException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException,
            SignatureException, VerificationException, VerificationInformationCollectorException {
        // The whole attestation is sent as XML. The returned object is built from the notary's
        // response, not from the argument.
        XmlNotarialAttestationType xmlNotarialAttestation = ToXmlNotarialAttestationTypeConverter.convertToXmlNotarialAttestationType(notarialAttestation);
        xmlNotarialAttestation = notary.renewNotarialAttestation(xmlNotarialAttestation);
        return FromXmlNotarialAttestationTypeConverter.convertFromXmlNotarialAttestationType(xmlNotarialAttestation);
    }

    /**
     * Renews the given notarial attestation at the notary and adds a new digest value.
     *
     * @param notarialAttestation from which the renewal should be derived
     * @param digest the new digest
     * @return the renewed notarial attestation including the new digest value
     * @throws CertificateException problem encoding the certificate
     * @throws InsecureAlgorithmException hash, cipher, or signature algorithm not fulfilling the configured minimal security strengths
     * @throws InternalServiceErrorException unclassified internal server error
     * @throws IOException problem communicating with the notary
     * @throws NoSuchAlgorithmException hash or signature algorithm missing
     * @throws NoSuchRsaKeyLengthException the key size of the RSA issuer certificate is not in the list of accepted key sizes
     * @throws SignatureException problem computing a digest
     * @throws VerificationException problem during verification
     * @throws VerificationInformationCollectorException problem collecting verification information
     */
    public NotarialAttestation renewNotarialAttestation(NotarialAttestation notarialAttestation, Digest digest) throws CertificateException,
            InsecureAlgorithmException, InternalServiceErrorException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException,
            SignatureException, VerificationException, VerificationInformationCollectorException {
        // The notary adds the new digest during renewal; its method name is mapped to an OID just
        // as when issuing.
        XmlNotarialAttestationType xmlNotarialAttestation = ToXmlNotarialAttestationTypeConverter.convertToXmlNotarialAttestationType(notarialAttestation);
        xmlNotarialAttestation = notary.renewNotarialAttestation(xmlNotarialAttestation,
                MethodMappings.getDigestMethodOidFromName(digest.getMethodName()), digest.getValue());
        return FromXmlNotarialAttestationTypeConverter.convertFromXmlNotarialAttestationType(xmlNotarialAttestation);
    }
}
