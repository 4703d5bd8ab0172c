package nlk.suggestions;

import core.base.Core;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosingEvt;
import core.util.I18N;

import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonActivatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonAddedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonDeactivatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonRemovedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelDestroyedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.suggestions.SuggestionDroppedEvt;
import nlk.event.suggestionsPanel.SuggestionsPanelCreatedEvt;
import nlk.event.suggestionsPanel.SuggestionsPanelDestroyedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentActivatedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentDeactivatedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentDestroyedEvt;
import nlk.event.synCollab.CollaborationStartedEvt;
import nlk.exception.DuplicateElementXcp;

/**
  @module

  This <code>Module</code> manages the <code>SuggestionsPanel</code>s shown on the side
  panels of the CMap windows. Each <code>SuggestionsPanel</code> holds a collection of
  <code>GenericSuggestionsPanelComponent</code>s which display <code>Suggestion</code>s.

  Some of the events posted by this <code>Module</code> are:

  <ul>
  <li>SuggestionsPanelCreatedEvt</li>
  <li>SuggestionsPanelDestroyedEvt</li>
  <li>SuggestionDroppedEvt</li>
  <li>SuggestionsPanelComponentActivatedEvt</li>
  <li>SuggestionsPanelComponentDeactivatedEvt</li>
  <li>SuggestionsPanelComponentDestroyedEvt</li>
  </ul>

  @see nlk.suggestions.SuggestionsPanel
  @see nlk.suggestions.GenericSuggestionsPanelComponent
  @see nlk.suggestions.Suggestion
*/

public class SuggestionsMod implements Module
{
    /**
     * This must run before addEvtHandlers, which registers every handler through _core.
     */
    public void initialize(Core core) throws Exception
    {
	// Sanity checks go here
	if( core == null )
	    throw new NullPointerException("core");

	_core = core;

	// Localized strings used by this Module
	_i18n = new I18N("nlk.suggestions.encodings.SuggestionsMod");

    }

    /**
     * This module registers no data-store types, popup types, menus or data-store instances. Its
     * remaining lifecycle hooks do nothing.
     */
    public void registerDSTypes() throws Exception
    {
    }


    public void registerPopupTypes() throws Exception
    {
    }


    public void addMenus() throws Exception
    {
    }


    /**
     * Handlers are named by string, so each name below must match a public method of this class
     * taking the registered event type. The compiler does not check these names.
     */
    public void addEvtHandlers() throws Exception
    {
	// Subscribe to CMapSidePanelEvt
	_core.registerForModuleEvt( this, new CMapSidePanelEvt(),
				    this, "handleCMapSidePanelEvt",
				    17);

	// Subscribe to GetResourceLockRepEvt, CollaborationStartedEvt and CMapDroppedObjectEvt
        _core.registerForModuleEvt( this, new GetResourceLockRepEvt(),
                                    this, "handleGetResourceLockRepEvt",
                                    18);
        
	// Both this event and GetResourceLockRepEvt end in addSuggestionsPanelToCMapSidePanel. That
	// method does nothing when the button already exists, so receiving both for one window still
	// yields a single panel.
	_core.registerForModuleEvt( this, new CollaborationStartedEvt(),
				    this, "handleCollaborationStartedEvt",
				    18);

	_core.registerForModuleEvt( this, new CMapDroppedObjectEvt(),
				    this, "handleObjectDroppedEvt",
				    9);

	// Register for WndClosingEvt of CMapWnd
	_core.registerForWndEvt(this, "CMapWnd", new WndClosingEvt(),
				this, "handleWndClosingEvt",
				5);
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


    /** @return The identifier of this module. */
    @Override
    public String getName()
    {
	return "SuggestionsMod";
    }


    /** @return The version of this module. */
    public String getVersion()
    {
	return "1.0";
    }


    /** @return A brief description of this module. */
    public String getDescription()
    {
	return "This module controls the Suggestions for the CMaps";
    }


    /** @return Whether it's ok or not to terminate this module for the time being. */
    public boolean okToTerminate()
    {
	// This module never vetoes termination.
	return true;
    }


    public void preliminaryCleanup() throws Exception
    {
    }


    public void finalCleanup()
    {
    }


    /** @return The address to which comments, suggestions, and bugs for this module can be sent. */
    public String getAuthorAddress()
    {
	return "maintainer@suggestions.example";
    }


    /**

   This method handles the reception of a <code>GetResourceLockRepEvt</code>. If the lock
   was granted and is not restricted, the <code>CMapWnd</code> of the locked resource gets
   a <code>SuggestionsPanel</code>. Otherwise the <code>CMapWnd</code> is obtained from the
   originating event and gets a <code>SuggestionsPanel</code> too.
     
   @param getResourceLockRepEvt The <code>GetResourceLockRepEvt</code> received.
     */
    public void handleGetResourceLockRepEvt( GetResourceLockRepEvt getResourceLockRepEvt )
    {
	// Check if the reply doesn't carry an exception
	if( getResourceLockRepEvt._exception == null &&
	    // Getting LockInfo back shouldn't be null
	    getResourceLockRepEvt.getLockInfo() != null &&
	    // And the content shouldn't be restricted
	    !getResourceLockRepEvt._lockInfo.isRestricted() &&
	    // And the lock token shouldn't be null
	    getResourceLockRepEvt.getLockToken() != null)
	
	    addSuggestionsPanelToCMapSidePanel(getCMapWndFromResourceId(getResourceLockRepEvt.getLockToken().getResourceId()));
	else
	{
	    // Maybe it came back to the origin Evt via the CMVM route
	    CMapWnd targetCMapWnd = (CMapWnd)getResourceLockRepEvt.getOriginatingEvt().getTrans("CMVM_LT_CWND");

	    // This branch also runs when the lock was refused or restricted, so the window still gets
	    // a panel. The transient CMVM_LT_CWND entry takes precedence. Only when it is absent is
	    // the originating event treated as a GetResourceLockEvt, and the cast throws
	    // ClassCastException for any other event type.
	    if( targetCMapWnd == null )
		// Or it was orginated from a GetResourceLockEvt
		targetCMapWnd = getCMapWndFromResourceId((((GetResourceLockEvt)getResourceLockRepEvt.getOriginatingEvt())._resourceId));
	    
	    // An unresolved window arrives here as null, and the called method then returns without
	    // adding anything.
	    addSuggestionsPanelToCMapSidePanel(targetCMapWnd);
	}
    }

    /**

      This method handles the <code>WndClosingEvt</code>, it's in charge of removing
      the <code>SuggestionsPanel</code> from the <code>Hashtable</code> because it
      also holds a reference to the <code>CMapWnd</code> which has been closed.
      After removal, the <code>SuggestionsPanel</code> must remove the reference to
      the <code>CMapWnd</code>.

      @param wndClosingEvt The <code>WndClosingEvt</code> received by the <code>SuggestionsMod</code>.
    */
    public void handleWndClosingEvt(WndClosingEvt wndClosingEvt)
    {
	// Get the CMapWnd and check for consistency
	if( wndClosingEvt._coreWnd != null &&
	    wndClosingEvt._coreWnd instanceof CMapWnd )
	{
	    CMapWnd suggestionsCMapWnd = (CMapWnd)wndClosingEvt._coreWnd;
	    
	    // Only a window whose side panel holds a suggestions button has an entry worth removing.
	    if( suggestionsCMapWnd != null && 
		suggestionsCMapWnd.getSidePanel() != null &&
		suggestionsCMapWnd.getSidePanel().getSidePanelButton("SuggestionsType") != null )
	    {
		// Get the SuggestionsPanel
		SuggestionsPanel suggestionsPanel = (SuggestionsPanel)suggestionsCMapWnd.getSidePanel()
		    .getSidePanelButton("SuggestionsType")
		    .getSideButtonComponent();
	    
		// Remove the references
		if( suggestionsPanel != null &&
		    suggestionsPanel.getSuggestionsPanelCMapWnd() != null &&
		    suggestionsPanel.getSuggestionsPanelCMapWnd().getSidePanel() != null )
		{
		    // The key is recomputed from the component now in focus. If it differs from the key
		    // used when the panel was stored, the fast removal below finds nothing, and the panel
		    // is then searched for by value.
		    ObjectId suggestionsResourceId = suggestionsCMapWnd.getCMapComponentInFocus()
			.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
		    
		    // To clear the references on the Hashtable, we need to find the suggestionsPanel. Try first the fast way...
		    if( _suggestionsPanels.remove(suggestionsResourceId) == null )
		    {
			// ... and the slow one
			Enumeration suggestionsPanelsEnum = _suggestionsPanels.keys();

			// Enumerate
			while(suggestionsPanelsEnum.hasMoreElements())
			{
			    ObjectId currentSuggestionsPanelId = (ObjectId)suggestionsPanelsEnum.nextElement();
			    
			    // Values are compared with equals, and only the first entry holding this panel is
			    // removed.
			    if(_suggestionsPanels.get(currentSuggestionsPanelId).equals(suggestionsPanel))
			    {
				// Removing during a Hashtable keys() enumeration does not throw. The loop breaks
				// right after removal, so no further key is read.
				_suggestionsPanels.remove(currentSuggestionsPanelId);
				
				break;
			    }
			}
		    }

		    // Reset the references
		    suggestionsPanel.setParentCMapWnd(null);
		}
	    }
	}
    }


    /**

      This method handles the <code>CollaborationStartedEvt</code>. It uses the map id
      of the event to find the open <code>CMapWnd</code> and adds a
      <code>SuggestionsPanel</code> to it.

      @param synCollabStartedEvt The event.
    */
    public void handleCollaborationStartedEvt(CollaborationStartedEvt synCollabStartedEvt)
    {	
	// Use the mapId to figure out which CMapWnd the user started collaborating on and create its
	// SuggestionsPanel
	addSuggestionsPanelToCMapSidePanel(getCMapWndFromResourceId(synCollabStartedEvt.getMapId()));
    }
    
    /**
     
     This method handles objects dropped on a CMap. If the dropped object is a
     <code>Suggestion</code>, a <code>SuggestionDroppedEvt</code> is posted to the owner
     module of its <code>GenericSuggestionsPanelComponent</code>.
     
     @param objectDroppedEvt The <code>CMapDroppedObjectEvt</code> received.
     */
    public void handleObjectDroppedEvt(CMapDroppedObjectEvt objectDroppedEvt)
    {
	// We get the transferable and check if it supports one of our flavors
	Transferable transferable = objectDroppedEvt._dtde.getTransferable();

	// Either flavor admits the drop, but the data is always requested as _suggestionFlavor. A
	// Transferable that cannot supply that flavor throws UnsupportedFlavorException, which ends in
	// the catch below.
	if(transferable.isDataFlavorSupported(TransferableSuggestion._suggestionFlavor) ||
	   transferable.isDataFlavorSupported(TransferableSuggestion._transferableSuggestionFlavor))
	    try
	    {
		// Now we get the transferData, which will be the reference to the dragged object itself.
		Suggestion suggestion = (Suggestion)transferable.getTransferData(TransferableSuggestion._suggestionFlavor);

		// Notify the owner module about the drop
		SuggestionDroppedEvt droppedEvt = new SuggestionDroppedEvt(this, suggestion.getRelatedCMapWnd(),
									   suggestion, objectDroppedEvt._dtde.getLocation());

		// The drop event goes only to the owner module of the suggestion's component. Deselection
		// follows only if posting did not throw.
		_core.postModuleEvtToModule(suggestion.getParentSuggestionsPanelComponent().getSuggestionsPanelComponentOwnerModule(),
					    droppedEvt);

		// Now the SuggestionPanelComponent should be deselected
		suggestion.getParentSuggestionsPanelComponent().deselectAllSuggestions();
	    }
	    catch(Exception exception)
	    {
		System.out.println("SuggestionsMod :: Exception while posting SuggestionDroppedEvt");

		exception.printStackTrace();


	    }
    }
    
    /**
     
     This method handles the events related to the build-up and tear down of the
     <code>CMapSidePanel</code>
     
     @param sidePanelEvt The <code>CMapSidePanelEvt</code> received.
     */
    public void handleCMapSidePanelEvt(CMapSidePanelEvt sidePanelEvt)
    {
	// Dispatch on the concrete event type
	if(sidePanelEvt instanceof CMapSidePanelButtonActivatedEvt)
	    handleCMapSidePanelButtonActivatedEvt(sidePanelEvt.getOwnerCMapWnd(), true);
	else
	    if(sidePanelEvt instanceof CMapSidePanelButtonAddedEvt)
		handleCMapSidePanelButtonAddedEvt((CMapSidePanelButtonAddedEvt)sidePanelEvt);
	    else
		if(sidePanelEvt instanceof CMapSidePanelButtonRemovedEvt)
		    handleCMapSidePanelButtonRemovedEvt((CMapSidePanelButtonRemovedEvt)sidePanelEvt);
		else
		    if(sidePanelEvt instanceof CMapSidePanelButtonDeactivatedEvt)
			handleCMapSidePanelButtonActivatedEvt(sidePanelEvt.getOwnerCMapWnd(), false);
		    else
			if(sidePanelEvt instanceof CMapSidePanelDestroyedEvt)
			    handleCMapSidePanelDestroyedEvt((CMapSidePanelDestroyedEvt)sidePanelEvt);
			else
			    if(sidePanelEvt instanceof CMapSidePanelCreatedEvt)
				handleCMapSidePanelCreated((CMapSidePanelCreatedEvt)sidePanelEvt);
    }

    /**

      This method adds a <code>SuggestionsPanel</code> to a newly created <code>CMapSidePanel</code>
      if it doesn't have one yet and the resource of the CMap has been saved once.

      @param cMapSidePanelcreatedEvt The <code>CMapSidePanelCreatedEvt</code> received by this <code>SuggestionsMod</code>.
    */
    public void handleCMapSidePanelCreated(CMapSidePanelCreatedEvt cMapSidePanelcreatedEvt)
    {
	// Only the presence of the transient SAVED_ONCE entry matters; its value is never read. Maps
	// whose resource lacks it get no panel when their side panel is created. Every call in this
	// chain must return non-null.
	Object savedOnceFlag = cMapSidePanelcreatedEvt.getOwnerCMapWnd().getCMapComponentInFocus()
	    .getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getTrans("SAVED_ONCE");

	// We need to construct a SuggestionPanel to deal with this situation
	if((cMapSidePanelcreatedEvt.getOwnerCMapWnd()).getSidePanel().getSidePanelButton("SuggestionsType") == null &&
	   savedOnceFlag != null)
	    addSuggestionsPanelToCMapSidePanel(cMapSidePanelcreatedEvt.getOwnerCMapWnd());
    }
    
    
    /**

      This method handles a <code>MenuItemChosenEvt</code>.
      The side panel that belongs to the <code>CMapWnd</code> that spawned the
      event will be expanded on the Suggestions button.

      @param menuItemChosenEvt The <code>MenuItemChosenEvt</code> received.
    */
    public void handleMenuItemChosenEvt(MenuItemChosenEvt menuItemChosenEvt)
    {	
	// Resolve the object that triggered the event
	CMapWnd containingCMapWnd = (CMapWnd)menuItemChosenEvt.menuContainer;
	
	// The cast assumes the menu container is a CMapWnd; any other container throws
	// ClassCastException.
	if(containingCMapWnd.getSidePanel() != null &&
	   containingCMapWnd.getSidePanel().getSidePanelButton(_SUGGESTIONS_BUTTON_TYPE) != null)
	    
	    // All of the previous checks were successful
	    containingCMapWnd.getSidePanel().getSidePanelButton(_SUGGESTIONS_BUTTON_TYPE)
		.expandParentSidePanel();
    }
    
    
    
    /**
     
     This method lets you retrieve the <code>Core</code> object of this <code>Module</code>.
     
     @return The <code>Core</code> reference.
     */
    public Core getCoreRef()
    {
	// This returns null until initialize has run.
	return _core;
    }
    
    
    /**

      This method constructs a new <code>SuggestionsPanel</code> and associates it
      with the resourceId of the input <code>CMapWnd</code>.
      The new <code>SuggestionsPanel</code> is then added to the <code>CMapSidePanel</code>
      of the received <code>CMapWnd</code> as a new <code>SidePanelButton</code>.
      After a successful manipulation, the method posts a <code>SuggestionsPanelCreatedEvt</code>.

      @param cMapWndForSuggestionsPanel A reference to the <code>CMapWnd</code> where the
      <code>SidePanelButton</code> will be added.
    */
    private void addSuggestionsPanelToCMapSidePanel(CMapWnd cMapWndForSuggestionsPanel)
    {
	// Sanity checks go here
	if(cMapWndForSuggestionsPanel == null ||
	   cMapWndForSuggestionsPanel.getSidePanel() == null)
	    
	    return;
	
	// Do we need to create a SuggestionsPanel on it?
	if(cMapWndForSuggestionsPanel.getSidePanel().getSidePanelButton("SuggestionsType") == null)
	{
	    // The panel is created before its side panel button exists. Its button reference is set
	    // later, in handleCMapSidePanelButtonAddedEvt.
	    SuggestionsPanel suggestionsPanel = new SuggestionsPanel(this, cMapWndForSuggestionsPanel);
	    
	    // The order is: add the button, store the panel, then post the event. If adding the button
	    // throws, nothing is stored or posted. If only the posting throws, the button and the
	    // stored entry remain.
	    try
	    {
		// The key stored below is the resource id of the component in focus. Every lookup in this
		// class computes its key the same way.
		cMapWndForSuggestionsPanel.getSidePanel()
		.addSidePanelButton(
				    new ImageIcon(SuggestionsMod.class.getResource("images/suggestions_normal.gif")),
				    new ImageIcon(SuggestionsMod.class.getResource("images/suggestions_rollover.gif")),
				    new ImageIcon(SuggestionsMod.class.getResource("images/suggestions_open.gif")),
				    _i18n.getString("suggestionsTitle"),
				    _SUGGESTIONS_BUTTON_TYPE, suggestionsPanel, this, 1000);
		
		// Add it to the Hashtable
		_suggestionsPanels.put(cMapWndForSuggestionsPanel.getCMapComponentInFocus()
				       .getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId(),
				       suggestionsPanel);
		
		// Let the world know about the creation of a new SuggestionsPanel
		_core.postModuleEvt(new SuggestionsPanelCreatedEvt(this, cMapWndForSuggestionsPanel, suggestionsPanel));
	    }
	    catch(DuplicateElementXcp exception)
	    {
		System.out.println("SuggestionsMod :: Error while trying to create Suggestions side panel button.");
	    }
	    catch(Exception exception)
	    {
		System.out.println("SuggestionsMod :: Error while posting SuggestionsPanelCreatedEvt.");
	    }
	}
    }
    
    
    /**
     
     This method handles the destruction of the <code>CMapSidePanel</code> and every
     element it contains.
     
     @param cMapSidePanelDestroyedEvt The <code>CMapSidePanelDestroyedEvt</code> received.
     */
    private void handleCMapSidePanelDestroyedEvt(CMapSidePanelDestroyedEvt cMapSidePanelDestroyedEvt)
    {	
	// Resolve the object that triggered the event
	CMapSidePanel sidePanelDestroyed = (CMapSidePanel)cMapSidePanelDestroyedEvt.getCMapSidePanel();
	
	if(sidePanelDestroyed != null)
	    
	    if(sidePanelDestroyed.getSidePanelButton(_SUGGESTIONS_BUTTON_TYPE) != null)
	    {
		// The cast assumes the suggestions button always carries a SuggestionsPanel, as
		// addSuggestionsPanelToCMapSidePanel creates it.
		SuggestionsPanel buttonPanel = (SuggestionsPanel)sidePanelDestroyed.getSidePanelButton(_SUGGESTIONS_BUTTON_TYPE)
		    .getSideButtonComponent();
		
		if(buttonPanel != null)
		{
		    // One try covers the whole loop, so an exception from any post skips the remaining
		    // component notifications and the panel-destroyed event. Owner modules are told about
		    // their components before the panel-destroyed event is posted. The stored entry is not
		    // removed here; handleWndClosingEvt removes it.
		    try
		    {
			// Get the SuggestionsPanelComponents included in the SuggestionsPanel
			Enumeration suggestionsPanelComponentsEnum = buttonPanel.getSuggestionsPanelComponents().elements();
			
			while(suggestionsPanelComponentsEnum.hasMoreElements())
			{
			    GenericSuggestionsPanelComponent suggestionPanelComponent =
				(GenericSuggestionsPanelComponent)suggestionsPanelComponentsEnum.nextElement();
			    
			    // We need to let the owner of the SuggestionsPanelComponent know about it
			    _core.postModuleEvtToModule(suggestionPanelComponent.getSuggestionsPanelComponentOwnerModule(),
							new SuggestionsPanelComponentDestroyedEvt(this, suggestionPanelComponent,
												  cMapSidePanelDestroyedEvt.getOwnerCMapWnd()));
			}
			
			// ... then send the event indicating the destruction of the owner panel itself
			_core.postModuleEvt(new SuggestionsPanelDestroyedEvt(this, cMapSidePanelDestroyedEvt.getOwnerCMapWnd(),
									     buttonPanel));
		    }
		    catch(Exception exception)
		    {
			System.out.println("SuggestionsMod :: Error while posting SuggestionsPanelDestroyedEvt.");
		    }
		}
	    }
    }
    
    
    /**
     
     This method handles the activation and deactivation of the <code>CMapSidePanelButton</code>
     related to the <code>SuggestionsPanel</code>. The owner modules of all of the contained
     <code>GenericSuggestionsPanelComponent</code>s are notified.
     
     @param cmapWnd The <code>CMapWnd</code> which activated the <code>SuggestionsPanelButton</code>
     @param open <code>true</code> to post <code>SuggestionsPanelComponentActivatedEvt</code>s,
     <code>false</code> to post <code>SuggestionsPanelComponentDeactivatedEvt</code>s
    */
    private void handleCMapSidePanelButtonActivatedEvt(CMapWnd cmapWnd, boolean open)
    {	
	// Get the suggestions panel from the CMap
	SuggestionsPanel cmapSuggestionsPanel = getSuggestionsPanelFromResourceId(cmapWnd.getCMapComponentInFocus()
										  .getGraphicalConceptMapRef()
										  .getConceptMapRef().getResourceInfoRef().getResourceId());

	// A window whose entry was already removed on closing has no stored panel, so no owner module
	// is notified.
	if(cmapSuggestionsPanel != null)
	{
	    // As with destruction, one failed post stops the notifications for the remaining
	    // components.
	    try
	    {
		// Iterate through the components
		Enumeration suggestionsComponentsEnum = cmapSuggestionsPanel.getSuggestionsPanelComponents().elements();
		
		while(suggestionsComponentsEnum.hasMoreElements())
		{
		    GenericSuggestionsPanelComponent currentSuggestionComponent =
			(GenericSuggestionsPanelComponent)suggestionsComponentsEnum.nextElement();
		    
		    if(open)
			_core.postModuleEvtToModule(currentSuggestionComponent.getSuggestionsPanelComponentOwnerModule(),
			    new SuggestionsPanelComponentActivatedEvt(this, currentSuggestionComponent, cmapWnd));			
		    else
			_core.postModuleEvtToModule(currentSuggestionComponent.getSuggestionsPanelComponentOwnerModule(),
			    new SuggestionsPanelComponentDeactivatedEvt(this, currentSuggestionComponent, cmapWnd));			
		}
	    }
	    catch(Exception exception)
	    {
		System.out.println("SuggestionsMod :: Error while posting SuggestionsPanelComponentActivatedEvt");
	    }
	}
    }
    
    /**

      This method processes the addition of a side panel button by passing the
      added button to the <code>SuggestionsPanel</code> it contains.

      @param cMapSidePanelButtonAddedEvt The <code>CMapSidePanelButtonAddedEvt</code>
      received by this <code>SuggestionsMod</code>.
    */
    private void handleCMapSidePanelButtonAddedEvt(CMapSidePanelButtonAddedEvt cMapSidePanelButtonAddedEvt)
    {
	// We need to set the reference to the SuggestionsPanelButton into the SuggestionsPanel
	((SuggestionsPanel)cMapSidePanelButtonAddedEvt.getAddedCMapSidePanelButton().getSideButtonComponent())
	    .setParentSidePanelButton(cMapSidePanelButtonAddedEvt.getAddedCMapSidePanelButton());
    }
    
    /**

      This method processes the removal of a side panel button by disabling the
      suggestions menu item of the owner <code>CMapWnd</code>.

      @param cMapSidePanelButtonRemovedEvt The <code>CMapSidePanelButtonRemovedEvt</code>
      received by this <code>SuggestionsMod</code>.
    */
    private void handleCMapSidePanelButtonRemovedEvt(CMapSidePanelButtonRemovedEvt cMapSidePanelButtonRemovedEvt)
    {
	try
	{
	    // Disable the suggestions menu item
	    cMapSidePanelButtonRemovedEvt.getOwnerCMapWnd().setMenuItemEnableVote(this, _JOE_SUGGESTIONS_MENU_PATH, false);
	}
	catch(Exception exception)
	{
	    System.out.println("SuggestionsMod :: Exception while setting suggestions menu item disabled");
	}
    }
    
    /**

      This method returns the <code>SuggestionsPanel</code> stored in the
      <code>Hashtable</code> under the <code>ObjectId</code> passed as a parameter.
      The <code>Hashtable</code> uses the resource <code>ObjectId</code> of the related
      concept map as the key for the <code>SuggestionsPanel</code>.

      @param resourceId The <code>ObjectId</code> to use as the key.
    */
    private SuggestionsPanel getSuggestionsPanelFromResourceId(ObjectId resourceId)
    {
	// Hashtable.get throws NullPointerException for a null key, so callers must pass a resolved
	// resource id.
	return (SuggestionsPanel)_suggestionsPanels.get(resourceId);
    }
    
    /**
     
     This method returns the <code>CMapWnd</code> that matches with the <code>ObjectId</code> passed
     as a parameter.
     
     @param templateId The <code>ObjectId</code> which is used as the template to search the 
     <code>CMapWnd</code> that is being displayed.
     
     @return The <code>CMapWnd</code> that matches with the <code>ObjectId</code> passed as
     a parameter or <code>null</code>.
     */
    private CMapWnd getCMapWndFromResourceId(ObjectId templateId)
    {
	// We'll use this varible to return the CMapWnd which is returned as null in a not found situation
	CMapWnd concurrentConceptMapWindow = null;
	
	// The enumeration of the open CMapWnds
	Enumeration coreWindows = null;
	
	// First we try to get the window references from core
	try
	{
	    // If this fails, coreWindows stays null and the method returns null.
	    coreWindows = _core.getAllWndInstances("CMapWnd");
	}
	catch(Exception exception)
	{
	    System.out.println("SuggestionsMod :: Exception while trying to obtain window instances from core");
	}
	
	// Then we do the iteration only if we have something worthwhile
	if(coreWindows != null)
	    while(coreWindows.hasMoreElements())
	    {
		// Check if its not null and then compare
		CMapWnd currentCMapWnd = (CMapWnd)coreWindows.nextElement();
		
		// The first window whose focused map has an equal resource id is returned, and later
		// matches are ignored.
		if(currentCMapWnd != null &&
		   currentCMapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef()
		   .getConceptMapRef().getResourceInfoRef().getResourceId().equals(templateId))
		    
		    return currentCMapWnd;
	    }
	
	// In case of a not found situation, we return null
	return concurrentConceptMapWindow;
    }
    
    /**
     * Several places use the literal "SuggestionsType" instead of this field, so the two must keep
     * the same value. The field is public and not final.
     */
    public static String _SUGGESTIONS_BUTTON_TYPE = "SuggestionsType";
    
    /**
     
     The <code>Core</code> reference is used to register for and post events and to
     find the open windows.
     */
    private Core _core;
    
    /**
     
     Localized strings of this <code>Module</code>.
     */
    private I18N _i18n;
    
    /**

      A <code>Hashtable</code> containing the <code>SuggestionsPanel</code>s of the open
      <code>CMapWnd</code>s. The keys in this <code>Hashtable</code> are the resource
      <code>ObjectId</code>s of the corresponding concept maps.
    */
    private Hashtable _suggestionsPanels = new Hashtable();
    
    /**
     * This menu item is disabled whenever a side panel button removal event is handled.
     */
    public static String _JOE_SUGGESTIONS_MENU_PATH = "Tools/Suggest/JoeInABox";
}
