package nlk.util.storableEvents;

import nlk.base.GraphicalEntity;

/**
 * A control point of an entity was moved ("301"), removed ("302") or added ("303").
 */
public class ControlPointAction extends Action
{
	/**
	 * @param iCtrlPt the index of the control point
	 * @param iNodeConnectionPt the connection point of the node an end was moved to (-1: none)
	 * @param x the point's new x
	 * @param y the point's new y
	 * @param ge the entity
	 */
	public ControlPointAction(String actionId, String clientUserName, int iCtrlPt, int iNodeConnectionPt, int x, int y, GraphicalEntity ge)
	{
		super(actionId, clientUserName);
		_iCtrlPt = iCtrlPt;
		_iNodeConnectionPt = iNodeConnectionPt;
		// x and y are stored for every kind, removal included, since one constructor serves all
		// three.
		_x = x;
		_y = y;
		// Unlike most actions here, the entity is stored as the object itself, not by its id.
		_ge = ge;
	}

	public int getCtrlPt() { return _iCtrlPt; }
	public int getNodeConnectionPt() { return _iNodeConnectionPt; }
	public int getX() { return _x; }
	public int getY() { return _y; }
	public GraphicalEntity getGraphicalEntity() { return _ge; }

	protected int _iCtrlPt;
	protected int _iNodeConnectionPt;
	protected int _x;
	protected int _y;
	protected GraphicalEntity _ge;
	static final private long serialVersionUID = 1L;
}
