package nlk.util.storableEvents;

import java.util.Vector;

/**
 * Entities were deleted from the map ("002"); the entities are kept by id.
 */
public class EntityDeletedAction extends Action
{
	public EntityDeletedAction(String actionId, String clientUserName, Vector vEntityIds)
	{
		super(actionId, clientUserName);
		// Only ids are stored; the deleted entities themselves are not kept.
		_vEntities = vEntityIds;
	}

	static final private long serialVersionUID = 1L;
}
