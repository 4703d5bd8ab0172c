/*
 * Runs AutoLayout on a five-vertex graph and checks the positions it writes back into each
 * vertex's hvInfo. Constructing AutoLayout performs the layout, so positions are reread after each
 * construction, and a second run on the same graph overwrites the first. The tests cover the
 * hierarchical layout with its level and spacing rules, a horizontal layout with the selected
 * vertex first, the trajectory each line shape gives an edge object, and the force-directed
 * method. Most of them end with a pairwise overlap check.
 */
package edu.uwf.ds.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The layouts of a small concept graph: two concepts joined to a third
 * through linking phrases.
 */
public class AutoLayoutTest
{
    private Graph graph()
    {
        Graph g = new Graph("test", 4);
        // Concepts are 80 by 30 with byte 0, and linking phrases are 40 by 20 with byte 1. The
        // assertions below add these sizes to positions, so changing them means changing those
        // numbers too.
        g.addVertex(0, new hvInfo("plants", 0, 0, 80, 30, "plants"), (byte)0);
        g.addVertex(1, new hvInfo("animals", 0, 0, 80, 30, "animals"), (byte)0);
        g.addVertex(2, new hvInfo("water", 0, 0, 80, 30, "water"), (byte)0);
        g.addVertex(3, new hvInfo("need", 0, 0, 40, 20, "need"), (byte)1);
        g.addVertex(4, new hvInfo("drink", 0, 0, 40, 20, "drink"), (byte)1);
        // Two paths, plants-need-water and animals-drink-water, meet at water.
        g.addEdge(0, 3, null);
        g.addEdge(3, 2, null);
        g.addEdge(1, 4, null);
        g.addEdge(4, 2, null);
        return g;
    }

    private static hvInfo hv(Graph g, int id)
    {
        return (hvInfo)g.getVertex(id).getObject();
    }

    private static boolean overlap(hvInfo a, hvInfo b)
    {
        // Comparisons are strict, so rectangles that only touch do not overlap: a at x 0 with
        // width 80 and b at x 80 fail the test b.x < 80.
        return a.getX() < b.getX() + b.getWidth() && b.getX() < a.getX() + a.getWidth()
            && a.getY() < b.getY() + b.getHeight() && b.getY() < a.getY() + a.getHeight();
    }

    private static void assertNoOverlaps(Graph g)
    {
        // The bound 5 matches vertex ids 0 to 4 of graph(), and each of the 10 pairs is checked
        // once.
        for (int i = 0; i < 5; i++)
            for (int j = i + 1; j < 5; j++)
                assertFalse(i + " overlaps " + j, overlap(hv(g, i), hv(g, j)));
    }

    @Test
    public void hierarchicalPutsEachLevelBelowTheOneItComesFrom()
    {
        Graph g = graph();
        AutolayoutParameters p = new AutolayoutParameters();
        AutoLayout al = new AutoLayout(g, p);
        assertEquals(hv(g, 0).getY(), hv(g, 1).getY());
        // need must start more than plants' 30-pixel height below it, and water more than need's
        // 20-pixel height below need.
        assertTrue(hv(g, 3).getY() > hv(g, 0).getY() + 30);
        assertTrue(hv(g, 2).getY() > hv(g, 3).getY() + 20);
        // Measures the gap from plants' right edge to animals' left edge, so it expects animals to
        // be placed to the right of plants.
        assertTrue(hv(g, 1).getX() - (hv(g, 0).getX() + 80) >= p._minSpacingX);
        assertNoOverlaps(g);
        assertEquals(0, al.getMinY());
        // The layout's bottom is the lowest vertex, water, plus its 30-pixel height.
        assertEquals(hv(g, 2).getY() + 30, al.getMaxY());

        // With at most one node a level, the two top concepts go on two levels.
        p._lpLayering = false;
        p._maxNodesPerLevel = 1;
        // The same graph and parameter object are reused, so this run keeps every other setting
        // from the first one.
        new AutoLayout(g, p);
        assertTrue(hv(g, 0).getY() != hv(g, 1).getY());
        assertNoOverlaps(g);
    }

    @Test
    public void horizontalAndSelectedOnTop()
    {
        Graph g = graph();
        g.getVertex(2).setFlags(Vertex.SELECTED);
        AutolayoutParameters p = new AutolayoutParameters();
        p._horizHierarchy = true;
        p._selOnTop = true;
        p._selOnTopEnabled = true;
        new AutoLayout(g, p);
        // water is on the first column; nothing reaches the others from it, so they start columns too.
        assertEquals(0, hv(g, 2).getX());
        // need follows plants, the concept it comes from, into a later column.
        assertTrue(hv(g, 3).getX() > hv(g, 0).getX());
        assertNoOverlaps(g);
    }

    /** An edge object that keeps the line AutoLayout gives it. */
    private static class Line implements EdgeTrajectory
    {
        int type;
        java.util.Vector points = new java.util.Vector();
        public void setEdgeType(int t) { type = t; }
        /**
         * The same Line serves several layouts, so old bends must be cleared before new ones are
         * added.
         */
        public void clearTrajectoryPoints() { points.clear(); }
        public void addTrajectoryPoint(int x, int y) { points.add(new java.awt.Point(x, y)); }
    }

    @Test
    public void polylinesBendHalfWayBetweenLevels()
    {
        Graph g = graph();
        Line line = new Line();
        g.getEdge(0, 3).setEdgeObject(line);
        AutolayoutParameters p = new AutolayoutParameters();
        p._lineShape = 2;
        new AutoLayout(g, p);
        assertEquals(4, line.type);
        assertEquals(2, line.points.size());
        // Half way between plants' centre (top plus 15) and need's centre (top plus 10); for
        // example, tops 0 and 70 give (15 + 80) / 2 = 47 with integer division.
        int mid = (hv(g, 0).getY() + 15 + hv(g, 3).getY() + 10) / 2;
        assertEquals(mid, ((java.awt.Point)line.points.get(0)).y);
        // The second bend lies on need's horizontal centre: its left edge plus half its 40-pixel
        // width.
        assertEquals(hv(g, 3).getX() + 20, ((java.awt.Point)line.points.get(1)).x);

        p._lineShape = 1;
        new AutoLayout(g, p);
        assertEquals(1, line.type);
        // Straight lines carry no points, which also shows that the polyline run's points were
        // cleared.
        assertTrue(line.points.isEmpty());
    }

    @Test
    public void forceDirectedLeavesNoOverlaps()
    {
        Graph g = graph();
        AutolayoutParameters p = new AutolayoutParameters();
        p._hierarchicalMethod = false;
        AutoLayout al = new AutoLayout(g, p);
        assertNoOverlaps(g);
        // The force-directed result is shifted so that its bounds start at 0 on both axes.
        assertEquals(0, al.getMinX());
        assertEquals(0, al.getMinY());
    }
}
