/*
 * Adds presentation building and full-screen playback to concept map windows, and stores each
 * map's presentation as a named part of that map. Menu choices, popup choices, side panel events
 * and entity change events arrive through handlers registered in addEvtHandlers. They act on a
 * PresentationBuilderPanel that is kept as a transient entry of the concept map under
 * PRESENTATION_PART_PANEL. readData and getData move the map's PresentationList between its stored
 * form and the transient entry "presentation", and a map loaded with that entry gets its side
 * panel as soon as the panel is created. One full-screen viewer and its return stack, vFSList,
 * exist together, and while they do, resource windows are intercepted and arranged around the
 * viewer.
 */
package nlk.presentation;

import core.base.Core;
import core.base.CorePalette;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ScreenInfo;
import core.util.SysUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import nlk.base.ConceptMap;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.PartReader;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapSetMapEditModeEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonActivatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.event.cmapSidePanel.CMapSidePanelShownEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceManager.PartReaderRegistrationEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWindowEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.DeleteResourcePart;

/**
 * Full-screen state lives in instance fields, so every map handled by this instance shares one
 * viewer and one return stack.
 */
public class PresentationMod implements Module, PartWriter, PartReader
{

    /**
     * Both icons are loaded from the images folder next to this class. The closed icon is used
     * when the side panel button is created and when edit mode is enabled; the open icon is used
     * when edit mode is disabled.
     */
    public PresentationMod()
    {
    _thisModule = this;
        _i18n = new I18N("nlk.presentation.encodings.PresentationMod");
    _presPanelClosedBtn = new ImageIcon(getClass().getResource("images/PresentationClosed.gif"));
    _presPanelOpenBtn = new ImageIcon(getClass().getResource("images/PresentationOpen.gif"));
    }
    ////////////////////////////////////////////////
    // Module Interface methods
    ////////////////////////////////////////////////
    public void initialize(Core core) throws Exception
    {
    // Every registration and event post below dereferences _core without a null check, so
    // initialize has to run before any of them.
    _core = core;
    }
    public String getName()
    {
        return _i18n.getString("Module_Name");
    }
    public String getVersion()
    {
        String version = "$Revision: 1.86 $";
        // The prefix "$Revision: " is 11 characters and the trailing " $" is 2. For "$Revision:
        // 1.86 $" (length 17), substring(11, 15) gives "1.86".
        return version.substring(11, version.length() - 2);
    }
    public String getDescription()
    {
        return _i18n.getString("Module_Description");
    }
    public void registerDSTypes() throws Exception
    {
    }
    public void registerPopupTypes() throws Exception
    {
        // Presentation Popup Menu.
    _core.registerPopupType("PresentationPopup");
    }
    public void addMenus() throws Exception
    {
    // Tools Menu:
    //      Basics: Build Presentation dialog
    MenuSeparatorParams toolsSeparatorParams =
    new MenuSeparatorParams(Integer.parseInt(_i18n.getString("Tools_PresentationBuilder_Separator_Order")));
        // Each order value is parsed with Integer.parseInt from a resource string. A non-integer
        // value throws, and addMenus exits with that exception, so the items after it are not
        // added.
        _core.addWndMenuItem(this,"CMapWnd","Tools/PresentationSeparator",toolsSeparatorParams);

    MenuItemParams toolsMenuParams =
        new MenuItemParams(_i18n.getString("Tools_PresentationBuilder_Menu_Text"),
               Integer.parseInt(_i18n.getString("Tools_PresentationBuilder_Menu_Order")),
                       SysUtils.getKeyCode(_i18n.getString("Tools_PresentationBuilder_Menu_Mnemonic")));
    // Each item id given here, such as "Tools/PresentationBuilder" or the popup ids below, is
    // compared case-insensitively with evt.menuSpec in handleMenuItemChosenEvents.
    _core.addWndMenuItem(this,"CMapWnd","Tools/PresentationBuilder",toolsMenuParams);

    // Launch:                      Full Screen Mode.
    MenuItemParams startFullScreenParams =
        new MenuItemParams(_i18n.getString("PresentationPopup_StartFullScreen_Text"),
               Integer.parseInt(_i18n.getString("PresentationPopup_StartFullScreen_Order")));
    _core.addPopupMenuItem(this,"PresentationPopup","startFullScreen",startFullScreenParams);

    // Preview Mode.
    MenuItemParams startPreviewParams =
        new MenuItemParams(_i18n.getString("PresentationPopup_StartPreview_Text"),
               Integer.parseInt(_i18n.getString("PresentationPopup_StartPreview_Order")));
    _core.addPopupMenuItem(this,"PresentationPopup","startPreview",startPreviewParams);

    // Top 1/3 Presentation Building.
    MenuSeparatorParams popupSeparatorParams =
        new MenuSeparatorParams(Integer.parseInt(_i18n.getString("PresentationPopup_Separator_1_Order")));
    _core.addPopupMenuItem(this,"PresentationPopup","PresentationPopupSeparator1",popupSeparatorParams);

    //      Add Slide.
    MenuItemParams addSlideParams =
        new MenuItemParams(_i18n.getString("PresentationPopup_AddSlide_Text"),
               Integer.parseInt(_i18n.getString("PresentationPopup_AddSlide_Order")));
    _core.addPopupMenuItem(this,"PresentationPopup","AddSlide",addSlideParams);

    //      Insert Slide.
    MenuItemParams insertSlideParams =
        new MenuItemParams(_i18n.getString("PresentationPopup_InsertSlide_Text"),
               Integer.parseInt(_i18n.getString("PresentationPopup_InsertSlide_Order")));
    _core.addPopupMenuItem(this,"PresentationPopup","InsertSlide",insertSlideParams);

    //      Update Slide.
    MenuItemParams updateSlideParams =
        new MenuItemParams(_i18n.getString("PresentationPopup_UpdateSlide_Text"),
               Integer.parseInt(_i18n.getString("PresentationPopup_UpdateSlide_Order")));
    _core.addPopupMenuItem(this,"PresentationPopup","UpdateSlide",updateSlideParams);

    //      Rename Slide.
    MenuItemParams renameSlideParams =
        new MenuItemParams(_i18n.getString("PresentationPopup_RenameSlide_Text"),
               Integer.parseInt(_i18n.getString("PresentationPopup_RenameSlide_Order")));
    _core.addPopupMenuItem(this,"PresentationPopup","RenameSlide",renameSlideParams);

    //      Delete.
    MenuItemParams deleteParams =
        new MenuItemParams(_i18n.getString("PresentationPopup_Delete_Text"),
               Integer.parseInt(_i18n.getString("PresentationPopup_Delete_Order")));
    _core.addPopupMenuItem(this,"PresentationPopup","Delete",deleteParams);

    // Copy and Paste parameters are built but not added to the popup.
    new MenuItemParams(_i18n.getString("PresentationPopup_Copy_Text"),
               Integer.parseInt(_i18n.getString("PresentationPopup_Copy_Order")));

    new MenuItemParams(_i18n.getString("PresentationPopup_Paste_Text"),
               Integer.parseInt(_i18n.getString("PresentationPopup_Paste_Order")));
    }
    public void addEvtHandlers() throws Exception
    {
    // All handlers and the interceptor share priority 17. Handlers are named by string, so
    // renaming a handler method means changing its string here too. Every menu item, popup or
    // window, goes to handleMenuItemChosenEvents, which tells the items apart by menuSpec.
    int inModulePriority = 17;
    MenuItemChosenEvt menuChosen = new MenuItemChosenEvt();

    // Component Events.
    _core.registerForModuleEvt(this,new CMapEntityDeletedEvt(),
                   this,"handleEntityDeletedEvt",inModulePriority);

    _core.registerForModuleEvt(this,new CMapEntityTextModifiedEvt(),
                   this,"handleEntityTextModifiedEvt",inModulePriority);

    // Presentation Popup.
    _core.registerForPopupMenuItemEvt(this,"PresentationPopup","startFullScreen",
                      menuChosen,this,"handleMenuItemChosenEvents",inModulePriority);

    _core.registerForPopupMenuItemEvt(this,"PresentationPopup","startPreview",
                      menuChosen,this,"handleMenuItemChosenEvents",inModulePriority);

    _core.registerForPopupMenuItemEvt(this,"PresentationPopup","AddSlide",
                      menuChosen,this,"handleMenuItemChosenEvents",inModulePriority);

    _core.registerForPopupMenuItemEvt(this,"PresentationPopup","InsertSlide",
                      menuChosen,this,"handleMenuItemChosenEvents",inModulePriority);

    _core.registerForPopupMenuItemEvt(this,"PresentationPopup","UpdateSlide",
                      menuChosen,this,"handleMenuItemChosenEvents",inModulePriority);

    _core.registerForPopupMenuItemEvt(this,"PresentationPopup","RenameSlide",
                      menuChosen,this,"handleMenuItemChosenEvents",inModulePriority);

    _core.registerForPopupMenuItemEvt(this,"PresentationPopup","Delete",
                      menuChosen,this,"handleMenuItemChosenEvents",inModulePriority);

    // Tools/Presentation Main Menu.
    _core.registerForWndMenuItemEvt(this,"CMapWnd","Tools/PresentationBuilder",menuChosen,
                    this,"handleMenuItemChosenEvents",inModulePriority);

    // register for Side Panel Events.
    _core.registerForModuleEvt(this, new CMapSidePanelEvt(),
                this, "handleCMapSidePanelEvt", inModulePriority);

    // Register for Resource Window Show events so resource windows can be
    // placed around the full screen viewer.
    _core.registerForModuleEvt(this, new ResourceWndShownEvt(),
                this, "handleResWndShownEvt", inModulePriority);

    // Intercept when a Resource Wnd is shown and hide it!
    _core.registerInterceptorForModuleEvt(this, new ShowResourceInWindowEvt(),
                    this, "interceptShowResInWndEvt", inModulePriority);
    }
    public void addDSInstances() throws Exception
    {
    }
    public void getFromCore() throws Exception
    {
    // Registers this module, through its PartWriter and PartReader methods, as writer and reader
    // of a part of "x-cmap/x-storable" resources. An exception from either post is discarded and
    // setup continues.
    PartWriterRegistrationEvt prwEvt = new PartWriterRegistrationEvt(this,"x-cmap/x-storable",
                                     "presentationPartWriter",this,0);
    try { _core.postModuleEvt(prwEvt); } catch (Exception e) { }

    Vector vRUTs = new Vector(1);
    // "presentation" is the same part name that getData writes and readData looks up in hData.
    vRUTs.add("presentation");
    PartReaderRegistrationEvt prwEvt1 = new PartReaderRegistrationEvt(this,"x-cmap/x-storable",
                                     "presentationPartReader",this,vRUTs,0);
    try { _core.postModuleEvt(prwEvt1); } catch (Exception e) { }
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
    public String getAuthorAddress()
    { return "author@mail.example"; }
    ////////////////////////////////////////////////
    // Public methods
    ////////////////////////////////////////////////
    public void handleEntityDeletedEvt(CMapEntityDeletedEvt evt)
    {
    Vector vEntities = null;
    // The vector form is tested first, so a batch deletion removes every entity in its list. A
    // single deletion is wrapped in a one-element Vector so that removeGEsFromSlides always
    // receives a Vector.
    if (evt instanceof CMapVectorOfEntitiesDeletedEvt)
        vEntities = ((CMapVectorOfEntitiesDeletedEvt)evt)._vEntities;
    else if (evt instanceof CMapEntityDeletedEvt)
    {
        vEntities = new Vector(1);
        vEntities.add(evt._ge);
    }

    // The GEs have been deleted.  Remove if form the Presentation Panel.
    PresentationBuilderPanel pbPanel =
    (PresentationBuilderPanel)evt._cmapComp.getGraphicalConceptMapRef().
        getConceptMapRef().getTrans(PRESENTATION_PART_PANEL);
    // A map that never had its builder panel created has no such entry, so deletions there change
    // nothing.
    if (pbPanel != null)
        pbPanel.removeGEsFromSlides(vEntities);
    }

    public void handleEntityTextModifiedEvt(CMapEntityTextModifiedEvt evt)
    {
    if (evt._ge == null)
        return;

    PresentationBuilderPanel pbPanel =
    (PresentationBuilderPanel)evt._cmapComp.getGraphicalConceptMapRef().
        getConceptMapRef().getTrans(PRESENTATION_PART_PANEL);
    // Only a repaint is done; no slide contents are changed by a text edit.
    if (pbPanel != null)
    {
        pbPanel.getPresentationTree().repaint();
    }
    }
    public void handleMenuItemChosenEvents(MenuItemChosenEvt evt)
    {
    // get the CMapWnd and CMapComponent that should have been sent as part of the event.
    CMapWnd cmapwnd = null;
    CMapComponent cmapcomp = null;
    // A popup yields its window through getComponentsWindow, while a window menu is the window
    // itself. Either way the cast to CMapWnd is unchecked, and the focused map component becomes
    // the target. Any other container ends the handler.
    if (evt.menuContainer instanceof CorePopup)
    {
        cmapwnd = (CMapWnd)((CorePopup)evt.menuContainer).getComponentsWindow();
        cmapcomp = cmapwnd.getCMapComponentInFocus();
    }
    else if (evt.menuContainer instanceof CMapComponentWndInterface)
    {
        cmapwnd = (CMapWnd)evt.menuContainer;
        cmapcomp = cmapwnd.getCMapComponentInFocus();
    }
    else return;

    if (evt.menuSpec.equalsIgnoreCase("Tools/PresentationBuilder"))
    {
        CMapSidePanel sidePanel = cmapwnd.getSidePanel();
        // Creating the builder panel from the Tools item needs the window's side panel; without
        // one, only a console line is printed.
        if (sidePanel == null)
        {
        System.out.println("***>>> PresMod: No Side panel to add the presMod Side Panel to.");
        return;
        }
        JPanel maze = (JPanel)cmapcomp.
                getGraphicalConceptMapRef().getConceptMapRef().
                getTrans(PRESENTATION_PART_PANEL);
        // The panel is created once per map. If the transient entry already exists, it is reused
        // and only its button is expanded.
        if (maze == null)
        createPresentationSidePanel(cmapwnd);

        if (sidePanel != null)
        {
        // "presentation" is the button type given to addSidePanelButton in
        // createPresentationSidePanel.
        CMapSidePanelButton presButton = sidePanel.getSidePanelButton("presentation");
        if (presButton != null)
            presButton.expandParentSidePanel();
        }
    }
    else if ((evt.menuSpec.equalsIgnoreCase("startFullScreen")) ||
         (evt.menuSpec.equalsIgnoreCase("startPreview")))
    {
    }
    else if (evt.menuSpec.equalsIgnoreCase("AddSlide"))
    {
        // Each slide action looks up the builder panel again and does nothing when the map has no
        // panel yet.
        PresentationBuilderPanel pbPanel =
        (PresentationBuilderPanel)cmapcomp.getGraphicalConceptMapRef().
        getConceptMapRef().getTrans(PRESENTATION_PART_PANEL);
        if (pbPanel != null)
        pbPanel.getPresentationTree().addSlide();
    }
    else if (evt.menuSpec.equalsIgnoreCase("InsertSlide"))
    {
        PresentationBuilderPanel pbPanel =
        (PresentationBuilderPanel)cmapcomp.getGraphicalConceptMapRef().
        getConceptMapRef().getTrans(PRESENTATION_PART_PANEL);
        if (pbPanel != null)
        pbPanel.getPresentationTree().insertIntoSlides();
    }
    else if (evt.menuSpec.equalsIgnoreCase("UpdateSlide"))
    {
        PresentationBuilderPanel pbPanel =
        (PresentationBuilderPanel)cmapcomp.getGraphicalConceptMapRef().
        getConceptMapRef().getTrans(PRESENTATION_PART_PANEL);

        if (pbPanel != null)
        pbPanel.getPresentationTree().updateSlides();
    }
    else if (evt.menuSpec.equalsIgnoreCase("RenameSlide"))
    {
        PresentationBuilderPanel pbPanel =
        (PresentationBuilderPanel)cmapcomp.getGraphicalConceptMapRef().
        getConceptMapRef().getTrans(PRESENTATION_PART_PANEL);
        if (pbPanel != null)
        pbPanel.getPresentationTree().startEditingNode();
    }
    else if (evt.menuSpec.equalsIgnoreCase("Delete"))
    {
        PresentationBuilderPanel pbPanel =
        (PresentationBuilderPanel)cmapcomp.getGraphicalConceptMapRef().
        getConceptMapRef().getTrans(PRESENTATION_PART_PANEL);
        if (pbPanel != null)
        pbPanel.getPresentationTree().removeNodes();
    }
    else if (evt.menuSpec.equalsIgnoreCase("Copy") ||
         evt.menuSpec.equalsIgnoreCase("Paste"))
    {

    }

    }
    protected void createPresentationSidePanel(CMapWnd cmapwnd)
    {
    try
    {

        // Builds the builder panel for the focused map of cmapwnd, registers it under
        // PRESENTATION_PART_PANEL where every handler looks for it, and adds its side panel
        // button.
        CMapSidePanel sidePanel = cmapwnd.getSidePanel();

        // Create the presentation builder panel and add it to the Part Data hash of the map.
        PresentationBuilderPanel manager = new PresentationBuilderPanel(cmapwnd,_core,_thisModule);
        // The panel is stored before the button is added. If addSidePanelButton throws, the panel
        // stays registered for the slide handlers, and the catch below returns without any
        // message.
        cmapwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().
            putTrans(PRESENTATION_PART_PANEL,manager);
        // The closed icon is used for the normal, rollover and pressed states; postDisableEditMode
        // later swaps all three to the open icon.
        sidePanel.addSidePanelButton(
        _presPanelClosedBtn, _presPanelClosedBtn, _presPanelClosedBtn,
                _i18n.getString("SidePanel_Presentation_TipText"), "presentation", manager, this,
                Integer.parseInt(_i18n.getString("SidePanel_Presentation_Order")));

        // If a presentation is already playing full screen, the new panel starts at slide 0 and
        // the map window moves 10 pixels inside the usable area of the viewer's screen. For usable
        // bounds starting at (1920, 0), that is (1930, 10). toFront is called again after the move
        // so the viewer stays above the map.
        if ((bShowingPresentation) && (fsViewer != null))
        {
        fsViewer.toFront();
        manager.selectFullScreenPlay(0);
        // Move below the fsViewer if possible.
        ScreenInfo si = SysUtils.getScreenContaining(fsViewer.getLocation());
        cmapwnd.setLocation(
            si.rUsableBnds.x + 10, si.rUsableBnds.y + 10);
        fsViewer.toFront();
        }

    } catch (Exception e) { return; }
    }
    /** handleCMapSidePanelEvt: for handling side panel events of the CMapWnds. */
    public void handleCMapSidePanelEvt(CMapSidePanelEvt evt)
    {
    try
    {
        boolean bStatus = true;
        // A map whose stored presentation was read by readData holds a PresentationList under
        // "presentation". Its builder panel is therefore created as soon as the map's side panel
        // exists, without using the Tools menu.
        if (evt instanceof CMapSidePanelCreatedEvt)
        {
        bStatus = false;

        // Get the presentation from the Concept Map.
        Object pres = null;
        pres = evt.getOwnerCMapWnd().getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().
                        getTrans("presentation");
        if ((pres != null) && (pres instanceof PresentationList))
        {
            System.out.println("***>>> PresMod: Found Presentation Part creating Presentation Side Panel.");

            // Create the presentation Side Panel. (done in a separate method because we might need to do
            // that from the Tools Menu.
            createPresentationSidePanel(evt.getOwnerCMapWnd());
        }
        }
        else if (evt instanceof CMapSidePanelButtonActivatedEvt)
        {
        // Check to see if this is the "presentation" side panel's button being activated.
        CMapSidePanelButtonActivatedEvt e = (CMapSidePanelButtonActivatedEvt)evt;
        if (e.getActivatedCMapSidePanelButton().getSideButtonType().equalsIgnoreCase("presentation"))
            bStatus = false;
        }
        else if (evt instanceof CMapSidePanelShownEvt)
        bStatus = false;
    }
    catch (Exception e) { e.printStackTrace(); }
    }
    public void interceptShowResInWndEvt(ShowResourceInWindowEvt evt)
    {
    // If we have a Full Screen Viewer open, we should be using it.  Change the evt data
    // so that it does not open a new window on the screen!
    if (fsViewer != null)
        evt._bSetVisible = false;

    // Pass the event on past the interceptors so that other modules
    // can get the event and display the resource.
    try
    {
        // If reposting fails, the resource is not shown at all and only a console line records it.
        _core.postModuleEvtBypassInterceptors(evt);
    }
    catch (Exception e)
    {
        System.out.println("PresentationMod:: Exception while intercepting ShowResourceInWindowEvt.");
    }
    }
    public void handleResWndShownEvt(ResourceWndShownEvt evt)
    {
    // Only relevant while the Full Screen Viewer is open.
    if (fsViewer == null)
        return;

    // Place new Resource windows relative to the screen of the Full Screen Viewer.
    if (evt.resWnd != null)
    {
        // Windows end up either at the top left of the viewer's screen or, for maps holding a
        // presentation, at its bottom right.
        boolean bTopLeft = true;
        if (evt.resWnd instanceof CMapWnd)
        {
        CMapWnd cw1 = (CMapWnd)evt.resWnd;
        // presPart is the stored PresentationList and pres is the builder panel. A map that
        // already has a builder panel is started at slide 0 in the viewer and left where it is.
        Object presPart = cw1.getCMapComponentInFocus().getGraphicalConceptMapRef().
                            getConceptMapRef().getTrans("presentation");

        Object pres = null;
        pres = cw1.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().
                            getTrans(PRESENTATION_PART_PANEL);

        if ((pres != null) && (pres instanceof PresentationBuilderPanel))
        {
            PresentationBuilderPanel pbPanel = (PresentationBuilderPanel)pres;

            pbPanel.selectFullScreenPlay(0);
            fsViewer.toFront();
            return;
        }
        else if ((presPart != null) && (presPart instanceof PresentationList))
            bTopLeft = false;
        }

        // rbounds is the usable area of the viewer's screen with 20 pixels cut from its width and
        // height, so a window whose top-left corner lies in the last 20 pixels counts as outside.
        // With usable bounds (0, 0, 1920, 1040), a window at (1910, 100) lies outside (0, 0, 1900,
        // 1020) and moves to (10, 10), while one at (500, 300) stays.
        ScreenInfo si = SysUtils.getScreenContaining(fsViewer.getLocation());
        Point p = evt.resWnd.getLocation();
        Rectangle rbounds = new Rectangle(si.rUsableBnds.x,si.rUsableBnds.y,
                        si.rUsableBnds.width-20,si.rUsableBnds.height-20);
        if (bTopLeft)
        {
        if (!rbounds.contains(p))
            evt.resWnd.setLocation(si.rUsableBnds.x+10,si.rUsableBnds.y+10);
        // Make non top left ordered windows go to the top!  Then top left ordered
        // windows will always go first.
        evt.resWnd.toFront();
        }
        else
        {
        // Move maps holding a presentation to the bottom right corner.
        evt.resWnd.setLocation(
            si.rUsableBnds.x + si.rUsableBnds.width - 10,
            si.rUsableBnds.y + si.rUsableBnds.height - 10);
        // The window's top-left corner is placed 10 pixels inside the bottom-right corner of the
        // usable area, for example (1910, 1030) for the bounds above, so most of the window lies
        // past that edge. Size restriction on open is turned off, and the window is then made
        // visible.
        evt.resWnd.restrictSizeToVisibleAreaOnOpen(false);
        evt.resWnd.setVisible(true);
        }
    }
    }

    ////////////////////////////////////////////////
    // PartReader / PartWriter Interface methods
    ////////////////////////////////////////////////
    public void readData(Object rsrc,Hashtable hData)
    {
    // Only ConceptMap resources are handled. The part's object becomes a transient entry, which
    // handleCMapSidePanelEvt and handleResWndShownEvt later test for a PresentationList. A read
    // exception is printed, and the map then has no "presentation" entry.
    if ((rsrc instanceof ConceptMap))
    {
        ConceptMap cm = (ConceptMap)rsrc;
        ResourceReader presPart =
            (ResourceReader)hData.get("presentation");

        if (presPart != null)
        {
        try
        {
            // This part is simply putting a trans into the Part Data section of the map, not
            // the actual mime type resources of the map itself.
            cm.putTrans("presentation", presPart.readObject());
        }
        catch (Exception e) { e.printStackTrace(); }
        }

    }
    }
    public Vector getData(Object rsrc,Hashtable hData)
    {
    // Returns null for any resource that is not a ConceptMap; otherwise returns one part named
    // "presentation".
    Vector vParts = null;
    if ((rsrc instanceof ConceptMap))
    {
        ConceptMap cm = (ConceptMap)rsrc;
        PresentationList deltas = null;

        try
        {
        // A stored object that is not a PresentationList throws ClassCastException here, which is
        // discarded, leaving deltas null.
        deltas = (PresentationList)cm.getTrans("presentation");
        } catch (Exception e) { }
        if (deltas == null)
        {
        vParts = new Vector(1);
                vParts.add(0,new PartWriterData("presentation",PRESENTATION_PART_MIMETYPE,null));
        }
        else if ((deltas.size() > 0) &&
             ((deltas.size() != 1) || (((Presentation)deltas.elementAt(0)).size() > 0)))
        {
        PartWriterData pwd = new PartWriterData("presentation",PRESENTATION_PART_MIMETYPE,(Object)deltas);
        vParts = new Vector(1);
        vParts.add(pwd);
        }
        else
        {
        // Empty presentation: remove the part from the stored map.
        vParts = new Vector(1);
                vParts.add(0,new PartWriterData("presentation",PRESENTATION_PART_MIMETYPE,(Object)new DeleteResourcePart()));
        }
    }
    return vParts;
    }

    ////////////////////////////////////////////////
    // Full screen handling
    ////////////////////////////////////////////////
    public class FSPresInfo
    {
    /**
     * One entry of the return stack: the builder that was playing, and the slide it had selected
     * when another presentation replaced it.
     */
    public FSPresInfo(PresentationBuilderPanel aBuilder, int aiLastSlide)
    { _builder = aBuilder; _iLastSlide = aiLastSlide; }
    public PresentationBuilderPanel _builder = null;
    public int _iLastSlide = 0;
    }
    protected void showFullScreen(PresentationBuilderPanel parent)
    {
    // The first call creates the shared viewer, owned by the parent's window, together with an
    // empty return stack.
    if (fsViewer == null)
    {
        fsViewer = new PresentationFullScreenViewer(this,parent._cwnd);
        vFSList = new Vector(11);
    }
    else
    {
        // Opening a presentation while another plays stops the current one and pushes it, with its
        // selected slide, onto vFSList so that closeFullScreen can step back. Starting A and then
        // B from within A leaves A, at its slide, on the stack.
        PresentationBuilderPanel lastBuilder = fsViewer.getCurrentBuilder();

        if (lastBuilder != null)
        {
        // Store the last presentation in a list so that we can back out of
        // one presentation into another to return to it later.
        int iLastSlide = lastBuilder.getSelectedSlide();
        lastBuilder.stopPresentation();

        vFSList.add(new FSPresInfo(lastBuilder,iLastSlide));
        }
    }

    bShowingPresentation = true;
    fsViewer.setBuilder(parent);
    fsViewer.setVisible(true);
    }
    protected void updateFullScreen(PresentationBuilderPanel parent)
    {
    // Does nothing when no viewer is open; otherwise refreshes the shared viewer.
    if (fsViewer == null)
        return;

    fsViewer.refresh();
    }
    protected void closeFullScreen(PresentationBuilderPanel parent, boolean bForceClose)
    {
    if (fsViewer == null)
        return;

    // A forced close, or a close with nothing to return to, ends the session. Palettes are enabled
    // again, the viewer is disposed, and fsViewer and vFSList both become null, which the other
    // handlers read as no viewer being open.
    if ((bForceClose) || (vFSList.isEmpty()))
    {
        CorePalette.enablePalettes(true);

        // close up shop!
        bShowingPresentation = false;
        vFSList.removeAllElements();
        fsViewer.setVisible(false);
        fsViewer.dispose();
        vFSList = null;
        fsViewer = null;
    }
    else
    {
        // Get the last one on the list and restore it.
        FSPresInfo fsi = (FSPresInfo)vFSList.lastElement();
        vFSList.removeElementAt(vFSList.size()-1);
        fsi._builder.startFullScreenPlay(fsi._iLastSlide);
        fsViewer.setBuilder(fsi._builder);
        fsViewer.invalidate();
    }
    }

    ////////////////////////////////////////////////
    // Protected members
    ////////////////////////////////////////////////
    protected PresentationFullScreenViewer fsViewer = null;
    /**
     * Stack of FSPresInfo with the most recent entry last. It is non-null exactly while fsViewer
     * is non-null, because showFullScreen creates both and closeFullScreen clears both.
     */
    protected Vector vFSList = null;
    /**
     * Set true by showFullScreen and false only by a full close in closeFullScreen;
     * createPresentationSidePanel checks it together with fsViewer.
     */
    protected boolean bShowingPresentation = false;
    protected Core _core;
    /**
     * Same object as this; it is passed to each PresentationBuilderPanel as its module.
     */
    protected PresentationMod _thisModule = this;
    protected I18N _i18n;
    protected ImageIcon _presPanelClosedBtn = null;
    protected ImageIcon _presPanelOpenBtn = null;

    ////////////////////////////////////////////////
    // Public constants
    ////////////////////////////////////////////////
    public static final String PRESENTATION_PART_PANEL = "presentation.part.panel";
    /**
     * MIME type under which getData writes the part; the part name itself is the literal
     * "presentation".
     */
    public static final String PRESENTATION_PART_MIMETYPE = "x-presentation/x-storable";

    /**
     * Runs POpenResource off the calling thread, using the link, ids and parent window captured at
     * construction.
     */
    public class OpenResourceThread extends Thread
    {
    GraphicalResourceLink _grl;
    ResourceLink _rl;
    ObjectId _pSvrId;
    ObjectId _pPrjId;
    CoreWnd _parent;
    public OpenResourceThread(ResourceLink rl,ObjectId pSvrId,ObjectId pPrjId, CoreWnd parentWnd)
    {  _grl = null; _rl = rl; _pSvrId = pSvrId; _pPrjId = pPrjId; _parent = parentWnd;  }
    /**
     * The ResourceLink is taken from the graphical link at construction, so grl must not be null.
     */
    public OpenResourceThread(GraphicalResourceLink grl,ObjectId pSvrId,ObjectId pPrjId, CoreWnd parentWnd)
    {  _grl = grl; _rl = _grl.getResourceLinkRef(); _pSvrId = pSvrId; _pPrjId = pPrjId; _parent = parentWnd; }
    public void run()
    { POpenResource(_rl,_pSvrId,_pPrjId,_parent); }
    }
    public void openResource(ResourceLink rl,ObjectId pSvrId,ObjectId pPrjId, CoreWnd parent)
    {
    OpenResourceThread ort = new OpenResourceThread(rl,pSvrId,pPrjId,parent);
    // As a daemon thread, a pending open does not keep the JVM alive. The caller returns at once
    // while POpenResource waits for its reply.
    ort.setDaemon(true);
    ort.start();
    }
    protected void POpenResource(ResourceLink rl,ObjectId pSvrId,ObjectId pPrjId, CoreWnd parent)
    {
    try
    {
        // With no viewer open the call does nothing.
        if (fsViewer == null)
            return;

        // Step 1: Try to get a Resource Reader for the resource given the reference.
        ResourceReference rr = rl.getResourceReferenceRef();
        // Both the cached name and the resource name are passed in fsp to the reader lookup.
        String fsp[] = new String[2];
        fsp[0] = rl.getCachedResourceName();
        fsp[1] = rl.getResourceName();
        GetResourceReaderViaHeuristicEvt evt =
            new GetResourceReaderViaHeuristicEvt(this,
                             pSvrId,pPrjId,
                         rr.getServerId(),rr.getProjectId(),rr.getResourceId(),
                         rl.getCachedResourceMIMEType(),
                         fsp, "guest", "guest",null);
        GetResourceReaderViaHeuristicRepEvt repEvt = null;
        try
        {
        // The request is posted, and this thread blocks until one
        // GetResourceReaderViaHeuristicRepEvt arrives. An exception here leaves repEvt null, which
        // the next check treats as a failure.
        EventSynchronizer eSynch = new EventSynchronizer(_core,this);
        eSynch.addEventToPost(evt);
        eSynch.addExpectedReplyEvent(new GetResourceReaderViaHeuristicRepEvt());
        eSynch.setNrExpectedReplies(1);
        eSynch.setTimeout(-1);
        eSynch.go(0L,17);
        repEvt = (GetResourceReaderViaHeuristicRepEvt)eSynch.getReplyEvent();
        } catch (Exception e) { e.printStackTrace(); }

        // Did we find a reader that can use this ResourceReference?
        if ((repEvt == null) || (repEvt._exception != null))
        {
            // A failure is reported on the console and in a message dialog, and nothing is shown.
            System.out.println("***>>> Error Openting Resource Link.");
            if (repEvt != null)
            System.out.println("***>>>    Exception [" + repEvt._exception.getCode() + "] - " + repEvt._exception.getErrorMsg());

            System.out.println("***>>>");

            CoreOptionPane.showMessage(_i18n.getString("ErrorOpeningResourceDialog_Text"),_i18n.getString("ErrorOpeningResourceDialog_Msg"),1);
            return;
        }

        // At this time, we have a resource reader for the resource.  Step 2: send off
        // a ShowResourceInWnd_ResReaderEvt.  No parent map reference is available here.
        ConceptMap parentMapRef = null;

        // The reader that was found is handed on in a ShowResourceInWnd_ResReaderEvt with view
        // hint "CMap"; whatever module handles that event does the showing.
        ResourceReader rsrcReader = repEvt._resourceReader;
        ShowResourceInWnd_ResReaderEvt showInWnd = new ShowResourceInWnd_ResReaderEvt(this);
        showInWnd.resReader = rsrcReader;
        showInWnd.viewHints = "CMap";
        if (parentMapRef != null)
        showInWnd.viewObjects.put("RL_PARENT_MAP_REF",parentMapRef);
        try { _core.postModuleEvt(showInWnd); } catch (Exception e) { }

    }
    catch (Exception e)
    {
        System.out.println("stack trace in CMapEditMod::openResource");
        e.printStackTrace();
    }
    }

    public void postDisableEditMode(CMapComponent cmapcomp)
    {
    // No longer in Edit Presentation Mode.  Toggle the side panel button to off.
    CoreWnd cwnd = cmapcomp.getContainingCoreWnd();
    if (cwnd instanceof CMapWnd)
    {
        CMapSidePanelButton btn =
            ((CMapWnd)cwnd).getSidePanel().getSidePanelButton("presentation");
        if (btn != null)
        {
            btn.setSideButtonNormalIcon(_presPanelOpenBtn);
            btn.setSideButtonRolloverIcon(_presPanelOpenBtn);
            btn.setSideButtonPressedIcon(_presPanelOpenBtn);
        }
    }

    CMapDeselectAllEntitiesEvt deSelect = new CMapDeselectAllEntitiesEvt(this);
    deSelect._cmapComp = cmapcomp;
    try { _core.postModuleEvt(deSelect); } catch (Exception e) { e.printStackTrace(); }

    CMapSetMapEditModeEvt evt = new CMapSetMapEditModeEvt(this);
    evt._cmapComp = cmapcomp;
    evt._editMode = 3;
    evt._moduleList = new Vector(1);
    evt._moduleList.add(getName());
    try { _core.postModuleEvt(evt); } catch (Exception e) { e.printStackTrace(); }
    }
    public void postEnableEditMode(CMapComponent cmapcomp)
    {
    // In Edit Presentation Mode.  Toggle the side panel button to on.
    CoreWnd cwnd = cmapcomp.getContainingCoreWnd();
    if (cwnd instanceof CMapWnd)
    {
        CMapSidePanelButton btn =
            ((CMapWnd)cwnd).getSidePanel().getSidePanelButton("presentation");
        if (btn != null)
        {
            btn.setSideButtonNormalIcon(_presPanelClosedBtn);
            btn.setSideButtonRolloverIcon(_presPanelClosedBtn);
            btn.setSideButtonPressedIcon(_presPanelClosedBtn);
        }
    }

    CMapSetMapEditModeEvt evt = new CMapSetMapEditModeEvt(this);
    evt._cmapComp = cmapcomp;
    evt._editMode = 0;
    try { _core.postModuleEvt(evt); } catch (Exception e) { e.printStackTrace(); }
    }
    public void postPresModified(CMapComponent cmapcomp)
    {
    // Post the event that follows a modification of the presentation.
    PresentationModifiedEvt evt = new PresentationModifiedEvt(this);
    evt._cmapComp = cmapcomp;
    // This event will trigger the 'bells and whistles' and complete any updates to the view.
    try { _core.postModuleEvt(evt); } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Every constructor leaves _actionId at ignoreActionId and _bTransient true; the third does so
     * whatever abTransient was passed to the super constructor.
     */
    public class PresentationModifiedEvt extends CMapDSChangedEvt
    {
    public PresentationModifiedEvt()
    { super(null); _actionId = ignoreActionId; _bTransient = true; }
    public PresentationModifiedEvt(Module amodule)
    { super(amodule); _actionId = ignoreActionId; _bTransient = true; }
    public PresentationModifiedEvt(Module amodule, boolean abTransient)
    { super(amodule,abTransient); _actionId = ignoreActionId; _bTransient = true; }
    }
}
