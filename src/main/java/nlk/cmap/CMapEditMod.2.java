package nlk.cmap;
import core.base.Core;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupClosingEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.event.WndCreatedEvt;
import core.event.WndOpenedEvt;
import nlk.event.cmap.CMapAddEditMenusEvt;
import nlk.event.cmap.CMapAddResourcesEvt;
import nlk.event.cmap.CMapAddURLEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapMouseEvt;
import nlk.event.cmap.CMapRegisterTransResLnkMTEvt;
import nlk.event.cmap.CMapReplaceVisibleMapRepEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;

/**
 * Module that registers the concept map window's edit handlers, menu items, popups and window
 * events with the Core held in _core. Every handler is named by a string, so renaming a handler
 * method means updating each string that names it; the compiler cannot catch a mismatch.
 */
public class CMapEditMod implements Module
  {
   /**
    * Must be set before addEvtHandlers runs, because every registration there dereferences it; a
    * null value ends the method with a NullPointerException at its first call.
    */
   protected Core _core;

  /**
   * Add all the event handlers that are needed to make this module work
   *
   * @exception java.lang.Exception Thrown if an error occurs with the
   * registration
   */
  public void addEvtHandlers()
      throws java.lang.Exception
  {
    // Any exception from a registration outside the try block below reaches the caller, and
    // nothing in this method undoes the registrations already made before it.
    int fifo = 5;
    // Handlers registered with first are passed 17, while those registered with fifo or last are
    // passed 5.
    int first = 17;
    // This holds the same value as fifo, so every registration made with last is passed to the
    // core exactly like one made with fifo. Changing fifo alone leaves these unchanged.
    int last = 5;

    // The handler string is passed exactly as written, so it has to stay spelled the same as its
    // method.
    _core.registerForModuleEvt(this, new IgnoreMIMETypeForCMapDroppedObjectEvt(),
        this, "hndlIngoreMTfCMapDropObjEvt", fifo);
    _core.registerForModuleEvt(this, new CMapMouseEvt(), this,
        "hndlCMapMouseEvent", fifo);
    _core.registerForModuleEvt(this, new CMapKeyPressedEvt(), this,
        "hndlCMapKeyPressedEvent", fifo);
    _core.registerForModuleEvt(this, new CMapReplaceVisibleMapRepEvt(), this,
        "hndlReplaceVisibleMapRepEvt", fifo);
    // From here on, module events are mixed between first and fifo, so check which one a given
    // event uses before reordering or copying a line.
    _core.registerForModuleEvt(this, new CMapAddEditMenusEvt(), this,
        "hndlAddEditMenusEvt", first);
    _core.registerForModuleEvt(this, new CMapDroppedEntityEvt(), this,
        "handleCMapDroppedEntityEvt", first);
    _core.registerForModuleEvt(this, new CMapRegisterTransResLnkMTEvt(), this,
        "hndlRegisterTransResLnkMT", fifo);
    _core.registerForModuleEvt(this, new CMapEntitySelectionEvt(), this,
        "hndlEntitySelectionEvt", first);
    _core.registerForModuleEvt(this, new CMapDSChangedEvt(), this,
        "hndlCMapDSChangedEvt", first);
    _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this,
        "handleViewNodeSelected", first);
    _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this,
        "handleViewNodeDeselected", first);
    _core.registerForModuleEvt(this, new CMapAddResourcesEvt(), this,
        "handleCMapAddResourcesEvt", first);
    _core.registerForModuleEvt(this, new CMapAddURLEvt(), this,
        "handleCMapAddURLEvt", first);
    // This event uses fifo, while CMapDroppedEntityEvt above uses first.
    _core.registerForModuleEvt(this, new CMapDroppedObjectEvt(), this,
        "handleCMapDroppedObjectEvt", fifo);
    // This one instance is handed to every window-menu and popup-item registration below, rather
    // than a new one for each.
    MenuItemChosenEvt miEvent = new MenuItemChosenEvt();

    //Set cmap windows menu handled events
    //Events and properties involving File menu.
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/NewMap", miEvent,
        this, "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/SaveMap", miEvent,
        this, "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/SaveMapAs", miEvent,
        this, "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/PrintPreview",
        miEvent, this, "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Print", miEvent,
        this, "handleMenuItemChosenEvents", first);

    //Events and properties involving Edit menu.
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Undo", miEvent, this,
        "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Redo", miEvent, this,
        "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Cut", miEvent, this,
        "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Copy", miEvent, this,
        "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Paste", miEvent,
        this, "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Delete", miEvent,
        this, "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectConcepts",
        miEvent, this, "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectLinkingPhrases",
        miEvent, this, "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectConnections",
        miEvent, this, "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectAll", miEvent,
        this, "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Resources", miEvent,
        this, "handleMenuItemChosenEvents", first);
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/URL", miEvent, this,
        "handleMenuItemChosenEvents", first);

    // Edit/ReverseConnections also appears in the connection and linking phrase popups, where it
    // goes to hndlPopupMenuItemEvts instead of handleMenuItemChosenEvents.
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/ReverseConnections",
        miEvent, this, "handleMenuItemChosenEvents", first);

    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Properties",
        miEvent, this, "handleMenuItemChosenEvents", first);

      // These Edit items start with this module voting them disabled. SelectConcepts,
      // SelectLinkingPhrases, SelectConnections, SelectAll, Properties and the File items get no
      // vote from this module here.
      _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Undo", false);
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Redo", false);
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Cut", false);
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Copy", false);
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Paste", false);
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Delete", false);
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Resources", false);
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/URL", false);
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/ReverseConnections", false);

    //Events and properties involving Format menu.
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/ResetDefaultStyles",
                                    miEvent, this, "handleMenuItemChosenEvents", first);

    _core.registerForWndMenuItemEvt(this, "CMapWnd",
                                    "Format/ChangeCase/lowercase", miEvent, this,
                                    "handleMenuItemChosenEvents", first);

    _core.registerForWndMenuItemEvt(this, "CMapWnd",
                                    "Format/ChangeCase/UPPERCASE", miEvent, this,
                                    "handleMenuItemChosenEvents", first);

    _core.registerForWndMenuItemEvt(this, "CMapWnd",
                                    "Format/ChangeCase/Sentance_case", miEvent, this,
                                    "handleMenuItemChosenEvents", first);

    _core.registerForWndMenuItemEvt(this, "CMapWnd",
                                    "Format/ChangeCase/Title_Case", miEvent, this,
                                    "handleMenuItemChosenEvents", first);

    // All four case-change items start voted disabled. ResetDefaultStyles gets no vote here.
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
                                             "Format/ChangeCase/lowercase", false);

    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
                                             "Format/ChangeCase/UPPERCASE", false);

    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
                                             "Format/ChangeCase/Sentance_case", false);

    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
                                             "Format/ChangeCase/Title_Case", false);

    // Set up handler for Background addBackground menu item/
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/Background/Add",
                                    miEvent, this, "hndlPopupMenuItemEvts", first);

    // Set up the handler for the change background menu event
    _core.registerForWndMenuItemEvt(this, "CMapWnd",
                                    "Format/Background/Change", miEvent, this,
                                    "hndlPopupMenuItemEvts", first);

    // Set up handler for Background reposition menu item
    _core.registerForWndMenuItemEvt(this, "CMapWnd",
                                    "Format/Background/Reposition", miEvent, this,
                                    "hndlPopupMenuItemEvts", first);

    // Set up the handler for the remove background menu item
    _core.registerForWndMenuItemEvt(this, "CMapWnd",
                                    "Format/Background/Remove", miEvent, this,
                                    "hndlPopupMenuItemEvts", first);

    // Add is enabled from the start
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
                                             "Format/Background/Add", true);
    // All of these should be disabled at this point
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
                                             "Format/Background/Change", false);
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
                                             "Format/Background/Reposition", false);
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
                                             "Format/Background/Remove", false);

    //Events and properties involving Tools menu.
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/MergeNodes", miEvent,
    this, "hndlPopupMenuItemEvts", first);
    // In the window menu MergeNodes starts voted enabled, while the MergeNodes item in the
    // multiple-entities popup starts voted disabled. The window-menu item is routed to
    // hndlPopupMenuItemEvts, just like the Background items above.
    _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Tools/MergeNodes",
                                             true);

    // Any exception in this block is caught and dropped. The folder browser registrations after
    // the failing call are then skipped, but the CMapWnd popup and window registrations that
    // follow still run, and addEvtHandlers returns normally.
    try {
    //Set folder browser menu handled events
    //Events and properties involving File menu.
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/NewMap",
                                    miEvent, this, "handleFBMenuItemChosenEvents", first);
    // New map starts voted enabled in the folder browser's File menu, while the matching popup
    // item below starts voted disabled. Both go to folder-browser handlers, not to
    // handleMenuItemChosenEvents.
    _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/NewMap",
                                             true);

    //Folder browser popup handled events
    _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "New/Cmap",
                                      miEvent, this, "handleFBPopupMenuItemChosenEvents", first);
    _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "New/Cmap",
                                               false);
    // The folder browser popup has its own opening handler, separate from hndlPopupOpenEvts used
    // by the CMapWnd popups.
    _core.registerForPopupEvt( this, "FolderBrowserWndPopup",
                              new PopupOpeningEvt(), this,
                              "hndlFBPopupOpenEvts", first);
}catch (Exception e) {}
    //Register for CMapWnd Popups
    //**********************************************************************
    //***Hidden event handlers...*******************************************
    _core.registerForPopupEvt(this, "CMapWndConceptPopup",
                              new PopupClosingEvt(),
                              this, "hndlPopupClosingEvts", last);

    // Each CMapWnd popup, including the reposition popup, sends PopupClosingEvt to the same
    // handler registered with last, whereas their opening handlers are registered with first.
    _core.registerForPopupEvt(this, "CMapWndConnectionPopup",
                              new PopupClosingEvt(),
                              this, "hndlPopupClosingEvts", last);

    _core.registerForPopupEvt(this, "CMapWndLinkingPhrasePopup",
                              new PopupClosingEvt(),
                              this, "hndlPopupClosingEvts", last);

    _core.registerForPopupEvt(this, "CMapWndResourceGroupPopup",
                              new PopupClosingEvt(),
                              this, "hndlPopupClosingEvts", last);

    _core.registerForPopupEvt(this, "CMapWndResourceLinkPopup",
                              new PopupClosingEvt(),
                              this, "hndlPopupClosingEvts", last);

    _core.registerForPopupEvt(this, "CMapWndMultipleEntitiesPopup",
                              new PopupClosingEvt(),
                              this, "hndlPopupClosingEvts", last);

    _core.registerForPopupEvt(this, "CMapWndNoSelectionBackgroundPopup",
                              new PopupClosingEvt(),
                              this, "hndlPopupClosingEvts", last);

    _core.registerForPopupEvt(this, "CMapWndNoSelectionNoBackgroundPopup",
                              new PopupClosingEvt(),
                              this, "hndlPopupClosingEvts", last);

    // For the reposition popup only this closing handler and its two item handlers are registered
    // here. It gets no opening handler and no enable votes.
    _core.registerForPopupEvt(this, "CMapWndRepositionBackgroundPopup",
                              new PopupClosingEvt(),
                              this, "hndlPopupClosingEvts", last);

    //***Concept popup entries*********************************************
    _core.registerForPopupEvt(this, "CMapWndConceptPopup",
                              new PopupOpeningEvt(), this,
                              "hndlPopupOpenEvts", first);

    // Every item in the concept popup is registered with last.
    _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Cut",
        miEvent, this, "hndlPopupMenuItemEvts", last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Copy",
        miEvent, this, "hndlPopupMenuItemEvts", last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Paste",
        miEvent, this, "hndlPopupMenuItemEvts", last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Delete",
        miEvent, this, "hndlPopupMenuItemEvts", last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Resources",
        miEvent, this, "hndlPopupMenuItemEvts", last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "URL",
        miEvent, this, "hndlPopupMenuItemEvts", last);

    // Paste starts voted disabled in this popup. The linking phrase, multiple-entities and both
    // no-selection popups register the same initial vote for their Paste items.
    _core.registerForPopupMenuItemEnableVoting(this, "CMapWndConceptPopup", "Paste",
                                               false);

    //***Connection popup entries*********************************************
    _core.registerForPopupEvt(this, "CMapWndConnectionPopup",
                              new PopupOpeningEvt(), this,
                              "hndlPopupOpenEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "Delete",
        miEvent, this, "hndlPopupMenuItemEvts", last);

    // The control-point and reverse items use first, while Delete above uses last.
    _core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "CtrlPtAdd",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      first);
    _core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "CtrlPtRemove",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      first);
    _core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "ReverseConnections",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      first);
    // Both control-point items start voted disabled. Delete and ReverseConnections in this popup
    // get no vote here.
    _core.registerForPopupMenuItemEnableVoting(this, "CMapWndConnectionPopup", "CtrlPtAdd",
                                               false);
    _core.registerForPopupMenuItemEnableVoting(this, "CMapWndConnectionPopup", "CtrlPtRemove",
                                               false);

    //***Linking phrase popup entries*********************************************
    _core.registerForPopupEvt(this, "CMapWndLinkingPhrasePopup",
                              new PopupOpeningEvt(), this,
                              "hndlPopupOpenEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Cut",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);
    _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Copy",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);
    _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Paste",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);
    _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Delete",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);
    _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Resources",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);
    _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "URL",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);
    // Only this item in the linking phrase popup uses first; the others use last.
    _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "ReverseConnections",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      first);
    _core.registerForPopupMenuItemEnableVoting(this, "CMapWndLinkingPhrasePopup", "Paste",
                                               false);

    //***Resource Group popup entries*********************************************
    _core.registerForPopupEvt(this, "CMapWndResourceGroupPopup",
                              new PopupOpeningEvt(), this,
                              "hndlPopupOpenEvts", first);

    // The resource group and resource link popups offer no Paste item, and this module registers
    // no enable votes for either popup.
    _core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Cut",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Copy",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Delete",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Resources",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);
    _core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "URL",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);

    //***Resource Link popup entries*********************************************
    _core.registerForPopupEvt(this, "CMapWndResourceLinkPopup",
                              new PopupOpeningEvt(), this,
                              "hndlPopupOpenEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Cut",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Copy",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Delete",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Resources",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);
    _core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "URL",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);

    //***Multiple selected entries popup entries**********************************
    _core.registerForPopupEvt(this, "CMapWndMultipleEntitiesPopup",
                              new PopupOpeningEvt(), this,
                              "hndlPopupOpenEvts", first);

    // All items in the multiple-entities popup use last, MergeNodes included.
    _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Cut",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Copy",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Paste",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Delete",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);

    // Allows a batch merge of nodes
    _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "MergeNodes",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);
    // MergeNodes and Paste both start voted disabled in this popup.
    _core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "MergeNodes",
                                               false);

   _core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "Paste",
                                              false);

    //***Unselect background with bg image popup entries **************************
    _core.registerForPopupEvt(this, "CMapWndNoSelectionBackgroundPopup",
                              new PopupOpeningEvt(), this,
                              "hndlPopupOpenEvts", first);

    // In both no-selection popups every item uses first except Paste, which uses last.
    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup",
                                      "NewConcept", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup",
                                      "Paste",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup",
                                      "SelectConcepts", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup",
                                      "SelectLinkingPhrases", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup",
                                      "SelectConnections", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup",
                                      "SelectAll", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup",
                                      "LassoSelection", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    // ChangeBackground, RemoveBackground and RepositionBackground are registered only for the
    // popup shown when a background image exists. AddBackground is registered only for the
    // no-background popup.
    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup",
                                      "ChangeBackground", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup",
                                      "RemoveBackground", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup",
                                      "RepositionBackground", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEnableVoting(this,
                                               "CMapWndNoSelectionBackgroundPopup",
                                               "Paste", false);

    //***Unselect background no bg image popup entries ****************************
    _core.registerForPopupEvt(this, "CMapWndNoSelectionNoBackgroundPopup",
                              new PopupOpeningEvt(), this,
                              "hndlPopupOpenEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup",
                                      "NewConcept", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup",
                                      "Paste",
                                      miEvent, this, "hndlPopupMenuItemEvts",
                                      last);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup",
                                      "SelectConcepts", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup",
                                      "SelectLinkingPhrases", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup",
                                      "SelectConnections", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup",
                                      "SelectAll", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup",
                                      "LassoSelection", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup",
                                      "AddBackground", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    _core.registerForPopupMenuItemEnableVoting(this,
        "CMapWndNoSelectionNoBackgroundPopup", "Paste", false);

    //***Reposition Background popup entries **************************
    _core.registerForPopupMenuItemEvt(this, "CMapWndRepositionBackgroundPopup",
                                      "AcceptBGPosChanges", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    // No enable votes are registered for the accept and cancel items.
    _core.registerForPopupMenuItemEvt(this, "CMapWndRepositionBackgroundPopup",
                                      "CancelBGPosChanges", miEvent, this,
                                      "hndlPopupMenuItemEvts", first);

    // Add event handlers needed by the CMapWnd
    _core.registerForWndEvt(this, "CMapWnd", new WndCreatedEvt(),
                            this,"hndlCMapWndCreated", first);
    // Each window event goes to its own handler, all registered with first.
    _core.registerForWndEvt(this, "CMapWnd", new WndOpenedEvt(),
                            this,"hndlCMapWndOpened", first);
    _core.registerForWndEvt(this, "CMapWnd", new WndActivatedEvt(),
                            this,"hndlCMapWndActivated", first);
    _core.registerForWndEvt(this, "CMapWnd", new WndClosedEvt(),
                            this,"hndlCMapWndClosed", first);
  }


  }
