package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuRadioButtonParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.ProgressReporter;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.text.Collator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.acl.gui.ACLDialog;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountManagerInfo;
import nlk.base.AccountPassword;
import nlk.base.AccountsPasswords;
import nlk.base.AliasResource;
import nlk.base.ExtDate;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.basic.BasicMod;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.basic.DirectoryUserInfoChangedEvt;
import nlk.event.basic.UserInfoChangedEvt;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.event.folderBrowser.ChangeViewEvt;
import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.folderBrowser.ChangedTabbedViewPaneEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.CopyViewNodesRepEvt;
import nlk.event.folderBrowser.DeleteFavoritesEvt;
import nlk.event.folderBrowser.DeleteViewNodesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesRepEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.GetViewNodeEvt;
import nlk.event.folderBrowser.GetViewNodeRepEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.folderBrowser.ShowContainingFolderRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.event.resourceManager.ConfirmDirectoryUserEmailEvt;
import nlk.event.resourceManager.ConfirmDirectoryUserEmailRepEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateCloudFolderEvt;
import nlk.event.resourceManager.CreateCloudFolderRepEvt;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderEvt;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderRepEvt;
import nlk.event.resourceManager.CreateDirectoryUserEvt;
import nlk.event.resourceManager.CreateDirectoryUserRepEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdEvt;
import nlk.event.resourceManager.GetServerDefaultHomeFoldersDirectoryIdRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceManager.SetUserHomeFolderEvt;
import nlk.event.resourceManager.SetUserHomeFolderRepEvt;
import nlk.event.resourceManager.UnsetUserHomeFolderEvt;
import nlk.event.resourceManager.UnsetUserHomeFolderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.exception.resio.ResioXcp;
import nlk.importResource.URLDialog;
import nlk.placeManager.PlaceManagerMod;
import nlk.placeManager.gui.GenericPKIConfigPanel;
import nlk.resio.PrivServer;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.Mapper;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.HomeFolderEntry;
import nlk.util.resourceChoosers.HomeFoldersHelper;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.LoadingEntry;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ThumbSelectionModel;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ThumbnailEntry;
import nlk.util.resourceChoosers.ViewEntry;
import us.quadenia.net.ssl.AuthenticatedSocketFactory;
import us.quadenia.net.ssl.PKIParams;

/**
 * Module for browsing folders, with the MyView and Places tree models and their node caches. Call
 * initialize before anything uses _core or the models.
 * <p>
 * Registers menus for the "Folder Browser" module.
 * <p>
 * The folder browser module. It registers the module's event handlers and
 * menu entries, and sets up the module once the application has finished
 * starting.
 * <p>
 * Module behind the folder browser windows. It records shown resources in the history list, maps
 * views to tabs, switches between tree and thumbnail views, re-sorts trees, and copies or deletes
 * resources on request.
 * <p>
 * Module behind the folder browser window: it creates home folders and new folders on a server,
 * and new folders in the local favorites tree.
 * <p>
 * The Folder Browser module.
 * <p>
 * Module that handles actions of the folder browser window. It edits properties of places and
 * resources through _fbHelper and shows progress and errors with strings from _i18N.
 * <p>
 * Keeps the folder browser trees in step with replies from the resource manager. Nodes are found
 * through two tables keyed by the server id string plus the resource id or project id string. View
 * 1 is the local server and view 3 is any other server.
 * <p>
 * The folder browser module provides the main interface to the user's files.
 * It spawns instances of the folder browser window that holds the My view,
 * Places, Home folders, History and Favorites views.
 */
public class FolderBrowserMod implements Module {

    /**
     * Every registration goes through this field, so it must be assigned before addMenus runs.
     * Otherwise the first addWndMenuItem call throws NullPointerException.
     */
    /**
     * Dereferenced by addEvtHandlers and initCompleted, so it must be set before either runs.
     */
    // stuff concerning component
    //reference to nlk core so we can put up top-level windows
    private Core _core;

    /**
     * Used as the sender of posted events and as the owner of the EventSynchronizer.
     */
    //reference to 'this' module for use by nodes so they can get callbacks
    private FolderBrowserMod _thisModule;

    private Vector _fbHelpers;

    //there can be more than one folder browser wnd if the user has
    //spawned multiple wnds from 'view=>new window'
    // contains all the windows built by this object
    //
    protected Vector _folderBrowserWnds;

    private String _moduleInfo;

    private String _version;

    private String _description;

    private String _authorEmailAddress;

    /**
     * All labels below are looked up by key in this bundle. Renaming a key means updating the
     * bundle too.
     */
    //localized strings are loaded from this
    private I18N _i18N =
            new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

    //state vars
    //
    protected SortableTreeModel _myViewModel;

    //model of places view
    protected SortableTreeModel _placesViewModel;

    /**
     * root node of the MyView tree.
     */
    // View nodes and representation for the trees
    // the root nodes of the MyPlaces and Places views.
    protected ViewNode _rootNodeMyView;

    /**
     * root node of the Places tree.
     */
    //root node of places node
    protected ViewNode _rootNodePlacesView;

    /**
     * keys = ViewNode ids, values = ViewNode instances.
     */
    // collections
    //
    private Hashtable _treeNodesCache;

    /**
     * keys = folder ids, values = ViewNode ids.
     */
    // hashtable where the keys are server ID + folder ID strings, the values are nodeId
    /**
     * Both keys are the server id string followed by the folder or resource id string.
     */
    /**
     * Keys are the server id string followed by the resource id string.
     */
    protected Hashtable _folderIdToNodeId;

    /**
     * keys = resource ids, values = ViewNode ids.
     */
    // hashtable where the keys are server ID + resource ID strings, the values are nodeId
    // (String)<serverId><folderId>,
    // V = ViewNode.id
    /**
     * Keyed like _folderIdToNodeId: server id string followed by resource id string.
     */
    private Hashtable _resourceIdToNodeId;

    /* gets notifications of changes in _myViewModel */
    protected Vector _myViewTreeModels;

    /* gets notifications of changes in _placesViewModel */
    protected Vector _placesViewTreeModels;

    private static ImageIcon _unknownPlaceIcon;

    private static ImageIcon _downPlaceIcon;

    private static ImageIcon _haventTriedPlaceIcon;

    private static ImageIcon _tryingPlaceIcon1;

    private static ImageIcon _tryingPlaceIcon2;

    private static ImageIcon _upPlaceIcon;

    private TryingPlaceIconsThread _tryingPlaceIconsThread;

    private static int FOLDER_BROWSER_WND_HEIGHT = 585;

    private static int FOLDER_BROWSER_WND_POSX = 75;

    private static int FOLDER_BROWSER_WND_POSY = 100;

    public static final String KM_INFO_KEY = "knowledgeModelInfo";

    public static final String SLP_SERVICE_TYPE = "cmapV3";

    public static final String SLP_FILTER = "";

    /**
     * key for whether or not to display only icons (true/false) in a tree.
     */
    public static final String ICONS_ONLY_KEY = "iconsOnly";

    /**
     * key for the history list
     */
    public static final String HISTORY_LIST_KEY = "historyList";

    /**
     * key for the favorites
     */
    public static final String FAVORITES_KEY = "favorites";

    /**
     * key for the default sort mode of the tree.
     */
    public static final String FBTREE_DEFAULT_SORT_MODE = "fbTreeDefaultSortMode";

    private ViewNode _homeFoldersRoot;

    private FBTree _homeFoldersTree;

    private SortableTreeModel _homeFoldersModel;

    private HomeFoldersHelper _homeFoldersHelper;

  /**
   * Holds open resource windows. Entries are removed by handleResourceWndClosedEvt when a ResWnd,
   * CMapWnd or GenericResWnd closes.
   */
  /**
   * ResourceWnds that have not been added to the history list because their resource folder could not be found.
   */
  private Vector _resWnds = new Vector();

  // Settings
  private CMapSettings _cmapSettings;

  /**
   * Kept in the app settings under "historyList" and written back there on every change.
   */
  private HistoryList _historyList;

	/**
	 * Helper object for the Folder Browser module.
	 */
	//helper class with useful methods for module and wnd to use
	/** A FolderBrowser utility helper. */
	protected FBHelper _fbHelper = null;

	/**
	 * FolderBrowserWnd object used on the Folder Browser tab.
	 */
	//current wnd
	/**
	 * The FolderBrowserWnd currently worked on.
	 */
	protected FolderBrowserWnd _folderBrowserWnd;

	protected JTree _myViewTree;

	/**
	 * Object that handles the download of folders and related requests.
	 */
	// support classes
	//
	private FolderFetcher _folderFetcher;

	/**
	 * Maps view ids to the tab indices of the main FolderBrowserWnd.
	 */
	private Hashtable _tabViewMapping = new Hashtable();

	private Vector _folderBrowserTabEvts = new Vector();

	public static final String WINDOW_VIEW_KEY = "FolderBrowserMod_Window_View";

	public static final String THUMBNAIL_VIEW = "thumbnailView";

	public static final String TREE_VIEW = "treeView";

	private static Icon _loadingIcon1;

	private static Icon _loadingIcon2;

	private ViewNode _noHomeFolderNode;

	public static final String DEFAULT_CLOUD_ACCOUNT_ACTIVATION_ATTR = "activated";

    /**
     * The full path to the selected node on the Folder Browser tab.
     */
    //info about which viewnode (and corresponding resource) was most recently selected
    /**
     * Info on the most recently selected node.
     * Set to null when the selection is lost.
     */
    protected SelectedNodeInfo _selectedNodeInfo;

    // (String)<serverId><resId>,
    // V = ViewNode.id
    // root resource of the local server; its cached server id is passed
    // on to the info of a selected node
    private ResourceInfo _localRootResourceInfo = null;

    private Mapper                  _mapper;

    private int                     _maxWndIndex = 0;

    private static int FOLDER_BROWSER_WND_WIDTH = 245;

    private static int FOLDER_BROWSER_WND_THUMBWIDTH = 360;

	/**
	 * Null until the cloud server is found; every cloud method checks it first and reports the
	 * missing server.
	 */
	//cache of cloud server id
	/**
	 * This stays null until a cloud server is known, and the cloud folder check is skipped while
	 * it is.
	 */
	private ObjectId _cloudServerId = null;

    /**
     * Its root is a FavoritesNode, which handleEditAddToFavorites appends to.
     */
    private DefaultTreeModel _favoritesTreeModel;

	/**
	 * The clipboard is static, so every FolderBrowserMod instance shares one set of contents,
	 * while _isCut and the paste flags belong to each instance. It is a private Clipboard, not the
	 * system one, so these node vectors never leave the application.
	 */
	/**
	 * The clipboard is used over invocations of the Folder Browser.
	 */
	/**
	 * Static, so every module instance shares one clipboard. It is separate from the system
	 * clipboard.
	 */
	/**
	 * Static, so all instances share one clipboard.
	 */
	//clipboard and _isCut for implementing cut/copy/paste of objects
	//currently between ViewNodeTrees
	private static final Clipboard	_clipboard = new Clipboard("ViewNodes");

	//
	// Indicates whether the contents of the clipboard were cut
	// or copied.
	/**
	 * Cleared together with _enablePaste when the clipboard no longer holds usable entries.
	 */
	/**
	 * When true, Paste is only voted for if the clipboard contents carry the flavor the target
	 * tree accepts, and PasteShortcut is never voted for.
	 */
	private boolean					_isCut = false;

	//
	// Paste enablement flags passed on to the edit menu.
	/**
	 * _enablePasteFavorites only counts in the Favorites tree, and _enablePasteMyPlaces only when
	 * the MyPlaces model is showing.
	 */
	private boolean		_enablePaste = false;

	private boolean		_enablePasteFavorites = false;

	private boolean		_enablePasteMyPlaces = false;

	/**
	 * The same ordering is used for insertion indices and for sortChildren, so both paths agree on
	 * positions.
	 */
	private Collator _collator = new ViewNodeCollator();

	private Vector _favoritesTrees = new Vector();

	private String mutex = "mutex";

   private ViewNode _selectedNode;

   private String _moduleName;

   protected JTree _placesViewTree;

   private TransferableViewNodes _tvn;

   private boolean _isSingleSelection = true;

   private String _favoritesFilename = "favorites.idx";

   private static int FOLDER_BROWSER_WND_BTNWIDTH = 90;

   private static int FOLDER_BROWSER_WND_ICONS_ONLY_WIDTH = 30;

   private static final int NEW_WINDOW_OFFSET_X = 10;

   private static final int NEW_WINDOW_OFFSET_Y = 10;

   private static final int MY_VIEW = 1;

   private static final int PLACES_VIEW = 3;

   private static final int HISTORY_VIEW = 5;

   private static final int FAVORITES_VIEW = 4;

   private static final int PROGRESS_DIALOG_DELAY = 1;

  private boolean _accessingHomeFolder = false;

  private final String _accessHomeFolderSync = "accessHomeFolderSync";

    public FolderBrowserMod() {

        _thisModule = this;
        _moduleInfo = "Folder Browser Module";
        _version = "$Revision: 1.463 $";
        _description =
                "The folder browser enables users to browse folders "
                        + "concept maps and other resources in any of the "
                        + "three views called 'MyView', 'Places', and "
                        + "'Category'";
        _authorEmailAddress = "devteam@lists.example";

        /*
         * make sure the FolderBrowserWnd will fit on the screen.
         */
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The fields are static, so a shrink here applies to every later instance too and is never
        // undone. With a 600-pixel-high screen, 100 + 585 = 685 exceeds 600, so the window moves
        // to 10,10 with height 580.
        if (FOLDER_BROWSER_WND_POSY + FOLDER_BROWSER_WND_HEIGHT > screenSize.height) {
            FOLDER_BROWSER_WND_POSX = 10;
            FOLDER_BROWSER_WND_POSY = 10;
            FOLDER_BROWSER_WND_HEIGHT = screenSize.height - 20;
        }

        /*
         * create the place icon images
         */
        try {
            // The icons are static and shared by all instances. A failed load is only printed, so
            // this and the later icons stay null and the constructor still completes.
            _unknownPlaceIcon = ImageLoader.getImageAsImageIcon(this,
                    "unknown_place.gif");
            _downPlaceIcon = ImageLoader.getImageAsImageIcon(this,
                    "down_place.gif");
            _haventTriedPlaceIcon = ImageLoader.getImageAsImageIcon(this,
                    "havent_tried_place.gif");
            _tryingPlaceIcon1 = ImageLoader.getImageAsImageIcon(this,
                    "trying_place1.gif");
            _tryingPlaceIcon2 = ImageLoader.getImageAsImageIcon(this,
                    "trying_place2.gif");
            _upPlaceIcon = ImageLoader.getImageAsImageIcon(this,
                    "up_place.gif");
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* send the _i18n object over to the HomeFolderNode */

        HomeFolderNode._i18N = _i18N;
    }

    /*
     * Interface Module
     */

    public void initialize(Core core) throws Exception {

        // The check runs before anything is assigned, so a null core leaves the module untouched.
        if (core == null)
            throw new NullPointerException("core");

        _core = core;

        _folderBrowserWnds = new Vector();
        _fbHelpers = new Vector();
        _folderIdToNodeId = new Hashtable(200);
        _resourceIdToNodeId = new Hashtable(500);

        _rootNodeMyView = new ViewNode();
        _rootNodeMyView._label = _i18N.getString("MyCmapsRootNode");
        _rootNodeMyView.setIcon(ImageLoader.getImageAsImageIcon(_thisModule,
                "myView.gif"));

        _rootNodePlacesView = new ViewNode();
        _rootNodePlacesView._label = _i18N.getString("PlacesRootNode");
        _rootNodePlacesView.setIcon(ImageLoader.getImageAsImageIcon(
                _thisModule, "placesView.gif"));

        _treeNodesCache = new Hashtable(200);
        // Cache keys are the id strings, so lookups must use getId().toString() as well. The roots
        // are cached so they can be found like any other node.
        _treeNodesCache.put(_rootNodeMyView.getId().toString(),
                _rootNodeMyView);
        _treeNodesCache.put(_rootNodePlacesView.getId().toString(),
                _rootNodePlacesView);

        /*
         * initialize both my view and places view tree models. sort them with
         * the same sortmode. add peer tree model listeners to each model so that
         * the trees will stay in sync.
         */
        _myViewModel = new SortableTreeModel(_rootNodeMyView, 0);
        // This list holds the models a PeerTreeModelListener keeps in sync with _myViewModel.
        _myViewTreeModels = new Vector();
        _myViewTreeModels.addElement(_myViewModel);
        _myViewModel.addTreeModelListener(
                new PeerTreeModelListener(_myViewTreeModels));

        _placesViewModel = new SortableTreeModel(_rootNodePlacesView, 0);

        _placesViewTreeModels = new Vector();
        _placesViewTreeModels.addElement(_placesViewModel);
        _placesViewModel.addTreeModelListener(
                new PeerTreeModelListener(_placesViewTreeModels));

        _homeFoldersRoot = new ViewNode();
        // This is a static field, so the most recently initialized module is the one every
        // HomeFoldersTreeModel sees. It is assigned before the model is constructed.
        HomeFoldersTreeModel._folderBrowserMod = this;
        _homeFoldersModel =
                new HomeFoldersTreeModel(_homeFoldersRoot, 0);
        // The home folders model joins the same Vector handed to the places listener above.
        // Because the Vector is shared, that listener also reaches this model even though it was
        // added later.
        _placesViewTreeModels.addElement(_homeFoldersModel);

        _homeFoldersModel.addTreeModelListener(
                new PeerTreeModelListener(_placesViewTreeModels));

        _tryingPlaceIconsThread = new TryingPlaceIconsThread();

    }

    @Override
    public String getName() {
        // The module name is the _moduleInfo text.
        return _moduleInfo;
    }

    public String getVersion() {
        return _version;
    }

    public String getDescription() {
        return _description;
    }

    /**
     * This module registers no data source types.
     */
    public void registerDSTypes() throws Exception {

    }

    public void registerPopupTypes() throws Exception {
        _core.registerPopupType("FolderBrowserWndPopup");
        _core.registerPopupType("TabbedPanePopup");
        _core.registerPopupType("FavoritesTreePopup");
    }

	/**
	 * Menus and popup menus registration.
	 */
	public void addMenus() throws Exception{
		// File menu
		KeyStroke newFolderKs = KeyStroke.getKeyStroke(KeyEvent.VK_N, SysUtils.metaMask()+InputEvent.SHIFT_MASK);
		// The second argument is the item's position value. File items run 500, 2000, 2500, 3000,
		// 4500, 7000, 9000, so a new item goes between its neighbours' values.
		MenuItemParams newFolderMiPrm = new MenuItemParams(_i18N.getString("fileNewFolder"), 500, KeyEvent.VK_F, newFolderKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/New Folder", newFolderMiPrm);
		// Only New Folder and Refresh pass true for enable voting; all other voted items here pass
		// false. Close is added without a voting registration.
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/New Folder", true);

		MenuSeparatorParams miSep1Prm = new MenuSeparatorParams(2000);
		// Each separator needs its own path, and only the number of dashes tells them apart ("-",
		// "--", "---"). Use a dash count that is not already taken in the same menu.
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/-", miSep1Prm);

		// Plain Enter is Open. Alt+Enter is taken by Properties, so the two bindings differ only
		// by the modifier.
		KeyStroke openKs = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		MenuItemParams openMiPrm = new MenuItemParams(_i18N.getString("fileOpen"), 2500, KeyEvent.VK_O, openKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/Open", openMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Open", false);

		KeyStroke closeKs = KeyStroke.getKeyStroke(KeyEvent.VK_W, SysUtils.metaMask());
		MenuItemParams closeMiPrm = new MenuItemParams(_i18N.getString("fileClose"), 3000, KeyEvent.VK_C, closeKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/Close", closeMiPrm);

		MenuSeparatorParams fileSep2Prm = new MenuSeparatorParams(4500);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/--", fileSep2Prm);
		MenuSeparatorParams fileSep3Prm = new MenuSeparatorParams(7000);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/---", fileSep3Prm);

		KeyStroke printKs = KeyStroke.getKeyStroke(KeyEvent.VK_P, SysUtils.metaMask());
		MenuItemParams printMiPrm = new MenuItemParams(_i18N.getString("filePrint"), 9000, KeyEvent.VK_V, printKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/Print...", printMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Print...", false);

		// Edit menu
		KeyStroke cutKs = KeyStroke.getKeyStroke(KeyEvent.VK_X, SysUtils.metaMask());
		// Position values are per menu: Edit starts again at 100, and the Edit separator at 2000
		// does not clash with the File separator at 2000.
		MenuItemParams cutMiPrm = new MenuItemParams(_i18N.getString("editCut"), 100, KeyEvent.VK_T, cutKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Cut", cutMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Cut", false);

		KeyStroke copyKs = KeyStroke.getKeyStroke(KeyEvent.VK_C, SysUtils.metaMask());
		MenuItemParams copyMiPrm = new MenuItemParams(_i18N.getString("editCopy"), 500, KeyEvent.VK_C, copyKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Copy", copyMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Copy", false);

		KeyStroke pasteKs = KeyStroke.getKeyStroke(KeyEvent.VK_V, SysUtils.metaMask());
		MenuItemParams pasteMiPrm = new MenuItemParams(_i18N.getString("editPaste"), 1000, KeyEvent.VK_P, pasteKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Paste", pasteMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Paste", false);

		// This separator at 1100 sits between Paste (1000) and Copy To (1200).
		MenuSeparatorParams editSep1Prm = new MenuSeparatorParams(1100);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/-", editSep1Prm);

		MenuItemParams cpToMiPrm = new MenuItemParams(_i18N.getString("editCopyTo"), 1200);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/CopyTo", cpToMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/CopyTo", false);

		MenuItemParams mvToMiPrm = new MenuItemParams(_i18N.getString("editMoveTo"), 1300);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/MoveTo", mvToMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/MoveTo", false);

		MenuSeparatorParams editSep2Prm = new MenuSeparatorParams(2000);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/--", editSep2Prm);

		KeyStroke renameKs = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
		MenuItemParams renameMiPrm = new MenuItemParams(_i18N.getString("editRename"), 2500, KeyEvent.VK_N, renameKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Rename", renameMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Rename", false);

		KeyStroke delKs;
		// When currentOS() returns 4, Delete is bound to meta+Backspace; on every other value it
		// is the plain Delete key. Keep the two branches in step if either keystroke changes.
		if(SysUtils.currentOS() == SysUtils.OS_MAC)
			delKs = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, SysUtils.metaMask());
		else
			delKs = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		MenuItemParams delMiPrm = new MenuItemParams(_i18N.getString("editDelete"), 3000, KeyEvent.VK_D, delKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Delete", delMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Delete", false);

		KeyStroke refreshKs = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
		MenuItemParams refreshMiPrm = new MenuItemParams(_i18N.getString("editRefresh"), 3500, KeyEvent.VK_R, refreshKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Refresh", refreshMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Refresh", true);

		MenuSeparatorParams miSep2Prm = new MenuSeparatorParams(4000);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/---", miSep2Prm);

		MenuItemParams createShortcutMiPrm = new MenuItemParams(_i18N.getString("editCreateShortcut"), 4100, KeyEvent.VK_E);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/CreateShortcut", createShortcutMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/CreateShortcut", false);

		MenuItemParams pasteShortcutMiPrm = new MenuItemParams(_i18N.getString("editPasteShortcut"), 4200, KeyEvent.VK_S);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/PasteShortcut", pasteShortcutMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/PasteShortcut", false);

		MenuItemParams addFavoritesMiPrm = new MenuItemParams(_i18N.getString("editAddToFavorites"), 4300, KeyEvent.VK_A);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/AddToFavorites", addFavoritesMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/AddToFavorites", false);

		MenuItemParams addMyPlacesMiPrm = new MenuItemParams(_i18N.getString("addToMyPlaces"), 4400);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/AddToMyPlaces", addMyPlacesMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/AddToMyPlaces", false);

		MenuSeparatorParams miSep3Prm = new MenuSeparatorParams(4500);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/----", miSep3Prm);

		// 6950 puts Permissions right before Properties (7000) and after the separator at 4500.
		MenuItemParams permissionsMiPrm = new MenuItemParams(_i18N.getString("editPermissions"), 6950, KeyEvent.VK_M);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Permissions...", permissionsMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Permissions...", false);

		KeyStroke propertiesKs = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK);
		MenuItemParams propertiesMiPrm = new MenuItemParams(_i18N.getString("editProperties"), 7000, KeyEvent.VK_I, propertiesKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Properties...", propertiesMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Properties...", false);

		// Tools menu
		MenuParams toolsMenuPrm = new MenuParams(_i18N.getString("ToolsMenu"),
				Integer.parseInt(_i18N.getString("ToolsMenuOrder")),
				SysUtils.getKeyCode(_i18N.getString("ToolsMenuMnemonic"))
			);
		_core.addWndMenu(this, "FolderBrowserWnd", "Tools", toolsMenuPrm);

		MenuItemParams publishMiPrm = new MenuItemParams(_i18N.getString("toolsPublish"), 500, KeyEvent.VK_P);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Tools/Publish...", publishMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Tools/Publish...", false);

		// Window menu
		// Show main window menu item (placed in window menu of every opened window)
		MenuItemParams showMainWndMiPrm = new MenuItemParams(_i18N.getString("windowShowMainWindow"), 100, KeyEvent.VK_S);
		// This item is registered at application level, not for FolderBrowserWnd, and it uses the
		// application-level voting call.
		_core.addApplicationMenuItem(this, "Window/Show main window", showMainWndMiPrm);
		_core.registerForApplicationMenuItemEnableVoting(this, "Window/Show main window", true);

		// View menu
		MenuParams viewMenuPrm = new MenuParams(_i18N.getString("windowView"), 125, KeyEvent.VK_V);
		// The View submenu is added under Window before its radio items, whose paths all go
		// through Window/View.
		_core.addWndMenu(this, "FolderBrowserWnd", "Window/View", viewMenuPrm);

		// The last argument, "View", is the group string shared by Tree and Thumbnails. The false
		// flag is passed to every radio item in this file.
		MenuRadioButtonParams viewTreeMiPrm = new MenuRadioButtonParams(_i18N.getString("viewTree"), 100, KeyEvent.VK_N, false, "View");
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Window/View/Tree", viewTreeMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/View/Tree", false);

		MenuRadioButtonParams viewThumbsMiPrm = new MenuRadioButtonParams(_i18N.getString("viewThumbnails"), 100, KeyEvent.VK_N, false, "View");
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Window/View/Thumbnails", viewThumbsMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/View/Thumbnails", false);

		// Arrange icons by menu
		MenuParams arrangeIconsByMenuPrm = new MenuParams(_i18N.getString("windowArrangeIconsBy"), 150, KeyEvent.VK_A);
		// ArrangeIconsBy is at 150, after View (125), inside the Window menu.
		_core.addWndMenu(this, "FolderBrowserWnd", "Window/ArrangeIconsBy", arrangeIconsByMenuPrm);

		// All three sort items share the group string "ArrangeIconsBy" and use positions 100, 200
		// and 300.
		MenuRadioButtonParams iconsByNameMiPrm = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByName"),
				100, KeyEvent.VK_N, false, "ArrangeIconsBy");
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Name", iconsByNameMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Name", false);

		MenuRadioButtonParams iconsByTypeMiPrm = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByType"),
				200, KeyEvent.VK_T, false, "ArrangeIconsBy");
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Type", iconsByTypeMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Type", false);

		MenuRadioButtonParams iconsByDateMiPrm = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByModified"),
				300, KeyEvent.VK_M, false, "ArrangeIconsBy");
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Modified", iconsByDateMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Modified", false);

		// Popups
		// Custom popup menu
		MenuItemParams newFolderPrm = new MenuItemParams(_i18N.getString("popupNewFolder"), 500, KeyEvent.VK_F);
		// Popup items below are added without enable-voting registrations, unlike their
		// window-menu counterparts.
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "New/New Folder", newFolderPrm);

		MenuItemParams openMiOpenPrm = new MenuItemParams(_i18N.getString("fileOpen"), 500, KeyEvent.VK_O);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Open", openMiOpenPrm);

		MenuItemParams closeMiOpenPrm = new MenuItemParams(_i18N.getString("fileClose"), 1000, KeyEvent.VK_C);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Close", closeMiOpenPrm);

		KeyStroke cutMiKs = KeyStroke.getKeyStroke(KeyEvent.VK_CUT, 0);
		MenuItemParams cutMiOpenPrm = new MenuItemParams(_i18N.getString("editCut"), 2500, KeyEvent.VK_T);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Cut", cutMiOpenPrm);

		KeyStroke copyKsKs = KeyStroke.getKeyStroke(KeyEvent.VK_COPY, 0);
		MenuItemParams copyMiOpenPrm = new MenuItemParams(_i18N.getString("editCopy"), 3000, KeyEvent.VK_Y);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Copy", copyMiOpenPrm);

		KeyStroke pasteKsKs = KeyStroke.getKeyStroke(KeyEvent.VK_PASTE, 0);
		MenuItemParams pasteMiOpenPrm = new MenuItemParams(_i18N.getString("editPaste"), 3500, KeyEvent.VK_P);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Paste", pasteMiOpenPrm);

		MenuSeparatorParams miSep4Prm = new MenuSeparatorParams(4000);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "--", miSep4Prm);

		MenuItemParams miOpenPrm = new MenuItemParams(_i18N.getString("editRename"), 4500, KeyEvent.VK_R);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Rename", miOpenPrm);

		KeyStroke delKsKs = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		MenuItemParams delMiOpenPrm = new MenuItemParams(_i18N.getString("editDelete"), 5000, KeyEvent.VK_D);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Delete", delMiOpenPrm);

		MenuParams shortcutMenuPrm = new MenuParams(_i18N.getString("popupShortcutMenu"), 5500, KeyEvent.VK_H);
		// The Shortcut submenu is added before the two items whose paths go through "Shortcut/".
		_core.addPopupMenu(this, "FolderBrowserWndPopup", "Shortcut", shortcutMenuPrm);

		MenuItemParams createShortcutPopupMiPrm = new MenuItemParams(_i18N.getString("popupCreateShortcut"), 100, KeyEvent.VK_C);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Shortcut/CreateShortcut", createShortcutPopupMiPrm);

		MenuItemParams pasteShortcutPopupMiPrm = new MenuItemParams(_i18N.getString("popupPasteShortcut"), 500, KeyEvent.VK_P);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Shortcut/PasteShortcut", pasteShortcutPopupMiPrm);

		MenuItemParams shortcutAddFavoritesMiPrm = new MenuItemParams(_i18N.getString("popupAddToFavorites"), 5600, KeyEvent.VK_A);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "AddToFavorites", shortcutAddFavoritesMiPrm);

		MenuItemParams shortcutAddMyPlacesMiPrm = new MenuItemParams(_i18N.getString("addToMyPlaces"), 5600, KeyEvent.VK_A);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "AddToMyPlaces", shortcutAddMyPlacesMiPrm);

		MenuSeparatorParams miSep5Prm = new MenuSeparatorParams(6000);
		// Separators at 6000 and 8000 bracket Publish (9000) together with the submenu and items
		// that follow at 14500 and above.
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "---", miSep5Prm);

		MenuSeparatorParams miSep7Prm = new MenuSeparatorParams(8000);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "----", miSep7Prm);

		MenuItemParams publishToPopupMiPrm = new MenuItemParams(_i18N.getString("toolsPublish"), 9000, KeyEvent.VK_B);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Publish...", publishToPopupMiPrm);

		// 14500 places this submenu after Publish (9000) and before Permissions (14950) and
		// Properties (15000).
		MenuParams arrangeIconsByPopupMenuPrm = new MenuParams(_i18N.getString("windowArrangeIconsBy"), 14500, KeyEvent.VK_A);
		_core.addPopupMenu(this, "FolderBrowserWndPopup", "ArrangeIconsBy", arrangeIconsByPopupMenuPrm);

		// This submenu reuses the "ArrangeIconsBy" group string from the Window menu items.
		MenuRadioButtonParams iconsByPopupNameMiPrm = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByName"),
				100, KeyEvent.VK_N, false, "ArrangeIconsBy");
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "ArrangeIconsBy/Name", iconsByPopupNameMiPrm);

		MenuRadioButtonParams iconsByPopupTypeMiPrm = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByType"),
				200, KeyEvent.VK_T, false, "ArrangeIconsBy");
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "ArrangeIconsBy/Type", iconsByPopupTypeMiPrm);

		MenuRadioButtonParams iconsByPopupDateMiPrm = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByModified"),
				300, KeyEvent.VK_M, false, "ArrangeIconsBy");
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "ArrangeIconsBy/Modified", iconsByPopupDateMiPrm);

		MenuItemParams permissionsPopupMiPrm = new MenuItemParams(_i18N.getString("editPermissions"), 14950, KeyEvent.VK_M);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Permissions...", permissionsPopupMiPrm);

		KeyStroke propertiesPopupKs = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK);
		MenuItemParams propertiesPopupMiPrm = new MenuItemParams(_i18N.getString("editProperties"), 15000, KeyEvent.VK_I);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Properties...", propertiesPopupMiPrm);

		// TabbedPane popup
		MenuItemParams tabPopupOpenPrm = new MenuItemParams(_i18N.getString("openInNewWindow"), 10);
		// The tab popup gets a single item, at position 10, labelled with the openInNewWindow key.
		_core.addPopupMenuItem(this, "TabbedPanePopup", "Open", tabPopupOpenPrm);

		// FavoritesTree popup
		MenuItemParams fltPopupNewFolderPrm = new MenuItemParams(_i18N.getString("newFavoritesFolder"), 10);
		// Favorites tree popup positions go up in steps of 10, with separators at 40 and 80
		// splitting open/close, clipboard, and rename/delete.
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "NewFolder", fltPopupNewFolderPrm);

		MenuItemParams fltPopupOpenPrm = new MenuItemParams(_i18N.getString("openFavorite"), 20);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "Open", fltPopupOpenPrm);

		MenuItemParams fltPopupClosePrm = new MenuItemParams(_i18N.getString("fileClose"), 30);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "Close", fltPopupClosePrm);

		MenuSeparatorParams fltPopupSep1Prm = new MenuSeparatorParams(40);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "-", fltPopupSep1Prm);
		MenuItemParams fltPopupCutPrm = new MenuItemParams(_i18N.getString("editCut"), 50);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "Cut", fltPopupCutPrm);
		MenuItemParams fltPopupCopyPrm = new MenuItemParams(_i18N.getString("editCopy"), 60);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "Copy", fltPopupCopyPrm);
		MenuItemParams fltPopupPastePrm = new MenuItemParams(_i18N.getString("editPaste"), 70);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "Paste", fltPopupPastePrm);

		MenuSeparatorParams fltPopupSep2Prm = new MenuSeparatorParams(80);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "--", fltPopupSep2Prm);
		MenuItemParams fltPopupRenamePrm = new MenuItemParams(_i18N.getString("editRename"), 90);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "Rename", fltPopupRenamePrm);
		// Delete here uses its own label key, deleteFavorite, rather than editDelete.
		MenuItemParams fltPopupDeletePrm = new MenuItemParams(_i18N.getString("deleteFavorite"), 100);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "Delete", fltPopupDeletePrm);
	}

  /**
   * This method registers the module's window, menu, module and popup
   * event handlers with the core.
   *
   * @exception Exception exception thrown if a registration fails
   */

  public void addEvtHandlers() throws Exception {
    _core.registerForWndEvt(
        this, "FolderBrowserWnd", new WndActivatedEvt(),
        this, "handleFBWndActivated", 9);
    _core.registerForWndEvt(
        this, "FolderBrowserWnd", new WndClosedEvt(),
        this, "handleFBWndClosed", 17);
    // ResWnd, CMapWnd and GenericResWnd closes all go to handleResourceWndClosedEvt. Closing any
    // of these window kinds drops it from _resWnds. A new resource window kind needs its own
    // registration here, or its entry is never removed.
    _core.registerForWndEvt(
        this, "ResWnd", new WndClosedEvt(),
        this, "handleResourceWndClosedEvt", 17);
    _core.registerForWndEvt(
        this, "CMapWnd", new WndClosedEvt(),
        this, "handleResourceWndClosedEvt", 17);
    _core.registerForWndEvt(
        this, "GenericResWnd", new WndClosedEvt(),
        this, "handleResourceWndClosedEvt", 17);
    _core.registerForWndEvt(
        this, "FolderBrowserWnd", new ChangeViewNodeLabelEvt(),
        this, "handleChangeViewNodeLabelEvt", 17);
    _core.registerForWndEvt(
        this, "FolderBrowserWnd", new ChangedTabbedViewPaneEvt(),
        this, "handleChangedTabbedViewPane",
        9);
    _core.registerForWndEvt(
        this, "FolderBrowserWnd", new DeleteViewNodesEvt(),
        this, "handleDeleteViewNodesEvt", 17);

    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "File/Open",
        new MenuItemChosenEvt(),
        this, "handleFileOpen", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "File/New Folder",
        new MenuItemChosenEvt(),
        this, "handleNewFolder", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Cut",
        new MenuItemChosenEvt(),
        this, "handleEditCut", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Copy",
        new MenuItemChosenEvt(),
        this, "handleEditCopy", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Paste",
        new MenuItemChosenEvt(),
        this, "handleEditPaste", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/PasteShortcut",
        new MenuItemChosenEvt(),
        this, "handleEditPasteShortcut", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/CopyTo",
        new MenuItemChosenEvt(),
        this, "handleEditCopyTo", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/MoveTo",
        new MenuItemChosenEvt(),
        this, "handleEditMoveTo", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Refresh",
        new MenuItemChosenEvt(),
        this, "handleEditRefresh", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Delete",
        new MenuItemChosenEvt(),
        this, "handleEditDelete", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Permissions...",
        new MenuItemChosenEvt(),
        this, "handleEditPermissions", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Properties...",
        new MenuItemChosenEvt(),
        this, "handleEditProperties", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/CreateShortcut",
        new MenuItemChosenEvt(),
        this, "handleEditCreateShortcut", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/AddToFavorites",
        new MenuItemChosenEvt(),
        this, "handleEditAddToFavorites", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/AddToMyPlaces",
        new MenuItemChosenEvt(),
        this, "handleEditAddToMyPlaces", 17);
    // Publish is reachable from both this menu item and the "Publish..." popup item. The two go to
    // different handlers.
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Tools/Publish...", new MenuItemChosenEvt(),
        this, "handleToolsPublish", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Rename",
        new MenuItemChosenEvt(),
        this, "handleEditRename", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "File/Print...",
        new MenuItemChosenEvt(),
        this, "handleFilePrint", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "File/Close",
        new MenuItemChosenEvt(),
        this, "handleFileClose", 17);
    // Both view items go to handleWindowView, and the three ArrangeIconsBy items below all go to
    // handleArrangeIconsBy. Each handler must tell the chosen item apart from the event.
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Window/View/Tree", new MenuItemChosenEvt(),
        this, "handleWindowView", 9);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Window/View/Thumbnails", new MenuItemChosenEvt(),
        this, "handleWindowView", 9);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Name", new MenuItemChosenEvt(),
        this, "handleArrangeIconsBy", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Type", new MenuItemChosenEvt(),
        this, "handleArrangeIconsBy", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Modified", new MenuItemChosenEvt(),
        this, "handleArrangeIconsBy", 17);
    _core.registerForApplicationMenuItemEvt(
        this, "Window/Show main window",
        new MenuItemChosenEvt(),
        this, "handleShowMainWindow", 17);
    _core.registerForModuleEvt(
        this, new ResMngrReadyEvt(), this, "handleResMngrReadyEvt",
        17);
    _core.registerForModuleEvt(
        this, new UserInfoChangedEvt(), this, "handleUserInfoChangedEvt",
        17);
    _core.registerForModuleEvt(
        this, new GetViewNodeEvt(), this, "handleGetViewNodeEvt",
        17);
    _core.registerForModuleEvt(
        this, new GetSelectedViewNodeEvt(), this,
        "handleGetSelectedViewNodeEvt", 17);
    _core.registerForModuleEvt(
        this, new SaveResourceRepEvt(), this, "handleSaveResourceRepEvt",
        17);
    _core.registerForModuleEvt(
        this, new RemoveResourceRepEvt(), this, "handleRemoveResourceRepEvt",
        17);
    _core.registerForModuleEvt(
        this, new CreateFolderRepEvt(), this, "handleCreateFolderRepEvt",
        17);
    _core.registerForModuleEvt(
        this, new SetResourceInfoRepEvt(), this, "handleSetResourceInfoRepEvt",
        17);
    _core.registerForModuleEvt(
        this, new CopyResourceRepEvt(), this, "handleCopyResourceRepEvt",
        17);
    _core.registerForModuleEvt(
        this, new MoveResourceRepEvt(), this, "handleMoveResourceRepEvt",
        17);
    _core.registerForModuleEvt(
        this, new CopyViewNodesEvt(), this, "handleCopyViewNodesEvt",
        17);
    _core.registerForModuleEvt(
        this, new ChangeRootDirectoryEvt(), this, "handleChangeRootDirectoryEvt",
        17);
    _core.registerForModuleEvt(
        this, new RootDirectoryChangedEvt(), this, "handleRootDirectoryChangedEvt",
        17);
    _core.registerForModuleEvt(
        this, new ServerFoundEvt(), this, "handleServerFoundEvt",
        17);
    _core.registerForModuleEvt(
        this, new ServerRemovedEvt(), this, "handleServerRemovedEvt",
        17);
    _core.registerForModuleEvt(
        this, new ServerChangedEvt(), this, "handleServerChangedEvt",
        17);
    _core.registerForModuleEvt(
        this, new NewFolderBrowserWndEvt(), this,
        "handleNewFolderBrowserWnd", 17);
    _core.registerForModuleEvt(
        this, new ShowContainingFolderEvt(), this,
        "handleShowContainingFolder", 17);
    _core.registerForModuleEvt(
        this, new SetProjectAclInfoRepEvt(), this,
        "handleSetProjectAclInfoRepEvt", 17);
    _core.registerForModuleEvt(
        this, new ResourceWndShownEvt(), this,
        "handleResourceWndShownEvt", 18);
    _core.registerForModuleEvt(
        this, new AddFavoritesEvt(), this,
        "handleAddFavoritesEvt", 17);
    _core.registerForModuleEvt(
        this, new CopyFavoritesEvt(), this,
        "handleCopyFavoritesEvt", 17);
    _core.registerForModuleEvt(
        this, new MoveFavoritesEvt(), this,
        "handleMoveFavoritesEvt", 17);
    _core.registerForModuleEvt(
        this, new DeleteFavoritesEvt(), this,
        "handleDeleteFavoritesEvt", 17);
    _core.registerForModuleEvt(
        this, new FixAndCopyResourcesEvt(), this,
        "handleFixAndCopyResourcesEvt", 17);
    _core.registerForModuleEvt(
        this, new AddFolderBrowserTabEvt(), this, "handleAddFolderBrowserTabEvt",
        17);
    _core.registerForModuleEvt(
        this, new ChangeViewEvt(), this, "handleChangeViewEvt",
        17);
    _core.registerForModuleEvt(
        this, new AddResourcesRepEvt(), this, "handleAddResourcesRepEvt",
        17);
    _core.registerForModuleEvt(
        this, new SetUserHomeFolderRepEvt(), this,
        "handleSetUserHomeFolderRepEvt", 17);
    _core.registerForModuleEvt(
        this, new CreateDefaultUserHomeFolderRepEvt(), this,
        "handleCreateDefaultUserHomeFolderRepEvt", 17);
    _core.registerForModuleEvt(this, new UnsetUserHomeFolderRepEvt(), this,
        "handleUnsetUserHomeFolderRepEvt", 17);
    _core.registerForModuleEvt(
        this, new DirectoryUserInfoChangedEvt(), this,
        "handleDirectoryUserInfoChangedEvt", 17);

    // One MenuItemChosenEvt instance is passed to every popup item registration below, instead of
    // a new one per call as in the window menu registrations above. evtReceivind carries the same
    // 17 used by the module and menu registrations.
    MenuItemChosenEvt mice = new MenuItemChosenEvt();
    int evtReceivind = 17;
    // Each of the three popups registers its opening event to the same handlePopupOpenEvts.
    _core.registerForPopupEvt(
        this, "FolderBrowserWndPopup", new PopupOpeningEvt(),
        this, "handlePopupOpenEvts", 5);
    // Every FolderBrowserWndPopup item is routed to the single handlePopupMenuItemEvts. That
    // handler has to tell the items apart from the event. Adding an item here without handling it
    // there leaves it doing nothing.
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Open",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Close",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "New/New Folder",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Delete",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Cut",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Copy",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Paste",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Shortcut/PasteShortcut",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Permissions...",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Properties...",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Shortcut/CreateShortcut",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "AddToFavorites",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "AddToMyPlaces",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Publish...",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Rename",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "ArrangeIconsBy/Name",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "ArrangeIconsBy/Type",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "ArrangeIconsBy/Modified",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);

    // Every enable-voting registration below passes this same false value. Only the items listed
    // here take part in voting. In FolderBrowserWndPopup, Close and the three ArrangeIconsBy items
    // get no voting registration.
    final boolean votable = false;
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Open", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "New/New Folder", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Delete", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Cut", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Copy", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Paste", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Shortcut/PasteShortcut",
        votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Permissions...", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Properties...", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Shortcut/CreateShortcut",
        votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "AddToFavorites", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "AddToMyPlaces", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Publish...", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Rename", votable);
    _core.registerForPopupEvt(
        this, "TabbedPanePopup", new PopupOpeningEvt(),
        this, "handlePopupOpenEvts", 5);
    // The tab popup's Open uses handleNewFolderBrowserWnd, the same handler that
    // NewFolderBrowserWndEvt is registered to above.
    _core.registerForPopupMenuItemEvt(
        this, "TabbedPanePopup", "Open",
        mice, this, "handleNewFolderBrowserWnd", evtReceivind);
    _core.registerForPopupMenuItemEnableVoting(
        this, "TabbedPanePopup", "Open", votable);
    _core.registerForPopupEvt(
        this, "FavoritesTreePopup", new PopupOpeningEvt(),
        this, "handlePopupOpenEvts", 5);
    // The favorites tree popup reuses the window menu handlers (handleNewFolder, handleFileOpen
    // and so on) rather than handlePopupMenuItemEvts. Those handlers must accept events from both
    // sources. NewFolder and Close here get no voting registration.
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "NewFolder",
        mice, this, "handleNewFolder", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "Open",
        mice, this, "handleFileOpen", evtReceivind);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FavoritesTreePopup", "Open", votable);
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "Close",
        mice, this, "handleFileClose", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "Cut",
        mice, this, "handleEditCut", evtReceivind);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FavoritesTreePopup", "Cut", votable);
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "Copy",
        mice, this, "handleEditCopy", evtReceivind);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FavoritesTreePopup", "Copy", votable);
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "Paste",
        mice, this, "handleEditPaste", evtReceivind);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FavoritesTreePopup", "Paste", votable);
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "Delete",
        mice, this, "handleEditDelete", evtReceivind);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FavoritesTreePopup", "Delete", votable);
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "Rename",
        mice, this, "handleEditRename", evtReceivind);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FavoritesTreePopup", "Rename", votable);
  }

  public void addDSInstances() throws Exception {}

  public void getFromCore() throws Exception {}

  /**
   * This method loads the history and view settings, sets up the home
   * folders and builds the folder browser window.
   */

  public void initCompleted() {
    // The cast requires the core's app settings to be a CMapSettings. Any other type throws
    // ClassCastException here, before the history list or the window is set up.
    _cmapSettings = (CMapSettings) _core.getAppSettings();

    // On first run nothing is stored under "historyList", so a new empty list is used. That new
    // list is not written to the settings until the listener below fires on its first change.
    _historyList = (HistoryList) _cmapSettings.get(
        "historyList");
    if (_historyList == null) {
      _historyList = new HistoryList();
    }
    // keep the stored settings in step with the history list
    _historyList.addListDataListener(
        new HistoryList.ListDataListener() {
          // The listener is attached after the null check, so it covers both a stored list and a
          // new one. Each change puts the same list object back under "historyList".
          @Override
          public void listDataChanged() {
            _cmapSettings.put("historyList", _historyList);
          }
        });
    _homeFoldersHelper = HomeFoldersHelper.getInstance();

    initHomeFolders();

    // A missing "iconsOnly" entry means false. A stored value of another type than Boolean throws
    // ClassCastException.
    Boolean iconsOnlyBool = (Boolean) _cmapSettings.get(
        "iconsOnly");
    boolean iconsOnly = iconsOnlyBool != null
        ? iconsOnlyBool.booleanValue() :
        false;

    constructFolderBrowserWnd(true, iconsOnly);
  }

  /**
   * Never holds up application termination.
   */
  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {}

  public void finalCleanup() {}

  public String getAuthorAddress() {
    return _authorEmailAddress;
  }

  public void handleResourceWndClosedEvt(BaseEvt evt) {
    // The cast holds because this handler is registered only for WndClosedEvt.
    WndClosedEvt wce = (WndClosedEvt) evt;

    // Vector.removeElement removes only the first matching entry. If the window is not in the
    // list, nothing changes.
    _resWnds.removeElement(wce._coreWnd);
  }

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

  public static class ChangedSortingRunnable implements Runnable {
    public ChangedSortingRunnable (DefaultTreeModel model)
    {
      _model = model;
    }

    public void run()
    {
      // Listeners of this type are switched off for the duration of the root structure event and
      // switched back on after it, so only the other listeners see the re-sort as a structure
      // change.
      EventListener [] listeners = _model.getListeners (TreeModelListener.class);
      for (int i = 0; i < listeners.length; i++) {
        if (listeners[i] instanceof PeerTreeModelListener) {
          ((PeerTreeModelListener)listeners[i]).setEnabled (false);
        }
      }
      _model.nodeStructureChanged ((TreeNode)_model.getRoot());

      for (int i = 0; i < listeners.length; i++) {
        if (listeners[i] instanceof PeerTreeModelListener) {
          ((PeerTreeModelListener)listeners[i]).setEnabled (true);
        }
      }
    }

    private DefaultTreeModel _model;
  }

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
			t = models.get(m);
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
				invokeAndWait(new ChangedSortingRunnable(m));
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

    private class ThumbTableSelListener implements ThumbSelectionModel.ThumbSelectionListener
    {
        private FBThumbTable _table;
        
        public ThumbTableSelListener(FBThumbTable table)
        {
            _table = table;
        }
        
        public void selectionChanged()
        {
            // only do this if the current table is showing
            if (_table == _folderBrowserWnd.getComponentShowing()) {
                ViewNode vNode = _table.getSelectedViewNode();
                // The placeholder shown when there is no home folder is not a real view node.
                // Clicking it runs the home-folder handler on its own thread, so the event thread
                // is not blocked.
                if (vNode == _noHomeFolderNode) {
                    // handle the click on a separate thread
                    Thread separateThread = new Thread() {
                        public void run() {
                            // clear the selection, then handle the click
                            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    _table.clearSelection();
                                }
                            });
                            handleAccessHomeFolderNodeClicked();
                        }
                    };
                    separateThread.start();
                }
                else {
                    postViewNodeSelectionEvt(vNode);
                }
            }

        }
    }

    /**
     * Entries are read from the tree once, and the listener registered afterwards keeps the table
     * in step with later tree changes.
     */
    private FBThumbTable createThumbTable(DefaultTreeModel treeModel, FBHelper helper) {
	ThumbTableModel tableModel = new ThumbTableModel();
	FBThumbTable table = new FBThumbTable(tableModel, treeModel, helper);
	ThumbTreeModelListener treeListener = new ThumbTreeModelListener(tableModel, table);
	tableModel.setViewEntries(treeListener.getViewEntries(treeModel, table));
	treeModel.addTreeModelListener(treeListener);
	table.getThumbSelectionModel().addThumbSelectionListener(new ThumbTableSelListener(table));
	table.addMouseListener(new ThumbTableMouseListener());
	table.addKeyListener(new MyKeyListener());
	return table;
    }

    public void handleFBWndActivated(BaseEvt evt) throws Exception {
	_folderBrowserWnd = (FolderBrowserWnd)((WndActivatedEvt)(Object)evt)._coreWnd;
	System.out.println("HandleFBWndActivated:: window title = " + _folderBrowserWnd.getTitle());
	// _folderBrowserWnds and _fbHelpers are parallel vectors: the helper for a window sits at the
	// same index, so both must always be added and removed together.
	int index = _folderBrowserWnds.indexOf(_folderBrowserWnd);
	if (index > -1)
	    _fbHelper = (FBHelper)_fbHelpers.elementAt(index);
	else
	    System.out.println("FBMod::handleFBWndActivated:window not found in vector!");
	handleChangedTabbedViewPane(new BaseEvt());
    }

    public void handleFBWndClosed(BaseEvt evt) throws Exception {
	FolderBrowserWnd wnd = (FolderBrowserWnd)((WndClosedEvt)(Object)evt)._coreWnd;
	// Closing the active window makes the first window (the main window, as in
	// handleShowMainWindow) active.
	if (wnd == _folderBrowserWnd)
	    _folderBrowserWnd = (FolderBrowserWnd)_folderBrowserWnds.elementAt(0);

	int index = _folderBrowserWnds.indexOf(wnd);
	if (index > -1) {
	    // forget the tree model of the closed window
	    JComponent c = wnd.getComponentShowing();
	    TreeModel treeModel = null;
	    if (c instanceof FBTree)
		treeModel = ((JTree)c).getModel();
	    else if (c instanceof FBThumbTable)
		treeModel = ((FBThumbTable)c).getTreeModel();

	    // Only the model of the component showing at close time is removed from the model lists.
	    if (treeModel != null) {
		if (_myViewTreeModels.contains(treeModel))
		    _myViewTreeModels.removeElement(treeModel);
		else if (_placesViewTreeModels.contains(treeModel))
		    _placesViewTreeModels.removeElement(treeModel);
	    }
	    // Both vectors lose the same index so window and helper stay paired.
	    _folderBrowserWnds.removeElementAt(index);
	    _fbHelpers.removeElementAt(index);
	}
	else
	    System.out.println("FBMod::handleFBWndClosed:window not found in vector!");
    }

    public void handleChangedTabbedViewPane(BaseEvt evt) throws Exception {
	System.out.println("View pane changed");
	ViewNode node = null;
	JComponent c = _folderBrowserWnd.getComponentShowing();
	boolean thumbnailBtnEnabled = false;
	if (c instanceof FBTree) {
	    thumbnailBtnEnabled = true;
	    JTree tree = (JTree)_folderBrowserWnd.getComponentShowing();
	    if (tree != null) {
		// With nothing selected the tree root stands for the selection.
		if (tree.isSelectionEmpty())
		    node = (ViewNode)tree.getModel().getRoot();
		else {
		    TreePath[] paths = tree.getSelectionPaths();
		    ViewNode lastNode = (ViewNode)paths[paths.length - 1].getLastPathComponent();
		    // The lead selection path decides the node, not the last entry of the selection array.
		    node = (ViewNode)tree.getLeadSelectionPath().getLastPathComponent();
		    System.out.println("lead selection path = " + node);
		    System.out.println("plain selection path = " + tree.getSelectionPath());
		    for (int i = 0; i < paths.length; i++)
			System.out.println("selected path: " + paths[i]);
		}
	    }
	}
	else if (c instanceof FBThumbTable) {
	    thumbnailBtnEnabled = true;
	    node = ((FBThumbTable)c).getSelectedViewNode();
	}
	// The thumbnail button is enabled only for the tree and thumb table views; for history or
	// favorites the posted node is null.
	_folderBrowserWnd.setThumbnailBtnEnabled(thumbnailBtnEnabled);
	postViewNodeSelectionEvt(node);
    }

    public void handleShowMainWindow(BaseEvt evt) throws Exception {
	FolderBrowserWnd mainWnd = (FolderBrowserWnd)_folderBrowserWnds.elementAt(0);
	if (mainWnd.isShowing())
	    mainWnd.toFront();
	else
	    mainWnd.setVisible(true);
    }

    // opens the selected node, history entry or favorite
    public void handleFileOpen(BaseEvt evt) throws Exception {
	if (_selectedNodeInfo == null) {
	    JComponent c = _folderBrowserWnd.getComponentShowing();
	    if (c instanceof FBTree || c instanceof FBThumbTable) {
		ViewNode node = null;
		if (c instanceof FBTree) {
		    node = (ViewNode)((FBTree)c).getLastSelectedPathComponent();		
		}
		else {
		    FBThumbTable table = (FBThumbTable)c;
		    node = table.getSelectedViewNode();								    
		}

		// A placeholder child marked NOT_REACHABLE_USER_OBJ is treated as its parent home folder,
		// so opening it retries that home folder.
		if (node != null && node.getUserObject() == HomeFolderNode.NOT_REACHABLE_USER_OBJ)
		    node = (HomeFolderNode)node.getParent();

		// A place whose status is not "up" is not opened; a retry thread is started unless one is
		// already "trying", so repeated opens start no second thread.
		if (node != null && node instanceof PlaceNode && !((PlaceNode)node).getServerInfo().getStatus().equals("up")) {
		    PlaceNode placeNode = (PlaceNode)node;		    
		    if (!placeNode.getServerInfo().getStatus().equals("trying"))
			new TryDownPlaceThread(placeNode).start();
		}
		else if (node instanceof HomeFolderNode) {
		    CoreProgressDialog progress = new CoreProgressDialog(_i18N.getString("getHomeFolderInfoTitle"),
									 _i18N.getString("getHomeFolderInfoText", new String[]{node.getLabel()}),
									 null, 1, _folderBrowserWnd, true);
		    // The dialog is disposed on both the success and the failure path.
		    progress.showDialog(0, true, 1);		
		    try {
			initHomeFolderNode((HomeFolderNode)node, progress);
			progress.dispose();
		    }
		    catch (Exception xcp) {
			progress.dispose();
			_fbHelper.showException(_i18N.getString("getHomeFolderInfoErrorTitle"),
						_i18N.getString("getHomeFolderInfoErrorText", new String[]{node.getLabel()}),
						xcp, false);
		    }
		}
		else {
		    handleNewFolderBrowserWnd(new MenuItemChosenEvt("Open", null));
		}
	    }
	    else if (c instanceof JTable) {
		JTable table = (JTable)c;
		int row = table.getSelectedRow();
		// getSelectedRow returns -1 when no row is selected.
		if (row >= 0) {
		    HistoryEntry he = ((HistoryTableModel)table.getModel()).getEntryForRow(row);
		    _fbHelper.openResource(he._resourceName, he._ref.getServerId(), he._ref.getProjectId(), he._ref.getResourceId());
		}
		else { // no row selected; new folder browser wnd
		    MenuItemChosenEvt milEvt = new MenuItemChosenEvt();
		    milEvt.menuSpec = "Open";
		    handleNewFolderBrowserWnd(milEvt);
		}
	    }
	    else if (c instanceof FavoritesTree) {
		Object pathComp = ((FavoritesTree)c).getLastSelectedPathComponent();
		if (pathComp instanceof FavoritesEntryNode) {
		    FavoritesEntryNode favEntry = (FavoritesEntryNode)pathComp;
		    // Favorite projects open in a new folder browser window; any other favorite is opened
		    // as a resource.
		    if (favEntry._mimeType.getMajorType().equals("x-nlk-project")) {
			// a favorite project; open new folder browser window

			NewFolderBrowserWndEvt fbwEvt = new NewFolderBrowserWndEvt(_thisModule, 
										   favEntry._ref.getServerId(),
										   favEntry._ref.getProjectId(),
										   favEntry._ref.getResourceId());

			// Posts the event and waits for exactly one NewFolderBrowserWndRepEvt; a non-null _xcp
			// in it means the window could not be opened.
			EventSynchronizer evtSync = new EventSynchronizer(_core, _thisModule);
			evtSync.addEventToPost(fbwEvt);
			evtSync.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
			evtSync.setNrExpectedReplies(1);
			evtSync.setTimeout(-1);
			evtSync.go(0, 17);
			NewFolderBrowserWndRepEvt rep = (NewFolderBrowserWndRepEvt)evtSync.getReplyEvent();
			if (rep._xcp != null)
			    _fbHelper.showException(_i18N.getString("openShortcutErrorTitle"), _i18N.getString("openShortcutErrorText", new String[]{favEntry.getName()}), rep._xcp, false);
		    }
		    else {		    
			_fbHelper.openResource(favEntry.getName(),
					       favEntry._ref.getServerId(), favEntry._ref.getProjectId(), favEntry._ref.getResourceId());
		    }
		}
		else if (pathComp instanceof FavoritesPlaceNode) {
		    FavoritesPlaceNode favPlace = (FavoritesPlaceNode)pathComp;
		    
		    NewFolderBrowserWndEvt fbwEvt = new NewFolderBrowserWndEvt(_thisModule, favPlace.getServerInfo());
		    
		    EventSynchronizer evtSync = new EventSynchronizer(_core, _thisModule);
		    evtSync.addEventToPost(fbwEvt);
		    evtSync.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
		    evtSync.setNrExpectedReplies(1);
		    evtSync.setTimeout(-1);
		    evtSync.go(0, 17);
		    NewFolderBrowserWndRepEvt rep = (NewFolderBrowserWndRepEvt)evtSync.getReplyEvent();
		    if (rep._xcp != null)
			_fbHelper.showException(_i18N.getString("openShortcutErrorTitle"), _i18N.getString("openShortcutErrorText", new String[]{favPlace.getName()}), rep._xcp, false);
		}
		else {
		    // empty or unknown
		    MenuItemChosenEvt milEvt = new MenuItemChosenEvt();
		    milEvt.menuSpec = "Open";		    
		    handleNewFolderBrowserWnd(milEvt);
		}		
	    }
	}
	else {
	    // With a selected node, resource nodes are opened directly and any other node gets a new
	    // window.
	    ViewNode node = getViewNode(_selectedNodeInfo._viewNodeId);
	    if (node instanceof ResourceNode) {
		// open resource
		_fbHelper.openNode(node);
	    }
	    else
		handleNewFolderBrowserWnd(new BaseEvt());
	}
    }

    public void handleShowContainingFolder(BaseEvt evt) {
	ShowContainingFolderRepEvt reply = new ShowContainingFolderRepEvt(_thisModule, null);
	ObjectId serverId;
	ObjectId projectId;
	ObjectId resourceId;

	if (evt instanceof ShowContainingFolderEvt) {
	    ShowContainingFolderEvt showEvt = (ShowContainingFolderEvt)evt;
	    serverId = showEvt._serverId;
	    projectId = showEvt._folderId;
	    resourceId = showEvt._resourceId;
	}
	else {
	    // Without a ShowContainingFolderEvt no reply is owed, so with nothing selected there is
	    // nothing to do.
	    if (_selectedNodeInfo == null)
		return;

	    ResourceInfo resInfo = _selectedNodeInfo._resourceInfo;
	    serverId = resInfo.getCachedServerId();
	    projectId = resInfo.getCachedProjectId();
	    resourceId = resInfo.getResourceId();
	}

	FolderBrowserWnd wnd = null;
	FBTree tree = null;
	ViewNode node = null;

	// First window whose tree root matches the server and folder id wins; windows showing
	// thumbnails or other views are skipped.
	for (FolderBrowserWnd wndIter: (Vector<FolderBrowserWnd>)_folderBrowserWnds) {
	    if (wndIter.getComponentShowing() instanceof FBTree) {
		FBTree treeIter = (FBTree)wndIter.getComponentShowing();
		ViewNode nodeIter = (ViewNode)((DefaultTreeModel)treeIter.getModel()).getRoot();
		
		ResourceInfo folderResInfoIter = null;

		if (nodeIter instanceof PlaceNode) {
		    folderResInfoIter = ((PlaceNode)nodeIter).getPlaceInfo().getRootFolderInfo();
		}
		else if (nodeIter instanceof FolderNode) {
		    folderResInfoIter = ((FolderNode)nodeIter).getResourceInfo();
		}
		else if (nodeIter == _rootNodeMyView) {
		    folderResInfoIter = _localRootResourceInfo;
		}
		
		if (folderResInfoIter != null) {
		    if (serverId.equals(folderResInfoIter.getCachedServerId()) && 
			projectId.equals(folderResInfoIter.getResourceId())) {
			wnd = wndIter;
			tree = treeIter;
			node = nodeIter;
			break;
		    }
		}
	    }
	}

	try {
	    if (wnd != null) {
		wnd.toFront();
		_fbHelper.openNode(node);
		// Keys in _resourceIdToNodeId and _folderIdToNodeId are the server id string followed
		// directly by the resource or folder id string.
		ObjectId nodeId = (ObjectId)_resourceIdToNodeId.get(serverId.toString() + resourceId.toString());
		if (nodeId == null)
		    throw new Exception("showContainingFolder: can't find viewNode for resourceId " + resourceId);

		ViewNode n = getViewNode(nodeId);
		TreeNode[] path = ((DefaultTreeModel)tree.getModel()).getPathToRoot(n);
		if (path != null && path.length > 0) {
		    TreePath tPath = new TreePath(path);
		    tree.scrollPathToVisible(tPath);
		    tree.setSelectionPath(tPath);
		}
	    }
	    else {
		// rootType 1 means the local server, 3 any other server.
		int rootType = 1;
		boolean newNode = false;
		if (!serverId.equals(_localRootResourceInfo.getCachedServerId()))
		    rootType = 3;

		ObjectId folderNodeId = (ObjectId)_folderIdToNodeId.get(serverId.toString() + projectId.toString());
		if (folderNodeId != null)
		    node = getViewNode(folderNodeId);
		else {
		    node = constructFolderNode(serverId, projectId, rootType);
		    newNode = true;
		}
				
		constructFolderBrowserWnd(node, newNode, rootType, 0, false, 
					  _folderBrowserWnd.getMenuItemState(this, "Window/View/Thumbnails"),
					  resourceId);
	    }
	}
	catch (Exception xcp) {
	    reply = new ShowContainingFolderRepEvt(_thisModule, xcp);
	}

	// A ShowContainingFolderEvt always gets exactly one reply, carrying the exception when one
	// occurred.
	if (evt instanceof ShowContainingFolderEvt) {
	    ShowContainingFolderEvt showEvt = (ShowContainingFolderEvt)evt;
	    showEvt.reply(reply);
	}
    }

    // new explorer window received; open node and show it in tree;
    // use current active explorer window's view pane (tree or thumbnails?)
    // to show the node
    public void handleNewFolderBrowserWnd(BaseEvt evt) throws Exception {
	ViewNode node = null;
	int rootType = -1;
	boolean newNode = false;
	int sortMode = 0;
	boolean myPlaces = false;

	// Settings give the default sort mode, 0 when unset; the current tree's sort or the menu state
	// may override it below.
	Integer sort = (Integer)_cmapSettings.get("fbTreeDefaultSortMode");
	if (sort != null)
	    sortMode = sort.intValue();

	// "Window/Open" menu action
	if (evt instanceof MenuItemChosenEvt) {
	    // Other menu items reach this handler too and are ignored.
	    if (!((MenuItemChosenEvt)evt).menuSpec.equals("Open"))
		return;
			
	    // construct new folder browser wnd from the root of the current folder browser wnd's
	    // tree model; determine if node is local or not
	    JComponent c = _folderBrowserWnd.getComponentShowing();
	    // Favorites give rootType 4 and history rootType 5; any other view opens nothing.
	    if (!((c instanceof FBTree) || (c instanceof FBThumbTable))) {
		if (c instanceof FavoritesTree)
		    rootType = 4;
		else if (c instanceof JTable)
		    rootType = 5;
		else // neither tree, nor table, nor favorites tree, nor history table
		    return;
	    }
	    else {				
		SortableTreeModel treeModel = null;
		if (c instanceof FBTree)
		    treeModel = (SortableTreeModel)((FBTree)c).getModel();
		else
		    treeModel = (SortableTreeModel)((FBThumbTable)c).getTreeModel();
	
		sortMode = treeModel.getSortBy();
		node = (ViewNode)treeModel.getRoot();
		// The window's root may be a subtree, so its absolute root is compared with the my-view
		// root to spot local folders (rootType 1).
		if (node.getRoot().equals(_rootNodeMyView))
		    rootType = 1;
		else {
		    rootType = 3;
		    if (!(treeModel instanceof MyPlacesTreeModel))
			myPlaces = true;

		    // A home folders model gives rootType 2 and never sets myPlaces.
		    if (treeModel instanceof HomeFoldersTreeModel) {
			rootType = 2;
			myPlaces = false;
		    }
		}
	    }
	}
	else if (evt instanceof NewFolderBrowserWndEvt) {
	    NewFolderBrowserWndEvt fbWndEvt = (NewFolderBrowserWndEvt)evt;

	    // if a ServerInfo is given, we'll open a new "My places/..." wnd
	    if (fbWndEvt._serverInfo != null) {
		// check if a tree for this place has already been constructed
		node = getPlaceNode(fbWndEvt._serverInfo.getServerId());

		// no, so construct a new one
		if (node == null) {
		    node = new PlaceNode(fbWndEvt._serverInfo, 
					 _upPlaceIcon,
					 new ObjectId());
		    addViewNodeToCache(node);	
		}

		rootType = 3;
	    }
	    else {
		// types of roots: local and other
		
		// try to get corresponding node from collection in cache
		if (fbWndEvt._serverId.equals(_localRootResourceInfo.getCachedServerId()))
		    rootType = 1;
		else
		    rootType = 3;
		
		ObjectId folderNodeId = (ObjectId)_folderIdToNodeId.get(fbWndEvt._serverId.toString() + fbWndEvt._resourceId.toString());
		if (folderNodeId != null) {
		    node = getViewNode(folderNodeId);
		    // A cached folder lying under a home folder gets rootType 2; otherwise the local/other
		    // choice above stands.
		    if (node != null && isDescendantOfHomeFolder(node))
			rootType = 2;
		    // else assume otherType
		}
		else {
		    try {
			node = constructFolderNode(fbWndEvt._serverId, fbWndEvt._resourceId, rootType);
			newNode = true;
		    }
		    catch (Exception xcp) {
			// On failure the reply carries the exception and no window is built.
			fbWndEvt.reply(new NewFolderBrowserWndRepEvt(_thisModule,
								     xcp));
			return;
		    }
		}		
	    }

	    // The success reply is sent before the window is built, so an exception from
	    // constructFolderBrowserWnd propagates from this method, not through the reply.
	    fbWndEvt.reply(new NewFolderBrowserWndRepEvt(_thisModule, null));
	}
	else {
	    // open the selected node

	    // set sort mode
	    String arrangeByMenu = "Window/ArrangeIconsBy/";
	    // Name, Type and Modified map to sort modes 0, 1 and 2, checked in that order; with none
	    // checked the settings default stays.
	    if (_folderBrowserWnd.getMenuItemState(this, arrangeByMenu + "Name")) 
		sortMode = 0;
	    else if (_folderBrowserWnd.getMenuItemState(this, arrangeByMenu + "Type")) 
		sortMode = 1;
	    else if (_folderBrowserWnd.getMenuItemState(this, arrangeByMenu + "Modified")) 
		sortMode = 2;	 

	    // This branch relies on _selectedNodeInfo being set.
	    node = getViewNode(_selectedNodeInfo._viewNodeId);
	    if (_selectedNodeInfo._isLocal)
		rootType = 1;
	    else if (isDescendantOfHomeFolder(node))
		rootType = 2;
	    else
		rootType = 3;
	}

	constructFolderBrowserWnd(node, newNode, rootType, sortMode, myPlaces, _folderBrowserWnd.getMenuItemState(this, "Window/View/Thumbnails"), null);
    }

    private boolean isDescendantOfHomeFolder(ViewNode node) {
	for (int i = 0; i < _homeFoldersRoot.getChildCount(); i++) {
	    TreeNode childNode = _homeFoldersRoot.getChildAt(i);

	    if (childNode instanceof HomeFolderNode) {
		HomeFolderNode homeFolderNode = (HomeFolderNode)childNode;
		// Home folders whose folder peer is still null are skipped.
		if (homeFolderNode.getFolderNodePeer() != null &&
		    homeFolderNode.getFolderNodePeer().isNodeDescendant(node))
		    return true;
	    }
	}
	return false;
    }

    /**
     * Runs r on the Swing thread and waits for it; called on that thread (the module events of a
     * menu choice or a click are handled there) it runs r at once, where
     * SwingUtilities.invokeAndWait would throw.
     */
    static void invokeAndWait(Runnable r) throws InterruptedException, java.lang.reflect.InvocationTargetException {
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeAndWait(r);
    }

    /**
     * Inserts a node into a tree model when run, here on the Swing thread through invokeAndWait.
     */
    public static class InsertNodeRunnable implements Runnable {

        private DefaultTreeModel _model;
        private DefaultMutableTreeNode _node;
        private DefaultMutableTreeNode _parent;
        private int _index;

        public InsertNodeRunnable(DefaultTreeModel a_model,
                                  DefaultMutableTreeNode a_node,
                                  DefaultMutableTreeNode a_parent,
                                  int a_index) {
            super();

            _model = a_model;
            _node = a_node;
            _parent = a_parent;
            _index = a_index;
        }

        public void run() {
            // Locks the tree root, so the insert does not interleave with other code that locks
            // the same root.
            synchronized (_parent.getRoot()) {
                _model.insertNodeInto(_node,
                                      _parent,
                                      _index);
            }
        }
    }

    private class RootNodeChangedListener implements TreeModelListener
    {
        private DefaultTreeModel _dtm;
        
        public RootNodeChangedListener(DefaultTreeModel dtm)
        {
            _dtm = dtm;
        }
    
        public void treeNodesChanged(TreeModelEvent evt){}
        public void treeNodesInserted(TreeModelEvent evt){}
        public void treeNodesRemoved(TreeModelEvent evt){}
        public void treeStructureChanged(TreeModelEvent evt)
        {
            // DefaultTreeModel reports a full reload as a structure change whose path holds only
            // the root and whose children are null. Changes to individual nodes deeper in the tree
            // are ignored here.
            if ((evt.getPath().length == 1) && (evt.getChildren() == null)) {
                // We only want to handle this if this model is the one currently showing
                JComponent comp = _folderBrowserWnd.getComponentShowing();
                TreeModel model = null;
                if (comp instanceof FBTree) model = ((FBTree)comp).getModel();
                else if (comp instanceof FBThumbTable) model = ((FBThumbTable)comp).getTreeModel();
                // Several windows can share the same listener type. Only the model behind the
                // component now showing may post a selection event.
                if (_dtm != model) return;
                ViewNode vn = (ViewNode)_dtm.getRoot();
                postViewNodeSelectionEvt(vn);
            }
        }
    }

    private FBTree createFBTree(TreeModel model, FBHelper helper)
    {
        FBTree fbTree = new FBTree(model, helper);
        addListenersToTree(fbTree);
        // The root is hidden, so its children appear as top-level rows. Root handles give them
        // expand controls.
        fbTree.setShowsRootHandles(true);
        fbTree.setRootVisible(false);
        return fbTree;
    }

    public ViewNode getViewNodeForResource(ObjectId serverId, ObjectId resourceId)
    {
        return getViewNodeForResource(serverId, resourceId, false);
    }

    public ViewNode getViewNodeForResource(ObjectId serverId, ObjectId resourceId, boolean quiet)
    {
        // Keys are the server id string followed directly by the resource id string. Every put
        // into _resourceIdToNodeId must build the key the same way.
        ObjectId nodeId = (ObjectId)_resourceIdToNodeId.get(serverId.toString() + resourceId.toString());
        if (nodeId == null) {
            if (!quiet) System.err.println("No ViewNode found for resource (" + resourceId + ")");
            return null;
        }
        return getViewNode(nodeId);
    }

    public HomeFolderNode getHomeFolderNode(ObjectId serverId, ObjectId folderId)
    {
        // Only the direct children of the home folders root are searched. Children that are not
        // HomeFolderNodes are skipped, and the method returns null when nothing matches.
        Enumeration kids = _homeFoldersRoot.children();
        while (kids.hasMoreElements()) {
            ViewNode kid = (ViewNode)kids.nextElement();
            if (kid instanceof HomeFolderNode) {
                HomeFolderNode hf = (HomeFolderNode)kid;
                if (hf._serverId.equals(serverId) && hf._folderId.equals(folderId)) return hf;
            }
        }
        return null;
    }

    private class HandleNodeExpandedThread extends Thread
    {
        private TreeExpansionEvent _evt;
        
        public HandleNodeExpandedThread(TreeExpansionEvent evt)
        {
            _evt = evt;
        }
        
        /**
         * Reads _fbHelper when the thread runs, so it uses whichever helper is current at that
         * time.
         */
        public void run()
        {
            System.out.println("calling fbHelper.handleNodeExpanded");
            _fbHelper.handleNodeExpanded(_evt);
        }
    }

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

    private FolderNode constructFolderNode(ObjectId serverId, ObjectId folderResourceId, int home)
        throws Exception
    {
        ViewNode vn;
        // first know the whole tree structure up to the root, stopping at the first node already cached
        Iterator it = _folderFetcher.getParentResourceInfos(serverId, null, folderResourceId).iterator();
        FolderNode fn = new FolderNode((ResourceInfo)it.next(), null, new ObjectId(), null);
        ViewNode topNode = fn;
        addViewNodeToCache(fn);
        boolean foundOne = false;
        // Builds the chain from child to parent. Each new node is cached and linked to its parent
        // by both setParent and _parentId. The loop stops at the first folder or place node that
        // is already cached, and that node is reused, not re-cached.
        while (!foundOne && it.hasNext()) {
            Object nextObj = it.next();
            if (nextObj instanceof ResourceInfo) {
                ResourceInfo ri = (ResourceInfo)nextObj;
                ObjectId nodeId = (ObjectId)_folderIdToNodeId.get(ri.getCachedServerId().toString() +
                                                                  ri.getResourceId().toString());
                if (nodeId == null) {
                    vn = new FolderNode(ri, null, new ObjectId(), null);
                }
                else {
                    foundOne = true;
                    vn = getViewNode(nodeId);
                }
            }
            else {
                // Any element that is not a ResourceInfo must be a PlaceInfo. Place nodes are
                // looked up by server id.
                PlaceInfo pi = (PlaceInfo)nextObj;
                vn = getPlaceNode(pi.getServerInfoRef().getServerId());
                if (vn == null) {
                    vn = new PlaceNode(pi, _upPlaceIcon, new ObjectId());
                }
                else {                    
                    foundOne = true;
                }
            }
            if (!foundOne) addViewNodeToCache(vn);
            topNode.setParent(vn);
            topNode._parentId = vn.getId();
            topNode = vn;
        }

        // attach the new chain to the my view root
        if (home == 1 && !foundOne) {
            topNode.setParent(_rootNodeMyView);
            topNode._parentId = _rootNodeMyView.getId();
        }

        return fn;
    }

    // views: 1 = my view, 2 = home folders, 3 = places, 4 = favorites, 5 = history
    private FolderBrowserWnd constructFolderBrowserWnd(ViewNode vn, boolean folderLoad, int view, int sort,
                                                    boolean showNonPrefs, boolean showThumbs, ObjectId rId)
        throws Exception
    {
        JTree tree = null;

        if (view != MY_VIEW && view != PLACES_VIEW &&
            view != HISTORY_VIEW && view != FAVORITES_VIEW && view != 2) {
            System.err.println("constructFolderBrowserWnd: unknown view: " + view);
            return null;
        }
        
        FolderBrowserWnd fbw = (FolderBrowserWnd)_core.createWnd("FolderBrowserWnd", false);
        
        if (view != HISTORY_VIEW && view != FAVORITES_VIEW) {
            fbw.setMenuItemEnableVote(_thisModule, "File/Open", true);
            fbw.setMenuItemEnableVote(_thisModule, "File/Print...", true);
            String menuStr = "Window/ArrangeIconsBy/";
            if (sort == 0) {
                menuStr += "Name";
            }
            else if (sort == 1) {
                menuStr += "Type";
            }
            else if (sort == 2) {
                menuStr += "Modified";
            }
            fbw.setMenuItemState(_thisModule, menuStr, true);
        }
        
        FBHelper fbHelper = new FBHelper(_core, _thisModule, fbw, _mapper, _cmapSettings);
        // Requires a helper from an earlier window or setup. _fbHelper starts as null, and this
        // line would then throw.
        fbHelper.setLocalInfo(_fbHelper.getLocalInfo());
        
        boolean expanded = true;
        
        if (view == MY_VIEW) {        
            DefaultTreeModel model = new SortableTreeModel(vn, sort);
            model.addTreeModelListener(new RootNodeChangedListener(model));
            // The model is added to the shared list before its peer listener is attached, so the
            // list the listener receives already includes this model.
            _myViewTreeModels.addElement(model);
            model.addTreeModelListener(new PeerTreeModelListener(_myViewTreeModels));
            tree = new FBTree(model, fbHelper);
            
            if (vn instanceof FolderNode) expanded = ((FolderNode)vn).isExpanded();
            else if (vn instanceof PlaceNode) expanded = ((PlaceNode)vn).isExpanded();

            // A placeholder child is added when a load is requested, or when the node was never
            // expanded and has no children yet. Without it, a collapsed leaf would show no expand
            // handle.
            if (folderLoad || (!expanded && vn.getChildCount() == 0)) {
                LoadingNode lNode = new LoadingNode(model);
                invokeAndWait(new InsertNodeRunnable(model, lNode, vn, 0));
            }
            addListenersToTree(tree);

            tree.setShowsRootHandles(true);
            tree.setRootVisible(false);
            if (showThumbs) {
                fbw.buildScrollPane(createThumbTable(model, fbHelper), model, view);
                fbw.setThumbnailView(true);
                fbw.setMenuItemState(this, "Window/View/Thumbnails", true);
            }
            else {
                fbw.buildScrollPane(tree, view);
                fbw.setMenuItemState(this, "Window/View/Tree", true);
            }
        }
        else if (view == PLACES_VIEW || view == 2) {
            
            // MyPlacesTreeModel drops non-preferred places. A node on a non-preferred server would
            // be invisible there, so the unfiltered places tree is forced on instead.
            if (!showNonPrefs) {
                ServerInfo si = null;
                if (vn instanceof FolderNode) {
                    ObjectId servId = ((FolderNode)vn).getResourceInfo().getCachedServerId();
                    si = ServerList.getServerList().getServerInfo(servId);
                }
                else if (vn instanceof PlaceNode) {
                    si = ((PlaceNode)vn).getServerInfo();
                }
                if (si != null && !si.isPreferred()) showNonPrefs = true;
            }
            
            SortableTreeModel myPlacesModel, placesModel, homeFoldersModel;
            if (showNonPrefs) {
                myPlacesModel = new MyPlacesTreeModel(_rootNodePlacesView, sort);
                if (view == PLACES_VIEW) placesModel = new SortableTreeModel(vn, sort);
                else placesModel = new SortableTreeModel(_rootNodePlacesView, sort);
            }
            else {
                if (view == PLACES_VIEW) myPlacesModel = new MyPlacesTreeModel(vn, sort);
                else myPlacesModel = new MyPlacesTreeModel(_rootNodePlacesView, sort);
                placesModel = new SortableTreeModel(_rootNodePlacesView, sort);
            }
            if (view == 2) {
                if (vn instanceof FolderNode) {
                    // if the chosen folder is a home folder, use its home folder node
                    ObjectId servId = ((FolderNode)vn).getResourceInfo().getCachedServerId();
                    ObjectId folderId = ((FolderNode)vn).getResourceInfo().getResourceId();
                    HomeFolderNode hfNode = getHomeFolderNode(servId, folderId);
                    if (hfNode != null) vn = hfNode;
                }
                homeFoldersModel = new HomeFoldersTreeModel(vn, sort);
            }
            else {
                // When the chosen view is not home folders, this tab shows the shared home folders
                // root.
                homeFoldersModel = new HomeFoldersTreeModel((ViewNode)_homeFoldersModel.getRoot(), sort);
            }

            myPlacesModel.addTreeModelListener(new RootNodeChangedListener(myPlacesModel));
            placesModel.addTreeModelListener(new RootNodeChangedListener(placesModel));
            
            // All three models share one peer list, and each gets a peer listener. A change in one
            // tab can then be reflected in the others.
            _placesViewTreeModels.addElement(myPlacesModel);
            _placesViewTreeModels.addElement(placesModel);
            _placesViewTreeModels.addElement(homeFoldersModel);
            myPlacesModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
            placesModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
            homeFoldersModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
            
            JTree myPlacesTree = new FBTree(myPlacesModel, fbHelper);
            JTree placesTree = new FBTree(placesModel, fbHelper);
            JTree homeFoldersTree = new FBTree(homeFoldersModel, fbHelper);

            if (view == 2) tree = homeFoldersTree;
            else if (showNonPrefs) tree = placesTree;
            else tree = myPlacesTree;
            
            if (vn instanceof FolderNode) expanded = ((FolderNode)vn).isExpanded();
            else if (vn instanceof PlaceNode) expanded = ((PlaceNode)vn).isExpanded();

            if (folderLoad || (!expanded && vn.getChildCount() == 0)) {
                LoadingNode lNode = new LoadingNode(placesModel);
                invokeAndWait(new InsertNodeRunnable(placesModel, lNode, vn, 0));
            }

            addListenersToTree(myPlacesTree);
            addListenersToTree(placesTree);
            addListenersToTree(homeFoldersTree);

            myPlacesTree.setShowsRootHandles(true);
            placesTree.setShowsRootHandles(true);
            homeFoldersTree.setShowsRootHandles(true);
            
            myPlacesTree.setRootVisible(false);
            placesTree.setRootVisible(false);
            homeFoldersTree.setRootVisible(false);
            
            fbw.buildPlacesView(myPlacesTree, placesTree, homeFoldersTree, view, !showNonPrefs);
            if (showThumbs) {
                fbw.setPlacesComponents(createThumbTable(myPlacesModel, fbHelper), createThumbTable(placesModel, fbHelper), createThumbTable(homeFoldersModel, _fbHelper));
                fbw.setThumbnailView(true);
                fbw.setMenuItemState(this, "Window/View/Thumbnails", true);
            }
            else {
                fbw.setMenuItemState(this, "Window/View/Tree", true);
            }
        }
        else if (view == HISTORY_VIEW) {
            fbw.buildScrollPane(createHistoryTable(fbw));
        }
        else if (view == FAVORITES_VIEW) {
            fbw.buildScrollPane(createFavoritesTree(), FAVORITES_VIEW);
        }

        // The window list and the helper list are appended together, so index i refers to the same
        // window in both. _maxWndIndex only grows.
        synchronized (_folderBrowserWnds) {
            _folderBrowserWnds.addElement(fbw);
            _fbHelpers.addElement(fbHelper);
            _maxWndIndex++;
        }
        
        // fetch thumbnails for the node's children
        if (showThumbs) {
            if (expanded && vn != null) fbHelper.startGetThumbnails(vn.getChildRIs(), view);
        }

        // setSize replaces the packed size. Windows are 360 wide with thumbnails, 245 wide
        // without, and 585 high in both cases.
        fbw.pack();
        if (showThumbs) {
            fbw.setSize(FOLDER_BROWSER_WND_THUMBWIDTH, FOLDER_BROWSER_WND_HEIGHT);
        }
        else {
            fbw.setSize(FOLDER_BROWSER_WND_WIDTH, FOLDER_BROWSER_WND_HEIGHT);
        }
        // Cascades each new window by 10 pixels per window created so far. For example, the third
        // window goes to (105, 130).
        fbw.setLocation(FOLDER_BROWSER_WND_POSX + (_maxWndIndex * NEW_WINDOW_OFFSET_X), FOLDER_BROWSER_WND_POSY + (_maxWndIndex * NEW_WINDOW_OFFSET_Y));
        fbw.setVisible(true);

        // The newest window's helper becomes the current one, and HandleNodeExpandedThread and the
        // code below use it.
        _fbHelper = fbHelper;
        BasicMod.setActiveCoreWnd(fbw);
        
        if (tree != null) {
            final JTree t = tree;
            final ViewNode node = vn;
            final ObjectId resId = rId;
            final boolean isExpanded = expanded;
            invokeAndWait(new Runnable() {
                public void run() {
                    TreeNode[] nodePath = ((DefaultTreeModel)t.getModel()).getPathToRoot(node);
                    if (nodePath != null && nodePath.length > 0) {
                        TreePath tp = new TreePath(nodePath);
                        // If the tree already shows the path as expanded, no expansion event
                        // fires. When the node itself has not been expanded yet, its children are
                        // loaded directly on a background thread to keep the event thread free.
                        if (!t.isExpanded(tp)) t.expandPath(tp);
                        else if (!isExpanded) {
                            TreeExpansionEvent evt = new TreeExpansionEvent(t, tp);
                            (new HandleNodeExpandedThread(evt)).start();
                        }
                    }
                    else {
                        // A null or empty path means the node is not reachable from this model's
                        // root.
                        System.err.println("Problem expanding nodePath the correct way, trying alternatives");
                        TreePath tp = new TreePath(node);
                        t.expandPath(tp);
                        tp = new TreePath(node.getPath());
                        t.expandPath(tp);
                    }
                }
            });
            if (resId != null) {
                _fbHelper.openNode(node);
                ObjectId serverId = null;
                // The server id comes from the node's type. Anything that is neither a place nor a
                // folder is treated as belonging to the local root.
                if (node instanceof PlaceNode) serverId = new ObjectId(((PlaceNode)node).getServerInfo().getServerId());
                else if (node instanceof FolderNode) serverId = ((FolderNode)node).getResourceInfo().getCachedServerId();
                else serverId = _localRootResourceInfo.getCachedServerId();
                ObjectId nodeId = (ObjectId)_resourceIdToNodeId.get(serverId.toString() + resId.toString());
                if (nodeId == null) {
                    // Fails if the resource is not in the node map once openNode has run.
                    throw new Exception("constructFolderBrowserWnd: can't find viewNode for resourceId " + resId);
                }
                ViewNode foundNode = getViewNode(nodeId);
                TreeNode[] nodePath = ((DefaultTreeModel)t.getModel()).getPathToRoot(foundNode);
                // The found node is selected only if it lies in this tree's model.
                if (nodePath != null && nodePath.length > 0) {
                    TreePath tp = new TreePath(nodePath);
                    t.scrollPathToVisible(tp);
                    t.setSelectionPath(tp);
                }
            }
        }
        return fbw;
    }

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
            invokeAndWait(new InsertNodeRunnable(
                _favoritesTreeModel,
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
				CopyViewNodesEvt cnE = new CopyViewNodesEvt(_thisModule, viewNodes, sdpn.getId(), _isCut);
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
						message = _i18N.getString("errorMovingResourcesTo", new String[] {sdpn.getLabel()});	//NON_NLS
					}
					else
					{
						title = _i18N.getString("copyError");
						message = _i18N.getString("errorCopyingResourcesTo", new String[] { sdpn.getLabel()});	//NON_NLS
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

  /**
   * Opens the properties dialog for the selected node and saves the changes. A place edits its
   * project ACL, and a resource takes the branch for its MIME type: URL, project, cmap, alias or
   * any other. Each save step reports its own failure and the method continues.
   */
  public void handleEditProperties(BaseEvt baseEvt) throws Exception
  {
    ViewNode selectedNode = getViewNode(_selectedNodeInfo._viewNodeId);
    CoreProgressDialog progressDlg = null;
    try
    {
      if (selectedNode instanceof PlaceNode)
      {
        // No place info means there is nothing to edit, so the method returns quietly without any
        // dialog.
        PlaceInfo placeInfo = getPlaceInfoNoXcp( (PlaceNode) selectedNode, null);
        if (placeInfo == null)
        {
          return;
        }

        ResourceInfo rootFolderInfo = placeInfo.getRootFolderInfo();
        PlacePropertiesDialog placePropertiesDlg = new PlacePropertiesDialog(
            placeInfo.getServerInfoRef().getServerName(),
            placeInfo.getServerInfoRef().getDescription(),
            placeInfo.getServerInfoRef().getHostName(),
            placeInfo.getServerInfoRef().getPortNumber(),
            placeInfo.getServerInfoRef().getServerURL(),
            placeInfo.getServerInfoRef().getServerVersion(),
            new Date(placeInfo.getServerInfoRef().getDateOfReg()),
            placeInfo.getServerInfoRef().getServerNews(),
            rootFolderInfo.getCachedServerId(),
            rootFolderInfo.getResourceId(),
            new FolderFetcher(_core, _thisModule), //folderFetcher
            _folderBrowserWnd);
        placePropertiesDlg.centerOnScreen();

        // Only result 1 goes on to save. Any other result leaves the place unchanged.
        if (placePropertiesDlg.showDlg() == 1)
        {
          PlacePropertiesDialog.Properties inputs = placePropertiesDlg.getInput();
          // The ACL is sent only when the dialog returns one and it differs from the original, so
          // an untouched ACL causes no server call.
          if ( (inputs._projectAclInfo != null) &&
              !inputs._origProjectAclInfo.equals(inputs._projectAclInfo))
          {
            progressDlg = new CoreProgressDialog(
                _i18N.getString("setResourceInfoTitle"),
                _i18N.getString("setResourceInfoText", new String[]
                                { placeInfo.getServerInfoRef().getServerName()}),
                _i18N.getString("setProjectACL"), 1, _folderBrowserWnd, true);
            progressDlg.showDialog(1, true, 1);
            // Runs before the server call and outside its try, so the account manager is updated
            // even if setProjectAclInfo fails.
            updateAccountManagerInfo(inputs._origProjectAclInfo,
                                     inputs._projectAclInfo);
            try
            {
              _fbHelper.setProjectAclInfo(inputs._projectAclInfo,
                                          rootFolderInfo.getCachedServerId(),
                                          rootFolderInfo.getResourceId(),
                                          "guest", "guest", null);
              progressDlg.dispose();
            }
            catch (Exception ex)
            {
              progressDlg.dispose();
              _fbHelper.showException(_i18N.getString("setProjectACLErrorTitle"),
                                  _i18N.getString("setProjectACLErrorText",
                  new String[]
                  {placeInfo.getServerInfoRef().getServerName()}), ex, false);
            }

          }
        }
      }
      else
      {
        // Edits go to this clone, not to the selection's own info object. A cancelled or failed
        // edit therefore leaves the selection's values as they were.
        ResourceInfo resourceInfo = (ResourceInfo) _selectedNodeInfo._resourceInfo.
            clone();

        // Built from the name before any edits. Progress and error texts in the project, cmap,
        // alias and default branches therefore show the old name, while the URL branch's error
        // texts rebuild the name after renaming.
        String fullName = resourceInfo.getResourceName() +
            Mapper.getFileExtension(resourceInfo.getResourceMIMETypeRef());

        if (resourceInfo.getResourceMIMETypeRef().equals(new MIMEType("text",
            "x-url")))
        { //it's a url
          CoreProgressDialog gettingURLProgressDialog = new CoreProgressDialog(
              _i18N.getString("gettingURLTitle"),
              _i18N.getString("gettingURLText", new String[]
                              {resourceInfo.getResourceName()}), "", 1,
              _folderBrowserWnd, true);
          gettingURLProgressDialog.showDialog(1, true, 1);
          String url = null;
          try
          {
            // The URL lives in the resource content, not in its info, so it is fetched separately
            // before the dialog opens.
            url = _fbHelper.getURLInURLResource(resourceInfo.getCachedServerId(),
                                            resourceInfo.getCachedProjectId(),
                                            resourceInfo.getResourceId());
            gettingURLProgressDialog.dispose();
          }
          catch (Exception ex)
          {
            // The progress dialog is closed before the error appears. A fetch failure ends the
            // edit without opening the URL dialog.
            gettingURLProgressDialog.dispose();
            _fbHelper.showException(_i18N.getString("gettingURLErrorTitle"),
                                _i18N.getString("gettingURLErrorText", new String[]
                                                { resourceInfo.getResourceName()}),
                                ex, false);
            return;
          }
          if (url == null)
          {
            CoreOptionPane.showMessage(_folderBrowserWnd,
                                       _i18N.getString("missingURLTitle"),
                                       _i18N.getString("missingURLText", new String[]
                                                       {resourceInfo.getResourceName()}),
                                       0);
            // A missing URL becomes "" so the dialog gets a string and newURL.equals(url) below
            // cannot see null. Any URL the user types then counts as a change.
            url = "";
          }

          Vector keywords = resourceInfo.getKeywords();
          URLDialog urlDlg = new URLDialog(resourceInfo.getResourceName(), url,
                                           resourceInfo.getResourceDescription(),
                                           keywords, resourceInfo.getResourceCreator(),
                                           resourceInfo.getTimeResourceAddedRef(),
                                           resourceInfo.getTimeResourceModifiedRef(),
                                           _folderBrowserWnd);
          urlDlg.setTitle(_i18N.getString("editURL"));
          urlDlg.setModal(true);
          SysUtils.centerDialog(urlDlg);
          // A cancel returns before anything is changed or sent.
          if (urlDlg.showDlg() != URLDialog.OK_SELECTED)
          { //user cancelled
            return;
          }
          String urlTitle = urlDlg.getURLTitle();
          String newURL = urlDlg.getURL();
          String newDesc = urlDlg.getDescription();
          Vector newKeywords = urlDlg.getKeywords();
          MIMEType mimeType = urlDlg.getMIMEType();
          MIMEType urlResourceMIMEType = new MIMEType("text", "x-url");
          // A change of MIME type alone counts as a change. If the type is switched away from
          // text/x-url, only the info is saved and the new URL is ignored.
          if ( (urlTitle.equals(resourceInfo.getResourceName())) &&
              (newDesc.equals(resourceInfo.getResourceDescription())) &&
              (mimeType.equals(urlResourceMIMEType)) &&
              (newURL.equals(url)) &&
              (newKeywords.equals(keywords)))
          { //nothing changed
            return;
          }

          resourceInfo.setResourceName(urlTitle);
          resourceInfo.setResourceMIMETypeRef(mimeType);
          resourceInfo.setResourceDescription(newDesc);
          resourceInfo.setKeywords(newKeywords);

          progressDlg = new CoreProgressDialog(_i18N.getString(
              "setResourceInfoTitle"),
                                               _i18N.getString(
              "setResourceInfoText", new String[]
              {
                               fullName}), "", 1, _folderBrowserWnd, true);
          progressDlg.showDialog(1, true, 1);

          try
          {
            // The info is saved before the URL content. If saveResource then fails, the renamed
            // info stays on the server with the old URL.
            _fbHelper.setResourceInfo(resourceInfo);

            if ( (mimeType.equals(urlResourceMIMEType)) &&
                (!newURL.equals(url)))
            { //save the new URL
              // The new URL is saved as the resource content through the file from
              // createAliasURLFile. This happens only when the type is still text/x-url and the
              // URL differs.
              File urlFile = _fbHelper.createAliasURLFile(newURL);
              _fbHelper.saveResource(resourceInfo.getCachedServerId(),
                                 resourceInfo.getCachedProjectId(),
                                 resourceInfo, SysUtils.toURL(urlFile), true,
                                 null, "", false);
            }
            progressDlg.dispose();

          }
          catch (Exception ex)
          {
            progressDlg.dispose();
            // ResioXcp code 37 gets the duplicate-name message with the new name. Every other
            // failure goes through showException.
            if (ex instanceof ResioXcp &&
                (((ResioXcp) ex).getCode() == 37))
            {
              CoreOptionPane.showMessage(_folderBrowserWnd, _i18N.getString("renameDuplicateTitle"),_i18N.getString("renameDuplicateResourceText", new String[]{resourceInfo.getResourceName() +
                  Mapper.getFileExtension(resourceInfo.getResourceMIMETypeRef())}), 2);
            }
            else
            {
              _fbHelper.showException(_i18N.getString("setResourceInfoErrorTitle"),
                                  _i18N.getString("setResourceInfoErrorText",
                  new String[] {resourceInfo.getResourceName() +
                  Mapper.getFileExtension(resourceInfo.getResourceMIMETypeRef())}), ex, false);
            }
          }
          // The URL branch ends here so none of the other type branches run.
          return;
        }
        else if (resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
        {
          // Read before any setter runs, so it still holds the stored root map when compared with
          // the dialog's choice.
          ResourceReference origRootMapRef = (ResourceReference) resourceInfo.get("rootMapRef");
          ResourceReference mapKMRef = new ResourceReference(resourceInfo.getCachedServerId(),
              resourceInfo.getCachedProjectId(), resourceInfo.getResourceId());
          // Captured before the dialog so a toggle can be detected. setUserHomeFolder runs only
          // when the value actually changes.
          boolean isHomeFolder = _homeFoldersHelper.isHomeFolder(resourceInfo.getCachedServerId(), resourceInfo.getResourceId());
          EditLinkDialog editDlg = new EditLinkDialog(
              resourceInfo.getResourceName(),
              resourceInfo.getResourceMIMETypeRef().toString(),
              resourceInfo.getResourceOtherTypeInfo(),
              resourceInfo.getResourceDescription(),
              resourceInfo.getKeywords(),
              resourceInfo.getResourceCreator(),
              resourceInfo.getTimeResourceAddedRef(),
              resourceInfo.getTimeResourceModifiedRef(),
              0L, //resourceSize
              new FolderFetcher(_core, _thisModule), //folderFetcher
              mapKMRef,
              origRootMapRef,
              isHomeFolder,
              _folderBrowserWnd);
          SysUtils.centerDialog(editDlg);
          if (editDlg.showDlg() == 1)
          {
            EditLinkDialog.Properties inputs = editDlg.getInput();
            // The project ACL is updated first. Its progress dialog is then reused by the root-map
            // and property steps below.
            if ( (inputs._projectAclInfo != null) &&
                !inputs._origProjectAclInfo.equals(inputs._projectAclInfo))
            {
              progressDlg = new CoreProgressDialog(_i18N.getString(
                  "setResourceInfoTitle"),
                                                   _i18N.getString(
                  "setResourceInfoText", new String[] {fullName}),
                  _i18N.getString("setProjectACL"), 1, _folderBrowserWnd, true);
              progressDlg.showDialog(1, true, 1);
              updateAccountManagerInfo(inputs._origProjectAclInfo,
                                       inputs._projectAclInfo);
              try
              {
                _fbHelper.setProjectAclInfo(inputs._projectAclInfo,
                                            resourceInfo.getCachedServerId(),
                                            resourceInfo.getResourceId(),
                                            "guest", "guest", null);
              }
              catch (Exception ex)
              {
                _fbHelper.showException(_i18N.getString("setProjectACLErrorTitle"),
                                    _i18N.getString("setProjectACLErrorText",
                    new String[]
                    {resourceInfo.getResourceName()}), ex, true);
              }
            }

            // setUserHomeFolder runs only when the checkbox differs from the state read before the
            // dialog.
            if (isHomeFolder != inputs._homeFolder)
            {
              setUserHomeFolder(resourceInfo, inputs._homeFolder);
            }

            boolean rootMapHasChanged = false;
            boolean unmarkOldRootMap = false;
            boolean markNewRootMap = false;

            // Root-map transitions: none to a reference marks the new map only, a reference to
            // none unmarks the old map only, one reference to a different one does both, and an
            // equal reference does neither. Any change also forces the project's own info to be
            // saved below.
            if (origRootMapRef == null)
            {
              if (inputs._rootMapRef != null)
              {
                rootMapHasChanged = true;
                markNewRootMap = true;
              }
            }
            else
            {
              if (inputs._rootMapRef == null)
              {
                rootMapHasChanged = true;
                unmarkOldRootMap = true;
              }
              else if (!origRootMapRef.equals(inputs._rootMapRef))
              {
                rootMapHasChanged = true;
                unmarkOldRootMap = true;
                markNewRootMap = true;
              }
            }

            // The old map loses its rootMapKMRef entry before the new map gets one. Each step
            // catches its own failure, so a failed unmark does not stop the mark or the final
            // save.
            if (unmarkOldRootMap)
            {
              // The shared progress dialog is created lazily by whichever step needs it first.
              // Later steps only change its lower message, and the finally block disposes it once.
              if (progressDlg == null)
              {
                progressDlg = new CoreProgressDialog(_i18N.getString(
                    "setResourceInfoTitle"),
                                                     _i18N.getString(
                    "setResourceInfoText", new String[]
                    {fullName}),
                                                     _i18N.getString(
                    "unmarkOldRootMap"), 1, _folderBrowserWnd, true);
                progressDlg.showDialog(1, true, 1);
              }
              else
              {
                progressDlg.updateLowerMessage(_i18N.getString(
                    "unmarkOldRootMap"));
              }
              try
              {
                ResourceInfo oldRootResInfo = _fbHelper.getResourceInfo(
                    origRootMapRef.getServerId(), origRootMapRef.getProjectId(), origRootMapRef.getResourceId(),
                    "guest", "guest", null);
                oldRootResInfo.remove("rootMapKMRef");
                _fbHelper.setResourceInfo(oldRootResInfo);
              }
              catch (Exception ex)
              {
                // A ResioXcp with code 39 is swallowed silently here. Any other failure, including
                // one that is not a ResioXcp, is shown to the user.
                if (!(ex instanceof ResioXcp) ||
                    (((ResioXcp) ex).getCode() != 39))
                { //error code 39 is not reported
                  _fbHelper.showException(_i18N.getString(
                      "unmarkOldRootMapErrorTitle"),
                                          _i18N.getString(
                      "unmarkOldRootMapErrorText", new String[] {
                      resourceInfo.getResourceName()}), ex, true);
                }
              }
            }

            if (markNewRootMap)
            {
              if (progressDlg == null)
              {
                progressDlg = new CoreProgressDialog(_i18N.getString(
                    "setResourceInfoTitle"),
                                                     _i18N.getString(
                    "setResourceInfoText", new String[]
                    {fullName}),
                                                     _i18N.getString(
                    "markRootMap"), 1, _folderBrowserWnd, true);
                progressDlg.showDialog(1, true, 1);
              }
              else
              {
                progressDlg.updateLowerMessage(_i18N.getString("markRootMap"));
              }
              try
              {
                ResourceInfo newRootResInfo = _fbHelper.getResourceInfo(
                    inputs._rootMapRef.getServerId(), inputs._rootMapRef.getProjectId(), inputs._rootMapRef.
                    getResourceId(), "guest", "guest", null);
                // The new root map stores a back-reference to this project, so the project and its
                // root map each point at the other.
                newRootResInfo.put("rootMapKMRef", mapKMRef);
                _fbHelper.setResourceInfo(newRootResInfo);
              }
              catch (Exception ex)
              {
                _fbHelper.showException(_i18N.getString("markRootMapErrorTitle"),
                                    _i18N.getString("markRootMapErrorText",
                    new String[]
                    {resourceInfo.getResourceName()}), ex, true);
              }
            }

            // rootMapHasChanged forces this save even when every dialog field is unchanged,
            // because the project's rootMapRef entry must still be written or removed.
            if ( (!inputs._resourceName.equals(resourceInfo.getResourceName())) ||
                (!inputs._resourceMIMEType.equals(resourceInfo.
                                                 getResourceMIMETypeRef().
                                                 toString())) ||
                (SysUtils.compareStrings(inputs._resourceOtherTypeInfo,
                                         resourceInfo.getResourceOtherTypeInfo()) !=
                 0) ||
                (!inputs._description.equals(resourceInfo.
                                             getResourceDescription())) ||
                (!inputs._keywords.equals(resourceInfo.getKeywords())) ||
                rootMapHasChanged)
            {
              resourceInfo.setResourceName(inputs._resourceName);
              resourceInfo.setResourceMIMETypeRef(new MIMEType(inputs.
                  _resourceMIMEType));
              resourceInfo.setResourceOtherTypeInfo(inputs.
                  _resourceOtherTypeInfo);
              resourceInfo.setResourceDescription(inputs._description);
              resourceInfo.setKeywords(inputs._keywords);
              // A cleared choice removes the rootMapRef entry rather than storing null.
              if (inputs._rootMapRef == null)
              {
                resourceInfo.remove("rootMapRef");
              }
              else
              {
                resourceInfo.put("rootMapRef", inputs._rootMapRef);
              }

              if (progressDlg == null)
              {
                progressDlg = new CoreProgressDialog(_i18N.getString(
                    "setResourceInfoTitle"),
                                                     _i18N.getString(
                    "setResourceInfoText", new String[] {fullName}),
                                                     _i18N.getString(
                    "updateProperties"),
                                                     1, _folderBrowserWnd, true);
                progressDlg.showDialog(1, true, 1);
              }
              else
              {
                progressDlg.updateLowerMessage(_i18N.getString("updateProperties"));
              }

              try
              {
                _fbHelper.setResourceInfo(resourceInfo);
              }
              catch (Exception ex)
              {
                _fbHelper.showException(_i18N.getString("setResourceInfoErrorTitle"),
                                    _i18N.getString("setResourceInfoErrorText",
                    new String[] {fullName}), ex, false);
              }
            }
          }
        }
        else if (resourceInfo.getResourceMIMETypeRef().getMajorType().equals(
            "x-cmap"))
        {
          String origAuthorName = resourceInfo.getResourceAuthor();
          String origAuthorOrg = resourceInfo.getResourceAuthorOrganization();
          String origAuthorEmail = resourceInfo.getResourceAuthorEmail();
          Locale origLocale = resourceInfo.getLocale();
          // When the author name is null, organization and email are reset to "" as well, so the
          // dialog shows empty fields and an untouched dialog compares equal below. If the name is
          // non-null, a null organization or email passes through unchanged, and equals against
          // null then always counts as a change.
          if (origAuthorName == null)
          {
            origAuthorName = "";
            origAuthorOrg = "";
            origAuthorEmail = "";
          }

          EditLinkDialog editDlg = new EditLinkDialog(
              resourceInfo.getResourceName(),
              resourceInfo.getResourceMIMETypeRef().toString(),
              resourceInfo.getResourceOtherTypeInfo(),
              resourceInfo.getResourceDescription(),
              resourceInfo.getKeywords(),
              resourceInfo.getResourceCreator(),
              resourceInfo.getTimeResourceAddedRef(),
              resourceInfo.getTimeResourceModifiedRef(),
              resourceInfo.getResourceSize(),
              origAuthorName,
              origAuthorOrg,
              origAuthorEmail,
              origLocale,
              _folderBrowserWnd);
          editDlg.centerOnCoreWnd();
          if (editDlg.showDlg() == 1)
          {
            EditLinkDialog.Properties inputs = editDlg.getInput();

            // Author, organization and email are compared against the normalized originals from
            // above, not the raw info values.
            if ( (!inputs._resourceName.equals(resourceInfo.getResourceName())) ||
                (!inputs._resourceMIMEType.equals(resourceInfo.
                                                 getResourceMIMETypeRef().
                                                 toString())) ||
                (SysUtils.compareStrings(resourceInfo.
                                         getResourceOtherTypeInfo(),
                                         inputs._resourceOtherTypeInfo) != 0) ||
                (!inputs._description.equals(resourceInfo.
                                             getResourceDescription())) ||
                (!inputs._keywords.equals(resourceInfo.getKeywords())) ||
                (!inputs._author.equals(origAuthorName)) ||
                (!inputs._organization.equals(origAuthorOrg)) ||
                (!inputs._email.equals(origAuthorEmail)) ||
                (!inputs._locale.equals(origLocale)))
            {
              resourceInfo.setResourceName(inputs._resourceName);
              resourceInfo.setResourceMIMETypeRef(new MIMEType(inputs.
                  _resourceMIMEType));
              resourceInfo.setResourceOtherTypeInfo(inputs.
                  _resourceOtherTypeInfo);
              resourceInfo.setResourceDescription(inputs._description);
              resourceInfo.setKeywords(inputs._keywords);
              resourceInfo.setResourceAuthorInfo(inputs._author,
                                                 inputs._email,
                                                 inputs._organization);
              // The locale is set only when some field differs. An unchanged dialog sends nothing
              // to the server.
              resourceInfo.setLocale(inputs._locale);

              if (progressDlg == null)
              {
                progressDlg = new CoreProgressDialog(_i18N.getString(
                    "setResourceInfoTitle"),
                                                     _i18N.getString(
                    "setResourceInfoText", new String[] {fullName}),
                                                     _i18N.getString(
                    "updateProperties"),
                                                     1, _folderBrowserWnd, true);
                progressDlg.showDialog(1, true, 1);
              }
              else
              {
                progressDlg.updateLowerMessage(_i18N.getString("updateProperties"));
              }

              try
              {
                _fbHelper.setResourceInfo(resourceInfo);
              }
              catch (Exception ex)
              {
                _fbHelper.showException(_i18N.getString("setResourceInfoErrorTitle"),
                                    _i18N.getString("setResourceInfoErrorText",
                    new String[] {fullName}), ex, false);
              }
            }
          }
        }
        else if (resourceInfo.getResourceMIMETypeRef().getMajorType().equals(
            "x-nlk-alias"))
        {
          // The target location is copied element by element into a new Vector for the dialog. A
          // missing entry yields an empty list.
          ExtVector origTargetLocation = (ExtVector) resourceInfo.get(ResourceInfo.
              ALIAS_TARGET_LOCATION_KEY);
          Vector targetLocation = new Vector();
          if (origTargetLocation != null)
          {
            Enumeration elements = origTargetLocation.elements();
            while (elements.hasMoreElements())
            {
              targetLocation.addElement(elements.nextElement());
            }
          }
          // Only name, description and keywords are compared and saved for an alias. The target
          // fields are passed for display but never written back.
          EditLinkDialog editDlg = new EditLinkDialog(
              resourceInfo.getResourceName(),
              resourceInfo.getResourceDescription(),
              resourceInfo.getKeywords(),
              resourceInfo.getResourceCreator(),
              resourceInfo.getTimeResourceAddedRef(),
              resourceInfo.getTimeResourceModifiedRef(),
              resourceInfo.getResourceSize(),
              (String) resourceInfo.get(ResourceInfo.ALIAS_TARGET_NAME_KEY),
              ( (MIMEType) resourceInfo.get(ResourceInfo.
                                            ALIAS_TARGET_MIMETYPE_KEY)).
              toString(),
              (String) resourceInfo.get(ResourceInfo.
                                        ALIAS_TARGET_OTHERTYPEINFO_KEY),
              targetLocation,
              _folderBrowserWnd);
          editDlg.centerOnCoreWnd();
          if (editDlg.showDlg() == 1)
          {
            EditLinkDialog.Properties inputs = editDlg.getInput();

            // Only these three fields decide whether an alias is saved.
            if ( (!inputs._resourceName.equals(resourceInfo.getResourceName())) ||
                (!inputs._description.equals(resourceInfo.
                                             getResourceDescription())) ||
                (!inputs._keywords.equals(resourceInfo.getKeywords())))
            {
              resourceInfo.setResourceName(inputs._resourceName);
              resourceInfo.setResourceDescription(inputs._description);
              resourceInfo.setKeywords(inputs._keywords);
              if (progressDlg == null)
              {
                progressDlg = new CoreProgressDialog(_i18N.getString(
                    "setResourceInfoTitle"),
                                                     _i18N.getString(
                    "setResourceInfoText", new String[] {fullName}),
                                                     _i18N.getString(
                    "updateProperties"),
                                                     1, _folderBrowserWnd, true);
                progressDlg.showDialog(1, true, 1);
              }
              else
              {
                progressDlg.updateLowerMessage(_i18N.getString("updateProperties"));
              }
              try
              {
                _fbHelper.setResourceInfo(resourceInfo);
              }
              catch (Exception ex)
              {
                _fbHelper.showException(_i18N.getString("setResourceInfoErrorTitle"),
                                    _i18N.getString("setResourceInfoErrorText",
                    new String[] {fullName}), ex, false);
              }
            }
          }
        }
        else
        {
          EditLinkDialog editDlg = new EditLinkDialog(
              resourceInfo.getResourceName(),
              resourceInfo.getResourceMIMETypeRef().toString(),
              resourceInfo.getResourceOtherTypeInfo(),
              resourceInfo.getResourceDescription(),
              resourceInfo.getKeywords(),
              resourceInfo.getResourceCreator(),
              resourceInfo.getTimeResourceAddedRef(),
              resourceInfo.getTimeResourceModifiedRef(),
              resourceInfo.getResourceSize(),
              resourceInfo.getLocale(),
              _folderBrowserWnd);
          editDlg.centerOnCoreWnd();
          if (editDlg.showDlg() == 1)
          {
            EditLinkDialog.Properties inputs = editDlg.getInput();

            // The default branch also compares the locale. Its info is saved only when at least
            // one field differs.
            if ( (!inputs._resourceName.equals(resourceInfo.getResourceName())) ||
                (!inputs._resourceMIMEType.equals(resourceInfo.
                                                 getResourceMIMETypeRef().
                                                 toString())) ||
                (SysUtils.compareStrings(resourceInfo.
                                         getResourceOtherTypeInfo(),
                                         inputs._resourceOtherTypeInfo) != 0) ||
                (!inputs._description.equals(resourceInfo.
                                             getResourceDescription())) ||
                (!inputs._keywords.equals(resourceInfo.getKeywords())) ||
                (!inputs._locale.equals(resourceInfo.getLocale())))
            {
              resourceInfo.setResourceName(inputs._resourceName);
              resourceInfo.setResourceMIMETypeRef(new MIMEType(inputs.
                  _resourceMIMEType));
              resourceInfo.setResourceOtherTypeInfo(inputs.
                  _resourceOtherTypeInfo);
              resourceInfo.setResourceDescription(inputs._description);
              resourceInfo.setKeywords(inputs._keywords);
              resourceInfo.setLocale(inputs._locale);

              if (progressDlg == null)
              {
                progressDlg = new CoreProgressDialog(_i18N.getString(
                    "setResourceInfoTitle"),
                                                     _i18N.getString(
                    "setResourceInfoText", new String[] {fullName}),
                                                     _i18N.getString(
                    "updateProperties"),
                                                     1, _folderBrowserWnd, true);
                progressDlg.showDialog(1, true, 1);
              }
              else
              {
                progressDlg.updateLowerMessage(_i18N.getString("updateProperties"));
              }
              try
              {
                _fbHelper.setResourceInfo(resourceInfo);
              }
              catch (Exception ex)
              {
                _fbHelper.showException(_i18N.getString("setResourceInfoErrorTitle"),
                                    _i18N.getString("setResourceInfoErrorText",
                    new String[] {fullName}), ex, false);
              }
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      // An exception whose message is exactly "cancelSelected" ends the edit quietly. Any other
      // exception is printed, and none is rethrown to the caller.
      if (ex.getMessage() != null && ex.getMessage().equals("cancelSelected"))
      {
        return;
      }
      ex.printStackTrace();
    }
    finally
    {
      // Whichever progress dialog is still referenced is disposed here on every exit path. The
      // URL-fetch dialog is separate and is closed in its own try and catch.
      if (progressDlg != null)
      {
        progressDlg.dispose();
      }
    }
  }

  /**
   * Returns the user's stored email, prompting until UserInfo accepts it. Returns null if the user
   * cancels the prompt. A stored null email starts the prompt with an empty field.
   */
  private String getUserEmailAddress()
  {
    UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
    String email = userInfo.getEmail();
    if (email == null)
    {
      email = "";
    }
    // A valid stored email skips the prompt entirely. An invalid one keeps re-asking with the last
    // entry prefilled.
    while (!UserInfo.isEmailAddressValid(email))
    {
      email = (String) JOptionPane.showInputDialog(_folderBrowserWnd.getFrame(), _i18N.getString("emailRequiredForHomeFolderText"),
          _i18N.getString("emailRequiredForHomeFolderTitle"), JOptionPane.
          PLAIN_MESSAGE, null, null, email);
      if (email == null)
      {
        return null;
      }
    }
    // email is non-null here, so a stored null email also counts as different and the entered
    // address is saved to the settings.
    if (!email.equals(userInfo.getEmail()))
    {
      userInfo.setEmail(email);
      UserInfo.setUserInfo(userInfo, _cmapSettings);
    }
    return email;
  }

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
				if (set && exc.getCode() == 26) {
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
		// replacement.
		if (homeFolderNode != null) {
			// If we already have a home folder node for this resource,
			// remove it; a new one is added below.
			try {
				invokeAndWait(new RemoveNodeRunnable(_homeFoldersModel, homeFolderNode));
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
				invokeAndWait(new RemoveNodeRunnable(_homeFoldersModel, _noHomeFolderNode));
			// The node is appended, then made the root of this model and of every window model
			// still rooted at the placeholder root. Windows already showing another root are left
			// unchanged.
			invokeAndWait(new InsertNodeRunnable(_homeFoldersModel, newHomeFolderNode, _homeFoldersRoot, _homeFoldersRoot.getChildCount()) {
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

  public static class NodeStructureChangedRunnable implements Runnable {
    public NodeStructureChangedRunnable (DefaultTreeModel model, TreeNode node)
    {
      _model = model;
      _node = node;
    }

    public void run()
    {
      _model.nodeStructureChanged (_node);
    }

    private DefaultTreeModel _model;
    private TreeNode _node;
  }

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
		invokeAndWait(new NodeStructureChangedRunnable(_homeFoldersModel, hFolderNode));
		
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
                        invokeAndWait(new InsertNodeRunnable(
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
	                				invokeAndWait(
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

    public void handleSaveResourceRepEvt(BaseEvt a_evt) throws Exception {
        SaveResourceRepEvt l_evt = (SaveResourceRepEvt) a_evt;
        if (l_evt._exception != null)
            return;

        if (l_evt._resourceInfo != null) {
            ViewNode l_node;
            ObjectId l_viewNodeId;

            ResourceInfo l_resourceInfo = l_evt._resourceInfo;

            // Clear the thumbnail because the resource was saved, so need to do
            // a get thumbnails on it
            l_resourceInfo.clearThumbnail();

            //If an open resource window shows this resource, add a history entry for it
            boolean l_skipMRU = false;
            // Saves of stylesheet types never produce a history entry.
            if (l_resourceInfo.getResourceMIMETypeRef() != null && l_resourceInfo.getResourceMIMETypeRef().getMajorType().indexOf("stylesheet") >= 0)
                l_skipMRU = true;

            if (!l_skipMRU) {
                // Null entries are dropped in place. The i-- keeps the loop from skipping the
                // element that shifts into slot i.
                for (int i = 0; i < _resWnds.size(); i++) {
                    ResourceWnd l_resWnd = (ResourceWnd) _resWnds.elementAt(i);
                    if (l_resWnd == null) {
                        _resWnds.removeElementAt(i);
                        i--;
                        continue;
                    }
                    if (l_resWnd.getResourceInfo() != null && l_resWnd.getResourceInfo().getResourceId().equals(l_resourceInfo.getResourceId())) {
                        Vector l_pathStrings = _folderFetcher.getFolderPathNoXcp(l_resourceInfo.getCachedServerId(), l_resourceInfo.getCachedProjectId(), l_resourceInfo.getResourceId(), false);
                        ResourceReference l_ref = new ResourceReference(l_resourceInfo.getCachedServerId(), l_resourceInfo.getCachedProjectId(), l_resourceInfo.getResourceId());

                        HistoryEntry l_histEntry = new HistoryEntry(l_ref, l_resourceInfo.getResourceName(), l_resourceInfo.getResourceMIMETypeRef(), l_pathStrings, new Date());
                        _historyList.addEntry(l_histEntry);

                        // Only the first window showing this resource gets a history entry, and
                        // that window is then dropped from _resWnds. A later save of the same
                        // resource adds no entry unless the window is put back in the list.
                        _resWnds.removeElementAt(i);
                        break;
                    }
                }
            }

            // view 1: local server (my view), view 3: other servers (places view)
            int l_view;
            // The view is chosen by server alone: the local root's server gives 1, any other
            // server gives 3. _localRootResourceInfo starts null and must be set before any reply
            // is handled.
            if (l_resourceInfo.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId()))
                l_view = 1;
            else
                l_view = 3;

            boolean l_tempEmptyCmap = false;

            ModuleEvt l_orignatingEvt = l_evt.getOriginatingEvt();
            if (l_orignatingEvt instanceof SaveResourceEvt) {
                //A "tempEmptyCmap" flag on the originating save suppresses the thumbnail fetch
                Object l_tmpEmptyCmap = ((SaveResourceEvt) l_orignatingEvt).getTrans("tempEmptyCmap");
                // equals on the literal is false for a missing or non-string value, so only the
                // exact string "true" sets the flag.
                if ("true".equals(l_tmpEmptyCmap))
                    l_tempEmptyCmap = true;
            }

            //Check to see if it's a resource or a folder
            // Get the hashed node id for the resource.
            ObjectId l_viewNodeIdForResource = (ObjectId) _resourceIdToNodeId.get(l_resourceInfo.getCachedServerId().toString() +
                                                                                  l_resourceInfo.getResourceId().toString());
            // A resource already in the tree is updated in place and the method returns, so it
            // never gets a second node.
            if (l_viewNodeIdForResource != null) {
                // This is an already known resource. Update the resourceInfo object
                // cached in the resourceNode.
                ResourceNode l_existingResourceNode = (ResourceNode) getViewNode(l_viewNodeIdForResource);
                ResourceInfo l_existingResourceInfo = l_existingResourceNode.getResourceInfo();

                _fbHelper.handleResourceInfoChanged(l_existingResourceNode, l_resourceInfo, false);

                if (!l_tempEmptyCmap && isThumbnailShowing(l_existingResourceNode, l_view)) {
                    Vector l_resourcesArray = new Vector(1);
                    l_resourcesArray.add(l_resourceInfo);
                    _fbHelper.startGetThumbnails(l_resourcesArray, l_view);
                }

                return;
            }

            // Not yet known as a resource; find the node of its parent folder.
            ObjectId l_viewNodeIdForParent = (ObjectId) _folderIdToNodeId.get(l_resourceInfo.getCachedServerId().toString() +
                                                                              l_resourceInfo.getCachedProjectId().toString());
            // With no mapped parent, nothing is added.
            if (l_viewNodeIdForParent == null)
                //Project may have not been loaded yet
                return;

            ViewNode l_parent = getViewNode(l_viewNodeIdForParent);
            // A mapped id with no node behind it means the table and the tree disagree, and that
            // is treated as an error.
            if (l_parent == null)
                throw new NullPointerException("FBMod::handleSaveResourceRepEvt:parent");

            boolean l_parentIsExpanded = true;
            // Only folder and place nodes have an expanded state. Any other parent counts as
            // expanded and gets the node at once.
            if ((l_parent instanceof FolderNode) || (l_parent instanceof PlaceNode)) {
                if (l_parent instanceof FolderNode) {
                    l_parentIsExpanded = ((FolderNode) l_parent).isExpanded();
                }
                else {
                    l_parentIsExpanded = ((PlaceNode) l_parent).isExpanded();
                }

                // A collapsed parent does not get the new node. If it has no children yet, a
                // LoadingNode goes in at index 0 so the tree still shows it as expandable. If it
                // already has children, nothing changes.
                if (!l_parentIsExpanded) {
                    if (l_parent.getChildCount() == 0) {
                        // If the folder is not expanded and the folder doiesn't already
                        // have a LoadingNode as its firstChild.
                        SortableTreeModel l_model;
                        DefaultMutableTreeNode l_rootNode;
                        if (l_view == 1) {
                            l_model = _myViewModel;
                            l_rootNode = _rootNodeMyView;
                        }
                        else {
                            l_model = _placesViewModel;
                            l_rootNode = _rootNodePlacesView;
                        }

                        LoadingNode l_loadingNode = new LoadingNode(l_model);

                        // Add the LoadingNode for the afore mentioned reasons.
                        Runnable l_InsertNodeRunnable = new InsertNodeRunnable(l_model,
                                l_loadingNode,
                                l_parent,
                                0);

                        // invokeAndWait blocks until the Swing thread has inserted the node.
                        invokeAndWait(l_InsertNodeRunnable);

                    }

                    return;
                }
            }

            // The folder is expanded, so go ahead and store the new node.
            ViewNode l_newNode = new ResourceNode(l_resourceInfo,
                                                  new ObjectId(),
                                                  l_viewNodeIdForParent);

            addViewNode(l_newNode, l_view);

            // The thumbnail is fetched only when some thumbnail-mode window shows this node, and
            // never for a save flagged tempEmptyCmap.
            if (!l_tempEmptyCmap && isThumbnailShowing(l_newNode, l_view)) {
                Vector l_resourcesArray = new Vector(1);
                l_resourcesArray.add(l_resourceInfo);
                _fbHelper.startGetThumbnails(l_resourcesArray, l_view);
            }
        }
    }

    /**
     * True when any window in thumbnail mode has a model for a_view whose root is a_node or has
     * a_node as a child, as isNodeChild decides. For view 3 the home folders model is checked as
     * well.
     */
    public boolean isThumbnailShowing(ViewNode a_node, int a_view) {
        for (FolderBrowserWnd l_wnd : (Vector<FolderBrowserWnd>) _folderBrowserWnds) {
            if (l_wnd.isThumbnailView()) {
                Vector l_modelsThisView = l_wnd.getViewModels(a_view);
                if (a_view == PLACES_VIEW) {
                    DefaultTreeModel l_homeFolders = l_wnd.getHomeFoldersModel();
                    if (l_homeFolders != null)
                        l_modelsThisView.add(l_homeFolders);
                }

                for (DefaultTreeModel l_model : (Vector<DefaultTreeModel>) l_modelsThisView) {
                    ViewNode l_splitRoot = (ViewNode) l_model.getRoot();
                    // Children of a home folder root hang under its folder node peer, so the peer
                    // is compared instead.
                    if (l_splitRoot instanceof HomeFolderNode && (((HomeFolderNode)l_splitRoot).getFolderNodePeer() != null)) {
                        l_splitRoot = ((HomeFolderNode)l_splitRoot).getFolderNodePeer();
                    }
                    if (l_splitRoot == a_node || l_splitRoot.isNodeChild(a_node))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * A failed create adds nothing. The helper is told of the home folder before its node is
     * added.
     */
    public void handleCreateDefaultUserHomeFolderRepEvt(CreateDefaultUserHomeFolderRepEvt a_evt) throws Exception {
        if (a_evt._exception != null)
            return;
        addHomeFolderToHelper(a_evt._resourceInfo);
        addHomeFolderNode(a_evt._resourceInfo);
    }

    /**
     * Follows the same flow as a save, except that the folder is added only under an expanded
     * parent and is then selected.
     */
    public void handleCreateFolderRepEvt(BaseEvt a_evt) throws Exception {
        CreateFolderRepEvt l_evt = (CreateFolderRepEvt) a_evt;
        if (l_evt._exception != null)
            return;

        if (l_evt._resourceInfo != null) {
            ResourceInfo l_resourceInfo = l_evt._resourceInfo;

            ObjectId l_viewNodeIdForParent = (ObjectId) _folderIdToNodeId.get(l_resourceInfo.getCachedServerId().toString() +
                                                                              l_resourceInfo.getCachedProjectId().toString());
            if (l_viewNodeIdForParent == null)
                //Project may have not been loaded yet
                return;
            ViewNode l_parent = getViewNode(l_viewNodeIdForParent);
            if (l_parent == null)
                throw new NullPointerException("FBMod::handleCreateFolderRepEvt:parent");

            boolean l_parentIsExpanded = true;
            int l_view;
            if (l_resourceInfo.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId()))
                l_view = 1;
            else
                l_view = 3;

            if ((l_parent instanceof FolderNode) || (l_parent instanceof PlaceNode)) {
                if (l_parent instanceof FolderNode) {
                    l_parentIsExpanded = ((FolderNode) l_parent).isExpanded();
                }
                else {
                    l_parentIsExpanded = ((PlaceNode) l_parent).isExpanded();
                }

                if (!l_parentIsExpanded) {
                    if (l_parent.getChildCount() == 0) {

                        // If the folder is not expanded and the folder doiesn't already
                        // have a LoadingNode as its firstChild.
                        SortableTreeModel l_model;
                        DefaultMutableTreeNode l_rootNode;
                        if (l_view == 1) {
                            l_rootNode = _rootNodeMyView;
                            l_model = _myViewModel;
                        }
                        else {
                            l_rootNode = _rootNodePlacesView;
                            l_model = _placesViewModel;
                        }

                        LoadingNode l_loadingNode = new LoadingNode(l_model);

                        // Add the LoadingNode for the afore mentioned reasons.
                        Runnable l_InsertNodeRunnable = new InsertNodeRunnable(l_model,
                                l_loadingNode,
                                l_parent,
                                0);

                        invokeAndWait(l_InsertNodeRunnable);
                    }
                    // Done.
                    return;
                }

            }

            // The folder is expanded, so go ahead and store the new node.
            ViewNode l_newNode = new FolderNode(l_resourceInfo,
                                                new Vector(),
                                                new ObjectId(),
                                                l_viewNodeIdForParent);
            addViewNode(l_newNode, l_view);
            selectNodeInWindow(l_newNode);
        }
    }

    /**
     * Unknown resources and nodes are ignored. When the changed node is the selected one, the menu
     * items are voted on again so they match the new info.
     */
    public void handleSetResourceInfoRepEvt(SetResourceInfoRepEvt a_evt) {
        ResourceInfo l_resourceInfo = a_evt._resourceInfo;
        if (l_resourceInfo != null) {
            // Get the hashed node id for the resource.
            ObjectId l_viewNodeIdForResource = (ObjectId) _resourceIdToNodeId.get(l_resourceInfo.getCachedServerId().toString() +
                                                                                  l_resourceInfo.getResourceId().toString());
            if (l_viewNodeIdForResource == null)
                return;

            // This is an already known resource. Update the resourceInfo object
            // cached in the resourceNode.
            ViewNode l_existingNode = getViewNode(l_viewNodeIdForResource);
            if (l_existingNode == null)
                return;

            _fbHelper.handleResourceInfoChanged(l_existingNode, l_resourceInfo);

            if (_selectedNodeInfo != null) {
                ObjectId l_selectedNodeId = _selectedNodeInfo._viewNodeId;

                if (l_existingNode.getId().equals(l_selectedNodeId))
                    voteOnMenuItems(l_existingNode, _selectedNodeInfo._isLocal);
            }
        }
    }

    /**
     * Waits five seconds before adding the node. If the sleep is interrupted, the trace is printed
     * and the node is added anyway.
     */
    private class AddViewNodeThread extends Thread {

        private ViewNode _vn;
        private int _view;

        public AddViewNodeThread(ViewNode a_vn, int a_view) {
            _vn = a_vn;
            _view = a_view;
        }

        public void run() {
            try {
                sleep(5000);
            }
            catch (Exception a_exc) {
                a_exc.printStackTrace();
            }

            addViewNode(_vn, _view);
        }

    }

    public void handleMoveResourceRepEvt(MoveResourceRepEvt a_evt) throws Exception {
        MoveResourceRepEvt l_evt = a_evt;
        if (l_evt._exception != null)
            return;

        // Copy the thumbnail before the old node is removed below. The lookup finds the source
        // node by its old server and resource id, and after removeViewNode that node is gone.
        boolean l_copiedOriginalThumbnail = copyOriginalThumbnail(l_evt._serverId, l_evt._resourceId, l_evt._resourceInfo);

        //Get the Node Id from the hashtable based on serverId/resourceId
        // and remove it.
        ObjectId l_oldNodeId = (ObjectId) _resourceIdToNodeId.get(l_evt._serverId.toString() + l_evt._resourceId.toString());
        if (l_oldNodeId != null) {
            ViewNode l_oldNode = getViewNode(l_oldNodeId);
            if (l_oldNode != null) {
                int l_oldView;
                ObjectId l_oldServerId;
                // The old node's own server decides which view it is removed from. Only folder and
                // resource nodes are expected here; anything else throws.
                if (l_oldNode instanceof FolderNode)
                    l_oldServerId = ((FolderNode) l_oldNode)._resourceInfo.getCachedServerId();
                else if (l_oldNode instanceof ResourceNode)
                    l_oldServerId = ((ResourceNode) l_oldNode)._resourceInfo.getCachedServerId();
                else
                    throw new NullPointerException("serverId");

                if (l_oldServerId.equals(_localRootResourceInfo.getCachedServerId()))
                    l_oldView = 1;
                else
                    l_oldView = 3;

                removeViewNode(l_oldNodeId, l_oldView);
            }
        }

        int l_view;
        if (l_evt._resourceInfo.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId()))
            l_view = 1;
        else
            l_view = 3;

        //Check to see if resource still exists, but is now at a different location
        ObjectId l_existingNodeId = (ObjectId) _resourceIdToNodeId.get(l_evt._resourceInfo.getCachedServerId().toString() +
                                                                       l_evt._resourceInfo.getResourceId().toString());
        if (l_existingNodeId != null) {
            ViewNode l_existingNode = getViewNode(l_existingNodeId);
            if (l_existingNode != null) {
                // This is an already known resource. Update the resourceInfo object
                // cached in the resourceNode.
                _fbHelper.handleResourceInfoChanged(l_existingNode, l_evt._resourceInfo, false);

                selectNodeInWindow(l_existingNode);

                if (!l_copiedOriginalThumbnail && isThumbnailShowing(l_existingNode, l_view)) {
                    Vector l_resourcesArray = new Vector(1);
                    l_resourcesArray.add(l_evt._resourceInfo);
                    _fbHelper.startGetThumbnails(l_resourcesArray, l_view);
                }

                return;
            }
        }

        // Not yet known as a resource; find the node of its parent folder.
        ObjectId l_viewNodeIdForParent = (ObjectId) _folderIdToNodeId.get(l_evt._resourceInfo.getCachedServerId().toString() +
                                                                          l_evt._resourceInfo.getCachedProjectId().toString());
        if (l_viewNodeIdForParent == null)
            //Project may have not been loaded yet
            return;

        ViewNode l_parent = getViewNode(l_viewNodeIdForParent);
        if (l_parent == null)
            throw new NullPointerException("FBMod::handleSaveResourceRepEvt:parent");

        SortableTreeModel l_model;
        DefaultMutableTreeNode l_rootNode;
        if (l_view == 1) {
            l_model = _myViewModel;
            l_rootNode = _rootNodeMyView;
        }
        else {
            l_model = _placesViewModel;
            l_rootNode = _rootNodePlacesView;
        }

        boolean l_parentIsExpanded = true;
        if ((l_parent instanceof FolderNode) || (l_parent instanceof PlaceNode)) {
            if (l_parent instanceof FolderNode) {
                l_parentIsExpanded = ((FolderNode) l_parent).isExpanded();
            }
            else {
                l_parentIsExpanded = ((PlaceNode) l_parent).isExpanded();
            }

            if (!l_parentIsExpanded) {
                if (l_parent.getChildCount() == 0) {

                    // If the folder is not expanded and the folder doiesn't already
                    // have a LoadingNode as its firstChild.
                    LoadingNode l_loadingNode = new LoadingNode(l_model);

                    // Add the LoadingNode for the afore mentioned reasons.
                    Runnable l_InsertNodeRunnable = new InsertNodeRunnable(l_model,
                            l_loadingNode,
                            l_parent,
                            0);

                    invokeAndWait(l_InsertNodeRunnable);
                }

                // Done.
                return;
            }
        }

        //Check to see if there is already a node here under a different id
        Enumeration e = l_parent.children();
        while (e.hasMoreElements()) {
            ViewNode l_node = (ViewNode) e.nextElement();
            ResourceInfo l_nodeResInfo;
            if (l_node instanceof ResourceNode)
                l_nodeResInfo = ((ResourceNode) l_node).getResourceInfo();
            else
                l_nodeResInfo = ((FolderNode) l_node).getResourceInfo();
            if (l_nodeResInfo.getResourceName().equals(l_evt._resourceInfo.getResourceName()) &&
                l_nodeResInfo.getResourceMIMETypeRef().equals(l_evt._resourceInfo.getResourceMIMETypeRef())) {
                removeViewNode(l_node.getId(), l_view);
                break;
            }
        }

        // The folder is expanded, so go ahead and add the new node.
        ViewNode l_newNode;
        // Projects become folder nodes. A size above zero gets a LoadingNode child so the folder
        // shows an expand handle; a size of 0 leaves it with no children.
        if (l_evt._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
            l_newNode = new FolderNode(l_evt._resourceInfo,
                                            new Vector(),
                                            new ObjectId(),
                                            l_viewNodeIdForParent);
            if (l_evt._resourceInfo.getResourceSize() > 0) // add a fake node, so folder appears to have children
                l_newNode.add(new LoadingNode(l_model));

        }
        else {
            MoveResourceEvt l_moveResEvt = (MoveResourceEvt) a_evt.getOriginatingEvt();
            l_newNode = new ResourceNode(l_evt._resourceInfo,
                                         new ObjectId(),
                                         l_viewNodeIdForParent);
        }

        addViewNode(l_newNode, l_view);
        selectNodeInWindow(l_newNode);

        if (!l_copiedOriginalThumbnail && isThumbnailShowing(l_newNode, l_view)) {
            Vector l_resourcesArray = new Vector(1);
            l_resourcesArray.add(l_evt._resourceInfo);
            _fbHelper.startGetThumbnails(l_resourcesArray, l_view);
        }
    }

    /**
     * Acts only on the primary window, and only on the component it currently shows: a tree or a
     * thumbnail table.
     */
    private void selectNodeInWindow(ViewNode a_node) {
        JComponent l_comp = _folderBrowserWnd.getComponentShowing();
        if (l_comp instanceof FBTree) {
            final FBTree l_fbtree = (FBTree) l_comp;
            DefaultTreeModel l_dtm = (DefaultTreeModel) l_fbtree.getModel();
            TreeNode[] l_nodePath = l_dtm.getPathToRoot(a_node);
            // A null or empty path means the node cannot be placed in this model.
            if (l_nodePath == null || l_nodePath.length == 0)
                return;
            final TreePath l_treePath = new TreePath(l_nodePath);
            Runnable l_runme = new Runnable() {
                public void run() {
                    l_fbtree.setSelectionPath(l_treePath);
                }
            };
            // Selection happens only when the parent path is already expanded, so a collapsed
            // folder is not opened. A one-element path has a null parent path, and
            // JTree.isExpanded(null) is false, so a lone root is never selected.
            if (l_fbtree.isExpanded(l_treePath.getParentPath()))
                SwingUtilities.invokeLater(l_runme);
        }
        else if (l_comp instanceof FBThumbTable) {
            final FBThumbTable l_thumbTable = (FBThumbTable) l_comp;
            ThumbTableModel l_ttModel = (ThumbTableModel) l_thumbTable.getModel();

            ObjectId l_id = null;
            if (a_node instanceof ResourceNode)
                l_id = ((ResourceNode) a_node).getResourceInfo().getResourceId();
            else if (a_node instanceof FolderNode)
                l_id = ((FolderNode) a_node).getResourceInfo().getResourceId();
            else if (a_node instanceof PlaceNode)
                l_id = new ObjectId(((PlaceNode) a_node).getServerInfo().getServerId());

            ViewEntry l_ve = l_ttModel.getViewEntry(l_id);
            if (l_ve == null)
                return;
            final int l_row = l_ttModel.getRowForEntry(l_ve);
            final int l_col = l_ttModel.getColumnForEntry(l_ve);
            // A negative row or column means the entry has no cell in the grid.
            if (l_row < 0 || l_col < 0)
                return;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    l_thumbTable.getThumbSelectionModel().setOnlySelection(l_row, l_col);
                    l_thumbTable.scrollRectToVisible(l_thumbTable.getCellRect(l_row, l_col, true));
                }
            });
        }
    }

    public void handleCopyResourceRepEvt(CopyResourceRepEvt a_evt) throws Exception {
        CopyResourceRepEvt l_evt = a_evt;
        if (l_evt._exception != null)
            return;

        int l_view;
        if (l_evt._resourceInfo.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId()))
            l_view = 1;
        else
            l_view = 3;

        //Check to see if it was a resource or a folder that was pasted (update or add node)
        ObjectId l_existingNodeId = (ObjectId) _resourceIdToNodeId.get(l_evt._resourceInfo.getCachedServerId().toString() +
                                                                       l_evt._resourceInfo.getResourceId().toString());
        // A known destination is updated and selected instead of added. Its thumbnail source is
        // the event's server and resource id.
        if (l_existingNodeId != null) {
            ViewNode l_existingNode = getViewNode(l_existingNodeId);
            boolean l_copiedOriginalThumbnail = copyOriginalThumbnail(l_evt._serverId, l_evt._resourceId, l_evt._resourceInfo);
            _fbHelper.handleResourceInfoChanged(l_existingNode, l_evt._resourceInfo, false);
            selectNodeInWindow(l_existingNode);
            if (!l_copiedOriginalThumbnail && isThumbnailShowing(l_existingNode, l_view)) {
                Vector l_resourcesArray = new Vector(1);
                l_resourcesArray.add(l_evt._resourceInfo);
                _fbHelper.startGetThumbnails(l_resourcesArray, l_view);
            }
            return;
        }

        ObjectId l_viewNodeIdForParent = (ObjectId) _folderIdToNodeId.get(l_evt._resourceInfo.getCachedServerId().toString() +
                                                                          l_evt._resourceInfo.getCachedProjectId().toString());
        if (l_viewNodeIdForParent == null)
            //Project may have not been loaded yet
            return;

        ViewNode l_parent = getViewNode(l_viewNodeIdForParent);
        if (l_parent == null)
            throw new NullPointerException("FBMod::handleCopyResourceRepEvt:parent");

        boolean l_parentIsExpanded = true;
        if ((l_parent instanceof FolderNode) || (l_parent instanceof PlaceNode)) {
            if (l_parent instanceof FolderNode) {
                l_parentIsExpanded = ((FolderNode) l_parent).isExpanded();
            }
            else {
                l_parentIsExpanded = ((PlaceNode) l_parent).isExpanded();
            }

            if (!l_parentIsExpanded) {
                if (l_parent.getChildCount() == 0) {
                    // If the folder is not expanded and the folder doiesn't already
                    // have a LoadingNode as its firstChild.
                    SortableTreeModel l_model;
                    DefaultMutableTreeNode l_rootNode;
                    if (l_view == 1) {
                        l_rootNode = _rootNodePlacesView;
                        l_model = _myViewModel;
                    }
                    else {
                        l_rootNode = _rootNodeMyView;
                        l_model = _placesViewModel;
                    }

                    LoadingNode l_loadingNode = new LoadingNode(l_model);

                    // Add the LoadingNode for the afore mentioned reasons.
                    Runnable l_InsertNodeRunnable = new InsertNodeRunnable(l_model,
                            l_loadingNode,
                            l_parent,
                            0);

                    invokeAndWait(l_InsertNodeRunnable);
                }
                return;
            }
        }

        // The source of the copy is read from the originating request, cast as a CopyResourceEvt.
        CopyResourceEvt l_copyResEvt = (CopyResourceEvt) a_evt.getOriginatingEvt();

        // A copied thumbnail saves a fetch; the fetch below runs only when none was copied.
        boolean l_copiedOriginalThumbnail = copyOriginalThumbnail(l_copyResEvt._srcServerId,
                                                                  l_copyResEvt._srcResourceId,
                                                                  l_evt._resourceInfo);

        // The folder is expanded, so go ahead and store the new node.
        ViewNode l_newNode;

        l_newNode = new ResourceNode(l_evt._resourceInfo,
                                     new ObjectId(),
                                     l_viewNodeIdForParent);
        addViewNode(l_newNode, l_view);
        selectNodeInWindow(l_newNode);
        if (!l_copiedOriginalThumbnail && isThumbnailShowing(l_newNode, l_view)) {
            Vector l_resourcesArray = new Vector(1);
            l_resourcesArray.add(l_evt._resourceInfo);
            _fbHelper.startGetThumbnails(l_resourcesArray, l_view);
        }
    }

    /**
     * Gives a_destResInfo the thumbnail of the node shown for a_serverId/a_resourceId. Returns
     * true only when that node is a ResourceNode with a thumbnail. Folders, place nodes and
     * unknown ids return false, so the caller fetches a thumbnail instead.
     */
    public boolean copyOriginalThumbnail(ObjectId a_serverId, ObjectId a_resourceId, ResourceInfo a_destResInfo) {
        ViewNode l_node = getViewNodeForResource(a_serverId, a_resourceId);
        if (l_node instanceof ResourceNode) {
            ResourceInfo l_origResInfo = ((ResourceNode) l_node).getResourceInfo();
            if (l_origResInfo.getThumbnail() != null) {
                a_destResInfo.setThumbnail(l_origResInfo.getThumbnail());

                //See if smart modding was ever done for the orig resource
                //   if not, the  saved thumbnail works fine, above
                Object l_moddedThumb = l_origResInfo.getTrans(ResourceInfo.MODDED_THUMBNAIL_KEY);
                // The modded thumbnail entry is carried over only if the source has one; otherwise
                // the thumbnail set above is used alone.
                if (l_moddedThumb != null)
                    a_destResInfo.putTrans(ResourceInfo.MODDED_THUMBNAIL_KEY, l_moddedThumb);
                return true;
            }
        }
        return false;
    }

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
                    invokeAndWait(new RemoveNodeRunnable(_favoritesTreeModel,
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
	 * Only the root or a folder node takes children.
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
				invokeAndWait(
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

	/**
	 * View 1 is the my-view tree and 3 the places tree; any other value throws, but only after the
	 * parent lookup. PlaceNodes always go under the places root. Nothing happens if the parent is not cached.
	 */
	public void addViewNode (ViewNode vn, int view) {		
		ViewNode root;
		
		if (view == MY_VIEW)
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
		if (view == MY_VIEW)
			model = _myViewModel;
		else if (view == PLACES_VIEW)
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
					invokeAndWait(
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
			invokeAndWait(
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
		
		if (view == MY_VIEW)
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
		if (view == MY_VIEW)
			model = _myViewModel;
		else if (view == PLACES_VIEW)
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
					invokeAndWait(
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
			invokeAndWait(							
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

		if (view == MY_VIEW)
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
			
			if (view == MY_VIEW)
				model = _myViewModel;
			else if (view == PLACES_VIEW)
				model = _placesViewModel;
			else
				System.err.println("Unknown view: " + view);

			try {
				invokeAndWait(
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

   /**
    * Marks cut nodes valid again and repaints them. The model is picked once, from the first id
    * that still resolves, so all ids are expected to come from the same tree. Ids with no cached
    * node are skipped, and an empty vector does nothing.
    */
   private void unCut(Vector nodeIds)
   {
	   DefaultTreeModel model = null;
	   for (int nodeCtr = 0; nodeCtr < nodeIds.size(); nodeCtr++)
	   {
		   ViewNode viewNode = getViewNode((ObjectId)nodeIds.elementAt(nodeCtr));
		   if (viewNode != null)
		   {
			   if (model == null)
			   {
				   // A node whose root has the My view root's id belongs to My view. Any other
				   // root is taken as the Places tree.
				   if (((ViewNode)viewNode.getRoot()).getId().equals(_rootNodeMyView.getId()))
				   {
					   model = _myViewModel;
				   }
				   else
				   {
					   model = _placesViewModel;
				   }
			   }
			   viewNode.setValid(true);
			   model.nodeChanged(viewNode);
		   }
	   }
	   
   }

   /**
    * Empties a folder node on the event thread.
    */
   private class RemoveChildrenRunnable implements Runnable
   {
	   private ViewNode _parent;
	   private DefaultTreeModel _model;
	   private Vector _viewNodes;
	   
	   public RemoveChildrenRunnable (DefaultTreeModel model,
			   ViewNode parent)
	   {
		   _model = model;
		   _parent = parent;
	   }

	   public void run()
	   {
		   // Holds the tree root's lock so other code locking the same root never sees the
		   // children half removed.
		   synchronized(_parent.getRoot())
		   {
			   
			   System.out.println("removing all children from " + _parent.getLabel());

			   _parent.removeAllChildren();
		   }

		   // Fired outside the lock, and only after all children are gone, so listeners see the
		   // final structure.
		   _model.nodeStructureChanged(_parent);	       	   
	   }
   }

   /**
    * Any view other than MY_VIEW is handled with the Places model. Resource nodes are skipped
    * because they hold no child folders.
    */
   public void removeChildrenFromNode(ViewNode node, int view)
   {
	   if (node instanceof ResourceNode) {
		   return;
	   }	
	   if (node.getChildCount() > 0) {
		   ViewNode viewNode = (ViewNode)node.getChildAt(0);
		   // A loading placeholder keeps its label thread running until stopped, so it is stopped
		   // before the node is dropped.
		   if (viewNode instanceof LoadingNode) {
			   ((LoadingNode)viewNode).stopLoadingLabelThread();
		   }
	   }

	   SortableTreeModel model;
	   if (view == MY_VIEW) {
		   model = _myViewModel;
	   } else
	   {
		   model = _placesViewModel;
	   }
	   
	   // Clear out the nodeId-To-Node table and close any windows that may be showing the contents
	   // of this folder.
	   for(Enumeration e = node.children(); e.hasMoreElements() ;) {
		   ViewNode vn = (ViewNode)e.nextElement();
		   if (vn instanceof PlaceNode || vn instanceof FolderNode)
			   closeWndsWithRootNode(vn);
		   removeViewNodeFromCache(vn);
	   }

	   try {
		   // Blocks until the removal is done on the event thread.
		   invokeAndWait(new RemoveChildrenRunnable(model, node));
	   }
	   catch(Exception e)
	   {
		   e.printStackTrace();
	   }
   }

   /**
    * Closes secondary windows showing a folder under parentNode. The loop starts at 1, so the
    * window at index 0 is never closed.
    */
   protected void closeWndsWithRootNode(ViewNode parentNode) {
	   Vector wndsCloseVector = new Vector();
	   for(int i=1; i<_folderBrowserWnds.size(); i++) {
		   FolderBrowserWnd fbw = (FolderBrowserWnd)_folderBrowserWnds.elementAt(i);
		   JComponent c = fbw.getComponentShowing();
		   if (c instanceof FBTree || c instanceof FBThumbTable) {
			   ViewNode rootNode;
			   if (c instanceof FBTree) {
				   rootNode = (ViewNode)((FBTree)fbw.getComponentShowing()).getModel().getRoot();
			   } else {
				   rootNode = (ViewNode)((FBThumbTable)fbw.getComponentShowing()).getTreeModel().getRoot();
			   }
			   if (parentNode.isNodeDescendant(rootNode)) {
				   wndsCloseVector.addElement(fbw);
			   }
		   }
	   }

	   // Windows are collected first and destroyed afterwards, so the scan of _folderBrowserWnds
	   // ends before any window is destroyed. If one destroy fails, it is printed and the rest are
	   // still closed.
	   for(int i=0; i<wndsCloseVector.size(); i++) {
		   try {
			   _core.destroyWnd((FolderBrowserWnd)wndsCloseVector.elementAt(i));
		   } catch(Exception e) {
			   e.printStackTrace();
		   }
	   }
   }

   /**
    * Collapses parentNode in every tree of the given view, in every open window.
    */
   protected void collapsePathsForNode(ViewNode parentNode, int view) {
      for (int i=0; i<_folderBrowserWnds.size(); i++) {
         Vector trees = ((FolderBrowserWnd)_folderBrowserWnds.elementAt(i)).getTrees(view);
   	      for(int j=0; j<trees.size(); j++)
	         {
		        JTree tree = (JTree)trees.elementAt(j);
                DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
                TreeNode[] pathForNode = model.getPathToRoot(parentNode);
                if (pathForNode != null && pathForNode.length > 0) {
                    TreePath tp = new TreePath(pathForNode);
                    tree.collapsePath(tp);
                }
            }
      } 
   }

   /**
    * Matches by id, not by reference. A node without an id, or a Places root that is not yet set,
    * gives false.
    */
   public boolean isPlacesRootNode(ViewNode node) {
		ObjectId seekId = node._id;
		if(seekId == null) {
			return false;
		}
		ViewNode rootViewNodePlaces = _rootNodePlacesView;
		if(rootViewNodePlaces == null) {
			return false;
		}
		return seekId.equals(rootViewNodePlaces._id);
	}

  private class FavoritesTreeModelListener implements TreeModelListener {
    /**
     * Every kind of model change rewrites the favorites file.
     */
    public void treeNodesChanged (TreeModelEvent evt)
    {
      saveFavoritesTree();
    }
    
    public void treeNodesInserted (TreeModelEvent evt)
    {
      saveFavoritesTree();
    }
    
    public void treeNodesRemoved (TreeModelEvent evt)
    {
      saveFavoritesTree();
    }
    
    public void treeStructureChanged (TreeModelEvent evt)
    {
      saveFavoritesTree();
    }

    /**
     * Save failures are caught here so that a failing write does not interrupt the tree edit that
     * triggered it.
     */
    private void saveFavoritesTree() {
      try {
        FolderBrowserMod.this.saveFavoritesTree();
      } catch (Exception e) {
        // Failed saves are only logged.
        e.printStackTrace();
      }
    }
  }

   private class FavoritesTreeSelectionListener implements TreeSelectionListener
   {
       public void valueChanged(TreeSelectionEvent e)
       {
           if (e.getNewLeadSelectionPath() != null) {
        	   JTree scr = (JTree)e.getSource();
   	           scr.scrollPathToVisible(e.getNewLeadSelectionPath());
           }
           // Menu votes are refreshed even when the selection is cleared.
           voteOnMenuItems(null, false);
       }
   }

    /**
     * The favorites model is built once and shared. Each call makes a new tree view over it and
     * adds that view to _favoritesTrees.
     */
    private JTree createFavoritesTree()
    { 
       {
    	  if (_favoritesTreeModel == null)
    	  {
    		  // This replaces the bare default file name with a path in the working directory.
    		  _favoritesFilename = _cmapSettings.getWorkingDirectory() + File.separator + "favorites.idx";
    		  
    		  FavoritesNode favoritesRoot = null;

    		  // First, try to get the favorites from the profile manager
    		  favoritesRoot = (FavoritesNode)_cmapSettings.get("favorites");
    		  System.out.println("Got the favorites from the profile");
    		  if (favoritesRoot != null) {
    			  _favoritesTreeModel = new DefaultTreeModel(favoritesRoot);
    			  // Resave to an actual file
    			  try	{
    				  // The profile copy is removed only if this save succeeds, so a failed save
    				  // keeps the favorites in the profile for the next attempt.
    				  saveFavoritesTree();
    				  // Now, remove them from the profile since we've gotten them
    				  _cmapSettings.remove("favorites");
    			  }
    			  catch(Exception e) {
    				  e.printStackTrace();
    			  }
    		  } else {
    			  System.out.println("Got the favorites from a file");
    			  // That didn't work, so try to pull them in as a file
	    		  try	{
	    			  File f = new File(_favoritesFilename);
	    			  if (f.exists()) {
		    			  FileInputStream fin = new FileInputStream(f);
		    			  ObjectInputStream ois = new ObjectInputStream(fin);
		    			  favoritesRoot = (FavoritesNode)ois.readObject();
		    			  ois.close();
		    			  fin.close();
	    			  }
	    		  }
	    		  catch(Exception e) {
	    			  e.printStackTrace();
	    		  }

	    		  // A missing or unreadable file gives an empty favorites folder named "root".
	    		  if (favoritesRoot == null) {
	    			  favoritesRoot = new FavoritesFolderNode("root");
	    		  }
	    		  _favoritesTreeModel = new DefaultTreeModel(favoritesRoot);
    		  }
    		  // The listener is attached after loading, so the initial load and migration do not
    		  // trigger it.
    		  _favoritesTreeModel.addTreeModelListener(new FavoritesTreeModelListener());
    	  }
          FavoritesTree rtree = new FavoritesTree(_favoritesTreeModel, _fbHelper);
          rtree.setRootVisible(false);
          rtree.setShowsRootHandles(true);
          // The root is hidden, so it is expanded here to make the top-level favorites visible.
          rtree.expandPath(new TreePath(_favoritesTreeModel.getRoot()));
          rtree.addMouseListener(new FavoritesTreeMouseListener());
          rtree.addKeyListener(new FavoritesTreeKeyListener());
          rtree.addTreeSelectionListener(new FavoritesTreeSelectionListener());
          _favoritesTrees.addElement(rtree);
          return rtree;
       }
    }

    private void constructFolderBrowserWnd(boolean visible, boolean iconsOnly) {
          try {
             FolderBrowserWnd fBWnd = (FolderBrowserWnd)_core.createWnd("FolderBrowserWnd", false);

             // Closing the main window only hides it, so its trees and models stay alive.
             fBWnd.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
             fBWnd.setMenuItemEnableVote(_thisModule, "Window/Show main window", false);
             
             _mapper = new Mapper();

             // The mapper and the helper list are replaced on each call, which drops any earlier
             // helpers.
             _fbHelpers = new Vector();
             _fbHelper = new FBHelper(_core, _thisModule, fBWnd, _mapper, _cmapSettings);

             _fbHelpers.addElement(_fbHelper);

             Integer defaultSortMode = (Integer)_cmapSettings.get("fbTreeDefaultSortMode");
             // Sort modes are 0 for Name, 1 for Type and 2 for Modified. The default is 0 when
             // nothing is stored.
             int treeSortMode = 0;
             if (defaultSortMode != null) {
                 treeSortMode = defaultSortMode.intValue();
             }
             String viewItem = "Window/ArrangeIconsBy/";
 			 if (treeSortMode == 0) {
            	 viewItem = viewItem + "Name";
             } else if (treeSortMode == 1) {
            	 viewItem = viewItem + "Type";
             } else if (treeSortMode == 2) {
            	 viewItem = viewItem + "Modified";
             }
             fBWnd.setMenuItemState(_thisModule, viewItem, true);
             
             /* My View */

             
             SortableTreeModel model = new SortableTreeModel(_rootNodeMyView, treeSortMode);
             _myViewTreeModels.addElement(model);
             // Each model of a view is registered in that view's shared vector, and its
             // PeerTreeModelListener is given the same vector.
             model.addTreeModelListener(new PeerTreeModelListener(_myViewTreeModels));
             
             _myViewTree =  new FBTree(model, _fbHelper);
             // This placeholder shows under My view until its real children arrive.
             // removeChildrenFromNode stops its thread when it is the first child.
             LoadingNode loadingNode = new LoadingNode(model);
             loadingNode.startLoadingLabelThread();
             _rootNodeMyView.add(loadingNode);
             
             _myViewTree.expandPath(new TreePath(_rootNodeMyView.getPath()));
             addListenersToTree(_myViewTree);
             _myViewTree.setRootVisible(false);
             _myViewTree.setShowsRootHandles(false);
             
             /* Places View */
             SortableTreeModel placesModel = new MyPlacesTreeModel(_rootNodePlacesView, treeSortMode);
             _placesViewTreeModels.addElement(placesModel);
             placesModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
             
             _placesViewTree = new FBTree(placesModel, _fbHelper);
             _placesViewTree.expandPath(new TreePath(_rootNodePlacesView.getPath()));
             addListenersToTree(_placesViewTree);
             _placesViewTree.setRootVisible(false);
             _placesViewTree.setShowsRootHandles(true);
             
             /* Another Places View */
             SortableTreeModel placesModel2 = new SortableTreeModel(_rootNodePlacesView, treeSortMode);
             _placesViewTreeModels.addElement(placesModel2);
             placesModel2.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
             JTree placesViewTree2;
             
             placesViewTree2 = new FBTree(placesModel2, _fbHelper);
             placesViewTree2.expandPath(new TreePath(_rootNodePlacesView.getPath()));
             addListenersToTree(placesViewTree2);
             placesViewTree2.setRootVisible(false);
             placesViewTree2.setShowsRootHandles(true);
             
             /* Home Folders View */
             
             ViewNode homeFoldersRoot = _homeFoldersRoot;
             boolean showHomeFolderName = false; 
             // Look for the node of the selected home folder
             ResourceReference currentHomeFolder = _homeFoldersHelper.getSelectedHomeFolder();
             if (currentHomeFolder != null)
             {
            	 for(int childCtr = 0; childCtr < _homeFoldersRoot.getChildCount(); childCtr++) {
            		 if (_homeFoldersRoot.getChildAt(childCtr) instanceof HomeFolderNode)
            		 {
            			 HomeFolderNode candidate = (HomeFolderNode)_homeFoldersRoot.getChildAt(childCtr);
            			 // A candidate matches only when both its server id and folder id string
            			 // forms are equal to those of the selected home folder.
            			 if (currentHomeFolder.getServerId().toString().equals(candidate._serverId.toString()) &&
            					 currentHomeFolder.getResourceId().toString().equals(candidate._folderId.toString())) {
            				 homeFoldersRoot = candidate;
            				 break;
            			 }
            		 }
            	 }
            	 if (showHomeFolderName) {
            		 System.out.println("Could not find home folder node for selected home folder " + currentHomeFolder.getServerId() + ":"+currentHomeFolder.getResourceId());
            	 }
             }
             
             // Without a matching home folder, fall back to the first home folder node
             if (homeFoldersRoot == _homeFoldersRoot && _homeFoldersRoot.getChildCount() > 0) {
            	 ViewNode possibleHomeFolder = (ViewNode)_homeFoldersRoot.getChildAt(0);
            	 if (possibleHomeFolder instanceof HomeFolderNode) {
            		 homeFoldersRoot = (HomeFolderNode)possibleHomeFolder;
            		 _homeFoldersHelper.setSelectedHomeFolder(((HomeFolderNode)homeFoldersRoot)._serverId, ((HomeFolderNode)homeFoldersRoot)._folderId);
            	 }
             }

             if (homeFoldersRoot != _homeFoldersRoot) {
            	 _homeFoldersModel.setRoot(homeFoldersRoot);
             }
             
             SortableTreeModel homeFoldersModel = new HomeFoldersTreeModel(homeFoldersRoot, treeSortMode);
             _placesViewTreeModels.addElement(homeFoldersModel);
             homeFoldersModel.addTreeModelListener(new PeerTreeModelListener(_placesViewTreeModels));
             _homeFoldersTree = new FBTree(homeFoldersModel, _fbHelper);
             addListenersToTree(_homeFoldersTree);
             
             if (showHomeFolderName) {
            	 _homeFoldersTree.setRootVisible(true);
             } else
            	 _homeFoldersTree.setRootVisible(false);
             _homeFoldersTree.setShowsRootHandles(true);

	         fBWnd.setTitle(_i18N.getString("mainViewsTitle"));
	         fBWnd.setIcon(ImageLoader.getImageAsImageIcon(_thisModule, "cmapHead.gif").getImage());

	         JTable historyTable = createHistoryTable(fBWnd);
	         JTree favoritesTree2 = createFavoritesTree();
             fBWnd.buildViews(_myViewTree, model, _placesViewTree, placesModel, placesViewTree2, placesModel2, _homeFoldersTree, homeFoldersModel, historyTable, favoritesTree2);
             
             fBWnd.setIconsOnly(iconsOnly);
             fBWnd._iconsOnlyBox.addActionListener(new ActionListener() {
            	 public void actionPerformed(ActionEvent e) {
            		 _cmapSettings.put("iconsOnly", new Boolean(((JCheckBox)e.getSource()).isSelected()));
            	 }
             });
             
             
             boolean wasInTableView = false;
             
             // A stored window view of "thumbnailView" restores the thumbnail tables in place of
             // the trees.
             if ("thumbnailView".equals((String)_cmapSettings.get("FolderBrowserMod_Window_View")))
            	 wasInTableView = true;
             
             if (wasInTableView)
             {
            	 fBWnd.setMenuItemState(this, "Window/View/Thumbnails", true);
            	 fBWnd.setPlacesComponents(createThumbTable(placesModel, _fbHelper),
            			 createThumbTable(placesModel2, _fbHelper),
            			 createThumbTable(homeFoldersModel, _fbHelper));  
            	 fBWnd.setMyViewComponent(createThumbTable(model, _fbHelper));

            	 fBWnd.setThumbnailView(true);
             }
             else
             {
                 fBWnd.setMenuItemState(_thisModule, "Window/View/Tree", true);
             }
             
             
             
             // The window is published under the vector's lock. Queued tab events are replayed so
             // the new window also gets tabs added earlier, and _folderBrowserWnd is set before
             // notifyAll so that woken waiters see it.
             synchronized(_folderBrowserWnds) { 
                _folderBrowserWnds.addElement(fBWnd);
                _maxWndIndex++;
                
                for(Iterator i = _folderBrowserTabEvts.iterator(); i.hasNext();) {
                   AddFolderBrowserTabEvt evt = (AddFolderBrowserTabEvt)i.next();
                   addTab(evt._tab, evt._view);
                }

                _folderBrowserWnd = fBWnd;
                _folderBrowserWnds.notifyAll();
             }
        	  
             // A Thread can be started only once, so this call succeeds only for the first window
             // built with this thread object.
             _tryingPlaceIconsThread.start();
             
             // setSize below overrides the packed size. For example, the tree view with buttons is
             // 245 + 90 = 335 wide, and thumbnails with icons only are 360 + 30 = 390 wide. The
             // height is always 585.
             fBWnd.pack();
             int width = FOLDER_BROWSER_WND_WIDTH;
             if (wasInTableView)
             {
            	 width = FOLDER_BROWSER_WND_THUMBWIDTH;
             }
             if (iconsOnly)
             {
            	 width = width + FOLDER_BROWSER_WND_ICONS_ONLY_WIDTH;
             }
             else
             {
            	 width = width +  FOLDER_BROWSER_WND_BTNWIDTH;
             }
             fBWnd.setSize(width, FOLDER_BROWSER_WND_HEIGHT);
             fBWnd.setLocation(FOLDER_BROWSER_WND_POSX, FOLDER_BROWSER_WND_POSY);
             fBWnd.setVisible(visible);
             
          } catch(Exception ex) {
             System.out.println("stack trace #1 in FolderBrowserMod::constructFolderBrowserWnd");
             ex.printStackTrace();
          }
	}

  public static class MyDefaultTableCellRenderer extends DefaultTableCellRenderer
  {
    public MyDefaultTableCellRenderer (int top,
                                       int left,
                                       int bottom,
                                       int right)
    {
      _emptyBorder = new EmptyBorder (top, left, bottom, right);
    }
    
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
      // Column 0 supplies a JLabel, which is unpacked into this renderer's text and icon. The
      // renderer is shared by every cell, so the else branch must clear the icon, or the last
      // label's icon would show in plain-text cells.
      if (value instanceof JLabel) {
        JLabel label = (JLabel)value;
        value = label.getText();
        setIcon (label.getIcon());
      } else {
        setIcon (null);
      }
      super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
      // This runs after super, which installs its own border, so every cell gets the 5 pixel left
      // and right padding instead of the focus border.
      setBorder (_emptyBorder);
      return this;
    }
    
    private Border _emptyBorder;
  }

  private class HistoryTable extends JTable implements DragSourceListener, DragGestureListener
  {
    public HistoryTable (HistoryTableModel model) {
      super (model);
      DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer (this,
                                                                            DnDConstants.ACTION_COPY
                                                                            | DnDConstants.ACTION_LINK,
                                                                            this);
    }

    public void dragGestureRecognized (DragGestureEvent dge) {
      int [] rows = getSelectedRows();
      // A drag with no selected rows is ignored.
      if (rows.length == 0) {
        return;
      }
      HistoryTableModel model = (HistoryTableModel)getModel();
      Vector vec = new Vector (rows.length);
      for (int i = 0; i < rows.length; i++) {
        HistoryEntry entry = model.getEntryForRow (rows[i]);
        ResourceLink link = new ResourceLink (entry._ref,
                                              entry._resourceName,
                                              "",
                                              entry._resourceName,
                                              entry._mimeType,
                                              entry._pathToResource);
        vec.addElement (new LinkEntry (link, null));
      }
      FolderEntriesTransferable transferable = new FolderEntriesTransferable (vec);
      // A 1 by 1 image at offset (0, 0) is passed as the drag image.
      dge.startDrag (null, createImage (1, 1), new Point(), transferable, this);
    }

    public void dragEnter(DragSourceDragEvent event)
    {
      int dropAction = event.getTargetActions();

      if (dropAction == DnDConstants.ACTION_MOVE)
        event.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);

      if (dropAction == DnDConstants.ACTION_COPY)
        event.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);

      else if (dropAction == DnDConstants.ACTION_LINK)
        event.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);

      else
        event.getDragSourceContext().setCursor(null);

    }

    public void dragOver(DragSourceDragEvent event)
    {
      int dropAction = event.getTargetActions();

      if (dropAction == DnDConstants.ACTION_MOVE)
        event.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);

      if (dropAction == DnDConstants.ACTION_COPY)
        event.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);

      else if (dropAction == DnDConstants.ACTION_LINK)
        event.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);

      else
        event.getDragSourceContext().setCursor(null);

    }

    public void dropActionChanged (DragSourceDragEvent event) {
    }

    public void dragExit(DragSourceEvent event)
    {
      // Leaving a drop target resets the cursor to the default.
      event.getDragSourceContext().setCursor(null);
    }

    public void dragDropEnd(DragSourceDropEvent event)
    {
    }
  }

  private JTable createHistoryTable (CoreWnd wnd)
  {
    HistoryTable table = new HistoryTable (new HistoryTableModel (_historyList));
    table.addMouseListener (new MouseAdapter() {
      public void mouseClicked (MouseEvent evt) {
        if (evt.getClickCount() >= 2) {
          int [] rows = ((JTable)evt.getSource()).getSelectedRows();
          if (rows.length > 0) {
            // Opening runs on a separate thread so it does not block the event thread. The double
            // click only acts when at least one row is selected.
            new Thread ("FolderBrowser-HistoryTable") {
              public void run() {
                try {
                  handleFileOpen (new BaseEvt());
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }.start();
          }
        }
      }
    });

    table.getSelectionModel().addListSelectionListener (new ListSelectionListener() {
      public void valueChanged (ListSelectionEvent evt) {
        // Any change in the selection re-runs the menu item vote.
        voteOnMenuItems (null, false);
      }
    });

    // With auto resize off, the preferred widths of 130, 140 and 250 pixels (520 in total) are
    // kept, and the table scrolls horizontally when wider than its view.
    table.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
    TableColumn col = table.getColumnModel().getColumn (0);
    col.setCellRenderer (new MyDefaultTableCellRenderer (0,5,0,5));
    col.setHeaderValue (_i18N.getString ("histTableResource"));
    col.setPreferredWidth (130);

    col = table.getColumnModel().getColumn (1);
    col.setCellRenderer (new MyDefaultTableCellRenderer (0, 5, 0, 5));
    col.setHeaderValue (_i18N.getString ("histTableAccessed"));
    col.setPreferredWidth (140);

    col = table.getColumnModel().getColumn (2);
    col.setCellRenderer (new MyDefaultTableCellRenderer (0, 5, 0, 5));
    col.setHeaderValue (_i18N.getString ("histTableLocation"));
    col.setPreferredWidth (250);

    table.setRowHeight (18);
    table.getTableHeader().addMouseListener (new MouseAdapter() {
      public void mouseClicked (MouseEvent evt) {
        JTable table = ((JTableHeader)evt.getSource()).getTable();
        // The sort column is the one under the pointer.
        int col = table.columnAtPoint (evt.getPoint());
        HistoryTableModel model = (HistoryTableModel)table.getModel();
        model.sort (col);
      }
    });
    return table;
  }

  public static class HistoryTableModel extends AbstractTableModel implements HistoryList.ListDataListener
  {
    public HistoryTableModel (HistoryList list)
    {
      _originalList = list;
      _originalList.addListDataListener (this);
      // The table sorts its own clone, so re-sorting never reorders the shared history list.
      _myList = (HistoryList)list.clone();
      // _currentComparator is still null here, so this sorts by access time in the date
      // comparator's initial direction instead of toggling it.
      sort (1);
    }

    public void listDataChanged()
    {
      // On every change the clone is rebuilt from the shared list and the current sort order is
      // applied again.
      _myList = (HistoryList)_originalList.clone();
      Collections.sort (_myList, _currentComparator);
      fireTableDataChanged();
    }

    public int getColumnCount()
    {
      return 3;
    }

    public int getRowCount()
    {
      return _myList.size();
    }

    public void sort (int column)
    {
      HistoryList.HistoryListComparator comparator;
      if (column == 0) {
        comparator = _nameComparator;
      } else if (column == 1) {
        comparator = _dateComparator;
      } else if (column == 2) {
        comparator = _locationComparator;
      } else {
        // Any other index, such as -1 from a header click outside all columns, leaves the order
        // unchanged.
        return;
      }
      // Clicking the same column again flips its direction. Switching columns keeps whatever
      // direction the new column's comparator last had.
      if (_currentComparator == comparator) {
        comparator._ascend = ! comparator._ascend;
      }
      Collections.sort (_myList, comparator);
      _currentComparator = comparator;
      fireTableDataChanged();
    }

    public Object getValueAt (int row, int col)
    {
      HistoryEntry entry = (HistoryEntry)_myList.elementAt (row);
      if (col == 0) {
        return new JLabel (entry._resourceName,
                           IconMapper.getAssociatedIcon (entry._mimeType),
                           JLabel.LEFT);
      } else if (col == 1) {
        DateFormat df = DateFormat.getDateTimeInstance (DateFormat.MEDIUM,
                                                        DateFormat.MEDIUM);
        return df.format (entry._accessTime);
      } else if (col == 2) {
        return entry.getPathString();
      } else {
        return null;
      }
    }

    public HistoryEntry getEntryForRow (int row)
    {
      return (HistoryEntry)_myList.elementAt (row);
    }

    public void clearHistoryList()
    {
      _originalList.clear();
    }

    private HistoryList _myList;
    private HistoryList _originalList;
    private HistoryList.HistoryListComparator _nameComparator = new HistoryList.NameComparator();
    private HistoryList.HistoryListComparator _dateComparator = new HistoryList.DateComparator();
    private HistoryList.HistoryListComparator _locationComparator = new HistoryList.LocationComparator();
    private HistoryList.HistoryListComparator _currentComparator;
  }

  public static class NodesChangedRunnable implements Runnable {
    public NodesChangedRunnable (DefaultTreeModel model, TreeNode parent, List children)
    {
      _model = model;
      _parent = parent;
      _children = children;
    }

    public void run()
    {
      Iterator iter = _children.iterator();
      Vector indexVec = new Vector();
      while (iter.hasNext()) {
        TreeNode child = (TreeNode)iter.next();
        indexVec.add (new Integer (_parent.getIndex (child)));
      }
      // Listeners receive the changed indices in ascending order. For example, children at 4, 1
      // and 3 are reported as [1, 3, 4]. A child that is no longer under the parent yields -1 and
      // sorts first.
      Collections.sort (indexVec);
      int [] childIndices = new int [indexVec.size()];
      Iterator iter2 = indexVec.iterator();
      int i = 0;
      while (iter2.hasNext()) {
        childIndices [i] = ((Integer)iter2.next()).intValue();
        i++;
      }
      _model.nodesChanged (_parent, childIndices);
    }

    private DefaultTreeModel _model;
    private TreeNode _parent;
    private List _children;
  }

  /**
   * The whole favorites tree is serialized on each call, overwriting the file. The file name is
   * relative, so it resolves against the working directory.
   */
  public void saveFavoritesTree() throws IOException {
    FileOutputStream fOut = null;
    ObjectOutputStream oOut = null;
    fOut = new FileOutputStream (_favoritesFilename);
    oOut = new ObjectOutputStream (fOut);
    oOut.writeObject (_favoritesTreeModel.getRoot());
    // Closing the object stream also closes the file stream beneath it; the second close has no
    // further effect.
    oOut.close();
    fOut.close();
  }

  private class MyTreeSelListener implements TreeSelectionListener {

    //////////////////////////////
    // PUBLIC METHODS
    /////////////////////////////

    public MyTreeSelListener()
    {
    }

    public void valueChanged(TreeSelectionEvent e) {

      System.out.println ("MyTreeSelListener::valueChanged");
      ViewNode node;
      if (e.getNewLeadSelectionPath() != null) {
        ((JTree)e.getSource()).scrollPathToVisible (e.getNewLeadSelectionPath());
        node = (ViewNode)e.getNewLeadSelectionPath().getLastPathComponent();
        // Loading placeholders are deselected at once and never reported as a selection.
        if (node instanceof LoadingNode) {
          //don't let them select nodes that are supposed to be ignored!
          ((JTree)e.getSource()).removeSelectionPath (e.getNewLeadSelectionPath());
          return;
        } else if (node == _noHomeFolderNode) {
          //always start up a separate thread when we respond to this event
          ((JTree)e.getSource()).removeSelectionPath (e.getNewLeadSelectionPath());
          new Thread()
          {
            public void run() {
              handleAccessHomeFolderNodeClicked();
            }
          }.start();
          return;       //we don't want to post the selection event...
        }
      } else
        node = (ViewNode)((JTree)e.getSource()).getModel().getRoot();

      // Selections from a tree that is not currently shown are logged and dropped, not posted.
      if (e.getSource() == _folderBrowserWnd.getComponentShowing()) {
        postViewNodeSelectionEvt (node);
      } else {
        System.out.println ("evt source for " + node.getLabel() + " is not from currently selected window " + _folderBrowserWnd.getTitle());
      }
    }
  }

  private class MyTreeExpansionListener implements TreeExpansionListener {

    public MyTreeExpansionListener()
    {
    }

    public void treeCollapsed (TreeExpansionEvent evt) {
    }

    public void treeExpanded (TreeExpansionEvent evt) {
      System.out.println ("MyTreeExpansionListener ("+this+".treeExpanded " + evt.getPath().toString() );
      // Each expansion is handled on its own thread, so the work stays off the event thread.
      new HandleNodeExpandedThread (evt).start();
    }
  }

  private class TryingPlaceIconsThread extends Thread {
    public TryingPlaceIconsThread()
    {
      setPriority (Thread.MIN_PRIORITY);
      setDaemon (true);
    }

    public void addPlaceNode (PlaceNode node) {
      // notifyAll wakes run, which blocks on this same vector while it is empty.
      synchronized (_placeNodes) {
        _placeNodes.add (node);
        _placeNodes.notifyAll();
      }
    }

    public void removePlaceNode (PlaceNode node) {
      synchronized (_placeNodes) {
        _placeNodes.remove (node);
      }
    }

    /**
     * The loop never ends and swallows every exception, interruption included. Being a daemon, it
     * does not keep the JVM alive. One full blink cycle takes about one second, 500 ms per icon.
     */
    public void run() {
      // Toggles the icons of the pending place nodes every half second
      // as a busy indicator, until the nodes are removed again.

      while (true) {
        try {
          synchronized (_placeNodes) {
            if (_placeNodes.isEmpty())
              _placeNodes.wait();
          }
          Object nodesCopy = null;
          synchronized (_placeNodes) {
            for (Iterator iter = _placeNodes.iterator(); iter.hasNext();) {
              PlaceNode node = (PlaceNode)iter.next();
              node.setIcon (_tryingPlaceIcon1);
            }
            nodesCopy = _placeNodes.clone();
          }
          // The snapshot is cloned while holding the lock, but invokeAndWait runs outside it.
          // Waiting on the event thread while holding the lock would deadlock if that thread
          // called addPlaceNode or removePlaceNode at that moment.
          invokeAndWait (new NodesChangedRunnable (_placesViewModel,
                                                                  _rootNodePlacesView,
                                                                  (Vector)nodesCopy));
          sleep (500);
          synchronized (_placeNodes) {
            for (Iterator iter = _placeNodes.iterator(); iter.hasNext();) {
              PlaceNode node = (PlaceNode)iter.next();
              node.setIcon (_tryingPlaceIcon2);
            }
            nodesCopy = _placeNodes.clone();
          }
          invokeAndWait (new NodesChangedRunnable (_placesViewModel,
                                                                  _rootNodePlacesView,
                                                                  (Vector)nodesCopy));
          sleep (500);
        } catch (Exception e) {
          // oh well
        }
      }
    }

    private Vector _placeNodes = new Vector();
  }

  public class StartupManager implements Runnable {
    public void run() {
      try {
        // get the local root folder info first
        _folderFetcher = new FolderFetcher (_core, _thisModule);
        _localRootResourceInfo = _folderFetcher.getLocalInfo();
        _rootNodeMyView.setUserObject (_localRootResourceInfo);
        // Both maps use the same key: the cached server id followed by the resource id.
        _folderIdToNodeId.put (_localRootResourceInfo.getCachedServerId().toString()
                               + _localRootResourceInfo.getResourceId().toString(),
                               _rootNodeMyView._id);
        _resourceIdToNodeId.put (_localRootResourceInfo.getCachedServerId().toString()
                                 + _localRootResourceInfo.getResourceId().toString(),
                                 _rootNodeMyView._id);
        // wait until a folder browser window exists
        synchronized (_folderBrowserWnds) {
          // The loop recovers from spurious wakeups. Startup only continues once code that adds a
          // window calls notify on this vector.
          while (_folderBrowserWnds.isEmpty())
            _folderBrowserWnds.wait();
        }
        ((FBHelper)_fbHelpers.elementAt (0)).updateViews();
        _folderBrowserWnd.setMenuItemEnableVote (_thisModule, "File/Open", true);
        _folderBrowserWnd.setMenuItemEnableVote (_thisModule, "File/Print...", true);

        // The tab-pane update is posted to the event thread because this runnable runs elsewhere.
        SwingUtilities.invokeLater (new Runnable() {
          public void run() {
            try {
              handleChangedTabbedViewPane (new BaseEvt());
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void handleAccessHomeFolderNodeClicked()
  {
    // The flag is checked and set under the lock, so only one home folder access runs at a time.
    // Extra clicks during an access return immediately.
    synchronized (_accessHomeFolderSync) {
      if (_accessingHomeFolder)
        return;
      _accessingHomeFolder = true;
    }
    try {
      // With no stored address a cloud folder is created; otherwise the folder for that address is
      // accessed.
      String emailAddress = (String)_cmapSettings.get ("cloud.email.address");
      if (emailAddress == null) {
        _folderBrowserWnd.createCloudFolder();
      } else {
        try {
          accessCloudFolder (null, null, null, emailAddress, null, false, true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } finally {
      // The flag is reset in finally, so a failed access does not block later clicks.
      synchronized (_accessHomeFolderSync) {
        _accessingHomeFolder = false;
      }
    }
  }

  /**
   * Opens on a worker thread so the event thread is not blocked. Exceptions are only printed.
   */
  private class HandleOpenThread extends Thread {
    private ViewNode _vn;

    public HandleOpenThread(ViewNode vn) {
      _vn = vn;
    }

    public void run() {
      try {
        handleFileOpen(new BaseEvt());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private class MyTreeWillExpListener implements TreeWillExpandListener
  {
    public MyTreeWillExpListener()
    {
    }

    public void treeWillExpand(TreeExpansionEvent event)
    {
			// Expansion is never vetoed here. Loading children is left to the shared helper.
			_fbHelper.handleNodeExpanded(event);
    }

    public void treeWillCollapse(TreeExpansionEvent event)
      throws ExpandVetoException
    {
      ViewNode vn = (ViewNode)event.getPath().getLastPathComponent();
      // Collapsing the root is vetoed, so the top level always stays visible.
      if (vn.isRoot())
        throw new ExpandVetoException(event);
    }
  }

	/**
	 * Key listener for the favorites tree.
	 */
  private class FavoritesTreeKeyListener implements KeyListener
  {
    public FavoritesTreeKeyListener()
    {
    }

    public void keyPressed(KeyEvent e)
    {
      try {
        // The modifiers must equal the meta mask exactly, so Ctrl+Shift+C does not count as Copy.
        // Each action runs only when the window's menu vote enables it, and on its own named
        // thread, off the event thread.
        if (e.getModifiers() == SysUtils.metaMask()) {
          // ctrl key --> cmd key on OSX
          if (e.getKeyCode() == KeyEvent.VK_C &&
						  _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Copy"))
          {
            new Thread("FolderBrowser-Copy") {
              public void run() {
                handleEditCopy(new BaseEvt());
              }
            }.start();
          } else if (e.getKeyCode() == KeyEvent.VK_X &&
										 _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Cut"))
          {
            new Thread("FolderBrowser-Cut") {
              public void run() {
                handleEditCut(new BaseEvt());
              }
            }.start();
          } else if (e.getKeyCode() == KeyEvent.VK_V &&
										 _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Paste"))
          {
            new Thread("FolderBrowser-Paste") {
              public void run() {
                try
                {
                  handleEditPaste(new BaseEvt());
                }
                catch (Exception ee)
                {
                  ee.printStackTrace();
                }
              }
            }.start();
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }
  }

  private class MyKeyListener implements KeyListener
  {
    public MyKeyListener()
    {
    }

    public void keyPressed(KeyEvent e)
    {
      // This flag is read later in MyMouseListener.mouseReleased.
      if (SysUtils.isConsecutiveSelect(e) || SysUtils.isMultiSelect(e))
        _isSingleSelection = false;
      else
        _isSingleSelection = true;
      try {
        // Enter runs Properties when Alt is held and Open otherwise, both on worker threads.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          // check for alt key --> properties
          if (e.isAltDown()) {
            new Thread("FolderBrowser-EditProperties") {
              public void run() {
                try {
                  handleEditProperties(new BaseEvt());
                } catch (Exception e1) {
                  e1.printStackTrace();
                }
              }
            }.start();
          } else {
            new Thread("FolderBrowser-FileOpen") {
              public void run() {
                try {
                  handleFileOpen(new BaseEvt());
                } catch (Exception e1) {
                  e1.printStackTrace();
                }
              }
            }.start();
          }
          
          // don't let the event go to other handlers
          e.consume();
        } else if (e.getModifiers() == SysUtils.metaMask()) {
          // ctrl key --> cmd key on OSX
          if (e.getKeyCode() == KeyEvent.VK_C &&
						  _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Copy"))
          {
            new Thread("FolderBrowser-Copy") {
              public void run() {
                handleEditCopy(new BaseEvt());
              }
            }.start();
          } else if (e.getKeyCode() == KeyEvent.VK_X &&
										 _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Cut"))
          {
            new Thread("FolderBrowser-Cut") {
              public void run() {
                handleEditCut(new BaseEvt());
              }
            }.start();
          } else if (e.getKeyCode() == KeyEvent.VK_V &&
										 _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Edit/Paste"))
          {
            new Thread("FolderBrowser-Paste") {
              public void run() {
                try
                {
                  handleEditPaste(new BaseEvt());
                }
                catch (Exception ee)
                {
                  ee.printStackTrace();
                }
              }
            }.start();
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }
  }

  private class MyMouseListener implements MouseListener
  {
    public MyMouseListener()
    {
    }
    
    public void mousePressed(MouseEvent e)
    {
      // Whether press or release is the popup trigger depends on the platform, so both handlers
      // check it.
      if (e.isPopupTrigger())
      {
        JTree tree = (JTree)e.getSource();
        int row = tree.getRowForLocation(e.getX(), e.getY());

        // if we didn't right-click on a row, clear the selection
        // so we know our popup will apply to everything
        if (row < 0)
          tree.clearSelection();

        // if we right-click on a row that isn't already part of the
        // selection, clear the selection and select that row
        if (row >= 0 && !tree.isRowSelected(row))
          tree.setSelectionRow(row);
        
        // create the popup menu
        System.out.println("Creating the Popup Menu now.");
        try
        {
          JPopupMenu popup = _core.createPopup(_folderBrowserWnd,
							_folderBrowserWnd.getViewInFocus(),
							"FolderBrowserWndPopup",
							e.getComponent());
          popup.show(e.getComponent(), e.getX(), e.getY());
        }
        catch (Exception ee)
        {
          System.out.println("Printing stack trace in FBMod::MyMouseListener");
          ee.printStackTrace();
        }
      }
      // Only left clicks update the selection mode. A right click leaves the previous value in
      // place.
      if (SysUtils.isLeftClick(e))
      {
        if (SysUtils.isMultiSelect(e) || SysUtils.isConsecutiveSelect(e))
          _isSingleSelection = false;
        else
          _isSingleSelection = true;
      }
    }

    public void mouseReleased(MouseEvent e)
    {
      JTree tree = (JTree)e.getSource();
      int row = tree.getRowForLocation(e.getX(), e.getY());
      // The selection-mode flag is set on press or key press. If the last gesture was a plain
      // click and the tree still has several rows selected, the selection collapses to the row
      // under the pointer. If no row is there, nothing stays selected.
      if (_isSingleSelection && tree.getSelectionCount() > 1)
      {
        tree.clearSelection();
        if (row != -1)
          tree.setSelectionRow(row);
      }

      if (e.isPopupTrigger())
      {
        if (row >= 0)
        {
          if (!tree.isRowSelected(row))
            tree.setSelectionRow(row);
        }
        // if we didn't right-click on a row, clear the selection
        // so we know our popup will apply to everything
        else
          tree.clearSelection();

        // create the popup menu
        System.out.println("Creating the Popup Menu now.");
        try
        {
          JPopupMenu popup = _core.createPopup(_folderBrowserWnd,
								_folderBrowserWnd.getViewInFocus(),
								"FolderBrowserWndPopup",
								e.getComponent());
          popup.show(e.getComponent(), e.getX(), e.getY());
        }
        catch (Exception ee)
        {
          System.out.println("Printing stack trace in FBMod::MyMouseListener");
          ee.printStackTrace();
        }
      }
    }

    public void mouseClicked(MouseEvent e)
    {
      JTree tree = (JTree)e.getSource();

      // if we're in the expansion boundary area, ignore the click
      TreePath tp = tree.getClosestPathForLocation(e.getX(), e.getY());
      if (tp != null) {
        ViewNode vn = (ViewNode)tp.getLastPathComponent();
        if (vn.getChildCount() > 0) {
          Point loc = tree.getPathBounds(tp).getLocation();
          // The expand handle sits left of the node's bounds: 10 px wide and 16 px high, starting
          // 17 px left of the bounds. For a node at x=40, clicks with x from 23 to 33 hit it.
          // Those clicks return early, so toggling a folder never changes the selection or opens
          // it. Only nodes with children are checked.
          Rectangle expRect = new Rectangle(loc.x - 17, loc.y, 10, 16);
          if (expRect.contains(e.getPoint()))
            return;
        }
      }

      int selRow = tree.getRowForLocation(e.getX(), e.getY());
      System.out.println("Click Count = " + e.getClickCount() + " selRow = " + selRow);

      // if we didn't click on a row, clear the selection
      if (selRow < 0)
        tree.clearSelection();

      // A double-click opens only when it lands on a row.
      if (selRow >= 0 && SysUtils.isLeftClick(e)) {
        if (e.getClickCount() >= 2)
        {
          ViewNode vn = (ViewNode)tree.getPathForRow(selRow).getLastPathComponent();

          new HandleOpenThread(vn).start();
        }
      }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }
  }

  private class ThumbTableMouseListener implements MouseListener
  {
    public ThumbTableMouseListener()
    {
    }

    public void mousePressed(MouseEvent e)
    {
      checkPopupTrigger(e);
    }

    public void mouseReleased(MouseEvent e)
    {
      JTable aTable = (JTable)e.getSource();
      
      int row = aTable.rowAtPoint(e.getPoint());
      int col = aTable.columnAtPoint(e.getPoint());
 
      checkPopupTrigger(e);
    }

    public void mouseClicked(MouseEvent e)
    {
      FBThumbTable aFBThumbTable = (FBThumbTable)e.getSource();
      ThumbTableModel model = (ThumbTableModel)aFBThumbTable.getModel();

      if (SysUtils.isLeftClick(e) && e.getClickCount() >= 2 &&
	        aFBThumbTable.getViewEntryAtPoint(e.getX(), e.getY()) != null)
      {
        // Check whether this is a home folder icon
				boolean isHome = false;
				ViewNode vn = aFBThumbTable.getSelectedViewNode();
        if (vn instanceof HomeFolderNode) {
					isHome = true;
				  // Need to get a synthesized view node
					ViewNode vn2 = ((HomeFolderNode)vn).getFolderNodePeer();
    			// A home folder with no folder peer cannot be re-rooted, so the home node itself
    			// is opened.
    			if (vn2 == null) {
		        new HandleOpenThread(vn).start();
					  return;
					} else
						vn = vn2;
				}

        if (vn != null)
        {
          // Only windows other than the first one in _folderBrowserWnds re-root their tree on a
          // double-click. Resource nodes and the unreachable marker object always open instead.
          // The marker is compared by reference.
          if (_folderBrowserWnd != _folderBrowserWnds.firstElement()     &&
              !(vn instanceof ResourceNode) &&
					    HomeFolderNode.NOT_REACHABLE_USER_OBJ != vn.getUserObject())
          {
            final ViewNode vnFinal = vn;

					  // Now we want to change the root of the tree associated with this thumb table to be
					  // the node we've just double-clicked.

            DefaultTreeModel dtm = null;
					  // A home node re-roots the My Places component's model. Any other node
					  // re-roots the component currently showing. Both casts require an
					  // FBThumbTable.
					  if (isHome)
						  dtm = (DefaultTreeModel)
							  ((FBThumbTable)_folderBrowserWnd.focusMyPlacesComponent()).getTreeModel();
					  else
						  dtm = (DefaultTreeModel)((FBThumbTable)_folderBrowserWnd.getComponentShowing()).getTreeModel();

            dtm.setRoot(vn);
        
            boolean isExpanded = false;
            if (vn instanceof PlaceNode)
              isExpanded = ((PlaceNode)vn).isExpanded();
            else if (vn instanceof FolderNode)
              isExpanded = ((FolderNode)vn).isExpanded();
        
            // A node that was never expanded is opened in the background. An expanded node already
            // has its children, so only their thumbnails are requested.
            if (isExpanded == false)
            {
              // If it hasn't been expanded yet, open it in the background
              new Thread() {
                public void run() {
                  _fbHelper.openNode(vnFinal);
                }
              }.start();
            } else {
              // Nodes under the My View root are passed priority 1, and all others are passed 3.
              int priority = 3;
              if (vnFinal.getRoot() == _rootNodeMyView)
                priority = 1;

						  _fbHelper.startGetThumbnails(vnFinal.getChildRIs(), priority); 
            }
          }   
          else 
            new HandleOpenThread(vn).start();
        }
      }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * A popup on empty space clears the selection so the menu applies to everything. A right-click
     * on a cell that is already selected keeps the whole multi-selection.
     */
    private void checkPopupTrigger(MouseEvent e)
    {
      if (e.isPopupTrigger())
      {
        FBThumbTable aFBThumbTable = (FBThumbTable)e.getSource();
 
        // if we didn't click on an entry, clear the selection
        if (aFBThumbTable.getViewEntryAtPoint(e.getX(), e.getY()) == null) {
          aFBThumbTable.clearSelection();
        }
        else {
          // select the clicked cell unless it is already selected
          int col = aFBThumbTable.columnAtPoint(e.getPoint());
          int row = aFBThumbTable.rowAtPoint(e.getPoint());
          ThumbSelectionModel sm = aFBThumbTable.getThumbSelectionModel();
          if (!sm.isSelected(row, col))
            sm.setOnlySelection(row, col);
        }
 
        // create the popup menu
        System.out.println("Creating the Popup Menu now.");
        try
        {
          JPopupMenu popup = _core.createPopup(_folderBrowserWnd,
								_folderBrowserWnd.getViewInFocus(),
								"FolderBrowserWndPopup",
								e.getComponent());
          popup.show(e.getComponent(), e.getX(), e.getY());
        }
        catch (Exception ee)
        {
          System.out.println("Printing stack trace in FBMod::MyMouseListener");
          ee.printStackTrace();
        }
      }
    }
  }

	/**
	 * Runs the reachability check for one place off the event thread. The status goes to "trying"
	 * first and then to "up" or "down", so a place never stays at "trying" once getPlaceInfo
	 * returns or throws.
	 */
	private class TryDownPlaceThread extends Thread
 	{
		private PlaceNode _pn;
		
		public TryDownPlaceThread(PlaceNode vn)
		{
			_pn = vn;
		}
		
		public void run()
		{
			setPlaceStatus(_pn, "trying");
			try
			{
				getPlaceInfo(_pn, true);
				setPlaceStatus(_pn, "up");
			}
			catch (Exception e)
			{
				setPlaceStatus(_pn, "down");
				
				// Check if secure-mode is supported
				if (_pn.getServerInfo().secureModeSupported()) {
					// Walks the cause chain until a CertificateException or SocketException is
					// found or the chain ends. Only the first of those two types found decides
					// which dialog, if any, is shown.
					Throwable t = e;
					while (t != null) {
						// A certificate failure anywhere in the chain shows the certificate error
						// dialog and ends the thread.
						if (t instanceof CertificateException) {
							String problem = GenericPKIConfigPanel.getReasonForCertException((CertificateException)t);
							CoreOptionPane.showMessage(_folderBrowserWnd,
								_i18N.getString("certErrorTitle"), 
								_i18N.getString("certErrorText", new String[] { _pn.getLabel(),
								problem }),
								2);
							return;
						} else if (t instanceof SocketException) {
							// on socket errors, check the PKI settings for a certificate problem
							PKIParams pkiParams = PKIParams.getPKIParams(_cmapSettings);
							if (pkiParams != null) {
								try {
									AuthenticatedSocketFactory
										.getTrustManagers(pkiParams._privateCert,
																			pkiParams._privateCertPassword,
																			pkiParams._caCert,
																			null,
																			pkiParams._ldapHost,
																			pkiParams._ldapPort,
																			pkiParams._ldapMode);
									// The trust managers built without error, so the socket
									// failure is not reported as a certificate problem and no
									// dialog is shown.
									break;
								} catch (Exception eee) {
									// some cert thing is wrong
									Throwable t2 = eee;

									// Only a CertificateException in this second chain produces
									// the socket error dialog. Any other failure ends silently
									// with the place marked "down".
									while (t2 != null) {

										if (t2 instanceof CertificateException) {
											String problem = GenericPKIConfigPanel.getReasonForCertException((CertificateException)t2);
											CoreOptionPane.showMessage(_folderBrowserWnd,
												_i18N.getString("socketErrorTitle"), 
												_i18N.getString("socketErrorText", new String[] { _pn.getLabel(),
												problem }),
												2);
											return;
										} else
											t2 = t2.getCause();
									}
								}
							}
							// Once a SocketException has been handled, deeper causes are not
							// examined.
							break;
						} else
							t = t.getCause();
					}
				}
			}
		}
	}

	private class FavoritesTreeMouseListener 
		extends MouseAdapter
	{
		/**
		 * Same selection rules as the main tree, but this listener builds the favorites popup
		 * instead.
		 */
		public void mousePressed(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				JTree tree = (JTree)e.getSource();
				Point p = e.getPoint();
				int row = tree.getRowForLocation(p.x, p.y);

				// if we didn't right-click on a row, clear the selection
				// so we know our popup will apply to everything
				if (row < 0)
					tree.clearSelection();

				// if we right-click on a row that isn't already part of the
				// selection, clear the selection and select that row
				if (row >= 0 && !tree.isRowSelected(row))
					tree.setSelectionRow(row);

				// create the popup menu
				try
				{
					JPopupMenu popup = _core.createPopup(_folderBrowserWnd,
									_folderBrowserWnd.getViewInFocus(),
									"FavoritesTreePopup",
									e.getComponent());
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
				catch (Exception ee)
				{
					System.out.println("Printing stack trace in FBMod::MyMouseListener");
					ee.printStackTrace();
				}
			}
		}

		public void mouseReleased(MouseEvent e)
    {
      if (e.isPopupTrigger())
      {
        JTree tree = (JTree)e.getSource();
        Point p = e.getPoint();
        int row = tree.getRowForLocation(p.x, p.y);

        // if we didn't right-click on a row, clear the selection
        // so we know our popup will apply to everything
        if (row < 0)
          tree.clearSelection();

        // if we right-click on a row that isn't already part of the
        // selection, clear the selection and select that row
        if (row >= 0 && !tree.isRowSelected(row))
          tree.setSelectionRow(row);

        // create the popup menu
        try
        {
          JPopupMenu popup = _core.createPopup(_folderBrowserWnd,
									_folderBrowserWnd.getViewInFocus(),
									"FavoritesTreePopup",
									e.getComponent());
          popup.show(e.getComponent(), e.getX(), e.getY());
        }
        catch (Exception ee)
        {
          System.out.println("Printing stack trace in FBMod::MyMouseListener");
          ee.printStackTrace();
        }
      }
    }

    public void mouseClicked(MouseEvent e) 
		{
			JTree tree = (JTree)e.getSource();
      Point p = e.getPoint();
      int row = tree.getRowForLocation(p.x, p.y);

      // if we didn't click on a row, clear the selection
      if (row < 0)
        tree.clearSelection();

      if (SysUtils.isLeftClick(e))
      {
        if (e.getClickCount() >= 2)
        {
          // The row check runs first, because getPathForRow would return null for -1. Only
          // favorite entries and favorite places open on a double-click.
          if (row >= 0 &&
              (tree.getPathForRow(row).getLastPathComponent() instanceof FavoritesEntryNode ||
              tree.getPathForRow(row).getLastPathComponent() instanceof FavoritesPlaceNode))
          {
            new Thread("FolderBrowser-FileOpen")
            {
              public void run()
              {
                try
                {
                  handleFileOpen(new BaseEvt());
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }
              }
            }.start();
          }
        }
      }
    }
  }

    /**
     * Prints a tree over as many pages as needed, cutting pages at row borders.
     */
    private class PrintableJTree implements Printable {
        private JTree _tree;

        public PrintableJTree(JTree tree) {
            _tree = tree;
        }

        @Override
        public int print(Graphics g, PageFormat pf, int pageIndex) {
            g.create();
            Rectangle clip = g.getClipBounds();
            int pageHeight;
            // In landscape the clip's width is taken as the page height.
            if (pf.getOrientation() == PageFormat.PORTRAIT) {
                pageHeight = clip.height;
                int pageWidth = clip.width;
            }
            else {
                pageHeight = clip.width;
                int pageWidth = clip.height;
            }
            // Number of pages is the tree height over the page height, rounded up: a 2500-pixel
            // tree on 1000-pixel pages gives 2.5, so 3 pages.
            float pagesFloat = (float) _tree.getHeight() / pageHeight;
            int pages = (int) pagesFloat;
            if (pagesFloat > (int) pagesFloat) {
                pages++;
            }
            // the printed height of a page holds whole rows only
            int rowsHeight = pageHeight / _tree.getRowHeight() * _tree.getRowHeight();
            // Returning NO_SUCH_PAGE for the first index past the count is what ends the print
            // job.
            if (pageIndex < pages) {
                // Shifts the tree up by whole pages of rows, so page 2 with 990-pixel pages starts
                // at tree offset 1980 and always begins on a row border.
                g.translate(clip.x, clip.y - pageIndex * rowsHeight);
                Rectangle pageClip = g.getClipBounds();
                // Cutting the clip to the rows height keeps a partly fitting last row off this
                // page; it is printed whole at the top of the next one.
                pageClip.height = rowsHeight;
                g.setClip(pageClip);
                _tree.print(g);
                return PAGE_EXISTS;
            }
            return NO_SUCH_PAGE;
        }
    }

    /**
     * Adds the appropriate listeners to the given tree.
     */
    private void addListenersToTree(JTree tree) {
        tree.addKeyListener(new MyKeyListener());
        tree.addMouseListener(new MyMouseListener());
        tree.addTreeSelectionListener(new MyTreeSelListener());
        tree.addTreeExpansionListener(new MyTreeExpansionListener());
        // A toggle click count of 0 means no mouse click expands or collapses a node.
        tree.setToggleClickCount(0);
    }

    /**
     * Sets _selectedNodeInfo and casts the menu votes for the node before posting a selected or
     * deselected event. A null node or the Places root counts as no selection.
     */
    private void postViewNodeSelectionEvt(ViewNode node) {
        System.out.println("posting vnse for "+(node==null? "null" : node.getLabel()));
        ModuleEvt evt;
        boolean isMyPlaces = false;
        if (node == null || node == _rootNodePlacesView){
            _selectedNodeInfo = null;
            System.out.println("Posting VNDeselectedEvt");
            evt = new ViewNodeDeselectedEvt(_thisModule, _folderBrowserWnd);
        }
        else if (_localRootResourceInfo == null ||
                (node instanceof PlaceNode &&
                        ((PlaceNode)node).getServerInfo().getStatus() != "up") ||
                        (node instanceof HomeFolderNode &&
                            ((HomeFolderNode)node).getResourceInfo() == null) ||
                        node == _homeFoldersRoot ||
                        node.getUserObject() == HomeFolderNode.NOT_REACHABLE_USER_OBJ || 
                        node == _noHomeFolderNode) {
            // nodes that cannot be used as a selection
            _selectedNodeInfo = null;
            // This also covers every node while _localRootResourceInfo is still null, since the
            // selected info needs its cached server id.
            System.out.println("Posting VNDeselectedEvt");
            evt = new ViewNodeDeselectedEvt(_thisModule, _folderBrowserWnd);
        }
        else {
            _selectedNodeInfo = new SelectedNodeInfo(node,_localRootResourceInfo.getCachedServerId());
            // With server info, the event carries it; otherwise it carries the resource info and
            // the local flag.
            if (_selectedNodeInfo._serverInfo != null) {
                evt = new ViewNodeSelectedEvt(_thisModule, _folderBrowserWnd, _selectedNodeInfo._serverInfo,
                                                _selectedNodeInfo._resourceInfo,
                                                _selectedNodeInfo._viewNodeId);
            }
            else {
                evt = new ViewNodeSelectedEvt(_thisModule, _folderBrowserWnd, _selectedNodeInfo._resourceInfo,
                                                _selectedNodeInfo._isLocal, _selectedNodeInfo._viewNodeId);
            }
            isMyPlaces = _selectedNodeInfo._isLocal;
        }
        // isMyPlaces stays false for a deselection. Votes are cast before posting, and a failed
        // post does not undo them.
        voteOnMenuItems(node, isMyPlaces);

        try {
            // A failure in posting is printed and swallowed, so selection handling goes on.
            _core.postModuleEvt(evt);
        } catch (Exception e) {
            System.out.println("Printing stack trace #2 in FBMod::postViewNodeSelectionEvt");
            e.printStackTrace();
        }
    }

    /**
     * This updates the enable vote for the menu items reflecting the most
     * recent information from all FolderBrowserWnds.
     */
    private void updateMenuItems() {
        JComponent comp;
        // voteOnMenuItems always votes on _folderBrowserWnd, so it is pointed at each window in
        // turn and set back afterwards.
        FolderBrowserWnd tempWnd = _folderBrowserWnd;
        for (int j = 0; j < _folderBrowserWnds.size(); j++) {
            _folderBrowserWnd = (FolderBrowserWnd) _folderBrowserWnds.elementAt(j);
            comp = _folderBrowserWnd.getComponentShowing();
            if (comp instanceof FBTree) {
                FBTree tree = (FBTree)comp;
                boolean local = true;
                // Only a tree under the Places root counts as not local; every other tree is
                // local.
                TreeNode rootNode = ((ViewNode)tree.getModel().getRoot()).getRoot();
                if (rootNode.equals(_rootNodePlacesView)) {
                    local = false;
                }
                if (tree.isSelectionEmpty()) {
                    voteOnMenuItems(null, local);
                }
                else {
                    TreePath[] tp = tree.getSelectionPaths();
                    // With several paths selected, the last one in the array decides the votes.
                    voteOnMenuItems(
                            (ViewNode) tp[tp.length-1].getLastPathComponent(),
                            local);
                }
            }
            else if (comp instanceof FBThumbTable) {
                FBThumbTable table = (FBThumbTable)comp;
                boolean isLocal = false;
                ViewNode node = table.getSelectedViewNode();
                // In the thumbnail table a node is local only if it lies under the MyPlaces root.
                if (node != null && node.getRoot()==_rootNodeMyView) {
                    isLocal=true;
                }
                voteOnMenuItems(node, isLocal);
            }
            else {
                // no tree or thumbnail table is showing, so there is no
                // selected view node to vote for
                voteOnMenuItems(null, false);
            }
        }
        _folderBrowserWnd = tempWnd;
    }

    /**
     * Sets the enable vote on each menu item.
     * @param node the the last node of the path that is currently selected in
     *              the currently active FolderBrowser window - the selectedNode
     *              if you will
     * @param isLocal a flag specifying if the selected node is on the currently
     *                  active appl server
     */
    private void voteOnMenuItems(ViewNode node, boolean isLocal) {
        System.out.println("Voting on menu items for "+ node);
        try {
            // Voted off first because the folder, resource and fallback branches never set it.
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToMyPlaces",false);

            // delete is only voted for places shown with the MyPlaces model
            JComponent comp = _folderBrowserWnd.getComponentShowing();
            boolean trashEnabled = false;

            if (comp instanceof FBTree){
                // Delete of a place is only offered when the MyPlaces model is showing;
                // AddToMyPlaces is voted the opposite way.
                trashEnabled = ((FBTree)comp).getModel() instanceof MyPlacesTreeModel;
            }
            else if (comp instanceof FBThumbTable) {
                trashEnabled = ( (FBThumbTable) comp).getTreeModel()
                               instanceof MyPlacesTreeModel;
            }

            if (node instanceof PlaceNode) {
                PlaceNode pn = (PlaceNode) node;
                // For a server that is not up, only Copy, AddToFavorites and, outside MyPlaces,
                // AddToMyPlaces are voted on.
                if (pn.getServerInfo().getStatus()!="up") {
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/New Folder",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete",trashEnabled);
                    _folderBrowserWnd.setTrashEnabled(trashEnabled);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy", true);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Paste",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/PasteShortcut",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites",true);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToMyPlaces",!trashEnabled);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...",false);
                }
                else {//its up
                    ObjectId id = new ObjectId(pn.getServerInfo().getServerId());
                    boolean isHomeFolderRoot =
                        ResourceManagerMod.supportsDefaultHomeFoldersDirectory(id) &&
                        !_homeFoldersHelper.hasHomeFolder(id);

                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"File/New Folder",true);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete",trashEnabled);
                    _folderBrowserWnd.setTrashEnabled(trashEnabled);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy",true);
                    // Paste needs _enablePaste, and after a cut also clipboard contents in the
                    // view-node flavor. With _enablePaste true, _isCut true and contents in the
                    // Favorites flavor only, Paste is voted off.
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Paste",
                                _enablePaste && (!_isCut || (_isCut &&
                                _clipboard.getContents(this).isDataFlavorSupported(
                                        TransferableViewNodes.TVN_FLAVOR))));
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo",false);
                    // PasteShortcut is offered only for copied contents, never for cut ones.
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/PasteShortcut",_enablePaste && !_isCut);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...",true);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...",true);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites",true);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToMyPlaces",!trashEnabled);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename",false);
                    _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...",false);
                }
            }
            else if (node instanceof FolderNode &&
                    ((FolderNode)node).getResourceInfo() != null) {


                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"File/New Folder",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete",true);
                _folderBrowserWnd.setTrashEnabled(true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Paste",
                            _enablePaste && (!_isCut || (_isCut &&
                            _clipboard.getContents(this).isDataFlavorSupported(
                                    TransferableViewNodes.TVN_FLAVOR))));
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/PasteShortcut",_enablePaste && !_isCut);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...",
                                                        ((FolderNode)node).isKnowledgeModel());
            }
            else if (node instanceof ResourceNode) {
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"File/New Folder",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete",true);
                _folderBrowserWnd.setTrashEnabled(true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Paste",_enablePaste && (!_isCut || (_isCut &&
                                _clipboard.getContents(this).isDataFlavorSupported(
                                    TransferableViewNodes.TVN_FLAVOR))));
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/PasteShortcut",_enablePaste && !_isCut);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...",false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename",true);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...",false);
            }
            else {
                // Fallback for a null node and any other node kind. With the MyPlaces model
                // showing, paste follows _enablePasteMyPlaces alone; otherwise it also needs a
                // local node.
                boolean paste = trashEnabled ?
                    _enablePasteMyPlaces :
                        (isLocal) && _enablePaste &&
                            (!_isCut || (_isCut &&
                             _clipboard.getContents(this).isDataFlavorSupported(
                                TransferableViewNodes.TVN_FLAVOR)));

                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"File/New Folder",(isLocal || comp instanceof FavoritesTree));
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete",false);
                _folderBrowserWnd.setTrashEnabled(false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Cut",false);
                // Copy and AddToFavorites here need a table with at least one selected row; a tree
                // never turns them on in this branch.
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Copy",
                        (comp instanceof JTable &&
                         ((JTable)comp).getSelectedRowCount() >0));
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Paste",paste);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CopyTo",false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/MoveTo",false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/PasteShortcut", isLocal && _enablePaste && !_isCut);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Properties...",false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Permissions...",false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/CreateShortcut",false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/AddToFavorites",
                        (comp instanceof JTable && ((JTable)comp).getSelectedRowCount() > 0));
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Rename",false);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Tools/Publish...",false);
            }

            //the Favorites tree overrides some of the edit votes

            boolean openResponse=true;
            // These votes replace the ones cast above for the same items.
            if (comp instanceof FavoritesTree){
                FavoritesTree sft = (FavoritesTree)comp;
                FavoritesNode sfn = (FavoritesNode)sft.getLastSelectedPathComponent();
                // Nothing selected gives a null node, which leaves File/Open enabled; only a
                // favorites folder turns it off.
                openResponse = !(sfn instanceof FavoritesFolderNode);
                boolean pesos = _enablePaste || _enablePasteFavorites;
                // After a copy either paste flag is enough; after a cut the contents must be in
                // the Favorites flavor.
                if (pesos && _isCut) {
                    pesos = _clipboard.getContents(this).isDataFlavorSupported(FavoritesTree.TransferableFavoritesNodes.FAVORITES_FLAVOR);
                }
                boolean trth = sft.getSelectionCount()>0;
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Delete",trth);
                _folderBrowserWnd.setTrashEnabled(trth);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Cut",trth);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Copy",trth);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Rename",trth);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"Edit/Paste",pesos);
                _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/PasteShortcut",false);
            }

            // Print, Refresh and the arrange and view items need a tree or thumbnail table to be
            // showing.
            boolean printTest = comp instanceof FBTree || comp instanceof FBThumbTable;
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "File/Print...", printTest);
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule,"File/Open",openResponse);
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Edit/Refresh", printTest);
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/ArrangeIconsBy/Name", printTest);
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/ArrangeIconsBy/Type", printTest);
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/ArrangeIconsBy/Modified", printTest);
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/View/Tree", printTest);
            _folderBrowserWnd.setMenuItemEnableVote(_thisModule, "Window/View/Thumbnails", printTest);
        } //end try
        catch (Exception e) {
            // Votes cast before the exception stay in place; the rest of this call's votes are not
            // cast.
            System.out.println("Caught exception in FBMod::voteOnMenuItems");
            e.printStackTrace();
        }
    }
}
