package nlk.styleSheets;

import core.base.CoreWnd;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import nlk.base.GraphicalConceptMap;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.exception.ItemNotFoundXcp;

/**
 * The named-styles tab of the style palette: a tree of the current map's style sheet groups and
 * their named style sheets (the style sheets of the ungrouped group sit at the top level). Adding
 * to the tree adds to the map; the tree's popup is the module's "StyleSheetTreePopup".
 */
public class SSPanel extends JPanel
{
	/** The root of the tree. */
	public DefaultMutableTreeNode _top;
	public DefaultTreeModel _model;
	public JTree _tree;

	protected StyleSheetMod _mod;

	public SSPanel(StyleSheetMod mod)
	{
		super(new BorderLayout());
		_mod = mod;
		_top = new DefaultMutableTreeNode("", true);
		// asksAllowsChildren is true, so group nodes show as folders and style sheet nodes show as
		// leaves, whatever their child count.
		_model = new DefaultTreeModel(_top, true);
		_tree = new JTree(_model);
		_tree.setRootVisible(false);
		_tree.setShowsRootHandles(true);
		_tree.setEditable(true);
		// Several items can be selected at once. Cut, copy, save and delete act on all of them;
		// edit and rename need exactly one.
		_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		_tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				updateEnableStates();
			}
		});
		_tree.addMouseListener(new MouseAdapter() {
			// The popup trigger arrives on press on some platforms and on release on others, so
			// both events are checked.
			public void mousePressed(MouseEvent e) { maybePopup(e); }
			public void mouseReleased(MouseEvent e) { maybePopup(e); }
			public void mouseClicked(MouseEvent e) {
				// A double click on a style sheet applies it to the selected map objects.
				if (e.getClickCount() != 2)
					return;
				TreePath p = _tree.getPathForLocation(e.getX(), e.getY());
				if (p != null && p.getLastPathComponent() instanceof SSLeaf) {
					SSLeaf leaf = (SSLeaf) p.getLastPathComponent();
					if (leaf._ss != null)
						_mod.applyStyle(leaf._ss);
					else if (leaf._ssg != null)
						_mod.applyStyleGroup(leaf._ssg);
				}
			}
		});
		add(new JScrollPane(_tree), BorderLayout.CENTER);
	}

	private void maybePopup(MouseEvent e)
	{
		if (!e.isPopupTrigger() || !_tree.isEnabled())
			return;
		TreePath p = _tree.getPathForLocation(e.getX(), e.getY());
		// A right click outside the selection selects only the clicked item, so the popup acts on
		// it; a click inside keeps the multiple selection.
		if (p != null && !_tree.isPathSelected(p))
			_tree.setSelectionPath(p);
		CoreWnd wnd = null;
		if (_mod.getCurrentCMapComponent() != null)
			wnd = _mod.getCurrentCMapComponent().getContainingCoreWnd();
		JPopupMenu menu = _mod._core.createPopup(wnd, null, "StyleSheetTreePopup", _tree);
		// A missing menu, or one with no items, is not shown.
		if (menu != null && menu.getComponentCount() > 0)
			menu.show(_tree, e.getX(), e.getY());
	}

	/** Sets the module's votes for the tree popup from the selection. */
	protected void updateEnableStates()
	{
		TreePath[] paths = _tree.getSelectionPaths();
		// getSelectionPaths gives null, not an empty array, when nothing is selected.
		int n = (paths == null) ? 0 : paths.length;
		boolean oneStyle = false;
		if (n == 1 && paths[0].getLastPathComponent() instanceof SSLeaf)
			oneStyle = ((SSLeaf) paths[0].getLastPathComponent())._ss != null;
		boolean enabled = _tree.isEnabled();
		_mod._enableNewGroup = enabled;
		_mod._enableNewStyle = enabled;
		_mod._enableSaveStyle = enabled && n > 0;
		_mod._enableCut = enabled && n > 0;
		_mod._enableCopy = enabled && n > 0;
		_mod._enableEdit = enabled && n == 1;
		_mod._enableDelete = enabled && n > 0;
		_mod._enableRename = enabled && n == 1;
		// Set default is offered only for a single style sheet, never for a group.
		_mod._enableSetDefault = enabled && oneStyle;
	}

	public void setAllEnabled(boolean b)
	{
		_tree.setEnabled(b);
		// The votes are refreshed so that a disabled tree enables no popup items.
		updateEnableStates();
	}

	/** Rebuilds the tree from the style sheet groups of the current map. */
	public void getStylesFromMap()
	{
		_top.removeAllChildren();
		GraphicalConceptMap gcm = _mod.getCurrentGraphicalConceptMap();
		if (gcm != null) {
			Enumeration groups = gcm.getStyleSheetGroups();
			while (groups.hasMoreElements()) {
				StyleSheetGroup ssg = (StyleSheetGroup) groups.nextElement();
				// The style sheets of both the current and the old ungrouped group go straight
				// under the root, with no group node.
				boolean ungrouped = StyleSheetMod.NO_GROUPED_STYLE_SHEETS.equals(ssg.getName())
					|| StyleSheetMod.NO_GROUPED_STYLE_SHEETS_OLD.equals(ssg.getName());
				DefaultMutableTreeNode parent = _top;
				if (!ungrouped) {
					parent = new SSLeaf(ssg);
					_top.add(parent);
				}
				Enumeration sheets = ssg.getAllStyleSheets();
				while (sheets.hasMoreElements())
					parent.add(new SSLeaf((StyleSheet) sheets.nextElement()));
			}
		}
		// Rows are expanded after the reload. getRowCount is read on every pass, so rows revealed
		// by an expansion are expanded too.
		_model.reload();
		for (int i = 0; i < _tree.getRowCount(); i++)
			_tree.expandRow(i);
	}

	/**
	 * Adds a style sheet to the tree under parent (the root or a group node) at position, and,
	 * when addToMap, to the map's group the parent stands for.
	 */
	public void addStyle(StyleSheet ss, DefaultMutableTreeNode parent, int position, boolean addToMap)
	{
		if (parent == null)
			parent = _top;
		if (addToMap) {
			StyleSheetGroup ssg = groupOf(parent);
			if (ssg != null) {
				try {
					// Added under its own name. When the group already holds that name, the map is
					// left as it is and only the tree gets a node.
					ssg.addStyleSheet(ss.getName(), ss);
				}
				catch (nlk.exception.DuplicateElementXcp e) {
					// already in the group: only the tree needs the node
				}
			}
		}
		SSLeaf leaf = new SSLeaf(ss);
		// An out-of-range position appends, so -1 with three children inserts at 3.
		if (position < 0 || position > parent.getChildCount())
			position = parent.getChildCount();
		// insertNodeInto rather than parent.add, so the model tells the tree about the new node.
		_model.insertNodeInto(leaf, parent, position);
		TreePath p = new TreePath(leaf.getPath());
		_tree.scrollPathToVisible(p);
		_tree.setSelectionPath(p);
	}

	/** Adds a group (with its style sheets) to the tree at position, and to the map when addToMap. */
	public void addStyleGroup(StyleSheetGroup ssg, int position, boolean addToMap)
	{
		if (addToMap) {
			GraphicalConceptMap gcm = _mod.getCurrentGraphicalConceptMap();
			if (gcm != null)
				gcm.addStyleSheetGroup(ssg);
		}
		SSLeaf node = new SSLeaf(ssg);
		Enumeration sheets = ssg.getAllStyleSheets();
		while (sheets.hasMoreElements())
			node.add(new SSLeaf((StyleSheet) sheets.nextElement()));
		if (position < 0 || position > _top.getChildCount())
			position = _top.getChildCount();
		_model.insertNodeInto(node, _top, position);
		_tree.scrollPathToVisible(new TreePath(node.getPath()));
	}

	/** Removes the selected style sheets and groups from the tree and the map. */
	public void removeElements()
	{
		TreePath[] paths = _tree.getSelectionPaths();
		if (paths == null)
			return;
		java.util.Vector leaves = new java.util.Vector();
		for (int i = 0; i < paths.length; i++)
			if (paths[i].getLastPathComponent() instanceof SSLeaf)
				leaves.addElement(paths[i].getLastPathComponent());
		// Paths whose last node is not an SSLeaf are left out.
		_mod.removeStyles(leaves.elements());
	}

	/**
	 * Asks the user for a name not yet used under parent. Returns "cancel" when the user cancels.
	 */
	public String getUserInput(Component parentWnd, String title, String message, String defaultName,
		DefaultMutableTreeNode parent)
	{
		String name = defaultName;
		// Asks until the name is non-blank and free under parent. A blank entry asks again; a used
		// name first shows an error, then asks again with that name filled in.
		while (true) {
			Object o = JOptionPane.showInputDialog(parentWnd, message, title,
				JOptionPane.QUESTION_MESSAGE, null, null, name);
			if (o == null)
				return "cancel";
			name = o.toString().trim();
			if (name.length() == 0)
				continue;
			if (!nameUsed(name, parent))
				return name;
			JOptionPane.showMessageDialog(parentWnd,
				StyleSheetMod._i18nNamedSS.getString("nameInUse"), title, JOptionPane.ERROR_MESSAGE);
		}
	}

	private boolean nameUsed(String name, DefaultMutableTreeNode parent)
	{
		if (parent == null)
			return false;
		for (int i = 0; i < parent.getChildCount(); i++) {
			Object c = parent.getChildAt(i);
			// Compares shown names, so the localized default name counts as used too. Case
			// matters.
			if (c instanceof SSLeaf && name.equals(c.toString()))
				return true;
		}
		return false;
	}

	/** The map's group that a tree node stands for: a group node's own, or the ungrouped group. */
	private StyleSheetGroup groupOf(DefaultMutableTreeNode node)
	{
		// A group node gives its own group; the root or a style sheet node gives the map's
		// ungrouped group, and a map without it gets one.
		if (node instanceof SSLeaf && ((SSLeaf) node)._ssg != null)
			return ((SSLeaf) node)._ssg;
		GraphicalConceptMap gcm = _mod.getCurrentGraphicalConceptMap();
		if (gcm == null)
			return null;
		StyleSheetGroup ssg = gcm.getStyleSheetGroupByName(StyleSheetMod.NO_GROUPED_STYLE_SHEETS);
		// With no group under the current ungrouped name, a group under the old name is taken out
		// and then renamed and put back. With neither, a new empty group is made.
		if (ssg == null) {
			ssg = gcm.getStyleSheetGroupByName(StyleSheetMod.NO_GROUPED_STYLE_SHEETS_OLD);
			try {
				if (ssg == null)
					ssg = new StyleSheetGroup();
				else
					gcm.removeStyleSheetGroup(ssg);
			}
			catch (ItemNotFoundXcp e) {
				// If the removal fails, the group is still renamed and added.
				e.printStackTrace();
			}
			ssg.setName(StyleSheetMod.NO_GROUPED_STYLE_SHEETS);
			gcm.addStyleSheetGroup(ssg);
		}
		return ssg;
	}
}
