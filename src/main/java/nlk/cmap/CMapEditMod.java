package nlk.cmap;
import core.base.Core;
import core.base.MenuCheckBoxParams;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import javax.swing.ImageIcon;
import nlk.base.GraphicalEntity;
import nlk.event.cmap.CMapEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;
import nlk.util.DragOverListener;
import nlk.util.EmptyEnumeration;

/**
 * concept map editing module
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
	


	///////////////////////////////////////////////////////////////////////
	//   BASIC INSTANCE MEMBERS
	///////////////////////////////////////////////////////////////////////

	/// reference to core
	protected Core _core;

	/// instance of internationalization support utility
	protected I18N _i18N, _eldi18N;

	/**
	 * Shared by all instances, because it is static. It is null until the first successful load in
	 * the constructor.
	 */
	static protected ImageIcon zoomIcon = null;

	/**
	 * Starts as null and is not assigned anywhere in this class's shown methods.
	 */
	public CMapEditPreferencesPanel _epp = null;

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

}
