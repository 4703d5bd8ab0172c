package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to an UnsetUserHomeFolderEvt.
 */

public class UnsetUserHomeFolderRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public UnsetUserHomeFolderRepEvt()
    {
        // No sender is passed. All three fields stay null until assigned.
        super(null);
    }

    //=========================================================================

    /** Creates the reply carrying the result (the server returns the two in this order).
     *  @param from The sender of the event.
     *  @param formerHomeFolderResourceInfo Information the folder had as the home folder.
     *  @param newResourceInfo Information of the folder as a plain folder.
     */
    public UnsetUserHomeFolderRepEvt
    (
        Module from,
        ResourceInfo formerHomeFolderResourceInfo,
        ResourceInfo newResourceInfo
    )
    {
        // Both arguments share one type, so only their order tells them apart. A swap at the call
        // site compiles but mislabels before and after.
        super(from);
        _formerHomeFolderResourceInfo = formerHomeFolderResourceInfo;
        _newResourceInfo = newResourceInfo;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public UnsetUserHomeFolderRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // Both result fields stay null here. A null exception gives a reply with neither a result
        // nor an error.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information the folder had as the home folder. */
    public ResourceInfo _formerHomeFolderResourceInfo;

    /** Information of the folder as a plain folder. */
    public ResourceInfo _newResourceInfo;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
