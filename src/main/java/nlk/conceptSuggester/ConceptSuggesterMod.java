package nlk.conceptSuggester;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosedEvt;
import core.event.WndCreatedEvt;
import core.event.WndEvt;
import core.util.I18N;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.conceptSuggester.gui.ConceptSuggesterComp;
import nlk.event.bigChanges.CMapBigChangeEvt;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapSelectLinkingPhraseEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_ResInfoEvt;
import nlk.event.suggestions.SuggestionClickedEvt;
import nlk.event.suggestions.SuggestionDoubleClickedEvt;
import nlk.event.suggestions.SuggestionDroppedEvt;
import nlk.event.suggestions.SuggestionEvt;
import nlk.event.suggestionsPanel.SuggestionsPanelCreatedEvt;
import nlk.event.suggestionsPanel.SuggestionsPanelDestroyedEvt;
import nlk.event.suggestionsPanel.SuggestionsPanelEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentCreatedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentDestroyedEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentOnOffEvt;
import nlk.event.suggestionsPanelComponent.SuggestionsPanelComponentRefreshEvt;
import nlk.suggestions.GenericSuggestionsPanelComponent;
import nlk.suggestions.Suggestion;
import nlk.suggestions.SuggestionsMod;
import nlk.suggestions.SuggestionsPanel;
import nlk.suggestions.TransferableSuggestion;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;
import nlk.util.DragOverListener;
import nlk.wsServer.util.EnhancedEncMapParser;
import nlk.wsServer.util.EnhancedMapEncoder;
import nlk.wsServer.util.WSServerUtil;

/**
 * Is a core module that takes care of requesting suggestions and displaying the result into "suggestion slots" shown
 * under a suggestions tab in a CMapWnd.
 */
public class ConceptSuggesterMod implements Module {
    public final static String CONC_SUGG_TYPE = "Concept_Suggestion";
    public final static String SUGG_PANEL_TYPE = CONC_SUGG_TYPE;
    public static String SUGG_PANEL_TITLE = "Concept Suggestions";

    public final static int SUGGESTIONS_MENU_POS = 500;
    public final static String SUGGESTIONS_MENU_PATH = "Tools/Suggest";
    public static String SUGGESTIONS_MENU_TEXT = "Suggest";

    public final static int CONC_SUGGS_MENU_POS = 500;
    public final static String CONC_SUGGS_MENU_PATH = "Tools/Suggest/Concepts";
    public static String CONC_SUGGS_MENU_TEXT = "Concepts";

    public final static int CONC_SUGGS_SEL_MENU_POS = 1000;
    public final static String CONC_SUGGS_SEL_MENU_PATH = "Tools/Suggest/Concepts_Selection";
    public static String CONC_SUGGS_SEL_MENU_TEXT = "Concepts from selection";

    protected Core _core;
    protected String _modName, _modInfo, _version, _description, _authorEmailAddress;
    protected Module _thisModule;
    protected I18N _i18n;

    /**
     * Controls the server requesting for the cmap slots under the different CMapWnds.
     */
    protected Hashtable _cscControlTable;

    /**
     * Controls the SuggestionsPanelComponents: used mostly to display the suggestions.
     */
    protected Hashtable _suggPanelCompControlTable = new Hashtable();

    /**
     * Used to determine whether the "get suggestions from selection" menu item will be shown.
     */
    private boolean _showMenuForSelection = false;

    public ConceptSuggesterMod() {
        initI18N();

        _modName = "ConceptSuggesterMod";
        _modInfo = "Concept Suggester Module.";
        _description = "Concept Suggester Module.";
        _version = "1.0";
        _authorEmailAddress = "author@mail.example";

        _cscControlTable = new Hashtable();
    }

    /**
     * Module interface.
     */
    public void initialize(Core c) throws Exception {
        _core = c;
        _thisModule = this;

        // A map admits the drop of a suggestion where handleSuggestionDroppedEvt adds it: on the
        // background, on a concept or on a linking phrase.
        CMapListener.addDragOverListener(new DragOverListener() {
            public int getDropAction(DropTargetDragEvent e) {
                CMapComponent cmc = (CMapComponent) ((DropTarget) e.getSource()).getComponent();
                GraphicalEntity ge = cmc.getEntityAt(cmc.ComponentToMap(e.getLocation()));
                if (e.getCurrentDataFlavorsAsList().contains(TransferableSuggestion._suggestionFlavor) && (ge instanceof
                        GraphicalConceptMap || ge instanceof GraphicalConcept || ge instanceof GraphicalLinkingPhrase))
                    return DnDConstants.ACTION_COPY;
                return DnDConstants.ACTION_NONE;
            }
        });
    }

    /**
     * Module interface.
     */
    public void registerDSTypes() throws Exception {
    }

    /**
     * Module interface.
     */
    public void registerPopupTypes() throws Exception {
    }

    /**
     * Adds the relevant menus.
     * <p/>
     * Module interface.
     */
    public void addMenus() throws Exception {
        // The top-level menu item, "suggest", which is grayed out in the beginning and is "activated"
        // when the suggestions panel is created.
        MenuParams mps = new MenuParams(SUGGESTIONS_MENU_TEXT, SUGGESTIONS_MENU_POS);
        _core.addWndMenu(this, "CMapWnd", SUGGESTIONS_MENU_PATH, mps);

        // The specific menu items
        MenuItemParams mips = new MenuItemParams(CONC_SUGGS_MENU_TEXT, CONC_SUGGS_MENU_POS); // Concept Suggestions
        _core.addWndMenuItem(this, "CMapWnd", CONC_SUGGS_MENU_PATH, mips);

        // _showMenuForSelection is false in this class, so the selection menu item and its
        // handlers are only set up if a subclass or other code changes it before addMenus and
        // addEvtHandlers run.
        if (_showMenuForSelection) {
            mips = new MenuItemParams(CONC_SUGGS_SEL_MENU_TEXT, CONC_SUGGS_SEL_MENU_POS);
            _core.addWndMenuItem(this, "CMapWnd", CONC_SUGGS_SEL_MENU_PATH, mips);
        }
    }

    /**
     * Adds the event handlers for the menu items.
     * <p/>
     * Module interface.
     */
    public void addEvtHandlers() throws Exception {
        // Menu event handlers
        int concs_gdt = 18;
        _core.registerForWndMenuItemEvt(this, "CMapWnd", CONC_SUGGS_MENU_PATH,
                new MenuItemChosenEvt(), this, "handleMenuSuggestConcepts", concs_gdt);

        // The false vote leaves the item disabled until a suggestions panel exists.
        // setMenusEnabled then switches the vote when the panel is created or destroyed.
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", CONC_SUGGS_MENU_PATH, false);

        if (_showMenuForSelection) {
            _core.registerForWndMenuItemEvt(this, "CMapWnd", CONC_SUGGS_SEL_MENU_PATH,
                    new MenuItemChosenEvt(), this, "handleMenuSuggestConcepts", concs_gdt);

            _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", CONC_SUGGS_SEL_MENU_PATH, false);
        }

        // Window event handlers
        // Registers the new windows so they can show the menus
        int generic_priority = 18;
        _core.registerForWndEvt(this,
                "CMapWnd", new WndCreatedEvt(), this, "handleWndEvt", generic_priority);

        // Releases the control objects when a window is closed.
        _core.registerForWndEvt(this,
                "CMapWnd", new WndClosedEvt(), this, "handleWndEvt", 9);

        // Requests new suggestions when the cmap changes significantly.
        _core.registerForModuleEvt(this, new CMapBigChangeEvt(),
                this, "handleBigChangesEvt", generic_priority);

        // Whenever a suggestion panel is created on a given CMapWnd, this is here we will know about it.
        _core.registerForModuleEvt(this,
                new SuggestionsPanelEvt(), this, "handleSuggPanelEvt", generic_priority);


        // Whenever a suggestions panel component is created, destroyed or refreshed
        _core.registerForModuleEvt(this,
                new SuggestionsPanelComponentEvt(), this, "handleSuggPanelComponentEvt", generic_priority);

        // Handle user interaction with the suggestions
        _core.registerForModuleEvt(this,
                new SuggestionEvt(), this, "handleSuggestionEvt", generic_priority);

    }

    /**
     * Module interface.
     */
    public void addDSInstances() throws Exception {
    }

    /**
     * Module interface.
     */
    public void getFromCore() throws Exception {
    }

    /**
     * Module interface.
     */
    public void initCompleted() {
        WSServerUtil.init(); // Initialize the common utility nlk.wsServer.util.WSServerUtil
    }

    /******************** START Module interface methods *****************************/
    @Override
    public String getName() {
        return _modName;
    }

    public String getVersion() {
        return _version;
    }

    public String getDescription() {
        return _description;
    }

    public boolean okToTerminate() {
        return true;
    }

    public void preliminaryCleanup() throws Exception {
    }

    public void finalCleanup() {
    }

    public String getAuthorAddress() {
        return _authorEmailAddress;
    }
    /******************** END Module interface methods *****************************/


    /**
     * Initializes the I18N object and gets the appropriate local-specific (i.e. internationalized) texts.
     */
    public void initI18N() {
        try {
            // If the bundle or any key is missing, the catch leaves the English defaults that come
            // after the failing lookup, but also leaves _i18n null or incomplete. Later getString
            // calls in other handlers then go through _i18n.
            _i18n = new I18N("nlk.conceptSuggester.encodings.ConceptSuggesterMod");

            SUGG_PANEL_TITLE = _i18n.getString("ConcSugg_Panel_Title");

            SUGGESTIONS_MENU_TEXT = _i18n.getString("Suggestions_Menu_Text");
            CONC_SUGGS_MENU_TEXT = _i18n.getString("ConcSugg_Menu_Text");
            CONC_SUGGS_SEL_MENU_TEXT = _i18n.getString("ConcSugg_Sel_Menu_Text");

        }
        catch (Exception e) {

        }
    }


    /**
     * Handle SuggestionsPanelEvts.
     */
    public void handleSuggPanelEvt(SuggestionsPanelEvt e) {
        CMapWnd cmw = e.getCMapWnd();
        if (e instanceof SuggestionsPanelCreatedEvt) {
            SuggestionsPanel suggPanel = ((SuggestionsPanelCreatedEvt) e).getSuggestionsPanel();
            try {
                ConceptSuggesterComp conSuggComp = new ConceptSuggesterComp(this, SUGG_PANEL_TITLE,
                        SUGG_PANEL_TYPE, suggPanel, null, null, 3000);
                conSuggComp.setOnOffButtonOnToolTip(_i18n.getString("ConcSugg_Panel_OnOff_On_Tooltip"));
                conSuggComp.setOnOffButtonOffToolTip(_i18n.getString("ConcSugg_Panel_OnOff_Off_Tooltip"));
                conSuggComp.setRefreshButtonToolTip(_i18n.getString("ConcSugg_Panel_Refresh_Tooltip"));

                suggPanel.addSuggestionsPanelComponent(SUGG_PANEL_TYPE, conSuggComp);

                // Runs only after the component is added to the panel, so the menu is enabled only
                // once there is somewhere to show results. An exception earlier in this block
                // leaves the menu disabled.
                setMenusEnabled(cmw, true);
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }

            // When the panel is destroyed
        else if (e instanceof SuggestionsPanelDestroyedEvt) {
            try{
                setMenusEnabled(cmw, false);
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Handle SuggestionsPanelComponentEvts.
     */
    public void handleSuggPanelComponentEvt(SuggestionsPanelComponentEvt e) {

        // When the SuggestionsPanelComponent is created
        if (e instanceof SuggestionsPanelComponentCreatedEvt) {
            GenericSuggestionsPanelComponent suggPanelComp = ((SuggestionsPanelComponentCreatedEvt) e).getSuggestionsPanelComponent();

            // Enable drag/drop and do not display the newest suggestions slots as unread.
            suggPanelComp.setSuggestionsDragAndDroppable(true);
            // Display flags for every concept-suggestion component, set as soon as it is created
            // and before it is stored for its window.
            suggPanelComp.setDisplaysNewAsUnread(false);

            // The CMapWnd
            CMapWnd cmw = e.getCMapWnd();

            // Store reference to control object
            _suggPanelCompControlTable.put(cmw, suggPanelComp);
        }

            // When the SuggestionsPanelComponent is destroyed
        else if (e instanceof SuggestionsPanelComponentDestroyedEvt) {
            // CMW that this SPC belongs to
            CMapWnd cmw = e.getCMapWnd();

            // Remove reference        
            _suggPanelCompControlTable.remove(cmw);
        }

            // When one of the refresh icons is clicked
        else if (e instanceof SuggestionsPanelComponentRefreshEvt) {
            SuggestionsPanelComponentRefreshEvt r = (SuggestionsPanelComponentRefreshEvt) e;

            // The refresh button was clicked so request new suggestions
            doSuggest(e.getCMapWnd(), false);
        }

            // When either of the on/off buttons is clicked
        else if (e instanceof SuggestionsPanelComponentOnOffEvt) {
            boolean suggPanelCompOn = ((SuggestionsPanelComponentOnOffEvt) e).isSuggestionsPanelComponentOn();

            // CMW that this SPC belongs to
            CMapWnd cmw = e.getCMapWnd();

            // The control object of the ConceptSuggCtrl type
            ConceptSuggController csc = (ConceptSuggController) _cscControlTable.get(cmw);

            csc.setSuggestionsEnabled(suggPanelCompOn);
        }

    }

    /**
     * Handle SuggestionEvts.
     */
    public void handleSuggestionEvt(SuggestionEvt e) {

        if (e instanceof SuggestionDoubleClickedEvt) {
            SuggestionDoubleClickedEvt sce = (SuggestionDoubleClickedEvt) e;
            Suggestion slot = sce.getSuggestion();

            // Message slots (server error or no suggestions) are not drag-and-droppable, so this
            // check also stops a lookup for their text.
            if (slot.isSuggestionDragAndDroppable()) {
                // Get additional information
                displayMoreInfo(slot, sce.getCMapWnd());

                // Set the SuggestionsPanel Tab icon as read.
                slot.getParentSuggestionsPanelComponent().getParentSuggestionsPanel().
                        setSuggestionsPanelIconAsRead(SUGG_PANEL_TYPE);
            }
        }

        else if (e instanceof SuggestionClickedEvt) {
            SuggestionClickedEvt sce = (SuggestionClickedEvt) e;
            Suggestion slot = sce.getSuggestion();
            // Set the SuggestionsPanel Tab icon as read.
            slot.getParentSuggestionsPanelComponent().getParentSuggestionsPanel().
                    setSuggestionsPanelIconAsRead(SUGG_PANEL_TYPE);
        }


        else if (e instanceof SuggestionDroppedEvt) {
            handleSuggestionDroppedEvt((SuggestionDroppedEvt) e);
        }
    }

    /**
     * Requests new suggestions automatically when the cmap has changed significantly.
     */
    public void handleBigChangesEvt(CMapBigChangeEvt e) {
        System.out.println("ConceptSuggesterMod :: BigChangeEvt received [" + e._timestampGenerated + "]");

        // Get references and information
        CMapWnd cmw = (CMapWnd) e._cmapComp.getContainingCoreWnd();

        // Locks on the module itself, so automatic requests from big-change events run one at a
        // time. Menu, refresh and selection requests call doSuggest without this lock.
        synchronized (this) {
            doSuggest(cmw, true);
        }
    }

    /**
     * Handles the menu item for generating suggestions from the menu.
     */
    public void handleMenuSuggestConcepts(MenuItemChosenEvt e) {
        CMapWnd cmw = (CMapWnd) e.menuContainer;
        // Its return value is discarded.
        cmw.getCMapComponentInFocus();
        String menuItem = e.menuSpec;

        // Any other menu spec still falls through to the side-panel expansion below.
        if (menuItem.equals(CONC_SUGGS_MENU_PATH)) {
            doSuggest(cmw, false);
        }

        else if (menuItem.equals(CONC_SUGGS_SEL_MENU_PATH)) {
            doSuggestForSelection(cmw, false);
        }

        // Focus on the "suggestions" panel
        String soughtType = SuggestionsMod._SUGGESTIONS_BUTTON_TYPE;
        CMapSidePanel panel = cmw.getSidePanel();
        // The side panel or its suggestions button may be missing. In that case the panel is
        // simply not expanded.
        if (panel != null) {
            if (panel.getSidePanelButton(soughtType) != null)
                panel.getSidePanelButton(soughtType).expandParentSidePanel();
        }
    }

    /**
     * Occurs when a CMapWnd is created or closed
     */
    public void handleWndEvt(WndEvt e) {

        // Window on which this is happening
        CMapWnd cmw = (CMapWnd) e._coreWnd;

        if (e instanceof WndCreatedEvt) {
            // Create control object and keep reference to it
            ConceptSuggController csc = new ConceptSuggController(_core, cmw);
            // Keyed by window. handleWndEvt removes the entry on close, and doSuggest ignores any
            // window with no entry here.
            _cscControlTable.put(cmw, csc);
        }

        // When the window is closed, the suggestions associated to that window can be released.
        else if (e instanceof WndClosedEvt) {
            // Remove the control objects for this window
            _cscControlTable.remove(cmw);
            // The panel component entry is dropped here as well as on its own destroy event, so
            // the later removal may find nothing, which Hashtable allows.
            _suggPanelCompControlTable.remove(cmw);
        }
    }

    /**
     * Handles the event of a suggestion being dropped
     */
    public void handleSuggestionDroppedEvt(SuggestionDroppedEvt e) {

        // Get references
        CMapComponent cmc = e.getCMapWnd().getCMapComponentInFocus();
        String conceptText = e.getSuggestion().getSuggestionText();
        int x = e.getDropLocation().x;
        int y = e.getDropLocation().y;

        Concept conceptData = new Concept(conceptText);
        GraphicalConcept newConcept = new GraphicalConcept(conceptData);
        CMapAddConceptEvt acce = new CMapAddConceptEvt(this);
        // This event is only posted for a drop on the map background; the concept and
        // linking-phrase branches build and post their own add events.
        acce._ge = newConcept;
        acce._cmapComp = cmc;

        // Which entity sits under the drop point picks the branch below. If the point hits none of
        // the three handled types, nothing is added, but the suggestion is still removed from the
        // list at the end.
        GraphicalEntity ge = cmc.getEntityAt(new Point(x, y));

        // Drop on the background
        if (ge instanceof GraphicalConceptMap) {
            try {
                newConcept.setX(x);
                newConcept.setY(y);
            }
            catch (Exception e1) {

            }

            try {
                _core.postModuleEvt(acce);
            }
            catch (Exception e2) {
                System.out.println("ConceptSuggesterMod :: Exception while adding new concept");
            }
        }

            // Drop on the concept
        else if (ge instanceof GraphicalConcept) {
            GraphicalConcept gc = (GraphicalConcept) ge;
            Concept concept = gc.getConceptRef();

            String defaultLPText = getDefaultLPText();
            LinkingPhrase linkingPhrase = new LinkingPhrase(defaultLPText);
            GraphicalLinkingPhrase gLP = new GraphicalLinkingPhrase(linkingPhrase);

            try {
                // 1 -> LP
                Connection conn = new Connection(concept, linkingPhrase);
                GraphicalConnection gConn = new GraphicalConnection(conn);
                gConn.setFirstGraphicalNodeRef(gc);
                gConn.setSecondGraphicalNodeRef(gLP);

                // LP -> 2
                conn = new Connection(linkingPhrase, conceptData);
                GraphicalConnection gConn2 = new GraphicalConnection(conn);
                gConn2.setFirstGraphicalNodeRef(gLP);
                gConn2.setSecondGraphicalNodeRef(newConcept);

                // Set the location
                gLP.setX(x);
                // The new linking phrase goes 60 units below the drop point and the new concept
                // 110 below it, so the chain reads downward from the target concept. A drop at
                // (200, 100) puts the linking phrase at (200, 160) and the concept at (200, 210).
                gLP.setY(y + 60);
                newConcept.setX(x);
                newConcept.setY(y + 110);

                // Events declaration
                CMapAddConceptEvt acce1 = new CMapAddConceptEvt(this);
                acce1._ge = newConcept;
                acce1._cmapComp = cmc;

                CMapAddLinkingPhraseEvt alpe = new CMapAddLinkingPhraseEvt(this);
                alpe._ge = gLP;
                alpe._cmapComp = cmc;

                CMapAddConnectionEvt acne1 = new CMapAddConnectionEvt(this);
                acne1._ge = gConn;
                acne1._cmapComp = cmc;

                CMapAddConnectionEvt acne2 = new CMapAddConnectionEvt(this);
                acne2._ge = gConn2;
                acne2._cmapComp = cmc;

                CMapDeselectAllEntitiesEvt deae = new CMapDeselectAllEntitiesEvt(this);
                deae._cmapComp = cmc;

                CMapSelectLinkingPhraseEvt slpe = new CMapSelectLinkingPhraseEvt(this);
                slpe._cmapComp = cmc;
                slpe._ge = gLP;

                // The actual posting order
                _core.postModuleEvt(acce1);
                _core.postModuleEvt(alpe);
                _core.postModuleEvt(acne1);
                _core.postModuleEvt(acne2);
                _core.postModuleEvt(deae);
                _core.postModuleEvt(slpe);
            }

            catch (Exception e1) {
                e1.printStackTrace();
            }

        }

            // Drop on the linking phrase
        else if (ge instanceof GraphicalLinkingPhrase) {
            GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase) ge;
            LinkingPhrase linkingPhrase = glp.getLinkingPhraseRef();

            try {


                // LP -> concept
                Connection conn = new Connection(linkingPhrase, conceptData);
                GraphicalConnection gConn2 = new GraphicalConnection(conn);
                gConn2.setConnectionRef(conn);
                gConn2.setFirstGraphicalNodeRef(glp);
                gConn2.setSecondGraphicalNodeRef(newConcept);

                // Set the location
                newConcept.setX(x);
                // Only one new node is added here, so the concept goes 70 units below the drop
                // point. A drop at (300, 40) puts it at (300, 110).
                newConcept.setY(y + 70);

                // Event declaration
                CMapAddConceptEvt acce1 = new CMapAddConceptEvt(this);
                acce1._ge = newConcept;
                acce1._cmapComp = cmc;

                CMapAddConnectionEvt acne2 = new CMapAddConnectionEvt(this);
                acne2._ge = gConn2;
                acne2._cmapComp = cmc;

                CMapDeselectAllEntitiesEvt deae = new CMapDeselectAllEntitiesEvt(this);
                deae._cmapComp = cmc;

                CMapSelectConceptEvt slpe = new CMapSelectConceptEvt(this);
                slpe._ge = newConcept;
                slpe._cmapComp = cmc;

                // The actual posting order
                _core.postModuleEvt(acce1);
                _core.postModuleEvt(acne2);
                _core.postModuleEvt(deae);
                _core.postModuleEvt(slpe);
            }

            catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Remove the suggestion from the suggestions slot.
        Suggestion slot = e.getSuggestion();
        slot.getParentSuggestionsPanelComponent().removeSuggestionFromList(slot);

    }

    /**
     * Handle the event appropriately for the data on this slot.
     */
    public void displayMoreInfo(Suggestion slot, CMapWnd cmw) {

        // Get references
        CMapComponent cmc = cmw.getCMapComponentInFocus();
        if (cmc == null) {
            return;
        }

        String itemText = slot.getSuggestionText();

        // The suggestion text and the root concept are each wrapped in double quotes and joined by
        // "+". After that, spaces become "+" and quotes become %22. For "solar energy" with root
        // "Sun" the query part becomes %22solar+energy%22+%22Sun%22. No other characters are
        // escaped.
        String queryURL = "http://www.google.com/search?q=" + "\"" + itemText + "\"";

        // Generate the encoded map
        EnhancedMapEncoder enc = new EnhancedMapEncoder(cmc);
        // The map is encoded only so the parser can pull out its root concept for the query.
        EnhancedEncMapParser epmp = new EnhancedEncMapParser(enc.getEncodedMap());
        String rootQuoted = "\"" + epmp.getRootConcept() + "\"";
        queryURL += "+" + rootQuoted;

        // Needs to be more patterns (not only spaces)
        queryURL = queryURL.replaceAll(" ", "+");
        queryURL = queryURL.replaceAll("\"", "%22");

        try {
            ShowResourceInWnd_URL_ResInfoEvt slwe = new ShowResourceInWnd_URL_ResInfoEvt(this);
            slwe.url = new URL(queryURL);
            slwe.resInfo = new ResourceInfo("More info on suggestion", "More info on suggestion",
                    "IHMC", "IHMC", new MIMEType("text", "html"));
            _core.postModuleEvt(slwe);
        }

        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates the appropriate SuggestionsPanel with the keywords retrieved for the cmap.
     */
    protected void displaySuggestions(String[] items, CMapComponent cmc) {
        // A null array is read as a failed server call, while an empty array only means there are
        // no suggestions yet. Each case gets its own single message slot, and that slot cannot be
        // dragged.
        boolean commError = (items == null);
        boolean noItem = (items == null || items.length <= 0);

        // The default text to show in the SuggestionsSlots
        String text = "";

        // Get the ConceptSuggesterComp from the CMapWnd
        CMapWnd cmw = (CMapWnd) cmc.getContainingCoreWnd();

        if (cmw == null) {
            System.out.println("ConceptSuggesterMod :: displaySuggestions: not displaying the suggestions as cmw seems to be null.");
            return;
        }

        // Returns quietly if this window's component has not been created yet or has already been
        // destroyed.
        ConceptSuggesterComp suggComp = (ConceptSuggesterComp) _suggPanelCompControlTable.get(cmw);

        if (suggComp == null)
            return;

        Vector suggVector = new Vector(15, 5);
        Suggestion slot;

        // Communication error?
        if (commError) {
            text = _i18n.getString("ServerCommError");
            slot = new Suggestion(suggComp, this.SUGG_PANEL_TYPE, text, null);
            slot.setSuggestionDragAndDroppable(false);
            suggVector.add(slot);
            suggComp.hideTipPanel();
        }

        else if (noItem) {
            text = _i18n.getString("NoSuggestionsYet");
            slot = new Suggestion(suggComp, this.SUGG_PANEL_TYPE, text, null);
            slot.setSuggestionDragAndDroppable(false);
            suggVector.add(slot);
            suggComp.hideTipPanel();
        }

            // If there are items, make them into slots 
        else {
            for (int i = 0; i < items.length; i++) {
                slot = new Suggestion(suggComp, this.SUGG_PANEL_TYPE, items[i], null);
                suggVector.add(slot);
            }

            suggComp.showTipPanel();
        }

        // Set the new suggestions
        suggComp.setSuggestionsList(suggVector);

        // Set the SuggestionsPanel Tab icon as unread.
        suggComp.getParentSuggestionsPanel().setSuggestionsPanelIconAsUnread(SUGG_PANEL_TYPE);

        // doSuggest also stops this thread after the call returns, so the stop call can run twice
        // for a single request.
        suggComp.stopSwitchRefreshIconThread();
    }

    /**
     * Returns the CMapWnd whose cmap is identified by rId.
     *
     * @param rId The id of the resource of which we want to find the CMapWnd
     * @return the CMapWnd whose cmap is identified by rId.
     */
    private CMapWnd getCMapWndFromResourceId(ObjectId rId) {
        CMapWnd ret = null;
        Enumeration instances = null;

        try {
            instances = _core.getAllWndInstances("CMapWnd");
        }
        catch (Exception e) {
            System.out.println("SuggestionsMod :: Exception while trying to obtain window instances from core");
        }

        if (instances != null) {
            CMapWnd cmw;
            while (instances.hasMoreElements()) {
                cmw = (CMapWnd) instances.nextElement();
                // Assumes every open CMapWnd has a component in focus with a full chain down to a
                // resource id. A null link anywhere in that chain throws. Returns null when no
                // window matches or the window list could not be read.
                if (cmw.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef()
                        .getResourceId().equals(rId)) {
                    ret = cmw;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Sets the menus enabled state (if b is true) or disabled state (if b is false)
     */
    private void setMenusEnabled(CMapWnd cmw, boolean b) {
        if (cmw != null) {
            try {
                cmw.setMenuItemEnableVote(this, CONC_SUGGS_MENU_PATH, b);
            } catch (Exception e) {

            }
            if (_showMenuForSelection) {
                try {
                    cmw.setMenuItemEnableVote(this, CONC_SUGGS_SEL_MENU_PATH, b);
                }
                catch (Exception e) {

                }
            }
        }
    }

    /**
     * The method that actually requests suggestions and displays them on a CMapWnd
     */
    private void doSuggest(CMapWnd cmw, boolean automatic, boolean forSelection) {
        if (cmw == null) {
            return;
        }

        CMapComponent cmc = cmw.getCMapComponentInFocus();

        ConceptSuggController csc = (ConceptSuggController) _cscControlTable.get(cmw);
        if (csc == null) {
            return;
        }

        // Only automatic requests check the controller's permission. Refresh and menu requests
        // from the user always go through.
        if (automatic) {
            if (!csc.canRequestSuggestions()) {
               System.out.println("ConceptSuggestedMod :: not allowed to request suggestions.");
                return;
            }
        }

        // For switching refresh icons
        GenericSuggestionsPanelComponent gspc = (GenericSuggestionsPanelComponent) _suggPanelCompControlTable.get(cmw);
        if (gspc != null) {
            gspc.startSwitchRefreshIconThread();
        }

        // Get the actual suggestions
        String[] items;
        try {
            items = csc.getSuggestions(forSelection);
            // If getSuggestions throws, displaySuggestions is skipped, so the earlier list stays
            // on screen and no error slot is shown. The refresh-icon thread is still stopped
            // below.
            displaySuggestions(items, cmc);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
            
        // Stop the refresh icons again.
        if (gspc != null) {
            gspc.stopSwitchRefreshIconThread();
        }
    }

    /**
     * Gets suggestions for the whole cmap
     */
    private void doSuggest(CMapWnd cmw, boolean automatic) {
        doSuggest(cmw, automatic, false);
    }

    private void doSuggestForSelection(CMapWnd cmw, boolean automatic) {
        doSuggest(cmw, automatic, true);
    }

    /**
     * Returns the default text for a new linking phrase in the cmap
     */
    private String getDefaultLPText() {
        // Used when the cmap editor's bundle or key cannot be loaded.
        String ret = "????";

        try {
            I18N i18n = new I18N("nlk/cmap/encodings/CMapEditMod");
            ret = i18n.getString("Default_New_LinkingPhrase_Text");
        }
        catch (Exception e) {
        }

        return ret;
    }

}
