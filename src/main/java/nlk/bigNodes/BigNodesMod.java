package nlk.bigNodes;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuCheckBoxParams;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.event.PopupOpeningEvt;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDraggingEntityEvt;
import nlk.event.cmap.CMapDraggingVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapExpandShrinkBigNode;
import nlk.event.cmap.CMapMouseClickedEvt;
import nlk.event.cmap.CMapRemoveVectorOfNodesFromBigNodeEvt;
import nlk.event.cmap.SimpleCMapModuleEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

/**
 * This module provides the 'Big Node' menus and handlers for creating, expanding,
 * detaching and removing Big Nodes in a concept map.
 */
public class BigNodesMod implements Module {

	protected Core _core;
	protected I18N _i18N = new I18N("nlk.bigNodes.encodings.BigNodesMod");
	protected final static String CONCEPT_POPUP = "CMapWndConceptPopup";
	protected final static String LINKINGPHRASE_POPUP = "CMapWndLinkingPhrasePopup";
	protected final static String MULTIPLE_ENTITIES_POPUP = "CMapWndMultipleEntitiesPopup";


	/** initialize is called when this module is initialized */
	public void initialize(Core core) throws java.lang.Exception {
		if (core == null)
			throw new NullPointerException("core");
		_core = core;

	}


	/**
	 * returns the module name
	 * @return String
	 */
	@Override
	public String getName() {
		return _i18N.getString("BigNodes_Module_Name");
	}
	
	
	/**
	 * This is the version number of this module, taken from the revision tag.
	 * format is "$Revision: 1.20 $" where 1.20 is the version number.  The
	 * substring offsets are: 11, tag.length() - "$".length() - 1 to extract the version
	 * number.
	 * @return String
	 */
	public String getVersion() {
		// "$Revision: " is 11 characters, and the trailing " $" is 2, so for this 17-character tag
		// substring(11, 15) yields "1.20". Editing the tag's layout means changing both offsets.
		String tag = "$Revision: 1.20 $";
		// This throws StringIndexOutOfBoundsException if the tag is ever shorter than 13
		// characters.
		return tag.substring(11, tag.length() - 2);
	}

	
	/**
	 * Returns a description of this module.
	 * @return String
	 */
	public String getDescription() {
		return _i18N.getString("BigNodes_Module_Description");
	}



	/** Requests the creation of data source types.
	 * It is called by the Core after all modules have been initialized.
	 * @throws Exception
	 */
	public void registerDSTypes()
	throws java.lang.Exception {
	}

	/** Requests registration for pop-up types.
	 * @throws Exception
	 */
	public void registerPopupTypes()
	throws java.lang.Exception {
	}

	/** 
	 * This function is called by the Core after landmarks are initialized.
	 * It would be a good place to create new menu items that this module owns.
	 * @throws java.lang.Exception
	 */
	public void addMenus()
	throws java.lang.Exception {

		// Add the "BigNode" submenu to the CMapWnd "Tools"...
		//
		MenuParams bigNodeMenuParams=
				new MenuParams(_i18N.getString("Tools_BigNode_Menu_Text"),
					Integer.parseInt(_i18N.getString("Tools_BigNode_Menu_Order")),
					SysUtils.getKeyCode(_i18N.getString("Tools_BigNode_Menu_Mnemonic")));

		_core.addWndMenu(this, "CMapWnd", "Tools/BigNode", bigNodeMenuParams);


		// Now, add a "Create" item...
		//
		MenuItemParams bigNodeCreateParams =
				new MenuItemParams(_i18N.getString("Tools_BigNode_Create_MenuItem_Text"),
					Integer.parseInt(_i18N.getString("Tools_BigNode_Create_MenuItem_Order")),
					SysUtils.getKeyCode(_i18N.getString("Tools_BigNode_Create_MenuItem_Mnemonic")),
					SysUtils.getKeyStroke(_i18N.getString("Tools_BigNode_Create_MenuItem_ShortCutKey")));

		_core.addWndMenuItem(this,"CMapWnd","Tools/BigNode/Create",bigNodeCreateParams);


		// Now, add an "Expand" item...
		//
		MenuCheckBoxParams bigNodeExpandParams =
				new MenuCheckBoxParams(_i18N.getString("Tools_BigNode_Expand_MenuItem_Text"),
					Integer.parseInt(_i18N.getString("Tools_BigNode_Expand_MenuItem_Order")),
					SysUtils.getKeyCode(_i18N.getString("Tools_BigNode_Expand_MenuItem_Mnemonic")), false);

		_core.addWndMenuItem(this,"CMapWnd","Tools/BigNode/Expand",bigNodeExpandParams);


		// Now, add a "Detach" item...
		//
		MenuItemParams bigNodeRemoveParams =
				new MenuItemParams(_i18N.getString("Tools_BigNode_Detach_MenuItem_Text"),
					Integer.parseInt(_i18N.getString("Tools_BigNode_Detach_MenuItem_Order")),
					SysUtils.getKeyCode(_i18N.getString("Tools_BigNode_Detach_MenuItem_Mnemonic")));

		_core.addWndMenuItem(this,"CMapWnd","Tools/BigNode/Detach",bigNodeRemoveParams);


		// Finally, add a "Remove" item...
		//
		MenuItemParams bigNodeDetachParams =
				new MenuItemParams(_i18N.getString("Tools_BigNode_Remove_MenuItem_Text"),
					Integer.parseInt(_i18N.getString("Tools_BigNode_Remove_MenuItem_Order")),
					SysUtils.getKeyCode(_i18N.getString("Tools_BigNode_Remove_MenuItem_Mnemonic")));

		_core.addWndMenuItem(this,"CMapWnd","Tools/BigNode/Remove",bigNodeDetachParams);

        
		// Wire-up the pop-up menu for 'Concept' clicks...
		//
		MenuParams conceptBigNodeMenuParams=
				new MenuParams(_i18N.getString("Concept_BigNode_PopupMenu_Text"),
					Integer.parseInt(_i18N.getString("Concept_BigNode_PopupMenu_Order")),
					SysUtils.getKeyCode(_i18N.getString("Concept_BigNode_PopupMenu_Mnemonic")));

		_core.addPopupMenu(this, "CMapWndConceptPopup", "BigNode", conceptBigNodeMenuParams);

		MenuCheckBoxParams conceptBigNodeExpParams=
				new MenuCheckBoxParams(_i18N.getString("Concept_BigNode_Expand_PopupMenuItem_Text"),
					Integer.parseInt(_i18N.getString("Concept_BigNode_Expand_PopupMenuItem_Order")),
					SysUtils.getKeyCode(_i18N.getString("Concept_BigNode_Expand_PopupMenuItem_Mnemonic")),false);

		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "BigNode/Expand", conceptBigNodeExpParams);

		MenuItemParams conceptBigNodeDetParams=
				new MenuItemParams(_i18N.getString("Concept_BigNode_Detach_PopupMenuItem_Text"),
					Integer.parseInt(_i18N.getString("Concept_BigNode_Detach_PopupMenuItem_Order")),
					SysUtils.getKeyCode(_i18N.getString("Concept_BigNode_Detach_PopupMenuItem_Mnemonic")));

		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "BigNode/Detach", conceptBigNodeDetParams);

		MenuItemParams conceptBigNodeRemParams=
				new MenuItemParams(_i18N.getString("Concept_BigNode_Remove_PopupMenuItem_Text"),
					Integer.parseInt(_i18N.getString("Concept_BigNode_Remove_PopupMenuItem_Order")),
					SysUtils.getKeyCode(_i18N.getString("Concept_BigNode_Remove_PopupMenuItem_Mnemonic")));

		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "BigNode/Remove", conceptBigNodeRemParams);

        
		// Wire-up the pop-up menu for 'LinkingPhrase' clicks...
		//
		MenuParams linkingPhraseBigNodeMenuParams=
				new MenuParams(_i18N.getString("LinkingPhrase_BigNode_PopupMenu_Text"),
					Integer.parseInt(_i18N.getString("LinkingPhrase_BigNode_PopupMenu_Order")),
					SysUtils.getKeyCode(_i18N.getString("LinkingPhrase_BigNode_PopupMenu_Mnemonic")));

		_core.addPopupMenu(this, "CMapWndLinkingPhrasePopup", "BigNode", linkingPhraseBigNodeMenuParams);

		MenuCheckBoxParams linkingPhraseBigNodeExpParams=
				new MenuCheckBoxParams(_i18N.getString("LinkingPhrase_BigNode_Expand_PopupMenuItem_Text"),
					Integer.parseInt(_i18N.getString("LinkingPhrase_BigNode_Expand_PopupMenuItem_Order")),
					SysUtils.getKeyCode(_i18N.getString("LinkingPhrase_BigNode_Expand_PopupMenuItem_Mnemonic")),false);

		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "BigNode/Expand", linkingPhraseBigNodeExpParams);

		MenuItemParams linkingPhraseBigNodeDetParams=
				new MenuItemParams(_i18N.getString("LinkingPhrase_BigNode_Detach_PopupMenuItem_Text"),
					Integer.parseInt(_i18N.getString("LinkingPhrase_BigNode_Detach_PopupMenuItem_Order")),
					SysUtils.getKeyCode(_i18N.getString("LinkingPhrase_BigNode_Detach_PopupMenuItem_Mnemonic")));

		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "BigNode/Detach", linkingPhraseBigNodeDetParams);

		MenuItemParams linkingPhraseBigNodeRemParams=
				new MenuItemParams(_i18N.getString("LinkingPhrase_BigNode_Remove_PopupMenuItem_Text"),
					Integer.parseInt(_i18N.getString("LinkingPhrase_BigNode_Remove_PopupMenuItem_Order")),
					SysUtils.getKeyCode(_i18N.getString("LinkingPhrase_BigNode_Remove_PopupMenuItem_Mnemonic")));

		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "BigNode/Remove", linkingPhraseBigNodeRemParams);

        
		// Wire-up the pop-up menu for multiple entity clicks ...
		//
		MenuParams multipleBigNodeMenuParams=
				new MenuParams(_i18N.getString("Multiple_BigNode_PopupMenu_Text"),
					Integer.parseInt(_i18N.getString("Multiple_BigNode_PopupMenu_Order")),
					SysUtils.getKeyCode(_i18N.getString("Multiple_BigNode_PopupMenu_Mnemonic")));

		_core.addPopupMenu(this, "CMapWndMultipleEntitiesPopup", "BigNode", multipleBigNodeMenuParams);

		MenuItemParams multipleBigNodeCrtParams=
				new MenuItemParams(_i18N.getString("Multiple_BigNode_Create_PopupMenuItem_Text"),
					Integer.parseInt(_i18N.getString("Multiple_BigNode_Create_PopupMenuItem_Order")),
					SysUtils.getKeyCode(_i18N.getString("Multiple_BigNode_Create_PopupMenuItem_Mnemonic")));

		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "BigNode/Create", multipleBigNodeCrtParams);

		MenuCheckBoxParams multipleBigNodeExpParams=
				new MenuCheckBoxParams(_i18N.getString("Multiple_BigNode_Expand_PopupMenuItem_Text"),
					Integer.parseInt(_i18N.getString("Multiple_BigNode_Expand_PopupMenuItem_Order")),
					SysUtils.getKeyCode(_i18N.getString("Multiple_BigNode_Expand_PopupMenuItem_Mnemonic")),false);

		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "BigNode/Expand", multipleBigNodeExpParams);

		MenuItemParams multipleBigNodeDetParams=
				new MenuItemParams(_i18N.getString("Multiple_BigNode_Detach_PopupMenuItem_Text"),
					Integer.parseInt(_i18N.getString("Multiple_BigNode_Detach_PopupMenuItem_Order")),
					SysUtils.getKeyCode(_i18N.getString("Multiple_BigNode_Detach_PopupMenuItem_Mnemonic")));

		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "BigNode/Detach", multipleBigNodeDetParams);

		MenuItemParams multipleBigNodeRemParams=
				new MenuItemParams(_i18N.getString("Multiple_BigNode_Remove_PopupMenuItem_Text"),
					Integer.parseInt(_i18N.getString("Multiple_BigNode_Remove_PopupMenuItem_Order")),
					SysUtils.getKeyCode(_i18N.getString("Multiple_BigNode_Remove_PopupMenuItem_Mnemonic")));

		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "BigNode/Remove", multipleBigNodeRemParams);
	}



	/**
	 * called by the Core after landmarks are initialized; this is
	 * the place to add listeners/handlers for various events pertaining
	 * to this module.
	 * @throws Exception
	 */
	public void addEvtHandlers()
	throws java.lang.Exception {

		/* Register to be notified when a CMapComponent's selection list changes
		 * Call the method that hndlSelectionChange to respond to these events.
		 */
		// Event placement used for all registrations of this module.
		int nEvtPlacement = 17;
		// All registrations share placement 17; the EventSynchronizer in hndlMenuItem also passes
		// 17, keeping the add-concept round trip at the same placement.
		_core.registerForModuleEvt(this, new CMapChangedEvt(), this, "hndlSelectionChange", nEvtPlacement);


		/* Register to be notified when a mouse click has been
		 * received by the CMapComponent;
		 * see -- hndlMouseClick(CMapMouseClickedEvt evt)
		 */
		_core.registerForModuleEvt(this, new CMapMouseClickedEvt(), this, "hndlMouseClick", nEvtPlacement);


		/* Register to be notified when a SimpleCMapModuleEvt occurs;
		 * see -- hndlSimpleCMapEvt(SimpleCMapModuleEvt evt)
		 */
		_core.registerForModuleEvt(this, new SimpleCMapModuleEvt(), this, "hndlSimpleCMapEvt", nEvtPlacement);


		/* Register to be notified when an Entity is being dragged in a CMapComponent
		 * by the user;
		 * see -- hndlEntityDragged(CMapDraggingEntityEvt evt);
		 */
		_core.registerForModuleEvt(this, new CMapDraggingEntityEvt(), this, "hndlEntityDragged", nEvtPlacement);


		/* Register to be notified when an Entity is dropped in a CMapComponent by user;
		 * see -- hndlEntityDropped(CMapDroppedEntityEvt evt);
		 */
		_core.registerForModuleEvt(this, new CMapDroppedEntityEvt(), this, "hndlEntityDropped", nEvtPlacement);
        

		// Listen our own 'Tools/BigNode' menu items...
		//
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/BigNode/Create", new MenuItemChosenEvt(), this, "hndlMenuItem", nEvtPlacement);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/BigNode/Expand", new MenuItemChosenEvt(), this, "hndlMenuItem", nEvtPlacement);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/BigNode/Detach", new MenuItemChosenEvt(), this, "hndlMenuItem", nEvtPlacement);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/BigNode/Remove", new MenuItemChosenEvt(), this, "hndlMenuItem", nEvtPlacement);

		// Every item starts with an enable vote of false until the first selection change
		// recomputes it in hndlSelectionChange.
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Tools/BigNode/Create", false);
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Tools/BigNode/Expand", false);
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Tools/BigNode/Detach", false);
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Tools/BigNode/Remove", false);


		// Register our interest in 'Concept' popup information...
		//
		_core.registerForPopupEvt(this, CONCEPT_POPUP, new PopupOpeningEvt(), this, "hndlPopupOpening", nEvtPlacement);

		// Listen our interest in the menu items of the pop-ups...
		//
		_core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "BigNode/Expand", new MenuItemChosenEvt(), this, "hndlMenuItem", nEvtPlacement);
		_core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "BigNode/Detach", new MenuItemChosenEvt(), this, "hndlMenuItem", nEvtPlacement);
		_core.registerForPopupMenuItemEvt(this, CONCEPT_POPUP, "BigNode/Remove", new MenuItemChosenEvt(), this, "hndlMenuItem", nEvtPlacement);

		// Care about the disabeling/enabling of the pop-up items...
		//
		_core.registerForPopupMenuItemEnableVoting(this, CONCEPT_POPUP, "BigNode/Expand", false);
		_core.registerForPopupMenuItemEnableVoting(this, CONCEPT_POPUP, "BigNode/Detach", false);
		_core.registerForPopupMenuItemEnableVoting(this, CONCEPT_POPUP, "BigNode/Remove", false);


		// Register our interest in 'LinkingPhrase' popup information...
		//
		_core.registerForPopupEvt(this, LINKINGPHRASE_POPUP, new PopupOpeningEvt(), this, "hndlPopupOpening", nEvtPlacement);

		// Listen our interest in the menu items of the pop-ups...
		//
		_core.registerForPopupMenuItemEvt(this, LINKINGPHRASE_POPUP, "BigNode/Expand", new MenuItemChosenEvt(), this, "hndlMenuItem", nEvtPlacement);
		_core.registerForPopupMenuItemEvt(this, LINKINGPHRASE_POPUP, "BigNode/Detach", new MenuItemChosenEvt(), this, "hndlMenuItem", nEvtPlacement);
		_core.registerForPopupMenuItemEvt(this, LINKINGPHRASE_POPUP, "BigNode/Remove", new MenuItemChosenEvt(), this, "hndlMenuItem", nEvtPlacement);

		// Care about the disabeling/enabling of the pop-up items...
		//
		_core.registerForPopupMenuItemEnableVoting(this, LINKINGPHRASE_POPUP, "BigNode/Expand", false);
		_core.registerForPopupMenuItemEnableVoting(this, LINKINGPHRASE_POPUP, "BigNode/Detach", false);
		_core.registerForPopupMenuItemEnableVoting(this, LINKINGPHRASE_POPUP, "BigNode/Remove", false);


		// Register our interest in 'Multiple' popup information...
		//
		_core.registerForPopupEvt(this, MULTIPLE_ENTITIES_POPUP, new PopupOpeningEvt(), this, "hndlPopupOpening", nEvtPlacement);

		// Listen our interest in the menu items of the pop-ups...
		//
		_core.registerForPopupMenuItemEvt(this, MULTIPLE_ENTITIES_POPUP, "BigNode/Create", new MenuItemChosenEvt(), this, "hndlMenuItem", nEvtPlacement);
		_core.registerForPopupMenuItemEvt(this, MULTIPLE_ENTITIES_POPUP, "BigNode/Expand", new MenuItemChosenEvt(), this, "hndlMenuItem", nEvtPlacement);
		_core.registerForPopupMenuItemEvt(this, MULTIPLE_ENTITIES_POPUP, "BigNode/Detach", new MenuItemChosenEvt(), this, "hndlMenuItem", nEvtPlacement);
		_core.registerForPopupMenuItemEvt(this, MULTIPLE_ENTITIES_POPUP, "BigNode/Remove", new MenuItemChosenEvt(), this, "hndlMenuItem", nEvtPlacement);

		// Care about the disabeling/enabling of the pop-up items...
		//
		_core.registerForPopupMenuItemEnableVoting(this, MULTIPLE_ENTITIES_POPUP, "BigNode/Create", false);
		_core.registerForPopupMenuItemEnableVoting(this, MULTIPLE_ENTITIES_POPUP, "BigNode/Expand", false);
		_core.registerForPopupMenuItemEnableVoting(this, MULTIPLE_ENTITIES_POPUP, "BigNode/Detach", false);
		_core.registerForPopupMenuItemEnableVoting(this, MULTIPLE_ENTITIES_POPUP, "BigNode/Remove", false);
	}


	/**
	 * called by the Core after landmarks are initialized;
	 * this module should use Wrapper.WrapObject to create instances of data sources
	 * that it needs.  Examples of such data sources include pop-up instances and
	 * sheet sections.
	 * @throws Exception
	 */
	public void addDSInstances()
	throws java.lang.Exception {
	}


	/**
	 * retrieves instances of other data sources which are owned by other modules
	 * or by the Core; to do this, the method findDataSource is used in _core.
	 * @throws Exception
	 */
	public void getFromCore()
	throws java.lang.Exception {
	}


	/**
	 * The Core calls this method when this module no longer needs to block termination.
	 */
	public void initCompleted() {
	}
	
	
	/**
	 * Called by the Core when an outside party has requested termination of this module.
	 * If this module performed an internal initialization step that invoked a dialog (i.e., during addEvtHandlers time)
	 * and the initialization has not been completed, this module should return "false" since it is
	 * not yet ready to terminate.
	 * @return boolean -- false if module prefers to block the termination request.
	 */
	public boolean okToTerminate() {
		return true;
	}

	/** the preliminaryCleanup method is called before other modules' finalCleanup methods
	 	have been called; it is useful for module cleanup in that it allows a module
	 	to finish work while all modules are still interacting with each
	 	other before all of them have had their finalCleanup() methods called. */
	public void preliminaryCleanup()
	throws java.lang.Exception {
	}


	/** finalCleanup is called during application shutdown */
	public void finalCleanup() {
	}
	
	
	/**
	 * Returns email address information about who to contact when questions arise
	 * relevant to this module.
	 * @return String
	 */
	public String getAuthorAddress() {
		return("maintainer@mail.example");
	}


	/**
	 * Called by event framework; this allows this module to enable and disable
	 * the CMapWnd's "Tools/BigNode" menu items according to the current selection.
	 * @param evt CMapEvt
	 */
	public void hndlSelectionChange(CMapEvt evt) {

		// Special Case: Ignore CMapEntityLocationModifiedEvt events,
		// Too much processing.
		//
		if(evt instanceof CMapEntityLocationModifiedEvt) {
			// Location changes fire for every drag step and cannot change the selection, so
			// recomputing here would only cost time.
			return;
		}

		if (evt._cmapComp == null)
			return;

		CoreWnd wnd = evt._cmapComp.getContainingCoreWnd();
		if (wnd == null)
			return;

		// for adjusting the "Tools/BigNode/*" menu items...
		//
		int itemCount = 0;
		boolean seenBigNode = false;
		boolean expandState = true;
		boolean parented = false;

		// Only GraphicalNodes are counted; selected links or other entities neither enable Create
		// nor affect the flags.
		Enumeration selListEnum  = evt._cmapComp.getSelectedGraphicalEntitys();
		while (selListEnum.hasMoreElements()) {
			Object obj = selListEnum.nextElement();
			if (obj instanceof GraphicalNode) {
				itemCount += 1;

				GraphicalNode graphNode = (GraphicalNode)obj;
				// The entity reference is cast to Node unchecked, so a GraphicalNode whose
				// reference is not a Node throws ClassCastException here.
				Node node = (Node)(graphNode.getEntityRef());

				if ( node.isBigNode() ) {
					seenBigNode = true;
					// Expand is shown checked only when every selected Big Node is expanded; one
					// collapsed Big Node clears it.
					if ( !graphNode.isExpanded() )
						expandState = false;
				}

				if ( node.getParentBigNodeRef() != null ) {
					// Remove is enabled only if at least one selected node already sits inside a
					// Big Node.
					parented = true;
				}
			}
		}
		// With no Big Node selected the checkbox must read unchecked rather than the initial true.
		if ( !seenBigNode )
			expandState = false;

        
		// Adjust accordingly...
		//
		try {
			// Nothing to act on: at most one plain node with no parent, so every item is disabled
			// and the checkbox cleared.
			if ( !seenBigNode && !parented && itemCount <= 1 ) {
				wnd.setMenuItemEnableVote(this, "Tools/BigNode/Create", false);
				wnd.setMenuItemEnableVote(this, "Tools/BigNode/Detach", false);

				wnd.setMenuItemEnableVote(this, "Tools/BigNode/Expand", false);
				wnd.setMenuItemState(this, "Tools/BigNode/Expand", false);

				wnd.setMenuItemEnableVote(this, "Tools/BigNode/Remove", false);
			}
			else {
				// Create needs at least two nodes, matching the size check in hndlMenuItem; for
				// example, three selected plain nodes enable only Create.
				wnd.setMenuItemEnableVote(this, "Tools/BigNode/Create", (itemCount > 1));
				wnd.setMenuItemEnableVote(this, "Tools/BigNode/Detach", seenBigNode);

				wnd.setMenuItemEnableVote(this, "Tools/BigNode/Expand", seenBigNode);
				wnd.setMenuItemState(this, "Tools/BigNode/Expand", expandState);

				wnd.setMenuItemEnableVote(this, "Tools/BigNode/Remove", parented);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * simpleCMapEvt is fired when a single mouse click occurs.
	 * This method tries to determine if a 'Big Node' expand/shrink operation has been issued
	 * a signals appropriately.
	 * @param evt SimpleCMapModuleEvt
	 */
	public void hndlSimpleCMapEvt(SimpleCMapModuleEvt evt) {

		// Handles a single click on a node's expand/shrink button by toggling the node in place.
		// Unlike hndlMouseClick, it posts no event and redraws directly.
		if ( evt._ge == null || evt._mevt == null || evt._scmap == null || !(evt._ge instanceof GraphicalNode) )
			return;

		GraphicalNode nodeGE = (GraphicalNode)evt._ge;

		// The mouse point is in component pixels; it must be converted to map space before it is
		// compared with the button bounds.
		Point pt = evt._scmap.convertFromComponentToMapSpace(evt._mevt.getPoint());

		Rectangle expandBtnRect = nodeGE.getBigNodeExpandShrinkBtnBounds(evt._scmap.getDrawingContext());

		if ( (expandBtnRect == null) || !nodeGE.isVisible() )
			return;

		// A hit counts only when the click is inside the button's rectangle.
		if ( expandBtnRect.contains(pt) ) {
			nodeGE.setExpandedStatus( !nodeGE.isExpanded() );
			evt._scmap.redrawMap();
		}
	}


	/**
	 * mouseClick is fired when a mouse click occurs.
	 * This method tries to determine if a 'Big Node' expand/shrink operation has been issued
	 * a signals appropriately.
	 * @param evt CMapMouseClickedEvt
	 */
	public void hndlMouseClick(CMapMouseClickedEvt evt) {

		// _cmapComp and _mevt are dereferenced below without null checks, so this handler relies
		// on the event always carrying both.
		if ( evt._ge == null || !(evt._ge instanceof GraphicalNode) )
			return;

		GraphicalNode nodeGE = (GraphicalNode)evt._ge;

		Point pt = evt._cmapComp.ComponentToMap(evt._mevt.getPoint());

		// Any existing selection is cleared before the toggle, so later selection-driven menu
		// votes do not refer to nodes hidden by a shrink.
		if ( nodeGE.isPtInBigNodeExpandShrinkBtn(evt._cmapComp.getDrawingContext(), pt.x, pt.y)) {

			// If something is selected then deselect it...
			//
			if (evt._cmapComp.getSelectedGraphicalEntitys().hasMoreElements()) {
				CMapDeselectAllEntitiesEvt desEvt = new CMapDeselectAllEntitiesEvt();
				desEvt._cmapComp = evt._cmapComp;
				desEvt._ge = evt._cmapComp.getGraphicalConceptMapRef();
				try {
					_core.postModuleEvt(desEvt);
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}


			// Trigger the 'Big Node' expand/shrink...
			//
			boolean bNeededExpandState = true;
			// The requested state is the inverse of the current one, so each click toggles.
			if (nodeGE.isExpanded()) {
				bNeededExpandState = false;
			}

			CMapExpandShrinkBigNode expandShrinkEvt = new CMapExpandShrinkBigNode(this);
			expandShrinkEvt._bExpand = bNeededExpandState;
			expandShrinkEvt._ge = nodeGE;
			expandShrinkEvt._cmapComp = evt._cmapComp;
			try {
				_core.postModuleEvt(expandShrinkEvt);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}


			// If the object is not in the viewport center it...
			//
			try {
				Rectangle rc = nodeGE.getBounds(evt._cmapComp.getDrawingContext());
				// Centering happens only if the node's bounds, converted to component coordinates,
				// are not entirely inside the visible viewport rectangle; a partly visible node is
				// also centered.
				if(!evt._cmapComp.getContainingScrollPane().
						getViewport().getViewRect().contains(evt._cmapComp.MapToComponent(rc))) {

					CMapCenterViewPortEvt cntrEvt =
							new CMapCenterViewPortEvt(this, evt._cmapComp,
								(int)rc.getCenterX(), (int)rc.getCenterY());
					_core.postModuleEvt(cntrEvt);
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * entityDragged is fired when some Entity is being dragged in a CMapComponent
	 * by the user;  the event is fired each time the mouse moves while the mouse button
	 * is pressed.
	 * @param evt CMapDraggingEntityEvt
	 */
	public void hndlEntityDragged(CMapDraggingEntityEvt evt)  {

		// Test for shift-drag modifier...
		//
		if ( ! evt._mevt.isShiftDown() )
			return;


		// Now, some sanity checks...
		//
		Vector theEntities = null;
		if ( evt instanceof CMapDraggingVectorOfEntitiesEvt ) {
			theEntities = ((CMapDraggingVectorOfEntitiesEvt)evt)._vEntities;
		}
		else {
			// A single-entity event is wrapped in a one-element Vector so the same removal event
			// serves both cases.
			theEntities = new Vector(1);
			theEntities.add(evt._ge);
		}

		if (theEntities == null || theEntities.isEmpty()) {
			return;
		}


		// Handle the drag event...
		//
		CMapRemoveVectorOfNodesFromBigNodeEvt rmEvt = new CMapRemoveVectorOfNodesFromBigNodeEvt(this);
		// The drag's action id is reused so the removal is grouped with the drag action.
		rmEvt._actionId = evt._actionId;
		rmEvt._cmapComp = evt._cmapComp;
		rmEvt._vNodes = theEntities;
		try {
			_core.postModuleEvt(rmEvt);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * entityDropped is fired when an Entity is dropped in a CMapComponent by user
	 * @param evt CMapDroppedEntityEvt
	 */
	public void hndlEntityDropped(CMapDroppedEntityEvt evt) {

		// Test for shift-drop modifier...
		//
		if ( !evt._mevt.isShiftDown() || evt._mevt.isControlDown() || evt._mevt.isAltDown() || evt._mevt.isMetaDown() )
			 return;


		// Now, some sanity checks...
		//
		if ( evt._geDropTarget == null || !(evt._geDropTarget instanceof GraphicalNode) )
			return;

		Vector theEntities = null;
		if ( evt instanceof CMapDroppedVectorOfEntitiesEvt ) {
			theEntities = ((CMapDroppedVectorOfEntitiesEvt)evt)._vEntities;
		}
		else if ( evt._ge != null ) {
			theEntities = new Vector(1);
			theEntities.add(evt._ge);
		}
		// This is read before the add event is posted, because adding nodes can turn the target
		// into a Big Node; it records whether the target was a plain node before the drop.
		boolean bExpand =  !((GraphicalNode)(evt._geDropTarget)).getNodeRef().isBigNode();
		
		if (theEntities == null || theEntities.isEmpty()) {
			return;
		}


		// Handle the drop event...
		//
		CMapAddVectorOfNodesToBigNodeEvt addEvt = new CMapAddVectorOfNodesToBigNodeEvt(this);
		addEvt._actionId = evt._actionId;
		addEvt._cmapComp = evt._cmapComp;
		addEvt._geBigNode = (GraphicalNode)(evt._geDropTarget);
		addEvt._vNodes = theEntities;
		try {
			_core.postModuleEvt(addEvt);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		// A node that has just become a Big Node is expanded so its new contents stay visible.
		// ignoreActionId keeps this expansion out of the drop's action group.
		if( bExpand && !((GraphicalNode)(evt._geDropTarget)).isExpanded() ) {
			CMapExpandShrinkBigNode expandShrinkEvt = new CMapExpandShrinkBigNode(this);
			expandShrinkEvt._actionId = CMapExpandShrinkBigNode.ignoreActionId;
			expandShrinkEvt._bExpand = true;
			expandShrinkEvt._ge = evt._geDropTarget;
			expandShrinkEvt._cmapComp = evt._cmapComp;
			try {
				_core.postModuleEvt(expandShrinkEvt);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		else {
			// Deselect things, if it was needed...
			CMapDeselectAllEntitiesEvt dsEvt = new CMapDeselectAllEntitiesEvt(this);
			dsEvt._cmapComp = evt._cmapComp;
			try {
				_core.postModuleEvt(dsEvt);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}

	}


	/**
	 * menuItemChosen is fired because the user chose a menu item added by this mod.
	 * When this method is called, we need to determine which CMapComponent's selected
	 * items to work but, which CMap, which CoreWnd, which ...
	 * But the best context is the current component within-focus window.
	 * @param evt MenuItemEvt
	 */


	public void hndlMenuItem(MenuItemEvt evt ) {

		CMapComponent cmapComp = null;
		CoreWnd wnd = null;

		// A pop-up supplies its own component, while a window menu uses the component in focus;
		// any other container is ignored. menuSpec is matched with endsWith so both
		// "Tools/BigNode/X" and "BigNode/X" reach the same branch.
		if (evt.menuContainer instanceof CorePopup) {
			CorePopup popup = (CorePopup)evt.menuContainer;
			cmapComp = (CMapComponent)popup.getPopupComponent();
			wnd = popup.getComponentsWindow();
		}
		else if (evt.menuContainer instanceof CMapComponentWndInterface) {
			wnd = (CoreWnd)evt.menuContainer;
			cmapComp = ((CMapComponentWndInterface)wnd).getCMapComponentInFocus();
		}
		else {
			return;
		}

		// Now that we know the source CMapComponent (cmapComp) build a list of the
		// currently selected nodes...
		//
		Enumeration selListEnum  = cmapComp.getSelectedGraphicalEntitys();

		Vector theNodes = new Vector(5);
		while (selListEnum.hasMoreElements()) {
			Object obj = selListEnum.nextElement();
			if (obj instanceof GraphicalNode) {
				theNodes.add( obj );
			}
		}


		if (evt.menuSpec.endsWith("BigNode/Create")) {

			// A Big Node needs at least two nodes, matching the Create vote computed in
			// hndlSelectionChange.
			if ( theNodes.size() < 2 )
				return;


			// Compute the spacial position for the new Big Node...
			//
			Enumeration selNodesEnum = theNodes.elements();
			// The first node's bounds are grown by the bounds of each other node; the new concept
			// is placed at the center of this union. For example, nodes at (0,0,10,10) and
			// (90,40,10,10) give a union center of (50,25).
			Rectangle2D.Float resultRect = ((GraphicalNode)(selNodesEnum.nextElement())).getBounds2D(cmapComp.getDrawingContext());
			while( selNodesEnum.hasMoreElements() ) {
				resultRect.add(((GraphicalNode)selNodesEnum.nextElement()).getBounds2D(cmapComp.getDrawingContext()));
			}


			/* generate a Concept and GraphicalConcept pair;
			 * we wait for the CMapEntityAddedEvt (a notification that an entity has been
			 * added to a CMap) before adding the selected Nodes to it.
			 */
			Concept newBigNodeConcept = new Concept(_i18N.getString("Default_New_BigNode_Text"));
			GraphicalConcept newBigNodeGraphicalConcept = new GraphicalConcept(newBigNodeConcept);


			// Default StyleSheet...
			//
			StyleSheet newBigNodeStyleSheet = new StyleSheet();
			StyleSheet cmapStyleSheet = null;
			StyleSheet defaultStyleSheet = null;
			try {
				cmapStyleSheet = cmapComp.getGraphicalConceptMapRef().getStyleSheet();								// direct attribute.
				defaultStyleSheet = cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
			}
			catch (Exception ex1) {
				// ignore this...
			}

			// Without a map style sheet the concept's built-in defaults are used. Otherwise only
			// the map's "nlk.base.GraphicalConcept." entries with non-null values are copied.
			if (cmapStyleSheet == null) {
				newBigNodeGraphicalConcept.addDefaultStyles(newBigNodeStyleSheet);
			}
			else {
				Enumeration styleKeys = cmapStyleSheet.getAllKeysStartingWith("nlk.base.GraphicalConcept.");
				while(styleKeys.hasMoreElements()) {
					String key = (String)styleKeys.nextElement();
					Object value = cmapStyleSheet.get(key);
					if (value != null)
						newBigNodeStyleSheet.put(key, value);
				}
			}

			// Keys that the default named sheet already defines are dropped, and that sheet
			// becomes the parent, so those values are inherited rather than frozen as copies.
			if (defaultStyleSheet != null) {
				Enumeration styleKeys = defaultStyleSheet.getAllKeysStartingWith("nlk.base.GraphicalConcept.");
				while(styleKeys.hasMoreElements()) {
					String key = (String)styleKeys.nextElement();
					newBigNodeStyleSheet.remove(key);
				}
				newBigNodeStyleSheet.setParent(defaultStyleSheet);
			}

			newBigNodeGraphicalConcept.setStyleSheet(newBigNodeStyleSheet);
			// The new Big Node starts expanded so the grouped nodes remain visible.
			newBigNodeGraphicalConcept.setExpandedStatus(true);			// Set to non-nested display the BigNode...


			try {
				// The coordinates are clamped at 0, so a union centered at negative map
				// coordinates places the Big Node on the axis.
				newBigNodeGraphicalConcept.setX( (resultRect.getCenterX() < 0) ? 0 : (int) resultRect.getCenterX());
				newBigNodeGraphicalConcept.setY( (resultRect.getCenterY() < 0) ? 0 : (int) resultRect.getCenterY());
			}
			catch (Exception ex) {
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				ex.printStackTrace();
			}


			// One action id is shared by the add, the optional nesting, and the member additions
			// so they form a single action.
			ObjectId bigNodeActionId = new ObjectId();

			CMapEntityEvt bigNodeModuleEvt = new CMapAddConceptEvt(this);
			bigNodeModuleEvt._actionId = bigNodeActionId;
			bigNodeModuleEvt._ge = newBigNodeGraphicalConcept;
			bigNodeModuleEvt._cmapComp = cmapComp;


			// Wait for the reply to the add-concept event
			//
			CMapEntityAddedEvt resultAddedEvt = null;
			try {
				EventSynchronizer evtSync = new EventSynchronizer(_core, this);
				evtSync.addEventToPost(bigNodeModuleEvt);
				evtSync.addExpectedReplyEvent(new CMapEntityAddedEvt());
				evtSync.setExactReplyMatch(false);
				evtSync.setNrExpectedReplies(1);
				// The synchronizer blocks until one CMapEntityAddedEvt reply arrives. The selected
				// nodes can only be added once the concept exists in the map. A non-exact match
				// accepts any CMapEntityAddedEvt as the reply.
				evtSync.setTimeout(-1);
				evtSync.go(0, 17);
				resultAddedEvt = (CMapEntityAddedEvt)(evtSync.getReplyEvent());
			}
			catch (Exception ex) {
				ex.printStackTrace();
				// If the round trip throws, nothing else is posted, and the concept may already
				// have been added without members.
				return;
			}


			if ( resultAddedEvt != null && resultAddedEvt._xcp == null ) {

				// Ok, it worked.


				// Is the context the same?
				//
				Enumeration nodesEnum = theNodes.elements();
				// The common parent stays non-null only if every selected node has the same parent
				// Big Node; a single unparented or differing node clears it, and the new Big Node
				// stays top level.
				Node theParentBigNode = ((GraphicalNode)(nodesEnum.nextElement())).getNodeRef().getParentBigNodeRef();
				while ( theParentBigNode != null && nodesEnum.hasMoreElements() ) {
					Node theTestNode = ((GraphicalNode)(nodesEnum.nextElement())).getNodeRef().getParentBigNodeRef();
					if ( theTestNode == null || !theTestNode.equals(theParentBigNode) )
						theParentBigNode = null;
				}

				// The new Big Node is nested into that shared parent before the members are moved
				// into it, so the group keeps its place in the hierarchy.
				if ( theParentBigNode != null ) {
					try {
						// The new BigNode goes into the selected nodes' common parent BigNode.
						//
						GraphicalNode gnParentBigNode = (GraphicalNode)(theParentBigNode.getGraphicalRepRef(cmapComp.getGraphicalConceptMapRef().getId()));

						CMapAddNodeToBigNodeEvt addEvt = new CMapAddNodeToBigNodeEvt(this);
						addEvt._actionId = bigNodeActionId;
						addEvt._cmapComp = cmapComp;
						addEvt._ge = newBigNodeGraphicalConcept;
						addEvt._geBigNode = gnParentBigNode;
						_core.postModuleEvt(addEvt);
					}
					catch (Exception ex) {
					}
				}

				// Also, add the selected nodes within the new Big Node.
				//
				CMapAddVectorOfNodesToBigNodeEvt newAddEvt = new CMapAddVectorOfNodesToBigNodeEvt(this);
				newAddEvt._actionId = bigNodeActionId;
				newAddEvt._cmapComp = cmapComp;
				newAddEvt._geBigNode = newBigNodeGraphicalConcept;
				// The same Vector of selected GraphicalNodes is handed to the event; it is not
				// copied.
				newAddEvt._vNodes = theNodes;
				try {
					_core.postModuleEvt(newAddEvt);
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}

			}
			else if ( resultAddedEvt != null ) {
				// There was an error, report it...
				//
				resultAddedEvt._xcp.printStackTrace();
			}
		}
		else if (evt.menuSpec.endsWith("BigNode/Expand")) {

			Enumeration nodesEnum = theNodes.elements();

			boolean bNeededExpandState = true;
			try {
				// The Tools checkbox holds the authoritative state. A pop-up checkbox choice is
				// inverted here and written back, so both menus stay consistent with the nodes.
				bNeededExpandState = wnd.getMenuItemState(this, "Tools/BigNode/Expand");
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			if( !evt.menuSpec.equals("Tools/BigNode/Expand") ) {
                
				/* One of the submenu items was chosen, so toggle the
				 * state accordingly via the menu item...
				 */
				bNeededExpandState = !bNeededExpandState;
				try {
					wnd.setMenuItemState(this, "Tools/BigNode/Expand", bNeededExpandState);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			while(nodesEnum.hasMoreElements()) {
				GraphicalNode node = ((GraphicalNode)(nodesEnum.nextElement()));
				// Only nodes whose state differs are posted; a non-Big Node in the selection is
				// included in the same comparison.
				if( node.isExpanded() != bNeededExpandState  ) {

					CMapExpandShrinkBigNode expandShrinkEvt = new CMapExpandShrinkBigNode(this);
					expandShrinkEvt._bExpand = bNeededExpandState;
					expandShrinkEvt._ge = node;
					expandShrinkEvt._cmapComp = cmapComp;
					try {
						_core.postModuleEvt(expandShrinkEvt);
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}


					// If the object is not in the viewport center it...

					try {
						Rectangle rc = node.getBounds(cmapComp.getDrawingContext());
						if(!cmapComp.getContainingScrollPane().
								getViewport().getViewRect().contains(cmapComp.MapToComponent(rc))) {

							CMapCenterViewPortEvt cntrEvt =
									new CMapCenterViewPortEvt(this, cmapComp,
										(int)rc.getCenterX(), (int)rc.getCenterY());
							_core.postModuleEvt(cntrEvt);
						}
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		else if (evt.menuSpec.endsWith("BigNode/Detach")) {

			Enumeration nodesEnum = theNodes.elements();
			Vector allNodesVector = new Vector(11);
			while(nodesEnum.hasMoreElements()) {

				GraphicalNode node = (GraphicalNode)(nodesEnum.nextElement());

				// BigNodes are a special case...ONLY nodes
				// within those BigNodes should be removed.
				// i.e., BigNode's are the containers NOT the things contained.
				//
				Node n = node.getNodeRef();
				// Selecting a Big Node detaches everything inside it. Selected nodes that are not
				// Big Nodes add nothing, so a selection without Big Nodes posts an empty removal.
				if( n.isBigNode() ) {

					// Iterate over this BigNode's Nodes,
					// obtaining a VECTOR of GraphicalNodes.
					//
					Enumeration theBigNodesContents = n.getNodeWithinBigNodeRefs();
					while( theBigNodesContents.hasMoreElements() ) {

						try {
							Node subNode = (Node)(theBigNodesContents.nextElement());
							// Each contained node is resolved to its graphical representation in
							// this map by the map's id. A failure on one node is logged and
							// skipped.
							allNodesVector.add((GraphicalNode)(subNode.getGraphicalRepRef(cmapComp.getGraphicalConceptMapRef().getId())));
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}

			// Now, go remove-them all !!
			//
			CMapRemoveVectorOfNodesFromBigNodeEvt rmEvt = new CMapRemoveVectorOfNodesFromBigNodeEvt(this);
			rmEvt._cmapComp = cmapComp;
			rmEvt._vNodes = allNodesVector;
			try {
				_core.postModuleEvt(rmEvt);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		else if (evt.menuSpec.endsWith("BigNode/Remove")) {

			CMapRemoveVectorOfNodesFromBigNodeEvt rmEvt = new CMapRemoveVectorOfNodesFromBigNodeEvt(this);
			rmEvt._cmapComp = cmapComp;
			// Remove takes the selected nodes themselves out of their parent Big Nodes, unlike
			// Detach, which empties the selected Big Nodes.
			rmEvt._vNodes = theNodes;

			try {
				_core.postModuleEvt(rmEvt);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}



	/**
	 * popupOpening handler for dynamic checkbox generation.
	 * @param evt PopupOpeningEvt
	 */
	public void hndlPopupOpening(PopupOpeningEvt evt)  {

		// Pop-up items mirror the window's Tools/BigNode votes and Expand state, which
		// hndlSelectionChange keeps current, so no selection is examined here.
		CoreWnd wnd = evt._corePopup.getComponentsWindow();


		// Do the 'MULTIPLE' popup handler case...
		//
		try {
			// Create exists only in the multiple-entities pop-up; setting it on other pop-ups
			// would address an item they do not have.
			if( evt._corePopup.getContainerType().equalsIgnoreCase(MULTIPLE_ENTITIES_POPUP)) {

				boolean bCreate =  wnd.getMenuItemEnableVote(this, "Tools/BigNode/Create");
				evt._corePopup.setMenuItemEnableVote(this, "BigNode/Create", bCreate);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}


		// Make the needed pop-up item adjustments...
		//
		try {
			// Adjust Expand...
			boolean bExpand =  wnd.getMenuItemState(this, "Tools/BigNode/Expand");
			evt._corePopup.setMenuItemState(this, "BigNode/Expand", bExpand);
			evt._corePopup.setMenuItemEnableVote(this, "BigNode/Expand", wnd.getMenuItemEnableVote(this, "Tools/BigNode/Expand"));

			// Adjust Detach...
			evt._corePopup.setMenuItemEnableVote(this, "BigNode/Detach", wnd.getMenuItemEnableVote(this, "Tools/BigNode/Detach"));

			// Adjust Remove...
			evt._corePopup.setMenuItemEnableVote(this, "BigNode/Remove", wnd.getMenuItemEnableVote(this, "Tools/BigNode/Remove"));

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
