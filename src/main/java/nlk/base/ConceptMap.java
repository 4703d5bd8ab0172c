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
 * A concept map: its concepts, linking phrases and the connections between
 * them, and the propositions they make (concept - linking phrase(s) -
 * concept). How the map is shown is held by its graphical representation, a
 * GraphicalConceptMap, and by the graphical representations of its
 * entities in that container.
 * <p>
 * Entities are only referred to by the map: adding a connection does not
 * add it to its nodes (the caller does that).
 */
public class ConceptMap extends Resource
{
	/**
	 * Creates a new, empty map.
	 */
	public ConceptMap( )
	{
		this( new ObjectId() );
	}

	/**
	 * Creates the map with the given id (used when a stored map is read).
	 */
	public ConceptMap( ObjectId id )
	{
		super( id, CM_TRANSIENT_VARIABLE_COUNT );
		// The four stored vectors exist from the start, so the accessors never find them missing;
		// updateTransients recreates any that a stored map lacks.
		put( CONCEPTS_KEY, new ExtVector( 11 ) );
		put( LINKING_PHRASES_KEY, new ExtVector( 11 ) );
		put( CONNECTIONS_KEY, new ExtVector( 11 ) );
		put( PROPOSITIONS_KEY, new ExtVector( 11 ) );
	}

	public Vector getDefaultKeys( )
	{
		Vector v = super.getDefaultKeys();
		v.add( CONCEPTS_KEY );
		v.add( LINKING_PHRASES_KEY );
		v.add( CONNECTIONS_KEY );
		v.add( PROPOSITIONS_KEY );
		return v;
	}

	//
	// concepts, linking phrases, connections
	//

	/** adds a concept; a concept (or one with its id) already in the map is refused */
	public void addConceptRef( Concept c ) throws DuplicateElementXcp { addEntity( CONCEPTS_KEY, c ); }

	/** adds a linking phrase; one already in the map is refused */
	public void addLinkingPhraseRef( LinkingPhrase lp ) throws DuplicateElementXcp { addEntity( LINKING_PHRASES_KEY, lp ); }

	/**
	 * adds a connection; one already in the map is refused, as is one whose
	 * nodes are not in the map.
	 */
	public void addConnectionRef( Connection c ) throws DuplicateElementXcp
	{
		if( null == c )throw new NullPointerException( "c" );
		// Nodes must be added before the connection that joins them; containsNode also refuses a
		// null node, so a connection with a missing end is rejected here.
		if( !containsNode( c.getFirstNodeRef() ) || !containsNode( c.getSecondNodeRef() ) )
			throw new IllegalArgumentException( "the nodes of connection " + c.getId() + " are not in the map" );
		addEntity( CONNECTIONS_KEY, c );
	}

	/** removes the concept with the given id */
	public Concept removeConceptRef( ObjectId id ) throws ItemNotFoundXcp { return (Concept)removeEntity( CONCEPTS_KEY, id ); }

	/** removes the linking phrase with the given id */
	public LinkingPhrase removeLinkingPhraseRef( ObjectId id ) throws ItemNotFoundXcp { return (LinkingPhrase)removeEntity( LINKING_PHRASES_KEY, id ); }

	/** removes the connection with the given id */
	public Connection removeConnectionRef( ObjectId id ) throws ItemNotFoundXcp { return (Connection)removeEntity( CONNECTIONS_KEY, id ); }

	public Concept getConceptRef( ObjectId id ) throws ItemNotFoundXcp { return (Concept)getEntity( CONCEPTS_KEY, id ); }
	public LinkingPhrase getLinkingPhraseRef( ObjectId id ) throws ItemNotFoundXcp { return (LinkingPhrase)getEntity( LINKING_PHRASES_KEY, id ); }
	public Connection getConnectionRef( ObjectId id ) throws ItemNotFoundXcp { return (Connection)getEntity( CONNECTIONS_KEY, id ); }

	public Enumeration getConceptRefs( ) { return copyOf( CONCEPTS_KEY ); }
	public Enumeration getLinkingPhraseRefs( ) { return copyOf( LINKING_PHRASES_KEY ); }
	public Enumeration getConnectionRefs( ) { return copyOf( CONNECTIONS_KEY ); }

	public int getNumConcepts( ) { return vector( CONCEPTS_KEY ).size(); }
	public int getNumLinkingPhrases( ) { return vector( LINKING_PHRASES_KEY ).size(); }
	public int getNumConnections( ) { return vector( CONNECTIONS_KEY ).size(); }

	/**
	 * returns the entity with the given id: a concept, linking phrase,
	 * connection, resource group or link, proposition or transient entity of
	 * this map, or the map itself; null if there is none.
	 */
	public Entity getEntityRef( ObjectId id )
	{
		// The search order decides which entity is returned if an id occurs twice: the map itself,
		// then concepts, linking phrases, connections and propositions, then resource groups with
		// their links, then transient entities.
		if( null == id )return null;
		if( id.equals( getId() ) )return this;
		String[] keys = { CONCEPTS_KEY, LINKING_PHRASES_KEY, CONNECTIONS_KEY, PROPOSITIONS_KEY };
		for( int i = 0; i < keys.length; i++ )
		{
			Entity e = findInVector( keys[i], id );
			if( null != e )return e;
		}
		Enumeration en = getResourceGroupRefs();
		while( en.hasMoreElements() )
		{
			ResourceGroup rg = (ResourceGroup)en.nextElement();
			if( id.equals( rg.getId() ) )return rg;
			Enumeration el = rg.getAllResourceLinkRefs();
			while( el.hasMoreElements() )
			{
				Entity rl = (Entity)el.nextElement();
				if( id.equals( rl.getId() ) )return rl;
			}
		}
		for( int i = 0; i < _vTransientEntities.size(); i++ )
			if( id.equals( ((Entity)_vTransientEntities.elementAt(i)).getId() ) )
				return (Entity)_vTransientEntities.elementAt(i);
		return null;
	}

	/**
	 * returns the resource groups of all nodes of this map (stored and transient)
	 */
	public Enumeration getResourceGroupRefs( )
	{
		// Built afresh on every call, so each lookup by id walks the groups of all nodes.
		Vector v = new Vector( 11 );
		String[] keys = { CONCEPTS_KEY, LINKING_PHRASES_KEY };
		for( int i = 0; i < keys.length; i++ )
		{
			Enumeration en = vector( keys[i] ).elements();
			while( en.hasMoreElements() )
			{
				Enumeration eg = ((Node)en.nextElement()).getAllResourceGroupRefs();
				while( eg.hasMoreElements() )v.add( eg.nextElement() );
			}
		}
		return v.elements();
	}

	/**
	 * returns the resource group (of a node of this map) with the given id
	 */
	public ResourceGroup getResourceGroupRef( ObjectId id ) throws ItemNotFoundXcp
	{
		Enumeration en = getResourceGroupRefs();
		while( en.hasMoreElements() )
		{
			ResourceGroup rg = (ResourceGroup)en.nextElement();
			if( rg.getId().equals( id ) )return rg;
		}
		// String.valueOf keeps a null id from failing here; no group matches a null id, so the
		// message reads null.
		throw new ItemNotFoundXcp( String.valueOf( id ) );
	}

	/**
	 * returns the concept the map is read from: the concept with no incoming
	 * connections that starts the most connections (the first added on a
	 * tie); null if the map has no concepts.
	 */
	public Concept getRootConceptRef( )
	{
		Concept root = null;
		int nBest = -1;
		// Starts true so the first concept without incoming connections always replaces one that
		// has them. E.g. A (incoming, 3 out), B (none, 1 out), C (none, 2 out): A is kept, then B,
		// then C. If every concept has incoming connections, the one starting the most is
		// returned.
		boolean bBestHasIncoming = true;
		Enumeration en = vector( CONCEPTS_KEY ).elements();
		while( en.hasMoreElements() )
		{
			Concept c = (Concept)en.nextElement();
			boolean bIncoming = c.hasIncomingConnections();
			int n = 0;
			// Counts the outgoing connections; each element is taken in the update part of the
			// loop.
			for( Enumeration eo = c.getOutgoingConnectionRefs(); eo.hasMoreElements(); eo.nextElement() )n++;
			if( null == root || ( bBestHasIncoming && !bIncoming ) || ( bBestHasIncoming == bIncoming && n > nBest ) )
			{
				root = c;
				nBest = n;
				bBestHasIncoming = bIncoming;
			}
		}
		return root;
	}

	//
	// propositions
	//

	/**
	 * Returns every path of connections that starts at the given node and
	 * leads, through linking phrases only, to a concept: a Vector of Vectors
	 * of Connections in reading order. E.g. for a linking phrase "have"
	 * joined to "leaves" and "roots" the result is [[have->leaves],
	 * [have->roots]].
	 */
	public Vector getOutgoingConnectionsTreeVector( Node n )
	{
		Vector result = new Vector( 5 );
		Vector visited = new Vector( 5 );
		// The start node is marked visited, so no path leads back through it.
		visited.add( n );
		walkOut( n, new Vector( 3 ), visited, result );
		return result;
	}

	/**
	 * Returns every path of connections that starts at a concept and leads,
	 * through linking phrases only, to the given node: a Vector of Vectors of
	 * Connections in reading order (the last connection ends at the node).
	 */
	public Vector getIncomingConnectionsTreeVector( Node n )
	{
		Vector result = new Vector( 5 );
		Vector visited = new Vector( 5 );
		visited.add( n );
		walkIn( n, new Vector( 3 ), visited, result );
		return result;
	}

	private void walkOut( Node n, Vector path, Vector visited, Vector result )
	{
		Enumeration en = n.getOutgoingConnectionRefs();
		while( en.hasMoreElements() )
		{
			Connection c = (Connection)en.nextElement();
			Node next = c.getSecondNodeRef();
			// Nodes on the current path are skipped, so a cycle of linking phrases ends instead of
			// recursing forever; a connection without an end node is ignored.
			if( null == next || visited.contains( next ) )continue;
			// Each branch gets its own copy of the path, so sibling branches do not share
			// elements.
			Vector p = new Vector( path );
			p.add( c );
			// A concept ends the path; only linking phrases are walked through.
			if( next instanceof Concept )
				result.add( p );
			else
			{
				visited.add( next );
				walkOut( next, p, visited, result );
				// Unmarked on return, so another branch may pass the same linking phrase; every
				// distinct route is reported.
				visited.remove( next );
			}
		}
	}

	private void walkIn( Node n, Vector path, Vector visited, Vector result )
	{
		Enumeration en = n.getIncomingConnectionRefs();
		while( en.hasMoreElements() )
		{
			Connection c = (Connection)en.nextElement();
			Node prev = c.getFirstNodeRef();
			if( null == prev || visited.contains( prev ) )continue;
			Vector p = new Vector( path );
			// Inserted at the front because the walk goes backwards, so the path stays in reading
			// order.
			p.add( 0, c );
			if( prev instanceof Concept )
				result.add( p );
			else
			{
				visited.add( prev );
				walkIn( prev, p, visited, result );
				visited.remove( prev );
			}
		}
	}

	/**
	 * adds a proposition; an equal one (same connections) is refused.
	 */
	public void addPropositionRef( Proposition p ) throws DuplicateElementXcp
	{
		if( null == p )throw new NullPointerException( "p" );
		if( containsPropositionRef( p ) )throw new DuplicateElementXcp( p.toString() );
		vector( PROPOSITIONS_KEY ).addElement( p );
		// The back-reference is set only after the proposition is stored; a refused proposition
		// keeps its old map reference.
		p.setConceptMapRef( this );
		setModified();
	}

	/** returns whether an equal proposition (same connections) is in the map */
	public boolean containsPropositionRef( Proposition p )
	{
		return vector( PROPOSITIONS_KEY ).contains( p );
	}

	/** removes the proposition with the given id */
	public Proposition removeProposition( ObjectId id ) throws ItemNotFoundXcp
	{
		return (Proposition)removeEntity( PROPOSITIONS_KEY, id );
	}

	public Enumeration getPropositionRefs( ) { return copyOf( PROPOSITIONS_KEY ); }

	//
	// transient entities: shown with the map, never stored
	//
	public void addTransientEntityRef( Entity e )
	{
		if( null == e )throw new NullPointerException( "e" );
		// A repeated entity is kept once but still gets its map reference set. Transient entities
		// do not mark the map modified, as they are never stored.
		if( !_vTransientEntities.contains( e ) )_vTransientEntities.add( e );
		e.setConceptMapRef( this );
	}

	public void removeTransientEntityRef( Entity e )
	{
		_vTransientEntities.remove( e );
	}

	/**
	 * A copy, so callers may add or remove transient entities while enumerating.
	 */
	public Enumeration getTransientEntityRefs( ) { return new Vector( _vTransientEntities ).elements(); }

	//
	// header and footer printed with the map
	//
	public String getHeaderText( ) { return (String)get( HEADER_KEY ); }
	public void setHeaderText( String s ) { put( HEADER_KEY, s ); setModified(); }
	public String getFooterText( ) { return (String)get( FOOTER_KEY ); }
	public void setFooterText( String s ) { put( FOOTER_KEY, s ); setModified(); }

	//
	// storage
	//

	/**
	 * Makes the map consistent after it was read: every entity refers back
	 * to the map; connections whose nodes are not in the map are dropped,
	 * and the nodes hold exactly the map's connections that start or end at
	 * them; propositions whose connections are gone are dropped.
	 */
	public void makeConsistent( )
	{
		// A snapshot of all nodes, used for the membership tests while connections are dropped.
		Vector nodes = new Vector( vector( CONCEPTS_KEY ) );
		nodes.addAll( vector( LINKING_PHRASES_KEY ) );
		ExtVector vCon = vector( CONNECTIONS_KEY );
		// Walked backwards so that removing an element does not skip the next one.
		for( int i = vCon.size() - 1; i >= 0; i-- )
		{
			Connection c = (Connection)vCon.elementAt(i);
			if( !nodes.contains( c.getFirstNodeRef() ) || !nodes.contains( c.getSecondNodeRef() ) )
			{
				vCon.removeElementAt( i );
				setModified();
			}
		}
		for( int i = 0; i < nodes.size(); i++ )
		{
			Node n = (Node)nodes.elementAt(i);
			n.setConceptMapRef( this );
			// The connection lists are replaced and then rebuilt below from the map's connections
			// only. This must follow the dropping of connections, or nodes would keep connections
			// to nodes outside the map.
			n.put( Node.INCOMING_KEY, new ExtVector( 3 ) );
			n.put( Node.OUTGOING_KEY, new ExtVector( 3 ) );
			Enumeration eg = n.getResourceGroupRefs();
			while( eg.hasMoreElements() )
				((ResourceGroup)eg.nextElement()).setNodeRef( n );
		}
		for( int i = 0; i < vCon.size(); i++ )
		{
			Connection c = (Connection)vCon.elementAt(i);
			c.setConceptMapRef( this );
			// Both ends were found among the map's nodes above; connections are added in the map's
			// order.
			c.getFirstNodeRef().vector( Node.OUTGOING_KEY ).addElement( c );
			c.getSecondNodeRef().vector( Node.INCOMING_KEY ).addElement( c );
		}
		ExtVector vProp = vector( PROPOSITIONS_KEY );
		for( int i = vProp.size() - 1; i >= 0; i-- )
		{
			Proposition p = (Proposition)vProp.elementAt(i);
			boolean bValid = true;
			for( Enumeration ec = p.getConnectionRefs(); ec.hasMoreElements(); )
				if( !vCon.contains( ec.nextElement() ) )bValid = false;
			if( bValid )
				p.setConceptMapRef( this );
			else
			{
				vProp.removeElementAt( i );
				setModified();
			}
		}
	}

	public void updateTransients( )
	throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp
	{
		super.updateTransients();
		// Java deserialization leaves transient fields null and skips their initializers, so the
		// vector is created again here.
		_vTransientEntities = new Vector( 5 );
		boolean bMissing = false;
		String[] keys = { CONCEPTS_KEY, LINKING_PHRASES_KEY, CONNECTIONS_KEY, PROPOSITIONS_KEY };
		// All four keys are checked before throwing, so every missing vector is created and the
		// map stays usable. A value that is not a Vector stops the loop at once with
		// IncompatibleVersionXcp, possibly after earlier keys were filled.
		for( int i = 0; i < keys.length; i++ )
		{
			Object o = get( keys[i] );
			if( null == o )
			{
				put( keys[i], new ExtVector( 11 ) );
				bMissing = true;
			}else if( !( o instanceof Vector ) )
				throw new IncompatibleVersionXcp( keys[i] );
		}
		if( bMissing )
		{
			setModified();
			throw new VersionMismatchXcp();
		}
	}

	public Object CloneConvertRefsToIDsAndAddToHT( Hashtable hm ) throws CloneXcp
	{
		if( null == hm )hm = new Hashtable( 5 );
		// hm maps originals to their copies; returning the copy made earlier keeps shared and
		// cyclic references pointing to a single copy.
		if( hm.containsKey( this ) )return hm.get( this );
		ConceptMap cm = (ConceptMap)super.CloneConvertRefsToIDsAndAddToHT( hm );
		// The copy starts with no transient entities, since they are never stored.
		cm._vTransientEntities = new Vector( 5 );
		String[] keys = { CONCEPTS_KEY, LINKING_PHRASES_KEY, CONNECTIONS_KEY, PROPOSITIONS_KEY };
		for( int i = 0; i < keys.length; i++ )
			cm.put( keys[i], copyVector( vector( keys[i] ), hm, false ) );
		return cm;
	}

	public void ConvertIDsToRefs( Hashtable htMap, Vector v )
	throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		if( null == v )v = new Vector( 11 );
		// v holds the objects already converted, so a cycle of references stops here.
		if( v.contains( this ) )return;
		super.ConvertIDsToRefs( htMap, v );
		String[] keys = { CONCEPTS_KEY, LINKING_PHRASES_KEY, CONNECTIONS_KEY, PROPOSITIONS_KEY };
		for( int i = 0; i < keys.length; i++ )
			resolveVector( vector( keys[i] ), htMap );
	}

	//
	// helpers
	//
	private boolean containsNode( Node n )
	{
		return null != n && ( vector( CONCEPTS_KEY ).contains( n ) || vector( LINKING_PHRASES_KEY ).contains( n ) );
	}

	private void addEntity( String key, Entity e ) throws DuplicateElementXcp
	{
		if( null == e )throw new NullPointerException( "e" );
		ExtVector v = vector( key );
		// Checked both by equality and by id, so a different object with an id already in the
		// vector is refused too.
		if( v.contains( e ) || null != findInVector( key, e.getId() ) )
			throw new DuplicateElementXcp( e.getId().toString() );
		v.addElement( e );
		e.setConceptMapRef( this );
		setModified();
	}

	private Entity removeEntity( String key, ObjectId id ) throws ItemNotFoundXcp
	{
		Entity e = findInVector( key, id );
		if( null == e )throw new ItemNotFoundXcp( String.valueOf( id ) );
		// Removes the first element equal to the one found.
		vector( key ).removeElement( e );
		setModified();
		return e;
	}

	private Entity getEntity( String key, ObjectId id ) throws ItemNotFoundXcp
	{
		Entity e = findInVector( key, id );
		if( null == e )throw new ItemNotFoundXcp( String.valueOf( id ) );
		return e;
	}

	private Enumeration copyOf( String key )
	{
		// A copy, so the map may be changed while the caller enumerates.
		return new Vector( vector( key ) ).elements();
	}

	protected transient Vector _vTransientEntities = new Vector( 5 );

	protected static final String CONCEPTS_KEY = "_concepts";
	protected static final String LINKING_PHRASES_KEY = "_linkingPhrases";
	protected static final String CONNECTIONS_KEY = "_connections";
	protected static final String PROPOSITIONS_KEY = "_propositions";
	protected static final String HEADER_KEY = "_headerText";
	protected static final String FOOTER_KEY = "_footerText";
	private static final int CM_TRANSIENT_VARIABLE_COUNT = 6;
	private static final long serialVersionUID = 1L;
}
