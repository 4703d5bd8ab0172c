package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a CreateCloudFolderEvt: the folder created, or the error.
 */

public class CreateCloudFolderRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CreateCloudFolderRepEvt()
    {
        // No sender is given here; both fields stay null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public CreateCloudFolderRepEvt(Module from)
    {
        // Both _resourceInfo and _exception stay null. The reply means success but names no
        // folder.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param resourceInfo Information of the folder created.
     */
    public CreateCloudFolderRepEvt(Module from, ResourceInfo resourceInfo)
    {
        // A literal null second argument fits both this constructor and the ResioXcp one, so cast
        // it to choose between them.
        super(from);
        _resourceInfo = resourceInfo;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public CreateCloudFolderRepEvt(Module from, ResioXcp exception)
    {
        // _resourceInfo stays null on this path.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information of the folder created. */
    public ResourceInfo _resourceInfo;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
