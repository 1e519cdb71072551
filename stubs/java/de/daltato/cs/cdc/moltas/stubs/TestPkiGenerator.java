/*
 * Stand-in data: generates the test PKI of the CA, TSA and notary stand-ins (a root CA, TSA and notary certificates for
 * every digest method of MethodMappings, a document signer and a revoked document signer) into stubs/resources.
 */
package de.daltato.cs.cdc.moltas.stubs;

import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceAddressesLoader;
import de.daltato.cs.cdc.moltas.utilities.MethodMappings;
import de.daltato.cs.cdc.moltas.utilities.certificates.KeyStorePathConstructor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;

/**
 * Generates the test PKI. Run from the project root: java -cp target/classes:... de.daltato.cs.cdc.moltas.stubs.TestPkiGenerator
 */
public class TestPkiGenerator {

	/** Password of every key store of the test PKI */
	public static final String PASSWORD = "moltas";

	/** Suffix of the root CA in the URLs of the CA stand-in */
	private static final String CA_SUFFIX = "root";

	private static final String RESOURCES = "stubs/resources";
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void main(String[] args) throws Exception {
		String caAddress = ServiceAddressesLoader.loadAddresses(ServiceType.CA).get(0);
		String crlUrl = caAddress + "/downloadCRL/" + CA_SUFFIX + "/ca.crl";
		String issuerUrl = caAddress + "/downloadCertificate/" + CA_SUFFIX + "/ca.cer";

		KeyPair rootKeyPair = generateKeyPair(2048);
		X500Name rootName = new X500Name("CN=MoLTAS Test Root CA");
		X509v3CertificateBuilder rootBuilder = builder(rootName, rootName, rootKeyPair);
		rootBuilder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		rootBuilder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		X509Certificate root = sign(rootBuilder, rootKeyPair.getPrivate());
		writeKeyStore("pki/" + CA_SUFFIX + "/ca.p12", rootKeyPair.getPrivate(), root);
		Files.write(new File(RESOURCES, "pki/" + CA_SUFFIX + "/ca.cer").toPath(), root.getEncoded());
		Files.write(new File(RESOURCES, "pki/root.pem").toPath(), ("-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(root.getEncoded()) + "\n-----END CERTIFICATE-----\n")
				.getBytes(StandardCharsets.US_ASCII));

		for (ASN1ObjectIdentifier digestMethod : new ASN1ObjectIdentifier[] { TSPAlgorithms.SHA1, TSPAlgorithms.SHA256,
				TSPAlgorithms.SHA384, TSPAlgorithms.SHA512 }) {
			int keyLength = MethodMappings.getSignatureMethodKeyLengthFromDigestMethodOid(digestMethod);
			String name = MethodMappings.getDigestMethodNameFromOid(digestMethod);
			writeEndEntity(KeyStorePathConstructor.constructKeyStorePath(digestMethod, "tsa.p12"), "MoLTAS Test TSA " + name,
					keyLength, KeyPurposeId.id_kp_timeStamping, root, rootKeyPair, crlUrl, issuerUrl);
			writeEndEntity(KeyStorePathConstructor.constructKeyStorePath(digestMethod, "notary.p12"), "MoLTAS Test Notary " + name,
					keyLength, null, root, rootKeyPair, crlUrl, issuerUrl);
		}
		writeEndEntity("/pki/signer.p12", "MoLTAS Test Signer", 2048, null, root, rootKeyPair, crlUrl, issuerUrl);
		X509Certificate revoked = writeEndEntity("/pki/revoked-signer.p12", "MoLTAS Test Revoked Signer", 2048, null, root,
				rootKeyPair, crlUrl, issuerUrl);
		Files.write(new File(RESOURCES, "pki/" + CA_SUFFIX + "/revoked.txt").toPath(),
				(revoked.getSerialNumber().toString(16) + "\n").getBytes(StandardCharsets.US_ASCII));
	}

	private static X509Certificate writeEndEntity(String keyStorePath, String commonName, int keyLength, KeyPurposeId keyPurpose,
			X509Certificate root, KeyPair rootKeyPair, String crlUrl, String issuerUrl) throws Exception {
		KeyPair keyPair = generateKeyPair(keyLength);
		X509v3CertificateBuilder builder = builder(new X500Name(root.getSubjectX500Principal().getName()),
				new X500Name("CN=" + commonName), keyPair);
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		if (keyPurpose != null) {
			builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(keyPurpose));
		}
		GeneralNames crlNames = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl));
		builder.addExtension(Extension.cRLDistributionPoints, false,
				new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(crlNames), null, null) }));
		builder.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(AccessDescription.id_ad_caIssuers,
				new GeneralName(GeneralName.uniformResourceIdentifier, issuerUrl)));
		X509Certificate certificate = sign(builder, rootKeyPair.getPrivate());
		writeKeyStore(keyStorePath, keyPair.getPrivate(), certificate, root);
		return certificate;
	}

	private static KeyPair generateKeyPair(int keyLength) throws Exception {
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
		keyPairGenerator.initialize(keyLength);
		return keyPairGenerator.generateKeyPair();
	}

	private static X509v3CertificateBuilder builder(X500Name issuer, X500Name subject, KeyPair keyPair) {
		long now = System.currentTimeMillis();
		return new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, RANDOM), new Date(now - DAY), new Date(now + 3650 * DAY),
				subject, keyPair.getPublic());
	}

	private static X509Certificate sign(X509v3CertificateBuilder builder, PrivateKey issuerKey) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	private static void writeKeyStore(String path, PrivateKey key, X509Certificate... chain) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null);
		keyStore.setKeyEntry("key", key, PASSWORD.toCharArray(), chain);
		File file = new File(RESOURCES, path);
		file.getParentFile().mkdirs();
		try (OutputStream outputStream = new FileOutputStream(file)) {
			keyStore.store(outputStream, PASSWORD.toCharArray());
		}
	}
}
