package nlk.listView.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionListener;

import nlk.base.Node;

import us.quadenia.swing.TableSorter;

/**
 * Panel that shows a NodeTable in a scroll pane and maps selected view rows back to the nodes in
 * the table's model.
 */
public class NodeListPanel extends JPanel
{
	//--------------------------------------------------------------------

	public NodeListPanel(NodeTable pPropTable)
	{
		_nodeTable = pPropTable;
		initComponents();
	}
	public void initComponents()
	{
		// The model, sorter and selection model are all taken from the table, so the panel and the
		// table always share one set of them.
		_nodeTableModel = _nodeTable.getNodeTableModel();
		_tableSorterModel = _nodeTable.getTableSorter();
		// The cast needs the table's selection model to be a DefaultListSelectionModel, which
		// NodeTable.initComponents installs from getTableSelectionModel.
		_tableSelModel = (DefaultListSelectionModel) _nodeTable.getSelectionModel();

		// The table is placed in a scroll pane so that its header is shown and long lists scroll.
		_nodeTableScrollPane = new JScrollPane(_nodeTable);
		_nodeTableScrollPane.getViewport().setBackground(Color.white);

		setLayout(new BorderLayout());
		add(_nodeTableScrollPane, BorderLayout.CENTER);

		setVisible(true);
	}

	//--------------------------------------------------------------------

	/**
	* @see java.awt.Component#getPreferredSize
	*/
	public Dimension getPreferredSize()
	{
		// A preferred height of 0 leaves the height to the BorderLayout of the container, while
		// the width asks for 100 pixels.
		return new Dimension(100, 0);
	}
	/**
	 * Returning the preferred size lets the panel shrink to a width of 100 and no further.
	 */
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	//--------------------------------------------------------------------

	/**
	* Adds a node to the panel's data model.
	* @param pNode Node to be added.
	* @see nlk.base.Node
	*/
	public void addNode(Node pNode)
	{
		_nodeTableModel.addNode(pNode);
	}

	/**
	* Removes a node from the panel's data model.
	* @param pNode Node to be removed.
	* @see nlk.base.Node
	*/
	public void removeNode(Node pNode)
	{
		_nodeTableModel.removeNode(pNode);
	}

	/**
	* Notifies the panel of the modification to a Node's text.
	* @param pNode Modified node.
	* @param pOldText Old node text.
	* @see nlk.base.Node
	*/
	public void updateNode(Node pNode, String pOldText)
	{
		// pOldText is not used, because the model refreshes every row.
		_nodeTableModel.updateNode(pNode);
	}

	//--------------------------------------------------------------------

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

	/**
	* Returns the currently selected nodes.
	*/
	public Vector getSelectedNodes()
	{
		// When nothing is selected both indexes are -1, the loop does not run and an empty Vector
		// is returned.
		Vector selNodeList = new Vector();

		// Get the minimum and maximum (range) indexes of the
		// first and last selected rows, respectively.  Note:
		// these are most likely NOT model indexes because
		// the TableSorter model supports sorting of the rows
		// by reshuffling the rows in the table model.
		int minIndex = _tableSelModel.getMinSelectionIndex();
		int maxIndex = _tableSelModel.getMaxSelectionIndex();

		int i;
		// Only the rows between the first and last selected row are scanned, so a selection of
		// rows 2 and 500 checks 499 rows.
		for (i=minIndex; i<=maxIndex; i++)
		{
			// In a non-contiguous selection the unselected rows inside the range are skipped.
			if (_tableSelModel.isSelectedIndex(i))
			{
				// Get the model index of the row for
				// the selected Node.
				int modelIndex =_tableSorterModel.modelIndex(i);

				// Add the node at the model index.
				selNodeList.add(_nodeTableModel.getNodeAt(modelIndex));
			}
		}

		return selNodeList;
	}

	//--------------------------------------------------------------------

	private NodeTable.NodeTableModel _nodeTableModel;
	private NodeTable _nodeTable;
	private JScrollPane _nodeTableScrollPane;
	private TableSorter _tableSorterModel;
	private DefaultListSelectionModel _tableSelModel;
}
