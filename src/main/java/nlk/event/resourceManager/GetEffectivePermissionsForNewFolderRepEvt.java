package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.exception.resio.ResioXcp;
import nlk.resio.EffectivePermissions;

//=============================================================================
/** Reply to a GetEffectivePermissionsForNewFolderEvt.
 */

public class GetEffectivePermissionsForNewFolderRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetEffectivePermissionsForNewFolderRepEvt()
    {
        // No sender is passed; both the result and _exception stay null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public GetEffectivePermissionsForNewFolderRepEvt(Module from)
    {
        // Both fields stay null. Since a null _exception marks success, this reply reports success
        // with no permissions.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param effectivePermissions The permissions the user has.
     */
    public GetEffectivePermissionsForNewFolderRepEvt
    (
        Module from,
        EffectivePermissions effectivePermissions
    )
    {
        // _exception stays null here, which marks the reply as a success.
        super(from);
        _effectivePermissions = effectivePermissions;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetEffectivePermissionsForNewFolderRepEvt(Module from, ResioXcp exception)
    {
        // _effectivePermissions stays null, so an error reply holds no result. A null exception
        // yields a success reply with no result.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The permissions the user has. */
    public EffectivePermissions _effectivePermissions;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
