package nlk.compare;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosingEvt;
import core.event.WndEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ScreenInfo;
import core.util.SysUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.Entity;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.cmap.CMapEditMod;
import nlk.cmap.CMapWnd;
import nlk.compare.cmapCompare.CmapCompareTool;
import nlk.compare.gui.CompareOptions;
import nlk.compare.gui.ComparePanel;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeselectedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesSelectedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelDestroyedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.event.cmapSidePanel.CMapSidePanelShownEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.util.CMapComponent;

/**
 * CompareMod class. Provides handling of cmap comparison in CmapTools.
 **/

public class CompareMod implements Module {

	/** The "Compare" string constant used in popup menus */
	public static final String POPUPMENU_VIEWS_COMPARE = "Compare";

	public static final String MENU_CMAPWND_COMPARE = "Tools/Compare";

	// Private instance variables
	private Core _core = null;
	private I18N _i18N = null;

	private FolderBrowserWnd _folderBrowserWnd = null;

	// Protected instance variables
	protected ResourceInfo _sourceMapResInfo = null;
	protected ResourceInfo _targetMapResInfo = null;

	protected CMapComponent _sourceCMC = null;
	protected CMapComponent _targetCMC = null;

	protected GraphicalConceptMap _sourceMapGCM = null;
	protected GraphicalConceptMap _targetMapGCM = null;

	protected CMapWnd _sourceMapWnd = null;
	protected CMapWnd _targetMapWnd = null;

	private Vector _mapCompareLevels = null;
	private Vector _textCompareLevels = null;

	// Marking controls for displaying comparison results
	private static final boolean MARK_CONNECTIONS = true;
	private static final boolean CHECK_LINKS = true;
	private static final boolean INCOMING = true;

	private static final int NO_MATCH = 0;
	private static final int EXACT_MATCH = 1;
	private static final int PARTIAL_EXACT_MATCH = 2;

	// Other controls

	private boolean _comparing = false;

	// Knowlege Rep stuff for words
	private int _wordMatchPct = 60;

	private CmapCompareTool _cmapCompareTool = null;

	// Singleton class instance
	private static CompareMod _singletonInstance = null;

	// This hashtable maintains a mapping of ComparePanel objects and the resource ObjectIds of the cmaps they are responsible for.
	private Hashtable _compareSidePanels = new Hashtable();

	/**
	 * This is one way other classes access the module instance. 
	 **/
	public static CompareMod getInstance() {
		return _singletonInstance;
	}

	public CMapWnd getSourceCmapWnd() {
		return _sourceMapWnd;
	}

	public CMapWnd getTargetCmapWnd() {
		return _targetMapWnd;
	}

	/**
	 * Both compared maps must already be set; a null source or target map makes this throw.
	 * Returns null for any map that is not part of the current comparison.
	 */
	public CMapWnd getWndForCmap(GraphicalConceptMap gcm) {
		if (gcm.getId().equals(_sourceMapGCM.getId()))
			return _sourceMapWnd;
		else if (gcm.getId().equals(_targetMapGCM.getId()))
			return _targetMapWnd;
		else
			return null;
	}

	// Module interface methods 
	public void initialize(Core coreRef) throws Exception {
		_core = coreRef;
		_i18N = new I18N("nlk.compare.encodings.CompareMod");
		// getInstance() returns null until initialize has run. Each call replaces the shared
		// instance.
		_singletonInstance = this;
	}

	public void registerDSTypes() throws Exception {
	}

	public void registerPopupTypes() throws Exception {
	}

	public void addMenus() throws Exception {
		int order = 5500;
		// This adds the Compare menu item to the top menu of CMapWnds.
		MenuItemParams menuParams = new MenuItemParams(_i18N.getString("compareCmapWndMenuItem"), order);
		_core.addWndMenuItem(this, "CMapWnd", MENU_CMAPWND_COMPARE, menuParams);
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", MENU_CMAPWND_COMPARE, true);
	}

	/**
		* Add this module to the core as a listener for the following events.
		*/
	public void addEvtHandlers() throws Exception {
		// The low priority lets other handlers of the same events run first. Window closing and
		// entity selection are registered at priority 5 instead.
		int prio = 17; // very low
		_core.registerForWndMenuItemEvt(this, "CMapWnd", MENU_CMAPWND_COMPARE, new MenuItemChosenEvt(), this, "handleCMapWndMenuItemEvts", prio);

		// CmapTools events
		_core.registerForWndEvt(this, "CMapWnd", new WndClosingEvt(), this, "handleCMapWndClosingEvts", 5);
		_core.registerForWndEvt(this, "CMapWnd", new WndActivatedEvt(), this, "handleCMapWndActivatedEvts", prio);

		_core.registerForModuleEvt(this, new CMapEntitySelectedEvt(), this, "hndlCMapEntitySelectedEvt", 5);
		_core.registerForModuleEvt(this, new CMapEntityDeselectedEvt(), this, "hndlCMapEntityDeselectedEvt", 5);
		// The vector events share the single-entity handlers, which tell them apart with
		// instanceof.
		_core.registerForModuleEvt(this, new CMapVectorOfEntitiesSelectedEvt(), this, "hndlCMapEntitySelectedEvt", 5);
		_core.registerForModuleEvt(this, new CMapVectorOfEntitiesDeselectedEvt(), this, "hndlCMapEntityDeselectedEvt", 5);

		_core.registerForModuleEvt(this, new CMapSidePanelEvt(), this, "handleCMapSidePanelEvt", 17);

	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	public void initCompleted() {
	}

	public String getName() {
		return "Cmap Comparison Module";
	}

	public String getVersion() {
		return "1.1";
	}

	public String getDescription() {
		return "Compares the contents of two Cmaps and visually presents the similarities.";
	}

	// helper funtions for menu items
	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}

	public String getAuthorAddress() {
		return "maintainer@compare.example";
	}

	// Handlers for Cmap Map Comparison events

	public void handleCMapWndMenuItemEvts(MenuItemChosenEvt evt) {
		if (evt.menuSpec.equalsIgnoreCase(MENU_CMAPWND_COMPARE)) {
			try {
				if (evt.menuContainer instanceof CMapWnd) {
					CMapWnd cmapWnd = (CMapWnd) evt.menuContainer;
					// The side panel is created on first use. Later menu choices only expand the
					// existing one.
					if (cmapWnd.getSidePanel().getSidePanelButton("CompareButtonType") == null) { // A side panel doesn't exist
						this.addComparePanelToCMapSidePanel(cmapWnd);
					}
					cmapWnd.getSidePanel().getSidePanelButton("CompareButtonType").expandParentSidePanel();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	} //handleCMapWndMenuItemEvts

	/**
		* Adds a Compare Side Panel to the CMapWnd and registers it for the cmap's resource id.
		*/
	private void addComparePanelToCMapSidePanel(CMapWnd cmapWnd) {
		// This check repeats the caller's check, so the method can be called on its own without
		// creating a second button.
		if (cmapWnd.getSidePanel().getSidePanelButton("CompareButtonType") == null) { // Compare panel button doesn't exist yet.
			ComparePanel comparePanel = new ComparePanel(_core, this, cmapWnd);

			try {
				// First create the CMapSidePanelButton for the CMap Side Panel.
				URL compareButtonUrl = CompareMod.class.getResource("images/compare_button_normal.gif");
				// The same image is used for all three button states. The "CompareButtonType" key
				// is the one every later lookup relies on.
				cmapWnd.getSidePanel().addSidePanelButton(
						new ImageIcon(compareButtonUrl),
						new ImageIcon(compareButtonUrl),
						new ImageIcon(compareButtonUrl),
						_i18N.getString("compareSidePanelButtonTooltip"),
						"CompareButtonType",
						comparePanel,
						this,
						5000);

				ObjectId rsrcId =
					cmapWnd
						.getCMapComponentInFocus()
						.getGraphicalConceptMapRef()
						.getConceptMapRef()
						.getResourceInfoRef()
						.getResourceId();

				comparePanel.setParentSidePanelButton(cmapWnd.getSidePanel().getSidePanelButton("CompareButtonType"));
				comparePanel.getParentCMapSidePanelButton().expandParentSidePanel();
				// The panel is keyed by the focused cmap's resource id. compareMaps later fetches
				// it with this same key to show the statistics.
				_compareSidePanels.put(rsrcId, comparePanel);

			} catch (DuplicateElementXcp dex) {
				System.out.println("CompareMod :: Error while trying to create Compare side panel button.");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("CompareMod :: Error while posting ComparePanelCreatedEvt.");
			}

		}

	}

	/**
		* Dispatches side panel events to the matching handler.
		*/
	public void handleCMapSidePanelEvt(CMapSidePanelEvt csspEvent) {
		if (csspEvent instanceof CMapSidePanelCreatedEvt) {
			handleCMapSidePanelCreatedEvt((CMapSidePanelCreatedEvt) csspEvent);
		} else if (csspEvent instanceof CMapSidePanelDestroyedEvt) {
			handleCMapSidePanelDestroyedEvt((CMapSidePanelDestroyedEvt) csspEvent);
		} else if (csspEvent instanceof CMapSidePanelShownEvt) {
			handleCMapSidePanelShownEvt((CMapSidePanelShownEvt) csspEvent);
		}
	}

	public void handleCMapSidePanelCreatedEvt(CMapSidePanelCreatedEvt csspEvent) {
	}

	public void handleCMapSidePanelShownEvt(CMapSidePanelShownEvt csspEvent) {
	}

	private void handleCMapSidePanelDestroyedEvt(CMapSidePanelDestroyedEvt csspEvent) {
	}

	/**
		* In the current CmapTools incarnation, 
		* we only make a comparison from one window to another.
		*/
	public void handleCMapWndActivatedEvts(WndEvt wndEvt) {
		// Only the activated event is registered in addEvtHandlers, so this handler is what drives
		// the opened-window logic.
		if (_comparing == false) {
			return; // Don't bother with this
		}

		// While the target is still unknown, each activated window is checked as a possible source
		// or target. The short pause comes before that check.
		if (_targetMapWnd == null) {
			// Just stop and wait... 

			try {
				Thread.currentThread().sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			handleCMapWndOpenedEvts(wndEvt);

		} else if (
			wndEvt._coreWnd.equals(_targetMapWnd) == true) {
		}
	}

	/**
		* In the current CmapTools incarnation, 
		* we only make a comparison from one window to another.
		*/
	public void handleCMapWndOpenedEvts(WndEvt wndEvt) {
		if (_comparing == false) {
			return; // Don't bother with this
		}

		// Matching is by resource id, not by window. Any other activated cmap window falls through
		// and is ignored.
		ResourceInfo rsrcInfo = ((CMapWnd) wndEvt._coreWnd).getResourceInfo();

		if (rsrcInfo.getId().equals(_sourceMapResInfo.getId()) == true) { // This is the source map
			System.out.println(
				"CompareMod: Source map is " + _sourceMapResInfo.getResourceName());
			_sourceMapWnd = (CMapWnd) wndEvt._coreWnd;
			_sourceCMC =
				((CMapWnd) wndEvt._coreWnd).getCMapComponentInFocus();
			_sourceMapGCM = _sourceCMC.getGraphicalConceptMapRef();

		} else if (
			rsrcInfo.getId().equals(_targetMapResInfo.getId()) == true) { // This is the target map

			System.out.println(
				"CompareMod: Target map is " + _targetMapResInfo.getResourceName());
			_targetMapWnd = (CMapWnd) wndEvt._coreWnd;
			_targetCMC =
				((CMapWnd) wndEvt._coreWnd).getCMapComponentInFocus();
			_targetMapGCM = _targetCMC.getGraphicalConceptMapRef();

		} else {
			return; // We are NOT comparing this map!			
		}

		// Both maps must be known before arranging and comparing. The first window to arrive only
		// records its own side.
		if (_sourceMapGCM != null && _targetMapGCM != null) {
			// We have taken the source and target maps, so we can rearrange the windows.
			arrangeWindows(_sourceMapWnd, _targetMapWnd);

			// We have both the source and target maps, so we can carry out the comparison.			

			Thread thread = new Thread("CmapCompare") {
				public void run() {
					CompareOptions options = new CompareOptions();
					options._cmapComparatorSequenceNums = _mapCompareLevels;
					options._textComparatorSequenceNums = _textCompareLevels; // not used for summary
					options._wordMatchPct = _wordMatchPct;
					compareMaps(options);
				}
			};
			thread.start();

		}

	}

	/**
		*  In the current CmapTools incarnation, 
		* we only make a comparison from one window to another.
		*/
	public void handleCMapWndClosingEvts(WndClosingEvt wndEvt) {
		// If we are not doing a comparison, we need do nothing...
		if (_comparing == false) {
			return; // Don't bother with this
		}
		// The marks are reset before the window fields are cleared, because reset() uses
		// _sourceMapWnd. Reset runs even when the closing window is not one of the compared maps.
		reset(null); // reset the tool
		CMapWnd cmapWndClosing = (CMapWnd) wndEvt._coreWnd;
		if (cmapWndClosing == _sourceMapWnd
			|| cmapWndClosing == _targetMapWnd) {
			if (cmapWndClosing.getCMapComponentInFocus() != null) {
				ObjectId rsrcId =
					cmapWndClosing
						.getCMapComponentInFocus()
						.getGraphicalConceptMapRef()
						.getConceptMapRef()
						.getResourceInfoRef()
						.getResourceId(); // Get id to first cmap

				ComparePanel _comparePanel =
					(ComparePanel) _compareSidePanels.get(rsrcId);

				if (_comparePanel != null) {
					try {
						// Removing the mapping lets a new ComparePanel be registered later for
						// this cmap's resource id.
						_compareSidePanels.remove(rsrcId); // Need to remove it so that we can add in other panels for other cmaps.

					} catch (Exception e) {
						System.out.println("SuggestionsMod :: Error while posting SuggestionsPanelDestroyedEvt.");
					}
				}

				System.out.println(
					"CompareMod: window closed, comparison stopped.");
				// Clear the source, target fields and return.
				_sourceMapWnd = null;
				_targetMapWnd = null;
				_sourceMapGCM = null;
				_targetMapGCM = null;
				_sourceCMC = null;
				_targetCMC = null;

				_sourceMapResInfo = null;
				_targetMapResInfo = null;

				// Comparison ends only when one of the two compared windows closes and it still
				// has a component in focus.
				_comparing = false; // Comparison stops due to closed cmap	
			}
		}
	}

	/**
	 * Synchronized with the deselect handler, so selection marks from the two handlers are not
	 * applied at the same time. Selecting in the target marks matches in the source, and selecting
	 * in the source marks matches in the target.
	 */
	public synchronized void hndlCMapEntitySelectedEvt(CMapEntitySelectedEvt evt) {

		// If we are not doing a comparison, we need do nothing...
		if (_comparing == false) {
			return; // Don't bother with this
		}

		if (_targetMapGCM != null) { // Comparison is possible

			// Selecting the map itself, or an event without a component, carries no entity to
			// match.
			if (evt._cmapComp == null || evt._ge instanceof GraphicalConceptMap) {
				return;
			}

			// Selection can arrive before any comparison has built a tool.
			if (_cmapCompareTool == null) {
				return;
			}

			if (evt._cmapComp.getGraphicalConceptMapRef() != _targetMapGCM
				&& evt._cmapComp.getGraphicalConceptMapRef() != _sourceMapGCM) {
				return; // Ignore events not from compared maps
			} else if (
				evt._cmapComp.getGraphicalConceptMapRef() == _targetMapGCM) {
				// Entity in target map has been selected, so we need to
				// mark matches in source window ONLY.

				// Filter out select all, so that we mark only in the source window
				// we currently intercept this here, since we want to allow
				// callers the option of sending select all in the target map

				if (evt.getOriginatingEvt() instanceof CMapSelectAllEntitiesEvt) {

					// Call the helper method in the CompareTool
					_cmapCompareTool.markAllSourceMatches(true);

					// Every branch repaints the target window, including the branches that mark
					// the source.
					_targetMapWnd.repaintContentPane(); // Call the repaint on the Wnd
					return;

				} else { // Non-select-all event, handle it

					if (evt instanceof CMapVectorOfEntitiesSelectedEvt) {
						Vector ges =
							((CMapVectorOfEntitiesSelectedEvt) evt)._vEntities;
						if (ges == null) {
							return;
						}
						Vector ents = new Vector();
						for (int i = 0; i < ges.size(); i++) {
							ents.add(((GraphicalEntity) ges.elementAt(i)).getEntityRef());
						}

						// Call the helper method in the CompareTool
						_cmapCompareTool.markSourceMatches(ents, true);

						_targetMapWnd.repaintContentPane(); // Call the repaint on the Wnd

					} else { // This should be a single CMapEntitySelectedEvt.

						if (evt._ge == null) {
							return;
						}

						Entity ent = evt._ge.getEntityRef();

						// Call the helper method in the CompareTool
						_cmapCompareTool.markSourceMatches(ent, true);

						_targetMapWnd.repaintContentPane(); // Call the repaint on the Wnd

					}
				}

			} else { // This is a select occurring in the source map window

				// Filter out select all, so that we mark only in the target window

				if (evt.getOriginatingEvt() instanceof CMapSelectAllEntitiesEvt) {

					_cmapCompareTool.markAllTargetMatches(true);

					_targetMapWnd.repaintContentPane(); // Call the repaint on the Wnd
					return;

				} else { // Non-select-all event, handle it

					if (evt instanceof CMapVectorOfEntitiesSelectedEvt) {
						Vector ges =
							((CMapVectorOfEntitiesSelectedEvt) evt)._vEntities;
						Vector ents = new Vector();
						for (int i = 0; i < ges.size(); i++) {
							ents.add(((GraphicalEntity) ges.elementAt(i)).getEntityRef());
						}

						// Call the helper method in the CompareTool
						_cmapCompareTool.markTargetMatches(ents, true);
						_targetMapWnd.repaintContentPane(); // Call the repaint on the Wnd

					} else { // This should be a single CMapEntitySelectedEvt.
						if (evt._cmapComp != null && evt._ge != null) {
							Entity ent = evt._ge.getEntityRef();

							// Call the helper method in the CompareTool
							_cmapCompareTool.markTargetMatches(ent, true);

							_targetMapWnd.repaintContentPane(); // Call the repaint on the Wnd
						}
					}
				}

			}

		}
	}

	/**
	 * The mirror image of the selection handler. Here the marks are removed rather than set.
	 */
	public synchronized void hndlCMapEntityDeselectedEvt(CMapEntityDeselectedEvt evt) {
		// If we are not doing a comparison, we need do nothing...
		if (_comparing == false) {
			return; // Don't bother with this
		}

		if (_targetMapGCM != null) { // Comparison is possible

			// Deselection can arrive before any comparison has built a tool.
			if (_cmapCompareTool == null) {
				return;
			}

			if (evt._cmapComp == null || evt._ge instanceof GraphicalConceptMap) {
				return;
			}

			if (evt._cmapComp.getGraphicalConceptMapRef() != _targetMapGCM
				&& evt._cmapComp.getGraphicalConceptMapRef() != _sourceMapGCM) {
				return; // Ignore events not from compared maps
			} else if (
				evt._cmapComp.getGraphicalConceptMapRef() == _targetMapGCM) {
				// Entity in target map has been deselected, so we need to
				// un-mark matches in source window ONLY.

				// Filter out deselect-all, so that we deselect all only in the source window
				// we currently intercept this here, since we want to allow
				// callers the option of sending deselect-all in the target map

				if (evt.getOriginatingEvt() instanceof CMapDeselectAllEntitiesEvt) {
					// We got deselection all in the TARGET window, 
					// so we need to deselect all in the ORIGINAL SOURCE window
					CMapDeselectAllEntitiesEvt deselectEvt = new CMapDeselectAllEntitiesEvt();
					deselectEvt._cmapComp =
						_sourceMapWnd.getCMapComponentInFocus();

					try {
						_core.postModuleEvt(deselectEvt);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else { // Non-deselect-all event, handle it

					if (evt instanceof CMapVectorOfEntitiesDeselectedEvt) {
						Vector ges =
							((CMapVectorOfEntitiesDeselectedEvt) evt)._vEntities;
						if (ges == null) {
							return;
						}

						Vector ents = new Vector();
						for (int i = 0; i < ges.size(); i++) {
							ents.add(((GraphicalEntity) ges.elementAt(i)).getEntityRef());
						}

						// Call the helper method in the CompareTool
						_cmapCompareTool.markSourceMatches(ents, false);

						_targetMapWnd.repaintContentPane(); // Call the repaint on the Wnd

					} else { // This should be a single CMapEntitySelectedEvt.

						if (evt._ge == null) {
							return;
						}

						Entity ent = evt._ge.getEntityRef();

						// Call the helper method in the CompareTool
						_cmapCompareTool.markSourceMatches(ent, false);

						_targetMapWnd.repaintContentPane(); // Call the repaint on the Wnd

					}
				}

			} else { // This is a deselect occurring in the source map window

				// Filter out deselect all, so that we deselect all only in the target window

				if (evt.getOriginatingEvt() instanceof CMapDeselectAllEntitiesEvt) {
					// We got deselection all in the SOURCE window, 
					// so we need to deselect all in the TARGET window

					// Call the helper method in the CompareTool
					_cmapCompareTool.markAllTargetMatches(false);
					_targetMapWnd.repaintContentPane(); // Call the repaint on the Wnd
					return;

				} else { // Non-deselect-all event, handle it

					if (evt instanceof CMapVectorOfEntitiesDeselectedEvt) {
						Vector ges =
							((CMapVectorOfEntitiesDeselectedEvt) evt)._vEntities;
						Vector ents = new Vector();
						for (int i = 0; i < ges.size(); i++) {
							ents.add(((GraphicalEntity) ges.elementAt(i)).getEntityRef());
						}

						// Call the helper method in the CompareTool
						_cmapCompareTool.markTargetMatches(ents, false);
						_targetMapWnd.repaintContentPane(); // Call the repaint on the Wnd

					} else { // This should be a single CMapEntitySelectedEvt.

						if (evt._cmapComp != null && evt._ge != null) {
							Entity ent = evt._ge.getEntityRef();

							// Call the helper method in the CompareTool
							_cmapCompareTool.markTargetMatches(ent, false);
							_targetMapWnd.repaintContentPane(); // Call the repaint on the Wnd
						}
					}
				}
			}
		}
	}

	// convenience methods

	// This is the same as a select-similar, but we do so on the source window
	public void postSelectVectorOfEntities(Vector ents) {

		// Posts the selection to the source window's focused component. _sourceMapWnd must be set.
		CMapSelectVectorOfEntitiesEvt cmapSelectEvt = new CMapSelectVectorOfEntitiesEvt(this);
		cmapSelectEvt._cmapComp = _sourceMapWnd.getCMapComponentInFocus();
		cmapSelectEvt._vEntities = ents;

		try {
			_core.postModuleEvt(cmapSelectEvt);
		} catch (EvtHandlersFailedXcp ehfx) {
			ehfx.printStackTrace();
		} catch (InvalidParameterXcp ipx) {
			ipx.printStackTrace();
		}

	}

	public void postDeselectAllEntities() {

		CMapDeselectAllEntitiesEvt cmapDeselectAll = new CMapDeselectAllEntitiesEvt();
		cmapDeselectAll._cmapComp = _sourceMapWnd.getCMapComponentInFocus();

		try {
			_core.postModuleEvt(cmapDeselectAll);
		} catch (EvtHandlersFailedXcp ehfx) {
			ehfx.printStackTrace();
		} catch (InvalidParameterXcp ipx) {
			ipx.printStackTrace();
		}

	}

	public void compareMaps(
		CMapWnd cmapWnd,
		ResourceInfo targetResInfo,
		Vector mapCompareLevels,
		Vector textCompareLevels) {

		// Without a target there is nothing to open, so the state is left untouched.
		if (targetResInfo == null) {
			return; // Just return
		}

		// Clearing the target first is what makes the activation handler wait for the target
		// window, instead of starting straight away on a stale target.
		_targetMapWnd = null;
		_targetMapGCM = null;
		// From here on the window handlers act on events. The comparison itself only starts once
		// both the source and target maps have been captured.
		_comparing = true; // Comparison will commence with opening of this cmap
		_mapCompareLevels = mapCompareLevels;
		_textCompareLevels = textCompareLevels;

		_sourceMapWnd = cmapWnd;

		_sourceCMC = cmapWnd.getCMapComponentInFocus();
		_sourceMapGCM =
			cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef();
		_sourceMapResInfo = cmapWnd.getResourceInfo();
		_targetMapResInfo = targetResInfo;

		// Opening is asynchronous as far as this module is concerned. The target window is picked
		// up later by handleCMapWndActivatedEvts, not returned from this call.
		openResource(
			targetResInfo.getFilename(),
			targetResInfo.getCachedServerId(),
			targetResInfo.getCachedProjectId(),
			targetResInfo.getResourceId());

	}

	/**
	 * Runs on the comparison thread. The order matters: clear the old selection and marks,
	 * compare, store the statistics, then select everything in the source again.
	 */
	protected void compareMaps(CompareOptions options) {

		CoreProgressDialog progressDlg =
			new CoreProgressDialog(
				"Cmap Comparison",
				"Performing two Cmap comparison, please wait.",
				"", // need to i8n
				1,
				_sourceMapWnd,
				true);

		progressDlg.showDialog(1, true, 0);

		try {
			System.out.println("CompareMod:Starting comparison.");

			// Deselecting first means the select-all posted at the end starts from an empty
			// selection.
			CMapDeselectAllEntitiesEvt deselEvt = new CMapDeselectAllEntitiesEvt();
			deselEvt._cmapComp =
				_sourceMapWnd.getCMapComponentInFocus();
			try {
				_core.postModuleEvt(deselEvt);
			} catch (EvtHandlersFailedXcp ehfx) {
				ehfx.printStackTrace();
			} catch (InvalidParameterXcp ipx) {
				ipx.printStackTrace();
			}
			// The marks of the previous tool are cleared before it is replaced further down.
			// Otherwise its highlights would stay on the maps.
			if (_cmapCompareTool != null) {
				_cmapCompareTool.markAllSourceMatches(false);
				_cmapCompareTool.markAllTargetMatches(false);
			}

			TwoCmapComparison cmapComparison =
				new TwoCmapComparison(
					_core,
					_sourceMapWnd.getCMapComponentInFocus(),
					_targetMapWnd.getCMapComponentInFocus(),
					options,
					progressDlg);
			cmapComparison.runComparison();

			Vector statistics = null;
			ObjectId sourceResourceId = null;

			// On abort, no new tool is built and no statistics are stored. The select-all at the
			// end is skipped as well.
			if (!progressDlg.checkAbort()) {
				_cmapCompareTool = new CmapCompareTool(_core, options);
				statistics = _cmapCompareTool.compare(cmapComparison);
				sourceResourceId =
					_sourceMapWnd
						.getCMapComponentInFocus()
						.getGraphicalConceptMapRef()
						.getConceptMapRef()
						.getResourceInfoRef()
						.getResourceId();
			}
			// The panel is looked up by the source map's resource id. It must have been registered
			// by addComparePanelToCMapSidePanel, or this cast yields null.
			if (!progressDlg.checkAbort()) {
				((ComparePanel) _compareSidePanels.get(sourceResourceId)).setStatistics(statistics);
			}
			progressDlg.dispose();

			// After comparison is finished then select all in the source window
			if (!progressDlg.checkAbort()) {
				_cmapCompareTool.markAllSourceMatches(true);
			}

			CMapSelectAllEntitiesEvt sSEvt = new CMapSelectAllEntitiesEvt(this);
			sSEvt._cmapComp = _sourceMapWnd.getCMapComponentInFocus();
			if (!progressDlg.checkAbort()) {
				try {
					_core.postModuleEvt(sSEvt);
				} catch (Exception e) {
					System.out.println("stack trace in CompareMod::compareMaps");
					e.printStackTrace();
				}
			}

			// A problem recorded by the comparison only produces a warning; any results already
			// produced are kept.
			if (cmapComparison.getException() != null) {
				CoreOptionPane.showMessage(_i18N.getString("compareCmaps"), _i18N.getString("wordnetWarning"), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CoreOptionPane.showMessage(_i18N.getString("compareCmaps"), _i18N.getString("compareError"), 1);	
			// The dialog is disposed here as well, so a failure does not leave it open.
			if (progressDlg != null && progressDlg.isShowing()) {
				progressDlg.dispose();
			}
		}

	}

	/**
	 * Lays the windows out side by side, with the source on the left. The widths shrink only when
	 * their sum exceeds the usable screen width. For example, with a usable width of 1280 and
	 * windows 900 and 800 wide, 1700 is more than 1280, so the windows become 768 and 512.
	 */
	private void arrangeWindows(CMapWnd sourceMapWnd, CMapWnd targetMapWnd) {

		ScreenInfo screenInfo = SysUtils.getScreenContaining(sourceMapWnd.getLocation());
		int sourceWidth = sourceMapWnd.getSize().width;
		int targetWidth = targetMapWnd.getSize().width;
		// check if windows will fit on screen
		// if they do then do nothing
		if ((sourceWidth + targetWidth) > screenInfo.rUsableBnds.width) {
			sourceWidth = screenInfo.rUsableBnds.width * 6 / 10; // 60%
			targetWidth = screenInfo.rUsableBnds.width * 4 / 10; // 40%
		}
		int height = sourceMapWnd.getSize().height;
		// The source window is made at least 600 high. The target keeps its own height.
		if (height < 600) {
			height = 600;
		}
		// resize and reposition source window
		sourceMapWnd.setLocation(screenInfo.rUsableBnds.getLocation());
		sourceMapWnd.setSize(sourceWidth, height);
		scaleToFit(sourceMapWnd, sourceWidth);

		// resize and reposition target window
		targetMapWnd.setLocation(new Point(screenInfo.rUsableBnds.getLocation().x + sourceWidth, screenInfo.rUsableBnds.getLocation().y));
		targetMapWnd.setSize(targetWidth, targetMapWnd.getSize().height);
		scaleToFit(targetMapWnd, targetWidth);
	}

	/*
	 *	Inputs:
	 *    CMapWnd wnd - pointer to the content object that needs to be scaled.
	 *	  int wndWidth - the desired final width of the wnd.
	 */
	protected void scaleToFit(CMapWnd wnd, int wndWidth) {
		// The delay comes before reading the content size, probably so the resize can take effect
		// first. The wait is longer when currentOS() returns 4.
		try {
			if (SysUtils.currentOS() == SysUtils.OS_MAC) {
				Thread.currentThread().sleep(4000);
			} else {
				Thread.currentThread().sleep(1000);
			}
		} catch (InterruptedException e) {
		};

		final Dimension contentSize = wnd.getCMapComponentInFocus().getSize();
		// There is a zoom needed.
		double newZoom = 0.0;
		// The zoom only ever goes down, and only when the content is wider than the window.
		if (wndWidth < contentSize.width) {
			// The division is integer division, done before rounding. For example, 100 * 512 / 800
			// = 64, which is then raised to the 75 floor.
			newZoom = (double) Math.round(100 * wndWidth / contentSize.width);
			if (newZoom < 75) // Don't zoom out less than 75%
				newZoom = 75;
			Integer zoomPercent = new Integer(Math.round((float) newZoom));
			String newZoomPercentStr = zoomPercent.toString();
			// Get the ZoomComboBoxItem from the wnd
			CMapEditMod.ZoomComboBox zoomC = null;
			// Only the first ZOOM-group combo box is updated, so the toolbar shows the new
			// percentage. The scale factor itself is set on the component below.
			for (Enumeration en = wnd.getToolBarItems();
				en.hasMoreElements();
				) {
				CoreWnd.ToolbarCompInfo tbCmpInfo =
					(CoreWnd.ToolbarCompInfo) en.nextElement();
				if (tbCmpInfo
					.group
					.equals("ZOOM")
					&& tbCmpInfo.comp instanceof CMapEditMod.ZoomComboBox) {
					zoomC = (CMapEditMod.ZoomComboBox) tbCmpInfo.comp;
					zoomC.setZoomPercent(zoomPercent);
					break;
				}
			}
			// Now change the zoom on the CMap Content
			wnd
				.getCMapComponentInFocus()
				.setScaleFactor(newZoom / 100.0);
		}
	}

	/**
	 * Blocks until exactly one GetResourceReaderRepEvt arrives. A timeout of -1 is passed to the
	 * synchronizer.
	 */
	protected ResourceReader getResourceReader(ObjectId orgId, ObjectId projectId, ObjectId cmapResourceId, String cacheSubDir, CoreProgressDialog progressDlg) throws Exception {

		// post GetResourceReaderEvt
		EventSynchronizer evtSynchronizer = new EventSynchronizer(_core, this);
		evtSynchronizer.addEventToPost(
			new GetResourceReaderEvt(this, orgId, projectId, cmapResourceId, cacheSubDir,
			"guest", "guest",
		 progressDlg));
		evtSynchronizer.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		evtSynchronizer.setNrExpectedReplies(1);
		evtSynchronizer.setTimeout(-1); //how much secs to wait for rep evts to come, or args to change
		evtSynchronizer.go(0, 17);

		//get resource reader from sychronizer
		GetResourceReaderRepEvt getResRep = (GetResourceReaderRepEvt) evtSynchronizer.getReplyEvent();

		// A missing reply is turned into an exception. An exception carried by the reply is
		// rethrown, which also aborts the caller.
		if (getResRep == null) {
			throw new NullPointerException("CompareMod::getResourceReader:getResRep = null!");
		} else {
			if (getResRep._exception != null)
				throw getResRep._exception; // this also aborts
			else {
				return getResRep._resourceReader; //res reader

			}
		}
	}

	/**
		*	Open a Resource in a viewer window.
		**/
	protected void openResource(
		String resourceName,
		ObjectId orgId,
		ObjectId projectId,
		ObjectId cmapResourceId) {

		//     Create a CoreProgressDialog
                String args[]={resourceName};
		CoreProgressDialog progressDlg =
			new CoreProgressDialog(
				_i18N.getString("openResource"), 
				_i18N.getString("loadingResource",args),
				"",
				1,
				_sourceMapWnd,
				false);

		try {

			ResourceReader resReader =
				getResourceReader(
					orgId,
					projectId,
					cmapResourceId,
					"",
					progressDlg);

			//		     Create and post ShowResourceInWnd_ResReaderEvt.
			ShowResourceInWnd_ResReaderEvt showEvt = new ShowResourceInWnd_ResReaderEvt(this);

			showEvt.resReader = resReader;
			// The "FolderBrowser" view hint is passed along with the reader in the show event.
			showEvt.viewHints = "FolderBrowser";
			showEvt.progressReporter = progressDlg;

			_core.postModuleEvt(showEvt);
			// The dialog is disposed on both the success and failure paths.
			progressDlg.dispose();

		} catch (Exception exception) {
			exception.printStackTrace();
			progressDlg.dispose();
		}
	}

	/**
	 * Does nothing until a comparison has created the tool. It then clears the source marks and
	 * posts a deselect-all to the source window. The panel argument is not used.
	 */
	public void reset(ComparePanel comparePanel) {
		if (_cmapCompareTool != null) {
			_cmapCompareTool.markAllSourceMatches(false);

			postDeselectAllEntities();
		}
	}

	/**
	 * The value is copied into CompareOptions when the next comparison thread starts, and is not
	 * range-checked here.
	 */
	public void setWordMatchPct(int pct) {
		_wordMatchPct = pct;
	}

} // CompareMod
