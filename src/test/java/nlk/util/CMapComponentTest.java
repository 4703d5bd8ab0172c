/*
 * Checks CMapComponent's hit testing on a map holding one concept, sea, at 200,100. The tests
 * cover conversion from component points to map points under zoom, finding the topmost entity and
 * the one beneath it, the mini bar of a selected node, the choice of a connection's control point,
 * a resource group's icon, and text positions in a wrapped label. setUp links the concept, its
 * graphical form and the graphical map in both directions before the component is built on them.
 */
package nlk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;
import nlk.util.nodeTextHandlers.DrawHandler;

import org.junit.Before;
import org.junit.Test;

/**
 * The hit testing the editing rests on: points go from the component to the map through the
 * zoom, the topmost entity is found under a point and the map itself below everything, and a
 * selected node's mini bar (where new connections are drawn from) answers for its node.
 */
public class CMapComponentTest
{
	ConceptMap _cm;
	GraphicalConceptMap _gcm;
	CMapComponent _cmc;
	GraphicalConcept _gc;

	@Before
	public void setUp() throws Exception
	{
		_cm = new ConceptMap();
		_gcm = new GraphicalConceptMap(_cm);
		Concept c = new Concept("sea");
		_gc = new GraphicalConcept(c);
		_gc.setX(200);
		_gc.setY(100);
		_cm.addConceptRef(c);
		_gc.setGraphicalConceptMapRef(_gcm);
		// The concept must know its graphical form in this map, just as the graphical form knows
		// its map.
		c.addGraphicalRepRef(_gcm, _gc);
		_cmc = new CMapComponent(_gcm);
	}

	@Test
	public void theEntityUnderAPointIsFoundThroughTheZoom()
	{
		_cmc.setScaleFactor(2.0);
		// At scale 2, component point 400,200 is divided down to map point 200,100, which is where
		// the concept lies.
		Point map = _cmc.ComponentToMap(new Point(400, 200));
		assertEquals(new Point(200, 100), map);
		assertSame(_gc, _cmc.getEntityAt(map));
		// getNextEntityAt gives what lies beneath the given entity: the map under the concept, and
		// nothing under the map.
		assertSame(_gcm, _cmc.getNextEntityAt(map, _gc));
		assertNull(_cmc.getNextEntityAt(map, _gcm));
		assertSame(_gcm, _cmc.getEntityAt(new Point(10, 10)));
	}

	@Test
	public void aSelectedNodesMiniBarAnswersForTheNode()
	{
		Rectangle mb = _cmc.getMiniBarBounds(_gc);
		Point p = new Point((int)mb.getCenterX(), (int)mb.getCenterY());
		// Before the node is selected it has no mini bar, so the bar's centre hits only the map.
		assertNull(_cmc.isPtInMiniBar(p));
		assertSame(_gcm, _cmc.getEntityAt(p));

		assertTrue(_cmc.selectGraphicalEntity(_gc));
		assertEquals(CMapComponent.MINIBAR_NEW_CONNECTION, _cmc.isPtInMiniBar(p));
		assertSame(_gc, _cmc.getEntityAt(p));

		_cmc.unSelectAllGraphicalEntitys();
		assertNull(_cmc.isPtInMiniBar(p));
	}

	@Test
	public void aConnectionStartsAtTheNodesCenterUnlessDroppedOnAnEdgePoint()
	{
		Rectangle r = _gc.getBounds(_cmc.getDrawingContext());
		// A point just off the centre picks control point 0, and the middle of the right edge
		// picks control point 3.
		assertEquals(0, _cmc.getClosestCtrlPoint(_gc, new Point((int)r.getCenterX() + 3, (int)r.getCenterY()), 0));
		assertEquals(3, _cmc.getClosestCtrlPoint(_gc, new Point(r.x + r.width, (int)r.getCenterY()), 0));
	}

	@Test
	public void aNodesTransientResourceGroupIsFoundUnderItsIcon() throws Exception
	{
		ResourceGroup rg = new ResourceGroup();
		rg.setNodeRef(_gc.getNodeRef());
		GraphicalResourceGroup grg = new GraphicalResourceGroup(rg, _gc);
		rg.addGraphicalRepRef(_gcm, grg);
		rg.addTransientResourceLinkRef(new ResourceLink());
		_gc.getNodeRef().addTransientResourceGroupRef(rg);
		// Graphical data is computed again after the group is added, so the group's icon has
		// bounds to hit.
		_gc.computeGraphicalData(_cmc.getDrawingContext());
		Rectangle r = grg.getBounds(_cmc.getDrawingContext());
		assertSame(grg, _cmc.getEntityAt(new Point((int)r.getCenterX(), (int)r.getCenterY())));
	}

	@Test
	public void aLongWordWrappedInAConceptKeepsEveryLetterWhereItIsClicked()
	{
		String word = "Supercalifragilisticexpialidocious";
		_gc.getNodeRef().setLabel(word);
		StyleSheet ss = new StyleSheet();
		// A maximum text width of 60 forces the long word to wrap, so its last position lies lower
		// than its first.
		ss.put(GraphicalConcept.getEntityStyleType() + "." + GraphicalNode.NODE_TEXT_MAX_WIDTH, new Float(60));
		_gc.setStyleSheet(ss);
		_gc.computeGraphicalData(_cmc.getDrawingContext());
		DrawHandler dh = _gc.getDrawHandler();
		assertTrue(dh.getBoundsOfTextPos(word.length()).y > dh.getBoundsOfTextPos(0).y);
		// For every index from 0 through the word's length, the left edge of that position at its
		// vertical centre must map back to the same index.
		for(int i = 0; i <= word.length(); i++)
		{
			Rectangle2D.Double r = dh.getBoundsOfTextPos(i);
			assertEquals(i, dh.getIndexAtPoint(new Point2D.Double(r.x, r.getCenterY())));
		}
	}
}
