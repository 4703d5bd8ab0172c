package nlk.util.storableEvents;

import java.util.Vector;

/**
 * Entities were added to the map ("001"); the entities are kept (as copies that refer to others
 * by id when made so), with whether they are transient.
 */
public class EntityAddedAction extends Action
{
	public EntityAddedAction(String actionId, String clientUserName, Vector vEntities, boolean bTransient)
	{
		super(actionId, clientUserName);
		// The entities go in the list inherited from Action, as whole entities here rather than
		// the ids other actions keep.
		_vEntities = vEntities;
		_bTransient = bTransient;
	}

	/** @return whether the entities were added as transient (not saved with the map) */
	public boolean getTransientValue()
	{
		return _bTransient;
	}

	protected boolean _bTransient;
	static final private long serialVersionUID = 1L;
}
