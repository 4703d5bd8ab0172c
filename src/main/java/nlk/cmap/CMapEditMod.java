package nlk.cmap;
import core.base.BaseEvt;
import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreFrame;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuCheckBoxParams;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.event.MenuItemSelectedEvt;
import core.event.PopupClosingEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.event.WndCreatedEvt;
import core.event.WndOpenedEvt;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;
import core.util.graphics.CoreGraphicsUtils;
import edu.uwf.exception.GenericXcp;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import nlk.base.AliasResource;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.ExtInsets;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.Resource;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionCtrlPtEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddEditMenusEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddResourceGroupEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapAddResourcesEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddURLEvt;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDeselectConceptEvt;
import nlk.event.cmap.CMapDeselectConnectionEvt;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapDeselectLinkingPhraseEvt;
import nlk.event.cmap.CMapDraggingConceptEvt;
import nlk.event.cmap.CMapDraggingConnectionEvt;
import nlk.event.cmap.CMapDraggingEntityEvt;
import nlk.event.cmap.CMapDraggingLinkingPhraseEvt;
import nlk.event.cmap.CMapDraggingVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedConceptEvt;
import nlk.event.cmap.CMapDroppedConnectionCtrlPointEvt;
import nlk.event.cmap.CMapDroppedConnectionEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedLinkingPhraseEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyConnectionCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityRelativeLocationEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLinkingPhraseTextEvt;
import nlk.event.cmap.CMapModifySelectedRelativeLocationEvt;
import nlk.event.cmap.CMapMouseClickedEvt;
import nlk.event.cmap.CMapMouseClickedResourceLinkEvt;
import nlk.event.cmap.CMapMouseDraggedEvt;
import nlk.event.cmap.CMapMouseEnteredEvt;
import nlk.event.cmap.CMapMouseEvt;
import nlk.event.cmap.CMapMouseExitedEvt;
import nlk.event.cmap.CMapMouseMovedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMouseMovedEvt;
import nlk.event.cmap.CMapMousePressedBackgroundEvt;
import nlk.event.cmap.CMapMousePressedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.CMapMousePressedMiniBarEvt;
import nlk.event.cmap.CMapMouseReleasedEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapRegisterTransResLnkMTEvt;
import nlk.event.cmap.CMapRemoveConnectionCtrlPtEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.cmap.CMapRepaintEntityEvt;
import nlk.event.cmap.CMapReplaceVisibleMapRepEvt;
import nlk.event.cmap.CMapResourceInfoChangedEvt;
import nlk.event.cmap.CMapResourceLinkAddedEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapSaveMapAsEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.cmap.CMapSelectAllConceptsEvt;
import nlk.event.cmap.CMapSelectAllConnectionsEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectAllLinkingPhrasesEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapSelectConnectionEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapSelectLinkingPhraseEvt;
import nlk.event.cmap.CMapSetRolloverFocusEvt;
import nlk.event.cmap.CMapShowResourceLinksEvt;
import nlk.event.cmap.CMapStartDragSelectEvt;
import nlk.event.cmap.CMapStartLassoSelectEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopDragSelectEvt;
import nlk.event.cmap.CMapStopLassoSelectEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.CMapUpdateDragSelectEvt;
import nlk.event.cmap.CMapUpdateLassoSelectEvt;
import nlk.event.cmap.CMapUpdateNewConnectionEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectReplyEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.importResource.AddURLEvt;
import nlk.event.importResource.AddURLRepEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.resio.LockToken;
import nlk.resio.ProjectManager;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapCreationHelper;
import nlk.util.CMapListener;
import nlk.util.CMapSettings;
import nlk.util.Cloner;
import nlk.util.ComponentToImageFile;
import nlk.util.DragOverListener;
import nlk.util.EmptyEnumeration;
import nlk.util.FolderFetcher;
import nlk.util.GeneralUtils;
import nlk.util.IconMapper;
import nlk.util.ImageEditorComponent;
import nlk.util.JComponentVista;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.ServerList;
import nlk.util.SimpleCMapComp;
import nlk.util.SimpleCMapEvent;
import nlk.util.SimpleCMapEventListener;
import nlk.util.nodeTextHandlers.TextDrawHandler;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ViewEntry;
import us.quadenia.util.ImageUtils;

/**
 * concept map editing module
 *
 * Module that registers the concept map window's edit handlers, menu items, popups and window
 * events with the Core held in _core. Every handler is named by a string, so renaming a handler
 * method means updating each string that names it; the compiler cannot catch a mismatch.
 *
 * Module that handles the editing of concept maps.
 *
 * This module turns menu choices from concept-map windows into module events posted to the core.
 * It also tracks whether a node's text is being edited.
 *
 * Module that handles folder-browser menu commands for creating and exporting concept maps, and
 * the resizing of images chosen as backgrounds.
 *
 * Edit module for concept map windows. It turns key presses into posted map events according to
 * _EditMode, and it adds the Edit menu to the window types the core knows.
 *
 * Module that handles editing of concept maps by posting concept map events to the core.
 *
 * Class CMapEditMod is responsible for responding to events that relate to
 * editing concept maps.
 *
 * Editing module for concept maps. Its methods post events through the core and, where a reply is
 * needed, block on an EventSynchronizer until it arrives.
 */
public class CMapEditMod
        implements Module
{

	/**
	 * default constructor
	 */
	public CMapEditMod()
	{
		_i18N = new I18N("nlk.cmap.encodings.CMapEditMod");
		// A second bundle, read separately from the module's own strings in _i18N.
		_eldi18N = new I18N("nlk.util.resourceChoosers.encodings.EditLinkDialog");
		// zoomIcon is static, so it is loaded by the first constructor and shared by every later
		// instance. If loading fails it stays null, and the next construction tries again.
		if(zoomIcon==null)
		{
			try {
				zoomIcon = ImageLoader.getImageAsImageIcon (new EmptyEnumeration(), "toolbar/zoom.gif");
			} catch (Exception e) {
				// A failed icon load is only printed. Construction still completes, with zoomIcon
				// left null.
				e.printStackTrace();
			}
		}
	}

	///////////////////////////////////////////////////////////////////////
	//   INITIALIZING METHODS
	///////////////////////////////////////////////////////////////////////

	/**
	 * initialize the module with the core instance
	 * @param core reference to core module
	 * @exception Exception module could not be successfully initialized
	 */
	public void initialize(Core core)
	        throws Exception
	{
		// registerPopupTypes and addMenus dereference _core, so they depend on this assignment
		// having run first.
		_core = core;
		
		// CMapListener.addDragOverListener is called on the class, not on an instance. Each call
		// to initialize therefore adds one more listener, each holding this module as its parent.
		CMapListener.addDragOverListener(new CMapDragOverListener(this));
	}

	///////////////////////////////////////////////////////////////////////
	//   BASIC MODULE INFORMATION METHODS
	///////////////////////////////////////////////////////////////////////

	/**
	 * get the nice name for the module
	 * @return the module name
	 */
	public String getName()
	{
		// This name also decides drag-and-drop acceptance. The drag listener checks it against the
		// component's edit mode module list, so a different Module_Name string in the bundle
		// changes whether drops are allowed in edit mode 3.
		return (_i18N.getString("Module_Name"));
	}

	/**
	 * get the module version
	 * @return the module version
	 */
	public String getVersion()
	{
		String version = "$Revision: 1.364 $";

		// Drops the 11-character prefix "$Revision: " and the trailing " $". For "$Revision: 1.364
		// $" (length 18) this is substring(11, 16), which gives "1.364". A string without that
		// exact prefix and suffix would return the wrong text or throw
		// StringIndexOutOfBoundsException.
		return (version.substring(11, version.length() - 2));
	}

	/**
	 * get the module description
	 * @return the module description
	 */
	public String getDescription()
	{
		return (_i18N.getString("Module_Description"));
	}

	///////////////////////////////////////////////////////////////////////
	//   ADDING ENVIRONMENT PARTICIPATION ELEMENTS METHODS
	///////////////////////////////////////////////////////////////////////

	/**
	 * register all module data source types
	 * @exception Exception module could not register all its data source types
	 */
	public void registerDSTypes()
	        throws Exception
	{}

	/**
	 * register all module popup types
	 * @exception Exception module could not register all its popup types
	 */
	public void registerPopupTypes()
	        throws Exception
	{
		// Each popup name here must match a popup name that addMenus adds items to. A new popup in
		// addMenus needs a matching line here.
		_core.registerPopupType("CMapWndConceptPopup");
		_core.registerPopupType("CMapWndConnectionPopup");
		_core.registerPopupType("CMapWndLinkingPhrasePopup");
		_core.registerPopupType("CMapWndResourceGroupPopup");
		_core.registerPopupType("CMapWndResourceLinkPopup");
		_core.registerPopupType("CMapWndMultipleEntitiesPopup");
		_core.registerPopupType("CMapWndNoSelectionBackgroundPopup");
		_core.registerPopupType("CMapWndNoSelectionNoBackgroundPopup");
		_core.registerPopupType("CMapWndRepositionBackgroundPopup");
	}

	/**
	 * add all module menus and menu items to specified appropriate windows and popup menus
	 * @exception Exception module could not add all its menus and menu items to all needed windows and popup menus
	 */
	public void addMenus()
	        throws Exception
	{
		// module menu items
		MenuItemParams mp;
		MenuCheckBoxParams mcp;
		MenuParams mnp;
		MenuSeparatorParams msp;

      // ---- NEW MAP ADDITIONS FOR FOLDER BROWSER ----
      String[] wndtypes = _core.getWndTypes ();
      // Looks for a folder browser window among the registered window types. Its menu and popup
      // entries are added only when that window exists.
      for (int idx=0; idx<wndtypes.length; idx++)
      {
      	// The match ignores case, but the calls below always pass the literal "FolderBrowserWnd".
      	if (wndtypes[idx].equalsIgnoreCase ("FolderBrowserWnd"))
      	{
      		// Order, Mnemonic and ShortCutKey values all come from the bundle. A non-numeric Order
      		// value makes Integer.parseInt throw NumberFormatException out of addMenus.
      		mp = new MenuItemParams(_i18N.getString("FB_File_NewMap_MenuItem_Text"),
		                                 Integer.parseInt(_i18N.getString("FB_File_NewMap_MenuItem_Order")),
		                                 SysUtils.getKeyCode(_i18N.getString("FB_File_NewMap_MenuItem_Mnemonic")),
		                                 SysUtils.getKeyStroke(_i18N.getString("FB_File_NewMap_MenuItem_ShortCutKey")));
      		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/NewMap", mp);
      		
      		// Creates the "New" popup submenu before the "New/Cmap" item, whose path nests under
      		// it.
      		mnp = new MenuParams(_i18N.getString("FB_File_New_PopupItem_Text"),
		                            Integer.parseInt(_i18N.getString("FB_File_New_PopupItem_Order")),
		                            SysUtils.getKeyCode(_i18N.getString("FB_File_New_PopupItem_Mnemonic")));
      		_core.addPopupMenu(this, "FolderBrowserWndPopup", "New", mnp);
      		
      		mp = new MenuItemParams(_i18N.getString("FB_File_NewMap_PopupItem_Text"),
		                                 Integer.parseInt(_i18N.getString("FB_File_NewMap_PopupItem_Order")),
		                                 SysUtils.getKeyCode(_i18N.getString("FB_File_NewMap_PopupItem_Mnemonic")));
      		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "New/Cmap", mp);     		
      		
			// Stops after the first match, so repeated entries in the type list do not add the
			// same items twice.
			break;      		      		
      	}
      }
		
		
		// module menu items
		// =================
		// File menu
		mp = new MenuItemParams(_i18N.getString("File_NewMap_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("File_NewMap_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("File_NewMap_MenuItem_Mnemonic")),
		                        SysUtils.getKeyStroke(_i18N.getString("File_NewMap_MenuItem_ShortCutKey")));
		// The File and Edit menus themselves are not created in this method. Only their items and
		// separators are added here.
		_core.addWndMenuItem(this, "CMapWnd", "File/NewMap", mp);

		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("File_1_Separator_Order")));
		// Separators in one menu are told apart by their path names --1--, --2-- and so on. Each
		// takes its position from its own Order key, just like ordinary items.
		_core.addWndMenuItem(this, "CMapWnd", "File/--1--", msp);
		
		mp = new MenuItemParams(_i18N.getString("File_SaveMap_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("File_SaveMap_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("File_SaveMap_MenuItem_Mnemonic")),
		                        SysUtils.getKeyStroke(_i18N.getString("File_SaveMap_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this, "CMapWnd", "File/SaveMap", mp);

		mp = new MenuItemParams(_i18N.getString("File_SaveMapAs_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("File_SaveMapAs_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("File_SaveMapAs_MenuItem_Mnemonic")),
		                        SysUtils.getKeyStroke(_i18N.getString("File_SaveMapAs_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this, "CMapWnd", "File/SaveMapAs", mp);

		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("File_2_Separator_Order")));
		_core.addWndMenuItem(this, "CMapWnd", "File/--2--", msp);
		
		mp = new MenuItemParams(_i18N.getString("File_PrintPreview_MenuItem_Text"),
                              Integer.parseInt(_i18N.getString("File_PrintPreview_MenuItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("File_PrintPreview_MenuItem_Mnemonic")));
		// This item gets only a mnemonic. The three-argument form carries no shortcut key, unlike
		// the four-argument items around it.
		_core.addWndMenuItem(this, "CMapWnd", "File/PrintPreview", mp);
		
		mp = new MenuItemParams(_i18N.getString("File_Print_MenuItem_Text"),
                              Integer.parseInt(_i18N.getString("File_Print_MenuItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("File_Print_MenuItem_Mnemonic")),
                              SysUtils.getKeyStroke(_i18N.getString("File_Print_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this, "CMapWnd", "File/Print", mp);		
		

		// Edit menu
		mp = new MenuItemParams(_i18N.getString("Edit_Undo_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_Undo_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_Undo_MenuItem_Mnemonic")),
		                        SysUtils.getKeyStroke(_i18N.getString("Edit_Undo_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/Undo", mp);

		mp = new MenuItemParams(_i18N.getString("Edit_Redo_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_Redo_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_Redo_MenuItem_Mnemonic")),
		                        SysUtils.getKeyStroke(_i18N.getString("Edit_Redo_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/Redo", mp);

		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("Edit_1_Separator_Order")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/--1--", msp);

		mp = new MenuItemParams(_i18N.getString("Edit_Cut_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_Cut_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_Cut_MenuItem_Mnemonic")),
		                        SysUtils.getKeyStroke(_i18N.getString("Edit_Cut_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/Cut", mp);

		mp = new MenuItemParams(_i18N.getString("Edit_Copy_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_Copy_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_Copy_MenuItem_Mnemonic")),
		                        SysUtils.getKeyStroke(_i18N.getString("Edit_Copy_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/Copy", mp);

		mp = new MenuItemParams(_i18N.getString("Edit_Paste_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_Paste_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_Paste_MenuItem_Mnemonic")),
		                        SysUtils.getKeyStroke(_i18N.getString("Edit_Paste_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/Paste", mp);

		mp = new MenuItemParams(_i18N.getString("Edit_Delete_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_Delete_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_Delete_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/Delete", mp);

		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("Edit_2_Separator_Order")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/--2--", msp);

		mp = new MenuItemParams(_i18N.getString("Edit_SelectConcepts_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_SelectConcepts_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_SelectConcepts_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/SelectConcepts", mp);

		mp = new MenuItemParams(_i18N.getString("Edit_SelectLinkingPhrases_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_SelectLinkingPhrases_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_SelectLinkingPhrases_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/SelectLinkingPhrases", mp);

		mp = new MenuItemParams(_i18N.getString("Edit_SelectConnections_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_SelectConnections_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_SelectConnections_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/SelectConnections", mp);

		mp = new MenuItemParams(_i18N.getString("Edit_SelectAll_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_SelectAll_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_SelectAll_MenuItem_Mnemonic")),
		                        SysUtils.getKeyStroke(_i18N.getString("Edit_SelectAll_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/SelectAll", mp);

		mcp = new MenuCheckBoxParams(_i18N.getString("Edit_LassoSelection_MenuItem_Text"),
		                             Integer.parseInt(_i18N.getString("Edit_LassoSelection_MenuItem_Order")),
		                             SysUtils.getKeyCode(_i18N.getString("Edit_LassoSelection_MenuItem_Mnemonic")), false);
		// A check box item, built with MenuCheckBoxParams and a final boolean argument rather than
		// a keystroke.
		_core.addWndMenuItem(this, "CMapWnd", "Edit/LassoSelection", mcp);

		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("Edit_3_Separator_Order")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/--3--", msp);

		mp = new MenuItemParams(_i18N.getString("Edit_Resources_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_Resources_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_Resources_MenuItem_Mnemonic")),
		                        SysUtils.getKeyStroke(_i18N.getString("Edit_Resources_MenuItem_ShortCutKey")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/Resources", mp);

		mp = new MenuItemParams(_i18N.getString("Edit_URL_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_URL_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_URL_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/URL", mp);

		mp = new MenuItemParams(_i18N.getString("Edit_RevConnDir_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_RevConnDir_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_RevConnDir_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/ReverseConnections", mp);

		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("Edit_4_Separator_Order")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/--4--", msp);
		
		mp = new MenuItemParams(_i18N.getString("Edit_Properties_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_Properties_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_Properties_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/Properties", mp);	

		// Edit/Styles opens the styles dialog (editEntityStyles) from handleMenuItemChosenEvents.
		mp = new MenuItemParams(_i18N.getString("Edit_Styles_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Edit_Styles_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Edit_Styles_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Edit/Styles", mp);


		// Format menu
		mnp = new MenuParams(_i18N.getString("Format_Menu_Text"),
                         Integer.parseInt(_i18N.getString("Format_Menu_Order")),
                         SysUtils.getKeyCode(_i18N.getString("Format_Menu_Mnemonic")));
		// Format is created here with addWndMenu before any "Format/..." item is added under it.
		_core.addWndMenu(this, "CMapWnd", "Format", mnp);

		mp = new MenuItemParams(_i18N.getString("Format_ResetDefaultStyles_MenuItem_Text"),
		                        Integer.parseInt(_i18N.getString("Format_ResetDefaultStyles_MenuItem_Order")),
		                        SysUtils.getKeyCode(_i18N.getString("Format_ResetDefaultStyles_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Format/ResetDefaultStyles", mp);
		
		mnp = new MenuParams(_i18N.getString("Format_ChangeCase_Menu_Text"),
                         Integer.parseInt(_i18N.getString("Format_ChangeCase_Menu_Order")),
                         SysUtils.getKeyCode(_i18N.getString("Format_ChangeCase_Menu_Mnemonic")));
		// The ChangeCase submenu is created before the four case items whose paths begin with
		// "Format/ChangeCase/".
		_core.addWndMenu(this, "CMapWnd", "Format/ChangeCase", mnp);
		
		mp = new MenuItemParams(_i18N.getString("Format_ChangeCase_lower_MenuItem_Text"),
		                      Integer.parseInt(_i18N.getString("Format_ChangeCase_lower_MenuItem_Order")),
		                      SysUtils.getKeyCode(_i18N.getString("Format_ChangeCase_lower_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Format/ChangeCase/lowercase", mp);
		
		mp = new MenuItemParams(_i18N.getString("Format_ChangeCase_UPPER_MenuItem_Text"),
		                      Integer.parseInt(_i18N.getString("Format_ChangeCase_UPPER_MenuItem_Order")),
		                      SysUtils.getKeyCode(_i18N.getString("Format_ChangeCase_UPPER_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Format/ChangeCase/UPPERCASE", mp);
		
		mp = new MenuItemParams(_i18N.getString("Format_ChangeCase_Sentance_MenuItem_Text"),
		                      Integer.parseInt(_i18N.getString("Format_ChangeCase_Sentance_MenuItem_Order")),
		                      SysUtils.getKeyCode(_i18N.getString("Format_ChangeCase_Sentance_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Format/ChangeCase/Sentance_case", mp);
		
		mp = new MenuItemParams(_i18N.getString("Format_ChangeCase_Title_MenuItem_Text"), 
		                      Integer.parseInt(_i18N.getString("Format_ChangeCase_Title_MenuItem_Order")),
		                      SysUtils.getKeyCode(_i18N.getString("Format_ChangeCase_Title_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Format/ChangeCase/Title_Case", mp);		
		
		mnp = new MenuParams(_i18N.getString("Format_Background_Menu_Text"),
                         Integer.parseInt(_i18N.getString("Format_Background_Menu_Order")),
                         SysUtils.getKeyCode(_i18N.getString("Format_Background_Menu_Mnemonic")));
		// The Background submenu is created before its Add, Change, Reposition and Remove items.
		_core.addWndMenu(this, "CMapWnd", "Format/Background", mnp);		
		
		mp = new MenuItemParams(_i18N.getString("Format_Background_Add_MenuItem_Text"),
                        Integer.parseInt(_i18N.getString("Format_Background_Add_MenuItem_Order")),
                        SysUtils.getKeyCode(_i18N.getString("Format_Background_Add_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Format/Background/Add", mp);		
		
		mp = new MenuItemParams(_i18N.getString("Format_Background_Change_MenuItem_Text"),
                        Integer.parseInt(_i18N.getString("Format_Background_Change_MenuItem_Order")),
                        SysUtils.getKeyCode(_i18N.getString("Format_Background_Change_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Format/Background/Change", mp);	
		
		mp = new MenuItemParams(_i18N.getString("Format_Background_Reposition_MenuItem_Text"),
		                      Integer.parseInt(_i18N.getString("Format_Background_Reposition_MenuItem_Order")),
		                      SysUtils.getKeyCode(_i18N.getString("Format_Background_Reposition_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Format/Background/Reposition", mp);			
		
		mp = new MenuItemParams(_i18N.getString("Format_Background_Remove_MenuItem_Text"),
		                      Integer.parseInt(_i18N.getString("Format_Background_Remove_MenuItem_Order")),
		                      SysUtils.getKeyCode(_i18N.getString("Format_Background_Remove_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Format/Background/Remove", mp);	
		
		// setAntiAlias is called on the CMapComponent class, so the setting applies to the class
		// as a whole, not to one map window. It runs each time addMenus runs.
		CMapComponent.setAntiAlias(true);      
		

		// Tools menu
		mnp = new MenuParams(_i18N.getString("Tools_Menu_Text"),
                         Integer.parseInt(_i18N.getString("Tools_Menu_Order")),
                         SysUtils.getKeyCode(_i18N.getString("Tools_Menu_Mnemonic")));
		// Tools is created by this module before the MergeNodes item under it.
		_core.addWndMenu(this, "CMapWnd", "Tools", mnp);		
		
		mp = new MenuItemParams(_i18N.getString("Tools_Merge_Nodes_MenuItem_Text"),
                        Integer.parseInt(_i18N.getString("Tools_Merge_Nodes_MenuItem_Order")),
                        SysUtils.getKeyCode(_i18N.getString("Tools_Merge_Nodes_MenuItem_Mnemonic")));
		_core.addWndMenuItem(this, "CMapWnd", "Tools/MergeNodes", mp);		

		// concept node menu items
		mp = new MenuItemParams(_i18N.getString("Concept_Cut_PopupItem_Text"),
                               Integer.parseInt(_i18N.getString("Concept_Cut_PopupItem_Order")),
                               SysUtils.getKeyCode(_i18N.getString("Concept_Cut_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "Cut", mp);

		mp = new MenuItemParams(_i18N.getString("Concept_Copy_PopupItem_Text"),
		                               Integer.parseInt(_i18N.getString("Concept_Copy_PopupItem_Order")),
		                               SysUtils.getKeyCode(_i18N.getString("Concept_Copy_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "Copy", mp);

		mp = new MenuItemParams(_i18N.getString("Concept_Paste_PopupItem_Text"),
		                               Integer.parseInt(_i18N.getString("Concept_Paste_PopupItem_Order")),
		                               SysUtils.getKeyCode(_i18N.getString("Concept_Paste_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "Paste", mp);

		mp = new MenuItemParams(_i18N.getString("Concept_Delete_PopupItem_Text"),
		                               Integer.parseInt(_i18N.getString("Concept_Delete_PopupItem_Order")),
		                               SysUtils.getKeyCode(_i18N.getString("Concept_Delete_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "Delete", mp);

		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("Concept_3_Separator_Order")));
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "--3--", msp);
		
		mp = new MenuItemParams(_i18N.getString("Concept_EditResources_PopupItem_Text"),
                        Integer.parseInt(_i18N.getString("Concept_EditResources_PopupItem_Order")),
                        SysUtils.getKeyCode(_i18N.getString("Concept_EditResources_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "Resources", mp);
		
		mp = new MenuItemParams(_i18N.getString("Concept_EditURL_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Concept_EditURL_PopupItem_Order")));
		// URL popup items pass only text and order, with no mnemonic. The same pattern is used in
		// the linking phrase, resource group and resource link popups.
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "URL", mp);
		
		// The fallback of 7000 is used when the order key is absent or not a number. Every other
		// order in this method goes straight into Integer.parseInt, so a bad value there throws
		// and ends addMenus. The items already registered stay in place.
		int order = 7000;
		try {
			order = Integer.parseInt(_i18N.getString("Concept_4_Separator_Order"));
		} catch (Exception e) { }
		msp = new MenuSeparatorParams(order);
		_core.addPopupMenuItem(this, "CMapWndConceptPopup", "--4--", msp);


		// linking phrase menu items
		mp = new MenuItemParams(_i18N.getString("LinkingPhrase_Cut_PopupItem_Text"),
                               Integer.parseInt(_i18N.getString("LinkingPhrase_Cut_PopupItem_Order")),
                               SysUtils.getKeyCode(_i18N.getString("LinkingPhrase_Cut_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "Cut", mp);

		mp = new MenuItemParams(_i18N.getString("LinkingPhrase_Copy_PopupItem_Text"),
		                               Integer.parseInt(_i18N.getString("LinkingPhrase_Copy_PopupItem_Order")),
		                               SysUtils.getKeyCode(_i18N.getString("LinkingPhrase_Copy_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "Copy", mp);

		mp = new MenuItemParams(_i18N.getString("LinkingPhrase_Paste_PopupItem_Text"),
		                               Integer.parseInt(_i18N.getString("LinkingPhrase_Paste_PopupItem_Order")),
		                               SysUtils.getKeyCode(_i18N.getString("LinkingPhrase_Paste_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "Paste", mp);

		mp = new MenuItemParams(_i18N.getString("LinkingPhrase_Delete_PopupItem_Text"),
		                               Integer.parseInt(_i18N.getString("LinkingPhrase_Delete_PopupItem_Order")),
		                               SysUtils.getKeyCode(_i18N.getString("LinkingPhrase_Delete_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "Delete", mp);

		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("LinkingPhrase_3_Separator_Order")));
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "--3--", msp);
		
		mp = new MenuItemParams(_i18N.getString("LinkingPhrase_EditResources_PopupItem_Text"),
                        Integer.parseInt(_i18N.getString("LinkingPhrase_EditResources_PopupItem_Order")),
                        SysUtils.getKeyCode(_i18N.getString("LinkingPhrase_EditResources_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "Resources", mp);
		
		mp = new MenuItemParams(_i18N.getString("LinkingPhrase_EditURL_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("LinkingPhrase_EditURL_PopupItem_Order")));
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "URL", mp);
		
		// Reset to 7000 before parsing, because order still holds the concept separator's value.
		// Without the reset, a failed parse here would silently reuse that value instead of the
		// fallback.
		order = 7000;
		try {
			order = Integer.parseInt(_i18N.getString("LinkingPhrase_4_Separator_Order"));
		} catch (Exception e) { }
		msp = new MenuSeparatorParams(order);
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "--4--", msp);		
		
		mp = new MenuItemParams(_i18N.getString("LinkingPhrase_ReverseConnections_PopupItem_Text"),
		                       Integer.parseInt(_i18N.getString("LinkingPhrase_ReverseConnections_PopupItem_Order")),
		                       SysUtils.getKeyCode(_i18N.getString("LinkingPhrase_ReverseConnections_PopupItem_Mnemonic")));
		// This item goes under the same path id "ReverseConnections" that the connection popup
		// uses.
		_core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "ReverseConnections", mp);


		// line popup
		mp = new MenuItemParams(_i18N.getString("Connection_Delete_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Connection_Delete_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("Connection_Delete_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndConnectionPopup", "Delete", mp);

		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("Connection_2_Separator_Order")));
		_core.addPopupMenuItem(this, "CMapWndConnectionPopup", "--2--", msp);

		mp = new MenuItemParams(_i18N.getString("Connection_CtrlPtAdd_PopupItem_Text"),
		                      Integer.parseInt(_i18N.getString("Connection_CtrlPtAdd_PopupItem_Order")),
		                      SysUtils.getKeyCode(_i18N.getString("Connection_CtrlPtAdd_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndConnectionPopup", "CtrlPtAdd", mp);

		mp = new MenuItemParams(_i18N.getString("Connection_CtrlPtRemove_PopupItem_Text"),
		                      Integer.parseInt(_i18N.getString("Connection_CtrlPtRemove_PopupItem_Order")),
		                      SysUtils.getKeyCode(_i18N.getString("Connection_CtrlPtRemove_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndConnectionPopup", "CtrlPtRemove", mp);
		
		mp = new MenuItemParams(_i18N.getString("Connection_ReverseConnection_PopupItem_Text"),
		                    Integer.parseInt(_i18N.getString("Connection_ReverseConnection_PopupItem_Order")),
		                    SysUtils.getKeyCode(_i18N.getString("Connection_ReverseConnection_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndConnectionPopup", "ReverseConnections", mp);


		// resource group popup
		mp = new MenuItemParams(_i18N.getString("ResourceGroup_Cut_PopupItem_Text"),
	                      Integer.parseInt(_i18N.getString("ResourceGroup_Cut_PopupItem_Order")),
	                      SysUtils.getKeyCode(_i18N.getString("ResourceGroup_Cut_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndResourceGroupPopup", "Cut", mp);		
		
		mp = new MenuItemParams(_i18N.getString("ResourceGroup_Copy_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("ResourceGroup_Copy_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("ResourceGroup_Copy_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndResourceGroupPopup", "Copy", mp);

		mp = new MenuItemParams(_i18N.getString("ResourceGroup_Delete_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("ResourceGroup_Delete_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("ResourceGroup_Delete_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndResourceGroupPopup", "Delete", mp);

		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("ResourceGroup_3_Separator_Order")));
		_core.addPopupMenuItem(this, "CMapWndResourceGroupPopup", "--3--", msp);
		
		mp = new MenuItemParams(_i18N.getString("ResourceGroup_EditResources_PopupItem_Text"),
                        Integer.parseInt(_i18N.getString("ResourceGroup_EditResources_PopupItem_Order")),
                        SysUtils.getKeyCode(_i18N.getString("ResourceGroup_EditResources_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndResourceGroupPopup", "Resources", mp);
		
		mp = new MenuItemParams(_i18N.getString("ResourceGroup_EditURL_PopupItem_Text"),
                        Integer.parseInt(_i18N.getString("ResourceGroup_EditURL_PopupItem_Order")));
		_core.addPopupMenuItem(this, "CMapWndResourceGroupPopup", "URL", mp);


		// resource link popup
		mp = new MenuItemParams(_i18N.getString("ResourceLink_Cut_PopupItem_Text"),
	                      Integer.parseInt(_i18N.getString("ResourceLink_Cut_PopupItem_Order")),
	                      SysUtils.getKeyCode(_i18N.getString("ResourceLink_Cut_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndResourceLinkPopup", "Cut", mp);		
		
		mp = new MenuItemParams(_i18N.getString("ResourceLink_Copy_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("ResourceLink_Copy_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("ResourceLink_Copy_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndResourceLinkPopup", "Copy", mp);

		mp = new MenuItemParams(_i18N.getString("ResourceLink_Delete_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("ResourceLink_Delete_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("ResourceLink_Delete_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndResourceLinkPopup", "Delete", mp);

		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("ResourceLink_3_Separator_Order")));
		_core.addPopupMenuItem(this, "CMapWndResourceLinkPopup", "--3--", msp);
		
		mp = new MenuItemParams(_i18N.getString("ResourceLink_EditResources_PopupItem_Text"),
                        Integer.parseInt(_i18N.getString("ResourceLink_EditResources_PopupItem_Order")),
                        SysUtils.getKeyCode(_i18N.getString("ResourceLink_EditResources_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndResourceLinkPopup", "Resources", mp);
		
		mp = new MenuItemParams(_i18N.getString("ResourceLink_EditURL_PopupItem_Text"),
                        Integer.parseInt(_i18N.getString("ResourceLink_EditURL_PopupItem_Order")));
		_core.addPopupMenuItem(this, "CMapWndResourceLinkPopup", "URL", mp);
		

		// multiple entities popup
		mp = new MenuItemParams(_i18N.getString("Multiple_Cut_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Multiple_Cut_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("Multiple_Cut_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Cut", mp);

		mp = new MenuItemParams(_i18N.getString("Multiple_Copy_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Multiple_Copy_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("Multiple_Copy_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Copy", mp);

		mp = new MenuItemParams(_i18N.getString("Multiple_Paste_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Multiple_Paste_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("Multiple_Paste_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Paste", mp);

		mp = new MenuItemParams(_i18N.getString("Multiple_Delete_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Multiple_Delete_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("Multiple_Delete_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Delete", mp);
		
		mp = new MenuItemParams(_i18N.getString("Multiple_Merge_Nodes_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Multiple_Merge_Nodes_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("Multiple_Merge_Nodes_PopupItem_Mnemonic")));
		// Merge nodes appears only in the multiple entities popup and the Tools menu, not in any
		// single-entity popup.
		_core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "MergeNodes", mp);		


		// background (no selection) popup
		mp = new MenuItemParams(_i18N.getString("Background_NewConcept_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Background_NewConcept_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("Background_NewConcept_PopupItem_Mnemonic")));
		// The background popup with a background already present offers Change, Reposition and
		// Remove further down. The no-background variant offers Add instead.
		_core.addPopupMenuItem(this, "CMapWndNoSelectionBackgroundPopup", "NewConcept", mp);

		mp = new MenuItemParams(_i18N.getString("Background_Paste_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Background_Paste_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("Background_Paste_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionBackgroundPopup", "Paste", mp);

		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("Background_2_Separator_Order")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionBackgroundPopup", "--2--", msp);

		mp = new MenuItemParams(_i18N.getString("Background_SelectConcepts_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Background_SelectConcepts_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("Background_SelectConcepts_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionBackgroundPopup", "SelectConcepts", mp);

		mp = new MenuItemParams(_i18N.getString("Background_SelectLinkingPhrases_PopupItem_Text"),
		                          Integer.parseInt(_i18N.getString("Background_SelectLinkingPhrases_PopupItem_Order")),
		                          SysUtils.getKeyCode(_i18N.getString("Background_SelectLinkingPhrases_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionBackgroundPopup", "SelectLinkingPhrases", mp);

		mp = new MenuItemParams(_i18N.getString("Background_SelectConnectons_PopupItem_Text"),
		                          Integer.parseInt(_i18N.getString("Background_SelectConnectons_PopupItem_Order")),
		                          SysUtils.getKeyCode(_i18N.getString("Background_SelectConnectons_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionBackgroundPopup", "SelectConnections", mp);

		mp = new MenuItemParams(_i18N.getString("Background_SelectAll_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Background_SelectAll_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("Background_SelectAll_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionBackgroundPopup", "SelectAll", mp);

		mcp = new MenuCheckBoxParams(_i18N.getString("Background_LassoSelection_MenuItem_Text"),
		                               Integer.parseInt(_i18N.getString("Background_LassoSelection_MenuItem_Order")),
		                               SysUtils.getKeyCode(_i18N.getString("Background_LassoSelection_MenuItem_Mnemonic")), 
		                               false);
		_core.addPopupMenuItem(this, "CMapWndNoSelectionBackgroundPopup", "LassoSelection", mcp);

		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("Background_3_Separator_Order")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionBackgroundPopup", "--3--", msp);
		
		mp = new MenuItemParams(_i18N.getString("Background_ChangeBackground_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Background_ChangeBackground_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("Background_ChangeBackground_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionBackgroundPopup", "ChangeBackground", mp);
		
		mp = new MenuItemParams(_i18N.getString("Background_RepositionBackground_PopupItem_Text"),
	                             Integer.parseInt(_i18N.getString("Background_RepositionBackground_PopupItem_Order")),
	                             SysUtils.getKeyCode(_i18N.getString("Background_RepositionBackground_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionBackgroundPopup", "RepositionBackground", mp);
		
		mp = new MenuItemParams(_i18N.getString("Background_RemoveBackground_PopupItem_Text"),
	                             Integer.parseInt(_i18N.getString("Background_RemoveBackground_PopupItem_Order")),
	                             SysUtils.getKeyCode(_i18N.getString("Background_RemoveBackground_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionBackgroundPopup", "RemoveBackground", mp);         
		

		// background no background popups (no selection and no background)
		mp = new MenuItemParams(_i18N.getString("Background_NewConcept_PopupItem_Text"),
	                              Integer.parseInt(_i18N.getString("Background_NewConcept_PopupItem_Order")),
	                              SysUtils.getKeyCode(_i18N.getString("Background_NewConcept_PopupItem_Mnemonic"))); 
		// This popup reuses the same Background_* keys as the popup above. Text, order and
		// mnemonic for the shared items therefore come from one set of bundle entries, and editing
		// a key changes both popups.
		_core.addPopupMenuItem(this, "CMapWndNoSelectionNoBackgroundPopup", "NewConcept", mp);
		
		mp = new MenuItemParams(_i18N.getString("Background_Paste_PopupItem_Text"),
	                              Integer.parseInt(_i18N.getString("Background_Paste_PopupItem_Order")),
	                              SysUtils.getKeyCode(_i18N.getString("Background_Paste_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionNoBackgroundPopup", "Paste", mp);
		
		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("Background_2_Separator_Order")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionNoBackgroundPopup", "--2--", msp);
		
		mp = new MenuItemParams(_i18N.getString("Background_SelectConcepts_PopupItem_Text"),
	                              Integer.parseInt(_i18N.getString("Background_SelectConcepts_PopupItem_Order")),
	                              SysUtils.getKeyCode(_i18N.getString("Background_SelectConcepts_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectConcepts", mp);
		
		mp = new MenuItemParams(_i18N.getString("Background_SelectLinkingPhrases_PopupItem_Text"),
	                              Integer.parseInt(_i18N.getString("Background_SelectLinkingPhrases_PopupItem_Order")),
	                              SysUtils.getKeyCode(_i18N.getString("Background_SelectLinkingPhrases_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectLinkingPhrases", mp);
		
		mp = new MenuItemParams(_i18N.getString("Background_SelectConnectons_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Background_SelectConnectons_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("Background_SelectConnectons_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectConnections", mp);
		
		mp = new MenuItemParams(_i18N.getString("Background_SelectAll_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Background_SelectAll_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("Background_SelectAll_PopupItem_Mnemonic")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectAll", mp);
		
		mcp = new MenuCheckBoxParams(_i18N.getString("Background_LassoSelection_MenuItem_Text"),
		                               Integer.parseInt(_i18N.getString("Background_LassoSelection_MenuItem_Order")),
		                               SysUtils.getKeyCode(_i18N.getString("Background_LassoSelection_MenuItem_Mnemonic")), 
		                               false);
		_core.addPopupMenuItem(this, "CMapWndNoSelectionNoBackgroundPopup", "LassoSelection", mcp);		

		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("Background_3_Separator_Order")));
		_core.addPopupMenuItem(this, "CMapWndNoSelectionNoBackgroundPopup", "--3--", msp);
		
		mp = new MenuItemParams(_i18N.getString("Background_AddBackground_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Background_AddBackground_PopupItem_Order")),
                              SysUtils.getKeyCode(_i18N.getString("Background_AddBackground_PopupItem_Mnemonic")));
		// This is the only item that differs from the popup with a background: AddBackground
		// replaces the Change, Reposition and Remove items.
		_core.addPopupMenuItem(this, "CMapWndNoSelectionNoBackgroundPopup", "AddBackground", mp);          		

		// background reposition popup
		mp = new MenuItemParams(_i18N.getString("Reposition_Accept_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Reposition_Accept_PopupItem_Order")));
		// The reposition popup holds only these two items, accept and cancel. Neither has a
		// mnemonic.
		_core.addPopupMenuItem(this, "CMapWndRepositionBackgroundPopup", "AcceptBGPosChanges", mp);

		mp = new MenuItemParams(_i18N.getString("Reposition_Cancel_PopupItem_Text"),
                              Integer.parseInt(_i18N.getString("Reposition_Cancel_PopupItem_Order")));
		_core.addPopupMenuItem(this, "CMapWndRepositionBackgroundPopup", "CancelBGPosChanges", mp);

	}

	public void hndlCMapEvt (CMapEvt e)
	{
		// Only prints the event's string form to standard output. No other handling happens here.
		System.out.println ("CMapEvt Posted: "+ e);
	}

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
    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Styles",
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

    @Override
    public void addDSInstances() throws Exception {
    }

    /**
     * Called by core to get desired services. We don't request any from Core.
     */
    @Override
    public void getFromCore() throws Exception {
    }

    /**
     * Called by Core after all fields have their correct values.
     */
    @Override
    public void initCompleted() {
        // add preference panel access via Profile Manager
        _epp = new CMapEditPreferencesPanel(this);
        // When there are no settings, the working directory stays "." and none of the
        // settings-based values below are assigned.
        CMapSettings cms = (CMapSettings) _core.getAppSettings();
        _workingDir = ".";
        Object o = null;
        if (cms != null) {
            _workingDir = cms.getWorkingDirectory();
            Integer i = (Integer)
                    cms.get(CMapEditMod.PRINTER_DPI_VALUE);
            if (i != null) {
                int printerDPI = i;
                CMapPrintPreviewDLG.setPrinterDPI
                (printerDPI);
            }

            // now get PageFormat
            o = cms.get(PRINTER_PAGE_FORMAT);
            // With no stored page format, the default PageFormat is used. The border setting below
            // may still adjust it.
            if (o == null) {
                _pageFormat = new PageFormat();
            } else if (o instanceof Vector) {
                _pageFormat = getPageFormatFromVector((Vector) o);
            } else if (o instanceof String) {
                _pageFormat = getPageFormatFromString((String) o);
            }

            String sMyCMapsServerId = null;
            // The server id keeps "0" unless the setting is present.
            if ((sMyCMapsServerId = (String)
                    cms.get("server.id")) != null) {
                _myCmapsServerId = sMyCMapsServerId;
            }

            String sAutoResizeBackgroundImages = null;
            // Only the value "true", in any letter case, enables auto-resize. A missing key or any
            // other value disables it.
            if ((sAutoResizeBackgroundImages = (String)
                    cms.get("editor.background.image.autoresize")) != null &&
                    sAutoResizeBackgroundImages.equalsIgnoreCase("true")) {
                _bAutoResizeBackgroundImages = true;
            } else {
                _bAutoResizeBackgroundImages = false;
            }

            String sNodeBackgroundMaxSize = null;
            // The default is set before the lookup so that a missing key keeps 128.
            _iNodeBackgroundMaxSize = 128;
            if ((sNodeBackgroundMaxSize = (String)
                    cms.get("editor.background.image.node.maxwidth")) !=
                    null) {
                try {
                    _iNodeBackgroundMaxSize =
                            Integer.parseInt(sNodeBackgroundMaxSize);
                } catch (NumberFormatException nfe) {
                    // A malformed value also falls back to 128, so the field is never left null
                    // once settings exist.
                    _iNodeBackgroundMaxSize = 128;
                }
            }

            String sMapBackgroundMaxSize = null;
            // The same pattern applies here: both a missing and a malformed value give 800.
            _iMapBackgroundMaxSize = 800;
            if ((sMapBackgroundMaxSize = (String)
                    cms.get("editor.background.image.cmap.maxwidth")) != null) {
                try {
                    _iMapBackgroundMaxSize =
                            Integer.parseInt(sMapBackgroundMaxSize);
                } catch (NumberFormatException nfe) {
                    _iMapBackgroundMaxSize = 800;
                }
            }

            String sMaxUndos = null;
            // This field is static and shared by all instances, and it is reset on every
            // initCompleted before the setting is read.
            _iMaxUndos = 100;
            if ((sMaxUndos = (String)
                    cms.get("editor.undo.limit")) !=
                    null) {
                try {
                    _iMaxUndos =
                            Integer.parseInt(sMaxUndos);
                } catch (NumberFormatException nfe) {
                    _iMaxUndos = 100;
                }
            }

            // adjustments to PageFormat to conform to page border settings,
            // only if the PageFormat was not read from its String form
            if (!(o instanceof String)) {
                // The border setting is applied only when the page format came from defaults or
                // the Vector form. The String form already carries its own imageable area, so
                // applying the border again would override the saved margins.
                String sPageBorder = (String) cms.get
                        ("editor.print.pageformat.border");
                if (sPageBorder != null) {
                    // If the setting cannot be parsed, the trace is printed and the half-inch
                    // default is still applied.
                    double pageBorder = 36.0; // default is 1/2 inch on each side
                    try {
                        pageBorder = Double.parseDouble(sPageBorder.trim());
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    // A negative border is treated as its magnitude. Units are points (1/72 inch).
                    // For example, on a 612x792 page a border of 36 leaves a 540x720 imageable
                    // area starting at (36, 36).
                    if (pageBorder < 0.0) pageBorder *= -1.0;
                    Paper p = _pageFormat.getPaper();
                    p.setImageableArea(pageBorder,
                            pageBorder,
                            p.getWidth() - pageBorder * 2.0,
                            p.getHeight() - pageBorder * 2.0);
                    _pageFormat.setPaper(p);
                }
            }
        }

        // have to initialize VMM control for possibly large
        // background image files (in or out)
        ComponentToImageFile.setVMMControls(new File(_workingDir),
                1048576);

        // create our Profile Panel Event
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(13, 13, 0, 13);
        AddProfilePanelEvt pped = new AddProfilePanelEvt(this, _epp, _i18N.
                getString("EditPref_Panel_Title"), gridBagConstraints);
        try {
            // A failure to register the preferences panel is only printed, so initialization still
            // starts the drag thread.
            _core.postModuleEvt(pped);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        _dragThread = new MyDragThread();
        Thread t = new Thread(_dragThread, "CMapEditMod-DragThread");
        // As a daemon, the drag thread does not keep the application running after other threads
        // end.
        t.setDaemon(true);
        t.setPriority(Thread.NORM_PRIORITY);
        t.start();
    }

    /**
     * Stops any text editing in progress on the current CMapComponent and
     * saves the printer settings.
     *
     * @return Always <CODE>true</CODE>.
     */
    @Override
    public boolean okToTerminate() {
        // Text editing is ended by posting an event rather than by a direct call. This is done
        // before the settings are saved.
        if (_EditMode == CMapEditMod.EM_EDITING_TEXT
                && _currentCMC != null) {
            // cause the CMapComponent to stop its text edit sequence
            CMapStopTextEditNodeEvt csteevt = new CMapStopTextEditNodeEvt(
                    _thisMod);
            csteevt._ge = _currentGe;
            csteevt._cmapComp = _currentCMC;
            try {
                _core.postModuleEvt(csteevt);
            } catch (Exception ex) {
                System.out.println("stack trace in CMapEditMod::okToTerminate");
                ex.printStackTrace();
            }
        }

        CMapSettings cms = null;
        if ((cms = (CMapSettings) _core.getAppSettings()) != null) {
            try {
                // The page format is always written back in its String form. On the next start it
                // is read through getPageFormatFromString, which skips the border adjustment.
                cms.put(PRINTER_DPI_VALUE, new Integer
                        (CMapPrintPreviewDLG.getPrinterDPI()));
                cms.put(PRINTER_PAGE_FORMAT, getPageFormatAsString
                        (_pageFormat));
            } catch (Exception ex) {

                // A failure while saving is printed and does not block termination.
                ex.printStackTrace();
            }

        }

        return true;
    }

    @Override
    public void preliminaryCleanup() throws Exception {
    }

    @Override
    public void finalCleanup() {
    }

    /**
     * Describes the authorship of this Module.
     *
     * @return the email address of this Module's author.
     */
    @Override
    public String getAuthorAddress() {
        return "module.author@mail.example";
    }

    /**
     * Builds a PageFormat from its String form as produced by
     * getPageFormatAsString.
     *
     * @param in - the String form of the PageFormat
     * @return the PageFormat, with default values if the String is not valid
     */
    public PageFormat getPageFormatFromString(String in) {
        // A null or malformed string yields this default format.
        PageFormat pf = new PageFormat();

        System.out.println("*************  Getting PageFormat from String: " +
                in);


        if (in != null) {
            String[] ins = in.split(":");
            // Any other field count returns a default PageFormat. A field that is not numeric
            // throws NumberFormatException to the caller. Field 0 is the "pfs" tag and is not
            // read.
            if (ins.length == 8) {
                pf.setOrientation(Integer.parseInt(ins[1]));
                Paper p = new Paper();
                p.setSize(Double.parseDouble(ins[2]),
                        Double.parseDouble(ins[3]));
                p.setImageableArea(Double.parseDouble(ins[4]),
                        Double.parseDouble(ins[5]),
                        Double.parseDouble(ins[6]),
                        Double.parseDouble(ins[7]));
                pf.setPaper(p);
            }
        }
        return pf;
    }

    /**
     * Returns a String which holds the contents of the given PageFormat.
     *
     * @param pfOrig - the PageFormat to store
     * @return the String representation of the PageFormat
     */
    public String getPageFormatAsString(PageFormat pfOrig) {
        // A null format is stored as the defaults of a new PageFormat.
        if (pfOrig == null) {
            pfOrig = new PageFormat();
        }
        // The layout is "pfs:orientation:width:height:x:y:w:h", which splits into exactly 8
        // fields. An example is "pfs:1:612.0:792.0:72.0:72.0:468.0:648.0". Changing the field
        // order or count breaks getPageFormatFromString.
        String pfs = "pfs:" + pfOrig.getOrientation() +
                ":" + pfOrig.getPaper().getWidth() +
                ":" + pfOrig.getPaper().getHeight() +
                ":" + pfOrig.getPaper().getImageableX() +
                ":" + pfOrig.getPaper().getImageableY() +
                ":" + pfOrig.getPaper().getImageableWidth() +
                ":" + pfOrig.getPaper().getImageableHeight();
        System.out.println("*****************  Returning PageFormatAsString: " +
                pfs);
        return pfs;
    }

    public PageFormat getPageFormatFromVector(Vector in) {
        System.out.println("****************  Getting PageFormat From Vector: " +
                in.toString());
        Paper p = new Paper();
        p.setSize((Double) in.elementAt(1), (Double) in.elementAt(2));
        p.setImageableArea((Double) in.elementAt(3), (Double) in.elementAt(4),
                (Double) in.elementAt(5), (Double) in.elementAt(6));
        PageFormat pF = new PageFormat();
        pF.setPaper(p);
        // Orientation is stored as a Double at index 0 and narrowed to int here. Every element
        // must be a Double, or the casts throw ClassCastException.
        pF.setOrientation((int) ((Double) in.elementAt(0)).doubleValue());
        return pF;
    }

    public Vector getVectorFromPageFormat(PageFormat in) {
        if (in == null) {
            in = new PageFormat();  // start with default values
        }
        // The element order must match getPageFormatFromVector: orientation, width, height,
        // imageable x, y, width, height.
        Vector out = new Vector(7);

        out.add(new Double(in.getOrientation()));
        out.add(new Double(in.getPaper().getWidth()));
        out.add(new Double(in.getPaper().getHeight()));
        out.add(new Double(in.getPaper().getImageableX()));
        out.add(new Double(in.getPaper().getImageableY()));
        out.add(new Double(in.getPaper().getImageableWidth()));
        out.add(new Double(in.getPaper().getImageableHeight()));

        return out;
    }


    /**
     * Adds the requested MIME type to the set of MIME types excluded for
     * dropped objects, and replies to the event.
     */
    public void hndlIngoreMTfCMapDropObjEvt(IgnoreMIMETypeForCMapDroppedObjectEvt igmtfcdoe) {
        IgnoreMIMETypeForCMapDroppedObjectReplyEvt igmtfcdore =
                new IgnoreMIMETypeForCMapDroppedObjectReplyEvt(this);
        // A null type is reported back through the reply instead of being thrown. A reply is sent
        // in both cases.
        if (igmtfcdoe._mimeType == null) {
            igmtfcdore._xcp = new NullPointerException("_mimeType");
        } else {
            // Types are stored lower-cased, and the set ignores repeated requests for the same
            // type.
            String mts = igmtfcdoe._mimeType.toString().
                    toLowerCase();
            _excludedMIMETypeStrings.add(mts);
        }
        igmtfcdoe.reply(igmtfcdore);
    }

    public void hndlReplaceVisibleMapRepEvt(CMapReplaceVisibleMapRepEvt cvmre) {
        // Only a replacement of the component being edited resets state. The drag thread is
        // stopped and the references are cleared so that later events do not act on the replaced
        // representation.
        if (cvmre._cmapComp == _currentCMC) {
            _dragThread.stop();
            _EditMode = EM_IDLE;
            _currentCMC = null;
            _currentGe = null;
        }
    }

	/**
	 * This holds an event for the run() of an anonymous subclass, so the event can be handled off
	 * the calling thread.
	 *
	 * Holds the event for the anonymous subclasses below, which override run to handle it.
	 *
	 * Nested class for Events launched on separate thread.
	 */
	public static class EvtThread extends Thread {
        /**
         * Event handed to the run() of an anonymous subclass.
         */
        protected BaseEvt _evt;

		public EvtThread(BaseEvt evt) {
			_evt = evt;
		}
	}

	/**
	 * Menus from containers that are not a CMapComponentWndInterface are ignored. The container is
	 * also cast to CoreWnd, so it must be both.
	 */
	public void handleMenuItemChosenEvents(MenuItemEvt evt) {

		if( !(evt.menuContainer instanceof CMapComponentWndInterface) )return;

		CMapComponent cmapCompTemp = ((CMapComponentWndInterface)evt.menuContainer).getCMapComponentInFocus();

		CoreWnd cmapWnd = ((CoreWnd) evt.menuContainer);

		CMapComponent cmapComp = null;

		// Zoom is handled before the edit-mode check, so it also works while a node's text is
		// being edited.
		if ((evt.menuSpec.equalsIgnoreCase("Edit/Zoom50"))) {
			cmapCompTemp.setScaleFactor(0.5);
		} else if ((evt.menuSpec.equalsIgnoreCase("Edit/Zoom100"))) {
			cmapCompTemp.setScaleFactor(1.0);
		} else if ((evt.menuSpec.equalsIgnoreCase("Edit/Zoom200"))) {
			cmapCompTemp.setScaleFactor(2.0);
		}
		
		// Only modes 0 and 1 go past this point, so the zoom items above are the only ones that
		// work in any other mode.
		if (_EditMode != 0
				&& _EditMode != 1)
			return;

		if ((evt.menuSpec.equalsIgnoreCase("File/NewMap"))) {
			// Create a new CMap.

			// Determine the servers from the ResourceInfo of the current CMap.
			ResourceInfo ri = cmapCompTemp.
				getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

			// Create and show the new CMap.
			CMapCreationHelper.createAndShowNewCMap(this, _core,
									  ri.getCachedServerId(), ri.getCachedProjectId());
		}

		//######################save###################################
		else if ((evt.menuSpec.equalsIgnoreCase("File/SaveMap"))) {
			// A text edit in progress is stopped before saving, so the text being typed is part of
			// the saved map. The edit state is cleared only after the stop event is posted and the
			// case menu items are rechecked on the window of the edited component.
			if (_EditMode == 1) {
				CMapStopTextEditNodeEvt ste = new CMapStopTextEditNodeEvt(
						_thisMod);
				ste._ge = _currentGe;
				ste._cmapComp = _currentCMC;
				try {
					_core.postModuleEvt(ste);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					ex.printStackTrace();
				}

				changeCaseMenuEnableCheck(ste._cmapComp.getContainingCoreWnd());

				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;

			}
			
			// The canvas is shrunk to fit the map before the save event is posted.
			cmapCompTemp.shrinkCanvasToFit();
			
			CMapSaveMapEvt sme = new CMapSaveMapEvt(this);
			sme._cmapComp = cmapCompTemp;

			try {
				_core.postModuleEvt(sme);
			} catch (Exception ex) {
				System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
				ex.printStackTrace();
			}


		}

		//#####################saveas###################################
		else if ((evt.menuSpec.equalsIgnoreCase("File/SaveMapAs"))) {
			if (_EditMode == 1) {
				CMapStopTextEditNodeEvt ste = new CMapStopTextEditNodeEvt(
						_thisMod);
				ste._ge = _currentGe;
				ste._cmapComp = _currentCMC;
				try {
					_core.postModuleEvt(ste);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					ex.printStackTrace();
				}

				changeCaseMenuEnableCheck(ste._cmapComp.getContainingCoreWnd());

				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;

			}

			cmapCompTemp.shrinkCanvasToFit();
			
			CMapSaveMapAsEvt sme = new CMapSaveMapAsEvt(this);
			sme._cmapComp = cmapCompTemp;

			try {
				_core.postModuleEvt(sme);
			} catch (Exception ex) {
				System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
				ex.printStackTrace();
			}

		}

		//######################PrintPreview##################################
		else if ((evt.menuSpec.equalsIgnoreCase("File/PrintPreview"))) {
			if (_EditMode == 1) {
				CMapStopTextEditNodeEvt ste = new CMapStopTextEditNodeEvt(
						_thisMod);
				ste._ge = _currentGe;
				ste._cmapComp = _currentCMC;
				try {
					_core.postModuleEvt(ste);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					ex.printStackTrace();
				}

				changeCaseMenuEnableCheck(ste._cmapComp.getContainingCoreWnd());

				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;

			}

			CMapPrintPreviewDLG dlg = new CMapPrintPreviewDLG((CMapWnd) cmapWnd,
					_i18N.getString("Print_Preview_Dialog_Title"), _pageFormat);

			dlg.setPageLayout(iPgsWide, iPgsHigh);
			dlg.setVisible(true);

			// A return value of 0 keeps the previous settings. Any other value stores the dialog's
			// page format and page counts.
			if (dlg.iRetVal == 0){
				;
			}else {

				_pageFormat = dlg.getPageFormat();
				iPgsWide = dlg.getPagesWide();
				iPgsHigh = dlg.getPagesHigh();

				// 2 means the dialog asked for printing.
				if (dlg.iRetVal == 2)
					printMap(cmapCompTemp);

			}

		}

		//########################################Print#################################
		else if ((evt.menuSpec.equalsIgnoreCase("File/Print"))) {
			if (_EditMode == 1) {
				CMapStopTextEditNodeEvt ste = new CMapStopTextEditNodeEvt(
						_thisMod);
				ste._ge = _currentGe;
				ste._cmapComp = _currentCMC;
				try {
					_core.postModuleEvt(ste);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					ex.printStackTrace();
				}

				changeCaseMenuEnableCheck(ste._cmapComp.getContainingCoreWnd());

				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;

			}

			printMap(cmapCompTemp);

		}

		//#######################Antialias#################################
		else if ((evt.menuSpec.equalsIgnoreCase("Format/Antialias"))) {

			// Get whether the menu item is checked or not checked.
			boolean bCheck = ((Object) evt instanceof MenuItemSelectedEvt) ? true : false;

			// Set the antialias flag on the CMapComponents.
			CMapComponent.setAntiAlias(bCheck);

			// Get the enumeration of CMapWnds.
			Enumeration en = null;
			// If the window list cannot be fetched, en stays null and the loop below is skipped.
			try {
				en = _core.getAllWndInstances("CMapWnd");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Loop until we have passed all CMapWnds that need to
			// have the antialias menu item changed.
			while (en != null && en.hasMoreElements()) {
				// Get the next CMapWnd.
				CMapWnd cmapWnd2 = (CMapWnd) en.nextElement();

				// Set the menu item on this CMapWnd.
				try {
					cmapWnd2.setMenuItemState(this, "Format/Antialias", bCheck);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				CMapComponent cmapComp2 = cmapWnd2.getCMapComponentInFocus();

				CMapRepaintAllEntitiesEvt rae = new CMapRepaintAllEntitiesEvt(
						this);

				rae._cmapComp = cmapComp2;

				try {
					_core.postModuleEvt(rae);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}
		else if ((evt.menuSpec.equalsIgnoreCase("Edit/Properties"))) {
			System.out.println("Need to edit the Maps Properties here.");
			
			ResourceInfo mapInfo = null;			
			
			try {
				mapInfo = cmapCompTemp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if(mapInfo==null){return;}

			String strAuthor = mapInfo.getResourceAuthor();
			String strAuthorOrganization = mapInfo.getResourceAuthorOrganization();
			String strAuthorEmail = mapInfo.getResourceAuthorEmail();
			Locale locale = mapInfo.getLocale();
			
			// A null author blanks all three author fields, so the dialog and the equals checks
			// below get non-null strings.
			if (strAuthor == null) {
				strAuthor = "";
				strAuthorOrganization = "";
				strAuthorEmail = "";
			}
			
			String strHeader = cmapCompTemp.getGraphicalConceptMapRef().getConceptMapRef().getHeaderText();
			String strFooter = cmapCompTemp.getGraphicalConceptMapRef().getConceptMapRef().getFooterText();
			
			if (strHeader==null){
				strHeader="";
			}
			if (strFooter==null){
				strFooter="";
			}

			// The map window is passed as the dialog's owner.
			EditLinkDialog dlg = new EditLinkDialog(mapInfo.getResourceName(),
									 mapInfo.getResourceMIMETypeRef().toString(),
									mapInfo.getResourceOtherTypeInfo(),
									mapInfo.getResourceDescription(),
									mapInfo.getKeywords(),
									mapInfo.getResourceCreator(),
									mapInfo.getTimeResourceAddedRef(),
									mapInfo.getTimeResourceModifiedRef(),
									mapInfo.getResourceSize(),
									 strAuthor,			// author
									strAuthorOrganization,
									strAuthorEmail,
									locale,
									strHeader,
									strFooter,
									cmapWnd);


			dlg.centerOnCoreWnd();
			// Name and MIME type are shown but not editable here.
			dlg.setResourceNameEnabled(false);
			dlg.setMimeTypeEnabled(false);

			int ret = dlg.showDlg();

			// 1 means the dialog was accepted.
			if (ret == 1) {
				EditLinkDialog.Properties mp = dlg.getInput();
				//----------	Change Header/Footer of Map if we need to-------
				if (strHeader!=mp._header || strFooter!=mp._footer){
					
					String temp = mp._header;
					String temp2 = mp._footer;
					
					if (temp == "") temp = null;
					if (temp2 == "") temp2 = null;
					
					cmapCompTemp.getGraphicalConceptMapRef().getConceptMapRef().setHeaderText(temp);
					cmapCompTemp.getGraphicalConceptMapRef().getConceptMapRef().setFooterText(temp2);
					cmapCompTemp.repaint();	
					CMapDSChangedEvt cde = new CMapDSChangedEvt( _thisMod, false );
					cde._cmapComp = cmapCompTemp;
					cde._ge = cmapCompTemp.getGraphicalConceptMapRef();
					try {
						_core.postModuleEvt( cde );
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// A change in any of these fields rewrites all of them on the ResourceInfo. It
				// then sets the window title and posts a resource-info-changed event.
				if(!mp._resourceName.equals(mapInfo.getResourceName())
				||!mp._resourceMIMEType.equals(mapInfo.getResourceMIMETypeRef().toString())
				|| 0 != SysUtils.compareStrings(mapInfo.getResourceOtherTypeInfo(), mp._resourceOtherTypeInfo)
				|| !mp._description.equals(mapInfo.getResourceDescription())
				|| !mp._keywords.equals(mapInfo.getKeywords())
				|| !mp._author.equals(strAuthor)
				|| !mp._organization.equals(strAuthorOrganization)
				|| !mp._email.equals(strAuthorEmail)
				|| !mp._locale.equals(locale)){

					try {
						mapInfo.setResourceMIMETypeRef(new MIMEType(mp._resourceMIMEType));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					mapInfo.setResourceOtherTypeInfo(mp._resourceOtherTypeInfo);
					mapInfo.setResourceDescription(mp._description);
					mapInfo.setKeywords(mp._keywords);
					mapInfo.setResourceAuthorInfo(mp._author, mp._email, mp._organization);
					mapInfo.setLocale(mp._locale);

					// This compares against the stored name, so the name is the last field
					// written. Only a rename is passed on to a ResourceWnd.
					if (!mp._resourceName.equals(mapInfo.getResourceName())) {

						// Change the name of the resource.
						mapInfo.setResourceName(mp._resourceName);

						// Pass the changed resource info on to the resource window.
						if (cmapWnd instanceof ResourceWnd)
							((ResourceWnd) cmapWnd).setResourceInfo(mapInfo);

					}
					cmapWnd.setTitle(mp._resourceName);
					
					CMapResourceInfoChangedEvt rice = new CMapResourceInfoChangedEvt(this);
					rice._cmapComp = cmapCompTemp;
					try {
						_core.postModuleEvt( rice );
					} catch ( Exception ex ) {
						ex.printStackTrace();
					}
					
				}

			}
		}
		
		else if ((evt.menuSpec.equalsIgnoreCase("Format/ResetDefaultStyles"))) {
			
			// The keys are copied into a Vector first, so the style sheet is not changed while its
			// own enumeration is being walked. Only keys starting with "nlk." are removed; all
			// other keys are kept.
			StyleSheet ss = cmapCompTemp.getGraphicalConceptMapRef().getLatestChangesStyleSheet();

			//Remove all Defaults from Style sheet
			Enumeration en = ss.getKeys();
			String temp = "";
			
			Vector keysVt= new Vector(11);
			while(en.hasMoreElements()){
				keysVt.add(en.nextElement());
			}
			
			en= keysVt.elements();
			while(en.hasMoreElements()){
				temp = (String)en.nextElement();
				if(temp.startsWith("nlk.")){
					ss.remove(temp);
				}
			}
		}
		
		else if ((evt.menuSpec.equalsIgnoreCase("File/cloneMap"))) {
			try {
				ConceptMap cm = cmapCompTemp.getGraphicalConceptMapRef().getConceptMapRef();
				
				// The deep copy gets a new resource id and a "SAVED_ONCE" transient of 0. It keeps
				// the source map's server and project ids. If copying those ids fails, the clone
				// is still shown.
				Resource clonedResource = (Resource)Cloner.deepCopy(cm);
				
				ResourceInfo ri = clonedResource.getResourceInfoRef();
				ri.setNewResourceId( new ObjectId() );
				ri.putTrans( "SAVED_ONCE", new Integer( 0 ) );
				try{
				ri.cacheServerId(cm.getResourceInfoRef().getCachedServerId());
				ri.cacheProjectId(cm.getResourceInfoRef().getCachedProjectId());
				}catch(Exception e){}
				
				
				ShowResourceInWnd_Res_ResInfoEvt sr = new ShowResourceInWnd_Res_ResInfoEvt( this );
				sr.resInfo = ri;
				sr.resource = clonedResource;
				_core.postModuleEvt( sr );
			}catch(Exception e){
				e.printStackTrace();
			}
			}
		else if ((evt.menuSpec.equalsIgnoreCase("File/SimpleCMap"))) {
			// This opens a separate frame offset 30 pixels right and down from the map window. Its
			// click listener only prints the entity.
			CoreFrame cf = new CoreFrame("Simple CMap View");
			SimpleCMapComp scmc = new SimpleCMapComp(cmapCompTemp.getGraphicalConceptMapRef());

			scmc.centerMapOnComponent(true);
			scmc.scaleMapToComponent(true);
			scmc.setBrowsable(true, _core, _thisMod);

			scmc.addSimpleCMapEventListener(new SimpleCMapEventListener(){
				public void graphicalEntityClicked(SimpleCMapEvent sce){
					System.out.println("*****> Clicked on "+sce.getGraphicalEntity());
				}
			});

			cf.getContentPane().add(scmc);
			cf.setLocation(cmapWnd.getLocation().x+30, cmapWnd.getLocation().y+30);
			cf.pack();
			cf.setVisible(true);
			
		}
		
		//#####################other###############################3#######
		else if ((evt.menuSpec.equalsIgnoreCase("Edit/SelectAll"))) {
			BaseEvt be = new CMapSelectAllEntitiesEvt(_thisMod);

			cmapComp = cmapCompTemp;

			((CMapEvt) be)._cmapComp = cmapComp;
			try {
				_core.postModuleEvt(be);
			} catch (Exception ex) {
				System.out
						.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
				ex.printStackTrace();
			}

		}

		// These three selections run only outside text editing. They return at once, so unlike the
		// commands below they do not need the component to have the focus.
		if (_EditMode == 0) {
			if ((evt.menuSpec.equalsIgnoreCase("Edit/SelectConcepts"))) {
				BaseEvt be = new CMapSelectAllConceptsEvt(_thisMod);

				cmapComp = cmapCompTemp;

				((CMapEvt) be)._cmapComp = cmapComp;
				try {
					_core.postModuleEvt(be);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
					ex.printStackTrace();
				}
				return;
			} else if ((evt.menuSpec
					.equalsIgnoreCase("Edit/SelectLinkingPhrases"))) {
				BaseEvt be = new CMapSelectAllLinkingPhrasesEvt(_thisMod);

				cmapComp = cmapCompTemp;

				((CMapEvt) be)._cmapComp = cmapComp;
				try {
					_core.postModuleEvt(be);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
					ex.printStackTrace();
				}
				return;

			} else if ((evt.menuSpec.equalsIgnoreCase("Edit/SelectConnections"))) {
				BaseEvt be = new CMapSelectAllConnectionsEvt(_thisMod);

				cmapComp = cmapCompTemp;

				((CMapEvt) be)._cmapComp = cmapComp;
				try {
					_core.postModuleEvt(be);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
					ex.printStackTrace();
				}
				return;

			}

		}

		// ----------------------------------------------------------------------------------------------------
		// The rest of these events require the CMapComponent to have the focus.
		// ----------------------------------------------------------------------------------------------------
		if (!cmapCompTemp.stillHaveFocus()){
			System.out.println("***> Ignored MenuItemChosenEvt: ["+evt.menuSpec+"] The CMapComponent does not have the focus.");
			return;
		}

		if ((evt.menuSpec.equalsIgnoreCase("Edit/Delete"))) {
			BaseEvt be = null;

			// Deleting the last link of a resource group (a count of one or less) deletes the
			// whole group instead, so no empty group is left on the node.
			if (_currentGe instanceof GraphicalResourceGroup) {
				be = new CMapDeleteResourceGroupEvt(_thisMod);
				((CMapDeleteResourceGroupEvt) be)._ge = _currentGe;
				_EditMode = 0;

			} else if (_currentGe instanceof GraphicalResourceLink) {

				GraphicalResourceLink glink = (GraphicalResourceLink) _currentGe;

				if (glink.getGraphicalResourceGroupRef() != null
						&& glink.getGraphicalResourceGroupRef()
								.getResourceGroupRef().getAllResourceLinksCount() <= 1) {
					be = new CMapDeleteResourceGroupEvt(_thisMod);
					((CMapDeleteResourceGroupEvt) be)._ge = glink
							.getGraphicalResourceGroupRef();
					_EditMode = 0;
				} else {
					be = new CMapDeleteResourceLinkEvt(_thisMod);
					((CMapDeleteResourceLinkEvt) be)._ge = _currentGe;

				}
			} else {
				be = new CMapDeleteSelectedEntitiesEvt(_thisMod);
				((CMapEvt) be)._cmapComp = cmapCompTemp;
				if (_EditMode != 1)
					_EditMode = 0;

			}
			if (be != null) {
				try {
					((CMapEvt) be)._cmapComp = cmapCompTemp;
					_core.postModuleEvt(be);
				} catch (Exception ex) {
					System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
					ex.printStackTrace();
				}
			}

		} // ---------------------------------------------------------
		else if ((evt.menuSpec.equalsIgnoreCase("Edit/Cut"))) {

			// Copy and delete carry the same action id, which ties both events to one cut. After
			// the delete is posted, Paste is enabled on this window.
			ObjectId actionId = new ObjectId();

			// First do the copy action.

			BaseEvt be = null;

			if (_currentGe instanceof GraphicalResourceGroup) {

				be = new CMapCopyEntityEvt(_thisMod);
				((CMapCopyEntityEvt) be)._ge = _currentGe;
			} else if (_currentGe instanceof GraphicalResourceLink) {

				be = new CMapCopyEntityEvt(_thisMod);
				((CMapCopyEntityEvt) be)._ge = _currentGe;
			} else {
				be = new CMapCopySelectedEvt(_thisMod);
			}
			if (be != null) {
				((CMapEvt) be)._actionId = actionId;
				((CMapEvt) be)._cmapComp = cmapCompTemp;

				try {
					_core.postModuleEvt(be);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
					ex.printStackTrace();
				}

			}
			// Now do the delete.
			be = null;
			if (_currentGe instanceof GraphicalResourceGroup) {
				be = new CMapDeleteResourceGroupEvt(_thisMod);
				((CMapDeleteResourceGroupEvt) be)._ge = _currentGe;
				_EditMode = 0;

			} else if (_currentGe instanceof GraphicalResourceLink) {

				GraphicalResourceLink glink = (GraphicalResourceLink) _currentGe;

				if (glink.getGraphicalResourceGroupRef() != null
						&& glink.getGraphicalResourceGroupRef()
								.getResourceGroupRef().getAllResourceLinksCount() <= 1) {
					be = new CMapDeleteResourceGroupEvt(_thisMod);
					((CMapDeleteResourceGroupEvt) be)._ge = glink
							.getGraphicalResourceGroupRef();
					_EditMode = 0;
				} else {
					be = new CMapDeleteResourceLinkEvt(_thisMod);
					((CMapDeleteResourceLinkEvt) be)._ge = _currentGe;

				}
			} else {
				be = new CMapDeleteSelectedEntitiesEvt(_thisMod);
				if (_EditMode != 1)
					_EditMode = 0;

			}
			if (be != null) {
				((CMapEvt) be)._actionId = actionId;
				((CMapEvt) be)._cmapComp = cmapCompTemp;

				try {
					_core.postModuleEvt(be);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
					ex.printStackTrace();
				}

				try {
					cmapWnd.setMenuItemEnableVote(this, "Edit/Paste", true);
				} catch (Exception ex) {
				}
			}
		} // ---------------------------------------------------------
		else if ((evt.menuSpec.equalsIgnoreCase("Edit/Copy"))) {
			// Unlike Cut, Copy sets no action id. It also enables Paste.
			BaseEvt be = null;

			if (_currentGe instanceof GraphicalResourceGroup) {
				be = new CMapCopyEntityEvt(_thisMod);
				((CMapCopyEntityEvt) be)._ge = _currentGe;
			} else if (_currentGe instanceof GraphicalResourceLink) {
				be = new CMapCopyEntityEvt(_thisMod);
				((CMapCopyEntityEvt) be)._ge = _currentGe;
			} else {
				be = new CMapCopySelectedEvt(_thisMod);
			}
			if (be != null) {
				((CMapEvt) be)._cmapComp = cmapCompTemp;

				try {
					_core.postModuleEvt(be);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
					ex.printStackTrace();
				}
				try {
					cmapWnd.setMenuItemEnableVote(this, "Edit/Paste", true);
				} catch (Exception ex) {
				}
			}
		} // ---------------------------------------------------------
		else if ((evt.menuSpec.equalsIgnoreCase("Edit/Paste"))) {
			BaseEvt be = new CMapPasteFromClipboardEvt(_thisMod);

			((CMapEvt) be)._cmapComp = cmapCompTemp;

			try {
				_core.postModuleEvt(be);
			} catch (Exception ex) {
				System.out
						.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
				ex.printStackTrace();
			}

		}

		// Outside text editing, undo and redo use the map's transient "UNDO_ENTRIES" or
		// "REDO_ENTRIES" list and do nothing when it is missing or empty. During text editing they
		// go to the text edit handler.
		if ((evt.menuSpec.equalsIgnoreCase("Edit/Undo"))) {
			if (_EditMode == 0) {
				Vector vec = (Vector) cmapCompTemp
						.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
				if (vec == null || vec.isEmpty())
					return;

				handleUndoRedoLastAction(cmapWnd, cmapCompTemp, vec, "Edit/Undo",
						"UNDO_ACTION");
			} else if (_EditMode == 1) {
				cmapCompTemp.getTextEditHandler().undo();
			}

		} else if ((evt.menuSpec.equalsIgnoreCase("Edit/Redo"))) {
			if (_EditMode == 0) {
				Vector vec = (Vector) cmapCompTemp
						.getGraphicalConceptMapRef().getTrans("REDO_ENTRIES");
				if (vec == null || vec.isEmpty())
					return;

				handleUndoRedoLastAction(cmapWnd, cmapCompTemp, vec, "Edit/Redo",
						"REDO_ACTION");
			} else if (_EditMode == 1) {
				cmapCompTemp.getTextEditHandler().redo();
			}
		}

		// The remaining commands run only when no node text is being edited.
		if (_EditMode != 0)
			return;

		if ((evt.menuSpec.equalsIgnoreCase("Edit/Styles"))) {

			// Go edit the styles of this entity.
			editEntityStyles(cmapCompTemp, cmapWnd);

		} else if ((evt.menuSpec.equalsIgnoreCase("Edit/Resources"))) {
			// Edit the entity.
			GraphicalNode gn = null;

			// Handle all of the Linking Phrase/Node here.
			Object o = cmapCompTemp.getSelectedGraphicalEntitys().nextElement();

			// A resource group or resource link resolves to the node that owns it. If that lookup
			// throws, the command is dropped.
			if (o instanceof GraphicalNode) {
				gn = (GraphicalNode) o;
			} else if (o instanceof GraphicalResourceGroup) {
				try {
					gn = ((GraphicalResourceGroup) o).getGraphicalNodeRef();
				} catch (Exception ex) {
					return;
				}
			} else if (o instanceof GraphicalResourceLink) {
				try {
					gn = ((GraphicalResourceLink) o)
							.getGraphicalResourceGroupRef()
							.getGraphicalNodeRef();
				} catch (Exception ex) {
					return;
				}
			} else {
				return;
			}

			// Edit the Resources of the GraphicalNode.
			editNodeResources(cmapCompTemp, gn);

		} else if ((evt.menuSpec.equalsIgnoreCase("Edit/URL"))) {
			GraphicalNode gn = null;

			// Handle all of the Linking Phrase/Node here.
			Object o = cmapCompTemp.getSelectedGraphicalEntitys().nextElement();

			if (o instanceof GraphicalNode) {
				gn = (GraphicalNode) o;
			} else if (o instanceof GraphicalResourceGroup) {
				try {
					gn = ((GraphicalResourceGroup) o).getGraphicalNodeRef();
				} catch (Exception ex) {
					return;
				}
			} else if (o instanceof GraphicalResourceLink) {
				try {
					gn = ((GraphicalResourceLink) o)
							.getGraphicalResourceGroupRef()
							.getGraphicalNodeRef();
				} catch (Exception ex) {
					return;
				}
			} else {
				return;
			}

			// The add-URL handling runs on its own thread, so this handler returns without waiting
			// for it.
			CMapAddURLEvt au = new CMapAddURLEvt(_thisMod, "", gn, cmapCompTemp);

			EvtThread thread = new EvtThread(au) {
				public void run() {
					try {
						handleCMapAddURLEvt(_evt);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

			thread.start();

		}// ---------------------------------------------------
		else if ((evt.menuSpec.equalsIgnoreCase("Edit/ReverseConnections"))) {
			Enumeration en = cmapCompTemp.getSelectedGraphicalEntitys();

			GraphicalEntity ge = null;

			// Only the first selected connection or node is reversed. If none is selected, nothing
			// is posted.
			while (en.hasMoreElements()) {
				Object o = en.nextElement();
				if (o instanceof GraphicalConnection
						|| o instanceof GraphicalNode) {
					ge = (GraphicalEntity) o;
					break;
				}
			}
			if (ge != null) {

				// Create, fill in, and post the CMapReverseConnectionDirectionEvt.
				CMapReverseConnectionDirectionEvt rcd = new CMapReverseConnectionDirectionEvt(
						this);
				rcd._cmapComp = cmapCompTemp;
				rcd._ge = ge;
				try {
					_core.postModuleEvt(rcd);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}// --------change case--------------------------------------------
		else if ((evt.menuSpec
				.equalsIgnoreCase("Format/ChangeCase/lowercase"))
				|| (evt.menuSpec
						.equalsIgnoreCase("Format/ChangeCase/UPPERCASE"))
				|| (evt.menuSpec
						.equalsIgnoreCase("Format/ChangeCase/Sentance_case"))
				|| (evt.menuSpec
						.equalsIgnoreCase("Format/ChangeCase/Title_Case"))) {
			// Only GraphicalNodes drawn by a TextDrawHandler are converted. All the text events
			// share one action id.
			Enumeration en = cmapCompTemp.getSelectedGraphicalEntitys();

			// All text changes share one action id.
			ObjectId actionId = new ObjectId();

			Object o = null;
			CMapModifyEntityTextEvt me = null;
			String strNewText = null;
			GraphicalNode gn = null;

			// Go thru the entire Enumeration of GraphicalEntities.
			while (en.hasMoreElements()) {
				o = en.nextElement();

				if (!(o instanceof GraphicalNode))
					continue;
				else {
					gn = (GraphicalNode) o;

					if (!(gn.getDrawHandler() instanceof TextDrawHandler))
						continue;

					// Get the existing label and convert it.
					String strOldText = gn.getNodeRef().getLabel();
					strNewText = strOldText;

					if ((evt.menuSpec
							.equalsIgnoreCase("Format/ChangeCase/lowercase"))) {
						strNewText = strNewText.toLowerCase();
					} else if ((evt.menuSpec
							.equalsIgnoreCase("Format/ChangeCase/UPPERCASE"))) {
						strNewText = strNewText.toUpperCase();
					} else if ((evt.menuSpec
							.equalsIgnoreCase("Format/ChangeCase/Sentance_case"))) {
						// Sentence case capitalizes the first non-whitespace character of the
						// label and the first one after each newline, and leaves every other
						// character as it is. For example, "hello world\nfoo bar" becomes "Hello
						// world\nFoo bar". A period does not start a new sentence.
						StringBuffer sb = new StringBuffer(strOldText);

						int i = 0;
						boolean bStartOfSentence = true;

						for (i = 0; i < sb.length(); ++i) {
							// Skip whitespace in this run.
							while (i < sb.length()
									&& Character.isWhitespace(sb.charAt(i)))
								// A newline makes the next word a start of sentence.
								{
									if (sb.charAt(i)=='\n') bStartOfSentence = true;
									++i;
								}

							// Is this a start of sentence
							if (bStartOfSentence && i < sb.length()) {
								sb.setCharAt(i, (sb.charAt(i) + "")
										.toUpperCase().charAt(0));

								// If I changed a value then clear the flag.
								bStartOfSentence = false;
							}
						}

						strNewText = sb.toString();
					} else if ((evt.menuSpec
							.equalsIgnoreCase("Format/ChangeCase/Title_Case"))) {
						// Title case lowercases the whole label first, then uppercases the first
						// character of each whitespace-separated word. For example, "hELLO  wORLD"
						// becomes "Hello  World".
						StringBuffer sb = new StringBuffer(
								strOldText.toLowerCase());

						int i = 0;

						// Skip initial whitespace.
						while (i < sb.length()
								&& Character.isWhitespace(sb.charAt(i)))
							++i;

						while (i < sb.length()) {
							// Capitalize the first letter
							// of the word.
							sb.setCharAt(i, (sb.charAt(i) + "").toUpperCase()
									.charAt(0));

							// Move past the word.
							++i;
							while (i < sb.length()
									&& !Character.isWhitespace(sb.charAt(i)))
								++i;

							// Move past the whitespace.
							++i;
							while (i < sb.length()
									&& Character.isWhitespace(sb.charAt(i)))
								++i;
						}
						strNewText = sb.toString();
					}
					// if we didnt modify the text, prepare for next label
					if (strOldText == strNewText)
						continue;

					// Else modify the text.
					me = null;

					// The event class follows the entity type: concept, linking phrase, or a
					// general entity.
					if (o instanceof GraphicalConcept) {
						me = new CMapModifyConceptTextEvt(_thisMod);
					} else if (o instanceof GraphicalLinkingPhrase) {
						me = new CMapModifyLinkingPhraseTextEvt(_thisMod);
					} else {
						me = new CMapModifyEntityTextEvt(_thisMod);
					}

					// The shared action id ties every label change from this one menu choice
					// together.
					me._actionId = actionId;
					me._cmapComp = cmapCompTemp;
					me._ge = (GraphicalEntity) o;
					me._text = strNewText;

					try {
						_core.postModuleEvt(me);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}
		}

	}

  /**
   * Runnable that shows a dialog when run. A null dialog is ignored.
   */
  public class CoreDialogShower implements Runnable
  {
    public CoreDialogShower(CoreDialog dlg)
    {
      _dlg = dlg;
    }
    public void run()
    {
      if(_dlg != null)
        _dlg.setVisible(true);
    }
    protected CoreDialog _dlg = null;
  }
	/**
	 * Prints a separate copy of the map with headers and footers, scaled to fit iPgsWide by
	 * iPgsHigh pages (1 by 1 by default). The page settings are static, so all instances share
	 * them.
	 */
	public void printMap(CMapComponent cmc)
	{
    PrinterJob printerJob = PrinterJob.getPrinterJob();
    final SimpleCMapComp sccmc = new SimpleCMapComp(cmc.getGraphicalConceptMapRef());
    sccmc.drawHeadersAndFooters(true);
    sccmc.setSize(sccmc.getPreferredSize());
    JComponentVista pc = new JComponentVista( sccmc, _pageFormat);
    pc.scaleToFit(iPgsWide, iPgsHigh);
    printerJob.setPageable(pc);

    try
    {
      if(printerJob.printDialog())
      {
        System.out.println("Print Map");

        printerJob.print();
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    // Computed data is cleaned up whether printing succeeded, failed or the dialog was cancelled.
    sccmc.cleanUpComputedData();
	}

	/**
	 * Imports the dropped URL as a resource and links it to the referenced graphical entity.
	 */
	public void handleCMapAddURLEvt(BaseEvt evt)
	  throws Exception
	{
	  // The new resource goes to the cached server and project of the map's own resource. The
	  // synchronizer posts one AddURLEvt and expects exactly one AddURLRepEvt reply.
	  CMapAddURLEvt cmapaddurlevt = (CMapAddURLEvt)evt;
		ResourceInfo ri = cmapaddurlevt._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		AddURLEvt aue = new AddURLEvt(_thisMod, cmapaddurlevt._url, "", "",
		  ri.getCachedServerId(), ri.getCachedProjectId(), cmapaddurlevt._cmc.getContainingCoreWnd());

	  EventSynchronizer evtsync = new EventSynchronizer(_core, _thisMod);
	  evtsync.addEventToPost(aue);
	  evtsync.addExpectedReplyEvent(new AddURLRepEvt());
	  evtsync.setNrExpectedReplies(1);
	  evtsync.setTimeout(-1);
	  evtsync.go(0L, 17);
	  AddURLRepEvt urlRepEvt = (AddURLRepEvt)evtsync.getReplyEvent();
	  // A failure reported in the reply is rethrown to the caller. A reply carrying neither an
	  // exception nor a resource becomes a NullPointerException below.
	  if(urlRepEvt._exception != null)
	    throw urlRepEvt._exception;

	  if(urlRepEvt._resourceInfo != null)
	  {
	    // Add a link to the target entity for the imported resource.
	    addResourceLinkToGraphicalEntity(urlRepEvt._resourceInfo, cmapaddurlevt._ge,
		    cmapaddurlevt._cmc);
	  }
	  else
	    throw new NullPointerException("CMapEditMod::handleCMapAddURLEvt:repEvt._resourceInfo");
	}

  /**
   * Flavors are checked in priority order: folder entries, then file lists, then images, then
   * plain text. Folder entries prefer LINK over COPY, while files and images are only taken as
   * COPY. Text is refused on the concept map itself and only accepted on nodes and resource
   * groups. Any other entity type gets ACTION_NONE.
   */
  private int getDropAction(GraphicalEntity ge, List flavorList, int nSourceActions)
  {
    int dropAction = DnDConstants.ACTION_NONE;
    if((ge instanceof GraphicalNode) || (ge instanceof GraphicalResourceGroup) ||
       (ge instanceof GraphicalConceptMap))
    {
      if(flavorList.contains(FolderEntry.FOLDER_ENTRIES_FLAVOR))
      {
        if((nSourceActions & DnDConstants.ACTION_LINK) != 0)
          dropAction = DnDConstants.ACTION_LINK;
        else if((nSourceActions & DnDConstants.ACTION_COPY) != 0)
          dropAction = DnDConstants.ACTION_COPY;
      }
      else if(flavorList.contains(DataFlavor.javaFileListFlavor) &&
              ((nSourceActions & DnDConstants.ACTION_COPY) != 0))
      {
        dropAction = DnDConstants.ACTION_COPY;
      }
      else if(flavorList.contains(DataFlavor.imageFlavor) &&
              ((nSourceActions & DnDConstants.ACTION_COPY) != 0))
      {
        dropAction = DnDConstants.ACTION_COPY;
      }
			else if(!(ge instanceof GraphicalConceptMap))
			{
				for(int i = 0; i < flavorList.size(); i++)
				{
					// Any flavor whose MIME type contains "text/plain" qualifies. Several matches
					// give the same action, so the loop need not stop early.
					if(((DataFlavor)flavorList.get(i)).getMimeType().indexOf("text/plain") > -1)
					{
	        	if((nSourceActions & DnDConstants.ACTION_LINK) != 0)
	          	dropAction = DnDConstants.ACTION_LINK;
	        else if((nSourceActions & DnDConstants.ACTION_COPY) != 0)
	          dropAction = DnDConstants.ACTION_COPY;
					}
				}
			}
    }
    return dropAction;
  }

  public void handleCMapDroppedObjectEvt(BaseEvt evt)
    throws Exception
  {
    CMapDroppedObjectEvt droppedEvt = (CMapDroppedObjectEvt)evt;
    // Don't try to handle the drop event more than once.
    if(droppedEvt._bWasHandledAlready)
      return;

    Transferable transferable = null;
    Vector vecTmp = null;
    Vector vecFiles = null;
    String strURL = null;
    Vector vecActualResources = null;
    Point pt = droppedEvt._dtde.getLocation();
    Point mapLoc = droppedEvt._cmc.ComponentToMap(pt.x, pt.y);
    // The action is recomputed with the same rules the drag-over listener uses, so a drop shown as
    // refused is never accepted here and nothing is read from it.
    int nAllowedDropAction = getDropAction(droppedEvt._ge,
      droppedEvt._dtde.getCurrentDataFlavorsAsList(), droppedEvt._dtde.getSourceActions());

    if(nAllowedDropAction != DnDConstants.ACTION_NONE)
    {
      // The drop is accepted with the computed action before the transferable is read.
      droppedEvt._dtde.acceptDrop(nAllowedDropAction);
      transferable = droppedEvt._dtde.getTransferable();
      if(transferable.isDataFlavorSupported(
			  RESOURCEINFO_LIST_FLAVOR))
      {
	      vecTmp = (Vector)transferable.getTransferData(RESOURCEINFO_LIST_FLAVOR);
	      vecActualResources = new Vector(vecTmp.size());
	      Iterator it = vecTmp.iterator();
	      while(it.hasNext())
	      {
		      final ResourceInfo ri = (ResourceInfo)it.next ();

          // MIME strings are lower-cased before the lookup, to match the lower-case contents of
          // the excluded set.
          if(!_excludedMIMETypeStrings.contains(ri.getResourceMIMETypeRef().toString().toLowerCase()))
		        vecActualResources.addElement(new ViewEntry(ri));
	      }
      }
      else if(transferable.isDataFlavorSupported(
			  FolderEntry.FOLDER_ENTRIES_FLAVOR))
      {
	      vecTmp = (Vector)transferable.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
				vecActualResources = new Vector();
	      Iterator it = vecTmp.iterator();
	      while(it.hasNext())
	      {
		      FolderEntry entr = (FolderEntry)it.next ();
		      if(entr instanceof ViewEntry)
		      {
		  	    ViewEntry ve = (ViewEntry)entr;
            if(!_excludedMIMETypeStrings.contains(ve.getResourceInfo().getResourceMIMETypeRef().toString().toLowerCase()))
		  	      vecActualResources.addElement(entr);
		      }
		      else if(entr instanceof LinkEntry)
		      {
	          LinkEntry le = (LinkEntry)entr;
            if(!_excludedMIMETypeStrings.contains(le.getResourceLink().getCachedResourceMIMEType()))
		          vecActualResources.addElement(entr);
		      }
		      else if(entr instanceof FileSystemEntry)
		      {
	          FileSystemEntry fse = (FileSystemEntry)entr;
            MIMEType mimetype = MIMETypeFileInfoMapper.getMIMEType(fse.getFileRepresentation());
            if(!_excludedMIMETypeStrings.contains(mimetype.toString().toLowerCase()))
            vecActualResources.addElement(fse);
		      }
	      }
      }
      else if(transferable.isDataFlavorSupported(DataFlavor.imageFlavor))
      {
        vecFiles = null;
        Image img = null;
        try
        {
					// Every image drop is written to this same file name in the working directory,
					// so a later image drop overwrites the earlier file.
					String strFn = _workingDir + File.separator + "image" + ".jpg";
					img = (Image)transferable.getTransferData(DataFlavor.imageFlavor);
					if(img != null)
					{
            ImageIcon icn = new ImageIcon(img);

      	    JLabel lbl = new JLabel(icn);
            // The label gets explicit bounds equal to the icon size, because a zero-sized
            // component would render nothing into the saved image.
            lbl.setBounds(0, 0, icn.getIconWidth(), icn.getIconHeight());

	      	  File file = new File(strFn);
	          ComponentToImageFile.save(lbl, file.getPath(), 90);
	          MIMEType mimeType = MIMETypeFileInfoMapper.getMIMEType(file);
	          vecFiles = new Vector(1);
	          vecFiles.addElement(new FileSystemEntry(file, IconMapper.getAssociatedIcon(mimeType)));
					}
        }
        catch(IOException ex)
        {
          ex.printStackTrace();
        }
        catch(UnsupportedFlavorException ex)
        {
          ex.printStackTrace();
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
      }
      else if(transferable.isDataFlavorSupported(
			  DataFlavor.javaFileListFlavor))
      {
	      List fileList = (List)transferable.getTransferData(
					  DataFlavor.javaFileListFlavor);

        vecFiles = new Vector(fileList.size());
        for(int iFn = 0; iFn < fileList.size(); ++iFn)
        {
		      File file = (File)fileList.get(iFn);
	        MIMEType mimeType = MIMETypeFileInfoMapper.getMIMEType(file);
	        if(!_excludedMIMETypeStrings.contains(mimeType.toString().toLowerCase()))
	          vecFiles.addElement(new FileSystemEntry(file, IconMapper.getAssociatedIcon(mimeType)));
        }
      }
      else if((nAllowedDropAction == DnDConstants.ACTION_LINK) ||
              (nAllowedDropAction == DnDConstants.ACTION_COPY))
      {
        strURL = SysUtils.getURLInTransferable(transferable);
        if(strURL != null)
        {
					// Now convert this URL to a file reference, and add it.
          // If there is no file reference, add the URL itself to the CMap.
					List urlFiles = SysUtils.getFilesInURL(strURL);
          // Files found behind the URL go through the ordinary file path below. Only a URL with no
          // files behind it is imported as a URL resource.
          if(!urlFiles.isEmpty())
          {
            // Convert to a FileSystemEntry, and add to regular file addition case.
						Iterator it = urlFiles.iterator();
						vecFiles = new Vector();
            while(it.hasNext())
            {
              File fl = (File)it.next();
              MIMEType mimetype = MIMETypeFileInfoMapper.getMIMEType(fl);
              if(!_excludedMIMETypeStrings.contains(mimetype.toString().toLowerCase()))
                vecFiles.addElement(new FileSystemEntry(fl, IconMapper.getAssociatedIcon(mimetype)));
            }
          }
          else
          {
            // Bring window associated with cmap component to front.
            droppedEvt._cmc.getContainingCoreWnd().toFront();

            CMapAddURLEvt urlEvt = new CMapAddURLEvt(_thisMod, strURL,
              droppedEvt._ge, droppedEvt._cmc);
            // The import runs on its own thread because handleCMapAddURLEvt waits for the
            // AddURLRepEvt reply before linking.
            new EvtThread(urlEvt){
              public void run()
              {
                try
                {handleCMapAddURLEvt(_evt);}
                catch(Exception ex){ex.printStackTrace();}
              }}.start();

            droppedEvt._bWasHandledAlready = true;
          }
        }
      }
      else
      {
        System.out.println("***>>> DnD Drop not being handled by CMapEditMod.");
      }
    }

    // Dropped files and images: bring window associated with cmap component to front.
    if((vecFiles != null) && !vecFiles.isEmpty())
    {
      droppedEvt._cmc.getContainingCoreWnd().toFront();
      // Only one branch above fills either vector, so file and image results can replace the
      // resource list without losing anything.
      vecActualResources = vecFiles;
    }

    // If every dropped item has an excluded MIME type, the list is empty, nothing is posted and
    // the event stays unmarked.
    if((vecActualResources != null) && !vecActualResources.isEmpty())
    {
	    CMapAddResourcesEvt addres = new CMapAddResourcesEvt(_thisMod, vecActualResources,
	      droppedEvt._ge, droppedEvt._cmc, mapLoc);
      // Resources are added on a separate thread, so the drop callback returns without waiting for
      // the add to finish.
      new EvtThread(addres){
      public void run()
      {
        try
        {handleCMapAddResourcesEvt(_evt);}
        catch(Exception ex){ex.printStackTrace();}
      }}.start();
			// The event is marked only after work has been started for it.
			droppedEvt._bWasHandledAlready = true;
    }
	}

  public void handleCMapAddResourcesEvt(BaseEvt evt) throws Exception
  {
    Object logMsg;

    CMapAddResourcesEvt cmapAddResEvt = (CMapAddResourcesEvt)evt;

    boolean notifyBackgroundConsumers = false;
    MIMEType origRsrcMimeType = null;
    MIMEType rsrcMimeTypeToRegister = null;
    ResourceInfo imageRsrcInfo = null;
    // Only a single entry dropped on the map or on a node is checked as a possible background
    // image. With several entries, imageRsrcInfo stays null and everything goes through the
    // Resource Manager path below.
    if ((cmapAddResEvt._folderEntries.size() == 1) && ((cmapAddResEvt._ge instanceof GraphicalConceptMap) || (cmapAddResEvt._ge instanceof GraphicalNode)))
    {
      try
	  {
        FolderEntry entry = (FolderEntry) cmapAddResEvt._folderEntries.firstElement();
      	  	if (entry instanceof FileSystemEntry)
      	  	{
   			  	  origRsrcMimeType = MIMETypeFileInfoMapper.getMIMEType(((FileSystemEntry)entry).getFileRepresentation());
   		  		  String filePath = ((FileSystemEntry)entry).getFileRepresentation().getPath();
   			  	  imageRsrcInfo = new ResourceInfo("background Image", filePath, "background image", "guest", "guest", origRsrcMimeType);
			  	  imageRsrcInfo.setLocale(cmapAddResEvt._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getLocale());
      	  	}
      	  	else if (entry instanceof ViewEntry)
      	  	{
  	  			ViewEntry viewEntry = (ViewEntry) entry;
  	  			imageRsrcInfo = viewEntry.getResourceInfo();
  	  			origRsrcMimeType = imageRsrcInfo.getResourceMIMETypeRef();
  	  			rsrcMimeTypeToRegister = null;
  	  			// For an alias, the alias's own MIME type is not an image. The target's MIME type
  	  			// (and, further down, its other-type info) decides whether it can be a background.
  	  			if ((origRsrcMimeType != null) && (origRsrcMimeType.getMajorType().equals("x-nlk-alias")))
  	  			{
  	  					rsrcMimeTypeToRegister = (MIMEType)imageRsrcInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
  	  			}
			}
			else if (entry instanceof LinkEntry)
			{
				LinkEntry linkEntry = (LinkEntry) entry;
				origRsrcMimeType = linkEntry.getResourceLink().getCachedResourceMIMEType();
				imageRsrcInfo = new ResourceInfo(linkEntry.getResourceLink().getCachedResourceName(),
						linkEntry.getResourceLink().getResourceDescription(), "guest", "guest", origRsrcMimeType);
				imageRsrcInfo.setNewResourceId(linkEntry.getResourceLink().getResourceReferenceRef().getResourceId());
				imageRsrcInfo.cacheProjectId(linkEntry.getResourceLink().getResourceReferenceRef().getProjectId());
				imageRsrcInfo.cacheProjectId(linkEntry.getResourceLink().getResourceReferenceRef().getServerId());
			}
			// The match on "image" ignores case and is tried on the original type first, then on
			// the alias target type.
			if ((origRsrcMimeType != null) && (origRsrcMimeType.getMajorType().equalsIgnoreCase("image")))
			{
				notifyBackgroundConsumers = true; 
			}
			else if ((rsrcMimeTypeToRegister != null) && rsrcMimeTypeToRegister.getMajorType().equalsIgnoreCase("image"))
			{
				notifyBackgroundConsumers = true;
			}
}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }

	String otherTypeInfo = null;
	if (imageRsrcInfo != null)
	{
		if (rsrcMimeTypeToRegister != null)
		{
			otherTypeInfo = (String)imageRsrcInfo.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY);	
		}
		else
		{
			otherTypeInfo = imageRsrcInfo.getResourceOtherTypeInfo();
		}
	}
	
	ObjectId Id = null;
			    
    if (notifyBackgroundConsumers && (cmapAddResEvt._ge instanceof GraphicalConceptMap))
    {
		// Clip art dropped on the map is not made the map background. It becomes a new borderless
		// concept the size of the image at the drop point.
		if ((otherTypeInfo != null) && (-1 != otherTypeInfo.indexOf("CLIP_ART")))
		{
			ExtIcon extIcon = getImage( imageRsrcInfo );
			if ( extIcon == null || !extIcon.isImageSupportedByJava() ) {
				CoreOptionPane.showMessage( cmapAddResEvt._cmc.getContainingCoreWnd(),
											_i18N.getString( "ErrorMsg_Background_Selection_Image_Null_Title" ),
											_i18N.getString( "ErrorMsg_Background_Selection_Image_Null_Message" ),
											1 );

				return;
			}
			
			// A transparent white fill and line color and zero insets let only the bitmap show in
			// the new concept.
			ExtColor extColor = new ExtColor(Color.white);
	  		extColor.setTransparent(true);
	  		StyleSheet colorStyles = new StyleSheet();
		 	colorStyles.put("nlk.base.graphicalconcept.background.bitmap", extIcon);
		 	colorStyles.put("nlk.base.graphicalconcept.background.bitmap.draw_mode", new Integer(5));
	  		colorStyles.put("nlk.base.graphicalconcept.background.color", extColor);
	  		colorStyles.put("nlk.base.graphicalconcept.line.color", extColor);
      		colorStyles.put("nlk.base.graphicalconcept.insets", new ExtInsets(0,0,0,0));
     		colorStyles.put("nlk.base.graphicalconcept.border.shape", new Integer(1));
			Point drop_location = null;
			// With no drop point, the concept is placed at a fixed 200,200.
			if (cmapAddResEvt._pt == null)
			{
				drop_location = new Point(200,200);
			}
			else
			{
				drop_location = cmapAddResEvt._pt;
			}
			ObjectId new_concept_id = new ObjectId();
 
			createGraphicalConcept(cmapAddResEvt._cmc, 
					"",
					drop_location, 
					new_concept_id,
					colorStyles,
					extIcon.getIconWidth(),
					extIcon.getIconHeight());
			return;
		}
		else
	    {
			try
			{
			ExtIcon resizedExtIcon;
            ExtIcon extIcon = getImage( imageRsrcInfo );
			if ( extIcon == null || !extIcon.isImageSupportedByJava() ) {
				CoreOptionPane.showMessage( cmapAddResEvt._cmc.getContainingCoreWnd(),
											_i18N.getString( "ErrorMsg_Background_Selection_Image_Null_Title" ),
											_i18N.getString( "ErrorMsg_Background_Selection_Image_Null_Message" ),
											1 );
				
				return;
			}
            // An image wider or taller than _iMapBackgroundMaxSize pixels triggers a resize
            // prompt. A null result means the user declined, and nothing is changed.
            if( extIcon.getIconWidth() > _iMapBackgroundMaxSize.intValue() || extIcon.getIconHeight() > _iMapBackgroundMaxSize.intValue() )
            {
                logMsg = "*****************************************************************\n" +
                         "***  Background to large for map: " + extIcon.getIconWidth() + " x " + extIcon.getIconHeight() + "\n" +
                         "*****************************************************************";
        		System.out.println( logMsg );
                // ask the user
				resizedExtIcon = AskUserToResize( cmapAddResEvt._cmc.getContainingCoreWnd(), extIcon, true );
                    
                if( resizedExtIcon == null )
                    return;
                else
                    extIcon = resizedExtIcon;
            }
			Id = new ObjectId();
			StyleSheet ss = cmapAddResEvt._ge.getStyleSheet();       
			if (ss == null)
			{
				ss = cmapAddResEvt._cmc.getGraphicalConceptMapRef().getStyleSheet();
			}
			CMapAddStylesEvt cmapAddStylesEvt = new CMapAddStylesEvt(_thisMod);
			cmapAddStylesEvt._cmapComp = cmapAddResEvt._cmc;
			cmapAddStylesEvt._actionId = Id;
			cmapAddStylesEvt._ge = cmapAddResEvt._ge;
			cmapAddStylesEvt._styles = new StyleSheet();
			cmapAddStylesEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap", extIcon);
			// Also set the background bounds and draw mode
			// that are used when drawing the background image
			int x1 = 0;
			int y1 = 0;
			int x2 = extIcon.getIconWidth();
			int y2 = extIcon.getIconHeight();
			// _dIECBackgroundSize, when set, replaces the icon size as the drawing bounds. It is
			// cleared here so it applies to this drop only.
			if ( _dIECBackgroundSize != null )
			{
				x2 = (int)_dIECBackgroundSize.getWidth();
				y2 = (int)_dIECBackgroundSize.getHeight();
				_dIECBackgroundSize = null;
			}
			cmapAddStylesEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
			cmapAddStylesEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
			cmapAddStylesEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
			cmapAddStylesEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
			Integer val = (Integer)ss.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
			// Draw mode 1 counts the same as unset. The map's transient LAST_DB_MODE is used
			// instead, and if that is also unset or 1, mode 5 is used.
			if (val == null || ((val.intValue()) == 1))
			{
				// Apply LAST_DB_MODE if any, otherwise the default draw mode
				val = (Integer)((cmapAddStylesEvt._cmapComp.getGraphicalConceptMapRef().getTrans("LAST_DB_MODE")));
				if (val == null || ((val.intValue()) == 1))
				{ // default draw mode
					val = new Integer(5);
				}
				cmapAddStylesEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.draw_mode", val);
			}
			try
			{
				_core.postModuleEvt(cmapAddStylesEvt);
			}
			catch (Exception e)
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				e.printStackTrace();
			}
			// This returns even when posting failed, so a map background never reaches the
			// Resource Manager.
			return;
		}
	   catch( Exception ex ) {
		   ex.printStackTrace();
	   }
	  }
    }
    EventSynchronizer sync = new EventSynchronizer(_core, _thisMod);
    AddResourcesRepEvt arre = null;
    boolean illegalFileType = false;
    // Clip art skips the Resource Manager. A locally built reply marks it as background, and
    // illegalFileType = true skips the node size check further down.
    if ((otherTypeInfo != null) && (-1 != otherTypeInfo.indexOf("CLIP_ART")))
    {
		/* clip art is always used as background */
		AddResourcesRepEvt respFromAddRes = new AddResourcesRepEvt();
		respFromAddRes._UseAsBackground = true;
		arre = respFromAddRes;
		illegalFileType = true;
    }   
    else
    {
		/* send the add resource to the Resource Manager
	 	*  && block on a synchronizer waiting for the result.
		*/
		ResourceInfo cmapRi = cmapAddResEvt._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
	
		AddResourcesEvt arevt =
			new AddResourcesEvt(_thisMod, cmapAddResEvt._folderEntries, cmapRi.getCachedServerId(),cmapRi.getCachedProjectId(),
							    false, true,false, cmapAddResEvt._cmc.getContainingCoreWnd());
	
		// This tells the Resource Manager the drop may serve as a background, so its reply can set
		// _UseAsBackground.
		arevt._bBackgroundCapable = notifyBackgroundConsumers;
	
		String labelStr = "";
		if (cmapAddResEvt._ge instanceof GraphicalNode)
		{
			labelStr = ((GraphicalNode)cmapAddResEvt._ge).getNodeLabel();
		} 
		else if (cmapAddResEvt._ge instanceof GraphicalResourceGroup)
		{
			labelStr = (((GraphicalResourceGroup)cmapAddResEvt._ge).getGraphicalNodeRef()).getNodeLabel();
		} 
		else 
		if (cmapAddResEvt._ge instanceof GraphicalConceptMap)
		{
			// Resource links hang only from nodes, directly or through a resource group. A drop on
			// the map or on any other element ends here.
			return;
		}
		else 
			return;
		// "\r\n" must be replaced before the lone "\n" and "\r". Otherwise "a\r\nb" would become
		// "a  b" with two spaces instead of "a b".
		labelStr = labelStr.replaceAll("\r\n", " ");
		labelStr = labelStr.replaceAll("\n", " ");
		labelStr = labelStr.replaceAll("\r", " ");
		String [] args = new String[1];
		args[0] = labelStr;
		// The title wording is singular for one entry and plural for several.
		if (cmapAddResEvt._folderEntries.size() == 1)
		{    
			arevt._title = _i18N.getString("AddingResourceLink_Title",args);
		}
		else 
		{
			arevt._title = _i18N.getString("AddingResourceLinks_Title",args);
		}
	
		sync.addEventToPost(arevt);
	
		sync.addExpectedReplyEvent(new AddResourcesRepEvt());
		sync.setNrExpectedReplies(1);
		sync.setTimeout(-1);
		sync.go(0, 17);
		arre = (AddResourcesRepEvt)sync.getReplyEvent();
    }
    /* digest the reply */
    if (arre._UseAsBackground)
    {
		try
		{
			ExtIcon extIcon = getImage( imageRsrcInfo );
			if ( extIcon == null || !extIcon.isImageSupportedByJava() ) {
				CoreOptionPane.showMessage( cmapAddResEvt._cmc.getContainingCoreWnd(),
										   _i18N.getString( "ErrorMsg_Background_Selection_Image_Null_Title" ),
										   _i18N.getString( "ErrorMsg_Background_Selection_Image_Null_Message" ),
										   1 );	
				return;
			}
			
			// Node images are limited to _iNodeBackgroundMaxSize pixels per side. Clip art is
			// exempt because illegalFileType is set only on the clip art path.
			if( illegalFileType == false &&
				(extIcon.getIconWidth() > _iNodeBackgroundMaxSize.intValue() || extIcon.getIconHeight() > _iNodeBackgroundMaxSize.intValue()) )
		    {
		        logMsg = "*****************************************************************\n" +
		                 "***  Background to large for node: " + extIcon.getIconWidth() + " x " + extIcon.getIconHeight() + "\n" +
		                 "*****************************************************************";
				System.out.println( logMsg );
		        // ask the user
				ExtIcon resizedExtIcon = AskUserToResize( cmapAddResEvt._cmc.getContainingCoreWnd(), extIcon, false );
		            
		        if( resizedExtIcon == null )
		            return;
		        else
		            extIcon = resizedExtIcon;
		    }
		    if (Id == null)
			{
				Id = new ObjectId();
			}
			StyleSheet ss = cmapAddResEvt._ge.getStyleSheet();
	
			if (ss == null)
			{
				ss = cmapAddResEvt._cmc.getGraphicalConceptMapRef().getStyleSheet();
			}
				
			CMapAddStylesEvt cmapAddStylesEvt = new CMapAddStylesEvt(_thisMod);
			cmapAddStylesEvt._cmapComp = cmapAddResEvt._cmc;
			cmapAddStylesEvt._actionId = Id;
			cmapAddStylesEvt._ge = cmapAddResEvt._ge;
			cmapAddStylesEvt._styles = new StyleSheet();

			// Only concepts and linking phrases take a node background. Any other target drops the
			// request.
			if (cmapAddResEvt._ge instanceof GraphicalConcept)
			{
				cmapAddStylesEvt._styles.put("nlk.base.graphicalconcept.background.bitmap", extIcon);
				Integer val = (Integer)ss.get("nlk.base.graphicalconcept.background.bitmap.draw_mode");
				if (val == null || ((val.intValue()) == 1))
				{
					cmapAddStylesEvt._styles.put("nlk.base.graphicalconcept.background.bitmap.draw_mode", new Integer(5));
				}
			}
			else if (cmapAddResEvt._ge instanceof GraphicalLinkingPhrase)
			{
				cmapAddStylesEvt._styles.put("nlk.base.graphicallinkingphrase.background.bitmap", extIcon);
				Integer val = (Integer)ss.get("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode");
				if (val == null || ((val.intValue()) == 1))
				{
					cmapAddStylesEvt._styles.put("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode", new Integer(5));
				}
			}
			else
			{
				System.out.println("***>>> Unable to place the background image. Drop was not on a know Node type.");
				return;
			}
	
			try
			{
				_core.postModuleEvt(cmapAddStylesEvt);
			}
			catch (Exception e)
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				e.printStackTrace();
			}
	
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
    }
    
    
    // A null or empty identity list adds no groups or links.
    if ((arre._resourceIdentities != null) && (arre._resourceIdentities.size() > 0))
    {
		GraphicalNode gNode = null;
		
		if (cmapAddResEvt._ge instanceof GraphicalResourceGroup)
		{
			// A drop on a resource group adds its links to the group's owning node.
			cmapAddResEvt._ge = (((GraphicalResourceGroup)cmapAddResEvt._ge).getGraphicalNodeRef());
		}
		if (cmapAddResEvt._ge instanceof GraphicalNode)
		{
			gNode = (GraphicalNode)cmapAddResEvt._ge;
			ObjectId containerId = gNode.getGraphicalContainerId();
	
			// Maps icon name to graphical resource group for this node in this container. If two
			// groups share a name, the later one wins.
			Hashtable existingResourceGroupNames = new Hashtable(5);
			
			Enumeration rgEnum = gNode.getNodeRef().getAllResourceGroupRefs();
			while (rgEnum.hasMoreElements())
			{
				ResourceGroup temp_group = (ResourceGroup)rgEnum.nextElement();
				// A group with no graphical representation in this container is skipped, and its
				// exception is printed.
				try
				{
					GraphicalResourceGroup gtemp_group = (GraphicalResourceGroup)temp_group.getGraphicalRepRef(containerId);
					String rgName = gtemp_group.getIconName();
					existingResourceGroupNames.put(rgName, gtemp_group);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			// same action id for all added groups and links
			if (Id == null)
			{
				Id = new ObjectId();
			}
			for (int i = 0; i < arre._resourceIdentities.size(); i++)
			{
				ResourceIdentity ident = 
					(ResourceIdentity)arre._resourceIdentities.elementAt(i);
				// An identity without a link gets one built from its resource info. If both are
				// null, the loop aborts, and links already posted for earlier identities stay.
				if (ident._link == null)
				{
					/* build the ResourceLink from ident._resourceInfo */
					if (ident._resourceInfo == null)
					{
						throw new NullPointerException("ident._link && ident._resourceInfo!");
					}
					ResourceInfo ri = ident._resourceInfo;
					ResourceReference ref = 
				  		new ResourceReference(ri.getCachedServerId(),ri.getCachedProjectId(), ri.getResourceId());
					
					GetFolderPathToResourceEvt gfptrevt = 
							new GetFolderPathToResourceEvt(_thisMod,ri.getCachedServerId(),
														  ri.getCachedProjectId(),ri.getResourceId(),
														  "guest", "guest");
					// The synchronizer is reused from the add-resources request and must be reset
					// before each new request.
					sync.reset();
					sync.addEventToPost(gfptrevt);
					sync.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
					sync.setNrExpectedReplies(1);
					sync.setTimeout(-1);
					sync.go(0,17);
					GetFolderPathToResourceRepEvt gfptrre = (GetFolderPathToResourceRepEvt)sync.getReplyEvent();
					// A failed folder lookup is only printed. The link is still built from
					// whatever _folderPath the reply carries.
					if (gfptrre._exception != null)
					{
						gfptrre._exception.printStackTrace();
					}
					MIMEType type =ri.getResourceMIMETypeRef();
					// As with the dropped entry, an alias link records its target's MIME type.
					if (type.getMajorType().equals("x-nlk-alias"))
					{
						 type = (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
					}
					
					ident._link = new ResourceLink(ref,ident._label,ri.getResourceDescription(),ri.getResourceName(),type,gfptrre._folderPath);
				} // end if link == null
				ResourceLink link = ident._link;
				// Links whose MIME type is registered as transient mark both their link event and
				// any group they create as transient. A new group takes this flag from the
				// identity that creates it.
				boolean isContextLink = isRegisteredTransientResourceLinkMT( link.getCachedResourceMIMEType() );
				// now we need the proper resource group
				String rName = ident._rgStr;
	
				GraphicalResourceGroup grg = (GraphicalResourceGroup)existingResourceGroupNames.get(rName);
				if (grg == null)
				{
					/* create it. */
					ResourceGroup rg = new ResourceGroup();
					rg.setNodeRef(gNode.getNodeRef());
					grg = new GraphicalResourceGroup(rg, gNode);
					grg.setIconName(rName);
					rg.addGraphicalRepRef(gNode.getGraphicalConceptMapRef(), grg);
	
					/* post the CMapAddResourceGroupEvt */
					
					CMapAddResourceGroupEvt cmargevt = new CMapAddResourceGroupEvt(_thisMod);
					cmargevt._actionId = Id; 
					cmargevt._bTransient = isContextLink;
					cmargevt._cmapComp = cmapAddResEvt._cmc;
					cmargevt._ge = grg;
					try
					{
						_core.postModuleEvt(cmargevt);
					}
					catch (Exception e)
					{
						System.out.println("Stacktrace printed from CMapEditMod::hndlModifyNodeResReplyEvt");
						e.printStackTrace();
					}
		
					// Registering the new group by name lets later identities with the same _rgStr
					// reuse it instead of creating a duplicate.
					existingResourceGroupNames.put(grg.getIconName(), grg);
				}
	
				// This re-fetch covers both the existing and the newly created group.
				grg = (GraphicalResourceGroup)existingResourceGroupNames.get(rName);
				
				// The link must belong to the group's model before its graphical link is built and
				// posted.
				link.setResourceGroupRef(grg.getResourceGroupRef());
				GraphicalResourceLink graphicalLink = new GraphicalResourceLink(link, ident._link.getCachedResourceMIMEType());
				
				graphicalLink.setGraphicalResourceGroupRef(grg);
	
				CMapAddResourceLinkEvt cmargle = new CMapAddResourceLinkEvt(_thisMod);
				cmargle._actionId = Id;
				cmargle._bTransient = isContextLink;
				cmargle._cmapComp = cmapAddResEvt._cmc;
				cmargle._ge = graphicalLink;
				try
				{
					_core.postModuleEvt(cmargle);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}          
			}
		    
		 }
	else
	{
	    // The target was neither a node nor a resource group, so no links are added.
	    System.out.println("Not a gNode!!!");
	}
    }
    
    return;
  }

	/**
	 * Returns the icon to use as a background, or null when the user declines, cancels, or the
	 * image cannot be loaded or encoded. _bAutoResizeBackgroundImages must be set before calling,
	 * because unboxing a null Boolean throws.
	 */
	protected ExtIcon AskUserToResize(CoreWnd wnd, ExtIcon icon, boolean bMapBackground) {
		if(icon == null)
			return(null);
		
		ExtIcon result = null;

		if(!_bAutoResizeBackgroundImages) {
			// Button index 0 is resize/crop, 1 is do not use, 2 is use as is. Any other result,
			// such as closing the dialog, falls through to the crop/resize editor.
			int dialogOption = CoreOptionPane.showMessage(wnd, _i18N.getString("Image_Too_Large_Title"), _i18N.getString("Image_Too_Large_Message"), 
					new String[] {_i18N.getString("Image_Too_Large_ResizeCrop_Option"), _i18N.getString("Image_Too_Large_DoNotUse_Option"), 
					_i18N.getString("Image_Too_Large_Use_Option") }, _i18N.getString("Image_Too_Large_ResizeCrop_Option"), 0);
			
			if(dialogOption == 2) {
				// use the image as it is
				return(icon); 
			} else if(dialogOption == 1) {
				return(null);
			} 
		}
		
		// The source Image is flushed once copied, so only the buffered copy remains in use.
		Image image = icon.getImage(); 
		BufferedImage bufferedImage=ImageUtils.createBufferedImage(image);
		image.flush();
		image = null;
		
		if(bufferedImage==null){
			CoreOptionPane.showMessage(wnd, "Error loading image", "Unable to load the Image!", 1);
			return null;
		}
		
		BufferedImage resultImage;
		
		if(_bAutoResizeBackgroundImages) {
			// The same limit is passed for width and height. The node limit applies unless this is
			// a map background.
			int theMaxAxisSize = _iNodeBackgroundMaxSize;
			
			if(bMapBackground)
				theMaxAxisSize = _iMapBackgroundMaxSize;
			
			// resize the currently selected background image: 
			resultImage = ImageUtils.resize(bufferedImage, theMaxAxisSize, theMaxAxisSize);
			
		} else {				
			String theImageName = null;
			CoreDialog dlg = new CoreDialog(wnd, _eldi18N.getString("Crop_Resize_DLG_Title"), true);
			// Cleared first so a cancelled edit does not leave the size from an earlier call
			// behind.
			_dIECBackgroundSize = null;
			ImageEditorComponent imageEditorComp = new ImageEditorComponent();
			
			imageEditorComp.setImage(bufferedImage);
			imageEditorComp.showOkayCancelBtns(dlg);		
			imageEditorComp.showBkgndAndClipartButtons(false);

		    String suggestTitle = _eldi18N.getString("Crop_Resize_Background_Size_Title");
			int scount = 1;
			String key = "Crop_Resize_Background_Size_";
			String theSuggestion=null;
			int width, height;
			width = height = -1;
			
			// Suggestions come from numbered keys (…_1, …_2, …) read until the first missing
			// number, so a gap ends the list. Each value is "width height", for example "800 600"
			// giving Dimension(800, 600). A malformed entry is logged and skipped, and the counter
			// still advances.
			Vector<Dimension> suggestions=new Vector<Dimension>(4);
			if(bMapBackground) {
				if(suggestTitle != "Crop_Resize_Background_Size_Title") {
					if(wnd != null) {
						// For a map background a non-null window is cast to CMapWnd, so callers
						// must pass that type. The map's content bounds are offered as one more
						// size.
						CMapWnd cmw = (CMapWnd) wnd;
						CMapComponent c = cmw.getCMapComponentInFocus();
						imageEditorComp.addMapSizeBackgroundOption(c.getGraphicalConceptMapRef().getMapContentBounds2D(c.getDrawingContext()));
						imageEditorComp.showMemorySavingOption(true);
					}

					while(true) {
						theImageName = key + scount;
					
						if(!_eldi18N.containsKey(theImageName)) {							
							break;
						}
						
						theSuggestion = _eldi18N.getString(theImageName);

						scount++;
						
						String theValues[] = theSuggestion.split(" ");
						
						try {
							width = Integer.parseInt(theValues[0].trim());
							height = Integer.parseInt(theValues[1].trim());
							
							suggestions.add(new Dimension(width, height));
						} catch(Exception ex) {
							System.out.println("Invalid Size for Background Suggestions: [" + theSuggestion + "]");
							ex.printStackTrace();
						}
					}
					
					// load the suggested sizes into the ImageEditorComponent 
					if(!suggestions.isEmpty()) {
						imageEditorComp.showSuggestions(suggestTitle, suggestions);
						// The first parsed suggestion is preselected.
						imageEditorComp.setDefault(0);
					}					
				}				
				
			} else {
				suggestTitle = _eldi18N.getString("Crop_Resize_Clipart_Size_Title");
				scount = 1;
				key = "Crop_Resize_Clipart_Size_";
				theSuggestion=null;
				width = height = -1;
				
				suggestions.removeAllElements();
				
				if(suggestTitle!= "Crop_Resize_Clipart_Size_Title") {					
					while(true) {
						theImageName = key + scount;
					
						if(!_eldi18N.containsKey(theImageName)) {							
							break;
						}
						
						theSuggestion = _eldi18N.getString(theImageName);

						scount++;
						
						String theValues[] = theSuggestion.split(" ");
						
						try {
							width = Integer.parseInt(theValues[0].trim());
							height = Integer.parseInt(theValues[1].trim());
							
							suggestions.add(new Dimension(width, height));
						} catch(Exception ex) {
							System.out.println("Invalid Size for Clipart Suggestions: [" + theSuggestion + "]");
							ex.printStackTrace();
						}
					}
					
					// load the suggested sizes into the ImageEditorComponent 
					if(!suggestions.isEmpty()) {
						imageEditorComp.showSuggestions(suggestTitle, suggestions);
						imageEditorComp.setDefault(0);
					}					
				}		
			}

			imageEditorComp.setErrorHandler(new ImageEditorComponent.ImageEditorCompErrorHandler()
			{
				// Only flag -1 (out of memory) has a message text. Other flags show the warning
				// with an empty message.
				public void handleError(int errorFlag) {
					String errorMsg = "";
					switch (errorFlag) {
						// out of memory
						case -1:
							errorMsg = _eldi18N.getString("Crop_Resize_DLG_OutOfMemoryWarning");
							break;						
						default:							
							break;						
					}
					CoreOptionPane.showMessage(_eldi18N.getString("Crop_Resize_DLG_Warning_MSG_Title"),errorMsg,1);
				}
			});
			
			dlg.getContentPane().add(imageEditorComp, BorderLayout.CENTER);
			
			dlg.centerOnCoreWnd();
			dlg.pack();
			dlg.setVisible(true);
			
			// Cancelling the editor yields no icon at all, not the original image.
			if(imageEditorComp.exitedOK() == false) {
				bufferedImage.flush();
				bufferedImage = null;
				
				return null;
			}
			                                                        
			_dIECBackgroundSize=imageEditorComp.getImageViewSize();			
		    resultImage = imageEditorComp.getImage();
		}
		
		// If the editor returns no image, the unedited copy is used.
		if(resultImage == null)
			resultImage = bufferedImage;
		else {
			bufferedImage.flush();
			bufferedImage = null;
		}
		
		// The result is always stored as PNG bytes. If encoding fails, null is returned.
		byte[] imageBytes = ImageUtils.getImageBytes(resultImage, "png", 1.0f);
		
		if(imageBytes != null) {
			resultImage.flush();
			resultImage = null;
			
			result = new ExtIcon(imageBytes);
		}
					
		return(result);	
	}
  
  public void handleFBPopupMenuItemChosenEvents(MenuItemChosenEvt evt) 
  {
	  // Handle the New/Cmap item of the folder browser's popup menu
	  if (evt.menuSpec.equalsIgnoreCase("New/Cmap")) { 
			  // The popup entry reuses the File/NewMap path so both create maps the same way.
			  handleFBMenuItemChosenEvents(new MenuItemChosenEvt("File/NewMap", null));
	  }
  
  }
  
  public void handleFBMenuItemChosenEvents(MenuItemChosenEvt evt) 
  {
	  if (evt.menuSpec.equalsIgnoreCase("File/NewMap")) 
	  {  
		  // These "0" ids remain only if the request below throws. Otherwise the reply replaces
		  // this object entirely.
		  GetSelectedViewNodeRepEvt evt2 = new GetSelectedViewNodeRepEvt();
		  evt2._folderId = new ObjectId("0");
		  evt2._serverId = new ObjectId("0");

		  try {
			  GetSelectedViewNodeEvt evt3 = new GetSelectedViewNodeEvt(this);
			  EventSynchronizer s = new EventSynchronizer(_core, this);
			  s.addEventToPost(evt3);
			  s.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
			  s.setNrExpectedReplies(1);
			  s.setTimeout(-1);
			  // Blocks until the single expected reply arrives.
			  s.go(0L, 17);

			  evt2 = (GetSelectedViewNodeRepEvt)s.getReplyEvent();

		  } catch (Exception ex) {
			  System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
			  ex.printStackTrace();
		  }
		  
		  // when a folder is selected, its own id is the folder to create the map in
		  if(evt2._folderId == null || evt2._isFolder)
			  evt2._folderId = evt2._resourceId;
		  // With nothing selected, the map goes into the project root folder on the local server
		  // id.
		  if (evt2._folderId == null) {
			  evt2._folderId = ProjectManager.getRootFolderId();
		  }
		  if (evt2._serverId == null) {
			  evt2._serverId = new ObjectId(_myCmapsServerId);            
		  }
		  CMapCreationHelper.createAndShowNewCMap(this, _core, evt2._serverId, evt2._folderId);        
	  }
      // export the currently selected cmap to an image file:
      else if (evt.menuSpec.equalsIgnoreCase("File/ExportCMapToImage")) 
      {
          System.out.println("***>>> Get handle to the currently selected resource in the view.");
		  GetSelectedViewNodeRepEvt gsvn = new GetSelectedViewNodeRepEvt();
		  gsvn._folderId = new ObjectId("0");
		  gsvn._serverId = new ObjectId("0");
          GetResourceReaderRepEvt grreCurrent = null;

          // 1. Get the handle to the currently selected object in the view.
          try {
			  GetSelectedViewNodeEvt selectevt = new GetSelectedViewNodeEvt(this);
			  EventSynchronizer s = new EventSynchronizer(_core, this);
			  s.addEventToPost(selectevt);
			  s.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
			  s.setNrExpectedReplies(1);
			  s.setTimeout(-1);
			  s.go(0L, 17);

			  gsvn = (GetSelectedViewNodeRepEvt)s.getReplyEvent();
              System.out.println("***>>> serverID = " + gsvn._serverId);
              System.out.println("***>>> folderID = " + gsvn._folderId);              
		  } catch (Exception ex) {
			  System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
			  ex.printStackTrace();
		  }

          // 2. Who did we get the handle to? 
          if(gsvn._isFolder) {
              System.out.println("***>>> A server is selected.");
              return;
          }
          else {
              // For a non-folder selection, _resourceInfo is expected to be present.
              String selectedResourceMimeType = gsvn._resourceInfo.getResourceMIMETypeRef().toString();
              
              if (selectedResourceMimeType.equalsIgnoreCase("x-cmap/x-storable")) 
              {
                  System.out.println("***>>> Okay Now load the selected Resource.");
                  GetResourceReaderEvt grreEvt;
                  // The resource is opened with fixed "guest" credentials.
                  grreEvt = new GetResourceReaderEvt(this,
                          gsvn._serverId,
                          gsvn._folderId,
                          gsvn._resourceId,
                          "guest",
                          "guest",
                          null
                          );
                  grreCurrent = null;
                  try {                    
                    EventSynchronizer s = new EventSynchronizer(_core, _thisMod);
					s.addEventToPost(grreEvt);
                    s.addExpectedReplyEvent(new GetResourceReaderRepEvt());
                    s.setNrExpectedReplies(1);
					s.setTimeout(-1);
                    s.go(0L, 17);

                    grreCurrent = (GetResourceReaderRepEvt) s.getReplyEvent();
                    System.out.println("***>>> Got the GetResourceReaderRepEvt");
                  }catch (Exception ex) {
                  }
                  // A missing reply or a reported exception ends the export after a log line.
                  if(grreCurrent == null || grreCurrent._exception != null) {
                      System.out.println("***>>> Error Openting Resource.");
                      return;
                  }
                  System.out.println("***>>> Okay now Read the resource into memory.");
                  
                  try {
                  // 3. Read the Resource into memory from Reader;
                  ConceptMap loadedCMap = (ConceptMap) grreCurrent._resourceReader.readResource();

                  GraphicalConceptMap gcm = (GraphicalConceptMap) loadedCMap.getSelectedGraphicalRepRef();                  

                  System.out.println("***>>> Okay now save the Resource to an image file.");
                        
                  // Output name is the resource name plus ".jpg", for example "Plants" giving
                  // "Plants.jpg".
                  String localSaveFileName = loadedCMap.getResourceInfoRef().getResourceName() + ".jpg" ; 
                        
                  SimpleCMapComp.exportMapToImageFile(gcm, localSaveFileName, 90);
              
                  }catch(Exception ex) {
                      ex.printStackTrace();
                  }
              }
              else {
                  System.out.println("***>>> Non CMapResource mt = " + selectedResourceMimeType);
              }
          }
      }              
  }    

	public void hndlCMapKeyPressedEvent(CMapKeyPressedEvt evt) {
		if ( _EditMode == 0 ) {
			boolean handledDelete = false;
			switch ( evt._kevt.getKeyCode() ) {
			// Backspace deletes the same way as Delete.
			case KeyEvent.VK_BACK_SPACE:
			case KeyEvent.VK_DELETE:
			{
				ObjectId actionId = new ObjectId();

				// Shift+Delete without Ctrl is a cut. The copy is posted with the same actionId as
				// the delete below, and it is posted first so it runs while the selection still
				// exists.
				if ( KeyEvent.VK_DELETE == evt._kevt.getKeyCode()
					&& evt._kevt.isShiftDown() && !evt._kevt.isControlDown() ) {
					System.out.println("\r\n***>>> Posting a Cut Event because of Shift+Delete.\r\n");
					CMapCopySelectedEvt tempcut = new CMapCopySelectedEvt(_thisMod);
					tempcut._actionId = actionId;
					tempcut._cmapComp = evt._cmapComp;

					try {
						_core.postModuleEvt(tempcut);
					} catch ( Exception ex ) {
						System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
						ex.printStackTrace();
					}
				}

				CMapEntityEvt evtToPost = null;
				if ( _currentGe instanceof GraphicalResourceGroup ) {
					evtToPost = new CMapDeleteResourceGroupEvt(_thisMod);
					((CMapDeleteResourceGroupEvt)evtToPost)._ge = _currentGe;
				} else if ( _currentGe instanceof GraphicalResourceLink ) {
					GraphicalResourceLink grl = (GraphicalResourceLink)_currentGe;
					// Deleting the last link of a resource group (count 0 or 1) deletes the whole
					// group instead of leaving it empty.
					if ( grl.getGraphicalResourceGroupRef() != null
						&& grl.getGraphicalResourceGroupRef().getResourceGroupRef().getAllResourceLinksCount() <= 1 ) {
						evtToPost = new CMapDeleteResourceGroupEvt(_thisMod);
						((CMapDeleteResourceGroupEvt)evtToPost)._ge = grl.getGraphicalResourceGroupRef();
					} else {
						evtToPost = new CMapDeleteResourceLinkEvt(_thisMod);
						((CMapDeleteResourceLinkEvt)evtToPost)._ge = _currentGe;
					}
				} else
					evtToPost = new CMapDeleteSelectedEntitiesEvt(_thisMod);

				if ( evtToPost != null ) {
					try {
						evtToPost._actionId = actionId;
						evtToPost._cmapComp = evt._cmapComp;
						_core.postModuleEvt(evtToPost);
					} catch ( Exception ex ) {
						System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
						ex.printStackTrace();
					}
				}
				handledDelete = true;
				break;
			}
			// These keys are swallowed in idle mode with no effect.
			case KeyEvent.VK_PAGE_UP:
			case KeyEvent.VK_PAGE_DOWN:
			case KeyEvent.VK_END:
			case KeyEvent.VK_ESCAPE:
				break;
			case KeyEvent.VK_TAB:
				if ( evt._kevt.isShiftDown() ) {
				}
				break;

			case KeyEvent.VK_CONTROL:
			case KeyEvent.VK_SHIFT:
			case KeyEvent.VK_ALT:
			case KeyEvent.VK_F1:
			case KeyEvent.VK_F2:
			case KeyEvent.VK_F3:
			case KeyEvent.VK_F4:
			case KeyEvent.VK_F5:
			case KeyEvent.VK_F6:
			case KeyEvent.VK_F7:
			case KeyEvent.VK_F8:
			case KeyEvent.VK_F9:
			case KeyEvent.VK_F10:
			case KeyEvent.VK_F11:
			case KeyEvent.VK_F12:
				break;

			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_DOWN:
			// With a null component an arrow key posts nothing.
			if ( evt._cmapComp != null ) {
				_currentCMC = evt._cmapComp;
				CMapModifySelectedRelativeLocationEvt moveevt = new CMapModifySelectedRelativeLocationEvt(_thisMod);
				moveevt._actionId = _kbMoveActionId;
				// Only the first arrow move carries the id held in _kbMoveActionId. Every later
				// move carries CMapEvt.ignoreActionId unless _kbMoveActionId is assigned again.
				_kbMoveActionId = CMapEvt.ignoreActionId;
				moveevt._ge = null;
				moveevt._cmapComp = _currentCMC;
				moveevt._x = 0;
				moveevt._y = 0;
				switch ( evt._kevt.getKeyCode() ) {
				case KeyEvent.VK_LEFT:
					moveevt._x = -1;
					break;

				case KeyEvent.VK_UP:
					moveevt._y = -1;
					break;

				case KeyEvent.VK_RIGHT:
					moveevt._x = 1;
					break;

				case KeyEvent.VK_DOWN:
					moveevt._y = 1;
					break;

				default:
					break;
				}

				try {
					_core.postModuleEvt(moveevt);
				} catch ( Exception ex ) {
					System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvt");
					ex.printStackTrace();
				}
			}
				break;

			// Ctrl+Insert copies, Shift+Insert pastes
			case KeyEvent.VK_INSERT:
				if ( evt._kevt.isControlDown() ) {
					// Ctrl+Insert copies only without Shift; Ctrl+Shift+Insert is ignored.
					if ( !evt._kevt.isShiftDown() ) {
						CMapCopySelectedEvt cmcse = new CMapCopySelectedEvt(_thisMod);
						cmcse._cmapComp = evt._cmapComp;

						try {
							_core.postModuleEvt(cmcse);
						} catch ( Exception ex ) {
							System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
							ex.printStackTrace();
						}
						handledDelete = true;
					}
				} else {
					if ( evt._kevt.isShiftDown() ) {
						CMapPasteFromClipboardEvt cmpfce = new CMapPasteFromClipboardEvt(_thisMod);
						cmpfce._cmapComp = evt._cmapComp;

						try {
							_core.postModuleEvt(cmpfce);
						} catch ( Exception ex ) {
							System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
							ex.printStackTrace();
						}
						handledDelete = true;
					}
				}
				break;

			default:
				if ( _ZoomFitInWndShortCut != null
					&& evt._kevt.getKeyCode() == _ZoomFitInWndShortCut.getKeyCode()
					&& evt._kevt.getModifiers()+evt._kevt.getModifiersEx() == _ZoomFitInWndShortCut.getModifiers() ) {
					// This default branch assumes evt._cmapComp is non-null.
					Enumeration ene = evt._cmapComp.getContainingCoreWnd().getToolBarItems();
					while ( ene.hasMoreElements() ) {
						CoreWnd.ToolbarCompInfo tbci = (CoreWnd.ToolbarCompInfo)ene.nextElement();
						if ( tbci.comp instanceof ZoomComboBox ) {
							((ZoomComboBox)tbci.comp)._cb.setSelectedItem(FitInWindow);
							handledDelete = true;
							// Returns without reaching the popup-hiding step at the end, even
							// though the key was handled.
							return;
						}
					}
				}

				// Keys held with Alt, Ctrl or Meta return here, so they never start text editing
				// and never hide the links popup.
				if ( evt._kevt.isAltDown() ||
					evt._kevt.isControlDown() || evt._kevt.isMetaDown() )
					return;

				// A plain key on a single selected node starts text editing
				Enumeration ene = evt._cmapComp.getSelectedGraphicalEntitys();
				Object ge = null;
				if ( ene.hasMoreElements() )
					ge = ene.nextElement();
				// Editing starts only when exactly one entity is selected; an empty or multiple
				// selection does nothing.
				if ( ge != null && !ene.hasMoreElements() ) {
					if ( ge instanceof GraphicalNode ) {
						GraphicalNode gn = (GraphicalNode)ge;
						// An expanded big node is not text-edited. The break still reaches the
						// popup step, but handledDelete is false there.
						if ( gn.isExpanded() && gn.getNodeRef().isBigNode() )
							break;

						CMapStartTextEditNodeEvt cmapevtEdit = new CMapStartTextEditNodeEvt(_thisMod);
						cmapevtEdit._ge = (GraphicalEntity)ge;
						cmapevtEdit._cmapComp = evt._cmapComp;
						cmapevtEdit._kevt = evt._kevt;

						// Remember the node and component so that Escape in mode 1 can stop
						// editing on them.
						_currentGe = cmapevtEdit._ge;
						_currentCMC = cmapevtEdit._cmapComp;

						try {
							_core.postModuleEvt(cmapevtEdit);
						} catch ( Exception ex ) {
							System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
							ex.printStackTrace();
						}

						changeCaseMenuEnableCheck(evt._cmapComp.getContainingCoreWnd());
						_EditMode = 1;
					}
				}
				break;
			}

			// Delete, copy, paste and the zoom shortcut set handledDelete, and each of them closes
			// an open resource links popup.
			if ( handledDelete && null != evt._cmapComp.getResourceGroupLinksPopup() ) {
				CMapEvt cmapevt = new CMapHideResourceLinksEvt(_thisMod);
				cmapevt._cmapComp = evt._cmapComp;
				try {
					_core.postModuleEvt(cmapevt);
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
				if ( _EditMode == 15
					|| _EditMode == 14 )
					_EditMode = 0;
			}
		} else if ( _EditMode == 6 ||
			_EditMode == 7 ) {
			// Escape cancels the connection being drawn
			if ( evt._kevt.getKeyCode() == KeyEvent.VK_ESCAPE ) {
				CMapStopNewConnectionEvt cmapevt = new CMapStopNewConnectionEvt(_thisMod);
				cmapevt._ge = _currentGe;
				cmapevt._cmapComp = _currentCMC;
				cmapevt._iReason = 0;	// 0 = cancel

				try {
					_core.postModuleEvt(cmapevt);
				} catch ( Exception ex ) {
					System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					ex.printStackTrace();
				}

				// Escape cancels the connection and resets all tracking, including the focused
				// component.
				_EditMode = 0;
				_currentGe = null;
				_currentCMC = null;
				_currentCMCInFocus = null;
			}
		} else if ( _EditMode == 1 ) {
			// Node text editing
			if ( evt._kevt.getKeyCode() == KeyEvent.VK_ESCAPE ) {
				CMapStopTextEditNodeEvt cmapevt = new CMapStopTextEditNodeEvt(_thisMod);
				cmapevt._ge = _currentGe;
				cmapevt._cmapComp = _currentCMC;

				try {
					_core.postModuleEvt(cmapevt);
				} catch ( Exception ex ) {
					System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					ex.printStackTrace();
				}

				evt._bHandled = true;
				// cmapevt._cmapComp still refers to the editing component here, because
				// _currentCMC is cleared only after this line.
				changeCaseMenuEnableCheck(cmapevt._cmapComp.getContainingCoreWnd());
				// cleanup
				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;
			} else if (KeyEvent.VK_DELETE == evt._kevt.getKeyCode()) {
				if (evt._kevt.isShiftDown() && !evt._kevt.isControlDown()) {
					ObjectId actionId = new ObjectId();
					CMapCopySelectedEvt tempcut = new CMapCopySelectedEvt(_thisMod);
					tempcut._actionId = actionId;
					tempcut._cmapComp = evt._cmapComp;

					try {
						_core.postModuleEvt(tempcut);
					} catch ( Exception ex ) {
						System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
						ex.printStackTrace();
					}

					CMapDeleteSelectedEntitiesEvt evtToPost = new CMapDeleteSelectedEntitiesEvt(_thisMod);
					evtToPost._actionId = actionId;
					evtToPost._cmapComp = evt._cmapComp;
					try {
						_core.postModuleEvt(evtToPost);
					} catch ( Exception ex ) {
						System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
						ex.printStackTrace();
					}
				}
			} else if (KeyEvent.VK_INSERT == evt._kevt.getKeyCode()) {
				// Ctrl+Shift+Insert matches neither branch and does nothing.
				if (evt._kevt.isControlDown() && !evt._kevt.isShiftDown()) {
					CMapCopySelectedEvt cmcse = new CMapCopySelectedEvt(_thisMod);
					cmcse._cmapComp = evt._cmapComp;

					try {
						_core.postModuleEvt(cmcse);
					} catch ( Exception ex ) {
						System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
						ex.printStackTrace();
					}
				} else if (!evt._kevt.isControlDown() && evt._kevt.isShiftDown()) {
					CMapPasteFromClipboardEvt cmpfce = new CMapPasteFromClipboardEvt(_thisMod);
					cmpfce._cmapComp = evt._cmapComp;

					try {
						_core.postModuleEvt(cmpfce);
					} catch ( Exception ex ) {
						System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
						ex.printStackTrace();
					}
				}
			}
		} else if ( _EditMode == 13 ) {
			// Repositioning the background image: Enter commits, Escape undoes, arrows move it
			if ( evt._kevt.getKeyCode() == KeyEvent.VK_ENTER ) {
				// Mode 13 requires _currentCMC to be non-null; every branch below dereferences it.
				_currentCMC.bRepositioningBackground = false;
				_currentCMC.setJScrollPaneArrowKeysEnabled(true);
				// _lastCursor starts at -1 and so never equals DEFAULT_CURSOR, which means the
				// first check always sets the cursor.
				if ( _lastCursor != Cursor.DEFAULT_CURSOR ) {
					_currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					_lastCursor = Cursor.DEFAULT_CURSOR;
				}
				try {
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
				CMapAddStylesEvt asevt = new CMapAddStylesEvt();
				asevt._ge = _currentCMC.getGraphicalConceptMapRef();
				asevt._cmapComp = _currentCMC;
				asevt._bModifyDefault = false;
				asevt._actionId = _actionId;
				asevt._styles = new StyleSheet();
				// Enter records the current bounds under _actionId. A missing key falls back to 0,
				// 0, 100, 100, so an unset x2 is written as 100.
				Integer ix1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
				int x1 = ( ix1 != null ) ? ix1.intValue() : 0;
				Integer iy1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
				int y1 = ( iy1 != null ) ? iy1.intValue() : 0;
				Integer ix2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x2");
				int x2 = ( ix2 != null ) ? ix2.intValue() : 100;
				Integer iy2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y2");
				int y2 = ( iy2 != null ) ? iy2.intValue() : 100;
				asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
				asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
				asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
				asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
				try {
					_core.postModuleEvt(asevt);
				} catch ( Exception ex ) {
					System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
					ex.printStackTrace();
				}
				// This must run before _currentCMC is cleared two lines below.
				_currentCMC.getContainingScrollPane().setEnabled(true);
				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;
			} else if ( evt._kevt.getKeyCode() == KeyEvent.VK_ESCAPE ) {
				_currentCMC.bRepositioningBackground = false;
				_currentCMC.setJScrollPaneArrowKeysEnabled(true);
				if ( _lastCursor != Cursor.DEFAULT_CURSOR ) {
					_currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					_lastCursor = Cursor.DEFAULT_CURSOR;
				}
				try {
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
				// Escape reverts the repositioning by undoing the last recorded action, if the
				// undo list has any entries.
				Vector undoEntries = (Vector)_currentCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
				if ( undoEntries != null && !undoEntries.isEmpty() )
					handleUndoRedoLastAction(_currentCMC.getContainingCoreWnd(), _currentCMC, undoEntries, "Edit/Undo", "UNDO_ACTION");
				_currentCMC.getContainingScrollPane().setEnabled(true);
				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;
			} else if ( evt._kevt.getKeyCode() == KeyEvent.VK_UP
				|| evt._kevt.getKeyCode() == KeyEvent.VK_DOWN
				|| evt._kevt.getKeyCode() == KeyEvent.VK_LEFT
				|| evt._kevt.getKeyCode() == KeyEvent.VK_RIGHT ) {
				// A missing corner falls back to the drawn image bounds. Example: bounds x=10,
				// width=100 give x1=10 and x2=110, and Left makes them 9 and 109.
				Rectangle2D.Double rect = _currentCMC.getGraphicalConceptMapRef().getBackgroundImageBounds2D(_currentCMC.getDrawingContext());
				Integer ix1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
				int x1 = ( ix1 != null ) ? ix1.intValue() : (int)rect.x;
				Integer iy1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
				int y1 = ( iy1 != null ) ? iy1.intValue() : (int)rect.y;
				Integer ix2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x2");
				int x2 = ( ix2 != null ) ? ix2.intValue() : (int)(rect.x+rect.width);
				Integer iy2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y2");
				int y2 = ( iy2 != null ) ? iy2.intValue() : (int)(rect.y+rect.height);
				if ( evt._kevt.getKeyCode() == KeyEvent.VK_DOWN ) {
					++y1;
					// -99999 in x2 or y2 is left unchanged and is not written back, so only the
					// first corner moves.
					if ( y2 != -99999 )
						++y2;
				} else if ( evt._kevt.getKeyCode() == KeyEvent.VK_UP ) {
					--y1;
					if ( y2 != -99999 )
						--y2;
				} else if ( evt._kevt.getKeyCode() == KeyEvent.VK_LEFT ) {
					--x1;
					if ( x2 != -99999 )
						--x2;
				} else if ( evt._kevt.getKeyCode() == KeyEvent.VK_RIGHT ) {
					++x1;
					if ( x2 != -99999 )
						++x2;
				}
				CMapAddStylesEvt asevt = new CMapAddStylesEvt();
				asevt._ge = _currentCMC.getGraphicalConceptMapRef();
				asevt._cmapComp = _currentCMC;
				// Each one-unit arrow step is posted with ignoreActionId; only the Enter commit
				// carries _actionId.
				asevt._actionId = CMapEvt.ignoreActionId;
				asevt._bModifyDefault = false;
				asevt._styles = new StyleSheet();
				asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
				asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
				if ( x2 != -99999 )
					asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
				if ( y2 != -99999 )
					asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
				try {
					_core.postModuleEvt(asevt);
				} catch ( Exception ex ) {
					System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds the Edit menu, a Delete item and a separator, then registers handleMenuItemChosenEvents
	 * for Delete at priority 17.
	 */
	public void hndlAddEditMenusEvt(CMapAddEditMenusEvt evt) {
		try {
			int priority = 17;

			// Only add the menu items when it applies to this window.
			String wndTypes[] = _core.getWndTypes();
			boolean bFound = false;
			for ( int i = 0; i < wndTypes.length; ++i ) {
				if ( wndTypes[i].equalsIgnoreCase(evt._wndType) ) {
					bFound = true;
					break;
				}
			}
			// Window types the core does not list get no Edit menu.
			if ( !bFound )
				return;

			// A failure adding the top-level menu is caught on its own, so the items below are
			// still attempted.
			try {
				// Add the top level menu first
				MenuParams mnuParam = new MenuParams("Edit", 1000, KeyEvent.VK_E);
				_core.addWndMenu(this, evt._wndType, "Edit", mnuParam);
			} catch (Exception ex) {
				System.out.println("stack trace in CMapEditMod::hndlAddEditMenusEvt");
				ex.printStackTrace();
			}

			// Now add the submenu items
			MenuItemParams mnuItemParam = new MenuItemParams("Delete", 10000, KeyEvent.VK_D);
			_core.addWndMenuItem(this, evt._wndType, "Edit/Delete", mnuItemParam);
			MenuSeparatorParams mnuSepParam = new MenuSeparatorParams(20000);
			_core.addWndMenuItem(this, evt._wndType, "Edit/-", mnuSepParam);

			// Register the menu item callbacks
			_core.registerForWndMenuItemEvt(this, evt._wndType, "Edit/Delete", new MenuItemChosenEvt(),
				this, "handleMenuItemChosenEvents", priority);
		} catch ( Exception ex ) {
			System.out.println("stack trace in CMapEditMod::hndlAddEditMenusEvt");
			ex.printStackTrace();
		}
	}

	
	public void hndlFBPopupOpenEvts(PopupOpeningEvt e)
		{
		CoreWnd	mw;

		mw = e._corePopup.getComponentsWindow();

		try
			{
			// "New/Cmap" follows the enable state of the window's "File/NewMap" item
			e._corePopup.setMenuItemEnableVote(_thisMod, "New/Cmap", mw.getMenuItemEnableVote(_thisMod, "File/NewMap"));
			}
		catch(java.lang.Exception exc)
			{
			System.out.println("stack trace in CMapEditMod::hndlFBPopupOpenEvts");
			exc.printStackTrace();
			}
		}
    
	public void hndlPopupClosingEvts(PopupClosingEvt evt)
		{
    // Popup closing only resets this flag.
    this.bPopupVisible = false;
		}

	// handle popups events
	public void hndlPopupOpenEvts(PopupOpeningEvt e)
		{
    
    // Mirror the window's lasso selection state in the no-selection popups.
    if(	 e._corePopup.getContainerType().equalsIgnoreCase("CMapWndNoSelectionNoBackgroundPopup")
      || e._corePopup.getContainerType().equalsIgnoreCase("CMapWndNoSelectionBackgroundPopup")
      )
      {
      // The lasso state is copied only when the popup belongs to a CMapWnd.
      CoreWnd theWnd = e._corePopup.getComponentsWindow();
      if( theWnd instanceof CMapWnd )
        {
        try
          {
          boolean b = theWnd.getMenuItemState( this, "Edit/LassoSelection" );
          e._corePopup.setMenuItemState( this, "LassoSelection", b );
          }
        catch( InvalidMenuItemXcp  err ){ err.printStackTrace(); }
        catch( InvalidModuleXcp    err ){ err.printStackTrace(); }
        }
      }
    
		// 1. if this is a Connection's popup, enable the control point entries when the
		//    last mouse position lies on the current connection (_currentGe in _currentCMC).
		if (e._corePopup.getContainerType().equalsIgnoreCase("CMapWndConnectionPopup"))
			{
			try
				{
				// Both control point items are disabled unless all four values are set. When the
				// point falls outside the selectable area, no vote is cast for either item.
				if(_currentGe != null && _currentCMC != null && _currentGe instanceof GraphicalConnection && _lastMousePos != null)
          {
					// The hit tests take map coordinates, so the stored component position is
					// converted first.
					Point p =_currentCMC.ComponentToMap(_lastMousePos);

					GraphicalConnection con = (GraphicalConnection)_currentGe;

					if(con.isPtInSelectableArea(_currentCMC.getDrawingContext(), p.x, p.y))
						{
						e._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtAdd", true);

						// does the point select a control pt?
						if(-1 != ((GraphicalConnection)_currentGe).isPtSelectingCtrlPoint(_currentCMC.getDrawingContext(), p.x, p.y))
							{
							e._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtRemove", true);
							}
						else
							{
							e._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtRemove", false);
							}
						}
          }
				else
					{
					e._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtAdd",    false);
					e._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtRemove", false);
					}
				}
			catch(Exception exc)
				{
				exc.printStackTrace();
				}
			}
		else
			{
			// for now just enable the Paste on all other popups
			try
				{
				// Failures here are ignored without a trace.
				e._corePopup.setMenuItemEnableVote(_thisMod, "Paste", true);
				}
			catch(Exception exc) {}
			}

		// if the popup is the general multiple selection popup then, scroll through the
		// selection list and see how many are of type GraphicalConcept and how many are
		// GraphicalLinkingPhrase objects.  enable/disable the "Merge Nodes" appropriately.
		if (e._corePopup.getContainerType().equalsIgnoreCase("CMapWndMultipleEntitiesPopup"))
			{
			if (_currentCMC != null)
				{
				Enumeration en = null;
				GraphicalEntity ge = null;
				int numCons = 0, numLPs = 0;

				// get enumeration of selected items
				en = _currentCMC.getSelectedGraphicalEntitys();
				//  loop over all selected items counting number and type
				for (; en.hasMoreElements(); )
					{
					ge = (GraphicalEntity)en.nextElement();
					if (ge instanceof GraphicalConcept)
						{
						numCons++;
						}
					else if (ge instanceof GraphicalLinkingPhrase)
						{
						numLPs++;
						}
					}
			  try
						{
			    // Merge needs at least two concepts or at least two linking phrases. One concept
			    // plus one linking phrase leaves it disabled; entities of other types are not
			    // counted.
			    if (numCons <= 1 && numLPs <= 1)
			      {
				  	e._corePopup.setMenuItemEnableVote(_thisMod, "MergeNodes", false);
			      }
			    else
			      {
				  	e._corePopup.setMenuItemEnableVote(_thisMod, "MergeNodes", true);
			      }
						}
					catch(Exception e2)
						{
						e2.printStackTrace();
						}
				}
			}
		}
	
	//--------------------------------------------------------------------------------

	public void editEntityStyles(CMapComponent cmc, CoreWnd owner)
		{
		Enumeration         en;
  	Vector              vec;
    CMapEditStylesDLG   dlg;

		// collect the selected entities into a Vector for the dialog
		en = cmc.getSelectedGraphicalEntitys();
		vec = new Vector(10);
		while (en.hasMoreElements())
			{
			vec.addElement((GraphicalEntity)en.nextElement());
			}

		// pop up dialog showing StyleSheet for all selected entities
  	dlg = new CMapEditStylesDLG(owner, "Editing Styles", true);
  	dlg.setGraphicalEntities(vec);
  	dlg.setVisible(true);
    if (dlg.bOk)
      {
      StyleSheet         ss = null;
			int                i=0,
												j=0;
			GraphicalEntity ge;
			// replace styles for all appropriate GraphicalEntities
			for (i=0;i<vec.size();i++)
				{
				ge = (GraphicalEntity)vec.elementAt(i);
				ss = ge.getStyleSheet();
				if (ss == null)
					{
					// An entity without a style sheet gets a new one before the values are
					// applied.
					ss = new StyleSheet();
					}
				for (j=0;j<dlg._keys.length;j++)
					{
					// A null value leaves that key as it was. Keys the dialog does not list are
					// never touched.
					if (dlg._values[j] != null)
						{
						ss.put(dlg._keys[j], dlg._values[j]);
						}
					}
				ge.setStyleSheet(ss);
				}
      }
	    // The dialog is disposed and the repaint is posted whether or not OK was pressed.
	    dlg.dispose();

	    // repaint all entities
	    CMapRepaintAllEntitiesEvt repaintEvt = new CMapRepaintAllEntitiesEvt(this);

	    repaintEvt._cmapComp = cmc;
	    try
	    	{
	    	_core.postModuleEvt(repaintEvt);
	    	}
	    catch (Exception e)
	    	{
	    	System.out.println("stack trace in CMapEditMod::editEntityStyles");
	    	e.printStackTrace();
	    	}
		}

	//--------------------------------------------------------------------------------

	// edits the node's resources on a separate thread
	public void editNodeResources(CMapComponent cmc, GraphicalNode gn)
		{
		Thread t = null;

		// start up a thread to edit the node's resources.
		// pass the appropriate info
		t = new Thread(new editNodeResourcesRunnable(cmc, gn), "CMapEditMod-EditNodeResources");
		t.start();
		}

	//--------------------------------------------------------------------------------
	public class editNodeResourcesRunnable implements Runnable
		{
		protected CMapComponent         _cmc;
		protected GraphicalNode         _gn;

		public editNodeResourcesRunnable(CMapComponent cmc, GraphicalNode gn)
			{
			_cmc = cmc;
			_gn = gn;
			}

		@Override
		public void run()
			{
			CMapComponent		cmc;
			GraphicalNode		gn;
			int              i;

			cmc = _cmc;
			gn = _gn;

			nlk.base.ResourceInfo        viewRI = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

			ObjectId                     serverId = viewRI.getCachedServerId();
			ObjectId                     projectId = viewRI.getCachedProjectId();
		  ObjectId                     gcId = gn.getGraphicalContainerId();
		  // Groups are keyed by icon name, so two old groups with the same icon name keep only the
		  // last one put.
		  Hashtable                    oldRGIconNameToRGMapTbl   = new Hashtable();	// a table of groups from previous view
		  // Keyed by the link id's string form; the entries still here after the user's selection
		  // is applied are deleted.
		  Hashtable                    rlIdToRLMapTbl            = new Hashtable();	// a table of links from a previous view
		  Vector                       vLEs                      = new Vector();			// list of LE's
		  Enumeration                  enGroups  = gn.getNodeRef().getAllResourceGroupRefs();
		  ResourceGroup                rg;
		  ResourceLink                 rl, rl2;
		  GraphicalResourceGroup       grg, grg2;
		  GraphicalResourceLink        grl, grl2;
		  Enumeration                  en;
		  AddResourcesEvt              arEvt;				// communication method
		  EventSynchronizer            syncer;				// posts the request and waits for its reply
			AddResourcesRepEvt           arRep;
			ResourceIdentity             ident;
      GetFolderPathToResourceEvt   gfpre;
      GetFolderPathToResourceRepEvt   gfprep;
			String[]                     args   = null;
			String                       strTitle;

			// copy Node's ResourceGroups and ResourceLinks to temporary data structures for use
			// by the AddEditResources dialog
			try
				{
				// specify ALL ResourceGroups and ResourceLinks for this ResourceSelector.
				while(enGroups.hasMoreElements())
					{
					rg = (ResourceGroup)enGroups.nextElement();
					grg = (GraphicalResourceGroup)rg.getGraphicalRepRef(gcId);

					// map the group's icon name to the group
				  oldRGIconNameToRGMapTbl.put(grg.getIconName(), grg);

					en = rg.getAllResourceLinkRefs();
					while (en.hasMoreElements())
						{
						rl  = (ResourceLink)en.nextElement();
						grl = (GraphicalResourceLink)rl.getGraphicalRepRef(gcId);

						// map the link's id to the link
						rlIdToRLMapTbl.put(rl.getId().toString(), rl);

						// clone them up
						rl2 = (ResourceLink)rl.copyForGUICutCopyPaste(new Hashtable());
						// keep the original link's id
						rl2.setIdToNewId(rl.getId());

						// make the RG ref point to the RG specified by this resource link ref
						rl2.setResourceGroupRef(rg);
						rl2.updateTransients();

						grl2 = (GraphicalResourceLink)rl2.getGraphicalRepRef(gcId);
						// keep the original graphical link's id
						grl2.setIdToNewId(grl.getId());
						grl2.setGraphicalResourceGroupRef(grg);

						vLEs.addElement(new LinkEntry(rl2, grg.getIconName()));
						}
					}

				syncer = new EventSynchronizer(_core, _thisMod);

				// construct the event
				strTitle = gn.getNodeLabel().replaceAll("\r\n", " ");
				strTitle = strTitle.replaceAll("\n", " ");  // get rid of multi-line titles
				strTitle = strTitle.replaceAll("\r", " ");
				args		 =	new String[1];
				args[0]  = strTitle;

				arEvt = new AddResourcesEvt(_thisMod,
																		vLEs,
																		serverId,
																		projectId,
																		true,//allow transients
																		true,//allow non-transients
																		true,//allow multiselection
																		cmc.getContainingCoreWnd());
																		arEvt._title = _i18N.getString("AddEditResourceLinks_Title", args);
				// set up the event synchronizer
			  syncer.setNrExpectedReplies(1);
			  syncer.addExpectedReplyEvent(new AddResourcesRepEvt());
			  // -1 means the wait never times out.
			  syncer.setTimeout(-1);		// never timeout
			  syncer.addEventToPost(arEvt);

				// post the event and wait forever for the reply
			  syncer.go(0, 17);

				// get the reply event
			  arRep = (AddResourcesRepEvt)(syncer.getReplyEvent());

				// apply the user's selection
				if (arRep._resourceIdentities != null)
					{
					Hashtable                          hashTblIconNameToGraphicalResourceGroups = new Hashtable();	// a hashtable of groups gotten from the user's list selection

					// iterate thru user selections adding GraphicalResourceGroup to the hashtable for each new group and removing old groups from oldRGIconNameToRGMapTbl,
					// posting the add/delete messages as needed.
					// Finally, iterate thru the leftover links and groups and post delete messages for those.

          ObjectId actionId = new ObjectId();

					// loop over all the identities returned to create groups, links as needed
					for (i=0; i<arRep._resourceIdentities.size(); i++)
						{
						ident = (ResourceIdentity)arRep._resourceIdentities.elementAt(i);

						// first get or create a GraphicalResourceGroup out from the returned identity
						grg = (GraphicalResourceGroup)hashTblIconNameToGraphicalResourceGroups.get(ident._rgStr);
						if (grg == null)
							{
							grg = (GraphicalResourceGroup)oldRGIconNameToRGMapTbl.remove(ident._rgStr);
							if (grg != null)
								{
								// replace old group into the hashtable
								hashTblIconNameToGraphicalResourceGroups.put(grg.getIconName(), grg);
								}
							else
								{
								// no old matching group so make a new one
								rg = new ResourceGroup();
								rg.setNodeRef(gn.getNodeRef());      // assign the same model data model node to the new RG
								grg = new GraphicalResourceGroup(rg, gn);
								grg.setIconName(ident._rgStr);
								rg.addGraphicalRepRef(gn.getGraphicalConceptMapRef(), grg);
	              CMapAddResourceGroupEvt tmep = new CMapAddResourceGroupEvt(_thisMod);
                tmep._actionId  = actionId;
                tmep._bTransient = true;
	              tmep._cmapComp  = cmc;
	              tmep._ge        = grg;
	              try
  								{
	              	_core.postModuleEvt(tmep);
	              	}
	              catch (Exception e)
	              	{
                	System.out.println("Stacktrace printed from CMapEditMod::hndlModifyNodeResReplyEvt");
	              	e.printStackTrace();
	              	}
                // and add it to the hashtable of ResourceGroups for this node
								hashTblIconNameToGraphicalResourceGroups.put(grg.getIconName(), grg);
								}
							}

						// An identity without a link must carry a ResourceInfo. The link is then
						// built from it, with a blocking folder-path lookup that reuses the
						// synchronizer.
						if(ident._link == null)
							{
							if(ident._resourceInfo == null)
								throw new NullPointerException("ident._link && ident._resourceInfo!");

							ResourceInfo ri3 = ident._resourceInfo;
							ResourceReference rr2 = new ResourceReference(ri3.getCachedServerId(), ri3.getCachedProjectId(), ri3.getResourceId() );

							gfpre = new GetFolderPathToResourceEvt(_thisMod, ri3.getCachedServerId(), ri3.getCachedProjectId(), ri3.getResourceId(), "guest", "guest");

							// set up the event synchronizer
						  syncer.reset();
						  syncer.addEventToPost(gfpre);
						  syncer.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
						  syncer.setNrExpectedReplies(1);
						  syncer.setTimeout(-1);		// never timeout

						  syncer.go(0, 17);
						  gfprep = (GetFolderPathToResourceRepEvt)(syncer.getReplyEvent());

						  // A failed lookup is only printed; the link is still built with whatever
						  // folder path the reply holds.
						  if(gfprep._exception != null)
								{
								gfprep._exception.printStackTrace();
								}

              ident._link = new ResourceLink(rr2,
                                             ident._label,
                                             ri3.getResourceDescription(),
                                             ri3.getResourceName(),
                                             ri3.getResourceMIMETypeRef(),
                                             gfprep._folderPath);
							}

						// if the ResourceLink existed before, replace it only when it changed
						rl = ident._link;
						rl2 = (ResourceLink)rlIdToRLMapTbl.get(rl.getId().toString());
						// A matched link is removed from rlIdToRLMapTbl so the leftover scan does
						// not delete it. If its group icon name, resource name and description are
						// all unchanged, no event is posted for it.
						if (rl2 != null)
							{
							rlIdToRLMapTbl.remove(rl.getId().toString());
							grg2 = (GraphicalResourceGroup)rl2.getResourceGroupRef().getGraphicalRepRef(gcId);
							// if any old attribute is different, then re-set them
							if (!grg2.getIconName().equals(ident._rgStr) ||
									!rl2.getResourceName().equals(rl.getResourceName()) ||
									!rl2.getResourceDescription().equals(rl.getResourceDescription()))
								{
								// not the same, add the new rl model data and delete the old RL
								rl.setResourceGroupRef(grg.getResourceGroupRef());
                // give the link and its graphical rep new, matching ids
								rl.setIdToNewId(new ObjectId());
								grl = (GraphicalResourceLink)rl.getGraphicalRepRef(gcId);
								// The graphical id is derived from the model id: a link id X gives
								// a graphical id "ge:X".
								grl.setIdToNewId(new ObjectId("ge:"+rl.getId().toString()));	// id's must match

	              CMapAddResourceLinkEvt tmep = new CMapAddResourceLinkEvt(_thisMod);
                tmep._actionId  = actionId;
                // A link is transient when its MIME type was registered through
                // hndlRegisterTransResLnkMT.
                tmep._bTransient = isRegisteredTransientResourceLinkMT(rl.getCachedResourceMIMEType());
	              tmep._cmapComp  = cmc;
	              tmep._ge        = grl;
	              try
									{
	              	_core.postModuleEvt(tmep);
	              	}
	              catch (Exception e)
	              	{
	              	e.printStackTrace();
	              	}

	              CMapDeleteResourceLinkEvt deleteEvt = new CMapDeleteResourceLinkEvt(_thisMod);
                deleteEvt._actionId  = actionId;
	              deleteEvt._cmapComp  = cmc;
	              deleteEvt._ge        = rl2.getGraphicalRepRef(gcId);
	              try
									{
	              	_core.postModuleEvt(deleteEvt);
	              	}
	              catch (Exception e)
	              	{
	              	e.printStackTrace();
	              	}
								}
							}
						else
							{
							rl.setResourceGroupRef(grg.getResourceGroupRef());  // re-assign the correct group ref
							// The MIME type comes from the ResourceInfo when there is one, else
							// from the link's cached type.
							grl = new GraphicalResourceLink(rl, ident._resourceInfo != null? ident._resourceInfo.getResourceMIMETypeRef() : rl.getCachedResourceMIMEType());
							grl.setGraphicalResourceGroupRef(grg);

	              CMapAddResourceLinkEvt tmep = new CMapAddResourceLinkEvt(_thisMod);
                tmep._actionId  = actionId;
                tmep._bTransient = isRegisteredTransientResourceLinkMT(rl.getCachedResourceMIMEType());
	              tmep._cmapComp  = cmc;
	              tmep._ge        = grl;
	              try
									{
	              	_core.postModuleEvt(tmep);
	              	}
	              catch (Exception e)
	              	{
	              	e.printStackTrace();
	              	}
							}
						}
					// now scan the left overs to see which ones need to be deleted

					en = rlIdToRLMapTbl.elements();
					while(en.hasMoreElements())
						{
						rl = (ResourceLink)en.nextElement();

	          CMapDeleteResourceLinkEvt deleteEvt = new CMapDeleteResourceLinkEvt(_thisMod);
					  deleteEvt._actionId  = actionId;
	          deleteEvt._cmapComp  = cmc;
	          deleteEvt._ge        = rl.getGraphicalRepRef(gcId);
	          try
							{
	          	_core.postModuleEvt(deleteEvt);
	          	}
	          catch (Exception e)
	          	{
	          	e.printStackTrace();
	          	}
						}

					en = oldRGIconNameToRGMapTbl.elements();
					while(en.hasMoreElements())
						{
						grg = (GraphicalResourceGroup)en.nextElement();

	          CMapDeleteResourceGroupEvt deleteEvt = new CMapDeleteResourceGroupEvt(_thisMod);
					  deleteEvt._actionId  = actionId;
	          deleteEvt._cmapComp  = cmc;
	          deleteEvt._ge        = grg;
	          try
							{
	          	_core.postModuleEvt(deleteEvt);
	          	}
	          catch (Exception e)
	          	{
	          	e.printStackTrace();
	          	}
						}
					}
				}
			catch (Exception exc)
				{
				exc.printStackTrace();
				}
			}
		}
	
	//---------------------------------------------------------------------------------------------------------
	// isRegisteredTransientResourceLinkMT - checks the MIMEType argument against the
	// list of Transient ResourceLink MIMETypes registered with CMapEditMod.
	// Returns true if the MIMEType was registered
	//---------------------------------------------------------------------------------------------------------
	public boolean isRegisteredTransientResourceLinkMT(MIMEType mt)
		{
		// The match ignores case because only lower-cased strings are stored and looked up. mt
		// must be non-null.
		if( _vRegisteredTransientResourceLinkMTs.contains(mt.toString().toLowerCase()) )
			{
			return(true);
			}
		return(false);
		}

	//---------------------------------------------------------------------------------------------------------
	// hndlRegisterTransResLnkMT - handles incoming notice of a registered Transient ResourceLink MIMEType
	// and adds the MIMEType to the list of transient ResourceLink MIMETypes used by CMapEditMod.
	//---------------------------------------------------------------------------------------------------------
	public void hndlRegisterTransResLnkMT(CMapRegisterTransResLnkMTEvt evt)
		{
		// A null type is ignored, and a type already in the list is not added again.
		if(evt._mt != null && !_vRegisteredTransientResourceLinkMTs.contains(evt._mt.toString().toLowerCase()))
			{
			_vRegisteredTransientResourceLinkMTs.add(evt._mt.toString().toLowerCase());
      System.out.println("***>>> Registered New Trans RL MT: "+evt._mt.toString().toLowerCase());
			}
		}


  //--------------------------------------------------------------------------------

  public void handleCMapDroppedEntityEvt(CMapDroppedEntityEvt evt)
    {
    // determine if this qualifies as a merge/combine gesture
    if(evt._geDropTarget instanceof GraphicalNode &&  // dropped onto a node
       evt._mevt != null &&                           // has an event
       evt._mevt.isShiftDown() &&                     // shift is down
       !evt._mevt.isAltDown() &&                      // alt is not down
      (evt._mevt.isControlDown() || evt._mevt.isMetaDown()) // either control or meta (Macintosh)
      )
      {
      // The drop target is always element 0. A merge is posted only when at least one dragged node
      // joins it.
      java.util.Vector vNodes = new java.util.Vector(1);
      vNodes.add(evt._geDropTarget);
			String str = ((nlk.base.GraphicalNode)evt._geDropTarget).getNodeLabel();
      // "????" marks "no label chosen"; str2 ends up with the label of the first same-kind dragged
      // node whose label is not "????".
      String str2 = "????";
      boolean bDropTargetIsConcept = (evt._geDropTarget instanceof GraphicalConcept);

      // iterate thru a vector of entities here.
      if(evt instanceof CMapDroppedVectorOfEntitiesEvt)
        {
        Enumeration en = ((CMapDroppedVectorOfEntitiesEvt)evt)._vEntities.elements();
        while(en.hasMoreElements())
          {
          GraphicalEntity ge = (GraphicalEntity)en.nextElement();
          // Only nodes of the target's kind are merged: concept onto concept, linking phrase onto
          // linking phrase. Other entities are skipped without notice.
          if(ge instanceof GraphicalNode &&                       // if they are a node and drop target is a concept and this guy a concept
             (   (bDropTargetIsConcept && ge instanceof nlk.base.GraphicalConcept) ||
                 // or if target is a linking phrase and this is a linking phrase
                (!bDropTargetIsConcept && ge instanceof nlk.base.GraphicalLinkingPhrase)
             ))
            {
            // and the types match up then set the first label to be the str2 label (as if the first element in the vector
            // had been dragged onto the drop-target-node)
            if (str2.equals("????"))
              {
              str2 =((nlk.base.GraphicalNode)ge).getNodeLabel();
              }
            vNodes.add(ge);
            }
          }
        }
      // or assume just a single entity
      else if(evt._ge != null &&
        evt._ge instanceof GraphicalNode &&
        (   (bDropTargetIsConcept && evt._ge instanceof nlk.base.GraphicalConcept) ||
          (!bDropTargetIsConcept && evt._ge instanceof nlk.base.GraphicalLinkingPhrase)
          ))
        {
        vNodes.add(evt._ge);

        // and the types match up then set the first label to be the str2 label (as if the first element in the vector
        // had been dragged onto the drop-target-node)
        if (str2.equals("????"))
          {
          str2 =((nlk.base.GraphicalNode)evt._ge).getNodeLabel();
          }
        }
      // check size of resulting vector for anything to actually do
      if (vNodes.size() > 1)
        {
        // broadcast the message to merge the nodes
        CMapMergeNodesEvt lmmevt = new CMapMergeNodesEvt(this);
        // The merge and any follow-up text change reuse the drop's action id.
        lmmevt._actionId      = evt._actionId;
        lmmevt._cmapComp      = evt._cmapComp;
        lmmevt._ge            = evt._geDropTarget;
        lmmevt._vNodesToMerge = vNodes;
        try
          {
          _core.postModuleEvt(lmmevt);
          }
        catch (Exception e)
          {
          e.printStackTrace();
          }

        // After merging nodes: if the old string was "????" but new is something besides that
        // then broadcast a message to modify the Text of the final node
        if (str.equals("????"))
          {
          if (!str2.equals("????"))
            {
            CMapModifyEntityTextEvt entMTEvt     = null;
            CMapModifyConceptTextEvt conMTEvt    = null;
            CMapModifyLinkingPhraseTextEvt lpMTEvt  = null;

            // determine which type of CMapModifyEntityTextEvt to construct...
            if (bDropTargetIsConcept)
              {
              conMTEvt = new CMapModifyConceptTextEvt(this);
              }
            else
              {
              lpMTEvt = new CMapModifyLinkingPhraseTextEvt(this);
              }

            // set up members for broadcast, and make broadcast

            entMTEvt            = conMTEvt != null ? conMTEvt : lpMTEvt;
            entMTEvt._actionId  = evt._actionId;
            entMTEvt._cmapComp  = evt._cmapComp;
            entMTEvt._ge        = evt._geDropTarget;
            entMTEvt._text      = str2;

            try
              {
              _core.postModuleEvt(entMTEvt);
              }
            catch (Exception e)
              {
              e.printStackTrace();
              }
            }
          }
        }
      return;
      }
    }

  //--------------------------------------------------------------------------------

  public void printNodeResourceGrps(nlk.base.GraphicalNode gn)
    {
		// Prints the node's groups and their links, each list numbered from 1.
		ResourceGroup                rg;
		ResourceLink                 rl;
    Enumeration rgenum = gn.getNodeRef().getResourceGroupRefs();
    int rgCount = 1;
    while(rgenum.hasMoreElements())
      {
      rg = (ResourceGroup)rgenum.nextElement();
        System.out.println("   "+rgCount+" - "+rg);
      rgCount++;
      Enumeration rlenum = rg.getResourceLinkRefs();
      int rlCount = 1;
      while(rlenum.hasMoreElements())
        {
        rl = (ResourceLink)rlenum.nextElement();
        System.out.println("       rl "+rlCount+" - ["+rl.getResourceName()+"] "+rl);
        rlCount++;
        }
      }
    }
          
    /**
     * Handles menu item events from popup menus and concept map windows.
     *
     * @param evt Generic menu item event.
     * @see core.event.MenuItemEvt
     */
    public void hndlPopupMenuItemEvts(MenuItemEvt evt) {
        
        BaseEvt newEvt = null;
        CMapComponent cmc;
        CoreWnd coreWnd; 
        // Only popups and concept map windows are handled; items from any other container are
        // ignored.
        if (evt.menuContainer instanceof CorePopup) {
            CorePopup corePopup = (CorePopup) evt.menuContainer;
            cmc = (CMapComponent) corePopup.getPopupComponent();
            coreWnd = corePopup.getComponentsWindow();
        }
        else if (evt.menuContainer instanceof CMapComponentWndInterface){
            coreWnd = (CoreWnd) evt.menuContainer;
            cmc = ((CMapComponentWndInterface) coreWnd).getCMapComponentInFocus();
        }
        else {
            return;
        }

        GraphicalEntity ge;
        // With no recorded mouse position, cp stays at the map origin (0,0).
        Point cp = new Point();
        if (_lastMousePos != null) {
            cp = cmc.ComponentToMap(_lastMousePos);
        }

        CMapEvt reply = null;
        
        // An open resource-group links popup is hidden before any item is handled, and edit modes
        // 14 and 15 drop back to 0.
        if (null != cmc.getResourceGroupLinksPopup()) {
            reply = new CMapHideResourceLinksEvt(_thisMod);
            reply._cmapComp = cmc;
            try {
                _core.postModuleEvt(reply);
            }
            catch (Exception e3) {
                e3.printStackTrace();
            }
            if (_EditMode == 15
                    || _EditMode == 14)
                _EditMode = 0;
        }

        if (evt.menuSpec.equalsIgnoreCase("Delete")) {
            System.out.println("***>>>hndlPopupMIE: " + evt.menuSpec);
            CMapEvt evt2 = null;
            if (_currentGe instanceof GraphicalResourceGroup) {
                evt2 = new CMapDeleteResourceGroupEvt(_thisMod);
                ((CMapDeleteResourceGroupEvt) evt2)._ge = _currentGe;
            } else if (_currentGe instanceof GraphicalResourceLink) {
                GraphicalResourceLink glr = ((GraphicalResourceLink) _currentGe);
                // A link that is the last one in its group deletes the whole group rather than
                // leaving an empty group. A link with no group reference is deleted alone.
                if (glr.getGraphicalResourceGroupRef() != null &&
                        glr.getGraphicalResourceGroupRef().getResourceGroupRef().getAllResourceLinksCount()
                 <= 1) {
                    evt2 = new CMapDeleteResourceGroupEvt(_thisMod);
                    ((CMapDeleteResourceGroupEvt) evt2)._ge = glr.getGraphicalResourceGroupRef();
                } else {
                    evt2 = new CMapDeleteResourceLinkEvt(_thisMod);
                    ((CMapDeleteResourceLinkEvt) evt2)._ge = _currentGe;
                }
            } else
                evt2 = new CMapDeleteSelectedEntitiesEvt(_thisMod);

            if (evt2 != null)
                try {
                    evt2._cmapComp = cmc;
                    _core.postModuleEvt(evt2);
                }
                 catch (Exception e2) {
                    System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                    e2.printStackTrace();
                }
            
        } else if (evt.menuSpec.equalsIgnoreCase("CtrlPtAdd")) {
            // Only the first selected connection is edited; with no connection selected the item
            // does nothing.
            Enumeration e = cmc.getSelectedGraphicalEntitys();
            Object f = null;
            boolean bFound = false;
            while (e.hasMoreElements()) {
                f = e.nextElement();
                if (f instanceof GraphicalConnection) {
                    bFound = true;
                    break;
                }
            }
            if (!bFound) {
                return;
            }
            GraphicalConnection gcon = (GraphicalConnection) f;
            ObjectId actionId = new ObjectId();

            StyleSheet bitfm = gcon.getStyleSheet();
            int bitfmask = 1;

            // A missing or non-Integer style falls back to 1; the exception is swallowed on
            // purpose.
            try {
                bitfmask = ((Integer) bitfm.get("nlk.base.graphicalconnection.line.style")).intValue();
            } catch (Exception eee) {
            }

            Point2D ipt = null;
            Vector tmpv = gcon.getAllCtrlPts(cmc.getDrawingContext(), null);
            Point2D ppt = null;
            // The local point list is trimmed to match each posted removal, so the segment search
            // below works on the trimmed shape. Style 1 keeps 2 points (index 1 is dropped
            // repeatedly), style 2 keeps 3 and style 3 keeps 4 (index 3 is dropped repeatedly).
            // Other styles are left untouched.
            switch (bitfmask) {
                case 1:
                    while (tmpv.size() > 2) {
                        tmpv.remove((Point2D) tmpv.elementAt(1));
                        // Every removal carries the same actionId as the later add and style
                        // change, so all of them belong to one action.
                        newEvt = new CMapRemoveConnectionCtrlPtEvt(_thisMod);
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._cmapComp = cmc;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ctrlPt = 1;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ge = gcon;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._actionId = actionId;

                        try {
                            _core.postModuleEvt(newEvt);
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    }
                    break;

                case 2:
                    while (tmpv.size() > 3) {
                        tmpv.remove((Point2D) tmpv.elementAt(3));
                        newEvt = new CMapRemoveConnectionCtrlPtEvt(_thisMod);
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._cmapComp = cmc;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ctrlPt = 2;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ge = gcon;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._actionId = actionId;

                        try {
                            _core.postModuleEvt(newEvt);
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    }
                    break;

                case 3:
                    while (tmpv.size() > 4) {
                        tmpv.remove((Point2D) tmpv.elementAt(3));
                        newEvt = new CMapRemoveConnectionCtrlPtEvt(_thisMod);
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._cmapComp = cmc;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ctrlPt = 3;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ge = gcon;
                        ((CMapRemoveConnectionCtrlPtEvt) newEvt)._actionId = actionId;

                        try {
                            _core.postModuleEvt(newEvt);
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            } 

            // Picks the insert index. The first segment whose 10-unit bounding polygon contains cp
            // wins at once. Otherwise the end point nearest cp wins, and on ties the earlier index
            // is kept. For points (0,0),(100,0),(200,0) and cp (180,40), with no polygon
            // containing cp, the distances are 89.4 to index 1 and 44.7 to index 2, so the index
            // is 2. If every point is 9999.99 or farther away, the index stays 1.
            double dist = 9999.99;
            int nodeStartIndex = 1;
            ppt = null;
            ipt = null;
            // The list must hold at least one point; element 0 is the segment start.
            ppt = (Point2D) tmpv.elementAt(0);
            for (int i = 1; i < tmpv.size(); i++) {
                ipt = (Point2D) tmpv.elementAt(i);
                if (CoreGraphicsUtils.getBoundingPolygon(ppt, ipt, 10.0).contains(cp)) {
                    nodeStartIndex = i;
                    break;
                } else {
                    double ddd = CoreGraphicsUtils.distance(ipt, cp);
                    if (ddd < dist) {
                        dist = ddd;
                        nodeStartIndex = i;
                    }
                }
                ppt = ipt;
            } 

            newEvt = new CMapAddConnectionCtrlPtEvt(_thisMod);
            ((CMapAddConnectionCtrlPtEvt) newEvt)._cmapComp = cmc;
            ((CMapAddConnectionCtrlPtEvt) newEvt)._ctrlPt = nodeStartIndex;
            ((CMapAddConnectionCtrlPtEvt) newEvt)._ge = gcon;
            ((CMapAddConnectionCtrlPtEvt) newEvt)._x = cp.x;
            ((CMapAddConnectionCtrlPtEvt) newEvt)._y = cp.y;
            ((CMapAddConnectionCtrlPtEvt) newEvt)._actionId = actionId;

            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e3) {
                e3.printStackTrace();
            }

            StyleSheet styl = null;
            // After the insert the line style moves from 1 to 4, 2 to 3 and 3 to 5. Other styles
            // keep their value and no style event is posted.
            switch (bitfmask) {
                case 1:
                    styl = new StyleSheet();
                    styl.put("nlk.base.graphicalconnection.line.style", new Integer(4));
                    break;

                case 2:
                    styl = new StyleSheet();
                    styl.put("nlk.base.graphicalconnection.line.style", new Integer(3));
                    break;

                case 3:
                    styl = new StyleSheet();
                    styl.put("nlk.base.graphicalconnection.line.style", new Integer(5));
                    break;

                default:
                    break;
            } 
 
            if (styl != null) {
                CMapAddStylesEvt evtt = new CMapAddStylesEvt(_thisMod);

                evtt._cmapComp = cmc;
                evtt._ge = gcon;
                evtt._styles = styl;
                evtt._actionId = actionId;

                try {
                    _core.postModuleEvt(evtt);
                } catch (Exception x) {
                    x.printStackTrace();
                }
            } 

        } else if (evt.menuSpec.equalsIgnoreCase("CtrlPtRemove")) {
            Enumeration e = cmc.getSelectedGraphicalEntitys();
            Object f = null;
            boolean bFound = false;
            while (e.hasMoreElements()) {
                f = e.nextElement();
                if (f instanceof GraphicalConnection) {
                    bFound = true;
                    break;
                }
            }
            if (!bFound) {
                return;
            }

            GraphicalConnection gcon = (GraphicalConnection) f; 
            ObjectId actionId = new ObjectId();

            StyleSheet bitfm = gcon.getStyleSheet();
            int bitfmask = 1;

            try {
                bitfmask = ((Integer) bitfm.get("nlk.base.graphicalconnection.line.style")).intValue();
            } catch (Exception eee) {
            }

            StyleSheet styl = null;
            int nodeIndexToRemove = 0;
            int nc = 0;
            double distTo = 9999.9;
            Enumeration ctrlPtRefs = gcon.getControlPointRefs(); 
            // Styles 1 to 3 never remove a point, they only change the style: 2 becomes 1, 3
            // becomes 2 and 1 stays as is. Any other style removes the control point nearest cp.
            switch (bitfmask) {
                case 1:
                    break;

                case 2:
                    styl = new StyleSheet();
                    styl.put("nlk.base.graphicalconnection.line.style", new Integer(1));
                    break;

                case 3:
                    styl = new StyleSheet();
                    styl.put("nlk.base.graphicalconnection.line.style", new Integer(2));
                    break;

                default:
                    // The index is 1-based in enumeration order. For points at distances 30, 12
                    // and 50 from cp, the index is 2.
                    while (ctrlPtRefs.hasMoreElements()) {
                        nc++;
                        ExtPoint cpt = (ExtPoint) ctrlPtRefs.nextElement();
                        double a = CoreGraphicsUtils.distance(cpt, cp);
                        if (a < distTo) {
                            nodeIndexToRemove = nc;
                            distTo = a;
                        }
                    }
                    break;
            } 
        
            // 0 means no point was chosen, either because the style is 1 to 3 or because the
            // connection has no control points.
            if (nodeIndexToRemove != 0) {
                newEvt = new CMapRemoveConnectionCtrlPtEvt(_thisMod);
                ((CMapRemoveConnectionCtrlPtEvt) newEvt)._cmapComp = cmc;
                ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ctrlPt = nodeIndexToRemove;
                ((CMapRemoveConnectionCtrlPtEvt) newEvt)._ge = gcon;
                ((CMapRemoveConnectionCtrlPtEvt) newEvt)._actionId = actionId;

                try {
                    _core.postModuleEvt(newEvt);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
             
            if (styl != null) {
                CMapAddStylesEvt evtt = new CMapAddStylesEvt(_thisMod);

                evtt._cmapComp = cmc;
                evtt._ge = gcon;
                evtt._styles = styl;
                evtt._actionId = actionId;

                try {
                    _core.postModuleEvt(evtt);
                } catch (Exception x) {
                    x.printStackTrace();
                }
            } 

        } else if (evt.menuSpec.equalsIgnoreCase("Cut")) {
 
            ObjectId actionId = new ObjectId();
            CMapEvt evtt = null;
            // A resource group or link is copied on its own; anything else copies the current
            // selection.
            if (_currentGe instanceof GraphicalResourceGroup) {
                evtt = new CMapCopyEntityEvt(_thisMod);
                ((CMapCopyEntityEvt) evtt)._ge = _currentGe;
            }
            else if (_currentGe instanceof GraphicalResourceLink) {
                evtt = new CMapCopyEntityEvt(_thisMod);
                ((CMapCopyEntityEvt) evtt)._ge = _currentGe;
            }
            else
                evtt = new CMapCopySelectedEvt(_thisMod);
    
            if (evtt != null)
                try {
                    evtt._actionId = actionId;
                    evtt._cmapComp = cmc;
                    _core.postModuleEvt(evtt);
                }
                catch (Exception e3) {
                    System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                    e3.printStackTrace();
                }

            // Delete uses the same rules as the Delete item and shares actionId with the copy
            // above, so cut is one action made of copy then delete.
            evtt = null;
            if (_currentGe instanceof GraphicalResourceGroup) {
                evtt = new CMapDeleteResourceGroupEvt(_thisMod);
                ((CMapDeleteResourceGroupEvt) evtt)._ge = _currentGe;
            }
            else if (_currentGe instanceof GraphicalResourceLink) {
                GraphicalResourceLink glr = ((GraphicalResourceLink) _currentGe);
                if (glr.getGraphicalResourceGroupRef() != null &&
                        glr.getGraphicalResourceGroupRef().getResourceGroupRef().getAllResourceLinksCount()
                 <= 1) {
                    evtt = new CMapDeleteResourceGroupEvt(_thisMod);
                    ((CMapDeleteResourceGroupEvt) evtt)._ge = glr.getGraphicalResourceGroupRef();
                } else {
                    evtt = new CMapDeleteResourceLinkEvt(_thisMod);
                    ((CMapDeleteResourceLinkEvt) evtt)._ge = _currentGe;
                }
            }
            else
                evtt = new CMapDeleteSelectedEntitiesEvt(_thisMod);

            if (evtt != null)
                try {
                    evtt._actionId = actionId;
                    evtt._cmapComp = cmc;
                    _core.postModuleEvt(evtt);
                }
                 catch (Exception e2) {
                    System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                    e2.printStackTrace();
            
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Copy")) {
 
            // Unlike Cut, Copy sets no actionId.
            CMapEvt evtt = null;
            if (_currentGe instanceof GraphicalResourceGroup) {
                evtt = new CMapCopyEntityEvt(_thisMod);
                ((CMapCopyEntityEvt) evtt)._ge = _currentGe;
            }
            else if (_currentGe instanceof GraphicalResourceLink) {
                evtt = new CMapCopyEntityEvt(_thisMod);
                ((CMapCopyEntityEvt) evtt)._ge = _currentGe;
            }
            else
                evtt = new CMapCopySelectedEvt(_thisMod);
    
            if (evtt != null)
                try {
                    evtt._cmapComp = cmc;
                    _core.postModuleEvt(evtt);
                }
                 catch (Exception e2) {
                    System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                    e2.printStackTrace();
            
                } 
            
        } else if (evt.menuSpec.equalsIgnoreCase("Paste")) {
            CMapEvt evtt = null;
            evtt = new CMapPasteFromClipboardEvt(_thisMod);

            evtt._cmapComp = cmc;
            try {
                _core.postModuleEvt(evtt);
            } catch (Exception e2) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e2.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("Styles")) {
           editEntityStyles(cmc, coreWnd);
        } // Styles
        else if (evt.menuSpec.equalsIgnoreCase("Resources")) {
            // A resource group or link is resolved to its owning node. Any failure in that lookup
            // ends the handler silently.
            ge = null;
            if (_currentGe instanceof GraphicalNode)
                ge = (GraphicalNode) _currentGe;
            else if (_currentGe instanceof GraphicalResourceGroup) {
                try {
                    ge = ((GraphicalResourceGroup) _currentGe).getGraphicalNodeRef();
                } catch (Exception e5) {
                    return;
                }
            } else if (_currentGe instanceof GraphicalResourceLink) {
                try {
                    ge = ((GraphicalResourceLink) _currentGe).getGraphicalResourceGroupRef().getGraphicalNodeRef();
                } catch (Exception e5) {
                    return;
                }
            }
            editNodeResources(cmc, (GraphicalNode) ge);
 
        } else if (evt.menuSpec.equalsIgnoreCase("URL")) {
            ge = null;
            // Needs at least one selected entity and considers only the first one; entities of
            // other types end the handler.
            Object f = cmc.getSelectedGraphicalEntitys().nextElement();
            if (f instanceof GraphicalNode)
                ge = (GraphicalNode) f;
            else if (f instanceof GraphicalResourceGroup) {
                try {
                    ge = ((GraphicalResourceGroup) f).getGraphicalNodeRef();
                } catch (Exception e5) {
                    return;
                }
            } else if (f instanceof GraphicalResourceLink) {
                try {
                    ge = ((GraphicalResourceLink) f).getGraphicalResourceGroupRef().getGraphicalNodeRef();
                } catch (Exception e5) {
                    return;
                }
            }
            else
                return;

            CMapAddURLEvt addURLEvt = new CMapAddURLEvt(_thisMod, "", (GraphicalNode) ge, cmc);

            // The URL dialog runs on its own thread, so this handler returns without waiting for
            // it.
            Thread dlgt = new EvtThread(addURLEvt) {
                public void run() {
                    try {
                        handleCMapAddURLEvt(_evt);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            dlgt.start();
            
 
        } else if (evt.menuSpec.equalsIgnoreCase("NewConcept")) {
            Concept concept = null;
            
            concept = new Concept(_i18N.getString("Default_New_Concept_Text"));

            // Create new GraphicalConcept
            GraphicalConcept gCon = new GraphicalConcept(concept);
            StyleSheet aStyleSheet = new StyleSheet();

            // Get latest changes and named styleSheet
            StyleSheet latestChangeStyles = null;
            StyleSheet namedStyles = null;

            // With the latest-changes preference off, or if the lookup fails, the default
            // preference style sheet is used. A failure also leaves namedStyles null.
            try {
                if (_epp._bUseLatestChanges)
                    latestChangeStyles = cmc.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
                namedStyles = cmc.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();

            } catch (Exception exc) {
            }

            if (latestChangeStyles == null)
                latestChangeStyles = CMapEditPreferencesPanel._defaultStyleSheet;

            // Only concept keys are copied from the chosen source, and only those with non-null
            // values.
            Enumeration e = latestChangeStyles.getAllKeysStartingWith("nlk.base.GraphicalConcept.");
            String key = null;
            Object o = null;

            while (e.hasMoreElements()) {
                key = (String) e.nextElement();
                o = latestChangeStyles.get(key);
                if (o != null)
                    aStyleSheet.put(key, o);
            }

            // Drop the concept styles the named style sheet defines, then use it as parent
            if (namedStyles != null) {
                e = namedStyles.getAllKeysStartingWith("nlk.base.GraphicalConcept.");
                while (e.hasMoreElements()) {
                    key = (String) e.nextElement();
                    aStyleSheet.remove(key);
                }

                aStyleSheet.setParent(namedStyles);
            }

            gCon.setStyleSheet(aStyleSheet);

            try {
                // This uses _currentCMC and _lastMousePos, not cmc. Any failure is logged and the
                // concept is added without setX/setY.
                Point mapPt = _currentCMC.ComponentToMap(_lastMousePos);
                Rectangle r = gCon.getBounds(_currentCMC.getDrawingContext());
                double rwid = 1.0 * r.width;
                double rhi = 1.0 * r.height;
                // Keeps the concept from crossing the left or top edge. With width 80 and a click
                // at x=30, 30-40 is below 0, so x becomes 40.
                gCon.setX(mapPt.x - (rwid / 2.0) < 0 ? r.width / 2 : mapPt.x);
                gCon.setY(mapPt.y - (rhi / 2.0) < 0 ? r.height / 2 : mapPt.y);
            } catch (Exception ex) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                ex.printStackTrace();
            }
 
            ObjectId actionId = new ObjectId();
            // Add, deselect all, select and start text edit share one actionId and are posted in
            // this order, so the new concept ends up alone in the selection and in text edit.
            newEvt = new CMapAddConceptEvt(_thisMod);
            ((CMapAddConceptEvt) newEvt)._actionId = actionId;
            ((CMapAddConceptEvt) newEvt)._ge = gCon;
            ((CMapAddConceptEvt) newEvt)._cmapComp = _currentCMC;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e2) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e2.printStackTrace();
            }
            newEvt = new CMapDeselectAllEntitiesEvt(_thisMod);
            ((CMapDeselectAllEntitiesEvt) newEvt)._actionId = actionId;
            ((CMapDeselectAllEntitiesEvt) newEvt)._ge = gCon;
            ((CMapDeselectAllEntitiesEvt) newEvt)._cmapComp = _currentCMC;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e4) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e4.printStackTrace();
            }

            newEvt = new CMapSelectConceptEvt(_thisMod);
            ((CMapSelectConceptEvt) newEvt)._actionId = actionId;
            ((CMapSelectConceptEvt) newEvt)._ge = gCon;
            ((CMapSelectConceptEvt) newEvt)._cmapComp = _currentCMC;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e5) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e5.printStackTrace();
            }

            newEvt = new CMapStartTextEditNodeEvt(_thisMod);
            ((CMapStartTextEditNodeEvt) newEvt)._actionId = actionId;
            ((CMapStartTextEditNodeEvt) newEvt)._ge = gCon;
            ((CMapStartTextEditNodeEvt) newEvt)._cmapComp = _currentCMC;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e6) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e6.printStackTrace();
            }

            changeCaseMenuEnableCheck(((CMapStartTextEditNodeEvt) newEvt)._cmapComp.getContainingCoreWnd());

            // Records the new concept as the entity being edited, with edit mode 1.
            _currentGe = gCon;
            _EditMode = 1;
 
        } else if (evt.menuSpec.equalsIgnoreCase("SelectConcepts")) {

            newEvt = new CMapSelectAllConceptsEvt(_thisMod);
            ((CMapSelectAllConceptsEvt) newEvt)._cmapComp = cmc;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e54) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e54.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("SelectLinkingPhrases")) {

            newEvt = new CMapSelectAllLinkingPhrasesEvt(_thisMod);
            ((CMapSelectAllLinkingPhrasesEvt) newEvt)._cmapComp = cmc;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e55) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e55.printStackTrace();
            }
 
        } else if (evt.menuSpec.equalsIgnoreCase("SelectConnections")) {
 
            newEvt = new CMapSelectAllConnectionsEvt(_thisMod);
            ((CMapSelectAllConnectionsEvt) newEvt)._cmapComp = cmc;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e51) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e51.printStackTrace();
            }

        } else if (evt.menuSpec.equalsIgnoreCase("SelectAll")) {
 
            newEvt = new CMapSelectAllEntitiesEvt(_thisMod);
            ((CMapSelectAllEntitiesEvt) newEvt)._cmapComp = cmc;
            try {
                _core.postModuleEvt(newEvt);
            } catch (Exception e52) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e52.printStackTrace();
            }

        } else if (evt.menuSpec.equalsIgnoreCase("LassoSelection")) {
            boolean bIsLassoSelected = false;
            try {
                // The state is read under "LassoSelection" but written as "Edit/LassoSelection",
                // and only on a CMapWnd.
                bIsLassoSelected = evt.menuContainer.getMenuItemState(this, "LassoSelection");
        
                // Toggle the state of the lasso selection
                if (!bIsLassoSelected) {
                    if (coreWnd instanceof CMapWnd) {
                        coreWnd.setMenuItemState(this, "Edit/LassoSelection", true);
                    }
                } else {
                    if (coreWnd instanceof CMapWnd) {
                        coreWnd.setMenuItemState(this, "Edit/LassoSelection", false);
                    }
                }

            } catch (InvalidModuleXcp gg) {
                gg.printStackTrace();
            } catch (InvalidMenuItemXcp rr) {
                rr.printStackTrace();
            }
 
        } else if (evt.menuSpec.equalsIgnoreCase("AddBackground")
                || evt.menuSpec.equalsIgnoreCase("Format/Background/Add")
                || evt.menuSpec.equalsIgnoreCase("ChangeBackground")
                || evt.menuSpec.equalsIgnoreCase("Format/Background/Change")) {

            FolderFetcher ff = new FolderFetcher(_core, _thisMod);
            ResourceInfo cmapri = null;
            ViewEntry ve = null;
            cmapri = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
            // Find the folder of the cmap to start the dialog in
            try {
                // The dialog starts in the map's project folder. If that lookup fails, the local
                // folder is used when it is on the map's server. Otherwise the map's server is
                // asked for its place info.
                ResourceInfo w = ff.getResourceInfo(cmapri.getCachedServerId(), 
                                                    cmapri.getCachedProjectId(), cmapri.getCachedProjectId(),
                                                    "guess", "guess", null);
                ve = new ViewEntry(w);
            } catch (Exception ex) {
                ResourceInfo w = null; 
                try {
                    w = ff.getLocalInfo();
                    ObjectId a = w.getCachedServerId();
                    ObjectId b = cmapri.getCachedServerId();

                    // Servers are compared by the string form of their ids.
                    if (a.toString().equals(b.toString())) {
                        ve = new ViewEntry(w);
                    } else {
                        ServerInfo si = ServerList.getServerList().getServerInfo(cmapri.getCachedServerId());

                        GetPlaceInfoEvt evtt = new GetPlaceInfoEvt(_thisMod, si, "guess", "guess", null);
                        EventSynchronizer sync = new EventSynchronizer(_core, _thisMod);
                        sync.addEventToPost(evtt);
                        sync.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
                        // Waits for exactly one reply with no timeout, so this thread blocks until
                        // the server answers.
                        sync.setNrExpectedReplies(1); 
                        sync.setTimeout(-1); 
                        sync.go(0L, 17); 
                        GetPlaceInfoRepEvt replyEvt = (GetPlaceInfoRepEvt) sync.getReplyEvent();
                        PlaceInfo pi = replyEvt._placeInfo;
                        ve = new ViewEntry(pi);
                    }
                } catch (Exception exx) {
                    exx.printStackTrace();
                    ve = null;
                }
            }

            // The dialog is shown again until a readable image is chosen. Cancelling, or any
            // result other than 1, leaves the map unchanged.
            while (true) {
                OpenDialog dlg = new OpenDialog(ff, 4, coreWnd, ve);
                dlg.setTitle(_i18N.getString("Choose_Background"));
                dlg.centerOnCoreWnd();
 
                if (dlg.showDlg() != 1)
                    return;

                ResourceInfo ri;
                ri = dlg.getSelectedItem();
                if (ri == null) {
                    CoreOptionPane.showMessage(coreWnd, 
                                              _i18N.getString(
                                                  "ErrorMsg_Background_Selection_ResInfo_Null_Title"),
                                              _i18N.getString(
                                                     "ErrorMsg_Background_Selection_ResInfo_Null_Message"),
                                              0);
                    System.out.println(">>> CMEM - Background Selection ri = null");
                    continue;    // Start over
                }
  
                ExtIcon image = getImage(ri);
                // Images Java cannot decode are rejected here and the user chooses again.
                if (image == null || image.isImageSupportedByJava() == false) {
                    CoreOptionPane.showMessage(coreWnd, 
                                              _i18N.getString(
                                                  "ErrorMsg_Background_Selection_Image_Null_Title"),
                                              _i18N.getString(
                                                  "ErrorMsg_Background_Selection_Image_Null_Message"),
                                              0);
                    System.out.println(">>> CMEM - Background Selection image = null");
                    continue;    // Start over
                }
  
                ObjectId actionId = new ObjectId();
                Integer oldDrawMode = (Integer) cmc.getGraphicalConceptMapRef().getStyleSheet().get(
                        "nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
                CMapAddStylesEvt csea = new CMapAddStylesEvt(_thisMod);
                csea._cmapComp = cmc;
                csea._actionId = actionId;
                csea._ge = cmc.getGraphicalConceptMapRef();
                csea._styles = new StyleSheet();

                csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap", image);
                Integer oldx1 = (Integer) cmc.getGraphicalConceptMapRef().getStyleSheet(
                        ).get("nlk.base.graphicalconceptmap.background.bitmap.x1");
                int x1 = (oldx1 != null ? oldx1.intValue() : 0);
                Integer oldy1 = (Integer) cmc.getGraphicalConceptMapRef().getStyleSheet(
                        ).get("nlk.base.graphicalconceptmap.background.bitmap.y1");
                int y1 = (oldy1 != null ? oldy1.intValue() : 0);
                // x2/y2 are the existing top-left corner plus the image size; an unset corner
                // counts as 0. With x1=10 and a width of 300, x2 is 310.
                csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x1 + 
                        image.getIconWidth()));
                csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y1 + 
                        image.getIconHeight()));
                // The draw mode is set to 5 only when it is unset or 1; any other mode is kept.
                if (oldDrawMode == null || oldDrawMode.intValue() == 1) {
                    csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.draw_mode", new Integer(5));
                }

                try {
                    _core.postModuleEvt(csea);
                } catch (Exception e1234) {
                    System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                    e1234.printStackTrace();
                }

                break;    // complete
            } 

        } else if (evt.menuSpec.equalsIgnoreCase("RemoveBackground")
                || evt.menuSpec.equalsIgnoreCase("Format/Background/Remove")) {
            ObjectId actionId = new ObjectId();
            // The bitmap is removed and the draw mode reset to 1 under one actionId.
            CMapRemoveStylesEvt csea1 = new CMapRemoveStylesEvt(_thisMod);
            csea1._cmapComp = cmc;
            csea1._actionId = actionId;
            csea1._ge = cmc.getGraphicalConceptMapRef();
            csea1._styles = new StyleSheet();
            csea1._styles.put("nlk.base.graphicalconceptmap.background.bitmap", Boolean.FALSE.toString());
            try {
                _core.postModuleEvt(csea1);
            } catch (Exception x) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                x.printStackTrace();
            }
            CMapAddStylesEvt csea = new CMapAddStylesEvt(_thisMod);
            csea._cmapComp = cmc;
            csea._actionId = actionId;
            csea._ge = cmc.getGraphicalConceptMapRef();
            csea._styles = new StyleSheet();
            csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.draw_mode", new Integer(1));
            try {
                _core.postModuleEvt(csea);
            } catch (Exception ee) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                ee.printStackTrace();
            }
        } else if (evt.menuSpec.equalsIgnoreCase("RepositionBackground")
                || evt.menuSpec.equalsIgnoreCase("Format/Background/Reposition")) {

            // A reposition still pending on another component is abandoned first. Its cursor and
            // arrow keys are restored, its latest undo entry is undone, and the edit state is
            // cleared.
            if (_currentCMC != null && _currentCMC != cmc) {
                // changing context
                _currentCMC.bRepositioningBackground = false;
                _currentCMC.setJScrollPaneArrowKeysEnabled(true);
                if (_lastCursor != Cursor.DEFAULT_CURSOR) {
                    _currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    _lastCursor = Cursor.DEFAULT_CURSOR;
                }
                Vector dos = (Vector) _currentCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
                if (dos != null && dos.isEmpty() == false) {
                    handleUndoRedoLastAction(_currentCMC.getContainingCoreWnd(),
                            _currentCMC, dos, "Edit/Undo", "UNDO_ACTION");
                }
                _currentGe = null;
                _currentCMC = null;
                _EditMode = 0;
            }

            try {
                // All background items are voted off while repositioning; Accept or Cancel turns
                // them back on.
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Change", false);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", false);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            _currentCMC = cmc;
            _currentGe = cmc.getGraphicalConceptMapRef();
            _EditMode = 13;
            _currentCMC.bRepositioningBackground = true;
            _currentCMC.setJScrollPaneArrowKeysEnabled(false);
            // Cleared so the next mouse position is taken fresh for this reposition.
            _lastMousePos = null; 

            CMapAddStylesEvt csea = new CMapAddStylesEvt();
            csea._ge = _currentCMC.getGraphicalConceptMapRef();
            csea._cmapComp = _currentCMC;
            csea._bModifyDefault = false;
            // Kept in a field so Accept posts under the same action as the start of the
            // reposition.
            _actionId = new ObjectId();
            csea._actionId = _actionId;
            csea._styles = new StyleSheet();
            
            // Unset corners come from the current image bounds.
            Rectangle2D.Double bi = 
                _currentCMC.getGraphicalConceptMapRef().getBackgroundImageBounds2D(_currentCMC.getDrawingContext());
            Integer oldx1 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.x1");
            int x1 = (oldx1 != null ? oldx1.intValue() : (int) bi.x);
            Integer oldy1 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.y1");
            int y1 = (oldy1 != null ? oldy1.intValue() : (int) bi.y);
            Integer oldx2 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.x2");
            int x2 = (oldx2 != null ? oldx2.intValue() : (int) (bi.x + bi.width));
            Integer oldy2 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.y2");
            int y2 = (oldy2 != null ? oldy2.intValue() : (int) (bi.y + bi.height));

            csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
            csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
            // An x2 or y2 of -99999 is not written.
            if (x2 != -99999) {
                csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
            }
            if (y2 != -99999) {
                csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
            }
            try {
                _core.postModuleEvt(csea);
            } catch (Exception ee) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ee.printStackTrace();
            }

            CMapRepaintEntityEvt r1 = new CMapRepaintEntityEvt(this);
            r1._cmapComp = _currentCMC;
            r1._ge = _currentGe;
            try {
                _core.postModuleEvt(r1);
            } catch (Exception exx) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                exx.printStackTrace();
            }

        } else if (evt.menuSpec.equalsIgnoreCase("AcceptBGPosChanges")) {

            // Assumes a reposition was started; _currentCMC is used without a null check.
            _currentCMC.bRepositioningBackground = false;
            _currentCMC.setJScrollPaneArrowKeysEnabled(true);
            if (_lastCursor != Cursor.DEFAULT_CURSOR) {
                _currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                _lastCursor = Cursor.DEFAULT_CURSOR;
            }
            try {
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
                // Add stays off, while Change, Reposition and Remove turn back on.
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CMapAddStylesEvt csea = new CMapAddStylesEvt();
            csea._ge = _currentCMC.getGraphicalConceptMapRef();
            csea._cmapComp = _currentCMC;
            csea._bModifyDefault = false;
            // Reuses the actionId from the start of the reposition.
            csea._actionId = _actionId;
            csea._styles = new StyleSheet();
            
            Integer oldx1 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.x1");
            int x1 = (oldx1 != null ? oldx1.intValue() : 0);
            Integer oldy1 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.y1");
            int y1 = (oldy1 != null ? oldy1.intValue() : 0);
            Integer oldx2 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.x2");
            // Unset corners default to 0,0 and 100,100.
            int x2 = (oldx2 != null ? oldx2.intValue() : 100);
            Integer oldy2 = (Integer) _currentCMC.getGraphicalConceptMapRef().getStyleSheet(
                    ).get("nlk.base.graphicalconceptmap.background.bitmap.y2");
            int y2 = (oldy2 != null ? oldy2.intValue() : 100);

            csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
            csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
            csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
            csea._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
            try {
                _core.postModuleEvt(csea);
            } catch (Exception ee) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ee.printStackTrace();
            }
            _currentGe = null;
            _currentCMC = null;
            _EditMode = 0;
        } else if (evt.menuSpec.equalsIgnoreCase("CancelBGPosChanges")) {
 
            _currentCMC.bRepositioningBackground = false;
            _currentCMC.setJScrollPaneArrowKeysEnabled(true);
            if (_lastCursor != Cursor.DEFAULT_CURSOR) {
                _currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                _lastCursor = Cursor.DEFAULT_CURSOR;
            }
            try {
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
                coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cancelling undoes the latest undo entry on the map.
            Vector dos = (Vector) _currentCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
            if (dos != null && dos.isEmpty() == false) {
                handleUndoRedoLastAction(_currentCMC.getContainingCoreWnd(),
                        _currentCMC, dos, "Edit/Undo", "UNDO_ACTION");
            }
            _currentGe = null;
            _currentCMC = null;
            _EditMode = 0;

        } else if (evt.menuSpec.equalsIgnoreCase("ReverseConnections")) {
            Enumeration e2 = cmc.getSelectedGraphicalEntitys();
            ge = null;
            while (e2.hasMoreElements()) {
                Object o = e2.nextElement();
                // Reverses only the first selected connection or node.
                if (o instanceof GraphicalConnection || o instanceof GraphicalNode) {
                    ge = (GraphicalEntity) o;
                    break;
                }
            }
            if (ge != null) {
                newEvt = new CMapReverseConnectionDirectionEvt(this);
                ((CMapReverseConnectionDirectionEvt) newEvt)._cmapComp = cmc;
                ((CMapReverseConnectionDirectionEvt) newEvt)._ge = ge;
                try {
                    _core.postModuleEvt(newEvt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (evt.menuSpec.equalsIgnoreCase("Tools/MergeNodes")
                || evt.menuSpec.equalsIgnoreCase("MergeNodes")) {

            Enumeration e2 = cmc.getSelectedGraphicalEntitys();
            ge = null;

            // Only the first selected entity is checked, and the map itself counts as no
            // selection.
            if (e2.hasMoreElements()) {
                ge = (GraphicalEntity) e2.nextElement();
                if (ge instanceof GraphicalConceptMap) {
                    ge = null;
                } 
            }
            // Nothing usable selected: select everything
            if (!e2.hasMoreElements() && ge == null) {
                try {
                    newEvt = new CMapSelectAllEntitiesEvt(this);
                    ((CMapSelectAllEntitiesEvt) newEvt)._cmapComp = cmc;
                    _core.postModuleEvt(newEvt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            MergeDLG dlg = new MergeDLG(coreWnd, cmc);
            dlg.setVisible(true);
            // The dialog leaves one CMapMergeNodesEvt per merge in _vEvents; an empty list means
            // nothing to merge.
            if (!dlg._vEvents.isEmpty()) {
                Enumeration enum1 = dlg._vEvents.elements();
                CMapMergeNodesEvt cmae = null;
                CMapNodesMergedEvt cmme = new CMapNodesMergedEvt();
                while (enum1.hasMoreElements()) {
                    try {
                        cmae = (CMapMergeNodesEvt) enum1.nextElement();
                        // Each merge is posted synchronously and waits for one CMapNodesMergedEvt
                        // with no timeout, so merges run strictly one after another. A failing
                        // merge is logged and the loop goes on to the next.
                        EventSynchronizer lsync = new EventSynchronizer(_core, _thisMod);
                        lsync.addEventToPost(cmae);
                        lsync.addExpectedReplyEvent(cmme);
                        lsync.setNrExpectedReplies(1);
                        lsync.setTimeout(-1);
                        lsync.go(0L, 17);
                    }  catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        // Resource links shown during an edit are hidden once the item is handled. The flag is
        // cleared before the post, so a failed post does not retry.
        if (_bResourceLinksVisible && _currentGe != null && _currentCMC != null) {
            _bResourceLinksVisible = false;
            CMapHideResourceLinksEvt hideEvt = new CMapHideResourceLinksEvt();
            hideEvt._cmapComp = _currentCMC;
            try {
                _core.postModuleEvt(hideEvt);
            } catch (Exception ee) {
                System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
                ee.printStackTrace();
            }
        }
    }

	public AliasResource getAliasResource(ObjectId serverId, ObjectId projectId, 
										ObjectId resourceId) throws Exception {
		EventSynchronizer eSync;
		GetResourceReaderEvt getRdr;
		GetResourceReaderRepEvt  returnRepEvt;
		AliasResource aRes;

		getRdr = new GetResourceReaderEvt(_thisMod,
										serverId,
										projectId,
										resourceId,
										"guest","guest",
										null);
		eSync = new EventSynchronizer(_core,_thisMod);
		eSync.addEventToPost(getRdr);
		eSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		eSync.setNrExpectedReplies(1);
		eSync.setTimeout(-1);
		eSync.go(0L,17);
		returnRepEvt = (GetResourceReaderRepEvt) eSync.getReplyEvent();
		// The reply carries any failure as a field; it is rethrown so callers never read from a
		// failed reply.
		if (returnRepEvt._exception != null)
			throw returnRepEvt._exception;

		aRes = (AliasResource)returnRepEvt._resourceReader.readResource();
		return aRes;
	}

	public ExtIcon getImage(ResourceInfo info) {
		String fname;
		URL url;
		EventSynchronizer eSync;
		GetResourceReaderEvt getRdr;
		GetResourceReaderRepEvt  returnRepEvt;

		ExtIcon icon;
		ObjectId    serverId  = info.getCachedServerId();
		ObjectId assoProjectId = info.getCachedProjectId();
		ObjectId    id        = info.getResourceId();
		MIMEType resourceMIMETypeRef = info.getResourceMIMETypeRef();

		fname  = info.getFilename();

		if (resourceMIMETypeRef.getMajorType().equals("x-nlk-alias")) {
			AliasResource aRes = null;
			try {
				aRes =  getAliasResource(serverId, assoProjectId, id);

				// External alias targets clear all three ids so the local file branch below opens
				// the path taken from the target URL.
				if (aRes.isTargetExternalFile()) {
  					URL url1 = aRes.getTargetURL();
					// Only the path part of the URL is kept and later opened as a local file name.
					fname  = url1.getFile();
					serverId = null;
					assoProjectId = null;
					id = null;
				}
				else {
					// Server targets replace the ids, and the MIME type is taken from the alias
					// target entry in info, so re-encoding below follows the target's type.
					serverId = aRes.getTargetServerId();
    				assoProjectId = aRes.getTargetProjectId();
					id = aRes.getTargetResourceIdRef();
					resourceMIMETypeRef = (MIMEType) info.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
				}
			}
			catch (Exception e) {
	  			e.printStackTrace();
			}
		}


		url = null;

		// Both project and server ids are needed for a server read; an alias to an external file
		// always lands in the local branch.
		if (assoProjectId != null && serverId != null) {  //means stored on server...not local file system...
  			try {
   				eSync = new EventSynchronizer(_core,_thisMod);

   				getRdr = new GetResourceReaderEvt(_thisMod,
											serverId,
											assoProjectId,
											id,
											"guest","guest",
											null);
  				eSync.reset();
  				eSync.addEventToPost(getRdr);
  				eSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
  				eSync.setNrExpectedReplies(1);
  				eSync.setTimeout(-1);
  				eSync.go(0L,17);
  				returnRepEvt = (GetResourceReaderRepEvt) eSync.getReplyEvent();

  				// A missing reply or reader leaves url null, which sends control to the thumbnail
  				// fallback.
  				if (returnRepEvt != null  && returnRepEvt._resourceReader != null)
  					url = returnRepEvt._resourceReader.getURLToResource();

			}
			catch (Exception e) {
  				e.printStackTrace();
			}
			catch(OutOfMemoryError e) {
				System.out.println("***>>> OutOfMemoryError.");
				e.printStackTrace();
			}

		}
		else {  //stored on local file system
		 	try {
				File file1 = new File(fname);
				url = file1.toURL();
			}
			catch (Exception e) {
  				e.printStackTrace();
				url = null;
			}
		}

		// The thumbnail is used only when no URL could be built; without a thumbnail the result is
		// null.
		if ( url == null) {
			byte[] thumbnail = info.getThumbnail();
			if (thumbnail != null) {
				try {
 					System.out.println("** Unable to load resource image so using thumbnail instead.");
 					icon =  getImage(thumbnail);
 					if (icon == null)
	 					return null;
 					else
	 					return icon;
				}
				catch (Exception e) {
  					e.printStackTrace();
 					return null;
				}
				catch(OutOfMemoryError e) {
					System.out.println("***>>> OutOfMemoryError.");
					e.printStackTrace();
 					return null;
				}
			}
			else
 				return null;
		}


		try {      // BMP, TIFF and PICT are re-encoded; other types are loaded directly
			String mimeTypeString = resourceMIMETypeRef.toString();
			if (mimeTypeString.equalsIgnoreCase("image/x-bmp")) {
				icon = getImage(url,"image/bmp");
			}
			else if (mimeTypeString.equalsIgnoreCase("image/tiff")) {
				icon = getImage(url,"image/tiff");
			}
			else if (mimeTypeString.equalsIgnoreCase("image/pict")) {
				icon = getImage(url,"image/pict");
			}
			else
				icon = getImage(url);


			if (icon == null)
				return null;
			else
				return icon;
		}
		catch (Exception e) {
  			e.printStackTrace();
		}
		catch(OutOfMemoryError e) {
			System.out.println("***>>> OutOfMemoryError.");
			e.printStackTrace();
		}
		return null;
	}


	public ExtIcon getImage(byte[] imageBuf) {
		ExtIcon icon;


		// A null buffer yields null rather than an empty icon.
		if (imageBuf == null){
			return null;
		}
		else {

			System.out.println("");
			System.out.println("***>>> Image Byte Array size = "+imageBuf.length);
			System.out.println("");

        	icon =   new ExtIcon(imageBuf);
			return icon;
		}

	}


	public ExtIcon getImage(URL url) {
		byte[] imageData;

		imageData = ImageLoader.returnImageData(url);
		return getImage(imageData);

	}


    public ExtIcon getImage(URL url, String mimeType) {
		byte[] imageData;
		BufferedImage image;
		byte[] data;

		imageData = ImageLoader.returnImageData(url);
		if (imageData == null) {
 			return null;
		}

        image = ImageUtils.loadImage(new ByteArrayInputStream(imageData));
		if (image == null) {
 			return null;
		}
		// re-encode as JPEG; fall back to the original bytes if that fails
		data = ImageUtils.getImageBytes(image, "jpg", 0.8f);
		// The decoded image is not used after encoding, so its resources are released here.
		image.flush();
		if (data != null)
 			return getImage(data);

		return getImage(imageData);

	}

	/**
	 * Opens a resource (or the target of a shortcut) off the event thread.
	 */
	public class OpenResourceThread extends Thread
	{
		GraphicalResourceLink _grl;
		ResourceLink _rl;
		ObjectId _pSvrId;
		ObjectId _pPrjId;
		CoreWnd 	_parent;
		
		/**
		 * Opens a plain link; _grl stays null.
		 */
		public OpenResourceThread(ResourceLink prl, ObjectId pSvrId, ObjectId pPrjId, CoreWnd parent)
		{
			_grl    = null;
			_rl     = prl;
			_pSvrId = pSvrId;
			_pPrjId = pPrjId;
			_parent = parent;
		}
		
		/**
		 * rgrl must not be null, since its link is read here.
		 */
		public OpenResourceThread(GraphicalResourceLink rgrl, ObjectId pSvrId, ObjectId pPrjId, CoreWnd parent)
		{
			_grl    = rgrl;
			_rl     = _grl.getResourceLinkRef();
			_pSvrId = pSvrId;
			_pPrjId = pPrjId;
			_parent = parent;
		}

		@Override
		public void run()
		{
			// Opening runs on this thread, not on the thread that delivered the mouse event.
			CMapEditMod.this.openResource(_grl, _rl, _pSvrId, _pPrjId, _parent);	
		}
	}

	/**
	 * Drives all mouse editing of concept maps as a state machine on _EditMode. An interaction in
	 * another component is settled first, then the event is dispatched on the mode. Most modes end
	 * by clearing _currentGe and _currentCMC and returning to 0. A failure to post an event is
	 * printed and does not stop the handler.
	 */
	public void hndlCMapMouseEvent(CMapMouseEvt evt)
	{
		CMapEntityEvt postMevt = null;
		
		// A keyboard move id equal to CMapEvt.ignoreActionId is replaced by a fresh one before any
		// mouse handling.
		if(_kbMoveActionId.equals(CMapEvt.ignoreActionId)) 
			_kbMoveActionId = new ObjectId();

		// Triple and higher clicks are ignored in every mode.
		if(evt._mevt.getClickCount() > 2)
			return;

		// An event from another component ends the interaction owned by _currentCMC. Moves, drags,
		// enter, exit and release are exempt, which lets a drag carry on into another map.
		if(_currentCMC != null && evt._cmapComp != _currentCMC && !(evt instanceof CMapMouseMovedEvt) && !(evt instanceof CMapMouseDraggedEvt) && !(evt instanceof CMapMouseEnteredEvt)
		   && !(evt instanceof CMapMouseExitedEvt) && !(evt instanceof CMapMouseReleasedEvt))
		{
			if(_bResourceLinksVisible)
			{
				_bResourceLinksVisible = false;
				CMapHideResourceLinksEvt evtx = new CMapHideResourceLinksEvt();
				evtx._cmapComp = _currentCMC;
				try
				{
					_core.postModuleEvt(evtx);
				}
				catch(Exception ex)
				{
					System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
					ex.printStackTrace();
				}
			}
			switch(_EditMode)
			{
				case 1:
				{
					postMevt = new CMapStopTextEditNodeEvt(_thisMod);
					postMevt._ge = _currentGe;
					postMevt._cmapComp = _currentCMC;
					try
					{
						_core.postModuleEvt(postMevt);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
					changeCaseMenuEnableCheck(postMevt._cmapComp.getContainingCoreWnd());
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
				}
				break;
				
				case 2:
				case 3:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
					// These modes end without posting a stop event.
					_dragThread.stop();
					_EditMode = 0;
					_LastValidActionId = null;
					_currentGe = null;
					_currentCMC = null;
				break;

				case 7:
				{
					// During a new connection, a press in another map keeps the rubber band alive.
					// Any other event type that reaches here cancels it with _iReason 0.
					if(!(evt instanceof CMapMousePressedEvt))
					{
						CMapStopNewConnectionEvt evtn = new CMapStopNewConnectionEvt(_thisMod);
						evtn._ge = _currentGe;
						evtn._cmapComp = _currentCMC;
						evtn._iReason = 0;
						try
						{
							_core.postModuleEvt(evtn);
						}
						catch(Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}
						_currentGe = null;
						_currentCMC = null;
						_currentCMCInFocus = null;
						_EditMode = 0;
					}
				}
				break;

				case 11:
				{
					_dragThread.stop();
					CMapStopDragSelectEvt evtx = new CMapStopDragSelectEvt(_thisMod);
					evtx._cmapComp = _currentCMC;
					evtx._x = 0;
					evtx._y = 0;
					try
					{
						_core.postModuleEvt(evtx);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
				}
				break;

				case 12:
				{
					_dragThread.stop();
					CMapStopLassoSelectEvt evtx = new CMapStopLassoSelectEvt(_thisMod);
					evtx._cmapComp = _currentCMC;
					evtx._x = 0;
					evtx._y = 0;
					try
					{
						_core.postModuleEvt(evtx);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
				}
				break;

				case 13:
				{
					// leaving another map while repositioning the background keeps the current position
					try
					{
						_currentCMC.bRepositioningBackground = false;
						_currentCMC.setJScrollPaneArrowKeysEnabled(true);
						if(_lastCursor != Cursor.DEFAULT_CURSOR)
						{
							_currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							_lastCursor = Cursor.DEFAULT_CURSOR;
						}
						try
						{
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						CMapAddStylesEvt evtip;

						evtip = new CMapAddStylesEvt();
						evtip._ge = _currentCMC.getGraphicalConceptMapRef();
						evtip._cmapComp = _currentCMC;
						evtip._bModifyDefault = false;
						evtip._actionId = _actionId;

						evtip._styles = new StyleSheet();
						Integer x_1, y_1, x_2, y_2;
						x_1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
						int ix_1 = (x_1 != null ? x_1.intValue() : 0);
						y_1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
						int iy_1 = (y_1 != null ? y_1.intValue() : 0);
						x_2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x2");
						// With no corner values in the stylesheet, this commits 0,0 to 100,100,
						// not the image's drawn bounds.
						int ix_2 = (x_2 != null ? x_2.intValue() : 100);
						y_2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y2");
						int iy_2 = (y_2 != null ? y_2.intValue() : 100);
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(ix_1));
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(iy_1));
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(ix_2));
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(iy_2));
						try
						{
							_core.postModuleEvt(evtip);
						}
						catch(Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
				}
				break;
			}
		}
		Point lclPt;
		lclPt = evt._cmapComp.ComponentToMap(evt._mevt.getPoint());
		
		switch(_EditMode)
		{
			case 0:	// idle
			{
				// A resource link opens only on a plain left click: getModifiers exactly
				// BUTTON1_MASK and no extended modifiers.
				if(evt instanceof CMapMouseClickedResourceLinkEvt &&
					(evt._mevt.getModifiers() == InputEvent.BUTTON1_MASK) &&
					(evt._mevt.getModifiersEx() == 0))
				{
					// Open links are hidden, and the rollover moves to the map, before the link is
					// opened.
					if(_bResourceLinksVisible)
					{
						CMapEntityEvt postMevt1;
						CMapHideResourceLinksEvt postMevt2;
						
						_bResourceLinksVisible = false;

						postMevt1 = new CMapSetRolloverFocusEvt();
						postMevt1._cmapComp = evt._cmapComp;
						postMevt1._ge = evt._cmapComp.getGraphicalConceptMapRef();
						try
						{
							_core.postModuleEvt(postMevt1);
						}
						catch (Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}

						postMevt2 = new CMapHideResourceLinksEvt();
						postMevt2._cmapComp = evt._cmapComp;
						try
						{
							_core.postModuleEvt(postMevt2);
						}
						catch (Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}
					}
										
					GraphicalResourceLink grl;
					ResourceLink rl;
					
					grl = (GraphicalResourceLink)evt._ge;
					rl = grl.getResourceLinkRef();
					
					{
						// DO_NOT_SHOW_BY_DEFAULT equal to 1 suppresses opening. Any other value,
						// or none, opens the link.
						Integer iProvides = (Integer)rl.get("DO_NOT_SHOW_BY_DEFAULT");
						if(iProvides == null || (iProvides.intValue() != 1))
						{
							ResourceReference rr;
							
							rr = rl.getResourceReferenceRef();
							
							System.out.println("Need to show the Resource " + rl.getResourceName());
							System.out.println("              rid = " + rr.getResourceId());
							System.out.println("              fid = " + rr.getProjectId());
							System.out.println("              sid = " + rr.getServerId());
							
							ResourceInfo ri = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
							
							// Server and project come from the map's cached ResourceInfo when
							// present, else null.
							if(ri != null)
							{
								new OpenResourceThread(grl, ri.getCachedServerId(), ri.getCachedProjectId(), evt._cmapComp.getContainingCoreWnd()).start();
							}
							else
							{
								new OpenResourceThread(grl, null, null, evt._cmapComp.getContainingCoreWnd()).start();
							}
						}
						
					}
					
				}
				else 
				if(evt instanceof CMapMousePressedEvt)
				{
					// a single click elsewhere hides the visible resource links
					_lastMousePos = evt._mevt.getPoint();

					// A single press on anything but a resource link hides the open links; a
					// double press keeps them.
					if(_bResourceLinksVisible)
					{
						if(!(evt._ge instanceof GraphicalResourceLink) && evt._mevt.getClickCount() == 1)
						{
							CMapEntityEvt postMevt1;
							CMapHideResourceLinksEvt postMevt2;

							_bResourceLinksVisible = false;
							
							postMevt1 = new CMapSetRolloverFocusEvt();
							postMevt1._cmapComp = evt._cmapComp;
							postMevt1._ge = evt._ge;
							try
							{
								_core.postModuleEvt(postMevt1);
							}
							catch (Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
							
							postMevt2 = new CMapHideResourceLinksEvt();
							postMevt2._cmapComp = evt._cmapComp;
							try
							{
								_core.postModuleEvt(postMevt2);
							}
							catch (Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
						}
					}
					if(SysUtils.isRightClick(evt._mevt))
					{
						String sMenuid = null;
						Point loc = evt._mevt.getPoint();
						
						// A right click on the background clears the selection. The background
						// popup appears only when a bitmap is set and draw_mode is not 1. A
						// missing stylesheet or any error falls back to the no-background popup.
						if(evt._ge instanceof GraphicalConceptMap)
						{
							postMevt = new CMapDeselectAllEntitiesEvt(this);
							postMevt._cmapComp = evt._cmapComp;
							postMevt._ge = evt._ge;
							try
							{
								_core.postModuleEvt(postMevt);
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
							try
							{
								StyleSheet ss = evt._cmapComp.getGraphicalConceptMapRef().getStyleSheet();
								if(ss != null)
								{
									Integer iDrawMode = (Integer)ss.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
									if(ss.get("nlk.base.graphicalconceptmap.background.bitmap") != null &&
									   (iDrawMode == null || iDrawMode.intValue() != 1))
									{
										sMenuid = "CMapWndNoSelectionBackgroundPopup";
									}
									else
									{
										sMenuid = "CMapWndNoSelectionNoBackgroundPopup";
									}
								}
								else
								{
									sMenuid = "CMapWndNoSelectionNoBackgroundPopup";
								}
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
								sMenuid = "CMapWndNoSelectionNoBackgroundPopup";
							}
						}
						else
						{
							if(!evt._cmapComp.isGraphicalEntitySelected(evt._ge)) // keep an existing extended selection
							{
								postMevt = new CMapDeselectAllEntitiesEvt(this);
								postMevt._cmapComp = evt._cmapComp;
								postMevt._ge = evt._ge;
								try
								{
									_core.postModuleEvt(postMevt);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
								postMevt = null;
								if(evt._ge instanceof GraphicalConcept)
									postMevt = new CMapSelectConceptEvt(_thisMod);
								else
								if(evt._ge instanceof GraphicalConnection)
									postMevt = new CMapSelectConnectionEvt(_thisMod);
								else
								if(evt._ge instanceof GraphicalLinkingPhrase)
									postMevt = new CMapSelectLinkingPhraseEvt(_thisMod);
								else
									postMevt = new CMapSelectEntityEvt(_thisMod);
		
								if(postMevt != null)
								{
									postMevt._ge = evt._ge;
									postMevt._cmapComp = evt._cmapComp;
									_currentGe = evt._ge;
									try
									{
										_core.postModuleEvt(postMevt);
									}
									catch(Exception ex)
									{
										System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
										ex.printStackTrace();
									}
								}
							}
							// The popup follows the selection, not the pressed entity. More than
							// one entity gives the multiple popup; otherwise the first entity's
							// type decides. An empty selection or an unlisted type shows no popup.
							Enumeration enu = evt._cmapComp.getSelectedGraphicalEntitys();
							Object ge = null;
							if(enu != null && enu.hasMoreElements())
								ge = enu.nextElement();
							if(enu != null && ge != null && enu.hasMoreElements())
								sMenuid = "CMapWndMultipleEntitiesPopup";
							else
							if(ge instanceof GraphicalConcept)
								sMenuid = "CMapWndConceptPopup";
							else
							if(ge instanceof GraphicalConnection)
								sMenuid = "CMapWndConnectionPopup";
							else
							if(ge instanceof GraphicalLinkingPhrase)
								sMenuid = "CMapWndLinkingPhrasePopup";
							else
							if(ge instanceof GraphicalResourceGroup)
								sMenuid = "CMapWndResourceGroupPopup";
							else
							if(ge instanceof GraphicalResourceLink)
								sMenuid = "CMapWndResourceLinkPopup";
						}
						if(sMenuid != null)
						{
							try
							{
								_lastMousePos = evt._mevt.getPoint();
								_core.createPopup(evt._cmapComp.getContainingCoreWnd(), evt._cmapComp.getContainingCoreView(), sMenuid, evt._cmapComp, loc.x, loc.y);
								// While bPopupVisible is set, plain presses and moves in idle mode
								// return at once.
								bPopupVisible = true;
								_currentCMC = evt._cmapComp;
								_currentGe = evt._ge;
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
						}
					}
					else
					if(evt instanceof CMapMousePressedMiniBarEvt && (!SysUtils.anyModifiers(evt._mevt) || evt._mevt.isShiftDown()))
					{
						// A mini bar press, with no modifiers or shift only, prepares a new
						// connection from the node. It starts at the preferred from-position, and
						// the second end is the one that moves.
						_EditMode = 6;
						_currentGe = evt._ge;
						_currentCMC = evt._cmapComp;
						_ctrlPt = _epp._iFromPos;
						_endPt = 1;
					}
					else
					if(evt instanceof CMapMousePressedConnectionCtrlPtEvt && !SysUtils.anyModifiers(evt._mevt))
					{
						// A control point on a collapsed node resizes it, and the first position
						// is posted at once.
						if(evt._ge instanceof GraphicalNode && !((GraphicalNode)evt._ge).isExpanded())
						{
							_EditMode = 8;
							_currentGe = evt._ge;
							_currentCMC = evt._cmapComp;
							_currentCMCInFocus = evt._cmapComp;
							_ctrlPt = ((CMapMousePressedConnectionCtrlPtEvt)evt)._ctrlPt;
							CMapModifyEntityCtrlPtLocationEvt evtc = new CMapModifyEntityCtrlPtLocationEvt(this);
							evtc._ctrlPt = _ctrlPt;
							evtc._ge = _currentGe;
							evtc._cmapComp = _currentCMC;
							evtc._x = lclPt.x;
							evtc._y = lclPt.y;
							try
							{
								_core.postModuleEvt(evtc);
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
						}
						else
						if(evt._ge instanceof GraphicalConnection)
						{
							_EditMode = 8;
							_currentGe = evt._ge;
							_currentCMC = evt._cmapComp;
							_currentCMCInFocus = evt._cmapComp;
							_ctrlPt = ((CMapMousePressedConnectionCtrlPtEvt)evt)._ctrlPt;

							// Index 0, or an index past the connection's last control point, grabs
							// an end for re-routing in mode 6: 0 the first end, a missing index
							// the second. Example: with 3 control points, a press reported as 5
							// counts only to 3, so the second end is grabbed.
							if(_ctrlPt != 0)
							{
								Enumeration enu = ((GraphicalConnection)evt._ge).getControlPointRefs();
								int iCPCount = 0;
								while(enu.hasMoreElements())
								{
									enu.nextElement();
									iCPCount++;
									if(iCPCount == _ctrlPt) break;
								}
								if(iCPCount != _ctrlPt)
								{
									_EditMode = 6;
									_currentGe = evt._ge;
									_currentCMC = evt._cmapComp;
									_currentCMCInFocus = evt._cmapComp;
									_endPt = 1;
								}
							}
							else
							{
								_EditMode = 6;
								_currentGe = evt._ge;
								_currentCMC = evt._cmapComp;
								_currentCMCInFocus = evt._cmapComp;
								_endPt = 0;
							}
							if(_EditMode == 8)
							{
								CMapModifyConnectionCtrlPtLocationEvt evtc = new CMapModifyConnectionCtrlPtLocationEvt(this);
								evtc._ctrlPt = _ctrlPt;
								evtc._ge = _currentGe;
								evtc._cmapComp = _currentCMC;
								evtc._x = lclPt.x;
								evtc._y = lclPt.y;
								try
								{
									_core.postModuleEvt(evtc);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
							}
						}
					}
					else
					if(SysUtils.isMultiSelect(evt._mevt))
					{
						// A multi-select press waits in mode 3 for the release or a drag.
						_currentGe = evt._ge;
						_currentCMC = evt._cmapComp;
						_EditMode = 3;
					}
					else
					{
						if(bPopupVisible) return;
						_currentGe = evt._ge;
						_currentCMC = evt._cmapComp;
						// A plain double click on a node starts text editing. The node must not be
						// an expanded big node, and the click must miss its buttons. On the
						// background, or inside an expanded big node, it creates a concept at the
						// point, adds it to the big node when needed, and makes it the only
						// selection.
						if(evt._mevt.getClickCount() == 2 && !SysUtils.anyModifiers(evt._mevt))
						{
							if(evt._ge instanceof GraphicalNode &&
							   (!((GraphicalNode)evt._ge).getNodeRef().isBigNode() || !((GraphicalNode)evt._ge).isExpanded()) &&
							   !((GraphicalNode)evt._ge).isPtInBigNodeExpandShrinkBtn(evt._cmapComp.getDrawingContext(), lclPt.x, lclPt.y)   &&
							   !((GraphicalNode)evt._ge).isPtInShortcutBtn(evt._cmapComp.getDrawingContext(), lclPt.x, lclPt.y)
							  )
							{
								postMevt = new CMapStartTextEditNodeEvt(_thisMod);
								postMevt._ge = evt._ge;
								postMevt._cmapComp = evt._cmapComp;
								try
								{
									_core.postModuleEvt(postMevt);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
								changeCaseMenuEnableCheck(postMevt._cmapComp.getContainingCoreWnd());
								_EditMode = 1;
							}
							else
							if(evt._ge instanceof GraphicalConceptMap ||
							   (evt._ge instanceof GraphicalNode && ((GraphicalNode)evt._ge).getNodeRef().isBigNode() && ((GraphicalNode)evt._ge).isExpanded()))
							{
								evt._cmapComp.getGraphicalConceptMapRef();
								ObjectId actionId = new ObjectId();
								GraphicalConcept ge = createGraphicalConcept(evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), lclPt, actionId);

								if(!(evt._ge instanceof GraphicalConceptMap))
								{
									CMapAddNodeToBigNodeEvt evtb = new CMapAddNodeToBigNodeEvt(_thisMod);
									evtb._actionId = actionId;
									evtb._cmapComp = _currentCMC;
									evtb._ge = ge;
									evtb._geBigNode = (GraphicalNode)evt._ge;
									try
									{
										_core.postModuleEvt(evtb);
									}
									catch(Exception ex)
									{
										System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
										ex.printStackTrace();
									}
								}

								postMevt = new CMapDeselectAllEntitiesEvt(_thisMod);
								postMevt._actionId = actionId;
								postMevt._ge = ge;
								postMevt._cmapComp = _currentCMC;
								try
								{
									_core.postModuleEvt(postMevt);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}

								postMevt = new CMapSelectConceptEvt(_thisMod);
								postMevt._actionId = actionId;
								postMevt._ge = ge;
								postMevt._cmapComp = _currentCMC;
								try
								{
									_core.postModuleEvt(postMevt);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
							}
						}
						else
						{
							// A single plain press waits in mode 2 for the release or a drag.
							_EditMode = 2;
						}
					}
				}
				else 
				if(evt instanceof CMapMouseMovedEvt)
				{
					if(bPopupVisible) return;
					// The links flag is refreshed from the popup's visibility on every move.
					_bResourceLinksVisible = (evt._cmapComp.getResourceGroupLinksPopup() == null ? false : evt._cmapComp.getResourceGroupLinksPopup().isVisible());

					// Rollover moves only when the hovered entity changes. While links are shown,
					// only a resource group takes it.
					if(_currentGe != evt._ge && (evt._ge instanceof GraphicalResourceGroup || _bResourceLinksVisible == false))
					{
						postMevt = new CMapSetRolloverFocusEvt();
						postMevt._cmapComp = evt._cmapComp;
						postMevt._ge = evt._ge;
						try
						{
							_core.postModuleEvt(postMevt);
						}
						catch (Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}

						// Hovering another resource group while links are open shows its links. It
						// also clears the rollover left in a different map.
						if(_bResourceLinksVisible == true && evt._ge instanceof GraphicalResourceGroup)
						{
							if(_currentCMC != null && (_currentCMC != evt._cmapComp))
							{
								postMevt = new CMapSetRolloverFocusEvt();
								postMevt._cmapComp = _currentCMC;
								postMevt._ge = _currentCMC.getGraphicalConceptMapRef();
								try
								{
									_core.postModuleEvt(postMevt);
								}
								catch (Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
							}

							postMevt = new CMapShowResourceLinksEvt(this);
							postMevt._cmapComp = evt._cmapComp;
							postMevt._ge = evt._ge;
							try
							{
								_core.postModuleEvt(postMevt);
							}
							catch (Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
						}
					}

					// Collapsed nodes show resize arrows on control points 1 (N) clockwise to 8
					// (NW) and a hand otherwise. Groups and node buttons show a hand, connection
					// control points a move cursor, and everything else the default. _lastCursor
					// skips repeated setCursor calls.
					if(evt._ge != null && evt._ge instanceof GraphicalNode && evt instanceof CMapMouseMovedConnectionCtrlPtEvt
					   && !((GraphicalNode)evt._ge).isExpanded())
					{										
						int iCPt = ((CMapMouseMovedConnectionCtrlPtEvt)evt)._ctrlPt;
						int iCursor = Cursor.HAND_CURSOR;

						switch(iCPt)
						{
							case 1: iCursor = Cursor.N_RESIZE_CURSOR; break;
							case 2: iCursor = Cursor.NE_RESIZE_CURSOR; break;
							case 3: iCursor = Cursor.E_RESIZE_CURSOR; break;
							case 4: iCursor = Cursor.SE_RESIZE_CURSOR; break;
							case 5: iCursor = Cursor.S_RESIZE_CURSOR; break;
							case 6: iCursor = Cursor.SW_RESIZE_CURSOR; break;
							case 7: iCursor = Cursor.W_RESIZE_CURSOR; break;
							case 8: iCursor = Cursor.NW_RESIZE_CURSOR; break;
						}
						if(_lastCursor != iCursor)
						{
							evt._cmapComp.setCursor(new Cursor(iCursor));
							_lastCursor = iCursor;
						}
					}
					else
					if(evt._ge != null &&
					  (
					    evt._ge instanceof GraphicalResourceGroup ||
					    (
					     evt._ge instanceof GraphicalNode &&
					     (
					       ((GraphicalNode)evt._ge).isPtInBigNodeExpandShrinkBtn(evt._cmapComp.getDrawingContext(), lclPt.x, lclPt.y) ||
					       ((GraphicalNode)evt._ge).isPtInShortcutBtn(evt._cmapComp.getDrawingContext(), lclPt.x, lclPt.y)
					     )
					    )
					  )
					  )
					{
						if(_lastCursor != Cursor.HAND_CURSOR)
						{
							evt._cmapComp.setCursor(new Cursor(Cursor.HAND_CURSOR));
							_lastCursor = Cursor.HAND_CURSOR;
						}
					}
					else
					if(evt._ge != null && evt._ge instanceof GraphicalConnection && evt instanceof CMapMouseMovedConnectionCtrlPtEvt)
					{
						if(_lastCursor != Cursor.MOVE_CURSOR)
						{
							evt._cmapComp.setCursor(new Cursor(Cursor.MOVE_CURSOR));
							_lastCursor = Cursor.MOVE_CURSOR;
						}
					}
					else
					{
						if(_lastCursor != Cursor.DEFAULT_CURSOR)
						{
							evt._cmapComp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							_lastCursor = Cursor.DEFAULT_CURSOR;
						}
					}
					
					// In idle mode _currentGe tracks the hovered entity, and the edit menu items
					// are refreshed whenever it changes.
					if(_currentGe != evt._ge)
					{
						_currentGe = evt._ge;
						_currentCMC = evt._cmapComp;
						fixEditMenuItems(_currentCMC.getContainingCoreWnd(), _currentCMC.getSelectedGraphicalEntitys(), _currentGe);						
					}
				}
			}
			break;
			case 1:	// editing the text of a node
			{
				// A press in another component, on another entity or on the mini bar ends text
				// editing. The same event is then handled again in idle mode so it also takes
				// effect. The recursion is one level deep because _EditMode is 0 by then.
				if((evt instanceof CMapMousePressedEvt) &&
				   (_currentCMC != evt._cmapComp || _currentGe != evt._ge || evt instanceof CMapMousePressedMiniBarEvt)
				  )
				{
					CMapEntityEvt postMevt1;

					postMevt1 = new CMapStopTextEditNodeEvt(_thisMod);
					postMevt1._ge = _currentGe;
					postMevt1._cmapComp = _currentCMC;
					try
					{
						_core.postModuleEvt(postMevt1);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
					changeCaseMenuEnableCheck(postMevt1._cmapComp.getContainingCoreWnd());
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;

					hndlCMapMouseEvent(evt); 
				}
			}
			break;
			
			case 2:	// pressed on an entity
			{
				// A release, or a drag starting on an unselected entity, makes the pressed entity
				// the only selection. This does not happen when the point is on a big node's
				// expand button or a shortcut button.
				if(((evt instanceof CMapMouseReleasedEvt) ||
					(evt instanceof CMapMouseDraggedEvt && !_currentCMC.isGraphicalEntitySelected(_currentGe)))
					&&
					(!(evt._ge instanceof GraphicalNode) ||
					 !(((GraphicalNode)evt._ge).isPtInBigNodeExpandShrinkBtn(evt._cmapComp.getDrawingContext(), lclPt.x, lclPt.y) ||
					   ((GraphicalNode)evt._ge).isPtInShortcutBtn(evt._cmapComp.getDrawingContext(), lclPt.x, lclPt.y)))
					)
				{
					postMevt = new CMapDeselectAllEntitiesEvt(_thisMod);
					postMevt._ge = _currentGe;
					postMevt._cmapComp = _currentCMC;
					try
					{
						_core.postModuleEvt(postMevt);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
					postMevt = null;

					if(!(evt instanceof CMapMousePressedBackgroundEvt))
					{
						if(_currentGe instanceof GraphicalConcept)
							postMevt = new CMapSelectConceptEvt(_thisMod);
						else
						if(_currentGe instanceof GraphicalConnection)
							postMevt = new CMapSelectConnectionEvt(_thisMod);
						else
						if(_currentGe instanceof GraphicalLinkingPhrase)
							postMevt = new CMapSelectLinkingPhraseEvt(_thisMod);
						else
							postMevt = new CMapSelectEntityEvt(_thisMod);
	
						if(postMevt != null)
						{
							postMevt._ge = _currentGe;
							postMevt._cmapComp = _currentCMC;
							try
							{
								_core.postModuleEvt(postMevt);
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
						}
					}
				}				
				// A release on a resource group shows its links. The mode returns to idle only if
				// posting succeeds.
				if((evt instanceof CMapMouseReleasedEvt) &&
				   evt._ge instanceof GraphicalResourceGroup
				  )
				{
					CMapEntityEvt postMevt1;
						
					postMevt1 = new CMapShowResourceLinksEvt();
					_currentCMC = evt._cmapComp;
					postMevt1._cmapComp = evt._cmapComp;
					_currentGe = evt._ge;
					postMevt1._ge = evt._ge;
					try
					{
						_core.postModuleEvt(postMevt1);
						_bResourceLinksVisible = true;
						_EditMode = 0;
					}
					catch (Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
				}
				else
				if((evt instanceof CMapMouseReleasedEvt) &&
				   evt._ge instanceof GraphicalNode &&
				   (((GraphicalNode)evt._ge).isPtInShortcutBtn(evt._cmapComp.getDrawingContext(), lclPt.x, lclPt.y))
				  )
				{
					// A release on a node's shortcut button opens the shortcut on its own thread.
					ResourceLink rl;
					
					ResourceInfo ri = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
					rl = ((Node)evt._ge.getEntityRef()).getShortcut();
					System.out.println("***>>> Clicked on a ShortCut Node's btn.");
					
					if(ri != null)
					{
						new OpenResourceThread(rl, ri.getCachedServerId(), ri.getCachedProjectId(), evt._cmapComp.getContainingCoreWnd()).start();
					}
					else
					{
						new OpenResourceThread(rl, null, null, evt._cmapComp.getContainingCoreWnd()).start();
					}
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
				}
				else
				if(evt instanceof CMapMouseDraggedEvt && (!(_currentGe instanceof GraphicalConceptMap)) && (!(_currentGe instanceof GraphicalConnection)))
				{
					// Dragging a node or other entity moves the selection. Dragging the map or a
					// connection starts a rubber-band selection below.
					_EditMode = 4;
				}
				else
				if(evt instanceof CMapMouseDraggedEvt)
				{
					CMapEntityEvt postMevt1;
					CMapEvt postMevt2;

					postMevt1 = new CMapSetRolloverFocusEvt();
					postMevt1._cmapComp = evt._cmapComp;
					postMevt1._ge = evt._cmapComp.getGraphicalConceptMapRef();
					try
					{
						_core.postModuleEvt(postMevt1);
					}
					catch (Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}

					_currentCMC = evt._cmapComp;
					_currentCMCInFocus = evt._cmapComp;
					_lastViewPos = null;
					postMevt2 = null;
					try
					{
						// The Edit/LassoSelection menu state chooses lasso (12) or rectangle (11)
						// selection.
						if(evt._cmapComp.getContainingCoreWnd().getMenuItemState(this, "Edit/LassoSelection"))
						{
							postMevt2 = new CMapStartLassoSelectEvt(_thisMod);
							postMevt2._cmapComp = _currentCMC;
							((CMapStartLassoSelectEvt)postMevt2)._x = lclPt.x;
							((CMapStartLassoSelectEvt)postMevt2)._y = lclPt.y;
							_EditMode = 12;
						}
						else
						{
							postMevt2 = new CMapStartDragSelectEvt(_thisMod);
							postMevt2._cmapComp = _currentCMC;
							((CMapStartDragSelectEvt)postMevt2)._x = lclPt.x;
							((CMapStartDragSelectEvt)postMevt2)._y = lclPt.y;
							_EditMode = 11;
						}
						_core.postModuleEvt(postMevt2);
					}
					catch (Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
				}
				else
				{
					// Any other event ends the press without action.
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
				}
			}
			break;
			case 3:	// multi-select press
			{
				// A multi-select click toggles the pressed entity's selection on release.
				if(evt instanceof CMapMouseReleasedEvt)
				{
					if(_currentCMC.isGraphicalEntitySelected(_currentGe))
					{
						if(_currentGe instanceof GraphicalConcept)
							postMevt = new CMapDeselectConceptEvt(_thisMod);
						else
						if(_currentGe instanceof GraphicalConnection)
							postMevt = new CMapDeselectConnectionEvt(_thisMod);
						else
						if(_currentGe instanceof GraphicalLinkingPhrase)
							postMevt = new CMapDeselectLinkingPhraseEvt(_thisMod);
						else
							postMevt = new CMapDeselectEntityEvt(_thisMod);
					}
					else
					{
						if(_currentGe instanceof GraphicalConcept)
							postMevt = new CMapSelectConceptEvt(_thisMod);
						else
						if(_currentGe instanceof GraphicalConnection)
							postMevt = new CMapSelectConnectionEvt(_thisMod);
						else
						if(_currentGe instanceof GraphicalLinkingPhrase)
							postMevt = new CMapSelectLinkingPhraseEvt(_thisMod);
						else
							postMevt = new CMapSelectEntityEvt(_thisMod);
					}

					if(postMevt != null)
					{
						postMevt._ge = _currentGe;
						postMevt._cmapComp = _currentCMC;
						try
						{
							_core.postModuleEvt(postMevt);
						}
						catch(Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}
					}
					_EditMode = 0;
					_currentGe = null;
					_currentCMC = null;
				}
				else
				if(evt instanceof CMapMouseDraggedEvt && (_currentGe instanceof GraphicalNode))
				{
					// Dragging a node adds it to the selection without clearing the others, then
					// drags the whole selection.
					if(!_currentCMC.isGraphicalEntitySelected(_currentGe))
					{
  					  if(_currentGe instanceof GraphicalConcept)
  							postMevt = new CMapSelectConceptEvt(_thisMod);
  					  else
  						if(_currentGe instanceof GraphicalConnection)
  							postMevt = new CMapSelectConnectionEvt(_thisMod);
  						else
  							postMevt = new CMapSelectEntityEvt(_thisMod);
  					  postMevt._ge = _currentGe;
  					  postMevt._cmapComp = _currentCMC;
  					  try
  					  {
  						_core.postModuleEvt(postMevt);
  					  }
  					  catch(Exception ex)
  					  {
  						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
  						ex.printStackTrace();
  					  }
					} // end of if(!_currentCMC.isGraphicalEntitySelected(_currentGe))
					_EditMode = 4;
				}
				else
				if(evt instanceof CMapMouseDraggedEvt)
				{
					CMapEntityEvt postMevt1;
					CMapEvt postMevt2;

					postMevt1 = new CMapSetRolloverFocusEvt();
					postMevt1._cmapComp = evt._cmapComp;
					postMevt1._ge = evt._cmapComp.getGraphicalConceptMapRef();
					try
					{
						_core.postModuleEvt(postMevt1);
					}
					catch (Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}

					_currentCMC = evt._cmapComp;
					_currentCMCInFocus = evt._cmapComp;
					_lastViewPos = null;
					postMevt2 = null;
					try
					{
						if(evt._cmapComp.getContainingCoreWnd().getMenuItemState(_thisMod, "Edit/LassoSelection"))
						{
							postMevt2 = new CMapStartLassoSelectEvt(_thisMod);
							postMevt2._cmapComp = _currentCMC;
							((CMapStartLassoSelectEvt)postMevt2)._x = lclPt.x;
							((CMapStartLassoSelectEvt)postMevt2)._y = lclPt.y;
							_EditMode = 12;
						}
						else
						{
							postMevt2 = new CMapStartDragSelectEvt(_thisMod);
							postMevt2._cmapComp = _currentCMC;
							((CMapStartDragSelectEvt)postMevt2)._x = lclPt.x;
							((CMapStartDragSelectEvt)postMevt2)._y = lclPt.y;
							_EditMode = 11;
						}
						_core.postModuleEvt(postMevt2);
					}
					catch (Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
				}
				else
				{
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
				}
			}
			break;
			case 4:	// start dragging the selection
			{
				// Runs on the first event of any type after mode 4 is set, then moves on to mode
				// 5.
				Enumeration enu1 = _currentCMC.getSelectedGraphicalEntitys();
				_currentCMCInFocus = _currentCMC;
				_lastViewPos = null;
				Vector vTmp = new Vector(11);

				while(enu1.hasMoreElements())
					vTmp.addElement(enu1.nextElement());

				CMapDraggingEntityEvt evtd;
				if(vTmp.size() > 1)
				{
					evtd = new CMapDraggingVectorOfEntitiesEvt(this);
					((CMapDraggingVectorOfEntitiesEvt)evtd)._vEntities = vTmp;
				}
				else
				if(_currentGe instanceof GraphicalConcept)
					evtd = new CMapDraggingConceptEvt(this);
				else
				if(_currentGe instanceof GraphicalConnection)
					evtd = new CMapDraggingConnectionEvt(this);
				else
				if(_currentGe instanceof GraphicalLinkingPhrase)
					evtd = new CMapDraggingLinkingPhraseEvt(this);
				else
					evtd = new CMapDraggingEntityEvt(this);

				// One fresh action id ties this drag start to the final drop.
				_LastValidActionId = new ObjectId();
				evtd._cmapComp = _currentCMC;
				evtd._ge = _currentGe;
				evtd._mevt = evt._mevt;
				evtd._actionId = _LastValidActionId;

				try
				{
					_core.postModuleEvt(evtd);
				}
				catch(Exception ex)
				{
					System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvent");
					ex.printStackTrace();
				}

				try
				{
					// _dXY is the press point's offset from the entity bounds, measured once here
					// for the drift correction in mode 5. _lastMousePos is still the press point,
					// so this first relative move covers the whole distance from the press.
					Rectangle rect = _currentGe.getBounds(_currentCMC.getDrawingContext());
					Point pt = _currentCMC.ComponentToMap(_lastMousePos);
					_dXY = new Point(pt.x - rect.x, pt.y - rect.y);
					postMevt = new CMapModifySelectedRelativeLocationEvt(_thisMod);
					postMevt._actionId = evtd._actionId;
					postMevt._ge = _currentGe;
					postMevt._cmapComp = _currentCMC;
					Point pt1 = _currentCMC.ComponentToMap(evt._mevt.getX()-_lastMousePos.x,
										evt._mevt.getY()-_lastMousePos.y);
					((CMapModifySelectedRelativeLocationEvt)postMevt)._x = pt1.x;
					((CMapModifySelectedRelativeLocationEvt)postMevt)._y = pt1.y;
					_lastMousePos = evt._mevt.getPoint();

					JScrollPane jsp = _currentCMC.getContainingScrollPane();
					_lastViewPos = null;
					if(jsp != null)
						_lastViewPos = jsp.getViewport().getViewPosition();
					try
					{
						_core.postModuleEvt(postMevt);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
				}
				catch(Exception ex)
				{
					System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
					ex.printStackTrace();
				}
				_EditMode = 5;
			}
			break;

			case 5:	// dragging the selection
			{
				_dragThread.stop();
				if(evt instanceof CMapMouseDraggedEvt)
				{
					try
					{
						Point oldVP = _lastViewPos;
						Point pt1 = getMouseDelta(evt._mevt.getPoint());
						Point pt = _currentCMC.ComponentToMap(pt1);
						// A zero delta in map units posts nothing and resets _lastMousePos to
						// _lastMousePosM1.
						if(pt.x == 0 && pt.y == 0)   // reset _lastMousePos
						{
							_lastMousePos = _lastMousePosM1;
						}
						if((pt.x != 0 || pt.y != 0) && _currentCMC == evt._cmapComp)
						{
							// Intermediate moves carry CMapEvt.ignoreActionId; only the drop
							// carries _LastValidActionId. Drags over another component move
							// nothing.
							CMapEntityEvt postMevt1 = new CMapModifySelectedRelativeLocationEvt(_thisMod);
							postMevt1._actionId = CMapEvt.ignoreActionId;
							postMevt1._ge = _currentGe;
							postMevt1._cmapComp = _currentCMC;
							((CMapModifySelectedRelativeLocationEvt)postMevt1)._x = pt.x;
							((CMapModifySelectedRelativeLocationEvt)postMevt1)._y = pt.y;
							try
							{
								_core.postModuleEvt(postMevt1);
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
	
							// keep the entity at the same offset from the cursor
							Rectangle rect = _currentGe.getBounds(_currentCMC.getDrawingContext());
							// A second move corrects drift against _dXY. With _dXY (10,5) and the
							// cursor now 13 right of the bounds, 3 is posted in x.
							Point pt2 = new Point(lclPt.x - rect.x, lclPt.y - rect.y);
							if((pt2.x - _dXY.x != 0) || (pt2.y - _dXY.y != 0))
							{
								postMevt1 = new CMapModifySelectedRelativeLocationEvt(_thisMod);
								postMevt1._actionId = CMapEvt.ignoreActionId;
								postMevt1._ge = _currentGe;
								postMevt1._cmapComp = _currentCMC;
								((CMapModifySelectedRelativeLocationEvt)postMevt1)._x = pt2.x - _dXY.x;
								((CMapModifySelectedRelativeLocationEvt)postMevt1)._y = pt2.y - _dXY.y;
								try
								{
									_core.postModuleEvt(postMevt1);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
							}
							// postMevt1 is the last move event posted. The drag thread receives it
							// together with the raw delta.
							if(oldVP != null && (oldVP != _lastViewPos))	// Were we scrolling
							{
								_dragThread.start(postMevt1, pt1);
							}
						}
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
				}
				else
				if((evt instanceof CMapMouseReleasedEvt))
				{
					// The drop event type follows the selection. Several entities give the vector
					// event. One entity gives an event typed by that entity. None gives a plain
					// event with a null entity.
					Enumeration enu1 = _currentCMC.getSelectedGraphicalEntitys();
					Vector vTmp = new Vector(11);

					while(enu1.hasMoreElements())
						vTmp.addElement(enu1.nextElement());

					CMapDroppedEntityEvt postMevt1 = null;
					if(vTmp.size() > 1)
					{
						postMevt1 = new CMapDroppedVectorOfEntitiesEvt(this);
						((CMapDroppedVectorOfEntitiesEvt)postMevt1)._vEntities = vTmp;
					}
					else
					if(vTmp.size() > 0)
					{
						GraphicalEntity ge = (GraphicalEntity)vTmp.firstElement();
						if(ge instanceof GraphicalConcept)
							postMevt1 = new CMapDroppedConceptEvt(this);
						else
						if(ge instanceof GraphicalConnection)
							postMevt1 = new CMapDroppedConnectionEvt(this);
						else
						if(ge instanceof GraphicalLinkingPhrase)
							postMevt1 = new CMapDroppedLinkingPhraseEvt(this);
						else
							postMevt1 = new CMapDroppedEntityEvt(this);
						postMevt1._ge = ge;
					}
					else
					{
						postMevt1 = new CMapDroppedEntityEvt(this);
						postMevt1._ge = null;
					}
					postMevt1._actionId = _LastValidActionId;
					postMevt1._cmapComp = _currentCMC;
					GraphicalEntity ge = null;

					// The drop target is the topmost entity under the cursor that is not being
					// dragged, and the walk stops at the map background. A release over another
					// component leaves the target null.
					if(_currentCMC == evt._cmapComp)
						ge = _currentCMC.getEntityAt(lclPt);

					while(ge != null && !(ge instanceof GraphicalConceptMap) && (vTmp.contains(ge) || ge == _currentGe))
					{
						ge = _currentCMC.getNextEntityAt(lclPt, ge);
					}
					postMevt1._geDropTarget = ge;
					postMevt1._mevt = evt._mevt;

					try
					{
						_core.postModuleEvt(postMevt1);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvent");
						ex.printStackTrace();
					}
					_currentGe = null;
					_currentCMC = null;
					_currentCMCInFocus = null;
					_LastValidActionId = null;
					_EditMode = 0;
				}// end of release
			}
			break;

			case 6:	// about to start a new connection
			{
				// The first release or drag after the press starts the rubber band. Mode 7 is set
				// before posting, and everything returns to idle if posting fails.
				if((evt instanceof CMapMouseReleasedEvt) || (evt instanceof CMapMouseDraggedEvt))
				{
					CMapStartNewConnectionEvt evte;
					evte = new CMapStartNewConnectionEvt(_thisMod);
					evte._ge = _currentGe;
					evte._cmapComp = _currentCMC;
					_currentCMCInFocus = _currentCMC;
					_lastViewPos = null;

					_EditMode = 7;
					evte._pt = lclPt;
					evte._iEnd = _endPt;
					try
					{
						_core.postModuleEvt(evte);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
						_EditMode = 0;
						_currentGe = null;
						_currentCMC = null;
						_currentCMCInFocus = null;
					}
				}
			}
			break;

			case 7:	// routing a new connection
			{
				_dragThread.stop();
				// finish routing the connection
				if(evt instanceof CMapMouseReleasedEvt)
				{
					// The stop event is posted before the target is resolved. Its _iReason starts
					// at 2 and is set to 0 or 1 below, on the already posted object, when the
					// connection is rejected.
					postMevt = new CMapStopNewConnectionEvt(_thisMod);
					postMevt._ge = _currentGe;
					postMevt._cmapComp = _currentCMC;
					((CMapStopNewConnectionEvt)postMevt)._iReason = 2;

					try
					{
						_core.postModuleEvt(postMevt);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}

					GraphicalEntity geHit = evt._ge;
					// Without a node under the cursor, the connection point comes from the
					// preferences. It is the to-position when the second end is being placed and
					// the from-position otherwise.
					int iCtrlPt = (_endPt == 1 ? _epp._iToPos : _epp._iFromPos);
					
					// Make sure that you are over the correct node.
					while(geHit != null && !(geHit instanceof GraphicalNode) && !(geHit instanceof GraphicalConceptMap))
						geHit = evt._cmapComp.getNextEntityAt(evt._mevt.getPoint(), geHit);

					GraphicalEntity geTarget = geHit;
					if(geTarget instanceof GraphicalNode)
						iCtrlPt = evt._cmapComp.getClosestCtrlPoint((GraphicalNode)geTarget, lclPt, (_endPt == 1 ? _epp._iToPos : _epp._iFromPos));

					GraphicalConnection mod_gc = null;
					int iAddLP = 1;
					if(_currentGe instanceof GraphicalConnection)
					{
						mod_gc = (GraphicalConnection)_currentGe;
						GraphicalNode gn1 = mod_gc.getFirstGraphicalNodeRef();
						GraphicalNode gn2 = mod_gc.getSecondGraphicalNodeRef();
						int iNC1 = mod_gc.getFirstNodeConnectionPointPos();
						int iNC2 = mod_gc.getSecondNodeConnectionPointPos();
						boolean bHandledDisconnect = false;
						CMapModifyConnectionCtrlPtLocationEvt evtSave = null;

						// Dropping the moved end back on the node it already uses changes only its
						// connection point. An update with _x and _y of -1 is posted when the
						// point differs, and the mode ends without rebuilding the connection.
						// _ctrlPt 0 addresses the first end and 1 the second.
						if((geTarget instanceof GraphicalNode) && evt._cmapComp == _currentCMC)
						{
							if(_endPt == 0 && gn1 == geTarget)
							{
								if(iNC1 != iCtrlPt)
								{
									evtSave = new CMapModifyConnectionCtrlPtLocationEvt(_thisMod);
									evtSave._cmapComp = postMevt._cmapComp;
									evtSave._ge = mod_gc;
									evtSave._NodeConnectionPt = iCtrlPt;
									evtSave._x = -1;
									evtSave._y = -1;
									evtSave._ctrlPt = 0;
								}
								bHandledDisconnect = true;
							}
							else
							if(_endPt == 1 && gn2 == geTarget)
							{
								if(iNC2 != iCtrlPt)
								{
									evtSave = new CMapModifyConnectionCtrlPtLocationEvt(_thisMod);
									evtSave._cmapComp = postMevt._cmapComp;
									evtSave._ge = mod_gc;
									evtSave._NodeConnectionPt = iCtrlPt;
									evtSave._x = -1;
									evtSave._y = -1;
									evtSave._ctrlPt = 1;
								}
								bHandledDisconnect = true;
							}
						}
						if(bHandledDisconnect)
						{
							if(evtSave != null)
							{
								try
								{
									_core.postModuleEvt(evtSave);
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}
							}

							_currentGe = null;
							_currentCMC = null;
							_currentCMCInFocus = null;
							_lastViewPos = null;
							_EditMode = 0;
							return;
						}
						// Otherwise the fixed end becomes the start node. The code below builds a
						// replacement connection from it to the new target and deletes mod_gc
						// afterwards.
						if(_endPt == 0)
							_currentGe = gn2;
						else
							_currentGe = gn1;
					}
					else
						_endPt = 1;

					// A new connection always moves its second end, since _endPt is forced to 1
					// just above. If the start is not a node, it is recovered from the component's
					// new-connection info. If that also fails, the connection is rejected below.
					if(_currentGe == null || !(_currentGe instanceof GraphicalNode))
					{
						System.out.println("***>>> HEY I'm Making a connection here and _currentGe is not pointing to a NODE.");
						System.out.println("***>>>      _currentGe = " + (_currentGe == null ? "NULL" : _currentGe.getClass().getName()));
						_currentGe = null;
						if(_currentCMC != null)
						{
							GraphicalConnection gcNew = _currentCMC.getNewConnectionInfo();
							if(gcNew != null)
							{
								_currentGe = gcNew.getFirstGraphicalNodeRef();
							}
						}
					}
					boolean bValid = true;
					if(_currentGe == null)
					{
						System.out.println("***>>>");
						System.out.println("***>>> Error the starting node of the new connection was lost.");
						System.out.println("***>>> Why?  I do not know yet.");
						System.out.println("***>>>");
						((CMapStopNewConnectionEvt)postMevt)._iReason = 0;
						bValid = false;
						System.out.println("***>>>");
						System.out.println("***>>> unusable 1");
						System.out.println("***>>>");
					}
					// && binds tighter than ||. The connection is rejected when the target is the
					// start node, or when modifiers are held without shift.
					if(_currentGe == geTarget || SysUtils.anyModifiers(evt._mevt) && !evt._mevt.isShiftDown())
					{
						((CMapStopNewConnectionEvt)postMevt)._iReason = 0;
						bValid = false;
						System.out.println("***>>>");
						System.out.println("***>>> unusable 2");
						System.out.println("***>>>");
					}
					// A linking phrase is accepted as a target only from a concept, unless shift
					// plus control or meta is held without alt. This rejection uses _iReason 1.
					// The candidate highlight in the moved branch below follows the same key rule.
					if(!(_currentGe instanceof GraphicalConcept) && geTarget instanceof GraphicalLinkingPhrase)
					{
						if(	!evt._mevt.isShiftDown() ||
							(!evt._mevt.isControlDown() && !evt._mevt.isMetaDown()) ||
							evt._mevt.isAltDown()
						  )
						{
							System.out.println("***>>>");
							System.out.println("***>>> unusable 3");
							System.out.println("***>>>");
							((CMapStopNewConnectionEvt)postMevt)._iReason = 1;
							bValid = false;
						}
					}
					if(bValid == false)
					{
						_currentGe = null;
						_currentCMC = null;
						_currentCMCInFocus = null;
						_lastViewPos = null;
						_EditMode = 0;
						return;
					}
					CMapEntityEvt postMevt1;
					CMapEntityEvt postMevt2;
					ObjectId actionId = new ObjectId();
					
					// test for a link between two maps
					if(evt._cmapComp != _currentCMC)
					{
						// Linking to a node in another map creates two shortcut nodes. One is a
						// copy of the start node placed in the target map, pointing back to the
						// first map. The other is a copy of the target placed in the first map,
						// pointing to the second. The target map side is wired here. The rest of
						// the method then connects the start node to the copied target inside the
						// first map. Linking phrases at either end are refused.
						System.out.println("***>>>");
						System.out.println("***>>>  Trying to connect to a node in another map!");
						System.out.println("***>>>");
						if((_currentGe instanceof GraphicalLinkingPhrase) ||
						   (geTarget instanceof GraphicalLinkingPhrase)
						  )
						{
							System.out.println("***>>> Not sure how to handle this yet. (LF -> C or C -> LF in other map)");
							_currentGe = null;
							_currentCMC = null;
							_currentCMCInFocus = null;
							_lastViewPos = null;
							_EditMode = 0;
							return;
						}
						boolean bContinue = false;
						try
						{
							// Both maps must report SAVED_ONCE as absent or 1. A missing
							// ResourceInfo throws here and counts as not saved.
							Integer iT1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getTrans("SAVED_ONCE");
							Integer iT2 = (Integer)evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getTrans("SAVED_ONCE");
							
							if((iT1 == null || iT1.intValue() == 1) && (iT2 == null || iT2.intValue() == 1))
							{
								bContinue = true;
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							bContinue = false;
						}
						if(bContinue == false)
						{
							System.out.println("***>>>");
							System.out.println("***>>> Both maps need to be saved before you can make the link.");
							System.out.println("***>>>");
							CoreOptionPane.showMessage(evt._cmapComp.getContainingCoreWnd(), _i18N.getString("SaveMapsFirst_Dialog_Title"), _i18N.getString("SaveMapsFirst_Dialog_Text"), 0);
							_currentGe = null;
							_currentCMC = null;
							_currentCMCInFocus = null;
							_lastViewPos = null;
							_EditMode = 0;
							return;
						}
						
						ResourceInfo ri1 = _currentCMC.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
						ResourceReference rr1 = new ResourceReference(ri1.getCachedServerId(), ri1.getCachedProjectId(), ri1.getResourceId());
						ResourceLink rl1 = new ResourceLink();
						
						rl1.setResourceReferenceRef(rr1);
						rl1.setResourceDescription(ri1.getResourceDescription());
						rl1.setResourceName(ri1.getResourceName());
						rl1.setCachedResourceMIMEType(ri1.getResourceMIMETypeRef());
						rl1.setCachedResourceName(ri1.getResourceName());

						ResourceInfo ri2 = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
						ResourceReference rr2 = new ResourceReference(ri2.getCachedServerId(), ri2.getCachedProjectId(), ri2.getResourceId());
						ResourceLink rl2 = new ResourceLink();

						rl2.setResourceReferenceRef(rr2);
						rl2.setResourceDescription(ri2.getResourceDescription());
						rl2.setResourceName(ri2.getResourceName());
						rl2.setCachedResourceMIMEType(ri2.getResourceMIMETypeRef());
						rl2.setCachedResourceName(ri2.getResourceName());

						// Positions are compared in screen coordinates because the two nodes live
						// in different components.
						Point lclPtG1 = new Point(((GraphicalNode)_currentGe).getX(), ((GraphicalNode)_currentGe).getY());
						Point lclPtS1 = _currentCMC.MapToComponent(lclPtG1);
						SwingUtilities.convertPointToScreen(lclPtS1, _currentCMC);
						Point lclPtC2;
						Point lclPtS2;

						double dSlope;
						if(!(geTarget instanceof GraphicalNode))
						{
							geTarget = createGraphicalConcept(evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), lclPt, actionId);
							lclPtC2 = lclPt;
						}
						else
						{	
							lclPt.x = ((GraphicalNode)geTarget).getX();
							lclPt.y = ((GraphicalNode)geTarget).getY();
							lclPtC2 = lclPt;
						}
						lclPtS2 = evt._cmapComp.MapToComponent(lclPtC2);
						SwingUtilities.convertPointToScreen(lclPtS2, evt._cmapComp);
						// place each shortcut about 200 pixels beyond the other node along the line between them
						dSlope = Math.atan2((double)(lclPtS2.y - lclPtS1.y), (double)(lclPtS2.x - lclPtS1.x));
						double dSlope1 = Math.atan2((double)(lclPtS1.y - lclPtS2.y), (double)(lclPtS1.x - lclPtS2.x));
						double dY1 = 200.0;
						
						// (int) truncates toward zero, so the + 0.5 rounds only positive offsets.
						// Example: S1 (100,100) and S2 (500,100) give dSlope 0 and dSlope1 π. The
						// start's copy is offset by 200 * cos(π) + 0.5 = -199.5, stored as -199,
						// while the target's copy is offset by +200.
						lclPtC2.x = lclPtC2.x + (int)(dY1 * Math.cos(dSlope1) + 0.5);
						lclPtC2.y = lclPtC2.y + (int)(dY1 * Math.sin(dSlope1) + 0.5);

						lclPtG1.x = lclPtG1.x + (int)(dY1 * Math.cos(dSlope) + 0.5);
						lclPtG1.y = lclPtG1.y + (int)(dY1 * Math.sin(dSlope) + 0.5);
				
						// _positionalClue stores the id of the node each shortcut copies.
						rl1.put("_positionalClue", _currentGe.getEntityRef().getId());
						rl2.put("_positionalClue", geTarget.getEntityRef().getId());

						GraphicalNode gnNew1;
						try
						{
							Node n1;
							Rectangle r;

							// The copy drops its big node children and has its graphical
							// representation moved to the other map before the shortcut is
							// attached. If any step throws, a plain concept is created instead,
							// with the node's label or else the default text.
							n1 = (Node)_currentGe.getEntityRef().copyForGUICutCopyPaste(null);
							n1.removeAllNodesFromBigNode();
							n1.replaceGraphicalRep(_currentCMC.getGraphicalConceptMapRef().getId(), evt._cmapComp.getGraphicalConceptMapRef());
							n1.setShortCut(rl1);
							gnNew1 = (GraphicalNode)n1.getSelectedGraphicalRepRef();
							r = gnNew1.getBounds(_currentCMC.getDrawingContext());

							// Keeps x - width/2 from going below 0: a node 80 wide aimed at x 30
							// is placed at 40. The same rule applies to y.
							gnNew1.setX((lclPtC2.x - (1.0 * r.width)/2.0 < 0 ? (r.width)/2 : lclPtC2.x));
							gnNew1.setY((lclPtC2.y - (1.0 * r.height)/2.0 < 0 ? (r.height)/2 : lclPtC2.y));

							postMevt1 = new CMapAddConceptEvt(_thisMod);
							postMevt1._actionId = actionId;
							postMevt1._ge = gnNew1;
							postMevt1._cmapComp = evt._cmapComp;
							_core.postModuleEvt(postMevt1);
						}
						catch(Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
							try
							{
								gnNew1 = createGraphicalConcept(evt._cmapComp, ((GraphicalNode)_currentGe).getNodeLabel(), lclPtC2, actionId);
							}
							catch(Exception exx)
							{
								exx.printStackTrace();
								gnNew1 = createGraphicalConcept(evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), lclPtC2, actionId);
							}
						}
						// Shift inverts the preference here. A linking phrase is inserted when
						// _bDoNotAddLinkingPhrases and shift agree, that is, both set or both
						// clear.
						if(_epp._bDoNotAddLinkingPhrases && evt._mevt.isShiftDown() ||
						   !_epp._bDoNotAddLinkingPhrases && !evt._mevt.isShiftDown())
						{
							Point pt1 = new Point(0, 0);
							try
							{
								Point2D pt = CoreGraphicsUtils.getMidPoint(new Point(gnNew1.getX(), gnNew1.getY()), new Point(((GraphicalNode)geTarget).getX(), ((GraphicalNode)geTarget).getY()));
								pt1.x = (int)pt.getX();
								pt1.y = (int)pt.getY();
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
							GraphicalNode ge = createGraphicalLinkingPhrase(evt._cmapComp, _i18N.getString("Default_New_LinkingPhrase_Text"), pt1, actionId);
							createGraphicalConnection(evt._cmapComp , gnNew1, ge, actionId);
							// After a phrase is inserted, the final connection runs from the
							// phrase to the target.
							gnNew1 = ge;
						}

						createGraphicalConnection(evt._cmapComp , gnNew1, _epp._iFromPos.intValue(), (GraphicalNode)geTarget, iCtrlPt, actionId);

						GraphicalNode gnNew2;
						try
						{
							Node n1;
							Rectangle r;

							n1 = (Node)geTarget.getEntityRef().copyForGUICutCopyPaste(null);
							// clear the BigNode hierarchy
							n1.removeAllNodesFromBigNode();
							// move the graphical representation over to the first map
							n1.replaceGraphicalRep(evt._cmapComp.getGraphicalConceptMapRef().getId(), _currentCMC.getGraphicalConceptMapRef());
							n1.setShortCut(rl2);
							gnNew2 = (GraphicalNode)n1.getSelectedGraphicalRepRef();
							r = gnNew2.getBounds(_currentCMC.getDrawingContext());
							gnNew2.setX((lclPtG1.x - (1.0 * r.width)/2.0 < 0 ? (r.width)/2 : lclPtG1.x));
							gnNew2.setY((lclPtG1.y - (1.0 * r.height)/2.0 < 0 ? (r.height)/2 : lclPtG1.y));
							postMevt2 = new CMapAddConceptEvt(_thisMod);
							postMevt2._actionId = actionId;
							postMevt2._ge = gnNew2;
							postMevt2._cmapComp = _currentCMC; // put this one in the first map
							_core.postModuleEvt(postMevt2);
						}
						catch(Exception exxx)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							exxx.printStackTrace();
							try
							{
								gnNew2 = createGraphicalConcept(evt._cmapComp, ((GraphicalNode)_currentGe).getNodeLabel(), lclPtC2, actionId);
							}
							catch(Exception exx)
							{
								exx.printStackTrace();
								gnNew2 = createGraphicalConcept(evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), lclPtC2, actionId);
							}
						}
						geTarget = gnNew2;          // the shortcut in the first map becomes the target
						lclPt = lclPtG1;
					} // end of if(evt._cmapComp != _currentCMC)
					GraphicalEntity geNew = _currentGe;
					// An expanded big node that already contains the start node is not a valid
					// end. Such a drop, like a drop on the map background, creates a new node at
					// the cursor, inside the big node in the first case.
					boolean bInBigNode = geTarget instanceof GraphicalNode && ((GraphicalNode)geTarget).isExpanded() && ((GraphicalNode)geTarget).getNodeRef().containsNodeInBigNode(_currentGe.getEntityRef().getId());

					if(!(geTarget instanceof GraphicalNode) || bInBigNode)
					{
						// Shift plus control or meta without alt makes the new node a linking
						// phrase; otherwise it is a concept.
						if(evt._mevt.isShiftDown() && (evt._mevt.isControlDown() || evt._mevt.isMetaDown()) && !evt._mevt.isAltDown())
						{
							geNew = createGraphicalLinkingPhrase(_currentCMC, _i18N.getString("Default_New_LinkingPhrase_Text"), lclPt, actionId);
						}
						else
							geNew = createGraphicalConcept(_currentCMC, _i18N.getString("Default_New_Concept_Text"), lclPt, actionId);

						if(bInBigNode)
						{
							CMapAddNodeToBigNodeEvt evtb = new CMapAddNodeToBigNodeEvt(_thisMod);
							evtb._actionId = actionId;
							evtb._cmapComp = _currentCMC;
							evtb._ge = geNew;
							evtb._geBigNode = (GraphicalNode)geTarget;
							try
							{
								_core.postModuleEvt(evtb);
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
                            }
						}
						geTarget = geNew;
					}

					GraphicalLinkingPhrase glp = null;
					
					boolean bAdd = true;

					// Here any modifier inverts the preference, not only shift as in the cross-map
					// branch. A phrase is added between two concepts when the preference is true
					// and a modifier is held, or when it is false and none is held.
					if(_epp._bDoNotAddLinkingPhrases.booleanValue() == true && SysUtils.anyModifiers(evt._mevt))
						bAdd = true;
					else
					if(_epp._bDoNotAddLinkingPhrases.booleanValue() == false && !SysUtils.anyModifiers(evt._mevt))
						bAdd = true;
					else
						bAdd = false;
					
					if((_currentGe instanceof GraphicalConcept) &&
					   (geTarget   instanceof GraphicalConcept) &&
					   bAdd
					  )
					{
						Point pt1 = new Point(0, 0);
						iAddLP = 0;
						try
						{
							Point2D pt = CoreGraphicsUtils.getMidPoint(new Point(((GraphicalNode)_currentGe).getX(), ((GraphicalNode)_currentGe).getY()), new Point(((GraphicalNode)geTarget).getX(), ((GraphicalNode)geTarget).getY()));
							pt1.x = (int)pt.getX();
							pt1.y = (int)pt.getY();
						}
						catch(Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}
						glp = createGraphicalLinkingPhrase(_currentCMC, _i18N.getString("Default_New_LinkingPhrase_Text"), pt1, actionId);
						// When both concepts sit in the same big node, the new phrase joins it
						// too. A failed lookup of that big node's representation leaves the phrase
						// outside.
						if(((GraphicalNode)_currentGe).getNodeRef().getParentBigNodeRef() != null &&
						   ((GraphicalNode)_currentGe).getNodeRef().getParentBigNodeRef() == ((GraphicalNode)geTarget).getNodeRef().getParentBigNodeRef())
						{
							GraphicalNode gnBB = null;

							try
							{
								gnBB = (GraphicalNode)((GraphicalNode)geTarget).getNodeRef().getParentBigNodeRef().getGraphicalRepRef(_currentCMC.getGraphicalConceptMapRef().getId());
							}
							catch(Exception ex2)
							{
							}
							if(gnBB != null)
							{
								CMapAddNodeToBigNodeEvt evtb = new CMapAddNodeToBigNodeEvt(_thisMod);
								evtb._actionId = actionId;
								evtb._cmapComp = _currentCMC;
								evtb._ge = glp;
								evtb._geBigNode = gnBB;
								try
								{
									_core.postModuleEvt(evtb);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
							}
						}
						// _endPt decides direction. With 0 the moved end is the first, so the
						// phrase leads into the start node. With 1 the start node leads into the
						// phrase.
						if(_endPt == 0)
							createGraphicalConnection(_currentCMC , glp, (GraphicalNode)_currentGe, actionId);
						else
							createGraphicalConnection(_currentCMC , (GraphicalNode)_currentGe, glp, actionId);
						geNew = glp;
						_currentGe = glp;
					}
					// A new connection, or one that now passes through a phrase, is created
					// plainly. Otherwise the replacement for mod_gc keeps the connection point of
					// its unchanged end.
					if(mod_gc == null || iAddLP == 0)
					{
						if(_endPt == 0)
							createGraphicalConnection(_currentCMC , (GraphicalNode)geTarget, iCtrlPt, (GraphicalNode)_currentGe, 0, actionId);
						else
							createGraphicalConnection(_currentCMC , (GraphicalNode)_currentGe, _epp._iFromPos.intValue(), (GraphicalNode)geTarget, iCtrlPt, actionId);
					}
					else
					{
						if(_endPt == 0)
							createGraphicalConnection(_currentCMC , mod_gc, (GraphicalNode)geTarget, iCtrlPt, (GraphicalNode)_currentGe, mod_gc.getSecondNodeConnectionPointPos(), actionId);
						else
							createGraphicalConnection(_currentCMC , mod_gc, (GraphicalNode)_currentGe, mod_gc.getFirstNodeConnectionPointPos(), (GraphicalNode)geTarget, iCtrlPt, actionId);
					}

					// The old connection is deleted only after its replacement exists. The
					// creations and this delete share actionId.
					if(mod_gc != null)
					{
						CMapDeleteEntityEvt evtd = new CMapDeleteEntityEvt(_thisMod);
						evtd._actionId = actionId;
						evtd._cmapComp = _currentCMC;
						evtd._ge = mod_gc;
						try
						{
							_core.postModuleEvt(evtd);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
					// The new node or phrase ends up as the only selection.
					postMevt1 = new CMapDeselectAllEntitiesEvt(_thisMod);
					postMevt1._cmapComp = _currentCMC;
					try
					{
						_core.postModuleEvt(postMevt1);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}

					// select the new node
					_currentGe = geNew;
					if(_currentGe instanceof GraphicalConcept)
						postMevt2 = new CMapSelectConceptEvt(_thisMod);
					else
						postMevt2 = new CMapSelectLinkingPhraseEvt(_thisMod);

					postMevt2._ge = _currentGe;
					postMevt2._cmapComp = _currentCMC;
					try
					{
						_core.postModuleEvt(postMevt2);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
					_EditMode = 0;
				}
				else
				if((evt instanceof CMapMouseMovedEvt) || (evt instanceof CMapMouseDraggedEvt))
				{
					// The rubber band may move into another map. Switching maps clears
					// _lastViewPos, so the old viewport position is never compared with the new
					// map's.
					if(_currentCMCInFocus != evt._cmapComp)
					{
						_currentCMCInFocus = evt._cmapComp;
						_lastViewPos = null;
					}
					
					Point oldVP     = _lastViewPos;
					Point viewDelta = getMouseDelta(evt._mevt.getPoint());

					// The previous candidate highlight is cleared. All of it goes when several
					// entities are selected. A single one goes when it is not the hovered entity,
					// or when it is the start node.
					Enumeration enu1 = evt._cmapComp.getSelectedGraphicalEntitys();
					GraphicalEntity tmp = null;
					postMevt = null;
					if(enu1.hasMoreElements())
					{
						tmp = (GraphicalEntity)enu1.nextElement();
						if(enu1.hasMoreElements())
						{
							tmp = null;
							postMevt = new CMapDeselectAllEntitiesEvt(_thisMod);
						}
						else
						if(tmp != evt._ge || tmp == _currentGe)
							postMevt = new CMapDeselectEntityEvt(_thisMod);
					}
					if(postMevt != null)
					{
						postMevt._cmapComp = evt._cmapComp;
						postMevt._ge = tmp;
						try
						{
							_core.postModuleEvt(postMevt);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
					CMapEntityEvt evtm = null;
					// Hovered nodes other than the start are highlighted as candidates under the
					// same linking-phrase rule used on release. The rubber band end snaps to the
					// node's closest connection point.
					if(evt._ge instanceof GraphicalNode && evt._ge != _currentGe)
					{
						if(evt._ge != tmp)
						{
							if(evt._ge instanceof GraphicalConcept)
								evtm = new CMapSelectConceptEvt(_thisMod);
							else
							if(_currentGe instanceof GraphicalConnection ||
									(evt._cmapComp == _currentCMC &&
									 (_currentGe instanceof GraphicalConcept ||
									  (evt._ge instanceof GraphicalLinkingPhrase &&
									   evt._mevt.isShiftDown() &&
									   (evt._mevt.isControlDown() ||
										evt._mevt.isMetaDown()) &&
									   !evt._mevt.isAltDown())
									 )
									)
							  )
							{
								evtm = new CMapSelectLinkingPhraseEvt(_thisMod);
							}
						}
						int iCtrlPt = evt._cmapComp.getClosestCtrlPoint((GraphicalNode)evt._ge, lclPt, (_endPt == 1 ? _epp._iToPos : _epp._iFromPos));
						lclPt = ((GraphicalNode)evt._ge).getConnectionPoint(evt._cmapComp.getDrawingContext(), iCtrlPt);
					}
					// Updates are posted only for a non-zero delta. The drag thread starts when
					// the viewport position changed, as it does in modes 5, 8, 11 and 12.
					if(viewDelta.x != 0 || viewDelta.y != 0)
					{
						CMapUpdateNewConnectionEvt postMevt1 = new CMapUpdateNewConnectionEvt(_thisMod);
						postMevt1._ge = _currentGe;
						postMevt1._cmapComp = evt._cmapComp;
						postMevt1._pt = lclPt;
						try
						{
							_core.postModuleEvt(postMevt1);
						}
						catch(Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}

						if(oldVP != null && (oldVP != _lastViewPos))	// Were we scrolling
						{
							_dragThread.start(postMevt1, viewDelta);
						}
					}
					if(evtm != null)
					{
						evtm._cmapComp = evt._cmapComp;
						evtm._ge = evt._ge;
						try
						{
							_core.postModuleEvt(evtm);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				} 
			}
			break;

			case 8:	// dragging a control point
			{
				_dragThread.stop();
				if(evt instanceof CMapMouseReleasedEvt)
				{
					CMapDroppedConnectionCtrlPointEvt evte;
					evte = new CMapDroppedConnectionCtrlPointEvt(_thisMod);
					evte._ge = _currentGe;
					evte._ctrlPt = _ctrlPt;
					evte._x = lclPt.x;
					evte._y = lclPt.y;
					// The drop target of a control point is always the map itself.
					evte._geDropTarget = _currentCMC.getGraphicalConceptMapRef();
					evte._mevt = evt._mevt;
					evte._cmapComp = _currentCMC;
					try
					{
						_core.postModuleEvt(evte);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					_EditMode = 0;
				}
				else
				{
					// Moves over another component are ignored. _x and _y are absolute map
					// positions, not deltas.
					if(_currentCMC == evt._cmapComp)
					{
						Point oldVP = _lastViewPos;
						Point pt1 = getMouseDelta(evt._mevt.getPoint());
						
						if(pt1.x != 0 || pt1.y != 0)
						{
							CMapModifyEntityCtrlPtLocationEvt postMevt1;
							{
								if(_currentGe instanceof GraphicalConnection)
									postMevt1 = new CMapModifyConnectionCtrlPtLocationEvt(_thisMod);
								else
									postMevt1 = new CMapModifyEntityCtrlPtLocationEvt(_thisMod);

								postMevt1._actionId = CMapEvt.ignoreActionId;
								postMevt1._ctrlPt = _ctrlPt;
								postMevt1._ge = _currentGe;
								postMevt1._cmapComp = _currentCMC;
								postMevt1._x = lclPt.x;
								postMevt1._y = lclPt.y;
								try
								{
									_core.postModuleEvt(postMevt1);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
							}
							if(oldVP != null && (oldVP != _lastViewPos))	// Were we scrolling
							{
								_dragThread.start(postMevt1, pt1);
							}
						}
					}
				}
			}
			break;

			case 9:
			case 10:
				// Any event returns modes 9 and 10 to idle.
				_EditMode = 0;
			break;

			case 11:	// drag selection
			case 12:	// lasso selection
			{
				_dragThread.stop();
				if(evt instanceof CMapMouseReleasedEvt)
				{
					CMapEvt evts = null;
					if(_EditMode == 12)
					{
						evts = new CMapStopLassoSelectEvt(_thisMod);
						evts._cmapComp = _currentCMC;
						((CMapStopLassoSelectEvt)evts)._x = lclPt.x;
						((CMapStopLassoSelectEvt)evts)._y = lclPt.y;
						_bLassoSelect = false;
						// the lasso is used once: the Edit menu's tick follows the mode
						try
						{
							_currentCMC.getContainingCoreWnd().setMenuItemState(_thisMod, "Edit/LassoSelection", false);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
					else
					{
						evts = new CMapStopDragSelectEvt(_thisMod);
						evts._cmapComp = _currentCMC;
						((CMapStopDragSelectEvt)evts)._x = lclPt.x;
						((CMapStopDragSelectEvt)evts)._y = lclPt.y;
					}

					try
					{
						_core.postModuleEvt(evts);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
					_EditMode = 0;
					_currentCMC = null;
					_currentCMCInFocus = null;
					_currentGe = null;
				}
				else
				{	// we are in a drag selection mode
					// Only non-zero deltas on the same component update the selection rectangle.
					if(_currentCMC == evt._cmapComp)
					{
						Point oldVP = _lastViewPos;
						Point pt1 = getMouseDelta(evt._mevt.getPoint());
						
						if(pt1.x != 0 || pt1.y != 0)
						{
							CMapEvt postMevt1;
							{
								if(_EditMode == 12)
								{
									postMevt1 = new CMapUpdateLassoSelectEvt(_thisMod);
									postMevt1._cmapComp = _currentCMC;
									((CMapUpdateLassoSelectEvt)postMevt1)._x = lclPt.x;
									((CMapUpdateLassoSelectEvt)postMevt1)._y = lclPt.y;
								}
								else
								{
									postMevt1 = new CMapUpdateDragSelectEvt(_thisMod);
									postMevt1._cmapComp = _currentCMC;
									((CMapUpdateDragSelectEvt)postMevt1)._x = lclPt.x;
									((CMapUpdateDragSelectEvt)postMevt1)._y = lclPt.y;
								}
								try
								{
									_core.postModuleEvt(postMevt1);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
							}
							if(oldVP != null && (oldVP != _lastViewPos))	// Were we scrolling
							{
								_dragThread.start(postMevt1, pt1);
							}
						}
					}
				}
			}
			break;

			case 13:	// repositioning the background image
			{
				// Only events from the map being repositioned are handled here. Presses and clicks
				// from another map end the mode in the check at the top.
				if(_currentCMC == evt._cmapComp)
				{
					Rectangle2D.Double r2d = null;
					try
					{
						r2d      = _currentCMC.getGraphicalConceptMapRef().getBackgroundImageBounds2D(_currentCMC.getDrawingContext());
					}
					catch(Exception ex)
					{
						_currentGe = null;
						_currentCMC = null;
						_EditMode = 0;
						return;
					}
					
					// Null bounds ignore the event and leave mode 13 active. An exception while
					// reading the bounds ends the mode.
					if(r2d == null)
						return;
					// A handle is iHandle map units deep. Below scale 1 the depth is divided by
					// the scale so the handle does not shrink on screen. At 0.5 it becomes 12; at
					// 0.7 it becomes 8, since the cast truncates 8.57. At scale 1 or above it
					// stays 6.
					int iHandle = 6;
					double dScale = 1;

					dScale = _currentCMC.getScaleFactor();
					if(dScale < 1.0)
						iHandle = (int)(((double)iHandle) / dScale);
					if(evt instanceof CMapMouseMovedEvt)
					{
						// Handles are hit-tested only while no press is tracked, so the handle
						// chosen before the press stays fixed for the whole drag.
						if(_lastMousePos == null)
						{
							_ctrlPt = -1;
							if(r2d.width > 0 && r2d.height > 0)
							{
								if(r2d.contains(lclPt))
								{
									_ctrlPt = 0;	// move
									if(_lastCursor != Cursor.HAND_CURSOR)
									{
										_currentCMC.setCursor(new Cursor(Cursor.HAND_CURSOR));
										_lastCursor = Cursor.HAND_CURSOR;
									}
								}
								else
								{
									// Background handles are numbered clockwise from the top-left:
									// 1 NW, 2 N, 3 NE, 4 E, 5 SE, 6 S, 7 SW, 8 W. 0 is a point
									// inside the image and -1 is no handle. The node control
									// points in the idle cursor switch start with 1 at N instead,
									// so the two numberings must not be mixed. Corner and side
									// bands lie just outside the bounds. Middle bands span
									// iHandle/2 either side of the edge centre: x 100, width 200
									// and iHandle 6 make the top handle 197 < x < 203, because
									// iHandle/2 is the integer 3.
									if(		lclPt.x < r2d.x &&
											lclPt.x > (r2d.x - iHandle))
									{
										if(lclPt.y < r2d.y &&
												lclPt.y > (r2d.y - iHandle))
										{
											_ctrlPt = 1;
											if(_lastCursor != Cursor.NW_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.NW_RESIZE_CURSOR));
												_lastCursor = Cursor.NW_RESIZE_CURSOR;
											}
										}
										else
										if(lclPt.y > (r2d.y + (r2d.height)/2.0 - iHandle/2) &&
												lclPt.y < (r2d.y + (r2d.height)/2.0 + iHandle/2))
										{
											_ctrlPt = 8;
											if(_lastCursor != Cursor.W_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
												_lastCursor = Cursor.W_RESIZE_CURSOR;
											}
										}
										else
										if(lclPt.y > (r2d.y + r2d.height) &&
												lclPt.y < (r2d.y + r2d.height + iHandle))
										{
											_ctrlPt = 7;
											if(_lastCursor != Cursor.SW_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.SW_RESIZE_CURSOR));
												_lastCursor = Cursor.SW_RESIZE_CURSOR;
											}
										}
									}
									else
									if(lclPt.x > (r2d.x + (r2d.width)/2.0 - iHandle/2) &&
											lclPt.x < (r2d.x + (r2d.width)/2.0 + iHandle/2))
									{
										if(lclPt.y < (r2d.y) &&
												lclPt.y > (r2d.y - iHandle))
										{
											_ctrlPt = 2;
											if(_lastCursor != Cursor.N_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
												_lastCursor = Cursor.N_RESIZE_CURSOR;
											}
										}
										else
										if(lclPt.y > (r2d.y + r2d.height) &&
												lclPt.y < (r2d.y + r2d.height + iHandle))
										{
											_ctrlPt = 6;
											if(_lastCursor != Cursor.S_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
												_lastCursor = Cursor.S_RESIZE_CURSOR;
											}
										}
									}
									else
									if(lclPt.x > (r2d.x + r2d.width) &&
											lclPt.x < (r2d.x + r2d.width + iHandle))
									{
										if(lclPt.y < (r2d.y) &&
												lclPt.y > (r2d.y - iHandle))
										{
											_ctrlPt = 3;
											if(_lastCursor != Cursor.NE_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.NE_RESIZE_CURSOR));
												_lastCursor = Cursor.NE_RESIZE_CURSOR;
											}
										}
										else
										if(lclPt.y > (r2d.y + (r2d.height)/2.0 - iHandle/2) &&
												lclPt.y < (r2d.y + (r2d.height)/2.0 + iHandle/2))
										{
											_ctrlPt = 4;
											if(_lastCursor != Cursor.E_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
												_lastCursor = Cursor.E_RESIZE_CURSOR;
											}
										}
										else
										if(lclPt.y > (r2d.y + r2d.height) &&
												lclPt.y < (r2d.y + r2d.height + iHandle))
										{
											_ctrlPt = 5;
											if(_lastCursor != Cursor.SE_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
												_lastCursor = Cursor.SE_RESIZE_CURSOR;
											}
										}
									}
								}
							}
							if(_ctrlPt == -1)
							{
								if(_lastCursor != Cursor.DEFAULT_CURSOR)
								{
									_currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
									_lastCursor = Cursor.DEFAULT_CURSOR;
								}
							}
						}
					}
					else
					if(SysUtils.isRightClick(evt._mevt))
					{
						_core.createPopup(_currentCMC.getContainingCoreWnd(), _currentCMC.getContainingCoreView(), "CMapWndRepositionBackgroundPopup", _currentCMC, evt._mevt.getX(), evt._mevt.getY());
					}
					else
					if(evt instanceof CMapMousePressedMiniBarEvt ||
					   (evt instanceof CMapMouseClickedEvt && evt._mevt.getClickCount() == 2))
					{
						// The mini bar supplies the command, and a double click counts as
						// "bg.change.accept". Any other command undoes the last entry of the map's
						// UNDO_ENTRIES instead of committing.
						String sOp = "bg.change.accept";
						
						if(evt instanceof CMapMousePressedMiniBarEvt)
							sOp = ((CMapMousePressedMiniBarEvt)evt)._command;
						
						try
						{
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						_currentCMC.bRepositioningBackground = false;
						_currentCMC.setJScrollPaneArrowKeysEnabled(true);
						if(_lastCursor != Cursor.DEFAULT_CURSOR)
						{
							_currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							_lastCursor = Cursor.DEFAULT_CURSOR;
						}
						if(sOp.equalsIgnoreCase("bg.change.accept"))
						{	// post an add bitmap change event
							CMapAddStylesEvt evtip;

							evtip = new CMapAddStylesEvt();
							evtip._ge = _currentCMC.getGraphicalConceptMapRef();
							evtip._cmapComp = _currentCMC;
							evtip._bModifyDefault = false;
							evtip._actionId = _actionId;

							evtip._styles = new StyleSheet();
							Integer x_1, y_1, x_2, y_2;
							x_1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
							int ix_1 = (x_1 != null ? x_1.intValue() : 0);
							y_1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
							int iy_1 = (y_1 != null ? y_1.intValue() : 0);
							x_2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x2");
							// Here a missing second corner defaults to the image's current far
							// edge. The leave-map path at the top of this method uses 100 instead.
							int ix_2 = (x_2 != null ? x_2.intValue() : (int)(r2d.x + r2d.width));
							y_2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y2");
							int iy_2 = (y_2 != null ? y_2.intValue() : (int)(r2d.y + r2d.height));
							evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(ix_1));
							evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(iy_1));
							evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(ix_2));
							evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(iy_2));
							try
							{
								_core.postModuleEvt(evtip);
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
						}
						else
						{
							{
								Vector v;

								v = (Vector)_currentCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
								if(v != null && !v.isEmpty())
								{
									handleUndoRedoLastAction(_currentCMC.getContainingCoreWnd(), _currentCMC, v, "Edit/Undo", "UNDO_ACTION");
								}
							}

						}
						_currentGe = null;
						_currentCMC = null;
						_EditMode = 0;
					}
					else
					if(evt instanceof CMapMousePressedEvt)
					{
						// A press records a start point only over a handle or the image. Elsewhere
						// _lastMousePos stays null and the following drags do nothing.
						if(_ctrlPt != -1)
							_lastMousePos = evt._mevt.getPoint();
					}
					else
					if(evt instanceof CMapMouseReleasedEvt)
					{
						_lastMousePos = null;
					}
					else
					if(_lastMousePos != null && evt instanceof CMapMouseDraggedEvt)
					{
						// dx and dy are last position minus current position, and the move below
						// subtracts them. A drag to the right makes dx negative, so both corners
						// move right. Handles other than 0 ignore dx and dy and take the cursor's
						// map position directly.
						int dx = _lastMousePos.x - evt._mevt.getX();
						int dy = _lastMousePos.y - evt._mevt.getY();
						_lastMousePos = evt._mevt.getPoint();

						Point pt0  = new Point();
						Point pt00 = new Point();

						// A missing first corner falls back to 0,0. A missing second corner falls
						// back to the far edge of the image bounds.
						Integer x_1, y_1, x_2, y_2;
						x_1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
						pt0.x = (x_1 != null ? x_1.intValue() : 0);
						y_1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
						pt0.y = (y_1 != null ? y_1.intValue() : 0);
						x_2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x2");
						pt00.x = (x_2 != null ? x_2.intValue() : (int)(r2d.x + r2d.width));
						y_2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y2");
						pt00.y = (y_2 != null ? y_2.intValue() : (int)(r2d.y + r2d.height));

						switch(_ctrlPt)
						{
							case 0:
							{
								// move image to follow cursor
								Point omD = new Point(dx, dy);
								Point mD = _currentCMC.ComponentToMap(omD);
								pt0.x -= mD.x;
								pt0.y -= mD.y;
								pt00.x -= mD.x;
								pt00.y -= mD.y;
							}
							break;
							case 1:
								pt0.x = lclPt.x;
								pt0.y = lclPt.y;
								break;
							case 2:
								pt0.y = lclPt.y;
								break;
							case 3:
								pt0.y = lclPt.y;
								pt00.x = lclPt.x;
								break;
							case 4:
								pt00.x = lclPt.x;
								break;
							case 5:
								pt00.x = lclPt.x;
								pt00.y = lclPt.y;
								break;
							case 6:
								pt00.y = lclPt.y;
								break;
							case 7:
								pt0.x = lclPt.x;
								pt00.y = lclPt.y;
								break;
							case 8:
								pt0.x = lclPt.x;
								break;
						}
						// After a resize handle is dragged past the opposite side, the corners are
						// swapped. pt0 stays the top-left corner, pt00 stays the bottom-right, and
						// _ctrlPt is renamed to the handle now under the cursor. Example: pt0
						// (100,100), pt00 (200,200), and handle 5 dragged to (50,50) gives pt00
						// (50,50). Both iW and iH are then -50, so the corners become (50,50) and
						// (100,100) and the handle becomes 1. The next drag step keeps moving the
						// corner the cursor holds.
						if(_ctrlPt != 0)
						{
							// a handle dragged past the opposite side flips the rectangle
							int iW = pt00.x - pt0.x;
							int iH = pt00.y - pt0.y;
							if(iW < 0 && iH < 0)
							{
								int ix = pt0.x;

								int iy = pt0.y;
								pt0.x = pt00.x;
								pt0.y = pt00.y;
								pt00.x = ix;
								pt00.y = iy;
								switch(_ctrlPt)
								{
									case 1:
										_ctrlPt = 5;
										break;
									case 3:
										_ctrlPt = 7;
										break;
									case 5:
										_ctrlPt = 1;
										break;
									case 7:
										_ctrlPt = 3;
										break;
								}
							}
							else
							if(iW < 0)
							{
								// Only the width went negative. The x values swap and the handles
								// mirror left to right: 1 and 3, 5 and 7, 4 and 8. Handles 2 and 6
								// never change x and keep their numbers.
								int ix = pt0.x;
								pt0.x = pt00.x;
								pt00.x = ix;
								switch(_ctrlPt)
								{
									case 1:
										_ctrlPt = 3;
										break;
									case 3:
										_ctrlPt = 1;
										break;
									case 5:
										_ctrlPt = 7;
										break;
									case 7:
										_ctrlPt = 5;
										break;
									case 4:
										_ctrlPt = 8;
										break;
									case 8:
										_ctrlPt = 4;
										break;
								}
							}
							else
							if(iH < 0)
							{
								// Only the height went negative. The y values swap and the handles
								// mirror top to bottom: 1 and 7, 3 and 5, 2 and 6. Handles 4 and 8
								// keep their numbers.
								int iy = pt0.y;
								pt0.y = pt00.y;
								pt00.y = iy;
								switch(_ctrlPt)
								{
									case 1:
										_ctrlPt = 7;
										break;
									case 3:
										_ctrlPt = 5;
										break;
									case 5:
										_ctrlPt = 3;
										break;
									case 7:
										_ctrlPt = 1;
										break;
									case 6:
										_ctrlPt = 2;
										break;
									case 2:
										_ctrlPt = 6;
										break;
								}
							}
						}
					// post a temp bitmap change event
						CMapAddStylesEvt evtip;
						evtip = new CMapAddStylesEvt();
						evtip._ge = _currentCMC.getGraphicalConceptMapRef();
						evtip._cmapComp = _currentCMC;
						// Intermediate rectangles carry CMapEvt.ignoreActionId. Only the accept
						// path posts the final rectangle under _actionId.
						evtip._actionId = CMapEvt.ignoreActionId;
						evtip._bModifyDefault = false;

						evtip._styles = new StyleSheet();
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(pt0.x));
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(pt0.y));
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(pt00.x));
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(pt00.y));
						try
						{
							_core.postModuleEvt(evtip);
						}
						catch(Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}
					}
				}
			}
			break;

			default:
			break;
		}
	}
  
	/**
	 * getMouseDelta
	 *   - scrolls the window if the mouse is at the edge and drags an entity
	 * 
	 * @param mousePos
	 *            the position of the mouse in this window's coordinate system
	 * @return Point the distance the mouse moved since the last call
	 */
	public Point getMouseDelta(Point mousePos) {
		// get the difference between the last sent mouse position
		// and the current mouse position

		JScrollPane containingPane = null;
		JViewport viewPort = null;
		Rectangle viewRect = null;
		Rectangle innerRect = null;
		Point viewPortPos = null;

		// need to account for the case where the scrollbars have been
		// moved without the mouse moving
		if (_currentCMCInFocus != null) {
			containingPane = _currentCMCInFocus.getContainingScrollPane();
			if (containingPane != null) {
				// we need to get the view port's position
				viewPort = containingPane.getViewport();
				viewPortPos = viewPort.getViewPosition();
				if (_lastViewPos == null){
					_lastViewPos = viewPortPos; // probably first time through
				}

				viewRect = viewPort.getViewRect(); // view port relative coordinates
				// adjust last mouse pos for the amount that the view has
				// moved
				_lastMousePos.x += viewPortPos.x - _lastViewPos.x;
				_lastMousePos.y += viewPortPos.y - _lastViewPos.y;
				// the inner rect is for allowing the threaded callback
				// to continue scrolling even when the mouse moves out of the
				// window
				innerRect = new Rectangle(viewRect);
				innerRect.x += 20;
				innerRect.y += 20;
				innerRect.width -= 40;
				innerRect.height -= 40;
			}
		}
		Point result = new Point(mousePos.x - _lastMousePos.x, mousePos.y
				- _lastMousePos.y);

		_lastMousePosM1 = _lastMousePos;
		_lastMousePos = mousePos;

		// A delta is zeroed when the view moved since the last call, when the mouse is outside the
		// visible rect, or when it jumped more than 200 in either axis. _lastViewPos is then
		// updated so the next call measures against the new view.
		if (((viewPortPos != null) && ((viewPortPos.x != _lastViewPos.x) || (viewPortPos.y != _lastViewPos.y)))||
			((viewRect != null) && !(viewRect.contains(mousePos))) ||
			(result.x > 200) ||
			(result.x < -200) ||
			(result.y > 200) ||
			(result.y < -200)) {
			// for these conditions we set result to 0:
			// the view was scrolled, the mouse is outside the view,
			// or the mouse jumped too far since the last drag event
			result.x = 0;
			result.y = 0;
			_lastViewPos = viewPortPos;
		} else if (innerRect != null) {
			// check to see if we need to scroll
			if (!innerRect.contains(mousePos)) {
				result.x = 0;
				result.y = 0;
				// The scroll step is how far the mouse is past the inner edge, e.g. mouse x 395
				// with inner right edge 380 scrolls right by 15; the drag delta itself stays 0.
				if (mousePos.x < innerRect.x) {
					result.x = mousePos.x - innerRect.x;
				} else if (mousePos.x > (innerRect.x + innerRect.width)) {
					result.x = mousePos.x - innerRect.x - innerRect.width;
				}
				if (mousePos.y < innerRect.y) {
					result.y = mousePos.y - innerRect.y;
				} else if (mousePos.y > (innerRect.y + innerRect.height)) {
					result.y = mousePos.y - innerRect.y - innerRect.height;
				}

				// compute the new viewPort position
				viewPortPos.x += result.x;
				viewPortPos.y += result.y;
				// Only the left and top are clamped here; past the right or bottom the canvas is
				// grown below instead.
				if (viewPortPos.x < 0) {
					viewPortPos.x = 0;
				}
				if (viewPortPos.y < 0) {
					viewPortPos.y = 0;
				}
				// check to see if the view position actually changed
				if((viewPortPos.x != _lastViewPos.x) || (viewPortPos.y != _lastViewPos.y)){
					// tell the view to scroll
					viewPort.setViewPosition(new Point(viewPortPos));

					// modify last mouse position to account for the
					// auto scrolling
					_lastMousePos.x += viewPortPos.x - _lastViewPos.x;
					_lastMousePos.y += viewPortPos.y - _lastViewPos.y;
					_lastViewPos = viewPortPos;
					
					int newWidth = _currentCMCInFocus.getGraphicalConceptMapRef().getCanvasWidth();
					int newHeight = _currentCMCInFocus.getGraphicalConceptMapRef().getCanvasHeight();
					// The canvas grows in 500 pixel steps once the view passes its edge, e.g. view
					// x 700 plus width 400 minus 1 is 1099, more than 1000, so the width becomes
					// 1500.
					if(viewPortPos.x + viewRect.width - 1 > newWidth){
						try {
							// A locked canvas never grows; failures are printed and the drag goes
							// on.
							if (!_currentCMCInFocus.getGraphicalConceptMapRef().isCanvasSizeLocked()) {
								// grow to the right
								newWidth += 500;
								_currentCMCInFocus.getGraphicalConceptMapRef().setCanvasWidth(newWidth);
								_currentCMCInFocus.setSize(newWidth, newHeight);
								containingPane.revalidate();
							}	
						}
						catch (Exception xcp) {
							xcp.printStackTrace();
						}
					}
					if(viewPortPos.y + viewRect.height - 1> newHeight){
						try {
							if (!_currentCMCInFocus.getGraphicalConceptMapRef().isCanvasSizeLocked()) {
								// grow downwards
								newHeight += 500;
								_currentCMCInFocus.getGraphicalConceptMapRef().setCanvasHeight(newHeight);
								_currentCMCInFocus.setSize(newWidth, newHeight);
								containingPane.revalidate();
							}
						}
						catch (Exception xcp) {
							xcp.printStackTrace();
						}
					}	// if we changed the size of the canvas
				}// if the view position changed
			}// if the mouse is outside the inner rectangle
		}

		return result;
	}

	/**
	 * handleUndoRedoLastAction
	 *   - reposts the events of the last entry under a new action id
	 *     and removes the entry
	 * @param componentWindow
	 * @param cmapComp
	 * @param actionEntries
	 * @param menuItemName
	 * @param actionPrefix
	 */
	public void handleUndoRedoLastAction(CoreWnd componentWindow, CMapComponent cmapComp, Vector actionEntries, String menuItemName, String actionPrefix) {
		// Events carrying CMapEvt.ignoreActionId are left out of the undo history, so a fresh id
		// replaces it here.
		if (_kbMoveActionId.equals(CMapEvt.ignoreActionId)){
			_kbMoveActionId = new ObjectId();
		}
		// lastElement throws on an empty Vector, so actionEntries must hold at least one entry.
		Vector vEvts = (Vector)actionEntries.lastElement();
		if (vEvts != null) {
			if (!vEvts.isEmpty()) {

				// All replayed events share one id with this prefix. hndlCMapDSChangedEvt files
				// UNDO_ACTION ids into the redo list, and the shared id merges the resulting undo
				// events into one entry.
				ObjectId actionId = new ObjectId(actionPrefix + new ObjectId().toString());
				while (!vEvts.isEmpty()) {
					// Events are replayed newest first, the reverse of the order they were
					// recorded.
					CMapEvt cmapEvt = (CMapEvt) vEvts.lastElement();
					cmapEvt._actionId = actionId;
					try {
						// Each event is posted with one expected CMapChangedEvt reply before the
						// next one is taken.
						EventSynchronizer es = new EventSynchronizer(_core, _thisMod);
						es.addEventToPost(cmapEvt);
						es.addExpectedReplyEvent(new CMapChangedEvt());
						es.setExactReplyMatch(false);
						es.setNrExpectedReplies(1);
						es.setTimeout(-1);
						es.go(0L, 17);
					} catch (InvalidParameterXcp xcp) {
						xcp.printStackTrace();
					}
					// The event is removed even when posting failed, so the entry always ends up
					// empty.
					vEvts.remove(cmapEvt);
				}// while
				
				// When the last entry is gone the menu item is voted off.
				actionEntries.remove(vEvts);
				if (actionEntries.isEmpty()) {
					try {
						componentWindow.setMenuItemEnableVote(this, menuItemName, false);							
					}
					catch(Exception xcp) {
						xcp.printStackTrace();
					}
				}
			}
		}// if vEvts != null or 0
	}// handleUndoRedoLastAction
    
    /**
     * hndlCMapDSChangedEvt
     *   - updates the latest changes styles, the edit menu, the current edit
     *     operation and the undo/redo history
     */
    public void hndlCMapDSChangedEvt(CMapDSChangedEvt cmapDSChangedEvt) {

		// check for exceptions
		if (cmapDSChangedEvt._xcp != null) {
			return;
		}
		CoreWnd componentWindow = cmapDSChangedEvt._cmapComp.getContainingCoreWnd();
        if (cmapDSChangedEvt instanceof CMapEntityStylesModifiedEvt) {
        	StyleSheet latestChangesStyles = null;
        	CMapEntityStylesModifiedEvt sme = (CMapEntityStylesModifiedEvt) cmapDSChangedEvt;
        	if(_epp._bUseLatestChanges){
        		// make sure the map has a style sheet before asking for the latest changes
        		try {
	        		// A map without a style sheet gets a copy of the default entries, skipping
	        		// null values, and shares the default sheet's parent.
	        		if(sme._cmapComp.getGraphicalConceptMapRef().getStyleSheet() == null){
	        			StyleSheet sheet = new StyleSheet();
	        			Enumeration keys = _epp._defaultStyleSheet.getAllKeys();
	        			while(keys.hasMoreElements()){
	        				String key = (String)keys.nextElement();
	        				Object obj = _epp._defaultStyleSheet.get(key);
	                        if (obj != null) {
	                            sheet.put(key, obj);
	                        }
	        			}
	        			if(_epp._defaultStyleSheet.getParent() != null){
	        				sheet.setParent(_epp._defaultStyleSheet.getParent());
	        			}
	        			sme._cmapComp.getGraphicalConceptMapRef().setStyleSheet(sheet);
	        		}
	        		latestChangesStyles = sme._cmapComp.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
	            }
	            catch (Exception xcp) {
	                // Any failure leaves latestChangesStyles null, which skips both the recording
	                // and the background menu updates below.
	                latestChangesStyles = null;
	            }
        	}
        	// styles that are the latest changes themselves, undo/redo replays and
        	// styles that do not modify the defaults are not remembered as latest changes
        	boolean bUsingLatestChanges = true;
        	if(sme._styles == latestChangesStyles){
        		bUsingLatestChanges = false;
        	}
        	else if((sme._actionId != null)&&
  			  (sme._actionId.toString().startsWith("REDO_ACTION")||
  			  sme._actionId.toString().startsWith("UNDO_ACTION"))){
        		bUsingLatestChanges = false;
        	}
        	else if((sme._styles.getName() != null)&&
        			(sme._styles.getName() != "akljapsfioub;klvcxz9p8797q2oihnvzxc-9v78a-7s43")){
        		bUsingLatestChanges = false;
        	}

        	if(latestChangesStyles != null){
        		if (sme instanceof CMapEntityStylesAddedEvt) {
        			CMapEntityStylesAddedEvt ssae = (CMapEntityStylesAddedEvt) sme;
        			if(ssae._styles != null){
	        			for (Enumeration e1 = ssae._styles.getKeys(); e1.hasMoreElements();) {
	        				String key = (String)e1.nextElement();
	        				Object value = ssae._styles.get(key);
	        				if(value != null){
	        					// Map-level keys only change the background menu items and are
	        					// never recorded as latest changes.
	        					if (key.toLowerCase().indexOf("nlk.base.graphicalconceptmap") != -1) {
	    							// handle the graphical concept map stuff
	        	        			if((componentWindow != null) && key.equals("nlk.base.graphicalconceptmap.background.bitmap")){
	        	        				try {
		        	        				componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
		        							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
		        							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
		        							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
	        	        				}
	        	        				catch (Exception xcp) {
	        	        				}
	        	        			}
	        	        			// A draw mode of 1 reverses the menu state set by the bitmap
	        	        			// key.
	        	        			if(key.equals("nlk.base.graphicalconceptmap.background.bitmap.draw_mode")
	        	        					&& ((Integer)value).intValue() == 1){
	        	        				try {
	        	        					componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Add", true);
		        							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Change", false);
		        							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", false);
		        							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", false);
	        	        				}
	        	        				catch (Exception xcp) {
	        	        				}
	    		                	}
	    						}
	        					else if (((value instanceof ExtColor) && 
	        								(((ExtColor)value).isTransparent())) ||
	        							(key.toLowerCase().indexOf("graphicalconnection.line.style") != -1)||
	        							(key.toLowerCase().indexOf(".background.bitmap") != -1) ||
	        							( (key.equals("nlk.base.graphicalconnection.direction")) && (((Integer)value).intValue() != 6) && (((Integer)value).intValue() != 1) && (((Integer)value).intValue() != 5) && (((Integer)value).intValue() != 4) ) ||
	        							(!bUsingLatestChanges) ||
	        							(!sme._bModifyDefault)
	        						){
	        						// don't bother to add these values to the latest changes style sheet
	        					}
	        					else{
	        						// Only keys not excluded above are recorded: transparent
	        						// colors, line styles, background bitmaps, directions other
	        						// than 6, 1, 5 and 4, undo/redo replays and events not
	        						// modifying the default are skipped.
	        						latestChangesStyles.put(key, value);
	        					}
	        				}//null?
	        			}// for hash keys
        			}
        		}
        		else if (sme instanceof CMapEntityStylesRemovedEvt) {
        			CMapEntityStylesRemovedEvt srme = (CMapEntityStylesRemovedEvt) sme;
        			if(srme._styles != null){
	        			for (Enumeration e = srme._styles.getKeys(); e.hasMoreElements();) {
		    	    		String key = (String) e.nextElement();
							// Removals leave the latest changes under the same conditions, but the
							// background menu is updated in every case.
							if(bUsingLatestChanges && sme._bModifyDefault)
							{
								latestChangesStyles.remove(key);
							}
		    	    		// the background image was removed
		    	    		if((componentWindow != null) && key.equals("nlk.base.graphicalconceptmap.background.bitmap")){
		    	    			try {
	    	    					componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Add", true);
	    							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Change", false);
	    							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", false);
	    							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", false);
		    	    			}
		    	    			catch (Exception xcp) {
		    	    			}
	    	        		}
		        		}
        			}
        		} // else if styles removed event
        	}
        }


		// Deletions and merges change the selection, so the edit menu is recomputed.
		if ((cmapDSChangedEvt instanceof CMapEntityDeletedEvt) ||
			(cmapDSChangedEvt instanceof CMapNodesMergedEvt)) {
				fixEditMenuItems(componentWindow, cmapDSChangedEvt._cmapComp.getSelectedGraphicalEntitys(), cmapDSChangedEvt._cmapComp.getGraphicalConceptMapRef());
        }      

		// if _currentCMC has been changed, we need to reset and cancel the
		// current edit operation
		if (cmapDSChangedEvt._cmapComp == _currentCMC) {
			// handle entity delete
			if (cmapDSChangedEvt instanceof CMapEntityDeletedEvt) {
				CMapEvt stopNewConnectionEvt = null;
				boolean bContinue = false;
				// Does _currentGe = the ge for the event
				if (cmapDSChangedEvt instanceof CMapVectorOfEntitiesDeletedEvt) {
					// check to see if any of the graphical entities in
					// the vector are _currentGe
					Enumeration e = ((CMapVectorOfEntitiesDeletedEvt)
									 cmapDSChangedEvt)._vEntities.elements();
					while ((!bContinue) && e.hasMoreElements()) {
						if (e.nextElement() == _currentGe) {
							bContinue = true;
						}
					}
				} else if (cmapDSChangedEvt._ge == _currentGe) {
					bContinue = true;
				}
				// The current edit is cancelled only when the deleted entity is the one being
				// edited.
				if (bContinue) {
					// Mode 0 is the idle state every cancelled mode returns to.
					switch (_EditMode) {
						case 1:
						case 8:
						case 9:
						case 10:
							_dragThread.stop();
							_EditMode = 0;
							_currentGe = null;
							_currentCMC = null;
							break;
						case 6:
						case 7:
							// The stop event is built before the fields are cleared because it
							// carries _currentGe and _currentCMC.
							stopNewConnectionEvt = new CMapStopNewConnectionEvt(_thisMod);
							((CMapStopNewConnectionEvt) stopNewConnectionEvt)._ge = _currentGe;
							stopNewConnectionEvt._cmapComp = _currentCMC;
							_dragThread.stop();
							_EditMode = 0;
							_currentGe = null;
							_currentCMC = null;
							break;
					}

					if (stopNewConnectionEvt != null) {
						try {
							_core.postModuleEvt(stopNewConnectionEvt);
						}
						catch (Exception exc) {
							System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
							exc.printStackTrace();
						}
					}
				}
			} // if(cmapDSChangedEvt instanceof CMapEntityDeletedEvt)			
			else if (cmapDSChangedEvt instanceof CMapEntityTextModifiedEvt) {
				switch (_EditMode) {
					case 1:
						_EditMode = 0;
						_currentGe = null;
						_currentCMC = null;
						break;
				}

			}
		}

                        ///// HANDLE UNDO EVENTS
// WE HAVE CMapEvts THAT SHOULD BE IGNORED
if(!cmapDSChangedEvt._ignoreAction )
{
		// Nothing is recorded when the event, its originating CMapEvt or its action id is marked
		// to be ignored.
		if(((cmapDSChangedEvt.getOriginatingEvt() == null) || 
			!(cmapDSChangedEvt.getOriginatingEvt() instanceof CMapEvt)) || 
			!((CMapEvt)(cmapDSChangedEvt.getOriginatingEvt()))._ignoreAction)
		{
			if((cmapDSChangedEvt._actionId == null) || 
				(cmapDSChangedEvt._actionId != CMapEvt.ignoreActionId))
			{
			// Both histories live in the map's transient storage and are created on first use.
			Vector vUndoEntries = (Vector)cmapDSChangedEvt._cmapComp.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
			if(vUndoEntries == null)
			{
				vUndoEntries = new Vector(31);
				cmapDSChangedEvt._cmapComp.getGraphicalConceptMapRef().putTrans("UNDO_ENTRIES", vUndoEntries);
			}
			Vector vRedoEntries = (Vector)cmapDSChangedEvt._cmapComp.getGraphicalConceptMapRef().getTrans("REDO_ENTRIES");
			if(vRedoEntries == null)
			{
				vRedoEntries = new Vector(10);
				cmapDSChangedEvt._cmapComp.getGraphicalConceptMapRef().putTrans("REDO_ENTRIES", vRedoEntries);
			}
				Vector vTargetTrans = null;
				// Events from an undo go to the redo list; everything else goes to the undo list.
				if( (cmapDSChangedEvt._actionId != null) && 
					(cmapDSChangedEvt._actionId.toString().startsWith("UNDO_ACTION")) )
				{
					vTargetTrans = vRedoEntries; // add to redo
				}
				else
				{
					if(((cmapDSChangedEvt._actionId == null) || 
						(!cmapDSChangedEvt._actionId.toString().startsWith("REDO_ACTION")) ))
					{
						// A new action that is not a redo replay invalidates the redo history.
						if(!vRedoEntries.isEmpty())
						{
							vRedoEntries.removeAllElements();
							try {
								componentWindow.setMenuItemEnableVote(this, "Edit/Redo", false);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					vTargetTrans = vUndoEntries;
				}

			Vector vstore = null;
				if(cmapDSChangedEvt._actionId != null)
				{
					if (vTargetTrans != null && !vTargetTrans.isEmpty())
					{
						// add to the newest entry with the same action id
						for(int i=vTargetTrans.size()-1; i>=0; i--){
							Vector vTransTemp = (Vector) vTargetTrans.elementAt(i);
							// Every entry holds at least one event, since only non-empty lists are
							// added below.
							CMapEvt tempEvt = (CMapEvt) vTransTemp.firstElement();
							if (tempEvt._actionId != null) {
								if (cmapDSChangedEvt._actionId.toString().equalsIgnoreCase(tempEvt._actionId.toString()) && !cmapDSChangedEvt._undoEvents.isEmpty()) {
									vstore = vTransTemp;
									vstore.addAll(cmapDSChangedEvt._undoEvents);
									i = -1; // exit the loop
								}
							}
							
						}
					}
				}
			if (vstore == null)
			{
				// The clone keeps later changes to the event's list out of the history.
				Vector temp = (Vector)cmapDSChangedEvt._undoEvents.clone();
				if(!temp.isEmpty()){
					vTargetTrans.add(temp);
					if(vTargetTrans == vUndoEntries)
					{
						if(componentWindow != null){
							try {
				    			componentWindow.setMenuItemEnableVote(this, "Edit/Undo", true);
				    		}
				    		catch(Exception e)
				    		{
				    			e.printStackTrace();
				    		} 
						}
					}
					else if(vTargetTrans == vRedoEntries)
					{
						if(componentWindow != null){
							try {
				    			componentWindow.setMenuItemEnableVote(this, "Edit/Redo", true);
				    		}
				    		catch(Exception e)
				    		{
				    			e.printStackTrace();
				    		} 
						}
					}
				}
			}// if no vstore was found as an old vTransTemp

			// restrict the size of the undo history to the number
			// of undo's allowed
			while(vUndoEntries.size() > _iMaxUndos.intValue())
			{
				vUndoEntries.removeElementAt(0);
			}
		}// if the event isn't an ignore action event
	}// if the originating event isn't an ignore action event
	}
	
	} // hndlCMapDSChangedEvt
	/**
	 * Each selection change recomputes the edit menu.
	 */
	public void hndlEntitySelectionEvt(CMapEntitySelectionEvt ese){
		fixEditMenuItems(ese._cmapComp.getContainingCoreWnd(), ese._cmapComp.getSelectedGraphicalEntitys(), ese._cmapComp.getGraphicalConceptMapRef());
		if (_kbMoveActionId.equals(CMapEvt.ignoreActionId)){
			_kbMoveActionId = new ObjectId();
		}
	}//	hndlEntitySelectionEvt
	/**
	 * The enumeration is consumed; after the first element is read, hasMoreElements tells a single
	 * selection from a multiple one.
	 */
	public void fixEditMenuItems(CoreWnd componentWindow, Enumeration selectedGraphicalEntitys, GraphicalEntity parentOfEntities){
		if((componentWindow != null)&&(!componentWindow.isClosed())){
			GraphicalEntity firstEntity = null;
			if(selectedGraphicalEntitys.hasMoreElements()){
				firstEntity = (GraphicalEntity) selectedGraphicalEntitys.nextElement();
			}
			try
			{
				// Inside a resource group or link, cut, copy and delete stay on whatever is
				// selected.
				if((parentOfEntities != null)&&
					((parentOfEntities instanceof GraphicalResourceGroup)||
					(parentOfEntities instanceof GraphicalResourceLink) ) )
				{
					componentWindow.setMenuItemEnableVote(this, "Edit/Cut", true);
					componentWindow.setMenuItemEnableVote(this, "Edit/Copy", true);
					componentWindow.setMenuItemEnableVote(this, "Edit/Delete", true);
					componentWindow.setMenuItemEnableVote(this, "Edit/Resources", false);
					componentWindow.setMenuItemEnableVote(this, "Edit/URL", false);
					componentWindow.setMenuItemEnableVote(this, "Edit/ReverseConnections", false);
					componentWindow.setMenuItemEnableVote(this, "Tools/MergeNodes", false);
				}
				else{
						// if more than one entity selected or one and the entity
						// isn't the concept map itself
					if((firstEntity != null) && !(firstEntity instanceof GraphicalConceptMap)
						||
						(selectedGraphicalEntitys.hasMoreElements()))
					{
						componentWindow.setMenuItemEnableVote(this, "Edit/Cut", true);
						componentWindow.setMenuItemEnableVote(this, "Edit/Copy", true);
						componentWindow.setMenuItemEnableVote(this, "Edit/Delete", true);
						if(!selectedGraphicalEntitys.hasMoreElements())
						{
							// single selection
							componentWindow.setMenuItemEnableVote(this, "Tools/MergeNodes", false);

							if(firstEntity instanceof GraphicalNode){												
								componentWindow.setMenuItemEnableVote(this, "Edit/Resources", true);
								componentWindow.setMenuItemEnableVote(this, "Edit/URL", true);
							}
							else
							{
								componentWindow.setMenuItemEnableVote(this, "Edit/Resources", false);
								componentWindow.setMenuItemEnableVote(this, "Edit/URL", false);
							} // resources and urls
							if((firstEntity instanceof GraphicalConnection)||
								(firstEntity instanceof GraphicalLinkingPhrase) )
							{
								componentWindow.setMenuItemEnableVote(this, "Edit/ReverseConnections",true);
							}
							else
							{
								componentWindow.setMenuItemEnableVote(this, "Edit/ReverseConnections",false);
							}// reverse connection
						}
						else
						{// this is the multiple select case for the disable enable menu
							int cnept_ctr = 0;
							int lnk_ctr = 0;
							if(firstEntity instanceof GraphicalConcept)
							{
								cnept_ctr++;
							}
							else if(firstEntity instanceof GraphicalLinkingPhrase)
							{
								lnk_ctr++;
							}
							
							while(selectedGraphicalEntitys.hasMoreElements())
							{
								GraphicalEntity ge = (GraphicalEntity) selectedGraphicalEntitys.nextElement();
								if(ge instanceof GraphicalConcept)
								{
									cnept_ctr++;
								}
								else if(ge instanceof GraphicalLinkingPhrase)
								{
									lnk_ctr++;
								}
							}
							// Merging needs at least two concepts or two linking phrases, e.g. one
							// of each leaves it off.
							if((cnept_ctr > 1)||(lnk_ctr > 1))
							{
								componentWindow.setMenuItemEnableVote(this, "Tools/MergeNodes", true);
							}
							else
							{
								componentWindow.setMenuItemEnableVote(this, "Tools/MergeNodes", false);
							}
						} // else multiple entities
					}// if the entity is dissimilar to the concept map container
					else{
						componentWindow.setMenuItemEnableVote(this, "Edit/Cut", false);
						componentWindow.setMenuItemEnableVote(this, "Edit/Copy", false);
						componentWindow.setMenuItemEnableVote(this, "Edit/Delete", false);
						componentWindow.setMenuItemEnableVote(this, "Edit/Resources", false);
						componentWindow.setMenuItemEnableVote(this, "Edit/URL", false);
						componentWindow.setMenuItemEnableVote(this, "Edit/ReverseConnections", false);
						componentWindow.setMenuItemEnableVote(this, "Tools/MergeNodes", true);
					}
				}
			}
			catch (Exception xcp) {
				xcp.printStackTrace();
			}		
			// These run even when the menu update above failed; paste is always voted on.
			changeCaseMenuEnableCheck(componentWindow);
			try
			{
				componentWindow.setMenuItemEnableVote(this, "Edit/Paste", true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}// if all is well
	}

// Module Event Handlers ---------------------------------------
	
	public void hndlCMapWndCreated (WndCreatedEvt pEvt)
	{
		// The window must be a CMapWnd, or this cast throws.
		ZoomComboBox zoomcb = new ZoomComboBox((CMapWnd) pEvt._coreWnd);
		
		// The order values 999 to 1013 keep the spacer, separator, label and zoom box together and
		// in this sequence within the "ZOOM" group.
		pEvt._coreWnd.addToolBarItem(
			Box.createHorizontalStrut(13), 999, -1, 0, "ZOOM");

		pEvt._coreWnd.addToolBarItem(
			new JToolBar.Separator(), 1000, -1, 0, "ZOOM");

		pEvt._coreWnd.addToolBarItem(
			Box.createHorizontalStrut(13), 1010, -1, 0, "ZOOM");
		
		JComponent ztrCmp = null;
		if (zoomIcon == null)
			ztrCmp = new JLabel ("Zoom");
		else
		{
			ztrCmp = new JLabel (zoomIcon);
			// The icon label is held at the icon's own size so the toolbar does not stretch it.
			Dimension szDim = new Dimension (zoomIcon.getIconWidth(), zoomIcon.getIconHeight());
			ztrCmp.setMinimumSize(new Dimension (szDim));
			ztrCmp.setPreferredSize(new Dimension (szDim));
			ztrCmp.setMaximumSize(new Dimension (szDim));
		}
				
		pEvt._coreWnd.addToolBarItem (ztrCmp, 1011, -1, 
										0, "ZOOM");
		
		pEvt._coreWnd.addToolBarItem(
			Box.createHorizontalStrut(3), 1012, -1, 0, "ZOOM");

		pEvt._coreWnd.addToolBarItem (zoomcb, 1013, -1, 
										0, "ZOOM");
		
	}
	
	public class ZoomComboBox extends JComponent implements ActionListener, WindowListener, ChangeListener, MouseListener
	{
	  
	  public ZoomComboBox(CMapWnd zlwnd)
	  {
	  	setLayout(new BorderLayout());
	  	
	  	_cb = new JComboBox();
	  	_sldr = new JSlider(-100, 100, 0);
	  	
		// Add Combo box.
		add (_cb, BorderLayout.WEST);
		
		// These fields belong to the enclosing module, so the labels and scale list are built once
		// and shared by every zoom box; running this again would add the scales twice.
		if (FitInWindow == null)
		{
			FitInWindow = _i18N.getString ("Zoom_Fit_In_Window");
			_ZoomFitInWndShortCut = SysUtils.getKeyStroke(
						_i18N.getString("Zoom_Fit_In_Window_Shortcut"));
	
			if (_ZoomFitInWndShortCut != null)
			{
				// The shortcut is part of the label, for example "   Ctrl+F" after the localized
				// text. Typed input therefore has to match the whole label, ignoring case, to be
				// taken as fit-in-window.
				FitInWindow += "   " + KeyEvent.getKeyModifiersText(
						_ZoomFitInWndShortCut.getModifiers()) + "+";
				int iKey = _ZoomFitInWndShortCut.getKeyCode();
				// A keystroke given by its typed character has no key code, so the character
				// itself is shown.
				if (iKey != KeyEvent.VK_UNDEFINED)
					FitInWindow += KeyEvent.getKeyText (iKey);
				else
					FitInWindow += _ZoomFitInWndShortCut.getKeyChar();
			}
			
			ListFormat = _i18N.getString ("Zoom_List_Format");
			
			// Scales
			defaultScale = _i18N.getString("Zoom_Scale_Default");
			int iNumScales = 0;
			String sNumScales = _i18N.getString ("Zoom_Scale_Num_Scales");
			try {
				iNumScales = Integer.parseInt (sNumScales);
				for (int i = 1; i <= iNumScales; i++)
				{
					String sScale = _i18N.getString ("Zoom_Scale_" + i);
					// A lookup that comes back with the missing-key marker is skipped, so a gap in
					// the numbered keys only shortens the list.
					if (!sScale.startsWith("MISSING I18N KEY="))
						Scales.add (sScale);
				}
			}
			catch (Exception ex)
			{
				// Used when the scale count does not parse as a number.
				Scales.add ("250");
				Scales.add ("125");
				Scales.add ("100");
				Scales.add ("75");
				Scales.add ("50");
			}
		}
		
		_cb.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent pKE) {				
				// Matching the shortcut in the edit field selects the fit-in-window entry, and the
				// action event from that selection does the fit.
				if (_ZoomFitInWndShortCut != null)
				{
					// Compare pKE to the ZoomFitInWndShortCut.
					
					if (pKE.getKeyCode() == _ZoomFitInWndShortCut.getKeyCode()
							&& (pKE.getModifiers() + pKE.getModifiersEx()) ==
								_ZoomFitInWndShortCut.getModifiers())
						_cb.setSelectedItem (FitInWindow);
				}
			}
		});

		_cwnd = zlwnd;
		_cwnd.getDialogParentFrame().addWindowListener(this);
		_cb.setEditable(true);
				
		for (int i = 0; i < Scales.size(); i++)
			_cb.addItem(Scales.elementAt(i));			

		_cb.addItem(FitInWindow);
		
		// Maximum width for scale list.
		int iFontWidth = _cb.getFontMetrics(_cb.getFont()).stringWidth(FitInWindow);
		
	    _cb.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	    
		// sLastValue is set before the default is selected, and the action listener is only added
		// at the end, so building the box never triggers a zoom.
		sLastValue = defaultScale;
		// Set a default Value.
		_cb.setSelectedItem(defaultScale);
		// The width limit is the pixel width of the fit-in-window label, the longest entry.
		_cb.setMaximumSize(new java.awt.Dimension(iFontWidth, 100));
		_cb.setRenderer(new MyComboBoxRenderer());
		_cb.addActionListener(this);
		_sldr.addChangeListener(this);
		_sldr.addMouseListener(this);
		
	  }
	  
	public void setZoomPercent (Integer pZoomPer)
	{
		// sLastValue is set first so the action event fired by setSelectedItem finds the same text
		// and leaves the scale alone.
		sLastValue = pZoomPer.toString();
		_cb.setSelectedItem(pZoomPer.toString());
		invalidate();
		repaint();
	}
	  
	// Listeners
	protected boolean bRestart = true;
	protected int iStart = 100;
	protected Point pt = null;
	
	public void stateChanged (ChangeEvent pCE)
	{
		// Get Value of slider.
		int sldrValue = _sldr.getValue();
		
		// Do Nothing.
		if (sldrValue == 0 && bRestart)
			return;
			
		// The start value is captured once per drag, at the first non-zero slider move, so the
		// -100..100 slider is an offset from the zoom that was shown when the drag began.
		if (bRestart)
		{
			// Get Initial value for Scale Factor.
			bRestart = false;
		
			// Get Current value in Combo Box.
			iStart = Integer.parseInt((String) _cb.getSelectedItem());
	
	    	Rectangle rForInterator = _cwnd.getCMapComponentInFocus().getContainingScrollPane().
						getViewport().getViewRect();
						
			java.awt.Point vnPt = new java.awt.Point((int) rForInterator.getCenterX(),
					(int) rForInterator.getCenterY());
		
			_cwnd.getCMapComponentInFocus().ComponentToMap(vnPt);
		}
		
		// Set bar Value.
		int iFinal = iStart + sldrValue;

		// Zoom never drops below 10 percent; for example, a start of 50 with the slider at -60
		// gives -10, which is raised to 10, a scale of 0.10.
		if (iFinal < 10)
			iFinal = 10;
				
		// Get Slider Value and + to Iniitial Value.
		_cwnd.getCMapComponentInFocus().setScaleFactor((iFinal) / 100.0);
		_cwnd.getCMapComponentInFocus().repaint();

		if (pt != null)
			SwingUtilities.invokeLater(new RepositionView(_cwnd.getCMapComponentInFocus(), pt));
			
		// sLastValue is updated before the selection, so the action event from setSelectedItem
		// matches it and does not zoom a second time.
		sLastValue = new Integer (iFinal).toString();
		_cb.setSelectedItem(sLastValue);
	}

	public void mouseClicked (MouseEvent evt) { }
	
	public void mouseEntered (MouseEvent evt) { }

	public void mouseExited (MouseEvent evt) { }
	
	public void mousePressed (MouseEvent evt) { }
	
	public void mouseReleased(MouseEvent evt) 
	{ 
		// Reset Slider value 
		bRestart = true;
		// Resetting the slider fires stateChanged with 0 while bRestart is true, which returns at
		// once, so the release does not change the zoom.
		_sldr.setValue (0);
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		// Check for That ComboBox was selected or not.

		// Get the selected item from the combobox.
		String sSelected = (String) _cb.getSelectedItem();
		
		// Check the ComboBox also Contain the Edit field.
		// If it isn't fired as a Combox Event then get the
		// Value from the Edit Window.
		
		if (!(evt.getSource() instanceof JComboBox))
		{
			// Events that do not come from the combo box itself are read from the edit field's
			// text.
			sSelected = _cb.getEditor().getItem().toString();			
		}

		// The scale is the smaller of the width and height ratios, so the whole map fits. For
		// example, an 800x600 viewport and 1600x800 bounds give 0.5 and 0.75, so 0.5, shown as 50.
		if (sSelected.equalsIgnoreCase(FitInWindow))
		{
			// Any failure here, such as a window with no focused map, leaves the current zoom
			// unchanged without a message.
			try
			{
				Rectangle rForInterator = _cwnd.getCMapComponentInFocus().getContainingScrollPane().
										getViewport().getBounds();
	
				Rectangle rTarget = new Rectangle();
				rTarget.setFrame(_cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().
					getPrintBounds2D(_cwnd.getCMapComponentInFocus().getDrawingContext()));
				
				double ScaleWidth = rForInterator.width * 1.0 / rTarget.width;
				double ScaleHeight = rForInterator.height * 1.0 / rTarget.height;
				
				double ScaleFactor = ScaleWidth;
				
				if (ScaleWidth > ScaleHeight)
					ScaleFactor = ScaleHeight;
				
				// Set Scale Factor.
				_cwnd.getCMapComponentInFocus().setScaleFactor(ScaleFactor);
				
				// Set Center.
				Point pt = new Point ((int) rTarget.getCenterX(), (int) rTarget.getCenterY());
	
				Integer varFontPoint = new Integer ((int) (ScaleFactor * 100));
	
				SwingUtilities.invokeLater(new RepositionView(_cwnd.getCMapComponentInFocus(), pt));
	
				// Save Last Value.
				sLastValue = varFontPoint.toString();
	
				// Set Current Value into the Combo Box.
				_cb.setSelectedItem(sLastValue);	
			} catch(Exception ex){
			}		

		}
		else if (!sSelected.equalsIgnoreCase(sLastValue))
		{
			// The previous value is kept so that text which is not a number can be put back in
			// both the list and the editor.
			String sLstSave = sLastValue;
			sLastValue = sSelected;
			
			try {
				int iValue = Integer.parseInt(sSelected);
				// A negative entry is turned positive, so -75 zooms to 75, and anything above 5000
				// is capped at 5000.
				if (iValue < 0)
					iValue = (int) (iValue * -1.0);
				
				if (iValue > 5000)
				{
					System.out.println("***>>> Invalid Option using 5000.");
					iValue = 5000;
				}
				
				// A percent becomes a scale factor: 150 becomes 1.5.
				double dblValue = iValue / 100.0;
	
				// Get Current Position.
	    		Rectangle rForInterator = _cwnd.getCMapComponentInFocus().getContainingScrollPane().
						getViewport().getViewRect();
						
				java.awt.Point pt = new java.awt.Point((int) rForInterator.getCenterX(),
						(int) rForInterator.getCenterY());
			
				// The view centre is converted to map coordinates before scaling, so the same map
				// point can be centred again once the new scale is laid out.
				java.awt.Point vnPt = _cwnd.getCMapComponentInFocus().ComponentToMap(pt);
	
				_cwnd.getCMapComponentInFocus().setScaleFactor	(dblValue);

				SwingUtilities.invokeLater(new RepositionView(_cwnd.getCMapComponentInFocus(), vnPt));
		
				// Save Last Value.
				sLastValue = new Integer(iValue ).toString();

				// Set Current Value into the Combo Box.
				_cb.setSelectedItem(sLastValue);
			}
			catch (Exception ex) {
				System.out.println("***>>> Not a Number - Invalid setting. " + sSelected);
				sLastValue = sLstSave;
				_cb.setSelectedItem (sLastValue);
				_cb.getEditor().setItem(sLastValue);	
			}
		}
	}

	public void windowActivated(WindowEvent pEvent) {}
	/**
	 * The window reference is dropped when its frame closes.
	 */
	public void windowClosed(WindowEvent pEvent) 
	{ 
		_cwnd = null;
	}
	public void windowClosing(WindowEvent pEvent) {}
	public void windowDeactivated(WindowEvent pEvent) {}
	public void windowDeiconified(WindowEvent pEvent) {}
	public void windowIconified(WindowEvent pEvent) {}
	public void windowOpened(WindowEvent pEvent) {}
	
	protected String sLastValue = "";
	protected CMapWnd _cwnd = null;
	
	public JComboBox _cb = null;
	public JSlider _sldr = null;
	
  }
  
/*
 * Snippet to handle Repostioning the viewport. This must be
 * run on the event dispatching thread after everything is in valid
 * state, so it is queued with invokeLater.
 */
public class RepositionView implements Runnable
{
	protected CMapComponent _cmc;
	protected Point _pt;
	
	public RepositionView (CMapComponent vcmc, Point vpt)
	{
		_cmc = vcmc;
		_pt = vpt;
	}

	// Here to re-position the View.
	public void run()
	{
		_cmc.centerInViewableArea(_pt.x, _pt.y);
	}

}

  
  public class MyComboBoxRenderer extends JLabel implements ListCellRenderer
  {
    public MyComboBoxRenderer()
    {
      super();
    
      setOpaque(true);
    }
    
    public Component getListCellRendererComponent(
                                                  JList list, // The list
                          Object value, // Value to display
                          int index, // Cell index
                          boolean selected, // Is the cell selected
                          boolean hasFocus)// Does the cell have focus
    {
        if(selected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        // Set the text.
		String sZoom = value.toString();
		// Numeric entries go through the localized list format; the fit-in-window label is shown
		// as it is.
		if (!sZoom.equals(FitInWindow)) {
			String[] args = new String[] { sZoom };
			sZoom = _i18N.formatString(ListFormat, args);
		}
		
		setText(" " + sZoom);
        
        return(this);
    }
  }

// -------------------------------------------------------------
	
	public void hndlCMapWndActivated (WndActivatedEvt pEvent)
	{
		CoreWnd cWnd = pEvent._coreWnd;

		// Nothing to do for a window that is already closed.
		
		if( ((CMapWnd)cWnd).isClosed() )
			return;
		
		try
		{
			boolean bPasteEnabled = true;
           
            if( ((CMapWnd)cWnd).isClosed() )
               return;
          
            // Paste is always voted enabled for an open map window.
            cWnd.setMenuItemEnableVote (this,"Edit/Paste", bPasteEnabled);
		}
		catch (Exception ex) {
			System.out.println("***>>> CoreWnd type = " + cWnd.getClass().getName());
			ex.printStackTrace();
		}

		return;
	}
	
	public void hndlCMapWndClosed (WndClosedEvt pEvent)
	{
		if (pEvent._coreWnd == null)
			return;
		
		if (!(pEvent._coreWnd instanceof CMapWnd))
			return;
		
		// This edit state belongs to the module, so closing any map window clears it.
		_EditMode = 0;
		_currentGe = null;
		_currentCMC = null;
		_currentCMCInFocus = null;
	}
		
	public void hndlCMapWndOpened (WndOpenedEvt pEvent)
	{
		if (pEvent._coreWnd == null)
			return;
		
		if (!(pEvent._coreWnd instanceof CMapWnd))
			return;
			
		CMapComponent cmc = ((CMapWnd) pEvent._coreWnd).getCMapComponentInFocus();
		if (cmc == null)
			return;
		
		StyleSheet styleSheet = cmc.getGraphicalConceptMapRef().getStyleSheet();
		if (styleSheet == null)
			return;
		
		Object bitMap = styleSheet.get("nlk.base.graphicalconceptmap.background.bitmap");
		Integer drawMode = (Integer) styleSheet.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
		// Add is offered when there is no background bitmap or its draw mode is 1; in every other
		// case Change, Reposition and Remove are offered.
		if (bitMap == null || (drawMode != null && drawMode.intValue() == 1)) 
		{
			try {
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Add", true);
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Change", false);
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", false);
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", false);
			}
			catch (Exception ex) { }
		} 
		else
		{			
			try {
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
				pEvent._coreWnd.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
			}
			catch (Exception ex ) { }
		}
    }
 
	
	public void handleViewNodeSelected (BaseEvt pEvent) throws Exception
	{
		((ViewNodeSelectedEvt) pEvent)._folderBrowserWnd.setMenuItemEnableVote
			(this, "File/NewMap", true);
	}
	
	public void handleViewNodeDeselected (BaseEvt pEvent) throws Exception
	{
		((ViewNodeDeselectedEvt) pEvent)._folderBrowserWnd.setMenuItemEnableVote(this, "File/NewMap", false);
	}
	
	public void changeCaseMenuEnableCheck (CoreWnd pCoreWnd)
	{
		if (pCoreWnd == null || !(pCoreWnd instanceof CMapWnd))
			return;
			
		CMapComponent zCMC = ((CMapWnd) pCoreWnd).getCMapComponentInFocus();

		// With no focused map, or while text is being edited, undo and redo are always enabled and
		// change case is always disabled; the undo lists are not checked.
		if (zCMC == null || zCMC.isInTextEditMode())
		{
			try 
			{
				
				// Enable Undo and Redo.
				
				pCoreWnd.setMenuItemEnableVote(this, "Edit/Undo", true);
				pCoreWnd.setMenuItemEnableVote(this, "Edit/Redo", true);
				
				// Change Case Submenu
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/lowercase", false);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/UPPERCASE", false);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/Sentance_case", false);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/Title_Case", false);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			return;
		}
		
		// Get First Selected GE in the SelectedGE enumerator.
		Enumeration eu = zCMC.getSelectedGraphicalEntitys();
		GraphicalEntity zGE = null;
		
		// After the loop, zGE is either null or the first selected node drawn by a
		// TextDrawHandler.
		while (eu.hasMoreElements())
		{
			zGE = (GraphicalEntity) eu.nextElement();
			if (zGE != null)
			{
				// Get first GraphicalNode that has a TextDrawHandler.
				if (!(zGE instanceof GraphicalNode && (((GraphicalNode) zGE).getDrawHandler()) instanceof TextDrawHandler))
					zGE = null;
				else
					break;
			}
		}
		
		try 
		{
		
			if (zGE instanceof GraphicalNode)
			{
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/lowercase", true);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/UPPERCASE", true);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/Sentance_case", true);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/Title_Case", true);
			}
			else
			{
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/lowercase", false);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/UPPERCASE", false);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/Sentance_case", false);
				pCoreWnd.setMenuItemEnableVote(this, "Format/ChangeCase/Title_Case", false);
			}
			
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		
		Vector v = (Vector) zCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
		Vector vRdo = (Vector) zCMC.getGraphicalConceptMapRef().getTrans("REDO_ENTRIES");
		
		try 
		{
			// A missing undo or redo list counts as empty.
			pCoreWnd.setMenuItemEnableVote(this, "Edit/Undo", !(v == null || v.isEmpty()));
			pCoreWnd.setMenuItemEnableVote(this, "Edit/Redo", !(vRdo == null || vRdo.isEmpty()));
		} catch (InvalidModuleXcp ex) { 
			ex.printStackTrace(); 
		} 
		catch (InvalidMenuItemXcp mex)
		{
			mex.printStackTrace();
		}
		
	}
   
   
   /**
    * Finds a reader for the link's resource, shows it in a window, optionally focuses the clue
    * node, and may offer to repoint the link to the resource actually found. Every failure ends in
    * a message or a printed trace; nothing is thrown to the caller.
    */
   protected void openResource( final GraphicalResourceLink  glr, final ResourceLink    rl, final ObjectId  cmapId, final ObjectId  parentNodeId,
                                final CoreWnd  parent ){
      String[]  msgArgs = { rl.getResourceName() };
      final CoreProgressDialog  progressDlg = new CoreProgressDialog( _i18N.getString( "OpenResourceLink_ProgressDLG_Title" )
                                                                    , _i18N.getString( "OpenResourceLink_ProgressDLG_Message", msgArgs )
                                                                    , "", 1, parent, true );
      // The dialog is shown before the lookup because both the reader lookup and the show event
      // report progress to it.
      progressDlg.showDialog( 0, true, 1 );
      GetResourceReaderViaHeuristicRepEvt  grrRep = null;
      
      try{
         final ResourceReference       resRef = rl.getResourceReferenceRef();
         
         GetResourceReaderViaHeuristicEvt  grrEvt = new GetResourceReaderViaHeuristicEvt( _thisMod, cmapId, parentNodeId 
                                                                                        , resRef.getServerId(), resRef.getProjectId(), resRef.getResourceId()
                                                                                        , rl.getCachedResourceMIMEType()
                                                                                        , new String[] { rl.getCachedResourceName(), rl.getResourceName() }
                                                                                        , "guest", "guest" // user, pass
                                                                                        , progressDlg );
         try{
            EventSynchronizer evtSync = new EventSynchronizer( _core, _thisMod );
            evtSync.addEventToPost( grrEvt );
            evtSync.addExpectedReplyEvent( new GetResourceReaderViaHeuristicRepEvt() );
            evtSync.setNrExpectedReplies( 1 );
            evtSync.setTimeout( -1 );
            
            evtSync.go( 0, 17 );
            
            grrRep = (GetResourceReaderViaHeuristicRepEvt)evtSync.getReplyEvent();
            
            System.out.println( "***>>>" );
            System.out.println( "***>>> Found Resource Id = " + grrRep._resLocation );
            System.out.println( "***>>>    Name Found = " + grrRep._resourceReader.getResourceInfo().getResourceName() );
         }
         catch( Exception  xcp ){
         }
            
         // grrRep stays null when the synchronized lookup throws, so this branch also covers that
         // case. Codes 6, 25 and 39 choose the folder, server and resource messages; any other
         // code keeps the default.
         if( (grrRep == null) || (grrRep._exception != null) ){
            System.out.println( "***>>> Error Openting Resource Link." );
            // The progress dialog is disposed before the message box on every exit path, including
            // the outer catch.
            progressDlg.dispose();

            String  msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Default", msgArgs );
            
            if( grrRep != null ){
               System.out.println( "***>>>    Exception [" + grrRep._exception.getCode() + "] - " + grrRep._exception.getErrorMsg() );
               switch( grrRep._exception.getCode() ){
                  case  6:
                     msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Folder", msgArgs );
                  break;
                  case  25:
                     msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Server", msgArgs );
                  break;
                  case  39:
                     msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Resource", msgArgs );
                  break;
                  default:
                  break;
               }
            }
            CoreOptionPane.showMessage( parent
                                      , _i18N.getString( "OpenResourceLink_ErrorDLG_Title" ) 
                                      , msg
                                      , 1 );
            System.out.println( "***>>>" );
            return;
         }

         ResourceReference parentMapRef = null;
         if( glr != null ){
            try{
               // Any null in this chain leaves parentMapRef null, and RL_PARENT_MAP_REF is then
               // left out of the view objects.
               ObjectId   resLinkParentId = glr.getGraphicalResourceGroupRef().getGraphicalNodeRef().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
               
               parentMapRef = new ResourceReference( cmapId, parentNodeId, resLinkParentId );
            }
            catch( Exception xcp ){
            }
         }
         
         ResourceReader  resReader = grrRep._resourceReader;
         
         //create show resource in event and post it
         
         ShowResourceInWnd_ResReaderEvt  showRe = new ShowResourceInWnd_ResReaderEvt( this );
         showRe.resReader          = resReader;
         showRe.viewHints          = "CMap";
         showRe.progressReporter   = progressDlg;
         
         if( parentMapRef != null ){
            showRe.viewObjects.put( "RL_PARENT_MAP_REF", parentMapRef );
         }
         if( glr != null ){
            showRe.viewObjects.put( "RL_GRAPHICAL_REF", glr );
         
            if( glr.getGraphicalResourceGroupRef() == null ){
               System.out.println( "***>>>" );
               System.out.println( "***>>> Hey the GraphicalResourceLink's GraphicalResourceGroupRef == null." );
               System.out.println( "***>>>" );
            }
            if( (glr.getGraphicalResourceGroupRef() != null) &&
               (glr.getGraphicalResourceGroupRef().getGraphicalNodeRef() != null) ){

               showRe.viewObjects.put( "RL_GRAPHICAL_NODE_PARENT", glr.getGraphicalResourceGroupRef().getGraphicalNodeRef() ); 
            }
            else{
               System.out.println( "***>>>" );
               System.out.println( "***>>> Hey the GraphicalResourceGroup's GraphicalNodeRef == null." );
               System.out.println( "***>>>" );
            }
         }
         
         System.out.println( "***>>>" );
         System.out.println( "***>>> Posting the ShowResInWndEvt. Begin" );
         System.out.println( "***>>>" );
         
         EventSynchronizer evtSync = new EventSynchronizer( _core, this );
         evtSync.addEventToPost( showRe );
         evtSync.addExpectedReplyEvent( new ResourceWndShownEvt() );
         evtSync.setNrExpectedReplies( 1 );
         evtSync.setTimeout( -1 );
            
         evtSync.go( 0, 17 );
         
         System.out.println( "***>>>" );
         System.out.println( "***>>> Posting the ShowResInWndEvt.  End" );
         System.out.println( "***>>>" );
            
         ResourceWndShownEvt  showReRep = (ResourceWndShownEvt)evtSync.getReplyEvent();
         
         progressDlg.dispose();
         
         if( showReRep._xcp != null ){
            System.out.println( "***>>>" );
            System.out.println( "***>>> ERROR opening resourceWindow. " );
            System.out.println( "***>>>" );
            
            String  errorMsg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Default", msgArgs );
            if( showReRep._xcp instanceof GenericXcp ){
               GenericXcp xcp = (GenericXcp)showReRep._xcp;
               
               System.out.println( "***>>>    Exception [" + xcp.getCode() + "]" );
            }
            CoreOptionPane.showMessage( parent
                                      , _i18N.getString( "OpenResourceLink_ErrorDLG_Title" ) 
                                      , errorMsg
                                      , 1 );
            System.out.println( "***>>>" );
            return;
         }
         
         // Centering and selecting only happen when a window came back and was made visible.
         if( (showReRep.resWnd != null) && showRe._bSetVisible ){
             showReRep.resWnd.toFront();
            
             //wait until the resource window is showing
             //before going forward

             while( !showReRep.resWnd.isShowing() ){
                // Polls every 10 ms; interruptions are ignored and polling goes on.
                try{ Thread.sleep( 10 ); } catch( InterruptedException ioe ){}
             }

             //ATTEMPT TO PLACE THE CANVAS VIEWPORT in focus on
             //the neighborhood of the concept with the positional clue
             
             Object    posClueObj = rl.get( "_positionalClue" );
             if( (posClueObj != null) && (posClueObj instanceof ObjectId) ){
                ObjectId  posClue = (ObjectId)posClueObj;
                
                System.out.println( "***>>>" );
                System.out.println( "***>>> Got a positional clue: " + posClue.toString() );

                // The shown window must implement CMapComponentWndInterface here. Otherwise the
                // cast throws into the outer catch.
                CMapComponent  targetCmapComp = ((CMapComponentWndInterface)showReRep.resWnd).getCMapComponentInFocus();
                
                Node  targetNode = null;
                
                // The clue is looked up as a concept first and then as a linking phrase.
                try{ targetNode = targetCmapComp.getGraphicalConceptMapRef().getConceptMapRef().getConceptRef( posClue ); }catch( Exception e ){}

                if( targetNode == null ){
                   try{ targetNode = targetCmapComp.getGraphicalConceptMapRef().getConceptMapRef().getLinkingPhraseRef( posClue ); }catch( Exception e ){}
                }
                
                GraphicalNode targetGNode = null;
                
                if( targetNode != null ){
                   System.out.println( "***>>>  Okay found the Node: " + targetNode.getLabel() );
                   
                   try{
                      targetGNode = (GraphicalNode)targetNode.getGraphicalRepRef( targetCmapComp.getGraphicalConceptMapRef().getId() );
                      CMapCenterViewPortEvt  centerVP = new CMapCenterViewPortEvt( this, targetCmapComp, targetGNode.getX(), targetGNode.getY() );
                      _core.postModuleEvt( centerVP );

                      //remove any currently selected objects
                      CMapDeselectAllEntitiesEvt  deselectEnts = new CMapDeselectAllEntitiesEvt( this );
                      deselectEnts._cmapComp = targetCmapComp;
                      _core.postModuleEvt( deselectEnts );
                     
                      CMapSelectConceptEvt        selectCpt    = new CMapSelectConceptEvt( this );
                      selectCpt._cmapComp = targetCmapComp;
                      selectCpt._ge = targetGNode;
                      _core.postModuleEvt( selectCpt );
                   }
                   catch( Exception xcp ){
                      xcp.printStackTrace();
                   }   
                }
                else{
                   System.out.println( "***>>>      Did not find the node!!!" );
                }
                System.out.println( "***>>>" );
             }
          }
         
         
         // An update is offered only if the user has not declined before and a resource, a
         // reference and a graphical link are all present.
         ResourceInfo      gReslRI       = grrRep._resourceReader.getResourceInfo();

         //offer to update the link only if the user has not declined before
         //and the resource found differs from the one the link refers to

         boolean  bentertainTheIdea = true;
         if( rl.getTrans( "DO_NOT_ASK_AGAIN" ) != null ){
            bentertainTheIdea = false;
         }
         if( gReslRI == null ){
            bentertainTheIdea = false;
         }
         if( resRef == null ){
            bentertainTheIdea = false;
         }
         if( glr == null ){
            bentertainTheIdea = false;
         }
         
         if( bentertainTheIdea ){
            // If the found resource has the same server and resource id as the link, the link
            // already points to it and no update is offered. Project ids are not compared.
            if( gReslRI.getCachedServerId().equals( resRef.getServerId() ) &&  gReslRI.getResourceId().equals( resRef.getResourceId() ) ){
               bentertainTheIdea = false;
            }
         }
         
         ObjectId finalLinkReconciliationIte = null;
         // The offer needs the parent to be a concept-map window whose map carries a lock token. A
         // token that is not a LockToken passes unchecked.
         if( bentertainTheIdea && (parent instanceof CMapComponentWndInterface) ){
            CMapComponent  target = ((CMapComponentWndInterface)parent).getCMapComponentInFocus();
            GraphicalConceptMap  gcm      =  target.getGraphicalConceptMapRef();
            Object trans =  gcm.getConceptMapRef().getResourceInfoRef().getTrans( "CMVM_LOCK_TOKEN" );
            
            bentertainTheIdea = ( trans != null );
            
            //a lock token must carry unrestricted lock info
            if( bentertainTheIdea ){
               if( trans instanceof LockToken ){
                  LockToken   lt = (LockToken)trans;
                     
                  // A LockToken with no lock info, or with restricted lock info, blocks the offer.
                  if( (lt.getLockInfo() == null) || lt.getLockInfo().isRestricted() ){
                     bentertainTheIdea = false;
                  }
               }
            }
            if( bentertainTheIdea ){

               String[]  buttons = { _i18N.getString( "UpdateResLink_Dialog_Yes" )
                                   , _i18N.getString( "UpdateResLink_Dialog_No" ) };
            
               CoreWnd     targetParent = parent;
               // When the resource window was shown, the question is parented to it so it appears
               // over that window.
               if( (showReRep.resWnd != null) && showRe._bSetVisible ){
                  targetParent = showReRep.resWnd;
               }
               int   ans =  CoreOptionPane.showMessage( targetParent      
                                                      , _i18N.getString( "UpdateResLink_Dialog_Title" )
                                                      , _i18N.getString( "UpdateResLink_Dialog_Text" )
                                                      , buttons
                                                      , buttons[0]
                                                      , 2 );
               // if choose to fix up the link

               if( ans == 0 ){
                  ResourceReference  newResLinkResRef = new ResourceReference( gReslRI.getCachedServerId(), gReslRI.getCachedProjectId(), gReslRI.getResourceId() );
                  
                  GetFolderPathToResourceEvt  gftrPath = new GetFolderPathToResourceEvt( _thisMod, newResLinkResRef.getServerId(), newResLinkResRef.getProjectId(), newResLinkResRef.getResourceId(), "guest", "guest" );
                  // The synchronizer is reset before it is reused for the folder-path request.
                  evtSync.reset();
                  evtSync.addEventToPost( gftrPath );
                  evtSync.addExpectedReplyEvent( new GetFolderPathToResourceRepEvt() );
                  evtSync.setNrExpectedReplies( 1 );
                  evtSync.setTimeout( -1 );
                  
                  evtSync.go( 0, 17 );

                  GetFolderPathToResourceRepEvt gftrRep = (GetFolderPathToResourceRepEvt)evtSync.getReplyEvent();
                                                      
                  ResourceLink  newRL = new ResourceLink( newResLinkResRef
                                                        , rl.getResourceName(), rl.getResourceDescription()
                                                        , rl.getCachedResourceName()
                                                        , gReslRI.getResourceMIMETypeRef(), gftrRep._folderPath ) ;
                  GraphicalResourceGroup  targetGrg = glr.getGraphicalResourceGroupRef();
                  // The replacement keeps the old link's MIME type ref and group, and it is
                  // registered under the same map as the editor in focus.
                  GraphicalResourceLink   newGRL    = new GraphicalResourceLink( newRL, glr.getMIMETypeRef() );
                     newGRL.setGraphicalResourceGroupRef( targetGrg );
                     newRL.addGraphicalRepRef( gcm, newGRL );
                  
                  finalLinkReconciliationIte = new ObjectId();
                  
                  // The new link is added to the same group before the old one is deleted. Both
                  // events share one fresh action id.
                  CMapAddResourceLinkEvt  crle  =  new CMapAddResourceLinkEvt( _thisMod );
                     crle._actionId = finalLinkReconciliationIte;
                     crle._cmapComp = target;
                     crle._ge = newGRL;
                     crle._geAddTo = targetGrg;
                     // Transient only if the node holds this group as a transient resource group.
                     crle._bTransient = targetGrg.getGraphicalNodeRef().getNodeRef().containsTransientResourceGroup( targetGrg.getEntityRef().getId() );
                  try{
                     _core.postModuleEvt( crle );
                  }
                  catch( Exception xcp ){
                     xcp.printStackTrace();
                  }

                  CMapDeleteResourceLinkEvt  cmdrle  =  new CMapDeleteResourceLinkEvt( _thisMod );
                     cmdrle._actionId = finalLinkReconciliationIte;
                     cmdrle._cmapComp = target;
                     cmdrle._ge = glr;
                  try{
                     _core.postModuleEvt( cmdrle );
                  }
                  catch( Exception xcp ){
                     xcp.printStackTrace();
                  }
               }
               else{
                  // Any answer other than the first button, closing the dialog included, stores
                  // the flag on the link with putTrans. Later opens of this link then skip the
                  // offer at the DO_NOT_ASK_AGAIN check.
                  rl.putTrans( "DO_NOT_ASK_AGAIN", new Integer( 1 ) );
               }
            }
         }
      }
      catch( Exception  xcp ){
         progressDlg.dispose();
         System.out.println( "stack trace in CMapEditMod::openResource" );
         xcp.printStackTrace();
      }
   }

   
   
   
   /**
    * Builds a link to the given resource, styles it, and adds it to the given group or entity,
    * waiting for the add to finish. A failure reported in the added reply is rethrown to the
    * caller.
    */
   private void addResourceLinkToGraphicalEntity( ResourceInfo    nhRI, GraphicalEntity groupOrEnt, CMapComponent cmapComp )throws Exception{
      ResourceReference   newResLinkResRef = new ResourceReference( nhRI.getCachedServerId(), nhRI.getCachedProjectId(), nhRI.getResourceId() );

      //ask for the folder path to "this" resource link
      GetFolderPathToResourceEvt  gftrPath = new GetFolderPathToResourceEvt( _thisMod, nhRI.getCachedServerId(), nhRI.getCachedProjectId(), nhRI.getResourceId(), "guest", "guest" );
      EventSynchronizer evtSync = new EventSynchronizer( _core, _thisMod );
      evtSync.reset();
      evtSync.addEventToPost( gftrPath );
      evtSync.addExpectedReplyEvent( new GetFolderPathToResourceRepEvt() );
      evtSync.setNrExpectedReplies( 1 );
      evtSync.setTimeout( -1 );
         
      evtSync.go( 0, 17 );

      GetFolderPathToResourceRepEvt gftrRep = (GetFolderPathToResourceRepEvt)evtSync.getReplyEvent();
      
      if( gftrRep._exception != null ){
         gftrRep._exception.printStackTrace();
      }
      // The resource name serves as both the link name and its cached name.
      ResourceLink   rl = new ResourceLink( newResLinkResRef
                                          , nhRI.getResourceName(), nhRI.getResourceDescription()
                                          , nhRI.getResourceName()
                                          , nhRI.getResourceMIMETypeRef(), gftrRep._folderPath ) ;
      GraphicalResourceLink   glr = new GraphicalResourceLink( rl, nhRI.getResourceMIMETypeRef() );
      
      //..................................................
      //...........   set up style sheet for the new link
      //..................................................
  
      //   the following sections merge the
      //    1)   latest-changes style sheet of the map (if enabled) or the default style sheet
      //    2)   the default named style sheet of this concept-map (if any)

      StyleSheet     glrStyle = new StyleSheet();
      StyleSheet     ovStyle  = null;
      StyleSheet     namedStyle = null;
      try{
         if( _epp._bUseLatestChanges ){
            ovStyle  = cmapComp.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
         }
         namedStyle = cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
      }
      catch( Exception xcp ){}
      // Any failure above, including a missing preferences panel, leaves the override sheet null,
      // and the editor default is used instead.
      ovStyle = (ovStyle==null)?(CMapEditPreferencesPanel._defaultStyleSheet):(ovStyle);
         
      //.................... Base Style Sheet ......................
      String  key = null;
      // Copies only keys the override sheet defines itself, not inherited ones, and then parents
      // the copy to the override sheet's parent so inherited values still resolve. If no key
      // matches, the loop body never runs and no parent is set here.
      Enumeration  ke = ovStyle.getAllKeysStartingWith( "nlk.base.GraphicalResourceLink." );
      while( ke.hasMoreElements() ){
         key = (String)ke.nextElement();

         StyleSheet   containingStyleSheet = ovStyle.getStyleSheetContainingKey( key );
         if( containingStyleSheet == ovStyle ){
            Object       value = ovStyle.get( key );
            if( value != null ){
               glrStyle.put( key, value );
            }
         }
         
         glrStyle.setParent( ovStyle.getParent() );
      }
      
      //............ Named Style Sheet (for this concept-map) Style Sheet .............  
      if( namedStyle != null ){
         
         //remove keys the named style sheet defines
         
         ke = namedStyle.getAllKeysStartingWith( "nlk.base.GraphicalResourceLink." );
         // Removes the copied base keys the named sheet also defines, so that lookups for them
         // fall through to the named sheet set as parent. For example, a key present in both
         // sheets ends up resolved from the named sheet.
         while( ke.hasMoreElements() ){
            key = (String)ke.nextElement();
            
            glrStyle.remove( key );
         }
         glrStyle.setParent( namedStyle );
      }
      glr.setStyleSheet( glrStyle );
       
      rl.addGraphicalRepRef( cmapComp.getGraphicalConceptMapRef(), glr );

      
      CMapAddResourceLinkEvt crle = new CMapAddResourceLinkEvt( _thisMod );
      // Transience follows the link's cached MIME type.
      crle._bTransient = isRegisteredTransientResourceLinkMT( rl.getCachedResourceMIMEType() );
      crle._geAddTo = groupOrEnt;
      crle._ge = glr;
      crle._cmapComp = cmapComp;
      
      evtSync.reset();
      evtSync.addEventToPost( crle );
      evtSync.addExpectedReplyEvent( new CMapResourceLinkAddedEvt() );
      evtSync.setNrExpectedReplies( 1 );
      evtSync.setTimeout( -1 );
      evtSync.go( 0, 17 );
                  
      CMapResourceLinkAddedEvt rlad = (CMapResourceLinkAddedEvt)evtSync.getReplyEvent();
      if( rlad._xcp != null ){
         throw rlad._xcp;
      }
   }
   
   /**
    * Same as the full form, with no extra style sheet and -1 for width and height.
    */
   public GraphicalConcept createGraphicalConcept( CMapComponent cmpComp, String label, Point initPos, ObjectId actionId  ){
      return createGraphicalConcept( cmpComp, label, initPos, actionId, null, -1, -1 );
   }
   /**
    * Builds a concept styled from the base, named and extra sheets, places it near initPos, and
    * posts its add event. The concept is returned even if placing or posting fails.
    */
   public GraphicalConcept createGraphicalConcept( CMapComponent cmpComp, String label, Point initPos, ObjectId actionId, StyleSheet stylToJointWithCP, int w, int h ){
      //create new concept and layer its style sheet
      //on the style sheets of the cmap.
      Concept          cp = new Concept( label );
      GraphicalConcept gc = new GraphicalConcept( cp );
      
      //   the following sections merge the
      //    1)   latest-changes style sheet of the map (if enabled) or the default style sheet
      //    2)   the default named style sheet of this concept-map (if any)
      //    3)   the given additional style sheet (if any)

      StyleSheet     cpStyle  = new StyleSheet();
      StyleSheet     ovStyle  = null;
      StyleSheet     namedStyle = null;
      try{
         if( _epp._bUseLatestChanges ){
            ovStyle  = cmpComp.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
         }
         namedStyle = cmpComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
      }
      catch( Exception xcp ){}
      // Any failure above leaves the override sheet null, and the editor default sheet is used
      // instead.
      ovStyle = (ovStyle==null)?(CMapEditPreferencesPanel._defaultStyleSheet):(ovStyle);
         
      //.................... Base Style Sheet ......................
      String  key = null;
      Enumeration  ke = ovStyle.getAllKeysStartingWith( "nlk.base.GraphicalConcept." );
      while( ke.hasMoreElements() ){
         key = (String)ke.nextElement();
         
         StyleSheet   containingStyleSheet = ovStyle.getStyleSheetContainingKey( key );
         if( containingStyleSheet == ovStyle ){
            Object       value = ovStyle.get( key );
            if( value != null ){
               cpStyle.put( key, value );
            }
         }
         cpStyle.setParent( ovStyle.getParent() );
      }

      
      //............. Optional named style-sheet
      if( namedStyle != null ){
         
         //remove copies of anything that 
         //the named style sheet defines
         ke = namedStyle.getAllKeysStartingWith( "nlk.base.GraphicalConcept." );
         // Keys the named sheet defines are dropped from the copy so that the named sheet, as
         // parent, supplies them.
         while( ke.hasMoreElements() ){
            key = (String)ke.nextElement();
            
            cpStyle.remove( key );
         }
         cpStyle.setParent( namedStyle );
      }
   
      //............... additional init style-sheet ........................
      if( stylToJointWithCP != null ) {
         // All keys of the extra sheet are copied, not only concept keys, and after the removal
         // step, so they override both the base copy and the named sheet. Null values are skipped.
         ke = stylToJointWithCP.getAllKeys();
         while( ke.hasMoreElements() ){
            key = (String)ke.nextElement();
            
            Object value = stylToJointWithCP.get( key );
            if( value != null ){
               cpStyle.put( key, value );
            }
         }
      }

      gc.setStyleSheet( cpStyle );
      
      try{
         
         //keep the concept from reaching past the left or top
         //edge when centered on the clicked point
         
         Rectangle   gcBox = gc.getBounds( cmpComp.getDrawingContext() );
         
         // Centers the concept on the click unless its left or top edge would go below 0; then
         // that coordinate becomes half the box size. The 1.0 factor keeps odd sizes exact: width
         // 81 and x 40 gives 40 - 40.5 < 0, so x becomes 81/2 = 40 in int, while x 41 stays 41.
         Point anchorPt = new Point( initPos.x - 1.0 * gcBox.width/2.0 < 0 
                                    ?gcBox.width/2
                                    :initPos.x
                                   ,initPos.y - 1.0 * gcBox.height/2.0 < 0
                                    ?gcBox.height/2
                                    :initPos.y  );

         // If the bounds cannot be computed, no position is set here and the concept is still
         // posted.
         gc.setX( anchorPt.x );
         gc.setY( anchorPt.y );
      }
      catch( Exception xcp ){
         System.out.println( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
         xcp.printStackTrace();
      }
      
      // post concept added event
      CMapAddConceptEvt  cace = new CMapAddConceptEvt( _thisMod );
         cace._actionId  = actionId;
         cace._ge  = gc;
         cace._cmapComp  = cmpComp;
      try{
         _core.postModuleEvt( cace );
      }
      catch( Exception xcp ){
         System.out.println( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
         xcp.printStackTrace();
      }
      return gc;
   }

  public
  GraphicalLinkingPhrase createGraphicalLinkingPhrase(CMapComponent cmapComp,
                                                      String text, Point pt,
                                                      ObjectId actionId)
  {    
    // create LinkingPhrase and GraphicalLinkingPhrase
    LinkingPhrase lp = new LinkingPhrase(text);
    GraphicalLinkingPhrase glp = new GraphicalLinkingPhrase(lp);
    
    // make a preferenced StyleSheet for new GraphicalPhrase    
    StyleSheet preferencedStyleSheet = new StyleSheet();
    
    StyleSheet ss = null, namedSS = null;
    try
    {      
      if (_epp._bUseLatestChanges) 
        ss = cmapComp.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
      // (detect conflicts with default named StyleSheet in cmap...
      //  add the default NS copy of conflicing MSKeys)      
      namedSS = cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
    }
    catch (Exception e) { }
    
    // Used when latest-changes is off, or when it or the map lookup yields nothing.
    if (ss == null) ss = CMapEditPreferencesPanel._defaultStyleSheet;   
    
    // copy relevant prefs (if any)...    
    Enumeration eStyleSheetMKs = 
      ss.getAllKeysStartingWith("nlk.base.GraphicalLinkingPhrase.");    
    while (eStyleSheetMKs.hasMoreElements())
    {
      String mk = (String) eStyleSheetMKs.nextElement();
      
      // make sure that MK is defined in this StyleSheet and not "in-turn by reference" to parent
      if (ss.getStyleSheetContainingKey(mk) == ss)
      {
        Object ssVal = ss.get(mk);
        if (ssVal != null)
          preferencedStyleSheet.put(mk, ssVal); // add to new StyleSheet
      }
      
      preferencedStyleSheet.setParent(ss.getParent());
    }
    
    // override preferences with default named StyleSheet if any...
    if (namedSS != null)
    {
      // Keys the named sheet defines are dropped here, so they resolve through it as the new
      // parent. The named sheet therefore wins over the copied preferences.
      Enumeration eNamedSSMKs = 
        namedSS.getAllKeysStartingWith("nlk.base.GraphicalLinkingPhrase.");
      
      while (eNamedSSMKs.hasMoreElements())
        preferencedStyleSheet.remove((String) eNamedSSMKs.nextElement());
      
      // This replaces the parent set in the copy loop.
      preferencedStyleSheet.setParent(namedSS);
    }    
    
    glp.setStyleSheet(preferencedStyleSheet);
    
    try
    {
      // keep the new linking phrase from extending past the left or top edge
      Rectangle r = null;
      // The bounds depend on the style sheet set just above, so that call must come first.
      r = glp.getBounds(cmapComp.getDrawingContext());

      // x and y are the phrase's center, so the phrase is pushed right when half its width would
      // cross 0. The 1.0 keeps the half-width fractional: with width 81 and pt.x 40, 40 - 40.5 <
      // 0, so x becomes 81 / 2 = 40; integer halving would give 0 and no shift.
      glp.setX((pt.x - (1.0*r.width) / 2) < 0 ? r.width / 2 : pt.x);
      glp.setY((pt.y - (1.0*r.height) / 2) < 0 ? r.height / 2 : pt.y);
    }
    catch (Exception e)
    {
      System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
      e.printStackTrace();
    }


    // post ADD_* entity event so listeners can create respective command      
    CMapAddLinkingPhraseEvt evt = 
      new CMapAddLinkingPhraseEvt(_thisMod);
    
    evt._actionId  = actionId;
    evt._ge = glp;
    evt._cmapComp  = cmapComp;

    // The phrase is returned even if posting fails, with only a log message.
    try
    {
      _core.postModuleEvt(evt);   
    }
    catch (Exception e)
    {
      System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
      e.printStackTrace();      
    }
    
    return glp;
  }



  /** Creates and returns a new GraphicalConnection with a preferenced StyleSheet that
    * references firstNode and secondNode at the preferenced connection point positions.
    */
  public 
  GraphicalConnection createGraphicalConnection(CMapComponent cmapComp, 
                                                GraphicalNode firstNode,
                                                GraphicalNode secondNode,
                                                ObjectId actionId)
  {
    // Uses the connection point positions from the preferences panel, so _epp must be set.
    return createGraphicalConnection(cmapComp, null, firstNode, 
                                     _epp._iFromPos.intValue(), secondNode, 
                                     _epp._iToPos.intValue(), actionId);
  }  
                                                  
  /** Creates and returns a new GraphicalConnection with a preferenced StyleSheet that
    * references firstNode using fromPos and secondNode using toPos.
    */
  public 
  GraphicalConnection createGraphicalConnection(CMapComponent cmapComp, GraphicalNode firstNode, int fromPos,
                                                GraphicalNode secondNode, int toPos, ObjectId actionId)
  {
    return createGraphicalConnection(cmapComp, null, firstNode, fromPos, secondNode, toPos, actionId);
  }
  
  /** If oldGC is null, creates and returns a new GraphicalConnection containing a preferenced StyleSheet
    * that references firstNode using fromPos and secondNode using toPos.
    * 
    * If oldGC is not null, a new GraphicalConnection is created (with a copy of the old GC's StyleSheet,
    * and control points), and that new connection references firstNode at NodeConnection fromPos
    * and secondNode at NodeConnection toPos
    */
  public 
  GraphicalConnection createGraphicalConnection(CMapComponent   cmapComp,
                                                GraphicalConnection oldGC,
                                                GraphicalNode firstNode,  int fromPos,
                                                GraphicalNode secondNode, int toPos,
                                                ObjectId actionId)
  {
    GraphicalConnection gc = null;
    
    try
    {
      // If either node is null, the outer catch logs it and null is returned. A failure after line
      // 203 returns the partly configured connection.
      Node node1 = firstNode.getNodeRef();
      Node node2 = secondNode.getNodeRef();
      
      Connection c = new Connection(node1, node2);
      gc = new GraphicalConnection(c);
      
      // make a preferanced StyleSheet for new GraphicalConnection
      StyleSheet ss = null;
      
      if (oldGC == null)
      {
        StyleSheet preferencedStyleSheet = new StyleSheet();
        
        StyleSheet namedSS = null;
        try
        {
          if (_epp._bUseLatestChanges) 
            ss = cmapComp.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
          // (detect conflicts with default named StyleSheet in cmap...
          //  add the default NS copy of conflicing MSKeys)      
          namedSS = cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
        }
        catch (Exception e) { }
        
        if (ss == null) ss = CMapEditPreferencesPanel._defaultStyleSheet;
        
        // copy relevant prefs (if any)...
        Enumeration e = ss.getAllKeysStartingWith("nlk.base.GraphicalConnection.");
        
        while (e.hasMoreElements())
        {
          String MSkey = (String) e.nextElement();
          
          // make sure that key is defined in this StyleSheet and not "in-turn by reference" to parent
          if (ss.getStyleSheetContainingKey(MSkey) == ss)
          {
            Object ssVal = ss.get(MSkey);
            if (ssVal != null)
              preferencedStyleSheet.put(MSkey, ssVal); // add to new StyleSheet
          }
          
          preferencedStyleSheet.setParent(ss.getParent());
        }
        
        // override preferences with default named StyleSheet if any...
        if (namedSS != null)
        {
          Enumeration eNamedSSMKs = 
            namedSS.getAllKeysStartingWith("nlk.base.GraphicalConnection.");
          
          while (eNamedSSMKs.hasMoreElements())
            preferencedStyleSheet.remove((String) eNamedSSMKs.nextElement());
          
          preferencedStyleSheet.setParent(namedSS);
        }          

        ss = preferencedStyleSheet;
      }
      else
      {
        ss = (StyleSheet) oldGC.getStyleSheet().copyForGUICutCopyPaste(null);
        
        // copy control points from...
        Enumeration e = oldGC.getControlPointRefs(); 
        
        // Each control point is wrapped in a new ExtPoint, so the two connections do not share
        // point objects.
        while (e.hasMoreElements())
          gc.addControlPointRef(new ExtPoint((Point) e.nextElement()));
      }
      
      // Style, then nodes and positions, are all set before the add event is posted, so listeners
      // see a complete connection.
      gc.setStyleSheet(ss); // apply preferenced or copied StyleSheet for new GraphicalConnection

      gc.setFirstGraphicalNodeRef(firstNode);
      gc.setFirstNodeConnectionPointPos(fromPos);

      gc.setSecondGraphicalNodeRef(secondNode);
      gc.setSecondNodeConnectionPointPos(toPos);

      // post ADD_* entity event so listeners can create respective command      
      CMapAddConnectionEvt evt = new CMapAddConnectionEvt(_thisMod);
      
      evt._actionId = actionId;
      evt._ge = gc;
      evt._cmapComp  = cmapComp;

      try
      {
        _core.postModuleEvt(evt);   
      }
      catch (Exception e)
      {
        System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
        e.printStackTrace();
      }
    }
    catch (Exception e)
    {
      System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
      e.printStackTrace();      
    }
    
    return gc;
  }
  /** MyDragThread */
  public 
  class MyDragThread implements Runnable
  {
    public
    void start(CMapEvt me, Point dxy)
    {
      synchronized (_bDragThreadLock)
      {
        _me = me;
        _dxy = dxy;

        // _jvp is replaced only when the component has a scroll pane. Otherwise it keeps whatever
        // stop() or an earlier start() left.
        if (_me._cmapComp != null &&
            _me._cmapComp.getContainingScrollPane() != null)
        _jvp = _me._cmapComp.getContainingScrollPane().getViewport();

        _bStop = false;
      }
    }

    public
    void stop()
    {
      synchronized (_bDragThreadLock)
      {
        _bStop = true;
        _dxy = null;
        _me = null;
        _jvp = null;
      }
    }

    public
    void run()
    {
      // The loop never exits; stop() only idles it. It polls every 100 ms when stopped and every
      // 10 ms while dragging.
      long t = 100;
      for ( ; ; )
      {
        try
        {
          Thread.sleep(t);
        }
        catch (Exception e)
        {
        }

        synchronized (_bDragThreadLock)
        {
          if (_bStop)
          {
            t = 100;
            continue;
          }

          t = 10; // poll faster while dragging

          try
          {
            if (_jvp != null)
            {
              _me._cmapComp.getGraphicalConceptMapRef();
              Point vp = _jvp.getViewPosition();
              vp.x += _dxy.x; vp.y += _dxy.y;
              // Scrolling is clamped at the origin only.
              if (vp.x < 0) vp.x = 0;
              if (vp.y < 0) vp.y = 0;
              _jvp.setViewPosition(vp);
              
              // Moves the remembered mouse position by how far the view actually scrolled after
              // clamping, not by _dxy. For example, with _lastViewPos.x 0 and _dxy.x -5, vp.x
              // clamps to 0 and the mouse x stays put. All three fields must be non-null by now,
              // or the step throws and is only logged.
              _lastMousePosM1.x = _lastMousePos.x;
              _lastMousePosM1.y = _lastMousePos.y;
              _lastMousePos.x += vp.x - _lastViewPos.x;
              _lastMousePos.y += vp.y - _lastViewPos.y;
              _lastViewPos = vp;
            }
            
            if (_me != null)
            {
              // _dxy is in component pixels, while the events below hold map coordinates.
              Point mapDxy = _me._cmapComp.ComponentToMap(_dxy);
              
              // fixup _me in case of drag (movingX, movingY etc.)
              if (_me instanceof CMapModifyEntityCtrlPtEvt)
              {
                ((CMapModifyEntityCtrlPtEvt) _me)._x += mapDxy.x;
                ((CMapModifyEntityCtrlPtEvt) _me)._y += mapDxy.y;
              }
              else if (_me instanceof CMapUpdateNewConnectionEvt)
              {
                ((CMapUpdateNewConnectionEvt) _me)._pt.x += mapDxy.x;
                ((CMapUpdateNewConnectionEvt) _me)._pt.y += mapDxy.y;
              }
              else if (_me instanceof CMapUpdateDragSelectEvt)
              {
                ((CMapUpdateDragSelectEvt) _me)._x += mapDxy.x;
                ((CMapUpdateDragSelectEvt) _me)._y += mapDxy.y;
              }
              else if (_me instanceof CMapUpdateLassoSelectEvt)
              {
                ((CMapUpdateLassoSelectEvt) _me)._x += mapDxy.x;
                ((CMapUpdateLassoSelectEvt) _me)._y += mapDxy.y;
              }
              else if (_me instanceof CMapModifyEntityRelativeLocationEvt)
              {
                ((CMapModifyEntityRelativeLocationEvt) _me)._x = mapDxy.x;
                ((CMapModifyEntityRelativeLocationEvt) _me)._y = mapDxy.y;
              }
              
              // Reposts the same event every tick, so a drag keeps updating while the pointer sits
              // still at the edge.
              _core.postModuleEvt(_me);
            }
          }
          catch (Exception e)
          {
            System.out.println("stack trace in MyDragThread::run()");
            e.printStackTrace();
          }
        }
      }
    }
    
    protected Point _dxy = null;
    protected CMapEvt _me = null;
    protected boolean _bStop = true;
    protected JViewport _jvp = null;
  }

  /** Merge native GUI component. */
  public class MergeDLG extends CoreDialog implements ActionListener 
  {
    protected CMapComponent _cmc = null;
    protected JCheckBox jcbConcepts  = null;
    protected JCheckBox jcbLinkingPhrases = null;
    protected JCheckBox jcbDuplicateLabel = null;
    protected JTextArea   jtaInfo = null;
    protected JButton btnOk = null;
    protected JLabel jlConceptStar = null;
    protected JLabel jlLinkingPhraseStar = null;
    protected JLabel jlNoDuplicateStar = null;

    protected Vector vConcepts     = new Vector(5);
    protected Vector vLinkingPhrases    = new Vector(5);
    
    protected Hashtable htDuplicateConcepts     = new Hashtable(11);
    protected Hashtable htDuplicateLinkingPhrases   = new Hashtable(11);
    
    protected boolean _bDuplicates = false;

    public MergeDLG(CoreWnd parent, CMapComponent cmc)
    {
      // _i18N must be set before this dialog is built.
      super(parent, _i18N.getString("Merge_Dialog_Title"), true);
      _cmc = cmc;
      initDialog();
    }

    protected void initDialog() 
    {
      Font f = GeneralUtils.FONT_TAHOMA_11;

      JLabel jl = new JLabel(_i18N.getString("Merge_Dialog_Text"));
      jl.setFont(f);

      jtaInfo = new JTextArea(2, 20);
      // A null background makes the text area take its parent's background, so it reads as a
      // label.
      jtaInfo.setBackground(null);
      jtaInfo.setEditable(false);
      jtaInfo.setWrapStyleWord(true);
      jtaInfo.setLineWrap(true);
      jtaInfo.setFont(f);

      // The three spaces have the same width as " * ", so showing a star does not shift the
      // layout.
      jlConceptStar = new JLabel("   ");
      jlLinkingPhraseStar = new JLabel("   ");
      jlNoDuplicateStar = new JLabel("   ");
    
      // concept option
      jcbConcepts = new JCheckBox(_i18N.getString("Merge_Dialog_Concepts"));
      jcbConcepts.setFont(f);
      jcbConcepts.addActionListener(this);
      
      // LinkingPhrase option
      jcbLinkingPhrases = new JCheckBox(_i18N.getString("Merge_Dialog_LinkingPhrases"));
      jcbLinkingPhrases.setFont(f);
      jcbLinkingPhrases.addActionListener(this);
      
      // duplicate check option
      jcbDuplicateLabel = 
        new JCheckBox(_i18N.getString("Merge_Dialog_Duplicate_Labels"));
      jcbDuplicateLabel.setFont(f);
      jcbDuplicateLabel.addActionListener(this);
      
      // options buttons, Ok and cancel
      btnOk = new JButton(_i18N.getString("Merge_Dialog_Ok_Btn_Text"));
      btnOk.setFont(f);
      btnOk.setActionCommand("OK");
      btnOk.addActionListener(this);
      
      JButton btnCancel = new JButton(_i18N.getString("Merge_Dialog_Cancel_Btn_Text"));
      btnCancel.setFont(f);
      btnCancel.setActionCommand("CANCEL");
      btnCancel.addActionListener(this);
      
      // duplicate concepts
      _bDuplicates = getNodesToProcess(_cmc.getSelectedGraphicalEntitys());
      if (vConcepts.size() < 1 && vLinkingPhrases.size() < 1)
        _bDuplicates = getNodesToProcess(_cmc.getAllGraphicalEntitys());
    
      // enable/select the checkboxes
      if (vConcepts.size() > 1)            { jcbConcepts.setSelected(true); }
      else                                 { jcbConcepts.setSelected(false); jcbConcepts.setEnabled(false); }
    
      if (vLinkingPhrases.size() > 1)           { jcbLinkingPhrases.setSelected(true); }
      else                                 { jcbLinkingPhrases.setSelected(false); jcbLinkingPhrases.setEnabled(false); }

      jcbDuplicateLabel.setSelected(true); // announce duplicates
      
      JPanel outerPanel = new JPanel(new BorderLayout());
      outerPanel.setBorder(new EmptyBorder(13,13,13,13));
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(outerPanel);
      outerPanel.add(jl, BorderLayout.NORTH);
      
      Box innerBox = Box.createVerticalBox();
      innerBox.setBorder(new EmptyBorder(0,10,20,0));
      innerBox.add(Box.createVerticalStrut(10));
      Box b;
      b = Box.createHorizontalBox();
      b.add(Box.createHorizontalStrut(5));
      b.add(jcbConcepts);
      b.add(jlConceptStar);
      b.add(Box.createHorizontalGlue());
      innerBox.add(b);
      innerBox.add(Box.createVerticalStrut(5));

      b = Box.createHorizontalBox();
      b.add(Box.createHorizontalStrut(5));
      b.add(jcbLinkingPhrases);
      b.add(jlLinkingPhraseStar);
      b.add(Box.createHorizontalGlue());
      innerBox.add(b);
      innerBox.add(Box.createVerticalStrut(10));

      innerBox.add(new JSeparator(JSeparator.HORIZONTAL));
      innerBox.add(Box.createVerticalStrut(10));

      b = Box.createHorizontalBox();
      b.add(Box.createHorizontalStrut(5));
      b.add(jcbDuplicateLabel);
      b.add(jlNoDuplicateStar);
      b.add(Box.createHorizontalGlue());
      innerBox.add(b);
      innerBox.add(Box.createVerticalStrut(10));

      b = Box.createHorizontalBox();
      b.add(Box.createHorizontalStrut(5));
      b.add(jtaInfo);
      b.add(Box.createHorizontalStrut(5));
      innerBox.add(b);
      
      outerPanel.add(innerBox, BorderLayout.CENTER);

      b = Box.createHorizontalBox();
      b.add(Box.createHorizontalGlue());
      b.add(btnOk);
      b.add(Box.createHorizontalStrut(11));
      b.add(btnCancel);

      b.add(Box.createHorizontalGlue());
    
      outerPanel.add(b, BorderLayout.SOUTH);
    
      pack();
      setResizable(false);

      // Runs after every control exists, since it reads all three checkboxes and writes the stars.
      updateInfoArea();

      centerOnCoreWnd();
    }
    
    /**
    * generate Vector's for the given concepts and LinkingPhrases and there corresponding
    * Hastables for duplicate labels.
    * @param e Enumeration of nodes
    * @return true if any duplicate labels were found
    */
    protected boolean getNodesToProcess(Enumeration e)
    {
      // array for concepts and LinkingPhrases
      vConcepts.removeAllElements();
      vLinkingPhrases.removeAllElements();

      htDuplicateConcepts.clear();
      htDuplicateLinkingPhrases.clear();

      boolean bDuplicates = false;// flag for duplicates concepts or LinkingPhrases
      GraphicalNode gNode = null;
    
      while (e.hasMoreElements())
      {
        Object o = e.nextElement();
        if      (o instanceof GraphicalConcept)
        {
          vConcepts.add(o);
        
          // add to Hashtable by text if exists add this instance
          // to hashtable, else add new hashtable entry.
          String sText = ((GraphicalNode)o).getNodeLabel().toLowerCase().trim();
          // The flag becomes true at the second node with the same key. Each table value holds
          // every node sharing that label.
          if (htDuplicateConcepts.containsKey(sText))
          {
            Vector v = (Vector)htDuplicateConcepts.get(sText);
            v.add(o);
            bDuplicates = true;
          }
          else
          {
            Vector v = new Vector(5);
            htDuplicateConcepts.put(sText, v);
            v.add(o);
          }
        }
        else if (o instanceof GraphicalLinkingPhrase)
        {
          vLinkingPhrases.add(o);
        
          // add to Hashtable by text if exists add this instance
          // to hashtable, else add new hashtable entry.
          String sText = ((GraphicalNode)o).getNodeLabel();
          if (htDuplicateLinkingPhrases.containsKey(sText))
          {
            Vector v = (Vector)htDuplicateLinkingPhrases.get(sText);
            v.add(o);
            bDuplicates = true;
          }
          else
          {
            Vector v = new Vector(5);
            htDuplicateLinkingPhrases.put(sText, v);
            v.add(o);
          }
        }
      }
      // True if either kind has a duplicate label; the two kinds are not reported separately.
      return bDuplicates;
    }
    
    /**
    * Perfom the duplicate creation checks and dynamically change
    * the info area message.
    */
    public void updateInfoArea()
    {
      // With neither kind chosen, OK is disabled and stars mark both type boxes.
      if      ((!jcbConcepts.isSelected() && !jcbLinkingPhrases.isSelected()))
      {
        btnOk.setEnabled(false);
        jtaInfo.setText("* "+_i18N.getString("Merge_Dialog_Info_Select_Node_Type"));
        jlConceptStar.setText(" * ");
        jlLinkingPhraseStar.setText(" * ");
        jlNoDuplicateStar.setText("   ");
      }
      else if (_bDuplicates && jcbDuplicateLabel.isSelected())
      {
        btnOk.setEnabled(true);
        jlConceptStar.setText("   ");
        jlLinkingPhraseStar.setText("   ");
        jlNoDuplicateStar.setText("   ");
        if (jcbConcepts.isSelected() && jcbLinkingPhrases.isSelected())
        jtaInfo.setText(_i18N.getString("Merge_Dialog_Info_Merge_All_Matching_Nodes"));
        else if (jcbConcepts.isSelected())
        jtaInfo.setText(_i18N.getString("Merge_Dialog_Info_Merge_All_Matching_Concepts"));
        else if (jcbLinkingPhrases.isSelected())
        jtaInfo.setText(_i18N.getString("Merge_Dialog_Info_Merge_All_Matching_LingingPhrases"));
      }
      else if (!_bDuplicates && jcbDuplicateLabel.isSelected())
      {
        btnOk.setEnabled(false);
        jtaInfo.setText("* "+_i18N.getString("Merge_Dialog_Info_No_Matches_To_Merge"));
        jlConceptStar.setText("   ");
        jlLinkingPhraseStar.setText("   ");
        jlNoDuplicateStar.setText(" * ");
      }
      else if (!jcbDuplicateLabel.isSelected())
      {
        btnOk.setEnabled(true);
        jlConceptStar.setText("   ");
        jlLinkingPhraseStar.setText("   ");
        jlNoDuplicateStar.setText("   ");
        if (jcbConcepts.isSelected() && jcbLinkingPhrases.isSelected())
        jtaInfo.setText(_i18N.getString("Merge_Dialog_Info_Merge_All_Nodes"));
        else if (jcbConcepts.isSelected())
        jtaInfo.setText(_i18N.getString("Merge_Dialog_Info_Merge_All_Concepts"));
        else if (jcbLinkingPhrases.isSelected())
        jtaInfo.setText(_i18N.getString("Merge_Dialog_Info_Merge_All_LinkingPhrases"));
      }
    }


    /**
     * actionPerformed
     *
     * @param ae ActionEvent
     */
    public void actionPerformed (ActionEvent ae) {

      // Toggling a checkbox only refreshes the info text and returns early, so the dialog stays
      // open and nothing is queued.
      if (ae.getSource() instanceof JCheckBox) {
        updateInfoArea();
        return;
      }

      if (ae.getActionCommand().equalsIgnoreCase("OK")) {
        // One id is shared by every event queued from this OK click, so all merges from one
        // confirmation carry the same action id.
        ObjectId actionId = new ObjectId();

        Vector vNodes = null;
        Vector vLines = null;
        Vector vLabels = null;
        CMapMergeNodesEvt evt;
        //
        // merge duplicates only
        //
        if (jcbDuplicateLabel.isSelected()) {

          if (jcbConcepts.isSelected()) {
            // Hashtable enumeration order is unspecified, so the order of the queued events is not
            // fixed.
            for (Enumeration e = htDuplicateConcepts.elements(); e.hasMoreElements(); ) {
              vNodes = (Vector) e.nextElement();
              // A group needs at least two nodes to merge, so single-node groups are skipped.
              if (vNodes.size() > 1) {
                evt = new CMapMergeNodesEvt(CMapEditMod.this._thisMod);
                evt._actionId = actionId;
                evt._cmapComp = _cmc;
                // The first node of the group becomes the event's entity. The whole vector,
                // including that node, goes in as the nodes to merge.
                evt._ge = (GraphicalEntity) vNodes.elementAt(0);
                evt._vNodesToMerge = vNodes;

                _vEvents.add(evt);
              }
            } // for - htDuplicateConcepts
          } // if - jcbConcepts.isSelected

          if (jcbLinkingPhrases.isSelected()) {

            for (Enumeration e = htDuplicateLinkingPhrases.elements(); e.hasMoreElements(); ) {
              vNodes = (Vector) e.nextElement();
              if (vNodes.size() > 1) {
                evt = new CMapMergeNodesEvt(CMapEditMod.this._thisMod);
                evt._actionId = actionId;
                evt._cmapComp = _cmc;
                evt._ge = (GraphicalEntity) vNodes.elementAt(0);
                evt._vNodesToMerge = vNodes;

                _vEvents.add(evt);
              }
            } // for - htDuplicateLinkingPhrases
          } // if - jcbLinkingPhrases.isSelected
        } // if - jcbDuplicateLabel.isSelected
        else {
          // Without duplicate-label mode, all collected concepts are merged into one node.
          if (jcbConcepts.isSelected() && vConcepts.size() > 1) {
            evt = new CMapMergeNodesEvt(CMapEditMod.this._thisMod);
            evt._actionId = actionId;
            evt._cmapComp = _cmc;
            evt._ge = (GraphicalEntity) vConcepts.elementAt(0);
            evt._vNodesToMerge = vConcepts;

            _vEvents.add(evt);
          }

          if (jcbLinkingPhrases.isSelected() && vLinkingPhrases.size() > 1) {
            evt = new CMapMergeNodesEvt(CMapEditMod.this._thisMod);
            evt._actionId = actionId;
            evt._cmapComp = _cmc;
            evt._ge = (GraphicalEntity) vLinkingPhrases.elementAt(0);
            evt._vNodesToMerge = vLinkingPhrases;

            _vEvents.add(evt);
          }
        }
      } // if - "OK"

      // Every other button, not just OK, closes the dialog. _vEvents stays empty unless OK was
      // pressed.
      dispose();
    } // actionPerformed

    /** Merge events queued when the dialog is confirmed with OK */
    public Vector _vEvents = new Vector(5);
  } // MergeDLG
	


	///////////////////////////////////////////////////////////////////////
	//   BASIC INSTANCE MEMBERS
	///////////////////////////////////////////////////////////////////////

	/// reference to core
	/**
	 * Must be set before addEvtHandlers runs, because every registration there dereferences it; a
	 * null value ends the method with a NullPointerException at its first call.
	 *
	 * The Core by which this CMapEditor Module accesses Core services.
	 */
	protected Core _core;

	/// instance of internationalization support utility
	protected I18N _i18N, _eldi18N;

	/**
	 * Shared by all instances, because it is static. It is null until the first successful load in
	 * the constructor.
	 */
	static protected ImageIcon zoomIcon = null;

	// edit preferences
	/**
	 * Starts as null; initCompleted creates it.
	 */
	public CMapEditPreferencesPanel _epp = null;

    /**
     * limit for number of undos (default of 100)
     *
     * Shared by all instances of this module.
     */
    protected static Integer _iMaxUndos = 100;

    /**
     * PageFormat used by the PrintPreview code for printing.
     */
    protected static PageFormat _pageFormat = null;

    protected String _myCmapsServerId = "0";


	// Data flavor used to pass lists of resource info objects
	/**
	 * DataFlavor to use when dragging ResourceInfo objects.
	 * When an array of resources is dragged, the array list is boxed into a Vector (this is what the
	 * transferable will return).
	 */
	public static final DataFlavor RESOURCEINFO_LIST_FLAVOR =
	  new DataFlavor(ResourceInfo.class, "resourceinfo_list_flavor");

    /**
     * Edit mode: idle, only responding to events.
     */
    public final static int EM_IDLE = 0;
    /**
     * Edit mode: editing the text of the current entity.
     */
    public final static int EM_EDITING_TEXT = 1;
    /**
     * Edit mode: a single click has started.
     */
    public final static int EM_START_SINGLE_CLICK = 2;
    /**
     * Edit mode: a multiple click has started.
     */
    public final static int EM_START_MULTI_CLICK = 3;
    /**
     * Edit mode: a drag of entities is about to start.
     */
    public final static int EM_START_DRAGGING_ENTITIES = 4;
    /**
     * Edit mode: entities are being dragged.
     */
    public final static int EM_DRAGGING_ENTITIES = 5;
    /**
     * Edit mode: a new connection is being started.
     */
    public final static int EM_STARTING_NEW_CONNECTION = 6;
    /**
     * Edit mode: a new connection is being updated.
     */
    public final static int EM_UPDATING_NEW_CONNECTION = 7;
    /**
     * Edit mode: a control point of a connection is being dragged.
     */
    public final static int EM_UPDATING_CONNECTION_CTRLPT = 8;
    /**
     * Edit mode: the first control point of a connection is being dragged.
     */
    public final static int EM_UPDATING_CONNECTION_FIRST_CTRLPT = 9;
    /**
     * Edit mode: the last control point of a connection is being dragged.
     */
    public final static int EM_UPDATING_CONNECTION_LAST_CTRLPT = 10;
    /**
     * Edit mode: dragging to select entities.
     */
    public final static int EM_DRAGGING_TO_SELECT = 11;
    /**
     * Edit mode: lassoing to select entities.
     */
    public final static int EM_LASSOING_TO_SELECT = 12;
    /**
     * Edit mode: repositioning the background.
     */
    public final static int EM_REPOSITIONING_BACKGROUND = 13;
    /**
     * Set while we are showing any popups.
     */
    public final static int EM_SHOWING_POPUP = 14;
    /**
     * Set while resource links are visible.
     */
    public final static int EM_SHOWING_RESOURCE_LINKS = 15;

    public final static int DRAG_SCROLL_BORDER = 20;
	/**
	 * Kept as a field so the inner runnable can pass the module, not itself, as the voter and
	 * event source.
	 *
	 * This module, passed as the source of the events it posts.
	 */
	protected Module 		 _thisMod    		= this;

	/**
	 * _currentCMC and _currentGe are the component and entity being edited while _EditMode is 1.
	 * They are cleared together when _EditMode goes back to 0.
	 *
	 * The CMapComponent currently being edited, if any.
	 */
	protected CMapComponent _currentCMC = null;
    /**
     * The CMapComponent currently in focus, if any.
     *
     * Component under the cursor during interactions that may cross into another map.
     */
    protected CMapComponent _currentCMCInFocus = null;
	// 0 = no edit mode, 1 = editing the text of a node.
	// No Edit Mode
	/**
	 * Edit state. 0 is idle, 1 is node text editing, 6 and 7 are drawing a new connection, and 13
	 * is repositioning the background image; other values get no key handling here.
	 *
	 * The current edit mode, one of the EM_ constants.
	 *
	 * Edit mode; values used here are 0, 1, 13, 14 and 15. 13 is set only while the background is
	 * being repositioned.
	 *
	 * Current mouse interaction, 0 when idle. The case comments in hndlCMapMouseEvent name the
	 * other values.
	 */
	protected int _EditMode = 0;
    // mouse position before the last one
    // previous mouse position
    /**
     * For 2 mouse-mode, original position of First click.
     */
    protected Point _lastMousePosM1 = null;
    // mouse position last time
    // last mouse position
    /**
     * copy of the most recent position of the mouse
     */
    protected Point _lastMousePos = null;
    // view position last time
    // last viewport position
    /**
     * copy of the most recent position of the view
     *
     * Viewport position at the last drag step. Null makes the next step not count as scrolling.
     */
    protected Point _lastViewPos = null;
    /**
     * the GraphicalEntity currently being worked on
     */
    protected GraphicalEntity _currentGe = null;
	/**
	 * Meaning depends on the mode: a control point index in mode 8, a background handle from 0 to
	 * 8 or -1 in mode 13.
	 *
	 * the control point being worked on
	 */
	protected int _ctrlPt;
    /**
     * the end point being worked on
     *
     * Connection end being moved: 0 the first, 1 the second.
     */
    protected int _endPt;
    /**
     * holds the last cursor that was set, to avoid setting it again.
     *
     * Last cursor type set on a component; -1 means none set yet.
     *
     * Last cursor set, -1 before any.
     */
    protected int _lastCursor = -1;
    /**
     * Id of the current action.
     *
     * Action id shared between the start and the accept of a background reposition.
     */
    protected ObjectId _actionId = null;
    /**
     * Current offset in pixels.
     *
     * Offset of the press point from the dragged entity's bounds at drag start.
     */
    protected Point _dXY = null;
    /**
     * Id of the last valid action.
     *
     * Action id shared by a drag's start and its drop; null outside a drag.
     */
    protected ObjectId _LastValidActionId = null;
    /**
     * thread to make "drag timed" events happen while dragging inside edit
     * window
     */
    protected MyDragThread _dragThread = null;

    /**
     * Tracks whether Resource Links are visible.
     */
    protected boolean _bResourceLinksVisible = false;

    protected boolean bEnablePaste = false;
	/** Lower-case MIME type strings of resources that are not accepted on a drop. */
	private HashSet _excludedMIMETypeStrings = new HashSet();

    public String space = "";
    public JFileChooser fctmp;
    public int conCombos = 0;

    public String _workingDir = null;

    /**
     * Whether background images are resized automatically.
     */
    protected Boolean _bAutoResizeBackgroundImages = null;

    //  in # of pixels
    /**
     * Maximum width in pixels for node background images.
     */
    protected Integer _iNodeBackgroundMaxSize = null;

    //  in # of pixels
    /**
     * Maximum width in pixels for map background images.
     */
    protected Integer _iMapBackgroundMaxSize = null;

    /**
     * Print DPI property key for use with CMapSettings instances.
     */
    public static final String PRINTER_DPI_VALUE =
            "printer.dpi.value";

    /**
     * Page format property key for use with CMapSettings instances.
     */
    public static final String PRINTER_PAGE_FORMAT =
            "printer.page.format";

    //  in # of pixels
    protected Dimension _dIECBackgroundSize = null;
  /**
   * Static, so these values are shared by every instance of this module.
   */
  protected static int iPgsWide = 1, iPgsHigh = 1;

	static protected int mapNum = 1;
	protected ObjectId _kbMoveActionId = new ObjectId();

	// Keyboard short cuts
	protected String FitInWindow = null;
	protected KeyStroke _ZoomFitInWndShortCut = null;

   protected boolean bPopupVisible = false;

	
	/**
	 * Holds lower-cased MIME type strings, each at most once.
	 */
	protected java.util.Vector _vRegisteredTransientResourceLinkMTs = new java.util.Vector(11);

	protected boolean _bLassoSelect = false;
	protected Vector Scales = new Vector(7);
	protected String defaultScale = null;
	protected String ListFormat = null;
  /**
   * Every read and write of _me, _dxy, _jvp and _bStop, both here and in run(), holds this lock.
   */
  private Boolean _bDragThreadLock = new Boolean(true);

	/**
	 * class to implement DragOverListener interface
	 */
   public class CMapDragOverListener implements DragOverListener
   {
   	/**
   	 * parent is kept as a Module. Only its getName result is used, to check the edit mode module
   	 * list during a drag.
   	 */
   	public CMapDragOverListener (Module parent)
   	{
   		_parent = parent;
   	}

   	/**
   	 * get the drop action for the entity being dragged over
   	 * @param e the drag event
   	 */
   	@Override
   	public int  getDropAction (DropTargetDragEvent e)
   	{
   		// Assumes the event source is a DropTarget whose component is a CMapComponent. Any other
   		// source makes one of these casts throw ClassCastException.
   		CMapComponent cmp = (CMapComponent) (((DropTarget)(e.getSource())).getComponent ());

   		// no drop unless the edit mode is 0 or 4, or 3 with this module in the edit mode module list
   		if ((cmp.getEditMode () != 0) && (cmp.getEditMode () != 4) && ((cmp.getEditMode () != 3) || (!cmp.getEditModeModuleList ().contains (_parent.getName ()))))
   			return (0);

   		// The drag location is in component coordinates and goes through ComponentToMap before the
   		// entity lookup. A map that is scrolled or zoomed would otherwise hit-test the wrong spot.
   		GraphicalEntity ent = cmp.getEntityAt (cmp.ComponentToMap (e.getLocation ()));

   		// CMapEditMod.this is required here. This inner class declares its own getDropAction,
   		// which hides the enclosing class's method of the same name, so an unqualified call would
   		// not resolve to the three-argument version.
   		return (CMapEditMod.this.getDropAction (ent, e.getCurrentDataFlavorsAsList (), e.getSourceActions ()));
   	}

   	/**
   	 * The module that created this listener. Its name is compared against the component's edit
   	 * mode module list when the edit mode is 3.
   	 */
   	Module _parent = null;
   }

} // CMapEditMod
