/*
 * Reads a concept map from an XTM topic map by running a Xerces SAX parser over the stream. The
 * inner Dispatcher turns each start and end of a known XTM element into the matching XTMHandler
 * call on a new XTMConceptMapBuilder. It gathers the text of base name strings and resource data
 * between their tags, and it rejects any document whose first element is not topicMap. unmarshall
 * returns the map the builder holds once the parse is done, and every parser or handler error
 * leaves as a MarshallingException.
 */
package nlk.util.xml.xtm;

import edu.uwf.xtm.XTMException;
import edu.uwf.xtm.XTMHandler;
import edu.uwf.xtm.XTMVocabulary;

import java.io.InputStream;

import nlk.base.ConceptMap;
import nlk.util.xml.ConceptMapUnmarshaller;
import nlk.util.xml.MarshallingException;
import nlk.util.xml.ResourceHandler;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a concept map from an XTM 1.0 topic map: the document is parsed and each of its elements
 * handed to an XTMConceptMapBuilder, which builds the map.
 */
public class XTMConceptMapUnmarshaller implements ConceptMapUnmarshaller, XTMVocabulary
{
	/**
	 * May be null; it is passed to the builder at the start of each unmarshall call, so setting it
	 * affects only later calls.
	 */
	protected ResourceHandler rh;

	public XTMConceptMapUnmarshaller()
	{
		this(null);
	}

	public XTMConceptMapUnmarshaller(ResourceHandler rh)
	{
		this.rh = rh;
	}

	public ResourceHandler getResourceHandler()
	{
		return rh;
	}

	public void setResourceHandler(ResourceHandler rh)
	{
		this.rh = rh;
	}

	/**
	 * Parses the topic map and returns the map built from it; throws when the stream is not a
	 * topic map.
	 */
	public ConceptMap unmarshall(InputStream is) throws MarshallingException
	{
		// A new builder for each call keeps no state from an earlier parse.
		XTMConceptMapBuilder builder = new XTMConceptMapBuilder();
		builder.setResourceHandler(rh);
		try {
			XMLReader xmlReader = new SAXParser();
			// Namespace processing makes the parser report local names, which the Dispatcher
			// compares against the XTM vocabulary.
			xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
			// External general entities, parameter entities and the external DTD are not loaded,
			// so the parse reads only what the given stream holds.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			xmlReader.setContentHandler(new Dispatcher(builder));
			xmlReader.parse(new InputSource(is));
			return builder.getConceptMap();
		} catch (SAXException e) {
			// Errors thrown from the Dispatcher reach here as XTMException wrapped in a
			// SAXException. Unwrapping passes the original cause, such as "not a topic map", on to
			// the MarshallingException.
			Exception x = e.getException();
			throw new MarshallingException(x != null ? x : e);
		} catch (Exception e) {
			// Any other failure, such as an IOException from the stream or an unrecognized parser
			// feature, is wrapped as it is.
			throw new MarshallingException(e);
		}
	}

	/**
	 * Hands the XTM elements to the handler; anything but a topic map is refused.
	 */
	static class Dispatcher extends DefaultHandler
	{
		private final XTMHandler h;
		/**
		 * Not null only between the start and end of a baseNameString or resourceData element, and
		 * textRef holds that element's id.
		 */
		private StringBuffer text = null;
		private String textRef = null;
		/**
		 * False until the first element is seen, which must be topicMap.
		 */
		private boolean bTopicMap = false;

		Dispatcher(XTMHandler h)
		{
			this.h = h;
		}

		private static String href(Attributes atts)
		{
			// Looks up href in the XLink namespace first, then by the literal prefixed name; the
			// result is null when neither is present.
			String s = atts.getValue(XLINK_NAMESPACE, HREF);
			return s != null ? s : atts.getValue("xlink:" + HREF);
		}

		private static String id(Attributes atts)
		{
			return atts.getValue(ID);
		}

		public void startElement(String uri, String local, String qName, Attributes atts) throws SAXException
		{
			// Uses the local name when the parser gives one and falls back to the qualified name
			// otherwise.
			String n = (local == null || local.length() == 0) ? qName : local;
			try {
				if (!bTopicMap) {
					// A document whose root is anything else fails at once. Elements after the
					// root that match no branch below are ignored.
					if (!TOPIC_MAP.equals(n))
						throw new XTMException("not a topic map: <" + qName + ">");
					bTopicMap = true;
					h.startTopicMap(id(atts), atts.getValue("xml:base"));
				} else if (TOPIC.equals(n))
					h.startTopic(id(atts));
				else if (TOPIC_REF.equals(n))
					h.topicRef(href(atts), href(atts));
				else if (SUBJECT_INDICATOR_REF.equals(n))
					h.subjectIndicatorRef(href(atts), href(atts));
				else if (SUBJECT_IDENTITY.equals(n))
					h.startSubjectIdentity(id(atts));
				else if (INSTANCE_OF.equals(n))
					h.startInstanceOf(id(atts));
				else if (SCOPE.equals(n))
					h.startScope(id(atts));
				else if (BASE_NAME.equals(n))
					h.startBaseName(id(atts));
				else if (VARIANT.equals(n))
					h.startVariant(id(atts));
				else if (VARIANT_NAME.equals(n))
					h.startVariantName(id(atts));
				else if (PARAMETERS.equals(n))
					h.startParameters(id(atts));
				else if (ASSOCIATION.equals(n))
					h.startAssociation(id(atts));
				else if (MEMBER.equals(n))
					h.startMember(id(atts));
				else if (ROLE_SPEC.equals(n))
					h.startRoleSpec(id(atts));
				else if (OCCURRENCE.equals(n))
					h.startOccurrence(id(atts));
				else if (RESOURCE_REF.equals(n))
					h.resourceRef(href(atts), href(atts));
				else if (MERGE_MAP.equals(n))
					h.startMergeMap(href(atts), null);
				else if (BASE_NAME_STRING.equals(n) || RESOURCE_DATA.equals(n)) {
					// Starts a new buffer, so text from an earlier element is never carried over.
					text = new StringBuffer();
					textRef = id(atts);
				}
			} catch (XTMException e) {
				throw new SAXException(e);
			}
		}

		public void characters(char[] ch, int start, int length)
		{
			// Character data outside a collecting element is dropped.
			if (text != null)
				text.append(ch, start, length);
		}

		public void endElement(String uri, String local, String qName) throws SAXException
		{
			String n = (local == null || local.length() == 0) ? qName : local;
			try {
				if (TOPIC_MAP.equals(n))
					h.endTopicMap();
				else if (TOPIC.equals(n))
					h.endTopic();
				else if (SUBJECT_IDENTITY.equals(n))
					h.endSubjectIdentity();
				else if (INSTANCE_OF.equals(n))
					h.endInstanceOf();
				else if (SCOPE.equals(n))
					h.endScope();
				else if (BASE_NAME.equals(n))
					h.endBaseName();
				else if (VARIANT.equals(n))
					h.endVariant();
				else if (VARIANT_NAME.equals(n))
					h.endVariantName();
				else if (PARAMETERS.equals(n))
					h.endParameters();
				else if (ASSOCIATION.equals(n))
					h.endAssociation();
				else if (MEMBER.equals(n))
					h.endMember();
				else if (ROLE_SPEC.equals(n))
					h.endRoleSpec();
				else if (OCCURRENCE.equals(n))
					h.endOccurrence();
				else if (MERGE_MAP.equals(n))
					h.endMergeMap();
				else if (BASE_NAME_STRING.equals(n)) {
					// An element with no content gives "". Clearing the buffer stops later
					// characters from being collected.
					h.baseNameString(textRef, text == null ? "" : text.toString());
					text = null;
				} else if (RESOURCE_DATA.equals(n)) {
					h.resourceData(textRef, text == null ? "" : text.toString());
					text = null;
				}
			} catch (XTMException e) {
				// Wrapped so SAX can carry it; unmarshall unwraps it again.
				throw new SAXException(e);
			}
		}
	}
}
