/*
 * Attaches a small floating navigation dialog to each concept map window and keeps it current as
 * the map changes. Three hashtables are kept in step: map window to a pair of dialog and
 * component, dialog to map window, and component to map window. The Core must call initialize
 * before the handlers run, because that is where the tables are created. A dialog opens from the
 * Window menu item, or by itself when a new map is too large for the screen. It is dropped when
 * either window closes, and map change events reach it through the component-to-window table.
 */
package nlk.navtool;

import core.base.Core;
import core.base.CoreCnt;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;
import core.util.ScreenInfo;
import core.util.SysUtils;

import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.GraphicalConceptMap;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapVectorEvtInterface;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.i18nWrapper;

public class CMapNavToolMod extends CoreCnt implements Module {
    private Core _core;
    private CMapNavToolMod _thisModule;
    private String _moduleName;
    private String _moduleInfo;
    private String _version;
    private String _description;
    private String _authorEmailAddress;
    private Hashtable _CMapWindowsHT;
    private Hashtable _NavTWindowsHT;
    private Hashtable _CMComponentHT;
    /**
     * Newest location-modified event seen, used to collapse bursts of such events into one dialog
     * update.
     */
    private CMapDSChangedEvt _lastLocChangeEvt = null;

    /**
     * Records the component in focus when the dialog was made, so closing the map window can
     * remove that same component key even if focus has moved since.
     */
    private class pair {
        NavToolWnd ntw;
        CMapComponent cmc;

        public pair(NavToolWnd ntw_, CMapComponent cmc_) {
            ntw = ntw_;
            cmc = cmc_;
        }
    }

    public CMapNavToolMod() {
        _thisModule = this;
        _moduleInfo = "Navigation Tool Module";
        _moduleName = "NavTool: ";
        _version = "$Revision: 1.13 $";
        _description = "Floating window with navigation tool for CMaps";
        _authorEmailAddress = "navtool-dev@mapping.example";
    }

    // ****** BEGIN IMPLEMENTATION OF Module INTERFACE ******

    public void initialize(Core core) throws Exception {
        // All three tables are created only here, so every handler below depends on this having
        // run first.
        if (core == null) {
            throw new NullPointerException("core");
        }
        _core = core;

        _CMapWindowsHT = new Hashtable();
        _NavTWindowsHT = new Hashtable();
        _CMComponentHT = new Hashtable();
    }

    public String getName() {
        return (_moduleInfo);
    }

    public String getVersion() {
        return (_version);
    }

    public String getDescription() {
        return (_moduleInfo);
    }

    public void registerDSTypes() throws Exception {
    }

    public void registerPopupTypes() throws Exception {
    }

	protected static String intl(String str) {
		return _i18n.getstr(str);
	}
	
    /**
     * Static initializers run in source order, so this field must stay above the menu string
     * constants whose initializers call intl.
     */
    protected static i18nWrapper _i18n = new i18nWrapper(
            "nlk.navtool.encodings.CMapNavToolMod");

    /**
     * The 'Window' menu item string for CMapWnd
     */
    public static final String WINDOW_MITEM_TXT = intl("Window");

    /**
     * The 'show navigation tool' menu item string for CMapWnd
     */
    public static final String SHOW_NAVTOOL_TXT = intl("Show_Navigation_Tool");

    public void addMenus() throws Exception {
        // Adding the Window menu throws when another module has already added it; the exception is
        // swallowed and the item is still added under that menu.
        try {
            MenuParams windw = new MenuParams(WINDOW_MITEM_TXT, 2000,
                    KeyEvent.VK_T);
            _core.addWndMenu(this, "CMapWnd", "Window", windw);
        }
        catch (Exception e) {
            msg("'Window' menu already added to CMapWnd's");
        }
        MenuItemParams nav = new MenuItemParams(SHOW_NAVTOOL_TXT, 3000,
                KeyEvent.VK_N);
        // The "Window/" path must match the one passed to registerForWndMenuItemEvt, or choosing
        // the item will not reach MenuItemChosenEvtHandler.
        _core.addWndMenuItem(this, "CMapWnd", "Window/" + SHOW_NAVTOOL_TXT,
                nav);
    }

    public void addEvtHandlers() throws Exception {
        int evtPriority = 17;// priority level for the window events
        // The handler methods are named as strings here, so renaming one below also means changing
        // its string. Map data changes are registered at priority 18, while window and menu events
        // use 17.
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Window/"
                + SHOW_NAVTOOL_TXT, new MenuItemChosenEvt(), this,
                "MenuItemChosenEvtHandler", evtPriority);
        _core.registerForWndEvt(this, "CMapWnd", new WndOpenedEvt(), this,
                "WndOpenedEvtHandler", evtPriority);
        _core.registerForWndEvt(this, "CMapWnd", new WndActivatedEvt(), this,
                "WndActivatedEvtHandler", evtPriority);
        _core.registerForWndEvt(this, "CMapWnd", new WndClosedEvt(), this,
                "WndClosedEvtHandler", evtPriority);
        _core.registerForModuleEvt(this, new CMapDSChangedEvt(), this,
                "CMapDSChangedEvtHandler", 18);
    }

    public void addDSInstances() throws Exception {
    }

    public void getFromCore() throws Exception {
    }

    public void initCompleted() {
    }

    public boolean okToTerminate() {
        return true;
    }

    public void preliminaryCleanup() throws Exception {
    }

    public void finalCleanup() {
    }

    public String getAuthorAddress() {
        return (_authorEmailAddress);
    }

    // ****** END IMPLEMENTATION OF Module INTERFACE ******

    // event handlers

    public void MenuItemChosenEvtHandler(MenuItemChosenEvt evt) {
        System.out.println("Nav Tool Menu Item selected");
        // Menu events from containers that cannot report a focused map component are ignored.
        if (!(evt.menuContainer instanceof CMapComponentWndInterface))
            return;

        CMapWnd cmapw = (CMapWnd) ((CMapComponentWndInterface) evt.menuContainer)
                .getCMapComponentInFocus().getContainingCoreWnd();
        // check to see if a Nav Tool Wnd is already open for selected CMapWnd
        pair p = (pair) _CMapWindowsHT.get(cmapw);
        // Only one dialog exists per map window; choosing the item again just brings the existing
        // one to the front.
        if (p != null) {
            p.ntw.toFront();
            return;
        }
        newNavToolWnd(cmapw);
    }

    public void WndOpenedEvtHandler(WndOpenedEvt evt) {
        try {
            // Open nav tool automatically if the map is larger than the screen
            CMapWnd cmapw = (CMapWnd)evt._coreWnd;
            GraphicalConceptMap gcm = cmapw.getCMapComponentInFocus().getGraphicalConceptMapRef();
            Integer saved = (Integer) gcm.getConceptMapRef().getResourceInfoRef().getTrans("SAVED_ONCE");
            // A SAVED_ONCE value of 0 stops the automatic opening, while a missing value does not.
            if (saved!=null && saved.intValue()==0) return;
                    
            ScreenInfo si = SysUtils.getScreenContaining(cmapw.getLocation());
            // Opens only when the canvas is too big for the usable screen area. With usable bounds
            // of 1000x700, a 1100x800 canvas fits (1000 > 935 and 700 > 680), but a 1200x800
            // canvas does not (1000 is not > 1020).
            if (si.rUsableBnds.width > gcm.getCanvasWidth() * 0.85 && si.rUsableBnds.height > gcm.getCanvasHeight() * 0.85)
                return; // geom fits pretty well in current screen
            // The automatic opening never happens on Linux; the menu item still works there.
            if (SysUtils.currentOS() == SysUtils.OS_LINUX)
                return;
            
            // Any exception on this path, such as a failed cast, is swallowed, so the map window
            // still opens, just without a dialog.
            newNavToolWnd(cmapw);
        } catch (Exception ee) {
        }
        
    }
    
    /**
     * Registers the dialog in all three tables before showing it. The fixed 140x140 size overrides
     * the size the dialog's constructor set through pack.
     */
    private void newNavToolWnd(CMapWnd cmapw) {
        NavToolWnd ntw = new NavToolWnd(_thisModule, cmapw);
        ntw.setSize(140, 140);
        CMapComponent cmc = cmapw.getCMapComponentInFocus();
        _CMapWindowsHT.put(cmapw, new pair(ntw, cmc));
        _NavTWindowsHT.put(ntw, cmapw);
        _CMComponentHT.put(cmc, cmapw);
        SysUtils.centerDialog(ntw);
        ntw.setVisible(true);
    }

    public void WndActivatedEvtHandler(WndActivatedEvt evt) {
        pair p = (pair) _CMapWindowsHT.get((CMapWnd) evt._coreWnd);
        if (p == null || p.ntw == null)
            return;
    }

    public void WndClosedEvtHandler(WndClosedEvt evt) {
        CMapWnd cmapw = (CMapWnd) evt._coreWnd;
        pair p = (pair) _CMapWindowsHT.get((CMapWnd) cmapw);

        if (p == null)
            return;
        // The dialog is only hidden here, not disposed, before its entries are removed.
        p.ntw.setVisible(false);
        _NavTWindowsHT.remove(p.ntw);
        _CMComponentHT.remove(p.cmc);
        _CMapWindowsHT.remove(cmapw);
    }

    /**
     * Called from the dialog's own window-closing listener. It finds the map window through the
     * dialog table, removes the entries and disposes the dialog.
     */
    public void NavToolWndClosedEvtHandler(NavToolWnd ntw) {
        CMapWnd cmapw = (CMapWnd) _NavTWindowsHT.get(ntw);
        _NavTWindowsHT.remove(ntw);
        _CMapWindowsHT.remove(cmapw);
        _CMComponentHT.remove(cmapw.getCMapComponentInFocus());
        ntw.setVisible(false);
        ntw.dispose();
    }

    public void CMapDSChangedEvtHandler(CMapDSChangedEvt evt) {
        CMapComponent cmc = evt._cmapComp;
        CMapWnd cmapw = (CMapWnd) _CMComponentHT.get(cmc);
        // Components without a dialog are absent from this table, so their events are ignored.
        if (cmapw == null)
            return;

        if (evt instanceof CMapEntityLocationModifiedEvt) {
            // Debounce: if another location event replaces this field during the 250 ms pause,
            // this event is dropped, so a rapid burst gives only the newest update.
            _lastLocChangeEvt = evt;
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
            if (evt != _lastLocChangeEvt)
                return;
        }

        try {
            pair p = (pair) _CMapWindowsHT.get(cmapw);
            if (p == null || p.ntw == null) {
                return;

            }// if the wnd doesn't yet exists, or if it just came into
            // existance, we don't try to update it yet

            Vector v = new Vector(1);
            // Vector events redraw the whole graphical map, and any other event passes only its
            // single graphical element.
            if (evt instanceof CMapVectorEvtInterface)
                v.add(cmc.getGraphicalConceptMapRef());
            else
                v.add(evt._ge);
            if (v == null)
                return;

            p.ntw.updateMap(v);
            p.ntw.repaint();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    protected static void msg(String string) {
    }

}
