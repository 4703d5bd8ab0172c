/*
 * Shows a list of DirPlacesInfo entries in a four-column table, each with an enabled checkbox, and
 * lets the user add, edit, remove and reorder them. Callers load entries through addEnabledDoPs
 * and addNonEnabledDoPs and read them back, split by the checkbox, in table order through
 * getEnabledDoPs and getNonEnabledDoPs. Every change goes through MyTableModel, which holds Row
 * objects in a Vector and fires the matching table events. The button listener sends each action
 * command to a do...Action method, and the selection listener calls checkSelection so that the
 * selection-dependent buttons only act on a valid single row.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import nlk.placeManager.DirPlacesInfo;

/**
 * A class that serves as a panel that contains controls and a table which display information about DoPs, enabling, adding, removing,
 * editing and reordering those DoPs.
 */
public class DirPlacesPanel extends JPanel {
	private Module _module;
	private I18N _i18n;
	/**
	 * Owner passed to the ServerDialog and CoreOptionPane instances that this panel opens; it can
	 * be replaced later through setParentDialog.
	 */
	private CoreDialog _parent;
	private JTable _dopTable;
	/**
	 * Sole store of the rows; the table, the getters and the actions all read and change data only
	 * through it.
	 */
	private MyTableModel _tableModel;
	private JButton _upBtn;
	private JButton _downBtn;
	private JButton _addBtn;
	private JButton _editBtn;
	private JButton _removeBtn;


	/**
	 * Creates an instance of this class.
	 * 
	 * @param module The module to be used for info retrieval.
	 * @param i18n An instance of I18N class to use for string localization.
	 * @param parent The parent window here.
	 */
	public DirPlacesPanel(Module module, I18N i18n, CoreDialog parent) {
		_module = module;
		_i18n = i18n;
		_parent = parent;
		initComponents();
	}


	/**
	 * Sets the parent dialog here.
	 */
	public void setParentDialog(CoreDialog parent) {
		_parent = parent;
	}


	/**
	 * Returns the parent dialog here.
	 */
	public CoreDialog getParentDialog() {
		return _parent;
	}


	/**
	 * Adds the specified DoPs with enabled state.
	 */
	public void addEnabledDoPs(Vector dops) {
		if (dops != null) {
			Enumeration enm = dops.elements();
			while (enm.hasMoreElements()) {
				DirPlacesInfo dopInfo = (DirPlacesInfo)enm.nextElement();
				Row row = new Row(true, dopInfo);
				// Row equality looks only at the DirPlacesInfo, so an entry already present is
				// skipped whatever its enabled flag is.
				if (!_tableModel.contains(row)) {
					_tableModel.addRow(row);
				}
			}
		}
	}


	/**
	 * Adds the specified DoPs with non-enabled state.
	 */
	public void addNonEnabledDoPs(Vector dops) {
		if (dops != null) {
			Enumeration enm = dops.elements();
			while (enm.hasMoreElements()) {
				DirPlacesInfo dopInfo = (DirPlacesInfo)enm.nextElement();
				Row row = new Row(false, dopInfo);
				// Same duplicate check as in addEnabledDoPs: a DoP already in the table as enabled
				// is not added again as non-enabled.
				if (!_tableModel.contains(row)) {
					_tableModel.addRow(row);
				}
			}
		}
	}


	/**
	 * Returns a vector of enabled DoPs.
	 * 
	 * @return An instance of java.util.Vector object containing enabled DoPs.
	 */
	public Vector getEnabledDoPs() {
		// Walks the rows in their current table order, so moving rows up or down changes the order
		// of the returned vector.
		Vector dops = new Vector();
		int crows = _tableModel.getRowCount();
		for (int i = 0; i < crows; i++) {
			Row row = _tableModel.getRow(i);
			if (row._enabled.booleanValue()) {
				dops.add(row._dopInfo);
			}
		}
		return dops;
	}


	/**
	 * Returns a vector of non-enabled DoPs.
	 * 
	 * @return An instance of java.util.Vector object containing non-enabled DoPs.
	 */
	public Vector getNonEnabledDoPs() {
		Vector dops = new Vector();
		int crows = _tableModel.getRowCount();
		for (int i = 0; i < crows; i++) {
			Row row = _tableModel.getRow(i);
			if (!row._enabled.booleanValue()) {
				dops.add(row._dopInfo);
			}
		}
		return dops;
	}


	/**
	 * Removes all DoPs from the table.
	 */
	public void clear() {
		_tableModel.clear();
		// The rows are gone, so the buttons are refreshed here as well as by any selection event.
		checkSelection();
	}


	/**
	 * Checks if selection exists and enables/disables buttons accordingly.
	 */
	private void checkSelection() {
		// Worked case with 3 rows: a selection at 0 enables down only (0 < 2); at 2 it enables up
		// only; at 1 it enables both. With no selection, every button but add is off.
		boolean valid = _dopTable.getSelectedRowCount() == 1;
		_upBtn.setEnabled(valid && _dopTable.getSelectedRow() > 0);
		_downBtn.setEnabled(valid && _dopTable.getSelectedRow() < _tableModel.getRowCount() - 1);
		_editBtn.setEnabled(valid);
		_removeBtn.setEnabled(valid);
	}


	/**
	 * Inits all GUI elements here.
	 */
	private void initComponents() {
		JPanel jPanel1;
		JScrollPane jScrollPane1;
		JPanel buttonsPanel;
		GridBagConstraints gridBagConstraints;

		ImageIcon upImgIcn, downImgIcn;
		// Both start as null so that a failed load leaves the button with a text label instead of
		// an icon.
		upImgIcn = downImgIcn = null;

		setLayout(new GridBagLayout());

		_tableModel = new MyTableModel();
		_dopTable = new JTable();
		_dopTable.setModel(_tableModel);

		// try to load images
		try {
			downImgIcn = ImageLoader.getImageAsImageIcon(_module, "moveDown.gif");
			upImgIcn = ImageLoader.getImageAsImageIcon(_module, "moveUp.gif");
		} catch (Exception ex) {
			// A loading failure is only printed; each icon that did not load stays null and its
			// button falls back to a localized text label.
			ex.printStackTrace();
		}

		// One wrapper instance around the header's default renderer is shared by all four header
		// cells.
		FixedTableCellRenderer fixedRenderer = new FixedTableCellRenderer(_dopTable.getTableHeader().getDefaultRenderer());

		TableColumn column = _dopTable.getColumnModel().getColumn(0);
		column.setHeaderValue(_i18n.getString("enabledTblClm"));
		column.setPreferredWidth(60);
		column.setMaxWidth(60);
		column.setResizable(false);
		// Column 0 wraps the JTable's Boolean renderer, so the enabled flag is drawn as a
		// checkbox.
		column.setCellRenderer(new FixedTableCellRenderer(_dopTable.getDefaultRenderer(Boolean.class)));
		column.setHeaderRenderer(fixedRenderer);

		column = _dopTable.getColumnModel().getColumn(1);
		column.setHeaderValue(_i18n.getString("addrTblClm"));
		column.setPreferredWidth(100);
		column.setCellRenderer(new FixedTableCellRenderer(_dopTable.getDefaultRenderer(String.class)));
		column.setHeaderRenderer(fixedRenderer);

		column = _dopTable.getColumnModel().getColumn(2);
		column.setHeaderValue(_i18n.getString("portTblClm"));
		column.setPreferredWidth(60);
		column.setMaxWidth(60);
		column.setCellRenderer(new FixedTableCellRenderer(_dopTable.getDefaultRenderer(String.class)));
		column.setHeaderRenderer(fixedRenderer);
		column.setResizable(false);

		column = _dopTable.getColumnModel().getColumn(3);
		column.setHeaderValue(_i18n.getString("wsPortTblClm"));
		column.setPreferredWidth(110);
		column.setMaxWidth(110);
		column.setResizable(false);
		column.setCellRenderer(new FixedTableCellRenderer(_dopTable.getDefaultRenderer(String.class)));
		column.setHeaderRenderer(fixedRenderer);

		_dopTable.setRowHeight(18);
		_dopTable.getTableHeader().setReorderingAllowed(false);
		// Single selection lets each action treat getSelectedRow as the one row it works on.
		_dopTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_dopTable.setBorder(null);
		_dopTable.setShowGrid(false);
		_dopTable.getSelectionModel().addListSelectionListener(new MyListSelectionListener());

		MyActionListener actionListener = new MyActionListener();

		_upBtn = new JButton();
		if (upImgIcn != null) {
			_upBtn.setIcon(upImgIcn);
			_upBtn.setToolTipText(_i18n.getString("upBtn"));
		} else {
			_upBtn.setText(_i18n.getString("upBtn"));
		}
		// Starts disabled because no row is selected yet; checkSelection turns it on later.
		_upBtn.setEnabled(false);
		_upBtn.addActionListener(actionListener);
		_upBtn.setActionCommand("moveUp");

		_downBtn = new JButton();
		if (downImgIcn != null) {
			_downBtn.setIcon(downImgIcn);
			_downBtn.setToolTipText(_i18n.getString("downBtn"));
		} else {
			_downBtn.setText(_i18n.getString("downBtn"));
		}
		_downBtn.setEnabled(false);
		_downBtn.addActionListener(actionListener);
		_downBtn.setActionCommand("moveDown");

		_addBtn = new JButton(_i18n.getString("addBtn"));
		_addBtn.addActionListener(actionListener);
		_addBtn.setActionCommand("add");

		_editBtn = new JButton(_i18n.getString("editBtn"));
		_editBtn.setEnabled(false);
		_editBtn.addActionListener(actionListener);
		_editBtn.setActionCommand("edit");

		_removeBtn = new JButton(_i18n.getString("removeBtn"));
		_removeBtn.setEnabled(false);
		_removeBtn.addActionListener(actionListener);
		_removeBtn.setActionCommand("remove");

		jPanel1 = new JPanel(new GridLayout(2,1,10,10));
		jPanel1.add(_upBtn);
		jPanel1.add(_downBtn);

		gridBagConstraints = new GridBagConstraints();
		buttonsPanel = new JPanel(new GridBagLayout());
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		buttonsPanel.add(_addBtn, gridBagConstraints);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.insets = new Insets(0, 11, 0, 0);
		buttonsPanel.add(_editBtn, gridBagConstraints);
		gridBagConstraints.gridx = 2;
		gridBagConstraints.insets = new Insets(0, 11, 0, 0);
		buttonsPanel.add(_removeBtn, gridBagConstraints);

		jScrollPane1 = new JScrollPane();
		jScrollPane1.setViewportView(_dopTable);
		jScrollPane1.setBorder(null);
		jScrollPane1.setViewportBorder(null);
		jScrollPane1.getViewport().setBackground(Color.WHITE);
		// Keeps the viewport's default preferred width minus 50 pixels and fixes its preferred
		// height at 120 pixels.
		jScrollPane1.getViewport().setPreferredSize(new Dimension(jScrollPane1.getViewport().getPreferredSize().width-50, 120));
		// Puts the table header into the scroll pane's column header area so it stays visible
		// while rows scroll.
		jScrollPane1.setColumnHeaderView(_dopTable.getTableHeader());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 1.0D;
		gridBagConstraints.fill = GridBagConstraints.BOTH;

		// The table takes all spare space at (0,0); the move buttons sit to its right and the
		// add/edit/remove row sits below it.
		add(jScrollPane1, gridBagConstraints);

		gridBagConstraints.weightx = 0.0D;
		gridBagConstraints.weighty = 0.0D;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 1;

		add(jPanel1, gridBagConstraints);

		gridBagConstraints.insets = new Insets(10, 60, 10, 60);
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx = 0;

		add(buttonsPanel, gridBagConstraints);
	}


	/**
	 * Does the add action.
	 */
	private void doAddAction() {
		ServerDialog sd = new ServerDialog(_parent, _i18n.getString("addDlgTitle"));
		// Pre-fills the dialog with default values for the two ports before it is shown.
		sd.setPort(4748);
		sd.setWebServerPort(80);

		// A row is added only when showDialog returns 1, and it always starts enabled.
		if (sd.showDialog() == 1) {
			Row row = new Row(true, new DirPlacesInfo(sd.getInetHostName(), sd.getPort(), sd.getWebServerPort()));
			if (!_tableModel.contains(row)) {
				_tableModel.addRow(row);
			}
		}
		// Runs whether or not the dialog was confirmed.
		sd.dispose();
	}


	/**
	 * Does the edit action.
	 */
	private void doEditAction() {
		// Relies on checkSelection, which enables edit only when exactly one row is selected, so
		// idx is a valid index.
		int idx = _dopTable.getSelectedRow();
		ServerDialog sd = new ServerDialog(_parent, _i18n.getString("editDlgTitle"));

		// fill the data
		Row row = _tableModel.getRow(idx);
		sd.setInetHostName(row._dopInfo.getInetHostName());
		sd.setPort(row._dopInfo.getPort());
		sd.setWebServerPort(row._dopInfo.getWebServerPort());

		if (sd.showDialog() == 1) {
			// The edited row is always stored as enabled, and updateRow copies it into the
			// existing Row without the contains check that adding uses.
			row = new Row(true, new DirPlacesInfo(sd.getInetHostName(), sd.getPort(), sd.getWebServerPort()));
			_tableModel.updateRow(idx, row);
		}
		sd.dispose();
	}


	/**
	 * Does the remove action.
	 */
	private void doRemoveAction() {
		int idx = _dopTable.getSelectedRow();

		// retrieve data from the row
		Row row = _tableModel.getRow(idx);

		// show a message "are you sure?"
		String[] options = new String[] { _i18n.getString("yes"), _i18n.getString("no") };

		// The no label is passed as the default option, and the message inserts the host name of
		// the row being removed.
		CoreOptionPane cop = new CoreOptionPane(_i18n.getString("remDlgTitle"), _i18n.getString("removeMessage", new String[] { row._dopInfo.getInetHostName() }), _parent, options, options[1]);

		// Removal happens only for the return value 0, which is the position of the yes label in
		// options.
		if (cop.showMessage() == 0) {
			_tableModel.removeRow(idx);
		}
	}


	/**
	 * Does move up action.
	 */
	private void doMoveUpAction() {
		int idx = _dopTable.getSelectedRow();
		// Up is enabled only when idx > 0, so idx - 1 is always a valid index.
		_tableModel.exchangeRows(idx, idx - 1);
		// Moves the selection along with the row; the resulting selection event runs
		// checkSelection for the row's new position.
		_dopTable.getSelectionModel().setSelectionInterval(idx-1, idx-1);
	}


	/**
	 * Does move down action.
	 */
	private void doMoveDownAction() {
		int idx = _dopTable.getSelectedRow();
		// Down is enabled only when idx is below the last index, so idx + 1 stays in range.
		_tableModel.exchangeRows(idx, idx + 1);
		_dopTable.getSelectionModel().setSelectionInterval(idx+1, idx+1);
	}


	/**
	 * A helper class that represents the TableModel class for our JTable.
	 */
	private class MyTableModel extends AbstractTableModel {
		private Vector _dataList;

		public MyTableModel() {
			_dataList = new Vector();
		}


		public int getRowCount() {
			return _dataList.size();
		}


		public int getColumnCount() {
			return 4;
		}


		/**
		 * Column 0 reports Boolean so the JTable shows and edits it as a checkbox; every other
		 * index is treated as text.
		 */
		public Class getColumnClass(int columnIndex) {
			switch (columnIndex) {
				case 0:
					return Boolean.class;
			}
			return String.class;
		}


		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				return true;
			}
			return false;
		}


		/**
		 * Only column 0 can be edited, so only the enabled flag is written back into the Row; this
		 * is how clicking a checkbox moves an entry between the enabled and non-enabled lists.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Row row = (Row)_dataList.get(rowIndex);

			if (columnIndex == 0) {
				row._enabled = (Boolean)aValue;
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		}


		public Object getValueAt(int rowIndex, int columnIndex) {
			Row row = (Row)_dataList.get(rowIndex);

			switch (columnIndex) {
				case 0:
					return row._enabled;

				case 1:
					return row._dopInfo.getInetHostName();

				case 2:
					// Ports are turned into strings to match the String class reported for columns
					// 2 and 3.
					return String.valueOf(row._dopInfo.getPort());

				case 3:
					return String.valueOf(row._dopInfo.getWebServerPort());
			}
			return null;
		}


		public void addRow(Row row) {
			_dataList.add(row);
			// The new row is always appended, so its index is size - 1.
			fireTableRowsInserted(_dataList.size()-1, _dataList.size()-1);
		}


		public Row getRow(int rowIndex) {
			return (Row)_dataList.get(rowIndex);
		}


		public void removeRow(int rowIndex) {
			_dataList.remove(rowIndex);
			fireTableRowsDeleted(rowIndex, rowIndex);
		}


		public boolean contains(Row row) {
			return _dataList.contains(row);
		}


		public void clear() {
			_dataList.clear();
			fireTableDataChanged();
		}


		/**
		 * Changes the stored Row object in place rather than replacing the Vector element.
		 */
		public void updateRow(int rowIndex, Row row) {
			Row rw = (Row)_dataList.get(rowIndex);
			rw._enabled = row._enabled;
			rw._dopInfo = row._dopInfo;
			fireTableRowsUpdated(rowIndex, rowIndex);
		}


		/**
		 * Removes then re-inserts the row, which swaps it with its neighbour when the indices are
		 * adjacent. For rows [A,B,C], exchangeRows(1,0) gives [B,A,C], and exchangeRows(1,2)
		 * removes B to get [A,C] and then inserts it at 2 to give [A,C,B].
		 */
		public void exchangeRows(int rowIndex1, int rowIndex2) {
			Row row = (Row)_dataList.remove(rowIndex1);
			fireTableRowsDeleted(rowIndex1, rowIndex1);
			_dataList.add(rowIndex2, row);
			fireTableRowsInserted(rowIndex2, rowIndex2);
		}
	}
	// end of MyTableModel


	/**
	 * A helper class that represents a JTable row value.
	 */
	private class Row {
		/**
		 * Kept as a Boolean object because getValueAt returns it directly for the checkbox column
		 * and setValueAt stores the edited value unchanged.
		 */
		public Boolean _enabled;
		public DirPlacesInfo _dopInfo;

		public Row(boolean enabled, DirPlacesInfo dopInfo) {
			_enabled = new Boolean(enabled);
			_dopInfo = dopInfo;
		}


		/**
		 * Two rows are equal if both refer to the same DoP.
		 */
		public boolean equals(Object obj) {
			if (obj == null)
				return false;

			if (obj == this)
				return true;

			if (obj instanceof Row) {
				if (((Row)obj)._dopInfo.equals(_dopInfo)) {
					return true;
				}
			}
			return false;
		}
	}
	// end of Row class


	/**
	 * A helper class to implement the ListSelectionListener.
	 */
	private class MyListSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			// Skips the interim events sent while a selection is still being dragged and updates
			// the buttons once, for the final selection.
			if (!e.getValueIsAdjusting()) {
				checkSelection();
			}
		}
	}


	/**
	 * A helper class to implement the ActionListener for buttons.
	 */
	private class MyActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The commands compared here are the ones set on the buttons in initComponents.
			if (e.getActionCommand().equals("add")) {
				doAddAction();
			}
			if (e.getActionCommand().equals("edit")) {
				doEditAction();
			}
			if (e.getActionCommand().equals("remove")) {
				doRemoveAction();
			}
			if (e.getActionCommand().equals("moveUp")) {
				doMoveUpAction();
			}
			if (e.getActionCommand().equals("moveDown")) {
				doMoveDownAction();
			}
		}
	}


	/**
	 * A helper class to fix some cell rendering problems.
	 */
	private class FixedTableCellRenderer implements TableCellRenderer {
		/**
		 * Wrapped renderer; the header uses the header default and the cells use the table default
		 * for their column class.
		 */
		TableCellRenderer _tcr;

		public FixedTableCellRenderer(TableCellRenderer defRenderer) {
			_tcr = defRenderer;
		}


		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Drawing is left to the wrapped renderer, so each cell keeps the default look for its
			// type; only the enabled state of the returned component is set afterwards.
			Component comp = _tcr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// keep the rendered component's enabled state in line with the table's
			comp.setEnabled(!isSelected && table == null || table.isEnabled());
			return comp;
		}
	}
}
