package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.DeleteFavoritesEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.placeManager.PlaceManagerMod;
import nlk.util.FolderFetcher;

public class FolderBrowserMod implements Module
{
    private Core _core;
    private FolderBrowserMod _thisModule;
    private Vector _fbHelpers;

    /**
     * Detaches a node from its parent in the given model. Meant to be queued on the Swing event
     * thread.
     */
    public static class RemoveNodeRunnable implements Runnable
    {
        private DefaultTreeModel _model;
        private DefaultMutableTreeNode _node;

        public RemoveNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node)
        {
            _model = model;
            _node = node;
        }

        public void run()
        {
            // The lock is taken on the root of the tree the node is in when this runs, before it
            // is detached, so it serialises with any other code that locks that same root while
            // changing or walking the tree.
            synchronized (_node.getRoot())
            {
                _model.removeNodeFromParent(_node);
            }
        }
    }

    /**
     * Inserts a node under a parent at a given index of the given model. Meant to be queued on the
     * Swing event thread.
     */
    public static class InsertNodeRunnable implements Runnable
    {
        private DefaultTreeModel _model;
        private DefaultMutableTreeNode _node;
        private DefaultMutableTreeNode _parent;
        private int _index;

        public InsertNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node, DefaultMutableTreeNode parent, int index)
        {
            _model = model;
            _node = node;
            _parent = parent;
            _index = index;
        }

        public void run()
        {
            // Locks the root of the target parent's tree, the same object RemoveNodeRunnable locks
            // for nodes of that tree, so inserts and removes on one tree never overlap.
            synchronized (_parent.getRoot())
            {
                _model.insertNodeInto(_node, _parent, _index);
            }
        }
    }

    protected Vector _folderBrowserWnds;
    protected FolderBrowserWnd _folderBrowserWnd;
    protected SelectedNodeInfo _selectedNodeInfo;
    protected JTree _myViewTree;
    protected SortableTreeModel _myViewModel;
    protected ViewNode _rootNodeMyView;
    protected Hashtable _folderIdToNodeId;
    /**
     * Keyed like _folderIdToNodeId: server id string followed by resource id string.
     */
    private Hashtable _resourceIdToNodeId;
    private ResourceInfo _localRootResourceInfo = null;
    /**
     * Static, so every module instance shares one clipboard. It is separate from the system
     * clipboard.
     */
    private static final Clipboard _clipboard = new Clipboard("ViewNodes");
    /**
     * Cleared together with _enablePaste when the clipboard no longer holds usable entries.
     */
    private boolean _isCut = false;
    private boolean _enablePaste = false;

    private FolderFetcher _folderFetcher;
    private DefaultTreeModel _favoritesTreeModel;

    public void handleChangeRootDirectoryEvt(final ChangeRootDirectoryEvt crde)
    {
        // Nothing is done until a root directory has been reported once, since every step below
        // keys on the current local root.
        if (_localRootResourceInfo == null)
        {
            return;
        }
        Iterator it;
        try
        {
            Transferable transferable = _clipboard.getContents(this);
            if ((transferable != null) && transferable.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))
            {
                // Entries are removed from the vector obtained from the clipboard. Ids whose node
                // can no longer be found are left in place.
                Vector viewNodePathIds = (Vector) transferable.getTransferData(TransferableViewNodes.TVN_FLAVOR);
                it = viewNodePathIds.iterator();
                while (it.hasNext())
                {
                    ObjectId id = (ObjectId) it.next();
                    ViewNode node = getViewNode(id);
                    if (node == null)
                    {
                        continue;
                    }
                    if (node instanceof FolderNode)
                    {
                        // Only the cached server id is compared, so every clipboard entry from the
                        // local root's server is dropped, not just the root folder itself.
                        if (((FolderNode) node).getResourceInfo().getCachedServerId().equals(
                                _localRootResourceInfo.getCachedServerId()))
                            it.remove();
                    } else if (node instanceof ResourceNode)
                    {
                        if (((ResourceNode) node).getResourceInfo().getCachedServerId().equals(
                                _localRootResourceInfo.getCachedServerId()))
                            it.remove();
                    }
                }
                // Paste is disabled and the cut flag is cleared only when no entry survives. If
                // some remain, paste stays enabled for them.
                if (viewNodePathIds.isEmpty())
                {
                    _enablePaste = false;
                    _isCut = false;
                    updateMenuItems();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        Enumeration en = _folderBrowserWnds.elements();
        while (en.hasMoreElements())
        {
            FolderBrowserWnd fbw = (FolderBrowserWnd) en.nextElement();
            JComponent jc = fbw.getComponentShowing();
            if ((jc instanceof FBTree) || (jc instanceof FBThumbTable))
            {
                TreeModel model;
                if (jc instanceof FBTree)
                    model = ((FBTree) jc).getModel();
                else
                    model = ((FBThumbTable) jc).getTreeModel();
                ViewNode node = (ViewNode) model.getRoot();
                if (node instanceof FolderNode)
                {
                    FolderNode folderNode = (FolderNode) node;
                    // Windows showing any folder on the local root's server are closed. Windows
                    // whose root is not a FolderNode are kept.
                    if (folderNode._resourceInfo.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId()))
                    {
                        try
                        {
                            _core.destroyWnd(fbw);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Keys are the server id string followed by the resource id string, the same format
        // handleRootDirectoryChangedEvt uses. Both must change together or the lookups miss.
        _folderIdToNodeId.remove(_localRootResourceInfo.getCachedServerId().toString() +
                _localRootResourceInfo.getResourceId().toString());
        _resourceIdToNodeId.remove(_localRootResourceInfo.getCachedServerId().toString() +
                _localRootResourceInfo.getResourceId().toString());

        removeChildrenFromNode(_rootNodeMyView, 1);
        final LoadingNode loadingNode = new LoadingNode(_myViewModel);

        // The insert and expand are queued on the event thread, so they run after this method
        // returns. Until then the My View root shows no loading placeholder.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Index 0 puts the loading placeholder first under the My View root. The tree is
                // then expanded so it is visible.
                new InsertNodeRunnable(_myViewModel, loadingNode, _rootNodeMyView, 0).run();
                loadingNode.startLoadingLabelThread();
                _myViewTree.expandPath(new TreePath(_rootNodeMyView));
            }
        });
    }

    public void handleRootDirectoryChangedEvt(final RootDirectoryChangedEvt rdce)
    {
        try
        {
            // If this call throws, the old root info and the map entries are kept and the error is
            // only printed.
            _localRootResourceInfo = _folderFetcher.getLocalInfo();
            _folderIdToNodeId.put(_localRootResourceInfo.getCachedServerId().toString() +
                    _localRootResourceInfo.getResourceId().toString(), _rootNodeMyView._id);
            _resourceIdToNodeId.put(_localRootResourceInfo.getCachedServerId().toString() +
                    _localRootResourceInfo.getResourceId().toString(), _rootNodeMyView._id);
            // The selection holds its own ResourceInfo. It is refreshed only when the selected
            // node is the My View root, so it does not keep the replaced root's info.
            if (_selectedNodeInfo._viewNodeId.equals(_rootNodeMyView.getId()))
                _selectedNodeInfo._resourceInfo = _localRootResourceInfo;
            _rootNodeMyView.setUserObject(_localRootResourceInfo);
            ((FBHelper) _fbHelpers.elementAt(0)).updateMyView();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void handlePopupOpenEvts(final PopupOpeningEvt evt)
    {
        CorePopup p = evt._corePopup;
        if (p.getContainerType().equals("FolderBrowserWndPopup"))
        {
            try
            {
                // Each popup item takes the enable vote of the matching window menu path, so popup
                // and menu bar stay in step.
                p.setMenuItemEnableVote(_thisModule, "Open", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "File/Open"));
                p.setMenuItemEnableVote(_thisModule, "Delete", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Delete"));
                // The two halves join to "File/New Folder".
                p.setMenuItemEnableVote(_thisModule, "New/New Folder", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "File/New" +
                        " Folder"));
                p.setMenuItemEnableVote(_thisModule, "Cut", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Cut"));
                p.setMenuItemEnableVote(_thisModule, "Copy", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Copy"));
                p.setMenuItemEnableVote(_thisModule, "Paste", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Paste"));
                p.setMenuItemEnableVote(_thisModule, "Shortcut/PasteShortcut", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/PasteShortcut"));
                p.setMenuItemEnableVote(_thisModule, "Permissions...", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Permissions..."));
                p.setMenuItemEnableVote(_thisModule, "Properties...", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Properties..."));
                p.setMenuItemEnableVote(_thisModule, "Shortcut/CreateShortcut", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/CreateShortcut"));
                p.setMenuItemEnableVote(_thisModule, "AddToFavorites", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/AddToFavorites"));
                p.setMenuItemEnableVote(_thisModule, "AddToMyPlaces", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/AddToMyPlaces"));
                p.setMenuItemEnableVote(_thisModule, "Rename", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Rename"));
                p.setMenuItemEnableVote(_thisModule, "Publish...", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Tools/Publish..."));


                // Name, then Type, is tried. If neither is checked, Modified is marked without
                // testing its state.
                String arrangeMenu = "Window/ArrangeIconsBy/Name";
                if (!_folderBrowserWnd.getMenuItemState(_thisModule, arrangeMenu))
                {
                    arrangeMenu = "Window/ArrangeIconsBy/Type";
                    if (!_folderBrowserWnd.getMenuItemState(_thisModule, arrangeMenu))
                    {
                        arrangeMenu = "Window/ArrangeIconsBy/Modified";
                    }
                }
                // Drops the 7-character "Window/" prefix, so "Window/ArrangeIconsBy/Type" becomes
                // the popup item "ArrangeIconsBy/Type".
                p.setMenuItemState(_thisModule, arrangeMenu.substring(7), true);

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (p.getContainerType().equals("TabbedPanePopup"))
        {
            try
            {
                p.setMenuItemEnableVote(_thisModule, "Open", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "File/Open"));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (p.getContainerType().equals("FavoritesTreePopup"))
        {
            try
            {
                p.setMenuItemEnableVote(_thisModule, "Open", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "File/Open"));
                p.setMenuItemEnableVote(_thisModule, "Delete", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Delete"));
                p.setMenuItemEnableVote(_thisModule, "Rename", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Rename"));
                p.setMenuItemEnableVote(_thisModule, "Cut", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Cut"));
                p.setMenuItemEnableVote(_thisModule, "Copy", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Copy"));
                p.setMenuItemEnableVote(_thisModule, "Paste", _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Paste"));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }


    }

    public void handlePopupMenuItemEvts(MenuItemChosenEvt evt)
    {
        System.out.println("Handling PopupMenuItemEvts");
        // Only choices made from a popup are handled. Menu names are matched ignoring case.
        if (!(evt.menuContainer instanceof CorePopup)) return;
        if (evt.menuSpec.equalsIgnoreCase("Open"))
        {
            try
            {
                handleFileOpen(new BaseEvt());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Close"))
        {
            try
            {
                handleFileClose(new BaseEvt());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("New/New Folder"))
        {
            try
            {
                handleNewFolder(new BaseEvt());
            } catch (Exception e)
            {
                System.out.println("stack trace #2 in FolderBrowserMod::handlePopupMenuItemEvts");
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("New/New Home Folder"))
        {
            try
            {
                handleNewHomeFolder(new BaseEvt());
            } catch (Exception e)
            {
                System.out.println("stack trace #2.5 in FolderBrowserMod::handlePopupMenuItemEvts");
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Delete"))
        {
            try
            {
                handleEditDelete(new BaseEvt());
            } catch (Exception e)
            {
                System.out.println("stack trace #3 in FolderBrowserMod::handlePopupMenuItemEvts");
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Cut"))
        {
            try
            {
                handleEditCut(new BaseEvt());
            } catch (Exception e)
            {
                System.out.println("stack trace #5 in FolderBrowserMod::handlePopupMenuItemEvts");
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Copy"))
        {
            try
            {
                handleEditCopy(new BaseEvt());
            } catch (Exception e)
            {
                System.out.println("stack trace #6 in FolderBrowserMod::handlePopupMenuItemEvts");
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Paste"))
        {
            try
            {
                handleEditPaste(new BaseEvt());
            } catch (Exception e)
            {
                System.out.println("stack trace #7 in FolderBrowserMod::handlePopupMenuItemEvts");
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Shortcut/PasteShortcut"))
        {
            try
            {
                handleEditPasteShortcut(new BaseEvt());
            } catch (Exception e)
            {
                System.out.println("stack trace #7.5 in FolderBrowserMod::handlePopupMenuItemEvts");
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Permissions..."))
        {
            try
            {
                handleEditPermissions(evt);
            } catch (Exception e)
            {
                System.out.println("stack trace #7.75 in FolderBrowserMod::handlePopupMenuItemEvts");
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Properties..."))
        {
            try
            {
                handleEditProperties(evt);
            } catch (Exception e)
            {
                System.out.println("stack trace #8 in FolderBrowserMod::handlePopupMenuItemEvts");
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Shortcut/CreateShortcut"))
        {
            try
            {
                handleEditCreateShortcut(evt);
            } catch (Exception e)
            {
                System.out.println("stack trace #8.5 in FolderBrowserMod::handlePopupMenuItemEvts");
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("AddToFavorites"))
        {
            try
            {
                handleEditAddToFavorites(evt);
            } catch (Exception e)
            {
                System.out.println("stack trace #8.5 in FolderBrowserMod::handlePopupMenuItemEvts");
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("AddToMyPlaces"))
        {
            try
            {
                handleEditAddToMyPlaces(evt);
            } catch (Exception e)
            {
                System.out.println("stack trace #8.5 in FolderBrowserMod::handlePopupMenuItemEvts");
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Publish..."))
        {
            try
            {
                handleToolsPublish(new BaseEvt());
            } catch (Exception e)
            {
                System.out.println("stack trace #9 in FolderBrowserMod::handlePopupMenuItemEvts");
                e.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Rename"))
        {
            // Unlike the other branches, an exception from rename is not caught here and reaches
            // the caller.
            handleEditRename(new BaseEvt());
        } else if (evt.menuSpec.startsWith("ArrangeIconsBy"))
        {
            try
            {
                // The window's matching menu item is checked before the arrange handler runs. If
                // setting it fails, the handler still runs.
                _folderBrowserWnd.setMenuItemState(_thisModule, "Window/" + evt.menuSpec, true);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            handleArrangeIconsBy(evt);
        }
    }

    public void handleEditAddToMyPlaces(BaseEvt evt)
    {
        JComponent jc = _folderBrowserWnd.getComponentShowing();
        Vector delNodes = new Vector();
        if (jc instanceof FBTree)
        {
            TreePath[] paths = ((FBTree) jc).getSelectionPaths();
            for (int i = 0; i < paths.length; i++)
            {
                delNodes.add(paths[i].getLastPathComponent());
            }
        } else if (jc instanceof FBThumbTable)
        {
            delNodes.addAll(((FBThumbTable) jc).getSelectedViewNodes());
        }
        Iterator it = delNodes.iterator();
        while (it.hasNext())
        {
            ViewNode node = (ViewNode) it.next();
            // Only PlaceNode selections mark their server as preferred. Other selected nodes, and
            // any other component type, do nothing.
            if (node instanceof PlaceNode)
            {
                ServerInfo si = ((PlaceNode) node).getServerInfo();
                PlaceManagerMod.getPlaceManager().setPreferred(si.getServerId(), true);
            }
        }
    }

    public void handleCopyFavoritesEvt(BaseEvt evt)
    {
        System.out.println("FBMOD: handleCopyFavoritesEvt");
        CopyFavoritesEvt cfe = (CopyFavoritesEvt) evt;

        Vector movingNodes = new Vector();
        //noinspection unchecked
        movingNodes.addAll(cfe._nodes);
        // Copying takes whole subtrees, so the list goes through removeDescendants first. The
        // event's own collection is copied first so it is left unchanged.
        removeDescendants(movingNodes);

        Vector clonedNodes = new Vector();
        Iterator it = movingNodes.iterator();
        FavoritesNode fn;
        while (it.hasNext())
        {
            fn = (FavoritesNode) it.next();
            clonedNodes.addElement(cloneFavoritesNodeForCopy(fn));
        }
        addFavorites(cfe._parent, clonedNodes);

    }

    /**
     * Copies a favorites subtree node by node so the copy shares no tree nodes with the source.
     * Recursion depth equals the subtree depth.
     */
    public static FavoritesNode cloneFavoritesNodeForCopy(FavoritesNode root)
    {
        FavoritesNode cloneToAdd = (FavoritesNode) root.clone();
        Enumeration en = root.children();
        FavoritesNode fn;
        while (en.hasMoreElements())
        {
            fn = (FavoritesNode) en.nextElement();
            // Fresh clones are added rather than the original children, because adding a tree node
            // to a new parent detaches it from its old one and would strip the source subtree.
            cloneToAdd.add(cloneFavoritesNodeForCopy(fn));
        }
        return cloneToAdd;
    }

    public void handleMoveFavoritesEvt(BaseEvt evt)
    {
        final MoveFavoritesEvt intf = (MoveFavoritesEvt) evt;

        Vector movingNodes = new Vector();
        //noinspection unchecked
        movingNodes.addAll(intf._nodes);
        removeDescendants(movingNodes);

        Iterator iterator = movingNodes.iterator();
        FavoritesNode fn;
        while (iterator.hasNext())
        {
            fn = (FavoritesNode) iterator.next();
            // isNodeDescendant is also true when the target is the node itself, so moving a node
            // into itself or its own subtree, which would form a cycle, is skipped. Moving a node
            // to the parent it already has is skipped as a no-op.
            if (fn.isNodeDescendant(intf._parent) ||
                    intf._parent == fn.getParent())
            {
                // Skipped nodes are taken out of the list so addFavorites does not receive them.
                iterator.remove();
            } else
            {
                try
                {
                    // invokeAndWait makes sure each node is detached before addFavorites runs.
                    // Swing rejects invokeAndWait on the event dispatch thread, so this handler
                    // must be called from another thread.
                    SwingUtilities.invokeAndWait(new RemoveNodeRunnable(_favoritesTreeModel,
                            fn));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        addFavorites(intf._parent, movingNodes);
    }

    public void handleDeleteFavoritesEvt(BaseEvt evt)
    {
        DeleteFavoritesEvt intf = (DeleteFavoritesEvt) evt;
        Iterator iterator = intf._nodes.iterator();
        FavoritesNode fn;
        while (iterator.hasNext())
        {
            fn = (FavoritesNode) iterator.next();
            try
            {
                // Removal is queued, so this returns before any node is removed. An exception
                // thrown while the queued removal runs is not caught by this try block.
                SwingUtilities.invokeLater(new RemoveNodeRunnable(_favoritesTreeModel,
                        fn));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void handleAddFavoritesEvt(BaseEvt evt)
    {
        AddFavoritesEvt intf = (AddFavoritesEvt) evt;
        // Entries are turned into favorites nodes first, then added under the event's parent.
        final List favNodes = getFavoritesNodesForEntries(intf._entries);

        addFavorites(intf._parent, favNodes);
    }
}
