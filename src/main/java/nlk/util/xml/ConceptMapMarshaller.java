package nlk.util.xml;

import java.io.OutputStream;

import nlk.base.ConceptMap;

/**
 * Writes a concept map to a stream in an XML format.
 */
public interface ConceptMapMarshaller
{
	/**
	 * Writes the map to the stream (which stays open).
	 */
	void marshall(ConceptMap cm, OutputStream os) throws MarshallingException;
}
