package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/** Asks the folder browser to show another view (tab).
 */

public class ChangeViewEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ChangeViewEvt()
    {
        // No sender is passed here, and _view keeps its default of 0 until set.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ChangeViewEvt(Module from)
    {
        // _view stays 0 here, so a handler cannot tell this form from a request for view 0.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param view Number of the view to show.
     */
    public ChangeViewEvt(Module from, int view)
    {
        super(from);
        _view = view;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Number of the view to show. */
    public int _view;
}
