package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.SocketException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nlk.placeManager.gui.GenericPKIConfigPanel;
import nlk.util.CMapSettings;
import nlk.util.resourceChoosers.ThumbSelectionModel;
import nlk.util.resourceChoosers.ThumbTableModel;

import us.quadenia.net.ssl.AuthenticatedSocketFactory;
import us.quadenia.net.ssl.PKIParams;

public class FolderBrowserMod implements Module {

  private Core _core;
  private FolderBrowserMod _thisModule;

	protected FBHelper _fbHelper = null; // global helper
	protected Vector _folderBrowserWnds; 
	protected FolderBrowserWnd _folderBrowserWnd;
	private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

  // View nodes and representation for the trees
  protected ViewNode _rootNodeMyView;
  private boolean _isSingleSelection = true;

  // Settings
  private CMapSettings _cmapSettings;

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

  public static class MyDefaultTableCellRenderer extends DefaultTableCellRenderer
  {
    private Border _emptyBorder;

    public MyDefaultTableCellRenderer(int top, int left, int bottom, int right)
    {
      _emptyBorder = new EmptyBorder(top, left, bottom, right);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The renderer instance is reused for every cell, so non-label values must clear the icon.
        // Otherwise the previous cell's icon would show.
        if (value instanceof JLabel) {
          JLabel vl = (JLabel)value;
          value = vl.getText();
          this.setIcon(vl.getIcon());
        }
        else
          this.setIcon(null);
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // This is set after super because super sets its own focus or no-focus border. Doing it here
      // gives every cell the same padding, even the focused one.
      this.setBorder(_emptyBorder);
      return this;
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

  public static class MyPlacesTreeModel extends
	  SortableTreeModel {
    public MyPlacesTreeModel(TreeNode rootTreeNode, int sortPolicy)
    {
      super(rootTreeNode, sortPolicy);
    }
    
    /**
     * Place nodes whose server is not preferred are dropped before sorting. Other node types are
     * always kept. Removal goes through the iterator so iteration can continue safely.
     */
    protected void sortNodes(Vector toSort) {
      // remove all places that are not preferred
      for (Iterator places = toSort.iterator();
             places.hasNext();) {
        TreeNode tn = (TreeNode)places.next();
        if (tn instanceof PlaceNode &&
            !((PlaceNode)tn).getServerInfo().isPreferred())
          places.remove();
      }
      
      super.sortNodes(toSort);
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
}
