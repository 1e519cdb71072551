/*
 * Reads parts of an XML signature held as a DOM document: its first Signature element, its first
 * embedded X509Certificate decoded into a certificate, and the OIDs of all its DigestMethod
 * algorithm URIs in document order. Each method searches the whole document in the XML Signature
 * namespace.
 */
package de.daltato.cs.cdc.moltas.model.attestation;

import de.daltato.cs.cdc.moltas.utilities.MethodMappings;
import de.daltato.cs.cdc.moltas.utilities.certificates.X509Decoder;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.xml.security.utils.Constants;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents the XAdES signature of a signed document.
 */
public class DocumentSignature {

	private Document signature;

	public DocumentSignature(Document signature) {
		this.signature = signature;
	}

	public Element extractSignatureElement() {
		// Casts item(0), which is null when the document has no Signature element.
		return (Element) signature.getElementsByTagNameNS(Constants.SignatureSpecNS, Constants._TAG_SIGNATURE).item(0);
	}

	public X509Certificate extractSigningCertificate() throws CertificateException {
		NodeList certificates = signature.getElementsByTagNameNS(Constants.SignatureSpecNS, Constants._TAG_X509CERTIFICATE);
		// Only the first certificate is decoded and taken as the signing one; none at all is
		// reported as a CertificateException.
		if (certificates.getLength() == 0) {
			throw new CertificateException("The signature contains no signing certificate.");
		}
		return X509Decoder.decodeCertificate(certificates.item(0).getTextContent());
	}

	public List<ASN1ObjectIdentifier> extractEmployedDigestMethods() {
		List<ASN1ObjectIdentifier> result = new ArrayList<>();
		NodeList digestMethods = signature.getElementsByTagNameNS(Constants.SignatureSpecNS, Constants._TAG_DIGESTMETHOD);
		for (int i = 0; i < digestMethods.getLength(); i++) {
			String digestMethodUri = ((Element) digestMethods.item(i)).getAttribute(Constants._ATT_ALGORITHM);
			// One entry per DigestMethod element, so a method used twice appears twice.
			result.add(MethodMappings.getDigestMethodOidFromUri(digestMethodUri));
		}
		return result;
	}

}
