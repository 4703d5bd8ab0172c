package nlk.listView.gui;

import core.util.I18N;

import java.awt.Component;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import nlk.base.Node;

import us.quadenia.swing.TableSorter;

/**
* Table for displaying a list of nodes.  The type of columns
* and their order must be specified in a subclass.
*/
public abstract class NodeTable extends JTable
{
	//--------------------------------------------------------------------

	/**
	* Constructs a NodeTable instance with a data model composed
	* of NodeTableModel.
	*/
	public NodeTable()
	{
		// initI18N runs before initComponents so that subclasses can read _i18n while setupColumns
		// builds the headers.
		initI18N();
		initComponents();
	}

	/**
	* Initializes the table's I18N workspace.
	* @see #initComponents
	*/
	protected abstract void initI18N();

	/**
	* Creates and adds table columns to this table's columnModel.
	* The type of columns (number, sequence), their order, and
	* text for their headers must be provided in subclasses.
	*/
	protected abstract void setupColumns();

	/**
	* Get the default table selection model.
	* This selection model is responsible for determining
	* row selection behavior such as multiple or single
	* selection modes.
	*/
	protected abstract DefaultListSelectionModel getTableSelectionModel();

	//--------------------------------------------------------------------

	/**
	* Returns the table's data model.
	*/
	public NodeTableModel getNodeTableModel()
	{
		return _nodeTableModel;
	}

	/**
	* Returns the table's TableSorter.
	*/
	public TableSorter getTableSorter()
	{
		return _tableSorterModel;
	}

	//--------------------------------------------------------------------

	/**
	* @see #initI18N
	*/
	protected void initComponents()
	{
		_nodeTableModel = new NodeTableModel();
		_tableSorterModel = new NodeTableSorter();
		_tableSorterModel.setTableModel(_nodeTableModel);

		// Subclasses choose the selection mode here; NodeListPanel casts this model to
		// DefaultListSelectionModel.
		_tableSelModel = getTableSelectionModel();

		// The table reads the sorter rather than the raw model, so view row indexes have to be
		// passed through modelIndex to reach the node list.
		setModel(_tableSorterModel);
		setSelectionModel(_tableSelModel);
		setColumnSelectionAllowed(false);
		setShowGrid(false);

		// The sorter is attached to the header so that clicks on a column header change the sort.
		_tableSorterModel.setTableHeader(getTableHeader());
		// Column reordering is switched off because the renderers and comparators are tied to
		// fixed column indexes 0, 1 and 2.
		getTableHeader().setReorderingAllowed(false);

		setupColumns();
		setupCellRenderer();
		setRowMargin(2);
	}

	/**
	* Centers the connection count columns and renders the node column
	* with a MathTableCellRenderer.
	*/
	protected void setupCellRenderer()
	{
		// The column indexes below assume that setupColumns has already added at least three
		// columns.
		TableColumnModel colModel = getTableHeader().getColumnModel();

		// A new JLabel is built for each cell, so pValue must not be null or toString throws.
		DefaultTableCellRenderer centRenderer = new DefaultTableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable pTable,
				Object pValue, boolean pIsSelected, boolean pHasFocus, int pRow, int pCol)
			{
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
		// Columns 1 and 2 hold the connection counts from NodeTableModel and are centered.
		colModel.getColumn(1).setCellRenderer(centRenderer);
		colModel.getColumn(2).setCellRenderer(centRenderer);

		MathTableCellRenderer mathRenderer = new MathTableCellRenderer();
		colModel.getColumn(0).setCellRenderer(mathRenderer);
	}

	//--------------------------------------------------------------------

	/**
	* This class defines the TableModel for displaying a
	* list of ConceptMap nodes.  The first column contains
	* the node, the second and third the number of its
	* incoming and outgoing connections.
	*/
	public static class NodeTableModel extends AbstractTableModel
	{
		/**
		* Construct a new NodeTableModel.
		*/
		public NodeTableModel()
		{
			_nodeList = new Vector();
		}

		//--------------------------------------------------------------------

		/**
		* @see javax.swing.table.TableModel#getRowCount
		*/
		public int getRowCount()
		{
			return _nodeList.size();
		}

		/**
		* @see javax.swing.table.TableModel#getColumnCount
		*/
		public int getColumnCount()
		{
			return 3;
		}

		/**
		* @see javax.swing.table.TableModel#getValueAt
		*/
		public Object getValueAt(int pRow, int pCol)
		{
			// The connection counts are found by walking the enumerations each time a cell is
			// painted, which costs time linear in the number of connections.
			Node node = (Node)_nodeList.elementAt(pRow);
			int conCount = 0;
			Enumeration connEnum = null;
			if (pCol==0)
			{
				return node;
			}
			else if (pCol==1)
			{
				connEnum = node.getIncomingConnectionRefs();
				while (connEnum.hasMoreElements())
				{
					conCount++;
					connEnum.nextElement();
				}
				return new Integer(conCount);
			}
			else if (pCol==2)
			{
				connEnum = node.getOutgoingConnectionRefs();
				while (connEnum.hasMoreElements())
				{
					conCount++;
					connEnum.nextElement();
				}
				return new Integer(conCount);
			}
			// Any column other than 0, 1 or 2 yields null.
			return null;
		}

		//--------------------------------------------------------------------

		/**
		* Add a node to the model's data model.
		*/
		public void addNode(Node pNode)
		{
			// Add the node to the list and update the table.
			_nodeList.add(pNode);
			// Firing a full data change makes the sorter and the view rebuild all rows, not only
			// the new one.
			fireTableDataChanged();
		}

		/**
		* Remove a node from the model's data model.
		*/
		public void removeNode(Node pNode)
		{
			// Remove the node from the list and update the table.
			_nodeList.remove(pNode);
			// Vector.remove drops only the first equal element, so a node that was added twice
			// still leaves one row behind.
			fireTableDataChanged();
		}

		/**
		* Returns the node at the specified position in the list.
		*/
		public Node getNodeAt(int pIndex)
		{
			return (Node)_nodeList.elementAt(pIndex);
		}

		/**
		* Notify the list panel that a node has been modified
		* and that the list item representing the node must
		* be updated.
		*/
		public void updateNode(Node pNode)
		{
			// pNode is not used; every row is refreshed.
			fireTableDataChanged();
		}

		//--------------------------------------------------------------------

		/** List of nodes in the panels model. */
		private Vector _nodeList;
	}

	//--------------------------------------------------------------------

	/**
	* TableSorterModel for ordering the display
	* of Nodes in the table.
	*/
	protected class NodeTableSorter extends TableSorter
	{
		/**
		* Constructs a new instance of the class.
		*/
		protected NodeTableSorter()
		{
			super();

			_comparator = new Comparator()
			{
				public int compare(Object pO1, Object pO2)
				{
					int fcmp = 0;
					// When either value is not a Node the comparison returns 0, so those rows are
					// treated as equal.
					if ((pO1 instanceof Node) && (pO2 instanceof Node))
					{
						Node node1 = (Node)pO1;
						Node node2 = (Node)pO2;
						String n1 = node1.getLabel();
						String n2 = node2.getLabel();
						fcmp = String.CASE_INSENSITIVE_ORDER.compare(n1, n2);
					}
					return fcmp;
				}
			};
		}

		//--------------------------------------------------------------------

		/**
		* Connection count columns are sorted numerically,
		* all others by node label.
		*/
		protected Comparator getComparator(int column)
		{
			if (column==1 || column==2)
			{
				// A new comparator is returned on each call; NumberComparator holds no state.
				return new NumberComparator();
			}

			return _comparator;
		}

		//--------------------------------------------------------------------

		/** Comparator used for sorting nodes. */
		private Comparator _comparator;
	}

	//--------------------------------------------------------------------

	private static class NumberComparator implements Comparator
	{
		//------------------------------------------------------------------

		/**
		* @see java.util.Comparator#compare
		*/
		public int compare(Object pO1, Object pO2)
		{
			// Both objects should be one of the following:
			//	1. A numerical value of type string.
			//	2. A numerical value of type integer.
			// If the types don't match, ignore them.
			int n1 = 0, n2 = 0;

			// Values that are neither two Strings nor two Integers leave n1 and n2 at 0 and
			// compare as equal. A non-numeric String makes parseInt throw NumberFormatException.
			if ((pO1 instanceof String) && (pO2 instanceof String))
			{
				n1 = Integer.parseInt((String)pO1);
				n2 = Integer.parseInt((String)pO2);
			}
			else if ((pO1 instanceof Integer) && (pO2 instanceof Integer))
			{
				n1 = ((Integer)pO1).intValue();
				n2 = ((Integer)pO2).intValue();
			}

			// The comparison is easy now that we know
			// we are working with integers only.
			return (n1-n2);
		}
	}

	//--------------------------------------------------------------------

	/** I18N translation workspace. */
	protected I18N _i18n = null;

	/** The nodes shown. */
	protected NodeTableModel _nodeTableModel = null;

	/** The order the nodes are shown in. */
	protected TableSorter _tableSorterModel = null;

	/** The rows selected. */
	protected DefaultListSelectionModel _tableSelModel = null;
}
