package nlk.xml.base;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.exception.InvalidParameterXcp;
import nlk.xml.util.CXLNamespace;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;

/**
 * Methods to create the XML representation (a resource element) of a ResourceLink and vice
 * versa: its id, name, description, type, reference to the stored resource and URL as
 * attributes; texts that XML can't hold are Base64 encoded.
 */
public class ResourceLinkXMLHelper
{
	private ResourceLinkXMLHelper()
	{
	}

	/**
	 * Creates the link the resource element describes.
	 * @throws InvalidParameterXcp if its reference to the stored resource can't be read
	 */
	public static ResourceLink fromXML(OMElement e) throws InvalidParameterXcp
	{
		if (!CXLNamespace.RESOURCE.getLocalPart().equals(e.getQName().getLocalPart()))
			throw new IllegalArgumentException(e.getQName() + ": Wrong element name. Expected " + CXLNamespace.RESOURCE);
		String id = XMLHelper.getAttributeValue(e, CXLNamespace.ID);
		// A link without an id attribute gets a fresh id each time it is read.
		ResourceLink rl = id == null ? new ResourceLink() : new ResourceLink(new ObjectId(id));
		String s;
		// Name, description and URL are decoded only if they were encoded, matching add() below.
		// Format and reference are written and read as plain text.
		if ((s = XMLHelper.getAttributeValue(e, CXLNamespace.NAME)) != null)
			rl.setResourceName(XMLHelper.b64decodeIfNeeded(s));
		if ((s = XMLHelper.getAttributeValue(e, CXLNamespace.DESCRIPTION)) != null)
			rl.setResourceDescription(XMLHelper.b64decodeIfNeeded(s));
		if ((s = XMLHelper.getAttributeValue(e, CXLNamespace.FORMAT)) != null)
			rl.setCachedResourceMIMEType(s);
		if ((s = XMLHelper.getAttributeValue(e, CXLNamespace.REFERENCE)) != null)
			rl.setResourceReferenceRef(new ResourceReference(s));
		if ((s = XMLHelper.getAttributeValue(e, CXLNamespace.FILE)) != null)
			rl.setURLString(XMLHelper.b64decodeIfNeeded(s));
		return rl;
	}

	/**
	 * Creates the resource element of the link.
	 */
	public static OMElement toXML(ResourceLink rl)
	{
		OMFactory fac = OMAbstractFactory.getOMFactory();
		OMElement e = XMLHelper.createOMElement(fac, CXLNamespace.RESOURCE);
		// The id is always written, so a link read back keeps its identity.
		e.addAttribute(CXLNamespace.ID.getLocalPart(), rl.getId().toString(), null);
		add(e, CXLNamespace.NAME.getLocalPart(), rl.getResourceName());
		add(e, CXLNamespace.DESCRIPTION.getLocalPart(), rl.getResourceDescription());
		MIMEType mt = rl.getCachedResourceMIMEType();
		if (mt != null)
			e.addAttribute(CXLNamespace.FORMAT.getLocalPart(), mt.toString(), null);
		if (rl.getResourceReferenceRef() != null)
			e.addAttribute(CXLNamespace.REFERENCE.getLocalPart(), rl.getResourceReferenceRef().toString(), null);
		add(e, CXLNamespace.FILE.getLocalPart(), rl.getURLString());
		return e;
	}

	private static void add(OMElement e, String name, String value)
	{
		// A null value writes no attribute; fromXML then leaves the link's default in place.
		if (value != null)
			e.addAttribute(name, XMLHelper.b64encodeIfNeeded(value), null);
	}
}
