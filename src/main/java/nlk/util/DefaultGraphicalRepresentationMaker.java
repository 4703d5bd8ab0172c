package nlk.util;

import core.base.Core;
import core.base.Module;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;

/**
 * Gives a map read without a graphical view (e.g. from a topic map) a view: a graphical
 * representation for every concept, linking phrase and connection, the nodes placed in rows.
 */
public class DefaultGraphicalRepresentationMaker
{
	private DefaultGraphicalRepresentationMaker()
	{
	}

	/**
	 * @param bLayout whether to place the nodes in rows by their distance from the top concepts
	 *                (otherwise in a plain grid)
	 * @return the map's graphical view
	 */
	public static GraphicalConceptMap addDefaultGraphicalRepresentation(ConceptMap cm, boolean bLayout, Core core, Module mod)
	{
		// The map's selected view is reused when there is one, so a second call only adds the
		// representations still missing.
		GraphicalConceptMap gcm = (GraphicalConceptMap)cm.getSelectedGraphicalRepRef();
		if (gcm == null)
			gcm = new GraphicalConceptMap(cm);

		Vector nodes = new Vector();
		for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();)
			nodes.add(e.nextElement());
		for (Enumeration e = cm.getLinkingPhraseRefs(); e.hasMoreElements();)
			nodes.add(e.nextElement());

		Hashtable levels = bLayout ? levelsOf(nodes) : new Hashtable();
		Hashtable perLevel = new Hashtable();
		// i counts every node, including those skipped because they already have a representation,
		// so their grid cells stay empty. With COLUMNS 6, i = 7 lands in row 1, column 1: x = 100
		// + 160 = 260, y = 60 + 100 = 160.
		int i = 0;
		for (Enumeration e = nodes.elements(); e.hasMoreElements(); i++)
		{
			Node n = (Node)e.nextElement();
			if (rep(n, gcm) != null)
				continue;
			GraphicalNode gn = (n instanceof Concept) ? (GraphicalNode)new GraphicalConcept((Concept)n)
				: (GraphicalNode)new GraphicalLinkingPhrase((LinkingPhrase)n);
			int row, col;
			if (bLayout)
			{
				Integer lvl = (Integer)levels.get(n);
				// A node that has no level goes to row 0.
				row = (lvl == null) ? 0 : lvl.intValue();
				// perLevel counts the nodes already placed in each row and so gives the next free
				// column. Rows are not wrapped at COLUMNS.
				Integer c = (Integer)perLevel.get(Integer.valueOf(row));
				col = (c == null) ? 0 : c.intValue();
				perLevel.put(Integer.valueOf(row), Integer.valueOf(col + 1));
			}
			else
			{
				row = i / COLUMNS;
				col = i % COLUMNS;
			}
			// A failure is printed and the loop goes on. Such a node has no representation, so its
			// connections are skipped below.
			try
			{
				gn.setX(LEFT + col * COL_WIDTH);
				gn.setY(TOP + row * ROW_HEIGHT);
				gn.setGraphicalConceptMapRef(gcm);
				n.addGraphicalRepRef(gcm, gn);
			}
			catch (Exception x)
			{
				x.printStackTrace();
			}
		}
		// Connections come after all nodes, so both ends already have their representations.
		for (Enumeration e = cm.getConnectionRefs(); e.hasMoreElements();)
		{
			Connection c = (Connection)e.nextElement();
			if (rep(c, gcm) != null)
				continue;
			GraphicalEntity g1 = rep(c.getFirstNodeRef(), gcm);
			GraphicalEntity g2 = rep(c.getSecondNodeRef(), gcm);
			// A connection gets none when either end has no graphical node in this view.
			if (!(g1 instanceof GraphicalNode) || !(g2 instanceof GraphicalNode))
				continue;
			GraphicalConnection gc = new GraphicalConnection(c);
			gc.setFirstGraphicalNodeRef((GraphicalNode)g1);
			gc.setSecondGraphicalNodeRef((GraphicalNode)g2);
			gc.setGraphicalConceptMapRef(gcm);
			try
			{
				c.addGraphicalRepRef(gcm, gc);
			}
			catch (Exception x)
			{
				x.printStackTrace();
			}
		}
		return gcm;
	}

	/**
	 * Returns null both when the entity has no representation in the view and when the lookup
	 * throws.
	 */
	protected static GraphicalEntity rep(Entity e, GraphicalConceptMap gcm)
	{
		try
		{
			return e.getGraphicalRepRef(gcm.getId());
		}
		catch (Exception x)
		{
			return null;
		}
	}

	/**
	 * @return for each node, the number of connections on the shortest way to it from a node that
	 *         nothing points to
	 */
	protected static Hashtable levelsOf(Vector nodes)
	{
		// This is a breadth-first search from the nodes with no incoming connections, so each
		// level is the shortest distance. Nodes reachable only through a cycle stay unreached. The
		// first of them in list order then restarts the search at level 0. The outer loop ends
		// only when every node has a level.
		Hashtable ht = new Hashtable();
		Vector queue = new Vector();
		for (int i = 0; i < nodes.size(); i++)
		{
			Node n = (Node)nodes.elementAt(i);
			if (!n.hasIncomingConnections())
			{
				ht.put(n, Integer.valueOf(0));
				queue.add(n);
			}
		}
		while (true)
		{
			while (!queue.isEmpty())
			{
				Node n = (Node)queue.remove(0);
				int l = ((Integer)ht.get(n)).intValue();
				for (Enumeration e = n.getOutgoingConnectionRefs(); e.hasMoreElements();)
				{
					Node m = ((Connection)e.nextElement()).getSecondNodeRef();
					// A node that already has a level keeps it. This holds the shortest level and
					// stops cycles from looping forever.
					if (m != null && !ht.containsKey(m))
					{
						ht.put(m, Integer.valueOf(l + 1));
						queue.add(m);
					}
				}
			}
			// nodes only reachable through a cycle start a row of their own
			Node left = null;
			for (int i = 0; i < nodes.size() && left == null; i++)
				if (!ht.containsKey(nodes.elementAt(i)))
					left = (Node)nodes.elementAt(i);
			if (left == null)
				break;
			ht.put(left, Integer.valueOf(0));
			queue.add(left);
		}
		return ht;
	}

	protected static final int COLUMNS = 6;
	protected static final int LEFT = 100;
	protected static final int TOP = 60;
	protected static final int COL_WIDTH = 160;
	protected static final int ROW_HEIGHT = 100;
}
