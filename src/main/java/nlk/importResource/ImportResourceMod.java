/*
 * Adds resources to a folder on a server and hooks that into the folder browser's window menu and
 * popup menu as "Add..." and "Add URL...". Each step is a synchronous round trip through
 * EventSynchronizer: post one event and wait for one reply. Those events query the selected node,
 * create folders, copy or save resources, or hand x-cmap and alias resources to one batched
 * FixAndCopyResourcesEvt. Requests reach addResources from the menus (handleAddResource,
 * handleAddURL) or from other modules (handleAddResourcesEvt, handleAddURLEvt). addResources
 * drives the per-resource addResource and the overwrite and merge prompts, which share four "to
 * all" flags for one run. handleResMngrReadyEvt must run first: it creates _ff and fills the
 * static _localServerId that createIdentity and the save interceptor compare against.
 */
package nlk.importResource;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import edu.uwf.exception.GenericXcp;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;

import nlk.base.AliasResource;
import nlk.base.ExtDate;
import nlk.base.ExtImageIcon;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.FixAndCopyResourcesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesRepEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.importResource.AddURLEvt;
import nlk.event.importResource.AddURLRepEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.CopyUtils;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.AddDialog;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * One instance serves every dialog and event. It keeps per-run prompt answers in instance fields,
 * and _i18N and _localServerId in static fields so the static helpers below can use them.
 */
public class ImportResourceMod implements Module
{
	////////////
	//MODULE//
	/////////

	//+initialize(Core)
	public void initialize(Core core) throws Exception
	{
		// The stored Core is needed by every later registration and by every EventSynchronizer, so
		// a null core is refused at once.
		if (core == null)
			throw new NullPointerException("core");

		_core = core;
	}

	//+getName()
	@Override
	public String getName()
	{
		// Returns the display string set in the constructor; _moduleName is not used here.
		return _moduleInfo;
	}

	//+getVersion()
	public String getVersion()
	{
		return _version;
	}

	//+getDescription()
	public String getDescription()
	{
		return _description;
	}

	//+registerDSTypes()
	public void registerDSTypes() throws Exception
	{
	}

	//+registerPopupTypes()
	public void registerPopupTypes() throws Exception
	{
	}

	//+addMenus()
	public void addMenus() throws Exception
	{
		MenuItemParams miParams;
		MenuParams menuParams;

		// "File/Add..." ------------------------------------------------
		miParams = new MenuItemParams(_i18N.getString("add"), 5000, KeyEvent.VK_R);
		// The menu path strings registered here are the keys that the vote registrations, the
		// handler registrations, setMenuItemEnableVote and handlePopupMenuItemEvts must repeat
		// exactly.
		_core.addWndMenuItem(
			this,
			"FolderBrowserWnd",
			"File/Add...",
			miParams);

		// "File/Add URL..."
		miParams = new MenuItemParams(_i18N.getString("addURL"), 6500, KeyEvent.VK_W);
		_core.addWndMenuItem(
			this,
			"FolderBrowserWnd",
			"File/Add URL...",
			miParams);

		// "Add..." popup menu for FolderBrowserWnd ----------------------

		// Add menu
		menuParams = new MenuParams(_i18N.getString("popupAddMenu"), 6500, KeyEvent.VK_A);
		// The popup items below are nested under this "Add" menu; their specs begin with "Add/".
		_core.addPopupMenu(this,
			"FolderBrowserWndPopup",
			"Add",
			menuParams);

		// "Add/Add..."
		miParams = new MenuItemParams(_i18N.getString("popupAddResources"), 100, KeyEvent.VK_R);
		_core.addPopupMenuItem(this,
			"FolderBrowserWndPopup",
			"Add/Add...",
			miParams);

		// "Add/Add URL..."
		miParams = new MenuItemParams(_i18N.getString("popupAddURL"), 500, KeyEvent.VK_W);
		_core.addPopupMenuItem(this,
			"FolderBrowserWndPopup",
			"Add/Add URL...",
			miParams);

		// Register for voting on enabling our menu items
		_core.registerForWndMenuItemEnableVoting(
			this,
			"FolderBrowserWnd",
			"File/Add...",
			true);
		// The window items register with an initial vote of true and the popup items with false;
		// handlePopupOpenEvts later copies the window vote onto the popup items each time the
		// popup opens.
		_core.registerForWndMenuItemEnableVoting(
			this,
			"FolderBrowserWnd",
			"File/Add URL...",
			true);
		_core.registerForPopupMenuItemEnableVoting(
			this,
			"FolderBrowserWndPopup",
			"Add/Add...",
			false);
		_core.registerForPopupMenuItemEnableVoting(
			this,
			"FolderBrowserWndPopup",
			"Add/Add URL...",
			false);
	}

	//+addEvtHandlers()
	public void addEvtHandlers() throws Exception
	{
		// Handlers are named by string, so renaming a handler method means changing the matching
		// string here too.
		_core.registerForWndMenuItemEvt(
			this,
			"FolderBrowserWnd",
			"File/Add...",
			new MenuItemChosenEvt(),
			this,
			"handleAddResource",
			17);

		_core.registerForWndMenuItemEvt(
			this,
			"FolderBrowserWnd",
			"File/Add URL...",
			new MenuItemChosenEvt(),
			this,
			"handleAddURL",
			17);

		// AddURLEvt and AddResourcesEvt come from other modules; their handlers answer through
		// reply() on the same event object.
		_core.registerForModuleEvt(
			this,
			new AddURLEvt(),
			this,
			"handleAddURLEvt",
			17);

		_core.registerForModuleEvt(
			this,
			new AddResourcesEvt(),
			this,
			"handleAddResourcesEvt",
			17);

		// This registration lets handleSaveResourceRepEvt capture replies to save events that
		// handleSaveResourceEvt has intercepted.
		_core.registerForModuleEvt(
			this,
			new SaveResourceRepEvt(),
			this,
			"handleSaveResourceRepEvt",
			17);

		// Intercepts cmap saves to another server
		_core.registerInterceptorForModuleEvt
           (this,
            new SaveResourceEvt(),
            this,
            "handleSaveResourceEvt",
            17);

		// Selecting or deselecting a view node flips this module's votes on the two window menu
		// items.
		_core.registerForModuleEvt(
			this,
			new ViewNodeSelectedEvt(),
			this,
			"handleViewNodeSelected",
			5);

		_core.registerForModuleEvt(
			this,
			new ViewNodeDeselectedEvt(),
			this,
			"handleViewNodeDeselected",
			5);

		// ResMngrReadyEvt is the point where _ff and the local server id become available.
		_core.registerForModuleEvt(
			this,
			new ResMngrReadyEvt(),
			this,
			"handleResMngrReadyEvt",
			17);

	    // Handlers for popup menu items
	    _core.registerForPopupMenuItemEvt(
	 		this,
	 		"FolderBrowserWndPopup",
	 		"Add/Add...",
	 		new MenuItemChosenEvt(),
	 		this,
	 		"handlePopupMenuItemEvts",
	 		17);

	 	// Both popup items go to the one dispatcher, which tells them apart by menuSpec.
	 	_core.registerForPopupMenuItemEvt(
	 		this,
	 		"FolderBrowserWndPopup",
	 		"Add/Add URL...",
	 		new MenuItemChosenEvt(),
	 		this,
	 		"handlePopupMenuItemEvts",
	 		17);

		// Handler for voting for enable/disable
	 	_core.registerForPopupEvt(
	 		this,
	 		"FolderBrowserWndPopup",
	 		new PopupOpeningEvt(),
	 		this,
	 		"handlePopupOpenEvts",
	 		5);
	}

	//+addDSInstances()
	public void addDSInstances() throws Exception
	{
	}

	//+getFromCore()
	public void getFromCore() throws Exception
	{
	}

	//+initCompleted()
	public void initCompleted()
	{
		// The settings are kept for UserInfo.getUserInfo, which addURL and addResource use to fill
		// owner and creator.
		_cmapSettings = (CMapSettings)_core.getAppSettings();
	}

	//+okToTerminate()
	public boolean okToTerminate()
	{
		return true;
	}

	//+preliminaryCleanup()
	public void preliminaryCleanup() throws Exception
	{
	}

	//+finalCleanup()
	public void finalCleanup()
	{
	}

	public String getAuthorAddress()
	{
		return _authorEmailAddress;
	}

	/**
	 * Passed as the delay argument of CoreProgressDialog.showDialog, so progress dialogs for short
	 * operations may not appear at all.
	 */
	public static final int PROGRESS_DIALOG_DELAY = 1; //seconds

	/**
	 * Constructor
	 */
	public ImportResourceMod()
	{
		// The self reference is used as the source module of every event this class posts.
		_thisModule = this;

		/**
		 * The name of the module.
		 */
		_moduleInfo = "Import Resource Module";

		/**
   		 * The version of the module.
 		 */
		_version = "$Revision: 1.115 $";

		/**
   		 * A description of the module
 		 */
		_description = "Handles importing resources into the views";

		/**
   		 *	Contact address for this module.
 		 */
		_authorEmailAddress = "module-dev@mail.example";

		// _i18N is static, so each construction replaces the bundle that the static createIdentity
		// also reads.
		_i18N = new I18N("nlk.importResource.encodings.ImportResourceMod");
	}

	//+handleResMngrReadyEvt( BaseEvt )
	public void handleResMngrReadyEvt(BaseEvt evt)
		throws Exception
	{
		// Until this runs, _ff is null, and any handler that reaches _ff (for example
		// handleAddResource or handleAddResourcesEvt) fails with a NullPointerException.
		_ff = new FolderFetcher(_core, _thisModule);

		// Attempt to get the local server Id
		try
		{
			// set the local serverId
			_localServerId = _ff.getLocalInfo().getCachedServerId();
		}
		catch (Exception e)
		{
			// On failure _localServerId keeps its earlier value (null at first). With null,
			// handleSaveResourceEvt passes every save through, because equals(null) is false.
			// createIdentity also does not set _copyResourceToServer.
			e.printStackTrace();
		}
	}

	//+handleViewNodeSelected( BaseEvt )
	public void handleViewNodeSelected(BaseEvt evt)
		throws Exception
	{
		CoreWnd wnd;

		// The selected-node event carries the folder browser window whose items this module votes
		// on.
		wnd = ((ViewNodeSelectedEvt)evt)._folderBrowserWnd;
		wnd.setMenuItemEnableVote(this, "File/Add...", true);
		wnd.setMenuItemEnableVote(this, "File/Add URL...", true);
	}

	//+handleViewNodeDeselected( BaseEvt )
	public void handleViewNodeDeselected(BaseEvt evt)
		throws Exception
	{
		CoreWnd wnd;

		// Deselection withdraws both votes, so the window menu items follow the browser selection.
		wnd = ((ViewNodeDeselectedEvt)evt)._folderBrowserWnd;
		wnd.setMenuItemEnableVote(this, "File/Add...", false);
		wnd.setMenuItemEnableVote(this, "File/Add URL...", false);
	}

	// Handles events needed to do Add and Add URL from the popup menu
	public void handlePopupMenuItemEvts(MenuItemChosenEvt evt)
	{
		// The popup items reuse the window-menu handlers. An exception is printed here rather than
		// propagated, because the popup dispatch has no caller to report to.
		if(evt.menuSpec.equalsIgnoreCase("Add/Add..."))
		{
			try
			{
				this.handleAddResource(evt);
			}
			catch(Exception e)
			{
				System.out.println("Printing stack trace in IRM::handlePopupMenuItemEvts");
				e.printStackTrace();
			}
		}
		else if(evt.menuSpec.equalsIgnoreCase("Add/Add URL..."))
		{
			try
			{
				this.handleAddURL(evt);
			}
			catch(Exception e)
			{
				System.out.println("Printing stack trace in IRM::handlePopupMenuItemEvts");
				e.printStackTrace();
			}
		}
	}

	public void handlePopupOpenEvts(PopupOpeningEvt evt)
	{
		// Each popup item takes the vote that its window-menu twin currently has. As a result the
		// popup enables Add only while a view node is selected, as tracked by the selection
		// handlers.
		CoreWnd componentsWindow = evt._corePopup.getComponentsWindow();
		try
		{
			// Add/Add...
			evt._corePopup.setMenuItemEnableVote(_thisModule, "Add/Add...",
				componentsWindow.getMenuItemEnableVote(_thisModule,
				"File/Add..."));
			// Add/Add URL...
			evt._corePopup.setMenuItemEnableVote(_thisModule, "Add/Add URL...",
				componentsWindow.getMenuItemEnableVote(_thisModule,
				"File/Add URL..."));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// Handles adding resources from the FolderBrowserWnd.
	public void handleAddResource(MenuItemChosenEvt evt)
		throws Exception
	{
		EventSynchronizer es = null;
		GetSelectedViewNodeEvt selViewNodeEvt = null;
		GetSelectedViewNodeRepEvt selViewNodeRepEvt = null;
		ObjectId serverId = null;
		ObjectId folderId = null;
		ObjectId resourceId = null;
		AddDialog addDialog = null;
		int showDlgResult;
		CoreWnd menuContainer; // Use menuContainer as CoreDlg's owner.

		// Asks the folder browser for its selected node and blocks until exactly one reply
		// arrives; the same post/expect/go/getReplyEvent sequence is used for every round trip in
		// this class.
		es = new EventSynchronizer(_core, _thisModule);
		selViewNodeEvt = new GetSelectedViewNodeEvt(_thisModule);
		es.addEventToPost(selViewNodeEvt);
		selViewNodeRepEvt = new GetSelectedViewNodeRepEvt();
		es.addExpectedReplyEvent(selViewNodeRepEvt);
		es.setNrExpectedReplies(1);
		es.setTimeout(-1);
		es.go(0L, 17);

		selViewNodeRepEvt = (GetSelectedViewNodeRepEvt)es.getReplyEvent();
		serverId = selViewNodeRepEvt._serverId;
		folderId = selViewNodeRepEvt._folderId;
		resourceId = selViewNodeRepEvt._resourceId;
		// A selected folder is itself the destination. Otherwise the destination is the folder
		// that contains the selected node. Example: selecting a file in folder F gives folderId F,
		// and selecting folder G gives G.
		if(selViewNodeRepEvt._isFolder)
		{
			folderId = selViewNodeRepEvt._resourceId;
		}

		// Log the selected node's Ids
		System.out.println("IRM:handleAddResource: serverId = " + serverId
			+ ", folderId = " + folderId);

		// Use menuContainer as CoreDlg's owner
		if(evt.menuContainer instanceof CoreWnd)
		{
			// The dialog needs a CoreWnd owner: for a window menu it is that window.
			menuContainer = (CoreWnd)evt.menuContainer;
		}
		else if(evt.menuContainer instanceof CorePopup)
		{
			// For a popup menu the owner is the window the popup belongs to.
			CorePopup cP = (CorePopup)evt.menuContainer;
			menuContainer = cP.getComponentsWindow();
		}
		else
		{
			// If menuContainer cannot be returned and used properly,
			// then the AddDialog is reparented to a null CoreWnd;
			// this is BAD and needs to stop and be fixed somehow
			throw new NullPointerException("Could not get a CoreWnd");
		}

		// Mirrors the argument order used in handleAddResourcesEvt. It passes _ff so the resource
		// chooser is shown, with no preselected resources, link mode and edit mode off, an empty
		// knowledge-model path, no start entry, the node's server, and no background option.
		addDialog = new AddDialog(
			_ff,
			null,
			false,
			false,
			"",
			menuContainer,
			null,
			selViewNodeRepEvt._serverId,
			false);
		// The dialog is centred before showDlg, which blocks until the user closes it.
		addDialog.centerOnScreen();

		// show the dialog
		System.out.println("About to show AddDialog");
		showDlgResult = addDialog.showDlg();
		// Only ADD_SELECTED triggers adding; any other result leaves the folder untouched.
		if(showDlgResult == AddDialog.ADD_SELECTED)
		{
			try
			{
				// Link mode is off, and the added-ids and exceptions vectors are throwaway because
				// nothing here reports them further.
				addResources(
					addDialog.getSelectedResources(),
					serverId,
					folderId,
					false,
					new Vector(),
					new Vector(),
					menuContainer);
			}
			catch(Exception exc)
			{
				// "cancelSelected" is the message that addResources and the prompt helpers use for
				// a user cancel, so it is not printed as an error.
				if (!"cancelSelected".equals(exc.getMessage()))
					exc.printStackTrace();
			}
		}
	}

	/**
	 * Points the identity at its new copy. When it also carries a ResourceLink, the link's
	 * reference is rewritten to the destination server, project and id. Its cached path becomes
	 * the reversed path elements from getPathVector.
	 */
	public void updateIdentity(
		ResourceIdentity id,
		ResourceInfo destRI,
		String pathStr)
	{
		id._resourceInfo = destRI;
		if (id._link != null)
		{
			id._link.setResourceReferenceRef(new ResourceReference(
				destRI.getCachedServerId(),
				destRI.getCachedProjectId(),
				destRI.getResourceId()));

			id._link.setCachedPathToResource(getPathVector(pathStr));
		}
	}

	/**
	 * Adds each selected identity under folderId on serverId. It fills addedIds with the
	 * identities that ended up added and exceptions with ResioXcp failures, and the user's cancel
	 * escapes as an Exception with message "cancelSelected". Folders and plain resources are added
	 * one by one through addResource. x-cmap and alias resources come back null and are copied
	 * afterwards in one FixAndCopyResourcesEvt, after which their identities are fixed up.
	 */
	public void addResources(
		Vector selResources,
		ObjectId serverId,
		ObjectId folderId,
		boolean resourceLinkMode,
		Vector addedIds,
		Vector exceptions,
		CoreWnd menuContainer)
		throws Exception
	{
		String folderPathStr;
		boolean multipleIds = false;

		// Get folder path
		CoreProgressDialog progDialog = new CoreProgressDialog(
			_i18N.getString("addingResourcesTitle"),
			_i18N.getString("addingResourcesMsg"),
			_i18N.getString("gettingFolderPathMsg"),
			1,
			menuContainer, // the owner window
			true); // modal

		// The progress dialog is modal and owned by menuContainer; it is also handed to
		// FixAndCopyResourcesEvt later so one dialog covers the whole run.
		progDialog.showDialog(0, true, PROGRESS_DIALOG_DELAY);
		// The destination path string serves as the prompt text for existing folders and as the
		// stored path for deferred cmaps and aliases.
		Vector folderViews = _ff.getFolderPathNoXcp(
			serverId,
			null,
			folderId,
			true);

		folderPathStr = _ff.getFolderPathStr(folderViews, true);

		// Reset Overwrite/Merge flags
		_extFileCopyFileToAll =
		_extFileCreateShortcutToAll =
		_overwriteYesToAll =
		_mergeFolderYesToAll =
			false;

		// Determine whether multiple ids really need to be added.
		if (selResources.size() > 1)
		{
			// With more than one identity, the overwrite and merge prompts offer "yes to all" and
			// "cancel"; a single identity gets only yes and no.
			multipleIds = true;
		}

		// Do the adding
		Hashtable cmapPaths = new Hashtable();
		// aliasPaths does the same as cmapPaths for aliases: it maps each deferred ResourceInfo to
		// its destination path string, and FixAndCopyResourcesEvt gets both maps.
		Hashtable aliasPaths = new Hashtable();
		// folderNames maps a ResourceReference to the source folder's name for folders created
		// from server resources (filled in addResource).
		Hashtable folderNames = new Hashtable();
		// ridMap maps a source resource id to a destination resource id and is passed to the batch
		// copy.
		Hashtable ridMap = new Hashtable();
		// errorAdding holds identities whose addResource result was null, that is the deferred
		// cmaps and aliases; they are revisited after the batch reply.
		Vector errorAdding = new Vector();
		try
		{
			// Hashtable will hold source folder path vs destination ids of
			// folders.  This will be used for trying to find the parent
			// id of newly created folders.  This will ONLY be used for
			// source resources that were folders to begin with.
			Hashtable folderIds = new Hashtable();
			{
				// To format lower message of Progress Dialog
				String[] tmpArr;

				// Each pass first checks the progress dialog's abort flag, so a cancel stops
				// between resources and not in the middle of one.
				for (int i = 0; i < selResources.size(); i++)
				{
					if (progDialog.checkAbort())
					{
						throw new Exception("cancelSelected");
					}
					ResourceIdentity id = (ResourceIdentity)selResources.elementAt(i);

					// Decides whether the identity needs saving. In link mode, an identity with a
					// URL is saved, and one with a ResourceInfo is saved only when
					// _copyResourceToServer is set; otherwise the link alone is kept. Outside link
					// mode, any identity with a ResourceInfo is saved. Identities not saved go
					// straight to addedIds.
					boolean referenceSave = false;  // true: the resource is saved to the destination
													// false: only the identity is kept
					if (resourceLinkMode) // adding resource as a resource link
					{
						if (id._url != null)
							// e.g., image files opened from an HTML page, external image files,
							// CmapTools special links (cid/vcm)
							referenceSave = true;
						else if (id._resourceInfo != null)
						{
							if (id._copyResourceToServer)
								// e.g., image files that have to be copied to the destination server
								referenceSave = true;
							else
								// e.g., image files that already exist on some other server
								referenceSave = false;
						}
					}
					else // adding resource NOT as a resource link
					{
						if (id._resourceInfo != null)
							referenceSave = true;
					}

					if (referenceSave)
					{
						// The progress dialog's lower line shows the name of the resource now
						// being added.
						tmpArr = new String[1];
						tmpArr[0] = id._resourceInfo.getResourceName();

						progDialog.updateLowerMessage(
							_i18N.getString(
								"addingResource",
								tmpArr));

						ObjectId useFolderId = folderId;
						ObjectId useServerId = serverId;
						// Determine whether id is in another folder
						if ((id._relPath != null) && (id._relPath.length() > 0))
						{
							// Children of an expanded folder find their new parent through the key
							// their relPath forms. Example: the folder "Docs" has relPath "", so
							// it is created in folderId and stored under separator+"Docs". Its
							// children carry exactly that relPath.
							useFolderId = (ObjectId)folderIds.get(id._relPath);
						}

						// A parent that failed, was declined, or was never created has no key, so
						// its whole subtree is skipped with a log line instead of landing in the
						// wrong folder.
						if (useFolderId == null)
						{
							// The resource is skipped and not added
							System.out.println(
								"IRM:handleAddResourcesEvt: could not find parent folder "
								+ id._relPath
								+ ", probably wasn't created successfully");
						}
						else
						{
							try
							{
								// The path shown in prompts and stored for deferred resources is
								// the destination folder path plus the identity's relative path.
								String path = folderPathStr;
								if (id._relPath != null)
									path = folderPathStr + id._relPath;

								// Returns the destination ResourceInfo, or null when the resource
								// was deferred into cmapPaths or aliasPaths.
								ResourceInfo destRI = addResource(
									id, useServerId, useFolderId,
									path, cmapPaths, aliasPaths, folderNames,
									menuContainer, multipleIds);

								if (destRI != null)
								{
									// A newly created or merged folder stores its destination id
									// for its children. Expansion lists a folder before its
									// contents, so the key exists before they are processed.
									if (destRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
									{
										folderIds.put(
											id._relPath + File.separator + destRI.getResourceName(),
											destRI.getResourceId());
									}

									// update properties of the ResourceIdentity
									updateIdentity(id, destRI, path);

									// Only identities with a cached server id enter ridMap, keyed
									// by their source resource id.
									if (id._resourceInfo.getCachedServerId() != null)
									{
										ridMap.put(
											id._resourceInfo.getResourceId(),
											destRI.getResourceId());
									}

									addedIds.addElement(id);
								}
								else
								{
									// cmaps and aliases are copied later through FixAndCopyResourcesEvt
									errorAdding.addElement(id);
								}
							}
							catch (ResioXcp e)
							{
								// Every ResioXcp is recorded. Codes 37 and 26 get no message box:
								// addResource rethrows those after the user says no to overwriting
								// a resource or merging a folder.
								exceptions.addElement(e);
								if (e.getCode() != 37
									&& e.getCode() != 26)
								{
									showResioXcp(
										e,
										_i18N.getString("errorAddingResource"),
										menuContainer);
								}
							}
						}
					}
                    else  //if !referenceSave
                    {
                        // Identities that need no saving count as added unchanged.
                        addedIds.addElement(id);
                    }
				}

				// The final check catches an abort pressed during the last resource.
				if (progDialog.checkAbort())
				{
					throw new Exception("cancelSelected");
				}
			}

			// The batch round trip runs only when at least one cmap, alias or linked folder was
			// recorded.
			if (!cmapPaths.isEmpty()
				|| !aliasPaths.isEmpty()
				|| !folderNames.isEmpty())
			{
				//update identities ResourceInfo, ResourceLink
				FixAndCopyResourcesEvt fixCopy = null;
				EventSynchronizer es = null;
				es = new EventSynchronizer(_core, _thisModule);
				// The batch event carries the three maps, ridMap, the destination and the shared
				// progress dialog.
				fixCopy = new FixAndCopyResourcesEvt (
					_thisModule,
					cmapPaths,
					aliasPaths,
					folderNames,
					ridMap,
					serverId,
					folderId,
					progDialog);

				es.addEventToPost(fixCopy);
				es.addExpectedReplyEvent(new FixAndCopyResourcesRepEvt());
				es.setNrExpectedReplies(1);
				es.setTimeout(-1);
				es.go(0L, 17);

				FixAndCopyResourcesRepEvt rep =
					(FixAndCopyResourcesRepEvt)es.getReplyEvent();

				System.out.println("IRM: got FixAndCopyResourcesRepEvt");

				// Without _destRIs from the reply, the deferred identities are left out of
				// addedIds.
				if(rep._destRIs != null)
				{
					// pair resource Ids with destRIs here.
					Hashtable destRIsByResourceId = new Hashtable();
					// Indexes the returned destination infos by resource id so each deferred
					// identity can find its copy.
					Vector destRIs = (Vector)rep._destRIs;
					ResourceInfo destRI = null;
					Enumeration destRIsEnum = destRIs.elements();
					while(destRIsEnum.hasMoreElements())
					{
						destRI = (ResourceInfo)destRIsEnum.nextElement();
						destRIsByResourceId.put(destRI.getResourceId(), destRI);
					}

					ResourceInfo srcRI = null;
					ResourceIdentity id = null;
					ObjectId destRid = null;
					String pathStr = null;
					// Add the identities of the copied cmaps and aliases
					// to the addedIds Vector
					Enumeration errsEnum = errorAdding.elements();
					while(errsEnum.hasMoreElements())
					{
						id = (ResourceIdentity)errsEnum.nextElement();
						srcRI = id._resourceInfo;
						// Each deferred identity maps through ridMap to a destination id and then
						// to a returned ResourceInfo. A miss at either step is logged, and the
						// identity is not added.
						destRid = (ObjectId)ridMap.get(srcRI.getResourceId());

						if (destRid != null)
						{
							destRI = (ResourceInfo)destRIsByResourceId.get(destRid);
							if (destRI != null)
							{
								// update properties of the ResourceIdentity
								pathStr = null;
								// The path is read from whichever map addResource put this
								// ResourceInfo into, chosen by its MIME major type. The lookup
								// uses the same ResourceInfo object as key.
								if (srcRI.getResourceMIMETypeRef().getMajorType().equals("x-cmap"))
								{
									pathStr = (String)cmapPaths.get(id._resourceInfo);
								}
								else if (srcRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
								{
									pathStr = (String)aliasPaths.get(id._resourceInfo);
								}

								updateIdentity(id, destRI, pathStr);
								addedIds.addElement(id);
							}
							else
							{
								System.err.println("Error fixing identities: destRI == null");
							}
						}
						else
						{
							System.err.println("Error fixing identities: destRid == null");
						}
					}
				}
			}
		}
		catch (Exception exc)
		{
			// The exception is printed and rethrown; the finally block still disposes the dialog
			// and clears all four "to all" flags, so one run's answers do not carry into the next.
			exc.printStackTrace();
			throw exc;
		}
		finally
		{
			progDialog.dispose();
			_overwriteYesToAll = false;
			_mergeFolderYesToAll = false;
			_extFileCopyFileToAll = false;
			_extFileCreateShortcutToAll = false;
		}
	}


	// Handles importing a resource across servers
	public void handleSaveResourceEvt(SaveResourceEvt fwdEvt)
		throws Exception
	{
		// The interceptor acts only on an x-cmap save that has resource data and a source
		// ResourceInfo, where the source is on the local server and the destination server is not.
		// Anything else is passed on with interceptors bypassed so it continues to its normal
		// handlers.
		if ((fwdEvt._resourceInfo == null)
			|| !fwdEvt._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-cmap")
			|| (fwdEvt._resource == null)
			|| (fwdEvt._srcResourceInfo == null)
			|| !fwdEvt._srcResourceInfo.getCachedServerId().equals(_localServerId)
			|| fwdEvt._serverId.equals(_localServerId))
		{
			// it's not a cmap to another server
			_core.postModuleEvtBypassInterceptors(fwdEvt);
			return;
		}

		SaveResourceRepEvt rep = null;
		try
		{
			// A clone is renamed to the requested destination name, so the sender's source
			// ResourceInfo is not changed.
			ResourceInfo srcRI = (ResourceInfo)fwdEvt._srcResourceInfo.clone();
			// save it under the name requested for the destination
			srcRI.setResourceName(fwdEvt._resourceInfo.getResourceName());

			Vector views = _ff.getFolderPathNoXcp(
				fwdEvt._serverId, null, fwdEvt._folderId, true);
			String dPathStr = _ff.getFolderPathStr(views);

			// A one-entry cmapPaths and ridMap make the batch copy handle this single cmap. It
			// maps the source id to the destination id the original save asked for.
			Hashtable cmapPaths = new Hashtable(1);
			cmapPaths.put(srcRI, dPathStr);
			Hashtable ridMap = new Hashtable();
			ridMap.put(srcRI.getResourceId(), fwdEvt._resourceInfo.getResourceId());

			EventSynchronizer es = new EventSynchronizer (_core, _thisModule);
			FixAndCopyResourcesEvt copy = new FixAndCopyResourcesEvt(
				_thisModule,
				cmapPaths,
				new Hashtable(), //alias
				new Hashtable(), //folders
				ridMap,
				fwdEvt._serverId,
				fwdEvt._folderId,
				fwdEvt._progressReporter);
			// The intercepted event travels with the batch. The null entry in _interceptedSREs
			// marks it, so that handleSaveResourceRepEvt stores a reply to it if one arrives
			// during the copy.
			copy._origSaveEvts = new Vector(1);
			copy._origSaveEvts.add(fwdEvt);
			_interceptedSREs.put(fwdEvt, null); // mark as intercepted


			es.addEventToPost(copy);
			es.addExpectedReplyEvent(new FixAndCopyResourcesRepEvt());
			es.setNrExpectedReplies(1);
			es.setTimeout(-1);
			es.go(0L, 17);

			FixAndCopyResourcesRepEvt repEvt =
				(FixAndCopyResourcesRepEvt)es.getReplyEvent();

			SaveResourceRepEvt saveRep;
			// fetch the instance
			saveRep = (SaveResourceRepEvt)_interceptedSREs.remove(fwdEvt);

			// When no reply to the original save was captured, the sender gets a failure reply
			// carrying the batch's exceptions and destination infos; when one was captured,
			// nothing is sent from here.
			if (saveRep == null)
			{
				rep = new SaveResourceRepEvt(
					_thisModule,
					new SaveCmapWithLinksFailedXcp(
						repEvt._exceptions, repEvt._destRIs));
			}
		}
		catch (Exception e)
		{
			// Any exception in the interception becomes a GenericXcp reply, so the sender still
			// gets an answer.
			rep = new SaveResourceRepEvt(_thisModule, new GenericXcp(e));
		}

		if (rep != null)
			fwdEvt.reply(rep);
	}

	//+handleAddURL( MenuItemChosenEvt )
	public void handleAddURL(MenuItemChosenEvt evt)
		throws Exception
	{
		CoreWnd menuContainer;
		//Use menuContainer as CoreDlg's owner ------------------------------
		if(evt.menuContainer instanceof CoreWnd)
		{
			// Same owner-window rule as handleAddResource: a window menu uses its window, and a
			// popup uses its owning window.
			menuContainer = (CoreWnd)evt.menuContainer;
		}
		else if(evt.menuContainer instanceof CorePopup)
		{
			CorePopup cP = (CorePopup)evt.menuContainer;
			menuContainer = cP.getComponentsWindow();
		}
		else
		{
			// If menuContainer cannot be returned and used properly,
			// then the URLDialog is reparented to a null CoreWnd;
			// this is BAD and needs to stop and be fixed somehow
			throw new NullPointerException("Could not get a CoreWnd");
		}

		// The URL dialog is modal, so showDlg returns only after the user confirms or cancels.
		URLDialog urlDialog = new URLDialog(menuContainer);
		urlDialog.centerOnScreen();
		urlDialog.setModal(true);
		if(urlDialog.showDlg() == URLDialog.OK_SELECTED)
		{
			// addURL writes a temporary URL file and returns an identity whose URL points at it.
			ResourceIdentity id = this.addURL(
				urlDialog.getURLTitle(),
				urlDialog.getURL(),
				urlDialog.getDescription(),
				urlDialog.getKeywords());

			// Get selected view node
			EventSynchronizer es = new EventSynchronizer(_core, _thisModule);
			// The destination is queried after the dialog closes, so it reflects the selection at
			// that moment.
			GetSelectedViewNodeEvt selViewNodeEvt =
					new GetSelectedViewNodeEvt(_thisModule);
			es.addEventToPost(selViewNodeEvt);
			GetSelectedViewNodeRepEvt selViewNodeRepEvt =
					new GetSelectedViewNodeRepEvt();
			es.addExpectedReplyEvent(selViewNodeRepEvt);
			es.setNrExpectedReplies(1);
			es.setTimeout(-1);
			es.go(0L, 17);
			selViewNodeRepEvt = (GetSelectedViewNodeRepEvt)es.getReplyEvent();

			CoreProgressDialog progDialog = new CoreProgressDialog(
				_i18N.getString("saveURLTitle"),
				_i18N.getString("saveURLText",
				new String[] { urlDialog.getURLTitle()}),
				"",
				1,
				menuContainer,  // the owner window
				true);
			progDialog.showDialog(1, true, PROGRESS_DIALOG_DELAY);
			try
			{
				// The URL goes into the selected folder, or into the folder containing the
				// selected node, with multipleIds false so the overwrite prompt shows only yes and
				// no.
				addResource(
					id,
					selViewNodeRepEvt._serverId,
					(selViewNodeRepEvt._isFolder) ?
						selViewNodeRepEvt._resourceId
						: selViewNodeRepEvt._folderId,
					menuContainer,
					false);
				// The progress dialog is disposed on both the success and the failure path before
				// any message is shown.
				progDialog.dispose();
			}
			catch(Exception exc)
			{
				progDialog.dispose();
				if (exc  instanceof ResioXcp)
				{
					// Code 37 stays silent because addResource rethrows it after the user declines
					// to overwrite; other ResioXcp codes are shown, and other exceptions are
					// printed unless they are a cancel.
					ResioXcp resioXcp = (ResioXcp)exc;
					if (resioXcp.getCode() == 37 || resioXcp.getCode()== 37)
                    {
						// do nothing, the user declined to overwrite
                    }
                    else
						showResioXcp(
							resioXcp,
							_i18N.getString("errorAddingResource"),
							menuContainer);
				}
				else
				{
					if (exc.getMessage() == null ||
						!exc.getMessage().equals("cancelSelected"))
					{
						exc.printStackTrace();
					}
				}
			}
		}
	}

	// for AddURLEvt
	//+handleAddURLEvt( AddURLEvt )
	public void handleAddURLEvt(AddURLEvt fwdEvt)
		throws Exception
	{
		// Replies to the sender in every case except a non-ResioXcp exception that is not a
		// cancel, which propagates without a reply. Cancelling the dialog gives an empty reply.
		AddURLRepEvt rep = new AddURLRepEvt(_thisModule);
		CoreProgressDialog progDialog = null;
		// The dialog is prefilled with the requested title, URL and description, an empty keyword
		// list and the caller's window as owner.
		URLDialog urlDialog = new URLDialog(fwdEvt._title,
						fwdEvt._url,
						fwdEvt._description,
						new Vector(),
						null,
						null,
						null,
						fwdEvt._coreWnd);
		urlDialog.centerOnScreen();
		urlDialog.setModal(true);
		// If the dialog is not confirmed, an empty reply is sent.
		if(urlDialog.showDlg() == URLDialog.OK_SELECTED)
		{
			ResourceIdentity id = this.addURL(
				urlDialog.getURLTitle(),
				urlDialog.getURL(),
				urlDialog.getDescription(),
				urlDialog.getKeywords());

			progDialog = new CoreProgressDialog(
				_i18N.getString("saveURLTitle"),
				_i18N.getString("saveURLText",
				new String[] { urlDialog.getURLTitle()}),
				"",
				1,
				fwdEvt._coreWnd,  // the owner window
				true);
			progDialog.showDialog(1, true, PROGRESS_DIALOG_DELAY);
			try
			{
				// The reply carries the saved resource's info. A ResioXcp goes into the reply's
				// exception field, and a cancel leaves both fields empty.
				rep._resourceInfo = addResource(
									id,
									fwdEvt._serverId,
									fwdEvt._folderId,
									fwdEvt._coreWnd,
									false);
				progDialog.dispose();
			}
			catch (Exception exc)
			{
				progDialog.dispose();
				if (exc  instanceof ResioXcp)
				{
					rep._exception = (ResioXcp)exc;
				}
				else
				{
					if (exc.getMessage() == null
						|| !exc.getMessage().equals("cancelSelected"))
					{
						throw exc;
					}
				}
			}
			fwdEvt.reply(rep);
		}
		else
		{
			fwdEvt.reply(rep);
		}
	}

	// import cmap on another server
	//+handleSaveResourceRepEvt(SaveResourceRepEvt)
	public void handleSaveResourceRepEvt(SaveResourceRepEvt evt)
	{
		// Replies are stored only for save events that handleSaveResourceEvt marked; all other
		// replies are ignored here.
		if (_interceptedSREs.containsKey(evt.getOriginatingEvt()))
			_interceptedSREs.put(evt.getOriginatingEvt(), evt);
	}

	/**
	 * Keys are intercepted SaveResourceEvt objects; each value is null until their reply arrives.
	 */
	private HashMap _interceptedSREs = new HashMap(); //<CoreFwdEvt+, SaveResourceRepEvt?>

	// BEGIN Private symbols

	private Core _core; 					//will be initialized with the Core reference
	private ImportResourceMod _thisModule;	//self reference
	private String _moduleName;
	private String _moduleInfo; 			//will be set in constructor
	private String _version;         		//will be set in constructor
	private String _description;     		//will be set in constructor
	private String _authorEmailAddress;		//will be set in constructor
	/**
	 * Static so the static createIdentity can build messages; each constructor call replaces it.
	 */
	private static I18N _i18N;

	/**
	 * Set by choosing "yes to all" in handleDuplicateResourceNameXcp; cleared at the start and end
	 * of addResources.
	 */
	private boolean _overwriteYesToAll;
	private CMapSettings _cmapSettings;

	private FolderFetcher _ff;
	/**
	 * Static and shared with createIdentity and getLocalServerId; null until handleResMngrReadyEvt
	 * succeeds.
	 */
	private static ObjectId _localServerId;


	/**
	 * Turns the request's folder entries into ResourceIdentity objects: link entries, server view
	 * entries, and local files, with folders expanded recursively. It then shows AddDialog with
	 * them and adds what the user confirms through addResources. It replies with the added
	 * identities and any exceptions, or with the background flag.
	 */
	public void handleAddResourcesEvt(
		AddResourcesEvt fw)
		throws Exception
	{
		boolean skippedProjects = false;

		// The knowledge-model path lets createIdentity shorten labels of resources that sit under
		// it.
		String knowledgeModelPathStr = _ff.getKnowledgeModelPathStr(
			fw._serverId, null, fw._folderId, true);
		Vector folderViews = _ff.getFolderPathNoXcp(
			fw._serverId, null, fw._folderId, true);
		String folderPathStr = _ff.getFolderPathStr(folderViews, true);

		Vector selItems = fw._folderEntries;
		Vector selResources = null; // Build list of ResourceIdentities
		// A null entry list leaves selResources null, and the dialog then opens with no
		// preselection.
		if (selItems != null)
		{
			selResources = new Vector(selItems.size());
			EventSynchronizer es = null;
			GetResourceInfoEvt infoReq = null;
			GetResourceInfoRepEvt infoRep = null;
			es = new EventSynchronizer(_core, _thisModule);
			for (int i = 0; i < selItems.size(); ++i)
			{
				FolderEntry fe = (FolderEntry)selItems.elementAt(i);
				if(fe instanceof LinkEntry)
				{
					ResourceLink rlink = ((LinkEntry)fe).getResourceLink();
					// Links without a cached MIME type or name are filled from the server. On
					// failure they get an x-unknown type and an "unknown" name, so the project
					// check below has a type to read.
					if (rlink.getCachedResourceMIMEType() == null ||
						rlink.getCachedResourceName() == null)
					{
						ResourceReference refToResource = rlink.getResourceReferenceRef();
						infoReq = new GetResourceInfoEvt(
							_thisModule,
							refToResource.getServerId(),
							refToResource.getProjectId(),
							refToResource.getResourceId(),
							"guest","guest",
							null);
						// The synchronizer is reused across loop passes, so reset clears the
						// previous request and reply first.
						es.reset();
						es.addEventToPost(infoReq);
						es.addExpectedReplyEvent(new GetResourceInfoRepEvt());
						es.setNrExpectedReplies(1);
						es.setTimeout(-1);
						es.go(0L, 17);

						infoRep = (GetResourceInfoRepEvt)es.getReplyEvent();
						if (infoRep._exception == null)
						{
							rlink.setCachedResourceMIMEType(
									infoRep._resourceInfo.getResourceMIMETypeRef());
							rlink.setCachedResourceName(
									infoRep._resourceInfo.getResourceName());
						}
						else
						{
							rlink.setCachedResourceMIMEType(
									new MIMEType("x-unknown","x-unknown"));
							rlink.setCachedResourceName(_i18N.getString("unknown"));
						}
					}


					//Skip linked projects when adding
					if (rlink.getCachedResourceMIMEType().getMajorType().equals(
						"x-nlk-project"))
					{
						// Linked projects are not added; the flag makes one message appear after
						// the loop instead of one per entry.
						skippedProjects = true;
					}
					else
					{
						// handle linking
						ResourceIdentity id = createIdentity(
							fe,
							knowledgeModelPathStr,
							_ff,
							fw._resourceLinkMode,
							fw._serverId,
							fw._coreWnd);

						if (id != null)
							selResources.addElement(id);
					}
				}
			    else if(fe instanceof ViewEntry)
			    {

					ViewEntry ve = (ViewEntry)fe;
					//If the item is a folder...then find each resource id by doing recursive
					//search down the hierarchy.
					//Skip linked projects when adding
					if (ve.getResourceInfo().getResourceMIMETypeRef().getMajorType().
							equals("x-nlk-project"))
					{
						// Server folders cannot be added as links, so in link mode they are
						// skipped; otherwise the folder and its contents are expanded into
						// separate identities.
						if(fw._resourceLinkMode)
						{
							skippedProjects = true;
						}
						else
						{
							Vector fileSystemEntries = new Vector();
							try
						    {
							    // Entries gathered before a failure stay in the vector and are
							    // still added; the error is shown for ResioXcp and printed
							    // otherwise.
							    getViewEntries(ve.getResourceInfo(), fileSystemEntries, "", _ff);
						    }
						    catch (Exception e)
						    {
							    if(e instanceof ResioXcp)
							    {
							    	String[] strArr = new String[1];
							    	strArr[0] = ve.getResourceInfo().getResourceName();
									showResioXcp(
										(ResioXcp)e,
										_i18N.getString("getViewEntriesError", strArr),
										fw._coreWnd);
							    }
								else
								{
									e.printStackTrace();
								}
						    }

						    // getViewEntries lists the folder itself first, so the folder is
						    // created before its contents look up its id in addResources.
						    for (int j = 0; j < fileSystemEntries.size(); ++j)
							{
								ResourceIdentity id = createIdentity(
									(ViewEntry)fileSystemEntries.elementAt(j),
									knowledgeModelPathStr,
									_ff,
									fw._resourceLinkMode,
									fw._serverId,
									fw._coreWnd);

								if (id != null)
									selResources.addElement(id);
							}
						}
					}
					else
					{
						ResourceIdentity id = createIdentity(
							fe,
							knowledgeModelPathStr,
							_ff,
							fw._resourceLinkMode,
							fw._serverId,
							fw._coreWnd);

						if (id != null)
							selResources.addElement(id);
					}
			    }
				else if (fe instanceof FileSystemEntry)
				{
					FileSystemEntry sfe = (FileSystemEntry)fe;
					// Local directories follow the same rule as server folders: skipped in link
					// mode, otherwise expanded depth-first with the directory first.
					if (sfe.isDir())
					{
						if(fw._resourceLinkMode)
						{
							skippedProjects = true;
						}
						else
						{
							Vector fileSystemEntries = new Vector();
						    getFileSystemEntries(
						    	sfe.getFileRepresentation(), fileSystemEntries, "");

						    for (int j = 0; j < fileSystemEntries.size(); ++j)
							{
								ResourceIdentity id = createIdentity(
									(FileSystemEntry)fileSystemEntries.elementAt(j),
									knowledgeModelPathStr,
									_ff,
									fw._resourceLinkMode,
									fw._serverId,
									fw._coreWnd);
								if (id != null)
									selResources.addElement(id);
							}
						}
					}
					//Add file not directory
					else
					{
						ResourceIdentity id = createIdentity(
							fe,
							knowledgeModelPathStr,
							_ff,
							fw._resourceLinkMode,
							fw._serverId,
							fw._coreWnd);
						if (id != null)
							selResources.addElement(id);
					}
			    }
			}

			if(skippedProjects)
			{
				// The window is raised first so the message about skipped folders appears in front
				// of it.
				fw._coreWnd.toFront();
				CoreOptionPane.showMessage
					(fw._coreWnd,
					_i18N.getString("noFoldersTitle"),
					_i18N.getString("noFoldersText"),
					2);
			}

			// only reply immediately if there's nothing to show to the user
			// otherwise, let AddResources show us something useful
			if (selResources.size() == 0 && !fw._showResourceChooser)
			{
				// With nothing to add and no chooser requested there is nothing to show, so an
				// empty reply goes out at once.
				fw.reply(new AddResourcesRepEvt(_thisModule));
				return;
			}
		}
		// run some filename checks!
		if (selResources != null)
			for (int i = 0; i < selResources.size(); i++)
			{
				// Files ending in ".cxl" or ".CXL" are retyped as "x-cmap/x-storable" and lose the
				// extension from their name; for example "Plan.cxl" becomes "Plan". Other
				// capitalisations such as ".Cxl" are left unchanged.
				ResourceInfo ri = ((ResourceIdentity)(selResources.elementAt(i)))._resourceInfo;
				if (ri != null)
				{
					String filename = ri.getFilename();
					if (filename != null)
					{
						if (filename.endsWith(".cxl") || filename.endsWith(".CXL"))
						{
							ri.setResourceMIMETypeRef(new MIMEType("x-cmap/x-storable"));
							String resName = ri.getResourceName();
							if (resName != null &&
								(resName.endsWith(".cxl") || resName.endsWith(".CXL")))
								ri.setResourceName(resName.substring(0, resName.lastIndexOf(".")));
						}
					}
				}
			}
		ViewEntry ve = null;

		// Get the ViewEntry of the target folder
		// If ResourceChooser is on, we definitely want the ViewEntry
		if (fw._showResourceChooser)
		{
			try {
				// For the chooser, the target folder is looked up as a ViewEntry. If that fails,
				// the local server's info is used when the ids match as strings; otherwise the
				// server's place info is fetched from its ServerList entry.
				ResourceInfo ri = _ff.getResourceInfo(fw._serverId,
								      fw._folderId,
								      fw._folderId,
								      "guess",
								      "guess",
								      null);
				ve = new ViewEntry(ri);
			}
			catch (Exception e)
			{
				ResourceInfo ri = _ff.getLocalInfo();
				if(ri.getCachedServerId().toString().equals(fw._serverId.toString()))
				{
					ve = new ViewEntry(ri);
				}
				else
				{
					ServerInfo serverInfo = ServerList.getServerList().getServerInfo(fw._serverId);
					GetPlaceInfoEvt gpiEvt = new GetPlaceInfoEvt(_thisModule, serverInfo, "guess", "guess", null);
					EventSynchronizer es = new EventSynchronizer(_core, _thisModule);
					es.addEventToPost(gpiEvt);
					es.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
					es.setNrExpectedReplies(1);
					es.setTimeout(-1);
					es.go(0L, 17);
					PlaceInfo pi = ((GetPlaceInfoRepEvt)es.getReplyEvent())._placeInfo;
					ve = new ViewEntry(pi);
				}
			}
		}

		// The chooser is enabled only when requested, by passing _ff, or null otherwise, along
		// with the prepared identities and the request's mode flags.
		AddDialog addDialog = new AddDialog(
			fw._showResourceChooser ? _ff : null, // if we want the ResourceChooser, pass _ff
			selResources,
			fw._resourceLinkMode,
			fw._editMode,
			knowledgeModelPathStr,
			fw._coreWnd,
			ve,
			fw._serverId,
			fw._bBackgroundCapable);

		// if an alternate title is specified, go for it
		if (fw._title != null)
		{
			// A title from the request overrides the dialog's default title.
			addDialog.setTitle(fw._title);
		}

		AddResourcesRepEvt rep = new AddResourcesRepEvt(_thisModule);
		addDialog.toFront();
		int addAction = addDialog.showDlg();
		if(addAction == AddDialog.ADD_SELECTED)
		{
			// The dialog's selection replaces the prepared list, since the user may have removed
			// or added entries.
			selResources = addDialog.getSelectedResources();
			Vector addedIds = new Vector();
			Vector ex = new Vector();
			try
			{
				// A failure, including a cancel, is collected into the exceptions vector; the
				// reply still lists whatever was added before it.
				addResources(
					selResources, fw._serverId, fw._folderId, fw._resourceLinkMode,
					addedIds, ex, fw._coreWnd);
			}
			catch (Exception e)
			{
				ex.addElement(e);
			}
			rep._resourceIdentities = addedIds;
			// The exceptions field stays unset when nothing failed.
			if (!ex.isEmpty())
				rep._exceptions = ex;
			fw.reply(rep);
		}
		else
		{
			// Any result other than ADD_SELECTED replies without adding; BACKGROUND_SELECTED also
			// sets the background flag.
			if (addAction == AddDialog.BACKGROUND_SELECTED)
				rep._UseAsBackground = true;
			fw.reply(rep);
		}
	}

	/**
	 * Transforms each file system directory tree into a vector of files.
	 *
	 * @param	fileSystemEntry		The file tree that will be traversed
	 * @param	fileSystemEntries	The resulting list of files generated for the file tree
	 * @param	relPath	The relative path to the original directory from each file in the list
	 */
	public static void getFileSystemEntries(
		File fileSystemEntry, Vector fileSystemEntries, String relPath)
	{
		// The MIME type and icon are looked up for directories as well, because the directory
		// entry itself is added.
		MIMEType mt = MIMETypeFileInfoMapper.getMIMEType(fileSystemEntry);
		ExtImageIcon mtIcon = IconMapper.getAssociatedIcon(mt);
		fileSystemEntries.addElement(
			new FileSystemEntry(fileSystemEntry, mtIcon, relPath));

		// The directory itself is listed first and then its children, depth-first. Children get
		// relPath plus separator plus the directory's name, so they match the keys addResources
		// builds for created folders. listFiles() returns null on an I/O error, and then no
		// children are listed.
		if (fileSystemEntry.isDirectory())
		{
			File[] children = fileSystemEntry.listFiles();
			String childRelPath = relPath + File.separator + fileSystemEntry.getName();

			for (int i = 0; children != null && i < children.length; ++i)
			{
				getFileSystemEntries(
					((File)children[i]), fileSystemEntries, childRelPath);
			}
		}
	}

	/**
	 * Server counterpart of getFileSystemEntries: adds a ViewEntry for resInfo with the given
	 * relPath. For a folder it then recurses into its table of contents, read as guest. Children
	 * get relPath plus separator plus the folder name. A null table of contents adds no children;
	 * exceptions propagate to the caller.
	 */
	public static void getViewEntries(
		ResourceInfo resInfo, Vector viewEntries, String relPath, FolderFetcher ff)
		throws Exception
	{
		ViewEntry ve = new ViewEntry(resInfo);
		ve._relpath = relPath;
	    viewEntries.addElement(ve);

	    if(ve.isDir())
	    {
		    Vector projectItems =
		    	ff.getFolderTOC(
					resInfo.getCachedServerId(), resInfo.getResourceId(),
					"guest", "guest",
					null);
		    if(projectItems != null)
		    {
			    String childRelPath = relPath + File.separator + ve.getName();
		    	for (int i = 0; i < projectItems.size(); ++i)
		    	{
		    		getViewEntries(
		    			(ResourceInfo)projectItems.elementAt(i), viewEntries, childRelPath, ff);
		    	}
		    }
	    }
	}
	/**
	 * Builds the identity for one entry, or returns null when it must be skipped. Skipped entries
	 * are files that give no URL, refused aliases and stylesheets in link mode, and stored URLs
	 * that cannot be read. Entries that are neither FileSystemEntry nor ViewEntry are cast to
	 * LinkEntry.
	 */
	public static ResourceIdentity createIdentity(
		FolderEntry entry,
		String kmPathStr,
		FolderFetcher ff,
		boolean resourceLinkMode,
		ObjectId dServerId,
		CoreWnd menuContainer)
	{
		ResourceIdentity id;
		if (entry instanceof FileSystemEntry)
		{
			FileSystemEntry fse = (FileSystemEntry)entry;
			File f = fse.getFileRepresentation();
			URL url;
			try
			{
				// A file that cannot be turned into a URL is skipped rather than stopping the
				// whole add.
				url = SysUtils.toURL(f);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			MIMEType mt = MIMETypeFileInfoMapper.getMIMEType(f);
			if (mt.getMajorType().equals("x-cmap"))
			{
			}
			String resourceGroupKey = IconMapper.getAssociatedResourceGroupKey(mt.toString());
			// The label is the name MIMETypeFileInfoMapper derives from the file name and type.
			String setLabel = MIMETypeFileInfoMapper.getResourceName(
									f.getName(),
									mt);
			// UNDEFINED_KEY is the marker addResource looks for in the creator field to fill owner
			// and creator from the current user.
			ResourceInfo ri = new ResourceInfo(
				setLabel, f.getName(), "", // file name is former resource name; new resource name obtained by removing extension
				UNDEFINED_KEY,
				UNDEFINED_KEY,
				mt);

			ri.setTimeResourceModifiedRef(new ExtDate(f.lastModified()));
			// relPath comes from the entry so addResources can find the parent folder created for
			// it.
			id = new ResourceIdentity(url, ri, null, resourceGroupKey);
			id._label = setLabel;
			id._relPath = fse.getRelativePath();

			// For a text/x-url file the URL inside it is read into _urlString; addResource then
			// writes a fresh temporary URL file from it. A missing file is printed and the string
			// stays unset.
			if(mt.equals(new MIMEType("text","x-url")))
			{
				FileReader fr = null;
				try
				{
					fr = new FileReader(f);
    				id._urlString = SysUtils.getURLInURLFile(fr);
				}
				catch (FileNotFoundException fnfe)
				{
					fnfe.printStackTrace();
				}
			}
		}//end if FileSystemEntry
		else if (entry instanceof ViewEntry)
		{
			ViewEntry ve = (ViewEntry)entry;
			ResourceInfo ri = ve.getResourceInfo();
			if (resourceLinkMode)
			{
				if(ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
				{
					AliasResource a;
					// In link mode, aliases to folders are refused with the same message used for
					// linked projects.
					MIMEType targetMT = (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
					if (targetMT.getMajorType().equals("x-nlk-project"))
					{
						CoreOptionPane.showMessage
							(menuContainer,
							_i18N.getString("noFoldersTitle"),
							_i18N.getString("noFoldersText"),
							2);
						return null;
					}

					try
					{
						// The alias is fetched to learn its target; on failure the user sees the
						// ResioXcp message or the exception text, and the entry is skipped.
						a = ff.getAliasResource(
							ri.getCachedServerId(),
							ri.getCachedProjectId(),
							ri.getResourceId());
					}
					catch (Exception e)
					{
						String info = "";
						if(e instanceof ResioXcp)
						{
							info = ((ResioXcp)e).getErrorMsg();
						}
						else
							info += e;

						CoreOptionPane.showMessage(
							menuContainer,
							_i18N.getString("getAliasErrorTitle"),
							_i18N.getString("getAliasErrorText",
								new String[] { ri.getResourceName()} ) +
							"\n" + info,
							1);
						return null;
					}

					// An alias to an external file is linked as itself: the link references the
					// alias and takes its target type from the alias info.
					if(a.isTargetExternalFile())
					{
						ResourceReference rRef = new ResourceReference(
							ri.getCachedServerId(),
							ri.getCachedProjectId(),
							ri.getResourceId());

						Vector pathToResource = ff.getFolderPathNoXcp(
							ri.getCachedServerId(),
							ri.getCachedProjectId(),
							ri.getResourceId(),
							false);

						MIMEType mt = (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
						String icon = IconMapper.getAssociatedResourceGroupKey(mt.toString());

						ResourceLink rl = new ResourceLink(
							rRef,
							ri.getResourceName(),
							ri.getResourceDescription(), // should be the target's
							ri.getResourceName(),
							mt,
							pathToResource);

						return new ResourceIdentity(null, null, rl, icon);
					}

					try
					{
						// For other aliases the link should point at the target, so its info is
						// fetched as guest.
						ri = ff.getResourceInfo(a.getTargetServerId(),
									a.getTargetProjectId(),
									a.getTargetResourceIdRef(),
									"guest", "guest",
									null);
					}
					catch (Exception e)
					{
						String info = "";
						if(e instanceof ResioXcp)
						{
							info = ((ResioXcp)e).getErrorMsg();
						}
						else
							info += e;

						String txt =
							_i18N.getString("getAliasTargetErrorText",
								new String[] { ri.getResourceName()}) +
							"\n" + info +
							"\n" + _i18N.getString("getAliasTargetErrorQuestion");
						String[] opts = new String[2];
						opts[0] = _i18N.getString("yes");
						opts[1] = _i18N.getString("no");
						// If the target cannot be read, the user may still link to it. "yes" is
						// option 0; "no" is the default. The link is built from the target name,
						// type and location cached in the alias info, and any other answer skips
						// the entry.
						if (CoreOptionPane.showMessage(
								menuContainer,
								_i18N.getString("getAliasTargetErrorTitle"),
								txt,
								opts, opts[1]) == 0)
						{
							String name = (String)ri.get(ResourceInfo.ALIAS_TARGET_NAME_KEY);

							ResourceReference rRef = new ResourceReference(
								a.getTargetServerId(),
								a.getTargetProjectId(),
								a.getTargetResourceIdRef());

							ExtVector cachedPathToResource =
								(ExtVector)ri.get(ResourceInfo.ALIAS_TARGET_LOCATION_KEY);

							Vector pathToResource =
								new Vector(cachedPathToResource.size());

							for (Enumeration e1 = cachedPathToResource.elements();
								e1.hasMoreElements();)
							{
								pathToResource.addElement(e1.nextElement());
							}

							String icon = IconMapper.getAssociatedResourceGroupKey(targetMT.toString());

							ResourceLink rl = new ResourceLink(
								rRef,
								name,
								"",
								name,
								targetMT,
								pathToResource);

							return new ResourceIdentity(null, null, rl, icon);
						}
						return null;
					}
				}
				else if(ri.getResourceMIMETypeRef().toString().indexOf("x-cmapstylesheet") > -1)
				{
					CoreOptionPane.showMessage
						(menuContainer,
						_i18N.getString("noStylesheetsTitle"),
						_i18N.getString("noStylesheetsText"),
						2);
					return null;
				}
			}
			String resourceGroupKey = IconMapper.getAssociatedResourceGroupKey(
				ri.getResourceMIMETypeRef().toString());
			String setLabel = "";

			// Build up the relative labels for the resources
			// Only the relative part is needed, the seed location
			// is redundant
			String folderPathStr = ff.getKnowledgeModelPathStr(ri.getCachedServerId(), null, ri.getCachedProjectId(), true);
			if (!folderPathStr.startsWith(kmPathStr))
			{
				setLabel += folderPathStr;
			}
			setLabel += ri.getResourceName();

			if (resourceLinkMode)
			{
				Vector folderPath = null;
				try
				{
					// A failed path lookup is printed and the link is built with a null path.
					folderPath =
						ff.getFolderPathNoXcp(
							ri.getCachedServerId(),
							ri.getCachedProjectId(),
							ri.getResourceId(),
							false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				ResourceReference dref =
					new ResourceReference(
						ri.getCachedServerId(),
						ri.getCachedProjectId(),
						ri.getResourceId());

				ResourceLink rl = new ResourceLink(
					dref,
					setLabel,
					ri.getResourceDescription(),
					ri.getResourceName(),
					ri.getResourceMIMETypeRef(),
					folderPath);
				id = new ResourceIdentity(null, ri, rl, resourceGroupKey);
				// if the resource is on the local server but the destination
				// is another server, the resource has to be copied there
				if (!dServerId.equals(_localServerId)
					&& ri.getCachedServerId().equals(_localServerId))
				{
					id._copyResourceToServer = true;
				}
			}
			else
			{
				// Outside link mode the identity carries the entry's relpath so expanded folders
				// keep their structure.
				id = new ResourceIdentity(null, ri, null, resourceGroupKey);
				id._label = setLabel;
				id._relPath = ve._relpath;
				// read the URL out of a stored URL resource
				if(ri.getResourceMIMETypeRef().equals(new MIMEType("text","x-url")))
				{
					ResourceReader reader = null;
					try
					{
						reader = ff.getResourceReader(
									ri.getCachedServerId(),
									ri.getCachedProjectId(),
									ri.getResourceId());

						// The stored URL resource is read into a temporary file named after the
						// resource. The canonical parent check rejects names that would resolve
						// anywhere but directly inside the temp directory.
						String tmpdir = System.getProperty("java.io.tmpdir");
						File url = new File(tmpdir, ri.getResourceName() + ".url");
						File parent = url.getCanonicalFile().getParentFile();
						if (parent == null
							|| !parent.equals(new File(tmpdir).getCanonicalFile()))
						{
							throw new IOException(
								"Invalid resource name: " + ri.getResourceName());
						}
						String name = url.getPath();
						reader.readResource(name);
						// The temporary copy is removed when the JVM exits.
						url.deleteOnExit();
						FileReader fr = new FileReader(url);
						String urlString = SysUtils.getURLInURLFile(fr);
						// A file that holds no URL is treated like a read failure: the message is
						// shown and the entry is skipped.
						if (urlString != null) {
							id._urlString = urlString;
						} else {
							throw new NullPointerException(urlString);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						String[] strArr = new String[1];
						strArr[0] = ri.getResourceName();
						CoreOptionPane.showMessage(
							menuContainer,
							_i18N.getString("errorReadingURLFileTitle"),
							_i18N.getString("errorReadingURLFileText", strArr),
							1);
							return null;
					}
				}
			}
		}
		// else LinkEntry entry
		else
		{
			// A link entry keeps its own link; its group key is taken from the entry or, when
			// missing, from the link's cached MIME type.
			LinkEntry le = (LinkEntry)entry;
			MIMEType origMT = le.getResourceLink().getCachedResourceMIMEType();
			String resourceGroupKey = le.getResourceGroupKey();
			if (resourceGroupKey == null)
				resourceGroupKey = IconMapper.getAssociatedResourceGroupKey(origMT.toString());
			id = new ResourceIdentity(null, null, le.getResourceLink(), resourceGroupKey);
		}
		return id;
	}

	/**
	 * Placeholder written into new file-based ResourceInfo objects and checked by addResource
	 * before saving.
	 */
	public static final String UNDEFINED_KEY = "undefined";
	/**
	 * Lets other code read the local server id that handleResMngrReadyEvt cached.
	 */
	public static ObjectId getLocalServerId()
	{
		return _localServerId;
	}

	// BEGIN FIELDS -----------------------

	// set false to reset
	private boolean _extFileCopyFileToAll = false; // copy all external files
	/**
	 * Set when the user ticks "apply to all" with "create shortcut"; cleared by addResources.
	 */
	private boolean _extFileCreateShortcutToAll = false;
	/**
	 * Set by "yes to all" in handleFolderExistsXcp; cleared by addResources.
	 */
	private boolean _mergeFolderYesToAll = false; // merge all folders

	// END FIELDS -------------------------

	//BEGIN HELPER FNS
	private ResourceIdentity addURL(
		String label,
		String urlString,
		String desc,
		Vector keywords)
		throws Exception
	{
		// Writes the URL into a temporary URL file. The returned identity points at that file, has
		// a text/x-url ResourceInfo, and uses the user's name as owner and creator, or empty
		// strings without user info. keywords must not be null.
		File f = SysUtils.createTempURLFile(label, urlString);
		UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
		String owner = "";
		String creator = "";
		if(userInfo != null)
		{
			owner = userInfo.getName();
			creator = userInfo.getName();
		}
		ResourceInfo ri = new ResourceInfo(
			label, desc,
			owner,
			creator,
			new MIMEType("text/x-url"));
		for(int i = 0; i < keywords.size(); i++)
		{
			ri.addKeyword((String)keywords.elementAt(i));
		}
		return new ResourceIdentity(SysUtils.toURL(f), ri, null, null);
	}

	/**
	 * Convenience form for single URL adds: empty path and fresh maps. Both callers pass
	 * text/x-url identities, which take the save path and never use these maps.
	 */
	private ResourceInfo addResource(
		ResourceIdentity id,
		ObjectId serverId,
		ObjectId folderId,
		CoreWnd menuContainer,
		boolean multipleIds)
		throws Exception
	{
		return addResource(id, serverId, folderId, "",
			new Hashtable(), new Hashtable(), new Hashtable(),
			menuContainer, multipleIds);
	}

	/**
	 * Adds one identity under folderId and returns the destination ResourceInfo. Folders are
	 * created with CreateFolderEvt. Resources without a URL are copied server to server, while
	 * x-cmap and alias resources are only recorded in cmapPaths or aliasPaths, with null returned.
	 * Resources with a URL are saved from it, as data or as a shortcut alias.
	 */
	private ResourceInfo addResource(
		ResourceIdentity id,
		ObjectId serverId,
		ObjectId folderId,
		String folderPathStr,
		Hashtable cmapPaths,
		Hashtable aliasPaths,
		Hashtable folderNames,
		CoreWnd menuContainer,
		boolean multipleIds)
		throws Exception
	{
	    // Every branch below reads _resourceInfo, so an identity without one is refused at once.
	    if (id._resourceInfo == null)
			throw new NullPointerException("identity._resourceInfo");

	// if it's a URLResource, let's make a file for it
	    if(id._resourceInfo.getResourceMIMETypeRef().equals(new MIMEType("text","x-url")) &&
	       id._urlString != null)
	    {
		    File f = SysUtils.createTempURLFile(id._resourceInfo.getResourceName(), id._urlString);
		    id._url = SysUtils.toURL(f);
	    }

		UserInfo userInfo;
		// The UNDEFINED_KEY placeholder set by createIdentity is replaced with the current user as
		// owner and creator when user info exists.
		if(
				id._resourceInfo.getResourceCreator().equals(UNDEFINED_KEY))
		{
			userInfo = UserInfo.getUserInfo(_cmapSettings);
			if(userInfo != null)
			{
				String owner = userInfo.getName();
				String creator = userInfo.getName();
				id._resourceInfo.setResourceOwner(owner);
				id._resourceInfo.setResourceCreator(creator);
			}
		}
	    EventSynchronizer es = new EventSynchronizer(_core, _thisModule);
	    if (id._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
	    {
	    	// The minor type decides whether the new folder is created as a knowledge model.
	    	boolean kMod = id._resourceInfo.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel");

			int isLinkedResource = 0;
			ResourceReference plink = null;
			// A folder that came from a server is created as linked (isLinkedResource 2) with a
			// reference to its source.
			if (id._resourceInfo.getCachedServerId() != null) // linked project
			{
				isLinkedResource = 2;
				plink = new ResourceReference(
					id._resourceInfo.getCachedServerId(),
					id._resourceInfo.getCachedProjectId(),
					id._resourceInfo.getResourceId());
			}

	        CreateFolderEvt folderEvt = new CreateFolderEvt(
	        	_thisModule,
	        	serverId,
	        	folderId,
	        	id._resourceInfo.getResourceName(),
	        	id._resourceInfo.getResourceDescription(),
	        	id._resourceInfo.getKeywords(),
	        	id._resourceInfo.getResourceCreator(),
	        	id._resourceInfo.getResourceOwner(),
	        	null, // enc pass
	        	"guest", "guest", // null session token
	        	null, // no progress reporter
	        	kMod,
				isLinkedResource,
				plink,
	        	null); // not needed for server, progress reporter

	        es.reset();
	        es.addEventToPost(folderEvt);
	        es.addExpectedReplyEvent(new CreateFolderRepEvt());
	        es.setNrExpectedReplies(1);
	        es.setTimeout(-1);
	        es.go(0L, 17);
	        CreateFolderRepEvt rep2 = (CreateFolderRepEvt)es.getReplyEvent();
	        if (rep2._exception != null)
	        {
	            // Code 26 is handled as "folder exists". If the user agrees to merge, the existing
	            // folder's id is read from the exception information and its info returned, so the
	            // contents go into it. Declining rethrows the exception.
	            if(rep2._exception.getCode() == 26)
				{
					if (handleFolderExistsXcp(
							id._resourceInfo.getResourceName(), folderPathStr,
							multipleIds, menuContainer))
					{
						ObjectId existingFolderId = new ObjectId(rep2._exception.getInformation());
						return _ff.getResourceInfo
						(
							serverId,
							folderId,
							existingFolderId,
							"guest",
							"guest",
							null
						);
					}
					else
						throw rep2._exception;
				}
				else
					throw rep2._exception;
			}
			else
			{
				// Folders that came from a server are recorded by source reference with their name
				// for the batch fix-up.
				if (id._resourceInfo.getCachedServerId() != null)
				{
					folderNames.put(
						new ResourceReference(
							id._resourceInfo.getCachedServerId(),
							id._resourceInfo.getCachedProjectId(),
							id._resourceInfo.getResourceId()),
						id._resourceInfo.getResourceName());
				}
				return rep2._resourceInfo;
			}
		}
		else
		{
			ResourceInfo destRI;
			java.net.URL url = id._url;
			// A null URL means the source is a server resource: cmaps and aliases are deferred,
			// and everything else is copied server to server.
			if (url == null)
			{
				MIMEType mt = id._resourceInfo.getResourceMIMETypeRef();
				if (mt.getMajorType().equals("x-cmap"))
				{
					// remember the destination path; cmaps are copied later
					cmapPaths.put(id._resourceInfo, folderPathStr);
					return null;
				}
				else if (mt.getMajorType().equals("x-nlk-alias"))
				{
					// remember the destination path; aliases are copied later
					aliasPaths.put(id._resourceInfo, folderPathStr);
					return null;
				}

				// Make clone to modify.
				ResourceInfo resCopy =
					CopyUtils.cloneResourceInfoForCopy(id._resourceInfo);

				// Copy the resource
				CopyResourceEvt tempEvt =
					new CopyResourceEvt(
						_thisModule,
						id._resourceInfo.getCachedServerId(),
						id._resourceInfo.getCachedProjectId(),
						id._resourceInfo.getResourceId(),
						"guest", "guest",
						serverId,
						folderId,
						resCopy,
						"guest", "guest",
						// if duplicate, overwrite without asking again
						multipleIds && _overwriteYesToAll,
						false,
						null, // progress reporter
						folderPathStr,
						null);

				es.reset();
				es.addEventToPost(tempEvt);
				es.addExpectedReplyEvent(new CopyResourceRepEvt());
				es.setNrExpectedReplies(1);
				es.setTimeout(-1);
				es.go(0L, 17);

				CopyResourceRepEvt tempRep = (CopyResourceRepEvt)es.getReplyEvent();

				if(tempRep._exception != null)
				{
					// Code 37 is handled as a duplicate name: after a yes, the same event is
					// resent with overwrite set, and a failure of the retry is thrown. A no or any
					// other code throws the original exception.
					if(tempRep._exception.getCode() == 37)
					{
						if(handleDuplicateResourceNameXcp(
							resCopy.getResourceName(), multipleIds, menuContainer))
						{
							tempEvt._overwrite = true;

							es.reset();
							es.addEventToPost(tempEvt);
							es.addExpectedReplyEvent(new CopyResourceRepEvt());
							es.setNrExpectedReplies(1);
							es.setTimeout(-1);
							es.go(0L, 17);

							CopyResourceRepEvt retryCopyRep = (CopyResourceRepEvt)es.getReplyEvent();
							if(retryCopyRep._exception != null)
							{
								throw retryCopyRep._exception;
							}
							else
							{
								destRI = retryCopyRep._resourceInfo;
							}
						}
						else
						{
							throw tempRep._exception;
						}
					}
					else
					{
						throw tempRep._exception;
					}
				}
				else
					destRI = tempRep._resourceInfo;
			}
			else
			{
				SaveResourceEvt saveEvt;
				boolean saveAsShortcut = false;
				// Links to external files are saved as shortcuts without asking on the local
				// server. Elsewhere an earlier "apply to all" answer is reused, and otherwise the
				// user chooses between copying and a shortcut.
				if (id._linkToExternalFile)
				{
					System.out.println("IRM: link to external file: " + url.getFile());
					if (serverId.equals(_localServerId)) // no need to warn when saving to the local server
						saveAsShortcut = true;

					else if (_extFileCopyFileToAll)
					{
						saveAsShortcut = false;
					}
					else if (_extFileCreateShortcutToAll)
					{
						saveAsShortcut = true;
					}
					else
					{
						int opt;
						String[] optionArray = new String[2];
						optionArray[0] = _i18N.getString("extFileWarnCopyFile");
						optionArray[1] = _i18N.getString("extFileWarnCreateShortcut");
						// disable Delayed Dialog so that it appears right away
						// otherwise, another dialog may appear before the user has a chance to act
						CoreProgressDialog.setEnableDelayedDialogs(false);
						JCheckBox box = new JCheckBox(_i18N.getString("applyToAll"));
						box.setAlignmentX(0.5f);
						Font f = box.getFont();
						box.setFont(new Font(f.getName(), f.getStyle(), f.getSize()-2));
						opt = CoreOptionPane.showMessage(
								 menuContainer,
								 _i18N.getString("extFileWarnTitle"),
								 _i18N.getString("extFileWarnText",
										 		 new String[] { id._resourceInfo.getResourceName(),
																url.getFile() }),
								 optionArray,
								 optionArray[0],
								 2,
								 box); //apply to all checkbox
						CoreProgressDialog.setEnableDelayedDialogs(true);
						// Option 1 makes a shortcut and option 0 copies; any other result, such as
						// closing the prompt, also leads to copying. The checkbox stores the
						// choice for the rest of this run.
						if (opt == 1)
						{
							saveAsShortcut = true;
							if (box.isSelected())
								_extFileCreateShortcutToAll = true;
						}
						else if (opt == 0) // copy
						{
							if (box.isSelected())
								_extFileCopyFileToAll = true;
						}
					}
				}

				if(saveAsShortcut)
				{
					// The shortcut is an alias resource to the local file path. Its info keeps the
					// original name, description, owner, creator and keywords, and records the
					// target's name, MIME type, other-type info and location.
					AliasResource a = new AliasResource(new File(url.getFile()));
					ResourceInfo resForAlias = new ResourceInfo(
						a,
						id._resourceInfo.getResourceName(),
						id._resourceInfo.getResourceDescription(),
						id._resourceInfo.getResourceOwner(),
						id._resourceInfo.getResourceCreator(),
						new MIMEType("x-nlk-alias", "x-storable"));
					resForAlias.setKeywords(id._resourceInfo.getKeywords());

					resForAlias.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, id._resourceInfo.getResourceName());
					resForAlias.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, id._resourceInfo.getResourceMIMETypeRef());
					String otherType = id._resourceInfo.getResourceOtherTypeInfo();
					if (otherType != null)
						resForAlias.put(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY, otherType);
					ExtVector path = new ExtVector(1);
					path.addElement(url.getFile());
					resForAlias.put(ResourceInfo.ALIAS_TARGET_LOCATION_KEY, path);
					saveEvt = new SaveResourceEvt(
									  this,
									  serverId, folderId,
									  resForAlias,
									  null,
									  "guest", "guest",
									  a,
									  null,
									  false);
				}
				else
                    //save the data file (possibly copying it to another server)
					saveEvt = new SaveResourceEvt(
									  this,
									  serverId, folderId,   //destination server/folder
									  id._resourceInfo,     //ResourceInfo object, which includes name, descripton and other fixed properties of the resource
									  null,
									  "guest", "guest",
									  url,                  // URL to resource
									  null,
									  false);
				es.reset();
				es.addEventToPost(saveEvt);
				es.addExpectedReplyEvent(new SaveResourceRepEvt());
				es.setNrExpectedReplies(1);
				es.setTimeout(-1);
				es.go(0L, 17);

				SaveResourceRepEvt saveRep = (SaveResourceRepEvt)es.getReplyEvent();

				// Duplicate names are handled as in the copy branch: after a yes, the same save is
				// resent with overwrite set.
				if(saveRep._exception != null)
				{
					if(saveRep._exception.getCode() == 37)
					{
						if(handleDuplicateResourceNameXcp(
							saveEvt._resourceInfo.getResourceName(), multipleIds, menuContainer))
						{
							saveEvt._overwrite = true;

							// if we have Default res info, need to add desc and
							// keywords on this replacement call
							if (saveEvt._resourceInfo.getResourceDescription().length() == 0 &&
								saveEvt._resourceInfo.getKeywords().isEmpty())
							{
								ObjectId existingDocId = new ObjectId(saveRep._exception.getInformation());
								try
								{
									ResourceInfo existingResInfo = _ff.getResourceInfo
								(
									saveEvt._serverId,
									saveEvt._folderId,
									existingDocId,
									"guest",
									"guest",
									null
								);
									saveEvt._resourceInfo.setResourceDescription(
										existingResInfo.getResourceDescription());
									saveEvt._resourceInfo.setKeywords(
										existingResInfo.getKeywords());
								}
								catch (Exception e)
								{
									System.err.println("IRM: could not get existing resource info for replacing "
													   + saveEvt._resourceInfo.getResourceName()
													   + " (" + existingDocId + "), old description and keywords will be lost");
									e.printStackTrace();
								}
							}

							es.reset();
							es.addEventToPost(saveEvt);
							es.addExpectedReplyEvent(new SaveResourceRepEvt());
							es.setNrExpectedReplies(1);
							es.setTimeout(-1);
							es.go(0L, 17);

							SaveResourceRepEvt retrySaveRep = (SaveResourceRepEvt)es.getReplyEvent();
							if(retrySaveRep._exception != null)
							{
								throw retrySaveRep._exception;
							}
							else
							{
								destRI = retrySaveRep._resourceInfo;
							}
						}
						else
						{
							throw saveRep._exception;
						}
					}
					else
					{
						throw saveRep._exception;
					}
				}
				else
					destRI = saveRep._resourceInfo; // success
			}
			return destRI;
		}
	}

	/**
	 * Asks whether to merge into an existing folder and returns true for yes. A multi-resource run
	 * offers yes, yes-to-all (index 1, which also sets the flag), no (index 2) and cancel (index
	 * 3). A single run offers yes and no, where index 1 means no. Cancel or a closed prompt (-1)
	 * throws "cancelSelected".
	 */
	private boolean handleFolderExistsXcp(String folderName,
		String folderPathStr, boolean multipleIds, CoreWnd menuContainer)
		throws Exception
	{
		// After "yes to all" no further merge prompts appear in this run.
		if (_mergeFolderYesToAll)
			return true;

	    String[] optionArray;
		int noOption;
	    if(multipleIds)
	    {
			optionArray = new String[4];
			optionArray[0] = _i18N.getString("yes");
			optionArray[1] = _i18N.getString("yesToAll");
			optionArray[2] = _i18N.getString("no");
			optionArray[3] = _i18N.getString("cancel");
			noOption = 2;
		}
		else
		{
			optionArray = new String[2];
			optionArray[0] = _i18N.getString("yes");
			optionArray[1] = _i18N.getString("no");
			noOption = 1;
		}

	    // disable Delayed Dialog so that it appears right away
	    // otherwise, another dialog may appear before the user has a chance to act
	    CoreProgressDialog.setEnableDelayedDialogs(false);
	    int option =  CoreOptionPane.showMessage
			(menuContainer,
			_i18N.getString("folderExistsTitle"),
			_i18N.getString("folderExistsTxt",
				new String[] {folderPathStr, folderName}),
			optionArray,
			optionArray[0]);
		// reenable Delayed Dialogs
		CoreProgressDialog.setEnableDelayedDialogs(true);

		// Index 3 exists only in the four-option form; -1 covers a prompt closed without a choice.
		if(option == 3 || option == -1) // cancel
		{
			throw new Exception("cancelSelected");
		}
		else if(option == noOption)
		{
	        return false;
		}
		else
		{
			// Reached with option 1 only in the four-option form, because in the two-option form
			// index 1 is noOption and returns first.
			if(option == 1) // yes to all
			{
				_mergeFolderYesToAll = true;
			}
			return true;
		}
	}

	/**
	 * Same option layout and results as handleFolderExistsXcp, but for overwriting a resource with
	 * the same name. The default option here is the last one (cancel, or no for a single resource)
	 * rather than yes.
	 */
	private boolean handleDuplicateResourceNameXcp(String resourceName,
		boolean multipleIds, CoreWnd menuContainer)
		throws Exception
	{
		// Once "yes to all" has been chosen, every later duplicate in the run is overwritten
		// without a prompt.
		if (_overwriteYesToAll)
			return true;

	    String[] optionArray;
	    int noOption;
	    if(multipleIds)
	    {
			optionArray = new String[4];
			optionArray[0] = _i18N.getString("yes");
			optionArray[1] = _i18N.getString("yesToAll");
			optionArray[2] = _i18N.getString("no");
			optionArray[3] = _i18N.getString("cancel");
			noOption = 2;
		}
		else
		{
			optionArray = new String[2];
			optionArray[0] = _i18N.getString("yes");
			optionArray[1] = _i18N.getString("no");
			noOption = 1;
		}

	    // disable Delayed Dialog so that it appears right away
		// otherwise, another dialog may appear before the user has a chance to act
		CoreProgressDialog.setEnableDelayedDialogs(false);

	    int option = CoreOptionPane.showMessage (
			menuContainer,
			_i18N.getString("duplicateResourceNameTitle"),
			_i18N.getString("duplicateResourceNameText",
				new String[]{resourceName}),
			optionArray,
			optionArray[optionArray.length - 1]);
		// reenable Delayed Dialogs
		CoreProgressDialog.setEnableDelayedDialogs(true);

		if(option == 3 || option == -1) // cancel
			throw new Exception("cancelSelected");
		else if(option == noOption)
			return false;
		else
			{
			if(option == 1) // yes to all
				_overwriteYesToAll = true;
			return true;
		}
	}

	/**
	 * Returns false for null, for more than one entry, and for a single entry that is a non-empty
	 * directory. An empty vector or one plain file returns true.
	 */
	private boolean onlyOneEntry(Vector fileSystemEntries)
	{
		if (fileSystemEntries == null)
			return false;

		if (fileSystemEntries.size() > 1)
			return false;

		if (fileSystemEntries.size() == 1)
		{
			Object o = fileSystemEntries.elementAt(0);
			if (o instanceof FileSystemEntry)
			{
				FileSystemEntry fse = (FileSystemEntry)o;
				File f = fse.getFileRepresentation();
				if (f.isDirectory() && f.list().length > 0)
					return false;
			}
		}
		return true;
	}

	private void showResioXcp(ResioXcp e, String err, CoreWnd menuContainer)
	{
		// ResioXcp code 55 is never shown to the user.
		if(e.getCode() == 55)
		{
			// this error code is not shown
			return;
		}
		// Delayed dialogs are off while the error is shown so it appears immediately.
		CoreProgressDialog.setEnableDelayedDialogs(false); // show immediately
		CoreOptionPane.showMessage(
			menuContainer,
			err,
			ResioXcpHelper.getErrorMsg(e),
			1);
		CoreProgressDialog.setEnableDelayedDialogs(true); // reenable
	}


	// contiguous delimiter characters are treated as one;
	// the path elements are returned in reverse order
	public static Vector getPathVector(String pathStr)
	{
		// A null path gives an empty vector after a warning, so updateIdentity still gets a usable
		// path.
		if (pathStr == null)
		{
			System.err.println("warning: path string is null");
			return new Vector();
		}
		// Splits on File.separator; for example "A/B/C" with "/" as separator gives [C, B, A].
		StringTokenizer st = new StringTokenizer(pathStr, File.separator);
		Vector v = new Vector(st.countTokens());
		while (st.hasMoreTokens())
			v.insertElementAt(st.nextToken(), 0);
		return v;
	}
	//END HELPER FNS
}
