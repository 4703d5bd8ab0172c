package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.TableColumn;

import nlk.base.MIMEType;
import nlk.resio.PrivServer;
import nlk.util.FolderFetcher;
import nlk.util.GeneralUtils;
import nlk.util.resourceChoosers.OpenMultipleDialog;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * A class that has <code> RestrictPanel </code> that contains all the
 * restriction options presented.
 *         
 */

public class RestrictPanel extends JPanel implements SelectionFrameListener {
    boolean frameSizeAdjusted = false;
    JPanel restrictPanel = new JPanel();
    JPanel midPanel = new JPanel();
    JLabel whereLabel = new JLabel();
    JLabel placeIcon = new JLabel();
    JLabel myCmapIcon = new JLabel();
    JLabel webIcon = new JLabel();
    ImageIcon _placeIcon;
    ImageIcon _mycmapIcon;
    ImageIcon _webIcon;
    public JRadioButton restrictSearchButton = new JRadioButton();
    public JScrollPane _locScroll;
    public JTable _locationTable;
    JButton addButton = new JButton();
    JButton removeButton = new JButton();
    public JCheckBox _placesCheckBox = new JCheckBox();
    public JCheckBox _cmapCheckBox = new JCheckBox();
    public JCheckBox _webCheckBox = new JCheckBox();
    public JCheckBox _searchPrivateCheckBox = new JCheckBox();
    JLabel whatToLabel = new JLabel();
    JButton changeButton = new JButton();
    
    I18N _i18n;
    Core _core;
    Module _module;
    SearchWnd _sWnd;

    /* Contains the restrictions that affect the filters below.
     */
    public Vector _serverRestriction = null;
    public Vector _folderRestriction = null;

    public Vector _typeRestriction = null;
    public Vector _fieldRestriction = null;
    public Hashtable _fieldTransTable = null;
    public boolean _myCmapsRestriction = false;
    public boolean _placesRestriction = false;
    public boolean _privatePlacesRestriction = false;

    public SelectionFrame _sf = null;

    protected String _resName = "";
    protected String _resDesc = "";
    protected MIMEType _resMIMEType = null;
    protected Vector _listeners = new Vector ();

    public Font mainFont = GeneralUtils.FONT_TAHOMA_11;
    public Font BOLD = new Font (mainFont.getName (), Font.BOLD, mainFont.getSize ());

    /**
     * Creates a <code> RestrictPanel </code>.
     */
    public RestrictPanel (SearchWnd sWnd, Core core, Module module) {
	_sWnd = sWnd;
	_core = core;
	_module = module;
	_i18n = (((SearchMod) SearchMod.getModule ()))._i18n;

	_serverRestriction = new Vector ();
	_folderRestriction = new Vector ();
	_typeRestriction = new Vector ();
	_fieldRestriction = new Vector ();

	_myCmapsRestriction = false;
	_placesRestriction = false;
	_privatePlacesRestriction = false;

	_fieldTransTable = new Hashtable ();
	
	// The keys are the localized labels and the values are the internal field or type names. "All"
	// maps to the empty string, meaning no specific field.
	_fieldTransTable.put (_i18n.getString ("sAll"),"");
	
	_fieldTransTable.put (_i18n.getString ("sCMap"),"cmap");


	_fieldTransTable.put (_i18n.getString ("sImage"),"image");
	_fieldTransTable.put (_i18n.getString ("sSound"),"audio");
	_fieldTransTable.put (_i18n.getString ("sMovie"),"movie");
	_fieldTransTable.put (_i18n.getString ("sText"),"text");

	_fieldTransTable.put (_i18n.getString ("sProject"),"project");

	_fieldTransTable.put (_i18n.getString ("sKnowledgeModel"),"knowledgeModel");
	_fieldTransTable.put (_i18n.getString ("sConcept"),"concepts");
	_fieldTransTable.put (_i18n.getString ("sLinkingPhrase"),"links");
	_fieldTransTable.put (_i18n.getString ("sTitle"),"title");
	_fieldTransTable.put (_i18n.getString ("sDescription"),"desc");
	_fieldTransTable.put (_i18n.getString ("sKeyword"),"keyword");
	_fieldTransTable.put (_i18n.getString ("sDisplayedComment"),"dispComment");
        _fieldTransTable.put (_i18n.getString ("sHiddenComment"),"hidComment");
	_fieldTransTable.put (_i18n.getString ("sCreator"),"creator");


	// Set this Restrict Panel's layout.
	setLayout (new GridBagLayout ());
	setSize (270, 410);
	setMinimumSize (new Dimension (270, 250));
	
	whereLabel.setText (_i18n.getString ("Where"));
	whereLabel.setFont (BOLD);
        add (whereLabel, new GridBagConstraints (0, 0, 2, 1,
						 1.0, 0.0,
						 GridBagConstraints.WEST,
						 GridBagConstraints.HORIZONTAL,
						 new Insets (13, 13, 13, 0),
						 0, 0));
        try {
	    // The class is looked up by name only to resolve the icon files relative to this package.
	    Class cls = Class.forName ("nlk.indexer.RestrictPanel");
	    _placeIcon = new ImageIcon(cls.getResource("encodings/places_search.gif"));
	    _mycmapIcon = new ImageIcon(cls.getResource("encodings/mycmaps_search.gif"));
	    _webIcon = new ImageIcon(cls.getResource("encodings/www.gif"));
	}
	catch (ClassNotFoundException e) {
	    System.out.println ("Couldn't find the restrictpanel class");
	}
	
	add(myCmapIcon, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					       GridBagConstraints.CENTER,
					       GridBagConstraints.NONE,
					       new Insets(0, 13, 5, 0), 0, 0));
	myCmapIcon.setIcon(_mycmapIcon);
	add(placeIcon, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
					      GridBagConstraints.CENTER,
					      GridBagConstraints.NONE,
					      new Insets(0, 0, 5, 0), 0, 0));
	placeIcon.setIcon(_placeIcon);
	webIcon.setIcon(_webIcon);

	_cmapCheckBox.setText (_i18n.getString ("MyCMaps"));
	_cmapCheckBox.setFont (mainFont);
        add (_cmapCheckBox, new GridBagConstraints (0, 2, 1, 1,
						    0.0, 0.0,
						    GridBagConstraints.CENTER,
						    GridBagConstraints.NONE,
						    new Insets (0, 13, 0, 0),
						    0, 0));
        _placesCheckBox.setFont (mainFont);
        _placesCheckBox.setText (_i18n.getString ("Places"));
	
        add (_placesCheckBox, new GridBagConstraints(1, 2, 1, 1,
						     0.0, 0.0,
						     GridBagConstraints.CENTER,
						     GridBagConstraints.NONE,
						     new Insets (0, 0, 0, 0),
						     0, 0));
        _webCheckBox.setFont (mainFont);
        _webCheckBox.setText ("Web");
	
	restrictSearchButton.setFont (mainFont);
	restrictSearchButton.setText (_i18n.getString ("Restrict"));
	restrictSearchButton.setActionCommand ("Restrict search to these locations");
        add (restrictSearchButton, new GridBagConstraints (0, 3, 3, 1,
							   1.0, 0.0,
							   GridBagConstraints.WEST,
							   GridBagConstraints.HORIZONTAL,
							   new Insets (0, 13, 0, 13),
							   0, 0));
        restrictSearchButton.setForeground (Color.black);

	_locScroll = new JScrollPane ();
	
	_locationTable = new JTable();
       	_locationTable.setModel(new LocationTableModel(_i18n));
	_locationTable.setShowGrid (false);
	_locationTable.setRowHeight(20);
	
      	// Add a list selection listener to enable the delete button when rows are selected
	// (and disable it when no rows are selected).
        _locationTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent event) {
	        // Intermediate events from a drag selection are skipped, and the buttons are updated
	        // once the selection settles.
	        if (!event.getValueIsAdjusting()) {
		    if (_locationTable.getSelectedRowCount() > 0) {
			// Remove is enabled only while Add is enabled, and Add is enabled only in restricted
			// mode. This keeps rows from being deleted while the table is inactive.
			if (addButton.isEnabled()) {
			    removeButton.setEnabled(true);
			}
		    }
		    else {
			removeButton.setEnabled(false);
		    }
		}
	    }
	    });
	
	// The table starts disabled because restricted mode starts off.
	// restrictSearchButton_itemStateChanged_Interaction1 toggles it from this state.
	enableTable(false);
	setColumnWidths();
	
	_locScroll.getViewport().add (_locationTable);
        _locScroll.getViewport().setBackground (java.awt.Color.white);

	midPanel.setLayout(new BorderLayout());
	
	midPanel.add (_locScroll, "Center");
	
	JPanel panel = new JPanel ();

        add (midPanel, new GridBagConstraints (0, 4, 3, 8,
					       1.0, 1.0,
					       GridBagConstraints.CENTER,
					       GridBagConstraints.BOTH,
					       new Insets (0, 35, 0, 13),
					       0, 0));
        addButton.setFont (mainFont);
        addButton.setText (_i18n.getString ("Add"));
	addButton.setActionCommand("jbutton");
	addButton.setMargin(new Insets(2, 12, 2, 12));
        panel.add (addButton);
	addButton.setEnabled(false);

        removeButton.setFont (mainFont);
        removeButton.setText (_i18n.getString ("Remove"));
        removeButton.setActionCommand("jbutton");
        removeButton.setEnabled (false);
        removeButton.setMargin (new Insets (2, 12, 2, 12));
        panel.add(removeButton);
        midPanel.add(panel, "South");

        whatToLabel.setFont(BOLD);
        whatToLabel.setText(_i18n.getString("SelectWhat"));
        add(whatToLabel, new GridBagConstraints(0, 13, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(13, 13, 5, 0), 0, 0));
        changeButton.setFont(mainFont);
        changeButton.setText(_i18n.getString("Change"));
        add(changeButton, new GridBagConstraints(0, 14, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 13, 0), 0, 0));
        _searchPrivateCheckBox.setFont(mainFont);
        _searchPrivateCheckBox.setText("Search Private Servers");
        _searchPrivateCheckBox.setMargin(new Insets(2, 12, 2, 12));
	_searchPrivateCheckBox.setSelected(true);

	SymItem lSymItem = new SymItem();
	_placesCheckBox.addItemListener(lSymItem);
	_cmapCheckBox.addItemListener(lSymItem);
	_webCheckBox.addItemListener(lSymItem);
	_searchPrivateCheckBox.addItemListener(lSymItem);
	
	// Add a mouse listener to detect when the place, cmap and www icons get clicked.
	SymMouse symMouse = new SymMouse();
	placeIcon.addMouseListener(symMouse);
	myCmapIcon.addMouseListener(symMouse);
	webIcon.addMouseListener(symMouse);
	
	SymAction lSymAction = new SymAction();
	addButton.addActionListener(lSymAction);
	
	removeButton.addActionListener(lSymAction);
	changeButton.addActionListener(lSymAction);
	restrictSearchButton.addItemListener(lSymItem);

	// The selection frame is created once and reused. Each Change press first loads the current
	// field and type restrictions into it.
	_sf = new SelectionFrame(_sWnd, _i18n);
	_sf.addListener(this);
    }
    
    /** Sets the widths of the two columns of the table holding the retriction folders.
     */
    private void setColumnWidths() {
	// Compute the type column's width.
	String typeString = _locationTable.getColumnName(0);
	JLabel label = new JLabel(typeString);
	int width = SwingUtilities.computeStringWidth(label.getFontMetrics(label.getFont()), typeString);
	// The extra 20 pixels pad the header text width so the fixed type column is not clipped.
	width = width + 20;
	
	// Set the dimensions and parameters for the column by column basis.
	ImageIcon anImageIcon = null;
	TableColumn aTableColumn = _locationTable.getColumnModel().getColumn(0);
	aTableColumn.setMaxWidth (width);
	aTableColumn.setMinWidth (width);
	aTableColumn.setPreferredWidth (width);
	
	// Make the type column the same width for all rows.
	aTableColumn.setResizable(false);
	
	// Let the location column float in width.
	_locationTable.getColumnModel().getColumn(1).setPreferredWidth(80);
    }
    
    public void addNotify () {
	// The size is captured before super.addNotify, so the insets and menu bar height are added to
	// the size set in the constructor.
	Dimension d = getSize ();

	super.addNotify ();

	// The size is adjusted only on the first addNotify, so adding the panel again does not keep
	// growing it by the insets and the menu bar height.
	if (frameSizeAdjusted) {
	    return;
	}
	frameSizeAdjusted = true;

	Insets insets = getInsets ();

	JMenuBar menuBar = getRootPane ().getJMenuBar ();
	int menuBarHeight = 0;

	if (menuBar != null) {
	    menuBarHeight = menuBar.getPreferredSize ().height;
	}

	setSize (insets.left + insets.right + d.width,
		 insets.top + insets.bottom + d.height + menuBarHeight);
    }
    
    class SymItem implements ItemListener {
	public void itemStateChanged (ItemEvent event) {
            Object object = event.getSource ();
	    if (object == _placesCheckBox || object == _cmapCheckBox || object == _webCheckBox) {
		checkBox_itemStateChanged (event);
	    }
	    else if (object == restrictSearchButton) {
		restrictSearchButton_itemStateChanged (event);
	    }
	}
    }
    
    void checkBox_itemStateChanged (ItemEvent event) {
	checkBox_itemStateChanged_Interaction1 (event);
    }
    
    void checkBox_itemStateChanged_Interaction1 (ItemEvent event) {
	if (legalCheck (event)) {
	    notifySearchChanged ();
	}
    }
    
    /**
     * Checks to see if the event was legal given the state of the
     * application.
     */
     boolean legalCheck( ItemEvent event ) {
	Object object = event.getSource ();

	if (object == _placesCheckBox) {
	    // A whole-scope box is rejected, and unticked again, only when folder restrictions of that
	    // scope exist and restricted mode is on. Outside restricted mode the box can be ticked
	    // freely.
	    if (((_placesCheckBox.isSelected ()) && (_placesRestriction == true) && (restrictSearchButton.isSelected ()))) {
		_placesCheckBox.setSelected (false);
		return false;
	    }
	} else if (object == _cmapCheckBox) {
	    if (((_cmapCheckBox.isSelected ()) && (_myCmapsRestriction == true) && (restrictSearchButton.isSelected ()))) {
		_cmapCheckBox.setSelected (false);
		return false;
	    }
	}

	return true;
    }	//end of check
    
    class SymMouse extends java.awt.event.MouseAdapter {
	public void mouseReleased(MouseEvent event) {
	    Object object = event.getSource();
	    if (object == placeIcon) {
		placeIcon_mouseReleased(event);
	    }
	    else if (object == myCmapIcon) {
		myCmapIcon_mouseReleased(event);
	    }
	    else if (object == webIcon) {
		webIcon_mouseReleased(event);
	    }
	}
    }
    
    void placeIcon_mouseReleased(MouseEvent event) {
        placeIcon_mouseReleased_Interaction1(event);
    }
    
    void placeIcon_mouseReleased_Interaction1(MouseEvent event) {
        try {
	    // doClick fires the same item events as a real click, so legalCheck still applies to
	    // clicks on the icon.
	    _placesCheckBox.doClick();
	}
        catch (Exception e) {
	}
    }
    
    void myCmapIcon_mouseReleased(MouseEvent event) {
	myCmapIcon_mouseReleased_Interaction1(event);
    }
    
    void myCmapIcon_mouseReleased_Interaction1(MouseEvent event) {
	try {
	    System.out.println("Executed a simulated mouse click on cmapCheckBox");
	    _cmapCheckBox.doClick();
	}
	catch (Exception e) {
	}
    }

    void webIcon_mouseReleased(MouseEvent event) {
	webIcon_mouseReleased_Interaction1(event);
    }
    
    void webIcon_mouseReleased_Interaction1(MouseEvent event) {
	try {
	    _webCheckBox.doClick();
	}
	catch (Exception e) {
	}
    }
    
    class SymAction implements java.awt.event.ActionListener {
	public void actionPerformed(java.awt.event.ActionEvent event) {
	    Object object = event.getSource();
	    if (object == addButton) {
		addButton_actionPerformed(event);
	    }
	    else if (object == removeButton) {
		removeButton_actionPerformed(event);
	    }
	    else if (object == changeButton) {
		changeButton_actionPerformed(event);
	    }
	}
    }
    
    void addButton_actionPerformed(ActionEvent event) {
        addButton_actionPerformed_Interaction1(event);
    }
    
    void addButton_actionPerformed_Interaction1(ActionEvent event) {
	(new FolderThread("add")).start();
    }
    
    void removeButton_actionPerformed(ActionEvent event) {
	    removeButton_actionPerformed_Interaction1(event);
    }

    void removeButton_actionPerformed_Interaction1(ActionEvent event) {
        (new FolderThread("rem")).start();
    }
    
    void changeButton_actionPerformed(ActionEvent event) {
	changeButton_actionPerformed_Interaction1(event);
	// Listeners are notified when Change is pressed. Changes made later in the frame arrive
	// through itemChanged.
	notifySearchChanged();
    }
    
    void changeButton_actionPerformed_Interaction1(ActionEvent event) {
	try {
	    // Let the selection frame set its options
	    // according to field and type restrictions.
	    _sf.setBoxes(_fieldRestriction, _typeRestriction);
	    
	    // Show the selection frame.
	    _sf.setVisible(true);
	}
	catch (Exception e) {
	}
    }
    
    /**
     * Each localized label is sorted into either the resource-type list or the field list, and
     * labels that match neither are ignored. This method only appends, so callers that rebuild the
     * lists must clear them first, as itemChanged does.
     */
    public void specializeQuery(String aQuery) {
        // Any type or field specialization turns web search off.
        _webCheckBox.setSelected(false); // Web search.
	
	// Talk about fields : image, text, cmap etc.
	if (aQuery.equals(_i18n.getString("sCMap")) || aQuery.equals(_i18n.getString("sImage"))
	    || aQuery.equals(_i18n.getString("sSound")) || aQuery.equals(_i18n.getString("sMovie"))
	    || aQuery.equals(_i18n.getString("sText")) || aQuery.equals(_i18n.getString("sProject"))
	    || aQuery.equals(_i18n.getString("sKnowledgeSoup")) || aQuery.equals(_i18n.getString("sDT"))
	    || aQuery.equals(_i18n.getString("sProp")) || aQuery.equals(_i18n.getString("sMOM"))
	    || aQuery.equals(_i18n.getString("sKnowledgeModel"))) {
	    _typeRestriction.add(aQuery);
	}
	
	// Talk about if query is talking about:
	else if (aQuery.equals(_i18n.getString("sConcept")) ||	
		 aQuery.equals(_i18n.getString("sLinkingPhrase")) ||
		 aQuery.equals(_i18n.getString("sTitle"))||
		 aQuery.equals(_i18n.getString("sDescription")) ||
		 aQuery.equals(_i18n.getString("sKeyword")) ||
		 aQuery.equals(_i18n.getString("sDisplayedComment")) ||
                 aQuery.equals(_i18n.getString("sCreator")) ||
		 aQuery.equals(_i18n.getString("sHiddenComment"))) {
	    _fieldRestriction.add(aQuery);
	}
    }
    
    /**
     * Part of the SelectionFrameListener interface. 
     * This method gets called when the user makes a selection in 
     * the SelectionFrame.
     */
    public void itemChanged() {
	// Both lists are cleared before the frame's current selection is applied again, so labels that
	// are no longer selected do not linger.
	_typeRestriction.removeAllElements ();
	_fieldRestriction.removeAllElements ();
	
	Vector selected = _sf.getSelected ();
	
	for (int i = 0; i < selected.size (); i++) {
	    String lQuery = (String) selected.get (i);
	    specializeQuery (lQuery);
	}
	notifySearchChanged ();
    }
    
    void restrictSearchButton_itemStateChanged(ItemEvent event) {
	restrictSearchButton_itemStateChanged_Interaction1(event);
    }
    
    void restrictSearchButton_itemStateChanged_Interaction1(ItemEvent event) {
        try {
	    // Each of these calls flips the current state instead of setting it from
	    // restrictSearchButton. They stay in step only as long as every item event from the button
	    // reaches this method exactly once.
	    _locScroll.setEnabled(!_locScroll.isEnabled());
	    enableTable(!_locationTable.isEnabled());
	    addButton.setEnabled(!addButton.isEnabled());
	    // Remove is enabled only when the table is being switched on and already has a selected
	    // row, the same rule the selection listener applies.
	    if (removeButton.isEnabled()) {
		removeButton.setEnabled(false);
	    }
	    else {
		if (_locationTable.getSelectedRowCount() > 0) {
		    removeButton.setEnabled(true);
		}
	    }
	    if (!_folderRestriction.isEmpty() &&
		restrictSearchButton.isSelected()) {
		// Turning restricted mode on while folders are listed clears any scope box that overlaps a
		// recorded restriction, matching the rule enforced in legalCheck.
		if (_placesRestriction == true) {
		    _placesCheckBox.setSelected(!_placesRestriction);
		}
		if (_myCmapsRestriction == true) {
		    _cmapCheckBox.setSelected(!_myCmapsRestriction);
		}
	    }
	    
	    // Send search changed notification to all listeners.
	    notifySearchChanged();
	}
	catch (Exception e) {
	}
    }
    
    /**
     * Enables or disables the table to which the user adds and removes
     * restrictions.
     */
    public void enableTable(boolean aBoolean) {
        ColorUIResource color = 
	    (aBoolean) 
	    ? javax.swing.plaf.metal.MetalLookAndFeel.getControlTextColor() 
	    : javax.swing.plaf.metal.MetalLookAndFeel.getInactiveControlTextColor();
	_locationTable.setForeground( color );
	_locationTable.setSelectionForeground( color );
	_locationTable.setEnabled( aBoolean );
	_locationTable.getTableHeader().setForeground( color );
	_locationTable.getTableHeader().setEnabled( aBoolean );
    }
    
    /**
     * Adds a listener that wants to be informed when the 
     * user changes the search parameters set by the restrict panel. 
     * @param aSearchDataChangeListener The listener to be notified on an 
     * search parameter change.
     */
    public void addListener(RestrictPanelListener aSearchDataChangeListener ) {
	_listeners.add(aSearchDataChangeListener);
    }
    
    /**
     * Notifies listeners that the search has changed.  This is
     * called when the user selects new restrictions from the
     * restrict panel.
     */
    public void notifySearchChanged() {
	System.out.println("Going to notify");
	Enumeration enumeration = _listeners.elements();
        while (enumeration.hasMoreElements()) {
	    System.out.println("Notify.....");
	    ((RestrictPanelListener) enumeration.nextElement())
		.searchChanged(_cmapCheckBox.isSelected() ||
			       ((_myCmapsRestriction == true) && (restrictSearchButton.isSelected())),
			       _placesCheckBox.isSelected() ||
			       ((_placesRestriction == true) && (restrictSearchButton.isSelected())),
			       _webCheckBox.isSelected(),
			       (_folderRestriction.size() > 0) &&
			       (restrictSearchButton.isSelected()),
			       (_fieldRestriction.size() > 0 || _typeRestriction.size() > 0));
	}
    }
       /**
     * Handles adding and removing folders from the restriction list in a 
     * separate thread, so as to not hog the GUI thread.
     */
    public class FolderThread extends Thread {
	/** The action to perform "add" or "rem". */
	String _action = "";
	
	/**
	 * Creates a thread to perform an action on a 
	 * group of restrictions.
	 * @param anAction the action to perform.
	 */
	public FolderThread(String anAction) {
	    _action = anAction;
	}
	
	/**
	 * Executes the thread.
	 */
	public void run() {
	    // The cursor is saved first so it can be restored after the wait cursor is shown.
	    Cursor origCursor = getCursor();
	    // Grab a reference to the Model that holds our search restrictions.
	    LocationTableModel tableModel = (LocationTableModel) _locationTable.getModel();

	    // Are we adding or removing restrictions?
	    if (_action.equals("add")) {
		System.out.println ("Selecting a folder:");

		OpenMultipleDialog dialog = 
		    new OpenMultipleDialog(new FolderFetcher(_core,_module ), 
					   2, 
					   _sWnd, 
					   true);    
      
                // Put the dialog in the center of the screen.
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // The offsets center the dialog on the screen, for example at (735, 405) on a
                // 1920x1080 screen.
                dialog.setLocation(screenSize.width/2 - 225, screenSize.height/2 - 135);
		
		// Ask user for a folder to add to the restrictions.
		if (dialog.showDlg() == 1) {
		    // Show a wait cursor while the selection is processed.
		    setCursor(new Cursor(Cursor.WAIT_CURSOR));
		    
		    // Grab the user's selection.
		    Vector selected = dialog.getSelectedItems();
		    System.out.println ("Got results from Open..");
		    if (selected != null) {
			System.out.println("There are " + selected.size() + " elements");
		    }
		    else {
			System.out.println("Selected is null");
		    }
		    
		    // Add each selection to the restriction list,
		    // skipping those already listed for the same server.
		    Enumeration enumeration = selected.elements();
		    while(enumeration.hasMoreElements()) {
			ViewEntry viewEntry = (ViewEntry) enumeration.nextElement();

			// Check if the selection was NOT previously added to the restrictions.
			String viewEntId = viewEntry.getResourceInfo().getResourceId().toString();
			String viewEntServerId = viewEntry.getResourceInfo().getCachedServerId().toString();
			String currServerId = PrivServer.getPrivServer().getServerId().toString();
			int index = _folderRestriction.indexOf(viewEntId);
			// A folder id may be listed again when its first listed entry has a different server
			// id. Only the first match by indexOf is checked, so a second entry for the same id
			// and server is not detected.
			if ((index < 0) || ((index >= 0) && (!(_serverRestriction.get(index)).equals(viewEntServerId)))) {
			    // Not yet in the restriction list, or listed for a different server.
			    
			    // Add the selection to the table model.
			    tableModel.addLocation(new SearchLocation(viewEntry,_core,_module));
			    
			    // Record what folder and server is set as a restriction.
			    _folderRestriction.add(viewEntId);
			    // _folderRestriction and _serverRestriction are parallel lists, where index i of
			    // one pairs with index i of the other. Every add and remove must touch both at the
			    // same index, or the server lookups above and the flag rebuild below will pair
			    // folders with the wrong servers.
			    _serverRestriction.add(viewEntServerId);
			    // Record what kind of restrictions are set.

			    System.out.println (viewEntServerId + " == " + currServerId + " is " + viewEntServerId.equals(currServerId));
			    // A folder from the private server disables the My CMaps check box and a folder
			    // from any other server disables Places. This is because a whole-scope box and a
			    // folder restriction in that same scope are kept from being selected together.
			    if (viewEntServerId.equals (currServerId)) {
				_myCmapsRestriction = true;
				_cmapCheckBox.setSelected (false);
			    }
			    else {
				_placesRestriction = true;
				_placesCheckBox.setSelected (false);
			    }
			}
			else {
			    // for debugging only
			    System.out.println ("Selection " + viewEntry.getResourceInfo().getResourceId().toString() + " was already in the list");
			}
		    }

		    // The column widths are set again after rows change the table.
		    setColumnWidths();
			
		    // Notify the Restrict Panel that its just been changed.
		    notifySearchChanged();
		    
		    // Reset the mouse cursor.
		    setCursor(origCursor);
		}
	    }
	    else if (_action.equals("rem")) {
		// Find out which were the selected rows.
		int[] selectedRows = _locationTable.getSelectedRows();
		
		// getSelectedRows gives no ordering promise, so the rows are sorted ascending here and
		// then copied backwards into reverseRows. For example, a selection of 4, 1, 7 becomes 7,
		// 4, 1.
		Arrays.sort(selectedRows);
		int[] reverseRows = new int[selectedRows.length];
		
		int myindex = 0;
		for (int count = selectedRows.length-1; count >= 0;  count--) {
		    reverseRows[myindex] = selectedRows[count];
		    myindex++;
		}
		
		// reverseRows is never null at this point. With no selected rows, the loops do nothing and
		// the flags are simply recomputed.
		if (reverseRows != null) {
		    // Show a wait cursor while the rows are removed.
		    setCursor(new Cursor(Cursor.WAIT_CURSOR));
		    
		    // Delete in bottom-up manner.  If there were 
		    // no rows before, this won't do anything.
		    System.out.println("\n\nThere are " + reverseRows.length + " rows selected to remove. There are "+ tableModel.getRowCount() + " elements in the table.");
		    for(int count=0; count < reverseRows.length; count++ ) {
			System.out.println("Selected row " + count + ":" + reverseRows[count]);
		    }
		    // Rows go highest index first, so each removal leaves the indices still to be removed
		    // unchanged; ascending order would shift later rows up and remove the wrong entries.
		    for(int count=0; count < reverseRows.length; count++ ) {				
			System.out.println("Removing row " + count + ":" + reverseRows[count]);
			
			// Remove this location from the table model.
			SearchLocation currentLocation = tableModel.remLocation(reverseRows[count]);
			
			// Remove this location from the current restrictions list.
			int index = _folderRestriction.indexOf(currentLocation.getResourceId().toString());
			if (index >= 0) {
			    String foldId = (String) _folderRestriction.remove(index);
			    String servId = "No server Restriction";
			    // The size check keeps the parallel server list from throwing if it has fallen
			    // shorter than the folder list.
			    if (_serverRestriction.size() > index) {
				servId = (String) _serverRestriction.remove(index);
			    }
			    System.out.println ("Removed " + foldId +" " + servId);
			}
		    }
		    // Reset the flags from which the user will get feedback.
		    String currServerId = PrivServer.getPrivServer().getServerId().toString();
		    // The flags are rebuilt from the servers that remain, because a removed row may have
		    // been the only local or only remote entry. A restriction whose server id matches the
		    // private server counts as a "my cmaps" restriction, and any other server counts as a
		    // places restriction.
		    _myCmapsRestriction = false;
		    _placesRestriction = false;
		    Enumeration enum1 =_serverRestriction.elements();
		    while (enum1.hasMoreElements()) {
			String serverId = (String) enum1.nextElement();
			if (serverId.equals (currServerId)) {
			    System.out.println ("Found a local cmap folder restriction");
			    _myCmapsRestriction = true;
			}
			else {
			    System.out.println ("Found a server folder restriction");
			    _placesRestriction = true;
			}

		    }
		    // With no restrictions left, restricted mode is switched off and both broad scopes are
		    // turned back on, so the search does not end up with nothing to search.
		    if (_serverRestriction.size() == 0) {
			restrictSearchButton.setSelected(false);
			_placesCheckBox.setSelected(true);
			_cmapCheckBox.setSelected(true);
		    }
		    
		    setColumnWidths();
		}
		notifySearchChanged();
		// Reset the mouse cursor.
		setCursor(origCursor);
	    }
	}
    }
}
