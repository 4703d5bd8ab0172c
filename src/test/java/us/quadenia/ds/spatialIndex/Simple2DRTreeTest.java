package us.quadenia.ds.spatialIndex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import org.junit.Test;

/**
 * The spatial index as the map canvas uses it: boxes inserted, found by point and by area,
 * moved and deleted, across enough entries to split nodes.
 */
public class Simple2DRTreeTest
{
	@Test
	public void findsMovesAndDeletesBoxesAcrossSplits()
	{
		Simple2DRTree tree = new Simple2DRTree(0.7f, 4);
		// A fixed seed gives the same boxes, and the same failures, on every run.
		Random rnd = new Random(7);
		Rectangle2D[] boxes = new Rectangle2D[200];
		Object[] items = new Object[200];
		for (int i = 0; i < boxes.length; i++)
		{
			// Every box lies within 0..1043 on each axis (999 + 44), so the box moved to 5000
			// overlaps none of them.
			boxes[i] = new Rectangle2D.Double(rnd.nextInt(1000), rnd.nextInt(1000), 5 + rnd.nextInt(40), 5 + rnd.nextInt(40));
			items[i] = new Object();
			tree.insert(items[i], boxes[i]);
		}
		Rectangle2D area = new Rectangle2D.Double(200, 200, 300, 300);
		// Compared as sets because the order of intersection results is not pinned.
		assertEquals(expected(boxes, items, area), new HashSet(tree.intersection(area)));

		Point2D p = new Point2D.Double(boxes[10].getCenterX(), boxes[10].getCenterY());
		assertTrue(tree.containsPoint(p).contains(items[10]));

		// move item 10 far away: the old place no longer finds it, the new one does
		boxes[10] = new Rectangle2D.Double(5000, 5000, 10, 10);
		tree.reinsert(items[10], boxes[10]);
		assertFalse(tree.containsPoint(p).contains(items[10]));
		// Only item 10 can be there, since all other boxes end by 1043.
		assertEquals(1, tree.containsPoint(new Point2D.Double(5005, 5005)).size());

		// delete half of them; queries see only the rest
		for (int i = 0; i < boxes.length; i += 2)
		{
			tree.delete(items[i]);
			// A null entry marks a deleted box, and expected() skips it.
			boxes[i] = null;
		}
		assertEquals(expected(boxes, items, area), new HashSet(tree.intersection(area)));
		// A null point gives an empty result, not an exception.
		assertTrue(tree.containsPoint(null).isEmpty());
	}

	/**
	 * A brute-force answer for intersection. The test is closed, so a box that only touches the
	 * area's edge counts.
	 */
	private static Set expected(Rectangle2D[] boxes, Object[] items, Rectangle2D area)
	{
		Set s = new HashSet();
		for (int i = 0; i < boxes.length; i++)
			if (boxes[i] != null && boxes[i].getMaxX() >= area.getMinX() && boxes[i].getMinX() <= area.getMaxX()
			    && boxes[i].getMaxY() >= area.getMinY() && boxes[i].getMinY() <= area.getMaxY())
				s.add(items[i]);
		return s;
	}
}
