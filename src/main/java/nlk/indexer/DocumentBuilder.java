/*
 * Builds Lucene documents for stored resources and for discussion-thread messages, and hands them
 * to CMIndex.writeIndex. For a resource, run() loads its ResourceInfo from PrivServer and
 * findOrCreateDoc adds the fields every resource shares: ids, URL, read status, names, dates,
 * parents, folder paths and thumbnail. The MIME major type then picks the next step. Types listed
 * in delayableResource get a mimeType field and a marker field. Projects, templates and concept
 * maps go through processResourceInfo and addConceptMap, which read the map and add proposition,
 * concept, resource-link and annotation fields, and can also write one document per proposition.
 * The _allWords and _extraWords fields carry text between calls on the same instance.
 */
package nlk.indexer;

import edu.uwf.net.proxy.URLProxyConn;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import nlk.acl.NewCmapACLManager;
import nlk.annotate.AnnotateEntity;
import nlk.annotate.AnnotateGraphicalEntity;
import nlk.annotate.Annotations;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtDate;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.client.LocalDTProxy;
import nlk.dtservice.data.message.MessageHeader;
import nlk.event.dt.NewMsgAddedToDTEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.util.GeneralUtils;
import nlk.util.taxonomy.TopologicalTaxonomy;
import nlk.wsServer.util.XmlMapEncoder;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

import us.quadenia.cmapsearch.util.parsers.XmlEncMapParser;
import us.quadenia.util.Base64Transcoders;

/**
 * Main purpose of this class is to index resources.
 * Works like a runnable. After constructing with a resource ID or event
 * call  run() to index the document.
 */
public class DocumentBuilder implements Runnable, Serializable {
	/**
	 * Added as the "concepts" field by the first processResourceInfo call on this instance and
	 * then set to null, so later calls skip it. Because it starts as an empty string, that first
	 * call adds an empty concepts field.
	 */
	private String _extraWords = ""; // extra keywords
	/**
	 * findOrCreateDoc appends the description, the name (twice), the creator, the owner, the
	 * author and the keywords to this text and stores it as the "words" field. It is never reset,
	 * so each call adds to what earlier calls on the same instance left here.
	 */
	private String _allWords = ""; // all words from resource (not annotations)
	public static String _indexFileName = null;
	public static String[] _stopWords = null;
	/**
	 * Passed through to processResourceInfo as its rec argument; the event constructor sets it to
	 * false.
	 */
	private boolean _rec = true;
	/**
	 * String form of the resource id. run parses it into an ObjectId; it is null when the builder
	 * was made from an event.
	 */
	private String _rid = "";
	/**
	 * When non-null, run skips the whole resource branch and only invokes the exit callback.
	 */
	private NewMsgAddedToDTEvt _evt = null;
	/**
	 * Counts calls to attemptAgain; it is bounded by MAX_ATTEMPTS.
	 */
	private int _attempts = 0;
	private final int MAX_ATTEMPTS = 3;
	/**
	 * Callback that run invokes after the resource branch finishes, unless that branch returned
	 * early because no document could be built.
	 */
	private Runnable _runOnExit = null;

	/**
	 * Convenience constructors; each delegates to the four-argument form, defaulting rec to true
	 * and the callback to null.
	 */
	public DocumentBuilder(String rid) {
		this(rid, true, true, null);
	}
	public DocumentBuilder(String rid, Runnable runOnExit) {
		this(rid, true, true, runOnExit);
	}
	public DocumentBuilder(String rid, boolean doDelete, boolean rec) {
		this(rid, doDelete, rec, null);
	}
	public DocumentBuilder(String rid,  boolean doDelete,
			boolean rec, Runnable runOnExit) {
		// No event is stored, so run takes the resource-indexing branch for this id.
		_rid = rid;
		_rec = rec;
		_evt = null;
		_runOnExit = runOnExit;
	}
	public DocumentBuilder(NewMsgAddedToDTEvt evt) {
		// A null id and a set event make run skip resource lookup entirely.
		_rid = null;
		_rec = false;
		_evt = evt;
		_runOnExit = null;
	}
	/**
	 * Returns the resource id string, or null for a builder made from an event.
	 */
	public final String getName() { return _rid; }
	///////////////////////////////////////////////////////////////
	/**
	 * Builds a Lucene Field with Resource Info data (text or strings).
	 * And makes that data lowercase
	 */
	private static Field CMLCField(String name, String text, boolean stored) {
		// A null text still yields a field, holding the empty string, so callers never need a null
		// check.
		if(text == null)
			text = "";
		// Angle brackets are replaced by the literal markers *gt* and *lt* before lowercasing; for
		// example "A<B" is stored as "a*lt*b". The field is analyzed, and the flag only picks
		// whether its value is stored.
		String tmpText = text.replaceAll(">", "*gt*").replaceAll("<", "*lt*");
		if(stored)
			return new Field(name, tmpText.toLowerCase(),
			                 Field.Store.YES, Field.Index.ANALYZED);
		else
			return new Field(name, tmpText.toLowerCase(), Field.Store.NO,
			                 Field.Index.ANALYZED);
	}
	///////////////////////////////////////////////////////////////////
	/**
	 * Builds a Lucene Field with Resource Info data (text or strings)
	 */
	private static Field CMField(String name, String text, boolean stored) {
		// Same null handling as CMLCField.
		if(text == null)
			text = "";
		// Same bracket escaping as CMLCField but without lowercasing, so the case is kept;
		// findOrCreateDoc adds "title" through both builders to get a case-preserved value and a
		// lowercased value.
		String tmpText = text.replaceAll(">", "*gt*").replaceAll("<", "*lt*");
		if(stored)
			return new Field(name, tmpText, Field.Store.YES, Field.Index.ANALYZED);
		else
			return new Field(name, tmpText, Field.Store.NO, Field.Index.ANALYZED);
	}
	///////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////
	public final void run() {
		// Method tag used as the context label in every log call below.
		String mn = "ICS::DocumentBuilder::run:";
		// Only a builder constructed with a resource id runs this branch.
		if(_evt == null) {
			ResourceInfo resourceInfo = null;
			String tName = Thread.currentThread().getName();
			try {
				// A ResioXcp from the lookup is caught below, where it is logged without any
				// document being written.
				resourceInfo =
				    PrivServer.getPrivServer().getResourceInfo(new ObjectId(_rid));
				GeneralUtils.log("S " + tName + " " + _rid +
				                "  Starting document build for " +
				                resourceInfo.getResourceName(), mn);
				// Major types listed in delayableResource get a document here with mimeType and
				// otherinfo plus one marker field. All other majors (projects, templates, concept
				// maps and unlisted ones) go to processResourceInfo with doDelete false.
				if(!delayableResource(resourceInfo)) {
					processResourceInfo(resourceInfo, false, _rec);
				} else {
					// A null document means findOrCreateDoc already logged a failure. Returning
					// here also skips the exit callback at the end of run.
					Document document = findOrCreateDoc( resourceInfo, false );
					if(document == null) {
						return;
					}
					MIMEType mType = resourceInfo.getResourceMIMETypeRef();
					String major = mType.getMajorType();
					String minor = mType.getMinorType();
					// Stored lowercased as major/minor; for example "Text/Plain" is stored as
					// "text/plain".
					document.add( CMLCField("mimeType",
					                        major + "/" + minor, true) );
					String otherTypeInfo = resourceInfo.getResourceOtherTypeInfo();
					if(otherTypeInfo != null) {
						document.add( CMLCField("otherinfo", otherTypeInfo, true) );
					}
					// Text minors are compared exactly, so "url" and "x-url" both reach addURL,
					// while an unlisted minor such as "csv" falls to addUnknown.
					if( major.equals("text") ) {
						if( minor.equals("url") || minor.equals("x-url") ) {
							addURL( resourceInfo, document );
						} else if ( minor.equals("html") || minor.equals("x-html") ) {
							addHTML( resourceInfo, document );
						} else if ( minor.equals("xml") ) {
							addXML( resourceInfo, document );
						} else if ( minor.equals("plain") ) {
							addText( resourceInfo, document );
						} else {
							GeneralUtils.log
							(" ***** Indexer did not recognize the text minor type", mn);
							addUnknown(document);
						}
					} else if( major.equals("application") ) {
						// Only msword and pdf get their own marker; every other application minor
						// is indexed as unknown.
						if ( minor.equals("msword") ) {
							addMSWord( resourceInfo, document );
						} else if ( minor.equals("pdf") ) {
							addPDF( resourceInfo, document );
						} else {
							addUnknown(document);
						}
					} else if( major.equals("image") ) {
						addImage(document);
					} else if( major.equals("video") ) {
						addMovie(document);
					} else if( major.equals("audio") ) {
						addAudio(document);
					} else if( major.equals("x-cmapstylesheet") ) {
						addStyleSheet(document);
					} else if( major.equals("x-cmapstylesheetgroup") ) {
						addStyleSheetGroup(document);
					} else if( major.equals("x-cdt") ) {
						addDiscussionThread(resourceInfo, document);
					} else if(major.equals("x-soup")) {
						addSoup( resourceInfo, document );
					} else if(major.equals("x-nlk-alias")) {
						// For an alias, the target's MIME type comes from the ResourceInfo entry
						// under ALIAS_TARGET_MIMETYPE_KEY. It is used without a null check, and
						// any exception it causes is caught by the Throwable handler below.
						MIMEType realM =
						    (MIMEType)resourceInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
						GeneralUtils.log("Got an alias:" + minor +
						                 " real is " +
						                 realM.getMajorType() +
						                 "/" +
						                 realM.getMinorType(), mn);
						document.add( CMLCField("targetMimeType",
						                        realM.getMajorType() + "/" +
						                        realM.getMinorType(), true) );
						String realOther =
						    (String)resourceInfo.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY);
						if(realOther != null) {
							document.add( CMLCField("targetotherinfo", realOther, true) );
						}
						addAlias(document);
					} else if(major.equals("x-unknown"))
						addUnknown(document);
					else { // map everything else to unknown
						addUnknown(document);
					}
				}
				// Marks the index as changed only when dispatch finished without throwing, and
				// only if CMIndex._isf is set.
				if( CMIndex._isf != null ) CMIndex._isf.setIndexChanged(true);
			} catch(ResioXcp rxcp) {
				GeneralUtils.log("Error getting resource info " + rxcp, mn);
				rxcp.printStackTrace();
			} catch( Throwable t) {
				GeneralUtils.log("Caught a Throwable while indexing " + t, mn);
				GeneralUtils.log("ERRORResource info is " + resourceInfo, mn);
				t.printStackTrace();
			}
			// The closing log names the resource only if the lookup succeeded.
			if(resourceInfo != null) GeneralUtils.log("E " + tName + " " + _rid + " Ending document build for " +
			        resourceInfo.getResourceName(), mn);
			else
				GeneralUtils.log("E " + tName + " " + _rid + "Ending document build ", mn);
		}
		// Runs after both success and caught failure of the resource branch, and also for event
		// builders.
		if(_runOnExit != null) _runOnExit.run();
	}
	private void addOpenOfficeText(ResourceInfo resourceInfo,
	                               Document document) {
		// Method tag used as the log context.
		String mn = "ICS::DocumentBuilder::addOpenOfficeText:";
		if(document != null) {
			try {
				// The unstored marker is added and the document written before the archive is
				// opened, so the resource is in the index whatever the archive read does. The
				// entry loop only logs names, and every exception in this block is swallowed.
				document.add(CMLCField("OpenOfficeText", "x", false));
				CMIndex.writeIndex(document);
				FileInputStream fin =
				    new FileInputStream("");
				String readInString = "";
				JarInputStream jarinputstream = new JarInputStream(fin);
				JarEntry jarentry = null;
				String fileEntry = "";
				while((jarentry = jarinputstream.getNextJarEntry()) != null) {
					GeneralUtils.log("Stored entry name is " + jarentry.getName(), mn);
					fileEntry =  jarentry.getName();
				}
				jarinputstream.close();
			} catch(Exception e) {
			}
		}
	}
	private void addOpenOfficeSpreadSheet(ResourceInfo resourceInfo, Document document) {
		if(document != null) {
			// Adds only an unstored marker and writes the document.
			document.add(CMLCField("OpenOfficeSpreadSheet", "x", false));
			CMIndex.writeIndex(document);
		}
	}
	private void processResourceInfo(ResourceInfo resourceInfo, boolean doDelete,
	                                 boolean rec) {
		// Method tag used as the log context.
		String mn = "ICS::DocumentBuilder::processResourceInfo:";
		MIMEType mType = resourceInfo.getResourceMIMETypeRef();
		String majorType = mType.getMajorType();
		String minorType = mType.getMinorType();
		// Returns null on failure, in which case nothing is indexed for this resource.
		Document document =
		    findOrCreateDoc(resourceInfo, doDelete);
		if(document == null)
			return;
		// Consumes _extraWords once per instance; see the field.
		if(_extraWords != null) {
			document.add( CMLCField("concepts", _extraWords, true) );
			_extraWords = null;
		}
		// findOrCreateDoc has already added this same marker, so the document carries it twice.
		if(doDelete) {
			document.add( CMField("resourceUsed", "x", false) );
		} else {
			document.add( CMField("resourceNotUsed", "x", false) );
		}
		document.add( CMLCField("mimeType",
		                        majorType + "/" + minorType, true) );
		// Projects are always registered in the master ACL under their own id, with a
		// ProjectACLLink.
		if(majorType.equals("x-nlk-project")) {
			boolean doSetRootACL = false;
			ObjectId projectId = resourceInfo.getResourceId();
			// Add this project to acl
			CMIndex.masterAcl.addACL(projectId, new ProjectACLLink(projectId),
			                         resourceInfo.getResourceName());
			try {
				// If looking up the root folder id fails, doSetRootACL stays false and the project
				// is indexed like any other.
				doSetRootACL =
				    projectId.equals(PrivServer.getPrivServer().getRootFolderId());
			} catch (ResioXcp resioXcp) {
				resioXcp.printStackTrace();
			}
			// The root folder gets its ACL entry but no marker and no writeIndex call, so no
			// document for it is written. Other project minors besides x-binary and
			// x-nlk-knowledgemodel are likewise not written.
			if(!doSetRootACL) {
				if(minorType.equals("x-binary")) {
					addProject(document);
				} else if (minorType.equals("x-nlk-knowledgemodel")) {
					addKnowledgeModel(document);
				}
			}
		} else if(majorType.equals("x-tpl")) {
			GeneralUtils.log("Adding a template", mn);
			// Templates go through the concept-map path with addAsTemplate set, which adds the
			// template or specializedTemplate markers.
			addConceptMap(resourceInfo, document, true, false);
		} else if(majorType.equals("x-cmap")) {
			// A cmap with a momFolderRef entry is first written by addMOM with the mom marker.
			// addConceptMap then adds a second mom marker and the map fields to the same document
			// and writes it again.
			if(resourceInfo.get("momFolderRef") != null) {
				addMOM(document);
				addConceptMap(resourceInfo, document, false, true);
			} else {
				GeneralUtils.log("Got a cmap", mn);
				addConceptMap(resourceInfo, document);
			}
		} else {
			GeneralUtils.log
			("We found an unknown mimetype, indexing it as unknown!", mn);
			GeneralUtils.log
			("Got something:" + majorType + " " + minorType, mn);
			addUnknown(document);
		}
	}
	private void addPDF(ResourceInfo resourceInfo, Document document) {
		String mn = "ICS::DocumentBuilder::addPDF:";
		// Only logs and adds an unstored "pdf" marker; no text is read from the file.
		GeneralUtils.log("Adding a PDF document " +
		                resourceInfo.getResourceName(), mn);
		if(document != null) {
			document.add( CMField("pdf", "x", false) );
			CMIndex.writeIndex(document);
		}
	}
	private void addPDFExternal(ResourceInfo resourceInfo, Document document) {
		String mn = "ICS::DocumentBuilder::addPDFExternal:";
		GeneralUtils.log("Adding a PDF document " +
		                resourceInfo.getResourceName(), mn);
		// Unlike addPDF, this runs the pdftotext tool to extract text. It falls back to indexing
		// the bare document when the reader is null or anything throws.
		if(document != null) {
			String text = "";
			URL urlToResource = null;
			document.add( CMField("pdf", "x", false) );
			try {
				// Extract the text to a temporary file.
				byte[] arr = new byte[2048];
				// Requested with the index lock flag set to true.
				ResourceReader reader =
				    getResourceReader(resourceInfo, true);
				if(reader != null) {
					BufferedReader breader = null;
					String shortName = "";
					// Resources over 5 MB get a toobig marker instead of extracted text.
					if(!resourceTooBig(reader)) {
						urlToResource = reader.getURLToResource();
						Runtime runtime = Runtime.getRuntime();
						shortName = resourceInfo.getResourceId().toString() + ".txt";
						String longName = urlToResource.getFile();
						// The tool and the output directory are relative to the process working
						// directory; the text goes to tmp/<resource id>.txt.
						String[] params = {"./pdftotext", "-nopgbrk",
						                   longName, "./tmp/" + shortName
						                  };
						Process p = runtime.exec(params);
						// Waits for the tool to exit before its error stream is read.
						p.waitFor();
						BufferedInputStream childErr =
						    new BufferedInputStream(p.getErrorStream());
						// Standard error is logged in 2048-byte chunks. The buffer is refilled
						// with spaces after each chunk so a shorter read does not log leftover
						// bytes of the previous one.
						while(childErr.read(arr) > 0) {
							GeneralUtils.log("Error: " +
							                 new String(arr), mn);
							for(int i = 0; i < 2048; i++)
								arr[i] = (byte)' ';
						}
						int exitValue = p.exitValue();
						// A Reader-valued field is tokenized when the document is indexed, and its
						// text is not stored.
						breader =
						    new BufferedReader(new InputStreamReader(new FileInputStream("tmp/" + shortName)));
						if(breader != null)
							document.add(new Field("words", breader));
					} else { // resource is too big
						document.add( CMLCField("toobig", "x", false) );
					}
					// Do this before removing the resourcereader
					CMIndex.writeIndex(document);
					// The temporary file is deleted only after writeIndex, because the Reader
					// field must still be readable while the document is indexed. A failed delete
					// is only logged.
					if(!shortName.equals(""))
						if(!(new File("tmp/" + shortName)).delete())
							GeneralUtils.log("Could not delete temporary file tmp/" + shortName, mn);
					if(breader != null)
						breader.close();
					reader.closeResource();
					// Returning here skips the fallback write below, so the document is written
					// once on the normal path.
					return;
				} else {
					// Error getting text. Just index it anyway
				}
			} catch(Exception e) {
				GeneralUtils.log("Exception getting or parsing word file " +
				                 urlToResource, mn);
				e.printStackTrace();
			} catch (Throwable t) {
				GeneralUtils.log("Throwable caught while parsing a PDF doc " +
				                 t, mn);
				t.printStackTrace();
			} finally {}
			// Reached when the reader is null or an exception was caught; the document is still
			// written with its common fields and the pdf marker.
			GeneralUtils.log("Big error getting pdf text for " +
			                 resourceInfo.getResourceName(), mn);
			CMIndex.writeIndex(document);
		}
	}
	// Return true if resource is too big to be read from
	private static boolean resourceTooBig(ResourceReader reader) {
		// Method tag used as the log context.
		String mn = "ICS::DocumentBuilder::resourceTooBig:";
		// Stays -1 if the length lookup throws, so the resource is then treated as not too big.
		double size = -1.0;
		double mbSize = -1.0;
		try {
			size = reader.getResourceLength();
			mbSize = size / (1024.0 * 1024.0);
			GeneralUtils.log( "Resource " +
			                  reader.getResourceInfo().getResourceName() +
			                  " has size " + mbSize + " / " + size, mn );
		} catch (ResioXcp rxcp) {
			rxcp.printStackTrace();
		}
		// Strictly more than 5 MB counts as too big. For example, 6,291,456 bytes is 6.0 MB and
		// returns true, while exactly 5,242,880 bytes is 5.0 MB and returns false.
		return mbSize > 5.0;
	}
	private void addMSWord(ResourceInfo resourceInfo, Document document) {
		String mn = "ICS::DocumentBuilder::addMSWord:";
		// Adds only an unstored "msword" marker; no text is extracted.
		if(document != null) {
			document.add( CMField("msword", "x", false) );
			CMIndex.writeIndex(document);
		}
	}
	private void addMSWordExternal(ResourceInfo resourceInfo, Document document) {
		String mn = "ICS::DocumentBuilder::addMSWordExternal:";
		// Runs the antiword tool on the stored file and indexes its standard output, falling back
		// to the bare document when the reader is null or anything throws.
		if(document != null) {
			String text = "";
			document.add( CMField("msword", "x", false) );
			FileInputStream fin = null;
			try {
				byte[] arr = new byte[2048];
				// Requested with the index lock flag set to true.
				ResourceReader reader =
				    getResourceReader(resourceInfo, true);
				BufferedReader breader = null;
				String shortName = "";
				if(reader != null) {
					if(!resourceTooBig(reader)) {
						URL urlToResource = reader.getURLToResource();
						Runtime runtime = Runtime.getRuntime();
						shortName = resourceInfo.getResourceId().toString() + ".txt";
						String longName = urlToResource.getFile();
						// The tool path is relative to the working directory, and the file path
						// comes from the resource reader's URL.
						String[] params = {"./antiword", longName};
						Process p = runtime.exec(params);
						p.waitFor();
						BufferedInputStream childErr =
						    new BufferedInputStream(p.getErrorStream());
						// Same chunked error logging as in addPDFExternal, with the buffer reset
						// to spaces between reads.
						while(childErr.read(arr) > 0) {
							GeneralUtils.log("Error: " +
							                 new String(arr), mn);
							for(int i = 0; i < 2048; i++)
								arr[i] = (byte)' ';
						}
						int exitValue = p.exitValue();
						breader =
						    new BufferedReader(new InputStreamReader(p.
						            getInputStream()));
						StringBuffer contents = new StringBuffer();
						String line = breader.readLine();
						// Reading stops at the first line that starts once 10,000 characters are
						// collected. Lines are joined with no separator, so the last word of one
						// line merges with the first word of the next.
						while(line != null && contents.length() < 10000) {
							contents = contents.append(line);
							line = breader.readLine();
						}
						if(breader != null)
							document.add( CMLCField("words", contents.toString(), false) );
					} else { // resource is too big
						document.add( CMLCField("toobig", "x", false) );
					}
					// The reader is closed only after the write, and the return skips the fallback
					// write below.
					CMIndex.writeIndex(document);
					if(breader != null) {
						breader.close();
					}
					reader.closeResource();
					return;
				} else {
					// Error getting text. Just index it anyway
					// This needs to be better dealth with!!!
				}
			} catch(Exception e) {
				GeneralUtils.log("Exception getting or parsing word file " +
				                 text, mn);
				e.printStackTrace();
			} catch (Throwable t) {
				GeneralUtils.log("Throwable caught while parsing a word doc " + t, mn);
				t.printStackTrace();
			} finally {
				try {
					if(fin != null) {
						fin.close();
					}
				} catch(IOException ioe) {
					GeneralUtils.log("Error closing pdf doc " + ioe, mn);
					ioe.printStackTrace();
				}
			}
			// Fallback path: the document is written with only its common fields and the msword
			// marker.
			GeneralUtils.log("Big error get word document text", mn);
			CMIndex.writeIndex(document);
		}
	}
	private static String stripChars(String text) {
		// Carriage returns and line feeds become spaces, so "big\ndog" becomes "big dog" and
		// stored labels stay on one line.
		return new StringBuffer
		       (text.replace('\r', ' ').replace('\n', ' ')).toString();
	}
	///////////////////////////////////////////////////////////
	/**
	 * Return true if resource can be indexed in a delayed fashion.
	 */
	private static boolean delayableResource(ResourceInfo resourceInfo) {
		int i;
		// Only the major type is checked; the minor type never affects the choice.
		MIMEType mType = resourceInfo.getResourceMIMETypeRef();
		String majorType = mType.getMajorType();
		boolean retVal = false;
		// These majors are indexed by run's own dispatch. Any other major, such as x-nlk-project,
		// x-tpl or x-cmap, returns false and goes to processResourceInfo.
		if(majorType.equals("text") ||
		        majorType.equals("image") ||
		        majorType.equals("video") ||
		        majorType.equals("application") ||
		        majorType.equals("audio") ||
		        majorType.equals("x-unknown") ||
		        majorType.equals("x-cmapstylesheet") ||
		        majorType.equals("x-cmapstylesheetgroup") ||
		        majorType.equals("x-cdt") ||
		        majorType.equals("x-soup") ||
		        majorType.equals("x-nlk-alias")
		  ) {
			retVal = true;
		} else {}
		return retVal;
	}
	private static String delimitText(String s) {
		// Wraps the text in pipes so that label boundaries survive tokenizing; for example "cat"
		// becomes "|cat|".
		String retVal = "|" + s + "|";
		return retVal;
	}
	private String idxLabel(Node node) {
		// The key is the delimited label followed directly by the node id, for example "|big dog|"
		// plus the id. Two nodes with the same label still get distinct keys, which
		// numberConceptMap relies on as hash keys.
		String text = node.getLabel();
		return new StringBuffer(delimitText(stripChars(text)) +
		                        node.getId()).toString();
	}
	///////////////////////////////////////////////////////////
	public final boolean attemptAgain() {
		// Increments before comparing, so the first three calls return true and the fourth and
		// later return false.
		_attempts++;
		return (_attempts <= MAX_ATTEMPTS);
	}
	/**
	 * Per-concept numbers filled in by numberNodes: depth from a top concept, height above the
	 * leaves, and a count of descendant links.
	 */
	public static final class Pair {
		public int distFromTop, distFromLeaves, numKids;
		public boolean visited;
		public Pair() {
			// The extreme start values let numberNodes take the first real value through Math.min
			// and Math.max.
			distFromTop = Integer.MAX_VALUE;
			distFromLeaves = Integer.MIN_VALUE;
			numKids = 0;
			visited = false;
		}
		public Pair(int dTop, int dLeaves, int nKids) {
			// This form leaves visited false.
			distFromTop = dTop;
			distFromLeaves = dLeaves;
			numKids = nKids;
		}
	}
	/**
	 * Computes, for every concept of the map, its distance from the top
	 * concepts, its distance from the leaves and its number of descendants.
	 */
	public final Hashtable numberConceptMap(ConceptMap cMap) {
		// Method tag; it is not used in the body.
		String mn = "ICS::DocumentBuilder::numberConceptMap:";
		Hashtable results = new Hashtable();
		Hashtable ins = new Hashtable();
		Hashtable outs = new Hashtable();
		// Add all values into results hashtable
		for(Enumeration ens = cMap.getConceptRefs(); ens.hasMoreElements(); ) {
			Concept aConcept = (Concept)ens.nextElement();
			results.put(idxLabel(aConcept), new Pair());
			if(aConcept.hasIncomingConnections()) {
				for(Enumeration ens1 = aConcept.getIncomingConnectionRefs();
				        ens1.hasMoreElements() ; ) {
					Connection conns = (Connection)ens1.nextElement();
					Node node1 = conns.getFirstNodeRef();
					Node node2 = conns.getSecondNodeRef();
					// For a direct concept-to-concept connection, the key of the second node is
					// recorded.
					if(node1 instanceof Concept && node2 instanceof Concept) {
						Vector v = (Vector) ins.get(idxLabel(aConcept));
						if(v == null) v = new Vector();
						v.add(idxLabel(node2));
						ins.put(idxLabel(aConcept), v);
					} else {
						Node lp = null;
						Node cncpt = null;
						if(node1 instanceof LinkingPhrase) {
							lp = node1;
							cncpt = node2;
						} else {
							lp = node2;
							cncpt = node1;
						}
						// Each incoming connection of the linking phrase is read, and the end that
						// is not a LinkingPhrase becomes the neighbour.
						for(Enumeration ens2 =
						            lp.getIncomingConnectionRefs();
						        ens2.hasMoreElements() ; ) {
							Connection conns2 = (Connection)ens2.nextElement();
							Node lp2 = conns2.getFirstNodeRef();
							Node cncpt2 = conns2.getSecondNodeRef();
							// Orientation check: when the first node is not the phrase, the two
							// ends are swapped so that cncpt2 is always the non-phrase end.
							if(lp2 instanceof LinkingPhrase) {
							} else {
								lp2 = conns2.getSecondNodeRef();
								cncpt2 = conns2.getFirstNodeRef();
							}
							Vector v = (Vector) ins.get(idxLabel(aConcept));
							if(v == null) v = new Vector();
							v.add(idxLabel(cncpt2));
							ins.put(idxLabel(aConcept), v);
						}
					}
				}
			}
			// Mirrors the incoming pass, filling outs from outgoing connections.
			if(aConcept.hasOutgoingConnections()) {
				for(Enumeration ens1 = aConcept.getOutgoingConnectionRefs();
				        ens1.hasMoreElements() ; ) {
					Connection conns = (Connection)ens1.nextElement();
					Node node1 = conns.getFirstNodeRef();
					Node node2 = conns.getSecondNodeRef();
					if(node1 instanceof Concept && node2 instanceof Concept) {
						Vector v = (Vector) outs.get(idxLabel(aConcept));
						if(v == null) v = new Vector();
						v.add(idxLabel(node2));
						outs.put(idxLabel(aConcept), v);
					} else {
						Node lp = null;
						Node cncpt = null;
						if(node1 instanceof LinkingPhrase) {
							lp = node1;
							cncpt = node2;
						} else {
							lp = node2;
							cncpt = node1;
						}
						for(Enumeration ens2 =
						            lp.getOutgoingConnectionRefs();
						        ens2.hasMoreElements() ; ) {
							Connection conns2 = (Connection)ens2.nextElement();
							Node lp2 = conns2.getFirstNodeRef();
							Node cncpt2 = conns2.getSecondNodeRef();
							if(lp2 instanceof LinkingPhrase) {
							} else {
								lp2 = conns2.getSecondNodeRef();
								cncpt2 = conns2.getFirstNodeRef();
							}
							Vector v = (Vector) outs.get(idxLabel(aConcept));
							if(v == null) v = new Vector();
							v.add(idxLabel(cncpt2));
							outs.put(idxLabel(aConcept), v);
						}
					}
				}
			}
		}
		// Get tops
		Vector tops = new Vector();
		// Concepts with no entry in ins are tops. If every concept has an incoming link, as in a
		// cycle, there are no tops and every Pair keeps its default values.
		for(Enumeration ens = results.keys(); ens.hasMoreElements(); ) {
			String nm = (String)ens.nextElement();
			if(ins.get(nm) == null) tops.add(nm);
		}
		for(int i = 0; i < tops.size(); i++) {}
		// Depth-first numbering from every top. A concept reached from none of the tops keeps its
		// default values.
		numberNodes(tops, results, ins, outs);
		for(Enumeration ens = results.keys(); ens.hasMoreElements(); ) {
			Pair tmp = (Pair) results.get((String)ens.nextElement());
		}
		return results;
	}
	private void numberNodes(Vector tops, Hashtable results,
	                         Hashtable ins, Hashtable outs) {
		// Each top starts at depth 0.
		for(Enumeration ens = tops.elements(); ens.hasMoreElements(); ) {
			String key = (String)ens.nextElement();
			numberNodes(key, results, ins,
			            outs, 0);
		}
	}
	private int numberNodes(String key, Hashtable results,
	                        Hashtable ins, Hashtable outs, int distFromTop) {
		// rval is the largest height returned by any child, and kids counts links to children plus
		// each visited child's own numKids.
		int rval = 0;
		int kids = 0;
		int tmp = 0;
		Vector v = (Vector)outs.get(key);
		if(v != null) {
			for(Enumeration ens = v.elements(); ens.hasMoreElements(); ) {
				String k1 = (String)ens.nextElement();
				Pair tPair = (Pair)results.get(k1);
				// The visited flag makes each concept descend only once. A child that was already
				// visited, or whose key is missing from results, still adds 1 to kids but
				// contributes height 0. Tops are never marked visited, so another top can descend
				// into one again.
				if(tPair != null && !tPair.visited) {
					tPair.visited = true;
					results.put(k1, tPair);
					tmp = numberNodes(k1, results, ins,
					                  outs, distFromTop + 1);
					// Read after the recursive call, so it includes the child's own descendant
					// count. For example, in A→B→C: C returns 1 with numKids 0; B gets rval 1 and
					// kids 1 and returns 2; A gets rval 2 and kids 2.
					kids += tPair.numKids;
				} else { // has been visited or is null
					tmp = 0;
				}
				if(tmp >= rval) {
					rval = tmp;
				}
				kids++;
			}
		}
		Pair retVal = (Pair)results.get(key);
		// The minimum keeps the shortest depth when a concept is reached from several tops.
		retVal.distFromTop = Math.min(retVal.distFromTop, distFromTop);
		// The maximum keeps the greatest height seen. A concept with no outgoing links gets 0 and
		// returns 1.
		retVal.distFromLeaves = Math.max(retVal.distFromLeaves, rval);
		retVal.numKids = kids;
		results.put(key, retVal);
		// The return value is this node's height plus one, so the caller's rval equals the child's
		// distFromLeaves plus one.
		return rval + 1;
	}
	/**
	 * Indexes every concept and proposition
	 */
	private void indexConceptMap(Document document, ConceptMap cm,
	                             String crName, ResourceInfo resourceInfo) {
		// Method tag; it is not used in the body.
		String mn = "ICS::DocumentBuilder::indexConceptMap:";
		if(cm != null) {
			Vector propDocuments = new Vector();
			// copyFields leaves fields with these names out, so each proposition document carries
			// the resource's remaining fields (ids, title, URL, read status and others) without
			// the per-map bulk fields.
			String[] propDocsToCopy = {"cmap", "c0", "c1", "c2", "c3", "co",
			                           "in", "inLinks", "out", "outLinks", "resource",
			                           "usesResource", "conceptResource", "words" };
			StringBuffer allConceptsText = new StringBuffer();
			StringBuffer allConceptIDs = new StringBuffer();
			StringBuffer allLinkingPhrasesText = new StringBuffer();
			StringBuffer allLinkingPhraseIDs = new StringBuffer();
			StringBuffer displayComments = new StringBuffer();
			StringBuffer notDisplayComments = new StringBuffer();
			boolean atLeastOneLinkingPhrase = false;
			boolean atLeastOneDisplayComment = false;
			boolean atLeastOneNotDisplayComment = false;
			int numIns = 0,
			    numOuts = 0;
			// The map's name leads the concept text, so it is also searched as part of "concepts"
			// and "words".
			allConceptsText.append(crName).append(" ");
			Vector resourceLinks = new Vector();
			for(Enumeration ens = cm.getConceptRefs(); ens.hasMoreElements(); ) {
				Concept aConcept = (Concept)ens.nextElement();
				allConceptsText.append(stripChars(aConcept.getLabel())).append(" ");
				allConceptIDs.append("{ ").append(idxLabel(aConcept)).append(
				    " }").append(" ");
				// The counters are reset for each concept, and inLinks and outLinks are added only
				// when that concept has connections in that direction.
				numIns = numOuts = 0;
				if(aConcept.hasIncomingConnections()) {
					for(Enumeration ens1 = aConcept.getIncomingConnectionRefs();
					        ens1.hasMoreElements() ; ) {
						Connection conns = (Connection)ens1.nextElement();
						Node node1 = conns.getFirstNodeRef();
						Node node2 = conns.getSecondNodeRef();
						if(node1 instanceof Concept && node2 instanceof Concept) {
							// A direct concept-to-concept link is stored as "{ a } {} { b }", with
							// an empty middle group in place of a linking phrase.
							document.add( CMLCField("in", "{ " + idxLabel(node1) + " } {} { " + idxLabel(node2) + " }", true) );
							if(CMIndex._indexProps) {
								// copyFields copies the fields present at this moment, so
								// proposition documents made early in the loop carry fewer in and
								// out fields than later ones.
								Document propDoc = copyFields(document, propDocsToCopy);
								propDoc.add( CMField("cmProp", "x", false) );
								// field1 to field3 hold subject, phrase and object as
								// case-preserved stripped labels; a direct link leaves field2
								// empty.
								propDoc.add( CMField("field1", stripChars(node1.getLabel()), true) );
								propDoc.add( CMField("field2", "", true) );
								propDoc.add( CMField("field3", stripChars(node2.getLabel()), true) );
								propDocuments.add(propDoc);
							}
							numIns++;
						} else {
							Node lp = null;
							Node cncpt = null;
							if(node1 instanceof LinkingPhrase) {
								lp = node1;
								cncpt = node2;
							} else {
								lp = node2;
								cncpt = node1;
							}
							// Each incoming connection of the linking phrase yields one
							// proposition whose subject is the non-phrase end cncpt2 and whose
							// object is this concept.
							for(Enumeration ens2 =
							            lp.getIncomingConnectionRefs();
							        ens2.hasMoreElements() ; ) {
								Connection conns2 = (Connection)ens2.nextElement();
								Node lp2 = conns2.getFirstNodeRef();
								Node cncpt2 = conns2.getSecondNodeRef();
								if(lp2 instanceof LinkingPhrase) {
								} else {
									lp2 = conns2.getSecondNodeRef();
									cncpt2 = conns2.getFirstNodeRef();
								}
								// Stored as "{ this concept } { phrase } { other concept }"; the
								// "in" field keeps this concept first, while the proposition
								// document reverses the order.
								document.add( CMLCField("in", "{ " + idxLabel(aConcept) + " } { " + idxLabel(lp) + " } { " + idxLabel(cncpt2) + " }", true) );
								if(CMIndex._indexProps) {
									Document propDoc = copyFields(document, propDocsToCopy);
									propDoc.add( CMField("cmProp", "x", false) );
									propDoc.add( CMField("field1", stripChars(cncpt2.getLabel()), true) );
									propDoc.add( CMField("field2", stripChars(lp.getLabel()), true) );
									propDoc.add( CMField("field3", stripChars(aConcept.getLabel()), true) );
									propDocuments.add(propDoc);
								}
								numIns++;
							}
						}
					}
					// Stores the concept key followed by its count, for example "|dog|<id> 2" for
					// two incoming propositions.
					document.add( CMField("inLinks", idxLabel(aConcept) + " " + String.valueOf(numIns), true) );
				}
				if(aConcept.hasOutgoingConnections()) {
					for(Enumeration ens1 = aConcept.getOutgoingConnectionRefs();
					        ens1.hasMoreElements() ; ) {
						Connection conns = (Connection)ens1.nextElement();
						Node node1 = conns.getFirstNodeRef();
						Node node2 = conns.getSecondNodeRef();
						if(node1 instanceof Concept && node2 instanceof Concept) {
							document.add( CMLCField("out", "{ " + idxLabel(node1) + " } {} { " + idxLabel(node2) + " }", true) );
							if(CMIndex._indexProps) {
								Document propDoc = copyFields(document, propDocsToCopy);
								propDoc.add( CMField("cmProp", "x", false) );
								propDoc.add( CMField("field1", stripChars(node1.getLabel()), true) );
								propDoc.add( CMField("field2", "", true) );
								propDoc.add( CMField("field3", stripChars(node2.getLabel()), true) );
								propDocuments.add(propDoc);
							}
							numOuts++;
						} else {
							Node lp = null;
							Node cncpt = null;
							if(node1 instanceof LinkingPhrase) {
								lp = node1;
								cncpt = node2;
							} else {
								lp = node2;
								cncpt = node1;
							}
							// Outgoing propositions through a phrase: this concept is the subject
							// and the non-phrase end of each of the phrase's outgoing connections
							// is the object.
							for(Enumeration ens2 =
							            lp.getOutgoingConnectionRefs();
							        ens2.hasMoreElements() ; ) {
								Connection conns2 = (Connection)ens2.nextElement();
								Node lp2 = conns2.getFirstNodeRef();
								Node cncpt2 = conns2.getSecondNodeRef();
								if(lp2 instanceof LinkingPhrase) {
								} else {
									lp2 = conns2.getSecondNodeRef();
									cncpt2 = conns2.getFirstNodeRef();
								}
								document.add( CMLCField("out", "{ " + idxLabel(aConcept) + " } { " + idxLabel(lp) + " } { " + idxLabel(cncpt2) + " }", true) );
								numOuts++;
								if(CMIndex._indexProps) {
									Document propDoc = copyFields(document, propDocsToCopy);
									propDoc.add( CMField("cmProp", "x", false) );
									propDoc.add( CMField("field1", stripChars(aConcept.getLabel()), true) );
									propDoc.add( CMField("field2", stripChars(lp.getLabel()), true) );
									propDoc.add( CMField("field3", stripChars(cncpt2.getLabel()), true) );
									propDocuments.add(propDoc);
								}
							}
						}
					}
					document.add( CMField("outLinks", idxLabel(aConcept) + " " + String.valueOf(numOuts), true) );
				}
				// Every resource link under every resource group of the concept is indexed.
				if(aConcept.hasResourceGroups()) {
					for(Enumeration ensRg = aConcept.getResourceGroupRefs();
					        ensRg.hasMoreElements(); ) {
						ResourceGroup reGr =
						    (ResourceGroup)ensRg.nextElement();
						for(Enumeration ensRl = reGr.getResourceLinkRefs();
						        ensRl.hasMoreElements(); ) {
							ResourceLink rLink =
							    (ResourceLink)ensRl.nextElement();
							String crLabel = rLink.getResourceName();
							String crDesc = rLink.getResourceDescription();
							String crFileName = rLink.getCachedResourceName();
							MIMEType mType = rLink.getCachedResourceMIMEType();
							ResourceReference rRef =
							    rLink.getResourceReferenceRef();
							ObjectId sId = rRef.getServerId();
							ObjectId pId = rRef.getProjectId();
							ObjectId rId = rRef.getResourceId();
							// The unique key combines the server, project and resource ids of the
							// linked resource.
							String idText =
							    CMIndex.generateUniqueKey(sId.toString(),
							                              pId.toString(),
							                              rId.toString());
							// Untokenized stored values: the linked resource's key and a second
							// value "x", so a search for resource "x" finds any map with at least
							// one link.
							document.add(new Field("resource", idText, Field.Store.YES, Field.Index.NOT_ANALYZED));
							document.add(new Field("resource", "x", Field.Store.YES, Field.Index.NOT_ANALYZED));
							document.add( CMField("usesResource", "x", false) );
							resourceLinks.add(rLink);
							// index the concept id as well and delimit
							String tmpId = idxLabel(aConcept);
							// One stored row per link, in the form
							// "conceptKey,uniqueKey,|label|,|file name|,mimeType", with the label
							// and file name pipe-delimited.
							document.add( CMField("conceptResource", tmpId + "," + idText + "," +
							                      delimitText(crLabel) + "," +
							                      delimitText(crFileName) + "," + mType, true) );
						}
					}
				}
				//////////////////////////////////////////////
				if(aConcept.get("COMMENT_DISPLAY") != null) {
					displayComments.append(" ");
					String tmpCom = (String)aConcept.get("COMMENT_DISPLAY");
					displayComments.append(tmpCom);
					atLeastOneDisplayComment = true;
				}
				if(aConcept.get("COMMENT_NOT_DISPLAY") != null) {
					notDisplayComments.append(" ");
					String tmpCom = (String)aConcept.get("COMMENT_NOT_DISPLAY");
					notDisplayComments.append(tmpCom);
					atLeastOneNotDisplayComment = true;
				}
				//////////////////////////////////////////////
			}
			// Linking phrases add their label and key text and contribute their comments in the
			// same way as concepts.
			for(Enumeration en2 = cm.getLinkingPhraseRefs(); en2.hasMoreElements(); ) {
				LinkingPhrase lp = (LinkingPhrase)en2.nextElement();
				allLinkingPhrasesText.append(stripChars(lp.getLabel())).append(
				    " ");
				allLinkingPhraseIDs.append("{ ").append(idxLabel(lp)).append(
				    " }").append(" ");
				atLeastOneLinkingPhrase = true;
				//////////////////////////////////////////////
				if(lp.get("COMMENT_DISPLAY") != null) {
					displayComments.append(" ");
					String tmpCom = (String)lp.get("COMMENT_DISPLAY");
					displayComments.append(tmpCom);
					atLeastOneDisplayComment = true;
				}
				if(lp.get("COMMENT_NOT_DISPLAY") != null) {
					notDisplayComments.append(" ");
					String tmpCom = (String)lp.get("COMMENT_NOT_DISPLAY");
					notDisplayComments.append(tmpCom);
					atLeastOneNotDisplayComment = true;
				}
				//////////////////////////////////////////////
			}
			document.add( CMLCField("concepts", allConceptsText.toString(), true) );
			document.add( CMField("idConcepts", allConceptIDs.toString(), true) );
			// The links and idPhrases fields are added only if the map has at least one linking
			// phrase.
			if(atLeastOneLinkingPhrase) {
				document.add( CMLCField("links", allLinkingPhrasesText.toString(), true) );
				document.add( CMField("idPhrases", allLinkingPhraseIDs.toString(), true) );
			}
			if(atLeastOneDisplayComment)
				document.add( CMLCField("dispComment", displayComments.toString(), false) );
			if(atLeastOneNotDisplayComment)
				document.add( CMLCField("hidComment", notDisplayComments.toString(), false) );
			// The combined text of concepts, phrases and both comment kinds is indexed but not
			// stored.
			document.add( CMLCField("words", allConceptsText.toString() +
			                        " " + allLinkingPhrasesText.toString() +
			                        " " + displayComments.toString() +
			                        " " + notDisplayComments.toString(), false) );
			// Proposition documents are written as one batch before the caller writes the main
			// document.
			if(propDocuments.size() > 0)
				CMIndex.writeIndex(propDocuments);
		}
	}
	private void calculateKeywordsWeightsInConcepts(
	    Document document,
	    ConceptMap cm,
	    ResourceInfo resourceInfo) {
		// Method tag used as the log context.
		String mn = "ICS::DocumentBuilder::calculateKeywordsWeightsInConcepts:";
		try {
			Hashtable weights = new Hashtable();
			// The map is encoded to XML and parsed back, so the concept indexes used below are the
			// parser's indexes.
			XmlMapEncoder encoder = new XmlMapEncoder(cm);
			XmlEncMapParser parser =
			    new XmlEncMapParser(encoder.getEncodedMap());
			double maxPathsLength = 0;
			String[] concepts = parser.getConcepts();
			String conceptName;
			String[] upConcepts;
			int upDegree;
			String[] downConcepts;
			int downDegree;
			int shortestPath;
			for(int i = 0; i < concepts.length; i++) {
				conceptName = concepts[i];
				upConcepts = parser.getUpstreamConcepts(i);
				upDegree = (upConcepts == null ? 0 : upConcepts.length);
				downConcepts = parser.getDownstreamConcepts(i);
				downDegree = (downConcepts == null ? 0 : downConcepts.length);
				// One less than the length of the parser's shortest path to the root; the +1 below
				// puts the full array length back.
				shortestPath =
				    ( parser.getShortestPathToRoot(i).length - 1 );
				// Concept labels are split on backspace, whitespace and punctuation. For example,
				// a concept "red ball" with 1 upstream and 2 downstream neighbours and a path
				// array of length 2 gives each of its words 3 × sqrt(1/3) ≈ 1.732.
				double shortestPathValue =
				    updateKeywordsWeight( weights,
				                          conceptName.split("[\b\\s\\p{Punct}]"),
				                          (shortestPath + 1), upDegree, downDegree );
				if(maxPathsLength < shortestPathValue)
					maxPathsLength = shortestPathValue;
			}
			String resourceName =
			    resourceInfo.getResourceName() + " " +
			    resourceInfo.getResourceDescription();
			// Name and description words are added with degree 0, so they get weight 0 and add
			// nothing to the totals, but they enter the table as keywords.
			double resourceWeight =
			    updateKeywordsWeight( weights,
			                          resourceName.split("[\b\\s\\p{Punct}]"),
			                          0, 0, 0 );
			// updateKeywordsWeight never returns less than Double.MIN_VALUE, so maxPathsLength is
			// positive by this point and the normalisation below never divides by zero.
			if(maxPathsLength < resourceWeight) maxPathsLength = resourceWeight;
			StringBuffer allWeights = new StringBuffer();
			String[] keywordsArr = new String[weights.size()];
			int size = 0;
			for(Enumeration e = weights.keys(); e.hasMoreElements();) {
				String word = (String)e.nextElement();
				keywordsArr[size++] = word;
				Double weight = (Double)weights.get(word);
				// Each weight is divided by the largest total, so the heaviest keyword gets 1.0.
				// Stored as "word:weight" pairs joined by "|".
				Double newWeight = new Double(weight.doubleValue() / maxPathsLength);
				weights.put(word, newWeight);
				allWeights.append( word + ":" ).append( newWeight );
				if(e.hasMoreElements()) allWeights.append("|");
			}
			document.add( CMField("vm-weights", allWeights.toString(), true) );
			// The matrix is filled by calculateDistanceBetweenKeywords; Java zero-initialises it.
			int[][] distances = new int[size][size];
			calculateDistanceBetweenKeywords( keywordsArr, distances,
			                                  cm, resourceName, parser );
			StringBuffer wordsSB = new StringBuffer();
			StringBuffer distancesSB = new StringBuffer();
			// The serialised form is the comma-separated keywords followed by one "|"-prefixed row
			// per keyword, for example "a,b|2147483647,3|1,2147483647" for two keywords.
			for(int a = 0; a < size; a++) {
				String keyA = keywordsArr[a];
				wordsSB.append(keyA);
				if(a + 1 < size) wordsSB.append(",");
				distancesSB.append("|");
				for(int b = 0; b < size; b++) {
					distancesSB.append(distances[a][b]);
					if(b + 1 < size) distancesSB.append(",");
				}
			}
			wordsSB.append(distancesSB);
			document.add( CMField("distances", wordsSB.toString(), true) );
		} catch(Exception e) {
			GeneralUtils.log("CONCEPT MAP: " +
			                 cm.getResourceInfoRef().getFilename(), mn);
			e.printStackTrace();
		}
	}
	private double updateKeywordsWeight(Hashtable ht, String[] str,
	                                    int shortestPathToRoot, int upDegree, int downDegree) {
		// Starts at the smallest positive double, so when no token beats it, for example when all
		// tokens are empty or weighted 0, that tiny value is returned instead of 0.
		double max = Double.MIN_VALUE;
		for(int a = 0; a < str.length; a++) {
			String word = str[a].trim().toLowerCase();
			if(word.length() > 0) {
				// The weight is (upDegree + downDegree) × sqrt(1/(shortestPathToRoot + 1)). It is
				// 0 whenever both degrees are 0, and it falls as the path grows.
				double weight = 1 * ( upDegree + downDegree ) * Math.sqrt( 1.0 / ( shortestPathToRoot + 1 ) );
				Double h = (Double)ht.get(word);
				// A word seen in several concepts accumulates the sum of its weights.
				if(h == null) h = new Double(weight);
				else h = new Double(weight + h.doubleValue());
				// The result is the largest running total among this call's words, not the largest
				// single weight.
				if(max < h.doubleValue()) max = h.doubleValue();
				ht.put(word, h);
			}
		}
		return max;
	}
	private void calculateDistanceBetweenKeywords(
	    String[] keywords,
	    int[][] distances,
	    ConceptMap cm,
	    String resourceName,
	    XmlEncMapParser parser) {
		// Method tag used as the log context.
		String mn = "ICS::DocumentBuilder::calculateDistanceBetweenKeywords:";
		try {
			String[] concepts = parser.getConcepts();
			// The -1 entries mark concept pairs not yet computed; calculateDistanceBetweenConcepts
			// fills them in lazily.
			int[][] conceptDistances = new int[concepts.length][concepts.length];
			for(int a = 0; a < concepts.length; a++)
				for(int b = 0; b < concepts.length; b++)
					conceptDistances[a][b] = -1;
			for(int a = 0; a < keywords.length; a++) {
				String keywordA = keywords[a];
				for(int b = 0; b < keywords.length; b++) {
					// Diagonal entries stay Integer.MAX_VALUE, since a == b skips every case
					// below.
					int distance = Integer.MAX_VALUE;
					String keywordB = keywords[b];
					// init scope
					if(a != b) {
						// A case-sensitive substring test against the resource name text as passed
						// in, while the keywords are lowercase. Two keywords both found there get
						// distance 0.
						if(resourceName.indexOf(keywordA) >= 0 &&
						        resourceName.indexOf(keywordB) >= 0) {
							distance = 0;
						} else if(resourceName.indexOf(keywordA) >= 0) {
							// shortest path from entire resource to keywords in concept
							// space, so pick out the shortest path from new keywordB
							// (keywordA is in resourceName)
							int shortestPathToRoot = Integer.MAX_VALUE;
							for(int i = 0; i < concepts.length; i++) {
								if(concepts[i].toLowerCase().indexOf(keywordB) >= 0) {
									int tmp = parser.getShortestPathToRoot(i).length;
									if(tmp < shortestPathToRoot) shortestPathToRoot = tmp;
								}
							}
							distance = shortestPathToRoot;
						} else {
							// pick out the minimum distance from keywordA to another keywordB
							for(int i = 0; i < concepts.length; i++) {
								if(concepts[i].toLowerCase().indexOf(keywordA) >= 0) {
									// lowest distance between multiple keywordsB
									int shortestTotalPath = Integer.MAX_VALUE;
									for(int j = 0; j < concepts.length; j++) {
										if(concepts[j].toLowerCase().indexOf(keywordB) >= 0) {
											calculateDistanceBetweenConcepts(conceptDistances, i, j, parser);
											if(conceptDistances[i][j] < shortestTotalPath)
												shortestTotalPath = conceptDistances[i][j];
										}
									}
									if(shortestTotalPath < distance)
										distance = shortestTotalPath;
								}
							}
						}
					}
					// The larger value is kept; since the matrix starts at 0, every computed
					// distance, including Integer.MAX_VALUE, replaces it.
					if(distances[a][b] < distance)
						distances[a][b] = distance;
				}
			}
		} catch(Exception e) {
			GeneralUtils.log("CONCEPT MAP: " +
			                 cm.getResourceInfoRef().getFilename(), mn);
			e.printStackTrace();
		}
	}
	/**
	 * Computes the distance between two concepts from their paths to the
	 * root and caches it symmetrically in the distances table.
	 */
	private void calculateDistanceBetweenConcepts(int[][] distances, int a,
	                                              int b, XmlEncMapParser parser) {
		// Entries at or above 0 are already known and are left untouched.
		if(distances[a][b] < 0) { // distance in unknown
			if(a == b) {
				// A concept's distance to itself is stored as 0 in both positions.
				int[] tmp = distances[a];
				distances[b][a] = 0;
				tmp[b] = 0;
				return;
			}
			int shortest = Integer.MAX_VALUE;
			// Each Vector holds int arrays, one per path from the concept to the root.
			Vector v1 = parser.getIndexesToRoot(a);
			Vector v2 = parser.getIndexesToRoot(b);
			// need to optimize this
			Vector biggest = null;
			// When one concept has a single path and the other has several, the distance is the
			// shortest of the other's paths minus its first entry. The single & evaluates both
			// sides, which does no harm for these size checks.
			if(v1.size() == 1 & v2.size() > 1)
				biggest = v2;
			else if(v2.size() == 1 & v1.size() > 1)
				biggest = v1;
			if(biggest != null) {
				for(int i = 0; i < biggest.size(); i++) {
					int[] g = (int[])biggest.get(i);
					int len = g.length - 1; // have to get rid of the source
					if(len < shortest)
						shortest = len;
				}
			} else {
				// Otherwise every pair of paths is scanned for a shared index, scoring ii + jj.
				// For example, paths [5,3,1] and [7,3,1] first share 3 at positions 1 and 1,
				// giving 2. The break leaves only the inner loop, and only when the score
				// improves.
				for(int i = 0; i < v1.size(); i++) {
					int[] c = (int[])v1.get(i);
					for(int j = 0; j < v2.size(); j++) {
						int[] k = (int[])v2.get(j);
						int min = 0;
						for(int ii = 0; ii < c.length; ii++) {
							for(int jj = 0; jj < k.length; jj++) {
								if(c[ii] == k[jj]) {
									min = ii + jj;
									if(shortest > min) {
										shortest = min;
										break;
									}
								}
							}
						}
					}
				}
			}
			// Stored symmetrically; Integer.MAX_VALUE remains if no paths share an index.
			int[] tmp = distances[a];
			distances[b][a] = shortest;
			tmp[b] = shortest;
		}
	}
	/**
	 * Creates the index document holding the fields common to all resources.
	 */
	private synchronized
	Document findOrCreateDoc(ResourceInfo resourceInfo, boolean doDelete) {
		// Method tag used as the log context.
		String mn = "ICS::DocumentBuilder::findOrCreateDoc:";
		Document document = null;
		try {
			document = new Document();
		} catch(Exception e) {
			// Wold be bad if this threw an exception. Need more support
		}
		try {
			String sId = resourceInfo.getCachedServerId().toString();
			// Colons in the server id become 'a' before it is stored and used in the key; for
			// example "host:80" becomes "hosta80". addMessage uses the server id unchanged.
			sId = sId.replace(':', 'a');
			String pId = resourceInfo.getCachedProjectId().toString();
			String rId = resourceInfo.getResourceId().toString();
			document.add( new Field("sid", sId, Field.Store.YES, Field.Index.NOT_ANALYZED) );
			document.add( new Field("pid", pId, Field.Store.YES, Field.Index.NOT_ANALYZED) );
			// "rid" holds the combined server, project and resource key, while "origrid" keeps the
			// bare resource id. Both are untokenized.
			document.add( new Field("rid", CMIndex.generateUniqueKey(sId, pId, rId),
			                        Field.Store.YES, Field.Index.NOT_ANALYZED) );
			document.add( new Field("origrid", rId, Field.Store.YES, Field.Index.NOT_ANALYZED) );
			document.add( CMLCField("doc", "x", true) );
			String url = PrivServer.getPrivServer().getURLString(resourceInfo);
			GeneralUtils.log("The \"url\" and \"shorturl\" fields will contain " +
			                        url, mn);
			// "url" and "shorturl" hold the same untokenized value; addURL later adds an analyzed
			// "x" under the "url" name as well.
			document.add(new Field("url", url, Field.Store.YES, Field.Index.NOT_ANALYZED));
			document.add(new Field("shorturl", url, Field.Store.YES, Field.Index.NOT_ANALYZED));
			boolean ev = false;
			// Read status comes from the master ACL when it has data for the project. Otherwise a
			// guest,guest read check decides: any returned principal means visible, and a denial
			// is logged as not viewable.
			if(CMIndex.masterAcl.hasReadData(resourceInfo.getCachedProjectId()))
				ev = CMIndex.masterAcl.everyoneCanRead(resourceInfo.getCachedProjectId());
			else {
				Vector cur = new Vector();
				cur.addElement("guest");
				cur.addElement("guest");
				Vector acl = new Vector();
				acl.addElement(cur);
				Principal aPrincipal = null;
				try {
					aPrincipal = NewCmapACLManager.checkPermission
					             (acl, "read", resourceInfo.getCachedProjectId());   // permission required
				} catch(ResioXcp resioException) {
					if (resioException.getCode() != NewCmapACLManager.PERMISSION_DENIED) {
						GeneralUtils.log("Error getting view permissions on resource " + resourceInfo.getResourceName() + " " + resioException.getMessage(), mn);
						resioException.printStackTrace();
					} else
						GeneralUtils.log("Resource " + resourceInfo.getResourceName() + " not viewable by guest,guest", mn);
				}
				if(aPrincipal != null)
					ev = true;
			}
			if(ev) {
				document.add( CMLCField("readStatus", "visible", true) );
			}
			else {
				document.add( CMLCField("readStatus", "hidden", true) );
			}
			// Each piece added to _allWords here is also stored as its own field; the name is
			// added twice.
			_allWords += " " + resourceInfo.getResourceDescription();
			document.add( CMLCField("desc", resourceInfo.getResourceDescription(), true) );
			_allWords += " " + resourceInfo.getResourceName();
			// "title" is added twice, once with case kept and once lowercased.
			document.add( CMField("title", resourceInfo.getResourceName(), true) );
			_allWords += " " + resourceInfo.getResourceName();
			document.add( CMLCField("title", resourceInfo.getResourceName(), true) );
			_allWords += " " + resourceInfo.getResourceCreator();
			document.add( CMLCField("creator", resourceInfo.getResourceCreator(), true) );
			_allWords += " " + resourceInfo.getResourceOwner();
			document.add( CMLCField("owner", resourceInfo.getResourceOwner(), true) );
			// The author and email come from optional ResourceInfo entries and are cast to String;
			// only the author goes into _allWords.
			String tmp = (String)resourceInfo.get("cmap author");
			if(tmp != null) {
				_allWords += " " + tmp;
				document.add( CMField("author", tmp, true) );
			}
			tmp = (String)resourceInfo.get("cmap email");
			if(tmp != null)
				document.add( CMField("authorEmail", tmp, false) );
			tmp = (resourceInfo.getLocale() == null) ? null : resourceInfo.getLocale().toString();
			if(tmp != null)
				document.add( CMField("locale", tmp, false) );
			// Dates are indexed unstored at minute resolution in DateTools' yyyyMMddHHmm form, so
			// they can be searched by range.
			if( resourceInfo.getTimeResourceAddedRef() != null ) {
				ExtDate extDate = resourceInfo.getTimeResourceAddedRef();
				document.add(
				    new Field("created", DateTools.dateToString(extDate, DateTools.Resolution.MINUTE),
				              Field.Store.NO, Field.Index.NOT_ANALYZED) );
			}
			if( resourceInfo.getTimeResourceModifiedRef() != null ) {
				ExtDate extDate = resourceInfo.getTimeResourceModifiedRef();
				document.add(
				    new Field("modified", DateTools.dateToString(extDate, DateTools.Resolution.MINUTE),
				              Field.Store.NO, Field.Index.NOT_ANALYZED) );
			}
			// Add in the time the document was put in the index in a string format
			String timeString =
			    DateTools.dateToString(new Date(), DateTools.Resolution.MINUTE);
			document.add(new Field("addtime", timeString, Field.Store.NO, Field.Index.NOT_ANALYZED) );
			ObjectId pathID = resourceInfo.getCachedProjectId();
			ObjectId rid = resourceInfo.getResourceId();
			// The space-separated parent ids are split into one untokenized "parents" value each,
			// so each folder id matches exactly.
			String pIds = getParentIds(pathID, rid);
			StringTokenizer st = new StringTokenizer(pIds);
			while(st.hasMoreTokens()) {
				document.add( new Field("parents", st.nextToken().trim(), Field.Store.YES, Field.Index.NOT_ANALYZED) );
			}
			// Add the knowledge model path.Strictly speaking this should be merged with
			// the folder path because it looks like the same thing
			document.add( CMField("knowledgeModelPath", getKMP(pathID, rid), false) );
			String fo = getFP(pathID,rid);
			document.add( new Field("folderPath", fo, Field.Store.YES, Field.Index.NOT_ANALYZED) );
			// Add whether the resource came from a remote server or from the current server
			String serverField;
			// A remote server stores its server name; otherwise the fixed label "My Cmaps" is
			// stored.
			if(PrivServer.getPrivServer().isRemote()) {
				serverField = PrivServer.getPrivServer().getServerName();
				document.add( CMField("server", serverField, true) );
			} else {
				document.add( CMField("server", "My Cmaps", true) );
			}
			if(doDelete) {
				document.add( CMField("resourceUsed", "x", false) );
			} else {
				document.add( CMField("resourceNotUsed", "x", false) );
			}
			// Try to get the thumbnail if we can
			byte[] thumbnail =
			    PrivServer.getPrivServer().getThumbnail
			    (resourceInfo.getResourceId());
			if(thumbnail != null) {
				GeneralUtils.log("Adding thumbnail for " + ProjectManager.findPathnameNoXcp(resourceInfo.getResourceId()), mn);
				String thumbnailText =
				    Base64Transcoders.convertByteArrayToB64String(thumbnail);
				document.add(new Field("thumbnail", thumbnailText, Field.Store.YES, Field.Index.NO));
				// Create a marker field to differentiate these docs
				document.add(new Field("hasThumbnail", "x", Field.Store.NO, Field.Index.NOT_ANALYZED));
			}
			// Keywords are joined with a leading space each, so the string starts with a space
			// whenever there is at least one keyword.
			String kwds = "";
			for(Enumeration en = resourceInfo.getKeywords().elements();
			        en.hasMoreElements() ; ) {
				String str = (String)en.nextElement();
				kwds += " " + str ;
			}
			_allWords += " " + kwds;
			document.add( CMLCField("words", _allWords, false) );
			document.add( CMLCField("keywords", kwds, false) );
			return document;
		} catch(Exception e) {
			if(resourceInfo != null)
				GeneralUtils.log("Error creating indexing document for resource " + resourceInfo.getResourceName() + " " + e, mn);
			else // resourceinfo is null
				GeneralUtils.log("Error creating indexing document with null resourceinfo " + e, mn);
		}
		return null;
	}
	public final static synchronized
	ResourceReader getResourceReader(ObjectId serverId, ObjectId projectId,
	                                 ObjectId resourceId) {
		// The serverId argument is only used in the failure log. A null reader is returned both
		// when PrivServer yields none and when it throws.
		ResourceReader reader = null;
		String mn = "ICS::DocumentBuilder::getResourceReader(1):";
		try {
			reader = PrivServer.getPrivServer().getResourceReader(projectId,
			         resourceId);
			if(reader == null) {
				GeneralUtils.log("Could not get resource reader for " + projectId + ", " + resourceId, mn);
			}
		} catch(ResioXcp resioException) {
			GeneralUtils.log("Error getting resource on builtin server " + resioException, mn);
			GeneralUtils.log("Could not get resource reader for " + serverId + ", " + projectId + ", " + resourceId, mn);
			resioException.printStackTrace();
		}
		return reader;
	}
	private synchronized ResourceReader getResourceReader
	(ResourceInfo resourceInfo) {
		// Delegates with an empty URL extension and the index lock flag false.
		return getResourceReader(resourceInfo, "");
	}
	private synchronized ResourceReader getResourceReader
	(ResourceInfo resourceInfo, boolean indexLock) {
		// Delegates with an empty URL extension; the PDF, Word and URL readers pass true here.
		return getResourceReader(resourceInfo, "", indexLock);
	}
	public final synchronized ResourceReader getResourceReader
	(ResourceInfo resourceInfo, String urlExtension) {
		// Delegates with the index lock flag false.
		return getResourceReader(resourceInfo, urlExtension, false);
	}
	private static synchronized ResourceReader getResourceReader
	(ResourceInfo resourceInfo, String urlExtension, boolean indexLock) {
		// Static synchronized, so calls on all instances take this method one at a time. A
		// ResioXcp is logged and leaves the result null.
		ResourceReader reader = null;
		String mn = "ICS::DocumentBuilder::getResourceReader(2):";
		try {
			reader = PrivServer.getPrivServer().getResourceReader(resourceInfo.getCachedProjectId(), resourceInfo.getResourceId(), urlExtension, indexLock);
			if(reader == null) {
				GeneralUtils.log("Could not get resource reader for " + resourceInfo.getCachedProjectId() + ", " + resourceInfo.getResourceId(), mn);
			}
		} catch(ResioXcp resioException) {
			GeneralUtils.log("CMIndex.getResourceReader throwing error " + resioException, mn);
		}
		return reader;
	}
	private void addConceptMap(ResourceInfo resourceInfo, Document document) {
		addConceptMap(resourceInfo, document, false, false);
	}
	private void addConceptMap(ResourceInfo resourceInfo, Document document,
	                           boolean addAsTemplate, boolean addAsMOM) {
		// Method tag used as the log context.
		String mn = "ICS::DocumentBuilder::addConceptMap:";
		if(document != null) {
			GeneralUtils.log("Building document for " + resourceInfo.getResourceName(), mn);
			ConceptMap cMap = null;
			// Read with the index lock flag false.
			ResourceReader reader = getResourceReader(resourceInfo);
			if(reader != null) {
				// The read result is cast to ConceptMap. The Throwable catch covers errors such as
				// out-of-memory, and either failure leaves cMap null so nothing is written.
				try {
					cMap = (ConceptMap)reader.readResource();
				} catch(Exception e) {
					GeneralUtils.log("CMIndex.addConceptMap: Caught an exception reading resource from " + reader + " : " + e, mn);
					e.printStackTrace();
				} catch(Throwable t) {
					GeneralUtils.log("Ran out of memory reading concept map resource " + t, mn);
					t.printStackTrace();
				}
				if(cMap != null) {
					String sId = document.get("sid");
					String pId = document.get("pid");
					String rId = document.get("rid");
					// When enabled, each entry of the topological feature table becomes a stored
					// analyzed field named by its key.
					if(CMIndex.generateTopologicalValues()) {
						Map table =
						    TopologicalTaxonomy.getFeatureTable(cMap);
						for( Iterator it = table.entrySet().iterator();
						        it.hasNext();) {
							Map.Entry entry = (Map.Entry) it.next();
							String name = (String) entry.getKey();
							String val = (String) entry.getValue();
							document.add( CMField(name, val, true) );
						}
					}
					ObjectId serverId = resourceInfo.getCachedServerId();
					ObjectId projectId = resourceInfo.getCachedProjectId();
					ObjectId resourceId = resourceInfo.getResourceId();
					// A template with a sourceOntology reference is marked specializedTemplate and
					// stores the ontology id, plus ontologyType when that entry is a String. A
					// template without one gets the template marker.
					if(addAsTemplate) {
						ResourceReference rRef =
						    (ResourceReference)resourceInfo.get("sourceOntology");
						if(rRef != null) {
							document.add( CMField("specializedTemplate", "x", false) );
							document.add( CMField("sourceOntology", rRef.getResourceId().toString(), true) );
							Object oType = resourceInfo.get("ontologyType");
							if(oType != null) {
								if(oType instanceof String)
									document.add( CMField("ontologyType", resourceInfo.get("ontologyType").toString(), true) );
								else
									GeneralUtils.log("Indexing a template and we have ontologyType, but it is " + oType, mn);
							}
						} else {
							document.add( CMField("template", "x", false) );
						}
					} else if(addAsMOM) {
						document.add( CMField("mom", "x", false) );
					} else {
						document.add( CMField("cmap", "x", false) );
					}
					// Proposition documents, if enabled, are written inside this call before the
					// main document.
					indexConceptMap(document, cMap, resourceInfo.getResourceName(), resourceInfo);
					try {
						PrivServer.getPrivServer().getRootFolderId();
					} catch(ResioXcp resioException) {
						GeneralUtils.log("Error getting priv server " + resioException, mn);
						new ObjectId();
					}
					// Annotation text is added before the single writeIndex call that follows.
					indexAnnotations(reader, cMap, document);
					CMIndex.writeIndex(document);
				} else {
					GeneralUtils.log("Concept map was null, so we can't add it to the index", mn);
				}
			} else {
				GeneralUtils.log("Resource reader was null, so we can't add cmap to index", mn);
			}
		} else {
			GeneralUtils.log("Document was null so we can't add it to the index", mn);
		}
	}
	public static final AnnotateGraphicalEntity
	cleanUpAnnotateEntity(AnnotateEntity annoteEntity, ObjectId ownerId) {
		// Returns null if the selected representation cannot be cast or is missing; the exception
		// is only printed.
		AnnotateGraphicalEntity graphicalEntity = null;
		try {
			graphicalEntity
			    = ( AnnotateGraphicalEntity )
			      annoteEntity.getSelectedGraphicalRepRef();
			graphicalEntity.updateHashtable();
			annoteEntity.updateHashtable();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return graphicalEntity;
	}
	private void indexAnnotations(ResourceReader reader, ConceptMap cMap,
	                              Document document) {
		// Annotations come from the reader's secondary reader named "Annotations"; without one,
		// nothing is added.
		ResourceReader
		annReader =
		    (ResourceReader)reader.getSecondaryResourceReaders().get("Annotations");
		if( annReader == null ) return;
		Annotations anns = null;
		try {
			anns = (Annotations)annReader.readResource();
			Enumeration enm = anns.getAnnotationRefs();
			while(enm.hasMoreElements()) {
				Object annoteObj = enm.nextElement();
				AnnotateEntity annoteEntity = null;
				// Only AnnotateGraphicalEntity items are indexed. The "by:" and "e-mail:" prefixes
				// are removed once each, so "by:xyz" becomes "xyz".
				if( annoteObj instanceof AnnotateGraphicalEntity ) {
					AnnotateGraphicalEntity graphicalEntity
					    = ( AnnotateGraphicalEntity ) annoteObj;
					annoteEntity = ( AnnotateEntity )graphicalEntity.getEntityRef();
					String authorText =
					    annoteEntity.getAuthorText().replaceFirst("by:", "");
					String emailText =
					    annoteEntity.getEmailText().replaceFirst("e-mail:", "");
					String annotationText = annoteEntity.getAnnotationText();
					// The author, email and annotation text form one unstored lowercased value per
					// annotation.
					document.add( CMLCField("annotation", authorText + " " + emailText + " " + annotationText, false) );
				}
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	private String getURLString(ResourceInfo resourceInfo) {
		// Method tag used as the log context.
		String mn = "ICS::DocumentBuilder::getURLString:";
		URL url;
		BufferedInputStream fin = null;
		byte arr[];
		String tmpString = "";
		try {
			// Read with the index lock flag true, and opened through URLProxyConn.
			ResourceReader reader = getResourceReader(resourceInfo, true);
			if(reader != null) {
				url = reader.getURLToResource();
				URLConnection conn = URLProxyConn.openConnection(url);
				if(conn != null) {
					fin = new BufferedInputStream(conn.getInputStream());
					int waitAttempts = 0;
					// Waits up to 10 polls of 10 ms each for the first bytes. If none arrive,
					// available() stays 0 and the result is empty.
					while(fin.available() <= 0 && waitAttempts < 10) {
						try {
							Thread.currentThread().sleep(10);
							waitAttempts++;
						} catch(Exception e) {}
					}
					int av = fin.available();
					// Reads whatever is available in chunks, pausing 10 ms between them, and stops
					// at the first moment nothing is available.
					while( av != 0 ) {
						arr = new byte[av];
						fin.read(arr, 0, av);
						tmpString += new String(arr);
						try {
							Thread.currentThread().sleep(10);
						} catch(Exception e) {}
						av = fin.available();
					}
					// Keeps only the first line: the text is cut at the first line feed (code 10)
					// and then at the first carriage return (code 13).
					int pos = tmpString.indexOf(10);
					if(pos != -1) {
						tmpString = tmpString.substring(0, pos);
					}
					pos = tmpString.indexOf(13);
					if(pos != -1) {
						tmpString = tmpString.substring(0, pos);
					}
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				// When no stream was opened, fin is null and close throws; the catch logs that and
				// the empty or partial string is still returned.
				fin.close();
			} catch(Exception ex) {
				GeneralUtils.log("Exception trying to addURL " + ex, mn);
			}
		}
		return tmpString;
	}
	//////////////////////////////////////////////////////////////////
	private synchronized void addURL(ResourceInfo resourceInfo, Document document) {
		// Method tag; it is not used in the body.
		String mn = "ICS::DocumentBuilder::addURL:";
		if(document != null) {
			// Only unstored marker fields are added; no page content is indexed.
			document.add( CMField("text", "x", false) );
			document.add( CMField("url", "x", false) );
			CMIndex.writeIndex(document);
		}
	}
	/**
	 * Return the words in a url.
	 */
	private static String getPageText(URL url, ResourceInfo resourceInfo) {
		String mn = "ICS::DocumentBuilder::getPageText:";
		return "";
	}
	// Indexing stuff
	//////////////////////////////////////////////////////////////////////////////////
	private void addHTML(ResourceInfo resourceInfo, Document document) {
		String mn = "ICS::DocumentBuilder::addHTML:";
		if(document != null) {
			// HTML and XML resources get the "text" marker plus a marker for their own minor type.
			document.add( CMField("text", "x", false) );
			document.add( CMField("html", "x", false) );
			CMIndex.writeIndex(document);
		}
	}
	private void addXML(ResourceInfo resourceInfo, Document document) {
		String mn = "ICS::DocumentBuilder::addXML:";
		if(document != null) {
			document.add(CMField("text", "x", false));
			document.add(CMField("xml", "x", false));
			CMIndex.writeIndex(document);
		}
	}
	private void addText(ResourceInfo resourceInfo, Document document) {
		String mn = "ICS::DocumentBuilder::addText:";
		if(document != null) {
			// Built with the lowercasing helper, which gives the same "x" values as the other
			// markers.
			document.add( CMLCField("text", "x", false) );
			document.add( CMLCField("plain", "x", false) );
			CMIndex.writeIndex(document);
		}
	}
	private void addProject(Document document) {
		if(document != null) {
			// Used for x-binary projects; knowledge models get a second marker.
			document.add( CMField("project", "x", false) );
			CMIndex.writeIndex(document);
		}
	}
	private void addKnowledgeModel(Document document) {
		if(document != null) {
			document.add(CMField("project", "x", false));
			document.add(CMField("knowledgeModel", "x", false));
			CMIndex.writeIndex(document);
		}
	}
	// Takes a string array of the names of fields not to copy
	// Used for making subdocuments of topological propositions
	private static Document copyFields(Document doc, String[] toCopy) {
		// Fields whose names are not in toCopy are added to the new document. Document.add takes
		// the same Field objects, so the two documents share them.
		Document newDoc = new Document();
		List fields = doc.getFields();
		Field field;
		String fName;
		boolean copyIt;
		for(Iterator it = fields.iterator(); it.hasNext() ; ) {
			copyIt = false;
			field = (Field)it.next();
			// The name check stops at the first match.
			for(int i = 0; !copyIt && i < toCopy.length; i++) {
				if(field.name().equals(toCopy[i])) {
					copyIt = true;
				}
			}
			if(!copyIt) {
				newDoc.add(field);
			}
		}
		return newDoc;
	}
	private void addSoup(ResourceInfo resourceInfo, Document document) {
		String mn = "ICS::DocumentBuilder::addSoup:";
		if(document != null) {
			// Written through the batch form of writeIndex as a one-element Vector.
			Vector docVec = new Vector();
			document.add( CMField("soup", "x", false) );
			docVec.add(document);
			CMIndex.writeIndex(docVec);
		}
	}
	private void addAlias(Document document) {
		if(document != null) {
			document.add( CMField("alias", "x", false) );
			CMIndex.writeIndex(document);
		}
	}
	private void addMOM(Document document) {
		if(document != null) {
			document.add( CMField("mom", "x", false) );
			CMIndex.writeIndex(document);
		}
	}
	private void addMessage() {
		// Builds a message document from the fields carried by the event.
		addMessage(_evt._msgId, _evt._userName, _evt._subject, _evt._messageText,
		           _evt._dtResourceInfo);
	}
	private void addMessage(String msgId, String userName, String subject,
	                        String msgText, ResourceInfo resourceInfo) {
		// Standalone document for one discussion message. It has no readStatus or path fields, and
		// its sid, pid and rid are analyzed, unlike the untokenized ones in findOrCreateDoc.
		Document document = new Document();
		document.add( CMField("msgid", msgId, false) );
		document.add( CMField("creator", userName, true) );
		document.add( CMLCField("subject", subject, true) );
		document.add( CMField("name", subject, true) );
		document.add( CMLCField("title", subject, true) );
		document.add( CMLCField("desc", "A discussion thread message from " + userName, true) );
		document.add( CMLCField("mimeType", "x-cdt/x-mbx", true) );
		document.add( CMLCField("words", userName + " " + subject + " " + msgText, false) );
		String serverId = resourceInfo.getCachedServerId().toString();
		String projectId = resourceInfo.getCachedProjectId().toString();
		String resourceId = resourceInfo.getResourceId().toString();
		document.add( CMField("sid", serverId, true) );
		document.add( CMField("pid", projectId, true) );
		document.add( CMField("rid", CMIndex.generateUniqueKey(serverId, projectId, resourceId), true) );
		document.add( CMField("origrid", resourceId, true) );
		document.add( CMField("dtmsg", "x", false) );
		CMIndex.writeIndex(document);
	}
	private void addDiscussionThread(ResourceInfo resourceInfo,
	                                 Document document) {
		if(document != null) {
			// The thread document is written first, so it is indexed even if fetching messages
			// fails.
			document.add( CMField("discussionThread", "x", false) );
			CMIndex.writeIndex(document);
			// Messages are indexed only when PrivServer is remote. They are fetched through
			// LocalDTProxy as guest,guest, and each header produces one message document.
			if( PrivServer.getPrivServer().isRemote() ) {
				LocalDTProxy ldtProx = new LocalDTProxy();
				DiscussionThread dThread = null;
				try {
					dThread = ldtProx.
					          getDiscussionThread( resourceInfo.getCachedProjectId(),
					                               resourceInfo.getResourceId(), "guest", "guest" );
					MessageHeader[] mheads = dThread.getHeaders( null );
					if(mheads != null) {
						for(int i = 0; i < mheads.length; i++) {
							String curMsgId = mheads[i].getMsgId();
							addMessage( curMsgId, mheads[i].getSender().getFullName(),
							            mheads[i].getSubject(),
							            dThread.getMessage(curMsgId, Boolean.valueOf( false )).getMessage(),
							            resourceInfo);
						}
					}
				} catch(Exception de) {
					de.printStackTrace();
				}
			}
		}
	}
	private void addStyleSheet(Document document) {
		// Like the other marker methods below, this adds one unstored marker field and writes the
		// document, doing nothing when it is null.
		if(document != null) {
			document.add( CMField("styleSheet", "x", false) );
			CMIndex.writeIndex(document);
		}
	}
	private void addStyleSheetGroup(Document document) {
		if(document != null) {
			document.add( CMField("styleSheetGroup", "x", false) );
			CMIndex.writeIndex(document);
		}
	}
	private void addImage(Document document) {
		if(document != null) {
			document.add( CMField("image", "x", false) );
			CMIndex.writeIndex(document);
		}
	}
	private void addMovie(Document document) {
		if(document != null) {
			document.add( CMField("movie", "x", false) );
			CMIndex.writeIndex(document);
		}
	}
	private void addAudio(Document document) {
		if(document != null) {
			document.add( CMField("audio", "x", false) );
			CMIndex.writeIndex(document);
		}
	}
	private void addUnknown(Document document) {
		if(document != null) {
			document.add( CMField("unknown", "x", false) );
			CMIndex.writeIndex(document);
		}
	}
	private static String getParentIds(ObjectId projectId,
	                                   ObjectId resourceId) {
		String mn = "ICS::DocumentBuilder::getParentIds:";
		// Each folder id is preceded by a space. The result is empty when the lookup throws.
		String retVal = "";
		try {
			Vector pathToTop =
			    PrivServer.getPrivServer().getFolderIdPathToResource(projectId, resourceId);
			ObjectId poid;
			for(Enumeration enm = pathToTop.elements(); enm.hasMoreElements(); ) {
				poid = (ObjectId)enm.nextElement();
				retVal += " " + poid.toString();
			}
		} catch(ResioXcp rxcp) {
			GeneralUtils.log("Caught an exception getting parent ids " + rxcp,
			                 mn);
		}
		return retVal;
	}
	// Get the knowledge model path
	private static String getKMP(ObjectId projectId, ObjectId resourceId) {
		String mn = "ICS::DocumentBuilder::getKMP:";
		String retVal = "";
		try {
			Vector pathToTop = PrivServer.getPrivServer().getKnowledgeModelPathToResource(projectId, resourceId);
			// The path entries are read from last to first, each followed by the platform
			// separator; for example [B, A] gives "A/B/" on Unix.
			for(int i = pathToTop.size() - 1; i >= 0; i--) {
				retVal += (String) pathToTop.get(i) + File.separator;
			}
		} catch(ResioXcp rxcp) {
			GeneralUtils.log("Caught an exception getting kmp " + rxcp, mn);
		}
		return retVal;
	}
	private static String getFP(ObjectId projectId, ObjectId resourceId) {
		String mn = "ICS::DocumentBuilder::getFP:";
		String retVal = "";
		try {
			Vector pathToTop =
			    PrivServer.getPrivServer().getResourceInfoPathToResource(projectId, resourceId);
			ResourceInfo ri;
			// Resource names are read from last to first, each preceded by the separator; for
			// example [doc, folder] gives "/folder/doc" on Unix.
			for(int i = pathToTop.size() - 1; i >= 0; i--) {
				ri = (ResourceInfo) pathToTop.get(i);
				retVal += File.separator + ri.getResourceName();
			}
		} catch(ResioXcp rxcp) {
			// A lookup failure is logged and leaves the path empty.
			GeneralUtils.log("Caught an exception getting kmp " + rxcp, mn);
		}
		return retVal;
	}
}
