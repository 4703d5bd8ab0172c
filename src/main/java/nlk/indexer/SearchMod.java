/*
 * Adds a search feature to the host core as a Module: initialize stores the core and builds the
 * localisation object, addMenus places Search entries in the folder browser and concept map
 * windows and popups, and addEvtHandlers routes each entry to a handler here by method name. The
 * search handlers each open a SearchWnd through createSearchWnd, fill its search panel (_sp) and
 * scope panel (_rp), call startApp and, in most cases, start the search at once. Queries taken
 * from a concept map come from processQueryString, which also leaves the map encoder and root web
 * query in fields that the window setup reads next, so those two steps must run in that order.
 * Folder-browser selection events are cached so that the popup can enable Search only while a
 * folder is selected. A nested progress dialog follows a rebuild of the index.
 */
package nlk.indexer;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.TreePath;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.folderBrowser.FBThumbTable;
import nlk.folderBrowser.FBTree;
import nlk.folderBrowser.FolderNode;
import nlk.folderBrowser.PlaceNode;
import nlk.folderBrowser.ResourceNode;
import nlk.folderBrowser.ViewNode;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.FolderFetcher;
import nlk.wsServer.util.EnhancedMapEncoder;
import nlk.wsServer.util.WSServerUtil;
import nlk.wsServer.util.XmlMapEncoder;

/**
 * One instance serves as the module; the core calls its lifecycle methods and reflectively invokes
 * the handler methods named in addEvtHandlers, so those methods must stay public and keep their
 * names and parameter types.
 */
public class SearchMod 
    implements Module
{
    // Created lazily by initI18N.
    public I18N _i18n       = null;
    public Vector _allServers;
    
    /**
     * Latest folder-browser selection, or null once a deselection event arrives;
     * handlePopupOpenEvts reads its _isFolder flag to decide whether Search is enabled in the
     * popup.
     */
    private ViewNodeSelectedEvt  _lastSelectionEvt;
    
    /**
     * Set by initialize together with _staticMod so code without a module reference can reach the
     * core; both stay null until initialize has run.
     */
    private static  Core _staticCore;
    private static  Module _staticMod;


    public SearchMod()
    {
    }
    
    
    /**
     * Must run before addMenus and before any IndexProgress is built, because those read _i18n
     * directly without the lazy null check that getName and getDescription perform.
     */
    public void initialize(Core core)
        throws Exception
    {
        _core = core;
        _staticCore = core;
        _staticMod  = (Module)this;
        initI18N(); 
    } 
    
    /**
     * Returns the core of the most recently initialized instance, or null if no instance has been
     * initialized yet.
     */
    public static Core getCore()
    {
        return  _staticCore;
    }
    
    public static Module getModule(){
        return _staticMod;
    }

    public void initI18N(){
        if (_i18n == null) {
            _i18n = new I18N(this);
        }
    }
    
    /**
     * Same lazy creation as initI18N, but also returns the object, so callers never receive null
     * here.
     */
    public I18N getI18N(){
        if (_i18n == null) {
            _i18n = new I18N(this);
        }
        return _i18n;
    }


    /**
     * The name and description are looked up by key in the localisation bundle, and each getter
     * creates that bundle first if initialize has not yet run.
     */
    public String getName() {
        if (_i18n == null) {
            initI18N();
        }
        return _i18n.getString("Module_Name");
    }


    public String getVersion()
    {
        return "Search Interface Module - Version 0.1.0";
    }


    public String getDescription()
    {
        if (_i18n == null) {
            initI18N();
        }
        return _i18n.getString("Module_Description");
    }


    public void registerDSTypes()
        throws Exception
    {
    }


    public void registerPopupTypes()
        throws Exception
    {
    }


    /**
     * Registers the menu entries only; addEvtHandlers attaches the handlers to the same window
     * names and item paths, so the paths used here ("Tools/Search", "Search") must match the ones
     * used there exactly.
     */
    public void addMenus()
        throws Exception
    {
            
        MenuParams  searchMod_FB_toolsMenu =
            new MenuParams(_i18n.getString("Tools"), 5000, 84);
        _core.addWndMenu(this, "FolderBrowserWnd", "Tools", searchMod_FB_toolsMenu);

        MenuItemParams searchMod_FB_searchMenuItem = 
            new MenuItemParams(_i18n.getString("Search"), 3000, 83);
        _core.addWndMenuItem(this, "FolderBrowserWnd", "Tools/Search", searchMod_FB_searchMenuItem);
        
        MenuItemParams searchMod_FB_popupSearchMenuItem =
        new MenuItemParams(_i18n.getString("Search"), 13000);
        _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Search", searchMod_FB_popupSearchMenuItem);
        // Enable voting is registered for this popup item so that handlePopupOpenEvts can cast a
        // vote on it each time the popup opens.
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Search", false);
        
        MenuSeparatorParams searchMod_CMAP_sep
            = new MenuSeparatorParams(4500);
        // The item path of this separator is itself a localized string, unlike the fixed
        // "Tools/Search" path that follows.
        _core.addWndMenuItem(this, "CMapWnd", _i18n.getString("Tools_Sep"), searchMod_CMAP_sep);
        
        MenuItemParams searchMod_wndWSSearchMenuItem = 
            new MenuItemParams(_i18n.getString("Search"), 5000, 83);
        _core.addWndMenuItem(this, "CMapWnd", "Tools/Search", searchMod_wndWSSearchMenuItem); 
        
        
        MenuItemParams searchMod_popupWSSearchMenuItem = 
                new MenuItemParams(_i18n.getString("Search"), 8500);
        _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Search", searchMod_popupWSSearchMenuItem); 
        
        MenuItemParams searchMod_popup1WSSearchMenuItem = 
            new MenuItemParams(_i18n.getString("Search"), 8500);
        _core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "Search", searchMod_popup1WSSearchMenuItem); 
        
        MenuSeparatorParams searchMod_sep
            = new MenuSeparatorParams(8000);
        // The multiple-selection popup receives a separator entry just ahead of its Search item.
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "----", searchMod_sep);
        MenuItemParams searchMod_popup2WSSearchMenuItem = 
            new MenuItemParams(_i18n.getString("Search"), 8500);
        _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Search", searchMod_popup2WSSearchMenuItem); 
        
    }


    /**
     * Wires each menu path to a handler method named by string. Renaming a handler without
     * changing its string here breaks the wiring. Popup items are registered with priority 18,
     * main menu items with 17, and the module events and popup opening with 5.
     */
    public void addEvtHandlers()
        throws Exception
    {
        // Priority for the popup menus.
        int popupPriority = 18;
        // Priority for the main menus.
        int menuPriority = 17;
        
        
        // A single event instance serves as the template for every menu registration below, and it
        // is never changed after this point.
        MenuItemChosenEvt menuChosenEvt = new MenuItemChosenEvt();

        // Both main-menu Search items, in the concept map window and in the folder browser, lead
        // to handleResQueryRequested.
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/Search",     
            menuChosenEvt, this, "handleResQueryRequested", menuPriority);        
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "Tools/Search",
            menuChosenEvt, this, "handleResQueryRequested", menuPriority);      
        
        // The concept, linking-phrase and multiple-entity popups all share
        // hndlPopupConceptQueryRequested, which builds its query from whatever is selected in the
        // map.
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Search",
            menuChosenEvt, this, "hndlPopupConceptQueryRequested", popupPriority);
        _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Search",
            menuChosenEvt, this, "hndlPopupConceptQueryRequested", popupPriority);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Search",
            menuChosenEvt, this, "hndlPopupConceptQueryRequested", popupPriority);          
        
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Search",
                menuChosenEvt, this, "hndlPopupSearchThisServer", popupPriority);  
        // Keeps _lastSelectionEvt up to date so the folder-browser popup can vote on enabling
        // Search.
        _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(),
                this, "handleViewNodeSelectedEvt", 5);
        _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(),
                this, "handleViewNodeDeselectedEvt", 5);
        // Attaches handleDefaultQuery to this submenu path of the folder-browser popup; addMenus
        // does not add that item, so the handler only fires if the core offers the path by some
        // other means.
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Search/Web Information Containing the Selection...",
                menuChosenEvt, this, "handleDefaultQuery", popupPriority);  
        
        _core.registerForPopupEvt(this, "FolderBrowserWndPopup", new PopupOpeningEvt(),
                this, "handlePopupOpenEvts", 5);
        // Adds this module's vote on enabling the "Open" item of the folder-browser popup as well.
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", 
                "Open", false);   
    }


    public void addDSInstances()
        throws Exception
    {
    }


    public void getFromCore()
        throws Exception
    {
    }


    /**
     * Calls WSServerUtil.init once the core reports that initialization is complete, with a
     * console message before and after.
     */
    public void initCompleted()
    {
        System.out.println("Let's cache the server list...");
        WSServerUtil.init();
        System.out.println("Done. \n<Search Module> Hello. Init is completed.");
    }


    public boolean okToTerminate()
    {
        return true;
    }


    public void preliminaryCleanup()
        throws Exception
    {
    }


    public void finalCleanup()
    {
    }


    public String getAuthorAddress()
    {
        return "author@mail.example";
    }

    public void handleSearchWndClosed(BaseEvt evt) throws Exception{
        
    }
    
    public void handleSearchWndActivated(BaseEvt evt) throws Exception{
        
    }
    
    /**
     * Stores the whole event so the next popup opening can check whether the selection was a
     * folder.
     */
    public void handleViewNodeSelectedEvt(ViewNodeSelectedEvt evt) 
    throws Exception
    {
        _lastSelectionEvt = evt;
    }

    public void handleViewNodeDeselectedEvt(ViewNodeDeselectedEvt evt) 
    throws Exception
    {
        // Presumably this evt has no fields, so it is ok not to save it.
        // This will perhaps suffice, presuming Cmaps are always selected,
        // which is true. (no evt. for multi selection but implies !folder)
        _lastSelectionEvt = null; 
    }
    
    /**
     * Acts only on the folder-browser popup. It votes to enable Search when the last selection
     * event marked a folder and votes to disable it when nothing is selected. Failures are printed
     * and swallowed so the popup still opens.
     */
    public void handlePopupOpenEvts(PopupOpeningEvt evt) {
        CorePopup corePopup  = evt._corePopup;
        String setContainerType = corePopup.getContainerType();
        if (setContainerType.equals("FolderBrowserWndPopup")) {
            try{
                corePopup.setMenuItemEnableVote(this, "Search", 
                    ((_lastSelectionEvt != null) ? _lastSelectionEvt._isFolder : false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like handleResQueryRequested, except that the web scope is also checked and the type changes
     * from "Selection Search" to "CMap Search" just before the search starts. When the menu
     * container is not a concept map window, the component stays null and the query stays empty,
     * so the window opens but no search begins.
     */
    public void handleDefaultQuery(MenuItemChosenEvt evt){
        System.out.println("SearchMod::DefaultQuery");
        SearchWnd sw = this.createSearchWnd();
        if (sw != null){
            
            // Determine the Concept to Search
            CMapComponent cmc = null;
            String searchString = "";
            sw._sp.setWsType("Selection Search");
            
            // The PopupOpener should be a CMapWnd.
            if (evt != null && evt.menuContainer != null
                             && evt.menuContainer instanceof CMapComponentWndInterface)
            {
                CMapComponentWndInterface cmc_int  = 
                    (CMapComponentWndInterface)evt.menuContainer;
                cmc =  cmc_int.getCMapComponentInFocus();
                
                // Process the selected nodes.
                //b  - true to use Shortest Paths otherwise false
                searchString = processQueryString(cmc, true);
                // The encoder exists only when processQueryString found a selection in the map;
                // otherwise no encoded map is passed to the window.
                if (_xmlMapEncoder != null) {
                    sw._sp.setEncodedCm(_xmlMapEncoder.getEncodedMap());
                }
                
                // pass the web query.
                sw._sp.setRootWebQuery(_wsQuery);
            }

            
            sw._sp.setCMC(cmc);
            sw._sp.setQueryField(searchString);
            
            // reselect checkboxes
            sw._rp._placesCheckBox.setSelected(true);
            sw._rp._cmapCheckBox.setSelected(true);
            
            // Here is the difference.....
            sw._rp._webCheckBox.setSelected(true);
            
            // Kick It Off
            sw.startApp();
            // With an empty query the window is only shown, and the user must start the search by
            // hand.
            if (searchString != "") {
                sw._sp.setWsType("CMap Search");
                sw._sp.startSearch(false);
            }
        }
    }
    
    /**
     * Main-menu search: takes the query from the selection in the focused map when a concept map
     * window is the container, checks the places and cmap scopes, and leaves the web scope
     * unchecked.
     */
    public void handleResQueryRequested(MenuItemChosenEvt evt){
        

        System.out.println("SearchMod::ResQuery with new Search");

        SearchWnd sw = this.createSearchWnd();
        if (sw != null){
            
            // Determine the Concept to Search
            CMapComponent cmc = null;
            String searchString = "";
            
            // The PopupOpener should be a CMapWnd.
            if (evt != null && evt.menuContainer != null
                             && evt.menuContainer instanceof CMapComponentWndInterface)
            {
                CMapComponentWndInterface cmc_int  = 
                    (CMapComponentWndInterface)evt.menuContainer;
                cmc =  cmc_int.getCMapComponentInFocus();
                
                // Process the selected nodes.
                //b  - true to use Shortest Paths otherwise false
                searchString = processQueryString(cmc, true);
                if (_xmlMapEncoder != null) {
                    sw._sp.setEncodedCm(_xmlMapEncoder.getEncodedMap());
                }
                // pass the web query
                sw._sp.setRootWebQuery(_wsQuery);
            }
            
    
            sw._sp.setCMC(cmc);
            sw._sp.setQueryField(searchString);
            
            // only checkboxes that should be selected go here
            sw._rp._placesCheckBox.setSelected(true);
            sw._rp._cmapCheckBox.setSelected(true);
            sw._rp._webCheckBox.setSelected(false);
            
            // Kick It Off
            sw.startApp();
            if (searchString != "") {
                sw._sp.startSearch(false);
            }
            
            
        }
    }
    
    /**
     * Builds the selection query like the others, then replaces it with "resource:" followed by
     * the id of the focused map's resource. For example, an id whose toString gives "ABC" results
     * in the query "resource:ABC". The component is read without a null check, so this handler
     * expects a concept map window as its container.
     */
    public void handleSpecQueryRequested(MenuItemChosenEvt evt){
        

        System.out.println("SearchMod::Spec Query with new Search");

        SearchWnd sw = this.createSearchWnd();
        if (sw != null){
            
            // Determine the Concept to Search
            CMapComponent cmc = null;
            String searchString = "";
            
            // The PopupOpener should be a CMapWnd.
            if (evt != null && evt.menuContainer != null
                             && evt.menuContainer instanceof CMapComponentWndInterface)
            {
                CMapComponentWndInterface cmc_int  = 
                    (CMapComponentWndInterface)evt.menuContainer;
                cmc =  cmc_int.getCMapComponentInFocus();
                
                // Process the selected nodes.
                //b  - true to use Shortest Paths otherwise false
                searchString = processQueryString(cmc, true);               
                if (_xmlMapEncoder != null) {
                    sw._sp.setEncodedCm(_xmlMapEncoder.getEncodedMap());
                }
                
                // pass the web query.
                sw._sp.setRootWebQuery(_wsQuery);
            }
            
            // The query is replaced only when the component holds a graphical map; otherwise the
            // selection query built above stays.
            GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
            if (gcm != null){
                
                ConceptMap cm = gcm.getConceptMapRef();
                ResourceInfo ri = cm.getResourceInfoRef();
                ri.getCachedServerId();
                ri.getCachedProjectId();
                ObjectId oid = ri.getResourceId();
                searchString = "resource:" +oid.toString();
            }
    
            sw._sp.setCMC(cmc);
            sw._sp.setQueryField(searchString);
            
            // only checkboxes that should be selected go here
            sw._rp._placesCheckBox.setSelected(true);
            sw._rp._cmapCheckBox.setSelected(true);
            sw._rp._webCheckBox.setSelected(false);
            
            // Kick It Off
            sw.startApp();
            if (searchString != "") {
                sw._sp.startSearch(false);
            }
            
        }
    }
    
  
    /**
     * Building the dialog does all the work: its constructor registers it as an index listener,
     * starts the rebuild and shows itself.
     */
    public void handleResetIndex(MenuItemChosenEvt evt){

        IndexProgress iProgress = new IndexProgress();
       
 
    }

 
    /**
     * Progress dialog that listens for index updates while CMIndex rebuilds the index, and closes
     * and disposes itself when the work ends.
     */
    public class IndexProgress extends CoreProgressDialog implements IndexListener{
         boolean rangeSet = false;
         int oldTotal = 0;
        public IndexProgress(){
            super(_i18n.getString("RebuildingIndex"), 
                    _i18n.getString("RebuildingIndex"), "", 2, false);
            // The listener is added before init so that updates reported while init runs reach
            // this dialog.
            CMIndex.addIndexListener(this);
            CMIndex.init(true);
            showDialog(1,true);
        }
        /**
         * Sets the progress range from 0 to total whenever rangeSet is false, which happens
         * whenever total differs from oldTotal, then reports the completed units and a localized
         * message such as the pieces for "Completed", 3, "of", 10 and "ofResources" joined by
         * spaces and ending with a period. The dialog hides and disposes itself when completed
         * equals total, for example 10 of 10, or when completed is negative.
         */
        public void updateProgress(int completed, int total){
            
            if (oldTotal != total) rangeSet = false;
            if (!rangeSet) {  
                setRange(0,total);
                rangeSet = true;
            }
            
            // Tell the progress meter the number of units completed.
            updateUnitsCompleted(completed, total);

            updateLowerMessage(_i18n.getString("Completed") + 
                " " + completed + " " + 
                _i18n.getString("of") + " " + 
                total + " " + 
                _i18n.getString("ofResources") + ".");
            
            // We are ready to close the dialog.
            if ((completed == total) || (completed < 0)){
                setVisible(false);
                dispose();
            }
        }
        /**
         * Per-thread progress and thread counts are accepted but not shown.
         */
        public void updateThread(int iThread, int nThreads){
        }
        public void setNumberOfIndexThreads(int i){}
    }

    
    /**
     * Web-only variant: unchecks the places and cmap scopes and checks the web scope. Like
     * handleDefaultQuery, it starts as "Selection Search" and switches the type to "CMap Search"
     * just before starting.
     */
    public void handleWsQueryRequested(MenuItemChosenEvt evt){
        System.out.println("SearchMod::WsQuery");
        
        SearchWnd sw = createSearchWnd();
        if (sw != null){
            
            // Determine the Concept to Search
            CMapComponent cmc = null;
            String searchString = "";
            sw._sp.setWsType("Selection Search");
            
            // The PopupOpener should be a CMapWnd.
            if (evt != null && evt.menuContainer != null 
                    && evt.menuContainer instanceof CMapComponentWndInterface)
            {
                CMapComponentWndInterface cmc_int  = 
                    (CMapComponentWndInterface)evt.menuContainer;
                cmc =  cmc_int.getCMapComponentInFocus();
                
                // Process the selected nodes.
                //b  - true to use Shortest Paths otherwise false
                searchString = processQueryString(cmc, true);               
                if (_xmlMapEncoder != null) {
                    sw._sp.setEncodedCm(_xmlMapEncoder.getEncodedMap());
                }
                
                // pass the web query.
                sw._sp.setRootWebQuery(_wsQuery);
            }

            
            // pass CMC to window.
            sw._sp.setCMC(cmc);
            sw._sp.setQueryField(searchString);
            
            // only checkboxes that should be selected go here
            sw._rp._placesCheckBox.setSelected(false);
            sw._rp._cmapCheckBox.setSelected(false);
            sw._rp._webCheckBox.setSelected(true);
            
            // Kick It Off.
            sw.startApp();
            if (searchString != "") {
                sw._sp.setWsType("CMap Search");
                sw._sp.startSearch(false);
            }
        }
    }
    
    /**
     * Finds the server info of the place above the given view node,
     * or null if there is none.
     */
    public ServerInfo findPlaceServerInfo(ViewNode theNode) {
        // Walks up the tree one parent at a time and checks the parent, not the node itself. For
        // example, for Folder B inside Folder A inside a place, A is not a place, so the method
        // recurses on A, whose parent is the place, and returns that place's server info. Reaching
        // a node with no parent gives null, which callers treat as local My Cmaps content.
        ViewNode myParent = (ViewNode)theNode.getParent();
        if(myParent == null) return null;
        if (myParent instanceof PlaceNode) {
            PlaceNode pn = (PlaceNode)myParent;
            return pn.getServerInfo();
        }
        return findPlaceServerInfo(myParent);
    }
    
    /**
     * Opens a search restricted to the selected folder-browser nodes. It first gathers the
     * selection from the tree or the thumbnail table, then turns each node into a root folder, a
     * server and a display name, and finally converts these into scope checkboxes, restrictions
     * and location rows. With nothing selected, it asks the folder browser whether the current
     * view is local or remote instead. The search is not started; the window is only shown.
     */
    public void hndlPopupSearchThisServer(MenuItemChosenEvt evt){
        Vector selectedNodes = null;
        boolean myCmapsSelected = false;
        
        // Only popup containers are handled; other menu containers return before any window is
        // created.
        if (!(evt.menuContainer instanceof CorePopup)) return;
        
        CorePopup cp  = (CorePopup)(evt.menuContainer);
        Component m_comp = cp.getPopupComponent();
        
        // Tree selection gives paths whose last component is the node. Any other popup component
        // leaves selectedNodes null and falls through to the local/remote check.
        if (m_comp instanceof FBTree) {
            TreePath[] selected = ((FBTree)m_comp).getSelectionPaths();
        
            // There are no paths.
            if (selected == null || selected.length < 1) selectedNodes = null;
            else {
                selectedNodes = new Vector(selected.length);
                for (int i = 0; i < selected.length; i++) {
                    selectedNodes.add(selected[i].getLastPathComponent());
                }
            }
            
        } else if (m_comp instanceof FBThumbTable) {
            List l = ((FBThumbTable)m_comp).getSelectedViewNodes();
            if (l.isEmpty()) selectedNodes = null;
            else selectedNodes = new Vector(l);
        }
        
        // The window is created before any place info is fetched, so an abort further down returns
        // with the window created but never started.
        SearchWnd sw = createSearchWnd();
        if (sw == null) return;
        
        if (selectedNodes != null)
        {
            ResourceInfo[] rInfos = new ResourceInfo[selectedNodes.size()];
            ServerInfo[]   sInfos = new ServerInfo[selectedNodes.size()];
            String[]         names = new String[selectedNodes.size()];
            
            // The three arrays are filled in parallel, one slot per selected node, so index i
            // refers to the same node in all of them.
            for (int i = 0 ; i < selectedNodes.size(); i++) {
                Object anObj = selectedNodes.elementAt(i);
                
                // We will use the parent to find out the appropriate place.
                if (anObj instanceof ResourceNode){
                    // A resource is searched through its containing folder or place. A resource
                    // anywhere else becomes null and is counted as My Cmaps.
                    ResourceNode rn = (ResourceNode)anObj;
                    ViewNode parent = (ViewNode)rn.getParent();
                    // Is parent a folder or a PlaceNode.
                    if (parent instanceof FolderNode || parent instanceof PlaceNode){
                        anObj = parent; // Continue processing
                    }
                    else anObj = null; // Resources outside a folder or place are treated as My Cmaps.
                }

                if (anObj != null) {
                    
                    // Handle Place Nodes ...
                    if (anObj instanceof PlaceNode){
                        // The place's root folder is used as the folder restriction, and its place
                        // info is fetched on demand when the node does not have it yet.
                        PlaceNode node = (PlaceNode)anObj;
                        sInfos[i] = node.getServerInfo();
                        PlaceInfo pI = node.getPlaceInfo();
                        if (pI == null) {
                            // Fetch the place info while showing an abortable progress dialog.
                            CoreProgressDialog cpd =
                                 new CoreProgressDialog(_i18n.getString("Search"), 
                                		 _i18n.getString("rootResourceInfoProgress",
                                 new Object[]{node.getServerInfo().getServerName()}), null, 1,
                                    		cp.getComponentsWindow(), true);
                            cpd.showDialog(1, true, 1);
                            // The request is sent with guest credentials and waits for one reply
                            // with no time limit, while an abortable progress dialog is shown. A
                            // reply that carries an exception leaves pI null, and the fetched info
                            // is stored on the node so later searches skip the fetch.
                            GetPlaceInfoEvt upEvt = new GetPlaceInfoEvt(this, node.getServerInfo(),
                                    "guest", "guest", null);

                            try {
                                EventSynchronizer es = new EventSynchronizer(_core, this);
                                es.addEventToPost(upEvt);
                                es.addExpectedReplyEvent( new GetPlaceInfoRepEvt());
                                es.setNrExpectedReplies(1);
                                es.setTimeout( -1);
                                es.go(0, 17);
                                GetPlaceInfoRepEvt repEvt = (GetPlaceInfoRepEvt) es.getReplyEvent();

                                if (repEvt._xcp == null){
                                    pI = repEvt._placeInfo;
                                    node.setPlaceInfo(pI);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                cpd.dispose();
                                
                                // When the user aborted the progress dialog, the whole handler
                                // stops here, whether or not the fetch succeeded.
                                if (cpd.checkAbort()) return;
                                
                            }
                        }
                    
                        // A place whose info could not be fetched still keeps its server, so the
                        // search is limited to that server without a folder.
                        if (pI != null) rInfos[i] = pI.getRootFolderInfo();
                        else rInfos[i] = null;
                        names[i] = sInfos[i].getServerName();
                    } 
                    // Handle Folder Nodes ...
                    else if (anObj instanceof FolderNode) {
                        // For a folder node the folder itself is the restriction, and its server
                        // comes from the nearest place above it.
                        FolderNode fn = (FolderNode)anObj;
                        rInfos[i] = fn.getResourceInfo();
                        sInfos[i] = findPlaceServerInfo(fn);
                        if (sInfos[i] == null) names[i] = "My Cmaps";
                        else names[i] = sInfos[i].getServerName();
                        // The display name wraps the label in quotes, for example a folder
                        // labelled Notes under no place becomes "Notes" on My Cmaps.
                        names[i] = "\"" + fn.getLabel() + "\"" + " on " + names[i];
                    }
                } 
                else {
                    // myCmaps() should be local to the users machine.
                    rInfos[i] = null;
                    sInfos[i] = null; 
                    names[i] = "My Cmaps";
                    myCmapsSelected = true;
                } 
            }
    
            // These defaults are changed by each pass of the loop below, so the last selected node
            // decides the final checkbox states.
            sw._rp._placesCheckBox.setSelected(false);
            sw._rp._cmapCheckBox.setSelected(true);
            sw._rp._webCheckBox.setSelected(false);
            
            // Initialize all Restrictions ...
            sw._rp._myCmapsRestriction = false;
            sw._rp._placesRestriction = false;
            // The folder restriction gets one entry per node, with null for nodes without a
            // folder, which keeps it index-aligned with the arrays. Any node with a folder selects
            // the restrict-search button.
            for (int i = 0; i < rInfos.length; i++) {
                String resId;
                if (rInfos[i] != null) {
                    resId = rInfos[i].getResourceId().toString();
                    sw._rp._folderRestriction.add(resId);
                    // We have set a folder 
                    sw._rp.restrictSearchButton.setSelected(true);
                }
                else {
                    sw._rp._folderRestriction.add(null);
                    resId = null;
                }
    
                // A null server with a folder means a local folder, which is restricted to the
                // private server's id. A null server with no folder is unrestricted, and the cmap
                // scope stays checked only when exactly one node was selected.
                if(sInfos[i] == null) {
                    // We have a null server. This means we have a folder or a select-all.
                    // A local folder restricts the search to My Cmaps.
                    if (resId != null){
                        String svrId = PrivServer.getPrivServer().getServerId().toString();
                        sw._rp._serverRestriction.add(svrId);
                        sw._rp._myCmapsRestriction = true;
                        sw._rp._cmapCheckBox.setSelected(myCmapsSelected);
                    } else {
                        // Unlimited scope.
                        sw._rp._cmapCheckBox.setSelected(selectedNodes.size() == 1);
                    }
                } else if (sInfos[i] != null) {
                    // We have selected something from a place so we want only to search here.
                    String svrId = sInfos[i].getServerId();
                    // Remote content restricts the search to that server, unchecks the places
                    // scope, and checks the cmap scope only if some My Cmaps entry was also
                    // selected.
                    sw._rp._serverRestriction.add(svrId);
                    sw._rp._placesRestriction = true;
                    sw._rp._placesCheckBox.setSelected(false);
                    sw._rp._cmapCheckBox.setSelected(myCmapsSelected);
                    sw._rp.restrictSearchButton.setSelected(true);
                }
                
                // Lots and lots of summary for the user.
                if ((rInfos[i] != null || sInfos[i] != null )) {
                    // A null folder arg means that the folder is not important or ignored
                    // A null Serverinfo arg means that the server is not important or ignored
                    // A String name ( the last arg )  is for display only.
                    ( (LocationTableModel) sw._rp._locationTable.getModel()).addLocation(
                            new SearchLocation(rInfos[i],sInfos[i],_core, this, names[i]));
                }
            }
            // Revalidates the scope panel after the location rows were added, then shows the
            // window.
            sw._rp.validate();
            sw.startApp();
        }
        else
        {
            try {
                // With no usable selection, the folder browser is asked synchronously for its
                // selected view node. A local node searches cmaps only and a remote node searches
                // places only; on any failure both scopes are checked.
                GetSelectedViewNodeEvt gsvne = new GetSelectedViewNodeEvt();
                EventSynchronizer es = new EventSynchronizer(_core, this);
                es.addEventToPost(gsvne);
                es.addExpectedReplyEvent( new GetSelectedViewNodeRepEvt());
                es.setNrExpectedReplies(1);
                es.setTimeout( -1);
                es.go(0, 17);
                GetSelectedViewNodeRepEvt repEvt = (GetSelectedViewNodeRepEvt) es.getReplyEvent();
    
                if(repEvt._isLocal){
                    // We are local
                    sw._rp._cmapCheckBox.setSelected(true);
                    sw._rp._placesCheckBox.setSelected(false);
                } else {
                    // Were remote.
                    sw._rp._cmapCheckBox.setSelected(false);
                    sw._rp._placesCheckBox.setSelected(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sw._rp._cmapCheckBox.setSelected(true);
                sw._rp._placesCheckBox.setSelected(true);
            }
                
            sw._rp._webCheckBox.setSelected(false);
            sw.startApp();
        }
    }
    

    /**
     * Returns the names of the resources in a local folder,
     * including those inside its projects.
     */
    public Vector getResourcesInFolder(String folderID){
        
        // Recurses into every entry whose major MIME type is "x-nlk-project", adding the project's
        // contents before its own name. For example, a table of contents [P, M], where project P
        // holds N, gives [N, P, M]. Ordinary entries contribute only their names.
        Vector myResults = new Vector();
        Vector myResourceNames = new Vector();
        ObjectId oid = new ObjectId(folderID);
        PrivServer ps = PrivServer.getPrivServer();
        try {
            Vector folderResults = ps.getFolderTOC(oid);
            Enumeration folderResultsEnum = folderResults.elements();
            while (folderResultsEnum.hasMoreElements()) {
                ResourceInfo resInfo = (ResourceInfo)folderResultsEnum.nextElement();
                MIMEType mT = resInfo.getResourceMIMETypeRef();
                String maj = mT.getMajorType();
                String min = mT.getMinorType();
                if(maj.equals("x-nlk-project")){
                    String resID = resInfo.getResourceId().toString();
                    myResourceNames.addAll(getResourcesInFolder(resID));
                }
                myResourceNames.add(resInfo.getResourceName());
          }
        } catch (ResioXcp xcp) {
            // A failed table-of-contents read is printed, and the names collected so far are still
            // returned.
            System.out.println("Exception getting folder toc from privserver " + xcp);
        }
        return myResourceNames;
    }
    
    /**
     * Splits a comma-separated result line into tab-separated columns.
     */
    public String parseCR(String aResultString) {
        // Traces "A1|B,My*Map,cmap,mod,user": the id is everything before the first "|" ("A1"),
        // the next comma token "|B" is discarded, the name becomes "My" tab "Map", and the rest
        // are type, date and user. The result is "A1", "cmap", "mod", "user" and "My" tab "Map"
        // joined by tabs. Input with too few tokens makes StringTokenizer throw
        // NoSuchElementException.
        String tableEntry = "";
        String cmapId = "";
        String cmapName = "";
        String userName = "";
        String modifyDate = "";
        String resType = "";
        StringTokenizer st = new StringTokenizer(aResultString,",");
        // Switching the delimiter set on this call makes the tokenizer stop at the first "|"
        // rather than at a comma, and the later calls switch back to commas.
        cmapId = st.nextToken("|");
        st.nextToken(",");
        cmapName = (st.nextToken(",")).replaceAll("\\*","\t");
        resType = st.nextToken(",");
        modifyDate = st.nextToken(",");
        userName = st.nextToken(",");
        tableEntry = cmapId+"\t"+resType+"\t"+modifyDate+"\t"+userName+"\t"+cmapName;
        return tableEntry;
    }

    /**
     * Popup search over the map selection, with places and cmaps checked and the web scope
     * unchecked. The container must be a CorePopup whose component is a CMapComponent, or the
     * casts fail. The search is started before the component is passed to the panel.
     */
    public void hndlPopupConceptQueryRequested(MenuItemChosenEvt evt){
        String searchString = processQueryString(evt);
        if (searchString != "") {
            SearchWnd sw = createSearchWnd(searchString, "Selection Search");
            if (sw != null) {
                sw.startApp();
                sw._sp.startSearch(false);
                
                // We should set the CMC as this could be context based
                // on Concept Relations now.
                CMapComponent cmc = null;
                if (evt != null && evt.menuContainer != null 
                        && evt.menuContainer instanceof CorePopup)
                {
                    cmc = (CMapComponent)(((CorePopup)evt.menuContainer).getPopupComponent());
                }
                sw._sp.setCMC(cmc);
            }
        } else {
            System.out.println("Nothing to Search for.");
        }
    }
    
    /**
     * Checks the web scope on top of the defaults of createSearchWnd and takes the component from
     * either a concept map window or a popup. The component is set before startApp and
     * startSearch.
     */
    public void hndlDefaultQueryRequested(MenuItemChosenEvt evt){
        
        // We are using default query to do a web search.
        String searchString = processQueryString(evt);
        if (searchString != "") {
            SearchWnd sw = createSearchWnd(searchString, "CMap Search");
            if (sw != null) {
                // Here is the Web Search stuff.
                sw._rp._webCheckBox.setSelected(true);
                
                // Here is the context based query stuff. 
                // We pass the cmap component to the searchpanel.
                CMapComponent cmc = null;
                if (evt != null && evt.menuContainer != null)
                {
                    if (evt.menuContainer instanceof CMapComponentWndInterface) {
                        CMapComponentWndInterface cmci = 
                            (CMapComponentWndInterface)evt.menuContainer;
                        cmc = cmci.getCMapComponentInFocus();
                    } else if (evt.menuContainer instanceof CorePopup) {
                        CorePopup cp = (CorePopup)evt.menuContainer;
                        cmc = (CMapComponent)cp.getPopupComponent();
                    }
                }
                sw._sp.setCMC(cmc);
                sw.startApp();
                
                // Start the search once everything is set.
                sw._sp.startSearch(false);
            }   
        } else {
            System.out.println("Nothing to Search for.");
        }
    }
    
    /**
     * Web-only popup search. Passing false makes the root query list all selected concepts in one
     * bracket instead of one shortest path per concept.
     */
    public void hndlPopupConceptWsRequested(MenuItemChosenEvt evt) {
        String searchString = processQueryString(evt, false);
        if (searchString != "") {
            SearchWnd sw = createSearchWnd(searchString, "Selection Search");
            if (sw != null) {
                
                // Face It, this is a Web Search.
                sw._rp._placesCheckBox.setSelected(false);
                sw._rp._cmapCheckBox.setSelected(false);
                sw._rp._webCheckBox.setSelected(true);
                
                // Set the Query Type.
                sw._sp.setWsType("Selection Search");
                // We should set the CMC as this could be context based
                // on Concept Relations now.
                CMapComponent cmc = null;
                if (evt != null && evt.menuContainer != null)
                {
                    if (evt.menuContainer instanceof CMapComponentWndInterface) {
                        CMapComponentWndInterface cmci = 
                            (CMapComponentWndInterface)evt.menuContainer;
                        cmc = cmci.getCMapComponentInFocus();
                    } else if (evt.menuContainer instanceof CorePopup) {
                        CorePopup cp = (CorePopup)evt.menuContainer;
                        cmc = (CMapComponent)cp.getPopupComponent();
                    }
                }
                sw._sp.setCMC(cmc);
                sw.startApp();
                
                // Start the search once everything is set.
                sw._sp.startSearch(false);
            }
        } else {
            System.out.println("Nothing to Searh for.");
        }
    }  

    /**
     * Web search for related material, using shortest paths for the root query and wrapping the
     * plain query in the localized "wrPrefix" and "wrSuffix" strings.
     */
    public void hndlPopupConceptWsRelatedRequested(MenuItemChosenEvt evt) {
        // All the work happens in processQueryString
        String searchString = processQueryString(evt, true);
        if (searchString != "") {
            SearchWnd sw = createSearchWnd(searchString, "CMap Search");
            if (sw != null) {


                // Process the queryText.
                sw._sp.setQueryField(_i18n.getString("wrPrefix") + searchString + _i18n.getString("wrSuffix"));
                
                // Face It, this is a Web Search.
                sw._rp._placesCheckBox.setSelected(false);
                sw._rp._cmapCheckBox.setSelected(false);
                sw._rp._webCheckBox.setSelected(true);
                
                // We should set the CMC as this could be context based
                // on Concept Relations now.
                CMapComponent cmc = null;
                if (evt != null && evt.menuContainer != null)
                {
                    if (evt.menuContainer instanceof CMapComponentWndInterface) {
                        CMapComponentWndInterface cmci = 
                            (CMapComponentWndInterface)evt.menuContainer;
                        cmc = cmci.getCMapComponentInFocus();
                    } else if (evt.menuContainer instanceof CorePopup) {
                        CorePopup cp = (CorePopup)evt.menuContainer;
                        cmc = (CMapComponent)cp.getPopupComponent();
                    }
                }
                sw._sp.setCMC(cmc);
                sw.startApp();

                // Startup the search after the above.
                sw._sp.startSearch(false);
            }
        } else {
            System.out.println("Nothing to Searh for.");
        }
    }
    
    
    /**
     * Defaults to the shortest-path form of the root query.
     */
    private String processQueryString(MenuItemChosenEvt evt) {
        return processQueryString(evt, true);
    }
    
    
    /**
     * Expects a CorePopup container whose popup component is the concept map component; other
     * containers make the casts fail.
     */
    private String processQueryString(MenuItemChosenEvt evt, boolean b) {
        String conceptSearchString = "";
        String labelString = "";
        // This will return the concepts and linking phrases, including cross-linking phrases.
        CMapComponent cmc = (CMapComponent)(((CorePopup)evt.menuContainer).getPopupComponent());
        return processQueryString(cmc, b); 
    }
    
    /**
     * Builds the plain query from the labels of the selected entities, and as side effects
     * replaces _xmlMapEncoder and _wsQuery with values for the current selection. The component
     * must hold a graphical map, since its model is read with no null check. The selection is
     * enumerated twice, once to collect root concepts and once to build the quoted label string.
     */
    private String processQueryString(CMapComponent cmc, boolean b) 
    {
        // 1. For all selected concepts.
        //      Add label to cTextQueryString.
        //      Add concept to the multimap
        // 2. For all selected linkingPhrases
        //      Add label to pTextQueryString
        // 3. Find a set of shortest paths for this multimap/roots.
        // 4. Encode the cmap
        // 5. Return the components of 1,2,3.
        
        String conceptSearchString = "";
        String linkingPhraseString = "";
        boolean clearFieldFirst = false;

        ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
        Enumeration entities = cmc.getSelectedGraphicalEntitys();
        
        // For creating a list of roots.
        Vector roots = new Vector();
        Vector rootIDs = new Vector();
        
        // Maps concept labels to concepts.
        Hashtable mh = new Hashtable();
        // Concepts are looked up by label, so concepts sharing a label all map to the last one
        // enumerated.
        for(Enumeration e = cm.getConceptRefs(); e.hasMoreElements();){
            Concept c = (Concept)e.nextElement();
            mh.put(c.getLabel(), c);
        }
        
        // Always apply the concept and concept phrases.
        Object selected;
        while (entities.hasMoreElements()){
            selected = entities.nextElement();
            if (selected instanceof GraphicalConcept) {
                GraphicalNode gn = (GraphicalNode) selected;        
                String label = gn.getNodeLabel();
                // Only graphical concepts become roots. A concept with a blank or "????" label
                // sets clearFieldFirst instead, which matters only when nothing else is collected.
                if (validateLabel(label)) {
                    // Add to multimap paths
                    rootIDs.add(label);
                    
                    Concept c = (Concept) mh.get(label);
                    System.out.println("Adding selected concept " + label + " with concept " + c);
                    roots.add(c);
                } else {
                    System.out.println("Selected concept has an empty label.");
                    clearFieldFirst = true;
                }
            }
        }
        
        // Process Web Query.
        // Create XMLMap, Encode XML Map
        _xmlMapEncoder = null;
        // Both fields are cleared first, so a call with an empty selection leaves no encoder and
        // an empty root query behind for the window setup.
        _wsQuery = "";
        Enumeration selectedObjects = cmc.getSelectedGraphicalEntitys();
        if (selectedObjects.hasMoreElements()) {
            _xmlMapEncoder = new XmlMapEncoder(cmc);
            
            EnhancedMapEncoder enmap  = new EnhancedMapEncoder(cmc);

            // The encoder and root query are built once per call, before the label loop, and only
            // when the selection is not empty.
            _wsQuery = this.getRoots(enmap, roots, b);
            System.out.println("The web query is " + _wsQuery);
        }
        // Linking phrases go to their own string and every other graphical node to the concept
        // string. Each label is punctuation-stripped and quoted, followed by a space.
        while (selectedObjects.hasMoreElements()) {

            GraphicalEntity ge = (GraphicalEntity)selectedObjects.nextElement();
            
            if (ge instanceof GraphicalLinkingPhrase) {
                GraphicalLinkingPhrase gl = (GraphicalLinkingPhrase) ge;
                if (validateLabel(gl.getNodeLabel())) {
                    linkingPhraseString += "\"" + stripChars(gl.getNodeLabel()) + "\" ";
    
                }
            }
            else if (ge instanceof GraphicalNode) {
                GraphicalNode gn = (GraphicalNode) ge;
                if (validateLabel(gn.getNodeLabel())) {
                    conceptSearchString += "\"" + stripChars(gn.getNodeLabel()) + "\" ";
                }
            }
        }
        String searchString = "";
        // Concepts come first, then a space and the linking phrases. For example, the concept
        // "Water" with the phrase "flows-to" gives "Water" and "flows to" each in quotes,
        // separated by two spaces, with a trailing space.
        if (conceptSearchString != "") searchString = conceptSearchString;
        if (linkingPhraseString != "") searchString += " " + linkingPhraseString;
        System.out.println("Search String: " + searchString);
        // When only empty-labelled concepts were selected, a pair of quote characters is returned,
        // so callers treat the query as present rather than empty.
        if (searchString == "" && clearFieldFirst) searchString = "\"\"";
        return searchString;
    }
    
    /**
     * Rejects labels that are blank after trimming, and the literal placeholder "????".
     */
    private boolean validateLabel(String aLabel){
        if ((aLabel.trim().length() == 0) || (aLabel.equals("????"))) {
            return false;
        }
        return true;
    }

    /**
     * Builds a query of the selected roots: with b set, the first shortest
     * path of each root in brackets, otherwise all roots in one bracket.
     * @param eM encoder of the concept map
     * @param rootConcepts the selected concepts
     * @param b true to use the shortest paths
     * @return expression of selected roots
     */
    public String getRoots(EnhancedMapEncoder eM, Vector rootConcepts, boolean b){
        // With b false and roots X and Y, the result is an open parenthesis, a bracket holding "X"
        // and "Y" in quotes, and a closing parenthesis, all separated by spaces. With b true, each
        // root appends its own bracket holding the labels of its first shortest path, so two roots
        // give two brackets inside the parenthesis. With b true and no roots, the result is just
        // the parentheses.
        String queryRoot = "( ";
        if (b) {
            for (Enumeration e = rootConcepts.elements(); e.hasMoreElements();){
                Concept cthis = (Concept) e.nextElement();
                // Only the first path that the encoder returns for each root is used; any other
                // paths are ignored.
                Vector currentPath = (Vector) eM.getShortestPaths(cthis).get(0);
                String currentPathString = queryRoot + " [ ";
                for(Enumeration ee = currentPath.elements(); ee.hasMoreElements();){
                    Concept c = (Concept) ee.nextElement();
                    currentPathString += "\"" + c.getLabel() + "\" ";
                }
                queryRoot = currentPathString + "] ";
            }
            
        } else {
            String currentPathString = queryRoot + " [ ";
            for(Enumeration ee = rootConcepts.elements(); ee.hasMoreElements();){
                Concept c = (Concept) ee.nextElement();
                currentPathString += "\"" + c.getLabel() + "\" ";
            }
            queryRoot = currentPathString + "] ";
        }
        
        queryRoot += " )";
        return queryRoot;
    }
 
    
    /**
     * Replaces each character that is not a letter, digit, space or underscore with a space, so
     * the length never changes; for example "3-dimensions" becomes "3 dimensions" and "a.b_c"
     * becomes "a b_c".
     */
    public String stripChars(String aLabel){
        // Strip the punctuation characters and replace with spaces.
        // Means that 3-dimensions would be two words.
        String returnString = aLabel;
        StringBuffer myString = new StringBuffer(returnString);
        for (int i = 0; i < myString.length(); i++){
            // Split on alphanumerics
            if ((!Character.isLetterOrDigit(myString.charAt(i))) && 
                    (myString.charAt(i) != ' ') && (myString.charAt(i) != '_')){
                myString.deleteCharAt(i);
                myString.insert(i, ' ');
            }
        }
        return myString.toString();
    }
    
    
    /**
     * Fetches places as a guest and returns a flat list of alternating server name and host name,
     * for example two places give four entries: name1, host1, name2, host2. On failure the list is
     * empty, and each host is printed to the console.
     */
    public Vector getServers(){
        // New event based interface.
        FolderFetcher ff = new FolderFetcher(_core,this);
        Vector v2 = null;
        try{
          v2 = ff.getPlaces("guest", "guest", null);
        } catch (Exception e) {
            System.out.println("stack trace in " + "IndexerMod::handleIndexRequested");
            e.printStackTrace();
        }

        System.out.println("Servers :");
        Vector places = new Vector();
        if (v2 == null) {
            return places;
        }
        Enumeration select = v2.elements();
        while (select.hasMoreElements()) {
            PlaceInfo pl = (PlaceInfo) select.nextElement();
            ServerInfo s = pl.getServerInfoRef();
            System.out.println("    " + s.getHostName());
            places.add(s.getServerName());
            places.add(s.getHostName());
        }
        return places;
    }
    
    /**
     * Reads the encoder and root query left by the most recent processQueryString call, so callers
     * must build the query first. It sets the query text and type and defaults the scopes to
     * places and cmaps with the web scope unchecked.
     */
    private SearchWnd createSearchWnd(String queryText, String queryType){
        SearchWnd sw = this.createSearchWnd();
        if (sw != null) {

            // Pass the encoded map of the last query, if any.
            if (_xmlMapEncoder != null){
                sw._sp.setEncodedCm(_xmlMapEncoder.getEncodedMap());
            }
            

            // Process the query text here.
            sw._sp.setRootWebQuery(_wsQuery);

            sw._sp.setQueryField(queryText);
            sw._sp.setWsType(queryType);
            // only checkboxes that should be selected go here
            sw._rp._placesCheckBox.setSelected(true);
            sw._rp._cmapCheckBox.setSelected(true);
            sw._rp._webCheckBox.setSelected(false);
        }
        return sw;
    }

    /**
     * Asks the core for a new SearchWnd. A failure is printed and yields null, which each caller
     * checks before using the window.
     */
    private SearchWnd createSearchWnd(){
        SearchWnd sw = null;
        try {
            
            sw = (SearchWnd)_core.createWnd("SearchWnd", false);
                        
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sw;
    }
    

    /**
     * Assigned in initialize and used by every menu registration and event post.
     */
    private  Core _core = null;

    // Encoder of the concept map of the last query, or null if nothing was selected.
    private XmlMapEncoder _xmlMapEncoder;
    
    // Web query of the selected roots, built by processQueryString.
    protected String _wsQuery;
}
