package nlk.autolayout;

import edu.uwf.ds.graph.Edge;
import edu.uwf.ds.graph.Graph;
import edu.uwf.ds.graph.Vertex;
import edu.uwf.ds.graph.hvInfo;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;
import nlk.util.SortableVector;

public class GraphsFromCmap {

    private static class SortableGraphicalNode {
	GraphicalNode _gn;
	String _s;

	public SortableGraphicalNode(GraphicalNode gn) {
	    if (gn == null) {
		throw new IllegalArgumentException("Cannot sort null GraphicalNode");
	    }
	    _gn = gn;
	    // Sorting uses this string, so nodes are ordered by id text first with the label after a
	    // tab to break ties, giving a stable vertex numbering across runs.
	    _s = gn.getId().toString() + "\t" + gn.getNodeLabel();
	}

	public String toString() { return _s; }
    } // private class SortableGraphicalNode
    
    protected GraphicalConceptMap _GCMap;
    protected ConceptMap _cmap;
    protected ObjectId _GCMapId;
    protected CMapComponent _CMComp;

    /** Hashtable of Node id's to NodeInfo's */
    protected Hashtable _nodeIdMapper;
    /** Hashtable of Node id's to NodeInfo's */
    protected Hashtable _origXY;

    protected Graph _cmapGraph;
    /** Same as _cmapGraph, except only the Vertex objects that
     *  are those selected in the CMapComp are included.
     */
    protected Graph _selGraph;

    protected TreeOfBigNodeInfos _tree;

    /** Vector<GraphicalNode> */
    protected Vector _selectedNodes;
    protected int _nselected = 0;

    /** Vector<Concept> */
    protected Vector _inBigNodes;

    protected int _canvasW, _canvasH;
    protected double _baryX = 0d, _baryY = 0d;

    protected Rectangle _origBounds;
    protected Rectangle _afterLayoutBounds;
    
    public GraphsFromCmap(GraphicalConceptMap gcmap,
                          CMapComponent cmapComp)
    {
        _GCMap = gcmap;
        _cmap = _GCMap.getConceptMapRef();
        _CMComp = cmapComp;
        _cmapGraph = null;
        _GCMapId = gcmap.getId();

        _selGraph = null;
	_nodeIdMapper = new Hashtable();
	_origXY = new Hashtable();
	_selectedNodes = new Vector();
	_inBigNodes = new Vector();
	_tree = null;

        createGraph();
        
    } // public GraphsFromCmap(GraphicalConceptMap, CMapComponent)

    protected TreeOfBigNodeInfos getTreeOfGraphNestings() {
	return _tree;
    }

    /**
     * Graph vertex number and center position of a Node.
     */
    protected class NodeInfo {
	int nid;
	int x;
	int y;

	public NodeInfo(int nid, int x, int y) {
	    this.nid = nid;
	    this.x = x;
	    this.y = y;
	}
    } // protected class NodeInfo

    /**
     * Create an undirected graph from the concept map.
     */
    private void createGraph() {
        // The first step is to translate from the data representation of
        // the cmap to an undirected graph

        _origBounds = new Rectangle();
        initializeBounds(_origBounds);
        
        int numEdges = 0;

        try {
            _cmapGraph = new Graph(_GCMapId.toString(), numEdges);
            
            Concept rootConcept = _cmap.getRootConceptRef();

            // Create vertices for those nodes that are in the current view
            _selGraph = null;
            _nodeIdMapper = new Hashtable();
	    _selectedNodes = new Vector();

            Concept c;
            GraphicalConcept gc;

            // Loop once over the Concepts and remember their x,y
            // centers in a Hashtable for creating the vertices later.

            Enumeration enumConcepts = _cmap.getConceptRefs();
            // Sort the Concepts before giving them numbers in the loop below.
            SortableVector svConcepts = new SortableVector(1);
            while (enumConcepts.hasMoreElements()) {
            	c = (Concept)enumConcepts.nextElement();
                gc = (GraphicalConcept)c.getGraphicalRepRef(_GCMapId);
		// Concepts nested inside big nodes are held back from the vertex set here and only get
		// vertices, relative to their parent, in shiftNodesInBigNodes.
		if (c.getParentBigNodeRef() != null) {
		    _inBigNodes.add(c);
		}
		else {
		    svConcepts.add(new SortableGraphicalNode(gc));
		}

                // Original centers are recorded for every concept, including those inside big
                // nodes, because shiftNodesInBigNodes later needs each child's offset from its
                // topmost parent.
                rememberOriginalXY(c);
            }

            // Ensure the nodes are given numbers in order of their
            // id's, with the node labels used to break ties.
            svConcepts.sort();
            int sz = svConcepts.size();
            int nodeId;
            // Vertex numbers for ordinary concepts are 0..sz-1 in sorted order; linking phrases
            // continue from sz, and nodes inside big nodes are numbered later in
            // shiftNodesInBigNodes from getNumVertices(), so the numbering stays contiguous only
            // if this order is kept.
            for (nodeId = 0; nodeId < sz; nodeId++) {
                gc = (GraphicalConcept)((SortableGraphicalNode)svConcepts.elementAt(
                        nodeId))._gn;
                c = gc.getConceptRef();
                byte nodeType = 0;
		addNodeAsVertex(c, _GCMapId, nodeId, nodeType);
                
                // Remember if Root Concept is here
                if (rootConcept != null && c == rootConcept) {
                    if (_selectedNodes == null) {
                        _selectedNodes = new Vector();
                        _selectedNodes.addElement(_cmapGraph.getVertex(nodeId));
                    }
                }
            } // for (sz)
            
            // Create vertices for the Linking Phrases too.
            boolean addLPsToVertices = true;
            if (addLPsToVertices) {
                Enumeration enumLPs = _cmap.getLinkingPhraseRefs();
                LinkingPhrase lp;
                while (enumLPs.hasMoreElements()) {
                    lp = (LinkingPhrase)enumLPs.nextElement();
                    rememberOriginalXY(lp);
                    if (lp.getParentBigNodeRef() != null) {
                        _inBigNodes.add(lp);
                        continue;
                    }
                    byte nodeType = 1;
		    // nodeId is not reset after the concept loop, so linking phrases take the numbers
		    // directly after the last concept.
		    addNodeAsVertex(lp, _GCMapId, nodeId, nodeType);
                    nodeId++;
                } // while (enumLPs)
            } // if (addLPsToVertices)
            
            // Add an edge for each Concept pair which has 
            // associated Connection objects
            addEdgesFromEnumerationOfNodes(_cmap.getConceptRefs());
            addEdgesFromEnumerationOfNodes(_cmap.getLinkingPhraseRefs());

	    // These passes run after the direct edges so that a connection from or to a nested node is
	    // represented by an edge between the topmost containing big nodes; an edge already present
	    // is left as is.
	    addEdgesAcrossBigNodes(_cmap.getConceptRefs());
	    addEdgesAcrossBigNodes(_cmap.getLinkingPhraseRefs());

            _selGraph = null;

            _canvasW = _GCMap.getCanvasWidth();
            _canvasH = _GCMap.getCanvasHeight();

            _baryX = 0d;
            _baryY = 0d;

            if (_CMComp != null) {
                Vector selVrts = new Vector();

                // Find the selected Concepts and LinkingPhrases ...
                Enumeration enumSel = _CMComp.getSelectedGraphicalEntitys();
                GraphicalEntity ge;
                GraphicalNode node;
                Node ofNode;
                NodeInfo ni;
                while (enumSel.hasMoreElements()) {
                    ge = (GraphicalEntity)enumSel.nextElement();
                    if (ge instanceof GraphicalNode) {
                        node = (GraphicalNode)ge;
                        ofNode = node.getNodeRef();
                        try {
                            ni = (NodeInfo)_nodeIdMapper.get(ofNode.getId());
			    int gid = ni.nid;
			    Vertex vert = _cmapGraph.getVertex(gid);
			    // set flag bit 4 on the selected vertex
			    vert.setFlags((byte)(vert.getFlags() | 4));
                            _selectedNodes.addElement(node);
                            selVrts.addElement(vert);
                            _baryX += node.getX();
                            _baryY += node.getY();
                        }
                        catch (Exception e) {
                            msg("Warning: exception handling selected node:\n" +
                                "  Node: [" + GeneralUtils.noLongerThan(ofNode.getLabel(), 40) + "]");
                        }
                    } // if (ge instanceof GraphicalNode)
                } // while (enumSel.hasMoreElements())
	    
		// Built even when nothing is selected, in which case the subgraph has no vertices.
		_selGraph = _cmapGraph.getSubgraph("SelectionSubGraph", 
			selVrts);		
            } // if (_CMComp != null)

            _nselected = _selectedNodes.size();

            msg((_nselected > 0? "" + _nselected : "No") + " vertices selected");
            // The barycenter is the mean of the selected nodes' positions; the guard avoids
            // dividing by zero when none are selected.
            if (_nselected > 0) {
                _baryX /= _nselected;
                _baryY /= _nselected;
            }
        } // try
        catch (Exception e) {
            msg("Exception creating graph:");
            e.printStackTrace();
        }

    } // private void createGraph()
    
    /**
     * Helper method for {@link #createGraph()}
     */
    private void rememberOriginalXY(Node node) throws Exception {
        GraphicalNode gnode = (GraphicalNode)node.getGraphicalRepRef(_GCMapId);
        // If we've already been there w/ original x,y for this Node, then
        // we won't have to do it again.
        if (_origXY.get(node.getId()) != null) {
            return; // from the private method
        }
        int x = gnode.getX();
        int y = gnode.getY();
            // For an expanded big node, use the center of the bounds
            // of its children instead, without modifying the
            // GraphicalNode itself.
        if (node.isBigNode() && gnode.isExpanded() && (_CMComp != null)) {
            Rectangle2D.Float region = 
                new Rectangle2D.Float((float)x, (float)y,
                                    (float)0d, (float)0d);
            Rectangle2D.Float result = new Rectangle2D.Float();
            result = gnode.computeChildBounds(_CMComp.getDrawingContext(), 
                                              result, region);
            if (result != null) {
                x = (int)result.getCenterX();
                y = (int)result.getCenterY();
            }
        }
        // The vertex number is assigned later in addNodeAsVertex.
        final int NODE_ID_IS_TBD = -1;
        NodeInfo ni = new NodeInfo(NODE_ID_IS_TBD, x, y);
        _origXY.put(node.getId(), ni);
    }

    /**
     * Given a Node in the concept-map (a Concept or LinkingPhrase),
     *  create a vertex.
     */
    private void addNodeAsVertex(Node node, ObjectId graphicalRepId,
	    int nodeId, byte nodeType) 
    throws Exception
    {
	GraphicalNode gnode = (GraphicalNode)node.getGraphicalRepRef(graphicalRepId);
	// Requires rememberOriginalXY to have run for this node first, otherwise ni is null and this
	// throws. The same NodeInfo object is shared by both tables, so setting nid here also updates
	// _origXY.
	NodeInfo ni = (NodeInfo)_origXY.get(node.getId());
	ni.nid = nodeId;
	_nodeIdMapper.put(node.getId(), ni);

	int w = gnode.getWidth();
	int h = gnode.getHeight();
	// hvInfo takes the top-left corner, derived from the stored center. Example: center (100,50),
	// size 40x20 gives left 80, top 40.
	int left = ni.x - w / 2;
	int top = ni.y - h / 2;
	hvInfo winf = new hvInfo(node, left, top, w, h, 
		gnode.getNodeLabel());
	// Preserve the expanded state of the node.
	winf.setExpanded(gnode.isExpanded());
	_cmapGraph.addVertex(nodeId, winf, nodeType);
    }
            
    
    /**
     * Given an Enumeration that contains Node's that have Connections
     *  to other Node's, add the edge between two Vertices.  If both Vertices
     * aren't in the vertices already, don't add this edge.
     */
    private void addEdgesFromEnumerationOfNodes(Enumeration enumOfNodes) {
        if (enumOfNodes == null) {
            return;
        }
        Node cFrom;
        Node cTo;
        Enumeration eConnects;
        Connection conn;
        GraphicalConnection gConn;
        NodeInfo from_ni;
        NodeInfo to_ni;
        while (enumOfNodes.hasMoreElements()) {
        cFrom = (Node)enumOfNodes.nextElement();
        from_ni = (NodeInfo)_nodeIdMapper.get(cFrom.getId());
        // Nodes without a vertex, such as those inside big nodes, contribute no edges in this
        // pass.
        if (from_ni == null) {
            continue;
        }
        int from_gid = from_ni.nid;
        eConnects = cFrom.getOutgoingConnectionRefs();
        // Now loop through the Connections to add graph edges
        while (eConnects.hasMoreElements()) {
    
            conn = (Connection)eConnects.nextElement();
            cTo = conn.getSecondNodeRef();
            try {
                gConn = (GraphicalConnection)conn.getGraphicalRepRef(_GCMapId);

                to_ni = (NodeInfo)_nodeIdMapper.get(cTo.getId());
                // An edge is added only when both ends have vertices.
                if (to_ni != null) {
                    int to_gid = to_ni.nid;
		    RestoreInfoEdge eObj = new RestoreInfoEdge(gConn);
		    _cmapGraph.addEdge(from_gid, to_gid, eObj);
                }
            } // try
            catch (Exception e) {
                msg("Warning: exception adding edge, maybe overlapping edges in the CMap\n" +
                    "  Edge: " + GeneralUtils.noLongerThan(cFrom.getLabel(), 30) + " -> " +
                    GeneralUtils.noLongerThan(cTo.getLabel(), 30));
		e.printStackTrace();
            }
    
        } // while (eConnects)
    
        } // while (enumOfNodes.hasMoreElements())
    } // private void addEdgesFromEnumerationOfNodes(Enumeration)

    /**
     * Given an Enumeration that contains Node's that have Connections
     *  to other Node's, add the edge across big nodes into this graph.
     */
    private void addEdgesAcrossBigNodes(Enumeration enumOfNodes) {
        if (enumOfNodes == null) {
            return;
        }

	Node from, to, topFrom, topTo;
	NodeInfo from_ni;
	while (enumOfNodes.hasMoreElements()) { // loop from

	    from = (Node)enumOfNodes.nextElement();
	    topFrom = getTopMostContainingBigNode(from);
	    try {
		// topFrom CANNOT be null.
		from_ni = (NodeInfo)_nodeIdMapper.get(topFrom.getId());
	    
		if (from_ni == null) {
		    continue;
		}
		int from_gid = from_ni.nid;

		Enumeration eConnects = from.getOutgoingConnectionRefs();
		// Now loop through the Connections to add graph edges

		while (eConnects.hasMoreElements()) { // loop to

		    to = ((Connection)eConnects.nextElement()).
			getSecondNodeRef();

		    topTo = getTopMostContainingBigNode(to);

		    // Filter-out inter-node edges, e.g., node to big node.

		    if ((topTo == topFrom) || ((topTo == to) && 
				(topFrom == from))) {
			continue;
		    }

		    // topTo CANNOT be null.
		    NodeInfo to_ni = (NodeInfo)_nodeIdMapper.get(topTo.getId());
		    // Throws NullPointerException if the target's topmost node has no vertex; the catch
		    // below then abandons the remaining connections of this source node.
		    int to_gid = to_ni.nid;
		    Edge edge = _cmapGraph.getEdge(from_gid, to_gid);
		    if (edge != null) {
			// Redundant arcs might exist in CMap's.  No matter.
			// The first one is kept.
		    }
		    else {
			_cmapGraph.addEdge(from_gid, to_gid, null);
		    }
		} // while (eConnects)
	    } // try
	    catch(Exception ex) {
		msg("Warning: exception adding edges across big nodes");
		ex.printStackTrace();
	    } // catch(Exception ex)
	} // while (enumOfNodes.hasMoreElements())
    } // private void addEdgesAcrossBigNodes(Enumeration enumOfNodes)

    /**
     * Return null if n is null.
     */
    public static Node getTopMostContainingBigNode(Node n) {
	if (n == null) {
	    return null;
	}
	// Follows parent links until a node with no parent; returns n itself when n has no containing
	// big node.
	Node result = n;
	Node tmp;
	while (true) {
	    tmp = result.getParentBigNodeRef();
	    if (tmp != null) {
		result = tmp;
	    }
	    else {
		break;
	    }
	}
	return result;
    } // getTopMostContainingBigNode(Node)

    /**
     * For any nodes inside of big nodes, get the children to be 
     * drawn at the appropriate location (we'll use the original
     * relationship of child to parent), and offset any 
     * relationships to account for this location, as well.
     *
     */
    protected void shiftNodesInBigNodes() {
    	int nVertices = 0;

        // Compute the bounds of the laid-out graph; they are extended
        // below as the nodes contained in big nodes are added.
	_afterLayoutBounds = new Rectangle();
        initializeBounds(_afterLayoutBounds);
	Vertex vert = _cmapGraph.getFirstVertex();
	hvInfo vi;
	int i;
	while (vert != null) {
	    vi = (hvInfo)vert.getObject();
	    int x = vi.getX();
	    int y = vi.getY();
	    int w = vi.getWidth();
	    int h = vi.getHeight();
	    updateBounds(_afterLayoutBounds, x, y, w, h);
	    vert = vert.getNextVertex();
	}
	int nBigNodeVertices = _cmapGraph.getNumVertices();
	nVertices = nBigNodeVertices;
	for (i = 0; i < _inBigNodes.size(); i++) {
	    try {
		Node node = (Node)_inBigNodes.elementAt(i);
		Node bigParent = getTopMostContainingBigNode(node);
		// Concepts are type 0, linking phrases type 1.
		byte nodeType = (node instanceof Concept) ? (byte)0 : (byte)1;
		NodeInfo ni = (NodeInfo)_nodeIdMapper.get(bigParent.getId());
		// If the node is its own topmost parent (bigParent == node),
		// it is already among the vertices.
		if (ni != null && !(bigParent.getId().equals(node.getId()))) {
		    int nbigParent = ni.nid;
		    hvInfo winf = (hvInfo)_cmapGraph.getVertex(nbigParent).getObject();
		    int ctrX = winf.getX() +  winf.getWidth()/2;
		    int ctrY = winf.getY() + winf.getHeight()/2;
		    int xo, yo;
			NodeInfo luifni;
			luifni = (NodeInfo)_origXY.get(bigParent.getId());
			xo = luifni.x;
			yo = luifni.y;
		    // Original offset of the child from its parent
		    NodeInfo rC = (NodeInfo)_origXY.get(node.getId());
		    int xc = rC.x;
		    int yc = rC.y;
		    int dx_s2c = xc - xo;
		    int dy_s2c = yc - yo;

		    // Nested vertices are numbered from the current vertex count, which assumes the
		    // numbers 0..count-1 are already in use.
		    addNodeAsVertex(node, _GCMapId, nVertices, nodeType);
		    hvInfo vi_child = 
			(hvInfo)_cmapGraph.getVertex(nVertices).getObject();
		    nVertices++;
		    // Place the child at the same offset from the parent's
		    // new center as it had originally.
		    int x = ctrX + dx_s2c - vi_child.getWidth()/2;
		    int y = ctrY + dy_s2c - vi_child.getHeight()/2;
		    vi_child.setX(x);
		    vi_child.setY(y);
		    updateBounds(_afterLayoutBounds, x, y, 
			    vi_child.getWidth(), vi_child.getHeight());
		}
	    }
	    catch(Exception exc) {
		msg("Exception shifting nodes in bignodes: ");
		exc.printStackTrace();
	    }
	}
	// Add the edges of the nodes contained in big nodes.
	Enumeration eConnects;
	GraphicalConnection gConn;
	NodeInfo rn_ni;
	Node cTo;
	int rn_gid;
	for (i = 0; i < _inBigNodes.size(); i++) {
	    Node node = (Node)_inBigNodes.elementAt(i);
	    eConnects = node.getOutgoingConnectionRefs();

	    // The child's vertex was added in the loop above; children skipped there have no entry and
	    // are skipped here too.
	    rn_ni = (NodeInfo)_nodeIdMapper.get(node.getId());
	    if (rn_ni == null) {
		continue;
	    }
	    rn_gid = rn_ni.nid;

	    while (eConnects.hasMoreElements()) {
		int to_gid;
		NodeInfo rt_ni;

		Connection conn = (Connection)eConnects.nextElement();
		cTo = conn.getSecondNodeRef();
		try {
		    gConn = (GraphicalConnection)conn.getGraphicalRepRef(
			    _GCMapId);
		    rt_ni = (NodeInfo)_nodeIdMapper.get(cTo.getId());
		    if (rt_ni == null) {
			msg("WATCH OUT! WINF IS NULL!!!!!");
			continue;
		    }
		    to_gid = rt_ni.nid;
		    RestoreInfoEdge eObj = new RestoreInfoEdge(gConn);
		    eObj.setEdgeType(1);
		    // The original trajectory points no longer apply
		    // after the shift, so clear them.
		    eObj.clearTrajectoryPoints();

		    Edge edge = _cmapGraph.getEdge(rn_gid, to_gid);
		    // A later connection between the same pair replaces the edge object of an earlier one.
		    if (edge != null) {
			// Redundant arcs might exist in CMap's.  No matter.
			// The last in wins (an undirected graph for our 
			// purposes).
			edge.setEdgeObject(eObj);
		    }
		    else {
			_cmapGraph.addEdge(rn_gid, to_gid, eObj);
		    }
		} // try
		catch (Exception e) {
		    msg("Warning: exception adding edge:\n" +
			    GeneralUtils.noLongerThan(node.getLabel(), 30) + " -> " +
			    GeneralUtils.noLongerThan(cTo.getLabel(), 30));
		    e.printStackTrace();
		}

	    }
	}
    } // shiftNodesInBigNodes
    
    /**
     * The width and height of the rectangle hold the maximum x and y.
     */
    private void initializeBounds(Rectangle r) {
	// Start from extreme values so the first updateBounds call overwrites all four fields; with no
	// vertices the rectangle keeps these sentinels and the getMin/getMax methods return them.
	r.x = Integer.MAX_VALUE;
	r.y = Integer.MAX_VALUE;
	r.width = Integer.MIN_VALUE;
	r.height = Integer.MIN_VALUE;
    }

    private void updateBounds(Rectangle r, int x, int y, int w, int h) {
	// Bounds are kept as min x/y in x and y, and max right/bottom in width and height, so
	// Rectangle.getWidth() here is a coordinate, not a size. Example: boxes at (10,20,30,40) and
	// (50,5,10,10) give x=10, y=5, width=60, height=60.
	if (x < r.x) {
	    r.x = x;
	}
	if (y < r.y) {
	    r.y = y;
	}
	if (x + w > r.width) {
	    r.width = x + w;
	}
	if (y + h > r.height) {
	    r.height = y + h;
	}
    }
    
    /**
     * getMinX and getMaxX add 1 to the stored bounds while getMinY and getMaxY return them
     * unchanged; callers rely on these exact values.
     */
    public int getMinX() {
	return (int)(_afterLayoutBounds.getX() + 1);
    }
	
    public int getMaxX() {
	return (int)(_afterLayoutBounds.getWidth() + 1);
    }

    public int getMinY() {
	return (int)(_afterLayoutBounds.getY());
    }
	
    public int getMaxY() {
	return (int)(_afterLayoutBounds.getHeight());
    }

    /**
     * Get the graph built from the concept map.
     */
    public Graph getGraph() {
        return _cmapGraph;
    }

    private static void msg(String msg) {
        System.out.println("GraphFromCmap: " + msg);
    }
    private static void msgnoh(String msg) {
        System.out.println(msg);
    }
    
} // class GraphsFromCmap
