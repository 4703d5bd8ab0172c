/*
 * Adds a link validation command to folder browser and concept map windows and starts a validation
 * run from it. The menu items, popup items and events registered in addMenus and addEvtHandlers
 * all lead to runValidator. A run gets either one map's ResourceInfo or the folder browser
 * selection, which is gathered into _selectedFB. runValidator builds one LinksWorkShop, starts a
 * finder and asks the user to choose search and fix, search only, or cancel; it then starts the
 * matching workers and a progress window, and startManualFixing later opens a window for links
 * that are still unfixed. Selection events keep _folderBrowserWnd and the menu enable vote
 * current, and both selection runs and the popup handler read that field. The helper methods send
 * requests through EventSynchronizer with guest credentials to fetch place info, resource readers
 * and folder contents, and compare server ids to tell local references from remote ones.
 */
package nlk.linkvalidator;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.tree.TreePath;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.linkvalidator.ValidateLinksEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.folderBrowser.FBThumbTable;
import nlk.folderBrowser.FBTree;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.folderBrowser.FolderNode;
import nlk.folderBrowser.PlaceNode;
import nlk.folderBrowser.ResourceNode;
import nlk.folderBrowser.ViewNode;
import nlk.util.CMapComponentWndInterface;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;

/**
 * Core calls the Module methods below; addMenus and addEvtHandlers both use _core and _i18n, which
 * initialize sets.
 */
public class LinkValidatorMod implements Module {

    /**
     * Core utility reference.
     */
    protected Core              _core;

    /**
     * Cancellation flag.
     */
    protected boolean           _cancel    = false;

    /**
     * Completion flag.
     */
    protected boolean           _done      = false;

    /**
     * Folder browser that last reported a view node selection; it is null until the first
     * ViewNodeSelectedEvt arrives, and both selection runs and popup vote copying read it.
     */
    protected FolderBrowserWnd  _folderBrowserWnd;

    /**
     * Manual-fixing window opened by startManualFixing; handleWndClosedValidator sets it back to
     * null when that window closes.
     */
    protected LinkValidatorWnd  _wnd       = null;

    /**
     * Same object as this; it is passed as the voting module when the popup item's enable vote is
     * copied.
     */
    protected Module            _thisModule = this;
    private boolean             _sessionRunning;

    private I18N                _i18n;
    protected String            _valideLinks;
    protected boolean           _localView;
    /**
     * ResourceInfo entries gathered from the folder browser selection by the latest runValidator
     * call: cmap and org resources, folders, and the root folder of each place. Each run replaces
     * it with a new Vector, so entries never carry over between runs.
     */
    protected Vector            _selectedFB;

    public LinkValidatorMod() {}
	
    /**
     * Initializes Module.
     */

    public void initialize(Core core) throws Exception {
        // A null core is rejected up front because every menu, window and event call goes through
        // _core.
        if ( core == null )
            throw new NullPointerException( "core" );

        _core = core;

        // The bundle must exist before the label lookup below, so initI18N comes first.
        initI18N();

        _valideLinks = new String(_i18n.getString("linkValidator"));

        _sessionRunning = false;
    }

    /**
     * Creates the resource bundle lazily, so getName and getDescription can answer before
     * initialize has run; later calls reuse the same instance.
     */
    public void initI18N() {
        if (_i18n == null) {
            _i18n = new I18N("nlk.linkvalidator.encodings.LinkValidatorMod");
        }
    }
    
    /**
     * Module.
     */

	public String getName() {
		initI18N();
		return _i18n.getString("moduleName");
	}

    public String getVersion()
    {
        // Strips the keyword markers. For the 17-character "$Revision: 1.83 $", substring(11, 15)
        // skips the 11-character "$Revision: " prefix and the trailing " $", giving "1.83".
        String rev = "$Revision: 1.83 $";
        return  rev.substring(11, rev.length()-2) ;
    }

    /**
     * Module.
     */

    public String getDescription() {
        initI18N();
        return _i18n.getString("moduleDescription");
    }

    /**
     * Registers Data Source types.
     */

    public void registerDSTypes() throws Exception {}

    /**
     * Registers pop-up types.
     */

    public void registerPopupTypes() throws Exception {}

    /**
     * Adds menus.
     */

    public void addMenus() throws Exception {

        // Create the Tools menu for FolderBrowserWnd

        MenuParams toolsMP = new MenuParams(_i18n.getString("tools"), 5000,
                KeyEvent.VK_T);

        // Creates the Tools menu in the folder browser that the validator item below attaches to.
        _core.addWndMenu(this, "FolderBrowserWnd", "Tools", toolsMP);

        // Add menu item "Tools/_valideLinks"

        MenuItemParams valideLinksMIP = new MenuItemParams(_i18n.getString("linkValidator"), 100,
                KeyEvent.VK_V);

        // The same item parameters serve the folder browser and the concept map window; the window
        // type registered in addEvtHandlers decides which handler runs.
        _core.addWndMenuItem(this, "FolderBrowserWnd", "Tools/_valideLinks",
                valideLinksMIP);

        _core.addWndMenuItem(this, "CMapWnd", "Tools/_valideLinks",
                valideLinksMIP);

        // Add pop-up menu item "_valideLinks"

        MenuItemParams valideLinksPopupMIP = new MenuItemParams(_i18n.getString("linkValidator"), 8500,
                KeyEvent.VK_V);

        // Context menu entry in the folder browser; handlePopupOpenEvts sets whether it is
        // enabled.
        _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "_valideLinks",
                valideLinksPopupMIP);
        
        //Add a close menu item for File Menu
        MenuItemParams closeMenuMIP = new MenuItemParams(_i18n.getString("menuItemClose"),
                10050, KeyEvent.VK_C);
        
        // Close entry in the validator window's File menu, handled by handleCloseMenuValidator.
        _core.addWndMenuItem(this,  "LinkValidatorWnd",
                "File/close", closeMenuMIP);

        // Register for menu item enable vote arbitration

        _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd",
                "Tools/_valideLinks", true);

        // Registering for voting lets this module's votes, set in handleViewNodeSelected and
        // handleViewNodeDeselected, take part in enabling the item.
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
                "Tools/_valideLinks", true);

        _core.registerForPopupMenuItemEnableVoting(this,
                "FolderBrowserWndPopup", "_valideLinks", true);
    }

    /**
     * Closes the validator window from its File/close item. The menu container is cast to CoreWnd,
     * so this fits only window menus, and a failed destroy is printed rather than passed on.
     */
    public void handleCloseMenuValidator(MenuItemChosenEvt evt){
    	Object menuContainer = evt.menuContainer;
    	CoreWnd wnd = (CoreWnd) menuContainer;
    	try {
			_core.destroyWnd(wnd);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Registers event callbacks.
     */

    public void addEvtHandlers() throws Exception {

        // Menu and window events use priority 18, while the two view node events below use 17.
        int priority = 18;
        MenuItemChosenEvt menuItemChosen = new MenuItemChosenEvt();

        // Handlers are named by string, so renaming a handler method means updating the matching
        // string here. Folder browser and popup choices validate the current selection; the
        // concept map window validates the map in focus.
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
                "Tools/_valideLinks", menuItemChosen, this,
                "handleMenuItemChosenEvents", priority);

        _core.registerForWndMenuItemEvt(this, "CMapWnd",
                "Tools/_valideLinks", menuItemChosen, this,
                "handleMenuItemChosenEventsInWnd", priority);

        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                "_valideLinks", menuItemChosen, this, "handlePopupMenuItemEvts",
                priority);
       
        _core.registerForWndMenuItemEvt(this, "LinkValidatorWnd",
        		"File/close", new MenuItemChosenEvt(), this,
        			"handleCloseMenuValidator", priority);

        _core.registerForPopupEvt(this, "FolderBrowserWndPopup",
                new PopupOpeningEvt(), this, "handlePopupOpenEvts", priority);

        // Selection and deselection events keep _folderBrowserWnd and the Tools item vote up to
        // date.
        _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this,
                "handleViewNodeSelected", 17);

        _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this,
                "handleViewNodeDeselected", 17);

        // Closing the validator window ends the session through handleWndClosedValidator.
        _core.registerForWndEvt(this, "LinkValidatorWnd", new WndClosedEvt(),
                this, "handleWndClosedValidator", priority);
        
        // A ValidateLinksEvt carries a ResourceInfo and starts a run on that resource alone.
        _core.registerForModuleEvt(this, new ValidateLinksEvt(), this,
		"handleValidateLinksEvt", priority);
   }

    /**
     * Adds Data Source instances.
     */

    public void addDSInstances() throws Exception {}

    /**
     * Gets instances from Core utility.
     */

    public void getFromCore() throws Exception {}

    /**
     * Called if all modules initialized.
     */

    public void initCompleted() {}

    /**
     * Module.
     */

    public boolean okToTerminate() {
        // Returns true with no condition, so this module never holds up termination, even during a
        // run.
        return true;
    }

    /**
     * Module.
     */

	public String getAuthorAddress() {
		return new String("devlist@lists.example");
	}

	public void preliminaryCleanup() throws Exception {}

	public void finalCleanup() {}
    
    public void handleValidateLinksEvt(ValidateLinksEvt evt){
	ResourceInfo ri = evt._ri;
	MIMEType rmt = ri.getResourceMIMETypeRef();
	// Only resources whose MIME major type is exactly x-cmap are validated; the run uses that
	// resource and ignores any selection.
	if (!rmt.getMajorType().equals("x-cmap"))
	    return;
	runValidator ( ri, false );
    }

    public void handleMenuItemChosenEvents(
            MenuItemChosenEvt menuItemChosenEvt) {
        // The spec is compared ignoring case, so only the validator item starts a selection-based
        // run.
        if (menuItemChosenEvt.menuSpec.equalsIgnoreCase("Tools/_valideLinks")) {
            runValidator(null, true);
        }
    }

    /*
     * Validates the links of the map shown in the focused concept map window.
     */
    public void handleMenuItemChosenEventsInWnd(MenuItemChosenEvt evt) {

        // check this event comes from a concept map window
        Object menuContainer = evt.menuContainer;
        // Returns early for containers that are not concept map component windows, which also
        // guards the cast below.
        if (!(menuContainer instanceof CMapComponentWndInterface))
            return;

        CMapComponentWndInterface cmi = (CMapComponentWndInterface) menuContainer;
        // Resolves the resource of the map in focus through its graphical and concept map objects
        // before the spec is checked.
        ResourceInfo ri = cmi.getCMapComponentInFocus().getGraphicalConceptMapRef()
                .getConceptMapRef().getResourceInfoRef();

        if (evt.menuSpec.equalsIgnoreCase("Tools/_valideLinks")) {
            runValidator(ri, false);
        }
    }

    public void handlePopupMenuItemEvts(MenuItemChosenEvt menuItemChosenEvt) {
        Object menuContainer = menuItemChosenEvt.menuContainer;
        // Only events from a popup are handled; the selection then comes from the folder browser
        // recorded by handleViewNodeSelected.
        if (!(menuContainer instanceof CorePopup)) {
            return;
        }
        if (menuItemChosenEvt.menuSpec.equalsIgnoreCase("_valideLinks")) {
            runValidator(null, true);
        }
    }
    
    /**
     * Runs one validation session. serverResInfo names a single map and is passed to the finder,
     * while isFromSelection makes the folder browser selection the input through _selectedFB. Any
     * exception during setup is printed and ends the run.
     */
    public void runValidator(ResourceInfo serverResInfo, boolean isFromSelection) {
        try {
            String warningDlgTitle = _i18n.getString("warningDlgTitle");
            String warningDlg = _i18n.getString("warningDlg");
            String sfix = _i18n.getString("buttonSearchAndFix");
            String sonly = _i18n.getString("buttonSearchOnly");
            String cncel = _i18n.getString("buttonCancel");
            
            // Button order fixes the meaning of the dialog result: 0 is search and fix, 1 is
            // search only and 2 is cancel; four[0] is the default choice.
            String[] four = new String[] { sfix, sonly, cncel };
            Enumeration iter = _core.getAllWndInstances("FolderBrowserWnd");
            // The dialog's parent is the first folder browser window found; if none is open,
            // nextElement throws and the outer catch ends the run.
            CoreWnd mavCoreWnd = ((CoreWnd) iter.nextElement());
            CoreOptionPane dlg = new CoreOptionPane(warningDlgTitle, warningDlg, 
            		mavCoreWnd, four, four[0]);

            // All workers below are built around this one work shop, and cancelAll on it is the
            // only stop issued when the user cancels.
            LinksWorkShop workShop = new LinksWorkShop(this);
            LinksFinder finder = new LinksFinder(workShop, this, _core, serverResInfo);
            LinkValidator validator = new LinkValidator(workShop, this, _core);

            // Reset before the selection is read, so a run on a single map sees an empty
            // selection.
            _selectedFB = new Vector();
            if (isFromSelection == true) {
                // for the selection from the current FB view, test the corresponding
                // source maps
                JComponent comp = _folderBrowserWnd.getComponentShowing();
                Vector fbSelection = null;
                if (comp instanceof FBTree) {
                    // The last component of each tree path is the selected node; a null or empty
                    // selection leaves fbSelection null.
                    TreePath[] srcTPaths = ((FBTree) comp).getSelectionPaths();
                    if (srcTPaths != null) {
                        if (srcTPaths.length > 0) {
                            fbSelection = new Vector(srcTPaths.length);
                            for (int i = 0; i < srcTPaths.length; i++) {
                                fbSelection.add(srcTPaths[i].getLastPathComponent());
                            }
                        }
                    }
                } else if (comp instanceof FBThumbTable) {
                    // An empty thumbnail selection also leaves fbSelection null.
                    List l = ((FBThumbTable) comp).getSelectedViewNodes();
                    if (!l.isEmpty())
                        fbSelection = new Vector(l);
                }

                if (fbSelection != null) {
                    ViewNode srcVNode;
                    ResourceInfo sourceMapResInfo;
                    String majorType;
                    for (Iterator ita = fbSelection.iterator(); ita.hasNext();) {
                        srcVNode = (ViewNode) ita.next();
                        if (srcVNode instanceof ResourceNode) {

                            sourceMapResInfo = ((ResourceNode) srcVNode).getResourceInfo();

                            majorType = sourceMapResInfo.getResourceMIMETypeRef().getMajorType();
                            // Resources are kept only when their major type is x-cmap or x-org;
                            // other files in a mixed selection are dropped without notice.
                            if (majorType.equals("x-cmap") || majorType.equals("x-org")) {
                                _selectedFB.add(sourceMapResInfo);
                                System.out.println("sourceMapResInfo: " + sourceMapResInfo.getResourceName());
                            }
                        } else if (srcVNode instanceof FolderNode) {

                            sourceMapResInfo = ((FolderNode) srcVNode).getResourceInfo();

                            // Folders are added whole, whatever they contain.
                            _selectedFB.add(sourceMapResInfo);
                            System.out.println("sourceMapFoldInf: " + sourceMapResInfo.getResourceName());

                        } else if (srcVNode instanceof PlaceNode) {
                            PlaceNode placeNode = (PlaceNode) srcVNode;
                            //get place info and so do its server info, server refs, etc.
                            PlaceInfo placeInfo = placeNode.getPlaceInfo();
                            //cached placeInfo is null, so will do server request
                            if (placeInfo == null) {
                                // The progress dialog is shown only when the place node has no
                                // cached info and a server request is needed.
                                CoreProgressDialog cpd = new CoreProgressDialog(_i18n.getString("warningDlgTitle"),
                                        _i18n.getString("getPlaceInfo", new Object[] {placeNode.getServerInfo().getServerName() }),
                                        null, 1,
                                        _folderBrowserWnd, true);
                                cpd.showDialog(1,true,1);
                                
                                // Asks for the place info with guest credentials; a reply whose
                                // _xcp is null counts as success.
                                GetPlaceInfoEvt gpiEvt = new GetPlaceInfoEvt(
                                        this, placeNode.getServerInfo(), "guest",
                                        "guest", null );
                               
                                try {
                                    EventSynchronizer sync = new EventSynchronizer(
                                            _core, this);
 
                                    sync.addEventToPost(gpiEvt);
                                    sync.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
                                    sync.setNrExpectedReplies(1);
                                    sync.setTimeout(-1);
                                    // The reply is read right after go, so this call is treated as
                                    // a wait for the one expected GetPlaceInfoRepEvt.
                                    sync.go(0L, 17);
                                    
                                    GetPlaceInfoRepEvt rep = (GetPlaceInfoRepEvt) sync.getReplyEvent();
                                    
                                    if(rep._xcp == null) {
                                        //if success, update cache.
                                        placeInfo = rep._placeInfo;
                                        // Caches the fetched info on the node so later runs skip
                                        // the request; after a failed reply, placeInfo stays null
                                        // and the place is left out.
                                        placeNode.setPlaceInfo(placeInfo);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The dialog is disposed even if the request throws. If it was
                                    // aborted, runValidator returns before the finder starts or
                                    // the choice dialog appears, so no worker has been started.
                                    cpd.dispose();
                                    // stop if the progress dialog was aborted
                                    if (cpd.checkAbort()) {
                                       return; 
                                    }
                                }
                               
                            }
                            
                            // a place is validated through its root folder
                            if (placeInfo != null) {
                                sourceMapResInfo = placeInfo.getRootFolderInfo();
                                _selectedFB.add(sourceMapResInfo);
                            }

                        }
                    }
                }
            }

            // The finder starts before the modal dialog, so it is already running while the user
            // chooses, and a cancel afterwards has to go through workShop.cancelAll.
            finder.start();
            boolean isSearchOnly = true; //the user decides to search only
            int decision = dlg.showMessage();// modal; blocked here
            // Any result other than 0 or 1, such as the cancel button's 2, cancels the work shop
            // and returns without a progress window.
            if (decision != 0 && decision != 1) {
                workShop.cancelAll();
                return;
            }
            // if user set cleanup, then cleanup; else just progress window
            ProgressWindow progressWnd;
            // Search and fix adds a fixer and a map saver on the same work shop; the last
            // ProgressWindow argument tells it whether the run is search only.
            if (decision == 0) {
                progressWnd = new ProgressWindow(workShop, _core, this, false);
                LinksFixer fixer = new LinksFixer(workShop, this, _core);
                MapSaver mapSaver = new MapSaver(workShop, this, _core);
                fixer.start();
                mapSaver.start();
                isSearchOnly = false;
            } else {
                progressWnd = new ProgressWindow(workShop, _core, this, true);
            }
            progressWnd.setLocation(300, 100);
            (new UrlValidator(workShop, this, _core, isSearchOnly)).start();
            validator.start();
            progressWnd.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the link validator window for manual fixing when the work shop
     * still holds non-fixed links.
     */
    public void startManualFixing(LinksWorkShop workingResults) {
        // No window opens when the non-fixed list is empty. Otherwise the window is shown first
        // and then given the work shop, module and core through setParams.
        int nonFixable = workingResults.getNonFixedLinks().size();
        if (nonFixable > 0) {
            try {
                _wnd = (LinkValidatorWnd) _core.createWnd(
                        "LinkValidatorWnd", false);
                _wnd.setLocation(300, 100);
                _wnd.setVisible(true);
                _wnd.setParams(workingResults, this, _core);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void handlePopupOpenEvts(PopupOpeningEvt popupOpeningEvt) {
        CorePopup corePopup = popupOpeningEvt._corePopup;
        // Copies the folder browser's current vote for Tools/_valideLinks to the popup item, so
        // the context entry follows the Tools item; this needs _folderBrowserWnd from
        // handleViewNodeSelected.
        if (corePopup.getContainerType().equals("FolderBrowserWndPopup")) {
            try {
                corePopup.setMenuItemEnableVote(_thisModule, "_valideLinks",
                        _folderBrowserWnd.getMenuItemEnableVote(_thisModule,
                                "Tools/_valideLinks"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * view node is selected, the map can be link validated
     * 
     * @param evt
     * @exception Exception
     */
    public void handleViewNodeSelected(BaseEvt evt) throws Exception {
        ViewNodeSelectedEvt vsEvt = (ViewNodeSelectedEvt) evt;
        // Records the window and whether the node is local; later selection runs and popup votes
        // use this window.
        _folderBrowserWnd = (FolderBrowserWnd) vsEvt._folderBrowserWnd;
        MIMEType mt = null;
        _localView = vsEvt._isLocal;
        if (vsEvt._isLocal) {
            // The vote is false for a non-folder whose major type, ignoring case, is neither
            // x-cmap nor x-org, and true otherwise; for example, a local x-org file enables the
            // item and a local image file disables it.
            mt = vsEvt._resourceInfo.getResourceMIMETypeRef();
            // enabled for folders and for cmap or org resources
            if (!vsEvt._isFolder
                    && (!mt.getMajorType().equalsIgnoreCase("x-cmap") && (!mt
                            .getMajorType().equalsIgnoreCase("x-org")))) {
                //no icon
                _folderBrowserWnd.setMenuItemEnableVote(this,
                        "Tools/_valideLinks", false);

            } else {
                _folderBrowserWnd.setMenuItemEnableVote(this,
                        "Tools/_valideLinks", true);
            }
        } else {
            // if from other data sources :public place, folder, resources;
            mt = null;
            // Nodes from other data sources may have no ResourceInfo; a non-folder without one
            // gets a false vote, while a folder is enabled even when mt stays null.
            if (vsEvt._resourceInfo != null) {
                mt = vsEvt._resourceInfo.getResourceMIMETypeRef();

            }
            // enabled for folders and for cmap or org resources
            if (!vsEvt._isFolder
                    && (mt == null
                            || !mt.getMajorType().equalsIgnoreCase("x-cmap") && (!mt
                            .getMajorType().equalsIgnoreCase("x-org")))) {
                //no icon
                _folderBrowserWnd.setMenuItemEnableVote(this,
                        "Tools/_valideLinks", false);

            } else {
                _folderBrowserWnd.setMenuItemEnableVote(this,
                        "Tools/_valideLinks", true);
            }

        }

    }

    /**
     * view node is deselected
     * 
     * @param evt
     * @exception Exception
     */
    public void handleViewNodeDeselected(BaseEvt evt) throws Exception {
        // Any deselection disables the Tools item in the window named by the event.
        ViewNodeDeselectedEvt vdsEvt = (ViewNodeDeselectedEvt) evt;
        ((FolderBrowserWnd) vdsEvt._folderBrowserWnd).setMenuItemEnableVote(this, "Tools/_valideLinks",
                false);
    }

    /**
     * Ends the session and destroys the closed window.
     */
    public void handleWndClosedValidator(WndClosedEvt evt) {
        try {
            // Marks the session as ended, destroys the closed window when an event is given and
            // drops _wnd, so startManualFixing creates a new window next time.
            _sessionRunning = false;
            if (evt != null)
                _core.destroyWnd(evt._coreWnd);
            _wnd = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Requests a reader for the resource referenced by the link.
     * @param rlkb the link builder holding the resource reference
     * @return the reply event, or null on failure
     */
    public GetResourceReaderRepEvt getResourceReaderRep(ResourceLinkBuilder rlkb){
        
        // Builds the request from the server, project and resource ids of the link's resource
        // reference and waits for the single reply. That reply is returned unchanged; null comes
        // back only when posting or waiting throws.
        GetResourceReaderRepEvt rrRep = null;
        String user, password;
        user = password = "guest";
        ObjectId serverId, projectId, resId;
        serverId = rlkb.getResRefServerId();
        projectId = rlkb.getResRefProjectId();
        resId = rlkb.getResRefResId();

        try {      

            GetResourceReaderEvt rrevt = new GetResourceReaderEvt(this,
                    serverId, projectId, resId, user, password, null);

        			EventSynchronizer sync = new EventSynchronizer(_core, this);

        			sync.addEventToPost(rrevt);
        			sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
        			sync.setNrExpectedReplies(1);
        			sync.setTimeout(-1);
        			sync.go(0L, 17);

        			rrRep = (GetResourceReaderRepEvt) sync.getReplyEvent();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rrRep;
    }

    public boolean isLocalMap(ResourceLinkBuilder rlkb){
        // A map counts as local when its server id equals the local server id from ServerList; any
        // exception gives false.
        boolean answer = false;
		
		try {
			ObjectId cmapId = rlkb.getCmapServerId();
			ObjectId localId = ServerList.getServerList().getLocalServerId();
			if (localId.equals(cmapId)) // map is local
				answer = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
        return answer;
    }

    public boolean isLocalResource(ResourceLinkBuilder rlkb)
    {
        // Same test as isLocalMap but on the server id of the resource reference, so a local map
        // may point at a remote resource and a remote map at a local one.
        boolean answer = false;
        try {
			ObjectId resId = rlkb.getResRefServerId();
			ObjectId localId = ServerList.getServerList().getLocalServerId();
			if (localId.equals(resId)) // resource is local
				answer = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return answer;
    }

    //For the case in which the resource reference is within the local server
    //but not in VUE local workspace.
    public boolean isResourceInServer(ResourceLinkBuilder rlkb)
    {
        boolean answer = false;
        // The shared flag must be reset before the walk, because resourceInFolder only ever sets
        // it to true and the answer is read from it afterwards.
        _isResource = false; //reset it
        ResourceInfo resInfo = null;
        
        //server side checking
        resInfo = rlkb.getResourceLink().getResourceGroupRef().getNodeRef().getConceptMapRef()
                .getResourceInfoRef();
        
        try {
            // Asks the server, with guest credentials, for the info that starts the folder walk;
            // if the request throws, answer stays false.
            GetResourceInfoEvt gri = new GetResourceInfoEvt(this, resInfo.getCachedServerId(),
                    resInfo.getCachedProjectId(), resInfo.getCachedProjectId(), "guest", "guest", null);

            EventSynchronizer sync = new EventSynchronizer(_core, this);

			sync.addEventToPost(gri);
			sync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
			sync.setNrExpectedReplies(1);
			sync.setTimeout(-1);
			sync.go(0L, 17);
			
			GetResourceInfoRepEvt griRep = (GetResourceInfoRepEvt) sync.getReplyEvent();
			
			
			// Searches the returned folder recursively; a match at any depth sets _isResource,
			// which becomes the answer.
			resourceInFolder(rlkb, griRep._resourceInfo);
			answer = _isResource;
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
        resInfo = null;
        
        return answer;
        
    }
    
    //set when a resource with the link's resource name is found in the folder tree
    private boolean  _isResource = false;
    /**
     * Lists the folder's contents with guest credentials and recurses into every entry of major
     * type x-nlk-project; any other entry whose name exactly equals the link's resource name sets
     * _isResource. The loop does not stop at a match, and an exception while listing a subfolder
     * is printed inside that recursive call, so the walk of the parent folder goes on.
     */
    public void resourceInFolder(ResourceLinkBuilder rlkb, ResourceInfo resourceInfo){
    	ResourceInfo reInfo = null;
    	try {
			FolderFetcher folderFetcher = new FolderFetcher(_core, this);
			Vector tocs = folderFetcher.getFolderTOC(
			        resourceInfo.getCachedServerId(), 
			        resourceInfo.getResourceId(), "guest", "guest", null );
		    
		    for(Iterator it=tocs.iterator(); it.hasNext();){
		        reInfo = (ResourceInfo) it.next();
		    
		        if (reInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")){
		            resourceInFolder(rlkb, reInfo);
		        }else if(reInfo.getResourceName().equals(rlkb.getRlinkResourceName())){
		            _isResource = true;
		        }
		        reInfo = null;
		    }
		    tocs = null;
		    
		} catch (Exception e) {
			e.printStackTrace();
		
		}
    }
	
}
