/*
 * Records the edits made to each open concept map as a history of actions, replays that history,
 * and saves it as a separate part of the map resource. Map change events reach
 * handlecmapChangedEvt, which converts them to actions through MapHistoryStorableEventHandler and
 * appends or merges them into the map's MapHistory. Playback goes the other way, converting stored
 * actions back into map events that are posted to the core. Side-panel buttons call select methods
 * that build MapHistoryEvt requests, and handleMapHistoryEvt dispatches them by key and by the
 * map's state string. Per-map data lives in hashtables keyed by CMapComponent, so initialize must
 * run before any handler.
 */
package nlk.mapHistory;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosingEvt;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;

import nlk.base.ConceptMap;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.PartReader;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapAddResourceGroupEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapBigNodeChildrenModifiedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapConceptAddedEvt;
import nlk.event.cmap.CMapConceptSelectedEvt;
import nlk.event.cmap.CMapConnectionAddedEvt;
import nlk.event.cmap.CMapConnectionDirectionModifiedEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapLinkingPhraseAddedEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapReplaceVisibleMapRepEvt;
import nlk.event.cmap.CMapResourceGroupAddedEvt;
import nlk.event.cmap.CMapResourceLinkAddedEvt;
import nlk.event.cmap.CMapSaveMapPreEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapSetMapEditModeEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesSelectedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonActivatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelButtonDeactivatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.event.cmapSidePanel.CMapSidePanelHiddenEvt;
import nlk.event.cmapSidePanel.CMapSidePanelShownEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.PartReaderRegistrationEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.synCollab.CollaborationSessionMasterChangedEvt;
import nlk.event.synCollab.CollaborationStartedEvt;
import nlk.exception.resio.ResioXcp;
import nlk.profile.ProfileMod;
import nlk.profile.ProfilePanel;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.DeleteResourcePart;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.BigNodeAction;
import nlk.util.storableEvents.ConnectionDirectionModifiedAction;
import nlk.util.storableEvents.ControlPointAction;
import nlk.util.storableEvents.EntityAddedAction;
import nlk.util.storableEvents.EntityDeletedAction;
import nlk.util.storableEvents.EntityLayoutAction;
import nlk.util.storableEvents.EntityMergedAction;
import nlk.util.storableEvents.EntityModifiedAction;
import nlk.util.storableEvents.EntityReplacedAction;
import nlk.util.storableEvents.EntitySelectedAction;
import nlk.util.storableEvents.ReplaceCMapAction;

import us.quadenia.swing.SafeJFrame;

public class MapHistoryMod implements Module, PartWriter, PartReader {
	/**
	 * Map-level recorder states kept in _state: MAKING while recording, NO_MAKING when a history
	 * exists but recording is off, CLEAR with no history, and RUNNING during playback. Much of the
	 * code compares these with == rather than equals, so a state matches only when the stored
	 * value is one of these same string objects, as every put in this class does.
	 */
	public static String MAKING = "making";
	public static String NO_MAKING = "noMaking";
	public static String CLEAR = "clear";
	public static String RUNNING = "running";

	/**
	 * RECORDER_PART_NAME names the resource part this module reads and writes. The STATE_ values
	 * are button-panel states held in each job's _state and drawn by setSelected. "play", "pause"
	 * and "stop" also serve as MapHistoryEvt keys; because the select methods use equal string
	 * literals, Java's interning makes the == key checks in handleMapHistoryEvt match.
	 */
	public static final String RECORDER_PART_NAME = "MapHistory";
	public static final String STATE_PLAY = "play";
	public static final String STATE_RECORD = "rec";
	public static final String STATE_STOP = "stop";
	public static final String STATE_PAUSE = "pause";

	/**
	 * Settings keys read once in initialize; only the exact value "yes" turns either option on,
	 * and audit mode also forces automatic start. The profile panel writes the auto-start key back
	 * as "yes" or "no".
	 */
	public static final String AUTOSTART_CONFIG_KEY = "recorder.startAutomatically";
	public static final String AUDIT_MODE_CONFIG_KEY = "recorder.auditMode";
	private boolean _autoStart = false;
	private boolean _auditMode = false;
	//"composite" actions, ie actions that can be combined when successive events
	// with the same actionId are received (eg, during drag, or typing)
	public static Vector _compositeActions = new Vector();

	/////////////////////////////////////////////////////////////////////////////
	//
	//                        Module Information Methods
	//
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * After core has instantiated this module it will call initialize() to
	 * let the module perform any necessary pre-registration initialization. */
	public void initialize(core.base.Core core) {

		// Fails at once on a null core, because every later step stores or calls through it.
		if(core == null) {
			throw new java.lang.NullPointerException("core");
		}
		// Created here rather than at declaration, so any handler invoked before initialize finds
		// null tables. All but _resourceReaders are keyed by CMapComponent; _resourceReaders is
		// keyed by the ObjectId of the concept map, because readData only has the ConceptMap when
		// it stores a reader.
		_htMapHistories = new Hashtable(2);
		_CMapActual = new Hashtable(2);
		_state = new Hashtable(2);
		_MHJobs = new Hashtable(2);
		_resourceReaders = new Hashtable();

		// Save Core reference in class variable
		_core = core;
		_i18n = new I18N("nlk.mapHistory.encodings.MapHistoryMod");
		// The static _module reference lets getHistoryMod, the slider listener and other static or
		// inner code reach this instance; a second initialize replaces it.
		_actionHandler = new MapHistoryStorableEventHandler(this, _core);
		_module = this;
		//get the CMapSettings
		_cmapSettings = CMapSettings.getCMapSettings();

		// Determine whether recorder is enabled automatically
		String value =  (String)_cmapSettings.get(AUTOSTART_CONFIG_KEY);
		if (value != null && value.equals("yes")) {
			_autoStart = true;
		}
		//determine if using Audit Mode
		value = (String)_cmapSettings.get(AUDIT_MODE_CONFIG_KEY);
		if (value != null && value.equals("yes")) {
			_auditMode = true;
			_autoStart = true;
		}
		// initialize composite action types
		_compositeActions.add("103");
		_compositeActions.add("104");
		_compositeActions.add("201");
		_compositeActions.add("301");
		_compositeActions.add("607");
	}

	public void registerDSTypes() throws java.lang.Exception {
	}

	public void registerPopupTypes() throws java.lang.Exception {
	}

	public void addMenus() throws java.lang.Exception {
		// The menu label comes from I18N, while the menu path string below is fixed; that path
		// must stay identical here, in addEvtHandlers and in the spec tested by
		// handleMenuItemChosenEvents.
		core.base.MenuItemParams menuItemParams = new core.base.MenuItemParams (_i18n.getString("Make_History"), 2000, KeyEvent.VK_C);
		_core.addWndMenuItem(this, "CMapWnd", "Tools/Start CmapRecorder", menuItemParams);
	}

	public void addEvtHandlers() throws java.lang.Exception {
		// Handlers are bound by method-name strings, so renaming any handler method requires
		// changing the matching string here. All seven map change event types go to the single
		// handlecmapChangedEvt, which converts each one to an action with getActionFromEvent.
		_core.registerForWndEvt(this, "CMapWnd", new core.event.WndActivatedEvt(), this, "handleWndActivatedEvt", 17);
		_core.registerForWndEvt(this, "CMapWnd", new core.event.WndClosingEvt(), this, "handleWndClosingEvt", 5);
		_core.registerForWndMenuItemEvt(this,"CMapWnd", "Tools/Start CmapRecorder", new core.event.MenuItemChosenEvt(), this, "handleMenuItemChosenEvents", 17);
		_core.registerForModuleEvt(this, new nlk.event.cmapSidePanel.CMapSidePanelEvt(), this, "handleCMapSidePanelEvt", 17);
		_core.registerForModuleEvt(this, new nlk.event.cmap.CMapEntityAddedEvt(), this, "handlecmapChangedEvt", 5);
		_core.registerForModuleEvt(this, new nlk.event.cmap.CMapEntityModifiedEvt(), this, "handlecmapChangedEvt", 17);
		_core.registerForModuleEvt(this, new nlk.event.cmap.CMapEntityDeletedEvt(), this, "handlecmapChangedEvt", 17);
		_core.registerForModuleEvt(this, new nlk.event.cmap.CMapModifiedLayoutEvt(), this, "handlecmapChangedEvt", 17);
		_core.registerForModuleEvt(this, new nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt(), this, "handlecmapChangedEvt", 17);
		_core.registerForModuleEvt(this, new nlk.event.cmap.CMapConnectionDirectionModifiedEvt(), this, "handlecmapChangedEvt", 17);
		_core.registerForModuleEvt(this, new nlk.event.cmap.CMapNodesMergedEvt(), this, "handlecmapChangedEvt", 17);
		_core.registerForModuleEvt(this, new nlk.event.cmap.CMapSaveMapPreEvt(), this, "handleCMapSaveMapPreEvt", 5);
		_core.registerForModuleEvt(this, new MapHistoryEvt(), this, "handleMapHistoryEvt", 17);
		_core.registerForModuleEvt(this, new nlk.event.synCollab.CollaborationStartedEvt(), this, "handleCollaborationStarted", 17);
		_core.registerForModuleEvt(this, new nlk.event.synCollab.CollaborationSessionMasterChangedEvt(), this, "handleCollaborationSessionMasterChangedEvt", 17);
	}

	/**
	 * Removes all references to the closing window's map from the hash tables.
	 * @param event - WndClosingEvt
	 */
	public void handleWndClosingEvt(core.event.WndClosingEvt event){
		// Removes every table entry for the closing window's map component. When the window no
		// longer reports a focused component, the component last seen through activation is used
		// if this is that window. Before removal, playback is stopped unless audit mode is on or
		// the map is recording; selectStop acts on the currently tracked window, not necessarily
		// the one passed in.
		if (event._coreWnd != null) {
			if (event._coreWnd instanceof CMapWnd) {
				CMapWnd wnd = (CMapWnd)event._coreWnd;
				if (wnd != null) {
					CMapComponent cmc = wnd.getCMapComponentInFocus();
					// in some cases, the CMapComp is already freed,
					// but the wnd is still around, and the map hash is keyed by the CMapComp,
					// so for each hash, we need to determine the proper key object->CMapComp
					if (cmc == null){
						// determine if there is a pretty good guess we ought to go with
						if (wnd.equals(this._currentCMapWnd)){
							// our guess is that the currentCMapWnd, if any, is the wnd associated with the key
							cmc = this._currentCMap;
						} else {
							System.out.println("MapHistoryMod::::ERROR, null CMapComponent in handleWndClosing.");
						}

					}
					// If no component could be found, getState(null) makes the Hashtable throw
					// NullPointerException, which the catch below prints, so nothing is removed.
					try {
						String state = getState(cmc);
						if(!this._auditMode  && (state == null || !state.equals(MapHistoryMod.MAKING)))
							selectStop();
						if (this._htMapHistories != null)
							this._htMapHistories.remove(cmc);
						if (this._state != null)
							this._state.remove(cmc);
						if (this._CMapActual != null)
							this._CMapActual.remove(cmc);
						if (this._MHJobs != null)
							this._MHJobs.remove(cmc);
						if (this._resourceReaders != null)
							_resourceReaders.remove (cmc.getGraphicalConceptMapRef().getConceptMapRef().getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void addDSInstances() throws java.lang.Exception {
	}

	/**
	 * Registers this module with the resource manager as both writer and reader of
	 * "x-cmap/x-storable" resources. The reader registration asks only for the part named
	 * RECORDER_PART_NAME, which readData later receives in its session table. Posting failures are
	 * ignored without output.
	 */
	public void getFromCore() throws java.lang.Exception {
		//PartWriter
		nlk.event.resourceManager.PartWriterRegistrationEvt writerEvent =
				new nlk.event.resourceManager.PartWriterRegistrationEvt(this, "x-cmap/x-storable",
					"mapHistoryPartWriter", this, 0);
		try {
			_core.postModuleEvt(writerEvent);
		} catch (Exception ex) {
		}

		//PartReader
		java.util.Vector partNames = new java.util.Vector(1);
		partNames.add(RECORDER_PART_NAME);
		nlk.event.resourceManager.PartReaderRegistrationEvt readerEvent =
				new nlk.event.resourceManager.PartReaderRegistrationEvt(this, "x-cmap/x-storable",
					"mapHistoryPartReader", this, partNames, 0);
		try {
			_core.postModuleEvt(readerEvent);
		} catch (Exception ex) {
		}

	}

	/**
	 * Adds the auto-record checkbox panel to the general profile tab at grid row 2 and blocks
	 * until one AddProfilePanelRepEvt arrives or the synchronizer's timeout of 10 passes. A
	 * missing reply is turned into a NullPointerException so that it reaches the same catch and is
	 * printed; an exception carried inside the reply is printed but not rethrown.
	 */
	public void initCompleted() {
		// add ProfilePanel to tab
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(13, 13, 0, 13);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridy = 2;
		AddProfilePanelEvt addEvt = new AddProfilePanelEvt(_module, 
			new AutoRecordProfilePanel(), ProfileMod.GENERAL_PROFILE_TAB, constraints);
		try {
			// synchronize events... we don't want to proceed until the profile has been updated
			EventSynchronizer sync = new EventSynchronizer(_core, _module);
			sync.addEventToPost(addEvt);
			sync.addExpectedReplyEvent(new AddProfilePanelRepEvt());
			sync.setNrExpectedReplies(1);
			sync.setTimeout(10);
			sync.go(0L, 17);
			AddProfilePanelRepEvt repEvt = (AddProfilePanelRepEvt)sync.getReplyEvent();
			if (repEvt == null)
				throw new NullPointerException("AddProfilePanelRepEvt");
			if (repEvt._xcp != null)
				repEvt._xcp.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same name is placed in the module list of CMapSetMapEditModeEvt when playback makes the
	 * map read-only.
	 */
	public java.lang.String getName() {
		return "mapHistoryMod";
	}

	public java.lang.String getVersion()  {
		return _i18n.getString("v1");
	}

	public java.lang.String getDescription()  {
		return _i18n.getString("Generate_the_history_of_a_map_creation");
	}

	public boolean okToTerminate() {
		//if module can be terminated, return true
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup()  {
	}

	public java.lang.String getAuthorAddress()  {
		return "recorder@mail.example";
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	//                        Implementation Methods
	//
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * handle export current history to text file.
	 * @param evt MenuItemChosenEvt
	 */
	public void handleExportHistoryToFile(MenuItemChosenEvt evt) {
		// Exports the current map's history as a text file. Playback is flagged to stop, a save
		// dialog is shown, the name gets a ".txt" suffix when missing, an existing file needs
		// confirmation, and then the header row and every export string are written in order.
		// Nothing is written when there is no job or history, or when the dialog or the
		// confirmation is dismissed. When requested through handleMapHistoryEvt this runs on its
		// own thread.
		SysUtils.HandlePossibleJFileChooserBug();
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new HistoryFileFilter());
		// _currentCMapWnd must be set, since its resource name seeds the suggested file name.
		chooser.setSelectedFile(new File(_currentCMapWnd.getResourceInfo().getResourceName()));
		chooser.setDialogTitle(_i18n.getString("ExportDialogTitle"));
		// The job comes from the tracked current component, not from the window carried by evt,
		// which only supplies the dialog's parent frame.
		MapHistoryJob job = (MapHistoryJob)_MHJobs.get(_currentCMap);
		stop(job);
		try {
			if (job != null && job._mh != null) {
				int returnVal = chooser.showSaveDialog(((CoreWnd)evt.menuContainer).getDialogParentFrame());
				if (returnVal != JFileChooser.APPROVE_OPTION)
					return;
				String chosenPath = chooser.getSelectedFile().getAbsolutePath();
				// Example: choosing "steps" checks whether "steps.txt" exists, the same name
				// written below, while "steps.txt" is checked unchanged.
				if (new File(chosenPath.endsWith(".txt") ? chosenPath : chosenPath + ".txt").exists()) {
					int result = JOptionPane.showConfirmDialog(_currentCMap, _i18n.getString("OverWriteMsg"));
					if (result != JOptionPane.YES_OPTION)
						return;
				}

				//write the mappings out to a file chosen by the user
				try {
					String path = chooser.getSelectedFile().getAbsolutePath();
					// A ".txt" suffix is added when missing; the overwrite check above looks at
					// the name with that suffix.
					if (!path.endsWith(".txt"))
						path += ".txt";
					// FileWriter encodes with the platform default charset. Each export string is
					// written as is with no separator added, so any line breaks must already be
					// part of the header and of the strings.
					BufferedWriter writer = new BufferedWriter(new FileWriter(path));
					writer.flush();
					writer.write(MapHistory.getExportHeaderRow());
					ExtVector evVect = job._mh.getExportStrings();
					for (int i = 0; i < evVect.size(); i++) {
						String line = (String) evVect.elementAt(i);
						writer.write(line);
					}
					writer.close();
					JOptionPane.showMessageDialog(_currentCMap, _i18n.getString("exportComplete"), _i18n.getString("exportCompleteDlgTitle"), JOptionPane.PLAIN_MESSAGE);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Updates the jobs of the map involved in the collaboration
	 * @param event CollaborationStartedEvt
	 */
	public void handleCollaborationStarted(nlk.event.synCollab.CollaborationStartedEvt event) {
		// Marks every job whose map resource id equals the event's map id as collaborating. The
		// local client id from application settings decides the role: the session master keeps the
		// record button but loses the playback controls, while any other client stops an active
		// recording and loses every control. Jobs whose buttons were never built only get their
		// flags changed.
		System.out.println("MapHistoryMod::::!!!!!!!!!1CollaborationStartedEvt");
		java.util.Enumeration jobs = _MHJobs.elements();
		while(jobs.hasMoreElements()){
			MapHistoryJob job = (MapHistoryJob)jobs.nextElement();
			ObjectId resourceId = job._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
			if(resourceId.equals(event.getMapId())) {
				ObjectId id = (ObjectId)((CMapSettings)_core.getAppSettings()).get("client.id");
				job._isCollaborationRunning = true;
				if(id.equals(event.getSessionMasterId())) {
					job._isSessionMaster = true;
					if(job.changeStateButton != null) setPlayButtons(false, job);
				}
				else {
					if(job._recording) {
						MenuItemChosenEvt stopEvt = new MenuItemChosenEvt();
						// stopHistory only reads menuContainer, so a bare event carrying the job's
						// window is enough.
						stopEvt.menuContainer = job._window;
						stopHistory(stopEvt);
					}
					job._isSessionMaster = false;
					if(job.changeStateButton != null) setAllButtons(false, job);
				}
			}
		}
	}

	/**
	 * dynamic change session master (get Recorder part)
	 * @param event CollaborationSessionMasterChangedEvt
	 */
	public void handleCollaborationSessionMasterChangedEvt(CollaborationSessionMasterChangedEvt event) {
		// When the session master changes for a map, the client that becomes master reloads the
		// recorder part from the stored resource, passing a null reader so that readMapHistoryPart
		// requests a fresh one. A client that is not master stops recording if it was recording
		// and disables every control.
		System.out.println("MapHistoryMod::::>>CollaborationSessionMasterChangedEvt");
		java.util.Enumeration jobs = _MHJobs.elements();
		while(jobs.hasMoreElements()){
			MapHistoryJob job = (MapHistoryJob)jobs.nextElement();
			ObjectId resourceId = job._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
			if(resourceId.equals(event.getCmapResId())) {
				ObjectId id = (ObjectId)((CMapSettings)_core.getAppSettings()).get("client.id");
				if(id.equals(event.getSessionMasterId())) {
					job._isSessionMaster = true;
					MapHistory mh = this.readMapHistoryPart(job._cmc, null);
					System.out.println(mh);
					// With no stored part, the map is reset to CLEAR; if buttons exist, the
					// slider, the stop look and the CLEAR enabling are applied, and with auto
					// start selectChangeState then begins recording on the tracked current map.
					if(mh == null) {
						MenuItemChosenEvt menuItemChosenEvt = new MenuItemChosenEvt();
						menuItemChosenEvt.menuContainer = job._window;
						_state.put(job._cmc, CLEAR);
						if(job.changeStateButton != null) {
							setupSlider(job, 0);
							setSelected(STATE_STOP, job);
							enableButtons(job, CLEAR, false);
							if(this._autoStart)	selectChangeState();
						}

					}
					else {
						// Buttons are built now if the side panel never received them, since
						// setPlayButtons and setupSlider below use them.
						if(job.changeStateButton == null) {
							this.addMapHistoryButtonsToCMapSidePanel(job._sidePanel, (CMapWnd)job._window, job);
						}
						//set up the History data
						this.setupMapHistoryJob(job, mh, job._cmc);
						setPlayButtons(false, job);
						// Recording restarts when auto start is on, or when the stored recording
						// is not older than the map's last modification, as readMapHistoryPart
						// records in _hasUnrecordedChanges. setupMapHistoryJob leaves the map in
						// NO_MAKING or CLEAR, and selectChangeState starts recording from either.
						if(this._autoStart || !mh._hasUnrecordedChanges) {
							this.selectChangeState();
						}
						this.setupSlider(job, job._mh.getMaxStepNumber());
					}
				}
				else {
					if(job._recording) selectChangeState();
					setAllButtons(false, job);
				}
			}
		}
	}

	/**
	 * Disable all but the StopRecording button. (this is the case when an
	 * collaboration starts and the current user is not the session master)
	 *
	 * @param state boolean
	 */
	public void setPlayButtons(boolean state, MapHistoryJob job) {
		// Enables or disables every recorder control except the record toggle, so a collaboration
		// session master can still start and stop recording. All fields must already be built,
		// which callers check through changeStateButton.
		job.playButton.setEnabled(state);
		job.pauseButton.setEnabled(state);
		job.stopButton.setEnabled(state);
		job.velocity.setEnabled(state);
		job.goFirstButton.setEnabled(state);
		job.prevButton.setEnabled(state);
		job.nextButton.setEnabled(state);
		job.goLastButton.setEnabled(state);
		job.enterButton.setEnabled(state);
		job.goToStep.setEnabled(state);
		job.exportButton.setEnabled(state);
		job.clearButton.setEnabled(state);
		job._slider.setEnabled(state);
	}

	/**
	 * Disable all buttons, including the StopRecording button. (this is the case when an
	 * collaboration starts and the current user is not the session master)
	 *
	 * @param state boolean
	 */
	public void setAllButtons(boolean state, MapHistoryJob job) {
		// Same as setPlayButtons but including the record toggle. It is also applied again at the
		// end of setSelected and enableButtons, so later state changes cannot re-enable the
		// controls of a collaborator who is not session master.
		job.changeStateButton.setEnabled(state);
		job.playButton.setEnabled(state);
		job.pauseButton.setEnabled(state);
		job.stopButton.setEnabled(state);
		job.velocity.setEnabled(state);
		job.goFirstButton.setEnabled(state);
		job.prevButton.setEnabled(state);
		job.nextButton.setEnabled(state);
		job.goLastButton.setEnabled(state);
		job.enterButton.setEnabled(state);
		job.goToStep.setEnabled(state);
		job.exportButton.setEnabled(state);
		job.clearButton.setEnabled(state);
		job._slider.setEnabled(state);
	}

	/**
	 * Handle menu item chosen events
	 *
	 * @param event MenuItemChoseEvt
	 */
	public void handleMenuItemChosenEvents(core.event.MenuItemChosenEvt event) {
		// Only the "Tools/Start CmapRecorder" spec is handled. Trace: makeHistory passes the spec
		// on to startHistory, which creates an empty history, builds the buttons and sets CLEAR
		// when the side panel has no Map_History button yet, and changes nothing when the button
		// already exists. Either way, the side panel holding the recorder button is then expanded.
		CMapWnd wnd = (CMapWnd)event.menuContainer;
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		MapHistoryJob thisJob = (MapHistoryJob) _MHJobs.get(cmc);


		if (event.menuSpec.equalsIgnoreCase("Tools/Start CmapRecorder")) {
			makeHistory(event);
			((CMapWnd)event.menuContainer).getSidePanel().getSidePanelButton(_i18n.getString("Map_History")).expandParentSidePanel();
			return;
		}
	}

	/**
	 * Cancel reproduction (i.e. set map to original "Stop" state)
	 * @param event MenuItemChoseEvt
	 */
	public void cancelReproduction(core.event.MenuItemChosenEvt event) {
		// Ends playback by flagging the job to stop, waiting one second on the calling thread, and
		// then replacing the visible map with the ConceptMap that runHistory stored in _CMapActual
		// when playback began. The state then becomes NO_MAKING, which through enableButtons also
		// makes the map editable again, and the slider moves to the last step.
		System.out.println("MapHistoryMod:::: canceling playback");
		CMapComponent cmc = ((CMapWnd)event.menuContainer).getCMapComponentInFocus();
		MapHistoryJob thisJob = (MapHistoryJob) _MHJobs.get(cmc);
		stop(thisJob);
		nlk.event.cmap.CMapReplaceVisibleMapEvt evt = new nlk.event.cmap.CMapReplaceVisibleMapEvt(this);
		evt._cmapComp = cmc;
		evt._cmap = (ConceptMap)_CMapActual.get(cmc);
		try {
			Thread.sleep(1000);
			postMapHistoryEvt(evt, null, cmc, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		thisJob._recording = false;
		_state.put(cmc , NO_MAKING);

		enableButtons(thisJob , NO_MAKING , false);
		setSelected(STATE_STOP, thisJob);
		setupSlider(thisJob, thisJob._mh.getMaxStepNumber());
	}

	/**
	 * synchronized starthistory
	 * @param event MenuItemChosenEvt
	 */
	public synchronized void makeHistory(MenuItemChosenEvt event) {
		// Synchronized on the module, like runHistory, play and the select methods, so only one of
		// these transitions runs at a time; the lock is reentrant, so select methods that call
		// into here do not block themselves.
		startHistory((CMapWnd)event.menuContainer, event.menuSpec);
	}

	/**
	 * Start recording CMapWnd actions
	 * @param wnd CMapWnd
	 */
	public void startHistory(CMapWnd wnd) {
		// Public entry used to begin recording: a null menu spec selects the recording branch of
		// the private overload.
		startHistory(wnd, null);
	}

	/**
	 * Start recording CMapWnd actions
	 *
	 * @param wnd CMapWnd
	 * @param menuSpec String
	 */
	private void startHistory(CMapWnd wnd, String menuSpec){

		// The mode is chosen by menuSpec. With a null spec and the side panel's recorder button
		// present, recording starts: a history is created if needed and the state becomes MAKING.
		// With a spec and no button yet, an empty history and the buttons are set up in CLEAR
		// state. Other combinations do nothing. The job must already be registered for the
		// component, since its fields are written without a null check.
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		MapHistoryJob thisJob = (MapHistoryJob) _MHJobs.get(cmc);
		MapHistory currentHistory = (MapHistory) _htMapHistories.get(cmc);

		if(wnd.getSidePanel().getSidePanelButton(_i18n.getString("Map_History")) != null) {
			if (menuSpec == null) {
				try {
					if(currentHistory == null){
						currentHistory = new MapHistory();
						thisJob._mh = currentHistory;
						_htMapHistories.put(cmc, currentHistory);
					}
					// When the map was edited while not recording, a ReplaceCMapAction snapshot of
					// the present map is recorded first, so playback reaches the edited map before
					// the new actions. Example: with 5 stored actions and edits made afterwards,
					// starting recording stores the snapshot as action 6; if action 5 has id
					// "800", the snapshot replaces it instead.
					if (thisJob._mh._hasUnrecordedChanges) {
						ConceptMap cMap = cmc.getGraphicalConceptMapRef().getConceptMapRef();
						ReplaceCMapAction action = _actionHandler.handleStartRecording(cMap);

						boolean replaceLast = false;
						if (thisJob._mh.getLastAction() != null && thisJob._mh.getLastAction().getActionId().equalsIgnoreCase("800")) {
							replaceLast = true;
						}

						ModuleEvt evt = getEventFromAction(action, cmc);
						if (replaceLast) {
							currentHistory.changeLastAction(action, evt);
						}
						else {
							currentHistory.appendAction(action, evt);
						}
						thisJob._lastAction = action;
						thisJob._mh._hasUnrecordedChanges = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				thisJob._recording = true;
				_state.put(cmc, MAKING);
				// enableButtons runs before setSelected: it enables the whole panel for MAKING,
				// and setSelected(STATE_RECORD) then disables all playback controls, so reversing
				// the two calls would leave the playback buttons active while recording.
				enableButtons(thisJob, MAKING, true);
				setSelected(STATE_RECORD, thisJob);
				if (!thisJob._existHistory)
					thisJob._existHistory = true;
			}
		}
		else if (menuSpec != null)  {
			if(currentHistory == null){
				currentHistory = new MapHistory();
				thisJob._mh = currentHistory;
				_htMapHistories.put(cmc, currentHistory);
				// set the slider
				if(thisJob.changeStateButton == null)
					addMapHistoryButtonsToCMapSidePanel (thisJob._sidePanel, (CMapWnd)thisJob._window, thisJob);
			}

			_state.put(cmc, CLEAR);
			enableButtons(thisJob, CLEAR, true);
			setSelected(STATE_STOP, thisJob);
		}
	}

	/**
	 * Stop recording CMapWnd actions
	 *
	 * @param event MenuItemChosenEvt
	 */
	public void stopHistory(MenuItemChosenEvt event) {
		// Asks the map to finish any node text being edited and waits one second. Because
		// _recording is cleared only after the wait, a change event raised by ending that edit
		// within the second is still recorded.
		CMapComponent cmc = ((CMapWnd)event.menuContainer).getCMapComponentInFocus();
		CMapStopTextEditNodeEvt evt = null;
		
		try {
			evt = new CMapStopTextEditNodeEvt(this);
			evt._cmapComp = cmc;
			evt._ge = cmc.getGraphicalConceptMapRef();
			_core.postModuleEvt(evt);
			// give the text edit time to stop
			Thread.sleep(1000);
		} catch (Exception ex) {ex.printStackTrace();}	  

		MapHistoryJob thisJob = (MapHistoryJob) _MHJobs.get(cmc);
		if(thisJob != null) thisJob._recording = false;

		// NO_MAKING keeps the history but stops recording; enableButtons for that state re-enables
		// every playback control and keeps the map editable.
		_state.put(cmc, NO_MAKING);

		enableButtons(thisJob, NO_MAKING, false);
		setSelected(STATE_STOP, thisJob);
		// A collaboration session master keeps only the record toggle even after stopping.
		if(thisJob._isCollaborationRunning && thisJob._isSessionMaster) {
			setPlayButtons(false, thisJob);
		}

	}

	/**
	 * synchronized runhistory
	 * @param event MenuItemChosenEvt
	 */
	public synchronized void runHistory(MenuItemChosenEvt event) {
		// Enters playback for the window's component. The live ConceptMap is remembered in
		// _CMapActual for cancelReproduction, the job's index goes to 0, the state becomes
		// RUNNING, which makes the map read-only through enableButtons, and gofirstAction redraws
		// the map from the first stored action. Nothing happens when the component has no history,
		// and a failure while reading the map returns before any state changes.
		CMapComponent cmc = ((CMapWnd)event.menuContainer).getCMapComponentInFocus();
		MapHistoryJob thisJob = (MapHistoryJob) _MHJobs.get(cmc);
		MapHistory currentHistory;
		if (cmc != null && (currentHistory = (MapHistory) _htMapHistories.get(cmc)) != null) {
			MapHistory mhClone = null;
			ConceptMap cMap = null;
			try {
				cMap = cmc.getGraphicalConceptMapRef().getConceptMapRef();
				_CMapActual.put(cmc,cMap);
			}
			catch (Exception e) {
				return;
			}
			try{
				mhClone = (MapHistory)currentHistory.clone();
			}catch (Exception ex) {}

			currentHistory = (MapHistory) _htMapHistories.get(cmc);
			thisJob._cmc = cmc;
			thisJob._mh = currentHistory;
			thisJob._index = 0;
			MapHistory thisMapHistory = (MapHistory) _htMapHistories.get(cmc);
			if (thisMapHistory != null) {
				thisJob._recording = false;
				_state.put(cmc, RUNNING);
				enableButtons(thisJob, RUNNING, false);
				setSelected(STATE_PAUSE, thisJob);
				gofirstAction(thisJob);
				return;
			}
			_state.put(cmc, RUNNING);
			enableButtons(thisJob, RUNNING, false);
			setSelected(STATE_PAUSE, thisJob);
			gofirstAction(thisJob);
		}
	}

	/**
	 * Set selected state
	 * @param State String
	 */
	private void setSelected(String State, MapHistoryJob thisJob) {
		// Redraws the panel for one of the STATE_ values and stores it in the job. A request equal
		// to the stored state returns at once, so a repeated call does not re-apply enabling;
		// enableButtons is the method that always rewrites every control. An unknown value clears
		// the stored state without changing any control.
		if (thisJob._state != null && thisJob._state.equals(State))return;

		if (State.equalsIgnoreCase(STATE_STOP)) {
			thisJob._statusArea.setText(_i18n.getString("status:Stop"));
			thisJob.playButton.setIcon(thisJob.iconPlay_PLAY_NORMAL);
			thisJob.playButton.setRolloverIcon(thisJob.iconPlay_PLAY_NORMAL_rollOver);
			thisJob.pauseButton.setIcon(thisJob.iconPlay_PAUSE_NORMAL);
			thisJob.pauseButton.setRolloverIcon(thisJob.iconPlay_PAUSE_NORMAL_rollOver);
			thisJob.changeStateButton.setIcon(thisJob.iconRecord_REC);
			thisJob.changeStateButton.setRolloverIcon(thisJob.iconRecord_REC_rollOver);
			thisJob.pauseButton.setEnabled(false);
			thisJob.stopButton.setEnabled(false);
			thisJob.changeStateButton.setEnabled(true);
			thisJob._slider.setEnabled(true);
			// Play stays disabled while the map is CLEAR because there is nothing to replay; the
			// == check relies on _state holding the CLEAR constant itself.
			if (getState(thisJob._cmc) == CLEAR) {
				thisJob.playButton.setEnabled(false);
			}
			else thisJob.playButton.setEnabled(true);
			thisJob._state = STATE_STOP;
		}
		else if (State.equalsIgnoreCase(STATE_RECORD)) {
			thisJob._statusArea.setText(_i18n.getString("status:Rec"));
			thisJob.changeStateButton.setIcon(thisJob.iconRecord_STOP);
			thisJob.changeStateButton.setRolloverIcon(thisJob.iconRecord_STOP_rollOver);
			thisJob.changeStateButton.setEnabled(true);
			thisJob.playButton.setEnabled(false);
			thisJob.pauseButton.setEnabled(false);
			thisJob.stopButton.setEnabled(false);
			thisJob.velocity.setEnabled(false);
			thisJob.goFirstButton.setEnabled(false);
			thisJob.prevButton.setEnabled(false);
			thisJob.nextButton.setEnabled(false);
			thisJob.goLastButton.setEnabled(false);
			thisJob.enterButton.setEnabled(false);
			thisJob.goToStep.setEnabled(false);
			thisJob.exportButton.setEnabled(false);
			thisJob.clearButton.setEnabled(false);
			thisJob._slider.setEnabled(false);
			thisJob._state = STATE_RECORD;
		}
		else if (State.equalsIgnoreCase(STATE_PAUSE)) {
			thisJob._statusArea.setText(_i18n.getString("status:Pause"));
			thisJob.pauseButton.setIcon(thisJob.iconPlay_PAUSE_SELECTED);
			thisJob.pauseButton.setRolloverIcon(thisJob.iconPlay_PAUSE_SELECTED_rollOver);
			thisJob.playButton.setIcon(thisJob.iconPlay_PLAY_NORMAL);
			thisJob.playButton.setRolloverIcon(thisJob.iconPlay_PLAY_NORMAL_rollOver);
			thisJob.changeStateButton.setIcon(thisJob.iconRecord_PAUSE);
			thisJob.changeStateButton.setRolloverIcon(thisJob.iconRecord_PAUSE_rollover);
			thisJob.stopButton.setEnabled(true);
			thisJob.changeStateButton.setEnabled(false);
			thisJob.pauseButton.setEnabled(true);
			thisJob.playButton.setEnabled(true);
			thisJob._state = STATE_PAUSE;
		}
		else if (State.equalsIgnoreCase(STATE_PLAY)) {
			thisJob._statusArea.setText(_i18n.getString("status:Play"));
			thisJob.playButton.setIcon(thisJob.iconPlay_PLAY_SELECTED);
			thisJob.playButton.setRolloverIcon(thisJob.iconPlay_PLAY_SELECTED_rollOver);
			thisJob.changeStateButton.setIcon(thisJob.iconRecord_PAUSE);
			thisJob.changeStateButton.setRolloverIcon(thisJob.iconRecord_PAUSE_rollover);
			thisJob.pauseButton.setIcon(thisJob.iconPlay_PAUSE_NORMAL);
			thisJob.pauseButton.setRolloverIcon(thisJob.iconPlay_PAUSE_NORMAL_rollOver);
			thisJob.stopButton.setEnabled(true);
			thisJob.changeStateButton.setEnabled(false);
			thisJob.pauseButton.setEnabled(true);
			thisJob.playButton.setEnabled(true);
			thisJob._state = STATE_PLAY;
		}
		else thisJob._state = null;
		// if its in collaboration and client is not session master, disable all buttons
		if(thisJob._isCollaborationRunning && !thisJob._isSessionMaster) {
			setAllButtons(false, thisJob);
		}
	}

	/**
	 * Lets only digits and editing keys through
	 * @param e KeyEvent
	 */
	private void handleKey(KeyEvent e) {
		// Filters keystrokes for the numeric fields: anything with a modifier is consumed, editing
		// keys pass, and any other non-digit character is consumed. The same filter handles
		// pressed and released events, whose key character is undefined for keys such as the
		// arrows, so those are consumed too. Example: typing "12a" leaves "12".
		if (e.getModifiers() != 0) {
			e.consume();
			return;
		}
		else if ((e.getKeyChar() == KeyEvent.VK_BACK_SPACE)
				 || e.getKeyChar() == KeyEvent.VK_DELETE
				 || e.getKeyChar() == KeyEvent.VK_CLEAR
				 || e.getKeyChar() == KeyEvent.VK_ENTER
				 || e.getKeyChar() == KeyEvent.VK_TAB
				 || e.getKeyChar() == KeyEvent.VK_ESCAPE) {
			// editing keys pass through
		}
		else if (!Character.isDigit(e.getKeyChar())) {
			e.consume();
		}
	}


	/**
	 * Set up all the buttons
	 */
	private void setupButtons(MapHistoryJob thisJob){
		// set the icons for the actions

		try {
			// All icons load inside one try, so a missing image leaves its field and every later
			// icon field null. The side-panel handler compares these fields by identity, which
			// only works while each field still holds the icon that was set on the button.
			thisJob.iconSPOpen_CLEAR = ImageLoader.getImageAsImageIcon(this,  "recorderOffOpen.gif");
			thisJob.iconSPClosed_CLEAR = ImageLoader.getImageAsImageIcon(this,  "recorderOffClosed.gif");

			thisJob.iconSPOpen_RECORDING = ImageLoader.getImageAsImageIcon(this,  "recordingOpen.gif");
			thisJob.iconSPClosed_RECORDING = ImageLoader.getImageAsImageIcon(this,  "recordingClosed.gif");
			thisJob.iconSPClosed_PLAYING = ImageLoader.getImageAsImageIcon(this,  "playingClosed.gif");
			thisJob.iconSPOpen_PLAYING = ImageLoader.getImageAsImageIcon(this,  "playingOpen.gif");

			thisJob.iconSPClosed_STOPED = ImageLoader.getImageAsImageIcon(this,  "stopClosed.gif");
			thisJob.iconSPOpen_STOPED = ImageLoader.getImageAsImageIcon(this,  "stopOpen.gif");

			thisJob.iconRecord_REC = ImageLoader.getImageAsImageIcon(this,  "record.gif");
			thisJob.iconRecord_REC_rollOver = ImageLoader.getImageAsImageIcon(this,  "recordRollover.gif");
			thisJob.iconRecord_STOP = ImageLoader.getImageAsImageIcon(this,  "recording.gif");
			thisJob.iconRecord_STOP_rollOver = ImageLoader.getImageAsImageIcon(this,  "recordingRollover.gif");

			thisJob.iconRecord_PAUSE = ImageLoader.getImageAsImageIcon(this,  "pause.gif");
			thisJob.iconRecord_PAUSE_rollover = ImageLoader.getImageAsImageIcon(this,  "pauseRollover.gif");

			thisJob.iconPlay_PLAY_NORMAL = ImageLoader.getImageAsImageIcon(this,  "play.gif");
			thisJob.iconPlay_PLAY_NORMAL_rollOver = ImageLoader.getImageAsImageIcon(this,  "playRollover.gif");
			thisJob.iconPlay_PAUSE_NORMAL = ImageLoader.getImageAsImageIcon(this,  "pause.gif");
			thisJob.iconPlay_PAUSE_NORMAL_rollOver = ImageLoader.getImageAsImageIcon(this,  "pauseRollover.gif");
			thisJob.iconPlay_STOP_NORMAL = ImageLoader.getImageAsImageIcon(this,  "stop.gif");
			thisJob.iconPlay_STOP_NORMAL_rollOver = ImageLoader.getImageAsImageIcon(this,  "stopRollover.gif");
			thisJob.iconPlay_PLAY_SELECTED = ImageLoader.getImageAsImageIcon(this,  "playing.gif");
			thisJob.iconPlay_PLAY_SELECTED_rollOver = ImageLoader.getImageAsImageIcon(this,  "playingRollover.gif");
			thisJob.iconPlay_PAUSE_SELECTED = ImageLoader.getImageAsImageIcon(this,  "pausing.gif");
			thisJob.iconPlay_PAUSE_SELECTED_rollOver = ImageLoader.getImageAsImageIcon(this,  "pausingRollover.gif");

		} catch (Exception ex1) {
			ex1.printStackTrace();
		}

		// Each button tries its icon pair and, when an image cannot be found, falls back to a
		// plain text button with a short symbol label; both variants get the same action listener
		// from buildButton.
		try {
			thisJob.changeStateButton = buildButton(
					ImageLoader.getImageAsImageIcon(this,  "record.gif"),
					ImageLoader.getImageAsImageIcon(this,  "recordRollover.gif"),
					_i18n.getString("change_Mode")
			);
		} catch (ImageNotFoundXcp ex2) {
			ex2.printStackTrace();
			thisJob.changeStateButton = buildButton(" (o)");
		}
		thisJob._statusArea = new javax.swing.JLabel();
		thisJob.stepsRecorded = new javax.swing.JLabel();

		try {
			thisJob.stopButton = buildButton(
					ImageLoader.getImageAsImageIcon(this,  "stop.gif"),
					ImageLoader.getImageAsImageIcon(this,  "stopRollover.gif"),
					_i18n.getString("stop")
			);
		} catch (ImageNotFoundXcp ex3) {
			ex3.printStackTrace();
			thisJob.stopButton = buildButton("off");
		}

		try {
			thisJob.playButton = buildButton(
					ImageLoader.getImageAsImageIcon(this,  "play.gif"),
					ImageLoader.getImageAsImageIcon(this,  "playRollover.gif"),
					_i18n.getString("play")
			);
		} catch (ImageNotFoundXcp ex4) {
			ex4.printStackTrace();
			thisJob.playButton = buildButton(">");
		}

		try {
			thisJob.pauseButton = buildButton(
					ImageLoader.getImageAsImageIcon(this,  "pause.gif"),
					ImageLoader.getImageAsImageIcon(this,  "pauseRollover.gif"),
					_i18n.getString("pause")
			);
		} catch (ImageNotFoundXcp ex5) {
			ex5.printStackTrace();
			thisJob.pauseButton = buildButton("||");
		}

		try {
			thisJob.goFirstButton = buildButton(
					ImageLoader.getImageAsImageIcon(this,  "gofirst.gif"),
					ImageLoader.getImageAsImageIcon(this,  "gofirstRollover.gif"),
					_i18n.getString("gofirst")
			);
		} catch (ImageNotFoundXcp ex6) {
			ex6.printStackTrace();
			thisJob.goFirstButton = buildButton("|<");
		}

		try {
			thisJob.goLastButton = buildButton(
					ImageLoader.getImageAsImageIcon(this,  "goLast.gif"),
					ImageLoader.getImageAsImageIcon(this,  "golastRollover.gif"),
					_i18n.getString("GotoLast")
			);
		} catch (ImageNotFoundXcp ex7) {
			ex7.printStackTrace();
			thisJob.goLastButton = buildButton(">|");
		}

		try {
			thisJob.prevButton = buildButton(
					ImageLoader.getImageAsImageIcon(this,  "back.gif"),
					ImageLoader.getImageAsImageIcon(this,  "backRollover.gif"),
					_i18n.getString("previous")
			);
		} catch (ImageNotFoundXcp ex8) {
			ex8.printStackTrace();
			thisJob.prevButton = buildButton("<<");
		}

		try {
			thisJob.nextButton = buildButton(
					ImageLoader.getImageAsImageIcon(this,  "forward.gif"),
					ImageLoader.getImageAsImageIcon(this,  "forwardRollover.gif"),
					_i18n.getString("next")
			);
		} catch (ImageNotFoundXcp ex9) {
			ex9.printStackTrace();
			thisJob.nextButton = buildButton(">>");
		}

		try {
			thisJob.velLabel = new JLabel(_i18n.getString("vel"));
			thisJob.velocity = new JComboBox();
			KeyListener keylistener = new KeyListener() {
				public void keyTyped(KeyEvent e) {
					handleKey(e);
				}
				public void keyPressed(KeyEvent e) {
					handleKey(e);
				}
				public void keyReleased(KeyEvent e) {
					handleKey(e);
				}
			};
			// The frame-delay box is editable, so its editor text field gets the same digit-only
			// filter as the go-to field, keeping a typed delay a non-negative integer.
			JTextField tf = (JTextField) thisJob.velocity.getEditor().getEditorComponent();
			tf.addKeyListener(keylistener);
			Dimension dim = new Dimension(50, 22);
			thisJob.velocity.setBackground(new Color(255, 36, 83));
			thisJob.velocity.setSize(new Dimension(dim));
			thisJob.velocity.setPreferredSize(new Dimension(dim));
			thisJob.velocity.setMaximumSize(new Dimension(dim));
			thisJob.velocity.setMinimumSize(new Dimension(dim));
			thisJob.velocity.setSize(new Dimension(dim));
			thisJob.velocity.setForeground(new Color(255, 0, 0));
			thisJob.velocity.setEditable(true);

			// Adds the choices "1" through "4", which getPlaybackRateMillis counts as seconds; for
			// example "3" becomes a 3000 ms pause between steps.
			for (Integer i = new Integer(1); i.intValue() < 5; i = new Integer(i.intValue() + 1)) {
				thisJob.velocity.addItem(i.toString());
			}
		} catch (Exception ex11) {
			ex11.printStackTrace();
		}

		// Text-only buttons for go, export and clear; the go-to field is fixed at 28 by 22 pixels,
		// and numOfSteps shows "0" until setupSlider fills in the real count.
		thisJob.enterButton = buildButton(_i18n.getString("go"));
		thisJob.enterButton.setBackground(Color.white);
		thisJob.exportButton = buildButton(_i18n.getString("ExporttoTabbedText"));
		thisJob.clearButton = buildButton(_i18n.getString("Clear"));
		thisJob.goToStep = new javax.swing.JTextField();

		Dimension dim = new Dimension(28, 22);
		thisJob.goToStep.setPreferredSize(new Dimension(dim));
		thisJob.goToStep.setMinimumSize(new Dimension(dim));
		thisJob.goToStep.setMaximumSize(new Dimension(dim));
		thisJob.numOfSteps = new JLabel("0");

		// These initial enables are provisional; enableButtons and setSelected set the real
		// enabling once the panel has been added to the side panel.
		thisJob.goFirstButton.setEnabled(true);
		thisJob.stopButton.setEnabled(true);
		thisJob.playButton.setEnabled(true);
		thisJob.nextButton.setEnabled(true);
		thisJob.prevButton.setEnabled(true);
		thisJob.changeStateButton.setEnabled(true);
		thisJob.goLastButton.setEnabled(true);
	}

	/**
	 * Set Buttons
	 *
	 * @param disable boolean
	 */
	public void enableButtons(MapHistoryJob thisJob, String State, boolean disable) {
		// Applies the enabling, the record-button icon, the side-panel icon and the status text
		// for a map-level state. CLEAR allows only recording; NO_MAKING and MAKING enable
		// everything; RUNNING disables recording and clearing while keeping playback and export.
		// The side-panel icon variant follows whether the panel is expanded. States are compared
		// with ==, so only the class constants match.
		if(State == CLEAR) {
			boolean enable = true;
			thisJob.changeStateButton.setEnabled(enable);
			thisJob.stepsRecorded.setEnabled(enable);
			thisJob._statusArea.setEnabled(enable);
			thisJob._recordLabel.setEnabled(enable);
			thisJob.numOfStepInRecording.setEnabled(enable);
			thisJob.playButton.setEnabled(!enable);
			thisJob.pauseButton.setEnabled(!enable);
			thisJob.stopButton.setEnabled(!enable);
			thisJob.velocity.setEnabled(!enable);
			thisJob.goFirstButton.setEnabled(!enable);
			thisJob.prevButton.setEnabled(!enable);
			thisJob.nextButton.setEnabled(!enable);
			thisJob.goLastButton.setEnabled(!enable);
			thisJob.enterButton.setEnabled(!enable);
			thisJob.goToStep.setEnabled(!enable);
			thisJob.clearButton.setEnabled(false);
			thisJob.exportButton.setEnabled(false);

			thisJob.changeStateButton.setIcon(thisJob.iconRecord_REC);
			thisJob.changeStateButton.setRolloverIcon(thisJob.iconRecord_REC_rollOver);
			if(thisJob._sidePanel.isExpanded()) {
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(thisJob.iconSPOpen_CLEAR);
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(thisJob.iconSPOpen_CLEAR);
			}
			else {
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(thisJob.iconSPClosed_CLEAR);
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(thisJob.iconSPClosed_CLEAR);
			}
			thisJob.stepsRecorded.setText(_i18n.getString("stepsRecorded:clear"));
			thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonTipText(_i18n.getString("CMapRecorder"));
		}
		else if(State == NO_MAKING) {
			boolean enable = true;
			thisJob.changeStateButton.setEnabled(enable);
			thisJob.stepsRecorded.setEnabled(enable);
			thisJob._statusArea.setEnabled(enable);
			thisJob._recordLabel.setEnabled(enable);
			thisJob.numOfStepInRecording.setEnabled(enable);
			thisJob.playButton.setEnabled(enable);
			thisJob.pauseButton.setEnabled(enable);
			thisJob.stopButton.setEnabled(enable);
			thisJob.velocity.setEnabled(enable);
			thisJob.goFirstButton.setEnabled(enable);
			thisJob.prevButton.setEnabled(enable);
			thisJob.nextButton.setEnabled(enable);
			thisJob.goLastButton.setEnabled(enable);
			thisJob.enterButton.setEnabled(enable);
			thisJob.goToStep.setEnabled(enable);
			thisJob.clearButton.setEnabled(true);
			thisJob.exportButton.setEnabled(true);
			thisJob.changeStateButton.setIcon(thisJob.iconRecord_REC);
			thisJob.changeStateButton.setRolloverIcon(thisJob.iconRecord_REC_rollOver);
			if(thisJob._sidePanel.isExpanded()) {
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(thisJob.iconSPOpen_STOPED);
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(thisJob.iconSPOpen_STOPED);
			}
			else {
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(thisJob.iconSPClosed_STOPED);
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(thisJob.iconSPClosed_STOPED);
			}
			thisJob.stepsRecorded.setText(_i18n.getString("stepsRecorded:stop"));
			thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonTipText(_i18n.getString("CMapRecorder"));
		}
		else if(State == MAKING) {
			boolean enable = true;
			thisJob.changeStateButton.setEnabled(enable);
			thisJob.stepsRecorded.setEnabled(enable);
			thisJob._statusArea.setEnabled(enable);
			thisJob._recordLabel.setEnabled(enable);
			thisJob.numOfStepInRecording.setEnabled(enable);
			thisJob.playButton.setEnabled(enable);
			thisJob.pauseButton.setEnabled(enable);
			thisJob.stopButton.setEnabled(enable);
			thisJob.velocity.setEnabled(enable);
			thisJob.goFirstButton.setEnabled(enable);
			thisJob.prevButton.setEnabled(enable);
			thisJob.nextButton.setEnabled(enable);
			thisJob.goLastButton.setEnabled(enable);
			thisJob.enterButton.setEnabled(enable);
			thisJob.goToStep.setEnabled(enable);
			thisJob.clearButton.setEnabled(true);
			thisJob.exportButton.setEnabled(true);
			thisJob.changeStateButton.setIcon(thisJob.iconRecord_STOP);
			thisJob.changeStateButton.setRolloverIcon(thisJob.iconRecord_STOP_rollOver);
			if(thisJob._sidePanel.isExpanded()) {
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(thisJob.iconSPOpen_RECORDING);
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(thisJob.iconSPOpen_RECORDING);
			}
			else {
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(thisJob.iconSPClosed_RECORDING);
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(thisJob.iconSPClosed_RECORDING);
			}
			thisJob.stepsRecorded.setText(_i18n.getString("stepsRecorded:rec"));
			thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonTipText(_i18n.getString("CMapRecorder"));
		}
		else if(State == RUNNING) {
			boolean enable = false;
			thisJob.changeStateButton.setEnabled(enable);
			thisJob.stepsRecorded.setEnabled(enable);
			thisJob._statusArea.setEnabled(enable);
			thisJob._recordLabel.setEnabled(enable);
			thisJob.numOfStepInRecording.setEnabled(enable);
			thisJob.playButton.setEnabled(!enable);
			thisJob.pauseButton.setEnabled(!enable);
			thisJob.stopButton.setEnabled(!enable);
			thisJob.velocity.setEnabled(!enable);
			thisJob.goFirstButton.setEnabled(!enable);
			thisJob.prevButton.setEnabled(!enable);
			thisJob.nextButton.setEnabled(!enable);
			thisJob.goLastButton.setEnabled(!enable);
			thisJob.enterButton.setEnabled(!enable);
			thisJob.goToStep.setEnabled(!enable);
			thisJob.clearButton.setEnabled(false);
			thisJob.exportButton.setEnabled(true);
			thisJob.changeStateButton.setIcon(thisJob.iconRecord_PAUSE);
			thisJob.changeStateButton.setRolloverIcon(thisJob.iconRecord_PAUSE_rollover);
			if(thisJob._sidePanel.isExpanded()) {
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(thisJob.iconSPOpen_PLAYING);
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(thisJob.iconSPOpen_PLAYING);
			}
			else {
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(thisJob.iconSPClosed_PLAYING);
				thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(thisJob.iconSPClosed_PLAYING);
			}
			thisJob.stepsRecorded.setText(_i18n.getString("stepsRecorded:play"));
			thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonTipText(_i18n.getString("CMapRecorder"));
		}
		// The map is editable in CLEAR, MAKING and NO_MAKING and read-only otherwise, which
		// includes RUNNING and any unknown state; a null State throws here.
		boolean enable = State.equals(CLEAR)||State.equals(MAKING)||State.equals(NO_MAKING)?true:false;
		if(enable)setMapEditMode(thisJob._cmc, true);
		else setMapEditMode(thisJob._cmc, false);
		// if its in collaboration and client is not session master, disable all buttons
		if(thisJob._isCollaborationRunning && !thisJob._isSessionMaster) {
			// For a collaborator who is not master, everything is disabled again and the label
			// shows the clear text regardless of the state drawn above.
			setAllButtons(false, thisJob);
			thisJob.stepsRecorded.setText(_i18n.getString("stepsRecorded:clear"));
			thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonTipText(_i18n.getString("CMapRecorder"));
		}

	}

	/**
	 * Handles sidePanel events
	 * @param e CMapSidePanelEvt
	 */
	public void handleCMapSidePanelEvt(CMapSidePanelEvt e) {
		// Keeps the recorder's side-panel icon and slider in step with the side panel. Activating
		// or deactivating the Map_History button swaps between the open and closed icon variants
		// of the current state, and deactivation also cancels running playback. Hiding shows
		// closed icons, showing refreshes the slider, and panel creation builds and registers the
		// job for the window's map. Exceptions are printed and ignored.
		MapHistoryJob thisJob;
		_MHJobs = _MHJobs == null ? new java.util.Hashtable() : _MHJobs;

		if(e.getOwnerCMapWnd() == null) return;
		try {
			// the first time a CMapWnd is entered there may be no map component yet
			if(e.getOwnerCMapWnd().getCMapComponentInFocus() == null) {
				return;
			}
			thisJob = (MapHistoryJob)_MHJobs.get(e.getOwnerCMapWnd().getCMapComponentInFocus());

			if (e instanceof nlk.event.cmapSidePanel.CMapSidePanelButtonActivatedEvt) {
				CMapSidePanelButtonActivatedEvt recorderSPActivated = (CMapSidePanelButtonActivatedEvt)e;
				if(thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")) != null) {
					if (recorderSPActivated.getActivatedCMapSidePanelButton() == thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History"))) {
						ImageIcon icon = thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).getSideButtonNormalIcon();
						// Icons are matched by identity, which works because the side button's
						// icons are only ever set from these job fields.
						if (thisJob.iconSPClosed_CLEAR == icon) {
							thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(thisJob.iconSPOpen_CLEAR);
							thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(thisJob.iconSPOpen_CLEAR);
						}
						else if (thisJob.iconSPClosed_STOPED == icon) {
							thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(thisJob.iconSPOpen_STOPED);
							thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(thisJob.iconSPOpen_STOPED);
						}
						else if (thisJob.iconSPClosed_RECORDING == icon) {
							thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(thisJob.iconSPOpen_RECORDING);
							thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(thisJob.iconSPOpen_RECORDING);
						}
						else if (thisJob.iconSPClosed_PLAYING == icon) {
							thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(thisJob.iconSPOpen_PLAYING);
							thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(thisJob.iconSPOpen_PLAYING);
						}
						// The slider is moved to the step that holds the job's current action
						// index.
						int step = thisJob._mh.getStepNumberForActionIndex(thisJob._index);
						setupSlider(thisJob, step);
					}
				}
				else return;
			}
			else if (e instanceof CMapSidePanelButtonDeactivatedEvt) {
				if(thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")) == null) return;
				// cancel reproduction if is playing
				if(this.getState(thisJob._cmc).equalsIgnoreCase(MapHistoryMod.RUNNING)) {
					this.stop(thisJob);
					MenuItemChosenEvt me = new MenuItemChosenEvt();
					me.menuContainer = ((CMapSidePanelEvt)(e)).getOwnerCMapWnd();
					me.menuSpec = (_i18n.getString("Tools/History/Cancel_Reproduction"));
					this.cancelReproduction(me);
				}
				ImageIcon icon = thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).getSideButtonNormalIcon();
				if (icon == thisJob.iconSPOpen_CLEAR) {
					ImageIcon closed = thisJob.iconSPClosed_CLEAR;
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(closed);
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(closed);
				}
				else if (icon == thisJob.iconSPOpen_STOPED) {
					ImageIcon closed = thisJob.iconSPClosed_STOPED;
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(closed);
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(closed);
				}
				else if (icon == thisJob.iconSPOpen_RECORDING) {
					ImageIcon closed = thisJob.iconSPClosed_RECORDING;
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(closed);
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(closed);
				}
				else if (icon == thisJob.iconSPOpen_PLAYING) {
					ImageIcon closed = thisJob.iconSPClosed_PLAYING;
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(closed);
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(closed);
				}
				int step = thisJob._mh.getStepNumberForActionIndex(thisJob._index);
				setupSlider(thisJob, step);

			}
			else if (e instanceof CMapSidePanelCreatedEvt) {
				// On creation, handlCMapWndOpen builds a job, loading any recorder part whose
				// reader readData cached, and also makes this window the tracked current one. If
				// focus was lost meanwhile, every table entry for the component is dropped. A map
				// without history, when auto start is off, only gets its job registered; its
				// buttons are built later when recording is started from the Tools menu or by a
				// master change.
				CMapComponent cmc = e.getOwnerCMapWnd().getCMapComponentInFocus();
				ObjectId key = cmc.getGraphicalConceptMapRef().getConceptMapRef().getId();
				MapHistoryJob job = this.handlCMapWndOpen(e);
				if(e.getOwnerCMapWnd().getCMapComponentInFocus() == null) {
					if (this._htMapHistories != null)
						this._htMapHistories.remove(cmc);
					if (this._state != null)
						this._state.remove(cmc);
					if (this._CMapActual != null)
						this._CMapActual.remove(cmc);
					if (this._MHJobs != null)
						this._MHJobs.remove(cmc);
					if (this._resourceReaders != null)
						_resourceReaders.remove (key);
					return;
				}
				if(job._mh == null && _MHJobs.get(cmc)==null && !this._autoStart) {
					_MHJobs.put(cmc, job);
					return;
				}
				// CMapSidePanel wasn't loaded, this is how we finally can put values to _MH hashtables
				_MHJobs.put(cmc, job);
				// Example with auto start and a stored history of 12 actions: setupMapHistoryJob
				// has set NO_MAKING, the buttons are added here, and selectChangeState, acting on
				// the current component that handlCMapWndOpen just set, finds NO_MAKING and starts
				// recording.
				addMapHistoryButtonsToCMapSidePanel(job._sidePanel, (CMapWnd)job._window, job);
				if (this._autoStart && !job._state.equals(STATE_RECORD))
					this.selectChangeState();
				// to enable buttons
				if (job._state.equals(STATE_RECORD))
					setSelected(MapHistoryMod.STATE_RECORD, job);
				else
					setSelected(MapHistoryMod.STATE_STOP, job);
				// changing icons
				if(!e.getCMapSidePanel().isExpanded())  {
					// For a collapsed panel, any open icon variant still shown is replaced by its
					// closed counterpart.
					if(job._sidePanel.getSidePanelButton(_i18n.getString("Map_History")) == null) return;
					ImageIcon icon = job._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).getSideButtonNormalIcon();
					if (icon == job.iconSPOpen_CLEAR) {
						ImageIcon closed = job.iconSPClosed_CLEAR;
						job._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(closed);
						job._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(closed);
						return;
					}
					else if (icon == job.iconSPOpen_STOPED) {
						ImageIcon closed = job.iconSPClosed_STOPED;
						job._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(closed);
						job._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(closed);
						return;
					}
					else if (icon == job.iconSPOpen_RECORDING) {
						ImageIcon closed = job.iconSPClosed_RECORDING;
						job._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(closed);
						job._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(closed);
						return;
					}
					else if (icon == job.iconSPOpen_PLAYING) {
						ImageIcon closed = job.iconSPClosed_PLAYING;
						job._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(closed);
						job._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(closed);
						return;
					}
				}
			}
			else if (e instanceof CMapSidePanelHiddenEvt) {
				// Hiding the side panel shows the closed variant of whichever state icon is
				// displayed, then refreshes the slider.
				if(thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")) == null) return;
				ImageIcon icon = thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).getSideButtonNormalIcon();
				if (icon == thisJob.iconSPOpen_CLEAR) {
					ImageIcon closed = thisJob.iconSPClosed_CLEAR;
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(closed);
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(closed);
				}
				else if (icon == thisJob.iconSPOpen_STOPED) {
					ImageIcon closed = thisJob.iconSPClosed_STOPED;
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(closed);
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(closed);
				}
				else if (icon == thisJob.iconSPOpen_RECORDING) {
					ImageIcon closed = thisJob.iconSPClosed_RECORDING;
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(closed);
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(closed);
				}
				else if (icon == thisJob.iconSPOpen_PLAYING) {
					ImageIcon closed = thisJob.iconSPClosed_PLAYING;
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonNormalIcon(closed);
					thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")).setSideButtonRolloverIcon(closed);
				}
				int step = thisJob._mh.getStepNumberForActionIndex(thisJob._index);
				setupSlider(thisJob, step);
			}
			else if (e instanceof CMapSidePanelShownEvt) {
				// Showing the panel only refreshes the slider, and only for maps whose recorder
				// button exists.
				if(thisJob != null && thisJob._sidePanel.getSidePanelButton(_i18n.getString("Map_History")) != null) {
					int step = thisJob._mh.getStepNumberForActionIndex(thisJob._index);
					setupSlider(thisJob, step);
				}
				else return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * setup the column size: in this case max and min
	 * @param cols TableColumn
	 * @param size int
	 */
	public void setColumnSize(TableColumn cols, int size) {
		// Pins a table column to one width by giving the minimum, maximum and preferred widths the
		// same value.
		cols.setMaxWidth(size);
		cols.setMinWidth(size);
		cols.setPreferredWidth(size);
	}

	/**
	 * creates and returns the AuditPanel
	 * @return JPanel
	 */
	public JPanel makeAuditPanel() {
		// In audit mode this panel replaces the whole recorder panel, so the user sees only a
		// description and no controls.
		JPanel auditPanel = new JPanel(true);
		Color bgColor = new Color(225,231,237);
		auditPanel.setBackground(bgColor);
		JLabel warning = new JLabel(_i18n.getString("auditModeDescription"));
		warning.setBackground(bgColor);

		auditPanel.add(warning);
		return auditPanel;
	}

	/**
	 * creates and returns the MapHistoryPanel
	 * @return JPanel
	 */
	public JPanel makeMapHistoryPanel(MapHistoryJob job) {

		// Builds the recorder panel for one job: a vertical slider on the left, record status and
		// playback controls on the right, and export and clear buttons at the bottom. setupButtons
		// must run before the layout because the panel places the job's button fields. The slider
		// is inverted so step 0 sits at the top; with no steps its maximum is 1 until setupSlider
		// resets it. Example: a last step of 7 gives a slider from 0 to 7 labelled "Step 0" and
		// "Step 7".
		JPanel panel = new JPanel(new BorderLayout());
		JPanel middlePanel = new JPanel(new GridBagLayout(), true);
		JPanel rightPanel  = new JPanel(new BorderLayout());
		JPanel sliderPanel = new JPanel(new BorderLayout());

		JPanel optionsPanel = new JPanel(new GridBagLayout());
		JPanel summaryPanel = new JPanel(new GridBagLayout());
		JPanel fillerPanel = new JPanel();
		JPanel exportPanel = new JPanel(new GridBagLayout());

		// colors for different parts of the tabbed pane
		Color bgColor = new Color(225,231,237);
		panel.setBackground(bgColor);
		middlePanel.setBackground(bgColor);
		rightPanel.setBackground(Color.white);
		sliderPanel.setBackground(Color.white);
		summaryPanel.setBackground(Color.white);
		optionsPanel.setBackground(Color.white);
		fillerPanel.setBackground(Color.white);
		exportPanel.setBackground(bgColor);

		GridBagConstraints c;

		// adding the panels to the tab
		panel.add(middlePanel,BorderLayout.CENTER);

		// The slider cell spans both grid rows of the middle panel, while the filler in the second
		// row takes all extra height so the controls stay at the top.
		middlePanel.add(sliderPanel, new GridBagConstraints(0, 0, 1, 2, 0, 2, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 1), 0, 0));

		middlePanel.add(rightPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		middlePanel.add(fillerPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		rightPanel.add(summaryPanel, BorderLayout.NORTH);
		rightPanel.add(optionsPanel, BorderLayout.CENTER);

		//setup all the buttons
		setupButtons(job);


		Hashtable table = new Hashtable();
		table.put(new Integer(0), new JLabel(" Step 0"));

		if(job._mh == null || job._mh.getMaxStepNumber() == 0)
			job._slider = new JSlider(JSlider.VERTICAL, 0, 1, 0);
		else {
			job._slider = new JSlider(JSlider.VERTICAL, 0, job._mh.getMaxStepNumber(), 0);
			table.put(new Integer(job._mh.getMaxStepNumber()), new JLabel(" Step " + new Integer(job._mh.getMaxStepNumber()).toString()));
		}

		addChangeListenerToSlider(job);
		job._slider.setBackground(Color.white);
		job._slider.setInverted(true);
		job._slider.setFocusable(false);
		job._slider.setPaintTicks(false);
		job._slider.setPaintLabels(true);
		job._slider.setLabelTable(table);

		sliderPanel.add(job._slider, BorderLayout.WEST);

		// options panel
		int vSpace = 10;

		//summary panel
		job._recordLabel = new JLabel(_i18n.getString("record"));
		// Summary rows in order: the record label, the record toggle with its status text, and the
		// steps-recorded text beside a right-to-left count label.
		summaryPanel.add(job._recordLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(13, 5, 0, 0), 0, 0));

		JPanel auxPS = new JPanel(new GridBagLayout());
		auxPS.setMinimumSize(new Dimension(180, 20));
		auxPS.setBackground(Color.white);
		c = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0);
		auxPS.add(job.changeStateButton, c);

		c = new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		auxPS.add(job._statusArea, c);
		job._statusArea.setFont(job._statusArea.getFont().deriveFont(Font.PLAIN));
		summaryPanel.add(auxPS, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(vSpace, 13, 0, 0), 0, 0));

		JPanel auxPS1 = new JPanel(new GridBagLayout());
		auxPS1.setBackground(Color.white);
		c = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 10), 0, 0);
		auxPS1.add(job.stepsRecorded, c);
		c = new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0);
		Dimension dim = new Dimension(30, 20);
		job.numOfStepInRecording = new JLabel();
		job.numOfStepInRecording.setSize(new Dimension(dim));
		job.numOfStepInRecording.setMinimumSize(new Dimension(dim));
		job.numOfStepInRecording.setMaximumSize(new Dimension(dim));
		job.numOfStepInRecording.setPreferredSize(new Dimension(dim));

		job.numOfStepInRecording.setFont(job.numOfStepInRecording.getFont().deriveFont(Font.PLAIN));
		job.numOfStepInRecording.setBorder(new LineBorder(bgColor, 1));
		job.numOfStepInRecording.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		auxPS1.add(job.numOfStepInRecording, c);
		summaryPanel.add(auxPS1, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(vSpace, 13, vSpace, 0), 0, 0));

		JPanel auxGBPanel = new JPanel(new GridBagLayout());
		auxGBPanel.setMinimumSize(new Dimension(180, 20));
		auxGBPanel.setBackground(Color.white);

		JLabel auxPlayLabel = new JLabel(_i18n.getString("play"));
		auxPlayLabel.setMinimumSize(new Dimension(180, 20));
		// Options rows in order: the play label, play/pause/stop, the frame delay with its seconds
		// label, the navigation label, first/previous/next/last, the go-to field with the total
		// steps and go button, and a filler row that absorbs the remaining height.
		optionsPanel.add(auxPlayLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(13, 5, 0, 0), 0, 0));
		c = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0);
		auxGBPanel.add(job.playButton, c);
		c = new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0);
		auxGBPanel.add(job.pauseButton, c);
		c = new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		auxGBPanel.add(job.stopButton, c);
		optionsPanel.add(auxGBPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(vSpace, 13, 0, 0), 0, 0));

		JPanel auxGB1Panel = new JPanel(new GridBagLayout());
		auxGB1Panel.setMinimumSize(new Dimension(180, 20));
		auxGB1Panel.setBackground(Color.white);
		c = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 0, 0, 10), 0, 0);
		auxGB1Panel.add(new JLabel(_i18n.getString("Frame_Delay")), c);
		c = new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		job.velocity.setForeground(new Color(255, 0, 0));
		auxGB1Panel.add(job.velocity, c);
		c = new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 5, 0, 10), 0, 0);
		auxGB1Panel.add(new JLabel(_i18n.getString("seconds")), c);
		job.velocity.setBorder(new LineBorder(bgColor, 1));
		optionsPanel.add(auxGB1Panel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(vSpace, 13, 0, 0), 0, 0));

		JLabel auxForwardTextLabel = new JLabel(_i18n.getString("Forward_and_Back"));
		auxForwardTextLabel.setMinimumSize(new Dimension(180, 20));
		optionsPanel.add(auxForwardTextLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(26, 5, 0, 0), 0, 0));

		JPanel auxGFPanel = new JPanel(new GridBagLayout());
		auxGFPanel.setMinimumSize(new Dimension(180, 20));
		auxGFPanel.setBackground(Color.white);
		c = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0);
		auxGFPanel.add(job.goFirstButton, c);
		c = new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0);
		auxGFPanel.add(job.prevButton, c);
		c = new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0);
		auxGFPanel.add(job.nextButton, c);
		c = new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		auxGFPanel.add(job.goLastButton, c);
		optionsPanel.add(auxGFPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(vSpace, 13, 0, 0), 0, 0));

		JPanel auxGotoPanel = new JPanel(new GridBagLayout());
		auxGotoPanel.setMinimumSize(new Dimension(180, 20));
		auxGotoPanel.setBackground(Color.white);
		c = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0);
		auxGotoPanel.add(new JLabel(_i18n.getString("GotoStep")), c);
		c = new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0);
		auxGotoPanel.add(job.goToStep, c);
		job.goToStep.setBorder(new LineBorder(bgColor, 1));
		c = new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0);
		auxGotoPanel.add(new JLabel(_i18n.getString("of")), c);

		job.numOfSteps.setFont(job.numOfSteps.getFont().deriveFont(Font.PLAIN));
		c = new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0);
		auxGotoPanel.add(job.numOfSteps, c);
		c = new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);
		auxGotoPanel.add(job.enterButton, c);
		job.enterButton.setBackground(Color.white);
		job.enterButton.setFocusable(false);

		optionsPanel.add(auxGotoPanel, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(vSpace, 13, 0, 0), 0, 0));

		JPanel filler = new JPanel();
		filler.setBackground(Color.white);
		optionsPanel.add(filler, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		//export and clearButton panel
		c = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(14, 0, 5, 0), 0, 0);
		exportPanel.add(job.exportButton, c);
		job.exportButton.setBackground(bgColor);

		c = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(14, 11, 5, 0), 0, 0);
		exportPanel.add(job.clearButton, c);
		job.clearButton.setBackground(bgColor);

		panel.add(exportPanel, BorderLayout.SOUTH);

		return panel;
	}

	// avoids reacting to slider changes made by setupSlider
	private boolean inSetupSlider = false;

	/**
	 * Add change listener to the slider
	 */
	private void addChangeListenerToSlider(final MapHistoryJob thisJob) {
		// The slider listener does nothing while setupSlider moves the slider, while the current
		// map records, or when getLastActionIndexForStep gives -1 for the value. While the user
		// drags, it pauses playback and updates the labels. When the value settles, it enters
		// playback if needed, flags it stopped, and moves to the last action of the chosen step on
		// a new thread, so the Swing event thread is not held while goToAction waits for each
		// posted event's reply.
		thisJob._slider.addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						if(inSetupSlider) return;
						String currState = MapHistoryMod._module.getState(_currentCMap);
						if(currState.equals(MapHistoryMod.MAKING))return;
						final JSlider slider = (JSlider) e.getSource();
						// don't let the slider "set" a value that is out of range
						if(thisJob._mh == null || thisJob._mh.getLastActionIndexForStep(slider.getValue()) == -1) return;
						try {
							if (!slider.getValueIsAdjusting()) {
								/* When the slider settles,
								 set the current map to the step indicated by the slider.
								 */
								final int sliderValue = slider.getValue();

								// Example: in NO_MAKING with the slider set to 4, runHistory
								// redraws step 0 and sets RUNNING, stop marks playback idle, and
								// the new thread walks forward with nextAction until the index
								// reaches the last action of step 4.
								if (currState  != MapHistoryMod.RUNNING) {
									MenuItemChosenEvt e1 = new MenuItemChosenEvt();
									e1.menuContainer = _currentCMapWnd;
									e1.menuSpec = _i18n.getString("Tools/History/Run_History");
									runHistory(e1);
									stop(thisJob);
								}
								Thread goToActionThread = new Thread( "Recorder Slider Change" ) {
									public void run() {
										goToAction(thisJob, thisJob._mh.getLastActionIndexForStep(sliderValue), false);
									}

								};
								goToActionThread.start();
							}
							else { //slider not settled
								if(!(thisJob._stop)){
									selectPause();
								}
								setSliderLabelTable(thisJob, slider.getValue());
							}
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
		);
	}

	/**
	 * Add the Map History buttons to a Cmap side panel
	 */
	public void addMapHistoryButtonsToCMapSidePanel(CMapSidePanel sidePanel, CMapWnd wnd, final MapHistoryJob job) {
		// Builds and registers the recorder panel for a job: the go-to field gets the digit
		// filter, resizing the panel resizes the slider, and the side panel gets a button labelled
		// from I18N with the open CLEAR icon. The final enableButtons call then replaces that icon
		// and the enabling with those of the map's real state.
		JPanel mapHistoryPanel = makeMapHistoryPanel(job);
		job.goToStep.addKeyListener(
				new KeyListener() {
					public void keyTyped (KeyEvent e)	{ handleKey(e); }
					public void keyPressed (KeyEvent e)	{ handleKey(e); }
					public void keyReleased(KeyEvent e)	{ handleKey(e); }
				}
		);
		try {
			mapHistoryPanel.addComponentListener(
					new ComponentAdapter() {
						public void componentResized (ComponentEvent e) {
							if (job._mh != null) {
								resizeSlider(job, e.getComponent().getHeight());
							}
						}
						public void componentMoved   (ComponentEvent e) {}
					}
			);
			mapHistoryPanel.setPreferredSize(new Dimension(290, 350));
			// In audit mode the built panel, with its listeners, is discarded for the description
			// panel, while the job's controls still exist and are driven by the other methods.
			if(_auditMode) mapHistoryPanel = makeAuditPanel();

			sidePanel.addSidePanelButton(job.iconSPOpen_CLEAR, job.iconSPOpen_CLEAR, job.iconSPOpen_CLEAR, _i18n.getString("Map_History"), _i18n.getString("Map_History"), mapHistoryPanel, this, 4000);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		setupSlider(job, job._mh == null ? 0 : job._mh.getMaxStepNumber());
		enableButtons(job, getState(((CMapWnd)job._window).getCMapComponentInFocus()), true);
	}

	/**
	 * Resize slider
	 */
	public synchronized void resizeSlider(MapHistoryJob thisJob, int height) {
		// Width grows with the digits of the last step number: 90 plus 12 per digit. Height is the
		// panel height less 60, never below 80. Example: a last step of 150 and a 300-pixel panel
		// give 126 by 240; a 100-pixel panel gives a height of 80.
		int currentHeight = height;
		int widthADD = 90 + 12 * String.valueOf(thisJob._mh.getMaxStepNumber()).length();
		currentHeight -= 60;
		if (currentHeight < 80) currentHeight = 80;
		Dimension dim = new Dimension(widthADD, currentHeight);
		thisJob._slider.setPreferredSize(dim);
		thisJob._slider.setMinimumSize(new Dimension(dim));
		thisJob._slider.invalidate();
	}

	/**
	 * Returns null for a component that was never given a state; Hashtable rejects a null key with
	 * NullPointerException.
	 */
	public String getState(CMapComponent cmc) {
		return (String) _state.get(cmc);
	}

	/**
	 * Labels only the two ends and the current step. Example: a last step of 10 and step 4 give
	 * labels at 0, 4 and 10; step 0 just replaces the start label, and a negative step adds
	 * nothing.
	 */
	private void setSliderLabelTable(MapHistoryJob job, int step) {
		if( job == null || job._mh == null)	return;
		if(job._slider == null) return;
		Hashtable table = new Hashtable();
		JLabel startStep = new JLabel(" Step 0");
		table.put(new Integer(0), startStep);
		if(job._mh.getMaxStepNumber() > 0) {
				Integer key = new Integer(job._mh.getMaxStepNumber());
				JLabel maxStep = new JLabel(" Step " + key.toString());
				table.put(key, maxStep);
		}
		if (step >= 0) {
			JLabel actualStep = new JLabel(" Step " + new Integer(step).toString());
			table.put(new Integer(step), actualStep);
		}
		job._slider.setLabelTable(table);
	}


	/**
	 * Set up JSlider
	 */
	public void setupSlider(MapHistoryJob thisJob, int step) {
		// Sets the slider's range, value and labels and the step counts from the job's history.
		// The inSetupSlider flag is shared by all jobs and silences the slider listener while
		// values change, so moving the slider here never triggers navigation. While recording, the
		// step argument is overridden by the last step so the newest action is shown.
		if( thisJob == null || thisJob._slider == null)	return;
		// avoid recursion
		inSetupSlider = true;
		if (thisJob._mh == null) {
			thisJob.numOfSteps.setText(new Integer(0).toString());
			thisJob.numOfStepInRecording.setText(new Integer(0).toString());
			thisJob._slider.setMaximum(0);
			thisJob._slider.setValue(0);
			Hashtable table = new Hashtable();
			table.put(new Integer(0), new JLabel(" Step 0"));
			thisJob._slider.setLabelTable(table);
		}
		else if (thisJob._mh.getActionCount() > 0) {
			thisJob.numOfSteps.setText(new Integer(thisJob._mh.getMaxStepNumber()).toString());
			thisJob.numOfStepInRecording.setText(new Integer(thisJob._mh.getMaxStepNumber()).toString());
			thisJob._slider.setMaximum(thisJob._mh.getMaxStepNumber());
			if(getState(thisJob._cmc).equalsIgnoreCase(MapHistoryMod.MAKING)) step = thisJob._mh.getMaxStepNumber();
			thisJob._slider.setValue(step);
			setSliderLabelTable(thisJob, step);
		}
		else {
			thisJob.numOfSteps.setText(new Integer(0).toString());
			thisJob.numOfStepInRecording.setText(new Integer(0).toString());
			thisJob._slider.setMaximum(0);
			thisJob._slider.setValue(0);
			setSliderLabelTable(thisJob, 0);
		}
		inSetupSlider = false;
	}

	/**
	 * Routes each panel button to its select method for the job of the tracked current map,
	 * identifying buttons by identity with the job's fields. A click on play while the job already
	 * shows "play" is ignored, so repeated clicks do not restart playback.
	 */
	private class buttonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(_currentCMap == null) return;
			MapHistoryJob thisJob = (MapHistoryJob) _MHJobs.get (_currentCMap);
			if(!(e.getSource() instanceof JButton)) return;
			JButton button = (JButton)(e.getSource());
			if(!(thisJob._state == null)  && button == thisJob.playButton && thisJob._state.equals("play")) return;
			if(button == thisJob.changeStateButton)
				selectChangeState();
			else if(button == thisJob.playButton)
				selectPlay();
			else if(button == thisJob.pauseButton)
				selectPause();
			else if(button ==thisJob.stopButton)
				selectStop();
			else if(button == thisJob.goFirstButton)
				selectGofirst();
			else if(button == thisJob.prevButton)
				selectPrev();
			else if(button == thisJob.nextButton)
				selectNext();
			else if(button == thisJob.goLastButton)
				selectGoLast();
			else if(button == thisJob.enterButton)
				selectEnter();
			else if(button == thisJob.exportButton)
				selectExport();
			else if(button == thisJob.clearButton)
				selectClear();
		}
	}


	/**
	 * Build a button (with an associated ActionListener)
	 *
	 * @param text String
	 * @return JButton
	 */
	private JButton buildButton(String text) {
		JButton button = new JButton(text);

		button.addActionListener(new buttonActionListener());

		return button;
	}

	/**
	 * Build a button (with an associated ActionListener)
	 *
	 * @param normalIcon ImageIcon
	 * @param rolloverIcon ImageIcon
	 * @param tipText String
	 * @return JButton
	 */
	private JButton buildButton(ImageIcon normalIcon, ImageIcon rolloverIcon, String tipText) {

		// Builds a flat icon-only button that never takes focus, with its height forced to 18
		// pixels and the width of the icon; for example a 24 by 24 icon gives a 24 by 18 button.
		// Its font comes from the tracked current window, which must therefore be set before
		// buttons are built.
		JButton button = new JButton(normalIcon);

		button.setToolTipText(tipText);
		button.setRolloverIcon(rolloverIcon);

		button.setFocusPainted(false);
		button.setFocusable(false);
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
		// get font from parent
		button.setFont(_currentCMapWnd.getContentPane().getFont().deriveFont(Font.PLAIN));
		// add action listener
		button.addActionListener(new buttonActionListener());
		// set size
		Dimension newDim = new Dimension(normalIcon.getIconWidth(), normalIcon.getIconHeight());
		newDim.height = 18;
		button.setSize(newDim);
		button.setMinimumSize(new Dimension(newDim));
		button.setMaximumSize(new Dimension(newDim));
		button.setPreferredSize(new Dimension(newDim));

		return button;
	}


	/**
	 * Handle CMapEntityAddedEvt, CMapEntityModifiedEvt, CMapEntityDeletedEvt, CMapModifiedLayout
	 *
	 * @param e CMapEvt
	 */
	public void handlecmapChangedEvt(CMapEvt e) {
		// Records a map change when the job is recording and the map is neither playing back nor
		// in NO_MAKING. The event becomes an action that either replaces the previous action, when
		// both belong to one continuing operation, or is appended. Changes arriving while not
		// recording and not posted by this module mark the history as having unrecorded changes
		// and forget the previous action, so the next recorded action is never merged across that
		// gap.
		CMapComponent cmc = e._cmapComp;

		if (cmc == null) {
			return;
		}
		MapHistory thisHistory = (MapHistory) _htMapHistories.get(cmc);
		if (thisHistory == null) {
			return;
		}
		MapHistoryJob thisJob = (MapHistoryJob) _MHJobs.get(cmc);
		if (thisJob == null) {
			return;
		}
		if (thisJob._recording == true && getState(cmc) != RUNNING && getState(cmc) != NO_MAKING) {
			Action action = getActionFromEvent(e);
			if (action != null) {
				boolean replaceLast = false;
				if (action != null && thisJob._lastAction != null && action.getActionId() != null && action.getEventId() != null) {
					// Merging needs equal action ids listed in _compositeActions, then: for two
					// modified-entity actions, equal entity vectors or, without vectors, the same
					// entity id, where id "607" also needs style sheets with the same key set;
					// otherwise equal event ids; or, for control-point actions following one
					// without an event id, the same entity. Example: each drag event of one
					// concept carries the same action id and entity, so a whole drag leaves a
					// single action, replaced by each newer event.
					if (action.getActionId().equals(thisJob._lastAction.getActionId()) && _compositeActions.contains(((Action)action).getActionId())) {
						if(action instanceof EntityModifiedAction && thisJob._lastAction instanceof EntityModifiedAction) {
							if(action.getVectorOfEntities() != null && action.getVectorOfEntities().size() > 0) {
								if(action.getVectorOfEntities().equals(thisJob._lastAction.getVectorOfEntities()))
									replaceLast = true;
							}
							else if(((EntityModifiedAction)action).getEntityId() != null && ((EntityModifiedAction)action).getEntityId().equals(((EntityModifiedAction)thisJob._lastAction).getEntityId())) {
								// if style was modified, test if both styles have same keys - if so, replace last
								if(action.getActionId().equals("607")) {
									StyleSheet styl1 = (StyleSheet)((EntityModifiedAction)action).getStyle();
									StyleSheet styl2 = (StyleSheet)((EntityModifiedAction)thisJob._lastAction).getStyle();
									if(styl1.getAllKeysVector().equals(styl2.getAllKeysVector())) {
										replaceLast = true;
									}
								}
								else
									replaceLast = true;
							}
						}
						else if (action.getEventId().equals(thisJob._lastAction.getEventId())) {
							replaceLast = true;
						}
						else if ( (thisJob._lastAction.getEventId() == null) && (action instanceof ControlPointAction) && action.getActionId().equals(thisJob._lastAction.getActionId()))
						{
							// if its a CP modify but eventid is null, compare the graphical entities
							GraphicalEntity ge1 = (GraphicalEntity)((ControlPointAction)action).getGraphicalEntity();
							GraphicalEntity ge2 = (GraphicalEntity)((ControlPointAction)thisJob._lastAction).getGraphicalEntity();
							if(ge1.getEntityRef().getId().equals(ge2.getEntityRef().getId()))
								replaceLast = true;
						}
					}
				}

				if (replaceLast) {
					thisHistory.changeLastAction(action, e);
				}
				else {
					thisHistory.appendAction(action, e);
				}
				thisJob._lastAction = action;
			}
			else	{
				System.out.println("MapHistoryMod::handleCmapChangedEvt: ERROR null Action for Event " + e);
			}
			// number of steps displayed
			thisJob._mh = thisHistory;

			// Each recorded action moves the slider and the counts to the last step; organiceIcons
			// then sets navigation enabling for that position.
			setupSlider(thisJob, thisJob._mh.getMaxStepNumber());
			organiceIcons(thisJob);

			thisJob._mh._hasUnrecordedChanges = false;
		}
		else {
			//posting events from the mapHistoryMod is allowed when
			//reproducing, stepping, etc, but we should flag that it
			//will need to be combined with later similar events
			if(e.getOriginatingModule() == null || !e.getOriginatingModule().equals(_module)) {
				// Events posted by this module during playback are skipped here, so replaying a
				// history does not mark it as changed.
				thisJob._lastAction = null;
				thisJob._mh._hasUnrecordedChanges = true;
			}
		}
	}

	/**
	 * Tracks the window just activated
	 *
	 * @param evt WndActivatedEvt
	 */
	public void handleWndActivatedEvt(WndActivatedEvt evt) {
		// The tracked window and component are the targets of every select method and panel
		// button, so a command acts on the map window most recently activated or opened. The cast
		// holds because the handler is registered only for CMapWnd.
		_currentCMapWnd = (CMapWnd) evt._coreWnd;
		_currentCMap = _currentCMapWnd.getCMapComponentInFocus();
	}

	/**
	 * handle the recorder actions
	 *
	 * @param e MapHistoryEvt
	 */
	public void handleMapHistoryEvt(MapHistoryEvt e) {
		// Runs a recorder command for the event's component, or for the tracked window's component
		// when the event names none. Keys are matched with ==, relying on the select methods and
		// constants using the same interned literals, and most branches depend on the map's
		// current state. Example: "play" in NO_MAKING enters playback with runHistory, reads the
		// delay from the combo box and starts the player; in RUNNING it resumes with the event's
		// delay, or 1000 ms when none is given.
		CMapComponent cmc = e._cmapComp;
		if(cmc == null && this._currentCMapWnd != null) {
			cmc = this._currentCMapWnd.getCMapComponentInFocus();
		}
		if(cmc == null) {
			return;
		}
		MapHistoryJob thisJob = (MapHistoryJob) _MHJobs.get(cmc);
		if(thisJob == null) return;

		MenuItemChosenEvt menuItemChosenEvt = new MenuItemChosenEvt();
		menuItemChosenEvt.menuContainer = _currentCMapWnd;
		try {
			String state = this.getState(cmc);
			if (e.key == "changeState") {
				// changeState toggles recording: CLEAR, NO_MAKING or no state flags playback
				// stopped and starts recording, MAKING stops it, and RUNNING is left unchanged.
				if(state == CLEAR) {
					this.stop(thisJob);
					menuItemChosenEvt.menuSpec = null;
					this.makeHistory(menuItemChosenEvt);
				} else if (state == MAKING) {
					menuItemChosenEvt.menuSpec = null;
					this.stopHistory(menuItemChosenEvt);
				} else if ((state == NO_MAKING) || (state == null)) {
					this.stop(thisJob);
					menuItemChosenEvt.menuSpec = null;
					this.makeHistory(menuItemChosenEvt);
				}
			}
			//
			if (e.key == MapHistoryMod.STATE_PLAY) {
				this.stop(thisJob);
				if (state == RUNNING) {
					if(e.time == null) this.play(1000,thisJob);
					else this.play(e.time, thisJob);
				} else if (state == MAKING || state == NO_MAKING) {
					menuItemChosenEvt.menuSpec = (_i18n.getString("Tools/History/Run_History"));
					this.runHistory(menuItemChosenEvt);
					try {
						int velocity = getPlaybackRateMillis((String)thisJob.velocity.getSelectedItem()).intValue();
						this.setSelected(MapHistoryMod.STATE_PLAY, thisJob);
						this.play(velocity, thisJob);
					} catch (Exception e1) {e1.printStackTrace();}
				}
			}
			//
			else if (e.key == MapHistoryMod.STATE_PAUSE) {
				// Pause toggles: a running player is flagged to stop and shows the pause look,
				// while an idle player resumes unless the slider is already at its last step. The
				// slider is then set to the current step, and outside playback the record or stop
				// look is restored.
				if(!(thisJob._stop) ) {
					this.stop(thisJob);
					this.setSelected(MapHistoryMod.STATE_PAUSE, thisJob);
				}
				else if(thisJob._slider.getValue() != thisJob._slider.getMaximum()) {
					this.setSelected(MapHistoryMod.STATE_PLAY, thisJob);
					if(e.time == null) this.play(1000, thisJob);
					else this.play(e.time, thisJob);
				}
				setupSlider(thisJob, thisJob._mh.getStepNumberForActionIndex(thisJob._index));
				if (state == MapHistoryMod.MAKING)
					this.setSelected(MapHistoryMod.STATE_RECORD, thisJob);
				else if (state == MapHistoryMod.NO_MAKING)
					this.setSelected(MapHistoryMod.STATE_STOP, thisJob);
			}
			//
			else if (e.key == MapHistoryMod.STATE_STOP) {
				// Stop always flags the player; during playback it also cancels reproduction,
				// restoring the map saved at its start, and moves the slider to the last step.
				this.stop(thisJob);
				if (state == RUNNING) {
					menuItemChosenEvt.menuSpec = (_i18n.getString("Tools/History/Cancel_Reproduction"));
					this.cancelReproduction(menuItemChosenEvt);
					setupSlider(thisJob, thisJob._mh.getMaxStepNumber());
				}
			}
			//
			else if (e.key == "goFirst") {
				if (state != RUNNING) {
					menuItemChosenEvt.menuSpec = (_i18n.getString("Tools/History/Run_History"));
					this.runHistory(menuItemChosenEvt);
				}
				this.stop(thisJob);
				goToAction(thisJob, 0, false);
			}
			//
			else if (e.key == "prev") {
				// Outside playback, previous first enters playback at step 0 and then moves to one
				// step before the end; for example, with a slider maximum of 10 it shows step 9.
				// During playback it moves to the last action of the step before the current
				// action's step, preselecting the entities involved.
				if (state == MAKING || state == NO_MAKING) {
					menuItemChosenEvt.menuSpec = (_i18n.getString("Tools/History/Run_History"));
					this.runHistory(menuItemChosenEvt);
					this.goToAction(thisJob, thisJob._mh.getLastActionIndexForStep(thisJob._slider.getMaximum() - 1), false);
				} else if (state == RUNNING) {
					this.stop(thisJob);
					int step = thisJob._mh.getStepNumberForActionIndex(thisJob._index) - 1;
					this.goToAction(thisJob, thisJob._mh.getLastActionIndexForStep(step), true);
				}
			}
			//
			else if (e.key == "next") {
				if(state != RUNNING) {
					menuItemChosenEvt.menuSpec = (_i18n.getString("Tools/History/Run_History"));
					this.runHistory(menuItemChosenEvt);
				}
				// Next moves to the last action of the step after the current one; a result below
				// 0 means there is no later step, and nothing moves.
				thisJob._stop = true;
				this.stop(thisJob);
				int step = thisJob._mh.getStepNumberForActionIndex(thisJob._index) + 1;
				int i = thisJob._mh.getLastActionIndexForStep(step);
				if(i >= 0) this.goToAction(thisJob, i, true);
			}
			//
			else if (e.key == "goLast") {
				if (state != RUNNING) {
					menuItemChosenEvt.menuSpec = (_i18n.getString("Tools/History/Run_History"));
					this.runHistory(menuItemChosenEvt);
				}
				this.stop(thisJob);
				// goLast moves to the last action of the slider's maximum step, which setupSlider
				// keeps equal to the history's last step.
				this.goToAction(thisJob, thisJob._mh.getLastActionIndexForStep(thisJob._slider.getMaximum()), false);
			}
			//
			else if (e.key == "enter") {
				try {
					// Step numbers from 0 to getStepCount() minus 1 are accepted. Example: with a
					// step count of 8, "7" moves to the last action of step 7 and "8" is ignored;
					// empty or non-numeric text throws NumberFormatException, which is printed.
					Integer a = new Integer(thisJob.goToStep.getText());
					if (a.intValue() >= 0 && a.intValue() < thisJob._mh.getStepCount()) {
						if (state != RUNNING) {
							MenuItemChosenEvt ev = new MenuItemChosenEvt();
							ev.menuContainer = _currentCMapWnd;
							ev.menuSpec = (_i18n.getString("Tools/History/Run_History"));
							this.runHistory(ev);
							this.stop(thisJob);
						}
						this.stop(thisJob);
						this.goToAction(thisJob, thisJob._mh.getLastActionIndexForStep(a.intValue()), false);
					}
				} catch (Exception w) {
					w.printStackTrace();
				}
			}
			//
			else if (e.key == "export") {
				// Export is skipped in CLEAR and runs on its own thread, so this handler returns
				// while the save dialog is still open.
				if (state != CLEAR) {
					menuItemChosenEvt.menuSpec = (_i18n.getString("Tools/History/export_history"));
					new Thread("MapHistory-ExportToFile") {
						public void run() {
							handleExportHistoryToFile(menuItemChosenEvt);
						}
					}.start();
				}
			}
			//
			else if (e.key == MapHistoryMod.CLEAR) {
				// Clear asks for confirmation inside clearMapHistory; the slider is reset to step
				// 0 afterwards whether or not the user confirmed.
				menuItemChosenEvt.menuSpec = (_i18n.getString("Tools/History/Clear_History"));
				this.clearMapHistory(menuItemChosenEvt);
				setupSlider(thisJob, 0);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return;
		}
	}


	/**
	 * make the logic to clear the history of the cmap
	 * @param event MenuItemChosenEvt
	 */
	private void clearMapHistory(MenuItemChosenEvt event){
		// Removes the map's history after a Yes/No confirmation, resets the job, sets CLEAR and
		// posts CMapDSChangedEvt for the component. With no history left, the next save through
		// getData emits a DeleteResourcePart for the recorder part instead of a history. Only No
		// or closing the dialog cancels.
		MapHistoryJob thisJob;
		//
		int flag = JOptionPane.YES_NO_OPTION;
		int result = javax.swing.JOptionPane.showConfirmDialog(((CMapWnd)event.menuContainer).getCMapComponentInFocus(),
		_i18n.getString("ereaseHistory"), _i18n.getString("DLG_TITLE_ereaseHistory"), flag, javax.swing.JOptionPane.WARNING_MESSAGE);
		if (result == javax.swing.JOptionPane.NO_OPTION || result == javax.swing.JOptionPane.CLOSED_OPTION) {
			return;
		}
		CMapComponent cmc = ((CMapWnd)event.menuContainer).getCMapComponentInFocus();
		thisJob = (MapHistoryJob) _MHJobs.get(cmc);
		if ( (MapHistory) _htMapHistories.get(cmc) != null) {
			_htMapHistories.remove(cmc);
			thisJob._mh = null;
			thisJob._existHistory = false;
			thisJob._lastAction = null;
			thisJob._index = 0;
		}

		_state.put(cmc, CLEAR);
		setupSlider(thisJob, 0);
		setSelected(STATE_STOP, thisJob);
		enableButtons(thisJob, CLEAR, false);
		//notify that the map history was deleted
		try{
			CMapDSChangedEvt evt = new CMapDSChangedEvt(_module);
			evt._cmapComp = cmc;
			_core.postModuleEvt(evt);
		}
		catch(Exception ex1) { ex1.printStackTrace(); }
	}

	/**
	 * Enables navigation buttons from the slider position: at the maximum, next and last are off;
	 * at the minimum, previous and first are off; in between all are on, and play is on in every
	 * case. Nothing changes when the job is flagged stopped outside playback. Example: slider at 0
	 * of 5 disables previous and first.
	 */
	public void organiceIcons(MapHistoryJob thisJob) {
		if(thisJob == null)	return;
		if(thisJob._stop && !getState(thisJob._cmc).equalsIgnoreCase(MapHistoryMod.RUNNING)) return;
		if (thisJob._slider.getValue() == thisJob._slider.getMaximum()) {
			thisJob.prevButton.setEnabled(true);
			thisJob.nextButton.setEnabled(false);
			thisJob.playButton.setEnabled(true);
			thisJob.goFirstButton.setEnabled(true);
			thisJob.goLastButton.setEnabled(false);
		} else if (thisJob._slider.getValue() == thisJob._slider.getMinimum()) {
			thisJob.prevButton.setEnabled(false);
			thisJob.nextButton.setEnabled(true);
			thisJob.playButton.setEnabled(true);
			thisJob.goFirstButton.setEnabled(false);
			thisJob.goLastButton.setEnabled(true);
		} else {
			thisJob.prevButton.setEnabled(true);
			thisJob.nextButton.setEnabled(true);
			thisJob.playButton.setEnabled(true);
			thisJob.goFirstButton.setEnabled(true);
			thisJob.goLastButton.setEnabled(true);
		}
	}

	/**
	 * Go to an action inside map history
	 */
	private synchronized void goToAction(MapHistoryJob thisJob, int action, boolean preselect) {
		// Moves playback to an action index one action at a time, backwards with prevAction, which
		// posts undo actions, or forwards with nextAction. An index of 0 or less redraws the map
		// from the first action instead. Example: going from index 3 to 7 runs nextAction four
		// times; from 7 to 2 runs prevAction five times. Outside RUNNING nothing happens.
		if(!getState(thisJob._cmc).equalsIgnoreCase(MapHistoryMod.RUNNING)) return;
		if(action <= 0){
			gofirstAction(thisJob);
		}
		else{
			if (action < thisJob._index)
			{
				for (int i = thisJob._index; i > action; i--){
					prevAction(thisJob, preselect);
				}
			}
			else
			{
				for (int i = thisJob._index; i < action; i++){
					this.nextAction(thisJob, preselect);
				}
			}
		}
		setupSlider(thisJob, thisJob._mh.getStepNumberForActionIndex(action));
		organiceIcons(thisJob);
	}



	/**
	 * Go to the first Action
	 */
	private synchronized void gofirstAction(MapHistoryJob job) {
		// Replaces the whole visible map with the one built from the first stored action and waits
		// for the replacement reply before setting the index to 0; on an exception the index is
		// left unchanged.
		nlk.event.cmap.CMapReplaceVisibleMapEvt evt = _actionHandler.handleReplaceCMapAction(job._mh.getActionAtIndex(0), job._cmc);
		try {
			postMapHistoryEvt(evt, job._mh.getActionAtIndex(0), job._cmc, false);
			job._index = 0;
			organiceIcons(job);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Advance to the next Action
	 *
	 * @return ModuleEvt
	 */
	private synchronized ModuleEvt nextAction(MapHistoryJob thisJob, boolean preselect) {
		// The index is advanced before it is checked, so a call at the last action leaves _index
		// equal to getActionCount() and returns null. A stored action whose event cannot be
		// rebuilt is skipped without posting. The export string stored at the same index is
		// printed to the console.
		if(thisJob._stop && !getState(thisJob._cmc).equalsIgnoreCase(MapHistoryMod.RUNNING)) return null;
		thisJob._index++;
		ModuleEvt evt = null;
		try {
			organiceIcons(thisJob);
			if (thisJob._index >= thisJob._mh.getActionCount()) {
				System.out.println("MapHistoryMod:::next() index out of range: " + thisJob._index + " of " + thisJob._mh.getActionCount());
				return null;
			}
			if (thisJob._mh.getActionAtIndex(thisJob._index) == null ) {
				System.out.println("MapHistoryMod:::next() missing Action at index: " + thisJob._index + " of " + thisJob._mh.getActionCount());
				return null;
			}
			Action action = thisJob._mh.getActionAtIndex(thisJob._index);
			evt = getEventFromAction(action, thisJob._cmc);
			if(evt != null) {
				postMapHistoryEvt(evt, action, thisJob._cmc, preselect);
				String str = (String) thisJob._mh.getExportStrings().elementAt(thisJob._index);
				System.out.println("NEXT: " + str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return evt;
	}

	/**
	 * Posts one replay event and, when the event type has a known reply, waits for that reply so
	 * replayed steps apply in order. needPreselect decides whether the action's entities are
	 * selected before posting, as for deletions whose entities are gone afterwards, or after it,
	 * once added entities exist; for vector add events the event's own entities are selected.
	 */
	private void postMapHistoryEvt(ModuleEvt evt, Action action, CMapComponent cmc, boolean preselect) {
		if(preselect && needPreselect(action)) {
			selectEntities(action, action.getVectorOfEntities(), cmc);
		}
		// the event that signals the posted event was handled, if one is expected
		ModuleEvt expectedEvt = null;
		if(evt instanceof CMapReplaceVisibleMapEvt)
			expectedEvt = new CMapReplaceVisibleMapRepEvt();
		else if(evt instanceof CMapAddConceptEvt)
			expectedEvt = new CMapConceptAddedEvt();
		else if(evt instanceof CMapAddLinkingPhraseEvt)
			expectedEvt = new CMapLinkingPhraseAddedEvt();
		else if(evt instanceof CMapAddConnectionEvt)
			expectedEvt = new CMapConnectionAddedEvt();
		else if(evt instanceof CMapAddResourceGroupEvt)
			expectedEvt = new CMapResourceGroupAddedEvt();
		else if(evt instanceof CMapAddResourceLinkEvt)
			expectedEvt = new CMapResourceLinkAddedEvt();
		else if(evt instanceof CMapAddVectorOfEntitiesEvt){
			CMapAddVectorOfEntitiesEvt vEvt = (CMapAddVectorOfEntitiesEvt)evt;
			// For a vector add event, more than one entity expects the vector-added reply, while a
			// single entity expects the reply for its own graphical type; any other type falls
			// back to posting without waiting.
			if(vEvt.getEntities().size() > 1){
				expectedEvt = new CMapVectorOfEntitiesAddedEvt();
			}
			else {
				GraphicalEntity ge = (GraphicalEntity)vEvt.getEntities().firstElement();
				if(ge instanceof GraphicalConcept)
					expectedEvt = new CMapConceptAddedEvt();
				else if(ge instanceof GraphicalConnection)
					expectedEvt = new CMapConnectionAddedEvt();
				else if(ge instanceof GraphicalLinkingPhrase)
					expectedEvt = new CMapLinkingPhraseAddedEvt();
				else if(ge instanceof GraphicalResourceGroup)
					expectedEvt = new CMapResourceGroupAddedEvt();
				else if(ge instanceof GraphicalResourceLink)
					expectedEvt = new CMapResourceLinkAddedEvt();
			}
		}
		// Waits for one reply with a timeout of 10 through EventSynchronizer; events with no
		// expected reply are posted without waiting.
		if(expectedEvt != null) {
			try {
				EventSynchronizer sync = new EventSynchronizer(_core, _module);
				sync.addEventToPost(evt);
				sync.addExpectedReplyEvent(expectedEvt);
				sync.setNrExpectedReplies(1);
				sync.setTimeout(10);
				sync.go(0L, 17);
				sync.getReplyEvent();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		else {
			try {
				_core.postModuleEvt(evt);
			}
			catch(Exception ex) { ex.printStackTrace(); }
		}
		if(preselect && !needPreselect(action)) {
			Vector v = action.getVectorOfEntities();
			if(evt instanceof CMapAddVectorOfEntitiesEvt){
				v = ((CMapAddVectorOfEntitiesEvt)evt).getEntities();
			}
			selectEntities(action, v, cmc);
		}

	}

	private boolean needPreselect(Action action){
		return (action instanceof ReplaceCMapAction || action instanceof EntityDeletedAction);
	}

	/**
	 * Converts a map change event into a recorded action through MapHistoryStorableEventHandler.
	 * Tests run in order and the first match wins, so the specific modification events tested
	 * first must stay ahead of CMapEntityModifiedEvt for any of them that extend it. Unknown
	 * events give null, which handlecmapChangedEvt logs.
	 */
	private Action getActionFromEvent(ModuleEvt e) {
		Action action = null;
		if (e instanceof nlk.event.cmap.CMapEntityStylesModifiedEvt) {
			action = _actionHandler.handleCMapEntityStylesModifiedEvt( (nlk.event.cmap.CMapEntityModifiedEvt) e);
		}
		else if (e instanceof nlk.event.cmap.CMapEntityReplacedEvt) {
			action = _actionHandler.handleCMapEntityReplacedEvt( (nlk.event.cmap.CMapEntityReplacedEvt) e);
		}
		else if (e instanceof CMapEntityCtrlPtModifiedEvt) {
			action = _actionHandler.handleCMapEntityCtrlPtModifiedEvt( (nlk.event.cmap.CMapEntityCtrlPtModifiedEvt) e);
		}
		else if (e instanceof CMapBigNodeExpandedStateChangedEvt) {
			action = _actionHandler.handleCMapBigNodeExpandedStateChangedEvt( (nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt) e);
		}
		else if (e instanceof CMapBigNodeChildrenModifiedEvt) {
			action = _actionHandler.handleCMapBigNodeChildrenModifiedEvt( (CMapBigNodeChildrenModifiedEvt) e);
		}
		else if (e instanceof CMapEntityModifiedEvt) {
			action = _actionHandler.handleCMapEntityModifiedEvt( (nlk.event.cmap.CMapEntityModifiedEvt) e);
		} else if (e instanceof CMapEntityAddedEvt) {
			action = _actionHandler.handleCMapEntityAddedEvt( (CMapEntityAddedEvt) e);
		} else if (e instanceof CMapEntityDeletedEvt) {
			action = _actionHandler.handleCMapEntityDeletedEvt( (CMapEntityDeletedEvt) e);
		} else if (e instanceof CMapModifiedLayoutEvt) {
			action = _actionHandler.handleCMapModifiedLayoutEvt( (nlk.event.cmap.CMapModifiedLayoutEvt) e);
		} else if (e instanceof CMapConceptSelectedEvt) {
			action = _actionHandler.handleCMapEntitySelectedEvt( (CMapConceptSelectedEvt) e);
		} else if (e instanceof CMapVectorOfEntitiesSelectedEvt) {
			action = _actionHandler.handleCMapEntitySelectedEvt( (CMapVectorOfEntitiesSelectedEvt) e);
		} else if (e instanceof CMapConnectionDirectionModifiedEvt) {
			action = _actionHandler.handleCMapConnectionDirectionModifiedEvt( (CMapConnectionDirectionModifiedEvt) e);
		} else if (e instanceof CMapNodesMergedEvt) {
			action = _actionHandler.handleCMapNodesMergedEvt( (CMapNodesMergedEvt) e);
		} else {
			System.out.println("MapHistoryMod::::" + e.getClass() + " Is not one of the actions");
		}
		return action;
	}

	/**
	 * Rebuilds the map event that replays a stored action. The first matching test wins, so the
	 * order decides which handler receives an action that is an instance of several listed types.
	 * Unknown actions give null, which callers skip without posting.
	 */
	private ModuleEvt getEventFromAction(Action action, CMapComponent cmc) {
		ModuleEvt evt = null;
		if (action instanceof ReplaceCMapAction) {
			evt = _actionHandler.handleReplaceCMapAction((ReplaceCMapAction) action, cmc);
		} else if (action instanceof EntityReplacedAction) {
			evt = _actionHandler.handleEntityReplacedAction((EntityReplacedAction) action, cmc);
		} else if (action instanceof BigNodeAction) {
			evt = _actionHandler.handleBigNodeAction((BigNodeAction) action, cmc);
		} else if (action instanceof EntityAddedAction) {
			evt = _actionHandler.handleEntityAddedAction((EntityAddedAction) action, cmc);
		} else if (action instanceof EntityModifiedAction) {
			evt = _actionHandler.handleEntityModifiedAction((EntityModifiedAction) action, cmc);
		} else if (action instanceof EntityMergedAction) {
			evt = _actionHandler.handleEntityMergedAction((EntityMergedAction) action, cmc);
		} else if (action instanceof ConnectionDirectionModifiedAction) {
			evt = _actionHandler.handleConnectionDirectionModifiedAction((ConnectionDirectionModifiedAction) action, cmc);
		} else if (action instanceof EntityDeletedAction) {
			evt = _actionHandler.handleEntityDeletedAction((EntityDeletedAction) action, cmc);
		} else if (action instanceof EntitySelectedAction) {
			evt = _actionHandler.handleEntitySelectedAction((EntitySelectedAction) action, cmc);
		} else if (action instanceof ControlPointAction) {
			evt = _actionHandler.handleControlPointAction((ControlPointAction) action, cmc);
		} else if (action instanceof EntityLayoutAction) {
			evt = _actionHandler.handleEntityLayoutAction((EntityLayoutAction) action, cmc);
		} else {
			System.out.println("MapHistoryMod:::getEventFromAction() unknown action type: " + action);
		}
		return evt;
	}

	/**
	 * Event id of the most recent replayed selection, shared by all maps; consecutive selections
	 * from the same event add to the selection instead of first deselecting everything.
	 */
	private static ObjectId _lastSelectEventId = null;
	/**
	 * Holds one selection request; selectEntities runs it through SwingUtilities.invokeLater, so
	 * run executes on the Swing event thread and the object is never started as a separate thread.
	 */
	public class SelectGEsThread extends Thread {
		private Vector vGEs;
		private CMapComponent cmc;
		private Action action;
		public SelectGEsThread(Action actionParam, Vector vector, CMapComponent cmcomponent){
			super("MapHistoryMod GE Select");
			action = actionParam;
			vGEs = vector;
			cmc = cmcomponent;
		}
		/**
		 * Deselects everything for the action's user unless this action continues the last event,
		 * then selects the entity vector, or the single modified entity, or the control-point
		 * entity. Example: two actions with the same event id replayed in a row leave both sets
		 * selected.
		 */
		public void run(){
			if(_lastSelectEventId == null || action.getEventId() == null ||
					!action.getEventId().equals(_lastSelectEventId)){
				try {
					CMapDeselectAllEntitiesEvt evt = new CMapDeselectAllEntitiesEvt();
					evt._cmapComp = cmc;
					evt._name = action.getClientUserName();
					_core.postModuleEvt(evt);
				}
				catch(Exception ex1) { ex1.printStackTrace(); }
			}
			try {
				_lastSelectEventId = action.getEventId();
				if(vGEs.size() != 0){
					selectVectorEntities(vGEs, cmc, action.getClientUserName());
				}
				else if(action instanceof EntityModifiedAction){
					EntityModifiedAction emAction = (EntityModifiedAction)action;
					selectEntity(emAction.getEntityId(), cmc, action.getClientUserName());
				}
				else if(action instanceof ControlPointAction) {
					ControlPointAction cpAction = (ControlPointAction)action;
					selectEntity((GraphicalEntity)cpAction.getGraphicalEntity(), cmc, action.getClientUserName());
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void selectEntities(Action action, Vector vect, CMapComponent cmcomponent) {
		final SelectGEsThread t = new SelectGEsThread(action, vect, cmcomponent);
		try {
			SwingUtilities.invokeLater(t);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Resolves the id against the live map; when the lookup returns null, selectEntity reports it
	 * and posts nothing.
	 */
	public void selectEntity(ObjectId objectId, CMapComponent cmc, String clientUserName) {
		GraphicalEntity ge = cmc.getGraphicalEntity(objectId);
		selectEntity(ge, cmc, clientUserName);
	}


	/**
	 * A missing user name is only reported; the select event is still posted with it.
	 */
	public void selectEntity(GraphicalEntity ge, CMapComponent cmc, String clientUserName) {
		if(ge == null || cmc == null) {
			System.out.println("MapHistoryMod::::selectEntity() invalid parameter - ge or cmc is null: " + ge + cmc);
			return;
		}
		if(clientUserName == null || clientUserName.length() == 0)
			System.out.println("MapHistoryMod::::selectEntity() invalid parameter - userName unknown: " + clientUserName);
		// for resource groups, which are not selectable, we send the group node to the selection mechanism
		ge = substituteGEForSelection(ge, cmc);
		//
		CMapSelectEntityEvt evt = new CMapSelectEntityEvt();
		evt._cmapComp = cmc;
		evt._ge = ge;
		evt._name = clientUserName;
		try {
			_core.postModuleEvt(evt);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Accepts ids or graphical entities, resolving each by id against the live map so entities
	 * stored in the history are replaced by the map's current instances. Elements that resolve to
	 * null are dropped, and the rest are selected in one event.
	 */
	public void selectVectorEntities(Vector vector, CMapComponent cmc, String clientUserName) {
		if(vector == null || cmc == null) {
			System.out.println("MapHistoryMod::::selectVectorEntitites() invalid parameter - vector or cmc is null: " + vector + cmc);
			return;
		}
		if(clientUserName == null || clientUserName.length() == 0)
			System.out.println("MapHistoryMod::::selectEntity() invalid parameter - userName unknown: " + clientUserName);
		int size = vector.size();
		Vector gesToSelect = new Vector(size);
		for(int k = 0; k < size; k++){
			GraphicalEntity ge = null;
			Object obj = vector.elementAt(k);
			if(obj instanceof ObjectId){
				ge = cmc.getGraphicalEntity((ObjectId)obj);
			}
			else if(obj instanceof GraphicalEntity){
				ge = cmc.getGraphicalEntity(((GraphicalEntity)obj).getId());
			}
			else {
				System.out.println("MapHistoryMod::::selectVectorEntities() vector element not objectid or entity: " + obj);
			}
			// for resource groups, which are not selectable, send the group node to the selection mechanism
			ge = substituteGEForSelection(ge, cmc);
			//
			if(ge != null)
				gesToSelect.add(ge);
		}
		CMapSelectVectorOfEntitiesEvt evt = new CMapSelectVectorOfEntitiesEvt(_module);
		evt._cmapComp = cmc;
		evt._name = clientUserName;
		evt._vEntities = gesToSelect;
		try {
			_core.postModuleEvt(evt);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * translates a ge used in a ReplaceCMapAction, for instance, to an actual ge, one that can be selected
	 * @param ge GraphicalEntity
	 * @param cmc CMapComponent
	 * @return GraphicalEntity
	 */
	private GraphicalEntity substituteGEForSelection(GraphicalEntity ge, CMapComponent cmc) {
		//defaults to arg, so we only need to change non-match cases
		GraphicalEntity geToReturn = null;
		// Resource links are replaced by the node of their resource group in the live map, since
		// resource groups themselves are not selectable; any other entity, or a link whose node
		// lookup yields null, is returned as given.
		if(ge instanceof GraphicalResourceLink){
			geToReturn = (GraphicalEntity) cmc.getGraphicalEntity( ( (GraphicalResourceLink) ge).
					getGraphicalResourceGroupRef().getGraphicalNodeRef().getId());
		}
		if(geToReturn == null)
			geToReturn = ge;
		return geToReturn;
	}

	/**
	 * Only sets the flag; the player thread and navigation checks read it, so playback ends after
	 * its current step or pause rather than at once.
	 */
	public void stop(MapHistoryJob thisJob) {
		thisJob._stop = true;
	}


	/**
	 * Return to the previous action
	 *
	 */
	public synchronized void prevAction(boolean preselect) {
		// Steps back on the job of the tracked current map.
		prevAction((MapHistoryJob) _MHJobs.get (_currentCMap), preselect);
	}

	/**
	 * Return to the previous action of the given job
	 */
	private synchronized void prevAction(MapHistoryJob job, boolean preselect) {
		// Reverses the current action by posting its undo actions in stored order, then lowers the
		// index by one. Example: at index 5, the undo actions of action 5 are replayed and the
		// index becomes 4. An action without undo actions only changes the index.
		ModuleEvt evt = null;
		organiceIcons(job);
		Vector vect = null;
		vect = job._mh.getActionAtIndex(job._index).getUndoActions();
		int size = vect == null ?0:vect.size();
		for (int h = 0; h < size; h++) {
			Action action = (Action) vect.elementAt(h);
			evt = getEventFromAction(action, job._cmc);
			if(evt != null) {
				postMapHistoryEvt(evt, action, job._cmc, preselect);
			}
		}

		job._index--;
	}

	/**
	 * Starts the player thread for a job, entering playback first if needed and interrupting any
	 * previous player. The thread restarts from the first action when already at the end, then
	 * repeatedly moves to the last action of the next step and sleeps finalTime ms, until stopped,
	 * interrupted or at the last action. Example: from step 0 of steps 0 to 3 at 2000 ms, three
	 * steps play with pauses between them. At the end a "play" or "stop" look triggers selectStop,
	 * restoring the map from before playback; otherwise the pause look is shown.
	 */
	public synchronized void play(final int finalTime, final MapHistoryJob job) {
		job._slider.setEnabled(false);
		if (getState(job._cmc) != RUNNING) {
			MenuItemChosenEvt me = new MenuItemChosenEvt();
			me.menuContainer = (CMapWnd)job._cmc.getContainingCoreWnd();
			me.menuSpec = _i18n.getString("Tools/History/Run_History");
			this.runHistory(me);
			stop(job);
		}
		// the play should be stopped if a thread is being executed
		if ( job._reproductionThread != null) {
			try {
				job._reproductionThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			job._reproductionThread = null;
		}
		job._reproductionThread =
				new Thread("MapHistory-Player") {
					public void run() {
						job._stop = false;
						int toMe = job._index;
						if (toMe >= job._mh.getActionCount() - 1) {
							//it is already at the end; so first go to the beginning
							gofirstAction(job);
							try {
								//pause briefly
								Thread.sleep(finalTime);
							} catch (InterruptedException ex1) {
							}
							//restore index value
							job._index = 0;
						}
						while (!job._stop && job._index < job._mh.getActionCount() - 1 && job._mh.getActionAtIndex(job._index) != null && !this.isInterrupted()) {
							int nextStep = job._mh.getStepNumberForActionIndex(job._index) + 1;
							int nextAction = job._mh.getLastActionIndexForStep(nextStep);
							goToAction(job, nextAction, true);
							int n = finalTime;
							if (n != 0) {
								try {
									if (!job._stop && job._index < job._mh.getActionCount() - 1 && job._mh.getActionAtIndex(job._index) != null && !this.isInterrupted()) {
										Thread.sleep(n);
									}
								} catch (Exception e2) {
									// An interrupt during sleep clears the thread's flag, so it is
									// set again here to end the loop and skip the final state
									// change.
									if (e2 instanceof InterruptedException) this.interrupt();
									e2.printStackTrace();
								}
							}
						}
						if (this.isInterrupted()) return;
						job._stop = true;
						if (job._state.equals("stop") || job._state.equals("play")) {
							selectStop();
						} else {
							MapHistoryMod.this.setSelected(STATE_PAUSE, job);
						}
					}
				};
		job._reproductionThread.start();
		// The slider is disabled only while the player is being set up and is enabled again as
		// soon as the thread is started.
		job._slider.setEnabled(true);
	}

	/**
	 * respond to a SaveMap events
	 * @param evt nlk.event.cmap.CMapSaveMapPreEvt
	 */
	public void handleCMapSaveMapPreEvt(nlk.event.cmap.CMapSaveMapPreEvt evt) {
		// Before a save, playback is ended unless audit mode is on or the map is recording, so a
		// running playback restores the map saved at its start before the save proceeds.
		// selectStop acts on the tracked current map.
		CMapComponent cmc = evt._cmapComp;

		if (cmc == null) {
			return;
		}
		String state = getState(cmc);
		if(!this._auditMode && (state == null || !state.equals(MAKING)))
			selectStop();
	}

	/**
	 * Asks the resource manager for a reader of the recorder part, using the resource's cached
	 * server and project ids and the fixed user and password arguments shown, and waits for the
	 * reply with a timeout of -1. Any failure, including an exception carried in the reply, is
	 * printed and yields null.
	 */
	private ResourceReader getResourceReader(ResourceInfo ri) {
		ResourceReader resourceReader = null;
		try {
			EventSynchronizer eventSync = new EventSynchronizer(_core, _module);
			eventSync.addEventToPost(
					new nlk.event.resourceManager.GetResourceReaderEvt(
					_module, ri.getCachedServerId(), ri.getCachedProjectId(),
					ri.getResourceId(), "MapHistory", "guest", "guest", null));
			eventSync.addExpectedReplyEvent(
					new nlk.event.resourceManager.GetResourceReaderRepEvt());
			eventSync.setNrExpectedReplies(1);
			eventSync.setTimeout(-1);
			eventSync.go(0L, 17);
			GetResourceReaderRepEvt getResRep = (GetResourceReaderRepEvt) eventSync.
																				getReplyEvent();
			if (getResRep == null) {
				throw new NullPointerException(
						"MapHistoryMod::getResourceReader:getResRep = null!");
			}
			if (getResRep._exception != null) {
				throw getResRep._exception;
			}
			resourceReader = getResRep._resourceReader;
		} catch (Exception ex) {
			ex.printStackTrace();
			resourceReader = null;
		}
		return resourceReader;
	}

	/**
	 * read the map history part from the resource
	 * @param cmapComp CMapComponent
	 * @param resReader ResourceReader
	 */
	private MapHistory readMapHistoryPart(CMapComponent cmapComp, ResourceReader resReader) {
		// Reads the recorder part of a map with the given reader or a requested one, and caches
		// the reader under the map's id. The history is flagged as having unrecorded changes
		// unless its last saved recording date is after the resource's modification time; a map
		// edited after its recording was saved starts with the flag set, so the next recording
		// begins with a snapshot. With auto start, editing is locked and a progress dialog shown
		// during the read. Failures show a warning and return null.
		MapHistory mh = null;
		ResourceInfo ri = cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		try {
			if (resReader == null) {
				resReader = getResourceReader(ri);
			}
			if (resReader != null) {
				CoreProgressDialog pDialog = null;
				if(_autoStart) {
					String[] arg = {ri.getResourceName()};
					pDialog = new CoreProgressDialog(_i18n.getString("History"), _i18n.getString("AutoRecord_Loading", arg), _i18n.getString("AutoRecord_EditDisabled"), 1, cmapComp.getContainingCoreWnd(), false);
					pDialog.showDialog(1, true, 10);
					setMapEditMode(cmapComp, false);
				}

				try {
					_resourceReaders.remove (cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getId());
					_resourceReaders.put (cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getId(), resReader);
					ri = resReader.getResourceInfo();
					mh = (MapHistory) resReader.readResource();
					//
					mh.getStepCount();
					// Equal times also count as unrecorded, since before() is strict, and so does
					// a history without a saved recording date.
					if(mh.getLastSavedRecordingDate() != null && ri.getTimeResourceModifiedRef().before(mh.getLastSavedRecordingDate()))
						mh._hasUnrecordedChanges = false;
					else mh._hasUnrecordedChanges = true;
				}finally {
					if(_autoStart) {
						if(pDialog != null)
							pDialog.dispose();
						setMapEditMode(cmapComp, true);
					}
				}
			}
		} catch (nlk.exception.resio.ResioXcp xcp) {
			System.out.println("MapHistoryMod::readMapHistoryPart()  ERROR deserializing MapHistory part. Cmap Recording will not be shown.");
			xcp.printStackTrace();
			showCompatibilityWarning();
		} catch (Exception ex) {
			System.out.println("MapHistoryMod::readMapHistoryPart()  ERROR deserializing MapHistory part. Cmap Recording will not be shown.");
			ex.printStackTrace();
			String warnPart2 = ex.getLocalizedMessage();
			// The message falls back from the exception's text to its cause's text and then to the
			// class name, so the dialog always shows a reason.
			if (warnPart2 == null || warnPart2.length() == 0) {
				warnPart2 = ex.getCause() != null ? ex.getCause().getLocalizedMessage() : null;
				if (warnPart2 == null || warnPart2.length() == 0) {
					warnPart2 = ex.getClass().getName();
				}
			}
			String[] args = {ri.getResourceName(), warnPart2};
			CoreOptionPane.showMessage(_currentCMapWnd, _i18n.getString("History"),_i18n.getString("errorReadingRecording", args),JOptionPane.ERROR_MESSAGE);
		}
		return mh;
	}

	/**
	 * Switches the map between normal and read-only edit mode
	 * @param editable boolean
	 */
	private void setMapEditMode(CMapComponent cmc, boolean editable) {
		// Editable maps get edit mode 0; read-only maps get mode 3 with this module's name in the
		// module list. Failures are only printed.
		try {
			CMapSetMapEditModeEvt evt = new CMapSetMapEditModeEvt(this);
			evt._cmapComp = cmc;
			if (editable)
				evt._editMode = 0;
			else {
				evt._editMode = 3;
				Vector v = new Vector();
				v.addElement(getName());
				evt._moduleList = v;
			}
			_core.postModuleEvt(evt);
		}
		catch (Exception ex)	{ ex.printStackTrace(); }
	}

	/**
	 * setup the job for the resource just opened
	 * @param thisJob MapHistoryJob
	 * @param mh MapHistory
	 */
	private void setupMapHistoryJob(MapHistoryJob thisJob, MapHistory mh, CMapComponent cmc) {
		// Installs a loaded history into a job. No history means CLEAR; a history with actions
		// means NO_MAKING, and the job and history are registered in the tables; a history with no
		// actions leaves CLEAR and registers nothing. A history without export strings brings up
		// the compatibility dialog: Clear discards it, Cancel reinitializes and keeps it.
		if (mh == null) {
			thisJob._existHistory = false;
			thisJob._state = CLEAR;
			_state.put(cmc, CLEAR);
			System.out.println(
					"MapHistoryMod:::>>>>> handlCMapWndOpen() no recorder part in resource");
			return;
		}
		System.out.println(
				"MapHistoryMod:::handlCMapWndOpen()***** Number of action in the History: " +
				mh.getActionCount());

		// If map has meaningful History, switch to NO_MAKING state (i.e not actively recording, but with History in place)
		if(mh.getActionCount() > 0) {
			// The job's _state gets the map-level constant here, which equals no STATE_ value, so
			// the next setSelected call always redraws the panel.
			thisJob._state = NO_MAKING;
			_state.put(cmc, NO_MAKING);

			//first check for compatibility with older versions (using export strings as a sort of checksum for now)
			if (mh.getExportStrings() != null) {
				thisJob._existHistory = true;
				thisJob._mh = mh;
			} else {
				if(showCompatibilityWarning()){
					thisJob._existHistory = false;
					_state.put(cmc, CLEAR);
					return;
				}
				else {
					thisJob._existHistory = true;
					mh.initialize();
					thisJob._mh = mh;
				}
			}
			_htMapHistories.put(cmc, mh);
			_MHJobs.put(cmc, thisJob);
			//
		} else {_state.put(cmc, CLEAR);}
	}

	/**
	 * display a warning about missing or mismatched homegrown serialization
	 * @return boolean True if "clear" selected
	 */
	private boolean showCompatibilityWarning() {
		// Returns true unless the first button, Cancel, is chosen; any other result counts as
		// Clear.
		String[] buttons = new String[2];
		buttons[0] = _i18n.getString("cancel");
		buttons[1] = _i18n.getString("Clear");
		int n = CoreOptionPane.showMessage(_currentCMapWnd, _i18n.getString("History"), _i18n.getString("betaRecordingIncompatible"), buttons, buttons[1]);
		 if (n == 0) { //0 = cancel button
			 return false;
		 }
		 return true;
	}

	/**
	 * handle a new resource selection
	 * @param evt CMapSidePanelEvt
	 */
	public MapHistoryJob handlCMapWndOpen(CMapSidePanelEvt evt) {
		// Builds the job for a newly created side panel and makes its window the tracked current
		// window. A stored history is read only when readData cached a reader for this map's id,
		// which it does only when the session includes the recorder part. Any exception yields
		// null.
		try {
			MapHistoryJob job = new MapHistoryJob();
			job._sidePanel = evt.getCMapSidePanel();
			CMapComponent cmc = evt.getOwnerCMapWnd().getCMapComponentInFocus();
			job._cmc = cmc;
			ResourceReader reader = null;
			MapHistory mh = null;
			_currentCMapWnd = evt.getOwnerCMapWnd();

			_currentCMap = evt.getOwnerCMapWnd().getCMapComponentInFocus();
			job._window = _currentCMapWnd;
			reader = (ResourceReader)_resourceReaders.get(cmc.getGraphicalConceptMapRef().getConceptMapRef().getId());
			if(reader != null){
				mh = readMapHistoryPart (cmc, reader);
			}
			setupMapHistoryJob(job, mh, cmc);
			return job;
		}
		catch (Exception e) {e.printStackTrace();}
		return null;
	}

	////////////////////////////////////////////////////
	// StorageSupport
	////////////////////////////////////////////////////


	// PartReader implementation
	/**
	 * Keeps the reader of the recorder part of a concept map being read.
	 * @param resource the resource being read
	 * @param session the parts available for the resource
	 */
	public void readData(Object resource, java.util.Hashtable session) {
		// PartReader callback: caches the reader of the recorder part under the concept map's id
		// so that handlCMapWndOpen can read the history once the map's side panel exists.
		// Resources that are not concept maps, or that come without the part, leave the cache
		// unchanged.
		if (resource instanceof ConceptMap) {
			ConceptMap cMap = (ConceptMap)resource;

			ResourceReader resourceReader = (ResourceReader)session.get(RECORDER_PART_NAME);
			if (resourceReader != null) {
				_resourceReaders.put (cMap.getId() , resourceReader);
			}
		}
	}

	/**
	 * when a resource is being saved, this module is asked
	 * to provide a list of part data for the Core to write.
	 *
	 * @param resource the resource being saved, for instance ConceptMap
	 * @param extra a hashtable with any other data about the save
	 * @return a Vector of part data objects to be written to the resource.
	 */
	public Vector getData(Object resource, java.util.Hashtable extra) {
		// PartWriter callback for a save. It looks for a job whose component shows this very
		// ConceptMap object and, if that job has a history, returns it as the recorder part. A
		// collaborator who is not session master gets null, so the part is neither written nor
		// deleted. With no history and a save started by SaveResourceEvt, a DeleteResourcePart is
		// returned instead; resources that are not concept maps get an empty vector.
		Vector result = null;
		if (resource != null && resource instanceof ConceptMap) {
			ConceptMap cMap = (ConceptMap)resource;
			// This local flag is separate from the _auditMode field; it is cleared only for
			// collaborators who are not master, to block the delete below.
			boolean auditMode = true;
			MapHistoryJob jub = null;
			MapHistory mh;

			Enumeration keys = this._MHJobs.keys();
			KEY: while (keys.hasMoreElements()) {
				CMapComponent cmc = (CMapComponent) keys.nextElement();
				if(cmc.getGraphicalConceptMapRef() == null)
					continue;
				ConceptMap conceptMap = cmc.getGraphicalConceptMapRef().getConceptMapRef();
				if (cMap == conceptMap) {
					jub = (MapHistoryJob)_MHJobs.get(cmc);
					if(jub != null && jub._mh != null){
						if(jub._isCollaborationRunning && !jub._isSessionMaster){
							auditMode = false;
							System.out.println("MapHistoryMod:::***** SKIPPING SAVE OF MAPHISTORY PART FOR NON-MASTER IN COLLABORATION ***** ");
							break KEY;
						}
						mh = jub._mh;
						result = new Vector();
						result.add(new PartWriterData(RECORDER_PART_NAME, "x-mapHistory/x-storable", mh));
						System.out.println("MapHistoryMod:::***** SAVING MAPHISTORY PART ***** " + result);
						break KEY;
					}
				}
			}


			if (result == null && auditMode) {
				Object obj = extra.get("module.event");
				if (obj != null && obj instanceof nlk.event.resourceManager.SaveResourceEvt) {
					result = new Vector(1);
					DeleteResourcePart delPart = new DeleteResourcePart();
					result.add(new PartWriterData(RECORDER_PART_NAME, "x-mapHistory/x-storable", delPart));
					System.out.println("MapHistoryMod:::***** DELETING MAPHISTORY PART ***** " + result);
				}
			}
		}
		 else result = new Vector();
		return result;
	}
	//--------------------------------------

	int pixelsBeetwenTicks = 50;
	/**
	 * _CMapActual only matters during playback, holding the map to restore on cancel; _state holds
	 * the map-level constants, and _MHJobs the controls and playback position of each component.
	 */
	private java.util.Hashtable _htMapHistories;
	private java.util.Hashtable _CMapActual;
	private java.util.Hashtable _state;
	private java.util.Hashtable _MHJobs;
	private java.util.Hashtable _resourceReaders;
	private Core _core;
	private MapHistoryStorableEventHandler _actionHandler;
	/**
	 * Updated by window activation and side-panel creation; read by the button listener, the
	 * slider listener and every select method.
	 */
	public CMapComponent _currentCMap;
	public CMapWnd _currentCMapWnd;
	public CMapSettings _cmapSettings;
	/**
	 * Static and replaced on every initialize; the inner panels and the file filter read it for
	 * their text.
	 */
	protected static I18N _i18n;
	private static MapHistoryMod _module;

	/**
	 * Returns null until initialize has run.
	 */
	public static MapHistoryMod getHistoryMod() {
		return _module;
	}

	/**
	 * Builds the recorder panel for an empty job inside a frame without starting the module.
	 */
	public static void main (String args[]) {
		MapHistoryMod mhMod = new MapHistoryMod();
		SafeJFrame frame = new SafeJFrame();
		JPanel panel = mhMod.makeMapHistoryPanel(new MapHistoryJob());
		frame.add(panel);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Pause goes straight to handleMapHistoryEvt on the calling thread; the delay is attached in
	 * case the pause resumes playback.
	 */
	public synchronized void selectPause() {
		MapHistoryEvt evt = new MapHistoryEvt(_module);
		MapHistoryJob thisJob = (MapHistoryJob) _MHJobs.get (_currentCMap);
		evt.time = getPlaybackRateMillis((String)thisJob.velocity.getSelectedItem());
		evt.key = "pause";
		this.handleMapHistoryEvt(evt);
	}
	
	/**
	 * Converts the frame-delay text from seconds to milliseconds. Example: "3" gives 3000, while
	 * "0", empty, null or other unparsable text gives 500.
	 */
	private Integer getPlaybackRateMillis(String playbackRateString) {
		int milisec = 500;
		try {
			milisec = Integer.valueOf( playbackRateString ).intValue() * 1000;
			if ( milisec == 0 ) milisec = 500;
		}
		catch ( Exception e ) {
			milisec = 500;
		}
		return new Integer( milisec );
	}
	
	/**
	 * Enter, last, next and previous are posted through the core and reach handleMapHistoryEvt
	 * later as a registered handler, while clear, change-state, export, stop, play, pause and
	 * first call it directly. The posted event names no component, so the handler falls back to
	 * the tracked current window.
	 */
	public synchronized void selectEnter() {

		MapHistoryEvt evt = new MapHistoryEvt(_module);
		evt.key = "enter";
		try {
			_core.postModuleEvt(evt);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void selectExport() {
		MapHistoryEvt evt = new MapHistoryEvt(_module);
		evt.key = "export";
		this.handleMapHistoryEvt(evt);
	}

	public synchronized void selectGoLast() {
		MapHistoryEvt evt = new MapHistoryEvt(_module);
		evt.key = "goLast";
		// The pause look is drawn before posting, so the panel shows paused while the posted event
		// waits to be handled.
		setSelected(STATE_PAUSE, (MapHistoryJob) _MHJobs.get (_currentCMap));
		try {
			_core.postModuleEvt(evt);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void selectClear() {
		MapHistoryEvt evt = new MapHistoryEvt(_module);
		evt.key = MapHistoryMod.CLEAR;
		this.handleMapHistoryEvt(evt);
	}

	public synchronized void selectChangeState() {
		MapHistoryEvt evt = new MapHistoryEvt(_module);
		evt.key = "changeState";
		this.handleMapHistoryEvt(evt);
	}

	public synchronized void selectRunHistory() {
		MapHistoryEvt evt = new MapHistoryEvt(_module);
		evt.key = "runHistory";
		this.handleMapHistoryEvt(evt);
	}

	public synchronized void selectNext() {
		MapHistoryEvt evt = new MapHistoryEvt(_module);
		evt.key = "next";
		setSelected(STATE_PAUSE, (MapHistoryJob) _MHJobs.get (_currentCMap));
		try {
			_core.postModuleEvt(evt);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void selectPrev() {
		MapHistoryEvt evt = new MapHistoryEvt();
		evt.key = "prev";
		setSelected(STATE_PAUSE, (MapHistoryJob) _MHJobs.get (_currentCMap));
		try {
			_core.postModuleEvt(evt);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void selectStop() {
		MapHistoryEvt evt = new MapHistoryEvt(_module);
		evt.key = "stop";
		handleMapHistoryEvt(evt);
	}

	/**
	 * The play look is set before dispatch, so the button listener ignores further play clicks
	 * while this job shows "play".
	 */
	public synchronized void selectPlay() {
		MapHistoryJob job = (MapHistoryJob)this._MHJobs.get(this._currentCMap);
		MapHistoryEvt evt = new MapHistoryEvt(_module);
		evt.key = "play";
		setSelected(STATE_PLAY, job);
		evt.time = (getPlaybackRateMillis((String)job.velocity.getSelectedItem()));
		try {
			handleMapHistoryEvt(evt);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void selectGofirst() {
		MapHistoryEvt evt = new MapHistoryEvt(_module);
		evt.key = "goFirst";
		setSelected(STATE_PAUSE, (MapHistoryJob) _MHJobs.get (_currentCMap));
		handleMapHistoryEvt(evt);
	}


	/**
	 * Profile panel with one checkbox mirroring the auto-start setting. initializeValues copies
	 * the field into the checkbox, and okSelected copies it back and stores "yes" or "no" under
	 * AUTOSTART_CONFIG_KEY; in audit mode the checkbox is disabled because auto start is forced.
	 */
	public class AutoRecordProfilePanel extends ProfilePanel {
		protected JCheckBox _chkEnabled;

		public AutoRecordProfilePanel() {
			super();
			initPanel();
		}

		public void initPanel() {
			// get GUI ready
			setBorder(BorderFactory.createTitledBorder(_i18n.getString("AutoRecord_Enable")));
			_chkEnabled = new JCheckBox("", _autoStart);
			JLabel lblDescription = new JLabel(_i18n.getString("AutoRecord_Description"));
			lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
			setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.LINE_START;
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0;
			gbc.weighty = 1;
			gbc.insets = new Insets(0, 10, 5, 0);
			gbc.gridx++;
			add(_chkEnabled, gbc);
			gbc.insets = new Insets(0, 3, 5, 10);
			gbc.gridx++;
			gbc.weightx = 1;
			add(lblDescription, gbc);
			if(_auditMode) _chkEnabled.setEnabled(false);
		}

		/** update panel based on selected value */
		public void initializeValues(CoreDialog dlg) {
			_chkEnabled.setSelected(_autoStart);
		}

		/** update variable based on new value */
		public ModuleEvt okSelected(CoreDialog dlg) throws Exception {
			_autoStart = _chkEnabled.isSelected();
			_cmapSettings.put(AUTOSTART_CONFIG_KEY, _autoStart ? "yes" : "no");
			return null;
		}
	}

	/**
	 * Accepts directories and files whose extension is "txt" in any letter case. getFileExtension
	 * returns the text after the last dot when that dot is neither first nor last: "notes.TXT"
	 * gives "txt", while ".txt" and "notes." give null.
	 */
	private class HistoryFileFilter extends FileFilter {
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}
			String extension = getFileExtension(f);
			if (extension != null)
				if (extension.equals("txt"))
					return true;
			return false;
		}

		public String getDescription() {
			return _i18n.getString("filterDescription");
		}

		public String getFileExtension(File f) {
			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf(".");
			if (i > 0 && i < f.getName().length() - 1) {
				ext = f.getName().substring(i + 1).toLowerCase();
			}
			return ext;
		}
	}
}
