package nlk.util.storableEvents;

import java.util.Vector;

import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;

/**
 * Nodes were merged into one ("501"): the ids of the nodes merged, and a copy of the node they
 * were merged into.
 */
public class EntityMergedAction extends Action
{
	public EntityMergedAction(String actionId, String clientUserName, Vector vNodeIds, GraphicalEntity geMergedInto)
	{
		super(actionId, clientUserName);
		// The merged nodes are kept by id, the node they became as a whole entity.
		_vEntities = vNodeIds;
		_ge = geMergedInto;
	}

	/** @return the id of the node the others were merged into */
	public ObjectId getGraphicalEntityId()
	{
		// Null when no merged node was given.
		return (_ge == null) ? null : _ge.getId();
	}

	public GraphicalEntity getGraphicalEntity()
	{
		return _ge;
	}

	protected GraphicalEntity _ge;
	static final private long serialVersionUID = 1L;
}
