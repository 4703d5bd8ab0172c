package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.CoreProgressDialog;
import core.util.I18N;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.event.folderBrowser.ChangeViewEvt;
import nlk.event.folderBrowser.DeleteViewNodesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesRepEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.ResourceIdentity;

/**
 * Module behind the folder browser windows. It records shown resources in the history list, maps
 * views to tabs, switches between tree and thumbnail views, re-sorts trees, and copies or deletes
 * resources on request.
 */
public class FolderBrowserMod implements Module {

	private FolderBrowserMod _thisModule;

	protected FBHelper _fbHelper = null;

	protected Vector _folderBrowserWnds;
	protected FolderBrowserWnd _folderBrowserWnd;

	private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

	protected JTree _myViewTree;
	protected SortableTreeModel _myViewModel;
	protected ViewNode _rootNodeMyView;

	private Hashtable _treeNodesCache;
	protected Hashtable _folderIdToNodeId;

	private FolderFetcher _folderFetcher;

	private CMapSettings _cmapSettings;
	private HistoryList _historyList;

	/**
	 * ResourceWnds that have not been added to the history list because their resource folder could not be found.
	 */
	private Vector _resWnds = new Vector();

	/** Adds the shown resource to the history list. */
	public void handleResourceWndShownEvt(BaseEvt evt) {
		// A shown event that carries an exception adds nothing to the history list.
		ResourceWndShownEvt rwse = (ResourceWndShownEvt) evt;
		if (rwse._xcp != null) {
			return;
		}

		if ((rwse.resInfo != null) && (rwse.resInfo.getCachedServerId() != null)) {
			ResourceInfo resInfo = rwse.resInfo;

			MIMEType realMIMEType = rwse.resInfo.getResourceMIMETypeRef();
			// use target stuff
			if (realMIMEType.getMajorType().equals("x-nlk-alias")) {
				realMIMEType = (MIMEType) resInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
				// use resinfo from aliastarget instead of aliaslink
				try {
					AliasResource aliasRes =
						_folderFetcher.getAliasResource(
							resInfo.getCachedServerId(),
							resInfo.getCachedProjectId(),
							resInfo.getResourceId());

					if (!aliasRes.isTargetExternalFile()) {
						resInfo =
							_folderFetcher.getResourceInfo(
								aliasRes.getTargetServerId(),
								aliasRes.getTargetProjectId(),
								aliasRes.getTargetResourceIdRef(),
								"guest",
								"guest",
								null);
					}
				} catch (Exception e) {
					// If the alias cannot be resolved, no history entry is made and the window is
					// not kept for retry.
					e.printStackTrace();
					return;
				}
			}
			Vector folderPath = null;
			try {
				folderPath =
					_folderFetcher.getFolderPath(
						resInfo.getCachedServerId(),
						resInfo.getCachedProjectId(),
						resInfo.getResourceId(),
						false);
			} catch (Exception e) {
				// code 39: the resource's folder was not found; keep the window for later
				if (e instanceof ResioXcp && ((ResioXcp) e).getCode() == 39) {
					// Windows kept here were not added to the history; other folder-path errors
					// drop the window.
					_resWnds.addElement(rwse.resWnd);
				} else {
					e.printStackTrace();
				}
				return;
			}

			ResourceReference resRef =
				new ResourceReference(
					resInfo.getCachedServerId(),
					resInfo.getCachedProjectId(),
					resInfo.getResourceId());
			HistoryEntry he =
				new HistoryEntry(
					resRef,
					resInfo.getResourceName(),
					realMIMEType,
					folderPath,
					new Date());

			_historyList.addEntry(he);
		}
	}

	/**
	 * Maps view ids to the tab indices of the main FolderBrowserWnd.
	 */
	private Hashtable _tabViewMapping = new Hashtable();

	private Vector _folderBrowserTabEvts = new Vector();

	public static final String WINDOW_VIEW_KEY = "FolderBrowserMod_Window_View";
	public static final String THUMBNAIL_VIEW = "thumbnailView";
	public static final String TREE_VIEW = "treeView";

	public void handleChangeViewEvt(ChangeViewEvt evt) {
		// Views are looked up through the tab mapping filled by addTab, and the change is always
		// applied to the first window.
		Integer viewInt = (Integer) _tabViewMapping.get(new Integer(evt._view));
		if (viewInt == null) {
			System.err.println("handleChangeViewEvt: no view found for " + evt._view);
		} else {
			((FolderBrowserWnd) _folderBrowserWnds.elementAt(0)).changeView(viewInt);
		}

	}

	public void handleAddFolderBrowserTabEvt(AddFolderBrowserTabEvt evt) {
		// Tabs requested before any window exists are queued, not dropped. Locking the window
		// vector keeps a window from appearing between the check and the queueing.
		synchronized (_folderBrowserWnds) {
			if (_folderBrowserWnds.isEmpty()) {
				_folderBrowserTabEvts.add(evt);
			} else {
				addTab(evt._tab, evt._view);
			}
		}
	}

	private void addTab(FolderBrowserTab tab, int view) {
		int tabInt = ((FolderBrowserWnd) _folderBrowserWnds.elementAt(0)).addTab(tab);
		// Records the tab index returned by the window, so later ChangeViewEvts for this view
		// select that tab.
		_tabViewMapping.put(new Integer(view), new Integer(tabInt));
	}

	/**
	 * After resources were added by this module, selects the first added resource in the window.
	 */
	public void handleAddResourcesRepEvt(BaseEvt evt) {
		AddResourcesRepEvt repEvt = (AddResourcesRepEvt) evt;
		// Replies to AddResourcesEvts posted by other modules are ignored.
		if (((AddResourcesEvt) repEvt.getOriginatingEvt()).getOriginatingModule() != this) {
			return;
		}
		if (repEvt._resourceIdentities == null || repEvt._resourceIdentities.isEmpty()) {
			return;
		}
		// Only the first added resource is selected, even when several were added.
		ResourceIdentity resId = (ResourceIdentity) repEvt._resourceIdentities.firstElement();
		ViewNode resNode =
			getViewNodeForResource(
				resId._resourceInfo.getCachedServerId(),
				resId._resourceInfo.getResourceId());
		if (resNode != null) {
			selectNodeInWindow(resNode);
		}
	}

	/**
	 * Copies the given concept maps and shortcuts, fixes their references through _idMap, and then
	 * fixes the folder references. One reply is always posted: any exception goes into the reply's
	 * error list instead of stopping it.
	 */
	public void handleFixAndCopyResourcesEvt(BaseEvt evt) {
		System.out.println("FBMod: handleFixAndCopyResourcesEvt");
		FixAndCopyResourcesEvt fixAndCopyRefsEvt = (FixAndCopyResourcesEvt) evt;

		Hashtable<ObjectId, ResourceInfo> idToRIs = new Hashtable<ObjectId, ResourceInfo>();
		Hashtable<ResourceReference, FBHelper.NameAndPath> cmapRefs =
			new Hashtable<ResourceReference, FBHelper.NameAndPath>();

		for (ResourceInfo resInfo : (Set<ResourceInfo>) fixAndCopyRefsEvt._cmapsToCopy.keySet()) {
			idToRIs.put(resInfo.getResourceId(), resInfo);
			ResourceReference resRef =
				new ResourceReference(
					resInfo.getCachedServerId(),
					resInfo.getCachedProjectId(),
					resInfo.getResourceId());
			String path = (String) fixAndCopyRefsEvt._cmapsToCopy.get(resInfo);
			cmapRefs.put(
				resRef,
				new FBHelper.NameAndPath(
					resInfo.getResourceName(),
					null,
					resInfo.getResourceName(),
					path,
					resInfo.getResourceMIMETypeRef()));
		}

		Hashtable<ResourceReference, FBHelper.NameAndPath> shortcutRefs =
			new Hashtable<ResourceReference, FBHelper.NameAndPath>();
		for (ResourceInfo resInfo : (Set<ResourceInfo>) fixAndCopyRefsEvt._shortcutsToCopy.keySet()) {
			idToRIs.put(resInfo.getResourceId(), resInfo);
			ResourceReference resRef =
				new ResourceReference(
					resInfo.getCachedServerId(),
					resInfo.getCachedProjectId(),
					resInfo.getResourceId());
			String path = (String) fixAndCopyRefsEvt._shortcutsToCopy.get(resInfo);
			shortcutRefs.put(
				resRef,
				new FBHelper.NameAndPath(
					resInfo.getResourceName(),
					null,
					resInfo.getResourceName(),
					path,
					resInfo.getResourceMIMETypeRef()));
		}

		Vector errors = new Vector();
		Vector<ResourceInfo> copiedRIs = new Vector<ResourceInfo>();
		// The reply is built up front around copiedRIs and errors, so whatever is added to those
		// vectors below travels with it.
		FixAndCopyResourcesRepEvt fixAndCopyResourcesRepEvt =
			new FixAndCopyResourcesRepEvt(_thisModule, copiedRIs, errors);

		// first process shortcuts, holding off on alias targets
		Hashtable<ResourceReference, ResourceIdentity> newKeysForRefs =
			new Hashtable<ResourceReference, ResourceIdentity>();
		// The first shortcut pass fills leafAliases with the alias references it holds back. They
		// are copied only after the concept maps, in a second shortcut pass.
		Hashtable<ResourceReference, FBHelper.NameAndPath> leafAliases =
			new Hashtable<ResourceReference, FBHelper.NameAndPath>();
		try {
			Hashtable shortcutErrorList = new Hashtable();
			if (shortcutRefs.size() > 0) {
				shortcutErrorList =
					_fbHelper.fixAndCopyShortcuts(
						shortcutRefs,
						cmapRefs,
						newKeysForRefs,
						leafAliases,
						fixAndCopyRefsEvt._idMap,
						idToRIs,
						fixAndCopyRefsEvt._dstServerId,
						fixAndCopyRefsEvt._dstFolderId,
						false,
						(CoreProgressDialog) fixAndCopyRefsEvt._pr,
						false);
				System.out.println("FBMod: handleFixAndCopyResourcesEvt, copied shortcuts");
			}
			Hashtable cmapErrorList = new Hashtable();
			if (cmapRefs.size() > 0) {
				cmapErrorList =
					_fbHelper.fixAndCopyCMaps(
						cmapRefs,
						fixAndCopyRefsEvt._idMap,
						idToRIs,
						fixAndCopyRefsEvt._dstServerId,
						fixAndCopyRefsEvt._dstFolderId,
						false,
						(CoreProgressDialog) fixAndCopyRefsEvt._pr,
						false,
						fixAndCopyRefsEvt._origSaveEvts);
				System.out.println("FBMod: handleFixAndCopyResourcesEvt, copied cmaps");
			}

			if (leafAliases.size() > 0) {
				// The second pass gets fresh empty maps, so no further aliases are held back and
				// the earlier newKeysForRefs is not reused.
				shortcutErrorList.putAll(
					_fbHelper.fixAndCopyShortcuts(
						leafAliases,
						new Hashtable<ResourceReference, FBHelper.NameAndPath>(),
						new Hashtable<ResourceReference, ResourceIdentity>(),
						new Hashtable<ResourceReference, FBHelper.NameAndPath>(),
						fixAndCopyRefsEvt._idMap,
						idToRIs,
						fixAndCopyRefsEvt._dstServerId,
						fixAndCopyRefsEvt._dstFolderId,
						false,
						(CoreProgressDialog) fixAndCopyRefsEvt._pr,
						false));
			}

			if (fixAndCopyRefsEvt._foldersToFix.size() > 0) {
				_fbHelper.fixFolderRefs(
					fixAndCopyRefsEvt._foldersToFix,
					fixAndCopyRefsEvt._idMap,
					fixAndCopyRefsEvt._dstServerId,
					fixAndCopyRefsEvt._dstFolderId,
					(CoreProgressDialog) fixAndCopyRefsEvt._pr,
					false);
				System.out.println("FBMod: handleFixAndCopyResourcesEvt, copied folder refs");
			}

			Vector<ResourceReference> copiedResRefs = new Vector<ResourceReference>();
			// The key sets of the returned tables count as the references that were processed,
			// whether or not an error is recorded under them.
			copiedResRefs.addAll(shortcutErrorList.keySet());
			copiedResRefs.addAll(cmapErrorList.keySet());
			for (ResourceReference resRef : copiedResRefs) {
				// The source id is mapped to its new id through _idMap. A resource reaches the
				// reply only if idToRIs also holds an entry under that new id; otherwise it is
				// logged and left out.
				ObjectId newRID = (ObjectId) fixAndCopyRefsEvt._idMap.get(resRef.getResourceId());
				if (newRID != null) {
					ResourceInfo newRI = idToRIs.get(newRID);
					if (newRI != null) {
						copiedRIs.add(newRI);
					} else {
						System.err.println(
							"handleFixAndCopyResources: could not find RI for " + newRID);
					}
				} else {
					System.err.println(
						"handleFixAndCopyResources: could not find destination rid for "
							+ resRef.getResourceId());
				}
			}
		} catch (Exception e) {
			errors.add(e);
			e.printStackTrace();
		}
		System.out.println("FBMod: handleFixAndCopyResourcesEvt, about to post reply");
		fixAndCopyRefsEvt.reply(fixAndCopyResourcesRepEvt);
	}

	// if the project access list changed, refresh the folder
	public void handleSetProjectAclInfoRepEvt(BaseEvt evt) {
		SetProjectAclInfoRepEvt repEvt = (SetProjectAclInfoRepEvt) evt;
		if (repEvt._exception != null) {
			return;
		}
		SetProjectAclInfoEvt origEvt = (SetProjectAclInfoEvt) repEvt.getOriginatingEvt();
		ObjectId folderId =
			(ObjectId) _folderIdToNodeId.get(
				origEvt._serverId.toString() + origEvt._folderId.toString());
		if (folderId != null) {
			ViewNode viewNode = (ViewNode) _treeNodesCache.get(folderId.toString());
			if (viewNode != null) {
				_fbHelper.refreshFolder(viewNode, null);
			}
		}
	}

	public void handleDeleteViewNodesEvt(BaseEvt evt) {
		// A missing id list deletes nothing and shows no dialog.
		DeleteViewNodesEvt delEvt = (DeleteViewNodesEvt) (Object) evt;

		if (delEvt._nodeIds == null) {
			return;
		}

		Vector<ViewNode> viewNodes = new Vector<ViewNode>(delEvt._nodeIds.size());
		for (ObjectId id : (Vector<ObjectId>) delEvt._nodeIds) {
			ViewNode viewNode = getViewNode(id);
			viewNodes.addElement(viewNode);
		}
		// The node list goes through removeDescendants before anything is deleted.
		removeDescendants(viewNodes);

		CoreProgressDialog prDlg =
			new CoreProgressDialog(
				_i18N.getString("deleteProgressTitle"),
				"",
				null,
				1,
				_folderBrowserWnd,
				true);
		prDlg.showDialog(0, true, 1);

		for (ViewNode viewNode : viewNodes) {
			String[] args = { viewNode._label };
			prDlg.updateUpperMessage(_i18N.getString("deleteProgressText", args));

			ResourceInfo ri = null;
			// Every node to delete must be a FolderNode or a ResourceNode; any other ViewNode
			// fails the cast.
			if (viewNode instanceof FolderNode) {
				FolderNode folderNode = (FolderNode) viewNode;
				ri = folderNode.getResourceInfo();
			} else {
				ResourceNode resNode = (ResourceNode) viewNode;
				ri = resNode.getResourceInfo();
			}
			_fbHelper.removeViewNode(viewNode.getId(), ri);
		}

		prDlg.dispose();
	}

	/**
	 * Rebuilds the whole tree after a sort change. Peer listeners are switched off during
	 * nodeStructureChanged so the rebuild is not passed on to peer models, then switched back on.
	 */
	public static class ChangedSortingRunnable implements Runnable {
		private DefaultTreeModel _model;

		public ChangedSortingRunnable(DefaultTreeModel model) {
			_model = model;
		}

		public void run() {
			EventListener[] listeners = _model.getListeners(TreeModelListener.class);
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] instanceof PeerTreeModelListener) {
					((PeerTreeModelListener) listeners[i]).setEnabled(false);
				}
			}
			_model.nodeStructureChanged((TreeNode) _model.getRoot());
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] instanceof PeerTreeModelListener) {
					((PeerTreeModelListener) listeners[i]).setEnabled(true);
				}
			}
		}
	}

	/** Tree model that leaves out places whose server is not preferred. */
	public static class MyPlacesTreeModel extends SortableTreeModel {
		public MyPlacesTreeModel(TreeNode node, int i) {
			super(node, i);
		}

		/**
		 * Non-preferred places are removed from the passed vector itself, before sorting, so the
		 * caller's vector loses them too.
		 */
		protected void sortNodes(Vector nodes) {
			Iterator iter = nodes.iterator();
			while (iter.hasNext()) {
				TreeNode node = (TreeNode) iter.next();
				if (node instanceof PlaceNode && !((PlaceNode) node).getServerInfo().isPreferred()) {
					iter.remove();
				}
			}
			super.sortNodes(nodes);
		}
	}

	public void handleArrangeIconsBy(MenuItemChosenEvt evt) {
		/* first, let's make sure that we're dealing with treemodels */
		HashSet<JTree> trees = new HashSet<JTree>(3);
		trees.addAll(_folderBrowserWnd.getTrees(1));
		trees.addAll(_folderBrowserWnd.getTrees(3));
		// The map is keyed by model, so trees that share a model sort it once. When no trees are
		// shown, the view models are sorted with a null tree, and no expansion or selection is
		// restored for them.
		HashMap<Object, JTree> models = new HashMap<Object, JTree>();
		if (!trees.isEmpty()) {
			JTree tree;
			for (JTree value : trees) {
				tree = value;
				models.put(tree.getModel(), tree);
			}
		} else {
			HashSet<Object> viewModels = new HashSet<Object>(3);
			viewModels.addAll(_folderBrowserWnd.getViewModels(1));
			viewModels.addAll(_folderBrowserWnd.getViewModels(3));
			for (Object model : viewModels) {
				models.put(model, null);
			}
		}

		// 0 = name, 1 = type, 2 = modified
		int sortBy = -1;
		if (evt.menuSpec.indexOf("ArrangeIconsBy/Name") >= 0) {
			sortBy = 0;
		} else if (evt.menuSpec.indexOf("ArrangeIconsBy/Type") >= 0) {
			sortBy = 1;
		} else if (evt.menuSpec.indexOf("ArrangeIconsBy/Modified") >= 0) {
			sortBy = 2;
		} else {
			{
				System.err.println("unsupported menu option: " + evt.menuSpec);
				return;
			}
		}
		SortableTreeModel m;
		JTree t;
		TreePath[] selPaths = null;
		Vector expPaths = null;
		for (Object sortableTreeModel : models.keySet()) {
			m = (SortableTreeModel) sortableTreeModel;
			t = (JTree) models.get(m);
			// Choosing the current criterion again reverses the sort direction instead of sorting
			// anew.
			if (m.getSortBy() != sortBy) {
				m.sortBy(sortBy);
			} else {
				m.toggleSortDirection();
			}
			selPaths = null;
			expPaths = null;
			if (t != null) {
				// Expansion and selection are saved before the rebuild, because a structure change
				// on the root collapses the JTree, and they are restored afterwards.
				expPaths = _fbHelper.getExpandedPaths(t);
				selPaths = t.getSelectionPaths();
			}
			try {
				SwingUtilities.invokeAndWait(new ChangedSortingRunnable(m));
				if (t != null) {
					_fbHelper.setExpandedPaths(expPaths, t);
					t.addSelectionPaths(selPaths);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void handleWindowView(MenuItemChosenEvt evt) {
		// The first window switches its my-view and places components. The decision rests on
		// whether getTrees(1) is empty: a non-empty result means a tree is showing now.
		if (_folderBrowserWnd == _folderBrowserWnds.elementAt(0)) {
			Vector trees = _folderBrowserWnd.getTrees(1);
			DefaultTreeModel dtm;
			String view;
			if (evt.menuSpec.indexOf("View/Thumbnails") >= 0) {
				if (trees.size() > 0) {
					setPlacesViewThumbs(true);
					dtm = (DefaultTreeModel) _myViewTree.getModel();
					_folderBrowserWnd.setMyViewComponent(createThumbTable(dtm, _fbHelper));
					_fbHelper.startGetThumbnails(_rootNodeMyView.getChildRIs(), 1);
				} else {
					System.out.println("handleWindowView: no change");
				}
				view = THUMBNAIL_VIEW;
			} else {
				if (trees.size() == 0) {
					setPlacesViewThumbs(false);
					_myViewTree.expandPath(new TreePath(_myViewModel.getRoot()));
					_folderBrowserWnd.setMyViewComponent(_myViewTree);
				} else {
					System.out.println("handleWindowView: no change");
				}
				view = TREE_VIEW;
			}
			// The chosen view is stored even when nothing changed.
			_cmapSettings.put(WINDOW_VIEW_KEY, view);
		} else {
			JComponent tab = _folderBrowserWnd.getComponentShowing();
			DefaultTreeModel model;
			if (evt.menuSpec.indexOf("View/Thumbnails") >= 0) {
				if (tab instanceof FBTree) {
					model = (DefaultTreeModel) ((FBTree) tab).getModel();
					ViewNode rootNode = (ViewNode) model.getRoot();
					// In other windows only the my-view component is switched, and only when the
					// showing tree belongs to _rootNodeMyView; otherwise the places view is
					// switched.
					if (rootNode.getRoot() == _rootNodeMyView) {
						_folderBrowserWnd.setMyViewComponent(createThumbTable(model, _fbHelper));
						_folderBrowserWnd.setThumbnailView(true);
						_fbHelper.startGetThumbnails(rootNode.getChildRIs(), 1);
					} else {
						setPlacesViewThumbs(true);
					}
				} else {
					System.out.println("handleWindowView: no change");
				}
			} else {
				if (tab instanceof FBThumbTable) {
					model = (DefaultTreeModel) ((FBThumbTable) tab).getTreeModel();
					ViewNode rootNode = (ViewNode) model.getRoot();
					if (rootNode.getRoot() == _rootNodeMyView) {
						FBTree tree = createFBTree(model, _fbHelper);
						_folderBrowserWnd.setMyViewComponent(tree);
						_folderBrowserWnd.setThumbnailView(false);
					} else {
						setPlacesViewThumbs(false);
					}
				} else {
					System.out.println("handleWindowView: no change");
				}
			}
		}
	}

	private void setPlacesViewThumbs(boolean thumbnails) {
		Vector trees = _folderBrowserWnd.getViewModels(3);
		// Exactly two places models are expected. The MyPlacesTreeModel is taken as schools
		// whatever its position, and the other one as projects.
		if (trees.size() != 2) {
			System.err.println(
				"setPlacesViewThumbs: Unexpected number of places models " + trees.size());
			return;
		}
		DefaultTreeModel schools;
		DefaultTreeModel projects;
		if (trees.elementAt(0) instanceof MyPlacesTreeModel) {
			schools = (DefaultTreeModel) trees.elementAt(0);
			projects = (DefaultTreeModel) trees.elementAt(1);
		} else if (trees.elementAt(1) instanceof MyPlacesTreeModel) {
			schools = (DefaultTreeModel) trees.elementAt(1);
			projects = (DefaultTreeModel) trees.elementAt(0);
		} else {
			System.err.println("setPlacesViewThumbs: did not find MyPlacesTreeModel");
			return;
		}

		if (thumbnails) {
			_folderBrowserWnd.setPlacesComponents(
				createThumbTable(schools, _fbHelper),
				createThumbTable(projects, _fbHelper),
				createThumbTable(_folderBrowserWnd.getHomeFoldersModel(), _fbHelper));
			_folderBrowserWnd.setThumbnailView(true);
		} else {
			_folderBrowserWnd.setPlacesComponents(
				createFBTree(schools, _fbHelper),
				createFBTree(projects, _fbHelper),
				createFBTree(_folderBrowserWnd.getHomeFoldersModel(), _fbHelper));
			_folderBrowserWnd.setThumbnailView(false);
		}
		ViewNode node = (ViewNode) schools.getRoot();
		// If the schools root reports isRoot, the projects root is used. Thumbnails are fetched
		// only when the chosen node does not report isRoot.
		if (node.isRoot()) {
			node = (ViewNode) projects.getRoot();
		}
		if (!node.isRoot()) {
			_fbHelper.startGetThumbnails(node.getChildRIs(), 3);
		}
		node = (ViewNode) _folderBrowserWnd.getHomeFoldersModel().getRoot();
		// Home folder thumbnails are fetched only when the home root is a HomeFolderNode that has
		// a folder node peer.
		if (node instanceof HomeFolderNode) {
			FolderNode folderNode = ((HomeFolderNode) node).getFolderNodePeer();
			if (folderNode != null) {
				_fbHelper.startGetThumbnails(folderNode.getChildRIs(), 3);
			}
		}
	}

	private static Icon _loadingIcon1;
	private static Icon _loadingIcon2;

	private ViewNode _noHomeFolderNode;

	public static final String DEFAULT_CLOUD_ACCOUNT_ACTIVATION_ATTR = "activated";

}
