package de.daltato.cs.cdc.moltas.utilities;

import de.daltato.cs.cdc.moltas.exceptions.XMLException;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import xades4j.utils.DOMHelper;

/**
 * This class provides methods to create, load and save XML documents.
 */
public class XmlDocumentUtils {

	/** Logger instance of this class. */
	private static final Logger LOGGER = LoggerFactory.getLogger(XmlDocumentUtils.class);

	/** A factory to create XML document builders. */
	private static DocumentBuilderFactory xmlDocumentBuilderFactory = DocumentBuilderFactory.newInstance();

	/** A builder for XML documents. */
	private static DocumentBuilder xmlDocumentBuilder;

	/** A transformer for XML documents. */
	private static Transformer transformer;

	// Initialization of the XML document builder factory.
	static {
		// Do not resolve external entities while parsing.
		try {
			// All four features share one try. If one is refused, the rest of this block is
			// skipped and parsing continues with the parser defaults for them. The failure is only
			// logged.
			xmlDocumentBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			xmlDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlDocumentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			LOGGER.error("Disabling external entities failed.", e);
		}
		// Runs even when the features above could not be set.
		xmlDocumentBuilderFactory.setExpandEntityReferences(false);

		try {
			// On failure xmlDocumentBuilder stays null and createNewXmlDocument throws
			// NullPointerException.
			xmlDocumentBuilder = xmlDocumentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			LOGGER.error("Creating an XML document builder failed.", e);
		}
		// Set after the shared builder was made, so only builders created later, as in load, are
		// namespace aware. createNewXmlDocument uses the earlier builder.
		xmlDocumentBuilderFactory.setNamespaceAware(true);

		try {
			// The default transformer writes the tree unchanged. If creating it fails, transformer
			// stays null and save throws NullPointerException.
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException | TransformerFactoryConfigurationError e) {
			LOGGER.error("Creating an XML transformer failed.", e);
		}
	}

	/**
	 * Creates a new empty XML document.
	 *
	 * @return a new empty XML document
	 */
	public static Document createNewXmlDocument() {
		return xmlDocumentBuilder.newDocument();
	}

	/**
	 * Loads an XML document from a file.
	 *
	 * @param xmlDocumentFile a file containing an XML document
	 * @return a document loaded from a file
	 * @throws XMLException if loading the document failed
	 * @throws IOException if the file was not found
	 */
	public static Document load(File xmlDocumentFile) throws IOException, XMLException {
		try {
			// A new builder is made per call, because DocumentBuilder is not thread-safe. The new
			// builder also picks up the namespace awareness set after the shared builder was made.
			Document result = xmlDocumentBuilderFactory.newDocumentBuilder().parse(xmlDocumentFile);
			// Mark ID attributes so that references work.
			Element documentElement = result.getDocumentElement();
			DOMHelper.useIdAsXmlId(documentElement);
			return result;
		} catch (IOException e) {
			String message = "The XML file " + xmlDocumentFile + " was not found.";
			LOGGER.error(message, e);
			throw new IOException(message);
		} catch (SAXException | ParserConfigurationException e) {
			String message = "Parsing the XML file " + xmlDocumentFile.getAbsolutePath() + " failed.";
			LOGGER.error(message, e);
			throw new XMLException(message);
		}
	}

	/**
	 * Loads an XML document from an input stream.
	 *
	 * @param inputStream an input stream of an XML document
	 * @return a document loaded from an input stream
	 * @throws XMLException if loading the document failed
	 * @throws IOException if an IO error occurred
	 */
	public static Document load(InputStream inputStream) throws IOException, XMLException {
		try {
			Document result = xmlDocumentBuilderFactory.newDocumentBuilder().parse(inputStream);
			// Mark ID attributes so that references work.
			Element documentElement = result.getDocumentElement();
			DOMHelper.useIdAsXmlId(documentElement);
			return result;
		} catch (IOException e) {
			LOGGER.error("The input stream could not be opened.", e);
			throw new IOException("An XML document could not be loaded.");
		} catch (SAXException | ParserConfigurationException e) {
			String message = "Parsing an XML document failed.";
			LOGGER.error(message, e);
			throw new XMLException(message);
		}
	}

	/**
	 * Loads an XML document downloaded from an existing storage object.
	 *
	 * @param documentObjectId the identifier of the storage object containing the XML document
	 * @param storageManager a storage manager to download the document from the storage
	 * @return a document downloaded from the storage object
	 * @throws IOException if the storage was not reachable
	 * @throws XMLException if loading the document failed
	 */
	public static Document load(String documentObjectId, StorageManager storageManager) throws IOException, XMLException {
		InputStream documentInputStream;
		try {
			// The entity must be an InputStream, or the cast throws ClassCastException. Parse
			// failures come out of load(InputStream) as XMLException.
			documentInputStream = (InputStream) storageManager.download(documentObjectId).getEntity();
		} catch (IOException e) {
			LOGGER.error("The document with ID " + documentObjectId + " could not be downloaded.", e);
			throw e;
		}

		return load(documentInputStream);
	}

	/**
	 * Writes an XML document to an output stream.
	 *
	 * @param document the XML document to write
	 * @param outputStream the output stream to write the document to
	 * @throws XMLException if transforming the document failed
	 */
	public static synchronized void save(Document document, OutputStream outputStream) throws XMLException {
		try {
			// The method is synchronized because the single shared Transformer is not thread-safe.
			transformer.transform(new DOMSource(document), new StreamResult(outputStream));
		} catch (TransformerException e) {
			String message = "Transforming an XML document failed.";
			LOGGER.error(message, e);
			throw new XMLException(message);
		}
	}
}
