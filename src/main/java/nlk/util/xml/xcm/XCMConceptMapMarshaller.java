package nlk.util.xml.xcm;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import nlk.base.ConceptMap;
import nlk.base.ExtIcon;
import nlk.base.ExtImageIcon;
import nlk.base.GraphicalConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StorableObject;
import nlk.exception.InvalidParameterXcp;
import nlk.util.xml.ConceptMapMarshaller;
import nlk.util.xml.MarshallingException;
import nlk.util.xml.ResourceHandler;

import org.apache.xerces.impl.dv.util.Base64;

/**
 * This class marshalls a ConceptMap into XML.
 */
public class XCMConceptMapMarshaller implements ConceptMapMarshaller, XCMVocabulary {

protected ResourceHandler rh;
private Set objects;
private Writer writer;

/**
 * Constructor
 */
public XCMConceptMapMarshaller() {

	this(null);

}

/**
 * Constructor
 * @param rh ResourceHandler
 */
public XCMConceptMapMarshaller(ResourceHandler rh) {

	this.rh = rh;

}

/**
 * Get ResourceHandler
 * @return ResourceHandler
 */
public ResourceHandler getResourceHandler() {

	return rh;

}

/**
 * Set ResourceHandler
 * @param rh ResourceHandler
 */
public void setResourceHandler(ResourceHandler rh) {

	this.rh = rh;

}

/**
 * Writes the concept map and every storable object reachable from it as XML.
 */
public void marshall(ConceptMap cm, OutputStream os) throws MarshallingException {

	// walk all the classes and member variables that are of type storable
	// object.  Write out each class along with its member variables and 
	// convert each object to a String identity.
	objects = new HashSet();
	walkStorableObject(cm);

	
	// temporarily prefix the map's id with "map:" while writing; restored afterwards
	ObjectId cmOID = null;
	GraphicalConceptMap gcm = (GraphicalConceptMap)cm.getSelectedGraphicalRepRef();
	// The map takes a "map:" prefix only when its selected graphical representation has the same
	// id, so the two elements never share an id attribute.
	if(gcm != null && gcm.getId().toString().equals(cm.getId().toString())) {
		cmOID = cm.getId();
		cm.setIdToNewId(new ObjectId("map:"+cm.getId()));
	}

	// now write each object
	try {
	
		// The writer is UTF-8 to match the XML declaration on the next line. The writer is only
		// flushed and never closed, so the caller still owns and must close the stream.
		writer = new OutputStreamWriter(new BufferedOutputStream(os), "UTF-8");
		
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+"\n");
		writer.write("<conceptMap>"+"\n");
		// HashSet order is unspecified, so elements come out in arbitrary order. The unmarshaller
		// links objects by id, so order does not matter.
		Iterator it = objects.iterator();
		while (it.hasNext()) {
			StorableObject so = (StorableObject)it.next();
			writeStorableObject(so);			
			}
		
		writer.write("</conceptMap>"+"\n");
		writer.flush();
		// The original id is put back on success and on an IOException.
		if(cmOID != null) cm.setIdToNewId(cmOID);
	} catch (IOException ioe) {
		if(cmOID != null) cm.setIdToNewId(cmOID);
		throw new MarshallingException(ioe);
	}	

}

/**
 * Collects the object and all storable objects reachable from it.
 */
private void walkStorableObject(StorableObject so) throws MarshallingException {

	// The set check stops cycles and shared objects, so each object is visited and written only
	// once.
	if(!objects.contains(so)) {
	
		objects.add(so);
		so.updateHashtable();
		Enumeration values = so.getValues();
		while (values.hasMoreElements()) {
			Object value = values.nextElement();
			if (value instanceof StorableObject) {
				// The link is rewritten before it is walked, so its replacement reference is the
				// one collected and written.
				if(value instanceof ResourceLink && rh != null) walkResourceLink((ResourceLink)value);
				walkStorableObject((StorableObject)value);			
				}
			}
	
		}

}

/**
 * Replaces the link's absolute URL with the relative URL supplied by the resource handler.
 */
private void walkResourceLink(ResourceLink rl) throws MarshallingException {

	if(rh != null) {
		try {
			java.net.URL relativeURL = rh.resource(rl);
			String newRR = rl.getResourceReferenceRef().toString();
			// The reference text must contain "absoluteURL=", or substring throws. Everything
			// after that marker is dropped. For example, "...;absoluteURL=file:/a.png" becomes
			// "...;absoluteURL=;relativeURL=" followed by the handler's URL.
			String firstHalf = newRR.substring(0, newRR.indexOf("absoluteURL="));
			newRR = firstHalf.concat("absoluteURL=;relativeURL="+relativeURL);
			rl.setResourceReferenceRef(new ResourceReference(newRR));
			} catch (IOException ioe) {
				// With no URL, the link keeps its absolute reference and marshalling goes on.
				System.out.println("no url for "+rl);
				} catch (InvalidParameterXcp ippe) {
					throw new MarshallingException(ippe);
					}
		}

}

/**
 * Writes one storable object element with a property element per key.
 */
private void writeStorableObject(StorableObject so) throws IOException {

	// -------------------------------------
	// write storable object's open sentence
	// -------------------------------------
	
	writer.write("<storableObject");
	writer.write(" "+"id"+"=\""+so.getId().toString()+"\"");
	writer.write(" "+"subclass"+"=\""+so.getClass().getName()+"\"");
	writer.write(">\n");
	
	
	// Keys and values are read in lockstep, so both enumerations must have the same order and
	// length.
	Enumeration keys = so.getKeys();
	Enumeration values = so.getValues();

	while (keys.hasMoreElements()) {
		
		String vbl = (String)keys.nextElement();
		Object value = values.nextElement();
		
		// ---------------------------------------------------------------
		// write storable object's properties
		// ---------------------------------------------------------------
		
		writer.write("<property");
		writer.write(" "+"name"+"=\""+vbl+"\"");

		String encoding = null;
		if (value instanceof StorableObject) {
			// A reference is written as the target's id, not nested; the target gets its own
			// element.
			encoding = ((StorableObject)value).getId().toString();
		} else if (value.getClass().getName().equals("nlk.base.ExtImageIcon")) {
			ExtImageIcon eii = (ExtImageIcon)value;
			encoding = new String(Base64.encode(eii.getBytes()));
		} else if (value.getClass().getName().equals("nlk.base.ExtIcon")) {
			ExtIcon ei_ = (ExtIcon)value;
			encoding = new String(Base64.encode(ei_.getBytes()));
		} else {
			encoding = value.toString();
			StringBuffer sb = new StringBuffer(encoding);
			int i = -1;
			if((i = sb.indexOf("//*@¦!#$%%^&*()() No Grouped StyleSheets @¦")) != -1) {
				sb.replace(i, i + "//*@¦!#$%%^&*()() No Grouped StyleSheets @¦".length(), "//*@!#$%%^&*()() No Grouped StyleSheets @");
			}
			for(int n = 0; n < sb.length(); n++) {
				// Each entity starts with '&' at index n, which the loop has already passed, so
				// inserted entities are not escaped again.
				if(sb.charAt(n) == '<') sb.replace(n, n + 1, "&lt;");
				else if(sb.charAt(n) == '>') sb.replace(n, n + 1, "&gt;");
				else if(sb.charAt(n) == '&') sb.replace(n, n + 1, "&amp;");
				else if(sb.charAt(n) == '\'') sb.replace(n, n + 1, "&apos;");
				else if(sb.charAt(n) == '"') sb.replace(n, n + 1, "&quot;");
			}
			encoding = sb.toString();
			// The marker is applied after escaping; it holds no escaped characters. A "\r" also
			// becomes a marker and is read back as "\n".
			if(vbl.equals("_phrase")) {
				// line breaks in phrases are stored as "^linebreak$"
				sb = new StringBuffer(encoding);
				for(int n = 0; n < sb.length(); n++) {
					if(sb.charAt(n) == '\n') sb.replace(n, n + 1, "^linebreak$");
					else if(sb.charAt(n) == '\r') sb.replace(n, n + 1, "^linebreak$");
				}
				encoding = sb.toString();
			}
		}

		// The value's class name tells the unmarshaller which class to build.
		writer.write(" "+"subclass"+"=\""+value.getClass().getName()+"\"");

		writer.write(" "+"encoding"+"=\""+encoding+"\"");
		writer.write("/>\n");
	}
	
	// ----------------------------------------------------------------
	// write storable object's close sentence
	// ---------------------------------------------------------------
	
	writer.write("</storableObject>"+"\n");

}

}
