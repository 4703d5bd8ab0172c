/*
 * Displays a graphical concept map as a Swing component, scaling and centring it to fit, and can
 * write the same rendering to an image file. The constructor computes the map's graphical data and
 * print bounds through a shared DrawingContext. Paint, hit-testing and the image observer all
 * reuse that context. setUsableMapBounds then fixes the component size and the scale and offset
 * that every map-to-component conversion relies on. When made browsable, an inner mouse listener
 * hit-tests the pointer against the map's entities, shows a popup of resource links for resource
 * groups, and forwards clicks to registered listeners and to the core as module events. Static
 * helpers rewrite resource link URLs and export a map to an image through a temporary instance
 * that is cleaned up afterwards.
 */
package nlk.util;

import core.base.Core;
import core.base.Module;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import nlk.base.ButtonTypeEntity;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.cmap.SimpleCMapModuleEvt;

public class SimpleCMapComp extends JComponent implements ImageObserver {
  /*
   * SimpleCMapComp(GraphicalConceptMap map)
   * -- Calls prepareImages in map -> &computeGraphicalData, &setUsableMapBounds
   *
   * setUsableMapBounds(Rectangle2D bounds)
   * -- calls setSize, setPreferredSize, &recomputeScaleFactorAndTranslation
   * -- This means that when module drawing area is resized, -
   * --         to get things (i.e. screen layout) to look right, we need to call this method.
   *
   */


  static public void setResourceLinkURLs(ConceptMap cmap) {
    // Walks linking phrases first and then concepts. For each node it refreshes the URL of the
    // shortcut link and of every link in every resource group, and logs each replacement.
    if (cmap == null ) {
      throw new NullPointerException("cmap");
    }
    Enumeration enu, enu2, enu3;
    // Get the ResourceLinks (shortcuts and resource groups) of all linking phrases and concepts
    Node node;

    // Linking phrases and concepts get the same treatment; the two loops differ only in which
    // enumeration they take from the map.
    enu = cmap.getLinkingPhraseRefs();
    while (enu.hasMoreElements()) {
      // It's a Linking Phrase Node
      node = (Node) enu.nextElement();
      ResourceLink rl = node.getShortcut();
      if (rl != null) {
        ResourceReference rr = rl.getResourceReferenceRef();
        // The URL is rebuilt from the reference's server id, its resource id and the file name
        // taken from the link; a null result leaves the link as it is.
        String url = URLFormatter.generateURLIfKnown(rr.getServerId(), rr.getResourceId(),
                                                     URLFormatter.getResourceFilenameFromResourceLink(rl));
        // The comparison ignores case, so a URL that differs only in letter case is neither
        // rewritten nor logged.
        if (url != null && !url.equalsIgnoreCase(rl.getURLString())) {
          System.out.println("***>>> Fixed a resourceURL [" +rl.getResourceName() +"]: " +url);
          rl.setURLString(url);
        }
      }
      // Every resource group on the node is visited, and within it every link, using the same
      // refresh rule as the shortcut.
      enu2 = node.getResourceGroupRefs();
      while (enu2.hasMoreElements()) {
        enu3 = ((ResourceGroup)enu2.nextElement()).getResourceLinkRefs();
        while (enu3.hasMoreElements()) {
          ResourceLink link = (ResourceLink) enu3.nextElement();
          ResourceReference rr = link.getResourceReferenceRef();
          String url = URLFormatter.generateURLIfKnown(rr.getServerId(), rr.getResourceId(),
                                                       URLFormatter.getResourceFilenameFromResourceLink(link));
          if (url != null && !url.equalsIgnoreCase(link.getURLString())) {
            System.out.println("***>>> Fixed a resourceURL [" +link.getResourceName() +"]: " +url);
            link.setURLString(url);
          }
        }
      }
    } // End while
    enu = cmap.getConceptRefs();
    while (enu.hasMoreElements()) {
      node = (Node) enu.nextElement();
      ResourceLink rl = node.getShortcut();
      if (rl != null) {
        ResourceReference rr = rl.getResourceReferenceRef();
        String url = URLFormatter.generateURLIfKnown(rr.getServerId(), rr.getResourceId(),
                                                 URLFormatter.getResourceFilenameFromResourceLink(rl));
        if (url != null && !url.equalsIgnoreCase(rl.getURLString())) {
          System.out.println("***>>> Fixed a resourceURL [" +rl.getResourceName() +"]: " +url);
          rl.setURLString(url);
        }
      }
      enu2 = node.getResourceGroupRefs();
      while (enu2.hasMoreElements()) {
        enu3 = ((ResourceGroup)enu2.nextElement()).getResourceLinkRefs();
        while (enu3.hasMoreElements()) {
          ResourceLink link = (ResourceLink) enu3.nextElement();
          ResourceReference rr = link.getResourceReferenceRef();
          String url = URLFormatter.generateURLIfKnown(rr.getServerId(), rr.getResourceId(),
                                                       URLFormatter.getResourceFilenameFromResourceLink(link));
          if (url != null && !url.equalsIgnoreCase(link.getURLString())) {
            System.out.println("***>>> Fixed a resourceURL [" +link.getResourceName() +"]: " +url);
            link.setURLString(url);
          }
        }
      }
    } // End while
  } // End setResourceLinkURLs(cmap)


  /**
   * Computes the map's graphical data once, outside any paint, then takes the print bounds as the
   * preferred bounds, which sets the component size and scale. The unfinished-images list is
   * emptied before the computation, so it starts empty before any images are requested.
   */
  public SimpleCMapComp(GraphicalConceptMap gcmap) {
    _gcmap = gcmap;
    _gcmap.prepareImages();
    setDoubleBuffered(false);
    if (_gcmap != null) {
      _dc.graphics = null; // Flag that computeGraphicalData() calls are not in a paint call
      _dc.styleSheet = _gcmap.getStyleSheet();
      // Image loading callbacks come back to imageUpdate, which repaints and prunes the
      // unfinished-images list.
      _dc.imgObserver = this;
      _dc.vUnfinishedImages.removeAllElements();
      _gcmap.computeGraphicalData(_dc);
      _prefBounds = _gcmap.getPrintBounds2D(_dc);
      setUsableMapBounds(_prefBounds);
    }
  } // End SimpleCMapComp(GraphicalConceptMap)

  /**
   * Rounds the bounds to whole pixels, so 100.4 by 100.5 becomes 100 by 101. The rounded size is
   * used as both the current and the preferred size.
   */
  public void setUsableMapBounds(Rectangle2D bounds) {
    _prefBounds = bounds;
    Dimension newSize = new Dimension( (int)(_prefBounds.getWidth() + 0.5), (int)(_prefBounds.getHeight() + 0.5));

    setSize(newSize);
    setPreferredSize(newSize);
    recomputeScaleFactorAndTranslation();
  } // End setUsableMapBounds(Rectangle2D bounds)

  /**
   * Fallback for getFont when neither this component nor an ancestor supplies a font.
   */
  public static final Font DEFAULTFONT = new Font("Arial", Font.PLAIN, 11);
  // Override the standard getFont
  public Font getFont() {
    Font r = super.getFont();
    if (r == null) {
      r = DEFAULTFONT;
    }
    return r;
  }
  /**
   * Falls back to white when no background is set here or on an ancestor, as getForeground falls
   * back to black.
   */
  public Color getBackground() {
    Color r = super.getBackground();
    if (r == null) {
      r = Color.white;
    }
    return r;
  }
  public Color getForeground() {
    Color r = super.getForeground();
    if (r == null) {
      r = Color.black;
    }
    return r;
  }

  ///// Static Methods
  public static SimpleCMapComp _tempScmc = null;


  /**
   * Exports at scale 1.0 without headers and footers; see the five-argument form.
   */
  public static void exportMapToImageFile(GraphicalConceptMap gcmap, String filename, int type)
                              throws Exception {
    exportMapToImageFile(gcmap, filename, type, 1.0);
  } // End exportMapToImageFile(gcmap, int)
  public static void exportMapToImageFile(GraphicalConceptMap gcmap, String filename, int type,
                                          double scale)
                              throws Exception {
    exportMapToImageFile(gcmap, filename, type, scale, false);
  } // End exportMapToImageFile(gcmap, int, double)
  public static void exportMapToImageFile(ConceptMap cm, String filename, int type,
                                          double scale, boolean drawHF)
                              throws Exception {
    // The ConceptMap form exports whichever graphical representation is currently selected. It
    // throws NullPointerException if the map or that representation is missing.
    if (cm == null) {
      throw new NullPointerException("cm == null");
    }
    GraphicalConceptMap gcm = (GraphicalConceptMap) cm.getSelectedGraphicalRepRef();
    if (gcm == null) {
      throw new NullPointerException("No graphical rep for cm.");
    }
    exportMapToImageFile(gcm, filename, type, scale, drawHF);
  } // exportMapToImageFile(cm, String, int, double, boolean)
  public static void exportMapToImageFile(GraphicalConceptMap gcmap, String filename, int type,
                                          double scale, boolean drawHF)
                              throws Exception {
    // Keeps the temporary component in _tempScmc while it exports, so it can be reached statically
    // meanwhile; the field is set back to null whether or not the export failed.
    SimpleCMapComp scmc = new SimpleCMapComp(gcmap);

    // Turning headers on grows the preferred bounds before export, so the image includes room for
    // them.
    scmc.drawHeadersAndFooters(drawHF);
    _tempScmc = scmc;

    // Any export failure is held until the cached graphical data and the listeners are released,
    // then rethrown unchanged.
    Exception excep = null;

    try {
      scmc.exportToImageFile(filename, type, scale);
    } catch (Exception e) {
      excep = e;
    }
    scmc.cleanUpComputedData();
    _tempScmc = null;
    if (excep != null) {
      throw excep;
    }
  } // End exportMapToImageFile(gcmap, int, double, boolean)


  ///// Public Instance Methods
  public void exportToImageFile(String filename, int type) throws Exception {
    exportToImageFile(filename, type, 1.0);
  } // End exportToImageFile(String, int)
  /**
   * Prepares images for rendering and optionally enlarges the component by scale. It then waits up
   * to 120 polls of 50 ms, about six seconds, for every image to finish loading, and saves the
   * rendering through ComponentToImageFile. Double buffering is off during the save and its
   * earlier setting is restored afterwards.
   */
  public void exportToImageFile(String filename, int type, double scale) throws Exception {
    boolean isDBuff = isDoubleBuffered();
    setDoubleBuffered(false);
    _gcmap.prepareImagesForRendering(_dc);
    // With scaling on, paint fits the map to the new size. A scale of 2 on 800 by 400 bounds gives
    // a 1600 by 800 component and a scale factor of 2.
    if (scale != 1.0) {
      scaleMapToComponent(true);
      Dimension newSize = new Dimension( (int)(_prefBounds.getWidth() * scale + 0.5),
                                         (int)(_prefBounds.getHeight() * scale + 0.5) );
      setSize(newSize);
      setPreferredSize(newSize);
    }

    int iter = 0;

    // If images are still loading after the last poll, the save goes ahead anyway; the log lines
    // report how many remained.
    while (iter < 120 && !areAllImagesRasterized()) {
      iter ++;
      try { Thread.sleep(50); } catch (Exception e) { }
    }

    System.out.println("");
    System.out.println("***>>> Saving Map to Image File : ["+iter +"]");
    System.out.println("***>>>        " +filename);
    System.out.println("***>>>        areAllImagesRaterized = " +(areAllImagesRasterized() ? "True" : "False"));
    System.out.println("***>>>        Unfinished Images [" +_dc.vUnfinishedImages.size()+ "]: ");
    System.out.println("***>>>        Size = " +getPreferredSize());
    System.out.println("");

    ComponentToImageFile.save(this, filename, type);

    System.out.println("***>>>   Finished Saving Map to Image File: ");
    System.out.println("***>>>        " +filename);


    setDoubleBuffered(isDBuff);
  } // End exportToImageFile(String, int, double)

  /**
   * A null observer restores this component as the observer, so this method never leaves
   * _dc.imgObserver null.
   */
  public void setImageObserver(ImageObserver ioi) {
    if (ioi != null) {
      _dc.imgObserver = ioi;
    } else {
      _dc.imgObserver = this;
    }
  } // End setImageObserver(ImageObserver)

  /**
   * True once imageUpdate has removed every image from the unfinished list, whether through
   * completion, a new frame, an error or an abort.
   */
  public boolean areAllImagesRasterized() {
    if (!_dc.vUnfinishedImages.isEmpty()) {
      return false;
    }
    return true;
  } // End areAllImagesRasterized


  /**
   * Only flags the map for a full recompute; the next paint runs computeGraphicalData before
   * drawing and clears the flag.
   */
  public void redrawMap() {
    if (_gcmap != null) {
      _bNeedsRedraw = true;
      repaint();
    }
  } // End redrawMap()

  public DrawingContext getDrawingContext() {
    return _dc;
  } // End getDrawingContext()

  /**
   * Derives the uniform scale and the centring offset from the current size and the preferred
   * bounds. With scaling on, the smaller of the width and height ratios is used so the whole map
   * fits. With centring on, the leftover space is split evenly and rounded. Example: a 400 by 300
   * component with 800 by 400 bounds gives ratios 0.5 and 0.75, so scale 0.5, x offset (400 - 400)
   * / 2 = 0 and y offset (300 - 200) / 2, rounded to 50.
   */
  public void recomputeScaleFactorAndTranslation() {
    Dimension size = getSize();
    // Rounded the same way as in setUsableMapBounds, so the ratios are taken against the same
    // pixel size as the preferred size.
    Dimension newSize = new Dimension( (int)(_prefBounds.getWidth() + 0.5), (int)(_prefBounds.getHeight() + 0.5));

    double scaleFactor = 1.0;
    double scaleX = 1.0;
    double scaleY = 1.0;
    double transX = 0.0;
    double transY = 0.0;

    // With scaling off the factor stays 1.0, and with centring off both offsets stay 0, which
    // leaves the map at the top left.
    if (_bScaleMapToComp) {
      // Scale Map to Fit Component Size/Shape
      scaleX = (1.0 * size.width) / newSize.width;
      scaleY = (1.0 * size.height) / newSize.height;
      if (scaleX < scaleY) {
        scaleFactor = scaleX;
      } else {
        scaleFactor = scaleY;
      }
    } // End if _bScaleMapToComp
    if (_bCenterMapOnComp) {
      transX = (int) ((size.width - scaleFactor * newSize.width) / 2.0 + 0.5);
      transY = (int) ((size.height - scaleFactor * newSize.height) / 2.0 + 0.5);
    } // End if _bCenterMapOnComp

    _dScaleFactor = scaleFactor;
    _dTransX = transX;
    _dTransY = transY;
  } // End recomputeScaleFactorAndTranslation()

  /**
   * One flag controls both header and footer. For each non-blank one, the preferred height grows
   * by the font's maximum character height plus 10 when turning on, and shrinks by the same amount
   * when turning off. With a 14-unit font and both texts, 400 becomes 448. Repeating the current
   * setting returns early, so the height is never adjusted twice.
   */
  public void drawHeadersAndFooters(boolean draw) {
    if (_bDrawHeader == draw) {
      return;
    }
    _bDrawHeader = draw;

    String header = _gcmap.getConceptMapRef().getHeaderText();
    String footer = _gcmap.getConceptMapRef().getFooterText();
    Font hfFont = GraphicalConceptMap._defaultHeaderFont;
    FontRenderContext context = new FontRenderContext(new AffineTransform(), true, false);
    double height = _prefBounds.getHeight();

    if (header != null && header.trim().length() > 0) {
      if (_bDrawHeader) {
        // It is drawn
        height += hfFont.getMaxCharBounds(context).getHeight() + 10.0;
      } else {
        // It is not drawn
        height -= hfFont.getMaxCharBounds(context).getHeight() + 10.0;
      }
    }
    if (footer != null && footer.trim().length() > 0) {
      if (_bDrawHeader) {
        // It is drawn
        height += hfFont.getMaxCharBounds(context).getHeight() + 10.0;
      } else {
        // It is not drawn
        height -= hfFont.getMaxCharBounds(context).getHeight() + 10.0;
      }
    }
    // Only the height changes; x, y and width keep their values, and setUsableMapBounds then
    // resizes and rescales the component.
    _prefBounds.setFrame(_prefBounds.getX(), _prefBounds.getY(), _prefBounds.getWidth(), height);
    setUsableMapBounds(_prefBounds); // Calls setSize & setPreferredSize
  } // End drawHeadersAndFooters(boolean)



  /**
   * Both setters recompute scale and offset at once and repaint only when visible. Paint
   * recomputes them again, so the values used match the size at paint time.
   */
  public void centerMapOnComponent(boolean shouldCenter) {
    _bCenterMapOnComp = shouldCenter;
    recomputeScaleFactorAndTranslation();
    if (isVisible()) { repaint(); }
  } // End centerMapOnComponent(boolean)
  public void scaleMapToComponent(boolean shouldScale) {
    _bScaleMapToComp = shouldScale;
    recomputeScaleFactorAndTranslation();
    if (isVisible()) { repaint(); }
  } // End scaleMapToComponent(boolean)

  /**
   * Turning browsing on attaches the shared mouse listener, keeps the core and module for module
   * events, and switches to the edit bounds. Turning it off detaches the listener, drops core and
   * module, and returns to the print bounds. Only the preferred size is updated here; the current
   * size is left unchanged.
   */
  public void setBrowsable(boolean setBrowse, Core core, Module module) {
    // Add/Removes Mouse Listener To Make Editable Components Selectable
    if (_bBrowsable == setBrowse) {
      return;
    }
    _bBrowsable = setBrowse;
    if (_bBrowsable) {
      _core = core;
      _module = module;
      addMouseListener(_ml);
      addMouseMotionListener(_ml);
      _prefBounds = _gcmap.getEditBounds2D(_dc);
    } else {
      _core = null; _module = null;
      removeMouseListener(_ml);
      removeMouseMotionListener(_ml);
      _prefBounds = _gcmap.getPrintBounds2D(_dc);
    }
    setPreferredSize(new Dimension( (int)(_prefBounds.getWidth() + 0.5),
                                    (int)(_prefBounds.getHeight() + 0.5) ));

    recomputeScaleFactorAndTranslation();
    repaint();
  } // End setBrowsable(boolean)

  /**
   * The listener list is created on first use with room for two; a listener added twice is
   * notified twice per click.
   */
  public void addSimpleCMapEventListener(SimpleCMapEventListener seel) {
    if (seel == null) {
      throw new NullPointerException("SimpleCMapEventListener == null");
    }
    if (_vSimpleCMapEventListeners == null) {
      _vSimpleCMapEventListeners = new Vector<SimpleCMapEventListener>(2);
    }
    _vSimpleCMapEventListeners.add(seel);
  } // End addSimpleCMapEventListener(SimpleCMapEventListener)

  /**
   * Does nothing for null or when no list exists; Vector.remove drops only the first matching
   * entry.
   */
  public void removeSimpleCMapEventListener(SimpleCMapEventListener seel) {
    if (seel == null || _vSimpleCMapEventListeners == null) {
      return;
    }
    _vSimpleCMapEventListeners.remove(seel);
  } // End removeSimpleCMapEventListener


  /* Methods for converting between coords of map and coords of the comp. */
  public Point convertFromMapToComponentSpace(Point src) {
    // Maps a map point to component pixels: shift by the preferred bounds' origin, multiply by the
    // scale, add the centring offset, then truncate to int. With bounds x 20, scale 0.5 and offset
    // 10, x 120 becomes (120 - 20) * 0.5 + 10 = 60. Null input gives null.
    if (src == null) { return null; }
    Point r = new Point();

    r.x = (int) ((src.x - _prefBounds.getX())*_dScaleFactor + _dTransX);
    r.y = (int) ((src.y - _prefBounds.getY())*_dScaleFactor + _dTransY);

    return r;
  } // End convertFromMapToComponentSpace(Point src)

  /**
   * Same position transform as the Point form; width and height are only scaled, not shifted, and
   * are truncated.
   */
  public Rectangle convertFromMapToComponentSpace(Rectangle src) {
    if (src == null) { return null; }
    Rectangle r = new Rectangle();

    r.x = (int) ((src.x - _prefBounds.getX())*_dScaleFactor + _dTransX);
    r.y = (int) ((src.y - _prefBounds.getY())*_dScaleFactor + _dTransY);
    r.width = (int) (src.width * _dScaleFactor);
    r.height = (int) (src.height * _dScaleFactor);

    return r;
  } // End convertFromMapToComponentSpace(Rectangle src)

  /**
   * Inverse of convertFromMapToComponentSpace: with the numbers above, x 60 becomes (60 - 10) /
   * 0.5 + 20 = 120. Unlike convertFromCompToMap, it returns a new Point and leaves the input
   * unchanged.
   */
  public Point convertFromComponentToMapSpace(Point src) {
    if (src == null) { return null; }
    Point r = new Point();

    r.x = (int) ((src.x - _dTransX)/_dScaleFactor + _prefBounds.getX());
    r.y = (int) ((src.y - _dTransY)/_dScaleFactor + _prefBounds.getY());

    return r;
  } // End convertFromComponentToMapSpace(Point src)

  /**
   * Sizes are divided by the scale factor, so 30 pixels wide at scale 0.5 becomes 60 map units.
   */
  public Rectangle convertFromComponentToMapSpace(Rectangle src) {
    if (src == null) { return null; }
    Rectangle r = new Rectangle();

    r.x = (int) ((src.x - _dTransX)/_dScaleFactor + _prefBounds.getX());
    r.y = (int) ((src.y - _dTransY)/_dScaleFactor + _prefBounds.getY());
    r.width = (int) (src.width / _dScaleFactor);
    r.height = (int) (src.height / _dScaleFactor);

    return r;
  } // End convertFromComponentToMapSpace(Rectangle src)


  /**
   * Releases the graphical data cached in the drawing context, detaches the mouse listener and
   * clears the event listeners, then nulls _dc, _ml and _thisComp. After this the component must
   * not be painted, hit-tested or exported again, since those paths use _dc.
   */
  public void cleanUpComputedData() {
    _gcmap.clearComputedData(_dc);
    removeMouseListener(_ml);
    removeMouseMotionListener(_ml);
    _ml = null;
    if (_vSimpleCMapEventListeners != null) {
      _vSimpleCMapEventListeners.removeAllElements();
    }
    _vSimpleCMapEventListeners = null;
    _thisComp = null;
    _dc = null;
  } // End cleanUpComputedData()




  ///// Painting
  public void paint(Graphics g) {
    // Paints in this order: white fill, optional map background colour, scale and offset
    // transform, header, map entities, white bands outside a locked canvas, footer, and finally
    // undoes the transform. The drawing context carries the graphics and the map-space offsets
    // that the map's own draw code reads.
    if (_gcmap == null) { return; }
     Graphics2D g2d = (Graphics2D) g;

    // Prepare Transform to Show Whole Map
    _dc.graphics = g2d;
    // Antialiasing for shapes and text follows the same switch as CMapComponent.
    if (CMapComponent.isAntiAlias()) {
      _dc.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
      _dc.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    } else {
      _dc.graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
      _dc.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }
    Dimension size = getSize();
    // The white fill gives a defined background even when the map colour is absent or transparent.
    g2d.setColor(Color.white);
    g2d.fillRect(0, 0, size.width, size.height);

    Color c = (Color) _dc.get("nlk.base.graphicalconceptmap.background.color", _gcmap.getStyleSheet());

    // The map colour fills the whole component only when the canvas size is not locked and the
    // colour is a plain Color or a non-transparent ExtColor. With a locked canvas, the area
    // outside the map is painted white further down.
    if (!_gcmap.isCanvasSizeLocked() && c != null &&
        (!(c instanceof ExtColor) || !(((ExtColor)c).isTransparent())) ) {
      g2d.setColor(c);
      g2d.fillRect(0, 0, size.width, size.height);
    }

    // Recomputed on every paint so a resize since the last call is picked up. Translate comes
    // before scale, so the offset is in pixels and everything drawn after it is in scaled map
    // units.
    recomputeScaleFactorAndTranslation();
    _dc.graphics.translate(_dTransX, _dTransY);
    _dc.graphics.scale(_dScaleFactor, _dScaleFactor);
     _dc.dScaleFactor = _dScaleFactor;
    // Translate to top left so that every part of the map shows up
    _dc.dTransX = (int) -(_prefBounds.getX() + 0.5);
    _dc.dTransY = (int) -(_prefBounds.getY() + 0.5);

    // If the code messes with the transX or transY then it must put them back
    //          when it's finished


    //////////////////////////////
    // Draw the Header & Footer //
    //////////////////////////////
    Rectangle2D.Double textBox = new Rectangle2D.Double();
    Rectangle2D bounds2D = null;
    // The visible area in map units, used only to centre the header and footer horizontally.
    Rectangle rect = new Rectangle( 0, 0,
                                    (int)(size.width/_dScaleFactor - _dTransX),
                                    (int)(size.height/_dScaleFactor - _dTransY));
    double x = (int) (rect.getX() + 0.5);
    double y = (int) (rect.getY() + 0.5);
    Font _hfFont = GraphicalConceptMap._defaultHeaderFont;
    // --- TextLayout Stuff ---
    FontRenderContext fontRenderContext = null;
    TextLayout layout = null;
    // --------------------------
    // Fade text (50%)
    Composite text50Composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);


    // --- Paint the HEADER
    String header = _gcmap.getConceptMapRef().getHeaderText();
    // The header box is sized from the text outline with half a unit of padding, filled white and
    // drawn at 50% opacity. It is centred horizontally and placed its own height plus 5 below the
    // top. dc.dTransY is then moved down by that baseline plus 5, so the map starts below the
    // header.
    if  ( _bDrawHeader && header != null && header.trim().length() > 0) {
      // The composite is saved and restored so the fade does not carry over into the map drawing.
      Composite origHComposite = _dc.graphics.getComposite();
      // Set font
      _dc.graphics.setFont(_hfFont);
      fontRenderContext = _dc.graphics.getFontRenderContext();

      _dc.graphics.setComposite(text50Composite);

      layout = new TextLayout( header, _hfFont, fontRenderContext);
      textBox.setFrame( layout.getLogicalHighlightShape(0, header.length()).getBounds2D() );
      bounds2D = layout.getOutline(null).getBounds2D();
      textBox.y = bounds2D.getY() - 0.5;
      textBox.height = bounds2D.getHeight() + 1.0;
      textBox.width += 0.5;
      y = (int) (rect.getY() + textBox.height + 5.0 + 0.5);
      x = (int) (rect.getCenterX() - textBox.getCenterX() + 0.5);
      // Translating to the text origin and back leaves the graphics transform as it was for the
      // steps that follow.
      _dc.graphics.translate(x, y);
      _dc.graphics.setColor(Color.white);
      _dc.graphics.fill(textBox);
      _dc.graphics.setColor(Color.black);
      layout.draw(_dc.graphics, 0.0f, 0.0f);
      _dc.graphics.translate(-x, -y);
      // Set dTransY in dc (for content in draw method)
      _dc.dTransY += y + 5.0;
      // Reset _dc.graphics to original composite
      _dc.graphics.setComposite(origHComposite);
    }

    // --- Draw Map Graphics ---
    _dc.graphics.translate(_dc.dTransX, _dc.dTransY);
    // Graphical data is recomputed here, with the paint graphics in the context, only after
    // redrawMap has asked for it.
    if (_bNeedsRedraw) {
      _gcmap.computeGraphicalData(_dc);
      _bNeedsRedraw = false;
    }
    _gcmap.drawEntity(_dc);
    // Undoing the map offset keeps the header, footer and band coordinates independent of the map
    // bounds' origin.
    _dc.graphics.translate(-_dc.dTransX, -_dc.dTransY);

    // Fill in empty space if canvas is locked.
    if ( _gcmap.isCanvasSizeLocked() ) {
      // Translate & Scale back to component coords.
      _dc.graphics.scale(1/_dScaleFactor, 1/_dScaleFactor);
      // Back in component pixels, four bands cover everything above, below, left and right of the
      // map's scaled rectangle. That rectangle's top-left is the component offset plus the map
      // offsets times the scale.
      _dc.graphics.translate( -_dTransX, -_dTransY);
      // Fill in surrounding empty space (outside the canvas)
      g2d.setColor(Color.white);
      Rectangle2D.Double rect2 = new Rectangle2D.Double(0, 0, size.width,
                                                        _dTransY + _dc.dTransY*_dScaleFactor );
      // North
      _dc.graphics.fill(rect2);
      // South
      rect2.y = _dTransY + (_dc.dTransY + _prefBounds.getHeight())*_dScaleFactor;
      // The south band runs from the map's scaled bottom edge to the component's bottom; the west
      // and east bands then use the full height.
      rect2.height = size.height - rect2.y;
      _dc.graphics.fill(rect2);
      // West
      rect2.y = 0;
      rect2.height = size.height;
      rect2.width = _dTransX + _dc.dTransX*_dScaleFactor;
      _dc.graphics.fill(rect2);
      // East
      rect2.x = _dTransX + (_dc.dTransX + _prefBounds.getWidth())*_dScaleFactor;
      rect2.width = size.width - rect2.x;
      _dc.graphics.fill(rect2);

      // And translate & scale back into (pseudo) map coordinates.
      _dc.graphics.translate(_dTransX, _dTransY);
      // Restores the scaled map transform so the footer is drawn in the same units as the header.
      _dc.graphics.scale(_dScaleFactor, _dScaleFactor);
    }



    // --- Paint the FOOTER ---
    String footer = _gcmap.getConceptMapRef().getFooterText();
    // The footer uses the same box and fade as the header. Its y continues from the header's y,
    // which is 0 when no header was drawn, and adds the map's print height, 5 and the text ascent.
    if  ( _bDrawHeader && footer != null && footer.trim().length() > 0) {
      Composite origFComposite = _dc.graphics.getComposite();
      // Set font
      _dc.graphics.setFont(_hfFont);
      fontRenderContext = _dc.graphics.getFontRenderContext();

      _dc.graphics.setComposite(text50Composite);

      layout = new TextLayout(footer, _hfFont, fontRenderContext);
      textBox.setFrame( layout.getLogicalHighlightShape(0, footer.length()).getBounds2D() );
      bounds2D = layout.getOutline(null).getBounds2D();
      textBox.y = bounds2D.getY() - 0.5;
      textBox.height = bounds2D.getHeight() + 1.0;
      textBox.width += 0.5;

      // Uses the map's print bounds, not _prefBounds, whose height already includes header and
      // footer space once they are turned on.
      Rectangle2D mapBounds = _gcmap.getPrintBounds2D(_dc);
      x = (int) (rect.getCenterX() - textBox.getCenterX() + 0.5);
      y += (int) (mapBounds.getHeight() + 5.0 + layout.getAscent() + 0.5);
      _dc.graphics.translate(x, y);
      _dc.graphics.setColor(Color.white);
      _dc.graphics.fill(textBox);
      _dc.graphics.setColor(Color.black);
      layout.draw(_dc.graphics, 0.0f, 0.0f);
      _dc.graphics.translate(-x, -y);
      // Reset _dc.graphics composite
      _dc.graphics.setComposite(origFComposite);
    }
    ////////////////////////////////
    // --- Header & Footer Done ---
    ////////////////////////////////

    // Reset translate, transX, transY
    _dc.graphics.scale(1/_dScaleFactor, 1/_dScaleFactor);
    // Together with the scale just before it, reverses the initial translate and scale in the
    // opposite order, returning the Graphics to its incoming transform.
    _dc.graphics.translate( -_dTransX, -_dTransY);
  } // End paint(Graphics)



  ////// ImageObserver interface Methods
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    // The result tells the image producer whether more updates are wanted. Completion, a new
    // frame, an error or an abort removes the image from the unfinished list, and completion and
    // new frames also repaint. Size, property and partial-pixel flags make the result true, so a
    // call carrying both ALLBITS and WIDTH still returns true.
    boolean r = false;

    if ( (infoflags & ImageObserver.ABORT) != 0 ) {
      // Indicates that an image's production was aborted
      _dc.vUnfinishedImages.remove(img);
      r = r | false;
    }
    if ( (infoflags & ImageObserver.ALLBITS) != 0 ) {
      // Indicates that a static image was just completed
      repaint();
      _dc.vUnfinishedImages.remove(img);
      r = r | false;
    }
    if ( (infoflags & ImageObserver.ERROR) != 0 ) {
      // Happens when unable to read the image resource, let's remove it from the list.
      _dc.vUnfinishedImages.remove(img);
      r = r | false;
    }
    if ( (infoflags & ImageObserver.FRAMEBITS) != 0 ) {
      // Indicates that another complete frame of an animated image is available
      repaint();
      _dc.vUnfinishedImages.remove(img);
      r = r | false;
    }
    if ( (infoflags & ImageObserver.HEIGHT) != 0 ) {
      // Indicates that the height of the base image is available
      r = r | true;
    }
    if ( (infoflags & ImageObserver.PROPERTIES) != 0 ) {
      // As soon as it knows any property like height, width, etc...
      r = r | true;
    }
    // Partial pixels trigger a repaint so an image appears progressively while it loads.
    if ( (infoflags & ImageObserver.SOMEBITS) != 0 ) {
      // Indicates that more pixels needed for drawing a scaled variation
      repaint();
      r = r | true;
    }
    if ( (infoflags & ImageObserver.WIDTH) != 0 ) {
      r = r | true;
    }

    return r;
  } // End ImageObserver.imageUpdate()





  ///// Inner Classes
  public class myMouseListener extends MouseAdapter implements MouseMotionListener, ActionListener {
    // *** Mouse Events  ***
    public void mouseClicked(MouseEvent evt) {
      // One instance handles mouse, motion and popup-item events. A click takes the entity from
      // getEntityCloseTo and opens the links popup for a resource group, or otherwise closes any
      // open popup. It then notifies the listeners and, when browsing with a core and module,
      // posts a module event carrying the entity and the original mouse event.
      Point point = evt.getPoint();

      GraphicalEntity ge = getEntityCloseTo(evt.getPoint(), IMAX_SELECTION_DIST);

      // Create the ResourceLinkPopupMenu
      if (ge != null && ge instanceof GraphicalResourceGroup) {
        GraphicalResourceGroup grg = (GraphicalResourceGroup) ge;
        showResourceGroupLinksPopup(grg);
      } else {
        hideResourceGroupLinksPopup();
      }

      // A click inside the open popup sends nothing, because getEntityCloseTo returns null there.
      // Elsewhere it falls back to the whole map, so other clicks reach the listeners whenever any
      // are registered.
      if (ge != null && _vSimpleCMapEventListeners != null) {
        SimpleCMapEvent event = new SimpleCMapEvent();
        event.setGraphicalEntitiy(ge);
        event.setSimpleCMapComp(_thisComp);
        for (Enumeration enu = _vSimpleCMapEventListeners.elements();
             enu.hasMoreElements(); ) {
          SimpleCMapEventListener listener = (SimpleCMapEventListener) enu.nextElement();
          listener.graphicalEntityClicked(event);
        }
      } // End if needs to post to listeners
      if (ge != null && _core != null && _module != null) {
        // Post a Module Event
        SimpleCMapModuleEvt evt2 = new SimpleCMapModuleEvt(_module);
        evt2._ge = ge;
        evt2._scmap = _thisComp;
        evt2._mevt = evt;
        try {
          // A failure while posting is printed and swallowed, so mouse handling carries on.
          _core.postModuleEvt(evt2);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } // End if needs to post Module-Event

    } // End mouseClicked(evt)
    /**
     * Dragging does nothing; the method is present to satisfy MouseMotionListener.
     */
    public void mouseDragged(MouseEvent evt) {
    } // End mouseDragged(evt)

    /**
     * Acts only when the entity under the pointer changes, so moving within one entity causes no
     * repaint. getEntityCloseTo converts pt to map units in place, so the later distance check
     * against the expand/shrink button is done in map space.
     */
    public void mouseMoved(MouseEvent evt) {
      GraphicalEntity ge = null;
      Point pt = new Point( evt.getPoint());
      ge = getEntityCloseTo(pt, IMAX_SELECTION_DIST);
      if (ge != null && ge != _dc.geRolloverFocus) {
        _dc.geRolloverFocus = ge;
        // Update the Cursor if "visual-feedback" on the drill-in/drill-out button is required
        // *** Change the Cursor to a Hand ***
        if (ge instanceof ButtonTypeEntity) {
          SimpleCMapComp.this.setCursor( new Cursor(Cursor.HAND_CURSOR));
        } else if (ge instanceof GraphicalNode) {
          GraphicalNode gn = (GraphicalNode) ge;
          Rectangle r = gn.getBigNodeExpandShrinkBtnBounds(_dc);
          if (r != null) {
            // The hand cursor shows only within IMAX_SELECTION_DIST of the button's centre; a null
            // cursor falls back to the parent's cursor.
            if (pt.distance(r.getCenterX(), r.getCenterY()) < IMAX_SELECTION_DIST) {
              // Mouse is close enough to the "Expand/Shrink" button
              SimpleCMapComp.this.setCursor( new Cursor(Cursor.HAND_CURSOR));
            } else {
              SimpleCMapComp.this.setCursor(null);
            }
          } else {
            SimpleCMapComp.this.setCursor(null);
          }
        } else {
          SimpleCMapComp.this.setCursor(null);
        }

        // Repaints so the drawing code can show the new rollover focus held in the drawing
        // context.
        SimpleCMapComp.this.repaint();
        // Create the ResourceLinkPopupMenu
        if (ge instanceof GraphicalResourceGroup && _ResLinkPopup != null) {
          // Hovering moves the popup to another group only while a popup is already open; the
          // first popup needs a click.
          GraphicalResourceGroup grg = (GraphicalResourceGroup) ge;
          showResourceGroupLinksPopup(grg);
        }
      }
    } // End mouseMoved(evt)

    /**
     * Items built by showResourceGroupLinksPopup carry their link, which is sent to the listeners
     * as the clicked entity. The Empty placeholder carries none and only closes the popup.
     */
    public void actionPerformed(ActionEvent ae) {
      // A ResourceLink was selected.... so post a SimpleCMapEvent
      if ( ae.getSource() instanceof CMapRLPopupMenuItem) {
        GraphicalResourceLink rl = ( (CMapRLPopupMenuItem) (ae.getSource())).getGraphicalResourceLinkRef();
        if (_vSimpleCMapEventListeners != null) {
          SimpleCMapEvent event = new SimpleCMapEvent();
          event.setGraphicalEntitiy(rl);
          event.setSimpleCMapComp(_thisComp);
          for (Enumeration enu = _vSimpleCMapEventListeners.elements();
               enu.hasMoreElements(); ) {
            SimpleCMapEventListener listener = (SimpleCMapEventListener) enu.nextElement();
            listener.graphicalEntityClicked(event);
          }
        } // End if needs to post to listeners
      }
      // Close the menu
      if (_ResLinkPopup != null && _ResLinkPopup.isVisible() ) {
        hideResourceGroupLinksPopup();
      }
    } // End actionPerformed(evt)

  } // End public class myMouseListener


  /**
   * Hides the popup and drops the reference, so every show builds a fresh menu.
   */
  public void hideResourceGroupLinksPopup() {
    if (_ResLinkPopup != null) {
      _ResLinkPopup.setVisible(false);
      _ResLinkPopup = null;
    }
  } // End hideResourceGroupLinksPopup()
  /**
   * Rebuilds the popup for the group: one item per visible link, or a single Empty item, at most
   * 500 pixels tall and not focusable. It is placed under the group's bottom-left corner, in
   * screen coordinates. A group at (120, 40), 20 high, with bounds origin (20, 0), scale 0.5 and
   * offset (10, 5), gives component point (60, 35).
   */
  public void showResourceGroupLinksPopup(GraphicalResourceGroup grg) {
    if (grg == null) { return; }

    hideResourceGroupLinksPopup();
    // Create the ResourceLinkPopupMenu
    ObjectId ownerId = grg.getGraphicalNodeRef().getGraphicalContainerId();
    ResourceGroup resourceGroup = grg.getResourceGroupRef();
    // The owning window, when there is one, is handed to the popup; otherwise the popup is created
    // without it.
    Window parent = SwingUtilities.getWindowAncestor(SimpleCMapComp.this);

    if (parent == null) {
      _ResLinkPopup = new ScrollingPopupMenu();
    } else {
      _ResLinkPopup = new ScrollingPopupMenu(parent);
    }
    _ResLinkPopup.setMaxHeight(500);
    // Don't give the popup focus, so that keyboard events aren't taken from the component
    //   (mouse events still work)
    _ResLinkPopup.setFocusable(false);
    Enumeration enu = resourceGroup.getResourceLinkRefs();
    int count = 0;

    while (enu.hasMoreElements()) {
      ResourceLink rl = (ResourceLink) enu.nextElement();
      try {
        // Each link's graphical rep is looked up for the container of the group's node; a lookup
        // or cast failure is printed and that link is skipped.
        GraphicalResourceLink grl = (GraphicalResourceLink)rl.getGraphicalRepRef(ownerId);
        if (grl.isVisible()) {
          CMapRLPopupMenuItem item = new CMapRLPopupMenuItem(grl, _dc);
          item.addActionListener(_ml);
          _ResLinkPopup.add(item);
          count++;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } // End while has more ResourceLinks

    // The Empty item keeps the popup from opening with no items; it still routes to the listener,
    // so choosing it closes the menu.
    if (count == 0) {
      JMenuItem item = new JMenuItem("Empty");
      item.addActionListener(_ml);
      _ResLinkPopup.add(item);
    }
    Rectangle r = grg.getBounds(_dc);
    Point pt = new Point( (int)((r.x - _prefBounds.getX())*_dScaleFactor +_dTransX),
                          (int)((r.y - _prefBounds.getY())*_dScaleFactor +_dTransY
                                + r.height*_dScaleFactor));
    SwingUtilities.convertPointToScreen(pt, SimpleCMapComp.this);
    _ResLinkPopup.setLocation(pt);
    _ResLinkPopup.setVisible(true);
  } // End showResourceGroupLinksPopup(GraphicalResourceGroup)
  /**
   * The current links popup: null until one is shown, and null again after
   * hideResourceGroupLinksPopup.
   */
  protected ScrollingPopupMenu _ResLinkPopup = null;


  ///// Static Members
  public static final int IMAX_SELECTION_DIST = 30;

  ///// Protected Instance Members
  protected Core _core = null;
  /**
   * _core and _module are set only while browsable; both must be non-null for clicks to post
   * module events.
   */
  protected Module _module = null;
  /**
   * Scale and pixel offset from recomputeScaleFactorAndTranslation, used by paint, hit-testing,
   * popup placement and all coordinate conversions.
   */
  protected double _dScaleFactor = 1.0;
  protected double _dTransX = 0.0;
  protected double _dTransY = 0.0;
  /**
   * Set by redrawMap and cleared by paint after it recomputes the map's graphical data.
   */
  protected boolean _bNeedsRedraw = false;
  /**
   * A single instance serves as mouse, motion and popup-item action listener.
   */
  protected myMouseListener _ml = new myMouseListener();
  protected boolean _bBrowsable = false;
  /**
   * Both default to on, so a new component fits and centres the map.
   */
  protected boolean _bCenterMapOnComp = true;
  protected boolean _bScaleMapToComp = true;
  protected GraphicalConceptMap _gcmap = null;
  /**
   * Shared drawing context that holds the graphics during paint, the style sheet, the image
   * observer, the unfinished-images list and the rollover focus.
   */
  protected DrawingContext _dc = new DrawingContext();
  /**
   * Map-space bounds the component shows: print bounds, or edit bounds while browsable, plus
   * header and footer height when those are drawn. Its x and y are the map point placed at the
   * component's top-left before scaling and offset.
   */
  protected Rectangle2D _prefBounds = new Rectangle(0, 0, 10, 10);
  /**
   * Click listeners: null until the first add, and null again after cleanup.
   */
  protected Vector _vSimpleCMapEventListeners = null;
  /**
   * The outer instance, handed to events raised from the inner listener.
   */
  protected SimpleCMapComp _thisComp = this;
  /**
   * Turns both header and footer on or off.
   */
  protected boolean _bDrawHeader = false;


  /**
   * Converts a component point to map space in place, the inverse of the map-to-component mapping.
   * The fields are ints, so each compound step truncates: with offset 10, scale 0.5 and bounds x
   * 20, x 60 goes to 50, then 100, then 120.
   */
  public void convertFromCompToMap( Point src) {
    src.x -= _dTransX;
    src.y -= _dTransY;
    src.x /= _dScaleFactor;
    src.y /= _dScaleFactor;
    src.x += (int)_prefBounds.getX();
    src.y += (int)_prefBounds.getY();
  } // End convertFromCompToMap

  /**
   * Hit-tests exactly at pt, which is converted to map space in place. Entities are checked from
   * the end of the draw-order list, so the last drawn wins. For a node, its shortcut button and
   * resource groups are tried before the node itself. Falls back to the whole map when nothing is
   * hit.
   */
  public GraphicalEntity getEntityAt(Point pt) {
    convertFromCompToMap(pt);

    Vector vGEs = _gcmap.getDrawOrderListOfGEs(_dc);
    ObjectId gcontainer = _gcmap.getId();

    for (int i = vGEs.size()-1; i >= 0; i--) {
      GraphicalEntity ge = (GraphicalEntity) vGEs.elementAt(i);
      if (ge.isVisible()) {
        if (ge instanceof GraphicalNode) {
          GraphicalNode gn = (GraphicalNode) ge;
          Node   n = gn.getNodeRef();

          if ( gn.isPtInShortcutBtn(_dc, (int)pt.x, (int)pt.y) ) {
            // A shortcut hit returns a new GraphicalResourceLink built from the node's shortcut,
            // not a stored graphical rep.
            return (new GraphicalResourceLink(n.getShortcut(), n.getShortcut().getCachedResourceMIMEType()) );
          }

          Enumeration rls = n.getResourceGroupRefs();
          while (rls.hasMoreElements()) {
            try {
              GraphicalResourceGroup grg = (GraphicalResourceGroup) ( (ResourceGroup) rls.nextElement()).getGraphicalRepRef(gcontainer);
              if ( grg.isPtInSelectableArea(_dc, (int)pt.x, (int)pt.y) ) {
                return grg;
              }
            } catch (Exception e) { e.printStackTrace(); }
          } // End while
        } // End if
        // Check outer GE last

        if ( ge.isPtInSelectableArea(_dc, (int)pt.x, (int)pt.y) ) {
          return ge;
        }
      } // End if visible
    } // End for

    // Default to GraphicalConceptMap if it's not "close" to anything else
    return _gcmap;
  }


  /**
   * Finds the entity at or nearest to pt. A point inside the open links popup returns null at
   * once; otherwise pt is converted to map space in place. Entities are visited last drawn first,
   * and any rectangle containing the point returns immediately. Failing that, the candidate whose
   * centre is nearest and closer than iDist is kept, and the whole map is returned when none
   * qualifies.
   */
  public GraphicalEntity getEntityCloseTo(Point pt, int iDist) {
    Vector vGEs = _gcmap.getDrawOrderListOfGEs(_dc);
    ObjectId gcontainer = _gcmap.getId();

    GraphicalEntity geRet = null;
    double dMinDist, dNewDist;
    // dMinDist is compared only once geRet is set, so its starting value never decides the choice.
    dMinDist = dNewDist = 99999.0;
    dNewDist = 0.0;
    Rectangle ret = null;
    Rectangle rTemp;
    Node n;
    GraphicalNode gn;
    GraphicalResourceGroup grg;

    // The popup test uses the point in component space, converted to the screen, before pt is
    // changed to map space.
    if (_ResLinkPopup != null && _ResLinkPopup.isVisible()) {
      Point popupLoc = new Point(pt);
      SwingUtilities.convertPointToScreen(popupLoc, SimpleCMapComp.this);
      if (_ResLinkPopup.getBounds().contains(popupLoc)) {
        // It's in the popup --- Don't even go any further...
        return null;
      }
    }
    convertFromCompToMap(pt);
    for (int i = vGEs.size()-1; i >= 0; i--) {
      GraphicalEntity ge = (GraphicalEntity) vGEs.elementAt(i);
      if (ge.isVisible()) {
        if (ge instanceof GraphicalNode) {
          gn = (GraphicalNode) ge;
          n = gn.getNodeRef();

          // Check the Expand/Shrink button first
          rTemp = gn.getBigNodeExpandShrinkBtnBounds(_dc);
          // For a node, the expand/shrink button, the shortcut and each visible resource group are
          // tested in that order. With iDist 30, a group centre 12 away beats a shortcut centre 20
          // away, but neither beats a point inside the button.
          if (rTemp != null) {
            if ( rTemp.contains( (int)pt.x, (int)pt.y)) {
              return gn;
            } else if (iDist > ( dNewDist = pt.distance(rTemp.getCenterX(), rTemp.getCenterY() ))) {
              if (geRet == null || dNewDist < dMinDist) {
                geRet = gn;
                dMinDist = dNewDist;
              }
            }
          }

          rTemp = gn.getShortcutBounds(_dc);
          if (rTemp != null ) {
            // A new GraphicalResourceLink is built for the shortcut on every check, so separate
            // calls return different objects.
            GraphicalResourceLink grl = new GraphicalResourceLink(n.getShortcut(), n.getShortcut().getCachedResourceMIMEType());
            if (rTemp.contains( (int)pt.x, (int)pt.y)) {
              return grl;
            } else if (iDist > ( dNewDist = pt.distance(rTemp.getCenterX(), rTemp.getCenterY() ))) {
              if (geRet == null || dNewDist < dMinDist) {
                geRet = grl;
                dMinDist = dNewDist;
              }
            } // End New Dist < Min
          } // End if ret != null

          Enumeration rls = n.getResourceGroupRefs();
          while (rls.hasMoreElements()) {
            try {
              grg = (GraphicalResourceGroup) ( (ResourceGroup) rls.nextElement()).getGraphicalRepRef(gcontainer);
              rTemp = grg.getBounds(_dc);
              if ( grg.isVisible() && rTemp != null) {
                if ( rTemp.contains( (int)pt.x, (int)pt.y)) {
                  return grg;
                } else if (iDist > ( dNewDist = pt.distance(rTemp.getCenterX(), rTemp.getCenterY() ))) {
                  if (geRet == null || dNewDist < dMinDist) {
                    geRet = grg;
                    dMinDist = dNewDist;
                  }
                } // End New Dist < Min
              } // End if ret != null
            } catch (Exception e) { e.printStackTrace(); }

          } // End while
        } // End if
        // Check outer GE last

        // Nodes and Connections are handled above... otherwise... this will just choose the closest something
        if (ge instanceof GraphicalNode || ge instanceof GraphicalConnection) {
          // Nodes were tested through their parts above, and connections are skipped. So this
          // method never returns a connection, and returns a node only through its expand/shrink
          // button.
          continue;
        }

        if ( ge.isPtInSelectableArea(_dc, (int)pt.x, (int)pt.y) ) {
          return ge;
        } else {
          // Other entities count when their selectable area contains the point, or when the centre
          // of their bounds lies within iDist.
          if ( ((ret = ge.getBounds(_dc)) != null) && (iDist > (dNewDist = pt.distance( ret.getCenterX(), ret.getCenterY() ))) ) {
            if (geRet == null || dNewDist < dMinDist) {
              geRet = ge;
              dMinDist = dNewDist;
            }
          } // End New Dist < Min
        }
      } // End if visible
    } // End for

    // Default to GraphicalConceptMap if it's not "close" to anything else
    if (geRet == null) { return _gcmap; }



    return geRet;
  } // End GraphicalEntity getEntityCloseTo(Point, int)



  /**
   * Returns the map given to the constructor.
   */
  public GraphicalConceptMap getGraphicalConceptMap() {
    return _gcmap;
  } // End getGraphicalConceptMap()




} // End public class SimpleCMapComp
