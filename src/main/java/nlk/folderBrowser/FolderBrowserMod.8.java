package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;
import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import nlk.acl.gui.ACLDialog;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderEvt;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderRepEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;

/**
 * Module behind the folder browser window: it creates home folders and new folders on a server,
 * and new folders in the local favorites tree.
 */
public class FolderBrowserMod implements Module {
    private ObjectId _cloudServerId = null;
    private Core _core;
    private FolderBrowserMod _thisModule;

    /**
     * Inserts one node into a tree model. It holds the monitor of the parent's root while
     * inserting, so it excludes any other block that synchronizes on that same root object.
     */
    public static class InsertNodeRunnable implements Runnable {
        private DefaultTreeModel _model;
        private DefaultMutableTreeNode _node;
        private DefaultMutableTreeNode _parent;
        private int _index;

        public InsertNodeRunnable(DefaultTreeModel model, 
            DefaultMutableTreeNode node, DefaultMutableTreeNode parent, 
            int index) {
            super();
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
    protected FolderBrowserWnd _folderBrowserWnd;
    protected SelectedNodeInfo _selectedNodeInfo;

    private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

    private FolderFetcher _folderFetcher;

    private CMapSettings _cmapSettings;

    private DefaultTreeModel _favoritesTreeModel;

    /**
     * Finds the server's home folders directory, loads its default ACL, fills in the owner,
     * proposes a unique name and then creates the folder from the dialog input. A failed lookup
     * shows an error and returns without throwing. The lookups use the fixed account and password
     * declared just below, not the user's own credentials.
     */
    public void addHomeFolder(ObjectId serverId, String host) throws Exception {
        //get the default home folders directory id
        //for this server and account
        String account = "guest";
        String password = "guest";

        CoreProgressDialog progressDialog =
            new CoreProgressDialog(_i18N.getString("newFolderTitle"),
                                   "", null,
                                   1,
                                   _folderBrowserWnd, true);

        progressDialog.showDialog(0,
                                  true, 1);

        // Each server call is a post-and-wait round trip through this one synchronizer. reset()
        // must run before each reuse so the earlier event and expected reply are cleared.
        EventSynchronizer evtSyncher = new EventSynchronizer(_core, _thisModule);
        evtSyncher.addEventToPost(new GetServerDefaultHomeFoldersDirectoryIdEvt(_thisModule, serverId, account, password, progressDialog));
        evtSyncher.addExpectedReplyEvent(new GetServerDefaultHomeFoldersDirectoryIdRepEvt());
        evtSyncher.setNrExpectedReplies(1);
        evtSyncher.setTimeout(-1);
        evtSyncher.go(0L, 17);

        GetServerDefaultHomeFoldersDirectoryIdRepEvt defaultHomeFolderIdEvt = (GetServerDefaultHomeFoldersDirectoryIdRepEvt)evtSyncher.getReplyEvent();

        // The progress dialog is closed on every exit path before any message is shown over it.
        if (defaultHomeFolderIdEvt._exception != null) {
            progressDialog.dispose();

            _fbHelper.showException(_i18N.getString("getDefaultHomeFolderIdErrorTitle"),
                                    _i18N.getString("getDefaultHomeFolderIdErrorText", new String[] { host }),
                                    defaultHomeFolderIdEvt._exception,
                                    false);
            return;
        }

        ObjectId homeFoldersDirectoryId = defaultHomeFolderIdEvt._homeFoldersDirectoryId;

        //get the acl info to use for the dialog
        progressDialog.updateUpperMessage(_i18N.getString("getDefaultPermsText"));

        GetDefaultProjectAclInfoEvt getProjAclInfoEvt =
            new GetDefaultProjectAclInfoEvt(_thisModule,
                                            serverId,
                                            homeFoldersDirectoryId,
                                            account,
                                            password,
                                            null);

        evtSyncher.reset();
        evtSyncher.addEventToPost(getProjAclInfoEvt);
        evtSyncher.addExpectedReplyEvent(new GetDefaultProjectAclInfoRepEvt());
        evtSyncher.setNrExpectedReplies(1);
        evtSyncher.setTimeout(-1);
        evtSyncher.go(0L, 17);

        GetDefaultProjectAclInfoRepEvt aclInfoRepEvt =
            (GetDefaultProjectAclInfoRepEvt)evtSyncher.getReplyEvent();

        if (aclInfoRepEvt._exception != null) {
            progressDialog.dispose();

            _fbHelper.showException(_i18N.getString("getDefaultPermsErrorTitle"),
                                    _i18N.getString("getDefaultPermsErrorText"),
                                    aclInfoRepEvt._exception,
                                    false);
            return;
        }

        ProjectAclInfo projAclInfo = aclInfoRepEvt._defaultProjectAclInfo;

        UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);

        // "dummy_owner" is a placeholder owner in the default ACL. If the server has a user
        // directory, the owner becomes the authenticated principal, or else the stored account and
        // password when standard auth is supported. If neither applies, the placeholder stays.
        // Servers without a user directory always get the stored account and password.
        if (projAclInfo.getPermissions().containsKey("dummy_owner")) {
            if (ACLDialog.supportsUserDirectory(serverId)) {
                progressDialog.updateUpperMessage(_i18N.getString("getAdminPrincipalText"));
                // May be null when neither the cloud login nor the stored account authenticates.
                java.security.Principal adminPrincipal = getUserPrincipal(serverId);

                if (adminPrincipal != null) {
                    //replace entry with principal
                    Vector perms = projAclInfo.getPermissionsForEntry("dummy_owner");
                    projAclInfo.removeEntry("dummy_owner");
                    projAclInfo.addEntry(adminPrincipal, perms);
                } else if (ACLDialog.supportsStandardAuth(serverId)) {
                    //replace entry with account/password
                    projAclInfo.replaceEntry("dummy_owner", userInfo.getAccount(), userInfo.getPassword());
                }
            } else {
                //replace entry with account/password
                projAclInfo.replaceEntry("dummy_owner", userInfo.getAccount(), userInfo.getPassword());
            }

        }

        FolderFetcher fetcher = new FolderFetcher(_core, _thisModule);

        // The home folders directory serves as both ids of the parent reference.
        ResourceReference parentRef = new ResourceReference(serverId, homeFoldersDirectoryId, homeFoldersDirectoryId);

        //default name of new folder is the same as the username
        String defaultName = userInfo.getAccount();

        //if there is already a home folder with that name, add a number to the end and increment
        //it until a unique name is found
        try {
            // A failure here is not fatal. The catch logs it and keeps the bare account name, and
            // a clash is then caught as a duplicate-name error when the folder is created.
            Iterator itor = fetcher.getFolderTOC(serverId, homeFoldersDirectoryId, account, password, progressDialog).iterator();

            HashSet existingHomeFolderNames = new HashSet();

            while (itor.hasNext()) {
                ResourceInfo resInfo = (ResourceInfo)itor.next();

                // Only entries whose MIME major type is x-nlk-project count as taken names.
                if (resInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
                    existingHomeFolderNames.add(resInfo.getResourceName());
            }

            // The suffix starts at 1. If "user" and "user (1)" are both taken, the proposal
            // becomes "user (2)".
            int counter = 1;

            while (existingHomeFolderNames.contains(defaultName)) {
                defaultName = userInfo.getAccount() + " (" + counter++ + ")";
            }
        } catch (Exception e) {
            System.err.println("Exception getting home folder directory table of contents for server " + host + ", will not try to ensure unique folder name");
            e.printStackTrace();
        }

        progressDialog.dispose();

        EditLinkDialog dialog = new EditLinkDialog(defaultName,
                                                   "x-nlk-project/x-binary",
                                                   null,
                                                   "",
                                                   new Vector(),
                                                   (String)null,
                                                   (Date)null,
                                                   (Date)null,
                                                   0L,
                                                   fetcher,
                                                   projAclInfo,
                                                   parentRef,
                                                   true,
                                                   _folderBrowserWnd);

        dialog.setTitle(_i18N.getString("newHomeFolder"));

        SysUtils.centerDialog(dialog);

        //loop to allow for returning to the dialog if problems assigning title etc.
        boolean goAgain = true;

        // Only the duplicate-name error sets goAgain. It reopens the same dialog object, and
        // cancelling (showDlg() != 1) ends the loop.
        while (goAgain) {
            goAgain = false;

            if (dialog.showDlg() == 1) {
                EditLinkDialog.Properties props = dialog.getInput();

                // Passes a new empty ACL as the old one, since the folder does not exist yet.
                ProjectAclInfo oldAcl = new ProjectAclInfo();
                updateAccountManagerInfo(oldAcl, props._projectAclInfo);

                String firstAndLastName = "";
                String foaf = "";

                if (userInfo != null) {
                    firstAndLastName = userInfo.getName();
                    foaf = userInfo.getName();
                }

                //update user info for entered email address
                String email = props._email;
                UserInfo currentUserInfo = UserInfo.getUserInfo(_cmapSettings);
                // The entered email is saved only when the stored one is missing or invalid. A
                // valid stored address is never overwritten.
                if (currentUserInfo.getEmail() == null || ! UserInfo.isEmailAddressValid(currentUserInfo.getEmail())) {
                    currentUserInfo.setEmail(email);
                    UserInfo.setUserInfo(currentUserInfo, _cmapSettings);
                }

                //create home folder
                progressDialog = new CoreProgressDialog(_i18N.getString("creatingFolderTitle"),
                                              _i18N.getString("creatingFolderText", new String[] { props._resourceName }),
                                              null,
                                              1,
                                              _folderBrowserWnd,
                                              true);

                progressDialog.showDialog(0,
                                true,
                                1);
                try {
                    // The flag argument is true only when the chosen MIME type is the
                    // knowledge-model type.
                    CreateDefaultUserHomeFolderEvt crtFolderEvt =
                        new CreateDefaultUserHomeFolderEvt(this,
                                                  serverId,
                                                  homeFoldersDirectoryId,
                                                  props._resourceName,
                                                  props._description,
                                                  props._keywords,
                                                  firstAndLastName,
                                                  foaf,
                                                  props._projectAclInfo,
                                                  account,
                                                  password,
                                                  progressDialog,
                                                  props._resourceMIMEType.equals("x-nlk-project/x-nlk-knowledgemodel"),
                                                  email,
                                                  false);

                    evtSyncher.reset();
                    evtSyncher.addEventToPost(crtFolderEvt);
                    evtSyncher.addExpectedReplyEvent(new CreateDefaultUserHomeFolderRepEvt());
                    evtSyncher.setNrExpectedReplies(1);
                    evtSyncher.setTimeout(-1);
                    evtSyncher.go(0L, 17);

                    CreateDefaultUserHomeFolderRepEvt crtRepEvt = (CreateDefaultUserHomeFolderRepEvt)evtSyncher.getReplyEvent();
                    
                    // The server error comes back inside the reply and is rethrown so a ResioXcp
                    // reaches the catch below. Other exception types leave the method.
                    if (crtRepEvt._exception != null) {
                        throw crtRepEvt._exception;
                    }

                    progressDialog.dispose();

                    // Stores the chosen admin's account and password in the local profile under
                    // the working directory, keyed by this server.
                    if (props._cacheAdmin) {
                        XmlProfileHelper profileHelper = XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
                        //for now we will assume this is a standard auth principal account and password
                        AccountPassword accPassword = props._projectAclInfo.getAccountPasswordForEntry(props._admin);
                        profileHelper.addPrincipal(accPassword._account, accPassword._password, serverId);
                    }
                } catch (ResioXcp xcp) {
                    progressDialog.dispose();

                    // Code 26 reopens the dialog. For code 117 the exception message is parsed as
                    // the ObjectId of the existing home folder, a node for it is put in place and
                    // the loop ends with a warning.
                    if (xcp.getCode() == 26) {
                        //user entered a duplicate resource name, handle this
                        CoreOptionPane.showMessage(_folderBrowserWnd,
                                                   _i18N.getString("renameDuplicateTitle"),
                                                   _i18N.getString("renameDuplicateFolderText",
                                                                   new String[] { props._resourceName }),
                                                   JOptionPane.WARNING_MESSAGE);
                        goAgain = true;
                    } else if (xcp.getCode() == 117) {
                        //put in place node
                        ensureHomeFolderNodeExists(serverId, new ObjectId(xcp.getMessage()));
                        CoreOptionPane.showMessage(_folderBrowserWnd,
                                                   _i18N.getString("newHomeFolderExistsTitle"),
                                                   _i18N.getString("newHomeFolderExistsText", new String[] { host }),
                                                   JOptionPane.WARNING_MESSAGE);
                    } else {
                        _fbHelper.showException(_i18N.getString("errorCreatingFolderTitle"),
                                _i18N.getString("errorCreatingFolderText", new String[]
                                                { props._resourceName }),
                                                xcp,
                                                false);
                    }
                }
            }
        }
    }

    /**
     * If the favorites tree is showing, a local favorites folder node is added and no server is
     * contacted. Otherwise a folder is created on the server under the selection.
     */
    public void handleNewFolder(BaseEvt evt) throws Exception {
        if (_folderBrowserWnd.getComponentShowing() instanceof FavoritesTree) {
            FavoritesTree favoritesTree = (FavoritesTree)_folderBrowserWnd.getComponentShowing();

            FavoritesNode selNode = (FavoritesNode)
                                    favoritesTree.getLastSelectedPathComponent();

            //get parent node of new folder
            FavoritesNode parentNode = null;

            // With no selection the root is the parent. A node that allows children is the parent
            // itself. A leaf uses its own parent.
            if (selNode == null) {
                //root will be parent
                parentNode = (FavoritesNode)_favoritesTreeModel.getRoot();
            } else if (selNode.getAllowsChildren()) {
                //selected node will be parent
                parentNode = selNode;
            } else {
                //parent node of selected node will be parent
                parentNode = (FavoritesNode)selNode.getParent();
            }

            //collect all current new folder names
            Enumeration children = parentNode.children();

            // Only folder nodes count, so a leaf bookmark with the same label does not block a
            // name.
            Vector newFolderNames = new Vector();

            while (children.hasMoreElements()) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();

                if (child instanceof FavoritesFolderNode) {
                    newFolderNames.addElement(((FavoritesFolderNode) child).getName());
                }
            }

            //default name
            String resourceName = _i18N.getString("newFavoritesFolder");
            int counter = 0;

            // The base name is tried first, then the numbered form with 1, 2, ... until it is
            // unused among sibling folders.
            while (newFolderNames.contains(resourceName)) {
                counter++;
                resourceName = _i18N.getString("newFavoritesFolderNum", new Object[] { "" + counter });
            }

            FavoritesFolderNode newFolderNode = new FavoritesFolderNode(resourceName);

            // invokeAndWait makes the insertion run on the event dispatch thread and waits for it
            // to finish. That way the node is in the model before editing starts on its path.
            // Swing rejects invokeAndWait called from the dispatch thread itself, so this branch
            // must not run there.
            SwingUtilities.invokeAndWait(new InsertNodeRunnable(
                (DefaultTreeModel)_favoritesTreeModel,
                newFolderNode,
                parentNode, newFolderNode.getInsertionIndex(parentNode)));

            //allow user to edit node label
            favoritesTree.startEditingAtPath(new TreePath(newFolderNode.getPath()));
        } else {
            //get the default account
            UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);

            String firstAndLastName = "";

            // A missing user info only leaves the name empty here.
            if (userInfo != null)
                firstAndLastName = userInfo.getName();

            String account = "guest";
            String password = "guest";

            ViewNode selViewNode = getViewNode(_selectedNodeInfo._viewNodeId);

            System.out.println("FBMod.handleNewFolder: selected node = " + (selViewNode == null ? "null" : selViewNode.getLabel()));

            CoreProgressDialog progressDialog =
                new CoreProgressDialog(_i18N.getString("newFolderTitle"), "", null,
                                       1,
                                       _folderBrowserWnd, true);
            progressDialog.showDialog(0,
                                      true, 1);

            //handle place node, must fetch place info
            if (_selectedNodeInfo._resourceInfo == null &&
                _selectedNodeInfo._serverInfo != null) {
                progressDialog.updateUpperMessage(_i18N.getString("getPlaceInfoText",
                                                        new String[] { selViewNode.getLabel() }));

                PlaceInfo placeInfo = getPlaceInfoNoXcp((PlaceNode)selViewNode,
                                                        progressDialog);

                //no place info, silently return
                if (placeInfo == null)
                    return;
            }

            ObjectId serverId = _selectedNodeInfo._resourceInfo.getCachedServerId();

            ObjectId parentId = null;

            // A selected folder becomes the parent. For any other resource its project is the
            // parent.
            if (_selectedNodeInfo._isFolder) {
                parentId = _selectedNodeInfo._resourceInfo.getResourceId();
            } else {
                parentId = _selectedNodeInfo._resourceInfo.getCachedProjectId();
            }

            //get the default acl info to use for the dialog contents
            GetDefaultProjectAclInfoEvt getProjAclInfoEvt = new GetDefaultProjectAclInfoEvt(_thisModule,
                                                    serverId,
                                                    parentId,
                                                    account,
                                                    password,
                                                    null);

            progressDialog.updateUpperMessage(_i18N.getString("getDefaultPermsText"));

            EventSynchronizer evtSyncher = new EventSynchronizer(_core, _thisModule);

            evtSyncher.addEventToPost(getProjAclInfoEvt);
            evtSyncher.addExpectedReplyEvent(new GetDefaultProjectAclInfoRepEvt());
            evtSyncher.setNrExpectedReplies(1);
            evtSyncher.setTimeout(-1);
            evtSyncher.go(0L, 17);

            GetDefaultProjectAclInfoRepEvt aclInfoRepEvt =
                (GetDefaultProjectAclInfoRepEvt)evtSyncher.getReplyEvent();

            if (aclInfoRepEvt._exception != null) {
                progressDialog.dispose();

                _fbHelper.showException(_i18N.getString("getDefaultPermsErrorTitle"),
                                        _i18N.getString("getDefaultPermsErrorText"),
                                        aclInfoRepEvt._exception,
                                        false);
                return;
            }

            ProjectAclInfo projAclInfo = aclInfoRepEvt._defaultProjectAclInfo;

            if (projAclInfo.getPermissions().containsKey("dummy_owner")) {
                if (ACLDialog.supportsUserDirectory(serverId)) {
                    progressDialog.updateUpperMessage(_i18N.getString("getAdminPrincipalText"));
                    java.security.Principal adminPrincipal = getUserPrincipal(serverId);

                    if (adminPrincipal != null) {
                        //replace entry with principal
                        Vector perms = projAclInfo.getPermissionsForEntry("dummy_owner");
                        projAclInfo.removeEntry("dummy_owner");
                        projAclInfo.addEntry(adminPrincipal, perms);
                    } else if (ACLDialog.supportsStandardAuth(serverId)) {
                        //replace entry with account/password
                        projAclInfo.replaceEntry("dummy_owner", userInfo.getAccount(), userInfo.getPassword());
                    }
                } else {
                    //replace entry with account/password
                    projAclInfo.replaceEntry("dummy_owner", userInfo.getAccount(), userInfo.getPassword());
                }

            }

            // Closed before the edit dialog opens. The creation step shows its own progress
            // dialog.
            progressDialog.dispose();

            FolderFetcher fetcher = new FolderFetcher(_core, _thisModule);

            ResourceReference parentRef = new ResourceReference(serverId, parentId, parentId);

            EditLinkDialog dialog = new EditLinkDialog("",
                                                       "x-nlk-project/x-binary",
                                                       null,
                                                       "",
                                                       new Vector(),
                                                       (String)null,
                                                       (Date)null,
                                                       (Date)null,
                                                       0L,
                                                       fetcher,
                                                       projAclInfo,
                                                       parentRef,
                                                       false,
                                                       _folderBrowserWnd);

            dialog.setTitle(_i18N.getString("newFolder"));

            SysUtils.centerDialog(dialog);

            //loop to allow for returning to the dialog if problems assigning title etc.
            boolean goAgain = true;

            while (goAgain) {
                goAgain = false;

                // Same retry rule as for home folders. Only a duplicate name (code 26) reopens the
                // dialog, and any other ResioXcp ends the loop after an error message.
                if (dialog.showDlg() == 1) {
                    EditLinkDialog.Properties props = dialog.getInput();

                    ProjectAclInfo oldAcl = new ProjectAclInfo();
                    updateAccountManagerInfo(oldAcl, props._projectAclInfo);

                    //create folder
                    progressDialog = new CoreProgressDialog(_i18N.getString("creatingFolderTitle"),
                                                  _i18N.getString("creatingFolderText", new String[] { props._resourceName }),
                                                  null,
                                                  1,
                                                  _folderBrowserWnd,
                                                  true);

                    progressDialog.showDialog(0,
                                    true,
                                    1);
                    try {
                        {
                            // Passes true only for the knowledge-model MIME type.
                            boolean cache = props._resourceMIMEType.equals("x-nlk-project/x-nlk-knowledgemodel");
                            _fbHelper.createFolder(
                                props._resourceName, props._description,
                                props._keywords, cache, serverId,
                                parentId, props._projectAclInfo).
                                setResourceOtherTypeInfo(props._resourceOtherTypeInfo);

                            progressDialog.dispose();

                            if (props._cacheAdmin) {
                                XmlProfileHelper profileHelper = XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
                                //for now we will assume this is a standard auth principal account and password
                                AccountPassword accPassword = props._projectAclInfo.getAccountPasswordForEntry(props._admin);
                                profileHelper.addPrincipal(accPassword._account, accPassword._password, serverId);
                            }
                        }
                    } catch (ResioXcp xcp) {
                        progressDialog.dispose();

                        if (xcp.getCode() == 26) {
                            //user entered a duplicate resource name, handle this
                            CoreOptionPane.showMessage(_folderBrowserWnd,
                                    _i18N.getString("renameDuplicateTitle"),
                                    _i18N.getString("renameDuplicateFolderText", new String[] { props._resourceName }),
                                    JOptionPane.WARNING_MESSAGE);
                            goAgain = true;
                        } else {
                            _fbHelper.showException(_i18N.getString("errorCreatingFolderTitle"),
                                    _i18N.getString("errorCreatingFolderText", new String[]   {props._resourceName}),
                                                    xcp,
                                                    false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries the cloud email account first, but only when this server is the known cloud server and
     * an email is configured. That attempt uses an empty password. It then tries the locally
     * stored account and password, and returns null when both fail. A ResioXcp with code 57 is not
     * logged, other codes print a stack trace, and both fall through to the next attempt.
     */
    private java.security.Principal getUserPrincipal(ObjectId serverId) {
        String accountEmail =
            (String)_cmapSettings.get("cloud.email.address");

        //first check if the server is the cloud server
        if (_cloudServerId != null && accountEmail != null &&
            _cloudServerId.equals(serverId)) {
            //try to authenticate with cloud email account
            try {
                return _folderFetcher.authenticateUser(serverId, accountEmail, "", null, true, true);
            } catch (ResioXcp xcp) {
                if (xcp.getCode() != 57) {
                    System.err.println("getUserPrincipal: problem getting principal for cloud account");
                    xcp.printStackTrace();
                }
            }
        } 
        
        //try the locally stored account/password pair
        UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);

        try {
            return _folderFetcher.
                            authenticateUser(serverId, 
                                             userInfo.getAccount(), 
                                             userInfo.getPassword(), 
                                             null);

        } catch (ResioXcp xcp) {
            if (xcp.getCode() != 57)
                xcp.printStackTrace();
        }

        return null;
    }

}
