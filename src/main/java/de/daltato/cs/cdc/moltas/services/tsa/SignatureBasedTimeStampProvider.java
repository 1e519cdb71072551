package de.daltato.cs.cdc.moltas.services.tsa;

import de.daltato.cs.cdc.moltas.model.attestation.SignatureBasedTimeStamp;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceAvailabilityChecker;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceClientCreator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xades4j.providers.TimeStampTokenGenerationException;

/**
 * Class definition to provide signature-based time-stamps according to RFC 3161.
 * 
 */
public class SignatureBasedTimeStampProvider {
	/** Logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(SignatureBasedTimeStampProvider.class);

	/** Time stamp generator to create a request */
	private static TimeStampRequestGenerator TIME_STAMP_REQUEST_GENERATOR = new TimeStampRequestGenerator();
	static {
		// Every request asks the TSA to put its certificate into the token. The generator is
		// static, so this setting applies to all instances.
		SignatureBasedTimeStampProvider.TIME_STAMP_REQUEST_GENERATOR.setCertReq(true);
	}

	/** TSA to request a time-stamp response */
	private TSA tsa;

	/** TSA address to request a time-stamp response */
	private String tsaAddress;

	/**
	 * Constructor: Creates a signature-based time stamp provider.
	 * 
	 * @param tsaAddress
	 *            The TSA address to request a time-stamp response
	 */
	public SignatureBasedTimeStampProvider(String tsaAddress) {
		// First try the address as a service client. If it does not report the TSA type in time,
		// drop the client and post raw requests to the same address instead. After this, exactly
		// one of tsa and tsaAddress is set.
		this.tsa = (TSA) ServiceClientCreator.createServiceClient(ServiceType.TSA, tsaAddress);
		if (!ServiceAvailabilityChecker.isServiceAvailable(this.tsa, ServiceType.TSA)) {
			this.tsa = null;
			this.tsaAddress = tsaAddress;
		}
	}

	/**
	 * Generates a signature-based time-stamp according to RFC 3161 for the signature value indicated by the given
	 * digest and hash algorithm.
	 * 
	 * @param newDigestMethod
	 *            True, if the digest method was not used for creating time stamp tokens for the respective signature,
	 *            else false
	 * @param digest
	 *            The digest of the signature value to be time stamped
	 * @param digestMethod
	 *            The object identifier of the hash function
	 * @return The signature-based time stamp
	 * @throws IOException
	 *             Encoding the time-stamp request or connecting the TSA failed
	 * @throws TimeStampTokenGenerationException
	 *             The time-stamp response is not valid
	 * @see MessageDigestFactory
	 */
	public SignatureBasedTimeStamp generateSignatureBasedTimeStamp(ASN1ObjectIdentifier digestMethod, byte[] digest, boolean newDigestMethod)
	        throws IOException, TimeStampTokenGenerationException {
		TimeStampRequest timeStampRequest = SignatureBasedTimeStampProvider.TIME_STAMP_REQUEST_GENERATOR
		        .generate(digestMethod, digest);

		byte[] encodedTimeStampRequest;
		try {
			encodedTimeStampRequest = timeStampRequest.getEncoded();
		}
		catch (IOException e) {
			String message = "Encoding a time-stamp request failed.";
			LOGGER.error(message, e);
			throw new IOException(message);
		}

		TimeStampResponse timeStampResponse;
		try {
			if (this.tsa != null) {
				timeStampResponse = new TimeStampResponse(this.tsa.generateEncodedTimeStampResponse(encodedTimeStampRequest));
			}
			else {
				timeStampResponse = new TimeStampResponse(requestEncodedTimeStampResponse(encodedTimeStampRequest));
			}
			// This checks that the response belongs to this request. A refused request carries no
			// token and can pass this check, so the token is tested separately below.
			timeStampResponse.validate(timeStampRequest);
			if (timeStampResponse.getTimeStampToken() == null) {
				// This is thrown as a TSPException so the catch below turns refusals and
				// mismatches into the same TimeStampTokenGenerationException.
				throw new TSPException("The TSA refused the request: " + timeStampResponse.getStatusString());
			}
		}
		catch (TSPException e) {
			String message = "The time-stamp response is not valid.";
			LOGGER.error(message, e);
			throw new TimeStampTokenGenerationException(message);
		}

		// The newDigestMethod flag is not used for the request and is only stored with the token.
		return new SignatureBasedTimeStamp(timeStampResponse.getTimeStampToken().getEncoded(), newDigestMethod);
	}

	/**
	 * Requests a signature-based time-stamp from the given TSA address using the given encoded time-stamp request and
	 * returns the encoded time-stamp response.
	 * 
	 * @param encodedTimeStampRequest
	 *            The encoded time-stamp request
	 * @return The encoded time-stamp response
	 * @throws IOException
	 *             Connecting the TSA failed
	 * @throws TimeStampTokenGenerationException
	 *             The TSA did not respond with a valid response
	 */
	private InputStream requestEncodedTimeStampResponse(byte[] encodedTimeStampRequest) throws IOException, TimeStampTokenGenerationException {
		InputStream timeStampResponse;
		try {
			// This is an RFC 3161 request over HTTP: the DER-encoded request is the POST body with
			// the timestamp-query media type.
			HttpURLConnection tsaConnection = (HttpURLConnection) new URL(this.tsaAddress).openConnection();
			tsaConnection.setDoInput(true);
			tsaConnection.setDoOutput(true);
			tsaConnection.setRequestMethod("POST");
			tsaConnection.setRequestProperty("Content-type", "application/timestamp-query");
			tsaConnection.setRequestProperty("Content-length", String.valueOf(encodedTimeStampRequest.length));

			OutputStream out = tsaConnection.getOutputStream();
			out.write(encodedTimeStampRequest);
			out.flush();

			// Reading the response code completes the request. Any status other than 200 is
			// treated as no usable response.
			if (tsaConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				String message = "No valid TSA response.";
				LOGGER.error(message);
				throw new TimeStampTokenGenerationException(message);
			}

			// The stream is returned open and is read by the TimeStampResponse constructor in the
			// caller.
			timeStampResponse = new BufferedInputStream(tsaConnection.getInputStream());
		}
		catch (IOException e) {
			String message = "Connecting to the TSA failed.";
			LOGGER.error(message, e);
			throw new IOException(message);
		}

		return timeStampResponse;
	}
}
