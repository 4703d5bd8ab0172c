package nlk.util.storableEvents;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapAddEntityCtrlPtEvt;
import nlk.event.cmap.CMapAddEntityEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyConnectionCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapModifyEntityStylesEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapRemoveEntityCtrlPtEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapReplaceEntityEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapSetBidirectionalValueEvt;

/**
 * A change of a map in a storable form (for the map's history and for collaboration): what was
 * done (the action id, a code such as "001" for an addition), who did it, the id of the event
 * that did it, and the actions that undo it. Entities are kept by id where the action says so.
 * Further values may be added with addField.
 */
public abstract class Action implements Serializable
{
	protected Action(String actionId, String clientUserName)
	{
		_actionId = actionId;
		_clientUserName = clientUserName;
	}

	/** @return the code of what was done */
	public String getActionId()
	{
		return _actionId;
	}

	/** @return the name of the user who did it */
	public String getClientUserName()
	{
		return _clientUserName;
	}

	/** @return the action id of the CMap event that did it (shared by the steps of one action) */
	public ObjectId getEventId()
	{
		return _eventId;
	}

	public void setEventId(ObjectId id)
	{
		_eventId = id;
	}

	/** @return the entities (or their ids) the action is about; empty when it has none */
	public Vector getVectorOfEntities()
	{
		// When the action has no entities, a new empty vector is returned, and adding to it
		// doesn't change the action.
		return (_vEntities == null) ? new Vector() : _vEntities;
	}

	/** @return the actions that undo this one, or null */
	public Vector getUndoActions()
	{
		return _vUndoActions;
	}

	/**
	 * Keeps the undo requests of the change as actions. Requests of kinds that no action stands
	 * for are left out.
	 *
	 * @param undoEvents the CMap requests that undo the change
	 * @param handler the handler the action is made for
	 */
	public void setUndoActions(Vector undoEvents, StorableEventHandler handler)
	{
		if (undoEvents == null)
		{
			_vUndoActions = null;
			return;
		}
		Vector v = new Vector();
		for (int i = 0; i < undoEvents.size(); i++)
		{
			Object o = undoEvents.elementAt(i);
			// Items that aren't CMap requests are skipped.
			if (!(o instanceof CMapEvt))
				continue;
			// Undo actions carry the user of this action.
			Action a = actionFor((CMapEvt)o, _clientUserName);
			if (a != null)
			{
				// Each undo action keeps the id of its own request, not the id of this action.
				a.setEventId(((CMapEvt)o)._actionId);
				v.addElement(a);
			}
		}
		// A null list gives null undo actions. A list with no usable request gives an empty
		// vector.
		_vUndoActions = v;
	}

	/**
	 * @return the action that does what the request asks, or null for a request no action stands
	 *         for
	 */
	public static Action actionFor(CMapEvt evt, String user)
	{
		// Subkinds are tested before their base kinds. Within a branch, the vector or add/remove
		// form is checked first. The vector-location test also comes before the single-entity one,
		// so a request matching both gets 103.
		if (evt instanceof CMapAddEntityEvt)
		{
			Vector v = new Vector();
			// An addition keeps the entities themselves, while a deletion keeps only their ids.
			// Either may end up with an empty vector.
			if (evt instanceof CMapAddVectorOfEntitiesEvt && ((CMapAddVectorOfEntitiesEvt)evt)._vEntities != null)
				v.addAll(((CMapAddVectorOfEntitiesEvt)evt)._vEntities);
			else if (((CMapAddEntityEvt)evt)._ge != null)
				v.addElement(((CMapAddEntityEvt)evt)._ge);
			return new EntityAddedAction("001", user, v, ((CMapAddEntityEvt)evt)._bTransient);
		}
		if (evt instanceof CMapDeleteEntityEvt)
		{
			Vector v = new Vector();
			if (evt instanceof CMapDeleteVectorOfEntitiesEvt && ((CMapDeleteVectorOfEntitiesEvt)evt)._vEntities != null)
				v.addAll(idsOf(((CMapDeleteVectorOfEntitiesEvt)evt)._vEntities));
			else if (((CMapDeleteEntityEvt)evt)._ge != null)
				v.addElement(((CMapDeleteEntityEvt)evt)._ge.getId());
			return new EntityDeletedAction("002", user, v);
		}
		if (evt instanceof CMapModifyEntityTextEvt)
		{
			CMapModifyEntityTextEvt e = (CMapModifyEntityTextEvt)evt;
			return new EntityModifiedAction("101", user, idOf(e._ge), e._text,
				e._localStyles == null ? null : new nlk.base.ExtVector(e._localStyles));
		}
		if (evt instanceof CMapModifyVectorOfEntitiesLocationEvt)
		{
			CMapModifyVectorOfEntitiesLocationEvt e = (CMapModifyVectorOfEntitiesLocationEvt)evt;
			// Missing point values become an empty vector.
			return new EntityModifiedAction("103", user, idsOf(e._vEntities), e._vExtPointValues == null ? new Vector() : new Vector(e._vExtPointValues));
		}
		if (evt instanceof CMapModifyEntityLocationEvt)
		{
			CMapModifyEntityLocationEvt e = (CMapModifyEntityLocationEvt)evt;
			return new EntityModifiedAction("104", user, idOf(e._ge), e._x, e._y);
		}
		if (evt instanceof CMapModifyEntityStylesEvt)
		{
			CMapModifyEntityStylesEvt e = (CMapModifyEntityStylesEvt)evt;
			// Adding styles gives 607, removing styles gives 606, and any other style change gives
			// 102.
			String code = (evt instanceof CMapAddStylesEvt) ? "607" : (evt instanceof CMapRemoveStylesEvt) ? "606" : "102";
			return new EntityModifiedAction(code, user, idOf(e._ge), e._bModifyDefault, e._styles);
		}
		if (evt instanceof CMapModifyEntityCtrlPtEvt)
		{
			CMapModifyEntityCtrlPtEvt e = (CMapModifyEntityCtrlPtEvt)evt;
			if (evt instanceof CMapAddEntityCtrlPtEvt)
				return new ControlPointAction("303", user, e._ctrlPt, -1, e._x, e._y, e._ge);
			if (evt instanceof CMapRemoveEntityCtrlPtEvt)
				return new ControlPointAction("302", user, e._ctrlPt, -1, e._x, e._y, e._ge);
			int iNodePt = (evt instanceof CMapModifyConnectionCtrlPtLocationEvt) ? ((CMapModifyConnectionCtrlPtLocationEvt)evt)._NodeConnectionPt : -1;
			return new ControlPointAction("301", user, e._ctrlPt, iNodePt, e._x, e._y, e._ge);
		}
		if (evt instanceof CMapReverseConnectionDirectionEvt)
			return new ConnectionDirectionModifiedAction("702", user, idOf(((CMapReverseConnectionDirectionEvt)evt)._ge));
		if (evt instanceof CMapSetBidirectionalValueEvt)
		{
			CMapSetBidirectionalValueEvt e = (CMapSetBidirectionalValueEvt)evt;
			// Setting the bidirectional value gives 701, while a plain reversal gives 702.
			ConnectionDirectionModifiedAction a = new ConnectionDirectionModifiedAction("701", user, idOf(e._ge));
			a._biDirectionalValue = e._bidirectional;
			return a;
		}
		if (evt instanceof CMapReplaceEntityEvt)
		{
			CMapReplaceEntityEvt e = (CMapReplaceEntityEvt)evt;
			return new EntityReplacedAction("501", user, idOf(e._ge), idOf(e._geNew));
		}
		if (evt instanceof CMapReplaceVisibleMapEvt)
			return new ReplaceCMapAction("800", user, ((CMapReplaceVisibleMapEvt)evt)._cmap);
		// A request of any other kind gives null, and setUndoActions drops it.
		return null;
	}

	protected static ObjectId idOf(GraphicalEntity ge)
	{
		return (ge == null) ? null : ge.getId();
	}

	protected static Vector idsOf(Vector v)
	{
		Vector ids = new Vector();
		if (v == null)
			return ids;
		for (int i = 0; i < v.size(); i++)
		{
			Object o = v.elementAt(i);
			// Items that aren't entities are taken to be ids already, so a vector of ids passes
			// through unchanged.
			ids.addElement((o instanceof GraphicalEntity) ? ((GraphicalEntity)o).getId() : o);
		}
		return ids;
	}

	/**
	 * Adds a further named value to the action.
	 */
	public void addField(String name, Object value)
	{
		// The table is made on the first addField.
		if (_htFields == null)
			_htFields = new Hashtable();
		// A null value removes the name instead of storing it, since Hashtable refuses null.
		// getField then returns null, as for a name never added.
		if (value == null)
			_htFields.remove(name);
		else
			_htFields.put(name, value);
	}

	/** @return the value added under the name, or null */
	public Object getField(String name)
	{
		return (_htFields == null) ? null : _htFields.get(name);
	}

	public String toString()
	{
		return getClass().getName() + "[" + _actionId + ", " + _clientUserName + ", " + _eventId + "]";
	}

	protected String _actionId;
	protected String _clientUserName;
	protected ObjectId _eventId = null;
	protected Vector _vEntities = null;
	protected Vector _vUndoActions = null;
	protected Hashtable _htFields = null;
	static final private long serialVersionUID = 1L;
}
