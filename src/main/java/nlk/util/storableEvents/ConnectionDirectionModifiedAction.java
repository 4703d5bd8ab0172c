package nlk.util.storableEvents;

import nlk.base.ObjectId;

/**
 * The direction of a connection changed: set one or both ways ("701", with the value), or
 * reversed ("702").
 */
public class ConnectionDirectionModifiedAction extends Action
{
	public ConnectionDirectionModifiedAction(String actionId, String clientUserName, ObjectId entityId)
	{
		super(actionId, clientUserName);
		// The direction value is not a constructor argument; it is set on _biDirectionalValue,
		// which stays false until then.
		_entityId = entityId;
	}

	public ObjectId getEntityId()
	{
		return _entityId;
	}

	/** Whether the connection goes both ways (for "701"). */
	public boolean _biDirectionalValue = false;

	protected ObjectId _entityId;
	static final private long serialVersionUID = 1L;
}
