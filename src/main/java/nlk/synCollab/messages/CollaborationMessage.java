package nlk.synCollab.messages;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A message between a CollaborationClient and a collaboration service: its type and its named
 * values. Messages travel as serialized objects over the client's connection to the service.
 */
public class CollaborationMessage implements Serializable
{
	/** client to service: version, clientId, clientName. Service answers VERSION_CHECK with code. */
	public static final String HELLO = "hello";
	public static final String VERSION_CHECK = "versionCheck";
	/** client to service: cmapResId, mapName, clientId, clientName (the lock is held by another). */
	public static final String REQUEST = "request";
	/** service to lock holder: request (a CollaborationRequestFromServiceMessage). */
	public static final String REQUEST_FROM_SERVICE = "requestFromService";
	/** lock holder to service: requestId, userId, response. */
	public static final String RESPONSE = "response";
	/** client to service: the lock holder waits here for requests on cmapResId. */
	public static final String LISTEN = "listen";
	/** service to both: the session started; cmapResId, sessionMasterId. */
	public static final String SESSION_STARTED = "sessionStarted";
	/** service to requester: denied, userId. */
	public static final String DENIED = "denied";
	/** both ways: packet (a Packet), clientId. */
	public static final String ACTION = "action";
	/** both ways: clientName, text. */
	public static final String CHAT = "chat";
	/** both ways: the sender leaves the session; clientName. */
	public static final String LEAVE = "leave";

	public CollaborationMessage(String type)
	{
		_type = type;
	}

	public String getType()
	{
		return _type;
	}

	public CollaborationMessage put(String key, Object value)
	{
		// A null value is not stored, because Hashtable rejects null. get then returns null for
		// it, just as for a missing key. put returns this so that calls chain.
		if (value != null)
			_values.put(key, value);
		return this;
	}

	public Object get(String key)
	{
		return _values.get(key);
	}

	public String getString(String key)
	{
		Object o = _values.get(key);
		// The value's toString is returned, so an Integer 4 gives "4". null is returned when the
		// key is absent.
		return o == null ? null : o.toString();
	}

	public String toString()
	{
		// Only the keys are shown, not the values.
		return "CollaborationMessage[" + _type + " " + _values.keySet() + "]";
	}

	private final String _type;
	/**
	 * Every value must be Serializable, or writing the message to the stream fails.
	 */
	private final Hashtable _values = new Hashtable();
}
