package nlk.xml;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.SysUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.MyFileChooser;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.xml.ResourceHandler;

/**
 * A ResourceHandler maintains and creates URL references for
 * ResourceLinks.
 */
public class XMLResourceHandler implements ResourceHandler
{

	private Core _core;
	private Module _module;
	
	private boolean _autoSave;				//	Flags to control saving behavior
	private String _baseLocation;			//	Fully-qualified base save location
	private String _saveName;				//	Last part of saving path
	private boolean _saveAsUrl;
	
	//	Import tools
	private MyFileChooser _mfc;

	/**
	 * @param core	Core
	 * @param m		Module
	 * @param baseLocation	Base directory for saving the resources as files on disk
	 * @param saveName	The sub-directory of this docuement
	 * @param saveAsUrl	Flag that will be true, if the url from a resource is to be saved
	 * 					instead of the actual file represented by the url.
	 */
	public XMLResourceHandler(Core core, Module m, 
			String baseLocation, String saveName, boolean saveAsUrl)
	{
		_core = core;		//	System core
		_module = m;
		_saveAsUrl = saveAsUrl;

		// A null base location switches on auto-save. In that mode resource(ResourceLink) returns
		// the server URL without copying anything to disk.
		if(baseLocation == null)
		{
			//	Auto-save: resource urls are returned without copying
			//	the resources to disk
			_autoSave = true;
		}
		else
		{
			//	Don't autosave
			_autoSave = false;
			
			//	Document adjustments
			_baseLocation = baseLocation;
			// A single trailing backslash is dropped because a separator is always appended after
			// _baseLocation when paths are built. A trailing '/' is not removed.
			if(baseLocation.endsWith("\\"))
				_baseLocation = baseLocation.substring(0, baseLocation.length()-1);
		}

		//	Document adjustments
		int di = saveName.indexOf('.');
		// Only the part before the first '.' is kept, so "report.v2.xml" gives "report". A name
		// that starts with '.' is kept whole, since the index is then zero.
		if(di > 0)
			_saveName = saveName.substring(0, di);
		else
			_saveName = saveName;

		//	Intermediate and temp resource tools
		SysUtils.HandlePossibleJFileChooserBug();	
		_mfc = new MyFileChooser();
	}
	
	/**
	 * Autosave constructor.
	 * 
	 * @param core	Core
	 * @param m		Module
	 * @param saveAsUrl	Flag indicating whether or not a url resource is to be saved as
	 * 		a url.
	 */
	public XMLResourceHandler(Core core, Module m, boolean saveAsUrl)
	{
		_core = core;
		_module = m;
		_saveAsUrl = saveAsUrl;
		// This constructor leaves _baseLocation and _saveName null. Only auto-save mode works
		// here, because the copy branch reads both fields.
		_autoSave = true;

		//	Intermediate and temp resource tools
		SysUtils.HandlePossibleJFileChooserBug();	
		_mfc = new MyFileChooser();
	}
	
	/** 
	 * Get the URL to a resource Info.
	 *
	 *	@param link	ResourceLink to a resource
	 */
	@Override
	public URL resource(ResourceLink link) throws IOException
	{
		if(link == null)
			throw new NullPointerException("ResourceHandler: Passed a null ResourceLink.");
		URL tempURL = null;
		//	Get the URL to the resource
		GetResourceReaderEvt ev = new GetResourceReaderEvt(_module,
					link.getResourceReferenceRef().getServerId(),
					link.getResourceReferenceRef().getProjectId(),
					link.getResourceReferenceRef().getResourceId(),
					"guest",
					"guest",
					null);
		GetResourceReaderRepEvt repEv = null;		
		try
		{
			EventSynchronizer		ew = new EventSynchronizer(_core, _module);
			ew.addEventToPost(ev);
			ew.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			ew.setNrExpectedReplies(1);
			// Each synchronizer follows the same pattern: post one event, expect exactly one reply
			// of the given type, and wait with the timeout set to -1.
			ew.setTimeout(-1);
			ew.go(0L, 17);
			repEv = (GetResourceReaderRepEvt)ew.getReplyEvent();
			if(repEv._resourceReader != null)
				tempURL = repEv._resourceReader.getURLToResource();
		}
		catch(Exception e)
		{
			//	Something went amiss during the event-processing
			System.out.println("ResourceHandler: Error getting URL to resource.");
			// Any failure while the reply event is processed, including a wrong reply type, is
			// reported as a missing resource.
			throw new FileNotFoundException("ResourceHandler: Error getting URL to resource.");
		}

		if(tempURL == null)
			throw new FileNotFoundException("ResourceHandler: Failed to find resource url for a resource.");

		System.out.println("ResourceHandler: URL started with:" + tempURL.toString());
		final MIMEType mt = link.getCachedResourceMIMEType();
		
		// Files are copied only when a base location was given. An x-url resource saved as a URL
		// returns the address it points to instead of a copy.
		if(!_autoSave)
		{
			//	resource is to be copied onto disk
			if((mt != null) && (_saveAsUrl) &&
					(mt.getMinorType().equalsIgnoreCase("x-url")))
			{
				//	 Resource is a link, so return the actual link and
				//	 don't copy it...this allows internet links to work
				//	 from saved documents.
				BufferedReader in = null;
				try
				{
					in = new BufferedReader(new InputStreamReader(tempURL.openStream()));
					// The first line of the shortcut file is the target address. This matches the
					// file that resource(URL) writes, whose first line is the bare URL.
					String cmd = in.readLine();		//	Read cmd url				
					tempURL = new URL(cmd);			//	Set the url to the cmd www url
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// If openStream failed, in is still null. The NullPointerException from close
					// is swallowed, and the server URL is returned unchanged.
					try { in.close(); } catch(Exception e){}
				}
				return tempURL;
			}

			//	Copy the resource to disk
			
			//	Make sure folder exists.
			StringBuffer sbJ = new StringBuffer(_baseLocation);
			sbJ.append(File.separator);
			sbJ.append(_saveName);
			sbJ.append(File.separator);
			final File saveFolder = new File(sbJ.toString());
			try
			{
				//	If folder doesn't exist, create it
				if(!saveFolder.exists())
					saveFolder.mkdir();
				
				//	Form file name (includes extension)
				StringBuffer sbF = new StringBuffer(link.getResourceName());

				//	Append the file extension for the MIME type
				if(mt != null)
					sbF.append(MIMETypeFileInfoMapper.getFileExtension(mt));
				
				//	Copy the resource to specific file
				getFileFromURL(tempURL, fileInFolder(saveFolder, sbF.toString()));
				
				//	And return the relative url to the copied resource
				sbJ = new StringBuffer("file:///./");
				sbJ.append(_saveName);
				sbJ.append("/");
				sbJ.append(sbF.toString());
				tempURL = new URL(sbJ.toString());
			}
			catch(MalformedURLException mue)	//	new URL error
			{
				mue.fillInStackTrace();
				throw mue;
			}
			catch(IOException ioe)
			{
				ioe.fillInStackTrace();
				throw ioe;
			}
		}

		return tempURL;
	}
	
	/** 
	 * Creates a ResourceLink for a URL.  The URL can point to a local file on disk
	 * or to a file on the web.
	 *
	 * @param url	URL to find the resource
	 * @return	ResourceLink
	 */
	@Override
	public ResourceLink resource(URL url) throws IOException
	{
		ResourceLink rl = null;
		File tempFile = null;

		try
		{
			//	Form a reasonable name for the resource
			String urlFn = url.toString();
		
			File f = null;
			
			//	Form temp directory
			tempFile = File.createTempFile("~dummy", null);
			tempFile.delete();

			System.out.println("ResourceHandler:  Resource to be imported: "+url.toString());
			//	Check to see if it's a URL that must be imported
			if(!url.getProtocol().toLowerCase().startsWith("file"))
			{
				//	Write an internet shortcut file for the url
				String fn = (url.toString()+".url").replace('/','~').replace('\\','~').replace(':','^').replace('|','^').replace('?','^');
				if(fn.startsWith("http^~~"))
					fn = fn.substring(7);
				f = new File(tempFile.getParentFile(), fn);
				FileOutputStream os = new FileOutputStream(f);
				PrintWriter pw = new PrintWriter(os);
				pw.println(url.toString());
				pw.println("[DEFAULT]");
				pw.println("BASEURL=" + url.toString());
				pw.println("[InternetShortcut]");
				pw.println("URL="+url.toString());
				pw.close();
				os.close();
				//	PrintWriter keeps its write errors (e.g. disk full) to itself
				if(pw.checkError())
					throw new IOException("ResourceHandler: Error writing the shortcut file.");
			}	
			else
			{
				//	Copy the actual file to the temp directory
				
				//	Find the last '/' or '\'  (should be a '/')
				int ls = urlFn.lastIndexOf('/');
				// A position of zero is treated as "not found", so a separator at the very start
				// is not used to cut the name.
				if(ls < 1)
					ls = urlFn.lastIndexOf('\\');
				if(ls > 0)
					urlFn = urlFn.substring(ls+1);
				f = new File(tempFile.getParentFile(), urlFn);
				getFileFromURL(url, f);
			}	

			//	The resource is identified by the name of the file
			System.out.println("ResourceHandler:  Importing from local file: "+f.getAbsolutePath());

			GetLocalInfoRepEvt reply=null;
			try
			{
				//	Get local server information
				GetLocalInfoEvt liEv = new GetLocalInfoEvt(_module);
				EventSynchronizer es = new EventSynchronizer(_core, _module);
				es.addEventToPost(liEv);
				es.addExpectedReplyEvent(new GetLocalInfoRepEvt());
				es.setNrExpectedReplies(1);
				es.setTimeout(-1);
				es.go(0L, 17);
				reply = (GetLocalInfoRepEvt)es.getReplyEvent();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw new IOException("ResourceHandler: Couldn't get local server info.");
			}

			//	Set server info if the local info was retrieved
			ObjectId serverId=null,projectId=null;
			// If the reply carries an exception, serverId and projectId stay null and are passed
			// on as null.
			if((reply != null) && (reply._exception == null))
			{
				serverId = reply._resourceInfo.getCachedServerId();
				projectId = reply._resourceInfo.getResourceId();
			}

			//	Create ResourceLink (import if necessary)
			rl = saveFileAsResource(f, serverId, projectId);
			// A null result means the add failed or returned no identity. The file may already
			// exist in the folder, so the folder's table of contents is searched for a matching
			// name.
			if(rl == null)
			{
				//	Search through the current directory's toc for resource name and get its id
				Vector t = null;
				GetFolderTOCEvt e = null;
				GetFolderTOCRepEvt repEv = null;
				try
				{
					//	Get the current folder TOC
					e = new GetFolderTOCEvt(_module,serverId,projectId,
						"guest",
						"guest",
						null);
				    EventSynchronizer ew = new EventSynchronizer(_core, _module);
				    ew.addEventToPost(e);
				    ew.addExpectedReplyEvent(new GetFolderTOCRepEvt());
				    ew.setNrExpectedReplies(1);
				    ew.setTimeout(-1);
				    ew.go(0L, 17);
				    repEv = (GetFolderTOCRepEvt)ew.getReplyEvent();
				}
				catch(Exception ei)	//	Core
				{
					throw new IOException(ei.toString());
				}
				t = repEv._folderTOC;
	
				//	Best-guesstimate the correct entry is proper f.getName...
				int sz = t.size();
				ResourceInfo ri = null;
				boolean found_resource = false;
				for(int i=0; i < sz; i++)
				{
					ri = (ResourceInfo)t.get(i);
					StringBuffer sb = new StringBuffer(ri.getResourceName());
					sb.append(MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef()));
					// The match compares resource name plus mapped extension with the temp file
					// name. The first entry that matches wins.
					if(sb.toString().equals(f.getName()))
					{
						//	Found it, form the ResourceLink
						
						//	Form the resource's parent resource path as well
						Vector pathAsIds = new Vector();
					   	try
					   	{
				   			//	Get all ids from the resource's parent to the top of the heirarchy
				   			//	Note the first thing is the parent, then that parent's parent, etc.
							GetFolderPathToResourceEvt e2 = new GetFolderPathToResourceEvt(_module,
								serverId,
								projectId,
								ri.getResourceId(),
								"guest",
								"guest",
								true);
						    EventSynchronizer ew = new EventSynchronizer(_core,_module);
						    ew.addEventToPost(e2);
						    ew.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
						    ew.setNrExpectedReplies(1);
						    ew.setTimeout(-1);
						    ew.go(0L, 17);
						    GetFolderPathToResourceRepEvt reply2 = (GetFolderPathToResourceRepEvt)ew.getReplyEvent();
						    pathAsIds = reply2._folderPath;
					   	}
					   	catch(Exception es)		//	server
					   	{
							throw new IOException(es.toString());
					   	}

						rl = new ResourceLink(
							new ResourceReference(serverId, projectId, ri.getResourceId()),
							ri.getResourceName(),
							ri.getResourceDescription(),
							ri.getResourceName(),
							ri.getResourceMIMETypeRef(),
							pathAsIds);			//	Vector of group id's...
						found_resource = true;
						break;
					}
				}

				if(!found_resource)
					throw new IOException("ResourceHandler:  Couldn't import resource.");
			}
			else
			{
				//	Resource was referenced via a url to a mapped drive or local disk,
				//	so it must be deleted
				f.deleteOnExit();	//	Resource is now referenced, delete it
			}
		}
		catch(Exception e)
		{
			// Every failure, including a FileNotFoundException, is rethrown as a plain IOException
			// that keeps only the original message text.
			throw new IOException(e.toString());
		}
		
		return rl;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//	Returns the file with the given name inside the folder, or throws an
	//	IOException if the name leads outside of the folder.
	///////////////////////////////////////////////////////////////////////////////
	private static File fileInFolder(File folder, String name) throws IOException
	{
		String basePath = folder.getCanonicalPath();
		if(!basePath.endsWith(File.separator))
			basePath += File.separator;
		File target = new File(folder, name);
		// Comparing canonical paths resolves "..", "." and symbolic links, so a resource name such
		// as "../x" is rejected before anything is written. The separator appended to basePath
		// keeps a sibling folder whose name merely starts with the same text from passing the
		// prefix test.
		if(!target.getCanonicalPath().startsWith(basePath))
			throw new IOException("ResourceHandler: Invalid resource file name: " + name);
		return target;
	}

	///////////////////////////////////////////////////////////////////////////////
	//	Saves a file as a resource and returns a ResourceLink to the file, or null
	//	if the resource could not be added or its identity not be found.
	//
	//	Parameters:
	//	[in] f - the file to be saved.
	//	[in] serverId - Server id
	//	[in] projectId - Project id
	///////////////////////////////////////////////////////////////////////////////
	protected ResourceLink saveFileAsResource(File f, ObjectId serverId,
		ObjectId projectId) throws IOException
	{
		if(!f.exists())
			throw new FileNotFoundException("ResourceHandler: Resource not found while importing: "+f.getPath()+f.getName());

		//	Add the specified resource
		FileSystemEntry fse = new FileSystemEntry(f, _mfc.getFileIcon(f));
		Vector fseV = new Vector();
		fseV.add(fse);

		AddResourcesEvt e = new AddResourcesEvt(
				_module,
				fseV,				//	Of file system entries
				serverId,			//	New resource's parent/project
				projectId,
				false,
				false,
				false,
				new CoreWnd(_core));
		
		//	Post request event to resource manager
		AddResourcesRepEvt repEv=null;

		try
		{
			EventSynchronizer ew = new EventSynchronizer(_core, _module);
			ew.reset();
			ew.addEventToPost(e);
			ew.addExpectedReplyEvent(new AddResourcesRepEvt());
			ew.setNrExpectedReplies(1);
			ew.setTimeout(-1);
			ew.go(0L, 17);
			repEv = (AddResourcesRepEvt)ew.getReplyEvent();

			//	Find correct resource
			Vector ids;
			if(repEv._resourceIdentities != null)
			{
				ids = repEv._resourceIdentities;
				int s = ids.size();

				//	Find correct entry
				ResourceIdentity ri;
				if(s > 0)
				{
					//	Always pick first one
					ri = (ResourceIdentity)ids.elementAt(0);
					System.out.println("ResourceHandler: Found resource identity: "+ri._resourceInfo.getResourceId().toString());
						
					//	Form the resource's parent resource path as well
					Vector pathAsIds = new Vector();
				   	try
				   	{
			   			//	Get all ids from the resource's parent to the top of the heirarchy
			   			//	Note the first thing is the parent, then that parent's parent, etc.
						GetFolderPathToResourceEvt e2 = new GetFolderPathToResourceEvt(_module,
							serverId,
							projectId,
							ri._resourceInfo.getResourceId(),
							"guest",
							"guest",
							true);
					    EventSynchronizer ew2 = new EventSynchronizer(_core, _module);
					    ew2.addEventToPost(e2);
					    ew2.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
					    ew2.setNrExpectedReplies(1);
					    ew2.setTimeout(-1);
					    ew2.go(0L, 17);
					    GetFolderPathToResourceRepEvt reply2 = (GetFolderPathToResourceRepEvt)ew2.getReplyEvent();
					    pathAsIds = reply2._folderPath;
				   	}
				   	catch(Exception es)		//	server
				   	{
						throw new IOException(es.toString());
				   	}

					return new ResourceLink(
						new ResourceReference(serverId, projectId, ri._resourceInfo.getResourceId()),
						ri._resourceInfo.getResourceName(),
						ri._resourceInfo.getResourceDescription(),
						ri._resourceInfo.getResourceName(),
						ri._resourceInfo.getResourceMIMETypeRef(),
						pathAsIds);							//	Vector of group id's...
				}
			}
			// This throw is caught just below, so the caller receives null rather than an
			// exception.
			throw new FileNotFoundException("ResourceHandler: Failed to find resource identity.");
		}
		catch(Exception er)
		{
			er.printStackTrace();
			// Returning null signals the caller to fall back to the folder lookup. Stack traces
			// are printed but not passed on.
			return null;
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	//	Copies the content of the URL into the given file. A relative url
	//	containing "/./" is first resolved against _baseLocation.
	//
	//	Parameters:
	//	[in] url - URL to the file to copy
	//	[in] file - the file to copy into
	///////////////////////////////////////////////////////////////////////////
	protected void getFileFromURL(URL url, File file) throws IOException
	{
		//	Check for relative url's and make them absolute
		if(_baseLocation != null)
		{
			int i = 0;
			if((i = url.toString().indexOf("/./")) > 0)
			{
				StringBuffer tempSB = new StringBuffer();
	    		tempSB.append("file:///");
	    		tempSB.append(_baseLocation);
	       		tempSB.append(url.toString().substring(i+2));
	       		System.out.println("ResourceHandler:  New local url created: "+tempSB.toString());
	    		try
	    		{
	    			url = new URL(tempSB.toString());
	    		}
	    		catch(MalformedURLException mue)
	    		{
	    			mue.printStackTrace();
	    			throw new MalformedURLException("ResourceHandler: Error creating absolute URL from a relative URL.");
	    		}
			}
		}

		boolean copyError = false;	//	local error flag
		BufferedOutputStream outputBuff = null;
		BufferedInputStream inputBuff = null;
		try
		{
			outputBuff = new BufferedOutputStream(
								new FileOutputStream(file));
			inputBuff = new BufferedInputStream(url.openStream());
			
			int b;
			// The copy is made one byte at a time. The buffered streams keep this from becoming
			// one system call per byte.
			while((b = inputBuff.read()) != -1)
				outputBuff.write(b);
		}
		catch(Exception e)
		{
			//	Stream closed or failed
			e.printStackTrace();
			// The error is only recorded here. It is raised after both streams are closed, so a
			// partial output file is never left open.
			copyError = true;
		}
		finally
		{
			try
			{
				if(inputBuff != null)
				{
					inputBuff.close();
					inputBuff = null;
				}
			}
			catch(Exception e){}
			try
			{
				if(outputBuff != null)
				{
					// The output is flushed and closed even after a failure. Whatever was copied
					// stays on disk as a truncated file.
					try
					{
						outputBuff.flush();
					}
					finally
					{
						outputBuff.close();
					}
					outputBuff = null;
				}
			}
			catch(Exception e)
			{
				//	Output not written out (e.g. disk full)
				e.printStackTrace();
				copyError = true;
			}
		}
		
		//	throw an exception after file's and streams are appropriately closed
		if(copyError)
			throw new IOException("ResourceHandler: Error loading file from URL.");
	}
	
}
