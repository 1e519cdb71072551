package de.daltato.cs.cdc.moltas.services.notary;

import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.InternalServiceErrorException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.services.Service;
import de.daltato.cs.cdc.moltas.xml.bind.XmlNotarialAttestationType;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.cxf.jaxrs.ext.multipart.Multipart;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface Notary extends Service {

    /**
     * Web service to issue notarial attestations for a combination of digest and signer certificate, e.g., for a time-stamp.
     *
     * @param digestMethod the digest method requested
     * @param digest the digest value
     * @param encodedCertificateStream the signer certificate
     * @return the notarial attestation as an XML bean
     * @throws CertificateException problem encoding the certificate stream
     * @throws InsecureAlgorithmException hash, cipher, or signature algorithm not fulfilling the configured minimal security strengths
     * @throws InternalServiceErrorException unclassified internal server error
     * @throws IOException problem during communication
     * @throws NoSuchAlgorithmException the digest method is not configured correctly
     * @throws NoSuchRsaKeyLengthException the key size of the RSA issuer certificate is not in the list of accepted key sizes
     * @throws SignatureException problem computing the digest over the certificate
     * @throws VerificationException problem during verification
     * @throws VerificationInformationCollectorException problem collecting verification information
     */
    @POST
    @Consumes("multipart/mixed")
    @Produces(MediaType.APPLICATION_XML)
    @Path("/issue-notarial-attestation-for-certificate")
    XmlNotarialAttestationType issueNotarialAttestation(@QueryParam("digestMethod") ASN1ObjectIdentifier digestMethod,
                                                        @Multipart(value = "digest", type = MediaType.APPLICATION_OCTET_STREAM) byte[] digest,
                                                        @Multipart(value = "encodedCertificateStream", type = MediaType.APPLICATION_OCTET_STREAM) InputStream encodedCertificateStream)
            throws CertificateException, InsecureAlgorithmException, InternalServiceErrorException, IOException,
            NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException, VerificationException,
            VerificationInformationCollectorException;

    /**
     * Web service to issue notarial attestations for a signed document according to a given archive configuration.
     *
     * @param inputStream the zip export of the signed document, its signature, archive configuration and evidence record
     * @param digestMethod the digest method requested
     * @return the notarial attestation as an XML bean
     * @throws CertificateException problem encoding the certificate stream
     * @throws InsecureAlgorithmException hash, cipher, or signature algorithm not fulfilling the configured minimal security strengths
     * @throws InternalServiceErrorException unclassified internal server error
     * @throws IOException problem during communication
     * @throws NoSuchAlgorithmException the digest method is not configured correctly
     * @throws NoSuchRsaKeyLengthException the key size of the RSA issuer certificate is not in the list of accepted key sizes
     * @throws SignatureException problem computing a digest
     * @throws VerificationException problem during verification
     * @throws VerificationInformationCollectorException problem collecting verification information
     * @throws XMLException problem parsing an XML file
     */
    @POST
    @Consumes("application/zip")
    @Produces(MediaType.APPLICATION_XML)
    @Path("/issue-notarial-attestation-for-signed-document")
    XmlNotarialAttestationType issueNotarialAttestation(InputStream inputStream,
                                                        @QueryParam("digestMethod") ASN1ObjectIdentifier digestMethod) throws CertificateException,
            InsecureAlgorithmException, InternalServiceErrorException, IOException, NoSuchAlgorithmException,
            NoSuchRsaKeyLengthException, SignatureException, VerificationException,
            VerificationInformationCollectorException, XMLException;

    /**
     * Web service to renew a notarial attestation based on a given notarial attestation.
     *
     * @param xmlNotarialAttestation the existing notarial attestation
     * @return a renewed notarial attestation as an XML bean
     * @throws CertificateException problem encoding the certificate stream
     * @throws InsecureAlgorithmException hash, cipher, or signature algorithm not fulfilling the configured minimal security strengths
     * @throws InternalServiceErrorException unclassified internal server error
     * @throws IOException problem during communication
     * @throws NoSuchAlgorithmException the digest method is not configured correctly
     * @throws NoSuchRsaKeyLengthException the key size of the RSA issuer certificate is not in the list of accepted key sizes
     * @throws SignatureException problem computing a digest
     * @throws VerificationException problem during verification
     * @throws VerificationInformationCollectorException problem collecting verification information
     */
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    @Produces(MediaType.APPLICATION_XML)
    @Path("/renew-notarial-attestation")
    XmlNotarialAttestationType renewNotarialAttestation(XmlNotarialAttestationType xmlNotarialAttestation)
            throws CertificateException, InsecureAlgorithmException, InternalServiceErrorException, IOException,
            NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException, VerificationException,
            VerificationInformationCollectorException;

    /**
     * Web service to renew a notarial attestation based on a given notarial attestation and an additional digest.
     *
     * @param xmlNotarialAttestation the existing notarial attestation
     * @param digestMethod the digest method of the digest being added
     * @param digest the digest value being added
     * @return a renewed notarial attestation as an XML bean
     * @throws CertificateException problem encoding the certificate stream
     * @throws InsecureAlgorithmException hash, cipher, or signature algorithm not fulfilling the configured minimal security strengths
     * @throws InternalServiceErrorException unclassified internal server error
     * @throws IOException problem during communication
     * @throws NoSuchAlgorithmException the digest method is not configured correctly
     * @throws NoSuchRsaKeyLengthException the key size of the RSA issuer certificate is not in the list of accepted key sizes
     * @throws SignatureException problem computing a digest
     * @throws VerificationException problem during verification
     * @throws VerificationInformationCollectorException problem collecting verification information
     */
    @POST
    @Consumes("multipart/mixed")
    @Produces(MediaType.APPLICATION_XML)
    @Path("/renew-notarial-attestation-add-digest")
    XmlNotarialAttestationType renewNotarialAttestation(@Multipart(value = "xmlNotarialAttestation",
                                                                   type = MediaType.APPLICATION_XML) XmlNotarialAttestationType xmlNotarialAttestation,
                                                        @QueryParam("digestMethod") ASN1ObjectIdentifier digestMethod,
                                                        @Multipart(value = "digest",
                                                                   type = MediaType.APPLICATION_OCTET_STREAM) byte[] digest)
            throws CertificateException, InsecureAlgorithmException, InternalServiceErrorException, IOException,
            NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException, VerificationException,
            VerificationInformationCollectorException;
}
