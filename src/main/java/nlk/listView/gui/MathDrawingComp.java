/*
 * A Swing component that paints one GraphicalNode through its draw handler with antialiasing on.
 * Its size is the handler's 2D bounds rounded up to whole pixels.
 */
package nlk.listView.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import nlk.base.GraphicalNode;

public class MathDrawingComp extends JComponent
{
	
	public MathDrawingComp(GraphicalNode gn)
	{
		_gn = gn;
		_renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}

	/**
	 * Bounds are read on every call, so the size follows the node, e.g. bounds of 40.2 by 15.0
	 * give 41 by 15.
	 */
	public Dimension getMinimumSize()
	{
		return new Dimension((int)Math.ceil(_gn.getDrawHandler().getBounds2D().width), 
				             (int)Math.ceil(_gn.getDrawHandler().getBounds2D().height));
	}

	public Dimension getPreferredSize()
	{
		return getMinimumSize();
	}

    public void paintComponent(Graphics g)
    {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHints(_renderHints);
        _gn.getDrawHandler().draw(g2d);
	}

	/**
	 * paint is overridden without calling super, so the node is drawn here directly, the same way
	 * paintComponent does.
	 */
	public void paint(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHints(_renderHints);
        _gn.getDrawHandler().draw(g2d);
	}

	private RenderingHints _renderHints;
	private GraphicalNode _gn;
}
