package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a SetUserHomeFolderEvt.
 */

public class SetUserHomeFolderRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public SetUserHomeFolderRepEvt()
    {
        // No sender is passed. All four fields stay null, so no field tells success from failure
        // until one is assigned.
        super(null);
    }

    //=========================================================================

    /** Creates the reply carrying the result (the server returns the three in this order).
     *  @param from The sender of the event.
     *  @param newHomeFolderResourceInfo Information of the folder as the new home folder.
     *  @param formerHomeFolderResourceInfo Information of the former home folder of the user, now a plain folder; null if none.
     *  @param originalResourceInfo Information the folder had before it became the home folder.
     */
    public SetUserHomeFolderRepEvt
    (
        Module from,
        ResourceInfo newHomeFolderResourceInfo,
        ResourceInfo formerHomeFolderResourceInfo,
        ResourceInfo originalResourceInfo
    )
    {
        // All three arguments share one type, so only their order tells them apart. Swapping them
        // at a call site passes the compiler but mislabels the folders.
        super(from);
        _newHomeFolderResourceInfo = newHomeFolderResourceInfo;
        _formerHomeFolderResourceInfo = formerHomeFolderResourceInfo;
        _originalResourceInfo = originalResourceInfo;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public SetUserHomeFolderRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // The three result fields stay null here. No success-only constructor exists, so a success
        // reply comes from the three-value form.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information of the folder as the new home folder. */
    public ResourceInfo _newHomeFolderResourceInfo;

    /** Information of the former home folder of the user, now a plain folder; null if none. */
    public ResourceInfo _formerHomeFolderResourceInfo;

    /** Information the folder had before it became the home folder. */
    public ResourceInfo _originalResourceInfo;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
