package nlk.xml.soup;

import nlk.soup.client.SoupClient;
import nlk.xml.util.CXLNamespace;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;

/**
 * Methods to create the XML representation of a map's soup part (the soup client state stored
 * with a map, a soup-client element) and vice versa. The SoupClient part holds no values yet,
 * so the element carries none.
 */
public class SoupClientXMLHelper
{
	private SoupClientXMLHelper()
	{
	}

	/**
	 * Creates the soup part the XML describes.
	 */
	public static SoupClient fromXML(OMElement xml)
	{
		if (!CXLNamespace.SOUP_CLIENT.getLocalPart().equals(xml.getQName().getLocalPart()))
			throw new IllegalArgumentException(xml.getQName() + ": Wrong element name. Expected " + CXLNamespace.SOUP_CLIENT);
		return new SoupClient();
	}

	/**
	 * Creates the XML of the soup part.
	 */
	public static OMElement toXML(SoupClient sc)
	{
		return XMLHelper.createOMElement(OMAbstractFactory.getOMFactory(), CXLNamespace.SOUP_CLIENT);
	}
}
