package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.resourceManager.ResourceManagerMod;
import nlk.util.resourceChoosers.HomeFoldersHelper;

public class FolderBrowserMod implements Module {

    private FolderBrowserMod _thisModule = null;

    private ViewNode _homeFoldersRoot;
    private HomeFoldersHelper _homeFoldersHelper;
    private ViewNode _noHomeFolderNode;

    // the root nodes of the MyPlaces and Places views.
    protected ViewNode _rootNodeMyView;
    protected ViewNode _rootNodePlacesView;

    // root resource of the local server; its cached server id is passed
    // on to the info of a selected node
    private ResourceInfo _localRootResourceInfo = null;

    /**
     * Info on the most recently selected node.
     * Set to null when the selection is lost.
     */
    protected SelectedNodeInfo _selectedNodeInfo;

    private Core _core;

    //clipboard and _isCut for implementing cut/copy/paste of objects
    //currently between ViewNodeTrees
    private static final Clipboard _clipboard = new Clipboard("ViewNodes");

    /**
     * When true, Paste is only voted for if the clipboard contents carry the flavor the target
     * tree accepts, and PasteShortcut is never voted for.
     */
    private boolean _isCut = false; //crude data flag on if copy or cut

    /**
     * _enablePasteFavorites only counts in the Favorites tree, and _enablePasteMyPlaces only when
     * the MyPlaces model is showing.
     */
    private boolean _enablePaste = false;
    private boolean _enablePasteFavorites = false;
    private boolean _enablePasteMyPlaces = false;

    /** A FolderBrowser utility helper. */
    protected FBHelper _fbHelper = null;

    protected Vector _folderBrowserWnds; //of type FolderBrowserWnd

    /**
     * The FolderBrowserWnd currently worked on.
     */
    protected FolderBrowserWnd _folderBrowserWnd;

    private class MyTreeExpansionListener implements TreeExpansionListener{
        public MyTreeExpansionListener() {}

        @Override
        public void treeCollapsed(TreeExpansionEvent event) {}

        @Override
        public void treeExpanded(TreeExpansionEvent event) {System.out.println("MyTreeExpansionListener ("+this+".treeExpanded "+event.getPath().toString());
        // Expansion is handled on a new thread so the listener returns at once and the Swing event
        // thread is not held up.
        new HandleNodeExpandedThread(event).start();
        }
    }

    /**
     * Tree model that leaves out the places whose server is not preferred.
     */
    public static class MyPlacesTreeModel extends SortableTreeModel {
        public MyPlacesTreeModel(TreeNode node, int i) {
            super(node, i);
        }

        @Override
        protected void sortNodes(Vector nodes) {
            Iterator it = nodes.iterator();
            // Places whose server is not preferred are removed from the given vector itself,
            // through the iterator, before it is sorted, so they never appear in this model.
            while (it.hasNext()) {
                TreeNode tn = (TreeNode) it.next();
                if (tn instanceof PlaceNode && !((PlaceNode) tn).getServerInfo().isPreferred()) {
                    it.remove();
                }
            }
            super.sortNodes(nodes);
        }
    }

    /**
     * Prints a tree over as many pages as needed, cutting pages at row borders.
     */
    private class PrintableJTree implements Printable {
        private JTree _tree;

        public PrintableJTree(JTree tree) {
            _tree = tree;
        }

        @Override
        public int print(Graphics g, PageFormat pf, int pageIndex) {
            g.create();
            Rectangle clip = g.getClipBounds();
            int pageHeight;
            // In landscape the clip's width is taken as the page height.
            if (pf.getOrientation() == PageFormat.PORTRAIT) {
                pageHeight = clip.height;
                int pageWidth = clip.width;
            }
            else {
                pageHeight = clip.width;
                int pageWidth = clip.height;
            }
            // Number of pages is the tree height over the page height, rounded up: a 2500-pixel
            // tree on 1000-pixel pages gives 2.5, so 3 pages.
            float pagesFloat = (float) _tree.getHeight() / pageHeight;
            int pages = (int) pagesFloat;
            if (pagesFloat > (int) pagesFloat) {
                pages++;
            }
            // the printed height of a page holds whole rows only
            int rowsHeight = pageHeight / _tree.getRowHeight() * _tree.getRowHeight();
            // Returning NO_SUCH_PAGE for the first index past the count is what ends the print
            // job.
            if (pageIndex < pages) {
                // Shifts the tree up by whole pages of rows, so page 2 with 990-pixel pages starts
                // at tree offset 1980 and always begins on a row border.
                g.translate(clip.x, clip.y - pageIndex * rowsHeight);
                Rectangle pageClip = g.getClipBounds();
                // Cutting the clip to the rows height keeps a partly fitting last row off this
                // page; it is printed whole at the top of the next one.
                pageClip.height = rowsHeight;
                g.setClip(pageClip);
                _tree.print(g);
                return PAGE_EXISTS;
            }
            return NO_SUCH_PAGE;
        }
    }

    /**
     * Runs handleFileOpen on its own thread; any exception is printed and ends that thread.
     */
    private class HandleOpenThread extends Thread{
        private ViewNode _vn;
        public HandleOpenThread(ViewNode vn) {_vn=vn;}
        @Override
        public void run() {
            try {
                handleFileOpen(new BaseEvt());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class HandleNodeExpandedThread extends Thread{
        private TreeExpansionEvent _evt;
        public HandleNodeExpandedThread(TreeExpansionEvent e) {_evt=e;}
        @Override
        public void run() {
            System.out.println("calling fbHelper.handleNodeExpanded");
            _fbHelper.handleNodeExpanded(_evt);
        }
    }


    /**
     * Adds the appropriate listeners to the given tree.
     */
    private void addListenersToTree(JTree tree) {
        tree.addKeyListener(new MyKeyListener());
        tree.addMouseListener(new MyMouseListener());
        tree.addTreeSelectionListener(new MyTreeSelListener());
        tree.addTreeExpansionListener(new MyTreeExpansionListener());
        // A toggle click count of 0 means no mouse click expands or collapses a node.
        tree.setToggleClickCount(0);
    }


    /**
     * Sets _selectedNodeInfo and casts the menu votes for the node before posting a selected or
     * deselected event. A null node or the Places root counts as no selection.
     */
    private void postViewNodeSelectionEvt(ViewNode node) {
        System.out.println("posting vnse for "+(node==null? "null" : node.getLabel()));
        ModuleEvt evt;
        boolean isMyPlaces = false;
        if (node == null || node == _rootNodePlacesView){
            _selectedNodeInfo = null;
            System.out.println("Posting VNDeselectedEvt");
            evt = new ViewNodeDeselectedEvt(_thisModule, _folderBrowserWnd);
        }
        else if (_localRootResourceInfo == null ||
                (node instanceof PlaceNode &&
                        ((PlaceNode)node).getServerInfo().getStatus() != "up") ||
                        (node instanceof HomeFolderNode &&
                            ((HomeFolderNode)node).getResourceInfo() == null) ||
                        node == _homeFoldersRoot ||
                        node.getUserObject() == HomeFolderNode.NOT_REACHABLE_USER_OBJ || 
                        node == _noHomeFolderNode) {
            // nodes that cannot be used as a selection
            _selectedNodeInfo = null;
            // This also covers every node while _localRootResourceInfo is still null, since the
            // selected info needs its cached server id.
            System.out.println("Posting VNDeselectedEvt");
            evt = new ViewNodeDeselectedEvt(_thisModule, _folderBrowserWnd);
        }
        else {
            _selectedNodeInfo = new SelectedNodeInfo(node,_localRootResourceInfo.getCachedServerId());
            // With server info, the event carries it; otherwise it carries the resource info and
            // the local flag.
            if (_selectedNodeInfo._serverInfo != null) {
                evt = new ViewNodeSelectedEvt(_thisModule, _folderBrowserWnd, _selectedNodeInfo._serverInfo,
                                                _selectedNodeInfo._resourceInfo,
                                                _selectedNodeInfo._viewNodeId);
            }
            else {
                evt = new ViewNodeSelectedEvt(_thisModule, _folderBrowserWnd, _selectedNodeInfo._resourceInfo,
                                                _selectedNodeInfo._isLocal, _selectedNodeInfo._viewNodeId);
            }
            isMyPlaces = _selectedNodeInfo._isLocal;
        }
        // isMyPlaces stays false for a deselection. Votes are cast before posting, and a failed
        // post does not undo them.
        voteOnMenuItems(node, isMyPlaces);

        try {
            // A failure in posting is printed and swallowed, so selection handling goes on.
            _core.postModuleEvt(evt);
        } catch (Exception e) {
            System.out.println("Printing stack trace #2 in FBMod::postViewNodeSelectionEvt");
            e.printStackTrace();
        }
    }

    /**
     * This updates the enable vote for the menu items reflecting the most
     * recent information from all FolderBrowserWnds.
     */
    private void updateMenuItems() {
        JComponent comp;
        // voteOnMenuItems always votes on _folderBrowserWnd, so it is pointed at each window in
        // turn and set back afterwards.
        FolderBrowserWnd tempWnd = _folderBrowserWnd;
        for (int j = 0; j < _folderBrowserWnds.size(); j++) {
            _folderBrowserWnd = (FolderBrowserWnd) _folderBrowserWnds.elementAt(j);
            comp = _folderBrowserWnd.getComponentShowing();
            if (comp instanceof FBTree) {
                FBTree tree = (FBTree)comp;
                boolean local = true;
                // Only a tree under the Places root counts as not local; every other tree is
                // local.
                TreeNode rootNode = ((ViewNode)tree.getModel().getRoot()).getRoot();
                if (rootNode.equals(_rootNodePlacesView)) {
                    local = false;
                }
                if (tree.isSelectionEmpty()) {
                    voteOnMenuItems(null, local);
                }
                else {
                    TreePath[] tp = tree.getSelectionPaths();
                    // With several paths selected, the last one in the array decides the votes.
                    voteOnMenuItems(
                            (ViewNode) tp[tp.length-1].getLastPathComponent(),
                            local);
                }
            }
            else if (comp instanceof FBThumbTable) {
                FBThumbTable table = (FBThumbTable)comp;
                boolean isLocal = false;
                ViewNode node = table.getSelectedViewNode();
                // In the thumbnail table a node is local only if it lies under the MyPlaces root.
                if (node != null && node.getRoot()==_rootNodeMyView) {
                    isLocal=true;
                }
                voteOnMenuItems(node, isLocal);
            }
            else {
                // no tree or thumbnail table is showing, so there is no
                // selected view node to vote for
                voteOnMenuItems(null, false);
            }
        }
        _folderBrowserWnd = tempWnd;
    }

    /**
     * Sets the enable vote on each menu item.
     * @param node the the last node of the path that is currently selected in
     *              the currently active FolderBrowser window - the selectedNode
     *              if you will
     * @param isLocal a flag specifying if the selected node is on the currently
     *                  active appl server
     */
    private void voteOnMenuItems(ViewNode node, boolean isLocal) {
        System.out.println("Voting on menu items for "+ node);
        try {
            // Voted off first because the folder, resource and fallback branches never set it.
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToMyPlaces",false);

            // delete is only voted for places shown with the MyPlaces model
            JComponent comp = _folderBrowserWnd.getComponentShowing();
            boolean trashEnabled = false;

            if (comp instanceof FBTree){
                // Delete of a place is only offered when the MyPlaces model is showing;
                // AddToMyPlaces is voted the opposite way.
                trashEnabled = ((FBTree)comp).getModel() instanceof MyPlacesTreeModel;
            }
            else if (comp instanceof FBThumbTable) {
                trashEnabled = ( (FBThumbTable) comp).getTreeModel()
                               instanceof MyPlacesTreeModel;
            }

            if (node instanceof PlaceNode) {
                PlaceNode pn = (PlaceNode) node;
                // For a server that is not up, only Copy, AddToFavorites and, outside MyPlaces,
                // AddToMyPlaces are voted on.
                if (pn.getServerInfo().getStatus()!="up") {
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/New Folder",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete",trashEnabled);
                    _folderBrowserWnd.setTrashEnabled(trashEnabled);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy", true);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Paste",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/PasteShortcut",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites",true);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToMyPlaces",!trashEnabled);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...",false);
                }
                else {//its up
                    ObjectId id = new ObjectId(pn.getServerInfo().getServerId());
                    boolean isHomeFolderRoot =
                        ResourceManagerMod.supportsDefaultHomeFoldersDirectory(id) &&
                        !_homeFoldersHelper.hasHomeFolder(id);

                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"File/New Folder",true);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete",trashEnabled);
                    _folderBrowserWnd.setTrashEnabled(trashEnabled);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy",true);
                    // Paste needs _enablePaste, and after a cut also clipboard contents in the
                    // view-node flavor. With _enablePaste true, _isCut true and contents in the
                    // Favorites flavor only, Paste is voted off.
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Paste",
                                _enablePaste && (!_isCut || (_isCut &&
                                _clipboard.getContents(this).isDataFlavorSupported(
                                        TransferableViewNodes.TVN_FLAVOR))));
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo",false);
                    // PasteShortcut is offered only for copied contents, never for cut ones.
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/PasteShortcut",_enablePaste && !_isCut);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...",true);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...",true);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites",true);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToMyPlaces",!trashEnabled);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...",false);
                }
            }
            else if (node instanceof FolderNode &&
                    ((FolderNode)node).getResourceInfo() != null) {


                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"File/New Folder",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete",true);
                _folderBrowserWnd.setTrashEnabled(true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Paste",
                            _enablePaste && (!_isCut || (_isCut &&
                            _clipboard.getContents(this).isDataFlavorSupported(
                                    TransferableViewNodes.TVN_FLAVOR))));
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/PasteShortcut",_enablePaste && !_isCut);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...",
                                                        ((FolderNode)node).isKnowledgeModel());
            }
            else if (node instanceof ResourceNode) {
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"File/New Folder",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete",true);
                _folderBrowserWnd.setTrashEnabled(true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Paste",_enablePaste && (!_isCut || (_isCut &&
                                _clipboard.getContents(this).isDataFlavorSupported(
                                    TransferableViewNodes.TVN_FLAVOR))));
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/PasteShortcut",_enablePaste && !_isCut);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...",false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...",false);
            }
            else {
                // Fallback for a null node and any other node kind. With the MyPlaces model
                // showing, paste follows _enablePasteMyPlaces alone; otherwise it also needs a
                // local node.
                boolean paste = trashEnabled ?
                    _enablePasteMyPlaces :
                        (isLocal) && _enablePaste &&
                            (!_isCut || (_isCut &&
                             _clipboard.getContents(this).isDataFlavorSupported(
                                TransferableViewNodes.TVN_FLAVOR)));

                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"File/New Folder",(isLocal || comp instanceof FavoritesTree));
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete",false);
                _folderBrowserWnd.setTrashEnabled(false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut",false);
                // Copy and AddToFavorites here need a table with at least one selected row; a tree
                // never turns them on in this branch.
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy",
                        (comp instanceof JTable &&
                         ((JTable)comp).getSelectedRowCount() >0));
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Paste",paste);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo",false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo",false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/PasteShortcut", isLocal && _enablePaste && !_isCut);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...",false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...",false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut",false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites",
                        (comp instanceof JTable && ((JTable)comp).getSelectedRowCount() > 0));
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename",false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...",false);
            }

            //the Favorites tree overrides some of the edit votes

            boolean openResponse=true;
            // These votes replace the ones cast above for the same items.
            if (comp instanceof FavoritesTree){
                FavoritesTree sft = (FavoritesTree)comp;
                FavoritesNode sfn = (FavoritesNode)sft.getLastSelectedPathComponent();
                // Nothing selected gives a null node, which leaves File/Open enabled; only a
                // favorites folder turns it off.
                openResponse = !(sfn instanceof FavoritesFolderNode);
                boolean pesos = _enablePaste || _enablePasteFavorites;
                // After a copy either paste flag is enough; after a cut the contents must be in
                // the Favorites flavor.
                if (pesos && _isCut) {
                    pesos = _clipboard.getContents(this).isDataFlavorSupported(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
                }
                boolean trth = sft.getSelectionCount()>0;
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete",trth);
                _folderBrowserWnd.setTrashEnabled(trth);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Cut",trth);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Copy",trth);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Rename",trth);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Paste",pesos);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/PasteShortcut",false);
            }

            // Print, Refresh and the arrange and view items need a tree or thumbnail table to be
            // showing.
            boolean printTest = comp instanceof FBTree || comp instanceof FBThumbTable;
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/Print...", printTest);
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"File/Open",openResponse);
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Refresh", printTest);
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/ArrangeIconsBy/Name", printTest);
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/ArrangeIconsBy/Type", printTest);
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/ArrangeIconsBy/Modified", printTest);
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/View/Tree", printTest);
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/View/Thumbnails", printTest);
        } //end try
        catch (Exception e) {
            // Votes cast before the exception stay in place; the rest of this call's votes are not
            // cast.
            System.out.println("Caught exception in FBMod::voteOnMenuItems");
            e.printStackTrace();
        }
    }
}
