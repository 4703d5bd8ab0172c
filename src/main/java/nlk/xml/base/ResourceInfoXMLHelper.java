package nlk.xml.base;

import core.util.SysUtils;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nlk.base.ExtDate;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.InvalidParameterXcp;
import nlk.util.CMapCreationHelper;
import nlk.xml.util.CXLNamespace;
import nlk.xml.util.DublinCoreNamespace;
import nlk.xml.util.DublinCoreTermsNamespace;
import nlk.xml.util.XMLHelper;
import nlk.xml.util.vCardNamespace;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;

/**
 *  Methods to create XML representations from a ResourceInfo and vice versa. 
 *  
 *  All methods here use AXIOM for XML Creation and manipulation.
 */
public class ResourceInfoXMLHelper 
{
    ////////// Parsing ResourceInfo  ///////////////////////////////////////////////////////
    
    
    /** 
     *  Convert a Resource Metadata XML tree into a ResourceInfo object.
     *
     *  Only namespace based parsing is used, so any valid namespace prefix
     *  can be used in the document.  Unknown elements are ignored.
     *
     *  Resource Meta tag names are:
     *
     *  - Title, Description, Subject, Format, Language, Type -
     *  - Extent, Created, Modified, Source, Target-Title, Target-Format -
     *
     *  Following is what VCard <code>tag</code> refer to:
     *
     *  - Owner/RightsHolder, Author/Contributor, Creator -
     *
     *  @param root_ns_ele (MUST not be null) The <code>resourceMeta</code> root element 
     *  of the XML block to be parsed.
     *
     *  @return ResourceInfo or null if the root element is not a
     *  <code>resourceMeta</code> tag.
     *
     *  @throws NullPointerException if root_ns_ele is null.
     */
    
    public static ResourceInfo fromXML (OMElement root_ns_ele)
	throws InvalidParameterXcp {
	
	if (root_ns_ele == null)
	    throw new NullPointerException("xml");
	
	ResourceInfo resourceInfo = null;

	// Only a resourceMeta root is parsed. Any other root leaves resourceInfo null, and the method
	// returns null rather than throwing.
	if (CXLNamespace.RESOURCE_META.equals(root_ns_ele.getQName())) {

	    // get resource metadata children loop over them:
	    
	    Iterator itr = root_ns_ele.getChildElements();
	    
		
	    String title = null;
	    String description = null;
	    String keywords = null;
	    HashMap creatorInfo = null;
	    HashMap contributorInfo = null;
	    HashMap ownerInfo = null;
	    Date   created = null;
	    Date   modified = null;
	    Locale lang = null;
	    MIMEType format = null;
	    String other = null;

	    long extent = -1;
	    ObjectId serverId = null, projectId = null, resourceId = null;
	    
	    String targetName = null;
	    MIMEType targetType = null;
	    
	    // Each recognised child overwrites its variable, so if an element is repeated, the last
	    // occurrence wins. Children with other names are skipped without error.
	    while (itr.hasNext()) {
		OMElement next_ele = (OMElement)itr.next();
		
		if (DublinCoreNamespace.TITLE.equals(next_ele.getQName())) {
		    title = next_ele.getText();
		    
		} else if (DublinCoreNamespace.DESCRIPTION.equals(next_ele.getQName())) {
		    description = next_ele.getText();
		    
		} else if (DublinCoreNamespace.SUBJECT.equals(next_ele.getQName())) {
		    keywords = next_ele.getText();

		} else if (DublinCoreNamespace.CREATOR.equals(next_ele.getQName())) {
		    creatorInfo = XMLHelper.parseVCard (next_ele);
		    
		} else if (DublinCoreNamespace.CONTRIBUTOR.equals(next_ele.getQName())) {
		    contributorInfo = XMLHelper.parseVCard (next_ele);
		    
		} else if (DublinCoreTermsNamespace.RIGHTS_HOLDER.equals(next_ele.getQName())) {
		    ownerInfo = XMLHelper.parseVCard (next_ele);
		    
		} else if (DublinCoreTermsNamespace.CREATED.equals(next_ele.getQName())) {
		    created =XMLHelper.parseISO8601Date(next_ele.getText());
		    
		} else if (DublinCoreTermsNamespace.MODIFIED.equals(next_ele.getQName())) {
		    modified = XMLHelper.parseISO8601Date(next_ele.getText());
		    
		} else if (DublinCoreNamespace.LANGUAGE.equals(next_ele.getQName())) {
		    String xmlstr = next_ele.getText();
		    
		    if ((xmlstr != null) && (xmlstr.length() > 0)) {
			// we might have a country/locality part:
			String [] parts = xmlstr.split("-");
			
			// "en-US" gives Locale("en", "US") and "en" gives Locale("en"). Parts after the
			// second, as in "en-US-x", are ignored. An empty element leaves lang null, so the
			// locale is not set.
			if (parts.length > 0) {
			    if (parts.length > 1) {
				lang = new Locale (parts[0], parts[1]);
			    }
			    else
				lang = new Locale (parts[0]);
			}
		    }
		    
		} else if (DublinCoreNamespace.FORMAT.equals(next_ele.getQName())) {
		    String formatStr = next_ele.getText();
		    // Empty format text is treated as absent, so the default CMap MIME type is applied
		    // below.
		    if ((formatStr != null) && (formatStr.length() > 0))
			format = new MIMEType (formatStr);

		} else if (DublinCoreNamespace.TYPE.equals(next_ele.getQName())) {
		    other = next_ele.getText();

		} else if (DublinCoreTermsNamespace.EXTENT.equals(next_ele.getQName())) {
		    String extentStr = next_ele.getText();
		    // Extent here is assumed to be a number followed by a space then a unit:
		    if ((extentStr!=null) && (extentStr.length() > 0)) {
			// The number must be followed by a space, as in "1024 bytes", which gives 1024. A
			// value with no space, such as "1024", or one that starts with a space, leaves extent
			// at -1. If the text before the space is not a number, Long.valueOf throws a
			// NumberFormatException out of this method.
			int sep = extentStr.indexOf(" ");
			if (sep > 0) {
			    extentStr = extentStr.substring(0, sep);
			    if ((extentStr!=null) && (extentStr.length() > 0))
				extent = Long.valueOf (extentStr).longValue();
			}
		    }

		} else if (DublinCoreNamespace.SOURCE.equals(next_ele.getQName())) {
		    String sourceStr = next_ele.getText();
		    if (sourceStr!= null) {
			// Source must split into exactly four colon-separated tokens, as in "cmap:S1:F2:R3".
			// Any other count leaves all three ids null. The first token is never checked.
			String[] toks = sourceStr.split (":");
			// Source is assumed to be a cmap followed by server id,
			// folder id and resource id, separated by colon.  The ids
			// might contain the values "?SID?", "?FID?" and "?RID?"
			// respectively which get turned into null!
			if (toks.length == 4) {
			    // The placeholders are matched ignoring case, so "?sid?" also counts as unknown.
			    // These are the same placeholders that toXML writes for ids it does not have.
			    if (!toks[1].equalsIgnoreCase("?SID?"))
				serverId = new ObjectId(toks[1]);
			    if (!toks[2].equalsIgnoreCase("?FID?"))
				projectId = new ObjectId(toks[2]);
			    if (!toks[3].equalsIgnoreCase("?RID?"))
				resourceId = new ObjectId(toks[3]);
			
			}
		    }
		    
		} else if (CXLNamespace.TARGET_TITLE.equals(next_ele.getQName())) {
		    targetName = next_ele.getText();
		    
		} else if (CXLNamespace.TARGET_FORMAT.equals(next_ele.getQName())) {
		    String formatStr = next_ele.getText();
		    if ((formatStr != null) && (formatStr.length() > 0))
			targetType = new MIMEType (formatStr);
		}
	    }
	    
	    // AS DEFAULTS:
	    // assign a default concept mime type (if none assigned)
	    if (format == null)
		format = CMapCreationHelper.CmapMIMEType;

	    // give title element a default
	    if (title == null)
		title = "Untitled";

	    // set description unless its already set
	    if (description == null)
		description = "";
	    
	    // Owner and creator names fall back to "" because the ResourceInfo constructor takes them
	    // directly. Email and organisation may stay null.
	    String ownerName = null, ownerEmail = null, ownerOrg = null;
	    if (ownerInfo != null) {
		ownerName = (String)ownerInfo.get(vCardNamespace.FN);
		ownerEmail = (String)ownerInfo.get(vCardNamespace.EMAIL);
		ownerOrg = (String)ownerInfo.get(vCardNamespace.ORG_NAME);
	    }
	    
	    if (ownerName == null)
		ownerName = "";

	    String creatorName = null, creatorEmail= null, creatorOrg = null;
	    if (creatorInfo != null) {
		creatorName=(String)creatorInfo.get(vCardNamespace.FN);
		creatorEmail=(String)creatorInfo.get(vCardNamespace.EMAIL);
		creatorOrg=(String)creatorInfo.get(vCardNamespace.ORG_NAME);
	    }
	    
	    if (creatorName == null)
		creatorName = "";

	    // Contributor fields are passed on as null when there is no contributor vCard; no
	    // empty-string defaults are applied here.
	    String contributorName = null, contributorEmail = null, contributorOrg = null;
	    if (contributorInfo != null) {
		contributorName=(String)contributorInfo.get(vCardNamespace.FN);
		contributorEmail=(String)contributorInfo.get(vCardNamespace.EMAIL);
		contributorOrg=(String)contributorInfo.get(vCardNamespace.ORG_NAME);
	    }
	    
	    // create the ResourceInfo now and set creator and owner:
	    resourceInfo = new ResourceInfo (title, description, ownerName, creatorName,format);
	    resourceInfo.setResourceOwnerInfo(ownerName, ownerEmail, ownerOrg);
	    resourceInfo.setResourceCreatorInfo(creatorName, creatorEmail, creatorOrg);
	    
	    // contributor info:
	    resourceInfo.setResourceAuthorInfo(contributorName,contributorEmail,contributorOrg);
	    
	    // set other type info if given:
	    if (other != null)
		resourceInfo.setResourceOtherTypeInfo(other);

	    // store resource id if present (not cached!):
	    if (resourceId != null)
		resourceInfo.setNewResourceId(resourceId);

	    // add any cached elements to the resource info:
	    if (serverId != null)
		resourceInfo.cacheServerId(serverId);
	    // Server and project ids are only cached, while the resource id is set as the resource's
	    // own id. This is why they use different setters.
	    if (projectId != null)
		resourceInfo.cacheProjectId(projectId);
	    
	    // keywords is a vector
	    if ((keywords != null) && (keywords.length() > 0)) {
		// Keywords split on commas; StringTokenizer drops empty tokens. For example, "a,,b" gives
		// [a, b] and ",x" gives [x]. Spaces are kept, so "a, b" gives "a" and " b".
		StringTokenizer tok = new StringTokenizer(keywords,",");
	    
		Vector keywordsVec = new Vector(tok.countTokens());
		while (tok.hasMoreTokens())
		    keywordsVec.add(tok.nextToken());
	    
		resourceInfo.setKeywords(keywordsVec);
	    }

	    // set others as well (or defaults if none are set) 
	    if (created != null)
		resourceInfo.setTimeResourceAddedRef(new ExtDate(created));
	    else
		resourceInfo.setTimeResourceAddedRef(new ExtDate());

	    // With no Modified element, the modified time is the same ExtDate object as the added
	    // time, not a separate copy.
	    if (modified != null)
		resourceInfo.setTimeResourceModifiedRef (new ExtDate(modified));
	    else
		resourceInfo.setTimeResourceModifiedRef (
			      resourceInfo.getTimeResourceAddedRef());

	    if (lang != null)
		resourceInfo.setLocale(lang);

	    // -1 is stored when no usable Extent was found. The writers treat a negative size as
	    // unknown and omit Extent.
	    resourceInfo.setResourceSize (extent);

	    // insert the new info into the hash:
	    resourceInfo.updateHashtable();

	    // stuff targetName and targetType in as well:
	    if (targetName != null) {
		// Naming an alias target also installs an empty location vector, so the location key is
		// never null for a parsed alias.
		resourceInfo.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, targetName);
		resourceInfo.put(ResourceInfo.ALIAS_TARGET_LOCATION_KEY, new ExtVector());
	    }

	    if (targetType != null) {
		resourceInfo.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, targetType);
	    }  
	}

	return resourceInfo;
    }
    
    
    /** 
     *  Convert a String containing an XML representation of <code>ResourceInfo</code> into a ResourceInfo
     *  object
     */
    public static ResourceInfo fromXML (String res_meta_xml) 
	throws IllegalArgumentException, XMLStreamException, InvalidParameterXcp {
	
        String method_name = "ResourceInfoXMLHelper::fromXML: ";
	ResourceInfo resourceInfo = null;

	if (res_meta_xml == null)
	    throw new NullPointerException("res_meta_xml");
	
	// Parse errors from loadXML propagate as XMLStreamException. A root that is not resourceMeta
	// yields null from the element overload.
	OMElement rootElement = XMLHelper.loadXML (res_meta_xml);
	
	resourceInfo = fromXML(rootElement);

	return resourceInfo;
    }
    
    
    ////////////////////////////// XML creation/////////////////////////////////////////////////
    
    
    /** 
     *  Create an XML Element tree representing the 
     *  <code>ResourceInfo</code>'s values as XML elements.
     */
    public static OMElement toXML (ResourceInfo resInfo) { 
	
        OMFactory fac = OMAbstractFactory.getOMFactory();
	OMElement resourceMeta = XMLHelper.createOMElement (fac, CXLNamespace.RESOURCE_META);

	OMElement temp_ele;
	
	// Title, Description

	XMLHelper.createOMElementWithText (fac, resourceMeta, 
				     DublinCoreNamespace.TITLE, 
				     resInfo.getResourceName());
	XMLHelper.createOMElementWithText (fac, resourceMeta, 
				     DublinCoreNamespace.DESCRIPTION, 
				     resInfo.getResourceDescription());
	
	// Keywords (if there are any):
	
	Vector keywords = resInfo.getKeywords();
	
	// Keywords are joined with "," and no spaces, for example [a, b] gives "a,b". This matches the
	// comma split in fromXML.
	if (!keywords.isEmpty()) {
	    StringBuffer keywordList = new StringBuffer();
	
	    // elements are strings
	
	    Object[] words = keywords.toArray();
	    keywordList.append((String)words[0]);
	    for (int i = 1; i < words.length; i++) {
		keywordList.append (",");
		keywordList.append ((String)words[i]);
	    }
	    
	    XMLHelper.createOMElementWithText (fac, resourceMeta, 
					 DublinCoreNamespace.SUBJECT, 
					 keywordList.toString());
	}

 
	// Creator, Contributor, Owner
	temp_ele = XMLHelper.createVCard (fac, DublinCoreNamespace.CREATOR,
				    resInfo.getResourceCreator(),
				    resInfo.getResourceCreatorEmail(),
				    resInfo.getResourceCreatorOrganization());
	// createVCard's result is checked for null before it is added. The creator, contributor and
	// owner blocks each add their child only when a vCard came back.
	if (temp_ele != null)
	    resourceMeta.addChild(temp_ele);
			
	temp_ele = XMLHelper.createVCard (fac, DublinCoreNamespace.CONTRIBUTOR,
				    resInfo.getResourceAuthor(),
				    resInfo.getResourceAuthorEmail(),
				    resInfo.getResourceAuthorOrganization());
	
	if (temp_ele != null)
	    resourceMeta.addChild(temp_ele);
	
	temp_ele = XMLHelper.createVCard (fac, DublinCoreTermsNamespace.RIGHTS_HOLDER,
				    resInfo.getResourceOwner(),
				    resInfo.getResourceOwnerEmail(),
				    resInfo.getResourceOwnerOrganization());
	
	if (temp_ele != null)
	    resourceMeta.addChild(temp_ele);

	// Creation Time and Modification Time in ISO 8601 date

	XMLHelper.createOMElementWithText (fac, resourceMeta, 
				     DublinCoreTermsNamespace.CREATED, 
				     XMLHelper.formatDate(resInfo.getTimeResourceAddedRef()));
	
	XMLHelper.createOMElementWithText (fac, resourceMeta, 
				     DublinCoreTermsNamespace.MODIFIED, 
				     XMLHelper.formatDate(resInfo.getTimeResourceModifiedRef()));

	// Language (if country is non zero then use it!):

	if (resInfo.getLocale() != null && 
	    resInfo.getLocale().getLanguage().length() > 0) {
	    
	    // "en" plus "US" is written as "en-US", which fromXML splits back on "-".
	    String lang = resInfo.getLocale().getLanguage();
		String country = resInfo.getLocale().getCountry();
		if ((country != null) && (country.length() > 0))
		    lang += "-" + country;

	    XMLHelper.createOMElementWithText (fac, resourceMeta, 
					 DublinCoreNamespace.LANGUAGE, lang);
	}

	// MIMEType (as format) [if its available]:

	MIMEType mimeType = resInfo.getResourceMIMETypeRef();
	
	if (mimeType != null)
	    XMLHelper.createOMElementWithText (fac, resourceMeta, 
				     DublinCoreNamespace.FORMAT, 
				     mimeType.toString());
	    
	// Other Type Info as type

	XMLHelper.createOMElementWithText (fac, resourceMeta, 
				     DublinCoreNamespace.TYPE, 
				     resInfo.getResourceOtherTypeInfo());

	// Publisher as: the Cmaptools version number:

	XMLHelper.createOMElementWithText (fac, resourceMeta, 
				     DublinCoreNamespace.PUBLISHER, 
				     "FIHMC CmapTools " + SysUtils.getApplicationVersion());

	// Resource Size as extent if >= 0

	if (resInfo.getResourceSize() >= 0)	{
	    
	    // The unit is only a label; fromXML reads just the number before the space. For example, 7
	    // in a project becomes "7 children", and 1024 in anything else becomes "1024 bytes".
	    String sizeStr = Long.toString(resInfo.getResourceSize());
	    
	    // If the resource type is project we define size in number of children:
	    
	    if (mimeType != null && 
		mimeType.getMajorType().equals("x-nlk-project"))
		sizeStr += " children";
	    else
		sizeStr += " bytes";
	    
	    XMLHelper.createOMElementWithText (fac, resourceMeta, 
				    DublinCoreTermsNamespace.EXTENT, sizeStr);
	}
	
	// Finally we generate the cmap source:

	StringBuffer sourceBuf = new StringBuffer("cmap:");
	
	// The source always has four fields, with placeholders for unknown ids, such as
	// "cmap:S1:?FID?:R3". This keeps the token count that fromXML requires.
	if (resInfo.getCachedServerId() != null)
	    sourceBuf.append (resInfo.getCachedServerId().toString());
	else
	    sourceBuf.append ("?SID?");
	
	if (resInfo.getCachedProjectId() != null) {
	    sourceBuf.append(":");
	    sourceBuf.append(resInfo.getCachedProjectId().toString());
	} else {
	    sourceBuf.append(":");
	    sourceBuf.append("?FID?");
	}

	if (resInfo.getResourceId() != null) {
	    sourceBuf.append(":");
	    sourceBuf.append(resInfo.getResourceId().toString());
	} else {
	    sourceBuf.append(":");
	    sourceBuf.append("?RID?");
	}

	// only write the source if at least one id is known
	if (!sourceBuf.toString().equalsIgnoreCase ("cmap:?SID?:?FID?:?RID?"))
	    XMLHelper.createOMElementWithText (fac, resourceMeta, 
				    DublinCoreNamespace.SOURCE, 
				    sourceBuf.toString());
			
	return resourceMeta;		
    }
    
    
    private static void writeStartElement (XMLStreamWriter writer, QName qname) 
    throws XMLStreamException {
        // Writes by namespace URI. The prefix comes from whatever namespace bindings the writer
        // already has.
        writer.writeStartElement(qname.getNamespaceURI(), qname.getLocalPart());
    }

    private static void writeTextElement (XMLStreamWriter writer, QName qname, String content) 
    throws XMLStreamException {
        writeStartElement(writer, qname);
        // A null value still produces an empty element, so callers get the tag even when the field
        // is unset.
        if (content != null)
            writer.writeCharacters(content);
        writer.writeEndElement();
    }

    private static void toXMLVCard(XMLStreamWriter writer, QName tag, 
            String fn, String email, String org_name) throws XMLStreamException
    {
        // The whole vCard is skipped when name, email and organisation are all null or empty.
        if ((fn != null && fn.length() > 0) || (email != null && email.length() > 0)
            || (org_name != null && org_name.length() > 0)) {
                
            writeStartElement (writer, tag);

            // Once the vCard is written, FN and EMAIL always appear, empty if unset, while ORG is
            // written only with a non-empty organisation name.
            writeTextElement (writer, vCardNamespace.FN, fn);
            writeTextElement (writer, vCardNamespace.EMAIL, email);
        
            // org is also optional
            if (org_name != null && org_name.length() > 0)
            {
                writeStartElement (writer, vCardNamespace.ORG);
                writeTextElement (writer, vCardNamespace.ORG_NAME, org_name);
                // Closes ORG; the second end element closes the vCard tag.
                writer.writeEndElement(); //org
            }
            
            writer.writeEndElement(); //vcard
        }
    }
    
    // the resource's URL as text, null if it has none
    private static String urlToResource(ResourceInfo resInfo)
    {
        return resInfo.getURLToResource() == null ? null : resInfo.getURLToResource().toString();
    }

    private static String getSource(ResourceInfo resInfo)
    {
        ObjectId serverId = resInfo.getCachedServerId();
        ObjectId projectId = resInfo.getCachedProjectId();
        ObjectId resourceId = resInfo.getResourceId();
        
        // Returns null when no id is known, so callers can omit Source. Otherwise the string has
        // the same four-field form as the one built in toXML(ResourceInfo).
        if (serverId == null && projectId == null && resourceId == null)
            return null;
        
        StringBuffer sourceBuf = new StringBuffer("cmap:");
        
        if (serverId != null)
            sourceBuf.append (resInfo.getCachedServerId().toString());
        else
            sourceBuf.append ("?SID?");
        
        if (projectId != null) {
            sourceBuf.append(":");
            sourceBuf.append(resInfo.getCachedProjectId().toString());
        } else {
            sourceBuf.append(":");
            sourceBuf.append("?FID?");
        }
        
        if (resourceId != null) {
            sourceBuf.append(":");
            sourceBuf.append(resInfo.getResourceId().toString());
        } else {
            sourceBuf.append(":");
            sourceBuf.append("?RID?");
        }
        return sourceBuf.toString();
    }
    
    /** 
     *  Converts a <code>ResourceInfo</code> to XML representation.
     *
     *  @param includeAll If false, only writes out title, format, identifier and target id and format
     */
    public static void toXML (XMLStreamWriter writer, ResourceInfo resInfo, boolean includeAll) 
        throws XMLStreamException {
        
        // This is checked before resourceMeta is opened, so the default namespaces are declared
        // only when the writer does not already bind them.
        boolean defaultNSAlreadySet = CXLNamespace.defaultNamespacePrefixesAlreadySet (writer);
        
        writeStartElement (writer, CXLNamespace.RESOURCE_META);
        if (!defaultNSAlreadySet) {
            // Namespace declarations must come right after writeStartElement and before any child,
            // or they would not belong to resourceMeta.
            CXLNamespace.writeDefaultCXLNamespaces (writer);
        }
        writeTextElement (writer, DublinCoreNamespace.TITLE, resInfo.getResourceName());
        
        MIMEType mimeType = resInfo.getResourceMIMETypeRef();
        if (mimeType != null) {
            writeTextElement (writer,
                DublinCoreNamespace.FORMAT, mimeType.toString());
        }
       
        // Identifier is written even when includeAll is false, as one of the minimal fields.
        writeTextElement(writer, DublinCoreNamespace.IDENTIFIER, urlToResource(resInfo));
        
        Object concept = null;
        
        if (includeAll) {
            writeTextElement (writer, DublinCoreNamespace.DESCRIPTION, resInfo.getResourceDescription());
        
            // Keywords (if there are any):

            Vector keywords = resInfo.getKeywords();

            // Uses the same comma joining as the OM version, so both outputs parse the same way.
            if (!keywords.isEmpty()) {
                StringBuffer keywordList = new StringBuffer();

                // elements are strings

                Object[] words = keywords.toArray();
                keywordList.append((String)words[0]);
                for (int i = 1; i < words.length; i++) {
                    keywordList.append (",");
                    keywordList.append ((String)words[i]);
                }

                writeTextElement (writer, DublinCoreNamespace.SUBJECT, keywordList.toString());
            }

            toXMLVCard(writer, DublinCoreNamespace.CREATOR, resInfo.getResourceCreator(),
                        resInfo.getResourceCreatorEmail(), resInfo.getResourceCreatorOrganization());

            toXMLVCard (writer, DublinCoreNamespace.CONTRIBUTOR, resInfo.getResourceAuthor(),
                    resInfo.getResourceAuthorEmail(), resInfo.getResourceAuthorOrganization());

            toXMLVCard (writer, DublinCoreTermsNamespace.RIGHTS_HOLDER, resInfo.getResourceOwner(), 
                    resInfo.getResourceOwnerEmail(), resInfo.getResourceOwnerOrganization());

            writeTextElement (writer, DublinCoreTermsNamespace.CREATED, 
                        XMLHelper.formatDate(resInfo.getTimeResourceAddedRef()));

            writeTextElement (writer, DublinCoreTermsNamespace.MODIFIED, 
                        XMLHelper.formatDate(resInfo.getTimeResourceModifiedRef()));

            // Language (if country is non zero then use it!):

            if (resInfo.getLocale() != null && resInfo.getLocale().getLanguage().length() > 0) {
                
                String lang = resInfo.getLocale().getLanguage();
                String country = resInfo.getLocale().getCountry();
                if ((country != null) && (country.length() > 0))
                    lang += "-" + country;

                    writeTextElement (writer, DublinCoreNamespace.LANGUAGE, lang);
            }

            writeTextElement (writer, DublinCoreNamespace.TYPE, resInfo.getResourceOtherTypeInfo());

            

            writeTextElement (writer, DublinCoreNamespace.PUBLISHER, 
                                "FIHMC CmapTools " + SysUtils.getApplicationVersion());

            // Resource Size as extent if >= 0

            if (resInfo.getResourceSize() >= 0)	{

                String sizeStr = Long.toString(resInfo.getResourceSize());

                // If the resource type is project we define size in number of children:

                if (mimeType != null && 
                        mimeType.getMajorType().equals("x-nlk-project"))
                    sizeStr += " children";
                else
                    sizeStr += " bytes";

                writeTextElement(writer, DublinCoreTermsNamespace.EXTENT, sizeStr);
            }

            // Source is skipped entirely when all ids are null, rather than written as all
            // placeholders.
            String source = getSource(resInfo);
            if (source != null) {
                writeTextElement (writer, DublinCoreNamespace.SOURCE, source);
            }
            
            String targetName = (String)resInfo.get(ResourceInfo.ALIAS_TARGET_NAME_KEY);
            if (targetName != null) {
                writeTextElement (writer, CXLNamespace.TARGET_TITLE, targetName);
            }
            
            // the target's other type info:
            String knowpattern = (String)resInfo.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY);
            if (knowpattern != null)
                writeTextElement (writer, CXLNamespace.TARGET_TYPE, knowpattern);
            
            // the target location parts are joined with colons
            ExtVector target_id_pattern = (ExtVector)resInfo.get(ResourceInfo.ALIAS_TARGET_LOCATION_KEY);
            
            // Location parts are joined with ":", so [a, b, c] becomes "a:b:c". The empty vector
            // that fromXML installs for an alias produces no TargetLocation element.
            if (target_id_pattern != null && !target_id_pattern.isEmpty()) {
                
                Enumeration itr = target_id_pattern.elements();
                
                String new_pattern = (String)itr.nextElement();
                
                while (itr.hasMoreElements())
                    new_pattern += ":" + (String)itr.nextElement();
                
                if (new_pattern != null )
                    writeTextElement (writer, CXLNamespace.TARGET_LOCATION, new_pattern);
            }
        }
        
        // Target format and identifier are written whether or not includeAll is set.
        MIMEType targetType = (MIMEType)resInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
        if (targetType != null) {
            writeTextElement (writer, CXLNamespace.TARGET_FORMAT, targetType.toString());
        }
        
        String targetId = (String)resInfo.get(ResourceInfo.ALIAS_TARGET_URL);
        if (targetId != null)  {
            writeTextElement (writer, CXLNamespace.TARGET_IDENTIFIER, targetId);
        }
        
        writer.writeEndElement(); //resource meta

        return;		
    }

    /**
     *  Writes a compact form of the resource metadata, with the fields as attributes.
     *  Caller should have checked to make sure resInfo is not null.  
     */
    public static void toXMLCompact (XMLStreamWriter writer, ResourceInfo resInfo) 
        throws XMLStreamException 
    {
        // Unlike toXML, no namespace declarations are written here, so the writer must already
        // bind the CXL namespaces.
        CXLNamespace.defaultNamespacePrefixesAlreadySet (writer);
        
        writeStartElement (writer, CXLNamespace.RESOURCE_META);
        
        // Every field here becomes an attribute of resourceMeta, so no attribute may follow a
        // child element. This method writes none.
        writer.writeAttribute("title", resInfo.getResourceName());
        
        MIMEType mimeType = resInfo.getResourceMIMETypeRef();
        if (mimeType != null) {
            writer.writeAttribute("format", mimeType.toString());
        }
        String identifier = urlToResource(resInfo);
        if (identifier != null)
            writer.writeAttribute("identifier", identifier);
        writer.writeAttribute("description", resInfo.getResourceDescription());
        // The parts are joined with ":" by string concatenation, so a null part appears as the
        // text "null". For example, a null email gives "Ann:null:Org".
        writer.writeAttribute("creator", resInfo.getResourceCreator() + ":" + 
                                resInfo.getResourceCreatorEmail() + ":" + 
                                resInfo.getResourceCreatorOrganization());
        
        String source = getSource(resInfo);
        if (source != null)
        {
            writer.writeAttribute("source", source);
        }
        
        writer.writeAttribute("created", XMLHelper.formatDate(resInfo.getTimeResourceAddedRef()));
        writer.writeAttribute("modified", XMLHelper.formatDate(resInfo.getTimeResourceModifiedRef()));

        MIMEType targetType = (MIMEType)resInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
        if (targetType != null) {
            // Target attributes reuse the local names of the element QNames and carry no
            // namespace.
            writer.writeAttribute(CXLNamespace.TARGET_FORMAT.getLocalPart(), targetType.toString());
        }
        String targetId = (String)resInfo.get(ResourceInfo.ALIAS_TARGET_URL);
        if (targetId != null)  {
            writer.writeAttribute(CXLNamespace.TARGET_IDENTIFIER.getLocalPart(), targetId);
        }

        writer.writeEndElement(); //resource meta
    }
}
