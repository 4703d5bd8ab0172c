package nlk.autolayout;

import edu.uwf.ds.graph.Edge;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;
import edu.uwf.ds.graph.hvInfo;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.Node;

/**
 * A saved layout of a concept map (node locations, connection shapes and canvas size), applied
 * through CMapModifyLayoutEvt.
 * <p>
 * The nodes are given by their centres (RestoreInfoNode) and the connections by their line
 * (RestoreInfoEdge), in canvas coordinates; minX and minY tell where the laid-out part started
 * before it was moved there (0 for a layout taken from the map itself).
 */
public class RestoreInfoCMapLayout {
    protected GraphicalConceptMap _gcmap;
    /** Vector of RestoreInfoNode */
    protected Vector _nodes = new Vector();
    /** Vector of RestoreInfoEdge */
    protected Vector _edges = new Vector();
    protected int _minX;
    protected int _minY;
    protected int _canvasWidth;
    protected int _canvasHeight;

    /**
     * The layout the map has now: every node and connection drawn in it, and its canvas.
     */
    public RestoreInfoCMapLayout(GraphicalConceptMap gcmap) {
        _gcmap = gcmap;
        _canvasWidth = gcmap.getCanvasWidth();
        _canvasHeight = gcmap.getCanvasHeight();
        ConceptMap cmap = gcmap.getConceptMapRef();
        // Concepts and linking phrases are the nodes. A node not drawn in this view has no
        // representation and is left out.
        addNodes(cmap.getConceptRefs());
        addNodes(cmap.getLinkingPhraseRefs());
        Enumeration e = cmap.getConnectionRefs();
        while (e.hasMoreElements()) {
            GraphicalEntity ge = repOf((Connection)e.nextElement());
            // Connections not drawn in this view are left out.
            if (ge instanceof GraphicalConnection)
                _edges.addElement(new RestoreInfoEdge((GraphicalConnection)ge));
        }
    }

    /**
     * The layout of a laid-out graph (its vertices hold hvInfo boxes of the map's nodes, its edges
     * RestoreInfoEdge objects), moved so that (minX, minY) comes to (0, 0).
     *
     * @param width the width of the canvas
     * @param height the height of the canvas
     */
    public RestoreInfoCMapLayout(Graph graph, GraphicalConceptMap gcmap, int minX, int minY,
                                 int width, int height) {
        _gcmap = gcmap;
        _minX = minX;
        _minY = minY;
        _canvasWidth = width;
        _canvasHeight = height;
        for (Vertex v = graph.getFirstVertex(); v != null; v = v.getNextVertex()) {
            // Only vertices carrying an hvInfo box are nodes of the map.
            if (!(v.getObject() instanceof hvInfo))
                continue;
            hvInfo hv = (hvInfo)v.getObject();
            GraphicalEntity ge = repOf((Node)hv.getObject());
            // Stores the centre moved by minX and minY. For example, x 100, width 40 and minX 60
            // give 100 + 20 - 60 = 60.
            if (ge instanceof GraphicalNode)
                _nodes.addElement(new RestoreInfoNode((GraphicalNode)ge,
                                                      hv.getX() + hv.getWidth() / 2 - minX,
                                                      hv.getY() + hv.getHeight() / 2 - minY));
            // Edges are taken from the outgoing edges of each vertex, so each edge is reached
            // once, through its source vertex.
            for (Edge e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge()) {
                if (e.getEdgeObject() instanceof RestoreInfoEdge) {
                    RestoreInfoEdge rie = (RestoreInfoEdge)e.getEdgeObject();
                    // Moves the edge object that stays in the graph. A second layout built from
                    // the same graph would move it again.
                    rie.translateEdge(-minX, -minY);
                    _edges.addElement(rie);
                }
            }
        }
    }

    /**
     * A layout given by its nodes (RestoreInfoNode) and connections (RestoreInfoEdge).
     */
    public RestoreInfoCMapLayout(GraphicalConceptMap gcmap, Vector nodes, Vector edges,
                                 int width, int height) {
        _gcmap = gcmap;
        // Only the lists are copied. The RestoreInfoNode and RestoreInfoEdge objects stay shared
        // with the caller.
        if (nodes != null)
            _nodes.addAll(nodes);
        if (edges != null)
            _edges.addAll(edges);
        _canvasWidth = width;
        _canvasHeight = height;
    }

    public GraphicalConceptMap getGraphicalConceptMap() { return _gcmap; }

    public int getMinX() { return _minX; }
    public int getMinY() { return _minY; }
    public int getCanvasWidth() { return _canvasWidth; }
    public int getCanvasHeight() { return _canvasHeight; }

    /** The nodes of the layout (RestoreInfoNode). */
    public Enumeration getRestoreInfosNodes() { return _nodes.elements(); }

    /** The connections of the layout (RestoreInfoEdge). */
    public Enumeration getRestoreInfosEdges() { return _edges.elements(); }

    /**
     * Puts the nodes and connections of the map where the layout has them, and sizes the canvas
     * (unless its size is locked). The drawing of the map in dc is computed again.
     *
     * @return the graphical entities that changed
     */
    public Vector applyLayout(DrawingContext dc) {
        Vector changed = new Vector();
        for (int i = 0; i < _nodes.size(); i++) {
            RestoreInfoNode rin = (RestoreInfoNode)_nodes.elementAt(i);
            GraphicalNode gn = rin.getGNode();
            if (gn == null)
                continue;
            try {
                // Negative coordinates are clamped to 0, so no node is placed off the canvas.
                gn.setX(Math.max(0, rin.getX()));
                gn.setY(Math.max(0, rin.getY()));
            } catch (Exception e) {
                // If a setter throws, the node is still recomputed and reported as changed.
                e.printStackTrace();
            }
            gn.clearComputedData(dc);
            changed.addElement(gn);
        }
        for (int i = 0; i < _edges.size(); i++) {
            RestoreInfoEdge rie = (RestoreInfoEdge)_edges.elementAt(i);
            if (rie.getGraphicalConnection() == null)
                continue;
            rie.apply();
            rie.getGraphicalConnection().clearComputedData(dc);
            changed.addElement(rie.getGraphicalConnection());
        }
        if (_gcmap != null) {
            // A width or height of 0 or less keeps the canvas as it is.
            if (!_gcmap.isCanvasSizeLocked() && _canvasWidth > 0 && _canvasHeight > 0) {
                _gcmap.setCanvasWidth(_canvasWidth);
                _gcmap.setCanvasHeight(_canvasHeight);
            }
            // The map is cleared after its nodes and connections, so its drawing is computed from
            // their new places.
            _gcmap.clearComputedData(dc);
        }
        return changed;
    }

    private void addNodes(Enumeration e) {
        while (e.hasMoreElements()) {
            GraphicalEntity ge = repOf((Node)e.nextElement());
            if (ge instanceof GraphicalNode) {
                GraphicalNode gn = (GraphicalNode)ge;
                _nodes.addElement(new RestoreInfoNode(gn, gn.getX(), gn.getY()));
            }
        }
    }

    private GraphicalEntity repOf(nlk.base.Entity e) {
        try {
            // Any failure, including a null map, gives null. Callers skip entries without a
            // representation.
            return e.getGraphicalRepRef(_gcmap.getId());
        } catch (Exception x) {
            return null;
        }
    }
}
