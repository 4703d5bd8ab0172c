/*
 * Carries out map requests as event handlers that addEvtHandlers registers with the Core, all at
 * the same PRIORITY. Each handler takes the component from the request's _cmapComp and changes the
 * model and the component. It then builds a notice whose undo list holds the opposite requests and
 * hands it to post(changed, evt, ge), which copies the component, action id and ignore flag from
 * the request. Some edits are split into a start request and an end request, and the module keeps
 * state between them: drag start positions per component, the action id of an open text edit per
 * component, and bend start positions per connection and bend. The clipboard and the paste count
 * are static, so every instance and every map shares them. Several handlers reuse others directly
 * instead of posting: reversing, merging and pasting call hndlAddEntityEvt and deleteEntity, so
 * all their notices carry one action id.
 */
package nlk.cmap;

import core.base.Core;
import core.base.Module;
import core.util.I18N;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;
import nlk.base.ExtPoint;
import nlk.event.cmap.CMapAddEntityCtrlPtEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddResourceGroupEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapExpandShrinkBigNode;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapRemoveVectorOfNodesFromBigNodeEvt;
import nlk.event.cmap.CMapResourceGroupAddedEvt;
import nlk.event.cmap.CMapResourceGroupDeletedEvt;
import nlk.event.cmap.CMapResourceLinkAddedEvt;
import nlk.event.cmap.CMapResourceLinkDeletedEvt;
import nlk.event.cmap.CMapShowResourceLinksEvt;
import nlk.event.cmap.CMapVectorOfNodesAddedToBigNodeEvt;
import nlk.event.cmap.CMapVectorOfNodesRemovedFromBigNodeEvt;
import nlk.event.cmap.CMapBidirectionalValueChangedEvt;
import nlk.event.cmap.CMapConnectionCtrlPtLocationModifiedEvt;
import nlk.event.cmap.CMapDroppedConnectionCtrlPointEvt;
import nlk.event.cmap.CMapEntityCtrlPtAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityCtrlPtRemovedEvt;
import nlk.event.cmap.CMapModifyConnectionCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapAddConnectionCtrlPtEvt;
import nlk.event.cmap.CMapRemoveConnectionCtrlPtEvt;
import nlk.event.cmap.CMapRemoveEntityCtrlPtEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapReversedConnectionDirectionEvt;
import nlk.event.cmap.CMapSetBidirectionalValueEvt;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddEntityEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapCenteredViewPortEvt;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapConceptAddedEvt;
import nlk.event.cmap.CMapConceptDeletedEvt;
import nlk.event.cmap.CMapConceptSelectedEvt;
import nlk.event.cmap.CMapConceptTextModifiedEvt;
import nlk.event.cmap.CMapConnectionAddedEvt;
import nlk.event.cmap.CMapConnectionDeletedEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapDeselectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDraggingEntityEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapLinkingPhraseAddedEvt;
import nlk.event.cmap.CMapLinkingPhraseDeletedEvt;
import nlk.event.cmap.CMapLinkingPhraseSelectedEvt;
import nlk.event.cmap.CMapLinkingPhraseTextModifiedEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapModifyLayoutEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.GCMapModifiedLayoutEvt;
import nlk.event.cmap.CMapModifyEntityRelativeLocationEvt;
import nlk.event.cmap.CMapModifyEntityStylesEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLinkingPhraseTextEvt;
import nlk.event.cmap.CMapModifySelectedRelativeLocationEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapRegisterListenersEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.cmap.CMapRepaintEntityEvt;
import nlk.event.cmap.CMapSelectAllConceptsEvt;
import nlk.event.cmap.CMapSelectAllConnectionsEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectAllLinkingPhrasesEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapSetMapEditModeEvt;
import nlk.event.cmap.CMapSetRolloverFocusEvt;
import nlk.event.cmap.CMapStartDragSelectEvt;
import nlk.event.cmap.CMapStartLassoSelectEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopDragSelectEvt;
import nlk.event.cmap.CMapStopLassoSelectEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.CMapUpdateDragSelectEvt;
import nlk.event.cmap.CMapUpdateLassoSelectEvt;
import nlk.event.cmap.CMapUpdateNewConnectionEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeselectedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesSelectedEvt;
import nlk.util.IconMapper;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;

/**
 * The module that carries out the requests made on a map shown in a CMapComponent (the CMap*Evt
 * requests that CMapEditMod and the other modules post: add, delete, move, select, change text
 * and styles, copy and paste, and the transient parts of an edit such as the rubber band of a new
 * connection). It changes the model and the component, and answers each request with the notice
 * of what changed (a CMapChangedEvt: a CMapDSChangedEvt for a data change, carrying the requests
 * that undo it, or a selection notice). A request that changes nothing is answered with a plain
 * CMapChangedEvt, so that whoever waits for the answer goes on.
 * <p>
 * It also attaches a CMapListener to each map component shown (CMapRegisterListenersEvt), which
 * turns the component's mouse and keys into CMap events.
 */
public class CMapRenderMod implements Module
{
	/**
	 * The string bundle is loaded here, not in initialize, so getName and getDescription work as
	 * soon as the module is constructed.
	 */
	public CMapRenderMod()
	{
		_i18N = new I18N("nlk.cmap.encodings.CMapRenderMod");
	}

	public void initialize(Core core) throws Exception
	{
		// Every handler and both post methods go through _core. addEvtHandlers dereferences it, so
		// initialize must run first.
		_core = core;
	}

	public String getName()
	{
		return _i18N.getString("Module_Name");
	}

	public String getVersion()
	{
		return "1.0";
	}

	public String getDescription()
	{
		return _i18N.getString("Module_Description");
	}

	public void registerDSTypes() throws Exception
	{
	}

	public void registerPopupTypes() throws Exception
	{
	}

	public void addMenus() throws Exception
	{
	}

	public void addEvtHandlers() throws Exception
	{
		// Each handler is named by a string. The strings must match the names of the public hndl
		// methods below exactly, or those requests go unhandled.
		int p = PRIORITY;
		_core.registerForModuleEvt(this, new CMapRegisterListenersEvt(), this, "hndlRegisterListenersEvt", p);

		_core.registerForModuleEvt(this, new CMapAddEntityEvt(), this, "hndlAddEntityEvt", p);
		_core.registerForModuleEvt(this, new CMapDeleteEntityEvt(), this, "hndlDeleteEntityEvt", p);
		_core.registerForModuleEvt(this, new CMapDeleteSelectedEntitiesEvt(), this, "hndlDeleteSelectedEntitiesEvt", p);

		_core.registerForModuleEvt(this, new CMapSelectEntityEvt(), this, "hndlSelectEntityEvt", p);
		_core.registerForModuleEvt(this, new CMapDeselectEntityEvt(), this, "hndlDeselectEntityEvt", p);
		_core.registerForModuleEvt(this, new CMapSelectAllEntitiesEvt(), this, "hndlSelectAllEntitiesEvt", p);
		// The three select-all variants share one handler, which tells them apart with instanceof.
		_core.registerForModuleEvt(this, new CMapSelectAllConceptsEvt(), this, "hndlSelectAllEntitiesEvt", p);
		_core.registerForModuleEvt(this, new CMapSelectAllLinkingPhrasesEvt(), this, "hndlSelectAllEntitiesEvt", p);
		_core.registerForModuleEvt(this, new CMapSelectAllConnectionsEvt(), this, "hndlSelectAllEntitiesEvt", p);
		_core.registerForModuleEvt(this, new CMapDeselectAllEntitiesEvt(), this, "hndlDeselectAllEntitiesEvt", p);
		_core.registerForModuleEvt(this, new CMapSetRolloverFocusEvt(), this, "hndlSetRolloverFocusEvt", p);

		_core.registerForModuleEvt(this, new CMapModifyEntityRelativeLocationEvt(), this, "hndlModifyRelativeLocationEvt", p);
		_core.registerForModuleEvt(this, new CMapModifyLayoutEvt(), this, "hndlModifyLayoutEvt", p); // graph: layouts (AutolayoutMod, map history)
		_core.registerForModuleEvt(this, new CMapModifyEntityLocationEvt(), this, "hndlModifyEntityLocationEvt", p);
		_core.registerForModuleEvt(this, new CMapDraggingEntityEvt(), this, "hndlDraggingEntityEvt", p);
		_core.registerForModuleEvt(this, new CMapDroppedEntityEvt(), this, "hndlDroppedEntityEvt", p);

		_core.registerForModuleEvt(this, new CMapModifyEntityTextEvt(), this, "hndlModifyEntityTextEvt", p);
		_core.registerForModuleEvt(this, new CMapStartTextEditNodeEvt(), this, "hndlStartTextEditNodeEvt", p);
		_core.registerForModuleEvt(this, new CMapStopTextEditNodeEvt(), this, "hndlStopTextEditNodeEvt", p);

		_core.registerForModuleEvt(this, new CMapModifyEntityStylesEvt(), this, "hndlModifyEntityStylesEvt", p);

		_core.registerForModuleEvt(this, new CMapModifyEntityCtrlPtLocationEvt(), this, "hndlModifyCtrlPtLocationEvt", p);
		_core.registerForModuleEvt(this, new CMapAddEntityCtrlPtEvt(), this, "hndlAddCtrlPtEvt", p);
		_core.registerForModuleEvt(this, new CMapRemoveEntityCtrlPtEvt(), this, "hndlRemoveCtrlPtEvt", p);
		_core.registerForModuleEvt(this, new CMapSetBidirectionalValueEvt(), this, "hndlSetBidirectionalValueEvt", p);
		_core.registerForModuleEvt(this, new CMapReverseConnectionDirectionEvt(), this, "hndlReverseConnectionDirectionEvt", p);

		_core.registerForModuleEvt(this, new CMapStartNewConnectionEvt(), this, "hndlStartNewConnectionEvt", p);
		_core.registerForModuleEvt(this, new CMapUpdateNewConnectionEvt(), this, "hndlUpdateNewConnectionEvt", p);
		_core.registerForModuleEvt(this, new CMapStopNewConnectionEvt(), this, "hndlStopNewConnectionEvt", p);
		_core.registerForModuleEvt(this, new CMapStartDragSelectEvt(), this, "hndlStartDragSelectEvt", p);
		_core.registerForModuleEvt(this, new CMapUpdateDragSelectEvt(), this, "hndlUpdateDragSelectEvt", p);
		_core.registerForModuleEvt(this, new CMapStopDragSelectEvt(), this, "hndlStopDragSelectEvt", p);
		_core.registerForModuleEvt(this, new CMapStartLassoSelectEvt(), this, "hndlStartLassoSelectEvt", p);
		_core.registerForModuleEvt(this, new CMapUpdateLassoSelectEvt(), this, "hndlUpdateLassoSelectEvt", p);
		_core.registerForModuleEvt(this, new CMapStopLassoSelectEvt(), this, "hndlStopLassoSelectEvt", p);

		_core.registerForModuleEvt(this, new CMapCopySelectedEvt(), this, "hndlCopySelectedEvt", p);
		_core.registerForModuleEvt(this, new CMapPasteFromClipboardEvt(), this, "hndlPasteFromClipboardEvt", p);

		_core.registerForModuleEvt(this, new CMapRepaintAllEntitiesEvt(), this, "hndlRepaintAllEntitiesEvt", p);
		_core.registerForModuleEvt(this, new CMapRepaintEntityEvt(), this, "hndlRepaintEntityEvt", p);
		_core.registerForModuleEvt(this, new CMapCenterViewPortEvt(), this, "hndlCenterViewPortEvt", p);
		_core.registerForModuleEvt(this, new CMapHideResourceLinksEvt(), this, "hndlHideResourceLinksEvt", p);
		_core.registerForModuleEvt(this, new CMapShowResourceLinksEvt(), this, "hndlShowResourceLinksEvt", p);

		_core.registerForModuleEvt(this, new CMapAddNodeToBigNodeEvt(), this, "hndlAddNodeToBigNodeEvt", p);
		_core.registerForModuleEvt(this, new CMapRemoveVectorOfNodesFromBigNodeEvt(), this, "hndlRemoveVectorOfNodesFromBigNodeEvt", p);
		_core.registerForModuleEvt(this, new CMapExpandShrinkBigNode(), this, "hndlExpandShrinkBigNodeEvt", p);
		_core.registerForModuleEvt(this, new CMapMergeNodesEvt(), this, "hndlMergeNodesEvt", p);
		_core.registerForModuleEvt(this, new CMapSetMapEditModeEvt(), this, "hndlSetMapEditModeEvt", p);
	}

	public void addDSInstances() throws Exception
	{
	}

	public void getFromCore() throws Exception
	{
	}

	public void initCompleted()
	{
	}

	public boolean okToTerminate()
	{
		return true;
	}

	public void preliminaryCleanup() throws Exception
	{
	}

	public void finalCleanup()
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Listeners
	//////////////////////////////////////////////////////////////////////

	/**
	 * A map component is being shown: a CMapListener is attached to it.
	 */
	public void hndlRegisterListenersEvt(CMapRegisterListenersEvt evt)
	{
		// Without a component no listener is attached and no answer is posted.
		if (evt._cmapComp == null)
			return;
		// The listener is given this module as well as the Core. hndlShowResourceLinksEvt later
		// passes the component's first listener to the links popup.
		CMapListener l = new CMapListener(evt._cmapComp, _core, this);
		evt._cmapComp.addCMapListener(l);
		evt._cmapComp.setInitialBackgroundHelpText(_i18N.getString("Initial_Background_Help"));
	}

	//////////////////////////////////////////////////////////////////////
	// Adding
	//////////////////////////////////////////////////////////////////////

	/**
	 * Adds the concept, linking phrase or connection in _ge (or each one of a
	 * CMapAddVectorOfEntitiesEvt) to the map.
	 */
	public void hndlAddEntityEvt(CMapAddEntityEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
			return;
		Vector v = new Vector();
		// For a vector request the entities are copied out of the request. An action id is forced
		// so that the notices of all of them share it and are undone as one. If _vEntities is
		// null, the request falls back to its single _ge.
		if (evt instanceof CMapAddVectorOfEntitiesEvt && ((CMapAddVectorOfEntitiesEvt)evt)._vEntities != null)
		{
			v.addAll(((CMapAddVectorOfEntitiesEvt)evt)._vEntities);
			ensureActionId(evt);
		}
		else if (evt._ge != null)
			v.addElement(evt._ge);

		// nodes first, so the connections find their nodes in the map
		Vector vOrdered = new Vector();
		// Two passes keep the original order within each class. For example, [connection c,
		// concept a, concept b] becomes [a, b, c].
		for (int i = 0; i < v.size(); i++)
			if (v.elementAt(i) instanceof GraphicalNode)
				vOrdered.addElement(v.elementAt(i));
		for (int i = 0; i < v.size(); i++)
			if (!(v.elementAt(i) instanceof GraphicalNode))
				vOrdered.addElement(v.elementAt(i));

		boolean bAny = false;
		for (int i = 0; i < vOrdered.size(); i++)
		{
			GraphicalEntity ge = (GraphicalEntity)vOrdered.elementAt(i);
			Exception xcp = null;
			boolean bAdded = false;
			try
			{
				// Resource groups and links are attached to a node or a group, not to the map's
				// entity lists, so they take the other path.
				if (ge instanceof GraphicalResourceGroup || ge instanceof GraphicalResourceLink)
					bAdded = addResourceEntity(cmc, ge, evt);
				else
					bAdded = addEntity(cmc, ge, evt._bTransient);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				xcp = e;
			}
			// An entity the map already holds (false with no exception) gets no notice. An
			// exception still produces a notice, with _xcp set and no undo, so whoever waits for
			// the answer learns of the failure.
			if (!bAdded && xcp == null)
				continue;
			bAny = true;
			CMapEntityAddedEvt added;
			// The notice type follows the graphical type, checked from the most specific kind to
			// the plain CMapEntityAddedEvt.
			if (ge instanceof GraphicalConcept)
				added = new CMapConceptAddedEvt(this);
			else if (ge instanceof GraphicalLinkingPhrase)
				added = new CMapLinkingPhraseAddedEvt(this);
			else if (ge instanceof GraphicalConnection)
				added = new CMapConnectionAddedEvt(this);
			else if (ge instanceof GraphicalResourceGroup)
				added = new CMapResourceGroupAddedEvt(this);
			else if (ge instanceof GraphicalResourceLink)
				added = new CMapResourceLinkAddedEvt(this);
			else
				added = new CMapEntityAddedEvt(this);
			// The notice keeps the request's transient flag, so listeners can tell a temporary
			// addition from a stored one.
			added._bTransient = evt._bTransient;
			added._xcp = xcp;
			if (xcp == null)
			{
				// The undo is the matching delete request aimed at the same entity and component.
				// post() stamps it with the action id later.
				CMapDeleteEntityEvt undo;
				if (ge instanceof GraphicalResourceGroup)
					undo = new CMapDeleteResourceGroupEvt(this);
				else if (ge instanceof GraphicalResourceLink)
					undo = new CMapDeleteResourceLinkEvt(this);
				else
					undo = new CMapDeleteEntityEvt(this);
				undo._ge = ge;
				undo._cmapComp = cmc;
				added._undoEvents.addElement(undo);
			}
			// The request is passed as the originating event, so the notice answers this request
			// even when it came from a vector request.
			post(added, evt, ge);
		}
		// The map is redrawn once after all additions, not once per entity.
		cmc.redrawAll();
		// When nothing was added and nothing failed, the request still gets a plain answer.
		if (!bAny)
			postNothingChanged(evt);
	}

	/**
	 * Puts the entity (and its model entity) into the component's map.
	 *
	 * @return false when the map holds it already
	 */
	protected boolean addEntity(CMapComponent cmc, GraphicalEntity ge, boolean bTransient) throws Exception
	{
		// The component's graphical map and its model map are the two places the entity is
		// registered.
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();
		Entity e = ge.getEntityRef();
		// A graphical entity without a model entity cannot be added. The exception becomes the
		// _xcp of the notice in hndlAddEntityEvt.
		if (e == null)
			throw new IllegalArgumentException("the entity has no model entity");
		// The duplicate check is by id in the model map. Returning false makes the caller skip the
		// notice.
		if (cm.getEntityRef(e.getId()) != null)
			return false;

		if (ge instanceof GraphicalNode)
		{
			GraphicalNode gn = (GraphicalNode)ge;
			// A transient node goes into the transient list whatever its kind. A stored node goes
			// into the concept or linking-phrase list. Any other entity throws before the map is
			// changed.
			if (bTransient)
				cm.addTransientEntityRef(e);
			else if (e instanceof Concept)
				cm.addConceptRef((Concept)e);
			else if (e instanceof LinkingPhrase)
				cm.addLinkingPhraseRef((LinkingPhrase)e);
			else
				throw new IllegalArgumentException("not a concept or linking phrase: " + e);
			// The graphical node is tied to this graphical map before its rep is registered, so
			// both sides point at each other.
			gn.setGraphicalConceptMapRef(gcm);
			// deleteEntity keeps the graphical rep, so re-adding the same entity (the undo of a
			// delete) finds it already registered. This guard keeps it from being added a second
			// time.
			if (!hasRepIn(e, gcm))
				e.addGraphicalRepRef(gcm, gn);
			// The added rep becomes the entity's selected rep, even when the entity already had
			// another one.
			e.setSelectedGraphicalRepRef(gn);
			return true;
		}
		if (ge instanceof GraphicalConnection)
		{
			GraphicalConnection gc = (GraphicalConnection)ge;
			Connection c = gc.getConnectionRef();
			// The node-first order in hndlAddEntityEvt means that, when nodes and connections
			// arrive together, both end nodes are already in the map by the time the connection is
			// added.
			Node n1 = c.getFirstNodeRef();
			Node n2 = c.getSecondNodeRef();
			if (bTransient)
				cm.addTransientEntityRef(c);
			else
				cm.addConnectionRef(c);
			// The connection is told which model map it now belongs to, whether it was added as
			// transient or stored.
			c.setConceptMapRef(cm);
			// The identity checks keep each node's connection lists free of duplicates when a
			// connection is added again, for example by the undo of a delete.
			if (!contains(n1.getOutgoingConnectionRefs(), c))
				n1.addOutgoingConnectionRef(c);
			if (!contains(n2.getIncomingConnectionRefs(), c))
				n2.addIncomingConnectionRef(c);
			gc.setGraphicalConceptMapRef(gcm);
			if (!hasRepIn(c, gcm))
				c.addGraphicalRepRef(gcm, gc);
			// The added rep becomes the connection's selected rep, as for nodes.
			c.setSelectedGraphicalRepRef(gc);
			return true;
		}
		// Only nodes and connections reach this method. Anything else throws, and the caller
		// reports it in the notice's _xcp.
		throw new IllegalArgumentException("cannot add " + ge);
	}

	/**
	 * Attaches a resource group to its node, or a resource link to its group (_geAddTo of a
	 * CMapAddResourceLinkEvt, else the link's own group). A group holding a stored link is
	 * stored with its node, though it was attached as transient.
	 *
	 * @return false when the node or group holds it already
	 */
	protected boolean addResourceEntity(CMapComponent cmc, GraphicalEntity ge, CMapAddEntityEvt evt) throws Exception
	{
		// The map is needed only to check and register the graphical rep of the group or link.
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		if (ge instanceof GraphicalResourceGroup)
		{
			GraphicalResourceGroup grg = (GraphicalResourceGroup)ge;
			ResourceGroup rg = grg.getResourceGroupRef();
			// The node comes from the graphical group's node when it has one, otherwise from the
			// model group's own node.
			Node n = grg.getGraphicalNodeRef() != null ? grg.getGraphicalNodeRef().getNodeRef() : rg.getNodeRef();
			// The group is looked for among all of the node's groups, stored and transient, by
			// identity.
			if (contains(n.getAllResourceGroupRefs(), rg))
				return false;
			// The request's transient flag decides which of the node's two group lists receives
			// the group.
			if (evt._bTransient)
				n.addTransientResourceGroupRef(rg);
			else
				n.addResourceGroupRef(rg);
			// As with entities, a rep kept from an earlier deletion is not registered again.
			if (!hasRepIn(rg, gcm))
				rg.addGraphicalRepRef(gcm, grg);
			// A node's size depends on its groups, so its computed data is cleared after the
			// change.
			redrawNodeOf(cmc, grg);
			return true;
		}
		GraphicalResourceLink grl = (GraphicalResourceLink)ge;
		ResourceLink rl = grl.getResourceLinkRef();
		// The link's own group is the default target. _geAddTo, when it is a group or a node,
		// overrides it.
		GraphicalResourceGroup grg = grl.getGraphicalResourceGroupRef();
		// A group given in _geAddTo is used as is. A node given in _geAddTo is resolved by
		// groupOf, which finds or makes the node's group for the link's type.
		if (evt instanceof CMapAddResourceLinkEvt && ((CMapAddResourceLinkEvt)evt)._geAddTo instanceof GraphicalResourceGroup)
			grg = (GraphicalResourceGroup)((CMapAddResourceLinkEvt)evt)._geAddTo;
		else if (evt instanceof CMapAddResourceLinkEvt && ((CMapAddResourceLinkEvt)evt)._geAddTo instanceof GraphicalNode)
			grg = groupOf(cmc, (GraphicalNode)((CMapAddResourceLinkEvt)evt)._geAddTo, grl, evt);
		// If no group results, the NullPointerException reaches hndlAddEntityEvt and is reported
		// in the notice's _xcp.
		ResourceGroup rg = grg.getResourceGroupRef();
		// A link already in the group, stored or transient, is not added again.
		if (contains(rg.getAllResourceLinkRefs(), rl))
			return false;
		// The request's transient flag decides which of the group's two link lists receives the
		// link.
		if (evt._bTransient)
			rg.addTransientResourceLinkRef(rl);
		else
		{
			rg.addResourceLinkRef(rl);
			Node n = rg.getNodeRef();
			// A stored link may not stay in a group that is only transient. The group is moved to
			// the node's stored list by taking it out and adding it back as stored. For example, a
			// transient group that receives its first stored link becomes stored with it.
			if (n != null && n.containsTransientResourceGroup(rg.getId()))
			{
				n.removeResourceGroup(rg.getId());
				n.addResourceGroupRef(rg);
			}
		}
		// The link is re-pointed only when its group changed, as when _geAddTo names a different
		// group.
		if (grl.getGraphicalResourceGroupRef() != grg)
			grl.setGraphicalResourceGroupRef(grg);
		// As with groups, a rep kept from an earlier deletion is not registered again.
		if (!hasRepIn(rl, gcm))
			rl.addGraphicalRepRef(gcm, grl);
		// The node holding the group is resized, since its size depends on its groups.
		redrawNodeOf(cmc, grg);
		return true;
	}

	/**
	 * A link added to a node goes into the node's group for the link's type (the group key of its
	 * MIME type), which is made when the node has none.
	 */
	protected GraphicalResourceGroup groupOf(CMapComponent cmc, GraphicalNode gn, GraphicalResourceLink grl, CMapAddEntityEvt evt) throws Exception
	{
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		// The key comes from IconMapper for the link's MIME type string, or for null when the link
		// has none. The key is matched against the icon names of the node's groups.
		String key = IconMapper.getAssociatedResourceGroupKey(grl.getMIMETypeRef() == null ? null : grl.getMIMETypeRef().toString());
		Enumeration e = gn.getNodeRef().getAllResourceGroupRefs();
		while (e.hasMoreElements())
		{
			ResourceGroup rg = (ResourceGroup)e.nextElement();
			// An existing group matches when its rep in this map carries the key as its icon name.
			// The first match is used.
			if (hasRepIn(rg, gcm) && key.equals(((GraphicalResourceGroup)rg.getGraphicalRepRef(gcm.getId())).getIconName()))
				return (GraphicalResourceGroup)rg.getGraphicalRepRef(gcm.getId());
		}
		// A new group is tied to the node and given a rep with the key as its icon name. The rep
		// is registered before addResourceEntity runs, so the hasRepIn check there finds it and
		// does not register it twice.
		ResourceGroup rg = new ResourceGroup();
		rg.setNodeRef(gn.getNodeRef());
		GraphicalResourceGroup grg = new GraphicalResourceGroup(rg, gn);
		grg.setIconName(key);
		rg.addGraphicalRepRef(gcm, grg);
		// The group is attached through the same request, so it shares the request's transient
		// flag. It gets its own notice and undo, posted before the link's notice. ensureActionId
		// gives both notices one action id, so they are undone together.
		if (addResourceEntity(cmc, grg, evt))
		{
			ensureActionId(evt);
			CMapResourceGroupAddedEvt added = new CMapResourceGroupAddedEvt(this);
			added._bTransient = evt._bTransient;
			CMapDeleteResourceGroupEvt undo = new CMapDeleteResourceGroupEvt(this);
			undo._ge = grg;
			undo._cmapComp = cmc;
			added._undoEvents.addElement(undo);
			post(added, evt, grg);
		}
		// The group is returned even when addResourceEntity reported it already attached.
		return grg;
	}

	/**
	 * The node's size depends on its resource groups: it is recomputed.
	 */
	protected void redrawNodeOf(CMapComponent cmc, GraphicalResourceGroup grg)
	{
		// Without a group or a node there is nothing to resize.
		GraphicalNode gn = (grg == null) ? null : grg.getGraphicalNodeRef();
		if (gn == null)
			return;
		try
		{
			// Clearing the computed data makes the node recompute its size on the next redraw. A
			// failure here is ignored and does not stop the caller.
			gn.clearComputedData(cmc.getDrawingContext());
		}
		catch (Exception x)
		{
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Deleting
	//////////////////////////////////////////////////////////////////////

	public void hndlDeleteEntityEvt(CMapDeleteEntityEvt evt)
	{
		// A vector request with a null _vEntities falls back to its single _ge, the same way
		// additions do.
		Vector v = new Vector();
		if (evt instanceof CMapDeleteVectorOfEntitiesEvt && ((CMapDeleteVectorOfEntitiesEvt)evt)._vEntities != null)
			v.addAll(((CMapDeleteVectorOfEntitiesEvt)evt)._vEntities);
		else if (evt._ge != null)
			v.addElement(evt._ge);
		// Both delete requests end in deleteEntities, which sorts, orders and answers them.
		deleteEntities(evt, v);
	}

	public void hndlDeleteSelectedEntitiesEvt(CMapDeleteSelectedEntitiesEvt evt)
	{
		// Without a component no answer is posted.
		if (evt._cmapComp == null)
			return;
		// while a node's text is edited, the selection is the text selected in the editor
		if (evt._cmapComp.isInTextEditMode())
		{
			// The editor's selected text is replaced with nothing. The map is untouched, so the
			// answer says nothing changed.
			evt._cmapComp.getTextEditor().replaceSelection("");
			postNothingChanged(evt);
			return;
		}
		Vector v = new Vector();
		// The selection is copied into a vector first, because deleteEntity unselects each entity
		// as it goes.
		Enumeration e = evt._cmapComp.getSelectedGraphicalEntitys();
		while (e.hasMoreElements())
			v.addElement(e.nextElement());
		deleteEntities(evt, v);
	}

	/**
	 * Deletes the entities: connections first, then the nodes, each node with the connections
	 * that still join it. Every deletion is answered by its own notice, which carries the request
	 * that adds the entity back.
	 */
	protected void deleteEntities(CMapEvt evt, Vector v)
	{
		// Without a component nothing is deleted and nothing is answered.
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
			return;
		// One action id for the whole request means every deletion notice is undone as one step.
		ensureActionId(evt);
		Vector vConns = new Vector();
		Vector vNodes = new Vector();
		Vector vLinks = new Vector();
		Vector vGroups = new Vector();
		// Entities are sorted by kind. Anything that is none of the four kinds is ignored.
		for (int i = 0; i < v.size(); i++)
		{
			Object o = v.elementAt(i);
			if (o instanceof GraphicalConnection)
				vConns.addElement(o);
			else if (o instanceof GraphicalNode)
				vNodes.addElement(o);
			else if (o instanceof GraphicalResourceLink)
				vLinks.addElement(o);
			else if (o instanceof GraphicalResourceGroup)
				vGroups.addElement(o);
		}
		// connections joining the nodes go before the nodes
		for (int i = 0; i < vNodes.size(); i++)
		{
			// Every connection of a doomed node that is shown in this map joins the connection
			// list, skipping ones already there, so none is deleted twice and no connection is
			// left pointing at a removed node.
			Node n = ((GraphicalNode)vNodes.elementAt(i)).getNodeRef();
			addConnectionReps(cmc, n.getIncomingConnectionRefs(), vConns);
			addConnectionReps(cmc, n.getOutgoingConnectionRefs(), vConns);
		}

		// The order is links, then groups, then connections, then nodes. Each connection is taken
		// off its nodes before the nodes leave the map.
		boolean bAny = false;
		// The non-short-circuit |= makes every deletion run even after bAny is true.
		for (int i = 0; i < vLinks.size(); i++)
			bAny |= deleteResourceEntity(cmc, (GraphicalEntity)vLinks.elementAt(i), evt);
		for (int i = 0; i < vGroups.size(); i++)
			bAny |= deleteResourceEntity(cmc, (GraphicalEntity)vGroups.elementAt(i), evt);
		for (int i = 0; i < vConns.size(); i++)
			bAny |= deleteEntity(cmc, (GraphicalEntity)vConns.elementAt(i), evt);
		for (int i = 0; i < vNodes.size(); i++)
			bAny |= deleteEntity(cmc, (GraphicalEntity)vNodes.elementAt(i), evt);
		// One redraw follows all deletions.
		cmc.redrawAll();
		// When nothing was deleted, the request still gets a plain answer.
		if (!bAny)
			postNothingChanged(evt);
	}

	protected void addConnectionReps(CMapComponent cmc, Enumeration eConns, Vector vConns)
	{
		// Only connections that have a rep in the component's map are collected.
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		while (eConns.hasMoreElements())
		{
			Connection c = (Connection)eConns.nextElement();
			try
			{
				// A connection with no rep in this map, or whose lookup throws, is skipped. A rep
				// already listed is not added again.
				GraphicalEntity gc = c.getGraphicalRepRef(gcm.getId());
				if (gc != null && !vConns.contains(gc))
					vConns.addElement(gc);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Takes one entity out of the map and posts the notice.
	 *
	 * @return false when the map did not hold it
	 */
	protected boolean deleteEntity(CMapComponent cmc, GraphicalEntity ge, CMapEvt evt)
	{
		// The map is needed to find the model entity and the lists it sits in.
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		ConceptMap cm = gcm.getConceptMapRef();
		Entity e = ge.getEntityRef();
		// An entity the map does not hold gets no notice, and false lets deleteEntities know
		// nothing happened.
		if (e == null || cm.getEntityRef(e.getId()) == null)
			return false;
		// The list the entity sits in is recorded before removal, so the undo puts it back into
		// the same list.
		boolean bTransient = contains(cm.getTransientEntityRefs(), e);
		Exception xcp = null;
		try
		{
			// An open text editor over this entity is closed first; its text is not applied here.
			if (cmc.getTextEditNode() == ge)
				cmc.stopTextEdit();
			// The entity leaves the selection before it leaves the map.
			cmc.unSelectGraphicalEntity(ge);
			if (ge instanceof GraphicalConnection)
			{
				// A connection is removed from both of its nodes before it leaves the map.
				Connection c = (Connection)e;
				try
				{
					// Each end is cleaned in its own try, so a failure at the first end does not
					// keep the connection on the second.
					c.getFirstNodeRef().removeOutgoingConnection(c.getId());
				}
				catch (Exception x)
				{
				}
				try
				{
					c.getSecondNodeRef().removeIncomingConnection(c.getId());
				}
				catch (Exception x)
				{
				}
				// A transient connection leaves the transient list. A stored one leaves the
				// connection list, by id.
				if (bTransient)
					cm.removeTransientEntityRef(c);
				else
					cm.removeConnectionRef(c.getId());
			}
			else if (bTransient)
				cm.removeTransientEntityRef(e);
			else if (e instanceof Concept)
				cm.removeConceptRef(e.getId());
			else if (e instanceof LinkingPhrase)
				cm.removeLinkingPhraseRef(e.getId());
			// Clearing the computed data is not allowed to turn a completed deletion into a
			// failure.
			try
			{
				ge.clearComputedData(cmc.getDrawingContext());
			}
			catch (Exception x)
			{
			}
		}
		catch (Exception x)
		{
			// A failure partway still produces a notice, with _xcp set and no undo, and the method
			// still returns true.
			x.printStackTrace();
			xcp = x;
		}

		// The notice type and its matching add request follow the graphical type.
		CMapEntityDeletedEvt deleted;
		CMapAddEntityEvt undo;
		if (ge instanceof GraphicalConcept)
		{
			deleted = new CMapConceptDeletedEvt(this);
			undo = new CMapAddConceptEvt(this);
		}
		else if (ge instanceof GraphicalLinkingPhrase)
		{
			deleted = new CMapLinkingPhraseDeletedEvt(this);
			undo = new CMapAddLinkingPhraseEvt(this);
		}
		else if (ge instanceof GraphicalConnection)
		{
			deleted = new CMapConnectionDeletedEvt(this);
			undo = new CMapAddConnectionEvt(this);
		}
		else
		{
			deleted = new CMapEntityDeletedEvt(this);
			undo = new CMapAddEntityEvt(this);
		}
		// The notice carries any failure and where the entity came from, so listeners see the same
		// transient flag as the undo.
		deleted._xcp = xcp;
		deleted._bTransient = bTransient;
		if (xcp == null)
		{
			// The undo adds the same graphical entity back into the same list. Since the entity is
			// now gone from the map, addEntity's duplicate check lets it through.
			undo._ge = ge;
			undo._cmapComp = cmc;
			undo._bTransient = bTransient;
			deleted._undoEvents.addElement(undo);
		}
		// The notice is posted for every entity that was in the map, even when its removal failed.
		post(deleted, evt, ge);
		return true;
	}

	/**
	 * Takes a resource link out of its group, or a resource group (with its links) off its node,
	 * and posts the notice with the request that puts it back.
	 *
	 * @return false when it was not there
	 */
	protected boolean deleteResourceEntity(CMapComponent cmc, GraphicalEntity ge, CMapEvt evt)
	{
		// The notice, the undo and the group to redraw depend on whether a link or a group is
		// being removed.
		CMapEntityDeletedEvt deleted;
		CMapAddEntityEvt undo;
		GraphicalResourceGroup grg;
		try
		{
			if (ge instanceof GraphicalResourceLink)
			{
				// The model link knows its own group.
				ResourceLink rl = ((GraphicalResourceLink)ge).getResourceLinkRef();
				ResourceGroup rg = rl.getResourceGroupRef();
				// A link missing from its own group's lists produces no notice.
				if (rg == null || !contains(rg.getAllResourceLinkRefs(), rl))
					return false;
				// The graphical group is recorded before removal for both the undo and the redraw.
				grg = ((GraphicalResourceLink)ge).getGraphicalResourceGroupRef();
				deleted = new CMapResourceLinkDeletedEvt(this);
				undo = new CMapAddResourceLinkEvt(this);
				((CMapAddResourceLinkEvt)undo)._geAddTo = grg;
				// The transient flag is read before removal, while the link is still in the
				// group's transient list.
				undo._bTransient = contains(rg.getTransientResourceLinkRefs(), rl);
				rg.removeResourceLink(rl);
			}
			else
			{
				grg = (GraphicalResourceGroup)ge;
				// A group is removed from its node, and its links go with it.
				ResourceGroup rg = grg.getResourceGroupRef();
				Node n = rg.getNodeRef();
				// A group missing from its node's lists produces no notice.
				if (n == null || !contains(n.getAllResourceGroupRefs(), rg))
					return false;
				deleted = new CMapResourceGroupDeletedEvt(this);
				undo = new CMapAddResourceGroupEvt(this);
				// The group's transient state is read before removal, for the undo.
				undo._bTransient = n.containsTransientResourceGroup(rg.getId());
				n.removeResourceGroup(rg.getId());
			}
		}
		catch (Exception x)
		{
			x.printStackTrace();
			// Unlike deleteEntity, a failure here posts nothing and counts as nothing deleted.
			return false;
		}
		// The links popup lists a group's links, so it is closed whenever a link or group is
		// removed.
		if (cmc.getResourceGroupLinksPopup() != null)
			cmc.hideResourceGroupLinksPopup();
		// The removed link or group leaves the selection.
		cmc.unSelectGraphicalEntity(ge);
		// The node is resized, since its size depends on its groups.
		redrawNodeOf(cmc, grg);
		// The notice copies its transient flag from the undo.
		deleted._bTransient = undo._bTransient;
		undo._ge = ge;
		// The undo is aimed at the same graphical entity and component.
		undo._cmapComp = cmc;
		deleted._undoEvents.addElement(undo);
		// The notice goes out under the request's action id, like every other deletion of the
		// request.
		post(deleted, evt, ge);
		return true;
	}

	//////////////////////////////////////////////////////////////////////
	// Selection
	//////////////////////////////////////////////////////////////////////

	public void hndlSelectEntityEvt(CMapSelectEntityEvt evt)
	{
		// Without a component no answer is posted.
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
			return;
		Vector v = new Vector();
		// A vector request with null _vEntities falls back to _ge.
		if (evt instanceof CMapSelectVectorOfEntitiesEvt && ((CMapSelectVectorOfEntitiesEvt)evt)._vEntities != null)
			v.addAll(((CMapSelectVectorOfEntitiesEvt)evt)._vEntities);
		else if (evt._ge != null)
			v.addElement(evt._ge);
		Vector vSelected = new Vector();
		for (int i = 0; i < v.size(); i++)
		{
			GraphicalEntity ge = (GraphicalEntity)v.elementAt(i);
			// Only entities for which selectGraphicalEntity returns true are reported. Entities it
			// refuses, or that were already selected when it returns false, are left out.
			if (cmc.selectGraphicalEntity(ge))
				vSelected.addElement(ge);
		}
		// A vector request always gets a vector notice, even when only one entity was selected.
		postSelected(evt, vSelected, evt instanceof CMapSelectVectorOfEntitiesEvt);
	}

	public void hndlDeselectEntityEvt(CMapDeselectEntityEvt evt)
	{
		// Without a component no answer is posted.
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
			return;
		Vector v = new Vector();
		// Deselection mirrors selection: a vector request with null _vEntities falls back to _ge.
		if (evt instanceof CMapDeselectVectorOfEntitiesEvt && ((CMapDeselectVectorOfEntitiesEvt)evt)._vEntities != null)
			v.addAll(((CMapDeselectVectorOfEntitiesEvt)evt)._vEntities);
		else if (evt._ge != null)
			v.addElement(evt._ge);
		Vector vDeselected = new Vector();
		for (int i = 0; i < v.size(); i++)
		{
			GraphicalEntity ge = (GraphicalEntity)v.elementAt(i);
			// Only entities for which unSelectGraphicalEntity returns true are reported.
			if (cmc.unSelectGraphicalEntity(ge))
				vDeselected.addElement(ge);
		}
		// A vector request always gets a vector notice, even for a single entity.
		postDeselected(evt, vDeselected, evt instanceof CMapDeselectVectorOfEntitiesEvt);
	}

	/**
	 * Selects every entity of the kind asked (concepts, linking phrases, connections, or all).
	 */
	public void hndlSelectAllEntitiesEvt(CMapEntityEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		// Without a component no answer is posted.
		if (cmc == null)
			return;
		Vector vSelected = new Vector();
		Enumeration e = cmc.getGraphicalEntities();
		while (e.hasMoreElements())
		{
			GraphicalEntity ge = (GraphicalEntity)e.nextElement();
			boolean bWanted;
			// The request's class picks the kind to select. A plain CMapSelectAllEntitiesEvt takes
			// every entity.
			if (evt instanceof CMapSelectAllConceptsEvt)
				bWanted = ge instanceof GraphicalConcept;
			else if (evt instanceof CMapSelectAllLinkingPhrasesEvt)
				bWanted = ge instanceof GraphicalLinkingPhrase;
			else if (evt instanceof CMapSelectAllConnectionsEvt)
				bWanted = ge instanceof GraphicalConnection;
			else
				bWanted = true;
			// Entities of the wanted kind are reported only when selectGraphicalEntity returns
			// true for them.
			if (bWanted && cmc.selectGraphicalEntity(ge))
				vSelected.addElement(ge);
		}
		// Select-all always answers with a vector notice, or with nothing-changed when no entity
		// was selected.
		postSelected(evt, vSelected, true);
	}

	public void hndlDeselectAllEntitiesEvt(CMapDeselectAllEntitiesEvt evt)
	{
		// Without a component no answer is posted.
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
			return;
		// The component returns the vector of entities it unselected, which becomes the notice's
		// list.
		Vector v = cmc.unSelectAllGraphicalEntitys();
		postDeselected(evt, v, true);
	}

	public void hndlSetRolloverFocusEvt(CMapSetRolloverFocusEvt evt)
	{
		// Without a component nothing happens.
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
			return;
		// Repainting happens only when the focus entity changes. This request posts no answer and
		// has no undo.
		if (cmc.getDrawingContext().geRolloverFocus != evt._ge)
		{
			cmc.getDrawingContext().geRolloverFocus = evt._ge;
			cmc.repaint();
		}
	}

	protected void postSelected(CMapEvt evt, Vector v, boolean bVector)
	{
		// An empty result still answers the request, as nothing changed.
		if (v.isEmpty())
		{
			postNothingChanged(evt);
			return;
		}
		CMapEntitySelectedEvt sel;
		GraphicalEntity ge = (GraphicalEntity)v.firstElement();
		// A vector notice is used for a vector request or for more than one entity. Otherwise the
		// notice type follows the entity: selecting one concept with a single request gives
		// CMapConceptSelectedEvt.
		if (bVector || v.size() > 1)
		{
			sel = new CMapVectorOfEntitiesSelectedEvt(this);
			((CMapVectorOfEntitiesSelectedEvt)sel)._vEntities = v;
		}
		else if (ge instanceof GraphicalConcept)
			sel = new CMapConceptSelectedEvt(this);
		else if (ge instanceof GraphicalLinkingPhrase)
			sel = new CMapLinkingPhraseSelectedEvt(this);
		else
			sel = new CMapEntitySelectedEvt(this);
		// _ge is the first entity even in a vector notice.
		sel._ge = ge;
		sel._cmapComp = evt._cmapComp;
		// This notice is built without post(changed, evt, ge), so it copies the component, action
		// id and ignore flag from the request itself.
		sel._actionId = evt._actionId;
		sel._ignoreAction = evt._ignoreAction;
		// The selection notice carries no undo.
		post(sel);
	}

	protected void postDeselected(CMapEvt evt, Vector v, boolean bVector)
	{
		// As with selection, an empty result answers as nothing changed.
		if (v.isEmpty())
		{
			postNothingChanged(evt);
			return;
		}
		CMapEntityDeselectedEvt desel;
		// The same rule as for selection picks a vector notice or a single one.
		if (bVector || v.size() > 1)
		{
			desel = new CMapVectorOfEntitiesDeselectedEvt(this);
			((CMapVectorOfEntitiesDeselectedEvt)desel)._vEntities = v;
		}
		else
			desel = new CMapEntityDeselectedEvt(this);
		// _ge is the first deselected entity, as in selection notices.
		desel._ge = (GraphicalEntity)v.firstElement();
		desel._cmapComp = evt._cmapComp;
		desel._actionId = evt._actionId;
		desel._ignoreAction = evt._ignoreAction;
		// The notice is posted directly, with no undo.
		post(desel);
	}

	//////////////////////////////////////////////////////////////////////
	// Moving
	//////////////////////////////////////////////////////////////////////

	/**
	 * Moves by (_x, _y): the selection (CMapModifySelectedRelativeLocationEvt, together with _ge
	 * when that is not selected) or just _ge. The undo puts the nodes back where they were.
	 */
	public void hndlModifyRelativeLocationEvt(CMapModifyEntityRelativeLocationEvt evt)
	{
		// Without a component no answer is posted.
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
			return;
		Vector v = new Vector();
		// For the selected-entities variant, the whole selection is moved.
		if (evt instanceof CMapModifySelectedRelativeLocationEvt)
		{
			Enumeration e = cmc.getSelectedGraphicalEntitys();
			while (e.hasMoreElements())
				v.addElement(e.nextElement());
		}
		// A node _ge is moved too, even when it is not selected. Because of the contains check it
		// is never moved twice.
		if (evt._ge instanceof GraphicalNode && !v.contains(evt._ge))
			v.addElement(evt._ge);
		Vector vMoved = new Vector();
		Vector vUndo = new Vector();
		for (int i = 0; i < v.size(); i++)
		{
			// Only nodes are moved. Other selected entities are skipped.
			if (!(v.elementAt(i) instanceof GraphicalNode))
				continue;
			GraphicalNode gn = (GraphicalNode)v.elementAt(i);
			// The old position is read before the move, for the undo.
			int x = gn.getX(), y = gn.getY();
			// Example: a node at (100, 40) with _x = -120 and _y = 10 is asked to go to (-20, 50).
			// moveNodeTo stores (0, 50), and the undo returns it to (100, 40).
			if (moveNodeTo(gn, x + evt._x, y + evt._y))
			{
				vMoved.addElement(gn);
				vUndo.addElement(locationEvt(cmc, gn, x, y));
			}
		}
		// A move that moved nothing is answered as nothing changed.
		postMoved(evt, vMoved, vUndo);
	}

	/**
	 * Moves _ge (a node) to (_x, _y).
	 */
	public void hndlModifyEntityLocationEvt(CMapModifyEntityLocationEvt evt)
	{
		// Without a component no answer is posted.
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
			return;
		Vector vMoved = new Vector();
		Vector vUndo = new Vector();
		// A _ge that is not a node leaves vMoved empty, so postMoved answers nothing-changed.
		if (evt._ge instanceof GraphicalNode)
		{
			GraphicalNode gn = (GraphicalNode)evt._ge;
			int x = gn.getX(), y = gn.getY();
			// The request carries the absolute target position; the old position is kept for the
			// undo.
			if (moveNodeTo(gn, evt._x, evt._y))
			{
				vMoved.addElement(gn);
				vUndo.addElement(locationEvt(cmc, gn, x, y));
			}
		}
		postMoved(evt, vMoved, vUndo);
	}

	/**
	 * A drag starts: the places of what is dragged are remembered, so the drop can be undone as
	 * one step.
	 */
	public void hndlDraggingEntityEvt(CMapDraggingEntityEvt evt)
	{
		// Without a component nothing is recorded.
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
			return;
		// Each start position is kept as a Point keyed by node. _ge is included even if it is not
		// selected.
		Hashtable ht = new Hashtable();
		Enumeration e = cmc.getSelectedGraphicalEntitys();
		while (e.hasMoreElements())
		{
			Object o = e.nextElement();
			if (o instanceof GraphicalNode)
				ht.put(o, new Point(((GraphicalNode)o).getX(), ((GraphicalNode)o).getY()));
		}
		if (evt._ge instanceof GraphicalNode)
			ht.put(evt._ge, new Point(((GraphicalNode)evt._ge).getX(), ((GraphicalNode)evt._ge).getY()));
		// There is one table per component. A new drag replaces an unfinished one.
		_htDragStarts.put(cmc, ht);
	}

	/**
	 * A drag ends: the move from the drag's start is reported under the drop's action id, with
	 * the requests that put every dragged node back.
	 */
	public void hndlDroppedEntityEvt(CMapDroppedEntityEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
			return;
		// A dropped bend is settled from _htCtrlPtStarts, not from the node table.
		if (evt instanceof CMapDroppedConnectionCtrlPointEvt)
		{
			droppedCtrlPt((CMapDroppedConnectionCtrlPointEvt)evt);
			return;
		}
		// The table is removed, so a second drop finds none and returns without an answer.
		Hashtable ht = (Hashtable)_htDragStarts.remove(cmc);
		if (ht == null)
			return;
		Vector vMoved = new Vector();
		Vector vUndo = new Vector();
		Enumeration e = ht.keys();
		while (e.hasMoreElements())
		{
			GraphicalNode gn = (GraphicalNode)e.nextElement();
			Point p = (Point)ht.get(gn);
			// Only nodes that ended somewhere other than where they started are reported.
			if (p.x != gn.getX() || p.y != gn.getY())
			{
				vMoved.addElement(gn);
				// Each undo puts its node back at its drag start, so the whole drag undoes as one
				// step.
				vUndo.addElement(locationEvt(cmc, gn, p.x, p.y));
			}
		}
		// A drop that moved nothing posts no notice at all, not even nothing-changed.
		if (!vMoved.isEmpty())
			postMoved(evt, vMoved, vUndo);
		// The component's size is updated even when nothing moved.
		cmc.updateComponentSize();
	}

	/**
	 * Gives the map the layout _newLayout (graph helper's addition for AutolayoutMod and the map
	 * history): in _cmapComp, answered by CMapModifiedLayoutEvt with the request that puts back
	 * _prvLayout when it is known; or in _gcmap when no component shows the map, answered by
	 * GCMapModifiedLayoutEvt.
	 */
	public void hndlModifyLayoutEvt(CMapModifyLayoutEvt evt)
	{
		// A component, when present, decides which branch applies.
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
		{
			// With neither a component nor a map, nothing is done and nothing is answered.
			if (evt._gcmap == null)
				return;
			// The layout is applied with no drawing context, since no component shows the map.
			if (evt._newLayout != null)
				evt._newLayout.applyLayout(null);
			// The map-only answer carries no undo.
			GCMapModifiedLayoutEvt done = new GCMapModifiedLayoutEvt(this);
			done._actionId = evt._actionId;
			done.setOriginatingEvt(evt);
			post(done);
			return;
		}
		// With a component but no new layout, the request is answered as nothing changed.
		if (evt._newLayout == null)
		{
			postNothingChanged(evt);
			return;
		}
		// The layout is applied with the component's drawing context, then the component is
		// resized and redrawn.
		evt._newLayout.applyLayout(cmc.getDrawingContext());
		cmc.updateComponentSize();
		cmc.redrawAll();
		CMapModifiedLayoutEvt done = new CMapModifiedLayoutEvt(this);
		// The notice keeps the request that asked for the layout.
		done._modifyLayoutRequestingEvt = evt;
		if (evt._prvLayout != null)
			done._undoEvents.addElement(new CMapModifyLayoutEvt(this, cmc, evt._prvLayout, evt._newLayout));
		// A layout change has no single entity, so the notice's _ge is null.
		post(done, evt, null);
	}

	protected boolean moveNodeTo(GraphicalNode gn, int x, int y)
	{
		// The requested point, before clamping, is compared with the current one. A node at (30,
		// 40) asked for (-5, 40) is therefore set to (0, 40).
		if (x == gn.getX() && y == gn.getY())
			return false;
		try
		{
			// Coordinates are clamped at 0, so no node is placed left of or above the map's
			// origin.
			gn.setX(Math.max(0, x));
			gn.setY(Math.max(0, y));
			return true;
		}
		catch (Exception e)
		{
			// A node that refuses its position is not reported as moved.
			e.printStackTrace();
			return false;
		}
	}

	protected CMapModifyEntityLocationEvt locationEvt(CMapComponent cmc, GraphicalNode gn, int x, int y)
	{
		// Every move path undoes through this absolute-position request, not through a relative
		// one.
		CMapModifyEntityLocationEvt undo = new CMapModifyEntityLocationEvt(this);
		undo._ge = gn;
		undo._cmapComp = cmc;
		undo._x = x;
		undo._y = y;
		return undo;
	}

	protected void postMoved(CMapEvt evt, Vector vMoved, Vector vUndo)
	{
		CMapComponent cmc = evt._cmapComp;
		// The component is redrawn even when nothing moved.
		cmc.redrawAll();
		if (vMoved.isEmpty())
		{
			// An empty move still answers the request.
			postNothingChanged(evt);
			return;
		}
		CMapEntityLocationModifiedEvt moved = new CMapEntityLocationModifiedEvt(this);
		GraphicalNode gn = (GraphicalNode)vMoved.firstElement();
		// The notice's _x and _y are the first moved node's new position. The undo list holds one
		// request per moved node.
		moved._x = gn.getX();
		moved._y = gn.getY();
		moved._undoEvents.addAll(vUndo);
		// The notice's _ge is that same first moved node.
		post(moved, evt, gn);
	}

	//////////////////////////////////////////////////////////////////////
	// Text
	//////////////////////////////////////////////////////////////////////

	/**
	 * Sets the label of the node _ge to _text.
	 */
	public void hndlModifyEntityTextEvt(CMapModifyEntityTextEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		// A missing component, a non-node _ge or null text changes nothing, but the request is
		// still answered.
		if (cmc == null || !(evt._ge instanceof GraphicalNode) || evt._text == null)
		{
			postNothingChanged(evt);
			return;
		}
		// Text equal to the current label is answered as nothing changed.
		if (!setNodeText(cmc, (GraphicalNode)evt._ge, evt._text, evt))
			postNothingChanged(evt);
	}

	/**
	 * Sets the node's label and posts the notice (with the request that puts the old text back).
	 *
	 * @return false when the text was the same
	 */
	protected boolean setNodeText(CMapComponent cmc, GraphicalNode gn, String sText, CMapEvt evt)
	{
		// The old label is kept for the undo. Callers guarantee that sText is not null.
		String sOld = gn.getNodeLabel();
		if (sText.equals(sOld))
			return false;
		Exception xcp = null;
		try
		{
			// The label is set on the model node, then only this node is redrawn.
			gn.getNodeRef().setLabel(sText);
			cmc.redrawEntity(gn);
		}
		catch (Exception e)
		{
			// A failure still posts a notice, with _xcp set and no undo, and the method returns
			// true.
			e.printStackTrace();
			xcp = e;
		}
		// The notice and the undo request types follow the node kind.
		CMapEntityTextModifiedEvt modified;
		CMapModifyEntityTextEvt undo;
		if (gn instanceof GraphicalConcept)
		{
			modified = new CMapConceptTextModifiedEvt(this);
			undo = new CMapModifyConceptTextEvt(this);
		}
		else if (gn instanceof GraphicalLinkingPhrase)
		{
			modified = new CMapLinkingPhraseTextModifiedEvt(this);
			undo = new CMapModifyLinkingPhraseTextEvt(this);
		}
		else
		{
			modified = new CMapEntityTextModifiedEvt(this);
			undo = new CMapModifyEntityTextEvt(this);
		}
		// The notice carries the new text.
		modified._text = sText;
		modified._xcp = xcp;
		if (xcp == null)
		{
			undo._ge = gn;
			undo._cmapComp = cmc;
			// The undo carries the old label and re-enters hndlModifyEntityTextEvt.
			undo._text = sOld;
			modified._undoEvents.addElement(undo);
		}
		// The notice is posted under the id of the given event, which finishTextEdit sets to the
		// edit's start id.
		post(modified, evt, gn);
		return true;
	}

	/**
	 * Opens the text editor over the node _ge (a node being edited is finished first).
	 */
	public void hndlStartTextEditNodeEvt(CMapStartTextEditNodeEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		// Without a component or a node to edit, nothing happens and no answer is posted.
		if (cmc == null || !(evt._ge instanceof GraphicalNode))
			return;
		// An edit already open is committed first, as a change of its own.
		if (cmc.isInTextEditMode())
			finishTextEdit(cmc, evt);
		cmc.startTextEdit((GraphicalNode)evt._ge);
		// Hashtable does not accept null values, so a start without an action id is stored as the
		// NO_ACTION marker.
		_htTextEditActions.put(cmc, evt._actionId == null ? NO_ACTION : evt._actionId);
	}

	/**
	 * Closes the text editor; the text typed becomes the node's label, under the action id of the
	 * edit's start (so a new concept and its first text are undone together).
	 */
	public void hndlStopTextEditNodeEvt(CMapStopTextEditNodeEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		// Without a component no answer is posted.
		if (cmc == null)
			return;
		// With no edit open, the request is answered as nothing changed.
		if (!cmc.isInTextEditMode())
		{
			postNothingChanged(evt);
			return;
		}
		// Stopping with unchanged text is also answered as nothing changed.
		if (!finishTextEdit(cmc, evt))
			postNothingChanged(evt);
	}

	protected boolean finishTextEdit(CMapComponent cmc, CMapEvt evt)
	{
		// The node is read before stopTextEdit closes the editor.
		GraphicalNode gn = cmc.getTextEditNode();
		String sText = cmc.stopTextEdit();
		// The stored id is removed in every case, so it cannot leak into a later edit.
		Object oAction = _htTextEditActions.remove(cmc);
		if (gn == null || sText == null)
			return false;
		// A fresh event carries the component and the chosen id, so the notice uses the start's
		// action id rather than the stop request's. The NO_ACTION marker falls through to the stop
		// request's id.
		CMapEvt e = new CMapEvt(this);
		e._cmapComp = cmc;
		e._actionId = (oAction instanceof nlk.base.ObjectId) ? (nlk.base.ObjectId)oAction : evt._actionId;
		return setNodeText(cmc, gn, sText, e);
	}

	//////////////////////////////////////////////////////////////////////
	// Styles
	//////////////////////////////////////////////////////////////////////

	/**
	 * Adds (CMapAddStylesEvt) or removes (CMapRemoveStylesEvt) the style values of _styles on the
	 * entity _ge (the map itself for the map's styles).
	 */
	public void hndlModifyEntityStylesEvt(CMapModifyEntityStylesEvt evt)
	{
		// Both the entity and the style sheet are needed; anything missing is answered as nothing
		// changed.
		CMapComponent cmc = evt._cmapComp;
		GraphicalEntity ge = evt._ge;
		if (cmc == null || ge == null || evt._styles == null)
		{
			postNothingChanged(evt);
			return;
		}
		boolean bRemove = evt instanceof CMapRemoveStylesEvt;
		// An entity without a sheet gets a new, empty one to receive the values.
		StyleSheet ss = ge.getStyleSheet();
		if (ss == null)
		{
			ss = new StyleSheet();
			ge.setStyleSheet(ss);
		}
		// ssOld collects only values defined in the entity's own sheet, since the undo puts values
		// back there. ssNew collects the values actually put.
		StyleSheet ssOld = new StyleSheet();
		StyleSheet ssNew = new StyleSheet();
		// getAllKeys includes keys that the request's sheet inherits from its parents.
		Enumeration keys = evt._styles.getAllKeys();
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			// ss.get also looks in the parents. The containing-sheet test keeps inherited values
			// out of ssOld. For example, a color defined only in the entity sheet's parent is not
			// saved, and the undo's removal lets the parent's value show again.
			Object old = ss.get(key);
			if (old != null && ss.getStyleSheetContainingKey(key) == ss)
				ssOld.put(key, old);
			// Removal affects only the entity's own sheet. Its parents keep their values.
			if (bRemove)
				ss.remove(key);
			else
			{
				// The value may come from a parent of the request's sheet. A null value is
				// skipped, so putting never removes a key.
				Object o = evt._styles.get(key);
				if (o != null)
				{
					ss.put(key, o);
					ssNew.put(key, o);
				}
			}
		}
		// Only the styled entity is redrawn.
		cmc.redrawEntity(ge);

		CMapEntityStylesModifiedEvt modified = bRemove ? (CMapEntityStylesModifiedEvt)new CMapEntityStylesRemovedEvt(this)
			: (CMapEntityStylesModifiedEvt)new CMapEntityStylesAddedEvt(this);
		// A removal notice carries the request's sheet. An addition notice carries only the values
		// actually put.
		modified._styles = bRemove ? evt._styles : ssNew;
		modified._bModifyDefault = evt._bModifyDefault;
		// undo: take off what was added, put back what was there before
		if (!bRemove && ssNew.getAllKeys().hasMoreElements())
		{
			// The removal of the new values comes before the re-adding of the old ones. Example:
			// red is replaced by blue, so ssNew holds {color: blue} and ssOld holds {color: red};
			// the undo list removes color and then adds red.
			CMapRemoveStylesEvt undoRemove = new CMapRemoveStylesEvt(this);
			undoRemove._ge = ge;
			undoRemove._cmapComp = cmc;
			undoRemove._styles = ssNew;
			modified._undoEvents.addElement(undoRemove);
		}
		// The re-add is listed only when the entity's own sheet had values for these keys.
		if (ssOld.getAllKeys().hasMoreElements())
		{
			CMapAddStylesEvt undoAdd = new CMapAddStylesEvt(this);
			undoAdd._ge = ge;
			undoAdd._cmapComp = cmc;
			undoAdd._styles = ssOld;
			modified._undoEvents.addElement(undoAdd);
		}
		// The notice is posted under the request's action id like any other change.
		post(modified, evt, ge);
	}

	//////////////////////////////////////////////////////////////////////
	// Connections: control points and direction
	//////////////////////////////////////////////////////////////////////

	/**
	 * Moves a bend (control point _ctrlPt, counted from 1) of the connection _ge to (_x, _y); or,
	 * for a CMapModifyConnectionCtrlPtLocationEvt with a _NodeConnectionPt and no point (-1, -1),
	 * attaches an end (_ctrlPt 0 the first, else the second) at that connection point of its node.
	 * Moves made while dragging (under CMapEvt.ignoreActionId) are reported when the bend is
	 * dropped.
	 */
	public void hndlModifyCtrlPtLocationEvt(CMapModifyEntityCtrlPtLocationEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		// A missing component or a non-connection _ge is answered as nothing changed.
		if (cmc == null || !(evt._ge instanceof GraphicalConnection))
		{
			postNothingChanged(evt);
			return;
		}
		GraphicalConnection gc = (GraphicalConnection)evt._ge;
		// An end attachment is a connection request with a connection point of 0 or more and both
		// coordinates negative. Every other request moves a bend.
		if (evt instanceof CMapModifyConnectionCtrlPtLocationEvt && ((CMapModifyConnectionCtrlPtLocationEvt)evt)._NodeConnectionPt >= 0
			&& evt._x < 0 && evt._y < 0)
		{
			int iPos = ((CMapModifyConnectionCtrlPtLocationEvt)evt)._NodeConnectionPt;
			// _ctrlPt 0 names the first end. Any other value names the second end.
			boolean bFirst = evt._ctrlPt == 0;
			int iOld = bFirst ? gc.getFirstNodeConnectionPointPos() : gc.getSecondNodeConnectionPointPos();
			// Attaching an end where it already is changes nothing.
			if (iOld == iPos)
			{
				postNothingChanged(evt);
				return;
			}
			if (bFirst)
				gc.setFirstNodeConnectionPointPos(iPos);
			else
				gc.setSecondNodeConnectionPointPos(iPos);
			// The whole map is redrawn, since moving an end can move the connection's path.
			cmc.redrawAll();
			CMapConnectionCtrlPtLocationModifiedEvt done = new CMapConnectionCtrlPtLocationModifiedEvt(this);
			done._ctrlPt = evt._ctrlPt;
			// -1 coordinates mark the notice as an end attachment, not a bend move.
			done._x = -1;
			done._y = -1;
			done._NodeConnectionPt = iPos;
			CMapModifyConnectionCtrlPtLocationEvt undo = new CMapModifyConnectionCtrlPtLocationEvt(this);
			undo._ge = gc;
			undo._cmapComp = cmc;
			undo._ctrlPt = evt._ctrlPt;
			undo._x = -1;
			undo._y = -1;
			// The undo re-attaches the end at its old connection point.
			undo._NodeConnectionPt = iOld;
			done._undoEvents.addElement(undo);
			post(done, evt, gc);
			return;
		}
		Vector v = controlPoints(gc);
		// Bends are counted from 1, so _ctrlPt 2 is index 1. Out-of-range numbers are answered as
		// nothing changed.
		int i = evt._ctrlPt - 1;
		if (i < 0 || i >= v.size())
		{
			postNothingChanged(evt);
			return;
		}
		ExtPoint pt = (ExtPoint)v.elementAt(i);
		// The old place is copied, because the point object itself is moved in place.
		Point old = new Point(pt);
		// During a drag the request carries the shared ignore id, compared by identity. Only the
		// first start position is kept, under the key "connectionId#bend", so later drag steps do
		// not overwrite it.
		if (evt._actionId == CMapEvt.ignoreActionId)
		{
			String key = gc.getId() + "#" + evt._ctrlPt;
			if (!_htCtrlPtStarts.containsKey(key))
				_htCtrlPtStarts.put(key, old);
		}
		// The point is moved in place, so the connection sees the new place without its points
		// being reset.
		pt.setLocation(evt._x, evt._y);
		cmc.redrawAll();
		CMapConnectionCtrlPtLocationModifiedEvt done = new CMapConnectionCtrlPtLocationModifiedEvt(this);
		done._ctrlPt = evt._ctrlPt;
		done._x = evt._x;
		done._y = evt._y;
		done._NodeConnectionPt = -1;
		// Each step gets its own notice and undo to the place before that step. The whole drag is
		// reported by droppedCtrlPt.
		done._undoEvents.addElement(ctrlPtLocationEvt(cmc, gc, evt._ctrlPt, old));
		post(done, evt, gc);
	}

	/**
	 * A dragged bend was dropped: the move from where the drag started is reported under the
	 * drop's action id.
	 */
	protected void droppedCtrlPt(CMapDroppedConnectionCtrlPointEvt evt)
	{
		// A drop on anything but a connection is ignored.
		if (!(evt._ge instanceof GraphicalConnection))
			return;
		GraphicalConnection gc = (GraphicalConnection)evt._ge;
		// The stored start is removed, so each drag reports once.
		Point start = (Point)_htCtrlPtStarts.remove(gc.getId() + "#" + evt._ctrlPt);
		Vector v = controlPoints(gc);
		int i = evt._ctrlPt - 1;
		// Without a recorded start or a valid bend, the drop posts nothing.
		if (start == null || i < 0 || i >= v.size())
			return;
		ExtPoint pt = (ExtPoint)v.elementAt(i);
		// Point.equals compares coordinates, so a bend dropped where it started posts nothing.
		if (start.equals(pt))
			return;
		CMapConnectionCtrlPtLocationModifiedEvt done = new CMapConnectionCtrlPtLocationModifiedEvt(this);
		done._ctrlPt = evt._ctrlPt;
		done._x = pt.x;
		done._y = pt.y;
		done._NodeConnectionPt = -1;
		// The undo puts the bend back at its drag start, as one step under the drop's action id.
		done._undoEvents.addElement(ctrlPtLocationEvt(evt._cmapComp, gc, evt._ctrlPt, start));
		post(done, evt, gc);
	}

	protected CMapModifyConnectionCtrlPtLocationEvt ctrlPtLocationEvt(CMapComponent cmc, GraphicalConnection gc, int iCtrlPt, Point p)
	{
		CMapModifyConnectionCtrlPtLocationEvt undo = new CMapModifyConnectionCtrlPtLocationEvt(this);
		undo._ge = gc;
		undo._cmapComp = cmc;
		undo._ctrlPt = iCtrlPt;
		undo._x = p.x;
		undo._y = p.y;
		// -1 marks a bend move, not an end attachment.
		undo._NodeConnectionPt = -1;
		return undo;
	}

	/**
	 * Adds a bend at (_x, _y) to the connection _ge, after its _ctrlPt-th point (0: the first
	 * end), so that it becomes bend _ctrlPt + 1.
	 */
	public void hndlAddCtrlPtEvt(CMapAddEntityCtrlPtEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		// A missing component or a non-connection _ge is answered as nothing changed.
		if (cmc == null || !(evt._ge instanceof GraphicalConnection))
		{
			postNothingChanged(evt);
			return;
		}
		GraphicalConnection gc = (GraphicalConnection)evt._ge;
		Vector v = controlPoints(gc);
		// The insert index is clamped to the list. With 2 bends and _ctrlPt 5, i is 2, so the
		// point is appended and becomes bend 3. A negative _ctrlPt inserts at the front.
		int i = Math.max(0, Math.min(evt._ctrlPt, v.size()));
		v.insertElementAt(new ExtPoint(evt._x, evt._y), i);
		// When the points are refused, the connection keeps its old ones and the request is
		// answered as nothing changed.
		if (!setControlPoints(gc, v))
		{
			postNothingChanged(evt);
			return;
		}
		cmc.redrawAll();
		CMapEntityCtrlPtAddedEvt done = new CMapEntityCtrlPtAddedEvt(this);
		// The notice and the undo use the new bend's number counted from 1, i + 1.
		done._ctrlPt = i + 1;
		done._x = evt._x;
		done._y = evt._y;
		CMapRemoveConnectionCtrlPtEvt undo = new CMapRemoveConnectionCtrlPtEvt(this);
		undo._ge = gc;
		undo._cmapComp = cmc;
		undo._ctrlPt = i + 1;
		done._undoEvents.addElement(undo);
		post(done, evt, gc);
	}

	/**
	 * Takes the bend _ctrlPt (counted from 1) out of the connection _ge.
	 */
	public void hndlRemoveCtrlPtEvt(CMapRemoveEntityCtrlPtEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		// A missing component or a non-connection _ge is answered as nothing changed.
		if (cmc == null || !(evt._ge instanceof GraphicalConnection))
		{
			postNothingChanged(evt);
			return;
		}
		GraphicalConnection gc = (GraphicalConnection)evt._ge;
		Vector v = controlPoints(gc);
		// The bend is counted from 1, so _ctrlPt 3 is index 2.
		int i = evt._ctrlPt - 1;
		if (i < 0 || i >= v.size())
		{
			postNothingChanged(evt);
			return;
		}
		ExtPoint pt = (ExtPoint)v.remove(i);
		// A refused point list leaves the old points in place, so nothing changed.
		if (!setControlPoints(gc, v))
		{
			postNothingChanged(evt);
			return;
		}
		cmc.redrawAll();
		CMapEntityCtrlPtRemovedEvt done = new CMapEntityCtrlPtRemovedEvt(this);
		done._ctrlPt = evt._ctrlPt;
		// The notice carries where the removed bend was.
		done._x = pt.x;
		done._y = pt.y;
		CMapAddConnectionCtrlPtEvt undo = new CMapAddConnectionCtrlPtEvt(this);
		undo._ge = gc;
		undo._cmapComp = cmc;
		// The undo inserts after point i, which makes it bend i + 1 again. Removing bend 3 gives
		// an undo that adds after point 2, back as bend 3.
		undo._ctrlPt = i;
		undo._x = pt.x;
		undo._y = pt.y;
		done._undoEvents.addElement(undo);
		post(done, evt, gc);
	}

	protected static Vector controlPoints(GraphicalConnection gc)
	{
		// The points are copied into a new Vector, so callers can insert and remove without
		// touching the connection's own list.
		Vector v = new Vector();
		for (Enumeration e = gc.getControlPointRefs(); e.hasMoreElements();)
			v.addElement(e.nextElement());
		return v;
	}

	/**
	 * @return false when the points could not be set (two at the same place)
	 */
	protected static boolean setControlPoints(GraphicalConnection gc, Vector v)
	{
		// The current points are kept so that a refused list can be put back.
		Vector old = controlPoints(gc);
		gc.removeAllControlPoints();
		try
		{
			for (int i = 0; i < v.size(); i++)
				gc.addControlPointRef((ExtPoint)v.elementAt(i));
			return true;
		}
		catch (Exception e)
		{
			// On failure the old points are restored one by one. A point that cannot be restored
			// is skipped.
			gc.removeAllControlPoints();
			for (int i = 0; i < old.size(); i++)
			{
				try
				{
					gc.addControlPointRef((ExtPoint)old.elementAt(i));
				}
				catch (Exception x)
				{
				}
			}
			return false;
		}
	}

	/**
	 * Makes the connection _ge go both ways, or one way (_bidirectional).
	 */
	public void hndlSetBidirectionalValueEvt(CMapSetBidirectionalValueEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		// A missing component or a non-connection _ge is answered as nothing changed.
		if (cmc == null || !(evt._ge instanceof GraphicalConnection))
		{
			postNothingChanged(evt);
			return;
		}
		Connection c = ((GraphicalConnection)evt._ge).getConnectionRef();
		boolean bOld = c.isBidirectional();
		// Setting the value the connection already has is answered as nothing changed.
		if (bOld == evt._bidirectional)
		{
			postNothingChanged(evt);
			return;
		}
		c.setBidirectional(evt._bidirectional);
		cmc.redrawAll();
		CMapBidirectionalValueChangedEvt done = new CMapBidirectionalValueChangedEvt(this);
		CMapSetBidirectionalValueEvt undo = new CMapSetBidirectionalValueEvt(this);
		undo._ge = evt._ge;
		undo._cmapComp = cmc;
		// The undo restores the previous value.
		undo._bidirectional = bOld;
		done._undoEvents.addElement(undo);
		post(done, evt, evt._ge);
	}

	/**
	 * Reverses the connection _ge, or every connection of the linking phrase _ge: each is
	 * replaced by one going the other way (with the same style, and its bends in reverse order).
	 */
	public void hndlReverseConnectionDirectionEvt(CMapReverseConnectionDirectionEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		Vector vConns = new Vector();
		// A connection is reversed alone. For a node, every one of its connections shown in this
		// map is reversed.
		if (cmc != null && evt._ge instanceof GraphicalConnection)
			vConns.addElement(evt._ge);
		else if (cmc != null && evt._ge instanceof GraphicalNode)
		{
			Node n = ((GraphicalNode)evt._ge).getNodeRef();
			addConnectionReps(cmc, n.getIncomingConnectionRefs(), vConns);
			addConnectionReps(cmc, n.getOutgoingConnectionRefs(), vConns);
		}
		if (vConns.isEmpty())
		{
			postNothingChanged(evt);
			return;
		}
		// One action id covers every deletion, addition and reversal notice, so the whole reversal
		// undoes as one step.
		ensureActionId(evt);
		for (int i = 0; i < vConns.size(); i++)
		{
			GraphicalConnection gc = (GraphicalConnection)vConns.elementAt(i);
			// The copy is built before the original is deleted, with its ends swapped.
			GraphicalConnection gcNew = copyConnection(gc, gc.getSecondGraphicalNodeRef(), gc.getFirstGraphicalNodeRef(), true);
			// The deletion posts its own notice, with an add-back undo. addConnection then posts
			// the addition, with a delete undo.
			deleteEntity(cmc, gc, evt);
			addConnection(cmc, gcNew, evt);

			// The reversal notice names the new connection. It carries no undo of its own; undoing
			// goes through the deletion and addition notices.
			CMapReversedConnectionDirectionEvt done = new CMapReversedConnectionDirectionEvt(this);
			post(done, evt, gcNew);
		}
		cmc.redrawAll();
	}

	/**
	 * @return a new connection from gn1 to gn2 like gc: one way or both, with gc's style and
	 * bends (the bends and the connection points swapped when bReverse)
	 */
	protected GraphicalConnection copyConnection(GraphicalConnection gc, GraphicalNode gn1, GraphicalNode gn2, boolean bReverse)
	{
		// A new model connection is made between the nodes, so the copy has its own identity.
		GraphicalConnection gcNew = new GraphicalConnection(new Connection(gn1.getNodeRef(), gn2.getNodeRef()));
		gcNew.setFirstGraphicalNodeRef(gn1);
		gcNew.setSecondGraphicalNodeRef(gn2);
		// When reversing, the connection points trade places: a connection leaving at point 2 and
		// reaching point 6 becomes one leaving at 6 and reaching 2.
		gcNew.setFirstNodeConnectionPointPos(bReverse ? gc.getSecondNodeConnectionPointPos() : gc.getFirstNodeConnectionPointPos());
		gcNew.setSecondNodeConnectionPointPos(bReverse ? gc.getFirstNodeConnectionPointPos() : gc.getSecondNodeConnectionPointPos());
		gcNew.getConnectionRef().setBidirectional(gc.getConnectionRef().isBidirectional());
		try
		{
			// The copy gets its own style sheet, with the same values and parent. A failed copy is
			// printed and leaves the new connection without a sheet.
			if (gc.getStyleSheet() != null)
				gcNew.setStyleSheet((StyleSheet)gc.getStyleSheet().copyForGUICutCopyPaste(null));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Vector v = controlPoints(gc);
		Vector vNew = new Vector();
		// Each point is copied into a new ExtPoint, so the two connections share no points. When
		// reversing, bends [p1, p2, p3] become [p3, p2, p1].
		for (int j = 0; j < v.size(); j++)
			vNew.addElement(new ExtPoint((Point)v.elementAt(bReverse ? v.size() - 1 - j : j)));
		setControlPoints(gcNew, vNew);
		return gcNew;
	}

	/**
	 * Adds the connection as a step of the request evt (undone with it).
	 */
	protected void addConnection(CMapComponent cmc, GraphicalConnection gc, CMapEvt evt)
	{
		// A new add request carries the caller's action id and ignore flag.
		CMapAddConnectionEvt add = new CMapAddConnectionEvt(this);
		add._ge = gc;
		add._cmapComp = cmc;
		add._actionId = evt._actionId;
		add._ignoreAction = evt._ignoreAction;
		// The request is handled at once instead of posted, so the connection exists when the
		// caller goes on.
		hndlAddEntityEvt(add);
	}

	//////////////////////////////////////////////////////////////////////
	// Nested nodes
	//////////////////////////////////////////////////////////////////////

	/**
	 * Puts the node _ge (or the nodes _vNodes of a CMapAddVectorOfNodesToBigNodeEvt) inside the
	 * nested node _geBigNode; a node inside another nested node moves. The undo takes them out
	 * again, or puts them back where they were.
	 */
	public void hndlAddNodeToBigNodeEvt(CMapAddNodeToBigNodeEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		// Without a component no answer is posted.
		if (cmc == null)
			return;
		Vector v = new Vector();
		if (evt instanceof CMapAddVectorOfNodesToBigNodeEvt && ((CMapAddVectorOfNodesToBigNodeEvt)evt)._vNodes != null)
			v.addAll(((CMapAddVectorOfNodesToBigNodeEvt)evt)._vNodes);
		else if (evt._ge != null)
			v.addElement(evt._ge);
		// Without a target nested node the list is emptied, so the request is answered as nothing
		// changed.
		if (evt._geBigNode == null)
			v.clear();
		Node big = (evt._geBigNode == null) ? null : evt._geBigNode.getNodeRef();
		Vector vAdded = new Vector();
		Vector vFree = new Vector();
		Vector vUndo = new Vector();
		for (int i = 0; i < v.size(); i++)
		{
			if (!(v.elementAt(i) instanceof GraphicalNode))
				continue;
			GraphicalNode gn = (GraphicalNode)v.elementAt(i);
			Node n = gn.getNodeRef();
			Node old = n.getParentBigNodeRef();
			// Skipped nodes are the nested node itself, a node already directly in it, and a node
			// whose containsNodeInBigNode(big) is true.
			if (n == big || old == big || n.containsNodeInBigNode(big))
				continue;
			try
			{
				// A node is taken out of its previous nested node before it goes into the new one.
				if (old != null)
					old.removeNodeWithinBigNodeRef(n);
				big.addNodeWithinBigNodeRef(n);
			}
			catch (Exception x)
			{
				// A node that cannot be moved is skipped; the others still move.
				x.printStackTrace();
				continue;
			}
			vAdded.addElement(gn);
			// Free nodes share one undo that takes them out again. Each node that was in another
			// nested node gets its own undo that puts it back there.
			if (old == null)
				vFree.addElement(gn);
			else
			{
				Vector vOne = new Vector();
				vOne.addElement(gn);
				// The previous parent's rep is found through repIn, which gives null when that
				// parent has no rep in this map.
				vUndo.addElement(bigNodeEvt(new CMapAddVectorOfNodesToBigNodeEvt(this), cmc, repIn(cmc, old), vOne));
			}
		}
		// When no node moved, the request is answered as nothing changed.
		if (vAdded.isEmpty())
		{
			postNothingChanged(evt);
			return;
		}
		if (!vFree.isEmpty())
			vUndo.addElement(bigNodeEvt(new CMapRemoveVectorOfNodesFromBigNodeEvt(this), cmc, evt._geBigNode, vFree));
		cmc.redrawAll();
		CMapVectorOfNodesAddedToBigNodeEvt done = new CMapVectorOfNodesAddedToBigNodeEvt(this);
		done._geBigNode = evt._geBigNode;
		done._vNodes = vAdded;
		done._undoEvents.addAll(vUndo);
		// The single notice names the nested node and every node that moved.
		post(done, evt, evt._geBigNode);
	}

	/**
	 * Takes the nodes _vNodes out of the nested nodes they are in (only out of _geBigNode when
	 * that is given); one notice for each nested node, whose undo puts them back.
	 */
	public void hndlRemoveVectorOfNodesFromBigNodeEvt(CMapRemoveVectorOfNodesFromBigNodeEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		// Without a component no answer is posted.
		if (cmc == null)
			return;
		Vector vParents = new Vector();
		Vector vRemoved = new Vector();
		for (int i = 0; evt._vNodes != null && i < evt._vNodes.size(); i++)
		{
			if (!(evt._vNodes.elementAt(i) instanceof GraphicalNode))
				continue;
			GraphicalNode gn = (GraphicalNode)evt._vNodes.elementAt(i);
			Node parent = gn.getNodeRef().getParentBigNodeRef();
			// Nodes that are in no nested node are skipped. So are nodes in a nested node other
			// than the given _geBigNode.
			if (parent == null || (evt._geBigNode != null && parent != evt._geBigNode.getNodeRef()))
				continue;
			try
			{
				// A node that cannot be taken out is skipped; the others still are.
				parent.removeNodeWithinBigNodeRef(gn.getNodeRef());
			}
			catch (Exception x)
			{
				x.printStackTrace();
				continue;
			}
			// Nodes are grouped by parent: a and b in P and c in Q give two notices, P with [a, b]
			// and Q with [c].
			int j = vParents.indexOf(parent);
			if (j < 0)
			{
				vParents.addElement(parent);
				vRemoved.addElement(new Vector());
				j = vParents.size() - 1;
			}
			((Vector)vRemoved.elementAt(j)).addElement(gn);
		}
		// When no node was taken out, the request is answered as nothing changed.
		if (vParents.isEmpty())
		{
			postNothingChanged(evt);
			return;
		}
		// One action id covers every notice, so the whole removal undoes as one step.
		ensureActionId(evt);
		cmc.redrawAll();
		for (int j = 0; j < vParents.size(); j++)
		{
			// The parent's rep may be null when the parent is not shown in this map.
			GraphicalNode gnBig = repIn(cmc, (Node)vParents.elementAt(j));
			Vector vNodes = (Vector)vRemoved.elementAt(j);
			CMapVectorOfNodesRemovedFromBigNodeEvt done = new CMapVectorOfNodesRemovedFromBigNodeEvt(this);
			done._geBigNode = gnBig;
			done._vNodes = vNodes;
			// Each undo puts its group of nodes back into the parent they came from.
			done._undoEvents.addElement(bigNodeEvt(new CMapAddVectorOfNodesToBigNodeEvt(this), cmc, gnBig, vNodes));
			post(done, evt, gnBig);
		}
	}

	protected CMapEntityEvt bigNodeEvt(CMapEntityEvt e, CMapComponent cmc, GraphicalNode gnBig, Vector vNodes)
	{
		e._cmapComp = cmc;
		// Only the add and remove vector requests are expected. Any other type reaches the cast to
		// the remove type.
		if (e instanceof CMapAddVectorOfNodesToBigNodeEvt)
		{
			((CMapAddVectorOfNodesToBigNodeEvt)e)._geBigNode = gnBig;
			((CMapAddVectorOfNodesToBigNodeEvt)e)._vNodes = vNodes;
		}
		else
		{
			((CMapRemoveVectorOfNodesFromBigNodeEvt)e)._geBigNode = gnBig;
			((CMapRemoveVectorOfNodesFromBigNodeEvt)e)._vNodes = vNodes;
		}
		return e;
	}

	protected static GraphicalNode repIn(CMapComponent cmc, Node n)
	{
		try
		{
			// A lookup failure returns null instead of throwing.
			return (GraphicalNode)n.getGraphicalRepRef(cmc.getGraphicalConceptMapRef().getId());
		}
		catch (Exception x)
		{
			return null;
		}
	}

	/**
	 * Shows (_bExpand) or hides the nodes inside the nested node _ge.
	 */
	public void hndlExpandShrinkBigNodeEvt(CMapExpandShrinkBigNode evt)
	{
		CMapComponent cmc = evt._cmapComp;
		// Without a component no answer is posted.
		if (cmc == null)
			return;
		// A non-node _ge, or a node already in the asked state, is answered as nothing changed.
		if (!(evt._ge instanceof GraphicalNode) || ((GraphicalNode)evt._ge).isExpanded() == evt._bExpand)
		{
			postNothingChanged(evt);
			return;
		}
		GraphicalNode gn = (GraphicalNode)evt._ge;
		gn.setExpandedStatus(evt._bExpand);
		cmc.redrawAll();
		CMapBigNodeExpandedStateChangedEvt done = new CMapBigNodeExpandedStateChangedEvt(this);
		CMapExpandShrinkBigNode undo = new CMapExpandShrinkBigNode(this);
		undo._ge = gn;
		undo._cmapComp = cmc;
		// The undo asks for the opposite state.
		undo._bExpand = !evt._bExpand;
		done._undoEvents.addElement(undo);
		post(done, evt, gn);
	}

	//////////////////////////////////////////////////////////////////////
	// Merging
	//////////////////////////////////////////////////////////////////////

	/**
	 * Merges the nodes _vNodesToMerge into _ge: their connections are joined to _ge instead (a
	 * connection _ge would have twice, or to itself, goes) and the nodes are deleted, all undone
	 * together. Answered by CMapNodesMergedEvt.
	 */
	public void hndlMergeNodesEvt(CMapMergeNodesEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		// Without a component no answer is posted.
		if (cmc == null)
			return;
		Vector vOthers = new Vector();
		// The loop runs only when _ge is a node. _ge itself and repeated nodes are skipped.
		for (int i = 0; evt._ge instanceof GraphicalNode && evt._vNodesToMerge != null && i < evt._vNodesToMerge.size(); i++)
		{
			Object o = evt._vNodesToMerge.elementAt(i);
			if (o instanceof GraphicalNode && o != evt._ge && !vOthers.contains(o))
				vOthers.addElement(o);
		}
		if (vOthers.isEmpty())
		{
			postNothingChanged(evt);
			return;
		}
		// One action id ties all the deletions and additions together, so the merge undoes as one
		// step.
		ensureActionId(evt);
		GraphicalNode gnKeep = (GraphicalNode)evt._ge;
		for (int i = 0; i < vOthers.size(); i++)
		{
			GraphicalNode gn = (GraphicalNode)vOthers.elementAt(i);
			Vector vConns = new Vector();
			addConnectionReps(cmc, gn.getNodeRef().getIncomingConnectionRefs(), vConns);
			addConnectionReps(cmc, gn.getNodeRef().getOutgoingConnectionRefs(), vConns);
			for (int j = 0; j < vConns.size(); j++)
			{
				GraphicalConnection gc = (GraphicalConnection)vConns.elementAt(j);
				// An end at the merged node moves to the kept node. The other end stays where it
				// was.
				GraphicalNode gn1 = (gc.getFirstGraphicalNodeRef() == gn) ? gnKeep : gc.getFirstGraphicalNodeRef();
				GraphicalNode gn2 = (gc.getSecondGraphicalNodeRef() == gn) ? gnKeep : gc.getSecondGraphicalNodeRef();
				GraphicalConnection gcNew = copyConnection(gc, gn1, gn2, false);
				// The old connection is deleted before the check, so isJoined does not count it.
				deleteEntity(cmc, gc, evt);
				// A copy that would join the kept node to itself, or repeat an existing connection
				// in the same direction, is not added. Merging B into A turns B→C into A→C unless
				// A→C already exists, and drops A→B, which would become A→A.
				if (gn1 != gn2 && !isJoined(gn1.getNodeRef(), gn2.getNodeRef()))
					addConnection(cmc, gcNew, evt);
			}
			// The node is deleted after its connections are gone.
			deleteEntity(cmc, gn, evt);
		}
		cmc.redrawAll();
		CMapNodesMergedEvt done = new CMapNodesMergedEvt(this);
		// The merge notice has no undo of its own; undoing goes through the deletion and addition
		// notices under the same id.
		done._vNodesMerged = vOthers;
		post(done, evt, gnKeep);
	}

	protected static boolean isJoined(Node n1, Node n2)
	{
		// Only n1's outgoing connections are searched, so the check is directional: a connection
		// n2→n1 does not count.
		Enumeration e = n1.getOutgoingConnectionRefs();
		while (e.hasMoreElements())
			if (((Connection)e.nextElement()).getSecondNodeRef() == n2)
				return true;
		return false;
	}

	//////////////////////////////////////////////////////////////////////
	// Transient parts of edits
	//////////////////////////////////////////////////////////////////////

	public void hndlStartNewConnectionEvt(CMapStartNewConnectionEvt evt)
	{
		// These transient steps only drive the component. They post no answer and have no undo.
		if (evt._cmapComp != null)
			evt._cmapComp.startNewConnection(evt._ge, evt._pt, evt._iEnd);
	}

	public void hndlUpdateNewConnectionEvt(CMapUpdateNewConnectionEvt evt)
	{
		if (evt._cmapComp != null)
			evt._cmapComp.updateNewConnection(evt._pt);
	}

	public void hndlStopNewConnectionEvt(CMapStopNewConnectionEvt evt)
	{
		if (evt._cmapComp != null)
			evt._cmapComp.stopNewConnection();
	}

	public void hndlStartDragSelectEvt(CMapStartDragSelectEvt evt)
	{
		if (evt._cmapComp != null)
			evt._cmapComp.startDragSelect(new Point(evt._x, evt._y));
	}

	public void hndlUpdateDragSelectEvt(CMapUpdateDragSelectEvt evt)
	{
		if (evt._cmapComp != null)
			evt._cmapComp.updateDragSelect(new Point(evt._x, evt._y));
	}

	/**
	 * The selection rectangle closes: the entities it touches join the selection.
	 */
	public void hndlStopDragSelectEvt(CMapStopDragSelectEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
			return;
		// The final point is applied before the rectangle is closed.
		cmc.updateDragSelect(new Point(evt._x, evt._y));
		// A null rectangle selects nothing, which is answered as nothing changed.
		Rectangle r = cmc.stopDragSelect();
		Vector vSelected = new Vector();
		if (r != null)
		{
			Enumeration e = cmc.getGraphicalEntities();
			while (e.hasMoreElements())
			{
				GraphicalEntity ge = (GraphicalEntity)e.nextElement();
				boolean bIn = false;
				try
				{
					// When the exact test throws, a bounds overlap is used instead.
					bIn = ge.intersects(cmc.getDrawingContext(), r);
				}
				catch (Exception x)
				{
					Rectangle b = ge.getBounds(cmc.getDrawingContext());
					bIn = b != null && r.intersects(b);
				}
				// An entity counts only when selectGraphicalEntity returns true for it.
				if (bIn && cmc.selectGraphicalEntity(ge))
					vSelected.addElement(ge);
			}
		}
		// An empty result answers the request as nothing changed.
		postSelected(evt, vSelected, true);
	}

	public void hndlStartLassoSelectEvt(CMapStartLassoSelectEvt evt)
	{
		if (evt._cmapComp != null)
			evt._cmapComp.startLassoSelect(new Point(evt._x, evt._y));
	}

	public void hndlUpdateLassoSelectEvt(CMapUpdateLassoSelectEvt evt)
	{
		if (evt._cmapComp != null)
			evt._cmapComp.updateLassoSelect(new Point(evt._x, evt._y));
	}

	/**
	 * The lasso closes: the entities whose middle lies inside it join the selection.
	 */
	public void hndlStopLassoSelectEvt(CMapStopLassoSelectEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
			return;
		// The final point is added before the lasso is closed.
		cmc.updateLassoSelect(new Point(evt._x, evt._y));
		Polygon p = cmc.stopLassoSelect();
		Vector vSelected = new Vector();
		// A lasso with fewer than three points encloses nothing and selects nothing.
		if (p != null && p.npoints > 2)
		{
			Enumeration e = cmc.getGraphicalEntities();
			while (e.hasMoreElements())
			{
				GraphicalEntity ge = (GraphicalEntity)e.nextElement();
				Rectangle b = ge.getBounds(cmc.getDrawingContext());
				// An entity counts when the centre of its bounds lies inside the polygon and
				// selectGraphicalEntity returns true for it.
				if (b != null && p.contains(b.getCenterX(), b.getCenterY()) && cmc.selectGraphicalEntity(ge))
					vSelected.addElement(ge);
			}
		}
		postSelected(evt, vSelected, true);
	}

	//////////////////////////////////////////////////////////////////////
	// Copy and paste
	//////////////////////////////////////////////////////////////////////

	/**
	 * Copies the selected nodes, and the connections between them, to the clipboard shared by all
	 * maps (while a node's text is edited: the text selected in the editor, to the system
	 * clipboard).
	 */
	public void hndlCopySelectedEvt(CMapCopySelectedEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		if (cmc == null)
			return;
		if (cmc.isInTextEditMode())
		{
			// In text edit mode the editor copies its text, and no answer is posted.
			cmc.getTextEditor().copy();
			return;
		}
		Vector vNodes = new Vector();
		Enumeration e = cmc.getSelectedGraphicalEntitys();
		while (e.hasMoreElements())
		{
			Object o = e.nextElement();
			if (o instanceof GraphicalNode)
				vNodes.addElement(o);
		}
		// Only nodes are copied. With no selected node the clipboard keeps its old content.
		if (vNodes.isEmpty())
			return;
		Vector vConns = new Vector();
		for (int i = 0; i < vNodes.size(); i++)
		{
			Vector vc = new Vector();
			// Only outgoing connections are scanned, and a connection is kept only when its other
			// end is also being copied. Each connection is therefore found once, from its first
			// node.
			addConnectionReps(cmc, ((GraphicalNode)vNodes.elementAt(i)).getNodeRef().getOutgoingConnectionRefs(), vc);
			for (int j = 0; j < vc.size(); j++)
			{
				GraphicalConnection gc = (GraphicalConnection)vc.elementAt(j);
				if (vNodes.contains(gc.getSecondGraphicalNodeRef()) && !vConns.contains(gc))
					vConns.addElement(gc);
			}
		}
		try
		{
			// The copy is made now, so later edits to the originals do not change what is pasted.
			// A failed copy leaves the old clipboard in place.
			_vClipboard = copyEntities(vNodes, vConns);
			// Resetting the count makes the first paste of new content sit one offset from the
			// originals.
			_iPasteCount = 0;
		}
		catch (Exception x)
		{
			x.printStackTrace();
		}
	}

	/**
	 * Adds a copy of the clipboard's entities to the map, a little below and right of where they
	 * were, and selects them.
	 */
	public void hndlPasteFromClipboardEvt(CMapPasteFromClipboardEvt evt)
	{
		CMapComponent cmc = evt._cmapComp;
		if (cmc != null && cmc.isInTextEditMode())
		{
			// In text edit mode the editor pastes the system clipboard's text.
			cmc.getTextEditor().paste();
			postNothingChanged(evt);
			return;
		}
		// With an empty clipboard there is nothing to paste. An answer is posted only when there
		// is a component.
		if (cmc == null || _vClipboard == null || _vClipboard.isEmpty())
		{
			if (cmc != null)
				postNothingChanged(evt);
			return;
		}
		Vector vNodes = new Vector();
		Vector vConns = new Vector();
		// The clipboard holds the nodes and connections in one list; they are separated again for
		// copyEntities.
		for (int i = 0; i < _vClipboard.size(); i++)
		{
			Object o = _vClipboard.elementAt(i);
			if (o instanceof GraphicalNode)
				vNodes.addElement(o);
			else
				vConns.addElement(o);
		}
		Vector vCopies;
		try
		{
			// Every paste makes new copies, so pasting twice gives separate entities.
			vCopies = copyEntities(vNodes, vConns);
		}
		catch (Exception x)
		{
			x.printStackTrace();
			postNothingChanged(evt);
			return;
		}
		_iPasteCount++;
		// The offset grows with each paste: 20 for the first, 40 for the second, so copies do not
		// stack.
		int d = PASTE_OFFSET * _iPasteCount;
		for (int i = 0; i < vCopies.size(); i++)
		{
			Object o = vCopies.elementAt(i);
			// moveNodeTo also clamps copies at 0.
			if (o instanceof GraphicalNode)
				moveNodeTo((GraphicalNode)o, ((GraphicalNode)o).getX() + d, ((GraphicalNode)o).getY() + d);
		}
		CMapAddVectorOfEntitiesEvt add = new CMapAddVectorOfEntitiesEvt(this);
		add._cmapComp = cmc;
		add._actionId = evt._actionId;
		add._vEntities = vCopies;
		// The copies are added at once under the paste's action id, nodes first.
		hndlAddEntityEvt(add);

		// The old selection is cleared and reported, so only the copies end up selected.
		Vector vOld = cmc.unSelectAllGraphicalEntitys();
		if (!vOld.isEmpty())
			postDeselected(evt, vOld, true);
		Vector vSelected = new Vector();
		for (int i = 0; i < vCopies.size(); i++)
			if (cmc.selectGraphicalEntity((GraphicalEntity)vCopies.elementAt(i)))
				vSelected.addElement(vCopies.elementAt(i));
		if (!vSelected.isEmpty())
			postSelected(evt, vSelected, true);
	}

	/**
	 * Copies the nodes and connections together, so the copied connections join the copied nodes.
	 */
	protected Vector copyEntities(Vector vNodes, Vector vConns) throws Exception
	{
		// One table for all copies means a copied connection's ends resolve to the copied nodes.
		Hashtable ht = new Hashtable();
		Vector v = new Vector();
		for (int i = 0; i < vNodes.size(); i++)
		{
			GraphicalNode gn = (GraphicalNode)((GraphicalNode)vNodes.elementAt(i)).copyForGUICutCopyPaste(ht);
			// The position is set from the original after copying.
			copyPosition((GraphicalNode)vNodes.elementAt(i), gn);
			v.addElement(gn);
		}
		for (int i = 0; i < vConns.size(); i++)
		{
			GraphicalConnection gc = (GraphicalConnection)((GraphicalConnection)vConns.elementAt(i)).copyForGUICutCopyPaste(ht);
			v.addElement(gc);
		}
		return v;
	}

	protected void copyPosition(GraphicalNode from, GraphicalNode to)
	{
		try
		{
			// A position the copy refuses is ignored.
			to.setX(from.getX());
			to.setY(from.getY());
		}
		catch (Exception e)
		{
		}
	}

	//////////////////////////////////////////////////////////////////////
	// View
	//////////////////////////////////////////////////////////////////////

	public void hndlRepaintAllEntitiesEvt(CMapRepaintAllEntitiesEvt evt)
	{
		// Repaints post no answer.
		if (evt._cmapComp != null)
			evt._cmapComp.redrawAll();
	}

	public void hndlRepaintEntityEvt(CMapRepaintEntityEvt evt)
	{
		if (evt._cmapComp != null)
			evt._cmapComp.redrawEntity(evt._ge);
	}

	public void hndlCenterViewPortEvt(CMapCenterViewPortEvt evt)
	{
		if (evt._cmapComp != null)
			evt._cmapComp.centerInViewableArea(evt._x, evt._y);
		// FindToolMod and BigNodesMod wait for this answer
		CMapCenteredViewPortEvt centered = new CMapCenteredViewPortEvt(this);
		centered._cmapComp = evt._cmapComp;
		// Setting the originating event ties the answer to this request.
		centered.setOriginatingEvt(evt);
		post(centered);
	}

	public void hndlHideResourceLinksEvt(CMapHideResourceLinksEvt evt)
	{
		if (evt._cmapComp != null)
			evt._cmapComp.hideResourceGroupLinksPopup();
	}

	/**
	 * Lists the links of the resource group _ge (a concept's resource icon) below it; choosing
	 * one opens it, through the component's CMapListener.
	 */
	public void hndlShowResourceLinksEvt(CMapShowResourceLinksEvt evt)
	{
		GraphicalEntity ge = evt._ge;
		// A link shows its group's popup.
		if (ge instanceof GraphicalResourceLink)
			ge = ((GraphicalResourceLink)ge).getGraphicalResourceGroupRef();
		if (evt._cmapComp == null || !(ge instanceof GraphicalResourceGroup))
			return;
		// The component's first listener, or null when it has none, receives the choice of a link.
		Enumeration e = evt._cmapComp.getCMapListeners();
		evt._cmapComp.showResourceGroupLinksPopup((GraphicalResourceGroup)ge, e.hasMoreElements() ? (CMapListener)e.nextElement() : null);
	}

	public void hndlSetMapEditModeEvt(CMapSetMapEditModeEvt evt)
	{
		if (evt._cmapComp == null)
			return;
		// The mode and the module list are set together; no answer is posted.
		evt._cmapComp.setEditMode(evt._editMode);
		evt._cmapComp.setEditModeModuleList(evt._moduleList);
	}

	//////////////////////////////////////////////////////////////////////
	// Posting
	//////////////////////////////////////////////////////////////////////

	/**
	 * Posts the notice of a change made for the request evt.
	 */
	protected void post(CMapChangedEvt changed, CMapEvt evt, GraphicalEntity ge)
	{
		// Every notice gets the component, action id, ignore flag and originating event of its
		// request.
		changed._ge = ge;
		changed._cmapComp = evt._cmapComp;
		changed._actionId = evt._actionId;
		changed._ignoreAction = evt._ignoreAction;
		changed.setOriginatingEvt(evt);
		// the undo requests keep the action's id, so CMapEditMod files all of one action's
		// notices into one undo entry
		if (changed instanceof CMapDSChangedEvt)
			for (int i = 0; i < ((CMapDSChangedEvt)changed)._undoEvents.size(); i++)
				((CMapEvt)((CMapDSChangedEvt)changed)._undoEvents.elementAt(i))._actionId = evt._actionId;
		// Notices that carry undo requests go out the same way as plain ones.
		post(changed);
	}

	/**
	 * Gives a request that changes several things at once an action id when it has none, so its
	 * notices are undone together.
	 */
	protected static void ensureActionId(CMapEvt evt)
	{
		// Requests that already carry an id keep it, so nested calls share the outer id.
		if (evt._actionId == null)
			evt._actionId = new ObjectId();
	}

	/**
	 * Answers a request that changed nothing.
	 */
	protected void postNothingChanged(CMapEvt evt)
	{
		CMapChangedEvt changed = new CMapChangedEvt(this);
		changed._cmapComp = evt._cmapComp;
		changed._actionId = evt._actionId;
		// The plain answer is marked to be ignored, so it adds no undo entry.
		changed._ignoreAction = true;
		changed.setOriginatingEvt(evt);
		post(changed);
	}

	protected void post(CMapEvt evt)
	{
		try
		{
			// A failed post is printed and does not stop the handler.
			_core.postModuleEvt(evt);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected static boolean contains(Enumeration e, Object o)
	{
		// The comparison is by identity, and the enumeration is consumed.
		while (e.hasMoreElements())
			if (e.nextElement() == o)
				return true;
		return false;
	}

	protected static boolean hasRepIn(Entity e, GraphicalConceptMap gcm)
	{
		try
		{
			// A lookup that throws counts as no rep.
			return e.getGraphicalRepRef(gcm.getId()) != null;
		}
		catch (Exception x)
		{
			return false;
		}
	}

	/** Handlers run before those of the editing modules at the same events. */
	protected static final int PRIORITY = 20;
	/** How far each paste moves the copies from the originals. */
	protected static final int PASTE_OFFSET = 20;
	/**
	 * The marker stands for "no action id" in _htTextEditActions.
	 */
	protected static final Object NO_ACTION = new Object();

	/** The copied entities, shared by every map. */
	protected static Vector _vClipboard = null;
	/**
	 * The count is static like the clipboard, so pastes into any map share one offset sequence.
	 */
	protected static int _iPasteCount = 0;

	protected Core _core;
	protected I18N _i18N;
	/**
	 * Keyed by component. Each value is a table from node to its drag-start Point.
	 */
	protected Hashtable _htDragStarts = new Hashtable();
	/**
	 * Keyed by component. Each value is the action id of the open edit, or NO_ACTION.
	 */
	protected Hashtable _htTextEditActions = new Hashtable();
	/**
	 * Keyed by connection id, "#" and bend number. Each value is the Point where the dragged bend
	 * started.
	 */
	protected Hashtable _htCtrlPtStarts = new Hashtable();
}
