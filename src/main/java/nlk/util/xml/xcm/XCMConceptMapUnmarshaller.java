/*
 * Rebuilds a concept map from the XML written by the XCM marshaller, using a SAX parser with this
 * object as its content handler. startElement routes conceptMap, storableObject and property
 * elements to private handlers: each storableObject element creates or reuses an object by id, and
 * each property after it is decoded and put into that current object. Objects are kept in maps by
 * id, so every mention of an id, before or after its own element, resolves to one instance. When
 * conceptMap closes, transients are updated and resource links resolved; unmarshall then returns
 * the ConceptMap found in idMap with its "map:" prefix removed.
 */
package nlk.util.xml.xcm;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.StorableObject;
import nlk.util.xml.ConceptMapUnmarshaller;
import nlk.util.xml.MarshallingException;
import nlk.util.xml.ResourceHandler;

import org.apache.xerces.impl.dv.util.Base64;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class unmarshalls a ConceptMap from XML
 */
public class XCMConceptMapUnmarshaller implements ConceptMapUnmarshaller, ContentHandler, XCMVocabulary {

protected ResourceHandler rh;
/**
 * idMap keys objects by id string; ResourceInfo objects go into resourceInfoIDMap instead, so the
 * same id string can name one ResourceInfo and one other object.
 */
private Map idMap, resourceInfoIDMap;
/**
 * The object whose storableObject element is open; property elements fill it. It is null between
 * elements, and stays null for an element whose class could not be loaded.
 */
private StorableObject storableObject;

/**
 * Constructor
 */
public XCMConceptMapUnmarshaller() {

	this(null);

}

/**
 * Constructor
 * @param rh ResourceHandler
 */
public XCMConceptMapUnmarshaller(ResourceHandler rh) {

	this.rh = rh;

}

/**
 * Parses the stream and returns the concept map found in it.
 */
public ConceptMap unmarshall(InputStream is) throws MarshallingException {

	// Fresh maps on each call let one instance be reused, but calls must not overlap because all
	// parse state lives in fields.
	idMap = new HashMap();
	resourceInfoIDMap = new HashMap();
	try {
		XMLReader xmlReader = new SAXParser();
		// External entities and the external DTD are switched off, so the parse reads only the
		// given stream.
		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		xmlReader.setContentHandler(this);
		InputSource inputSource = new InputSource(is);
		xmlReader.parse(inputSource);
	} catch (Exception e) {
		e.printStackTrace();
		throw new MarshallingException(e);
	}
	// The map's id is not known here, so the ConceptMap is found by type; a failure in
	// makeConsistent is printed and the map is still returned.
	for (Iterator i = idMap.entrySet().iterator(); i.hasNext();) {
		Map.Entry entry = (Map.Entry) i.next();
		Object value = entry.getValue();
		if (value instanceof ConceptMap) {
			ConceptMap cm = (ConceptMap) value;
			try {
				cm.makeConsistent();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ObjectId oid = cm.getId();
			// Removes the prefix added while reading, for example "map:42" becomes "42"; 4 is the
			// length of "map:".
			if (oid.toString().startsWith("map:"))
				cm.setIdToNewId(new ObjectId(oid.toString().substring(4)));
			return cm;
		}
	}
	// Reached when no object in idMap is a ConceptMap.
	throw new MarshallingException("no concept map");
}

private void startConceptMap() throws SAXException {
	System.out.println("start concept map");
}

/**
 * Updates transients of all read objects and resolves resource links.
 */
private void endConceptMap() throws SAXException {
	System.out.println("end concept map");
	// Runs only after every element has been read, so all references exist. Only idMap is walked,
	// so ResourceInfo objects get no updateTransients call here; each object's failure is
	// swallowed so the rest are still processed.
	for (Iterator i = idMap.entrySet().iterator(); i.hasNext();) {
		Map.Entry entry = (Map.Entry) i.next();
		StorableObject so = (StorableObject) entry.getValue();
		try {
			so.updateTransients();
		} catch (Exception e) {
			// ignored
		}
		if (so instanceof ResourceLink) {
			resourceLink((ResourceLink) so);
		}
	}

}

private void startStorableObject(String id, String subClass) throws SAXException {
	// A ConceptMap's own id gets the same "map:" prefix that property gives references to it; both
	// sides must agree or the map and its references become two different objects.
	if (subClass.equals("nlk.base.ConceptMap") && !id.startsWith("map:"))
		id = "map:" + id;
	try {
		// On an unknown class the catch leaves storableObject null, so that element's properties
		// are skipped.
		storableObject = createStorableObject(id, Class.forName(subClass));
	} catch (ClassNotFoundException cnfe) {
		System.out.println("warning: " + subClass + " not found and is being removed.");
	}
}

private void endStorableObject() throws SAXException {

	storableObject = null;

}

/**
 * Decodes a property and puts it into the current storable object.
 */
private void property(String name, String subClass, String encoding) throws SAXException {
	if (storableObject == null)
		return;

	if (subClass.equals("nlk.base.ConceptMap") && !encoding.startsWith("map:"))
		encoding = "map:" + encoding;
	if (storableObject.getClass().getName().equals("nlk.base.ConceptMap") && name.equals("_id")
			&& subClass.equals("nlk.base.ObjectId") && !encoding.startsWith("map:"))
		encoding = "map:" + encoding;

	// Turns each "^linebreak$" marker back into "\n", checking '$' ten characters on and
	// "linebreak" in between, then replacing 11 characters: "a^linebreak$b" becomes "a\nb". Since
	// the marshaller wrote both '\n' and '\r' as the marker, a '\r' comes back as '\n'.
	if (name.equals("_phrase")) {
		StringBuffer sb = new StringBuffer(encoding);
		for (int n = 0; n < sb.length(); n++) {
			if (sb.charAt(n) == '^') {
				if ((n + 10) < sb.length() && sb.charAt(n + 10) == '$'
						&& sb.substring(n + 1, n + 10).equals("linebreak")) {
					sb.replace(n, n + 11, "\n");
				}
			}
		}
		encoding = sb.toString();
	}

	encoding = encoding

	.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&").replaceAll("&apos;", "\'").replaceAll(
			"&quot;", "\"");

	Class c = null;
	Class supc = null;

	try {
		// The class is loaded without being initialized; the check below limits the subclass
		// attribute to StorableObject types and the value classes accepted by isAllowedValueClass,
		// otherwise the parse stops.
		c = Class.forName(subClass, false, getClass().getClassLoader());
		supc = Class.forName("nlk.base.StorableObject");
	} catch (ClassNotFoundException cnfe) {
		throw new SAXException(cnfe);
	}

	if (!supc.isAssignableFrom(c) && !isAllowedValueClass(c))
		throw new SAXException("unsupported property class " + subClass);

	// StorableObject values are references by id, resolved through createStorableObject so they
	// share the one instance, even if its element comes later.
	if (supc.isAssignableFrom(c)) {
		storableObject.put(name, createStorableObject(encoding, c));
	} else {
		storableObject.put(name, instantiateClass(c, encoding));
	}

}

/**
 * Value classes that may be created from a property encoding.
 */
public static boolean isAllowedValueClass(Class c) {
	// A prefix match: any class in an nlk. or java.lang. package passes, such as
	// java.lang.Integer, which instantiateClass then builds through its String constructor.
	String n = c.getName();
	return n.startsWith("nlk.") || n.startsWith("java.lang.") || n.equals("java.net.URL")
			|| n.equals("java.util.Locale");
}

/**
 * Resolves the link's relative URL through the resource handler.
 */
private void resourceLink(ResourceLink rl) throws SAXException {

	if (rh != null) {
		// Only links with a relative URL are changed; this link takes the resource reference of
		// the object that rh.resource returns for that URL.
		URL url = rl.getResourceReferenceRef().getRelativeURL();
		if (url != null) {
			try {
				rl.setResourceReferenceRef(rh.resource(url).getResourceReferenceRef());
			} catch (IOException ioe) {
				System.out.println("no resource link for " + url);
			}

		}
	}

}

/**
 * Creates a value object; icons are decoded from Base64, other classes use a String constructor.
 */
private Object instantiateClass(Class classToInstantiate, String constructorArg) throws SAXException {

	try {
		if (classToInstantiate.getName().equals("nlk.base.ExtImageIcon") || 
				classToInstantiate.getName().equals("nlk.base.ExtIcon")) {
			// Icons are stored as Base64 text of their bytes, matching the marshaller, and need a
			// byte[] constructor; every other value class needs a public String constructor. Any
			// reflective failure becomes a SAXException.
			Constructor c = classToInstantiate.getConstructor(new Class[] {byte[].class});
			return c.newInstance(new Object[] {Base64.decode(constructorArg)});
		}
		Constructor c = classToInstantiate.getConstructor(new Class[] {Class.forName("java.lang.String")});
		return c.newInstance(new Object[] {constructorArg});
	} catch (Exception e) {
		throw new SAXException(e);
	}

}

/**
 * @param c
 */
private StorableObject createStorableObject(String id, Class c) throws SAXException {

	Object obj = null;
	// Whichever mention of an id comes first, element or reference, creates the object through its
	// ObjectId constructor, so its class decides the instance's class and later mentions reuse it.
	if (c.getName().equals("nlk.base.ResourceInfo"))
		obj = resourceInfoIDMap.get(id);
	else
		obj = idMap.get(id);
	if (obj == null) {
		// create and stash
		try {
			Constructor cons = c.getConstructor(new Class[] {Class.forName("nlk.base.ObjectId")});
			obj = cons.newInstance(new Object[] {new ObjectId(id)});
			if (c.getName().equals("nlk.base.ResourceInfo"))
				resourceInfoIDMap.put(id, obj);
			else
				idMap.put(id, obj);
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}
	return (StorableObject) obj;

}

/**
 * @param locator
 */
public void setDocumentLocator(Locator locator) {
}

/**
 * @throws SAXException
 */
public void startDocument() throws SAXException {

}

/**
 * @throws SAXException
 */
public void endDocument() throws SAXException {
}

/**
 * @param prefix
 * @param uri
 * @throws SAXException
 */
public void startPrefixMapping(String prefix, String uri) throws SAXException {
}

/**
 * @param prefix
 * @throws SAXException
 */
public void endPrefixMapping(String prefix) throws SAXException {
}

/**
 * @param namespaceURI
 * @param localName
 * @param qName
 * @param atts
 * @throws SAXException
 */
public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
	// Elements with other names are ignored.
	if (localName.equals("conceptMap"))
		startConceptMap();
	else if (localName.equals("storableObject"))
		startStorableObject(atts.getValue("id"), atts.getValue("subclass"));
	else if (localName.equals("property"))
		property(atts.getValue("name"), atts.getValue("subclass"), atts
				.getValue("encoding"));
}

/**
 * @param namespaceURI
 * @param localName
 * @param qName
 * @throws SAXException
 */
public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	// Only the close of conceptMap starts the resolving pass; closing storableObject clears the
	// current object so stray properties are dropped.
	if (localName.equals("conceptMap"))
		endConceptMap();
	else if (localName.equals("storableObject"))
		endStorableObject();
	else if (localName.equals("property")) {
		// closing property
	}
}

/**
 * @param ch
 * @param start
 * @param length
 * @throws SAXException
 */
public void characters(char[] ch, int start, int length) throws SAXException {
}

/**
 * @param ch
 * @param start
 * @param length
 * @throws SAXException
 */
public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
}

/**
 * @param target
 * @param data
 * @throws SAXException
 */
public void processingInstruction(String target, String data) throws SAXException {
}

/**
 * @param name
 * @throws SAXException
 */
public void skippedEntity(String name) throws SAXException {
}

}
