package edu.uwf.ds.graph;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Lays out a graph whose vertices are hvInfo boxes: making the object lays
 * the graph out (the boxes get their new top-left corners); the bounds of
 * the layout are then given by getMinX, getMinY, getMaxX and getMaxY.
 * <p><pre>
 * Hierarchical layout: the vertices are put on levels, a vertex one level
 * below the vertex an edge comes from (so a linking phrase, vertex type 1,
 * sits on a level between its concepts). The top level holds the selected
 * vertices when _selOnTop is set, otherwise the vertices no edge comes into
 * (for a graph of cycles only, the vertex with the most edges out). With
 * _lpLayering (longest-path layering) a level holds any number of vertices;
 * otherwise at most _maxNodesPerLevel (more go on extra levels). Within a
 * level, vertices are ordered by the mean position of the vertices above
 * them they come from, and kept _minSpacingX apart; levels are _minSpacingY
 * apart. _horizHierarchy turns the levels into columns going from left to
 * right.
 *
 * Force-directed layout: connected vertices attract and all vertices repel
 * each other, the ideal distance being _forceSpacingParam, starting from
 * the current positions; overlapping boxes are then pushed apart.
 *
 * Lines: the edge objects that are EdgeTrajectory get the shape of line
 * _lineShape (1 straight, 2 polyline, 3 bezier, 4 spline) and the points
 * their line goes through, in the coordinates of the boxes.
 * </pre>
 */
public class AutoLayout
{
    /**
     * The given params object is changed in place by validateParams. Only vertices whose object is
     * an hvInfo are laid out; others keep their place.
     */
    public AutoLayout(Graph graph, AutolayoutParameters params)
    {
        if (graph == null)
            throw new NullPointerException("graph");
        _params = (params == null) ? new AutolayoutParameters() : params;
        _params.validateParams();
        _vertices = new Vector();
        for (Vertex v = graph.getFirstVertex(); v != null; v = v.getNextVertex())
            if (v.getObject() instanceof hvInfo)
                _vertices.addElement(v);
        // With no vertex to lay out, nothing moves and the bounds stay 0.
        if (_vertices.isEmpty())
            return;
        if (_params._hierarchicalMethod)
            layoutHierarchical();
        else
            layoutForceDirected();
        computeBounds();
        routeEdges();
        if (_params._verbose)
            System.out.println("AutoLayout: " + _vertices.size() + " vertices laid out in ("
                               + _minX + "," + _minY + ")-(" + _maxX + "," + _maxY + ")");
    }

    public int getMinX() { return _minX; }
    public int getMinY() { return _minY; }
    public int getMaxX() { return _maxX; }
    public int getMaxY() { return _maxY; }

    private static hvInfo hv(Vertex v)
    {
        return (hvInfo)v.getObject();
    }

    /**
     * _index is filled at the start of each layout method, so this is false for every vertex
     * before that.
     */
    private boolean inLayout(Vertex v)
    {
        return v != null && v.getObject() instanceof hvInfo && _index.containsKey(v);
    }

    // ----------------------------------------------------------------------
    //      Hierarchical
    // ----------------------------------------------------------------------

    private void layoutHierarchical()
    {
        int n = _vertices.size();
        for (int i = 0; i < n; i++)
            _index.put(_vertices.elementAt(i), Integer.valueOf(i));

        int[] level = new int[n];
        Arrays.fill(level, -1);
        LinkedList queue = new LinkedList();

        // The top level.
        if (_params._selOnTop) {
            for (int i = 0; i < n; i++)
                if ((((Vertex)_vertices.elementAt(i)).getFlags() & Vertex.SELECTED) != 0) {
                    level[i] = 0;
                    queue.addLast(Integer.valueOf(i));
                }
        }
        // With _selOnTop set but nothing selected, the top level falls back to the vertices no
        // edge comes into.
        if (queue.isEmpty()) {
            for (int i = 0; i < n; i++) {
                if (!hasIncoming((Vertex)_vertices.elementAt(i))) {
                    level[i] = 0;
                    queue.addLast(Integer.valueOf(i));
                }
            }
        }
        // Vertices not yet reached (in cycles) get level 0 in turn, starting with the one with the
        // most edges out, until every vertex has a level. Each pass sets at least one level, so
        // the loop ends.
        while (true) {
            spread(level, queue);
            int next = -1;
            int best = -1;
            for (int i = 0; i < n; i++) {
                if (level[i] >= 0)
                    continue;
                int out = outDegree((Vertex)_vertices.elementAt(i));
                if (out > best) {
                    best = out;
                    next = i;
                }
            }
            if (next < 0)
                break;
            level[next] = 0;
            queue.addLast(Integer.valueOf(next));
        }

        // Levels of any size (longest-path layering) or of at most _maxNodesPerLevel vertices.
        int perLevel = _params._lpLayering ? Integer.MAX_VALUE : _params._maxNodesPerLevel;
        int maxLevel = 0;
        for (int i = 0; i < n; i++)
            maxLevel = Math.max(maxLevel, level[i]);
        Vector levels = new Vector();
        for (int l = 0; l <= maxLevel; l++) {
            Vector members = new Vector();
            for (int i = 0; i < n; i++)
                if (level[i] == l)
                    members.addElement(Integer.valueOf(i));
            if (members.isEmpty())
                continue;
            // Ordered before splitting, against the levels already built, which are all above this
            // one.
            order(members, levels);
            // The sum is computed in long and capped, so a perLevel of Integer.MAX_VALUE cannot
            // overflow. With 8 per level, 19 members make levels of 8, 8 and 3.
            for (int start = 0; start < members.size(); start = (int)Math.min((long)start + perLevel, Integer.MAX_VALUE)) {
                Vector part = new Vector(members.subList(start,
                    (int)Math.min(members.size(), (long)start + perLevel)));
                levels.addElement(part);
            }
        }
        place(levels);
    }

    // Gives every vertex reached from the queue the level below the vertex it comes from.
    private void spread(int[] level, LinkedList queue)
    {
        while (!queue.isEmpty()) {
            int i = ((Integer)queue.removeFirst()).intValue();
            Vertex v = (Vertex)_vertices.elementAt(i);
            for (Edge e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge()) {
                Vertex t = e.getTo();
                if (!inLayout(t))
                    continue;
                int j = ((Integer)_index.get(t)).intValue();
                if (level[j] >= 0)
                    continue;
                level[j] = level[i] + 1;
                queue.addLast(Integer.valueOf(j));
            }
        }
    }

    private boolean hasIncoming(Vertex v)
    {
        for (Edge e = v.getFirstEdgeIn(); e != null; e = e.getNextInEdge())
            if (inLayout(e.getFrom()) && e.getFrom() != v)
                return true;
        return false;
    }

    private int outDegree(Vertex v)
    {
        int d = 0;
        for (Edge e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge())
            if (inLayout(e.getTo()))
                d++;
        return d;
    }

    /**
     * Orders the members of a level: by the mean rank of the vertices they
     * come from on the levels above, else by their current position.
     */
    private void order(Vector members, Vector levelsAbove)
    {
        final Hashtable rank = new Hashtable();
        for (int l = 0; l < levelsAbove.size(); l++) {
            Vector lv = (Vector)levelsAbove.elementAt(l);
            for (int k = 0; k < lv.size(); k++)
                rank.put(lv.elementAt(k), Double.valueOf(k + 0.5 * l / Math.max(1, lv.size())));
        }
        final double[] key = new double[_vertices.size()];
        for (int m = 0; m < members.size(); m++) {
            int i = ((Integer)members.elementAt(m)).intValue();
            Vertex v = (Vertex)_vertices.elementAt(i);
            double sum = 0;
            int count = 0;
            for (Edge e = v.getFirstEdgeIn(); e != null; e = e.getNextInEdge()) {
                Object from = _index.get(e.getFrom());
                if (from != null && rank.containsKey(from)) {
                    sum += ((Double)rank.get(from)).doubleValue();
                    count++;
                }
            }
            hvInfo h = hv(v);
            double pos = _params._horizHierarchy ? h.getY() : h.getX();
            // The mean rank times 100000 dominates, and the current position divided by 1000 only
            // breaks ties: a mean of 1.5 at x = 300 gives 150000.3. Vertices with nothing above
            // get 1e9 + position, which puts them after, in their current order.
            key[i] = (count > 0) ? sum / count * 100000.0 + pos / 1000.0 : 1e9 + pos;
        }
        Object[] arr = members.toArray();
        // Sorting an object array is stable, so equal keys keep their order in members.
        Arrays.sort(arr, new Comparator() {
            public int compare(Object a, Object b)
            {
                return Double.compare(key[((Integer)a).intValue()], key[((Integer)b).intValue()]);
            }
        });
        members.removeAllElements();
        for (int k = 0; k < arr.length; k++)
            members.addElement(arr[k]);
    }

    /**
     * Gives the boxes their corners, level after level; the centres of the
     * boxes of a level are on one line.
     */
    private void place(Vector levels)
    {
        boolean horiz = _params._horizHierarchy;
        int gapAlong = horiz ? _params._minSpacingY : _params._minSpacingX;
        int gapAcross = horiz ? _params._minSpacingX : _params._minSpacingY;
        // The widest level sets the width every level is centred in.
        int[] lengths = new int[levels.size()];
        int maxLength = 0;
        for (int l = 0; l < levels.size(); l++) {
            Vector lv = (Vector)levels.elementAt(l);
            int len = 0;
            for (int k = 0; k < lv.size(); k++) {
                hvInfo h = hv((Vertex)_vertices.elementAt(((Integer)lv.elementAt(k)).intValue()));
                len += (horiz ? h.getHeight() : h.getWidth()) + (k > 0 ? gapAlong : 0);
            }
            lengths[l] = len;
            maxLength = Math.max(maxLength, len);
        }
        int across = 0;
        for (int l = 0; l < levels.size(); l++) {
            Vector lv = (Vector)levels.elementAt(l);
            int thickness = 0;
            for (int k = 0; k < lv.size(); k++) {
                hvInfo h = hv((Vertex)_vertices.elementAt(((Integer)lv.elementAt(k)).intValue()));
                thickness = Math.max(thickness, horiz ? h.getWidth() : h.getHeight());
            }
            // Centres each level in the widest one. A level 300 long in a maximum of 500 starts at
            // 100.
            int along = (maxLength - lengths[l]) / 2;
            for (int k = 0; k < lv.size(); k++) {
                hvInfo h = hv((Vertex)_vertices.elementAt(((Integer)lv.elementAt(k)).intValue()));
                if (horiz) {
                    // Centres the box on the level's line. With a thickness of 60 and a box 40
                    // wide, the box is 30 - 20 = 10 in from the level's start.
                    h.setX(across + thickness / 2 - h.getWidth() / 2);
                    h.setY(along);
                    along += h.getHeight() + gapAlong;
                } else {
                    h.setX(along);
                    h.setY(across + thickness / 2 - h.getHeight() / 2);
                    along += h.getWidth() + gapAlong;
                }
            }
            // The next level starts past the thickest box of this level plus the gap.
            across += thickness + gapAcross;
        }
    }

    // ----------------------------------------------------------------------
    //      Force-directed
    // ----------------------------------------------------------------------

    private void layoutForceDirected()
    {
        int n = _vertices.size();
        for (int i = 0; i < n; i++)
            _index.put(_vertices.elementAt(i), Integer.valueOf(i));
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            hvInfo h = hv((Vertex)_vertices.elementAt(i));
            // The forces work on box centres; the corners are recovered at the end.
            x[i] = h.getX() + h.getWidth() / 2.0;
            y[i] = h.getY() + h.getHeight() / 2.0;
            // Vertices at the same place are set apart a little so that they repel.
            x[i] += (i % 7) * 0.5;
            y[i] += (i % 5) * 0.5;
        }
        double k = _params._forceSpacingParam;
        double temperature = k * 2;
        int iterations = 300;
        double[] dx = new double[n];
        double[] dy = new double[n];
        for (int it = 0; it < iterations; it++) {
            Arrays.fill(dx, 0);
            Arrays.fill(dy, 0);
            for (int i = 0; i < n; i++) {
                for (int j = i + 1; j < n; j++) {
                    double ddx = x[i] - x[j];
                    double ddy = y[i] - y[j];
                    // The distance is at least 0.01, so the divisions stay finite when two centres
                    // coincide.
                    double d = Math.max(0.01, Math.sqrt(ddx * ddx + ddy * ddy));
                    // Repulsion k*k/d: with k = 100 and d = 50 each vertex gets a push of 200.
                    double f = k * k / d;
                    dx[i] += ddx / d * f;
                    dy[i] += ddy / d * f;
                    dx[j] -= ddx / d * f;
                    dy[j] -= ddy / d * f;
                }
            }
            for (int i = 0; i < n; i++) {
                Vertex v = (Vertex)_vertices.elementAt(i);
                // Attraction d*d/k along each edge out. Edges to vertices not laid out are
                // skipped. A self-edge has zero offset, so it adds no force.
                for (Edge e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge()) {
                    Object o = _index.get(e.getTo());
                    if (o == null)
                        continue;
                    int j = ((Integer)o).intValue();
                    double ddx = x[i] - x[j];
                    double ddy = y[i] - y[j];
                    double d = Math.max(0.01, Math.sqrt(ddx * ddx + ddy * ddy));
                    double f = d * d / k;
                    dx[i] -= ddx / d * f;
                    dy[i] -= ddy / d * f;
                    dx[j] += ddx / d * f;
                    dy[j] += ddy / d * f;
                }
            }
            for (int i = 0; i < n; i++) {
                double d = Math.max(0.01, Math.sqrt(dx[i] * dx[i] + dy[i] * dy[i]));
                // The move is capped by the temperature. It starts at 2k, shrinks 3% an iteration
                // and never drops below 1: with k = 100 it is about 9.5 after 100 iterations.
                double step = Math.min(d, temperature);
                x[i] += dx[i] / d * step;
                y[i] += dy[i] / d * step;
            }
            temperature = Math.max(1.0, temperature * 0.97);
        }
        removeOverlaps(x, y);
        // Shifts the layout so that the smallest box corner lands on (0, 0).
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            hvInfo h = hv((Vertex)_vertices.elementAt(i));
            minX = Math.min(minX, x[i] - h.getWidth() / 2.0);
            minY = Math.min(minY, y[i] - h.getHeight() / 2.0);
        }
        for (int i = 0; i < n; i++) {
            hvInfo h = hv((Vertex)_vertices.elementAt(i));
            h.setX((int)Math.round(x[i] - h.getWidth() / 2.0 - minX));
            h.setY((int)Math.round(y[i] - h.getHeight() / 2.0 - minY));
        }
    }

    /** Pushes apart the boxes that overlap (with the least spacing between them). */
    private void removeOverlaps(double[] x, double[] y)
    {
        int n = x.length;
        int gapX = _params._minSpacingX;
        int gapY = _params._minSpacingY;
        // At most 100 passes; the loop stops early once no pair overlaps, but overlaps can remain
        // after the last pass.
        for (int pass = 0; pass < 100; pass++) {
            boolean moved = false;
            for (int i = 0; i < n; i++) {
                hvInfo a = hv((Vertex)_vertices.elementAt(i));
                for (int j = i + 1; j < n; j++) {
                    hvInfo b = hv((Vertex)_vertices.elementAt(j));
                    double needX = (a.getWidth() + b.getWidth()) / 2.0 + gapX;
                    double needY = (a.getHeight() + b.getHeight()) / 2.0 + gapY;
                    double ddx = x[j] - x[i];
                    double ddy = y[j] - y[i];
                    double overX = needX - Math.abs(ddx);
                    double overY = needY - Math.abs(ddy);
                    if (overX <= 0 || overY <= 0)
                        continue;
                    moved = true;
                    // Pushes along the axis of smaller overlap, each box moving half. An overlap
                    // of 10 in x and 30 in y moves each box by 5 in x. When the centres are equal,
                    // i goes left or up and j goes right or down.
                    if (overX < overY) {
                        double s = (ddx >= 0 ? 1 : -1) * overX / 2;
                        x[i] -= s;
                        x[j] += s;
                    } else {
                        double s = (ddy >= 0 ? 1 : -1) * overY / 2;
                        y[i] -= s;
                        y[j] += s;
                    }
                }
            }
            if (!moved)
                break;
        }
    }

    // ----------------------------------------------------------------------
    //      Lines
    // ----------------------------------------------------------------------

    /** The edge type (line style of a connection) of each line shape 1 to 4. */
    private static final int[] EDGE_TYPE_OF_LINE_SHAPE = { 1, 4, 3, 5 };

    /**
     * Gives the edges between laid-out vertices the line shape of the
     * parameters: a straight line has no points; the other shapes go through
     * two points half way between the boxes (one when the boxes are in line),
     * turning along the direction of the layout (down the levels, or across
     * them when horizontal).
     */
    private void routeEdges()
    {
        // validateParams keeps _lineShape in 1 to 4, so the index is 0 to 3.
        int type = EDGE_TYPE_OF_LINE_SHAPE[_params._lineShape - 1];
        boolean horiz = _params._hierarchicalMethod && _params._horizHierarchy;
        for (int i = 0; i < _vertices.size(); i++) {
            Vertex v = (Vertex)_vertices.elementAt(i);
            for (Edge e = v.getFirstEdgeOut(); e != null; e = e.getNextOutEdge()) {
                if (!(e.getEdgeObject() instanceof EdgeTrajectory) || !inLayout(e.getTo()))
                    continue;
                EdgeTrajectory et = (EdgeTrajectory)e.getEdgeObject();
                et.setEdgeType(type);
                et.clearTrajectoryPoints();
                // Straight lines and edges from a vertex to itself keep no points.
                if (type == 1 || e.getTo() == v)
                    continue;
                hvInfo a = hv(v);
                hvInfo b = hv(e.getTo());
                int ax = a.getX() + a.getWidth() / 2;
                int ay = a.getY() + a.getHeight() / 2;
                int bx = b.getX() + b.getWidth() / 2;
                int by = b.getY() + b.getHeight() / 2;
                // A horizontal hierarchy turns along x and a vertical one along y. The
                // force-directed layout turns along the axis of the larger distance.
                boolean alongX = horiz || (!_params._hierarchicalMethod && Math.abs(bx - ax) > Math.abs(by - ay));
                if (alongX) {
                    // From centre (0,0) to centre (100,40) the points are (50,0) and (50,40).
                    int mid = (ax + bx) / 2;
                    et.addTrajectoryPoint(mid, ay);
                    if (by != ay)
                        et.addTrajectoryPoint(mid, by);
                } else {
                    int mid = (ay + by) / 2;
                    et.addTrajectoryPoint(ax, mid);
                    if (bx != ax)
                        et.addTrajectoryPoint(bx, mid);
                }
            }
        }
    }

    // ----------------------------------------------------------------------

    private void computeBounds()
    {
        _minX = Integer.MAX_VALUE;
        _minY = Integer.MAX_VALUE;
        _maxX = Integer.MIN_VALUE;
        _maxY = Integer.MIN_VALUE;
        for (int i = 0; i < _vertices.size(); i++) {
            hvInfo h = hv((Vertex)_vertices.elementAt(i));
            _minX = Math.min(_minX, h.getX());
            _minY = Math.min(_minY, h.getY());
            // The maxima are the right and bottom edges (corner plus size).
            _maxX = Math.max(_maxX, h.getX() + h.getWidth());
            _maxY = Math.max(_maxY, h.getY() + h.getHeight());
        }
    }

    private AutolayoutParameters _params;
    private Vector _vertices;
    // Vertex -> its index in _vertices
    private Hashtable _index = new Hashtable();
    private int _minX;
    private int _minY;
    private int _maxX;
    private int _maxY;
}
