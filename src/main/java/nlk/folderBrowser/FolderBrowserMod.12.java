package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import nlk.base.AccountManagerInfo;
import nlk.base.AccountPassword;
import nlk.base.AccountsPasswords;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.SetUserHomeFolderEvt;
import nlk.event.resourceManager.SetUserHomeFolderRepEvt;
import nlk.event.resourceManager.UnsetUserHomeFolderEvt;
import nlk.event.resourceManager.UnsetUserHomeFolderRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.HomeFoldersHelper;

// This file shows one section of the FolderBrowserMod class. This section handles home folder
// setting and clearing, home folder tree nodes, account manager information and tree editing.
// Members used here that are declared in the rest of the class:
//   public ViewNode getViewNodeForResource(ObjectId id, ObjectId id1)
//   public ViewNode getViewNodeForResource(ObjectId id, ObjectId id1, boolean z)
//   public HomeFolderNode getHomeFolderNode(ObjectId id, ObjectId id1)
//   private String getUserEmailAddress()
//   public PlaceNode getPlaceNode(String s)
//   protected void initHomeFolderNode(HomeFolderNode node, ProgressReporter reporter) throws Exception
//   protected void initHomeFolderNode(HomeFolderNode node, ResourceInfo info) throws Exception
//   public void addViewNode(ViewNode node, int i)
//   public ViewNode removeViewNode(ObjectId id, int i)
public class FolderBrowserMod implements Module {
	private SortableTreeModel	_homeFoldersModel;
	private ViewNode			_homeFoldersRoot;
	private ViewNode			_noHomeFolderNode;
	private HomeFoldersHelper 	_homeFoldersHelper;
	private Core				_core;
	protected FBHelper			_fbHelper = null;
	private I18N				_i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
	private CMapSettings		_cmapSettings;
	private FolderBrowserMod	_thisModule;
	public static class InsertNodeRunnable implements Runnable {
		private DefaultMutableTreeNode	_node;
		private DefaultMutableTreeNode	_parent;
		private int						_index;
		private DefaultTreeModel		_model;

		public InsertNodeRunnable				(DefaultTreeModel model, DefaultMutableTreeNode node, DefaultMutableTreeNode parent, int index) {
			_model = model;
			_node = node;
			_parent = parent;
			_index = index;
		}
		public void run() {
			// Locking the tree's root keeps this insert from interleaving with other code that
			// locks the same root. The runnable is meant for the event dispatch thread via
			// invokeLater or invokeAndWait.
			synchronized(_parent.getRoot()) {
				_model.insertNodeInto(_node, _parent, _index);
			}
		}
	}
	public static class NodeChangedRunnable implements Runnable {
		private TreeNode			_node;
		private DefaultTreeModel	_model;

		public NodeChangedRunnable			(DefaultTreeModel model, TreeNode node) {
			_model = model; _node = node;
		}
		public void run() {
			_model.nodeChanged(_node);
		}
	}
	public static class RemoveNodeRunnable implements Runnable {
		private DefaultTreeModel	_model;
		private DefaultMutableTreeNode	_node;

		public RemoveNodeRunnable(DefaultTreeModel model, DefaultMutableTreeNode node) {
			_model = model;
			_node = node;
		}
		public void run() {
			// The root is read before the node is detached, so the lock is taken on the tree the
			// node still belongs to.
			synchronized(_node.getRoot()) {
				_model.removeNodeFromParent(_node);
			}
		}
	}

	protected Vector					_folderBrowserWnds;
	protected FolderBrowserWnd			_folderBrowserWnd;

	protected SortableTreeModel		_placesViewModel;

	private void setUserHomeFolder(ResourceInfo resourceInfo, boolean set) {
		String email = getUserEmailAddress();
		if (email == null)
			return;

		CoreProgressDialog progressDialog = new CoreProgressDialog("", "", null, 1, _folderBrowserWnd, true);
		String title;
		String message;
		String errTitle;
		String errMessage;
		ModuleEvt evtToPost;
		ModuleEvt expectedReplyEvent;

		if (set) {
			title = _i18N.getString("setHomeFolderTitle");
			message = _i18N.getString("setHomeFolderText", new String[] {resourceInfo.getResourceName()});
			errTitle = _i18N.getString("setHomeFolderErrorTitle");
			errMessage = _i18N.getString("setHomeFolderErrorText", new String[] {resourceInfo.getResourceName()});
			evtToPost = new SetUserHomeFolderEvt(	_thisModule,
													resourceInfo.getCachedServerId(),
													resourceInfo.getResourceId(),
													email,
													false,
													"guest",
													"guest",
													progressDialog);
			expectedReplyEvent = new SetUserHomeFolderRepEvt();
		}
		else {
			title = _i18N.getString("unsetHomeFolderTitle");
			message = _i18N.getString("unsetHomeFolderText", new String[] {resourceInfo.getResourceName()});
			errTitle = _i18N.getString("unsetHomeFolderErrorTitle");
			errMessage = _i18N.getString("unsetHomeFolderErrorText", new String[] {resourceInfo.getResourceName()});
			evtToPost = new UnsetUserHomeFolderEvt(	_thisModule,
													resourceInfo.getCachedServerId(),
													email,
													"guest",
													"guest",
													progressDialog);
			expectedReplyEvent = new UnsetUserHomeFolderRepEvt();
		}

		progressDialog.setTitle(title);
		progressDialog.updateUpperMessage(message);
		progressDialog.showDialog(0, true, 1);
		try {
			// This blocks until one matching reply arrives. It uses the same fixed guest
			// credentials as the event.
			EventSynchronizer synch = new EventSynchronizer(_core, _thisModule);
			synch.addEventToPost(evtToPost);
			synch.addExpectedReplyEvent(expectedReplyEvent);
			synch.setNrExpectedReplies(1);
			synch.setTimeout(-1);
			synch.go(0L, 17);

			// Judge success of the operation
			ModuleEvt replyEvent = synch.getReplyEvent();
			boolean success = true;
			// Delayed dialogs are switched off and the progress dialog hidden before any confirm
			// or error dialog can appear over it.
			CoreProgressDialog.setEnableDelayedDialogs(false);
			progressDialog.setVisible(false);
			// Retrieve ResioXcp
			ResioXcp exc;
			// The reply's type follows the event that was posted, so these casts depend on set.
			if (set)
				exc = ((SetUserHomeFolderRepEvt)replyEvent)._exception;
			else
				exc = ((UnsetUserHomeFolderRepEvt)replyEvent)._exception;
			if (exc != null) {
				// For this code the exception message is read as the id of the folder that is
				// already the home folder. Declining the override keeps success true, so no error
				// is shown, and a home folder node is made for that existing folder.
				if (set && ((ResioXcp)exc).getCode() == 26) {
					if (0 == JOptionPane.showConfirmDialog(	_folderBrowserWnd.getFrame(),
															_i18N.getString("changeHomeFolderText", new String[] {resourceInfo.getResourceName()}),
															_i18N.getString("changeHomeFolderTitle"),
															JOptionPane.YES_NO_OPTION,
															JOptionPane.QUESTION_MESSAGE)) {
						// Go through with overriding existing home folder
						((SetUserHomeFolderEvt)evtToPost)._overrideExisting = true;
						progressDialog.showDialog(0, true, 1);
						synch.reset();
						synch.addEventToPost(evtToPost);
						synch.addExpectedReplyEvent(new SetUserHomeFolderRepEvt());
						synch.setNrExpectedReplies(1);
						synch.setTimeout(-1);
						synch.go(0L, 17);
						replyEvent = synch.getReplyEvent();
						exc = ((SetUserHomeFolderRepEvt)replyEvent)._exception;
						if (exc != null)
							success = false;
					}
					else
						// Operation cancelled. Make sure we have a home folder node
						// tracking the existing home folder
						ensureHomeFolderNodeExists(resourceInfo.getCachedServerId(), new ObjectId(exc.getMessage()));
				}
				else
					success = false;
			}
			progressDialog.dispose();
			if (!success)
				_fbHelper.showException(errTitle, errMessage, exc, false);
		}
		catch (Exception e) {
			e.printStackTrace();
			// On failure the dialog is disposed only if it is still showing, and nothing is
			// reported to the user.
			if (progressDialog.isVisible())
				progressDialog.dispose();
		}
	}

	// Helper method, eliminates code duplication.
	private void addHomeFolderToHelper(ResourceInfo homeFolderInfo) {
		String account = "Unknown";
		PlaceNode homeFolderServerNode = getPlaceNode(homeFolderInfo.getCachedServerId().toString());
		if (homeFolderServerNode != null)
			account = homeFolderServerNode.getLabel();
		_homeFoldersHelper.addHomeFolder(	homeFolderInfo.getCachedServerId(),
											homeFolderInfo.getResourceId(),
											account,
											homeFolderInfo.getResourceName());
	}

	public void handleSetUserHomeFolderRepEvt(SetUserHomeFolderRepEvt evt) {
		if (evt._exception != null)
			return;
		// Add the new home folder to the home folder helper
		addHomeFolderToHelper(evt._newHomeFolderResourceInfo);

		FolderNode parentNode;
		FolderNode newFolderNode;
		// Both view nodes are looked up before either is removed, because each replacement below
		// is placed under the parent of one of them.
		FolderNode formerHomeFolderNode =
			(FolderNode)getViewNodeForResource(evt._originalResourceInfo.getCachedServerId(),
											   evt._originalResourceInfo.getResourceId());
		FolderNode newHomeFolderNode =
			(FolderNode)getViewNodeForResource(evt._newHomeFolderResourceInfo.getCachedServerId(),
											   evt._newHomeFolderResourceInfo.getResourceId());
		// Remove the existing view nodes for both resources
		if (formerHomeFolderNode != null)
			removeViewNode(formerHomeFolderNode.getId(), 3);
		if (newHomeFolderNode != null)
			removeViewNode(newHomeFolderNode.getId(), 3);
		// Add its replacement
		if (formerHomeFolderNode != null) {
			parentNode = formerHomeFolderNode;
			newFolderNode =	new FolderNode(evt._newHomeFolderResourceInfo,
										   null,
										   new ObjectId(),
										   parentNode.getParentId());
			// A LoadingNode child is added only for a non-empty folder. It gives the node an
			// expand handle before its children are loaded.
			if (evt._newHomeFolderResourceInfo.getResourceSize() > 0)
				newFolderNode.add(new LoadingNode(_placesViewModel, newFolderNode.getId()));
			addViewNode(newFolderNode, 3);
		}
		// Add the old home folder as its own place in the tree
		if (evt._formerHomeFolderResourceInfo != null && newHomeFolderNode != null) {
			parentNode = newHomeFolderNode;
			newFolderNode =	new FolderNode(evt._formerHomeFolderResourceInfo,
										   null,
										   new ObjectId(),
										   parentNode.getParentId());
			if (evt._formerHomeFolderResourceInfo.getResourceSize() > 0)
				newFolderNode.add(new LoadingNode(_placesViewModel, newFolderNode.getId()));
			addViewNode(newFolderNode, 3);
		}

		HomeFolderNode homeFolderNode = getHomeFolderNode(evt._newHomeFolderResourceInfo.getCachedServerId(),
														  evt._newHomeFolderResourceInfo.getResourceId());
		// invokeAndWait makes sure the stale node is gone before addHomeFolderNode inserts its
		// replacement. invokeAndWait throws if it is called on the event dispatch thread.
		if (homeFolderNode != null) {
			// If we already have a home folder node for this resource,
			// remove it; a new one is added below.
			try {
				SwingUtilities.invokeAndWait(new RemoveNodeRunnable(_homeFoldersModel, homeFolderNode));
			}
			catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		addHomeFolderNode(evt._newHomeFolderResourceInfo);
	}

	/**
	 * Failures are returned rather than thrown. A null result means the node exists or was added.
	 */
	private Exception ensureHomeFolderNodeExists(ObjectId serverId, ObjectId resourceId) {
		return ensureHomeFolderNodeExists(serverId, resourceId, false);
	}
	private Exception ensureHomeFolderNodeExists(ObjectId serverId, ObjectId resourceId, boolean ignoreUnknownResourceXcps) {
		HomeFolderNode homeFolderNode = getHomeFolderNode(serverId, resourceId);
		if (homeFolderNode == null) {
			// We don't have a home folder node tracking this resource.
			// Make sure we track it.
			ResourceInfo resourceInfo;

			try {
				resourceInfo = _fbHelper.getResourceInfo(	serverId,
															null,
															resourceId,
															"guest",
															"guest",
															null);
				// Update home folders helper
				addHomeFolderToHelper(resourceInfo);

				// Add home folder node
				addHomeFolderNode(resourceInfo);
			}
			catch (Exception ex) {
				// Code 39 is swallowed only when the caller asks for it. Every other failure is
				// handed back to the caller.
				if (ignoreUnknownResourceXcps && ex instanceof ResioXcp && ((ResioXcp)ex).getCode() == 39)
					return null;
				return ex;
			}

			FolderNode formerHomeFolderNode = (FolderNode)getViewNodeForResource(serverId, resourceId);
			if (formerHomeFolderNode != null) {
				// Refresh the view node for this resource
				formerHomeFolderNode.setResourceInfo(formerHomeFolderNode.getResourceInfo());
				SwingUtilities.invokeLater(new NodeChangedRunnable(_placesViewModel, formerHomeFolderNode));
			}
		}
		else {
			// We may have a node, but there may be no children
			if (homeFolderNode.getFolderNodePeer() == null) {
				try {
					initHomeFolderNode(homeFolderNode, (ProgressReporter)null);
				}
				catch (Exception ex) {
					if (ignoreUnknownResourceXcps && ex instanceof ResioXcp && ((ResioXcp)ex).getCode() == 39)
						return null;
					return ex;
				}
			}
		}
		return null;
	}

	private void addHomeFolderNode(ResourceInfo newHomeFolderResourceInfo) {
		HomeFolderNode newHomeFolderNode =
			new HomeFolderNode(	new ObjectId(),
								_homeFoldersRoot.getId(),
								"",
								newHomeFolderResourceInfo.getCachedServerId(),
								newHomeFolderResourceInfo.getResourceId(),
								_i18N.getString("unreachableHomeFolder"));
		try {
			// If we are changing the home folder from no home folder,
			// remove the temporary node that says no home folder
			// is set.
			if (_homeFoldersRoot.getChildCount() == 1 && _homeFoldersRoot.getChildAt(0) == _noHomeFolderNode)
				SwingUtilities.invokeAndWait(new RemoveNodeRunnable(_homeFoldersModel, _noHomeFolderNode));
			// The node is appended, then made the root of this model and of every window model
			// still rooted at the placeholder root. Windows already showing another root are left
			// unchanged.
			SwingUtilities.invokeAndWait(new InsertNodeRunnable(_homeFoldersModel, newHomeFolderNode, _homeFoldersRoot, _homeFoldersRoot.getChildCount()) {
				public void run() {
					super.run();
					// Show the new home folder node as the root of the home folder models
					_homeFoldersModel.setRoot(newHomeFolderNode);
					for (int i = 0; i < _folderBrowserWnds.size(); i++) {
						DefaultTreeModel placeholderModel = ((FolderBrowserWnd)_folderBrowserWnds.get(i)).getHomeFoldersModel();
						if (placeholderModel != null && placeholderModel.getRoot() == _homeFoldersRoot) {
							placeholderModel.setRoot(newHomeFolderNode);
						}
					}
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// Initialisation runs after the insert has finished. A failure is only printed, and the
		// node stays in the tree.
		try {
			initHomeFolderNode(newHomeFolderNode, newHomeFolderResourceInfo);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void handleUnsetUserHomeFolderRepEvt(UnsetUserHomeFolderRepEvt evt) {
		if (evt._exception != null)
			return;
		// Replace the view node of the former home folder with a plain
		// folder node under the same parent.
		_homeFoldersHelper.removeHomeFolder(evt._formerHomeFolderResourceInfo.getCachedServerId(),
											evt._formerHomeFolderResourceInfo.getResourceId());
		FolderNode formerHomeFolderNode =
			(FolderNode)getViewNodeForResource(evt._formerHomeFolderResourceInfo.getCachedServerId(),
											   evt._formerHomeFolderResourceInfo.getResourceId(),
											   true);
		if (formerHomeFolderNode != null) {
			removeViewNode(formerHomeFolderNode.getId(), 3);
			FolderNode newFolderNode =
				new FolderNode(	evt._newResourceInfo,
								null,
								new ObjectId(),
								formerHomeFolderNode.getParentId());
			if (evt._newResourceInfo.getResourceSize() > 0)
				newFolderNode.add(new LoadingNode(_placesViewModel, newFolderNode.getId()));
			addViewNode(newFolderNode, 3);
		}

		// The home folder node tracking the former home folder should now
		// disappear
		HomeFolderNode formerHomeFolderHomeFolderNode = getHomeFolderNode(evt._formerHomeFolderResourceInfo.getCachedServerId(),
																		  evt._formerHomeFolderResourceInfo.getResourceId());
		if (formerHomeFolderHomeFolderNode != null)
			SwingUtilities.invokeLater(new RemoveNodeRunnable(_homeFoldersModel, formerHomeFolderHomeFolderNode));
	}

	public void updateAccountManagerInfo(ProjectAclInfo oldPortalAce, ProjectAclInfo newPortalAce) {
		UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
		AccountManagerInfo amInfo = new AccountManagerInfo(userInfo.getName(), userInfo.getAccount(), userInfo.getEmail());
		// Initialize the account manager info with an existing table
		ExtHashtable amInfoTable = oldPortalAce.getAccountManagerInfoTable();
		if (amInfoTable == null)
			amInfoTable = new ExtHashtable();
		System.out.println("FolderBrowserMod: updateAccountManagerInfo: old amInfoTable == " + amInfoTable);
		// Go through each of our new account manager's account name--password pairs
		// and add it to his/her information.
		AccountsPasswords oldPasswords =
			oldPortalAce.getAccountsPasswords();
		AccountsPasswords newPasswords =
			newPortalAce.getAccountsPasswords();
		ExtVector vec = null;
		Enumeration newPasswordsElements = newPasswords.elements();
		HashSet passwordsToFlush = new HashSet();
		while (newPasswordsElements.hasMoreElements()) {
			AccountPassword accountPassword = (AccountPassword)newPasswordsElements.nextElement();
			// The guest account is never assigned to a manager.
			if (!accountPassword._account.equalsIgnoreCase("guest")) {
				if (!oldPasswords.contains(accountPassword)) {
					// The current user's list is created or fetched once, on the first new account
					// only.
					if (vec == null) {
						if (!amInfoTable.containsKey(amInfo.toString()))
							amInfoTable.put(amInfo.toString(), new ExtVector());
						vec = (ExtVector)amInfoTable.get(amInfo.toString());
					}
					vec.addElement(accountPassword._account);
					// The account now belongs to this account manager;
					// remove it from all other account managers.
					Enumeration accountManagerNames = amInfoTable.keys();
					while (accountManagerNames.hasMoreElements()) {
						String accountManagerName = (String)accountManagerNames.nextElement();
						if (accountManagerName.equals(amInfo.toString()))
							continue;
						ExtVector vec2 = (ExtVector)amInfoTable.get(accountManagerName);
						vec2.removeElement(accountPassword._account);
						if (vec2.isEmpty()) {
							// Defer this work till we're through iterating
							passwordsToFlush.add(accountManagerName);
						}
					}
				}
			}
		}
		// Go through the deleted accounts and remove them from wherever
		// they exist.
		Enumeration oldPasswordsElements = oldPasswords.keys();
		while (oldPasswordsElements.hasMoreElements()) {
			String passwordsElement = (String)oldPasswordsElements.nextElement();
			if (!newPasswords.containsKey(passwordsElement)) {
				// This is a deleted password.
				Enumeration accountManagerNames2 = amInfoTable.keys();
				while (accountManagerNames2.hasMoreElements()) {
					String accountManagerName2 = (String)accountManagerNames2.nextElement();
					ExtVector vec2 = (ExtVector)amInfoTable.get(accountManagerName2);
					vec2.removeElement(passwordsElement);
					if (vec2.isEmpty()) {
						// Defer this work till we're through iterating
						passwordsToFlush.add(accountManagerName2);
					}
				}
			}
		}
		// Remove the account managers that are left without accounts
		for (Iterator i = passwordsToFlush.iterator(); i.hasNext(); ) {
			amInfoTable.remove(i.next());
		}

		// Now set newPortalAce's instance field to the new AMI table.
		System.out.println("FolderBrowserMod: updateAccountManagerInfo: updated amInfoTable == " + amInfoTable);
		// The table is the one read from oldPortalAce, or a new one, after all the changes above.
		newPortalAce.setAccountManagerInfoTable(amInfoTable);
	}

	/**
		Starts editing the selected tree node or table cell.
	*/
	public void handleEditRename(BaseEvt evt) {
		JComponent c = _folderBrowserWnd.getComponentShowing();
		if (c instanceof JTree) {
			JTree tree = (JTree)c;
			// Editing starts at whatever path is selected, including when nothing is selected.
			tree.startEditingAtPath(tree.getSelectionPath());
		}
		else if (c instanceof FBThumbTable) {
			FBThumbTable table = (FBThumbTable)c;
			int row = table.getSelectedRow(), col = table.getSelectedColumn();
			// getSelectedRow and getSelectedColumn return -1 when there is no selection.
			if (row >= 0 && col >= 0) {
				table.editCellAt(row, col);
			}
		}
	}
	/**
	 * This keeps only the topmost nodes. Example: [A, A/B, A/B/C, D] becomes [A, D]. The list must
	 * be mutable. Matches are collected first and removed after iterating, because removing during
	 * iteration would break the iterators. The cost is quadratic in the list size.
	 */
	protected static void removeDescendants(List nodes) {
		Iterator i = nodes.iterator();
		Vector removeNodesVector = new Vector();
		while (i.hasNext()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)i.next();
			Iterator j = nodes.iterator();
			while (j.hasNext()) {
				DefaultMutableTreeNode p = (DefaultMutableTreeNode)j.next();
				// isNodeDescendant is true for the node itself, so self-pairs are skipped.
				// Otherwise every node would be removed.
				if (n != p) {
					if (p.isNodeDescendant(n)) {
						if (!removeNodesVector.contains(n)) {
							removeNodesVector.addElement(n);
						}
						break;
					}
				}
			}
		}
		for (Iterator k = removeNodesVector.iterator(); k.hasNext(); ) {
			nodes.remove(k.next());
		}
	}
}
