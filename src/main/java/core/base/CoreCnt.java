package core.base;

import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A container component of the Core's user interface (a JPanel); it knows the CoreWnd it is
 * shown in.
 */
public class CoreCnt extends JPanel
{
    public CoreCnt()
    {
        super();
    }

    public CoreCnt(LayoutManager layout)
    {
        super(layout);
    }

    /** The window this container is shown in (null when not in a CoreWnd). */
    public CoreWnd getContainingCoreWnd()
    {
        // The top level ancestor is null outside any window, and a window that is not a CoreFrame
        // also yields null here.
        Container top = getTopLevelAncestor();
        // The frame of a CoreWnd is the CoreWnd itself, so a panel placed straight in a CoreWnd
        // finds that window.
        return (top instanceof CoreFrame) ? ((CoreFrame)top).getParentCoreWnd() : null;
    }
}
