package nlk.base;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import core.util.graphics.CoreGraphicsUtils;

/**
 * The graphical representation of a resource group: a small button next to
 * its node (placed by the node, see GraphicalNode.computeResourceGroupInfo)
 * that opens the group's resources when clicked. It shows the kind of the
 * group (its icon name or MIME type) by a colored badge.
 */
public class GraphicalResourceGroup extends GraphicalEntity implements ButtonTypeEntity
{
	/**
	 * Creates the graphical representation of the group attached to the given
	 * graphical node.
	 */
	public GraphicalResourceGroup( ResourceGroup rg, GraphicalNode gn )
	{
		// The id is "ge:" plus the group's id.
		super( new ObjectId( "ge:" + rg.getId() ), GRG_TRANSIENT_VARIABLE_COUNT );
		setEntityRef( rg );
		if( null != gn )
		{
			setGraphicalNodeRef( gn );
			// The group takes its node's container, so it is kept with the same map as the node.
			if( null != gn.getGraphicalContainerRef() )setGraphicalContainerRef( gn.getGraphicalContainerRef() );
		}
	}

	/**
	 * Creates the graphical resource group with the given id (used when a
	 * stored map is read).
	 */
	public GraphicalResourceGroup( ObjectId id )
	{
		super( id, GRG_TRANSIENT_VARIABLE_COUNT );
	}

	/** returns the group shown */
	public ResourceGroup getResourceGroupRef( ) { return (ResourceGroup)getEntityRef(); }

	/** returns the graphical node the group is shown next to */
	public GraphicalNode getGraphicalNodeRef( ) { return (GraphicalNode)get( GRAPHICAL_NODE_KEY ); }

	public void setGraphicalNodeRef( GraphicalNode gn )
	{
		put( GRAPHICAL_NODE_KEY, gn );
		setModified();
	}

	/** returns the name of the kind of the group (e.g. "Images"), null if none */
	public String getIconName( ) { return (String)get( ICON_NAME_KEY ); }

	public void setIconName( String s )
	{
		put( ICON_NAME_KEY, s );
		setModified();
	}

	/** returns the MIME type of the group's resources */
	public MIMEType getMIMETypeRef( ) { return (MIMEType)get( MIMETYPE_KEY ); }

	public void setMIMETypeRef( MIMEType mt )
	{
		put( MIMETYPE_KEY, mt );
		setModified();
	}

	/** returns the prefix of the style keys of graphical resource groups */
	public static String getEntityStyleType( ) { return STYLE_TYPE; }

	/** Adds the default styles of graphical resource groups to the given sheet */
	public static void addDefaultStyles( StyleSheet ss )
	{
		// By default the groups are placed at the bottom of the node (5).
		ss.put( PLACEMENT, new Integer( 5 ) );
	}

	public String[] getStyleSheetKeys( ) { return new String[] { PLACEMENT }; }

	/**
	 * a group is shown while its node is and while it holds links
	 */
	public boolean isVisible( )
	{
		if( !super.isVisible() )return false;
		GraphicalNode gn = getGraphicalNodeRef();
		if( null != gn && !gn.isVisible() )return false;
		ResourceGroup rg = getResourceGroupRef();
		// A group with no links is hidden. Without a group, only the node and the own flag decide.
		return null == rg || rg.getAllResourceLinksCount() > 0;
	}

	/**
	 * Computes the size of the button; its position is set by the node
	 * (setBounds), and kept when it was set before.
	 */
	public Hashtable computeGraphicalData( DrawingContext dc )
	{
		// The position set earlier by setBounds is kept; only the size is reset to 22x14.
		Hashtable ht = (Hashtable)getTrans( dc );
		Rectangle2D.Float r = null == ht ? null : (Rectangle2D.Float)ht.get( BOUNDING_RECT );
		if( null == ht )ht = new Hashtable( 3 );
		if( null == r )r = new Rectangle2D.Float( 0, 0, WIDTH, HEIGHT );
		r.width = WIDTH;
		r.height = HEIGHT;
		ht.put( BOUNDING_RECT, r );
		putTrans( dc, ht );
		_bComputedDataValid = true;
		return ht;
	}

	/** places the button */
	public void setBounds( DrawingContext dc, Rectangle2D.Float r )
	{
		Hashtable ht = (Hashtable)getTrans( dc );
		if( null == ht )ht = computeGraphicalData( dc );
		// The caller's rectangle is copied, not stored, so later changes to it do not move the
		// button. The size given here holds until the next computeGraphicalData resets it.
		Rectangle2D.Float rb = new Rectangle2D.Float();
		rb.setFrame( r );
		ht.put( BOUNDING_RECT, rb );
	}

	private Rectangle2D.Float rect( DrawingContext dc )
	{
		Hashtable ht = (Hashtable)getTrans( dc );
		// The geometry is computed on first use for each drawing context.
		if( null == ht )ht = computeGraphicalData( dc );
		return (Rectangle2D.Float)ht.get( BOUNDING_RECT );
	}

	public Rectangle getBounds( DrawingContext dc )
	{
		// This ignores visibility and gives the int rectangle that encloses the float one.
		return rect( dc ).getBounds();
	}

	public Rectangle2D getPrintBounds2D( DrawingContext dc )
	{
		if( !isVisible() )return null;
		// A clone, so callers can not move the button through it.
		return (Rectangle2D)rect( dc ).clone();
	}

	public Rectangle2D getAllPossibleBounds2D( DrawingContext dc )
	{
		return (Rectangle2D)rect( dc ).clone();
	}

	public boolean isPtInSelectableArea( DrawingContext dc, int x, int y )
	{
		return isVisible() && rect( dc ).contains( x, y );
	}

	public void moveBy( DrawingContext dc, int dx, int dy )
	{
		// Only the rectangle stored for this context moves; the buttons in other contexts stay
		// where they are.
		Rectangle2D.Float r = rect( dc );
		r.x += dx;
		r.y += dy;
	}

	/**
	 * Draws the button: a rounded badge colored after the kind of the group
	 * with the number of links, highlighted when the mouse is over it.
	 */
	public void drawEntity( DrawingContext dc )
	{
		if( !isVisible() || null == dc.graphics )return;
		Rectangle2D.Float r = rect( dc );
		// Width and height are less 1 so the outline stays inside the bounds.
		RoundRectangle2D.Float rr = new RoundRectangle2D.Float( r.x, r.y, r.width - 1, r.height - 1, 6, 6 );
		// The color comes from the icon name, else from the MIME type's text ("null" when there is
		// none). Groups of the same kind always get the same color.
		Color c = colorOf( null != getIconName() ? getIconName() : String.valueOf( getMIMETypeRef() ) );
		dc.graphics.setColor( dc.geRolloverFocus == this ? c.brighter() : c );
		dc.graphics.fill( rr );
		dc.graphics.setColor( null != DrawingContext.findSelectionName( dc.htSelected, this ) ? CoreGraphicsUtils.SELECTION_COLOR : Color.darkGray );
		dc.graphics.draw( rr );
		ResourceGroup rg = getResourceGroupRef();
		if( null != rg && !dc.bDrawSimple )
		{
			dc.graphics.setColor( Color.white );
			dc.graphics.setFont( BADGE_FONT );
			String s = String.valueOf( rg.getAllResourceLinksCount() );
			int w = dc.graphics.getFontMetrics().stringWidth( s );
			// The count is centered horizontally, with its baseline 4 pixels above the bottom. For
			// a text 10 pixels wide on the 22-pixel button, it starts at x + 6.
			dc.graphics.drawString( s, r.x + ( r.width - w )/2, r.y + r.height - 4 );
		}
	}

	private static Color colorOf( String s )
	{
		// The low 16 bits of the hash give the hue in 0..<1, e.g. 0x8000 gives 0.5; saturation and
		// brightness are fixed.
		float h = ( ( null == s ? 0 : s.hashCode() ) & 0xffff ) / 65536.0f;
		return Color.getHSBColor( h, 0.55f, 0.7f );
	}

	/**
	 * the links of this group shown in the same container
	 */
	public Vector getGraphicalResourceLinks( )
	{
		Vector v = new Vector( 3 );
		ResourceGroup rg = getResourceGroupRef();
		// Links are looked up by container id, so without a container the list is empty.
		if( null == rg || null == getGraphicalContainerId() )return v;
		Enumeration en = rg.getAllResourceLinkRefs();
		while( en.hasMoreElements() )
		{
			try {
				v.add( ((ResourceLink)en.nextElement()).getGraphicalRepRef( getGraphicalContainerId() ) );
			}catch( nlk.exception.ItemNotFoundXcp e ) { }
		}
		return v;
	}

	/** style key: where the groups are placed around a node (2 left, 3 right, 5 bottom) */
	public static final String PLACEMENT = "nlk.base.graphicalresourcegroup.placement";
	public static final String BOUNDING_RECT = "bounding_rect";

	private static final Font BADGE_FONT = new Font( "Verdana", Font.BOLD, 9 );
	private static final float WIDTH = 22, HEIGHT = 14;
	private static final String STYLE_TYPE = "nlk.base.graphicalresourcegroup";
	public void ConvertIDsToRefs( java.util.Hashtable htMap, java.util.Vector v )
	throws nlk.exception.IncompatibleVersionXcp, nlk.exception.EssentialFieldMissingXcp, nlk.exception.VersionMismatchXcp
	{
		if( null == v )v = new java.util.Vector( 11 );
		if( v.contains( this ) )return;
		super.ConvertIDsToRefs( htMap, v );
		// The node reference is stored as an id and is resolved here after the inherited
		// references.
		resolveRef( GRAPHICAL_NODE_KEY, htMap );
	}

	private static final String GRAPHICAL_NODE_KEY = "_graphicalNode";
	private static final String ICON_NAME_KEY = "_iconName";
	private static final String MIMETYPE_KEY = "_mimeType";
	private static final int GRG_TRANSIENT_VARIABLE_COUNT = 3;
	private static final long serialVersionUID = 1L;
}
