package nlk.util;

import core.base.CoreFrame;
import core.base.CoreView;
import core.base.CoreWnd;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

import nlk.base.DrawingContext;
import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;

/**
 * The canvas of a concept map window: one layer of the window's LayerManagerComponent. It draws
 * its GraphicalConceptMap at the current zoom, keeps the selection, finds the entity under a
 * point, and shows the transient parts of an edit in progress (node text editing, the rubber band
 * of a new connection, the drag select rectangle). Mouse and keys reach the modules through a
 * CMapListener added with addCMapListener, which turns them into CMap events.
 * <p>
 * Map coordinates are component coordinates divided by the scale factor.
 */
public class CMapComponent extends LayerComponent implements ImageObserver
{
	/**
	 * @param gcmap the map shown by this component
	 */
	public CMapComponent(GraphicalConceptMap gcmap)
	{
		super();
		// The layout is null because the only child, the text editor, is placed by hand in
		// placeTextEditor.
		setLayout(null);
		setOpaque(true);
		setFocusable(true);
		// Tab and Shift-Tab go to the map's key listener (next / previous concept)
		setFocusTraversalKeysEnabled(false);
		setRequestFocusEnabled(true);
		setDoubleBuffered(true);
		// A press on the map gives it the keys (the editing commands work on the focused map).
		addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mousePressed(java.awt.event.MouseEvent e)
			{
				// While text is edited, a press leaves the focus with the editor.
				if (!isInTextEditMode())
					requestFocusInWindow();
			}
		});
		// A menu of the window takes the focus for a moment while it is open (a temporary loss):
		// the map, or its text editor, still counts as focused for the menu's commands.
		java.awt.event.FocusListener fl = new java.awt.event.FocusListener()
		{
			public void focusGained(java.awt.event.FocusEvent e)
			{
				_bFocusLostTemporarily = false;
			}

			public void focusLost(java.awt.event.FocusEvent e)
			{
				// isTemporary is true for losses such as an opening menu. A permanent loss clears
				// the flag.
				_bFocusLostTemporarily = e.isTemporary();
			}
		};
		addFocusListener(fl);
		// The editor shares the flag, so a menu opened while editing still counts as focus on the
		// map.
		_textArea.addFocusListener(fl);
		setGraphicalConceptMap(gcmap);
	}

	//////////////////////////////////////////////////////////////////////
	// The map
	//////////////////////////////////////////////////////////////////////

	/**
	 * Shows another map in this component; the selection and any edit in progress are dropped.
	 */
	public void setGraphicalConceptMap(GraphicalConceptMap gcmap)
	{
		// The editor and the transient edits refer to entities of the old map, so they are dropped
		// first.
		stopTextEdit();
		_vSelected.removeAllElements();
		_newConnection = null;
		_rDragSelect = null;
		_lasso = null;
		if (_gcmap != null && _gcmap != gcmap)
		{
			try
			{
				// The computed data of the old map is dropped only when a different map comes in.
				_gcmap.clearComputedData(_dc);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		_gcmap = gcmap;
		// Each map gets a fresh drawing context. It takes the current zoom, so a new map shows at
		// the same scale.
		_dc = new DrawingContext();
		_dc.imgObserver = this;
		_dc.graphics = null;
		_dc.dScaleFactor = _dScaleFactor;
		// This puts the now empty selection into the new context.
		syncSelection();
		if (_gcmap != null)
		{
			_dc.styleSheet = _gcmap.getStyleSheet();
			try
			{
				// A failure preparing images still lets the map be computed and shown.
				_gcmap.prepareImages();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			_gcmap.computeGraphicalData(_dc);
		}
		updateComponentSize();
		repaint();
	}

	public GraphicalConceptMap getGraphicalConceptMapRef()
	{
		return _gcmap;
	}

	public DrawingContext getDrawingContext()
	{
		return _dc;
	}

	/**
	 * The module that shows maps (CMapViewerMod); set when the component is made.
	 */
	public void setViewerModule(Object viewerModule)
	{
		_viewerModule = viewerModule;
	}

	public Object getViewerModule()
	{
		return _viewerModule;
	}

	//////////////////////////////////////////////////////////////////////
	// Listeners
	//////////////////////////////////////////////////////////////////////

	/**
	 * Makes the listener the drop target of this component (CMapListener calls this for itself).
	 */
	public void setDropTarget(DropTargetListener dtl)
	{
		_dropTarget = new DropTarget(this, dtl);
	}

	/**
	 * Lets the listener turn this component's mouse and keys into CMap events. The keys typed in
	 * the node text editor reach it too.
	 */
	public void addCMapListener(CMapListener l)
	{
		// null and a listener already added are ignored, so a listener is never attached twice to
		// the same events.
		if (l == null || _vCMapListeners.contains(l))
			return;
		_vCMapListeners.addElement(l);
		addMouseListener(l);
		addMouseMotionListener(l);
		addKeyListener(l);
		// Keys typed in the editor reach the listener too, since the editor has the focus while
		// text is edited.
		_textArea.addKeyListener(l);
	}

	public void removeCMapListener(CMapListener l)
	{
		// A listener that was never added is left alone, and nothing is removed from the
		// component.
		if (!_vCMapListeners.removeElement(l))
			return;
		removeMouseListener(l);
		removeMouseMotionListener(l);
		removeKeyListener(l);
		_textArea.removeKeyListener(l);
	}

	/**
	 * @return the listeners attached with addCMapListener
	 */
	public Enumeration getCMapListeners()
	{
		return _vCMapListeners.elements();
	}

	/**
	 * Remembers the entity the last mouse event was over; the hit test prefers it where entities
	 * overlap.
	 */
	public void setLastFocusOfMouseEvent(GraphicalEntity ge)
	{
		_geLastFocus = ge;
	}

	public GraphicalEntity getLastFocusOfMouseEvent()
	{
		return _geLastFocus;
	}

	//////////////////////////////////////////////////////////////////////
	// Edit mode
	//////////////////////////////////////////////////////////////////////

	/**
	 * @return 0 when the map may be edited; other values restrict editing (3: only the modules of
	 *         getEditModeModuleList may edit; 4: edited by another party)
	 */
	public int getEditMode()
	{
		return _iEditMode;
	}

	public void setEditMode(int iEditMode)
	{
		_iEditMode = iEditMode;
	}

	/**
	 * @return the names of the modules that may edit while the edit mode is 3
	 */
	public Vector getEditModeModuleList()
	{
		return _vEditModeModules;
	}

	public void setEditModeModuleList(Vector v)
	{
		// null becomes an empty list, so getEditModeModuleList never returns null.
		_vEditModeModules = (v == null) ? new Vector() : v;
	}

	//////////////////////////////////////////////////////////////////////
	// Zoom and coordinates
	//////////////////////////////////////////////////////////////////////

	public double getScaleFactor()
	{
		return _dScaleFactor;
	}

	/**
	 * Zooms the view; 1.0 shows the map at its own size. The component is resized to match.
	 */
	public void setScaleFactor(double dScale)
	{
		// A zoom of zero or below is ignored, because coordinates are divided by it.
		if (dScale <= 0.0)
			return;
		_dScaleFactor = dScale;
		// The drawing context keeps its own copy of the scale, so both are set together.
		_dc.dScaleFactor = dScale;
		// The editor is placed in component coordinates and has to move with the zoom.
		placeTextEditor();
		updateComponentSize();
		revalidate();
		repaint();
	}

	public Point ComponentToMap(Point p)
	{
		if (p == null)
			return null;
		// Coordinates are rounded to the nearest map pixel. At zoom 2.0, the component point (5,
		// 7) becomes map (3, 4).
		return new Point((int)Math.round(p.x / _dScaleFactor), (int)Math.round(p.y / _dScaleFactor));
	}

	public Point ComponentToMap(int x, int y)
	{
		return ComponentToMap(new Point(x, y));
	}

	public Point MapToComponent(Point p)
	{
		if (p == null)
			return null;
		return new Point((int)Math.round(p.x * _dScaleFactor), (int)Math.round(p.y * _dScaleFactor));
	}

	public Rectangle MapToComponent(Rectangle r)
	{
		if (r == null)
			return null;
		// The origin is rounded down and the size up. At zoom 1.5, x 3 with width 3 gives x 4 with
		// width 5.
		return new Rectangle((int)Math.floor(r.x * _dScaleFactor), (int)Math.floor(r.y * _dScaleFactor),
			(int)Math.ceil(r.width * _dScaleFactor), (int)Math.ceil(r.height * _dScaleFactor));
	}

	public Rectangle ComponentToMap(Rectangle r)
	{
		if (r == null)
			return null;
		// The same rounding applies the other way. At zoom 2.0, x 5 with width 5 gives x 2 with
		// width 3.
		return new Rectangle((int)Math.floor(r.x / _dScaleFactor), (int)Math.floor(r.y / _dScaleFactor),
			(int)Math.ceil(r.width / _dScaleFactor), (int)Math.ceil(r.height / _dScaleFactor));
	}

	/**
	 * @return the part of the map that the scroll pane shows, in map coordinates
	 */
	public Rectangle getViewableArea()
	{
		JScrollPane jsp = getContainingScrollPane();
		Rectangle r;
		if (jsp != null)
			r = jsp.getViewport().getViewRect();
		else
			r = getVisibleRect();
		// The view rectangle is in component coordinates, so it is scaled back to the map.
		return ComponentToMap(r);
	}

	/**
	 * Scrolls so that the map point (x, y) is in the middle of the view.
	 */
	public void centerInViewableArea(int x, int y)
	{
		JScrollPane jsp = getContainingScrollPane();
		if (jsp == null)
			return;
		JViewport vp = jsp.getViewport();
		Dimension ext = vp.getExtentSize();
		Point c = MapToComponent(new Point(x, y));
		Dimension size = vp.getViewSize();
		// The position is clamped so the view never scrolls past the map, and a point near an edge
		// ends off center. At zoom 1, with a view 400 wide and a point at x 100, x is 0 rather
		// than -100.
		int vx = Math.max(0, Math.min(c.x - ext.width / 2, size.width - ext.width));
		int vy = Math.max(0, Math.min(c.y - ext.height / 2, size.height - ext.height));
		vp.setViewPosition(new Point(vx, vy));
	}

	/**
	 * Makes the component just big enough for the map's canvas and its entities (at the current
	 * zoom), and tells the layer manager.
	 */
	public void updateComponentSize()
	{
		Dimension d = getMapSize();
		// The size is rounded up so the last partial pixel stays inside. A map 501 wide at zoom
		// 1.5 is 752 wide.
		Dimension dc = new Dimension((int)Math.ceil(d.width * _dScaleFactor), (int)Math.ceil(d.height * _dScaleFactor));
		setPreferredSize(dc);
		if (!dc.equals(getSize()))
			setSize(dc);
		Container parent = getParent();
		// Every layer of the manager takes this size, so the layers stay aligned.
		if (parent instanceof LayerManagerComponent)
		{
			((LayerManagerComponent)parent).setAllCompSize(dc.width, dc.height);
			parent.invalidate();
		}
	}

	/**
	 * The canvas size of the map, grown to take in every entity (in map coordinates).
	 */
	protected Dimension getMapSize()
	{
		// The size is 500 by 500 when there is no map or its canvas size cannot be read.
		int w = 500, h = 500;
		if (_gcmap == null)
			return new Dimension(w, h);
		try
		{
			// Each side is at least 1, so a zero canvas still gives a component.
			w = Math.max(1, _gcmap.getCanvasWidth());
			h = Math.max(1, _gcmap.getCanvasHeight());
		}
		catch (Exception e)
		{
		}
		// An unlocked canvas grows to take in every entity plus MAP_MARGIN, but never below the
		// stored canvas size. With a canvas of 500 and entities reaching x 620, the width is 660.
		if (!_gcmap.isCanvasSizeLocked())
		{
			Rectangle2D r = null;
			try
			{
				r = _gcmap.getEditBounds2D(_dc);
			}
			catch (Exception e)
			{
			}
			if (r != null)
			{
				w = Math.max(w, (int)Math.ceil(r.getMaxX()) + MAP_MARGIN);
				h = Math.max(h, (int)Math.ceil(r.getMaxY()) + MAP_MARGIN);
			}
		}
		return new Dimension(w, h);
	}

	/**
	 * Shrinks the map's canvas to the space its entities take (plus a margin), then resizes the
	 * component.
	 */
	public void shrinkCanvasToFit()
	{
		if (_gcmap == null)
			return;
		// An empty map with no edit bounds shrinks to MAP_MARGIN by MAP_MARGIN.
		int w = MAP_MARGIN, h = MAP_MARGIN;
		try
		{
			Rectangle2D r = _gcmap.getEditBounds2D(_dc);
			if (r != null)
			{
				w = (int)Math.ceil(r.getMaxX()) + MAP_MARGIN;
				h = (int)Math.ceil(r.getMaxY()) + MAP_MARGIN;
			}
			// A locked canvas keeps its size, but the component is still resized below.
			if (!_gcmap.isCanvasSizeLocked())
			{
				_gcmap.setCanvasWidth(w);
				_gcmap.setCanvasHeight(h);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		updateComponentSize();
		repaint();
	}

	public void addNotify()
	{
		super.addNotify();
		// The size is set once the component has a parent, so the layer manager learns it.
		updateComponentSize();
	}

	//////////////////////////////////////////////////////////////////////
	// Containers
	//////////////////////////////////////////////////////////////////////

	/**
	 * @return the window this component is shown in, or null
	 */
	public CoreWnd getContainingCoreWnd()
	{
		// A window set explicitly wins over the one found by walking up the parents.
		if (_coreWnd != null)
			return _coreWnd;
		Component c = this;
		while (c != null)
		{
			if (c instanceof CoreFrame)
				return ((CoreFrame)c).getParentCoreWnd();
			c = c.getParent();
		}
		return null;
	}

	/**
	 * Sets the window of this component explicitly (used while it is not yet shown).
	 */
	public void setContainingCoreWnd(CoreWnd wnd)
	{
		_coreWnd = wnd;
	}

	/**
	 * @return the view this component is shown in, or null when it is not in a view
	 */
	public CoreView getContainingCoreView()
	{
		Component c = this;
		while (c != null)
		{
			if (c instanceof CoreView)
				return (CoreView)c;
			c = c.getParent();
		}
		return null;
	}

	public JScrollPane getContainingScrollPane()
	{
		return (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
	}

	/**
	 * Turns the scroll pane's arrow key scrolling on or off (off while the arrow keys move
	 * something in the map).
	 */
	public void setJScrollPaneArrowKeysEnabled(boolean b)
	{
		JScrollPane jsp = getContainingScrollPane();
		if (jsp == null)
			return;
		InputMap im = jsp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		String[] keys = {"UP", "DOWN", "LEFT", "RIGHT", "KP_UP", "KP_DOWN", "KP_LEFT", "KP_RIGHT"};
		if (!b)
		{
			// The bindings are saved only on the first disable. A second one would save the "none"
			// bindings over the real ones.
			if (_htArrowBindings == null)
			{
				_htArrowBindings = new Hashtable();
				for (int i = 0; i < keys.length; i++)
				{
					KeyStroke ks = KeyStroke.getKeyStroke(keys[i]);
					Object o = im.get(ks);
					if (o != null)
						_htArrowBindings.put(ks, o);
					im.put(ks, "none");
				}
			}
		}
		else if (_htArrowBindings != null)
		{
			for (int i = 0; i < keys.length; i++)
			{
				KeyStroke ks = KeyStroke.getKeyStroke(keys[i]);
				Object o = _htArrowBindings.get(ks);
				// A key that had no binding before is unbound again rather than given one.
				if (o != null)
					im.put(ks, o);
				else
					im.remove(ks);
			}
			// The saved bindings are cleared so the next disable saves them afresh.
			_htArrowBindings = null;
		}
	}

	/**
	 * @return whether this component, or its node text editor, has the keyboard focus
	 */
	public boolean stillHaveFocus()
	{
		// The flag covers a menu of this window that is open for a moment.
		if (isFocusOwner() || _textArea.isFocusOwner() || _bFocusLostTemporarily)
			return true;
		// While the window is not focused (its menus are in use, or another window is in front)
		// the map counts as focused when it was the last focused component of its window.
		java.awt.Window w = SwingUtilities.getWindowAncestor(this);
		// A component that is not in a window counts as focused.
		if (w == null)
			return true;
		Component c = w.getMostRecentFocusOwner();
		// A window with no recent focus owner also counts as focused.
		return c == null || c == this || c == _textArea;
	}

	//////////////////////////////////////////////////////////////////////
	// Entities
	//////////////////////////////////////////////////////////////////////

	/**
	 * @return the entities of the map in drawing order (bottom first)
	 */
	public Vector getDrawOrderList()
	{
		if (_gcmap == null)
			return new Vector();
		Vector v = _gcmap.getDrawOrderListOfGEs(_dc);
		// The list is never null.
		return (v == null) ? new Vector() : v;
	}

	/**
	 * @return every entity of the map
	 */
	public Enumeration getAllGraphicalEntitys()
	{
		return getDrawOrderList().elements();
	}

	/**
	 * @return the visible entities of the map
	 */
	public Enumeration getGraphicalEntities()
	{
		Vector v = new Vector();
		Enumeration e = getAllGraphicalEntitys();
		while (e.hasMoreElements())
		{
			GraphicalEntity ge = (GraphicalEntity)e.nextElement();
			if (ge.isVisible())
				v.addElement(ge);
		}
		return v.elements();
	}

	/**
	 * @return the entity of the map with that id (the map itself for its own id), or null
	 */
	public GraphicalEntity getGraphicalEntity(ObjectId id)
	{
		if (id == null || _gcmap == null)
			return null;
		if (id.equals(_gcmap.getId()))
			return _gcmap;
		Enumeration e = getAllGraphicalEntitys();
		while (e.hasMoreElements())
		{
			GraphicalEntity ge = (GraphicalEntity)e.nextElement();
			if (id.equals(ge.getId()))
				return ge;
			if (ge instanceof GraphicalNode)
			{
				// Resource groups are also searched, through the groups of each node.
				GraphicalEntity geIn = findInResourceGroups((GraphicalNode)ge, id);
				if (geIn != null)
					return geIn;
			}
		}
		return null;
	}

	protected GraphicalEntity findInResourceGroups(GraphicalNode gn, ObjectId id)
	{
		// Any failure reading a node's groups counts as not found.
		try
		{
			Enumeration rgs = gn.getNodeRef().getAllResourceGroupRefs();
			while (rgs.hasMoreElements())
			{
				GraphicalEntity grg = ((ResourceGroup)rgs.nextElement()).getGraphicalRepRef(_gcmap.getId());
				if (grg != null && id.equals(grg.getId()))
					return grg;
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * @return the entities under the map point, top first; the map itself is not included
	 */
	public Vector getEntitiesAt(Point pt)
	{
		Vector vHits = new Vector();
		if (_gcmap == null || pt == null)
			return vHits;
		// The mini bar lies above its node and is hit first. A press on it then starts a new
		// connection instead of selecting what lies under it.
		GraphicalNode gnMiniBar = getMiniBarNodeAt(pt);
		if (gnMiniBar != null)
			vHits.addElement(gnMiniBar);
		Vector vGEs = getDrawOrderList();
		// The list is walked from its end. The last entity drawn is on top, so it comes first in
		// the hits.
		for (int i = vGEs.size() - 1; i >= 0; i--)
		{
			GraphicalEntity ge = (GraphicalEntity)vGEs.elementAt(i);
			if (!ge.isVisible())
				continue;
			if (ge instanceof GraphicalNode)
			{
				GraphicalNode gn = (GraphicalNode)ge;
				Node n = gn.getNodeRef();
				try
				{
					// A node's visible resource groups (its icons) are tested before the node, so
					// they come before it in the hits.
					Enumeration rgs = n.getAllResourceGroupRefs();
					while (rgs.hasMoreElements())
					{
						GraphicalEntity grg = ((ResourceGroup)rgs.nextElement()).getGraphicalRepRef(_gcmap.getId());
						if (grg instanceof GraphicalResourceGroup && grg.isVisible()
							&& grg.isPtInSelectableArea(_dc, pt.x, pt.y))
							vHits.addElement(grg);
					}
				}
				catch (Exception e)
				{
				}
			}
			// The mini bar's node was added already, so it is not added twice.
			if (ge != gnMiniBar && ge.isPtInSelectableArea(_dc, pt.x, pt.y))
				vHits.addElement(ge);
		}
		return vHits;
	}

	/**
	 * @return the topmost entity under the map point, or the map itself when there is none
	 */
	public GraphicalEntity getEntityAt(Point pt)
	{
		Vector v = getEntitiesAt(pt);
		// Nothing under the point gives the map itself, which is null when there is no map.
		if (v.isEmpty())
			return _gcmap;
		return (GraphicalEntity)v.firstElement();
	}

	/**
	 * Like getEntityAt, but keeps the last entity hit while the point is still on it, so the
	 * pointer does not jump between overlapping entities; a resource group on top (a node's icon)
	 * is hit before it.
	 */
	public GraphicalEntity getEntityAt(Point pt, GraphicalEntity geLast)
	{
		Vector v = getEntitiesAt(pt);
		if (v.isEmpty())
			return _gcmap;
		// geLast wins only while it is still under the point and no resource group lies on top.
		// With node A over node B, both under the pointer and geLast B, B is returned.
		if (geLast != null && v.contains(geLast) && !(v.firstElement() instanceof GraphicalResourceGroup))
			return geLast;
		return (GraphicalEntity)v.firstElement();
	}

	/**
	 * @return the entity under the map point that lies just below ge, the map itself below the
	 *         last one, and null below the map
	 */
	public GraphicalEntity getNextEntityAt(Point pt, GraphicalEntity ge)
	{
		if (ge == null)
			return getEntityAt(pt);
		// Nothing lies below the map, so cycling through the stack ends here.
		if (ge == _gcmap)
			return null;
		Vector v = getEntitiesAt(pt);
		int i = v.indexOf(ge);
		// If ge is not under the point, or is the last in the stack, the map is returned.
		if (i >= 0 && i + 1 < v.size())
			return (GraphicalEntity)v.elementAt(i + 1);
		return _gcmap;
	}

	/**
	 * @return the index of the control point of the selected connection under the map point, or
	 *         -1
	 */
	public int getCtrlPointAt(Point pt)
	{
		if (pt == null)
			return -1;
		// Selected connections are searched from the last one selected, so a later one wins where
		// control points overlap.
		for (int i = _vSelected.size() - 1; i >= 0; i--)
		{
			Object o = _vSelected.elementAt(i);
			if (o instanceof GraphicalConnection)
			{
				try
				{
					int iCtrl = ((GraphicalConnection)o).isPtSelectingCtrlPoint(_dc, pt.x, pt.y);
					if (iCtrl >= 0)
						return iCtrl;
				}
				catch (Exception e)
				{
				}
			}
		}
		return -1;
	}

	/**
	 * @return the index of the node's connection point (other than its center, index 0) that the
	 *         map point is on, within a few pixels; iDefault when it is on none of them
	 */
	public int getClosestCtrlPoint(GraphicalNode gn, Point pt, int iDefault)
	{
		if (gn == null || pt == null)
			return iDefault;
		// Below zoom 1 the tolerance grows so that it stays CTRL_POINT_TOLERANCE pixels on screen.
		// At zoom 0.5 it is 16 map pixels, and at zoom 1 and above it stays 8.
		double dTolerance = CTRL_POINT_TOLERANCE / Math.min(1.0, _dScaleFactor);
		int iBest = iDefault;
		// Only points strictly nearer than the tolerance count, and the nearest one wins.
		double dBest = dTolerance;
		try
		{
			Enumeration e = gn.getConnectionPoints(_dc);
			int i = 0;
			while (e.hasMoreElements())
			{
				Object o = e.nextElement();
				// Index 0, the node's center, is never returned.
				if (i > 0 && o instanceof java.awt.geom.Point2D)
				{
					double d = ((java.awt.geom.Point2D)o).distance(pt);
					if (d < dBest)
					{
						dBest = d;
						iBest = i;
					}
				}
				i++;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return iBest;
	}

	/**
	 * The mini bar is the small handle shown just above a selected node, and above the node the
	 * pointer rests on: pressing it and dragging draws a new connection from the node.
	 *
	 * @return MINIBAR_NEW_CONNECTION when the map point is on a mini bar, else null
	 */
	public String isPtInMiniBar(Point pt)
	{
		return (getMiniBarNodeAt(pt) != null) ? MINIBAR_NEW_CONNECTION : null;
	}

	/**
	 * @return the node whose mini bar is at the map point, or null
	 */
	protected GraphicalNode getMiniBarNodeAt(Point pt)
	{
		// No mini bar is shown while the background is being moved.
		if (pt == null || bRepositioningBackground)
			return null;
		Vector v = getMiniBarNodes();
		for (int i = v.size() - 1; i >= 0; i--)
		{
			GraphicalNode gn = (GraphicalNode)v.elementAt(i);
			Rectangle r = getMiniBarBounds(gn);
			if (r != null && r.contains(pt))
				return gn;
		}
		return null;
	}

	/**
	 * @return the nodes that show a mini bar: the selected ones and the one under the pointer
	 */
	protected Vector getMiniBarNodes()
	{
		Vector v = new Vector();
		// No mini bars are shown while node text is edited.
		if (_gnTextEdit != null)
			return v;
		for (int i = 0; i < _vSelected.size(); i++)
			if (_vSelected.elementAt(i) instanceof GraphicalNode && ((GraphicalNode)_vSelected.elementAt(i)).isVisible())
				v.addElement(_vSelected.elementAt(i));
		GraphicalEntity geRoll = (_dc == null) ? null : _dc.geRolloverFocus;
		// The node under the pointer shows a bar only while its model entity is in this map's
		// concept map.
		if (geRoll instanceof GraphicalNode && !v.contains(geRoll) && ((GraphicalNode)geRoll).isVisible()
			&& _gcmap != null && hasRepIn(geRoll))
			v.addElement(geRoll);
		return v;
	}

	protected boolean hasRepIn(GraphicalEntity ge)
	{
		return ge.getEntityRef() != null && _gcmap.getConceptMapRef().getEntityRef(ge.getEntityRef().getId()) != null;
	}

	/**
	 * @return where the node's mini bar is drawn (map coordinates): centered over its top edge
	 */
	public Rectangle getMiniBarBounds(GraphicalNode gn)
	{
		Rectangle r = null;
		try
		{
			r = gn.getBounds(_dc);
		}
		catch (Exception e)
		{
		}
		if (r == null)
			return null;
		// The bar is centered just above the top edge. A node at x 100, y 50, width 60 gets a 22
		// by 10 bar at (119, 40).
		return new Rectangle(r.x + r.width / 2 - MINIBAR_WIDTH / 2, r.y - MINIBAR_HEIGHT, MINIBAR_WIDTH, MINIBAR_HEIGHT);
	}

	//////////////////////////////////////////////////////////////////////
	// Selection
	//////////////////////////////////////////////////////////////////////

	public Enumeration getSelectedGraphicalEntitys()
	{
		// A copy is returned, so the caller may change the selection while iterating.
		return ((Vector)_vSelected.clone()).elements();
	}

	public int getNumSelectedGraphicalEntitys()
	{
		return _vSelected.size();
	}

	public boolean isGraphicalEntitySelected(GraphicalEntity ge)
	{
		return ge != null && _vSelected.contains(ge);
	}

	/**
	 * @return false when the entity was already selected (or is null or the map itself)
	 */
	public boolean selectGraphicalEntity(GraphicalEntity ge)
	{
		// The map itself is never selected.
		if (ge == null || ge == _gcmap || _vSelected.contains(ge))
			return false;
		_vSelected.addElement(ge);
		syncSelection();
		repaint();
		return true;
	}

	/**
	 * @return false when the entity was not selected
	 */
	public boolean unSelectGraphicalEntity(GraphicalEntity ge)
	{
		if (!_vSelected.removeElement(ge))
			return false;
		syncSelection();
		repaint();
		return true;
	}

	/**
	 * Clears the selection.
	 *
	 * @return the entities that were selected
	 */
	public Vector unSelectAllGraphicalEntitys()
	{
		Vector v = (Vector)_vSelected.clone();
		_vSelected.removeAllElements();
		syncSelection();
		repaint();
		return v;
	}

	/**
	 * Hands the selection to the drawing context, which draws the selected entities marked.
	 */
	protected void syncSelection()
	{
		if (_dc == null)
			return;
		if (_dc.htSelected == null)
			_dc.htSelected = new Hashtable();
		// The context gets a copy. It must be synced after every change to _vSelected, or drawing
		// shows an old selection.
		_dc.htSelected.put(DrawingContext.DEFAULT_SELECTION_NAME, _vSelected.clone());
	}

	/**
	 * Puts a copy of the selected nodes on the map's clipboard list (kept on the map as the
	 * transient "COPIED_NODES").
	 */
	public Vector copySelectedNodes()
	{
		Vector v = new Vector();
		// Only nodes are taken; connections in the selection are left out. The Vector is new, but
		// it holds the selected nodes themselves.
		for (int i = 0; i < _vSelected.size(); i++)
		{
			if (_vSelected.elementAt(i) instanceof GraphicalNode)
				v.addElement(_vSelected.elementAt(i));
		}
		if (_gcmap != null)
			_gcmap.putTrans("COPIED_NODES", v);
		return v;
	}

	//////////////////////////////////////////////////////////////////////
	// Copies by id (for history and collaboration)
	//////////////////////////////////////////////////////////////////////

	/**
	 * Copies the entities so that the copies refer to other entities by id only; the copies can
	 * be stored or sent, and turned back with ConvertIDsToRefs. A copy carries a copy of its model
	 * entity, which the map it is turned back in may not have yet (e.g. a concept added again).
	 *
	 * @return the copies, in the same order
	 */
	public Vector CloneAndConvertToIDs(Vector v)
	{
		Vector vRet = new Vector();
		if (v == null)
			return vRet;
		// One table is shared by the copies of every element in v.
		Hashtable ht = new Hashtable();
		for (int i = 0; i < v.size(); i++)
		{
			Object o = v.elementAt(i);
			try
			{
				if (o instanceof GraphicalEntity)
				{
					GraphicalEntity copy = (GraphicalEntity)((GraphicalEntity)o).CloneConvertRefsToIDsAndAddToHT(ht);
					// The model entity is copied too, so the receiving side can rebuild it when
					// its map lacks it.
					if (((GraphicalEntity)o).getEntityRef() != null)
						copy.setEntityRef((Entity)((GraphicalEntity)o).getEntityRef().CloneConvertRefsToIDsAndAddToHT(ht));
					vRet.addElement(copy);
				}
				else
					vRet.addElement(o);
			}
			catch (nlk.exception.CloneXcp e)
			{
				// callers (collaboration, history) call this without a checked exception
				throw new IllegalStateException("cannot copy entity: " + e.getMessage(), e);
			}
		}
		return vRet;
	}

	/**
	 * Turns the id references of copies made by CloneAndConvertToIDs back into references to the
	 * entities of this component's map.
	 */
	public void ConvertIDsToRefs(Vector v) throws Exception
	{
		ConvertIDsToRefs(buildIdMap(), v);
	}

	/**
	 * Turns id references into references, looking the ids up in htMap (id to entity) first,
	 * then in this component's map, then among the copies in v and their model entities.
	 */
	public void ConvertIDsToRefs(Hashtable htMap, Vector v) throws Exception
	{
		if (v == null)
			return;
		// Ids are looked up first in the map's own entities, which htMap overrides, and then in
		// the copies in v, but only for ids still missing.
		Hashtable ht = buildIdMap();
		if (htMap != null)
			ht.putAll(htMap);
		for (int i = 0; i < v.size(); i++)
		{
			Object o = v.elementAt(i);
			// Copies are added only for ids not yet known, so an entity the map already has is
			// always used over its copy.
			if (o instanceof GraphicalEntity && !ht.containsKey(((GraphicalEntity)o).getId()))
				ht.put(((GraphicalEntity)o).getId(), o);
			if (o instanceof GraphicalEntity && ((GraphicalEntity)o).getEntityRef() != null
				&& !ht.containsKey(((GraphicalEntity)o).getEntityRef().getId()))
				ht.put(((GraphicalEntity)o).getEntityRef().getId(), ((GraphicalEntity)o).getEntityRef());
		}
		Vector vTravelled = new Vector();
		for (int i = 0; i < v.size(); i++)
		{
			Object o = v.elementAt(i);
			if (o instanceof GraphicalEntity)
			{
				GraphicalEntity ge = (GraphicalEntity)o;
				Entity e = ge.getEntityRef();
				// the entity that travelled along: the map's own when it has it, else the copy
				if (e != null && ht.get(e.getId()) instanceof Entity && ht.get(e.getId()) != e)
					ge.setEntityRef((Entity)ht.get(e.getId()));
				else if (e != null)
				{
					// Only a model entity that came as a copy is converted. The map's own entity
					// is used as it is.
					e.ConvertIDsToRefs(ht, vTravelled);
					e.updateTransients();
				}
				ge.ConvertIDsToRefs(ht, vTravelled);
				// a copy that was sent gets the run-time values a loaded object gets
				ge.updateTransients();
			}
		}
	}

	/**
	 * @return every entity of the map and its model entity, by id
	 */
	protected Hashtable buildIdMap()
	{
		Hashtable ht = new Hashtable();
		if (_gcmap == null)
			return ht;
		ht.put(_gcmap.getId(), _gcmap);
		if (_gcmap.getConceptMapRef() != null)
			ht.put(_gcmap.getConceptMapRef().getId(), _gcmap.getConceptMapRef());
		Enumeration e = getAllGraphicalEntitys();
		while (e.hasMoreElements())
		{
			GraphicalEntity ge = (GraphicalEntity)e.nextElement();
			ht.put(ge.getId(), ge);
			// A failure reading one entity's model entity skips only that entry.
			try
			{
				if (ge.getEntityRef() != null)
					ht.put(ge.getEntityRef().getId(), ge.getEntityRef());
			}
			catch (Exception ex)
			{
			}
		}
		return ht;
	}

	//////////////////////////////////////////////////////////////////////
	// Redrawing
	//////////////////////////////////////////////////////////////////////

	/**
	 * Recomputes the whole map's graphical data and repaints.
	 */
	public void redrawAll()
	{
		if (_gcmap != null)
		{
			// Computing uses the drawing context, as painting does, so both take _paintLock.
			synchronized (_paintLock)
			{
				// The context has no graphics while computing; it gets one only during paint.
				_dc.graphics = null;
				_dc.styleSheet = _gcmap.getStyleSheet();
				_gcmap.computeGraphicalData(_dc);
			}
		}
		updateComponentSize();
		placeTextEditor();
		repaint();
	}

	/**
	 * Recomputes one entity (and what hangs on it) and repaints.
	 */
	public void redrawEntity(GraphicalEntity ge)
	{
		if (ge == null || ge == _gcmap)
		{
			redrawAll();
			return;
		}
		try
		{
			synchronized (_paintLock)
			{
				_dc.graphics = null;
				ge.computeGraphicalData(_dc);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Connections follow their nodes, so the map is recomputed as a whole.
		redrawAll();
	}

	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0)
		{
			if (_dc != null)
				_dc.vUnfinishedImages.removeElement(img);
			repaint();
			// Returning true asks for more updates. An animation (FRAMEBITS) keeps repainting, and
			// a complete image stops.
			return (infoflags & ImageObserver.FRAMEBITS) != 0;
		}
		if ((infoflags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0)
		{
			if (_dc != null)
				_dc.vUnfinishedImages.removeElement(img);
			// A failed image is dropped from the unfinished list and gets no more updates.
			return false;
		}
		return true;
	}

	//////////////////////////////////////////////////////////////////////
	// Anti aliasing
	//////////////////////////////////////////////////////////////////////

	public static boolean isAntiAlias()
	{
		return _bAntiAlias;
	}

	public static void setAntiAlias(boolean b)
	{
		_bAntiAlias = b;
		try
		{
			// Any failure there still leaves this class's flag set.
			GraphicalNode.setAntiAlias(b);
		}
		catch (Throwable t)
		{
		}
	}

	//////////////////////////////////////////////////////////////////////
	// New connection, drag select, lasso
	//////////////////////////////////////////////////////////////////////

	/**
	 * Starts drawing a connection from the node (or moving an end of the connection) to the map
	 * point pt.
	 *
	 * @param iEnd the end that follows the pointer: 0 the first, 1 the second
	 */
	public void startNewConnection(GraphicalEntity ge, Point pt, int iEnd)
	{
		_newConnection = new NewConnectionInfo();
		_newConnection._ge = ge;
		_newConnection._iEnd = iEnd;
		// The point is copied, so the caller may reuse its own point without moving the rubber
		// band.
		_newConnection._pt = (pt == null) ? null : new Point(pt);
		repaint();
	}

	public void updateNewConnection(Point pt)
	{
		if (_newConnection == null || pt == null)
			return;
		_newConnection._pt = new Point(pt);
		repaint();
	}

	public void stopNewConnection()
	{
		_newConnection = null;
		repaint();
	}

	/**
	 * @return the connection being drawn (or moved), or null; its first node is the node the new
	 *         connection starts at
	 */
	public GraphicalConnection getNewConnectionInfo()
	{
		if (_newConnection == null)
			return null;
		if (_newConnection._ge instanceof GraphicalConnection)
			return (GraphicalConnection)_newConnection._ge;
		if (_newConnection._ge instanceof GraphicalNode)
		{
			// The connection is made once and reused while drawing goes on. It has only its first
			// node, and nothing here adds it to the map.
			if (_newConnection._gc == null)
			{
				_newConnection._gc = new GraphicalConnection(new ObjectId());
				_newConnection._gc.setFirstGraphicalNodeRef((GraphicalNode)_newConnection._ge);
			}
			return _newConnection._gc;
		}
		return null;
	}

	public boolean isMakingNewConnection()
	{
		return _newConnection != null;
	}

	/**
	 * Shows a selection rectangle from the map point pt.
	 */
	public void startDragSelect(Point pt)
	{
		// pt must not be null.
		_ptDragStart = new Point(pt);
		_rDragSelect = new Rectangle(pt.x, pt.y, 0, 0);
		repaint();
	}

	/**
	 * Stretches the selection rectangle to the map point pt.
	 */
	public void updateDragSelect(Point pt)
	{
		if (_ptDragStart == null || pt == null)
			return;
		// The rectangle is normalized so its width and height stay positive when dragging up or
		// left. A drag from (100, 80) to (40, 120) gives x 40, y 80, 60 by 40.
		_rDragSelect = new Rectangle(Math.min(_ptDragStart.x, pt.x), Math.min(_ptDragStart.y, pt.y),
			Math.abs(pt.x - _ptDragStart.x), Math.abs(pt.y - _ptDragStart.y));
		repaint();
	}

	/**
	 * Hides the selection rectangle.
	 *
	 * @return the rectangle (in map coordinates), or null
	 */
	public Rectangle stopDragSelect()
	{
		Rectangle r = _rDragSelect;
		_rDragSelect = null;
		_ptDragStart = null;
		repaint();
		return r;
	}

	public Rectangle getDragSelectRect()
	{
		return _rDragSelect;
	}

	public void startLassoSelect(Point pt)
	{
		// pt must not be null.
		_lasso = new Polygon();
		_lasso.addPoint(pt.x, pt.y);
		repaint();
	}

	public void updateLassoSelect(Point pt)
	{
		if (_lasso == null || pt == null)
			return;
		_lasso.addPoint(pt.x, pt.y);
		repaint();
	}

	/**
	 * @return the lasso (in map coordinates), or null
	 */
	public Polygon stopLassoSelect()
	{
		Polygon p = _lasso;
		_lasso = null;
		repaint();
		return p;
	}

	//////////////////////////////////////////////////////////////////////
	// Node text editing
	//////////////////////////////////////////////////////////////////////

	/**
	 * Opens the text editor over the node, holding its current label.
	 */
	public void startTextEdit(GraphicalNode gn)
	{
		// An edit still open on a node is closed first, and its text is dropped.
		stopTextEdit();
		if (gn == null)
			return;
		_gnTextEdit = gn;
		String s = gn.getNodeLabel();
		// The history is cleared around setText, so loading the label cannot itself be undone.
		_textEditHandler.discardAllEdits();
		_textArea.setText(s == null ? "" : s);
		_textEditHandler.discardAllEdits();
		_textArea.selectAll();
		// The editor is a child only while editing; stopTextEdit removes it.
		add(_textArea);
		placeTextEditor();
		_textArea.setVisible(true);
		_textArea.requestFocusInWindow();
		repaint();
	}

	/**
	 * Closes the text editor.
	 *
	 * @return the text typed, or null when no text was being edited
	 */
	public String stopTextEdit()
	{
		if (_gnTextEdit == null)
			return null;
		// The text is read before the editor is hidden and removed.
		String s = _textArea.getText();
		_gnTextEdit = null;
		_textArea.setVisible(false);
		remove(_textArea);
		_textEditHandler.discardAllEdits();
		// The keys go back to the map.
		requestFocusInWindow();
		repaint();
		return s;
	}

	/**
	 * A key pressed on a selected node opens the text editor, but the character it types still
	 * comes here (the editor gets the focus after it): it is handed on to the editor.
	 */
	protected void processKeyEvent(java.awt.event.KeyEvent e)
	{
		// Only KEY_TYPED events are handed on, as copies with the editor as source. Presses and
		// releases still reach the map's listeners.
		if (e.getID() == java.awt.event.KeyEvent.KEY_TYPED && _gnTextEdit != null)
		{
			_textArea.dispatchEvent(new java.awt.event.KeyEvent(_textArea, e.getID(), e.getWhen(),
				e.getModifiers(), e.getKeyCode(), e.getKeyChar(), e.getKeyLocation()));
			e.consume();
			return;
		}
		super.processKeyEvent(e);
	}

	/**
	 * @return whether a node's text is being edited
	 */
	public boolean isInTextEditMode()
	{
		return _gnTextEdit != null;
	}

	/**
	 * @return whether an edit is in progress (node text, a new connection or a drag select), during
	 *         which the keys belong to that edit
	 */
	public boolean isEditInProgress()
	{
		return _gnTextEdit != null || _newConnection != null || _rDragSelect != null || _lasso != null;
	}

	public GraphicalNode getTextEditNode()
	{
		return _gnTextEdit;
	}

	public String getTextEditText()
	{
		return _textArea.getText();
	}

	/**
	 * @return the editor of node text (shown over the node while its text is edited)
	 */
	public JTextArea getTextEditor()
	{
		return _textArea;
	}

	/**
	 * @return the undo history of the text being edited
	 */
	public TextEditHandler getTextEditHandler()
	{
		return _textEditHandler;
	}

	/**
	 * Places the editor over the node being edited, at least as big as its text.
	 */
	protected void placeTextEditor()
	{
		if (_gnTextEdit == null)
			return;
		Rectangle r = null;
		try
		{
			r = _gnTextEdit.getBounds(_dc);
		}
		catch (Exception e)
		{
		}
		if (r == null)
			r = new Rectangle(_gnTextEdit.getX() - 40, _gnTextEdit.getY() - 12, 80, 24);
		Rectangle rc = MapToComponent(r);
		Dimension pref = _textArea.getPreferredSize();
		// The editor is at least as big as its text plus a small margin, and centered on the node.
		int w = Math.max(rc.width, pref.width + 8);
		int h = Math.max(rc.height, pref.height + 4);
		int x = rc.x + rc.width / 2 - w / 2;
		int y = rc.y + rc.height / 2 - h / 2;
		// The editor is kept inside the component, so a node near the top left edge gets it at 0.
		_textArea.setBounds(Math.max(0, x), Math.max(0, y), w, h);
	}

	/**
	 * The undo history of the node text editor.
	 */
	public class TextEditHandler extends UndoManager
	{
		public void undo()
		{
			// Undo or redo with nothing to do does nothing, instead of throwing
			// CannotUndoException.
			if (canUndo())
				super.undo();
		}

		public void redo()
		{
			if (canRedo())
				super.redo();
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Background help
	//////////////////////////////////////////////////////////////////////

	/**
	 * Shows (until the map has entities) a line of help on the empty background.
	 */
	public void setShowInitialBackgroundHelp(boolean b)
	{
		_bShowInitialHelp = b;
		repaint();
	}

	public void setInitialBackgroundHelpText(String s)
	{
		_sInitialHelp = s;
	}

	//////////////////////////////////////////////////////////////////////
	// Resource group links
	//////////////////////////////////////////////////////////////////////

	/**
	 * @return the open popup list of a resource group's links, or null
	 */
	public ScrollingPopupMenu getResourceGroupLinksPopup()
	{
		return _resLinkPopup;
	}

	/**
	 * Opens the list of the group's visible links just below the group. Choosing a link is
	 * passed to the listener (a CMapListener turns it into a click on the link).
	 */
	public void showResourceGroupLinksPopup(GraphicalResourceGroup grg, java.awt.event.ActionListener al)
	{
		hideResourceGroupLinksPopup();
		if (grg == null)
			return;
		java.awt.Window parent = SwingUtilities.getWindowAncestor(this);
		// The popup is owned by the window when there is one.
		_resLinkPopup = (parent == null) ? new ScrollingPopupMenu() : new ScrollingPopupMenu(parent);
		_resLinkPopup.setMaxHeight(500);
		// The popup is not focusable, so the map keeps the keys while the list is open.
		_resLinkPopup.setFocusable(false);
		int count = 0;
		try
		{
			Enumeration e = grg.getResourceGroupRef().getAllResourceLinkRefs();
			while (e.hasMoreElements())
			{
				nlk.base.ResourceLink rl = (nlk.base.ResourceLink)e.nextElement();
				try
				{
					GraphicalResourceLink grl = (GraphicalResourceLink)rl.getGraphicalRepRef(_gcmap.getId());
					if (grl != null && grl.isVisible())
					{
						CMapRLPopupMenuItem item = new CMapRLPopupMenuItem(grl, _dc);
						if (al != null)
							item.addActionListener(al);
						// a CMapListener turns the mouse on the item into the link's mouse events
						if (al instanceof CMapListener)
						{
							item.addMouseListener((CMapListener)al);
							item.addMouseMotionListener((CMapListener)al);
						}
						_resLinkPopup.add(item);
						count++;
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (count == 0)
			_resLinkPopup.add(new javax.swing.JMenuItem("-"));
		// The popup is placed in screen coordinates, just below the group's lower left corner.
		Rectangle r = MapToComponent(grg.getBounds(_dc));
		Point pt = new Point(r.x, r.y + r.height);
		SwingUtilities.convertPointToScreen(pt, this);
		_resLinkPopup.setLocation(pt);
		_resLinkPopup.setVisible(true);
	}

	public void hideResourceGroupLinksPopup()
	{
		if (_resLinkPopup != null)
		{
			_resLinkPopup.setVisible(false);
			_resLinkPopup.dispose();
			_resLinkPopup = null;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Painting
	//////////////////////////////////////////////////////////////////////

	public void paint(Graphics g)
	{
		// Painting goes straight to the component and its children, and paintBorder is not called.
		paintComponent(g);
		paintChildren(g);
	}

	protected void paintComponent(Graphics g)
	{
		// A copy of the graphics is used, so the scale and hints set here do not reach the caller.
		// It is disposed in finally.
		Graphics2D g2d = (Graphics2D)g.create();
		try
		{
			Dimension size = getSize();
			g2d.setColor(Color.white);
			// The component is filled white first, so a transparent background color shows white.
			g2d.fillRect(0, 0, size.width, size.height);
			if (_gcmap == null)
				return;

			if (_bAntiAlias)
			{
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			}
			else
			{
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			}

			Object o = null;
			try
			{
				o = _dc.get("nlk.base.graphicalconceptmap.background.color", _gcmap.getStyleSheet());
			}
			catch (Exception e)
			{
			}
			if (o instanceof Color && !((o instanceof ExtColor) && ((ExtColor)o).isTransparent()))
			{
				g2d.setColor((Color)o);
				g2d.fillRect(0, 0, size.width, size.height);
			}

			// The scale is set after the fills, which cover the component at screen scale. All
			// drawing from here on is in map coordinates.
			g2d.scale(_dScaleFactor, _dScaleFactor);
			// The map is computed from other threads too (events posted off the event thread), so
			// drawing and computing take turns on the drawing context.
			synchronized (_paintLock)
			{
				_dc.graphics = g2d;
				// The context is reset for each paint with no translation, the current scale and
				// the current style sheet.
				_dc.dScaleFactor = _dScaleFactor;
				_dc.dTransX = 0;
				_dc.dTransY = 0;
				_dc.styleSheet = _gcmap.getStyleSheet();
				try
				{
					_gcmap.drawEntity(_dc);
					for (int i = 0; i < _vSelected.size(); i++)
					{
						Object sel = _vSelected.elementAt(i);
						if (sel instanceof GraphicalConnection)
							((GraphicalConnection)sel).drawCtrlPoints(_dc);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// The graphics is cleared so that computing outside paint never draws with a
					// disposed graphics.
					_dc.graphics = null;
				}

				// The overlays are drawn last, over the map, and still under _paintLock.
				paintEditOverlays(g2d);
			}

			// The help shows only while the concept map has no concepts. It is drawn at map point
			// (20, 30), so it scales with the zoom.
			if (_bShowInitialHelp && _sInitialHelp != null && !_gcmap.getConceptMapRef().getConceptRefs().hasMoreElements())
			{
				g2d.setColor(Color.gray);
				g2d.setFont(HELP_FONT);
				g2d.drawString(_sInitialHelp, 20, 30);
			}
		}
		finally
		{
			g2d.dispose();
		}
	}

	/**
	 * Draws the rubber band of a new connection, the selection rectangle and the lasso (map
	 * coordinates: the graphics is already scaled).
	 */
	protected void paintEditOverlays(Graphics2D g2d)
	{
		// The stroke and composite are put back at the end, because the caller goes on with the
		// same graphics.
		Stroke oldStroke = g2d.getStroke();
		Composite oldComposite = g2d.getComposite();
		Vector vMiniBars = getMiniBarNodes();
		for (int i = 0; i < vMiniBars.size(); i++)
		{
			Rectangle r = getMiniBarBounds((GraphicalNode)vMiniBars.elementAt(i));
			if (r == null)
				continue;
			g2d.setColor(MINIBAR_COLOR);
			g2d.fillRoundRect(r.x, r.y, r.width, r.height, 4, 4);
			g2d.setColor(Color.white);
			int cx = r.x + r.width / 2;
			Polygon arrow = new Polygon(new int[] {cx - 4, cx + 4, cx}, new int[] {r.y + r.height - 2, r.y + r.height - 2, r.y + 2}, 3);
			g2d.fill(arrow);
		}
		if (_newConnection != null && _newConnection._pt != null)
		{
			Point from = null;
			GraphicalEntity ge = _newConnection._ge;
			if (ge instanceof GraphicalNode)
			{
				Rectangle r = ((GraphicalNode)ge).getBounds(_dc);
				if (r != null)
					from = new Point((int)r.getCenterX(), (int)r.getCenterY());
			}
			else if (ge instanceof GraphicalConnection)
			{
				GraphicalConnection gc = (GraphicalConnection)ge;
				// When an end is moved, the rubber band starts at the node of the other end.
				GraphicalNode fixed = (_newConnection._iEnd == 0) ? gc.getSecondGraphicalNodeRef() : gc.getFirstGraphicalNodeRef();
				if (fixed != null)
				{
					Rectangle r = fixed.getBounds(_dc);
					if (r != null)
						from = new Point((int)r.getCenterX(), (int)r.getCenterY());
				}
			}
			if (from != null)
			{
				g2d.setColor(Color.darkGray);
				g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, new float[] {4f, 3f}, 0f));
				g2d.drawLine(from.x, from.y, _newConnection._pt.x, _newConnection._pt.y);
			}
		}
		if (_rDragSelect != null)
		{
			// The fill is 15% opaque, and the outline after it is drawn fully opaque.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.15f));
			g2d.setColor(SELECT_COLOR);
			g2d.fill(_rDragSelect);
			g2d.setComposite(oldComposite);
			g2d.setStroke(new BasicStroke(1f));
			g2d.draw(_rDragSelect);
		}
		// A lasso of a single point draws nothing.
		if (_lasso != null && _lasso.npoints > 1)
		{
			g2d.setColor(SELECT_COLOR);
			g2d.setStroke(new BasicStroke(1f));
			g2d.drawPolyline(_lasso.xpoints, _lasso.ypoints, _lasso.npoints);
		}
		g2d.setStroke(oldStroke);
		g2d.setComposite(oldComposite);
	}

	public String toString()
	{
		String s = getName();
		// A name set on the component wins.
		return (s != null) ? s : "CMapComponent[" + (_gcmap == null ? "" : "" + _gcmap.getId()) + "]";
	}

	/**
	 * What is known about a connection being drawn.
	 */
	protected static class NewConnectionInfo
	{
		/**
		 * _ge is the node or connection that was started from. _gc is built lazily by
		 * getNewConnectionInfo, _iEnd is the end that moves, and _pt is the pointer in map
		 * coordinates.
		 */
		GraphicalEntity _ge;
		GraphicalConnection _gc;
		int _iEnd;
		Point _pt;
	}

	/**
	 * Set while the map's background image is being moved or resized; the mouse then works on the
	 * background instead of the entities.
	 */
	public boolean bRepositioningBackground = false;

	/** The command of a press on a node's mini bar: draw a new connection from the node. */
	public static final String MINIBAR_NEW_CONNECTION = "new.connection";
	public static final int MINIBAR_WIDTH = 22;
	public static final int MINIBAR_HEIGHT = 10;
	/**
	 * An alpha of 200 of 255 makes the mini bar slightly translucent.
	 */
	protected static final Color MINIBAR_COLOR = new Color(51, 102, 204, 200);
	/** Space left around the entities when the canvas is fitted to them. */
	public static final int MAP_MARGIN = 40;
	/** How near (in pixels) a point must be to a connection point to be on it. */
	public static final int CTRL_POINT_TOLERANCE = 8;
	protected static final Color SELECT_COLOR = new Color(51, 102, 204);
	protected static final Font HELP_FONT = new Font("Dialog", Font.ITALIC, 12);

	protected static boolean _bAntiAlias = true;

	protected GraphicalConceptMap _gcmap = null;
	/**
	 * setGraphicalConceptMap replaces this context for each map.
	 */
	protected DrawingContext _dc = new DrawingContext();
	/** Taken while the drawing context is used for drawing or for computing the map. */
	protected final Object _paintLock = new Object();
	protected double _dScaleFactor = 1.0;
	protected Object _viewerModule = null;
	protected CoreWnd _coreWnd = null;
	protected DropTarget _dropTarget = null;
	protected Vector _vCMapListeners = new Vector();
	protected GraphicalEntity _geLastFocus = null;
	protected int _iEditMode = 0;
	protected Vector _vEditModeModules = new Vector();
	/**
	 * syncSelection copies this list into the drawing context.
	 */
	protected Vector _vSelected = new Vector();
	protected Hashtable _htArrowBindings = null;

	protected NewConnectionInfo _newConnection = null;
	protected Point _ptDragStart = null;
	protected Rectangle _rDragSelect = null;
	protected Polygon _lasso = null;

	/**
	 * The map and its editor share this flag, and only the focus listener sets it.
	 */
	protected boolean _bFocusLostTemporarily = false;
	protected GraphicalNode _gnTextEdit = null;
	protected JTextArea _textArea = new JTextArea();
	protected TextEditHandler _textEditHandler = new TextEditHandler();
	{
		_textArea.setLineWrap(false);
		_textArea.setBorder(BorderFactory.createLineBorder(SELECT_COLOR));
		_textArea.getDocument().addUndoableEditListener(new UndoableEditListener()
		{
			public void undoableEditHappened(UndoableEditEvent e)
			{
				// Every edit of the document goes into the history; startTextEdit and stopTextEdit
				// clear it.
				_textEditHandler.addEdit(e.getEdit());
			}
		});
		_textArea.getDocument().addDocumentListener(new javax.swing.event.DocumentListener()
		{
			// The editor is placed again as its text grows or shrinks.
			public void insertUpdate(javax.swing.event.DocumentEvent e) { placeTextEditor(); }
			public void removeUpdate(javax.swing.event.DocumentEvent e) { placeTextEditor(); }
			public void changedUpdate(javax.swing.event.DocumentEvent e) { }
		});
	}

	protected boolean _bShowInitialHelp = false;
	protected String _sInitialHelp = null;
	protected ScrollingPopupMenu _resLinkPopup = null;
}
