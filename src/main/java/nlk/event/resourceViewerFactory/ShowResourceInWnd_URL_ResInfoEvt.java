package nlk.event.resourceViewerFactory;

import core.base.Module;

import java.net.URL;

import nlk.base.ResourceInfo;

//=============================================================================
/** Asks to show in a window the resource at a URL, given its information.
 */

public class ShowResourceInWnd_URL_ResInfoEvt extends ShowResourceInWindowEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ShowResourceInWnd_URL_ResInfoEvt()
    {
        // No sender; url and resInfo stay null until assigned, and the request is not marked
        // forwarded.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ShowResourceInWnd_URL_ResInfoEvt(Module from)
    {
        // url and resInfo are left for the caller to set; the viewObjects table starts empty.
        super(from);
    }

    //=========================================================================

    /** Creates the request forwarded by a viewer.
     *  @param from The sender of the event.
     *  @param forwarded See the field of the same name.
     */
    public ShowResourceInWnd_URL_ResInfoEvt(Module from, boolean forwarded)
    {
        // Goes through the only base constructor that sets _bForwarded; the window is still made
        // visible unless _bSetVisible is cleared.
        super(from, forwarded);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Where the resource is. */
    public URL url;

    /** Information of the resource. */
    public ResourceInfo resInfo;
}
