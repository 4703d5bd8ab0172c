package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.resourceViewers.ResourceWnd;

//=============================================================================
/** Reply to a ShowResourceInWindowEvt: the window showing the resource, or the error.
 */

public class ResourceWndShownEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ResourceWndShownEvt()
    {
        // No sender is given. resWnd, resInfo and _xcp all stay null.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ResourceWndShownEvt(Module from)
    {
        // The sender fills either resWnd or _xcp. _xcp is a plain Exception, not a ResioXcp as in
        // the resource manager replies.
        super(from);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The window showing the resource; null on error. */
    public ResourceWnd resWnd;

    /** Information of the resource shown. */
    public ResourceInfo resInfo;

    /** The error met while serving the request, or null on success. */
    public Exception _xcp;
}
