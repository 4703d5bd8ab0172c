package edu.uwf.ds.graph;

/**
 * What a vertex of a graph to lay out stands for: an object with a box
 * (the top-left corner x, y, and the width and height) and a label.
 */
public class hvInfo
{
    /**
     * A negative width or height is stored as 0, so a box never has a negative size. x and y are
     * kept as given and may be negative.
     */
    public hvInfo(Object obj, int x, int y, int width, int height, String label)
    {
        _obj = obj;
        _x = x;
        _y = y;
        _width = Math.max(width, 0);
        _height = Math.max(height, 0);
        _label = label;
    }

    public Object getObject() { return _obj; }
    public int getX() { return _x; }
    public int getY() { return _y; }
    public void setX(int x) { _x = x; }
    public void setY(int y) { _y = y; }
    public int getWidth() { return _width; }
    public int getHeight() { return _height; }
    public String getLabel() { return _label; }

    /** True when the object is shown expanded (e.g. an open big node). */
    public boolean isExpanded() { return _expanded; }
    public void setExpanded(boolean expanded) { _expanded = expanded; }

    public String toString()
    {
        return "hvInfo[" + _label + " at " + _x + "," + _y + " " + _width + "x" + _height + "]";
    }

    private Object _obj;
    private int _x;
    private int _y;
    private int _width;
    private int _height;
    private String _label;
    /**
     * This is false until set, so a new object starts collapsed.
     */
    private boolean _expanded;
}
