package nlk.util.storableEvents;

import java.util.Vector;

/**
 * Entities were selected ("601"); the entities are kept by id.
 */
public class EntitySelectedAction extends Action
{
	public EntitySelectedAction(String actionId, String clientUserName, Vector vEntityIds)
	{
		super(actionId, clientUserName);
		// Only ids are stored, in the list inherited from Action.
		_vEntities = vEntityIds;
	}

	static final private long serialVersionUID = 1L;
}
