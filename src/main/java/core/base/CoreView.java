package core.base;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JPanel;

/**
 * A named view inside a CoreWnd (CoreWnd.addView / getView): a panel whose view container the
 * modules fill.
 */
public class CoreView extends JPanel
{
    public CoreView()
    {
        // With a null name the component name is left unset.
        this(null);
    }

    public CoreView(String viewName)
    {
        super(new BorderLayout());
        _viewName = viewName;
        if (viewName != null)
            setName(viewName);
    }

    /** The container the view's contents go into. */
    public Container getViewContainer()
    {
        // The view itself is the container, so its contents go into its BorderLayout.
        return this;
    }

    /** The name of the view. */
    public String getViewName()
    {
        return _viewName;
    }

    /** The window holding this view (null when not in a CoreWnd). */
    public CoreWnd getContainingCoreWnd()
    {
        Container top = getTopLevelAncestor();
        // Returns null when the view is outside any window, or inside a frame that is not a
        // CoreFrame.
        return (top instanceof CoreFrame) ? ((CoreFrame)top).getParentCoreWnd() : null;
    }

    protected String _viewName;
}
