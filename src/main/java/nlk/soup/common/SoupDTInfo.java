/*
 * Holds the server, project and resource ids of a claim's discussion thread; equality and hashing
 * use the thread resource id alone.
 */
package nlk.soup.common;

import java.io.Serializable;
import nlk.base.ObjectId;

/**
 * The discussion thread attached to a claim of a soup: where it is stored.
 */
public class SoupDTInfo implements Serializable
{
	public SoupDTInfo(ObjectId serverId, ObjectId projectId, ObjectId dtResId)
	{
		_serverId = serverId;
		_projectId = projectId;
		_dtResId = dtResId;
	}

	public ObjectId getServerId()
	{
		return _serverId;
	}

	public ObjectId getProjectId()
	{
		return _projectId;
	}

	public ObjectId getDTResId()
	{
		return _dtResId;
	}

	public boolean equals(Object o)
	{
		// An info whose thread id is null equals no info, itself included; the server and project
		// ids never affect the result.
		return (o instanceof SoupDTInfo) && _dtResId != null && _dtResId.equals(((SoupDTInfo)o)._dtResId);
	}

	public int hashCode()
	{
		return _dtResId == null ? 0 : _dtResId.hashCode();
	}

	private final ObjectId _serverId;
	private final ObjectId _projectId;
	private final ObjectId _dtResId;
	private static final long serialVersionUID = 1L;
}
