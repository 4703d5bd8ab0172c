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
 * A node of a concept map: a concept or a linking phrase. A node has a label
 * (its text), the connections coming in and going out, the resource groups
 * attached to it, optionally a shortcut (a link to another resource), and,
 * when it is a big node (a node grouping others), the nodes within it.
 */
public abstract class Node extends Entity
{
	protected Node( ObjectId id )
	{
		super( id, NODE_TRANSIENT_VARIABLE_COUNT );
	}

	protected Node( String label )
	{
		this( new ObjectId() );
		setLabel( label );
	}

	/**
	 * The shortcut and big-node keys are not among the default keys; they are present only once
	 * set.
	 */
	public Vector getDefaultKeys( )
	{
		Vector v = super.getDefaultKeys();
		v.add( LABEL_KEY );
		v.add( INCOMING_KEY );
		v.add( OUTGOING_KEY );
		v.add( RESOURCE_GROUPS_KEY );
		return v;
	}

	/**
	 * returns the text of this node
	 */
	public String getLabel( )
	{
		String s = (String)get( LABEL_KEY );
		// A missing label reads as "", never null.
		return null == s ? "" : s;
	}

	/**
	 * sets the text of this node
	 */
	public void setLabel( String s )
	{
		// A null label is stored as "", so getLabel and updateTransients never find it missing.
		put( LABEL_KEY, null == s ? "" : s );
		setModified();
	}

	public String toString( ) { return getLabel(); }

	//
	// connections
	//

	/**
	 * adds a connection that ends at this node
	 */
	public void addIncomingConnectionRef( Connection c ) throws DuplicateElementXcp
	{
		// Throws DuplicateElementXcp if the list already contains the connection, leaving the list
		// and the modified flag unchanged.
		addTo( INCOMING_KEY, c );
	}

	/**
	 * adds a connection that starts at this node
	 */
	public void addOutgoingConnectionRef( Connection c ) throws DuplicateElementXcp
	{
		addTo( OUTGOING_KEY, c );
	}

	/**
	 * removes the incoming connection with the given id
	 */
	public void removeIncomingConnection( ObjectId id ) throws ItemNotFoundXcp
	{
		removeFrom( INCOMING_KEY, id );
	}

	/**
	 * removes the outgoing connection with the given id
	 */
	public void removeOutgoingConnection( ObjectId id ) throws ItemNotFoundXcp
	{
		removeFrom( OUTGOING_KEY, id );
	}

	public Enumeration getIncomingConnectionRefs( ) { return copyOf( INCOMING_KEY ); }
	public Enumeration getOutgoingConnectionRefs( ) { return copyOf( OUTGOING_KEY ); }
	public boolean hasIncomingConnections( ) { return sizeOf( INCOMING_KEY ) > 0; }
	public boolean hasOutgoingConnections( ) { return sizeOf( OUTGOING_KEY ) > 0; }

	//
	// resource groups
	//

	/**
	 * attaches a resource group to this node
	 */
	public void addResourceGroupRef( ResourceGroup rg ) throws DuplicateElementXcp
	{
		addTo( RESOURCE_GROUPS_KEY, rg );
		// The back reference is set only after the add succeeds; on a duplicate the group keeps
		// its old node.
		rg.setNodeRef( this );
	}

	/**
	 * attaches a resource group that is shown but never stored with the node
	 */
	public void addTransientResourceGroupRef( ResourceGroup rg ) throws DuplicateElementXcp
	{
		// Transient groups live in a transient field outside the stored keys, so they are neither
		// serialized nor marked as a modification.
		if( _vTransientRGs.contains( rg ) )throw new DuplicateElementXcp( rg.getId().toString() );
		_vTransientRGs.addElement( rg );
		rg.setNodeRef( this );
	}

	/**
	 * removes the (stored or transient) resource group with the given id
	 */
	public void removeResourceGroup( ObjectId id ) throws ItemNotFoundXcp
	{
		// Stored groups are searched first; only removing a stored one marks the node modified.
		Entity e = findInVector( RESOURCE_GROUPS_KEY, id );
		if( null != e )
		{
			vector( RESOURCE_GROUPS_KEY ).removeElement( e );
			setModified();
			return;
		}
		for( int i = 0; i < _vTransientRGs.size(); i++ )
			if( ((Entity)_vTransientRGs.elementAt(i)).getId().equals( id ) )
			{
				_vTransientRGs.removeElementAt( i );
				return;
			}
		// Reached only when neither list holds the id; a null id is reported as "null".
		throw new ItemNotFoundXcp( String.valueOf( id ) );
	}

	/**
	 * returns whether the transient resource group with the given id is attached
	 */
	public boolean containsTransientResourceGroup( ObjectId id )
	{
		for( int i = 0; i < _vTransientRGs.size(); i++ )
			if( ((Entity)_vTransientRGs.elementAt(i)).getId().equals( id ) )
				return true;
		return false;
	}

	public Enumeration getResourceGroupRefs( ) { return copyOf( RESOURCE_GROUPS_KEY ); }
	/**
	 * Returns a copy, so groups may be added or removed while the caller enumerates.
	 */
	public Enumeration getTransientResourceGroupRefs( ) { return new Vector( _vTransientRGs ).elements(); }
	public boolean hasResourceGroups( ) { return sizeOf( RESOURCE_GROUPS_KEY ) > 0; }

	/**
	 * returns the stored and the transient resource groups
	 */
	public Enumeration getAllResourceGroupRefs( )
	{
		// Stored groups come first, then transient ones.
		Vector v = new Vector( vector( RESOURCE_GROUPS_KEY ) );
		v.addAll( _vTransientRGs );
		return v.elements();
	}

	//
	// shortcut
	//

	/**
	 * returns the shortcut of this node: a link to the resource opened when
	 * the node's shortcut button is clicked; null if there is none.
	 */
	public ResourceLink getShortcut( ) { return (ResourceLink)get( SHORTCUT_KEY ); }

	/**
	 * sets (or with null removes) the shortcut of this node
	 */
	public void setShortCut( ResourceLink rl )
	{
		put( SHORTCUT_KEY, rl );
		setModified();
	}

	public boolean hasShortCut( ) { return null != getShortcut(); }

	//
	// big nodes
	//

	/**
	 * returns whether this node groups other nodes
	 */
	public boolean isBigNode( ) { return sizeOf( NODES_WITHIN_KEY ) > 0; }

	/**
	 * returns the nodes grouped by this big node
	 */
	public Enumeration getNodeWithinBigNodeRefs( ) { return copyOf( NODES_WITHIN_KEY ); }

	/**
	 * returns whether the given node is grouped by this big node (directly
	 * or within one of its big nodes)
	 */
	public boolean containsNodeInBigNode( Node n )
	{
		ExtVector v = (ExtVector)get( NODES_WITHIN_KEY );
		if( null == v )return false;
		Enumeration en = v.elements();
		while( en.hasMoreElements() )
		{
			Node child = (Node)en.nextElement();
			// Searches nested big nodes recursively; this ends because addNodeWithinBigNodeRef
			// refuses any grouping that would make a cycle.
			if( child == n || child.containsNodeInBigNode( n ) )return true;
		}
		return false;
	}

	/**
	 * returns whether the node with the given id is grouped by this big node
	 * (directly or within one of its big nodes)
	 */
	public boolean containsNodeInBigNode( ObjectId id )
	{
		ExtVector v = (ExtVector)get( NODES_WITHIN_KEY );
		// A null id is never contained, so the search returns false instead of throwing.
		if( null == v || null == id )return false;
		Enumeration en = v.elements();
		while( en.hasMoreElements() )
		{
			Node child = (Node)en.nextElement();
			if( id.equals( child.getId() ) || child.containsNodeInBigNode( id ) )return true;
		}
		return false;
	}

	/**
	 * takes every node out of this big node (it groups none afterwards)
	 */
	public void removeAllNodesFromBigNode( )
	{
		ExtVector v = (ExtVector)get( NODES_WITHIN_KEY );
		if( null == v )return;
		// Each grouped node loses its parent reference before the list is cleared, so none keeps
		// pointing at this node.
		Enumeration en = new Vector( v ).elements();
		while( en.hasMoreElements() )
			((Node)en.nextElement()).remove( PARENT_BIG_NODE_KEY );
		v.removeAllElements();
		setModified();
	}

	/**
	 * groups the given node into this big node
	 */
	public void addNodeWithinBigNodeRef( Node n ) throws DuplicateElementXcp
	{
		// Refuses n when it is this node or already groups this node, at any depth; either would
		// make a cycle in which containsNodeInBigNode recursed without end.
		if( n == this || n.containsNodeInBigNode( this ) )
			throw new IllegalArgumentException( "a node can not be within itself" );
		// If n is already grouped here, addTo throws before n's parent is touched.
		addTo( NODES_WITHIN_KEY, n );
		n.put( PARENT_BIG_NODE_KEY, this );
	}

	/**
	 * takes the given node out of this big node
	 */
	public void removeNodeWithinBigNodeRef( Node n ) throws ItemNotFoundXcp
	{
		// If n is not grouped here, removeFrom throws and n keeps its parent reference.
		removeFrom( NODES_WITHIN_KEY, n.getId() );
		n.remove( PARENT_BIG_NODE_KEY );
	}

	/**
	 * returns the big node grouping this node, null if none
	 */
	public Node getParentBigNodeRef( ) { return (Node)get( PARENT_BIG_NODE_KEY ); }

	//
	// storage
	//
	public void updateTransients( )
	throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp
	{
		super.updateTransients();
		// Transient fields are not restored by deserialization, so the list is recreated empty
		// here.
		_vTransientRGs = new Vector( 1 );
		try {
			if( null == get( LABEL_KEY ) )
			{
				// The label is repaired before throwing, so a caller that catches
				// VersionMismatchXcp still gets a node with a usable label.
				put( LABEL_KEY, "" );
				throw new VersionMismatchXcp( LABEL_KEY );
			}
			String s = (String)get( LABEL_KEY );
			// These casts check that the stored values have the expected types; a wrong type
			// raises ClassCastException, reported below as IncompatibleVersionXcp.
			ExtVector v = (ExtVector)get( INCOMING_KEY );
			v = (ExtVector)get( OUTGOING_KEY );
			v = (ExtVector)get( RESOURCE_GROUPS_KEY );
			if( null != v )
			{
				Enumeration en = v.elements();
				while( en.hasMoreElements() )
					((ResourceGroup)en.nextElement()).setNodeRef( this );
			}
		}catch( ClassCastException e )
		{
			throw new IncompatibleVersionXcp( e.getMessage() );
		}
	}

	/**
	 * The copy keeps label, shortcut and copies of the resource groups; it
	 * has no connections and is in no big node (the paste adds them).
	 */
	public Object copyForGUICutCopyPaste( Hashtable ht ) throws CloneXcp
	{
		if( null == ht )ht = new Hashtable( 5 );
		// ht maps originals to their copies, so an object reached twice during one copy is copied
		// only once.
		if( ht.containsKey( this ) )return ht.get( this );
		Node n = (Node)super.copyForGUICutCopyPaste( ht );
		n._vTransientRGs = new Vector( 1 );
		// The copy keeps no connections and belongs to no big node or map; the paste supplies
		// them.
		n.remove( INCOMING_KEY );
		n.remove( OUTGOING_KEY );
		n.remove( NODES_WITHIN_KEY );
		n.remove( PARENT_BIG_NODE_KEY );
		n._cmap = null;
		// The groups are read from this node and the copy's entry is dropped, so the copy's list
		// holds only fresh copies whose node is the copy.
		ExtVector v = (ExtVector)get( RESOURCE_GROUPS_KEY );
		n.remove( RESOURCE_GROUPS_KEY );
		if( null != v )
		{
			Enumeration en = v.elements();
			while( en.hasMoreElements() )
			{
				ResourceGroup rg = (ResourceGroup)((ResourceGroup)en.nextElement()).copyForGUICutCopyPaste( ht );
				n.vector( RESOURCE_GROUPS_KEY ).addElement( rg );
				rg.setNodeRef( n );
			}
		}
		return n;
	}

	public Object CloneConvertRefsToIDsAndAddToHT( Hashtable hm ) throws CloneXcp
	{
		if( null == hm )hm = new Hashtable( 5 );
		// The same memo stops endless copying through references that lead back to this node.
		if( hm.containsKey( this ) )return hm.get( this );
		Node n = (Node)super.CloneConvertRefsToIDsAndAddToHT( hm );
		n._vTransientRGs = new Vector( 1 );
		String[] keys = { INCOMING_KEY, OUTGOING_KEY, RESOURCE_GROUPS_KEY, NODES_WITHIN_KEY };
		for( int i = 0; i < keys.length; i++ )
			if( null != get( keys[i] ) )
				n.put( keys[i], copyVector( (ExtVector)get( keys[i] ), hm, false ) );
		return n;
	}

	public void ConvertIDsToRefs( Hashtable htMap, Vector v )
	throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		if( null == v )v = new Vector( 11 );
		// v holds the entities already converted, so references leading back here are resolved
		// only once.
		if( v.contains( this ) )return;
		super.ConvertIDsToRefs( htMap, v );
		resolveVector( (ExtVector)get( INCOMING_KEY ), htMap );
		resolveVector( (ExtVector)get( OUTGOING_KEY ), htMap );
		resolveVector( (ExtVector)get( RESOURCE_GROUPS_KEY ), htMap );
		resolveVector( (ExtVector)get( NODES_WITHIN_KEY ), htMap );
		resolveRef( PARENT_BIG_NODE_KEY, htMap );
		resolveRef( SHORTCUT_KEY, htMap );
	}

	//
	// helpers
	//
	protected void addTo( String key, Entity e ) throws DuplicateElementXcp
	{
		// A null entity is refused before the list is created, so nothing changes.
		if( null == e )throw new NullPointerException( "e" );
		ExtVector v = vector( key );
		if( v.contains( e ) )throw new DuplicateElementXcp( e.getId().toString() );
		v.addElement( e );
		setModified();
	}

	protected void removeFrom( String key, ObjectId id ) throws ItemNotFoundXcp
	{
		Entity e = findInVector( key, id );
		if( null == e )throw new ItemNotFoundXcp( String.valueOf( id ) );
		vector( key ).removeElement( e );
		setModified();
	}

	protected Enumeration copyOf( String key )
	{
		ExtVector v = (ExtVector)get( key );
		// An absent key gives an empty enumeration rather than null.
		if( null == v )return new Vector( 0 ).elements();
		return new Vector( v ).elements();
	}

	protected int sizeOf( String key )
	{
		ExtVector v = (ExtVector)get( key );
		return null == v ? 0 : v.size();
	}

	/**
	 * Not serialized; updateTransients and both copy methods give each node its own new list.
	 */
	protected transient Vector _vTransientRGs = new Vector( 1 );

	/** key of the label; "_phrase" as the stored maps name it */
	public static final String LABEL_KEY = "_phrase";
	protected static final String INCOMING_KEY = "_incomingConnections";
	protected static final String OUTGOING_KEY = "_outgoingConnections";
	protected static final String RESOURCE_GROUPS_KEY = "_resourceGroups";
	protected static final String SHORTCUT_KEY = "_shortcut";
	protected static final String NODES_WITHIN_KEY = "_nodesWithinBigNode";
	protected static final String PARENT_BIG_NODE_KEY = "_parentBigNode";

	private static final int NODE_TRANSIENT_VARIABLE_COUNT = 7;
	private static final long serialVersionUID = 1L;
}
