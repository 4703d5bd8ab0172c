package nlk.folderBrowser;
import core.base.Core;
import core.base.Module;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.basic.BasicMod;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.ThumbSelectionModel;
import nlk.util.resourceChoosers.ThumbnailEntry;
import nlk.util.resourceChoosers.ViewEntry;

public class FolderBrowserMod implements Module
{    
    public static class InsertNodeRunnable implements Runnable
    {
        private DefaultTreeModel             _model;
        private DefaultMutableTreeNode       _node;
        private DefaultMutableTreeNode       _parent;
        private int                          _index;

        public InsertNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node, DefaultMutableTreeNode parent, int index)
        {
            _model  = model;
            _node   = node;
            _parent = parent;
            _index  = index;
        }
        
        public void run()
        {
            // Locks the tree's root node, so this insert cannot interleave with any other block
            // synchronized on the same root. Run it through invokeLater or invokeAndWait so the
            // model changes on the Swing event thread.
            synchronized (_parent.getRoot()) {
                _model.insertNodeInto(_node, _parent, _index);
            }
        }  
    }
    
    private class RootNodeChangedListener implements TreeModelListener
    {
        private DefaultTreeModel _dtm;
        
        public RootNodeChangedListener(DefaultTreeModel dtm)
        {
            _dtm = dtm;
        }
    
        public void treeNodesChanged(TreeModelEvent evt){}
        public void treeNodesInserted(TreeModelEvent evt){}
        public void treeNodesRemoved(TreeModelEvent evt){}
        public void treeStructureChanged(TreeModelEvent evt)
        {
            // DefaultTreeModel reports a full reload as a structure change whose path holds only
            // the root and whose children are null. Changes to individual nodes deeper in the tree
            // are ignored here.
            if ((evt.getPath().length == 1) && (evt.getChildren() == null)) {
                // We only want to handle this if this model is the one currently showing
                JComponent comp = _folderBrowserWnd.getComponentShowing();
                TreeModel model = null;
                if (comp instanceof FBTree) model = ((FBTree)comp).getModel();
                else if (comp instanceof FBThumbTable) model = ((FBThumbTable)comp).getTreeModel();
                // Several windows can share the same listener type. Only the model behind the
                // component now showing may post a selection event.
                if (_dtm != model) return;
                ViewNode vn = (ViewNode)_dtm.getRoot();
                postViewNodeSelectionEvt(vn);
            }
        }
    }
    
    private class ThumbTableSelListener implements ThumbSelectionModel.ThumbSelectionListener
    {
        private FBThumbTable _table;
        
        public ThumbTableSelListener(FBThumbTable table)
        {
            _table = table;
        }
        
        public void selectionChanged()
        {
            // only do this if the current table is showing
            if (_table == _folderBrowserWnd.getComponentShowing()) {
                ViewNode vNode = _table.getSelectedViewNode();
                // The placeholder shown when there is no home folder is not a real view node.
                // Clicking it runs the home-folder handler on its own thread, so the event thread
                // is not blocked.
                if (vNode == _noHomeFolderNode) {
                    // handle the click on a separate thread
                    Thread separateThread = new Thread() {
                        public void run() {
                            // clear the selection, then handle the click
                            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    _table.clearSelection();
                                }
                            });
                            handleAccessHomeFolderNodeClicked();
                        }
                    };
                    separateThread.start();
                }
                else {
                    postViewNodeSelectionEvt(vNode);
                }
            }

        }
    }

    private FBTree createFBTree(TreeModel model, FBHelper helper)
    {
        FBTree fbTree = new FBTree(model, helper);
        addListenersToTree(fbTree);
        // The root is hidden, so its children appear as top-level rows. Root handles give them
        // expand controls.
        fbTree.setShowsRootHandles(true);
        fbTree.setRootVisible(false);
        return fbTree;
    }
    
    public ViewNode getViewNodeForResource(ObjectId serverId, ObjectId resourceId)
    {
        return getViewNodeForResource(serverId, resourceId, false);
    }
    
    public ViewNode getViewNodeForResource(ObjectId serverId, ObjectId resourceId, boolean quiet)
    {
        // Keys are the server id string followed directly by the resource id string. Every put
        // into _resourceIdToNodeId must build the key the same way.
        ObjectId nodeId = (ObjectId)_resourceIdToNodeId.get(serverId.toString() + resourceId.toString());
        if (nodeId == null) {
            if (!quiet) System.err.println("No ViewNode found for resource (" + resourceId + ")");
            return null;
        }
        return getViewNode(nodeId);
    }
    
    public HomeFolderNode getHomeFolderNode(ObjectId serverId, ObjectId folderId)
    {
        // Only the direct children of the home folders root are searched. Children that are not
        // HomeFolderNodes are skipped, and the method returns null when nothing matches.
        Enumeration kids = _homeFoldersRoot.children();
        while (kids.hasMoreElements()) {
            ViewNode kid = (ViewNode)kids.nextElement();
            if (kid instanceof HomeFolderNode) {
                HomeFolderNode hf = (HomeFolderNode)kid;
                if (hf._serverId.equals(serverId) && hf._folderId.equals(folderId)) return hf;
            }
        }
        return null;
    }
    
    protected FBHelper              _fbHelper = null;
    
    protected Vector                _folderBrowserWnds; // contains FolderBrowserWnd
    protected FolderBrowserWnd      _folderBrowserWnd;  // current folderBrowserWnd
    private Mapper                  _mapper;
    private int                     _maxWndIndex = 0;
    
    protected ViewNode             _rootNodeMyView;
    
    protected ViewNode             _rootNodePlacesView;
    
    protected Hashtable            _folderIdToNodeId; // maps server id + folder resource id to NodeIds
    private   Hashtable            _resourceIdToNodeId; // maps server id + any resource id to NodeIds
    protected Vector               _myViewTreeModels;
    protected Vector               _placesViewTreeModels;
    
    private   ResourceInfo         _localRootResourceInfo = null;
    private   FolderFetcher        _folderFetcher;
    private   CMapSettings         _cmapSettings;
    
    private   ViewNode             _homeFoldersRoot;
    private   SortableTreeModel    _homeFoldersModel;
    
    private   Core                 _core;
    private   FolderBrowserMod     _thisModule;
    private   Vector               _fbHelpers; // contains FBHelper
    private   ViewNode             _noHomeFolderNode;
    
    private   static ImageIcon _upPlaceIcon;

    private static int FOLDER_BROWSER_WND_WIDTH = 245;
    private static int FOLDER_BROWSER_WND_THUMBWIDTH = 360;
    private static int FOLDER_BROWSER_WND_HEIGHT = 585;
    private static int FOLDER_BROWSER_WND_POSX = 75;
    private static int FOLDER_BROWSER_WND_POSY = 100;

    private class HandleNodeExpandedThread extends Thread
    {
        private TreeExpansionEvent _evt;
        
        public HandleNodeExpandedThread(TreeExpansionEvent evt)
        {
            _evt = evt;
        }
        
        /**
         * Reads _fbHelper when the thread runs, so it uses whichever helper is current at that
         * time.
         */
        public void run()
        {
            System.out.println("calling fbHelper.handleNodeExpanded");
            _fbHelper.handleNodeExpanded(_evt);
        }
    }
    
    public static class ViewNodeEntry extends ViewEntry implements ThumbnailEntry
    {
        public ViewNode vn;
        
        public ViewNodeEntry(ViewNode vn, ImageIcon icon)
        {
            // The name is copied from the label once, when the entry is built.
            this.vn = vn;
            _name = this.vn.getLabel();
            _icon = icon;
        }
        
    }
    
    private FolderNode constructFolderNode(ObjectId serverId, ObjectId folderResourceId, int home)
        throws Exception
    {
        ViewNode vn;
        // first know the whole tree structure up to the root, stopping at the first node already cached
        Iterator it = _folderFetcher.getParentResourceInfos(serverId, null, folderResourceId).iterator();
        FolderNode fn = new FolderNode((ResourceInfo)it.next(), null, new ObjectId(), null);
        ViewNode topNode = fn;
        addViewNodeToCache(fn);
        boolean foundOne = false;
        // Builds the chain from child to parent. Each new node is cached and linked to its parent
        // by both setParent and _parentId. The loop stops at the first folder or place node that
        // is already cached, and that node is reused, not re-cached.
        while (!foundOne && it.hasNext()) {
            Object nextObj = it.next();
            if (nextObj instanceof ResourceInfo) {
                ResourceInfo ri = (ResourceInfo)nextObj;
                ObjectId nodeId = (ObjectId)_folderIdToNodeId.get(ri.getCachedServerId().toString() +
                                                                  ri.getResourceId().toString());
                if (nodeId == null) {
                    vn = new FolderNode(ri, null, new ObjectId(), null);
                }
                else {
                    foundOne = true;
                    vn = getViewNode(nodeId);
                }
            }
            else {
                // Any element that is not a ResourceInfo must be a PlaceInfo. Place nodes are
                // looked up by server id.
                PlaceInfo pi = (PlaceInfo)nextObj;
                vn = getPlaceNode(pi.getServerInfoRef().getServerId());
                if (vn == null) {
                    vn = new PlaceNode(pi, _upPlaceIcon, new ObjectId());
                }
                else {                    
                    foundOne = true;
                }
            }
            if (!foundOne) addViewNodeToCache(vn);
            topNode.setParent(vn);
            topNode._parentId = vn.getId();
            topNode = vn;
        }

        // attach the new chain to the my view root
        if (home == 1 && !foundOne) {
            topNode.setParent(_rootNodeMyView);
            topNode._parentId = _rootNodeMyView.getId();
        }

        return fn;
    }
    
    // views: 1 = my view, 2 = home folders, 3 = places, 4 = favorites, 5 = history
    private FolderBrowserWnd constructFolderBrowserWnd(ViewNode vn, boolean folderLoad, int view, int sort,
                                                    boolean showNonPrefs, boolean showThumbs, ObjectId rId)
        throws Exception
    {
        JTree tree = null;

        if (view != 1 && view != 3 &&
            view != 5 && view != 4 && view != 2) {
            System.err.println("constructFolderBrowserWnd: unknown view: " + view);
            return null;
        }
        
        FolderBrowserWnd fbw = (FolderBrowserWnd)_core.createWnd("FolderBrowserWnd", false);
        
        if (view != 5 && view != 4) {
            fbw.setMenuItemEnableVote(_thisModule, "File/Open", true);
            fbw.setMenuItemEnableVote(_thisModule, "File/Print...", true);
            String menuStr = "Window/ArrangeIconsBy/";
            if (sort == 0) {
                menuStr += "Name";
            }
            else if (sort == 1) {
                menuStr += "Type";
            }
            else if (sort == 2) {
                menuStr += "Modified";
            }
            fbw.setMenuItemState(_thisModule, menuStr, true);
        }
        
        FBHelper fbHelper = new FBHelper(_core, _thisModule, fbw, _mapper, _cmapSettings);
        // Requires a helper from an earlier window or setup. _fbHelper starts as null, and this
        // line would then throw.
        fbHelper.setLocalInfo(_fbHelper.getLocalInfo());
        
        boolean expanded = true;
        
        if (view == 1) {        
            DefaultTreeModel model = new SortableTreeModel(vn, sort);
            model.addTreeModelListener(new RootNodeChangedListener(model));
            // The model is added to the shared list before its peer listener is attached, so the
            // list the listener receives already includes this model.
            _myViewTreeModels.addElement(model);
            model.addTreeModelListener(new PeerTreeModelListener(_myViewTreeModels));
            tree = new FBTree(model, fbHelper);
            
            if (vn instanceof FolderNode) expanded = ((FolderNode)vn).isExpanded();
            else if (vn instanceof PlaceNode) expanded = ((PlaceNode)vn).isExpanded();

            // A placeholder child is added when a load is requested, or when the node was never
            // expanded and has no children yet. Without it, a collapsed leaf would show no expand
            // handle. invokeAndWait throws if it is called on the event thread, so this method
            // must run off it.
            if (folderLoad || (!expanded && vn.getChildCount() == 0)) {
                LoadingNode lNode = new LoadingNode(model);
                SwingUtilities.invokeAndWait(new InsertNodeRunnable(model, lNode, vn, 0));
            }
            addListenersToTree(tree);

            tree.setShowsRootHandles(true);
            tree.setRootVisible(false);
            if (showThumbs) {
                fbw.buildScrollPane(createThumbTable(model, fbHelper), model, view);
                fbw.setThumbnailView(true);
                fbw.setMenuItemState(this, "Window/View/Thumbnails", true);
            }
            else {
                fbw.buildScrollPane(tree, view);
                fbw.setMenuItemState(this, "Window/View/Tree", true);
            }
        }
        else if (view == 3 || view == 2) {
            
            // MyPlacesTreeModel drops non-preferred places. A node on a non-preferred server would
            // be invisible there, so the unfiltered places tree is forced on instead.
            if (!showNonPrefs) {
                ServerInfo si = null;
                if (vn instanceof FolderNode) {
                    ObjectId servId = ((FolderNode)vn).getResourceInfo().getCachedServerId();
                    si = ServerList.getServerList().getServerInfo(servId);
                }
                else if (vn instanceof PlaceNode) {
                    si = ((PlaceNode)vn).getServerInfo();
                }
                if (si != null && !si.isPreferred()) showNonPrefs = true;
            }
            
            SortableTreeModel myPlacesModel, placesModel, homeFoldersModel;
            if (showNonPrefs) {
                myPlacesModel = new MyPlacesTreeModel(_rootNodePlacesView, sort);
                if (view == 3) placesModel = new SortableTreeModel(vn, sort);
                else placesModel = new SortableTreeModel(_rootNodePlacesView, sort);
            }
            else {
                if (view == 3) myPlacesModel = new MyPlacesTreeModel(vn, sort);
                else myPlacesModel = new MyPlacesTreeModel(_rootNodePlacesView, sort);
                placesModel = new SortableTreeModel(_rootNodePlacesView, sort);
            }
            if (view == 2) {
                if (vn instanceof FolderNode) {
                    // if the chosen folder is a home folder, use its home folder node
                    ObjectId servId = ((FolderNode)vn).getResourceInfo().getCachedServerId();
                    ObjectId folderId = ((FolderNode)vn).getResourceInfo().getResourceId();
                    HomeFolderNode hfNode = getHomeFolderNode(servId, folderId);
                    if (hfNode != null) vn = hfNode;
                }
                homeFoldersModel = new HomeFoldersTreeModel(vn, sort);
            }
            else {
                // When the chosen view is not home folders, this tab shows the shared home folders
                // root.
                homeFoldersModel = new HomeFoldersTreeModel((ViewNode)_homeFoldersModel.getRoot(), sort);
            }

            myPlacesModel.addTreeModelListener(new RootNodeChangedListener(myPlacesModel));
            placesModel.addTreeModelListener(new RootNodeChangedListener(placesModel));
            
            // All three models share one peer list, and each gets a peer listener. A change in one
            // tab can then be reflected in the others.
            _placesViewTreeModels.addElement(myPlacesModel);
            _placesViewTreeModels.addElement(placesModel);
            _placesViewTreeModels.addElement(homeFoldersModel);
            myPlacesModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
            placesModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
            homeFoldersModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
            
            JTree myPlacesTree = new FBTree(myPlacesModel, fbHelper);
            JTree placesTree = new FBTree(placesModel, fbHelper);
            JTree homeFoldersTree = new FBTree(homeFoldersModel, fbHelper);

            if (view == 2) tree = homeFoldersTree;
            else if (showNonPrefs) tree = placesTree;
            else tree = myPlacesTree;
            
            if (vn instanceof FolderNode) expanded = ((FolderNode)vn).isExpanded();
            else if (vn instanceof PlaceNode) expanded = ((PlaceNode)vn).isExpanded();

            if (folderLoad || (!expanded && vn.getChildCount() == 0)) {
                LoadingNode lNode = new LoadingNode(placesModel);
                SwingUtilities.invokeAndWait(new InsertNodeRunnable(placesModel, lNode, vn, 0));
            }

            addListenersToTree(myPlacesTree);
            addListenersToTree(placesTree);
            addListenersToTree(homeFoldersTree);

            myPlacesTree.setShowsRootHandles(true);
            placesTree.setShowsRootHandles(true);
            homeFoldersTree.setShowsRootHandles(true);
            
            myPlacesTree.setRootVisible(false);
            placesTree.setRootVisible(false);
            homeFoldersTree.setRootVisible(false);
            
            fbw.buildPlacesView(myPlacesTree, placesTree, homeFoldersTree, view, !showNonPrefs);
            if (showThumbs) {
                fbw.setPlacesComponents(createThumbTable(myPlacesModel, fbHelper), createThumbTable(placesModel, fbHelper), createThumbTable(homeFoldersModel, _fbHelper));
                fbw.setThumbnailView(true);
                fbw.setMenuItemState(this, "Window/View/Thumbnails", true);
            }
            else {
                fbw.setMenuItemState(this, "Window/View/Tree", true);
            }
        }
        else if (view == 5) {
            fbw.buildScrollPane(createHistoryTable(fbw));
        }
        else if (view == 4) {
            fbw.buildScrollPane(createFavoritesTree(), 4);
        }

        // The window list and the helper list are appended together, so index i refers to the same
        // window in both. _maxWndIndex only grows.
        synchronized (_folderBrowserWnds) {
            _folderBrowserWnds.addElement(fbw);
            _fbHelpers.addElement(fbHelper);
            _maxWndIndex++;
        }
        
        // fetch thumbnails for the node's children
        if (showThumbs) {
            if (expanded && vn != null) fbHelper.startGetThumbnails(vn.getChildRIs(), view);
        }

        // setSize replaces the packed size. Windows are 360 wide with thumbnails, 245 wide
        // without, and 585 high in both cases.
        fbw.pack();
        if (showThumbs) {
            fbw.setSize(FOLDER_BROWSER_WND_THUMBWIDTH, FOLDER_BROWSER_WND_HEIGHT);
        }
        else {
            fbw.setSize(FOLDER_BROWSER_WND_WIDTH, FOLDER_BROWSER_WND_HEIGHT);
        }
        // Cascades each new window by 10 pixels per window created so far. For example, the third
        // window goes to (105, 130).
        fbw.setLocation(FOLDER_BROWSER_WND_POSX + (_maxWndIndex * 10), FOLDER_BROWSER_WND_POSY + (_maxWndIndex * 10));
        fbw.setVisible(true);

        // The newest window's helper becomes the current one, and HandleNodeExpandedThread and the
        // code below use it.
        _fbHelper = fbHelper;
        BasicMod.setActiveCoreWnd(fbw);
        
        if (tree != null) {
            final JTree t = tree;
            final ViewNode node = vn;
            final ObjectId resId = rId;
            final boolean isExpanded = expanded;
            javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    TreeNode[] nodePath = ((DefaultTreeModel)t.getModel()).getPathToRoot(node);
                    if (nodePath != null && nodePath.length > 0) {
                        TreePath tp = new TreePath(nodePath);
                        // If the tree already shows the path as expanded, no expansion event
                        // fires. When the node itself has not been expanded yet, its children are
                        // loaded directly on a background thread to keep the event thread free.
                        if (!t.isExpanded(tp)) t.expandPath(tp);
                        else if (!isExpanded) {
                            TreeExpansionEvent evt = new TreeExpansionEvent(t, tp);
                            (new HandleNodeExpandedThread(evt)).start();
                        }
                    }
                    else {
                        // A null or empty path means the node is not reachable from this model's
                        // root.
                        System.err.println("Problem expanding nodePath the correct way, trying alternatives");
                        TreePath tp = new TreePath(node);
                        t.expandPath(tp);
                        tp = new TreePath(node.getPath());
                        t.expandPath(tp);
                    }
                }
            });
            if (resId != null) {
                _fbHelper.openNode(node);
                ObjectId serverId = null;
                // The server id comes from the node's type. Anything that is neither a place nor a
                // folder is treated as belonging to the local root.
                if (node instanceof PlaceNode) serverId = new ObjectId(((PlaceNode)node).getServerInfo().getServerId());
                else if (node instanceof FolderNode) serverId = ((FolderNode)node).getResourceInfo().getCachedServerId();
                else serverId = _localRootResourceInfo.getCachedServerId();
                ObjectId nodeId = (ObjectId)_resourceIdToNodeId.get(serverId.toString() + resId.toString());
                if (nodeId == null) {
                    // Fails if the resource is not in the node map once openNode has run.
                    throw new Exception("constructFolderBrowserWnd: can't find viewNode for resourceId " + resId);
                }
                ViewNode foundNode = getViewNode(nodeId);
                TreeNode[] nodePath = ((DefaultTreeModel)t.getModel()).getPathToRoot(foundNode);
                // The found node is selected only if it lies in this tree's model.
                if (nodePath != null && nodePath.length > 0) {
                    TreePath tp = new TreePath(nodePath);
                    t.scrollPathToVisible(tp);
                    t.setSelectionPath(tp);
                }
            }
        }
        return fbw;
    }
    
    public static class MyPlacesTreeModel extends SortableTreeModel
    {
        public MyPlacesTreeModel(TreeNode root, int sort)
        {
            super(root, sort);
        }
        
        protected void sortNodes(Vector nodes)
        {
            // we've got to get rid of the non-preferred Places nodes here
            Iterator it = nodes.iterator();
            while (it.hasNext()) {
                TreeNode node = (TreeNode)it.next();
                if (node instanceof PlaceNode) {
                    ServerInfo si = ((PlaceNode)node).getServerInfo();
                    if (!si.isPreferred()) {
                        it.remove();
                    }
                }
            }
            super.sortNodes(nodes);
        }
    }

}
