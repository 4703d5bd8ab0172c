/*
 * Sorts the tree table when its header is clicked. The clicked column is recorded in the shared
 * TreeTableSortableColumnList, which flips the direction on a repeat click, and the node tree is
 * then re-sorted in place. Sorting saves the expanded paths and the selection, reorders the
 * children on every level, reloads the model and restores what it saved. It acts only when the
 * table's model is a DTMessagesModel, whose getSortKey supplies the values compared.
 */
package nlk.dtclient.gui.treeTable.sorting;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import nlk.dtclient.gui.treeTable.DTMessagesModel;
import nlk.dtclient.gui.treeTable.JTreeTable;

/**
 * Sorts a tree table by the column whose header is clicked: the children of every node are
 * ordered by their value in that column; a second click turns the order.
 */
public class TreeTableMouseHandler extends MouseAdapter
{
	public TreeTableMouseHandler(JTreeTable treeTable, TreeTableSortableColumnList columns)
	{
		_treeTable = treeTable;
		_columns = columns;
	}

	public void mouseClicked(MouseEvent e)
	{
		int viewColumn = _treeTable.getTableHeader().columnAtPoint(e.getPoint());
		// A click outside any column gives -1 and changes nothing.
		if (viewColumn < 0)
			return;
		// The list keeps model column indexes, so a column that was moved still sorts by its own
		// data.
		int column = _treeTable.convertColumnIndexToModel(viewColumn);
		_columns.columnClicked(column);
		sort();
		// Repainted so the header renderer shows the new sort mark.
		_treeTable.getTableHeader().repaint();
	}

	/** Orders the tree by the list's column and direction, keeping open nodes open. */
	public void sort()
	{
		final int column = _columns.getSortedColumn();
		// Nothing is sorted before any column has been clicked (-1), or when the model is of
		// another type.
		if (column < 0 || !(_treeTable.getTreeTableModel() instanceof DTMessagesModel))
			return;
		final DTMessagesModel model = (DTMessagesModel)_treeTable.getTreeTableModel();
		final boolean asc = _columns.isAscending();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
		List expanded = new ArrayList();
		// These paths stay valid after the reload because the same node objects are put back, only
		// in a different order.
		Enumeration ex = _treeTable.getTree().getExpandedDescendants(new TreePath(root.getPath()));
		while (ex != null && ex.hasMoreElements())
			expanded.add(ex.nextElement());
		TreePath selected = _treeTable.getTree().getSelectionPath();
		sortChildren(root, new Comparator() {
			public int compare(Object a, Object b) {
				int c = model.getSortKey((DefaultMutableTreeNode)a, column)
					.compareTo(model.getSortKey((DefaultMutableTreeNode)b, column));
				// Negating the result reverses the order: a pair that compares as -1 ascending
				// gives 1 descending, so the larger key comes first.
				return asc ? c : -c;
			}
		});
		model.reload();
		for (int i = 0; i < expanded.size(); i++)
			_treeTable.getTree().expandPath((TreePath)expanded.get(i));
		if (selected != null)
			_treeTable.getTree().setSelectionPath(selected);
		// The table then rebuilds its rows from the tree's new order.
		_treeTable.treeStructureChanged();
	}

	private static void sortChildren(DefaultMutableTreeNode node, Comparator c)
	{
		List children = new ArrayList();
		for (int i = 0; i < node.getChildCount(); i++)
			children.add(node.getChildAt(i));
		// Collections.sort is stable, so children with equal keys keep their previous order.
		Collections.sort(children, c);
		node.removeAllChildren();
		for (int i = 0; i < children.size(); i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.get(i);
			node.add(child);
			// The recursion reaches every level; a leaf has no children, which ends it.
			sortChildren(child, c);
		}
	}

	private final JTreeTable _treeTable;
	private final TreeTableSortableColumnList _columns;
}
