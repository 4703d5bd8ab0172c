package nlk.base;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CircularReferenceXcp;
import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The graphical representation of an entity in a graphical container (a map
 * view, i.e. a GraphicalConceptMap). It holds the entity it shows, its
 * container, its own style sheet (looked up before the map's and the
 * default one) and draws and hit-tests itself.
 * <p>
 * The geometry computed for drawing depends on the drawing context (e.g.
 * its zoom), so computeGraphicalData keeps it as the transient value stored
 * under the drawing context (putTrans(dc, ...)); clearComputedData drops it.
 */
public abstract class GraphicalEntity extends StorableObject
{
	protected GraphicalEntity( ObjectId id, int nTransientVarCount )
	{
		// The transient slots are the three this class uses plus the count the subclass asks for.
		super( id, GE_TRANSIENT_VARIABLE_COUNT + nTransientVarCount );
	}

	public Vector getDefaultKeys( )
	{
		Vector v = super.getDefaultKeys();
		v.add( ENTITY_KEY );
		v.add( CONTAINER_KEY );
		v.add( STYLE_SHEET_KEY );
		return v;
	}

	//
	// references
	//

	/** returns the entity this graphical entity shows */
	public Entity getEntityRef( ) { return (Entity)get( ENTITY_KEY ); }

	/** sets the entity this graphical entity shows */
	public void setEntityRef( Entity e )
	{
		put( ENTITY_KEY, e );
		setModified();
	}

	/** returns the container (map view) this graphical entity is shown in */
	public GraphicalEntity getGraphicalContainerRef( ) { return (GraphicalEntity)get( CONTAINER_KEY ); }

	/** sets the container (map view) this graphical entity is shown in */
	public void setGraphicalContainerRef( GraphicalEntity ge )
	{
		// Only direct self-containment is rejected here. A longer loop of containers is not
		// checked when it is set.
		if( ge == this )throw new IllegalArgumentException( "an entity can not contain itself" );
		put( CONTAINER_KEY, ge );
		setModified();
	}

	/** returns the id of the container, null if there is none */
	public ObjectId getGraphicalContainerId( )
	{
		GraphicalEntity ge = getGraphicalContainerRef();
		return null == ge ? null : ge.getId();
	}

	/**
	 * returns the graphical concept map this entity is shown in (the
	 * container, or the container's container); null if none.
	 */
	public GraphicalConceptMap getGraphicalConceptMapRef( )
	{
		GraphicalEntity ge = getGraphicalContainerRef();
		int n = 0;
		// The walk is capped at 16 steps, so a loop of containers can not make it run forever.
		while( null != ge && !( ge instanceof GraphicalConceptMap ) && n++ < 16 )
			ge = ge.getGraphicalContainerRef();
		return (GraphicalConceptMap)ge;
	}

	/**
	 * Adds a graphical entity shown in the place of this one (e.g. the same
	 * entity shown again); it must not be this one and is added once.
	 */
	protected void addShadowGraphicalRepRef( GraphicalEntity ge ) throws CircularReferenceXcp, DuplicateElementXcp
	{
		// A shadow must be non-null, must not be this entity, and may be added once; each broken
		// rule throws.
		if( null == ge )throw new NullPointerException( "ge" );
		if( ge == this )throw new CircularReferenceXcp( getId().toString() );
		if( _vShadows.contains( ge ) )throw new DuplicateElementXcp( ge.getId().toString() );
		_vShadows.add( ge );
	}

	/** returns the shadow representations of this graphical entity */
	public Enumeration getShadowGraphicalRepRefs( ) { return new Vector( _vShadows ).elements(); }

	//
	// style
	//

	/** returns the own style sheet of this graphical entity, null if none */
	public StyleSheet getStyleSheet( ) { return (StyleSheet)get( STYLE_SHEET_KEY ); }

	/** sets the own style sheet of this graphical entity; computed data is dropped */
	public void setStyleSheet( StyleSheet ss )
	{
		put( STYLE_SHEET_KEY, ss );
		// A sheet with no type takes this entity's type, e.g. "GraphicalConcept", so its keys are
		// read with the right prefix.
		if( null != ss && null == ss.getType() )ss.setType( getStyleSheetType() );
		invalidateComputedData();
		// Geometry is kept once per drawing context (one per zoom), and a style change affects all
		// of them. Every DrawingContext entry is dropped; other transient keys stay.
		if( null != _htTrans )
		{
			Enumeration en = getTransKeys();
			while( en.hasMoreElements() )
			{
				Object k = en.nextElement();
				if( k instanceof DrawingContext )removeTrans( k );
			}
		}
		setModified();
	}

	/**
	 * returns the type of the style sheets of this kind of graphical entity:
	 * "GraphicalBackground" for a map, else the name of the class (e.g.
	 * "GraphicalConcept")
	 */
	public String getStyleSheetType( )
	{
		// A map's sheets are typed "GraphicalBackground" and not by the class name.
		if( this instanceof GraphicalConceptMap )return "GraphicalBackground";
		String s = getClass().getName();
		// With no package, lastIndexOf gives -1 and the whole name is kept.
		return s.substring( s.lastIndexOf( '.' ) + 1 );
	}

	/**
	 * returns the style keys this kind of graphical entity reads (defined by
	 * the subclasses).
	 */
	public String[] getStyleSheetKeys( ) { return new String[0]; }

	/**
	 * returns the opacity this entity is drawn with (1 opaque, 0 invisible)
	 */
	public float getTransparencyLevel( ) { return _fTransparency; }

	/**
	 * sets the opacity this entity is drawn with, clipped to 0..1
	 */
	public void setTransparencyLevel( float f )
	{
		// Values are clipped: 1.5 becomes 1 and -0.2 becomes 0.
		_fTransparency = f < 0 ? 0 : ( f > 1 ? 1 : f );
	}

	/** returns whether this entity is shown */
	public boolean isVisible( ) { return _bVisible; }

	/** shows or hides this entity */
	public void setVisible( boolean b ) { _bVisible = b; }

	//
	// layout and drawing
	//

	/**
	 * computes the geometry of this entity for the given drawing context,
	 * keeps it under the context (putTrans) and returns it. The subclasses
	 * compute their geometry; by default there is none.
	 */
	public Hashtable computeGraphicalData( DrawingContext dc )
	{
		// The base class keeps an empty table. An override must also store its table with putTrans
		// and set _bComputedDataValid, as this one does.
		Hashtable ht = new Hashtable( 3 );
		putTrans( dc, ht );
		_bComputedDataValid = true;
		return ht;
	}

	/** draws this entity into the graphics of the drawing context */
	public abstract void drawEntity( DrawingContext dc );

	/** returns the bounds of this entity */
	public abstract Rectangle getBounds( DrawingContext dc );

	/**
	 * drops the geometry computed for the given drawing context (e.g. after
	 * a style change); it is computed again when needed.
	 */
	public void clearComputedData( DrawingContext dc )
	{
		// With a null context only the valid flag is cleared and no stored geometry is dropped.
		if( null != dc )removeTrans( dc );
		invalidateComputedData();
	}

	/**
	 * marks the computed geometry as out of date, so it is computed again
	 * before the entity is measured or drawn.
	 */
	protected void invalidateComputedData( )
	{
		_bComputedDataValid = false;
		// A node keeps its own flag for computed graphics, and it has to be cleared too.
		if( this instanceof GraphicalNode )
			((GraphicalNode)this)._bGraphicsComputed = false;
	}

	/** returns the bounds to repaint when this entity changes */
	public Rectangle2D.Float getRepaintBounds( DrawingContext dc )
	{
		// A hidden entity has nothing to repaint.
		if( !isVisible() )return null;
		Rectangle r = getBounds( dc );
		if( null == r )return null;
		// A 2-pixel margin on every side, e.g. 10,10,20x5 becomes 8,8,24x9.
		return new Rectangle2D.Float( r.x - 2, r.y - 2, r.width + 4, r.height + 4 );
	}

	/** returns the bounds printed */
	public Rectangle2D getPrintBounds2D( DrawingContext dc )
	{
		if( !isVisible() )return null;
		Rectangle r = getBounds( dc );
		return null == r ? null : new Rectangle2D.Float( r.x, r.y, r.width, r.height );
	}

	/** returns the largest bounds this entity may take */
	public Rectangle2D getAllPossibleBounds2D( DrawingContext dc )
	{
		// Unlike the print bounds, these are returned even while the entity is hidden.
		Rectangle r = getBounds( dc );
		return null == r ? null : new Rectangle2D.Float( r.x, r.y, r.width, r.height );
	}

	/** returns the shape of this entity */
	public Shape getShape( DrawingContext dc )
	{
		return getBounds( dc );
	}

	/** returns whether the point selects this entity */
	public boolean isPtInSelectableArea( DrawingContext dc, int x, int y )
	{
		if( !isVisible() )return false;
		Rectangle r = getBounds( dc );
		return null != r && r.contains( x, y );
	}

	/** returns whether this entity meets the rectangle (e.g. a rubber band selection) */
	public boolean intersects( DrawingContext dc, Rectangle rect )
	{
		if( !isVisible() )return false;
		Rectangle r = getBounds( dc );
		return null != r && r.intersects( rect );
	}

	/**
	 * returns the index of the control point at x,y, -1 if there is none
	 */
	public int isPtSelectingCtrlPoint( DrawingContext dc, int x, int y ) { return -1; }

	/** draws the control points of this entity (when selected) */
	public void drawCtrlPoints( DrawingContext dc ) { }

	/** moves this entity by the given offsets */
	public void moveBy( DrawingContext dc, int dx, int dy )
	{
		// The base class has no position to shift. It only drops the geometry and marks the
		// change; subclasses move their own data.
		clearComputedData( dc );
		setModified();
	}

	/** starts loading the images this entity draws */
	public void prepareImagesForRendering( DrawingContext dc ) { }

	/** returns the connection point of the given index (the center by default) */
	public Point getConnectionPoint( DrawingContext dc, int nIndex )
	{
		Rectangle r = getBounds( dc );
		// With no bounds the point is 0,0.
		return null == r ? new Point() : new Point( (int)r.getCenterX(), (int)r.getCenterY() );
	}

	//
	// storage
	//
	public void updateTransients( )
	throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp
	{
		// The transient fields are not stored, so they are reset to their defaults after reading.
		super.updateTransients();
		_vShadows = new Vector( 1 );
		_fTransparency = 1.0f;
		_bVisible = true;
		// The casts only check the types of the stored values. A value of the wrong class means
		// the data was stored by an incompatible version.
		try {
			Entity e = (Entity)get( ENTITY_KEY );
			GraphicalEntity c = (GraphicalEntity)get( CONTAINER_KEY );
			StyleSheet ss = (StyleSheet)get( STYLE_SHEET_KEY );
		}catch( ClassCastException e )
		{
			throw new IncompatibleVersionXcp( e.getMessage() );
		}
	}

	/**
	 * The copy shows a copy of the entity (copied through ht) with an id made
	 * from the copied entity's id; it has a copy of the style sheet.
	 */
	public Object copyForGUICutCopyPaste( Hashtable ht ) throws CloneXcp
	{
		// ht maps each original to its copy. An object reached twice yields the same copy, so
		// shared references stay shared and cycles end.
		if( null == ht )ht = new Hashtable( 5 );
		if( ht.containsKey( this ) )return ht.get( this );
		GraphicalEntity ge = (GraphicalEntity)super.copyForGUICutCopyPaste( ht );
		// The copy does not share the original's shadows.
		ge._vShadows = new Vector( 1 );
		Entity e = getEntityRef();
		if( null != e )
		{
			Entity eCopy = (Entity)e.copyForGUICutCopyPaste( ht );
			// n counts the copies in ht that already show the copied entity. The first copy gets
			// the id "ge:" plus the entity copy's id; if one other copy already shows it, "#1" is
			// appended.
			int n = 0;
			for( Enumeration en = ht.elements(); en.hasMoreElements(); )
			{
				Object o = en.nextElement();
				if( o instanceof GraphicalEntity && ((GraphicalEntity)o).get( ENTITY_KEY ) == eCopy )n++;
			}
			ge.put( ENTITY_KEY, eCopy );
			ge.put( ID_KEY, new ObjectId( "ge:" + eCopy.getId() + ( n > 0 ? "#" + n : "" ) ) );
		}
		StyleSheet ss = getStyleSheet();
		// The copy gets its own sheet, so styling the pasted entity leaves the original unchanged.
		if( null != ss )ge.put( STYLE_SHEET_KEY, ss.copyForGUICutCopyPaste( null ) );
		return ge;
	}

	public Object CloneConvertRefsToIDsAndAddToHT( Hashtable hm ) throws CloneXcp
	{
		if( null == hm )hm = new Hashtable( 5 );
		if( hm.containsKey( this ) )return hm.get( this );
		GraphicalEntity ge = (GraphicalEntity)super.CloneConvertRefsToIDsAndAddToHT( hm );
		// Shadows are not carried into the stored copy.
		ge._vShadows = new Vector( 1 );
		// the style sheet is kept as an object, it is stored with this entity
		if( null != getStyleSheet() )ge.put( STYLE_SHEET_KEY, getStyleSheet() );
		return ge;
	}

	public void ConvertIDsToRefs( Hashtable htMap, Vector v )
	throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		if( null == v )v = new Vector( 11 );
		// v holds the entities already converted; it stops the recursion on circular references.
		if( v.contains( this ) )return;
		super.ConvertIDsToRefs( htMap, v );
		// The style sheet is kept as an object when stored, so only the entity and the container
		// need resolving.
		resolveRef( ENTITY_KEY, htMap );
		resolveRef( CONTAINER_KEY, htMap );
	}

	protected transient Vector _vShadows = new Vector( 1 );
	protected transient float _fTransparency = 1.0f;
	protected transient boolean _bVisible = true;
	protected transient boolean _bComputedDataValid = false;

	protected static final String ENTITY_KEY = "_entity";
	protected static final String CONTAINER_KEY = "_graphicalContainer";
	protected static final String STYLE_SHEET_KEY = "_styleSheet";
	/**
	 * The number of transient slots this class reserves before the subclass's own.
	 */
	private static final int GE_TRANSIENT_VARIABLE_COUNT = 3;
	private static final long serialVersionUID = 1L;
}
