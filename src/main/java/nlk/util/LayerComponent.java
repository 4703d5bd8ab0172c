package nlk.util;

import javax.swing.JComponent;

/**
 * One layer of a LayerManagerComponent. All layers share one size; the manager paints the
 * paintable ones in order and hands focus and scrolling to the event layer.
 */
public abstract class LayerComponent extends JComponent
{
	public LayerComponent()
	{
		super();
	}

	/**
	 * @return whether the manager paints this layer
	 */
	public boolean isPaintable()
	{
		return _bPaintable;
	}

	public void setPaintable(boolean bPaintable)
	{
		_bPaintable = bPaintable;
	}

	/**
	 * @return whether the scroll pane may scroll while this layer is the event layer
	 */
	public boolean isScrollable()
	{
		return _bScrollable;
	}

	public void setScrollable(boolean bScrollable)
	{
		_bScrollable = bScrollable;
	}

	/**
	 * Marks this layer as the one that receives the mouse and keys.
	 */
	public void setEventLayer(boolean bEventLayer)
	{
		// Only this layer's flag is set. The flag on other layers is left as it is.
		_bEventLayer = bEventLayer;
	}

	public boolean isEventLayer()
	{
		return _bEventLayer;
	}

	public void setOrder(int iOrder)
	{
		_iOrder = iOrder;
	}

	public int getOrder()
	{
		return _iOrder;
	}

	public String toString()
	{
		// The layer list shows layers by name.
		String s = getName();
		// An unnamed layer falls back to JComponent's own text.
		return (s == null) ? super.toString() : s;
	}

	/**
	 * By default a layer is painted and scrollable, is not the event layer, and has order 0.
	 */
	protected boolean _bPaintable = true;
	protected boolean _bScrollable = true;
	protected boolean _bEventLayer = false;
	protected int _iOrder = 0;
}
