/*
 * Keeps byte pages in a map by id, copying bytes in and out so callers never share the stored
 * arrays; freed ids are handed out again before new ones.
 */
package us.quadenia.ds.spatialIndex.storagemanager;

import java.util.ArrayList;
import java.util.HashMap;
import us.quadenia.ds.spatialIndex.spatialindex.IStorageManager;

/**
 * Keeps the pages in memory; ids of deleted pages are used again.
 */
public class MemoryStorageManager implements IStorageManager
{
	public byte[] loadByteArray(final int id)
	{
		byte[] b = (byte[])m_pages.get(new Integer(id));
		if (b == null)
			throw new IllegalArgumentException("MemoryStorageManager: no page " + id);
		return b.clone();
	}

	public int storeByteArray(final int id, final byte[] data)
	{
		int page = id;
		if (id == NewPage)
		{
			// The most recently freed id is reused first; e.g. after deleting pages 2 then 5, the
			// next new page gets 5.
			page = m_emptyPages.isEmpty() ? m_nextPage++ : ((Integer)m_emptyPages.remove(m_emptyPages.size() - 1)).intValue();
		}
		else if (!m_pages.containsKey(new Integer(id)))
			throw new IllegalArgumentException("MemoryStorageManager: no page " + id);
		// A null array is kept as an empty one.
		m_pages.put(new Integer(page), data == null ? new byte[0] : data.clone());
		return page;
	}

	public void deleteByteArray(final int id)
	{
		if (m_pages.remove(new Integer(id)) == null)
			throw new IllegalArgumentException("MemoryStorageManager: no page " + id);
		m_emptyPages.add(new Integer(id));
	}

	private HashMap m_pages = new HashMap();
	private ArrayList m_emptyPages = new ArrayList();
	private int m_nextPage = 0;
}
