package de.daltato.cs.cdc.moltas.xml.jaxb;

import de.daltato.cs.cdc.moltas.xml.bind.XmlArchiveConfigurationType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAttestationNodeType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAuthenticationNodeType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlAuthenticationPathType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlDigestType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlEvidenceRecordType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeAttestationType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeLeafType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeProtectedEntitySetType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlMerkleTreeSequenceType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlNotarialAttestationType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlNotarialAttestationWrapperType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlProtectedEntitiesNodeType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSignatureBasedTimeStampType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSignedDocumentType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSimpleListType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistAttestationElementType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistElementType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistMerkleTreeRootElementType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistProtectedEntitySetElementType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistSequenceType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlSkiplistType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlUnbalancedHashTreeType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlVerificationInformationType;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated.
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * Create a new ObjectFactory that can be used to create new instances of
   * schema derived classes for package: de.daltato.cs.cdc.moltas.xml.bind
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link XmlArchiveConfigurationType}
   *
   * @return An {@link XmlArchiveConfigurationType} object
   */
  public XmlArchiveConfigurationType createXmlArchiveConfigurationType() {
    // Each factory method returns a fresh object with every field unset; list properties stay null
    // until their getters create them.
    return new XmlArchiveConfigurationType();
  }

  /**
   * Create an instance of {@link AttestationTechniques}
   *
   * @return An {@link AttestationTechniques} object
   */
  public XmlArchiveConfigurationType.AttestationTechniques createXmlArchiveConfigurationTypeAttestationTechniques() {
    // Nested containers are separate classes and must be created on their own, then attached to
    // their outer object through its setter or list.
    return new XmlArchiveConfigurationType.AttestationTechniques();
  }

  /**
   * Create an instance of {@link XmlAttestationNodeType}
   *
   * @return An {@link XmlAttestationNodeType} object
   */
  public XmlAttestationNodeType createXmlAttestationNodeType() {
    // One of the two concrete node types that the abstract unbalanced hash tree node is bound to.
    return new XmlAttestationNodeType();
  }

  /**
   * Create an instance of {@link XmlAuthenticationNodeType}
   *
   * @return An {@link XmlAuthenticationNodeType} object
   */
  public XmlAuthenticationNodeType createXmlAuthenticationNodeType() {
    return new XmlAuthenticationNodeType();
  }

  /**
   * Create an instance of {@link XmlAuthenticationPathType}
   *
   * @return An {@link XmlAuthenticationPathType} object
   */
  public XmlAuthenticationPathType createXmlAuthenticationPathType() {
    return new XmlAuthenticationPathType();
  }

  /**
   * Create an instance of {@link XmlDigestType}
   *
   * @return An {@link XmlDigestType} object
   */
  public XmlDigestType createXmlDigestType() {
    return new XmlDigestType();
  }

  /**
   * Create an instance of {@link XmlEvidenceRecordType}
   *
   * @return An {@link XmlEvidenceRecordType} object
   */
  public XmlEvidenceRecordType createXmlEvidenceRecordType() {
    return new XmlEvidenceRecordType();
  }

  /**
   * Create an instance of {@link XmlMerkleTreeAttestationType}
   *
   * @return An {@link XmlMerkleTreeAttestationType} object
   */
  public XmlMerkleTreeAttestationType createXmlMerkleTreeAttestationType() {
    return new XmlMerkleTreeAttestationType();
  }

  /**
   * Create an instance of {@link XmlMerkleTreeLeafType}
   *
   * @return An {@link XmlMerkleTreeLeafType} object
   */
  public XmlMerkleTreeLeafType createXmlMerkleTreeLeafType() {
    return new XmlMerkleTreeLeafType();
  }

  /**
   * Create an instance of {@link AuthenticationPaths}
   *
   * @return An {@link AuthenticationPaths} object
   */
  public XmlMerkleTreeLeafType.AuthenticationPaths createXmlMerkleTreeLeafTypeAuthenticationPaths() {
    return new XmlMerkleTreeLeafType.AuthenticationPaths();
  }

  /**
   * Create an instance of {@link XmlMerkleTreeProtectedEntitySetType}
   *
   * @return An {@link XmlMerkleTreeProtectedEntitySetType} object
   */
  public XmlMerkleTreeProtectedEntitySetType createXmlMerkleTreeProtectedEntitySetType() {
    return new XmlMerkleTreeProtectedEntitySetType();
  }

  /**
   * Create an instance of {@link XmlMerkleTreeSequenceType}
   *
   * @return An {@link XmlMerkleTreeSequenceType} object
   */
  public XmlMerkleTreeSequenceType createXmlMerkleTreeSequenceType() {
    return new XmlMerkleTreeSequenceType();
  }

  /**
   * Create an instance of {@link XmlNotarialAttestationType}
   *
   * @return An {@link XmlNotarialAttestationType} object
   */
  public XmlNotarialAttestationType createXmlNotarialAttestationType() {
    return new XmlNotarialAttestationType();
  }

  /**
   * Create an instance of {@link DigestList}
   *
   * @return An {@link DigestList} object
   */
  public XmlNotarialAttestationType.DigestList createXmlNotarialAttestationTypeDigestList() {
    return new XmlNotarialAttestationType.DigestList();
  }

  /**
   * Create an instance of {@link XmlNotarialAttestationWrapperType}
   *
   * @return An {@link XmlNotarialAttestationWrapperType} object
   */
  public XmlNotarialAttestationWrapperType createXmlNotarialAttestationWrapperType() {
    return new XmlNotarialAttestationWrapperType();
  }

  /**
   * Create an instance of {@link XmlProtectedEntitiesNodeType}
   *
   * @return An {@link XmlProtectedEntitiesNodeType} object
   */
  public XmlProtectedEntitiesNodeType createXmlProtectedEntitiesNodeType() {
    // The other concrete node type an unbalanced hash tree node list may hold.
    return new XmlProtectedEntitiesNodeType();
  }

  /**
   * Create an instance of {@link XmlSignatureBasedTimeStampType}
   *
   * @return An {@link XmlSignatureBasedTimeStampType} object
   */
  public XmlSignatureBasedTimeStampType createXmlSignatureBasedTimeStampType() {
    return new XmlSignatureBasedTimeStampType();
  }

  /**
   * Create an instance of {@link Timestamp}
   *
   * @return An {@link Timestamp} object
   */
  public XmlSignatureBasedTimeStampType.Timestamp createXmlSignatureBasedTimeStampTypeTimestamp() {
    return new XmlSignatureBasedTimeStampType.Timestamp();
  }

  /**
   * Create an instance of {@link XmlSignedDocumentType}
   *
   * @return An {@link XmlSignedDocumentType} object
   */
  public XmlSignedDocumentType createXmlSignedDocumentType() {
    return new XmlSignedDocumentType();
  }

  /**
   * Create an instance of {@link XmlSimpleListType}
   *
   * @return An {@link XmlSimpleListType} object
   */
  public XmlSimpleListType createXmlSimpleListType() {
    return new XmlSimpleListType();
  }

  /**
   * Create an instance of {@link XmlSkiplistAttestationElementType}
   *
   * @return An {@link XmlSkiplistAttestationElementType} object
   */
  public XmlSkiplistAttestationElementType createXmlSkiplistAttestationElementType() {
    return new XmlSkiplistAttestationElementType();
  }

  /**
   * Create an instance of {@link Links}
   *
   * @return An {@link Links} object
   */
  public XmlSkiplistElementType.Links createXmlSkiplistElementTypeLinks() {
    return new XmlSkiplistElementType.Links();
  }

  /**
   * Create an instance of {@link XmlSkiplistMerkleTreeRootElementType}
   *
   * @return An {@link XmlSkiplistMerkleTreeRootElementType} object
   */
  public XmlSkiplistMerkleTreeRootElementType createXmlSkiplistMerkleTreeRootElementType() {
    return new XmlSkiplistMerkleTreeRootElementType();
  }

  /**
   * Create an instance of {@link XmlSkiplistProtectedEntitySetElementType}
   *
   * @return An {@link XmlSkiplistProtectedEntitySetElementType} object
   */
  public XmlSkiplistProtectedEntitySetElementType createXmlSkiplistProtectedEntitySetElementType() {
    return new XmlSkiplistProtectedEntitySetElementType();
  }

  /**
   * Create an instance of {@link ProtectedEntities}
   *
   * @return An {@link ProtectedEntities} object
   */
  public XmlSkiplistProtectedEntitySetElementType.ProtectedEntities createXmlSkiplistProtectedEntitySetElementTypeProtectedEntities() {
    return new XmlSkiplistProtectedEntitySetElementType.ProtectedEntities();
  }

  /**
   * Create an instance of {@link XmlSkiplistSequenceType}
   *
   * @return An {@link XmlSkiplistSequenceType} object
   */
  public XmlSkiplistSequenceType createXmlSkiplistSequenceType() {
    return new XmlSkiplistSequenceType();
  }

  /**
   * Create an instance of {@link XmlSkiplistType}
   *
   * @return An {@link XmlSkiplistType} object
   */
  public XmlSkiplistType createXmlSkiplistType() {
    return new XmlSkiplistType();
  }

  /**
   * Create an instance of {@link XmlUnbalancedHashTreeType}
   *
   * @return An {@link XmlUnbalancedHashTreeType} object
   */
  public XmlUnbalancedHashTreeType createXmlUnbalancedHashTreeType() {
    // The node list on the returned tree is empty until getUnbalancedHashTreeNode is first called
    // and filled with attestation or protected entities nodes.
    return new XmlUnbalancedHashTreeType();
  }

  /**
   * Create an instance of {@link XmlVerificationInformationType}
   *
   * @return An {@link XmlVerificationInformationType} object
   */
  public XmlVerificationInformationType createXmlVerificationInformationType() {
    // Both children are null on the returned object. Set an IntermediateCertificates and a CRLs
    // container before marshalling if those elements should appear.
    return new XmlVerificationInformationType();
  }

  /**
   * Create an instance of {@link IntermediateCertificates}
   *
   * @return An {@link IntermediateCertificates} object
   */
  public XmlVerificationInformationType.IntermediateCertificates createXmlVerificationInformationTypeIntermediateCertificates() {
    // The certificate list inside starts null and is created by getX509Certificate; add encoded
    // certificate bytes to that list.
    return new XmlVerificationInformationType.IntermediateCertificates();
  }

  /**
   * Create an instance of {@link CRLs}
   *
   * @return An {@link CRLs} object
   */
  public XmlVerificationInformationType.CRLs createXmlVerificationInformationTypeCRLs() {
    // The CRL list inside starts null and is created by getX509CRL; add encoded CRL bytes to that
    // list.
    return new XmlVerificationInformationType.CRLs();
  }

}
