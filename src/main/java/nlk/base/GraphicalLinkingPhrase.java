package nlk.base;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

/**
 * The graphical representation of a linking phrase: a node drawn with the
 * styles "nlk.base.graphicallinkingphrase.*" (by default its text only, on
 * a transparent background without border).
 */
public class GraphicalLinkingPhrase extends GraphicalNode
{
	/**
	 * Creates the graphical representation of the given linking phrase.
	 */
	public GraphicalLinkingPhrase( LinkingPhrase lp )
	{
		// A linking phrase uses no transient slots beyond those of its superclasses.
		super( lp, 0 );
	}

	/**
	 * Creates the graphical linking phrase with the given id (used when a
	 * stored map is read).
	 */
	public GraphicalLinkingPhrase( ObjectId id )
	{
		// The same as above, for a graphical linking phrase read from a stored map.
		super( id, 0 );
	}

	/** returns the linking phrase shown */
	public LinkingPhrase getLinkingPhraseRef( ) { return (LinkingPhrase)getNodeRef(); }

	/** sets the linking phrase shown */
	public void setLinkingPhraseRef( LinkingPhrase lp ) { setNodeRef( lp ); }

	/** returns the prefix of the style keys of graphical linking phrases */
	public static String getEntityStyleType( ) { return STYLE_TYPE; }

	/**
	 * Computes the geometry of the linking phrase from its styles (its own
	 * style sheet, the map's, the defaults).
	 */
	public Hashtable computeGraphicalData( DrawingContext dc )
	{
		// The concept's style lookup is reused with this class's prefix, so keys are read as
		// "nlk.base.graphicallinkingphrase." plus the key name.
		return computeGraphicalData( dc, GraphicalConcept.nodeStyles( dc, getStyleSheet(), STYLE_TYPE ) );
	}

	/**
	 * The keys are the node keys under this class's prefix.
	 */
	public String[] getStyleSheetKeys( ) { return GraphicalConcept.fullKeys( STYLE_TYPE ); }

	/** Adds the default styles of graphical linking phrases to the given sheet */
	public static void addDefaultStyles( StyleSheet ss )
	{
		String p = STYLE_TYPE + ".";
		// A transparent white means there is no background fill by default.
		ExtColor cNone = new ExtColor( Color.white );
		cNone.setTransparent( true );
		// Every default is stored under the prefix, e.g. "nlk.base.graphicallinkingphrase." plus
		// NODE_BACKGROUND_COLOR.
		ss.put( p + NODE_BACKGROUND_COLOR, cNone );
		ss.put( p + NODE_BORDER_COLOR, new ExtColor( Color.black ) );
		ss.put( p + NODE_BORDER_THICKNESS, new Integer( 1 ) );
		ss.put( p + NODE_BORDER_TYPE, new Integer( 1 ) );
		ss.put( p + NODE_BORDER_SHAPE, new Integer( 1 ) );
		ss.put( p + NODE_BORDER_SHAPE_RRARC, new Float( 15 ) );
		ss.put( p + NODE_BORDER_HAS_SHADOW, Boolean.FALSE );
		ss.put( p + NODE_BORDER_SHADOW_COLOR, new ExtColor( Color.gray ) );
		ss.put( p + NODE_INSETS, new ExtInsets( 2, 2, 2, 2 ) );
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

	private static final String STYLE_TYPE = "nlk.base.graphicallinkingphrase";
	private static final long serialVersionUID = 1L;
}
