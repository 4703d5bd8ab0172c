package edu.uwf.ds.graph;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A directed graph of numbered vertices. At most one edge goes from a vertex
 * to another. The vertices keep the order they were added in.
 */
public class Graph
{
    /**
     * @param name the name of the graph
     * @param expectedEdges the number of edges expected (a hint)
     */
    public Graph(String name, int expectedEdges)
    {
        _name = name;
    }

    public String getName() { return _name; }

    /** Adds a vertex; throws an IllegalArgumentException when the number is taken. */
    public Vertex addVertex(int id, Object obj, byte type)
    {
        Integer key = Integer.valueOf(id);
        // Vertex numbers are unique in a graph; a repeat throws, leaving the graph unchanged.
        if (_vertices.containsKey(key))
            throw new IllegalArgumentException("vertex " + id + " exists");
        Vertex v = new Vertex(id, obj, type);
        _vertices.put(key, v);
        // Appended at the end so getFirstVertex and the next links give the order of addition.
        if (_last == null)
            _first = v;
        else
            _last._next = v;
        _last = v;
        return v;
    }

    public Vertex getVertex(int id)
    {
        return (Vertex)_vertices.get(Integer.valueOf(id));
    }

    public Vertex getFirstVertex() { return _first; }

    public int getNumVertices() { return _vertices.size(); }

    public int getNumEdges() { return _numEdges; }

    /**
     * Adds the edge from vertex from to vertex to; throws an
     * IllegalArgumentException when a vertex is missing or the edge exists.
     */
    public Edge addEdge(int from, int to, Object obj)
    {
        Vertex vf = getVertex(from);
        Vertex vt = getVertex(to);
        if (vf == null || vt == null)
            throw new IllegalArgumentException("no vertex " + (vf == null ? from : to));
        // The check walks the out list of vf, so adding an edge costs time in proportion to its
        // out-degree.
        if (getEdge(from, to) != null)
            throw new IllegalArgumentException("edge " + from + "->" + to + " exists");
        Edge e = new Edge(vf, vt, obj);
        // New edges are put in front, so the out and in lists run from newest to oldest.
        e._nextOut = vf._firstOut;
        vf._firstOut = e;
        e._nextIn = vt._firstIn;
        vt._firstIn = e;
        _numEdges++;
        return e;
    }

    /** The edge from vertex from to vertex to, or null. */
    public Edge getEdge(int from, int to)
    {
        Vertex vf = getVertex(from);
        if (vf == null)
            return null;
        for (Edge e = vf._firstOut; e != null; e = e._nextOut)
            if (e._to._id == to)
                return e;
        return null;
    }

    /**
     * The graph of the given vertices (of this graph) and the edges between
     * them. The vertices of the subgraph share their objects (and the edges
     * their edge objects) with this graph, so a layout of the subgraph moves
     * them.
     */
    public Graph getSubgraph(String name, Vector vertices)
    {
        Graph g = new Graph(name, 0);
        for (int i = 0; i < vertices.size(); i++) {
            Vertex v = (Vertex)vertices.elementAt(i);
            Vertex c = g.addVertex(v._id, v._obj, v._type);
            // Flags are copied, so selected vertices stay selected in the subgraph.
            c._flags = v._flags;
        }
        for (int i = 0; i < vertices.size(); i++) {
            Vertex v = (Vertex)vertices.elementAt(i);
            for (Edge e = v._firstOut; e != null; e = e._nextOut)
                if (g.getVertex(e._to._id) != null)
                    g.addEdge(v._id, e._to._id, e._obj);
        }
        return g;
    }

    private String _name;
    /**
     * Vertex number (Integer) to Vertex.
     */
    private Hashtable _vertices = new Hashtable();
    private Vertex _first;
    private Vertex _last;
    private int _numEdges;
}
