package us.quadenia.ds.spatialIndex.spatialindex;

/**
 * Keeps pages of bytes by id.
 */
public interface IStorageManager
{
	/** A page id that asks storeByteArray for a new page. */
	public static final int NewPage = -1;

	public byte[] loadByteArray(final int id);

	/** @return the id of the page written (a new one when id is NewPage) */
	public int storeByteArray(final int id, final byte[] data);

	/**
	 * Frees the page under id.
	 */
	public void deleteByteArray(final int id);
}
