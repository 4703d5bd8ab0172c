package nlk.indexer;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * <p>Search results grouped under names (by place, by type...), as a tree: the root holds
 * the name of the grouping, each group is a node under it (in alphabetical order), and
 * the results of the group are its leaves (IdMapCellRenderer user objects).</p>
 */
public class IdMap extends DefaultTreeModel
{
	/**
	 * @param groups for each group name, a Vector of its SearchResults
	 * @param name name of the grouping, shown at the root
	 */
	public IdMap(Hashtable groups, String name)
	{
		super(new DefaultMutableTreeNode(name));
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)getRoot();
		Object[] keys = groups.keySet().toArray();
		// Group names are compared ignoring case, so "alpha" comes before "Beta".
		Arrays.sort(keys, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				return a.toString().compareToIgnoreCase(b.toString());
			}
		});
		for (int i = 0; i < keys.length; i++) {
			DefaultMutableTreeNode group = new DefaultMutableTreeNode(keys[i].toString());
			Vector v = (Vector)groups.get(keys[i]);
			// A group with a null Vector still gets a node, with no leaves.
			if (v != null)
				for (int j = 0; j < v.size(); j++)
					group.add(new DefaultMutableTreeNode(new IdMapCellRenderer((SearchResult)v.elementAt(j)), false));
			root.add(group);
		}
	}

	/** Name of the grouping. */
	public String getName()
	{
		// The grouping's name is the root's user object, set in the constructor.
		return ((DefaultMutableTreeNode)getRoot()).getUserObject().toString();
	}
}
