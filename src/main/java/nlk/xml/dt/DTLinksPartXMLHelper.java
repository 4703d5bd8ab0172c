package nlk.xml.dt;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.dtclient.DTLinksPart;
import nlk.exception.InvalidParameterXcp;
import nlk.xml.base.ResourceLinkXMLHelper;
import nlk.xml.util.CXLNamespace;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;

/**
 * Methods to create the XML representation of a map's discussion threads part (the links to
 * the discussion threads of each node) and vice versa:
 * <pre>
 * &lt;discussion-thread-list&gt;
 *   &lt;discussion-threads entity-id="node id"&gt; &lt;resource .../&gt; ... &lt;/discussion-threads&gt;
 * &lt;/discussion-thread-list&gt;
 * </pre>
 */
public class DTLinksPartXMLHelper
{
	private DTLinksPartXMLHelper()
	{
	}

	/**
	 * Creates the part the XML describes.
	 *
	 * @param mapId the id of the map (or of its description) the part belongs to; the node ids
	 *              of the XML are those of that map's nodes
	 * @throws InvalidParameterXcp if a link can't be read
	 */
	public static DTLinksPart fromXML(OMElement xml, ObjectId mapId) throws InvalidParameterXcp
	{
		// The map id only serves the error message here.
		if (!CXLNamespace.DISCUSSION_THREAD_LIST.getLocalPart().equals(xml.getQName().getLocalPart()))
			throw new IllegalArgumentException(xml.getQName() + ": Wrong element name. Expected " + CXLNamespace.DISCUSSION_THREAD_LIST
				+ (mapId == null ? "" : " (part of " + mapId + ")"));
		DTLinksPart part = new DTLinksPart();
		for (Iterator it = xml.getChildElements(); it.hasNext();) {
			OMElement node = (OMElement)it.next();
			if (!CXLNamespace.DISCUSSION_THREADS.getLocalPart().equals(node.getQName().getLocalPart()))
				continue;
			// A discussion-threads element without an entity-id is skipped.
			String nodeId = XMLHelper.getAttributeValue(node, CXLNamespace.ENTITY_ID);
			if (nodeId == null)
				continue;
			Vector links = new Vector();
			for (Iterator il = node.getChildElements(); il.hasNext();) {
				OMElement r = (OMElement)il.next();
				// Children other than resource elements are ignored. A single link that can't be
				// read fails the whole part.
				if (CXLNamespace.RESOURCE.getLocalPart().equals(r.getQName().getLocalPart()))
					links.add(ResourceLinkXMLHelper.fromXML(r));
			}
			// A node with no links in the XML is not added to the part.
			if (!links.isEmpty())
				part.addDTRef(nodeId, links);
		}
		return part;
	}

	/**
	 * Creates the XML of the part.
	 */
	public static OMElement toXML(DTLinksPart part)
	{
		OMFactory fac = OMAbstractFactory.getOMFactory();
		OMElement list = XMLHelper.createOMElement(fac, CXLNamespace.DISCUSSION_THREAD_LIST);
		for (Enumeration e = part.getDTKeys(); e.hasMoreElements();) {
			String nodeId = (String)e.nextElement();
			OMElement node = XMLHelper.createOMElement(fac, CXLNamespace.DISCUSSION_THREADS);
			node.addAttribute(CXLNamespace.ENTITY_ID.getLocalPart(), nodeId, null);
			// The lists must hold only ResourceLink objects, or the cast fails.
			for (Enumeration el = part.getDTRefs(nodeId).elements(); el.hasMoreElements();)
				node.addChild(ResourceLinkXMLHelper.toXML((ResourceLink)el.nextElement()));
			list.addChild(node);
		}
		return list;
	}
}
