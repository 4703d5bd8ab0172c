package nlk.autolayout;

import edu.uwf.ds.graph.EdgeTrajectory;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ExtPoint;
import nlk.base.GraphicalConnection;
import nlk.base.StyleSheet;

/**
 * How a connection is drawn in a saved layout: its line style (1 straight,
 * 2 and 3 curves, 4 polyline, 5 spline), the points the line goes through
 * (its control points, ExtPoint) and the connection points where it meets
 * its two nodes (the saved coordinates, two Integers).
 */
public class RestoreInfoEdge implements EdgeTrajectory {
    protected GraphicalConnection _gconn;
    protected Vector _points = new Vector();
    protected Vector _savedCoordinates = new Vector();
    protected Integer _style;
    /** The connection had no line style of its own (it takes that of the map): it gets none back. */
    protected boolean _inheritedStyle = false;

    /**
     * The connection as it is drawn now.
     */
    public RestoreInfoEdge(GraphicalConnection gconn) {
        _gconn = gconn;
        Enumeration e = gconn.getControlPointRefs();
        while (e.hasMoreElements())
            _points.addElement(new ExtPoint((ExtPoint)e.nextElement()));
        // Kept in order, first node then second. apply relies on this order.
        _savedCoordinates.addElement(Integer.valueOf(gconn.getFirstNodeConnectionPointPos()));
        _savedCoordinates.addElement(Integer.valueOf(gconn.getSecondNodeConnectionPointPos()));
        _style = getLineStyleOf(gconn);
        StyleSheet ss = gconn.getStyleSheet();
        // An inherited style makes apply remove the entry, so the connection takes the map's style
        // again rather than a copy of it.
        _inheritedStyle = (ss == null || ss.get(GraphicalConnection.CONNECTION_LINE_STYLE) == null);
    }

    /**
     * A connection drawn as given (e.g. read back from a recorded layout).
     *
     * @param points the points of the line (ExtPoint or Point)
     * @param savedCoordinates the connection points on the two nodes (Integer, may be empty)
     * @param style the line style
     */
    public RestoreInfoEdge(GraphicalConnection gconn, Vector points, Vector savedCoordinates, Integer style) {
        _gconn = gconn;
        if (points != null)
            for (int i = 0; i < points.size(); i++)
                _points.addElement(toExtPoint(points.elementAt(i)));
        if (savedCoordinates != null)
            _savedCoordinates.addAll(savedCoordinates);
        // A null style takes the connection's current one, or 1 if it has none.
        _style = (style == null) ? getLineStyleOf(gconn) : style;
    }

    public GraphicalConnection getGraphicalConnection() { return _gconn; }

    /** The points the line goes through (ExtPoint). */
    public Enumeration getPoints() { return _points.elements(); }

    /** The connection points of the line on its first and second node (Integer). */
    public Enumeration getSavedCoordinates() { return _savedCoordinates.elements(); }

    /** The line style. */
    public Integer getStyle() { return _style; }

    public void setEdgeType(int type) {
        _style = Integer.valueOf(type);
        // An explicit type ends inheritance, so apply writes it into the style sheet.
        _inheritedStyle = false;
    }

    public void clearTrajectoryPoints() { _points.removeAllElements(); }

    public void addTrajectoryPoint(int x, int y) { _points.addElement(new ExtPoint(x, y)); }

    /** Moves the points of the line. */
    public void translateEdge(int dx, int dy) {
        for (int i = 0; i < _points.size(); i++)
            ((ExtPoint)_points.elementAt(i)).translate(dx, dy);
    }

    /**
     * Draws the connection this way: its style, control points and
     * connection points.
     */
    public void apply() {
        StyleSheet ss = _gconn.getStyleSheet();
        if (ss == null)
            ss = new StyleSheet();
        if (_inheritedStyle)
            ss.remove(GraphicalConnection.CONNECTION_LINE_STYLE);
        else
            ss.put(GraphicalConnection.CONNECTION_LINE_STYLE, _style);
        // (set again so that the line computed with the old style is dropped)
        _gconn.setStyleSheet(ss);
        // Old control points are removed first. Otherwise the new ones would be added after them.
        _gconn.removeAllControlPoints();
        for (int i = 0; i < _points.size(); i++) {
            ExtPoint p = (ExtPoint)_points.elementAt(i);
            try {
                // Negative coordinates are clamped to 0. For example, (-5, 12) becomes (0, 12).
                _gconn.addControlPointRef(new ExtPoint(Math.max(0, p.x), Math.max(0, p.y)));
            } catch (Exception e) {
                // the same point twice: once is enough
            }
        }
        // With fewer than two saved values, the connection keeps its current connection points.
        if (_savedCoordinates.size() >= 2) {
            _gconn.setFirstNodeConnectionPointPos(toInt(_savedCoordinates.elementAt(0)));
            _gconn.setSecondNodeConnectionPointPos(toInt(_savedCoordinates.elementAt(1)));
        }
    }

    /** The line style of a connection: its own, else the default (1, straight). */
    protected static Integer getLineStyleOf(GraphicalConnection gconn) {
        StyleSheet ss = gconn.getStyleSheet();
        Object o = (ss == null) ? null : ss.get(GraphicalConnection.CONNECTION_LINE_STYLE);
        return (o instanceof Integer) ? (Integer)o : Integer.valueOf(1);
    }

    private static ExtPoint toExtPoint(Object o) {
        if (o instanceof java.awt.Point)
            return new ExtPoint((java.awt.Point)o);
        // Anything other than a Point is read from its text form.
        return new ExtPoint(o.toString());
    }

    private static int toInt(Object o) {
        // Accepts an Integer or text with blanks around it, such as " 3 ", which gives 3. Other
        // text throws NumberFormatException.
        return (o instanceof Integer) ? ((Integer)o).intValue() : Integer.parseInt(o.toString().trim());
    }
}
