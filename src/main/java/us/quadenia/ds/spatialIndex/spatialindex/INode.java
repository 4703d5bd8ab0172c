package us.quadenia.ds.spatialIndex.spatialindex;

/**
 * A node of the index met during a query.
 */
public interface INode
{
	/**
	 * Unique among the nodes of one index.
	 */
	public int getIdentifier();

	/**
	 * The region the node covers.
	 */
	public IShape getShape();

	/**
	 * Entries or child nodes held by this node.
	 */
	public int getChildrenCount();

	public int getLevel();

	public boolean isLeaf();
}
