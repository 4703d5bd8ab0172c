package nlk.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;

/**
 * A popup list of menu items in its own small window, which scrolls once it is taller than its
 * maximum height. Its bounds are in screen coordinates.
 */
public class ScrollingPopupMenu extends JWindow
{
	public ScrollingPopupMenu()
	{
		super();
		init();
	}

	public ScrollingPopupMenu(Window parent)
	{
		super(parent);
		init();
	}

	protected void init()
	{
		_itemPanel = new JPanel();
		_itemPanel.setLayout(new BoxLayout(_itemPanel, BoxLayout.Y_AXIS));
		_scroll = new JScrollPane(_itemPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		_scroll.setBorder(BorderFactory.createEtchedBorder());
		getContentPane().add(_scroll);
	}

	/**
	 * Adds an item at the bottom of the list.
	 */
	public Component add(Component c)
	{
		// _itemPanel is null until init() has run, so any add made before then goes to the window
		// itself.
		if (_itemPanel == null)
			return super.add(c);
		return _itemPanel.add(c);
	}

	/**
	 * @param iMaxHeight the height in pixels past which the list scrolls
	 */
	public void setMaxHeight(int iMaxHeight)
	{
		_iMaxHeight = iMaxHeight;
	}

	public int getMaxHeight()
	{
		return _iMaxHeight;
	}

	/**
	 * Makes the window ignore keyboard focus when given false, so the map keeps the keys.
	 */
	public void setFocusable(boolean b)
	{
		super.setFocusable(b);
		// setFocusable alone leaves the window able to take focus; the window's focusable state
		// must change too.
		setFocusableWindowState(b);
	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			// pack first so the size is the list's natural size, before any height limit.
			pack();
			Dimension d = getSize();
			// A max height of 0 or less means no limit.
			if (_iMaxHeight > 0 && d.height > _iMaxHeight)
			{
				// Widen by the scroll bar's width so the bar that appears once the height is
				// capped does not cover the items.
				int iBar = _scroll.getVerticalScrollBar().getPreferredSize().width;
				setSize(d.width + iBar, _iMaxHeight);
				validate();
			}
		}
		super.setVisible(b);
	}

	protected JPanel _itemPanel;
	protected JScrollPane _scroll;
	protected int _iMaxHeight = 0;
}
