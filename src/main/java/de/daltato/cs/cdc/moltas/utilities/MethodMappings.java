package de.daltato.cs.cdc.moltas.utilities;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.tsp.TSPAlgorithms;

/**
 * A class to provide mappings of methods using their corresponding names, URIs and OIDs. This class provides the
 * mappings in both directions.
 */
public class MethodMappings {

	/**
	 * A class which bundles different identifiers of one method. The method has different names, URLs and OIDs.
	 * Therefore, this class provides get methods for each identifier.
	 */
	private static class MethodBundle {

		/** The name of the digest method in Java. */
		private String digestMethodName;
		/** The URI of the digest method in XML. */
		private String digestMethodUri;
		/** The object identifier of the digest method. */
		private ASN1ObjectIdentifier digestMethodOid;

		/** The name of the signature method in Java. */
		private String signatureMethodName;
		/** The URI of the signature method in XML. */
		private String signatureMethodUri;
		/** The object identifier of the signature method. */
		private ASN1ObjectIdentifier signatureMethodOid;
		/** The length of keys used for the signature method in Bits. */
		private int signatureMethodKeyLength;

		/**
		 * A constructor to set all the different identifiers of a method.
		 *
		 * @param digestMethodName the name of the digest method in Java
		 * @param digestMethodUri the URI of the digest method in XML
		 * @param digestMethodOid the OID of the digest method
		 * @param signatureMethodName the name of the signature method in Java
		 * @param signatureMethodUri the URI of the signature method in XML
		 * @param signatureMethodOid the OID of the signature method
		 * @param signatureMethodKeyLength the required length of keys used for the signature method in Bits
		 */
		public MethodBundle(String digestMethodName, String digestMethodUri, ASN1ObjectIdentifier digestMethodOid,
				String signatureMethodName, String signatureMethodUri, ASN1ObjectIdentifier signatureMethodOid, int signatureMethodKeyLength) {
			// No setter exists, so after construction a bundle is only read through the getters
			// below. All six maps share this one instance.
			this.digestMethodName = digestMethodName;
			this.digestMethodUri = digestMethodUri;
			this.digestMethodOid = digestMethodOid;
			this.signatureMethodName = signatureMethodName;
			this.signatureMethodUri = signatureMethodUri;
			this.signatureMethodOid = signatureMethodOid;
			this.signatureMethodKeyLength = signatureMethodKeyLength;
		}

		/**
		 * @return the name of the digest method in Java
		 */
		public String getDigestMethodName() {
			return digestMethodName;
		}

		/**
		 * @return the URI of the digest method in XML
		 */
		public String getDigestMethodUri() {
			return digestMethodUri;
		}

		/**
		 * @return the OID of the digest method
		 */
		public ASN1ObjectIdentifier getDigestMethodOid() {
			return digestMethodOid;
		}

		/**
		 * @return the name of the signature method in Java
		 */
		public String getSignatureMethodName() {
			return signatureMethodName;
		}

		/**
		 * @return the URI of the signature method in XML
		 */
		public String getSignatureMethodUri() {
			return signatureMethodUri;
		}

		/**
		 * @return the OID of the signature method
		 */
		public ASN1ObjectIdentifier getSignatureMethodOid() {
			return signatureMethodOid;
		}

		/**
		 * @return the length of keys used for the signature method in Bits
		 */
		public int getSignatureMethodKeyLength() {
			return signatureMethodKeyLength;
		}
	}

	/** Mappings of digest method names to the different identifiers of the same method. */
	private static final Map<String, MethodBundle> digestMethodNameMappings = new HashMap<>();
	/** Mappings of digest method URIs to the different identifiers of the same method. */
	private static final Map<String, MethodBundle> digestMethodUriMappings = new HashMap<>();
	/** Mappings of digest method OIDs to the different identifiers of the same method. */
	private static final Map<ASN1ObjectIdentifier, MethodBundle> digestMethodOidMappings = new HashMap<>();

	/** Mappings of signature method names to the different identifiers of the same method. */
	private static final Map<String, MethodBundle> signatureMethodNameMappings = new HashMap<>();
	/** Mappings of signature method URIs to the different identifiers of the same method. */
	private static final Map<String, MethodBundle> signatureMethodUriMappings = new HashMap<>();
	/** Mappings of signature method OIDs to the different identifiers of the same method. */
	private static final Map<ASN1ObjectIdentifier, MethodBundle> signatureMethodOidMappings = new HashMap<>();

	// Fill the maps.
	static {
		// digestMethodName/digestMethodUri/digestMethodOid/signatureMethodName/signatureMethodUri/signatureMethodOid/signatureMethodKeyLength
		addMethodBundle(new MethodBundle("SHA-1", "http://www.w3.org/2000/09/xmldsig#sha1", TSPAlgorithms.SHA1,
				"SHA1withRSA", "http://www.w3.org/2000/09/xmldsig#rsa-sha1", PKCSObjectIdentifiers.sha1WithRSAEncryption, 1024));
		addMethodBundle(new MethodBundle("SHA-256", "http://www.w3.org/2001/04/xmlenc#sha256", TSPAlgorithms.SHA256,
				"SHA256withRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", PKCSObjectIdentifiers.sha256WithRSAEncryption, 2048));
		addMethodBundle(new MethodBundle("SHA-384", "http://www.w3.org/2001/04/xmldsig-more#sha384", TSPAlgorithms.SHA384,
				"SHA384withRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", PKCSObjectIdentifiers.sha384WithRSAEncryption, 4096));
		addMethodBundle(new MethodBundle("SHA-512", "http://www.w3.org/2001/04/xmlenc#sha512", TSPAlgorithms.SHA512,
				"SHA512withRSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", PKCSObjectIdentifiers.sha512WithRSAEncryption, 8192));
	}

	/**
	 * Stores different identifiers for the same method in the dedicated maps.
	 *
	 * @param methodBundle a bundle of different identifiers for the same method
	 */
	private static void addMethodBundle(MethodBundle methodBundle) {
		// Each bundle goes into all six maps, keyed by its six identifiers. A later bundle with an
		// equal key replaces the earlier one in that map only, and the maps would then disagree
		// about which bundle a shared identifier belongs to. The maps are written only while the
		// class initialises and are only read afterwards. OID keys match by value, because
		// ASN1ObjectIdentifier compares by its dotted string, so an OID built elsewhere from the
		// same string finds the entry.
		digestMethodNameMappings.put(methodBundle.getDigestMethodName(), methodBundle);
		digestMethodUriMappings.put(methodBundle.getDigestMethodUri(), methodBundle);
		digestMethodOidMappings.put(methodBundle.getDigestMethodOid(), methodBundle);

		signatureMethodNameMappings.put(methodBundle.getSignatureMethodName(), methodBundle);
		signatureMethodUriMappings.put(methodBundle.getSignatureMethodUri(), methodBundle);
		signatureMethodOidMappings.put(methodBundle.getSignatureMethodOid(), methodBundle);
	}

	/**
	 * Maps the name of a digest method to the corresponding OID.
	 *
	 * @param digestMethodName the name of a digest method
	 * @return the OID of this digest method
	 */
	public static ASN1ObjectIdentifier getDigestMethodOidFromName(String digestMethodName) {
		// Every lookup below calls a getter on the result of Map.get. A missing key, or null,
		// therefore ends in NullPointerException rather than a null result. Names match exactly
		// and case-sensitively: "SHA-256" is found, "SHA256" is not.
		return digestMethodNameMappings.get(digestMethodName).getDigestMethodOid();
	}

	/**
	 * Maps the URI of a digest method to the corresponding OID.
	 *
	 * @param digestMethodUri the URI of a digest method
	 * @return the OID of this digest method
	 */
	public static ASN1ObjectIdentifier getDigestMethodOidFromUri(String digestMethodUri) {
		// The URI must equal the stored string character for character. The SHA-256 and SHA-512
		// URIs use the xmlenc namespace, while the SHA-384 URI uses xmldsig-more.
		return digestMethodUriMappings.get(digestMethodUri).getDigestMethodOid();
	}

	/**
	 * Maps the OID of a digest method to the corresponding name.
	 *
	 * @param digestMethodOid the OID of a digest method
	 * @return the name of this digest method
	 */
	public static String getDigestMethodNameFromOid(ASN1ObjectIdentifier digestMethodOid) {
		// MessageDigestFactory relies on the NullPointerException for an unknown OID to report
		// NoSuchAlgorithmException.
		return digestMethodOidMappings.get(digestMethodOid).getDigestMethodName();
	}

	/**
	 * Maps the OID of a digest method to the corresponding URI.
	 *
	 * @param digestMethodOid the OID of a digest method
	 * @return the URI of this digest method
	 */
	public static String getDigestMethodUriFromOid(ASN1ObjectIdentifier digestMethodOid) {
		return digestMethodOidMappings.get(digestMethodOid).getDigestMethodUri();
	}

	/**
	 * Maps the OID of a digest method to the name of the associated signature method.
	 *
	 * @param digestMethodOid the OID of a digest method
	 * @return the name of the associated signature method
	 */
	public static String getSignatureMethodNameFromDigestMethodOid(ASN1ObjectIdentifier digestMethodOid) {
		// Each digest is paired with exactly one signature method, always RSA: the SHA-256 OID
		// gives "SHA256withRSA".
		return digestMethodOidMappings.get(digestMethodOid).getSignatureMethodName();
	}

	/**
	 * Maps the OID of a digest method to the URI of the associated signature method.
	 *
	 * @param digestMethodOid the OID of a digest method
	 * @return the URI of the associated signature method
	 */
	public static String getSignatureMethodUriFromDigestMethodOid(ASN1ObjectIdentifier digestMethodOid) {
		return digestMethodOidMappings.get(digestMethodOid).getSignatureMethodUri();
	}

	/**
	 * Maps the URI of a signature method to the corresponding OID.
	 *
	 * @param signatureMethodUri the URI of a signature method
	 * @return the OID of this signature method
	 */
	public static ASN1ObjectIdentifier getSignatureMethodOidFromUri(String signatureMethodUri) {
		// Reads the signature URI map, not the digest maps. The rsa-sha256 URI gives
		// sha256WithRSAEncryption.
		return signatureMethodUriMappings.get(signatureMethodUri).getSignatureMethodOid();
	}

	/**
	 * Maps the OID of a digest method to the required key length for the associated signature method.
	 *
	 * @param digestMethodOid the OID of a digest method
	 * @return the length of keys used for the signature method in Bits
	 */
	public static int getSignatureMethodKeyLengthFromDigestMethodOid(ASN1ObjectIdentifier digestMethodOid) {
		// Key lengths rise with the digest: SHA-1 gives 1024, SHA-256 2048, SHA-384 4096 and
		// SHA-512 8192 bits.
		return digestMethodOidMappings.get(digestMethodOid).getSignatureMethodKeyLength();
	}
}
