package de.daltato.cs.cdc.moltas.xml.unmarshalling;

import de.daltato.cs.cdc.moltas.model.EvidenceRecord;
import de.daltato.cs.cdc.moltas.xml.bind.XmlEvidenceRecordType;
import de.daltato.cs.cdc.moltas.xml.unmarshalling.converters.FromXmlEvidenceRecordTypeConverter;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides some functions to unmarshall xml evidence records.
 */
public class EvidenceRecordUnmarshaller {
    
    /**
     * The logger for this class.
     */
    private static final Logger LOGGER = 
            LoggerFactory.getLogger(EvidenceRecordUnmarshaller.class);
    
    /*
     * The JAXB unmarshaller we use to unmarshall the evidence record.
     */
    private static Unmarshaller unmarshaller;
    
    
    /*
     * Create JAXB unmarshaller.
     */
    static {
        // This follows the archive configuration reader: one shared unmarshaller, guarded by the
        // synchronized method, since a JAXB Unmarshaller is not safe for concurrent use.
        try {
            unmarshaller = 
                    JAXBContext.newInstance(
                            "de.daltato.cs.cdc.moltas.xml.jaxb")
                                .createUnmarshaller();   
        } catch (Exception e) {
            LOGGER.error("Creating an evidence record unmarshaller failed.", e);
            // A failure here makes class initialization fail, and the class stays unusable for the
            // life of its class loader.
            throw new ExceptionInInitializerError(e);
        }
    }

    
    /**
     * Unmarshall an marshaled evidence record from the given
     * <code>marshalledEvidenceRecord</code>.
     * 
     * @param marshalledEvidenceRecord
     *          Marshalled evidence record as stream.
     * 
     * @return
     *      Unmarshalled evidence record.
     *      
     * @throws CertificateException
     *      If reading an certificate from an X509Stream failed.
     *      
     * @throws IOException
     *      If access to the <code>marshalledEvidenceRecord</code> fails.
     *      
     * @throws JAXBException
     *      If unmarshalling fails.
     */
    public static synchronized EvidenceRecord unmarshallEvidenceRecord(
            InputStream marshalledEvidenceRecord) 
                    throws CertificateException, CRLException, 
                               IOException, JAXBException {
       // Read through a StAX reader that resolves no DTDs or external entities.
       XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
       // These must be set before createXMLStreamReader; readers made earlier would not carry
       // them.
       xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
       xmlInputFactory.setProperty(
               XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
       XMLStreamReader xmlStreamReader;
       try {
           xmlStreamReader = xmlInputFactory.createXMLStreamReader(
                   marshalledEvidenceRecord);
       } catch (XMLStreamException e) {
           // Stream errors surface as JAXBException, like binding errors. The caller keeps
           // ownership of the stream and must close it.
           throw new JAXBException(e);
       }
       
       // The root element must bind to XmlEvidenceRecordType, or the cast throws
       // ClassCastException. Certificate and CRL errors come only from the converter below.
       XmlEvidenceRecordType xmlEvidenceRecord = 
              (XmlEvidenceRecordType)unmarshaller.unmarshal(
                   xmlStreamReader);
       
       return FromXmlEvidenceRecordTypeConverter
           .convertFromXmlEvidenceRecordType(xmlEvidenceRecord);
    }  

}
