package nlk.folderBrowser;

import java.awt.Color;
import java.awt.Component;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree of the Views window. It shows each view node with its icon and label; a node cut to the
 * clipboard (not valid) shows greyed. Several nodes can be selected. The label of a resource or a
 * folder can be edited (Edit > Rename); the new label goes to the module as a
 * ChangeViewNodeLabelEvt of the window, which renames the resource.
 */
public class FBTree extends JTree {

	private FBHelper _helper;

	public FBTree(TreeModel model, FBHelper helper) {
		super(model);
		_helper = helper;
		setCellRenderer(new ViewNodeRenderer());
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		// A row height of 0 makes each row as tall as its renderer wants.
		setRowHeight(0);
		// Without this registration the tree shows no tooltips.
		ToolTipManager.sharedInstance().registerComponent(this);
		setEditable(true);
		// The listener goes on the editor that exists now. An editor set later with setCellEditor
		// would not have it.
		getCellEditor().addCellEditorListener(new CellEditorListener() {
			public void editingStopped(ChangeEvent e) {
				TreePath path = getEditingPath();
				Object value = getCellEditor().getCellEditorValue();
				if (path == null || value == null || !(path.getLastPathComponent() instanceof ViewNode))
					return;
				final ViewNode vn = (ViewNode) path.getLastPathComponent();
				// The label is trimmed, so a label of only spaces counts as empty and is ignored.
				final String label = value.toString().trim();
				final FolderBrowserWnd wnd = (FolderBrowserWnd) SwingUtilities.getAncestorOfClass(
						FolderBrowserWnd.class, FBTree.this);
				// An empty or unchanged label, or a tree outside a FolderBrowserWnd, posts
				// nothing.
				if (label.length() == 0 || label.equals(vn.getLabel()) || wnd == null)
					return;
				// after the editor is gone
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						wnd.postViewNodeLabelChanged(vn, label);
					}
				});
			}

			public void editingCanceled(ChangeEvent e) {
			}
		});
	}

	/** Only the label of a resource or a folder can be edited. */
	public boolean isPathEditable(TreePath path) {
		Object o = path == null ? null : path.getLastPathComponent();
		return o instanceof ResourceNode || o instanceof FolderNode;
	}

	public FBHelper getFBHelper() {
		return _helper;
	}

	public String convertValueToText(Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// The renderer and the editor get their text here, so both show the node's label.
		if (value instanceof ViewNode)
			return ((ViewNode) value).getLabel();
		return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
	}

	/** draws a view node: its icon (open or closed), its label, greyed when cut. */
	public static class ViewNodeRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// Super sets the selection colours first. The icon and the grey foreground then
			// override them.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (value instanceof ViewNode) {
				ViewNode vn = (ViewNode) value;
				if (vn.getIcon(expanded) != null)
					setIcon(vn.getIcon(expanded));
				if (!vn.isValid())
					setForeground(Color.GRAY);
				// Disabled home folders are greyed the same way as cut nodes.
				if (vn instanceof HomeFolderNode && !((HomeFolderNode) vn).isEnabled())
					setForeground(Color.GRAY);
			}
			return this;
		}
	}
}
