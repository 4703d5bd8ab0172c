package edu.uwf.ds.graph;

/**
 * An edge object whose line AutoLayout shapes: the edge type (the style of
 * the line: 1 straight, 3 bezier, 4 polyline, 5 spline) and the points the
 * line goes through, in the coordinates of the laid-out boxes.
 */
public interface EdgeTrajectory
{
    /**
     * AutoLayout passes 1, 3, 4 or 5.
     */
    public void setEdgeType(int type);

    /**
     * AutoLayout calls this before adding the points of a new line.
     */
    public void clearTrajectoryPoints();

    public void addTrajectoryPoint(int x, int y);
}
