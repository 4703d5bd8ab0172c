/*
 * Shows the broken resource links collected by a LinksWorkShop in two tables, one row per concept
 * map and one row per bad link, and lets the user repair, replace or delete each link. setParams
 * must run after construction: it copies the workshop's non-fixed links into _holeRsrsList, and
 * createTables derives from it the parallel _resVector and _mapsVector that back the two table
 * models. Pressing a resource row shows its details as HTML and enables the buttons, which lead to
 * chooseOther, deleteResource or a FixLinks thread. Each of these edits the map model, drops the
 * table row through removeRow and removes the entry from _holeRsrsList. Each repair, and each
 * delete of a map that is not open, saves the map with putMapsToSave, a started MapSaver, then
 * setEndPuttingMaps.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import nlk.IndexServer.ISRHClient;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.indexer.CMIndex;
import nlk.indexer.CMQuery;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.FolderFetcher;
import nlk.util.GeneralUtils;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.OpenDialog;

/**
 * A CoreWnd whose resource table rows match _resVector entries index for index, and whose map
 * table rows match _mapsVector entries the same way; removeRow keeps both pairs aligned.
 */
public class LinkValidatorWnd extends CoreWnd {

	/** Creates new form LinkValidatorWnd */
	public LinkValidatorWnd(Core core)
	{
		super(core);
		// Order matters: initComponents reads button labels from _i18n, so the i18n bundle must
		// load first, and postInitComponents puts tables into scroll panes that initComponents
		// creates.
		preInitComponents();
		initComponents ();
		setSize(500, 450);
		postInitComponents();
		setTitle(_i18n.getString("wndTitle"));
	}

	/**
	 * Must be called once before any user action, since every handler reads the workshop, the
	 * module and the vectors set here; the fill calls only append, so a second call would add
	 * duplicate rows to both tables.
	 */
	public void setParams(
			LinksWorkShop linksWorkshop,
			LinkValidatorMod mod,
			Core core)
	{
		_linksWorkshop = linksWorkshop;
		_mod = mod;
		_holeRsrsList = _linksWorkshop.getNonFixedLinks();
		_core = core;
		createTables(_holeRsrsList, true);
    fillMapTable();
    fillResourceTable();
	}

	/**
	 * Groups the entries by runs of equal map id, in the order given, and numbers the runs from 0.
	 * Entries of one map are only grouped if they are adjacent; ids A, A, B, A give indices 0, 0,
	 * 1, 2 and, with maps true, _mapsVector holds the builders for A, B and A. With maps false
	 * _mapsVector is left as it was.
	 */
	public void createTables(Vector resources, boolean maps) {

		_resVector = new Vector();
		if(maps)
			_mapsVector = new Vector();

		ResourceLinkBuilder prev = null;
		ResourceLinkBuilder curr = null;
		//Index of the map the bad resources belong to, increased at each map change.
		Integer val = new Integer(0);

		for(int i=0; i < resources.size(); i++) {
			Object [] oa= (Object []) resources.elementAt(i);
			ResourceLinkBuilder b = (ResourceLinkBuilder)oa[2];
			curr = b;

			// The first entry only starts the first run; no map is recorded until the run ends.
			if(prev == null) {
					prev = curr;
			}else {
				// A different map id closes the previous run: its builder is recorded for the map
				// table and the index moves on by one.
				if(!prev.getMapId().equals(curr.getMapId())) {
					if(maps)
						_mapsVector.add(prev);
					prev = curr;
					val = new Integer(val.intValue() + 1);
				}
			}

			// Slot order is map index, builder, then the entry's first two slots unchanged;
			// fillResourceTable and the row click handler read those back as slots 2 and 3.
			Object [] vValues = {val, b, oa[0], oa[1]};
			_resVector.add(vValues);
		}

		// The last run never meets a map change inside the loop, so its builder is recorded here.
		if(maps)
			_mapsVector.add(curr);
	}

	/**
	 * Appends one row per _resVector entry in order, so row i of _model matches entry i; it never
	 * clears the model, which callers must do first.
	 */
	public void fillResourceTable() {
		//Filling in the table with the resources.

		for(int i=0; i < _resVector.size(); i++) {
			Object [] obj = (Object[]) _resVector.get(i);
			ResourceLinkBuilder b = (ResourceLinkBuilder) obj[1];
			int map = ((Integer) obj[2]).intValue();
			String mimeType = "unknown";
			// A null fourth slot falls back to the text "unknown" for the icon lookup.
			if (obj[3]!= null)
				mimeType = obj[3].toString();

			//Selects the corresponding icon for each resource label.
			ImageIcon oi = new LinkValidatorHelper().setImageIcons(mimeType, map);

			// Column 0 holds the icon and column 1 the link label, matching the headers built in
			// postInitComponents.
			Object [] elt = {oi, b.getResourceLinkLabel()};
			_model.addRow(elt);
		}
	}

	/**
	 * Appends one row per recorded map, with an icon chosen from the map's MIME type and the map
	 * name, so row i matches _mapsVector entry i.
	 */
	public void fillMapTable() {

		for(int i=0; i < _mapsVector.size(); i++) {
			ResourceLinkBuilder b = (ResourceLinkBuilder) _mapsVector.get(i);
			Object[] objs = {IconMapper.getAssociatedIcon(b.getCmapMimeType()), b.getCmapName()};
			_mapsModel.addRow(objs);
		}
	}

	public void initI18N() {
		// Loads the bundle only once; later calls keep the existing instance.
		if (_i18n == null) {
			_i18n = new I18N("nlk.linkvalidator.encodings.LinkValidatorWnd");
		}
	}

	/**
	 * Same string that getContainerType returns for an instance.
	 */
	public static String getStaticWndType() {
		return "LinkValidatorWnd";
	}

	private void preInitComponents() {

		// load i18n resources into property
		initI18N();

		try {
			// Images are resolved relative to this class, so they must sit in an images/en_US
			// folder beside it; any failure is only printed and leaves the icon fields null.
			Class generic=Class.forName("nlk.linkvalidator.LinkValidatorWnd");
			URL imgFolder=generic.getResource("images/en_US/folder.gif");
			URL imgDoc=generic.getResource("images/en_US/cmapfile.gif");
			URL imgcmap=generic.getResource("images/en_US/myCmaps.gif");
			URL imgplaces=generic.getResource("images/en_US/places.gif");

			_folderIcon = new ImageIcon(imgFolder);
			_mapIcon = new ImageIcon(imgDoc);
			_myCmapIcon = new ImageIcon(imgcmap);
			_placesIcon = new ImageIcon(imgplaces);
		}catch(Exception e){
			e.printStackTrace();
  	}

	}

	public String getContainerType()
	{
		return "LinkValidatorWnd";
	}

	public void postInitComponents()
	{
		// The icon column header is a single space; getColumn later finds the column by this exact
		// header, as it does for the two localized headers.
		String icon_str = " ";
		String resourceName = _i18n.getString("badResourceLink");
		String map_label = _i18n.getString("badMap");

		String [] columnNames = {icon_str, resourceName};
		_model = new DefaultTableModel(columnNames,0);

		String properties = _i18n.getString("resourceproperties");
		String [] descNames = {properties};
		_descModel = new DefaultTableModel(descNames,0);

		String [] columnNames2 = {icon_str, map_label};
		_mapsModel = new DefaultTableModel(columnNames2,0);

		// Shared by both tables: an ImageIcon value is drawn as an icon with no text, any other
		// value as its text with null shown empty, and false is passed for hasFocus so no cell
		// gets a focus border.
		DefaultTableCellRenderer aRenderer = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent
			(JTable table, Object obj, boolean isSelected,
					boolean hasFocus, int row, int column)
			{
				Component cell = super.getTableCellRendererComponent(table, obj, isSelected, false, row, column);
				if(obj instanceof ImageIcon) {
					((JLabel) cell).setIcon((ImageIcon)obj);
					((JLabel) cell).setText("");
				} else {
					((JLabel) cell).setIcon(null);
					((JLabel) cell).setText((obj == null) ? "" : obj.toString());
				}
				return cell;
			}
		};

		// Both tables are read-only; rows change only through the models.
		_agentTable = new JTable(_model)
		{
			public boolean isCellEditable( int row, int column) {
				return false;
			}
		};

		_mapsTable = new JTable(_mapsModel)
		{
			public boolean isCellEditable( int row, int column) {
				return false;
			}
		};

		_agentTable.setBorder(null);
		// Column 0 of each table is fixed at 20 pixels for the icon; column 1 prefers 100 pixels
		// and may range from 25 to 1500.
		for(int i=0; i <=1; i++) {
			TableColumn tc = _agentTable.getColumnModel().getColumn(i);
			TableColumn tc2 = _mapsTable.getColumnModel().getColumn(i);
			switch(i) {
			case 0:
				tc.setPreferredWidth(20);
				tc.setMinWidth(20);
				tc.setMaxWidth(20);
				tc2.setPreferredWidth(20);
				tc2.setMinWidth(20);
				tc2.setMaxWidth(20);
				break;
			case 1:
				tc.setPreferredWidth(100);
				tc.setMinWidth(25);
				tc.setMaxWidth(1500);
				tc2.setPreferredWidth(100);
				tc2.setMinWidth(25);
				tc2.setMaxWidth(1500);

				break;
			}
		}


		_agentTable.getColumn(icon_str).setCellRenderer(aRenderer);
		_agentTable.getColumn(resourceName).setCellRenderer(aRenderer);
		_agentTable.setCellSelectionEnabled(false);
		_agentTable.setShowHorizontalLines(false);
		_agentTable.setIntercellSpacing(new Dimension(0, 0));
		_agentTable.setRowSelectionAllowed(true);
		// 0 is ListSelectionModel.SINGLE_SELECTION, so getSelectedRow names the one selected row
		// or -1.
		_agentTable.setSelectionMode(0);
		_agentTable.setMinimumSize(new Dimension(10, 0));
		_agentTable.getTableHeader().setReorderingAllowed(false);
		_agentTable.setBackground(new Color(255, 255, 255));
		_agentTable.setPreferredScrollableViewportSize(_agentTable.getPreferredSize());
		_agentTable.setShowVerticalLines(false);
		// The handler runs on mouse press, so details and buttons update as soon as a row is
		// pressed.
		_agentTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				_agetTableMouseClicked(evt);
			}
		});

		_tablePanel.getViewport().setView(_agentTable);
		_tablePanel.getViewport().setBackground(_agentTable.getBackground());
		_tablePanel.getViewport().setBorder(_agentTable.getBorder());
		JPanel corner = new JPanel();
		corner.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
		// A raised panel fills the upper right corner beside the column header when the vertical
		// scrollbar shows.
		_tablePanel.setCorner(JScrollPane.UPPER_RIGHT_CORNER, corner);

		_mapsTable.getColumn(icon_str).setCellRenderer(aRenderer);
		_mapsTable.getColumn(map_label).setCellRenderer(aRenderer);
		_mapsTable.setCellSelectionEnabled(false);
		_mapsTable.setShowHorizontalLines(false);
		_mapsTable.setIntercellSpacing(new Dimension(0, 0));
		_mapsTable.setRowSelectionAllowed(true);
		_mapsTable.setSelectionMode(0);
		_mapsTable.setMinimumSize(new Dimension(10, 0));
		_mapsTable.getTableHeader().setReorderingAllowed(false);
		_mapsTable.setBackground(new Color(255, 255, 255));
		_mapsTable.setPreferredScrollableViewportSize(_mapsTable.getPreferredSize());
		_mapsTable.setShowVerticalLines(false);
		_mapsTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				mapsTableMouseClicked(evt);
			}
		});

		_resourcePane.getViewport().setView(_mapsTable);
		_resourcePane.getViewport().setBackground(_mapsTable.getBackground());

	}

	/**
	 * Deletes one broken link from its concept map. If a CMapWnd has that map in focus the delete
	 * goes through a module event so the open window is changed; otherwise the link is removed
	 * from the model directly and the map is saved. In both cases the resource group is dropped
	 * once it has no links left, and the table row at selectedRowToDelete is removed.
	 */
	protected void deleteResource(ResourceLink rli, int selectedRowToDelete) {
		ResourceInfo ri = rli.getResourceGroupRef().getNodeRef().getConceptMapRef().getResourceInfoRef();
		try
		{
			boolean cmapOpen = false;
			// let's see if there is a cmap opened with that map
			Enumeration enu = _core.getAllWndInstances("CMapWnd");
			CMapComponentWndInterface cmci = null;
			while ( enu.hasMoreElements() )
			{
				cmci = (CMapComponentWndInterface)enu.nextElement();
				ResourceInfo possible_ri = cmci.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
				if ( possible_ri == null )
					continue;
				ObjectId possible_ri_res_id = possible_ri.getResourceId();
				ObjectId ri_res_id = ri.getResourceId();
				if ( possible_ri_res_id.equals(ri_res_id) )
				{
					cmapOpen = true;
					break;
				}
			}

			// The map is open.
			if ( cmapOpen )
			{
				// The event carries the link's selected graphical rep and the focused component,
				// and is handed to the core for the module to process.
				CMapDeleteResourceLinkEvt delRRLEvt = new CMapDeleteResourceLinkEvt(_mod);
				CMapComponent cmc = cmci.getCMapComponentInFocus();
				delRRLEvt._ge = rli.getSelectedGraphicalRepRef();
				delRRLEvt._cmapComp = cmc;
				ResourceGroup rg = rli.getResourceGroupRef();
				// The hole-list entry is found by the link's current resource reference id, read
				// here before the event is posted.
				removeFromHoleList(rli.getResourceReferenceRef().getResourceId());
				_core.postModuleEvt(delRRLEvt);
				// After posting, the event's _ge is set to the group's own selected graphical rep.
				delRRLEvt._ge = rg.getSelectedGraphicalRepRef();
				if ( !rg.getResourceLinkRefs().hasMoreElements() )
					rg.getNodeRef().removeResourceGroup(rg.getId());
				removeRow(selectedRowToDelete);
			}
			else
			{
				// No open window holds this map, so the link is taken out of its group in the
				// model and the map is then queued for saving.
				ResourceGroup rg = rli.getResourceGroupRef();
				rg.removeResourceLink(rli);
				if ( !rg.getResourceLinkRefs().hasMoreElements() )
					rg.getNodeRef().removeResourceGroup(rg.getId());
				removeRow(selectedRowToDelete);

				// Same search as removeFromHoleList: the first entry whose builder has the link's
				// resource reference id is removed.
				for ( int i=0; i<_holeRsrsList.size(); ++i)
				{
					Object[] oa = (Object[])_holeRsrsList.get(i);
					ResourceLinkBuilder rlb_temp = (ResourceLinkBuilder)oa[2];
					if ( rlb_temp.getResRefResId().equals(rli.getResourceReferenceRef().getResourceId()) )
					{
						_holeRsrsList.remove(i);
						break;
					}
				}

				_linksWorkshop.putMapsToSave(rli);
				// Saving map.
				new MapSaver(_linksWorkshop, _mod, _core).start();
				_linksWorkshop.setEndPuttingMaps();
			}
		}catch (Exception e)
		{
			// Any failure is only printed, so steps already done, such as a removed row, stay
			// done.
			e.printStackTrace();
		}
	}

	/**
	 * Lets the user pick a replacement resource in an OpenDialog and points the selected link at
	 * it. Requires a selected resource row; with none, getSelectedRow is -1 and the _resVector
	 * lookup throws.
	 */
	public void chooseOther() {

		//Opening the Local Storage
		FolderFetcher fm = new FolderFetcher(_core, _mod);
		OpenDialog od = new OpenDialog(fm);

    int selectedRow = _agentTable.getSelectedRow();
    ResourceLinkBuilder rli = (ResourceLinkBuilder)((Object[])_resVector.get(selectedRow))[1];

		// A previous choice reopens the dialog at that server, project and resource.
		if(_lastSelection != null) {
			od.go(_lastSelection[0], _lastSelection[1], _lastSelection[2]);
		} else {
			// With no previous choice the dialog opens where the link's own map lives; if that map
			// is not found, go is not called and the dialog keeps its own start location.
			ResourceInfo ri = Utilities.findKnolegeModel(_mod,
					_core,
					rli.getCmapServerId(),
					rli.getCmapProjectId(),
					rli.getCmapResourceId());
			if(ri != null) {
				od.go(ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());

			}
		}

		od.centerOnCoreWnd();

		ResourceLink rl= null;
		try{
			// A failed lookup is only printed and rl stays null.
			rl = rli.getResourceLink(_core, _mod);
		}catch(Exception e) {
			e.printStackTrace();
		}

		//Adding the title to the resource chooser dialog
		od.setTitle(_i18n.getString("Choose_Resource"));
		od.setName(_i18n.getString("Resource_Chooser"));
		od.centerOnCoreWnd();
		// showDlg returns 1 when the dialog is accepted; any other value skips the fix and goes
		// straight to the button check.
		int buttonClicked = od.showDlg();
		//To check if the dialog was accepted
		if (buttonClicked == 1)
		{
			ResourceInfo ri = od.getSelectedItem();
			//To check if a new resource was selected.
			if (ri != null) {

				// Stored as server, project, resource id, the same order used by od.go above.
				_lastSelection = new ObjectId[3];
				_lastSelection[0] = ri.getCachedServerId();
				_lastSelection[1] = ri.getCachedProjectId();
				_lastSelection[2] = ri.getResourceId();

				//Fixing the link!!!!!!
				ObjectId rId = rl.getResourceReferenceRef().getResourceId();
				LinksFixer lf = new LinksFixer(_linksWorkshop, _mod, _core);
				lf.fixLink(rl, ri);
				_linksWorkshop.putMapsToSave(rl);

				//Saving the map
				new MapSaver(_linksWorkshop, _mod, _core).start();
				_linksWorkshop.setEndPuttingMaps();

        //Removing the resource from the table.
        removeRow(selectedRow);

        //Removing the link from the _holeRsrsList
        for ( int i=0; i<_holeRsrsList.size(); ++i)
        {
          Object[] oa = (Object[])_holeRsrsList.get(i);
          ResourceLinkBuilder rlb_temp = (ResourceLinkBuilder)oa[2];
          if ( rlb_temp.getResRefResId().equals(rId) )
          {
            _holeRsrsList.remove(i);
            break;
          }
        }

			}
		}

		//Checking if this was the last element before beeing fixed.
		if(_agentTable.getSelectedRow() < 0) {
			// After removeRow the table normally has no selection left, so the buttons go back to
			// disabled until another row is pressed.
			_fixLinkButton.setEnabled(false);
			_removeResourceBtn.setEnabled(false);
			_chooseBtn.setEnabled(false);
		}
	}

  /**
   * Builds the layout: the buttons sit at the bottom, and the centre holds a vertical split with
   * the maps table left of the resource table on top and the HTML details pane below. Labels come
   * from _i18n, which preInitComponents must already have loaded.
   */
  private void initComponents ()//GEN-BEGIN:initComponents
  {
    java.awt.GridBagConstraints gridBagConstraints;

    jPanel1 = new javax.swing.JPanel();
    jPanel11 = new javax.swing.JPanel();
    _iconLabel = new javax.swing.JLabel();
    jPanel2 = new javax.swing.JPanel();
    jPanel9 = new javax.swing.JPanel();
    jPanel3 = new javax.swing.JPanel();
    _fixLinkButton = new javax.swing.JButton();
    _chooseBtn = new javax.swing.JButton();
    jPanel10 = new javax.swing.JPanel();
    _removeResourceBtn = new javax.swing.JButton();
    _doneBtn = new javax.swing.JButton();
    jPanel4 = new javax.swing.JPanel();
    jPanel5 = new javax.swing.JPanel();
    jPanel6 = new javax.swing.JPanel();
    jPanel15 = new javax.swing.JPanel();
    jSplitPane1 = new javax.swing.JSplitPane();
    jPanel7 = new javax.swing.JPanel();
    jPanel12 = new javax.swing.JPanel();
    jSplitPane2 = new javax.swing.JSplitPane();
    jPanel14 = new javax.swing.JPanel();
    _tablePanel = new javax.swing.JScrollPane();
    jPanel16 = new javax.swing.JPanel();
    _allListCheck = new javax.swing.JCheckBox();
    _resourcePane = new javax.swing.JScrollPane();
    jPanel13 = new javax.swing.JPanel();
    jPanel8 = new javax.swing.JPanel();
    jSeparator2 = new javax.swing.JSeparator();
    jPanel20 = new javax.swing.JPanel();
    jPanel21 = new javax.swing.JPanel();
    jPanel19 = new javax.swing.JPanel();
    _rlinkNameLbl = new javax.swing.JLabel();
    _htmlPanel = new javax.swing.JScrollPane();
    // scrollRectToVisible does nothing here, so setting new text or moving the caret does not
    // scroll the details view.
    _htmlArea = new JEditorPane() {public void scrollRectToVisible(Rectangle r){}};

    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        exitForm(evt);
      }
    });

    jPanel1.setLayout(new java.awt.FlowLayout(0, 0, 0));
    jPanel1.setMinimumSize(new Dimension(0, 0));
    jPanel1.setPreferredSize(new Dimension(75, 13));
    jPanel11.setAlignmentX(1.0F);
    jPanel11.add(_iconLabel);

    jPanel1.add(jPanel11);

    getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

    jPanel2.setLayout(new java.awt.GridBagLayout());
    jPanel2.setFont(new java.awt.Font("Dialog", 0, 11));
    jPanel2.setFont(_font11);

    jPanel2.setPreferredSize(new java.awt.Dimension(292, 45));

    jPanel9.setLayout(new java.awt.GridBagLayout());
    jPanel9.setFont(_font13);

    jPanel3.setLayout(new java.awt.GridBagLayout());
    jPanel3.setFont(_font13);

    _fixLinkButton.setFont(new java.awt.Font("Dialog", 0, 11));
    _fixLinkButton.setFont(_font11);
    _fixLinkButton.setText(_i18n.getString("fixLinkBtn"));
    // The fix, choose and remove buttons start disabled and are enabled by pressing a resource
    // row.
    _fixLinkButton.setEnabled(false);
    _fixLinkButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        _fixLinkButtonActionPerformed(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 11);
    jPanel3.add(_fixLinkButton, gridBagConstraints);

    _chooseBtn.setFont(new java.awt.Font("Dialog", 0, 11));
    _chooseBtn.setFont(_font11);
    _chooseBtn.setText(_i18n.getString("choose"));
    _chooseBtn.setEnabled(false);
    _chooseBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        _chooseBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.05;
    jPanel3.add(_chooseBtn, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jPanel9.add(jPanel3, gridBagConstraints);

    jPanel10.setLayout(new java.awt.GridBagLayout());
    jPanel10.setFont(_font13);

    _removeResourceBtn.setFont(new java.awt.Font("Dialog", 0, 11));
    _removeResourceBtn.setFont(_font11);
    _removeResourceBtn.setText(_i18n.getString("remove_resource"));
    _removeResourceBtn.setEnabled(false);
    _removeResourceBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        _removeResourceBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 11);
    jPanel10.add(_removeResourceBtn, gridBagConstraints);

    _doneBtn.setFont(new java.awt.Font("Dialog", 0, 11));
    _doneBtn.setFont(_font11);
    _doneBtn.setText(_i18n.getString("doneBtn"));
    _doneBtn.setToolTipText("");
    _doneBtn.setMaximumSize(new java.awt.Dimension(81, 26));
    _doneBtn.setMinimumSize(new java.awt.Dimension(81, 26));
    _doneBtn.setPreferredSize(new java.awt.Dimension(81, 26));
    _doneBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        _doneBtnActionPerformed(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    jPanel10.add(_doneBtn, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    jPanel9.add(jPanel10, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 13, 0, 13);
    jPanel2.add(jPanel9, gridBagConstraints);

    getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

    jPanel4.setPreferredSize(new java.awt.Dimension(13, 10));
    getContentPane().add(jPanel4, java.awt.BorderLayout.EAST);

    jPanel5.setPreferredSize(new java.awt.Dimension(13, 10));
    getContentPane().add(jPanel5, java.awt.BorderLayout.WEST);

    jPanel6.setLayout(new javax.swing.BoxLayout(jPanel6, 1));
    jPanel6.setPreferredSize(new java.awt.Dimension(500, 391));

    jPanel15.setLayout(new javax.swing.BoxLayout(jPanel15, 1));
    jSplitPane1.setBorder(null);
    // The top part with both tables gets the first 200 pixels of height; the details pane takes
    // the rest.
    jSplitPane1.setDividerLocation(200);
    jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
    jSplitPane1.setAlignmentX(0.5F);
    jSplitPane1.setAlignmentY(0.5F);
    jSplitPane1.setContinuousLayout(true);
    jSplitPane1.setDebugGraphicsOptions(-1);
    jPanel7.setLayout(new javax.swing.BoxLayout(jPanel7, 1));
    jPanel12.setLayout(new javax.swing.BoxLayout(jPanel12, 0));
    // The maps table on the left gets the first 232 pixels of width.
    jSplitPane2.setDividerLocation(232);
    jSplitPane2.setDividerSize(11);
    jSplitPane2.setContinuousLayout(true);
    jPanel14.setLayout(new javax.swing.BoxLayout(jPanel14, 1));
    _tablePanel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
    _tablePanel.setFont(new java.awt.Font("Dialog", 0, 11));
    jPanel14.add(_tablePanel);

    jPanel16.setLayout(new java.awt.GridBagLayout());
    jPanel16.setBackground(new java.awt.Color(218, 219, 220));
    jPanel16.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
    jPanel16.setFont(new java.awt.Font("Arial", 0, 12));
    jPanel16.setMaximumSize(new java.awt.Dimension(32767, 22));
    jPanel16.setMinimumSize(new java.awt.Dimension(10, 22));
    jPanel16.setPreferredSize(new java.awt.Dimension(10, 22));
    _allListCheck.setBackground(new java.awt.Color(218, 219, 220));
    _allListCheck.setFont(new java.awt.Font("Dialog", 0, 9));
    // Starts checked, meaning the resource table shows the links of all maps.
    _allListCheck.setSelected(true);
    _allListCheck.setText(_i18n.getString("wndCheckList"));
    _allListCheck.setAlignmentX(0.5F);
    _allListCheck.setBorder(null);
    _allListCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
    _allListCheck.setMaximumSize(new java.awt.Dimension(250, 17));
    _allListCheck.setMinimumSize(new java.awt.Dimension(250, 17));
    _allListCheck.setPreferredSize(new java.awt.Dimension(250, 17));
    _allListCheck.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        _allListCheckItemStateChanged(evt);
      }
    });

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
    jPanel16.add(_allListCheck, gridBagConstraints);

    jPanel14.add(jPanel16);

    jSplitPane2.setRightComponent(jPanel14);

    _resourcePane.setBorder(new EmptyBorder(new Insets(1,1,1,1)));
    _resourcePane.setFont(new java.awt.Font("Dialog", 0, 11));
    jSplitPane2.setLeftComponent(_resourcePane);

    jPanel12.add(jSplitPane2);

    jPanel7.add(jPanel12);

    jPanel13.setLayout(new javax.swing.BoxLayout(jPanel13, 0));
    jPanel13.setMinimumSize(new java.awt.Dimension(243, 40));
    jPanel13.setPreferredSize(new java.awt.Dimension(243, 8));
    jPanel7.add(jPanel13);

    jSplitPane1.setLeftComponent(jPanel7);

    jPanel8.setLayout(new javax.swing.BoxLayout(jPanel8, 1));
    jSeparator2.setMaximumSize(new java.awt.Dimension(32767, 2));
    jPanel8.add(jSeparator2);

    jPanel20.setMaximumSize(new java.awt.Dimension(32767, 10));
    jPanel8.add(jPanel20);

    jPanel21.setLayout(new javax.swing.BoxLayout(jPanel21, 1));
    jPanel21.setBorder(new javax.swing.border.EtchedBorder());
    jPanel19.setLayout(new java.awt.GridBagLayout());
    jPanel19.setFont(new java.awt.Font("Dialog", 0, 11));
    jPanel19.setMaximumSize(new java.awt.Dimension(32767, 20));
    jPanel19.setMinimumSize(new java.awt.Dimension(10, 20));
    jPanel19.setPreferredSize(new java.awt.Dimension(10, 20));
    _rlinkNameLbl.setFont(new java.awt.Font("Dialog", 0, 11));
    _rlinkNameLbl.setMaximumSize(new java.awt.Dimension(3000, 15));
    _rlinkNameLbl.setPreferredSize(new java.awt.Dimension(200, 15));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
    jPanel19.add(_rlinkNameLbl, gridBagConstraints);

    jPanel21.add(jPanel19);

    _htmlPanel.setBorder(null);
    _htmlArea.setEditable(false);
    // HTML content type is needed for the markup that the row click handler writes into this pane.
    _htmlArea.setContentType("text/html");
    _htmlArea.setAutoscrolls(false);
    _htmlPanel.setViewportView(_htmlArea);

    jPanel21.add(_htmlPanel);

    jPanel8.add(jPanel21);

    jSplitPane1.setRightComponent(jPanel8);

    jPanel15.add(jSplitPane1);

    jPanel6.add(jPanel15);

    getContentPane().add(jPanel6, java.awt.BorderLayout.CENTER);

    pack();
  }//GEN-END:initComponents

  private void _chooseBtnActionPerformed (ActionEvent evt)//GEN-FIRST:event__chooseBtnActionPerformed
  {//GEN-HEADEREND:event__chooseBtnActionPerformed
    chooseOther();
  }//GEN-LAST:event__chooseBtnActionPerformed

  /**
   * Asks for confirmation, then deletes the link in the selected row; option 0 is "Remove", and
   * any other answer, including closing the dialog, returns without change.
   */
  private void _removeResourceBtnActionPerformed (ActionEvent ae)
  {
    int selectedRowToDelete = _agentTable.getSelectedRow();
    ResourceLinkBuilder rli = (ResourceLinkBuilder)((Object[])_resVector.get(selectedRowToDelete))[1];

    String title = _i18n.getString("removeDlgTitle");
    String msg = _i18n.getString("removeDlgBdy1") + rli.getResourceLinkLabel() + _i18n.getString("removeDlgBdy2") + rli.getCmapName()+ "\"?";
    String remove = "Remove";
    String notRemove = "Don't Remove";
    String [] opts = {remove, notRemove};
    String def = notRemove;

    CoreOptionPane cop = new CoreOptionPane(title, msg, this, opts, def);

    int ret = cop.showMessage();
    if(ret != 0)
      return;

    _fixLinkButton.setEnabled(false);
    _removeResourceBtn.setEnabled(false);
    ResourceLink rl = null;
    try{
      // The builder is turned into the model's ResourceLink before deleteResource runs; a failure
      // in either is only printed.
      rl = rli.getResourceLink(_core, _mod);
      deleteResource(rl, selectedRowToDelete);
    }catch(Exception e) {
      e.printStackTrace();
    }
    if(_agentTable.getSelectedRow() < 0) {
      _fixLinkButton.setEnabled(false);
      _removeResourceBtn.setEnabled(false);
      _chooseBtn.setEnabled(false);
    }
  }

  /**
   * Acts only when the box becomes checked; unchecking, as mapsTableMouseClicked does, leaves the
   * filtered table in place. Rebuilding from the full hole list restores global map indices, which
   * the row click handler needs to select the matching map row.
   */
  private void _allListCheckItemStateChanged (java.awt.event.ItemEvent evt)
  {
    if(_allListCheck.isSelected()) {
      while(_model.getRowCount() > 0)
          _model.removeRow(0);
      createTables(_holeRsrsList, true);
      fillResourceTable();
    }
  }

  private void _fixLinkButtonActionPerformed (java.awt.event.ActionEvent evt)
  {
    // Opens a progress dialog and runs the fix on a separate thread, so the dialog and its stop
    // button stay responsive.
    _dlg = new CoreProgressDialog(
        _i18n.getString("title_progress_dialog"),
        _i18n.getString("Trying_to_fix_Broken_Link"),
        "",
        1,
        LinkValidatorWnd.this,
        false,2,
        3,
        _i18n.getString("stop"));
    _dlg.showDialog(1,true);
    // Stop closes the workshop's three queues and cancels its work; the fix thread sees the abort
    // only where showReplacements calls checkAbort.
    _dlg.addCancelActionListener(new java.awt.event.ActionListener()
         {
           public void actionPerformed(java.awt.event.ActionEvent aae)
           {
             _linksWorkshop.setEndPuttingResourcesToValidate();
             _linksWorkshop.setEndPuttingResourcesToFix();
             _linksWorkshop.setEndPuttingMaps();
             _linksWorkshop.cancelAll();
           }
         }
    );
    new FixLinks().start();
  }

  /**
   * Tries three ways to repair the selected link, in order: relink to the local copy, relink
   * through the module's resource reader, or search for replacements.
   */
  class FixLinks extends Thread{
    private LinkValidatorWnd _lvw;
    public void run() {
      // The selection is read when the thread starts, so it must still be set when the button is
      // pressed.
      int selectedRow = _agentTable.getSelectedRow();
      ResourceLinkBuilder rli = (ResourceLinkBuilder)((Object[])_resVector.get(selectedRow))[1];

      ResourceLink rl = null;
      try{
        rl = rli.getResourceLink(_core, _mod);
      }catch(Exception e) {
        e.printStackTrace();
      }

      // Read before any fix, so the hole-list search uses the id under which the link was listed.
      ObjectId dId = rl.getResourceReferenceRef().getResourceId();

      // The reader rep is requested up front and only the second strategy uses it; the first
      // strategy applies when the map is not local while the resource is local and also on the
      // server.
      GetResourceReaderRepEvt tmpEvt = _mod.getResourceReaderRep( rli);
      //Fix the link to My Cmaps if the map is remote and the local resource is also in the server
      if ( !_mod.isLocalMap( rli) && _mod.isLocalResource(rli) && _mod.isResourceInServer(rli) )  {
		      // The row is removed before the fix and the save, so the table shows the link as
		      // handled while the map is written.
		      removeRow(selectedRow);
		      LinksFixer lf = new LinksFixer(_linksWorkshop, _mod, _core);
		      lf.fixLinkToMyMaps(rl);
		      removeFromHoleList(dId);
		      _linksWorkshop.putMapsToSave(rl);
		      //Saving the map
		      new MapSaver(_linksWorkshop, _mod, _core).start();
		      _linksWorkshop.setEndPuttingMaps();
		      _dlg.dispose();
      } else if ( tmpEvt!=null && tmpEvt._resourceReader != null) {
        removeRow(selectedRow);
        LinksFixer lf = new LinksFixer(_linksWorkshop, _mod, _core);
        lf.fixLink(rl, tmpEvt);
        removeFromHoleList(dId);
        _linksWorkshop.putMapsToSave(rl);
        //Saving the map
        new MapSaver(_linksWorkshop, _mod, _core).start();
        _linksWorkshop.setEndPuttingMaps();
        _dlg.dispose();
      } else {
        if (showReplacements(rl)) {
          //Removing the row from the table.
          removeRow(selectedRow);
          //Removing the link from the _holeRsrs list
          for ( int i=0; i<_holeRsrsList.size(); ++i) {
            // showReplacements returned true, meaning it already fixed the link and saved the map,
            // so only the row and the hole-list entry remain to remove.
            Object[] oa = (Object[])_holeRsrsList.get(i);
            ResourceLinkBuilder rlb_temp = (ResourceLinkBuilder)oa[2];
            if ( rlb_temp.getResRefResId().equals(dId) ) {
              _holeRsrsList.remove(i);
              break;
            }
          }
        }
        //Checking if this was the last element before beeing fixed.
        if(_agentTable.getSelectedRow() < 0) {
          _fixLinkButton.setEnabled(false);
          _removeResourceBtn.setEnabled(false);
          _chooseBtn.setEnabled(false);
        }
      }
    }
  }

  /**
   * Done closes the window the same way the window close box does.
   */
  private void _doneBtnActionPerformed (java.awt.event.ActionEvent evt) {
    exitForm(null);
  }

  /** Closes the window */
  private void exitForm(java.awt.event.WindowEvent evt) {
    // Clears the progress dialog reference, cancels workshop work and empties _mapsVector before
    // asking the core to destroy this window.
    try{
      _dlg = null;
      _linksWorkshop.cancelAll();
      _mapsVector.removeAllElements();
      _core.destroyWnd(this);
    }catch(Exception e) {
      // If any step throws, the window is destroyed directly instead.
      this.destroy();
    }
  }

  /**
   * Linear search by map name; the first matching entry wins, so a map listed in two runs gives
   * its first index, and a miss prints a console message and returns -1.
   */
  public int getMapIndex(String cmapName) {
    int i = 0;
    while(i < _mapsVector.size() && !cmapName.equals(
        ((ResourceLinkBuilder)_mapsVector.get(i)).getCmapName())) {
      i++;
    }

    if(i < _mapsVector.size())
      return i;
    else {
      System.out.println("***");
      System.out.println("LinkValidator: the map can not be found in the table");
      System.out.println("***");
      return -1;
    }
  }

 /**
  * Filters the resource table to the links of the pressed map. The buttons are disabled because
  * the filtered table starts with no selection.
  */
 private void mapsTableMouseClicked(java.awt.event.MouseEvent evt) {

   _fixLinkButton.setEnabled(false);
   _removeResourceBtn.setEnabled(false);
   _chooseBtn.setEnabled(false);

   // Rebuilds _resVector from the full hole list without touching _mapsVector, so each entry's map
   // index matches a row of the maps table before filtering.
   createTables(_holeRsrsList, false);

   int mRow = _mapsTable.getSelectedRow();
   if(mRow >= 0){
     // Unchecking the box shows the list is filtered; its item handler ignores this change.
     _allListCheck.setSelected(false);
     Vector rsTemp = new Vector();

     for(int i = 0; i < _resVector.size(); i++) {
       Object[] oa = (Object[])_resVector.get(i);
       //based on the map index, populate the resources table.
       if(((Integer)oa[0]).intValue() == mRow) {
         // Turns the entry back into hole-list shape, with the first two slots first and the
         // builder third, so createTables can read it again.
         Object [] vTemp = {oa[2], oa[3], oa[1]};
         rsTemp.add(vTemp);
       }
     }

     int rc = _model.getRowCount();

     while(_model.getRowCount() > 0) {
         _model.removeRow(0);
     }
     // All kept entries belong to one map, so after this every _resVector entry has map index 0
     // and row i of the refilled table matches entry i.
     createTables(rsTemp, false);
     fillResourceTable();
   }
 }

 /**
  * Returns true if any entry still has this map index; removeRow asks this after the entry itself
  * is gone.
  */
 public boolean moreResources(int currentRow) {
   for(int i =0; i < _resVector.size(); i++) {
     Integer val = (Integer)(((Object[])_resVector.get(i))[0]);
     if(val.intValue() == currentRow)
       return true;
   }

   return false;
 }

 /**
  * Removes entry and row at the same index so _resVector and _model stay aligned. When that was
  * the last link of its map, the map row is removed too and every higher map index drops by one;
  * indices 0, 1, 1, 2 with row 0 removed become 0, 0, 1.
  */
 public void removeRow(int selectedRow) {

   int mRow = ( (Integer) ( (Object[]) _resVector.get(selectedRow))[0]).
       intValue();
   _resVector.remove(selectedRow);

   _model.removeRow(selectedRow);

   if(!moreResources(mRow))
   {
     _mapsVector.remove(mRow);
     _mapsModel.removeRow(mRow);
     for(int i = 0; i < _resVector.size(); i++) {
       Object[] oa = (Object[])_resVector.get(i);
       int v = ((Integer)oa[0]).intValue();
       if(v > mRow)
         oa[0] = new Integer(v - 1);
     }
   }
 }

  /**
   * Enables the buttons and shows the pressed link's label, name, type, problem and map as HTML;
   * nothing happens if no row is selected.
   */
  private void _agetTableMouseClicked(java.awt.event.MouseEvent evt) {
    if(_agentTable.getSelectedRow() >= 0) {
      _fixLinkButton.setEnabled(true);
      _removeResourceBtn.setEnabled(true);
      _chooseBtn.setEnabled(true);

      //Showing relevant information
      int selectedRow = _agentTable.getSelectedRow();
      Object[] oa = (Object[])_resVector.get(selectedRow);
      ResourceLinkBuilder rli = (ResourceLinkBuilder)oa[1];

      if(_allListCheck.isSelected()) {
      	// Only with the full list shown do the stored map indices match maps table rows, so only
      	// then is the matching map row selected.
      	int mind = ((Integer) oa[0]).intValue();
      	_mapsTable.setRowSelectionInterval(mind,mind);
      }

      String res_type = IconMapper.getUserFriendlyName(rli.getRlinkMIMEType().toString());

      // The third slot holds the integer passed to setErrorMessage with the fourth slot's text.
      int problemNum = ((Integer) oa[2] ).intValue();

      String pDescription = new LinkValidatorHelper().setErrorMessage(oa[3].toString(), problemNum);

      String rlinkResourceName = rli.getRlinkResourceName();
      if(rlinkResourceName == null)
        rlinkResourceName = "unknown";
      String target_resource = _i18n.getString("tergetResource");
      String resource_label = _i18n.getString("resourceLabel");
      String resource_real_name = _i18n.getString("resourceRealName");
      String resource_type = _i18n.getString("resourceType");
      String prob_desc = _i18n.getString("problemDescription");
      String bad_conc_map = _i18n.getString("badConceptMap");
      String name = _i18n.getString("name");
      String bad_concept = _i18n.getString("badConcept");

      _rlinkNameLbl.setText(rli.getResourceLinkLabel());

	  _htmlArea.setBorder(new EmptyBorder(new Insets(5, 2, 5, 2)));
      // Each line is a localized label followed by its value, joined with BR tags, in the Tahoma
      // font at size 3.
      _htmlArea.setText("<font face='Tahoma' size='3'>" + target_resource + "<BR>" + resource_label + rli.getResourceLinkLabel() + "<BR>" + resource_real_name + rlinkResourceName + "<BR>" + resource_type + res_type + "<BR>" + prob_desc +
                        "<i>" + pDescription + "</i><BR>" + "<BR>" + bad_conc_map + "<BR>" + name + rli.getCmapName() + "<BR>" + bad_concept + rli.getConceptLabel());

    }
  }

  /**
   *  This method is used to present a dialog of possible replacements for this
   *  broken link.
   *
   */
  public boolean showReplacements( ResourceLink rl ) {
    // Returns true only when it fixed the link and saved the map; it returns false on abort, on no
    // matches, or when the user closes the chooser without picking. The search uses the cached
    // name, or the plain name when no cached name exists.
    String uriLoc = rl.getCachedResourceName();
    if(uriLoc == null)
      uriLoc = rl.getResourceName();

    String query = "";

    //Creating the query string
    if ( uriLoc.indexOf(':') >= 0) {
      // Everything up to and including the first colon is dropped, so a name "file:report.pdf"
      // gives the query title:"report.pdf".
      int from = uriLoc.indexOf(':');
      ++from;
      int to = uriLoc.length();
      query = "title:\"".concat(uriLoc.substring(from, to)).concat("\"");
    } else {
      query = "title:\"".concat(uriLoc).concat("\"");
    }

   System.out.println("=======================QUERY: " + query);
  //Checking remotes and locals to see if something resembling this resource can be found.
  ISRHClient isc = CMIndex.getISClient();

    // Stays null when there is no index client, it is not connected, or the query throws; the
    // remote results are then skipped.
    Vector tVect = null;

    //Remote..int the client...
    if(isc != null) {
      try{
          isc.init();
          if(isc.connected()) {
            tVect = isc.query(query);
          }

      }catch(Exception e) {
        e.printStackTrace();
      }
    }

    // Abort is checked between the slow steps, so stopping takes effect at the next check and not
    // in the middle of a query.
    if(_dlg.checkAbort())
      return false;

    //Local
    CMIndex.setReady(true);

    if(_dlg.checkAbort())
      return false;

    CMQuery.init();
    // The local query runs after CMIndex is marked ready and CMQuery is initialized.
    Vector localHits =  CMQuery.submitLocal(query);

    RLinkChooser rlc = new RLinkChooser(LinkValidatorWnd.this,
    _mod,
    _core,
    rl,
    true);

    if(_dlg.checkAbort())
      return false;

    try{
      System.out.println("=====Got  " + localHits.size()+ " local hits");
    }catch(Exception e) {
      System.out.println("=====Got 0 local hits. hits = " + localHits);
    }

    // Local hits are matched against the link's name as stored, remote hits below against its
    // lower-cased name, both with the cached MIME major type.
    if(localHits != null)
      rlc.addToList(localHits, rl.getResourceName(), rl.getCachedResourceMIMEType().getMajorType());

    try{
      System.out.println("=====Got  " + tVect.size() + " remote hits");
    }catch(Exception e) {
      System.out.println("=====Got 0 remote hits. hits = " + tVect);
    }

    if(tVect != null)
      rlc.addToList(tVect, rl.getResourceName().toLowerCase(), rl.getCachedResourceMIMEType().getMajorType());

    Toolkit tKit = Toolkit.getDefaultToolkit();
    Dimension sDim = tKit.getScreenSize();

    // No candidate in either index: the user can open the resource chooser directly with option 0,
    // and in every case the progress dialog closes and false is returned.
    if(rlc._resourceTable.getRowCount() == 0) {
      String[] oaBttns = {"Choose Another", "Cancel"};
      String title = _i18n.getString("noMatchesTit");
      String msg = _i18n.getString("noMatchesMsg");
      String defaultBtn = "Choose Another";
      CoreOptionPane cpOP = new CoreOptionPane(title, msg, LinkValidatorWnd.this, oaBttns, defaultBtn);

      int optSel = cpOP.showMessage();

      if(optSel == 0) {
        //The user wants to try choosing a resource directly
        chooseOther();
      }
		  _dlg.dispose();
		  return false;
    //else Nothing more to be done as the user does not want to choose a resource
    } else if ( rlc._resourceTable.getRowCount()==1 && rl.getCachedResourceName() != null && rl.getCachedResourceName().equals( rlc.getlastRR().getResourceInfo().getResourceName().toLowerCase() ) ) {
		  // Exactly one candidate whose lower-cased name equals the cached name is taken without
		  // asking; a cached name "report.pdf" matches a hit named "Report.pdf", while a cached
		  // "Report.pdf" does not.
		  new LinksFixer(_linksWorkshop, _mod, _core).fixLink( rl, rlc.getRInfo(0) );
		  _linksWorkshop.putMapsToSave(rl);
      //Saving the map
      new MapSaver(_linksWorkshop, _mod, _core).start();
      _linksWorkshop.setEndPuttingMaps();
      _dlg.dispose();
      return true;
    } else {
      //Make sure focus is on the table
      rlc.setTableFocus();

      //Automatically select the "Best Guess" resource based on the cached name and path of the resource
      int _resChoice = rlc.fixBest(rl.getCachedResourceName(), getPath(rl.getCachedPathToResource()));

      // fixBest compares candidates with the cached name and the cached path joined by getPath,
      // and returns a row index or -1 when it picks none.
      if (_resChoice != -1) {
			   new LinksFixer(_linksWorkshop, _mod, _core).fixLink(rl, rlc.getRInfo(_resChoice));
			   _linksWorkshop.putMapsToSave(rl);
         //Saving the map
         new MapSaver(_linksWorkshop, _mod, _core).start();
         _linksWorkshop.setEndPuttingMaps();
         _dlg.dispose();
         return true;
      }

      if(_dlg.checkAbort())
     return false;

      // The progress dialog is closed before the chooser appears; after setVisible returns, a null
      // _selection means the user picked nothing.
      _dlg.dispose();
      rlc.setVisible(true);
      if (rlc._selection != null) {
    new LinksFixer(_linksWorkshop, _mod, _core).fixLink(rl, rlc._selection);
    _linksWorkshop.putMapsToSave(rl);
    //Saving the map
    new MapSaver(_linksWorkshop, _mod, _core).start();
    _linksWorkshop.setEndPuttingMaps();
    return true;
      } else
      	return false;
    }
  }

  /**
   * Joins the path parts with a slash after each, so a, b gives "a/b/" and an empty vector gives
   * an empty string; each part must be a String or the cast throws.
   */
  public String getPath(Vector pathToResource) {
    String s = "";
    Object [] oaPath = pathToResource.toArray();
    for ( int i=0; i<oaPath.length; ++i)
        s += (String)oaPath[i] + "/";

    return s;
  }

  /**
   * Removes only the first entry whose builder has this resource id; later entries with the same
   * id stay.
   */
  private void removeFromHoleList(ObjectId resId) {
    for ( int i=0; i<_holeRsrsList.size(); ++i) {
      Object[] oa = (Object[])_holeRsrsList.get(i);
      ResourceLinkBuilder rlb_temp = (ResourceLinkBuilder)oa[2];
      if ( rlb_temp.getResRefResId().equals(resId) ) {
        _holeRsrsList.remove(i);
        break;
      }
    }
  }

  private boolean _resising = false;
    private boolean _isFolder;
    /**
     * _model backs the resource table and _mapsModel the maps table; _descModel is built in
     * postInitComponents.
     */
    private DefaultTableModel _model, _descModel, _mapsModel;
    private JTable _agentTable;
    private Font _font11 = GeneralUtils.FONT_TAHOMA_11;
    private Font _font12 = GeneralUtils.FONT_TAHOMA_12;
    private Font _font13 = GeneralUtils.FONT_TAHOMA_13;

    private JTable _mapsTable;
    /**
     * Entries are Object arrays with the builder in slot 2; their slots 0 and 1 are copied into
     * slots 2 and 3 of _resVector entries.
     */
    private Vector _holeRsrsList;

    //i18n resources
    private I18N _i18n;

    private ImageIcon _folderIcon, _mapIcon, _myCmapIcon, _placesIcon;

    //Other variables
    private LinksWorkShop _linksWorkshop;
    /**
     * One builder per maps table row, in the same order.
     */
    private Vector _mapsVector;
    private Vector _resVector; //Vector containing the map index, builder, problem and type of each bad resource.
    private LinkValidatorMod _mod;
    private Core _core;
    /**
     * Server id, project id and resource id of the last resource accepted in chooseOther; null
     * until then.
     */
    private ObjectId [] _lastSelection;
    /**
     * Progress dialog of the running fix; showReplacements polls it for abort and closes it.
     */
    private CoreProgressDialog _dlg;
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JLabel _iconLabel;
  private javax.swing.JButton _removeResourceBtn;
  private javax.swing.JEditorPane _htmlArea;
  private javax.swing.JScrollPane _htmlPanel;
  private javax.swing.JButton _chooseBtn;
  private javax.swing.JScrollPane _tablePanel;
  private javax.swing.JButton _fixLinkButton;
  private javax.swing.JScrollPane _resourcePane;
  private javax.swing.JLabel _rlinkNameLbl;
  private javax.swing.JCheckBox _allListCheck;
  private javax.swing.JButton _doneBtn;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JPanel jPanel5;
  private javax.swing.JPanel jPanel6;
  private javax.swing.JPanel jPanel7;
  private javax.swing.JPanel jPanel8;
  private javax.swing.JPanel jPanel9;
  private javax.swing.JPanel jPanel10;
  private javax.swing.JPanel jPanel11;
  private javax.swing.JPanel jPanel12;
  private javax.swing.JPanel jPanel13;
  private javax.swing.JPanel jPanel14;
  private javax.swing.JPanel jPanel15;
  private javax.swing.JPanel jPanel16;
  private javax.swing.JPanel jPanel19;
  private javax.swing.JPanel jPanel20;
  private javax.swing.JPanel jPanel21;
  private javax.swing.JSeparator jSeparator2;
  private javax.swing.JSplitPane jSplitPane1;
  private javax.swing.JSplitPane jSplitPane2;
  // End of variables declaration//GEN-END:variables

}
