package nlk.soup.editor.gui;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.exception.InvalidWndXcp;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;

import edu.uwf.exception.GenericXcp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import nlk.base.ExtHashtable;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.Soup;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.soup.SoupXcp;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.soup.common.SoupUserPublicInfo;
import nlk.soup.utils.GetSoupModificationHistoryTask;
import nlk.soup.utils.GetSoupModificationHistoryTaskHandler;
import nlk.soup.utils.NoFilter;
import nlk.soup.utils.RadioButtonTableCellEditor;
import nlk.soup.utils.RadioButtonTableCellRenderer;
import nlk.soup.utils.SoupFilter;
import nlk.soup.utils.SoupUtils;
import nlk.soup.utils.TwoOfThreeFilter;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.EditLinkDialog;

// SoupPropertiesPanel is a JPanel that contains widgets to allow a user to create
// a soup or edit its properties after it has been created.  It uses a handler
// object (an object that implements the SoupPropertiesPanelHandler interface)
// to perform the operations requested by the user through these widgets.
public class SoupPropertiesPanel extends JPanel
		implements GetSoupModificationHistoryTaskHandler
{

	// **** PRIVATE MEMBERS ************************************************** BEGIN

	private I18N _i18n;
	private Core _core;
	private Module _mod;
	private SoupPropertiesPanelHandler _handler;
	private Soup _soup;
	/**
	 * Null until ancestorAdded runs. Dialogs opened before then get a null owner, and
	 * destroyParentWnd does nothing.
	 */
	private Object _parentWnd;		// parent Window of this panel

	// soup property widgets
	private JTextField _soupNameTextField;						// required
	private JTextArea _descriptionTextArea;						// optional
	private JCheckBox _soupExpirationDateCheckBox;				// optional
	private JTextField _soupExpirationDateTextField;

	// widgets that appear in the Users Properties Panel
	private JTable _usersTable;
	private UsersTableModel _usersTableModel;
	private JButton _addUserButton;
	private JButton _removeUserButton;
	private JButton _deleteUsersClaimsButton;

	// widgets that appear in the Claims Properties Panel
	private JTable _soupClaimsTable;
	private SoupClaimsTableModel _soupClaimsTableModel;
	private JButton _addClaimButton;
	private JButton _removeClaimButton;
	private JButton _addDTButton;
	private JButton _removeDTButton;
	private JButton _openDTButton;		// disabled if the DT Editor Module is not available
	private JComboBox _filterComboBox;

	// option widgets
	private JCheckBox _allowNonMembersToJoinCheckbox;							// optional
	private JCheckBox _allowAnonymousUserParticipationCheckbox;					// optional
	private JCheckBox _allowUsersToUnpublishClaimsCheckbox;						// optional
	private JCheckBox _retainWithdrawnCmapsClaimsCheckbox;

	private Vector _soupModifications;						// list of SoupModification objects
	/**
	 * Each recorded SoupModification takes the next value by post-increment, starting at 0. The
	 * counter is never reset while the panel exists.
	 */
	private int _soupModificationsCtr;						// keeps track of priority of modifications
	private boolean _isDTModuleAvailable;					// true if the DT Module is available, false otherwise
	private int _daysUntilSoupExpires;

	private Timer _getSoupHistoryModificationTimer;
	private int _soupModificationHistoryIndex;				// index indicating the location in the Soup Modification History that marks the last fetch operation

	private int _panelMode;									// Create mode (CREATE_SOUP_MODE) or Edit Properties mode (EDIT_SOUP_MODE)

	// **** PRIVATE MEMBERS ************************************************** END

	// **** PUBLIC CONSTANTS ************************************************* BEGIN

	public final static int CREATE_SOUP_MODE = 0;
	public final static int EDIT_SOUP_MODE = 1;

	// **** PUBLIC CONSTANTS ************************************************* END

	// **** PRIVATE CONSTANTS ************************************************ BEGIN

	private final static int YES_OPTION = JOptionPane.YES_OPTION;
	private final static int NO_OPTION = JOptionPane.NO_OPTION;
	private final static int DEFAULT_SOUP_EXPIRATION_TIME = 30;

	// **** PRIVATE CONSTANTS ************************************************ END


	// **** PUBLIC METHODS *************************************************** BEGIN


	public SoupPropertiesPanel(Core core,  Module mod, SoupPropertiesPanelHandler handler)
	{
		// PRECONDITION: core is not null, mod is not null, and handler is not null

		_panelMode = CREATE_SOUP_MODE;

		// initialize fields to empty string since a new soup is being created
		Soup soup = new Soup(new NoFilter(), -1, null, null, false, false, false, false);
		try
		{
			// use the name of the logged in user for the new soup's ResourceInfo
			UserInfo userInfo = UserInfo.getUserInfo((CMapSettings)core.getAppSettings());

			// create a soup ResourceInfo object with the soup MIME type
			ResourceInfo ri = new ResourceInfo("", "", userInfo.getName(),
					userInfo.getName(), new MIMEType("x-soup/x-storable"));
			soup.setResourceInfoRef(ri);
		}
		catch (InvalidParameterXcp ixcp)
		{
			ixcp.printStackTrace();
		}

		initComponents(core, mod, handler, soup);
	}

	public SoupPropertiesPanel(Core core, Module mod,
			SoupPropertiesPanelHandler handler, Soup soup, int daysUntilSoupExpires)
	{
		// PRECONDITION: core is not null, mod is not null, handler is not null, soup is not null

		_panelMode = EDIT_SOUP_MODE;
		// This must also be stored before initComponents, which fills the expiration text field
		// from it. The create constructor never sets it, so in create mode it stays at 0.
		_daysUntilSoupExpires = daysUntilSoupExpires;

		initComponents(core, mod, handler, soup);
	}

	private void initComponents(Core core, Module mod, SoupPropertiesPanelHandler handler, Soup soup)
	{
		// PRECONDITION: core is not null, mod is not null, and handler is not null
		// PRECONDITION: soup is not null

		if (core == null)
		{
			throw new NullPointerException("core");
		}
		if (mod == null)
		{
			throw new NullPointerException("mod");
		}
		if (handler == null)
		{
			throw new NullPointerException("handler");
		}
		if (soup == null)
		{
			throw new NullPointerException("soup");
		}

		_core = core;
		_mod = mod;
		_handler = handler;
		_soup = soup;

		_i18n = new I18N("nlk.soup.editor.gui.encodings.SoupPropertiesPanel");
		_soupModifications = new Vector();
		_soupModificationsCtr = 0;
		// The history index starts at the number of entries the soup already holds, not at zero.
		_soupModificationHistoryIndex = _soup.getSoupModificationHistorySize();
		_isDTModuleAvailable = SoupUtils.isDTModuleAvailable(_core);

		// initialize GUI widgets
		setLayout(new GridBagLayout());


		// use an empty border for the focused table cell
		UIManager.put("Table.focusCellHighlightBorder", new EmptyBorder(1, 1, 1, 1));

		// construct the main panel that displays the soup properties
		JPanel mainPanel = createMainPanel();
		add(mainPanel, new GridBagConstraints(0,0, 1,1, 1.0,1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(13,13,13,13), 0,0));

		// construct the button panel with OK and CANCEL buttons
		JPanel buttonPanel = createButtonPanel();
		add(buttonPanel, new GridBagConstraints(0,1, 1,1, 0.0,0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0,13,13,13), 0,0));		// added extra padding at bottom of dialog


		// add an Ancestor Listener so we can find out where the panel is located
		addAncestorListener(new AncestorListener()
		{
			public void ancestorAdded(AncestorEvent evt)
			{
				// The parent window can only be found once the panel sits inside a window
				// hierarchy, so it is looked up here rather than in the constructor.
				Object parentWnd = SysUtils.getParentWindow(evt.getComponent());
				setParentWnd(parentWnd);

				// in edit mode, create a timer that fetches SoupModification objects
				// from the service (for the currently displayed Soup) right away and
				// then every 30 seconds
				if (_panelMode == EDIT_SOUP_MODE)
				{
					// 30 * 1000 = 30000 ms between fetches. The delay of 0 makes the first fetch
					// run at once.
					int tmpPeriod = 30 * 1000;
					startGetSoupModificationHistoryTimer(tmpPeriod, 0);
				}
			}

			public void ancestorMoved(AncestorEvent evt)
			{

			}

			public void ancestorRemoved(AncestorEvent evt)
			{
				// if we are in Edit mode, stop the timer whenever the panel is removed
				// from its container
				if (_panelMode == EDIT_SOUP_MODE)
				{
					// Pairs with ancestorAdded, so each time the panel is shown one timer is
					// started, and each time it is removed that timer is stopped.
					stopGetSoupModificationHistoryTimer();
				}
			}
		});
	}

	private JPanel createMainPanel()
	{
		// create the panel with the soup properties

		// Soup Name and Description Panel (the required Soup Name field)
		JLabel soupNameLabel = new JLabel("*" + _i18n.getString("soupNameLabel") + ":");
		soupNameLabel.setFont(SoupUtils.LARGE_FONT);

		_soupNameTextField = new JTextField(_soup.getResourceInfoRef().getResourceName());
		_soupNameTextField.setFont(SoupUtils.LARGE_FONT);

		JPanel soupExpirationDatePanel = createSoupExpirationDatePanel();

		// Description
		JLabel descriptionLabel = new JLabel(_i18n.getString("descriptionLabel") + ":");
		descriptionLabel.setFont(SoupUtils.LARGE_FONT);

		_descriptionTextArea = new JTextArea(_soup.getResourceInfoRef().getResourceDescription());
		_descriptionTextArea.setFont(SoupUtils.LARGE_FONT);
		_descriptionTextArea.setLineWrap(true);
		_descriptionTextArea.setWrapStyleWord(true);
		JScrollPane descriptionScrollPane = new JScrollPane(_descriptionTextArea);

		// Users
		JLabel usersLabel = new JLabel(_i18n.getString("usersLabel") + ":");
		usersLabel.setFont(SoupUtils.LARGE_FONT);
		JPanel usersTablePanel = createUsersTablePanel();

		JLabel claimsLabel = new JLabel(_i18n.getString("soupClaimsLabel") + ":");
		claimsLabel.setFont(SoupUtils.LARGE_FONT);
		JPanel claimsTablePanel = createSoupClaimsTablePanel();

		JLabel filterLabel = new JLabel(_i18n.getString("filterLabel") + ":");
		filterLabel.setFont(SoupUtils.LARGE_FONT);
		JPanel filterTypePanel = createFilterComboBoxPanel();

		JPanel optionsPanel = createOptionsPanel();

		// main separator panel between labels and fields
		JPanel propertiesPanel = new JPanel(new GridBagLayout());

		// labels go in column 0, fields in column 1
		// 0 - Name and expiration date
		propertiesPanel.add(soupNameLabel, new GridBagConstraints
				(0,0, 1,1, 0.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(0,0,13,0), 0,0));
		propertiesPanel.add(_soupNameTextField, new GridBagConstraints
				(1,0, 1,1, 1.0,0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0,11,13,0), 0,0));
		propertiesPanel.add(soupExpirationDatePanel, new GridBagConstraints
				(1,1, 1,1, 0.5,0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0,7,13,0), 0,0));

		// 1 - Description
		propertiesPanel.add(descriptionLabel, new GridBagConstraints
				(0,2, 1,1, 0.0,0.0, GridBagConstraints.NORTHEAST,
						GridBagConstraints.NONE, new Insets(0,0,13,0), 0,0));
		propertiesPanel.add(descriptionScrollPane, new GridBagConstraints
				(1,2, 1,1, 1.0,0.5, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0,11,13,0), 0,0));

		// 2 - Users Table
		propertiesPanel.add(usersLabel, new GridBagConstraints
				(0,3, 1,1, 0.0,0.0, GridBagConstraints.NORTHEAST,
						GridBagConstraints.NONE, new Insets(0,0,13,0), 0,0));
		propertiesPanel.add(usersTablePanel, new GridBagConstraints
				(1,3, 1,1, 1.0,1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0,11,13,0), 0,0));

		// 3 - Claims Table
		propertiesPanel.add(claimsLabel, new GridBagConstraints
				(0,4, 1,1, 0.0,0.0, GridBagConstraints.NORTHEAST,
						GridBagConstraints.NONE, new Insets(0,0,13,0), 0,0));
		propertiesPanel.add(claimsTablePanel, new GridBagConstraints
				(1,4, 1,1, 1.0,1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0,11,13,0), 0,0));

		// 4 - Filter
		propertiesPanel.add(filterLabel, new GridBagConstraints
				(0,5, 1,1, 0.0,0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(0,0,13,0), 0,0));
		propertiesPanel.add(filterTypePanel, new GridBagConstraints
				(1,5, 1,1, 1.0,0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0,6,13,0), 0,0));

		// 5 - Options
		propertiesPanel.add(optionsPanel, new GridBagConstraints
				(1,6, 1,1, 1.0,0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(0,7,0,0), 0,0));

		return propertiesPanel;
	}

	protected JPanel createSoupExpirationDatePanel()
	{
		// create the GUI for the expiration date, which includes a checkbox and
		// a text field
		_soupExpirationDateCheckBox =
			new JCheckBox(_i18n.getString("soupExpirationDateCheckBox"));
		_soupExpirationDateCheckBox.setFont(SoupUtils.LARGE_FONT);
		_soupExpirationDateCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// enable or disable the text field based on whether or not the
				// check box is selected
				_soupExpirationDateTextField.setEnabled(_soupExpirationDateCheckBox.isSelected());
			}
		});

		_soupExpirationDateTextField = new JTextField();
		_soupExpirationDateTextField.setFont(SoupUtils.LARGE_FONT);
		_soupExpirationDateTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		// don't let the text field begin to shrink
		_soupExpirationDateTextField.setMinimumSize(new Dimension(26,20));

		if (_soup.isSoupSetToExpire())
		{
			_soupExpirationDateCheckBox.setSelected(true);
			_soupExpirationDateTextField.setEnabled(true);
			// A negative count is shown as 0; for example, -3 shows "0". Validation rejects 0, so
			// the user must enter a positive number before OK succeeds with the box still checked.
			if (_daysUntilSoupExpires < 0)
			{
				_soupExpirationDateTextField.setText(new Integer(0).toString());
			}
			else
			{
				_soupExpirationDateTextField.setText(new Integer(_daysUntilSoupExpires).toString());
			}
		}
		else
		{
			_soupExpirationDateCheckBox.setSelected(false);
			_soupExpirationDateTextField.setEnabled(false);
			// An unchecked box still shows the 30-day default, so checking it offers a value that
			// already passes validation.
			_soupExpirationDateTextField.setText(new Integer(DEFAULT_SOUP_EXPIRATION_TIME).toString());
		}

		JLabel expirationDateLabel = new JLabel(_i18n.getString("soupExpirationDateLabel"));
		expirationDateLabel.setFont(SoupUtils.LARGE_FONT);

		JPanel expirationDatePanel = new JPanel(new GridBagLayout());
		expirationDatePanel.add(_soupExpirationDateCheckBox, new GridBagConstraints
				(0,0, 1,1, 0.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0,0,0,0), 0,0));
		expirationDatePanel.add(_soupExpirationDateTextField, new GridBagConstraints
				(1,0, 1,1, 1.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0,0,0,5), 0,0));
		expirationDatePanel.add(expirationDateLabel, new GridBagConstraints
				(2,0, 1,1, 0.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0,0,0,0), 0,0));

		return expirationDatePanel;
	}

	private JPanel createUsersTablePanel()
	{
		// create table with column names
		Vector columnHeadings = new Vector();
		columnHeadings.add(_i18n.getString("useridColumnHeading"));
		columnHeadings.add(_i18n.getString("permanentMemberColumnHeading"));
		columnHeadings.add(_i18n.getString("visitingContributorColumnHeading"));

		_usersTableModel =
			new UsersTableModel(_soup.getPermanentMemberUserids(),
					_soup.getVisitingContributorUserids(), columnHeadings);
		_usersTable = new JTable(_usersTableModel);
		_usersTable.getTableHeader().setFont(SoupUtils.LARGE_FONT);
		_usersTable.getTableHeader().setMinimumSize(new Dimension(0,20));
		_usersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				// check if we are still adjusting the bounds of the cell selection,
				// and if we are not, then proceed with our event handler
				if (!evt.getValueIsAdjusting())
				{
					enableUsersTableButtons();
				}
			}
		});

		_usersTable.getColumnModel().getColumn(0).setCellRenderer(new UsersTableCellRenderer());

		// radio buttons for Permanent Members column
		TableColumn col = _usersTable.getColumnModel().getColumn(1);
		col.setCellRenderer(new RadioButtonTableCellRenderer());
		col.setCellEditor(new RadioButtonTableCellEditor(_usersTable));

		// radio buttons for Visiting Contributors column
		col = _usersTable.getColumnModel().getColumn(2);
		col.setCellRenderer(new RadioButtonTableCellRenderer());
		col.setCellEditor(new RadioButtonTableCellEditor(_usersTable));

		// add a listener to the Table Header whenever a mouse click occurs to
		// sort the table by the correct column
		_usersTable.getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				// columnAtPoint returns -1 for a click past the last column, and
				// convertColumnIndexToModel passes negatives through, so sort can receive -1. The
				// model index is used so that dragged columns still sort the right data.
				int viewColumn = _usersTable.columnAtPoint(evt.getPoint());
				int column = _usersTable.convertColumnIndexToModel(viewColumn);

				_usersTableModel.sort(column);
			}
		});

		JScrollPane usersTableScrollPane = new JScrollPane(_usersTable);
		usersTableScrollPane.getViewport().setBackground(Color.WHITE);

		// create buttons
		_addUserButton = new JButton(_i18n.getString("addUserButton") + "...");
		_addUserButton.setFont(SoupUtils.LARGE_FONT);
		_addUserButton.setEnabled(true);
		_addUserButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				handleAddUserButtonAction();
			}
		});

		_removeUserButton  = new JButton(_i18n.getString("removeUserButton"));
		_removeUserButton.setFont(SoupUtils.LARGE_FONT);
		_removeUserButton.setEnabled(false);
		_removeUserButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				handleRemoveUserButtonAction();
			}
		});

		_deleteUsersClaimsButton  = new JButton(_i18n.getString("deleteUsersClaimsButton"));
		_deleteUsersClaimsButton.setFont(SoupUtils.LARGE_FONT);
		_deleteUsersClaimsButton.setEnabled(false);
		_deleteUsersClaimsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				handleDeleteUsersClaimsButtonAction();
			}
		});

		JPanel userCmapsButtonPanel = new JPanel(new GridBagLayout());
		userCmapsButtonPanel.add(_addUserButton, new GridBagConstraints
				(0,0, 1,1, 0.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0,0,0,11), 0,0));
		userCmapsButtonPanel.add(_removeUserButton, new GridBagConstraints
				(1,0, 1,1, 0.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0,0,0,11), 0,0));
		userCmapsButtonPanel.add(_deleteUsersClaimsButton, new GridBagConstraints
				(2,0, 1,1, 0.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0,0,0,0), 0,0));

		JPanel usersTablePanel = new JPanel(new GridBagLayout());
		usersTablePanel.add(usersTableScrollPane, new GridBagConstraints
				(0,0, 1,1, 1.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0,0,11,0), 0,0));
		usersTablePanel.add(userCmapsButtonPanel, new GridBagConstraints
				(0,1, 1,1, 0.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(0,0,0,0), 0,0));

		return usersTablePanel;
	}

	protected void handleAddUserButtonAction()
	{
		AddUserDialog dlg;
		if (_parentWnd instanceof CoreWnd)
		{
			dlg = new AddUserDialog((CoreWnd)_parentWnd);
		}
		else
		{
			dlg = new AddUserDialog(null);
		}
		int rc = dlg.showDlg();
		// A return code of 2 ends the action with nothing changed.
		if (rc == 2)
		{
			return;
		}

		try
		{
			String userid = dlg.getUserid();
			// make sure the user exists in only one sublist
			if (_soup.getPermanentMemberUserids().contains(userid) ||
					_soup.getVisitingContributorUserids().contains(userid))
			{
				JOptionPane.showMessageDialog(this,
						_i18n.getString("addUserErrorMessage"),
						_i18n.getString("addUserErrorTitle"),
						JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				boolean permanent = dlg.isPermanentMember();
				// The soup is updated before the table. If addUser throws a SoupXcp, the table and
				// the modification list are both left unchanged.
				_soup.addUser(userid, permanent);
				_usersTableModel.addUser(userid, permanent, true);

				// add modification
				SoupModification mod = new SoupModification(_soupModificationsCtr++);
				mod.setAddUserModification(userid, permanent);

				_soupModifications.add(mod);
			}
		}
		catch (SoupXcp sxcp)
		{
			sxcp.printStackTrace();
		}
	}

	private void handleRemoveUserButtonAction()
	{
		int row = _usersTable.getSelectedRow();
		if (row < 0)
		{
			return;
		}
		// The row leaves the table before the soup is changed. If removeUser throws, the row stays
		// gone and no modification is recorded.
		UsersTableRowData rd = _usersTableModel.removeUser(row);
		try
		{
			String userid = rd.getUserid();
			boolean permanent = rd.isPermanentMember();
			_soup.removeUser(userid, permanent);

			// add modification
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			mod.setRemoveUserModification(userid, permanent);

			_soupModifications.add(mod);
		}
		catch (SoupXcp sxcp)
		{
			sxcp.printStackTrace();
		}
	}

	private void handleDeleteUsersClaimsButtonAction()
	{
		int row = _usersTable.getSelectedRow();
		if (row < 0)
		{
			return;
		}
		UsersTableRowData rd = _usersTableModel.getRowAt(row);

		// find all the claims that correspond to the user and remove them
		int i = 0;
		// Removing a row shifts the following rows up by one, so i is stepped back before the ++i
		// to look at the same position again. Example: with rows A, B, B, C and B being removed,
		// the B at 1 goes, i returns to 1, the next B goes, and C ends up at 1 and is kept. This
		// clears only the table; the soup is changed below.
		while (i < _soupClaimsTableModel.getRowCount())
		{
			SoupClaimsTableRowData cmap = _soupClaimsTableModel.getRowAt(i);
			if (cmap.getPublisherId().equals(rd.getUserid()))
			{
				_soupClaimsTableModel.removeSoupClaim(i);
				--i;
			}
			++i;
		}

		// unpublish the claims of every cmap the user has joined to the soup
		ExtHashtable regCmaps = (ExtHashtable)_soup.getRegisteredUsersJoinedCmapIds().
		get(rd.getUserid());

		// A user with no joined cmaps stops here. The table rows are already gone and no
		// modification is recorded.
		if (regCmaps == null)
		{
			return;
		}

		Enumeration enumeration = regCmaps.elements();
		while (enumeration.hasMoreElements())
		{
			// Each cmap is unpublished inside its own try block, so a failure on one still lets
			// the remaining cmaps be unpublished and recorded.
			try
			{
				ObjectId id = (ObjectId)enumeration.nextElement();
				_soup.unpublishCmapsClaims(id);
				SoupModification mod = new SoupModification(_soupModificationsCtr++);
				mod.setUnpublishCmapsClaimsModification(id);

				_soupModifications.add(mod);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void enableUsersTableButtons()
	{
		// the buttons are only enabled for rows whose first column holds a userid string
		int selectedRow = _usersTable.getSelectedRow();
		// getSelectedRow returns -1 when the selection is cleared, and the model's value for that
		// row then decides the button state.
		Object value = _usersTableModel.getValueAt(selectedRow,0);
		if (value instanceof String)
		{
			_removeUserButton.setEnabled(true);
			_deleteUsersClaimsButton.setEnabled(true);
		}
		else
		{
			_removeUserButton.setEnabled(false);
			_deleteUsersClaimsButton.setEnabled(false);
		}
	}

	private JPanel createSoupClaimsTablePanel()
	{
		Vector columnHeadings = new Vector();
		columnHeadings.add(_i18n.getString("claimColumnHeading"));
		columnHeadings.add(_i18n.getString("publisherColumnHeading"));

		_soupClaimsTableModel = new SoupClaimsTableModel(_soup, columnHeadings);
		_soupClaimsTable = new JTable(_soupClaimsTableModel);
		_soupClaimsTable.getTableHeader().setFont(SoupUtils.LARGE_FONT);
		_soupClaimsTable.getTableHeader().setMinimumSize(new Dimension(0,20));

		// only one row at a time can be selected
		_soupClaimsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// custom cell renderers for the table columns (for all rows)
		_soupClaimsTable.getColumnModel().getColumn(0).setCellRenderer(
				new SoupClaimsTableCellRenderer(_soup.getSoupInfo()));
		_soupClaimsTable.getColumnModel().getColumn(1).setCellRenderer(
				new SoupClaimsTableCellRenderer(_soup.getSoupInfo()));

		_soupClaimsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				if (!evt.getValueIsAdjusting())
				{
					enableSoupClaimsTableButtons();
				}
			}
		});

		// add a listener to the Table Header whenever a mouse click occurs to
		// sort the table by the correct column
		_soupClaimsTable.getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				int viewColumn = _soupClaimsTable.columnAtPoint(evt.getPoint());
				int column = _soupClaimsTable.convertColumnIndexToModel(viewColumn);

				_soupClaimsTableModel.sort(column);
			}
		});

		// add a listener to the Soup Claims Table for double-click events on
		// the desired table cells
		_soupClaimsTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				handleSoupClaimsMouseClicked(me);
			}
		});

		JScrollPane claimsTableScrollPane = new JScrollPane(_soupClaimsTable);
		claimsTableScrollPane.getViewport().setBackground(Color.WHITE);

		// create buttons
		_addClaimButton = new JButton(_i18n.getString("addClaimButton") + "...");
		_addClaimButton.setFont(SoupUtils.LARGE_FONT);
		_addClaimButton.setEnabled(true);
		_addClaimButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				handleAddClaimButtonAction();
			}
		});

		_removeClaimButton  = new JButton(_i18n.getString("removeClaimButton"));
		_removeClaimButton.setFont(SoupUtils.LARGE_FONT);
		_removeClaimButton.setEnabled(false);
		_removeClaimButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				handleRemoveClaimButtonAction();
			}
		});

		_addDTButton  = new JButton(_i18n.getString("addDTButton"));
		_addDTButton.setFont(SoupUtils.LARGE_FONT);
		_addDTButton.setEnabled(false);
		_addDTButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				handleAddDTButtonAction();
			}
		});

		_removeDTButton  = new JButton(_i18n.getString("removeDTButton"));
		_removeDTButton.setFont(SoupUtils.LARGE_FONT);
		_removeDTButton.setEnabled(false);
		_removeDTButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				handleRemoveDTButtonAction();
			}
		});

		_openDTButton  = new JButton(_i18n.getString("openDTButton"));
		_openDTButton.setFont(SoupUtils.LARGE_FONT);
		_openDTButton.setEnabled(false);
		_openDTButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				handleOpenDTButtonAction();
			}
		});

		JPanel claimsButtonPanel = new JPanel(new GridBagLayout());
		claimsButtonPanel.add(_addClaimButton, new GridBagConstraints
				(0,0, 1,1, 1.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0,0,0,11), 0,0));
		claimsButtonPanel.add(_removeClaimButton, new GridBagConstraints
				(1,0, 1,1, 1.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0,0,0,11), 0,0));
		claimsButtonPanel.add(_addDTButton, new GridBagConstraints
				(2,0, 1,1, 1.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0,0,0,11), 0,0));
		claimsButtonPanel.add(_removeDTButton, new GridBagConstraints
				(3,0, 1,1, 1.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0,0,0,11), 0,0));
		claimsButtonPanel.add(_openDTButton, new GridBagConstraints
				(4,0, 1,1, 1.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0,0,0,0), 0,0));

		JPanel claimsTablePanel = new JPanel(new GridBagLayout());
		claimsTablePanel.add(claimsTableScrollPane, new GridBagConstraints
				(0,0, 1,1, 1.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0,0,11,0), 0,0));
		claimsTablePanel.add(claimsButtonPanel, new GridBagConstraints
				(0,1, 1,1, 0.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(0,0,0,0), 0,0));

		return claimsTablePanel;
	}

	public void handleSoupClaimsMouseClicked(MouseEvent evt)
	{
		// NOTE: the following hardcoded numbers correspond to the respective
		// table column numbers

		// only process double-clicks
		int clickCount = evt.getClickCount();
		if (clickCount < 2)
		{
			return;
		}

		// check which column was double clicked
		int row = _soupClaimsTable.getSelectedRow();
		int col = _soupClaimsTable.getSelectedColumn();
		if (col == 0)
		{
			SoupProposition prop = (SoupProposition)_soupClaimsTable.getValueAt(row,col);
			Vector publishers = _soupClaimsTableModel.getPublishersForClaimAt(row);
			SoupClaimPublishersDialog dlg;
			if (_parentWnd instanceof CoreWnd)
			{
				dlg = new SoupClaimPublishersDialog((CoreWnd)_parentWnd, prop, publishers);
			}
			else
			{
				dlg = new SoupClaimPublishersDialog(null, prop, publishers);
			}
			dlg.showDlg();
		}
		else if (col == 1)
		{
			String userid = (String)_soupClaimsTable.getValueAt(row,col);
			Vector claims = _soupClaimsTableModel.getClaimsForUseridAt(row);
			PublisherSoupClaimsDialog dlg;
			if (_parentWnd instanceof CoreWnd)
			{
				dlg = new PublisherSoupClaimsDialog((CoreWnd)_parentWnd, userid, claims);
			}
			else
			{
				dlg = new PublisherSoupClaimsDialog(null, userid, claims);
			}
			dlg.showDlg();
		}
	}

	public void handleAddClaimButtonAction()
	{
		AddClaimDialog dlg;
		if (_parentWnd instanceof CoreWnd)
		{
			dlg = new AddClaimDialog((CoreWnd)_parentWnd, true);
		}
		else
		{
			dlg = new AddClaimDialog(null, true);
		}
		int rc = dlg.showDlg();
		// A return code of 2 ends the action with nothing changed.
		if (rc == 2)
		{
			return;
		}

		SoupProposition prop = dlg.getProposition();
		if (prop == null)
		{
			JOptionPane.showMessageDialog(this,
					_i18n.getString("addClaimErrorMessage"),
					_i18n.getString("addClaimErrorTitle"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// check if the claim already exists in the soup AND was published from
		// the CMap owned by the Soup
		PublishedSoupClaim psc = _soup.getSoupInfo().getPublishedSoupClaim(prop);
		// A claim counts as a duplicate only when the owner's cmap has already published it. The
		// same claim published only from other cmaps can still be added; it is then published
		// again from the owner's cmap.
		if ((psc == null) || (psc != null &&
				psc.getPublishedSoupClaimPublisherInfo(_soup.getSoupOwnerCmapResId()) == null))
		{
			try
			{
				_soup.publishClaim(prop, _soup.getSoupOwnerUser(),
						_soup.getSoupOwnerCmapResId());
				_soupClaimsTableModel.addSoupClaim(prop,
						_soup.getSoupOwnerUser().getPublicInfo().getUserid(),
						_soup.getSoupOwnerCmapResId(), true);		// the claim has just been published to the soup

				// add modification
				SoupModification mod = new SoupModification(_soupModificationsCtr++);
				mod.setPublishClaimModification(prop);

				_soupModifications.add(mod);
			}
			catch (Exception xcp)
			{
				JOptionPane.showMessageDialog(this,
						_i18n.getString("addClaimErrorMessage"),
						_i18n.getString("addClaimErrorTitle"),
						JOptionPane.ERROR_MESSAGE);
				xcp.printStackTrace();
			}
		}
		else
		{
			// tell the user that the claim already exists in the soup
			JOptionPane.showMessageDialog(this,
					_i18n.getString("duplicateClaimErrorMessage"),
					_i18n.getString("duplicateClaimErrorTitle"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
	}

	public void handleRemoveClaimButtonAction()
	{
		int row = _soupClaimsTable.getSelectedRow();
		if (row < 0)
		{
			return;
		}

		try
		{
			// The row data is read before any rows are removed, so cmap stays usable for the soup
			// calls after the table has changed.
			SoupClaimsTableRowData cmap = _soupClaimsTableModel.getRowAt(row);
			PublishedSoupClaim psc = _soup.getSoupInfo().
			getPublishedSoupClaim(cmap.getSoupProposition());

			// Only a claim with more than one publisher prompts the user. With a single publisher,
			// or any answer other than YES_OPTION, including a closed dialog, only the selected
			// row is removed.
			int answer = NO_OPTION;				// default value

			if (psc.getClaimPublishers().size() > 1)
			{
				// construct the Yes/No Option list
				String[] options = new String[2];
				options[0] = _i18n.getString("yesButton");
				options[1] = _i18n.getString("noButton");

				// construct the parent component
				CoreWnd wnd = null;
				if (_parentWnd instanceof CoreWnd)
				{
					wnd = (CoreWnd)_parentWnd;
				}

				// construct a confirmation dialog and get the results of the user action
				answer = CoreOptionPane.showMessage(wnd,
						_i18n.getString("removeClaimTitle"),
						_i18n.getString("removeClaimMessage"),
						options, options[0], 2);
			}

			// The number is taken before the branch, so every removal uses one number, whichever
			// kind of modification it becomes.
			SoupModification mod = new SoupModification(_soupModificationsCtr++);

			if (answer == YES_OPTION)
			{
				// remove the claim from all the end users and the soup
				int i = 0;
				// Rows are matched by canonical form, so every publisher's row for this claim
				// goes, including the selected one. i is stepped back after each removal so the
				// row that moves into its place is not skipped.
				while (i < _soupClaimsTableModel.getRowCount())
				{
					SoupClaimsTableRowData otherCmap = _soupClaimsTableModel.getRowAt(i);
					String otherCanonical = otherCmap.getSoupProposition().toCanonicalForm();
					String canonical = cmap.getSoupProposition().toCanonicalForm();
					if (canonical.equals(otherCanonical))
					{
						_soupClaimsTableModel.removeSoupClaim(i);
						--i;
					}
					++i;
				}

				// remove the claim from the soup
				_soup.getSoupInfo().removeClaim(cmap.getSoupProposition());

				mod.setRemoveClaimModification(cmap.getSoupProposition());
			}
			else		// NO_OPTION, or only a single publisher
			{
				// remove only the claim for the selected user
				_soupClaimsTableModel.removeSoupClaim(row);
				// Unpublishes as the soup owner user, but for the cmap on the selected row.
				_soup.unpublishClaim(cmap.getSoupProposition(), _soup.getSoupOwnerUser(), cmap.getCmapResId());

				// add modification
				mod.setUnpublishClaimModification(cmap.getSoupProposition(), cmap.getCmapResId());
			}

			_soupModifications.add(mod);
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
	}

	public void handleAddDTButtonAction()
	{
		int row = _soupClaimsTable.getSelectedRow();
		SoupProposition prop =
			(SoupProposition)_soupClaimsTableModel.getValueAt(row,0);
		if (prop == null)
		{
			return;
		}
		String dtName = prop.toString();
		// The discussion thread is named after the claim's toString. The handler call runs on its
		// own thread.
		new Thread(new AddDTThread(this, prop, dtName)).start();
	}

	// performs the call to the handler outside of the GUI thread
	private class AddDTThread implements Runnable
	{
		private SoupPropertiesPanel _spp;
		private SoupProposition _prop;
		private String _dtName;

		public AddDTThread(SoupPropertiesPanel spp, SoupProposition prop, String dtName)
		{
			// PRECONDITION: spp is not null, prop is not null, dtName is not null

			if (spp == null)
			{
				throw new NullPointerException("spp");
			}
			if (prop == null)
			{
				throw new NullPointerException("prop");
			}
			if (dtName == null)
			{
				throw new NullPointerException("dtName");
			}

			_spp = spp;
			_prop = prop;
			_dtName = dtName;
		}

		public void run()
		{
			try
			{
				// The soup and the modification list change only if the handler returns without
				// throwing. Only GenericXcp is caught; any other exception ends the thread with no
				// message.
				SoupDTInfo dtInfo =
					_handler.handleAddDiscussionThread(_dtName, getSoupLocationInfo());
				_soup.getSoupInfo().addDiscussionThread(dtInfo, _prop);
				_addDTButton.setEnabled(false);
				_removeDTButton.setEnabled(true);
				_soupClaimsTable.repaint();

				// add modification
				SoupModification mod = new SoupModification(_soupModificationsCtr++);
				mod.setAddDiscussionThreadModification(dtInfo, _prop);

				_soupModifications.add(mod);
			}
			catch (GenericXcp gxcp)
			{
				String msg = gxcp.getErrMsg();
				// A null or empty error message is replaced by the default localized text.
				if ((msg == null) || (msg.equalsIgnoreCase("")))
				{
					msg = _i18n.getString("addDTDefaultExceptionMessage");
				}

				JOptionPane.showMessageDialog(_spp,
						msg,
						_i18n.getString("addDTExceptionTitle"),
						JOptionPane.ERROR_MESSAGE);
				gxcp.printStackTrace();
			}
		}
	}

	private void handleRemoveDTButtonAction()
	{
		int row = _soupClaimsTable.getSelectedRow();
		SoupProposition prop =
			(SoupProposition)_soupClaimsTableModel.getValueAt(row,0);
		if (prop == null)
		{
			return;
		}

		new Thread(new RemoveDTThread(this, prop)).start();
	}

	// removes the discussion thread outside of the GUI thread
	private class RemoveDTThread implements Runnable
	{
		private SoupPropertiesPanel _spp;
		private SoupProposition _prop;

		public RemoveDTThread(SoupPropertiesPanel spp, SoupProposition prop)
		{
			// PRECONDITION: spp is not null, prop is not null

			if (spp == null)
			{
				throw new NullPointerException("spp");
			}
			if (prop == null)
			{
				throw new NullPointerException("prop");
			}

			_spp = spp;
			_prop = prop;
		}

		public void run()
		{
			try
			{
				// Every exception is caught here. A GenericXcp supplies its own message; any other
				// exception, or a GenericXcp with an empty message, shows the default text.
				_soup.getSoupInfo().removeDiscussionThread(_prop);
				_addDTButton.setEnabled(true);
				_removeDTButton.setEnabled(false);
				_soupClaimsTable.repaint();

				// add modification
				SoupModification mod = new SoupModification(_soupModificationsCtr++);
				mod.setRemoveDiscussionThreadModification(_prop);

				_soupModifications.add(mod);
			}
			catch (Exception e)
			{
				String msg = null;
				if (e instanceof GenericXcp)
				{
					msg = ((GenericXcp)e).getErrMsg();
				}

				if ((msg == null) || (msg.equalsIgnoreCase("")))
				{
					msg = _i18n.getString("removeDTDefaultExceptionMessage");
				}

				JOptionPane.showMessageDialog(_spp,
						msg,
						_i18n.getString("removeDTExceptionTitle"),
						JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
	}

	private void handleOpenDTButtonAction()
	{
		int row = _soupClaimsTable.getSelectedRow();
		SoupProposition prop = (SoupProposition)_soupClaimsTableModel.getValueAt(row,0);
		if (prop == null)
		{
			return;
		}

		SoupDTInfo dtInfo = _soup.getSoupInfo().getPublishedSoupClaim(prop).getDTInfo();
		if (dtInfo == null)
		{
			return;
		}

		_handler.handleOpenDiscussionThread(dtInfo);
	}

	private void enableSoupClaimsTableButtons()
	{
		int selectedRow = _soupClaimsTable.getSelectedRow();
		Object o = _soupClaimsTableModel.getValueAt(selectedRow, 0);
		// Also covers a cleared selection and a row whose first column holds no claim.
		if (!(o instanceof SoupProposition))
		{
			// if the first column does not contain a SoupProposition object, then
			// disable all of the buttons
			_removeClaimButton.setEnabled(false);
			_addDTButton.setEnabled(false);
			_removeDTButton.setEnabled(false);
			_openDTButton.setEnabled(false);
			return;
		}

		SoupProposition prop = (SoupProposition)o;

		_removeClaimButton.setEnabled(true);

		// Discussion Threads cannot be added in create mode or if the
		// DTModule is not available
		if ((_panelMode != CREATE_SOUP_MODE) && _isDTModuleAvailable)
		{
			PublishedSoupClaim psc = _soup.getSoupInfo().getPublishedSoupClaim(prop);
			if (psc == null)
			{
				_addDTButton.setEnabled(false);
				_removeDTButton.setEnabled(false);
				_openDTButton.setEnabled(false);
			}
			else if (psc.hasDTInfo() || psc.hasTmpDTInfo())
			{
				_addDTButton.setEnabled(false);
				_removeDTButton.setEnabled(true);
				_openDTButton.setEnabled(true);
			}
			else
			{
				_addDTButton.setEnabled(true);
				_removeDTButton.setEnabled(false);
				_openDTButton.setEnabled(false);
			}
		}
		else
		{
			_addDTButton.setEnabled(false);
			_removeDTButton.setEnabled(false);
			_openDTButton.setEnabled(false);
		}
	}

	protected JPanel createFilterComboBoxPanel()
	{
		_filterComboBox = new JComboBox(getClaimsFilterTypes());
		_filterComboBox.setFont(SoupUtils.LARGE_FONT);
		_filterComboBox.setSelectedItem(_soup.getSoupInfo().getSoupFilter());

		JPanel filterTypePanel = new JPanel();
		filterTypePanel.add(_filterComboBox);

		return filterTypePanel;
	}

	// return a list of the available filter types, with the current filter
	// as the first item in the list
	protected Vector getClaimsFilterTypes()
	{
		SoupFilter currFilter = _soup.getSoupInfo().getSoupFilter();
		Vector claimsFilters = new Vector();

		// The current filter comes first, and a new instance of each other kind follows only when
		// its class differs. Example: with a TwoOfThreeFilter current, the list is [current, new
		// NoFilter]. Keeping the same instance lets setSelectedItem select it.
		claimsFilters.add(currFilter);
		if (!(currFilter instanceof NoFilter))
		{
			claimsFilters.add(new NoFilter());
		}
		if (!(currFilter instanceof TwoOfThreeFilter))
		{
			claimsFilters.add(new TwoOfThreeFilter());
		}
		return claimsFilters;
	}

	protected JPanel createOptionsPanel()
	{
		// create the checkbox options panel

		_allowNonMembersToJoinCheckbox =
			new JCheckBox(_i18n.getString("allowNonMembersToJoinCheckbox"));
		_allowNonMembersToJoinCheckbox.setFont(SoupUtils.LARGE_FONT);
		_allowNonMembersToJoinCheckbox.setSelected(_soup.allowNonMembersToJoin());

		_allowAnonymousUserParticipationCheckbox =
			new JCheckBox(_i18n.getString("allowAnonymousUserParticipationCheckbox"));
		_allowAnonymousUserParticipationCheckbox.setFont(SoupUtils.LARGE_FONT);
		_allowAnonymousUserParticipationCheckbox.setSelected(_soup.getSoupInfo().allowAnonymousUserParticipation());

		_allowUsersToUnpublishClaimsCheckbox =
			new JCheckBox(_i18n.getString("allowUsersToUnpublishClaimsCheckbox"));
		_allowUsersToUnpublishClaimsCheckbox.setFont(SoupUtils.LARGE_FONT);
		_allowUsersToUnpublishClaimsCheckbox.setSelected(_soup.getSoupInfo().allowUsersToUnpublishClaims());

		_retainWithdrawnCmapsClaimsCheckbox =
			new JCheckBox(_i18n.getString("retainWithdrawnCmapsClaimsCheckbox"));
		_retainWithdrawnCmapsClaimsCheckbox.setFont(SoupUtils.LARGE_FONT);
		_retainWithdrawnCmapsClaimsCheckbox.setSelected(_soup.retainWithdrawnCmapsClaims());

		JPanel optionsPanel = new JPanel(new GridBagLayout());
		optionsPanel.add(_allowNonMembersToJoinCheckbox, new GridBagConstraints
				(0,0, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0,0,5,0), 0,0));
		optionsPanel.add(_allowAnonymousUserParticipationCheckbox, new GridBagConstraints
				(0,1, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0,0,5,0), 0,0));
		optionsPanel.add(_allowUsersToUnpublishClaimsCheckbox, new GridBagConstraints
				(1,0, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0,13,5,0), 0,0));
		optionsPanel.add(_retainWithdrawnCmapsClaimsCheckbox, new GridBagConstraints
				(1,1, 1,1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0,13,0,0), 0,0));

		return optionsPanel;
	}


	protected JPanel createButtonPanel()
	{
		JLabel requiredFieldsLabel = new JLabel("*" + _i18n.getString("requiredFieldsLabel"));
		requiredFieldsLabel.setFont(SoupUtils.SMALL_FONT);

		JButton okButton = new JButton();
		okButton.setFont(SoupUtils.LARGE_FONT);
		if (_panelMode == CREATE_SOUP_MODE)
		{
			okButton.setText(_i18n.getString("createButton"));
		}
		else		// EDIT_SOUP_MODE
		{
			okButton.setText(_i18n.getString("okButton"));
		}
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				handleOkButton();
			}
		});

		JButton cancelButton = new JButton(_i18n.getString("cancelButton"));
		cancelButton.setFont(SoupUtils.LARGE_FONT);
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				destroyParentWnd();
			}
		});

		JPanel okCancelButtonPanel = new JPanel(new BorderLayout());
		okCancelButtonPanel.add(okButton, BorderLayout.WEST);
		okCancelButtonPanel.add(Box.createHorizontalStrut(11), BorderLayout.CENTER);
		okCancelButtonPanel.add(cancelButton, BorderLayout.EAST);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.add(requiredFieldsLabel, new GridBagConstraints
				(0,0, 1,1, 1.0,0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
						new Insets(0,0,0,0), 0,0));
		buttonPanel.add(okCancelButtonPanel, new GridBagConstraints
				(2,0, 1,1, 1.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(0,0,0,0), 0,0));

		return buttonPanel;
	}


	private void handleOkButton()
	{
		// only proceed if the fields are properly completed
		if (validatePanelFieldValues())
		{
			// The handler runs on a new thread so the event dispatch thread is not blocked. The
			// mode passed in is the one in effect when OK was clicked.
			new Thread(new OkButtonThread(this, _panelMode)).start();
		}
	}

	// run the handler callback outside of the GUI thread
	private class OkButtonThread implements Runnable
	{
		private SoupPropertiesPanel _panel;
		private int _mode;

		public OkButtonThread(SoupPropertiesPanel panel, int mode)
		{
			_panel = panel;
			_mode = mode;
		}

		public void run()
		{
			if (_mode == CREATE_SOUP_MODE)
			{
				_handler.handleCreateSoup(_panel);
			}
			else
			{
				_handler.handleEditSoup(_panel);
			}
		}
	}

	// validate the panel fields for correct values (path name format, etc.)
	// if the fields have any problems, then error message(s) will be shown
	// to the user
	private boolean validatePanelFieldValues()
	{
		String soupNameText = _soupNameTextField.getText(); // required - must not be empty

		// validate Soup Name
		if ((soupNameText == null) || !EditLinkDialog.isResourceNameValid(soupNameText))
		{
			JOptionPane.showMessageDialog(this,
					_i18n.getString("soupNameErrorMessage"),
					_i18n.getString("soupNameErrorTitle"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// validate Soup Expiration Date (if it is selected)
		if (_soupExpirationDateCheckBox.isSelected())
		{
			// a non-numeric value counts as invalid
			int days;
			try
			{
				// Non-numeric text becomes 0 and fails the same check. "abc" and "0" are rejected,
				// "7" is accepted. The field is checked only while the box is selected.
				days = Integer.parseInt(_soupExpirationDateTextField.getText());
			}
			catch (NumberFormatException nfe)
			{
				days = 0;
			}
			if (days <= 0)
			{
				JOptionPane.showMessageDialog(this,
						_i18n.getString("soupExpirationErrorMessage"),
						_i18n.getString("soupExpirationErrorTitle"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		return true;
	}

	// start the timer
	public void startGetSoupModificationHistoryTimer(int period, int delay)
	{
		// A java.util.Timer cannot be reused after cancel, so every start creates a new one. The
		// task runs on that timer's own background thread, not on the event dispatch thread.
		_getSoupHistoryModificationTimer = new Timer();
		GetSoupModificationHistoryTask task =
			new GetSoupModificationHistoryTask(this, _mod, _soup.getSoupInfo(),
					_soup.getSoupOwnerUser(), _soup.getSoupOwnerCmapResId(),
					getSoupLocationInfo());
		// Timer.schedule uses fixed-delay execution: each run is timed from when the previous run
		// actually started.
		_getSoupHistoryModificationTimer.schedule(task, delay, period);		// wait delay ms until first operation, then every period ms
	}

	public void stopGetSoupModificationHistoryTimer()
	{
		if (_getSoupHistoryModificationTimer != null)
		{
			// Cancel discards runs that have not started yet; a run already in progress is allowed
			// to finish.
			_getSoupHistoryModificationTimer.cancel();
		}
	}

	// **** GetSoupModificationHistoryTaskHandler INTERFACE ****************** BEGIN

	public SoupServiceRepEvt sendRequestToService(SoupServiceEvt evt) throws GenericXcp
	{
		return _handler.sendRequestToService(evt);
	}

	public void handleUserAdded(String userid, boolean permanent)
	{
		_usersTableModel.addReplaceUser(userid, permanent);
	}

	public void handleUserRemoved(String userid)
	{
		// find the correct user in the table
		for (int i = 0; i < _usersTableModel.getRowCount(); ++i)
		{
			UsersTableRowData rowData = _usersTableModel.getRowAt(i);
			if (rowData.getUserid().equals(userid))
			{
				_usersTableModel.removeUser(i);
				try
				{
					_soup.removeUser(userid, rowData.isPermanentMember());
				}
				catch (SoupXcp sxcp)
				{
					sxcp.printStackTrace();
				}
				// Only the first row with this userid is removed. handleAddUserButtonAction keeps
				// a userid in one sublist only.
				return;
			}
		}
	}

	public void handleClaimPublished(SoupProposition prop, SoupUserPublicInfo publisherInfo, ObjectId cmapId)
	{
		_soupClaimsTableModel.addReplaceSoupClaim(prop, publisherInfo.getUserid(), cmapId);
	}

	public void handleClaimUnpublished(SoupProposition prop, ObjectId cmapId)
	{
		// find the correct claim in the table
		for (int i = 0; i < _soupClaimsTableModel.getRowCount(); ++i)
		{
			SoupClaimsTableRowData rowData = _soupClaimsTableModel.getRowAt(i);
			if (rowData.getSoupProposition().equals(prop) &&
					rowData.getCmapResId().equals(cmapId))
			{
				_soupClaimsTableModel.removeSoupClaim(i);
				// Stops at the first row that matches both the claim and the cmap.
				return;
			}
		}
	}

	// this event occurs when a user unpublishes all of the cmaps claims of a soup
	public void handleCmapsClaimsUnpublished(ObjectId cmapId)
	{
		// find the all the claims that were published by the unpublished cmap
		for (int i = 0; i < _soupClaimsTableModel.getRowCount(); ++i)
		{
			if (_soupClaimsTableModel.getRowAt(i).getCmapResId().equals(cmapId))
			{
				_soupClaimsTableModel.removeSoupClaim(i);
				--i;		// as the _soupClaimsTableModel becomes smaller, we must
				// remove the next element in the same index location as the last removed element
			}
		}
	}

	public void handleClaimRemoved(SoupProposition prop)
	{
		// find all claims that are with the same prop and remove them
		for (int i = 0; i < _soupClaimsTableModel.getRowCount(); ++i)
		{
			SoupClaimsTableRowData rowData = _soupClaimsTableModel.getRowAt(i);
			if (rowData.getSoupProposition().equals(prop))
			{
				_soupClaimsTableModel.removeSoupClaim(i);
				// Stepping i back after a removal keeps the row that moved into this index from
				// being skipped.
				--i;
			}
		}
	}

	// ignored by this panel
	public void handleUserClaimDeleted(SoupProposition publishedSoupProposition, ObjectId cmapResId)
	{

	}

	// ignored by this panel
	public void handleAnonymousParticipationPermissionChanged(boolean allow)
	{

	}

	// ignored by this panel
	public void handleUserUnpublishClaimsPermissionChanged(boolean allow)
	{

	}

	// ignored by this panel
	public void handleSoupFilterTypeChanged(SoupFilter filter)
	{

	}

	public int getSoupModificationHistoryIndex()
	{
		return _soupModificationHistoryIndex;
	}

	public void incrementSoupModificationHistoryIndex(int indexAmount)
	{
		_soupModificationHistoryIndex += indexAmount;
	}

	public void setSoupModificationHistoryIndex(int newIndex)
	{
		_soupModificationHistoryIndex = newIndex;
	}

	// regenerates the users table from the current soup and the claims table
	// from the given SoupInfo, and then stores the given SoupInfo in the soup
	public void handleNewSoupInfo(SoupInfo newSoup)
	{
		// recreate the users table data so that the users
		// and their associated permission levels are loaded
		_usersTableModel.generateTableData(_soup.getPermanentMemberUserids(),
				_soup.getVisitingContributorUserids(), false);

		// recreate the soup claims table data so that the soup claims
		// are loaded
		_soupClaimsTableModel.generateTableData(newSoup.getPublishedSoupClaims(), false);

		// set the new soup
		_soup.setSoupInfo(newSoup);
	}

	// nothing is refreshed by this panel
	public void refreshDisplay()
	{

	}

	// **** GetSoupModificationHistoryTaskHandler INTERFACE ****************** END


	// **** ACCESSORS ******************************************************** BEGIN

	public void destroyParentWnd()
	{
		try
		{
			if (_parentWnd != null)
			{
				// A CoreWnd is destroyed through Core.destroyWnd, and any other Window is
				// disposed. A null or any other object is left alone. Failures are only printed.
				if (_parentWnd instanceof CoreWnd)
				{
					((CoreWnd)_parentWnd).setVisible(false);
					_core.destroyWnd((CoreWnd)_parentWnd);
				}
				else if (_parentWnd instanceof Window)
				{
					((Window)_parentWnd).setVisible(false);
					((Window)_parentWnd).dispose();		// get rid of a non-CoreWnd Window
				}
			}
		}
		catch (core.exception.InvalidParameterXcp ixcp)
		{
			ixcp.printStackTrace();
		}
		catch (InvalidWndXcp iwxcp)
		{
			iwxcp.printStackTrace();
		}
	}

	public Object getParentWnd()
	{
		return _parentWnd;
	}

	public void setParentWnd(Object parentWnd)
	{
		_parentWnd = parentWnd;
	}

	/**
	 * Writes the edited values into the soup and returns that same soup object; no modifications
	 * are recorded here. The expiration text is parsed whenever the checkbox state differs from
	 * the soup, and that includes unchecking it. Otherwise it is parsed only when the soup already
	 * expires and the text differs from the day count given to the constructor.
	 */
	public Soup getSoup()
	{
		// the following properties are updated in the soup (in this order):
		// 1.  name
		// 2.  opt.  expiration date
		// 3.  opt.  description
		// 4.  users type (permanent or visiting contributor)
		// 5.  filter
		// 6-9.  options (non-members join permission, anonymous user participation
		//       permission, user unpublish permission, retain withdrawn cmaps flag)

		// 1.  name
		if (!_soup.getResourceInfoRef().getResourceName().equalsIgnoreCase(_soupNameTextField.getText()))
		{
			// Reached only when the text differs ignoring case, so a change of letter case alone
			// keeps the old name.
			_soup.getResourceInfoRef().setResourceName(_soupNameTextField.getText());
		}

		// 2.  opt.  expiration date
		if (_soup.isSoupSetToExpire() !=
			_soupExpirationDateCheckBox.isSelected())
		{
			// case occurs when there is a change in the checkbox value
			_soup.setDaysUntilSoupExpires(
					Integer.parseInt(_soupExpirationDateTextField.getText()));
		}
		else if (_soup.isSoupSetToExpire() &&
				(_daysUntilSoupExpires != Integer.parseInt(_soupExpirationDateTextField.getText())))
		{
			// case occurs when:
			// 1)  the checkbox was left as checked (soup is still set to expire),
			//     BUT the number of days was changed
			_soup.setDaysUntilSoupExpires(
					Integer.parseInt(_soupExpirationDateTextField.getText()));
		}

		// 3.  opt.  description
		if (!_soup.getResourceInfoRef().getResourceDescription().equalsIgnoreCase(
				_descriptionTextArea.getText()))
		{
			// As with the name, a description that differs only in letter case is left as it was.
			_soup.getResourceInfoRef().setResourceDescription(_descriptionTextArea.getText());
		}

		// 4.  users type (permanent or visiting contributor)
		for (int i = 0; i < _usersTableModel.getTableData().size(); ++i)
		{
			String userid = ((UsersTableRowData)_usersTableModel.getTableData().elementAt(i)).getUserid();
			// Each table row's member type is compared with the soup. A failing changeUserType is
			// printed and the loop goes on to the next row.
			boolean isPermanent = ((UsersTableRowData)_usersTableModel.getTableData().elementAt(i)).isPermanentMember();
			if (isPermanent != _soup.isUserPermanentMember(userid))
			{
				// change the type of the existing user in the soup
				try
				{
					_soup.changeUserType(userid, isPermanent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// 5.  filter
		if (!_soup.getSoupInfo().getSoupFilter().equals(_filterComboBox.getSelectedItem()))
		{
			// Picking the current filter entry again compares equal, so no change is written.
			_soup.getSoupInfo().setSoupFilter((SoupFilter)_filterComboBox.getSelectedItem());
		}

		// 6.  non-members join permission
		if (_soup.allowNonMembersToJoin() != _allowNonMembersToJoinCheckbox.isSelected())
		{
			_soup.setAllowNonMembersToJoin(_allowNonMembersToJoinCheckbox.isSelected());
		}

		// 7.  anonymous user participation permission
		if (_soup.getSoupInfo().allowAnonymousUserParticipation() != _allowAnonymousUserParticipationCheckbox.isSelected())
		{
			_soup.getSoupInfo().setAllowAnonymousUserParticipation(_allowAnonymousUserParticipationCheckbox.isSelected());
		}

		// 8.  allow users to unpublish claims permission
		if (_soup.getSoupInfo().allowUsersToUnpublishClaims() != _allowUsersToUnpublishClaimsCheckbox.isSelected())
		{
			_soup.getSoupInfo().setAllowUsersToUnpublishClaims(_allowUsersToUnpublishClaimsCheckbox.isSelected());
		}

		// 9.  retain withdrawn cmaps claims flag
		if (_soup.retainWithdrawnCmapsClaims() != _retainWithdrawnCmapsClaimsCheckbox.isSelected())
		{
			_soup.setRetainWithdrawnCmapsClaims(_retainWithdrawnCmapsClaimsCheckbox.isSelected());
		}

		return _soup;
	}

	/**
	 * Each property is compared with the value the soup currently holds. When they differ, the
	 * change is recorded and then written into the soup. Because getSoup writes the same values
	 * into the same soup, a call to getSoup before this one leaves nothing to record for the
	 * values it already wrote. Name and description are compared ignoring case, so renaming "Soup"
	 * to "SOUP" records nothing.
	 */
	public Vector getModifications()
	{
		// returns the modifications collected while the panel was shown, plus
		// the ones for these changed properties:
		// 1.  name
		// 2.  opt.  expiration date
		// 3.  opt.  description
		// 4.  users type (permanent or visiting contributor)
		// 5.  filter
		// 6-9.  options (non-members join permission, anonymous user participation
		//       permission, user unpublish permission, retain withdrawn cmaps flag)

		// the expiration date modification is inserted at the front of the list,
		// all others are appended

		// 1.  name
		if (!_soup.getResourceInfoRef().getResourceName().equalsIgnoreCase(_soupNameTextField.getText()))
		{
			// create a new SoupModification object
			SoupModification mod = new SoupModification(_soupModificationsCtr++);

			// set the modification data
			mod.setRenameSoupModification(_soupNameTextField.getText());

			// add the modification object
			_soupModifications.add(mod);

			// update the non-owner soup object
			_soup.getResourceInfoRef().setResourceName(_soupNameTextField.getText());
		}

		// 2.  opt.  expiration date
		if (_soup.isSoupSetToExpire() !=
			_soupExpirationDateCheckBox.isSelected())
		{
			// case occurs when there is a change in the checkbox value
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			// The days value always comes from the text field, whichever way the checkbox changed.
			// Example: the soup did not expire, the box is now checked, and the field reads 30.
			// One modification with 30 is placed first in the list.
			mod.setChangeDaysUntilSoupExpiresModification(
					Integer.parseInt(_soupExpirationDateTextField.getText()));
			// Inserting at index 0 puts the expiration change ahead of every modification gathered
			// while the panel was shown. Its number from _soupModificationsCtr is still the
			// highest so far, so for this entry the list order and the numbering disagree.
			_soupModifications.insertElementAt(mod, 0);
			_soup.setDaysUntilSoupExpires(Integer.parseInt(_soupExpirationDateTextField.getText()));
		}
		else if (_soup.isSoupSetToExpire() &&
				(_daysUntilSoupExpires != Integer.parseInt(_soupExpirationDateTextField.getText())))
		{
			// case occurs when:
			// 1)  previously selected, but still selected
			//     AND the txt field for the days until expiration has changed
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			// This compares against the days given to the constructor, not against the soup.
			// Example: the panel was built with 12, the box stays checked and the field now reads
			// 20. One modification with 20 is placed first.
			mod.setChangeDaysUntilSoupExpiresModification(
					Integer.parseInt(_soupExpirationDateTextField.getText()));
			_soupModifications.insertElementAt(mod, 0);
			_soup.setDaysUntilSoupExpires(Integer.parseInt(_soupExpirationDateTextField.getText()));
		}

		// 3.  opt.  description
		if (!_soup.getResourceInfoRef().getResourceDescription().equalsIgnoreCase(
				_descriptionTextArea.getText()))
		{
			// create a new SoupModifiction object
			SoupModification mod = new SoupModification(_soupModificationsCtr++);

			// set the modification data
			mod.setModifySoupDescriptionModification(_descriptionTextArea.getText());

			// add the modification object
			_soupModifications.add(mod);

			// update the non-owner soup object
			_soup.getResourceInfoRef().setResourceDescription(_descriptionTextArea.getText());
		}

		// 4.  users type (permanent or visiting contributor)
		for (int i = 0; i < _usersTableModel.getTableData().size(); ++i)
		{
			String userid = ((UsersTableRowData)_usersTableModel.getTableData().elementAt(i)).getUserid();
			boolean isPermanent = ((UsersTableRowData)_usersTableModel.getTableData().elementAt(i)).isPermanentMember();
			// The modification is appended before changeUserType runs. If that call throws, the
			// entry stays in the list while the soup keeps the old type.
			if (isPermanent != _soup.isUserPermanentMember(userid))
			{
				// change the type of the existing user in the soup
				try
				{
					// create a new SoupModification object
					SoupModification mod = new SoupModification(_soupModificationsCtr++);

					// set the modification data
					mod.setChangeUserTypeModification(userid, isPermanent);

					// add the modification data
					_soupModifications.add(mod);

					// update the non-owner soup object
					_soup.changeUserType(userid, isPermanent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// 5.  filter
		if (!_soup.getSoupInfo().getSoupFilter().equals(_filterComboBox.getSelectedItem()))
		{
			// add the soup modification
			SoupModification mod = new SoupModification(_soupModificationsCtr++);
			mod.setChangeSoupFilterTypeModification((SoupFilter)_filterComboBox.getSelectedItem());
			_soupModifications.add(mod);

			// change the non-owner soup
			_soup.getSoupInfo().setSoupFilter((SoupFilter)_filterComboBox.getSelectedItem());
		}

		// 6.  non-members join permission
		if (_soup.allowNonMembersToJoin() != _allowNonMembersToJoinCheckbox.isSelected())
		{
			// create a new SoupModification object
			SoupModification mod = new SoupModification(_soupModificationsCtr++);

			// This path calls changeNonMemberJoinPermission and the other change* methods. getSoup
			// sets the same flags through setAllowNonMembersToJoin and the other set* methods.
			mod.setChangeNonMembersJoinPermissionModification(_allowNonMembersToJoinCheckbox.isSelected());

			// add the modification object
			_soupModifications.add(mod);

			// update the non-owner soup object
			_soup.changeNonMemberJoinPermission(_allowNonMembersToJoinCheckbox.isSelected());
		}

		// 7.  anonymous user participation permission
		if (_soup.getSoupInfo().allowAnonymousUserParticipation() != _allowAnonymousUserParticipationCheckbox.isSelected())
		{
			// create a new SoupModification object
			SoupModification mod = new SoupModification(_soupModificationsCtr++);

			mod.setChangeAnonymousParticipationPermissionModification(_allowAnonymousUserParticipationCheckbox.isSelected());

			// add the modification object
			_soupModifications.add(mod);

			// update the non-owner soup object
			_soup.changeAnonymousParticipationPermission(_allowAnonymousUserParticipationCheckbox.isSelected());
		}

		// 8.  allow users to unpublish claims permission
		if (_soup.getSoupInfo().allowUsersToUnpublishClaims() != _allowUsersToUnpublishClaimsCheckbox.isSelected())
		{
			// create a new SoupModification object
			SoupModification mod = new SoupModification(_soupModificationsCtr++);

			mod.setChangeUsersUnpublishClaimsPermissionModification(_allowUsersToUnpublishClaimsCheckbox.isSelected());

			// add the modification object
			_soupModifications.add(mod);

			// update the non-owner soup object
			_soup.changeUserUnpublishClaimsPermission(_allowUsersToUnpublishClaimsCheckbox.isSelected());
		}

		// 9.  retain withdrawn cmaps claims flag
		if (_soup.retainWithdrawnCmapsClaims() != _retainWithdrawnCmapsClaimsCheckbox.isSelected())
		{
			// create a new SoupModification object
			SoupModification mod = new SoupModification(_soupModificationsCtr++);

			mod.setChangeRetainWithdrawnCmapsClaimsFlagModification(_retainWithdrawnCmapsClaimsCheckbox.isSelected());

			// add the modification object
			_soupModifications.add(mod);

			// update the non-owner soup object
			_soup.changeRetainWithdrawnCmapsClaimsPermission(_retainWithdrawnCmapsClaimsCheckbox.isSelected());
		}

		// Returns the panel's own vector, so the caller sees any modification added to it later.
		return _soupModifications;
	}

	public SoupLocationInfo getSoupLocationInfo()
	{
		// The ids are read fresh on each call, so the location follows the soup's current resource
		// info. Both the history task and new discussion threads use it.
		ObjectId serverId = _soup.getResourceInfoRef().getCachedServerId();
		ObjectId prjId = _soup.getResourceInfoRef().getCachedProjectId();
		ObjectId resId = _soup.getResourceInfoRef().getResourceId();

		return new SoupLocationInfo(serverId, prjId, resId);
	}

	public SoupUser getSoupOwnerUser()
	{
		return _soup.getSoupOwnerUser();
	}

	public ObjectId getSoupOwnerCmapId()
	{
		return _soup.getSoupOwnerCmapResId();
	}

	public int getPanelMode()
	{
		return _panelMode;
	}

	// **** ACCESSORS ******************************************************** END

}
