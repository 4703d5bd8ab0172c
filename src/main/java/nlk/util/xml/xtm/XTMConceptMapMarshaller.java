package nlk.util.xml.xtm;

import edu.uwf.xtm.XTMVocabulary;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.util.xml.ConceptMapMarshaller;
import nlk.util.xml.MarshallingException;
import nlk.util.xml.ResourceHandler;

/**
 * Writes a concept map as an XTM 1.0 topic map, in the form XTMConceptMapUnmarshaller reads
 * back: every concept and linking phrase is a topic (typed by the concept or linking phrase
 * subject), each with its label as base name and its linked resources as occurrences; each
 * linking phrase is an association typed by its topic, whose members are the concepts joined to
 * it, with the role telling whether the connection comes in to the phrase or goes out of it.
 * Only what a topic map can hold is written: positions and styles are lost.
 */
public class XTMConceptMapMarshaller implements ConceptMapMarshaller, XTMVocabulary, XTMConceptMapSubjectIndicators
{
	protected ResourceHandler rh;
	/**
	 * Set by each marshall call, so one instance must not write two maps at the same time.
	 */
	private Writer writer;

	public XTMConceptMapMarshaller()
	{
		this(null);
	}

	public XTMConceptMapMarshaller(ResourceHandler rh)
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

	public void marshall(ConceptMap cm, OutputStream os) throws MarshallingException
	{
		try {
			// os is wrapped but never closed; the final flush pushes the buffered bytes through
			// and the stream stays the caller's.
			writer = new OutputStreamWriter(new BufferedOutputStream(os), "UTF-8");
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			writer.write("<" + TOPIC_MAP + " xmlns=\"" + XTM_NAMESPACE + "\" xmlns:xlink=\"" + XLINK_NAMESPACE + "\">\n");
			// All topics are written before any association, so each topic an association refers
			// to appears earlier in the document.
			for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();)
				writeTopic((Node)e.nextElement(), CONCEPT_INDICATOR);
			for (Enumeration e = cm.getLinkingPhraseRefs(); e.hasMoreElements();)
				writeTopic((Node)e.nextElement(), LINKING_PHRASE_INDICATOR);
			for (Enumeration e = cm.getLinkingPhraseRefs(); e.hasMoreElements();)
				writeAssociation((LinkingPhrase)e.nextElement());
			writer.write("</" + TOPIC_MAP + ">\n");
			writer.flush();
		} catch (IOException e) {
			// Only IO errors are wrapped; runtime errors from the map pass through as they are.
			throw new MarshallingException(e);
		}
	}

	/** the topic id of a node */
	private static String topicId(Node n)
	{
		// Every character but letters, digits, '_', '.' and '-' becomes '_', and the 't' makes the
		// id start with a letter: "12:5" gives "t12_5".
		return "t" + n.getId().toString().replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	private void writeTopic(Node n, String type) throws IOException
	{
		writer.write(" <" + TOPIC + " " + ID + "=\"" + esc(topicId(n)) + "\">\n");
		writer.write("  <" + INSTANCE_OF + "><" + SUBJECT_INDICATOR_REF + " xlink:" + HREF + "=\"" + esc(type) + "\"/></" + INSTANCE_OF + ">\n");
		writer.write("  <" + BASE_NAME + "><" + BASE_NAME_STRING + ">" + esc(n.getLabel()) + "</" + BASE_NAME_STRING + "></" + BASE_NAME + ">\n");
		// Without a resource handler, no occurrences are written.
		if (rh != null) {
			for (Enumeration eg = n.getResourceGroupRefs(); eg.hasMoreElements();) {
				ResourceGroup rg = (ResourceGroup)eg.nextElement();
				for (Enumeration el = rg.getResourceLinkRefs(); el.hasMoreElements();) {
					ResourceLink rl = (ResourceLink)el.nextElement();
					URL url = null;
					try {
						url = rh.resource(rl);
					} catch (Exception x) {
						System.out.println("no url for " + rl);
					}
					if (url != null)
						writer.write("  <" + OCCURRENCE + "><" + RESOURCE_REF + " xlink:" + HREF + "=\"" + esc(url.toString()) + "\"/></" + OCCURRENCE + ">\n");
				}
			}
		}
		writer.write(" </" + TOPIC + ">\n");
	}

	private void writeAssociation(LinkingPhrase lp) throws IOException
	{
		// The "a" prefix keeps the association id apart from every topic id, which always starts
		// with "t".
		writer.write(" <" + ASSOCIATION + " " + ID + "=\"a" + esc(topicId(lp)) + "\">\n");
		writer.write("  <" + INSTANCE_OF + "><" + TOPIC_REF + " xlink:" + HREF + "=\"#" + esc(topicId(lp)) + "\"/></" + INSTANCE_OF + ">\n");
		for (Enumeration e = lp.getIncomingConnectionRefs(); e.hasMoreElements();)
			writeMember(((Connection)e.nextElement()).getFirstNodeRef(), INCOMING_INDICATOR);
		for (Enumeration e = lp.getOutgoingConnectionRefs(); e.hasMoreElements();)
			writeMember(((Connection)e.nextElement()).getSecondNodeRef(), OUTGOING_INDICATOR);
		writer.write(" </" + ASSOCIATION + ">\n");
	}

	private void writeMember(Node n, String role) throws IOException
	{
		// a topic map's members are concepts: a phrase joined to a phrase is left out
		if (!(n instanceof Concept))
			return;
		writer.write("  <" + MEMBER + ">\n");
		writer.write("   <" + ROLE_SPEC + "><" + SUBJECT_INDICATOR_REF + " xlink:" + HREF + "=\"" + esc(role) + "\"/></" + ROLE_SPEC + ">\n");
		writer.write("   <" + TOPIC_REF + " xlink:" + HREF + "=\"#" + esc(topicId(n)) + "\"/>\n");
		writer.write("  </" + MEMBER + ">\n");
	}

	/** escapes the characters XML gives a meaning */
	private static String esc(String s)
	{
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Apostrophes are left alone, which holds as every attribute written here is quoted
			// with double quotes.
			if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '&')
				sb.append("&amp;");
			else if (c == '"')
				sb.append("&quot;");
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
