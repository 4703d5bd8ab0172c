package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/** Reply to a NewFolderBrowserWndEvt.
 */

public class NewFolderBrowserWndRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public NewFolderBrowserWndRepEvt()
    {
        // No sender is passed here. _xcp stays null, which reads as success.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public NewFolderBrowserWndRepEvt(Module from)
    {
        // This form leaves _xcp null, so it reads as success.
        super(from);
    }

    //=========================================================================

    /** Creates the reply; xcp is the error met, or null.
     *  @param from The sender of the event.
     *  @param xcp The error met while serving the request, or null on success.
     */
    public NewFolderBrowserWndRepEvt(Module from, Exception xcp)
    {
        super(from);
        // A null xcp means the window was opened without error.
        _xcp = xcp;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The error met while serving the request, or null on success. */
    public Exception _xcp;
}
