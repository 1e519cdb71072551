package de.daltato.cs.cdc.moltas.utilities.xades;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.model.attestation.DocumentSignature;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.MethodMappings;
import de.daltato.cs.cdc.moltas.utilities.XmlDocumentUtils;
import de.daltato.cs.cdc.moltas.utilities.certificates.CertificateValidationProviderCreator;
import de.daltato.cs.cdc.moltas.utilities.certificates.SecurityStatusChecker;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import xades4j.XAdES4jException;
import xades4j.providers.CertificateValidationProvider;
import xades4j.utils.XadesProfileResolutionException;
import xades4j.verification.SignatureSpecificVerificationOptions;
import xades4j.verification.XAdESVerificationResult;
import xades4j.verification.XadesVerificationProfile;
import xades4j.verification.XadesVerifier;

/**
 * Represents an XAdES/BES signature verifier.
 */
public class XadesBesSignatureVerifier {

	/**
	 * All four fields are set once by the constructor, so every call to verify works on the same
	 * verifier, document data and parsed signature.
	 */
	private XadesVerifier xadesVerifier;
	private SignatureSpecificVerificationOptions signatureSpecificVerificationOptions;
	private DocumentSignature documentSignature;
	private InformationService informationService;

	private static final Logger LOGGER = LoggerFactory.getLogger(XadesBesSignatureVerifier.class);
	
   /**
	* Creates an XAdES/BES signature verifier.
	* 
	* @param signedDocument The signature and the verification information.
	* @param storageManager A storage manager that is used to retrieve the signed document.
	* @param informationService The information service that is used to determine if the algorithms used having been secure at the verification time.
	* @param trustAnchors The key store containing the trust anchors.
	* @throws CertStoreBuildingException If building the certificate store failed.
	* @throws IOException If loading the signed document failed.
	* @throws NoSuchAlgorithmException If no certificate validator and certificate provider implementation could be found for the algorithms requested.
	* @throws XadesProfileResolutionException If the creation of the verifier or profile resolution failed.
	* @throws XMLException If loading or parsing the signature failed.
	*/
	public XadesBesSignatureVerifier(SignedDocument signedDocument, StorageManager storageManager, InformationService informationService, KeyStore trustAnchors)
		throws CertStoreBuildingException, IOException, NoSuchAlgorithmException, XadesProfileResolutionException, XMLException {
		// The verifier is built before anything is downloaded, so a problem with the trust anchors
		// or the certificate store is reported before the storage manager is contacted.
		try {
			xadesVerifier = createXadesVerifier(signedDocument, trustAnchors);
		} catch (CertStoreBuildingException | NoSuchAlgorithmException | XadesProfileResolutionException e) {
			// The exception is logged and rethrown unchanged, so callers still see its original
			// type.
			LOGGER.error("Creating the XAdES verifier failed.", e);
			throw e;
		}
		
		try {
			// The options bind the stored document to the signature's reference that has no URI;
			// the document's digest is checked against this data during verify.
			signatureSpecificVerificationOptions = createSignatureSpecificVerificationOptions(signedDocument, storageManager);
		} catch (IOException e) {
			// The message names the document object ID so the failing download can be traced.
			String message = "Loading the document with ID " + signedDocument.getDocumentObjectId() + " failed.";
			LOGGER.error(message, e);
			throw new IOException(message);
		}
		
		// The signature XML is a separate stored object, loaded by its own object ID.
		Document xmlDocumentSignature = XmlDocumentUtils.load(signedDocument.getSignatureObjectId(), storageManager);
		// Parsed once; verify reads both the signature element and the employed digest methods
		// from this object.
		documentSignature = new DocumentSignature(xmlDocumentSignature);
		this.informationService = informationService;
	}
	
   /**
	* Verifies an XAdES/BES signature of a signed document using the XAdES4j library.
	* 
	* @param verificationDate The verification (point in) time.
	* @throws InsecureAlgorithmException If a used algorithm was insecure at the verification time.
	* @throws NoSuchAlgorithmException If an algorithm is not implemented.
	* @throws NoSuchRsaKeyLengthException If an RSA key length is not known as value-key_length pair in the key length and network cost model.
	* @throws VerificationException If the document signature is invalid or the document(s) have been altered.
	*/
	public void verify(Date verificationDate)
		throws InsecureAlgorithmException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, VerificationException {
		XAdESVerificationResult verificationResult;
	    // Cryptographic validity is checked first. The algorithm checks below only run for a
	    // signature that XAdES4j accepted, and any XAdES4j failure becomes a
	    // VerificationException.
	    try {
	    	verificationResult = xadesVerifier.verify(
	    			documentSignature.extractSignatureElement(),
	    			signatureSpecificVerificationOptions,
	    			verificationDate);
	    } catch (XAdES4jException e) {
			String message = "A document signature is not valid.";
			LOGGER.warn(message, e);
			throw new VerificationException(message);
		}
	    
	    // XAdES4j reports the signature algorithm as a URI, but the information service judges
	    // algorithms by OID. The date is passed as milliseconds since the epoch.
	    if (!informationService.isSignatureMethodSecure(MethodMappings.getSignatureMethodOidFromUri(verificationResult.getSignatureAlgorithmUri()), verificationDate.getTime())) {
	    	String message = "The signature algorithm with URI " + verificationResult.getSignatureAlgorithmUri() + " was not secure at " + verificationDate + ".";
	    	LOGGER.warn(message);
	    	throw new InsecureAlgorithmException(message);
	    }
	    
	    // Every digest method in the signature must have been secure at the verification date, and
	    // the first insecure one aborts. An empty list passes this step.
	    for (ASN1ObjectIdentifier digestMethodOid : documentSignature.extractEmployedDigestMethods()) {
	    	if (!informationService.isDigestMethodSecure(digestMethodOid, verificationDate.getTime())) {
		    	String message = "The digest method with ID " + digestMethodOid.getId() + " was not secure at " + verificationDate + ".";
		    	LOGGER.warn(message);
	    		throw new InsecureAlgorithmException(message);
	    	}
	    }
	    
	    // Last step: the signature methods and RSA key lengths found in the certificate validation
	    // data are checked against the same date. This may throw NoSuchRsaKeyLengthException.
	    SecurityStatusChecker.checkSignatureMethodsAndRsaKeyLengths(verificationResult.getValidationData(), informationService, verificationDate);
	}
	
	private XadesVerifier createXadesVerifier(SignedDocument signedDocument, KeyStore trustAnchors)
		throws CertStoreBuildingException, NoSuchAlgorithmException, XadesProfileResolutionException {
		// Certificates are validated against the verification information stored with the
		// document, together with the given trust anchors.
		CertificateValidationProvider certificateValidationProvider = CertificateValidationProviderCreator.createCertificateValidationProvider(signedDocument.getVerificationInformation(), trustAnchors);
		XadesVerifier xadesVerifier;
		try {	
			xadesVerifier = new XadesVerificationProfile(certificateValidationProvider).newVerifier();
		} catch (XadesProfileResolutionException e) {
			String message = "Creating an XAdES verifier failed.";
			LOGGER.error(message, e);
			throw new XadesProfileResolutionException(message, e.getCause());
		}
		return xadesVerifier;
	}
	
	private SignatureSpecificVerificationOptions createSignatureSpecificVerificationOptions(SignedDocument signedDocument, StorageManager storageManager) throws IOException  {
		// The download entity is expected to be an InputStream. It stays open and is read only
		// when verify runs.
		InputStream documentInputStream = (InputStream)storageManager.download(signedDocument.getDocumentObjectId()).getEntity();
		return new SignatureSpecificVerificationOptions().useDataForAnonymousReference(documentInputStream);
	}
	
}
