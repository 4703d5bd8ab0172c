package nlk.base;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import core.util.graphics.CoreGraphicsUtils;

/**
 * What graphical entities need to lay themselves out and draw: the graphics
 * to draw into, the zoom and translation of the view, the style sheets to
 * look styles up in, the current selection and some drawing options.
 * Graphical entities keep the geometry they computed for a drawing context
 * under that context, so every view has its own.
 * <p>
 * Selections: htSelected maps a selection name to the selected graphical
 * entities (a Collection of them, or a Map keyed by them). The editor's own
 * selection uses DEFAULT_SELECTION_NAME; others (e.g. of collaborators) are
 * drawn in the color kept under the name followed by COLOR_KEY_SUFFIX.
 */
public class DrawingContext
{
	/** the graphics to draw into */
	public Graphics2D graphics = null;
	/** the zoom factor of the view */
	public double dScaleFactor = 1.0;
	/** the translation of the view */
	public double dTransX = 0, dTransY = 0;
	/** the style sheet of the map shown (looked up after an entity's own) */
	public StyleSheet styleSheet = null;
	/** selection name to the selected graphical entities */
	public Hashtable htSelected = new Hashtable( 3 );
	/** notified when images being loaded progress */
	public ImageObserver imgObserver = null;
	/** images that were not completely loaded when drawn */
	public Vector vUnfinishedImages = new Vector( 3 );
	/** the graphical entity the mouse is over */
	public GraphicalEntity geRolloverFocus = null;
	/** whether nodes draw their text, images and buttons */
	public boolean bDrawNodeContents = true;
	/** whether entities are drawn simplified (e.g. while dragging) */
	public boolean bDrawSimple = false;
	/** whether this is the first layout pass of a map (children before their big nodes) */
	public boolean bFirstPass = false;

	/**
	 * the style sheet holding the default of every style; looked up last.
	 */
	public static StyleSheet defaultStyleSheet = createDefaultStyleSheet();

	public static final String DEFAULT_SELECTION_NAME = "__default.name__";
	public static final String COLOR_KEY_SUFFIX = ".color";

	public DrawingContext( )
	{
	}

	public DrawingContext( Graphics2D g )
	{
		graphics = g;
	}

	/**
	 * Returns the style value of the key: from the given (entity's) style
	 * sheet and its parents, else from the map's style sheet, else the
	 * default; null if none defines it.
	 */
	public Object get( String key, StyleSheet ss )
	{
		Object o = null;
		if( null != ss )o = ss.get( key );
		// The styleSheet != ss test keeps the map's style sheet from being looked up twice when it
		// is the one passed in.
		if( null == o && null != styleSheet && styleSheet != ss )o = styleSheet.get( key );
		// defaultStyleSheet is static, so every drawing context shares it and a change to it shows
		// in every view.
		if( null == o && null != defaultStyleSheet )o = defaultStyleSheet.get( key );
		return o;
	}

	/**
	 * Returns the name of the selection holding the given graphical entity
	 * (the default selection first), null if it is not selected.
	 */
	public static String findSelectionName( Hashtable htSelected, GraphicalEntity ge )
	{
		if( null == htSelected || null == ge )return null;
		// The default selection is checked first, so an entity in several selections is drawn as
		// the editor's own. Among the others, the first found in Hashtable order wins, and that
		// order is not fixed.
		if( contains( htSelected.get( DEFAULT_SELECTION_NAME ), ge ) )
			return DEFAULT_SELECTION_NAME;
		Enumeration en = htSelected.keys();
		while( en.hasMoreElements() )
		{
			Object key = en.nextElement();
			// Only String keys are tried; color entries are also stored under String keys, but a
			// Color never matches an entity.
			if( key instanceof String && contains( htSelected.get( key ), ge ) )
				return (String)key;
		}
		return null;
	}

	private static boolean contains( Object sel, GraphicalEntity ge )
	{
		if( sel instanceof Collection )return ((Collection)sel).contains( ge );
		if( sel instanceof Map )return ((Map)sel).containsKey( ge );
		// A selection may also be a single entity stored directly.
		return sel == ge;
	}

	/**
	 * Returns the color the named selection is drawn in: the one kept under
	 * the name followed by COLOR_KEY_SUFFIX, else the selection color.
	 */
	public static Color getSelectionColor( String name, Hashtable htSelected )
	{
		if( null != name && null != htSelected )
		{
			// E.g. the selection "peer" takes its color from the key "peer.color"; a value that is
			// not a Color is ignored.
			Object o = htSelected.get( name + COLOR_KEY_SUFFIX );
			if( o instanceof Color )return (Color)o;
		}
		return CoreGraphicsUtils.SELECTION_COLOR;
	}

	/**
	 * the default style sheet: the defaults of every kind of graphical entity
	 */
	protected static StyleSheet createDefaultStyleSheet( )
	{
		// Runs while this class is initialized, so it calls into the graphical entity classes at
		// that point.
		StyleSheet ss = new StyleSheet();
		ss.setName( "Default" );
		GraphicalConceptMap.addDefaultStyles( ss );
		GraphicalConcept.addDefaultStyles( ss );
		GraphicalLinkingPhrase.addDefaultStyles( ss );
		GraphicalConnection.addDefaultStyles( ss );
		GraphicalResourceGroup.addDefaultStyles( ss );
		GraphicalResourceLink.addDefaultStyles( ss );
		return ss;
	}
}
