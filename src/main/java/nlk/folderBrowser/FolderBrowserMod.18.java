package nlk.folderBrowser;
import core.base.Core;
import core.base.Module;
import core.util.I18N;
import core.util.ImageLoader;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.Collator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.Mapper;
import nlk.util.resourceChoosers.HomeFoldersHelper;

/**
 * The folder browser module provides the main interface to the user's files.
 * It spawns instances of the folder browser window that holds the My view,
 * Places, Home folders, History and Favorites views.
 */
public class FolderBrowserMod implements Module {

   private Vector _folderBrowserTabEvts = new Vector();
   
   private Core _core; 
   private FolderBrowserMod _thisModule;

   private Vector   _fbHelpers;              // a folder browser helper is maintained for each window
   protected FBHelper _fbHelper = null;      // the most recent folder browser helper
   protected Vector   _folderBrowserWnds;    // we store all open frames in this vector
   protected FolderBrowserWnd _folderBrowserWnd;  // the most recent folder browser window
   private Mapper _mapper;
   private ViewNode _selectedNode;
   protected SelectedNodeInfo _selectedNodeInfo;
   private String _moduleName;
   private String _moduleInfo;
   private String _version;
   private String _description;
   private String _authorEmailAddress;
   
   private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");
   
   private int _maxWndIndex = 0;
   protected JTree _myViewTree;
   protected JTree _placesViewTree;
   protected SortableTreeModel _myViewModel;
   protected SortableTreeModel _placesViewModel;
   protected ViewNode _rootNodeMyView;
   protected ViewNode _rootNodePlacesView;
   
   private Hashtable _treeNodesCache;
   protected Hashtable _folderIdToNodeId;
   private Hashtable _resourceIdToNodeId;
   protected Vector _myViewTreeModels;
   protected Vector _placesViewTreeModels;

   private ResourceInfo _localRootResourceInfo = null;

   private ViewNode _homeFoldersRoot;

   private TransferableViewNodes _tvn;
   private static final Clipboard _clipboard = new Clipboard("ViewNodes");
   private boolean _isCut = false;
   private boolean _enablePaste = false;
   private boolean _enablePasteFavorites = false;
   private boolean _enablePasteMyPlaces = false;
   
   private boolean _isSingleSelection = true;
   
   private FolderFetcher _folderFetcher;
   private Collator _collator = new ViewNodeCollator();

   private CMapSettings _cmapSettings;
   private static ImageIcon _unknownPlaceIcon;
   private static ImageIcon _downPlaceIcon; 
   private static ImageIcon _haventTriedPlaceIcon;
   private static ImageIcon _tryingPlaceIcon1;
   private static ImageIcon _tryingPlaceIcon2;
   private static ImageIcon _upPlaceIcon;
   private FBTree _homeFoldersTree;
   private SortableTreeModel _homeFoldersModel;
   private HomeFoldersHelper _homeFoldersHelper;
   private HistoryList _historyList;

   private Vector _resWnds = new Vector();
   private DefaultTreeModel _favoritesTreeModel;
   private Vector _favoritesTrees = new Vector();
   private String _favoritesFilename = "favorites.idx";

   private TryingPlaceIconsThread _tryingPlaceIconsThread;
   
   private static int FOLDER_BROWSER_WND_BTNWIDTH = 90;
   private static int FOLDER_BROWSER_WND_ICONS_ONLY_WIDTH = 30;
   private static int FOLDER_BROWSER_WND_WIDTH = 245;
   private static int FOLDER_BROWSER_WND_THUMBWIDTH = 360;
   private static int FOLDER_BROWSER_WND_HEIGHT = 585;
   private static int FOLDER_BROWSER_WND_POSX = 75;
   private static int FOLDER_BROWSER_WND_POSY = 100;
   
   private static final int NEW_WINDOW_OFFSET_X = 10;
   private static final int NEW_WINDOW_OFFSET_Y = 10;

   private static final int MY_VIEW = 1;
   private static final int PLACES_VIEW = 3;
   private static final int HISTORY_VIEW = 5;
   private static final int FAVORITES_VIEW = 4;
   
   private static final int PROGRESS_DIALOG_DELAY = 1;
   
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
		   // Blocks until the removal is done on the event thread. This method must not itself run
		   // on the event thread, since invokeAndWait refuses that with an Error, and Errors are
		   // not caught below.
		   SwingUtilities.invokeAndWait(new RemoveChildrenRunnable(model, node));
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

   /**
    * Every change to the favorites model rewrites the whole favorites file. A failed save is
    * printed so the tree event still completes.
    */
   private class FavoritesTreeModelListener implements TreeModelListener
   {
		public void treeNodesChanged(TreeModelEvent e) {saveFavoritesTree();}       
       public void treeNodesInserted(TreeModelEvent e) {saveFavoritesTree();}        
       public void treeNodesRemoved(TreeModelEvent e) {saveFavoritesTree();}        
       public void treeStructureChanged(TreeModelEvent e) {saveFavoritesTree();}
       private void saveFavoritesTree()
       {
    	   try
    	   {
    		   FolderBrowserMod.this.saveFavoritesTree();
    	   }
    	   catch(Exception e)
    	   {
    		   e.printStackTrace();
    	   }
       }
   }
   
   public static class MyPlacesTreeModel extends SortableTreeModel
   {
	   public MyPlacesTreeModel(TreeNode r, int i)
	   {
		   super(r, i);
	   }
	   
	   // Only preferred servers are shown among the places
	   protected void sortNodes(Vector kids)
	   {
		   // Removal goes through the iterator, because removing from the vector while iterating
		   // over it would throw ConcurrentModificationException. Children that are not place
		   // nodes are always kept.
		   for(Iterator i = kids.iterator(); i.hasNext();)
		   {
			   TreeNode aKid = (TreeNode)i.next();
			   if (aKid instanceof PlaceNode)
			   {
				   boolean isPreferredServer = ((PlaceNode)aKid).getServerInfo().isPreferred();
				   if (!isPreferredServer)
					   i.remove();
			   }
			   
		   }
		   super.sortNodes(kids);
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

}
