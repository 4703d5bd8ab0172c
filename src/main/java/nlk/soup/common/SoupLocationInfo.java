/*
 * Holds the three ids that locate a soup, which are fixed at construction. Two locations are equal
 * when their server ids and soup resource ids match, and the hash is built only from the resource
 * id.
 */
package nlk.soup.common;

import java.io.Serializable;
import nlk.base.ObjectId;

/**
 * Where a soup is stored: its server, folder and resource id.
 */
public class SoupLocationInfo implements Serializable
{
	public SoupLocationInfo(ObjectId serverId, ObjectId folderId, ObjectId soupResId)
	{
		_serverId = serverId;
		_folderId = folderId;
		_soupResId = soupResId;
	}

	public ObjectId getServerId()
	{
		return _serverId;
	}

	public ObjectId getFolderId()
	{
		return _folderId;
	}

	public ObjectId getSoupResId()
	{
		return _soupResId;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof SoupLocationInfo))
			return false;
		SoupLocationInfo l = (SoupLocationInfo)o;
		// The folder id is not compared, so two locations that differ only in folder are equal;
		// either id may be null, and eq treats two nulls as a match.
		return eq(_serverId, l._serverId) && eq(_soupResId, l._soupResId);
	}

	private static boolean eq(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode()
	{
		// Hashing only the resource id keeps equal objects at equal hashes, because equals
		// requires equal resource ids; a null resource id hashes to 0.
		return _soupResId == null ? 0 : _soupResId.hashCode();
	}

	private final ObjectId _serverId;
	private final ObjectId _folderId;
	private final ObjectId _soupResId;
	private static final long serialVersionUID = 1L;
}
