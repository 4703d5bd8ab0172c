package nlk.presentation;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/**
 * A plain tree look for the presentation tree: no connecting lines between the rows.
 */
public class SimpleTreeUI extends BasicTreeUI
{
	/**
	 * Left empty so no line joins a row to its parent.
	 */
	protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets,
		Rectangle bounds, TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded,
		boolean isLeaf)
	{
	}

	/**
	 * Left empty so no vertical line joins sibling rows.
	 */
	protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path)
	{
	}
}
