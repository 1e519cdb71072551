package de.daltato.cs.cdc.moltas.xml.unmarshalling;

import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;
import de.daltato.cs.cdc.moltas.xml.bind.XmlArchiveConfigurationType;
import de.daltato.cs.cdc.moltas.xml.unmarshalling.converters.FromXmlArchiveConfigurationTypeConverter;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides some functions to unmarshall xml archive configuration.
 */
public class ArchiveConfigurationUnmarshaller {
    
    /**
     * The logger for this class.
     */
    private static final Logger LOGGER = 
            LoggerFactory.getLogger(ArchiveConfigurationUnmarshaller.class);
    
    /*
     * The JAXB unmarshaller we use to unmarshall the archive configuration.
     */
    private static Unmarshaller unmarshaller;
    
    
    /*
     * Create JAXB unmarshaller.
     */
    static {
        // The unmarshaller is built once when the class loads and is shared by every call. That is
        // why the unmarshal method is synchronized: a JAXB Unmarshaller must not be used by two
        // threads at once.
        try {
            unmarshaller = 
                    JAXBContext.newInstance(
                            "de.daltato.cs.cdc.moltas.xml.jaxb")
                                .createUnmarshaller();   
        } catch (Exception e) {
            LOGGER.error("Creating an arhive configuration unmarshaller "
                    + "failed.", e);
            // Rethrowing makes class initialization fail, so this class cannot be used. Later
            // accesses in the same class loader fail with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    
    /**
     * Unmarshall an marshaled archive configuration from the given
     * <code>marshalledArchiveConfiguration</code>.
     * 
     * @param marshalledArchiveConfiguration
     *          Marshalled archive configuration as stream.
     * 
     * @return
     *      Unmarshalled archive configuration.
     *      
     * @throws IOException
     *      If access to the <code>marshalledArchiveConfiguration</code> fails.
     *      
     * @throws JAXBException
     *      If unmarshalling fails.
     */
    public static synchronized ArchiveConfiguration unmarshallArchiveConfiguration(
                                        InputStream marshalledArchiveConfiguration) 
                                                throws IOException, JAXBException {
       // Read through a StAX reader that resolves no DTDs or external entities.
       XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
       // Both properties must be set before the reader is created, because a reader takes its
       // settings from the factory when it is made.
       xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
       xmlInputFactory.setProperty(
               XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
       XMLStreamReader xmlStreamReader;
       try {
           xmlStreamReader = xmlInputFactory.createXMLStreamReader(
                                                   marshalledArchiveConfiguration);
       } catch (XMLStreamException e) {
           // Wrapping keeps the declared exceptions to IOException and JAXBException. The stream
           // is never closed here; the caller owns it.
           throw new JAXBException(e);
       }
       
       // The document root must bind to XmlArchiveConfigurationType, otherwise the cast throws
       // ClassCastException.
       XmlArchiveConfigurationType xmlArchiveConfiguration = 
              (XmlArchiveConfigurationType)unmarshaller.unmarshal(
                                                   xmlStreamReader);
       
       return FromXmlArchiveConfigurationTypeConverter
           .convertFromXmlArchiveConfigurationType(xmlArchiveConfiguration);
    }  

}
