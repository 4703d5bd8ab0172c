/*
 * Shows a concept map as a Swing tree: top-level entries are map nodes with no incoming
 * connections, and children follow outgoing connections, so one map node can appear in several
 * tree nodes. Each map node keeps a Vector of every tree node that shows it, stored under
 * PropositionTreeNode.PROP_TREE_NODE_KEY, and the edit methods use that vector to find entries to
 * add, move or remove. initialize must run first: it builds the upper levels and registers the
 * tree as its own expansion listener, so deeper levels are added as rows open. Every insertion
 * goes through addChildNode, which keeps siblings in case-insensitive label order.
 */
package nlk.listView.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.Proposition;
import nlk.util.nodeTextHandlers.TextDrawHandler;

public class PropositionTree extends JTree implements TreeExpansionListener {

    public PropositionTree(DefaultTreeModel model) {
        super(model);
        _model = model;

        // A row height of zero lets each row take the renderer's preferred height, which matters
        // because the renderer can return a drawing component instead of a text label.
        setRowHeight (0);
        setCellRenderer(new PropTreeCellRenderer());
        setDoubleBuffered (true);
        setRootVisible(false);
        setShowsRootHandles(true);
        setScrollsOnExpand(false);
    }

    /**
     * Adds one more level below the expanded node by calling addChildren(child, true) on each of
     * its children. Entries that already exist are skipped, so expanding the same row again adds
     * nothing.
     */
    public synchronized void treeExpanded (TreeExpansionEvent le) {

        DefaultMutableTreeNode t =
                (DefaultMutableTreeNode) le.getPath().getLastPathComponent();

        Enumeration en = t.children();
        while (en.hasMoreElements())
            addChildren ((PropositionTreeNode) en.nextElement(), true);
    }

    public synchronized void treeCollapsed(TreeExpansionEvent le) {}

    public synchronized void initialize(ConceptMap cMap) {

        log ("initialize");

        // Each root concept gets exactly one top-level entry here, registered in its control
        // vector.
        Vector rootNodes = getRootNodes (cMap);
        PropositionTreeNode rootNode, childNode;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) _model.getRoot();
        Enumeration en = rootNodes.elements();
        while (en.hasMoreElements ()) {
            rootNode = new PropositionTreeNode ((Node)en.nextElement());
            addChildNode (root, rootNode);
            addToControlVector (rootNode);
        }
        // Makes each new top-level entry visible before its subtree exists.
        expandChildren (root);
        Enumeration children = root.children();
        while (children.hasMoreElements ()) {
            childNode = (PropositionTreeNode) children.nextElement();
            // With deep set to true, each top-level entry gets its children and grandchildren.
            addChildren (childNode, true);
        }

        // The listener is registered before expandLevel, so the expansions expandLevel causes
        // reach treeExpanded and add the deeper levels as they open.
        addTreeExpansionListener (this);
        // Level 5 makes children visible at six depths below the hidden root: the recursion runs
        // at levels 5, 4, 3, 2, 1 and 0, and stops recursing at 0.
        expandLevel (5);
        // The scrolls above may leave the view anywhere, so this returns it to the top-left
        // corner.
        scrollRectToVisible (new Rectangle(0, 0, 0, 0));
    }


    /**
     * Adds each node of the proposition in order through addNode, so a node is not added again
     * under a parent that already shows it.
     */
    public synchronized void addProposition(Proposition prop) {
        Node[] propNodes = prop.getNodes();
        for (int i = 0; i < propNodes.length ; i++)
            addNode (propNodes[i]);
    }

    public synchronized void removeProposition (Proposition prop){

        Node[] propNodes = prop.getNodes();

		/* remember all nodes that are part of this proposition in a separate
		 * Vector array. Each element of the array contains the relevant
		 * vector of tree nodes
		 */
        Vector[] nodes = new Vector[propNodes.length];
        // These are the live vectors that getControlVector stores, not copies, so nodes[i-1]
        // reflects removals made while handling later positions.
        for (int i = 0; i < propNodes.length; i++)
            nodes [i] = getControlVector (propNodes [i]);

        Node propNode;
        DefaultMutableTreeNode treeNode;
        Vector ctrlVector;
        Vector allChildElements;

        // Works from the last node of the proposition back to the first, so a later node's leaves
        // are handled before the node they hang under.
        for (int i = propNodes.length - 1; i >= 0; i-- ) {
            propNode = propNodes[i];

            ctrlVector = getControlVector (propNode);
            // Iterates over a clone because remove() and addNode below both change ctrlVector
            // during the loop.
            allChildElements = (Vector)ctrlVector.clone();
            Enumeration en = allChildElements.elements();

            while (en.hasMoreElements ()) {
                treeNode = (DefaultMutableTreeNode) en.nextElement();

                // Only leaf entries are taken down; an entry that still has children stays in
                // place.
                if (treeNode.getChildCount() == 0) {
					// break down nodes from right to left
                    if (i == 0) {
                        _model.removeNodeFromParent (treeNode);
                        ctrlVector.remove(treeNode);
                        // Re-adding places the node wherever its remaining connections still put
                        // it, which may be the top level.
                        addNode (propNodes[i]);
                    } else if (i > 0) {
						// break down only if the preceding node has treeNode as a parent
                        if (nodes[i-1].contains(treeNode.getParent())) {
                            _model.removeNodeFromParent (treeNode);
                            ctrlVector.remove(treeNode);
                            addNode (propNodes[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts the node everywhere its connections place it, then drops any top-level copy of it
     * once the node has a parent.
     */
    public synchronized void addNode(Node node) {
        Vector naH = new Vector(); // ancestors hierarchy
        Vector neH = new Vector(); // excluded parents

        addNode (node, naH, neH);

        /* refetch incoming connections and check if there are
		 * parents !root in the tree for all control Vector elements.
		 * If those elements are children of root, remove them from control
		 * vector node and from the tree model
		 */
        Vector propToCV = new Vector();

        Connection conn;
        Node parent;
        Enumeration incomingConns = node.getIncomingConnectionRefs();
        while (incomingConns.hasMoreElements()) {
            conn = (Connection) incomingConns.nextElement();
            parent = conn.getFirstNodeRef();
            if (!propToCV.contains (parent))
                propToCV.add(parent);
        }

        Vector allControlNodes = new Vector();
        DefaultMutableTreeNode pValNode;

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) _model.getRoot();
        Enumeration en = getControlVector(node).elements();

        while (en.hasMoreElements()) {
            pValNode = (DefaultMutableTreeNode)en.nextElement();

            // A top-level copy is removed only when the node has at least one incoming connection,
            // because it is then shown under its parents instead.
            if (pValNode.getParent() == root) {
                if (!propToCV.isEmpty()) {
                    _model.removeNodeFromParent (pValNode);
                    allControlNodes.add(pValNode);
                }
            }
        }
        // Removal happens after the loop so that the enumeration over the control vector is not
        // changed while it runs.
        getControlVector(node).removeAll (allControlNodes);
    }

    /**
     * Places the node under every tree entry of each parent, adding missing parents first, then
     * repeats this for the targets of its outgoing connections. ancestors holds the map nodes on
     * the current recursion path; excludeParents lists tree entries that must not receive the
     * node.
     */
    protected synchronized void addNode(
            Node node,
            Vector ancestors,
            Vector excludeParents) {

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) _model.getRoot();
        PropositionTreeNode reparentNode = null, newParent, newChild;
        Vector ctrlVector = getControlVector (node);

        // Stops recursion on cycles: for A→B→A, the second visit to A returns here.
        if (ancestors.contains (node))
            return;

        // Each call extends its own copy, so sibling branches do not see each other's paths.
        Vector curAncestors = (Vector) ancestors.clone();
        curAncestors.add (node);

        Enumeration incomingConns = node.getIncomingConnectionRefs();
        Node parent, child;
        Connection conn;

        // A node with no incoming connections belongs at the top level, once.
        if (! incomingConns.hasMoreElements()) {
            if (!isAlreadyChild (root, node)) {
                newChild = new PropositionTreeNode (node);
                addChildNode (root, newChild);
                ctrlVector.add (newChild);
                scrollPathToVisible (new TreePath (newChild.getPath()));
            }

        } else {
			/* possible up reparent
			 * 1. previous ctrl vector size = 1
			 * 2. Previous element is child of root
			 */
            boolean isUpReparent = false;
            // When the node is shown exactly once, at the top level, the first allowed parent
            // takes over that existing entry and its subtree instead of getting a new copy.
            if (ctrlVector.size () == 1) {
                reparentNode = (PropositionTreeNode) ctrlVector.get (0);
                if (root.isNodeChild (reparentNode))
                    isUpReparent = true;
            }

            while (incomingConns.hasMoreElements()) {
                conn = (Connection) incomingConns.nextElement();
                parent = conn.getFirstNodeRef();

                // This is the stored vector itself, so after the recursive addNode below it
                // already holds the parent's new entries.
                Vector newParents = getControlVector(parent);

                if (newParents.isEmpty())
                    addNode (parent, curAncestors, new Vector());

                for (int j = 0; j <  newParents.size(); j++) {
                    newParent = (PropositionTreeNode) newParents.elementAt (j);

                    if (excludeParents.contains (newParent))
                        continue;

                    if (isUpReparent) {
                        setNewParent (reparentNode, newParent);
                        // Returning here skips the remaining parents and the outgoing-connection
                        // pass.
                        return;
                    }

                    if (!isAlreadyChild (newParent, node)) {
                        newChild = new PropositionTreeNode (node);
                        addChildNode (newParent, newChild);
                        ctrlVector.add(newChild);
                        scrollPathToVisible (new TreePath (newChild.getPath()));
                    }
                }
            }
            // Each child is re-added so that it also appears under the node's new entries.
            Enumeration outgoingConns = node.getOutgoingConnectionRefs();

			// do nothing if there is no outgoing connection
            while (outgoingConns.hasMoreElements ()) {
                conn = (Connection) outgoingConns.nextElement();
                child = conn.getSecondNodeRef();

                boolean changedParents = false;

				// remember all parents that have to be reparented to
				// the new node
                Vector reparentParents = new Vector();

                for (int i = 0; i < ctrlVector.size(); i++) {
                    PropositionTreeNode pNodeVal =
                            (PropositionTreeNode) ctrlVector.get(i);

					/*
					 * check if the new node is in between an
					 * old child/parent relation and therefore needs
					 * to be reinserted as a child node from the old
					 * parent
					 */
                    if (isAncestor (pNodeVal, child))
                        reparentParents.add(pNodeVal);
                }

                addNode (child, curAncestors, reparentParents);
            }
        }
    }

    /**
     * Removes every entry of the node and takes its subtrees out with it, except for children that
     * would be left with no other place in the tree.
     */
    public synchronized void removeNode(Node node) {

        DefaultMutableTreeNode root = (DefaultMutableTreeNode) _model.getRoot();

		/* all tree nodes that represent this node
		 */
        Vector ctrlVector = getControlVector (node);
        // iterate over a copy, removeFromControlVector shrinks the control vector
        Vector assocNodes = (Vector) ctrlVector.clone();
        PropositionTreeNode assocNode, childNode;
        Enumeration children;

        for (int i = 0; i < assocNodes.size(); i++) {
            assocNode = (PropositionTreeNode) assocNodes.get(i);

			// children with fewer than 2 incoming connections
			// are attached to root
			children = Collections.enumeration(Collections.list(assocNode.children()));

			/*
			 * check all children of assocNode if they need to be reparented and reparent
			 * them if necessary.
			 */
            while (children.hasMoreElements()) {
                childNode = (PropositionTreeNode) children.nextElement();
                int incomingCount = 0;

                Enumeration incomingEnum =
                        childNode.getNode().getIncomingConnectionRefs();

                // Counting stops at two, since only "fewer than two" is tested.
                while (incomingCount<2 && incomingEnum.hasMoreElements()) {
                    incomingEnum.nextElement ();
                    incomingCount++;
                }

                try {
					/* add also crashes sometimes if the node is already members of
					 * the nodelist. Only execute if the parent root isn't already known
					 */
                    if (incomingCount < 2 &&
                            !isAlreadyChild (root, childNode.getNode()))
                        setNewParent (childNode, root);
                } catch (Exception e){e.printStackTrace();}
            }
            try {
                _model.removeNodeFromParent (assocNode);
            } catch (Exception e){e.printStackTrace();}

            // Deregisters assocNode and every entry still below it. Children moved to the top
            // level are no longer below it, so their entries stay registered.
            removeFromControlVector (assocNode);
        }
        ctrlVector.clear();
    }

    /**
     * Takes each entry out and puts it back under the same parent, so addChildNode sorts it again
     * by its new label.
     */
    public synchronized void nodeTextChanged(Node node, String cleanText) {
        DefaultMutableTreeNode pNode;
        DefaultMutableTreeNode parent;

        Enumeration en = getControlVector(node).elements();
        while (en.hasMoreElements()) {
            pNode = (DefaultMutableTreeNode)en.nextElement();
            parent = (DefaultMutableTreeNode)pNode.getParent();
            setNewParent (pNode, parent);
        }
    }

    private void expandLevel(int level) {
        expandChildren ((DefaultMutableTreeNode)_model.getRoot (), level);
    }

    /**
     * Walks up the tree from child's parent and returns true on the first entry whose map node is
     * potentialParent. It returns false on reaching a parent that is not a PropositionTreeNode, or
     * null.
     */
    private boolean isAncestor(
            PropositionTreeNode child,
            Node potentialParent) {

        TreeNode tNode = child.getParent();

        if (tNode instanceof PropositionTreeNode) {
            PropositionTreeNode parentNode = (PropositionTreeNode) tNode;

            if (parentNode.getNode() == potentialParent)
                return true;

            return isAncestor (parentNode, potentialParent);

        } else
            return false;
    }


    private void addToControlVector(PropositionTreeNode treeNode) {
        getControlVector (treeNode.getNode()).add (treeNode);
    }

    /**
     * Deregisters the entry and, recursively, its whole subtree from their map nodes' control
     * vectors.
     */
    private void removeFromControlVector(PropositionTreeNode treeNode) {
        getControlVector (treeNode.getNode()).remove (treeNode);
        PropositionTreeNode child;
        Enumeration en = treeNode.children();
        while (en.hasMoreElements ()) {
            child = (PropositionTreeNode) en.nextElement();
            removeFromControlVector(child);
        }
    }

    /**
     * Moves child and its subtree under newParent. Removing a node collapses its rows, so the rows
     * that were visible are recorded first and made visible again afterwards.
     */
    private void setNewParent(
            DefaultMutableTreeNode child,
            DefaultMutableTreeNode newParent) {

        Vector childElements = getVisibleChildren ((DefaultMutableTreeNode)child);
        _model.removeNodeFromParent ((DefaultMutableTreeNode)child);
        addChildNode (newParent, child);
        Enumeration ev = childElements.elements();
        DefaultMutableTreeNode ode;
        while (ev.hasMoreElements()) {
            ode = (DefaultMutableTreeNode)ev.nextElement();
            scrollPathToVisible (new TreePath (ode.getPath()));
        }
        scrollPathToVisible (new TreePath (child.getPath()));
    }

    /**
     * Returns node, if visible, followed by its visible descendants; the walk goes down only
     * through visible children.
     */
    private Vector getVisibleChildren (DefaultMutableTreeNode node) {
        Vector children = new Vector();

        if (isVisible (new TreePath (node.getPath())))
            children.add(node);

        Enumeration en = node.children();
        DefaultMutableTreeNode child;
        while (en.hasMoreElements()) {
            child = (DefaultMutableTreeNode)en.nextElement();
            if (isVisible (new TreePath (child.getPath()))) {
                children.add (child);
                if (!child.isLeaf())
                    children.addAll (getVisibleChildren (child));
            }
        }
        return children;
    }

    /**
     * Checks only the direct children of parent, and compares map nodes by identity.
     */
    private boolean isAlreadyChild(
            DefaultMutableTreeNode parent,
            Node maybeChild) {

        PropositionTreeNode oldChild;
        int childNum = parent.getChildCount();

        for (int i = 0; i < childNum; i++) {
            oldChild = (PropositionTreeNode) parent.getChildAt(i);
            if (oldChild.getNode() == maybeChild)
                return true;
        }
        return false;
    }

	/**
	 * adds a PropositionTreeNode for all outgoing connections unless
	 * the connection would add a redundant entry to any branch
	 * below (to the top of the tree).
	 */
    private void addChildren(PropositionTreeNode parent, boolean deep) {

        PropositionTreeNode child;

        Enumeration outgoingConns = parent.getNode().getOutgoingConnectionRefs();
		/* fetch all connections
		 */
        while (outgoingConns.hasMoreElements ()) {
            Connection conn =  (Connection) outgoingConns.nextElement();

            Node nextNode = (Node)conn.getSecondNodeRef();

            if (containsInChildren (parent, nextNode))
                continue;

            // A target already shown above this entry is skipped only when the entry is a Concept,
            // which ends concept cycles; other entries still get the child.
            if (isAncestor (parent,nextNode) &&
                    parent.getNode() instanceof Concept)
                continue;

            child = new PropositionTreeNode (nextNode);
            addToControlVector (child);
            addChildNode (parent, child);

            // The nested call passes false, so one call adds at most two levels.
            if (deep)
                addChildren (child, false);
        }
    }

    private boolean containsInChildren(TreeNode parent, Node maybeChild) {
        Enumeration childs = parent.children();
        while(childs.hasMoreElements()) {
            if (((PropositionTreeNode)childs.nextElement()).
                    getNode() == maybeChild)
                return true;
        }
        return false;
    }

    /**
     * Making each direct child visible expands node by one level.
     */
    private void expandChildren(DefaultMutableTreeNode node) {
        Enumeration en = node.children();
        DefaultMutableTreeNode child;
        while (en.hasMoreElements()) {
            child = (DefaultMutableTreeNode)en.nextElement();
            scrollPathToVisible (new TreePath (child.getPath()));
        }
    }

    private void expandChildren(DefaultMutableTreeNode node, int level) {
        Enumeration en = node.children();
        DefaultMutableTreeNode child;
        while (en.hasMoreElements()) {
            child = (DefaultMutableTreeNode)en.nextElement();
            scrollPathToVisible (new TreePath (child.getPath()));
            if (level > 0 )
                expandChildren (child, level - 1);
        }
    }

    /**
     * Returns the concepts with no incoming connections, without duplicates.
     */
    protected Vector getRootNodes(ConceptMap cMap) {
        Vector rootNodes = new Vector();
        Enumeration nodes = cMap.getConceptRefs();
        Concept concept;
        while (nodes.hasMoreElements()) {
            concept = (Concept)nodes.nextElement();
            if (!concept.getIncomingConnectionRefs().hasMoreElements() &&
                    !rootNodes.contains (concept))
                rootNodes.add (concept);
        }

        // When every concept has a parent, for example all of them lie on cycles, the first
        // concept becomes the only root; an empty map gives an empty vector.
        if (rootNodes.isEmpty()){
            nodes = cMap.getConceptRefs();
            if (nodes.hasMoreElements())
                rootNodes.add (nodes.nextElement());
        }
        return rootNodes;
    }

	/*
	 * inserts child below parent, keeping the children sorted
	 * case-insensitively by their text
	 */
    private void addChildNode (DefaultMutableTreeNode parent,
                               DefaultMutableTreeNode child){
        // The child goes after every sibling whose text compares at or below its own. With
        // siblings "apple" and "Banana", inserting "banana" passes both ("banana" equals "Banana"
        // ignoring case) and lands at position 2.
        int pos = 0;

        String childContent = child.toString();
        Comparator comparator = String.CASE_INSENSITIVE_ORDER;

        while (pos < parent.getChildCount() &&
                comparator.compare (childContent, parent.getChildAt(pos).toString())>= 0)
            pos++;

        // Inserting through the model notifies the tree, so the view updates.
        _model.insertNodeInto (child, parent, pos);

    }

    /**
     * Creates the vector on first use and stores it on the node, so every later call returns the
     * same object and changes to it persist.
     */
    private Vector getControlVector (Node node) {
        String key = PropositionTreeNode.PROP_TREE_NODE_KEY;
        Vector res = (Vector)node.getTrans(key);
        if (null == res) {
            res = new Vector(5,5);
            node.putTrans(key, res);
        }
        return res;
    }

    private void log (String s){
        System.out.println("[PropositionTree] " + s);
    }

    /**
     * Shows nodes with a text draw handler as labels, concepts in bold and all other nodes in
     * plain type; any other node is drawn by a separate component.
     */
    class PropTreeCellRenderer extends DefaultTreeCellRenderer {

        public Component getTreeCellRendererComponent(
                JTree tree, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {

            super.getTreeCellRendererComponent(tree, value,
                    sel, expanded, leaf, row, hasFocus);
            setIcon (null);

            // Both fonts are derived once from the font of the first rendered cell and then
            // reused.
            if (_boldFont == null)
                _boldFont = getFont().deriveFont (Font.BOLD);

            if (_plainFont == null)
                _plainFont = getFont().deriveFont (Font.PLAIN);

            if (value instanceof PropositionTreeNode) {
                PropositionTreeNode nodeVal = (PropositionTreeNode) value;

                Node node = nodeVal.getNode();
                GraphicalNode gNode = nodeVal.getGraphicalNode();

                if (gNode.getDrawHandler() instanceof TextDrawHandler) {
                    if (node instanceof Concept)
                        setFont (_boldFont);
                    else
                        setFont (_plainFont);
                    return this;
                } else {
                    // Returns a separate component instead of this label, which is why rows need
                    // variable height.
                    return new MathDrawingComp(gNode);
                }
            }
            return this;
        }
        private String cleanup (String nString) {
            if (nString == null)
                return null;
            return nString.replaceAll("\\s+", " ").trim();
        }
        private Font _boldFont = null, _plainFont = null;
    }

    /**
     * Every structural change goes through this model so that the view receives the events.
     */
    DefaultTreeModel _model;
}
