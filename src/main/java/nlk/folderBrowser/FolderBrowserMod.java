package nlk.folderBrowser;

import core.base.Core;
import core.base.Module;
import core.util.I18N;
import core.util.ImageLoader;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.ImageIcon;
import nlk.util.resourceChoosers.HomeFoldersHelper;

/**
 * Module for browsing folders, with the MyView and Places tree models and their node caches. Call
 * initialize before anything uses _core or the models.
 */
public class FolderBrowserMod implements Module {

    private Core _core;

    private FolderBrowserMod _thisModule;

    private Vector _fbHelpers;

    protected Vector _folderBrowserWnds;

    private String _moduleInfo;

    private String _version;

    private String _description;

    private String _authorEmailAddress;

    private I18N _i18N =
            new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

    protected SortableTreeModel _myViewModel;

    protected SortableTreeModel _placesViewModel;

    /**
     * root node of the MyView tree.
     */
    protected ViewNode _rootNodeMyView;

    /**
     * root node of the Places tree.
     */
    protected ViewNode _rootNodePlacesView;

    /**
     * keys = ViewNode ids, values = ViewNode instances.
     */
    private Hashtable _treeNodesCache;

    /**
     * keys = folder ids, values = ViewNode ids.
     */
    protected Hashtable _folderIdToNodeId;

    /**
     * keys = resource ids, values = ViewNode ids.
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

}
