package nlk.util.storableEvents;

import java.util.Vector;

import nlk.base.ObjectId;

/**
 * A change of a big node: its expanded state ("401"), or nodes added to it ("402") or taken out
 * of it ("403"), kept by id.
 */
public class BigNodeAction extends Action
{
	/**
	 * @param nodeId the big node (may be null when it is not known)
	 * @param vNodeIds the ids of the nodes added or taken out
	 */
	public BigNodeAction(String actionId, String clientUserName, ObjectId nodeId, Vector vNodeIds)
	{
		super(actionId, clientUserName);
		_nodeId = nodeId;
		// The ids go in the list inherited from Action; _bExpanded keeps its default false, so
		// isNodeExpanded says nothing for nodes added or taken out.
		_vEntities = vNodeIds;
	}

	/**
	 * @param bExpanded whether the big node is now expanded
	 */
	public BigNodeAction(String actionId, String clientUserName, ObjectId nodeId, boolean bExpanded)
	{
		super(actionId, clientUserName);
		_nodeId = nodeId;
		// Here the node list is left unset.
		_bExpanded = bExpanded;
	}

	public ObjectId getNodeId()
	{
		return _nodeId;
	}

	public boolean isNodeExpanded()
	{
		return _bExpanded;
	}

	protected ObjectId _nodeId;
	protected boolean _bExpanded = false;
	static final private long serialVersionUID = 1L;
}
