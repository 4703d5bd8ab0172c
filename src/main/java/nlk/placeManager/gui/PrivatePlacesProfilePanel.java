/*
 * Lets the user keep a list of servers ("places") of four types, "cmapV3", "wordnetService",
 * "indexer" and "wsServerCXL", in one tab and table per type. initializeValues fills the tables
 * from the module's place list, and okSelected gathers every row back into one list for the
 * module. Add and Edit run a worker thread that shows a server dialog until the entered server
 * passes checkPlace. checkPlace runs a CheckPlaceThread and waits on its lock for a result code,
 * and only a passing place is handed to acceptPlace for the current tab's table. The module and
 * the I18N bundle are static, so the constructor must run before any nested thread or the error
 * message helper is used.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.base.PlaceInfo;
import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;
import nlk.util.GeneralUtils;

public class PrivatePlacesProfilePanel extends ProfilePanel
{
    /**
     * Static, so the most recently constructed panel's module is what every instance and every
     * static nested class uses.
     */
    private static PlaceManagerMod _pmm;
    private SettingsProfilePanel _spp;
    private CoreDialog _parentCoreDlg;
    private JTabbedPane _tabPane;
    private JButton _addBtn, _removeBtn, _editBtn, _propertiesBtn;


    /**
     * Static for the same reason as _pmm: AddPlaceThread, PlaceValidator and
     * showCheckPlaceErrorMessage are static and read it.
     */
    protected static I18N _i18n;

    protected PlacesTable _placesTbl;
    protected PlacesTable _wordnetTbl;
    protected PlacesTable _indexerTbl;
    protected PlacesTable _websearchTbl;

    private final static String ADD_ACTION = "add";
    private final static String EDIT_ACTION = "edit";
    private final static String REMOVE_ACTION = "remove";
    private final static String PROPERTIES_ACTION = "properties";


    /**
     * Prefills the port field when adding a "cmapV3" place, and any type that matches none of the
     * four.
     */
    public static final int DEFAULT_PORT = 4447;
    public static final int DEFAULT_WORDNET_PORT = 5000;
    public static final int DEFAULT_INDEXER_PORT = 31099;
    public static final int DEFAULT_WEBSEARCH_PORT = 4999;
    /**
     * Prefills the web server port field for every type when adding.
     */
    public static final int DEFAULT_WS_PORT = 80;

    public PrivatePlacesProfilePanel(Module mod, CMapSettings settings)
    {
		// With no settings panel, checkAndApplyChanges returns true at once, so add and edit never
		// ask to apply pending changes.
		this(mod, settings, null);
    }

    public PrivatePlacesProfilePanel(Module mod, CMapSettings settings, SettingsProfilePanel spp)
    {
		// Checked before any field is set, so a wrong module leaves the static _pmm and _i18n
		// unchanged.
		if(!(mod instanceof PlaceManagerMod))
		{
	    	throw new IllegalArgumentException("module must be an " +
	    	    "instance of PlaceManagerMod");
		}

		_pmm = (PlaceManagerMod) mod;
		_spp = spp;
		_i18n = new I18N("nlk.placeManager.encodings.PlacesProfilePanel");


		setLayout(new GridBagLayout());
		setBorder(new EmptyBorder(new Insets(0, 13, 0, 13)));

		initComponents();
    }

    /**
     * Must run before add, edit or remove, since it stores the dialog that the server dialogs are
     * parented to.
     */
    public void initializeValues(CoreDialog parentCoreDlg)
    {
    	_parentCoreDlg = parentCoreDlg;

		//nothing is selected initially at all
		_removeBtn.setEnabled(false);
		_editBtn.setEnabled(false);
		_propertiesBtn.setEnabled(false);

		_placesTbl.clear();
		_wordnetTbl.clear();
		_indexerTbl.clear();
		_websearchTbl.clear();

		//get information about places

		for(Enumeration places = _pmm.getPlaceInfoList().elements();
		places.hasMoreElements();)
		{
			// The four checks route each place to the table of its type; a place of any other type
			// ends up in no table, and okSelected rebuilds the module's list from the tables
			// alone.
			PlaceInfo pi = (PlaceInfo) places.nextElement();
			if( (pi.getPlaceType()).equals("cmapV3") )
			{
				_placesTbl.addRow(pi);
			}
			if( (pi.getPlaceType()).equals("wordnetService") )
			{
				_wordnetTbl.addRow(pi);
			}
			if( (pi.getPlaceType()).equals("indexer") )
			{
				_indexerTbl.addRow(pi);
			}
			if( (pi.getPlaceType()).equals("wsServerCXL") )
			{
				_websearchTbl.addRow(pi);
			}
		}
    }

    /**
     * Rows are collected in tab order: places, wordnet, indexer, websearch. Any exception is
     * printed and dropped, and the method returns null on every path.
     */
    public ModuleEvt okSelected(CoreDialog parentCoreDlg) throws Exception
    {
		try
		{
	    	Vector v = new Vector();
	    	for(int i=0; i<_placesTbl.getRowCount(); i++)
	    	{
				v.add( _placesTbl.getRowValue(i) );
	    	}
	    	for(int i=0; i<_wordnetTbl.getRowCount(); i++)
	    	{
				v.add( _wordnetTbl.getRowValue(i) );
	    	}
	    	for(int i=0; i<_indexerTbl.getRowCount(); i++)
	    	{
				v.add( _indexerTbl.getRowValue(i) );
	    	}
	    	for(int i=0; i<_websearchTbl.getRowCount(); i++)
	    	{
				v.add( _websearchTbl.getRowValue(i) );
	    	}

	    	// The tables are cleared only after the module accepts the list, so a failed update
	    	// leaves them filled.
	    	_pmm.updatePlaceInfoList(v);
	    	_placesTbl.clear();
	    	_wordnetTbl.clear();
	    	_indexerTbl.clear();
	    	_websearchTbl.clear();
		}
		catch(Exception e)
		{
	    	e.printStackTrace();
		}

		return null;
    }

    private void initComponents()
    {
		// Made to read like a label: read-only, wrapping at word boundaries, the panel's
		// background and skipped by focus traversal.
		JTextArea description = new JTextArea(_i18n.getString("description"));
		description.setEditable(false);
		description.setLineWrap(true);
		description.setWrapStyleWord(true);
		description.setBackground(getBackground());
		description.setFocusable(false);
		description.setFont(GeneralUtils.FONT_TAHOMA_11);

		GridBagConstraints gridBagConstraints;

 		//create the places table and its selection model.
		DefaultListSelectionModel p_listSelectionModel = new DefaultListSelectionModel();
		// Single selection keeps getSelectedRowValue, edit and remove working on one row. Each
		// table gets its own model and listener.
		p_listSelectionModel.setSelectionMode(p_listSelectionModel.SINGLE_SELECTION);
		p_listSelectionModel.addListSelectionListener( new MyListSelectionListener());

		// The type string given here is what getSelectedPlaceType reads back, so it ties the tab
		// to its place type rather than the tab's position.
		_placesTbl = new PlacesTable(_pmm, "cmapV3", _i18n.getString("nameTblClm"));

		//set the properties of the places table.
		_placesTbl.setIntercellSpacing(new Dimension(0,0));
    	_placesTbl.setSelectionModel(p_listSelectionModel);

		JScrollPane scrollPane = new JScrollPane(_placesTbl);
		scrollPane.getViewport().setBackground(Color.WHITE);
		scrollPane.setBorder(new EtchedBorder());
		// Fixes the preferred viewport height at 125 pixels while keeping its preferred width.
		scrollPane.getViewport().setPreferredSize(new Dimension(scrollPane.getViewport().getPreferredSize().width, 125));

		//create the places table and its selection model for wordnet places
		DefaultListSelectionModel w_listSelectionModel = new DefaultListSelectionModel();
		w_listSelectionModel.setSelectionMode(w_listSelectionModel.SINGLE_SELECTION);
		w_listSelectionModel.addListSelectionListener( new MyListSelectionListener());

		_wordnetTbl = new PlacesTable(_pmm, "wordnetService", _i18n.getString("wordnetNameTblClm"));
		_wordnetTbl.setIntercellSpacing(new Dimension(0,0));
    	_wordnetTbl.setSelectionModel(w_listSelectionModel);

    	JScrollPane scrollPaneTab2 = new JScrollPane(_wordnetTbl);
		scrollPaneTab2.getViewport().setBackground(Color.WHITE);
		scrollPaneTab2.setBorder(new EtchedBorder());
		scrollPaneTab2.getViewport().setPreferredSize(new Dimension(scrollPaneTab2.getViewport().getPreferredSize().width, 125));

		//create the places table and its selection model for indexer places
		DefaultListSelectionModel i_listSelectionModel = new DefaultListSelectionModel();
		i_listSelectionModel.setSelectionMode(i_listSelectionModel.SINGLE_SELECTION);
		i_listSelectionModel.addListSelectionListener( new MyListSelectionListener());

		_indexerTbl = new PlacesTable(_pmm, "indexer", _i18n.getString("indexerNameTblClm"));
		_indexerTbl.setIntercellSpacing(new Dimension(0,0));
    	_indexerTbl.setSelectionModel(i_listSelectionModel);

    	JScrollPane scrollPaneTab3 = new JScrollPane(_indexerTbl);
		scrollPaneTab3.getViewport().setBackground(Color.WHITE);
		scrollPaneTab3.setBorder(new EtchedBorder());
		scrollPaneTab3.getViewport().setPreferredSize(new Dimension(scrollPaneTab3.getViewport().getPreferredSize().width, 125));

		//create the places table and its selection model for websearch places
		DefaultListSelectionModel ws_listSelectionModel = new DefaultListSelectionModel();
		ws_listSelectionModel.setSelectionMode(ws_listSelectionModel.SINGLE_SELECTION);
		ws_listSelectionModel.addListSelectionListener( new MyListSelectionListener());

		_websearchTbl = new PlacesTable(_pmm, "wsServerCXL", _i18n.getString("websearchNameTblClm"));
		_websearchTbl.setIntercellSpacing(new Dimension(0,0));
    	_websearchTbl.setSelectionModel(ws_listSelectionModel);

    	JScrollPane scrollPaneTab4 = new JScrollPane(_websearchTbl);
		scrollPaneTab4.getViewport().setBackground(Color.WHITE);
		scrollPaneTab4.setBorder(new EtchedBorder());
		scrollPaneTab4.getViewport().setPreferredSize(new Dimension(scrollPaneTab4.getViewport().getPreferredSize().width, 125));

		//the tabs holding the tables
		_tabPane = new JTabbedPane();
		_tabPane.add(_i18n.getString("placesTabTitle"), scrollPane);
		_tabPane.add(_i18n.getString("wordnetTabTitle"), scrollPaneTab2);
		_tabPane.add(_i18n.getString("indexerTabTitle"), scrollPaneTab3);
		// The tab order does not matter to the code, because the selected type is read from the
		// table inside the selected tab.
		_tabPane.add(_i18n.getString("websearchNameTblClm"), scrollPaneTab4);

		MyActionListener al = new MyActionListener();

		//add button
		_addBtn = new JButton(_i18n.getString("addBtn"));
		// Widens only the left and right margins to 14, keeping the look-and-feel's top and bottom
		// margins.
		_addBtn.setMargin(new Insets(_addBtn.getMargin().top, 14,
    		_addBtn.getMargin().bottom, 14));
		_addBtn.setActionCommand(ADD_ACTION);
		_addBtn.addActionListener(al);


		//edit button
		_editBtn = new JButton(_i18n.getString("editBtn"));
		_editBtn.setMargin(new Insets(_editBtn.getMargin().top, 14,
					  _editBtn.getMargin().bottom, 14));
		_editBtn.setEnabled(false);
		_editBtn.setActionCommand(EDIT_ACTION);
		_editBtn.addActionListener(al);

		//remove button
		_removeBtn = new JButton(_i18n.getString("removeBtn"));
		_removeBtn.setMargin(new Insets(_removeBtn.getMargin().top, 14,
    		_removeBtn.getMargin().bottom, 14));
		_removeBtn.setEnabled(false);
		_removeBtn.setActionCommand(REMOVE_ACTION);
		_removeBtn.addActionListener(al);

		//properties button
		_propertiesBtn = new JButton(_i18n.getString("propertiesBtn"));
		_propertiesBtn.setMargin(new Insets(_propertiesBtn.getMargin().top, 14,
    		_propertiesBtn.getMargin().bottom, 14));
		_propertiesBtn.setEnabled(false);
		_propertiesBtn.setActionCommand(PROPERTIES_ACTION);
		_propertiesBtn.addActionListener(al);


		GridBagConstraints bc = new GridBagConstraints();

		JPanel btnPane = new JPanel(new GridBagLayout());
		bc.anchor = GridBagConstraints.CENTER;
		bc.insets = new Insets(0,0,0,0);

		btnPane.add(_addBtn, bc);

		bc.gridx = 1;
		// 11-pixel gap to the left of the Edit and Remove buttons.
		bc.insets = new Insets(0,11,0,0);
		btnPane.add(_editBtn, bc);

		bc.gridx = 2;
		bc.insets = new Insets(0,11,0,0);
		btnPane.add(_removeBtn, bc);

		//////// Add the components to the panel ////////

		gridBagConstraints = new GridBagConstraints();
		// The description takes row 0 with no vertical weight, the tabs take row 1 and all the
		// extra height, and the buttons sit centered in row 2.
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		add(description, gridBagConstraints);

		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		add(_tabPane, gridBagConstraints);

		gridBagConstraints.anchor =  GridBagConstraints.SOUTH;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = new Insets(13, 0, 0, 0);
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		add(btnPane, gridBagConstraints);

		_tabPane.addChangeListener(
	    	new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
				    // On a tab switch the buttons follow the new table's selection: enabled when
				    // any row is selected, with no isPrivate check as in MyListSelectionListener.
				    int selectedRow = getSelectedTable().getSelectedRow();
				    boolean enableStatus = (selectedRow >= 0);
				    _editBtn.setEnabled(enableStatus);
				    _removeBtn.setEnabled(enableStatus);
				}
	    });

    }

    private void doAdd()
    {
		// If the user declines to apply pending settings, nothing is added. If they accept, the
		// tables are reloaded first.
		if(checkAndApplyChanges())
		{
			// The type is read here, before the thread starts, so the dialog matches the tab that
			// was showing when Add was pressed.
			String placeType = getSelectedPlaceType();
	    	AddPlaceThread apt = new MyAddPlaceThread(placeType);
	    	apt.start();
		}
    }

	private class MyAddPlaceThread extends AddPlaceThread
    {
		public MyAddPlaceThread(String placeType)
		{
	    	super(_parentCoreDlg, placeType);
		}

		public void acceptPlace(PlaceInfo pi)
		{
	    	// The table is looked up when the place is accepted, from whichever tab is showing at
	    	// that moment.
	    	getSelectedTable().addRow(pi);
		}
    }

    private void doEdit()
    {
		if(checkAndApplyChanges())
		{
			String placeType = getSelectedPlaceType();
	    	EditPlaceThread ept = new EditPlaceThread(placeType);
	    	ept.start();
		}
    }

    /**
     * Dialog loop for editing the selected row. The original's preferred and private flags are
     * carried into the edited place.
     */
    private class EditPlaceThread extends PlaceValidator
    {
		private String _placeType;

		public EditPlaceThread(String placeType)
		{
	    	setName("PrivatePlacesProfilePanel.EditPlaceThread");
	    	_placeType = placeType;
		}

		public void run()
		{
	    	//determine the type of place selected
	    	String dlgTitle = "";
	    	// If the type matches none of the four, the title stays empty.
	    	if(_placeType.equals("cmapV3"))
	    	{
				dlgTitle =  _i18n.getString("edtDlgTitle");
	    	}
	    	if(_placeType.equals("wordnetService"))
	    	{
				dlgTitle =  _i18n.getString("wordnetEdtDlgTitle");
	    	}
	    	if(_placeType.equals("indexer"))
	    	{
				dlgTitle =  _i18n.getString("indexerEdtDlgTitle");
	    	}
	    	if(_placeType.equals("wsServerCXL"))
	    	{
				dlgTitle =  _i18n.getString("websearchEdtDlgTitle");
	    	}

	    	ServerDialog sd =
	    	    new ServerDialog(_parentCoreDlg, dlgTitle);

	    	PlaceInfo origPI = (PlaceInfo) getSelectedPlaceInfo();

	    	sd.setInetHostName(origPI.getInetHostName());
	    	sd.setPort(origPI.getPort());
	    	sd.setWebServerPort(origPI.getWebServerPort());

	    	// Runs while the dialog returns 1. A check failure shows an error and brings the
	    	// dialog back with the entered values.
	    	while(sd.showDialog() == 1)
	    	{
				String iname = sd.getInetHostName();
				// The host name is used both as the place name and as the inet host name, and the
				// status starts as "havent_tried".
				PlaceInfo pi = new PlaceInfo(_placeType, iname, iname,
	    	    	sd.getPort(), sd.getWebServerPort(), "havent_tried",
	    	    	origPI.isPreferred(), origPI.isPrivate());
				// An unchanged place ends the loop with no server check and no acceptPlace call,
				// so the table is left untouched.
				if(pi.equals(origPI) ||
					checkPlace(dlgTitle, pi, _parentCoreDlg))
				{
		    		break;
				}
	    	}
	    	sd.dispose();
		}

		public void acceptPlace(PlaceInfo pi)
		{
	    	//replace the selected row with the checked place
	    	getSelectedTable().setSelectedRowValue(pi);
		}
    }

    /**
     * Asks for confirmation before deleting the selected row of the current tab. The title is
     * chosen by the place's type.
     */
    private void doRemove()
    {
		PlaceInfo pi = getSelectedPlaceInfo();
		String placePT = pi.getPlaceType();
		String optPaneTitle = "";
		if( placePT.equals("cmapV3") )
		{
	    	optPaneTitle = _i18n.getString("remWrngTitle");
		}
		if( placePT.equals("wordnetService") )
		{
	    	optPaneTitle = _i18n.getString("wordnetRemWrngTitle");
		}
		if( placePT.equals("indexer") )
		{
	    	optPaneTitle = _i18n.getString("indexerRemWrngTitle");
		}
		if( placePT.equals("wsServerCXL") )
		{
	    	optPaneTitle = _i18n.getString("websearchRemWrngTitle");
		}
		String[] options = {_i18n.getString("yesOpt"), _i18n.getString("noOpt")};
		// "No" (options[1]) is the default, so only an explicit "Yes", returned as 0, deletes the
		// row.
		CoreOptionPane rwp = new CoreOptionPane(optPaneTitle,
		 		_i18n.getString("removeMsg", new String[]{pi.getPlaceName()}),
				_parentCoreDlg,
				options,
				options[1]);

		if(rwp.showMessage() == 0)
		{
	    	//remove the selected row
	    	getSelectedTable().deleteSelectedRow();
		}
		// Focus goes back to Add whether or not the row was deleted.
		_addBtn.requestFocus();
    }


    /**
     * Static so it can run without a panel; subclasses decide what acceptPlace does with a passing
     * place. The one-argument constructor adds a "cmapV3" place.
     */
    public static abstract class AddPlaceThread extends PlaceValidator
    {
		private String _placeType;
		private CoreDialog _parent;

		public AddPlaceThread(CoreDialog parent)
		{
	    	this(parent, "cmapV3");
		}

		public AddPlaceThread(CoreDialog parent, String placeType)
		{
	    	setName("PrivatePlacesProfilePanel.AddPlaceThread");
	    	_placeType = placeType;
	    	_parent = parent;
		}

		/**
		 * Picks the title, the default name and the default port by type, e.g. "indexer" gives
		 * port 31099 and "wsServerCXL" gives 4999. Any other type keeps port 4447 and an empty
		 * title and name.
		 */
		public void run()
		{
	    	//determine the type of place selected
	    	String dlgTitle = "";
	    	String defaultInetName = "";
	    	int defaultPort = DEFAULT_PORT;
	    	if(_placeType.equals("cmapV3"))
	    	{
				dlgTitle = _i18n.getString("addDlgTitle");
				defaultInetName = _i18n.getString("defaultPlaceName");
	    	}
	    	if(_placeType.equals("wordnetService"))
	    	{
				dlgTitle = _i18n.getString("wordnetAddDlgTitle");
				defaultInetName = _i18n.getString("defaultWordnetName");
				defaultPort = DEFAULT_WORDNET_PORT;
	    	}
	    	if(_placeType.equals("indexer"))
	    	{
				dlgTitle = _i18n.getString("indexerAddDlgTitle");
				defaultInetName = _i18n.getString("defaultIndexerName");
				defaultPort = DEFAULT_INDEXER_PORT;
	    	}
	    	if(_placeType.equals("wsServerCXL"))
	    	{
				dlgTitle = _i18n.getString("websearchAddDlgTitle");
				defaultInetName = _i18n.getString("defaultWebSearchName");
				defaultPort = DEFAULT_WEBSEARCH_PORT;
	    	}

	    	ServerDialog sd =
	    	    new ServerDialog(_parent, dlgTitle);

	    	// The host field starts empty for every type; the default name is used only as the new
	    	// place's name.
	    	sd.setInetHostName("");
	    	sd.setPort(defaultPort);
	    	sd.setWebServerPort(DEFAULT_WS_PORT);

	    	while(sd.showDialog() == 1)
	    	{
				// A new place is always created preferred and private, so MyListSelectionListener
				// enables Edit and Remove for it.
				PlaceInfo pi = new PlaceInfo(_placeType,
					defaultInetName ,
					sd.getInetHostName(), sd.getPort(),
				 	sd.getWebServerPort(), "havent_tried",
				 	true, true);
				if(checkPlace(dlgTitle, pi, _parent))
				{
		    		break;
				}
	    	}
	    	sd.dispose();
		}
    }

    /////////////  INNER CLASSES //////////////////////


    private class MyListSelectionListener implements ListSelectionListener
    {
		/**
		 * Reads the table of the showing tab rather than the event's source. Events from a
		 * selection still being dragged are ignored.
		 */
		public void valueChanged(ListSelectionEvent e)
		{
			PlacesTable pt = getSelectedTable();
			if (e.getValueIsAdjusting() == false)
			{
	    		PlaceInfo pi = pt.getSelectedRowValue();

	    		//if selected row is null then disable the buttons
	    		if( pi != null)
	    		{
					// Only private places can be edited or removed; nothing selected disables both
					// buttons.
					boolean enableStatus = pi.isPrivate();

					_editBtn.setEnabled(enableStatus);
					_removeBtn.setEnabled(enableStatus);

	    		}
	    		else
	    		{
					_editBtn.setEnabled(false);
					_removeBtn.setEnabled(false);
	    		}


			}
		  }
    }

    private class MyActionListener implements ActionListener
    {
		public void actionPerformed(ActionEvent e)
		{
	    	String actionCmd = e.getActionCommand();

	    	// Each command is compared against all four constants. The properties command only
	    	// prints a console line.
	    	if(actionCmd.equals(ADD_ACTION))
	    	{
				doAdd();
	    	}
	    	if(actionCmd.equals(EDIT_ACTION))
	    	{
				doEdit();
	    	}
	    	if(actionCmd.equals(REMOVE_ACTION))
	    	{
				doRemove();
	    	}
	    	if(actionCmd.equals(PROPERTIES_ACTION))
	    	{
				System.out.println("This function has not been implemented yet.");
	    	}
		}
    }


    /**
     * Returns null for a type that matches none of the four, and the callers dereference the
     * result at once.
     */
    private PlacesTable getSelectedTable()
    {
		String placeType = getSelectedPlaceType();
		PlacesTable tbl = null;
		if(placeType.equals("cmapV3"))
		{
	    	tbl = _placesTbl;
		}
		if(placeType.equals("wordnetService"))
		{
	    	tbl = _wordnetTbl;
		}
		if(placeType.equals("indexer"))
		{
	    	tbl = _indexerTbl;
		}
		if(placeType.equals("wsServerCXL"))
		{
	    	tbl = _websearchTbl;
		}
		return tbl;
    }

    private String getSelectedPlaceType()
    {
    	// Holds for every tab added in initComponents, each being a JScrollPane whose view is a
    	// PlacesTable.
    	JScrollPane sp = (JScrollPane) _tabPane.getSelectedComponent();
		return ((PlacesTable) sp.getViewport().getView()).getPlacesType();
    }

    private PlaceInfo getSelectedPlaceInfo()
    {
		return (PlaceInfo) getSelectedTable().getSelectedRowValue();
    }

    /**
     * Maps result codes to messages: 1 means the place is down (also what a timed-out check
     * yields), 2 an invalid connection mode, 3 an invalid scope with the module's scope filled in.
     * Any other code only prints "Nothing to show.".
     */
    private static void showCheckPlaceErrorMessage(String msgTitle,
	    int errCode, Component topLevel)
    {
		String msgString = null;

		if(errCode == 2)
		{
	    	msgString = _i18n.getString("invalidConnModeMsg");
		}

		if(errCode == 3)
		{
	    	msgString = _i18n.getString("invalidScopeMsg",
    	    		new String[] {_pmm.getScope()});
		}

		if(errCode == 1)
		{
	    	msgString = _i18n.getString("invalidPlaceIsDownMsg");
		}


		if( msgString != null )
		{
	    	CoreOptionPane.showMessageDialog(topLevel,
				msgString,
				msgTitle, 2);
		}
		else
		{
	    	System.out.println("Nothing to show.");
		}
    }

    /**
     * Returns false only when pending settings differ from the module and the user declines to
     * apply them, and callers then abort.
     */
    private boolean checkAndApplyChanges()
    {
		if(_spp == null)
		{
	    	return true;
		}

		boolean changes = false;

		//check for changes in scope
		if(!_spp.getScope().equals(_pmm.getScope()))
		{
	    	changes = true;
		}

		//check for change in ssl
		if( _spp.getSSLOnly() ^ _pmm.getSecureMode() )
		{
	    	changes = true;
		}

		if(changes)
		{
	    	//ask whether the pending changes should be applied
	    	if(CoreOptionPane.showConfirmDialog(
				this, _i18n.getString("applyChangesMsg")
				)
			   == 0)
	    	{
				_spp.applyChanges();
				// Applying settings can change the list, so the tables are reloaded; this also
				// clears the selection and disables the buttons.
				initializeValues(_parentCoreDlg);
				return true;
	    	}
	    	else
	    	{
				return false;
	    	}
		}

		return true;
    }

    /**
     * Subclasses run a dialog loop in run() and call checkPlace from that worker thread, so the
     * wait below blocks the worker and not the event thread.
     */
    public static abstract class PlaceValidator extends Thread
    {
		public abstract void run();

		public abstract void acceptPlace(PlaceInfo pi);

		public boolean checkPlace(String dlgTitle,
			PlaceInfo pi, CoreDialog parent)
		{
		    // Created here but started only after the progress dialog is shown, so the cancel
		    // listener can reach it.
		    CheckPlaceThread cpt = new CheckPlaceThread(pi);

		    String msg;

		    if((pi.getPlaceType()).equals("cmapV3"))
		    	msg = _i18n.getString("contactingPlaceMsg");
		    else
		    	msg = _i18n.getString("contactingServerMsg");

		    //pop up a progress dialog while the server is being checked out
		    CoreProgressDialog cpd =
				new CoreProgressDialog(dlgTitle, msg,
		    	null, 1, parent);

		    cpd.setModal(true);

		    cpd.addCancelActionListener(
				new ActionListener() {
		    		public void actionPerformed(ActionEvent ae) {
						// Cancelling marks the check finished and wakes the waiter; if the check
						// has not stored a result, the code stays -1.
						cpt.cancel();
		    		}
		    	});

		    cpd.showDialog(1,
			true);

		    cpt.start();
		    // Blocks until the check finishes, is cancelled or times out.
		    int errCode = cpt.getErrorCode();

		    //code to deal with the place that has been returned by the remote server
		    cpd.dispose();

		    // A negative code, as after a cancel, returns false with no message, so the caller's
		    // loop shows the server dialog again.
		    if(errCode >= 0)
		    {
				if(errCode == 0)
				{
		    	    // On success the module's last checked server info, when present, replaces the
		    	    // entered place: marked "up", keeping the entered preferred and private flags.
		    	    ServerInfo si = _pmm.getLastCheckedServerInfo();

		    	    //add this results to the table.
		    	    if(si != null)
		    	    {
						si.setStatus("up");
						si.setPreferred(pi.isPreferred());
						pi = new PlaceInfo(si, pi.isPrivate());
		    	    }
		    	    //end add results
		    	    acceptPlace(pi);
		    		return true;
				}
				else
				{
		    	    showCheckPlaceErrorMessage(dlgTitle, errCode, parent);
				}
	    	}

			return false;
		}
	}

	/**
	 * Runs the module's check off the waiting thread and hands its result code back through a
	 * lock-guarded flag. The code starts at -1.
	 */
	public static class CheckPlaceThread extends Thread
	{
		private PlaceInfo _pi;
		private int _ec;
		private boolean _finished;

		public CheckPlaceThread(PlaceInfo pi)
		{
	    	super("PrivatePlacesProfilePanel.CheckPlacesThread");
	    	_pi = pi;
	    	_finished = false;
	    	_ec = -1;
		}

		public void run()
		{
	    	setErrorCode(_pmm.checkPlace(_pi));
	    	// Marks the thread finished and wakes getErrorCode after the result is stored.
	    	cancel();
		}

		public int getErrorCode()
		{
	    	// Waits in 30000 ms (30 s) slices. If run already finished, the flag is true under the
	    	// lock and no wait happens, so a notify sent before the wait is not lost.
	    	int waitInterval = 30000;
	    	synchronized(_lock)
	    	{
				while(!_finished)
				{
		    	    long time = System.currentTimeMillis();

			    	try
			    	{
				    	_lock.wait(waitInterval);
				    }
			    	catch(InterruptedException e)
			    	{
				    	// An interrupt starts a fresh 30-second slice instead of ending the wait.
				    	continue;
			    	}

			    	//a full wait without notification means the check timed out
			    	if( ( System.currentTimeMillis() - time ) >= waitInterval
		    	    		)
			    	{
						setErrorCode(1);
						break;
			    	}
				}
			}

	    	return _ec;
		}

		public void setErrorCode(int ec)
		{
	    	// Written under the lock so getErrorCode reads the value stored by the check thread.
	    	synchronized(_lock)
	    	{
				_ec = ec;
			}
		}

		public void cancel()
		{
	    	synchronized(_lock)
	    	{
				_finished = true;
				_lock.notifyAll();
			}
		}

		/**
		 * Field initializers run before the constructor body, so the lock exists before the thread
		 * can start.
		 */
		private Object _lock = new Object();
    }
}
