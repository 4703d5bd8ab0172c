package nlk.mapHistory;

import java.io.ObjectStreamException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import core.event.ModuleEvt;

import nlk.base.ExtDate;
import nlk.base.ExtVector;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapVectorEvtInterface;
import nlk.util.storableEvents.Action;

/**
 * The recorded history of a map (stored beside it as its "MapHistory" part):
 * the actions done on the map, in order, grouped into steps, and a line of
 * text describing each action (for the export as tabbed text).
 * <p>
 * An action goes into the step of the action before it when both were done
 * by the same user action (they share their event id, e.g. a concept deleted
 * with its connections); otherwise it starts the next step. The first action
 * is step 0 (usually the map as it was when recording started).
 */
public class MapHistory extends Resource {

	public MapHistory() {
		this(new ObjectId());
	}

	public MapHistory(ObjectId id) {
		super(id, 0);
		// The three lists stay parallel: entry i of each is about action i.
		put(ACTIONS_KEY, new ExtVector(20));
		put(STEPS_KEY, new ExtVector(20));
		put(EXPORT_STRINGS_KEY, new ExtVector(20));
	}

	public Vector getDefaultKeys() {
		Vector v = super.getDefaultKeys();
		v.add(ACTIONS_KEY);
		v.add(STEPS_KEY);
		v.add(EXPORT_STRINGS_KEY);
		return v;
	}

	/**
	 * The map changed while the recorder was off (or since the history was
	 * saved): the next recording starts from a new picture of the map. A new
	 * history has none yet, so its first recording starts with one (step 0).
	 */
	public transient boolean _hasUnrecordedChanges = true;

	/**
	 * Records an action done by the event evt: in the step of the action
	 * before it when both have the same event id, else in the next step.
	 */
	public synchronized void appendAction(Action action, ModuleEvt evt) {
		// Rejected before anything is added, so the three lists keep the same length.
		if (action == null)
			throw new NullPointerException("action");
		Vector actions = actions();
		Vector steps = steps();
		int step = 0;
		int n = actions.size();
		if (n > 0) {
			// steps() makes the steps as long as the actions, so index n - 1 is there.
			step = ((Integer)steps.elementAt(n - 1)).intValue();
			// An action with no event id always starts a new step.
			if (!sameUserAction((Action)actions.elementAt(n - 1), action))
				step++;
		}
		actions.addElement(action);
		steps.addElement(Integer.valueOf(step));
		// The line is stamped with the time it is recorded, not the time of the action.
		exportStrings().addElement(exportString(step, action, evt));
		setModified();
	}

	/**
	 * Puts the action in place of the last one recorded (in its step), e.g.
	 * the later moves of one drag.
	 */
	public synchronized void changeLastAction(Action action, ModuleEvt evt) {
		int n = getActionCount();
		if (n == 0) {
			appendAction(action, evt);
			return;
		}
		// The step is kept and the steps list is not touched; the event ids are not compared
		// again.
		int step = getStepNumberForActionIndex(n - 1);
		actions().setElementAt(action, n - 1);
		exportStrings().setElementAt(exportString(step, action, evt), n - 1);
		setModified();
	}

	public int getActionCount() {
		return actions().size();
	}

	/** The action at the index, or null. */
	public Action getActionAtIndex(int index) {
		Vector v = actions();
		return (index < 0 || index >= v.size()) ? null : (Action)v.elementAt(index);
	}

	/** The last action recorded, or null. */
	public Action getLastAction() {
		return getActionAtIndex(getActionCount() - 1);
	}

	/** The step of the action at the index (0 before the first action, the last step after the last one). */
	public int getStepNumberForActionIndex(int index) {
		Vector s = steps();
		if (s.isEmpty() || index < 0)
			return 0;
		if (index >= s.size())
			index = s.size() - 1;
		return ((Integer)s.elementAt(index)).intValue();
	}

	/** The index of the last action of the step, or -1 when there is no such step. */
	public int getLastActionIndexForStep(int step) {
		Vector s = steps();
		// From the end, stopping at the first smaller step; this holds because steps never go
		// down. E.g. steps [0, 0, 1, 1, 2]: step 1 gives 3.
		for (int i = s.size() - 1; i >= 0; i--) {
			int st = ((Integer)s.elementAt(i)).intValue();
			if (st == step)
				return i;
			if (st < step)
				break;
		}
		return -1;
	}

	/** The number of the last step (0 when there are no actions). */
	public int getMaxStepNumber() {
		return getStepNumberForActionIndex(getActionCount() - 1);
	}

	/** The number of steps. */
	public int getStepCount() {
		// Steps are numbered from 0 without gaps, so e.g. a last step 2 makes 3 steps.
		return getActionCount() == 0 ? 0 : getMaxStepNumber() + 1;
	}

	/**
	 * The lines describing the actions, one a action ending with a new line:
	 * step, time, user, action code and what was done, tab separated; null for
	 * a history saved without them (then initialize makes them).
	 */
	public ExtVector getExportStrings() {
		return (ExtVector)get(EXPORT_STRINGS_KEY);
	}

	/** The first line of the export: the names of the columns. */
	public static String getExportHeaderRow() {
		return "Step\tTime\tUser\tAction\tDescription\n";
	}

	/** When the history was last saved, or null. */
	public Date getLastSavedRecordingDate() {
		return (Date)get(SAVED_DATE_KEY);
	}

	/**
	 * Makes what a history saved by an older version lacks: the steps (one
	 * for each group of actions of the same user action) and the lines of the
	 * export.
	 */
	public synchronized void initialize() {
		// A copy is taken before the lists are replaced. Entries that are not actions are dropped.
		// With no event their lines name the action's class and carry the time of this call.
		Vector old = new Vector(actions());
		put(ACTIONS_KEY, new ExtVector(old.size() + 1));
		put(STEPS_KEY, new ExtVector(old.size() + 1));
		put(EXPORT_STRINGS_KEY, new ExtVector(old.size() + 1));
		for (int i = 0; i < old.size(); i++)
			if (old.elementAt(i) instanceof Action)
				appendAction((Action)old.elementAt(i), null);
	}

	public Object clone() throws CloneNotSupportedException {
		MapHistory mh = (MapHistory)super.clone();
		mh._hasUnrecordedChanges = _hasUnrecordedChanges;
		return mh;
	}

	/** Saving the history stamps the time it was saved. */
	protected Object writeReplace() throws ObjectStreamException {
		// Serialization calls this before writing, so the date goes in the saved data; it is also
		// put in this object each time.
		put(SAVED_DATE_KEY, new ExtDate());
		return this;
	}

	private static boolean sameUserAction(Action a, Action b) {
		// Two actions with no event id are never in the same step.
		return a.getEventId() != null && a.getEventId().equals(b.getEventId());
	}

	private String exportString(int step, Action action, ModuleEvt evt) {
		StringBuffer sb = new StringBuffer();
		sb.append(step).append('\t');
		// A new format each call; SimpleDateFormat must not be shared between threads.
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append('\t');
		// A missing user or action id gives an empty column, so each line keeps five columns.
		sb.append(action.getClientUserName() == null ? "" : action.getClientUserName()).append('\t');
		sb.append(action.getActionId() == null ? "" : action.getActionId()).append('\t');
		sb.append(describe(action, evt)).append('\n');
		return sb.toString();
	}

	/** What was done: the kind of event (e.g. "Concept Added") and the label of its node. */
	private static String describe(Action action, ModuleEvt evt) {
		// With no event (as from initialize) the action's own class is named.
		Object source = (evt == null) ? action : evt;
		String name = source.getClass().getName();
		// E.g. "nlk.event.cmap.CMapConceptAddedEvt" becomes "ConceptAdded", then "Concept Added".
		name = name.substring(name.lastIndexOf('.') + 1);
		if (name.startsWith("CMap"))
			name = name.substring(4);
		if (name.endsWith("Evt"))
			name = name.substring(0, name.length() - 3);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// No space inside a run of capitals: "URLAdded" stays "URLAdded".
			if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1)))
				sb.append(' ');
			sb.append(c);
		}
		if (geOf(evt) instanceof GraphicalNode) {
			String label = ((GraphicalNode)geOf(evt)).getNodeLabel();
			if (label != null)
				sb.append(": ").append(label.replaceAll("[\t\r\n]+", " "));
		}
		return sb.toString();
	}

	/**
	 * The graphical entities a map event is about: those of a vector event,
	 * else its entity (none when it has none).
	 */
	public static Vector getEntities(CMapEvt evt) {
		// A vector event with null entities falls back to its single entity; a copy of the
		// entities is returned.
		if (evt instanceof CMapVectorEvtInterface && ((CMapVectorEvtInterface)evt).getEntities() != null)
			return new Vector(((CMapVectorEvtInterface)evt).getEntities());
		Vector v = new Vector();
		GraphicalEntity ge = geOf(evt);
		if (ge != null)
			v.addElement(ge);
		return v;
	}

	private static GraphicalEntity geOf(Object evt) {
		if (evt instanceof CMapChangedEvt)
			return ((CMapChangedEvt)evt)._ge;
		if (evt instanceof CMapEntityEvt)
			return ((CMapEntityEvt)evt)._ge;
		return null;
	}

	private Vector actions() {
		Vector v = (Vector)get(ACTIONS_KEY);
		if (v == null) {
			v = new ExtVector(20);
			put(ACTIONS_KEY, v);
		}
		return v;
	}

	private Vector steps() {
		Vector v = (Vector)get(STEPS_KEY);
		// Made again when missing or of a length other than the actions'.
		if (v == null || v.size() != actions().size()) {
			// one step an action, as a history without steps had
			v = new ExtVector(actions().size() + 1);
			for (int i = 0; i < actions().size(); i++)
				v.addElement(Integer.valueOf(i));
			put(STEPS_KEY, v);
		}
		return v;
	}

	private ExtVector exportStrings() {
		ExtVector v = getExportStrings();
		if (v == null) {
			v = new ExtVector(20);
			put(EXPORT_STRINGS_KEY, v);
		}
		return v;
	}

	protected static final String ACTIONS_KEY = "_actions";
	protected static final String STEPS_KEY = "_steps";
	protected static final String EXPORT_STRINGS_KEY = "_exportStrings";
	protected static final String SAVED_DATE_KEY = "_lastSavedRecordingDate";
	private static final long serialVersionUID = 1L;
}
