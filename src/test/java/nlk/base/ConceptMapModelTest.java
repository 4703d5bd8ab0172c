/*
 * Builds a Plants-have-Leaves map by hand, wiring both the model and its graphical
 * representations. It then runs computeGraphicalData once with a DrawingContext that uses the
 * map's style sheet, and each test reuses that context. The tests check the node bounds and text
 * layout, where connection lines start and end, and the arrow heads and click areas. They also
 * cover propositions read from the connection trees, rejection of a duplicate concept, and text
 * round trips for resource references, stored hashtables, transparent colours and style
 * information.
 */
package nlk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;
import nlk.util.nodeTextHandlers.DrawHandlerFactory;

import org.junit.Before;
import org.junit.Test;

/**
 * Builds "Plants - have - Leaves" through the model as the editor does and
 * checks what GraphicalNode and GraphicalConnection compute from it.
 */
public class ConceptMapModelTest
{
	private ConceptMap _cm;
	private GraphicalConceptMap _gcm;
	private DrawingContext _dc;
	private Concept _plants, _leaves;
	private LinkingPhrase _have;
	private GraphicalConcept _gPlants, _gLeaves;
	private GraphicalLinkingPhrase _gHave;
	private GraphicalConnection _gPlantsHave, _gHaveLeaves;

	@Before
	public void buildMap( ) throws Exception
	{
		_cm = new ConceptMap();
		_gcm = new GraphicalConceptMap( _cm );
		_plants = new Concept( "Plants" );
		// The line breaks make a three-line label, which the bounds test compares with the same
		// words on one line.
		_leaves = new Concept( "Leaves\nand\nroots" );
		_have = new LinkingPhrase( "have" );
		_cm.addConceptRef( _plants );
		_cm.addConceptRef( _leaves );
		_cm.addLinkingPhraseRef( _have );
		// All three nodes share y 100, so both connections run horizontally, and the connection
		// test checks this y.
		_gPlants = place( new GraphicalConcept( _plants ), _plants, 100, 100 );
		_gHave = place( new GraphicalLinkingPhrase( _have ), _have, 250, 100 );
		_gLeaves = place( new GraphicalConcept( _leaves ), _leaves, 400, 100 );
		_gPlantsHave = connect( _gPlants, _gHave );
		_gHaveLeaves = connect( _gHave, _gLeaves );
		_dc = new DrawingContext();
		_dc.styleSheet = _gcm.getStyleSheet();
		// Sizes and line points are only available after this step, and the style sheet must be
		// set on the context first.
		_gcm.computeGraphicalData( _dc );
	}

	/**
	 * Returns its argument with its own type, so the caller gets a GraphicalConcept or
	 * GraphicalLinkingPhrase back without a cast.
	 */
	private <T extends GraphicalNode> T place( T gn, Node n, int x, int y ) throws Exception
	{
		gn.setX( x );
		gn.setY( y );
		gn.setGraphicalConceptMapRef( _gcm );
		// Registers gn as n's representation in this map, the link the model uses to find a node's
		// graphical form.
		n.addGraphicalRepRef( _gcm, gn );
		return gn;
	}

	private GraphicalConnection connect( GraphicalNode from, GraphicalNode to ) throws Exception
	{
		// The connection must be listed on both nodes and on the map, or the tree and proposition
		// queries would not see it.
		Connection c = new Connection( from.getNodeRef(), to.getNodeRef() );
		from.getNodeRef().addOutgoingConnectionRef( c );
		to.getNodeRef().addIncomingConnectionRef( c );
		_cm.addConnectionRef( c );
		GraphicalConnection gc = new GraphicalConnection( c );
		gc.setFirstGraphicalNodeRef( from );
		gc.setSecondGraphicalNodeRef( to );
		// Like place, registers the graphical connection as the model connection's representation
		// in this map.
		c.addGraphicalRepRef( _gcm, gc );
		return gc;
	}

	@Test
	public void nodeBoundsAreCenteredAndHoldTheText( )
	{
		Rectangle r = _gPlants.getBounds( _dc );
		assertEquals( 100, r.getCenterX(), 1.0 );
		// The bounds are centred on the node's x and y, so (100, 100) is the middle rather than a
		// corner.
		assertEquals( 100, r.getCenterY(), 1.0 );
		Rectangle2D text = _gPlants.getDrawHandler().getBounds2D();
		assertTrue( text.getWidth() > 0 && text.getHeight() > 0 );
		// rounded rectangle: text, 4 pixel insets and 4 pixels for the rounding on each side
		Rectangle2D f = _gPlants.getBounds2D( _dc );
		// 16 is 8 per side: the 4-pixel inset plus the 4 pixels of rounding.
		assertEquals( text.getWidth() + 16, f.getWidth(), 0.01 );
		assertEquals( text.getHeight() + 16, f.getHeight(), 0.01 );
		// the linking phrase is a plain rectangle with 2 pixel insets
		assertEquals( _gHave.getDrawHandler().getBounds2D().getWidth() + 4, _gHave.getBounds2D( _dc ).getWidth(), 0.01 );
		// the text is laid out inside the node
		Point2D p = _gPlants.getTextLocation();
		assertTrue( r.contains( p ) );
		// a label of three lines is laid out narrower and higher than the same words on one line
		Rectangle2D three = _gLeaves.getDrawHandler().getBounds2D();
		Rectangle2D one = DrawHandlerFactory.getDrawHandler( "Leaves and roots", new Vector(), 1 ).getBounds2D();
		assertTrue( three.getWidth() < one.getWidth() );
		// Greater than 2.5 rather than 3 line heights allows for differences in line spacing. The
		// message prints both heights when the check fails.
		assertTrue( "3 lines: " + three.getHeight() + " 1 line: " + one.getHeight(), three.getHeight() > 2.5*one.getHeight() );
	}

	@Test
	public void connectionsEndOnTheNodeBorders( )
	{
		// getTrans returns a Hashtable whose POINTS_VECTOR entry lists the line's points from the
		// first node to the second.
		Vector pts = (Vector)((Hashtable)_gPlantsHave.getTrans( _dc )).get( GraphicalConnection.POINTS_VECTOR );
		Point2D start = (Point2D)pts.firstElement(), end = (Point2D)pts.lastElement();
		Rectangle rp = _gPlants.getBounds( _dc ), rh = _gHave.getBounds( _dc );
		// The 1.5 tolerance covers rounding of the border intersection.
		assertEquals( rp.getMaxX(), start.getX(), 1.5 );
		assertEquals( 100, start.getY(), 1.0 );
		assertEquals( rh.getMinX(), end.getX(), 1.5 );
		assertEquals( 100, end.getY(), 1.0 );
		// concept -> phrase has no arrow head, phrase -> concept has one pointing at the concept
		Hashtable ht = (Hashtable)_gHaveLeaves.getTrans( _dc );
		// "AH_E" holds the tip of an arrow head at the second end, and it appears only when the
		// line ends on a concept.
		assertFalse( ((Hashtable)_gPlantsHave.getTrans( _dc )).containsKey( "AH_E" ) );
		Point2D tip = (Point2D)ht.get( "AH_E" );
		assertNotNull( tip );
		assertEquals( _gLeaves.getBounds( _dc ).getMinX(), tip.getX(), 1.5 );
		Vector pts2 = (Vector)ht.get( GraphicalConnection.POINTS_VECTOR );
		// The drawn line stops more than 3 pixels short of the tip, leaving room for the arrow
		// head.
		assertTrue( ((Point2D)pts2.lastElement()).getX() < tip.getX() - 3 );
		// a click on the line selects it, one beside it does not
		assertTrue( _gPlantsHave.isPtInSelectableArea( _dc, (int)( start.getX() + end.getX() )/2, 100 ) );
		// 30 pixels off the line, since every point on it has y 100.
		assertFalse( _gPlantsHave.isPtInSelectableArea( _dc, (int)( start.getX() + end.getX() )/2, 130 ) );
	}

	@Test
	public void mapAnswersForItsProposition( ) throws Exception
	{
		// Plants has one outgoing path through have, so exactly one proposition starts there.
		Vector paths = _cm.getOutgoingConnectionsTreeVector( _plants );
		assertEquals( 1, paths.size() );
		Proposition p = new Proposition( (Vector)paths.firstElement() );
		// Labels are joined by the given separator, and the newlines inside Leaves' label are kept
		// as they are.
		assertEquals( "Plants\thave\tLeaves\nand\nroots", p.toString( "\t" ) );
		_cm.addPropositionRef( p );
		// Built anew from Leaves' incoming tree, this Proposition is a different object from p, so
		// the map must match propositions by content.
		assertTrue( _cm.containsPropositionRef( new Proposition( (Vector)_cm.getIncomingConnectionsTreeVector( _leaves ).firstElement() ) ) );
	}

	@Test
	public void aConceptIsAddedOnlyOnce( )
	{
		try {
			// _plants was already added in buildMap.
			_cm.addConceptRef( _plants );
			fail( "duplicate concept accepted" );
		}catch( DuplicateElementXcp e )
		{
		}
		// The rejected add must leave the count unchanged.
		assertEquals( 2, _cm.getNumConcepts() );
	}

	@Test
	public void aReferenceWithSemicolonsInItsURLsIsReadBack( ) throws Exception
	{
		ResourceReference rr = new ResourceReference( new ObjectId( "s" ), new ObjectId( "p" ), new ObjectId( "r" ) );
		// Both URLs contain ';', and the first also has a query; the text form must not split at
		// these characters.
		rr.setAbsoluteURL( new URL( "http://example.org/a;jsessionid=1?x=2" ) );
		rr.setRelativeURL( new URL( "http://example.org/b;v=3" ) );
		ResourceReference back = new ResourceReference( rr.toString() );
		// Equality with the parsed copy covers all three ids as well as the URLs.
		assertEquals( rr, back );
		assertEquals( "http://example.org/a;jsessionid=1?x=2", back.getAbsoluteURL().toString() );
		assertEquals( "http://example.org/b;v=3", back.getRelativeURL().toString() );
	}

	@Test
	public void aStoredHashtableGetsItsStorableKeysBack( ) throws Exception
	{
		StorableObject owner = new StorableObject( new ObjectId( "owner" ) );
		ExtHashtable h = new ExtHashtable();
		// The key is a Concept object, not a string; after reading back, lookup by the same object
		// must still work.
		h.put( _plants, "green" );
		owner.put( "colors", h );
		// written as the map format does (text forms and "key#n"), then read back
		StorableObject read = new StorableObject( new ObjectId( "owner" ) );
		Enumeration ks = owner.getKeys(), vs = owner.getValues();
		while( ks.hasMoreElements() )
		{
			Object k = ks.nextElement(), v = vs.nextElement();
			// Keys become strings, and ExtHashtable values are rebuilt from their text, as a
			// reader of the stored form would see them.
			read.put( k.toString(), v instanceof ExtHashtable ? new ExtHashtable( v.toString() ) : v );
		}
		// Without this call the restored hashtable would hold only the text forms of its keys, so
		// get(_plants) would find nothing.
		read.updateTransients();
		Hashtable back = (Hashtable)read.get( "colors" );
		assertEquals( 1, back.size() );
		assertEquals( "green", back.get( _plants ) );
	}

	@Test
	public void aTransparentColorKeepsItsAlphaInItsTextForms( )
	{
		ExtColor c = new ExtColor( 10, 20, 30 );
		c.setTransparent( true );
		ExtColor back = new ExtColor( c.toString() );
		// The transparent flag must survive toString, and clearing it must restore full alpha,
		// 255.
		back.setTransparent( false );
		assertEquals( 255, back.getAlpha() );
		LocalStyleInfo lsi = new LocalStyleInfo();
		lsi._attrib = TextAttribute.FOREGROUND;
		lsi._value = c;
		// The colour travels inside a style entry's text form and must come back still marked
		// transparent.
		ExtColor styled = (ExtColor)new LocalStyleInfo( lsi.toString() )._value;
		assertTrue( styled.isTransparent() );
		styled.setTransparent( false );
		assertEquals( 255, styled.getAlpha() );
	}
}
