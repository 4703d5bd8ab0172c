package nlk.xml.annotate;

import nlk.annotate.AnnotateGraphicalEntity;
import nlk.base.ObjectId;
import nlk.exception.InvalidParameterXcp;
import nlk.xml.util.CXLNamespace;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;

/**
 * A helper class to encode/decode the appearance of an annotation (its note) to/from XML: an
 * annotation-appearance element with the id, position and size as attributes.
 */
public class AnnotateGraphicalEntityXMLHelper
{
	/**
	 * Creates the note described by the XML; missing attributes keep the note's defaults.
	 * @throws InvalidParameterXcp for a negative position or a size that is not positive
	 */
	static public AnnotateGraphicalEntity fromXML(OMElement xml) throws InvalidParameterXcp
	{
		// The element name is compared ignoring case, unlike in the other part helpers.
		if (!(CXLNamespace.ANNOTATION_APPEARANCE.getLocalPart().equalsIgnoreCase(xml.getQName().getLocalPart())))
			throw new IllegalArgumentException(xml.getQName() + ": Wrong element name. Expected " + CXLNamespace.ANNOTATION_APPEARANCE);
		String id = XMLHelper.getAttributeValue(xml, CXLNamespace.ID);
		// An element without an id gives the note a new id.
		AnnotateGraphicalEntity age = (id != null) ? new AnnotateGraphicalEntity(new ObjectId(id)) : new AnnotateGraphicalEntity();
		try {
			// Each current value is passed as the default, so a missing attribute keeps it. A
			// non-numeric value becomes InvalidParameterXcp.
			age.setX(XMLHelper.getAttributeValue(xml, CXLNamespace.X, age.getX()));
			age.setY(XMLHelper.getAttributeValue(xml, CXLNamespace.Y, age.getY()));
			age.setWidth(XMLHelper.getAttributeValue(xml, CXLNamespace.WIDTH, age.getWidth()));
			age.setHeight(XMLHelper.getAttributeValue(xml, CXLNamespace.HEIGHT, age.getHeight()));
		} catch (NumberFormatException e) {
			throw new InvalidParameterXcp(e.getMessage(), e);
		}
		return age;
	}

	/**
	 * Serializes the appearance of an annotation; its id is the id of the annotation it shows
	 * (as fromXML of the annotations pairs them), without a "ge:" prefix.
	 */
	static public OMElement toXML(AnnotateGraphicalEntity age)
	{
		OMFactory omFactory = OMAbstractFactory.getOMFactory();
		OMElement element = XMLHelper.createOMElement(omFactory, CXLNamespace.ANNOTATION_APPEARANCE);
		// The id written is that of the annotated entity when there is one, else the note's own. A
		// leading "ge:" is dropped ("ge:abc" becomes "abc"), so a note read back has the bare id.
		String id = age.getEntityRef() != null ? age.getEntityRef().getId().toString() : age.getId().toString();
		if (id.startsWith("ge:"))
			id = id.substring(3);
		element.addAttribute(CXLNamespace.ID.getLocalPart(), id, null);
		element.addAttribute(CXLNamespace.X.getLocalPart(), Integer.toString(age.getX()), null);
		element.addAttribute(CXLNamespace.Y.getLocalPart(), Integer.toString(age.getY()), null);
		element.addAttribute(CXLNamespace.WIDTH.getLocalPart(), Integer.toString(age.getWidth()), null);
		element.addAttribute(CXLNamespace.HEIGHT.getLocalPart(), Integer.toString(age.getHeight()), null);
		return element;
	}
}
