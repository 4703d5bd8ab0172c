package nlk.soup.client.gui;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.indexer.SearchResultComparator;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupUser;
import nlk.soup.common.SoupUserPublicInfo;
import nlk.soup.utils.SoupResultListener;
import nlk.soup.utils.SoupUtils;
import nlk.util.BusinessCardPanel;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.TopEntry;

import us.quadenia.swing.TableSorter;

/**
 * Dialog for joining a soup: the user picks one from search results or by browsing, and enters a
 * user id and a password. Search results come in through SoupResultListener and are held back
 * until the search stops, then sorted and shown all at once. After showDlg returns JOIN_SELECTED,
 * the caller reads getSoupLocationInfo and getSoupUser.
 */
public class SoupJoinCmapDialog extends CoreDialog implements SoupResultListener {
  private I18N _i18n;
  private Core _core;
  private Module _module;
  private CMapSettings _cmapSettings;

  private JTable _soupsTable;
  private SoupsTableModel _soupsTableModel;

  /**
   * The core, module and settings are checked before any components are built, so a null argument
   * fails here rather than later in a listener.
   */
  public SoupJoinCmapDialog (CoreWnd parent, Core core, Module module, CMapSettings cmapSettings, boolean modal) {
    super(parent, modal);

    if (core == null)
      throw new NullPointerException("core");
    if (module == null)
      throw new NullPointerException("module");
    if (cmapSettings == null)
      throw new NullPointerException("cmapSettings");

    _i18n = new I18N("nlk.soup.client.gui.encodings.SoupJoinCmapDialog");

    setTitle(_i18n.getString("dialogTitle"));

    _parent = parent;
    _core = core;
    _module = module;
    _cmapSettings = cmapSettings;
    // Cancel is the default, so closing the window any way other than the Join button reports
    // CANCEL_SELECTED.
    _returnType = CANCEL_SELECTED;

    initComponents();
  }

  /**
   * Make the dialog visible.
   * @return JOIN_SELECTED or CANCEL_SELECTED
   */
  public int showDlg () {
    // Set the size of this dialog.
    setSize(DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT);

    // Center this dialog in the CoreWnd.
    centerOnCoreWnd();

    // Display this dialog and return the return code.
    setVisible(true);
    // setVisible blocks only for a modal dialog. A non-modal dialog returns here at once, still
    // holding CANCEL_SELECTED.
    return _returnType;
  }

  /** Implementation of the SoupResultListener interface method. **/
  public void startSearchingForSoupsProgressBar () {
    // Change the soups table description label's text.
    _soupsTableDescriptionLabel.setText(_i18n.getString("searchingForSoupsDescription"));

    // Start the progress bar running again.
    _searchingForSoupsProgressBar.setIndeterminate(true);
  }

  /** Implementation of the SoupResultListener interface method. **/
  public void stopSearchingForSoupsProgressBar () {
    // Change the soups table description label's text.
    _soupsTableDescriptionLabel.setText(_i18n.getString("soupsFoundDescription"));

    // Stop the progress bar running.
    _searchingForSoupsProgressBar.setIndeterminate(false);

    // Sort the buffered results before adding them to the soup table.
    if (!_bufferedResults.isEmpty()) {
      // Sort the buffered results.
      Collections.sort(_bufferedResults, new SearchResultComparator());
      // Add the buffered results to the soups table.
      for (int i = 0; i < _bufferedResults.size(); i++) {
        // Results reach the table only when the search stops, in SearchResultComparator order. The
        // TableSorter view may order them differently after that. The buffer is not cleared here.
        SearchResult searchResult = (SearchResult)_bufferedResults.elementAt(i);
        // This cast holds because addResult(SearchResult) buffers only ResourceSearchResult
        // instances.
        _soupsTableModel.addSoupResult((ResourceSearchResult)searchResult);
      }
    }
  }

  /** Implementation of the SoupResultListener interface method. **/
  public void addResult (Vector searchResultsVector) {
    // Add each search result in the searchResultsVector Vector.
    for (int i = 0; i < searchResultsVector.size(); i++) {
      // Each element must be a SearchResult or the cast throws. Passing each one through the
      // single-result overload applies the same type filter.
      SearchResult searchResult = (SearchResult)searchResultsVector.elementAt(i);
      addResult(searchResult);
    }
  }

  /** Implementation of the SoupResultListener interface method. **/
  public void addResult (SearchResult searchResult) {
    // Any other SearchResult type is dropped without notice and never appears in the table.
    if (searchResult instanceof ResourceSearchResult) {
      _bufferedResults.add(searchResult);
    }
  }

  /**
   * The soups and fields panel gets all the extra height. The button row keeps its natural height
   * and only stretches across.
   */
  private void initComponents () {
    JPanel soupsTablePanel = createTopPanel();
    JPanel buttonsPanel = createBottomPanel();

    JPanel mainPanel = new JPanel (new GridBagLayout());
    mainPanel.add(soupsTablePanel, new GridBagConstraints
                   (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
                   GridBagConstraints.BOTH, new Insets(13, 13, 6, 13), 0, 0));
    mainPanel.add(buttonsPanel, new GridBagConstraints 
                   (0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
                   GridBagConstraints.HORIZONTAL, new Insets(7, 13, 13, 13), 0, 0));
    getContentPane().add(mainPanel);
  }

 
  private JPanel createTopPanel () {
    // Create the Select Soup label.
    JLabel selectSoupLabel = new JLabel("*" + _i18n.getString("selectSoupLabel") + ":");
    selectSoupLabel.setFont(SoupUtils.LARGE_FONT);
    // Create the Searching for Soups Progress Bar, Display Area, and Table Scroll Pane.   
    JPanel soupsTablePanel = createSoupsTablePanel();
    // Create the Selected Soup label.
    JLabel selectedSoupLabel = new JLabel(_i18n.getString("selectedSoupLabel") + ":");
    selectedSoupLabel.setFont(SoupUtils.LARGE_FONT);
    // Create the Selected Soup text field.
    _selectedSoupTextField = new JTextField();
    _selectedSoupTextField.setFont(SoupUtils.LARGE_FONT);
    _selectedSoupTextField.setEditable(false);
    // Create the Browse button.
    JButton browseButton = new JButton(_i18n.getString("browseButton") + "...");
    browseButton.setFont(SoupUtils.LARGE_FONT);
    browseButton.addActionListener(new ActionListener() {
        public void actionPerformed (ActionEvent event) {
          handleBrowseButtonAction();
        }
      });
    // The user name, account and password fields start filled from the stored user info for these
    // settings.
    UserInfo user = UserInfo.getUserInfo(_cmapSettings);
    // Create the Username label, text field, and description label.
    JLabel usernameLabel = new JLabel(_i18n.getString("usernameLabel") + ":");
    usernameLabel.setFont(SoupUtils.LARGE_FONT);
    _usernameTextField = new JTextField(user.getName());
    _usernameTextField.setFont(SoupUtils.LARGE_FONT);
    JLabel usernameDescriptionLabel = new JLabel(_i18n.getString("usernameDescriptionLabel"));
    usernameDescriptionLabel.setFont(SoupUtils.SMALL_FONT);
    // Create the Userid label, text field, and description label.
    JLabel useridLabel = new JLabel("*" + _i18n.getString("useridLabel") + ":");
    useridLabel.setFont(SoupUtils.LARGE_FONT);
    _useridTextField = new JTextField(user.getAccount());
    _useridTextField.setFont(SoupUtils.LARGE_FONT);
    JLabel useridDescriptionLabel = new JLabel(_i18n.getString("useridDescriptionLabel"));
    useridDescriptionLabel.setFont(SoupUtils.SMALL_FONT);
    // The width of 1000 only asks for room, since the fields use HORIZONTAL fill. Setting the
    // minimum size as well keeps the fields 20 pixels high when space is short, instead of letting
    // them shrink to nothing.
    Dimension passwordFieldDimension = new Dimension(1000, 20);
    // Create the Password label and password field.
    JLabel passwordLabel = new JLabel("*" + _i18n.getString("passwordLabel") + ":");
    passwordLabel.setFont(SoupUtils.LARGE_FONT);
    _passwordTextField = new JPasswordField(user.getPassword());
    _passwordTextField.setFont(SoupUtils.LARGE_FONT);
    _passwordTextField.setPreferredSize(passwordFieldDimension);
    _passwordTextField.setMinimumSize(passwordFieldDimension);
    // Create the Confirm Password label and password field.
    JLabel confirmPasswordLabel = new JLabel("*" + _i18n.getString("confirmPasswordLabel") + ":");
    confirmPasswordLabel.setFont(SoupUtils.LARGE_FONT);
    _confirmPasswordTextField = new JPasswordField(user.getPassword());
    _confirmPasswordTextField.setFont(SoupUtils.LARGE_FONT);
    _confirmPasswordTextField.setPreferredSize(passwordFieldDimension);
    _confirmPasswordTextField.setMinimumSize(passwordFieldDimension);
    // Create the Join panel and add all of the components.
    // Create the panel.
    JPanel joinPanel = new JPanel(new GridBagLayout());
    // Add the components to the panel.
    joinPanel.add(selectSoupLabel, new GridBagConstraints  
                  (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, 
                   GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0));
    // The table spans the field and Browse columns and is the only cell with vertical weight, so
    // it absorbs any resizing.
    joinPanel.add(soupsTablePanel, new GridBagConstraints
                   (1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
                    GridBagConstraints.BOTH, new Insets(0, 0, 13, 0), 0, 0));
    joinPanel.add(selectedSoupLabel, new GridBagConstraints
                  (0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
                   GridBagConstraints.NONE, new Insets(0, 0, 13, 11), 0, 0));
    joinPanel.add(_selectedSoupTextField, new GridBagConstraints
                   (1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 13, 11), 0, 0));
    joinPanel.add(browseButton, new GridBagConstraints
                   (2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
                    GridBagConstraints.NONE, new Insets(0, 0, 13, 0), 0, 0));
    joinPanel.add(usernameLabel, new GridBagConstraints  
                   (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
                    GridBagConstraints.NONE, new Insets(0, 0, 2, 11), 0, 0));
    joinPanel.add(_usernameTextField, new GridBagConstraints
                   (1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
    joinPanel.add(usernameDescriptionLabel, new GridBagConstraints
                   (1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, 
                    GridBagConstraints.NONE, new Insets(0, 0, 11, 0), 0, 0));
    joinPanel.add(useridLabel, new GridBagConstraints
                   (0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
                    GridBagConstraints.NONE, new Insets(0, 0, 2, 11), 0, 0));
    joinPanel.add(_useridTextField, new GridBagConstraints  
                   (1, 4, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
    joinPanel.add(useridDescriptionLabel, new GridBagConstraints
                   (1, 5, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, 
                    GridBagConstraints.NONE, new Insets(0, 0, 11, 0), 0, 0));
    joinPanel.add(passwordLabel, new GridBagConstraints
                   (0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
                    GridBagConstraints.NONE, new Insets(0, 0, 11, 11), 0, 0));
    joinPanel.add(_passwordTextField, new GridBagConstraints
                   (1, 6, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 0), 0, 0));
    joinPanel.add(confirmPasswordLabel, new GridBagConstraints
                   (0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0));
    joinPanel.add(_confirmPasswordTextField, new GridBagConstraints 
                   (1, 7, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    return joinPanel;
  }

  private JPanel createSoupsTablePanel () {
    // Remove the focused cell highlight border from tables.
    UIManager.put("Table.focusCellHighlightBorder", new EmptyBorder(1, 1, 1, 1));
    // Create the table column headings.
    Vector columnHeadings = new Vector();
    columnHeadings.add(_i18n.getString("soupNameColumnHeading"));
    columnHeadings.add(_i18n.getString("locationColumnHeading"));
    // Create the table model.
    _soupsTableModel = new SoupsTableModel(columnHeadings);
    // Create the table sorter.
    TableSorter tableSorter = new TableSorter(_soupsTableModel);
    // Create the table.
    _soupsTable = new JTable(tableSorter);
    // Set the table sorter.
    tableSorter.setTableHeader(_soupsTable.getTableHeader());
    // Clear the table selection.
    _soupsTable.clearSelection();
    // Set the table header parameters.
    _soupsTable.getTableHeader().setFont(SoupUtils.LARGE_FONT);
    // With column reordering off, the view column order stays the same as the model order of name
    // then location.
    _soupsTable.getTableHeader().setReorderingAllowed(false);
    // A width of 0 leaves the width to the layout. Only the 20-pixel header height is fixed.
    _soupsTable.getTableHeader().setPreferredSize(new Dimension(0, 20));
    _soupsTable.getTableHeader().setMinimumSize(new Dimension(0, 20));

    // Set the table to allow only one row to be selected at a time.
    _soupsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Add a list selection listener to the table.
    _soupsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        // Only the final event of a selection change is handled. Intermediate adjusting events are
        // skipped.
        public void valueChanged (ListSelectionEvent e) {
          // Return now if the value adjusting flag is on.
          if (e.getValueIsAdjusting() == true)
            return;
          // Get the view index of the selected table row and return if it is -1.
          int viewSelectedRowIndex = _soupsTable.getSelectedRow();
          // The selected row is -1 when nothing is selected, for example after clearSelection in
          // handleBrowseButtonAction. Any other value is a view index and has to be mapped through
          // the TableSorter before the model is read.
          if (viewSelectedRowIndex == -1)
            return;
          // Get the model index of the selected table row.
          int modelSelectedRowIndex = ((TableSorter)_soupsTable.getModel()).modelIndex
                                                                (viewSelectedRowIndex);
          // Get the selected row value.
          ResourceSearchResult selectedSoupResult =
              (ResourceSearchResult)_soupsTableModel.getValueAtRow(modelSelectedRowIndex);
          // Get the server id.
          String serverId = selectedSoupResult.getSid();
          // The leading "S-" in the server id must be changed to "S:" for ObjectId
          // to process the server id properly.
          if (serverId.startsWith("S-") || serverId.startsWith("Sa"))
            serverId = "S:" + serverId.substring(2);
          // Get the server, project, and resource ids.
          ObjectId newServerId = new ObjectId(serverId);
          // The project and resource ids are passed to ObjectId as returned. Only the server id
          // has its prefix rewritten.
          ObjectId newProjectId = new ObjectId(selectedSoupResult.getPid());
          ObjectId newResourceId = new ObjectId(selectedSoupResult.getRid());
          // Set the selected soup location.
          SoupLocationInfo selectedSoupLocationInfo = new SoupLocationInfo(newServerId, 
                                                          newProjectId, newResourceId);
          // The table and the Browse dialog write the same field, so whichever was used last
          // decides the location that is joined.
          _selectedSoupLocationInfo = selectedSoupLocationInfo;
          // Set the selected soup text field text.
          _selectedSoupTextField.setText(selectedSoupResult.getName() +
                                         " [" + selectedSoupResult.getServer() + "]");
        }
      });
    // Create the scroll pane.
    JScrollPane scrollPane = new JScrollPane(_soupsTable);
    scrollPane.getViewport().setBackground(Color.WHITE);
    // Create the Searching for Soups Progress Bar and Display Area.
    _searchingForSoupsProgressBar = new JProgressBar();
    _soupsTableDescriptionLabel = new JLabel();
    _soupsTableDescriptionLabel.setFont(SoupUtils.SMALL_FONT);
    // Create the panel and add all of the components.
    JPanel soupsTablePanel = new JPanel(new GridBagLayout());
    soupsTablePanel.add(scrollPane, new GridBagConstraints 
                        (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
                         GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    soupsTablePanel.add(_searchingForSoupsProgressBar, new GridBagConstraints
                        (0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
                         GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
    soupsTablePanel.add(_soupsTableDescriptionLabel, new GridBagConstraints
                         (0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                          GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    return soupsTablePanel;
  }

  private JPanel createBottomPanel () {
    // Create the Required Fields label.
    JLabel requiredFieldsLabel = new JLabel("*" + _i18n.getString("requiredFieldsLabel"));
    requiredFieldsLabel.setFont(SoupUtils.SMALL_FONT);
    // Create the Join button.
    JButton joinButton = new JButton(_i18n.getString("joinButton"));
    joinButton.setFont(SoupUtils.LARGE_FONT);
    joinButton.addActionListener(new ActionListener() {
        public void actionPerformed (ActionEvent event) {
          handleJoinButtonAction();
        }
      });
    // Create the Cancel button.
    JButton cancelButton = new JButton(_i18n.getString("cancelButton"));
    cancelButton.setFont(SoupUtils.LARGE_FONT);
    cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed (ActionEvent event) {
          // Set the return type and dispose of this dialog.
          _returnType = CANCEL_SELECTED;
          dispose();
        }
      });
    // Create the panel for the buttons.
    JPanel buttonsPanel = new JPanel(new BorderLayout());
    // Add the buttons to the buttons panel.
    buttonsPanel.add(joinButton, BorderLayout.WEST);
    // The 11-pixel strut keeps a fixed gap between Join and Cancel.
    buttonsPanel.add(Box.createHorizontalStrut(11), BorderLayout.CENTER);
    buttonsPanel.add(cancelButton, BorderLayout.EAST);
    // Create the main panel and add all of the components.
    JPanel mainPanel = new JPanel(new GridBagLayout());
    mainPanel.add(requiredFieldsLabel, new GridBagConstraints
                      (0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, 
                       GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    // Placing the buttons at gridx 2 leaves column 1 empty. Both cells have equal horizontal
    // weight, which pushes the buttons to the right.
    mainPanel.add(buttonsPanel, new GridBagConstraints
                      (2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, 
                       GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    return mainPanel;
  }

  private void handleBrowseButtonAction () {
    // Create an Open Dialog.
    FolderFetcher folderFetcher = new FolderFetcher(_core, _module);
    // The resource chooser is built from the same core and module as this dialog.
    OpenDialog openDialog = new OpenDialog(folderFetcher, 6, 
                                           false, getParentWnd(), new TopEntry(2));
    // Center the dialog using the parent CoreWnd's center.
    openDialog.centerOnCoreWnd();
    // Display the dialog and get return value.
    int returnCode = openDialog.showDlg();
    // Store the selected resource info if an item in the dialog was selected.
    if (returnCode == 1) {
      // Clear the previous selection in the soups table, if one exists.
      _soupsTable.clearSelection();
      // Get the selected resource info.
      ResourceInfo selectedItem = openDialog.getSelectedItem();
      // Store the SoupLocationInfo of the selected item.
      SoupLocationInfo selectedSoupLocationInfo = new SoupLocationInfo
                         (selectedItem.getCachedServerId(), 
                          selectedItem.getCachedProjectId(), 
                          selectedItem.getResourceId());
      // The location comes from the cached server and project ids of the chosen resource. The
      // server name shown is looked up by that same cached server id.
      _selectedSoupLocationInfo = selectedSoupLocationInfo;
      // Get the server name.
      String selectedServerName = ServerList.getServerList()
                                    .getServerInfo(selectedItem.getCachedServerId())
                                    .getServerName();
      // Display the selected item in the selected soup text field.
      _selectedSoupTextField.setText(selectedItem.getResourceName() +
                                     " [" + selectedServerName + "]");
    }
  }

  /**
   * The checks run in a fixed order and only the first failure is reported. The dialog stays open
   * until every check passes.
   */
  private void handleJoinButtonAction () {
    // Get the text of the password and confirm password fields.
    String password = new String(_passwordTextField.getPassword());
    String confirmPassword = new String(_confirmPasswordTextField.getPassword());

    // Display an error message and return if no soup was selected.
    if (_selectedSoupLocationInfo == null) {
      JOptionPane.showMessageDialog(this, _i18n.getString("selectSoupErrorMessage"),
                                    _i18n.getString("joinErrorMessageTitle"), 
                                    JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    // Display an error message and return if no userid was entered.
    if (_useridTextField.getText() == null || _useridTextField.getText().equals("")) {
      JOptionPane.showMessageDialog(this, _i18n.getString("enterUseridErrorMessage"),
                                    _i18n.getString("joinErrorMessageTitle"), 
                                    JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    // Display an error message and return if an invalid userid was entered.
    if (!BusinessCardPanel.isAccountValid(_useridTextField.getText())) {
      JOptionPane.showMessageDialog(this, _i18n.getString("invalidUseridErrorMessage"),
                                    _i18n.getString("joinErrorMessageTitle"), 
                                    JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    // Display an error message and return if no password or confirm password was entered.
    if (password == null || password.equals("") ||
        confirmPassword == null || confirmPassword.equals("")) {
      JOptionPane.showMessageDialog(this, _i18n.getString("enterPasswordErrorMessage"),
                                    _i18n.getString("joinErrorMessageTitle"), 
                                    JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    // Display an error message and return if the passwords do not match.
    if (!password.equals(confirmPassword)) {
      JOptionPane.showMessageDialog(this, _i18n.getString("passwordsDoNotMatchErrorMessage"),
                                    _i18n.getString("joinErrorMessageTitle"), 
                                    JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // Set the return type and dispose of the dialog.
    _returnType = JOIN_SELECTED;
    dispose();
  }

  /**
   * The values are read from the fields when this is called, not when Join was pressed. It still
   * works after dispose because the components stay referenced. The typed user id and the stored
   * account are passed as separate values.
   */
  public SoupUser getSoupUser () {
    UserInfo user = UserInfo.getUserInfo(_cmapSettings);
    SoupUserPublicInfo soupUserPublicInfo = new SoupUserPublicInfo
                        (_useridTextField.getText(), 
                         _usernameTextField.getText(), user.getAccount());
    // Only the first password field is used. A Join press guarantees it equals the confirmation.
    String password = new String(_passwordTextField.getPassword());
    SoupUser soupUser = new SoupUser(soupUserPublicInfo, password);
    return soupUser;
  }

  /**
   * This is null if no soup was chosen. After JOIN_SELECTED it is never null, because
   * handleJoinButtonAction requires a location.
   */
  public SoupLocationInfo getSoupLocationInfo () {
    return _selectedSoupLocationInfo;
  }

  /**
   * Holds search results until stopSearchingForSoupsProgressBar moves them into the table.
   */
  private Vector _bufferedResults = new Vector();
  private JProgressBar _searchingForSoupsProgressBar;
  private JLabel _soupsTableDescriptionLabel;
  private JTextField _selectedSoupTextField;
  private JTextField _usernameTextField;
  private JTextField _useridTextField;
  private JPasswordField _passwordTextField;
  private JPasswordField _confirmPasswordTextField;
  private SoupLocationInfo _selectedSoupLocationInfo;

  private int _returnType;

  /**
   * Returned by showDlg. Only these two values are ever stored in _returnType.
   */
  public static final int JOIN_SELECTED = 0;
  public static final int CANCEL_SELECTED = 1;

  // Define the default size of SoupJoinCmapDialog.
  private static final int DEFAULT_DIALOG_WIDTH = 500;
  /**
   * showDlg applies this size on every call, which overrides any earlier pack or resize.
   */
  private static final int DEFAULT_DIALOG_HEIGHT = 449;

}
