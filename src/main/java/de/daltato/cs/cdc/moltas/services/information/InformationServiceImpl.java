package de.daltato.cs.cdc.moltas.services.information;

import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.services.ServiceType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the information service that answers from the settings file /information.properties, which lists
 * the day until which each digest method, signature method and RSA key length counts as secure.
 */
public class InformationServiceImpl implements InformationService {

    /** Path of the settings file */
    private static final String RELATIVE_SETTINGS_FILE_PATH = "/information.properties";

    /** Loaded settings */
    private static final Properties SETTINGS = new Properties();

    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(InformationServiceImpl.class);

    static {
        try (InputStream inputStream = InformationServiceImpl.class.getResourceAsStream(RELATIVE_SETTINGS_FILE_PATH)) {
            SETTINGS.load(inputStream);
        } catch (IOException e) {
            String message = "Loading the settings file " + RELATIVE_SETTINGS_FILE_PATH + " failed.";
            LOGGER.error(message, e);
            throw new UncheckedIOException(message, e);
        }
    }

    @Override
    public String getServiceType() {
        return ServiceType.INFORMATION.getName();
    }

    @Override
    public boolean isDigestMethodSecure(ASN1ObjectIdentifier oid, long date) throws NoSuchAlgorithmException {
        return isSecure(findMethodSecureUntil("digest-method", oid), date);
    }

    @Override
    public long digestMethodSecureUntil(ASN1ObjectIdentifier oid) throws NoSuchAlgorithmException {
        return toMilliseconds(findMethodSecureUntil("digest-method", oid));
    }

    @Override
    public boolean isSignatureMethodSecure(ASN1ObjectIdentifier oid, long date) throws NoSuchAlgorithmException {
        return isSecure(findMethodSecureUntil("signature-method", oid), date);
    }

    @Override
    public long signatureMethodSecureUntil(ASN1ObjectIdentifier oid) throws NoSuchAlgorithmException {
        return toMilliseconds(findMethodSecureUntil("signature-method", oid));
    }

    @Override
    public boolean isRsaKeyLengthSecure(int keyLength, long date) throws NoSuchRsaKeyLengthException {
        return isSecure(findRsaKeyLengthSecureUntil(keyLength), date);
    }

    @Override
    public long rsaKeyLengthSecureUntil(int keyLength) throws NoSuchRsaKeyLengthException {
        return toMilliseconds(findRsaKeyLengthSecureUntil(keyLength));
    }

    /**
     * Finds the day until which a digest method or signature method counts as secure.
     *
     * @param methodType "digest-method" or "signature-method"
     * @param oid the object identifier of the method
     * @return the day until which the method counts as secure
     * @throws NoSuchAlgorithmException the settings do not list the method
     */
    private LocalDate findMethodSecureUntil(String methodType, ASN1ObjectIdentifier oid) throws NoSuchAlgorithmException {
        String secureUntil = SETTINGS.getProperty(methodType + "." + oid.getId());
        if (secureUntil == null) {
            String message = "The " + methodType.replace('-', ' ') + " with ID " + oid.getId() + " is unknown.";
            LOGGER.warn(message);
            throw new NoSuchAlgorithmException(message);
        }
        return LocalDate.parse(secureUntil);
    }

    private LocalDate findRsaKeyLengthSecureUntil(int keyLength) throws NoSuchRsaKeyLengthException {
        String secureUntil = SETTINGS.getProperty("rsa-key-length." + keyLength);
        if (secureUntil == null) {
            String message = "The RSA key length " + keyLength + " is unknown.";
            LOGGER.warn(message);
            throw new NoSuchRsaKeyLengthException(message);
        }
        return LocalDate.parse(secureUntil);
    }

    /**
     * @return true if the date (in milliseconds) is not after the day until which something counts as secure
     */
    private static boolean isSecure(LocalDate secureUntil, long date) {
        return !Instant.ofEpochMilli(date).atZone(ZoneOffset.UTC).toLocalDate().isAfter(secureUntil);
    }

    private static long toMilliseconds(LocalDate secureUntil) {
        return secureUntil.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }
}
