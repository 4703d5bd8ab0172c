package core.base;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

import core.util.SysUtils;

/**
 * A dialog of the Core's user interface, owned by a window (usually a CoreWnd) or by another
 * dialog.
 */
public class CoreDialog extends JDialog
{
    /** The CoreWnd the dialog belongs to (see getParentWnd), as subclasses read it. */
    protected CoreWnd _parent = getParentWnd();

    public CoreDialog()
    {
        // The cast picks the Frame constructor, because a bare null would match the Frame, Dialog
        // and Window overloads alike.
        super((Frame)null);
    }

    public CoreDialog(Frame parent)
    {
        super(parent);
    }

    public CoreDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
    }

    public CoreDialog(Frame parent, String title, boolean modal)
    {
        super(parent, title, modal);
    }

    public CoreDialog(Dialog parent)
    {
        super(parent);
    }

    public CoreDialog(Dialog parent, boolean modal)
    {
        super(parent, modal);
    }

    public CoreDialog(Dialog parent, String title, boolean modal)
    {
        super(parent, title, modal);
    }

    /**
     * The CoreWnd this dialog belongs to: its owner if that is a CoreWnd, else the CoreWnd of an
     * owning CoreDialog (null if none).
     */
    public CoreWnd getParentWnd()
    {
        Window owner = getOwner();
        // A CoreWnd sets itself as its own parent window, so this test gives the same result as
        // the CoreFrame test below.
        if (owner instanceof CoreWnd)
            return (CoreWnd)owner;
        if (owner instanceof CoreFrame)
            return ((CoreFrame)owner).getParentCoreWnd();
        // Walks up a chain of owning dialogs until it reaches an owner that is not a CoreDialog.
        if (owner instanceof CoreDialog)
            return ((CoreDialog)owner).getParentWnd();
        return null;
    }

    /** Centers the dialog over its CoreWnd (on the screen without one). */
    public void centerOnCoreWnd()
    {
        CoreWnd wnd = getParentWnd();
        // The dialog is centered over the window only while that window is showing; otherwise it
        // is centered by SysUtils.
        if (wnd != null && wnd.isShowing())
            setLocationRelativeTo(wnd);
        else
            centerOnScreen();
    }

    /** Centers the dialog on the screen its owner is on (the main screen without owner). */
    public void centerOnScreen()
    {
        SysUtils.centerDialog(this);
    }
}
