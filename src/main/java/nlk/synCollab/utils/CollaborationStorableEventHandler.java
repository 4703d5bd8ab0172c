/*
 * Converts concept-map events into storable actions tagged with a collaborator's user name, and
 * turns actions received from that collaborator back into concept-map events bound to a given
 * CMapComponent. The outgoing handlers (handleCMap...Evt, handleDrawingEvt) encode each event as a
 * short action id string plus entity ids, coordinates or flattened layout data. The incoming
 * handlers (handle...Action) dispatch on those same id strings, look the ids up in the receiving
 * component and drop entities it no longer holds. Most incoming events are returned to the caller,
 * but drawing updates and the expand step before adding children to a big node are posted at once
 * through the Core. Entity moves share state: a counter and a size estimate grow with each
 * location event, and the last multi-entity move is cached until a drop sends it again marked
 * final.
 */
package nlk.synCollab.utils;

import core.base.Core;
import core.base.Module;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import nlk.autolayout.RestoreInfoCMapLayout;
import nlk.autolayout.RestoreInfoEdge;
import nlk.autolayout.RestoreInfoNode;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PositionalEntity;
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
import nlk.event.cmap.CMapDeselectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtLocationModifiedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityCtrlPtRemovedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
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
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapModifyConnectionDirectionEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLayoutEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapRemoveEntityCtrlPtEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRemoveVectorOfNodesFromBigNodeEvt;
import nlk.event.cmap.CMapReplaceEntityEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapReversedConnectionDirectionEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapSetBidirectionalValueEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeselectedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesLocationModifiedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesSelectedEvt;
import nlk.event.cmap.CMapVectorOfNodesAddedToBigNodeEvt;
import nlk.event.cmap.CMapVectorOfNodesRemovedFromBigNodeEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.synCollab.client.CollaborationMod;
import nlk.util.CMapComponent;
import nlk.util.storableEvents.BigNodeAction;
import nlk.util.storableEvents.ConnectionDirectionModifiedAction;
import nlk.util.storableEvents.ControlPointAction;
import nlk.util.storableEvents.EntityAddedAction;
import nlk.util.storableEvents.EntityDeletedAction;
import nlk.util.storableEvents.EntityDeselectedAction;
import nlk.util.storableEvents.EntityDrawingAction;
import nlk.util.storableEvents.EntityLayoutAction;
import nlk.util.storableEvents.EntityModifiedAction;
import nlk.util.storableEvents.EntityReplacedAction;
import nlk.util.storableEvents.EntitySelectedAction;
import nlk.util.storableEvents.StorableEventHandler;

/**
 * An implementation of a storable event handler
 * that converts storable events into CMapEvts.
 *
 * @see nlk.util.storableEvents
 * @see nlk.event
 */
public class CollaborationStorableEventHandler implements StorableEventHandler
{
	/**
	 * Constructor.
	 *
	 * @param core The core of the system to use when posting events.
	 * @param mod The module to set when posting events.
	 * @param collaborationClientUserName The name of the client the received stoarbleEvts came from.
	 */
	public CollaborationStorableEventHandler(
			Core core,
			CollaborationMod mod,
			String collaborationClientUserName)
	{
		// All three arguments are required, and each null check throws a NullPointerException
		// whose message is the argument's name ("userName" for the third). Because of this, every
		// later handler can use the fields without checking them.
		if(core == null)
			throw new NullPointerException("core");
		
		if(mod == null)
			throw new NullPointerException("mod");
		
		if(collaborationClientUserName == null)
			throw new NullPointerException("userName");
		
		// _core posts events directly, _parentModule is the source of every event the incoming
		// handlers build, and _clientUserName tags every outgoing action.
		_core = core;
		_parentModule = mod;
		_clientUserName = collaborationClientUserName;
	}
	
	//////////////////////////
	// StorableEvt converters
	//////////////////////////
	
	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public BigNodeAction handleCMapBigNodeChildrenModifiedEvt(CMapBigNodeChildrenModifiedEvt evt)
	{
		// Collects the ids of the nodes moved into or out of the big node. The action id stays
		// empty when the event is neither of the two subclasses tested below.
		Vector ids = new Vector();
		String actionId = "";
		
		if(evt instanceof CMapVectorOfNodesAddedToBigNodeEvt )
		{
			// 402 is used for added children and 403 for removed ones; handleBigNodeAction
			// dispatches on these same strings.
			actionId = "402";
			Enumeration e = ((CMapVectorOfNodesAddedToBigNodeEvt)evt)._vNodes.elements();
			while(e.hasMoreElements())
			{
				ids.addElement(((GraphicalEntity)e.nextElement()).getId());
			}
		}
		else if(evt instanceof CMapVectorOfNodesRemovedFromBigNodeEvt)
		{
			actionId =  "403";
			Enumeration e = ((CMapVectorOfNodesRemovedFromBigNodeEvt)evt)._vNodes.elements();
			while(e.hasMoreElements())
			{
				ids.addElement(((GraphicalEntity)e.nextElement()).getId());
			}
		}
		
		BigNodeAction action;
		
		// A missing big node is sent as a null id instead of failing on getId. handleBigNodeAction
		// does not read the node id for 403.
		if(evt._geBigNode != null)
		{
			action = new BigNodeAction(
					actionId,
					_clientUserName,
					evt._geBigNode.getId(),
					ids);
		}
		else
		{	
			action = new BigNodeAction(
					actionId,
					_clientUserName,
					null,
					ids);
		}
		return(action);
	}
	
	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public BigNodeAction handleCMapBigNodeExpandedStateChangedEvt(CMapBigNodeExpandedStateChangedEvt evt)
	{
		// Casts the entity to GraphicalNode to read its expanded flag, so the event is expected to
		// carry a node. handleBigNodeAction turns 401 back into a CMapExpandShrinkBigNode with
		// that flag.
		return(new BigNodeAction(
				"401",
				_clientUserName,
				evt._ge.getId(),
				((GraphicalNode)evt._ge).isExpanded()));
	}
	
	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public ControlPointAction handleCMapEntityCtrlPtModifiedEvt(CMapEntityCtrlPtModifiedEvt evt)
	{
		// Location moves are tested first. A connection's control point also carries its node
		// connection point, and every other case sends -1 for it. Example: a plain entity's
		// control point dragged to (40, 25) gives 301 with connection point -1, x 40 and y 25.
		if(evt instanceof CMapEntityCtrlPtLocationModifiedEvt)
		{
			int nodeConnectionPt = -1;
			if(evt instanceof CMapConnectionCtrlPtLocationModifiedEvt)
				nodeConnectionPt = ((CMapConnectionCtrlPtLocationModifiedEvt)evt)._NodeConnectionPt;
				
			// The whole entity object is stored, not just its id. handleControlPointAction reads
			// its id and looks up the receiver's own copy.
			return(new ControlPointAction(
					"301",
					_clientUserName,
					evt._ctrlPt,
					nodeConnectionPt,
					evt._x,
					evt._y,
					evt._ge));
		}
		else if(evt instanceof CMapEntityCtrlPtRemovedEvt)
		{
			// Removal and addition keep the event's coordinates and point index but always send -1
			// as the connection point. Any other subclass returns null.
			return(new ControlPointAction(
					"302",
					_clientUserName,
					evt._ctrlPt,
					-1,
					evt._x,
					evt._y,
					evt._ge));
		}
		else if(evt instanceof CMapEntityCtrlPtAddedEvt)
		{
			return(new ControlPointAction(
					"303",
					_clientUserName,
					evt._ctrlPt,
					-1,
					evt._x,
					evt._y,
					evt._ge));
		}
		else
			return(null);
	}
	
	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public EntityAddedAction handleCMapEntityAddedEvt(CMapEntityAddedEvt evt)
	{
		EntityAddedAction action = null;
		
		Vector ges = null;
		// A batch event keeps its vector, while a single entity is wrapped in a one-element
		// vector. Both cases then go through CloneAndConvertToIDs and produce the same
		// EntityAddedAction form.
		if(evt instanceof CMapVectorOfEntitiesAddedEvt)
		{
			CMapVectorOfEntitiesAddedEvt vevt = (CMapVectorOfEntitiesAddedEvt)evt;
			ges = vevt._vEntities;
		}
		else
		{
			ges = new Vector(1);
			ges.add(evt._ge);
		}
		
		Vector vector = evt._cmapComp.CloneAndConvertToIDs(ges);
		// The transient flag travels with the action and is restored on the receiver's
		// CMapAddVectorOfEntitiesEvt.
		action = new EntityAddedAction(
				"001",
				_clientUserName,
				vector,
				evt._bTransient);
		
		return(action);
	}
	
	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public EntityDeletedAction handleCMapEntityDeletedEvt(CMapEntityDeletedEvt evt)
	{
		EntityDeletedAction action = null;
		
		Vector vector = new Vector();
		// The batch form sends the event's own vector as it stands, while the single form sends
		// one id. removeNonExistingEntitiesFromVector on the receiving side accepts both
		// GraphicalEntity and ObjectId elements, so either form decodes.
		if(evt instanceof CMapVectorOfEntitiesDeletedEvt)
		{
			CMapVectorOfEntitiesDeletedEvt vevt = (CMapVectorOfEntitiesDeletedEvt)evt;
			vector = vevt._vEntities;
		}
		else
			vector.add(evt._ge.getId());
		
		action = new EntityDeletedAction(
				"002",
				_clientUserName,
				vector);
		
		return(action);
	}

	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public EntitySelectedAction handleCMapEntitySelectedEvt(CMapEntitySelectedEvt evt)
	{
		EntitySelectedAction action = null;
		
		Vector vector = new Vector();
		// Same shape as the delete converter: either the batch vector unchanged or a single id.
		if(evt instanceof CMapVectorOfEntitiesSelectedEvt)
		{
			CMapVectorOfEntitiesSelectedEvt vevt = (CMapVectorOfEntitiesSelectedEvt)evt;
			vector = vevt._vEntities;
		}
		else
			vector.add(evt._ge.getId());
		
		action = new EntitySelectedAction(
				"601",
				_clientUserName, vector);
		
		return(action);
	}

	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public EntityDeselectedAction handleCMapEntityDeselectedEvt(CMapEntityDeselectedEvt evt)
	{
		EntityDeselectedAction action = null;
		
		Vector vector = new Vector();
		// Same shape again; on receipt, entities that no longer exist are filtered out before
		// deselection.
		if(evt instanceof CMapVectorOfEntitiesDeselectedEvt)
		{
			CMapVectorOfEntitiesDeselectedEvt vevt = (CMapVectorOfEntitiesDeselectedEvt)evt;
			vector = vevt._vEntities;
		}
		else
			vector.add(evt._ge.getId());
		
		action = new EntityDeselectedAction(
				"602",
				_clientUserName,
				vector);
		return(action);
	}

	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public EntityDrawingAction handleDrawingEvt(DrawingUpdateEvent event)
	{
		// Only the image travels. handleEntityDrawingAction rebuilds a DrawingUpdateEvent from it
		// and posts it directly.
		return(new EntityDrawingAction(
				"605",
				_clientUserName,
				event._image));
	}

	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public EntityLayoutAction handleCMapModifiedLayoutEvt(CMapModifiedLayoutEvt evt)
	{
		// Each layout is flattened into canvas size, node list and edge list, for both the
		// previous and the new layout. A null layout yields height and width -1 and empty node and
		// edge lists, which handleEntityLayoutAction reads back as no layout.
		EntityLayoutAction action = new EntityLayoutAction(
				"201",
				_clientUserName,
				getCanvasInformation(evt._modifyLayoutRequestingEvt._prvLayout),
				getCanvasInformation(evt._modifyLayoutRequestingEvt._newLayout),
				getRestoreInfoNodeInformation(evt._modifyLayoutRequestingEvt._prvLayout),
				getRestoreInfoNodeInformation(evt._modifyLayoutRequestingEvt._newLayout),
				getRestoreInfoEdgeInformation(evt._modifyLayoutRequestingEvt._prvLayout),
				getRestoreInfoEdgeInformation(evt._modifyLayoutRequestingEvt._newLayout));
		
		return(action);
	}

	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public EntityModifiedAction handleCMapEntityModifiedEvt(CMapEntityModifiedEvt evt)
	{
		EntityModifiedAction action = null;
		
		// Text and style changes each carry finalAction true. Location events are routed to
		// handleEntityLocationModifiedEvt, and any other subclass yields null.
		if(evt instanceof CMapEntityTextModifiedEvt)
		{
			action = new EntityModifiedAction(
					"101",
					_clientUserName,
					evt._ge.getId(),
					((CMapEntityTextModifiedEvt)evt)._text);
			
			action.addField("finalAction",new Boolean(true));
		}		
		else if(evt instanceof CMapEntityStylesAddedEvt)
		{
			CMapEntityStylesAddedEvt sevt = (CMapEntityStylesAddedEvt)evt;
			// Style actions send the whole style sheet together with the modify-default flag. On
			// receipt, 606 becomes a CMapRemoveStylesEvt, and both 607 and 102 become a
			// CMapAddStylesEvt.
			action = new EntityModifiedAction(
					"607",
					_clientUserName,
					evt._ge.getId(),
					sevt._bModifyDefault,
					sevt._styles);
			
			action.addField("finalAction",new Boolean(true));
		}
		else if(evt instanceof CMapEntityStylesRemovedEvt)
		{
			CMapEntityStylesRemovedEvt sevt = (CMapEntityStylesRemovedEvt)evt;
			action = new EntityModifiedAction(
					"606",
					_clientUserName,
					evt._ge.getId(),
					sevt._bModifyDefault,
					sevt._styles);
			
			action.addField("finalAction",new Boolean(true));
		}
		else if(evt instanceof CMapEntityStylesModifiedEvt)
		{
			CMapEntityStylesModifiedEvt sevt = (CMapEntityStylesModifiedEvt)evt;
			action = new EntityModifiedAction(
					"102",
					_clientUserName,
					evt._ge.getId(),
					sevt._bModifyDefault,
					sevt._styles);
			
			action.addField("finalAction",new Boolean(true));
		}
		else if(evt instanceof CMapVectorOfEntitiesLocationModifiedEvt ||
				evt instanceof CMapEntityLocationModifiedEvt)
		{
			action = handleEntityLocationModifiedEvt(evt);
		}
		
		return(action);
	}

	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public EntityReplacedAction handleCMapEntityReplacedEvt(CMapEntityReplacedEvt evt)
	{
		// Both the old and the new entity go by id only; the receiver looks each one up in its own
		// component.
		return(new EntityReplacedAction(
			"501",
			_clientUserName,
			evt._ge.getId(),
			evt._geNew.getId()));
	}
	
	/**
	 * Always returns null; style changes are encoded by handleCMapEntityModifiedEvt.
	 */
	public EntityModifiedAction handleCMapEntityStylesModifiedEvt(CMapEntityModifiedEvt evt)
	{
		return(null);
	}

	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public ConnectionDirectionModifiedAction handleCMapConnectionDirectionModifiedEvt(CMapConnectionDirectionModifiedEvt evt)
	{
		ConnectionDirectionModifiedAction action = null;
		
		// A reversal carries only the connection id. A bidirectional change also copies the flag
		// from the originating event, which is cast to CMapSetBidirectionalValueEvt and so must be
		// of that type. Other subclasses yield null.
		if(evt instanceof CMapReversedConnectionDirectionEvt)
		{
			action = new ConnectionDirectionModifiedAction(
					"702",
					_clientUserName,
					evt._ge.getId());
		}
		else if(evt instanceof CMapBidirectionalValueChangedEvt)
		{
			CMapBidirectionalValueChangedEvt cevt = (CMapBidirectionalValueChangedEvt)evt;
			action = new ConnectionDirectionModifiedAction(
					"701",
					_clientUserName,
					cevt._ge.getId());
			
			action._biDirectionalValue =
				((CMapSetBidirectionalValueEvt)cevt.getOriginatingEvt())._bidirectional;
		}
		
		return(action);
	}
	
	////////////////////////////////////////
	// Storable Evt to CMapEvt converter
	////////////////////////////////////////
	
	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public CMapEvt handleEntityAddedAction(
			EntityAddedAction action,
			CMapComponent cmapComp)
	{
		CMapAddVectorOfEntitiesEvt evt = null;
		// ConvertIDsToRefs runs before the event is built. If it throws, evt stays null and null
		// is returned after logging. On success, the converted vector itself becomes the event's
		// entity list.
		try
		{
			cmapComp.ConvertIDsToRefs(action.getVectorOfEntities());
			evt = new CMapAddVectorOfEntitiesEvt(_parentModule);
			evt._cmapComp = cmapComp;
			evt._bTransient	= action.getTransientValue();
			evt._vEntities 	= action.getVectorOfEntities();
			evt._name 		= action.getClientUserName();
			// Every event returned by the incoming handlers is tagged with CMapEvt.ignoreActionId
			// and, except in the direction handler, named after the action's sender.
			evt._actionId 	= CMapEvt.ignoreActionId;
		}
		catch (IncompatibleVersionXcp ivx)
		{
			System.out.println("CollaborationStorableEventHandler::handleEntityAddedAction: IncompatibleVersionXcp on handleEntityAddedAction");
		}
		catch (EssentialFieldMissingXcp fnf)
		{
			System.out.println("CollaborationStorableEventHandler::handleEntityAddedAction: EssentialFieldMissingXcp on handleEntityAddedAction");
		}
		catch(VersionMismatchXcp vmx)
		{
			System.out.println("CollaborationStorableEventHandler::handleEntityAddedAction: VersionMismatchXcp on handleEntityAddedAction");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return(evt);
	}
	
	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public CMapEvt handleEntitySelectedAction(
			EntitySelectedAction action,
			CMapComponent cmapComp)
	{
		CMapSelectVectorOfEntitiesEvt evt = null;
		
		// Only entities still present in cmapComp are selected, and the vector holds the
		// receiver's own entity objects.
		Vector vector = removeNonExistingEntitiesFromVector(
				action.getVectorOfEntities(),
				cmapComp);
		
		if(vector.size() > 0)
		{
			evt = new CMapSelectVectorOfEntitiesEvt(_parentModule);
			evt._vEntities 	= vector;
			evt._name 		= action.getClientUserName();
			evt._cmapComp	= cmapComp;
			evt._actionId 	= CMapEvt.ignoreActionId;
		}
		else
		{
			// The entities have been removed and can no longer be
			// selected by the user so return null;
			evt = null;
		}
		return(evt);
	}

	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public CMapEvt handleEntityDeselectedAction(
			EntityDeselectedAction action,
			CMapComponent cmapComp)
	{
		CMapDeselectVectorOfEntitiesEvt evt = null;
		
		Vector vector = removeNonExistingEntitiesFromVector(
				action.getVectorOfEntities(),
				cmapComp);
		
		if(vector.size() > 0)
		{
			evt = new CMapDeselectVectorOfEntitiesEvt(_parentModule);
			evt._vEntities 	= vector;
			evt._name 		= action.getClientUserName();
			evt._cmapComp	= cmapComp;
			evt._actionId 	= CMapEvt.ignoreActionId;
		}
		else
		{
			// The entities have been removed and can no longer be
			// deselected by the user so return null;
			evt = null;
		}
		return(evt);
	}
	
	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public CMapEvt handleEntityDeletedAction(
			EntityDeletedAction action,
			CMapComponent cmapComp)
	{
		CMapDeleteVectorOfEntitiesEvt evt = null;
		
		// Ids the receiver has already deleted are dropped, so a second delete of the same
		// entities yields null.
		Vector vector = removeNonExistingEntitiesFromVector(
				action.getVectorOfEntities(),
				cmapComp);
		
		if(vector.size() > 0)
		{
			evt = new CMapDeleteVectorOfEntitiesEvt(_parentModule);
			evt._vEntities 	= vector;
			evt._cmapComp 	= cmapComp;
			evt._name 		= action.getClientUserName();
			evt._actionId 	= CMapEvt.ignoreActionId;
		}
		else
		{
			// The entities have already been removed and so
			// cannot be deleted. Return null.
			evt = null;
		}
		return(evt);
	}

	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public CMapEvt handleControlPointAction(
			ControlPointAction action,
			CMapComponent cmapComp)
	{
		CMapModifyEntityCtrlPtEvt evt = null;
		// The action stores a whole entity, but only its id is used, to find the receiver's own
		// entity; a miss leaves evt null.
		GraphicalEntity ge = cmapComp.getGraphicalEntity(
				((GraphicalEntity)action.getGraphicalEntity()).getId());

		if(ge != null)
		{
			// Dispatches on the ids set by handleCMapEntityCtrlPtModifiedEvt: 301 moves a control
			// point, 303 adds one and 302 removes one.
			if(action.getActionId().equals("301"))
			{
				evt = new CMapModifyEntityCtrlPtLocationEvt(_parentModule);
			}
			else if(action.getActionId().equals("303"))
			{
				evt = new CMapAddEntityCtrlPtEvt(_parentModule);
			}
			else if(action.getActionId().equals("302"))
			{
				evt = new CMapRemoveEntityCtrlPtEvt(_parentModule);
			}
		}
		// evt is null if the entity is missing or the id is not 301, 302 or 303, and null is
		// then returned.
		if(evt == null)
			return(null);
		// Coordinates, point index and name are copied only after the subclass is chosen, since
		// all three event types share these fields.
		evt._cmapComp = cmapComp;
		evt._x = action.getX();
		evt._y = action.getY();
		evt._ctrlPt = action.getCtrlPt();
		evt._ge = ge;
		evt._name = action.getClientUserName();
		evt._actionId = CMapEvt.ignoreActionId;
		
		return(evt);
	}
	
	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public CMapEvt handleEntityModifiedAction(
			EntityModifiedAction action,
			CMapComponent cmapComp)
	{
		CMapEvt evt = null;
		
		// 103 and 604 carry a vector of ids with per-entity point values; every other id carries a
		// single entity id.
		String actionId = action.getActionId();
		if(actionId.equals("103") ||
			actionId.equals("604"))
		{
			Vector eles = new Vector();
			// Missing ids are removed from the action's vector in place, and i is stepped back so
			// the element shifted into slot i is still checked. Example: for ids [a, b, c] with b
			// gone, b is removed at i=1, i becomes 0, the loop advances to 1 and checks c, and
			// eles ends up holding the entities for a and c.
			for(int i = 0; i < action.getVectorOfEntities().size();i++)
			{
				ObjectId id = (ObjectId)action.getVectorOfEntities().elementAt(i);
				
				if(cmapComp.getGraphicalEntity(id) == null)
				{
					action.getVectorOfEntities().removeElementAt(i);
					i--;
					continue;
				}
				else
					eles.add(cmapComp.getGraphicalEntity(id));
			}
			
			// When every id was removed, evt stays null and null is returned after the branch.
			if(action.getVectorOfEntities().size() > 0)
			{
				// The point values are passed on as received, and eles holds the resolved entities
				// in the same order as the remaining ids.
				evt = new CMapModifyVectorOfEntitiesLocationEvt(_parentModule);
				((CMapModifyVectorOfEntitiesLocationEvt)evt)._vEntities = eles;
				((CMapModifyVectorOfEntitiesLocationEvt)evt)._vExtPointValues =
					action.getVExtPointValues();
				evt._cmapComp = cmapComp;
			}
		}
		else
		{
			// Single-entity ids: a missing entity leaves evt null, whatever the action id.
			GraphicalEntity ge = cmapComp.getGraphicalEntity(action.getEntityId());
			if(ge != null)
			{
				// 104 and 603 both become a plain move to the action's point. 603 is what
				// handleCMapDroppedEntityEvt sends when a single entity is dropped.
				if(actionId.equals("104")
						|| actionId.equals("603"))
				{
					CMapModifyEntityLocationEvt tevt =
						new CMapModifyEntityLocationEvt(_parentModule);
						
					tevt._x		= action.getPoint().x;
					tevt._y 	= action.getPoint().y;
					tevt._cmapComp	= cmapComp;
					tevt._ge 	= ge;
					
					evt = tevt;
				}
				else if(actionId.equals("101"))
				{
					CMapModifyEntityTextEvt tevt =
						new CMapModifyEntityTextEvt(_parentModule);
						
					tevt._text 		= action.getText();
					tevt._ge 		= ge;
					tevt._cmapComp	= cmapComp;

					evt = tevt;					
				}
				else if(actionId.equals("606"))
				{
					CMapRemoveStylesEvt tevt =
						new CMapRemoveStylesEvt(_parentModule);
						
					tevt._bModifyDefault 	= action.getModifyDefault();
					tevt._cmapComp			= cmapComp;
					tevt._ge 				= ge;
					tevt._styles			= (StyleSheet)action.getStyle();

					evt = tevt;					
				}
				else if(actionId.equals("607") ||
						actionId.equals("102"))
				{
					CMapAddStylesEvt tevt =
						new CMapAddStylesEvt(_parentModule);
						
					tevt._bModifyDefault 	= action.getModifyDefault();
					tevt._cmapComp	= cmapComp;
					tevt._ge 	= ge;
					tevt._styles = (StyleSheet)action.getStyle();

					evt = tevt;					
				}
			}
		}
		// Any action id not matched above, or an entity that is missing, leaves evt null and
		// null is returned here.
		if(evt == null)
			return(null);
		// The name and the ignore id are set once here, for whichever subclass was built above.
		evt._name = action.getClientUserName();
		evt._actionId = CMapEvt.ignoreActionId;
		
		return(evt);
	}

	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public CMapEvt handleEntityLayoutAction(
			EntityLayoutAction action,
			CMapComponent cmapComp)
	{
		EntityLayoutAction listAction = (EntityLayoutAction)action;
		
		Vector canvasInformation = listAction.getPrevCanvasInfo();
		// The canvas vector holds height at index 0 and width at index 1, as written by
		// getCanvasInformation. A width of -1 means the sender had no such layout.
		int prevWidth	= Integer.parseInt((String)canvasInformation.get(1));
		int prevHeight	= Integer.parseInt((String)canvasInformation.get(0));
		
		canvasInformation = listAction.getNewCanvasInfo();
		int newWidth	= Integer.parseInt((String)canvasInformation.get(1));
		int newHeight	= Integer.parseInt((String)canvasInformation.get(0));
		
		ConceptMap conceptMap =
			cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
		
		RestoreInfoCMapLayout prevLayout = null;
		// Without a previous layout, prevLayout stays null and is passed to CMapModifyLayoutEvt as
		// null; the same holds for the new layout.
		if(prevWidth != -1)
		{
			// Nodes and edges are resolved by id against the receiver's concept map. Ids it cannot
			// find give null graphical references inside the restore infos.
			Vector RIN_Vector = getReconstructedRestoreInfoNode((listAction.getPrevNodes()).elements(),conceptMap);
			Vector RIE_Vector = getReconstructedRestoreInfoEdge((listAction.getPrevEdges()).elements(),conceptMap);
			
			prevLayout = new RestoreInfoCMapLayout(
							cmapComp.getGraphicalConceptMapRef(),
							RIN_Vector,
							RIE_Vector,
							prevWidth,
							prevHeight);
		}	
		
		RestoreInfoCMapLayout newLayout = null;
		if(newWidth != -1)
		{
			Vector RIN_Vector = getReconstructedRestoreInfoNode((listAction.getNewNodes()).elements(),conceptMap);
			Vector RIE_Vector = getReconstructedRestoreInfoEdge((listAction.getNewEdges()).elements(),conceptMap);
			
			newLayout = new RestoreInfoCMapLayout(
							cmapComp.getGraphicalConceptMapRef(),
							RIN_Vector,
							RIE_Vector,
							newWidth,
							newHeight);
		}
		// The constructor takes the new layout before the previous one, the reverse of the order
		// used in the action.
		CMapModifyLayoutEvt evt = new CMapModifyLayoutEvt(
				_parentModule,
				cmapComp,
				newLayout,
				prevLayout);

		evt._name = action.getClientUserName();
		evt._actionId = CMapEvt.ignoreActionId;
		
		return(evt);
	}
	
	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public void handleEntityDrawingAction(EntityDrawingAction action, CMapComponent cmapComp)
	{
		try
		{
			// The event is posted straight to the Core instead of being returned. A failure is
			// logged and swallowed, so the caller sees no error.
			DrawingUpdateEvent event = new DrawingUpdateEvent(
					_parentModule,
					action.getImage(),
					cmapComp);
			
			_core.postModuleEvt(event);
		}
		catch(Exception e)
		{
			System.out.println("CollaborationClient :: Exception while posting CMapDrawingEvt");
			e.printStackTrace();
		}
	}

	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public CMapEvt handleBigNodeAction(BigNodeAction action, CMapComponent cmapComp)
	{
		CMapEvt evt = null;
		
		// Dispatches on the ids produced by the two big-node converters: 401 expands or shrinks,
		// 402 adds children and 403 removes children.
		if(action.getActionId().equals("401"))
		{
			CMapExpandShrinkBigNode nevt =
				new CMapExpandShrinkBigNode(_parentModule);
				
			nevt._bExpand = action.isNodeExpanded();
			nevt._ge = cmapComp.getGraphicalEntity(action.getNodeId());
			evt = nevt;
		}
		else if(action.getActionId().equals("402"))
		{
			CMapAddVectorOfNodesToBigNodeEvt nevt =
				new CMapAddVectorOfNodesToBigNodeEvt(_parentModule);
				
			// find the graphical entities for each of the children
			// ids specified in the action
			ObjectId id = action.getNodeId();
			// The big node id is looked up once for the add event and again for the expand event
			// below.
			nevt._geBigNode = (GraphicalNode)cmapComp.getGraphicalEntity(id);
			
			Enumeration e = action.getVectorOfEntities().elements();
			Vector v = new Vector();
			while(e.hasMoreElements())
			{
				// Each element is turned into a string and then back into an ObjectId before the
				// lookup.
				v.addElement(cmapComp.getGraphicalEntity(
						new ObjectId(e.nextElement().toString())));
			}
			
			
			// Expand the big node before its children are added
			CMapExpandShrinkBigNode evt1 = new CMapExpandShrinkBigNode(_parentModule);
			// This expand event is posted right away through the Core, so it is handed over before
			// the caller gets the add event. A failure to post it is ignored.
			evt1._bExpand = true;
			evt1._ge = cmapComp.getGraphicalEntity(id);
			evt1._cmapComp = cmapComp;
			try
			{
				_core.postModuleEvt(evt1);
			}
			catch (Exception e1)
			{ }

			nevt._vNodes = v;
			evt = nevt;
		}
		else if(action.getActionId().equals("403"))
		{
			CMapRemoveVectorOfNodesFromBigNodeEvt nevt =
				new CMapRemoveVectorOfNodesFromBigNodeEvt(_parentModule);
		
			// The remove event gets no big node; only the child entities are resolved.
			nevt._geBigNode = null;
			
			// find the graphical entities for each of the children ids
			// specified in the action
			Enumeration e = action.getVectorOfEntities().elements();
			Vector v = new Vector();
			while(e.hasMoreElements())
			{
				v.addElement(cmapComp.getGraphicalEntity(
						new ObjectId(e.nextElement().toString())));
			}	
			nevt._vNodes = v;
			evt = nevt;
		}
		
		// The shared fields are set once here, for whichever event was built.
		evt._cmapComp = cmapComp;
		evt._name = action.getClientUserName();
		evt._actionId = CMapEvt.ignoreActionId;
		
		return(evt);
	}
	
	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public CMapEvt handleEntityReplacedAction(
			EntityReplacedAction action,
			CMapComponent cmapComp)
	{
		// Both entities are looked up by id in the receiver's component.
		CMapReplaceEntityEvt evt = new CMapReplaceEntityEvt(_parentModule);
		evt._cmapComp = cmapComp;
		evt._ge = cmapComp.getGraphicalEntity(action.getOldEntityId());
		evt._geNew = cmapComp.getGraphicalEntity(action.getNewEntityId());
		evt._name = action.getClientUserName();
		evt._actionId = CMapEvt.ignoreActionId;
		
		return(evt);
	}
	
	/**
	 * @see nlk.util.storableEvents.StorableEventHandler
	 */
	public CMapEvt handleConnectionDirectionModifiedAction(
		ConnectionDirectionModifiedAction action,
		CMapComponent cmapComp)
	{
		CMapEvt evt = null;
		
		CMapModifyConnectionDirectionEvt cevt = null;
		
		// 701 rebuilds a set-bidirectional event with the sent flag, and 702 rebuilds a reversal;
		// any other id returns null.
		if(action.getActionId().equals("701"))
		{
			CMapSetBidirectionalValueEvt tevt =
				new CMapSetBidirectionalValueEvt(_parentModule);
				
			tevt._bidirectional = action._biDirectionalValue;
			cevt = tevt;
		}
		else if(action.getActionId().equals("702"))
		{
			cevt = new CMapReverseConnectionDirectionEvt(_parentModule);
		}
		
		if(cevt != null)
		{
			cevt._cmapComp = cmapComp;
			// The connection is resolved in the receiver's component only after the subclass is
			// chosen.
			cevt._ge = cmapComp.getGraphicalEntity(action.getEntityId());
			cevt._actionId = CMapEvt.ignoreActionId;
			evt = cevt;
		}
		
		return(evt);
	}
	
	
	
	
	///////////////////////////
	// Helper Handlers
	///////////////////////////
 
	public EntityModifiedAction handleCMapDroppedVectorOfEntitiesEvt(CMapDroppedVectorOfEntitiesEvt evt)
	{
		EntityModifiedAction action = null;
		
		// A null or empty drop returns null without consuming the cached move.
		if(evt._vEntities == null || evt._vEntities.size() == 0)
			return(action);
		
		// Takes the cached multi-entity move, which resets the counters and marks it final, then
		// keeps only the ids found among the dropped entities. Example: with cached ids [a, b, c]
		// and dropped entities a and c, b is removed and the final action lists a and c.
		action = getFinalEntityLocationModifiedAction();
		if(action != null)
		{
			// Stepping i back after a removal checks the element that shifted into slot i.
			for(int i = 0;i < action.getVectorOfEntities().size();i++)
			{
				boolean bFound = false;
				ObjectId id = (ObjectId)action.getVectorOfEntities().elementAt(i);
				for(int j = 0;j < evt._vEntities.size();j++)
				{
					if(id.equals(((GraphicalEntity)evt._vEntities.elementAt(j)).getId()))
					{
						bFound = true;
						break;
					}
				}
				if(!bFound)
				{
					action.getVectorOfEntities().removeElementAt(i);
					i--;
				}
			}
		}
		return(action);
	}
	
	public EntityModifiedAction handleCMapDroppedEntityEvt(CMapDroppedEntityEvt evt)
	{
		EntityModifiedAction action = null;
		
		// A drop without an entity or a mouse event returns null and leaves the counters
		// unchanged.
		if(evt == null || evt._ge == null || evt._mevt == null)
			return(action);
		
		// The mouse position is the fallback; a PositionalEntity reports its own coordinates, and
		// these take precedence.
		int x = evt._mevt.getX();
		int y = evt._mevt.getY();
		
		if(evt._ge instanceof PositionalEntity)
		{
			x = ((PositionalEntity)evt._ge).getX();
			y = ((PositionalEntity)evt._ge).getY();
		}
		
		action = new EntityModifiedAction(
					"603",
					_clientUserName,
					evt._ge.getId(),
					x,
					y);
		
		// The counter and size gathered during the drag are attached before both are reset, so
		// this 603 action reports the moves that led to it.
		action.addField("locationEvtSize",String.valueOf(_locationModifiedSize));
		action.addField("locationEvtCounter",String.valueOf(_locationModifiedCounter));
		
		_locationModifiedCounter = 0;
		_locationModifiedSize = 0;

		return(action);
	}
	
	private EntityModifiedAction handleEntityLocationModifiedEvt(
			CMapEntityModifiedEvt evt)
	{
		EntityModifiedAction action = null;
		
		// A batch move sends ids and point values as 103 and becomes the cached action that a
		// later vector drop sends again as final. A single move sends 104 with the new x and y.
		if(evt instanceof CMapVectorOfEntitiesLocationModifiedEvt)
		{
			CMapVectorOfEntitiesLocationModifiedEvt levt =
				(CMapVectorOfEntitiesLocationModifiedEvt)evt;
			
			Vector v = new Vector(levt._vEntities.size());
			Vector points = levt._vExtPointValues;
			Enumeration e = ((CMapVectorOfEntitiesLocationModifiedEvt)evt)._vEntities.elements();
			while(e.hasMoreElements())
			{
				v.add(((GraphicalEntity)e.nextElement()).getId());
			}
			action = new EntityModifiedAction(
					"103",
					_clientUserName,
					v,
					points);
			// kept until the entities are dropped, to be sent again as the final action
			_cachedEntityModifiedAction = action;
		}
		else if(evt instanceof CMapEntityLocationModifiedEvt)
		{
			CMapEntityLocationModifiedEvt locationModified =
				(CMapEntityLocationModifiedEvt)evt;
			
			action = new EntityModifiedAction(
					"104",
					_clientUserName,
					evt._ge.getId(),
					locationModified._x,
					locationModified._y);
		}	
		// Each location event replaces the size with this action's serialized size and adds one to
		// the counter. The size is measured before the fields below are added, so it excludes
		// them. Example: after three moves, the third action carries locationEvtCounter 3 and its
		// own byte size.
		_locationModifiedSize = estimateObjectSize(action);
		_locationModifiedCounter++;
		
		action.addField("locationEvtSize",String.valueOf(_locationModifiedSize));
		action.addField("locationEvtCounter",String.valueOf(_locationModifiedCounter));
		
		// droppableAction is set on every intermediate move. finalAction is added only when
		// getFinalEntityLocationModifiedAction hands the cached batch move over.
		action.addField("droppableAction",new Boolean(true));
		
		return(action);
	}



	/**
	 * Returns [height, width] as strings, or [-1, -1] for a null layout; handleEntityLayoutAction
	 * reads the two slots in this order.
	 */
	private Vector getCanvasInformation(RestoreInfoCMapLayout prevLayout)
	{
		Vector vector = new Vector();
		if(prevLayout != null)
		{
			vector.add(0,String.valueOf(prevLayout.getCanvasHeight()));
			vector.add(1,String.valueOf(prevLayout.getCanvasWidth()));
		}
		else
		{
			vector.add(0,String.valueOf(-1));
			vector.add(1,String.valueOf(-1));
		}
		return(vector);
	}
	
	/**
	 * Each edge becomes [connection id, point list, saved coordinate list, style as a string], the
	 * order getReconstructedRestoreInfoEdge reads back. A null layout gives an empty vector.
	 */
	private Vector getRestoreInfoEdgeInformation(RestoreInfoCMapLayout layout)
	{
		Vector v = new Vector();
		if(layout != null)
		{
			Enumeration e = layout.getRestoreInfosEdges();
			while(e.hasMoreElements())
			{
				RestoreInfoEdge rie = (RestoreInfoEdge)e.nextElement();
				Vector temp = new Vector();
				temp.add(0,rie.getGraphicalConnection().getConnectionRef().getId().toString());
				Vector p = new Vector();
				Enumeration eNum = rie.getPoints();
				while(eNum.hasMoreElements())
				{
					p.addElement(eNum.nextElement());
				}
				temp.add(1,p);
				p = new Vector();
				eNum = rie.getSavedCoordinates();
				while(eNum.hasMoreElements())
				{
					p.addElement(eNum.nextElement());
				}
				temp.add(2,p);
				temp.add(3,String.valueOf(rie.getStyle().intValue()));
				v.add(temp);
			}
		}
		return(v);
	}
	
	/**
	 * Each node becomes [node id, class name without package, x, y], all as strings. The class
	 * name later chooses between the concept lookup and the linking phrase lookup in
	 * getGraphicalNodeFromId.
	 */
	private Vector getRestoreInfoNodeInformation(RestoreInfoCMapLayout layout)
	{
		Vector v = new Vector();
		if(layout != null)
		{
			Enumeration e = layout.getRestoreInfosNodes();
			while(e.hasMoreElements())
			{
				RestoreInfoNode rin = (RestoreInfoNode)e.nextElement();
				Node n = rin.getGNode().getNodeRef();
				Vector temp = new Vector();
				temp.add(0,n.getId().toString());
				temp.add(1,getClassNameWithoutPackage(n.getClass()));
				temp.add(2,String.valueOf(rin.getX()));
				temp.add(3,String.valueOf(rin.getY()));
				v.add(temp);
			}
		}
		return(v);
	}

	private String getClassNameWithoutPackage(Class cls)
	{
		// Cuts from the class's toString a prefix as long as its package's toString minus one.
		// Example: for class p.q.Concept, the package string 'package p.q' is 11 long, so the
		// first 10 characters 'class p.q.' are cut from 'class p.q.Concept', leaving 'Concept'.
		return(cls.toString().substring(cls.getPackage().toString().length() - 1,cls.toString().length()));
	}
	
	/**
	 * Serializes the object into an in-memory buffer with Java serialization and returns the
	 * buffer's byte count. Any exception, such as a non-serializable field, is logged and gives 0.
	 */
	private int estimateObjectSize(Object obj)
	{
		int size = 0;
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			
			size = bos.size();
			bos.close();
			out.close();
		}
		catch(Exception e)
		{
			System.out.println("CollaborationStorableEventHandler::estimateObjectSize: Exception while calculating object size.");
			e.printStackTrace();
		}
		
		return(size);
	}

	/**
	 * Helper Method:
	 * Returns the graphical entities of the given vector (entities or ids)
	 * that still exist in the given component.
	 */
	private Vector removeNonExistingEntitiesFromVector(
			Vector v,
			CMapComponent cmapComp)
	{
		Enumeration e = v.elements();
		Vector vector = new Vector();
		while(e.hasMoreElements())
		{
			ObjectId taskId = null;
			Object obj = e.nextElement();
			if(obj instanceof GraphicalEntity)
				taskId = ((GraphicalEntity)obj).getId();
			else if(obj instanceof ObjectId)
				taskId = (ObjectId)obj;
			
			// The returned vector holds the receiver's own entities, in input order, not the input
			// elements.
			GraphicalEntity taskGraphicalEntity = cmapComp.getGraphicalEntity(taskId);
			if(taskGraphicalEntity != null)
				vector.add(taskGraphicalEntity);
		}
		return(vector);
	}	

	/**
	 * Inverse of getRestoreInfoEdgeInformation: reads the four slots back and parses the style
	 * string into an Integer. A connection missing from the target map gives a null gConn.
	 */
	private Vector getReconstructedRestoreInfoEdge(Enumeration enuEdge, ConceptMap targetConceptMap)
	{
		Vector vectorRIE = new Vector();
		while (enuEdge.hasMoreElements())
		{
			Vector vector = (Vector)enuEdge.nextElement();
			ObjectId id = new ObjectId((String)vector.get(0));
			GraphicalConnection gConn = getGraphicalConnectionFromId(id,targetConceptMap);
			Vector pointList 			= (Vector)vector.get(1);
			Vector savedCoordinateList 	= (Vector)vector.get(2);
			Integer style 				= new Integer((String)vector.get(3));
			
			RestoreInfoEdge rie = new RestoreInfoEdge(
										gConn,
										pointList,
										savedCoordinateList,
										style);
			vectorRIE.add(rie);
		}
		return(vectorRIE);
	}
	
	/**
	 * Inverse of getRestoreInfoNodeInformation: the stored class name picks the lookup, and x and
	 * y are parsed back to int, so a non-numeric string throws NumberFormatException.
	 */
	private Vector getReconstructedRestoreInfoNode(Enumeration enuNode, ConceptMap targetConceptMap)
	{
		Vector vectorRIN = new Vector();
		while (enuNode.hasMoreElements())
		{
			Vector vector = (Vector)enuNode.nextElement();
			ObjectId id = new ObjectId((String)vector.get(0));
			GraphicalNode gNode = (GraphicalNode)getGraphicalNodeFromId(
					id,
					targetConceptMap,
					(String)vector.get(1));
			
			int x = Integer.parseInt((String)vector.get(2));
			int y = Integer.parseInt((String)vector.get(3));
			RestoreInfoNode rin = new RestoreInfoNode(gNode,x,y);
			
			vectorRIN.add(rin);
		}
		return(vectorRIN);
	}
	
	private GraphicalConnection getGraphicalConnectionFromId(ObjectId id, ConceptMap targetConceptMap)
	{
		GraphicalConnection gConn = null;
		try
		{
			// Takes the first graphical representation of the connection. ItemNotFoundXcp is
			// swallowed and yields null.
			gConn = (GraphicalConnection)targetConceptMap.getConnectionRef(id).getGraphicalRepRefs().nextElement();
		}
		catch (ItemNotFoundXcp inf)
		{}
		return(gConn);
	}
	
	private GraphicalEntity getGraphicalNodeFromId(
			ObjectId id, 
			ConceptMap targetConceptMap,
			String nodeType)
	{
		GraphicalEntity gNode = null;
		// Only the exact name Concept uses the concept lookup; any other name is looked up as a
		// linking phrase.
		if(nodeType.equals("Concept"))
		{
			try
			{
				gNode = (GraphicalEntity)targetConceptMap.getConceptRef(id).getGraphicalRepRefs().nextElement();
			}
			catch (ItemNotFoundXcp inf)
			{}
		}
		else
		{
			try
			{
				gNode = (GraphicalEntity)targetConceptMap.getLinkingPhraseRef(id).getGraphicalRepRefs().nextElement();
			}
			catch (ItemNotFoundXcp inf)
			{}
		}	
		return(gNode);
	}
	
	private EntityModifiedAction getFinalEntityLocationModifiedAction()
	{
		// Hands over the cached batch move once: it clears the cache and resets both counters, so
		// a second call returns null until another batch move is cached.
		EntityModifiedAction action = _cachedEntityModifiedAction;
		if(action != null)
		{
			_locationModifiedCounter = 0;
			_locationModifiedSize = 0;
			_cachedEntityModifiedAction = null;
			
			action.addField("finalAction",new Boolean(true));
		}
		return(action);
	}

	//////////////
	// Fields
	//////////////
	private Core _core;
	private Module _parentModule;
	private String _clientUserName;

	/**
	 * Number of location events since the last reset. The counter is reset when a single entity is
	 * dropped or when the cached batch move is handed over.
	 */
	protected int _locationModifiedCounter = 0;
	/**
	 * Serialized byte size of the most recent location action, reset together with the counter.
	 */
	protected int _locationModifiedSize = 0;
	
	/**
	 * The last move of several entities, set by handleEntityLocationModifiedEvt and handed over
	 * (then cleared) by getFinalEntityLocationModifiedAction when they are dropped.
	 */
	private EntityModifiedAction _cachedEntityModifiedAction;
}
