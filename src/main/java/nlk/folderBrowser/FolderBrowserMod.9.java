package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.CopyViewNodesRepEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.placeManager.PlaceManagerMod;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ViewEntry;

public class FolderBrowserMod implements Module
{
	private Core			_core;
	private FolderBrowserMod _thisModule;

	protected FBHelper		_fbHelper = null;
	protected FolderBrowserWnd _folderBrowserWnd;
	protected SelectedNodeInfo _selectedNodeInfo;
	private I18N			_i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
	protected SortableTreeModel _myViewModel;
	protected SortableTreeModel _placesViewModel;
	protected ViewNode	_rootNodeMyView;
	
	private ResourceInfo _localRootResourceInfo = null;

	/**
	 * The clipboard is static, so every FolderBrowserMod instance shares one set of contents,
	 * while _isCut and the paste flags belong to each instance. It is a private Clipboard, not the
	 * system one, so these node vectors never leave the application.
	 */
	private static final Clipboard	_clipboard = new Clipboard("ViewNodes");
	
	//
	// Indicates whether the contents of the clipboard were cut
	// or copied.
	private boolean					_isCut = false;
	//
	// Paste enablement flags passed on to the edit menu.
	private boolean		_enablePaste = false;
	private boolean		_enablePasteFavorites = false;
	private boolean		_enablePasteMyPlaces = false;

	private FolderFetcher		_folderFetcher;
	private DefaultTreeModel	_favoritesTreeModel;

	public static class MyPlacesTreeModel extends SortableTreeModel
	{
		public MyPlacesTreeModel(TreeNode root, int sortMode)
		{
			super(root, sortMode);
		}

		/**
		 * Removes every PlaceNode whose server is not preferred from the given vector before
		 * sorting. Other node types always stay.
		 */
		protected void sortNodes(Vector nodes)
		{
			//
			// Only preferred places are kept.
			Iterator iterator = nodes.iterator();
			while (iterator.hasNext())
			{
				TreeNode node = (TreeNode) iterator.next();
				if (node instanceof PlaceNode && !((PlaceNode) node).getServerInfo().isPreferred())
				{
					iterator.remove();
				}
			}
			super.sortNodes(nodes);
		}
	}
	
	/**
	 * Puts the selected tree or thumbnail nodes on the clipboard as cut and marks them invalid
	 * until they are pasted or un-cut. Any earlier cut is undone first, so at most one set of
	 * nodes is shown as cut at a time.
	 */
	public void handleEditCut(BaseEvt evt)
	{
		System.out.println("FBMod: handleEditCut");
		_enablePasteMyPlaces	= false;
		_enablePasteFavorites	= false;
		_enablePaste			= false;
		//
		// While the Cut button is depressed, there are
		// valid and invalid Place Folder Explorers.
		// We must clear those bits.
		if (_isCut)
		{
			// The old clipboard contents are read before the new selection replaces them.
			// Otherwise the previous nodes would stay invalid.
			Transferable transferable = _clipboard.getContents(this);
			if (transferable != null)
			{
				if (transferable.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))
				{
					Vector viewNodes = null;
					try
					{
						viewNodes =
							(Vector)
								transferable.
									getTransferData(
										TransferableViewNodes.TVN_FLAVOR);
						unCut(viewNodes);
					}
					catch (Exception e)
					{
						System.out.println("Stack trace #1 in FBMod::handleEditCopy");
						e.printStackTrace();
					}
				}
				else if (transferable.isDataFlavorSupported(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR))
				{
					try
					{
						
						Vector<FavoritesNode> favoritesNodes =
								(Vector<FavoritesNode>) 
									transferable.
										getTransferData(
												FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
						for(FavoritesNode node : favoritesNodes){
							node.setValid(true);
							_favoritesTreeModel.nodeChanged(node);
						}
					}
					catch (Exception e)
					{
						System.out.println("FBMod: trouble getting favorites nodes to un-cut");
						e.printStackTrace();
					}
				}
			}
		}
		
		JComponent component = _folderBrowserWnd.getComponentShowing();
		Vector viewNodes = null;
		if(component instanceof JTree){
			TreePath[] paths = 
				((JTree)component).getSelectionPaths();
			if ( null == paths )
				return;
			if (component instanceof FBTree)
			{
				viewNodes = new Vector();
				for (int i=0; i < paths.length; i++)
				{
					viewNodes.add(paths[i].getLastPathComponent());
				}

			}
			else if(component instanceof FavoritesTree)
			{
				
				Vector<FavoritesNode> favNodes = new Vector<FavoritesNode>();
				for (int i=0; i < paths.length; i++)
				{
					FavoritesNode fn = (FavoritesNode)paths[i].getLastPathComponent();
					// Invalid marks the favorite as cut. A paste, or the next cut or copy, sets it
					// valid again.
					fn.setValid(false);	// Invalid -> FBTree cut.
					favNodes.addElement(fn);
					_favoritesTreeModel.nodeChanged(fn);
				}
				FavoritesTree.TransferableFavoritesNodes tn = new FavoritesTree.TransferableFavoritesNodes(favNodes);
				_clipboard.setContents(tn, tn);
				_isCut = true;
				_enablePaste = true;
				
				updateMenuItems();
			}
		}
		else if (component instanceof FBThumbTable)
		{
			//
			// First, we need to get the selected nodes.
			FBThumbTable table = (FBThumbTable)component;
			viewNodes = new Vector(table.getSelectedViewNodes());
		}
		
		if ( null != viewNodes )
		{
			Vector newViewNodes = new Vector();
			DefaultTreeModel model = null;
			int i = 0;
			//
			// Then pass them along to TransferableViewNodes
			Iterator iterator = viewNodes.iterator();
			while (iterator.hasNext())
			{
				ViewNode node = (ViewNode) iterator.next();
				if (node != null)
				{
					// The target model is chosen from the first element only. Every selected node
					// is assumed to sit in the same tree as the first one.
					if (0 == i)
					{
						if (((ViewNode)node.getRoot()).getId().equals(_rootNodeMyView.getId()))
						{
							//
							// This selection comes from the "my view".
							model = _myViewModel;
						}
						else
						{
							//
							// From the places view.
							model = _placesViewModel;
						}
					}
					// Only resources and folders can be cut. Other nodes are not marked invalid
					// and are not put on the clipboard. Copy also accepts PlaceNode.
					if (node instanceof ResourceNode
						||
						node instanceof FolderNode)
					{
						node.setValid(false);
						model.nodeChanged(node);
						newViewNodes.addElement(node);
					}
				}
				i++;
			}
			TransferableViewNodes tn = new TransferableViewNodes(null, newViewNodes, _fbHelper, false, false);
			_clipboard.setContents(tn, tn);
			_isCut = true;
			_enablePaste = true;
			updateMenuItems();
		}

	}
	
	/**
	 * Copies the selection of whichever view is showing to the clipboard. It clears any pending
	 * cut and recomputes the three paste enablement flags from the flavors the new contents offer.
	 */
	public void handleEditCopy(BaseEvt evt)
	{
		System.out.println("FBMod: handleEditCopy");
		_enablePasteMyPlaces	= false;
		_enablePasteFavorites	= false;
		_enablePaste			= false;
		//
		// While the Cut button is depressed, there are
		// valid and invalid Place Folder Explorers.
		// We must clear those bits.
		if (_isCut)
		{
			Transferable transferable = _clipboard.getContents(this);
			if (transferable != null)
			{
				if (transferable.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))
				{
					Vector viewNodes = null;
					try
					{
						viewNodes =
							(Vector)
								transferable.
									getTransferData(
										TransferableViewNodes.TVN_FLAVOR);
						unCut(viewNodes);
					}
					catch (Exception e)
					{
						System.out.println("Stack trace #1 in FBMod::handleEditCopy");
						e.printStackTrace();
					}
				}
				else if (transferable.isDataFlavorSupported(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR))
				{
					try
					{
						
						Vector<FavoritesNode> favoritesNodes =
								(Vector<FavoritesNode>) 
									transferable.
										getTransferData(
												FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
						for(FavoritesNode node : favoritesNodes){
							node.setValid(true);
							_favoritesTreeModel.nodeChanged(node);
						}
					}
					catch (Exception e)
					{
						System.out.println("Problem un-cutting favorites nodes");
						e.printStackTrace();
					}
				}
			}
		}
		
		JComponent component = _folderBrowserWnd.getComponentShowing();

		if(component instanceof JTree){
			TreePath[] paths = 
				((JTree)component).getSelectionPaths();
			if ( null == paths )
				return;
			if (component instanceof FBTree)
			{
				Vector viewNodes = new Vector();
				for (int i=0; i < paths.length; i++)
				{
					ViewNode viewNode = (ViewNode) paths[i].getLastPathComponent();
					if (viewNode instanceof ResourceNode
						||
						viewNode instanceof FolderNode
						||
						viewNode instanceof PlaceNode)
					{
						viewNodes.addElement(viewNode);
					}
				}
				copyViewNodes(viewNodes, ((FBTree)component).getModel() instanceof MyPlacesTreeModel);
			}
			else if(component instanceof FavoritesTree)
			{
				Vector<FavoritesNode> favNodes = new Vector<FavoritesNode>();
				for (int i=0; i < paths.length; i++)
				{
					FavoritesNode fn = (FavoritesNode)paths[i].getLastPathComponent();
					favNodes.addElement(fn);
				}
				FavoritesTree.TransferableFavoritesNodes tn = new FavoritesTree.TransferableFavoritesNodes(favNodes);
				_clipboard.setContents(tn, tn);
				_isCut = false;
				_enablePaste = tn.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR);
				_enablePasteFavorites = true;
				_enablePasteMyPlaces = tn.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR);
				
				updateMenuItems();
			}
		}
		else if (component instanceof FBThumbTable)
		{
			//
			// First, we need to get the selected nodes.
			FBThumbTable table = (FBThumbTable)component;
			Vector viewNodes = new Vector(table.getSelectedViewNodes());
			// An empty thumbnail selection leaves the previous clipboard contents in place.
			if ( viewNodes.isEmpty() )
			{
				return;
			}
			copyViewNodes(viewNodes, table.getTreeModel() instanceof MyPlacesTreeModel);
		}
		else if (component instanceof JTable)
		{
			//
			// In this case, it had better be the History
			// table.
			JTable table = (JTable) component;
			int[] selRows = table.getSelectedRows();
			// This assumes any plain JTable shown here uses a HistoryTableModel. Any other model
			// causes a ClassCastException.
			HistoryTableModel model = (HistoryTableModel) table.getModel();
			Vector entries = new Vector(selRows.length);
			for (int i=0; i<selRows.length; i++)
			{
				HistoryEntry he = model.getEntryForRow(selRows[i]);
				ResourceLink link = new ResourceLink(he._ref, he._resourceName, "", he._resourceName, he._mimeType, he._pathToResource);
				LinkEntry le = new LinkEntry(link, null);				
				entries.addElement(le);
			}
			FolderEntriesTransferable tn = new FolderEntriesTransferable(entries);
			_clipboard.setContents(tn, tn);
			_isCut = false;
			_enablePaste = true;
			updateMenuItems();
		}
		
	}
	
	/**
	 * The transferable decides the flags. Folder paste needs TVN_FLAVOR, favorites paste needs
	 * SERVER_INFOS_FLAVOR, and My Places paste needs server infos that did not come from My
	 * Places.
	 */
	private void copyViewNodes(Vector viewNodes, boolean fromMyPlaces){
		TransferableViewNodes tn = new TransferableViewNodes(null, viewNodes, _fbHelper, false, fromMyPlaces);
		_clipboard.setContents(tn, tn);
		_isCut = false;
		_enablePaste = tn.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR);
		_enablePasteFavorites = tn.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR);
		// Places copied from the My Places tree carry MY_PLACES_FLAVOR, so they can go to
		// Favorites but cannot be pasted back into My Places.
		_enablePasteMyPlaces = tn.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR) &&
								!tn.isDataFlavorSupported(TransferableViewNodes.MY_PLACES_FLAVOR);
		updateMenuItems();
		
	}
	/**
	 * Clipboard contents made from history rows. The only data it hands out is the entry vector,
	 * under FOLDER_ENTRIES_FLAVOR.
	 */
	public static class FolderEntriesTransferable
													implements Transferable,
																ClipboardOwner
	{
		private Vector		_entries;
		
		public FolderEntriesTransferable(Vector vector)
		{
			_entries = vector;
		}
		
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			if (flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR))
			{
				return _entries;
			}
			throw new UnsupportedFlavorException(flavor);
		}

		/* (non-Javadoc)
		 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
		 */
		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] { FolderEntry.FOLDER_ENTRIES_FLAVOR, DataFlavor.stringFlavor };
		}

		/* (non-Javadoc)
		 * @see java.awt.datatransfer.ClipboardOwner#lostOwnership(java.awt.datatransfer.Clipboard, java.awt.datatransfer.Transferable)
		 */
		public void lostOwnership(Clipboard clipboard, Transferable transferable)
		{
		}
	}

	/**
	 * Pastes into the selected folder view when _selectedNodeInfo is set. Otherwise it pastes into
	 * My Places or Favorites, depending on the component showing. It is synchronized, so only one
	 * paste at a time waits for its copy reply.
	 */
	public synchronized void handleEditPaste(BaseEvt evt) throws Exception
	{
		System.out.println("FBMod: handleEditPaste");
		Transferable transferable = _clipboard.getContents(this);
		if ( null != _selectedNodeInfo )
		{
			ViewNode sdpn = getViewNode(_selectedNodeInfo._viewNodeId);
			// Resources cannot hold children, so the paste goes into the resource's parent.
			if (sdpn instanceof ResourceNode)
			{
				//
				// The destination is not a folder node.
				// So go up to the parent, instead.
				sdpn = (ViewNode) sdpn.getParent();
			}
			
			if (transferable.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))
			{
			
			//
			// Need to pull out the data.
				Vector viewNodes = null;
				try
				{
					viewNodes =
						(Vector)
							transferable.
								getTransferData(
									TransferableViewNodes.TVN_FLAVOR);
				}
				catch (Exception e)
				{
					System.out.println("Stack trace #1 in FBMod::handleEditPaste");
					e.printStackTrace();
					return;
				}
		
		
				// _isCut is passed as the move flag, so a cut clipboard moves the nodes on the
				// server instead of copying them.
				CopyViewNodesEvt cnE = new CopyViewNodesEvt(_thisModule, viewNodes, ((ViewNode) sdpn).getId(), _isCut);
				// Posts the copy event and blocks until exactly one CopyViewNodesRepEvt arrives.
				// With a timeout of -1, this thread waits on the reply.
				EventSynchronizer evtSync = new EventSynchronizer(_core, _thisModule);
				evtSync.addEventToPost(cnE);
				evtSync.addExpectedReplyEvent(new CopyViewNodesRepEvt());
				evtSync.setNrExpectedReplies(1);
				evtSync.setTimeout(-1);
				evtSync.go(0L, 17);
		
				CopyViewNodesRepEvt cvnRE = (CopyViewNodesRepEvt) evtSync.getReplyEvent();
				// The cut nodes are made valid again whether or not the copy reply carries an
				// exception, so a failed move leaves no greyed-out nodes.
				if (_isCut) 
					unCut(viewNodes);
				if (cvnRE._xcp != null)
				{
					String title;
					String message;
					if (_isCut)
					{
						title = _i18N.getString("moveError");
						message = _i18N.getString("errorMovingResourcesTo", new String[] {((ViewNode) sdpn).getLabel()});	//NON_NLS
					}
					else
					{
						title = _i18N.getString("copyError");
						message = _i18N.getString("errorCopyingResourcesTo", new String[] { ((ViewNode) sdpn).getLabel()});	//NON_NLS
					}
					try
					{
						_fbHelper.showException(title, message, cvnRE._xcp, false);
					}
					catch (Exception e)
					{
						//
						// The user selected "Cancel" when replacing
						// read-only files.
						if (null == e.getMessage() || !e.getMessage().equals("cancelSelected"))
						{
							e.printStackTrace();
						}
					}
				}
			}
			else if (transferable.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR))
			{
				// The destination folder is resolved as follows: a place uses its root folder, a
				// folder uses its own info, and anything else uses the local root.
				ResourceInfo folderRi = null;
				if (sdpn instanceof PlaceNode)
				{
					PlaceInfo pi = getPlaceInfoNoXcp((PlaceNode)sdpn, null);
					if (pi == null)
					{
						// No place info means there is no destination, so nothing is pasted.
						return;
					}
					folderRi = pi.getRootFolderInfo();
				}
				else if (sdpn instanceof FolderNode)
				{
					folderRi = ((FolderNode)sdpn).getResourceInfo();
				}
				else
				{
					folderRi = _localRootResourceInfo;
				}
				Vector entries = (Vector) transferable.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
				Vector shortcuts = new Vector();
				Iterator eI = entries.iterator();
				while (eI.hasNext())
				{
					FolderEntry elt = (FolderEntry) eI.next();
					// Only link entries become shortcuts. Other entry types are skipped.
					if (elt instanceof LinkEntry)
					{
						LinkEntry link = (LinkEntry)elt;
						ResourceLink rl = link.getResourceLink();
						ResourceReference ref = rl.getResourceReferenceRef();
						Object shortcut = _fbHelper.createAliasResourceSRE(	ref.getServerId(),
																							ref.getProjectId(),
																							ref.getResourceId(),
																							rl.getCachedResourceName(),
																							rl.getCachedPathToResource(),
																							rl.getCachedResourceMIMEType(),
																							null,
																							
																							folderRi.getCachedServerId(),
																							folderRi.getResourceId(),
																							rl.getResourceName());
						shortcuts.addElement(shortcut);
					}
				}
				if ( !shortcuts.isEmpty() )
				{
					_fbHelper.saveShortcuts(shortcuts);
				}
			}
		}
		else
		{
			JComponent component = _folderBrowserWnd.getComponentShowing();
			// Pasting into My Places only marks each server as preferred. That is what lets the
			// place pass the MyPlacesTreeModel filter and appear there.
			if(	(	(component instanceof FBTree) && (((FBTree)component).getModel() instanceof MyPlacesTreeModel)	)
				||
				(	(component instanceof FBThumbTable) &&  (((FBThumbTable)component).getTreeModel() instanceof MyPlacesTreeModel)	)	){

				if (transferable.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR))	{
					List<ServerInfo> placesNodes =
						(List<ServerInfo>) 
						transferable.
							getTransferData(
									TransferableViewNodes.SERVER_INFOS_FLAVOR);						
					for(ServerInfo si : placesNodes){						
						PlaceManagerMod.getPlaceManager().setPreferred(si.getServerId(), true);						
					}
				}
			}
			
			else if (component instanceof FavoritesTree){
				FavoritesTree tree = (FavoritesTree) _folderBrowserWnd.getComponentShowing();
				FavoritesNode favnode = null;
				if(tree.isSelectionEmpty()){
					// if there is no active selection add to root
					FavoritesNode root = (FavoritesNode)_favoritesTreeModel.getRoot(); 
					favnode = root;
				} else {
					TreePath [] selectedPaths = tree.getSelectionPaths();
					// With several rows selected, the last selected path is the target. An entry
					// or place node is swapped for its parent folder, so favorites always land in
					// a folder.
					favnode = (FavoritesNode) selectedPaths[selectedPaths.length-1].getLastPathComponent();
					if( favnode instanceof FavoritesEntryNode ||
							favnode instanceof FavoritesPlaceNode)
						favnode = (FavoritesNode)favnode.getParent();
				}
				//Paste favorite entries (cut or copied)
				if( transferable.isDataFlavorSupported(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR)){
					Vector<FavoritesNode> cutNodes = (Vector<FavoritesNode>) 
							transferable. getTransferData(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
					// A cut moves the favorites and then restores their valid look. A copy leaves
					// the source nodes as they were.
					if(_isCut){
						MoveFavoritesEvt mfe = new MoveFavoritesEvt(_thisModule, favnode, cutNodes);
						handleMoveFavoritesEvt(mfe);
						for(FavoritesNode node : cutNodes){
							node.setValid(true);
							_favoritesTreeModel.nodeChanged(node);
						}
					}
					else {
						// Copy
						CopyFavoritesEvt cfe = new CopyFavoritesEvt(_thisModule, favnode, cutNodes);
						handleCopyFavoritesEvt(cfe);
					}
					
				} else {
					// Do favorites from entry nodes (copied)
					if( transferable.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR)){
						List entries = new Vector();

						entries = (List) transferable.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
						if( !entries.isEmpty()) {
							AddFavoritesEvt afe = new AddFavoritesEvt(_thisModule, favnode, entries);
							handleAddFavoritesEvt(afe);
						}
					} 
					//Do places favorites from place nodes (copied)
					if( transferable.isDataFlavorSupported(TransferableViewNodes.SERVER_INFOS_FLAVOR)){
						Vector<ViewEntry> newEntries = new Vector<ViewEntry>();
						List<ServerInfo> placesNodes =
							(List<ServerInfo>) 
							transferable.
								getTransferData(
										TransferableViewNodes.SERVER_INFOS_FLAVOR);						
						for(ServerInfo si : placesNodes){						
							newEntries.addElement(new ViewEntry(si));
						}
						if( !newEntries.isEmpty()) {
							AddFavoritesEvt afe = new AddFavoritesEvt(_thisModule, favnode, newEntries);
							handleAddFavoritesEvt(afe);
						}	
					}
			
				}
			} 
		}
		// After a cut is pasted, all paste items are disabled and _isCut is cleared. If the
		// contents were pasted again they would be copied, not moved.
		if (_isCut)
		{
			_enablePasteFavorites	= false;
			_enablePaste			= false;			
			_enablePasteMyPlaces	= false;
			updateMenuItems();
		//
		// Now we have pasted (and moved).
		//
		// So the clipboard is no longer cut, but copied.
		}
		_isCut = false;
	}
	
	public void handleEditCopyTo(BaseEvt evt)
	{
		copyTo(false);		// Not move
	}
	
	public void handleEditMoveTo(BaseEvt evt)
	{
		copyTo(true); 		// Move
	}

	/**
	 * Sends node ids, not nodes, with the chosen destination and permission option. The clipboard
	 * and _isCut are never touched here.
	 */
	private void copyTo(boolean move){
		Vector nodeIds = new Vector();
		ObjectId serverId = null;
		JComponent srcComp = _folderBrowserWnd.getComponentShowing();
		Vector viewNodes = new Vector();
		
		if( srcComp instanceof FBTree){
			TreePath[] srcPaths = ((JTree)srcComp).getSelectionPaths();
			if( srcPaths == null )
				return;
	
			for(int i = 0; i < srcPaths.length; i ++){
				viewNodes.add( srcPaths[i].getLastPathComponent());
			}
		} else if (srcComp instanceof FBThumbTable) {
			//
			// First, we need to get the selected nodes.
			FBThumbTable table = (FBThumbTable)srcComp;
			viewNodes.addAll(table.getSelectedViewNodes());
		}
		
		for (Iterator i = viewNodes.iterator(); i.hasNext(); ) {
			ViewNode viewNode = (ViewNode) i.next();
			if (viewNode instanceof ResourceNode ||
					viewNode instanceof FolderNode) {
				nodeIds.addElement( viewNode.getId());
				// The server id comes from the first resource or folder node. The dialog is then
				// opened for that server only, even if the other nodes come from other servers.
				if (serverId == null) {
					if (viewNode instanceof ResourceNode){
						serverId = ((ResourceNode)viewNode).getResourceInfo().getCachedServerId();
					} else {
						serverId = ((FolderNode)viewNode).getResourceInfo().getCachedServerId();
					}
				}
			}
		}
		
		// If no resource or folder is selected, no dialog is shown.
		if( nodeIds.isEmpty())
			return;
		
		CopyToDialog chooseFolderDialog = 
				new CopyToDialog(serverId, _folderFetcher, _folderBrowserWnd, move);
		SysUtils.centerDialog(chooseFolderDialog);
		// Only a return of 1 from the dialog goes on to copy or move.
		if ( 1 == chooseFolderDialog.showDlg())
		{
			ResourceInfo destRi = 
					chooseFolderDialog.getSelectedItem();
			
			CopyViewNodesEvt copyViewNodesEvt = 
					new CopyViewNodesEvt(_thisModule, nodeIds, destRi, move, chooseFolderDialog.getCopyPerms());
			try {
				handleCopyViewNodesEvt(copyViewNodesEvt);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}		
	}
	
}
