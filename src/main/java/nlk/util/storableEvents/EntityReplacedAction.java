/*
 * Keeps the ids of an entity and of the entity that replaced it, for storing and replaying.
 */
package nlk.util.storableEvents;

import nlk.base.ObjectId;

/**
 * An entity was replaced by another ("501").
 */
public class EntityReplacedAction extends Action
{
	/**
	 * Neither id is checked, so either may be null.
	 */
	public EntityReplacedAction(String actionId, String clientUserName, ObjectId oldEntityId, ObjectId newEntityId)
	{
		super(actionId, clientUserName);
		_oldEntityId = oldEntityId;
		_newEntityId = newEntityId;
	}

	public ObjectId getOldEntityId() { return _oldEntityId; }
	public ObjectId getNewEntityId() { return _newEntityId; }

	protected ObjectId _oldEntityId;
	protected ObjectId _newEntityId;
	static final private long serialVersionUID = 1L;
}
