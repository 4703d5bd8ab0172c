package core.base;

import core.event.CoreInitCompletedEvt;
import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.event.PopupClosingEvt;
import core.event.PopupEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.event.WndClosingEvt;
import core.event.WndCreatedEvt;
import core.event.WndEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidModuleNameXcp;
import core.exception.InvalidParameterXcp;
import core.exception.InvalidWndTypeXcp;
import core.exception.InvalidWndXcp;
import core.exception.WndCreationXcp;

import edu.uwf.utils.AppSettings;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InvocationEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

//=============================================================================
/**
 * The module host. The Core loads the modules named in a module list (class names, one a line)
 * and takes them through the lifecycle of Module; it delivers module events to the handler
 * methods the modules register (by name, highest priority first, equal priorities in the order
 * of registration); it creates the windows of the registered window types and tells the
 * registered modules about their events; it builds the application, window and popup menus the
 * modules add, polls the modules' enable votes before a menu shows and sends the chosen events
 * of menu items to the registered handlers; and it holds the application settings.
 */
public class Core
{
    //=========================================================================
    // Construction
    //=========================================================================

    /** The resource holding the default module list. */
    public static final String MODULE_LIST = "core/modules.txt";

    /** The resource holding the default list of window types (window classes, one a line). */
    public static final String WND_TYPE_LIST = "core/wndtypes.txt";

    public Core()
    {
        // Set before the queue exists, so the first event the new queue dispatches already sees
        // this Core.
        _currentCore = this;
        synchronized (Core.class) {
            // The queue is pushed once per VM, under the Core.class lock. It reads _currentCore on
            // every event, so a later Core takes over the holding without pushing another queue.
            if (!_inputHeld) {
                _inputHeld = true;
                Toolkit.getDefaultToolkit().getSystemEventQueue().push(new EventQueue() {
                    protected void dispatchEvent(AWTEvent e) {
                        Core core = _currentCore;
                        // Only key events and events of exactly MouseEvent (not subclasses such as
                        // MouseWheelEvent) can be held. When holdInput returns true the event is
                        // not dispatched now: holdInput has queued it and will post it again
                        // later.
                        if (!(e instanceof KeyEvent || e.getClass() == MouseEvent.class)
                            || core == null || !core.holdInput((InputEvent)e))
                            super.dispatchEvent(e);
                    }
                });
            }
        }
    }

    /** The last Core created (the program has one). */
    public static Core getCurrentCore()
    {
        return _currentCore;
    }

    //=========================================================================
    // Modules and their lifecycle
    //=========================================================================

    /**
     * Reads a list of class names from a class path resource: one name a line; blank lines and
     * everything after a '#' are ignored. A missing resource gives an empty list.
     */
    public static Vector readClassList(String resource) throws java.io.IOException
    {
        Vector names = new Vector();
        // A missing resource gives null here, hence the empty list.
        InputStream in = Core.class.getClassLoader().getResourceAsStream(resource);
        if (in == null)
            return names;
        // Read as UTF-8 whatever the platform encoding is.
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                int hash = line.indexOf('#');
                // Example: "  core.mods.MapMod  # the map" gives "core.mods.MapMod"; a line
                // holding only a comment gives nothing.
                if (hash >= 0)
                    line = line.substring(0, hash);
                line = line.trim();
                if (line.length() > 0)
                    names.addElement(line);
            }
        }
        finally {
            // Closes the reader and the stream even when reading fails.
            r.close();
        }
        return names;
    }

    /**
     * Loads the window types and the modules named in the given resources, and takes the modules
     * through their initialization.
     */
    public void loadModules(String moduleListResource, String wndTypeListResource) throws Exception
    {
        // Window types are registered before any module is created, so modules can create windows
        // of those types from initialize on. A bad type name is reported and the other types still
        // register.
        Vector wndClasses = readClassList(wndTypeListResource);
        for (int i = 0; i < wndClasses.size(); i++) {
            String name = (String)wndClasses.elementAt(i);
            try {
                registerWndType(Class.forName(name));
            }
            catch (Throwable t) {
                System.err.println("Core: cannot register window type " + name + ": " + t);
            }
        }
        loadModules(readClassList(moduleListResource));
    }

    /**
     * Creates a module of each class named, then initializes them all together (see
     * startModules). A class that cannot be loaded or instantiated is reported and skipped.
     */
    public void loadModules(Vector classNames)
    {
        Vector mods = new Vector();
        for (int i = 0; i < classNames.size(); i++) {
            String name = (String)classNames.elementAt(i);
            try {
                // Needs a constructor without arguments. The constructor runs even for a class
                // that then turns out not to be a Module.
                Object o = Class.forName(name).getDeclaredConstructor().newInstance();
                if (!(o instanceof Module)) {
                    System.err.println("Core: " + name + " is not a core.base.Module; skipped");
                    continue;
                }
                mods.addElement(o);
            }
            catch (ClassNotFoundException e) {
                System.err.println("Core: module class " + name + " not found; skipped");
            }
            catch (Throwable t) {
                System.err.println("Core: cannot create module " + name + ":");
                t.printStackTrace();
            }
        }
        startModules(mods);
    }

    /**
     * Adds the modules to the Core and takes them through the lifecycle, each step for every
     * module before the next step: initialize, registerDSTypes, registerPopupTypes, addMenus,
     * addEvtHandlers, addDSInstances, getFromCore, initCompleted; then posts a
     * CoreInitCompletedEvt. A module failing in initialize is dropped; a failure in a later step
     * is reported and the module goes on with the next step.
     */
    public void startModules(Vector modules)
    {
        Vector started = new Vector();
        for (int i = 0; i < modules.size(); i++) {
            Module m = (Module)modules.elementAt(i);
            try {
                m.initialize(this);
                // A module enters _modules, and the later steps, only once initialize has
                // returned. A module whose initialize throws gets no other lifecycle call,
                // including those made by terminate.
                synchronized (_modules) {
                    _modules.addElement(m);
                }
                started.addElement(m);
            }
            catch (Throwable t) {
                reportModuleFailure(m, "initialize", t);
            }
        }
        // The names are used only in failure reports and must stay in the order of the switch
        // cases below.
        String[] steps = { "registerDSTypes", "registerPopupTypes", "addMenus", "addEvtHandlers",
                           "addDSInstances", "getFromCore", "initCompleted" };
        // Each step runs for every started module before the next step starts. For example, every
        // module has registered its popup types before any module adds menus.
        for (int s = 0; s < steps.length; s++) {
            for (int i = 0; i < started.size(); i++) {
                Module m = (Module)started.elementAt(i);
                try {
                    switch (s) {
                    case 0: m.registerDSTypes(); break;
                    case 1: m.registerPopupTypes(); break;
                    case 2: m.addMenus(); break;
                    case 3: m.addEvtHandlers(); break;
                    case 4: m.addDSInstances(); break;
                    case 5: m.getFromCore(); break;
                    default: m.initCompleted(); break;
                    }
                }
                catch (Throwable t) {
                    reportModuleFailure(m, steps[s], t);
                }
            }
        }
        // Posted even when modules failed. Handler failures are only printed, and startModules
        // returns normally.
        try {
            postModuleEvt(new CoreInitCompletedEvt());
        }
        catch (Exception e) {
            System.err.println("Core: a handler of CoreInitCompletedEvt failed:");
            e.printStackTrace();
        }
    }

    private void reportModuleFailure(Module m, String step, Throwable t)
    {
        System.err.println("Core: module " + m.getClass().getName() + " failed in " + step + ":");
        t.printStackTrace();
    }

    /**
     * Returns the loaded module with the given class name (or, failing that, the given module
     * name).
     */
    public Module getModule(String name) throws InvalidModuleNameXcp
    {
        // Class names are tried on every module before any module name, so a class name match wins
        // over another module's name.
        Vector mods = getModuleList();
        for (int i = 0; i < mods.size(); i++) {
            Module m = (Module)mods.elementAt(i);
            if (m.getClass().getName().equals(name))
                return m;
        }
        for (int i = 0; i < mods.size(); i++) {
            Module m = (Module)mods.elementAt(i);
            try {
                // A null name matches no module and ends in InvalidModuleNameXcp.
                if (name != null && name.equals(m.getName()))
                    return m;
            }
            catch (RuntimeException e) {
                // a module whose name cannot be read does not match
            }
        }
        throw new InvalidModuleNameXcp(name);
    }

    /** The loaded modules, in the order they were loaded (a copy). */
    public Vector getModuleList()
    {
        synchronized (_modules) {
            return (Vector)_modules.clone();
        }
    }

    /**
     * Terminates the program: asks every module whether it is OK to terminate (any false stops
     * the termination and returns false), then calls preliminaryCleanup on every module, closes
     * every window, calls finalCleanup on every module and, unless turned off with
     * setExitOnTerminate(false), exits the VM.
     */
    public boolean terminate()
    {
        // a module asking again while the windows close (BasicMod, as the last one goes)
        if (_terminated)
            return true;
        Vector mods = getModuleList();
        for (int i = 0; i < mods.size(); i++) {
            Module m = (Module)mods.elementAt(i);
            try {
                // A module whose okToTerminate throws is reported and counted as agreeing.
                if (!m.okToTerminate())
                    return false;
            }
            catch (Throwable t) {
                reportModuleFailure(m, "okToTerminate", t);
            }
        }
        // A module's okToTerminate may itself have run terminate to its end; this check keeps the
        // cleanup from running twice.
        if (_terminated)
            return true;
        // Set before the cleanup, so terminate calls made during cleanup or window closing return
        // true at once.
        _terminated = true;
        for (int i = 0; i < mods.size(); i++) {
            Module m = (Module)mods.elementAt(i);
            try {
                m.preliminaryCleanup();
            }
            catch (Throwable t) {
                reportModuleFailure(m, "preliminaryCleanup", t);
            }
        }
        Vector wnds;
        synchronized (_wnds) {
            // A copy, since destroyWnd removes each window from _wnds.
            wnds = (Vector)_wnds.clone();
        }
        for (int i = 0; i < wnds.size(); i++) {
            try {
                // One window failing to close stops neither the others nor the final cleanup.
                destroyWnd((CoreWnd)wnds.elementAt(i));
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
        for (int i = 0; i < mods.size(); i++) {
            Module m = (Module)mods.elementAt(i);
            try {
                m.finalCleanup();
            }
            catch (Throwable t) {
                reportModuleFailure(m, "finalCleanup", t);
            }
        }
        // With exit on, terminate does not return once it has cleaned up.
        if (_exitOnTerminate)
            System.exit(0);
        return true;
    }

    /** Whether terminate() ends the VM (the default) or only cleans up. */
    public void setExitOnTerminate(boolean exit)
    {
        _exitOnTerminate = exit;
    }

    /** True once terminate() has run its cleanup. */
    public boolean isTerminated()
    {
        return _terminated;
    }

    //=========================================================================
    // Application settings
    //=========================================================================

    public AppSettings getAppSettings()
    {
        return _appSettings;
    }

    public void setAppSettings(AppSettings settings)
    {
        _appSettings = settings;
    }

    //=========================================================================
    // Module events
    //=========================================================================

    /**
     * Registers handler.methodName to receive the module events of the class of evt (and of its
     * subclasses). Handlers are called highest priority first; equal priorities are called in
     * the order they registered.
     * @param module     The module registering.
     * @param evt        An instance of the event class (only its class is used).
     * @param handler    The object whose method is called.
     * @param methodName The name of a public method of handler taking the event.
     * @param priority   The priority of the handler.
     */
    public void registerForModuleEvt(Module module, BaseEvt evt, Object handler,
                                     String methodName, int priority)
    {
        addReg(MODULE_EVTS, new Reg(module, evtClass(evt), handler, methodName, priority));
    }

    /**
     * Registers handler.methodName as an interceptor of the module events of the class of evt:
     * while an interceptor is registered, postModuleEvt hands such an event only to the
     * interceptor of highest priority, which passes it on to the ordinary handlers, if it wants
     * to, with postModuleEvtBypassInterceptors.
     */
    public void registerInterceptorForModuleEvt(Module module, BaseEvt evt, Object handler,
                                                String methodName, int priority)
    {
        addReg(INTERCEPTORS, new Reg(module, evtClass(evt), handler, methodName, priority));
    }

    /** Removes the registrations of handler.methodName for the module events of evt's class. */
    public void unregisterForModuleEvt(BaseEvt evt, Object handler, String methodName)
    {
        removeRegs(MODULE_EVTS, evtClass(evt), handler, methodName);
        // Both kinds of registration are removed.
        removeRegs(INTERCEPTORS, evtClass(evt), handler, methodName);
    }

    /**
     * Posts a module event: hands it to the highest priority interceptor of its class if there
     * is one, and otherwise to all the handlers registered for its class. Every handler is
     * called even if some throw; then an EvtHandlersFailedXcp carries what they threw.
     */
    public void postModuleEvt(BaseEvt evt) throws EvtHandlersFailedXcp, InvalidParameterXcp
    {
        if (evt == null)
            throw new InvalidParameterXcp("null event");
        // The Core is set on the event before any handler sees it.
        evt.setCore(this);
        Vector interceptors = matchingRegs(INTERCEPTORS, evt);
        if (interceptors.size() > 0) {
            Vector one = new Vector();
            // regsFor sorts, so element 0 is the interceptor of highest priority (the first
            // registered among equals). The other interceptors get nothing.
            one.addElement(interceptors.elementAt(0));
            deliver(one, evt);
        }
        else
            deliver(matchingRegs(MODULE_EVTS, evt), evt);
    }

    /** Posts a module event to its ordinary handlers, past any interceptors. */
    public void postModuleEvtBypassInterceptors(BaseEvt evt)
        throws EvtHandlersFailedXcp, InvalidParameterXcp
    {
        if (evt == null)
            throw new InvalidParameterXcp("null event");
        evt.setCore(this);
        deliver(matchingRegs(MODULE_EVTS, evt), evt);
    }

    /** Posts a module event only to the handlers that module registered for it. */
    public void postModuleEvtToModule(Module module, BaseEvt evt)
        throws EvtHandlersFailedXcp, InvalidParameterXcp
    {
        if (evt == null || module == null)
            throw new InvalidParameterXcp("null event or module");
        evt.setCore(this);
        Vector regs = matchingRegs(MODULE_EVTS, evt);
        Vector mine = new Vector();
        for (int i = 0; i < regs.size(); i++) {
            Reg r = (Reg)regs.elementAt(i);
            // Matches by module identity; that module's handlers for superclasses of the event's
            // class match too.
            if (r.module == module)
                mine.addElement(r);
        }
        deliver(mine, evt);
    }

    /** True if some handler or interceptor is registered for events of evt's class. */
    public boolean hasHandlersFor(BaseEvt evt)
    {
        return matchingRegs(MODULE_EVTS, evt).size() > 0
            || matchingRegs(INTERCEPTORS, evt).size() > 0;
    }

    //=========================================================================
    // Window types and windows
    //=========================================================================

    /**
     * Registers a window class (a CoreWnd subclass) as a window type. The type's name is what
     * the class's own static getStaticWndType() returns, or else its simple class name.
     */
    public void registerWndType(Class wndClass)
    {
        registerWndType(wndTypeOf(wndClass), wndClass);
    }

    /** Registers a window class under the given window type name. */
    public void registerWndType(String wndType, Class wndClass)
    {
        if (wndType == null || wndClass == null || !CoreWnd.class.isAssignableFrom(wndClass))
            throw new IllegalArgumentException("not a CoreWnd class: " + wndClass);
        synchronized (_wndTypes) {
            // Registering a known name again replaces its class but keeps its first place in the
            // order.
            if (!_wndTypes.containsKey(wndType))
                _wndTypeOrder.addElement(wndType);
            _wndTypes.put(wndType, wndClass);
        }
    }

    /** The names of the registered window types, in the order they were registered. */
    public String[] getWndTypes()
    {
        synchronized (_wndTypes) {
            String[] types = new String[_wndTypeOrder.size()];
            _wndTypeOrder.copyInto(types);
            return types;
        }
    }

    /** True if the window type is registered. */
    public boolean isWndType(String wndType)
    {
        return wndType != null && _wndTypes.containsKey(wndType);
    }

    /**
     * The window type of a window class: its own static getStaticWndType() if it declares one,
     * else its simple name.
     */
    public static String wndTypeOf(Class c)
    {
        try {
            // getDeclaredMethod sees only the class's own methods, so a subclass without its own
            // getStaticWndType gets its simple name, not its superclass's type. A non-static
            // method or a non-String result also falls back to the name.
            Method m = c.getDeclaredMethod("getStaticWndType", new Class[0]);
            if (Modifier.isStatic(m.getModifiers())) {
                m.setAccessible(true);
                Object o = m.invoke(null, new Object[0]);
                if (o instanceof String)
                    return (String)o;
            }
        }
        catch (Exception e) {
            // no own getStaticWndType: use the class name
        }
        String n = c.getName();
        // Example: "core.wnd.MapWnd" gives "MapWnd", and a nested "a.B$C" gives "B$C"; a class in
        // no package keeps its whole name.
        return n.substring(n.lastIndexOf('.') + 1);
    }

    /**
     * Creates a window of a registered type (with its constructor taking the Core, or else its
     * no argument one), tells the registered modules (WndCreatedEvt) and shows it if show is
     * true.
     */
    public CoreWnd createWnd(String wndType, boolean show) throws InvalidWndTypeXcp, WndCreationXcp
    {
        Class c = (wndType == null) ? null : (Class)_wndTypes.get(wndType);
        if (c == null)
            throw new InvalidWndTypeXcp("unknown window type: " + wndType);
        CoreWnd wnd;
        try {
            Constructor k;
            try {
                // The constructor taking a Core is tried first. Only when it is absent is the
                // no-argument one used, and that window gets the Core through setCoreRef.
                k = c.getDeclaredConstructor(new Class[] { Core.class });
                k.setAccessible(true);
                wnd = (CoreWnd)k.newInstance(new Object[] { this });
            }
            catch (NoSuchMethodException e) {
                // A NoSuchMethodException here reaches the outer catch and becomes a
                // WndCreationXcp.
                k = c.getDeclaredConstructor(new Class[0]);
                k.setAccessible(true);
                wnd = (CoreWnd)k.newInstance(new Object[0]);
                wnd.setCoreRef(this);
            }
        }
        catch (InvocationTargetException e) {
            // The constructor's own exception becomes the message and the cause, not the
            // reflective wrapper.
            WndCreationXcp x = new WndCreationXcp("cannot create " + wndType + ": " + e.getTargetException());
            x.initCause(e.getTargetException());
            throw x;
        }
        catch (Exception e) {
            WndCreationXcp x = new WndCreationXcp("cannot create " + wndType + ": " + e);
            x.initCause(e);
            throw x;
        }
        // The type is set before the window is added and announced, so the WndCreatedEvt handlers
        // see it.
        wnd.setWndType(wndType);
        addWndInstance(wnd);
        // Shown only after the WndCreatedEvt handlers have run.
        if (show)
            wnd.setVisible(true);
        return wnd;
    }

    /** Creates a window of a registered type without showing it. */
    public CoreWnd createWnd(String wndType) throws InvalidWndTypeXcp, WndCreationXcp
    {
        return createWnd(wndType, false);
    }

    /**
     * Adds a window to the Core's window instances (done by createWnd, and when a window made
     * directly is shown) and sends WndCreatedEvt for it.
     */
    void addWndInstance(CoreWnd wnd)
    {
        synchronized (_wnds) {
            // This check keeps a window from being announced twice, for example when it was made
            // by createWnd and is then shown.
            if (_wnds.contains(wnd))
                return;
            _wnds.addElement(wnd);
        }
        WndCreatedEvt evt = new WndCreatedEvt();
        evt._coreWnd = wnd;
        // Posted outside the lock of _wnds, so the handlers may create or destroy windows.
        postWndEvt(wnd, evt);
    }

    /** True if wnd is one of the Core's window instances. */
    public boolean isWndInstance(CoreWnd wnd)
    {
        return _wnds.contains(wnd);
    }

    /**
     * Destroys a window: tells the registered modules (WndClosedEvt), removes it from the window
     * instances and disposes it. A window already destroyed is left as it is: the modules'
     * WndClosedEvt handlers destroy the closed window again.
     */
    public void destroyWnd(CoreWnd wnd) throws InvalidParameterXcp, InvalidWndXcp
    {
        if (wnd == null)
            throw new InvalidParameterXcp("null window");
        synchronized (_wnds) {
            // A window that was destroyed before and is no longer an instance returns quietly;
            // this is where the WndClosedEvt handlers' own destroyWnd calls end.
            if (!_wnds.contains(wnd) && wnd._destroyed)
                return;
            if (!_wnds.contains(wnd))
                throw new InvalidWndXcp("not a window of this core: " + wnd.getTitle());
            // Removed, and marked just below, before WndClosedEvt goes out, so a handler
            // destroying the window again returns at the first check.
            _wnds.removeElement(wnd);
        }
        wnd._destroyed = true;
        WndClosedEvt evt = new WndClosedEvt();
        evt._coreWnd = wnd;
        postWndEvt(wnd, evt);
        // Disposed last, so the WndClosedEvt handlers still see the window undisposed.
        wnd.disposeWnd();
    }

    /**
     * The user asks to close wnd: the modules registered for close polling of its type may
     * refuse; otherwise the modules get WndClosingEvt and the window is destroyed. Returns true
     * if the window was closed.
     */
    public boolean closeWnd(CoreWnd wnd)
    {
        Vector polls = regsFor(CLOSE_POLLING + wnd.getContainerType());
        for (int i = 0; i < polls.size(); i++) {
            Reg r = (Reg)polls.elementAt(i);
            try {
                Object ok = invoke(r, wnd);
                // Only an explicit Boolean.FALSE keeps the window open. A null result, any other
                // value or a thrown exception counts as consent.
                if (Boolean.FALSE.equals(ok))
                    return false;
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
        WndClosingEvt evt = new WndClosingEvt();
        evt._coreWnd = wnd;
        postWndEvt(wnd, evt);
        // The WndClosingEvt handlers may have destroyed the window already; then it is only
        // disposed.
        if (isWndInstance(wnd)) {
            try {
                destroyWnd(wnd);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
            wnd.disposeWnd();
        return true;
    }

    /** The instances of a registered window type (of every type for "CoreWnd" or null). */
    public Enumeration getAllWndInstances(String wndType) throws InvalidWndTypeXcp
    {
        // "CoreWnd" and null both mean every window; any other unknown type is an error.
        if (wndType != null && !wndType.equals("CoreWnd") && !isWndType(wndType))
            throw new InvalidWndTypeXcp("unknown window type: " + wndType);
        Vector v = new Vector();
        synchronized (_wnds) {
            for (int i = 0; i < _wnds.size(); i++) {
                CoreWnd w = (CoreWnd)_wnds.elementAt(i);
                if (wndType == null || wndType.equals("CoreWnd") || wndType.equals(w.getContainerType()))
                    v.addElement(w);
            }
        }
        // The enumeration walks a copy, so windows closing meanwhile do not affect it.
        return v.elements();
    }

    /**
     * Registers handler.methodName to receive the window events of the class of evt for the
     * windows of a type.
     */
    public void registerForWndEvt(Module module, String wndType, WndEvt evt, Object handler,
                                  String methodName, int priority)
    {
        addReg(WND_EVTS + wndType, new Reg(module, evtClass(evt), handler, methodName, priority));
    }

    /** Registers handler.methodName to receive every window event of every window. */
    public void registerForAllWndEvts(Module module, Object handler, String methodName, int priority)
    {
        addReg(ALL_WND_EVTS, new Reg(module, WndEvt.class, handler, methodName, priority));
    }

    /**
     * Registers handler.methodName (taking the CoreWnd, returning a boolean) to be asked whether
     * a window of the type may close; false keeps it open.
     */
    public void registerForWindowClosePolling(Module module, String wndType, Object handler,
                                              String methodName)
    {
        // The registration's class is CoreWnd. closeWnd passes the window itself, and the handler
        // method is found by the window's runtime class.
        addReg(CLOSE_POLLING + wndType, new Reg(module, CoreWnd.class, handler, methodName, 0));
    }

    /** Sends a window event to the modules registered for the window's type or for all windows. */
    public void postWndEvt(CoreWnd wnd, WndEvt evt)
    {
        evt._coreWnd = wnd;
        evt.setCore(this);
        Vector regs = matching(regsFor(WND_EVTS + wnd.getContainerType()), evt);
        // The type's handlers and the all-window handlers are merged and sorted again, so priority
        // orders across both lists.
        regs.addAll(matching(regsFor(ALL_WND_EVTS), evt));
        sortRegs(regs);
        try {
            deliver(regs, evt);
        }
        catch (EvtHandlersFailedXcp x) {
            // Failures are printed, never thrown to whoever posted the window event.
            reportHandlerFailures(x);
        }
    }

    //=========================================================================
    // Popups
    //=========================================================================

    /** Registers a popup type. */
    public void registerPopupType(String popupType)
    {
        synchronized (_popupTypes) {
            if (!_popupTypes.contains(popupType))
                _popupTypes.addElement(popupType);
        }
    }

    /** The registered popup types. */
    public String[] getPopupTypes()
    {
        synchronized (_popupTypes) {
            String[] types = new String[_popupTypes.size()];
            _popupTypes.copyInto(types);
            return types;
        }
    }

    /** Registers handler.methodName to receive the popup events of evt's class for a popup type. */
    public void registerForPopupEvt(Module module, String popupType, PopupEvt evt, Object handler,
                                    String methodName, int priority)
    {
        addReg(POPUP_EVTS + popupType, new Reg(module, evtClass(evt), handler, methodName, priority));
    }

    /**
     * Builds the popup menu of a type for a component of a window (and view): the modules
     * registered for the popup's events get PopupOpeningEvt (and may vote on its items), then
     * the menu is built. The caller shows it.
     */
    public JPopupMenu createPopup(CoreWnd wnd, CoreView view, String popupType, Component comp)
    {
        final CorePopup popup = new CorePopup(this, wnd, view, popupType, comp);
        PopupOpeningEvt opening = new PopupOpeningEvt();
        opening._corePopup = popup;
        // Posted before the menu is built, so the votes and entries of the opening handlers count
        // for this menu.
        postPopupEvt(popup, opening);
        JPopupMenu menu = buildPopupMenu(popup);
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
            // Runs whenever the popup hides, whether an item was chosen or the popup was
            // cancelled.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                PopupClosingEvt closing = new PopupClosingEvt();
                closing._corePopup = popup;
                postPopupEvt(popup, closing);
            }
            public void popupMenuCanceled(PopupMenuEvent e) {}
        });
        return menu;
    }

    /** Builds the popup menu (see the four argument form) and shows it at x, y of comp. */
    public JPopupMenu createPopup(CoreWnd wnd, CoreView view, String popupType, Component comp,
                                  int x, int y)
    {
        JPopupMenu menu = createPopup(wnd, view, popupType, comp);
        // An empty popup, or one for a component that is not showing, is returned unshown.
        if (comp != null && comp.isShowing() && menu.getComponentCount() > 0)
            menu.show(comp, x, y);
        return menu;
    }

    /** Sends a popup event to the modules registered for the popup's type. */
    public void postPopupEvt(CorePopup popup, PopupEvt evt)
    {
        evt._corePopup = popup;
        evt.setCore(this);
        try {
            deliver(matching(regsFor(POPUP_EVTS + popup.getContainerType()), evt), evt);
        }
        catch (EvtHandlersFailedXcp x) {
            reportHandlerFailures(x);
        }
    }

    //=========================================================================
    // Menus
    //=========================================================================

    /** Adds a menu to the application menus (shown in every window). */
    public void addApplicationMenu(Module module, String path, MenuParams params)
    {
        addMenuEntry(APP, new MenuEntry(module, path, params));
    }

    /** Adds a menu item (or separator, check box, radio button) to the application menus. */
    public void addApplicationMenuItem(Module module, String path, MenuItemParams params)
    {
        addMenuEntry(APP, new MenuEntry(module, path, params));
    }

    /** Removes an application menu item. */
    public void removeApplicationMenuItem(Module module, String path)
    {
        removeMenuEntry(APP, path);
    }

    /** Adds a menu to the windows of a type. */
    public void addWndMenu(Module module, String wndType, String path, MenuParams params)
    {
        addMenuEntry(WND + wndType, new MenuEntry(module, path, params));
    }

    /** Adds a menu item to the windows of a type. */
    public void addWndMenuItem(Module module, String wndType, String path, MenuItemParams params)
    {
        addMenuEntry(WND + wndType, new MenuEntry(module, path, params));
    }

    /** Removes a menu item from the windows of a type. */
    public void removeWndMenuItem(Module module, String wndType, String path)
    {
        removeMenuEntry(WND + wndType, path);
    }

    /** Adds a (sub) menu to the popups of a type. */
    public void addPopupMenu(Module module, String popupType, String path, MenuParams params)
    {
        addMenuEntry(POPUP + popupType, new MenuEntry(module, path, params));
    }

    /** Adds a menu item to the popups of a type. */
    public void addPopupMenuItem(Module module, String popupType, String path, MenuItemParams params)
    {
        addMenuEntry(POPUP + popupType, new MenuEntry(module, path, params));
    }

    /** Registers handler.methodName to receive the chosen events of an application menu item. */
    public void registerForApplicationMenuItemEvt(Module module, String path, MenuItemEvt evt,
                                                  Object handler, String methodName, int priority)
    {
        addReg(MENU_EVTS + APP + "|" + path,
               new Reg(module, evtClass(evt), handler, methodName, priority));
    }

    /** Removes a registration made with registerForApplicationMenuItemEvt. */
    public void unregisterForApplicationMenuItemEvt(Module module, String path, MenuItemEvt evt,
                                                    Object handler, String methodName)
    {
        removeRegs(MENU_EVTS + APP + "|" + path, evtClass(evt), handler, methodName);
    }

    /** Registers handler.methodName to receive the chosen events of a window menu item. */
    public void registerForWndMenuItemEvt(Module module, String wndType, String path,
                                          MenuItemEvt evt, Object handler, String methodName,
                                          int priority)
    {
        addReg(MENU_EVTS + WND + wndType + "|" + path,
               new Reg(module, evtClass(evt), handler, methodName, priority));
    }

    /** Registers handler.methodName to receive the chosen events of a popup menu item. */
    public void registerForPopupMenuItemEvt(Module module, String popupType, String path,
                                            MenuItemEvt evt, Object handler, String methodName,
                                            int priority)
    {
        addReg(MENU_EVTS + POPUP + popupType + "|" + path,
               new Reg(module, evtClass(evt), handler, methodName, priority));
    }

    /**
     * Registers module as a voter on the enabling of an application menu item; its vote starts
     * as initialVote. An item with voters is enabled only while all of them vote true.
     */
    public void registerForApplicationMenuItemEnableVoting(Module module, String path,
                                                           boolean initialVote)
    {
        addVoter(APP + "|" + path, module, initialVote);
    }

    /** Registers module as a voter on the enabling of a window menu item. */
    public void registerForWndMenuItemEnableVoting(Module module, String wndType, String path,
                                                   boolean initialVote)
    {
        addVoter(WND + wndType + "|" + path, module, initialVote);
    }

    /** Registers module as a voter on the enabling of a popup menu item. */
    public void registerForPopupMenuItemEnableVoting(Module module, String popupType, String path,
                                                     boolean initialVote)
    {
        addVoter(POPUP + popupType + "|" + path, module, initialVote);
    }

    /**
     * Sends a menu item event of a window's menu (its own or an application item) to the
     * registered handlers, as if the user had chosen the item.
     */
    public void postWndMenuItemEvt(CoreWnd wnd, String path, MenuItemEvt evt)
        throws EvtHandlersFailedXcp, InvalidParameterXcp
    {
        if (evt == null || path == null)
            throw new InvalidParameterXcp("null menu item event or path");
        evt.menuSpec = path;
        evt.menuContainer = wnd;
        evt.setCore(this);
        Vector regs = new Vector();
        if (wnd != null)
            regs.addAll(matching(regsFor(MENU_EVTS + WND + wnd.getContainerType() + "|" + path), evt));
        regs.addAll(matching(regsFor(MENU_EVTS + APP + "|" + path), evt));
        // The window type's handlers and the application handlers are merged and sorted again, so
        // priority orders across both.
        sortRegs(regs);
        deliver(regs, evt);
    }

    /** Sends a menu item event of a popup's menu to the registered handlers. */
    public void postPopupMenuItemEvt(CorePopup popup, String path, MenuItemEvt evt)
        throws EvtHandlersFailedXcp, InvalidParameterXcp
    {
        if (evt == null || path == null || popup == null)
            throw new InvalidParameterXcp("null popup, menu item event or path");
        evt.menuSpec = path;
        evt.menuContainer = popup;
        evt.setCore(this);
        deliver(matching(regsFor(MENU_EVTS + POPUP + popup.getContainerType() + "|" + path), evt), evt);
    }

    //-------------------------------------------------------------------------
    // Menu model used by the windows and popups
    //-------------------------------------------------------------------------

    /** True if a menu item with that path is in the menus of the container. */
    boolean hasMenuEntry(CoreMenuContainer c, String path)
    {
        Vector entries = entriesFor(c);
        for (int i = 0; i < entries.size(); i++)
            if (((MenuEntry)entries.elementAt(i)).path.equals(path))
                return true;
        return false;
    }

    /** The voters registered for a menu item of a container: Hashtable of Module -> Boolean. */
    Hashtable votersFor(CoreMenuContainer c, String path)
    {
        Hashtable all = new Hashtable();
        // A popup's voters are only those of its type. A window's are the application's and its
        // type's, and the type's vote wins for a module registered in both.
        if (c instanceof CorePopup)
            putAll(all, (Hashtable)_voters.get(POPUP + c.getContainerType() + "|" + path));
        else {
            putAll(all, (Hashtable)_voters.get(APP + "|" + path));
            putAll(all, (Hashtable)_voters.get(WND + c.getContainerType() + "|" + path));
        }
        return all;
    }

    private static void putAll(Hashtable to, Hashtable from)
    {
        if (from != null)
            synchronized (from) {
                // Copied under the inner table's lock, which is the lock the table's own put
                // takes.
                to.putAll(from);
            }
    }

    /** The initial selection state of a check box or radio button item of a container. */
    boolean initialMenuItemState(CoreMenuContainer c, String path)
    {
        // findEntry returns the last entry with the path. In a window's list the type's entries
        // follow the application's, so a type entry overrides an application entry with the same
        // path.
        MenuEntry e = findEntry(entriesFor(c), path);
        if (e == null)
            return false;
        if (e.params instanceof MenuCheckBoxParams)
            return ((MenuCheckBoxParams)e.params).isSelected();
        if (e.params instanceof MenuRadioButtonParams)
            return ((MenuRadioButtonParams)e.params).isSelected();
        return false;
    }

    /**
     * The selection state of a check box or radio item kept in a container's states, else its
     * initial state (false without a Core).
     */
    static boolean menuItemState(Core core, CoreMenuContainer c, Hashtable states, String path)
    {
        Boolean b = (Boolean)states.get(path);
        if (b == null)
            return (core != null) && core.initialMenuItemState(c, path);
        return b.booleanValue();
    }

    /** Keeps a selection state; a selected radio item deselects the others of its group. */
    static void putMenuItemState(Core core, CoreMenuContainer c, Hashtable states, String path,
                                 boolean state)
    {
        states.put(path, Boolean.valueOf(state));
        // Only selecting affects the others; deselecting a radio item leaves its group alone.
        if (state && core != null) {
            String group = core.radioGroupOf(c, path);
            if (group != null) {
                Vector others = core.radioGroupPaths(c, group);
                for (int i = 0; i < others.size(); i++)
                    if (!path.equals(others.elementAt(i)))
                        states.put(others.elementAt(i), Boolean.FALSE);
            }
        }
    }

    /** The radio group of a radio item of a container (null if it is not a radio item). */
    String radioGroupOf(CoreMenuContainer c, String path)
    {
        MenuEntry e = findEntry(entriesFor(c), path);
        if (e != null && e.params instanceof MenuRadioButtonParams)
            return ((MenuRadioButtonParams)e.params).getGroup();
        return null;
    }

    /** The paths of the radio items of a container in a group. */
    Vector radioGroupPaths(CoreMenuContainer c, String group)
    {
        Vector paths = new Vector();
        Vector entries = entriesFor(c);
        for (int i = 0; i < entries.size(); i++) {
            MenuEntry e = (MenuEntry)entries.elementAt(i);
            // A null group has no paths.
            if (e.params instanceof MenuRadioButtonParams
                && group != null && group.equals(((MenuRadioButtonParams)e.params).getGroup()))
                paths.addElement(e.path);
        }
        return paths;
    }

    /** The menu entries of a container: the application's and its type's for a window. */
    private Vector entriesFor(CoreMenuContainer c)
    {
        Vector v = new Vector();
        if (c instanceof CorePopup)
            v.addAll(entries(POPUP + c.getContainerType()));
        else {
            v.addAll(entries(APP));
            // A null container gets only the application's entries.
            if (c != null)
                v.addAll(entries(WND + c.getContainerType()));
        }
        return v;
    }

    private Vector entries(String scope)
    {
        synchronized (_menus) {
            Vector v = (Vector)_menus.get(scope);
            // A copy, so menus can change while a menu is being built.
            return (v == null) ? new Vector() : (Vector)v.clone();
        }
    }

    private static MenuEntry findEntry(Vector entries, String path)
    {
        MenuEntry found = null;
        for (int i = 0; i < entries.size(); i++) {
            MenuEntry e = (MenuEntry)entries.elementAt(i);
            if (e.path.equals(path))
                found = e;
        }
        return found;
    }

    private void addMenuEntry(String scope, MenuEntry entry)
    {
        if (entry.path == null || entry.path.length() == 0)
            throw new IllegalArgumentException("empty menu path");
        synchronized (_menus) {
            Vector v = (Vector)_menus.get(scope);
            if (v == null) {
                v = new Vector();
                _menus.put(scope, v);
            }
            for (int i = 0; i < v.size(); i++) {
                // An entry for a path already in the scope replaces the earlier one and moves to
                // the end of the scope's list, which decides its place among equal orders.
                if (((MenuEntry)v.elementAt(i)).path.equals(entry.path)) {
                    v.removeElementAt(i);
                    break;
                }
            }
            v.addElement(entry);
        }
        // Called outside the lock of _menus; the rebuild happens later, on the Swing thread.
        menusChanged();
    }

    private void removeMenuEntry(String scope, String path)
    {
        synchronized (_menus) {
            Vector v = (Vector)_menus.get(scope);
            if (v != null)
                for (int i = v.size() - 1; i >= 0; i--) {
                    String p = ((MenuEntry)v.elementAt(i)).path;
                    // Removes the path and everything under it: "File/Open" removes "File/Open"
                    // and "File/Open/Recent" but not "File/OpenAll".
                    if (p.equals(path) || p.startsWith(path + "/"))
                        v.removeElementAt(i);
                }
        }
        menusChanged();
    }

    private void addVoter(String key, Module module, boolean initialVote)
    {
        synchronized (_voters) {
            Hashtable h = (Hashtable)_voters.get(key);
            if (h == null) {
                h = new Hashtable();
                _voters.put(key, h);
            }
            // A module voting again on the same key replaces its initial vote.
            h.put(module, Boolean.valueOf(initialVote));
        }
        menusChanged();
    }

    /** Rebuilds the menu bars of the windows after the menus changed. */
    private void menusChanged()
    {
        Vector wnds;
        synchronized (_wnds) {
            wnds = (Vector)_wnds.clone();
        }
        for (int i = 0; i < wnds.size(); i++) {
            final CoreWnd w = (CoreWnd)wnds.elementAt(i);
            // Only displayable windows are rebuilt, each one later on the Swing thread.
            if (w.isDisplayable())
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        w.rebuildMenuBar();
                    }
                });
        }
    }

    /** Builds the menu bar of a window from the application menus and its type's menus. */
    JMenuBar buildMenuBar(CoreWnd wnd)
    {
        JMenuBar bar = new JMenuBar();
        MenuNode root = buildTree(entriesFor(wnd));
        // One table of button groups serves the whole bar, so radio items with the same group name
        // exclude each other across menus.
        Hashtable groups = new Hashtable();
        for (int i = 0; i < root.children.size(); i++)
            bar.add(buildComponent(wnd, (MenuNode)root.children.elementAt(i), groups));
        return bar;
    }

    /** Builds the popup menu of a popup from its type's menus. */
    JPopupMenu buildPopupMenu(CorePopup popup)
    {
        JPopupMenu menu = new JPopupMenu();
        MenuNode root = buildTree(entriesFor(popup));
        Hashtable groups = new Hashtable();
        for (int i = 0; i < root.children.size(); i++) {
            MenuNode n = (MenuNode)root.children.elementAt(i);
            if (n.isSeparator())
                menu.addSeparator();
            else
                menu.add(buildComponent(popup, n, groups));
        }
        popup.setPopupMenu(menu);
        return menu;
    }

    /** Puts the entries in a tree by their paths; menus missing on a path are made up. */
    private static MenuNode buildTree(Vector entries)
    {
        MenuNode root = new MenuNode("", null);
        Hashtable nodes = new Hashtable();
        nodes.put("", root);
        // menus first, so that items find their parents
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < entries.size(); i++) {
                MenuEntry e = (MenuEntry)entries.elementAt(i);
                // Pass 0 takes the menus and pass 1 everything else. Within a level, menus are
                // therefore added before items, and the stable sort keeps that order among equal
                // orders.
                if ((pass == 0) != e.isMenu())
                    continue;
                MenuNode n = (MenuNode)nodes.get(e.path);
                // A node made up as a parent and met later as an entry takes that entry. An entry
                // whose path was seen before (an application and a window entry) replaces the
                // earlier one.
                if (n == null) {
                    n = new MenuNode(e.path, e);
                    nodes.put(e.path, n);
                    parentOf(e.path, nodes).addChild(n);
                }
                else
                    n.entry = e;
            }
        }
        root.sort();
        return root;
    }

    private static MenuNode parentOf(String path, Hashtable nodes)
    {
        int slash = path.lastIndexOf('/');
        // Example: "File/Export/Map" gets the parent "File/Export"; a path without '/' gets the
        // root "".
        String parentPath = (slash < 0) ? "" : path.substring(0, slash);
        MenuNode p = (MenuNode)nodes.get(parentPath);
        if (p == null) {
            p = new MenuNode(parentPath, null);
            nodes.put(parentPath, p);
            // Missing ancestors are made up recursively up to the root, which always exists:
            // "A/B/C" alone makes "A" and "A/B".
            parentOf(parentPath, nodes).addChild(p);
        }
        return p;
    }

    private JComponent buildComponent(final CoreMenuContainer c, MenuNode n, Hashtable groups)
    {
        if (n.isMenuNode()) {
            final JMenu menu = new JMenu(n.label());
            if (n.entry != null && ((MenuParams)n.entry.params).getMnemonic() > 0)
                menu.setMnemonic(((MenuParams)n.entry.params).getMnemonic());
            for (int i = 0; i < n.children.size(); i++) {
                MenuNode child = (MenuNode)n.children.elementAt(i);
                if (child.isSeparator())
                    menu.addSeparator();
                else
                    menu.add(buildComponent(c, child, groups));
            }
            menu.addMenuListener(new MenuListener() {
                public void menuSelected(MenuEvent e) {
                    // Enabling and selection are refreshed each time the menu opens, so they
                    // follow votes cast since it was built.
                    updateMenuItems(c, menu);
                }
                public void menuDeselected(MenuEvent e) {}
                public void menuCanceled(MenuEvent e) {}
            });
            return menu;
        }
        final String path = n.path;
        MenuItemParams p = (MenuItemParams)n.entry.params;
        JMenuItem item;
        if (p instanceof MenuCheckBoxParams)
            item = new JCheckBoxMenuItem(n.label());
        else if (p instanceof MenuRadioButtonParams) {
            item = new JRadioButtonMenuItem(n.label());
            String g = ((MenuRadioButtonParams)p).getGroup();
            // Items with a null group share the "" group.
            ButtonGroup bg = (ButtonGroup)groups.get(g == null ? "" : g);
            if (bg == null) {
                bg = new ButtonGroup();
                groups.put(g == null ? "" : g, bg);
            }
            bg.add(item);
        }
        else
            item = new JMenuItem(n.label());
        if (p.getMnemonic() > 0)
            item.setMnemonic(p.getMnemonic());
        if (p.getAccelerator() != null)
            item.setAccelerator(p.getAccelerator());
        // updateMenuItem finds the item's state through this path.
        item.putClientProperty(MENU_PATH, path);
        // Set once at build, so a top-level popup item, which has no enclosing menu to refresh it,
        // is right when shown.
        updateMenuItem(c, item);
        final JMenuItem theItem = item;
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                menuItemChosen(c, path, theItem);
            }
        });
        return item;
    }

    /** Sets enabling and selection of the items of a menu from the container's votes and states. */
    void updateMenuItems(CoreMenuContainer c, JMenu menu)
    {
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            // getItem gives null for separators; submenus refresh themselves when opened.
            if (item != null && !(item instanceof JMenu))
                updateMenuItem(c, item);
        }
    }

    static void updateMenuItem(CoreMenuContainer c, JMenuItem item)
    {
        String path = (String)item.getClientProperty(MENU_PATH);
        // Containers that keep no votes or states leave the item as it was built.
        if (path == null || !(c instanceof MenuStateHolder))
            return;
        MenuStateHolder h = (MenuStateHolder)c;
        item.setEnabled(h.isMenuItemEnabled(path));
        if (item instanceof JCheckBoxMenuItem || item instanceof JRadioButtonMenuItem)
            item.setSelected(h.getState(path));
    }

    /** The user chose a menu item: keep its state, then send the chosen event. */
    private void menuItemChosen(final CoreMenuContainer c, final String path, JMenuItem item)
    {
        // The state is kept before the event goes out, so the handlers read the new selection.
        if (c instanceof MenuStateHolder
            && (item instanceof JCheckBoxMenuItem || item instanceof JRadioButtonMenuItem))
            ((MenuStateHolder)c).setState(path, item.isSelected());
        final MenuItemChosenEvt evt = new MenuItemChosenEvt(path, c);
        // the handlers run off the Swing event thread: they wait for reply events and call
        // SwingUtilities.invokeAndWait (e.g. CMapExportMod, StyleSheetMod)
        new Thread("menu item " + path) {
            // Off the Swing thread, deliver runs the handlers right on this thread.
            public void run() {
                try {
                    if (c instanceof CorePopup)
                        postPopupMenuItemEvt((CorePopup)c, path, evt);
                    else
                        postWndMenuItemEvt((CoreWnd)c, path, evt);
                }
                catch (EvtHandlersFailedXcp x) {
                    reportHandlerFailures(x);
                }
                catch (InvalidParameterXcp x) {
                    x.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Implemented by the menu containers (CoreWnd, CorePopup) that keep the enable votes and the
     * selection states of their menu items.
     */
    interface MenuStateHolder
    {
        boolean isMenuItemEnabled(String path);
        boolean getState(String path);
        void setState(String path, boolean state);
    }

    /** A menu, menu item or separator added by a module. */
    static class MenuEntry
    {
        MenuEntry(Module module, String path, Object params)
        {
            this.module = module;
            this.path = path;
            this.params = params;
        }

        boolean isMenu()
        {
            return params instanceof MenuParams;
        }

        int order()
        {
            if (params instanceof MenuParams)
                return ((MenuParams)params).getOrder();
            if (params instanceof MenuItemParams)
                return ((MenuItemParams)params).getOrder();
            // Params of no known kind sort after everything else.
            return Integer.MAX_VALUE;
        }

        String label()
        {
            String l = null;
            if (params instanceof MenuParams)
                l = ((MenuParams)params).getLabel();
            else if (params instanceof MenuItemParams)
                l = ((MenuItemParams)params).getLabel();
            return l;
        }

        Module module;
        String path;
        Object params;
    }

    /** A node of the menu tree built from the entries. */
    static class MenuNode
    {
        MenuNode(String path, MenuEntry entry)
        {
            this.path = path;
            this.entry = entry;
        }

        void addChild(MenuNode n)
        {
            children.addElement(n);
        }

        boolean isMenuNode()
        {
            // A node is a menu when it was made up, was added as a menu, or has children.
            return entry == null || entry.isMenu() || children.size() > 0;
        }

        boolean isSeparator()
        {
            return entry != null && entry.params instanceof MenuSeparatorParams;
        }

        int order()
        {
            // A made-up menu sorts at Integer.MAX_VALUE / 2, after every entry whose order is
            // below that.
            return (entry == null) ? Integer.MAX_VALUE / 2 : entry.order();
        }

        String label()
        {
            String l = (entry == null) ? null : entry.label();
            // Without a label, the last path segment is shown: "File/Save As" shows "Save As".
            if (l == null)
                l = path.substring(path.lastIndexOf('/') + 1);
            return l;
        }

        /** Sorts the children by order (stable), recursively. */
        void sort()
        {
            // Insertion sort: children of equal order keep the order they were added in.
            for (int i = 1; i < children.size(); i++) {
                MenuNode n = (MenuNode)children.elementAt(i);
                int j = i - 1;
                while (j >= 0 && ((MenuNode)children.elementAt(j)).order() > n.order()) {
                    children.setElementAt(children.elementAt(j), j + 1);
                    j--;
                }
                children.setElementAt(n, j + 1);
            }
            for (int i = 0; i < children.size(); i++)
                ((MenuNode)children.elementAt(i)).sort();
        }

        String path;
        MenuEntry entry;
        Vector children = new Vector();
    }

    //=========================================================================
    // Handler registrations and delivery
    //=========================================================================

    /** A handler registration. */
    static class Reg
    {
        Reg(Module module, Class evtClass, Object handler, String methodName, int priority)
        {
            // Checked at registration, so delivery never meets a null handler or method name.
            if (handler == null || methodName == null)
                throw new IllegalArgumentException("null handler or handler method name");
            this.module = module;
            this.evtClass = evtClass;
            this.handler = handler;
            this.methodName = methodName;
            this.priority = priority;
        }

        Module module;
        Class evtClass;
        Object handler;
        String methodName;
        int priority;
        long seq;
    }

    private static Class evtClass(Object evt)
    {
        if (evt == null)
            throw new IllegalArgumentException("null event template");
        return evt.getClass();
    }

    private void addReg(String key, Reg r)
    {
        synchronized (_regs) {
            // One counter serves every key, so merged lists (window type and all windows, or
            // window type and application) still order equal priorities by registration.
            r.seq = _regSeq++;
            Vector v = (Vector)_regs.get(key);
            if (v == null) {
                v = new Vector();
                _regs.put(key, v);
            }
            // a handler registers once for an event class
            for (int i = 0; i < v.size(); i++) {
                Reg o = (Reg)v.elementAt(i);
                // A match is the same handler object, method name and exact event class; priority
                // and module may differ. The replacement gets a new sequence number, so it moves
                // behind the others of its priority.
                if (o.handler == r.handler && o.methodName.equals(r.methodName) && o.evtClass == r.evtClass) {
                    v.removeElementAt(i);
                    break;
                }
            }
            v.addElement(r);
        }
    }

    private void removeRegs(String key, Class evtClass, Object handler, String methodName)
    {
        synchronized (_regs) {
            Vector v = (Vector)_regs.get(key);
            if (v == null)
                return;
            for (int i = v.size() - 1; i >= 0; i--) {
                Reg o = (Reg)v.elementAt(i);
                // Matches the way addReg does, and removes every match whatever its module or
                // priority.
                if (o.handler == handler && o.methodName.equals(methodName) && o.evtClass == evtClass)
                    v.removeElementAt(i);
            }
        }
    }

    /** The registrations under key, sorted by delivery order (a copy). */
    private Vector regsFor(String key)
    {
        Vector v;
        synchronized (_regs) {
            v = (Vector)_regs.get(key);
            // Handlers may register or unregister while an event is being delivered without
            // changing the list being delivered.
            v = (v == null) ? new Vector() : (Vector)v.clone();
        }
        sortRegs(v);
        return v;
    }

    private Vector matchingRegs(String key, Object evt)
    {
        return matching(regsFor(key), evt);
    }

    private static Vector matching(Vector regs, Object evt)
    {
        Vector v = new Vector();
        for (int i = 0; i < regs.size(); i++) {
            Reg r = (Reg)regs.elementAt(i);
            // A registration for a class also gets the events of its subclasses; one for WndEvt
            // gets every window event.
            if (r.evtClass.isInstance(evt))
                v.addElement(r);
        }
        return v;
    }

    /** Sorts registrations: highest priority first, then first registered first. */
    private static void sortRegs(Vector v)
    {
        for (int i = 1; i < v.size(); i++) {
            Reg r = (Reg)v.elementAt(i);
            int j = i - 1;
            while (j >= 0 && before(r, (Reg)v.elementAt(j))) {
                v.setElementAt(v.elementAt(j), j + 1);
                j--;
            }
            v.setElementAt(r, j + 1);
        }
    }

    private static boolean before(Reg a, Reg b)
    {
        // Example: (priority 5, seq 3), (10, 7) and (5, 1) sort to (10, 7), (5, 1), (5, 3).
        return a.priority > b.priority || (a.priority == b.priority && a.seq < b.seq);
    }

    /**
     * Calls every registration's handler method with the event; what they throw is gathered and
     * thrown together afterwards. An event posted on the Swing event thread is handed to the
     * handlers on a thread of its own, as the modules' handlers expect (they wait for replies,
     * sleep, and call SwingUtilities.invokeAndWait): the Swing thread goes on with its events
     * meanwhile, and the poster gets back once the handlers are done, as from any thread. The
     * events the user's input to a window posts are handled in the order of that input: one
     * waits for those posted before it from the same window.
     */
    private void deliver(final Vector regs, final Object evt) throws EvtHandlersFailedXcp
    {
        // The handlers run on the calling thread when there are none, when the caller is not the
        // Swing thread, or when the caller holds a handler's lock. Only a post from the Swing
        // thread gets a thread of its own.
        if (regs.size() == 0 || !SwingUtilities.isEventDispatchThread() || holdsHandlerLock(regs)) {
            deliverHere(regs, evt);
            return;
        }
        // a window's notice that comes while the Swing thread waits for other handlers (it may be
        // in the middle of changing that window) is handled after the Swing event it came in
        if (evt instanceof core.event.WndEvt && _loopDepth > 0) {
            _deferred.addElement(new Object[] { regs, evt });
            return;
        }
        final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        final Throwable[] failed = new Throwable[1];
        // The array itself is the turn: waitForTurn finds its place in _inputTurns by identity,
        // and element 0 is the window compared. A null window (work from invokeLater) takes no
        // turn and never waits.
        final Object[] turn = { inputWindow() };
        // Queued before the thread starts, so input arriving at once for that window is already
        // held by holdInput. Later deliveries for the window queue behind it.
        if (turn[0] != null)
            synchronized (_inputTurns) {
                _inputTurns.addElement(turn);
            }
        Thread t = new Thread("module event " + evt.getClass().getName()) {
            public void run() {
                try {
                    waitForTurn(turn);
                    deliverHere(regs, evt);
                }
                catch (Throwable x) {
                    failed[0] = x;
                }
                finally {
                    // Removing the turn and waking every waiter lets the next delivery for the
                    // same window run, and lets releaseHeldInput hand on the held input. Because
                    // loop.exit is in the finally block, enter below returns even when a handler
                    // throws.
                    synchronized (_inputTurns) {
                        _inputTurns.removeElement(turn);
                        _inputTurns.notifyAll();
                    }
                    loop.exit();
                }
            }
        };
        t.start();
        // Events keep being dispatched inside enter, and one of them may post again and nest
        // another loop. _loopDepth counts the loops the Swing thread is in and is changed only on
        // that thread.
        _loopDepth++;
        loop.enter();
        _loopDepth--;
        // Deferred window notices run only once the outermost loop has returned. Each runs as a
        // Swing event of its own through invokeLater, and going through deliver again gives it a
        // thread like any other post.
        while (_loopDepth == 0 && _deferred.size() > 0) {
            final Object[] d = (Object[])_deferred.remove(0);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        deliver((Vector)d[0], d[1]);
                    }
                    catch (EvtHandlersFailedXcp x) {
                        // noted by deliverHere
                    }
                }
            });
        }
        // This delivery's turn is gone now, so input held behind it may be handed on.
        releaseHeldInput();
        // The poster gets the EvtHandlersFailedXcp that deliverHere threw, as if the handlers had
        // run on its own thread.
        if (failed[0] instanceof EvtHandlersFailedXcp)
            throw (EvtHandlersFailedXcp)failed[0];
    }

    /**
     * Whether the calling thread holds the lock of a handler (a synchronized method of a module
     * that posts to itself): the handlers then run here, as a thread of their own would wait for
     * that lock while the poster waits for them.
     */
    private static boolean holdsHandlerLock(Vector regs)
    {
        // Thread.holdsLock looks at the calling thread only.
        for (int i = 0; i < regs.size(); i++)
            if (Thread.holdsLock(((Reg)regs.elementAt(i)).handler))
                return true;
        return false;
    }

    /**
     * The window of the input (or window) event the Swing thread dispatches, or null when it runs
     * something the program handed it (SwingUtilities.invokeLater, invokeAndWait).
     */
    private static Object inputWindow()
    {
        AWTEvent e = EventQueue.getCurrentEvent();
        // An InvocationEvent (invokeLater, invokeAndWait), or an event whose source is not a
        // Component, gives no window, so its deliveries take no turn.
        if (e == null || e instanceof InvocationEvent || !(e.getSource() instanceof Component))
            return null;
        Component c = (Component)e.getSource();
        Window w = (c instanceof Window) ? (Window)c : SwingUtilities.getWindowAncestor(c);
        // A component outside any window is its own key.
        return (w == null) ? c : w;
    }

    /**
     * Keys and mouse input to a window while the events of its earlier input are handled wait for
     * them, as they would if the Swing thread handled those events itself: a key that starts a
     * text edit is followed by the keys typed into that edit, and a click in a window being
     * activated comes after the window's activation is handled.
     */
    private boolean holdInput(InputEvent e)
    {
        synchronized (_inputTurns) {
            Window w = windowOf(e.getComponent());
            boolean hold = false;
            // Input to a window is held while a delivery started by earlier input to the same
            // window is still pending.
            for (int i = 0; i < _inputTurns.size() && !hold; i++)
                hold = ((Object[])_inputTurns.elementAt(i))[0] == w;
            // held input handed on passes, unless the handed-on input before it started the
            // handling of events meanwhile (a key that opens a text edit, before the character it
            // types): then it is held again, before the input held since; input behind held or
            // handed-on input waits for it
            if (_releasedInput.removeElement(e)) {
                // Once one handed-on event is held again, every handed-on event after it is held
                // too, so they keep their order among themselves.
                hold = hold || _heldAgain > 0;
                if (hold)
                    _heldInput.insertElementAt(e, _heldAgain++);
                // When the last handed-on event has come back, the count restarts and whatever was
                // held again is handed on, provided no delivery is pending.
                if (_releasedInput.size() == 0) {
                    _heldAgain = 0;
                    releaseHeldInput();
                }
                return hold;
            }
            // Handed-on input that has not come back within 1000 ms is forgotten, so it no longer
            // holds new input to its window.
            if (_releasedInput.size() > 0 && System.currentTimeMillis() - _releasedAt > 1000) {
                _releasedInput.removeAllElements();
                _heldAgain = 0;
            }
            // New input also waits behind held or handed-on input of its window, so it cannot
            // overtake that input.
            for (int i = 0; i < _heldInput.size() && !hold; i++)
                hold = windowOf(((InputEvent)_heldInput.elementAt(i)).getComponent()) == w;
            for (int i = 0; i < _releasedInput.size() && !hold; i++)
                hold = windowOf(((InputEvent)_releasedInput.elementAt(i)).getComponent()) == w;
            if (!hold)
                return false;
            // Held events are appended in arrival order. releaseHeldInput posts them at once only
            // if no delivery is pending.
            _heldInput.addElement(e);
            releaseHeldInput();
            return true;
        }
    }

    private static Window windowOf(Component c)
    {
        return (c == null || c instanceof Window) ? (Window)c : SwingUtilities.getWindowAncestor(c);
    }

    /** Hands the held input on, in its order, once no earlier input is being handled. */
    private void releaseHeldInput()
    {
        Vector held;
        synchronized (_inputTurns) {
            // Held input is handed on only when no delivery for any window is pending and all
            // input handed on before has come back, so at most one batch is in flight.
            if (_heldInput.size() == 0 || _inputTurns.size() > 0 || _releasedInput.size() > 0)
                return;
            held = (Vector)_heldInput.clone();
            _heldInput.removeAllElements();
            // Recording the events as handed on before posting them lets holdInput tell them apart
            // from new input when they come back to dispatch.
            _releasedInput.addAll(held);
            _releasedAt = System.currentTimeMillis();
        }
        EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
        // postEvent puts them at the end of the queue, in their held order.
        for (int i = 0; i < held.size(); i++)
            q.postEvent((AWTEvent)held.elementAt(i));
    }

    /** Waits until the events posted before from the same window are handled. */
    private void waitForTurn(Object[] turn) throws InterruptedException
    {
        if (turn[0] == null)
            return;
        synchronized (_inputTurns) {
            for (;;) {
                boolean earlier = false;
                // Only turns queued before this one are looked at, so a later turn for the same
                // window never blocks an earlier one.
                for (int i = 0; i < _inputTurns.size() && _inputTurns.elementAt(i) != turn; i++)
                    if (((Object[])_inputTurns.elementAt(i))[0] == turn[0])
                        earlier = true;
                if (!earlier)
                    return;
                // Woken by notifyAll whenever any delivery ends; the scan then runs again.
                _inputTurns.wait();
            }
        }
    }

    private void deliverHere(Vector regs, Object evt) throws EvtHandlersFailedXcp
    {
        Vector xcps = new Vector();
        for (int i = 0; i < regs.size(); i++) {
            Reg r = (Reg)regs.elementAt(i);
            try {
                // Every handler runs even after an earlier one threw. Errors are gathered too,
                // since Throwable is caught.
                invoke(r, evt);
            }
            catch (Throwable t) {
                // noted here, as many posters drop the EvtHandlersFailedXcp without a word
                System.err.println("Core: handler " + r.handler.getClass().getName() + "."
                                   + r.methodName + " failed on " + evt.getClass().getName()
                                   + ": " + t);
                xcps.addElement(t);
            }
        }
        // Example: if two of five handlers throw on a WndClosedEvt, the message is "2 handler(s)
        // failed on core.event.WndClosedEvt", and both throwables are carried in call order.
        if (xcps.size() > 0)
            throw new EvtHandlersFailedXcp(xcps.size() + " handler(s) failed on "
                                           + evt.getClass().getName(), xcps);
    }

    /** Calls the registration's handler method with arg; what the method throws is rethrown. */
    private Object invoke(Reg r, Object arg) throws Throwable
    {
        // The method is looked up by the argument's runtime class, so a handler may declare the
        // event's own class or any supertype as its parameter.
        Method m = findHandlerMethod(r.handler.getClass(), r.methodName, arg.getClass());
        // A missing method is thrown like a handler's own exception, so deliverHere reports it as
        // a handler failure.
        if (m == null)
            throw new NoSuchMethodException(r.handler.getClass().getName() + "." + r.methodName
                                            + "(" + arg.getClass().getName() + ")");
        try {
            return m.invoke(r.handler, new Object[] { arg });
        }
        catch (InvocationTargetException e) {
            // The handler's own exception is rethrown rather than the reflective wrapper, so
            // reports show what the handler threw.
            throw e.getTargetException();
        }
    }

    /**
     * Finds the one argument method of that name taking an argument of argClass: a public one
     * first, else one declared in the class or its superclasses; the most specific parameter
     * type wins.
     */
    private Method findHandlerMethod(Class c, String name, Class argClass)
    {
        // Cached per handler class, method name and argument class. Only found methods are cached,
        // so a missing method is searched for again on every call.
        String key = c.getName() + "#" + name + "#" + argClass.getName();
        Method m = (Method)_methodCache.get(key);
        if (m != null)
            return m;
        m = bestMethod(c.getMethods(), name, argClass);
        // Non-public methods are looked at only when no public one fits. The walk goes up the
        // superclasses, and the first class with a fitting method wins.
        for (Class k = c; m == null && k != null; k = k.getSuperclass())
            m = bestMethod(k.getDeclaredMethods(), name, argClass);
        if (m != null) {
            try {
                m.setAccessible(true);
            }
            catch (RuntimeException e) {
                // public methods of public classes need no access change
            }
            _methodCache.put(key, m);
        }
        return m;
    }

    private static Method bestMethod(Method[] methods, String name, Class argClass)
    {
        Method best = null;
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            Class[] p = m.getParameterTypes();
            if (!m.getName().equals(name) || p.length != 1 || !p[0].isAssignableFrom(argClass))
                continue;
            // A candidate replaces the best one when its parameter type is the same as, or a
            // subclass of, the best one's. Example: for a WndClosedEvt, handle(WndClosedEvt) beats
            // handle(BaseEvt) in either listing order; of two unrelated types, the first listed
            // stays.
            if (best == null || best.getParameterTypes()[0].isAssignableFrom(p[0]))
                best = m;
        }
        return best;
    }

    /** Prints the failures of handlers called from the user interface. */
    static void reportHandlerFailures(EvtHandlersFailedXcp x)
    {
        System.err.println("Core: " + x.getMessage());
        Vector v = x.getXcps();
        for (int i = 0; i < v.size(); i++)
            ((Throwable)v.elementAt(i)).printStackTrace();
    }

    //=========================================================================
    // Instance data
    //=========================================================================

    private static Core _currentCore = null;

    static final String MENU_PATH = "core.menuPath";

    /**
     * A _regs key is one of these prefixes plus a type and, for menu events, "|" and a path.
     * Example: window type MapWnd and path File/Open give "ME:W:MapWnd|File/Open". WND and POPUP
     * share their text with WND_EVTS and POPUP_EVTS, but they key _menus and _voters or follow
     * MENU_EVTS.
     */
    private static final String MODULE_EVTS = "M";
    private static final String INTERCEPTORS = "I";
    private static final String WND_EVTS = "W:";
    private static final String ALL_WND_EVTS = "AW";
    private static final String CLOSE_POLLING = "CP:";
    private static final String POPUP_EVTS = "P:";
    private static final String MENU_EVTS = "ME:";
    private static final String APP = "A";
    private static final String WND = "W:";
    private static final String POPUP = "P:";

    /** The loaded modules. */
    private final Vector _modules = new Vector();

    /** Window type name -> window class. */
    private final Hashtable _wndTypes = new Hashtable();
    private final Vector _wndTypeOrder = new Vector();

    /** The window instances. */
    private final Vector _wnds = new Vector();

    /** The popup types. */
    private final Vector _popupTypes = new Vector();

    /** Registration key -> Vector of Reg. */
    private final Hashtable _regs = new Hashtable();
    /**
     * Only changed under the lock of _regs.
     */
    private long _regSeq = 0;

    /** Menu scope -> Vector of MenuEntry. */
    private final Hashtable _menus = new Hashtable();

    /** Scope|path -> Hashtable Module -> Boolean (initial votes). */
    private final Hashtable _voters = new Hashtable();

    /**
     * Key is handler class#method name#argument class; the value is the Method found.
     */
    private final Hashtable _methodCache = new Hashtable();

    /** The deliveries of events posted by input to a window: { window }, oldest first. */
    private final Vector _inputTurns = new Vector();

    /** The input held by holdInput until the input before it is handled. */
    private final Vector _heldInput = new Vector();

    /** The held input handed on and not yet come back to holdInput, and when it was handed on. */
    private final Vector _releasedInput = new Vector();
    private long _releasedAt;

    /** How many of the handed-on input came back while earlier input was handled, and are held again. */
    private int _heldAgain = 0;

    /** How many deliveries the Swing thread waits for, and the window notices held meanwhile. */
    private int _loopDepth = 0;
    private final Vector _deferred = new Vector();

    /** Whether the Swing event queue that holds input (holdInput) is in place. */
    private static boolean _inputHeld = false;

    private AppSettings _appSettings = null;

    private boolean _exitOnTerminate = true;
    private boolean _terminated = false;
}
