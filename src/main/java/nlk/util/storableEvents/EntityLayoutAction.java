/*
 * Holds one layout change of the map as three before and after pairs of vectors: canvas
 * information, nodes and edges. The constructor passes the id and user name to Action and stores
 * each vector as given, and each getter returns its field unchanged.
 */
package nlk.util.storableEvents;

import java.util.Vector;

/**
 * The map was laid out again ("201"): the canvas, node and connection information before and
 * after.
 */
public class EntityLayoutAction extends Action
{
	/**
	 * The vectors are not copied, so changing one after the action is built also changes what the
	 * matching getter returns; null is accepted for any of them.
	 */
	public EntityLayoutAction(String actionId, String clientUserName, Vector prevCanvasInfo, Vector newCanvasInfo,
		Vector prevNodes, Vector newNodes, Vector prevEdges, Vector newEdges)
	{
		super(actionId, clientUserName);
		_prevCanvasInfo = prevCanvasInfo;
		_newCanvasInfo = newCanvasInfo;
		_prevNodes = prevNodes;
		_newNodes = newNodes;
		_prevEdges = prevEdges;
		_newEdges = newEdges;
	}

	public Vector getPrevCanvasInfo() { return _prevCanvasInfo; }
	public Vector getNewCanvasInfo() { return _newCanvasInfo; }
	public Vector getPrevNodes() { return _prevNodes; }
	public Vector getNewNodes() { return _newNodes; }
	public Vector getPrevEdges() { return _prevEdges; }
	public Vector getNewEdges() { return _newEdges; }

	protected Vector _prevCanvasInfo;
	protected Vector _newCanvasInfo;
	protected Vector _prevNodes;
	protected Vector _newNodes;
	protected Vector _prevEdges;
	protected Vector _newEdges;
	static final private long serialVersionUID = 1L;
}
