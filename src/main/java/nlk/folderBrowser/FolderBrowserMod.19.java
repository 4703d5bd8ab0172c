package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.I18N;

import java.awt.Component;
import java.awt.Point;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Collections;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;

public class FolderBrowserMod implements Module
{
  public static class FolderEntriesTransferable implements Transferable, ClipboardOwner
  {
    public FolderEntriesTransferable (Vector entries) {
      // The given vector is kept as is and handed out unchanged by getTransferData.
      _entries = entries;
    }

    public boolean isDataFlavorSupported (DataFlavor flavor) {
      return flavor.equals (FolderEntry.FOLDER_ENTRIES_FLAVOR);
    }

    public Object getTransferData (DataFlavor flavor)
      throws UnsupportedFlavorException, IOException
    {
      if (flavor.equals (FolderEntry.FOLDER_ENTRIES_FLAVOR)) {
        return _entries;
      } else {
        throw new UnsupportedFlavorException (flavor);
      }
    }

    public DataFlavor [] getTransferDataFlavors () {
      return new DataFlavor [] { FolderEntry.FOLDER_ENTRIES_FLAVOR, DataFlavor.stringFlavor };
    }

    /**
     * Nothing is held that must be released when the clipboard changes owner.
     */
    public void lostOwnership (Clipboard clipboard, Transferable contents) {
    }

    private Vector _entries;
  }
  private Core _core;
  private FolderBrowserMod _thisModule;
  private Vector _fbHelpers;
  protected Vector _folderBrowserWnds;
  protected FolderBrowserWnd _folderBrowserWnd;
  private I18N _i18N = new I18N ("nlk.folderBrowser.encodings.FolderBrowserMod");
  protected SortableTreeModel _placesViewModel;
  protected ViewNode _rootNodeMyView;
  protected ViewNode _rootNodePlacesView;
  protected Hashtable _folderIdToNodeId;
  private Hashtable _resourceIdToNodeId;
  private ResourceInfo _localRootResourceInfo = null;
  private FolderFetcher _folderFetcher;
  private CMapSettings _cmapSettings;
  private static ImageIcon _tryingPlaceIcon1;
  private static ImageIcon _tryingPlaceIcon2;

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

  private HistoryList _historyList;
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

  private DefaultTreeModel _favoritesTreeModel;
  private String _favoritesFilename = "favorites.idx";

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

  public static class NodeChangedRunnable implements Runnable {
    public NodeChangedRunnable (DefaultTreeModel model, TreeNode node)
    {
      _model = model;
      _node = node;
    }

    public void run()
    {
      _model.nodeChanged (_node);
    }

    private DefaultTreeModel _model;
    private TreeNode _node;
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

  private class HandleNodeExpandedThread extends Thread {
    public HandleNodeExpandedThread (TreeExpansionEvent evt) {
      _evt = evt;
    }
    public void run() {
      System.out.println ("calling fbHelper.handleNodeExpanded");
      _fbHelper.handleNodeExpanded (_evt);
    }
    private TreeExpansionEvent _evt;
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
          SwingUtilities.invokeAndWait (new NodesChangedRunnable (_placesViewModel,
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
          SwingUtilities.invokeAndWait (new NodesChangedRunnable (_placesViewModel,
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

  private ViewNode _noHomeFolderNode;
  private boolean _accessingHomeFolder = false;
  private final String _accessHomeFolderSync = "accessHomeFolderSync";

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
}
