/*
 * Builds a Swing table that lists resource identities and lets the user edit them either in place
 * or through property dialogs. The constructor picks one of two column layouts, a resource-group
 * layout or a plain resource layout. It records each column's index in fields that the model,
 * renderer and editors compare against. Rows live in the inner model's own vector of
 * ResourceIdentity objects. In-cell edits are written straight into those objects by the table's
 * editingStopped override, while editSelection opens a dialog matched to the identity's kind and
 * copies its results back. Callers read the rows through getData, which first commits any open
 * cell edit.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.importResource.ImportResourceMod;
import nlk.importResource.URLDialog;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;

/**
 * Wraps a MyJTable and MyTableModel pair; callers place the component from getTableComponent and
 * may register buttons that follow the selection.
 */
public class LinkTable {

  /*---------------------------------------------------------------------------
  *                               Public Methods
  *---------------------------------------------------------------------------
  */

  // Constructs the table of links/resources for the given dialog.
  public LinkTable(boolean showResourceGroup, java.util.Vector links, ObjectId dstServerId, CoreDialog dialog) {
    // _parentDlg owns the error message shown for a bad in-cell rename, while _coreWnd owns every
    // edit dialog.
    _parentDlg = dialog;
    _coreWnd   = dialog.getParentWnd();
    // The local and destination server ids are compared later in editSelection to decide whether a
    // link points at a local resource while the destination is another server.
    _localServerId = ImportResourceMod.getLocalServerId();
    _dstServerId = dstServerId;

    _i18N = new I18N("nlk.util.resourceChoosers.encodings.LinkTable");

    // The model must exist before the initial links are added. The loop casts each element, so the
    // vector may only hold ResourceIdentity objects; a null vector simply starts an empty table.
    _tableModel = new MyTableModel();
    if (links != null) {
      for (int i = 0; i < links.size(); i++)
        addLink((ResourceIdentity)links.elementAt(i));
    }
    _table = new MyJTable(_tableModel);
    // Twice the default row height leaves room for the wrapped text areas in the description and
    // keywords columns.
    _table.setRowHeight(_table.getRowHeight() * 2);
    _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Column reordering stays off because the renderer compares its view column index against the
    // stored model indexes, which only agree while columns keep their order.
    _table.getTableHeader().setReorderingAllowed(false);

    _showResourceGroup = showResourceGroup;

    Vector columnNames = new Vector();

    // Each branch appends headers in display order and assigns the running _columnCount to the
    // matching field. The group layout gives group 0, label 1, description 2, resource 3; the
    // plain layout gives type 0, name 1, description 2, keywords 3, folder 4. Fields for the other
    // layout stay at -1 and never match a real column.
    if (_showResourceGroup) { // If this table is showing resource group information besides label and resource columns.
      columnNames.addElement(_i18N.getString("group"));
      _rgCol = _columnCount++;
      columnNames.addElement(_i18N.getString("label"));
      _labelCol = _columnCount++;

      columnNames.addElement(_i18N.getString("description"));
      _descripCol = _columnCount++;

      columnNames.addElement(_i18N.getString("resource"));
      _resourceCol = _columnCount++;
    }
    else { // Else just shows resource information such as resoure name, desription, and icon.
      columnNames.addElement(_i18N.getString("resourceType"));
      _resourceTypeCol = _columnCount++;
      columnNames.addElement(_i18N.getString("resourceName"));
      _resourceNameCol = _columnCount++;

      columnNames.addElement(_i18N.getString("description"));
      _descripCol = _columnCount++;

      columnNames.addElement(_i18N.getString("keywords"));
      _keywordsCol = _columnCount++;

      columnNames.addElement(_i18N.getString("folder"));
      _folderCol = _columnCount++;
    }

    // Setting identifiers creates the TableColumns from getColumnCount, which reports
    // _columnCount, so every index must be assigned before this call.
    _tableModel.setColumnIdentifiers(columnNames);

    // We must set up the column properties using the different set to columns
    // because the column indexes change for different usage of this component.
    TableColumn tc;

    if(_showResourceGroup) {
      // getColumn finds a column by its identifier, which here is the localized header text, so
      // each header string in the bundle must be distinct.
      tc = _table.getColumn(_i18N.getString("group"));
      tc.setCellRenderer(new MyTableCellRenderer());
      tc.setPreferredWidth(50);

      tc = _table.getColumn(_i18N.getString("label"));
      tc.setCellRenderer(new MyTableCellRenderer());
      tc.setPreferredWidth(150);

      tc = _table.getColumn(_i18N.getString("resource"));
      tc.setCellRenderer(new MyTableCellRenderer());
      tc.setPreferredWidth(175);
    }
    else {
      tc = _table.getColumn(_i18N.getString("resourceType"));
      tc.setCellRenderer(new MyTableCellRenderer());
      tc.setPreferredWidth(115);

      tc = _table.getColumn(_i18N.getString("resourceName"));
      tc.setCellRenderer(new MyTableCellRenderer());
      tc.setPreferredWidth(150);

      tc = _table.getColumn(_i18N.getString("keywords"));
      tc.setCellRenderer(new MyTableCellRenderer());
      // Keywords gets the text-area editor because getValueAt returns a JTextArea for this column.
      tc.setCellEditor(new MyTableCellEditor());
      tc.setPreferredWidth(150);

      tc = _table.getColumn(_i18N.getString("folder"));
      tc.setCellRenderer(new MyTableCellRenderer());
      tc.setPreferredWidth(100);
    }

    // Description exists in both layouts, so its renderer and text-area editor are set once after
    // the branch.
    tc = _table.getColumn(_i18N.getString("description"));
    tc.setCellRenderer(new MyTableCellRenderer());
    tc.setCellEditor(new MyTableCellEditor());
    tc.setPreferredWidth(150);

    // A double click opens the property dialog for the selected row; with no selection
    // editSelection returns false without showing anything.
    MouseAdapter mouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          editSelection();
        }
      }
    };

    _table.addMouseListener(mouseListener);
  }

  /**
   * Returns the live table for placement in a container; no scroll pane is added here.
   */
  public JTable getTableComponent() {
    return _table;
  }


  /**
   * Appends to the end of the model and refreshes the whole table; duplicates are not checked.
   */
  public void addLink(ResourceIdentity ri) {
    _tableModel.addIdentity(ri);
  }


  /**
   * Removes the selected row and does nothing without a selection. When the row is a project,
   * every other row whose folder path is the project's path or lies below it is removed as well.
   * For example, with relPath "docs" and name "Proj" where the separator is "/", rows at
   * "docs/Proj" and "docs/Proj/img" go, while "docs/Project2" stays because the prefix test
   * requires the trailing separator.
   */
  public void removeLink() {
    int row = _table.getSelectedRow();
    if (row < 0)
      return;

    ResourceIdentity identity = _tableModel.getIdentityForRow(row);
    ResourceInfo ri = identity._resourceInfo;

    if (ri != null && ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
      String identityPath = identity._relPath + File.separator + ri.getResourceName();

      for (int i = 0; i < _tableModel.getRowCount(); i++) {
        if (i != row) {
          ResourceIdentity tmpIdentity = _tableModel.getIdentityForRow(i);
          // This matches the project's path itself or any path nested below it.
          if (tmpIdentity._relPath.equals(identityPath) || tmpIdentity._relPath.startsWith(identityPath + File.separator)) {
            _tableModel.removeIdentity(tmpIdentity);
            // Removing a row above the selected one shifts it up, so row is lowered to keep the i
            // != row test aimed at the project's own row. Lowering i makes the row that moved into
            // slot i get checked next.
            if (i < row)
              row--;
            i--;
          }
        }
      }

    }

    // The project row is removed by equality, not by index, so the shifted row value is not needed
    // here.
    _tableModel.removeIdentity(identity);
  }

  public boolean isEmpty() {
    if (_tableModel.getRowCount() == 0)
      return true;
    else
      return false;
  }


  /**
   * Returns the model's own vector, not a copy, after committing any open cell edit so typed text
   * is included.
   */
  public Vector getData() {
    return _tableModel.getIdentities();
  }


  // Returns the ResourceIdentity of the selected item in the table.
  // Returns null if no items are selected.
  public ResourceIdentity getSelectedItem() {
    int row = _table.getSelectedRow();
    if (row < 0)
      return null;

    return _tableModel.getIdentityForRow(row);
  }


  // Shows the dialog to edit a selected item element in the table.
  public boolean editSelection() {
    // Passes a null title so the dialog keeps its default title.
    return editSelection((String)null);
  }

  // Shows the dialog to edit an item element in the table.
  public boolean editSelection(ResourceIdentity identity) {
    return editSelection(identity, null);
  }

  // Shows the dialog to edit a selected item element in the table.
  public boolean editSelection(String title) {
    // With no selected row no dialog is shown and false is returned.
    ResourceIdentity si = getSelectedItem();
    if (si != null)
      return editSelection(si, title);

    return false;
  }

  // Shows the dialog to edit an item element in the table.
  public boolean editSelection(ResourceIdentity si, String title) {
    // The capture-on-server button is hidden by default.
    return editSelection(si, title, false);
  }


  // Shows the dialog to edit an item element in the table.
  public boolean editSelection(ResourceIdentity identity, String title, boolean bShowCaptureOnServerButton) {

    // Discard any cell edit in progress before showing the dialog.
    if (_table.getCellEditor() != null)
      _table.getCellEditor().cancelCellEditing();

    // The edit path depends on the identity. A link opens EditLinkDialog on the link's cached
    // data. In group mode a URL resource opens URLDialog and any other resource opens
    // EditLinkDialog. Otherwise URL, project and ordinary resources each get their own dialog.
    // modified turns true only when a dialog is accepted, and then the table is refreshed once at
    // the end.
    boolean modified = false;

    // If selected resource is a link then use the link file to display its
    // properties inside of the EditLinkDialog.
    if (identity._link != null) {
      // The flag turns true only when the destination is not the local server and the link's
      // source is the local server. With local A, destination B and source A it is true; with
      // destination A it stays false whatever the source.
      boolean bIsLinkToRemote = false;

      // If destination server is not the local server.
      if (!_dstServerId.equals(_localServerId)) {
        ObjectId sourceProjectServerId = identity._link.getResourceReferenceRef().getServerId();

        // If resource is on local server, then must copy resource to server.
        if (sourceProjectServerId.equals(_localServerId))
          bIsLinkToRemote = true;
      }

      EditLinkDialog dlg = new EditLinkDialog(identity._link.getResourceName(), identity._link.getCachedResourceName(),
                                              identity._link.getCachedResourceMIMEType().toString(), null,
                                              identity._link.getCachedPathToResource(),
                                              identity._rgStr,
                                              identity._link.getResourceDescription(), null, _coreWnd,
                                              bShowCaptureOnServerButton, bIsLinkToRemote, identity._copyResourceToServer);

      if (title != null)
        dlg.setTitle(title);
      dlg.centerOnCoreWnd();

      // A result of 1 counts as acceptance. Choosing the background option sets a table-wide flag
      // and leaves the link's fields untouched, yet still counts as a modification.
      if (dlg.showDlg() == 1) {
        if (dlg.useAsBackground())
          _bUseAsBackground = true;
        else {
          EditLinkDialog.Properties properties = dlg.getInput();
          identity._link.setResourceName(properties._label);
          identity._rgStr = properties._resourceGroupType;
          identity._link.setResourceDescription(properties._description);
          identity._copyResourceToServer = properties._copyResourceToServer;
        }
        modified = true;
      }
    }

    // Else if link table is used to display a resource group.
    else if (_showResourceGroup) {
      // A group-mode identity without a link must carry a file URL, or the edit stops here with an
      // exception.
      if (identity._url == null)
        throw new NullPointerException("identity._url == null && identity._link == null");

      // Equality with text/x-url selects the hyperlink dialog, which edits label, group, URL,
      // title, type, description and keywords together.
      if (identity._resourceInfo.getResourceMIMETypeRef().equals(new MIMEType("text", "x-url"))) {
        URLDialog urlDlg = new URLDialog(identity._label, identity._rgStr, identity._resourceInfo.getResourceName(),
                                         identity._urlString, identity._resourceInfo.getResourceDescription(),
                                         identity._resourceInfo.getKeywords(), null, null, null, _coreWnd);

        urlDlg.setModal(true);

        urlDlg.centerOnCoreWnd();

        if (urlDlg.showDlg() == URLDialog.OK_SELECTED) {
          identity._label = urlDlg.getLabel();
          identity._rgStr = urlDlg.getResourceGroupType();
          identity._urlString = urlDlg.getURL();
          identity._resourceInfo.setResourceName(urlDlg.getURLTitle());
          identity._resourceInfo.setResourceMIMETypeRef(urlDlg.getMIMEType());
          identity._resourceInfo.setResourceDescription(urlDlg.getDescription());
          identity._resourceInfo.setKeywords(urlDlg.getKeywords());

          modified = true;
        }
      }
      else {
        // The file URL reaches the dialog as a transient FILE_URL entry on the resource info and
        // is read back after acceptance.
        if (identity._resourceInfo != null && identity._url != null)
          identity._resourceInfo.putTrans("FILE_URL", identity._url);

        EditLinkDialog dlg =
          new EditLinkDialog(identity._label,
                             identity._resourceInfo.getResourceName(),
                             identity._resourceInfo.getResourceMIMETypeRef().toString(),
                             identity._resourceInfo.getResourceOtherTypeInfo(),
                             identity._rgStr,
                             identity._resourceInfo.getResourceDescription(),
                             identity._resourceInfo.getKeywords(),
                             null, null, null, 0L,
                             identity._resourceInfo.getLocale(),
                             _coreWnd, bShowCaptureOnServerButton,
                             true, identity._linkToExternalFile);
        dlg.setResourceInfo(identity._resourceInfo);
        dlg.centerOnCoreWnd();

        if (dlg.showDlg() == 1) {

          // Pick up the file URL if the dialog changed it.
          URL fileURL = (URL) identity._resourceInfo.getTrans("FILE_URL");
          // On acceptance a different URL replaces the identity's one, and the transient entry is
          // removed from the resource info.
          if (fileURL != null) {
            if (!fileURL.equals(identity._url))
              identity._url = fileURL;

            identity._resourceInfo.removeTrans("FILE_URL");
          }

          if (dlg.useAsBackground())
            _bUseAsBackground = true;
          else {
            EditLinkDialog.Properties properties = dlg.getInput();
            identity._label = properties._label;
            identity._resourceInfo.setResourceName(properties._resourceName);
            try {
              // If the edited type string cannot be parsed, the stack trace is printed and the
              // previous MIME type is kept, while the remaining properties are still applied.
              identity._resourceInfo.setResourceMIMETypeRef(new MIMEType(properties._resourceMIMEType));
            }
            catch(Exception e) {
              e.printStackTrace();
            }
            identity._resourceInfo.setResourceOtherTypeInfo(properties._resourceOtherTypeInfo);
            identity._rgStr = properties._resourceGroupType;
            identity._resourceInfo.setResourceDescription(properties._description);
            identity._resourceInfo.setKeywords(properties._keywords);
            identity._linkToExternalFile = properties._externalLink;
            identity._resourceInfo.setLocale(properties._locale);
          }

          modified = true;
        }
      }
    }

    // Else this table shows resource information directly.
    else {
      // We need the resource creator so we can set its initial value to it
      // in the show properties dialog.
      String resourceCreator = identity._resourceInfo.getResourceCreator();
      // The literal "undefined" is mapped to null so the dialog starts without a creator.
      if (resourceCreator.equals("undefined"))
        resourceCreator = null;

      // If resource is a hyperlink to a file.
      if (identity._resourceInfo.getResourceMIMETypeRef().equals(new MIMEType("text", "x-url"))) {
        // Unlike the group-mode call, this URLDialog gets no label or resource group.
        URLDialog urlDlg = new URLDialog(identity._resourceInfo.getResourceName(), identity._urlString,
                                         identity._resourceInfo.getResourceDescription(), identity._resourceInfo.getKeywords(),
                                         null, null, null, _coreWnd);
        urlDlg.setModal(true);
        urlDlg.centerOnCoreWnd();

        if (urlDlg.showDlg() == URLDialog.OK_SELECTED) {
          identity._urlString = urlDlg.getURL();
          identity._resourceInfo.setResourceName(urlDlg.getURLTitle());
          identity._resourceInfo.setResourceDescription(urlDlg.getDescription());
          identity._resourceInfo.setResourceMIMETypeRef(urlDlg.getMIMEType());
          identity._resourceInfo.setKeywords(urlDlg.getKeywords());

          modified = true;
        }
      }

      // Else if resource is a project.
      else if (identity._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
        // The project dialog receives timestamps and size but no folder fetcher, ACL info or
        // resource reference.
        EditLinkDialog dlg =
          new EditLinkDialog(identity._resourceInfo.getResourceName(),
                             identity._resourceInfo.getResourceMIMETypeRef().toString(),
                             identity._resourceInfo.getResourceOtherTypeInfo(),
                             identity._resourceInfo.getResourceDescription(),
                             identity._resourceInfo.getKeywords(),
                             resourceCreator,
                             (Date)identity._resourceInfo.getTimeResourceAddedRef(),
                             (Date)identity._resourceInfo.getTimeResourceModifiedRef(),
                             identity._resourceInfo.getResourceSize(),
                             (FolderFetcher)null, (ProjectAclInfo)null,
                             (ResourceReference)null, false, _coreWnd);
        dlg.centerOnCoreWnd();

        if (dlg.showDlg() == 1) {
          EditLinkDialog.Properties properties = dlg.getInput();

          // The old name is read before the setter runs so a rename can be detected and nested
          // paths rewritten.
          String oldName = identity._resourceInfo.getResourceName();

          identity._resourceInfo.setResourceName(properties._resourceName);
          try {
            identity._resourceInfo.setResourceMIMETypeRef(new MIMEType(properties._resourceMIMEType));
          }
          catch(Exception e) {
            e.printStackTrace();
          }
          identity._resourceInfo.setResourceOtherTypeInfo(properties._resourceOtherTypeInfo);
          identity._resourceInfo.setResourceDescription(properties._description);
          identity._resourceInfo.setKeywords(properties._keywords);

          // If name changed. Must update other identity rel path in vector.
          if (!oldName.equals(properties._resourceName)) {
            // Rows inside the renamed project have their folder-path prefix swapped. For example,
            // with relPath "docs", old name "Proj" and new name "Plan" where the separator is "/",
            // a row at "docs/Proj/img" becomes "docs/Plan" plus "/img". The project's own row is
            // skipped.
            String oldRelPath = identity._relPath + File.separator + oldName;
            String newRelPath = identity._relPath + File.separator + properties._resourceName;

            Vector identities = _tableModel._identities;
            for (Enumeration e = identities.elements(); e.hasMoreElements(); ) {
              ResourceIdentity tmpIdentity = (ResourceIdentity)e.nextElement();
              if (!identity.equals(tmpIdentity) && (tmpIdentity._relPath.equals(oldRelPath) || tmpIdentity._relPath.startsWith(oldRelPath + File.separator)))
                tmpIdentity._relPath = newRelPath + tmpIdentity._relPath.substring(oldRelPath.length());
            }
          }

          modified = true;
        }
      }

      // Use our custom resource properties dialog.
      else {
        // A one-element array lets editResourceProperties report the external-file flag through
        // its parameter. The flag is copied back only when the call returns true.
        boolean [] bExternalFile = {false}; // Array containing flag for external file link to be passed in as a reference value.

        if (identity._resourceInfo != null && identity._url != null)
          identity._resourceInfo.putTrans("FILE_URL", identity._url);

        if (EditLinkDialog.editResourceProperties(identity._resourceInfo, true, identity._linkToExternalFile, bExternalFile, _coreWnd)) {
          identity._linkToExternalFile = bExternalFile[0];

          // Pick up the file URL if the dialog changed it.
          URL fileURL = (URL) identity._resourceInfo.getTrans("FILE_URL");
          if (fileURL != null) {
            if (!fileURL.equals(identity._url))
              identity._url = fileURL;

            identity._resourceInfo.removeTrans("FILE_URL");
          }

          modified = true;
        }
      }
    }

    // A single full refresh covers any number of changed fields and rewritten folder paths.
    if (modified)
      _tableModel.fireTableDataChanged();

    return modified;
  }


  /**
   * Registered buttons are enabled or disabled by MyJTable.valueChanged on the next selection
   * change; registering a button does not set its state.
   */
  public void addButtonToEnable(JButton buttonToAdd) {
    _table._buttons.addElement(buttonToAdd);
  }

  /**
   * Set by editSelection when a dialog's background option was chosen; nothing in this class
   * clears it.
   */
  public boolean useAsBackground() {
    return _bUseAsBackground;
  }


  /*---------------------------------------------------------------------------
  *                              Private Variables
  *---------------------------------------------------------------------------
  */

  private CoreDialog _parentDlg;
  /**
   * Owner window for every edit dialog opened by editSelection.
   */
  private CoreWnd _coreWnd;

  // Data model for the table.
  private MyTableModel _tableModel;

  private MyJTable _table;

  /**
   * Selects the column layout; fixed after construction.
   */
  private boolean _showResourceGroup;

  // Resource group column
  private int _rgCol = -1;

  // Label column. Displays the user editable label.
  private int _labelCol = -1;

  // Resource column
  private int _resourceCol = -1;

  // Resource name column
  private int _resourceNameCol = -1;

  // Resource type column
  private int _resourceTypeCol = -1;

  // Description column
  private int _descripCol = -1;

  // Keywords column
  private int _keywordsCol = -1;

  // Folder column
  private int _folderCol = -1;

  /**
   * Number of columns created. The constructor uses it to hand out indexes, and the model reports
   * it as its column count.
   */
  private int _columnCount = 0;


  private boolean _bUseAsBackground = false;

  /**
   * Compared in editSelection to tell a remote destination from the local server.
   */
  private ObjectId _localServerId;
  private ObjectId _dstServerId;

  /**
   * Message bundle for column headers and rename errors.
   */
  private I18N _i18N;

  /*---------------------------------------------------------------------------
  *                              Private Inner Classes
  *---------------------------------------------------------------------------
  */

  private class MyJTable extends JTable {
    public MyJTable(TableModel data) {
      super(data);
    }

    /**
     * Writes in-place edits directly into the row's ResourceIdentity instead of calling
     * setValueAt, then cancels the editor and stores the identity back to refresh the row. The
     * label column renames a link or sets the plain label, and the name column validates first.
     * Description and keywords read their text from the JTextArea that MyTableCellEditor returns
     * as its value.
     */
    public void editingStopped(ChangeEvent e) {
      int row = getEditingRow();
      int column = getEditingColumn();

      TableCellEditor editor = getCellEditor(row, column);
      ResourceIdentity identity = _tableModel.getIdentityForRow(row);

      if (column == _labelCol) { // If this label is being edited explicitly by the user in the label column.
        String newName = (String)editor.getCellEditorValue();

        // If resource info is a link.
        if (identity._link != null)
          identity._link.setResourceName(newName);
        else
          identity._label = newName;
      }
      else if (column == _resourceNameCol) { // If this resource name is being edited explicitly by the user in the resource name column.
        // Names are trimmed. An empty result or one failing isResourceNameValid aborts the edit
        // with an error message and leaves the resource unchanged; for example, "  " trims to
        // empty and reports noName.
        String newName = (String)editor.getCellEditorValue();
        newName = newName.trim();

        String errorMessage = null;
        if (newName.length() == 0)
          errorMessage = _i18N.getString("noName");
        else if (!EditLinkDialog.isResourceNameValid(newName))
          errorMessage = _i18N.getString("nameContainsInvalidCharacter");

        if (errorMessage != null) {
          // Cancelling before the message box closes the editor, so the old name shows again.
          getCellEditor().cancelCellEditing();
          CoreOptionPane.showMessage(_parentDlg, _i18N.getString("invalidName"), errorMessage, JOptionPane.ERROR_MESSAGE);
          return;
        }

        // Keep track of original resource name.
        String originalResourceName = identity._resourceInfo.getResourceName();

        identity._resourceInfo.setResourceName(newName);

        // If resource is a project.
        if (identity._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
          // If name changed. Must update other identity rel path in vector for this project and any others inside of embedded project.
          if (!originalResourceName.equals(newName)) {
            // The same prefix rewrite as in editSelection keeps rows nested under the project
            // pointing at its new name.
            String oldRelPath = identity._relPath + File.separator + originalResourceName;
            String newRelPath = identity._relPath + File.separator + newName;
            Vector identities = _tableModel._identities;

            for (Enumeration en = identities.elements(); en.hasMoreElements(); ) {
              ResourceIdentity tmpIdentity = (ResourceIdentity)en.nextElement();
              if (!identity.equals(tmpIdentity) && (tmpIdentity._relPath.equals(oldRelPath) || tmpIdentity._relPath.startsWith(oldRelPath + File.separator)))
                tmpIdentity._relPath = newRelPath + tmpIdentity._relPath.substring(oldRelPath.length());
            }
          }
        }
      }
      else if (column == _descripCol) { // If this resource description is being edited explicitly by the user in the description column.
        // The editor value is the text area itself, so its current text holds the edited
        // description; the link and the resource info are each updated when present.
        JTextArea textarea = (JTextArea)editor.getCellEditorValue();
        String newDescription = textarea.getText().trim();
        if (identity._link != null)
          identity._link.setResourceDescription(newDescription);
        if (identity._resourceInfo != null)
          identity._resourceInfo.setResourceDescription(textarea.getText());
      }
      else if (column == _keywordsCol) { // If any changes are made to this resources keywords in the keywords column.
        JTextArea textarea = (JTextArea)editor.getCellEditorValue();
        String newKeywords = textarea.getText().trim();
        // EditLinkDialog.getKeywords turns the string back into the keyword vector that getValueAt
        // formatted with getKeywordsStr.
        identity._resourceInfo.setKeywords(EditLinkDialog.getKeywords(newKeywords));
      }

      // Editing ends by cancelling, which removes the editor without JTable calling setValueAt on
      // the model; the value is already in the identity.
      getCellEditor().cancelCellEditing();

      // Storing the same identity at its row fires a full data change so the new values are drawn.
      _tableModel.setIdentityAt(identity, row);

    }

    public void editingCancelled(ChangeEvent e) {
      System.out.println("Calling super editing cancelled");
      super.editingCanceled(e);
    }

    /**
     * Runs on every selection change. A selected row index of 0 or more enables every registered
     * button, and -1 disables them.
     */
    public void valueChanged(ListSelectionEvent e) {
      super.valueChanged(e);

      boolean enableButtons = false;
      // Enables/disables buttons depending on if an item is selected/deselected.
      if (getSelectedRow() > -1)
        enableButtons = true;

      for (int i = 0; _buttons != null && i < _buttons.size(); i++)
        ((JButton)_buttons.elementAt(i)).setEnabled(enableButtons);
    }

    /**
     * Buttons registered through addButtonToEnable.
     */
    public Vector _buttons = new Vector();
  }

  /**
   * Serves rows from its own _identities vector rather than DefaultTableModel's data vector; the
   * inherited part supplies the column identifiers and change events.
   */
  private class MyTableModel extends DefaultTableModel {

    public int getRowCount() {
      // _identities is still null while the DefaultTableModel constructor runs, because subclass
      // field initializers run after it, so zero rows are reported then.
      if (_identities == null)
        return 0;
      else
        return _identities.size();
    }

    public int getColumnCount() {
      return _columnCount;
    }

    /**
     * Each column field is compared in turn, and -1 fields never match. Description and keywords
     * return a fresh wrapped JTextArea on each call, which the renderer and the text-area editor
     * both expect. The resource and type columns return a JLabel whose icon and text the renderer
     * copies.
     */
    public Object getValueAt(int row, int column) {
      ResourceIdentity identity = (ResourceIdentity)_identities.elementAt(row);

      if (column == _rgCol)
        return IconMapper.getAssociatedIcon(identity._rgStr);
      else if (column == _labelCol) {
        // A link's own name takes precedence over the identity's label.
        if (identity._link != null)
          return identity._link.getResourceName();
        else
          return identity._label;
      }
      else if (column == _descripCol) {
        String description;
        if (identity._link != null)
          description = identity._link.getResourceDescription();
        else
          description = identity._resourceInfo.getResourceDescription();

        JTextArea textarea = new JTextArea(description);
        textarea.setLineWrap(true);
        textarea.setWrapStyleWord(true);
        // Borrowing a JTextField's font makes the text area match the plain text cells.
        textarea.setFont((new JTextField()).getFont());

        return textarea;
      }
      else if (column == _keywordsCol) {
        Vector keywords = identity._resourceInfo.getKeywords();

        JTextArea textarea = new JTextArea(EditLinkDialog.getKeywordsStr(keywords));
        textarea.setLineWrap(true);
        textarea.setWrapStyleWord(true);
        textarea.setFont((new JTextField()).getFont());

        return textarea;
      }
      else if (column == _resourceCol) {
        JLabel nameContainer = new JLabel();

        if (identity._link != null) {
          nameContainer.setIcon(IconMapper.getAssociatedIcon(identity._link.getCachedResourceMIMEType()));
          nameContainer.setText(identity._link.getCachedResourceName());
        }
        else {
          nameContainer.setIcon(IconMapper.getAssociatedIcon(identity._resourceInfo.getResourceMIMETypeRef()));
          nameContainer.setText(identity._resourceInfo.getResourceName());
        }

        return nameContainer;
      }
      else if (column == _resourceNameCol)
        return identity._resourceInfo.getResourceName();
      else if (column == _resourceTypeCol) {
        MIMEType mimeType = identity._resourceInfo.getResourceMIMETypeRef();
        // The MIME string is shown as IconMapper's friendly name, with the matching icon to its
        // left.
        String mimeTypeStr = IconMapper.getUserFriendlyName(mimeType.toString());
        JLabel label = new JLabel(mimeTypeStr, IconMapper.getAssociatedIcon(mimeType), SwingConstants.LEFT);
        return label;
      }
      else if (column == _folderCol)
        return identity._relPath;

      // Columns that match no field give null.
      return null;
    }

    /**
     * Label, name, description and keywords are editable. Only description and keywords get the
     * text-area editor; the others use JTable's default editor.
     */
    public boolean isCellEditable(int row, int column) {
      if (column == _rgCol || column == _resourceCol || column == _resourceTypeCol || column == _folderCol)
        return false;
      else
        return true;
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for a row outside the vector.
     */
    public ResourceIdentity getIdentityForRow(int row) {
      return (ResourceIdentity)_identities.elementAt(row);
    }

    public void addIdentity(ResourceIdentity ri) {
      _identities.addElement(ri);

      fireTableDataChanged();
    }

    public Vector getIdentities() {
      // Stopping an open editor runs MyJTable.editingStopped, which writes the typed value into
      // its identity before the vector is returned.
      TableCellEditor tce = _table.getCellEditor();
      if (tce != null)
        tce.stopCellEditing();

      return _identities;
    }

    public void removeIdentity(ResourceIdentity ri) {
      // removeElement drops the first element equal to ri. A missing one leaves the vector
      // unchanged, but the table is refreshed either way.
      _identities.removeElement(ri);

      fireTableDataChanged();
    }

    public int getIndexOfIdentity(ResourceIdentity ri) {
      // Gives -1 when ri is absent.
      return _identities.indexOf(ri);
    }

    // Replaces the item at the given index with the passed in one.
    public void setIdentityAt(ResourceIdentity ri, int index) {
      // Throws for an index outside the vector.
      _identities.setElementAt(ri, index);

      fireTableDataChanged();
    }

    private Vector _identities = new Vector();
  }

  private class MyTableCellRenderer extends DefaultTableCellRenderer {
    /**
     * The default renderer sets colors on its reusable label, and false is passed for focus so no
     * focus border is drawn. Description and keywords cells return the model's JTextArea, shown as
     * selected only when the table is not editing. Other cells copy the value onto the label;
     * plain strings clear the icon, so one from an earlier cell does not carry over.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // Icons, strings and labels are copied onto the default renderer label; text areas are rendered directly.
      Component comp = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

      if (column == _descripCol || column == _keywordsCol) {
        JTextArea textarea = (JTextArea)value;

        if (isSelected && !table.isEditing()) {
          textarea.setForeground(table.getSelectionForeground());
          textarea.setBackground(table.getSelectionBackground());
        }
        else {
          textarea.setForeground(table.getForeground());
          textarea.setBackground(table.getBackground());
        }

        return textarea;
      }
      else {
        if (value instanceof javax.swing.Icon) {
          ((JLabel)comp).setText("");
          ((JLabel)comp).setIcon((javax.swing.Icon)value);
          ((JLabel)comp).setHorizontalAlignment(SwingConstants.CENTER);
        }
        else if (value instanceof java.lang.String) {
          ((JLabel)comp).setIcon(null);
          ((JLabel)comp).setText((String)value);
        }
        else if (value instanceof JLabel) {
          JLabel label = (JLabel)value;
          ((JLabel)comp).setIcon(label.getIcon());
          ((JLabel)comp).setText(label.getText());
        }
      }

      return comp;
    }
  }

  /**
   * Edits text-area cells. The component is the model's JTextArea inside a scroll pane, and the
   * editor's value is that same text area, not a String, which editingStopped casts back.
   */
  private class MyTableCellEditor extends DefaultCellEditor {
    public MyTableCellEditor() {
      // The JTextField given to DefaultCellEditor is never returned as the component;
      // getTableCellEditorComponent returns a scroll pane instead.
      super(new JTextField());
    }

    public Object getCellEditorValue() {
      return _value;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      JTextArea textarea = (JTextArea)value;
      // The text area is kept so getCellEditorValue can hand it back when editing stops.
      _value = textarea;

      textarea.setForeground(table.getForeground());
      textarea.setBackground(table.getBackground());

      JScrollPane scrollPane = new JScrollPane((JTextArea)value);
      // Hiding the vertical scroll bar leaves the cell showing only the text.
      scrollPane.getVerticalScrollBar().setVisible(false);

      return scrollPane;
    }

    private JTextArea _value;
  }

}
