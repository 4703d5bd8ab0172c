// skeleton: storage; owner completes it
package nlk.xml;

import java.io.IOException;
import java.io.InputStream;

import nlk.base.ConceptMap;

import org.xml.sax.SAXException;

/**
 * Reads a concept map from its CXL (XML) form.
 */
public class CXLImporter
{
    /**
     * The map read from the CXL stream, or null when it can't be read.
     */
    public static ConceptMap getDecodedMap(InputStream is)
    {
        try {
            return getDecodedMapWithXcp(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The map read from the CXL stream; throws when it can't be read.
     */
    public static ConceptMap getDecodedMapWithXcp(InputStream is) throws IOException, SAXException
    {
        throw new IOException("Reading CXL is not available.");
    }
}
