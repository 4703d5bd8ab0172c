/*
 * Tree node that wraps one concept map Node. It caches the node's first graphical representation
 * and shows its label with whitespace collapsed.
 */
package nlk.listView.gui;

import javax.swing.tree.DefaultMutableTreeNode;

import nlk.base.GraphicalNode;
import nlk.base.Node;

public class PropositionTreeNode extends DefaultMutableTreeNode {

    static final String PROP_TREE_NODE_KEY = "PROP_TREE_NODE_KEY";

    public PropositionTreeNode(Node node) {
        super ();
        _node = node;
        // A node with no graphical representation makes nextElement throw here.
        _graphicalNode = (GraphicalNode)_node.getGraphicalRepRefs().nextElement();
        setUserObject (_node);
    }
    public Node getNode() {
        return _node;
    }
    public GraphicalNode getGraphicalNode(){
        return _graphicalNode;
    }
    /**
     * Also decides the order of siblings in PropositionTree.
     */
    public String toString (){
        return _node.getLabel().trim().replaceAll("\\s+", " ");
    }

    protected Node _node;
    protected GraphicalNode _graphicalNode;
}
