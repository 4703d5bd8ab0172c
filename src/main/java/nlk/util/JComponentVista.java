package nlk.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JComponent;

/**
 * Prints a component over a grid of pages. By default one printed point is one component pixel;
 * scaleToFit scales the component to fill a given number of pages across and down.
 */
public class JComponentVista implements Pageable, Printable
{
	public JComponentVista(JComponent comp, PageFormat format)
	{
		_comp = comp;
		_format = format;
		// A component with no size yet counts as 1 by 1 pixel and gives one page.
		computePages();
	}

	/**
	 * Scales the component so that it fits on iPagesWide by iPagesHigh pages, keeping its aspect
	 * ratio.
	 */
	public void scaleToFit(int iPagesWide, int iPagesHigh)
	{
		if (iPagesWide < 1) iPagesWide = 1;
		if (iPagesHigh < 1) iPagesHigh = 1;
		double dWidth = _comp.getWidth();
		double dHeight = _comp.getHeight();
		// A component not laid out yet has size 0, so its preferred size is used instead.
		if (dWidth <= 0 || dHeight <= 0)
		{
			dWidth = _comp.getPreferredSize().width;
			dHeight = _comp.getPreferredSize().height;
		}
		// Example: imageable area 468 by 648 points, 2 pages wide by 1 high, component 1200 by
		// 800. sx = 0.78 and sy = 0.81, so the scale is 0.78.
		double sx = (_format.getImageableWidth() * iPagesWide) / Math.max(1.0, dWidth);
		double sy = (_format.getImageableHeight() * iPagesHigh) / Math.max(1.0, dHeight);
		_dScale = Math.min(sx, sy);
		computePages();
	}

	/**
	 * Scales the component to fit on a single page.
	 */
	public void scaleToFit()
	{
		scaleToFit(1, 1);
	}

	public double getScale()
	{
		return _dScale;
	}

	protected void computePages()
	{
		double dWidth = Math.max(1, _comp.getWidth()) * _dScale;
		double dHeight = Math.max(1, _comp.getHeight()) * _dScale;
		// The 1e-6 keeps a width that fills exactly n pages from rounding up to n + 1, e.g.
		// 936.0000001 / 468 gives 2.
		_iPagesWide = Math.max(1, (int)Math.ceil(dWidth / _format.getImageableWidth() - 1e-6));
		_iPagesHigh = Math.max(1, (int)Math.ceil(dHeight / _format.getImageableHeight() - 1e-6));
	}

	public int getNumberOfPages()
	{
		return _iPagesWide * _iPagesHigh;
	}

	public PageFormat getPageFormat(int pageIndex)
	{
		return _format;
	}

	public Printable getPrintable(int pageIndex)
	{
		return this;
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException
	{
		if (pageIndex < 0 || pageIndex >= getNumberOfPages())
			return NO_SUCH_PAGE;
		// Pages are numbered row by row. With 3 pages across, index 4 is row 1, column 1.
		int col = pageIndex % _iPagesWide;
		int row = pageIndex / _iPagesWide;
		Graphics2D g2 = (Graphics2D)g.create();
		g2.translate(pf.getImageableX(), pf.getImageableY());
		g2.clipRect(0, 0, (int)pf.getImageableWidth(), (int)pf.getImageableHeight());
		// Shifting by whole pages brings this page's part under the clip. Scaling comes after, so
		// page offsets stay in printer points.
		g2.translate(-col * pf.getImageableWidth(), -row * pf.getImageableHeight());
		g2.scale(_dScale, _dScale);
		boolean bDB = _comp.isDoubleBuffered();
		// Double buffering is off while painting, so the component paints straight onto the
		// printer graphics. The earlier setting is restored afterwards.
		_comp.setDoubleBuffered(false);
		_comp.paint(g2);
		_comp.setDoubleBuffered(bDB);
		g2.dispose();
		return PAGE_EXISTS;
	}

	protected JComponent _comp;
	protected PageFormat _format;
	protected double _dScale = 1.0;
	protected int _iPagesWide = 1;
	protected int _iPagesHigh = 1;
}
