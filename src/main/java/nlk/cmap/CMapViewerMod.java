package nlk.cmap;

import core.base.Core;
import core.base.CoreFrame;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosingEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.ProgressReporter;
import core.util.SysUtils;

import edu.uwf.exception.GenericXcp;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.ExtImageIcon;
import nlk.base.ExtInsets;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartReaderInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.autosave.AutoSaveNowEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.cmap.CMapRegisterListenersEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapReplaceVisibleMapRepEvt;
import nlk.event.cmap.CMapResourceInfoChangedEvt;
import nlk.event.cmap.CMapSaveMapAsEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.cmap.CMapSaveMapPreEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeselectedEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.folderBrowser.ShowContainingFolderRepEvt;
import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.EmptyEnumeration;
import nlk.util.FolderFetcher;
import nlk.util.IOUtils;
import nlk.util.LayerManagerComponent;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.SaveCMapDialog;

public class CMapViewerMod implements Module, ResourceViewer
{
	public CMapViewerMod()
	{
		// Every menu text, dialog string and menu order or shortcut used by this module is looked
		// up in this bundle by key.
		_i18N = new I18N("nlk.cmap.encodings.CMapViewerMod");

		// The icons are static, so only the first instance loads them; the if guards the whole try
		// block. If loading throws, the trace is printed, construction goes on and the icons stay
		// null.
		if (editModeIcon == null)
		try
		{
			EmptyEnumeration eEmtpy = new EmptyEnumeration();
			editModeIcon = ImageLoader.getImageAsImageIcon(eEmtpy, "toolbar/editMode.gif");
			browseModeIcon = ImageLoader.getImageAsImageIcon(eEmtpy, "toolbar/browseMode.gif");

			// _icon is set only inside this guarded block, so only the instance that does the
			// loading gets a window icon from it.
			_icon = ImageLoader.getImageAsImageIcon(eEmtpy, "mini/CmapWindowIcon.gif").getImage();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void initialize(Core pCore) throws Exception
	{
		// Every other method reaches the core through _core, so initialize has to run before
		// addMenus, addEvtHandlers or any handler.
		_core = pCore;
	}

	public String getName()
	{
		return _i18N.getString("Module_Name");
	}					

	public String getVersion()
	{
		String sInit = "$Revision: 1.120 $";
		// Cuts off the keyword prefix and the trailing " $". For "$Revision: 1.120 $" (length 18),
		// substring(11, 16) returns "1.120".
		return sInit.substring(11, sInit.length() - 2);
	}

	public String getDescription()
	{
		return _i18N.getString("Module_Description");
	}

	public void registerDSTypes() throws Exception
	{
	}

	public void registerPopupTypes() throws Exception
	{
	}

	public void addMenus() throws Exception
	{
		// Integer.parseInt throws NumberFormatException if the bundle's order value is not
		// numeric, and that exception leaves addMenus.
		MenuItemParams mip_CloseMap = new MenuItemParams(_i18N.getString("File_CloseMap_MenuItem_Text"), 
		                                                 Integer.parseInt(_i18N.getString("File_CloseMap_MenuItem_Order")), 
		                                                 SysUtils.getKeyCode(_i18N.getString("File_CloseMap_MenuItem_Mnemonic")), 
		                                                 SysUtils.getKeyStroke(_i18N.getString("File_CloseMap_MenuItem_ShortCutKey")));
		// The item is attached to windows of the type named by _CMapWndRefrence, not to a single
		// window instance.
		_core.addWndMenuItem(this, _CMapWndRefrence, "File/CloseMap", mip_CloseMap);

		MenuItemParams mip_copy = new MenuItemParams(_i18N.getString("Edit_FindInViews_MenuItem_Text"), 
		                                             Integer.parseInt(_i18N.getString("Edit_FindInViews_MenuItem_Order")), 
		                                             SysUtils.getKeyCode(_i18N.getString("File_FindInViews_MenuItem_Mnemonic")), 
		                                             SysUtils.getKeyStroke(_i18N.getString("Edit_FindInViews_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this, _CMapWndRefrence, "Edit/FindInViews", mip_copy);
	}

	public void addEvtHandlers() throws Exception
	{
		int iPriority = 17;
		// Both menu items send their MenuItemChosenEvt to handleMenuItemChosenEvents, which tells
		// them apart by menuSpec. The same priority 17 is used for every registration in this
		// method.
		_core.registerForWndMenuItemEvt(this, _CMapWndRefrence, "File/CloseMap", new MenuItemChosenEvt(), this, "handleMenuItemChosenEvents",  iPriority);

		_core.registerForWndMenuItemEvt(this, _CMapWndRefrence, "Edit/FindInViews", new MenuItemChosenEvt(), this, "handleMenuItemChosenEvents",  iPriority);
		// Find in Views starts disabled. MapSave and getWindowWithDisplayedResource enable it once
		// the map has a stored location that a folder lookup can work from.
		_core.registerForWndMenuItemEnableVoting(this, _CMapWndRefrence, "Edit/FindInViews", false);

		// hndlCMapWndClosePolling is asked before a map window closes, and a false result stops
		// the close.
		_core.registerForWindowClosePolling(this, _CMapWndRefrence, this, "hndlCMapWndClosePolling");

		// Save requests from other modules and from RequestChangesBeSaved and hndlAutoSaveNowEvt
		// all arrive at hndlCMapSaveEvts.
		_core.registerForModuleEvt(this, new CMapSaveMapEvt(), this, "hndlCMapSaveEvts", iPriority);

		_core.registerForModuleEvt(this, new CMapDSChangedEvt(), this, "hndlCMapDSChangedEvt", iPriority);
		_core.registerForModuleEvt(this, new CMapStartTextEditNodeEvt(), this, "hndlCMapStartTextEditModeEvt", iPriority);

		// Resource-info changes and text-edit starts are both forwarded to hndlCMapDSChangedEvt,
		// so they go through the same modified-flag and lock logic as edits.
		_core.registerForModuleEvt(this, new CMapResourceInfoChangedEvt(), this, "hndlCMapResourceInfoChangedEvt", iPriority);

		// Replies to resource-info updates are used to refresh the info held by an open window
		// that shows the same resource.
		_core.registerForModuleEvt(this, new SetResourceInfoRepEvt(), this, "hndlSetResourceInfoRepEvt", iPriority);

		// Lock replies for requests from any module arrive here; hndlGetResLockRepEvt drops the
		// ones this module did not originate.
		_core.registerForModuleEvt(this, new LockResourceRepEvt(), this, "hndlGetResLockRepEvt", iPriority);

		_core.registerForModuleEvt(this, new CMapReplaceVisibleMapEvt(), this, "hndlReplaceVisibleMapEvt", iPriority);
		
		// Autosave saves every modified map that already has a stored copy, in the background.
		_core.registerForModuleEvt(this, new AutoSaveNowEvt(), this, "hndlAutoSaveNowEvt", iPriority);
	}

	public void addDSInstances() throws Exception
	{
	}

	public void getFromCore() throws Exception
	{
	}

	/**
	 * Builds the sample map from generateDefaultMap, places it in the folder selected in the
	 * folder browser, and asks the viewer factory to show it.
	 */
	public void handleFBDefaultMap( MenuItemChosenEvt fbmEt)
	{
		if (fbmEt.menuSpec.equalsIgnoreCase( "File/NewDefaultMap"))
		{
			ConceptMap map_ConceptMap = generateDefaultMap();

			// get serverID and folderID for resource
			GetSelectedViewNodeRepEvt gsvnre = new GetSelectedViewNodeRepEvt();
			// The "0" ids are kept if the folder-browser query throws, because the exception is
			// caught below and gsvnre keeps these defaults.
			gsvnre._folderId = new ObjectId("0");
			gsvnre._serverId = new ObjectId("0");    
			
			try 
			{
				GetSelectedViewNodeEvt gsvne = new GetSelectedViewNodeEvt(this);
				EventSynchronizer es = new EventSynchronizer(_core, this);
				
				// The synchronizer posts the query and waits for one GetSelectedViewNodeRepEvt;
				// timeout -1 is the same setting every blocking request in this module uses.
				es.addEventToPost(gsvne);
				es.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
				es.setNrExpectedReplies(1);
				es.setTimeout(-1);
				es.go(0, 17);
				gsvnre = (GetSelectedViewNodeRepEvt)es.getReplyEvent();
				
				System.out.println("serverID = " + gsvnre._serverId);
				System.out.println("folderID = " + gsvnre._folderId);
			}
			catch( Exception ex ) 
			{
				ex.printStackTrace();
			}
						
			// The cached server and folder tell later saves where the map belongs. Without both,
			// hndlCMapSaveEvts treats the map as never saved and goes to Save As.
			map_ConceptMap.getResourceInfoRef().cacheServerId( gsvnre._serverId);
			map_ConceptMap.getResourceInfoRef().cacheProjectId( gsvnre._folderId);
			
			// present concept map:  ShowResourceInWnd_Res_ResInfoEvt from ResourceViewerFacotry Mod
			ShowResourceInWnd_Res_ResInfoEvt swn = new ShowResourceInWnd_Res_ResInfoEvt(this);
			swn.resource = map_ConceptMap;
			swn.resInfo = map_ConceptMap.getResourceInfoRef();
			try
			{
				// A failure to post is printed and the map is not shown; nothing is reported back
				// to the caller.
				_core.postModuleEvt(swn);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}	
		}
	}

	public void initCompleted()
	{
		// Registers this module as the viewer for the x-cmap/x-storable type.
		// hndlSetResourceInfoRepEvt filters on the same type string.
		RegisterResourceViewerEvt rwe = new RegisterResourceViewerEvt(this);
		rwe.mt = new MIMEType("x-cmap", "x-storable");
		
		rwe.resViewer = this;
		
		try
		{
			_core.postModuleEvt(rwe);
		}
		catch (Exception e)
		{
			System.out.println("Exception while trying to register the CMap Viewer with the ResourceViewerFactory.");
			e.printStackTrace();			
		}
	}
	
	/**
	 * Stops termination while any open map window has MAP_MODIFIED == 1. The user is then asked
	 * about each unsaved map on another thread, and that thread calls terminate itself.
	 */
	public boolean okToTerminate()
	{
		Enumeration eAll_CMapWnd = null;
		
		try
		{
			eAll_CMapWnd = _core.getAllWndInstances("CMapWnd"); 
		}
		catch (Exception e)
		{
		}
		
		// If the window list cannot be read, exit is allowed as if no map were open.
		if (eAll_CMapWnd == null)
			return true;
		
		Vector vUnsavedMaps = new Vector(5);
		CMapWnd wnd;
		ConceptMap map;
		Integer iTemp;
		while (eAll_CMapWnd.hasMoreElements())
		{
			try
			{
				// A window whose map cannot be reached throws here; the trace is printed and that
				// window does not block exit.
				wnd = (CMapWnd)eAll_CMapWnd.nextElement();
				map = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();				
				iTemp = (Integer)map.getResourceInfoRef().getTrans("MAP_MODIFIED");
				if ((iTemp != null) && (iTemp.intValue() == 1))
				{
					System.out.println("Need to save this Map before Closing it.");
					vUnsavedMaps.addElement(wnd);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			
		}			
		
		// Returning false right away leaves the core running. HNDLCMapChangedAndExitingDLG calls
		// _core.terminate only after every listed map was saved or discarded.
		if (!vUnsavedMaps.isEmpty())
		{
			HNDLCMapChangedAndExitingDLG dlg = new HNDLCMapChangedAndExitingDLG();
			dlg._vUnsavedMaps = vUnsavedMaps;
			
			// The prompts and the saves they trigger wait on dialogs and event replies, so they
			// run on their own thread instead of inside okToTerminate.
			dlg.start();
			
			return false;
		}
		
		return true;
	}

	public void preliminaryCleanup() throws Exception
	{
	}

	public void finalCleanup()
	{
	}

	public String getAuthorAddress()
	{
		return "author@cmap.example";
	}

	////////////////////////////////////////////////////////////////////////
	// MY PRIVATES
	////////////////////////////////////////////////////////////////////////

	// application singleton references
	protected I18N       _i18N;
	protected Core       _core;
	/**
	 * Inner classes pass _thisMod wherever the module is needed, because inside them this refers
	 * to the inner object.
	 */
	protected Module     _thisMod = this;
	protected Image _icon = null;
	/**
	 * When not null, getWindowWithDisplayedResource swaps a new map into this window instead of
	 * opening a new one. Close polling sets it back to null.
	 */
	protected CMapWnd _cwnd = null;

	// button references
	protected static ImageIcon editModeIcon    = null;
	protected static ImageIcon browseModeIcon  = null;
	/**
	 * Icon for MyOpenContainingFolderBtn; its size also sets that button's size.
	 */
	protected static ImageIcon openFolderIcon = null;

	// constants
	private static final String _CMapWndRefrence = "CMapWnd";
	
	/**
	 * Used only to print resource modification times in the lock-reply log lines.
	 */
	public static SimpleDateFormat _dateFormatter = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss"); 
	////////////////////////////////////////////////////////////////////////
	// CORE-EVENT HANDLERS
	////////////////////////////////////////////////////////////////////////
	public void handleMenuItemChosenEvents(MenuItemChosenEvt mice)
	{
		// menuContainer is the window whose menu was used; for Close Map it is cast to CoreWnd and
		// handed to the core to close.
		if (mice.menuSpec.equalsIgnoreCase("File/CloseMap"))
		{
			CoreWnd wndMenuContainer = (CoreWnd)mice.menuContainer;
			try
			{
				_core.closeWnd(wndMenuContainer);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		
		} else if (mice.menuSpec.equalsIgnoreCase("Edit/FindInViews")) // So We can show the containing Folder....
		{
			// Find in Views is registered only for map windows, so the container is cast to
			// CMapWnd to get its ResourceInfo.
			CMapWnd wndMenuContainer = (CMapWnd)mice.menuContainer;
			ResourceInfo ri = wndMenuContainer.getResourceInfo();
			// The runnable blocks on two request/reply round trips and may show dialogs, so it
			// runs on a daemon thread, which does not keep the JVM alive on exit.
			Thread ttemp = new Thread(new OpenContainingViewRunnable(ri, wndMenuContainer));
			ttemp.setDaemon(true);
			ttemp.start();			
			
		} 
	}
	
	
	
	/**
	 * Rewraps the text-edit start as a CMapDSChangedEvt with the same component and entity, so
	 * hndlCMapDSChangedEvt decides about the modified flag and the lock.
	 */
	public void hndlCMapStartTextEditModeEvt(CMapStartTextEditNodeEvt cstenEvt)
	{
		// just forward this on to the CMapDSChangeListener
		CMapDSChangedEvt cdsc = new CMapDSChangedEvt(cstenEvt.getOriginatingModule(), false);
		cdsc._cmapComp =  cstenEvt._cmapComp;
		cdsc._ge =  cstenEvt._ge;
		hndlCMapDSChangedEvt(cdsc);
	}
	
	/**
	 * Same forwarding as hndlCMapStartTextEditModeEvt, applied to resource-info changes.
	 */
	public void hndlCMapResourceInfoChangedEvt(CMapResourceInfoChangedEvt crice)
	{
		// just forward this on to the CMapDSChangeListener
		CMapDSChangedEvt cdsc = new CMapDSChangedEvt(crice.getOriginatingModule(), false);
		cdsc._cmapComp =  crice._cmapComp;
		cdsc._ge =  crice._ge;
		hndlCMapDSChangedEvt(cdsc);
	}
	
	/**
	 * Marks the map modified and makes sure an edit lock is held or requested. It returns without
	 * a request if the map was never saved, a request is already pending, the held lock is enough
	 * for the change, or the held entry is not a LockToken.
	 */
	public void hndlCMapDSChangedEvt(CMapDSChangedEvt evt)
	{
		// An event that already carries an error, or one without _bRequiresPerms, leaves the map's
		// flags and locks untouched.
		if (evt._xcp != null)
			return;
		
		if (evt._bRequiresPerms == true)
		{	
			
			ConceptMap cmap = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
			ResourceInfo ri = null;
			try
			{
				ri = cmap.getResourceInfoRef();
			}
			catch (Exception e)
			{
				return;
			}
			
			if (ri == null)
				return;
		
			// Set the Modified Flag....
			Integer iTemp = (Integer)ri.getTrans("MAP_MODIFIED");
			// The modified flag is set before any early return below, so even a never-saved map is
			// marked. okToTerminate, close polling and autosave all read this flag.
			if ((iTemp == null)||(iTemp.intValue() != 1))
			{
				ri.putTrans("MAP_MODIFIED", new Integer(1)); 
			}
			
			// SAVED_ONCE is 0 only for a map with no stored copy. A missing entry counts as saved,
			// so the lock logic below runs.
			iTemp = (Integer)ri.getTrans("SAVED_ONCE");
			
			// re-Initialise
			LockToken lt = null;
			CoreWnd cwnd = null;
			Object oLtOrig = ri.getTrans("CMVM_LOCK_TOKEN");
			Integer iRequestedLockToken = (Integer)ri.getTrans("CMVM_REQUESTED_LOCK_TOKEN");
			LockResourceEvt lre = null;
			
			
			// If this has not been saved before we don't really care.
			if ((iTemp != null) && (iTemp.intValue() == 0))
			{
				// The map has not been saved before, so no lock is needed.
				return;
			}
			
			// A request is already in flight. Only hndlGetResLockRepEvt, close polling and the
			// unlock paths clear this flag, so repeated edits do not post repeated requests.
			if (iRequestedLockToken != null)
			{
				return;
			}			
			
			// The lock entry can hold a LockToken from a lock reply, or a ResourceReference stored
			// when a lock reply carried no token.
			if (oLtOrig != null)
			{
				if (oLtOrig instanceof LockToken)
				{
					lt = (LockToken)oLtOrig;
					// An unrestricted lock already allows any change, so nothing more is needed.
					if ((lt.getLockInfo() != null)&&(lt.getLockInfo().isRestricted() == false))
						return;
					
					// A restricted lock is kept for a transient change. Otherwise it is released
					// below and a full write lock is requested in its place.
					if(evt._bTransient == true)
						return;
					
					// The folder comes from the cached ResourceInfo, because the LockToken
					// supplies only the server and resource ids.
					UnlockResourceEvt ure = new UnlockResourceEvt(_thisMod, lt.getServerId(), ri.getCachedProjectId(), lt.getResourceId(), null);
					System.out.println(">>> CMVM -   1. Releasing Old lockToken = " + lt);
					try
					{
						_core.postModuleEvt(ure);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}					
				}
				else
				{
					// A ResourceReference entry stands for a lock reply that carried no token; no
					// further lock is requested while it is held.
					return;
				}
			}
			
			
			// The pending flag is set before posting, so an edit that arrives before the reply
			// returns at the check above instead of posting a second request.
			ri.putTrans("CMVM_REQUESTED_LOCK_TOKEN", new Integer(1));
			lre = new LockResourceEvt(_thisMod, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "WRITE_LOCK", null);    
			// These entries go on the request event and come back through getOriginatingEvt in
			// hndlGetResLockRepEvt. That is how the reply finds the map's info, the map and its
			// window.
			lre.putTrans("CMVM_LT_RES_ID", ri);
			lre.putTrans("CMVM_LT_CMAP", evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef());
			if (evt._cmapComp.getContainingCoreWnd() != null)
				lre.putTrans("CMVM_LT_CWND", evt._cmapComp.getContainingCoreWnd());
				
			System.out.print(">>> CMVM - Requesting a write");
			// A transient change asks for ANY_LOCK, so a restricted lock granted in reply is
			// enough for it.
			if (evt._bTransient == true)
			{
				lre._lockType = "ANY_LOCK";
				System.out.print(" or Annotate");
			}
			System.out.println(" lock.");			
			
			try
			{
				_core.postModuleEvt(lre);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}					
		
			// The edit-mode button is selected as soon as the request is posted, before any reply.
			// A refused lock later gives the map fresh, never-saved info instead of unselecting
			// the button.
			cwnd = evt._cmapComp.getContainingCoreWnd();
		
			if (cwnd == null)
				return; 
		
			// The button is found by the "EditMode" group name that getWindowWithDisplayedResource
			// gave it, and is cast to JButton.
			Enumeration eComps = cwnd.getToolBarItems();
			CoreWnd.ToolbarCompInfo tci;
			while (eComps.hasMoreElements())
			{
				tci = (CoreWnd.ToolbarCompInfo)eComps.nextElement();
				if (tci.group.equals("EditMode"))
				{	
					((JButton)tci.comp).setSelected(true);
					break;
				}				
			}// end while
			
			System.out.println(">>> CMVM - Finished handling CMapDSChangedEvt.");
			
		}// end if
	}
	
	
	
	/**
	 * Handles the reply to a lock request that this module posted. On success it stores the token
	 * under CMVM_LOCK_TOKEN, checks for a newer stored copy, and replays any pending save. On an
	 * already-locked (47) or no-permission (55) error it detaches the map onto a fresh,
	 * never-saved info. On any other error a pending save is replied to with the error in _xcp.
	 */
	public void hndlGetResLockRepEvt(LockResourceRepEvt lrre)
	{
		System.out.println(">>> CMVM - Got a LockReqReply");

		/////////////////////////////////////////////////
		// PART 1. Get the ResourceInfo from the Hashtable attached to the Original Initalising event.
		/////////////////////////////////////////////////
		if (lrre.getOriginatingModule() != _thisMod)
		{
			// Lock replies for requests posted by other modules arrive here too and are dropped.
			System.out.println(">>> CMVM -    Not originated from CMVM so Ignoring it.");
			return; // Not my concern.
		}

		// Each lock request this module posts carries the map's ResourceInfo under CMVM_LT_RES_ID.
		// Without it the reply cannot be matched to a map.
		Object oTemp = lrre.getOriginatingEvt().getTrans("CMVM_LT_RES_ID");
		ResourceInfo ri = null;
		
		if (oTemp != null)
		{
			ri = (ResourceInfo)oTemp;
		}
		else
		{
			System.out.println(">>> CMVM -    No ResourceInfo value in hashtable can't do anything.");
			return;
		}
		
		/////////////////////////////////////////////////
		// PART 2. Handle the reply.
		/////////////////////////////////////////////////
		
		if ((ri.getCachedServerId() != null)&&(ri.getCachedProjectId() != null)&&(ri.getResourceId() != null))
			System.out.println(">>> CMVM -    Handling reply for lock of "+ri.getCachedServerId().toString()+" : " +ri.getCachedProjectId().toString()+" : " +ri.getResourceId());
		else
			System.out.println("RI is not null, but is not filled in");
		// With no exception the lock was granted. A parked save is taken and removed first, so
		// this reply replays it at most once.
		if (lrre._exception == null)
		{	
			// Get the save Later Ovent.
			CMapSaveMapEvt saveMapEvt = (CMapSaveMapEvt) ri.getTrans("SAVE_AFTER_LOCK_OBTAINED");
			
			// delete the temp value
			ri.removeTrans("SAVE_AFTER_LOCK_OBTAINED");
			
			// Whether a save is replayed below depends on whether the token carries stored
			// resource info.
			System.out.println(">>> CMVM -    I got the Lock.");
			
			// A grant with no token is stored as a ResourceReference to the same server, folder
			// and resource. The unlock code elsewhere reads the ids from that reference.
			if (lrre._lockToken == null)
			{
				System.out.println(">>> CMVM -    lockToken collaboration");
				ri.putTrans("CMVM_LOCK_TOKEN", new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId()) );
			}
			else
			{				
				System.out.println(">>> CMVM -    lockToken = " + lrre._lockToken);
				System.out.println(">>> CMVM -    lockType = " + (((lrre._lockToken.getLockInfo() != null) && lrre._lockToken.getLockInfo().isRestricted())?"Annotate":"Edit"));
				
				// The token is stored before any replay, so MapSave finds it and sends it with the
				// SaveResourceEvt.
				ri.putTrans("CMVM_LOCK_TOKEN", lrre._lockToken);
				
				// check the LockTokens RI against the TransRI
				if (((lrre._lockToken.getLockInfo() == null) || (lrre._lockToken.getLockInfo().getResourceInfo() == null)) && (saveMapEvt != null))
					hndlCMapSaveEvts(saveMapEvt);
				// This test and the one above are opposite cases, so exactly one of them runs.
				// This branch checks whether the stored copy changed since the map was loaded.
				if ((lrre._lockToken.getLockInfo() != null) && (lrre._lockToken.getLockInfo().getResourceInfo() != null))
				{
					CMapWnd cwndUTemp = (CMapWnd) lrre.getOriginatingEvt().getTrans("CMVM_LT_CWND");
					ResourceInfo rreNewRI = null;
					
					try 
					{
						// Fresh info is fetched from the raw client. On ResioXcp the copy inside
						// the lock is used instead.
						rreNewRI = ResourceManagerMod.getRawClient().getResourceInfo(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "guest", "guest", new ACLXcpHelper(true), null);
						System.out.println(">>> CMVM - Got the newRI via the rawClient.");
					} 
					catch (ResioXcp e) 
					{
						e.printStackTrace();
						rreNewRI = lrre._lockToken.getLockInfo().getResourceInfo();
						System.out.println(">>> CMVM - ERROR:Had to get the newRI via the lockInfo. Couldn't get it from the rawClient!");
					}
					
					System.out.println(">>> CMVM - oldRI ID       = "+ri.getResourceId());
					System.out.println(">>> CMVM - newRI ID       = "+rreNewRI.getResourceId());
					
					System.out.println(">>> CMVM - oldRI ModifiedTime = "+ri.getTimeResourceModifiedRef()+" == "+ (_dateFormatter.format(ri.getTimeResourceModifiedRef())));
					System.out.println(">>> CMVM - newRI ModifiedTime = "+rreNewRI.getTimeResourceModifiedRef()+" == "+ (_dateFormatter.format(rreNewRI.getTimeResourceModifiedRef())));
					
						// Resources whose id is a URL skip the modification-time check and go
						// straight to replaying a parked save.
						if (!IOUtils.isURL(ri.getResourceId()))
						{
							// Any difference in modification time, earlier or later, brings up the
							// prompt. Equal times fall through to replaying the parked save.
							if (rreNewRI.getTimeResourceModifiedRef().compareTo(ri.getTimeResourceModifiedRef()) != 0)
							{
								String sButtons[] = {_i18N.getString("Newer_Verson_On_Disk_Yes_Text"), _i18N.getString("Newer_Verson_On_Disk_No_Text")};
								// Answer 0 reloads the stored copy into the window in place of the
								// map being edited. In that case the pending save is not replayed;
								// it is replied to with _xcp set, so anyone waiting on it goes on.
								if (CoreOptionPane.showMessage(cwndUTemp, _i18N.getString("Newer_Verson_On_Disk_Title"), _i18N.getString("Newer_Verson_On_Disk_Message"), sButtons, _i18N.getString("Newer_Verson_On_Disk_Yes_Text")) == 0)
								{
									// we need to replace the graphical rep.
									try
									{
										// Reloading asks for a reader of the stored copy and waits
										// for it, then reads the map together with its part data.
										GetResourceReaderEvt gre = new GetResourceReaderEvt(_thisMod, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "Guest", "Guest", null);
						
										EventSynchronizer es = new EventSynchronizer(_core, _thisMod);
										es.addEventToPost(gre);
										es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
										es.setNrExpectedReplies(1);
										es.setTimeout(-1);
										es.go(0, 17);
										GetResourceReaderRepEvt grre = (GetResourceReaderRepEvt) es.getReplyEvent();
										
										ConceptMap conceptMap = null;
										ResourceReader resourceReader = null;
										
										if (grre._exception == null)
										{
											try
											{
												conceptMap = (ConceptMap)CMapViewerMod.this.readResourceWithPartReaders(grre._resourceReader);
											}
											catch (Exception e)
											{
												e.printStackTrace();
												conceptMap = null;
											}
										}
										else
										{
											grre._exception.printStackTrace();
										}
										
										// If the read failed, the window keeps the map being
										// edited, and the parked save is still answered with an
										// error below.
										if (conceptMap != null)
										{
											GraphicalConceptMap gmap = (GraphicalConceptMap)conceptMap.getSelectedGraphicalRepRef();						
											ResourceInfo conceptRI = conceptMap.getResourceInfoRef();
											// set the new lock in place quickley
											conceptRI.putTrans("CMVM_LOCK_TOKEN", lrre._lockToken);
											// The token now lives on the reloaded map's info, so
											// this old info no longer claims the lock.
											ri.removeTrans("CMVM_LOCK_TOKEN");
											CMapComponent cmapComp = cwndUTemp.getCMapComponentInFocus();
											cmapComp.setGraphicalConceptMap(gmap);
											cmapComp.repaint();
											// The window's info and title switch to the reloaded
											// copy, so later saves and lookups use it.
											cwndUTemp.setResourceInfo(conceptRI);					
											cwndUTemp.setTitle(conceptRI.getResourceName());
										}		
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}								
									// Answering with _xcp set lets a synchronizer waiting on the
									// parked save return instead of waiting on a save that will
									// not happen.
									if (saveMapEvt != null)
									{
										CMapMapSavedEvt memSaveEvt = new CMapMapSavedEvt(this);
										memSaveEvt._xcp = new Exception("Save not done: the stored copy was reloaded");
										memSaveEvt._cmapComp = saveMapEvt._cmapComp;
										memSaveEvt._name = saveMapEvt._name;
										saveMapEvt.reply(memSaveEvt);
									}
								}// end if
								else if(saveMapEvt != null)
								{
									// Save the original Pending save...
									hndlCMapSaveEvts(saveMapEvt);
								}
							}
							else if(saveMapEvt != null)
							{
								// Save the original Pending save...
								hndlCMapSaveEvts(saveMapEvt);
							}
						}// end if
						else if(saveMapEvt != null)
						{
							// Save the original Pending save...
							hndlCMapSaveEvts(saveMapEvt);
						}// end if
						
						// CMVM_LT_SYNC_COLLAB is set only by the edit-mode button, when the map's
						// server differs from the local server.id setting. The notice is shown
						// only for an unrestricted lock, and only inside this stored-info branch.
						Object oTemp2 = lrre.getOriginatingEvt().getTrans("CMVM_LT_SYNC_COLLAB");
						if (oTemp2 != null)
						{
							Integer icollab = (Integer)oTemp2;
							if (icollab.intValue() == 1)
							{
								if (lrre._lockToken.isRestricted() == false)
								{
									// we need to make sure the user knows what is going on......
									String sCollabButtons[] = {CMapViewerMod.this._i18N.getString("SyncCollabNotice_Dialog_Ok_Text")};
									CoreOptionPane.showMessage(cwndUTemp, CMapViewerMod.this._i18N.getString("SyncCollabNotice_Dialog_Title"), CMapViewerMod.this._i18N.getString("SyncCollabNotice_Dialog_Message"), sCollabButtons, CMapViewerMod.this._i18N.getString("SyncCollabNotice_Dialog_Ok_Text"), JOptionPane.WARNING_MESSAGE);
								}
							}
						}
				}
				
			}// end else

			// Cleared after a grant, so hndlCMapDSChangedEvt and the edit-mode button can post
			// requests again.
			ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
			
		} // end if no exception
		else
		{
			System.out.println(">>> CMVM -    There was an Exception.");
			// Code 47 brings up the locked dialog. The map is then moved onto new, never-saved
			// info, so a parked save turns into a Save As instead of writing over the locked copy.
			if ((lrre._exception instanceof ResioXcp) && (lrre._exception.getCode() == 47)) // Resouce already locked
			{	
				// These entries were put on the lock request by whoever posted it; the window
				// entry may be null when the map had no containing window.
				ConceptMap cmap = (ConceptMap)lrre.getOriginatingEvt().getTrans("CMVM_LT_CMAP");
				CoreWnd cwnd = (CoreWnd)lrre.getOriginatingEvt().getTrans("CMVM_LT_CWND");
				
				System.out.println(">>> CMVM -    This Resource is already locked.");
				// The parked save is taken and removed here, then replayed at the end of this
				// branch against the new info.
				CMapSaveMapEvt saveMapEvt = (CMapSaveMapEvt) ri.getTrans("SAVE_AFTER_LOCK_OBTAINED");
				ri.removeTrans("SAVE_AFTER_LOCK_OBTAINED");
				System.out.println(">>> CMVM -    cwnd = " + ((cwnd == null)?"NULL":cwnd.toString()));
				
				String sButtons[] = {_i18N.getString("CMap_Locked_Dialog_Ok_Text")};
				CoreOptionPane.showMessage(cwnd, _i18N.getString("CMap_Locked_Dialog_Title"), _i18N.getString("CMap_Locked_Dialog_Message"), sButtons, _i18N.getString("CMap_Locked_Dialog_Ok_Text"), JOptionPane.ERROR_MESSAGE);
				
				// Set up a new RI based on the old one.				
				ri.removeTrans("MAP_MODIFIED");
				// The new info keeps the description, owner, creator, MIME type and cached server
				// and folder. It takes the default new-map name, which also becomes the window
				// title below.
				ResourceInfo tempRI = new ResourceInfo(_i18N.getString("Default_New_Map_Prefix"), ri.getResourceDescription(), ri.getResourceOwner(), ri.getResourceCreator(), ri.getResourceMIMETypeRef());
				tempRI.cacheProjectId(ri.getCachedProjectId());
				tempRI.cacheServerId(ri.getCachedServerId());	
							
				// Every transient entry is copied across. The two puts that follow then override
				// the copies, so the new info reads as modified and never saved.
				Enumeration eTransKeys = ri.getTransKeys();
				Object oKey;
				while (eTransKeys.hasMoreElements())
				{
					oKey = eTransKeys.nextElement(); 
					tempRI.putTrans(oKey, ri.getTrans(oKey));
				}
				// With SAVED_ONCE 0, hndlCMapSaveEvts sends the replayed save to MapSaveAs.
				tempRI.putTrans("SAVED_ONCE", new Integer(0));
				tempRI.putTrans("MAP_MODIFIED", new Integer(1));
				
				// put cmap and ri back together....
				// Fix the Refernce up to the Concept Map
				try
				{
					// A failure to cache the map on the new info is ignored; the map still points
					// to the new info from the next line.
					tempRI.cacheResourceRef(cmap);						
				}
				catch (Exception e4)
				{
				}
				
				// From here on the map and its window use the new info. The old info stays with
				// the stored copy that someone else locked.
				cmap.setResourceInfoRef(tempRI);
				if (cwnd instanceof ResourceWnd)
				{
					((ResourceWnd)cwnd).setResourceInfo(tempRI);
				}
				if (cwnd != null)
					cwnd.setTitle(tempRI.getResourceName());
				
				// The replayed save now has no stored location and goes through the Save As
				// dialog.
				if (saveMapEvt != null)
					hndlCMapSaveEvts(saveMapEvt);
			}// end if (lrre._exception is Already in use)
			else if ((lrre._exception instanceof ResioXcp) && (lrre._exception.getCode() == 55)) // no permissions for the user
			{	
				// Code 55 is handled like 47 above, only with the permissions dialog: the map gets
				// new, never-saved info, and a parked save becomes a Save As.
				ConceptMap cmap = (ConceptMap)lrre.getOriginatingEvt().getTrans("CMVM_LT_CMAP");
				CoreWnd cwnd = (CoreWnd)lrre.getOriginatingEvt().getTrans("CMVM_LT_CWND");
				
				System.out.println(">>> CMVM -    No Valid Account to edit this Resource.");
				CMapSaveMapEvt saveMapEvt = (CMapSaveMapEvt) ri.getTrans("SAVE_AFTER_LOCK_OBTAINED");
				ri.removeTrans("SAVE_AFTER_LOCK_OBTAINED");
				System.out.println(">>> CMVM -    cwnd = " + ((cwnd == null)?"NULL":cwnd.toString()));
				
				String sButtons[] = {_i18N.getString("No_Valid_Perms_Dialog_Ok_Text")};
				CoreOptionPane.showMessage(cwnd, _i18N.getString("No_Valid_Perms_Dialog_Title"), _i18N.getString("No_Valid_Perms_Dialog_Message"), sButtons, _i18N.getString("No_Valid_Perms_Dialog_Ok_Text"), JOptionPane.WARNING_MESSAGE);
				
				// Set up a new RI based on the old one.				
				ri.removeTrans("MAP_MODIFIED");
				ResourceInfo tempRI = new ResourceInfo(_i18N.getString("Default_New_Map_Prefix"), ri.getResourceDescription(), ri.getResourceOwner(), ri.getResourceCreator(), ri.getResourceMIMETypeRef());
				tempRI.cacheProjectId(ri.getCachedProjectId());
				tempRI.cacheServerId(ri.getCachedServerId());	
							
				Enumeration eTransKeys = ri.getTransKeys();
				Object oKey;
				while (eTransKeys.hasMoreElements())
				{
					oKey = eTransKeys.nextElement(); 
					tempRI.putTrans(oKey, ri.getTrans(oKey));
				}
				tempRI.putTrans("SAVED_ONCE", new Integer(0));
				tempRI.putTrans("MAP_MODIFIED", new Integer(1));
				
				// put cmap and ri back together....
				// Fix the Refernce up to the Concept Map
				try
				{
					tempRI.cacheResourceRef(cmap);						
				}
				catch (Exception e4)
				{
				}
				
				cmap.setResourceInfoRef(tempRI);
				if (cwnd instanceof ResourceWnd)
				{
					((ResourceWnd)cwnd).setResourceInfo(tempRI);
				}
				if (cwnd != null)
					cwnd.setTitle(tempRI.getResourceName());
				
				if (saveMapEvt != null)
					hndlCMapSaveEvts(saveMapEvt);
			}// end else if (lrre._exception is no permissions)
			else
			{
				// For any other error the pending flag is cleared, so a later edit can request the
				// lock again.
				ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
				// A save waiting for the lock is not done; it is replied to with the error in
				// _xcp, so anyone waiting on it goes on.
				CMapSaveMapEvt saveMapEvt = (CMapSaveMapEvt) ri.getTrans("SAVE_AFTER_LOCK_OBTAINED");
				ri.removeTrans("SAVE_AFTER_LOCK_OBTAINED");
				if (saveMapEvt != null)
				{
					CMapMapSavedEvt memSaveEvt = new CMapMapSavedEvt(this);
					memSaveEvt._xcp = lrre._exception;
					memSaveEvt._cmapComp = saveMapEvt._cmapComp;
					memSaveEvt._name = saveMapEvt._name;
					saveMapEvt.reply(memSaveEvt);
				}
			}
		}// end if exception....
		
		System.out.println(">>> CMVM - Finished handling LockReqReply");
			
	}
	
	////////////////////////////////////////////////////////////////////////
	// END OF CORE-EVENT HANDLERS
	////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////
	// WND-POLL HANDLERS
	////////////////////////////////////////////////////////////////////////

		public void hndlCMapWndClosingEvts(WndClosingEvt wce)
		{
		// use the poll version
		}
		
		/**
		 * Returns true to let the window close. A map with MAP_MODIFIED == 1 stops the close and
		 * starts the save prompt. Otherwise any lock entry is released first.
		 */
		public boolean hndlCMapWndClosePolling(CoreWnd cwnd)
		{
			CMapWnd cwndTemp = null;
			
			if (cwnd instanceof CMapWnd)
				cwndTemp = (CMapWnd)cwnd;
		else		
			return true;
			
			ConceptMap map = null;
			ResourceInfo ri = null;
			// Any failure to reach the map leaves ri null, and the window is then allowed to
			// close.
			try
			{
				map = cwndTemp.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
				ri = map.getResourceInfoRef();
			}
			catch (Exception e)
			{
			}
			
			// Without info there is no flag to check and no lock to release.
			if (ri == null)
			{
				_cwnd = null;
				return true;
			}
		
			Integer iTemp = (Integer)ri.getTrans("MAP_MODIFIED");
			if ((iTemp != null)&&(iTemp.intValue() == 1))
			{
				System.out.println("Need to save this Map before Closing it.");
				HNDLCMapChangedDLG dlg = new HNDLCMapChangedDLG();
				dlg._ri = ri;
				dlg._wnd = cwndTemp;
			
				// The prompt runs on a separate thread and this call returns false at once.
				// RequestChangesBeSaved destroys the window itself once the map is saved or
				// discarded.
				dlg.start();
			
				return false;
			}	
			
			// Reaching here means no unsaved edits, so only a held lock entry needs releasing
			// before the close.
			Object oTemp = ri.getTrans("CMVM_LOCK_TOKEN");
			if (oTemp != null)
			{	
				UnlockResourceEvt ure = new UnlockResourceEvt(_thisMod);
				// A ResourceReference carries its own folder id. A LockToken supplies only server
				// and resource, so the folder comes from the map's cached info.
				if (oTemp instanceof ResourceReference)
				{
					ure._serverId = ((ResourceReference)oTemp).getServerId();
					ure._folderId = ((ResourceReference)oTemp).getProjectId();
					ure._resourceId = ((ResourceReference)oTemp).getResourceId();
				}
				else
				{
					ure._serverId = ((LockToken)oTemp).getServerId();
					ure._folderId = ri.getCachedProjectId();
					ure._resourceId = ((LockToken)oTemp).getResourceId();
				}
				System.out.println(">>> CMVM -   1. Releasing lockToken = " + oTemp);
				try
				{
					_core.postModuleEvt(ure);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Both entries are removed so no later code treats this map as locked or as
				// waiting for a lock.
				ri.removeTrans("CMVM_LOCK_TOKEN");
				ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");				
			}
			else
			{
				System.out.println(">>> CMVM -   1. No Lock Token to release so just let the window close.");
			}
			
			// Clearing _cwnd makes the next getWindowWithDisplayedResource open a new window
			// instead of reusing this one.
			_cwnd = null;
			return true;
		}
	
	////////////////////////////////////////////////////////////////////////
	// END OF WND-POLL HANDLERS
	////////////////////////////////////////////////////////////////////////
	
	////////////////////////////////////////////////////////////////////////
	// GENERIC NLK MODULE-EVENT HANDLERS
	////////////////////////////////////////////////////////////////////////
	public void hndlCMapSaveEvts(CMapSaveMapEvt csmEvt)	
	{
		// Chooses between Save As, a plain save, or parking the save until an edit lock is
		// granted.
		if (csmEvt == null)
			return;

		// The pre-save event is posted before the null check, so listeners hear of it even for a
		// request that is refused.
		postCMapSaveMapPreEvt(csmEvt._cmapComp);
		
		// Setup..
		if (csmEvt._cmapComp == null)
		{
			// A reply is still sent, with the error in _xcp, so a synchronizer waiting for
			// CMapMapSavedEvt returns.
			CMapMapSavedEvt memSaveEvt = new CMapMapSavedEvt(this);
			memSaveEvt._xcp = new NullPointerException("_cmapComp is null");
			csmEvt.reply(memSaveEvt);
			return;
		}
				
		ConceptMap conceptMap = csmEvt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
		ResourceInfo ri = conceptMap.getResourceInfoRef();
		CoreWnd cwnd = csmEvt._cmapComp.getContainingCoreWnd();
		ObjectId serverID = ri.getCachedServerId();
		ObjectId folderID = ri.getCachedProjectId();
		Integer iTemp;
		
		System.out.println("***>>> hndlSaveEvt RI.id = "+ri.getResourceId());
		
		// A map saved for the first time takes its creator and owner from the current user's
		// settings when a name is known.
		iTemp = (Integer)ri.getTrans("SAVED_ONCE");
		if ((iTemp != null)&&(iTemp.intValue() == 0))
		{
			
			UserInfo modi = UserInfo.getUserInfo( (CMapSettings)_core.getAppSettings());
			if ((modi != null)&&(modi.getName() != null))
			{
				ri.setResourceCreator(modi.getName());
				ri.setResourceOwner(modi.getName());	
			}
		}

		// without a server or folder the map is treated as never saved
		if ((serverID == null)||(folderID == null))
			iTemp = new Integer(0);

		// A Save As event, or a map without a stored location, goes to MapSaveAs. For example, a
		// map with a cached server but a null folder gets iTemp 0 above and opens the dialog even
		// if SAVED_ONCE was never set.
		if ((csmEvt instanceof CMapSaveMapAsEvt)||((iTemp != null)&&(iTemp.intValue() == 0)))
		{	
			MapSaveAs(conceptMap, ri, cwnd, csmEvt);
		}
		else
		{
			// A plain save writes at once if a lock is held, a request is already pending, or the
			// resource id is a URL. Otherwise a lock is requested first.
			Object oTemp = ri.getTrans("CMVM_LOCK_TOKEN");
			Integer iRequestedLockToken = (Integer)ri.getTrans("CMVM_REQUESTED_LOCK_TOKEN");
			
			if ((oTemp == null)&&(iRequestedLockToken == null)&&(IOUtils.isURL(ri.getResourceId()) == false))
			{
				// request a lock first; the save happens once it is obtained
				CMapDSChangedEvt cmapDSCEvt = new CMapDSChangedEvt(csmEvt.getOriginatingModule(), false);
				cmapDSCEvt._cmapComp = csmEvt._cmapComp;
				// hndlGetResLockRepEvt removes this entry. On a grant it replays the save, on 47
				// or 55 it moves the map onto new info first, and on other errors it replies with
				// the error.
				ri.putTrans("SAVE_AFTER_LOCK_OBTAINED", csmEvt);				
				hndlCMapDSChangedEvt(cmapDSCEvt);
				return;
			}
			else
			{	
				// Just write it back to the disc.....
				MapSave(conceptMap, ri, cwnd, csmEvt);
			}	
		}// end elseif	
	}
	
	/**
	 * A failure to post is printed, not thrown, so the save goes on.
	 */
	private void postCMapSaveMapPreEvt(CMapComponent cmapComp)
	{
		CMapSaveMapPreEvt cmpEvt = new CMapSaveMapPreEvt(this);
		cmpEvt._cmapComp = cmapComp;
		try
		{
			_core.postModuleEvt(cmpEvt);
		}
		catch (Exception e)
		{
			System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
			e.printStackTrace();
		}		
	}
	
	/**
	 * Plain save: bOverwrite false, as for a save to the map's own location.
	 */
	public CMapMapSavedEvt MapSave(ConceptMap conceptMap, ResourceInfo ri, CoreWnd cwnd, CMapSaveMapEvt nlkevt)
	{
		return MapSave(conceptMap, ri, cwnd, nlkevt, false);
	}
	
	
	/**
	 * Saves the map to ri's location and waits for the resource manager's reply. On success the
	 * map's transient state moves onto the returned info, and the lock is kept or requested. On
	 * failure the map's old info is put back and Save As is offered. Returns the reply it sends to
	 * nlkevt.
	 */
	public CMapMapSavedEvt MapSave(ConceptMap conceptMap, ResourceInfo ri, CoreWnd cwnd, CMapSaveMapEvt nlkevt, boolean bOverwrite)
	{
					ObjectId serverID = ri.getCachedServerId();
					ObjectId folderID = ri.getCachedProjectId();
					CoreProgressDialog _pdMapRetrival = null;
					String args1[] = {ri.getResourceName()};
					
					// Background saves from autosave show no progress dialog.
					if (nlkevt._bBackground == false)
					{
						_pdMapRetrival = new CoreProgressDialog(_i18N.getString("Saveing_Map_Progress_Dialog_Title"), 
					                                            _i18N.getString("Saveing_Map_Progress_Dialog_Message", args1), 
					                                            "", 
					                                            1, 
					                                            cwnd, 
					                                            true);		
						_pdMapRetrival.showDialog(1, true);// a way of getting it on top
					}

					// Only a real LockToken goes with the save request; a ResourceReference entry
					// is not sent.
					LockToken oLockToken = null;
					Object oLtOrig = ri.getTrans("CMVM_LOCK_TOKEN");
					if (oLtOrig != null)
					{
						if (oLtOrig instanceof LockToken)
							oLockToken = (LockToken)oLtOrig;
					}
		
					// Fix the Refernce up to the Concept Map
					ResourceInfo oldRI = conceptMap.getResourceInfoRef();
					// The map is bound to the target info during the save so it carries the target
					// id. For a plain save ri and oldRI are the same object; for Save As, ri is
					// the info from the dialog.
					try
					{
						conceptMap.setResourceInfoRef(ri);
						conceptMap.setIdToNewId(ri.getResourceId());
						ri.cacheResourceRef(conceptMap);						
					}
					catch (Exception e4)
					{
						System.out.println("Error Trying to set the ResourceRef of the New ResourceInfo.");
						System.out.println("stack trace in CMapViewerMod::MapSaveAs");
						e4.printStackTrace();
					}
					
					System.out.println("***>>> Saving Map OldRI id = "+oldRI.getResourceId().toString());
					System.out.println("***>>>               RI id = "+ri.getResourceId().toString());
					
					SaveResourceEvt sre = new SaveResourceEvt(this, serverID, folderID, ri, "guest", "guest", conceptMap, _pdMapRetrival, bOverwrite);

					// the source info lets a map be duplicated without the lock.
					sre._srcResourceInfo = oldRI;
					
					// A held token goes with the save. For a restricted token the request is sent
					// with _savePrincipalPart false.
					if (oLockToken != null)
					{
						sre._lockToken = oLockToken;
						if (oLockToken.isRestricted() == true)
							sre._savePrincipalPart = false;
					}
					
					// Built up front so both the success and failure paths fill the same reply
					// event.
					CMapMapSavedEvt memSaveEvt = new CMapMapSavedEvt(this);
					
					if (nlkevt != null)
					{
						memSaveEvt._cmapComp = nlkevt._cmapComp;
						memSaveEvt._name = nlkevt._name;
					}
		
					try
					{	
						// Posts sre and blocks for one SaveResourceRepEvt, with the same timeout
						// and reply count as the explicitly configured synchronizers in this
						// module.
						EventSynchronizer es = new EventSynchronizer(_core, this, sre, new SaveResourceRepEvt(), -1, 1);
										    			
						es.go(0, 17);
						
						// The progress dialog is closed before the reply is examined, whatever the
						// outcome.
						if (_pdMapRetrival != null)
						{
							_pdMapRetrival.setVisible(false);
							_pdMapRetrival.dispose();
							_pdMapRetrival = null;
						}
			
						SaveResourceRepEvt srre = (SaveResourceRepEvt)es.getReplyEvent();
						// A missing reply is treated as a failed save and goes through the
						// restore-and-prompt path below.
						if (srre == null)
						{
							memSaveEvt._xcp = new NullPointerException("Null Reply to SaveResourceEvt");
						}
						else if (srre._exception != null)
						{
							System.out.println("*** Error Saving the Resource: "+srre._exception.getCode());
							srre._exception.printStackTrace();
							memSaveEvt._xcp = srre._exception;
						}
						else
						{
							// The resource manager returns the info of the stored copy, and from
							// here on the map uses that object.
							ResourceInfo tempRI = srre._resourceInfo;
							
							// SAVED_ONCE and MAP_MODIFIED are cleared before the copy, so the
							// saved map reads as saved and unmodified. MAP_IS_CLOSING is read once
							// and removed, so it affects only this save.
							oldRI.removeTrans("SAVED_ONCE");
							oldRI.removeTrans("MAP_MODIFIED");						
							Boolean bIsClosing = (Boolean)oldRI.getTrans("MAP_IS_CLOSING");
							oldRI.removeTrans("MAP_IS_CLOSING");
							
							System.out.println("***>>>            newRI id = "+tempRI.getResourceId().toString());
							
							// Non-null transient entries of the old info are copied onto the
							// returned info. The removes after the loop clear the two flags in
							// case the returned info already had them.
							Enumeration eTransKeys = oldRI.getTransKeys();
							Object oKey;
							Object oTransValue;
							while (eTransKeys.hasMoreElements())
							{
								oKey = eTransKeys.nextElement(); 
								oTransValue = oldRI.getTrans(oKey);
								if (oTransValue != null)
									tempRI.putTrans(oKey, oTransValue);
							}
							tempRI.removeTrans("SAVED_ONCE");
							tempRI.removeTrans("MAP_MODIFIED");	
							
							// The old info gives up its lock entries; a held token is moved onto
							// the new info just below.
							oldRI.removeTrans("CMVM_LOCK_TOKEN");
							oldRI.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
						
							// if there was a lock already in place bolt one on Right now.....
							if (oLtOrig != null)
							{
								// A held lock moves to the new info. Otherwise a WRITE_LOCK is
								// requested, unless the map is closing. For example, the first
								// Save As of a new map has no token and is not closing, so it
								// requests a lock on the new location and selects the edit-mode
								// button.
								tempRI.putTrans("CMVM_LOCK_TOKEN", oLtOrig);
							}
								else
								{
									// request a new lock unless the map is closing
									if ((bIsClosing == null)||(!bIsClosing.booleanValue()))
									{
										// Set before posting, so an edit made before the lock
										// reply does not post a second request.
										tempRI.putTrans("CMVM_REQUESTED_LOCK_TOKEN", new Integer(1));								
										
										// set up the LockResource Event to post
										LockResourceEvt lreTemp = new LockResourceEvt(_thisMod, tempRI.getCachedServerId(), tempRI.getCachedProjectId(), tempRI.getResourceId(), "WRITE_LOCK", null);
										lreTemp.putTrans("CMVM_LT_RES_ID", tempRI);
										// These entries come back through getOriginatingEvt in
										// hndlGetResLockRepEvt.
										lreTemp.putTrans("CMVM_LT_CMAP", nlkevt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef());
										if (nlkevt._cmapComp.getContainingCoreWnd() != null)											
											lreTemp.putTrans("CMVM_LT_CWND", nlkevt._cmapComp.getContainingCoreWnd());			
										System.out.println(">>> CMVM - Requesting a write lock.");
										try
										{
											_core.postModuleEvt(lreTemp);
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
											
										// The button is selected once the request is posted, as in
										// hndlCMapDSChangedEvt.
										if (cwnd != null)
										{
											Enumeration eComps = cwnd.getToolBarItems();
											CoreWnd.ToolbarCompInfo tci;
											while (eComps.hasMoreElements())
											{
												tci = (CoreWnd.ToolbarCompInfo)eComps.nextElement();
												if (tci.group.equals("EditMode"))
												{
													((JButton)tci.comp).setSelected(true);
													break;
												}				
											}// end while
										}// end if
									}
								}
				
							// Fix the Refernce up to the Concept Map
							try
							{
								// The map is rebound to the returned info, so its id and later
								// saves point at the stored copy.
								conceptMap.setResourceInfoRef(tempRI);
								conceptMap.setIdToNewId(tempRI.getResourceId());
								tempRI.cacheResourceRef(conceptMap);						
							}
							catch (Exception e4)
							{
								System.out.println("Error Trying to set the ResourceRef of the New ResourceInfo.");
								System.out.println("stack trace in CMapViewerMod::MapSaveAs");
								e4.printStackTrace();
							}
				
							// With a stored location the window can now offer Find in Views, and
							// its title shows the saved name.
							if (cwnd != null)
							{	
								if (cwnd instanceof ResourceWnd)
								{
									((ResourceWnd)cwnd).setResourceInfo(tempRI);
									try
									{
										cwnd.setMenuItemEnableVote(_thisMod, "Edit/FindInViews", true);
									}
									catch (InvalidModuleXcp e)
									{
										e.printStackTrace();
									}
									catch (InvalidMenuItemXcp e)
									{
										e.printStackTrace();
									}
								}
					
								cwnd.setTitle(tempRI.getResourceName());
							}
						} // end no reply exception
					} // end try
					catch (Exception e)
					{
						if (_pdMapRetrival != null)
						{
							_pdMapRetrival.setVisible(false);
							_pdMapRetrival.dispose();
						}
			
						memSaveEvt._xcp = e;
					}
		
					// On failure the map goes back to its old info. The user may choose Save As
					// (button 0) or accept the error. Without a window no prompt is shown and i
					// stays 1.
					if (memSaveEvt._xcp != null)
					{
						// we may still be carrying around a tmp ri
						try
						{
							conceptMap.setResourceInfoRef(oldRI);
							conceptMap.setIdToNewId(oldRI.getResourceId());
							oldRI.cacheResourceRef(conceptMap);						
						}
						catch (Exception e4)
						{
							System.out.println("Error Trying to set the ResourceRef of the New ResourceInfo.");
							System.out.println("stack trace in CMapViewerMod::MapSaveAs");
							e4.printStackTrace();
						}
						
						memSaveEvt._xcp.printStackTrace();
						String sButtons[] = {_i18N.getString("Save_Error_Dialog_Yes_Text"), _i18N.getString("Save_Error_Dialog_No_Text")};
						int i = 1;
						if (cwnd != null)
							i = CoreOptionPane.showMessage(cwnd, _i18N.getString("Save_Error_Dialog_Title", args1), _i18N.getString("Save_Error_Dialog_Message"), sButtons, _i18N.getString("Save_Error_Dialog_Yes_Text"));
						switch (i)
						{
							case 0: // Save As....				
								// Returning here skips the reply below, because MapSaveAs replies
								// to nlkevt itself.
								return MapSaveAs(conceptMap, ri, cwnd, nlkevt);
							
							case 1:
							default:
						}
					}// end if memSaveEvt._xcp != null
		
					// The reply carries _xcp on failure. Synchronizers waiting on a
					// CMapMapSavedEvt, as in RequestChangesBeSaved and autosave, return on this
					// event.
					if (nlkevt != null)
						nlkevt.reply(memSaveEvt);
											
					return memSaveEvt;	
	}
	
	/**
	 * Asks for a target location, unless NODIALOG is set, and then saves there. It returns null if
	 * the user cancels, after replying to the event with the cancel in _xcp. Any lock on the old
	 * location is released when the target differs from it.
	 */
	public CMapMapSavedEvt MapSaveAs(ConceptMap conceptMap, ResourceInfo origRI, CoreWnd cwnd, CMapSaveMapEvt nlkevt)
	{			
			// The dialog gets the folder fetcher so the user can browse for a target location.
			FolderFetcher ff = new FolderFetcher(_core, this);
			
			String sEmpty = "";
			String sName = sEmpty;
			String sOrg  = sEmpty;
			String sEmail = sEmpty;
		
			// The user's name, organization and e-mail prefill the dialog; without user info they
			// stay empty.
			UserInfo modi = UserInfo.getUserInfo( (CMapSettings)_core.getAppSettings());
			// ri is the map's current info. origRI is the suggested target: the same object when
			// called from hndlCMapSaveEvts, and the failed target when called from MapSave.
			ResourceInfo ri = conceptMap.getResourceInfoRef();
			if (modi != null)
			{
				sName = modi.getName();
				sOrg  = modi.getOrganization();
				sEmail= modi.getEmail();					
			}
			
			// bTemp is true for a map never saved. Copying SAVED_ONCE onto origRI makes the
			// suggested target carry the same flag.
			Integer iTemp = (Integer)ri.getTrans("SAVED_ONCE");
			boolean bTemp = ((iTemp != null)&&(iTemp.intValue() == 0));
			
			if (iTemp != null)
				origRI.putTrans("SAVED_ONCE", iTemp);
			
			ResourceInfo tempRI;
			
			// use the given info as is, without asking
			if (origRI.getTrans("NODIALOG") != null)
			{
				// With NODIALOG the target is origRI itself, and the overwrite and lock rules
				// below still apply.
				tempRI = origRI;
			}
			else
			{
				// get resource info from dialog box
				SaveCMapDialog overWriteYesNoDlg = new SaveCMapDialog(ff, origRI, sName, sOrg, sEmail, cwnd);
			
				overWriteYesNoDlg.setTitle(_i18N.getString("SaveMapAs_Dialog_Title"));
			
				System.out.println("***>>> OrigResInfo = "+ri);
				System.out.println("***>>>          ri = "+origRI);
				System.out.println("***>>> OrigResInfo.rid = "+ri.getResourceId());
				System.out.println("***>>>          ri.rid = "+origRI.getResourceId());
				
				// A cancel still answers nlkevt with an error, then returns null.
				if (overWriteYesNoDlg.showDlg() == SaveCMapDialog.CANCEL_SELECTED)
				{
					// The save is still replied to, with the cancel in _xcp, so anyone waiting on
					// the event goes on.
					CMapMapSavedEvt memSaveEvt = new CMapMapSavedEvt(this);
					memSaveEvt._xcp = new Exception("Save As cancelled");
					if (nlkevt != null)
					{
						memSaveEvt._cmapComp = nlkevt._cmapComp;
						memSaveEvt._name = nlkevt._name;
						nlkevt.reply(memSaveEvt);
					}
					return null; // bail
				}
				// The dialog's result names the chosen server, folder and resource.
				tempRI = overWriteYesNoDlg.getResultingResourceInfo();
			}
	
			System.out.println("***>>>       newRI = "+tempRI);
			System.out.println("***>>>       newRI.rid = "+tempRI.getResourceId());
				
			
			// The lock entry is read from the map's current info, because that is where a held
			// lock lives.
			Object oLtOrig = ri.getTrans("CMVM_LOCK_TOKEN");	
			boolean bObtainNewLock = false;
			boolean bReleaseOldLock = false;	
			// bOverwrite stays true for any target except the map's own stored copy.
			boolean bOverwrite = true;
		
			//
			// determine: if new map or overwtiting map
			if ((bTemp == false)&&(tempRI.getResourceId().toString().equals(ri.getResourceId().toString()))&&(tempRI.getCachedServerId().toString().equals(ri.getCachedServerId().toString())))
			{
				// as this is not a new map and the name is the same then no need to get a new lock.
				bObtainNewLock = false;
				// Re-saving a saved map under the same resource id on the same server is treated
				// as a plain save: bOverwrite false, and a held LockToken is carried onto the
				// target info.
				bOverwrite = false;
				
				if ((oLtOrig != null)&&(oLtOrig instanceof LockToken))		
				{
					System.out.println("***>>>   retaining the old lock!!!");
					tempRI.putTrans("CMVM_LOCK_TOKEN", oLtOrig);
				}
	
				System.out.println("***>>>    bOverwrite = false");
				System.out.println("***>>>  bNeedNewLock = false");
			}
			else
			{
				// Any other target, or a never-saved map, counts as a new resource needing its own
				// lock. MapSave requests it after the save succeeds.
				bObtainNewLock = true;
			}
	
			System.out.println("***>>>     oLtOrig = "+oLtOrig);
			// With no old entry, bReleaseOldLock is also true, but the check below still needs an
			// entry before anything is posted.
			if ((oLtOrig == null)||((bObtainNewLock == true)))
				bReleaseOldLock = true;
		
			
			// Saving under a new location releases the old lock, so the previous resource is not
			// left locked.
			if ((bReleaseOldLock == true)&&(oLtOrig != null))
			{	
				System.out.println(">>> CMVM -   Saving as a different Map so need to release original token");
				
				UnlockResourceEvt ure = new UnlockResourceEvt(_thisMod);
				if (oLtOrig instanceof ResourceReference)
				{
					ure._serverId = ((ResourceReference)oLtOrig).getServerId();
					ure._folderId = ((ResourceReference)oLtOrig).getProjectId();
					ure._resourceId = ((ResourceReference)oLtOrig).getResourceId();
				}
				else
				{
					ure._serverId = ((LockToken)oLtOrig).getServerId();
					ure._folderId = ri.getCachedProjectId();
					ure._resourceId = ((LockToken)oLtOrig).getResourceId();
				}
				System.out.println(">>> CMVM -   2. Releasing lockToken = " + oLtOrig);
				try
				{
					_core.postModuleEvt(ure);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// With the entries gone, MapSave finds no token for the new target (unless it was
				// carried above) and requests a fresh lock after saving.
				ri.removeTrans("CMVM_LOCK_TOKEN");
				ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
				
				oLtOrig = null;
			}
			
			ObjectId serverID = tempRI.getCachedServerId();
			ObjectId folderID = tempRI.getCachedProjectId();

			// MapSave does the write and the reply. With a dialog target, oldRI in MapSave is the
			// map's current info and ri is the new target.
			return MapSave(conceptMap, tempRI, cwnd, nlkevt, bOverwrite);			
	 }//end MapSaveAs
	 
////////////////////////////////////////////////////////////////////////
	// END OF GENERIC NLK MODULE-EVENT HANDLERS
	////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////
	// addition public access methods for ResourceViewer Interface
	////////////////////////////////////////////////////////////////////////

	/**
	* Viewing a Resource from a URL is not supported.
	*
	* @return JComponent.  Always null.
	*/
	public JComponent getComponentWithDisplayedResource(URL url, MIMEType mt, ProgressReporter pr, String s, Hashtable h)
	{
		return null;
	}
	
	
	/**
	* Viewing a Resource from a URL is not supported.
	*
	* @return JComponent.  Always null.
	*/
	public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String s, Hashtable h)
	{
		return null;
	}

	
	/**
	* Viewing a Resource by MIMEType only is not supported.
	*
	* @return JComponent.  Always null.
	*/
	public JComponent getComponentWithDisplayedResource(Resource resurce, MIMEType mt, ProgressReporter pr, String s, Hashtable h)
	{
		return null;
	}
	

	/**
	* Returns the Resource as viewed in a JComponent.
	*
	* @param Resource resource.  The Resource to view; only ConceptMaps are handled.
	* @return JComponent.  null if the Resource is not a ConceptMap or the listeners could not be registered.
	*/
	public JComponent getComponentWithDisplayedResource(Resource resurce, ResourceInfo ri, ProgressReporter pr, String s, Hashtable h)
	{
		// Only ConceptMaps can be shown; any other resource gives null.
		if (!(resurce instanceof ConceptMap))
			return null;
		
		// The component is a layer manager with one map layer, sized to the map's canvas.
		LayerManagerComponent lmc = new LayerManagerComponent();

		CMapComponent cmapComp = generateCMapComp((ConceptMap)resurce);
		cmapComp.setName(_i18N.getString("Default_CMap_Layer_Name"));
		lmc.addLayer(cmapComp);
		lmc.setSize(cmapComp.getGraphicalConceptMapRef().getCanvasWidth(), cmapComp.getGraphicalConceptMapRef().getCanvasHeight());		
		
		// Need to post this message to get the module Methods notified of the new CMap name part
		CMapRegisterListenersEvt crle = new CMapRegisterListenersEvt(this);
		crle._cmapComp = cmapComp;
		
		try
		{
			// If the listeners cannot be registered, null is returned, so the caller never gets a
			// component whose listeners are missing.
			_core.postModuleEvt(crle);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		return lmc;
	}
	

	/**
	* Returns the Resource as viewed in a JComponent.
	*
	* @param ResourceReader resourceReader.  The "location" of the Resource to view.  Used to read the InputStream of the Resource from.
	* @return JComponent.  null if there was a problem.
	*/
	public JComponent getComponentWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String s, Hashtable h)
	{
		try 
		{
			//Retrieve ResourceInfo
			ResourceInfo ri = rr.getResourceInfo();
			
			// The map is read with its part readers and then shown through the Resource overload.
			// Any exception, including a failed read, gives null.
			return getComponentWithDisplayedResource(readResourceWithPartReaders(rr), ri, pr, s, h);
		} 
		catch (Exception e) 
		{
			//Could not read the resource.
			e.printStackTrace();
			return null;
		}
	}
		
	
	/**
	* Viewing a Resource from a URL is not supported.
	*
	* @return ResourceWnd.  Always null.
	*/
	public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo ri, ProgressReporter pr, String s, Hashtable h)
	{
		return null;
	}
	
	
	/**
	* Returns the Resource as viewed in a ResourceWnd Window.
	*
	* @param Resource resource.  The Resource to view; only ConceptMaps are handled.
	* @return ResourceWnd.  null if the Resource is not a ConceptMap, the map replaced the one in the current window, or there was a problem.
	*/
	public ResourceWnd getWindowWithDisplayedResource(Resource resurce, ResourceInfo ri, ProgressReporter pr, String s, Hashtable h)
	{		
		if (!(resurce instanceof ConceptMap))
			return null;
		
		// With a tracked window present, the new map replaces the visible one through
		// hndlReplaceVisibleMapEvt, and no new window is created.
		if (_cwnd != null)
		{
			// Get the GraphicalConceptMap to switch out
			CMapReplaceVisibleMapEvt cmrvme = new CMapReplaceVisibleMapEvt(_thisMod);
			cmrvme._cmap = (ConceptMap)resurce;
			
			// The replace event targets the component in focus in the tracked window.
			cmrvme._cmapComp = _cwnd.getCMapComponentInFocus();
			
			try
			{
				_core.postModuleEvt(cmrvme);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			_cwnd.toFront();
			
			return null;// should be ignored.. Won't to do two different things at once..
		}
			
		CMapWnd cwnd = null;
		try
		{
			// A failure to create the window gives null; nothing else is set up.
			cwnd = (CMapWnd)_core.createWnd(_CMapWndRefrence, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		if (cwnd != null)
		{
			String sFileName = ri.getResourceName();
			
			// The window icon is the one the first instance's constructor loaded.
			cwnd.setIcon(_icon);
			
			// The edit-mode button goes on the toolbar under the group name "EditMode".
			// hndlCMapDSChangedEvt and MapSave find it by that name.
			MyEditModeBtn meb = new MyEditModeBtn();			
			cwnd.addToolBarItem(meb, 0, 1, 0, "EditMode");
			
			// A never-saved map starts with the button selected, since it needs no lock. A saved
			// map starts with Find in Views enabled, since it has a location to look up.
			Integer iTemp = (Integer)ri.getTrans("SAVED_ONCE");
			if ((iTemp != null)&&(iTemp.intValue() == 0))
			{
				meb.setSelected(true);
			}
			else
			{
				try
				{
					cwnd.setMenuItemEnableVote(_thisMod, "Edit/FindInViews", true);
				}
				catch (InvalidModuleXcp e)
				{
					e.printStackTrace();
				}
				catch (InvalidMenuItemXcp e)
				{
					e.printStackTrace();
				}
			}
						
			LayerManagerComponent lmc = new LayerManagerComponent();
			
			CMapComponent cmapComp = generateCMapComp((ConceptMap)resurce);
			cmapComp.setName(_i18N.getString("Default_CMap_Layer_Name"));
			// The free-form option string is compared case-insensitively, and this is the only
			// value that has an effect.
			if (s != null)
				if (s.equalsIgnoreCase("show.initial.background.help"))
					cmapComp.setShowInitialBackgroundHelp(true);
			lmc.addLayer(cmapComp);
			lmc.setSize(cmapComp.getGraphicalConceptMapRef().getCanvasWidth(), cmapComp.getGraphicalConceptMapRef().getCanvasHeight());
			
			// The layer manager becomes the window's content, and the window title is the resource
			// name.
			cwnd.setLayerManger(lmc);
			cwnd.setTitle(sFileName);
			
			// Need to post this message to get the module Methods notified of the new CMap name part
			CMapRegisterListenersEvt crle = new CMapRegisterListenersEvt(this);
			crle._cmapComp = cmapComp;
			
			try
			{
				// On failure null is returned even though the window was already created.
				_core.postModuleEvt(crle);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			
		}// end if (cwnd != null)
		
		return cwnd;
	}
	

	/**
	 * Reads the main resource, then lets each listed part reader add its data from the secondary
	 * readers. If there is no part list, or no secondary reader at all, the main resource is
	 * returned as read.
	 */
	public Resource readResourceWithPartReaders( ResourceReader rr ) throws ResioXcp, IOException
	{
		Resource res = rr.readResource();
		Vector v = (Vector)rr.get("part.Reader.Infos");
		Hashtable h = rr.getSecondaryResourceReaders();
		if ((v != null) && (h != null) && (!h.isEmpty()))
		{
			for (int r=0; r < v.size(); r++)
			{
				PartReaderInfo pri = (PartReaderInfo)v.elementAt(r);
				
				try
				{
					// A failing part reader is printed and skipped, so the remaining parts and the
					// main resource still come through.
					pri.getPartReader().readData(res, h);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}// end for
		}// end if
		
		return res;
	}
	
	/**
	* Returns the Resource as viewed in a ResourceWnd Window.
	*
	* @param ResourceReader resourceReader.  The "location" of the Resource to view.  Used to read the InputStream of the Resource from.
	* @return ResourceWnd.  null if the Resource could not be shown in a new window.
	*/
	public ResourceWnd getWindowWithDisplayedResource(ResourceReader rr, ProgressReporter pr, String s, Hashtable h) throws GenericXcp
	{
		// A ResioXcp from reading is passed on unchanged, and an IOException is rethrown as a
		// ResioXcp with code 44 and the same message.
		try 
		{
			//Retrieve ResourceInfo
			ResourceInfo ri = rr.getResourceInfo();
			
			return getWindowWithDisplayedResource(readResourceWithPartReaders(rr), ri, pr, s, h);
		}
		catch (ResioXcp rx)
		{
			throw rx;		
		}
		catch (IOException e) 
		{
			//Could not read the resource.
			throw new ResioXcp(44, e.getMessage());
		}
	}
		

	
	/////////////////////////////////////////////////
	// REF: Folderbrowser
	/////////////////////////////////////////////////

	public void hndlSetResourceInfoRepEvt(SetResourceInfoRepEvt srireEvt)
	{
		// Failed updates and updates for other types are ignored.
		if (srireEvt._exception != null)
		{
			return;
		}

		// Only x-cmap/x-storable info is merged, the same type initCompleted registers.
		if (!srireEvt._resourceInfo.getResourceMIMETypeRef().toString().equalsIgnoreCase("x-cmap/x-storable"))
			return; // as we only really care about CMap Updates

		try
		{
			// Open map windows are searched for the one that shows the same resource as the
			// confirmed info.
			Enumeration enAllWnds = _core.getAllWndInstances("CMapWnd");
			CMapWnd wndCMapWnd;
			ResourceInfo newRI;
			while (enAllWnds.hasMoreElements())
			{
				wndCMapWnd = (CMapWnd)enAllWnds.nextElement();
				newRI = wndCMapWnd._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
				// A match needs the same resource id plus equal, non-null cached folder and server
				// ids. Info missing either cached id never matches.
				if ((newRI.getResourceId().equals(srireEvt._resourceInfo.getResourceId()))&& (newRI.getCachedProjectId() != null) && (srireEvt._resourceInfo.getCachedProjectId() != null) && (newRI.getCachedProjectId().equals(srireEvt._resourceInfo.getCachedProjectId())) && (newRI.getCachedServerId() != null) && (srireEvt._resourceInfo.getCachedServerId() != null) && (newRI.getCachedServerId().equals(srireEvt._resourceInfo.getCachedServerId()))  )
				{
					// Keys the confirmed info lacks are filled in from the window's current info,
					// and existing keys are not replaced.
					Enumeration enKeys = newRI.getKeys();
					while (enKeys.hasMoreElements())
					{
						Object oKey = enKeys.nextElement();
						srireEvt._resourceInfo.putIfNotThere(oKey.toString(), newRI.get(oKey.toString()));							
					}
					
					// Every transient entry is copied across, so the modified flag, saved flag and
					// lock entries survive the swap of info objects.
					Enumeration enTransKeys = newRI.getTransKeys();
					while (enTransKeys.hasMoreElements())
					{
						Object oKey = enTransKeys.nextElement();
						srireEvt._resourceInfo.putTrans(oKey.toString(), newRI.getTrans(oKey.toString()));
					}
					// The map now holds the confirmed info.
					wndCMapWnd._cmc.getGraphicalConceptMapRef().getConceptMapRef().setResourceInfoRef(srireEvt._resourceInfo);
					break; // only the first matching window is updated
				}
			} //end  while (allWnds.hasMoreElements())
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
	}

	/////////////////////////////////////////////////
	// REF: CMap Editing
	/////////////////////////////////////////////////
	
	public void hndlReplaceVisibleMapEvt(CMapReplaceVisibleMapEvt cmrvme)
	{
		// Every path, including the parameter errors, replies with this event, so a waiting caller
		// is never left without an answer.
		CMapReplaceVisibleMapRepEvt rmre = new CMapReplaceVisibleMapRepEvt(_thisMod);
		
		if ((cmrvme._cmap == null)||(cmrvme._cmapComp == null))
		{
			rmre._xcp = new NullPointerException("Invalid Parameters _cmap or _cmapComp == null");
			cmrvme.reply(rmre);
			return;
		}
		
		// The map must have a selected graphical rep, and that is what is swapped into the
		// component.
		GraphicalConceptMap gmap = (GraphicalConceptMap)cmrvme._cmap.getSelectedGraphicalRepRef();
		if (gmap == null)
		{
			rmre._xcp = new NullPointerException("No GraphicalConceptMap for _cmap");
			cmrvme.reply(rmre);
			return;
		}
				
		ResourceInfo oldRI = cmrvme._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		// Locations are compared as "server:folder:resource" strings; for example, "s1:f2:r3" in
		// both means the same stored resource.
		String sOldRIloc = oldRI.getCachedServerId().toString()+":"+oldRI.getCachedProjectId().toString()+":"+oldRI.getResourceId().toString();
				
		ResourceInfo newRI = cmrvme._cmap.getResourceInfoRef();
		String sNewRIloc = newRI.getCachedServerId().toString()+":"+newRI.getCachedProjectId().toString()+":"+newRI.getResourceId().toString();
		
		//
		// sort out any locks...
		//
		
		// Need to release any old lock token					
		Object oLtOrig = oldRI.getTrans("CMVM_LOCK_TOKEN");	
		Integer iRequestedLockToken = (Integer)oldRI.getTrans("CMVM_REQUESTED_LOCK_TOKEN");
		
		// For the same location, the lock entries move to the new info and no unlock is posted.
		// For a different location, a held lock is released.
		if (sOldRIloc.equals(sNewRIloc))
		{
			if (oLtOrig != null)
				newRI.putTrans("CMVM_LOCK_TOKEN", oLtOrig);
			if (iRequestedLockToken != null)
				newRI.putTrans("CMVM_REQUESTED_LOCK_TOKEN", iRequestedLockToken);
		}
		else
			if (oLtOrig != null)
			{	
				// Built from a ResourceReference's own ids, or from a LockToken's ids plus the old
				// info's folder, as in close polling.
				UnlockResourceEvt ure = new UnlockResourceEvt(_thisMod);
				if (oLtOrig instanceof ResourceReference)
				{
					ure._serverId = ((ResourceReference)oLtOrig).getServerId();
					ure._folderId = ((ResourceReference)oLtOrig).getProjectId();
					ure._resourceId = ((ResourceReference)oLtOrig).getResourceId();
				}
				else
				{
					ure._serverId = ((LockToken)oLtOrig).getServerId();
					ure._folderId = oldRI.getCachedProjectId();
					ure._resourceId = ((LockToken)oLtOrig).getResourceId();
				}
				System.out.println(">>> CMVM -   3. Releasing lockToken = " + oLtOrig);
				try
				{
					_core.postModuleEvt(ure);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Both entries are removed, so the old info no longer claims a lock or a pending
				// request.
				oldRI.removeTrans("CMVM_LOCK_TOKEN");		
				oldRI.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");		
			}
		
		//
		// Get all Selected Items into a Vector and inform any components.
		//
				
		Enumeration enSelected = cmrvme._cmapComp.getSelectedGraphicalEntitys();
		// The selection is collected before it is cleared, so the deselection event can list what
		// was selected.
		Vector vSelected = new Vector();
		while (enSelected.hasMoreElements())
		{
			vSelected.add(enSelected.nextElement());
		}
		
		if (!vSelected.isEmpty())
		{
			// Entities from the old map are unselected and announced as deselected before their
			// map is swapped out.
			cmrvme._cmapComp.unSelectAllGraphicalEntitys();
			
			CMapVectorOfEntitiesDeselectedEvt cdvee = new CMapVectorOfEntitiesDeselectedEvt(_thisMod);
			cdvee._vEntities = vSelected;
			cdvee._ge = null;
			cdvee._cmapComp = cmrvme._cmapComp;
			
			try
			{
				_core.postModuleEvt(cdvee);		
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// redrawAll repaints the component with the new map.
		cmrvme._cmapComp.setGraphicalConceptMap(gmap);
		cmrvme._cmapComp.redrawAll();		

		// The component's window is cast to CMapWnd. Its info and title follow the new map.
		CMapWnd cwnd = (CMapWnd)cmrvme._cmapComp.getContainingCoreWnd();
			
		if ((cwnd != null)&&(newRI != null))
		{
			String sFileName = newRI.getResourceName();
			if (cwnd instanceof ResourceWnd)
				((ResourceWnd)cwnd).setResourceInfo(newRI);			
			cwnd.setTitle(sFileName);
		}		
		// The reply carries the component that now shows the new map.
		rmre._cmapComp = cmrvme._cmapComp;
		cmrvme.reply(rmre);
	}
	
	///////////////////////////////////
	// Generation
	//////////////////////////////////
	
	protected CMapComponent generateCMapComp(ConceptMap cm)
	{	
		// wrap the selected GraphicalConceptMap
		GraphicalConceptMap gcm = (GraphicalConceptMap)cm.getSelectedGraphicalRepRef();
		
		// Wraps the map's selected graphical rep, and registers this module as the component's
		// viewer module.
		CMapComponent cmi = new CMapComponent(gcm);
		cmi.setViewerModule(this);
		
		return cmi;
	}
	
	///////////////////////////////////
	// Direct Method Calling
	//////////////////////////////////
	
	public void postModuleEvent(CMapEvt ce)
	{
		// Post failures are printed, not thrown, to the caller.
		try
		{
			_core.postModuleEvt(ce);
		}
		catch (EvtHandlersFailedXcp e)
		{
			e.printStackTrace();
		}
		catch (InvalidParameterXcp e)
		{
			e.printStackTrace();
		}
	}
	
	/////////////////////////////////////////		
		
	public class MyEditModeBtn extends JButton implements ActionListener, ChangeListener
	{		
		/**
		 * The button shows browseModeIcon when not selected and editModeIcon when selected, so its
		 * selected state shows whether an edit lock is held, requested or not needed.
		 */
		public MyEditModeBtn()
		{
			super();
			setIcon(browseModeIcon);
			setSelectedIcon(editModeIcon);
			setBorderPainted(false);
			setFocusPainted(false);
			setRolloverEnabled(false);			
			setContentAreaFilled(false);
			setText(null);
			setIconTextGap(0);
			setToolTipText(_i18N.getString("GetEditLock"));
			// The button is the icon plus 4 pixels each way; for example, a 16x16 icon gives a
			// fixed 20x20 button.
			Dimension d = new Dimension(0, 0);
			d.width = editModeIcon.getIconWidth() + 4;
			d.height = editModeIcon.getIconHeight() + 4;
			setMinimumSize(d);
			setMaximumSize(new Dimension(d));
			setPreferredSize(new Dimension(d));
			addActionListener(this);
			addChangeListener(this);
		}
		
		/**
		 * The tooltip follows the selected state: release the lock when selected, get it when not.
		 */
		public void stateChanged(ChangeEvent ce)
		{
			JButton jb = (JButton)ce.getSource();
			String sTemp = "";

			if (jb.isSelected())
			{
				sTemp = _i18N.getString("ReleaseEditLock");
			}// end if
			else
			{
				sTemp = _i18N.getString("GetEditLock");
			}// end else
			
			jb.setToolTipText(sTemp);

		}// end stateChanged
		
		/**
		 * In browse mode a click releases a held LockToken or requests ANY_LOCK. Never-saved maps,
		 * and maps with no info, simply stay selected.
		 */
		public void actionPerformed(ActionEvent ae)
		{
				// The map window is reached through the button's top-level CoreFrame. Buttons
				// outside a CoreFrame or a CMapWnd do nothing.
				Container cParent = getTopLevelAncestor();
				if (!(cParent instanceof CoreFrame))
					return; // we only care if CoreFrame
				CoreWnd cwnd = ((CoreFrame)cParent).getParentCoreWnd();
				if (!(cwnd instanceof CMapWnd))
					return; // we only care if CMapWnd
			
				CMapWnd cmapWnd = (CMapWnd)cwnd;
				CMapComponent cmapComp = cmapWnd.getCMapComponentInFocus();
				
				if (cmapComp.getEditMode() != 0)
					return; // only handled in browse mode
								
				ResourceInfo ri = null;
					
				try
				{
					ri = cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
				}
				catch (Exception e)
				{
				}
				
				if (ri == null)
				{
					// then we can't save because it is a new map....	
					setSelected(true);
					return;	
				}
		
				// SAVED_ONCE, the lock entry and the pending flag decide the action, in that
				// order.
				Integer iTemp = (Integer)ri.getTrans("SAVED_ONCE");
				Object oTemp = ri.getTrans("CMVM_LOCK_TOKEN");

				Integer iRequestedLockToken = (Integer)ri.getTrans("CMVM_REQUESTED_LOCK_TOKEN");
		
				// If this has not been saved before we don't really care.
				if ((iTemp != null) && (iTemp.intValue() == 0))
				{	
					setSelected(true);
					return;
				}
				
				// While a request is pending the click is ignored and the selected state stays as
				// it was.
				if (iRequestedLockToken != null)
				{
					return;
				}					
			
				if (oTemp != null)
				{
					// A ResourceReference entry is not released from this button.
					if (!(oTemp instanceof LockToken))
					{
						return;
					}
		
					// Deselects and posts the unlock. The entries are removed only if the post
					// succeeded, so a failed post leaves the map still recording the lock.
					setSelected(false);
					System.out.println(">>> CMVM -   1. Releasing Old lockToken = " + oTemp);
					UnlockResourceEvt ure = new UnlockResourceEvt(_thisMod, ((LockToken)oTemp).getServerId(), ri.getCachedProjectId(), ((LockToken)oTemp).getResourceId(), null);
					try
					{
						_core.postModuleEvt(ure);
						ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
						ri.removeTrans("CMVM_LOCK_TOKEN");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}		
				}
				else
				{	
					// Selects at once and marks the request pending. hndlGetResLockRepEvt later
					// stores the token or moves the map onto new, never-saved info.
					setSelected(true);			
					ri.putTrans("CMVM_REQUESTED_LOCK_TOKEN", new Integer(1));
					// ANY_LOCK lets the reply grant a restricted lock when a full write lock is
					// not available.
					LockResourceEvt lrte = new LockResourceEvt(_thisMod, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), "ANY_LOCK", null);
					lrte.putTrans("CMVM_LT_RES_ID", ri);
					lrte.putTrans("CMVM_LT_CMAP", cmapComp.getGraphicalConceptMapRef().getConceptMapRef());
					lrte.putTrans("CMVM_LT_CWND", cmapComp.getContainingCoreWnd());

					// check to see if this is a collab resource - otherwise just be qiute
					String sLocalServerID = (String)((CMapSettings)_core.getAppSettings()).get("server.id");
					if ((ri.getCachedServerId() != null) && (!sLocalServerID.equals(ri.getCachedServerId().toString())))
						lrte.putTrans("CMVM_LT_SYNC_COLLAB", new Integer(1));
					
					System.out.print(">>> CMVM - Requesting a write or annotate lock.");
					try
					{
						_core.postModuleEvt(lrte);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}		
				}// end else				
		}// end actionPerformed
	}// end class MyEditModeBtn
	
	/**
	 * Runs RequestChangesBeSaved for one window off the calling thread. _wnd and _ri must be set
	 * before start.
	 */
	protected class HNDLCMapChangedDLG extends Thread
	{
		public CMapWnd _wnd;
		public ResourceInfo _ri;
		
		public void run()
		{
			RequestChangesBeSaved(_wnd, _ri);
		}
	}// end class HNDLCMapChangedDLG
	
	
	/**
	 * Asks about each unsaved map in order, then terminates the application.
	 */
	protected class HNDLCMapChangedAndExitingDLG extends Thread
	{
		public void run()
		{
			// An empty or unset list does nothing and does not terminate.
			if ((_vUnsavedMaps == null)||(_vUnsavedMaps.isEmpty()))
				return;
			
			CMapWnd _wnd;
			ResourceInfo _ri;
			
			for (int r = 0; r < _vUnsavedMaps.size(); r++)
			{
				try			
				{
					_wnd = (CMapWnd)_vUnsavedMaps.elementAt(r);
					_ri = _wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
				
					// A cancel or failed save for any map stops the loop and leaves the
					// application running. An exception on one window is printed, and the loop
					// goes on to the next.
					if (RequestChangesBeSaved(_wnd, _ri) == false)
						return;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}			
			}// end for
				
				// Reached only when every listed map was saved or discarded, or threw.
				try
				{
					_core.terminate();
				}
				catch (Exception e)
				 {} // We are closing anyway....
		}
		
		/**
		 * Set by okToTerminate before start; it holds CMapWnd instances.
		 */
		public Vector _vUnsavedMaps = null;// CMapWnd
		
	}// end class HNDLCMapChangedAndExitingDLG
	
	
	/**
	 * Finds the folder that holds a resource and asks the folder browser to show it. Each failure
	 * is reported with a dialog and a beep.
	 */
	public class OpenContainingViewRunnable implements Runnable
	{
		public OpenContainingViewRunnable(ResourceInfo ri, ResourceWnd rwnd)
		{
			_ri = ri;
			_resWnd = rwnd;
		}
		
		/**
		 * Runs on a daemon thread from the menu or the toolbar button, because each request waits
		 * for its reply.
		 */
		public void run()
		{
			if (_ri == null)
				return;
			
			System.out.println("***>>> Need to show the folder containing "+_ri.getResourceName());
			
			// Without a cached server id the path cannot be looked up, so the runnable only beeps.
			if (_ri.getCachedServerId() == null)
			{
				System.out.println("***>>> unable to open FolderBrowerWnd for "+_ri.getResourceName());
				
				if (_ri.getCachedServerId() == null)
					System.out.println("***>>> ServerId is null.");
				
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			
			// Checking for ProjectId
			
			GetResourceInfoPathToResourceEvt grptre = new GetResourceInfoPathToResourceEvt(_thisMod, _ri.getCachedServerId(), null, _ri.getResourceId(), "guest", "guest");
			// The path is requested with no folder, by server and resource id only.
			GetResourceInfoPathToResourceRepEvt grptrre = null;
			
			try
			{
				EventSynchronizer es = new EventSynchronizer(_core, _thisMod);
				es.addEventToPost(grptre);
				es.addExpectedReplyEvent(new GetResourceInfoPathToResourceRepEvt());
				es.setNrExpectedReplies(1);
				es.setTimeout(-1);
				es.go(0, 17);
				grptrre = (GetResourceInfoPathToResourceRepEvt)es.getReplyEvent();												
			}
			catch (NoReplyEvtXcp e) 
			{
				e.printStackTrace();
			}
			catch (InvalidParameterXcp e) 
			{
				e.printStackTrace();
			}
			
			// The path needs at least two entries, because element 1 is taken as the containing
			// folder. A missing reply, an error or a shorter path brings up the error dialog.
			if ((grptrre == null)||(grptrre._exception != null)||(grptrre._folderPath == null)||(grptrre._folderPath.size() < 2))
			{
				// We couldn't return the path to the containing resource.
				String args1[] = {_ri.getResourceName()};
				String sButtons[] = {_i18N.getString("Unable_To_Open_Error_Dialog_Ok_Text")};
				CoreOptionPane.showMessage(_resWnd, _i18N.getString("Unable_To_Open_Error_Dialog_Title", args1), _i18N.getString("Unable_To_Open_Error_Dialog_Message"), sButtons, sButtons[0]);
								
				System.out.println("***>>> unable to open FolderBrowerWnd for "+_ri.getResourceName());
				
				Toolkit.getDefaultToolkit().beep();
				
				if ((grptrre != null) && (grptrre._exception != null))
					grptrre._exception.printStackTrace();
			}
			else
			{				
				// We may continue now that we found the folder ID.
				_ri.cacheProjectId(((ResourceInfo)grptrre._folderPath.elementAt(1)).getResourceId());
				
				// The folder id just cached on _ri goes into the show request.
				ShowContainingFolderEvt scfe = new ShowContainingFolderEvt(_thisMod, _ri.getCachedServerId(), _ri.getCachedProjectId(), _ri.getResourceId());
				ShowContainingFolderRepEvt scfre = null;
				try
				{
					EventSynchronizer es = new EventSynchronizer(_core, _thisMod);
					es.addEventToPost(scfe);
					es.addExpectedReplyEvent(new ShowContainingFolderRepEvt());
					es.setNrExpectedReplies(1);
					es.setTimeout(-1);
					es.go(0, 17);
					scfre = (ShowContainingFolderRepEvt)es.getReplyEvent();									
				}
				catch (NoReplyEvtXcp e) 
				{
					e.printStackTrace();
				}
				catch (InvalidParameterXcp e) 
				{
					e.printStackTrace();
				}
				// Only a reply carrying _xcp is reported; if no reply came, the trace was already
				// printed above.
				if ((scfre != null) && (scfre._xcp != null))
				{
					// We couldn't return the path to the containing resource.
					String args1[] = {_ri.getResourceName()};
					String sButtons[] = {_i18N.getString("Unable_To_Open_Error_Dialog_Ok_Text")};
					CoreOptionPane.showMessage(_resWnd, _i18N.getString("Unable_To_Open_Error_Dialog_Title", args1), _i18N.getString("Unable_To_Open_Error_Dialog_Message"), sButtons, sButtons[0]);
					
					System.out.println("***>>> unable to open FolderBrowerWnd for "+_ri.getResourceName());
				
					Toolkit.getDefaultToolkit().beep();
				
					scfre._xcp.printStackTrace();
				}	
			}
		}// end run();
		
		protected ResourceInfo _ri = null;
		protected ResourceWnd _resWnd = null;
	}
	
	
	
	/**
	 * Toolbar form of Find in Views: it starts the same runnable for any ResourceWnd it sits in.
	 */
	public class MyOpenContainingFolderBtn extends JButton implements ActionListener
	{		
		public MyOpenContainingFolderBtn()
		{
			super();
			setIcon(openFolderIcon);
			setBorderPainted(false);
			setFocusPainted(false);
			setRolloverEnabled(false);			
			setContentAreaFilled(false);
			setText(null);
			setIconTextGap(0);
			setToolTipText(_i18N.getString("OpenContainingView"));
			Dimension d = new Dimension(0, 0);
			d.width = openFolderIcon.getIconWidth() + 4;
			d.height = openFolderIcon.getIconHeight() + 4;
			setMinimumSize(d);
			setMaximumSize(new Dimension(d));
			setPreferredSize(new Dimension(d));
			addActionListener(this);
		}
				
		public void actionPerformed(ActionEvent ae)
		{
			// Originating Window...
			Container cParent = getTopLevelAncestor();
			// Clicks outside a CoreFrame, or in a window that is not a ResourceWnd, do nothing.
			if (!(cParent instanceof CoreFrame))
				return; // we only care if CoreFrame
			CoreWnd cwnd = ((CoreFrame)cParent).getParentCoreWnd();
			if (!(cwnd instanceof ResourceWnd))
				return; // we only care if ResourceWnd 						
		
			// The ConceptMaps Info
			ResourceInfo ri = ((ResourceWnd)cwnd).getResourceInfo();
			
			// Launch a Runnable.. Multi-Thread Thing......
			Thread ttemp = new Thread(new OpenContainingViewRunnable(ri, (ResourceWnd)cwnd));
			// Daemon thread for the same reason as the Find in Views menu item: the runnable
			// blocks on replies.
			ttemp.setDaemon(true);
			ttemp.start();			
		}
	}
	
	/**
	 * Builds a fixed sample map: two concepts joined through one linking phrase by two
	 * connections, plus four free-standing text concepts, each with a graphical rep on a 500x500
	 * canvas. An exception is printed, and whatever was built so far is returned.
	 */
	private ConceptMap generateDefaultMap()
	{
		ConceptMap map_ConceptMap = new ConceptMap();
		ResourceInfo ri;
		// The info names the map and gives it the x-cmap/x-storable type, and the map is bound to
		// it on the next line.
		ri = new ResourceInfo(map_ConceptMap, "Plants", "Simple Map", "Sample Author", "Sample Author", new MIMEType("x-cmap", "x-storable"));
		map_ConceptMap.setResourceInfoRef(ri);
								
		DrawingContext dc = new DrawingContext();
		
		try
		{
			// 1. create a concept
			Concept c_Plant = new Concept("Plants");
			// Each concept and phrase is added to the map before any connection refers to it.
			map_ConceptMap.addConceptRef(c_Plant);
			
			Concept c_Leaves = new Concept("Leaves\nAnd\nRoots.");
			map_ConceptMap.addConceptRef(c_Leaves);
			
			Concept c_wwwww_Lower = new Concept("wwwww");
			map_ConceptMap.addConceptRef(c_wwwww_Lower);
			
			Concept c_WWWWW_Upper = new Concept("WWWWW");
			map_ConceptMap.addConceptRef(c_WWWWW_Upper);
			
			Concept c_ggygg_gee = new Concept("ggygg");
			map_ConceptMap.addConceptRef(c_ggygg_gee);
			
			Concept c_WgWyWg_pal = new Concept("WgWyWg");
			map_ConceptMap.addConceptRef(c_WgWyWg_pal);
			
			// 2. create a Linking Phrase
			LinkingPhrase l_Have = new LinkingPhrase("Have");
			map_ConceptMap.addLinkingPhraseRef(l_Have);
			
			
			// 3. Create a Connection
			Connection con_pah = new Connection(c_Plant, l_Have);
			// Each connection is recorded on the source's outgoing list, the target's incoming
			// list and the map.
			c_Plant.addOutgoingConnectionRef(con_pah);
			l_Have.addIncomingConnectionRef(con_pah);
			map_ConceptMap.addConnectionRef(con_pah);
		
			// 4. Create another connection
			Connection con_ahl = new Connection(l_Have, c_Leaves);
			l_Have.addOutgoingConnectionRef(con_ahl);
			c_Leaves.addIncomingConnectionRef(con_ahl);
			map_ConceptMap.addConnectionRef(con_ahl);
			
			
			// 5. Generate a StyleSheet
			ExtColor defaultMapColor = new ExtColor(Color.black);
			// One transparent colour object is shared by every background-colour style below.
			defaultMapColor.setTransparent(true);
			StyleSheet ssLinkingPhrase = new StyleSheet();
			ssLinkingPhrase.put("nlk.base.graphicallinkingphrase.border.shape", new Integer(3));
			ssLinkingPhrase.put("nlk.base.graphicallinkingphrase.background.color", defaultMapColor);
			
			ssLinkingPhrase.put("nlk.base.graphicalconcept.border.shape", new Integer(3));
			ssLinkingPhrase.put("nlk.base.graphicalconcept.line.thickness", new Integer(2));
			ssLinkingPhrase.put("nlk.base.graphicalconcept.line.type", new Integer(4));
			ssLinkingPhrase.put("nlk.base.graphicalconcept.background.color", defaultMapColor);
			
			ssLinkingPhrase.put("nlk.base.graphicalconnection.line.type", new Integer(3));
			ssLinkingPhrase.put("nlk.base.graphicalconnection.line.style", new Integer(4));
			ssLinkingPhrase.put("nlk.base.graphicalconnection.line.thickness", new Integer(5));
			
			StyleSheet ssConcept = new StyleSheet();
			ssConcept.put("nlk.base.graphicalconcept.line.thickness", new Integer(2));
			ssConcept.put("nlk.base.graphicalconcept.border.shape", new Integer(2));
			ssConcept.put("nlk.base.graphicalconcept.line.type", new Integer(5));
			ssConcept.put("nlk.base.graphicalconcept.background.color", defaultMapColor);
			ssConcept.put("nlk.base.graphicalconcept.background.bitmap.draw_mode", new Integer(5));
			ssConcept.put("nlk.base.graphicalconcept.background.bitmap.layout", new Integer(1));
			ssConcept.put("nlk.base.graphicalconcept.insets", new ExtInsets(15, 15, 15, 15));
			ssConcept.put("nlk.base.graphicalconcept.text.horizontal_alignment", new Integer(2));
			ssConcept.put("nlk.base.graphicalconcept.text.vertical_alignment", new Integer(4));
			ssConcept.put("nlk.base.graphicalconnection.line.style", new Integer(2));
			
			StyleSheet ssMapStyleSheet = new StyleSheet();
			ssMapStyleSheet.put("nlk.base.graphicalconnection.direction", new Integer(3));
			ssMapStyleSheet.put("nlk.base.graphicalconceptmap.background.bitmap.draw_mode", new Integer(5));
			ssMapStyleSheet.put("nlk.base.graphicalconceptmap.background.bitmap.horizontal_alignment", new Integer(1));
			ssMapStyleSheet.put("nlk.base.graphicalconceptmap.background.bitmap.vertical_alignment", new Integer(1));
			// Background images are optional; a null from getImageIcon leaves that style key
			// unset.
			ExtImageIcon ii_tempBackGround = getImageIcon("images"+File.separator+"cloudtile.jpg");
			if (ii_tempBackGround != null)
				ssMapStyleSheet.put("nlk.base.graphicalconceptmap.background.bitmap", ii_tempBackGround);
			
			ii_tempBackGround = getImageIcon("images"+File.separator+"snowflake.gif");
			if (ii_tempBackGround != null)
				ssConcept.put("nlk.base.graphicalconcept.background.bitmap", ii_tempBackGround);
				
			
			// 6. and create its Graphical Representation
			GraphicalConceptMap conceptmap = new GraphicalConceptMap(map_ConceptMap);
			// Canvas size also sets the layer manager's size when the map is shown.
			conceptmap.setCanvasWidth(500);
			conceptmap.setCanvasHeight(500);
			conceptmap.setStyleSheet(ssMapStyleSheet);
			
			// dc takes the map's style sheet.
			dc.styleSheet = conceptmap.getStyleSheet();
			
			// Each graphical node gets a position, the map it belongs to and a style sheet, and is
			// registered on its model object under this graphical map.
			GraphicalConcept gc_plants = new GraphicalConcept(c_Plant);
			gc_plants.setX(120);
			gc_plants.setY(140);
			gc_plants.setGraphicalConceptMapRef(conceptmap);
			gc_plants.setStyleSheet(ssConcept);
			c_Plant.addGraphicalRepRef(conceptmap, gc_plants);	
			
			GraphicalLinkingPhrase glp_have = new GraphicalLinkingPhrase(l_Have);
			glp_have.setX(300);
			glp_have.setY(300);
			glp_have.setGraphicalConceptMapRef(conceptmap);
			glp_have.setStyleSheet(ssLinkingPhrase);
			l_Have.addGraphicalRepRef(conceptmap, glp_have);	
			
			GraphicalConcept gc_leaves = new GraphicalConcept(c_Leaves);
			gc_leaves.setX(400);
			gc_leaves.setY(400);
			gc_leaves.setGraphicalConceptMapRef(conceptmap);
			gc_leaves.setStyleSheet(ssLinkingPhrase);
			c_Leaves.addGraphicalRepRef(conceptmap, gc_leaves);
			
			// make Connection
			GraphicalConnection gcon_pl = new GraphicalConnection(con_pah);
			// Each graphical connection links the graphical reps of its two ends, and gets
			// connection point positions and control points.
			gcon_pl.setFirstGraphicalNodeRef(gc_plants);
			gcon_pl.setSecondGraphicalNodeRef(glp_have);
			
			// choose connection points
			gcon_pl.setFirstNodeConnectionPointPos(6);
			gcon_pl.setSecondNodeConnectionPointPos(1);
			
			// add control points....			
			ExtPoint ep_ControlPoint2 = new ExtPoint(400, 100);
			gcon_pl.addControlPointRef(ep_ControlPoint2);
			
			gcon_pl.setStyleSheet(ssConcept);
			con_pah.addGraphicalRepRef(conceptmap, gcon_pl);
			
			// make Connection
			GraphicalConnection gcon_lah = new GraphicalConnection(con_ahl);
			gcon_lah.setFirstGraphicalNodeRef(glp_have);
			gcon_lah.setSecondGraphicalNodeRef(gc_leaves);
			
			// choose connection points
			gcon_lah.setFirstNodeConnectionPointPos(5);
			gcon_lah.setSecondNodeConnectionPointPos(8);
			
			// add control points....
			
			ExtPoint ep_ControlPoint0 = new ExtPoint(300, 400);
			gcon_lah.addControlPointRef(ep_ControlPoint0);
			
			ExtPoint ep_ControlPoint1 = new ExtPoint(382, 500);
			gcon_lah.addControlPointRef(ep_ControlPoint1);
			
			gcon_lah.setStyleSheet(ssLinkingPhrase);
			con_ahl.addGraphicalRepRef(conceptmap, gcon_lah);
			
			
			// Plain text style shared by the four free-standing concepts in the column at x = 400.
			StyleSheet ssText_Plain = new StyleSheet();
			ssText_Plain.put("nlk.base.graphicalconcept.line.thickness", new Integer(2));
			ssText_Plain.put("nlk.base.graphicalconcept.text.font.name", "SanSerif");
			ssText_Plain.put("nlk.base.graphicalconcept.text.font.size", new Integer(12));
						
			// make concept nodes...
			GraphicalConcept graphicalConcept;
			
			graphicalConcept = new GraphicalConcept(c_wwwww_Lower);
			graphicalConcept.setX(400);
			graphicalConcept.setY(20);
			graphicalConcept.setGraphicalConceptMapRef(conceptmap);
			graphicalConcept.setStyleSheet(ssText_Plain);
			c_wwwww_Lower.addGraphicalRepRef(conceptmap, graphicalConcept);
			
			graphicalConcept = new GraphicalConcept(c_WWWWW_Upper);
			graphicalConcept.setX(400);
			graphicalConcept.setY(60);
			graphicalConcept.setGraphicalConceptMapRef(conceptmap);
			graphicalConcept.setStyleSheet(ssText_Plain);
			c_WWWWW_Upper.addGraphicalRepRef(conceptmap, graphicalConcept);
			
			graphicalConcept = new GraphicalConcept(c_ggygg_gee);
			graphicalConcept.setX(400);
			graphicalConcept.setY(100);
			graphicalConcept.setGraphicalConceptMapRef(conceptmap);
			graphicalConcept.setStyleSheet(ssText_Plain);
			c_ggygg_gee.addGraphicalRepRef(conceptmap, graphicalConcept);
		
			graphicalConcept = new GraphicalConcept(c_WgWyWg_pal);
			graphicalConcept.setX(400);
			graphicalConcept.setY(140);
			graphicalConcept.setGraphicalConceptMapRef(conceptmap);
			graphicalConcept.setStyleSheet(ssText_Plain);
			c_WgWyWg_pal.addGraphicalRepRef(conceptmap, graphicalConcept);
		
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
		
		return map_ConceptMap;
	}
	
	/**
	 * Loads image bytes from the classpath next to CMapWnd. A missing resource leaves buffer null,
	 * and any exception returns null.
	 */
	private static ExtImageIcon getImageIcon(String path) 
	{
		
		byte[] buffer = null;
		try 
		{
			int bytesread = 0;
			// The class is looked up by name at run time.
			InputStream is = Class.forName("nlk.cmap.CMapWnd").getResourceAsStream(path);
			
			if (is!=null)
			{
				is.available();
				
				// wait until data is available
				while (0 == (bytesread = is.available()))
					try
					{
						// Polls every 50 ms until available() reports data; an interrupt only ends
						// the current sleep.
						Thread.sleep(50);						
					}
					catch (InterruptedException e)
					{
					}
				// One read fills a buffer sized from the last available() count.
				buffer = new byte[bytesread];
				is.read(buffer);
				is.close();			
			}
			
		} 
		catch (Exception e) 
		{
			System.out.println("Error: IOException " + e);
			e.printStackTrace();
			return null;
		}
		return new ExtImageIcon(buffer);	
	}	

	/**
	 * Asks whether to save a modified map before its window goes. Returns true once the map was
	 * saved or discarded and the window destroyed, and false on cancel, dismissal or a failed
	 * save.
	 */
	public boolean RequestChangesBeSaved(CMapWnd cmapWnd, ResourceInfo ri)
	{
		String args1[] = {ri.getResourceName()};
		String sButtons[] = {_i18N.getString("Save_Changes_Dialog_Yes_Text"), _i18N.getString("Save_Changes_Dialog_No_Text"), _i18N.getString("Save_Changes_Dialog_Cancel_Text")};
		// The window is brought to the front so the user sees which map the question is about.
		cmapWnd.toFront();
		int result = CoreOptionPane.showMessage(cmapWnd, _i18N.getString("Save_Changes_Dialog_Title"), _i18N.getString("Save_Changes_Dialog_Message", args1), sButtons, _i18N.getString("Save_Changes_Dialog_Yes_Text"));
			
		// Button indexes follow the order of sButtons: 0 save, 1 discard, 2 cancel. Any other
		// result, including -1, keeps the window.
		switch (result)
		{
			case 0: 
				// saveChanges
				CMapSaveMapEvt csme = new CMapSaveMapEvt(_thisMod);
				// The save is for the component in focus.
				csme._cmapComp = cmapWnd.getCMapComponentInFocus();		
					
				// The canvas is shrunk to fit the map before saving.
				csme._cmapComp.shrinkCanvasToFit();
				
				try
				{
					// MAP_IS_CLOSING stops MapSave from requesting a new lock after a successful
					// save.
					csme._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().putTrans("MAP_IS_CLOSING", new Boolean("true"));
				}
				catch (NullPointerException e)
				{
				}					
							
				try
				{
					// The save goes through hndlCMapSaveEvts and this call blocks for the
					// CMapMapSavedEvt, which may come from MapSave, MapSaveAs or the lock-reply
					// handler.
					EventSynchronizer es = new EventSynchronizer(_core, this, csme, new CMapMapSavedEvt(), -1, 1);    			
					es.go(0, 17);

					CMapMapSavedEvt cmse = (CMapMapSavedEvt)es.getReplyEvent();
					// A cancelled Save As or a failed save answers with _xcp set, and the window
					// stays open.
					if (cmse._xcp != null)
					{
						System.out.println(">>> CMVM - Error trying to save the map 1.");
						cmse._xcp.printStackTrace();
						return false;
					}
					else //Map Saved So We can Kill This. =)
					{
						// The lock is read from the map's current info, because a Save As replaced
						// the ri passed in.
						ResourceInfo ri_Modified = cmse._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
						
						// release lock - as it is no longer needed
						Object oTemp = ri_Modified.getTrans("CMVM_LOCK_TOKEN");
						if (oTemp != null)
						{	
							UnlockResourceEvt ure = new UnlockResourceEvt(_thisMod);
							if (oTemp instanceof ResourceReference)
							{
								ure._serverId = ((ResourceReference)oTemp).getServerId();
								ure._folderId = ((ResourceReference)oTemp).getProjectId();
								ure._resourceId = ((ResourceReference)oTemp).getResourceId();
							}
							else
							{
								ure._serverId = ((LockToken)oTemp).getServerId();
								ure._folderId = ri_Modified.getCachedProjectId();
								ure._resourceId = ((LockToken)oTemp).getResourceId();
							}
							System.out.println(">>> CMVM -   4. Releasing lockToken = " + oTemp);
							try
							{
								_core.postModuleEvt(ure);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							ri_Modified.removeTrans("CMVM_LOCK_TOKEN");
							ri_Modified.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
						}
						
						// The window is destroyed only after its lock has been released.
						_core.destroyWnd(cmapWnd);
							
					}
				}
				catch (Exception e)
				{
					System.out.println(">>> CMVM - Error Savomg Map 2.");						
					e.printStackTrace();
					return false;
				}
								
				break;
					
			// Cancel keeps the window and the unsaved edits.
			case 2:
				// do Nothing, Don't close
				return false;
					
			case 1: 
				// close don't save					
				ri.removeTrans("SAVED_ONCE");
				// The flags are cleared so the discarded edits are not reported as unsaved.
				ri.removeTrans("MAP_MODIFIED");			
				try
				{
					// release lock - as it is no longer needed
					Object oTemp = ri.getTrans("CMVM_LOCK_TOKEN");
					if (oTemp != null)
					{	
						UnlockResourceEvt ure = new UnlockResourceEvt(_thisMod);
						if (oTemp instanceof ResourceReference)
						{
							ure._serverId = ((ResourceReference)oTemp).getServerId();
							ure._folderId = ((ResourceReference)oTemp).getProjectId();
							ure._resourceId = ((ResourceReference)oTemp).getResourceId();
						}
						else
						{
							ure._serverId = ((LockToken)oTemp).getServerId();
							ure._folderId = ri.getCachedProjectId();
							ure._resourceId = ((LockToken)oTemp).getResourceId();
						}
						System.out.println(">>> CMVM -   5. Releasing lockToken = " + oTemp);
						try
						{
							_core.postModuleEvt(ure);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						ri.removeTrans("CMVM_LOCK_TOKEN");
						ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
					}
					// Destroyed whether or not a lock entry was found.
					_core.destroyWnd(cmapWnd);							
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
					
			default:
			// Closing the dialog some other way is treated like cancel.
			case -1:
				// ignore, don't kill it
				return false;
		}// end switch				
		
		return true;
	}
	
	/**
	 * Saves each modified map that already has a stored copy, in the background. Each save blocks
	 * until its reply arrives before the next window is handled.
	 */
	public void hndlAutoSaveNowEvt(AutoSaveNowEvt evt)
	{
		Enumeration enAllWnd = null;
		
		try
		{
			enAllWnd = _core.getAllWndInstances("CMapWnd"); 
		}
		catch (Exception e)
		{
		}
		
		// No readable window list, or no open map windows, means nothing to save.
		if (enAllWnd == null)
			return;
			
		if (!enAllWnd.hasMoreElements())
			return;
				
		ConceptMap map = null;
		ResourceInfo ri = null;
		CMapWnd tempCwnd;
		Integer iTemp;
		while (enAllWnd.hasMoreElements())
		{
			try
			{
				tempCwnd = (CMapWnd)enAllWnd.nextElement();
				
				map = tempCwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();				
				ri = map.getResourceInfoRef();
					
				// Only maps with MAP_MODIFIED == 1 are saved.
				iTemp = (Integer)ri.getTrans("MAP_MODIFIED");
				if ((iTemp != null)&&(iTemp.intValue() == 1))
				{
					iTemp = (Integer)ri.getTrans("SAVED_ONCE");
					// The test passes when SAVED_ONCE is missing or not 0. Never-saved maps are
					// skipped, because saving them would open the Save As dialog.
					if ((iTemp == null)||((iTemp != null)&&(iTemp.intValue() != 0)))
					{
						
						try
						{
							CMapSaveMapEvt csme = new CMapSaveMapEvt(_thisMod);
							csme._cmapComp = tempCwnd.getCMapComponentInFocus();		
					
							csme._cmapComp.shrinkCanvasToFit();

							// Background saves show no progress dialog. A failed save can still
							// show the error prompt when the map has a window.
							csme._bBackground = true;					

							try
							{
								EventSynchronizer es = new EventSynchronizer(_core, this, csme, new CMapMapSavedEvt(), -1, 1);    			
								es.go(0, 17);

								CMapMapSavedEvt cmse = (CMapMapSavedEvt)es.getReplyEvent();
								// Failures are only printed, so one map's error does not stop the
								// rest from being saved.
								if (cmse._xcp != null)
								{
									System.out.println(">>> CMVM - Error trying to save the map 1.");
									cmse._xcp.printStackTrace();
								}

							}
							catch (Exception e)
							{
								System.out.println(">>> CMVM - Error trying to save the map 2.");						
								e.printStackTrace();
							}
					
						}
						catch (Exception e)
						{
							System.out.println(">>> CMVM - Error trying to save the map 3.");						
							e.printStackTrace();
						}	
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			
		}				
	}
}
