package nlk.listView.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

import nlk.base.Proposition;

import us.quadenia.swing.TableSorter;

/**
 * Panel with an InsertPropositionPanel on top and the proposition table below it, filling the rest
 * of the space.
 */
public class PropositionPanel extends JPanel
{
	public PropositionPanel()
	{
		initComponents();
	}
	public void initComponents()
	{
		_propTable = new PropositionTable();
		_propTableModel = _propTable.getPropositionTableModel();
		_tableSorterModel = _propTable.getTableSorter();
		_tableSelModel = (DefaultListSelectionModel)
			_propTable.getSelectionModel();
		_propTableScrollPane = new JScrollPane(_propTable);
		_propTableScrollPane.getViewport().setBackground(Color.white);

		_insertPropPanel = new InsertPropositionPanel();

		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// Row 1 takes all of the extra height (weighty 1.0), so the table grows while the insert
		// panel keeps its own height.
		add(_propTableScrollPane, gbc);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		// gridy 0 places the insert panel above the table, even though it is added second.
		gbc.gridy = 0;
		gbc.weighty = 0.0;
		add(_insertPropPanel, gbc);
	}

	/**
	* Adds a proposition to the panel's data model.  Note that
	* the default sorting column does not enforce this proposition
	* to appear at the same position in the table.
	* @param pProp Proposition to be added.
	* @see nlk.base.Proposition
	*/
	public void addProposition(Proposition pProp)
	{
		System.out.println("PropositionPanel :: addProposition ["+pProp+"]");

		// A null proposition is ignored, so no null row can reach the model, where getValueAt
		// would fail on it.
		if (pProp==null)
		{
			return;
		}

		_propTableModel.addProposition(pProp);
	}

	/**
	* Removes a proposition from the panel's data model.
	* @param pProp Propoisition to be removed.
	* @see nlk.base.Proposition
	*/
	public void removeProposition(Proposition pProp)
	{
		if (pProp==null)
		{
			return;
		}

		_propTableModel.removeProposition(pProp);
	}

	/**
	* Notifies the panel of the modification to a Proposition's text.
	* @param pProp Proposition.
	* @see nlk.base.Proposition
	*/
	public void updateProposition(Proposition pProp)
	{
		// No null check is made here, but the model ignores its argument and only refreshes.
		_propTableModel.updateProposition(pProp);
	}

	/**
	* Returns a list of currently selected propositions in the
	* proposition panel.
	*/
	public Vector getSelectedPropositions()
	{
		Vector selPropList = new Vector();

		// Get the minimum and maximum (range) indexes of the
		// first and last selected rows, respectively.  Note:
		// these are most likely NOT model indexes because
		// the TableSorter model supports sorting of the rows
		// by reshuffling the rows in the table model.
		int minIndex = _tableSelModel.getMinSelectionIndex();
		int maxIndex = _tableSelModel.getMaxSelectionIndex();

		int i;
		// With no selection min and max are both -1 and the result is empty. Each view index is
		// mapped through the sorter before the model is read.
		for (i=minIndex; i<=maxIndex; i++)
		{
			if (_tableSelModel.isSelectedIndex(i))
			{
				// Get the model index of the row for
				// the selected Proposition.
				int modelIndex =_tableSorterModel.modelIndex(i);

				// Add the Proposition at the model index.
				selPropList.add(_propTableModel.getPropositionAt(modelIndex));
			}
		}

		return selPropList;
	}

	/**
	* Adds a listener to this panel.
	* @param pListener An instance of ListSelectionListener.
	* @see javax.swing.event.ListSelectionListener
	*/
	public void addSelectionListener(ListSelectionListener pListener)
	{
		_tableSelModel.addListSelectionListener(pListener);
	}

	/**
	* Removes an existing listener from this panel.
	* @param pListener An instance of ListSelectionListener.
	* @see javax.swing.event.ListSelectionListener
	*/
	public void removeSelectionListener(ListSelectionListener pListener)
	{
		_tableSelModel.removeListSelectionListener(pListener);
	}

	private PropositionTable.PropositionTableModel _propTableModel;
	private PropositionTable _propTable;
	private JScrollPane _propTableScrollPane;
	private TableSorter _tableSorterModel;
	private DefaultListSelectionModel _tableSelModel;

	protected InsertPropositionPanel _insertPropPanel;
}
