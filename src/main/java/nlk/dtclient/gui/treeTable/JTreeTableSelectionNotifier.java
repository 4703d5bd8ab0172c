/*
 * Turns tree selection events into SelectionListener calls. On each change it reads the tree's
 * current selection path and gives every listener either the selected node's user object or
 * allUnselected.
 */
package nlk.dtclient.gui.treeTable;

import java.util.Vector;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Listens to the tree of a JTreeTable and tells its SelectionListeners the user object of the
 * newly selected node, or that nothing is selected.
 */
public class JTreeTableSelectionNotifier implements TreeSelectionListener
{
	public JTreeTableSelectionNotifier(JTreeTable treeTable)
	{
		_treeTable = treeTable;
	}

	public synchronized void addSelectionListener(SelectionListener l)
	{
		// Null and duplicate listeners are ignored.
		if (l != null && !_listeners.contains(l))
			_listeners.add(l);
	}

	public synchronized void removeSelectionListener(SelectionListener l)
	{
		_listeners.remove(l);
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		// When several paths are selected, only the one getSelectionPath returns is reported.
		TreePath p = _treeTable.getTree().getSelectionPath();
		Vector ls;
		synchronized (this)
		{
			// Listeners are called on a copy, so one of them can add or remove listeners while
			// being notified without disturbing the loop.
			ls = new Vector(_listeners);
		}
		for (int i = 0; i < ls.size(); i++)
		{
			SelectionListener l = (SelectionListener)ls.elementAt(i);
			if (p == null)
				l.allUnselected();
			else
			{
				Object node = p.getLastPathComponent();
				// Nodes that are not DefaultMutableTreeNode are passed as they are.
				l.selectionChanged(node instanceof DefaultMutableTreeNode
					? ((DefaultMutableTreeNode)node).getUserObject() : node);
			}
		}
	}

	private final JTreeTable _treeTable;
	private final Vector _listeners = new Vector();
}
