package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ProgressReporter;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.CopyViewNodesRepEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.GetViewNodeEvt;
import nlk.event.folderBrowser.GetViewNodeRepEvt;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;

public class FolderBrowserMod implements Module {
    private ViewNode _homeFoldersRoot;
    private SortableTreeModel _homeFoldersModel;

    /**
     * This stays null until a cloud server is known, and the cloud folder check is skipped while
     * it is.
     */
    private ObjectId _cloudServerId = null;
    private Core _core;
    private FolderBrowserMod _thisModule;

    /**
     * Inserts a node through the model while holding the lock of the parent's tree root, and is
     * meant to run on the event thread.
     */
    public static class InsertNodeRunnable implements Runnable {
        private DefaultTreeModel _model;
        private DefaultMutableTreeNode _node;
        private DefaultMutableTreeNode _parent;
        private int _index;
        
        public InsertNodeRunnable(DefaultTreeModel model, 
                                  DefaultMutableTreeNode node,
                                  DefaultMutableTreeNode parent, 
                                  int index) {
            _model = model;
            _node = node;
            _parent = parent;
            _index = index;
        }
        public void run() {
            synchronized (_parent.getRoot()) {
                _model.insertNodeInto(_node, _parent, _index);
            }
        }
    }

	protected FBHelper _fbHelper = null;
	protected Vector _folderBrowserWnds;
	protected FolderBrowserWnd _folderBrowserWnd;
	protected SelectedNodeInfo _selectedNodeInfo;

	private I18N _i18N = new I18N(
			"nlk.folderBrowser.encodings.FolderBrowserMod");

	protected SortableTreeModel _placesViewModel;

	protected ViewNode _rootNodeMyView;
	
    /**
     * Both keys are the server id string followed by the folder or resource id string.
     */
    protected Hashtable _folderIdToNodeId; // Hashtable<K,V> K =
    // (String)<serverId><folderId>,
    // V = ViewNode.id
    
    private Hashtable _resourceIdToNodeId; // Hashtable<K,V> K =
    // (String)<serverId><resId>,
    // V = ViewNode.id

	private ResourceInfo _localRootResourceInfo = null;

	private FolderFetcher _folderFetcher;
	private CMapSettings _cmapSettings;
    
    private static ImageIcon _unknownPlaceIcon;
    private static ImageIcon _downPlaceIcon;
    private static ImageIcon _haventTriedPlaceIcon;
    private static ImageIcon _tryingPlaceIcon1;
    private static ImageIcon _upPlaceIcon;
    
    private TryingPlaceIconsThread _tryingPlaceIconsThread;
    
    /**
     * Lets nodeChanged be queued onto the event thread from non-Swing code.
     */
    public static class NodeChangedRunnable implements Runnable {
        private DefaultTreeModel _model;
        private TreeNode _node;
        
        public NodeChangedRunnable(DefaultTreeModel model, TreeNode node) {
            _model = model;
            _node = node;
        }
        public void run() {
            _model.nodeChanged(_node);
        }
    }
    
    public static class NodeStructureChangedRunnable implements Runnable {
        private DefaultTreeModel _model;
        private TreeNode _node;
        
        public NodeStructureChangedRunnable(DefaultTreeModel model, TreeNode node) {
            _model = model;
            _node = node;
        }
        public void run() {
            _model.nodeStructureChanged(_node);
        }
    }
    
    /**
     * Applies a status string to a place node and updates its icon, children, home folder nodes
     * and open windows to match. An unchanged status does nothing. Status strings other than the
     * five handled ones are stored without any other change.
     */
    public void setPlaceStatus(PlaceNode placeNode, String statusStr) {
        // Serialises status changes for one place node, and setServerInfo nests inside the same
        // lock.
        synchronized (placeNode) {
            String origStatus = placeNode._serverInfo.getStatus();
            if (statusStr.equals(origStatus)) {
                return;
            }
            placeNode._serverInfo.setStatus(statusStr);
            if (statusStr.equals("up")) {
                _tryingPlaceIconsThread.removePlaceNode(placeNode);
                placeNode.setIcon(_upPlaceIcon);
                // The loading placeholder is added only when the node is empty, so a node that is
                // up again doesn't get a second one.
                if (placeNode.getChildCount() == 0) {
                    try {
                        // This blocks until the loading child is in the model, so a selection
                        // event posted next already sees it.
                        SwingUtilities.invokeAndWait(new InsertNodeRunnable(
                                _placesViewModel, new LoadingNode(_placesViewModel), placeNode, 0));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (_folderBrowserWnd != null) {
                    	JComponent view = _folderBrowserWnd.getComponentShowing();
                    	if ((view instanceof FBTree) || (view instanceof FBThumbTable)) {
                    		ViewNode vn;
                    		if (view instanceof FBTree)
                    			vn = (ViewNode)((FBTree)view).getLastSelectedPathComponent();
                    		else
                    			vn = ((FBThumbTable)view).getSelectedViewNode();
                    		if (placeNode == vn)
                    			postViewNodeSelectionEvt(placeNode);
                    	}
                    }
                }
                // now look for matching home folder nodes and re-initialize them
                for (Enumeration en = _homeFoldersRoot.children(); en.hasMoreElements();) {
                    ViewNode vn = (ViewNode)en.nextElement();
                    if (vn instanceof HomeFolderNode) {
                        HomeFolderNode hfn = (HomeFolderNode)vn;
                        if (hfn._serverId.equals(
                                new ObjectId(placeNode._serverInfo.getServerId()))) {
                            try {
                                if (hfn._resourceInfo == null) {
                                    initHomeFolderNode(hfn, (ProgressReporter)null);
                                }
                                else {
                                	hfn.setEnabled(true);
                                    SwingUtilities.invokeLater(
                                        new NodeChangedRunnable(_homeFoldersModel, hfn));
                                }
                                if (_folderBrowserWnd != null) {
                                	JComponent view = _folderBrowserWnd.getComponentShowing();
                                	if ((view instanceof FBTree) || (view instanceof FBThumbTable)) {
                                		ViewNode vn2;
                                		if (view instanceof FBTree)
                                			vn2 = (ViewNode)((FBTree)view).getLastSelectedPathComponent();
                                		else
                                			vn2 = ((FBThumbTable)view).getSelectedViewNode();
                                		if (hfn == vn2)
                                			postViewNodeSelectionEvt(hfn);
                                	}
                                }
                            }
                            catch (Exception ex) {
                                System.err.println("Problem getting RI for home "
                                        + "folder " + hfn.getLabel());
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                //
                // check to see if user has a CmapCloud folder
                //
                UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
                // The cloud folder is checked only for a user with a non-empty email, and only
                // when this place is the cloud server. It is skipped while _cloudServerId is still
                // null.
                if ((userInfo.getEmail() != null) && (userInfo.getEmail().length()>0) &&
                    (_cloudServerId != null) &&
                    placeNode._serverInfo.getServerId().equals(_cloudServerId.toString())) {
                	checkIfCloudFolderExists(userInfo.getEmail(), userInfo.getPassword());
                }

            }
            else if (statusStr.equals("trying")) {
                // if we're already up, ignore this
                if (origStatus.equals("up")) {
                    // The status was already overwritten at the top of this method, so it is put
                    // back here. A "trying" report never downgrades a place that is up, and no
                    // view notification is queued for it.
                    placeNode._serverInfo.setStatus(origStatus);
                    return;
                }
                placeNode.setIcon(_tryingPlaceIcon1);
                _tryingPlaceIconsThread.addPlaceNode(placeNode);
            }
            else if (statusStr.equals("havent_tried")) {
                placeNode.setIcon(_haventTriedPlaceIcon);
            }
            else if (statusStr.equals("down")
                     || statusStr.equals("unknown")) {
                // clear out child nodes...
                removeChildrenFromNode(placeNode, 3);
                // and place info and clear cached id's if we had any
                if (placeNode._placeInfo != null) {
                    ResourceInfo riMyProject = 
                        placeNode._placeInfo.getRootFolderInfo();
                    // remove this PlaceNode from id->node hashtables
                    _folderIdToNodeId.remove(
                        riMyProject.getCachedServerId().toString() +
                        riMyProject.getResourceId().toString());
                    _resourceIdToNodeId.remove(
                        riMyProject.getCachedServerId().toString() +
                        riMyProject.getResourceId().toString());
                    placeNode.clearPlaceInfo();
                    placeNode.setExpanded(false);
                }
                _tryingPlaceIconsThread.removePlaceNode(placeNode);
                // update view and close any folder browsers whose model was
                // this node
                Iterator i = _folderBrowserWnds.iterator();
                // Windows are collected first and destroyed only after the scan over
                // _folderBrowserWnds has finished.
                Vector destroyWnds = new Vector();
                for (;i.hasNext();) {
                    FolderBrowserWnd fbw = (FolderBrowserWnd)i.next();
                    Vector trees = fbw.getTrees(3);
                    for (Iterator j=trees.iterator(); j.hasNext();) {
                        JTree tree = (JTree)j.next();
                        // A window showing this place as its tree root is destroyed. Other windows
                        // only lose this node from their selection.
                        if (((DefaultTreeModel)tree.getModel()).getRoot().equals(placeNode))
                            destroyWnds.addElement(fbw);
                        else {
                        	TreePath[] paths = tree.getSelectionPaths();
                        	if (paths != null) {
                        		for (int k=0; k<paths.length; k++)
                        			if (paths[k].getLastPathComponent().equals(placeNode))
                        				tree.removeSelectionPath(paths[k]);
                        	}
                        }
                    }
                }
                for (Iterator j=destroyWnds.iterator(); j.hasNext();)
                    try {
						_core.destroyWnd((FolderBrowserWnd)j.next());
                    }
                    catch (Exception ex) {
                    	ex.printStackTrace();
                    }
                if (statusStr.equals("down"))
                    placeNode.setIcon(_downPlaceIcon);
                else
                    placeNode.setIcon(_unknownPlaceIcon);
                //
                // now disable the matching home folder node:
                for (Enumeration en = _homeFoldersRoot.children(); en.hasMoreElements();) {
                	ViewNode vn = (ViewNode)en.nextElement();
                	if (vn instanceof HomeFolderNode) {
                		HomeFolderNode hfn = (HomeFolderNode)vn;
                		if (hfn._serverId.equals(new ObjectId(placeNode._serverInfo.getServerId()))) {
                			hfn.setEnabled(false);
                			// A null resource info is what makes the next "up" status call
                			// initHomeFolderNode again instead of just re-enabling the node.
                			hfn._resourceInfo = null;		// invalidate this
                			FolderNode fn = hfn.getFolderNodePeer();
                			if (fn != null) {
                				fn.removeAllChildren();
                				fn.setExpanded(false);		// so we get a new one next time
                				try {
									hfn.setFolderNodePeer(null);
	                				SwingUtilities.invokeAndWait(
	                						new NodeStructureChangedRunnable(_homeFoldersModel, hfn));
	                    			// A placeholder child is added only for a folder with content,
	                    			// so it still shows as expandable without loading its
	                    			// children.
	                    			if (fn.getResourceInfo().getResourceSize() > 0) {
	                    				fn.add(new LoadingNode(_placesViewModel, fn.getId()));
		                				SwingUtilities.invokeLater(
		                						new NodeStructureChangedRunnable(_placesViewModel, fn));
                    				}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
                			}
                			else				// otherwise just change the icon
                				SwingUtilities.invokeLater(
                						new NodeChangedRunnable(_homeFoldersModel, hfn));
                        	if (_folderBrowserWnd != null) {
                        		JComponent view = _folderBrowserWnd.getComponentShowing();
                        		if ((view instanceof FBTree) || (view instanceof FBThumbTable)) {
                        			ViewNode vn2;
                        			if (view instanceof FBTree)
                        				vn2 = (ViewNode)((FBTree)view).getLastSelectedPathComponent();
                        			else
                        				vn2 = ((FBThumbTable)view).getSelectedViewNode();
                        			if (hfn == vn2)
                        				postViewNodeSelectionEvt(hfn);
                        		}
                        	}
                			// Only the first home folder node matching this server is handled.
                			break;			// we're done here...
                		}
                	}
                }
            }
        }
        // Reached only when the status was actually applied. Both early returns skip this
        // notification.
        SwingUtilities.invokeLater(new NodeChangedRunnable(_placesViewModel, placeNode));
    }
    
	public void handleServerChangedEvt(BaseEvt evt) throws Exception {
		ServerChangedEvt bEvt = (ServerChangedEvt) evt;
		
		// Only cmapV3 servers with an empty filter are shown as places; everything else is
		// ignored.
		if (!bEvt._serviceType.equals("cmapV3") || !bEvt._filter.equals("")) {
			return;
		}

		checkInitCloudServerId(bEvt._newServerInfo);
		PlaceNode pn = getPlaceNode(bEvt._oldServerInfo.getServerId());
		// A changed server must already have a place node, found by its old id.
		if (pn == null) {
			throw new NullPointerException(
					"no PlaceNode found for serverId "
							+ bEvt._oldServerInfo.getServerId());
		}
		setServerInfo(pn, bEvt._newServerInfo);
	}
	
	/**
	 * Replaces a place node's ServerInfo while keeping its status. A changed server name means the
	 * node is removed and added again, and a changed server id means it is replaced by a new node.
	 */
	private void setServerInfo(PlaceNode pn, ServerInfo newSI) {
		synchronized (pn) {
			setPlaceStatus(pn, newSI.getStatus());
			String oldServerId = pn._serverInfo.getServerId();
			// setPlaceStatus has already settled the status on the old ServerInfo, for example
			// keeping "up" when "trying" arrives. That settled status is copied into newSI before
			// the swap so it isn't lost.
			newSI.setStatus(pn._serverInfo.getStatus());
			pn._serverInfo = newSI;
			if (oldServerId.equals(newSI.getServerId())) {
				if (pn._label.equals(newSI.getServerName())) {
					// The root folder is kept; only the server info inside the PlaceInfo is
					// renewed.
					if (pn._placeInfo != null)
						pn._placeInfo = new PlaceInfo(newSI, pn._placeInfo
								.getRootFolderInfo());
					SwingUtilities.invokeLater(new NodeChangedRunnable(_placesViewModel, pn));
				} else {
					// change in label (server name) will require a remove and
					// add of this node
					removeViewNode(pn.getId(), 3);
					pn._label = newSI.getServerName();
					pn._placeInfo = null; // invalidate
					addViewNode(pn, 3);
				}
			} else {
				// server id changed, remove and create a new "havent
				// tried" node,
				// then restore its status
				removeViewNode(pn.getId(), 3);
				// The replacement gets a fresh ObjectId, so ids held for the old node no longer
				// find it.
				PlaceNode newPN = new PlaceNode(newSI, _haventTriedPlaceIcon, new ObjectId());
				String origStatus = newPN._serverInfo.getStatus();
				// The status is forced to "havent_tried" first because setPlaceStatus returns
				// early when the status is unchanged. Without this, an original "up" would never
				// insert the loading child or set the icon.
				newPN._serverInfo.setStatus("havent_tried");
				addViewNode(newPN, 3);
				setPlaceStatus(newPN, origStatus);
			}
		}
	}

	public void handleServerStateChangedEvt(BaseEvt evt) throws Exception {
		System.err.println("*********\n *********\n handleServerStateChangedEvt!!!");
	}

	public void handleServerRemovedEvt(BaseEvt evt) throws Exception {
		ServerRemovedEvt bEvt = (ServerRemovedEvt) evt;

		if (!bEvt._serviceType.equals("cmapV3") || !bEvt._filter.equals("")) {
			return;
		}
		PlaceNode pn = getPlaceNode(bEvt._serverInfo.getServerId());
		if (pn == null) {
			throw new NullPointerException(
					"no PlaceNode found for serverId "
							+ bEvt._serverInfo.getServerId());
		}
		removeViewNode(pn.getId(), 3);
	}

	/**
	 * Copies or moves the given view nodes under a destination, given either as a node id or, when
	 * that is null, as a ResourceInfo. It always replies unless place info for a PlaceNode
	 * destination can't be had. Failures are sent back as an exception reply.
	 */
	public void handleCopyViewNodesEvt(BaseEvt evt) throws Exception {
		CopyViewNodesEvt bEvt = (CopyViewNodesEvt) evt;
		Vector nodeIds = bEvt._nodeIds;
		ObjectId parentId = bEvt._parentId;
		boolean isMove = bEvt._isMove;
		// This starts empty, so when nothing is copied the reply carries an empty key set.
		Hashtable relPathToId = new Hashtable();
		
		CoreProgressDialog progDlg = null;
		CopyViewNodesRepEvt repEvt;
		try {
			ViewNode parentViewNode = null;
			ResourceInfo parentRI = bEvt._parentRI;
			Vector parentProjIds = null;
			String prettyDestPath = "";
			if (parentId != null) {
				// get resource info for new parent
				parentViewNode = getViewNode(parentId);
				if (parentViewNode == null) {
					throw new NullPointerException(
							"FBMod::handleCopyViewNodesEvt:newParent");
				}
				if (parentViewNode instanceof FolderNode) {
					parentRI = ((FolderNode) parentViewNode)._resourceInfo;
					// don't want to show local server's name but for all other
					// nodes,
					// show it since that's the first node in the view tree
					int pathStart = 0;
					// The local server's name is left out of the path, but other servers keep
					// their first node. For labels X, A, B this gives "X//A/B/" with '/' as the
					// separator, because the first label gets a doubled separator, matching the
					// PlaceNode and root branches below.
					if (!parentRI.getCachedServerId().equals(
							_localRootResourceInfo.getCachedServerId())) {
						pathStart = 1;
					}
					TreeNode[] path2Node = parentViewNode.getPath();
					for (int i = pathStart; i < path2Node.length; i++) {
						ViewNode vn = (ViewNode) path2Node[i];
						prettyDestPath = prettyDestPath
								+ ((ViewNode) path2Node[i]).getLabel()
								+ File.separator;
						if (i == pathStart) {
							prettyDestPath = prettyDestPath
									+ File.separator;
						}
					}
				}
				else if (parentViewNode instanceof PlaceNode) {
					PlaceInfo pi = 
						getPlaceInfoNoXcp((PlaceNode)parentViewNode, null);
					if (pi == null)
						return;
					parentRI = pi.getRootFolderInfo();
					prettyDestPath = parentViewNode.getLabel() + File.separator +
						File.separator;
				}
				else if (parentViewNode.getId().equals(_rootNodeMyView.getId())) {
					parentRI = this._localRootResourceInfo;
					prettyDestPath = parentViewNode.getLabel() + File.separator +
						File.separator;
				}
				else {
					throw new NullPointerException(
							"FBMod::handleCopyViewNodesEvt:parentRI");
				}
			}
			else { // no parent node: build the path from the parent resource infos
				Vector parentRIs = _folderFetcher.getParentResourceInfos(
						parentRI.getCachedServerId(), null,
						parentRI.getResourceId());
				parentProjIds = new Vector(parentRIs.size());
				if (parentRIs.size() > 0) {
					Iterator i = parentRIs.iterator();
					// The first entry returned by the fetcher is not treated as a parent project.
					// Only ResourceInfo entries after it are collected.
					i.next();	// skip first
					// create vector of project ids
					while (i.hasNext()) {
						Object er = i.next();
						if (er instanceof ResourceInfo)
							parentProjIds.addElement(
									((ResourceInfo)er).getResourceId());
					}
				}
				prettyDestPath = FolderFetcher.getRIPathStr(parentRIs, false);
			}

			// create vector of source view nodes
			Vector viewNodes = new Vector();
			for (int i = 0; i < nodeIds.size(); i++) {
				ViewNode vn = getViewNode((ObjectId) nodeIds.elementAt(i));
				boolean isFolder = false;
				ObjectId sourceProjectId;
				if (vn instanceof FolderNode) {
					sourceProjectId = ((FolderNode) vn).getResourceInfo().getResourceId();
					isFolder = true;
				}
				else if (vn instanceof ResourceNode) {
					sourceProjectId = ((ResourceNode)vn).getResourceInfo().getCachedProjectId();
				}
				else
					throw new IllegalArgumentException("source node of type " +
							vn.getClass().toString() + " not expected");
				// keep the source only if it neither contains the destination
				// nor (when moving) is already directly under it
				if (parentViewNode != null && !vn.isNodeDescendant(parentViewNode)
						&& (!isMove || !vn.getParentId().equals(parentViewNode.getId()))
						|| parentProjIds != null
						&& (!isFolder || !parentProjIds.contains(sourceProjectId))
						&& (!isMove || !sourceProjectId.equals(parentRI.getResourceId()))) {
					viewNodes.addElement(vn);
				}
				else {
					System.out
							.println("FBMod::handleCopyViewNodesEvt:source "
									+ "node is descendant or direct parent "
									+ "of destination");
					// A move is all or nothing: one rejected source empties the list and nothing
					// is moved. A copy just drops that one source.
					if (isMove) {
						viewNodes.clear();
						break;
					}
				}
			} // end for
			System.out.println("Viewnodes.size = " + viewNodes.size());
			// A source inside another chosen source is dropped, so it is copied only once as part
			// of its ancestor.
			removeDescendants(viewNodes); // now, remove descendants of other
											// source viewnodes
			System.out.println("Viewnodes.size = " + viewNodes.size());
			// When every source was rejected, no dialog is shown and nothing is copied.
			if (viewNodes.size() > 0) {
				Object params[] = { prettyDestPath };
				String title = "";
				if (isMove) {
					title = _i18N.getString("moveNodes");
				}
				else {
					title = _i18N.getString("copyNodes");
				}
				progDlg = new CoreProgressDialog(title, 
					"", 
					"",
					1,
					_folderBrowserWnd,
					true/*isModal*/,
					2,
					3);
				progDlg.showDialog(1, true, 1);
				if (isMove) {
					relPathToId = _fbHelper.moveNodes(viewNodes, parentRI,
							prettyDestPath, bEvt._copyPerms, progDlg);
				}
				else {
					relPathToId = _fbHelper.copyNodes(viewNodes, parentRI,
							prettyDestPath, bEvt._copyPerms, progDlg, false);
				}
			}
			repEvt = new CopyViewNodesRepEvt(_thisModule, relPathToId.keySet());
		}
		catch (Exception e) {
			e.printStackTrace();
			repEvt = new CopyViewNodesRepEvt(_thisModule, e);
		}
		finally {
			// The dialog is disposed before replying, whether the copy succeeded or failed.
			if (progDlg != null) {
				progDlg.dispose();
			}
		}
		bEvt.reply(repEvt);
	}
	
	public void handleGetViewNodeEvt(BaseEvt evt) throws Exception {
		GetViewNodeEvt bEvt = (GetViewNodeEvt)evt;
		// A null id is rejected before any lookup.
		if (bEvt._viewNodeId == null)
			throw new NullPointerException("FBMod::handleGetViewNodeEvt:viewNodeId");
		ViewNode vn = getViewNode(bEvt._viewNodeId);
		bEvt.reply(new GetViewNodeRepEvt(_thisModule, vn));
	}

	/**
	 * Replies with one of three shapes: empty when nothing is selected, server plus resource info
	 * when a server is selected, or resource info plus a local flag otherwise.
	 */
	public void handleGetSelectedViewNodeEvt(BaseEvt evt) throws Exception {
		GetSelectedViewNodeEvt bEvt = (GetSelectedViewNodeEvt)evt; 
		GetSelectedViewNodeRepEvt repEvt = null;
		if (_selectedNodeInfo == null)
			repEvt = new GetSelectedViewNodeRepEvt(_thisModule);
		else if (_selectedNodeInfo._serverInfo != null) {
			ResourceInfo ri = _selectedNodeInfo._resourceInfo;
			ServerInfo si = _selectedNodeInfo._serverInfo;
			// A selected server with no resource info falls back to its place's root folder, if
			// place info can be had.
			if (ri == null) {
				PlaceNode pn = getPlaceNode(si.getServerId());
				if (pn != null) {
					PlaceInfo pi = getPlaceInfoNoXcp(pn, null, false);
					if (pi != null)
						ri = pi.getRootFolderInfo();
				}					
			}
			repEvt = new GetSelectedViewNodeRepEvt(_thisModule, si, ri);
		}
		else
			repEvt = new GetSelectedViewNodeRepEvt(_thisModule, 
				_selectedNodeInfo._resourceInfo, _selectedNodeInfo._isLocal);
		bEvt.reply(repEvt);
	}
}
