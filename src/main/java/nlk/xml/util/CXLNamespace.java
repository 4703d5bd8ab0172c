package nlk.xml.util;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The element and attribute names of CXL, the XML exchange format of concept maps, and the
 * namespaces a CXL document declares (CXL itself, Dublin Core, Dublin Core terms and vCard).
 */
public class CXLNamespace
{
	/**
	 * URI of every element made by q(); the attributes made by a() carry no namespace.
	 */
	public static final String NAMESPACE = "http://maptools.example/xml/cmap/";
	/** CXL elements are written in the default namespace */
	public static final String PREFIX = "";

	// the document
	public static final QName CMAP = q("cmap");
	public static final QName RESOURCE_META = q("res-meta");
	public static final QName MAP = q("map");

	// the map's entities
	public static final QName CONCEPT_LIST = q("concept-list");
	public static final QName CONCEPT = q("concept");
	public static final QName LINKING_PHRASE_LIST = q("linking-phrase-list");
	public static final QName LINKING_PHRASE = q("linking-phrase");
	public static final QName CONNECTION_LIST = q("connection-list");
	public static final QName CONNECTION = q("connection");
	public static final QName RESOURCE_GROUP_LIST = q("resource-group-list");
	public static final QName RESOURCE_GROUP = q("resource-group");
	public static final QName RESOURCE = q("resource");

	// how they are shown
	public static final QName CONCEPT_APPEARANCE_LIST = q("concept-appearance-list");
	public static final QName CONCEPT_APPEARANCE = q("concept-appearance");
	public static final QName LINKING_PHRASE_APPEARANCE_LIST = q("linking-phrase-appearance-list");
	public static final QName LINKING_PHRASE_APPEARANCE = q("linking-phrase-appearance");
	public static final QName CONNECTION_APPEARANCE_LIST = q("connection-appearance-list");
	public static final QName CONNECTION_APPEARANCE = q("connection-appearance");
	public static final QName IMAGE_LIST = q("image-list");
	public static final QName IMAGE = q("image");

	// annotations
	public static final QName ANNOTATIONS = q("annotations");
	public static final QName ANNOTATION_LIST = q("annotation-list");
	public static final QName ANNOTATION = q("annotation");
	public static final QName ANNOTATION_APPEARANCE_LIST = q("annotation-appearance-list");
	public static final QName ANNOTATION_APPEARANCE = q("annotation-appearance");
	public static final QName ASSOCIATED_ENTITY = q("associated-entity");

	// the other parts of a map (presentations, discussion threads, soups)
	public static final QName PRESENTATION_LIST = q("presentation-list");
	public static final QName PRESENTATION = q("presentation");
	public static final QName SLIDE = q("slide");
	public static final QName SLIDE_ENTITY = q("slide-entity");
	public static final QName DISCUSSION_THREAD_LIST = q("discussion-thread-list");
	public static final QName DISCUSSION_THREADS = q("discussion-threads");
	public static final QName SOUP_CLIENT = q("soup-client");
	public static final QName SOUP_LOCATION = q("soup-location");
	public static final QName SOUP_INFO = q("soup-info");
	public static final QName SOUP_USER = q("soup-user");
	public static final QName PUBLISHED_CLAIM = q("published-claim");
	public static final QName IVML = q("ivml");

	// resource metadata of aliases
	public static final QName TARGET_TITLE = q("target-title");
	public static final QName TARGET_FORMAT = q("target-format");
	public static final QName TARGET_TYPE = q("target-type");
	public static final QName TARGET_LOCATION = q("target-location");
	public static final QName TARGET_IDENTIFIER = q("target-identifier");

	// attributes (written without namespace)
	public static final QName ID = a("id");
	public static final QName LABEL = a("label");
	public static final QName TEXT = a("text");
	public static final QName AUTHOR = a("author");
	public static final QName EMAIL = a("email");
	public static final QName ENTITY_ID = a("entity-id");
	public static final QName FROM_ID = a("from-id");
	public static final QName TO_ID = a("to-id");
	public static final QName X = a("x");
	public static final QName Y = a("y");
	public static final QName WIDTH = a("width");
	public static final QName HEIGHT = a("height");
	public static final QName BIDIRECTIONAL = a("bidirectional");
	public static final QName PARENT_ID = a("parent-id");
	public static final QName EXPANDED = a("expanded");
	public static final QName NAME = a("name");
	public static final QName DESCRIPTION = a("description");
	public static final QName FORMAT = a("format");
	public static final QName REFERENCE = a("reference");
	public static final QName FILE = a("file");

	private CXLNamespace()
	{
	}

	private static QName q(String local)
	{
		// Empty prefix, so these elements are written unprefixed and need the default namespace
		// bound to NAMESPACE, as bindPrefixes() does.
		return new QName(NAMESPACE, local, PREFIX);
	}

	private static QName a(String local)
	{
		// An unprefixed XML attribute never takes the default namespace, so CXL attributes must
		// have an empty namespace URI to match what a reader reports.
		return new QName("", local);
	}

	/**
	 * Returns whether the writer already binds the CXL namespaces (the default namespace to CXL,
	 * and the prefixes of Dublin Core, Dublin Core terms and vCard); if so, the current element
	 * need not declare them again. If not, they are bound now (without being declared), so the
	 * next element can be started by namespace and writeDefaultCXLNamespaces() then declares them
	 * on it.
	 */
	public static boolean defaultNamespacePrefixesAlreadySet(XMLStreamWriter writer)
	{
		NamespaceContext nc = writer.getNamespaceContext();
		// All four bindings must hold; if any one is missing (or there is no context), all four
		// are bound again.
		boolean bSet = nc != null
			&& NAMESPACE.equals(nc.getNamespaceURI(PREFIX))
			&& DublinCoreNamespace.NAMESPACE.equals(nc.getNamespaceURI(DublinCoreNamespace.PREFIX))
			&& DublinCoreTermsNamespace.NAMESPACE.equals(nc.getNamespaceURI(DublinCoreTermsNamespace.PREFIX))
			&& vCardNamespace.NAMESPACE.equals(nc.getNamespaceURI(vCardNamespace.PREFIX));
		if (!bSet) {
			try {
				bindPrefixes(writer);
			} catch (XMLStreamException e) {
				// A failed binding is only printed, and the result stays false.
				e.printStackTrace();
			}
		}
		// Reports the state before binding, so a second call on the same writer returns true.
		return bSet;
	}

	private static void bindPrefixes(XMLStreamWriter writer) throws XMLStreamException
	{
		writer.setDefaultNamespace(NAMESPACE);
		writer.setPrefix(DublinCoreNamespace.PREFIX, DublinCoreNamespace.NAMESPACE);
		writer.setPrefix(DublinCoreTermsNamespace.PREFIX, DublinCoreTermsNamespace.NAMESPACE);
		writer.setPrefix(vCardNamespace.PREFIX, vCardNamespace.NAMESPACE);
	}

	/**
	 * Declares the CXL namespaces on the element just started (right after writeStartElement) and
	 * binds them in the writer, so that the elements below are written with these prefixes.
	 */
	public static void writeDefaultCXLNamespaces(XMLStreamWriter writer) throws XMLStreamException
	{
		// Binding comes first so the prefixes are in the writer's context whatever it does with a
		// written declaration; the declarations themselves must directly follow writeStartElement,
		// before any content.
		bindPrefixes(writer);
		writer.writeDefaultNamespace(NAMESPACE);
		writer.writeNamespace(DublinCoreNamespace.PREFIX, DublinCoreNamespace.NAMESPACE);
		writer.writeNamespace(DublinCoreTermsNamespace.PREFIX, DublinCoreTermsNamespace.NAMESPACE);
		writer.writeNamespace(vCardNamespace.PREFIX, vCardNamespace.NAMESPACE);
	}
}
