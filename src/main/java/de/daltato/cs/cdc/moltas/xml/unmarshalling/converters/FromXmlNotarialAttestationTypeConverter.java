/*
 * Turns an unmarshalled XML notarial attestation into a NotarialAttestation model object. It
 * copies the serial and signature directly, converts the optional date, decodes the optional
 * certificate with X509Decoder and converts each digest through FromXmlDigestTypeConverter. A null
 * input yields null, and a certificate that fails to decode is logged and surfaces as a
 * CertificateException.
 */
package de.daltato.cs.cdc.moltas.xml.unmarshalling.converters;

import de.daltato.cs.cdc.moltas.model.attestation.Digest;
import de.daltato.cs.cdc.moltas.model.attestation.NotarialAttestation;
import de.daltato.cs.cdc.moltas.utilities.certificates.X509Decoder;
import de.daltato.cs.cdc.moltas.xml.bind.XmlDigestType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlNotarialAttestationType;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class converts xml notarial attestation types to their corresponding notarial attestations.
 *
 */
public class FromXmlNotarialAttestationTypeConverter {

    /**
     * Records the decoding failure with its original cause, which the rethrown exception does not
     * carry, since that exception gets only the message.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(FromXmlNotarialAttestationTypeConverter.class);

    /**
     * Converts the given xml notarial attestation to the corresponding notarial attestation.
     * @param xmlNotarialAttestationType The xml notarial attestation that should be converted.
     * @return Corresponding {@link NotarialAttestation}.
     * @throws CertificateException Thrown if the certificate in the xml type cannot be decoded.
     */
    public static NotarialAttestation convertFromXmlNotarialAttestationType(XmlNotarialAttestationType xmlNotarialAttestationType) throws CertificateException {
        NotarialAttestation result = null;
        if(xmlNotarialAttestationType != null) {
            result = new NotarialAttestation();
            result.setSerial(xmlNotarialAttestationType.getSerial());
            // The date is optional in the XML; when it is absent the setter is not called.
            if(xmlNotarialAttestationType.getNotarisationDate() != null)
                result.setNotarisationDate(xmlNotarialAttestationType.getNotarisationDate().toGregorianCalendar().getTime());
            if(xmlNotarialAttestationType.getCertificate() != null) {
                try {
                    // The certificate is decoded before the digests are read, so a bad certificate
                    // aborts the whole conversion and no partial attestation is returned.
                    result.setCertificate(X509Decoder.decodeCertificate(xmlNotarialAttestationType.getCertificate()));
                } catch (CertificateException e) {
                    String message = "Decoding the certificate attestated by a notarial attestation failed.";
                    LOGGER.error(message, e);
                    throw new CertificateException(message);
                }
            }
            // Without a digest list the setter is skipped; a list that is present but empty still
            // sets an empty ArrayList.
            if(xmlNotarialAttestationType.getDigestList() != null) {
                List<Digest> digests = new ArrayList<>();
                for (XmlDigestType xmlDigestType : xmlNotarialAttestationType.getDigestList().getDigest())
                    digests.add(FromXmlDigestTypeConverter.convertFromXmlDigestType(xmlDigestType));
                result.setDigests(digests);
            }
            result.setSignature(xmlNotarialAttestationType.getSignature());
        }
        return result;
    }
}
