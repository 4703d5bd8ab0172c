/*
 * Tests the Core's module loading and lifecycle, its ordering of event handlers, its interceptors
 * and its collecting of handler failures. Each test module writes entries into the shared static
 * _log, which setUp replaces before every test, so most assertions compare the exact order of
 * those entries. FirstMod and SecondMod differ only in their tag. HandlerMod adds handler methods
 * that the tests register by name as strings. The Core then calls those methods when an event of a
 * matching class is posted.
 */
package core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import core.event.ModuleEvt;
import core.exception.EvtHandlersFailedXcp;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The Core loads the modules of a module list and takes them through the lifecycle, and
 * delivers module events to the named handlers by priority, through interceptors.
 */
public class CoreTest
{
    /**
     * Static so that modules built by the Core and handlers called by it can write here without a
     * reference to the test; CoreWndMenuTest sets it too, since its module extends FirstMod.
     */
    static Vector _log;

    /** A module that logs its lifecycle calls and the events its handlers get. */
    public static class FirstMod implements Module
    {
        protected Core _core;
        public boolean _okToTerminate = true;
        /**
         * Prefixes every log entry and builds getName, so the two modules' entries can be told
         * apart and SecondMod is found as "Mod2".
         */
        protected String tag() { return "1"; }
        public void initialize(Core core) { _core = core; _log.add(tag() + ":initialize"); }
        public String getName() { return "Mod" + tag(); }
        public String getVersion() { return "1"; }
        public String getDescription() { return "test module"; }
        public void registerDSTypes() { _log.add(tag() + ":registerDSTypes"); }
        public void registerPopupTypes() { _log.add(tag() + ":registerPopupTypes"); }
        public void addMenus() { _log.add(tag() + ":addMenus"); }
        public void addEvtHandlers() { _log.add(tag() + ":addEvtHandlers"); }
        public void addDSInstances() { _log.add(tag() + ":addDSInstances"); }
        public void getFromCore() { _log.add(tag() + ":getFromCore"); }
        public void initCompleted() { _log.add(tag() + ":initCompleted"); }
        /**
         * Logs the call and returns the flag a test clears to veto termination.
         */
        public boolean okToTerminate() { _log.add(tag() + ":okToTerminate"); return _okToTerminate; }
        public void preliminaryCleanup() { _log.add(tag() + ":preliminaryCleanup"); }
        public void finalCleanup() { _log.add(tag() + ":finalCleanup"); }
    }

    public static class SecondMod extends FirstMod
    {
        protected String tag() { return "2"; }
    }

    /**
     * The no-argument form gives a sender-less prototype, used in registration only to name the
     * event class.
     */
    public static class PingEvt extends ModuleEvt
    {
        public PingEvt() { super(null); }
        public PingEvt(Module from) { super(from); }
    }

    /**
     * A subclass, so the tests can check that matching goes by class: a PingEvt handler also gets
     * this, a handler registered for this does not get a plain PingEvt.
     */
    public static class LoudPingEvt extends PingEvt
    {
        public LoudPingEvt() { super(null); }
    }

    /** A module with named handlers. */
    public static class HandlerMod extends FirstMod
    {
        String _name;
        HandlerMod(String name) { _name = name; }
        public void hndlPing(PingEvt evt) { _log.add(_name + ":ping"); }
        /**
         * Logs before throwing, so the test can see that later handlers still ran after this one
         * failed.
         */
        public void hndlFailing(PingEvt evt) throws Exception
        {
            _log.add(_name + ":fail");
            throw new IllegalStateException("handler failure");
        }
        /**
         * Reposts through the bypass so the event reaches the handlers without coming back to this
         * interceptor; _core is set only by initialize, so the interceptor test calls initialize
         * first.
         */
        public void interceptPing(PingEvt evt) throws Exception
        {
            _log.add(_name + ":intercepted");
            _core.postModuleEvtBypassInterceptors(evt);
        }
    }

    @Before
    public void setUp()
    {
        _log = new Vector();
    }

    @Test
    public void loadsTheModuleListAndRunsTheLifecycle() throws Exception
    {
        Core core = new Core();
        core.setExitOnTerminate(false);
        // The second list path names no file, and the test still expects exactly the two modules
        // of the first list.
        core.loadModules("core/base/test-modules.txt", "core/base/no-such-list.txt");

        Vector mods = core.getModuleList();
        assertEquals(2, mods.size());
        // A module can be looked up by its class name, with '$' for the nested class, or by its
        // getName value.
        assertSame(mods.elementAt(0), core.getModule("core.base.CoreTest$FirstMod"));
        assertSame(mods.elementAt(1), core.getModule("Mod2"));

        // Each step runs for every module, in list order, before the next step starts, so 8 steps
        // give 16 entries: 1:initialize, 2:initialize, 1:registerDSTypes and so on.
        String[] steps = { "initialize", "registerDSTypes", "registerPopupTypes", "addMenus",
                           "addEvtHandlers", "addDSInstances", "getFromCore", "initCompleted" };
        Vector expected = new Vector();
        for (int i = 0; i < steps.length; i++) {
            expected.add("1:" + steps[i]);
            expected.add("2:" + steps[i]);
        }
        assertEquals(expected, _log);

        // a module objecting stops the termination
        _log.clear();
        ((FirstMod)mods.elementAt(1))._okToTerminate = false;
        // One veto makes terminate return false, and the check shows no cleanup began.
        assertFalse(core.terminate());
        assertFalse(_log.contains("1:preliminaryCleanup"));

        _log.clear();
        ((FirstMod)mods.elementAt(1))._okToTerminate = true;
        assertTrue(core.terminate());
        // On success every module is asked first, then every module gets preliminaryCleanup, then
        // every module gets finalCleanup, each in list order.
        Vector end = new Vector();
        end.add("1:okToTerminate"); end.add("2:okToTerminate");
        end.add("1:preliminaryCleanup"); end.add("2:preliminaryCleanup");
        end.add("1:finalCleanup"); end.add("2:finalCleanup");
        assertEquals(end, _log);
    }

    @Test
    public void deliversByPriorityThenRegistrationOrder() throws Exception
    {
        Core core = new Core();
        HandlerMod a = new HandlerMod("a"), b = new HandlerMod("b"), c = new HandlerMod("c");
        HandlerMod d = new HandlerMod("d");
        // Higher priority runs first and equal priorities keep registration order: b (17), then a
        // and c (both 5, a registered first).
        core.registerForModuleEvt(a, new PingEvt(), a, "hndlPing", 5);
        core.registerForModuleEvt(b, new PingEvt(), b, "hndlPing", 17);
        core.registerForModuleEvt(c, new PingEvt(), c, "hndlPing", 5);
        // registered for a subclass only: not called for a PingEvt
        core.registerForModuleEvt(d, new LoudPingEvt(), d, "hndlPing", 18);

        // The sender is a, yet a's own handler still runs.
        core.postModuleEvt(new PingEvt(a));
        assertEquals("[b:ping, a:ping, c:ping]", _log.toString());

        // a handler of the base class gets the subclass too
        _log.clear();
        core.postModuleEvt(new LoudPingEvt());
        // d at 18 now comes before the PingEvt handlers b, a, c.
        assertEquals("[d:ping, b:ping, a:ping, c:ping]", _log.toString());

        // to one module only
        _log.clear();
        // Only c's handler runs, though a and b are registered too.
        core.postModuleEvtToModule(c, new PingEvt(a));
        assertEquals("[c:ping]", _log.toString());

        _log.clear();
        // Unregistering names the event class, the module and the handler name; a and c keep their
        // order.
        core.unregisterForModuleEvt(new PingEvt(), b, "hndlPing");
        core.postModuleEvt(new PingEvt(a));
        assertEquals("[a:ping, c:ping]", _log.toString());
    }

    @Test
    public void interceptorGetsTheEventFirstAndPassesItOn() throws Exception
    {
        Core core = new Core();
        HandlerMod a = new HandlerMod("a"), i = new HandlerMod("i");
        a.initialize(core);
        i.initialize(core);
        _log.clear();
        core.registerForModuleEvt(a, new PingEvt(), a, "hndlPing", 17);
        // Interceptor and handler share priority 17, and the log shows the interceptor first, then
        // a's handler exactly once, reached only through the interceptor's bypass repost.
        core.registerInterceptorForModuleEvt(i, new PingEvt(), i, "interceptPing", 17);

        core.postModuleEvt(new PingEvt(a));
        assertEquals("[i:intercepted, a:ping]", _log.toString());

        _log.clear();
        core.postModuleEvtBypassInterceptors(new PingEvt(a));
        assertEquals("[a:ping]", _log.toString());
    }

    @Test
    public void allHandlersRunWhenOneFails() throws Exception
    {
        Core core = new Core();
        HandlerMod a = new HandlerMod("a"), b = new HandlerMod("b");
        // Run order is a's failing handler (17), b's hndlPing (5), then the missing method (1);
        // the Core throws one EvtHandlersFailedXcp after all of them, listing their exceptions in
        // that order.
        core.registerForModuleEvt(a, new PingEvt(), a, "hndlFailing", 17);
        core.registerForModuleEvt(b, new PingEvt(), b, "hndlPing", 5);
        // a handler name that matches no method is a failure as well
        core.registerForModuleEvt(b, new PingEvt(), b, "noSuchHandler", 1);
        try {
            core.postModuleEvt(new PingEvt(a));
            fail("no EvtHandlersFailedXcp");
        }
        catch (EvtHandlersFailedXcp x) {
            assertEquals(2, x.getXcps().size());
            assertTrue(x.getXcps().elementAt(0) instanceof IllegalStateException);
            assertTrue(x.getXcps().elementAt(1) instanceof NoSuchMethodException);
        }
        assertEquals("[a:fail, b:ping]", _log.toString());
    }
}
