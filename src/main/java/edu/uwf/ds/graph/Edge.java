package edu.uwf.ds.graph;

/**
 * A directed edge of a Graph, from one vertex to another, with an object
 * attached.
 */
public class Edge
{
    /**
     * Package-private: Graph.addEdge creates edges and links them into the vertex lists.
     */
    Edge(Vertex from, Vertex to, Object obj)
    {
        _from = from;
        _to = to;
        _obj = obj;
    }

    public Vertex getFrom() { return _from; }
    public Vertex getTo() { return _to; }
    public Object getEdgeObject() { return _obj; }
    public void setEdgeObject(Object obj) { _obj = obj; }

    /** The next edge going out of the same vertex, or null. */
    public Edge getNextOutEdge() { return _nextOut; }

    /** The next edge coming into the same vertex, or null. */
    public Edge getNextInEdge() { return _nextIn; }

    Vertex _from;
    Vertex _to;
    Object _obj;
    /**
     * Each edge is in two singly linked lists: the out list of _from and the in list of _to.
     */
    Edge _nextOut;
    Edge _nextIn;
}
