package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.folderBrowser.ShowContainingFolderRepEvt;
import nlk.util.CMapSettings;
import nlk.util.resourceChoosers.ThumbSelectionModel;
import nlk.util.resourceChoosers.ThumbTableModel;

public class FolderBrowserMod implements Module {
    private ViewNode _homeFoldersRoot;

    private class ThumbTableSelListener implements ThumbSelectionModel.ThumbSelectionListener {
	private FBThumbTable _table;
	
	public ThumbTableSelListener(FBThumbTable table) {
	    _table = table;
	}
	
	public void selectionChanged() {
	   // Every thumb table has its own listener, but only the table showing in the active window
	   // reacts; selection changes in other windows are ignored.
	   if (_table == _folderBrowserWnd.getComponentShowing()) {
	       ViewNode selViewNode = _table.getSelectedViewNode();
	       if (selViewNode == _noHomeFolderNode) {
		   // The handler runs on its own thread so selectionChanged returns at once; the selection
		   // clear is posted back to the Swing event thread because Swing components must be
		   // touched there.
		   new Thread() {
		       public void run() {
			   SwingUtilities.invokeLater(new Runnable() {
			       public void run() {
				   _table.clearSelection();
			       }
			   });
			   handleAccessHomeFolderNodeClicked();		   
		       }
		   }.start();		   
	       }
	       else {
		   postViewNodeSelectionEvt(selViewNode);
	       }
	   }
	}
    }

    private Core _core;
    private FolderBrowserMod _thisModule;
    private Vector _fbHelpers;

    protected FBHelper _fbHelper = null;
    protected Vector _folderBrowserWnds;
    protected FolderBrowserWnd _folderBrowserWnd;
    protected SelectedNodeInfo _selectedNodeInfo;
    private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
    protected ViewNode _rootNodeMyView;
    protected Hashtable _folderIdToNodeId;
    private Hashtable _resourceIdToNodeId;
    protected Vector _myViewTreeModels;
    protected Vector _placesViewTreeModels;
    private ResourceInfo _localRootResourceInfo = null;
    private CMapSettings _cmapSettings;
    private static ImageIcon _upPlaceIcon;

    // tree model that only shows the preferred places
    public static class MyPlacesTreeModel extends SortableTreeModel {
	public MyPlacesTreeModel(TreeNode root, int sortBy) {
	    super(root, sortBy);
	}

	/**
	 * Non-preferred PlaceNodes are removed from the passed vector in place before sorting; every
	 * other node is kept.
	 */
	protected void sortNodes(Vector nodes) {
	    Iterator it = nodes.iterator();
	    while (it.hasNext()) {
		TreeNode node = (TreeNode)it.next();
		if (node instanceof PlaceNode && !((PlaceNode)node).getServerInfo().isPreferred())
		    it.remove();
	    }
	    super.sortNodes(nodes);
	}
    }

    /**
     * Entries are read from the tree once, and the listener registered afterwards keeps the table
     * in step with later tree changes.
     */
    private FBThumbTable createThumbTable(DefaultTreeModel treeModel, FBHelper helper) {
	ThumbTableModel tableModel = new ThumbTableModel();
	FBThumbTable table = new FBThumbTable(tableModel, treeModel, helper);
	ThumbTreeModelListener treeListener = new ThumbTreeModelListener(tableModel, table);
	tableModel.setViewEntries(treeListener.getViewEntries(treeModel, table));
	treeModel.addTreeModelListener(treeListener);
	table.getThumbSelectionModel().addThumbSelectionListener(new ThumbTableSelListener(table));
	table.addMouseListener(new ThumbTableMouseListener());
	table.addKeyListener(new MyKeyListener());
	return table;
    }

    public void handleFBWndActivated(BaseEvt evt) throws Exception {
	_folderBrowserWnd = (FolderBrowserWnd)((WndActivatedEvt)(Object)evt)._coreWnd;
	System.out.println("HandleFBWndActivated:: window title = " + _folderBrowserWnd.getTitle());
	// _folderBrowserWnds and _fbHelpers are parallel vectors: the helper for a window sits at the
	// same index, so both must always be added and removed together.
	int index = _folderBrowserWnds.indexOf(_folderBrowserWnd);
	if (index > -1)
	    _fbHelper = (FBHelper)_fbHelpers.elementAt(index);
	else
	    System.out.println("FBMod::handleFBWndActivated:window not found in vector!");
	handleChangedTabbedViewPane(new BaseEvt());
    }

    public void handleFBWndClosed(BaseEvt evt) throws Exception {
	FolderBrowserWnd wnd = (FolderBrowserWnd)((WndClosedEvt)(Object)evt)._coreWnd;
	// Closing the active window makes the first window (the main window, as in
	// handleShowMainWindow) active.
	if (wnd == _folderBrowserWnd)
	    _folderBrowserWnd = (FolderBrowserWnd)_folderBrowserWnds.elementAt(0);

	int index = _folderBrowserWnds.indexOf(wnd);
	if (index > -1) {
	    // forget the tree model of the closed window
	    JComponent c = wnd.getComponentShowing();
	    TreeModel treeModel = null;
	    if (c instanceof FBTree)
		treeModel = ((JTree)c).getModel();
	    else if (c instanceof FBThumbTable)
		treeModel = ((FBThumbTable)c).getTreeModel();

	    // Only the model of the component showing at close time is removed from the model lists.
	    if (treeModel != null) {
		if (_myViewTreeModels.contains(treeModel))
		    _myViewTreeModels.removeElement(treeModel);
		else if (_placesViewTreeModels.contains(treeModel))
		    _placesViewTreeModels.removeElement(treeModel);
	    }
	    // Both vectors lose the same index so window and helper stay paired.
	    _folderBrowserWnds.removeElementAt(index);
	    _fbHelpers.removeElementAt(index);
	}
	else
	    System.out.println("FBMod::handleFBWndClosed:window not found in vector!");
    }

    public void handleChangedTabbedViewPane(BaseEvt evt) throws Exception {
	System.out.println("View pane changed");
	ViewNode node = null;
	JComponent c = _folderBrowserWnd.getComponentShowing();
	boolean thumbnailBtnEnabled = false;
	if (c instanceof FBTree) {
	    thumbnailBtnEnabled = true;
	    JTree tree = (JTree)_folderBrowserWnd.getComponentShowing();
	    if (tree != null) {
		// With nothing selected the tree root stands for the selection.
		if (tree.isSelectionEmpty())
		    node = (ViewNode)tree.getModel().getRoot();
		else {
		    TreePath[] paths = tree.getSelectionPaths();
		    ViewNode lastNode = (ViewNode)paths[paths.length - 1].getLastPathComponent();
		    // The lead selection path decides the node, not the last entry of the selection array.
		    node = (ViewNode)tree.getLeadSelectionPath().getLastPathComponent();
		    System.out.println("lead selection path = " + node);
		    System.out.println("plain selection path = " + tree.getSelectionPath());
		    for (int i = 0; i < paths.length; i++)
			System.out.println("selected path: " + paths[i]);
		}
	    }
	}
	else if (c instanceof FBThumbTable) {
	    thumbnailBtnEnabled = true;
	    node = ((FBThumbTable)c).getSelectedViewNode();
	}
	// The thumbnail button is enabled only for the tree and thumb table views; for history or
	// favorites the posted node is null.
	_folderBrowserWnd.setThumbnailBtnEnabled(thumbnailBtnEnabled);
	postViewNodeSelectionEvt(node);
    }

    public void handleShowMainWindow(BaseEvt evt) throws Exception {
	FolderBrowserWnd mainWnd = (FolderBrowserWnd)_folderBrowserWnds.elementAt(0);
	if (mainWnd.isShowing())
	    mainWnd.toFront();
	else
	    mainWnd.setVisible(true);
    }

    // opens the selected node, history entry or favorite
    public void handleFileOpen(BaseEvt evt) throws Exception {
	if (_selectedNodeInfo == null) {
	    JComponent c = _folderBrowserWnd.getComponentShowing();
	    if (c instanceof FBTree || c instanceof FBThumbTable) {
		ViewNode node = null;
		if (c instanceof FBTree) {
		    node = (ViewNode)((FBTree)c).getLastSelectedPathComponent();		
		}
		else {
		    FBThumbTable table = (FBThumbTable)c;
		    node = table.getSelectedViewNode();								    
		}

		// A placeholder child marked NOT_REACHABLE_USER_OBJ is treated as its parent home folder,
		// so opening it retries that home folder.
		if (node != null && node.getUserObject() == HomeFolderNode.NOT_REACHABLE_USER_OBJ)
		    node = (HomeFolderNode)node.getParent();

		// A place whose status is not "up" is not opened; a retry thread is started unless one is
		// already "trying", so repeated opens start no second thread.
		if (node != null && node instanceof PlaceNode && !((PlaceNode)node).getServerInfo().getStatus().equals("up")) {
		    PlaceNode placeNode = (PlaceNode)node;		    
		    if (!placeNode.getServerInfo().getStatus().equals("trying"))
			new TryDownPlaceThread(placeNode).start();
		}
		else if (node instanceof HomeFolderNode) {
		    CoreProgressDialog progress = new CoreProgressDialog(_i18N.getString("getHomeFolderInfoTitle"),
									 _i18N.getString("getHomeFolderInfoText", new String[]{node.getLabel()}),
									 null, 1, _folderBrowserWnd, true);
		    // The dialog is disposed on both the success and the failure path.
		    progress.showDialog(0, true, 1);		
		    try {
			initHomeFolderNode((HomeFolderNode)node, progress);
			progress.dispose();
		    }
		    catch (Exception xcp) {
			progress.dispose();
			_fbHelper.showException(_i18N.getString("getHomeFolderInfoErrorTitle"),
						_i18N.getString("getHomeFolderInfoErrorText", new String[]{node.getLabel()}),
						xcp, false);
		    }
		}
		else {
		    handleNewFolderBrowserWnd(new MenuItemChosenEvt("Open", null));
		}
	    }
	    else if (c instanceof JTable) {
		JTable table = (JTable)c;
		int row = table.getSelectedRow();
		// getSelectedRow returns -1 when no row is selected.
		if (row >= 0) {
		    HistoryEntry he = ((HistoryTableModel)table.getModel()).getEntryForRow(row);
		    _fbHelper.openResource(he._resourceName, he._ref.getServerId(), he._ref.getProjectId(), he._ref.getResourceId());
		}
		else { // no row selected; new folder browser wnd
		    MenuItemChosenEvt milEvt = new MenuItemChosenEvt();
		    milEvt.menuSpec = "Open";
		    handleNewFolderBrowserWnd(milEvt);
		}
	    }
	    else if (c instanceof FavoritesTree) {
		Object pathComp = ((FavoritesTree)c).getLastSelectedPathComponent();
		if (pathComp instanceof FavoritesEntryNode) {
		    FavoritesEntryNode favEntry = (FavoritesEntryNode)pathComp;
		    // Favorite projects open in a new folder browser window; any other favorite is opened
		    // as a resource.
		    if (favEntry._mimeType.getMajorType().equals("x-nlk-project")) {
			// a favorite project; open new folder browser window

			NewFolderBrowserWndEvt fbwEvt = new NewFolderBrowserWndEvt(_thisModule, 
										   favEntry._ref.getServerId(),
										   favEntry._ref.getProjectId(),
										   favEntry._ref.getResourceId());

			// Posts the event and waits for exactly one NewFolderBrowserWndRepEvt; a non-null _xcp
			// in it means the window could not be opened.
			EventSynchronizer evtSync = new EventSynchronizer(_core, _thisModule);
			evtSync.addEventToPost(fbwEvt);
			evtSync.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
			evtSync.setNrExpectedReplies(1);
			evtSync.setTimeout(-1);
			evtSync.go(0, 17);
			NewFolderBrowserWndRepEvt rep = (NewFolderBrowserWndRepEvt)evtSync.getReplyEvent();
			if (rep._xcp != null)
			    _fbHelper.showException(_i18N.getString("openShortcutErrorTitle"), _i18N.getString("openShortcutErrorText", new String[]{favEntry.getName()}), rep._xcp, false);
		    }
		    else {		    
			_fbHelper.openResource(favEntry.getName(),
					       favEntry._ref.getServerId(), favEntry._ref.getProjectId(), favEntry._ref.getResourceId());
		    }
		}
		else if (pathComp instanceof FavoritesPlaceNode) {
		    FavoritesPlaceNode favPlace = (FavoritesPlaceNode)pathComp;
		    
		    NewFolderBrowserWndEvt fbwEvt = new NewFolderBrowserWndEvt(_thisModule, favPlace.getServerInfo());
		    
		    EventSynchronizer evtSync = new EventSynchronizer(_core, _thisModule);
		    evtSync.addEventToPost(fbwEvt);
		    evtSync.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
		    evtSync.setNrExpectedReplies(1);
		    evtSync.setTimeout(-1);
		    evtSync.go(0, 17);
		    NewFolderBrowserWndRepEvt rep = (NewFolderBrowserWndRepEvt)evtSync.getReplyEvent();
		    if (rep._xcp != null)
			_fbHelper.showException(_i18N.getString("openShortcutErrorTitle"), _i18N.getString("openShortcutErrorText", new String[]{favPlace.getName()}), rep._xcp, false);
		}
		else {
		    // empty or unknown
		    MenuItemChosenEvt milEvt = new MenuItemChosenEvt();
		    milEvt.menuSpec = "Open";		    
		    handleNewFolderBrowserWnd(milEvt);
		}		
	    }
	}
	else {
	    // With a selected node, resource nodes are opened directly and any other node gets a new
	    // window.
	    ViewNode node = getViewNode(_selectedNodeInfo._viewNodeId);
	    if (node instanceof ResourceNode) {
		// open resource
		_fbHelper.openNode(node);
	    }
	    else
		handleNewFolderBrowserWnd(new BaseEvt());
	}
    }

    public void handleShowContainingFolder(BaseEvt evt) {
	ShowContainingFolderRepEvt reply = new ShowContainingFolderRepEvt(_thisModule, null);
	ObjectId serverId;
	ObjectId projectId;
	ObjectId resourceId;

	if (evt instanceof ShowContainingFolderEvt) {
	    ShowContainingFolderEvt showEvt = (ShowContainingFolderEvt)evt;
	    serverId = showEvt._serverId;
	    projectId = showEvt._folderId;
	    resourceId = showEvt._resourceId;
	}
	else {
	    // Without a ShowContainingFolderEvt no reply is owed, so with nothing selected there is
	    // nothing to do.
	    if (_selectedNodeInfo == null)
		return;

	    ResourceInfo resInfo = _selectedNodeInfo._resourceInfo;
	    serverId = resInfo.getCachedServerId();
	    projectId = resInfo.getCachedProjectId();
	    resourceId = resInfo.getResourceId();
	}

	FolderBrowserWnd wnd = null;
	FBTree tree = null;
	ViewNode node = null;

	// First window whose tree root matches the server and folder id wins; windows showing
	// thumbnails or other views are skipped.
	for (FolderBrowserWnd wndIter: (Vector<FolderBrowserWnd>)_folderBrowserWnds) {
	    if (wndIter.getComponentShowing() instanceof FBTree) {
		FBTree treeIter = (FBTree)wndIter.getComponentShowing();
		ViewNode nodeIter = (ViewNode)((DefaultTreeModel)treeIter.getModel()).getRoot();
		
		ResourceInfo folderResInfoIter = null;

		if (nodeIter instanceof PlaceNode) {
		    folderResInfoIter = ((PlaceNode)nodeIter).getPlaceInfo().getRootFolderInfo();
		}
		else if (nodeIter instanceof FolderNode) {
		    folderResInfoIter = ((FolderNode)nodeIter).getResourceInfo();
		}
		else if (nodeIter == _rootNodeMyView) {
		    folderResInfoIter = _localRootResourceInfo;
		}
		
		if (folderResInfoIter != null) {
		    if (serverId.equals(folderResInfoIter.getCachedServerId()) && 
			projectId.equals(folderResInfoIter.getResourceId())) {
			wnd = wndIter;
			tree = treeIter;
			node = nodeIter;
			break;
		    }
		}
	    }
	}

	try {
	    if (wnd != null) {
		wnd.toFront();
		_fbHelper.openNode(node);
		// Keys in _resourceIdToNodeId and _folderIdToNodeId are the server id string followed
		// directly by the resource or folder id string.
		ObjectId nodeId = (ObjectId)_resourceIdToNodeId.get(serverId.toString() + resourceId.toString());
		if (nodeId == null)
		    throw new Exception("showContainingFolder: can't find viewNode for resourceId " + resourceId);

		ViewNode n = getViewNode(nodeId);
		TreeNode[] path = ((DefaultTreeModel)tree.getModel()).getPathToRoot(n);
		if (path != null && path.length > 0) {
		    TreePath tPath = new TreePath(path);
		    tree.scrollPathToVisible(tPath);
		    tree.setSelectionPath(tPath);
		}
	    }
	    else {
		// rootType 1 means the local server, 3 any other server.
		int rootType = 1;
		boolean newNode = false;
		if (!serverId.equals(_localRootResourceInfo.getCachedServerId()))
		    rootType = 3;

		ObjectId folderNodeId = (ObjectId)_folderIdToNodeId.get(serverId.toString() + projectId.toString());
		if (folderNodeId != null)
		    node = getViewNode(folderNodeId);
		else {
		    node = constructFolderNode(serverId, projectId, rootType);
		    newNode = true;
		}
				
		constructFolderBrowserWnd(node, newNode, rootType, 0, false, 
					  _folderBrowserWnd.getMenuItemState(this, "Window/View/Thumbnails"),
					  resourceId);
	    }
	}
	catch (Exception xcp) {
	    reply = new ShowContainingFolderRepEvt(_thisModule, xcp);
	}

	// A ShowContainingFolderEvt always gets exactly one reply, carrying the exception when one
	// occurred.
	if (evt instanceof ShowContainingFolderEvt) {
	    ShowContainingFolderEvt showEvt = (ShowContainingFolderEvt)evt;
	    showEvt.reply(reply);
	}
    }	  

    // new explorer window received; open node and show it in tree;
    // use current active explorer window's view pane (tree or thumbnails?)
    // to show the node
    public void handleNewFolderBrowserWnd(BaseEvt evt) throws Exception {
	ViewNode node = null;
	int rootType = -1;
	boolean newNode = false;
	int sortMode = 0;
	boolean myPlaces = false;

	// Settings give the default sort mode, 0 when unset; the current tree's sort or the menu state
	// may override it below.
	Integer sort = (Integer)_cmapSettings.get("fbTreeDefaultSortMode");
	if (sort != null)
	    sortMode = sort.intValue();

	// "Window/Open" menu action
	if (evt instanceof MenuItemChosenEvt) {
	    // Other menu items reach this handler too and are ignored.
	    if (!((MenuItemChosenEvt)evt).menuSpec.equals("Open"))
		return;
			
	    // construct new folder browser wnd from the root of the current folder browser wnd's
	    // tree model; determine if node is local or not
	    JComponent c = _folderBrowserWnd.getComponentShowing();
	    // Favorites give rootType 4 and history rootType 5; any other view opens nothing.
	    if (!((c instanceof FBTree) || (c instanceof FBThumbTable))) {
		if (c instanceof FavoritesTree)
		    rootType = 4;
		else if (c instanceof JTable)
		    rootType = 5;
		else // neither tree, nor table, nor favorites tree, nor history table
		    return;
	    }
	    else {				
		SortableTreeModel treeModel = null;
		if (c instanceof FBTree)
		    treeModel = (SortableTreeModel)((FBTree)c).getModel();
		else
		    treeModel = (SortableTreeModel)((FBThumbTable)c).getTreeModel();
	
		sortMode = treeModel.getSortBy();
		node = (ViewNode)treeModel.getRoot();
		// The window's root may be a subtree, so its absolute root is compared with the my-view
		// root to spot local folders (rootType 1).
		if (node.getRoot().equals(_rootNodeMyView))
		    rootType = 1;
		else {
		    rootType = 3;
		    if (!(treeModel instanceof MyPlacesTreeModel))
			myPlaces = true;

		    // A home folders model gives rootType 2 and never sets myPlaces.
		    if (treeModel instanceof HomeFoldersTreeModel) {
			rootType = 2;
			myPlaces = false;
		    }
		}
	    }
	}
	else if (evt instanceof NewFolderBrowserWndEvt) {
	    NewFolderBrowserWndEvt fbWndEvt = (NewFolderBrowserWndEvt)evt;

	    // if a ServerInfo is given, we'll open a new "My places/..." wnd
	    if (fbWndEvt._serverInfo != null) {
		// check if a tree for this place has already been constructed
		node = getPlaceNode(fbWndEvt._serverInfo.getServerId());

		// no, so construct a new one
		if (node == null) {
		    node = new PlaceNode(fbWndEvt._serverInfo, 
					 _upPlaceIcon,
					 new ObjectId());
		    addViewNodeToCache(node);	
		}

		rootType = 3;
	    }
	    else {
		// types of roots: local and other
		
		// try to get corresponding node from collection in cache
		if (fbWndEvt._serverId.equals(_localRootResourceInfo.getCachedServerId()))
		    rootType = 1;
		else
		    rootType = 3;
		
		ObjectId folderNodeId = (ObjectId)_folderIdToNodeId.get(fbWndEvt._serverId.toString() + fbWndEvt._resourceId.toString());
		if (folderNodeId != null) {
		    node = getViewNode(folderNodeId);
		    // A cached folder lying under a home folder gets rootType 2; otherwise the local/other
		    // choice above stands.
		    if (node != null && isDescendantOfHomeFolder(node))
			rootType = 2;
		    // else assume otherType
		}
		else {
		    try {
			node = constructFolderNode(fbWndEvt._serverId, fbWndEvt._resourceId, rootType);
			newNode = true;
		    }
		    catch (Exception xcp) {
			// On failure the reply carries the exception and no window is built.
			fbWndEvt.reply(new NewFolderBrowserWndRepEvt(_thisModule,
								     xcp));
			return;
		    }
		}		
	    }

	    // The success reply is sent before the window is built, so an exception from
	    // constructFolderBrowserWnd propagates from this method, not through the reply.
	    fbWndEvt.reply(new NewFolderBrowserWndRepEvt(_thisModule, null));
	}
	else {
	    // open the selected node

	    // set sort mode
	    String arrangeByMenu = "Window/ArrangeIconsBy/";
	    // Name, Type and Modified map to sort modes 0, 1 and 2, checked in that order; with none
	    // checked the settings default stays.
	    if (_folderBrowserWnd.getMenuItemState(this, arrangeByMenu + "Name")) 
		sortMode = 0;
	    else if (_folderBrowserWnd.getMenuItemState(this, arrangeByMenu + "Type")) 
		sortMode = 1;
	    else if (_folderBrowserWnd.getMenuItemState(this, arrangeByMenu + "Modified")) 
		sortMode = 2;	 

	    // This branch relies on _selectedNodeInfo being set.
	    node = getViewNode(_selectedNodeInfo._viewNodeId);
	    if (_selectedNodeInfo._isLocal)
		rootType = 1;
	    else if (isDescendantOfHomeFolder(node))
		rootType = 2;
	    else
		rootType = 3;
	}

	constructFolderBrowserWnd(node, newNode, rootType, sortMode, myPlaces, _folderBrowserWnd.getMenuItemState(this, "Window/View/Thumbnails"), null);
    }

    private boolean isDescendantOfHomeFolder(ViewNode node) {
	for (int i = 0; i < _homeFoldersRoot.getChildCount(); i++) {
	    TreeNode childNode = _homeFoldersRoot.getChildAt(i);

	    if (childNode instanceof HomeFolderNode) {
		HomeFolderNode homeFolderNode = (HomeFolderNode)childNode;
		// Home folders whose folder peer is still null are skipped.
		if (homeFolderNode.getFolderNodePeer() != null &&
		    homeFolderNode.getFolderNodePeer().isNodeDescendant(node))
		    return true;
	    }
	}
	return false;
    }
}
