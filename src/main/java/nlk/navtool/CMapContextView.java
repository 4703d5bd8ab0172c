/*
 * Draws a shrunk copy of the concept map canvas on a panel and overlays a blue rectangle marking
 * the part of the canvas currently visible in the enclosing scroll pane. mapDim2ScaleFactor
 * computes the canvas-to-panel factor _sc, setTheRectangle sizes the rectangle from the scroll
 * pane, and the scroll bar listeners place it using each bar's value divided by its maximum.
 * Dragging the rectangle works the other way and sets the viewport position; _movingrect mutes the
 * scroll bar listeners while this happens. Partial repaints are limited to _repaintRect, a padded
 * box around the old or new rectangle, and _drawAll forces one full clear after a resize.
 */
package nlk.navtool;

import core.util.graphics.CoreGraphicsUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;

/**
* This class displays (on a JPanel) a shrunk picture of the canvas.
*/
public class CMapContextView extends JPanel {
    private static final ExtColor WHITE = new ExtColor(Color.white);
    private static final ExtColor BLACK = new ExtColor(Color.black);
    // whether the next paint clears the whole panel
    private boolean _drawAll = true;
    // where we should repaint on next paint() invocation
    private Rectangle _repaintRect = new Rectangle();
    /**
     * Constructor.
     */
    public CMapContextView(CMapComponent cmc) {
        // The scroll pane and map checks run after the constructor has already used _cmc and
        // _gcmap, so a null from either of those fails earlier with a plain exception.
        super();
        _cmc = cmc;
        _gcmap = _cmc.getGraphicalConceptMapRef();
        _gcmapid = _gcmap.getId();
        _map = _gcmap.getConceptMapRef();
        _drwctx = new DrawingContext();
        _scrollpane = _cmc.getContainingScrollPane();
        if(_scrollpane == null)
            throw new NullPointerException("scrollpane");
        if(_map == null)
            throw new NullPointerException("map");
        // Kept so the anonymous and inner listener classes can reach this panel, where their own
        // "this" would be the listener.
        _this = this;
        setBorder(null);
        mapDim2ScaleFactor();
        _scrollpane.addComponentListener(new MyScrollPaneComponentListener());
        addComponentListener(new MyComponentListener());
        // Rebuilds the rectangle position from the scroll bar ratios. Example: value 600, maximum
        // 2000, canvas width 2000, _sc 0.1 gives 0.3 * 2000 * 0.1 = 60 for _rectx.
        addComponentListener(
            new ComponentAdapter() {
                public void componentResized(ComponentEvent evt) {
                    msg("Component resized");
                    //adjust the Rect x, y
                    JScrollBar hscrl = _scrollpane.getHorizontalScrollBar();
                    double sc = hscrl.getValue() / (double) hscrl.getMaximum();
                    Dimension cmcdim = _cmc.getSize();
                    _rectx = (int) Math.round(sc * cmcdim.width * _sc);
                    //v
                    JScrollBar vcrl = _scrollpane.getVerticalScrollBar();
                    sc = vcrl.getValue() / (double) vcrl.getMaximum();
                    _recty = (int) Math.round(sc * cmcdim.height * _sc);
                    setTheRectangle();
                    _drawAll = true;
                    _this.repaint();
                }
            }
        );
        addMouseListener(
            new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                }
                public void mousePressed(MouseEvent evt) {
                    _this.mousePressed(evt);
                }
                public void mouseReleased(MouseEvent evt) {
                    _this.mouseReleased(evt);
                }
            }
        );
        addMouseMotionListener(new MyMouseMotionListener());
        _scrollpane.getHorizontalScrollBar().addAdjustmentListener(
            new AdjustmentListener() {
                public void adjustmentValueChanged(AdjustmentEvent evt) {
                    // A drag of the rectangle calls setViewPosition, which moves the scroll bars
                    // and fires these events; skipping them here keeps the dragged position from
                    // being overwritten.
                    if(!_movingrect) {
                        mapDim2ScaleFactor();
                        setTheRectangle();
                        // First queues a repaint of the old rectangle's area, then moves _rectx
                        // and queues the new area.
                        _drawbox = false;
                        //repaint previous rectangle
                        updateRepaintRect();
                        _this.repaint(_repaintRect);
                        //adjust the Rect x, y
                        JScrollBar hscrl = _scrollpane.getHorizontalScrollBar();
                        float sc = hscrl.getValue() / (float) hscrl.getMaximum();
                        Dimension cmcdim = _cmc.getSize();
                        _rectx = (int) Math.round(sc * cmcdim.width * _sc);
                        _drawbox = true;
                        //repaint new rectangle
                        updateRepaintRect();
                        _this.repaint(_repaintRect);
                    }
                }
            }
        );
        _scrollpane.getVerticalScrollBar().addAdjustmentListener(
            new AdjustmentListener() {
                public void adjustmentValueChanged(AdjustmentEvent evt) {
                    if(!_movingrect) {
                        mapDim2ScaleFactor();
                        setTheRectangle();
                        _drawbox = false;
                        //repaint previous rectangle
                        updateRepaintRect();
                        _this.repaint(_repaintRect);
                        //adjust the Rect x, y
                        JScrollBar vcrl = _scrollpane.getVerticalScrollBar();
                        // Same ratio logic as the horizontal bar, applied to the vertical bar and
                        // the canvas height.
                        double sc = (double) (float) vcrl.getValue() / (float) vcrl.getMaximum();
                        Dimension cmcdim = _cmc.getSize();
                        _recty = (int) Math.round(sc * cmcdim.height * _sc);
                        _drawbox = true;
                        //repaint new rectangle
                        updateRepaintRect();
                        _this.repaint(_repaintRect);
                    }
                }
            }
        );
        // Mouse activity on the map itself can change the drawing, so the whole thumbnail is
        // repainted after drags, clicks and releases there.
        Component cmaparea = _scrollpane.getViewport().getView();
        cmaparea.addMouseMotionListener(
            new java.awt.event.MouseMotionListener() {
                public void mouseDragged(java.awt.event.MouseEvent evt) {
                    msg("Mouse dragged");
                    _this.repaint();
                }
                public void mouseMoved(java.awt.event.MouseEvent evt) {
                }
            }
        );
        cmaparea.addMouseListener(
            new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    msg("Mouse clicked");
                    _this.repaint();
                }
                public void mousePressed(MouseEvent evt) {
                }
                public void mouseReleased(MouseEvent evt) {
                    msg("Mouse released");
                    _this.repaint();
                }
            }
        );
        // Sizes the rectangle once all listeners are attached; _sc was set earlier by
        // mapDim2ScaleFactor.
        setTheRectangle();
    }
    /**
     * Update rectangle used for repainting.
     */
    private void updateRepaintRect() {
        // Adds a 5-pixel margin on each side so the rectangle's outline is fully covered. Example:
        // rectangle (3, 2, 78, 58) gives (0, 0, 88, 68); clamping x or y to 0 leaves the width and
        // height unchanged.
        _repaintRect.x = Math.max(_rectx - 5, 0);
        _repaintRect.y = Math.max(_recty - 5, 0);
        _repaintRect.width = _rectw + 10;
        _repaintRect.height = _recth + 10;
    }
    /**
     * Gets the CMapComponent's dimension, checks if the
     * canvas is locked, computes the scale factor so that
     * the map drawn on this panels proportions are the same.
     */
    public void mapDim2ScaleFactor() {
        // Picks one factor for both axes so the thumbnail keeps the canvas proportions. Each
        // denominator is at least the scroll pane size plus one, so the visible-area rectangle
        // still fits when the canvas is smaller than the viewport.
        final double sc;
        final Dimension scpdim = _scrollpane.getSize();
        final Dimension cmcdim = _cmc.getSize();
        // A locked canvas uses its fixed width and height instead of the component's current size.
        if(_gcmap.isCanvasSizeLocked()) {
            cmcdim.width = _gcmap.getCanvasWidth();
            cmcdim.height = _gcmap.getCanvasHeight();
        }
        final Dimension mydim = this.getSize();
        final double sc1 = (double) mydim.width / (double) Math.max(cmcdim.width, scpdim.width + 1);
        final double sc2 = (double) mydim.height / (double) Math.max(cmcdim.height, scpdim.height + 1);
        // Example: panel 200x150, canvas 2000x1000, scroll pane 800x600 gives sc1 = 0.1 and sc2 =
        // 0.15, so _sc = 0.1.
        _sc = Math.min(sc1, sc2);
    }
    private void setTheRectangle() {
        // Fetches the scroll pane again from the component each time rather than reusing the
        // stored one.
        _scrollpane = _cmc.getContainingScrollPane();
        final Dimension scpdim = _scrollpane.getSize();
        final JScrollBar hbar = _scrollpane.getHorizontalScrollBar();
        final JScrollBar vbar = _scrollpane.getVerticalScrollBar();
        // visible scrollpane area, minus showing scrollbars, scaled to this panel
_rectw = Math.max((int) Math.round( ( (double) scpdim.width - (vbar.isShowing() ? SCRL_BAR_WIDTH : 0) ) * _sc ), 4);
_recth = Math.max((int) Math.round( ( (double) scpdim.height - (hbar.isShowing() ? SCRL_BAR_WIDTH : 0) ) * _sc ), 4);
    }
    /**
     * Recomputes the graphical data of the given entities, skipping nodes.
     */
    public void updateMap(Vector vec) {
        // Elements must be GraphicalEntity instances or the cast throws. Null entries are skipped,
        // and nodes are left out of the recomputation.
        Enumeration enu = vec.elements();
        GraphicalEntity gent = null;
        while (enu.hasMoreElements()) {
            gent = (GraphicalEntity) enu.nextElement();
            if(gent != null) {
                if (!(gent instanceof GraphicalNode))
                    gent.computeGraphicalData(_drwctx);
            }
        }
    }
    public void paintComponent(Graphics g) {
        final Dimension mydim = getSize();
        // paint the background
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, mydim.width, mydim.height);
        //scale the CMCs dimensions to fit
        final Dimension cmcdim = new Dimension((int) (_cmc.getWidth()/_cmc.getScaleFactor()),
            (int) (_cmc.getHeight()/_cmc.getScaleFactor()));
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        double scx = 1.0*mydim.width/cmcdim.width;
        double scy = 1.0*mydim.height/cmcdim.height;
        // This factor comes from the component's size and can differ from _sc, which positions the
        // rectangle.
        final double sc = (scx < scy) ? scx : scy;
        // The drawing context gets the scale factor and simple mode so the map draws at thumbnail
        // size.
        _drwctx.dScaleFactor = sc;
        _drwctx.bDrawSimple = true;
        g2.scale(sc, sc);
        g2.setColor(Color.white);
        // color the region where we'll paste the map with WHITE
        if(!_drawAll)
            // color just specific part
            g2.fillRect(_repaintRect.x, _repaintRect.y,
                _repaintRect.width, _repaintRect.height);
        else { // color the whole panel
            // Resetting the flag makes later paints clear only the region around the rectangle.
            _drawAll = false; // next call will be for the corresponding rectangle
            g2.fillRect(0, 0, cmcdim.width, cmcdim.height);
        }
        _drwctx.graphics = g2;
        _gcmap.drawEntity(_drwctx);
        g2.setColor(CoreGraphicsUtils.SELECTION_COLOR);
        g2.drawRect(0, 0, cmcdim.width, cmcdim.height);
        // Undoes the scaling so the blue rectangle is drawn in panel pixels, which is the
        // coordinate space of _rectx and _recty.
        g2.scale(1/sc, 1/sc);
        g.setColor(Color.blue);
        // The rectangle is drawn only when _drawbox is true; the scroll and drag handlers set it
        // to false before queueing the old area and back to true before queueing the new one.
        if(_drawbox) {
            g.drawRect((int) _rectx, (int) _recty,
                (int) _rectw, (int) _recth);
        }
    }
    /**
     * Checks if the given point lies inside the view rectangle.
     */
    private boolean InRectangle(int x, int y) {
        // Bounds are inclusive, so a press exactly on the outline also starts a drag.
        return ((_rectx <= x && x <= _rectx + _rectw)
            && (_recty <= y && y <= _recty + _recth));
    }
    /**
     * Checks to see if we should move rectangle, sets the _movingrect.
     */
    private void mousePressed(java.awt.event.MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        // The offset from the rectangle's corner is stored so the rectangle keeps its grip point
        // while dragged instead of jumping its corner to the cursor.
        _rectOffsetx = x - _rectx;
        _rectOffsety = y - _recty;
        _movingrect = InRectangle(x, y);
    }
    /**
     * Stops moving the rectangle.
     */
    private void mouseReleased(java.awt.event.MouseEvent e) {
        _movingrect = false;
    }
    /**
     * Listens for scrollpane resize.
     */
    private class MyScrollPaneComponentListener extends ComponentAdapter {
        /**
         * Both resize and show recompute the scale and rectangle size before repainting, since
         * either can change the scroll pane size.
         */
        public void componentResized(ComponentEvent evt) {
            msg("MyScrollPaneListener.componentResized()");
            mapDim2ScaleFactor();
            setTheRectangle();
            _this.repaint();
        }
        public void componentShown(ComponentEvent evt) {
            msg("MyScrollPaneListener.componentShown()");
            mapDim2ScaleFactor();
            setTheRectangle();
            _this.repaint();
        }
    }
    /**
     * Listens for resize of this panel.
     */
    private class MyComponentListener extends ComponentAdapter {
        /**
         * When this panel's size changes, the scale factor changes with it, so the rectangle is
         * resized as well.
         */
        public void componentResized(ComponentEvent evt) {
            msg("MyComponentListener.componentResized()");
            mapDim2ScaleFactor();
            setTheRectangle();
            _this.repaint();
        }
    }
    /**
     * Manages rectangle movement.
     */
    private class MyMouseMotionListener implements MouseMotionListener {
        /**
         * Positions are clamped against the panel and then against the scaled canvas, and the
         * result is converted back into a viewport position.
         */
        public void mouseDragged(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();
            if(_movingrect) {
                _drawbox = false;
                //repaint previous rectangle
                updateRepaintRect();
                _this.repaint(_repaintRect);
                //adjust the Rect x, y
                _rectx = x - _rectOffsetx;
                _recty = y - _rectOffsety;
                //1 is the margin
                if(_rectx < 1)
                    _rectx = 1;
                if(_recty < 1)
                    _recty = 1;
                Dimension mydim = getSize();
                // Example: panel width 200, _rectw 78, cursor x 190 with offset 10 gives 180;
                // since 180 + 78 > 200, _rectx becomes 122.
                if(_rectx + _rectw > mydim.width)
                    _rectx = mydim.width - _rectw;
                if(_recty + _recth > mydim.height)
                    _recty = mydim.height - _recth;
                // Repeated because the right and bottom clamps go below 1 when the rectangle is
                // wider or taller than the panel.
                if(_rectx < 1)
                    _rectx = 1;
                if(_recty < 1)
                    _recty = 1;
                JScrollBar hbar = _scrollpane.getHorizontalScrollBar();
                JScrollBar vbar = _scrollpane.getVerticalScrollBar();
                // Second clamp against the scaled canvas. Example: canvas width 1000 with the bar
                // showing, _sc 0.1, _rectw 78 gives (1020.5 * 0.1) - 78 = 24.05, cut to 24, so
                // _rectx becomes 24.
                _rectx = Math.max(0, Math.min(_rectx,
                    (int) ((_cmc.getWidth()+(hbar.isShowing() ? SCRL_BAR_WIDTH : 0)+0.5)*_sc-_rectw)));
                _recty = Math.max(0, Math.min(_recty,
                    (int) ((_cmc.getHeight()+(vbar.isShowing() ? SCRL_BAR_WIDTH : 0)+0.5)*_sc-_recth)));
                _drawbox = true;
                //repaint new rectangle
                updateRepaintRect();
                _this.repaint(_repaintRect);
                //adjust the CMC location accordingly
                JViewport vp = _scrollpane.getViewport();
                // Converts back to canvas coordinates. Example: _rectx 24 with _sc 0.1 gives view
                // x 240.
                Point p = new Point(
                    (int) Math.round(_rectx / _sc),
                    (int) Math.round(_recty / _sc));
                // do not let it reach 0,0
                if(_rectx == 1)
                    p.x = 1;
                if(_recty == 1)
                    p.y = 1;
                vp.setViewPosition(p);
                //repaint new rectangle
                updateRepaintRect();
                _this.repaint(_repaintRect);
            }
        }
        public void mouseMoved(MouseEvent e) {
        }
    }
    /**
     * Prints the component, canvas, scroll pane, scroll bar and rectangle measurements in one
     * block through msg.
     */
    protected void dump(String title) {
        Rectangle crect = _cmc.getBounds();
        Rectangle grect = _gcmap.getBounds(_cmc.getDrawingContext());
        Dimension sdim = _scrollpane.getSize();
        System.out.println("\n");
        msg(title);
        msg("CmapComp  getWidth: " + _cmc.getWidth());
        msg("CmapComp getHeight: " + _cmc.getHeight());
        msg("CMapComponent Size: " + _cmc.getSize());
        msg("CMapComp getBounds: " +
            crect.x + ", " + crect.y + ", " + crect.width + ", " + crect.height);
        msg("GCMap canvas w/h  : " + _gcmap.getCanvasWidth() + ", " + _gcmap.getCanvasHeight());
        msg("GCMap    getBounds: " +
            grect.x + ", " + grect.y + ", " + grect.width + ", " + grect.height);
        msg("ScrollPane w/h    : " + sdim.width + ", " + sdim.height);
        msg("H.Scrl.Bar value  : " + _scrollpane.getHorizontalScrollBar().getValue());
        msg("H.Scrl.Bar maximum: " + _scrollpane.getHorizontalScrollBar().getMaximum());
        msg("V.Scrl.Bar value  : " + _scrollpane.getVerticalScrollBar().getValue());
        msg("V.Scrl.Bar maximum: " + _scrollpane.getVerticalScrollBar().getMaximum());
        msg("Rect x,y,w,h      : " + _rectx + ", " + _recty + ", " + _rectw + ", " + _recth);
        msg("Rect offsets x,y  : " + _rectOffsetx + ", " + _rectOffsety);
    }
    protected void msg(String msg) {
        // Tags each message with a fixed prefix before passing it to the navigation tool's shared
        // message output.
        CMapNavToolMod.msg("(CCVW) " + msg);
    }
    /**
     * True only between a press inside the rectangle and the next release; it gates dragging and
     * mutes the scroll bar listeners.
     */
    private boolean _movingrect = false;
    /**
     * Fixed width assumed for a showing scroll bar when sizing and clamping the rectangle.
     */
    private static final int SCRL_BAR_WIDTH = 20;
    /**
     * Rectangle position and size in panel pixels, starting at the 1-pixel margin.
     */
    private int _rectx = 1;
    private int _recty = 1;
    private int _rectw = 80;
    private int _recth = 80;
    /**
     * Distance from the rectangle's corner to the press point, kept for the duration of a drag.
     */
    private int _rectOffsetx;
    private int _rectOffsety;
    /**
     * Panel pixels per canvas pixel, set by mapDim2ScaleFactor and used to convert between the
     * rectangle and the viewport.
     */
    private double _sc;
    private CMapComponent _cmc;
    /**
     * Context owned by this view, used both for drawing the thumbnail and for updateMap.
     */
    private DrawingContext _drwctx;
    private GraphicalConceptMap _gcmap;
    private ConceptMap _map;
    private ObjectId _gcmapid;
    private JScrollPane _scrollpane;
    /**
     * Cleared while the old rectangle's area is queued for repaint and set again for the new area.
     */
    private boolean _drawbox = true;
    private CMapContextView _this;
    private int _marge = 2;
}
