package core.base;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * A floating tool palette (a non modal dialog) beside the Core's windows. enablePalettes shows
 * or hides all palettes at once (e.g. hidden while a full screen presentation runs).
 */
public class CorePalette extends JDialog
{
    public CorePalette(Frame owner, String title)
    {
        // The false makes the palette non modal, so it floats beside the windows without blocking
        // them.
        super(owner, title, false);
        // a palette that shows leaves the focus where the user is typing
        setAutoRequestFocus(false);
        // Every palette stays in the shared list until it is disposed of and a later
        // enablePalettes call drops it.
        synchronized (_palettes) {
            _palettes.addElement(this);
        }
    }

    /**
     * Enables or disables the palettes: disabled palettes are hidden; enabling shows again the
     * ones that were hidden by disabling.
     */
    public static void enablePalettes(boolean enable)
    {
        // The flag is set first, so setVisible calls made while this loop runs already see the new
        // state.
        _enabled = enable;
        Vector v;
        synchronized (_palettes) {
            // The loop works on a copy, so it can remove entries and show or hide palettes without
            // holding the lock.
            v = (Vector)_palettes.clone();
        }
        for (int i = 0; i < v.size(); i++) {
            CorePalette p = (CorePalette)v.elementAt(i);
            // Disposed palettes are pruned only here, during enablePalettes.
            if (!p.isDisplayable() && p._disposed) {
                synchronized (_palettes) {
                    _palettes.removeElement(p);
                }
                continue;
            }
            if (!enable && p.isVisible()) {
                p._hiddenByDisable = true;
                // This goes straight to JDialog, past the disabled check in setVisible.
                p.setVisibleInternal(false);
            }
            else if (enable && p._hiddenByDisable) {
                p._hiddenByDisable = false;
                p.setVisibleInternal(true);
            }
        }
    }

    /** True unless the palettes are disabled. */
    public static boolean arePalettesEnabled()
    {
        return _enabled;
    }

    /** A palette asked to show while the palettes are disabled shows when they are enabled. */
    public void setVisible(boolean visible)
    {
        if (visible && !_enabled) {
            // The request is remembered, so enablePalettes(true) shows the palette later.
            _hiddenByDisable = true;
            return;
        }
        super.setVisible(visible);
    }

    private void setVisibleInternal(boolean visible)
    {
        super.setVisible(visible);
    }

    public void dispose()
    {
        _disposed = true;
        super.dispose();
    }

    private boolean _hiddenByDisable = false;
    private boolean _disposed = false;
    private static boolean _enabled = true;
    private static final Vector _palettes = new Vector();
}
