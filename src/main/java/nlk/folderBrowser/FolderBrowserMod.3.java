package nlk.folderBrowser;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import java.util.Vector;
import nlk.event.basic.DirectoryUserInfoChangedEvt;
import nlk.event.basic.UserInfoChangedEvt;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.event.folderBrowser.ChangeViewEvt;
import nlk.event.folderBrowser.ChangeViewNodeLabelEvt;
import nlk.event.folderBrowser.ChangedTabbedViewPaneEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.DeleteFavoritesEvt;
import nlk.event.folderBrowser.DeleteViewNodesEvt;
import nlk.event.folderBrowser.FixAndCopyResourcesEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetViewNodeEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateDefaultUserHomeFolderRepEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceManager.SetUserHomeFolderRepEvt;
import nlk.event.resourceManager.UnsetUserHomeFolderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.util.CMapSettings;
import nlk.util.resourceChoosers.HomeFoldersHelper;

/**
 * The folder browser module. It registers the module's event handlers and
 * menu entries, and sets up the module once the application has finished
 * starting.
 */
public class FolderBrowserMod implements Module {

  /**
   * Holds open resource windows. Entries are removed by handleResourceWndClosedEvt when a ResWnd,
   * CMapWnd or GenericResWnd closes.
   */
  private Vector _resWnds = new Vector();

  /**
   * Dereferenced by addEvtHandlers and initCompleted, so it must be set before either runs.
   */
  private Core _core;

  private CMapSettings _cmapSettings;
  private HomeFoldersHelper _homeFoldersHelper;
  private String _authorEmailAddress;
  /**
   * Kept in the app settings under "historyList" and written back there on every change.
   */
  private HistoryList _historyList;

  /**
   * This method registers the module's window, menu, module and popup
   * event handlers with the core.
   *
   * @exception Exception exception thrown if a registration fails
   */

  public void addEvtHandlers() throws Exception {
    _core.registerForWndEvt(
        this, "FolderBrowserWnd", new WndActivatedEvt(),
        this, "handleFBWndActivated", 9);
    _core.registerForWndEvt(
        this, "FolderBrowserWnd", new WndClosedEvt(),
        this, "handleFBWndClosed", 17);
    // ResWnd, CMapWnd and GenericResWnd closes all go to handleResourceWndClosedEvt. Closing any
    // of these window kinds drops it from _resWnds. A new resource window kind needs its own
    // registration here, or its entry is never removed.
    _core.registerForWndEvt(
        this, "ResWnd", new WndClosedEvt(),
        this, "handleResourceWndClosedEvt", 17);
    _core.registerForWndEvt(
        this, "CMapWnd", new WndClosedEvt(),
        this, "handleResourceWndClosedEvt", 17);
    _core.registerForWndEvt(
        this, "GenericResWnd", new WndClosedEvt(),
        this, "handleResourceWndClosedEvt", 17);
    _core.registerForWndEvt(
        this, "FolderBrowserWnd", new ChangeViewNodeLabelEvt(),
        this, "handleChangeViewNodeLabelEvt", 17);
    _core.registerForWndEvt(
        this, "FolderBrowserWnd", new ChangedTabbedViewPaneEvt(),
        this, "handleChangedTabbedViewPane",
        9);
    _core.registerForWndEvt(
        this, "FolderBrowserWnd", new DeleteViewNodesEvt(),
        this, "handleDeleteViewNodesEvt", 17);

    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "File/Open",
        new MenuItemChosenEvt(),
        this, "handleFileOpen", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "File/New Folder",
        new MenuItemChosenEvt(),
        this, "handleNewFolder", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Cut",
        new MenuItemChosenEvt(),
        this, "handleEditCut", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Copy",
        new MenuItemChosenEvt(),
        this, "handleEditCopy", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Paste",
        new MenuItemChosenEvt(),
        this, "handleEditPaste", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/PasteShortcut",
        new MenuItemChosenEvt(),
        this, "handleEditPasteShortcut", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/CopyTo",
        new MenuItemChosenEvt(),
        this, "handleEditCopyTo", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/MoveTo",
        new MenuItemChosenEvt(),
        this, "handleEditMoveTo", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Refresh",
        new MenuItemChosenEvt(),
        this, "handleEditRefresh", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Delete",
        new MenuItemChosenEvt(),
        this, "handleEditDelete", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Permissions...",
        new MenuItemChosenEvt(),
        this, "handleEditPermissions", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Properties...",
        new MenuItemChosenEvt(),
        this, "handleEditProperties", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/CreateShortcut",
        new MenuItemChosenEvt(),
        this, "handleEditCreateShortcut", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/AddToFavorites",
        new MenuItemChosenEvt(),
        this, "handleEditAddToFavorites", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/AddToMyPlaces",
        new MenuItemChosenEvt(),
        this, "handleEditAddToMyPlaces", 17);
    // Publish is reachable from both this menu item and the "Publish..." popup item. The two go to
    // different handlers.
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Tools/Publish...", new MenuItemChosenEvt(),
        this, "handleToolsPublish", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Edit/Rename",
        new MenuItemChosenEvt(),
        this, "handleEditRename", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "File/Print...",
        new MenuItemChosenEvt(),
        this, "handleFilePrint", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "File/Close",
        new MenuItemChosenEvt(),
        this, "handleFileClose", 17);
    // Both view items go to handleWindowView, and the three ArrangeIconsBy items below all go to
    // handleArrangeIconsBy. Each handler must tell the chosen item apart from the event.
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Window/View/Tree", new MenuItemChosenEvt(),
        this, "handleWindowView", 9);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Window/View/Thumbnails", new MenuItemChosenEvt(),
        this, "handleWindowView", 9);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Name", new MenuItemChosenEvt(),
        this, "handleArrangeIconsBy", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Type", new MenuItemChosenEvt(),
        this, "handleArrangeIconsBy", 17);
    _core.registerForWndMenuItemEvt(
        this, "FolderBrowserWnd", "Window/ArrangeIconsBy/Modified", new MenuItemChosenEvt(),
        this, "handleArrangeIconsBy", 17);
    _core.registerForApplicationMenuItemEvt(
        this, "Window/Show main window",
        new MenuItemChosenEvt(),
        this, "handleShowMainWindow", 17);
    _core.registerForModuleEvt(
        this, new ResMngrReadyEvt(), this, "handleResMngrReadyEvt",
        17);
    _core.registerForModuleEvt(
        this, new UserInfoChangedEvt(), this, "handleUserInfoChangedEvt",
        17);
    _core.registerForModuleEvt(
        this, new GetViewNodeEvt(), this, "handleGetViewNodeEvt",
        17);
    _core.registerForModuleEvt(
        this, new GetSelectedViewNodeEvt(), this,
        "handleGetSelectedViewNodeEvt", 17);
    _core.registerForModuleEvt(
        this, new SaveResourceRepEvt(), this, "handleSaveResourceRepEvt",
        17);
    _core.registerForModuleEvt(
        this, new RemoveResourceRepEvt(), this, "handleRemoveResourceRepEvt",
        17);
    _core.registerForModuleEvt(
        this, new CreateFolderRepEvt(), this, "handleCreateFolderRepEvt",
        17);
    _core.registerForModuleEvt(
        this, new SetResourceInfoRepEvt(), this, "handleSetResourceInfoRepEvt",
        17);
    _core.registerForModuleEvt(
        this, new CopyResourceRepEvt(), this, "handleCopyResourceRepEvt",
        17);
    _core.registerForModuleEvt(
        this, new MoveResourceRepEvt(), this, "handleMoveResourceRepEvt",
        17);
    _core.registerForModuleEvt(
        this, new CopyViewNodesEvt(), this, "handleCopyViewNodesEvt",
        17);
    _core.registerForModuleEvt(
        this, new ChangeRootDirectoryEvt(), this, "handleChangeRootDirectoryEvt",
        17);
    _core.registerForModuleEvt(
        this, new RootDirectoryChangedEvt(), this, "handleRootDirectoryChangedEvt",
        17);
    _core.registerForModuleEvt(
        this, new ServerFoundEvt(), this, "handleServerFoundEvt",
        17);
    _core.registerForModuleEvt(
        this, new ServerRemovedEvt(), this, "handleServerRemovedEvt",
        17);
    _core.registerForModuleEvt(
        this, new ServerChangedEvt(), this, "handleServerChangedEvt",
        17);
    _core.registerForModuleEvt(
        this, new NewFolderBrowserWndEvt(), this,
        "handleNewFolderBrowserWnd", 17);
    _core.registerForModuleEvt(
        this, new ShowContainingFolderEvt(), this,
        "handleShowContainingFolder", 17);
    _core.registerForModuleEvt(
        this, new SetProjectAclInfoRepEvt(), this,
        "handleSetProjectAclInfoRepEvt", 17);
    _core.registerForModuleEvt(
        this, new ResourceWndShownEvt(), this,
        "handleResourceWndShownEvt", 18);
    _core.registerForModuleEvt(
        this, new AddFavoritesEvt(), this,
        "handleAddFavoritesEvt", 17);
    _core.registerForModuleEvt(
        this, new CopyFavoritesEvt(), this,
        "handleCopyFavoritesEvt", 17);
    _core.registerForModuleEvt(
        this, new MoveFavoritesEvt(), this,
        "handleMoveFavoritesEvt", 17);
    _core.registerForModuleEvt(
        this, new DeleteFavoritesEvt(), this,
        "handleDeleteFavoritesEvt", 17);
    _core.registerForModuleEvt(
        this, new FixAndCopyResourcesEvt(), this,
        "handleFixAndCopyResourcesEvt", 17);
    _core.registerForModuleEvt(
        this, new AddFolderBrowserTabEvt(), this, "handleAddFolderBrowserTabEvt",
        17);
    _core.registerForModuleEvt(
        this, new ChangeViewEvt(), this, "handleChangeViewEvt",
        17);
    _core.registerForModuleEvt(
        this, new AddResourcesRepEvt(), this, "handleAddResourcesRepEvt",
        17);
    _core.registerForModuleEvt(
        this, new SetUserHomeFolderRepEvt(), this,
        "handleSetUserHomeFolderRepEvt", 17);
    _core.registerForModuleEvt(
        this, new CreateDefaultUserHomeFolderRepEvt(), this,
        "handleCreateDefaultUserHomeFolderRepEvt", 17);
    _core.registerForModuleEvt(this, new UnsetUserHomeFolderRepEvt(), this,
        "handleUnsetUserHomeFolderRepEvt", 17);
    _core.registerForModuleEvt(
        this, new DirectoryUserInfoChangedEvt(), this,
        "handleDirectoryUserInfoChangedEvt", 17);

    // One MenuItemChosenEvt instance is passed to every popup item registration below, instead of
    // a new one per call as in the window menu registrations above. evtReceivind carries the same
    // 17 used by the module and menu registrations.
    MenuItemChosenEvt mice = new MenuItemChosenEvt();
    int evtReceivind = 17;
    // Each of the three popups registers its opening event to the same handlePopupOpenEvts.
    _core.registerForPopupEvt(
        this, "FolderBrowserWndPopup", new PopupOpeningEvt(),
        this, "handlePopupOpenEvts", 5);
    // Every FolderBrowserWndPopup item is routed to the single handlePopupMenuItemEvts. That
    // handler has to tell the items apart from the event. Adding an item here without handling it
    // there leaves it doing nothing.
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Open",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Close",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "New/New Folder",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Delete",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Cut",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Copy",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Paste",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Shortcut/PasteShortcut",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Permissions...",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Properties...",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Shortcut/CreateShortcut",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "AddToFavorites",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "AddToMyPlaces",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Publish...",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "Rename",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "ArrangeIconsBy/Name",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "ArrangeIconsBy/Type",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FolderBrowserWndPopup", "ArrangeIconsBy/Modified",
        mice, this, "handlePopupMenuItemEvts", evtReceivind);

    // Every enable-voting registration below passes this same false value. Only the items listed
    // here take part in voting. In FolderBrowserWndPopup, Close and the three ArrangeIconsBy items
    // get no voting registration.
    final boolean votable = false;
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Open", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "New/New Folder", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Delete", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Cut", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Copy", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Paste", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Shortcut/PasteShortcut",
        votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Permissions...", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Properties...", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Shortcut/CreateShortcut",
        votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "AddToFavorites", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "AddToMyPlaces", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Publish...", votable);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FolderBrowserWndPopup", "Rename", votable);
    _core.registerForPopupEvt(
        this, "TabbedPanePopup", new PopupOpeningEvt(),
        this, "handlePopupOpenEvts", 5);
    // The tab popup's Open uses handleNewFolderBrowserWnd, the same handler that
    // NewFolderBrowserWndEvt is registered to above.
    _core.registerForPopupMenuItemEvt(
        this, "TabbedPanePopup", "Open",
        mice, this, "handleNewFolderBrowserWnd", evtReceivind);
    _core.registerForPopupMenuItemEnableVoting(
        this, "TabbedPanePopup", "Open", votable);
    _core.registerForPopupEvt(
        this, "FavoritesTreePopup", new PopupOpeningEvt(),
        this, "handlePopupOpenEvts", 5);
    // The favorites tree popup reuses the window menu handlers (handleNewFolder, handleFileOpen
    // and so on) rather than handlePopupMenuItemEvts. Those handlers must accept events from both
    // sources. NewFolder and Close here get no voting registration.
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "NewFolder",
        mice, this, "handleNewFolder", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "Open",
        mice, this, "handleFileOpen", evtReceivind);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FavoritesTreePopup", "Open", votable);
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "Close",
        mice, this, "handleFileClose", evtReceivind);
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "Cut",
        mice, this, "handleEditCut", evtReceivind);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FavoritesTreePopup", "Cut", votable);
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "Copy",
        mice, this, "handleEditCopy", evtReceivind);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FavoritesTreePopup", "Copy", votable);
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "Paste",
        mice, this, "handleEditPaste", evtReceivind);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FavoritesTreePopup", "Paste", votable);
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "Delete",
        mice, this, "handleEditDelete", evtReceivind);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FavoritesTreePopup", "Delete", votable);
    _core.registerForPopupMenuItemEvt(
        this, "FavoritesTreePopup", "Rename",
        mice, this, "handleEditRename", evtReceivind);
    _core.registerForPopupMenuItemEnableVoting(
        this, "FavoritesTreePopup", "Rename", votable);
  }

  public void addDSInstances() throws Exception {}

  public void getFromCore() throws Exception {}

  /**
   * This method loads the history and view settings, sets up the home
   * folders and builds the folder browser window.
   */

  public void initCompleted() {
    // The cast requires the core's app settings to be a CMapSettings. Any other type throws
    // ClassCastException here, before the history list or the window is set up.
    _cmapSettings = (CMapSettings) _core.getAppSettings();

    // On first run nothing is stored under "historyList", so a new empty list is used. That new
    // list is not written to the settings until the listener below fires on its first change.
    _historyList = (HistoryList) _cmapSettings.get(
        "historyList");
    if (_historyList == null) {
      _historyList = new HistoryList();
    }
    // keep the stored settings in step with the history list
    _historyList.addListDataListener(
        new HistoryList.ListDataListener() {
          // The listener is attached after the null check, so it covers both a stored list and a
          // new one. Each change puts the same list object back under "historyList".
          @Override
          public void listDataChanged() {
            _cmapSettings.put("historyList", _historyList);
          }
        });
    _homeFoldersHelper = HomeFoldersHelper.getInstance();

    initHomeFolders();

    // A missing "iconsOnly" entry means false. A stored value of another type than Boolean throws
    // ClassCastException.
    Boolean iconsOnlyBool = (Boolean) _cmapSettings.get(
        "iconsOnly");
    boolean iconsOnly = iconsOnlyBool != null
        ? iconsOnlyBool.booleanValue() :
        false;

    constructFolderBrowserWnd(true, iconsOnly);
  }

  /**
   * Never holds up application termination.
   */
  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {}

  public void finalCleanup() {}

  public String getAuthorAddress() {
    return _authorEmailAddress;
  }

  public void handleResourceWndClosedEvt(BaseEvt evt) {
    // The cast holds because this handler is registered only for WndClosedEvt.
    WndClosedEvt wce = (WndClosedEvt) evt;

    // Vector.removeElement removes only the first matching entry. If the window is not in the
    // list, nothing changes.
    _resWnds.removeElement(wce._coreWnd);
  }
}
