package nlk.util.xml;

import java.io.InputStream;

import nlk.base.ConceptMap;

/**
 * Reads a concept map from a stream in an XML format.
 */
public interface ConceptMapUnmarshaller
{
	/**
	 * Reads the map from the stream; throws when the stream holds no map of this format.
	 */
	ConceptMap unmarshall(InputStream is) throws MarshallingException;
}
