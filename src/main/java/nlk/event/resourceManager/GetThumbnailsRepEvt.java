package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetThumbnailsEvt.
 */

public class GetThumbnailsRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetThumbnailsRepEvt()
    {
        // Passes null as the sender, and both fields start as null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public GetThumbnailsRepEvt(Module from)
    {
        // Leaves _thumbnails and _exception both null, so success here carries no thumbnail list.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param thumbnails The thumbnails, in the order of the ids asked for.
     */
    public GetThumbnailsRepEvt(Module from, Vector thumbnails)
    {
        super(from);
        // The caller's Vector is kept as given. Keep one entry per requested id in the same order,
        // because entries are matched to ids by position. A bare null needs a cast because of the
        // ResioXcp overload.
        _thumbnails = thumbnails;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetThumbnailsRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // Sets only the error and leaves _thumbnails null. Test _exception first.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The thumbnails, in the order of the ids asked for. */
    public Vector _thumbnails;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
