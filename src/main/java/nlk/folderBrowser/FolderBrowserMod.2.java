package nlk.folderBrowser;
import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuRadioButtonParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.util.I18N;
import core.util.SysUtils;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

/**
 * Registers menus for the "Folder Browser" module.
 */
public class FolderBrowserMod implements Module{
	/**
	 * All labels below are looked up by key in this bundle. Renaming a key means updating the
	 * bundle too.
	 */
	private I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

	/**
	 * Every registration goes through this field, so it must be assigned before addMenus runs.
	 * Otherwise the first addWndMenuItem call throws NullPointerException.
	 */
	private Core _core;

	/**
	 * Menus and popup menus registration.
	 */
	public void addMenus() throws Exception{
		// File menu
		KeyStroke newFolderKs = KeyStroke.getKeyStroke(KeyEvent.VK_N, SysUtils.metaMask()+InputEvent.SHIFT_MASK);
		// The second argument is the item's position value. File items run 500, 2000, 2500, 3000,
		// 4500, 7000, 9000, so a new item goes between its neighbours' values.
		MenuItemParams newFolderMiPrm = new MenuItemParams(_i18N.getString("fileNewFolder"), 500, KeyEvent.VK_F, newFolderKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/New Folder", newFolderMiPrm);
		// Only New Folder and Refresh pass true for enable voting; all other voted items here pass
		// false. Close is added without a voting registration.
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/New Folder", true);

		MenuSeparatorParams miSep1Prm = new MenuSeparatorParams(2000);
		// Each separator needs its own path, and only the number of dashes tells them apart ("-",
		// "--", "---"). Use a dash count that is not already taken in the same menu.
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/-", miSep1Prm);

		// Plain Enter is Open. Alt+Enter is taken by Properties, so the two bindings differ only
		// by the modifier.
		KeyStroke openKs = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		MenuItemParams openMiPrm = new MenuItemParams(_i18N.getString("fileOpen"), 2500, KeyEvent.VK_O, openKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/Open", openMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Open", false);

		KeyStroke closeKs = KeyStroke.getKeyStroke(KeyEvent.VK_W, SysUtils.metaMask());
		MenuItemParams closeMiPrm = new MenuItemParams(_i18N.getString("fileClose"), 3000, KeyEvent.VK_C, closeKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/Close", closeMiPrm);

		MenuSeparatorParams fileSep2Prm = new MenuSeparatorParams(4500);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/--", fileSep2Prm);
		MenuSeparatorParams fileSep3Prm = new MenuSeparatorParams(7000);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/---", fileSep3Prm);

		KeyStroke printKs = KeyStroke.getKeyStroke(KeyEvent.VK_P, SysUtils.metaMask());
		MenuItemParams printMiPrm = new MenuItemParams(_i18N.getString("filePrint"), 9000, KeyEvent.VK_V, printKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/Print...", printMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Print...", false);

		// Edit menu
		KeyStroke cutKs = KeyStroke.getKeyStroke(KeyEvent.VK_X, SysUtils.metaMask());
		// Position values are per menu: Edit starts again at 100, and the Edit separator at 2000
		// does not clash with the File separator at 2000.
		MenuItemParams cutMiPrm = new MenuItemParams(_i18N.getString("editCut"), 100, KeyEvent.VK_T, cutKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Cut", cutMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Cut", false);

		KeyStroke copyKs = KeyStroke.getKeyStroke(KeyEvent.VK_C, SysUtils.metaMask());
		MenuItemParams copyMiPrm = new MenuItemParams(_i18N.getString("editCopy"), 500, KeyEvent.VK_C, copyKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Copy", copyMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Copy", false);

		KeyStroke pasteKs = KeyStroke.getKeyStroke(KeyEvent.VK_V, SysUtils.metaMask());
		MenuItemParams pasteMiPrm = new MenuItemParams(_i18N.getString("editPaste"), 1000, KeyEvent.VK_P, pasteKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Paste", pasteMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Paste", false);

		// This separator at 1100 sits between Paste (1000) and Copy To (1200).
		MenuSeparatorParams editSep1Prm = new MenuSeparatorParams(1100);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/-", editSep1Prm);

		MenuItemParams cpToMiPrm = new MenuItemParams(_i18N.getString("editCopyTo"), 1200);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/CopyTo", cpToMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/CopyTo", false);

		MenuItemParams mvToMiPrm = new MenuItemParams(_i18N.getString("editMoveTo"), 1300);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/MoveTo", mvToMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/MoveTo", false);

		MenuSeparatorParams editSep2Prm = new MenuSeparatorParams(2000);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/--", editSep2Prm);

		KeyStroke renameKs = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
		MenuItemParams renameMiPrm = new MenuItemParams(_i18N.getString("editRename"), 2500, KeyEvent.VK_N, renameKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Rename", renameMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Rename", false);

		KeyStroke delKs;
		// When currentOS() returns 4, Delete is bound to meta+Backspace; on every other value it
		// is the plain Delete key. Keep the two branches in step if either keystroke changes.
		if(SysUtils.currentOS() == 4)
			delKs = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, SysUtils.metaMask());
		else
			delKs = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		MenuItemParams delMiPrm = new MenuItemParams(_i18N.getString("editDelete"), 3000, KeyEvent.VK_D, delKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Delete", delMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Delete", false);

		KeyStroke refreshKs = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
		MenuItemParams refreshMiPrm = new MenuItemParams(_i18N.getString("editRefresh"), 3500, KeyEvent.VK_R, refreshKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Refresh", refreshMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Refresh", true);

		MenuSeparatorParams miSep2Prm = new MenuSeparatorParams(4000);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/---", miSep2Prm);

		MenuItemParams createShortcutMiPrm = new MenuItemParams(_i18N.getString("editCreateShortcut"), 4100, KeyEvent.VK_E);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/CreateShortcut", createShortcutMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/CreateShortcut", false);

		MenuItemParams pasteShortcutMiPrm = new MenuItemParams(_i18N.getString("editPasteShortcut"), 4200, KeyEvent.VK_S);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/PasteShortcut", pasteShortcutMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/PasteShortcut", false);

		MenuItemParams addFavoritesMiPrm = new MenuItemParams(_i18N.getString("editAddToFavorites"), 4300, KeyEvent.VK_A);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/AddToFavorites", addFavoritesMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/AddToFavorites", false);

		MenuItemParams addMyPlacesMiPrm = new MenuItemParams(_i18N.getString("addToMyPlaces"), 4400);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/AddToMyPlaces", addMyPlacesMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/AddToMyPlaces", false);

		MenuSeparatorParams miSep3Prm = new MenuSeparatorParams(4500);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/----", miSep3Prm);

		// 6950 puts Permissions right before Properties (7000) and after the separator at 4500.
		MenuItemParams permissionsMiPrm = new MenuItemParams(_i18N.getString("editPermissions"), 6950, KeyEvent.VK_M);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Permissions...", permissionsMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Permissions...", false);

		KeyStroke propertiesKs = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK);
		MenuItemParams propertiesMiPrm = new MenuItemParams(_i18N.getString("editProperties"), 7000, KeyEvent.VK_I, propertiesKs);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Properties...", propertiesMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Edit/Properties...", false);

		// Tools menu
		MenuParams toolsMenuPrm = new MenuParams(_i18N.getString("ToolsMenu"),
				Integer.parseInt(_i18N.getString("ToolsMenuOrder")),
				SysUtils.getKeyCode(_i18N.getString("ToolsMenuMnemonic"))
			);
		_core.addWndMenu(this, "FolderBrowserWnd", "Tools", toolsMenuPrm);

		MenuItemParams publishMiPrm = new MenuItemParams(_i18N.getString("toolsPublish"), 500, KeyEvent.VK_P);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Tools/Publish...", publishMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Tools/Publish...", false);

		// Window menu
		// Show main window menu item (placed in window menu of every opened window)
		MenuItemParams showMainWndMiPrm = new MenuItemParams(_i18N.getString("windowShowMainWindow"), 100, KeyEvent.VK_S);
		// This item is registered at application level, not for FolderBrowserWnd, and it uses the
		// application-level voting call.
		_core.addApplicationMenuItem(this, "Window/Show main window", showMainWndMiPrm);
		_core.registerForApplicationMenuItemEnableVoting(this, "Window/Show main window", true);

		// View menu
		MenuParams viewMenuPrm = new MenuParams(_i18N.getString("windowView"), 125, KeyEvent.VK_V);
		// The View submenu is added under Window before its radio items, whose paths all go
		// through Window/View.
		_core.addWndMenu(this, "FolderBrowserWnd", "Window/View", viewMenuPrm);

		// The last argument, "View", is the group string shared by Tree and Thumbnails. The false
		// flag is passed to every radio item in this file.
		MenuRadioButtonParams viewTreeMiPrm = new MenuRadioButtonParams(_i18N.getString("viewTree"), 100, KeyEvent.VK_N, false, "View");
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Window/View/Tree", viewTreeMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/View/Tree", false);

		MenuRadioButtonParams viewThumbsMiPrm = new MenuRadioButtonParams(_i18N.getString("viewThumbnails"), 100, KeyEvent.VK_N, false, "View");
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Window/View/Thumbnails", viewThumbsMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/View/Thumbnails", false);

		// Arrange icons by menu
		MenuParams arrangeIconsByMenuPrm = new MenuParams(_i18N.getString("windowArrangeIconsBy"), 150, KeyEvent.VK_A);
		// ArrangeIconsBy is at 150, after View (125), inside the Window menu.
		_core.addWndMenu(this, "FolderBrowserWnd", "Window/ArrangeIconsBy", arrangeIconsByMenuPrm);

		// All three sort items share the group string "ArrangeIconsBy" and use positions 100, 200
		// and 300.
		MenuRadioButtonParams iconsByNameMiPrm = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByName"),
				100, KeyEvent.VK_N, false, "ArrangeIconsBy");
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Name", iconsByNameMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Name", false);

		MenuRadioButtonParams iconsByTypeMiPrm = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByType"),
				200, KeyEvent.VK_T, false, "ArrangeIconsBy");
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Type", iconsByTypeMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Type", false);

		MenuRadioButtonParams iconsByDateMiPrm = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByModified"),
				300, KeyEvent.VK_M, false, "ArrangeIconsBy");
		_core.addWndMenuItem(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Modified", iconsByDateMiPrm);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Modified", false);

		// Popups
		// Custom popup menu
		MenuItemParams newFolderPrm = new MenuItemParams(_i18N.getString("popupNewFolder"), 500, KeyEvent.VK_F);
		// Popup items below are added without enable-voting registrations, unlike their
		// window-menu counterparts.
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "New/New Folder", newFolderPrm);

		MenuItemParams openMiOpenPrm = new MenuItemParams(_i18N.getString("fileOpen"), 500, KeyEvent.VK_O);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Open", openMiOpenPrm);

		MenuItemParams closeMiOpenPrm = new MenuItemParams(_i18N.getString("fileClose"), 1000, KeyEvent.VK_C);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Close", closeMiOpenPrm);

		KeyStroke cutMiKs = KeyStroke.getKeyStroke(KeyEvent.VK_CUT, 0);
		MenuItemParams cutMiOpenPrm = new MenuItemParams(_i18N.getString("editCut"), 2500, KeyEvent.VK_T);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Cut", cutMiOpenPrm);

		KeyStroke copyKsKs = KeyStroke.getKeyStroke(KeyEvent.VK_COPY, 0);
		MenuItemParams copyMiOpenPrm = new MenuItemParams(_i18N.getString("editCopy"), 3000, KeyEvent.VK_Y);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Copy", copyMiOpenPrm);

		KeyStroke pasteKsKs = KeyStroke.getKeyStroke(KeyEvent.VK_PASTE, 0);
		MenuItemParams pasteMiOpenPrm = new MenuItemParams(_i18N.getString("editPaste"), 3500, KeyEvent.VK_P);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Paste", pasteMiOpenPrm);

		MenuSeparatorParams miSep4Prm = new MenuSeparatorParams(4000);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "--", miSep4Prm);

		MenuItemParams miOpenPrm = new MenuItemParams(_i18N.getString("editRename"), 4500, KeyEvent.VK_R);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Rename", miOpenPrm);

		KeyStroke delKsKs = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		MenuItemParams delMiOpenPrm = new MenuItemParams(_i18N.getString("editDelete"), 5000, KeyEvent.VK_D);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Delete", delMiOpenPrm);

		MenuParams shortcutMenuPrm = new MenuParams(_i18N.getString("popupShortcutMenu"), 5500, KeyEvent.VK_H);
		// The Shortcut submenu is added before the two items whose paths go through "Shortcut/".
		_core.addPopupMenu(this, "FolderBrowserWndPopup", "Shortcut", shortcutMenuPrm);

		MenuItemParams createShortcutPopupMiPrm = new MenuItemParams(_i18N.getString("popupCreateShortcut"), 100, KeyEvent.VK_C);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Shortcut/CreateShortcut", createShortcutPopupMiPrm);

		MenuItemParams pasteShortcutPopupMiPrm = new MenuItemParams(_i18N.getString("popupPasteShortcut"), 500, KeyEvent.VK_P);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Shortcut/PasteShortcut", pasteShortcutPopupMiPrm);

		MenuItemParams shortcutAddFavoritesMiPrm = new MenuItemParams(_i18N.getString("popupAddToFavorites"), 5600, KeyEvent.VK_A);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "AddToFavorites", shortcutAddFavoritesMiPrm);

		MenuItemParams shortcutAddMyPlacesMiPrm = new MenuItemParams(_i18N.getString("addToMyPlaces"), 5600, KeyEvent.VK_A);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "AddToMyPlaces", shortcutAddMyPlacesMiPrm);

		MenuSeparatorParams miSep5Prm = new MenuSeparatorParams(6000);
		// Separators at 6000 and 8000 bracket Publish (9000) together with the submenu and items
		// that follow at 14500 and above.
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "---", miSep5Prm);

		MenuSeparatorParams miSep7Prm = new MenuSeparatorParams(8000);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "----", miSep7Prm);

		MenuItemParams publishToPopupMiPrm = new MenuItemParams(_i18N.getString("toolsPublish"), 9000, KeyEvent.VK_B);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Publish...", publishToPopupMiPrm);

		// 14500 places this submenu after Publish (9000) and before Permissions (14950) and
		// Properties (15000).
		MenuParams arrangeIconsByPopupMenuPrm = new MenuParams(_i18N.getString("windowArrangeIconsBy"), 14500, KeyEvent.VK_A);
		_core.addPopupMenu(this, "FolderBrowserWndPopup", "ArrangeIconsBy", arrangeIconsByPopupMenuPrm);

		// This submenu reuses the "ArrangeIconsBy" group string from the Window menu items.
		MenuRadioButtonParams iconsByPopupNameMiPrm = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByName"),
				100, KeyEvent.VK_N, false, "ArrangeIconsBy");
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "ArrangeIconsBy/Name", iconsByPopupNameMiPrm);

		MenuRadioButtonParams iconsByPopupTypeMiPrm = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByType"),
				200, KeyEvent.VK_T, false, "ArrangeIconsBy");
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "ArrangeIconsBy/Type", iconsByPopupTypeMiPrm);

		MenuRadioButtonParams iconsByPopupDateMiPrm = new MenuRadioButtonParams(_i18N.getString("arrangeIconsByModified"),
				300, KeyEvent.VK_M, false, "ArrangeIconsBy");
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "ArrangeIconsBy/Modified", iconsByPopupDateMiPrm);

		MenuItemParams permissionsPopupMiPrm = new MenuItemParams(_i18N.getString("editPermissions"), 14950, KeyEvent.VK_M);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Permissions...", permissionsPopupMiPrm);

		KeyStroke propertiesPopupKs = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_MASK);
		MenuItemParams propertiesPopupMiPrm = new MenuItemParams(_i18N.getString("editProperties"), 15000, KeyEvent.VK_I);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Properties...", propertiesPopupMiPrm);

		// TabbedPane popup
		MenuItemParams tabPopupOpenPrm = new MenuItemParams(_i18N.getString("openInNewWindow"), 10);
		// The tab popup gets a single item, at position 10, labelled with the openInNewWindow key.
		_core.addPopupMenuItem(this, "TabbedPanePopup", "Open", tabPopupOpenPrm);

		// FavoritesTree popup
		MenuItemParams fltPopupNewFolderPrm = new MenuItemParams(_i18N.getString("newFavoritesFolder"), 10);
		// Favorites tree popup positions go up in steps of 10, with separators at 40 and 80
		// splitting open/close, clipboard, and rename/delete.
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "NewFolder", fltPopupNewFolderPrm);

		MenuItemParams fltPopupOpenPrm = new MenuItemParams(_i18N.getString("openFavorite"), 20);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "Open", fltPopupOpenPrm);

		MenuItemParams fltPopupClosePrm = new MenuItemParams(_i18N.getString("fileClose"), 30);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "Close", fltPopupClosePrm);

		MenuSeparatorParams fltPopupSep1Prm = new MenuSeparatorParams(40);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "-", fltPopupSep1Prm);
		MenuItemParams fltPopupCutPrm = new MenuItemParams(_i18N.getString("editCut"), 50);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "Cut", fltPopupCutPrm);
		MenuItemParams fltPopupCopyPrm = new MenuItemParams(_i18N.getString("editCopy"), 60);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "Copy", fltPopupCopyPrm);
		MenuItemParams fltPopupPastePrm = new MenuItemParams(_i18N.getString("editPaste"), 70);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "Paste", fltPopupPastePrm);

		MenuSeparatorParams fltPopupSep2Prm = new MenuSeparatorParams(80);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "--", fltPopupSep2Prm);
		MenuItemParams fltPopupRenamePrm = new MenuItemParams(_i18N.getString("editRename"), 90);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "Rename", fltPopupRenamePrm);
		// Delete here uses its own label key, deleteFavorite, rather than editDelete.
		MenuItemParams fltPopupDeletePrm = new MenuItemParams(_i18N.getString("deleteFavorite"), 100);
		_core.addPopupMenuItem(this, "FavoritesTreePopup", "Delete", fltPopupDeletePrm);
	}
}
