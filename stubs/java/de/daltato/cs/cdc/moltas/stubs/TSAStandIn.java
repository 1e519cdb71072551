/*
 * Stand-in for a time-stamping authority (no real TSA can be had here): issues RFC 3161 time-stamps signed with the test
 * PKI's TSA key for the requested digest method.
 */
package de.daltato.cs.cdc.moltas.stubs;

import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.tsa.TSA;
import de.daltato.cs.cdc.moltas.utilities.MethodMappings;
import de.daltato.cs.cdc.moltas.utilities.certificates.KeyStorePathConstructor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.util.Date;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xades4j.providers.TimeStampTokenGenerationException;

/**
 * TSA stand-in. It answers RFC 3161 requests as a MoLTAS service at its address, and as a plain RFC 3161 service
 * (without the MoLTAS service type) at its address plus /rfc3161.
 */
public class TSAStandIn implements TSA {
	private static final Logger LOGGER = LoggerFactory.getLogger(TSAStandIn.class);

	/** Time-stamp policy of the stand-in */
	private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.3161");

	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public String getServiceType() {
		return ServiceType.TSA.getName();
	}

	@Override
	public byte[] generateEncodedTimeStampResponse(byte[] encodedTimeStampRequest) throws IOException, TimeStampTokenGenerationException {
		TimeStampRequest timeStampRequest = new TimeStampRequest(encodedTimeStampRequest);
		ASN1ObjectIdentifier digestMethod = timeStampRequest.getMessageImprintAlgOID();

		KeyStoreEntry tsaKey;
		try {
			tsaKey = new KeyStoreEntry(KeyStorePathConstructor.constructKeyStorePath(digestMethod, "tsa.p12"));
		}
		catch (FileNotFoundException | NullPointerException e) {
			// MethodMappings does not know the digest method, or no key store exists for it
			String message = "The TSA has no key for the digest method with ID " + digestMethod.getId() + ".";
			LOGGER.warn(message);
			throw new TimeStampTokenGenerationException(message);
		}

		try {
			TimeStampTokenGenerator timeStampTokenGenerator = new TimeStampTokenGenerator(
					new JcaSimpleSignerInfoGeneratorBuilder().build(MethodMappings.getSignatureMethodNameFromDigestMethodOid(digestMethod),
							tsaKey.key, tsaKey.chain.get(0)),
					new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
					POLICY);
			timeStampTokenGenerator.addCertificates(new JcaCertStore(tsaKey.chain));
			return new TimeStampResponseGenerator(timeStampTokenGenerator, TSPAlgorithms.ALLOWED)
					.generate(timeStampRequest, new BigInteger(64, RANDOM), new Date()).getEncoded();
		}
		catch (CertificateEncodingException | OperatorCreationException | TSPException e) {
			String message = "Generating a time-stamp failed.";
			LOGGER.error(message, e);
			throw new TimeStampTokenGenerationException(message, e);
		}
	}

	/**
	 * Answers a plain RFC 3161 request (HTTP POST of application/timestamp-query) at the address /rfc3161, which is no
	 * MoLTAS service.
	 * 
	 * @param encodedTimeStampRequest
	 *            The encoded time-stamp request
	 * @return The encoded time-stamp response
	 * @throws IOException
	 *             Reading the request or building the response failed
	 * @throws TimeStampTokenGenerationException
	 *             The time stamp was denied
	 */
	@POST
	@Path("/rfc3161")
	@Consumes("application/timestamp-query")
	@Produces("application/timestamp-reply")
	public byte[] generatePlainTimeStampResponse(byte[] encodedTimeStampRequest) throws IOException, TimeStampTokenGenerationException {
		return generateEncodedTimeStampResponse(encodedTimeStampRequest);
	}
}
