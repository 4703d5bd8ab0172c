package nlk.base;

import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * The graphical representation of a resource link: an entry of its
 * resource group's button (it is not drawn on its own, its group is).
 */
public class GraphicalResourceLink extends GraphicalEntity
{
	/**
	 * Creates the graphical representation of the link, of a resource of the
	 * given MIME type.
	 */
	public GraphicalResourceLink( ResourceLink rl, MIMEType mt )
	{
		// The id is "ge:" plus the link's id. The link uses 2 transient slots of its own.
		super( new ObjectId( "ge:" + rl.getId() ), 2 );
		setEntityRef( rl );
		setMIMETypeRef( mt );
	}

	/**
	 * Creates the graphical representation of the link, of a resource of the
	 * given MIME type ("major/minor").
	 */
	public GraphicalResourceLink( ResourceLink rl, String mt )
	{
		// A null text gives no MIME type. The cast picks the MIMEType constructor.
		this( rl, null == mt ? (MIMEType)null : new MIMEType( mt ) );
	}

	/**
	 * Creates the graphical resource link with the given id (used when a
	 * stored map is read).
	 */
	public GraphicalResourceLink( ObjectId id )
	{
		super( id, 2 );
	}

	/** returns the link shown */
	public ResourceLink getResourceLinkRef( ) { return (ResourceLink)getEntityRef(); }

	/** returns the graphical group the link is shown in */
	public GraphicalResourceGroup getGraphicalResourceGroupRef( ) { return (GraphicalResourceGroup)get( GRAPHICAL_GROUP_KEY ); }

	public void setGraphicalResourceGroupRef( GraphicalResourceGroup grg )
	{
		put( GRAPHICAL_GROUP_KEY, grg );
		// The group's container is taken only when the link has none yet, so a container set
		// before is kept.
		if( null != grg && null == getGraphicalContainerRef() && null != grg.getGraphicalContainerRef() )
			setGraphicalContainerRef( grg.getGraphicalContainerRef() );
		setModified();
	}

	/** returns the MIME type of the resource linked to */
	public MIMEType getMIMETypeRef( ) { return (MIMEType)get( MIMETYPE_KEY ); }

	public void setMIMETypeRef( MIMEType mt )
	{
		put( MIMETYPE_KEY, mt );
		setModified();
	}

	/** Adds the default styles of graphical resource links to the given sheet (there are none) */
	public static void addDefaultStyles( StyleSheet ss )
	{
	}

	/** a link is shown while its group is */
	public boolean isVisible( )
	{
		GraphicalResourceGroup grg = getGraphicalResourceGroupRef();
		// Hiding the group hides its links too.
		return super.isVisible() && ( null == grg || grg.isVisible() );
	}

	/** the bounds of the group's button */
	public Rectangle getBounds( DrawingContext dc )
	{
		GraphicalResourceGroup grg = getGraphicalResourceGroupRef();
		// With no group, the link has a zero-size rectangle at the origin.
		return null == grg ? new Rectangle() : grg.getBounds( dc );
	}

	/** a link is drawn by its group */
	public void drawEntity( DrawingContext dc )
	{
	}

	/** a link is hit through its group */
	public boolean isPtInSelectableArea( DrawingContext dc, int x, int y ) { return false; }

	public Hashtable computeGraphicalData( DrawingContext dc )
	{
		// A link has no geometry of its own; it keeps only the empty table.
		return super.computeGraphicalData( dc );
	}

	public void ConvertIDsToRefs( java.util.Hashtable htMap, java.util.Vector v )
	throws nlk.exception.IncompatibleVersionXcp, nlk.exception.EssentialFieldMissingXcp, nlk.exception.VersionMismatchXcp
	{
		if( null == v )v = new java.util.Vector( 11 );
		if( v.contains( this ) )return;
		super.ConvertIDsToRefs( htMap, v );
		// The group reference is stored as an id and is resolved after the inherited ones.
		resolveRef( GRAPHICAL_GROUP_KEY, htMap );
	}

	private static final String GRAPHICAL_GROUP_KEY = "_graphicalResourceGroup";
	private static final String MIMETYPE_KEY = "_mimeType";
	private static final long serialVersionUID = 1L;
}
