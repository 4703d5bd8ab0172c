package nlk.folderBrowser;

import java.awt.Color;
import java.awt.Component;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree of the Views window. It shows each view node with its icon and label; a node cut to the
 * clipboard (not valid) shows greyed. Several nodes can be selected.
 */
public class FBTree extends JTree {

	private FBHelper _helper;

	public FBTree(TreeModel model, FBHelper helper) {
		super(model);
		_helper = helper;
		setCellRenderer(new ViewNodeRenderer());
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		setRowHeight(0);
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	public FBHelper getFBHelper() {
		return _helper;
	}

	public String convertValueToText(Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		if (value instanceof ViewNode)
			return ((ViewNode) value).getLabel();
		return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
	}

	/** draws a view node: its icon (open or closed), its label, greyed when cut. */
	public static class ViewNodeRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (value instanceof ViewNode) {
				ViewNode vn = (ViewNode) value;
				if (vn.getIcon(expanded) != null)
					setIcon(vn.getIcon(expanded));
				if (!vn.isValid())
					setForeground(Color.GRAY);
				if (vn instanceof HomeFolderNode && !((HomeFolderNode) vn).isEnabled())
					setForeground(Color.GRAY);
			}
			return this;
		}
	}
}
