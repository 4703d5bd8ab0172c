package core.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * System helpers of the Core: the operating system and Java in use, key codes and strokes from
 * the strings of the resource bundles, mouse and key event tests that follow the platform's
 * conventions, screens, dialog placement, files and URLs.
 */
public class SysUtils
{
    /** Values of currentOS(). */
    public static final int OS_UNKNOWN = 0;
    public static final int OS_WINDOWS_9X = 1;
    public static final int OS_UNIX = 2;
    public static final int OS_LINUX = 3;
    public static final int OS_MAC = 4;
    public static final int OS_WINDOWS = 5;

    /** Values of currentJavaType(). */
    public static final int JAVA_STANDARD = 1;
    public static final int JAVA_OTHER = 2;

    //=========================================================================
    // Platform
    //=========================================================================

    /** The operating system: one of the OS_ values (4 is the Mac). */
    public static int currentOS()
    {
        // The empty default makes a missing property give OS_UNKNOWN instead of failing on null.
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.startsWith("mac"))
            return OS_MAC;
        if (os.startsWith("windows")) {
            if (os.indexOf("95") >= 0 || os.indexOf("98") >= 0 || os.indexOf("me") >= 0)
                return OS_WINDOWS_9X;
            return OS_WINDOWS;
        }
        if (os.startsWith("linux"))
            return OS_LINUX;
        // Any other non-empty name counts as a Unix.
        if (os.length() > 0)
            return OS_UNIX;
        return OS_UNKNOWN;
    }

    /** The kind of Java running: JAVA_STANDARD (1) for the standard (Sun/Oracle/OpenJDK) VMs. */
    public static int currentJavaType()
    {
        String vendor = System.getProperty("java.vendor", "").toLowerCase();
        // Only a Microsoft VM counts as other; every other vendor is standard.
        if (vendor.indexOf("microsoft") >= 0)
            return JAVA_OTHER;
        return JAVA_STANDARD;
    }

    /** The version of the application (resource core/version.txt). */
    public static String getApplicationVersion()
    {
        if (_appVersion == null) {
            // Set before reading, so a missing or unreadable resource gives "" and is not looked
            // up again.
            _appVersion = "";
            InputStream in = SysUtils.class.getClassLoader().getResourceAsStream("core/version.txt");
            if (in != null) {
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line = r.readLine();
                    r.close();
                    if (line != null)
                        _appVersion = line.trim();
                }
                catch (IOException e) {
                    // no version then
                }
            }
        }
        return _appVersion;
    }

    /**
     * Works around the slow first use of JFileChooser on some systems, by not letting it read
     * the shell folders (floppy drives) through the native shell.
     */
    public static void HandlePossibleJFileChooserBug()
    {
        // Takes effect for file choosers created after this call.
        javax.swing.UIManager.put("FileChooser.useShellFolder", Boolean.FALSE);
    }

    //=========================================================================
    // Keys
    //=========================================================================

    /** The modifier of menu shortcuts on this platform (Command on the Mac, Control elsewhere). */
    public static int metaMask()
    {
        // The toolkit's shortcut mask cannot be asked for when headless, so the OS decides:
        // Command on the Mac, Control elsewhere.
        if (GraphicsEnvironment.isHeadless())
            return (currentOS() == OS_MAC) ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        try {
            return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        }
        catch (Exception e) {
            return InputEvent.CTRL_DOWN_MASK;
        }
    }

    /**
     * The key code of a mnemonic string of a resource bundle: a single character ("F"), or a
     * KeyEvent constant name ("VK_F"), or a number. 0 for none (null, empty, unknown).
     */
    public static int getKeyCode(String s)
    {
        if (s == null)
            return 0;
        s = s.trim();
        if (s.length() == 0)
            return 0;
        if (s.length() == 1) {
            // Upper case because the codes of letter keys are those of the upper-case letters: "f"
            // and "F" both give VK_F.
            char c = Character.toUpperCase(s.charAt(0));
            int code = KeyEvent.getExtendedKeyCodeForChar(c);
            // VK_UNDEFINED becomes 0 so callers test one value for none.
            return (code == KeyEvent.VK_UNDEFINED) ? 0 : code;
        }
        try {
            // Numbers of two or more digits are raw key codes; "53" gives 53, as "5" does through
            // the branch above (VK_5).
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            // a name then
        }
        String name = s.toUpperCase();
        // The prefix is optional: "F5", "f5" and "VK_F5" all give KeyEvent.VK_F5.
        if (!name.startsWith("VK_"))
            name = "VK_" + name;
        try {
            // Any failure (no such field, a field that is not an int) gives 0.
            Field f = KeyEvent.class.getField(name);
            return f.getInt(null);
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * The key stroke of a shortcut string of a resource bundle, e.g. "menu S", "ctrl shift Z",
     * "Ctrl+Alt+F", "F5", or a single character (taken with the menu shortcut modifier). "menu"
     * (or "meta-mask"/"cmd") stands for the platform's menu shortcut modifier. null for none.
     */
    public static KeyStroke getKeyStroke(String s)
    {
        if (s == null)
            return null;
        s = s.trim();
        if (s.length() == 0)
            return null;
        if (s.length() == 1) {
            int code = getKeyCode(s);
            // A single character takes the menu modifier: "S" is Control+S, or Command+S on the
            // Mac.
            return (code == 0) ? null : KeyStroke.getKeyStroke(code, metaMask());
        }
        int modifiers = 0;
        int code = 0;
        // Must come before splitting, as '-' is a separator: "meta-mask" would become "meta" and
        // "mask" and give the Meta modifier.
        s = s.replaceAll("(?i)meta-mask", "metamask");
        // Space, '+' and '-' all separate, so "Ctrl+Alt+F" and "ctrl alt F" are the same; the plus
        // and minus keys must be named ("PLUS", "MINUS").
        StringTokenizer st = new StringTokenizer(s, " +-");
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            String l = t.toLowerCase();
            // Modifier words match in any case; any other token is the key, and a later one
            // replaces an earlier one.
            if (l.equals("menu") || l.equals("cmd") || l.equals("command") || l.equals("meta-mask")
                || l.equals("metamask") || l.equals("accel"))
                modifiers |= metaMask();
            else if (l.equals("ctrl") || l.equals("control"))
                modifiers |= InputEvent.CTRL_DOWN_MASK;
            else if (l.equals("shift"))
                modifiers |= InputEvent.SHIFT_DOWN_MASK;
            else if (l.equals("alt") || l.equals("option"))
                modifiers |= InputEvent.ALT_DOWN_MASK;
            else if (l.equals("meta"))
                modifiers |= InputEvent.META_DOWN_MASK;
            else if (l.equals("altgraph"))
                modifiers |= InputEvent.ALT_GRAPH_DOWN_MASK;
            else
                code = getKeyCode(t);
        }
        // Modifiers alone, e.g. "ctrl shift", or an unknown key, give no stroke.
        if (code == 0)
            return null;
        return KeyStroke.getKeyStroke(code, modifiers);
    }

    //=========================================================================
    // Mouse and key events
    //=========================================================================

    /** A click of the left button without the popup trigger (Control-click is right on the Mac). */
    public static boolean isLeftClick(MouseEvent e)
    {
        if (!SwingUtilities.isLeftMouseButton(e))
            return false;
        // On the Mac a Control-click is a right click, so it is not a left one.
        return !(currentOS() == OS_MAC && e.isControlDown());
    }

    /** A right click (or Control-click on the Mac) or the popup trigger. */
    public static boolean isRightClick(MouseEvent e)
    {
        // The popup trigger comes on press on some platforms and on release on others, so the
        // button is tested as well.
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
            return true;
        return currentOS() == OS_MAC && SwingUtilities.isLeftMouseButton(e) && e.isControlDown();
    }

    /** An event that adds to a selection: Command on the Mac, Control elsewhere. */
    public static boolean isMultiSelect(InputEvent e)
    {
        return (currentOS() == OS_MAC) ? e.isMetaDown() : e.isControlDown();
    }

    /** An event that extends a selection to a range: Shift. */
    public static boolean isConsecutiveSelect(InputEvent e)
    {
        return e.isShiftDown();
    }

    /** True if any of Shift, Control, Alt, Meta was down. */
    public static boolean anyModifiers(InputEvent e)
    {
        return e.isShiftDown() || e.isControlDown() || e.isAltDown() || e.isMetaDown();
    }

    //=========================================================================
    // Screens and windows
    //=========================================================================

    /** The screen containing the point (the first screen if none does). */
    public static ScreenInfo getScreenContaining(Point p)
    {
        // Asked anew on each call, so screens added or moved while running are seen.
        ScreenInfo[] screens = ScreenInfo.getScreens();
        if (p != null)
            for (int i = 0; i < screens.length; i++)
                if (screens[i].rBnds.contains(p))
                    return screens[i];
        // A point off every screen, or no point, falls to the first screen.
        return screens[0];
    }

    /** Centers a window on the screen of its owner (on the first screen without owner). */
    public static void centerDialog(Window w)
    {
        if (w == null)
            return;
        Window owner = w.getOwner();
        Rectangle area;
        // getLocationOnScreen throws for a window not showing, so such an owner is treated as
        // none.
        if (owner != null && owner.isShowing())
            area = getScreenContaining(owner.getLocationOnScreen()).rUsableBnds;
        else
            area = getScreenContaining(null).rUsableBnds;
        Dimension d = w.getSize();
        // max(0, ...) keeps a window larger than the area at its top left rather than above or
        // left of it: a 1000-wide window in an 800-wide area goes to area.x.
        int x = area.x + Math.max(0, (area.width - d.width) / 2);
        int y = area.y + Math.max(0, (area.height - d.height) / 2);
        w.setLocation(x, y);
    }

    /** Centers a window over the given one (on the screen when that is null or not showing). */
    public static void centerDialog(Window w, Window over)
    {
        if (w == null)
            return;
        if (over == null || !over.isShowing()) {
            centerDialog(w);
            return;
        }
        w.setLocationRelativeTo(over);
    }

    /** The window holding a component (null if none). */
    public static Window getParentWindow(Component c)
    {
        if (c == null)
            return null;
        // getWindowAncestor gives the ancestor only, so a window passed in is returned as itself.
        if (c instanceof Window)
            return (Window)c;
        return SwingUtilities.getWindowAncestor(c);
    }

    //=========================================================================
    // Strings
    //=========================================================================

    /** Compares two strings that may be null (null sorts first); 0 when equal. */
    public static int compareStrings(String a, String b)
    {
        // null is below any string: compareStrings(null, "a") is -1, compareStrings(null, null) is
        // 0.
        if (a == null)
            return (b == null) ? 0 : -1;
        if (b == null)
            return 1;
        return a.compareTo(b);
    }

    /** Compares two strings ignoring case (null sorts first). */
    public static int compareToIgnoreCase(String a, String b)
    {
        if (a == null)
            return (b == null) ? 0 : -1;
        if (b == null)
            return 1;
        return a.compareToIgnoreCase(b);
    }

    //=========================================================================
    // Files and URLs
    //=========================================================================

    /** The file: URL of a file. */
    public static URL toURL(File f) throws MalformedURLException
    {
        // Through the URI so spaces and other characters are escaped in the URL.
        return f.toURI().toURL();
    }

    /**
     * The URL held in a URL file: a stored web address (the address on its first line) or an
     * Internet shortcut file ("[InternetShortcut]" then "URL=..."); null if there is none or it
     * cannot be read.
     */
    public static String getURLInURLFile(Reader r)
    {
        // Wraps only when needed; the reader is not closed here, the caller keeps it.
        BufferedReader br = (r instanceof BufferedReader) ? (BufferedReader)r : new BufferedReader(r);
        try {
            String line;
            boolean first = true;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // "URL=" matches in any case on any line and wins over a bare address seen
                // earlier.
                if (line.regionMatches(true, 0, "URL=", 0, 4))
                    return line.substring(4).trim();
                // Only the first line may be a bare address; a "[" there starts a section, and a
                // blank first line means there is none.
                if (first && line.length() > 0 && !line.startsWith("["))
                    return line;
                first = false;
            }
        }
        catch (IOException e) {
            System.err.println("SysUtils: cannot read the URL file: " + e);
        }
        return null;
    }

    /**
     * Creates a temporary URL file named after label holding the URL on its first line (as a
     * stored web address is read), and returns it (it is deleted when the VM exits).
     */
    public static File createTempURLFile(String label, String url) throws IOException
    {
        // An empty or null label gives "link.url".
        String name = (label == null || label.length() == 0) ? "link" : label;
        // Characters Windows does not allow in file names become '_': "a/b:c" gives "a_b_c".
        name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        // A directory of its own per call, so two links with the same label do not meet.
        File dir = new File(System.getProperty("java.io.tmpdir"), "coreurl" + System.nanoTime());
        dir.mkdirs();
        // deleteOnExit deletes in the reverse order of registration, so the file, registered
        // after, goes before its directory, which must then be empty.
        dir.deleteOnExit();
        File f = new File(dir, name + ".url");
        FileWriter w = new FileWriter(f);
        try {
            // CRLF line end, as Windows URL files use.
            w.write(url + "\r\n");
        }
        finally {
            w.close();
        }
        f.deleteOnExit();
        return f;
    }

    /**
     * The URL text held by a transferable (a dragged or pasted link): its URL flavor, or its
     * uri-list, or its string. null if none.
     */
    public static String getURLInTransferable(Transferable t)
    {
        if (t == null)
            return null;
        try {
            // The constructor can throw when the class is not found; the catch below then goes on
            // to the string flavor.
            DataFlavor uriList = new DataFlavor("text/uri-list;class=java.lang.String");
            if (t.isDataFlavorSupported(uriList)) {
                String s = (String)t.getTransferData(uriList);
                StringTokenizer st = new StringTokenizer(s, "\r\n");
                while (st.hasMoreTokens()) {
                    String line = st.nextToken().trim();
                    // In a uri-list lines starting with '#' are comments; only the first address
                    // is returned.
                    if (line.length() > 0 && !line.startsWith("#"))
                        return line;
                }
            }
        }
        catch (Exception e) {
            // try the other flavors
        }
        try {
            if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                // Only the first line of the text counts; a text of blanks gives null.
                String s = ((String)t.getTransferData(DataFlavor.stringFlavor)).trim();
                int nl = s.indexOf('\n');
                if (nl >= 0)
                    s = s.substring(0, nl).trim();
                return (s.length() > 0) ? s : null;
            }
        }
        catch (Exception e) {
            // none
        }
        return null;
    }

    /**
     * The local files named by a text of file: URLs (one a line, as in a uri-list); an empty
     * list if there are none.
     */
    public static List getFilesInURL(String urls)
    {
        // Never null: no text gives an empty list.
        Vector files = new Vector();
        if (urls == null)
            return files;
        StringTokenizer st = new StringTokenizer(urls, "\r\n");
        while (st.hasMoreTokens()) {
            String u = st.nextToken().trim();
            // Only "file:" URLs, in any case; other lines are skipped.
            if (!u.regionMatches(true, 0, "file:", 0, 5))
                continue;
            try {
                // toURI fails on unescaped characters, e.g. "file:/tmp/a b.txt"; the path is then
                // decoded, "%20" and '+' both becoming spaces.
                files.addElement(new File(new URL(u).toURI()));
            }
            catch (Exception e) {
                try {
                    files.addElement(new File(URLDecoder.decode(new URL(u).getPath(), "UTF-8")));
                }
                catch (Exception e2) {
                    // not a file URL
                }
            }
        }
        return files;
    }

    private static String _appVersion = null;
}
