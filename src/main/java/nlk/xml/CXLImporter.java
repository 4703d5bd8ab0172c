package nlk.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.QName;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.util.DefaultGraphicalRepresentationMaker;
import nlk.xml.base.ResourceInfoXMLHelper;
import nlk.xml.util.CXLNamespace;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMElement;
import org.xml.sax.SAXException;

/**
 * Reads a concept map from its CXL (XML) form, as CXLExporter writes it: the map's description,
 * its concepts, linking phrases, connections and resources, and the map's view (a
 * GraphicalConceptMap with the positions of its nodes). Elements it does not know are skipped.
 * <p>
 * When the document holds no positions, the nodes are placed in rows and the map carries the
 * transient value "HAS_ANY_POS_INFO" = Boolean.FALSE (the importing module then lays it out);
 * otherwise Boolean.TRUE.
 */
public class CXLImporter
{
	/** the transient key telling whether the document held positions of the nodes */
	public static final String HAS_ANY_POS_INFO = "HAS_ANY_POS_INFO";

	/**
	 * Hands the importer the stream of the CXL document and the streams of the files it refers
	 * to (by paths relative to the document), and closes them.
	 */
	public interface CXLInputStreamManager
	{
		/** the stream of the CXL document */
		InputStream getCXLFileInputStream();

		/** the stream of a file the document refers to, null if there is none */
		InputStream getRelativeObjectInputStream(String relativePath);

		/** closes the stream handed out under the name */
		void close(String name);

		/** closes the given stream handed out by this manager */
		void close(InputStream is);

		/** closes every stream handed out */
		void closeAllStreams();
	}

	private CXLImporter()
	{
	}

	/**
	 * The map read from the CXL stream, or null when it can't be read.
	 */
	public static ConceptMap getDecodedMap(InputStream is)
	{
		try {
			return getDecodedMapWithXcp(is);
		} catch (Exception e) {
			// Every failure is printed and becomes null, so callers can't tell an unreadable
			// document from any other error.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The map read from the CXL document of the stream manager; the document's stream is closed
	 * when done.
	 */
	public static ConceptMap getDecodedMapWithXcp(CXLInputStreamManager isMan) throws IOException, SAXException
	{
		InputStream is = isMan.getCXLFileInputStream();
		if (is == null)
			throw new IOException("no CXL stream");
		try {
			return getDecodedMapWithXcp(is);
		} finally {
			// Closed through the manager even when reading throws.
			isMan.close(is);
		}
	}

	/**
	 * The map read from the CXL stream; throws when it can't be read or is not CXL.
	 */
	public static ConceptMap getDecodedMapWithXcp(InputStream is) throws IOException, SAXException
	{
		OMElement root;
		try {
			root = XMLHelper.loadXML(is);
		} catch (Exception e) {
			// Any failure loading the XML becomes a SAXException carrying its cause.
			throw new SAXException(e.toString(), e instanceof Exception ? e : null);
		}
		// The root must be cmap; its namespace may be missing (see isA).
		if (root == null || !isA(root, CXLNamespace.CMAP))
			throw new SAXException("not a CXL document: " + (root == null ? "empty" : root.getQName().toString()));
		try {
			return decode(root);
		} catch (SAXException e) {
			throw e;
		} catch (RuntimeException e) {
			// a document whose content doesn't fit together (missing ids, bad numbers, ...)
			throw new SAXException(e.toString(), e);
		} catch (Exception e) {
			throw new SAXException(e.toString(), e);
		}
	}

	private static ConceptMap decode(OMElement root) throws Exception
	{
		ResourceInfo ri = null;
		OMElement map = null;
		// With several res-meta or map children, the last of each wins.
		for (Iterator it = root.getChildElements(); it.hasNext();) {
			OMElement e = (OMElement)it.next();
			if (isA(e, CXLNamespace.RESOURCE_META))
				ri = ResourceInfoXMLHelper.fromXML(e);
			else if (isA(e, CXLNamespace.MAP))
				map = e;
		}
		if (map == null)
			throw new SAXException("the CXL document holds no map");
		// the map keeps the id of the resource it was written from
		ConceptMap cm = (ri != null && ri.getResourceId() != null) ? new ConceptMap(ri.getResourceId()) : new ConceptMap();

		Hashtable nodes = new Hashtable();
		Hashtable parents = new Hashtable();
		Vector connections = new Vector();
		Vector groups = new Vector();
		Vector appearances = new Vector();
		// Every child of map is taken as a list and its entries are told apart by name alone, so
		// lists may come in any order or be mixed; an entry directly under map is not read.
		for (Iterator it = map.getChildElements(); it.hasNext();) {
			OMElement list = (OMElement)it.next();
			for (Iterator il = list.getChildElements(); il.hasNext();) {
				OMElement e = (OMElement)il.next();
				if (isA(e, CXLNamespace.CONCEPT) || isA(e, CXLNamespace.LINKING_PHRASE)) {
					String id = required(e, CXLNamespace.ID);
					String label = XMLHelper.b64decodeIfNeeded(value(e, CXLNamespace.LABEL));
					Node n = isA(e, CXLNamespace.CONCEPT) ? (Node)new Concept(new ObjectId(id)) : new LinkingPhrase(new ObjectId(id));
					n.setLabel(label == null ? "" : label);
					// Concepts and linking phrases share one id space; a repeated id rejects the
					// whole document.
					if (nodes.containsKey(id))
						throw new SAXException("two entities with id " + id);
					nodes.put(id, n);
					if (n instanceof Concept)
						cm.addConceptRef((Concept)n);
					else
						cm.addLinkingPhraseRef((LinkingPhrase)n);
					String parent = value(e, CXLNamespace.PARENT_ID);
					// Parents are resolved after all nodes are read, as a parent may come later in
					// the document.
					if (parent != null)
						parents.put(n, parent);
				} else if (isA(e, CXLNamespace.CONNECTION))
					connections.add(e);
				else if (isA(e, CXLNamespace.RESOURCE_GROUP))
					groups.add(e);
				else if (isA(e, CXLNamespace.CONCEPT_APPEARANCE) || isA(e, CXLNamespace.LINKING_PHRASE_APPEARANCE))
					appearances.add(e);
			}
		}

		// connections join nodes read above; one naming an unknown node is dropped
		for (int i = 0; i < connections.size(); i++) {
			OMElement e = (OMElement)connections.elementAt(i);
			// A missing from-id or to-id rejects the document; an id naming no node only drops the
			// connection.
			Node from = (Node)nodes.get(required(e, CXLNamespace.FROM_ID));
			Node to = (Node)nodes.get(required(e, CXLNamespace.TO_ID));
			if (from == null || to == null) {
				System.out.println("CXLImporter: connection " + value(e, CXLNamespace.ID) + " joins unknown nodes; dropped");
				continue;
			}
			Connection c = new Connection(from, to, cm);
			String id = value(e, CXLNamespace.ID);
			// Without an id the connection keeps the one it was made with.
			if (id != null)
				c.setIdToNewId(new ObjectId(id));
			c.setBidirectional(XMLHelper.getAttributeValue(e, CXLNamespace.BIDIRECTIONAL, false));
			cm.addConnectionRef(c);
			from.addOutgoingConnectionRef(c);
			to.addIncomingConnectionRef(c);
		}

		for (Iterator it = parents.keySet().iterator(); it.hasNext();) {
			Node n = (Node)it.next();
			// An unknown parent id leaves the node at the top level.
			Node big = (Node)nodes.get(parents.get(n));
			if (big != null)
				big.addNodeWithinBigNodeRef(n);
		}

		for (int i = 0; i < groups.size(); i++)
			readResourceGroup((OMElement)groups.elementAt(i), nodes);

		// the view: the nodes at their positions, then the connections between them
		GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
		// A missing or non-positive width or height leaves the view's default.
		int w = XMLHelper.getAttributeValue(map, CXLNamespace.WIDTH, -1);
		int h = XMLHelper.getAttributeValue(map, CXLNamespace.HEIGHT, -1);
		if (w > 0)
			gcm.setCanvasWidth(w);
		if (h > 0)
			gcm.setCanvasHeight(h);

		// the editor has no negative positions: a map reaching left of or above the origin is
		// moved right and down as a whole, keeping its layout
		int minX = 0, minY = 0;
		// minX and minY start at 0, so only negative coordinates shift the map: x values -40 and
		// 100 become 0 and 140. An appearance lacking x or y doesn't count; a non-numeric one
		// throws NumberFormatException, which getDecodedMapWithXcp turns into a SAXException.
		for (int i = 0; i < appearances.size(); i++) {
			OMElement e = (OMElement)appearances.elementAt(i);
			String x = value(e, CXLNamespace.X), y = value(e, CXLNamespace.Y);
			if (x != null && y != null) {
				minX = Math.min(minX, Integer.parseInt(x.trim()));
				minY = Math.min(minY, Integer.parseInt(y.trim()));
			}
		}
		boolean bAnyPos = false;
		for (int i = 0; i < appearances.size(); i++) {
			OMElement e = (OMElement)appearances.elementAt(i);
			Node n = (Node)nodes.get(required(e, CXLNamespace.ID));
			// An appearance naming no node is skipped; for a node the first appearance with a
			// position wins.
			if (n == null || rep(n, gcm) != null)
				continue;
			String x = value(e, CXLNamespace.X), y = value(e, CXLNamespace.Y);
			if (x == null || y == null)
				continue;
			GraphicalNode gn = (n instanceof Concept) ? (GraphicalNode)new GraphicalConcept((Concept)n)
				: new GraphicalLinkingPhrase((LinkingPhrase)n);
			gn.setX(Integer.parseInt(x.trim()) - minX);
			gn.setY(Integer.parseInt(y.trim()) - minY);
			gn.setExpandedStatus(XMLHelper.getAttributeValue(e, CXLNamespace.EXPANDED, false));
			gn.setGraphicalConceptMapRef(gcm);
			n.addGraphicalRepRef(gcm, gn);
			bAnyPos = true;
		}
		for (Iterator it = nodes.values().iterator(); it.hasNext();) {
			Node n = (Node)it.next();
			// Only when the document held some positions; otherwise no node has a view yet and the
			// maker lays them all out in rows.
			if (bAnyPos && rep(n, gcm) == null) {
				// a node shown without position: top left, where the user sees it
				GraphicalNode gn = (n instanceof Concept) ? (GraphicalNode)new GraphicalConcept((Concept)n)
					: new GraphicalLinkingPhrase((LinkingPhrase)n);
				gn.setX(0);
				gn.setY(0);
				gn.setGraphicalConceptMapRef(gcm);
				n.addGraphicalRepRef(gcm, gn);
			}
		}
		// the connections' views (and, without positions, the nodes' in rows)
		DefaultGraphicalRepresentationMaker.addDefaultGraphicalRepresentation(cm, true, null, null);
		// An empty map counts as having positions, since there is nothing to lay out.
		cm.putTrans(HAS_ANY_POS_INFO, bAnyPos || nodes.isEmpty() ? Boolean.TRUE : Boolean.FALSE);

		if (ri != null) {
			// The description takes the map's new id when the document gave it none.
			if (ri.getResourceId() == null)
				ri.setNewResourceId(cm.getId());
			ri.cacheResourceRef(cm);
			cm.setResourceInfoRef(ri);
		}
		// Last, so building the map does not count as a change.
		cm.clearModified();
		return cm;
	}

	private static void readResourceGroup(OMElement e, Hashtable nodes) throws Exception
	{
		// A missing parent-id rejects the document; an unknown one drops the whole group.
		Node n = (Node)nodes.get(required(e, CXLNamespace.PARENT_ID));
		if (n == null)
			return;
		String id = value(e, CXLNamespace.ID);
		ResourceGroup rg = id == null ? new ResourceGroup() : new ResourceGroup(new ObjectId(id));
		for (Iterator it = e.getChildElements(); it.hasNext();) {
			OMElement r = (OMElement)it.next();
			if (!isA(r, CXLNamespace.RESOURCE))
				continue;
			String rid = value(r, CXLNamespace.ID);
			ResourceLink rl = rid == null ? new ResourceLink() : new ResourceLink(new ObjectId(rid));
			String s;
			if ((s = value(r, CXLNamespace.NAME)) != null)
				rl.setResourceName(XMLHelper.b64decodeIfNeeded(s));
			if ((s = value(r, CXLNamespace.DESCRIPTION)) != null)
				rl.setResourceDescription(XMLHelper.b64decodeIfNeeded(s));
			if ((s = value(r, CXLNamespace.FORMAT)) != null)
				rl.setCachedResourceMIMEType(s);
			if ((s = value(r, CXLNamespace.REFERENCE)) != null)
				rl.setResourceReferenceRef(new ResourceReference(s));
			if ((s = value(r, CXLNamespace.FILE)) != null)
				rl.setURLString(XMLHelper.b64decodeIfNeeded(s));
			rl.setResourceGroupRef(rg);
			rg.addResourceLinkRef(rl);
		}
		n.addResourceGroupRef(rg);
		rg.setNodeRef(n);
	}

	private static GraphicalEntity rep(Entity e, GraphicalConceptMap gcm)
	{
		try {
			// A failing lookup counts as no view in this map.
			return e.getGraphicalRepRef(gcm.getId());
		} catch (Exception x) {
			return null;
		}
	}

	/** whether the element is the CXL element of the name (the namespace prefix is free) */
	private static boolean isA(OMElement e, QName q)
	{
		QName eq = e.getQName();
		// An element without namespace matches by local name alone; one in another namespace
		// doesn't.
		return q.getLocalPart().equals(eq.getLocalPart())
			&& (eq.getNamespaceURI() == null || eq.getNamespaceURI().length() == 0 || q.getNamespaceURI().equals(eq.getNamespaceURI()));
	}

	private static String value(OMElement e, QName q)
	{
		return XMLHelper.getAttributeValue(e, q);
	}

	private static String required(OMElement e, QName q) throws SAXException
	{
		String s = value(e, q);
		if (s == null)
			throw new SAXException("<" + e.getLocalName() + "> lacks the attribute " + q.getLocalPart());
		return s;
	}
}
