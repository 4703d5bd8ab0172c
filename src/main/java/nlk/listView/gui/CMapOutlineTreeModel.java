/*
 * Shows a ConceptMap as an outline tree for Swing: an artificial string root whose children are
 * tree nodes for concepts without incoming connections, and below them CMapTreeNode objects that
 * follow outgoing connections. Questions about the artificial root are answered from
 * _rootChildren; questions about any other node are passed to that CMapTreeNode. The map-event
 * handlers find the tree nodes that show a map node through the Vector kept in its transient data
 * under CMapTreeNode._KEY. They rebuild or unlink those subtrees and then fire TreeModelEvents to
 * the registered listeners. The root is recognised by identity (==) everywhere, so _treeRoot must
 * stay the one object created in the constructor.
 */
package nlk.listView.gui;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Node;

public class CMapOutlineTreeModel implements TreeModel
{

    public CMapOutlineTreeModel(final ConceptMap cmap)
    {
        _cmap = cmap;
        _listeners = new Vector();
        _rootChildren = new Vector();
        // new String yields an object distinct from any interned "root" literal, which keeps the
        // identity checks against _treeRoot unambiguous.
        _treeRoot = new String("root");
        // The root level is built once from the map's current concepts; later changes reach it
        // only through the event handlers below.
        _rootChildren.addAll(getCMapRootNodes());
    }

    @Override
    public void addTreeModelListener(TreeModelListener l)
    {
        log("addTreeModelListener()");
        // A listener added twice is stored once, so it receives each event once.
        if (!_listeners.contains(l))
        {
            _listeners.add(l);
        }
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l)
    {
        log("removeTreeModelListener()");
        _listeners.remove(l);
    }

    @Override
    public Object getChild(Object parent, int index)
    {
        // Any parent other than the root must be a CMapTreeNode, or the cast throws
        // ClassCastException.
        if (parent == _treeRoot)
        {
            return _rootChildren.elementAt(index);
        }
        return ((CMapTreeNode) parent).getChild(index);
    }

    @Override
    public int getChildCount(Object parent)
    {
        if (parent == _treeRoot)
        {
            return _rootChildren.size();
        }
        return (((CMapTreeNode) parent).getChildCount());
    }

    @Override
    public int getIndexOfChild(Object parent, Object child)
    {
        if (parent == _treeRoot)
        {
            return _rootChildren.indexOf(child);
        }
        return (((CMapTreeNode) parent).getIndexOfChild(child));
    }

    @Override
    public Object getRoot()
    {
        return _treeRoot;
    }

    @Override
    public boolean isLeaf(Object node)
    {
        if (node == _treeRoot)
        {
            return false;
        }
        // Leaf status comes from the map node's outgoing connections, not from the children built.
        // A node whose every target is one of its ancestors therefore reports non-leaf with zero
        // children.
        return !(((CMapTreeNode) node).getNode().getOutgoingConnectionRefs()
                .hasMoreElements());
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue)
    {
        log("valueForPathChanged [WARNING: NOT IMPLEMENTED!!!!]");
        /* ToDo */
    }

    // ////////// CMAP event handlers

    public void nodeAdded(final Node node)
    {
        log("nodeAdded:" + node.getLabel());
        // A node with no incoming connections becomes a new top-level entry appended at the end,
        // so with 3 root children before, the inserted event carries index 3.
        if (isRootNode(node))
        {
            final CMapTreeNode newNode = new CMapTreeNode(node, null);
            _rootChildren.add(newNode);
            final Object[] path = { _treeRoot };
            final int[] index =
            { _rootChildren.size() - 1 };
            final Object[] child =
            { newNode };
            final TreeModelEvent event = new TreeModelEvent(this, path, index,
                    child);
            for (final Enumeration e = _listeners.elements(); e
                    .hasMoreElements();)
            {
                ((TreeModelListener) e.nextElement()).treeNodesInserted(event);
            }

        }
        else
        {
            // Otherwise every tree node that shows a source of this node's incoming connections is
            // reset, which adds the new node as its child; no event is fired on this path.
            for (final Enumeration e = node.getIncomingConnectionRefs(); e
                    .hasMoreElements();)
            {
                final Connection connection = (Connection) e.nextElement();
                final Vector newNodes = (Vector) connection.getFirstNodeRef()
                        .getTrans(CMapTreeNode._KEY);
                if (newNodes != null)
                {
                    for (int i = 0; i < newNodes.size(); i++)
                    {
                        ((CMapTreeNode) newNodes.get(i)).reset();
                    }
                }
            }

        }
    }

    public void nodeTextChanged(final Node node, final String old)
    {
        final Vector v = (Vector) node.getTrans(CMapTreeNode._KEY);
        if (v != null)
        {
            for (int i = 0; i < v.size(); i++)
            {
                // The path minus its last element is the parent's path, e.g. [root, A, B] for B
                // becomes [root, A]. The event therefore reports that A's children changed.
                Vector path = getPathToRoot((CMapTreeNode) v.elementAt(i));
                path.remove(path.size() - 1);
                final TreeModelEvent event = new TreeModelEvent(this,
                        path.toArray());
                for (final Enumeration e = _listeners.elements(); e
                        .hasMoreElements();)
                {
                    ((TreeModelListener) e.nextElement())
                            .treeNodesChanged(event);
                }
            }
        }
    }

    public void connectionAdded(final Connection connection)
    {
        System.out.println("Connection ADDED :::: "
                + connection.getFirstNodeRef().getLabel() + "-->"
                + connection.getSecondNodeRef().getLabel());
        // Root entries for the target, which now has an incoming connection, are removed and
        // unregistered first. The reset in updateTree then only adds the target under the source's
        // tree nodes.
        makeRootConsistent();
        updateTree(connection.getFirstNodeRef());
        // Read after updateTree, so this Vector also holds the tree nodes just created under the
        // source, and each one builds its own children.
        final Vector subTrees = (Vector) connection.getSecondNodeRef()
                .getTrans(CMapTreeNode._KEY);

        for (final Enumeration enu = subTrees.elements(); enu.hasMoreElements();)
        {
            ((CMapTreeNode) enu.nextElement()).reset();
        }
    }

    public void connectionRemoved(final Connection connection)
    {
    }

    public void nodeRemoved(final Node node)
    {
        // Cloned because treeNode.delete() removes entries from the node's own transient Vector,
        // which would otherwise change while being enumerated.
        final Vector treesToBeRemoved = (Vector) ((Vector) node
                .getTrans(CMapTreeNode._KEY)).clone();

        for (final Enumeration enu = treesToBeRemoved.elements(); enu
                .hasMoreElements();)
        {
            final CMapTreeNode treeNode = (CMapTreeNode) enu.nextElement();
            final Vector path = getPathToRoot(treeNode);
            // Dropping the node itself leaves the path of its parent, as treeNodesRemoved expects.
            if (path.size() > 1)
            {
                path.remove(path.size() - 1);
            }
            final Object[] pathArrays = path.toArray();
            final Object parent = treeNode.getParent() != null ? treeNode
                    .getParent() : _treeRoot;
            System.out.println("getting the index:: " + treeNode.getParent()
                    + " -- " + treeNode.toString());
            // The index is taken before the node leaves _rootChildren; afterwards indexOf would
            // return -1.
            final int[] indices =
            { getIndexOfChild(parent, treeNode) };
            if (parent == _treeRoot)
            {
                _rootChildren.remove(treeNode);
            }
            final TreeModelEvent event = new TreeModelEvent(this, pathArrays,
                    indices, null);
            for (final Enumeration e = _listeners.elements(); e
                    .hasMoreElements();)
            {
                ((TreeModelListener) e.nextElement()).treeNodesRemoved(event);
            }
            // Unregistering happens after listeners are told, and covers the whole subtree below
            // the removed tree node.
            treeNode.delete();

        }
    }

    // ////////// Other stuff

    private void updateTree(final Node node)
    {
        // Each tree node of the source is reset to pick up the new child. A structure-changed
        // event is then fired on its full path, including the node itself.
        final Vector v = (Vector) node.getTrans(CMapTreeNode._KEY);

        for (int i = 0; i < v.size(); i++)
        {
            final CMapTreeNode clppedNode = (CMapTreeNode) v.elementAt(i);
            clppedNode.reset();
            final Object[] path = getPathToRoot((CMapTreeNode) clppedNode)
                    .toArray();
            final TreeModelEvent event = new TreeModelEvent(this, path);
            for (final Enumeration e = _listeners.elements(); e
                    .hasMoreElements();)
            {
                ((TreeModelListener) e.nextElement()).treeStructureChanged(event);
            }
        }
    }

    /** Removes from the root level every node that has gained incoming connections. */
    private void makeRootConsistent()
    {

        // i counts positions in the list as it was before removal, so the event gets the original
        // indices in ascending order. With [A, B, C] where A and C gained incoming connections,
        // indices are {0, 2}.
        int i = 0;
        final Vector remIndices = new Vector();
        for (final Iterator iter = _rootChildren.iterator(); iter.hasNext(); i++)
        {
            final CMapTreeNode actChild = (CMapTreeNode) iter.next();
            if (!isRootNode(actChild.getNode()))
            {
                iter.remove();
                remIndices.add(new Integer(i));
                // Unregisters the removed subtree from the transient Vectors so later handlers no
                // longer find it.
                actChild.delete();
            }
        }

        final int[] indices = new int[remIndices.size()];
        for (int j = 0; j < remIndices.size(); j++)
        {
            indices[j] = ((Integer) remIndices.elementAt(j)).intValue();

        }
        final Object[] path =
        { _treeRoot };
        // Fired even when nothing was removed, with an empty index array.
        final TreeModelEvent event = new TreeModelEvent(this, path, indices,
                null);
        for (final Enumeration enu = _listeners.elements(); enu
                .hasMoreElements();)
        {
            ((TreeModelListener) enu.nextElement()).treeNodesRemoved(event);
        }

    }

    /**
     * Recurses up the parent chain and returns [_treeRoot, top-level node, ..., ref], always at
     * least two elements. For C under B under top-level A the result is [root, A, B, C].
     */
    protected Vector getPathToRoot(final CMapTreeNode ref)
    {
        if (ref.getParent() == null)
        {
            final Vector v = new Vector();
            v.add(_treeRoot);
            v.add(ref);
            return v;
        }
        final Vector vTmp = getPathToRoot((CMapTreeNode) ref.getParent());
        vTmp.add(ref);
        return vTmp;
    }

    /**
     * returns whether a node is a Root node.
     *
     * @param n
     *            the node to check.
     */
    protected boolean isRootNode(final Node n)
    {
        // A node counts as a root while it has no incoming connections; the handlers re-check this
        // after each map change.
        return !n.getIncomingConnectionRefs().hasMoreElements();
    }

    private Vector getCMapRootNodes()
    {
        final Vector v = new Vector();
        for (final Enumeration e = _cmap.getConceptRefs(); e.hasMoreElements();)
        {
            // Only concepts are scanned, and each qualifying one gets a tree node with no parent;
            // its constructor builds the subtree below it.
            final Concept c = (Concept) e.nextElement();
            if (!c.getIncomingConnectionRefs().hasMoreElements())
            {
                v.add(new CMapTreeNode(c, null));
            }
        }
        return v;
    }

    private void log(final String s)
    {
        System.out.println("[CMapOutlineTreeModel] " + s);

    }

    // ////////// private variables

    private Vector _listeners;
    /**
     * Top-level CMapTreeNodes in display order: sorted by nothing, appended as found or added.
     */
    private Vector _rootChildren;
    private ConceptMap _cmap;
    private Object _treeRoot;

} // end of class CMapOutlineTreeModel
