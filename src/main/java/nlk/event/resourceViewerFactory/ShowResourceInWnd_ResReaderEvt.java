package nlk.event.resourceViewerFactory;

import core.base.Module;

import nlk.base.ResourceReader;

//=============================================================================
/** Asks to show in a window the resource a reader reads.
 */

public class ShowResourceInWnd_ResReaderEvt extends ShowResourceInWindowEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ShowResourceInWnd_ResReaderEvt()
    {
        // Resolves to the one-argument base constructor with no sender; resReader stays null and
        // the request is not marked forwarded.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ShowResourceInWnd_ResReaderEvt(Module from)
    {
        // resReader is left null for the caller to set before sending.
        super(from);
    }

    //=========================================================================

    /** Creates the request forwarded by a viewer.
     *  @param from The sender of the event.
     *  @param forwarded See the field of the same name.
     */
    public ShowResourceInWnd_ResReaderEvt(Module from, boolean forwarded)
    {
        // Goes through the only base constructor that sets _bForwarded; the window is still made
        // visible unless _bSetVisible is cleared.
        super(from, forwarded);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Reads the resource. */
    public ResourceReader resReader;
}
