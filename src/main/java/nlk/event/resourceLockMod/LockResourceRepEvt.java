package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;

//=============================================================================
/** Reply to a LockResourceEvt: the lock obtained, or the error.
 */

public class LockResourceRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public LockResourceRepEvt()
    {
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public LockResourceRepEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the lock obtained.
     *  @param from The sender of the event.
     *  @param lockToken Token of the lock obtained, or null.
     */
    public LockResourceRepEvt(Module from, LockToken lockToken)
    {
        // Only the token is set; _exception stays null, which marks success.
        super(from);
        _lockToken = lockToken;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public LockResourceRepEvt(Module from, ResioXcp exception)
    {
        // Only the error is set; _lockToken stays null.
        super(from);
        _exception = exception;
    }

    //=========================================================================

    /** The module that asked for the lock (a map window's module reads it to know the reply is
     *  its own), once this is the reply to its request; before, the sender. */
    public Module getOriginatingModule()
    {
        // Once the reply is linked to the request it answers, the module that posted that request
        // is returned instead of the reply's sender, so the requester sees its own module here.
        if (getOriginatingEvt() != null)
            return getOriginatingEvt().getOriginatingModule();
        // No request is linked yet, so the sender of this reply is returned.
        return super.getOriginatingModule();
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Token of the lock obtained, or null. */
    public LockToken _lockToken;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
