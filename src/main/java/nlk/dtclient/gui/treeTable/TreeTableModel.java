package nlk.dtclient.gui.treeTable;

import javax.swing.tree.TreeModel;

/**
 * A tree whose nodes also have values in columns; column 0 shows the tree itself.
 */
public interface TreeTableModel extends TreeModel
{
	public int getColumnCount();

	public String getColumnName(int column);

	/**
	 * The column that returns TreeTableModel.class is drawn as the tree.
	 */
	public Class getColumnClass(int column);

	public Object getValueAt(Object node, int column);
}
