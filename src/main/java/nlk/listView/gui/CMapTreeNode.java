/*
 * Wraps a concept-map Node as an outline tree node with a parent link and child tree nodes that
 * mirror its outgoing connections. Construction registers the instance in a Vector stored in the
 * Node's transient data under _KEY, so all tree nodes that show one map node can be found from it.
 * The constructor then calls reset, and each child's constructor calls reset in turn, so the
 * subtree is built recursively. Recursion on cyclic maps stops because targets already on the
 * ancestor chain are skipped. delete unregisters a node and its whole subtree.
 */
package nlk.listView.gui;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Connection;
import nlk.base.Node;

public class CMapTreeNode
{

    public CMapTreeNode(final Node node, final CMapTreeNode parent)
    {
        System.out.println("!!!!!!!!>>>> NEW CMapTreeNode. PArent: " + parent
                + "  .... " + node.getLabel());
        _node = node;
        _parent = parent;
        _children = new Vector();
        addRef();
        reset();
    }

    /** Registers this tree node in the transient data of its concept map node. */
    private void addRef()
    {
        // The Vector is created lazily when the first tree node for a map node registers.
        Vector refV = (Vector) _node.getTrans(_KEY);
        if (refV == null)
        {
            refV = new Vector();
            _node.putTrans(_KEY, refV);
        }
        refV.add(this);
    }

    protected void delete()
    {
        deleteRef();
        for (final Enumeration enu = _children.elements(); enu
                .hasMoreElements();)
        {
            ((CMapTreeNode) enu.nextElement()).delete();
        }
    }

    private void deleteRef()
    {
        final Vector trans = (Vector) _node.getTrans(_KEY);
        if (trans == null)
        {
            // A node that was never registered has nothing to remove.
            return;
        }
        trans.remove(this);
    }

    public Node getNode()
    {
        return _node;
    }

    @Override
    public String toString()
    {
        // Runs of whitespace collapse to one space, e.g. "big\n  cat" shows as "big cat"; the
        // comparator sorts on this form.
        return _node.getLabel().replaceAll("\\s+", " ");
    }

    public Object getParent()
    {
        return _parent;
    }

    protected void setParent(final CMapTreeNode parentNode)
    {
        System.out.println("calling set parent [" + this.toString() + "]: "
                + parentNode.toString() + " ((" + _parent);
        _parent = parentNode;
    }

    /** Adds a child for every outgoing connection not yet present, skipping ancestors. */
    public void reset()
    {
        for (final Enumeration e = _node.getOutgoingConnectionRefs(); e
                .hasMoreElements();)
        {
            final Connection actConn = (Connection) e.nextElement();
            final Node actNode = actConn.getSecondNodeRef();
            // Skipping ancestors ends the recursion on cycles: for A→B→A, B's child list stays
            // without A.
            if (isAncestor(actNode))
            {
                continue;
            }
            boolean inc = false;
            // Compares map nodes by identity, so two connections to the same target produce one
            // child, and children already present are kept rather than rebuilt.
            for (int i = 0; (!inc) && (i < _children.size()); i++)
            {
                if (((CMapTreeNode) _children.elementAt(i)).getNode() == actNode)
                {
                    inc = true;
                }
            }

            if (!inc)
            {
                final CMapTreeNode newNode = new CMapTreeNode(actNode, this);
                _children.add(newNode);
            }

        }
        /*
         * ordena el Vector
         */
        for (final Enumeration enu = _children.elements(); enu
                .hasMoreElements();)
        {
            ((CMapTreeNode) enu.nextElement()).setParent(this);
        }
        // Children are kept in case-insensitive label order after every reset, so indices seen by
        // the tree model can shift after a reset.
        Collections.sort(_children, _comp);
    }

    public boolean isAncestor(final Node node)
    {
        // Starts from the parent, so the node's own map node is not counted as an ancestor.
        CMapTreeNode actParent = _parent;
        while (actParent != null)
        {
            if (actParent.getNode() == node)
            {
                return true;
            }
            actParent = (CMapTreeNode) actParent.getParent();
        }
        return false;
    }

    public CMapTreeNode getChild(final int index)
    {
        return (CMapTreeNode) _children.get(index);
    }

    public int getChildCount()
    {
        return _children.size();
    }

    public int getIndexOfChild(final Object child)
    {
        return _children.indexOf(child);
    }

    private static class CMapTreeNodeComparator implements Comparator
    {

        @Override
        public int compare(final Object o1, final Object o2)
        {
            if (!(o1 instanceof CMapTreeNode) || !(o2 instanceof CMapTreeNode))
            {
                // Pairs that are not both tree nodes compare as equal and keep their relative
                // order in the stable sort.
                return 0;
            }
            final CMapTreeNode c1 = (CMapTreeNode) o1;
            final CMapTreeNode c2 = (CMapTreeNode) o2;
            return String.CASE_INSENSITIVE_ORDER.compare(c1.toString(),
                    c2.toString());

        }

    }

    /**
     * One comparator is shared by all instances; it holds no state.
     */
    private static Comparator _comp = new CMapTreeNodeComparator();
    /**
     * Key under which each map node keeps the Vector of its tree nodes; CMapOutlineTreeModel reads
     * the same Vector.
     */
    public final static String _KEY = "_LOI_KEY_";

    // ////////// private variables
    private Node _node;
    private CMapTreeNode _parent;
    private Vector _children;
}
