/*
 * Adds an autolayout command to concept map windows and runs a graph layout on either the whole
 * map or only its selected nodes. Choosing the menu item takes a snapshot of the current layout,
 * builds graphs from the map through GraphsFromCmap and shows AutolayoutDialog. The dialog's
 * settings are then stored back in _aparams for the next run. TryNewLayout, RestoreOrigLayout and
 * okayed work on the per-run fields that graphsFromCmap fills and clearGlobalVars empties. Other
 * modules can also ask for a layout by posting an AutolayoutReqEvt. Every layout change is applied
 * by posting a CMapModifyLayoutEvt through an EventSynchronizer that expects one reply.
 */
package nlk.autolayout;

import core.base.Core;
import core.base.CoreCnt;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.WndOpenedEvt;
import core.util.EventSynchronizer;
import core.util.ImageLoader;
import core.util.SysUtils;

import edu.uwf.ds.graph.AutoLayout;
import edu.uwf.ds.graph.AutolayoutParameters;
import edu.uwf.ds.graph.Edge;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;
import edu.uwf.ds.graph.hvInfo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.Node;
import nlk.cmap.CMapWnd;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.autolayout.AutolayoutReqReplyEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapModifyLayoutEvt;
import nlk.event.cmap.GCMapModifiedLayoutEvt;
import nlk.navtool.CMapContextView;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.GeneralUtils;
import nlk.util.i18nWrapper;

public class AutolayoutMod extends CoreCnt implements Module , ALDlgCaller {

    /**
     * Maps the nodes taken from the map; its size is what nNodes() returns, so it must be filled
     * by graphsFromCmap first.
     */
    protected Hashtable _nodeIdMapper;
    protected GraphsFromCmap _gfromc;
    protected Graph _cmapGraph;
    /**
     * Graph of the selected nodes only; it is laid out when apply-to-selection is both enabled and
     * chosen.
     */
    protected Graph _selGraph;
    protected AutolayoutDialog _ADialog;
    protected Vector _inBigNodes;
    protected GraphicalConceptMap _GCMap;
    protected CMapComponent _CMComp;
    protected int _canvasW, _canvasH; // info about the whole canvas
    protected double _baryX = 0, _baryY = 0; // barycenter of selected nodes
    /**
     * Count of selected nodes; it decides which selection options the dialog offers.
     */
    protected int _nselected = 0;
    /**
     * Built lazily by getNavTool and reset for each menu run; doAutolayout refreshes it only when
     * it exists.
     */
    protected CMapContextView _navTool = null;
    private Core _core;
    private AutolayoutMod _thisModule;
    private String _moduleName;
    private String _moduleInfo;
    private String _version;
    private String _description;
    private String _authorEmailAddress;
    /**
     * Layout as it was before the first try of a run; kept across tries so RestoreOrigLayout
     * returns to the state before the dialog opened.
     */
    protected RestoreInfoCMapLayout _origLayout = null;
    protected RestoreInfoCMapLayout _newrLayout = null;
    /**
     * Outlives each run, so the dialog reopens with the settings last read from it.
     */
    public AutolayoutParameters _aparams;
    protected JFrame _parentFrame = null;
    //
    // INTERNATIONALIZATION
    //
    protected static i18nWrapper _i18n = new i18nWrapper("nlk.autolayout.encodings.AutolayoutMod");

    /**
     * Looks up a localized string in the module's i18n bundle; the constants below are resolved
     * once, when the class loads.
     */
    protected static String intl(String in) {
        return _i18n.getstr(in);
    }; // intl()
    
    protected static final String FORMAT           = intl("Format");
    protected static final String AUTOLAYOUT       = intl("Autolayout");
    protected static final Dimension BUTTON_SIZE   = GeneralUtils.BUTTON_SIZE;

    public AutolayoutMod() {
	_thisModule   = this;
	_moduleInfo   = "Autolayout Module";
	_moduleName   = this.getName();
	// getName and getDescription use intl, which relies on the static bundle that is already
	// created at this point.
	_description  = getDescription();
	_version      = "$Revision: 1.89 $";
	_authorEmailAddress = "devteam@mail.example";
    }

    /**
     * Must run before addMenus and addEvtHandlers, because both of them use _core.
     */
    public void initialize(Core core) throws Exception {
	if (core == null) throw new NullPointerException("core");
	_core = core;
	_aparams=new AutolayoutParameters();
	_aparams._verbose=false;
    }

    public String getName() {
	return intl("Module_Name");
    }

    public String getVersion() {
	return _version;
    }

    public String getDescription() {
	String s = intl("Module_Description");
	// Falls back to a fixed English text when the bundle has no entry.
	return s == null ? "Provides autolayout functionality" : s;
    }


    public void registerDSTypes() throws Exception {
        // no DS types to register
    }

    public void registerPopupTypes() throws Exception {
        // no Popup types to register
    }

    public void addMenus() throws Exception {
        
        // If adding the Format menu fails, this is only logged, and the item below is still added
        // under the "Format/" path.
        try {
            MenuParams parms = new MenuParams(FORMAT, 2000, KeyEvent.VK_O);
            _core.addWndMenu(this, "CMapWnd", 
                             "Format", parms);
        }
        catch (Exception e) {
            msg("AutolayoutMod is not adding the Format menu for CMapWnd");
        }

        // Ctrl or Cmd+L, depending on the platform meta mask. The item path must match the one
        // used in addEvtHandlers and in setAutolayoutMenuItemStatusFor.
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_L, SysUtils.metaMask());
        MenuItemParams itemParams =new MenuItemParams(AUTOLAYOUT + "...", 
                                    5000, ks);
        _core.addWndMenuItem(this, "CMapWnd", 
                "Format/" + AUTOLAYOUT + "...", 
                itemParams);
    }

    public void addEvtHandlers() throws Exception {

        // The same priority is used for every registration below.
        int priority = 17;

        // The AutolayoutMod provides a service,
        // which is triggered via a request event.
        // The request event handler calls 'doAutolayout()'.
        _core.registerForModuleEvt(this,
                                   new AutolayoutReqEvt(),
                                   this, "handleAutolayoutReqEvt", priority
        );

        //---------------------------------------------------------------------
	// when selected, the Autolayout menu brings up the autolayout dialog
        //---------------------------------------------------------------------
        _core.registerForWndMenuItemEvt(this,
                "CMapWnd",
                "Format/" + AUTOLAYOUT + "...",
                new MenuItemChosenEvt(), _thisModule, "AutolayoutMenuItemHandler", 
                priority);

        //---------------------------------------------------------------------
        // The Autolayout Menu Item is greyed-out when the CMap is empty.
        // For this purpose, the presence of concepts or linking phrases
        // in the CMap is checked whenever the CMap or its selection changes.
        //---------------------------------------------------------------------
	_core.registerForWndMenuItemEnableVoting(this,
	        "CMapWnd",
	        "Format/" + AUTOLAYOUT + "...",              
                false);

        // Update the menu item when the CMap data structure changes
        _core.registerForModuleEvt(this,
	        new CMapDSChangedEvt(),
	        this, "CMapDSChangedEvtHandler", priority);

        // Update the menu item when nodes or lines are (un)selected
        _core.registerForModuleEvt(this,
	  		   new CMapEntitySelectionEvt(),
                           this, "CMapEntitySelectionEvtHandler", priority);


        // Update the menu item when a CMapWnd is opened
        _core.registerForWndEvt(this, "CMapWnd",
                new WndOpenedEvt(), this, "CMapWndOpenedEvtHandler", priority); 
    }

    public void addDSInstances() throws Exception {

    }

    public void getFromCore() throws Exception {

    }

    public void initCompleted() {
    }

    public boolean okToTerminate() {
        // no objections to termination
        return true;
    }

    public void preliminaryCleanup() throws Exception {
        // no prelim cleanup reqd
    }

    public void finalCleanup() {
        // no final cleanup reqd
    }

    /**
     * Returns the author(s) email address.
     */
    public String getAuthorAddress() {
        return _authorEmailAddress;
    }

    public void CMapDSChangedEvtHandler(CMapDSChangedEvt evt) {
        setAutolayoutMenuItemStatusFor(evt._cmapComp);
    }


    public void CMapEntitySelectionEvtHandler(CMapEntitySelectionEvt evt) {
        setAutolayoutMenuItemStatusFor(evt._cmapComp);
    }

    public void CMapWndOpenedEvtHandler(WndOpenedEvt evt) {
        msg("Handling CMapWndOpenedEvt");
        // The cast holds because this handler is registered only for CMapWnd windows.
        CMapWnd wnd  = (CMapWnd)evt._coreWnd;
        CMapComponent cmapComp = wnd.getCMapComponentInFocus();
        setAutolayoutMenuItemStatusFor(cmapComp);
    }

    /**
     * Votes the menu item enabled when concepts plus linking phrases add up to more than zero; for
     * example, 0 concepts and 2 linking phrases give 2, so it is enabled. A component with no
     * containing window casts no vote. Any exception is printed and leaves the earlier vote as it
     * was.
     */
    private void setAutolayoutMenuItemStatusFor(CMapComponent cmapComp) {
        try {
            CoreWnd containerCoreWnd = cmapComp.getContainingCoreWnd();
            if (containerCoreWnd != null) {
                GraphicalConceptMap graphicalCMap = cmapComp
                .getGraphicalConceptMapRef();
                ConceptMap cmap= graphicalCMap.getConceptMapRef();
                int size = cmap.getNumConcepts() + cmap.getNumLinkingPhrases();
                if (size > 0) {
                    containerCoreWnd.setMenuItemEnableVote(this, 
                            "Format/" + AUTOLAYOUT + "...",
	                        true);
                } // if
                else {
                    containerCoreWnd.setMenuItemEnableVote(this, 
                	            "Format/" + AUTOLAYOUT + "...",
    	                        false);
                } // else

            } // if
        } // try
        catch(Exception e) {
	    e.printStackTrace();
        }
    }


    /**
     * Brings up the autolayout dialog for the CMap in focus
     * of the menu container.
     */
    public synchronized void AutolayoutMenuItemHandler(MenuItemChosenEvt event) {

        // Containers that don't implement the component-window interface are ignored.
        if (!(event.menuContainer instanceof CMapComponentWndInterface)) return;

      try {
           
	msg("Autolayout Menu Item was selected");
        // bring up  the autolayout dialog
        _navTool = null;
        CMapWnd menuContainer = (CMapWnd) event.menuContainer;
	_parentFrame = menuContainer.getDialogParentFrame();
        _CMComp = menuContainer.getCMapComponentInFocus();
        _GCMap = _CMComp.getGraphicalConceptMapRef();
        // Snapshot taken before any layout runs; RestoreOrigLayout and okayed both depend on it.
        _origLayout = new RestoreInfoCMapLayout(_GCMap);
        graphsFromCmap();
        // An empty map shows a message and returns straight from inside the try block.
        if (nNodes() == 0) {
	      msgDlg(intl("Autolayout_message"), intl("No_nodes"));
	      return;
	}
        // Laying out only the selection needs at least two selected nodes, and it is preselected
        // whenever it is allowed. Keeping the selection on top needs one. With one selected node,
        // only the second option is offered.
        _aparams._applyToSelOnlyEnabled = (_nselected > 1);
        _aparams._applyToSelOnly = (_aparams._applyToSelOnlyEnabled);
        _aparams._selOnTopEnabled = (_nselected > 0);
        _ADialog = new AutolayoutDialog(_thisModule );
        _ADialog.setDialogValuesFromParams(_aparams);
        _ADialog.setVisible(true);
	// Settings are read back after setVisible returns and kept for the next time the dialog opens.
	_aparams = _ADialog.getParamsFromDialog();

	_aparams._verbose = false;
      } // try

      catch(Exception e) {
		msg("Xcp running Autolayout menu item handler");
		e.printStackTrace();
		if (_ADialog != null) {
		    _ADialog.setVisible(false);
		}
      }
      // Releases the references to this run's map, graphs and layouts.
      clearGlobalVars();

    } // MenuItemChosen handler

    private void clearGlobalVars() {
        _ADialog = null;
        _cmapGraph = null;
        _selGraph = null;
        _CMComp = null;
        _GCMap = null;
        _navTool = null;
        _nodeIdMapper = null;
        _inBigNodes = null;
        _origLayout = null;
        _newrLayout = null;
        _parentFrame = null;
        _gfromc = null;
    }

    /**
     * Synchronized like the menu handler, so the two cannot interleave on the shared per-run
     * fields.
     */
    public synchronized void handleAutolayoutReqEvt(AutolayoutReqEvt event) throws Exception 
    {
         msg("Handling AutolayoutReqEvt");
         // The module's own settings are swapped out for the request's settings and put back after
         // the layout, so the dialog's saved choices stay as they were.
         AutolayoutParameters oldparams = _aparams;
         _aparams = event.getAutolayoutParameters();
	 _CMComp = event.getCMapComp();
	 _GCMap = event.getGraphicalCMap();
	 // Cleared so that doAutolayout takes a fresh snapshot of the requested map.
	 _origLayout = null;
         if (_GCMap==null) 
             throw new IllegalArgumentException("Cannot run autolayout on " +
                     "a null GraphicalConceptMap");
        graphsFromCmap();
         // doAutolayout catches its own exceptions, so the reply below is sent even if the layout
         // failed.
         doAutolayout();
         _aparams = oldparams;
         AutolayoutReqReplyEvt reply = new AutolayoutReqReplyEvt(_thisModule, _GCMap);
         reply._cmapComp = this._CMComp;
         event.reply(reply); 
    }

    public boolean hasNodesSelected() {
	return _nselected > 0;
    }

    public int nNodesSelected() {
	return _nselected;
    }

    public int nNodes() {
	return _nodeIdMapper.size();
    }

    /**
     * Runs the autolayout with the given parameters.
     */
    public void TryNewLayout(AutolayoutParameters aparams) {
        _aparams  = aparams;
        try {
            graphsFromCmap();
            doAutolayout();
        } catch(Exception e) {
            msg("Exception running autolayout:");
            e.printStackTrace();
        }
    } // TryNewLayout

    /**
     * Restores the layout the CMap had before the autolayout was run.
     */
    public void RestoreOrigLayout() {
	// Posts the saved original layout with null as the second layout, then waits for a
	// CMapModifiedLayoutEvt reply.
	CMapModifyLayoutEvt posting = new CMapModifyLayoutEvt(_thisModule,
                _CMComp,_origLayout,null);
	try {
	    synchronize(posting,new CMapModifiedLayoutEvt());
	    msg("Layout Restored Successfully!");
	} catch (Exception e) {
	    msg("Xcp running synchronize() to restore layout :");
	    e.printStackTrace();
	}
    }
	
	
    /**
     * run this if user presses ok, to change the data model
     */
    public void okayed(){
        // Unlike RestoreOrigLayout, this passes the new layout together with the original one.
        CMapModifyLayoutEvt posting = new CMapModifyLayoutEvt(_thisModule,
                _CMComp,_newrLayout,_origLayout);
	try {
	    synchronize(posting, new CMapModifiedLayoutEvt());
	    msg("New Layout Applied Successfully!");
	} catch (Exception e) {
	    msg("Xcp running synchronize() to apply new layout :");
	    e.printStackTrace();
	}
    }

    
    /**
     * returns the parent frame (editing window) to AutolayoutDialog
     */ 
    public JFrame getParentFrame() {
	return _parentFrame;
    } // getParentFrame


    /**
     * Get a reference to the navigation tool being used
     */
    public Object getNavTool() {
	// Returns null when no component is set; otherwise a single CMapContextView is created and
	// reused.
	if (_navTool == null && _CMComp != null) {
            _navTool = new CMapContextView(_CMComp);
        }
	return _navTool;
    } // getNavTool

    /**
     * Get the icons for the line shapes
     */
    public ImageIcon[] getLineShapeIcons() {
	// Index order is straight, polyline, Bezier, spline; an entry is null when its image fails to
	// load.
	ImageIcon[] icons = new ImageIcon[4];
	icons[0] = loadIcon("straight-line.gif");
	icons[1] = loadIcon("polylines.gif");
	icons[2] = loadIcon("beziers-line.gif");
	icons[3] = loadIcon("splines.gif");
       return icons;
    } // getLineShapeIcons

    /**
     * load the icon file
     *
     * @param  name  a String for the filename for the icon
     * @return       an ImageIcon instance with the contents of the file
     */
    private ImageIcon loadIcon(String name) {
        try {
            return ImageLoader.getImageAsImageIcon(this, name);
         } // try
         catch(Exception e) {
            msg("XCP trying to load icon [" + name + "]");
         }
    return null;
    } // loadIcon(name)


    /**
     * Runs the autolayout on the selected nodes or on the whole CMap
     * and applies the resulting layout.
     */
    private void doAutolayout(){

	try{
	    if(_GCMap == null){
		// A request may carry only a component; in that case the map is taken from it.
		_GCMap = _CMComp.getGraphicalConceptMapRef();
	    }
	    // Kept if it is already set, so repeated tries in one dialog session keep the layout from
	    // before the first try.
	    if(_origLayout==null){
		_origLayout = new RestoreInfoCMapLayout(_GCMap);
	    }
	 
	    msg("Invoking Autolayout");
	    long tstart = System.currentTimeMillis();

	    Vertex vtx;
	    hvInfo hv;
            Vector changedVec = new Vector(11);
            // The 20-pixel offsets are used by the selection branch.
            int minX, minY, maxX, maxY, dx=20, dy=20, w, h;

	    if(_aparams._applyToSelOnlyEnabled && _aparams._applyToSelOnly){
		AutoLayout alayout = new AutoLayout(_selGraph, _aparams);
		minX = alayout.getMinX();
		maxX = alayout.getMaxX();
		minY = alayout.getMinY();
		maxY = alayout.getMaxY();
		w = maxX-minX;
		h = maxY-minY;
		// Centres the laid-out selection on the selection's barycenter, clamps the offset at 0 and
		// adds a 20-pixel margin. Example: baryX 300 and w 201 give (202)/2 = 101, then 300 - 101
		// = 199, so dx is 219. With baryX 50, the result is negative, so dx is 20.
		dx = (int)Math.max(0, _baryX - (w+1)/2) + 20;
		dy = (int)Math.max(0, _baryY - (h+1)/2) + 20;
		msg("(minX, minY)--(maxX, maxY): ("+ minX + "," + minY+")--(" + maxX + "," + maxY+")");
		msg("(w , h ) : ("+ w+", "+h+")");
		msg("(dx, dy) : ("+ dx+", "+dy+")\n\n\n");

		// Each selected node and its outgoing connections are recorded for the navigation view and
		// shifted by the same dx, dy. Edges without a RestoreInfoEdge are skipped.
		for(vtx = _selGraph.getFirstVertex(); vtx != null; vtx = vtx.getNextVertex()) {
		    hv = (hvInfo)vtx.getObject();
		    changedVec.add(((Node)hv.getObject()).getSelectedGraphicalRepRef());
		    hv.setX(hv.getX() + dx);
		    hv.setY(hv.getY() + dy);
		    for(Edge e=vtx.getFirstEdgeOut();e != null;e=e.getNextOutEdge()) {
			RestoreInfoEdge mne = (RestoreInfoEdge)e.getEdgeObject();
			if(mne==null){continue;}
			changedVec.add(mne.getGraphicalConnection());
			mne.translateEdge(dx,dy);
		    }
		}
		// take the old bounding box and expand it in case the selected part is
		// pushed out.
		maxX = Math.max(_origLayout.getCanvasWidth(),dx+w);
		maxY = Math.max(_origLayout.getCanvasHeight(),dy+h);
		// A locked canvas keeps its own size, whatever the layout needs.
		if (_GCMap.isCanvasSizeLocked()) {
		    maxX = _GCMap.getCanvasWidth();
		    maxY = _GCMap.getCanvasHeight();
		}
		// there are nodes selected. we use this to build the new data structures
		// when we layout the selected nodes.
		_newrLayout = new RestoreInfoCMapLayout(_selGraph,_GCMap,_origLayout.getMinX(),
					    _origLayout.getMinY(),maxX,maxY);
	    }else{
		// The AutoLayout instance is discarded; the results are read back through _gfromc and the
		// graph's vertex objects.
		new AutoLayout(_cmapGraph, _aparams);

		// tell _gfromc to move big nodes into place, since autolayout did
		// not know about them
		_gfromc.shiftNodesInBigNodes();

		// bounding box of the new layout with a 25 pixel border
		minX = _gfromc.getMinX()-25;
		minY = _gfromc.getMinY()-25;
		maxX = _gfromc.getMaxX()+25;
		maxY = _gfromc.getMaxY()+25;

		// Only records the changed entities; this branch moves nothing itself.
		for(vtx = _cmapGraph.getFirstVertex(); vtx != null; vtx = vtx.getNextVertex()) {
		    hv = (hvInfo)vtx.getObject();
		    changedVec.add(((Node)hv.getObject()).getSelectedGraphicalRepRef());
		    for(Edge e=vtx.getFirstEdgeOut();e != null;e=e.getNextOutEdge()) {
			RestoreInfoEdge mne = (RestoreInfoEdge)e.getEdgeObject();
			if(mne==null){continue;}
			changedVec.add(mne.getGraphicalConnection());
		    }
		}
		Rectangle vis;
		// Without a scroll pane, a 50 by 50 viewport stands in for the visible area.
		if (_CMComp == null || _CMComp.getContainingScrollPane() == null) {
		   vis = new Rectangle(0,0,50,50);
		}
		else {
		   vis = _CMComp.getContainingScrollPane().getVisibleRect();
		}

		// The canvas is at least as large as the visible area. Example: getMinX 100 and getMaxX
		// 450 give minX 75 and maxX 475, a width of 400, which becomes 600 if the view is 600
		// wide.
		maxX = Math.max(vis.width,maxX-minX);
		maxY = Math.max(vis.height,maxY-minY);

		if (_GCMap.isCanvasSizeLocked()) {
		    maxX = _GCMap.getCanvasWidth();
		    maxY = _GCMap.getCanvasHeight();
		}
		_newrLayout = new RestoreInfoCMapLayout(_cmapGraph,_GCMap,minX,minY,maxX, maxY);
	    } //else entire graphs
	    try {
		// Without a component, the map-level event is posted and the reply expected is
		// GCMapModifiedLayoutEvt instead.
		if (_CMComp == null) {
		    synchronize(new CMapModifyLayoutEvt(_thisModule,
							_GCMap,
							_newrLayout),
                                new GCMapModifiedLayoutEvt());
		}
		else {
		    synchronize(
	                   new CMapModifyLayoutEvt(_thisModule,_CMComp,_newrLayout,null),
		           new CMapModifiedLayoutEvt());
                }
                    
		msg("Layout Modified Successfully!");
                    
                // The navigation view exists only if getNavTool was called during this run.
                if (_navTool != null) {
                    _navTool.updateMap(changedVec);   
                    _navTool.repaint();
                } // if
                
	    } catch (Exception e) {
		msg("Xcp running synchronize() to modify layout :");
		e.printStackTrace();
	    } // catch

	    long tend = System.currentTimeMillis();
	    tend -= tstart;
	    msg("*@*@ finished in " + tend + " msecs.\n");
        } // try
        catch(Exception e) {
	   msg("Xcp running Autolayout:");
	   e.printStackTrace();
        } // catch
    } // doAutolayout

    /**
     * Copies every result of GraphsFromCmap into fields. It needs _GCMap to be set and must run
     * before nNodes and doAutolayout.
     */
    private void graphsFromCmap() throws Exception {
        
	_gfromc = new GraphsFromCmap(_GCMap,_CMComp);
	_nodeIdMapper=_gfromc._nodeIdMapper;
	_cmapGraph=_gfromc._cmapGraph;
	_canvasH=_gfromc._canvasH;
	_canvasW=_gfromc._canvasW;
	_baryX=_gfromc._baryX;
	_baryY=_gfromc._baryY;
	_nselected=_gfromc._nselected;
	_selGraph=_gfromc._selGraph;
	_inBigNodes=_gfromc._inBigNodes;
    } // graphsFromCmap
    //-------------------------------------------------------------------------
    // synchronize: convenience method for EventSynchronizer
    //-------------------------------------------------------------------------

    protected EventSynchronizer synchronize(ModuleEvt event, ModuleEvt replyEvtTemplate) throws Exception {
    	// Posts the one event and expects exactly one reply that matches the template; the
    	// synchronizer is returned to the caller.
    	EventSynchronizer s = new EventSynchronizer(_core, this);
    	s.reset();
    	s.addEventToPost(event);
    	s.addExpectedReplyEvent(replyEvtTemplate);
        s.setNrExpectedReplies(1);
	s.setTimeout(-1); // no timeout
    	s.go(0L, 5);
    	return s;
    } // synchronize()

    private void msgDlg(String msg, String title) {
        new MsgDialog(msg, title, true).setVisible(true);
    }
    
    private void msgDlg(String msg, String title, String details) {
        new MsgDialog(msg, title, details, true).setVisible(true);
    }

    /**
     * Writes to standard output with a module prefix.
     */
    private static void msg(String s) {
        System.out.println("ALMOD: " + s);
    }

    private static void msgnoh(String s) {
        System.out.println(s);
    }
} // class AutolayoutMod
