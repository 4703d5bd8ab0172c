package nlk.base;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The graphical representation of a concept: a node drawn with the styles
 * "nlk.base.graphicalconcept.*" (by default a rounded rectangle with a
 * light background and a black border).
 */
public class GraphicalConcept extends GraphicalNode
{
	/**
	 * Creates the graphical representation of the given concept.
	 */
	public GraphicalConcept( Concept c )
	{
		super( c, 0 );
	}

	/**
	 * Creates the graphical concept with the given id (used when a stored
	 * map is read).
	 */
	public GraphicalConcept( ObjectId id )
	{
		super( id, 0 );
	}

	/** returns the concept shown */
	public Concept getConceptRef( ) { return (Concept)getNodeRef(); }

	/** returns the prefix of the style keys of graphical concepts */
	public static String getEntityStyleType( ) { return STYLE_TYPE; }

	/**
	 * Computes the geometry of the concept from its styles (its own style
	 * sheet, the map's, the defaults).
	 */
	public Hashtable computeGraphicalData( DrawingContext dc )
	{
		// Styles are looked up under this class's prefix and handed on by their short keys.
		return computeGraphicalData( dc, nodeStyles( dc, getStyleSheet(), STYLE_TYPE ) );
	}

	/**
	 * Each key is the prefix, a dot and one of NODE_STYLE_KEYS, in that array's order.
	 */
	public String[] getStyleSheetKeys( ) { return fullKeys( STYLE_TYPE ); }

	/** Adds the default styles of graphical concepts to the given sheet */
	public static void addDefaultStyles( StyleSheet ss )
	{
		// The dot is added here so these keys match the "prefix.key" form nodeStyles and fullKeys
		// build.
		String p = STYLE_TYPE + ".";
		ss.put( p + NODE_BACKGROUND_COLOR, new ExtColor( 237, 244, 246 ) );
		ss.put( p + NODE_BORDER_COLOR, new ExtColor( Color.black ) );
		ss.put( p + NODE_BORDER_THICKNESS, new Integer( 1 ) );
		ss.put( p + NODE_BORDER_TYPE, new Integer( 2 ) );
		ss.put( p + NODE_BORDER_SHAPE, new Integer( 2 ) );
		ss.put( p + NODE_BORDER_SHAPE_RRARC, new Float( 15 ) );
		ss.put( p + NODE_BORDER_HAS_SHADOW, Boolean.FALSE );
		ss.put( p + NODE_BORDER_SHADOW_COLOR, new ExtColor( Color.gray ) );
		ss.put( p + NODE_INSETS, new ExtInsets( 4, 4, 4, 4 ) );
		ss.put( p + NODE_TEXT_COLOR, new ExtColor( Color.black ) );
		ss.put( p + NODE_TEXT_FONT_NAME, "Verdana" );
		ss.put( p + NODE_TEXT_FONT_SIZE, new Integer( 12 ) );
		ss.put( p + NODE_TEXT_FONT_STYLE, new Integer( Font.PLAIN ) );
		ss.put( p + NODE_TEXT_HORIZONTAL_ALIGNMENT, new Integer( 1 ) );
		ss.put( p + NODE_TEXT_VERTICAL_ALIGNMENT, new Integer( 1 ) );
		ss.put( p + NODE_TEXT_DRAWING_MODE, new Integer( 1 ) );
		ss.put( p + NODE_BACKGROUND_BITMAP_DRAW_MODE, new Integer( 1 ) );
		ss.put( p + NODE_BACKGROUND_BITMAP_LAYOUT, new Integer( 1 ) );
	}

	//
	// shared with the other graphical nodes
	//

	/** the style keys (without prefix) a graphical node reads */
	static final String[] NODE_STYLE_KEYS = {
		NODE_BACKGROUND_COLOR, NODE_BACKGROUND_BITMAP, NODE_BACKGROUND_BITMAP_DRAW_MODE, NODE_BACKGROUND_BITMAP_LAYOUT,
		NODE_BORDER_COLOR, NODE_BORDER_THICKNESS, NODE_BORDER_TYPE, NODE_BORDER_SHAPE, NODE_BORDER_SHAPE_RRARC,
		NODE_BORDER_HAS_SHADOW, NODE_BORDER_SHADOW_COLOR, NODE_WIDTH, NODE_HEIGHT, NODE_INSETS,
		NODE_TEXT_COLOR, NODE_TEXT_FONT_NAME, NODE_TEXT_FONT_SIZE, NODE_TEXT_FONT_STYLE, NODE_TEXT_FONT_LEADING,
		NODE_TEXT_BLANK_LINE_HEIGHT, NODE_TEXT_HORIZONTAL_ALIGNMENT, NODE_TEXT_VERTICAL_ALIGNMENT,
		NODE_TEXT_DRAWING_MODE, NODE_TEXT_MAX_WIDTH, NODE_ICON_LAYOUT,
		NODE_RESOURCE_GROUP_LEFT_ALIGNMENT, NODE_RESOURCE_GROUP_RIGHT_ALIGNMENT, NODE_RESOURCE_GROUP_BOTTOM_ALIGNMENT
	};

	/**
	 * Looks up every node style "prefix.key" through the drawing context and
	 * returns the values found by their short keys (as computeGraphicalData
	 * of GraphicalNode reads them).
	 */
	static HashMap nodeStyles( DrawingContext dc, StyleSheet ss, String prefix )
	{
		// Twice the key count, so with the default load factor of 0.75 the map never grows. The 28
		// keys give a capacity of 56.
		HashMap hm = new HashMap( 2*NODE_STYLE_KEYS.length );
		for( int i = 0; i < NODE_STYLE_KEYS.length; i++ )
		{
			// dc.get is given the entity's own sheet, so that sheet is consulted along with the
			// map's sheet and the defaults.
			Object o = dc.get( prefix + "." + NODE_STYLE_KEYS[i], ss );
			// A style with no value is left out rather than stored as null, so containsKey tells
			// set keys apart.
			if( null != o )hm.put( NODE_STYLE_KEYS[i], o );
		}
		return hm;
	}

	/** the full style keys of a kind of graphical node */
	static String[] fullKeys( String prefix )
	{
		String[] a = new String[ NODE_STYLE_KEYS.length ];
		// Keeps the order of NODE_STYLE_KEYS.
		for( int i = 0; i < a.length; i++ )a[i] = prefix + "." + NODE_STYLE_KEYS[i];
		return a;
	}

	private static final String STYLE_TYPE = "nlk.base.graphicalconcept";
	private static final long serialVersionUID = 1L;
}
