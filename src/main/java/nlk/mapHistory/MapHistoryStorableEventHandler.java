/*
 * Translates between live concept-map events and the storable actions a map history keeps, in both
 * directions. The handleCMap* methods turn an event into an Action tagged with a short id string,
 * the acting user's name and the event's undo events, storing ObjectIds instead of live references
 * where the action must outlive the map. The handle*Action methods read that id back, resolve
 * ObjectIds against a CMapComponent and build the matching event, giving null when an id or entity
 * cannot be matched. handleStartRecording and handleReplaceCMapAction work on whole-map copies and
 * run copyTransientEntities so transient entities, resource groups and resource links follow the
 * copy, merged by id with copies kept earlier under the three *_KEY entries.
 */
package nlk.mapHistory;

import core.base.Core;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.annotate.AnnotateGraphicalEntity;
import nlk.autolayout.RestoreInfoCMapLayout;
import nlk.autolayout.RestoreInfoEdge;
import nlk.autolayout.RestoreInfoNode;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.ExtVector;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddEntityCtrlPtEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapBidirectionalValueChangedEvt;
import nlk.event.cmap.CMapBigNodeChildrenModifiedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapConnectionCtrlPtLocationModifiedEvt;
import nlk.event.cmap.CMapConnectionDirectionModifiedEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtLocationModifiedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityCtrlPtRemovedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapExpandShrinkBigNode;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapModifyConnectionCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyConnectionDirectionEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapModifyEntityStylesEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLayoutEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapRemoveEntityCtrlPtEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRemoveVectorOfNodesFromBigNodeEvt;
import nlk.event.cmap.CMapReplaceEntityEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapReversedConnectionDirectionEvt;
import nlk.event.cmap.CMapSetBidirectionalValueEvt;
import nlk.event.cmap.CMapVectorOfEntitiesLocationModifiedEvt;
import nlk.event.cmap.CMapVectorOfNodesAddedToBigNodeEvt;
import nlk.event.cmap.CMapVectorOfNodesRemovedFromBigNodeEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.Cloner;
import nlk.util.UserInfo;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.BigNodeAction;
import nlk.util.storableEvents.ConnectionDirectionModifiedAction;
import nlk.util.storableEvents.ControlPointAction;
import nlk.util.storableEvents.EntityAddedAction;
import nlk.util.storableEvents.EntityDeletedAction;
import nlk.util.storableEvents.EntityDeselectedAction;
import nlk.util.storableEvents.EntityDrawingAction;
import nlk.util.storableEvents.EntityLayoutAction;
import nlk.util.storableEvents.EntityMergedAction;
import nlk.util.storableEvents.EntityModifiedAction;
import nlk.util.storableEvents.EntityReplacedAction;
import nlk.util.storableEvents.EntitySelectedAction;
import nlk.util.storableEvents.ReplaceCMapAction;
import nlk.util.storableEvents.StorableEventHandler;

/**
 * This class implements the interface StorableEventHandler.  It turns map events handled by
 * the MapHistory module into storable actions with undo events, and storable actions back
 * into map events.
 */
public class MapHistoryStorableEventHandler implements StorableEventHandler
{					 
	/**
	 * Action id of the whole-map ReplaceCMapAction built by handleStartRecording; the other
	 * handlers use literal id strings, paired so each handle*Action method expects the id its
	 * handleCMap* counterpart writes.
	 */
	public static final String START_RECORDING = "800";

    /**
     * Both references are kept for the object's lifetime: the module is the source of every event
     * built here, and the core supplies application settings for user lookup and posts the extra
     * expand event in handleBigNodeAction.
     */
    public MapHistoryStorableEventHandler(MapHistoryMod mhMod, Core core)
    {
        _module = mhMod;
        _core = core;
    }

    /**
     * Creates the action that records a copy of the given map when recording starts.
     */
    public ReplaceCMapAction handleStartRecording(ConceptMap map)
    {
		// The action is named after the logged-in account, since there is no event name to prefer
		// here as getUserIDFromEvt does.
		UserInfo uinfo = UserInfo.getUserInfo((CMapSettings)_core.getAppSettings());
		// The copy is what gets stored, so later edits to the live map leave the recorded starting
		// state as it was; transient entities, groups and links are then added to the copy by
		// copyTransientEntities.
		ConceptMap mapCopy = (ConceptMap)Cloner.deepCopy(map);
		copyTransientEntities(map, mapCopy);
		ReplaceCMapAction action = new ReplaceCMapAction(START_RECORDING, uinfo.getAccount(), mapCopy);
		Vector vUndoEvents = new Vector();
		// Undoing the start of recording means showing the snapshot again, so the single undo
		// event replaces the visible map with the same copy the action holds.
		CMapReplaceVisibleMapEvt undoEvt = new CMapReplaceVisibleMapEvt(_module);
		try {
			undoEvt._cmap = mapCopy;
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
		vUndoEvents.add(undoEvt);
		// The action keeps the undo list and this handler together, one event in the list.
		action.setUndoActions(vUndoEvents, this);
		return action;
    }

	
    /** 
     * handling CMapEvt's of the form CMapBigNodeChildrenModifiedEvt
     */
    @Override
    public BigNodeAction handleCMapBigNodeChildrenModifiedEvt(CMapBigNodeChildrenModifiedEvt evt)
	{
		// Stays null for any other subclass of the event, and null is then returned with no undo
		// list set.
		BigNodeAction act = null;
		Vector stored = null;
		String aName = getUserIDFromEvt(evt);
		// Both branches store node ids, not references, so the action can be replayed after the
		// nodes were recreated; handleBigNodeAction resolves them again with geIdsToEntities.
		if (evt instanceof CMapVectorOfNodesAddedToBigNodeEvt)
		{
			stored = geEntitiesToIds(((CMapVectorOfNodesAddedToBigNodeEvt) evt)._vNodes);
			// A missing big node is stored as a null node id; on replay a null id skips both the
			// big-node lookup and the expand event.
			if(evt._geBigNode != null)
				act = new BigNodeAction("402", aName, evt._geBigNode.getId(), stored);
			else
				act = new BigNodeAction("402", aName, null, stored);
		}
		else if (evt instanceof CMapVectorOfNodesRemovedFromBigNodeEvt)
		{
			stored = geEntitiesToIds(((CMapVectorOfNodesRemovedFromBigNodeEvt) evt)._vNodes);
 
			if(evt._geBigNode != null)
				act = new BigNodeAction("403", aName, evt._geBigNode.getId(), stored);
			else
				act = new BigNodeAction("403", aName, null, stored);
		}

		if (act != null) 
		{
			// The event's action id and undo events pass straight through, so the stored action
			// undoes exactly as the live event would.
			act.setEventId(evt._actionId);
		    act.setUndoActions(evt._undoEvents,this);
		}

		return act; 	
	}

	


    /** 
     * handling CMapEvt's of the form CMapEntityStylesModifiedEvt
     */
    @Override
    public EntityModifiedAction handleCMapEntityStylesModifiedEvt(CMapEntityModifiedEvt evt)
	{
		EntityModifiedAction act = null;
		String aName = getUserIDFromEvt(evt);

		// test for an addedStylesEvt
		if (evt instanceof CMapEntityStylesAddedEvt) { 
			// Order of tests matters: the added and removed events are cast to
			// CMapEntityStylesModifiedEvt, so they are its subtypes and would match the general
			// test below, and be stored as 102, if it came first.
			CMapEntityStylesModifiedEvt actualEvt = (CMapEntityStylesModifiedEvt)evt;
			// On replay handleEntityModifiedAction maps 607 to CMapAddStylesEvt, 606 to
			// CMapRemoveStylesEvt and 102 to CMapModifyEntityStylesEvt, each given the same
			// default flag and style sheet stored here.
			act = new EntityModifiedAction("607", aName, 
										   evt._ge.getId(), actualEvt._bModifyDefault,actualEvt._styles); 
		}
		else if (evt instanceof CMapEntityStylesRemovedEvt) { 
			CMapEntityStylesModifiedEvt actualEvt = (CMapEntityStylesModifiedEvt)evt;
			act = new EntityModifiedAction("606", aName, 
										   evt._ge.getId(), actualEvt._bModifyDefault,actualEvt._styles); 
		}
		// any other styles modification
		else if (evt instanceof CMapEntityStylesModifiedEvt) { 
			CMapEntityStylesModifiedEvt actualEvt = (CMapEntityStylesModifiedEvt)evt;
			act = new EntityModifiedAction("102", aName, 
										   evt._ge.getId(), actualEvt._bModifyDefault,actualEvt._styles); 
		}
		
		if (act != null) 
		{
			act.setEventId(evt._actionId);
		    act.setUndoActions(evt._undoEvents,this);
		}
			
		return act; 
	}

  
	/**
	 * handling CMapEvt's of type CMapBigNodeExpandedStateChangedEvt 
	 */
	@Override
	public BigNodeAction handleCMapBigNodeExpandedStateChangedEvt(CMapBigNodeExpandedStateChangedEvt evt)
	{
		String aName = getUserIDFromEvt(evt); 	 
        // The expanded state is read from the node after the change, so replaying 401 in
        // handleBigNodeAction sets the node to this value.
        BigNodeAction act = new BigNodeAction("401",aName, evt._ge.getId(),((GraphicalNode)evt._ge).isExpanded());
        act.setEventId(evt._actionId);
		// Without an action id the event carries no undo events, so build one that
		// restores the opposite expanded state.
		if (evt._actionId == null) {
			CMapBigNodeExpandedStateChangedEvt undoAct = new CMapBigNodeExpandedStateChangedEvt(_module);
			Vector vUndoEvents = new Vector(); 
  
			// The copy takes the inverse state while the live node keeps the new state that the
			// action stores.
			undoAct._ge = (GraphicalNode) Cloner.deepCopy(evt._ge);
			((GraphicalNode)undoAct._ge).setExpandedStatus(!((GraphicalNode)evt._ge).isExpanded());
			// This copies a null id, since this branch only runs when the event had none.
			undoAct._actionId = evt._actionId;   
			vUndoEvents.add(undoAct); 
			act.setUndoActions(vUndoEvents,this);

		}
		else {
			act.setUndoActions(evt._undoEvents,this);
		}

		return act; 
	}
    /** 
     * handling CMapEvt's of the form CMapEntityCtrlPtModifiedEvt
     */
    @Override
    public ControlPointAction handleCMapEntityCtrlPtModifiedEvt(CMapEntityCtrlPtModifiedEvt evt)
    {
		ControlPointAction act = null;
		String aName = getUserIDFromEvt(evt); 
		// A control point location change
		if (evt instanceof CMapEntityCtrlPtLocationModifiedEvt){
			// CMapConnectionCtrlPt*Evt contains the node connection point we need
			int NodeConnectionPt = -1;
			// Only the connection variant carries a node connection point; every other case keeps
			// -1, and handleControlPointAction uses the stored value only when the replayed entity
			// is a GraphicalConnection.
			if(evt instanceof CMapConnectionCtrlPtLocationModifiedEvt)
				NodeConnectionPt = ((CMapConnectionCtrlPtLocationModifiedEvt) evt)._NodeConnectionPt;  			
			// The whole graphical entity is stored, but on replay only its id is used to find the
			// live entity in the target component.
			act = new ControlPointAction("301", aName,
                                         evt._ctrlPt, NodeConnectionPt, evt._x, evt._y, evt._ge); 
		}
		else if (evt instanceof CMapEntityCtrlPtRemovedEvt){
			// 302 and 303 replay as remove and add control point events with the same point index
			// and coordinates.
			act = new ControlPointAction("302", aName,
                                         evt._ctrlPt, -1, evt._x, evt._y, evt._ge);
		}
		else if (evt instanceof CMapEntityCtrlPtAddedEvt){
			act = new ControlPointAction("303", aName,
                                         evt._ctrlPt, -1, evt._x, evt._y, evt._ge);
		}

		// An event of any other subtype leaves act null, and null is returned.
		if (act != null) 
		{
			act.setEventId(evt._actionId);
		    act.setUndoActions(evt._undoEvents,this);
		}
		return act;
    }


    /** 
     * handling CMapEvt's of the form CMapEntityAddedEvt 
     */
    @Override
    public EntityAddedAction handleCMapEntityAddedEvt( CMapEntityAddedEvt evt)
    {
        // The entities the event added are gathered and then stored as clones rather than as the
        // live references.
        Vector v = MapHistory.getEntities(evt);
		// Clone the v, to keep the original ref's legal. The CMapEvts may not hold
		// Serializable Id's as member variables, so we need to protect
		// ourselves from ending up in the position of being unable to re-run
		// the Evt later.
		Vector vNew = v;
		// If cloning throws, vNew is still the original vector v; if only the conversion back to
		// references throws, vNew keeps the cloned vector. Either way the action is still built.
		try {
			vNew = evt._cmapComp.CloneAndConvertToIDs(v);
			// This part is only needed for Undo executions, to get the refs based on the IDs....
			evt._cmapComp.ConvertIDsToRefs(vNew); }
  
		catch (Exception e)
		{
		    e.printStackTrace();
		}
		String cname = getUserIDFromEvt(evt);
        EntityAddedAction action = new EntityAddedAction
			("001", cname, vNew, evt._bTransient);
		action.setEventId(evt._actionId);
        action.setUndoActions(evt._undoEvents, this);
        
        return action;
    }

    
    /** 
     * handling CMapEvt's of the form CMapEntityDeletedEvt
     */
    @Override
    public EntityDeletedAction handleCMapEntityDeletedEvt( CMapEntityDeletedEvt evt)
    {
        Vector v = MapHistory.getEntities(evt);

		// Convert GraphicalEntity to ObjectId before storing the Action.
		try {
			// Only ids are stored for deleted entities; replay in handleEntityDeletedAction
			// resolves them, dropping any id not found in the target map.
			v = geEntitiesToIds(v); }
		catch (Exception e)
		{
		    e.printStackTrace();
		}
        
		String cname = getUserIDFromEvt(evt);
        EntityDeletedAction action = new EntityDeletedAction("002", cname, v);
		action.setEventId(evt._actionId);
        action.setUndoActions(evt._undoEvents, this); 

        // Only undo actions that are EntityAddedActions are scanned, and within them only
        // GraphicalConnection entries; each has its connection id taken off the first node's
        // outgoing list and the second node's incoming list.
        if(action.getUndoActions() != null){
            Enumeration undoacts = action.getUndoActions().elements();
            while(undoacts.hasMoreElements()){
                Action act = (Action)undoacts.nextElement();
                if(act instanceof EntityAddedAction){
                    if(((EntityAddedAction)act).getVectorOfEntities() != null){
                        // need to clean up connection back pointers/leaks
                        // of deleted connections
                        Enumeration ents = 
                            ((EntityAddedAction)act).getVectorOfEntities().elements();
                        while(ents.hasMoreElements()){
                            Object ent = ents.nextElement();
                            if(ent instanceof GraphicalConnection){
                                // Any exception for one connection is logged and the loop moves
                                // on, so one bad entry does not stop cleanup of the rest.
                                try{
                                    Connection co = 
                                        ((GraphicalConnection)ent).getConnectionRef();
                                    co.getFirstNodeRef().removeOutgoingConnection(co.getId());
                                    co.getSecondNodeRef().removeIncomingConnection(co.getId());
                                }
                                catch(Exception e){
                                    System.out.println("MapHistoryStorableEvtHandler::handleCMapEntityDeletedEvt:: ERROR cleaning up deleted connection backpointers " +((GraphicalConnection)ent).getId());
                                }
                            }
                        }
                    }
                }
                
            }
        }
        
        return action;
    }

    
    /**
     * handling CMapEvt's of the form CMapModifiedLayoutEvt
     */
    @Override
    public EntityLayoutAction handleCMapModifiedLayoutEvt(CMapModifiedLayoutEvt evt)
    {
		String aName = getUserIDFromEvt(evt);
		// Each layout is flattened into three serialisable vectors, canvas size, nodes and edges;
		// a null layout gives a canvas vector of -1 values and empty node and edge vectors, which
		// handleEntityLayoutAction turns back into a null layout.
		EntityLayoutAction storeLayoutAction = new EntityLayoutAction("201", aName,
                                                                      getCanvasInformation(evt._modifyLayoutRequestingEvt._prvLayout), 
                                                                      getCanvasInformation(evt._modifyLayoutRequestingEvt._newLayout), 
                                                                      getRestoreInfoNodeInformation(evt._modifyLayoutRequestingEvt._prvLayout), 
                                                                      getRestoreInfoNodeInformation(evt._modifyLayoutRequestingEvt._newLayout),
                                                                      getRestoreInfoEdgeInformation(evt._modifyLayoutRequestingEvt._prvLayout),
                                                                      getRestoreInfoEdgeInformation(evt._modifyLayoutRequestingEvt._newLayout));
		// The previous-layout vectors let the stored action describe both directions of the change
		// without holding layout objects.
		storeLayoutAction.setEventId(evt._actionId);
		storeLayoutAction.setUndoActions(evt._undoEvents,this);
		return storeLayoutAction;
    }



    
    /**
     * handling CMapEvt of the form CMapEntityModifiedEvt
     */
    @Override
    public EntityModifiedAction handleCMapEntityModifiedEvt(CMapEntityModifiedEvt evt)
    {
		EntityModifiedAction act = null;
		String aName = getUserIDFromEvt(evt); 

		// Style changes are delegated so they get the 102, 606 or 607 ids; the delegate builds and
		// finishes its own action, and it is returned unchanged.
		if (evt instanceof CMapEntityStylesModifiedEvt) 
		    return handleCMapEntityStylesModifiedEvt(evt); 
		else if (evt instanceof CMapEntityTextModifiedEvt) {
			// Local styles are wrapped in an ExtVector, or stored as null;
			// handleEntityModifiedAction unwraps them with getVector on replay.
			act = new EntityModifiedAction("101", aName,
										   evt._ge.getId(), ((CMapEntityTextModifiedEvt) evt)._text, 
										   ((CMapEntityTextModifiedEvt) evt)._localStyles== null ? null : new ExtVector(((CMapEntityTextModifiedEvt) evt)._localStyles)); 
		}
		else if (evt instanceof CMapVectorOfEntitiesLocationModifiedEvt) {
			CMapVectorOfEntitiesLocationModifiedEvt actualEvt = (CMapVectorOfEntitiesLocationModifiedEvt)evt;
			// Entity ids and a copy of the point values are stored side by side; on replay the ids
			// are resolved with geIdsToEntities and the point vector is copied again.
			Vector vGEIds = geEntitiesToIds(actualEvt.getEntities());  
		    Vector vExtPntVectClone = new Vector(actualEvt._vExtPointValues);
 
			act = new EntityModifiedAction("103", aName,
										   vGEIds,vExtPntVectClone);
		}
		else if (evt instanceof CMapEntityLocationModifiedEvt){
			// Coordinates are read from the entity after the move, so the action stores the new
			// position; only nodes and annotations are read, and both paths produce the same 104
			// action.
			int x = 0 ,y = 0;
			if( evt._ge instanceof GraphicalNode){
				x = ((GraphicalNode)((CMapEntityLocationModifiedEvt) evt)._ge).getX();
				y = ((GraphicalNode)((CMapEntityLocationModifiedEvt) evt)._ge).getY();

				act = new EntityModifiedAction("104", aName,
											   evt._ge.getId(), x, y);
			}
			else if( evt._ge instanceof AnnotateGraphicalEntity){
				x = ((AnnotateGraphicalEntity)((CMapEntityLocationModifiedEvt) evt)._ge).getX();
				y = ((AnnotateGraphicalEntity)((CMapEntityLocationModifiedEvt) evt)._ge).getY();

				act = new EntityModifiedAction("104", aName,
											   evt._ge.getId(), x, y);
			}
		}

		// act stays null for unmatched subclasses, or for a location change on an entity that is
		// neither a GraphicalNode nor an AnnotateGraphicalEntity, and then null is returned.
		if (act != null)
		{
			act.setEventId(evt._actionId);
			act.setUndoActions(evt._undoEvents,this);
		}
		return act;
    }

    
    /** 
     * handling CMapEvt's of the form CMapEntityReplacedEvt
     */
    @Override
    public EntityReplacedAction handleCMapEntityReplacedEvt(CMapEntityReplacedEvt evt)
    {
		String aName = getUserIDFromEvt(evt);

		// Only the two ids are kept; handleEntityReplacedAction looks both up again in the target
		// component.
		EntityReplacedAction act = new EntityReplacedAction("501", aName,
															evt._ge.getId(), evt._geNew.getId());

		act.setEventId(evt._actionId);
		act.setUndoActions(evt._undoEvents,this);
		return act;
    }


	/**
	 * handling CMapEvt's of the form CMapNodesMergedEvt
	 */
	public EntityMergedAction handleCMapNodesMergedEvt(CMapNodesMergedEvt evt)
    {
		EntityMergedAction act = null;
		String cname = getUserIDFromEvt(evt);
		Vector vNIds = null;
        GraphicalEntity geCloned = null;
		
		// Any exception while converting or copying leaves act null, so null is returned. The
		// merged-node ids and a copy of the resulting entity are stored, and replay in
		// handleEntityMergedAction looks the result up by id.
		try {
			vNIds = geEntitiesToIds(evt._vNodesMerged);
            geCloned = (GraphicalEntity)Cloner.deepCopy(evt._ge);
			act = new EntityMergedAction("501", cname, vNIds, geCloned);
			act.setEventId(evt._actionId);
			act.setUndoActions(evt._undoEvents,this);
		
		}
		catch (Exception e) {
			e.printStackTrace();   
		}
		return act;
    }

    /**
     * handling CMapEvt's of the form CMapConnectionDirectionModifiedEvt
     */
    @Override
    public ConnectionDirectionModifiedAction handleCMapConnectionDirectionModifiedEvt(CMapConnectionDirectionModifiedEvt evt)
	{	  
		ConnectionDirectionModifiedAction action = null;
		String aName = getUserIDFromEvt(evt);

		// Reversal needs only the connection id; the bidirectional case also stores the model
		// connection's bidirectional value, read after the change.
		if (evt instanceof CMapReversedConnectionDirectionEvt) {
			action = new ConnectionDirectionModifiedAction("702", aName,
														   evt._ge.getId()); 
		}
		else if (evt instanceof CMapBidirectionalValueChangedEvt) {
			CMapBidirectionalValueChangedEvt nbevt = (CMapBidirectionalValueChangedEvt)evt;
			action = new ConnectionDirectionModifiedAction("701", aName,
														   nbevt._ge.getId()); 

			action._biDirectionalValue = ((GraphicalConnection)nbevt._ge).getConnectionRef().isBidirectional();

		}
		else
			return null;

		if (action != null) {
			action.setEventId(evt._actionId);
			action.setUndoActions(evt._undoEvents,this);
 
		}

		return action;
	}
 
    
    /** 
	 * handling CMapEvt's of type CMapEntitySelectedEvt 
     */
    @Override
    public EntitySelectedAction handleCMapEntitySelectedEvt( CMapEntitySelectedEvt evt)
    {
		// Selection changes produce no action and are not stored; the deselection and drawing
		// handlers below return null in the same way.
		return null;
    }

    
    /** 
	 * handling CMapEvt's of type CMapEntityDeselectedEvt 
     */
    @Override
    public EntityDeselectedAction handleCMapEntityDeselectedEvt( CMapEntityDeselectedEvt evt)
    {
		return null;
    }



    /**
     * handling DrawingUpdateEvent's
     */
    @Override
    public EntityDrawingAction handleDrawingEvt( DrawingUpdateEvent evt)
    {
		return null;
    }
	/**
	 * Builds a replace-map event from a stored action, which must be a ReplaceCMapAction or the
	 * casts below throw ClassCastException.
	 */
	public CMapReplaceVisibleMapEvt handleReplaceCMapAction( Action action, CMapComponent cmapComp)
    {
		CMapReplaceVisibleMapEvt evt = new CMapReplaceVisibleMapEvt(_module);
		ConceptMap currentCmap = null;
		// The current map is read first because its resource info, not the stored map's, is put on
		// the replacement.
		currentCmap = cmapComp.getGraphicalConceptMapRef().getConceptMapRef(); 

		// A fresh deep copy is made on each call, so the stored snapshot is not the map shown and
		// can be replayed again.
		evt._cmap = (ConceptMap)Cloner.deepCopy
			(((ReplaceCMapAction)action).getConceptMap());
		copyResourceInfo(currentCmap, evt._cmap);
		// Transients are copied from the stored map, which handleStartRecording filled and tagged
		// under the transient keys, so they reappear on every replay.
		copyTransientEntities(((ReplaceCMapAction)action).getConceptMap(), evt._cmap);
		evt._cmapComp = cmapComp;

		return evt;
    }

    /**
     * handling storableEvents.EntityAddedAction's and return CMapEvt.  This means turning
     * graphical entity Ids's into reference so that the Graphical entites can be known by the
     * CMapComponent.
     */
    @Override
    public synchronized CMapEvt handleEntityAddedAction(EntityAddedAction act,
													  CMapComponent cMapComponent)
    {
		CMapAddVectorOfEntitiesEvt evt = null;
		try {
			// The stored entities are cloned as ids and turned back into references against this
			// component on each call, so repeated undos each get their own objects while the
			// action's vector stays as stored.
			Vector v = act.getVectorOfEntities(); 
 
			// Clone entities so we don't refer back to the same ref for every Undo execution.
			Vector vNewEntities = cMapComponent.CloneAndConvertToIDs(v); 

		
			// This is where we transform the Vector back to references, so
			// that the CMapComponent can look up the components it needs to act.
			cMapComponent.ConvertIDsToRefs(vNewEntities);
			// Keep the new entities and not the old v.
			v = vNewEntities;

			// The event is created only after both conversions succeed; an exception in either
			// leaves evt null, and null is returned.
			evt = new CMapAddVectorOfEntitiesEvt(_module);
			evt._cmapComp = cMapComponent;

			// The transient flag saved by handleCMapEntityAddedEvt is restored on the event.
			evt._bTransient = act.getTransientValue();
		 
			evt._vEntities = v;
			//insert username into CMapEvt
			evt._name = act.getClientUserName();
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
	 
		return evt;
    }

     
    /**
     * Replays a merge: stored node ids become live references and the merge result is looked up by
     * its stored id; an exception is logged and evt is returned as far as it was built, null if
     * before creation.
     */
    public synchronized CMapEvt handleEntityMergedAction(EntityMergedAction act,
														 CMapComponent cmapComp)
    {
 
		CMapMergeNodesEvt evt = null;
		try {

			Vector vNodesToMerge = null;

			// Convert ID's to refs
			Vector vGEIds = act.getVectorOfEntities();
			// Ids not found in the component are logged and dropped, so fewer nodes may be merged
			// than were stored.
			vNodesToMerge = geIdsToEntities(vGEIds, cmapComp);
			evt = new CMapMergeNodesEvt(_module);
					 
			evt._cmapComp = cmapComp;
			
			evt._ge = cmapComp.getGraphicalEntity(act.getGraphicalEntityId());
			evt._vNodesToMerge = vNodesToMerge;

			//insert username into CMapEvt
			evt._name = act.getClientUserName();
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
	 
		return evt;
    }

    //Changes the direction of an individual connection or changes the bidirectional value of a specific connection 
    @Override
    public CMapEvt handleConnectionDirectionModifiedAction(ConnectionDirectionModifiedAction act, CMapComponent cmapComp)    {
		CMapModifyConnectionDirectionEvt evt = null;
		CMapEvt newEvt = null;

		// 701 sets the bidirectional value stored by handleCMapConnectionDirectionModifiedEvt and
		// 702 reverses direction; any other id returns null before any field is set.
		if (act.getActionId().equals("701")){

			evt = new CMapSetBidirectionalValueEvt(_module);         
			((CMapSetBidirectionalValueEvt)evt)._bidirectional = act._biDirectionalValue; 
		}

		else if (act.getActionId().equals("702"))
			evt = new CMapReverseConnectionDirectionEvt(_module);	

		else
			return newEvt;

		// Both event types then get the component, the entity resolved by id,
		// CMapEvt.ignoreActionId as action id, and the user name.
		evt._cmapComp = cmapComp;	
		evt._ge = cmapComp.getGraphicalEntity(act.getEntityId());
		evt._actionId = CMapEvt.ignoreActionId;
		
		//insert username into CMapEvt
		evt._name = act.getClientUserName();
		return evt;
    }


    /**
     * handling storableEvents.EntityDeletedAction's and return CMapEvt.  This means turning
     * graphical entity Ids's into reference so that the Graphical entites can be known by the
     * CMapComponent.
     */
    @Override
    public synchronized CMapEvt handleEntityDeletedAction(EntityDeletedAction act, 
														CMapComponent cmapComp)
    {
		CMapDeleteVectorOfEntitiesEvt evt = null ;
		// Convert GraphicalEntity ID's back to references
		// so that the CMapComponent knows what to operate on
		Vector vGEIds = act.getVectorOfEntities();
		evt = new CMapDeleteVectorOfEntitiesEvt(_module);

		// Unresolved ids are logged and left out, so the delete event holds only entities present
		// in the target map. Example: ids a, b, c with b missing give the entities for a and c.
		evt._vEntities = geIdsToEntities(vGEIds, cmapComp);
		evt._cmapComp = cmapComp;
		//insert username into CMapEvt
		evt._name = act.getClientUserName();
         
		return evt;
    }


    /**
     * handling storableEvents.ControlPointAction's
     */
    @Override
    public CMapEvt handleControlPointAction(ControlPointAction act, 
										  CMapComponent cmapComp)
    {
		CMapModifyEntityCtrlPtEvt evt = null;
		//identify ge from cmap via id
		GraphicalEntity geToMatch = (GraphicalEntity)act.getGraphicalEntity();
		// The stored entity supplies only its id; the event targets the live entity found by that
		// id in this component.
		GraphicalEntity ge = cmapComp.getGraphicalEntity(geToMatch.getId());
		if (ge != null) {
			// Ids match ignoring case. An id other than 301, 302 or 303 leaves evt null, as does a
			// missing entity, and null is returned.
			if (act.getActionId().equalsIgnoreCase("301")) {
				// Connection ctrl pt modified requires a node connection pt (-1 normally)
				if (ge instanceof GraphicalConnection) {
					evt = new CMapModifyConnectionCtrlPtLocationEvt(_module);
					((CMapModifyConnectionCtrlPtLocationEvt) evt)._NodeConnectionPt = act.getNodeConnectionPt();  
				}
				else
					evt = new CMapModifyEntityCtrlPtLocationEvt(_module);
			}
			else if (act.getActionId().equalsIgnoreCase("303"))
				evt = new CMapAddEntityCtrlPtEvt(_module); 
			else if (act.getActionId().equalsIgnoreCase("302"))
				evt = new CMapRemoveEntityCtrlPtEvt(_module); 
		}
		else {
			System.out.println("MapHistoryStorableEvtHandler::handleControlPointAction: ERROR - ge not found in cmap for id " + ((GraphicalEntity)act.getGraphicalEntity()).getId());
		}
		// Coordinates, control point index, entity and user name are copied the same way for all
		// three event types.
		if (evt != null) {
			evt._cmapComp = cmapComp;
			evt._x = act.getX();    
			evt._y = act.getY();
			evt._ctrlPt = act.getCtrlPt();
			evt._ge = ge;
			//insert username into CMapEvt
			evt._name = act.getClientUserName(); 
		}
		return evt;
    }

    
    /**
     * handling storableEvents.EntityModifiedAction's
     */
    @Override
    public CMapEvt handleEntityModifiedAction( EntityModifiedAction act, 
											 CMapComponent cmapComp)
    {
		CMapEntityEvt evt = null; 
		//identify graphical entity from cmap via id
		try {
			// 103 carries a vector of ids and needs no single entity; every other id first
			// resolves one entity by id.
			if (act.getActionId().equalsIgnoreCase("103")) {
				Vector vGEIds = act.getVectorOfEntities();  
				Vector vEntities = geIdsToEntities(vGEIds,cmapComp);

				// Clone here
				Vector vExtPntVectClone = new Vector(act.getVExtPointValues());      
				evt = new CMapModifyVectorOfEntitiesLocationEvt(_module);
				((CMapModifyVectorOfEntitiesLocationEvt)evt)._vEntities = vEntities;
				((CMapModifyVectorOfEntitiesLocationEvt)evt)._vExtPointValues = vExtPntVectClone;
				evt._cmapComp = cmapComp;
			}
			else {
				GraphicalEntity ge = cmapComp.getGraphicalEntity(act.getEntityId());
				// A missing entity is only logged; the event is still built with a null _ge.
				if( ge == null)
					System.out.println("MapHistoryStorableEvtHandler::handleEntityModifiedAction ERROR entity not found with ID " + act.getEntityId());
				if (act.getActionId().equalsIgnoreCase("104")) {
					CMapModifyEntityLocationEvt fEvt = new CMapModifyEntityLocationEvt(_module);
					fEvt._x = act.getPoint().x;
					fEvt._y = act.getPoint().y; 
					fEvt._cmapComp = cmapComp;
					fEvt._ge = ge;
					evt = fEvt;
				}
				else if (act.getActionId().equalsIgnoreCase("101")) {
					CMapModifyEntityTextEvt fEvt = new CMapModifyEntityTextEvt(_module);
					fEvt._text = act.getText();
					fEvt._ge = ge;
					fEvt._cmapComp = cmapComp;
					 
					// The style slot holds an ExtVector for text changes but a StyleSheet for 606,
					// 607 and 102, matching how the recording handlers filled it.
					ExtVector st = (ExtVector)act.getStyle();
     
					fEvt._localStyles = st == null ? null : st.getVector();
 
					evt = fEvt;
				}

					
				else if (act.getActionId().equalsIgnoreCase("607"))  {
					CMapAddStylesEvt fEvt = new CMapAddStylesEvt(_module);
					fEvt._bModifyDefault = act.getModifyDefault();
					fEvt._cmapComp = cmapComp;
					fEvt._ge = ge;
					fEvt._styles = (StyleSheet)act.getStyle();
					evt = fEvt;
				}
				else if (act.getActionId().equalsIgnoreCase("606"))  {
					CMapRemoveStylesEvt fEvt = new CMapRemoveStylesEvt(_module);
					fEvt._bModifyDefault = act.getModifyDefault();
					fEvt._cmapComp = cmapComp;
					fEvt._ge = ge;
					fEvt._styles = (StyleSheet)act.getStyle(); 
					evt = fEvt;
				}
 
				else if (act.getActionId().equalsIgnoreCase("102"))  {
					CMapModifyEntityStylesEvt fEvt = new CMapModifyEntityStylesEvt(_module);
					fEvt._bModifyDefault = act.getModifyDefault();
					fEvt._cmapComp = cmapComp;
					fEvt._ge = ge;
					fEvt._styles = (StyleSheet)act.getStyle();
					evt = fEvt;
				}
			}
			// An unrecognised id leaves evt null; any exception is logged and the current evt,
			// possibly null, is returned.
			if (evt != null)
				evt._name = act.getClientUserName();
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
    
		return evt;
    }
    

    /**
     * handling storableEvents.EntityLayoutAction's
     */
    @Override
    public CMapEvt handleEntityLayoutAction( EntityLayoutAction act, 
										   CMapComponent cmapComp)
    {

		CMapModifyLayoutEvt evt = null;
		EntityLayoutAction action =  (EntityLayoutAction) act;
		

		//prvCanvasInformation
		Vector prvCanvasInformation = action.getPrevCanvasInfo();
		// Index 1 holds the width and index 0 the height, as written by getCanvasInformation.
		// Example: stored "600", "800" gives width 800 and height 600.
		int prvCanvasWidth  = Integer.parseInt((String)prvCanvasInformation.get(1));
		int prvCanvasHeight = Integer.parseInt((String)prvCanvasInformation.get(0));
		//prvReconstructedRestoreInfoCMapLayout
		RestoreInfoCMapLayout prvReconstructedRestoreInfoCMapLayout = null;
		// A width of -1 marks a layout that was null when stored, so it stays null; otherwise
		// nodes and edges are rebuilt against the component's current concept map.
		if( prvCanvasWidth != -1 ){
			prvReconstructedRestoreInfoCMapLayout = new RestoreInfoCMapLayout(cmapComp.getGraphicalConceptMapRef(),
                                                                              getReconstructedRestoreInfoNode(action.getPrevNodes().elements(), 
                                                                                                                    cmapComp.getGraphicalConceptMapRef().getConceptMapRef()), 
                                                                              getReconstructedRestoreInfoEdge(action.getPrevEdges().elements(), 
                                                                                                              cmapComp.getGraphicalConceptMapRef().getConceptMapRef()),
                                                                              prvCanvasWidth,prvCanvasHeight);
		}

		//NewCanvasInformation
		Vector newCanvasInformation = action.getNewCanvasInfo();
		int newCanvasWidth  = Integer.parseInt((String)newCanvasInformation.get(1));
		int newCanvasHeight = Integer.parseInt((String)newCanvasInformation.get(0));
		//NewReconstructedRestoreInfoCMapLayout
		RestoreInfoCMapLayout newReconstructedRestoreInfoCMapLayout = null;
	        // Same rule for the new layout, so either layout may be null in the event.
	        if( newCanvasWidth != -1 ){
                    newReconstructedRestoreInfoCMapLayout = new RestoreInfoCMapLayout(cmapComp.getGraphicalConceptMapRef(), 
                                                                                      getReconstructedRestoreInfoNode(action.getNewNodes().elements(),
                                                                                                                      cmapComp.getGraphicalConceptMapRef().getConceptMapRef()),
                                                                                      getReconstructedRestoreInfoEdge(action.getNewEdges().elements(), 
                                                                                                                      cmapComp.getGraphicalConceptMapRef().getConceptMapRef()),
                                                                                      newCanvasWidth,newCanvasHeight);
		}

	    // The constructor takes the new layout before the previous one, the reverse of the order
	    // they were parsed in.
	    evt = new CMapModifyLayoutEvt( _module, cmapComp, newReconstructedRestoreInfoCMapLayout, prvReconstructedRestoreInfoCMapLayout);
		//insert username into CMapEvt
 
		evt._name = act.getClientUserName() ;
		return evt;
    }

    
    /**
     * handling storableEvents.BigNodeAction's
     */
    @Override
    public CMapEvt handleBigNodeAction(BigNodeAction act, 
									 CMapComponent cmapComp)
    {
		CMapEvt evt = null;
		try
		{
				// Check the ID  		
			if (act.getActionId().equalsIgnoreCase("401"))  {
				CMapExpandShrinkBigNode fEvt = new CMapExpandShrinkBigNode(_module);
				fEvt._bExpand = act.isNodeExpanded();
		  
				fEvt._ge = cmapComp.getGraphicalEntity(act.getNodeId());
				evt = fEvt;
			}
			else if (act.getActionId().equalsIgnoreCase("402"))
			{	
				CMapAddVectorOfNodesToBigNodeEvt fEvt = new CMapAddVectorOfNodesToBigNodeEvt(_module);
				// With a big node id, an expand event for that node is posted through the core
				// before this add event is returned; a failed post is logged and the add event is
				// still returned.
				if(act.getNodeId()!= null) {
					fEvt._geBigNode = (GraphicalNode) cmapComp.getGraphicalEntity(act.getNodeId());
					// The event to expand a BigNode should be posted before the event to add
					// entities to the BigNode.
					CMapExpandShrinkBigNode expandEvt = new CMapExpandShrinkBigNode(_module);
					expandEvt._bExpand = true; 
					expandEvt._ge = cmapComp.getGraphicalEntity(act.getNodeId());
					expandEvt._cmapComp = cmapComp;
					try {
						_core.postModuleEvt(expandEvt);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}

				// Node ids not found in the component are logged and dropped by geIdsToEntities.
				fEvt._vNodes = geIdsToEntities(act.getVectorOfEntities(), cmapComp);
				evt = fEvt;
			}		
			else if (act.getActionId().equalsIgnoreCase("403"))
			{
				CMapRemoveVectorOfNodesFromBigNodeEvt fEvt = new CMapRemoveVectorOfNodesFromBigNodeEvt(_module); 
				fEvt._vNodes = geIdsToEntities(act.getVectorOfEntities(), cmapComp);
				evt = fEvt;
			}
			// Unknown ids leave evt null and null is returned; otherwise component and user name
			// are set here for all three cases.
			if (evt != null) {
				evt._cmapComp = cmapComp;
				evt._name = act.getClientUserName();
			}

		}
		catch (Exception e)
		{

		    e.printStackTrace();
		}
		return evt;

    }


 
  
	/**
	 * handling storableEvents.EntityReplacedAction's
	 *
	 */
	@Override
	public CMapEvt handleEntityReplacedAction(EntityReplacedAction act, CMapComponent cmapComp)
    {

		CMapEvt evt = null;
	    CMapReplaceEntityEvt fEvt = new CMapReplaceEntityEvt(_module);
        
	    fEvt._cmapComp = cmapComp;
	    // Both the entity being replaced and its replacement are looked up by id, so both must
	    // already exist in the target component to be resolved.
	    fEvt._ge = cmapComp.getGraphicalEntity(act.getOldEntityId());
	    
	    fEvt._geNew = cmapComp.getGraphicalEntity(act.getNewEntityId());
	    
	 //insert username into CMapEvt
	    fEvt._name = act.getClientUserName() ; 
	    evt = fEvt;
	    
        return evt;
    }

    
    /** 
	 * handling storableEvents.EntitySelectedAction's 
     */
    @Override
    public CMapEvt handleEntitySelectedAction(EntitySelectedAction act,
											CMapComponent cmapComp)
    {
		return null;
    }
    
    /** 
	 * handling storableEvents.EntityDeselectedAction's 
     */
    @Override
    public CMapEvt handleEntityDeselectedAction(EntityDeselectedAction act,
											  CMapComponent cmapComp)
    {
		return null;
    }
    
    
    /**
     * Drawing actions are not replayed; the method does nothing.
     */
    @Override
    public void handleEntityDrawingAction(EntityDrawingAction act,
										  CMapComponent cmapComp)
    {
		return;
    }
    

    /** 
	 * Copies the ResourceInfo of the current ConceptMap to a recently
	 * created ConceptMap.
	 */
    public void copyResourceInfo(ConceptMap from,ConceptMap to)
    {
		try {
			// The source map's ResourceInfo is cloned so the two maps do not share it; if cloning
			// is not supported the error is printed and the target keeps its own ResourceInfo.
			to.setResourceInfoRef((ResourceInfo)from.getResourceInfoRef().clone()); 
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	
    }

    /** 
	 * Copy transient entities and resource groups from map1 to map2.
	 */
    public void copyTransientEntities(ConceptMap map1, ConceptMap map2) 
    {
		// Entities come first, then node resource groups for concepts and for linking phrases,
		// then resource links of map resource groups; each step finds its targets in map2 by the
		// id of the map1 object.
		copyConceptMapTransientEntities(map1, map2);
 		copyNodeTransientResourceGroups(map1, map2, Concept.class);
 		copyNodeTransientResourceGroups(map1, map2, LinkingPhrase.class);  		
		copyResourceGroupTransientResourceLinks(map1, map2);
    }
    	

	/**
	 * A Private method that will transform a VectorOfGraphicalEntities
	 * into a Vector of ObjectIds, which are Serializable and can be saved for
	 * later restoration.  Restoration can be done using the 
	 * geIdsToEntities() routine below, which converts in the 
	 * opposite manner.
	 */
	private Vector geEntitiesToIds(Vector vEntities)
    {
		// Order is kept and each element is cast to GraphicalEntity, so a non-entity element
		// throws ClassCastException.
		Vector vNewEntities = new Vector(vEntities.size());
		for (int i = 0; i < vEntities.size(); i++) {
		    vNewEntities.add(((GraphicalEntity)vEntities.elementAt(i)).getId()); 
		}
		return vNewEntities;
    }
     
	/** 
	 * A Private method that converts back from id to graphical element reference
	 * so that the event can be performed successfully.  We use the CMapComponent 
	 * reference here.
	 */
	private Vector geIdsToEntities(Vector vIds, CMapComponent cmapComp)
    {
 
		Vector vEntities = new Vector(vIds.size());

		for (int i = 0; i < vIds.size(); i++) { 
			// Each element must be an ObjectId; a null lookup is logged below and skipped, so the
			// result can be shorter than vIds.
			GraphicalEntity ge = cmapComp.getGraphicalEntity((ObjectId)vIds.elementAt(i)); 
			if (ge != null)
			{  
				vEntities.add(ge);
			}
			else 
				System.out.println("MapHistoryStorableEvtHandler:::geIdsToEntites - graphical entity not found for id " + (ObjectId)vIds.elementAt(i)); 
		}
		return vEntities;
    }
    

	/** 
	 * Private method to copy ResourceLink's transient copies
	 * from the ConceptMap in CMapComponent which is about to
	 * lose them into the in-memory map history.
	 */
	private void copyResourceGroupTransientResourceLinks(ConceptMap map1, ConceptMap map2)
	{
		ResourceGroup rg;
		Enumeration e1,e2,e3;
		
		// The clone table starts with map1 and its selected graphical representation paired with
		// their map2 counterparts, and is passed to every link's clone.
		Hashtable clonedHash = new Hashtable();
		
		clonedHash.put(map1, map2);
		clonedHash.put(map1.getSelectedGraphicalRepRef(),map2.getSelectedGraphicalRepRef());
		
		// Loop over the ResourceGroup's in the current CMap.
		e1 = map1.getResourceGroupRefs();
		while(e1.hasMoreElements()) {
			rg = (ResourceGroup)e1.nextElement();
			
			// Aggregate the transient and previously-saved transient info.
			ExtVector finalLinksToCopy = new ExtVector();
			
			// Grab any of this ResourceGroup's ResourceLink's.
			e2 = rg.getTransientResourceLinkRefs();
			while(e2.hasMoreElements()) {
				finalLinksToCopy.addElement((ResourceLink)e2.nextElement());
			}
			
 			// Grab any ResourceLinks we might have saved before.
			ExtVector ev = (ExtVector)rg.get(MapHistoryStorableEventHandler.RESOURCEGROUP_TRANSIENT_LINKS_KEY);
			// Saved links are added after live ones and skipped when a link with the same id is
			// already present. Example: live A and B plus saved B and C give A, B, C, with B taken
			// from the live set.
			if(ev != null) {
				for(int j = 0;  j < ev.size(); j++) {
					ResourceLink rl =(ResourceLink)ev.elementAt(j);
					// Skip links already collected
				   	if(!finalLinksToCopy.containsElementWithId(rl.getId())) {
						finalLinksToCopy.addElement(rl);
   					}					
				}
			}		
	
			// If we didn't find any new ResourceLinks to preserve for
			// this ResourceGroup, just continue quickly.
			if(finalLinksToCopy.size()==0) {
				continue;
			}
			
			try {
				ExtVector evCopied =  new ExtVector();
				// The group is found in map2 by id; any exception here or below is caught and this
				// group is skipped. Links added before a failure stay on the new group, but the
				// key is not written.
				ResourceGroup rgNew = map2.getResourceGroupRef(rg.getId());
				e3 = finalLinksToCopy.elements();
				while(e3.hasMoreElements()) {
					ResourceLink rlIC = (ResourceLink)e3.nextElement();
					ResourceLink rlNew = (ResourceLink)rlIC.clone(clonedHash);
					rgNew.addTransientResourceLinkRef(rlNew);
					evCopied.addElement(rlNew);
				}
				// The copies are stored under the key so a later copy from map2 merges them with
				// whatever transient links it has then.
				rgNew.put(MapHistoryStorableEventHandler.RESOURCEGROUP_TRANSIENT_LINKS_KEY,evCopied);	
			}
			catch(Exception ex) {
				ex.printStackTrace();
			} 
		}
	}


	/**
	 * Private method to copy transient Concept's and LinkingPhrase's transient copies
	 * from the ConceptMap in CMapComponent which is about to
	 * lose them into the in-memory map history.
	 */

	private void copyConceptMapTransientEntities(ConceptMap map1, ConceptMap map2) 
	{
		Enumeration e;
		Hashtable hClones = new Hashtable();
		hClones.put(map1, map2);
		// Same clone-table setup as for resource links: map1 and its selected representation
		// paired with map2's.
		hClones.put(map1.getSelectedGraphicalRepRef(),map2.getSelectedGraphicalRepRef());

		ExtVector finalEntitiesToCopy = new ExtVector();

		// Grab the current ConceptMap transient entities.
		e = map1.getTransientEntityRefs();
			while(e.hasMoreElements()) {
				finalEntitiesToCopy.addElement(e.nextElement());
			}
		// Previously-saved ConceptMap transient entities augment
		// what is in our current-map state.
		ExtVector extVecEntities = (ExtVector)map1.get(MapHistoryStorableEventHandler.CONCEPTMAP_TRANSIENT_ENTITIES_KEY);
		// Saved entities are appended only when no entity with the same id came from the live
		// transient list.
		if(extVecEntities != null)
			for(int j=0; j < extVecEntities.size(); j++) {
				Entity ge = (Entity)extVecEntities.elementAt(j);					
				if(!finalEntitiesToCopy.containsElementWithId(ge.getId()))
					finalEntitiesToCopy.addElement(ge);
			}
		// With nothing to copy, map2 gets no key at all rather than an empty list.
		if(finalEntitiesToCopy.size()==0) {
			return;
		}
		ExtVector extVecCopied = new ExtVector();
		Enumeration e3 = finalEntitiesToCopy.elements();
  
		// Grab all those transients that need to be saved.
		while(e3.hasMoreElements()) {
			try {
				Entity geIC = (Entity)e3.nextElement();
				// Each clone takes the original's id, and so does its selected graphical
				// representation, so ids stored in actions resolve in map2 too.
				Entity geNew = (Entity)geIC.clone(hClones);
				// Make the new CMap entity the ID of the old one.
				geNew.setIdToNewId(geIC.getId());
				geNew.getSelectedGraphicalRepRef().setIdToNewId(geIC.getSelectedGraphicalRepRef().getId());
				map2.addTransientEntityRef(geNew);
				extVecCopied.addElement(geNew);	
			}	
			catch (Exception e1)
			{
			    // A failed clone is logged and left out; the rest are still copied and listed
			    // under the key.
			    e1.printStackTrace();
			}
		}
		// and finally note the transient copies.
		map2.put(MapHistoryStorableEventHandler.CONCEPTMAP_TRANSIENT_ENTITIES_KEY,extVecCopied); 
		
	}

	/**
	 * Copies transient resource groups of every node of the given class from map1 to the node with
	 * the same id in map2, merging with groups saved earlier under
	 * NODE_TRANSIENT_RESOURCEGROUPS_KEY.
	 */
	private void copyNodeTransientResourceGroups(ConceptMap map1, ConceptMap map2, Class into_class)
	{
		Enumeration e1, e2, e3;
		  
		Hashtable hClones = new Hashtable();

		hClones.put(map1, map2);
		hClones.put(map1.getSelectedGraphicalRepRef(),map2.getSelectedGraphicalRepRef());
		  
		Node nICCurrentMap = null;

		// Only Concept and LinkingPhrase are handled; any other class returns without copying.
		if(into_class.equals(Concept.class))
			e1 = map1.getConceptRefs();
		else if(into_class.equals(LinkingPhrase.class))
			e1 = map1.getLinkingPhraseRefs();
		else {
			return;
		}
		// Loop over the nodes in this ConceptMap
		while(e1.hasMoreElements()) {
			nICCurrentMap = (Node)e1.nextElement();
			Node nICNew = null;
			try {

				if(into_class.equals(Concept.class))
					nICNew = map2.getConceptRef(nICCurrentMap.getId()); 
				else if(into_class.equals(LinkingPhrase.class))
					nICNew = map2.getLinkingPhraseRef(nICCurrentMap.getId());
				else {
					continue;
				}
			}
			catch (ItemNotFoundXcp t) {
				// A node in map1 with no counterpart in map2 is logged and skipped.
				t.printStackTrace();
				continue;
			}
			ExtVector extVecEntities = new ExtVector();

			e2 = nICCurrentMap.getTransientResourceGroupRefs();
 	  
			// Grab all the transient ResourceGroups in the current node:  
			while(e2.hasMoreElements()) {
				extVecEntities.addElement((ResourceGroup)e2.nextElement());
			}
			// Also grab the ResourceGroup's from previous events.
			ExtVector ev = (ExtVector)nICCurrentMap.get(MapHistoryStorableEventHandler.NODE_TRANSIENT_RESOURCEGROUPS_KEY);
			// Same merge rule as for resource links: a saved group is added only when its id is
			// not already present.
			if(ev != null) {
				for(int j = 0;  j < ev.size(); j++) {
					ResourceGroup rg =(ResourceGroup)ev.elementAt(j);
					// Skip groups already collected
				   	if(!extVecEntities.containsElementWithId(rg.getId())) {
						extVecEntities.addElement(rg);
 					}					
				}
			}	
			// Nodes with no transient groups get no key written.
			if(extVecEntities.size()==0) {
				continue;
			}
					  
			// Copy over each ResourceGroup in turn.
			ExtVector evCopied = new ExtVector();
			e3 = extVecEntities.elements();
			while(e3.hasMoreElements()) {
				try {
					ResourceGroup rgNew = (ResourceGroup)((ResourceGroup)e3.nextElement()).clone(hClones);
					// Each cloned group is attached to the map2 node and listed for the key; a
					// failed clone is logged and skipped.
					nICNew.addTransientResourceGroupRef(rgNew);
					evCopied.addElement(rgNew);	
				}	
				catch (Exception ex)
				{
				    ex.printStackTrace();
				}
			}
			// Copy over the cloned ResourceGroup's
			nICNew.put(MapHistoryStorableEventHandler.NODE_TRANSIENT_RESOURCEGROUPS_KEY,evCopied);
		} 
	}


    
    /**
	 * this method returns the name of the current user to insert into the action
     */
    private  String getUserIDFromEvt(CMapEvt evt)
    {
		// evt._name will be null if the CMapEvt originates from internal
		// code.  If so, get the name of the user currently logged into the session.
		// Use the support code in UserInfo if this is the case.
		String aName = evt._name;
		// Falls back to the logged-in account only when the event has no name; with no user info
		// either, null is returned and stored as the action's user.
		if (aName == null){
		    UserInfo uinfo = UserInfo.getUserInfo((CMapSettings)_core.getAppSettings());
			if (uinfo != null)
				aName = uinfo.getAccount();
		}
		return aName;
    }

	

 
	//private method returns prvCanvasInformation or newCanvasInformation
	//base upon canvas width and height
	private  Vector getCanvasInformation(RestoreInfoCMapLayout canvasInformation)
    {
		// Index 0 holds the height and index 1 the width, both as strings; a null layout gives
		// "-1", "-1". Example: an 800 wide, 600 high canvas is stored as "600", "800".
		Vector v = new Vector();
		if( canvasInformation != null ){
		    v.add(0,String.valueOf(canvasInformation.getCanvasHeight()));
			v.add(1,String.valueOf(canvasInformation.getCanvasWidth())); 
		}
		else{
		    v.add(0,String.valueOf(-1));
			v.add(1,String.valueOf(-1));
		}
		return v;
	}
    

	/**
	 * Each edge becomes a four-element vector: model connection id as a string, the points, the
	 * saved coordinates, and the style as a string; getReconstructedRestoreInfoEdge reads the same
	 * positions back. A null layout gives an empty vector.
	 */
	private Vector getRestoreInfoEdgeInformation(RestoreInfoCMapLayout restInfoEdgeInformation)
    {

		Vector v = new Vector();
		if( restInfoEdgeInformation != null ){
			//get Enumeration
			Enumeration restEdgeEnum = restInfoEdgeInformation.getRestoreInfosEdges();
			while (restEdgeEnum.hasMoreElements()){
				Vector v2 = new Vector();
				RestoreInfoEdge restEdge = (RestoreInfoEdge)restEdgeEnum.nextElement();
				//GraphicalConnection
				v2.add(0,(restEdge.getGraphicalConnection().getConnectionRef().getId()).toString());
				//Points
				Vector v3 = new Vector();
				Enumeration points = restEdge.getPoints();
				while(points.hasMoreElements()){
					v3.addElement(points.nextElement());
				}
				v2.add(1,v3);
				//SavedCoordinates				 
				Vector v4 = new Vector();
				Enumeration savCoord = restEdge.getSavedCoordinates();
				while(savCoord.hasMoreElements()){
					v4.addElement(savCoord.nextElement());
				}
				v2.add(2,v4);
				//Style
				v2.add(3,String.valueOf(restEdge.getStyle().intValue()));
				v.add(v2);
			}
		}
		return v;

	}

	/**
	 * Each node becomes id, simple class name, x and y, all strings; the class name lets
	 * getGraphicalNodeFromId pick concept or linking-phrase lookup on replay.
	 */
	private Vector getRestoreInfoNodeInformation( RestoreInfoCMapLayout restInfoNodeInformation)
    {
 
		Vector v = new Vector();
		if( restInfoNodeInformation != null ){
			//get Enumeration
			Enumeration restNodeEnum = restInfoNodeInformation.getRestoreInfosNodes();
			while ( restNodeEnum.hasMoreElements() ){
				RestoreInfoNode restNode1 = (RestoreInfoNode)restNodeEnum.nextElement();	 
				Node nd1 = (Node)restNode1.getGNode().getNodeRef();
				Vector v1 = new Vector(); 
				v1.add(0,(nd1.getId()).toString());
				v1.add(1,getClassNameWithoutPackage((Class)nd1.getClass()));
				v1.add(2,String.valueOf(restNode1.getX())); 
				v1.add(3,String.valueOf(restNode1.getY()));
				v.add(v1);
			}
		}
		return v;
	}

	// Cuts the "class " prefix and the package from Class.toString(),
	// using the length of the "package " prefixed package string
	private String getClassNameWithoutPackage(Class c)
	{
		// Class.toString gives "class " plus the full name and Package.toString gives "package "
		// plus the package name, two characters longer, so package length minus one lands just
		// after the dot. Example: "package nlk.base" has length 16, and "class nlk.base.Concept"
		// from index 15 is "Concept".
		return c.toString().substring(c.getPackage().toString().length() - 1, c.toString().length());
	}
    

	//this private method creates RestoreInfoEdge objects using Vectors 
	//of informations
	private  Vector getReconstructedRestoreInfoEdge( Enumeration restInfoEdge, ConceptMap refCMap)
	{
 
		Vector v = new Vector();
		Enumeration enEdg = restInfoEdge;
		while( enEdg.hasMoreElements() ){
			Vector edgesInformation = (Vector)enEdg.nextElement();
			//RevertBackElements 
			GraphicalConnection grcon = getGraphicalConnectionFromId(new ObjectId((String)edgesInformation.get(0)),refCMap);
			Vector v1 = (Vector)edgesInformation.get(1);
			Vector v2 = (Vector)edgesInformation.get(2);
			// The style string is parsed back to the Integer it was written from.
			Integer intObj = new Integer((String)edgesInformation.get(3));
			RestoreInfoEdge rest = new RestoreInfoEdge( grcon, v1, v2, intObj);
			v.add(rest);
		}
 
		return v;
	}

	//this private method creates RestoreInfoNode objects using Vectors
	//of informations
    private Vector getReconstructedRestoreInfoNode( Enumeration restInfoNode, ConceptMap refCMap)
    {
 
		Vector v = new Vector();
		Enumeration enNod = restInfoNode;
		while( enNod.hasMoreElements() ){
			Vector nodesInformation = (Vector)enNod.nextElement();
			//RevertBackElements
			GraphicalNode grn = (GraphicalNode)getGraphicalNodeFromId(new ObjectId((String)nodesInformation.get(0)),refCMap,(String)nodesInformation.get(1));
			int x = Integer.parseInt((String)nodesInformation.get(2));
			int y = Integer.parseInt((String)nodesInformation.get(3)); 
			v.add(new RestoreInfoNode(grn,x,y));
		}
		return v;
	}
    
    /**
     * Any exception, whether the node is missing or has no graphical representation, returns null;
     * otherwise the first graphical representation is taken.
     */
    private  GraphicalEntity getGraphicalNodeFromId(ObjectId id, ConceptMap conceptmap , String classType)
    {
		GraphicalEntity ge  = null;
		Node n = null;
		// Returns null if the node cannot be found in the map
		if(classType.equals("Concept")){
			try{
				n = conceptmap.getConceptRef(id);
				ge = (GraphicalEntity)n.getGraphicalRepRefs().nextElement();
			}
			catch (Exception e)
			{
				return ge;  
			}
		}
		else{
			try
			{
                            n = conceptmap.getLinkingPhraseRef(id); 
                            ge = (GraphicalEntity)n.getGraphicalRepRefs().nextElement();
			}
			catch (Exception e)
			{
				return ge; 
			}
		}
		return ge;
    }
    
    
    /**
     * Same pattern for connections: first graphical representation, or null on any exception.
     */
    private  GraphicalConnection getGraphicalConnectionFromId(ObjectId id, ConceptMap conceptmap)
    {
		GraphicalConnection gc = null;
		Connection n = null;
		try{
			n = conceptmap.getConnectionRef(id); 
			gc = (GraphicalConnection)n.getGraphicalRepRefs().nextElement();
		}	
		catch (Exception e)
		{
		    return gc;  
		}
		return gc;
    }




    /**
     * Source module for every event created here.
     */
    private MapHistoryMod _module;
    private static ResourceGroup _lastResourceGroup = null; 
    /**
     * Supplies application settings for user lookup and posts the expand event ahead of a replayed
     * add-to-big-node.
     */
    private Core _core;		
    /**
     * Property keys under which copies of transient items are stored on a map, resource group or
     * node, so a later copy merges them by id with the live transient items.
     */
    public static final String CONCEPTMAP_TRANSIENT_ENTITIES_KEY = "conceptmap_transient_entities";
    public static final String RESOURCEGROUP_TRANSIENT_LINKS_KEY = "resourcegroup_transient_links";
    public static final String NODE_TRANSIENT_RESOURCEGROUPS_KEY = "node_transient_resourcegroups";
}
