package nlk.xml.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import nlk.exception.InvalidParameterXcp;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMXMLParserWrapper;
import org.apache.axiom.om.impl.llom.factory.OMXMLBuilderFactory;
import org.apache.axiom.om.util.Base64;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Frequently used helpers for scripts
 * This needs to be non-GUI
 */
public class XMLHelper
{
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	public static final String		BASE64_PREFIX			= "-=:B64:=-";

	/**
	 * Create a XMLStreamWriter
	 * This is a "pretty printing" capable version.
	 * @param os
	 * @param encoding
	 * @return
	 * @throws XMLStreamException
	 */
	public static XMLStreamWriter createXMLStreamWriter(
		OutputStream os,
		String encoding)
		throws XMLStreamException {
		String			mName = "XMLStreamWriter::createXMLStreamWriter: ";
		
		// Construct the Factory
		XMLOutputFactory f = IndentingXMLOutputFactory.newInstance();
		return f.createXMLStreamWriter(os,encoding);
	}
	
	/**
	 * Save an XML document to a stream.
	 * 
	 * @param root OMElement that caontins the XML Tree..
	 * @param os Output strema to save to.
	 * @param bIncludeHeader set to TRUE
	 * @throws FactoryConfigurationError
	 * @throws XMLStreamException
	 */
	public static void saveXML(
		OMElement root,
		OutputStream os,
		boolean bIncludeHeader)
		throws XMLStreamException,
			FactoryConfigurationError {
		XMLOutputFactory	xof;
		XMLStreamWriter		sw;

		xof = XMLOutputFactory.newInstance();
		sw = xof.createXMLStreamWriter(os, "UTF-8");
		if (bIncludeHeader) {
			sw.writeStartDocument();
		}
		if (root != null) {
			root.serialize(sw);
		}
		sw.flush();
	}
	
	/**
	 * Load XML File.
	 * 
	 * @param r Reader object that is adjacent to the XML File.
	 * 
	 * @return org.apache.axiom.om.OMElement XML Representation of the file loaded.
	 */
	public static OMElement loadXML(Reader r) 
		throws 
		XMLStreamException,
		FactoryConfigurationError {
		// Create the stream
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader sr = xif.createXMLStreamReader(r);

		// Now we read it like an XML String...
		OMXMLParserWrapper builder = OMXMLBuilderFactory.createStAXOMBuilder(OMAbstractFactory.getOMFactory(), sr);
		
		OMElement element = null; 

		try { element = builder.getDocumentElement();} catch (Exception e) {element = null;}
		
		return element;
	}
	
	/**
	 * Load XML File.
	 * 
	 * @param is InputStream object that is adjacent to the XML File.
	 * 
	 * @return org.apache.axiom.om.OMElement XML Representation of the file loaded.
	 */
	public static OMElement loadXML(InputStream is) 
		throws 
		XMLStreamException,
		FactoryConfigurationError {

		// Create the stream
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader sr = xif.createXMLStreamReader(is);

		// Now we read it like an XML String...
		OMXMLParserWrapper builder = OMXMLBuilderFactory.createStAXOMBuilder(OMAbstractFactory.getOMFactory(), sr);
		
		OMElement element = null; 

		try { element = builder.getDocumentElement();} catch (Exception e) {element = null;}
		
		return element;
	}
	
	/**
	 * Parse the XML Data within the String. NOTE, due to how StAX works your CAN ONLY
	 * HAVE A SINGLE TREE element as a ROOT. You cannot have multiple root "Roots".
	 * 
	 * @param szXML XML to be parsed.
	 * 
	 * @return root elemnt OMElement if there was one.
	 * @throws InvalidParameterXcp 
	 */
	public static OMElement loadXML(String szXML) throws IllegalArgumentException, 
			XMLStreamException,	
			FactoryConfigurationError, 
			InvalidParameterXcp {

		// Wrap the XML String into a Reader...
		return loadXML(new StringReader(szXML));
	}
	
	/**
	 * Get Boolean Value of Attribute.
	 * 
	 * @param e Any Elemnt
	 * @param qName QName of the Attribute you want the result of.
	 * @param dftValue the default value in case the attribute was not found.
	 * 
	 * @return the value of attribute or defaultVaue if not found.
	 */
	public static boolean getAttributeValue(OMElement e, QName qName, boolean dftValue) {
		String s = getAttributeValue(e, qName);
		if (s != null) {
			return Boolean.valueOf(s).booleanValue();
		}
		return dftValue;
	}
	
	/**
	 * Get Integer Value of Attribute.
	 * 
	 * @param e Any Elemnt
	 * @param qName QName of the Attribute you want the result of.
	 * @param dftValue the default value in case the attribute was not found.
	 * 
	 * @return the value of attribute or defaultVaue if not found.
	 */
	public static int getAttributeValue(OMElement e, QName qName, int dftValue) {
		String s = getAttributeValue(e, qName);
		if (s != null) {
			return Integer.parseInt(s);
		}
		return dftValue;
	}
	
	/**
	 * Get String Value of Attribute.
	 * 
	 * @param e Any Elemnt
	 * @param qName QName of the Attribute you want the result of.
	 * 
	 * @return the value of attribute or null if not found.
	 */
	public static String getAttributeValue(OMElement e, QName qName) {
		String s = e.getAttributeValue(qName);
		if (s == null) {
			s = e.getAttributeValue(new QName(qName.getLocalPart()));
		}
		return s;
	}
	
	/**
	 * Create an empty OMElement
	 * 
	 * @param omFact OMFactory used to create elements.
	 * @param qName Qualified Name to be used to create the element.
	 * 
	 * @return the element that was created.
	 */
	public static OMElement createOMElement(OMFactory omFact, QName qName) {
		OMNamespace ns = omFact.createOMNamespace(qName.getNamespaceURI(), qName.getPrefix());
		return omFact.createOMElement(qName.getLocalPart(), ns);
	}

	/**
	 * Create an OMElement with some Text data in that.
	 * 
	 * @param omFact OMFactory used to create elements.
	 * @param p Parent element, can be null. If not null, this element is added as a child to <i>p</i>.
	 * @param qName Qualified Name to be used to create the element.
	 * @param value String value to be used as text data for the element.
	 * 
	 * @return the element that was created.
	 */
	public static OMElement createOMElementWithText(OMFactory omFact,
    OMElement p, QName qName, String value) {
		if ((value != null) && (value.length() > 0)) {
			OMNamespace ns = omFact.createOMNamespace(qName.getNamespaceURI(), qName.getPrefix());
			OMElement e = omFact.createOMElement(qName.getLocalPart(), ns);
			e.setText(value);
			if (p != null) {
				p.addChild(e);
			}
			return e;
		}
		return null;
	}

	/**
	 * vCard provider
	 * 
	 * @param omFact
	 * @param qname
	 * @param name
	 * @param mail
	 * @param organization
	 * @return
	 */
	public static OMElement createVCard(
		OMFactory omFact,
		QName qname,
		String name,
		String mail,
		String organization) {
		OMElement result = null;
		if (((name != null) && (name.length() > 0)) || ((mail != null) && (mail.length() > 0)) || ((organization != null) && (organization.length() > 0))) {
			result = createOMElement(omFact, qname);
			
			createOMElementWithText(omFact, result, vCardNamespace.FN, name);
			createOMElementWithText(omFact, result, vCardNamespace.EMAIL, mail);
			if ((organization != null) && (organization.length() > 0)) {
				OMElement orgElem = createOMElement(omFact,vCardNamespace.ORG);
				result.addChild(orgElem);
				createOMElementWithText(omFact, orgElem, vCardNamespace.ORG_NAME, organization);
			}
		}
		
		return result;
	}

	/**
	 * vCard parser
	 * 
	 * @param root containing the vCard data
	 * 
	 * @return hashtable containing all the fields
	 */
	public static HashMap parseVCard(OMElement root) {
		HashMap result = new HashMap();

		for (Iterator i=root.getChildElements(); i.hasNext();) {
			OMElement e = (OMElement)i.next();
			
			if (vCardNamespace.FN.equals(e.getQName())) {
				result.put(vCardNamespace.FN, e.getText());
			} else if (vCardNamespace.EMAIL.equals(e.getQName())) {
				result.put(vCardNamespace.EMAIL, e.getText());
			} else if (vCardNamespace.ORG.equals(e.getQName())) {
				for (Iterator j=e.getChildElements(); j.hasNext(); ) {
					OMElement ec = (OMElement)j.next();
					
					if (vCardNamespace.ORG_NAME.equals(ec.getQName())) {
						result.put(vCardNamespace.ORG_NAME, ec.getText());
					}
				}
			}
		}
		
		return result;
	}

	public static OMAttribute createOMAttribute(OMFactory omFact,
    QName qName, String value) {
		OMNamespace ns = omFact.createOMNamespace(qName.getNamespaceURI(), qName.getPrefix());
		return omFact.createOMAttribute(qName.getLocalPart(), ns, value);
	}

	static protected AttributesImpl _atts = new AttributesImpl();
	static protected ContentHandler _ch = null;
	static protected NullWriter _nw = null;
	
	//
	// Needed for callbacks for our content hander...
	//
	public class MyAttribImpl extends AttributesImpl {
		public MyAttribImpl()
		{
		}
		
		public void addAttribute(String uri,String localName,String qName,String type,String value)
		{
			// For "CDATA" attributes, do special processing since some characters
			// cause problems
			if (type.equalsIgnoreCase("CDATA"))
			{
				value = b64encodeIfNeeded(value);
			}
			super.addAttribute(uri,localName,qName,type,value);
		}
	}
	
	public class NullWriter extends Writer
	{
		public NullWriter()
		{
		}
		
		public void	close() 
						throws IOException {
		}
		
		public void flush()
						throws IOException {
						
		}
						
		public void	write(char[] cbuf,
							int off,
							int len)
					throws IOException {
		}
	}
	
	//
	// So we can use the content handler, I have to define some stuff,
	// but I get to use XML code wherever I want just to be sure my data is
	// valid!
	//
	
	/**
	 * Use characteristics of encoding and XML to avoid errors with various
	 * escape characters!
	 * 
	 * @param w
	 * @param bIncludeXMLDeclaration
	 * @return
	 */
	public static ContentHandler createContentHandler(
		Writer w,
		boolean bIncludeXMLDeclaration) {
		return createContentHandler(w,bIncludeXMLDeclaration,"UTF-8");
	}

	public static ContentHandler createContentHandler(
		Writer w,
		boolean bIncludeXMLDeclaration,
		String encoding) {
		org.apache.xml.serialize.OutputFormat format;

		// Let's modify the output format...
		format = new org.apache.xml.serialize.OutputFormat("XML", encoding, true);
		format.setIndent(1);
		format.setIndenting(true);
		format.setLineSeparator("\r\n");
		format.setLineWidth(256);
		format.setOmitXMLDeclaration(!bIncludeXMLDeclaration);

		// Save context
		XMLSerializer ser = new XMLSerializer(w, format);
		ContentHandler result = null;

		try {result = ser.asContentHandler();}
		catch (IOException ex) {
			System.out.println("Error creating content handler");
			ex.printStackTrace(); 
			
			result = null;
		}
		
		return result;
	}
	
	static
	{
		_nw = (new XMLHelper()).new NullWriter();
		
		_ch = XMLHelper.createContentHandler(_nw,false);
	}
	
	/**
	 * @param val 
	 * @return The (possibly modifed) String. 
	 */
	public static String b64encodeIfNeeded(String val)
	{
		String result = val;

		if (result != null)
		{
			// So we don't get more than one thread trying this!!!
			synchronized(XMLHelper.class)
			{
				result = result.replace('\u000b','\r');
				
				_atts.clear();
				_atts.addAttribute("","","TEST","CDATA",result);

				// But only if needed
				try {
					_ch.startElement("","","element",_atts);
					_ch.endElement("","","element");
				}
				catch (SAXException configErr) 
				{
					configErr.printStackTrace();
					// this could mask other errors also???
					System.out.println("***>>> Using BASE64 Encoding on : "+result);
					result = BASE64_PREFIX + Base64.encode(result.getBytes());
				}
			}
		}
		
		return result;
	}

	/**
	 * Modified to account for vertical tab to '\r' XML restrictions
	 * 
	 * @param val 
	 * @return The (possibly modifed) String.
	 */
	
	public static String b64decodeIfNeeded(String val)
	{
		String result = val;
		
		if (result != null) {
			if (result.startsWith(BASE64_PREFIX))
			{
				result = new String(Base64.decode(val.substring(BASE64_PREFIX.length())));
			}
			
			result = result.replace('\r','\u000b');
		}
		
		return result;
	}


	/**
	 * Convert a date to a string
	 * @param d the date to be formatted
	 */
	public static String formatDate(Date d) {
		String result = null;

		if (d != null) {
			synchronized (XMLHelper.DATE_FORMAT) {
				result = XMLHelper.DATE_FORMAT.format(d);
			}

			// It does not accept the ":" with the "Z" formatter
			if (result != null) {
				int len = result.length();

				// For some reason stringeR does not support ":" within time format :-(
				// So we need to do a little work...
				// We have Z- with our date, we need TZ+  
				result = result.substring(0,len-2) + ":" + result.substring(len-2,len);
			}
		} 

		return result;
	}

	/**
	 * Takes an ISO8601 date, and returns
	 * java.util.Date if successful, else
	 * the current date.
	 * 
	 * @param isoDateAsUTC - UTC date time in ISO8601 format.
	 */
	public static java.util.Date parseISO8601Date(String isoDateAsUTC) {
		java.util.Date result = null;
		
		try {
			String sourceDate = isoDateAsUTC;
			String format = "yyyy-MM-dd'T'HH:mm:ss.SZ"; // default format
			
			// Figure out using time or not
			String workString = null;
			int ipos = isoDateAsUTC.indexOf("T");
			if (ipos == -1) {
				// No Time at all.
				String[] s = isoDateAsUTC.split("-");
				if (s.length == 1) {
					format = "yyyy";
				} else if (s.length == 2) {
					format = "yyyy-MM";
				} else {
					format = "yyyy-MM-dd";
				}
			} else {
				int len = isoDateAsUTC.length();

				// For some reason stringeR does not support ":" within time format :-(
				// So we need to do a little work...
				// We have -05:00 with our date, we need -0500
				
				if (isoDateAsUTC.endsWith("Z")) {
					workString = isoDateAsUTC.substring(0,len-1) + "+0000";
				} else {
					workString = isoDateAsUTC.substring(0,len-3) + isoDateAsUTC.substring(len-2,len);
				}
				sourceDate = workString;
				
				ipos = workString.indexOf(".");
				if (ipos == -1) {
					// No Milliseconds!!!! 
					// Get the time part, where we can find out if it has seconds or not
					
					// If there are only two parts, then only the HH:mm is provided.
					String[] s = workString.split(":");
					if (s.length == 2) {
						// Hours and minutes only!!!
						format = "yyyy-MM-dd'T'HH:mmZ";
					} else {
						format = "yyyy-MM-dd'T'HH:mm:ssZ";
					}
				} else {
					sourceDate = workString.substring(0,workString.indexOf(".")+2) + workString.substring(workString.length()-5,workString.length());
				}
			}

			SimpleDateFormat sdf = new SimpleDateFormat(format);
			result = sdf.parse(sourceDate);
		} catch (Exception ex) {
			// Will show!!!
			ex.printStackTrace();
			result = new Date();
		}
			return result;
	}
}
