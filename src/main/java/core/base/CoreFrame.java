package core.base;

import javax.swing.JFrame;

/**
 * The top level frame of the Core's windows. Components find the CoreWnd they are in through
 * their top level ancestor: ((CoreFrame)getTopLevelAncestor()).getParentCoreWnd().
 */
public class CoreFrame extends JFrame
{
    public CoreFrame()
    {
        super();
    }

    public CoreFrame(String title)
    {
        super(title);
    }

    /** The CoreWnd this frame shows (a CoreWnd is its own frame). */
    public CoreWnd getParentCoreWnd()
    {
        return _parentCoreWnd;
    }

    /** Sets the CoreWnd this frame shows. */
    public void setParentCoreWnd(CoreWnd wnd)
    {
        _parentCoreWnd = wnd;
    }

    /**
     * This stays null unless it is set. CoreWnd sets it to itself in its constructor, so any other
     * frame returns null.
     */
    protected CoreWnd _parentCoreWnd = null;
}
