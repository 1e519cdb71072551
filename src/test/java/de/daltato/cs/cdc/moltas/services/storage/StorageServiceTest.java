/*
 * Exercises the storage service through a client created by ServiceClientCreator once TestServers
 * has started the test servers. An upload returns an object ID, and download, hash and delete work
 * on that ID. An ID that does not exist makes each of these calls throw FileNotFoundException. All
 * tests share the one storageManager set in startServices, and only the last test calls
 * FileSystemStorageManager directly, to check that an empty ID is refused.
 */
package de.daltato.cs.cdc.moltas.services.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.daltato.cs.cdc.moltas.TestServers;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.storage.filesystem.FileSystemStorageManager;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceClientCreator;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.junit.BeforeClass;
import org.junit.Test;

public class StorageServiceTest {

    /**
     * Storage client shared by all tests; it stays null until startServices has run.
     */
    private static StorageManager storageManager;

    @BeforeClass
    public static void startServices() throws Exception {
        // The test servers are started before the client is created, and every test here uses that
        // client.
        TestServers.start();
        storageManager = (StorageManager) ServiceClientCreator.createServiceClient(ServiceType.STORAGE);
    }

    /**
     * Passes only if download throws FileNotFoundException with exactly the message "The object
     * with ID <id> does not exist.". If the download succeeds, fail throws an AssertionError,
     * which the FileNotFoundException handler does not catch, so the test fails.
     */
    private static void assertMissing(String objectId) throws Exception {
        try {
            storageManager.download(objectId);
            fail("The object " + objectId + " must be missing.");
        } catch (FileNotFoundException e) {
            assertEquals("The object with ID " + objectId + " does not exist.", e.getMessage());
        }
    }

    @Test
    public void uploadedObjectIsDownloadedAndHashed() throws Exception {
        byte[] content = "signed document".getBytes();
        String objectId = storageManager.upload(new ByteArrayInputStream(content));

        // download returns a response whose entity is read as an InputStream, and all its bytes
        // must equal the uploaded content.
        assertArrayEquals(content, ((InputStream) storageManager.download(objectId).getEntity()).readAllBytes());
        // The service's hash, chosen by the SHA-256 OID TSPAlgorithms.SHA256, must equal a local
        // MessageDigest over the same bytes.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(content), storageManager.hash(objectId, TSPAlgorithms.SHA256));
    }

    @Test
    public void deleteRemovesOneObjectOrSeveral() throws Exception {
        // Three one-byte objects are uploaded so that one can be deleted by the single-ID overload
        // of delete and two by the Set overload.
        String first = storageManager.upload(new ByteArrayInputStream(new byte[] { 1 }));
        String second = storageManager.upload(new ByteArrayInputStream(new byte[] { 2 }));
        String third = storageManager.upload(new ByteArrayInputStream(new byte[] { 3 }));

        storageManager.delete(first);
        assertMissing(first);
        // The Set overload removes both remaining objects in one call, and each must then be
        // missing.
        storageManager.delete(new HashSet<>(Arrays.asList(second, third)));
        assertMissing(second);
        assertMissing(third);
    }

    @Test
    public void unknownObjectIsReportedByEveryCall() throws Exception {
        // An ID that was never uploaded must make download, hash and delete each throw
        // FileNotFoundException, but only the message from download is checked.
        assertMissing("unknown");
        try {
            storageManager.hash("unknown", TSPAlgorithms.SHA256);
            fail();
        } catch (FileNotFoundException e) {
        }
        try {
            storageManager.delete("unknown");
            fail();
        } catch (FileNotFoundException e) {
        }
    }

    /** SHA-224 is no digest method of MoLTAS */
    @Test(expected = NoSuchAlgorithmException.class)
    public void unknownDigestMethodIsReported() throws Exception {
        // An object is uploaded first, so the NoSuchAlgorithmException can only come from the
        // digest OID and not from a missing ID.
        storageManager.hash(storageManager.upload(new ByteArrayInputStream(new byte[] { 1 })), new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.4"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyObjectIdIsRefused() throws Exception {
        // This calls a local FileSystemStorageManager rather than the service client, so the
        // IllegalArgumentException is thrown in this process.
        new FileSystemStorageManager().download("");
    }
}
