/*
 * Starts a MenuMod through a Core with one registered window type and checks the window it
 * creates: menu order, enable votes, choices reaching the module, a check box's state, a popup's
 * votes and window events. The module declares every menu, vote and handler in its addMenus and
 * addEvtHandlers, which startModules calls. The Swing work runs on the event dispatch thread. Menu
 * handlers run elsewhere, so the test polls for their results.
 */
package core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.event.WndCreatedEvt;
import core.event.WndEvt;

import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A window of a registered type gets the application and window menus the modules add; a menu
 * choice reaches the module's named handler; enable votes disable items, in windows and popups;
 * the window events reach the modules. Needs a display (xvfb-run).
 */
public class CoreWndMenuTest
{
    /**
     * getStaticWndType gives the type string "TestWnd" under which registerWndType files this
     * class; every menu, vote, window event and createWnd call below uses that string.
     */
    public static class TestWnd extends CoreWnd
    {
        public TestWnd(Core core)
        {
            super(core);
            setSize(300, 200);
        }

        public static String getStaticWndType()
        {
            return "TestWnd";
        }
    }

    /**
     * Extends FirstMod, which logs to CoreTest._log, so the test must set that log before starting
     * the module or initialize would fail.
     */
    public static class MenuMod extends CoreTest.FirstMod
    {
        Vector _chosen = new Vector();
        Vector _wndEvts = new Vector();

        public void addMenus()
        {
            // The number orders entries: File (100) comes before Tools (200), and in File the
            // items show as Open (10), separator (800), Exit (900) whatever order they are added
            // in.
            _core.addApplicationMenu(this, "File", new MenuParams("File", 100, KeyEvent.VK_F));
            _core.addApplicationMenuItem(this, "File/Exit", new MenuItemParams("Exit", 900));
            _core.addApplicationMenuItem(this, "File/--1--", new MenuSeparatorParams(800));
            _core.addApplicationMenuItem(this, "File/Open", new MenuItemParams("Open", 10));
            // A window menu appears only in windows of the named type.
            _core.addWndMenu(this, "TestWnd", "Tools", new MenuParams("Tools", 200, 0));
            _core.addWndMenuItem(this, "TestWnd", "Tools/DoIt", new MenuItemParams("Do it", 10));
            _core.addWndMenuItem(this, "TestWnd", "Tools/Flag", new MenuCheckBoxParams("Flag", 20, 0, false));
            _core.registerPopupType("TestPopup");
            _core.addPopupMenuItem(this, "TestPopup", "Cut", new MenuItemParams("Cut", 1));
        }

        public void addEvtHandlers()
        {
            _core.registerForWndMenuItemEvt(this, "TestWnd", "Tools/DoIt", new MenuItemChosenEvt(),
                                            this, "hndlChosen", 17);
            _core.registerForApplicationMenuItemEvt(this, "File/Open", new MenuItemChosenEvt(),
                                                    this, "hndlChosen", 17);
            // The false initial vote is why DoIt starts disabled; the popup voter starts true but
            // its PopupOpeningEvt handler votes false.
            _core.registerForWndMenuItemEnableVoting(this, "TestWnd", "Tools/DoIt", false);
            _core.registerForPopupMenuItemEnableVoting(this, "TestPopup", "Cut", true);
            _core.registerForPopupEvt(this, "TestPopup", new PopupOpeningEvt(), this, "hndlPopup", 17);
            _core.registerForWndEvt(this, "TestWnd", new WndCreatedEvt(), this, "hndlWnd", 17);
            _core.registerForWndEvt(this, "TestWnd", new WndClosedEvt(), this, "hndlWnd", 17);
        }

        public void hndlChosen(MenuItemChosenEvt evt)
        {
            _chosen.add(evt);
        }

        public void hndlPopup(PopupOpeningEvt evt) throws Exception
        {
            // Votes against Cut each time the popup opens, so the item shows disabled.
            evt._corePopup.setMenuItemEnableVote(this, "Cut", false);
        }

        public void hndlWnd(WndEvt evt)
        {
            // substring(11) drops the "core.event." package prefix, giving entries such as
            // "WndCreatedEvt:TestWnd".
            _wndEvts.add(evt.getClass().getName().substring(11) + ":" + evt._coreWnd.getContainerType());
        }
    }

    /**
     * Finds a top-level menu by its label; null if none has it.
     */
    private static JMenu menu(JMenuBar bar, String label)
    {
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (bar.getMenu(i).getText().equals(label))
                return bar.getMenu(i);
        return null;
    }

    @Test
    public void menusVotesAndChoices() throws Exception
    {
        CoreTest._log = new Vector();
        final Core core = new Core();
        core.setExitOnTerminate(false);
        core.registerWndType(TestWnd.class);
        final MenuMod mod = new MenuMod();
        Vector mods = new Vector();
        mods.add(mod);
        core.startModules(mods);
        assertEquals("[TestWnd]", java.util.Arrays.asList(core.getWndTypes()).toString());

        // Window and menus are built and inspected on the event dispatch thread; a checked
        // exception is wrapped so invokeAndWait reports it and the test fails.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    check(core, mod);
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private void check(Core core, MenuMod mod) throws Exception
    {
        TestWnd wnd = (TestWnd)core.createWnd("TestWnd", true);
        JMenuBar bar = wnd.getJMenuBar();
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals("Tools", bar.getMenu(1).getText());
        JMenu file = menu(bar, "File");
        assertEquals(3, file.getMenuComponentCount());
        assertEquals("Open", file.getItem(0).getText());
        assertNull(file.getItem(1));                       // the separator
        assertEquals("Exit", file.getItem(2).getText());

        JMenu tools = menu(bar, "Tools");
        JMenuItem doIt = tools.getItem(0);
        assertFalse(doIt.isEnabled());                     // the initial vote is false
        // With this module as the only voter, its true vote enables the item.
        wnd.setMenuItemEnableVote(mod, "Tools/DoIt", true);
        assertTrue(doIt.isEnabled());

        doIt.doClick(0);                                   // handlers run off the Swing thread
        // waitFor does not fail by itself; the assertion after it does if the handler never ran.
        waitFor(mod._chosen, 1);
        assertEquals(1, mod._chosen.size());
        MenuItemChosenEvt evt = (MenuItemChosenEvt)mod._chosen.elementAt(0);
        // The event carries the window the item was chosen in and the item's slash path.
        assertSame(wnd, evt.menuContainer);
        assertEquals("Tools/DoIt", evt.menuSpec);

        // An application item shown in the window reports its application path, "File/Open".
        file.getItem(0).doClick(0);                        // an application item in the window
        waitFor(mod._chosen, 2);
        assertEquals("File/Open", ((MenuItemChosenEvt)mod._chosen.elementAt(1)).menuSpec);

        // Flag is item 1 because its order 20 follows DoIt's 10; one click turns its false initial
        // state true.
        JCheckBoxMenuItem flag = (JCheckBoxMenuItem)tools.getItem(1);
        flag.doClick(0);
        assertTrue(wnd.getMenuItemState(mod, "Tools/Flag"));

        // the popup's voter said no while it opened
        JPopupMenu popup = core.createPopup(wnd, null, "TestPopup", wnd.getContentPane());
        assertFalse(((JMenuItem)popup.getComponent(0)).isEnabled());

        core.closeWnd(wnd);
        // Both calls are made in sequence; afterwards the window must be gone from the type's
        // instances, report closed, and have produced one created and one closed event.
        core.destroyWnd(wnd);      // as a module's WndClosedEvt handler does: the window stays destroyed
        assertFalse(core.getAllWndInstances("TestWnd").hasMoreElements());
        assertTrue(wnd.isClosed());
        assertEquals("[WndCreatedEvt:TestWnd, WndClosedEvt:TestWnd]", mod._wndEvts.toString());
    }

    private static void waitFor(Vector chosen, int n) throws Exception
    {
        // Polls at most 100 times at 20 ms, about two seconds, returning as soon as n choices
        // arrived.
        for (int i = 0; i < 100 && chosen.size() < n; i++)
            Thread.sleep(20);
    }
}
