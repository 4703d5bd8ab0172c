package edu.uwf.ds.graph;

/**
 * A vertex of a Graph: its number, its type (e.g. 0 a concept, 1 a linking
 * phrase), flags (bit 4: selected) and the object it stands for (an hvInfo
 * when the graph is laid out).
 */
public class Vertex
{
    /** The flag of a selected vertex. */
    public static final byte SELECTED = 4;

    /**
     * Only the graph package makes vertices. Flags start at 0, and the links to the next vertex
     * and to the edges start as null.
     */
    Vertex(int id, Object obj, byte type)
    {
        _id = id;
        _obj = obj;
        _type = type;
    }

    public int getId() { return _id; }
    public Object getObject() { return _obj; }
    public void setObject(Object obj) { _obj = obj; }
    public byte getType() { return _type; }
    public byte getFlags() { return _flags; }
    public void setFlags(byte flags) { _flags = flags; }

    /** The next vertex of the graph, or null. */
    public Vertex getNextVertex() { return _next; }

    /** The first edge going out of the vertex, or null. */
    public Edge getFirstEdgeOut() { return _firstOut; }

    /** The first edge coming into the vertex, or null. */
    public Edge getFirstEdgeIn() { return _firstIn; }

    public String toString() { return "Vertex[" + _id + ", " + _obj + "]"; }

    /**
     * These fields are package-private so the graph package can link vertices and edges without
     * setters.
     */
    int _id;
    Object _obj;
    byte _type;
    byte _flags;
    Vertex _next;
    Edge _firstOut;
    Edge _firstIn;
}
