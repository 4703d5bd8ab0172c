/*
 * Connects a dictionary and thesaurus window to the concept-map editing windows. It registers its
 * menu and popup items with the core. It then follows window activation and closing, selection,
 * text edits and deletions, keeping three things: the focused map component, the last selected
 * entity, and the entity whose label was last looked up. Choosing the item sends the label of one
 * selected concept or linking phrase to WordnetWindow. That window calls back through
 * WordnetEditionListener to add a word as a new concept, rewrite the looked-up label, or fetch the
 * active map encoded. Map changes are made by posting module events to the core, not by editing
 * the map directly.
 */
package nlk.wordnet.wordnetMod;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.Point;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.Node;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapConceptSelectedEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapLinkingPhraseSelectedEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.util.CMapComponent;
import nlk.util.IconMapper;
import nlk.wordnet.wordnetWindow.WordnetEditionListener;
import nlk.wordnet.wordnetWindow.WordnetWindow;

public class WordnetMod implements Module, WordnetEditionListener
{
  /**
   * The core must call this before the other setup methods, since addMenus and addEvtHandlers use
   * both _core and _i18N and would fail on null.
   */
  public void initialize( Core core ) throws Exception
  {
    _core = core;
    _i18N = new I18N("nlk.wordnet.encodings.WordnetMod");
  }

  public void registerDSTypes() throws Exception
  {
  }

  public void registerPopupTypes() throws Exception
  {
    // These popup type names must match, character for character, the names used when adding items
    // and registering handlers below.
    _core.registerPopupType( "CMapWndConceptPopup" );
    _core.registerPopupType( "CMapWndLinkingPhrasePopup" );
  }

  public void addMenus() throws Exception
  {
    Object dsInstanceId = null;
    MenuSeparatorParams menuSepCfgParams
      = new MenuSeparatorParams( _WORDNET_CMAPWND_CPTPOPUP_SEPARATOR_ORDER );
	  // Each of the three places (concept popup, linking-phrase popup, CMapWnd menu) gets a
	  // separator followed by the item, and each has its own order values from the constants at
	  // the end of the class.
	  _core.addPopupMenuItem(this, "CMapWndConceptPopup", "---wn---", menuSepCfgParams );

    MenuItemParams menuItemCfgParams
      = new MenuItemParams( _i18N.getString("WORDNET_ITEM_NAME"), _WORDNET_CMAPWND_CPTPOPUP_ITEM_ORDER );
	  _core.addPopupMenuItem(this, "CMapWndConceptPopup", _WORDNET_ITEM_NAME, menuItemCfgParams );

    menuSepCfgParams = new MenuSeparatorParams( _WORDNET_CMAPWND_LPPOPUP_SEPARATOR_ORDER );
	  _core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "---wn---", menuSepCfgParams );
    menuItemCfgParams = new MenuItemParams( _i18N.getString("WORDNET_ITEM_NAME"), _WORDNET_CMAPWND_LPPOPUP_ITEM_ORDER );
	  _core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", _WORDNET_ITEM_NAME, menuItemCfgParams );

    menuSepCfgParams = new MenuSeparatorParams( _WORDNET_CMAPWND_SEPARATOR_ORDER );
    // The separator and item names both start with "Tools/", so the window menu entries sit under
    // that menu path; the popup entries use the bare item name.
    _core.addWndMenuItem( this, "CMapWnd", _MAIN_MENU_ENTRY+"---wn---", menuSepCfgParams );
    menuItemCfgParams = new MenuItemParams( _i18N.getString("WORDNET_ITEM_NAME"), _WORDNET_CMAPWND_ITEM_ORDER );
    _core.addWndMenuItem( this, "CMapWnd", _WORDNET_ITEM_NAME_ON_MENU, menuItemCfgParams );
  }

  public void addEvtHandlers() throws Exception
  {
	  // Handlers are named by string, so renaming any handle method means changing its name here
	  // too.
	  _core.registerForWndEvt( this, "CMapWnd", new WndActivatedEvt(), this,
			  "handleCMapWindowActivated", 18 );
	  _core.registerForWndEvt( this, "CMapWnd", new WndClosedEvt(), this,
			  "handleCMapWindowClosed", 5 );

	  _core.registerForModuleEvt( this, new CMapConceptSelectedEvt(), this, "handleCptSelected", 18 );
	  _core.registerForModuleEvt( this, new CMapLinkingPhraseSelectedEvt(), this,
			  "handleLinkingPhraseSelected", 18 );
	  _core.registerForModuleEvt( this, new CMapEntityTextModifiedEvt(), this,
			  "handleEntityTextModified", 18 );
	  _core.registerForModuleEvt( this, new CMapVectorOfEntitiesDeletedEvt(), this,
			  "handleVectorOfEntitiesDeleted", 18 );

	  _core.registerForWndMenuItemEvt(
			  this,
			  "CMapWnd",
			  _WORDNET_ITEM_NAME_ON_MENU,
			  new MenuItemChosenEvt(),
			  this,
			  "handleMenuWordnet",
			  18
	  );
	  _core.registerForPopupMenuItemEvt(
			  this,
			  "CMapWndConceptPopup",
			  _WORDNET_ITEM_NAME,
			  new MenuItemChosenEvt(),
			  this,
			  "handleMenuWordnetOnEntity",
			  18
	  );
	  _core.registerForPopupMenuItemEvt(
			  this,
			  "CMapWndLinkingPhrasePopup",
			  _WORDNET_ITEM_NAME,
			  new MenuItemChosenEvt(),
			  this,
			  "handleMenuWordnetOnEntity",
			  18
	  );

	  _core.registerForPopupEvt(
			  this,
			  "CMapWndConceptPopup",
			  new PopupOpeningEvt(),
			  this,
			  "handleEntityPopupOpening",
			  18
			  );
	  _core.registerForPopupEvt(
			  this,
			  "CMapWndLinkingPhrasePopup",
			  new PopupOpeningEvt(),
			  this,
			  "handleEntityPopupOpening",
			  18
			  );

	  // Registers the module to vote on whether each item is enabled; the handlers and connection
	  // callbacks later cast the actual vote through setMenuItemEnableVote.
	  _core.registerForWndMenuItemEnableVoting(
			  this,
			  "CMapWnd",
			  _WORDNET_ITEM_NAME_ON_MENU,
			  false
	  );
	  _core.registerForPopupMenuItemEnableVoting(
			  this,
			  "CMapWndConceptPopup",
			  _WORDNET_ITEM_NAME,
			  false
	  );
	  _core.registerForPopupMenuItemEnableVoting(
			  this,
			  "CMapWndLinkingPhrasePopup",
			  _WORDNET_ITEM_NAME,
			  false
	  );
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

  public String getName()
  {
	  return "wordnetMod";
  }

  public String getVersion()
  {
	  return "1.0";
  }

  public String getDescription()
  {
	  return "Wordnet Module";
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
  {
    return "maintainer@mail.example";
  }

  public void addStringAsNewConcept(
    String str )
  {
    // Does nothing when no concept-map window has been activated yet, or after the last one
    // closed.
    if ( this._currentCMapComponent != null )
	  {
      try
      {
        CMapAddConceptEvt newConceptEvt = new CMapAddConceptEvt();
        GraphicalConcept ge =
          new GraphicalConcept(
            new Concept( str ) );
        StyleSheet newStyleSheet = new StyleSheet();
        StyleSheet gcStyleSheet = null;
        StyleSheet defaultGCStyleSheet = null;
        // Any failure reading the map's style sheets is swallowed, leaving the sheet null so the
        // fallback below applies.
        try
        {
          gcStyleSheet = this._currentCMapComponent.getGraphicalConceptMapRef().getStyleSheet();
          defaultGCStyleSheet = this._currentCMapComponent.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
        }
        catch (Exception ex)
        {
        }
        // With no style sheet on the map, concept style keys are copied from the drawing context's
        // default sheet instead.
        if ( gcStyleSheet == null )
        {
          this._currentCMapComponent.getDrawingContext();
          gcStyleSheet = DrawingContext.defaultStyleSheet;
        }
        // Copies every non-null concept style entry from the map's sheet into a fresh sheet owned
        // by the new concept, so later edits to either sheet stay separate.
        for (Enumeration e = gcStyleSheet.getAllKeysStartingWith( "nlk.base.GraphicalConcept." );
            e.hasMoreElements(); )
        {
          String key = ( String ) e.nextElement();
          Object value = gcStyleSheet.get( key );
          if ( value != null )
          {
            newStyleSheet.put( key, value );
          }
        }
        // Keys that the default named sheet also defines are removed from the copy, and that sheet
        // becomes the parent, so the new concept takes those values by inheritance rather than
        // from a frozen copy.
        if ( defaultGCStyleSheet != null )
        {
          for (Enumeration e = defaultGCStyleSheet.getAllKeysStartingWith( "nlk.base.GraphicalConcept." );
               e.hasMoreElements(); )
          {
            String key = ( String ) e.nextElement();
            newStyleSheet.remove( key );
          }
          newStyleSheet.setParent( defaultGCStyleSheet );
        }
        ge.setStyleSheet( newStyleSheet );
        // Places the concept on the first empty grid cell, starting at (100,100); see
        // getFreePointInCurrentCMapComponent.
        Point freePoint = this.getFreePointInCurrentCMapComponent();
        ge.setX( (int) freePoint.getX() );
        ge.setY( (int) freePoint.getY() );
        newConceptEvt._ge = ge;
        newConceptEvt._cmapComp = this._currentCMapComponent;
        // Posting order matters: the concept is added first, then everything is deselected, then
        // only the new concept is selected.
        this._core.postModuleEvt( newConceptEvt );
        CMapDeselectAllEntitiesEvt deselectEvt = new CMapDeselectAllEntitiesEvt();
        deselectEvt._cmapComp = this._currentCMapComponent;
        this._core.postModuleEvt( deselectEvt );
        CMapSelectConceptEvt conceptSelectedEvt = new CMapSelectConceptEvt();
        conceptSelectedEvt._ge = ge;
        conceptSelectedEvt._cmapComp = this._currentCMapComponent;
        this._core.postModuleEvt( conceptSelectedEvt );
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  public void replaceString(
    String pattern,
    String replacement )
  {
    // Works only on the entity last sent for lookup; the window's replacement text is applied to
    // that entity's label.
    if ( this._currentLookedUpGraphicalEntity != null )
	  {
      boolean something = false;
      Node conc = (Node) ( this._currentLookedUpGraphicalEntity.getEntityRef() );
      ConceptMap cmapRef = conc.getConceptMapRef();
      if ( cmapRef != null )
      {
        boolean containsConceptAsNodeInConcept = false;
        // Checks by identity that the node still belongs to its map's concepts or, failing that,
        // its linking phrases, so an entity removed from the map is not edited.
        for (Enumeration e = cmapRef.getConceptRefs(); e.hasMoreElements()
             && !containsConceptAsNodeInConcept; )
        {
          Object concRef = e.nextElement();
          containsConceptAsNodeInConcept = ( concRef == conc );
        }
        boolean containsConceptAsNodeInLP = false;
        if ( !containsConceptAsNodeInConcept )
        {
          for (Enumeration e = cmapRef.getLinkingPhraseRefs(); e.hasMoreElements()
               && !containsConceptAsNodeInLP; )
          {
            Object lpRef = e.nextElement();
            containsConceptAsNodeInLP = ( lpRef == conc );
          }
        }
        if ( containsConceptAsNodeInConcept || containsConceptAsNodeInLP )
        {
          // replaceAll treats pattern as a regular expression. For example, label "big dog" with
          // pattern "dog" and replacement "hound" becomes "big hound"; a "$" or "\" in the
          // replacement is special.
          String newLabel = conc.getLabel().replaceAll( pattern, replacement );
          // The edit is posted to whichever open window's focused component shows this map, which
          // need not be the current component.
          CMapComponent cmapComp = this.getCMapComponentFromCMap( cmapRef );
          if ( cmapComp != null )
          {
            try
            {
              CMapModifyEntityTextEvt modifyEvt = new CMapModifyEntityTextEvt();
              modifyEvt._ge = this._currentLookedUpGraphicalEntity;
              modifyEvt._cmapComp = cmapComp;
              modifyEvt._text = newLabel;
              this._core.postModuleEvt( modifyEvt );
              something = true;
            }
            catch (Exception ex)
            {
              ex.printStackTrace();
            }
          }
        }
      }

      // If the entity left its map, no window shows the map, or posting failed, the looked-up
      // entity is forgotten so later replacements are ignored.
      if ( !something )
      {
        this._currentLookedUpGraphicalEntity = null;
      }
    }
  }

  public String getEncodedActiveCMap()
  {
    String encodedCMap = null;
    // Returns null when no map window is active; otherwise the focused component's map as encoded
    // by XmlMapEncoder.
    if ( this._currentCMapComponent != null )
	{
      encodedCMap =
        new XmlMapEncoder(
          this._currentCMapComponent ).getEncodedMap();
    }
    return encodedCMap;
  }

  public void announceConnectionLost(
	java.lang.String reason,
	boolean showDialog )
  {
    // Only the Tools menu item of the current window is voted off; popup items are voted on again
    // each time a popup opens.
    if ( showDialog )
	{
      this.showLostConnectionDialog();
    }
    if ( this._currentCMapComponent != null )
	{
      try
	  {
        this._currentCMapComponent.getContainingCoreWnd().setMenuItemEnableVote(
          this,
          _WORDNET_ITEM_NAME_ON_MENU,
          false );
      }
	  catch (Exception ex)
	  {
        ex.printStackTrace();
      }
    }
  }

  public void announceConnectionRestored(
	java.lang.String reason )
  {
    // Votes the Tools menu item back on for the current window; other map windows get their vote
    // on their next activation.
    if ( this._currentCMapComponent != null )
	{
      try
      {
        this._currentCMapComponent.getContainingCoreWnd().setMenuItemEnableVote(
          this,
          _WORDNET_ITEM_NAME_ON_MENU,
          true );
      }
      catch (Exception ex)
	  {
        ex.printStackTrace();
      }
    }
  }

  public void handleCMapWindowActivated(
	WndActivatedEvt evt )
    throws Exception
  {
    // The WordnetWindow is created once, on the first activation of any map window, and is reused
    // afterwards; handlers that run after this assume it exists.
    if ( this._wordnetWindow == null )
    {
      ImageIcon icon = IconMapper.getCMapHeadIcon();
      this._wordnetWindow = new WordnetWindow( this, icon );
    }

    CMapWnd cmapWnd = ( CMapWnd ) ( evt._coreWnd );
    // Activation is the only place the current component is set, so it follows the focused
    // component of the most recently activated map window.
    this._currentCMapComponent = cmapWnd.getCMapComponentInFocus();

    // The menu item is enabled only when the dictionary window reports it can be shown.
    evt._coreWnd.setMenuItemEnableVote(
      this,
      _WORDNET_ITEM_NAME_ON_MENU,
      ( this._wordnetWindow == null ? false : this._wordnetWindow.isShowable() )
      );
  }

  public void handleCMapWindowClosed(
	WndClosedEvt evt )
  {
    // Clears the current component whichever map window closed, so addStringAsNewConcept and
    // getEncodedActiveCMap do nothing until another window is activated.
    this._currentCMapComponent = null;

    if ( this._currentLookedUpGraphicalEntity != null )
    {
      Node node = (Node) ( this._currentLookedUpGraphicalEntity.getEntityRef() );
      ConceptMap cmap = node.getConceptMapRef();
      // The looked-up entity is cleared only when its map is shown in the closing window's focused
      // component; an entity in another window is kept.
      if ( this.getCMapComponentFromCMap( cmap ) == ( (CMapWnd) ( evt._coreWnd ) ).getCMapComponentInFocus() )
      {
        this.cleanUpCurrentLookedUpGE();
      }
    }
  }

  public void handleCptSelected(
	CMapConceptSelectedEvt evt )
  {
    // Remembers the most recent selection so the popup item can look it up without querying the
    // component.
    this._currentSelectedGraphicalEntity = evt._ge;
  }

  public void handleLinkingPhraseSelected(
	CMapLinkingPhraseSelectedEvt evt )
  {
    this._currentSelectedGraphicalEntity = evt._ge;
  }

  public void handleEntityTextModified(
	CMapEntityTextModifiedEvt evt )
  {
    // When the looked-up entity's text changes, the window gets the new label so its selected
    // words stay in step with the map.
    if ( evt._ge == this._currentLookedUpGraphicalEntity )
    {
      this._wordnetWindow.updateSelectedConceptWords(
        ( (Node) ( this._currentLookedUpGraphicalEntity.getEntityRef() ) ).getLabel() );
    }
  }

  public void handleVectorOfEntitiesDeleted(
	CMapVectorOfEntitiesDeletedEvt evt )
  {
    // Deleting the looked-up entity clears it and blanks the window's selected words, so later
    // replacements cannot target a removed entity.
    if ( evt.getEntities().contains( this._currentLookedUpGraphicalEntity ) )
	{
      this.cleanUpCurrentLookedUpGE();
    }
  }

  public void handleMenuWordnetOnEntity(
	MenuItemChosenEvt evt )
    throws Exception
  {
    // The popup path uses the entity recorded by the selection handlers; nothing happens while the
    // window cannot be shown.
    if ( this._wordnetWindow.isShowable() )
    {
      this.lookUpForEntityLabel();
      this._wordnetWindow.showWindow( false );
    }
  }

  public void handleEntityPopupOpening(
    PopupOpeningEvt evt )
  {
    try
	{
      // Recomputed each time a popup opens, so the popup item's enabled state follows the window's
      // current showability.
      evt._corePopup.setMenuItemEnableVote(
        this,
        _WORDNET_ITEM_NAME,
        this._wordnetWindow.isShowable() );
    }
	catch (Exception ex)
	{
      ex.printStackTrace();
    }
  }

  public void handleMenuWordnet(
	MenuItemChosenEvt evt )
    throws Exception
  {
    if ( this._wordnetWindow.isShowable() )
    {
      // The stored selection is reset and refilled from the component, so a selection recorded
      // earlier in another window is not used.
      this._currentSelectedGraphicalEntity = null;
      if ( this._currentCMapComponent != null )
	  {
        // Only a single selected entity is looked up
        Enumeration e = this._currentCMapComponent.getSelectedGraphicalEntitys();
        // An entity is taken only when exactly one is selected; with zero, two or more, nothing is
        // looked up.
        if ( e.hasMoreElements() )
        {
          GraphicalEntity objectSelected = ( GraphicalEntity ) e.nextElement();
          if ( !e.hasMoreElements() )
          {
            this._currentSelectedGraphicalEntity = objectSelected;
          }
        }
      }
      // After a lookup the window is shown with false; with nothing selected it is shown with
      // true.
      if ( this._currentSelectedGraphicalEntity != null )
	  {
        this.lookUpForEntityLabel();
        this._wordnetWindow.showWindow( false );
      }
      else
	  {
        this._wordnetWindow.showWindow( true );
      }
    }
  }

  private void lookUpForEntityLabel()
  {
    if ( this._currentSelectedGraphicalEntity != null )
	{
      String label = null;
      // Only concepts and linking phrases have labels here; any other selected entity leaves the
      // label null.
      if ( this._currentSelectedGraphicalEntity instanceof GraphicalConcept )
      {
        label =
          ( (GraphicalConcept) ( this._currentSelectedGraphicalEntity ) ).getConceptRef().getLabel();
      }
	  else if ( this._currentSelectedGraphicalEntity instanceof GraphicalLinkingPhrase )
	  {
		label =
          ( (GraphicalLinkingPhrase) ( this._currentSelectedGraphicalEntity ) ).getLinkingPhraseRef().getLabel();
      }
      // The looked-up entity changes only when a label was actually sent, so an unsupported
      // selection keeps the previous one.
      if ( label != null )
      {
        this._wordnetWindow.lookForLabel( label );
        this._currentLookedUpGraphicalEntity = this._currentSelectedGraphicalEntity;
      }
    }
  }

  private void cleanUpCurrentLookedUpGE()
  {
    // Clears both the stored entity and the window's selected words, keeping the two in step.
    this._currentLookedUpGraphicalEntity = null;
    this._wordnetWindow.updateSelectedConceptWords( null );
  }

  private CMapComponent getCMapComponentFromCMap(
	ConceptMap cmap )
  {
    CMapComponent cmapComponent = null;
    if ( cmap != null )
	{
      try
      {
        boolean found = false;
        // Checks each open map window's focused component and stops at the first whose concept map
        // is the same object as cmap.
        for (Enumeration e = this._core.getAllWndInstances( "CMapWnd" ); e.hasMoreElements() && !found; )
        {
          CMapWnd cmapWnd = ( CMapWnd ) e.nextElement();
          cmapComponent = cmapWnd.getCMapComponentInFocus();
          found =
            ( cmapComponent.getGraphicalConceptMapRef().getConceptMapRef() == cmap );
        }
        // Without this, a failed search would return the last component examined instead of null.
        cmapComponent = ( found ? cmapComponent : null );
      }
      catch (Exception ex)
	  {
        ex.printStackTrace();
      }
    }
    return cmapComponent;
  }

  private Point getFreePointInCurrentCMapComponent()
  {
    Point freePointReturn = null;
    if ( this._currentCMapComponent != null )
	{
      Point freePoint = new Point();
      Point nextCoordinate = new Point( 0, 0 );
      boolean done = true;
      do
      {
        // Grid cell (x,y) maps to pixel (100+80x, 100+40y): cell (0,1) is (100,140) and cell (1,0)
        // is (180,100).
        freePoint.move(
          _INITIAL_PASTE_POINT_X + _PASTE_INCREMENT_X * nextCoordinate.x,
          _INITIAL_PASTE_POINT_Y + _PASTE_INCREMENT_Y * nextCoordinate.y );
        this.updateToNextCoordinate( nextCoordinate );
        // A point is free when the entity found there is the map itself, that is, the background.
        // The search keeps going until such a cell turns up.
        boolean isFreePoint =
          this._currentCMapComponent.getEntityAt( freePoint ) instanceof GraphicalConceptMap;
        done = isFreePoint;
      } while ( !done );
      freePointReturn = freePoint;
    }
    return freePointReturn;
  }

  // Walks the grid cells diagonal by diagonal
  private void updateToNextCoordinate(
	Point point )
  {
    if ( point != null )
	{
      int nextX = 0;
      int nextY = 0;
      // Visits cells in growing square shells: (0,0), (0,1), (1,0), (1,1), (0,2), (1,2), (2,0),
      // (2,1), (2,2), (0,3). Shell n first takes (0..n-1, n) and then (n, 0..n).
      if ( point.x == point.y )
      {
        nextX = 0;
        nextY = point.y + 1;
      }
      else if ( ( point.x + 1 ) == point.y )
	  {
        nextX = point.x + 1;
        nextY = 0;
      }
      else if ( point.x < ( point.y - 1 ) )
	  {
        nextX = point.x + 1;
        nextY = point.y;
      }
      else if ( point.y < point.x )
	  {
        nextX = point.x;
        nextY = point.y + 1;
      }
      point.x = nextX;
      point.y = nextY;
    }
  }
	
  private void showLostConnectionDialog()
  {
    // The error message joins two localized strings, the lost-connection text and the
    // search-restart text.
    CoreOptionPane.showMessage(
      _i18N.getString("MSG_TITLE_TOOL"),
       _i18N.getString( "MSG_COM_LOST" )+ _i18N.getString( "MSG_SEARCH_RESTART" ),
      JOptionPane.ERROR_MESSAGE );
  }


  private void showConnectionRestoredDialog( String tool )
  {
    // The warning message joins the restored-communication text and the now-able text from the
    // bundle.
    CoreOptionPane.showMessage(
      _i18N.getString("MSG_TITLE"),
       _i18N.getString( "MSG_COMUNICATION_RESTORED" )+ _i18N.getString( "MSG_NOW_ABLE" ),      
      JOptionPane.WARNING_MESSAGE );
  }
	

  // ------------------------------------------------------------
  // -----------------------  Atributos  ------------------------
  // ------------------------------------------------------------
  
  private static String _WORDNET_WND_NAME = "Dictionary and Thesaurus";
  /**
   * This name is both the popup item's key and, with the Tools prefix, the window menu item's key;
   * handlers and votes look items up by these exact strings.
   */
  private static String _WORDNET_ITEM_NAME = "Dictionary and Thesaurus ...";
  private static String _MAIN_MENU_ENTRY = "Tools/";
  private static String _WORDNET_ITEM_NAME_ON_MENU
    = _MAIN_MENU_ENTRY + _WORDNET_ITEM_NAME;

  /**
   * Menu ordering values passed to MenuSeparatorParams and MenuItemParams; each separator's value
   * is below that of the item added after it.
   */
  private static int _WORDNET_CMAPWND_SEPARATOR_ORDER = 2500;
  private static int _WORDNET_CMAPWND_ITEM_ORDER = 2900;
  private static int  _WORDNET_CMAPWND_CPTPOPUP_SEPARATOR_ORDER = 8000;
  private static int  _WORDNET_CMAPWND_CPTPOPUP_ITEM_ORDER = 8100;
  
  private static int  _WORDNET_CMAPWND_LPPOPUP_SEPARATOR_ORDER = 8000;
  private static int _WORDNET_CMAPWND_LPPOPUP_ITEM_ORDER = 8100;

  private static int _WORDNET_CMAPWND_CONTEXTUAL_ITEM_ORDER = 7600;

  /**
   * Origin and cell size, in pixels, of the grid searched for a free spot for a new concept.
   */
  private static int _INITIAL_PASTE_POINT_X = 100;
  private static int _INITIAL_PASTE_POINT_Y = 100;
  private static int _PASTE_INCREMENT_X = 80;
  private static int _PASTE_INCREMENT_Y = 40;

  protected Core _core = null;
  /**
   * Focused component of the last activated map window, or null before any activation and after
   * any window closes.
   */
  protected CMapComponent _currentCMapComponent = null;
  /**
   * Set by concept and linking-phrase selection events and by the Tools menu handler; it is the
   * entity lookUpForEntityLabel reads.
   */
  protected GraphicalEntity _currentSelectedGraphicalEntity = null;
  /**
   * Entity whose label was last sent to the dictionary window; replaceString edits it, and
   * text-change and deletion events are compared against it.
   */
  protected GraphicalEntity _currentLookedUpGraphicalEntity = null;
  /**
   * Created lazily on the first map window activation and reused afterwards.
   */
  protected WordnetWindow _wordnetWindow = null;
  
  protected static I18N _i18N;
}
