package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * A group of resource links attached to a node (shown as one icon next to
 * the node, e.g. all images of a concept). Besides its stored links a group
 * may hold transient ones, shown but never stored.
 */
public class ResourceGroup extends Entity
{
	/**
	 * Creates an empty group with a new id.
	 */
	public ResourceGroup( )
	{
		this( new ObjectId() );
	}

	/**
	 * Creates the group with the given id (used when a stored map is read).
	 */
	public ResourceGroup( ObjectId id )
	{
		// Every group starts with an empty stored link Vector, so vector( LINKS_KEY ) is never
		// null after construction.
		super( id, 2 );
		put( LINKS_KEY, new ExtVector( 3 ) );
	}

	public Vector getDefaultKeys( )
	{
		Vector v = super.getDefaultKeys();
		v.add( LINKS_KEY );
		return v;
	}

	/** returns the id of the group (the same whether the group is stored or transient) */
	public ObjectId getIdNonTransient( ) { return getId(); }

	/** returns the node this group is attached to */
	public Node getNodeRef( ) { return _node; }

	/** sets the node this group is attached to */
	public void setNodeRef( Node n ) { _node = n; }

	/**
	 * adds a link to this group
	 */
	public void addResourceLinkRef( ResourceLink rl ) throws DuplicateElementXcp
	{
		if( null == rl )throw new NullPointerException( "rl" );
		ExtVector v = vector( LINKS_KEY );
		// A link is refused if it is in either list, so no link is ever both stored and transient.
		if( v.contains( rl ) || _vTransientLinks.contains( rl ) )throw new DuplicateElementXcp( rl.getId().toString() );
		v.addElement( rl );
		// The link points back to its group only once it has been accepted.
		rl.setResourceGroupRef( this );
		setModified();
	}

	/**
	 * adds a link that is shown but never stored
	 */
	public void addTransientResourceLinkRef( ResourceLink rl ) throws DuplicateElementXcp
	{
		if( null == rl )throw new NullPointerException( "rl" );
		if( vector( LINKS_KEY ).contains( rl ) || _vTransientLinks.contains( rl ) )throw new DuplicateElementXcp( rl.getId().toString() );
		// No setModified here: transient links are never stored, so adding one does not make the
		// group need saving.
		_vTransientLinks.addElement( rl );
		rl.setResourceGroupRef( this );
	}

	/**
	 * removes the (stored or transient) link
	 */
	public void removeResourceLink( ResourceLink rl ) throws ItemNotFoundXcp
	{
		// Stored links are searched first; only removing a stored link marks the group modified.
		if( vector( LINKS_KEY ).removeElement( rl ) )
		{
			setModified();
			return;
		}
		if( !_vTransientLinks.removeElement( rl ) )
			throw new ItemNotFoundXcp( null == rl ? "null" : rl.getId().toString() );
	}

	/**
	 * removes the (stored or transient) link with the given id
	 */
	public void removeResourceLink( ObjectId id ) throws ItemNotFoundXcp
	{
		// The loop runs over a copy, so removing the match inside it is allowed; only the first
		// link with the id is removed.
		Enumeration en = getAllResourceLinkRefs();
		while( en.hasMoreElements() )
		{
			ResourceLink rl = (ResourceLink)en.nextElement();
			if( rl.getId().equals( id ) )
			{
				removeResourceLink( rl );
				return;
			}
		}
		// String.valueOf makes a null id read "null".
		throw new ItemNotFoundXcp( String.valueOf( id ) );
	}

	public Enumeration getResourceLinkRefs( ) { return new Vector( vector( LINKS_KEY ) ).elements(); }
	public Enumeration getTransientResourceLinkRefs( ) { return new Vector( _vTransientLinks ).elements(); }

	/** returns the stored and the transient links */
	public Enumeration getAllResourceLinkRefs( )
	{
		Vector v = new Vector( vector( LINKS_KEY ) );
		v.addAll( _vTransientLinks );
		return v.elements();
	}

	/** the number of stored links */
	public int getResourceLinkCount( ) { return vector( LINKS_KEY ).size(); }

	/** the number of stored and transient links */
	public int getAllResourceLinksCount( ) { return vector( LINKS_KEY ).size() + _vTransientLinks.size(); }

	public void updateTransients( )
	throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp
	{
		super.updateTransients();
		// Transient links are never stored, so a group read from storage starts with none.
		_vTransientLinks = new Vector( 1 );
		Object o = get( LINKS_KEY );
		if( !( o instanceof Vector ) )
		{
			// A links value of another type cannot be read; a missing one is replaced by an empty
			// Vector before the mismatch is reported.
			if( null != o )throw new IncompatibleVersionXcp( LINKS_KEY );
			put( LINKS_KEY, new ExtVector( 3 ) );
			throw new VersionMismatchXcp( LINKS_KEY );
		}
		Enumeration en = ((Vector)o).elements();
		while( en.hasMoreElements() )
		{
			Object rl = en.nextElement();
			// The back reference to the group is transient, so it is set again on every stored
			// link.
			if( rl instanceof ResourceLink )((ResourceLink)rl).setResourceGroupRef( this );
		}
	}

	/**
	 * The copy holds copies of the stored links; it is attached to no node.
	 */
	public Object copyForGUICutCopyPaste( Hashtable ht ) throws CloneXcp
	{
		if( null == ht )ht = new Hashtable( 5 );
		// ht maps originals to copies, so a group reached twice while copying is copied once.
		if( ht.containsKey( this ) )return ht.get( this );
		ResourceGroup rg = (ResourceGroup)super.copyForGUICutCopyPaste( ht );
		// The copy is attached to no node and holds no transient links.
		rg._node = null;
		rg._vTransientLinks = new Vector( 1 );
		ExtVector v = copyVector( vector( LINKS_KEY ), ht, true );
		rg.put( LINKS_KEY, v );
		for( int i = 0; i < v.size(); i++ )
			((ResourceLink)v.elementAt(i)).setResourceGroupRef( rg );
		return rg;
	}

	public Object CloneConvertRefsToIDsAndAddToHT( Hashtable hm ) throws CloneXcp
	{
		if( null == hm )hm = new Hashtable( 5 );
		// Same table of originals to clones, so each group is cloned once.
		if( hm.containsKey( this ) )return hm.get( this );
		ResourceGroup rg = (ResourceGroup)super.CloneConvertRefsToIDsAndAddToHT( hm );
		rg._vTransientLinks = new Vector( 1 );
		rg.put( LINKS_KEY, copyVector( vector( LINKS_KEY ), hm, false ) );
		return rg;
	}

	public void ConvertIDsToRefs( Hashtable htMap, Vector v )
	throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		if( null == v )v = new Vector( 11 );
		// v holds the entities already converted; this stops repeated work and endless recursion
		// on cycles.
		if( v.contains( this ) )return;
		super.ConvertIDsToRefs( htMap, v );
		resolveVector( (ExtVector)get( LINKS_KEY ), htMap );
	}

	protected transient Node _node = null;
	protected transient Vector _vTransientLinks = new Vector( 1 );

	protected static final String LINKS_KEY = "_resourceLinks";
	private static final long serialVersionUID = 1L;
}
