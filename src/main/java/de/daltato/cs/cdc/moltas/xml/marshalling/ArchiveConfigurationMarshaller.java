package de.daltato.cs.cdc.moltas.xml.marshalling;

import de.daltato.cs.cdc.moltas.model.configuration.ArchiveConfiguration;
import de.daltato.cs.cdc.moltas.xml.bind.XmlArchiveConfigurationType;
import de.daltato.cs.cdc.moltas.xml.marshalling.converters.ToXmlArchiveConfigurationTypeConverter;

import java.io.ByteArrayOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marshalls an {@link ArchiveConfiguration}.
 */
public class ArchiveConfigurationMarshaller {

  /**
   * Logger.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(ArchiveConfigurationMarshaller.class);

  /**
   * Marshaller.
   */
  private static Marshaller marshaller;

  /**
   * Marshalls the given {@link ArchiveConfiguration} to xml.
   *
   * @param archiveConfiguration The desired archive configuration
   * @return a nicely formatted byte array containing the xml representation
   *
   * @throws JAXBException
   *           when marshalling fails
   */
  public static synchronized byte[] marshallArchiveConfiguration(
      ArchiveConfiguration archiveConfiguration) throws JAXBException {
      
    // A new stream per call, so no bytes from an earlier call can leak into this result.
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    // Marshall the archive configuration document to xml
    XmlArchiveConfigurationType xmlArchiveConfiguration = ToXmlArchiveConfigurationTypeConverter.
        convertToXmlArchiveConfigurationType(archiveConfiguration);
    // The one static Marshaller is shared by every caller. JAXB marshallers are not thread-safe,
    // which is why this method is synchronized.
    marshaller.marshal(xmlArchiveConfiguration, byteArrayOutputStream);

    // Output is indented because formatted output is switched on when the marshaller is built.
    return byteArrayOutputStream.toByteArray();
  }
  
  static {
    // Runs once when the class loads; only the marshaller is kept, not the JAXB context.
    try {
      // Create a jaxb marshaller
      marshaller = JAXBContext.newInstance(XmlArchiveConfigurationType.class).createMarshaller();
     
      // Format output
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    } catch (Exception e) {
      // The exception is logged and not rethrown, so loading the class does not fail here.
      LOGGER.error("Creating an arhive configuration marshaller failed.", e);
    }
  }
}
