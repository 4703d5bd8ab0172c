package nlk.indexer;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * Shows the tree of an IdMap (search results grouped under names), all groups open.
 */
public class IdMapPanel extends JPanel
{
	public IdMapPanel(IdMap idMap)
	{
		super(new BorderLayout());
		setBackground(Color.white);
		_tree = new JTree(idMap);
		_tree.setRootVisible(true);
		// getRowCount grows as rows open, so groups revealed by opening the root are opened too.
		for (int i = 0; i < _tree.getRowCount(); i++)
			_tree.expandRow(i);
		add(_tree, BorderLayout.CENTER);
	}

	public JTree getTree() { return _tree; }

	protected JTree _tree;
}
