package us.quadenia.ds.spatialIndex.spatialindex;

/**
 * A shape in n dimensions that the spatial index can compare with its node regions.
 */
public interface IShape
{
	/**
	 * Whether the shapes share at least one point.
	 */
	public boolean intersects(IShape s);

	/**
	 * Whether s lies wholly within this shape.
	 */
	public boolean contains(IShape s);

	/** @return the smallest region holding the shape */
	public Region getMBR();

	/**
	 * Number of coordinates of the shape.
	 */
	public int getDimension();
}
