package us.quadenia.ds.spatialIndex.spatialindex;

/**
 * Told of each node a query goes through and each entry it finds.
 */
public interface IVisitor
{
	/**
	 * Called for each node the query goes through.
	 */
	public void visitNode(final INode n);

	/**
	 * Called for each entry the query finds.
	 */
	public void visitData(final IData d);
}
