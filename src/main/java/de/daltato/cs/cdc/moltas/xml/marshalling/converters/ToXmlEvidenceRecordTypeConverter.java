/*
 * Converts an EvidenceRecord into XML by copying its archive configuration object id and handing
 * its data structure to ToXmlDataStructureTypeConverter. That call reaches the nested converters
 * for lists, trees, sequences and attestations. A null record yields null.
 */
package de.daltato.cs.cdc.moltas.xml.marshalling.converters;

import de.daltato.cs.cdc.moltas.model.EvidenceRecord;
import de.daltato.cs.cdc.moltas.model.datastructures.DataStructure;
import de.daltato.cs.cdc.moltas.xml.bind.XmlDataStructureType;
import de.daltato.cs.cdc.moltas.xml.bind.XmlEvidenceRecordType;

import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;

public class ToXmlEvidenceRecordTypeConverter {

	public static XmlEvidenceRecordType convertToXmlEvidenceRecordType(EvidenceRecord evidenceRecord)
			throws CertificateEncodingException, CRLException {
		
		XmlEvidenceRecordType result = null;
		
		if (evidenceRecord != null) {
			
			result = new XmlEvidenceRecordType();
			
			result.setArchiveConfigurationObjectId(evidenceRecord.getArchiveConfigurationObjectId());
			
			// A missing data structure leaves the XML element unset instead of calling the
			// converter, but the id is still written.
			if (evidenceRecord.getDataStructure() != null) {
				
				DataStructure dataStructure = evidenceRecord.getDataStructure();
				XmlDataStructureType xmlDataStructureType = ToXmlDataStructureTypeConverter.convertToXmlDataStructureType(dataStructure);
				result.setDataStructure(xmlDataStructureType);
			}
		}
		
		return result;
	}
}
