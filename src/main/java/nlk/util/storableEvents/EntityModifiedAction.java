package nlk.util.storableEvents;

import java.awt.Point;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.StyleSheet;

/**
 * An entity was changed: its text ("101", with its local styles), its styles ("102", "606"
 * removed, "607" added), the places of several entities ("103"), or its place ("104", "603").
 */
public class EntityModifiedAction extends Action
{
	/** A change of text, with the local styles of the text. */
	public EntityModifiedAction(String actionId, String clientUserName, ObjectId entityId, String text, Vector localStyles)
	{
		super(actionId, clientUserName);
		_entityId = entityId;
		_text = text;
		// The local styles share _style with the StyleSheet of a style change, so readers check
		// the type before casting.
		_style = localStyles;
	}

	/** A change of text. */
	public EntityModifiedAction(String actionId, String clientUserName, ObjectId entityId, String text)
	{
		// Without local styles, _style is null.
		this(actionId, clientUserName, entityId, text, null);
	}

	/** A change of styles. */
	public EntityModifiedAction(String actionId, String clientUserName, ObjectId entityId, boolean bModifyDefault, StyleSheet styles)
	{
		super(actionId, clientUserName);
		_entityId = entityId;
		_bModifyDefault = bModifyDefault;
		_style = styles;
	}

	/** A change of the places of several entities: their ids and their new points. */
	public EntityModifiedAction(String actionId, String clientUserName, Vector entityIds, Vector extPointValues)
	{
		super(actionId, clientUserName);
		// _entityId stays null here; the ids are in the list inherited from Action.
		_vEntities = entityIds;
		_vExtPointValues = extPointValues;
	}

	/** A change of place. */
	public EntityModifiedAction(String actionId, String clientUserName, ObjectId entityId, int x, int y)
	{
		super(actionId, clientUserName);
		_entityId = entityId;
		// Only this constructor sets the point, so getPoint is null for the other kinds.
		_point = new Point(x, y);
	}

	public ObjectId getEntityId() { return _entityId; }
	public String getText() { return _text; }

	/** @return the styles (a StyleSheet) or, for a change of text, the local styles (a Vector) */
	public Object getStyle() { return _style; }

	public boolean getModifyDefault() { return _bModifyDefault; }
	public Vector getVExtPointValues() { return _vExtPointValues; }
	public Point getPoint() { return _point; }

	protected ObjectId _entityId;
	protected String _text;
	protected Object _style;
	/**
	 * Set only by the style constructor; false for every other kind.
	 */
	protected boolean _bModifyDefault = false;
	protected Vector _vExtPointValues;
	protected Point _point;
	static final private long serialVersionUID = 1L;
}
