/*
 * Shows a TreeTableModel as a table whose rows are the visible rows of a JTree, and that JTree
 * also draws the tree column. Adapter turns tree rows into table rows and refreshes them when
 * nodes expand or the model changes. The renderer paints the whole tree shifted, so only one row's
 * slice falls in each cell. The editor forwards clicks in that column to the tree so nodes open
 * and close. ListSelectionSync is the tree's selection model and hands its row-selection model to
 * the table, so both share one selection.
 */
package nlk.dtclient.gui.treeTable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A table whose first column is a tree: the rows are the tree's visible nodes, the other columns
 * their values in the TreeTableModel. Selecting a row selects its node in the tree (getTree()).
 */
public class JTreeTable extends JTable
{
	public JTreeTable(TreeTableModel model)
	{
		super();
		_model = model;
		// Created before the Adapter because the Adapter's constructor registers listeners on
		// _tree and _model; in the other order it would find null fields.
		_tree = new TreeTableCellRenderer(model);
		super.setModel(new Adapter());
		// one selection for both: the table's rows follow the tree's selection
		ListSelectionSync sync = new ListSelectionSync();
		_tree.setSelectionModel(sync);
		// The table uses the tree selection model's own row-selection model, so a row picked in
		// the table and a path picked in the tree are kept in one place.
		setSelectionModel(sync.getListSelectionModel());
		setDefaultRenderer(TreeTableModel.class, _tree);
		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
		setShowGrid(false);
		setIntercellSpacing(new java.awt.Dimension(0, 0));
		// The tree gets the table's row height so tree row n lines up with table row n; the
		// renderer's painting offset and the editor's click forwarding both depend on this.
		setRowHeight(Math.max(getRowHeight(), 18));
		_tree.setRowHeight(getRowHeight());
	}

	public JTree getTree()
	{
		return _tree;
	}

	public TreeTableModel getTreeTableModel()
	{
		return _model;
	}

	/** Rebuilds the rows after the tree's shape changed (e.g. after sorting). */
	public void treeStructureChanged()
	{
		((AbstractTableModel)getModel()).fireTableDataChanged();
	}

	public void setRowHeight(int h)
	{
		super.setRowHeight(h);
		// The null check covers calls made while JTable's constructor runs, before _tree is
		// assigned; the equality check avoids setting the same height again.
		if (_tree != null && _tree.getRowHeight() != h)
			_tree.setRowHeight(h);
	}

	public void setSelectionMode(int mode)
	{
		super.setSelectionMode(mode);
		// Single selection maps to single tree selection; both interval modes map to discontiguous
		// tree selection.
		if (_tree != null)
			_tree.getSelectionModel().setSelectionMode(
				mode == ListSelectionModel.SINGLE_SELECTION ? DefaultTreeSelectionModel.SINGLE_TREE_SELECTION
				                                          : DefaultTreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	}

	/** The table model: one row per visible tree row. */
	private class Adapter extends AbstractTableModel
	{
		Adapter()
		{
			_tree.addTreeExpansionListener(new TreeExpansionListener() {
				// Expanding or collapsing changes which nodes are rows, so the row count and the
				// values of every row below the node shift.
				public void treeExpanded(TreeExpansionEvent e) { fireTableDataChanged(); }
				public void treeCollapsed(TreeExpansionEvent e) { fireTableDataChanged(); }
			});
			_model.addTreeModelListener(new TreeModelListener() {
				public void treeNodesChanged(TreeModelEvent e) { later(); }
				public void treeNodesInserted(TreeModelEvent e) { later(); }
				public void treeNodesRemoved(TreeModelEvent e) { later(); }
				public void treeStructureChanged(TreeModelEvent e) { later(); }
			});
		}

		private void later()
		{
			// Runs after the current event is finished, so the tree's own model listeners have
			// updated its rows before the table reads getRowCount and getPathForRow again.
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() { fireTableDataChanged(); }
			});
		}

		public int getRowCount()
		{
			return _tree.getRowCount();
		}

		public int getColumnCount()
		{
			return _model.getColumnCount();
		}

		public String getColumnName(int c)
		{
			return _model.getColumnName(c);
		}

		public Class getColumnClass(int c)
		{
			return _model.getColumnClass(c);
		}

		public Object getValueAt(int row, int column)
		{
			TreePath p = _tree.getPathForRow(row);
			// A row the tree does not have (for example past its end during a refresh) gives null
			// instead of a failed lookup.
			return p == null ? null : _model.getValueAt(p.getLastPathComponent(), column);
		}

		public boolean isCellEditable(int row, int column)
		{
			// Only the tree column counts as editable, so the table passes its clicks to
			// TreeTableCellEditor; that editor never actually starts an edit.
			return _model.getColumnClass(column) == TreeTableModel.class;
		}
	}

	/** The tree drawn as the renderer of the tree column, one row at a time. */
	private class TreeTableCellRenderer extends JTree implements TableCellRenderer
	{
		TreeTableCellRenderer(TreeTableModel model)
		{
			super(model);
		}

		public void setBounds(int x, int y, int w, int h)
		{
			// Whatever cell bounds the table passes, the tree is placed at y 0 and made as tall as
			// the table, so its rows sit where the table's rows are.
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		public void paint(Graphics g)
		{
			// Shifts the drawing up by the rows above the one being rendered, so that row lands in
			// the cell's area: row 3 with height 18 is drawn 54 pixels higher.
			g.translate(0, -_visibleRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		                                               boolean hasFocus, int row, int column)
		{
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			// Kept for paint, which draws the returned component for this cell.
			_visibleRow = row;
			return this;
		}

		private int _visibleRow;
	}

	/** Passes clicks in the tree column to the tree (to open and close nodes); never edits. */
	private class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor
	{
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c)
		{
			return _tree;
		}

		public Object getCellEditorValue()
		{
			return null;
		}

		public boolean isCellEditable(EventObject e)
		{
			if (e instanceof MouseEvent)
			{
				MouseEvent me = (MouseEvent)e;
				// Only the first column of the tree type receives the click.
				for (int c = 0; c < getColumnCount(); c++)
				{
					if (getColumnClass(c) == TreeTableModel.class)
					{
						Rectangle cell = getCellRect(rowAtPoint(me.getPoint()), c, true);
						// X is made relative to the tree column's left edge; y stays as it is
						// because the tree spans the table from y 0 with matching row heights.
						MouseEvent te = new MouseEvent(_tree, me.getID(), me.getWhen(), me.getModifiers(),
							me.getX() - cell.x, me.getY(), me.getClickCount(), me.isPopupTrigger());
						_tree.dispatchEvent(te);
						break;
					}
				}
			}
			// False stops the table from starting an edit; the click has already reached the tree.
			return false;
		}
	}

	/** Keeps the table's row selection and the tree's path selection the same. */
	private class ListSelectionSync extends DefaultTreeSelectionModel
	{
		ListSelectionSync()
		{
			getListSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// _updating keeps the two directions from feeding each other: the row-model
					// changes caused by addSelectionPath come back to this listener and to
					// resetRowSelection, and both return at once while the flag is set.
					if (_updating)
						return;
					_updating = true;
					try
					{
						clearSelection();
						ListSelectionModel lsm = getListSelectionModel();
						// The tree selection is rebuilt from every selected table row, skipping
						// rows with no path; with rows 1 and 4 selected the loop walks 1 to 4 and
						// adds those two paths, and an empty selection (min -1) skips the loop.
						for (int r = lsm.getMinSelectionIndex(); r >= 0 && r <= lsm.getMaxSelectionIndex(); r++)
						{
							if (lsm.isSelectedIndex(r))
							{
								TreePath p = _tree.getPathForRow(r);
								if (p != null)
									addSelectionPath(p);
							}
						}
					}
					finally
					{
						_updating = false;
					}
				}
			});
		}

		ListSelectionModel getListSelectionModel()
		{
			return listSelectionModel;
		}

		public void resetRowSelection()
		{
			if (_updating)
				return;
			_updating = true;
			try
			{
				// The superclass rewrites the row model from the selected paths; the row events
				// this causes reach the listener above while _updating is set and are ignored
				// there.
				super.resetRowSelection();
			}
			finally
			{
				_updating = false;
			}
		}

		private boolean _updating = false;
	}

	private final TreeTableModel _model;
	private final TreeTableCellRenderer _tree;
}
