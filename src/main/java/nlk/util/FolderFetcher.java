/*
 * Turns resource-manager, viewer and user-directory requests into blocking method calls. Most
 * methods build one request event, post it through a new EventSynchronizer bound to this
 * instance's core and module, and wait for a single reply of the matching type. They then either
 * throw the exception carried by the reply or return its payload, and most requests use fixed
 * "guest" credentials. getLocalInfo caches the local root ResourceInfo, which
 * getParentResourceInfos reads and fills on first use. openResource(String) resolves a cmap or
 * http URL to a resource id and a server id, trying a ping first and then the server list, and
 * opens the resource through the static helpers that show progress and error dialogs.
 */
package nlk.util;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;
import edu.uwf.net.HostConnectionInfo;

import java.awt.Component;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.SearchFilterInfo;
import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.AuthenticateUserEvt;
import nlk.event.resourceManager.AuthenticateUserRepEvt;
import nlk.event.resourceManager.ChangeDirectoryUserPasswordEvt;
import nlk.event.resourceManager.ChangeDirectoryUserPasswordRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetPlacesEvt;
import nlk.event.resourceManager.GetPlacesRepEvt;
import nlk.event.resourceManager.GetPrincipalEvt;
import nlk.event.resourceManager.GetPrincipalRepEvt;
import nlk.event.resourceManager.GetPrincipalsEvt;
import nlk.event.resourceManager.GetPrincipalsRepEvt;
import nlk.event.resourceManager.GetProjectAclInfoEvt;
import nlk.event.resourceManager.GetProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetSearchFilterInfoEvt;
import nlk.event.resourceManager.GetSearchFilterInfoRepEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdRepEvt;
import nlk.event.resourceManager.ModifyDirectoryUserEvt;
import nlk.event.resourceManager.ModifyDirectoryUserRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceViewerFactory.ResourceCompShownEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_SID_PID_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_URL_MIMETypeEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.exception.resio.ResourceIdNotFoundXcp;
import nlk.resio.EffectivePermissions;
import nlk.serverManager.CmapPingClient;
import nlk.serverManager.ServerManager;
import nlk.util.resourceChoosers.HomeFoldersHelper;

public class FolderFetcher 
{

	public static final int PROGRESS_DIALOG_DELAY = 1;

	/**
	 * Stores the core and module that every instance method uses to build its EventSynchronizer
	 * and as the source module of each request event.
	 */
	public FolderFetcher(Core core, Module module)
	{
		_core = core;
		_module = module;
	}

	/**
	 * Takes the server and project ids from the ResourceInfo's own cached values, so ri must be
	 * non-null and carry those ids.
	 */
	public void setResourceInfo(ResourceInfo ri) throws Exception {
		setResourceInfo(ri.getCachedServerId(), ri.getCachedProjectId(),
						ri.getResourceId(), ri);
	}

	/**
	 * A method to get a default Directory in the specified fileBroker
	 * in which to put an Folder that is like a home folder.  If there 
	 * doesn't exist one, you will get an Exception :->
	 */
	public ObjectId getDefaultHomeFoldersDirectory(ObjectId serverId, ProgressReporter progressReporter)
	throws Exception
	{
		// Every request in this class passes a timeout of -1; here it is only named as a local.
		int timeoutMillis = -1;

		EventSynchronizer e = new EventSynchronizer(_core, _module);
		// Asks as the guest user; the caller's progress reporter travels with the request.
		e.addEventToPost(
				new GetServerDefaultHomeFoldersDirectoryIdEvt(_module, serverId, "guest", "guest", progressReporter));
		e.addExpectedReplyEvent(new GetServerDefaultHomeFoldersDirectoryIdRepEvt());
		e.setNrExpectedReplies(1);
		e.setTimeout(timeoutMillis);
		e.go(0L, 17);

		// The reply is read right after go returns; a reply exception is rethrown, so a caller
		// never gets an id from a failed request.
		GetServerDefaultHomeFoldersDirectoryIdRepEvt getServerDefaultHomeFoldersDirectoryIdRepEvt = (GetServerDefaultHomeFoldersDirectoryIdRepEvt) e.getReplyEvent();
		if (getServerDefaultHomeFoldersDirectoryIdRepEvt._exception != null) {
			throw getServerDefaultHomeFoldersDirectoryIdRepEvt._exception;
		}

		return getServerDefaultHomeFoldersDirectoryIdRepEvt._homeFoldersDirectoryId;
	}



	/**
	 * Posts the update as guest with no progress reporter and returns nothing on success.
	 */
	public void setResourceInfo(ObjectId serverId, ObjectId projectId,
								ObjectId resourceId, ResourceInfo resourceInfo)
	throws Exception
	{
		String 	funcName = "setResourceInfo";	
		String fullFunctionName = "FBHelper::" + funcName + ": "; 
		
		EventSynchronizer e = new EventSynchronizer(_core, _module);
		
		SetResourceInfoEvt evt = new SetResourceInfoEvt(_module, serverId, 
				projectId, resourceId, resourceInfo, "guest", "guest", null);
		
		e.reset();
		e.addEventToPost(evt);
		e.addExpectedReplyEvent(new SetResourceInfoRepEvt());
		e.setNrExpectedReplies(1);
		e.setTimeout(-1);
		e.go(0L, 17);
		SetResourceInfoRepEvt repEvt = (SetResourceInfoRepEvt) e.getReplyEvent();
		// A missing reply becomes a NullPointerException prefixed with the function name; a reply
		// exception is logged before it is rethrown.
		if ( repEvt == null )
			throw new NullPointerException(fullFunctionName + "repEvt = null!");
		if ( repEvt._exception != null ) {
			System.out.println(fullFunctionName + "repEvt contains unhandled exceptions!");
			throw repEvt._exception;
		}

	}

	/**
	 * Fetches the local root folder's ResourceInfo and stores it in _localRootResourceInfo, which
	 * getParentResourceInfos relies on.
	 */
	public ResourceInfo getLocalInfo() throws Exception 
	{
	
		EventSynchronizer e = new EventSynchronizer(_core, _module);
		e.reset();
		e.addEventToPost(new GetLocalInfoEvt(_module));
		e.addExpectedReplyEvent(new GetLocalInfoRepEvt());
		e.setNrExpectedReplies(1);
		e.setTimeout(-1);
		e.go(0L, 17);
		GetLocalInfoRepEvt repEvt = (GetLocalInfoRepEvt) e.getReplyEvent();
		
		if (repEvt._exception != null)		
			throw repEvt._exception;

		// A reply without info is rejected before the cache is written, so this method never
		// stores null in the cache.
		if ( repEvt._resourceInfo == null )
			throw new NullPointerException("repEvt._resourceInfo");

		_localRootResourceInfo = repEvt._resourceInfo;
		return repEvt._resourceInfo;

	}


	/**
	 * Builds one ResourceInfo per entry known to HomeFoldersHelper, asking each entry's server
	 * with a null project id.
	 */
	public List<ResourceInfo> getHomeFolders() 
	{
		List<ResourceInfo> homeFolders = new ArrayList<ResourceInfo>();
		HomeFoldersHelper hfHelper = HomeFoldersHelper.getInstance();
		for (HomeFoldersHelper.HomeFolderInfo hfi : hfHelper.getHomeFolders()) {
			try {
				ResourceInfo ri = getResourceInfo(hfi.serverId, null, hfi.folderId, "guest", "guest", null);
				homeFolders.add(ri);
			}
			catch (Exception exc) {
				System.out.println("error getting home folder RI for "+hfi);
				exc.printStackTrace();
			}
		}
		return homeFolders;
	}

	/**
	 * A failure while posting or waiting returns null; only an exception carried inside the reply
	 * reaches the caller.
	 */
	public SearchFilterInfo getSearchFilterInfo(ObjectId siId)
	throws ResioXcp
	{
		GetSearchFilterInfoRepEvt repEvt;
		try {
			EventSynchronizer e = new EventSynchronizer(_core, _module);
			e.reset();
			e.addEventToPost(new GetSearchFilterInfoEvt(_module, siId));
			e.addExpectedReplyEvent(new GetSearchFilterInfoRepEvt());
			e.setNrExpectedReplies(1);
			e.setTimeout(-1);
			e.go(0L, 17);
			repEvt = (GetSearchFilterInfoRepEvt) e.getReplyEvent();
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}

		if ( repEvt._exception != null )
			throw repEvt._exception;

		return repEvt._searchFilterInfo;
	}

	public Vector getPlaces(String userName, String password, 
						ProgressReporter progressReporter)
	throws Exception 
	{
		EventSynchronizer e = new EventSynchronizer(_core, _module);
		GetPlacesEvt evt = new GetPlacesEvt(_module, userName, password,
											progressReporter);
		e.reset();
		e.addEventToPost(evt);
		e.addExpectedReplyEvent(new GetPlacesRepEvt());
		e.setNrExpectedReplies(1);
		e.setTimeout(-1);
		e.go(0L, 17);
		GetPlacesRepEvt repEvt = (GetPlacesRepEvt) e.getReplyEvent();
		
		// The places vector decides success: when it is present, any exceptions in the reply are
		// ignored. When it is absent, the first reported exception is cast to ResioXcp and thrown,
		// or a NullPointerException is thrown if none were reported.
		if (repEvt._places == null) {
			if (repEvt._exceptions != null) {
				// at the moment, just throw the first exception
				throw (ResioXcp) repEvt._exceptions.elementAt(0);
			}
			throw new NullPointerException("repEvt._places");
		}

		return repEvt._places;
	}

	public PlaceInfo getPlaceInfo(ServerInfo si, 
	        			String userName, String password,
	        			ProgressReporter progressReporter)
	throws Exception
	{
		EventSynchronizer e = new EventSynchronizer(_core, _module);
		GetPlaceInfoEvt evt = new GetPlaceInfoEvt(_module, si, userName, password,
				                                  progressReporter);
		e.reset();
		e.addEventToPost(evt);
		e.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
		e.setNrExpectedReplies(1);
		e.setTimeout(-1);
		e.go(0L, 17);
		
		GetPlaceInfoRepEvt repEvt = (GetPlaceInfoRepEvt) e.getReplyEvent();
		// repEvt._placeInfo could be legit null at this point
		if (repEvt._xcp != null) {
			throw repEvt._xcp;
		}
		return repEvt._placeInfo;
	}

	public Vector getFolderTOC(ObjectId serverId, ObjectId folderId,
				       String userName, String password,
				       ProgressReporter progressReporter)
	throws Exception {
		// Same request without an ACL helper.
		return getFolderTOC(serverId, folderId, userName, password,
				    			progressReporter, null);
	}


	public Vector getFolderTOC(ObjectId serverId, ObjectId folderId,
				   						String userName, String password,
				   						ProgressReporter progressReporter,
				   						ACLXcpHelper aclXcpHelper)
		throws Exception
	{

		GetFolderTOCEvt evt = new GetFolderTOCEvt(_module, serverId, folderId, 
							userName, password, progressReporter);
		
		// The helper rides along as a transient value under the key "acl.xcp.helper" so the
		// request's handler can reach it; without a helper the key is not set.
		if ( aclXcpHelper != null ) {
			evt.putTrans("acl.xcp.helper", aclXcpHelper);
		}

		EventSynchronizer e = new EventSynchronizer(_core, _module);
		e.reset();
		e.addEventToPost(evt);
		e.addExpectedReplyEvent(new GetFolderTOCRepEvt());
		e.setNrExpectedReplies(1);
		e.setTimeout(-1);
		e.go(0L, 17);
		
		GetFolderTOCRepEvt repEvt = (GetFolderTOCRepEvt) e.getReplyEvent();
		// The reply exception is checked before the TOC, so a failed request throws its own
		// exception rather than the NullPointerException.
		if (repEvt._exception != null) {
			throw repEvt._exception;
		}
		if (repEvt._folderTOC == null) {
			throw new NullPointerException(_classname + "getFolderTOC:folderTOC");
		}

		return repEvt._folderTOC;
	}


	public void removeResource(ObjectId serverId, ObjectId projectId,
							   ObjectId resourceId, String userName,
			       			   String password, ProgressReporter progressReporter)
		throws Exception {
		// Delegates with no resource reference and no folder name.
		removeResource(serverId, projectId, resourceId, userName, password,
			       			progressReporter, null, null);
	}

	public void removeResource(ObjectId serverId, ObjectId projectId,
				   			   ObjectId resourceId, String userName,
				   			   String password, ProgressReporter progressReporter,
				   			   ResourceReference resourceReference, String folderName)
		throws Exception
	{
		// Delegates with no ACL helper.
		removeResource(serverId, projectId, resourceId, userName, password, progressReporter, resourceReference, folderName, null);
	}

	/**
	 * Full form: the optional ACL helper is attached the same way as in getFolderTOC, and the
	 * reply is logged to standard output whether or not it carries an exception.
	 */
	public void removeResource(ObjectId serverId, ObjectId projectId, ObjectId resourceId, String userName, String password, ProgressReporter progressReporter,
		   				   			   ResourceReference resourceReference, String folderName, ACLXcpHelper aclXcpHelper)
	throws Exception
	{
		RemoveResourceEvt evt = new RemoveResourceEvt(_module, serverId, projectId, resourceId, userName, password, progressReporter, resourceReference, folderName);
		
		if ( aclXcpHelper != null ) {
			evt.putTrans("acl.xcp.helper", aclXcpHelper);
		}


		EventSynchronizer e = new EventSynchronizer(_core, _module);
		e.reset();
		e.addEventToPost(evt);
		e.addExpectedReplyEvent(new RemoveResourceRepEvt());
		e.setNrExpectedReplies(1);
		e.setTimeout(-1);
		
		e.go(0L, 17);
		
		RemoveResourceRepEvt repEvt = (RemoveResourceRepEvt) e.getReplyEvent();
		System.out.println("FolderFetcher: Got reply event " + repEvt);
		if (repEvt._exception != null) {
			System.out.println("FolderFetcher: And it contains an exception: " + repEvt._exception);
			throw repEvt._exception;
		}
		System.out.println("FolderFetcher: And it contains NO exceptions.");
	}

	
	/**
	 * Requests the ResourceInfo with the caller's credentials; a reply exception is thrown first,
	 * then a missing info becomes a NullPointerException, so a returned value is never null.
	 */
	public ResourceInfo getResourceInfo(ObjectId serverId, ObjectId projectId,
			ObjectId resourceId, String userName,
			String password, ProgressReporter progressReporter)
throws Exception
{
GetResourceInfoEvt evt = new GetResourceInfoEvt(_module, serverId, projectId, 
				resourceId, userName, password, progressReporter);
EventSynchronizer e = new EventSynchronizer(_core, _module);
e.reset();
e.addEventToPost(evt);
e.addExpectedReplyEvent(new GetResourceInfoRepEvt());
e.setNrExpectedReplies(1);
e.setTimeout(-1);
e.go(0L, 17);
GetResourceInfoRepEvt repEvt = (GetResourceInfoRepEvt) e.getReplyEvent();
if (repEvt._exception != null)
throw repEvt._exception;
if (repEvt._resourceInfo == null)
throw new NullPointerException("resourceInfo");

return repEvt._resourceInfo;
}

	/**
	 * Returns the chain of parent ResourceInfos for a resource, as reported by the resource
	 * manager for the guest user.
	 */
	public Vector getParentResourceInfos(ObjectId serverId, ObjectId projectId,
					     ObjectId resourceId)
	throws Exception
	{
		Vector folderPath = new Vector();

		// The local root is loaded once per instance; its cached server id decides below whether
		// the path ends at the local root.
		if (_localRootResourceInfo == null) {
			getLocalInfo();
		}

		ObjectId localRootRID = _localRootResourceInfo.getResourceId();
		
		GetResourceInfoPathToResourceEvt evt = 
			new GetResourceInfoPathToResourceEvt(_module, serverId, 
						projectId, resourceId, "guest", "guest");
		
		EventSynchronizer e = new EventSynchronizer(_core, _module);
		e.addEventToPost(evt);
		e.addExpectedReplyEvent(new GetResourceInfoPathToResourceRepEvt());
		e.setNrExpectedReplies(1);
		e.setTimeout(-1);
		e.go(0L, 17);

		
		GetResourceInfoPathToResourceRepEvt repEvt = 
			(GetResourceInfoPathToResourceRepEvt) e.getReplyEvent();
		
		if (repEvt._exception != null)
			throw repEvt._exception;
		
		// Comparing with the local root's server assumes serverId is non-null and the returned
		// path is non-empty, since the last element is removed by index; for example [B, A, local]
		// becomes [B, A].
		if (serverId.equals(_localRootResourceInfo.getCachedServerId()))
			// In the case where the resource exists under local
			// delete 'local's resourceInfo from the Vector
			repEvt._folderPath.removeElementAt(repEvt._folderPath.size()-1);

		
		return repEvt._folderPath;
	}

	/**
	 * getResourceViewerComponent
	 * 
	 * Gets java.awt.Component to display the given resource inline,
	 * e.g. in a pane of another view.
	 * 
	 * @param resInfo
	 * @return the viewer component, or null on failure
	 */
	public Component getResourceViewerComponent(ResourceInfo resInfo) {
		// Asks the viewer factory for an inline component, passing the server and project ids
		// cached in resInfo; any failure, including a null resInfo, returns null.
		try {
			ShowResourceInComponent_SID_PID_ResInfoEvt evt = 
				new ShowResourceInComponent_SID_PID_ResInfoEvt(_module);
			evt.serverId = resInfo.getCachedServerId();
			evt.projectId = resInfo.getCachedProjectId();
			evt.resInfo = resInfo;
			EventSynchronizer e = new EventSynchronizer(_core, _module);
			e.reset();
			e.addEventToPost(evt);
			e.addExpectedReplyEvent(new ResourceCompShownEvt());
			e.setNrExpectedReplies(1);
			e.setTimeout(-1);
			e.go(0L, 17);
			ResourceCompShownEvt resourceCompShownEvt = 
				(ResourceCompShownEvt) e.getReplyEvent();
			return resourceCompShownEvt.component;
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}
	/**
	 * Same as above but identifies the content by URL and MIME type instead of by ResourceInfo.
	 */
	public Component getResourceViewerComponent(URL url, MIMEType mimeType) {
		try {
			ShowResourceInComponent_URL_MIMETypeEvt evt = 
				new ShowResourceInComponent_URL_MIMETypeEvt(_module);
			evt.url = url;
			evt.mt = mimeType;
			EventSynchronizer e = new EventSynchronizer(_core, _module);
			e.reset();
			e.addEventToPost(evt);
			e.addExpectedReplyEvent(new ResourceCompShownEvt());
			e.setNrExpectedReplies(1);
			e.setTimeout(-1);
			e.go(0L, 17);
			ResourceCompShownEvt resourceCompShownEvt = 
				(ResourceCompShownEvt) e.getReplyEvent();
			return resourceCompShownEvt.component;
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the reader from the reply as guest without a progress reporter; the reader may be
	 * null if the reply carries neither reader nor exception.
	 */
	public ResourceReader getResourceReader(ObjectId serverId, ObjectId projectId,
						ObjectId resourceId)
	throws Exception
	{
		GetResourceReaderEvt evt = new GetResourceReaderEvt(_module,
							  serverId, projectId, resourceId,
							  "guest", "guest", null);
		EventSynchronizer e = new EventSynchronizer(_core, _module);
		e.reset();
		e.addEventToPost(evt);
		e.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		e.setNrExpectedReplies(1);
		e.setTimeout(-1);
		e.go(0L, 17);
	
		GetResourceReaderRepEvt repEvt = (GetResourceReaderRepEvt) e.getReplyEvent();

		if (repEvt._exception != null)
			throw repEvt._exception;

		return repEvt._resourceReader;
	}

	/**
	 * Returns the folder path to the given folder, optionally including the home directory, as
	 * reported for the guest user.
	 */
	public Vector getFolderPath(ObjectId serverId, ObjectId projectId,
					    ObjectId folderId, boolean withHomeDirectory)
	throws Exception
	{
		//nlk internal method
		EventSynchronizer e = new EventSynchronizer(_core, _module);
		e.addEventToPost(new GetFolderPathToResourceEvt(_module, serverId,
						projectId, folderId, "guest", "guest", 
						withHomeDirectory));
		e.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
		e.setNrExpectedReplies(1);
		e.setTimeout(-1);
		e.go(0L, 17);
		GetFolderPathToResourceRepEvt repEvt = (GetFolderPathToResourceRepEvt) e.getReplyEvent();
		if (repEvt._exception == null)
			return repEvt._folderPath;

		 throw repEvt._exception;
	}

	/**
	 * Wraps getFolderPath so that any failure yields an empty Vector after printing the stack
	 * trace; callers cannot tell an error from an empty path.
	 */
	public Vector getFolderPathNoXcp(ObjectId serverId, ObjectId projectId,
								ObjectId folderId, boolean withHomeDirectory)
	{
		try {
			return getFolderPath(serverId, projectId, folderId, withHomeDirectory);
		} catch (Exception e) {
			e.printStackTrace();
			return new Vector();
		}
	}

	//nlk - internal method
	public String getKnowledgeModelPathStr(ObjectId serverId, ObjectId projectId, ObjectId resourceId,
								    		boolean withHomeDirectory)
	{
		// Stays empty when the request fails or the reply carries an exception; both are only
		// printed.
		String fpathStr = "";
		try {
			EventSynchronizer e = new EventSynchronizer(_core, _module);
			e.addEventToPost(new GetKnowledgeModelPathToResourceEvt(_module, serverId,
											projectId, resourceId, "guest", "guest",
											withHomeDirectory));
			e.addExpectedReplyEvent(new GetKnowledgeModelPathToResourceRepEvt());
			e.setNrExpectedReplies(1);
			e.setTimeout(-1);
			e.go(0L, 17);
			GetKnowledgeModelPathToResourceRepEvt repEvt = (GetKnowledgeModelPathToResourceRepEvt) e.getReplyEvent();
			if (repEvt._exception == null){

				 // walk the path from the top down, skipping the last (root) element
				 for (int i=repEvt._kmPath.size() - 2; i>=0; i--) {
					 // Each element is appended through string concatenation and followed by a
					 // colon, so [x, y, root] gives "y:x:" with a trailing colon, and a path of
					 // one element gives "".
					 fpathStr += repEvt._kmPath.elementAt(i);
					 fpathStr += ":";
				 }
			} else {
				repEvt._exception.printStackTrace();
			}
	
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	
		return fpathStr;
	
	}

	/**
	 * Reads the resource through a guest reader and casts the result, so a resource that is not an
	 * alias raises ClassCastException, and a null reader raises NullPointerException.
	 */
	public AliasResource getAliasResource(ObjectId serverId, ObjectId projectId,
			      ObjectId resourceId)
	throws Exception
	{
		
		GetResourceReaderEvt evt = new GetResourceReaderEvt(_module,
				     serverId, projectId, resourceId, 
				     "guest", "guest", null);
		EventSynchronizer e = new EventSynchronizer(_core, _module);
		e.addEventToPost(evt);
		e.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		e.setNrExpectedReplies(1);
		e.setTimeout(-1);
		e.go(0L, 17);
		GetResourceReaderRepEvt repEvt = (GetResourceReaderRepEvt) e.getReplyEvent();
		
		if (repEvt._exception != null)
		throw repEvt._exception;

		return (AliasResource) repEvt._resourceReader.readResource();
	}

	public ProjectAclInfo getProjectAclInfo(ObjectId serverId, ObjectId projectId,
	                					ProgressReporter progressReporter)
	throws ResioXcp
	{
		// Like the other directory and ACL calls below, a failure while posting or waiting returns
		// null, while a reply exception is thrown as ResioXcp.
		GetProjectAclInfoRepEvt repEvt;
		try {
			GetProjectAclInfoEvt evt = new GetProjectAclInfoEvt(_module, 
							   serverId, projectId, "guest", "guest",
							   progressReporter);
			EventSynchronizer e = new EventSynchronizer(_core, _module);
			e.addEventToPost(evt);
			e.addExpectedReplyEvent(new GetProjectAclInfoRepEvt());
			e.setNrExpectedReplies(1);
			e.setTimeout(-1);
			e.go(0L, 17);
			repEvt = (GetProjectAclInfoRepEvt) e.getReplyEvent();
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}

		if (repEvt._exception != null)
			throw repEvt._exception;
		
		return repEvt._projectAclInfo;
	}

	/**
	 * Defaults useExpiration to true.
	 */
	public Principal authenticateUser(ObjectId siId, String userName, String password,
        				      			ProgressReporter progressReporter)
	throws ResioXcp
	{
		return authenticateUser(siId, userName, password, progressReporter, true);
	}

	/**
	 * Defaults isSessionRequest to false.
	 */
	public Principal authenticateUser(ObjectId siId, String userName, String password,
									  ProgressReporter progressReporter, boolean useExpiration)
	throws ResioXcp
	{
		return authenticateUser(siId, userName, password, progressReporter, useExpiration, false);
	}

	/**
	 * Unlike most requests here, authentication sends the caller's own user name and password
	 * instead of the guest credentials.
	 */
	public Principal authenticateUser(ObjectId siId, String userName, String password,
									  ProgressReporter progressReporter, boolean useExpiration,
									  boolean isSessionRequest)
	throws ResioXcp
	{
		AuthenticateUserRepEvt repEvt;
		try {
			AuthenticateUserEvt evt = new AuthenticateUserEvt(_module, siId, userName, password,
									  						  progressReporter, useExpiration, isSessionRequest);
			
			EventSynchronizer e = new EventSynchronizer(_core, _module);
			e.addEventToPost(evt);
			e.addExpectedReplyEvent(new AuthenticateUserRepEvt());
			e.setNrExpectedReplies(1);
			e.setTimeout(-1);
			e.go(0L, 17);

			repEvt = (AuthenticateUserRepEvt) e.getReplyEvent();
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}

		if (repEvt._exception != null)
			throw repEvt._exception;

		return repEvt._principal;
	}

	/**
	 * Sends the current password along with the new profile fields and optional new password;
	 * returns the principal from the reply.
	 */
	public Principal modifyDirectoryUser(ObjectId siId, String userName, 
							String password, String givenName, 
							String surname,
							String emailAddress, String newPassword, 
							ProgressReporter progressReporter)
	throws ResioXcp
	{
		ModifyDirectoryUserRepEvt repEvt;
		try {
			ModifyDirectoryUserEvt evt = new ModifyDirectoryUserEvt(_module, siId, userName, 
								password, givenName, surname,
								emailAddress, newPassword, progressReporter);
			EventSynchronizer e = new EventSynchronizer(_core, _module);
			e.addEventToPost(evt);
			e.addExpectedReplyEvent(new ModifyDirectoryUserRepEvt());
			e.setNrExpectedReplies(1);
			e.setTimeout(-1);
			e.go(0L, 17);
			repEvt = (ModifyDirectoryUserRepEvt) e.getReplyEvent();
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}

		if (repEvt._exception != null)
			throw repEvt._exception;

		return repEvt._principal;
	}

	public void changeDirectoryUserPassword(ObjectId siId, String userName, 
						String oldPassword, String newPassword,
       					ProgressReporter progressReporter)
	throws ResioXcp
	{
		// Unlike its siblings, a failure while posting or waiting is wrapped in a ResioXcp and
		// thrown, so the caller always learns of a failure; nothing is returned on success.
		ChangeDirectoryUserPasswordRepEvt repEvt;
		try {

			ChangeDirectoryUserPasswordEvt evt = 
				new ChangeDirectoryUserPasswordEvt(_module, siId,  
								userName, oldPassword, newPassword, 
								progressReporter);
			EventSynchronizer e = new EventSynchronizer(_core, _module);
			e.addEventToPost(evt);
			e.addExpectedReplyEvent(new ChangeDirectoryUserPasswordRepEvt());
			e.setNrExpectedReplies(1);
			e.setTimeout(-1);
			e.go(0L, 17);
			repEvt = (ChangeDirectoryUserPasswordRepEvt) e.getReplyEvent();
		}
		catch (Exception exc) {
			exc.printStackTrace();
			throw new ResioXcp(exc);
		}

		if (repEvt._exception != null)
			throw repEvt._exception;
	}

	/**
	 * Looks up one principal by user name as guest.
	 */
	public Principal getPrincipal(ObjectId siId, String userName,
	    						  ProgressReporter progressReporter)
	throws ResioXcp
	{
		GetPrincipalRepEvt repEvt;
		try {
			GetPrincipalEvt evt = new GetPrincipalEvt(_module, siId, userName,
					"guest", "guest", progressReporter);

			EventSynchronizer e = new EventSynchronizer(_core, _module);
			e.addEventToPost(evt);
			e.addExpectedReplyEvent(new GetPrincipalRepEvt());
			e.setNrExpectedReplies(1);
			e.setTimeout(-1);
			e.go(0L, 17);
			repEvt = (GetPrincipalRepEvt) e.getReplyEvent();
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}

		if (repEvt._exception != null)
			throw repEvt._exception;

		return repEvt._principal;
	}

	public Enumeration getPrincipals(ObjectId siId, SearchFilter searchFilter,
				     			ProgressReporter progressReporter)
	throws ResioXcp
	{
		GetPrincipalsRepEvt repEvt;
		try {
			GetPrincipalsEvt evt = new GetPrincipalsEvt(_module, siId, searchFilter,
					"guest", "guest", progressReporter);
			// Always attaches an ACL helper built from the localized "accessUserDirectory" text,
			// so the handler can report access errors on the directory search.
			evt.putTrans("acl.xcp.helper", new ACLXcpHelper(_i18N.getString("accessUserDirectory")));
			
		EventSynchronizer e = new EventSynchronizer(_core, _module);
		e.addEventToPost(evt);
		e.addExpectedReplyEvent(new GetPrincipalsRepEvt());
		e.setNrExpectedReplies(1);
		e.setTimeout(-1);
		e.go(0L, 17);
		repEvt = (GetPrincipalsRepEvt) e.getReplyEvent();
		}
		catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}

		if (repEvt._exception != null)
		throw repEvt._exception;

		return repEvt._enumeration;
	}

	/**
	 * Computes the effective permissions for a project from the given ACL info, asking as guest
	 * without a progress reporter.
	 */
	public EffectivePermissions getEffectivePermissions(ObjectId siId, ObjectId projectId,
														ProjectAclInfo projectAclInfo)
	throws ResioXcp
	{
		GetEffectivePermissionsRepEvt repEvt;
		try {
			GetEffectivePermissionsEvt evt = new GetEffectivePermissionsEvt(_module, siId, projectId,
												projectAclInfo, "guest", "guest", null);
		
			EventSynchronizer e = new EventSynchronizer(_core, _module);
			e.addEventToPost(evt);
			e.addExpectedReplyEvent(new GetEffectivePermissionsRepEvt());
			e.setNrExpectedReplies(1);
			e.setTimeout(-1);
			e.go(0L, 17);
			repEvt = (GetEffectivePermissionsRepEvt) e.getReplyEvent();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (repEvt._exception != null)
			throw repEvt._exception;

		return repEvt._effectivePermissions;
	}

	/**
	 * Same as getEffectivePermissions but based on the parent's ACL info, for a folder that is
	 * about to be created.
	 */
	public EffectivePermissions getEffectivePermissionsForNewFolder(ObjectId siId, ObjectId projectId,
																	ProjectAclInfo parentProjectAclInfo)
	throws ResioXcp
	{
		GetEffectivePermissionsForNewFolderRepEvt repEvt;
		try {
			GetEffectivePermissionsForNewFolderEvt evt = new GetEffectivePermissionsForNewFolderEvt(_module, siId, projectId,
												parentProjectAclInfo, "guest", "guest", null);
		
			EventSynchronizer e = new EventSynchronizer(_core, _module);
			e.addEventToPost(evt);
			e.addExpectedReplyEvent(new GetEffectivePermissionsForNewFolderRepEvt());
			e.setNrExpectedReplies(1);
			e.setTimeout(-1);
			e.go(0L, 17);
			repEvt = (GetEffectivePermissionsForNewFolderRepEvt) e.getReplyEvent();
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (repEvt._exception != null)
			throw repEvt._exception;

		return repEvt._effectivePermissions;
	}

	public static String getRIPathStr(Vector riPath) {
		// Formats without the trailing separator.
		return getRIPathStr(riPath, false);
	}

	/**
	 * Converts a path ordered leaf first into a display string: ResourceInfos contribute their
	 * names, PlaceInfos their server names, and any other element is skipped.
	 */
	public static String getRIPathStr(Vector riPath, boolean reverseOrder) {
		Vector fpath = new Vector(riPath.size());

		// without a place in the path, the path is rooted in "My Cmaps"
		boolean afterPlace = false;
		Iterator iter = riPath.iterator();
		while(iter.hasNext()) {
			Object elObj = iter.next();
			if (elObj instanceof ResourceInfo)
				fpath.add(((ResourceInfo)elObj).getResourceName());
			else if (elObj instanceof PlaceInfo) {
				fpath.add(((PlaceInfo)elObj).getServerInfoRef().getServerName());
				afterPlace = true;
			}
		}
		// The label is appended last, and getFolderPathStr prints the last element first, so it
		// becomes the top. For example, [b, a] with no place gives "My Cmaps", then a double
		// separator, then "a", a separator and "b".
		if (!afterPlace) 
		  fpath.add(_i18N.getString("myCmaps"));

		return getFolderPathStr(fpath, reverseOrder);
	}

	public static String getFolderPathStr(Vector fpath) 
	{
		return getFolderPathStr(fpath, false);		
	}

	/**
	 * Walks from the last element to the first and expects every element to be a String; any other
	 * type raises ClassCastException.
	 */
	public static String getFolderPathStr(Vector fpath, boolean reverseOrder) {
	String folderName;
	String fpathStr = "";
		for (int i = fpath.size()-1; i >= 0; i--) {
			folderName = (String) fpath.elementAt(i);
			fpathStr += folderName;

			// A separator follows each element except the final one, unless reverseOrder is set,
			// which also adds one after the final element. With '/', ["b", "a", "top"] gives
			// "top//a/b", or "top//a/b/" when reverseOrder is set. An empty vector gives "".
			if (reverseOrder || (i - 1 >= 0)) {
				fpathStr += File.separator;

				// the top-level element gets a double separator
				if (i == fpath.size()-1) {
					fpathStr += File.separator;
				}
			}
		}
		return fpathStr;
	}
	
	// extract the resource id from a URL string
	private String extractResourceId(String urlStr) {
		
		// Marker position, later moved past the marker to the start of the id.
		int idx = 0;
		
		// look for the rid= string for the resource id
		idx = urlStr.indexOf("rid="); 
		
		if (idx >= 0) {
			idx += "rid=".length();		
		}
		else {
			// look for the /viewer/cmap/ string for the resource id
			idx = urlStr.indexOf("/viewer/cmap/"); 
			if (idx >= 0) {
				idx += "/viewer/cmap/".length();
			}
		}
		
		// Both lookups missing leave idx at -1; a found marker always moves idx past 0, so only
		// the not-found case returns null.
		if (idx <= 0) 
			return null;
		
		// get rid of the part of the URL that isn't the resource id
		urlStr = urlStr.substring(idx);
		
		// look for a delimiter behind the resource id
		int delim1Ind = urlStr.indexOf("?");
		int delim2Ind = urlStr.indexOf("/");
		int delim3Ind = urlStr.indexOf("&");
		
		// Missing delimiters become Integer.MAX_VALUE so the minimum picks the earliest delimiter
		// present. For example, "...?rid=ABC&x=1" leaves "ABC&x=1": '?' and '/' are missing and
		// '&' is at 3, giving "ABC". With no delimiter at all, the rest of the string is returned.
		if (delim1Ind < 0) 
			delim1Ind = Integer.MAX_VALUE;
		
		if (delim2Ind < 0) 
			delim2Ind = Integer.MAX_VALUE;
	
		if (delim3Ind < 0) 
			delim3Ind = Integer.MAX_VALUE;
		
		int delimInd = Math.min(Math.min(delim1Ind, delim2Ind), delim3Ind);
		
		if (delimInd == Integer.MAX_VALUE)
			return urlStr;			
	
		// return the resource id
		return urlStr.substring(0, delimInd);
	}	
	
	/**
	 * Finds a server id by contacting the URL's host. First it asks the web port for the Cmap
	 * Server port in a response header, falling back to 4447. Then it pings that port with each
	 * connection method in turn and records a successful result in the ServerManager. Returns null
	 * when no ping succeeds, so getServerId can fall back to its cache.
	 */
	public ObjectId getServerIdByPing(URL url)
		throws MalformedURLException, UnknownHostException
	{
		String fullName = "FF::getServerIdByPing: ";
		ObjectId siId = null;

		// url.getHost() returns host part of hostname:port (if included)
		// orelse just hostname part of hostname (if no port)
		String host = url.getHost();
		
		int port = url.getPort();
		
		// URL.getPort returns -1 when the URL names no port, so a missing port, or any port below
		// 80, is replaced by 80.
		if (port < 80) {
			port = 80;
		}
		String cmapServerPortHeaderKey = "CmapServerPortNumber";
		int cmapServerPort = 0;
		String URLStr = null;

			// now we contact the Cmap Server's servlet to get the Cmap Server's port#
			try {
				// URLStr is of form http://host:port/?getport=CmapServerPortNumber
				// where host and port are taken from the input parameter "url"
				URLStr = "http://" + host + ":" + port
									+ "/?getport=" + cmapServerPortHeaderKey;
				HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(URLStr).openConnection();
				int responseCode = httpURLConnection.getResponseCode();
				if (responseCode >= 200 && responseCode < 300)
				{
					// getHeaderFieldInt yields -1 when the header is absent or not a number; a
					// thrown exception or a non-2xx response leaves the value at 0.
					cmapServerPort = httpURLConnection.getHeaderFieldInt(cmapServerPortHeaderKey, -1);
				}
			} catch (Exception e) { e.printStackTrace(); }

			// Only a positive port counts as success; 0 and negative values are logged with the
			// case below and replaced by the fixed guess 4447.
			if (cmapServerPort > 0) {
				System.out.println(fullName + "Succeeded in obtaining cmapServerPort " + cmapServerPort + " via URL " + URLStr);
			} 
			else {
				System.out.println(fullName + "Failed to obtain cmapServerPort via URL " + URLStr + "  return value was " + cmapServerPort);
				switch (cmapServerPort)
				{
					case 0:
						System.out.println(fullName + "This CmapServer probably doesn't support that protocol.");
						break;
					case 1:
						System.out.println(fullName + "The CmapServer probably supports the protocol, so I don't know why it didn't send the port number.");
						break;
					default:
						System.out.println(fullName + "Not sure why it failed; not sure why cmapServerPort == " + cmapServerPort);
						break;
				}
				cmapServerPort = 4447;
				System.out.println(fullName + "We will \"guess\" that maybe the cmapserver port number is 4447 and see if we can Ping it.");
			}
			System.out.println(fullName + "Attempting to obtain ServerInfo using sendPing to host " + host + " on cmapServerPort " + cmapServerPort);
			
			// try each connection method in turn until sendPing succeeds
			Vector sslConnMethods = new Vector();
			sslConnMethods.addElement("normal");
			sslConnMethods.addElement("ssl");
			sslConnMethods.addElement("pki");
			for (int i=0; i < sslConnMethods.size(); i++) {
				String sslConnMethod = (String)sslConnMethods.elementAt(i);
				Object result = CmapPingClient.sendPing(
										"cmapV3",
										new HostConnectionInfo(
										host, cmapServerPort, port, sslConnMethod),
										//timeout time in ms. to wait for response packet
										//to come back from Cmap Server, 30 seconds
										30000);			   
				if (result != null) 
				{
					Vector si = (Vector)result;
					// The first ServerInfo in the reply supplies the id; an empty reply stops the
					// loop at once, so the remaining methods are not tried and null is returned.
					if (si.size() > 0) 
					{
						ServerInfo tempSI = (ServerInfo)(si.elementAt(0));
						String serverId = tempSI.getServerId();
						System.out.println(fullName + "sendPing succeeded to obtain ServerInfo from host " + host 
										+ " via cmapServerPort " + cmapServerPort);
						System.out.println(fullName + "serverId == " + serverId 
										+ " cmapServerPort == " + tempSI.getPortNumber()
										+ " webPortNumber == " + tempSI.getWebserverPortNumber()
								);
										
						// store the pinged information in the server list so we don't have to do the ping again
						try
						{
							ServerManager srvMgr = ServerManager.getInstance();
							ServerInfo siFromCache = srvMgr.getServerInfoById(serverId);
							
							// A cached entry takes the ports from the ping and is then removed and
							// re-added as preferred; an uncached entry is added from the ping
							// result the same way. A failure while caching is only printed and the
							// id is still returned.
							if (siFromCache != null) {
								if (siFromCache.getPortNumber() != tempSI.getPortNumber()) {
									 System.out.println(fullName + "siCached port number == "
											 			+ siFromCache.getPortNumber()
						            	+ " but si port number == " + tempSI.getPortNumber()
						            	+ " so we will update the port number in the cache."
									 );
									 siFromCache.setPortNumber(tempSI.getPortNumber());
								}
								if (siFromCache.getWebserverPortNumber() != tempSI.getWebserverPortNumber()) {
									System.out.println(fullName + "siCached webserver port number == "
											+ siFromCache.getWebserverPortNumber()
											+ " but si webserver port number == " + tempSI.getWebserverPortNumber()
											+ " so we will update the webserver port number in the cache."
									);
									siFromCache.setWebserverPortNumber(tempSI.getWebserverPortNumber());
								}
								
								// lets basically "touch" the si so its tick will be updated
								srvMgr.removeServer(siFromCache);
								siFromCache.setPreferred(true);
								srvMgr.addServer(siFromCache);
							}
							else {
								srvMgr.removeServer(tempSI);
								tempSI.setPreferred(true);
								srvMgr.addServer(tempSI);	
							}
						}
						catch (Exception exc) { exc.printStackTrace(); }
						
						return new ObjectId(serverId);
					}
					else 
					{
						System.out.println(fullName + "ERROR! Completely unexpected result; sendPing got a response from host " + host 
										   + " via cmapServerPort " + cmapServerPort  + " but the Vector of ServerInfo records was empty!");
						// since this is a completely unexpected situation, lets print out a stack trace to help us debug
						Thread.dumpStack();
						break;
					}
				}
			}									
			
			// Reached when every method returns null or the reply was empty.
			System.out.println(fullName + "sendPing failed to obtain ServerInfo from host " + host 
								   + " via cmapServerPort " + cmapServerPort );
		return null;
	}

	public ObjectId getServerId(String cmapUrlStr)
		throws MalformedURLException, UnknownHostException
	{
		
		String fullName = "FF::getServerId: ";
		ObjectId siId = null;

		// allow URLStr to be cmap style (rather than http style)
		if (cmapUrlStr.startsWith("cmap:"))
			cmapUrlStr = "http:" 
								+ cmapUrlStr.substring("cmap:".length());

		URL url = new URL(cmapUrlStr);
		
		siId = getServerIdByPing(url);
		
		if (siId != null)
			return siId;
		
		// else fall through to ServerList cache check

		System.out.println(fullName + "Since getServerIdByPing failed, we will try reverse lookup in the ServerInfo cache for url String " + cmapUrlStr);
		// The cache lookup goes by the rewritten URL once the server list is stable; a miss throws
		// UnknownHostException.
		ServerList serverList = ServerList.getServerList();
		serverList.waitTilStable(10);
		ServerInfo serverInfo = serverList.getServerInfo(url);
		if (serverInfo != null)	{
			// a cached entry with port 4447 is not trusted
			if (serverInfo.getPortNumber() == 4447) {
				throw new UnknownHostException("Failed to find server id for url: " + cmapUrlStr);		
			}
			else
				return new ObjectId(serverInfo.getServerId());
		}
		else {
			throw new UnknownHostException("Failed to find server id for url: " + cmapUrlStr);
		}
	}

	public void openResource(String cmapUrlStr)
		throws MalformedURLException, UnknownHostException, ResourceIdNotFoundXcp, Exception
	{
		String fullName = "FF::openResource: ";

		// A URL without an id is only logged here; the id string, null or not, is passed to
		// ObjectId as is.
		String rid = extractResourceId(cmapUrlStr);
		if (rid == null) {
			System.out.println(fullName + "Failed to extract a resourceId string from url " + cmapUrlStr);
		} 
		else {
			System.out.println(fullName + "Extracted resourceId string " + rid + " from url " + cmapUrlStr);
		}
				
		ObjectId resourceIdObj = new ObjectId(rid);
		String userName = "guest";
		String password = "guest";
		ProgressReporter pr = null;
		String parentWindowTitle = "";
		CoreWnd pw = null;

		// the getServerId routine will do a reverse lookup of cmapUrlStr to obtain the serverId
		ObjectId serverId = getServerId(cmapUrlStr);
		System.out.println(fullName + "getServerId(" + cmapUrlStr + ") returned " + serverId);

		ObjectId projectId = null;
	
		// The project id stays null; the resource's name is fetched only for the progress and
		// error messages of openResource.
		ResourceInfo cachedResourceInfo = getResourceInfo(serverId, projectId, 
								resourceIdObj, userName, password, pr);
		String fileNameWithoutCmapExtension = cachedResourceInfo.getResourceName();
		


		// Opens with a progress dialog and no parent window; a false result is logged and turned
		// into ResourceIdNotFoundXcp.
		if (!openResource(fileNameWithoutCmapExtension,
	        						serverId, projectId, resourceIdObj, pw))
		{
		    System.out.println(fullName + "openResource(" 
		      					+ fileNameWithoutCmapExtension
		      					+ "," + serverId
		      					+ "," + projectId
		      					+ "," + resourceIdObj
		      					+ "," + pw
		      					+ ") returned false."
		    );
		    throw new ResourceIdNotFoundXcp();
		}

		System.out.println(fullName + "openResource(" 
			      					+ fileNameWithoutCmapExtension
			      					+ "," + serverId
			      					+ "," + projectId
			      					+ "," + resourceIdObj
			      					+ "," + pw
			      					+ ") returned true."
			    );
	}

	public boolean openResource(String fileNameWithoutCmapExtension,
							ObjectId serverId, ObjectId projectId, ObjectId resourceId,
							CoreWnd parentWindow)
	{ 
		// Shows progress and uses this instance's core and module.
		return openResource(fileNameWithoutCmapExtension, serverId, projectId, resourceId,
							parentWindow, true, _core, _module);
	}

	/**
	 * Reads the resource and asks the viewer factory to show it in a window, returning true on
	 * success. Any failure, including an exception carried by the viewer's reply, is handled in
	 * the catch block and yields false instead of propagating.
	 */
	public static boolean openResource(String fileNameWithoutCmapExtension,
				    				ObjectId serverId, ObjectId projectId, ObjectId resourceId,
				    				CoreWnd parentWindow, boolean allowShowProgress, 
                    				Core core, Module module)
	{   
		String[] msgArgs = {fileNameWithoutCmapExtension};
		CoreProgressDialog rpr = null;
		
		// The dialog exists only when progress is allowed; its showDialog call is what makes it
		// appear.
		if (allowShowProgress) {
			rpr = new CoreProgressDialog(
							_i18N.getString("openResource"),  
							_i18N.getString("loadingResource",msgArgs), 
							"", 1, parentWindow, false);


			// do this or you don't get them shown!
			rpr.showDialog(1, true, 1);
		}
		
		try {
			// The dialog, possibly null, serves as the progress reporter for both the read and the
			// window request; the parent title is passed as "".
			ResourceReader resourceReader = FolderFetcher.getResourceReader(serverId, 
							projectId, resourceId, "", rpr, core, module);
			ShowResourceInWnd_ResReaderEvt evt = new ShowResourceInWnd_ResReaderEvt(module);
			evt.resReader = resourceReader;
			evt.viewHints = "FolderFetcher";

			evt.progressReporter = rpr;
		
			EventSynchronizer e = new EventSynchronizer(core, module);

			e.addEventToPost(evt);
			e.addExpectedReplyEvent(new ResourceWndShownEvt());
			e.setNrExpectedReplies(1);
			e.setTimeout(-1);
			e.go(0L, 17);

			ResourceWndShownEvt resourceWndShownEvt = 
					(ResourceWndShownEvt) e.getReplyEvent();
			// Rethrown so the catch block below treats a viewer failure like a read failure.
			if (resourceWndShownEvt._xcp != null)
				throw resourceWndShownEvt._xcp;
		}
		catch (Exception exception) {
			// With progress allowed, the dialog is closed and an error dialog is shown. Anything
			// thrown from showException, including a cancel confirmation, is swallowed, so the
			// method still returns false. Without progress, the stack trace is only printed.
			if (allowShowProgress) {
				if (rpr != null) {
					rpr.dispose();
				}
				try {
					String errorHeading 
						= _i18N.getString("openResourceErrorTitle");
					String errorText = _i18N.getString("openResourceErrorText",msgArgs);
					showException(errorHeading,	errorText, exception, false, false, parentWindow);
				} catch (Exception e) {
					// ignore the exception 
				}
			}
			else {
				exception.printStackTrace();
			}
			return false;
		}

		// On success the dialog is closed only here, after the window reply has arrived.
		if (rpr != null) {
			rpr.dispose();
		}
		return true;

	}

	public ResourceReader getResourceReader(ObjectId serverId, ObjectId projectId,
			ObjectId resourceId, String parentWindowTitle, CoreProgressDialog progressDialog)
	throws Exception
	{
		// Uses this instance's core and module.
		return getResourceReader(serverId, projectId, resourceId, parentWindowTitle,
							progressDialog, _core, _module);
	}

	/**
	 * Static form used by openResource. A missing reply raises NullPointerException, a reply
	 * exception is rethrown, and otherwise the reader is returned.
	 */
	public static ResourceReader getResourceReader(ObjectId serverId, ObjectId projectId,
			ObjectId resourceId, String parentWindowTitle, CoreProgressDialog progressDialog,
			Core core, Module module)
	throws Exception
	{
		EventSynchronizer e = new EventSynchronizer(core, module);
		e.addEventToPost(new GetResourceReaderEvt(module, serverId, projectId, resourceId,
						parentWindowTitle, "guest", "guest", progressDialog));
		e.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		e.setNrExpectedReplies(1);
		e.setTimeout(-1);
		e.go(0L, 17);

		GetResourceReaderRepEvt repEvt = (GetResourceReaderRepEvt) e.getReplyEvent();
		if (repEvt == null)
			throw new NullPointerException("FolderFetcher::getResourceReader:getResRep = null!");
		if (repEvt._exception != null)
			throw repEvt._exception;

		return repEvt._resourceReader;
	}

    
    /**
     * Appends the id to the server's read URL. For an unknown server the base is "", so only the
     * id's string form remains ("null" for a null id).
     */
    public static String getURLToResource(ObjectId serverId, ObjectId projectId) {
	return getServerBaseURL(serverId) + projectId;
    }

    // builds the base URL for reading a resource from the given server,
    // or "" if the server is unknown
    public static String getServerBaseURL(ObjectId serverId) {

	String serverBaseURLStr = "";
	ServerInfo si = ServerList.getServerList().getServerInfo(serverId);
	if (si != null) {
	    serverBaseURLStr = si.getServerURL() 
		+ "/servlet/SBReadResourceServlet?rid=";
	}
	return serverBaseURLStr;
    }

    /**
     * Shows a localized error message for exc and lets the user continue or cancel. A cancel is
     * reported by throwing an Exception with the message "cancelSelected", which is also passed
     * straight through when exc already carries that message.
     */
    public static void showException(String title, String text, Exception exc,
	    boolean allowContinue, boolean iconApplet, CoreWnd pWnd) 
    	throws Exception
    {
    	
    	String fullText;
    	// Rethrowing at once lets a cancel chosen in an earlier dialog travel up through nested
    	// callers without showing another dialog.
    	if (exc.getMessage() != null && exc.getMessage().equals("cancelSelected")) {
    		throw exc;
    	}
    	
		if (exc instanceof ResioXcp) {
	    	fullText = text + "\n";
		    ResioXcp resioXcp = (ResioXcp) exc;
			// Code 55 always, and code 37 only when iconApplet is set, return silently without any
			// dialog.
			if ( (iconApplet && resioXcp.getCode() == 37) ||
					resioXcp.getCode() == 55)
			    return;
	
	    	fullText += ResioXcpHelper.getErrorMsg(resioXcp);
	    	
		}
		else if ( exc instanceof GenericXcp 
				   && exc.getCause() instanceof MalformedURLException )
		{
			// A GenericXcp caused by a MalformedURLException gets the localized invalid-URL text;
			// any other non-ResioXcp exception is printed and gets the generic client-error text.
			fullText = text + "\n" + _i18N.getString("invalidURLInURLFile");
		}
		else {
		    exc.printStackTrace();
		    fullText = text + "\n" + _i18N.getString("unexpectedClientError");
		}
	
		// With allowContinue the choices are Continue (index 0, the default) and Cancel (index 1);
		// otherwise a single OK button is shown.
		String[] buttons = allowContinue ? new String[] { _i18N.getString("continue"), 
	    					_i18N.getString("cancel") }
				     		: new String[] { _i18N.getString("ok") }; 
		 
		 // Delayed progress dialogs are turned off while the message is shown and turned back on
		 // in the finally block, even when the cancel exception is thrown.
		 CoreProgressDialog.setEnableDelayedDialogs(false);
		 try {
			 int answer = CoreOptionPane.showMessage(pWnd, title, fullText, buttons, buttons[0]);					 
			 // Pressing Cancel asks for confirmation with No as the default. Yes (0) throws the
			 // cancel exception; any other answer shows the original message again, so the loop
			 // ends only on Continue or a confirmed cancel.
			 while ( answer == 1 ) {
				String[] options = new String[] { _i18N.getString("yes"), 
	    					_i18N.getString("no") }; 				
				int subanswer = CoreOptionPane.showMessage(pWnd, _i18N.getString("cancelConfirmTitle") , 
						_i18N.getString("cancelConfirmTxt"), options, options[1]);
				if ( subanswer == 0 )
					throw new Exception("cancelSelected");				
				answer = CoreOptionPane.showMessage(pWnd, title, fullText, buttons, buttons[0]);
			 }
		 }
		 finally {
			 CoreProgressDialog.setEnableDelayedDialogs(true);			 
		 }

    } 
 
	
	/**
	 * Shared localized texts for both the static helpers and the instance methods, loaded from the
	 * "nlk.util.encodings.FolderFetcher" bundle.
	 */
	private static I18N _i18N = new I18N(
		    "nlk.util.encodings.FolderFetcher");
		    
    /**
     * Core passed to every EventSynchronizer created by the instance methods.
     */
    private Core _core;

    /**
     * Module used as the source of every request event and for each EventSynchronizer.
     */
    private Module _module;


/**
 * Cached local root folder info, filled in by getLocalInfo().
 */
    private ResourceInfo _localRootResourceInfo = null;

    /**
     * Prefix for the NullPointerException message in getFolderTOC.
     */
    private static String _classname = "FolderFetcher::";
    private static String _funcname;
    

}
