package de.daltato.cs.cdc.moltas.utilities.xades;

import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.utilities.XmlDocumentUtils;
import de.daltato.cs.cdc.moltas.utilities.certificates.KeyingDataProviderCreator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyStoreException;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

import xades4j.XAdES4jException;
import xades4j.production.AnonymousDataObjectReference;
import xades4j.production.SignedDataObjects;
import xades4j.production.XadesBesSigningProfile;
import xades4j.production.XadesSigner;
import xades4j.properties.DataObjectDesc;
import xades4j.providers.AlgorithmsProviderEx;
import xades4j.providers.KeyingDataProvider;
import xades4j.providers.SigningCertChainException;
import xades4j.providers.impl.AlgorithmsFromCertificateProvider;
import xades4j.utils.XadesProfileResolutionException;
import xades4j.verification.UnexpectedJCAException;

/**
 * Represents an XAdES/BES signer.
 */
public class XadesBesSigner {

	/**
	 * Built once from the key store and reused for every sign call.
	 */
	private XadesSigner signer;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(XadesBesSigner.class);

   /**
	* Creates an XAdES/BES signer.
	* 
	* @param p12File The PKCS #12 key store file.
	* @param keyStorePassword The PKCS #12 key store password.
	* @throws KeyStoreException If no appropriate implementation can be found for the key store.
	* @throws SigningCertChainException If the signing certificate chain is not complete.
	* @throws UnexpectedJCAException If an unexpected JCA exception occurs.
	* @throws XadesProfileResolutionException If the creation of the signer failed.
	*/
	public XadesBesSigner(File p12File, String keyStorePassword)
		throws KeyStoreException, SigningCertChainException, UnexpectedJCAException, XadesProfileResolutionException {
		// The keying data comes from the PKCS #12 file, and key store problems surface as
		// constructor exceptions.
		KeyingDataProvider keyingDataProvider = KeyingDataProviderCreator.createKeyingDataProvider(p12File, keyStorePassword, false);
		
		//The signature algorithm is dependent on the certificate of the signer
		Collection<X509Certificate> certChain = keyingDataProvider.getSigningCertificateChain();
		// The first certificate of the chain is taken as the signing certificate. An empty chain
		// makes next() throw NoSuchElementException.
		AlgorithmsProviderEx algoProvider = new AlgorithmsFromCertificateProvider(certChain.iterator().next());
		signer = new XadesBesSigningProfile(keyingDataProvider)
								.withAlgorithmsProviderEx(algoProvider)
								.newSigner();
	}

   /**
	* Signs a file using the XAdES4j library.
	* 
	* @param file The file to be signed.
	* @param outputStream The output stream for storing the signature.
	* @throws IOException If loading the file failed.
	* @throws SignatureException If signing failed.
	* @throws XMLException If building an XML document failed.
	*/
	public void sign(File file, OutputStream outputStream) throws IOException, SignatureException, XMLException {
		InputStream inputStream;
		// Opening is kept outside the try-with-resources so that only a failure to open gets the
		// file path message. IOExceptions raised while signing propagate unchanged.
		try {
			inputStream = Files.newInputStream(file.toPath());
		} catch (IOException e) {
			String message = "Loading the file " + file.getAbsolutePath() + " failed.";
			LOGGER.error(message, e);
			throw new IOException(message);
		}
		// The file stream is closed after signing, whether signing succeeds or fails.
		try (InputStream fileInputStream = inputStream) {
			sign(fileInputStream, outputStream);
		}
	}
	
   /**
	* Signs a document using the XAdES4j library.
	* 
	* @param inputStream The input stream containing the document to be signed.
	* @param outputStream The output stream for storing the signature.
	* @throws IOException If storing the signature failed.
	* @throws SignatureException If signing failed.
	* @throws XMLException If building an XML document failed.
	*/
	public void sign(InputStream inputStream, OutputStream outputStream) throws IOException, SignatureException, XMLException {
		// A fresh empty document is created per call, and the produced signature becomes its
		// content.
		Document xmlSignature = XmlDocumentUtils.createNewXmlDocument();
		// A reference without a URI. The content is read from the stream during signing, and this
		// overload leaves the stream open for the caller.
		DataObjectDesc dataObject = new AnonymousDataObjectReference(inputStream);
		SignedDataObjects signedDataObject = new SignedDataObjects(dataObject);

		try {
			signer.sign(signedDataObject, xmlSignature);
		} catch (XAdES4jException e) {
			String message = "Signing failed.";
			LOGGER.error(message, e);
			throw new SignatureException(message);
		}
		
		// Written only after signing succeeded, so nothing reaches the output stream on failure.
		XmlDocumentUtils.save(xmlSignature, outputStream);
	}
	
}
