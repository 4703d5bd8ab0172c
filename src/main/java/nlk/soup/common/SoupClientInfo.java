package nlk.soup.common;

import java.io.Serializable;

/**
 * What the soup service tells a map that joins a soup: the soup's state and the index in the
 * soup's modification history it is at.
 */
public class SoupClientInfo implements Serializable
{
	public SoupClientInfo(SoupInfo soupInfo, int soupModificationHistoryIndex)
	{
		_soupInfo = soupInfo;
		// The point in the soup's modification history that soupInfo reflects.
		_historyIndex = soupModificationHistoryIndex;
	}

	public SoupInfo getSoupInfo()
	{
		return _soupInfo;
	}

	public int getSoupModificationHistoryIndex()
	{
		return _historyIndex;
	}

	private final SoupInfo _soupInfo;
	private final int _historyIndex;
	private static final long serialVersionUID = 1L;
}
