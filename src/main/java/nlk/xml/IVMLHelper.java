package nlk.xml;

import core.util.CoreProgressDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import nlk.annotate.Annotations;
import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.dtclient.DTLinksPart;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resio.ResioXcp;
import nlk.mapHistory.MapHistory;
import nlk.presentation.PresentationList;
import nlk.soup.client.SoupClient;
import nlk.xml.annotate.AnnotationsXMLHelper;
import nlk.xml.dt.DTLinksPartXMLHelper;
import nlk.xml.presentation.PresentationXMLHelper;
import nlk.xml.soup.SoupClientXMLHelper;
import nlk.xml.util.CXLNamespace;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMElement;
import org.xml.sax.SAXException;

/**
 * Writes a map with its parts as IVML and reads it back. An IVML document holds the map in CXL
 * and, beside it, the parts stored with the map, each in its own XML form:
 * <pre>
 * &lt;ivml&gt;
 *   &lt;cmap&gt; the map (CXL) &lt;/cmap&gt;
 *   &lt;annotations&gt; ... &lt;/annotations&gt;                       (part "Annotations")
 *   &lt;presentation-list&gt; ... &lt;/presentation-list&gt;           (part "presentation")
 *   &lt;discussion-thread-list&gt; ... &lt;/discussion-thread-list&gt; (part "DiscussionThreadInfo")
 *   &lt;soup-client/&gt;                                          (part "soup_client_part")
 * &lt;/ivml&gt;
 * </pre>
 * Reading turns the document back into CXL (an XSL transformation picks the cmap element) and
 * hands out the map through a ResourceReader whose secondary readers hold the parts, as the part
 * readers of the modules expect them.
 */
public class IVMLHelper
{
	/**
	 * The part names are the keys of the secondary readers that toCXL hands out; the module
	 * readers look the parts up by them.
	 */
	public static final String ANNOTATIONS_PART = "Annotations";
	public static final String PRESENTATION_PART = "presentation";
	public static final String DT_PART = "DiscussionThreadInfo";
	public static final String SOUP_PART = "soup_client_part";

	/** picks the cmap element of an IVML document, as a CXL document */
	private static final String STYLESHEET =
		"<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
		+ " xmlns:c=\"" + CXLNamespace.NAMESPACE + "\">"
		+ "<xsl:output method=\"xml\" encoding=\"UTF-8\"/>"
		+ "<xsl:template match=\"/\"><xsl:copy-of select=\"/c:ivml/c:cmap\"/></xsl:template>"
		+ "</xsl:stylesheet>";

	private IVMLHelper()
	{
	}

	/**
	 * Writes the map and the parts given (any may be null) as IVML to the file. The map history
	 * has no XML form and is not written.
	 */
	public static void toIVML(File file, ConceptMap cm, Annotations annotations, PresentationList presentations,
		DTLinksPart dtLinks, SoupClient soupClient, MapHistory mapHistory, CoreProgressDialog progress)
		throws IOException, XMLStreamException
	{
		// The stream is closed in the finally block, so the file is released even when the map or
		// a part fails to serialize.
		OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
		try {
			XMLStreamWriter w = XMLHelper.createXMLStreamWriter(os, CXLExporter.ENCODING);
			w.writeStartDocument(CXLExporter.ENCODING, "1.0");
			CXLNamespace.defaultNamespacePrefixesAlreadySet(w);
			w.writeStartElement(CXLNamespace.NAMESPACE, CXLNamespace.IVML.getLocalPart());
			CXLNamespace.writeDefaultCXLNamespaces(w);
			// The map comes first as the cmap element the stylesheet copies out. The parts may
			// follow in any order, since toCXL tells them apart by element name.
			CXLExporter.writeMap(w, cm);
			// Once the dialog reports an abort, the remaining parts are skipped but the root is
			// still closed, so the file stays well formed and lacks only the later parts.
			if (annotations != null && !aborted(progress))
				AnnotationsXMLHelper.toXML(annotations).serialize(w);
			if (presentations != null && !aborted(progress))
				PresentationXMLHelper.toXML(presentations).serialize(w);
			if (dtLinks != null && !aborted(progress))
				DTLinksPartXMLHelper.toXML(dtLinks).serialize(w);
			if (soupClient != null && !aborted(progress))
				SoupClientXMLHelper.toXML(soupClient).serialize(w);
			w.writeEndElement();
			w.writeEndDocument();
			w.flush();
		} finally {
			os.close();
		}
	}

	/**
	 * A null progress means there is no dialog, which never counts as aborted.
	 */
	private static boolean aborted(CoreProgressDialog progress)
	{
		return progress != null && progress.checkAbort();
	}

	/**
	 * Reads the IVML file: returns a reader of its map (named after the file) whose secondary
	 * readers hold the parts found; null when the reading was aborted.
	 */
	public static ResourceReader toCXL(File file, CoreProgressDialog progress)
		throws IOException, TransformerException, XMLStreamException, DuplicateElementXcp, InvalidParameterXcp
	{
		// the map: the cmap element, as a CXL document
		Transformer t = TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(STYLESHEET)));
		ByteArrayOutputStream cxl = new ByteArrayOutputStream();
		// The file is read twice: here by the transformation for the map, and below as a tree for
		// the parts.
		t.transform(new StreamSource(file), new StreamResult(cxl));
		if (aborted(progress))
			return null;
		ConceptMap cm;
		try {
			// A parse failure of the extracted CXL is reported as an IOException that keeps its
			// cause.
			cm = CXLImporter.getDecodedMapWithXcp(new ByteArrayInputStream(cxl.toByteArray()));
		} catch (SAXException e) {
			throw new IOException("the IVML file holds no map: " + e.getMessage(), e);
		}
		ResourceInfo ri = cm.getResourceInfoRef();
		if (ri == null) {
			String name = file.getName();
			// The name is the file name without its last extension: "map.v2.ivml" gives "map.v2".
			// A name whose only dot is at index 0, such as ".ivml", is kept whole.
			if (name.lastIndexOf('.') > 0)
				name = name.substring(0, name.lastIndexOf('.'));
			ri = new ResourceInfo(cm, name, "", "", "", new nlk.base.MIMEType("x-cmap", "x-storable"));
			cm.setResourceInfoRef(ri);
		}

		// the parts
		Hashtable parts = new Hashtable();
		InputStream is = new FileInputStream(file);
		try {
			OMElement root = XMLHelper.loadXML(is);
			if (root == null)
				throw new IOException("not an IVML file: " + file);
			// Children of unknown names, the cmap among them, are skipped. A repeated part element
			// replaces the earlier one in the table. The loop stops at an abort.
			for (Iterator it = root.getChildElements(); it.hasNext() && !aborted(progress);) {
				OMElement e = (OMElement)it.next();
				String n = e.getQName().getLocalPart();
				if (n.equals(CXLNamespace.ANNOTATIONS.getLocalPart()))
					parts.put(ANNOTATIONS_PART, new ObjectReader(AnnotationsXMLHelper.fromXML(e, cm.getId()), null));
				else if (n.equals(CXLNamespace.PRESENTATION_LIST.getLocalPart()))
					parts.put(PRESENTATION_PART, new ObjectReader(PresentationXMLHelper.fromXML(e), null));
				else if (n.equals(CXLNamespace.DISCUSSION_THREAD_LIST.getLocalPart()))
					parts.put(DT_PART, new ObjectReader(DTLinksPartXMLHelper.fromXML(e, ri.getId()), null));
				else if (n.equals(CXLNamespace.SOUP_CLIENT.getLocalPart()))
					parts.put(SOUP_PART, new ObjectReader(SoupClientXMLHelper.fromXML(e), null));
			}
		} finally {
			is.close();
		}
		// After an abort the caller gets null rather than a map with only some of its parts.
		if (aborted(progress))
			return null;
		// Only the map's reader carries resource info; the part readers are built with null.
		ObjectReader rr = new ObjectReader(cm, ri);
		rr.putSecondaryResourceReaders(parts);
		return rr;
	}

	/**
	 * Returns whether the map of the IVML file is to be moved so that its content starts at the top
	 * left: when its nodes all lie far right of or below the origin (the map was cut out of a larger
	 * one). Content reaching left of or above the origin is moved when the map is read.
	 */
	public static boolean needsFixingPositions(File file)
	{
		try {
			InputStream is = new FileInputStream(file);
			OMElement root;
			try {
				root = XMLHelper.loadXML(is);
				// build() reads the whole tree before the stream is closed, because the tree is
				// walked after the finally block.
				root.build();
			} finally {
				is.close();
			}
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
			boolean bAny = false;
			for (Iterator ic = root.getChildElements(); ic.hasNext();) {
				OMElement cmap = (OMElement)ic.next();
				if (!cmap.getQName().getLocalPart().equals(CXLNamespace.CMAP.getLocalPart()))
					continue;
				for (Iterator im = cmap.getChildElements(); im.hasNext();) {
					OMElement map = (OMElement)im.next();
					if (!map.getQName().getLocalPart().equals(CXLNamespace.MAP.getLocalPart()))
						continue;
					for (Iterator il = map.getChildElements(); il.hasNext();) {
						OMElement list = (OMElement)il.next();
						// Every child of each list under the map with both x and y counts.
						// Children lacking either one are ignored.
						for (Iterator ia = list.getChildElements(); ia.hasNext();) {
							OMElement a = (OMElement)ia.next();
							String x = XMLHelper.getAttributeValue(a, CXLNamespace.X), y = XMLHelper.getAttributeValue(a, CXLNamespace.Y);
							if (x == null || y == null)
								continue;
							bAny = true;
							minX = Math.min(minX, Integer.parseInt(x.trim()));
							minY = Math.min(minY, Integer.parseInt(y.trim()));
						}
					}
				}
			}
			// Nodes at (2500, 300) and (3000, 100) give minX 2500 > 2000, so the result is true;
			// one axis is enough. A map without positions gives false.
			return bAny && (minX > FAR_FROM_ORIGIN || minY > FAR_FROM_ORIGIN);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** how far the content may start from the origin before it is moved there */
	private static final int FAR_FROM_ORIGIN = 2000;

	/**
	 * A reader of a resource (or part) already read into memory: it hands out the object, and its
	 * serialized bytes for the stream methods.
	 */
	public static class ObjectReader implements ResourceReader
	{
		private final Object _object;
		private final ResourceInfo _ri;
		private Hashtable _secondary = new Hashtable();
		private final Hashtable _values = new Hashtable();
		/**
		 * The object is serialized once, on first use, and the bytes are cached. Changes made to
		 * the object afterwards are not reflected. A non-serializable object makes the stream
		 * methods throw.
		 */
		private byte[] _bytes = null;
		private final ObjectId _tokenId = new ObjectId();
		/**
		 * This one stream is shared by readResourceBytes, so each call continues where the last
		 * one stopped and gets -1 at the end. getInputStream gives a fresh stream every time.
		 */
		private ByteArrayInputStream _in = null;

		public ObjectReader(Object o, ResourceInfo ri)
		{
			_object = o;
			_ri = ri;
		}

		public Resource readResource() throws IOException, ResioXcp
		{
			// Only map objects pass here. Parts such as a presentation list throw ResioXcp and are
			// read through readObject.
			if (!(_object instanceof Resource))
				throw new ResioXcp("not a resource: " + _object);
			return (Resource)_object;
		}

		public void readResource(String newFileName) throws IOException, ResioXcp
		{
			OutputStream os = new FileOutputStream(newFileName);
			try {
				os.write(bytes());
			} finally {
				os.close();
			}
		}

		public Object readObject() throws IOException, ResioXcp
		{
			return _object;
		}

		public int readResourceBytes(byte[] b, int offset, int length) throws IOException, ResioXcp
		{
			if (_in == null)
				_in = new ByteArrayInputStream(bytes());
			return _in.read(b, offset, length);
		}

		public InputStream getInputStream() throws IOException, ResioXcp
		{
			return new ByteArrayInputStream(bytes());
		}

		public long getResourceLength() throws ResioXcp
		{
			try {
				return bytes().length;
			} catch (IOException e) {
				throw new ResioXcp(e.getMessage());
			}
		}

		private byte[] bytes() throws IOException
		{
			if (_bytes == null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(_object);
				oos.close();
				_bytes = bos.toByteArray();
			}
			return _bytes;
		}

		public void closeResource()
		{
		}

		public ResourceInfo getResourceInfo()
		{
			return _ri;
		}

		public URL getURLToResource() throws MalformedURLException
		{
			return _ri == null ? null : _ri.getURLToResource();
		}

		public ObjectId getTokenId()
		{
			return _tokenId;
		}

		public Hashtable getSecondaryResourceReaders()
		{
			return _secondary;
		}

		public void putSecondaryResourceReaders(Hashtable h)
		{
			// A null table becomes an empty one, so getSecondaryResourceReaders never returns
			// null. The table given is kept, not copied.
			_secondary = h == null ? new Hashtable() : h;
		}

		public Object put(Object key, Serializable value)
		{
			// A null value removes the key, since a Hashtable holds no null values.
			return value == null ? _values.remove(key) : _values.put(key, value);
		}

		public Object get(Object key)
		{
			return _values.get(key);
		}
	}
}
