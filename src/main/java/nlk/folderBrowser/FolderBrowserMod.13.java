package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ProgressReporter;
import core.util.SysUtils;
import java.awt.print.PrinterJob;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.base.ExtDate;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.basic.DirectoryUserInfoChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.exception.resio.ResioXcp;
import nlk.placeManager.PlaceManagerMod;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;

public class FolderBrowserMod implements Module{

	public static class RemoveNodeRunnable implements Runnable {
		/**
		Removes a node from a treemodel
		*/
		private DefaultTreeModel _model;
		private DefaultMutableTreeNode _node;
		
		public RemoveNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node) {
			_model = model;
			_node = node;
		}
		
		public void run() {
			synchronized (_node.getRoot()) {
				_model.removeNodeFromParent(_node);
			}
		}
	}

	public static class InsertNodeRunnable implements Runnable {
		/**
		inserts a node into a tree model		
		*/
		private DefaultTreeModel _model;
		private DefaultMutableTreeNode _node;
		private DefaultMutableTreeNode _parent;
		private int _index;
		
		public InsertNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node, DefaultMutableTreeNode parent, int index) {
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

	private ViewNode _homeFoldersRoot;
	private FBTree _homeFoldersTree;
	private SortableTreeModel _homeFoldersModel;
	private ViewNode _noHomeFolderNode;

	//cache of cloud server id
	private ObjectId _cloudServerId = null;
	
	//reference to nlk core so we can put up top-level windows
	private Core _core;
	
	//reference to 'this' module for use by nodes so they can get callbacks
	private FolderBrowserMod _thisModule;

	//helper class with useful methods for module and wnd to use
	protected FBHelper _fbHelper = null;

	//there can be more than one folder browser wnd if the user has
	//spawned multiple wnds from 'view=>new window'	
	protected Vector _folderBrowserWnds;

	//current wnd
	protected FolderBrowserWnd _folderBrowserWnd;

	//info about which viewnode (and corresponding resource) was most recently selected
	protected SelectedNodeInfo _selectedNodeInfo;

	//localized strings are loaded from this
	private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

	//model of places view
	protected SortableTreeModel _placesViewModel;
	
	//root node of places node
	protected ViewNode _rootNodePlacesView;

	private FolderFetcher _folderFetcher;
	
	private CMapSettings _cmapSettings;

	private static ImageIcon _unknownPlaceIcon;
	private static ImageIcon _downPlaceIcon;
	private static ImageIcon _haventTriedPlaceIcon;
	private static ImageIcon _upPlaceIcon;
	
	private DefaultTreeModel _favoritesTreeModel;

	/**
	 * Deletes whatever is selected in the showing view. Favorites are only removed from the
	 * favorites tree, with no confirmation. Everything else is confirmed item by item under a
	 * progress dialog. Cancel stops the loop, but items already deleted stay deleted.
	 */
	public void handleEditDelete(BaseEvt evt) throws Exception {
		boolean deleteAll = false;
		
		JComponent comp = _folderBrowserWnd.getComponentShowing();
		Vector vec = new Vector();
		if (comp instanceof JTree) {
			TreePath[] tps = ((JTree)comp).getSelectionPaths();
			if (tps == null) return;
			for (int i = 0; i < tps.length; i++) {
				vec.addElement(tps[i].getLastPathComponent());
			}
		} else if (comp instanceof FBThumbTable) {
			FBThumbTable thumbTable = (FBThumbTable)comp;
			vec.addAll(thumbTable.getSelectedViewNodes());
		}

		if (vec.isEmpty()) return;

		//remove descendants of any folder in the selection
		removeDescendants(vec);

		if (comp instanceof FavoritesTree) {
			for (FavoritesNode fn: (Vector<FavoritesNode>)vec) {
				SwingUtilities.invokeLater(new RemoveNodeRunnable(_favoritesTreeModel, fn));
			}
		} else {
			CoreProgressDialog prog = new CoreProgressDialog(_i18N.getString("deleteProgressTitle"), "", null, 1, _folderBrowserWnd, true);
			prog.showDialog(0, true, 1);
			
			Iterator it = vec.iterator();
			try {
				while (it.hasNext()) {
					Object obj = it.next();

					ViewNode vn = (ViewNode)obj;

					String[] msgParams = new String[1];
					msgParams[0] = vn._label;
					prog.updateUpperMessage(_i18N.getString("deleteProgressText", msgParams));
					
					String[] btns = null;
					// The answer from the dialog is an index into btns. With several items: 0 yes,
					// 1 yes to all, 2 no, 3 cancel. With one item: 0 yes, 1 no. defaultBtn always
					// points at "no".
					int defaultBtn = -1;
					if (vec.size() > 1) {
						btns = new String[4];
						btns[0] = _i18N.getString("yes");
						btns[1] = _i18N.getString("yesToAll");
						btns[2] = _i18N.getString("no");
						btns[3] = _i18N.getString("cancel");
						defaultBtn = 2;
					} else {
						btns = new String[2];
						btns[0] = _i18N.getString("yes");
						btns[1] = _i18N.getString("no");
						defaultBtn = 1;
					}

					// Starts at 0 ("yes") so that once deleteAll is set, the remaining items are
					// deleted without asking.
					int answer = 0;

					//bring up confirmation dialog unless the user chose to delete all
					if (!deleteAll) {
						//show a different message if it's a resource or folder
						String title = "";
						String msg = "";
						if (vn instanceof FolderNode) {
							title = _i18N.getString("deleteFolder");
							msg = _i18N.getString("deleteFolderMsg", msgParams);
						} else if (vn instanceof ResourceNode) {
							if (((ResourceNode)vn)._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
								title = _i18N.getString("deleteShortcutTitle");
								msg = _i18N.getString("deleteShortcutText", msgParams);
							} else {
								title = _i18N.getString("delete");
								msg = _i18N.getString("deleteMsg", msgParams);
							}
						} else if (vn instanceof PlaceNode) {
							title = _i18N.getString("deletePlaceTitle");
							msg = _i18N.getString("deletePlaceText", msgParams);
						}
	
						// Delayed progress dialogs are switched off while the modal confirmation
						// is up, and switched back on after it.
						CoreProgressDialog.setEnableDelayedDialogs(false);
						
						answer = CoreOptionPane.showMessage(_folderBrowserWnd,
															title,
															msg,
															btns,
															btns[defaultBtn]);

						CoreProgressDialog.setEnableDelayedDialogs(true);
					}
					
					// -1 is treated as cancel as well. Answer 3 can only come from the four-button
					// dialog.
					if (answer == 3 || answer == -1) //cancelled
						return;

					// This check must come before the "yes to all" check. With one item, "no" is
					// 1, and it has to be skipped here rather than reach line 241.
					if (answer == defaultBtn) //no
						continue;
					
					if (answer == 1) //yes to all
						deleteAll = true;

					if (vn instanceof FolderNode) {
						_fbHelper.removeViewNode(vn.getId(), ((FolderNode)vn).getResourceInfo());
					} else if (vn instanceof ResourceNode) {
						_fbHelper.removeViewNode(vn.getId(), ((ResourceNode)vn).getResourceInfo());
					} else if (vn instanceof PlaceNode) {
						ServerInfo si = ((PlaceNode)vn).getServerInfo();
						PlaceManagerMod.getPlaceManager().setPreferred(si.getServerId(), false);
					} else {
						// Any other node type ends the whole loop. The progress dialog is still
						// disposed in the finally block.
						throw new Exception("invalid node type");
					}
				}
			} catch (Exception e) {
				throw e;
			} finally {
				prog.dispose();
			}
		}
	}

	/**
	 * Publishes the selected resource to the places picked in the dialog. knowledgeModelInfo is
	 * written back only if the dialog's list differs from the copy taken before it opened.
	 */
	public void handleToolsPublish(BaseEvt evt) throws Exception {
		//make java copy of knowledge model info attribute
		//so that we have something to cancel back to if dialog is closed
		ResourceInfo ri = _selectedNodeInfo._resourceInfo;
		String folderPath = _fbHelper.getFolderPathToNode(getViewNode(_selectedNodeInfo._viewNodeId));
		
		ExtVector kmVec = (ExtVector)ri.get("knowledgeModelInfo");
		if (kmVec == null)
			kmVec = new ExtVector();
		
		//if dialog is canceled, we want revert to this
		Vector origVec = new Vector();
		for (int i = 0; i < kmVec.size(); i++)
			origVec.addElement(kmVec.elementAt(i));


		//show dialog
		PublishDlg dlg = new PublishDlg(ri.getResourceName(), origVec, new FolderFetcher(_core, _thisModule), _folderBrowserWnd);
		dlg.setModal(true);
		SysUtils.centerDialog(dlg);
		if (dlg.showDlg() == 1) {
			CoreProgressDialog prog = new CoreProgressDialog(_i18N.getString("publishKMTitle"), "", "", 1, _folderBrowserWnd, true, 2, 3);
			prog.showDialog(1, true);

			for (PublishInfo dummy: (Vector<PublishInfo>)dlg.getSelectedPublishInfos()) {
				String[] msgParams = new String[2];
				msgParams[0] = ri.getResourceName();
				msgParams[1] = dummy._path;

				prog.updateStatusMessage(_i18N.getString("publishToServer", msgParams));

				try {
					ExtDate d = _fbHelper.publishFolder(ri, folderPath, dummy._idMap, dummy._serverId, dummy._folderId, dummy._path, prog);
					if (d != null) {
						dummy._lastPublished = d;
					} else {
						// A null result is recorded as ExtDate(0L), not left unset.
						dummy._lastPublished = new ExtDate(0L);
					}
				} catch (Exception e) {
					// A "cancelSelected" message only skips this target. Other failures are
					// printed and the loop goes on to the next one.
					if (e.getMessage() != null && e.getMessage().equals("cancelSelected")) {
						//user cancelled, move on to the next one
					} else {
						e.printStackTrace();
					}
				}
			}
			
			prog.dispose();
		}

		if (origVec.equals(dlg.getPublishInfos())) {
			System.out.println("publish: dialog closed, nothing changed");
		} else {
			ExtVector newKmVec = new ExtVector();
			
			Vector bSet = dlg.getPublishInfos();
			Iterator it = bSet.iterator();
			while (it.hasNext())
				newKmVec.addElement(it.next());
			
			ri.put("knowledgeModelInfo", newKmVec);
			_fbHelper.setResourceInfo(ri);
		}
		
		return;
	}

	public void handleFilePrint(BaseEvt evt) throws Exception {
		JComponent comp = _folderBrowserWnd.getComponentShowing();
		if (comp instanceof JTree) {
			PrinterJob printerJob = PrinterJob.getPrinterJob();
			printerJob.setPrintable(new PrintableJTree((JTree)comp));
			System.out.println("about to show dialog");
			if (printerJob.printDialog())
				printerJob.print();
		}
	}

	public void handleFileClose(BaseEvt evt) throws Exception {
		//if current wnd is the first wnd (i.e. not a spawned wnd), we must
		//leave a window open at all times
		FolderBrowserWnd cbw = (FolderBrowserWnd)_folderBrowserWnds.elementAt(0);
		if (!_folderBrowserWnd.equals(cbw)) {
			_core.destroyWnd(_folderBrowserWnd);
		} else {
			_folderBrowserWnd.setVisible(false);
		}
		return;
	}

	public void handleResMngrReadyEvt(BaseEvt evt) throws Exception {
		//startup work runs in its own thread
		new Thread(new StartupManager(), "FolderBrowser-StartupManager").start();
	}

	/**
	 * A null status is shown with the down icon. Any status other than "up" or "down" gets the
	 * unknown icon.
	 */
	public static ImageIcon getPlaceIconForStatus(String status) {
		if (status == null) {
			return _downPlaceIcon;
		} else if (status.equals("up")) {
			return _upPlaceIcon;
		} else if (status.equals("down")) {
			return _downPlaceIcon;
		} else {
			return _unknownPlaceIcon;
		}
	}

	public void handleServerFoundEvt(BaseEvt evt) throws Exception {
		ServerFoundEvt sfe = (ServerFoundEvt)evt;

		//we don't care about anything but unfiltered cmapV3 servers
		if (!sfe._serviceType.equals("cmapV3") || !sfe._filter.equals(""))
			return;

		//add a place node
		addViewNode(new PlaceNode(sfe._serverInfo, _haventTriedPlaceIcon, new ObjectId()), 3);

		checkInitCloudServerId(sfe._serverInfo);
	}
	
	/**
	 * The cloud server id is set only once, from the first server whose host matches
	 * cloud.server.hostname and whose status is "up". If the lookup throws, the id stays null and
	 * the next server found is checked again.
	 */
	private void checkInitCloudServerId(ServerInfo si) {
		if (_cloudServerId == null) {
			try {
				if ((((String)_cmapSettings.getRequired("cloud.server.hostname")).equalsIgnoreCase(si.getHostName())) &&
					(si.getStatus().equals("up"))) {
					_cloudServerId = new ObjectId(si.getServerId());
					_cmapSettings.putTransient("cloud.server.id", _cloudServerId.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null if no place matches. serverId must not be null. The place info's server id is
	 * used when present, otherwise the node's ServerInfo.
	 */
	public PlaceNode getPlaceNode(String serverId) {
		PlaceNode rc = null;
		// This locks the places root, the same lock the Remove/Insert runnables take when they
		// edit this tree.
		synchronized (_rootNodePlacesView) {
			//do a linear search of children of places root node - if we ever have hundreds and hundreds
			//of places, we can make the places nodes sorted and use a binary search here
			Enumeration it = _rootNodePlacesView.children();
			while (it.hasMoreElements()) {
				PlaceNode pn = (PlaceNode)it.nextElement();

				if (pn.getPlaceInfo() != null) {
					if (serverId.equals(pn.getPlaceInfo().getServerInfoRef().getServerId())) {
						rc = pn;
						break;
					}
				} else {
					if (serverId.equals(pn.getServerInfo().getServerId())) {
						rc = pn;
						break;
					}
				}
			}
			
			return rc;
		}
	}


	public void handleUserInfoChangedEvt(BaseEvt evt) {
		UserInfo ui = UserInfo.getUserInfo(_cmapSettings);

		// A null or empty email skips the cloud folder check.
		if (ui.getEmail() == null || ui.getEmail().length() <= 0) {
			//don't check if cloud folder exists
		} else {
			checkIfCloudFolderExists(ui.getEmail(), ui.getPassword());
		}
	}


	/**
		Initializes a home folder node by fetching its ResourceInfo
		This call should be wrapped with a progress dialog
	*/
	protected void initHomeFolderNode(HomeFolderNode hFolderNode, ProgressReporter reporter) throws Exception {
		ResourceInfo ri;
		// The folder is fetched with guest credentials.
		ri = _folderFetcher.getResourceInfo(hFolderNode._serverId, null, hFolderNode._folderId, "guest", "guest", reporter);
		initHomeFolderNode(hFolderNode, ri);
	}

	/**
	 * Does nothing if the no-home-folder node is already the only child. Otherwise it clears the
	 * folder peer, puts that node at index 0 and removes every other child, all on the event
	 * thread.
	 */
	private void showNoHomeFolderNode(HomeFolderNode hFolderNode) {
		if ((hFolderNode.getChildCount() == 1) && hFolderNode.getChildAt(0) == _noHomeFolderNode)
			return;

		initNoHomeFolderNode();
		
		final HomeFolderNode fHFolderNode = hFolderNode;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fHFolderNode.setFolderNodePeer(null);
				new InsertNodeRunnable(_homeFoldersModel, _noHomeFolderNode, fHFolderNode, 0).run();
				while (fHFolderNode.getChildCount() > 1) {
					_homeFoldersModel.removeNodeFromParent((ViewNode)fHFolderNode.getChildAt(1));
				}
				_homeFoldersModel.nodeStructureChanged(fHFolderNode);
			}
		});
	}

	public void handleDirectoryUserInfoChangedEvt(DirectoryUserInfoChangedEvt evt) {
		//this event could fire at any time regardless of whether user is logged into cloud directory
		//so we have to ignore any events not associated with the cloud
		if (_cloudServerId == null)
			return;
		
		if (evt._emailChanged) {
			for (int i = 0; i < _homeFoldersRoot.getChildCount(); i++) {
				if ((_homeFoldersRoot.getChildAt(i) instanceof HomeFolderNode)) {
					HomeFolderNode hFolderNode = (HomeFolderNode)_homeFoldersRoot.getChildAt(i);
					if (hFolderNode._serverId.equals(_cloudServerId)) {
						showNoHomeFolderNode(hFolderNode);
						// Only the first home folder on the cloud server is updated.
						break;
					}
				}
			}
		}
	}
	

	/**
		Initializes a home folder node based on the specified ResourceInfo
		This call should be wrapped with a progress dialog
	*/
	protected void initHomeFolderNode(HomeFolderNode hFolderNode, ResourceInfo ri) throws Exception {
		//first, with the nlk cloud, it might be that the user isn't activated
		//even though everything else seems to be ok, so we have to check for this
		if (_cloudServerId != null && hFolderNode._serverId.equals(_cloudServerId)) {
			// The cloud user is authenticated with the stored email and an empty password only to
			// read the "activated" attribute.
			String email = (String)_cmapSettings.get("cloud.email.address");
			if (email != null) {
				try {
					LDAPPrincipal lp = (LDAPPrincipal)_folderFetcher.authenticateUser(hFolderNode._serverId,
																					  email,
																					  "",
																					  null,
																					  true,
																					  true);
					if (lp.getExtraAttributes() != null) {
						// Boolean.valueOf gives false for a missing or non-"true" value, so such a
						// user gets the no-home-folder node.
						boolean activated = Boolean.valueOf((String)lp.getExtraAttributes().get("activated")).booleanValue();
						if (!activated) {
							showNoHomeFolderNode(hFolderNode);
							return;
						}
					}
					
				} catch (ResioXcp rx) {
					// For codes 55 and 57 the no-home-folder node is shown, but there is no return
					// here, so initialization continues below.
					if (rx.getCode() == 55 ||
						rx.getCode() == 57) {
						showNoHomeFolderNode(hFolderNode);
					} else {
						System.out.println("problem authenticating home folder user, will continue anyway");
						rx.printStackTrace();
					}
				}
			}
		}
		
        //keep resource info
		hFolderNode.setResourceInfo(ri);

		// An existing folder node for the resource is reused. A new one is built only if none is
		// found.
		FolderNode folderNode = (FolderNode)getViewNodeForResource(ri.getCachedServerId(), ri.getResourceId(), true);
        if (folderNode == null) {
			//construct a folder node for the resource
			folderNode = constructFolderNode(ri.getCachedServerId(), ri.getResourceId(), 3);
			
			//add a loading node
			if (ri.getResourceSize() > 0) {
				LoadingNode ldNode = new LoadingNode(_placesViewModel, folderNode.getId());
				folderNode.add(ldNode);
			}
        }
		
		//link the home folder to the folder node
		hFolderNode.setFolderNodePeer(folderNode);
		hFolderNode.setEnabled(true);

		//fire a node structure changed for the new folder object
		SwingUtilities.invokeAndWait(new NodeStructureChangedRunnable(_homeFoldersModel, hFolderNode));
		
		FolderBrowserWnd fbw = (FolderBrowserWnd)_folderBrowserWnds.get(0);
		// Selecting, opening, fetching thumbnails and expanding happen only when this node is the
		// root of the first window's home folders model.
		if (fbw.getHomeFoldersModel().getRoot() != hFolderNode)
			return;
		
		if (_folderBrowserWnd == fbw) {
			JComponent comp = _folderBrowserWnd.getComponentShowing();
			if (comp instanceof FBTree || comp instanceof FBThumbTable) {
				TreeModel tm;
				if (comp instanceof FBTree) {
					tm = ((FBTree)comp).getModel();
				} else {
					tm = ((FBThumbTable)comp).getTreeModel();
				}
				if (tm instanceof HomeFoldersTreeModel) {
					//select the home folders node in the folder browser
					postViewNodeSelectionEvt(hFolderNode);
				}
			}
		}

		//start iterating on the remote folder
		_fbHelper.openNode(hFolderNode);

		//initiate a batch get of thumbnails
		if (_folderBrowserWnd.isThumbnailView())
			_fbHelper.startGetThumbnails(folderNode.getChildRIs(), 3);
		
		final HomeFolderNode fHFolderNode = hFolderNode;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_homeFoldersTree.expandPath(new TreePath(fHFolderNode));
			}
		});
	}
}
