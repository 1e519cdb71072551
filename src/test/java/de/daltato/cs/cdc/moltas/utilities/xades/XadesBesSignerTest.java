/*
 * Signs small XML documents with XadesBesSigner using key stores of the test PKI and uploads each
 * document and its signature to the storage service. It then checks them with
 * XadesBesSignatureVerifier against the root trust anchors and the information service. The
 * signature from signer.p12 must verify. The signature from revoked-signer.p12, or a valid
 * signature paired with a different document, must throw VerificationException.
 * storeSignedDocument is public and static, but it depends on storageManager having been set by
 * startServices.
 */
package de.daltato.cs.cdc.moltas.utilities.xades;

import de.daltato.cs.cdc.moltas.TestServers;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.model.SignedDocument;
import de.daltato.cs.cdc.moltas.services.ServiceType;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.services.utilities.ServiceClientCreator;
import de.daltato.cs.cdc.moltas.utilities.certificates.TrustAnchorKeyStoreCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class XadesBesSignerTest {

    /**
     * Storage client shared by all tests and by storeSignedDocument; it is set once in
     * startServices.
     */
    private static StorageManager storageManager;

    @BeforeClass
    public static void startServices() throws Exception {
        TestServers.start();
        storageManager = (StorageManager) ServiceClientCreator.createServiceClient(ServiceType.STORAGE);
    }

    /**
     * Signs a document with a key store of the stand-in PKI and stores document and signature.
     */
    public static SignedDocument storeSignedDocument(String keyStoreName, byte[] document) throws Exception {
        // XadesBesSigner writes the signature into this buffer, which is then uploaded as its own
        // object.
        ByteArrayOutputStream signature = new ByteArrayOutputStream();
        // The key store is opened as a file under stubs/resources/pki, relative to the working
        // directory, rather than as a classpath resource.
        new XadesBesSigner(new File("stubs/resources/pki/" + keyStoreName), "moltas").sign(new ByteArrayInputStream(document), signature);
        // The document and the signature are uploaded as separate objects, and the SignedDocument
        // is built from the two IDs together with the storage manager.
        return new SignedDocument(storageManager.upload(new ByteArrayInputStream(document)),
                storageManager.upload(new ByteArrayInputStream(signature.toByteArray())), storageManager);
    }

    private static void verify(SignedDocument signedDocument) throws Exception {
        // Each call creates a new information service client and trust anchor key store, then
        // verifies at the current time.
        new XadesBesSignatureVerifier(signedDocument, storageManager,
                (InformationService) ServiceClientCreator.createServiceClient(ServiceType.INFORMATION),
                TrustAnchorKeyStoreCreator.createTrustAnchorKeyStore("/pki/root.pem")).verify(new Date());
    }

    @Test
    public void signatureOfTheSignerVerifies() throws Exception {
        verify(storeSignedDocument("signer.p12", "<contract/>".getBytes()));
    }

    @Test(expected = VerificationException.class)
    public void signatureOfTheRevokedSignerIsRefused() throws Exception {
        verify(storeSignedDocument("revoked-signer.p12", "<contract/>".getBytes()));
    }

    @Test(expected = VerificationException.class)
    public void changedDocumentIsRefused() throws Exception {
        SignedDocument signedDocument = storeSignedDocument("signer.p12", "<contract/>".getBytes());
        // A different document is uploaded and paired with the original signature's ID and
        // verification information, so the document bytes are the only difference from the valid
        // case.
        verify(new SignedDocument(storageManager.upload(new ByteArrayInputStream("<changed/>".getBytes())),
                signedDocument.getSignatureObjectId(), signedDocument.getVerificationInformation()));
    }
}
