package nlk.event.resourceViewerFactory;

import core.base.Module;

import nlk.base.Resource;
import nlk.base.ResourceInfo;

//=============================================================================
/** Asks to show in a window a resource held in memory.
 */

public class ShowResourceInWnd_Res_ResInfoEvt extends ShowResourceInWindowEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ShowResourceInWnd_Res_ResInfoEvt()
    {
        // No sender; resource and resInfo stay null until assigned, and the request is not marked
        // forwarded.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ShowResourceInWnd_Res_ResInfoEvt(Module from)
    {
        // resource and resInfo are left for the caller to set; the viewObjects table starts empty.
        super(from);
    }

    //=========================================================================

    /** Creates the request forwarded by a viewer.
     *  @param from The sender of the event.
     *  @param forwarded See the field of the same name.
     */
    public ShowResourceInWnd_Res_ResInfoEvt(Module from, boolean forwarded)
    {
        // Goes through the only base constructor that sets _bForwarded; the window is still made
        // visible unless _bSetVisible is cleared.
        super(from, forwarded);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The resource. */
    public Resource resource;

    /** Information of the resource. */
    public ResourceInfo resInfo;
}
