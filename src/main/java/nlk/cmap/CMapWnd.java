package nlk.cmap;

import core.base.Core;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import nlk.base.ConceptMap;
import nlk.base.ResourceInfo;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.LayerComponent;
import nlk.util.LayerManagerComponent;

/**
 * The concept map window (window type "CMapWnd"): it shows one map, as the layers of a
 * LayerManagerComponent in a scroll pane, with room on its right for the side panel. The map
 * layer is the window's CMapComponent (_cmc).
 */
public class CMapWnd extends ResourceWnd implements CMapComponentWndInterface
{
	public CMapWnd()
	{
		this(Core.getCurrentCore());
	}

	public CMapWnd(Core core)
	{
		super(core);
		_scrollPane = new JScrollPane();
		_scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		_scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _scrollPane, null);
		_splitPane.setBorder(null);
		// Resizing gives all extra width to the map on the left, so the side panel keeps its
		// width.
		_splitPane.setResizeWeight(1.0);
		_splitPane.setOneTouchExpandable(false);
		getContentPane().add(_splitPane, BorderLayout.CENTER);

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The window is at most 800x600, no wider than the screen and at least 40 pixels shorter
		// than it; on a 1024x600 screen it is 800x560.
		setSize(Math.min(DEFAULT_WIDTH, screen.width), Math.min(DEFAULT_HEIGHT, screen.height - 40));
		// Centred on the screen, but never placed at a negative position.
		setLocation(Math.max(0, (screen.width - getWidth()) / 2), Math.max(0, (screen.height - getHeight()) / 2));

		addWindowListener(new WindowAdapter()
		{
			public void windowActivated(WindowEvent e)
			{
				// Activation gives keyboard focus to the map, except while text is being edited,
				// so the edit keeps its focus.
				CMapComponent cmc = getCMapComponentInFocus();
				if (cmc != null && !cmc.isInTextEditMode())
					cmc.requestFocusInWindow();
			}

			public void windowClosed(WindowEvent e)
			{
				// Once closed, isClosed reports true even if the Core still lists the window.
				_bClosed = true;
			}
		});
	}

	/**
	 * @return "CMapWnd", the window type of this class
	 */
	public static String getStaticWndType()
	{
		return "CMapWnd";
	}

	/**
	 * Shows the layers of the manager in the window. Its first CMapComponent layer becomes the
	 * window's map component.
	 */
	public void setLayerManger(LayerManagerComponent lmc)
	{
		_lmc = lmc;
		// Cleared first so that a manager without a CMapComponent layer leaves no map component
		// from the previous manager.
		_cmc = null;
		if (lmc != null)
		{
			for (int i = 0; i < lmc.getLayers().size(); i++)
			{
				Object o = lmc.getLayers().elementAt(i);
				if (o instanceof CMapComponent)
				{
					_cmc = (CMapComponent)o;
					_cmc.setContainingCoreWnd(this);
					break;
				}
			}
		}
		_scrollPane.setViewportView(lmc);
		if (_cmc != null)
			_cmc.updateComponentSize();
		_scrollPane.revalidate();
		_scrollPane.repaint();
	}

	public LayerManagerComponent getLayerManager()
	{
		return _lmc;
	}

	/**
	 * @return the event layer when it is a map component, else the window's map component
	 */
	public CMapComponent getCMapComponentInFocus()
	{
		if (_lmc != null)
		{
			LayerComponent lc = null;
			try
			{
				// A failure to get the event layer is ignored, and the window's own map component
				// is returned instead.
				lc = _lmc.getCurrentEventLayer();
			}
			catch (Exception e)
			{
			}
			if (lc instanceof CMapComponent)
				return (CMapComponent)lc;
		}
		return _cmc;
	}

	/**
	 * @return the description of the stored map shown; the map's own when none was set on the
	 *         window
	 */
	public ResourceInfo getResourceInfo()
	{
		if (_resourceInfo != null)
			return _resourceInfo;
		try
		{
			// A missing link anywhere in this chain (for example no map component) gives null
			// rather than an exception.
			ConceptMap cm = getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
			return cm.getResourceInfoRef();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public JScrollPane getScrollPane()
	{
		return _scrollPane;
	}

	/**
	 * @return the split pane holding the map (left) and the side panel (right)
	 */
	public JSplitPane getSplitPane()
	{
		return _splitPane;
	}

	public CMapSidePanel getSidePanel()
	{
		return _sidePanel;
	}

	/**
	 * Puts the side panel on the window's right, collapsed to its button column.
	 */
	public void setSidePanel(CMapSidePanel sidePanel)
	{
		_sidePanel = sidePanel;
		_splitPane.setRightComponent(sidePanel);
		if (sidePanel != null)
		{
			// Before the split pane is laid out its width is 0, so the window width stands in; the
			// panel then opens collapsed, 28 pixels wide.
			int w = _splitPane.getWidth() > 0 ? _splitPane.getWidth() : getWidth();
			_splitPane.setDividerLocation(Math.max(0, w - _splitPane.getDividerSize() - CMapSidePanel.BUTTON_COLUMN_WIDTH));
		}
		_splitPane.revalidate();
	}

	/**
	 * Repaints the map and its layers.
	 */
	public void repaintContentPane()
	{
		Container c = getContentPane();
		if (_lmc != null)
			_lmc.repaint();
		if (_cmc != null)
			_cmc.repaint();
		c.repaint();
	}

	/**
	 * @return whether the window has been closed (destroyed by the Core, or disposed)
	 */
	public boolean isClosed()
	{
		return _bClosed || super.isClosed();
	}

	public void dispose()
	{
		// Marked closed before the groups popup is hidden and the window is disposed.
		_bClosed = true;
		if (_cmc != null)
			_cmc.hideResourceGroupLinksPopup();
		super.dispose();
	}

	public static final int DEFAULT_WIDTH = 800;
	public static final int DEFAULT_HEIGHT = 600;

	/** The map component of this window. */
	public CMapComponent _cmc = null;

	protected LayerManagerComponent _lmc = null;
	protected JScrollPane _scrollPane;
	protected JSplitPane _splitPane;
	protected CMapSidePanel _sidePanel = null;
	protected boolean _bClosed = false;
}
