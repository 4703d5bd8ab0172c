package nlk.folderBrowser;
import core.base.Core;
import core.base.Module;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import nlk.base.AliasResource;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ViewEntry;

public class FolderBrowserMod implements Module {
	private Core _core;

	// contains all the windows built by this object
	//
	protected Vector _folderBrowserWnds;

	//state vars
	//
	protected SortableTreeModel _myViewModel;
	protected ViewNode _rootNodeMyView;

	protected SortableTreeModel _placesViewModel;
	protected ViewNode _rootNodePlacesView;
	

	// collections
	//
	private Hashtable _treeNodesCache;

	/**
	 * Keys are the server id string followed by the resource id string.
	 */
	protected Hashtable _folderIdToNodeId;
	private Hashtable _resourceIdToNodeId;

	private ResourceInfo _localRootResourceInfo = null;
	
	/**
	 * Static, so all instances share one clipboard.
	 */
	private static final Clipboard _clipboard
			= new Clipboard("ViewNodes");

	private boolean _isCut = false;
	private boolean _enablePaste = false,
					_enablePasteFavorites = false,
					_enablePasteMyPlaces = false;

	// support classes
	//
	private FolderFetcher _folderFetcher;
	
	/**
	 * The same ordering is used for insertion indices and for sortChildren, so both paths agree on
	 * positions.
	 */
	private Collator _collator = new ViewNodeCollator();
	
	private DefaultTreeModel _favoritesTreeModel;
	private Vector _favoritesTrees = new Vector();

	private TryingPlaceIconsThread _tryingPlaceIconsThread;

	


	/**
	 * Turns chooser entries into favorites nodes. An alias points at its target unless the target
	 * is an external file; then it keeps the alias reference. Entries with no resource and no
	 * server info, and entries of other types, are dropped.
	 */
	private List getFavoritesNodesForEntries(List entries) {
		Vector newFavoritesNodes = new Vector();

		// convert FolderEntries to favorites entry nodes
		for (Iterator it = entries.iterator(); it.hasNext(); ) {
			FolderEntry fe = (FolderEntry) it.next();

			// ViewEntry
			//
			if (fe instanceof ViewEntry) {
				ViewEntry ve = (ViewEntry) fe;

				ResourceInfo ri = ve.getResourceInfo();
				if (ri != null) {
					MIMEType mimeType;
					String resourceName;
					ResourceReference ref;

					// alias
					//
					if (ri.getResourceMIMETypeRef().getMajorType()
								.equals("x-nlk-alias")) {
						
						mimeType = (MIMEType) ri.get
								(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
						resourceName = (String) ri.get
								(ResourceInfo.ALIAS_TARGET_NAME_KEY);

						try {
							AliasResource ar
									= _folderFetcher.getAliasResource
									(ri.getCachedServerId(),
									 ri.getCachedProjectId(),
									 ri.getResourceId());

							if (ar.isTargetExternalFile()) {
								ref = new ResourceReference(
												ri.getCachedServerId(),
												ri.getCachedProjectId(),
												ri.getResourceId());
							}
							else {
								ref = new ResourceReference(
									 ar.getTargetServerId(),
									 ar.getTargetProjectId(),
									 ar.getTargetResourceIdRef());
							}
						}
						catch (Exception e) {
							// If the alias cannot be fetched, this entry is skipped.
							continue;
						}
					}

					// regular resource
					//
					else {
						mimeType = ri.getResourceMIMETypeRef();
						ref = new ResourceReference(ri.getCachedServerId(),
										ri.getCachedProjectId(),
										ri.getResourceId());

						resourceName = ri.getResourceName();
					}

					newFavoritesNodes.addElement(
							new FavoritesEntryNode
									(resourceName,
									 mimeType,
									 ref, null));
				}
				else {
					ServerInfo si = ve.getServerInfo();

					if (si != null)
						newFavoritesNodes.addElement(
										new FavoritesPlaceNode(si));
				}
			}

			else if (fe instanceof LinkEntry) {
				ResourceLink rl = ((LinkEntry) fe).getResourceLink();

				Vector pathToResource = null;
				if (rl.getCachedPathToResource() != null) {
					// The resource name goes first in a copy of the cached path.
					pathToResource = new Vector
						(rl.getCachedPathToResource());

					pathToResource.insertElementAt
						(rl.getCachedResourceName(), 0);
				}
				newFavoritesNodes.addElement
					(new FavoritesEntryNode
							(rl.getResourceName(),
							 rl.getCachedResourceMIMEType(),
							 rl.getResourceReferenceRef(),
							 pathToResource));
			}
		}

		return newFavoritesNodes;
	}


	/**
	 * Only the root or a folder node takes children. Insertion uses invokeAndWait, so this must
	 * run off the event thread.
	 */
	private void addFavorites(final FavoritesNode parent,
						List newFavoritesNodes) {
		// tmp
		//
		System.out.println("FBMOD: addFavorites");
		

		// we have to expand this after adding the favorites node 
		// to the ancestry if this is the first item that has been 
		// added to the favorites root node
		//
		boolean expand = false;

		// The root is expanded only when it was empty before this call.
		if (parent.isRoot()) {
			if (parent.getChildCount() == 0)
				expand = true;
		}
		else if (parent instanceof FavoritesFolderNode) {

		}
		else {
			System.err.println("addFavorites: can't add children to " +
								"parent node " + parent);

			return;
		}

		
		// check for name collisions and resolve
		//
		for (Iterator iitt = newFavoritesNodes.iterator(); iitt.hasNext(); ) {
			FavoritesNode fn = (FavoritesNode) iitt.next();

			boolean findUniqueName = false;

			if (fn instanceof FavoritesEntryNode) {
				findUniqueName = true;
				
				FavoritesEntryNode fen = (FavoritesEntryNode) fn;

				if (fen._cachedPathToResource == null) {
					fen._cachedPathToResource
							= _folderFetcher.getFolderPathNoXcp
							(fen._ref.getServerId(),
							 fen._ref.getProjectId(),
							 fen._ref.getResourceId(),
							 true);
				}
			}

			Vector siblingNames = new Vector();

			for (Enumeration eee = parent.children(); eee.hasMoreElements();) {
				FavoritesNode fn2 = (FavoritesNode) eee.nextElement();

				// check all similar nodes
				//
				if (fn2.getIcon().equals(fn.getIcon()))
					siblingNames.addElement(fn2.getName());
				
			}

			String proposedName = fn.getName();

			int counter = 2;
			
			while(siblingNames.contains(proposedName)) {
				// With "Notes" and "Notes (2)" taken, this yields "Notes (3)".
				proposedName = fn.getName() + " (" + (counter)++ + ")";
			}

			fn.setName(proposedName);
			
				
			// A failed insert is printed and the loop goes on.
			try {
				SwingUtilities.invokeAndWait(
						new InsertNodeRunnable(_favoritesTreeModel, fn,
									parent, fn.getInsertionIndex(parent)));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (expand) {
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							for (Iterator iii = _favoritesTrees.iterator();
										iii.hasNext(); ) {
								((JTree) iii.next()).expandPath(
												new TreePath(parent));
							}
						}
					});
		}
	}
	

	private String mutex = "mutex";

	private FolderBrowserMod _thisModule;

	private Vector _fbHelpers;

	/**
	 * View 1 is the my-view tree and 3 the places tree; any other value throws, but only after the
	 * parent lookup. PlaceNodes always go under the places root. Must not be called on the event
	 * thread, since invokeAndWait throws there. Nothing happens if the parent is not cached.
	 */
	public void addViewNode (ViewNode vn, int view) {		
		ViewNode root;
		
		if (view == 1)
			root = _rootNodeMyView;
		else
			root = _rootNodePlacesView;

		ObjectId parentId;

		if (vn instanceof PlaceNode)
			parentId = _rootNodePlacesView._id;
		else
			parentId = vn.getParentId();

		if (parentId == null)
			throw new NullPointerException ("FBMod::addViewNode:parentId");

		ViewNode parent = (ViewNode) _treeNodesCache.get
				(parentId.toString());

		if (parent == null) {
			// parent node is not showing yet
			//
			System.out.println("FBMod::addViewNode:parent node is null "
					+ "(probably hasn't been opened yet)");
			return;
		}

		SortableTreeModel model;
		if (view == 1)
			model = _myViewModel;
		else if (view == 3)
			model = _placesViewModel;
		else
			throw new IllegalArgumentException ("view");

		// if the parent node isn't expanded or imploded, don't add the
		// child
		//
		boolean expanded;

		if (parent instanceof PlaceNode)
			expanded = ((PlaceNode) parent).isExpanded();
		else if (parent instanceof FolderNode)
			expanded = ((FolderNode) parent).isExpanded();
		else if (parent == _rootNodeMyView
					|| parent == _rootNodePlacesView)
			expanded = true;
		else
			throw new IllegalArgumentException
					("invalid parent node");

		// A collapsed parent only gets one LoadingNode placeholder, added when it has no children;
		// the node itself is neither cached nor inserted.
		if (!expanded) {
			// display a fake child node
			//

			if (parent.getChildCount() == 0) {
				LoadingNode node = new LoadingNode(model);

				try {
					SwingUtilities.invokeAndWait(
							new InsertNodeRunnable(model, node,
										parent, 0));
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// nothing more to do here
			//
			return;
		}

		// check to make sure we're not duplicating a folder node exists
		// where we are about to add one
		//
		boolean addToCache = true;
		if (vn instanceof FolderNode) {
			FolderNode fn = (FolderNode) vn;

			// Folder nodes are unique per server id + resource id key, so an already cached node
			// is reused instead of adding a second one, and it is not cached again.
			ObjectId objId = (ObjectId) _folderIdToNodeId.get
					(fn._resourceInfo.getCachedServerId().toString()
					+ fn._resourceInfo.getResourceId().toString());

			if (objId != null) {
				

				vn = getViewNode(objId);
				vn.setParent(null);

				// don't add it too our cache because its already
				// been added
				//
				addToCache = false;
			}
		}

		if (addToCache)
			addViewNodeToCache(vn);

		// Inserts before the first child that sorts after the new node, keeping the children in
		// collator order. For example, with A, C and new B the index is 1, and -1 means append.
		int index = -1, counter = 0;
		Enumeration iter = parent.children();

		while (iter.hasMoreElements()) {
			ViewNode node = (ViewNode) iter.nextElement(); 

			if (_collator.compare(node, vn) > 0) {
				index = counter;
				break;
			}

			counter++;
		}

		if (index == -1) {
			// then append
			//
			index = parent.getChildCount();
		}


		// if the parent wasn't expanded before (and now is), then
		// expand the parent view tree path after inserting compoents
		//
		boolean expand = (expanded && parent.getChildCount() == 0);
		// The new node takes its validity from the parent.
		vn.setValid(parent.isValid());

		try {
			SwingUtilities.invokeAndWait(
					new InsertNodeRunnable(model, vn,
								parent, index));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		if (expand)
			expandRootNode(view, parent);
	}

	/**
	 * Expands, later on the event thread, every tree whose root is the parent or a HomeFolderNode
	 * peering it.
	 */
	private void expandRootNode(final int view, final ViewNode parentNode) {
		SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						for (int i=0; i<_folderBrowserWnds.size(); i++) {
							for (Iterator iii = ((FolderBrowserWnd)
										_folderBrowserWnds.elementAt(i))
										.getTrees(view).iterator();
										iii.hasNext(); ) {

								// expand the path
								//
								JTree tree = (JTree) iii.next();
								ViewNode root = (ViewNode)
										tree.getModel().getRoot();

								if (root.equals(parentNode) ||
											(root instanceof HomeFolderNode &&
											parentNode.equals(((HomeFolderNode)
												root).getFolderNodePeer())))

									tree.expandPath(new TreePath(root));
							}
						}
					}
				});
	}
	
	/**
	 * Batch form of addViewNode. The vector is changed in place when cached folder nodes are
	 * reused, and an empty vector returns before parentId is read.
	 */
	public void addViewNodes (Vector nodes, ObjectId parentId,
				int view) {
		if (nodes.isEmpty())
			return;

		
		ViewNode root;
		
		if (view == 1)
			root = _rootNodeMyView;
		else
			root = _rootNodePlacesView;
		
		
		ViewNode parent = (ViewNode)
				_treeNodesCache.get (parentId.toString());
							
		if (parent == null) {
			// parent node is not showing yet
			//
			System.out.println("FBMod::addViewNode:parent node is null "
					+ "(probably hasn't been opened yet)");
			return;
		}
	

		SortableTreeModel model;
		if (view == 1)
			model = _myViewModel;
		else if (view == 3)
			model = _placesViewModel;
		else 
			throw new IllegalArgumentException ("view");

		// if the parent node isn't expanded or imploded, don't add the
		// child
		//
		boolean expanded;

		if (parent instanceof PlaceNode)
			expanded = ((PlaceNode) parent).isExpanded();
		else if (parent instanceof FolderNode)
			expanded = ((FolderNode) parent).isExpanded();
		else if (parent == _rootNodeMyView
					|| parent == _rootNodePlacesView)
			expanded = true;
		else 
			throw new IllegalArgumentException
					("invalid parent node");

		if (!expanded) {
			// display a fake child node
			//

			if (parent.getChildCount() == 0) {
				LoadingNode node = new LoadingNode(model);

				try {
					SwingUtilities.invokeAndWait(
							new InsertNodeRunnable(model, node,
										parent, 0));
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// nothing more to do here
			//
			return;
		}

		// if the parent wasn't expanded before (and now is), then
		// expand the parent view tree path after inserting compoents
		//
		boolean expandAfter = (expanded && parent.getChildCount() == 0);

		for (int i=0; i<nodes.size(); i++) {
			ViewNode vn = (ViewNode) nodes.elementAt(i);
			vn.setValid(parent.isValid());

			// check to make sure we're not duplicating a folder node exists
			// where we are about to add one
			//
			boolean addToCache = true;			

			if (vn instanceof FolderNode) {
				FolderNode fn = (FolderNode) vn;
				
				ObjectId objId = (ObjectId) _folderIdToNodeId.get
					(fn._resourceInfo.getCachedServerId().toString()
					+ fn._resourceInfo.getResourceId().toString());
				
				if (objId != null) {
					FolderNode fn2 = (FolderNode) getViewNode(objId);

					if (fn2 != null) {
						fn2.setResourceInfo (fn.getResourceInfo());

						// A reused folder with a positive size and no children gets a placeholder
						// child so it still shows as expandable.
						if (fn.getResourceInfo()
										.getResourceSize() > 0
									&& fn2.getChildCount() == 0)
							fn2.add(new LoadingNode(model, fn2.getId()));

						vn = fn2;
						vn.setParent(null);

						addToCache = false;
						
						// The reused cached node replaces the new one at the same index, so
						// InsertNodesRunnable adds the existing node and the loop index stays
						// valid.
						nodes.removeElementAt(i);
						nodes.insertElementAt(vn, i);
					}
				}
			}
						
			if (addToCache)
				addViewNodeToCache (vn);
			
		}

		try {
			SwingUtilities.invokeAndWait(							
					new InsertNodesRunnable(
							model, parent, nodes));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		if (expandAfter)
			expandRootNode(view, parent);
	}

	/**
	 * Batch insert for one parent. Every node is added and the children are re-sorted with the
	 * same collator, and the new nodes' positions are then collected in ascending order for a
	 * single nodesWereInserted event. For example, with children A, D and new nodes C, B, the
	 * order becomes A, B, C, D and the indices are [1, 2].
	 */
	private class InsertNodesRunnable implements Runnable {
		private DefaultTreeModel _model;
		private ViewNode _parent;
		private Vector _viewNodes;

		public InsertNodesRunnable(DefaultTreeModel model,
					ViewNode parent, Vector viewNodes) {
			_model = model;
			_parent = parent;
			_viewNodes = viewNodes;
		}

		public void run() {
			int[] addedChildIndices = new int[_viewNodes.size()];

			// The root is the lock shared by all the insert and remove runnables, so the children
			// list is never read half-sorted.
			synchronized(_parent.getRoot()) {
				
				for (Iterator iii = _viewNodes.iterator(); iii.hasNext();)
					_parent.add((ViewNode) iii.next());
				_parent.sortChildren(_collator);

				Enumeration iter = _parent.children();
				
				int index = 0, count = 0;
				while(iter.hasMoreElements()) {
					if ( _viewNodes.contains (iter.nextElement())) {
						addedChildIndices[count++] = index;
					}
					index++;
				}
			}

			// The event is fired after the lock is released, once every child is in place.
			_model.nodesWereInserted(_parent, addedChildIndices);
		}
	}

	public static class InsertNodeRunnable implements Runnable {
		private DefaultTreeModel _model;
		private DefaultMutableTreeNode _node;
		private DefaultMutableTreeNode _parent;
		private int _index;

		public InsertNodeRunnable (DefaultTreeModel model,
				DefaultMutableTreeNode node, DefaultMutableTreeNode parent,
				int index) {
			_model = model;
			_node = node;
			_parent = parent;
			_index = index;
		}

		public void run() {
			synchronized (_parent.getRoot()) {
				_model.insertNodeInto (_node, _parent, _index);
			}
		}
	}

	public static class RemoveNodeRunnable implements Runnable {
		private DefaultTreeModel _model;
		private DefaultMutableTreeNode _node;

		public RemoveNodeRunnable(DefaultTreeModel model, 
				DefaultMutableTreeNode node) {
			_model = model;
			_node = node;
		}

		public void run() {
			synchronized(_node.getRoot()) {
				_model.removeNodeFromParent(_node);
			}
		}
	}

	

	/**
	 * returns the viewnode
	 *
	 */
	public ViewNode getViewNode (ObjectId id) {
		// The local root resource id resolves to the my-view root rather than through the cache.
		// Returns null when the id is not cached.
		if (_localRootResourceInfo != null &&
					id.equals(_localRootResourceInfo.getResourceId()))
			
			return _rootNodeMyView;
		else {
			ViewNode vn = (ViewNode) _treeNodesCache.get (id.toString());
			if (vn == null) {
				System.out.println("GetViewNode == null");
			}

			return vn;
		}
	}

	/**
	 * The view is picked by server: nodes on the local root's server are in view 1, all others in
	 * view 3. Requires _localRootResourceInfo to be set. Events with an exception are ignored.
	 */
	public void handleRemoveResourceRepEvt
			(final RemoveResourceRepEvt evt) {
		if (evt._exception != null)
			return;

		ObjectId objIdRemovedNode;

		objIdRemovedNode = (ObjectId)_resourceIdToNodeId.get
				(evt._serverId.toString() + evt._resourceId.toString());

		if (objIdRemovedNode != null) {
			ViewNode vn = getViewNode(objIdRemovedNode);

			if (vn != null) {
				ObjectId serverId;

				if (vn instanceof FolderNode)
					serverId = ((FolderNode) vn)
							._resourceInfo.getCachedServerId();

				else if (vn instanceof ResourceNode)
					serverId = ((ResourceNode) vn)
							._resourceInfo.getCachedServerId();

				else
					throw new NullPointerException ("serverId");



				if (serverId.equals(_localRootResourceInfo
							.getCachedServerId()))
						removeViewNode(objIdRemovedNode, 1);
				else
						removeViewNode(objIdRemovedNode, 3);
			}
		}
	}

	

	/**
	 * Removes the node from the model on the event thread, closes windows rooted at it, then drops
	 * it and its subtree from the caches. Returns null when the id is not cached.
	 */
	public ViewNode removeViewNode(ObjectId viewNodeId, int view) {
		ViewNode root;

		if (view == 1)
			root = _rootNodeMyView;
		else {
			root = _rootNodePlacesView;
		}

		System.out.println("FBMOD:Remove node with id: "
					+ viewNodeId.toString());
		
		ViewNode node = (ViewNode) _treeNodesCache.get
				(viewNodeId.toString());

		if (node == null) {
			return null;			
		}
		else {
			SortableTreeModel model = null;
			
			if (view == 1)
				model = _myViewModel;
			else if (view == 3)
				model = _placesViewModel;
			else
				System.err.println("Unknown view: " + view);

			try {
				SwingUtilities.invokeAndWait(
						new RemoveNodeRunnable(model, node));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
	

			// in the place view, the home folder nodes can be closed
			// individually
			//
			if (node instanceof PlaceNode ||
						node instanceof FolderNode)
				closeWndsWithRootNode (node);
		}

		
		removeViewNodeFromCache (node);

		return node;
		
	}

	/**
	 * Walks the whole subtree, but a ResourceNode returns before its children are visited. Each
	 * removed node is also taken out of the clipboard.
	 */
	public void removeViewNodeFromCache (ViewNode viewNode) {
		_treeNodesCache.remove (viewNode.getId().toString());

		// if the clipboard holds the node which is currently being
		// removed, drop it from the clipboard contents and disable
		// the paste commands
		//
		Transferable trans = _clipboard.getContents(this);
		
		if (trans != null && trans.isDataFlavorSupported
				(TransferableViewNodes.TVN_FLAVOR)) {

			Vector tvn = null;

			try {
				tvn = (Vector) trans.getTransferData
						(TransferableViewNodes.TVN_FLAVOR);
				
				// The clipboard holds node ids. Finding this one clears every paste flag, even if
				// other ids remain.
				if (tvn != null && tvn.contains(viewNode.getId())) {
					tvn.remove(viewNode.getId());
										
					unCut (tvn);

					_enablePaste = false;

					_enablePasteFavorites =
							_enablePasteMyPlaces = false;

					_isCut = false;

					updateMenuItems();
				}
			}
			catch (Exception e) {
				System.out.println("Stack trace #1 in "
						+ "FBMod::removeViewNodeFromCache");
				e.printStackTrace();
			}
		}

		
		
		if (viewNode instanceof ResourceNode) {
			ResourceNode resNode = (ResourceNode) viewNode;

			_resourceIdToNodeId.remove(
					resNode._resourceInfo.getCachedServerId().toString()
					+ resNode._resourceInfo.getResourceId().toString());
			return;
		}
		else if (viewNode instanceof FolderNode) {
			FolderNode folderNode = (FolderNode) viewNode;

			_folderIdToNodeId.remove(
					folderNode._resourceInfo.getCachedServerId().toString()
					+ folderNode._resourceInfo.getResourceId().toString());

			_resourceIdToNodeId.remove(folderNode
					._resourceInfo.getCachedServerId().toString()
					+ folderNode._resourceInfo.getResourceId().toString());
		}
		else if (viewNode instanceof PlaceNode) {
			// if we are removing a place node, remove it from the list
			// and from the conflict cache list
			//
			_tryingPlaceIconsThread.removePlaceNode((PlaceNode) viewNode);

			PlaceInfo pi = ((PlaceNode) viewNode)._placeInfo;

			if (pi != null) {
				ResourceInfo ri = pi.getRootFolderInfo();

				_folderIdToNodeId.remove(ri.getCachedServerId().toString()
					+ ri.getResourceId().toString());

				_resourceIdToNodeId.remove(ri.getCachedServerId().toString()
					+ ri.getResourceId().toString());
			}
		}
		
		Enumeration iter = viewNode.children();
		while (iter.hasMoreElements())
			removeViewNodeFromCache((ViewNode) iter.nextElement());		
	}

	/**
	 * LoadingNodes are kept out of the id cache, but their children are still walked.
	 */
	public void addViewNodeToCache(ViewNode viewNode) {	
		if (!(viewNode instanceof LoadingNode))
			_treeNodesCache.put (viewNode.getId().toString(), viewNode);
		
		if (viewNode instanceof ResourceNode) {
			ResourceNode resNode = (ResourceNode) viewNode;
						
			_resourceIdToNodeId.put(
					resNode._resourceInfo.getCachedServerId().toString()
					+ resNode._resourceInfo.getResourceId().toString(),
					viewNode.getId());
			return;
		}
		else if (viewNode instanceof FolderNode) {
			FolderNode folderNode = (FolderNode) viewNode;

			_folderIdToNodeId.put(
					folderNode._resourceInfo.getCachedServerId().toString()
					+ folderNode._resourceInfo.getResourceId().toString(),
					folderNode.getId());

			_resourceIdToNodeId.put(folderNode
					._resourceInfo.getCachedServerId().toString()
					+ folderNode._resourceInfo.getResourceId().toString(),
					folderNode.getId());
		}
		else if (viewNode instanceof PlaceNode) {		
			// A place node is registered under its root folder's key, so folder lookups for that
			// root resolve to the place node.
			PlaceInfo pi = ((PlaceNode) viewNode)._placeInfo;

			if (pi != null) {
				ResourceInfo ri = pi.getRootFolderInfo();

				_folderIdToNodeId.put(ri.getCachedServerId().toString()
						+ ri.getResourceId().toString(),
						viewNode.getId());

				_resourceIdToNodeId.put(ri.getCachedServerId().toString()
						+ ri.getResourceId().toString(),
						viewNode.getId());
			}
		}
		
		Enumeration iter = viewNode.children();
		while (iter.hasMoreElements())
			addViewNodeToCache ((ViewNode) iter.nextElement());		
	}
}
