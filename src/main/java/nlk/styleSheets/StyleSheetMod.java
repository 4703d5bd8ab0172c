/*
 * Runs the style palette for concept-map windows and connects it to the core's menus, popups and
 * module events. The module follows the focused map component through window activation events
 * (_currentCMap, with _lastCMap as a fallback). It mirrors the selection of that map into the
 * palette: merged style values go to the style tabs, and the matching named style or group is
 * selected in the style tree. Cut, copy and paste of style sheets and groups go through the shared
 * TransferableSS clipboard, and _isCut and _cutObjects carry a cut from the copy step to the paste
 * step. Edits made in the palette become CMapAddStylesEvt or CMapRemoveStylesEvt events posted to
 * the core. initialize must run before addMenus, because the I18N fields it sets supply every menu
 * label; the palette is built later on a startup thread in initCompleted.
 */
package nlk.styleSheets;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndEvt;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.ScreenInfo;
import core.util.SysUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.ExtImageIcon;
import nlk.base.ExtInsets;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapDroppedStyleEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyEntityStylesEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.folderBrowser.FolderBrowserMod;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapListener;
import nlk.util.CMapSettings;
import nlk.util.DragOverListener;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.URLModifier;

/**
 * Implements the core's Module callbacks. Most of the working state (enable votes, the active
 * window, palette panels, the cut list) is kept in fields grouped near the end of the class.
 */
public class StyleSheetMod implements Module {
	protected CMapComponent _currentCMap; // The concept map currently in focus.
	/**
	 * The map component that had focus before the current one, or the one that lost focus to a
	 * non-map window. getCurrentGraphicalConceptMap and getCurrentCMapComponent fall back to it,
	 * and the palette shower checks whether its window still shows before clearing the tree.
	 */
	protected CMapComponent _lastCMap;
	
	// Version, etc...
	public String getVersion() { String s = "$Revision: 1.107 $"; return s.substring(11,s.length() - 2);}
	@Override
	public String getName() { return "Style Sheet Module"; }
	public String getDescription() { return "A floating window to change and edit individual styles."; }

	/**
	 * Set once in initialize. Every menu registration, handler registration and event post goes
	 * through it, so no other callback can work before initialize has run.
	 */
	protected Core _core;

	// Constructor, etc.
	public void initialize(Core core) throws Exception {
		// Fails at once on a missing core instead of failing later at the first registration.
		if (core == null) throw new NullPointerException("core");
		_core = core;	
		// Both I18N objects are static fields, so they are shared by every instance of the module.
		// addMenus and most dialogs read labels from them, which is why this must come first.
		_i18n = new I18N(this);
		_i18nNamedSS = new I18N("nlk.styleSheets.encodings.namedStyles");
		// Starting votes for the style-tree popup. Of these flags, only _enablePaste and
		// _enablePasteStyle are changed later in this class, by cut, copy and paste; the rest keep
		// these start values.
		_enableNewGroup = true;
		_enableNewStyle = false;
		_enableSaveStyle = false;
		_enableCut = false;
		_enableCopy = false;
		_enablePaste = false;
		_enableEdit = false;
		_enableDelete = false;
		_enableRename = true;
		_enablePasteStyle = false;
		_enableSetDefault = false;
		_isCut = false;

		_lastCMap = null;
		
		// Registers with the static CMapListener, so map components ask SSDragOverListener whether
		// a drag over them may be dropped.
		CMapListener.addDragOverListener(new SSDragOverListener());
	}

	public void registerDSTypes() throws Exception {
		// Style sheets and style sheet groups each get their own storable MIME type, an icon, a
		// display name and a file suffix (".cmss" and ".cmsg"). getExtImageIcon returns null when
		// an image is missing, so a lost icon file leaves a null icon here instead of stopping
		// registration.
		MIMEType mimeStyleSheetType = new MIMEType("x-cmapstylesheet",  "x-storable");
		ExtImageIcon ssicon = getExtImageIcon("styleSheet.gif");
		
		IconMapper.mapResourceGroupIcons("style sheet", "Style Sheet",
			getExtImageIcon("styleSheet.gif"), getExtImageIcon("styleSheet.gif"));
			
		IconMapper.mapIconToMimeType(mimeStyleSheetType.toString(), 
			"Style Sheet", ssicon, "Style Sheet");
		MIMETypeFileInfoMapper.addMIMETypeInfo(mimeStyleSheetType.toString(), ".cmss");
		
		MIMEType mimeStyleSheetGroupType = new MIMEType("x-cmapstylesheetgroup",  "x-storable");
		ExtImageIcon ssicon2 = getExtImageIcon("stylegroup.gif");

		IconMapper.mapResourceGroupIcons("style sheet group", "Style Sheet Group",
			getExtImageIcon("stylegroup.gif"), getExtImageIcon("stylegroup.gif"));
			
		IconMapper.mapIconToMimeType(mimeStyleSheetGroupType.toString(), 
			"Style Sheet Group", ssicon2, "Style Sheet Group");
		MIMETypeFileInfoMapper.addMIMETypeInfo(mimeStyleSheetGroupType.toString(), ".cmsg");
		
	}

	public void registerPopupTypes() throws Exception {
		// Declares the popup container that addMenus fills with tree items and addEvtHandlers
		// listens on.
		_core.registerPopupType("StyleSheetTreePopup");
	}

	public void addMenus() throws Exception {

		// Format/Style Palette uses meta+T; the Window/Style Palette entry added below leads to
		// the same handler, handleShowStylePalette.
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_T, SysUtils.metaMask());
		MenuItemParams mp = new MenuItemParams(_i18nNamedSS.getString("formatMenuName"), 100, KeyEvent.VK_S, ks);
		_core.addWndMenuItem(this, "CMapWnd", "Format/Style Palette", mp);

		// Add separator.
		MenuSeparatorParams msp = new MenuSeparatorParams(500);
		_core.addWndMenuItem(this, "CMapWnd", "Window/---", msp);

		// Add menu item.
		MenuItemParams mpStyles = new MenuItemParams(_i18nNamedSS.getString("windowMenuName"), 500, KeyEvent.VK_S);
		_core.addWndMenuItem(this, "CMapWnd", "Window/Style Palette", mpStyles);
		
		// Expand and Shrink read text, order, mnemonic and shortcut from the module's resource
		// bundle. Integer.parseInt throws NumberFormatException if the order entry is not a
		// number, which ends addMenus at that point.
		MenuItemParams mpExpand = new MenuItemParams(
			_i18n.getString("Format_Expand_MenuItem_Text"),
			Integer.parseInt(_i18n.getString("Format_Expand_MenuItem_Order")),
			SysUtils.getKeyCode(_i18n.getString("Format_Expand_MenuItem_Mnemonic")),
			SysUtils.getKeyStroke(_i18n.getString("Format_Expand_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this, "CMapWnd", "Format/Expand", mpExpand);
		
		MenuItemParams mpShrink = new MenuItemParams(
			_i18n.getString("Format_Shrink_MenuItem_Text"),
			Integer.parseInt(_i18n.getString("Format_Shrink_MenuItem_Order")),
			SysUtils.getKeyCode(_i18n.getString("Format_Shrink_MenuItem_Mnemonic")),
			SysUtils.getKeyStroke(_i18n.getString("Format_Shrink_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this, "CMapWnd", "Format/Shrink", mpShrink);

		//
		// POPUP TREE MENUS AND MENU ITEMS
		//
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// The numbers passed to MenuItemParams are ordering weights inside the popup: new group
		// 100, new style 200, save 250, a separator at 550, then cut, copy and paste at 650, 750
		// and 850.
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpNewGroup"), 100);
		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "newGroup", mpStyles);

		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpNewStyle"), 200);
		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "newStyle", mpStyles);

		mpStyles = new MenuItemParams(_i18nNamedSS.getString("SaveButton"), 250);
		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "saveStyle", mpStyles);

		msp = new MenuSeparatorParams(550);
		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "-", msp);

		// Cut, copy and paste use the platform meta modifier from SysUtils.metaMask, so they
		// follow the usual shortcut key of each OS.
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_X, SysUtils.metaMask());
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpCut"), 650, KeyEvent.VK_O, ks);
		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "cut", mpStyles);

		ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, SysUtils.metaMask());
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpCopy"), 750, KeyEvent.VK_O, ks);
		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "copy", mpStyles);

		ks = KeyStroke.getKeyStroke(KeyEvent.VK_V, SysUtils.metaMask());
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpPaste"), 850, KeyEvent.VK_O, ks);
		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "paste", mpStyles);
		
		MenuSeparatorParams mspPaste = new MenuSeparatorParams(900);
		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "--", mspPaste);

		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpEdit"), 1000, KeyEvent.VK_O, ks);
		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "edit", mpStyles);

		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpSetAsDefault"), 1200, KeyEvent.VK_O, ks);
		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "setAsDefault", mpStyles);

		// The delete shortcut differs on Mac OS (OS code 4).
		if (SysUtils.currentOS() == SysUtils.OS_MAC) {
			ks = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, SysUtils.metaMask());
		} else {
			ks = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		}
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpDelete"), 1100, KeyEvent.VK_O, ks);
		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "delete", mpStyles);

		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpRename"), 1400, KeyEvent.VK_O, ks);
		_core.addPopupMenuItem(this, "StyleSheetTreePopup", "rename", mpStyles);
			
		// Copy Style and Paste Style in the Edit menu of map windows copy formatting between map
		// entities. The tree popup's copy and paste handle palette entries.
		mpStyles = new MenuItemParams(_i18n.getString("Copy"), 3500, KeyEvent.VK_O);
		_core.addWndMenuItem(this, "CMapWnd", "Edit/Copy Style", mpStyles);
		
		mpStyles = new MenuItemParams(_i18n.getString("Paste"), 4000, KeyEvent.VK_A);
		_core.addWndMenuItem(this, "CMapWnd", "Edit/Paste Style", mpStyles);
		
		msp = new MenuSeparatorParams(3500);
		_core.addWndMenuItem(this, "CMapWnd", "Edit/-S", msp);
		
		// Each of the four map popups (concept, linking phrase, multiple entities, connection)
		// gets the same block: a separator at 2000, CopyStyle at 2500 and PasteStyle at 3000, with
		// no keystroke.
		msp = new MenuSeparatorParams(2000);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "--", msp);
		mpStyles = new MenuItemParams(_i18n.getString("Copy"), 2500, (KeyStroke)null);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "CopyStyle", mpStyles);
		mpStyles = new MenuItemParams(_i18n.getString("Paste"), 3000, (KeyStroke)null);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "PasteStyle", mpStyles);
		
		msp = new MenuSeparatorParams(2000);
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "--", msp);
		mpStyles = new MenuItemParams(_i18n.getString("Copy"), 2500, (KeyStroke)null);
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "CopyStyle", mpStyles);
		mpStyles = new MenuItemParams(_i18n.getString("Paste"), 3000, (KeyStroke)null);
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "PasteStyle", mpStyles);
		
		msp = new MenuSeparatorParams(2000);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "--", msp);
		mpStyles = new MenuItemParams(_i18n.getString("Copy"), 2500, (KeyStroke)null);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "CopyStyle", mpStyles);
		mpStyles = new MenuItemParams(_i18n.getString("Paste"), 3000, (KeyStroke)null);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "PasteStyle", mpStyles);
		msp = new MenuSeparatorParams(5000);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "---", msp);
		
		msp = new MenuSeparatorParams(2000);
		_core.addPopupMenuItem(this, "CMapWndConnectionPopup", "--", msp);
		mpStyles = new MenuItemParams(_i18n.getString("Copy"), 2500, (KeyStroke)null);
		_core.addPopupMenuItem(this, "CMapWndConnectionPopup", "CopyStyle", mpStyles);
		mpStyles = new MenuItemParams(_i18n.getString("Paste"), 3000, (KeyStroke)null);
		_core.addPopupMenuItem(this, "CMapWndConnectionPopup", "PasteStyle", mpStyles);
		

		// Format menus in the map popups.
		MenuParams mParams = new MenuParams(_i18nNamedSS.getString("popUpFormatStyle"), 3500, KeyEvent.VK_F);
		// Each FormatStyle submenu item is wired in addEvtHandlers to a hndlPopupFormat* method
		// that opens the matching palette tab. The multiple-entities popup has no Background item,
		// and the connection popup gets only a top-level formatLine item.
		_core.addPopupMenu(this, "CMapWndConceptPopup", "FormatStyle", mParams);
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpFormatFont"), 100, KeyEvent.VK_F);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "FormatStyle/Font", mpStyles);
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpFormatObject"), 500, KeyEvent.VK_O);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "FormatStyle/Object", mpStyles);
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpFormatLine"), 1000, KeyEvent.VK_L);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "FormatStyle/Line", mpStyles);
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpFormatBackground"), 1500, KeyEvent.VK_L);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "FormatStyle/Background", mpStyles);
		
		mParams = new MenuParams(_i18nNamedSS.getString("popUpFormatStyle"), 3500, KeyEvent.VK_F);
		_core.addPopupMenu(this, "CMapWndLinkingPhrasePopup", "FormatStyle", mParams);
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpFormatFont"), 100, KeyEvent.VK_F);
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "FormatStyle/Font", mpStyles);
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpFormatObject"), 500, KeyEvent.VK_O);
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "FormatStyle/Object", mpStyles);
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpFormatLine"), 1000, KeyEvent.VK_L);
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "FormatStyle/Line", mpStyles);
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpFormatBackground"), 1500, KeyEvent.VK_L);
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "FormatStyle/Background", mpStyles);
		
		mParams = new MenuParams(_i18nNamedSS.getString("popUpFormatStyle"), 3500, KeyEvent.VK_F);
		_core.addPopupMenu(this, "CMapWndMultipleEntitiesPopup", "FormatStyle", mParams);
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpFormatFont"), 100, KeyEvent.VK_F);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "FormatStyle/Font", mpStyles);
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpFormatObject"), 500, KeyEvent.VK_O);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "FormatStyle/Object", mpStyles);
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpFormatLine"), 1000, KeyEvent.VK_L);
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "FormatStyle/Line", mpStyles);
		
		mpStyles = new MenuItemParams(_i18nNamedSS.getString("popUpFormatLine"), 3500, (KeyStroke)null);
		_core.addPopupMenuItem(this, "CMapWndConnectionPopup", "formatLine", mpStyles);
	}

	public void addEvtHandlers() throws Exception {

		// One MenuItemChosenEvt and one PopupOpeningEvt serve as the event-type templates for all
		// registrations below. Most handlers share priority 18.
		MenuItemChosenEvt wndMICE = new MenuItemChosenEvt();
		PopupOpeningEvt poe = new PopupOpeningEvt();
		int priority = 18;

		// Register for core events.
		_core.registerForAllWndEvts(this, this, "handleWndActivatedEvt",priority);

		// Register for CMap events.
		_core.registerForModuleEvt(this, new CMapEntityStylesModifiedEvt(), 
			this, "handleStylesModified",priority);
		// Data changes are registered at priority 17, unlike the others. handleIntendToEdit
		// unregisters itself after its first call, so this subscription lasts for one event at
		// most.
		_core.registerForModuleEvt(this, new CMapDSChangedEvt(), 
			this, "handleIntendToEdit", 17);
		// Selection changes, start and end of text editing, and deletions all lead to
		// handleChangeInEntities, which recomputes menu votes and the palette contents.
		_core.registerForModuleEvt(this, new CMapEntitySelectionEvt(), 
			this, "handleChangeInEntities", priority);
		_core.registerForModuleEvt(this, new CMapStartTextEditNodeEvt(), 
			this, "handleChangeInEntities", priority);
		_core.registerForModuleEvt(this, new CMapStopTextEditNodeEvt(), 
			this, "handleChangeInEntities", priority);
		_core.registerForModuleEvt(this, new CMapEntityDeletedEvt(), 
			this, "handleChangeInEntities", priority);
		_core.registerForModuleEvt(this, new CMapDroppedStyleEvt(), 
			this, "handleCMapDroppedStyle", priority);
		// Generic drops come in at priority 9. handleCMapDroppedObjectEvt reacts only when the
		// dropped data offers the TransferableSS flavor.
		_core.registerForModuleEvt(this, new CMapDroppedObjectEvt(), 
			this, "handleCMapDroppedObjectEvt", 9);
			
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/Style Palette", wndMICE, 
			this, "handleShowStylePalette",priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Window/Style Palette", wndMICE, 
			this, "handleShowStylePalette",priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Copy Style",wndMICE, 
			this, "handleCopyMenuActionFired",priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Paste Style",wndMICE, 
			this, "handlePasteMenuActionFired",priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/Expand",wndMICE, 
			this, "handleExpand",priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/Shrink",wndMICE, 
			this, "handleShrink",priority);
			
		// The enable votes registered here for Expand, Shrink, Copy Style and Paste Style are set
		// afterwards by handleChangeInEntities from the current selection.
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/Expand", 
			false);
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Format/Shrink", 
			false);
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Copy Style", 
			false);
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Paste Style", 
			false);

		// Register for popup events.
		String pop = "StyleSheetTreePopup";

		// Opening the style-tree popup calls hndlPopUpStyleTreeOpenEvts, which casts the votes.
		// All ten tree items go to the single dispatcher hndlPopupStyleTreeItemEvts, which
		// branches on the item name.
		_core.registerForPopupEvt(this, pop, poe, this, "hndlPopUpStyleTreeOpenEvts", priority);
		_core.registerForPopupMenuItemEvt(this, pop, "newGroup", 
			wndMICE, this, "hndlPopupStyleTreeItemEvts",priority);
		_core.registerForPopupMenuItemEvt(this, pop, "newStyle", 
			wndMICE, this, "hndlPopupStyleTreeItemEvts",priority);
		_core.registerForPopupMenuItemEvt(this, pop, "saveStyle", 
			wndMICE, this, "hndlPopupStyleTreeItemEvts",priority);

		_core.registerForPopupMenuItemEvt(this, pop, "cut", 
			wndMICE, this, "hndlPopupStyleTreeItemEvts",priority);
		_core.registerForPopupMenuItemEvt(this, pop, "copy", 
			wndMICE, this, "hndlPopupStyleTreeItemEvts",priority);
		_core.registerForPopupMenuItemEvt(this, pop, "paste", 
			wndMICE, this, "hndlPopupStyleTreeItemEvts",priority);
		_core.registerForPopupMenuItemEvt(this, pop, "edit", 
			wndMICE, this, "hndlPopupStyleTreeItemEvts",priority);
		_core.registerForPopupMenuItemEvt(this, pop, "setAsDefault", 
			wndMICE, this, "hndlPopupStyleTreeItemEvts",priority);
		_core.registerForPopupMenuItemEvt(this, pop, "delete", 
			wndMICE, this, "hndlPopupStyleTreeItemEvts",priority);
		_core.registerForPopupMenuItemEvt(this, pop, "rename", 
			wndMICE, this, "hndlPopupStyleTreeItemEvts",priority);
			
		_core.registerForPopupMenuItemEnableVoting(this, pop, 
			"newGroup", 
			false);
		_core.registerForPopupMenuItemEnableVoting(this, pop, 
			"newStyle", 
			false);
		_core.registerForPopupMenuItemEnableVoting(this, pop, 
			"saveStyle", 
			false);
		_core.registerForPopupMenuItemEnableVoting(this, pop, 
			"cut", 
			false);
		_core.registerForPopupMenuItemEnableVoting(this, pop, 
			"copy", 
			false);
		_core.registerForPopupMenuItemEnableVoting(this, pop, 
			"paste", 
			false);
		_core.registerForPopupMenuItemEnableVoting(this, pop, 
			"edit", 
			false);
		_core.registerForPopupMenuItemEnableVoting(this, pop, 
			"setAsDefault", 
			false);
		_core.registerForPopupMenuItemEnableVoting(this, pop, 
			"delete", 
			false);
		_core.registerForPopupMenuItemEnableVoting(this, pop, 
			"rename", 
			false);
			
		// For the concept, linking-phrase and multiple-entities popups, the opening handler is
		// handleCMapWndPopup, which votes only on PasteStyle.
		pop = "CMapWndConceptPopup";
		_core.registerForPopupEvt(this, pop, poe, this, "handleCMapWndPopup", priority);
		_core.registerForPopupMenuItemEvt(this, pop, "CopyStyle", 
			wndMICE, this, "handleCopyMenuActionFired",priority);
		_core.registerForPopupMenuItemEvt(this, pop, "PasteStyle", 
			wndMICE, this, "handlePasteMenuActionFired",priority);	
			
		_core.registerForPopupMenuItemEvt(this, pop, "FormatStyle/Object", wndMICE, this, "hndlPopupFormatObject", priority);
		_core.registerForPopupMenuItemEvt(this, pop, "FormatStyle/Font", wndMICE, this, "hndlPopupFormatFont", priority);
		_core.registerForPopupMenuItemEvt(this, pop, "FormatStyle/Line", wndMICE, this, "hndlPopupFormatLine", priority);
		_core.registerForPopupMenuItemEvt(this, pop, "FormatStyle/Background", wndMICE, this, "hndlPopupFormatBackground", priority);
		
		_core.registerForPopupMenuItemEnableVoting(this, pop, 
			"PasteStyle", 
			true);
			
		pop = "CMapWndLinkingPhrasePopup";
		_core.registerForPopupEvt(this, pop, poe, this, "handleCMapWndPopup", priority);
		_core.registerForPopupMenuItemEvt(this, pop, "CopyStyle", 
			wndMICE, this, "handleCopyMenuActionFired",priority);
		_core.registerForPopupMenuItemEvt(this, pop, "PasteStyle", 
			wndMICE, this, "handlePasteMenuActionFired",priority);	
		_core.registerForPopupMenuItemEvt(this, pop, "FormatStyle/Object", wndMICE, this, "hndlPopupFormatObject", priority);
		_core.registerForPopupMenuItemEvt(this, pop, "FormatStyle/Font", wndMICE, this, "hndlPopupFormatFont", priority);
		_core.registerForPopupMenuItemEvt(this, pop, "FormatStyle/Line", wndMICE, this, "hndlPopupFormatLine", priority);
		_core.registerForPopupMenuItemEvt(this, pop, "FormatStyle/Background", wndMICE, this, "hndlPopupFormatBackground", priority);
		_core.registerForPopupMenuItemEnableVoting(this, pop, 
			"PasteStyle", 
			true);
		
		pop = "CMapWndMultipleEntitiesPopup";
		_core.registerForPopupEvt(this, pop, poe, this, "handleCMapWndPopup", priority);
		_core.registerForPopupMenuItemEvt(this, pop, "CopyStyle", 
			wndMICE, this, "handleCopyMenuActionFired",priority);
		_core.registerForPopupMenuItemEvt(this, pop, "PasteStyle", 
			wndMICE, this, "handlePasteMenuActionFired",priority);	
		_core.registerForPopupMenuItemEvt(this, pop, "FormatStyle/Object", wndMICE, this, "hndlPopupFormatObject", priority);
		_core.registerForPopupMenuItemEvt(this, pop, "FormatStyle/Font", wndMICE, this, "hndlPopupFormatFont", priority);
		_core.registerForPopupMenuItemEvt(this, pop, "FormatStyle/Line", wndMICE, this, "hndlPopupFormatLine", priority);
		_core.registerForPopupMenuItemEnableVoting(this, pop, 
			"PasteStyle", 
			true);
		
		// No opening handler or PasteStyle enable voting is registered for the connection popup,
		// so this module casts no paste vote there.
		pop = "CMapWndConnectionPopup";
		_core.registerForPopupMenuItemEvt(this, pop, "CopyStyle", 
			wndMICE, this, "handleCopyMenuActionFired",priority);
		_core.registerForPopupMenuItemEvt(this, pop, "PasteStyle", 
			wndMICE, this, "handlePasteMenuActionFired",priority);	
		_core.registerForPopupMenuItemEvt(this, pop, "formatLine", wndMICE, this, "hndlPopupFormatLine", priority);
	}

	public void addDSInstances() throws Exception {
	}

	public void getFromCore() throws Exception {
	}

	public void initCompleted() {
		CMapSettings cmapSettings = (CMapSettings) _core.getAppSettings();

		if (cmapSettings != null) {
			// The alignment flag defaults to true. Only a stored text equal to "false", in any
			// case, turns it off; a missing setting keeps true.
			Object ALIGN_BASED_ON_POSITION_KEY = "editor.object.alignment.based.on.position";

			String strAlignBasedOnPosition  = (String) cmapSettings.get(ALIGN_BASED_ON_POSITION_KEY);
			BoxPanel.bAlignmentBasedOnPosition = true;
			if (strAlignBasedOnPosition != null &&
				strAlignBasedOnPosition.equalsIgnoreCase("false"))
				BoxPanel.bAlignmentBasedOnPosition = false;
		}

		// Startup the palette now.
		Thread startup = new Thread("StyleSheetMod-Startup") {
			// Builds the palette on a separate thread, so initCompleted returns without waiting.
			// Until run finishes, _stylePalette is null, and StylePaletteShower returns early when
			// it sees null.
			public void run() {
				CMapSettings cmapSettings = (CMapSettings) _core.getAppSettings();
				if (cmapSettings != null) {
					_workingDir = cmapSettings.getWorkingDirectory();
				}
				// Create the Style Panels.
				_stylePalette = new StylePalette(StyleSheetMod.this);
				_ssPanel      = _stylePalette.getStyleSheetPanel();
				_feedBack     = _stylePalette.getFeedBackPanel();
				// The panels start disabled. StylePaletteShower enables them once a focused map
				// with a graphical map reference is found.
				_ssPanel.setAllEnabled(false);
				_feedBack.setAllEnabled(false);
				// With the flag false, the first show places the palette next to the active
				// window.
				_bPalettePosDetermined = false; // Reset the flag.
			}
		};

		startup.start();


		// Posts one ignore event for each of the two MIME types registered in registerDSTypes,
		// style sheet and style sheet group. A failure is printed and does not stop
		// initialization.
		try {
			IgnoreMIMETypeForCMapDroppedObjectEvt ignoreEvt;
			IgnoreMIMETypeForCMapDroppedObjectEvt ignoreEvt2;
			ignoreEvt = new IgnoreMIMETypeForCMapDroppedObjectEvt(this);
			ignoreEvt._mimeType = new MIMEType("x-cmapstylesheet", "x-storable");
			_core.postModuleEvt(ignoreEvt);
			ignoreEvt2 = new IgnoreMIMETypeForCMapDroppedObjectEvt(this);
			ignoreEvt2._mimeType = new MIMEType("x-cmapstylesheetgroup", "x-storable");
			_core.postModuleEvt(ignoreEvt2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
	}

	public void finalCleanup() {
	}

	public String getAuthorAddress() {
		return "maintainer@mail.example";
	}
	
	public void hndlPopupFormatObject(MenuItemChosenEvt evt)
	{
		if(!_stylePalette.isShowing())
			showStylePalette();
		
		_stylePalette._jtp.setSelectedIndex(1);
	}
	
	public void hndlPopupFormatFont(MenuItemChosenEvt evt)
	{
		if(!_stylePalette.isShowing())
			showStylePalette();
		
		_stylePalette._jtp.setSelectedIndex(0);
	}
	
	public void hndlPopupFormatLine(MenuItemChosenEvt evt)
	{
		if(!_stylePalette.isShowing())
			showStylePalette();
		
		_stylePalette._jtp.setSelectedIndex(2);
	}
	
	public void hndlPopupFormatBackground(MenuItemChosenEvt evt)
	{
		if(!_stylePalette.isShowing())
			showStylePalette();
		
		_stylePalette._jtp.setSelectedIndex(3);
	}

	// Menu Item Handling.
	public void handleShowStylePalette(MenuItemChosenEvt evt) {
		showStylePalette();
	}

	// Popup Item Handling.
	public void hndlPopUpStyleTreeOpenEvts(PopupOpeningEvt evt) {
		// The guard returns only for a popup other than the style tree while no map has focus. For
		// "StyleSheetTreePopup" the name test fails, so votes are cast even with no map.
		CorePopup cp = evt._corePopup;

		String name = cp.getContainerType();
		if (!name.equals("StyleSheetTreePopup")
			&& _currentCMap == null) {
			return;
		}

		try {
			// All votes sit in one try block, so an exception from one vote skips the votes after
			// it and is only printed. The values come straight from the _enable* fields.
			cp.setMenuItemEnableVote(this, "newGroup", _enableNewGroup);
			cp.setMenuItemEnableVote(this, "newStyle", _enableNewStyle);
			cp.setMenuItemEnableVote(this, "saveStyle", _enableSaveStyle);

			cp.setMenuItemEnableVote(this, "Cut", _enableCut);
			cp.setMenuItemEnableVote(this, "copy", _enableCopy);
			cp.setMenuItemEnableVote(this, "paste", _enablePaste);
			cp.setMenuItemEnableVote(this, "edit", _enableEdit);

			cp.setMenuItemEnableVote(this, "delete", _enableDelete);
			cp.setMenuItemEnableVote(this, "rename", _enableRename);
			cp.setMenuItemEnableVote(this, "setAsDefault", _enableSetDefault);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleCMapWndPopup(PopupEvt evt) {
		try {
			// The PasteStyle vote follows _enablePasteStyle. Copying a single style sets it to
			// true; copying a group or several items, and finishing a cut paste, set it to false.
			evt._corePopup.setMenuItemEnableVote(this, 
				"PasteStyle", 
				_enablePasteStyle);
		} catch (Exception pe) {
			return;
		}
	}

	//
	// Interface to the Popup Menu On The Fly.
	//
	public void hndlPopupStyleTreeItemEvts(MenuItemChosenEvt evt) {
		// Only popup menus are handled; a menu-bar event with the same item name is ignored. Item
		// names are compared without regard to case, "edit" does nothing, and "delete" is passed
		// to the panel's removeElements.
		if (!(evt.menuContainer instanceof CorePopup)) {
			return;
		}

		if (evt.menuSpec.equalsIgnoreCase("newGroup")) {
			handleNewGroup();
		} else
			if (evt.menuSpec.equalsIgnoreCase("newStyle")) {
				handleNewStyle();
			} else
				if (evt.menuSpec.equalsIgnoreCase("saveStyle")) {
					saveStyle();
				} else
					if (evt.menuSpec.equalsIgnoreCase("cut")) {
						handleStyleTreeCut();

					} else
						if (evt.menuSpec.equalsIgnoreCase("copy")) {
							handleStyleTreeCopy();
						} else
							if (evt.menuSpec.equalsIgnoreCase("paste")) {
								handleStyleTreePaste();
							} else
								if (evt.menuSpec.equalsIgnoreCase("edit")) {
									// Nothing to do for edit.
								} else
									if (evt.menuSpec.equalsIgnoreCase("setAsDefault")) {
										handleSetAsDefault();
									} else
										if (evt.menuSpec.equalsIgnoreCase("delete")) {
											_ssPanel.removeElements();
										} else
											if (evt.menuSpec.equalsIgnoreCase("rename")) {
												handleEditCell();
											}
	}

	//
	// Adds a new, empty style sheet group at the top of the tree.
	//
	public void handleNewGroup() {
		// Group inserts go to index 0, so each new group appears above the existing ones.
		StyleSheetGroup ssg = new StyleSheetGroup();
		_ssPanel.addStyleGroup(ssg, 0, true);
	}

	//
	// Creates a new Style Sheet (a copy of the map's default named style, if any)
	// and inserts it at the selected position in the tree.
	//
	public void handleNewStyle() {

		// The new style starts as a copy of the map's default named style sheet. If the map has
		// none, or copying throws CloneXcp, it starts as an empty StyleSheet.
		GraphicalConceptMap gcm = getCurrentGraphicalConceptMap();
		StyleSheet newFromByClass = gcm.getDefaultNamedStyleSheet();

		StyleSheet ss;
		if (newFromByClass == null) {
			ss = new StyleSheet();
		} else {
			try {
				ss = (StyleSheet) newFromByClass.copyForGUICutCopyPaste(null);
			} catch (CloneXcp xcp) {
				ss = new StyleSheet();
			}
		}

		// Works out the insertion point. With no selection the style is added at the end of the
		// root. With a selected style leaf (a leaf that can't have children) it goes into that
		// leaf's parent at the leaf's own index; for example, a leaf at index 2 gives position 2.
		// With a selected group it goes at the end of that group.
		TreePath st = _ssPanel._tree.getSelectionPath();
		int position;
		DefaultMutableTreeNode parent;

		if (st == null) { // we didn't really select anything.
			parent = (DefaultMutableTreeNode) _ssPanel._top.getRoot();
			position = parent.getChildCount(); // add it to the end.
		} else {
			parent = (DefaultMutableTreeNode) st.getLastPathComponent();
			if (parent.isLeaf() && !parent.getAllowsChildren()) {
				parent = (DefaultMutableTreeNode) parent.getParent();
				position = parent.getIndex((DefaultMutableTreeNode) st.getLastPathComponent());
			} else {
				position = parent.getChildCount(); // add it to the end.
			}
		}
		String styleName = _ssPanel.getUserInput(
			getCurrentCMapComponent().getContainingCoreWnd(),
			_i18nNamedSS.getString("newStyleSheetTitle"),
			_i18nNamedSS.getString("newStyleSheetMessage"),
			_i18nNamedSS.getString("newStyleSheetDefaultName"),
			parent
			);
		// An answer of "cancel", in any case, ends the method without adding anything, so that
		// word can't be used as a style name.
		if (styleName.equalsIgnoreCase("cancel")) {
			return;
		}
		ss.setName(styleName);

		_ssPanel.addStyle(ss, parent, position, true);
	}

	//
	// Copies the selected tree entries, and the selected map objects.
	//
	public void handleStyleTreeCopy() {
		// Copy also runs the map component's copySelectedNodes on the focused map, besides putting
		// the tree entries on the clipboard. Cut only handles the tree entries.
		handleStyleTreeCutCopy(false);
		if (_currentCMap == null)
			return;
		_currentCMap.copySelectedNodes();
	}

	//
	// a mirror of "handleStyleTreeCopy", the code should be done in the same way
	//
	public void handleStyleTreeCut() {
		handleStyleTreeCutCopy(true);
	}

	//
	// Puts copies of the selected tree entries on the clipboard; on cut, the
	// originals are remembered so they can be removed after pasting.
	//
	public void handleStyleTreeCutCopy(boolean purgeOriginals) {

		Vector cl = new Vector();
		TreePath[] tpaths;
		tpaths = _ssPanel._tree.getSelectionPaths();
		// With nothing selected, the clipboard, _isCut and the cut list stay as they were.
		if (tpaths == null || tpaths.length < 1) {
			return;
		}
		// _isCut is cleared before the loop and set again only after the clipboard has accepted
		// the data. A new list of cut nodes is made only for a cut, so a copy leaves the previous
		// list in place.
		_isCut = false;
		if (purgeOriginals) {
			_cutObjects = new Vector();
		}
		for (int i = 0; i < tpaths.length; i++) {
			// Nodes that are not SSLeaf, such as the tree root, are skipped.
			DefaultMutableTreeNode dm = (DefaultMutableTreeNode) tpaths[i].getLastPathComponent();
			if (dm instanceof SSLeaf) {
				try {
					if (((SSLeaf) dm)._ss != null) // Individual Style Sheet
					{
						// TransferableSS._parent is static and is overwritten for each selected
						// item, so after a multiple selection it holds the parent of the last
						// style. For a group the group node itself is stored. handleStyleTreePaste
						// compares the paste target with it to find a same-parent paste.
						TransferableSS._parent = (DefaultMutableTreeNode) dm.getParent();
						StyleSheet ss = (StyleSheet) ((SSLeaf) dm)._ss.copyForGUICutCopyPaste(null);
						cl.addElement(ss);
						// An unnamed style gets the localized default map style name on its copy
						// only. It is not added to the cut list, so cutting the unnamed map style
						// never removes it from the tree.
						if (ss.getName() == null) {
							ss.setName(_i18nNamedSS.getString("defaultMapStyleName"));
						} else if (purgeOriginals) {
							_cutObjects.addElement(dm);
						}
						// Paste-style is allowed after copying one style and is turned off after
						// copying a group. When more than one item was copied it is turned off
						// again once the clipboard is set.
						_enablePasteStyle = true;
					} else // Group Style Sheet
					{
						TransferableSS._parent = dm;
						StyleSheetGroup ssg = (StyleSheetGroup) ((SSLeaf) dm)._ssg.copyForGUICutCopyPaste(null);
						cl.addElement(ssg);
						if (purgeOriginals) {
							_cutObjects.addElement(dm);
						}
						_enablePasteStyle = false;
					}
				} catch (CloneXcp xcp) {
					xcp.printStackTrace();
				}
			}
		}

		if (!cl.isEmpty()) {
			try {
				TransferableSS txl = new TransferableSS(cl);
				TransferableSS._clipboard.setContents(txl, txl);
				_enablePaste = true;
				_isCut = false;
				// With several copied entries, paste-style stays off even if the last one was a
				// single style.
				if (cl.size() > 1) {
					_enablePasteStyle = false;
				}
				if (purgeOriginals) {
					_isCut = true;
				}
			} catch (InvalidParameterXcp e) {
				e.printStackTrace();
			}
		}
	}

	//
	// Pastes the clipboard entries into the style tree.
	//
	public void handleStyleTreePaste() {

		int position = 0;
		DefaultMutableTreeNode parent = null;
		StyleSheetGroup styleGroup = null;

		// Reads the static TransferableSS clipboard, the same one that the tree cut and copy and
		// handleCopyMenuActionFired write to. Without the TransferableSS flavor nothing happens.
		Transferable contents = TransferableSS._clipboard.getContents(this);
		if (contents == null || !contents.isDataFlavorSupported(TransferableSS.TSS_FLAVOR)) {
			return;
		}
		System.out.println("dataflavor suported");
		// Same targeting as handleNewStyle. A selected style leaf sends the paste to its parent at
		// the leaf's index, a selected group sends it to the end of that group, and no selection
		// sends it to the end of the root.
		parent = (DefaultMutableTreeNode) _ssPanel._tree.getLastSelectedPathComponent();
		if (parent != null) {
			if (parent.isLeaf() && !parent.getAllowsChildren()) { // paste should be added to its father
				System.out.println("the target is a leaf");
				DefaultMutableTreeNode target = parent;
				parent = (DefaultMutableTreeNode) parent.getParent();
				position = parent.getIndex(target);
			}else{
				System.out.println("the target is a group");
				position = parent.getChildCount(); // add it to the end of the parent's family.				
			}
		} else {
			parent = (DefaultMutableTreeNode) _ssPanel._top.getRoot();
			position = parent.getChildCount(); // add it to the end of the parent's family.						
		}
		// Picks the StyleSheetGroup that receives the pasted styles. A group node gives its own
		// group. At the root the map's ungrouped-styles group is looked up by
		// NO_GROUPED_STYLE_SHEETS; if only the group with the alternate name exists, it is taken
		// out of the map, renamed and added back. If neither exists, an empty group is created and
		// added.
		if (parent != _ssPanel._top.getRoot() && parent instanceof SSLeaf) {
			styleGroup = ((SSLeaf) parent)._ssg;
			System.out.println("pasting in group ****");	
		}
		else{
			GraphicalConceptMap gcm  =  getCurrentGraphicalConceptMap();
			styleGroup = gcm.getStyleSheetGroupByName(NO_GROUPED_STYLE_SHEETS);
			if(styleGroup == null){
				styleGroup = gcm.getStyleSheetGroupByName(NO_GROUPED_STYLE_SHEETS_OLD);
				try {
					if(styleGroup==null){
						styleGroup = new StyleSheetGroup();
					}else{
						gcm.removeStyleSheetGroup(styleGroup);
					}
					styleGroup.setName(NO_GROUPED_STYLE_SHEETS);
					gcm.addStyleSheetGroup(styleGroup);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}	
			System.out.println("pasting in the root1");
		}
		
		System.out.println("group name:::: " + styleGroup.getName());		
		Object obj = null;
		Vector v = null;
		
		// If the clipboard data can't be read, the paste ends with nothing added, and a pending
		// cut stays pending.
		try {
			System.out.println("geting data from the clipboard");
			obj = contents.getTransferData(TransferableSS.TSS_FLAVOR);
			v = (Vector) obj;
		} catch (Exception exp) {
			System.out.println("Stack trace #1 in SSMod::handlePaste");
			exp.printStackTrace();
			return;
		}

		// Each clipboard entry is inserted at position, and position moves up by one after each
		// insertion, so several entries keep their clipboard order.
		for (int i = 0; i < v.size(); i++) {
			StyleSheet ss = null;
			StyleSheetGroup ssg = null;
			Object o = v.get(i);
			System.out.println("object intance:: " + o.getClass());
			if (o instanceof StyleSheet) //we are in the stylesheet case
			{
				System.out.println("pasting a stylesheet");
				if (_isCut) {
					// On cut into the same parent or at the root, nothing is added and the
					// original is taken off the cut list.
					if ((parent == TransferableSS._parent)||(!(parent instanceof SSLeaf))){// the same parent, don't need to clone
						ss = (StyleSheet) o;
						removeFromCutObjects(ss);	
					}else{
						// A cut into a different group goes through compareNameAndObject, which
						// renames on a name clash and adds the style to the target group. If it
						// reports a duplicate, the original is taken off the cut list and so stays
						// where it was.
						ss = (StyleSheet) o;
						if(!compareNameAndObject(ss, null, ((SSLeaf) parent)._ssg, true)){
							_ssPanel.addStyle(ss, parent, position, true);
							position++;	
						}else{
							removeFromCutObjects(ss);
						}							
					}
						
				} else {
						
					//check if we paste it to the same parent and make the copy
					if (parent != TransferableSS._parent) {
					// its a diff parent and its not a cut operation
						 try {
							 ss = (StyleSheet) o;
							 ss  = (StyleSheet) ss.copyForGUICutCopyPaste(null);

							 String sname = ss.getName();
							 StyleSheetGroup ssgroup = ((SSLeaf)parent)._ssg;
							 
							 if (sname == null || sname.equalsIgnoreCase("akljapsfioub;klvcxz9p8797q2oihnvzxc-9v78a-7s43")) {
							 	String styleName = _ssPanel.getUserInput(
									getCurrentCMapComponent().getContainingCoreWnd(),
									_i18nNamedSS.getString("addStyleTitle"),
									_i18nNamedSS.getString("addStyleMessage"),
									_i18nNamedSS.getString("defaultStyleName"),
									parent
									);
									// Cancelling here returns from the whole paste, so the
									// remaining entries are not pasted and the cut cleanup below
									// does not run.
									if (styleName.equalsIgnoreCase("cancel")) {
										return;

									}
									ss.setName(styleName);
							 }

							 if(!compareNameAndObject(ss, null, ssgroup, true)){
							 	_ssPanel.addStyle(ss, parent, position, true);
							 	position++;	
							 }								
						 } 
						 catch (CloneXcp cloneXcp) {
						 	System.out.println("fail trying to clone the object");
						 	cloneXcp.printStackTrace();
						 	continue;
						 }	
					} else {
							// A copy into the same parent goes through copyObject, which gives it
							// a localized "copy" name, so it does not carry the name of the
							// original beside it.
							System.out.println("parent == TransferableSS._parent");
							ss = (StyleSheet)o;
							ss = (StyleSheet)copyObject(ss, styleGroup);
							_ssPanel.addStyle(ss, parent, position, true);
							position++;
					}
				}
			} else if (o instanceof StyleSheetGroup) {// we are in the stylesheet Group
				ssg = (StyleSheetGroup) o;
					
				// The name prompt depends on the name of the receiving group (styleGroup), not on
				// the pasted group. At the root the receiving group is the named ungrouped-styles
				// group.
				if (styleGroup.getName() == null || styleGroup.getName().length() == 0) {

					String grpName = _ssPanel.getUserInput(
						getCurrentCMapComponent().getContainingCoreWnd(), _i18nNamedSS.getString("newGroupTitle"),
						_i18nNamedSS.getString("newGroupMessage"),
						_i18nNamedSS.getString("defaultGroupName"), (DefaultMutableTreeNode) _ssPanel._model.getRoot());
						if (grpName.equalsIgnoreCase("cancel")) {
							return;
						}
						ssg.setName(grpName);
				}
				// A cut group is added as it came from the clipboard. A copied group is first
				// renamed through copyObject and then copied once more before it is inserted.
				if (_isCut) {
					_ssPanel.addStyleGroup(ssg, -1, true);
				} else {
					try {
						StyleSheetGroup newSsg = (StyleSheetGroup) copyObject(ssg, null);
						ssg = (StyleSheetGroup) newSsg.copyForGUICutCopyPaste(null);
						_ssPanel.addStyleGroup(ssg, -1, true);
					} catch (CloneXcp cloneXcp) {
						System.out.println("fail trying to clone the object");
						cloneXcp.printStackTrace();					
					}
				}
			}
		}
		// After a cut paste, every node still on the cut list is removed from the tree and from
		// the map, and paste is turned off, so a cut can be pasted only once.
		if (_isCut) {
			// to remove the original things to be cut
			this.removeStyles(_cutObjects.elements());
			_isCut = false;
			_enablePaste = false;
			_enablePasteStyle = false;
		}

	}
	

	/**
	 * Makes the selected named Style Sheet the CMap's default;
	 * an unnamed one clears the default instead.
	 *
	 */
	public void handleSetAsDefault() {
		// Only style leaves count; selecting a group or nothing does nothing. A style with no name
		// or with the marker name clears the map's default. A named style becomes the default, and
		// its node is refreshed so the tree redraws it.
		DefaultMutableTreeNode dm = (DefaultMutableTreeNode) _ssPanel._tree.getLastSelectedPathComponent();

		if (dm != null && dm instanceof SSLeaf) {
			if (((SSLeaf) dm)._ss != null) { // this leaf is a stylesheet
				GraphicalConceptMap gcm = getCurrentGraphicalConceptMap();
				StyleSheet defaultStyle = ((SSLeaf) dm)._ss;
				if (defaultStyle.getName() == null || defaultStyle.getName().equalsIgnoreCase("akljapsfioub;klvcxz9p8797q2oihnvzxc-9v78a-7s43")) {
					gcm.clearDefaultNamedStyleSheet();
				} else {
					gcm.setDefaultNamedStyleSheet(defaultStyle);
					_ssPanel._model.nodeChanged(dm);
				}
			}
		}
	}

	/**
	 * Set up the drag ruling: style sheets may be dropped on nodes and resource groups.
	 *
	 */
	public class SSDragOverListener implements DragOverListener
	{
		/**
		 * Turns the pointer position into map coordinates before the hit test. A link drop is
		 * offered only when the entity under the pointer is a node or a resource group and the
		 * drag carries the TransferableSS flavor. Empty space gives a null entity, which fails
		 * both instanceof tests and leads to ACTION_NONE.
		 */
		public int getDropAction(DropTargetDragEvent e)
		{
			List flavors = e.getCurrentDataFlavorsAsList();
			CMapComponent cmc = (CMapComponent) ((DropTarget) e.getSource()).getComponent();
			Point dragPos = e.getLocation();
			dragPos = cmc.ComponentToMap(dragPos);
			GraphicalEntity ge = cmc.getEntityAt(dragPos);
			
			if(ge instanceof GraphicalNode || ge instanceof GraphicalResourceGroup)
				if(flavors.contains(TransferableSS.TSS_FLAVOR))
					return DnDConstants.ACTION_LINK;
			
			return DnDConstants.ACTION_NONE;
		}
	}

	/**
	 * A thread that carries an event, so it can be handled
	 * off the posting thread.
	 *
	 */
	public static class EvtThread extends Thread {
		/**
		 * Holds the event so that an anonymous subclass's run method can reach it.
		 */
		protected BaseEvt _evt;
		public EvtThread(BaseEvt evt) {
			_evt = evt;
		}
	}

	/**
	 * Wraps the dropped entries in a CMapDroppedStyleEvt with the target entity and map component,
	 * and handles it on a new thread, so the posting thread returns without waiting for it.
	 */
	public void handleCMapDroppedObjectEvt(BaseEvt evt) throws Exception {
		CMapDroppedObjectEvt cdoe = (CMapDroppedObjectEvt) evt;
		Transferable transferable = cdoe._dtde.getTransferable();
		if (transferable.isDataFlavorSupported(TransferableSS.TSS_FLAVOR)) {
			Vector obj = (Vector) transferable.getTransferData(TransferableSS.TSS_FLAVOR);
			CMapDroppedStyleEvt cdse = new CMapDroppedStyleEvt(
				this, obj, cdoe._ge, cdoe._cmc);
			EvtThread et = new EvtThread(cdse) {
				public void run() {
					handleCMapDroppedStyle((CMapDroppedStyleEvt) _evt);
				}
			};

			et.start();
		}
	}

	// The last drop event handled, so it is not handled twice.
	private CMapDroppedStyleEvt _oldDropevt;

	public void handleCMapDroppedStyle(CMapDroppedStyleEvt evt) {
		// The check is by identity, so a distinct event with the same content is still handled.
		if(_oldDropevt==evt){
			return;
		}
		_oldDropevt = evt;
		Vector vs = evt._stylesEntries;
		System.out.println("module instance of:::::: "+evt.getOwnerModule().getClass());
		// When the event was raised by FolderBrowserMod, the drop landed on the folder browser:
		// the entries are saved as resources in the given server and folder. Any other owner means
		// a drop on a map entity.
		if (evt.getOwnerModule() instanceof FolderBrowserMod) {
			saveStylesAsResourses(vs, evt._serverId, evt._folderId);
			System.out.println("drop style on the folder Browser");
			return;
		}
		System.out.println("drop style on the map");
		applyDropedStyle(vs, evt._ge);
	}
	
	/**
	 * The vector must hold SSLeaf nodes. Only the first leaf that carries a style sheet is
	 * applied; group leaves are passed over. If no style leaf is found, an error dialog is shown.
	 */
	public void applyDropedStyle(Vector v, GraphicalEntity gent) {
		boolean islogtreeDrop = false;
		Enumeration styleEnum = v.elements();
		while (styleEnum.hasMoreElements()) {
			SSLeaf leaf = (SSLeaf) styleEnum.nextElement();
			if (leaf._ss != null) // style object
			{
				islogtreeDrop = true;
				StyleSheet style = leaf._ss;
				applyStyle(style, gent);
				break;
			}
		}
		if(!islogtreeDrop){
			CoreOptionPane op = new CoreOptionPane(_i18nNamedSS.getString("toolsName"), _i18nNamedSS.getString("errorMsgGroupDropped"), JOptionPane.ERROR_MESSAGE);
			op.showMessage();	
		}
	}
	
	/**
	 * Each style or group leaf is saved on its own. A failure is printed, and the remaining leaves
	 * are still saved.
	 */
	public void saveStylesAsResourses(Vector v, ObjectId sId, ObjectId fId) {
		Enumeration styleEnum = v.elements();
		while (styleEnum.hasMoreElements()) {
			SSLeaf leaf = (SSLeaf) styleEnum.nextElement();
			if (leaf._ss != null) // style object
			{
				StyleSheet style = leaf._ss;
				try {
					new SaveStyles(style, this, sId, fId).saveAsResource();
				} catch (Exception e) {
					System.out.println("Exception in styleSheetMod->> can not save the style");
					e.printStackTrace();
				}
			} else if(leaf._ssg != null){
				StyleSheetGroup style = leaf._ssg;
				try {
					new SaveStyles(style, this, sId, fId).saveAsResource();
				} catch (Exception e) {
					System.out.println("Exception in styleSheetMod->> can not save the style");
					e.printStackTrace();
				}
			}
		}
	}

	// Copies the styles of the selected map objects to the clipboard.
	public void handleCopyMenuActionFired(BaseEvt evt)throws Exception
	{
		// Builds one sheet from the styles of the selected entities through createNewStyleSheet,
		// which leaves out keys whose values differ. The parent is set to null, so a later tree
		// paste treats the entry as coming from elsewhere and copies it with a name prompt when it
		// is unnamed.
		StyleSheet s = createNewStyleSheet();
		Vector v = new Vector();
		v.addElement(s);
		TransferableSS txl = new TransferableSS(v);
		TransferableSS._clipboard.setContents(txl, txl);
		TransferableSS._parent = null;
		_enablePasteStyle = true;
		_enablePaste = true;
	}
	
	// Applies the style sheets on the clipboard to the selected map objects.
	public void handlePasteMenuActionFired(BaseEvt evt) throws Exception{
		// Every StyleSheet on the clipboard is applied to all selected entities; group entries are
		// skipped. Applying several sheets posts them in clipboard order.
		Transferable contents = TransferableSS._clipboard.getContents(this);
		if(!contents.isDataFlavorSupported(TransferableSS.TSS_FLAVOR)){
			return;
		}
		
		Vector stylesVector = (Vector) contents.getTransferData(TransferableSS.TSS_FLAVOR);
		StyleSheet ss;
		Object o;
		for(int i = 0; i < stylesVector.size(); i++){
			o = stylesVector.get(i);
			if(o instanceof StyleSheet){
				ss = (StyleSheet)o;
				applyStyle(ss);
			}
		}
	}
	

  	public void handleExpand(MenuItemChosenEvt evt)
  	{
 		// Expand and Shrink pass +10 and -10 to the box panel. handleChangeInEntities enables
 		// these items only when at least two nodes are selected.
 		_stylePalette._boxPanel.stretchSelectedNodes(10);
 	}

 	public void handleShrink(MenuItemChosenEvt evt)
 	{
 		_stylePalette._boxPanel.stretchSelectedNodes(-10);
 	}
 	
	public void handleEditCell() {
		// Starts editing the tree cell at the lead selection; this is how a rename is done.
		TreePath st = _ssPanel._tree.getSelectionPath();
		_ssPanel._tree.startEditingAtPath(st);
	}

	//
	// COPY EDIT FORMATTING
	//
	/**
	 * This method copies the given StyleSheet or StyleSheetGroup and gives the
	 * copy a "copy of" name.  If the clone fails the method returns null.
	 *
	 * @params target The object to copy.
	 */
	public Object copyObject(Object target,StyleSheetGroup ssg) {
		// Returns null both when copying fails and when target is neither a StyleSheet nor a
		// StyleSheetGroup. The new name comes from the "appendNameOnCopy" text with the original
		// name, or the localized "unnamed" text, as its only argument. The ssg argument is not
		// read.
		Resource clone = null;
		try {
			if (target instanceof StyleSheet) {
				StyleSheet ss = (StyleSheet) target;
				StyleSheet cstyle = (StyleSheet) ss.copyForGUICutCopyPaste(null);
				
				// New Name
				String nname = cstyle.getName();
				if (nname == null) {
					nname = _i18nNamedSS.getString("unnamed");
				}
				String[] repArray = new String[1];
				repArray[0] = nname;
				cstyle.setName(_i18nNamedSS.getString("appendNameOnCopy", repArray));
				clone = cstyle;
			} else
				if (target instanceof StyleSheetGroup) {
					StyleSheetGroup ssg2 = (StyleSheetGroup) target;
					StyleSheetGroup csg = (StyleSheetGroup) ssg2.copyForGUICutCopyPaste(null);
					
					// New Name
					String nname = csg.getName();
					if (nname == null) {
						nname = _i18nNamedSS.getString("unnamed");
					}
					String[] repArray = new String[1];
					repArray[0] = nname;
					csg.setName(_i18nNamedSS.getString("appendNameOnCopy", repArray));
					clone = csg;
				}
		} catch (CloneXcp cloneXcp) {
			System.out.println("fail trying to clone the object");
			cloneXcp.printStackTrace();
			return null;
		}
		
		return clone;
	}
	/**
	 * This method removes a styleSheet from the list of cut objects.
	 */
	public void removeFromCutObjects(StyleSheet ss) {
		// Matches a cut node either by the same object or by an equal style name. The name test
		// lets a clipboard copy find the tree node it was copied from. Only the first match is
		// removed.
		DefaultMutableTreeNode dm;
		for (int i = 0; i < _cutObjects.size(); i++) {
			dm = (DefaultMutableTreeNode) _cutObjects.get(i);
			if (dm instanceof SSLeaf) {
				if (((SSLeaf) dm)._ss == ss || (ss != null && ((SSLeaf) dm)._ss != null
						&& ss.getName() != null && ss.getName().equals(((SSLeaf) dm)._ss.getName()))) {
					_cutObjects.remove(i);
					break;
				}
			}
		}


	}
	
	/**
	 * Guards the palette update against running twice at once. It is set under synchronization by
	 * startWorking and cleared at the end of StylePaletteShower.run.
	 */
	protected boolean bWorking = false;
	protected synchronized boolean startWorking()
	{
		if(bWorking)
			return false;
		else
		{
			bWorking = true;
			return true;
		}
	}
	
	/**
	 * Show the palette on the event dispatch thread.
	 */
	public void showStylePalette() {
		try
		{
			// invokeAndWait blocks the caller until the update has run on the event dispatch
			// thread. Exceptions it throws are only printed.
			SwingUtilities.invokeAndWait(new StylePaletteShower());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public class StylePaletteShower implements Runnable
	{
		public StylePaletteShower()
		{
		}
		public void run()
		{
			// Returns without showing anything while the startup thread has not yet built the
			// palette, or while another update holds the working flag.
			if (_stylePalette == null || !startWorking())
				return;
				
			// The first placement puts the palette 5 pixels to the right of the active window,
			// level with its top, and shifts it left if it would pass the right edge of the usable
			// screen. Example: usable area x=0, width 1920, window at x=100 with width 1600 gives
			// x=1705; a palette 300 wide would end at 2005, so x becomes 1620.
			if (_bPalettePosDetermined == false && _coreWnd != null) {
				_bPalettePosDetermined = true;
				Point screenPos = new Point();
				screenPos.x = _coreWnd.getLocation().x + _coreWnd.getSize().width + 5;
				screenPos.y = _coreWnd.getLocation().y;
				ScreenInfo si = SysUtils.getScreenContaining(screenPos);
				Dimension d = _stylePalette.getContentPane().getPreferredSize();
				if (si.rUsableBnds.x + si.rUsableBnds.width <= (screenPos.x + d.width)) {
					screenPos.x = (si.rUsableBnds.x + si.rUsableBnds.width) - d.width;
				}
				_stylePalette.setLocation(screenPos.x, screenPos.y);
			}
	
			// If we have a concept map...use it!
			if (_currentCMap != null && _currentCMap.getGraphicalConceptMapRef() != null)
			{
				_stylePalette.setPanelsEnabled(true);
				_ssPanel.setAllEnabled(true);
				_feedBack.setAllEnabled(true);
				showValidPanel();
				
				StyleSheet ss = _currentCMap.getGraphicalConceptMapRef().getStyleSheet();
				if (ss != null)	{
					Object o = ss.get("nlk.base.graphicalconceptmap.background.color");
					Icon i = (Icon) ss.get("nlk.base.graphicalconceptmap.background.bitmap");
					Integer iDrawMode = (Integer) ss.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
					
					// Scale percentages default to 100 and are computed only when a background
					// icon exists and some corner coordinate is non-zero. Example: icon width 200
					// with x1=10 and x2=310 gives 300*100/200+0.5 = 150.5, so 150.
					int iXPercent = 100, iYPercent = 100;
					
					Integer iX1 = (Integer) ss.get("nlk.base.graphicalconceptmap.background.bitmap.x1");
					int x1 = iX1 != null ? iX1.intValue() : 0;
					
					Integer iY1 = (Integer) ss.get("nlk.base.graphicalconceptmap.background.bitmap.y1");
					int y1 = iY1 != null ? iY1.intValue() : 0;
					
					Integer iX2 = (Integer) ss.get("nlk.base.graphicalconceptmap.background.bitmap.x2");
					int x2 = iX2 != null ? iX2.intValue() : 0;
					
					Integer iY2 = (Integer) ss.get("nlk.base.graphicalconceptmap.background.bitmap.y2");
					int y2 = iY2 != null ? iY2.intValue() : 0;
					
					Integer width = (Integer) ss.get("nlk.base.graphicalconceptmap.width");
					int w = width != null ? width.intValue() : 0;
					
					Integer height = (Integer) ss.get("nlk.base.graphicalconceptmap.height");
					int h = height != null ? height.intValue() : 0;
					
					if(i != null && (x1 != 0 || y1 != 0 || x2 != 0 || y2 != 0))
					{				
						int xDiff = (x2 - x1), yDiff = (y2 - y1);
						iXPercent = (int)((xDiff * 100d) / i.getIconWidth() + 0.5);
						iYPercent = (int)((yDiff * 100d) / i.getIconHeight() + 0.5);
					}
					
					_stylePalette.setMapPanel(o, i, iDrawMode, x1, y1, iXPercent, iYPercent, w, h);
				}
				
				_ssPanel.getStylesFromMap();
			}
			else
			{
				_stylePalette.setPanelsEnabled(false);
				_ssPanel.setAllEnabled(false);
				_feedBack.setAllEnabled(false);
				// With no focused map the panels are disabled. The tree is cleared unless the last
				// map's window is still showing, so moving focus to another window keeps that
				// map's styles on screen.
				boolean stopit = true;
				if(_lastCMap != null)
				{
					if(_lastCMap.getContainingCoreWnd() != null)
					{
						if(_lastCMap.getContainingCoreWnd().isShowing())
						{
							stopit = false;
						}
					}
				}
				
				if(stopit)
				{
					_ssPanel._top.removeAllChildren();
					_ssPanel._model.reload();
				}
			}
	
			_stylePalette.setVisible(true);
			bWorking = false;
		}
	};

	/**
	 * Set the _coreWnd and _currentCMap members
	 * as the focus changes, if it changes.
	 *
	 * If the focus leaves the concept map views, _currentCMap
	 * is set to null and the previous one is kept in _lastCMap.
	 */

	public void handleWndActivatedEvt(WndEvt evt) throws Exception
	{
		// The same event object is handled once. _lastWndEvt is updated before the closed-window
		// check, so an event for a closed window also counts as seen.
		if (evt == _lastWndEvt) return;
		_lastWndEvt = evt;

		// Skip it if it is closed.
		if (evt._coreWnd.isClosed()) return;
		_coreWnd = evt._coreWnd;
		
		// When a map window activates, the previous current map moves to _lastCMap and the
		// window's focused component becomes current; on the first map both end up the same. A
		// non-map window moves the current map to _lastCMap and leaves none current.
		if (_coreWnd instanceof CMapComponentWndInterface)
		{
			if(_currentCMap != null) _lastCMap = _currentCMap;
			_currentCMap = ((CMapComponentWndInterface) _coreWnd).getCMapComponentInFocus();
			if(_lastCMap == null) _lastCMap = _currentCMap;
		}
		else if(_currentCMap != null)
		{
			_lastCMap = _currentCMap;
			_currentCMap = null;
		}

		// Only activation events refresh a visible palette; other window events only update the
		// tracking above.
		if (!(evt instanceof WndActivatedEvt)) return;

		// Otherwise change the palette if it is visible.
		if (_stylePalette != null && _stylePalette.isShowing()) {
			showStylePalette();
			if (_currentCMap == null) return;
		}
	}
	/**
	 * Set on the first data-change event and never reset, so the automatic show is tried once per
	 * module.
	 */
	private boolean _stylesShownOnce = false;
	// The first time a map is modified, shows the palette (only once).
	public void handleIntendToEdit(CMapEvt evt) throws Exception{
		// The one try is used up even when nothing is shown. For example, if the first data change
		// comes from a map whose MAP_MODIFIED value is 0, the palette is not shown and later edits
		// no longer trigger it.
		if(_stylesShownOnce){return;}
		_stylesShownOnce = true;
		_core.unregisterForModuleEvt(new CMapDSChangedEvt(), this, "handleIntendToEdit");

		CMapSettings cmapSettings = (CMapSettings) _core.getAppSettings();
		boolean enableStyleSheetMapIntentionToEdit = true;
		if (cmapSettings != null) {
			Boolean bEnableStyleSheetMapIntentionToEdit = (Boolean)
				cmapSettings.get(EDIT_INTENTION_LISTENER_ENABLED_KEY);
			if (bEnableStyleSheetMapIntentionToEdit != null)
			{
				enableStyleSheetMapIntentionToEdit =
					bEnableStyleSheetMapIntentionToEdit.booleanValue();
			}
		}

		// Nothing is shown if the palette has already been placed once or if the settings turn
		// this off. A missing setting counts as enabled.
		if (_bPalettePosDetermined == true || enableStyleSheetMapIntentionToEdit == false)
		{
			return;
		}

		try
		{
			// A NullPointerException anywhere along this chain of references is caught below and
			// ends the method quietly.
			Integer mapModified = (Integer) evt._cmapComp.getGraphicalConceptMapRef()
				.getConceptMapRef().getResourceInfoRef().getTrans("MAP_MODIFIED");

			// If no one has MODIFIED IT - we are done for now.
			if (mapModified == null || mapModified.intValue() == 0) return;

			// Takes the map from the event instead of from focus tracking, so the palette shows
			// that map's styles.
			_currentCMap = evt._cmapComp;
			_coreWnd = _currentCMap.getContainingCoreWnd();
			showStylePalette();
			return;
		} catch (NullPointerException npe)
		{
			return;
		}
	}

	/**
	 * When selection changes in the Cmap - update the
	 * menu votes and the styles in the palette.
	 */
	public void handleChangeInEntities(CMapEvt evt) throws Exception
	{
		// Counts the selection. The map background entity is skipped, any other entity allows Copy
		// Style, and the loop stops at the second node, which enables Expand and Shrink. Example:
		// one concept and one connection give copy but no expand; two concepts give both.
		boolean canEnableCopyPaste = false;
		boolean enableExpand = false;
		int selectedNodes = 0;
		Enumeration e = evt._cmapComp.getSelectedGraphicalEntitys();
		while(e.hasMoreElements())
		{
			GraphicalEntity ge = (GraphicalEntity) e.nextElement();
			
			if(ge instanceof GraphicalConceptMap)
				continue;
			
			if(ge instanceof GraphicalNode)
				selectedNodes++;
			
			canEnableCopyPaste = true;
			if(selectedNodes > 1)
			{
				enableExpand = true;
				break;
			}
		}
		
		CoreWnd coreWnd = evt._cmapComp.getContainingCoreWnd();
		if(coreWnd != null)
		{
			try
			{
				if(canEnableCopyPaste)
				{
					coreWnd.setMenuItemEnableVote(this, "Edit/Copy Style", true);
					// Paste Style needs both a usable selection and a style on the clipboard
					// (_enablePasteStyle). Errors while voting are ignored.
					coreWnd.setMenuItemEnableVote(this, "Edit/Paste Style", _enablePasteStyle);
				}
				else
				{
					coreWnd.setMenuItemEnableVote(this, "Edit/Copy Style", false);
					coreWnd.setMenuItemEnableVote(this, "Edit/Paste Style", false);
				}
				if(enableExpand)
				{
					coreWnd.setMenuItemEnableVote(this, "Format/Expand", true);
					coreWnd.setMenuItemEnableVote(this, "Format/Shrink", true);
				}
				else
				{
					coreWnd.setMenuItemEnableVote(this, "Format/Expand", false);
					coreWnd.setMenuItemEnableVote(this, "Format/Shrink", false);
				}
			}
			catch(Exception exce)
			{
			}
		}
		
		// If the target of the change is no longer active, or the palette is hidden, stop.
		if (_currentCMap == null ||
			    _currentCMap != evt._cmapComp ||
			    _stylePalette == null ||
			    !_stylePalette.isShowing()) {
			return;
		}

		this.showValidPanel();
	}

	/**
	 * numCount gets one more when the selection is mixed, so one named style plus an unnamed
	 * entity counts as 2 and is treated as a multiple selection. Two or more with no common group,
	 * or any mixed count above 1, clear the tree selection and only show the feedback message.
	 */
	public void selectLeafs(StyleSheetGroup targetStyleGroup, StyleSheet targetStyle, 
		int numCount, boolean isMixed)
	{
		if(isMixed)
			numCount++;
		
		if (numCount == 0){
			_ssPanel._tree.setSelectionPath(null);
			return;
		}
		
		if ((numCount > 1 && targetStyleGroup == null) 
			|| ((numCount > 1) && isMixed))
		{
			_ssPanel._tree.setSelectionPath(null);
			_feedBack.showMessage(targetStyle, null, numCount);
			return;
		}
		
		int selCount = 0;	    	    
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) _ssPanel._model.getRoot();
									    	    
		// Every node, the root included, is cast to SSLeaf, so the tree must hold only SSLeaf
		// nodes. The search is breadth first: a count of 1 looks for the identical style sheet, a
		// higher count for the identical group, and the first hit is selected and scrolled into
		// view.
		Enumeration leaves = root.breadthFirstEnumeration(); // Start with Root and search for each leaf..				    	    
		_ssPanel._tree.setSelectionPath(null);
									    	    
		while (leaves.hasMoreElements()) {
			// Selected elements work as follows.
			// If the node has a StyleSheet, then only select that node.
			// If the node has a Group - then start to select the group.
			SSLeaf leaf = (SSLeaf) leaves.nextElement();
				
			TreePath newPath = null;
				
			if (numCount == 1 && leaf._ss != null && targetStyle != null) {																				
				if (leaf._ss == targetStyle) { // Unique StyleSheet!
					newPath = new TreePath(leaf.getPath());
				}																				
			} else if(numCount > 1 && leaf._ssg != null && targetStyleGroup != null ) {	// numCount >= 2 means really is a group.													
				if (leaf._ssg == targetStyleGroup) { // Unique StyleSheet Group!
					newPath = new TreePath(leaf.getPath());
				}																				

			}
				
			if (newPath == null) continue;
					
			try {
				_ssPanel._tree.addSelectionPath(newPath);
				_ssPanel._tree.scrollPathToVisible(newPath);
			} catch (Exception jmpe) {													
				// Do nothing - showMessage will tell user.
			}			    				
			break;																
		}
						
		_feedBack.showMessage(
			targetStyle, targetStyleGroup, numCount);
	}
	
	/**
	 * Works in two passes over the selection. The first merges the effective style values into a
	 * Hashtable for the style tabs, with conflicts marked as UndefinedStyle. The second decides
	 * which named style or group the tree should highlight.
	 */
	public void showValidPanel() {
		if(_currentCMap == null || _coreWnd == null)
			return;
		
		Enumeration entities = _currentCMap.getSelectedGraphicalEntitys();
		Hashtable styles = new Hashtable();
		
		_boxSelected = false;
		_connectionSelected = false;
		
		while (entities.hasMoreElements()) {
			GraphicalEntity element = (GraphicalEntity) entities.nextElement();
			
			if(element instanceof GraphicalConceptMap)
				continue;
			
			if(element instanceof GraphicalNode)
				_boxSelected = true;
			else if(element instanceof GraphicalConnection)
				_connectionSelected = true;
				
			addStyles(element, styles);
		}
		// The palette gets the merged values before the tree highlight changes. Any cell editing
		// in the tree is stopped first, so a half-typed rename does not stay open.
		_stylePalette.setStyleSheet(styles);
		
		_ssPanel._tree.stopEditing();
		
		// Run through the list to see if the contents are homogenous.
		entities = _currentCMap.getSelectedGraphicalEntitys();
		
		String targetStyleSheetName = null;
		StyleSheet targetStyle = null;
		StyleSheetGroup targetStyleGroup = null;
		int numCount = 0; // 0 = cancel, 1 = Style, 2+ = Group
		boolean isMixed = false;
		boolean bFirstStyle = true;
		int numEnts = 0;
		
		while (entities.hasMoreElements()) {
			GraphicalEntity ent = (GraphicalEntity) entities.nextElement();
			StyleSheet ss = ent.getStyleSheet();
			
			// The entity's own sheet is compared through its parent, the named sheet it is based
			// on. An entity with no parent, or whose parent has no name or has the marker name,
			// makes the selection mixed.
			if(ss != null)
				ss = ss.getParent();
			
			if (ss == null) {
				isMixed = true;
			} else {
				String name = ss.getName();
				if (name == null || name.equalsIgnoreCase("akljapsfioub;klvcxz9p8797q2oihnvzxc-9v78a-7s43")) {
					isMixed = true;
				} else {
					// Example: three entities all based on style A in group G keep numCount at 1
					// and select A. If the second one is based on B in G, the name is reset and
					// numCount becomes 2, while G stays the common group, so G is selected.
					if (targetStyleSheetName == null) {
						targetStyle = ss;
						if (bFirstStyle) {
							targetStyleGroup = targetStyle.getStyleGroup();
							bFirstStyle = false;
						}
						targetStyleSheetName = targetStyle.getName();	            	
						numCount++;
					} else
						if (!targetStyleSheetName.equals(ss.getName()) ||
							(targetStyle != ss)) {
							targetStyleSheetName = null;
							targetStyle = null;
							numCount++;
					}

					// Once any style has been counted, a different group clears the common group,
					// and the tree selection can then only show a single style.
					if (targetStyleGroup != ss.getStyleGroup()) {
						if (numCount > 0) {
							targetStyleGroup = null;
						}
					}
				}
			}
			
			numEnts++;
		}
		
		// With nothing selected the feedback shows -1; a selection with no named styles shows 0.
		if (numEnts == 0) { // Nothing selected, kill previous path
			_ssPanel._tree.setSelectionPath(null);
			_feedBack.showMessage(null, null, -1);    	     		         
			return;
		}
		
		if (isMixed == true && numCount == 0) {
				       
			_ssPanel._tree.setSelectionPath(null);
			_feedBack.showMessage(null, null, 0);    	     		         
			return;
		}

		selectLeafs(targetStyleGroup, targetStyle, numCount, isMixed);
		return;    
	}
	
	/**
     * Handles changes to select styles.
     */
    public void handleStylesModified(CMapEntityStylesModifiedEvt evt) {
			// Walks to the first event in the chain to read the "StyleSheetMod_DoNotIgnore" value,
			// which setMapAttribute and setSelectedEntitiesAttribute put on the events they post.
			// Without it the value counts as false.
			ModuleEvt parentEvt = evt;
			
			while(parentEvt.getOriginatingEvt() != null)
				parentEvt = parentEvt.getOriginatingEvt();
			
			Object bForceAccept = parentEvt.getTrans("StyleSheetMod_DoNotIgnore");
			if(bForceAccept == null)
				bForceAccept = Boolean.FALSE;

			// The palette is refreshed only for a change without error, on the current map, and
			// coming from another module unless that value forces it. Changes this module makes
			// itself are otherwise skipped here.
			if(evt._xcp == null && (evt.getOriginatingModule() != this || ((Boolean)bForceAccept).booleanValue())
					&& evt._cmapComp == _currentCMap)
			{
				StyleSheet gcmss = _currentCMap.getGraphicalConceptMapRef().getStyleSheet();
				if(gcmss != null)
				{
					Object o = gcmss.get("nlk.base.graphicalconceptmap.background.color");
					Icon i = (Icon) gcmss.get("nlk.base.graphicalconceptmap.background.bitmap");
					Integer iDrawMode = (Integer) gcmss.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
					
					int iXPercent = 100, iYPercent = 100;
					
					Integer iX1 = (Integer) gcmss.get("nlk.base.graphicalconceptmap.background.bitmap.x1");
					int x1 = iX1 != null ? iX1.intValue() : 0;
					
					Integer iY1 = (Integer) gcmss.get("nlk.base.graphicalconceptmap.background.bitmap.y1");
					int y1 = iY1 != null ? iY1.intValue() : 0;
					
					Integer iX2 = (Integer) gcmss.get("nlk.base.graphicalconceptmap.background.bitmap.x2");
					int x2 = iX2 != null ? iX2.intValue() : 0;
					
					Integer iY2 = (Integer) gcmss.get("nlk.base.graphicalconceptmap.background.bitmap.y2");
					int y2 = iY2 != null ? iY2.intValue() : 0;
					
					Integer width = (Integer) gcmss.get("nlk.base.graphicalconceptmap.width");
					int w = width != null ? width.intValue() : 0;
					
					Integer height = (Integer) gcmss.get("nlk.base.graphicalconceptmap.height");
					int h = height != null ? height.intValue() : 0;
					
					// Same percentage computation as in StylePaletteShower; both must be changed
					// together to stay consistent.
					if(i != null && (x1 != 0 || y1 != 0 || x2 != 0 || y2 != 0))
					{				
						int xDiff = (x2 - x1), yDiff = (y2 - y1);
						iXPercent = (int)((xDiff * 100d) / i.getIconWidth() + 0.5);
						iYPercent = (int)((yDiff * 100d) / i.getIconHeight() + 0.5);
					}
					
					_stylePalette.setMapPanel(o, i, iDrawMode, x1, y1, iXPercent, iYPercent, w, h);
				}

				this.showValidPanel();
			}
    }
    	
	private FolderFetcher _folderFetcher;
	/**
	 * Makes a new FolderFetcher on each call, replacing the one kept before.
	 */
	public FolderFetcher getFolderFetcher() {
		_folderFetcher = new FolderFetcher(_core, this);
		
		return _folderFetcher;
	}

	protected void setMapAttribute(Object o, Object value, ObjectId ai)
	{
		if(o == null || _currentCMap == null)
		{
			return;
		}
		
		// Builds the map key. Example: "background.color" becomes
		// "nlk.base.graphicalconceptmap.background.color", and a key that already has that prefix
		// is used unchanged.
		String key = "nlk.base.graphicalconceptmap." + o;
		
		if(o instanceof String && ((String) o).startsWith("nlk.base.graphicalconceptmap."))
			key = (String) o;
		
		StyleSheet ss = new StyleSheet();
		CMapModifyEntityStylesEvt evt = null;
		
		// When the map has no sheet yet, a remove event is prepared first. The branches below
		// replace it in most cases, and the manualReposition branch returns without posting it.
		if(_currentCMap.getGraphicalConceptMapRef().getStyleSheet() == null)
		{
			evt = new CMapRemoveStylesEvt(this);
			evt._styles = ss;
			evt._ge = _currentCMap.getGraphicalConceptMapRef();
			evt._cmapComp = _currentCMap;
		}
		
		// "manualReposition" posts no style. During repositioning it accepts the new position
		// through the reposition popup's AcceptBGPosChanges item; otherwise it starts
		// repositioning through the window's Format/Background/Reposition item.
		if(o.toString().equalsIgnoreCase("background.bitmap.manualReposition"))
		{
			if(_currentCMap.bRepositioningBackground)
			{
				CorePopup cp = new CorePopup(_core, _currentCMap.getContainingCoreWnd(), _currentCMap.getContainingCoreView(),
					"CMapWndRepositionBackgroundPopup", _currentCMap);
				MenuItemChosenEvt mice = new MenuItemChosenEvt("AcceptBGPosChanges", cp);
				try
				{
					_core.postPopupMenuItemEvt(cp, "AcceptBGPosChanges", mice);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				MenuItemChosenEvt mice = new MenuItemChosenEvt("Format/Background/Reposition",
					_currentCMap.getContainingCoreWnd());
				try
				{
					_core.postWndMenuItemEvt((CoreWnd) mice.menuContainer, "Format/Background/Reposition", mice);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			return;
		}
		
		if(o.toString().equalsIgnoreCase("background.bitmap.origin"))
		{
			// Moves the image and keeps its current size. Example: origin (50,40) with current
			// bounds 200 by 100 gives x2=250 and y2=140.
			Point p = (Point) value;
			
			Rectangle2D.Double r = _currentCMap.getGraphicalConceptMapRef().getBackgroundImageBounds2D(_currentCMap.getDrawingContext());
			
			int x2 = (int)(p.x + r.width);
			int y2 = (int)(p.y + r.height);
			
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(p.x));
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(p.y));
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
			
			evt = new CMapAddStylesEvt(this);
			evt._styles = ss;
			evt._ge = _currentCMap.getGraphicalConceptMapRef();
			evt._cmapComp = _currentCMap;
			evt._bModifyDefault = false;
		}
		else if(o.toString().equalsIgnoreCase("background.bitmap.ScaleHV"))
		{
			// The value holds width and height percentages, and the image stays anchored at its
			// current top-left corner. Example: 50% by 200% of a 120 by 80 icon gives 60 by 160
			// from (r.x, r.y). Without a background icon nothing is posted.
			Dimension d = (Dimension) value;
			
			Icon i = (Icon)_currentCMap.getGraphicalConceptMapRef().
				getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap");
			
			if(i == null)
				return;
			
			Rectangle2D.Double r = _currentCMap.getGraphicalConceptMapRef().getBackgroundImageBounds2D(_currentCMap.getDrawingContext());
			
			double dXScale = (d.width / 100d);
			double dYScale = (d.height / 100d);
			
			double dWidth = dXScale * i.getIconWidth();
			double dHeight = dYScale * i.getIconHeight();

			int x1 = (int)r.x;
			int y1 = (int)r.y;
			int x2 = (int)(r.x + dWidth);
			int y2 = (int)(r.y + dHeight);
			
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
			ss.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
			
			evt = new CMapAddStylesEvt(this);
			evt._styles = ss;
			evt._ge = _currentCMap.getGraphicalConceptMapRef();
			evt._cmapComp = _currentCMap;
			evt._bModifyDefault = false;
		}
		else if(o.toString().equalsIgnoreCase("background.bitmap.centerOnNodes") ||
				o.toString().equalsIgnoreCase("background.bitmap.scaleToNodes"))
		{
			// Both cases center the image on the bounds of the map content. centerOnNodes scales
			// by the given percentages. scaleToNodes stretches the image to the content size and
			// writes the resulting percentages back into the caller's Dimension; for example,
			// content 400 by 300 over a 200 by 100 icon sets it to 200 by 300. These events are
			// marked "StyleSheetMod_DoNotIgnore", so the palette takes in the result.
			Dimension d = (Dimension) value;
			
			int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
			double dXScale = 0, dYScale = 0, dWidth = 0, dHeight = 0;
			Rectangle2D.Double r;
			
			Icon i = (Icon)_currentCMap.getGraphicalConceptMapRef().
				getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap");
			
			if(i == null)
				return;
			
			r = _currentCMap.getGraphicalConceptMapRef().getBackgroundImageBounds2D(_currentCMap.getDrawingContext());
			Rectangle2D.Double r2 = _currentCMap.getGraphicalConceptMapRef().getMapContentBounds2D(_currentCMap.getDrawingContext());
			
			if(o.toString().equalsIgnoreCase("background.bitmap.ScaleHV"))
			{
				dXScale = (d.width / 100d);
				dYScale = (d.height / 100d);
				
				dWidth = dXScale * i.getIconWidth();
				dHeight = dYScale * i.getIconHeight();
			}
			else if(o.toString().equalsIgnoreCase("background.bitmap.centerOnNodes"))
			{
				r = r2;
				
				dXScale = (d.width / 100d);
				dYScale = (d.height / 100d);
				
				dWidth = dXScale * i.getIconWidth();
				dHeight = dYScale * i.getIconHeight();
			}
			else if(o.toString().equalsIgnoreCase("background.bitmap.scaleToNodes"))
			{
				r = r2;
				
				if(r != null)
				{
					dWidth = r.width;
					dHeight = r.height;
					
					d.width = (int)(100 * dWidth / i.getIconWidth() + 0.5);
					d.height = (int)(100 * dHeight / i.getIconHeight() + 0.5);
				}
			}
			
			// When there are no content bounds, no event is built and nothing is posted.
			if(r != null)
			{
				int x = (int)(r.getCenterX() - dWidth / 2d);
				int y = (int)(r.getCenterY() - dHeight / 2d);
				
				x1 = x;
				y1 = y;
				x2 = (int)(x + dWidth);
				y2 = (int)(y + dHeight);
				
				ss.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
				ss.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
				ss.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
				ss.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
				
				evt = new CMapAddStylesEvt(this);
				evt._styles = ss;
				evt._ge = _currentCMap.getGraphicalConceptMapRef();
				evt._cmapComp = _currentCMap;
				evt._bModifyDefault = false;
				evt.putTrans("StyleSheetMod_DoNotIgnore", Boolean.TRUE);
			}
		}
		else if(value == null)
		{
			// A null value removes the key; the "false" put here only names the key for the remove
			// event.
			ss.put(key, "false");
			evt = new CMapRemoveStylesEvt(this);
			evt._styles = ss;
			evt._ge = _currentCMap.getGraphicalConceptMapRef();
			evt._cmapComp = _currentCMap;
		}
		else
		{
			if(o instanceof String && ((String) o).equalsIgnoreCase("background.bitmap"))
			{
				Icon i = (Icon) value;
				
				// x1 and y1 are read from the sheet this method just created, so they give 0
				// unless StyleSheet starts with values. A new bitmap then spans (0,0) to its icon
				// size; for example, 300 by 200 gives x2=300 and y2=200.
				Integer iX1 = (Integer) ss.get("nlk.base.graphicalconceptmap.background.bitmap.x1");
				int x1 = iX1 != null ? iX1.intValue() : 0;
				
				Integer iY1 = (Integer) ss.get("nlk.base.graphicalconceptmap.background.bitmap.y1");
				int y1 = iY1 != null ? iY1.intValue() : 0;
				
				int x2 = (int)(x1 + i.getIconWidth());
				int y2 = (int)(y1 + i.getIconHeight());
				
				ss.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
				ss.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
				ss.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
				ss.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
			}
			ss.put(key,value);
			evt = new CMapAddStylesEvt(this);
			evt._styles = ss;
			evt._ge = _currentCMap.getGraphicalConceptMapRef();
			evt._cmapComp = _currentCMap;
			evt._bModifyDefault = false;
		}

		if(evt != null)
		{
			// While the background is being repositioned, the event gets the ignore action id;
			// otherwise it gets the caller's id, which may be null.
			if(evt._cmapComp.bRepositioningBackground)
				evt._actionId = CMapEvt.ignoreActionId;
			else
				evt._actionId = ai;
			try
			{
				_core.postModuleEvt(evt);
			}
			catch(Exception e)
			{
				System.out.println("Stack trace in StyleSheetMod::setMapAttribute()");
				e.printStackTrace();
			}
		}
	}
	
	protected void setSelectedEntitiesAttribute(Object o, Object value)
	{
		// Passes no action id, so the three-argument form makes a new one for this call.
		setSelectedEntitiesAttribute(o, value, null);
	}

	protected void setSelectedEntitiesAttribute(Object o, Object value, ObjectId ai)
	{
		String key = null;
		
		ObjectId oId = null;
		
		// Every event posted by one call carries the same action id.
		if(ai == null)
			oId = new ObjectId();
		else
			oId = ai;
		
		if(_currentCMap != null)
		{
			Enumeration selected = _currentCMap.getSelectedGraphicalEntitys();
			
			_currentCMap.requestFocus();
			
			while(selected.hasMoreElements())
			{
				GraphicalEntity ge = (GraphicalEntity) selected.nextElement();
				
				if(ge instanceof GraphicalConceptMap)
					continue;
				
				StyleSheet ss = new StyleSheet();
				key = null;
				
				// Builds the key from the entity type. Entities other than concepts, linking
				// phrases and connections get no key and are skipped, and the map entity is
				// skipped above.
				if(ge instanceof GraphicalConcept)
					key = "nlk.base.graphicalconcept." + o;
				else if(ge instanceof GraphicalLinkingPhrase)
					key = "nlk.base.graphicallinkingphrase." + o;
				else if(ge instanceof GraphicalConnection)
					key = "nlk.base.graphicalconnection." + o;
				
				boolean bFound = false;
				String[] styleKeys = ge.getStyleSheetKeys();
				if(key != null)
				{
					// An event is sent only if the entity declares the key. For example,
					// "line.style" on a concept whose keys lack
					// "nlk.base.graphicalconcept.line.style" sends nothing for that concept.
					for(int i = 0; i < styleKeys.length; i++)
					{
						if(key.equals(styleKeys[i]))
						{
							bFound = true;
						}
					}
				}
				
				if(bFound)
				{
					CMapModifyEntityStylesEvt evt;
					
					if(value == null)
					{
						ss.put(key, "false");
						evt = new CMapRemoveStylesEvt(this);
					}
					else
					{
						ss.put(key, value);
						evt = new CMapAddStylesEvt(this);
					}
					
					// Background bitmap keys do not change the map default and are marked
					// "StyleSheetMod_DoNotIgnore", so handleStylesModified refreshes the palette
					// for them.
					if(key.indexOf("background.bitmap") != -1)
					{
						System.out.println("     - Ignored for default.");
						evt._bModifyDefault = false;
						evt.putTrans("StyleSheetMod_DoNotIgnore", Boolean.TRUE);
					}
					
					evt._actionId = oId;
					
					evt._styles = ss;
					evt._ge = ge;
					evt._cmapComp = _currentCMap;
					
					if(evt != null)
					{
						try
						{
							_core.postModuleEvt(evt);
						}
						catch(Exception e)
						{
							System.out.println("Stack trace in StyleSheetMod::setMapAttribute()");
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Merges one entity's effective values into the table that the palette shows. Values are
	 * looked up through the drawing context, so values that come from elsewhere also count, and a
	 * missing value becomes an UndefinedStyle.
	 */
	private void addStyles(GraphicalEntity element, Hashtable styles)
	{
		if(_currentCMap == null)
		{
			return;
		}

		StyleSheet ss = element.getStyleSheet();

		if(ss == null)
			return;

		String[] keys = element.getStyleSheetKeys();

		for(int i = 0; i < keys.length; i++)
		{
			String k = keys[i];

			Object o = _currentCMap.getDrawingContext().get(k, ss);

			if(o == null)
			{
				o = new UndefinedStyle();
			}

			// Strip the "nlk.base." prefix and the entity type.
			String key = k.substring(9);
			key = key.substring(key.indexOf('.') + 1);

			Object v = styles.get(key);

			if(v == null)
			{
				styles.put(key, o);
			}
			else
			{
				// Once a key is undefined it stays undefined; a later differing value also makes
				// it undefined.
				if(v instanceof UndefinedStyle)
					continue;

				if(0 != styleCompare(o, v))
					styles.put(key, new UndefinedStyle());
			}
		}
	}
	
	/**
	 * Tests for equality only: 0 means equal and 1 means different, and there is no ordering.
	 * Integers and Booleans compare by value, ExtColor and ExtInsets by their text form,
	 * ResourceInfo values always count as equal, and anything else goes through equals.
	 */
	private int styleCompare(Object o1, Object o2)
	{
		if(o1 == null && o2 == null)
			return 0;
		
		else if(o1 != null && o2 == null)
			return 1;
			
		else if(o1 == null && o2 != null)
			return 1;
		
		else if(o1 instanceof Integer)
		{
			if(((Integer) o1).intValue() == ((Integer) o2).intValue())
				return 0;
			else
				return 1;
		}
		else if(o1 instanceof Boolean)
		{
			if(((Boolean) o1).booleanValue() == ((Boolean) o2).booleanValue())
				return 0;
			else
				return 1;
		}
		else if(o1 instanceof ExtColor)
		{
			ExtColor ec1 = (ExtColor) o1;
			ExtColor ec2 = (ExtColor) o2;
			
			if(ec1.toString().equals(ec2.toString()))
				return 0;
			else {
				return 1;
			}
		}
		else if(o1 instanceof ExtInsets)
		{
			ExtInsets ei1 = (ExtInsets) o1;
			ExtInsets ei2 = (ExtInsets) o2;
			
			if(ei1.toString().equals(ei2.toString()))
				return 0;
			else {
				return 1;
			}
		}
		else if(o1 instanceof ResourceInfo)
		{
			return 0;
		}
		else
		{
			if(o1.equals(o2))
				return 0;
			else
				return 1;
		}
	}
	/**
	 * This method gets the image, at that particular resourceInfo
	 * and returns an Image object created using ImageLoader .
	 */
	public ExtIcon getImage(ResourceInfo _styleBkgndImage)
	{
		try
		{
		//getting reader
			EventSynchronizer es = new EventSynchronizer(_core, this);

			// Asks for a resource reader through an EventSynchronizer, posts the request, waits
			// for one GetResourceReaderRepEvt reply, then loads the image from the reader's URL.
			GetResourceReaderEvt gete = new GetResourceReaderEvt(this, _styleBkgndImage.getCachedServerId(), _styleBkgndImage.getCachedProjectId(),
			_styleBkgndImage.getResourceId(), "guest", "guest", null);

			es.reset();
			es.addEventToPost(gete);

			es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			es.setNrExpectedReplies(1);
			es.setTimeout(-1);

			es.go(0L, 18);

			GetResourceReaderRepEvt gre = (GetResourceReaderRepEvt)es.getReplyEvent();
			
			// BMP, TIFF and PICT resources go through the Jimi conversion in getImage(URL,
			// String); other types are read directly. Any exception in this method gives null.
			String sImageMime = _styleBkgndImage.getResourceMIMETypeRef().toString();
			ExtIcon image = null;
			//workaround for images not supported in Java
			//for which jimi is used to export them in different
			//image formats supported in Java
			if(sImageMime.equalsIgnoreCase("image/x-bmp"))
				image = getImage(gre._resourceReader.getURLToResource(),"image/bmp");
			else if(sImageMime.equalsIgnoreCase("image/tiff"))
				image = getImage(gre._resourceReader.getURLToResource(),"image/tiff");
			else if(sImageMime.equalsIgnoreCase("image/pict"))
				image = getImage(gre._resourceReader.getURLToResource(),"image/pict");					
			else
				image = getImage(gre._resourceReader.getURLToResource());//getting the image
			
			if(image != null)  //returning image if it did not return null
			{
				return image;
			}
			else
			{
				return null;
			}
		}
		catch (NullPointerException np)
		{
			np.printStackTrace();
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
    }
    

	public ExtIcon getImage(URL url)
    {
		// Wraps the raw bytes in an ExtIcon, or returns null when ImageLoader gives no data.
		byte[] imgBytes = ImageLoader.returnImageData(url);
		if (imgBytes != null)
		{
			ExtIcon imageToReturn = new ExtIcon(imgBytes);//returning image created using ImageLoader
			return imageToReturn;
		}
		else
		{
			return null;
		}
	}
	public ExtIcon getImage(URL url,String s)
    {
		// Decodes the bytes with Jimi using the given MIME type and writes them out as a JPEG at
		// quality 80 to "temp.jpg" in the working directory, or under the file separator when
		// there is none. It then loads that file through getImage(URL). Each call writes over the
		// same file. The path is given a "file:/" prefix and passed through URLModifier before
		// reloading.
		byte bt[] = ImageLoader.returnImageData(url);
		if (bt == null)
		{
			return null;//returning null if there is no image data
		}
		try
		{
			Image img = Jimi.getImage(new ByteArrayInputStream(bt),s);
	 		
			String fp = File.separator + "temp.jpg";
			if (_workingDir != null) {
				fp = _workingDir + File.separator + "temp.jpg";
			}
			JimiWriter writer = Jimi.createJimiWriter(fp);
		   		
			// if it is a JPEG we can specify what quality to use.
			JPGOptions opts = new JPGOptions();
			opts.setQuality(80);
			writer.setOptions(opts);
			writer.setSource(img);
			writer.putImage(fp);
		   	
			String pUrl = "file:/" + fp;
			URL fixed   = URLModifier.fixResourceURL(new URL(pUrl));
			return getImage(fixed);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
    
	/**
	 * Marks a style key that has no value or conflicting values among the selected entities. Only
	 * its class matters; it holds no data.
	 */
	public class UndefinedStyle
	{
		public UndefinedStyle()
		{
		}
	}
	
	//
	// COPY EDIT FORMATTING
	//
	/**
	 * This method copies the formatting to a style sheet.
	 */
	public StyleSheet copyStyleSheet() throws Exception {
		// Merges the styles of all selected entities into a new sheet and leaves out keys whose
		// values differ. Unlike createNewStyleSheet, no key is blocked in advance and map-level
		// keys are kept.
		Enumeration entities = _currentCMap.getSelectedGraphicalEntitys();

		StyleSheet ss = new StyleSheet();
		Vector newkeys = new Vector();
		
		while (entities.hasMoreElements()) {
			GraphicalEntity element = (GraphicalEntity) entities.nextElement();
			if(element == null)
				continue;
			addStyles(element, ss, newkeys);
		}

		return ss;
	}
	
	public StyleSheet createNewStyleSheet()
	{
		return createNewStyleSheet(false);
	}

	/**
	 * newkeys starts with the connection line-style key, so that key is never copied into the new
	 * sheet.
	 */
	public StyleSheet createNewStyleSheet(boolean includeMapStyles)
	{
		Enumeration entities = _currentCMap.getSelectedGraphicalEntitys();
		
		StyleSheet ss = new StyleSheet();
		Vector newkeys = new Vector();
		newkeys.addElement("nlk.base.graphicalconnection.line.style");

		while (entities.hasMoreElements()) {
			GraphicalEntity element = (GraphicalEntity) entities.nextElement();
			if(element == null)
				continue;
			addStyles(element, ss, newkeys);
		}
		
		// A background bitmap is kept only together with its draw mode; if either is missing both
		// are removed, for concepts and for linking phrases alike.
		if(ss.get("nlk.base.graphicalconcept.background.bitmap") == null
			|| ss.get("nlk.base.graphicalconcept.background.bitmap.draw_mode") == null)
		{
			ss.remove("nlk.base.graphicalconcept.background.bitmap");
			ss.remove("nlk.base.graphicalconcept.background.bitmap.draw_mode");
		}
		
		if(ss.get("nlk.base.graphicallinkingphrase.background.bitmap") == null
			|| ss.get("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode") == null)
		{
			ss.remove("nlk.base.graphicallinkingphrase.background.bitmap");
			ss.remove("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode");
		}
		
		// Drop any map-level styles.
		Enumeration removeKeys = ss.getAllKeysStartingWith(
			"nlk.base.graphicalconceptmap."
			);
			
		while(removeKeys.hasMoreElements())
		{
			String ssKey = (String) removeKeys.nextElement();
			ss.remove(ssKey);
		}
		
		StyleSheet mapss = _currentCMap.getGraphicalConceptMapRef().getStyleSheet();
		
		// If Map is desired - add map styles on.
		if(includeMapStyles && mapss != null)
		{
			Enumeration gcmStyles = mapss.getAllKeysStartingWith(
				"nlk.base.graphicalconceptmap."
				);
				
			while(gcmStyles.hasMoreElements())
			{
				String key = (String) gcmStyles.nextElement();
				
				Object styleObj = mapss.get(key);
				
				ss.put(key, styleObj);
			}
		}

		return ss;
	}

	/**
	 * This method merges the styles of an entity into the given style sheet.
	 * Keys whose values differ between entities are removed and recorded in keys.
	 */
	private void addStyles(GraphicalEntity element, StyleSheet ss, Vector keys) {
		// Keys listed in keys are never written again. The first value seen for a key is kept, and
		// a later differing value removes the key and blocks it. Example: concept A has font size
		// 12 and B has 14, so the key is removed; a third concept with 12 does not bring it back.
		StyleSheet ssTemp = element.getStyleSheet();

		if(ssTemp == null)
			return;
		
        // An entity without its own background bitmap removes and blocks that key, so a bitmap is
        // copied only when every entity of that kind has one.
        if (element instanceof GraphicalConcept &&
            null == ssTemp.get("nlk.base.graphicalconcept.background.bitmap")) {
            ss.remove("nlk.base.graphicalconcept.background.bitmap");
            keys.addElement("nlk.base.graphicalconcept.background.bitmap");
        } else if (element instanceof GraphicalLinkingPhrase &&
                   null == ssTemp.get("nlk.base.graphicallinkingphrase.background.bitmap")) {
            ss.remove("nlk.base.graphicallinkingphrase.background.bitmap");
            keys.addElement("nlk.base.graphicallinkingphrase.background.bitmap");
        }

		String[] styleKeys = element.getStyleSheetKeys();
		for(int i = 0; i < styleKeys.length; i++)
		{
			String key = styleKeys[i];

			Object val1 = ss.get(key);
			Object val2 = ssTemp.get(key);

			if(val2 != null)
			{
				if(!(keys.contains(key)))
				{
					if (val1 != null) {
						if (!same(val1, val2)) {
							// Set the overriding value here 
							ss.put(key,val2);
							// But immediately remove it and record the key.
							ss.remove(key);
							keys.addElement(key);
						} else {
							ss.put(key,val2);
						}
					} else {
						ss.put(key,val2);
					}
				}
			}   
		}
	
		// Sets bits in the static StyleSheet._flags: concept 1, linking phrase 2, connection 4,
		// map 8. The bits are only OR-ed here and never cleared, so they add up across calls.
		if(element instanceof GraphicalLinkingPhrase)
			StyleSheet._flags = StyleSheet._flags | 2;

		if(element instanceof GraphicalConcept)
			StyleSheet._flags = StyleSheet._flags | 1;
        
		if(element instanceof GraphicalConnection)
			StyleSheet._flags = StyleSheet._flags | 4;
		
		if(element instanceof GraphicalConceptMap)
			StyleSheet._flags = StyleSheet._flags | 8;
	}

	/**
	 * Strings and Integers compare with equals, ExtColor and ExtInsets by their text form. Values
	 * of any other type are never judged the same, so such a key is dropped as soon as two
	 * entities both have it.
	 */
	private boolean same(Object val1, Object val2) {
		if(val1 instanceof String)
		{
			if(((String) val1).equals((String) val2)) return true;
		} 
		else if(val1 instanceof Integer)
		{
			if(((Integer) val1).equals((Integer) val2)) return true;
		} 
		else if(val1 instanceof ExtColor)
		{
			ExtColor ec1 = (ExtColor) val1;
			ExtColor ec2 = (ExtColor) val2;
			
			if(ec1.toString().equals(ec2.toString()))
				return true;
		}
		else if(val1 instanceof ExtInsets)
		{
			ExtInsets ei1 = (ExtInsets) val1;
			ExtInsets ei2 = (ExtInsets) val2;
			
			if(ei1.toString().equals(ei2.toString()))
				return true;
		}
		return false;
	}

	public String getType(GraphicalEntity ge)
	{
		// The map entity maps to "GraphicalBackground", the type name that applyStyleGroup looks
		// up for the map's sheet.
		if(ge instanceof GraphicalConcept)
			return "GraphicalConcept";
		else if(ge instanceof GraphicalConnection)
			return "GraphicalConnection";
		else if(ge instanceof GraphicalLinkingPhrase)
			return "GraphicalLinkingPhrase";
		else if(ge instanceof GraphicalConceptMap)
			return "GraphicalBackground";
		else
			return null;
	}

	/**
	 * Returns a name for the style sheet that is on neither group, or null if an
	 * equal style sheet of the same type was found in srcVector (and set on ge).
	 */
	public String getSSName(GraphicalEntity ge, StyleSheet stylesheet, Vector srcVector,
		StyleSheetGroup ssgLocal, StyleSheetGroup ssgCopyFrom) {
		String type;
		String fname;


		// fname starts non-null and becomes null only when a matching sheet is found; that null is
		// the "already named" result.
		fname = new String();
		int count = 1;
		boolean match = false;

		if (srcVector != null) {
			Enumeration enume = srcVector.elements();

			while (enume.hasMoreElements() == true) {
				StyleSheet ss = (StyleSheet) enume.nextElement();
				type = ss.getType();

				// count starts at 1 and goes up by one for each sheet of the same type. The first
				// equal sheet is set on the entity, and the method returns null.
				if (type.equalsIgnoreCase(stylesheet.getType())) {
					count++;
					match = styleSheetCompare(ss, stylesheet);

					if (match == true) {
						ge.setStyleSheet(ss);
						fname = null;
						break;
					}
				}
			}
		}

		if (fname != null) {
			// The name is the type without its first 9 characters plus count. Example: type
			// "GraphicalConcept" with two non-matching sheets of that type gives "Concept3". If
			// that name is taken, the last character is replaced by count, which then goes up:
			// "Concept3" is tried again, then "Concept4".
			fname = stylesheet.getType().substring(9) + count;

			while (nameIsOnList(fname, ssgLocal, ssgCopyFrom)) {
				
				int size = fname.length();

				fname = fname.substring(0, size - 1); // Strip it.

				fname = fname + count++;
			}
							
		}

		return fname;
	}

	/**
	 * Returns true when the style is a duplicate and false once it has been added, or when no
	 * paste group is given. Example: with "Bold" and "Bold(1)" already in the group, pasting
	 * "bold" becomes "bold(1)" and then "bold(2)". Names compare without case. The second pass
	 * over the paste group starts from the name the first pass set.
	 */
	public boolean compareNameAndObject(StyleSheet ss, StyleSheetGroup ssgLocal, StyleSheetGroup ssgCopyCutPaste, boolean trackError) {
		int count = 0;
		boolean collision = true;
		String orgName = ss.getName();
		String nname = orgName;
		
		if (ssgLocal != null) {
			while (collision == true) {
				count++;
				collision = false;
				Enumeration localStyles = ssgLocal.getAllStyleSheets();
				while (localStyles.hasMoreElements()) {
					StyleSheet trial = (StyleSheet) localStyles.nextElement();
					String trialName = trial.getName();
					if(nname.equalsIgnoreCase(trialName)) {
						if(trial == ss) {
							System.out.println("");
							System.out.println("***>>> Duplicate StyleSheet in Group");
							System.out.println("");
							return true;
						}
						nname = ss.getName() + "(" + count + ")";
						collision = true;
						break;
					}	
				}
			}
			ss.setName(nname);
		}
			
		if(ssgCopyCutPaste != null) {
			count = 0;
			
			collision = true;
			while (collision == true) {
				count++;
				collision = false;
				Enumeration paste = ssgCopyCutPaste.getAllStyleSheets();
				while (paste.hasMoreElements()) {
					StyleSheet pss = (StyleSheet) paste.nextElement();
					String pname = pss.getName();
					if(nname.equalsIgnoreCase(pname)) {
						if(pss == ss) {
							System.out.println("");
							System.out.println("***>>> Duplicate StyleSheet in Group");
							System.out.println("");
							return true;
						}
						nname = ss.getName() + "(" + count + ")";
						collision = true;
						break;
					}	
				}
			}
			ss.setName(nname);
		}
		
		if (ssgCopyCutPaste == null) {
			return false;
		} else {
			try {
				// Adds the style under an empty key. A DuplicateElementXcp means the group already
				// holds it; trackError decides whether the user sees an error dialog.
				ssgCopyCutPaste.addStyleSheet("", ss);
			} catch (DuplicateElementXcp dex) {
				System.out.println("");
				System.out.println("***>>> Duplicate StyleSheet in Group");
				System.out.println("");
				
				if (trackError) {
					// Put a popup
					CoreOptionPane cop = new CoreOptionPane
						("Add Error", "You already have the style sheet " + ss.getName()
						+ " in the Style Group " + ssgCopyCutPaste.getName(),
						JOptionPane.ERROR_MESSAGE);
					cop.showMessage();
				}
				return true;				
			}
		}
		return false;
	}

	/**
	 * This method determines if the passed name is on a group in either list.
	 */
	public boolean nameIsOnList(String name, StyleSheetGroup ssg1, StyleSheetGroup ssg2) {

		// Names compare without case, and either group may be null.
		if(ssg1 != null) {
			Enumeration all = ssg1.getAllStyleSheets();
			while(all.hasMoreElements()) {
				StyleSheet temp = (StyleSheet)all.nextElement();
				if(name.equalsIgnoreCase(temp.getName())) return true;
			}
		}

		if(ssg2 == null) return false;

		Enumeration all = ssg2.getAllStyleSheets();
		while(all.hasMoreElements()) {
			StyleSheet temp = (StyleSheet)all.nextElement();
			if(name.equalsIgnoreCase(temp.getName())) return true;
		}
		

		return false;
	}

	/**
	 * This method compares two stylesheets to see if they are the same.
	 */
	public boolean styleSheetCompare(StyleSheet ss1, StyleSheet ss2) {
		// Checks only the keys of ss1, so ss2 may have extra keys and still count as equal.
		// Example: ss1 {font.size=12} matches ss2 {font.size=12, color=red}, but not the other way
		// round.
		Enumeration ssKeysEnum = ss1.getAllKeys();

		while(ssKeysEnum.hasMoreElements())
		{
			String key = (String) ssKeysEnum.nextElement();
			Object val1 = ss1.get(key);
			Object val2 = ss2.get(key);
			if(styleCompare(val1,val2) == 1)
			{
				return false;
			}
		}
		return true;

	}

	/**
	 * This method gets the current selected entities and applies the given stylesheet.
	 */
	public void applyStyle(StyleSheet ss)
	{
		// Every selected entity gets an add event, the map itself too if it is selected, and all
		// of them share one action id.
		if (_currentCMap == null) return;

		ObjectId ai = new ObjectId();

		Enumeration list = _currentCMap.getSelectedGraphicalEntitys();
		boolean entityIsGroupType = true;
		while (list.hasMoreElements()) {
			GraphicalEntity element = (GraphicalEntity) list.nextElement();
			fireStyleEvent(element,ss, ai);
		}
	}

	/**
	 * Applies the given StyleSheet to the given graphical entity.
	 */
	public void applyStyle(StyleSheet s, GraphicalEntity gE){
		// Applies to the given entity only, but still needs a focused map, because fireStyleEvent
		// puts _currentCMap on the event.
		if(_currentCMap == null) return;
		ObjectId ai = new ObjectId();
		fireStyleEvent(gE, s, ai);			  
	}
	 
	/**
	 * This method applies the styles from the group to the CMap.
	 */
	public void applyStyleGroup(StyleSheetGroup ssg) {
		if(_currentCMap == null) return;

		ObjectId ai = new ObjectId();
		Enumeration list = _currentCMap.getSelectedGraphicalEntitys();
		StyleSheet ss = null;
		while (list.hasMoreElements()){
			GraphicalEntity element = (GraphicalEntity) list.nextElement();
			// Class.toString gives "class nlk.base.GraphicalConcept"; dropping the first 15
			// characters leaves "GraphicalConcept", the type name used to look up the group's
			// sheet. Entities with no sheet of their type are skipped by fireStyleEvent.
			String type = element.getClass().toString().substring(15);
			ss = (StyleSheet) ssg.getStyleSheetByType(type);
			fireStyleEvent(element, ss, ai);
		   }

		// The group's "GraphicalBackground" sheet is applied to the whole map, whatever is
		// selected.
		ss = (StyleSheet) ssg.getStyleSheetByType("GraphicalBackground");
		if(ss != null){
			fireStyleEvent(getCurrentGraphicalConceptMap(), ss, ai);
				}
	}

	/**
	 * creates an event to apply the style
	 */
	public void fireStyleEvent(GraphicalEntity ge, StyleSheet ss, ObjectId ai)
	{
		// A null style or entity posts nothing. Posting errors are printed and not passed on.
		if (ss == null || ge == null)
		return;

		CMapAddStylesEvt evt = new CMapAddStylesEvt(this);

		evt._actionId = ai;
		evt._styles = ss;
		evt._ge = ge;
		evt._cmapComp = _currentCMap;

		try
		{
			_core.postModuleEvt(evt);
		}
		catch(Exception e)
		{
			System.out.println("Stack trace in SaveStyle::applyStyleGroup()");
			e.printStackTrace();
		}
	}

	public StyleSheet mixStyle(StyleSheet ss) {
		StyleSheet nss = new StyleSheet();
		// to keep the original style (useful for saving the style),
		// a clone of original one 
		try {
			// Works on a copy, so the original sheet is not changed. If copying fails, the empty
			// sheet made above is used instead.
			nss = (StyleSheet) ss.copyForGUICutCopyPaste(null);
		} catch (CloneXcp extc) {
			extc.printStackTrace();
		}

		if (nss.getType().
		    equalsIgnoreCase("GraphicalConcept")) {			
			Enumeration keys = nss.getAllKeysStartingWith(
			    "nlk.base.graphicalconcept."
			    );
				
			while (keys.hasMoreElements()) {
				String oldKey = (String) 
					keys.nextElement();
				
				Object val = nss.get(oldKey);
				
				// Copies each concept key to the linking-phrase prefix and keeps the original key.
				// "nlk.base.graphicalconcept" is 25 characters, so substring(25) keeps the leading
				// dot; for example ".font.size" becomes
				// "nlk.base.graphicallinkingphrase.font.size". The linking-phrase prefix is 31
				// characters, so substring(32) drops the dot, and the concept prefix supplies it
				// instead.
				nss.put(
					"nlk.base.graphicallinkingphrase" + 
					oldKey.substring(25), val
				    );
			}
			// Remember to transfer type too.
			nss.setType("GraphicalLinkingPhrase");
		} 
		else if (nss.getType().
			 equalsIgnoreCase("GraphicalLinkingPhrase")) {			
			Enumeration keys = nss.getAllKeysStartingWith(
			    "nlk.base.graphicallinkingphrase."
			    );
				
			while (keys.hasMoreElements()) {
				String oldKey = (String)
					keys.nextElement();
				
				Object val = nss.get(oldKey);
				
				nss.put(
					"nlk.base.graphicalconcept." +
					oldKey.substring(32), val
				    );
			}
			
			// Remember to transfer type too.
			nss.setType("GraphicalConcept");
		}
		
		return nss;
	}

	public boolean compareStyleTypeEntityClass(StyleSheet ss) {
		String type = "nlk.base." + ss.getType();
		Enumeration entities
		    = _currentCMap.getSelectedGraphicalEntitys();
		while (entities.hasMoreElements()) {
			GraphicalEntity element = (GraphicalEntity) entities.
				nextElement();
			// Dropping "class " (6 characters) leaves "nlk.base.GraphicalConcept", which is
			// compared without case against "nlk.base." plus the sheet type. True as soon as one
			// selected entity matches.
			String classname = element.getClass().toString().substring(6);
			if (classname.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	public GraphicalConceptMap getCurrentGraphicalConceptMap() {
		// Falls back to the last focused map, so tree actions still work after focus has moved to
		// a non-map window. Returns null if no map has had focus yet.
		if(_currentCMap != null)
			return _currentCMap.getGraphicalConceptMapRef();
		else if(_lastCMap != null)
			return _lastCMap.getGraphicalConceptMapRef();
		else
			return null;
	}

	public CMapComponent getCurrentCMapComponent()
	{
		if(_currentCMap != null)
			return _currentCMap;
		return _lastCMap;
	}

	
	public void removeStyles(Enumeration allItems){
		GraphicalConceptMap gcm = getCurrentGraphicalConceptMap();
		while (allItems.hasMoreElements()) {
			SSLeaf leaf = (SSLeaf) allItems.nextElement();
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) leaf.getParent();
			// Before a node is removed, the selection moves to the next leaf, or to the previous
			// one at the end, so the tree keeps a selection.
			DefaultMutableTreeNode nextNode = (SSLeaf) leaf;
			nextNode = nextNode.getNextLeaf();
			if(nextNode == null){
				nextNode = ((DefaultMutableTreeNode) leaf).getPreviousLeaf();
			}						
			if (nextNode != null) {
				TreePath tp = new TreePath(nextNode.getPath());
				_ssPanel._tree.setSelectionPath(tp);
			}
			if (leaf._ss != null) {
				StyleSheetGroup styleGroup;
				// Styles at the root belong to the map's ungrouped-styles group, which is looked
				// up or created the same way as in handleStyleTreePaste.
				if(parent == _ssPanel._top.getRoot()){ 					
					styleGroup =  gcm.getStyleSheetGroupByName(NO_GROUPED_STYLE_SHEETS);
					if(styleGroup == null){
						styleGroup = gcm.getStyleSheetGroupByName(NO_GROUPED_STYLE_SHEETS_OLD);
						try {
							if(styleGroup==null){
								styleGroup = new StyleSheetGroup();
							}else{
								gcm.removeStyleSheetGroup(styleGroup);
							}
							styleGroup.setName(NO_GROUPED_STYLE_SHEETS);
							gcm.addStyleSheetGroup(styleGroup);
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}				
				}
				else{
					if(parent == null){
						System.out.println("the parent has nothing on the drag clipboard");
					}
					styleGroup = ((SSLeaf)parent)._ssg;
				}
				StyleSheet ss = (StyleSheet)leaf._ss;
				try {
					System.out.println("print ss name:"+ss.getName());
					System.out.println("print ssgname:"+styleGroup.getName());
					// A style with no name is left in place, both in its group and in the tree.
					if(ss.getName() != null){
						styleGroup.removeStyleSheet(ss);
						_ssPanel._model.removeNodeFromParent(leaf);
					}
					
				} catch (ItemNotFoundXcp itemNotFound) {
					itemNotFound.printStackTrace();
				}
			} else if (leaf._ssg != null) {
				StyleSheetGroup ssg = (StyleSheetGroup) leaf._ssg;
				try {					
					 // A group is removed from the map and from the tree. A group the map does not
					 // hold raises ItemNotFoundXcp, which is printed and skips the tree removal.
					 gcm.removeStyleSheetGroup(ssg);
					 _ssPanel._model.removeNodeFromParent(leaf);
				} catch (ItemNotFoundXcp itemNotFound) {
					itemNotFound.printStackTrace();
				}
			}
						
		}
	}
	

	/**
	 * This method implements the save action in the graphical menu.  The
	 * selected StyleSheet or StyleSheetGroup is the current item in
	 * the tree that gets saved.
	 */
	public void saveStyle()
	{
		String name = null;

		TreePath[] tpaths;
		tpaths = _ssPanel._tree.getSelectionPaths();
		if (tpaths == null) return;
		for (int i = 0; i < tpaths.length; i++) {
			// Gets the style name/group.
			SSLeaf leaf;
			try {
				// A selected node that is not an SSLeaf fails the cast and is skipped. Each style
				// or group opens its own save-as step.
				leaf = (SSLeaf) tpaths[i].getLastPathComponent();
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			if (leaf._ss != null)
			{ // StyleSheet
				StyleSheet ss = leaf._ss;
				try {
					SaveStyles s = new SaveStyles(ss, this);
					s.saveAs();
				} catch (Exception e) {
					System.out.println("Exception in SaveStyleMod->> can not save the style");
					e.printStackTrace();
				}
			} else if (leaf._ssg != null) { // StyleSheetGroup
				StyleSheetGroup ssg = leaf._ssg;
				try {
					SaveStyles s = new SaveStyles(ssg, this);
					s.saveAs();
				} catch (Exception e) {
					System.out.println("Exception in SaveStyleMod->> can not save the styleGroup");
					e.printStackTrace();
				}
			}
		}
	}

    //-----------------
    // getting the image icon
    //----------------- 
    private ExtImageIcon getExtImageIcon(String fileName)
    {
    	try
        {
        	// Loads the image bytes from the resources found through this class. A missing file
        	// prints a message and gives null, which registerDSTypes passes on as a null icon.
        	byte[] imageAsByteArray = ImageLoader.getImageAsByteArray(this, fileName);
            //Creating the image icon  
            ExtImageIcon image = new ExtImageIcon(imageAsByteArray);
                       
            return image;
        }
        catch (ImageNotFoundXcp inFound)
        {
        	inFound.printStackTrace();
            System.out.println("The file was not found for the specified filename");
            return null;
        }
    }
	// PRIVATE VARIABLES
	// ----------------------------------------------------------------------------------------------------

	// Variables - Working Directory.
	protected String _workingDir = null;

	// Window - this is the currently active window.
	protected CoreWnd _coreWnd;
	/**
	 * Remembers the last window event by identity so handleWndActivatedEvt handles each one only
	 * once.
	 */
	protected WndEvt _lastWndEvt = null;

	// Palette - this is the window/dialog that is displayed.
	protected StylePalette _stylePalette;
	/**
	 * False until StylePaletteShower first places the palette; handleIntendToEdit shows nothing
	 * once it is true.
	 */
	protected boolean _bPalettePosDetermined = false;
	
	// These are the SS panels in the palette.
	protected SSPanel _ssPanel;
	/**
	 * Shows the messages that selectLeafs and showValidPanel build from the selection count.
	 */
	protected SSFeedBack _feedBack;

	/**
	 * What kinds of entities are selected.
	 *
	 */
	private boolean _boxSelected = false;
	/**
	 * Both flags are reset and recomputed on every call to showValidPanel.
	 */
	private boolean _connectionSelected = false;
	
	/**
	 * Enable states.
	 *
	 */
	protected boolean _enableNewGroup;
	protected boolean _enableNewStyle;
	protected boolean _enableSaveStyle;
	protected boolean _enableCut;
	protected boolean _enableCopy;
	/**
	 * _enablePaste and _enablePasteStyle are the only enable states that change after initialize;
	 * cut, copy and paste set them.
	 */
	protected boolean _enablePaste;
	protected boolean _enablePasteStyle;
	protected boolean _enableEdit;
	protected boolean _enableDelete;
	protected boolean _enableRename;

	//set the default style.
	protected boolean _enableSetDefault;

	//
	// COPY PASTE LIST MANAGEMENT
	// ----------------------------------------------------------------------------------------------------

	/**
	 * Whether the clipboard holds a cut (rather than a copy).
	 *
	 */
	protected boolean _isCut;

	/**
	 * Tree nodes to remove once a cut is pasted.
	 *
	 */
	private Vector _cutObjects;


	/**
	 * Name of the map group that holds the styles shown at the tree root. The second name is also
	 * recognised; when only that one is found, paste and removeStyles rename the group to the
	 * first name.
	 */
	public static final String NO_GROUPED_STYLE_SHEETS = "//*@!#$%%^&*()() No Grouped StyleSheets @";
	public static final String NO_GROUPED_STYLE_SHEETS_OLD = "//*@"+'\u00A6'+"!#$%%^&*()() No Grouped StyleSheets @"+'\u00A6';
	public static final String DEFAULT_MAP_STYLE_NAME = "//*@ Default Map Style Name";

	// Settings key for edit intention handling.
	public static final String EDIT_INTENTION_LISTENER_ENABLED_KEY = "edit.intention.listener.enabled.key";

	/**
	 * Set in initialize and static, so all instances share the same bundles.
	 */
	protected static I18N _i18n;
	protected static I18N _i18nNamedSS;
}
