package nlk.synCollab.messages;

import java.io.Serializable;
import nlk.base.ObjectId;

/**
 * A collaboration service's request to a client that holds the lock on a map: another client
 * asks to collaborate on it.
 */
public class CollaborationRequestFromServiceMessage implements Serializable
{
	/**
	 * @param requestId             the service's id of the request; the answer carries it back
	 * @param cmapResId             the map asked for
	 * @param mapName               the map's name, shown to the user
	 * @param requestingClientId    the client that asks
	 * @param requestingClientName  the name of its user
	 */
	public CollaborationRequestFromServiceMessage(String requestId, ObjectId cmapResId, String mapName,
	                                              ObjectId requestingClientId, String requestingClientName)
	{
		// The whole object travels inside a REQUEST_FROM_SERVICE message under "request", so every
		// field must be serializable. All fields are fixed at construction.
		_requestId = requestId;
		_cmapResId = cmapResId;
		_mapName = mapName;
		_requestingClientId = requestingClientId;
		_requestingClientName = requestingClientName;
	}

	public String getRequestId()
	{
		return _requestId;
	}

	public ObjectId getCmapResId()
	{
		return _cmapResId;
	}

	public String getMapName()
	{
		return _mapName;
	}

	public ObjectId getRequestingClientId()
	{
		return _requestingClientId;
	}

	public String getRequestingClientName()
	{
		return _requestingClientName;
	}

	private final String _requestId;
	private final ObjectId _cmapResId;
	private final String _mapName;
	private final ObjectId _requestingClientId;
	private final String _requestingClientName;
}
