package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a CreateDefaultUserHomeFolderEvt: the home folder created, or the error.
 */

public class CreateDefaultUserHomeFolderRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CreateDefaultUserHomeFolderRepEvt()
    {
        // No sender is given here; all four fields stay null.
        super(null);
    }

    //=========================================================================

    /** Creates the reply carrying what the server returned, in its order.
     *  @param from The sender of the event.
     *  @param resourceInfo Information of the home folder created.
     *  @param homeResourceInfo Second information returned by the server for the new home folder (may be null).
     *  @param userDirResourceInfo Third information returned by the server for the new home folder (may be null).
     */
    public CreateDefaultUserHomeFolderRepEvt
    (
        Module from,
        ResourceInfo resourceInfo,
        ResourceInfo homeResourceInfo,
        ResourceInfo userDirResourceInfo
    )
    {
        // The three ResourceInfo parameters share one type, so their order is the only thing that
        // tells them apart. Keep it matching what the server returned. _exception stays null,
        // which marks success.
        super(from);
        _resourceInfo = resourceInfo;
        _homeResourceInfo = homeResourceInfo;
        _userDirResourceInfo = userDirResourceInfo;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public CreateDefaultUserHomeFolderRepEvt(Module from, ResioXcp exception)
    {
        // All three ResourceInfo fields stay null on this path.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information of the home folder created. */
    public ResourceInfo _resourceInfo;

    /** Second information returned by the server for the new home folder (may be null). */
    public ResourceInfo _homeResourceInfo;

    /** Third information returned by the server for the new home folder (may be null). */
    public ResourceInfo _userDirResourceInfo;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
