package nlk.listView.gui;

import core.util.I18N;

import java.awt.Component;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nlk.base.Node;
import nlk.base.Proposition;

import us.quadenia.swing.TableSorter;

/**
 * Table of propositions with three columns, the first concept, the linking phrase and the last
 * concept, each sortable by node label.
 */
public class PropositionTable extends JTable
{
	//------------------------------------------------------------------------
	//------------------------------------------------------------------------

	/**
	* Sorts every column by node label.
	*/
	public static class CustomTableSorter extends TableSorter
	{
		public CustomTableSorter(TableModel pModel)
		{
			super(pModel);
		}

		//-------------------------------------------------------------------------

		public Comparator getComparator(int pColumn)
		{
			// Every column uses the label comparator, which fits because getValueAt returns a Node
			// for all three columns.
			return _comparator;
		}

		//-------------------------------------------------------------------------

		private Comparator _comparator = new Comparator()
		{
			public int compare(Object pObj1, Object pObj2)
			{
				int result = 0;

				// Values other than Node compare as 0, so rows holding them keep no defined order.
				if ((pObj1 instanceof Node)
					&& (pObj2 instanceof Node))
				{
					Node node1 = (Node)pObj1;
					Node node2 = (Node)pObj2;
					String nodeStr1 = node1.getLabel();
					String nodeStr2 = node2.getLabel();

					result =
						String.CASE_INSENSITIVE_ORDER.compare(nodeStr1, nodeStr2);
				}

				return result;
			}
		};
	}

	//------------------------------------------------------------------------

	public PropositionTable()
	{
		initI18N();
		initComponents();
	}

	//------------------------------------------------------------------------

	public PropositionTableModel getPropositionTableModel() { return _propTableModel; }
	public TableSorter getTableSorter() { return _tableSorterModel; }

	//------------------------------------------------------------------------

	protected void initComponents()
	{
		_propTableModel = new PropositionTableModel();
		_tableSorterModel = new CustomTableSorter(_propTableModel);
		// The selection model is created here rather than by a subclass; PropositionPanel casts it
		// to DefaultListSelectionModel.
		_tableSelModel = new DefaultListSelectionModel();

		setModel(_tableSorterModel);
		setSelectionModel(_tableSelModel);
		setColumnSelectionAllowed(false);
		setShowGrid(false);

		// The header drives sorting; reordering is switched off because the headers and renderers
		// rely on fixed column positions.
		_tableSorterModel.setTableHeader(getTableHeader());
		getTableHeader().setReorderingAllowed(false);

		// Add the columns.
		setupColumns();

		// Setup the cell renderer.
		setupCellRenderer();
	}
	protected void setupCellRenderer()
	{
		TableColumnModel colModel = getTableHeader().getColumnModel();

		DefaultTableCellRenderer centRenderer = new DefaultTableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable pTable,
				Object pValue, boolean pIsSelected, boolean pHasFocus, int pRow, int pCol)
			{
				// A centered label renderer is built here, but setupCellRenderer gives every
				// column the math renderer.
				JLabel cellRenderer = new JLabel(pValue.toString());
				cellRenderer.setHorizontalAlignment(JLabel.CENTER);
				if (pIsSelected)
				{
					cellRenderer.setOpaque(true);
					cellRenderer.setBackground(pTable.getSelectionBackground());
					cellRenderer.setForeground(pTable.getSelectionForeground());
				}
				return cellRenderer;
			}
		};

		MathTableCellRenderer mathRenderer = new MathTableCellRenderer();

		colModel.getColumn(0).setCellRenderer(mathRenderer);
		colModel.getColumn(1).setCellRenderer(mathRenderer);
		colModel.getColumn(2).setCellRenderer(mathRenderer);
	}

	//------------------------------------------------------------------------

	protected static synchronized void initI18N()
	{
		// The I18N table is static and is built once for all instances; synchronized keeps two
		// threads from building it twice.
		if (_i18n==null)
			_i18n = new I18N("nlk.listView.encodings.ListViewMod");
	}

	/**
	* Sets the column header texts.
	*/
	private void setupColumns()
	{
		// The first and third columns share one header text, since both hold a concept.
		String headerString = _i18n.getString("PropTable_Header_Concept");
		String headerLPhrase = _i18n.getString("PropTable_Header_LPhrase");

		// The columns are expected to exist already, created automatically from the model's column
		// count of 3 when setModel was called.
		TableColumnModel colModel = getTableHeader().getColumnModel();

		// Column 1 - refers to the first concept.
		colModel.getColumn(0).setHeaderValue(headerString);

		// Column 2 - refers to the linking phrase.
		colModel.getColumn(1).setHeaderValue(headerLPhrase);

		// Column 3 - refers to the second concept.
		colModel.getColumn(2).setHeaderValue(headerString);
	}

	//------------------------------------------------------------------------

	/**
	* This class defines the TableModel for displaying a
	* list of ConceptMap propositions.
	*/
	public static class PropositionTableModel extends AbstractTableModel
	{
		/**
		* Construct a new PropositionTableModel.
		*/
		public PropositionTableModel()
		{
			_propositionList = new Vector();
		}

		//--------------------------------------------------------------------

		public int getRowCount() { return _propositionList.size(); }
		public int getColumnCount() { return 3; }
		public Object getValueAt(int pRow, int pCol)
		{
			Proposition prop = (Proposition)_propositionList.elementAt(pRow);
			// The proposition must supply at least two nodes: nodes[1] is the linking phrase and
			// the last node is the second concept. For a three-node proposition the columns show
			// nodes 0, 1 and 2.
			Node[] nodes = prop.getNodes();
			// linkPhrase is never read.
			String linkPhrase = "";

			if (pCol==0)
			{
				return nodes[0];
			}
			else if (pCol==1)
			{
				return nodes[1];
			}
			else if (pCol==2)
			{
				return nodes[nodes.length-1];
			}
			return null;
		}

		//--------------------------------------------------------------------

		/**
		* Add a proposition to the model's data model.
		*/
		public void addProposition(Proposition pProp)
		{
			// Add the proposition to the list and update the table.
			_propositionList.add(pProp);
			fireTableDataChanged();
		}

		/**
		* Remove a proposition from the model's data model.
		*/
		public void removeProposition(Proposition pProp)
		{
			// Remove the proposition from the list and update the table.
			_propositionList.remove(pProp);
			fireTableDataChanged();
		}

		/**
		* Returns the proposition at the specified position in the list.
		*/
		public Proposition getPropositionAt(int pIndex)
		{
			return (Proposition)_propositionList.elementAt(pIndex);
		}

		/**
		* Notify the list panel that a proposition has been modified
		* and that the list item representing the proposition must
		* be updated.
		*/
		public void updateProposition(Proposition pProp)
		{
			fireTableDataChanged();
		}

		//--------------------------------------------------------------------

		/** List of propositions in the panels model. */
		private Vector _propositionList;
	}

	//------------------------------------------------------------------------
	//------------------------------------------------------------------------

	/** Data model for this object. */
	private PropositionTableModel _propTableModel;

	/** TableSorter model for the table, */
	private TableSorter _tableSorterModel;

	/** The default list selection model for the table. */
	private DefaultListSelectionModel _tableSelModel;

	private static I18N _i18n = null;
}
