// Stand-in for org.apache.axiom.om.impl.llom.factory.OMXMLBuilderFactory of older Apache Axiom
// releases (gone from axiom 1.2.14, the version in the build): builds the object model from a
// StAX reader with axiom 1.2.14's StAXOMBuilder.
package org.apache.axiom.om.impl.llom.factory;

import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMXMLParserWrapper;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

public class OMXMLBuilderFactory
{
	private OMXMLBuilderFactory()
	{
	}

	/**
	 * Returns a builder that reads the document of the given reader into objects of the factory.
	 */
	public static OMXMLParserWrapper createStAXOMBuilder(OMFactory factory, XMLStreamReader reader)
	{
		return new StAXOMBuilder(factory, reader);
	}
}
