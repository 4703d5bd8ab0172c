package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import nlk.acl.gui.ACLDialog;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.ACLXcpHelper;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;
import nlk.util.resourceChoosers.FolderEntry;

/**
 * The Folder Browser module.
 */
public class FolderBrowserMod implements Module
{
    // stuff concerning component
    private Core _core;

    /**
     * Used as the sender of posted events and as the owner of the EventSynchronizer.
     */
    private FolderBrowserMod _thisModule;

    /**
     * Helper object for the Folder Browser module.
     */
    protected FBHelper _fbHelper = null;

    /**
     * FolderBrowserWnd object used on the Folder Browser tab.
     */
    protected FolderBrowserWnd _folderBrowserWnd;

    /**
     * The full path to the selected node on the Folder Browser tab.
     */
    protected SelectedNodeInfo _selectedNodeInfo;

    private I18N _i18N =
        new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

    // hashtable where the keys are server ID + folder ID strings, the values are nodeId
    protected Hashtable _folderIdToNodeId;

    // hashtable where the keys are server ID + resource ID strings, the values are nodeId
    private Hashtable _resourceIdToNodeId;


    /**
     * The clipboard is used over invocations of the Folder Browser.
     */
    private static final Clipboard _clipboard = new Clipboard("ViewNodes"); 

    /**
     * Object that handles the download of folders and related requests.
     */
    private FolderFetcher _folderFetcher;

    /**
     * Its root is a FavoritesNode, which handleEditAddToFavorites appends to.
     */
    private DefaultTreeModel _favoritesTreeModel;

    /** 
     * Shortcut version of handleEditPaste
     * @see #handleEditPaste
     */
    public synchronized void handleEditPasteShortcut(BaseEvt evt) throws Exception
    {
        // With no selection, a plain paste is done instead of creating shortcuts.
        if (_selectedNodeInfo != null)
        {
            // where to paste (parent)
            ViewNode parent = getViewNode(_selectedNodeInfo._viewNodeId);

            // what will be pasted (new child)
            Transferable theClipboardContent = _clipboard.getContents(this);
            // View nodes on the clipboard become shortcuts under the selected node. Folder entries
            // fall back to a plain paste, and any other flavor does nothing.
            if (theClipboardContent.isDataFlavorSupported(
                TransferableViewNodes.TVN_FLAVOR))
            {
                Object transferData = null;
                Vector contentVector;
                try
                {
                    contentVector = (Vector)theClipboardContent.
                        getTransferData(TransferableViewNodes.TVN_FLAVOR);
                }
                catch(Exception e) 
                {
                    // A failed read aborts the whole paste, so no shortcut is created.
                    System.out.println("Stack trace #1 in FBMod::handleEditPaste");
                    e.printStackTrace();
                    return;
                }
                Enumeration contentEnum = contentVector.elements();
                while(contentEnum.hasMoreElements())
                {
                    // The clipboard holds node ids rather than nodes, so each one is resolved back
                    // to its current ViewNode.
                    ObjectId child = (ObjectId) contentEnum.nextElement();
                    ViewNode childVN = getViewNode(child);
                    _fbHelper.createShortcut(parent, childVN);
                }
            }
            else
            {
                if (theClipboardContent.isDataFlavorSupported(
                        FolderEntry.FOLDER_ENTRIES_FLAVOR))
                {
                    handleEditPaste(new BaseEvt());
                }
            }
        }
        else
        {
            handleEditPaste(new BaseEvt());
        }
    }

    /**
     * Create a new shortcut for the selected Resource.
     */
    public synchronized void handleEditCreateShortcut(BaseEvt evt)
    {
        JComponent componentShowing = _folderBrowserWnd.getComponentShowing();
        
        Vector selectedViewNodes = new Vector();
        
        // Only the tree and the thumb table supply a selection; any other view leaves the list
        // empty and nothing happens.
        if (componentShowing instanceof FBTree) //if tree is visible
        {
            TreePath[] treeSelection = ((FBTree)componentShowing).getSelectionPaths();
            for (int i = 0; i < treeSelection.length; i++)
            {
                selectedViewNodes.add(treeSelection[i].getLastPathComponent());
            }
        }
        else if (componentShowing instanceof FBThumbTable) //the thumb table is visible
        {
            FBThumbTable thumbTable = (FBThumbTable)componentShowing;
            selectedViewNodes.addAll(thumbTable.getSelectedViewNodes());
        }
        Iterator selectedViewNodesIt = selectedViewNodes.iterator();
        while (selectedViewNodesIt.hasNext())
        {
            ViewNode viewNode = (ViewNode)selectedViewNodesIt.next();
            // The same node is passed as both the target and the shortcut source.
            _fbHelper.createShortcut(viewNode,viewNode);
        }
    }

    /**
     * Add the selected Resource to the Favorites.
     */
    public void handleEditAddToFavorites(BaseEvt evt)
    {
        Vector newFavorites = new Vector();
        JComponent componentShowing = _folderBrowserWnd.getComponentShowing();
        if ((componentShowing instanceof FBTree) || (componentShowing instanceof FBThumbTable))
        {
            Vector selectedViewNodes = new Vector();
            if (componentShowing instanceof FBTree) //if tree is visible
            {
                TreePath[] treeSelection = ((FBTree)componentShowing).getSelectionPaths();
                for (int i = 0; i < treeSelection.length; i++)
                {
                    selectedViewNodes.add(treeSelection[i].getLastPathComponent());
                }
            }
            else if (componentShowing instanceof FBThumbTable) //the thumb table is visible
            {
                FBThumbTable thumbTable = (FBThumbTable)componentShowing;
                selectedViewNodes.addAll(thumbTable.getSelectedViewNodes());
            }
            Iterator selectedViewNodesIt = selectedViewNodes.iterator();
            while(selectedViewNodesIt.hasNext())
            {
                ViewNode viewNode = (ViewNode)selectedViewNodesIt.next();
                ResourceInfo resourceInfo = null;
                
                // Resource and folder nodes become entry favorites with no path. Place nodes
                // become place favorites, and other node types are skipped.
                if (viewNode instanceof ResourceNode)
                {
                    resourceInfo = ((ResourceNode)viewNode).getResourceInfo();
                }
                else if (viewNode instanceof FolderNode)
                {
                    resourceInfo = ((FolderNode)viewNode).getResourceInfo();
                }

                if (resourceInfo != null)
                {
                    newFavorites.addElement(
                        new FavoritesEntryNode(
                            resourceInfo.getResourceName(),
                            resourceInfo.getResourceMIMETypeRef(),
                            new ResourceReference(
                                resourceInfo.getCachedServerId(),
                                resourceInfo.getCachedProjectId(),
                                resourceInfo.getResourceId()
                            ),
                            null //path is not needed
                        )
                    );
                }
                else if (viewNode instanceof PlaceNode)
                {
                    newFavorites.addElement(
                        new FavoritesPlaceNode(((PlaceNode)viewNode).getServerInfo())
                    );
                }
            }
        }
        else if (componentShowing instanceof JTable) //history is showing
        {
            JTable historyTable = (JTable)componentShowing;
            HistoryTableModel tableModel = (HistoryTableModel)historyTable.getModel();
            int[] selectedRows = historyTable.getSelectedRows();
            for (int i = 0; i < selectedRows.length; i++)
            {
                HistoryEntry entry = tableModel.getEntryForRow(selectedRows[i]);
                // Copy the path so that inserting the name does not alter the history entry. For
                // example, name "a" with path [x, y] gives [a, x, y].
                Vector tmpPath = new Vector(entry._pathToResource);
                tmpPath.insertElementAt(entry._resourceName,0);
                newFavorites.addElement(
                    new FavoritesEntryNode(
                        entry._resourceName,
                        entry._mimeType,
                        entry._ref,
                        tmpPath
                    )
                );
            }
        }
        // Nothing is added when the selection held no eligible node.
        if (!newFavorites.isEmpty())
        {
            addFavorites(
                (FavoritesNode)_favoritesTreeModel.getRoot(),
                newFavorites
            );
        }
    }  

    
    public void handleChangeViewNodeLabelEvt(ChangeViewNodeLabelEvt evt)
        throws Exception
    {
        ResourceInfo info = null;
        boolean isFolderInfo = false;
        if (evt._viewNode instanceof ResourceNode)
        {
            info = ((ResourceNode)evt._viewNode).getResourceInfo();
        }
        else if (evt._viewNode instanceof FolderNode)
        {
            isFolderInfo = true;
            info = ((FolderNode)evt._viewNode).getResourceInfo();
        }
        
        // Only resource and folder nodes can be renamed; other node types are ignored.
        if (info != null)
        {
            // The stored name carries no extension; the extension is derived from the MIME type.
            // For example, with an extension of ".txt", "notes" is displayed as "notes.txt".
            String nameWithoutExtension = info.getResourceName();
            String extension = Mapper.getFileExtension(info.getResourceMIMETypeRef());
            try
            {
                // The rename is made on a copy, so the node's own ResourceInfo keeps the old name
                // unless setResourceInfo succeeds.
                info = (ResourceInfo)info.clone();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                //this should never happen.  
            }
            
            info.setResourceName(evt._newLabel);
            
            CoreProgressDialog progressDialog =
                new CoreProgressDialog(
                    _i18N.getString("renameTitle"),
                    _i18N.getString(
                        "renameText",
                        new String[] {
                            nameWithoutExtension + extension,
                            evt._newLabel + extension
                        }
                    ),
                    "",
                    1,
                    _folderBrowserWnd,
                    true
            );
            progressDialog.showDialog(1, true, 1);
            
            try
            {
                _fbHelper.setResourceInfo(info);
                progressDialog.dispose();
            }
            catch(Exception xcp)
            {
                progressDialog.dispose();
                
    
                // code 37: a resource with the new name already exists
                if ((xcp instanceof ResioXcp) &&
                    (((ResioXcp)xcp).getCode() == 37))
                {
                    //the label was NOT changed
                    //inform the user
                    String message;
                    // A folder's message shows the new label alone, while a resource's message
                    // shows it with the extension appended.
                    if (isFolderInfo)
                    {
                        message =
                            _i18N.getString(
                                "renameDuplicateFolderText",
                                new String[]
                                {
                                    evt._newLabel
                                }
                            );
                    }
                    else
                    {
                        message =
                            _i18N.getString(
                                "renameDuplicateResourceText",
                                new String[]
                                {
                                    evt._newLabel + extension
                                }
                            );
                    }
                    CoreOptionPane.
                        showMessage(
                            _folderBrowserWnd,
                            _i18N.getString("renameDuplicateTitle"),
                            message,
                            2);
                }
                else
                {
                    _fbHelper.showException(_i18N.getString("renameErrorTitle"),
                        _i18N.getString(
                            "renameErrorText",
                            new String[]
                            {
                                nameWithoutExtension + extension,
                                evt._newLabel + extension
                            }),
                        xcp,
                        false);
                }
            }
        }
    }

    /**
     * Refreshes the root folder of the tree or thumb table that is showing.
     */
    public void handleEditRefresh(BaseEvt evt)
        throws Exception
    {
        
        JComponent componentShowing = _folderBrowserWnd.getComponentShowing();
        
        TreeModel model = null;
        
        if (componentShowing instanceof FBTree) //if tree is visible
        {
            model = ((FBTree)componentShowing).getModel();
        }
        else if (componentShowing instanceof FBThumbTable) //the thumb table is visible
        {
            FBThumbTable thumbTable = (FBThumbTable)componentShowing;
            model = thumbTable.getTreeModel();
        }
        
        // A history table has no tree model, so refresh does nothing there.
        if (model != null)
        {
            ViewNode root = (ViewNode)model.getRoot();
            // Only the root of the showing model is refreshed.
            _fbHelper.refreshFolder(root, null);
        }
    }


    public void handleEditPermissions(BaseEvt evt)
        throws Exception
    {   
        CoreProgressDialog progressDialog = new CoreProgressDialog(
            _i18N.getString("getACLTitle"),
            "",
            "",
            1,
            _folderBrowserWnd,
            true);
        progressDialog.showDialog(0, true, 1);

        // A place is recognised by having server info but no resource info.
        if((_selectedNodeInfo._resourceInfo == null) && (_selectedNodeInfo._serverInfo != null))
        {
            // its a place
            PlaceNode pn = (PlaceNode)getViewNode(_selectedNodeInfo._viewNodeId);
            // Fetching the place info, when it was not yet cached, also stores the place's root
            // folder info into _selectedNodeInfo._resourceInfo if this node is the selection; line
            // 418 clones that value. On failure the error has already been shown and
            // progressDialog disposed.
            PlaceInfo pi = getPlaceInfoNoXcp(pn, progressDialog);
            if(pi == null)
                return;
        }  
                
        ResourceInfo info = (ResourceInfo)_selectedNodeInfo._resourceInfo.clone();
        
        ProjectAclInfo originalAclInfo = null;

        progressDialog.updateUpperMessage(
            _i18N.getString("getACLText", new String[]{ info.getResourceName() }));
    
        try
        {
            originalAclInfo = _folderFetcher.
                getProjectAclInfo(
                    info.getCachedServerId(),
                    info.getResourceId(),
                    progressDialog);
     
            progressDialog.dispose();
        }
        catch(ResioXcp xcp)
        {
            progressDialog.dispose();
            _fbHelper.showException(_i18N.getString("projectACLErrorTitle"),
                _i18N.getString("projectACLErrorText", new String[]{ info.getResourceName() }),
                xcp,
                false);
            // On a read failure the ACL editor is never opened.
            return;
        }
        
        // Upon close of the ACL Editor, we compare the original
        // versus returned ProjectAclInfos in order to see if
        // changes were made.
        
        ResourceReference rsr = new ResourceReference(
            info.getCachedServerId(),
            info.getCachedProjectId(),
            info.getResourceId());
            
        ACLDialog aclDialog = new ACLDialog(
            info.getResourceName(),
            originalAclInfo,
            _folderFetcher,
            rsr,
            _selectedNodeInfo._serverInfo != null, // if its a place --> no project acls.
            false,
            _folderBrowserWnd);
        
        aclDialog.centerOnScreen();

        int status = aclDialog.showDlg();

        // 1: the user confirmed the dialog
        if(status != 1)
        {
                return;
        }

        ProjectAclInfo newAclInfo = aclDialog.getResult();

        System.out.println("new projectAclInfo:\n"
            + newAclInfo.toString());

        // An unchanged ACL sends nothing to the server.
        if(originalAclInfo.equals(newAclInfo))
        {
            // nothing to do!
        }
        else
        {
            CoreProgressDialog progressDialog2 = new CoreProgressDialog(
                _i18N.getString("setResourceInfoTitle"),
                _i18N.getString("setResourceInfoText",
                    new String[]{ info.getResourceName() }),
                _i18N.getString("setProjectACL"),
                1,
                _folderBrowserWnd,
                true);
            progressDialog2.showDialog(1, true, 1);

            // This runs before the ACL is written, and it runs whether or not the write below
            // succeeds.
            updateAccountManagerInfo(originalAclInfo, newAclInfo);

            try
            {
                _fbHelper.setProjectAclInfo(
                    newAclInfo,
                    info.getCachedServerId(),
                    info.getResourceId(),
                    "guest",
                    "guest",
                    progressDialog2);
 
                progressDialog2.dispose();
            }
            catch(Exception xcp)
            {
                progressDialog2.dispose();
                _fbHelper.showException(_i18N.getString("setProjectACLErrorTitle"),
                    _i18N.getString("setProjectACLErrorText",
                        new String[]{ info.getResourceName() }),
                    xcp,
                    false);
            } 
        }
    }

    /** 
     * Gets place info.
     *
     * If there is an Xcp, shows showException and returns null
     * @param progressDlg The progress dialog the operation is to be associated with.
     * If null, the operation will be monitored by a new dialog
     */
    public PlaceInfo getPlaceInfoNoXcp(PlaceNode pn, CoreProgressDialog progressDlg)
    {
        // Errors are shown in a dialog and null is returned, and ACL exception help is allowed.
        return getPlaceInfoNoXcp(pn, progressDlg, true);
    }
    
    /** 
     * Gets place info.
     *
     * If there is an Xcp, shows showException and returns null
     * @param progressDlg1 The progress dialog the operation is to be associated with.
     * If null, the operation will be monitored by a new dialog
     */
    public PlaceInfo getPlaceInfoNoXcp(
        PlaceNode pn,
        CoreProgressDialog progressDlg1,
        boolean showErrDlg)
    {
        // ownDialog is true when the caller passed a dialog, and on failure that dialog is
        // disposed here before the error is shown.
        boolean ownDialog = (progressDlg1 != null) ? true : false;
        try
        {
            return getPlaceInfo(pn, progressDlg1, showErrDlg);
        }
        catch(Exception xcp)
        {
            if(ownDialog)
            {
                progressDlg1.dispose();
            }
            // An exception raised while showing the error is only printed, so callers of this
            // method only ever see null on failure.
            try
            {
                _fbHelper.showException(_i18N.getString("getPlaceInfoErrorTitle"),
                    _i18N.getString("getPlaceInfoErrorText",
                        new String[]{ pn.getLabel() }),
                    xcp,
                    false);
            }
            catch(Exception xcp2)
            {
                xcp2.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Actually gets place info. Will add a modal dialog to the interface
     * if necessary!!!
     * ONLY throws Exceptions.
     * @param progressDlg The progress dialog the operation is to be associated with.
     * If null, the operation will be monitored by a new dialog
     */
    public PlaceInfo getPlaceInfo(PlaceNode pn, CoreProgressDialog progressDlg, boolean allowAclXcpHlp)
        throws Exception
    {
        // A cached PlaceInfo is returned directly, with no dialog and no event.
        PlaceInfo pi = pn.getPlaceInfo();
        if(pi == null)
        {
            boolean ownDialog = false;
            // A new dialog is created only when the caller gave none and allowAclXcpHlp is true.
            // Otherwise the fetch runs with no dialog of its own.
            if(progressDlg == null)
            {
                if(allowAclXcpHlp)
                {
                    ownDialog = true;
                    progressDlg = new CoreProgressDialog(
                        _i18N.getString("getPlaceInfoTitle"),
                        _i18N.getString("getPlaceInfoText", new String[]{ pn.getLabel() }),
                        "",
                        1,
                        _folderBrowserWnd,
                        true);
                    progressDlg.showDialog(1, true, 1);
                }
            }
            else
            { // update the progress dlg
                progressDlg.updateUpperMessage(_i18N.getString("getPlaceInfoText", new String[]{ pn.getLabel() }));
            }
            
            try
            {
                pi = getPlaceInfo(pn, allowAclXcpHlp);
                if(ownDialog)
                {
                    progressDlg.dispose();
                }
            }
            catch(Exception e)
            {
                // Dispose only a dialog created here, on both success and failure, then rethrow
                // unchanged.
                if(ownDialog)
                {
                    progressDlg.dispose();
                }
                throw e;
            }
        }
        return pi;
    }

    /**
     * Actually gets place info.
     * ONLY throws Exceptions.
     */
    public PlaceInfo getPlaceInfo(PlaceNode pn, boolean allowAclXcpHlp)
        throws Exception
    {
        PlaceInfo pi = pn.getPlaceInfo();
        if(pi == null)
        {
            EventSynchronizer evtSync = new EventSynchronizer(
                _core,
                _thisModule);
            
            GetPlaceInfoEvt gpi = new GetPlaceInfoEvt(
                _thisModule,
                pn.getServerInfo(),
                "guest",
                "guest",
                null); // no desired resource

            if(!allowAclXcpHlp)
            {
                gpi.putTrans("acl.xcp.helper", new ACLXcpHelper(false));
            }

            // A blocking round-trip: post one GetPlaceInfoEvt and wait for exactly one
            // GetPlaceInfoRepEvt.
            evtSync.reset();
            evtSync.addEventToPost(gpi);
            evtSync.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
            evtSync.setNrExpectedReplies(1);
            evtSync.setTimeout(-1);
            evtSync.go(0L, 17);
            
            GetPlaceInfoRepEvt gpir = (GetPlaceInfoRepEvt)evtSync.getReplyEvent();

            // Failures arrive inside the reply rather than being thrown, so rethrow them to keep
            // the "ONLY throws Exceptions" contract.
            if(gpir._xcp != null)
            {
                throw gpir._xcp;
            }

            pi = gpir._placeInfo;
            // Cache the result on the node so later calls return it at once without another event
            // round-trip.
            pn.setPlaceInfo(pi);
            
            ResourceInfo ri = pi.getRootFolderInfo();
			// Index the place's root folder under the key server ID + resource ID, concatenated
			// with no separator, so lookups by root folder reach the place node. For example, "S1"
			// and "42" give "S142".
			_folderIdToNodeId.put(
                ri.getCachedServerId().toString() + ri.getResourceId().toString(),
                pn._id);
        	_resourceIdToNodeId.put(
                ri.getCachedServerId().toString() + ri.getResourceId().toString(),
                pn.getId());
        	// Keep the selection in step with the newly fetched root folder info;
        	// handleEditPermissions relies on this for places.
        	if((_selectedNodeInfo != null) && (_selectedNodeInfo._viewNodeId.equals(pn.getId())))
        	{
        		_selectedNodeInfo._resourceInfo = ri;
        	}
        }
        return  pi;
    }
}
