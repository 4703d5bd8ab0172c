package us.quadenia.ds.spatialIndex;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import us.quadenia.ds.spatialIndex.rtree.RTree;
import us.quadenia.ds.spatialIndex.spatialindex.IData;
import us.quadenia.ds.spatialIndex.spatialindex.INode;
import us.quadenia.ds.spatialIndex.spatialindex.IVisitor;
import us.quadenia.ds.spatialIndex.spatialindex.Point;
import us.quadenia.ds.spatialIndex.spatialindex.Region;
import us.quadenia.ds.spatialIndex.storagemanager.MemoryStorageManager;
import us.quadenia.ds.spatialIndex.storagemanager.PropertySet;

/**
 *<br>Purpose:</br>
 *   <br>To make a 2D RTree easier to use.</br>
 *<br>Description:</br> 
 *   <br>This will provide a more simple implementation of the 
 *		RTree class to re-use it and get tested.</br>
 */
public class Simple2DRTree
{
	/**
	 * @param fillFactor - fill factor of the tree nodes
	 * @param initialCapacity - capacity of the index and leaf nodes
	*/
	public Simple2DRTree(float fillFactor, int initialCapacity)
	{
		// Everything is in the properties
		PropertySet ps = new PropertySet();
		
		// Every setting goes through the PropertySet before the RTree is built, and capacity is
		// applied to index nodes, leaf nodes and the near-minimum-overlap factor alike.
		ps.setProperty("TreeVariant",new Integer(2));
		ps.setProperty("FillFactor",new Double(fillFactor));
		ps.setProperty("IndexCapacity",new Integer(initialCapacity));
		ps.setProperty("LeafCapacity",new Integer(initialCapacity));
		ps.setProperty("NearMinimumOverlapFactor",new Integer(initialCapacity));
		ps.setProperty("SplitDistributionFactor",new Double(0.40f));
		ps.setProperty("ReinsertFactor",new Double(0.40f));
		ps.setProperty("Dimension",new Integer(2)); // 2-D
		
		// For now memory storage only...
		MemoryStorageManager manager = new MemoryStorageManager();
		tree = new RTree(ps,manager);
	}
	
	/**
	 * 
	 * insert an object into the spatial Index 
	 * @param v the object to be inserted
	 * @param boundary specfies the origins and dimensions of the object
	 */
	public void insert(Object v,Rectangle2D boundary)
	{
		// A null object or boundary is ignored without error.
		if ((v != null) && (boundary != null))
		{
			// We keep both references... at least for now!!!
			Region r = new Region(new double[]{(float)boundary.getX(),(float)boundary.getY()},new double[]{(float)(boundary.getX()+boundary.getWidth()),(float)(boundary.getY()+boundary.getHeight())});
			
			// But I can't use them as keys, I have to make Integers :-(((
			Integer i = new Integer(v.hashCode());
			Region old = (Region)htRegions.get(i);
			if (old != null)
			{
				tree.deleteData(old,i.intValue());
			}
			htObjects.put(i,v);
			htRegions.put(i,r);					
			
			// The id passed to the tree is v.hashCode(), the same key used in both tables; two
			// objects with equal hash codes share one key, so the later insert replaces the
			// earlier one in the tables.
			tree.insertData(null,r,i.intValue());
		}
	}

	/**
	 * Returns at once when v is not stored, checked by a linear scan of htObjects values; delete
	 * of null has no effect.
	 */
	public void delete(Object v)
	{
		// Immediate end
		if ((v == null) || (htObjects.containsValue(v) == false))
		{
			return;
		}
		
		// Remember this needs to be synchronized!!!
		synchronized(this)
		{
			// Lookup is by hashCode, so an object whose hash code changed after insert will not be
			// found here.
			Integer i = new Integer(v.hashCode());

			// Where is the value...
			if (htObjects.get(i) == v)
			{
				// Dump it from the index
				htObjects.remove(i);

				// Where is it???
				Region r = (Region)htRegions.remove(i);

				
				// The region stored at insert time is needed because the tree deletes by region
				// plus id.
				if (r != null)
				{
					// I found it!!!
					if (tree.deleteData(r,i.intValue()) == false)
					{
						System.out.println("@@@@@@@@@@>>>>>>>>>>>> Interesting deleteData returned false."); 						
					}
				}
				else
				{
					System.out.println("@@@@@@@@@@>>>>>>>>>>>> Not good, I did not find the Region in the ht to remove it from the RTree.");					
				}
			}
			else
			{
				System.out.println("@@@@@@@@@@>>>>>>>>>>>> Not good, The hashCode does not match.");
			}
		}		
	}
	
	/**
	 * reinster an object (to pick up the new region data from the object) 
	 *
	 */
	public void reinsert(Object v,Rectangle2D boundary)
	{
		// Delete first so the tree holds only the new region for this id.
		delete(v);
		insert(v,boundary);			
	}

	public class QueryResults implements IVisitor
	{		
		public Vector		_v = new Vector(11);
		
		public QueryResults()
		{
		}
		
		public void visitNode(final INode n)
		{
		}
		
		public void visitData(final IData d)
		{
			// The tree hands back only the integer id; results come from htObjects, so an id with
			// no table entry is skipped.
			Object tmp = htObjects.get(new Integer(d.getIdentifier()));
			
			if (tmp != null)
			{
				_v.add(tmp);
			}
		}
	}

	/**
	 * method to locate objects that contain
	 * the given point
	 */
	public Vector containsPoint(Point2D p)
	{
		Vector result = null;
		
		// A null point gives an empty Vector, never null.
		if (p == null)
		{
			result = new Vector();
		}
		else
		{
			Point p2 = new Point(new double[]{p.getX(),p.getY()});
			QueryResults visitor = new QueryResults();
			tree.pointLocationQuery(p2,visitor);
			result = visitor._v;
		}
		
		return result;
	}
	
	/** 
	 * method to locate objects that 
	 * intersect the specified boundary 
	 */
	public Vector intersection(Rectangle2D boundary)
	{
		Vector result = new Vector();
		
		if (boundary != null)
		{
			// Coordinates go through float like insert, so query and stored regions round the same
			// way.
			Region r = new Region(new double[]{(float)boundary.getX(),(float)boundary.getY()},new double[]{(float)(boundary.getX() + boundary.getWidth()),(float)(boundary.getY() + boundary.getHeight())});
			QueryResults qr = new QueryResults();
			tree.intersectionQuery(r,qr);
			result = qr._v;
		}
		
		return result;
	}

	// Caching for that extra umph !!! 
	protected Hashtable	htObjects = new Hashtable(11);
	protected Hashtable	htRegions = new Hashtable(11);
	
	// Keep a reference...
	protected RTree		tree = null;
}
