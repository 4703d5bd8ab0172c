package nlk.autolayout;

import nlk.base.GraphicalNode;

/**
 * Where a node goes in a saved layout: the graphical node and its centre.
 */
public class RestoreInfoNode {
    protected GraphicalNode _gnode;
    protected int _x;
    protected int _y;

    /**
     * @param gnode the node
     * @param x the x of its centre
     * @param y the y of its centre
     */
    public RestoreInfoNode(GraphicalNode gnode, int x, int y) {
        _gnode = gnode;
        _x = x;
        _y = y;
    }

    public GraphicalNode getGNode() { return _gnode; }
    public int getX() { return _x; }
    public int getY() { return _y; }

    /**
     * Shifts the centre. For example, (50, 30) moved by (-10, 5) gives (40, 35).
     */
    void translate(int dx, int dy) {
        _x += dx;
        _y += dy;
    }
}
