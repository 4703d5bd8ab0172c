package nlk.util.storableEvents;

import java.util.Vector;

/**
 * Entities were deselected ("602"); the entities are kept by id.
 */
public class EntityDeselectedAction extends Action
{
	public EntityDeselectedAction(String actionId, String clientUserName, Vector vEntityIds)
	{
		super(actionId, clientUserName);
		// Only ids are stored, in the list inherited from Action.
		_vEntities = vEntityIds;
	}

	static final private long serialVersionUID = 1L;
}
