/*
 * Stand-in for the certification authority of the test PKI (no real CA can be had here): serves its certificates and
 * signs CRLs when asked.
 */
package de.daltato.cs.cdc.moltas.stubs;

import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.ca.CA;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CA stand-in: the files of a CA lie in the resource folder /pki/{caSuffix}/: its certificates (DER), the key store of
 * its key (ca.p12, whose CRL is ca.crl) and the serial numbers of the certificates it revoked (revoked.txt, hexadecimal).
 */
public class CAStandIn implements CA {
	private static final Logger LOGGER = LoggerFactory.getLogger(CAStandIn.class);

	/** Time until the next CRL: 30 days */
	private static final long CRL_PERIOD = 30L * 24 * 60 * 60 * 1000;

	@Override
	public String getServiceType() {
		return ServiceType.CA.getName();
	}

	@Override
	public Response downloadCertificate(String caSuffix, String certName) throws IOException {
		return Response.ok(readResource("/pki/" + caSuffix + "/" + certName), "application/pkix-cert")
				.header("Content-Disposition", "attachment; filename=" + certName)
				.build();
	}

	@Override
	public Response downloadCRL(String caSuffix, String crlName) throws IOException {
		if (!crlName.endsWith(".crl")) {
			String message = "The CRL " + crlName + " does not exist.";
			LOGGER.warn(message);
			throw new FileNotFoundException(message);
		}
		KeyStoreEntry caKey = new KeyStoreEntry("/pki/" + caSuffix + "/" + crlName.replaceFirst("\\.crl$", ".p12"));
		X509Certificate caCertificate = caKey.chain.get(0);

		Date now = new Date();
		X509v2CRLBuilder crlBuilder = new JcaX509v2CRLBuilder(caCertificate.getSubjectX500Principal(), now);
		crlBuilder.setNextUpdate(new Date(now.getTime() + CRL_PERIOD));
		String revokedSerials = new String(readResource("/pki/" + caSuffix + "/revoked.txt"), StandardCharsets.US_ASCII);
		for (String revokedSerial : revokedSerials.split("\\s+")) {
			// Every revoked serial gets the CA certificate's start of validity as its revocation
			// date and keyCompromise as its reason. A real CA records, for each certificate, when
			// and why it was revoked.
			crlBuilder.addCRLEntry(new BigInteger(revokedSerial, 16), caCertificate.getNotBefore(), CRLReason.keyCompromise);
		}

		byte[] crl;
		try {
			crl = crlBuilder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.key)).getEncoded();
		}
		catch (OperatorCreationException e) {
			String message = "Signing the CRL " + crlName + " failed.";
			LOGGER.error(message, e);
			throw new IOException(message);
		}

		return Response.ok(crl, "application/pkix-crl")
				.header("Content-Disposition", "attachment; filename=" + crlName)
				.build();
	}

	/**
	 * Reads a resource of the test PKI.
	 * 
	 * @param path
	 *            The resource path
	 * @return The content of the resource
	 * @throws IOException
	 *             The resource does not exist (FileNotFoundException) or cannot be read
	 */
	private static byte[] readResource(String path) throws IOException {
		try (InputStream inputStream = CAStandIn.class.getResourceAsStream(path)) {
			if (inputStream == null) {
				String message = "The file " + path + " does not exist.";
				LOGGER.warn(message);
				throw new FileNotFoundException(message);
			}
			return IOUtils.toByteArray(inputStream);
		}
	}
}
