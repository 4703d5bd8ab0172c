package nlk.xml;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.xml.base.ResourceInfoXMLHelper;
import nlk.xml.util.CXLNamespace;
import nlk.xml.util.XMLHelper;

/**
 * Writes a concept map in CXL, the XML exchange format of maps, as CXLImporter reads it back:
 * <pre>
 * &lt;cmap&gt;
 *   &lt;res-meta&gt; the map's description (Dublin Core) &lt;/res-meta&gt;
 *   &lt;map width height&gt;
 *     &lt;concept-list&gt; &lt;concept id label parent-id?/&gt; ... &lt;/concept-list&gt;
 *     &lt;linking-phrase-list&gt; &lt;linking-phrase id label parent-id?/&gt; ... &lt;/linking-phrase-list&gt;
 *     &lt;connection-list&gt; &lt;connection id from-id to-id bidirectional?/&gt; ... &lt;/connection-list&gt;
 *     &lt;resource-group-list&gt; &lt;resource-group id parent-id&gt; &lt;resource .../&gt; &lt;/resource-group&gt; &lt;/resource-group-list&gt;
 *     &lt;concept-appearance-list&gt; &lt;concept-appearance id x y expanded?/&gt; ... &lt;/concept-appearance-list&gt;
 *     &lt;linking-phrase-appearance-list&gt; ... &lt;/linking-phrase-appearance-list&gt;
 *     &lt;connection-appearance-list&gt; &lt;connection-appearance id/&gt; ... &lt;/connection-appearance-list&gt;
 *   &lt;/map&gt;
 * &lt;/cmap&gt;
 * </pre>
 * Ids are the entities' ids; an appearance has the id of the entity it shows. Texts that XML
 * can't hold are written Base64 encoded (XMLHelper.b64encodeIfNeeded).
 */
public class CXLExporter
{
	/** the encoding CXL is written in */
	public static final String ENCODING = "UTF-8";

	/** the MIME type of CXL documents */
	public static final String CXL_MIME_TYPE = "application/cmap+xml";

	/**
	 * Only static methods; no instances.
	 */
	private CXLExporter()
	{
	}

	/**
	 * Writes the map to the file at the given path.
	 *
	 * @param separateImages whether images of the map go to files of their own beside the map
	 * @param overwriteImages whether such image files may replace existing ones
	 * @return the paths of the files written, the map's first
	 */
	public static String[] writeEncodedMap(ConceptMap cm, String path, boolean separateImages,
		boolean overwriteImages) throws IOException, XMLStreamException
	{
		// FileOutputStream creates or truncates the file; when writing fails, close still runs and
		// the partly written file stays.
		OutputStream os = new BufferedOutputStream(new FileOutputStream(path));
		try {
			writeEncodedMap(cm, os);
			os.flush();
		} finally {
			os.close();
		}
		// the map's own views hold no images that CXL carries, so the map is the only file
		return new String[] { path };
	}

	/**
	 * Writes the map as CXL to the stream (which stays open).
	 */
	public static void writeEncodedMap(ConceptMap cm, OutputStream os) throws XMLStreamException
	{
		// Checked before anything is written, so a null map leaves the stream untouched.
		if (cm == null)
			throw new NullPointerException("cm");
		XMLStreamWriter w = XMLHelper.createXMLStreamWriter(os, ENCODING);
		w.writeStartDocument(ENCODING, "1.0");
		writeMap(w, cm);
		w.writeEndDocument();
		// Pushes the writer's buffered output into os without closing it, so the caller can go on
		// using the stream.
		w.flush();
	}

	/**
	 * Writes the map's cmap element to the writer (declaring the CXL namespaces on it unless the
	 * writer already binds them), e.g. as a part of a larger document.
	 */
	public static void writeMap(XMLStreamWriter w, ConceptMap cm) throws XMLStreamException
	{
		// Asked before cmap is started, so it reflects only bindings from an enclosing document.
		boolean bNamespacesSet = CXLNamespace.defaultNamespacePrefixesAlreadySet(w);
		start(w, CXLNamespace.CMAP);
		// StAX takes namespace declarations and attributes only right after a start tag, so they
		// must precede the res-meta child.
		if (!bNamespacesSet)
			CXLNamespace.writeDefaultCXLNamespaces(w);

		ResourceInfo ri = cm.getResourceInfoRef();
		if (ri != null)
			ResourceInfoXMLHelper.toXML(w, ri, true);

		GraphicalConceptMap gcm = null;
		// Width, height and the appearance lists are written only when the selected view is a
		// GraphicalConceptMap; without them CXLImporter places the nodes itself.
		GraphicalEntity sel = cm.getSelectedGraphicalRepRef();
		if (sel instanceof GraphicalConceptMap)
			gcm = (GraphicalConceptMap)sel;

		start(w, CXLNamespace.MAP);
		if (gcm != null) {
			// As attributes of map these must come before the first list starts.
			attr(w, CXLNamespace.WIDTH, Integer.toString(gcm.getCanvasWidth()));
			attr(w, CXLNamespace.HEIGHT, Integer.toString(gcm.getCanvasHeight()));
		}

		writeNodes(w, CXLNamespace.CONCEPT_LIST, CXLNamespace.CONCEPT, cm.getConceptRefs());
		writeNodes(w, CXLNamespace.LINKING_PHRASE_LIST, CXLNamespace.LINKING_PHRASE, cm.getLinkingPhraseRefs());

		start(w, CXLNamespace.CONNECTION_LIST);
		for (Enumeration e = cm.getConnectionRefs(); e.hasMoreElements();) {
			Connection c = (Connection)e.nextElement();
			// A connection missing an end is left out: CXLImporter requires from-id and to-id.
			if (c.getFirstNodeRef() == null || c.getSecondNodeRef() == null)
				continue;
			// writeEmptyElement leaves the tag open, so the attr calls below still land on this
			// element.
			empty(w, CXLNamespace.CONNECTION);
			attr(w, CXLNamespace.ID, c.getId().toString());
			attr(w, CXLNamespace.FROM_ID, c.getFirstNodeRef().getId().toString());
			attr(w, CXLNamespace.TO_ID, c.getSecondNodeRef().getId().toString());
			if (c.isBidirectional())
				attr(w, CXLNamespace.BIDIRECTIONAL, "true");
		}
		w.writeEndElement();

		writeResourceGroups(w, cm);

		if (gcm != null) {
			writeAppearances(w, gcm, CXLNamespace.CONCEPT_APPEARANCE_LIST, CXLNamespace.CONCEPT_APPEARANCE, cm.getConceptRefs());
			writeAppearances(w, gcm, CXLNamespace.LINKING_PHRASE_APPEARANCE_LIST, CXLNamespace.LINKING_PHRASE_APPEARANCE, cm.getLinkingPhraseRefs());
			// CXLImporter reads only concept and linking-phrase appearances; connection views are
			// rebuilt on import.
			writeAppearances(w, gcm, CXLNamespace.CONNECTION_APPEARANCE_LIST, CXLNamespace.CONNECTION_APPEARANCE, cm.getConnectionRefs());
		}

		w.writeEndElement(); // map
		w.writeEndElement(); // cmap
	}

	private static void writeNodes(XMLStreamWriter w, QName list, QName item, Enumeration nodes) throws XMLStreamException
	{
		start(w, list);
		while (nodes.hasMoreElements()) {
			Node n = (Node)nodes.nextElement();
			empty(w, item);
			attr(w, CXLNamespace.ID, n.getId().toString());
			// A null label is written as "" and so read back as "".
			attr(w, CXLNamespace.LABEL, XMLHelper.b64encodeIfNeeded(n.getLabel() == null ? "" : n.getLabel()));
			if (n.getParentBigNodeRef() != null)
				attr(w, CXLNamespace.PARENT_ID, n.getParentBigNodeRef().getId().toString());
		}
		w.writeEndElement();
	}

	private static void writeResourceGroups(XMLStreamWriter w, ConceptMap cm) throws XMLStreamException
	{
		start(w, CXLNamespace.RESOURCE_GROUP_LIST);
		// Fresh enumerations: the ones handed to writeNodes are used up.
		Enumeration[] nodeLists = { cm.getConceptRefs(), cm.getLinkingPhraseRefs() };
		for (int i = 0; i < nodeLists.length; i++) {
			while (nodeLists[i].hasMoreElements()) {
				Node n = (Node)nodeLists[i].nextElement();
				for (Enumeration eg = n.getResourceGroupRefs(); eg.hasMoreElements();) {
					ResourceGroup rg = (ResourceGroup)eg.nextElement();
					start(w, CXLNamespace.RESOURCE_GROUP);
					attr(w, CXLNamespace.ID, rg.getId().toString());
					// The group's parent-id is its node's id; CXLImporter drops groups whose
					// parent it doesn't know.
					attr(w, CXLNamespace.PARENT_ID, n.getId().toString());
					for (Enumeration el = rg.getResourceLinkRefs(); el.hasMoreElements();)
						writeResource(w, (ResourceLink)el.nextElement());
					w.writeEndElement();
				}
			}
		}
		w.writeEndElement();
	}

	private static void writeResource(XMLStreamWriter w, ResourceLink rl) throws XMLStreamException
	{
		empty(w, CXLNamespace.RESOURCE);
		attr(w, CXLNamespace.ID, rl.getId().toString());
		attrIf(w, CXLNamespace.NAME, rl.getResourceName());
		attrIf(w, CXLNamespace.DESCRIPTION, rl.getResourceDescription());
		// The format is written as is, not Base64 encoded, and read back as is.
		MIMEType mt = rl.getCachedResourceMIMEType();
		if (mt != null)
			attr(w, CXLNamespace.FORMAT, mt.toString());
		ResourceReference rr = rl.getResourceReferenceRef();
		if (rr != null)
			attr(w, CXLNamespace.REFERENCE, rr.toString());
		attrIf(w, CXLNamespace.FILE, rl.getURLString());
	}

	private static void writeAppearances(XMLStreamWriter w, GraphicalConceptMap gcm, QName list, QName item,
		Enumeration entities) throws XMLStreamException
	{
		start(w, list);
		while (entities.hasMoreElements()) {
			Entity e = (Entity)entities.nextElement();
			GraphicalEntity ge;
			try {
				// An entity without a view in this map, or whose lookup throws, gets no
				// appearance.
				ge = e.getGraphicalRepRef(gcm.getId());
			} catch (Exception x) {
				continue;
			}
			if (ge == null)
				continue;
			empty(w, item);
			attr(w, CXLNamespace.ID, e.getId().toString());
			if (ge instanceof GraphicalNode) {
				GraphicalNode gn = (GraphicalNode)ge;
				attr(w, CXLNamespace.X, Integer.toString(gn.getX()));
				attr(w, CXLNamespace.Y, Integer.toString(gn.getY()));
				// The size is written only when both sides are positive.
				if (gn.getWidth() > 0 && gn.getHeight() > 0) {
					attr(w, CXLNamespace.WIDTH, Integer.toString(gn.getWidth()));
					attr(w, CXLNamespace.HEIGHT, Integer.toString(gn.getHeight()));
				}
				// CXLImporter reads a missing expanded as false.
				if (((Node)e).isBigNode())
					attr(w, CXLNamespace.EXPANDED, Boolean.toString(gn.isExpanded()));
			}
		}
		w.writeEndElement();
	}

	private static void start(XMLStreamWriter w, QName q) throws XMLStreamException
	{
		w.writeStartElement(q.getNamespaceURI(), q.getLocalPart());
	}

	private static void empty(XMLStreamWriter w, QName q) throws XMLStreamException
	{
		w.writeEmptyElement(q.getNamespaceURI(), q.getLocalPart());
	}

	private static void attr(XMLStreamWriter w, QName q, String value) throws XMLStreamException
	{
		// Attributes carry no namespace, only q's local name.
		w.writeAttribute(q.getLocalPart(), value);
	}

	private static void attrIf(XMLStreamWriter w, QName q, String value) throws XMLStreamException
	{
		if (value != null)
			attr(w, q, XMLHelper.b64encodeIfNeeded(value));
	}
}
