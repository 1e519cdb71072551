package de.daltato.cs.cdc.moltas.xml.marshalling;

import de.daltato.cs.cdc.moltas.model.EvidenceRecord;
import de.daltato.cs.cdc.moltas.xml.bind.XmlEvidenceRecordType;
import de.daltato.cs.cdc.moltas.xml.marshalling.converters.ToXmlEvidenceRecordTypeConverter;

import java.io.ByteArrayOutputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marshalls an {@link EvidenceRecord} to its pure xml representation schema.
 */
public class EvidenceRecordMarshaller {

  /**
   * Logger.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(EvidenceRecordMarshaller.class);

  /**
   * Marshaller.
   */
  private static Marshaller marshaller;

  /**
   * Marshalls the given {@link EvidenceRecord} to xml.
   *
   * @param evidenceRecord
   *          the evidence record
   * @return a nicely formatted byte array containing the xml representation
   *
   * @throws CertificateEncodingException
   *           when encoding certificates fails during conversion
   * @throws CRLException
   *           when encoding CRLs fails during conversion
   * @throws JAXBException
   *           when marshalling fails
   */
  public static synchronized byte[] marshallEvidenceRecord(EvidenceRecord evidenceRecord)
      throws CertificateEncodingException, CRLException, JAXBException {
      
    // A new stream per call, so output from an earlier record never carries over.
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    // Marshall the evidence record document to xml
    XmlEvidenceRecordType xmlEvidenceRecordType = ToXmlEvidenceRecordTypeConverter.
            convertToXmlEvidenceRecordType(evidenceRecord);
    // Conversion runs first and can throw certificate or CRL encoding exceptions before anything
    // is written. The shared static Marshaller is not thread-safe, so the method is synchronized.
    marshaller.marshal(xmlEvidenceRecordType, byteArrayOutputStream);

    // The bytes are the complete formatted document for this one record.
    return byteArrayOutputStream.toByteArray();
  }
  
  static {
    // Runs once at class load; the context covers only the evidence record type and the types
    // reachable from it.
    try {
      // Create a jaxb marshaller
      marshaller = JAXBContext.newInstance(XmlEvidenceRecordType.class).createMarshaller();
     
      // Format output
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    } catch (Exception e) {
      // Logged and not rethrown, so class loading itself does not fail here.
      LOGGER.error("Creating an evidence record marshaller failed.", e);
    }
  }
}
