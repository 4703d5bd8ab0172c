/*
 * Turns a map's presentations into a presentation-list element and back. Both directions walk the
 * same three nested levels in the same order: presentations, their slides, and the ids of the
 * graphical entities each slide shows. Names of presentations and slides go through XMLHelper's
 * Base64 check both ways, while ids are written as plain text. Reading skips child elements with
 * other names at every level, so unknown content is dropped rather than rejected.
 */
package nlk.xml.presentation;

import java.util.Enumeration;
import java.util.Iterator;

import nlk.base.ObjectId;
import nlk.presentation.Presentation;
import nlk.presentation.PresentationList;
import nlk.presentation.Slide;
import nlk.xml.util.CXLNamespace;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;

/**
 * Methods to create the XML representation of a map's presentations part and vice versa:
 * <pre>
 * &lt;presentation-list&gt;
 *   &lt;presentation name&gt;
 *     &lt;slide id name&gt; &lt;slide-entity entity-id="id of a graphical entity shown"/&gt; ... &lt;/slide&gt;
 *   &lt;/presentation&gt;
 * &lt;/presentation-list&gt;
 * </pre>
 */
public class PresentationXMLHelper
{
	private PresentationXMLHelper()
	{
	}

	/**
	 * Creates the presentations the XML describes.
	 */
	public static PresentationList fromXML(OMElement xml)
	{
		// Only the local name is compared, so a presentation-list in any namespace is accepted.
		if (!CXLNamespace.PRESENTATION_LIST.getLocalPart().equals(xml.getQName().getLocalPart()))
			throw new IllegalArgumentException(xml.getQName() + ": Wrong element name. Expected " + CXLNamespace.PRESENTATION_LIST);
		PresentationList list = new PresentationList();
		for (Iterator ip = xml.getChildElements(); ip.hasNext();) {
			OMElement pe = (OMElement)ip.next();
			if (!CXLNamespace.PRESENTATION.getLocalPart().equals(pe.getQName().getLocalPart()))
				continue;
			String name = XMLHelper.getAttributeValue(pe, CXLNamespace.NAME);
			// A presentation without a name attribute gets a null name, not an empty one; toXML
			// leaves the attribute out for a null name, so null survives a round trip.
			Presentation p = new Presentation(name == null ? null : XMLHelper.b64decodeIfNeeded(name));
			for (Iterator is = pe.getChildElements(); is.hasNext();) {
				OMElement se = (OMElement)is.next();
				if (!CXLNamespace.SLIDE.getLocalPart().equals(se.getQName().getLocalPart()))
					continue;
				String id = XMLHelper.getAttributeValue(se, CXLNamespace.ID);
				String sname = XMLHelper.getAttributeValue(se, CXLNamespace.NAME);
				// A slide without an id gets a new ObjectId, so each read of such XML gives that
				// slide a different id; toXML writes every slide's id, so slides it wrote keep
				// theirs.
				Slide slide = new Slide(id == null ? new ObjectId() : new ObjectId(id),
					sname == null ? null : XMLHelper.b64decodeIfNeeded(sname));
				for (Iterator ie = se.getChildElements(); ie.hasNext();) {
					OMElement ee = (OMElement)ie.next();
					// The entity id is read before the element name is checked; an entity is added
					// only when the element is a slide-entity and also has the attribute.
					String eid = XMLHelper.getAttributeValue(ee, CXLNamespace.ENTITY_ID);
					if (CXLNamespace.SLIDE_ENTITY.getLocalPart().equals(ee.getQName().getLocalPart()) && eid != null)
						slide.add(new ObjectId(eid));
				}
				p.add(slide);
			}
			list.add(p);
		}
		return list;
	}

	/**
	 * Creates the XML of the presentations.
	 */
	public static OMElement toXML(PresentationList list)
	{
		OMFactory fac = OMAbstractFactory.getOMFactory();
		OMElement le = XMLHelper.createOMElement(fac, CXLNamespace.PRESENTATION_LIST);
		for (Enumeration ep = list.elements(); ep.hasMoreElements();) {
			Presentation p = (Presentation)ep.nextElement();
			OMElement pe = XMLHelper.createOMElement(fac, CXLNamespace.PRESENTATION);
			if (p.getName() != null)
				pe.addAttribute(CXLNamespace.NAME.getLocalPart(), XMLHelper.b64encodeIfNeeded(p.getName()), null);
			for (Enumeration es = p.elements(); es.hasMoreElements();) {
				Slide slide = (Slide)es.nextElement();
				OMElement se = XMLHelper.createOMElement(fac, CXLNamespace.SLIDE);
				se.addAttribute(CXLNamespace.ID.getLocalPart(), slide.getId().toString(), null);
				if (slide.getName() != null)
					se.addAttribute(CXLNamespace.NAME.getLocalPart(), XMLHelper.b64encodeIfNeeded(slide.getName()), null);
				for (Enumeration ee = slide.elements(); ee.hasMoreElements();) {
					OMElement e = XMLHelper.createOMElement(fac, CXLNamespace.SLIDE_ENTITY);
					// Each entity is written in its toString form, which fromXML reads back as an
					// ObjectId.
					e.addAttribute(CXLNamespace.ENTITY_ID.getLocalPart(), ee.nextElement().toString(), null);
					se.addChild(e);
				}
				pe.addChild(se);
			}
			le.addChild(pe);
		}
		return le;
	}
}
