package nlk.wsServer.util;

import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.util.CMapComponent;

/**
 * <p>Encodes a concept map as XML for the search services:</p>
 * <pre>
 * &lt;cmap&gt;
 *   &lt;concept id="..." label="..."/&gt;          (each concept, in the map's order)
 *   &lt;linkingPhrase id="..." label="..."/&gt;
 *   &lt;connection from="id" to="id"/&gt;           (each connection, from its first to its second node)
 * &lt;/cmap&gt;
 * </pre>
 * <p>us.quadenia.cmapsearch.util.parsers.XmlEncMapParser reads it.</p>
 */
public class XmlMapEncoder
{
	public XmlMapEncoder(ConceptMap cm)
	{
		_encoded = encode(cm);
	}

	/** Encodes the map shown in the component. */
	public XmlMapEncoder(CMapComponent cmc)
	{
		this(cmc.getGraphicalConceptMapRef().getConceptMapRef());
	}

	public String getEncodedMap() { return _encoded; }

	protected static String encode(ConceptMap cm)
	{
		StringBuffer sb = new StringBuffer("<cmap>");
		for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements(); ) {
			Concept c = (Concept)e.nextElement();
			sb.append("<concept id=\"").append(xml(c.getId().toString())).append("\" label=\"")
				.append(xml(c.getLabel())).append("\"/>");
		}
		for (Enumeration e = cm.getLinkingPhraseRefs(); e.hasMoreElements(); ) {
			LinkingPhrase lp = (LinkingPhrase)e.nextElement();
			sb.append("<linkingPhrase id=\"").append(xml(lp.getId().toString())).append("\" label=\"")
				.append(xml(lp.getLabel())).append("\"/>");
		}
		for (Enumeration e = cm.getConnectionRefs(); e.hasMoreElements(); ) {
			Connection c = (Connection)e.nextElement();
			Node n1 = c.getFirstNodeRef();
			Node n2 = c.getSecondNodeRef();
			if (n1 == null || n2 == null)
				continue;
			sb.append("<connection from=\"").append(xml(n1.getId().toString())).append("\" to=\"")
				.append(xml(n2.getId().toString())).append("\"/>");
		}
		sb.append("</cmap>");
		return sb.toString();
	}

	protected static String xml(String s)
	{
		if (s == null)
			return "";
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
	}

	protected String _encoded;
}
