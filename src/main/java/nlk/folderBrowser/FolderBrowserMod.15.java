package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Module;
import core.event.ModuleEvt;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderRepEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Keeps the folder browser trees in step with replies from the resource manager. Nodes are found
 * through two tables keyed by the server id string plus the resource id or project id string. View
 * 1 is the local server and view 3 is any other server.
 */
public class FolderBrowserMod implements Module {

    protected FBHelper _fbHelper = null;
    protected Vector _folderBrowserWnds;
    protected FolderBrowserWnd _folderBrowserWnd;
    protected SelectedNodeInfo _selectedNodeInfo;
    protected SortableTreeModel _myViewModel;
    protected SortableTreeModel _placesViewModel;
    protected ViewNode _rootNodeMyView;
    protected ViewNode _rootNodePlacesView;
    protected Hashtable _folderIdToNodeId;
    private Hashtable _resourceIdToNodeId;
    private ResourceInfo _localRootResourceInfo = null;
    private FolderFetcher _folderFetcher;
    private HistoryList _historyList;
    private Vector _resWnds = new Vector();

    public void handleSaveResourceRepEvt(BaseEvt a_evt) throws Exception {
        SaveResourceRepEvt l_evt = (SaveResourceRepEvt) a_evt;
        if (l_evt._exception != null)
            return;

        if (l_evt._resourceInfo != null) {
            ViewNode l_node;
            ObjectId l_viewNodeId;

            ResourceInfo l_resourceInfo = l_evt._resourceInfo;

            // Clear the thumbnail because the resource was saved, so need to do
            // a get thumbnails on it
            l_resourceInfo.clearThumbnail();

            //If an open resource window shows this resource, add a history entry for it
            boolean l_skipMRU = false;
            // Saves of stylesheet types never produce a history entry.
            if (l_resourceInfo.getResourceMIMETypeRef() != null && l_resourceInfo.getResourceMIMETypeRef().getMajorType().indexOf("stylesheet") >= 0)
                l_skipMRU = true;

            if (!l_skipMRU) {
                // Null entries are dropped in place. The i-- keeps the loop from skipping the
                // element that shifts into slot i.
                for (int i = 0; i < _resWnds.size(); i++) {
                    ResourceWnd l_resWnd = (ResourceWnd) _resWnds.elementAt(i);
                    if (l_resWnd == null) {
                        _resWnds.removeElementAt(i);
                        i--;
                        continue;
                    }
                    if (l_resWnd.getResourceInfo() != null && l_resWnd.getResourceInfo().getResourceId().equals(l_resourceInfo.getResourceId())) {
                        Vector l_pathStrings = _folderFetcher.getFolderPathNoXcp(l_resourceInfo.getCachedServerId(), l_resourceInfo.getCachedProjectId(), l_resourceInfo.getResourceId(), false);
                        ResourceReference l_ref = new ResourceReference(l_resourceInfo.getCachedServerId(), l_resourceInfo.getCachedProjectId(), l_resourceInfo.getResourceId());

                        HistoryEntry l_histEntry = new HistoryEntry(l_ref, l_resourceInfo.getResourceName(), l_resourceInfo.getResourceMIMETypeRef(), l_pathStrings, new Date());
                        _historyList.addEntry(l_histEntry);

                        // Only the first window showing this resource gets a history entry, and
                        // that window is then dropped from _resWnds. A later save of the same
                        // resource adds no entry unless the window is put back in the list.
                        _resWnds.removeElementAt(i);
                        break;
                    }
                }
            }

            // view 1: local server (my view), view 3: other servers (places view)
            int l_view;
            // The view is chosen by server alone: the local root's server gives 1, any other
            // server gives 3. _localRootResourceInfo starts null and must be set before any reply
            // is handled.
            if (l_resourceInfo.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId()))
                l_view = 1;
            else
                l_view = 3;

            boolean l_tempEmptyCmap = false;

            ModuleEvt l_orignatingEvt = l_evt.getOriginatingEvt();
            if (l_orignatingEvt instanceof SaveResourceEvt) {
                //A "tempEmptyCmap" flag on the originating save suppresses the thumbnail fetch
                Object l_tmpEmptyCmap = ((SaveResourceEvt) l_orignatingEvt).getTrans("tempEmptyCmap");
                // equals on the literal is false for a missing or non-string value, so only the
                // exact string "true" sets the flag.
                if ("true".equals(l_tmpEmptyCmap))
                    l_tempEmptyCmap = true;
            }

            //Check to see if it's a resource or a folder
            // Get the hashed node id for the resource.
            ObjectId l_viewNodeIdForResource = (ObjectId) _resourceIdToNodeId.get(l_resourceInfo.getCachedServerId().toString() +
                                                                                  l_resourceInfo.getResourceId().toString());
            // A resource already in the tree is updated in place and the method returns, so it
            // never gets a second node.
            if (l_viewNodeIdForResource != null) {
                // This is an already known resource. Update the resourceInfo object
                // cached in the resourceNode.
                ResourceNode l_existingResourceNode = (ResourceNode) getViewNode(l_viewNodeIdForResource);
                ResourceInfo l_existingResourceInfo = l_existingResourceNode.getResourceInfo();

                _fbHelper.handleResourceInfoChanged(l_existingResourceNode, l_resourceInfo, false);

                if (!l_tempEmptyCmap && isThumbnailShowing(l_existingResourceNode, l_view)) {
                    Vector l_resourcesArray = new Vector(1);
                    l_resourcesArray.add(l_resourceInfo);
                    _fbHelper.startGetThumbnails(l_resourcesArray, l_view);
                }

                return;
            }

            // Not yet known as a resource; find the node of its parent folder.
            ObjectId l_viewNodeIdForParent = (ObjectId) _folderIdToNodeId.get(l_resourceInfo.getCachedServerId().toString() +
                                                                              l_resourceInfo.getCachedProjectId().toString());
            // With no mapped parent, nothing is added.
            if (l_viewNodeIdForParent == null)
                //Project may have not been loaded yet
                return;

            ViewNode l_parent = getViewNode(l_viewNodeIdForParent);
            // A mapped id with no node behind it means the table and the tree disagree, and that
            // is treated as an error.
            if (l_parent == null)
                throw new NullPointerException("FBMod::handleSaveResourceRepEvt:parent");

            boolean l_parentIsExpanded = true;
            // Only folder and place nodes have an expanded state. Any other parent counts as
            // expanded and gets the node at once.
            if ((l_parent instanceof FolderNode) || (l_parent instanceof PlaceNode)) {
                if (l_parent instanceof FolderNode) {
                    l_parentIsExpanded = ((FolderNode) l_parent).isExpanded();
                }
                else {
                    l_parentIsExpanded = ((PlaceNode) l_parent).isExpanded();
                }

                // A collapsed parent does not get the new node. If it has no children yet, a
                // LoadingNode goes in at index 0 so the tree still shows it as expandable. If it
                // already has children, nothing changes.
                if (!l_parentIsExpanded) {
                    if (l_parent.getChildCount() == 0) {
                        // If the folder is not expanded and the folder doiesn't already
                        // have a LoadingNode as its firstChild.
                        SortableTreeModel l_model;
                        DefaultMutableTreeNode l_rootNode;
                        if (l_view == 1) {
                            l_model = _myViewModel;
                            l_rootNode = _rootNodeMyView;
                        }
                        else {
                            l_model = _placesViewModel;
                            l_rootNode = _rootNodePlacesView;
                        }

                        LoadingNode l_loadingNode = new LoadingNode(l_model);

                        // Add the LoadingNode for the afore mentioned reasons.
                        Runnable l_InsertNodeRunnable = new InsertNodeRunnable(l_model,
                                l_loadingNode,
                                l_parent,
                                0);

                        // invokeAndWait blocks until the Swing thread has inserted the node, and
                        // it throws an Error if called on that thread. This handler must therefore
                        // run off the event dispatch thread.
                        SwingUtilities.invokeAndWait(l_InsertNodeRunnable);

                    }

                    return;
                }
            }

            // The folder is expanded, so go ahead and store the new node.
            ViewNode l_newNode = new ResourceNode(l_resourceInfo,
                                                  new ObjectId(),
                                                  l_viewNodeIdForParent);

            addViewNode(l_newNode, l_view);

            // The thumbnail is fetched only when some thumbnail-mode window shows this node, and
            // never for a save flagged tempEmptyCmap.
            if (!l_tempEmptyCmap && isThumbnailShowing(l_newNode, l_view)) {
                Vector l_resourcesArray = new Vector(1);
                l_resourcesArray.add(l_resourceInfo);
                _fbHelper.startGetThumbnails(l_resourcesArray, l_view);
            }
        }
    }

    /**
     * True when any window in thumbnail mode has a model for a_view whose root is a_node or has
     * a_node as a child, as isNodeChild decides. For view 3 the home folders model is checked as
     * well.
     */
    public boolean isThumbnailShowing(ViewNode a_node, int a_view) {
        for (FolderBrowserWnd l_wnd : (Vector<FolderBrowserWnd>) _folderBrowserWnds) {
            if (l_wnd.isThumbnailView()) {
                Vector l_modelsThisView = l_wnd.getViewModels(a_view);
                if (a_view == 3) {
                    DefaultTreeModel l_homeFolders = l_wnd.getHomeFoldersModel();
                    if (l_homeFolders != null)
                        l_modelsThisView.add(l_homeFolders);
                }

                for (DefaultTreeModel l_model : (Vector<DefaultTreeModel>) l_modelsThisView) {
                    ViewNode l_splitRoot = (ViewNode) l_model.getRoot();
                    // Children of a home folder root hang under its folder node peer, so the peer
                    // is compared instead.
                    if (l_splitRoot instanceof HomeFolderNode && (((HomeFolderNode)l_splitRoot).getFolderNodePeer() != null)) {
                        l_splitRoot = ((HomeFolderNode)l_splitRoot).getFolderNodePeer();
                    }
                    if (l_splitRoot == a_node || l_splitRoot.isNodeChild(a_node))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * A failed create adds nothing. The helper is told of the home folder before its node is
     * added.
     */
    public void handleCreateDefaultUserHomeFolderRepEvt(CreateDefaultUserHomeFolderRepEvt a_evt) throws Exception {
        if (a_evt._exception != null)
            return;
        addHomeFolderToHelper(a_evt._resourceInfo);
        addHomeFolderNode(a_evt._resourceInfo);
    }

    /**
     * Follows the same flow as a save, except that the folder is added only under an expanded
     * parent and is then selected.
     */
    public void handleCreateFolderRepEvt(BaseEvt a_evt) throws Exception {
        CreateFolderRepEvt l_evt = (CreateFolderRepEvt) a_evt;
        if (l_evt._exception != null)
            return;

        if (l_evt._resourceInfo != null) {
            ResourceInfo l_resourceInfo = l_evt._resourceInfo;

            ObjectId l_viewNodeIdForParent = (ObjectId) _folderIdToNodeId.get(l_resourceInfo.getCachedServerId().toString() +
                                                                              l_resourceInfo.getCachedProjectId().toString());
            if (l_viewNodeIdForParent == null)
                //Project may have not been loaded yet
                return;
            ViewNode l_parent = getViewNode(l_viewNodeIdForParent);
            if (l_parent == null)
                throw new NullPointerException("FBMod::handleCreateFolderRepEvt:parent");

            boolean l_parentIsExpanded = true;
            int l_view;
            if (l_resourceInfo.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId()))
                l_view = 1;
            else
                l_view = 3;

            if ((l_parent instanceof FolderNode) || (l_parent instanceof PlaceNode)) {
                if (l_parent instanceof FolderNode) {
                    l_parentIsExpanded = ((FolderNode) l_parent).isExpanded();
                }
                else {
                    l_parentIsExpanded = ((PlaceNode) l_parent).isExpanded();
                }

                if (!l_parentIsExpanded) {
                    if (l_parent.getChildCount() == 0) {

                        // If the folder is not expanded and the folder doiesn't already
                        // have a LoadingNode as its firstChild.
                        SortableTreeModel l_model;
                        DefaultMutableTreeNode l_rootNode;
                        if (l_view == 1) {
                            l_rootNode = _rootNodeMyView;
                            l_model = _myViewModel;
                        }
                        else {
                            l_rootNode = _rootNodePlacesView;
                            l_model = _placesViewModel;
                        }

                        LoadingNode l_loadingNode = new LoadingNode(l_model);

                        // Add the LoadingNode for the afore mentioned reasons.
                        Runnable l_InsertNodeRunnable = new InsertNodeRunnable(l_model,
                                l_loadingNode,
                                l_parent,
                                0);

                        SwingUtilities.invokeAndWait(l_InsertNodeRunnable);
                    }
                    // Done.
                    return;
                }

            }

            // The folder is expanded, so go ahead and store the new node.
            ViewNode l_newNode = new FolderNode(l_resourceInfo,
                                                new Vector(),
                                                new ObjectId(),
                                                l_viewNodeIdForParent);
            addViewNode(l_newNode, l_view);
            selectNodeInWindow(l_newNode);
        }
    }

    /**
     * Unknown resources and nodes are ignored. When the changed node is the selected one, the menu
     * items are voted on again so they match the new info.
     */
    public void handleSetResourceInfoRepEvt(SetResourceInfoRepEvt a_evt) {
        ResourceInfo l_resourceInfo = a_evt._resourceInfo;
        if (l_resourceInfo != null) {
            // Get the hashed node id for the resource.
            ObjectId l_viewNodeIdForResource = (ObjectId) _resourceIdToNodeId.get(l_resourceInfo.getCachedServerId().toString() +
                                                                                  l_resourceInfo.getResourceId().toString());
            if (l_viewNodeIdForResource == null)
                return;

            // This is an already known resource. Update the resourceInfo object
            // cached in the resourceNode.
            ViewNode l_existingNode = (ViewNode) getViewNode(l_viewNodeIdForResource);
            if (l_existingNode == null)
                return;

            _fbHelper.handleResourceInfoChanged(l_existingNode, l_resourceInfo);

            if (_selectedNodeInfo != null) {
                ObjectId l_selectedNodeId = _selectedNodeInfo._viewNodeId;

                if (l_existingNode.getId().equals(l_selectedNodeId))
                    voteOnMenuItems(l_existingNode, _selectedNodeInfo._isLocal);
            }
        }
    }

    /**
     * Waits five seconds before adding the node. If the sleep is interrupted, the trace is printed
     * and the node is added anyway.
     */
    private class AddViewNodeThread extends Thread {

        private ViewNode _vn;
        private int _view;

        public AddViewNodeThread(ViewNode a_vn, int a_view) {
            _vn = a_vn;
            _view = a_view;
        }

        public void run() {
            try {
                sleep(5000);
            }
            catch (Exception a_exc) {
                a_exc.printStackTrace();
            }

            addViewNode(_vn, _view);
        }

    }

    public void handleMoveResourceRepEvt(MoveResourceRepEvt a_evt) throws Exception {
        MoveResourceRepEvt l_evt = (MoveResourceRepEvt) a_evt;
        if (l_evt._exception != null)
            return;

        // Copy the thumbnail before the old node is removed below. The lookup finds the source
        // node by its old server and resource id, and after removeViewNode that node is gone.
        boolean l_copiedOriginalThumbnail = copyOriginalThumbnail(l_evt._serverId, l_evt._resourceId, l_evt._resourceInfo);

        //Get the Node Id from the hashtable based on serverId/resourceId
        // and remove it.
        ObjectId l_oldNodeId = (ObjectId) _resourceIdToNodeId.get(l_evt._serverId.toString() + l_evt._resourceId.toString());
        if (l_oldNodeId != null) {
            ViewNode l_oldNode = getViewNode(l_oldNodeId);
            if (l_oldNode != null) {
                int l_oldView;
                ObjectId l_oldServerId;
                // The old node's own server decides which view it is removed from. Only folder and
                // resource nodes are expected here; anything else throws.
                if (l_oldNode instanceof FolderNode)
                    l_oldServerId = ((FolderNode) l_oldNode)._resourceInfo.getCachedServerId();
                else if (l_oldNode instanceof ResourceNode)
                    l_oldServerId = ((ResourceNode) l_oldNode)._resourceInfo.getCachedServerId();
                else
                    throw new NullPointerException("serverId");

                if (l_oldServerId.equals(_localRootResourceInfo.getCachedServerId()))
                    l_oldView = 1;
                else
                    l_oldView = 3;

                removeViewNode(l_oldNodeId, l_oldView);
            }
        }

        int l_view;
        if (l_evt._resourceInfo.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId()))
            l_view = 1;
        else
            l_view = 3;

        //Check to see if resource still exists, but is now at a different location
        ObjectId l_existingNodeId = (ObjectId) _resourceIdToNodeId.get(l_evt._resourceInfo.getCachedServerId().toString() +
                                                                       l_evt._resourceInfo.getResourceId().toString());
        if (l_existingNodeId != null) {
            ViewNode l_existingNode = (ViewNode) getViewNode(l_existingNodeId);
            if (l_existingNode != null) {
                // This is an already known resource. Update the resourceInfo object
                // cached in the resourceNode.
                _fbHelper.handleResourceInfoChanged(l_existingNode, l_evt._resourceInfo, false);

                selectNodeInWindow(l_existingNode);

                if (!l_copiedOriginalThumbnail && isThumbnailShowing(l_existingNode, l_view)) {
                    Vector l_resourcesArray = new Vector(1);
                    l_resourcesArray.add(l_evt._resourceInfo);
                    _fbHelper.startGetThumbnails(l_resourcesArray, l_view);
                }

                return;
            }
        }

        // Not yet known as a resource; find the node of its parent folder.
        ObjectId l_viewNodeIdForParent = (ObjectId) _folderIdToNodeId.get(l_evt._resourceInfo.getCachedServerId().toString() +
                                                                          l_evt._resourceInfo.getCachedProjectId().toString());
        if (l_viewNodeIdForParent == null)
            //Project may have not been loaded yet
            return;

        ViewNode l_parent = getViewNode(l_viewNodeIdForParent);
        if (l_parent == null)
            throw new NullPointerException("FBMod::handleSaveResourceRepEvt:parent");

        SortableTreeModel l_model;
        DefaultMutableTreeNode l_rootNode;
        if (l_view == 1) {
            l_model = _myViewModel;
            l_rootNode = _rootNodeMyView;
        }
        else {
            l_model = _placesViewModel;
            l_rootNode = _rootNodePlacesView;
        }

        boolean l_parentIsExpanded = true;
        if ((l_parent instanceof FolderNode) || (l_parent instanceof PlaceNode)) {
            if (l_parent instanceof FolderNode) {
                l_parentIsExpanded = ((FolderNode) l_parent).isExpanded();
            }
            else {
                l_parentIsExpanded = ((PlaceNode) l_parent).isExpanded();
            }

            if (!l_parentIsExpanded) {
                if (l_parent.getChildCount() == 0) {

                    // If the folder is not expanded and the folder doiesn't already
                    // have a LoadingNode as its firstChild.
                    LoadingNode l_loadingNode = new LoadingNode(l_model);

                    // Add the LoadingNode for the afore mentioned reasons.
                    Runnable l_InsertNodeRunnable = new InsertNodeRunnable(l_model,
                            l_loadingNode,
                            l_parent,
                            0);

                    SwingUtilities.invokeAndWait(l_InsertNodeRunnable);
                }

                // Done.
                return;
            }
        }

        //Check to see if there is already a node here under a different id
        Enumeration e = l_parent.children();
        while (e.hasMoreElements()) {
            ViewNode l_node = (ViewNode) e.nextElement();
            ResourceInfo l_nodeResInfo;
            if (l_node instanceof ResourceNode)
                l_nodeResInfo = ((ResourceNode) l_node).getResourceInfo();
            else
                l_nodeResInfo = ((FolderNode) l_node).getResourceInfo();
            if (l_nodeResInfo.getResourceName().equals(l_evt._resourceInfo.getResourceName()) &&
                l_nodeResInfo.getResourceMIMETypeRef().equals(l_evt._resourceInfo.getResourceMIMETypeRef())) {
                removeViewNode(l_node.getId(), l_view);
                break;
            }
        }

        // The folder is expanded, so go ahead and add the new node.
        ViewNode l_newNode;
        // Projects become folder nodes. A size above zero gets a LoadingNode child so the folder
        // shows an expand handle; a size of 0 leaves it with no children.
        if (l_evt._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
            l_newNode = new FolderNode(l_evt._resourceInfo,
                                            new Vector(),
                                            new ObjectId(),
                                            l_viewNodeIdForParent);
            if (l_evt._resourceInfo.getResourceSize() > 0) // add a fake node, so folder appears to have children
                l_newNode.add(new LoadingNode(l_model));

        }
        else {
            MoveResourceEvt l_moveResEvt = (MoveResourceEvt) a_evt.getOriginatingEvt();
            l_newNode = new ResourceNode(l_evt._resourceInfo,
                                         new ObjectId(),
                                         l_viewNodeIdForParent);
        }

        addViewNode(l_newNode, l_view);
        selectNodeInWindow(l_newNode);

        if (!l_copiedOriginalThumbnail && isThumbnailShowing(l_newNode, l_view)) {
            Vector l_resourcesArray = new Vector(1);
            l_resourcesArray.add(l_evt._resourceInfo);
            _fbHelper.startGetThumbnails(l_resourcesArray, l_view);
        }
    }

    /**
     * Acts only on the primary window, and only on the component it currently shows: a tree or a
     * thumbnail table.
     */
    private void selectNodeInWindow(ViewNode a_node) {
        JComponent l_comp = _folderBrowserWnd.getComponentShowing();
        if (l_comp instanceof FBTree) {
            final FBTree l_fbtree = (FBTree) l_comp;
            DefaultTreeModel l_dtm = (DefaultTreeModel) l_fbtree.getModel();
            TreeNode[] l_nodePath = l_dtm.getPathToRoot(a_node);
            // A null or empty path means the node cannot be placed in this model.
            if (l_nodePath == null || l_nodePath.length == 0)
                return;
            final TreePath l_treePath = new TreePath(l_nodePath);
            Runnable l_runme = new Runnable() {
                public void run() {
                    l_fbtree.setSelectionPath(l_treePath);
                }
            };
            // Selection happens only when the parent path is already expanded, so a collapsed
            // folder is not opened. A one-element path has a null parent path, and
            // JTree.isExpanded(null) is false, so a lone root is never selected.
            if (l_fbtree.isExpanded(l_treePath.getParentPath()))
                SwingUtilities.invokeLater(l_runme);
        }
        else if (l_comp instanceof FBThumbTable) {
            final FBThumbTable l_thumbTable = (FBThumbTable) l_comp;
            ThumbTableModel l_ttModel = (ThumbTableModel) l_thumbTable.getModel();

            ObjectId l_id = null;
            if (a_node instanceof ResourceNode)
                l_id = ((ResourceNode) a_node).getResourceInfo().getResourceId();
            else if (a_node instanceof FolderNode)
                l_id = ((FolderNode) a_node).getResourceInfo().getResourceId();
            else if (a_node instanceof PlaceNode)
                l_id = new ObjectId(((PlaceNode) a_node).getServerInfo().getServerId());

            ViewEntry l_ve = l_ttModel.getViewEntry(l_id);
            if (l_ve == null)
                return;
            final int l_row = l_ttModel.getRowForEntry(l_ve);
            final int l_col = l_ttModel.getColumnForEntry(l_ve);
            // A negative row or column means the entry has no cell in the grid.
            if (l_row < 0 || l_col < 0)
                return;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    l_thumbTable.getThumbSelectionModel().setOnlySelection(l_row, l_col);
                    l_thumbTable.scrollRectToVisible(l_thumbTable.getCellRect(l_row, l_col, true));
                }
            });
        }
    }

    public void handleCopyResourceRepEvt(CopyResourceRepEvt a_evt) throws Exception {
        CopyResourceRepEvt l_evt = (CopyResourceRepEvt) a_evt;
        if (l_evt._exception != null)
            return;

        int l_view;
        if (l_evt._resourceInfo.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId()))
            l_view = 1;
        else
            l_view = 3;

        //Check to see if it was a resource or a folder that was pasted (update or add node)
        ObjectId l_existingNodeId = (ObjectId) _resourceIdToNodeId.get(l_evt._resourceInfo.getCachedServerId().toString() +
                                                                       l_evt._resourceInfo.getResourceId().toString());
        // A known destination is updated and selected instead of added. Its thumbnail source is
        // the event's server and resource id.
        if (l_existingNodeId != null) {
            ViewNode l_existingNode = (ViewNode) getViewNode(l_existingNodeId);
            boolean l_copiedOriginalThumbnail = copyOriginalThumbnail(l_evt._serverId, l_evt._resourceId, l_evt._resourceInfo);
            _fbHelper.handleResourceInfoChanged(l_existingNode, l_evt._resourceInfo, false);
            selectNodeInWindow(l_existingNode);
            if (!l_copiedOriginalThumbnail && isThumbnailShowing(l_existingNode, l_view)) {
                Vector l_resourcesArray = new Vector(1);
                l_resourcesArray.add(l_evt._resourceInfo);
                _fbHelper.startGetThumbnails(l_resourcesArray, l_view);
            }
            return;
        }

        ObjectId l_viewNodeIdForParent = (ObjectId) _folderIdToNodeId.get(l_evt._resourceInfo.getCachedServerId().toString() +
                                                                          l_evt._resourceInfo.getCachedProjectId().toString());
        if (l_viewNodeIdForParent == null)
            //Project may have not been loaded yet
            return;

        ViewNode l_parent = getViewNode(l_viewNodeIdForParent);
        if (l_parent == null)
            throw new NullPointerException("FBMod::handleCopyResourceRepEvt:parent");

        boolean l_parentIsExpanded = true;
        if ((l_parent instanceof FolderNode) || (l_parent instanceof PlaceNode)) {
            if (l_parent instanceof FolderNode) {
                l_parentIsExpanded = ((FolderNode) l_parent).isExpanded();
            }
            else {
                l_parentIsExpanded = ((PlaceNode) l_parent).isExpanded();
            }

            if (!l_parentIsExpanded) {
                if (l_parent.getChildCount() == 0) {
                    // If the folder is not expanded and the folder doiesn't already
                    // have a LoadingNode as its firstChild.
                    SortableTreeModel l_model;
                    DefaultMutableTreeNode l_rootNode;
                    if (l_view == 1) {
                        l_rootNode = _rootNodePlacesView;
                        l_model = _myViewModel;
                    }
                    else {
                        l_rootNode = _rootNodeMyView;
                        l_model = _placesViewModel;
                    }

                    LoadingNode l_loadingNode = new LoadingNode(l_model);

                    // Add the LoadingNode for the afore mentioned reasons.
                    Runnable l_InsertNodeRunnable = new InsertNodeRunnable(l_model,
                            l_loadingNode,
                            l_parent,
                            0);

                    SwingUtilities.invokeAndWait(l_InsertNodeRunnable);
                }
                return;
            }
        }

        // The source of the copy is read from the originating request, cast as a CopyResourceEvt.
        CopyResourceEvt l_copyResEvt = (CopyResourceEvt) a_evt.getOriginatingEvt();

        // A copied thumbnail saves a fetch; the fetch below runs only when none was copied.
        boolean l_copiedOriginalThumbnail = copyOriginalThumbnail(l_copyResEvt._srcServerId,
                                                                  l_copyResEvt._srcResourceId,
                                                                  l_evt._resourceInfo);

        // The folder is expanded, so go ahead and store the new node.
        ViewNode l_newNode;

        l_newNode = new ResourceNode(l_evt._resourceInfo,
                                     new ObjectId(),
                                     l_viewNodeIdForParent);
        addViewNode(l_newNode, l_view);
        selectNodeInWindow(l_newNode);
        if (!l_copiedOriginalThumbnail && isThumbnailShowing(l_newNode, l_view)) {
            Vector l_resourcesArray = new Vector(1);
            l_resourcesArray.add(l_evt._resourceInfo);
            _fbHelper.startGetThumbnails(l_resourcesArray, l_view);
        }
    }

    /**
     * Gives a_destResInfo the thumbnail of the node shown for a_serverId/a_resourceId. Returns
     * true only when that node is a ResourceNode with a thumbnail. Folders, place nodes and
     * unknown ids return false, so the caller fetches a thumbnail instead.
     */
    public boolean copyOriginalThumbnail(ObjectId a_serverId, ObjectId a_resourceId, ResourceInfo a_destResInfo) {
        ViewNode l_node = getViewNodeForResource(a_serverId, a_resourceId);
        if (l_node instanceof ResourceNode) {
            ResourceInfo l_origResInfo = ((ResourceNode) l_node).getResourceInfo();
            if (l_origResInfo.getThumbnail() != null) {
                a_destResInfo.setThumbnail(l_origResInfo.getThumbnail());

                //See if smart modding was ever done for the orig resource
                //   if not, the  saved thumbnail works fine, above
                Object l_moddedThumb = l_origResInfo.getTrans(ResourceInfo.MODDED_THUMBNAIL_KEY);
                // The modded thumbnail entry is carried over only if the source has one; otherwise
                // the thumbnail set above is used alone.
                if (l_moddedThumb != null)
                    a_destResInfo.putTrans(ResourceInfo.MODDED_THUMBNAIL_KEY, l_moddedThumb);
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts a node into a tree model when run, here on the Swing thread through invokeAndWait.
     */
    public static class InsertNodeRunnable implements Runnable {

        private DefaultTreeModel _model;
        private DefaultMutableTreeNode _node;
        private DefaultMutableTreeNode _parent;
        private int _index;

        public InsertNodeRunnable(DefaultTreeModel a_model,
                                  DefaultMutableTreeNode a_node,
                                  DefaultMutableTreeNode a_parent,
                                  int a_index) {
            super();

            _model = a_model;
            _node = a_node;
            _parent = a_parent;
            _index = a_index;
        }

        public void run() {
            // Locks the tree root, so the insert does not interleave with other code that locks
            // the same root.
            synchronized (_parent.getRoot()) {
                _model.insertNodeInto(_node,
                                      _parent,
                                      _index);
            }
        }
    }

}
