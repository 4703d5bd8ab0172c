package core.util;

import core.base.Core;
import core.base.CoreWnd;
import core.exception.InvalidWndTypeXcp;

import core.util.os.OSFileHandler;
import core.util.os.OSFileListener;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import nlk.util.CMapSettings;

/**
 * The program's start: creates the Core, loads the window types and modules of the lists
 * (resources core/wndtypes.txt and core/modules.txt, or the class path resources named by the
 * system properties core.wndtypes and core.modules) and opens the first window: a window of the first
 * type of core.firstWnds ("FolderBrowserWnd" by default) that is registered, else of the first
 * registered type, else a plain CoreWnd with the application menus. Modules that create their own
 * windows while they start are left to show them. The files given as arguments are opened; while
 * the program runs already (its lock file names the port of its file-open listener), a start with
 * files hands them to it and ends.
 */
public class CoreStarter
{
    /** The window types tried in order for the program's first window. */
    public static final String[] FIRST_WND_TYPES = { "FolderBrowserWnd" };

    /** The splash image shown while the program starts (resource; no splash if missing). */
    public static final String SPLASH_IMAGE = "core/images/Splash.gif";

    public static void main(String[] args) throws Exception
    {
        // The check comes before any Swing call, because creating the JFrame below without a
        // display throws HeadlessException.
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println("CoreStarter: no display (run under xvfb-run where there is none)");
            System.exit(1);
        }
        // a second start hands its files to the program already running
        if (args.length > 0 && handToRunningProgram(args))
            System.exit(0);
        java.net.URL splash = CoreStarter.class.getClassLoader().getResource(SPLASH_IMAGE);
        if (splash != null)
            Splash.CURRENT_SPLASH = new Splash(splash);
        // the parent of the dialogs modules show while they start (no window is open yet)
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // This frame is never made visible. setStartupFrame disposes it once the first
                // window is set.
                JFrame f = new JFrame();
                f.setLocationRelativeTo(null);
                _startupFrame = f;
            }
        });
        final Core core = new Core();
        _core = core;
        // Modules must be loaded before openFiles, which reaches only the modules in the Core's
        // list.
        core.loadModules(System.getProperty("core.modules", Core.MODULE_LIST),
                         System.getProperty("core.wndtypes", Core.WND_TYPE_LIST));
        // Files are opened before the first window, so a window a module opens for them becomes
        // the first window.
        openFiles(core, args);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                openFirstWnd(core);
                // the modules take the splash away when they are done; if none did
                if (Splash.CURRENT_SPLASH != null)
                    Splash.CURRENT_SPLASH.goAway();
            }
        });
    }

    /**
     * Sends the files to the running program's file-open listener (the port in its lock file);
     * false if no program runs.
     */
    static boolean handToRunningProgram(String[] files)
    {
        String lock = lockFileName();
        // Stops at the first request the listener refuses, so files sent before it have already
        // gone to the running program.
        for (int i = 0; i < files.length; i++)
            if (!OSFileListener.sendRequest(lock, "open " + fileRequest(files[i])))
                return false;
        return true;
    }

    /** Hands the files the program was started with to the modules that open files. */
    static void openFiles(Core core, String[] files)
    {
        Vector mods = core.getModuleList();
        for (int i = 0; i < files.length; i++)
            for (int j = 0; j < mods.size(); j++)
                if (mods.elementAt(j) instanceof OSFileHandler)
                    ((OSFileHandler)mods.elementAt(j)).handleOpenFile(fileRequest(files[i]));
    }

    /**
     * A file as the listener takes it: the file URL of a path (the path as it is, not escaped: the
     * local server reads the URL's path as the file name), a URL as it is.
     */
    static String fileRequest(String arg)
    {
        File f = new File(arg);
        // An existing "a b.txt" in /tmp gives "file:/tmp/a b.txt", with the space not escaped. An
        // argument naming no file, such as a URL, is returned unchanged.
        return f.exists() ? "file:" + f.getAbsolutePath() : arg;
    }

    /** The lock file BasicMod's file-open listener writes its port into. */
    static String lockFileName()
    {
        return new File(CMapSettings.getCMapSettings().getWorkingDirectory(), LOCK_FILE).getPath();
    }

    /** The name of the lock file in the working directory. */
    public static final String LOCK_FILE = ".cmaptools.lock";

    /**
     * Opens the program's first window if the modules did not open one.
     */
    public static CoreWnd openFirstWnd(final Core core)
    {
        try {
            // null asks for windows of all types. A window a module already opened becomes the
            // first window, and none is created.
            Enumeration e = core.getAllWndInstances(null);
            if (e.hasMoreElements()) {
                CoreWnd w = (CoreWnd)e.nextElement();
                setStartupFrame(w);
                return w;
            }
        }
        catch (InvalidWndTypeXcp x) {
            // cannot happen for all windows
        }
        CoreWnd wnd = null;
        String[] types = core.getWndTypes();
        String type = null;
        // The order of FIRST_WND_TYPES wins over registration order. types[0] is used only when
        // none of them is registered.
        for (int i = 0; i < FIRST_WND_TYPES.length && type == null; i++)
            if (core.isWndType(FIRST_WND_TYPES[i]))
                type = FIRST_WND_TYPES[i];
        if (type == null && types.length > 0)
            type = types[0];
        if (type != null) {
            try {
                wnd = core.createWnd(type, false);
            }
            catch (Exception x) {
                System.err.println("CoreStarter: cannot open a " + type + ":");
                x.printStackTrace();
            }
        }
        if (wnd == null) {
            // no window type yet: a plain window with the application menus, whose closing
            // ends the program
            wnd = new CoreWnd(core);
            wnd.setTitle("Core");
            wnd.setSize(640, 480);
            // Only this plain window ends the program when it closes.
            wnd.addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosed(java.awt.event.WindowEvent e) {
                    core.terminate();
                }
            });
        }
        // Covers window types that set no size of their own.
        if (wnd.getWidth() == 0 || wnd.getHeight() == 0)
            wnd.setSize(640, 480);
        setStartupFrame(wnd);
        wnd.setLocationRelativeTo(null);
        wnd.setVisible(true);
        return wnd;
    }

    /** The program's first window replaces the hidden start up frame. */
    private static void setStartupFrame(JFrame f)
    {
        // The previous frame is kept if it is f itself or is already a CoreWnd, so an earlier
        // first window stays open.
        if (_startupFrame != null && _startupFrame != f && !(_startupFrame instanceof CoreWnd))
            _startupFrame.dispose();
        _startupFrame = f;
    }

    /** The frame the program started with (the parent of the first dialogs). */
    public static JFrame getStartupFrame()
    {
        return _startupFrame;
    }

    /** The Core of the program (null before main ran). */
    public static Core getCore()
    {
        return _core;
    }

    private static JFrame _startupFrame = null;
    private static Core _core = null;
}
