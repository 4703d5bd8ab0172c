/*
 * Sets out both directions of recording map changes. The handleCMap…Evt methods and
 * handleDrawingEvt turn a map or drawing notice into a storable Action subclass. The handle…Action
 * methods turn a stored action back into a CMapEvt for a given CMapComponent. Each action type
 * that the first group returns has exactly one matching method in the second group, so a recorded
 * action can be fed back to its counterpart.
 */
package nlk.util.storableEvents;

import nlk.event.cmap.CMapBigNodeChildrenModifiedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapConnectionDirectionModifiedEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.util.CMapComponent;

/**
 * Turns the notices of map changes into storable actions, and storable actions back into the
 * CMap requests that redo them on a map component.
 */
public interface StorableEventHandler
{
	/**
	 * Two different big-node notices, changed children here and changed expanded state below, both
	 * produce a BigNodeAction, and handleBigNodeAction replays both.
	 */
	public BigNodeAction handleCMapBigNodeChildrenModifiedEvt(CMapBigNodeChildrenModifiedEvt evt);

	/**
	 * Takes the same event type as handleCMapEntityModifiedEvt but is meant for style changes, so
	 * the caller must choose between the two methods; both results go back through
	 * handleEntityModifiedAction.
	 */
	public EntityModifiedAction handleCMapEntityStylesModifiedEvt(CMapEntityModifiedEvt evt);

	public BigNodeAction handleCMapBigNodeExpandedStateChangedEvt(CMapBigNodeExpandedStateChangedEvt evt);

	public ControlPointAction handleCMapEntityCtrlPtModifiedEvt(CMapEntityCtrlPtModifiedEvt evt);

	public EntityAddedAction handleCMapEntityAddedEvt(CMapEntityAddedEvt evt);

	public EntityDeletedAction handleCMapEntityDeletedEvt(CMapEntityDeletedEvt evt);

	public EntityLayoutAction handleCMapModifiedLayoutEvt(CMapModifiedLayoutEvt evt);

	public EntityModifiedAction handleCMapEntityModifiedEvt(CMapEntityModifiedEvt evt);

	public EntityReplacedAction handleCMapEntityReplacedEvt(CMapEntityReplacedEvt evt);

	public ConnectionDirectionModifiedAction handleCMapConnectionDirectionModifiedEvt(CMapConnectionDirectionModifiedEvt evt);

	public EntitySelectedAction handleCMapEntitySelectedEvt(CMapEntitySelectedEvt evt);

	public EntityDeselectedAction handleCMapEntityDeselectedEvt(CMapEntityDeselectedEvt evt);

	public EntityDrawingAction handleDrawingEvt(DrawingUpdateEvent evt);

	/**
	 * From here on each method gets a stored action plus the component to replay it against, and
	 * returns the resulting CMapEvt.
	 */
	public CMapEvt handleEntityAddedAction(EntityAddedAction act, CMapComponent cmapComp);

	public CMapEvt handleConnectionDirectionModifiedAction(ConnectionDirectionModifiedAction act, CMapComponent cmapComp);

	public CMapEvt handleEntityDeletedAction(EntityDeletedAction act, CMapComponent cmapComp);

	public CMapEvt handleControlPointAction(ControlPointAction act, CMapComponent cmapComp);

	public CMapEvt handleEntityModifiedAction(EntityModifiedAction act, CMapComponent cmapComp);

	public CMapEvt handleEntityLayoutAction(EntityLayoutAction act, CMapComponent cmapComp);

	public CMapEvt handleBigNodeAction(BigNodeAction act, CMapComponent cmapComp);

	public CMapEvt handleEntityReplacedAction(EntityReplacedAction act, CMapComponent cmapComp);

	public CMapEvt handleEntitySelectedAction(EntitySelectedAction act, CMapComponent cmapComp);

	public CMapEvt handleEntityDeselectedAction(EntityDeselectedAction act, CMapComponent cmapComp);

	/**
	 * Unlike the other replay methods this returns nothing, so a caller gets no CMapEvt for a
	 * drawing.
	 */
	public void handleEntityDrawingAction(EntityDrawingAction act, CMapComponent cmapComp);
}
