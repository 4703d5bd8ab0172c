package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Set;

//=============================================================================
/** Reply to a CopyViewNodesEvt.
 */

public class CopyViewNodesRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CopyViewNodesRepEvt()
    {
        // No sender is passed here. Both fields stay null, which reads as success with no paths.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public CopyViewNodesRepEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the reply for the resources copied.
     *  @param from The sender of the event.
     *  @param copiedPaths Relative paths of the resources copied.
     */
    public CopyViewNodesRepEvt(Module from, Set copiedPaths)
    {
        super(from);
        // This is the success form. _xcp stays null, and a null _xcp is what marks success.
        _copiedPaths = copiedPaths;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param xcp The error met while serving the request, or null on success.
     */
    public CopyViewNodesRepEvt(Module from, Exception xcp)
    {
        super(from);
        // This is the failure form. _copiedPaths stays null, so a handler must test _xcp before
        // reading the paths.
        _xcp = xcp;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Relative paths of the resources copied. */
    public Set _copiedPaths;

    /** The error met while serving the request, or null on success. */
    public Exception _xcp;
}
