package de.daltato.cs.cdc.moltas.model.datastructures.skiplist;

import de.daltato.cs.cdc.moltas.exceptions.CertStoreBuildingException;
import de.daltato.cs.cdc.moltas.exceptions.InsecureAlgorithmException;
import de.daltato.cs.cdc.moltas.exceptions.InternalServiceErrorException;
import de.daltato.cs.cdc.moltas.exceptions.NoSuchRsaKeyLengthException;
import de.daltato.cs.cdc.moltas.exceptions.TimeStampTokenException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationException;
import de.daltato.cs.cdc.moltas.exceptions.VerificationInformationCollectorException;
import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.model.ProtectedEntity;
import de.daltato.cs.cdc.moltas.model.attestation.Attestation;
import de.daltato.cs.cdc.moltas.model.attestation.NotarialAttestation;
import de.daltato.cs.cdc.moltas.model.attestation.SignatureBasedTimeStamp;
import de.daltato.cs.cdc.moltas.model.configuration.UpdateParameters;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.AuthenticationPath;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.Epsilon;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTree;
import de.daltato.cs.cdc.moltas.model.datastructures.merkletree.MerkleTreeLeaf;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.digest.CachedDigest;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.digest.MerkleTreeRootDigest;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistAttestationElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistMerkleTreeRootDigestElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.elements.SkiplistProtectedEntitySetElement;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.link.Link;
import de.daltato.cs.cdc.moltas.model.datastructures.skiplist.subpath.Subpath;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.utilities.MessageDigestFactory;
import de.daltato.cs.cdc.moltas.utilities.certificates.TrustAnchorKeyStoreCreator;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.naming.ServiceUnavailableException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import xades4j.providers.TimeStampTokenGenerationException;
import xades4j.utils.XadesProfileResolutionException;

/**
 * The skiplist data structure consisting of elements on the first skiplist level.
 */
public class Skiplist {

   /** The position of the skiplist in the sequence of timestamped skiplists. */
   private int position;

   /** The digest method of the skiplist. */
   private ASN1ObjectIdentifier digestMethod;

   /** The list of skiplist elements. */
   private LinkedList<SkiplistElement> elements = new LinkedList<SkiplistElement>();

   /**
    * Adds protected entities to the timestamped skiplist.
    *
    * @param protectedEntities     the protected entities to be added
    * @param updateParameters     the update parameters
    * @param storageManager     the storage manager
    * @throws CertificateException if the certificate of the signature based time-stamp cannot be encoded
    * @throws InsecureAlgorithmException if the insecure hash algorithm is used
    * @throws InternalServiceErrorException if an internal service error is occurred
    * @throws IOException if the digest of at least one of the Merkle hash tree leaves cannot be computed
    * @throws NoSuchAlgorithmException if the hash algorithm cannot be found
    * @throws NoSuchRsaKeyLengthException if the length of the RSA public key of the TSA is not supported
    * @throws ServiceUnavailableException if the failure occurs due to unavailability of the attestation service or time-stamping authority
    * @throws SignatureException if the the certificate of the signature based time-stamp cannot be encoded
    * @throws TimeStampTokenException if the time-stamping authority returns an error
    * @throws TimeStampTokenGenerationException if the time-stamping authority returns an invalid time-stamp token
    * @throws VerificationException if the verification of the time-stamp or attestation service fails
    * @throws VerificationInformationCollectorException if the verification information (trust anchors, CRLs, etc.) cannot be collected
    */
   public void addProtectedEntities(List<? extends ProtectedEntity> protectedEntities, UpdateParameters updateParameters, StorageManager storageManager) throws CertificateException, InsecureAlgorithmException, InternalServiceErrorException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException, SignatureException, TimeStampTokenException, TimeStampTokenGenerationException, VerificationException, VerificationInformationCollectorException {

      List<MerkleTreeLeaf> merkleTreeLeafs = new ArrayList<MerkleTreeLeaf>();
      for (ProtectedEntity protectedEntity : protectedEntities) {
         MerkleTreeLeaf merkleTreeLeaf = new MerkleTreeLeaf(protectedEntity);
         merkleTreeLeafs.add(merkleTreeLeaf);
      }

      MerkleTree merkleTree = new MerkleTree();
      // The Merkle root over the leaves, in the order of the given list, becomes both the
      // element's data digest and its cached digest.
      byte[] merkleTreeRootDigest = merkleTree.buildMerkleTree(merkleTreeLeafs, digestMethod, true, storageManager);

      SkiplistProtectedEntitySetElement protectedEntitySetElement = new SkiplistProtectedEntitySetElement();
      // The new element's position is its index in the list, for example 4 when four elements
      // already exist.
      protectedEntitySetElement.setPosition(elements.size());
      protectedEntitySetElement.setProtectedEntities(merkleTreeLeafs);
      protectedEntitySetElement.setCachedDigest(new CachedDigest(merkleTreeRootDigest));
      // Links are created before the attestation because the attestation input includes the link
      // digests.
      protectedEntitySetElement.createLinks(merkleTreeRootDigest, this);
      protectedEntitySetElement.createAttestation(digestMethod, updateParameters);
      // The element is added only after attestation succeeds, so a failed time-stamp or
      // notarisation leaves the element list unchanged.
      elements.add(protectedEntitySetElement);
      // Every cached subpath runs to the last element, so adding an element makes all of them
      // stale; each method that appends or renews an element clears the cache for this reason.
      subpaths.clear();
   }

   /**
    * Updates the first timestamped skiplist level. In case of notarisation, either the notarial attestation of the last element is renewed or a new skiplist element is added.
    *
    * @param updateParameters     the update parameters
    * @throws CertificateException if the certificate of the signature based time-stamp cannot be encoded
    * @throws InsecureAlgorithmException if the insecure hash algorithm is used
    * @throws InternalServiceErrorException if an internal service error is occurred
    * @throws IOException if the digest of at least one of the Merkle hash tree leaves cannot be computed
    * @throws NoSuchAlgorithmException if the hash algorithm cannot be found
    * @throws NoSuchRsaKeyLengthException if the length of the RSA public key of the TSA is not supported
    * @throws ServiceUnavailableException if the failure occurs due to unavailability of the attestation service or time-stamping authority
    * @throws SignatureException if the the certificate of the signature based time-stamp cannot be encoded
    * @throws TimeStampTokenException if the time-stamping authority returns an error
    * @throws TimeStampTokenGenerationException if the time-stamping authority returns an invalid time-stamp token
    * @throws VerificationException if the verification of the time-stamp or attestation service fails
    * @throws VerificationInformationCollectorException if the verification information (trust anchors, CRLs, etc.) cannot be collected
    */
   public void update(UpdateParameters updateParameters) throws CertificateException, InsecureAlgorithmException, InternalServiceErrorException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException, SignatureException, TimeStampTokenException, TimeStampTokenGenerationException, VerificationException, VerificationInformationCollectorException {

      switch(updateParameters.getAttestationTechnique()) {
      case NOTARISATION:
         // A notarial attestation on the last element is renewed in place, and no new element is
         // added.
         if (elements.getLast().getAttestation() instanceof NotarialAttestation) {
            elements.getLast().renewNotarialAttestation(updateParameters);
         } else if (elements.getLast().getAttestation() instanceof SignatureBasedTimeStamp) {
            // create a skiplist attestation element which has only to be notarised
            SkiplistAttestationElement skiplistAttestationElement = new SkiplistAttestationElement();
            // Positions equal list indices because each new element takes the current size.
            skiplistAttestationElement.setPosition(elements.size());
            // An attestation element carries no data of its own, so the Epsilon digest is its data
            // input. The extra true argument is used only on the notarisation path.
            skiplistAttestationElement.createLinks(Epsilon.getDigest(digestMethod), this, true);
            skiplistAttestationElement.createAttestation(digestMethod, updateParameters);
            elements.add(skiplistAttestationElement);
         }
         break;
      // Signature-based time-stamping always appends a new element, even when the last element
      // already has a time-stamp.
      case SIGNATURE_BASED_TIMESTAMPING:
         // create a skiplist attestation element which has only to be time-stamped by the signature-based time-stamp service
         SkiplistAttestationElement skiplistAttestationElement = new SkiplistAttestationElement();
         skiplistAttestationElement.setPosition(elements.size());
         skiplistAttestationElement.createLinks(Epsilon.getDigest(digestMethod), this);
         skiplistAttestationElement.createAttestation(digestMethod, updateParameters);
         elements.add(skiplistAttestationElement);
         break;
      case WVM_BASED_TIMESTAMPING:
         // The exception is thrown before any change, so the list and the subpath cache are left
         // untouched.
         throw new IllegalArgumentException("WVM based time-stamping is currently not supported.");
      default:
         // An unlisted technique adds nothing, but the cache is still cleared below.
         break;
      }
      subpaths.clear();
   }

   /**
    * Adds a Merkle hash tree root digest to the timestamped skiplist.
    *
    * @param merkleTreeRootDigest     the Merkle hash tree root digest
    * @param updateParameters     the update parameters
    * @throws CertificateException if the certificate of the signature based time-stamp cannot be encoded
    * @throws InsecureAlgorithmException if the insecure hash algorithm is used
    * @throws InternalServiceErrorException if an internal service error is occurred
    * @throws IOException if the digest of at least one of the Merkle hash tree leaves cannot be computed
    * @throws NoSuchAlgorithmException if the hash algorithm cannot be found
    * @throws NoSuchRsaKeyLengthException if the length of the RSA public key of the TSA is not supported
    * @throws ServiceUnavailableException if the failure occurs due to unavailability of the attestation service or time-stamping authority
    * @throws SignatureException if the the certificate of the signature based time-stamp cannot be encoded
    * @throws TimeStampTokenException if the time-stamping authority returns an error
    * @throws TimeStampTokenGenerationException if the time-stamping authority returns an invalid time-stamp token
    * @throws VerificationException if the verification of the time-stamp or attestation service fails
    * @throws VerificationInformationCollectorException if the verification information (trust anchors, CRLs, etc.) cannot be collected
    */
   public void addMerkleTreeRootDigest(byte[] merkleTreeRootDigest, UpdateParameters updateParameters) throws CertificateException, InsecureAlgorithmException, InternalServiceErrorException, IOException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, ServiceUnavailableException, SignatureException, TimeStampTokenException, TimeStampTokenGenerationException, VerificationException, VerificationInformationCollectorException {

      SkiplistMerkleTreeRootDigestElement skiplistMerkleTreeRootDigestElement = new SkiplistMerkleTreeRootDigestElement();
      // This element always gets position 0, whatever the list size.
      skiplistMerkleTreeRootDigestElement.setPosition(0);
      skiplistMerkleTreeRootDigestElement.setMerkleTreeRootDigest(new MerkleTreeRootDigest(merkleTreeRootDigest));
      skiplistMerkleTreeRootDigestElement.createLinks(merkleTreeRootDigest, this);
      skiplistMerkleTreeRootDigestElement.createAttestation(digestMethod, updateParameters);
      // As with the other element types, the element is appended only after its attestation has
      // been created.
      elements.add(skiplistMerkleTreeRootDigestElement);
      subpaths.clear();
   }

   /**
    * Returns whether a document is contained in the timestamped skiplist.
    *
    * @param documentObjectId     the document object identifier
    * @return whether the timestamped skiplist contains the document with the given document identifier
    */
   public boolean containsDocument(String documentObjectId) {
      return findProtectedEntitySet(documentObjectId) != null;
   }

   /**
    * Verifies the integrity of the timestamped skiplist. This verification process iterates all skiplist elements (on the first level) from the last to the first element.
    *
    * @param verificationDate        the verification date
    * @param storageManager          the storage manager
    * @param informationService       an instance of the information service class
    * @param trustAnchors            a key store containing the trust anchors
    * @throws CertificateException              if the signer certificate cannot be parsed
    * @throws CertStoreBuildingException        if the verification of a signer certificate fails
    * @throws InsecureAlgorithmException        if the insecure hash algorithm is used
    * @throws IOException                       if any I/O error occurs
    * @throws KeyStoreException                 if the trust anchor key store cannot be created
    * @throws NoSuchAlgorithmException          if the signature cannot be verified due to an unknown private key algorithm
    * @throws NoSuchRsaKeyLengthException       if the length of the public key is not supported
    * @throws SignatureException                if the RSA signature cannot be verified
    * @throws TimeStampTokenException           if the signature-based time-stamp token cannot be verified
    * @throws VerificationException             if the verification of the attestation service fails
    * @throws VerificationInformationCollectorException if the verification information (trust anchors, CRLs, etc.) cannot be collected
    * @throws XadesProfileResolutionException   if the verification of the XAdES signature fails
    * @throws XMLException                      if the attestation service response cannot be parsed
    */
   public void verify(Date verificationDate, StorageManager storageManager, InformationService informationService, KeyStore trustAnchors) throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException, TimeStampTokenException, VerificationException, VerificationInformationCollectorException, XadesProfileResolutionException, XMLException {

      // Only the last element is verified as of the caller's date. An empty element list throws
      // here, as it also does in update and buildSubpath.
      elements.getLast().updateVerificationDate(verificationDate);

      KeyStore currentTrustAnchors = trustAnchors;

      // The walk runs from last to first, so each notarial attestation can supply the trust
      // anchors for the element before it.
      for (int i = elements.size() - 1; i >= 0; i--) {

         SkiplistElement skiplistElement = elements.get(i);
         // Both the current and the original trust anchors are passed, so the element can use
         // either.
         skiplistElement.verify(this, storageManager, informationService, currentTrustAnchors, trustAnchors);

         // find the next trust anchors
         if (skiplistElement.getAttestation() instanceof NotarialAttestation) {
            // The notary certificate becomes the only trust anchor for the preceding element.
            X509Certificate certificate = ((NotarialAttestation) skiplistElement.getAttestation()).getCertificate();
            currentTrustAnchors = TrustAnchorKeyStoreCreator.createTrustAnchorKeyStore(certificate);
         } else {
            currentTrustAnchors = trustAnchors;
         }
      }
   }

   /** The subpaths for each skiplist element. */
   private Map<Integer, Subpath> subpaths = new HashMap<>();

   /**
    * Builds the subpath from a position to the last skiplist element.
    *
    * @param targetElementPosition      the position of the target element
    * @return the subpath
    */
   public Subpath buildSubpath(int targetElementPosition) {

      // return the subpath if it exists already
      if (subpaths.get(targetElementPosition) != null) {
         return subpaths.get(targetElementPosition);
      }

      // otherwise create and store the subpath
      Subpath subpath = new Subpath();

      SkiplistElement skiplistElement = elements.getLast();
      // Walks backwards from the last element towards the target. It stops when a link has no
      // reference element (the start of the skiplist) or when the next element lies before the
      // target.
      while (skiplistElement != null && skiplistElement.getPosition() >= targetElementPosition) {

         // Elements are prepended while walking backwards, so the finished subpath reads from the
         // target element to the last element.
         subpath.addFirst(skiplistElement.getAttestation());

         // Picks the link whose reference element has the lowest position that is still at or
         // after the target. This makes the longest jump that does not pass over the target
         // element.
         Link linkOnPath = skiplistElement.getLinks().get(0);
         for (Link link : skiplistElement.getLinks()) {
            if (link.getReferenceElement() != null && link.getReferenceElement().getPosition() < linkOnPath.getReferenceElement().getPosition() && link.getReferenceElement().getPosition() >= targetElementPosition) {
               linkOnPath = link;
            }
         }

         // Every link except the chosen one goes into the subpath, so a verifier can rebuild the
         // element's attestation input without walking those links.
         List<Link> linksToAdd = new ArrayList<Link>(skiplistElement.getLinks());
         linksToAdd.remove(linkOnPath);
         // addFirst prepends, so reversing first keeps these links in their original order within
         // the finished subpath.
         Collections.reverse(linksToAdd);
         for (Link link : linksToAdd) {
            subpath.addFirst(link);
         }

         // The target element's digest is recomputed from the document during verification. Only
         // protected entity set elements passed over on the way contribute their cached Merkle
         // root digest.
         if (skiplistElement instanceof SkiplistProtectedEntitySetElement
               && skiplistElement.getPosition() != targetElementPosition) {
            subpath.addFirst(((SkiplistProtectedEntitySetElement) skiplistElement).getCachedDigest());
         }

         skiplistElement = linkOnPath.getReferenceElement();
      }

      // The cache is keyed by target position and stays valid only until the next element is
      // added.
      subpaths.put(targetElementPosition, subpath);
      return subpath;
   }

   /**
    * Verifies the subpath from a position to the last skiplist element.
    *
    * @param targetElementPosition      the position of the target element
    * @param documentObjectId           the document object identifier
    * @param informationService         an instance of the information service class
    * @param storageManager             the storage manager
    * @param trustAnchors               a key store containing the trust anchors
    * @throws CertificateException              if the signer certificate cannot be parsed
    * @throws CertStoreBuildingException        if the verification of a signer certificate fails
    * @throws InsecureAlgorithmException        if the insecure hash algorithm is used
    * @throws IOException                       if any I/O error occurs
    * @throws KeyStoreException                 if the trust anchor key store cannot be created
    * @throws NoSuchAlgorithmException          if the signature cannot be verified due to an unknown private key algorithm
    * @throws NoSuchRsaKeyLengthException       if the length of the public key is not supported
    * @throws SignatureException                if the RSA signature cannot be verified
    * @throws TimeStampTokenException           if the signature-based time-stamp token cannot be verified
    * @throws VerificationException             if the verification of the attestation service fails
    */
   public void verifySubpath(int targetElementPosition, String documentObjectId, InformationService informationService, StorageManager storageManager, KeyStore trustAnchors) throws CertificateException, CertStoreBuildingException, InsecureAlgorithmException, IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchRsaKeyLengthException, SignatureException, TimeStampTokenException, VerificationException {

      KeyStore currentTrustAnchors = trustAnchors;

      SkiplistElement skiplistElement = elements.getLast();
      while (skiplistElement != null && skiplistElement.getPosition() >= targetElementPosition) {

         // The same link choice as in buildSubpath, so verification follows the path that
         // buildSubpath records.
         Link linkOnPath = skiplistElement.getLinks().get(0);
         for (Link link : skiplistElement.getLinks()) {
            if (link.getReferenceElement() != null && link.getReferenceElement().getPosition() < linkOnPath.getReferenceElement().getPosition() && link.getReferenceElement().getPosition() >= targetElementPosition) {
               linkOnPath = link;
            }
         }

         // recompute the hash constant of the link on the path
         MessageDigest messageDigest = MessageDigestFactory.getInstance(digestMethod);
         messageDigest.update(String.valueOf(skiplistElement.getPosition()).getBytes());
         messageDigest.update(String.valueOf(position).getBytes());
         messageDigest.update(String.valueOf(linkOnPath.getLevel()).getBytes());

         // either use the Merkle hash tree leaf data digest calculated from the
         // protected entity or the cached digest
         if (skiplistElement instanceof SkiplistProtectedEntitySetElement) {
            MerkleTreeLeaf merkleTreeLeaf = ((SkiplistProtectedEntitySetElement) skiplistElement).findDocument(documentObjectId);
            if (merkleTreeLeaf != null) {
               // The document's leaf is hashed and folded up its first authentication path to give
               // the Merkle root. This root must equal the digest the element was linked with.
               AuthenticationPath authenticationPath = merkleTreeLeaf.getAuthenticationPaths().get(0);
               byte[] protectedEntitySetDigest = merkleTreeLeaf.getDataStructureElement().computeDigest(digestMethod, storageManager);
               messageDigest.update(authenticationPath.recomputeMerkleTreeRootDigest(protectedEntitySetDigest, digestMethod));
            } else {
               // take the cached digest instead of the document object digest chain if the protected entity is not in the protected entity set
               byte[] cachedDigest = ((SkiplistProtectedEntitySetElement) skiplistElement).getCachedDigest().getBytes();
               messageDigest.update(cachedDigest);
            }
         } else {
            messageDigest.update(skiplistElement.computeDataDigest(digestMethod, storageManager));
         }
         if (linkOnPath.getReferenceElement() == null) {
            // A link with no reference element is the first link of the skiplist, and the Epsilon
            // digest is hashed in place of an attestation.
            messageDigest.update(Epsilon.getDigest(digestMethod));
         } else {
            linkOnPath.getReferenceElement().getAttestation().updateMessageDigest(messageDigest, storageManager);
         }

         // check if the stored hash constant is equal to the computed hash constant
         if (!Arrays.equals(linkOnPath.getDigest(), messageDigest.digest())) {
            throw new VerificationException("A link on the verification path is invalid.");
         }

         // now we verify the attestation
         Attestation attestation = skiplistElement.getAttestation();

         // A notarial attestation covers the attestation of the element referenced by the first
         // link. Any other attestation covers the digests of all the element's links, in list
         // order.
         if (attestation instanceof NotarialAttestation) {
            // add the attestation of the element referenced by the first link
            skiplistElement.getLinks().get(0).getReferenceElement().getAttestation().updateMessageDigest(messageDigest, storageManager);
         } else {
            // add all digests of the new links
            for (Link link : skiplistElement.getLinks()) {
               messageDigest.update(link.getDigest());
            }
         }

         // verify the attestation
         attestation.verify(skiplistElement.getVerificationDate(), Collections.singletonList(messageDigest.digest()), informationService, currentTrustAnchors);

         // find the next trust anchors
         if (attestation instanceof NotarialAttestation) {
            // The element walked to next is earlier in the skiplist, and it is verified against
            // the notary certificate taken from this attestation. After any non-notarial
            // attestation the caller's trust anchors apply again.
            currentTrustAnchors = TrustAnchorKeyStoreCreator.createTrustAnchorKeyStore(((NotarialAttestation) attestation).getCertificate());
         } else {
            currentTrustAnchors = trustAnchors;
         }

         // update the verification date of the reference skiplist element
         if (linkOnPath.getReferenceElement() != null) {
            // The earlier element is checked as of the time the later attestation was created,
            // because that attestation still covered it then. The walk runs from last to first so
            // this date is set before the earlier element is verified.
            linkOnPath.getReferenceElement().updateVerificationDate(skiplistElement.getAttestation().extractCreationDate());
         }

         skiplistElement = linkOnPath.getReferenceElement();
      }
   }

   /**
    * Updates the message digest with the values from the skiplist elements starting with the first skiplist element.
    *
    * @param messageDigest   the message digest
    * @param storageManager   the storage manager
    * @throws CertificateEncodingException  if the certificate of the signature based time-stamp cannot be encoded
    * @throws IOException  if the Merkle hash tree leaf digest cannot be computed
    * @throws NoSuchAlgorithmException  if the signature algorithm cannot be found
    */
   public void updateMessageDigest(MessageDigest messageDigest, StorageManager storageManager) throws CertificateEncodingException, IOException, NoSuchAlgorithmException {

      // The skiplist position and the digest method's OID text are hashed before the elements, so
      // the same elements in another skiplist or under another algorithm give a different digest.
      messageDigest.update(String.valueOf(position).getBytes());
      messageDigest.update(digestMethod.toString().getBytes());

      // Elements are hashed from first to last. Changing this order changes the digest.
      for (SkiplistElement skiplistElement : elements) {
         skiplistElement.updateMessageDigest(messageDigest, storageManager);
      }
   }

   /**
    * Finds and returns the last protected entity set element containing the document with the document object identifier.
    *
    * @param documentObjectId      the document object identifier
    * @return the protected entity set element containing the document object, otherwise null
    */
   public SkiplistProtectedEntitySetElement findProtectedEntitySet(String documentObjectId) {
      // The search runs from newest to oldest, so a document present in several sets resolves to
      // the most recent one.
      for (int i = elements.size() - 1; i >= 0; i--) {
         if (elements.get(i) instanceof SkiplistProtectedEntitySetElement) {
            SkiplistProtectedEntitySetElement skiplistProtectedEntitySetElement = (SkiplistProtectedEntitySetElement) elements.get(i);
            if (skiplistProtectedEntitySetElement.containsDocument(documentObjectId)) {
               return skiplistProtectedEntitySetElement;
            }
         }
      }
      // Null means no protected entity set holds the document; containsDocument relies on this.
      return null;
   }

   public int getPosition() {
      return position;
   }

   public void setPosition(int position) {
      this.position = position;
   }

   public ASN1ObjectIdentifier getDigestMethod() {
      return digestMethod;
   }

   public void setDigestMethod(ASN1ObjectIdentifier digestMethod) {
      this.digestMethod = digestMethod;
   }

   /**
    * This returns the internal list itself, not a copy.
    */
   public LinkedList<SkiplistElement> getElements() {
      return elements;
   }

   public void setElements(LinkedList<SkiplistElement> elements) {
      this.elements = elements;
   }
}
