/*
 * Keeps a list-view side panel for each concept map window in step with that window's map, and
 * carries selections and text entries made in the panel back into the map. When a side panel is
 * created, a ListViewPanel is built, added as a side panel button and stored in _viewPanelsHT
 * under its CMapWnd. When the panel is destroyed the entry is removed, and when its button is
 * activated the panel is filled from the focused component's concept map. Entity and proposition
 * events from the core become add, remove and modify calls on the matching panel, except events
 * that came from the map history module. Panel events return through eventDispatched, which finds
 * the owning window by reverse lookup and posts deselect, select and center events to the core, or
 * inserts new concepts and propositions.
 */
package nlk.listView;

import core.base.Core;
import core.base.Module;
import core.util.I18N;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.GraphicalEntity;
import nlk.base.Node;
import nlk.base.Proposition;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapPropositionAddedEvt;
import nlk.event.cmap.CMapPropositionDeletedEvt;
import nlk.event.cmap.CMapPropositionTextModifiedEvt;
import nlk.event.listView.ListViewPanelListener;
import nlk.listView.gui.ListViewPanel;
import nlk.util.CMapComponent;

/**
 * Acts both as a core module, receiving map events from the core, and as the listener of every
 * ListViewPanel it creates.
 */
public class ListViewMod implements Module, ListViewPanelListener {

  /**
   * Type key passed to addSidePanelButton to identify this panel among the side panel buttons.
   */
  public static final String LIST_VIEW_PANEL_TYPE = "ListViewPanel";

  /**
   * Slot index passed to addSidePanelButton when the button is placed.
   */
  public static final int LIST_VIEW_PANEL_BUTTON_POS = 5;


  /**
   * Constructor for the ListViewMod object
   */
  public ListViewMod() {
    super();

    // Class.forName throws instead of returning null when the class is absent. In that case the
    // stack trace is printed, _recorderModClassName stays null, and processEvent then accepts
    // every event.
    String recorderModName = "nlk.mapHistory.MapHistoryMod";

    try {
      if (Class.forName(recorderModName) != null) {
        _recorderModClassName = recorderModName;

      }
    } catch (Exception e) {
      e.printStackTrace();

    }

  }


  /**
   * The Module lifecycle hooks from here down to registerPopupTypes do nothing for this module.
   */
  public void addDSInstances()
          throws Exception {
  }


  public void addMenus()
          throws Exception {
  }


  public void finalCleanup() {
  }


  public void getFromCore()
          throws Exception {
  }


  public void initCompleted() {
  }


  /**
   * Must run before addEvtHandlers and before any side panel event, because those use _core and
   * _i18n.
   */
  public void initialize(core.base.Core core)
          throws Exception {
    _core = core;

    initI18N();

  }


  /**
   * Never blocks termination.
   */
  public boolean okToTerminate() {
    return true;
  }


  public void preliminaryCleanup()
          throws Exception {
  }


  public void registerDSTypes()
          throws Exception {
  }


  public void registerPopupTypes()
          throws Exception {
  }


  public String getAuthorAddress() {

    return "maintainer@example.com";
  }


  public String getDescription() {

    return "ListViewMod";
  }


  public String getName() {

    return "ListViewMod";
  }


  public String getVersion() {

    return "$Revision: 1.29 $";
  }


  public void addEvtHandlers()
          throws Exception {

    // The same priority is used for all seven registrations below. Each handler is given by its
    // method name as a string, so renaming a handle method needs the matching string changed here.
    final int priority = 6;

    // register for core CMapSidePanel events
    _core.registerForModuleEvt(this,
            new nlk.event.cmapSidePanel.CMapSidePanelEvt(),
            this,
            "handleCMapSidePanelEvt",
            priority);

    // register for CMap entity events
    _core.registerForModuleEvt(this,
            new nlk.event.cmap.CMapEntityTextModifiedEvt(),
            this,
            "handleEntityTextModifiedEvt",
            priority);

    _core.registerForModuleEvt(this,
            new nlk.event.cmap.CMapEntityAddedEvt(),
            this,
            "handleEntityAddedEvt",
            priority);

    _core.registerForModuleEvt(this,
            new nlk.event.cmap.CMapEntityDeletedEvt(),
            this,
            "handleEntityDeletedEvt",
            priority);

    // register for CMap vector entity events
    _core.registerForModuleEvt(this,
            new nlk.event.cmap.CMapVectorOfEntitiesAddedEvt(),
            this,
            "handleVectorOfEntitiesAddedEvt",
            priority);

    _core.registerForModuleEvt(this,
            new nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt(),
            this,
            "handleVectorOfEntitiesDeletedEvt",
            priority);

    // register for CMap proposition events
    _core.registerForModuleEvt(this,
            new nlk.event.cmap.CMapPropositionEvt(),
            this,
            "handleCMapPropositionEvt",
            priority);

  }


  /**
   * Manages the panel's lifecycle per window: creation builds and stores a panel, destruction
   * drops it, and activation loads it from the map.
   */
  public void handleCMapSidePanelEvt(
          nlk.event.cmapSidePanel.CMapSidePanelEvt evt) {

    CMapWnd cmapWnd = evt.getOwnerCMapWnd();
    CMapSidePanel sidePanel = evt.getCMapSidePanel();


    if (evt instanceof nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt) {

      try {
        ListViewPanel listViewPanel = new ListViewPanel();

        // The image is looked up relative to this class's package. If it is missing, an empty
        // ImageIcon is used so the button is still added.
        URL iconURL = ListViewMod.class.getResource("gui/images/sidePanelButton.gif");
        ImageIcon imageIcon = (iconURL != null) ? new ImageIcon(iconURL) : new ImageIcon();

        // One icon serves all three button states.
        sidePanel.addSidePanelButton(imageIcon,
                imageIcon,
                imageIcon,
                _i18n.getString("ListViewPanel_Tip"),
                LIST_VIEW_PANEL_TYPE,
                listViewPanel,
                this,
                LIST_VIEW_PANEL_BUTTON_POS);

        // The panel is stored only after the button was added. If addSidePanelButton throws, no
        // entry exists and later map events for this window are skipped.
        _viewPanelsHT.put(cmapWnd, listViewPanel);

        // Without this registration, eventDispatched would never see selections or text entered in
        // this panel.
        listViewPanel.addListViewPanelListener(this);
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else if (evt instanceof nlk.event.cmapSidePanel.CMapSidePanelDestroyedEvt) {
      remove(cmapWnd);

    } else if (evt instanceof nlk.event.cmapSidePanel.CMapSidePanelButtonActivatedEvt) {
      // The panel is filled from the concept map only on activation; add and delete events only
      // update it incrementally afterwards.
      initializeListView(cmapWnd);
    }

  }


  /**
   * Adds a single new concept or linking phrase to the panel of the window that holds the changed
   * component.
   */
  public void handleEntityAddedEvt(nlk.event.cmap.CMapEntityAddedEvt evt) {

    if (!processEvent(evt)) {
      return;
    }

    // Each map handler resolves component to window, then window to panel, and silently returns if
    // either is missing.
    CMapWnd cmapWnd = (CMapWnd) ((CMapComponent) evt._cmapComp).getContainingCoreWnd();

    if (cmapWnd == null) {
      return;
    }

    ListViewPanel listViewPanel = (ListViewPanel) _viewPanelsHT.get(cmapWnd);

    if (listViewPanel == null) {
      return;
    }

    if (evt instanceof nlk.event.cmap.CMapConceptAddedEvt) {
      // An entity event for a window whose side panel was never created, or was already
      // destroyed, finds no panel and is skipped above, as in the proposition handler.
      listViewPanel.addConcept(((nlk.base.GraphicalConcept) ((nlk.event.cmap.CMapConceptAddedEvt) evt)
              ._ge).getConceptRef());

    } else if (evt instanceof nlk.event.cmap.CMapLinkingPhraseAddedEvt) {
      listViewPanel.addLinkingPhrase(((nlk.base.GraphicalLinkingPhrase) ((nlk.event.cmap.CMapLinkingPhraseAddedEvt) evt)
              ._ge).getLinkingPhraseRef());
    }

  }


  /**
   * Removes a single deleted concept or linking phrase from the panel.
   */
  public void handleEntityDeletedEvt(nlk.event.cmap.CMapEntityDeletedEvt evt) {

    if (!processEvent(evt)) {
      return;
    }

    CMapWnd cmapWnd = (CMapWnd) ((CMapComponent) evt._cmapComp).getContainingCoreWnd();

    if (cmapWnd == null) {
      return;
    }

    ListViewPanel listViewPanel = (ListViewPanel) _viewPanelsHT.get(cmapWnd);

    if (listViewPanel == null) {
      return;
    }

    // Dispatch is by the runtime type of the graphical entity, so graphical entities other than
    // concepts and linking phrases are ignored.
    GraphicalEntity ge = (GraphicalEntity) evt._ge;

    if (ge instanceof nlk.base.GraphicalConcept) {
      listViewPanel.removeConcept(((nlk.base.GraphicalConcept) ge).getConceptRef());

    } else if (ge instanceof nlk.base.GraphicalLinkingPhrase) {
      listViewPanel.removeLinkingPhrase(((nlk.base.GraphicalLinkingPhrase) ge).getLinkingPhraseRef());
    }

  }


  /**
   * Pushes a renamed concept or linking phrase into the panel, taking the new text from the
   * event's undo list.
   */
  public void handleEntityTextModifiedEvt(nlk.event.cmap.CMapEntityTextModifiedEvt evt) {

    if (!processEvent(evt)) {
      return;
    }

    CMapWnd cmapWnd = (CMapWnd) ((CMapComponent) evt._cmapComp).getContainingCoreWnd();

    if (cmapWnd == null) {
      return;
    }

    ListViewPanel listViewPanel = (ListViewPanel) _viewPanelsHT.get(cmapWnd);

    if (listViewPanel == null) {
      return;
    }

    // If no text-modify event is found in _undoEvents, the panel receives an empty string.
    String text = (String) "";

    // fish out the changed text

    for (int i = 0; i < evt._undoEvents.size(); i++) {
      // The first CMapModifyEntityTextEvt wins because of the break. For an undo list of [other,
      // modify "A", modify "B"], the text is "A".
      Object eventObj = evt._undoEvents.get(i);

      if (eventObj instanceof nlk.event.cmap.CMapModifyEntityTextEvt) {
        text = ((nlk.event.cmap.CMapModifyEntityTextEvt) eventObj)._text;

        break;
      }

    }


    if (evt instanceof nlk.event.cmap.CMapConceptTextModifiedEvt) {
      listViewPanel.modifyConceptText(((nlk.base.GraphicalConcept) ((nlk.event.cmap.CMapConceptTextModifiedEvt) evt)
              ._ge).getConceptRef(),
              text);

    } else if (evt instanceof nlk.event.cmap.CMapLinkingPhraseTextModifiedEvt) {
      listViewPanel.modifyLinkingPhraseText(((nlk.base.GraphicalLinkingPhrase) ((nlk.event.cmap.CMapLinkingPhraseTextModifiedEvt) evt)
              ._ge).getLinkingPhraseRef(),
              text);
    }

  }


  /**
   * Bulk version of handleEntityDeletedEvt, removing each concept and linking phrase in the
   * deleted set.
   */
  public void handleVectorOfEntitiesDeletedEvt(nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt evt) {

    if (!processEvent(evt)) {
      return;
    }

    // A null entity vector ends handling before the window lookup.
    if (evt.getEntities() == null) {
      return;
    }

    CMapWnd cmapWnd = (CMapWnd) ((CMapComponent) evt._cmapComp).getContainingCoreWnd();

    if (cmapWnd == null) {
      return;
    }

    ListViewPanel listViewPanel = (ListViewPanel) _viewPanelsHT.get(cmapWnd);

    if (listViewPanel == null) {
      return;
    }

    Enumeration entitiesEnum = evt.getEntities().elements();

    GraphicalEntity entity;

    while (entitiesEnum.hasMoreElements()) {
      entity = (GraphicalEntity) entitiesEnum.nextElement();

      if (entity instanceof nlk.base.GraphicalConcept) {
        listViewPanel.removeConcept(((nlk.base.GraphicalConcept) entity).getConceptRef());

      } else if (entity instanceof nlk.base.GraphicalLinkingPhrase) {
        listViewPanel.removeLinkingPhrase(((nlk.base.GraphicalLinkingPhrase) entity).getLinkingPhraseRef());
      }

    }

  }


  /**
   * Bulk version of handleEntityAddedEvt for a vector of added graphical entities.
   */
  public void handleVectorOfEntitiesAddedEvt(nlk.event.cmap.CMapVectorOfEntitiesAddedEvt evt) {

    if (!processEvent(evt)) {
      return;
    }

    CMapWnd cmapWnd = (CMapWnd) ((CMapComponent) evt._cmapComp).getContainingCoreWnd();

    if (cmapWnd == null) {
      return;
    }

    ListViewPanel listViewPanel = (ListViewPanel) _viewPanelsHT.get(cmapWnd);

    if (listViewPanel == null) {
      return;
    }

    // Unlike the delete handler, getEntities is used here without a prior null check.
    Enumeration entitiesEnum = evt.getEntities().elements();

    GraphicalEntity entity;

    while (entitiesEnum.hasMoreElements()) {
      entity = (GraphicalEntity) entitiesEnum.nextElement();

      if (entity instanceof nlk.base.GraphicalConcept) {
        listViewPanel.addConcept(((nlk.base.GraphicalConcept) entity).getConceptRef());

      } else if (entity instanceof nlk.base.GraphicalLinkingPhrase) {
        listViewPanel.addLinkingPhrase(((nlk.base.GraphicalLinkingPhrase) entity).getLinkingPhraseRef());
      }

    }

  }


  /**
   * Forwards proposition additions, deletions and text changes to the panel.
   */
  public void handleCMapPropositionEvt(nlk.event.cmap.CMapPropositionEvt evt) {

    if (!processEvent(evt)) {
      return;
    }

    // Here _cmapComp is used directly, without the cast to CMapComponent made in the entity
    // handlers.
    CMapWnd cmapWnd = (CMapWnd) evt._cmapComp.getContainingCoreWnd();

    if (cmapWnd == null) {
      return;
    }

    ListViewPanel outlinePanel = (ListViewPanel) _viewPanelsHT.get(cmapWnd);
    Proposition proposition = evt._prop;

    // Only the three subclasses below are handled; any other proposition event is ignored, as is
    // every event for a window without a panel.
    if (outlinePanel != null) {
      if (evt instanceof CMapPropositionAddedEvt) {
        System.out.println("ListViewMod :: CMapPropositionAddedEvt received. ID = ["
                + proposition.getId().toString() + "]");
        outlinePanel.addProposition(proposition);
      } else if (evt instanceof CMapPropositionDeletedEvt) {
        System.out.println("ListViewMod :: CMapPropositionDeletedEvt received. ID = ["
                + proposition.getId().toString() + "]");
        outlinePanel.removeProposition(proposition);
      } else if (evt instanceof CMapPropositionTextModifiedEvt) {
        System.out.println("ListViewMod :: CMapPropositionTextModifiedEvt received.");
        outlinePanel.updateProposition(proposition);
      }
    }

  }


  /**
   * Mirrors selections made in the list view in the CMap and inserts
   * concepts and propositions created from text in the list view.
   */
  public void eventDispatched(nlk.event.listView.ListViewPanelEvt evt) {
    // Every branch acts on the component in focus of the window that owns the source panel, found
    // by reverse lookup of _viewPanelsHT.
    CMapComponent cmapComp = lookupContainingWindow(evt.getSource())
            .getCMapComponentInFocus();

    // Selection is replaced rather than extended: everything is deselected first, then the listed
    // nodes are selected.
    if (evt instanceof nlk.event.listView.NodeListSelectionChangedEvt) {
      Vector vector = ((nlk.event.listView.NodeListSelectionChangedEvt) evt).getList();
      deselectAllNodes(cmapComp);
      selectVectorOfEntities(vector, cmapComp);

      // The view is centered only for a single selected node, and only when that node's first
      // graphical representation lies outside the visible area.
      if (vector.size() == 1) {
        nlk.base.GraphicalNode ge =
                (nlk.base.GraphicalNode) ((Node) vector.get(0))
                        .getGraphicalRepRefs()
                        .nextElement();

        if (! (cmapComp.getViewableArea().contains(ge.getX(), ge.getY()))) {
          centerOnPosition(cmapComp, ge.getX(), ge.getY());
        }
      }
    } else if (evt instanceof nlk.event.listView.PropositionListSelectionChangedEvt) {
      Vector vector = ((nlk.event.listView.PropositionListSelectionChangedEvt) evt).getList();
      deselectAllNodes(cmapComp);
      selectVectorOfPropositions(vector, cmapComp);
      // Centering uses the first node of the first proposition in the list.
      if (!vector.isEmpty()) {
        nlk.base.GraphicalNode ge =
          (nlk.base.GraphicalNode) ((Proposition) vector.get(0)).
          getNodes()[0].getGraphicalRepRefs().nextElement();

        if (! (cmapComp.getViewableArea().contains(ge.getX(), ge.getY()))) {
          centerOnPosition(cmapComp, ge.getX(), ge.getY());
        }
      }
    } else if (evt instanceof nlk.event.listView.OutlineSelectionChangedEvt) {
      Vector selectedNodes = ((nlk.event.listView.OutlineSelectionChangedEvt) evt).getList();
      deselectAllNodes(cmapComp);
      // Collects each connection whose two ends are both selected. For nodes A and B with
      // connections A->B and A->C, only A->B is selected, and the contains check keeps a
      // connection from being added twice.
      Vector selectedConnections = new Vector();
      for (int i = 0; i < selectedNodes.size(); i++) {
        for (Enumeration connections =
                ((Node) selectedNodes.get(i)).getOutgoingConnectionRefs();
                connections.hasMoreElements(); ) {
          Connection connection = (Connection) connections.nextElement();
          if (selectedNodes.contains(connection.getSecondNodeRef()) &&
                  (!selectedConnections.contains(connection))) {
            selectedConnections.add(connection);
          }
        }
      }
      selectVectorOfEntities(selectedNodes, cmapComp);
      selectVectorOfEntities(selectedConnections, cmapComp);
      // Centers on the first selected node, under the same visibility test as above.
      if (!selectedNodes.isEmpty()) {
        nlk.base.GraphicalNode ge =
                (nlk.base.GraphicalNode) ((Node) selectedNodes.get(0)).
                getGraphicalRepRefs().nextElement();
        if (! (cmapComp.getViewableArea().contains(ge.getX(), ge.getY()))) {
          centerOnPosition(cmapComp, ge.getX(), ge.getY());
        }
      }
    } else if (evt instanceof nlk.event.listView.TextPropositionCreatedEvt) {
      nlk.event.listView.TextPropositionCreatedEvt textPropCEvt =
              (nlk.event.listView.TextPropositionCreatedEvt) evt;
      System.out.println("ListViewMod :: new Prop ["
              + textPropCEvt._originConceptText
              + " -> " + textPropCEvt._linkingPhraseText + " -> " + textPropCEvt._targetConceptText + "]");
      // Building the concepts, linking phrase and connections from the three texts is left to
      // InsertPropositionHelper.
      new InsertPropositionHelper(cmapComp, _core)
              .insertProposition(textPropCEvt._originConceptText,
              textPropCEvt._linkingPhraseText,
              textPropCEvt._targetConceptText);
    } else if (evt instanceof nlk.event.listView.ConceptCreatedEvt) {
      nlk.event.listView.ConceptCreatedEvt conceptCEvt =
              (nlk.event.listView.ConceptCreatedEvt) evt;
      InsertPropositionHelper helper = new InsertPropositionHelper(cmapComp, _core);
      // The new concept is linked to the focused component's concept map before its graphical
      // wrapper is added to the map.
      Concept concept = new Concept(conceptCEvt._conceptText);
      concept.setConceptMapRef(cmapComp.getGraphicalConceptMapRef().getConceptMapRef());
      helper.addConceptVert(new nlk.base.GraphicalConcept(concept));
    }
  }


  /**
   * Given a Vector of Entities (nodes and connections), selects their
   * graphical representations in the CMap.
   */
  public void selectVectorOfEntities(Vector vector, CMapComponent cmapComp) {
    // A null or empty vector posts no event, so a caller that deselected first leaves nothing
    // selected.
    if ((vector == null) || vector.isEmpty()) {
      return;
    }
    Vector gEntities = new Vector(vector.size());
    Enumeration entitiesEnum = vector.elements();
    while (entitiesEnum.hasMoreElements()) {
      Entity entity = (Entity) entitiesEnum.nextElement();
      // Only the first graphical representation of each entity is collected, so other
      // representations of the same entity stay unselected.
      Object gEntity = entity.getGraphicalRepRefs().
              nextElement();
      gEntities.add(gEntity);
    }

    // make a select entity events and post it to the core
    nlk.event.cmap.CMapSelectVectorOfEntitiesEvt selectEvt =
            new nlk.event.cmap.CMapSelectVectorOfEntitiesEvt(this);
    selectEvt._cmapComp = cmapComp;
    selectEvt._vEntities = gEntities;
    try {
      // Selection happens through the core's event dispatch rather than by calling the map
      // component directly; a posting failure is only printed.
      _core.postModuleEvt(selectEvt);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Posts a deselect-all event for the component; a posting failure is only printed.
   */
  public void deselectAllNodes(CMapComponent cmapComp) {
    nlk.event.cmap.CMapDeselectAllEntitiesEvt deselectEvt =
            new nlk.event.cmap.CMapDeselectAllEntitiesEvt(this);
    deselectEvt._cmapComp = cmapComp;
    try {
      _core.postModuleEvt(deselectEvt);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Expands each proposition into its connections and then its nodes, and selects them all in one
   * event.
   */
  public void selectVectorOfPropositions(Vector props, CMapComponent cmapComp) {
    Vector vector = new Vector(props.size() * 5);
    for (int i = 0; i < props.size(); i++) {
      Proposition prop = (Proposition) props.elementAt(i);
      // A node or connection shared by two propositions is added to the vector once for each of
      // them.
      for (Enumeration connections = prop.getConnectionRefs();
              connections.hasMoreElements(); ) {
        vector.add(connections.nextElement());
      }
      Node[] nodes = prop.getNodes();
      for (int j = 0; j < nodes.length; j++) {
        vector.add(nodes[j]);

      }
    }
    selectVectorOfEntities(vector, cmapComp);
  }


  /**
   * Asks the core to center the component's viewport on the given map coordinates.
   */
  public void centerOnPosition(CMapComponent cmapComp, int x, int y) {
    CMapCenterViewPortEvt centerEvt =
            new CMapCenterViewPortEvt(this, cmapComp, x, y);
    try {
      _core.postModuleEvt(centerEvt);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Gets the CMap window that contains the given list view panel
   *
   * @return CMap window, or null if none is found
   */
  public CMapWnd lookupContainingWindow(ListViewPanel listView) {

    // Linear scan of all entries that stops at the first key whose stored panel equals the
    // argument. It returns null if none matches.
    Enumeration keys = _viewPanelsHT.keys();
    Object key;
    CMapWnd window = null;

    while ((window == null) && (keys.hasMoreElements())) {
      key = keys.nextElement();

      if (_viewPanelsHT.get(key).equals(listView)) {
        window = (CMapWnd) key;

      }

    }

    return window;
  }


  /**
   * Loads the whole concept map of the focused component into the window's panel; a window without
   * a panel is ignored.
   */
  protected void initializeListView(CMapWnd cMapWnd) {

    ListViewPanel listView = (ListViewPanel) _viewPanelsHT.get(cMapWnd);

    if (listView == null) {
      return;
    }

    CMapComponent cMapComp =
            cMapWnd.getCMapComponentInFocus();

    listView.initialize(cMapComp.getGraphicalConceptMapRef().getConceptMapRef());

  }


  /**
   * Drops the window's panel so later map events for that window find no panel and are skipped.
   */
  protected void remove(CMapWnd cmapWnd) {

    if (_viewPanelsHT.containsKey(cmapWnd)) {
      _viewPanelsHT.remove(cmapWnd);

    }

  }


  /**
   * Rejects an event only when both its originating module and the recorder class name are known
   * and the module's class name equals that name. For example, an event from a
   * nlk.mapHistory.MapHistoryMod instance is skipped, while an event with no originating module is
   * processed.
   */
  protected boolean processEvent(nlk.event.cmap.CMapEvt evt) {

    Module origModule = (Module) evt.getOriginatingModule();
    boolean process = true;

    if ((origModule != null) && (_recorderModClassName != null)) {
      process = !_recorderModClassName.equals(origModule.getClass().getName());

    }

    return process;
  }


  /**
   * Lazily loads the shared resource bundle once for all instances; the synchronized static method
   * keeps two modules from racing on _i18n.
   */
  protected static synchronized void initI18N() {

    if (_i18n == null) {
      _i18n = new I18N("nlk.listView.encodings.ListViewMod");

    }

  }


  //***
  //*** Data Members
  //***

  private Core     _core                = null;

  /**
   * Shared by all instances and set only by initI18N.
   */
  private static I18N     _i18n;

  /**
   * Class name of the history module whose events processEvent rejects, or null when that class
   * could not be loaded.
   */
  private String   _recorderModClassName = null;

  /**
   * Maps each CMapWnd to its ListViewPanel. Entries are added on side panel creation and removed
   * on destruction.
   */
  private Hashtable _viewPanelsHT        = new Hashtable();

}
