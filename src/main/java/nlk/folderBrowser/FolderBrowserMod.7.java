package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;

import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.basic.BasicMod;
import nlk.event.resourceManager.ConfirmDirectoryUserEmailEvt;
import nlk.event.resourceManager.ConfirmDirectoryUserEmailRepEvt;
import nlk.event.resourceManager.CreateCloudFolderEvt;
import nlk.event.resourceManager.CreateCloudFolderRepEvt;
import nlk.event.resourceManager.CreateDirectoryUserEvt;
import nlk.event.resourceManager.CreateDirectoryUserRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.HomeFolderEntry;
import nlk.util.resourceChoosers.HomeFoldersHelper;
import nlk.util.resourceChoosers.LoadingEntry;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ThumbnailEntry;
import nlk.util.resourceChoosers.ViewEntry;

public class FolderBrowserMod implements Module {
	private ViewNode _homeFoldersRoot;
	private HomeFoldersHelper _homeFoldersHelper;
	private static Icon _loadingIcon1;
	private static Icon _loadingIcon2;

	/**
	 * Thumbnail entry which wraps a plain ViewNode
	 */
	public static class ViewNodeEntry extends ViewEntry implements ThumbnailEntry {
		public ViewNode vn;

		/**
		 * The label is copied when the entry is created, so later label changes on the node don't
		 * reach the entry.
		 */
		public ViewNodeEntry(ViewNode node, ImageIcon icon) {
			vn = node;
			_name = vn.getLabel();
			_icon = icon;
		}
	}

	private Core _core;

	private FolderBrowserMod _thisModule;

	protected FBHelper _fbHelper = null;

	protected FolderBrowserWnd _folderBrowserWnd;

	protected SelectedNodeInfo _selectedNodeInfo;
	private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
	private FolderFetcher _folderFetcher;
	private CMapSettings _cmapSettings;

	private class ThumbTreeModelListener implements TreeModelListener {
		ThumbTableModel _model;
		FBThumbTable _table;

		public ThumbTreeModelListener(ThumbTableModel ttm, FBThumbTable table) {
			_model = ttm;
			_table = table;
		}

		/**
		 * Finds each changed node's table entry by id and copies over its new info and enabled
		 * state. Home folder nodes take their state from isEnabled, the others from isValid. Nodes
		 * of any other type leave entryId null and are skipped.
		 */
		public void treeNodesChanged(TreeModelEvent e) {
			/* children = nodes changed */
			Object[] children = e.getChildren();
			if (children == null) {
				return;
			}

			for (int i = 0; i < children.length; i++) {
				ViewNode node = (ViewNode) children[i];
				ViewEntry entry = null;
				boolean valid = node.isValid();
				ObjectId entryId = null;
				if (node instanceof ResourceNode) {
					ResourceNode documentNode = (ResourceNode) node;
					entryId = documentNode.getResourceInfo().getResourceId();
					/* get corresponding entry from model */
					entry = _model.getViewEntry(entryId);
					if (entry == null) {
						return;
					}
					entry.setResourceInfo(documentNode.getResourceInfo());
				} else if (node instanceof HomeFolderNode) {
					HomeFolderNode hfn = (HomeFolderNode) node;
					/* get corresponding entry from model */
					entryId = hfn._serverId;
					entry = _model.getViewEntry(entryId);
					if (!(entry instanceof HomeFolderEntry)) {
						return;
					}
					entry.setResourceInfo(hfn.getResourceInfo());
					valid = hfn.isEnabled();
				} else if (node instanceof FolderNode) {
					FolderNode folderNode = (FolderNode) node;
					entryId = folderNode.getResourceInfo().getResourceId();
					/* get corresponding entry from model */
					entry = _model.getViewEntry(entryId);
					if (entry == null) {
						return;
					}
					entry.setResourceInfo(folderNode.getResourceInfo());
				} else
				if (node instanceof PlaceNode) {
					// Place entries are keyed by the server id wrapped in an ObjectId.
					entryId = new ObjectId(((PlaceNode) node).getServerInfo().getServerId());
					/* get corresponding entry from model */
					entry = _model.getViewEntry(entryId);
					if (entry == null) {
						return;
					}
					/* top level server nodes => set new server info */
					if (entry.isPlace()) {
						entry.setServerInfo(((PlaceNode) node).getServerInfo());
						entry.setIcon(node.getIcon(false));
					} else {
						return;
					}

				}

				if (entryId != null) {
					if (entry == null) {
						entry = _model.getViewEntry(entryId);
						if (entry == null) {
							return;
						}
					}
					entry.setEnabled(valid);
					
					/* notify table */
					_model.viewEntryChanged(entryId);
				}
			}
		}

		public void treeNodesInserted(TreeModelEvent e) {
			updateTableEntries(e);
		}

		public void treeNodesRemoved(TreeModelEvent e) {
			updateTableEntries(e);
		}

		public void treeStructureChanged(TreeModelEvent e) {
			updateTableEntries(e);
		}
		
		

		private void updateTableEntries(TreeModelEvent e) {
			/* update model only if modifications occured in root node */
			if (((DefaultTreeModel) e.getSource()).getRoot().equals(e.getTreePath().getLastPathComponent())) {
				// Selection and focus are captured before setViewEntries replaces the whole entry
				// list, then reapplied to the rebuilt model.
				List items = _table.getSelectedItems();
				ViewEntry focusItem = _table.getFocusItem();
				_model.setViewEntries(getViewEntries((DefaultTreeModel) e.getSource(), _table));
				/* restore selection */
				_table.setSelectedItems(items);
				if(focusItem != null){
					_table.setFocusItem(focusItem);
				}
			}
		}

		/**
		 * Builds one entry per direct child of the root, in tree order. The instanceof order
		 * decides which entry a node gets if it matches more than one type. Children of an
		 * unhandled type get no entry.
		 */
		public Vector getViewEntries(DefaultTreeModel treeModel, JComponent component) {
			Vector v = new Vector();
			ViewNode root = (ViewNode) treeModel.getRoot();
			int childCount = treeModel.getChildCount(root);
			for (int i = 0; i < childCount; i++) {
				ViewNode node = (ViewNode) treeModel.getChild(root, i);
				if (node instanceof HomeFolderNode) {
					ViewEntry entry;
					HomeFolderNode hfn = (HomeFolderNode) node;
					entry = new HomeFolderEntry(hfn._serverId, hfn._folderId, hfn._label);
					if (hfn._resourceInfo != null) {
						entry.setResourceInfo(hfn._resourceInfo);
					}
					entry.setEnabled(hfn.isEnabled());
					v.add(entry);
				} else if (node instanceof FolderNode) {
					FolderNode folderNode = (FolderNode) node;
					ViewEntry entry = new ViewEntry(folderNode.getResourceInfo());
					entry.setEnabled(node.isValid());
					v.add(entry);
				} else if (node instanceof ResourceNode) {
					ResourceNode rsrcNode = (ResourceNode) node;
					ViewEntry entry = new ViewEntry(rsrcNode.getResourceInfo());
					entry.setEnabled(node.isValid());
					v.add(entry);
				} else if (node instanceof PlaceNode) {
					PlaceNode placeNode = (PlaceNode) node;
					PlaceInfo placeInfo = placeNode.getPlaceInfo();
					if (placeInfo != null) {
						ViewEntry entry = new ViewEntry(placeInfo);
						entry.setEnabled(node.isValid());
						entry.setIcon(null);
						v.add(entry);
					} else {
						ViewEntry entry = new ViewEntry(placeNode.getServerInfo());
						entry.setEnabled(node.isValid());
						entry.setIcon(null);
						v.add(entry);
					}
				} else if (node instanceof LoadingNode) {
					// Each loading node gets its own entry, and the entry's label thread is
					// started here.
					LoadingEntry entry = new ThumbLoadingEntry(component);
					entry.startLoadingLabelThread();
					v.add(entry);
				} else if (node == _noHomeFolderNode) {
					v.add(new ViewNodeEntry(node, IconMapper.getHomeFolderThumbnail()));
				} else if (node.getUserObject() == HomeFolderNode.NOT_REACHABLE_USER_OBJ) {
					ViewNodeEntry entry = new ViewNodeEntry(node, IconMapper.getHomeFolderThumbnail());
					entry.setEnabled(false);
					v.add(entry);
				}

			}
			return v;
		}

	}

	/**
	 * Shows loading1 while the base class still returns the icon it had at construction, and
	 * loading2 otherwise. The two images are static and loaded once for all instances. If loading
	 * throws, the error is printed, the icons stay null and the next construction tries again.
	 */
	private class ThumbLoadingEntry extends LoadingEntry {

		private Icon _firstIcon;

		public ThumbLoadingEntry(JComponent component) {
			super(component);
			_firstIcon = super.getIcon();
			if (_loadingIcon1 == null) {
				try {
					_loadingIcon1 = new ImageIcon(IconMapper.class.getResource("images/thumbnails/loading1.png"));
					_loadingIcon2 = new ImageIcon(IconMapper.class.getResource("images/thumbnails/loading2.png"));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public Icon getIcon() {
			if (super.getIcon() == _firstIcon) {
				return _loadingIcon1;
			} else {
				return _loadingIcon2;
			}
		}
	}
	private ViewNode _noHomeFolderNode;

	/**
	 * Created once and then reused, so the identity check in getViewEntries keeps matching.
	 */
	private void initNoHomeFolderNode() {
		if (_noHomeFolderNode == null) {
			_noHomeFolderNode = new ViewNode(IconMapper.getHomeFolderIcon(), _i18N.getString("noHomeFolderNode"));
		}
	}

	/**
	 * Each home folder gets a fresh node id and starts disabled. The sort mode comes from
	 * fbTreeDefaultSortMode and defaults to 0 when unset. An empty list shows only the placeholder
	 * node.
	 */
	private void initHomeFolders() {
		List list = _homeFoldersHelper.getHomeFolders();
		ArrayList nodes;
		ViewNode node;
		HomeFolderNode homeFolderNode;
		nodes = new ArrayList();
		HomeFoldersHelper.HomeFolderInfo homeFolderInfo;
		/* add home folders */
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			homeFolderInfo = (HomeFoldersHelper.HomeFolderInfo) iter.next();

			String label = _i18N.getString("homeFolderNodeLabel", new String[] { homeFolderInfo.cachedFolderName, homeFolderInfo.cachedServerName });

			homeFolderNode = new HomeFolderNode(new ObjectId(), _homeFoldersRoot.getId(), label, homeFolderInfo.serverId, homeFolderInfo.folderId, _i18N.getString("unreachableHomeFolder"));
			homeFolderNode.setEnabled(false);
			nodes.add(homeFolderNode);
		}
		int sortType = 0;
		
		/* sort nodes */
		Integer defSortType = (Integer) _cmapSettings.get("fbTreeDefaultSortMode");
		if(defSortType != null){
			sortType = defSortType.intValue();
		}
		Collections.sort(nodes, new ViewNodeCollator(sortType));

		// The placeholder is added after sorting, so it is the only child and is never sorted.
		if (nodes.isEmpty()) {
			/* show 'no homefolder' node */
			initNoHomeFolderNode();
			nodes.add(_noHomeFolderNode);
		}
		for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			node = (ViewNode) iter.next();
			_homeFoldersRoot.add(node);
		}
	}

	
	/**
	 * Acts only when the selected node is a place whose server lacks a default home folders
	 * directory; the place label is passed on with the server id.
	 */
	public void handleNewHomeFolder(BaseEvt event) throws Exception{
		
		if(_selectedNodeInfo == null){
			return;
		}
		ViewNode node = getViewNode(_selectedNodeInfo._viewNodeId);
		if(!(node instanceof PlaceNode)){
			return;
		}
		ServerInfo serverInfo = _selectedNodeInfo._serverInfo;
		if(serverInfo.supportsDefaultHomeFoldersDirectory()){
			return;
		}
		
		addHomeFolder(new ObjectId(_selectedNodeInfo._serverInfo.getServerId()), ((PlaceNode)node).getLabel());
	}

	
	/**
	 * Does nothing once a cloud email is stored or while the cloud server is unknown. The email is
	 * stored only after authentication and the home folder node both succeed. Codes 57 and 55 are
	 * ignored without output.
	 */
	private void checkIfCloudFolderExists(String email, String passwd){
		if ((String)_cmapSettings.get("cloud.email.address") != null) {
			return;
		}
		if(_cloudServerId == null){
			System.err.println("checkIfCloudFolderExists: cloud server has not been found yet, not checking");
			return;
		}
		try {
			Principal principal = _folderFetcher.authenticateUser(_cloudServerId, email, passwd, null, false);
			Exception ex = ensureHomeFolderNodeExists(_cloudServerId, new ObjectId(principal.getName()), true);
			
			if(ex != null){
				ex.printStackTrace();
			}else {
				_cmapSettings.put("cloud.email.address", email);
			}
		} catch (Exception e) {
			if(e instanceof ResioXcp && ((((ResioXcp)e).getCode() == 57) || (((ResioXcp)e).getCode() == 55))){
				/* folder does not exist */
			}
			else{
				e.printStackTrace();
			}
		}
	}

	
	public boolean accessCloudFolder(String commonName, String surname, String givenName, String email, String password, boolean silent) throws Exception {
		return accessCloudFolder(commonName, surname, givenName, email, password, silent, false);
	}
	
	
	/**
	 * Test if user exists and has been activated.
	 * @param commonName
	 * @param surname
	 * @param givenName
	 * @param email
	 * @param password
	 * @param silent
	 * @param showOptionalDialogs
	 * @return
	 * @throws Exception
	 */
	public boolean accessCloudFolder(String commonName, String surname, String givenName, String email, String password, boolean silent, boolean showOptionalDialogs) throws Exception {
		CoreProgressDialog progressDialog;
		Principal principal = null;
		boolean accessDenied;
		do {
			accessDenied = false;
			progressDialog = new CoreProgressDialog(_i18N.getString("accessCloudFolderTitle"), _i18N.getString("accessCloudFolderText", new String[] { email }), null,
			        1, _folderBrowserWnd, true);
			progressDialog.showDialog(1, true, 1);

			try {
				if(_cloudServerId == null){
					progressDialog.dispose();
					showCloudServerNotFound();
					return false;
				}
				if (password != null) {
					principal = _folderFetcher.authenticateUser(_cloudServerId, email, password, null, false);
					// With a password, the credentials go into the XML profile only after
					// authenticateUser returns without throwing.
					XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory()).addPrincipal(email, password, _cloudServerId);
				} else {
					/* test if folder exists */
					principal = _folderFetcher.authenticateUser(_cloudServerId, email, "", null, true, true);
				}
				progressDialog.dispose();
			} catch (Exception e) {
				progressDialog.dispose();
				if (e instanceof ResioXcp && ((((ResioXcp) e).getCode() == 57) || (((ResioXcp) e).getCode() == 55))) {
					if (!silent) {
						

						if (showOptionalDialogs) {
							
							ACLXcpHelper xcpHelper = new ACLXcpHelper(_i18N.getString("cloudFolderCredentials"));
							xcpHelper.setDefaultAccount(email);
							AccountPassword ap = BasicMod.promptForAccountPassword(xcpHelper, null, null, null, false);
							password = ap._password;
							email = ap._account;
							
							accessDenied = true;
						} else {
							CoreOptionPane.showMessage(_i18N.getString("accessCloudFolderErrorTitle"), _i18N.getString("cloudUserAccessDenied"), 2);
							return false;
						}
					}
				} else {
					/* show error */
					_fbHelper.showException(_i18N.getString("accessCloudFolderErrorTitle"), _i18N.getString("accessCloudFolderErrorText", new String[] { email }), e, false);
					return false;
				}
			}
		} while (accessDenied);
		if (principal == null) {
			/* create an account if user does not wanne be asked */
			if (silent) {
				return (createCloudAccount(commonName, surname, givenName, email, password) != null);
			}

		} else {
			// Assumes the directory returns an LDAPPrincipal; any other Principal type throws
			// ClassCastException.
			LDAPPrincipal ldapPrincipal = (LDAPPrincipal) principal;

			/* database does not return a boolean */
			String accountActivationAttr = (String) _cmapSettings.get("cloud.account.activation.attribute");
			if(accountActivationAttr == null){
				accountActivationAttr = "activated";
			}
			// The attribute is read as a string. Boolean.valueOf is true only for "true" in any
			// letter case, so a missing value or "yes" counts as not activated.
			Boolean activ = Boolean.valueOf((String) ldapPrincipal.getExtraAttributes().get(accountActivationAttr));
			if (activ.booleanValue()) {
				/*
				 * user exists and has been activated, may now login without
				 * users dialogs
				 */
				Exception e = ensureHomeFolderNodeExists(_cloudServerId, new ObjectId(principal.getName()), false);
				if(e == null){
					_cmapSettings.put("cloud.email.address", email);
					return true;
				}
				else{
					// Code 39 from ensureHomeFolderNodeExists leads to creating the folder instead
					// of showing an error.
					if (e instanceof ResioXcp && (((ResioXcp) e).getCode() == 39)) {
						/* create folder "new" */
						return createCloudFolderNew(principal.getName(), email);
					}
					_fbHelper.showException(_i18N.getString("accessCloudFolderErrorTitle"), _i18N.getString("accessCloudFolderErrorText", new String[] { email }), e, false);

					return false;
				}
			} else {
				/* user has not been activated */
				/* offer to resend the activation email */
				String btnTexts[] = { _i18N.getString("resendActivationEmailBtn"), _i18N.getString("closeBtn") };

				if (CoreOptionPane.showMessage(_folderBrowserWnd, _i18N.getString("activateCloudFolderTitle"), _i18N.getString("activateCloudFolderText", new String[] { email }), btnTexts, btnTexts[1],
				        2) == 0) {
					progressDialog = new CoreProgressDialog(_i18N.getString("activateCloudFolderTitle"), _i18N.getString("confirmEmailText", new String[] { email }), null,
					        1, _folderBrowserWnd, true);
					progressDialog.showDialog(0, true, 1);
					ConfirmDirectoryUserEmailEvt cdueEvt = new ConfirmDirectoryUserEmailEvt(_thisModule, _cloudServerId, email, "guest", progressDialog);
					EventSynchronizer eventSynchronizer = new EventSynchronizer(_core, _thisModule);
					eventSynchronizer.addEventToPost(cdueEvt);
					eventSynchronizer.addExpectedReplyEvent(new ConfirmDirectoryUserEmailRepEvt());
					eventSynchronizer.setNrExpectedReplies(1);
					eventSynchronizer.setTimeout(-1);
					// Posts the event and expects exactly one reply, which is read right after go
					// returns; the timeout is -1.
					eventSynchronizer.go(0, 17);
					ConfirmDirectoryUserEmailRepEvt cdueRepEvt = (ConfirmDirectoryUserEmailRepEvt) eventSynchronizer.getReplyEvent();
					progressDialog.dispose();
					if (cdueRepEvt._exception != null) {
						progressDialog.dispose();
						_fbHelper.showException(_i18N.getString("activateCloudFolderTitle"), _i18N.getString("confirmEmailErrorText", new String[] { email }),
						        cdueRepEvt._exception, false);
					} else {
						CoreOptionPane.showMessage(_i18N.getString("activateCloudFolderTitle"), _i18N.getString("activateCloudFolderText", new String[] { email }),
						        2);

					}
				}
				
				/* set email anyway */
				_cmapSettings.put("cloud.email.address", email);
				return true;
			}

		}
		return false;

	}

	/**
	 * Null until the cloud server is found; every cloud method checks it first and reports the
	 * missing server.
	 */
	private ObjectId _cloudServerId = null;

	/**
	 * Returns null when the cloud server is unknown or creation fails, after showing a message. On
	 * success the email is stored before the activation notice is shown.
	 */
	public Principal createCloudAccount(String commonName, String surname, String givenName, String email, String notEncryptedPassword) throws Exception {
		CoreProgressDialog progressDialog;
		if(_cloudServerId == null){
			showCloudServerNotFound();
			return null;
		}
		progressDialog = new CoreProgressDialog(_i18N.getString("createCloudAccountTitle"), _i18N.getString("createDirectoryUser", new String[] { email }), null,
		        1, _folderBrowserWnd, true);
		progressDialog.showDialog(0, true, 1);
		CreateDirectoryUserEvt cdueEvt = new CreateDirectoryUserEvt(_thisModule, _cloudServerId, commonName, surname, givenName, email, notEncryptedPassword, "guest", "guest", progressDialog);
		EventSynchronizer eventSynchronizer = new EventSynchronizer(_core, _thisModule);
		eventSynchronizer.addEventToPost(cdueEvt);
		eventSynchronizer.addExpectedReplyEvent(new CreateDirectoryUserRepEvt());
		eventSynchronizer.setNrExpectedReplies(1);
		eventSynchronizer.setTimeout(-1);
		eventSynchronizer.go(0, 17);
		CreateDirectoryUserRepEvt cdueRepEvt = (CreateDirectoryUserRepEvt) eventSynchronizer.getReplyEvent();

		if (cdueRepEvt._exception != null) {
			progressDialog.dispose();
			_fbHelper.showException(_i18N.getString("createCloudAccountErrorTitle"), _i18N.getString("createDirectoryUserErrorText", new String[] { email }), cdueRepEvt._exception, false);

			return null;
		}
		progressDialog.dispose();

		_cmapSettings.put("cloud.email.address", email);
		CoreOptionPane.showMessage(_i18N.getString("activateCloudFolderTitle"), _i18N.getString("activateCloudFolderText", new String[] { email }), 2);

		return cdueRepEvt._principal;

	} 
	
	
	public void showCloudServerNotFound(){
		CoreOptionPane.showMessage(_folderBrowserWnd, _i18N.getString("cloudServerNotFoundTitle"), _i18N.getString("cloudServerNotFoundText"), 0);
	}

	/**
	 * The home folder node uses the server and resource ids from the reply rather than
	 * _cloudServerId. The progress dialog stays open until that step finishes.
	 */
	public boolean createCloudFolderNew(String principalId, String email) throws Exception {
		CoreProgressDialog progressDialog;
		if(_cloudServerId == null){
			showCloudServerNotFound();
			return false;
		}
		progressDialog = new CoreProgressDialog(_i18N.getString("createCloudFolderTitle"), _i18N.getString("createCloudFolderText", new String[] { email }), null,
		        1, _folderBrowserWnd, true);
		progressDialog.showDialog(0, true, 1);
		CreateCloudFolderEvt createCloudFolderEvent = new CreateCloudFolderEvt(_thisModule, _cloudServerId, principalId, "guest", "guest", progressDialog);
		EventSynchronizer eventSynchronizer = new EventSynchronizer(_core, _thisModule);
		eventSynchronizer.addEventToPost(createCloudFolderEvent);
		eventSynchronizer.addExpectedReplyEvent(new CreateCloudFolderRepEvt());
		eventSynchronizer.setNrExpectedReplies(1);
		eventSynchronizer.setTimeout(-1);
		eventSynchronizer.go(0, 17);
		CreateCloudFolderRepEvt createCloudFolderRepEvt = (CreateCloudFolderRepEvt) eventSynchronizer.getReplyEvent();

		// creating the folder failed
		if (createCloudFolderRepEvt._exception != null) {
			progressDialog.dispose();
			_fbHelper.showException(_i18N.getString("createCloudFolderErrorTitle"), _i18N.getString("createCloudFolderErrorText", new String[] { email }),
			        createCloudFolderRepEvt._exception, false);

			return false;
		}

		Exception e = ensureHomeFolderNodeExists(createCloudFolderRepEvt._resourceInfo.getCachedServerId(), createCloudFolderRepEvt._resourceInfo.getResourceId(), false);
		progressDialog.dispose();
		if (e != null) {
			_fbHelper.showException(_i18N.getString("createCloudFolderErrorTitle"), _i18N.getString("createCloudFolderErrorText", new String[] { email }),
			        e, false);
			return false;
		}

		return true;
	}

}
