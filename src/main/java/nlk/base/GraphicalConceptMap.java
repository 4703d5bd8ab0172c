package nlk.base;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;

import core.util.graphics.CoreGraphicsUtils;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * The graphical representation of a concept map: a view of the map. It is
 * the graphical container of the graphical representations of the map's
 * entities (each entity looks its representation up by the id of this
 * container), holds the map's style sheet (looked up after an entity's own),
 * the style sheet groups, the default named style sheet and the size of the
 * canvas, and lays out and draws all of the map's graphical entities.
 */
public class GraphicalConceptMap extends GraphicalEntity
{
	/** the font of the header and footer printed with a map */
	public static Font _defaultHeaderFont = new Font( "Verdana", Font.PLAIN, 10 );

	/**
	 * Creates the graphical representation (view) of the given map; it is
	 * added to the map's graphical representations.
	 */
	public GraphicalConceptMap( ConceptMap cm )
	{
		// The id is "ge:" followed by the map's id, so every view of the same map gets the same
		// id.
		super( new ObjectId( "ge:" + cm.getId() ), GCM_TRANSIENT_VARIABLE_COUNT );
		setEntityRef( cm );
		try {
			// Registered with itself as the container. A view already there under this id is
			// replaced instead.
			cm.addGraphicalRepRef( this, this );
		}catch( DuplicateElementXcp e )
		{// another view with this id: this one replaces it
			cm.replaceGraphicalRep( this, this );
		}
		// A new view starts with a 500 x 500 canvas and an empty style sheet.
		put( CANVAS_WIDTH_KEY, new Integer( DEFAULT_CANVAS_SIZE ) );
		put( CANVAS_HEIGHT_KEY, new Integer( DEFAULT_CANVAS_SIZE ) );
		setStyleSheet( new StyleSheet() );
	}

	/**
	 * Creates the graphical concept map with the given id (used when a stored
	 * map is read).
	 */
	public GraphicalConceptMap( ObjectId id )
	{
		// Sets no map, canvas size or style sheet. The canvas getters fall back to 500 while no
		// size is stored.
		super( id, GCM_TRANSIENT_VARIABLE_COUNT );
	}

	/** returns the map shown */
	public ConceptMap getConceptMapRef( ) { return (ConceptMap)getEntityRef(); }

	/** returns the prefix of the style keys of graphical concept maps */
	public static String getEntityStyleType( ) { return STYLE_TYPE; }

	/** Adds the default styles of graphical concept maps to the given sheet */
	public static void addDefaultStyles( StyleSheet ss )
	{
		// These keys are full names, so unlike GraphicalConcept no prefix is added.
		ss.put( BACKGROUND_COLOR, new ExtColor( Color.white ) );
		ss.put( BACKGROUND_BITMAP_DRAW_MODE, new Integer( 1 ) );
	}

	public String[] getStyleSheetKeys( ) { return _styleSheetKeys; }

	//
	// canvas
	//

	/**
	 * returns whether the size of the canvas is fixed: the map's style
	 * sheet gives it (width and height).
	 */
	public boolean isCanvasSizeLocked( )
	{
		StyleSheet ss = getStyleSheet();
		if( null == ss )return false;
		Object w = ss.get( WIDTH ), h = ss.get( HEIGHT );
		// Both values must be positive Integers. Zero, a negative value or any other type leaves
		// the size free.
		return w instanceof Integer && h instanceof Integer && ((Integer)w).intValue() > 0 && ((Integer)h).intValue() > 0;
	}

	/** returns the width of the canvas: the fixed one if locked */
	public int getCanvasWidth( )
	{
		// A locked size wins over the stored one, so setCanvasWidth shows no effect until
		// unlocked.
		if( isCanvasSizeLocked() )return ((Integer)getStyleSheet().get( WIDTH )).intValue();
		Integer i = (Integer)get( CANVAS_WIDTH_KEY );
		return null == i ? DEFAULT_CANVAS_SIZE : i.intValue();
	}

	/** returns the height of the canvas: the fixed one if locked */
	public int getCanvasHeight( )
	{
		if( isCanvasSizeLocked() )return ((Integer)getStyleSheet().get( HEIGHT )).intValue();
		Integer i = (Integer)get( CANVAS_HEIGHT_KEY );
		return null == i ? DEFAULT_CANVAS_SIZE : i.intValue();
	}

	public void setCanvasWidth( int w )
	{
		put( CANVAS_WIDTH_KEY, new Integer( w ) );
		setModified();
	}

	public void setCanvasHeight( int h )
	{
		put( CANVAS_HEIGHT_KEY, new Integer( h ) );
		setModified();
	}

	//
	// style sheets
	//

	/**
	 * returns the style sheet holding the styles last chosen in the editor
	 * (the defaults of new entities): the map's style sheet, created if the
	 * map has none.
	 */
	public StyleSheet getLatestChangesStyleSheet( )
	{
		StyleSheet ss = getStyleSheet();
		if( null == ss )
		{
			ss = new StyleSheet();
			// The sheet is stored, so later calls return the same one.
			setStyleSheet( ss );
		}
		return ss;
	}

	/** returns the named style sheet new entities use, null if none */
	public StyleSheet getDefaultNamedStyleSheet( ) { return (StyleSheet)get( DEFAULT_NAMED_SS_KEY ); }

	public void setDefaultNamedStyleSheet( StyleSheet ss )
	{
		put( DEFAULT_NAMED_SS_KEY, ss );
		setModified();
	}

	public void clearDefaultNamedStyleSheet( )
	{
		remove( DEFAULT_NAMED_SS_KEY );
		setModified();
	}

	/** adds a style sheet group to the map */
	public void addStyleSheetGroup( StyleSheetGroup ssg )
	{
		if( null == ssg )throw new NullPointerException( "ssg" );
		ExtVector v = groups();
		// A group already present (by equals) is not added twice, yet the map is still marked
		// modified.
		if( !v.contains( ssg ) )v.addElement( ssg );
		setModified();
	}

	/** removes a style sheet group from the map */
	public void removeStyleSheetGroup( StyleSheetGroup ssg ) throws ItemNotFoundXcp
	{
		// Removes the first equal group; an absent one throws with the group's text form.
		if( !groups().removeElement( ssg ) )throw new ItemNotFoundXcp( String.valueOf( ssg ) );
		setModified();
	}

	/** returns the style sheet group with the given name, null if none */
	public StyleSheetGroup getStyleSheetGroupByName( String name )
	{
		Enumeration en = groups().elements();
		while( en.hasMoreElements() )
		{
			StyleSheetGroup ssg = (StyleSheetGroup)en.nextElement();
			// Groups without a name never match, and neither does a null name.
			if( null != ssg.getName() && ssg.getName().equals( name ) )return ssg;
		}
		return null;
	}

	/** returns the style sheet groups of the map */
	public Enumeration getStyleSheetGroups( ) { return new Vector( groups() ).elements(); }

	private ExtVector groups( )
	{
		// The vector is made on first use and kept under a key of this entity, beside its other
		// data.
		ExtVector v = (ExtVector)get( STYLE_SHEET_GROUPS_KEY );
		if( null == v )
		{
			v = new ExtVector( 3 );
			put( STYLE_SHEET_GROUPS_KEY, v );
		}
		return v;
	}

	//
	// the graphical entities of the map
	//

	/**
	 * Returns the graphical entities of the map shown in this container, in
	 * the order they are drawn (bottom first): expanded big nodes (outer ones
	 * first), then the connections, then the other nodes, then the
	 * transient entities. Resource groups are drawn by their nodes.
	 */
	public Vector getDrawOrderListOfGEs( DrawingContext dc )
	{
		ConceptMap cm = getConceptMapRef();
		Vector vBig = new Vector( 5 ), vCon = new Vector( 11 ), vNodes = new Vector( 11 ), vTrans = new Vector( 3 );
		// Without a map the list is empty.
		if( null == cm )return vNodes;
		Vector nodes = new Vector( 11 );
		// Big nodes may be concepts or linking phrases, so both kinds are gathered before sorting.
		for( Enumeration en = cm.getConceptRefs(); en.hasMoreElements(); )nodes.add( en.nextElement() );
		for( Enumeration en = cm.getLinkingPhraseRefs(); en.hasMoreElements(); )nodes.add( en.nextElement() );
		for( Enumeration en = nodes.elements(); en.hasMoreElements(); )
		{
			Node n = (Node)en.nextElement();
			// Nodes with no representation in this container are left out.
			GraphicalEntity ge = repOf( n );
			if( null == ge )continue;
			if( n.isBigNode() )
			{// outer big nodes before the big nodes within them
				int depth = depthOf( n ), i = 0;
				while( i < vBig.size() && depthOf( ((GraphicalNode)vBig.elementAt(i)).getNodeRef() ) <= depth )i++;
				// Inserting after every big node of equal or smaller depth keeps outer ones first
				// and equal depths in list order. Depths 1, 0, 1 come out as 0, 1, 1.
				vBig.insertElementAt( ge, i );
			}else
				vNodes.add( ge );
		}
		for( Enumeration en = cm.getConnectionRefs(); en.hasMoreElements(); )
		{
			GraphicalEntity ge = repOf( (Entity)en.nextElement() );
			if( null != ge )vCon.add( ge );
		}
		for( Enumeration en = cm.getTransientEntityRefs(); en.hasMoreElements(); )
		{
			GraphicalEntity ge = repOf( (Entity)en.nextElement() );
			if( null != ge )vTrans.add( ge );
		}
		// Final order: big nodes, connections, other nodes, transient entities.
		Vector v = new Vector( vBig.size() + vCon.size() + vNodes.size() + vTrans.size() );
		v.addAll( vBig );
		v.addAll( vCon );
		v.addAll( vNodes );
		v.addAll( vTrans );
		return v;
	}

	private GraphicalEntity repOf( Entity e )
	{
		try {
			return e.getGraphicalRepRef( getId() );
		}catch( ItemNotFoundXcp x )
		{
			return null;
		}
	}

	private static int depthOf( Node n )
	{
		int d = 0;
		while( null != ( n = n.getParentBigNodeRef() ) && d < 64 )d++;
		return d;
	}

	/**
	 * Lays out every graphical entity of the map: the nodes in a first pass
	 * (children before the big nodes holding them), the nodes again, then the
	 * connections (which depend on the nodes). Returns the data kept under the
	 * drawing context: the bounds of the map's entities under BOUNDING_RECT.
	 */
	public Hashtable computeGraphicalData( DrawingContext dc )
	{
		Vector v = getDrawOrderListOfGEs( dc );
		// The caller's flag is restored in the finally block even if a node throws.
		boolean bFirst = dc.bFirstPass;
		try {
			// Every node is computed twice, first with bFirstPass true and then false. Connections
			// come only after both passes. A node's exception is not caught and ends the whole
			// computation.
			dc.bFirstPass = true;
			for( int i = 0; i < v.size(); i++ )
				if( v.elementAt(i) instanceof GraphicalNode )
					((GraphicalEntity)v.elementAt(i)).computeGraphicalData( dc );
			dc.bFirstPass = false;
			for( int i = 0; i < v.size(); i++ )
				if( v.elementAt(i) instanceof GraphicalNode )
					((GraphicalEntity)v.elementAt(i)).computeGraphicalData( dc );
		}finally
		{
			dc.bFirstPass = bFirst;
		}
		for( int i = 0; i < v.size(); i++ )
			if( !( v.elementAt(i) instanceof GraphicalNode ) )
			{
				// A failing connection or transient entity is printed and skipped, so the rest are
				// still laid out.
				try {
					((GraphicalEntity)v.elementAt(i)).computeGraphicalData( dc );
				}catch( RuntimeException e )
				{
					System.out.println( "stack trace in GraphicalConceptMap::computeGraphicalData" );
					e.printStackTrace();
				}
			}
		Hashtable ht = new Hashtable( 3 );
		// Uses the print bounds. The key is left out when no entity has bounds.
		Rectangle2D r = unionOf( dc, v, false );
		if( null != r )ht.put( BOUNDING_RECT, r );
		putTrans( dc, ht );
		_bComputedDataValid = true;
		return ht;
	}

	/**
	 * drops the data computed for the drawing context, of the map and of
	 * every graphical entity shown in it.
	 */
	public void clearComputedData( DrawingContext dc )
	{
		Vector v = getDrawOrderListOfGEs( dc );
		for( int i = 0; i < v.size(); i++ )
			((GraphicalEntity)v.elementAt(i)).clearComputedData( dc );
		// The entities' data is dropped before the map's own.
		super.clearComputedData( dc );
	}

	/**
	 * returns the bounds of all entities of the map (for sizing the canvas)
	 */
	public Rectangle2D getEditBounds2D( DrawingContext dc )
	{
		return unionOf( dc, getDrawOrderListOfGEs( dc ), true );
	}

	/**
	 * returns the bounds printed: those of the visible entities
	 */
	public Rectangle2D getPrintBounds2D( DrawingContext dc )
	{
		return unionOf( dc, getDrawOrderListOfGEs( dc ), false );
	}

	private Rectangle2D unionOf( DrawingContext dc, Vector v, boolean bAllPossible )
	{
		Rectangle2D r = null;
		for( int i = 0; i < v.size(); i++ )
		{
			GraphicalEntity ge = (GraphicalEntity)v.elementAt(i);
			Rectangle2D b = null;
			try {
				// An entity with no data for this context is computed first so it has bounds. A
				// RuntimeException drops the entity from the union instead of failing it.
				if( null == ge.getTrans( dc ) )ge.computeGraphicalData( dc );
				b = bAllPossible ? ge.getAllPossibleBounds2D( dc ) : ge.getPrintBounds2D( dc );
				// Falls back to the print bounds when the all-possible bounds are null.
				if( null == b )b = ge.getPrintBounds2D( dc );
			}catch( RuntimeException e )
			{
				continue;
			}
			if( null == b )continue;
			if( null == r )
			{
				// setRect copies b, so the union below writes into this rectangle and never into
				// an entity's own bounds.
				r = new Rectangle2D.Float();
				r.setRect( b );
			}else
				Rectangle2D.union( r, b, r );
		}
		return r;
	}

	/**
	 * returns the bounds of the map's content (its entities) as a double
	 * rectangle; null if the map is empty. Used to size a background image
	 * to the map.
	 */
	public Rectangle2D.Double getMapContentBounds2D( DrawingContext dc )
	{
		Rectangle2D r = getPrintBounds2D( dc );
		return null == r ? null : new Rectangle2D.Double( r.getX(), r.getY(), r.getWidth(), r.getHeight() );
	}

	/**
	 * returns the bounds of the background bitmap: the corners set when it
	 * was repositioned (style keys BACKGROUND_BITMAP + ".x1", ".y1", ".x2",
	 * ".y2"; an x2 or y2 of -99999 keeps the image's own width or height),
	 * else the image in its own size at the origin; null if the map has no
	 * background bitmap.
	 */
	public Rectangle2D.Double getBackgroundImageBounds2D( DrawingContext dc )
	{
		Object o = null == dc ? getStyleSheet().get( BACKGROUND_BITMAP ) : dc.get( BACKGROUND_BITMAP, getStyleSheet() );
		if( !( o instanceof Icon ) )return null;
		Icon icon = (Icon)o;
		StyleSheet ss = getStyleSheet();
		// The corners are read from the map's own sheet only, never from the defaults. A missing
		// x1 or y1 is 0.
		Integer ix1 = null == ss ? null : (Integer)ss.get( BACKGROUND_BITMAP + ".x1" );
		Integer iy1 = null == ss ? null : (Integer)ss.get( BACKGROUND_BITMAP + ".y1" );
		Integer ix2 = null == ss ? null : (Integer)ss.get( BACKGROUND_BITMAP + ".x2" );
		Integer iy2 = null == ss ? null : (Integer)ss.get( BACKGROUND_BITMAP + ".y2" );
		double x1 = null == ix1 ? 0 : ix1.intValue();
		double y1 = null == iy1 ? 0 : iy1.intValue();
		// With x1 = 10 and x2 = 110 the width is 100. A missing x2, or -99999, uses the icon's
		// width.
		double w = ( null == ix2 || ix2.intValue() == -99999 ) ? icon.getIconWidth() : ix2.intValue() - x1;
		double h = ( null == iy2 || iy2.intValue() == -99999 ) ? icon.getIconHeight() : iy2.intValue() - y1;
		return new Rectangle2D.Double( x1, y1, w, h );
	}

	/**
	 * returns the bounds of the canvas
	 */
	public Rectangle getBounds( DrawingContext dc )
	{
		// Always at the origin; the entities' bounds are not included.
		return new Rectangle( 0, 0, getCanvasWidth(), getCanvasHeight() );
	}

	/**
	 * Draws the map: its background bitmap (the background color is drawn
	 * by the component showing the map) and then every graphical entity in
	 * draw order.
	 */
	public void drawEntity( DrawingContext dc )
	{
		Icon icon = (Icon)dc.get( BACKGROUND_BITMAP, getStyleSheet() );
		// The bitmap is skipped when drawing simply.
		if( null != icon && !dc.bDrawSimple )
		{
			Integer iDM = (Integer)dc.get( BACKGROUND_BITMAP_DRAW_MODE, getStyleSheet() );
			Integer iH = (Integer)dc.get( BACKGROUND_BITMAP_HOR_ALIGN, getStyleSheet() );
			Integer iV = (Integer)dc.get( BACKGROUND_BITMAP_VER_ALIGN, getStyleSheet() );
			Image im = imageOf( icon );
			Rectangle2D r = getEditBounds2D( dc );
			// Covers both the canvas and the furthest entity edge. A canvas 500 wide with an
			// entity ending at x = 612.3 gives 613.
			int w = Math.max( getCanvasWidth(), null == r ? 0 : (int)Math.ceil( r.getMaxX() ) );
			int h = Math.max( getCanvasHeight(), null == r ? 0 : (int)Math.ceil( r.getMaxY() ) );
			if( null != im )
				CoreGraphicsUtils.drawImage( dc.graphics, 0, 0, w, h, im, icon.getIconWidth(), icon.getIconHeight(),
					null == iDM ? 1 : iDM.intValue(), null == iH ? 1 : iH.intValue(), null == iV ? 1 : iV.intValue(), dc.imgObserver );
		}
		Vector v = getDrawOrderListOfGEs( dc );
		for( int i = 0; i < v.size(); i++ )
		{
			GraphicalEntity ge = (GraphicalEntity)v.elementAt(i);
			// A failing entity is printed and skipped, so the others are still drawn.
			try {
				ge.drawEntity( dc );
			}catch( RuntimeException e )
			{
				System.out.println( "stack trace in GraphicalConceptMap::drawEntity" );
				e.printStackTrace();
			}
		}
	}

	/**
	 * starts loading the images of the map: the background bitmap and those
	 * of the nodes' styles, so they are ready when drawn.
	 */
	public void prepareImages( )
	{
		Vector v = new Vector( 11 );
		StyleSheet ss = getStyleSheet();
		// The value may be null or not an Icon; only Icons are loaded below.
		if( null != ss )v.add( ss.get( BACKGROUND_BITMAP ) );
		Enumeration en = getDrawOrderListOfGEs( null ).elements();
		while( en.hasMoreElements() )
		{
			StyleSheet s = ((GraphicalEntity)en.nextElement()).getStyleSheet();
			if( null == s )continue;
			// Both node prefixes are read from every entity's sheet, whatever kind the entity is.
			v.add( s.get( "nlk.base.graphicalconcept." + GraphicalNode.NODE_BACKGROUND_BITMAP ) );
			v.add( s.get( "nlk.base.graphicallinkingphrase." + GraphicalNode.NODE_BACKGROUND_BITMAP ) );
		}
		for( int i = 0; i < v.size(); i++ )
			if( v.elementAt(i) instanceof Icon )imageOf( (Icon)v.elementAt(i) );
	}

	/**
	 * starts loading the images drawn for the given context; images not yet
	 * complete are kept in dc.vUnfinishedImages.
	 */
	public void prepareImagesForRendering( DrawingContext dc )
	{
		prepareImages();
		Enumeration en = getDrawOrderListOfGEs( dc ).elements();
		while( en.hasMoreElements() )
		{
			GraphicalEntity ge = (GraphicalEntity)en.nextElement();
			try {
				if( ge instanceof GraphicalNode )
				{
					// Any node that is not a concept is looked up under the linking-phrase prefix.
					Object o = dc.get( ( ge instanceof GraphicalConcept ? "nlk.base.graphicalconcept." : "nlk.base.graphicallinkingphrase." )
						+ GraphicalNode.NODE_BACKGROUND_BITMAP, ge.getStyleSheet() );
					((GraphicalNode)ge).prepareImagesForRendering( dc, o instanceof Icon ? (Icon)o : null );
				}else
					ge.prepareImagesForRendering( dc );
			}catch( RuntimeException e )
			{
				// A failing entity is printed and skipped, so the others are still prepared.
				e.printStackTrace();
			}
		}
	}

	static Image imageOf( Icon icon )
	{
		if( icon instanceof ExtImageIcon )return ((ExtImageIcon)icon).getImage();
		if( icon instanceof ExtIcon )return ((ExtIcon)icon).getImage();
		if( icon instanceof javax.swing.ImageIcon )return ((javax.swing.ImageIcon)icon).getImage();
		// Icons of other kinds have no image, so no background bitmap is drawn for them.
		return null;
	}

	/** style keys of a graphical concept map */
	public static final String BACKGROUND_COLOR = "nlk.base.graphicalconceptmap.background.color";
	public static final String BACKGROUND_BITMAP = "nlk.base.graphicalconceptmap.background.bitmap";
	public static final String BACKGROUND_BITMAP_DRAW_MODE = "nlk.base.graphicalconceptmap.background.bitmap.draw_mode";
	public static final String BACKGROUND_BITMAP_HOR_ALIGN = "nlk.base.graphicalconceptmap.background.bitmap.horizontal_alignment";
	public static final String BACKGROUND_BITMAP_VER_ALIGN = "nlk.base.graphicalconceptmap.background.bitmap.vertical_alignment";
	public static final String WIDTH = "nlk.base.graphicalconceptmap.width";
	public static final String HEIGHT = "nlk.base.graphicalconceptmap.height";

	/** key of the bounds in the computed data */
	public static final String BOUNDING_RECT = "bounding_rect";

	/**
	 * Returned by getStyleSheetKeys. These are already full names, with no prefix added.
	 */
	protected static String[] _styleSheetKeys = { BACKGROUND_COLOR, BACKGROUND_BITMAP, BACKGROUND_BITMAP_DRAW_MODE,
		BACKGROUND_BITMAP_HOR_ALIGN, BACKGROUND_BITMAP_VER_ALIGN, WIDTH, HEIGHT };

	private static final String STYLE_TYPE = "nlk.base.graphicalconceptmap";
	/**
	 * These keys are kept in this entity's own table, not in its style sheet.
	 */
	private static final String CANVAS_WIDTH_KEY = "_canvasWidth";
	private static final String CANVAS_HEIGHT_KEY = "_canvasHeight";
	private static final String DEFAULT_NAMED_SS_KEY = "_defaultNamedStyleSheet";
	private static final String STYLE_SHEET_GROUPS_KEY = "_styleSheetGroups";
	private static final int DEFAULT_CANVAS_SIZE = 500;
	private static final int GCM_TRANSIENT_VARIABLE_COUNT = 5;
	private static final long serialVersionUID = 1L;
}
