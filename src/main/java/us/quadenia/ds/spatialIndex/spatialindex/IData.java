package us.quadenia.ds.spatialIndex.spatialindex;

/**
 * An entry stored in the index: its id, its shape and the bytes stored with it.
 */
public interface IData
{
	/**
	 * Unique among the entries of one index.
	 */
	public int getIdentifier();

	/**
	 * The index places the entry by this shape.
	 */
	public IShape getShape();

	/**
	 * The bytes stored with the entry.
	 */
	public byte[] getData();
}
