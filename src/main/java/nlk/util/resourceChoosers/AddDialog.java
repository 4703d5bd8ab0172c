/*
 * A Swing dialog for choosing resources to link, either from the local file system or from server
 * view folders, collected as ResourceIdentity objects in a LinkTable. In the simple layout the
 * user browses with a ResourceChooser and Add edits one picked item and closes the dialog. The
 * advanced layout adds a list section where Add to List expands folders into table rows and Add
 * All checks every row's name before closing. Callers construct the dialog, call showDlg for one
 * of the three result codes, then read getSelectedResources. The static _advanced and
 * _lastLocation fields carry the last layout mode and folder across dialog instances.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.importResource.ImportResourceMod;
import nlk.util.FolderFetcher;

import us.quadenia.util.ImageUtils;

/**
 * The constructor builds and wires every component. showDlg either skips the window for a single
 * preloaded link or shows it and returns the code the button listeners left in _selection.
 */
public class AddDialog extends CoreDialog
{
  /**
   * Result codes returned by showDlg. They are public static but not final, so callers compare
   * against whatever values they hold at that moment.
   */
  public static int CANCEL_SELECTED = 0;
  public static int ADD_SELECTED = 1;
  public static int BACKGROUND_SELECTED = 2;

  private JButton _cloudViewBtn ;
  private JComboBox _hierarchyNavigator ;
  private JList _hierarchyViewer ;
  private JScrollPane _hierarchyViewerPane ;
  private JComponent _preview ;
  private JPanel _spacer ;
  private JCheckBox _moreOptions;

  private boolean _moreOptionsEnabled = true ;

  /**
   * Lower bounds enforced by the resize listener. They are static, so each call to layoutNormal
   * overwrites them for every AddDialog instance.
   */
  private static int _minWidth = 150 ;
  private static int _minHeight = 90 ;

  private I18N  _i18N ;
  /**
   * Starts at 0, the value of CANCEL_SELECTED, so the dialog reports a cancel until Add or Add All
   * sets it.
   */
  private int _selection ;
  /**
   * Replaced by the link table's data when Add or Add All runs. Until then it is an empty vector.
   */
  private Vector _selectedResources = new Vector(10) ;

  private JButton _cancel, _add, _addToList, _remove, _edit, _addAll,
  _parentDir, _placesView, _myView;

  private JButton _desktop ;
  private JButton _moreOptionsB;

  private JPanel  _cancelAdd = null;
  private JPanel  _iconsPanel;

  private JLabel _moreOptionsLabel ;

  private FolderFetcher _folderFetcher;
  private ResourceChooser _rc;
  private LinkTable _linkTable;
  /**
   * When true, folders cannot be put on the list, and the title and Add All caption are chosen by
   * _editMode.
   */
  private boolean _showResourceGroups;
  private JScrollPane _resourcesToAdd;
  /**
   * In edit mode the Add All button reads "update" and stays enabled after every row is removed,
   * so an emptied list can still be submitted.
   */
  private boolean _editMode;
  private String _kmPathStr;
  private CoreDialog _thisDlg;

  /**
   * Its cached server id is compared with a view folder's id to decide whether the folder is
   * loaded inline or on an AddRemoteFolderThread.
   */
  private ResourceInfo _localRootResourceInfo = null;
  private ObjectId _dstServerId;

  private JCheckBox _externalLinkBox;

  private JButton[] array_buttons;

  private JLabel[] array_labels;

  /**
   * Passed to LinkTable.editSelection in the single-link shortcut of showDlg.
   */
  private boolean _bBackgroundCapable = true ;

  /**
   * Margins shared by the advanced-layout buttons: 2 pixels above and below, 14 pixels left and
   * right.
   */
  private static int BMARG_TOP = 2;
  private static int BMARG_LEFT = 14;
  private static int BMARG_BOTTOM = 2;
  private static int BMARG_RIGHT = 14;

  /**
   * Static, so a dialog opened later starts in the mode the last one used. layoutNormal and
   * layoutAdvanced each overwrite it.
   */
  static boolean _advanced = false;
  /**
   * Set by Add and by Add All when a browser exists. It becomes the starting folder when the
   * caller passes no lastLocation.
   */
  static FolderEntry _lastLocation = null;

  public AddDialog(FolderFetcher folderFetcher, Vector resourcesInfo,
                   boolean showResourceGroups,
                   boolean editMode, String kmPathStr,
                   CoreWnd parentWnd, FolderEntry lastLocation,
                   ObjectId dstServerId,
                   boolean bBackgroundCapable)
  {
    // The title given here is replaced by setTitle further down, once the mode flags are known.
    super(parentWnd, "title", true);

    // Lets anonymous listeners and inner classes refer to the dialog, because inside them "this"
    // is the listener itself.
    _thisDlg = this;

    _dstServerId = dstServerId;
    _i18N = new I18N("nlk.util.resourceChoosers.encodings.AddDialog");
    _showResourceGroups = showResourceGroups;
    _editMode = editMode;
    _kmPathStr = kmPathStr;
    _bBackgroundCapable = bBackgroundCapable ;

    // Without a folder fetcher none of the browsing controls are created, and _rc, _add and
    // _hierarchyViewer stay null.
    if(folderFetcher != null) {
      _folderFetcher = folderFetcher;

      // Starting folder, in order of preference: the caller's lastLocation, then the static
      // location remembered from an earlier dialog, then TopEntry(0).
      if (lastLocation != null) {
        _rc = new ResourceChooser(_folderFetcher, this, lastLocation);
      } else if (_lastLocation != null) {
        _rc = new ResourceChooser(_folderFetcher, this, _lastLocation);
      } else {
        _rc = new ResourceChooser(_folderFetcher, this, new TopEntry(0));
      }

      _spacer =  new JPanel();
      _spacer.setOpaque(false);
      try {
        // If the icon is missing, the exception is printed and construction continues without the
        // button being created.
        _moreOptionsB = new JButton(ImageLoader.getImageAsImageIcon(this, "hide_icon.gif"));
        _moreOptionsB.setMargin(new Insets(0, 0, 0, 0));
        _moreOptionsB.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

      } catch(ImageNotFoundXcp xcp) {
        xcp.printStackTrace();
      }
      
      _add = new JButton(_i18N.getString("add"));
      _addToList = new JButton(_i18N.getString("addtolist"));
      // Both buttons stay disabled until the selection listener sees an entry that can be added.
      _add.setEnabled(false);
      _addToList.setEnabled(false);

      _hierarchyViewer = _rc.getViewerComponent();
      // layoutNormal switches the viewer to single selection and layoutAdvanced switches it back
      // to multiple.
      _hierarchyViewer.setSelectionMode(
          ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

     _hierarchyViewer.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

      _hierarchyViewer.addMouseListener(new MyMouseListener());

      // Enables the buttons from the first selected value only. Places and root entries enable
      // neither button. Directories enable only Add to List, and only in advanced mode without
      // resource groups. Other ViewEntry and FileSystemEntry items enable both, and any other type
      // enables neither.
      _hierarchyViewer.addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent event)
        {
          FolderEntry entry = (FolderEntry)_hierarchyViewer.getSelectedValue();

          if (entry instanceof ViewEntry)
          {
            ViewEntry ventry = (ViewEntry)entry;

            if (ventry.isPlace())
            {
              _add.setEnabled(false);
              _addToList.setEnabled(false);
            }
            else if (ventry.isDir())
            {
              _add.setEnabled(false);
              // _advanced is read when the event fires, so switching mode has no effect until the
              // selection changes again. The more-options listener reselects the current row for
              // that reason.
              _addToList.setEnabled(_advanced && !_showResourceGroups);
            }
            else
            {
              _add.setEnabled(true);
              _addToList.setEnabled(true);
            }
          }
          else if (entry instanceof FileSystemEntry)
          {
            FileSystemEntry fentry = (FileSystemEntry)entry;

            if (fentry._isRoot)
            {
              _add.setEnabled(false);
              _addToList.setEnabled(false);
            }
            else if (fentry.isDir())
            {
              _add.setEnabled(false);
              _addToList.setEnabled(_advanced && !_showResourceGroups);
            }
            else
            {
              _add.setEnabled(true);
              _addToList.setEnabled(true);
            }
          }
          else
          {
            _add.setEnabled(false);
            _addToList.setEnabled(false);
          }
        }
      });
      _hierarchyViewerPane = new JScrollPane(_hierarchyViewer);

      // The navigator and the shortcut buttons come from the ResourceChooser, which handles their
      // actions. This dialog only lays them out.
      _hierarchyNavigator = _rc.getNavigatorComponent();
      _placesView = _rc.getPlacesViewBtn();
      _cloudViewBtn = _rc.getCloudViewBtn() ;
      _myView = _rc.getMyViewBtn();
      _desktop = _rc.getDesktopBtn() ;
      _parentDir = _rc.getParentDirBtn();

      // A failure here leaves _localRootResourceInfo null. The Add to List path for view folders
      // then loads every folder as a remote one.
      try{
        _localRootResourceInfo = _folderFetcher.getLocalInfo();
      } catch(Exception e){
        e.printStackTrace();
      }
    }

    _cancel = new JButton(_i18N.getString("cancel"));
    _remove = new JButton(_i18N.getString("remove"));
    _edit = new JButton(_i18N.getString("edit"));
    _addAll = new JButton();
    _edit.setEnabled(false);
    _remove.setEnabled(false);

    // The table is created in every mode, even when no rows are preloaded. _edit and _remove are
    // registered with it so it can turn them on.
    _linkTable = new LinkTable(showResourceGroups, resourcesInfo, dstServerId, _thisDlg);

    _linkTable.addButtonToEnable(_edit);
    _linkTable.addButtonToEnable(_remove);

    // Add All is usable from the start only if the preloaded resourcesInfo produced rows.
    _addAll.setEnabled(!_linkTable.isEmpty());

    //Layout the UI
    GridBagLayout gridBagLayout = new GridBagLayout();
    getContentPane().setLayout(gridBagLayout);

    // The else at the outer level pairs with showResourceGroups. Groups in edit mode get
    // "editResourceLinks" and "update". Groups otherwise get "addResourceLinks" and "addAll".
    // Without groups the dialog gets "addResources" and "addAll".
    if (showResourceGroups)
      if (editMode)
      {
        setTitle(_i18N.getString("editResourceLinks"));
        _addAll.setText(_i18N.getString("update"));
      }
      else
      {
        setTitle(_i18N.getString("addResourceLinks"));
        _addAll.setText(_i18N.getString("addAll"));
      }
    else
    {
      setTitle(_i18N.getString("addResources"));
      _addAll.setText(_i18N.getString("addAll"));
    }

    // The browser rows are laid out first. layoutAdvanced then appends the list section below them
    // without clearing the pane.
    if(folderFetcher != null)
      layoutNormal();

    // Preloaded resources always open the list section, whatever the remembered mode is.
    if(resourcesInfo != null)
      layoutAdvanced();
    else {
      if(_advanced) {
        try{
          _moreOptionsB.setIcon(ImageLoader.getImageAsImageIcon(this, "show_icon.gif"));
        }catch(ImageNotFoundXcp xcp){
          xcp.printStackTrace();
        }
        layoutAdvanced();
      } else {
        try{
          _moreOptionsB.setIcon(ImageLoader.getImageAsImageIcon(this, "show_icon.gif"));
        }catch(ImageNotFoundXcp xcp){
          xcp.printStackTrace();
        }
      }
    }
    this.setResizable(true);

    // Width is checked before height, so a window that is too small in both directions is
    // corrected one dimension per resize event. pack() then recomputes the final size from the
    // preferred sizes.
    getContentPane().addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent evt) {
        if(getSize().width < _minWidth) {
          setSize(_minWidth, getSize().height);
          pack();
        }else if (getSize().height < _minHeight) {
          setSize(getSize().width, _minHeight);
          pack();
        }
      }
    });

    /*
     * Listeners for the Advanced mode
     */

    _remove.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _linkTable.removeLink();
        if(_linkTable.isEmpty()) {
          _remove.setEnabled(false);
          _edit.setEnabled(false);
          _addAll.setEnabled(_editMode);
        }
      }
    });

    _addAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // _selectedResources takes the table data before validation, so an Add All that is stopped
        // by a bad name still leaves it pointing at the table rows.
        _selectedResources = _linkTable.getData();

        Iterator iterator = _selectedResources.iterator();
        ResourceIdentity resIdentity = null ;

        String mainResName ;

        while(iterator.hasNext()) {
          resIdentity = (ResourceIdentity)iterator.next();

          if(resIdentity._resourceInfo != null) {
            mainResName = resIdentity._resourceInfo.getResourceName();
            // The first invalid name shows a message and returns. The dialog stays open and
            // _selection is unchanged. Rows checked before it may already have their external-link
            // flag set.
            if( !EditLinkDialog.isResourceNameValid(mainResName) ) {
              String[] strArray = {mainResName};

              CoreOptionPane.showMessage(_thisDlg,
                                     _i18N.getString("invalidResourceNameTitle"),
                                     _i18N.getString("invalidResourceNameText",
                                     strArray),JOptionPane.OK_OPTION);

              return;
            }
          }

          // The checkbox exists here because Add All is only placed on the pane by layoutAdvanced,
          // which also creates the box. The flag is set only when the box is checked and is never
          // cleared here.
          if(_externalLinkBox.isSelected())
            resIdentity._linkToExternalFile = true;
        }

        // _rc is null when the dialog was built without a folder fetcher, so there is no location
        // to remember.
        if(_rc != null)
          _lastLocation = _rc.getCurrentFolder();

        _selection = ADD_SELECTED;
        setVisible(false);
      }
    });

    _edit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _linkTable.editSelection();
      }
    });

    _cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _selection = CANCEL_SELECTED;
        setVisible(false);
      }
    });

    if(folderFetcher != null) {
      /*
       * Listeners for the Simple mode
       */
      _add.addActionListener(new ActionListener() {
        // Remembers the folder, then builds an identity for the selected entry. A null identity
        // returns early and leaves the dialog open. Otherwise the image tags are refreshed, and
        // the identity is appended to the table data only if editSelection accepts it. Either way
        // the dialog hides with ADD_SELECTED or CANCEL_SELECTED.
        public void actionPerformed(ActionEvent e) {

          _lastLocation = _rc.getCurrentFolder();
          ResourceIdentity resIdentity;
          resIdentity = ImportResourceMod.createIdentity((FolderEntry)
                                       _hierarchyViewer.getSelectedValue(), _kmPathStr,
                                       _folderFetcher, _showResourceGroups, _dstServerId,  _parent);

          if(resIdentity == null)
          {
            return;
          }
          updateOtherImageInfo(resIdentity);

          if (_linkTable.editSelection(resIdentity))
          {
            _selectedResources = _linkTable.getData();

            // The table may return no data vector, so a one-slot vector is made to hold the new
            // identity.
            if(_selectedResources == null)
              _selectedResources = new Vector(1);

            _selectedResources.addElement(resIdentity);
            _selection = ADD_SELECTED;
          }
          else
          {
            _selection = CANCEL_SELECTED;
          }

          setVisible(false);
        }
      });

      _addToList.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Each selected entry is turned into table rows. A file-system directory contributes one
          // row per entry that getFileSystemEntries collects under it. A plain file or view item
          // contributes itself. A view folder is expanded either inline or on a background thread.
          Object[] selectedFolders = _hierarchyViewer.getSelectedValues();
          FolderEntry currentFolder;

          for (int i = 0; i < selectedFolders.length; i++)
          {
            currentFolder = (FolderEntry)selectedFolders[i];
            if (currentFolder instanceof FileSystemEntry)
            {
              FileSystemEntry fileFolder =
                                (FileSystemEntry)currentFolder;
              if (fileFolder.isDir())
              {
                Vector selectedFiles = new Vector();
                ImportResourceMod.getFileSystemEntries(fileFolder.getFileRepresentation(),
                                     selectedFiles, "");

                for (int f = 0; f < selectedFiles.size(); f++)
                {
                  ResourceIdentity resIdentity;
                  resIdentity = ImportResourceMod.createIdentity((FileSystemEntry)
                      selectedFiles.elementAt(f), _kmPathStr,
                                               _folderFetcher, _showResourceGroups, _dstServerId, _parent);
                  if(resIdentity != null) {
                    _linkTable.addLink(resIdentity);
                  }

                  updateOtherImageInfo(resIdentity);
                }
              }
              else
              {
                ResourceIdentity resIdentity;

                resIdentity = ImportResourceMod.createIdentity(fileFolder, _kmPathStr,
                                             _folderFetcher, _showResourceGroups, _dstServerId, _parent);
                if(resIdentity != null) {
                  _linkTable.addLink(resIdentity);
                }

                updateOtherImageInfo(resIdentity);
              }
            }
            else if (currentFolder instanceof ViewEntry)
            {
              ViewEntry viewFolder = (ViewEntry)currentFolder;
              if (viewFolder.isDir())
              {
                ResourceInfo fileFolderRes = viewFolder.getResourceInfo();

                // A folder counts as remote when no local root is known or its cached server id
                // differs from the local root's. Remote folders are loaded on
                // AddRemoteFolderThread. Local ones are loaded here on the event thread.
                if( _localRootResourceInfo == null || !_localRootResourceInfo.getCachedServerId()
                     .equals(fileFolderRes.getCachedServerId()))
                  new AddRemoteFolderThread(fileFolderRes).start();
                else {
                  Vector viewEntries = new Vector();

                  try {
                    ImportResourceMod.getViewEntries(fileFolderRes, viewEntries, "",
                                   _folderFetcher);
                  } catch(Exception exc) {
                    // ResioXcp failures are shown to the user and other exceptions are only
                    // printed. Any entries collected before the failure are still added by the
                    // loop below.
                    if(exc instanceof ResioXcp){
                      String[] params = new String[1];
                      params[0] = fileFolderRes.getResourceName();
                      showResioXcp((ResioXcp)exc,
                                   _i18N.getString("getFolderTOCError", params));
                    } else
                      exc.printStackTrace();
                  }

                  for (int f = 0; f < viewEntries.size(); f++)
                  {
                    ResourceIdentity resIdentity;

                    resIdentity = ImportResourceMod.createIdentity((ViewEntry)
                        viewEntries.elementAt(f), _kmPathStr,
                                                 _folderFetcher, _showResourceGroups, _dstServerId, _parent);
                    if(resIdentity != null) {
                      _linkTable.addLink(resIdentity);
                    }
                  }
                }
              }
              else
              {
                ResourceIdentity resIdentity;

                resIdentity = ImportResourceMod.createIdentity(viewFolder, _kmPathStr,
                                             _folderFetcher, _showResourceGroups, _dstServerId, _parent);
                if(resIdentity != null)
                  _linkTable.addLink(resIdentity);
              }
            }
          }

          // Rows added on the background thread enable Add All from that thread's own queued task,
          // because this check runs before they arrive.
          if(!_linkTable.isEmpty())
            _addAll.setEnabled(true);
        }
      });

      // Turning the list on swaps the icon and appends the advanced section to the current layout.
      // Turning it off lets layoutNormal clear the pane and rebuild only the browser rows.
      _moreOptionsB.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          System.out.println("***>>>");
          System.out.println("***>>>  Action performed :" + e.getActionCommand());
          System.out.println("***>>>");

          if(!_advanced) {
            try{
              _moreOptionsB.setIcon(ImageLoader.getImageAsImageIcon(this, "hide_icon.gif"));
            }catch(ImageNotFoundXcp xcp){
              xcp.printStackTrace();
            }
            _advanced = true;
            layoutAdvanced();

            int index = _hierarchyViewer.getSelectedIndex();

            // Clearing and reselecting the row fires the selection listener again under the new
            // mode, so Add to List can become enabled for directories. Row 0 is not reselected.
            if(index > 0) {
              _hierarchyViewer.clearSelection();
              _hierarchyViewer.setSelectedIndex(index);
            }

          }
          else {
            try{
              _moreOptionsB.setIcon(ImageLoader.getImageAsImageIcon(this, "show_icon.gif"));
            }catch(ImageNotFoundXcp xcp){
              xcp.printStackTrace();
            }
            _advanced = false;
            layoutNormal();
          }
        }
      });
    }
    // Centering happens after layout, so the size computed by pack is the one used.
    SysUtils.centerDialog(this);
  }

  /**
   * Tags an image resource with its pixel size. It returns -2 without a URL or resource info, -1
   * for a non-image MIME major type, -3 when no dimension could be read and -4 for a negative
   * width. It returns 0 after storing the new value, and also 0 when a NullPointerException is
   * caught.
   */
  protected int updateOtherImageInfo(ResourceIdentity resIdentity)
  {
    java.awt.Dimension dimension = null;

    try{
      if(resIdentity._url == null || resIdentity._resourceInfo == null) {
        return -2;
      }

      if(!resIdentity._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("image")) {
        return -1;
      }

      InputStream imgInputStream = null;

      try {
        // The stream is closed after the size is read, and a failure to close is ignored. If
        // opening the stream fails, dimension stays null and -3 is returned.
        imgInputStream = resIdentity._url.openStream();
        try {
          dimension = ImageUtils.getDimension(imgInputStream);
        }catch (FileNotFoundException e)
        {
          dimension = null;
          e.printStackTrace();
        }

        try {
          imgInputStream.close();
        } catch(IOException e) {}
      } catch(IOException e) {
        e.printStackTrace();
        imgInputStream = null;
      }

      if(dimension == null)
        return -3;

      int width = dimension.width;
      int height = dimension.height;

      if(width < 0)
        return -4;

      String oti = "";
      // Keeps every existing "|"-separated part except CLIP_ART and any part starting with
      // img-dim_ (case-insensitive), each followed by "|". For example,
      // "FOO|IMG-DIM_10_10|CLIP_ART" with a 200x100 image becomes "FOO|IMG-DIM_200_100".
      if(resIdentity._resourceInfo.getResourceOtherTypeInfo() != null) {  // CLIP_ART & IMG-DIM_
        String[] otiArray = resIdentity._resourceInfo.getResourceOtherTypeInfo().split("\\|");

        String temp;

        for(int i = 0; i < otiArray.length; i++) {
          temp = otiArray[i];
          if( !temp.trim().equalsIgnoreCase("CLIP_ART") &&
              !temp.trim().toLowerCase().startsWith("img-dim_"))
            oti += temp + "|";
        }
      }

      oti += "IMG-DIM_" + width + "_" + height;

      // Both sides must be at most 128. A 64x64 image gives "IMG-DIM_64_64|CLIP_ART", while a
      // 128x129 image gets no CLIP_ART part.
      if(width <= 128 && height <= 128)
        oti += "|CLIP_ART";

      System.out.println("   ---   OTI = " + oti);

      resIdentity._resourceInfo.setResourceOtherTypeInfo(oti);

    } catch(NullPointerException e) {
      e.printStackTrace();
    }

    return 0;
  }

  /**
   * Refreshes the image tags of every preloaded row first. A row that throws NullPointerException
   * is printed and skipped, so the other rows are still processed.
   */
  public int showDlg()
  {

    for(int i = 0; i < _linkTable.getData().size(); i++) {
      try {
        updateOtherImageInfo((ResourceIdentity)_linkTable.getData().elementAt(i));
      } catch(NullPointerException e) {
        e.printStackTrace();
      }
    }


    // Outside edit mode, with no browser and exactly one preloaded row, the row's editor opens
    // directly and the dialog is never shown. Choosing the background returns BACKGROUND_SELECTED
    // and leaves _selectedResources as it was.
    if (!_editMode && _rc == null && _linkTable.getData().size() == 1)
    {
      if (_linkTable.editSelection((ResourceIdentity)_linkTable.getData()
                                          .elementAt(0), getTitle(), _bBackgroundCapable))
      {
        if (_linkTable.useAsBackground())
        {
          return BACKGROUND_SELECTED ;
        }

        _selectedResources = _linkTable.getData() ;

        return ADD_SELECTED ;
      }
      else
      {
        return CANCEL_SELECTED;
      }
    }
    else
    {
      // The result is whatever _selection holds when setVisible(true) returns. Each button
      // listener sets it before hiding the dialog.
      setVisible(true);
      return _selection;
    }
  }

  /**
   * Holds the table data after Add or Add All. Otherwise it is the initial empty vector, or
   * whatever an earlier call left behind.
   */
  public Vector getSelectedResources()
  {
    return _selectedResources ;
  }

  /**
   * Clears the whole content pane and rebuilds the simple layout: the navigator with shortcut
   * icons, the viewer, the more-options toggle, a spacer, and the Add and Cancel buttons. The icon
   * panel and its labels are recreated on every call.
   */
  private void layoutNormal()
  {
    _advanced = false;
    getContentPane().removeAll();

    GridBagConstraints gbc = new GridBagConstraints();

    // One constraints object is shared by every add call. The helper overwrites only the grid cell
    // and span, so insets, fill, anchor and weights carry over until they are reset.
    gbc.insets = new Insets(13, 13, 5, 13) ;

    JPanel navPanel = new JPanel();
    _hierarchyNavigator.setPreferredSize(new Dimension(400,23));
    _hierarchyNavigator.setMinimumSize(new Dimension(200,20));

    navPanel.setLayout(new GridBagLayout());

    GridBagConstraints navPanelGB = new GridBagConstraints();
    navPanelGB.insets = new Insets(0,0,0,5);
    navPanelGB.gridx = 0;
    navPanelGB.gridy = 0;
    navPanelGB.gridwidth = 1;
    // The navigator spans four rows in column 0 so the icon panel in column 1 sits beside it.
    navPanelGB.gridheight = 4;
    navPanelGB.anchor = GridBagConstraints.WEST;
    navPanel.add(_hierarchyNavigator,navPanelGB);

    // Deal with the buttons
    _parentDir.setMargin(new Insets(0, 0, 0, 0));
    _parentDir.setToolTipText(_i18N.getString("up")) ;
    _desktop.setMargin(new Insets(0, 0, 0, 0));
    _desktop.setToolTipText(_i18N.getString("desktop")) ;
    _myView.setMargin(new Insets(0,0,0,0));
    _myView.setToolTipText(_i18N.getString("myView")) ;
    _placesView.setMargin(new Insets(0,0,0,0));
    _placesView.setToolTipText(_i18N.getString("placesView")) ;

    _parentDir.setBorderPainted(false);
    _parentDir.setContentAreaFilled(false);
    _desktop.setBorderPainted(false);
    _desktop.setContentAreaFilled(false);
    _placesView.setBorderPainted(false);
    _placesView.setContentAreaFilled(false);
    _myView.setBorderPainted(false);
    _myView.setContentAreaFilled(false);

    //Text labels for the buttons
    JLabel upLabel = new JLabel(_i18N.getString("up"));
    JLabel desktopLabel = new JLabel(_i18N.getString("desktop"));
    JLabel myViewLabel = new JLabel(_i18N.getString("myView"));
    JLabel placesViewLabel = new JLabel(_i18N.getString("placesView"));
    JLabel cloudViewLabel = new JLabel(_i18N.getString("cloudView"));

    JLabel[] LabelArray = new JLabel[4];

    LabelArray[0] = upLabel;
    LabelArray[1] = desktopLabel;
    LabelArray[2] = myViewLabel;
    LabelArray[3] = placesViewLabel;

    IconLabel[] geekArray = new IconLabel[5] ;

    geekArray[0] = new IconLabel(_parentDir,upLabel) ;
    geekArray[1] = new IconLabel(_desktop,desktopLabel) ;
    geekArray[2] = new IconLabel(_cloudViewBtn,cloudViewLabel) ;
    geekArray[3] = new IconLabel(_placesView,placesViewLabel) ;
    geekArray[4] = new IconLabel(_myView,myViewLabel) ;

    PanelIconLabel panioLab = new PanelIconLabel(geekArray) ;

    panioLab.setGridInsets(0,5,0,0) ;

    JPanel tmpPanel = panioLab.getPanel() ;

    _iconsPanel = tmpPanel ;

    navPanelGB.insets = new Insets(0,0,0,0);
    navPanelGB.gridx = 1;
    navPanelGB.gridy = 0;
    navPanelGB.gridwidth = 1;
    navPanelGB.gridheight = 1;
    navPanel.add(_iconsPanel, navPanelGB);

    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    add(navPanel, gbc, 0, 0, 3, 1);

    // Only one item can be picked in the simple layout, matching the single item that Add turns
    // into an identity.
    _hierarchyViewer.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _hierarchyViewerPane.setPreferredSize(new Dimension(350, 90));
    _hierarchyViewerPane.setMinimumSize(new Dimension(350, 90));
    gbc.insets = new Insets(2, 13, 2, 13);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx = 100.0;
    gbc.weighty = 0.0;
    add(_hierarchyViewerPane, gbc, 0, 1, 3, 1);

    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(5,13, 5, 5);
    JPanel temp = new JPanel();
    _moreOptionsLabel = new JLabel(_i18N.getString("showResourceList"));
    temp.add(_moreOptionsB);
    temp.add(_moreOptionsLabel);
    add(temp, gbc, 0, 2, 1, 1);

    gbc.fill = GridBagConstraints.HORIZONTAL;
    add(_spacer, gbc, 1, 2, 1, 1);

    _cancelAdd = new JPanel();
    _cancelAdd.add(_add);
    _cancelAdd.add(_cancel);

    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.EAST;
    add(_cancelAdd, gbc, 2, 2, 1, 1);

    // The preferred size is taken before pack(), and the explicit setSize is then replaced by
    // pack's own result.
    int width = (int)getContentPane().getPreferredSize().getWidth();
    int height = (int)getContentPane().getPreferredSize().getHeight();

    // Chosen by group mode: 625x433 with resource groups and 699x406 without.
    if(_showResourceGroups) {
      _minWidth = 625;
      _minHeight = 433;
    } else {
      _minWidth = 699;
      _minHeight = 406;
    }

    setSize(width, height);
    pack();
  }

  /**
   * Appends the list section to whatever is already on the pane and does not clear it. When a
   * browser exists, Add and Cancel are removed and Add to List takes cell (1,2). The table goes in
   * row 6, the external-link box in row 7, and the remaining buttons in row 8.
   */
  private void layoutAdvanced()
  {
    _advanced = true;

    if(_moreOptionsLabel != null)
      _moreOptionsLabel.setText(_i18N.getString("hideResourceList"));

    GridBagConstraints gbc = new GridBagConstraints();

    if(_hierarchyViewer != null) {
      _hierarchyViewer.setSelectionMode(
          ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    // _cancelAdd is still null when the dialog was built without a folder fetcher, so no Add to
    // List button is placed in that case.
    if(_cancelAdd != null) {
      remove(_cancelAdd);

      JPanel spacer = new JPanel();

      spacer.setPreferredSize(new Dimension(300,1));
      spacer.setMaximumSize(new Dimension(300,1));

      spacer.setBackground(Color.black);

      gbc.insets = new Insets(5, 13, 5, 13);
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weighty = 0.0;
      gbc.weightx = 100.0;
  
      gbc.insets = new Insets(5,13, 5, 13);
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.weightx = 0;
 
     _addToList.setMargin(new Insets(BMARG_TOP,BMARG_LEFT,BMARG_BOTTOM,BMARG_RIGHT));
      add(_addToList, gbc, 1, 2, 1, 1);

    }

    JLabel doubleLabel =
      new JLabel(_i18N.getString("doubleclickanitemtoedit"));
    doubleLabel.setBackground(new Color(218,219,220));
    doubleLabel.setFont(new Font("Arial",Font.PLAIN, 11));

    JPanel forscroll = new JPanel();
    forscroll.setLayout(new GridBagLayout());
    forscroll.setBorder(new BevelBorder(BevelBorder.LOWERED));

    JTable linkTable = _linkTable.getTableComponent();
    linkTable.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    _resourcesToAdd = new JScrollPane(linkTable);
    _resourcesToAdd.getViewport().setBackground(linkTable.getBackground());
    _resourcesToAdd.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    Dimension dimLinkTable = linkTable.getPreferredSize();

    // The scroll pane is 4 pixels wider than the table's preferred width and fixed at 130 pixels
    // tall.
    _resourcesToAdd.setPreferredSize(new Dimension(dimLinkTable.width + 4,130));

    GridBagConstraints cpst = new GridBagConstraints();

    gbc.insets = new Insets(0, 0, 0, 0);
    cpst.gridx = 0;
    cpst.gridy = 0;
    cpst.weightx = 100.0;
    cpst.weighty = 100.0;
    cpst.fill = GridBagConstraints.BOTH;
    cpst.anchor = GridBagConstraints.CENTER;

    forscroll.add(_resourcesToAdd, cpst);

    JPanel temp2 = new JPanel();

    cpst.gridx = 0;
    cpst.gridy = 0;
    cpst.weightx = 0.0;
    cpst.weighty = 0.0;
    cpst.fill = GridBagConstraints.NONE;
    cpst.anchor = GridBagConstraints.WEST;
    cpst.insets = new Insets(0, 0, 0, 0);

    temp2.add(doubleLabel, cpst);

    cpst.gridx = 0;
    cpst.gridy = 1;
    cpst.weightx = 100.0;
    cpst.weighty = 1.0;
    cpst.anchor = GridBagConstraints.WEST;

    forscroll.add(temp2, cpst);

    gbc.insets = new Insets(5, 13, 5, 13);
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.WEST;
    cpst.gridx = 0;
    cpst.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    add(forscroll, gbc, 0, 6, 2, 1);

    // A new box is created on each call, so it always starts unchecked after the layout is
    // rebuilt.
    _externalLinkBox = new JCheckBox(_i18N.getString("externalLink"));
    // Sets or clears the flag on the rows present when the box is toggled. Rows added later are
    // only flagged by Add All, and only when the box is checked.
    _externalLinkBox.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event) {
        JCheckBox checkBox = (JCheckBox)event.getSource();
        Vector data = _linkTable.getData();
        Iterator iterator = data.iterator();
        while( iterator.hasNext() )
          ((ResourceIdentity)iterator.next())._linkToExternalFile = checkBox.isSelected();
      }
    });

    gbc.insets = new Insets(5, 13, 0, 13);
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.weighty = 0;
    add(_externalLinkBox, gbc, 0, 7, 1, 1);

    JPanel temp1 = new JPanel();

    _remove.setMargin(new Insets(BMARG_TOP,BMARG_LEFT,BMARG_BOTTOM,BMARG_RIGHT));
    _edit.setMargin(new Insets(BMARG_TOP,BMARG_LEFT,BMARG_BOTTOM,BMARG_RIGHT));

    temp1.add(_remove);
    temp1.add(_edit);

    gbc.insets = new Insets(5,13, 5, 5);
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx = 0;
    gbc.weighty = 0;
    add(temp1, gbc, 0, 8, 1, 1);

    JPanel temp3 = new JPanel();

    _addAll.setMargin(new Insets(BMARG_TOP,BMARG_LEFT,BMARG_BOTTOM,BMARG_RIGHT));
    _cancel.setMargin(new Insets(BMARG_TOP,BMARG_LEFT,BMARG_BOTTOM,BMARG_RIGHT));
    temp3.add(_addAll);
    temp3.add(_cancel);

    gbc.insets = new Insets(5,5, 5, 13);
    gbc.anchor = GridBagConstraints.SOUTHEAST;

    add(temp3, gbc, 1, 8, 1, 1);

    int width = (int)getContentPane().getPreferredSize().getWidth();
    int height = (int)getContentPane().getPreferredSize().getHeight();

    System.out.println("Setting size to: (" + width + "," + height + ")");

    setSize(width, height);
    pack();
  }

  /**
   * Mutates the shared constraints object. Callers must set any other fields they need before each
   * call.
   */
  private void add(Component c, GridBagConstraints gbc, int gridx, int gridy, int gridWidth, int gridHeight)
  {
    gbc.gridx = gridx;
    gbc.gridy = gridy;
    gbc.gridwidth = gridWidth;
    gbc.gridheight = gridHeight;
    getContentPane().add(c, gbc);
  }

  /**
   * Registered on the hierarchy viewer. Only mouseClicked looks at the event, checking for a
   * double click on a file-system directory.
   */
  private class MyMouseListener implements MouseListener
  {
    public void mouseClicked(MouseEvent mevent)
    {
      if (mevent.getClickCount() >= 2)
      {
        Object item = _hierarchyViewer.getSelectedValue();
        if (item != null && item instanceof FileSystemEntry &&
            ((FileSystemEntry)item).isDir())
          return;
      }
    }

    public void mousePressed(MouseEvent mevent) {
    }

    public void mouseReleased(MouseEvent mevent) {
    }

    public void mouseEntered(MouseEvent mevent) {
    }

    public void mouseExited(MouseEvent mevent) {
    }
  }

  /**
   * Loads a remote view folder's entries off the event thread and shows a progress dialog while
   * doing so. The link table and Add All are then updated on the event thread.
   */
  private class AddRemoteFolderThread extends Thread
  {
    /**
     * The remote view folder whose entries are loaded.
     */
    private ResourceInfo _ri;

    public AddRemoteFolderThread(ResourceInfo ri)
    {
      _ri = ri;
    }

    /**
     * Identities are built on this worker thread. Each addLink is queued with invokeLater so the
     * table is changed only on the event thread. The final enable task is queued after all of them
     * and runs after them in order.
     */
    public void run()
    {
      CoreProgressDialog progress =
          new CoreProgressDialog(
          _i18N.getString("loadingFolderTitle"),
          _i18N.getString("loadingFolderText", new String[]{_ri.getResourceName()}), "", 1,
          _thisDlg.getParentWnd(), true);

      progress.showDialog(0, true);

      Vector viewEntries = new Vector();
      try{
        ImportResourceMod.getViewEntries(_ri, viewEntries, "", _folderFetcher);
      } catch(Exception exc) {
        if(exc instanceof ResioXcp){
          String[] params = new String[1];
          params[0] = _ri.getResourceName();
          showResioXcp((ResioXcp)exc,
                       _i18N.getString("getFolderTOCError", params));
        } else
          exc.printStackTrace();
      }

      for (int f = 0; f < viewEntries.size(); f++)
      {
        // Final so that the anonymous Runnable can capture it.
        final ResourceIdentity resIdentity;

        resIdentity = ImportResourceMod.createIdentity(
            (ViewEntry)viewEntries.elementAt(f), _kmPathStr,
            _folderFetcher, _showResourceGroups, _dstServerId, _parent);
        if(resIdentity != null)
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              _linkTable.addLink(resIdentity);
            }
          });
      }

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if(!_linkTable.isEmpty())
             _addAll.setEnabled(true);
        }
      });

      progress.dispose();
    }

  }

  /**
   * Uses the same argument order as the name check in Add All, so errMsg goes in the title slot
   * and ResioXcpHelper's message forms the body.
   */
  private void showResioXcp(ResioXcp resioXcp, String errMsg)
  {
    CoreOptionPane.showMessage(_thisDlg,
                     errMsg, ResioXcpHelper.getErrorMsg(resioXcp), JOptionPane.INFORMATION_MESSAGE);
  }
}
