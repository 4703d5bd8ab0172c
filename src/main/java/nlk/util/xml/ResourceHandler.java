package nlk.util.xml;

import java.io.IOException;
import java.net.URL;

import nlk.base.ResourceLink;
import nlk.exception.InvalidParameterXcp;

/**
 * Turns the resources linked from a map into URLs when a map is written out (e.g. the
 * resource copied beside the XML file), and URLs back into resource links when a map is read.
 */
public interface ResourceHandler
{
	/**
	 * Returns the URL under which the linked resource is referred to in the written map.
	 */
	URL resource(ResourceLink link) throws IOException, InvalidParameterXcp;

	/**
	 * Returns a link to the resource the URL (read with a map) refers to.
	 */
	ResourceLink resource(URL url) throws IOException;
}
