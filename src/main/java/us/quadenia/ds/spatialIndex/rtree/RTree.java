package us.quadenia.ds.spatialIndex.rtree;

import java.util.ArrayList;
import java.util.List;
import us.quadenia.ds.spatialIndex.spatialindex.IData;
import us.quadenia.ds.spatialIndex.spatialindex.INode;
import us.quadenia.ds.spatialIndex.spatialindex.IShape;
import us.quadenia.ds.spatialIndex.spatialindex.IStorageManager;
import us.quadenia.ds.spatialIndex.spatialindex.IVisitor;
import us.quadenia.ds.spatialIndex.spatialindex.Region;
import us.quadenia.ds.spatialIndex.storagemanager.PropertySet;

/**
 * An R-tree (Guttman, quadratic split): entries are regions with an integer id; nodes hold at most
 * "IndexCapacity" (index nodes) or "LeafCapacity" (leaves) entries and, but for the root, at least
 * "FillFactor" of that. The bytes stored with an entry go to the storage manager.
 * Settings read from the PropertySet: IndexCapacity, LeafCapacity, FillFactor, Dimension.
 */
public class RTree
{
	public RTree(PropertySet ps, IStorageManager sm)
	{
		m_storageManager = sm;
		// Values that are not a Number are ignored and the default is used.
		m_indexCapacity = intProperty(ps, "IndexCapacity", 100);
		m_leafCapacity = intProperty(ps, "LeafCapacity", 100);
		m_dimension = intProperty(ps, "Dimension", 2);
		Object ff = ps.getProperty("FillFactor");
		m_fillFactor = (ff instanceof Number) ? ((Number)ff).doubleValue() : 0.7;
		// Capacities below 3 and fill factors outside (0, 1) are rejected before any node exists.
		if (m_indexCapacity < 3 || m_leafCapacity < 3)
			throw new IllegalArgumentException("RTree: node capacity must be at least 3");
		if (m_fillFactor <= 0.0 || m_fillFactor >= 1.0)
			throw new IllegalArgumentException("RTree: fill factor must be in (0, 1)");
		// An empty tree is a single empty leaf at level 0.
		m_root = new Node(0);
	}

	private static int intProperty(PropertySet ps, String name, int def)
	{
		Object o = ps.getProperty(name);
		return (o instanceof Number) ? ((Number)o).intValue() : def;
	}

	/**
	 * Adds an entry.
	 * @param data bytes kept with the entry (may be null)
	 * @param shape where the entry is
	 * @param id the entry's id, handed back to visitors
	 */
	public synchronized void insertData(final byte[] data, final IShape shape, int id)
	{
		if (shape.getDimension() != m_dimension)
			throw new IllegalArgumentException("RTree: shape has dimension " + shape.getDimension());
		// Page -1 means "no bytes"; getData() then returns null.
		int page = (data == null) ? -1 : m_storageManager.storeByteArray(IStorageManager.NewPage, data);
		// Only the shape's bounding region is stored, so every query tests bounding regions, not
		// exact shapes.
		insertEntry(new Entry(shape.getMBR(), id, page), 0);
		m_count++;
	}

	/**
	 * Removes the entry with this id whose region equals the shape's.
	 * @return false when there is none
	 */
	public synchronized boolean deleteData(final IShape shape, int id)
	{
		Region r = shape.getMBR();
		// findLeaf only descends into entries whose region contains r.
		Node leaf = findLeaf(m_root, r, id);
		if (leaf == null)
			return false;
		Entry e = null;
		for (int i = 0; i < leaf.entries.size(); i++)
		{
			Entry c = (Entry)leaf.entries.get(i);
			if (c.id == id && c.mbr.equals(r))
			{
				e = c;
				leaf.entries.remove(i);
				break;
			}
		}
		// findLeaf returns a leaf only if that leaf holds a matching entry, so e is set here.
		if (e.page != -1)
			m_storageManager.deleteByteArray(e.page);
		condenseTree(leaf);
		m_count--;
		return true;
	}

	/** Visits every entry whose region intersects the shape. */
	public synchronized void intersectionQuery(final IShape query, final IVisitor v)
	{
		search(m_root, query.getMBR(), v, false);
	}

	/** Visits every entry whose region contains the point. */
	public synchronized void pointLocationQuery(final IShape query, final IVisitor v)
	{
		search(m_root, query.getMBR(), v, true);
	}

	/** Visits every entry wholly inside the shape. */
	public synchronized void containmentQuery(final IShape query, final IVisitor v)
	{
		Region q = query.getMBR();
		search(m_root, q, new IVisitor() {
			public void visitNode(INode n) { v.visitNode(n); }
			// Candidates are found by intersection, then kept only if wholly inside the query
			// region.
			public void visitData(IData d) { if (q.contains(d.getShape())) v.visitData(d); }
		}, false);
	}

	/** @return how many entries the tree holds */
	public synchronized int size()
	{
		return m_count;
	}

	private void search(Node n, Region q, IVisitor v, boolean containsQuery)
	{
		v.visitNode(n);
		for (int i = 0; i < n.entries.size(); i++)
		{
			Entry e = (Entry)n.entries.get(i);
			if (!e.mbr.intersects(q))
				continue;
			if (n.level > 0)
				search(e.child, q, v, containsQuery);
			else if (!containsQuery || e.mbr.contains(q))
				v.visitData(new Data(e));
		}
	}

	private int capacity(Node n)
	{
		return n.level == 0 ? m_leafCapacity : m_indexCapacity;
	}

	private int minFill(Node n)
	{
		// E.g. a capacity of 100 and a fill factor of 0.7 give 70; never below 1.
		return Math.max(1, (int)Math.floor(capacity(n) * m_fillFactor));
	}

	/** Puts an entry into a node at the given level (0: leaf entries), splitting upward as needed. */
	private void insertEntry(Entry e, int level)
	{
		Node n = m_root;
		while (n.level > level)
		{
			Entry best = null;
			double bestGrowth = 0, bestArea = 0;
			for (int i = 0; i < n.entries.size(); i++)
			{
				Entry c = (Entry)n.entries.get(i);
				double area = c.mbr.getArea();
				double growth = c.mbr.combinedRegion(e.mbr).getArea() - area;
				// Picks the child whose region grows least; on equal growth, the smaller region.
				if (best == null || growth < bestGrowth || (growth == bestGrowth && area < bestArea))
				{
					best = c;
					bestGrowth = growth;
					bestArea = area;
				}
			}
			n = best.child;
		}
		n.add(e);
		Node split = null;
		// A node may hold exactly its capacity; it splits only at capacity + 1.
		if (n.entries.size() > capacity(n))
			split = split(n);
		adjustTree(n, split);
	}

	/** Fixes the regions from n up to the root, placing the split-off node beside n. */
	private void adjustTree(Node n, Node split)
	{
		while (n != m_root)
		{
			Node parent = n.parent;
			// The parent's region is recomputed at every level, split or not, so an enlargement
			// reaches the root.
			parent.entryFor(n).mbr = n.mbr();
			Node parentSplit = null;
			if (split != null)
			{
				parent.add(new Entry(split));
				if (parent.entries.size() > capacity(parent))
					parentSplit = split(parent);
			}
			n = parent;
			split = parentSplit;
		}
		if (split != null)
		{
			// A root split is the only place where the tree grows taller.
			Node root = new Node(n.level + 1);
			root.add(new Entry(n));
			root.add(new Entry(split));
			m_root = root;
		}
	}

	/** Quadratic split: n keeps one group, the returned node gets the other. */
	private Node split(Node n)
	{
		List all = new ArrayList(n.entries);
		int min = minFill(n);
		// Capped at half so both groups can reach it: 101 entries with a minimum of 70 give a
		// minimum of 50.
		if (min > all.size() / 2)
			min = all.size() / 2;
		// pick the two seeds that waste most area together
		int s1 = 0, s2 = 1;
		double worst = -Double.MAX_VALUE;
		for (int i = 0; i < all.size(); i++)
			for (int j = i + 1; j < all.size(); j++)
			{
				Region a = ((Entry)all.get(i)).mbr, b = ((Entry)all.get(j)).mbr;
				double d = a.combinedRegion(b).getArea() - a.getArea() - b.getArea();
				if (d > worst)
				{
					worst = d;
					s1 = i;
					s2 = j;
				}
			}
		Entry e1 = (Entry)all.get(s1), e2 = (Entry)all.get(s2);
		// s2 > s1, so s2 is removed first; removing s1 first would shift s2 down by one.
		all.remove(s2);
		all.remove(s1);
		n.entries.clear();
		Node other = new Node(n.level);
		n.add(e1);
		other.add(e2);
		Region r1 = e1.mbr, r2 = e2.mbr;
		while (!all.isEmpty())
		{
			// When the entries left are exactly what a group still needs to reach min, they all go
			// to that group.
			if (n.entries.size() + all.size() == min)
			{
				while (!all.isEmpty()) n.add((Entry)all.remove(0));
				break;
			}
			if (other.entries.size() + all.size() == min)
			{
				while (!all.isEmpty()) other.add((Entry)all.remove(0));
				break;
			}
			// the entry with the strongest preference for one group goes next
			int pick = 0;
			// Starting at -1 ensures an entry is picked even when every difference is 0.
			double bestDiff = -1, g1 = 0, g2 = 0;
			for (int i = 0; i < all.size(); i++)
			{
				Region r = ((Entry)all.get(i)).mbr;
				double d1 = r1.combinedRegion(r).getArea() - r1.getArea();
				double d2 = r2.combinedRegion(r).getArea() - r2.getArea();
				if (Math.abs(d1 - d2) > bestDiff)
				{
					bestDiff = Math.abs(d1 - d2);
					pick = i;
					g1 = d1;
					g2 = d2;
				}
			}
			Entry e = (Entry)all.remove(pick);
			// Ties go to the group that grows less, then to the one with the smaller region, then
			// to the one with fewer entries.
			boolean toFirst = g1 < g2 || (g1 == g2 && (r1.getArea() < r2.getArea()
				|| (r1.getArea() == r2.getArea() && n.entries.size() <= other.entries.size())));
			if (toFirst)
			{
				n.add(e);
				r1 = r1.combinedRegion(e.mbr);
			}
			else
			{
				other.add(e);
				r2 = r2.combinedRegion(e.mbr);
			}
		}
		return other;
	}

	private Node findLeaf(Node n, Region r, int id)
	{
		for (int i = 0; i < n.entries.size(); i++)
		{
			Entry e = (Entry)n.entries.get(i);
			if (n.level == 0)
			{
				if (e.id == id && e.mbr.equals(r))
					return n;
			}
			else if (e.mbr.contains(r))
			{
				Node found = findLeaf(e.child, r, id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** After a removal: drops underfull nodes, reinserts their entries and shrinks the root. */
	private void condenseTree(Node n)
	{
		List orphans = new ArrayList();
		while (n != m_root)
		{
			Node parent = n.parent;
			// An underfull node leaves its parent as a whole; its entries (whole subtrees for
			// index nodes) are reinserted below.
			if (n.entries.size() < minFill(n))
			{
				parent.entries.remove(parent.entryFor(n));
				orphans.add(n);
			}
			else
				parent.entryFor(n).mbr = n.mbr();
			n = parent;
		}
		for (int i = 0; i < orphans.size(); i++)
		{
			Node o = (Node)orphans.get(i);
			for (int j = 0; j < o.entries.size(); j++)
				insertEntry((Entry)o.entries.get(j), o.level);
		}
		// An index root with a single child is replaced by that child, so the tree gets one level
		// lower.
		while (m_root.level > 0 && m_root.entries.size() == 1)
		{
			m_root = ((Entry)m_root.entries.get(0)).child;
			m_root.parent = null;
		}
		if (m_root.level > 0 && m_root.entries.isEmpty())
			m_root = new Node(0);
	}

	/** An entry of a node: a child node, or (in a leaf) an id and the page of its bytes. */
	private static class Entry
	{
		Entry(Region mbr, int id, int page)
		{
			this.mbr = mbr;
			this.id = id;
			this.page = page;
		}

		Entry(Node child)
		{
			this.mbr = child.mbr();
			this.child = child;
			// An index entry carries the child node's id and never has a page.
			this.id = child.id;
			this.page = -1;
		}

		Region mbr;
		Node child;
		int id;
		int page;
	}

	private class Node implements INode
	{
		Node(int level)
		{
			this.level = level;
			// Node ids come from one counter per tree and are never reused.
			this.id = m_nextNodeId++;
		}

		void add(Entry e)
		{
			entries.add(e);
			if (e.child != null)
				e.child.parent = this;
		}

		Entry entryFor(Node child)
		{
			for (int i = 0; i < entries.size(); i++)
				if (((Entry)entries.get(i)).child == child)
					return (Entry)entries.get(i);
			throw new IllegalStateException("RTree: child not found in its parent");
		}

		Region mbr()
		{
			Region r = null;
			for (int i = 0; i < entries.size(); i++)
			{
				Region c = ((Entry)entries.get(i)).mbr;
				r = (r == null) ? new Region(c) : r.combinedRegion(c);
			}
			if (r == null)
			{
				// An empty node reports a zero region at the origin in every dimension.
				double[] z = new double[m_dimension];
				r = new Region(z, z);
			}
			return r;
		}

		public int getIdentifier() { return id; }
		public IShape getShape() { return mbr(); }
		public int getChildrenCount() { return entries.size(); }
		public int getLevel() { return level; }
		public boolean isLeaf() { return level == 0; }

		final int level;
		final int id;
		Node parent;
		List entries = new ArrayList();
	}

	private class Data implements IData
	{
		Data(Entry e)
		{
			m_entry = e;
		}

		public int getIdentifier() { return m_entry.id; }
		public IShape getShape() { return new Region(m_entry.mbr); }
		public byte[] getData()
		{
			// The bytes are loaded from the storage manager on every call.
			return m_entry.page == -1 ? null : m_storageManager.loadByteArray(m_entry.page);
		}

		private final Entry m_entry;
	}

	private final IStorageManager m_storageManager;
	private final int m_indexCapacity;
	private final int m_leafCapacity;
	private final int m_dimension;
	private final double m_fillFactor;
	private Node m_root;
	private int m_count = 0;
	private int m_nextNodeId = 0;
}
