package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a ChangeDirectoryUserPasswordEvt: null _exception on success.
 */

public class ChangeDirectoryUserPasswordRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ChangeDirectoryUserPasswordRepEvt()
    {
        // No sender; _exception is null, which reads as success.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public ChangeDirectoryUserPasswordRepEvt(Module from)
    {
        // _exception stays null, so this reply reports that the password was changed.
        super(from);
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public ChangeDirectoryUserPasswordRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // A null exception here gives the same reply as the one-argument constructor, which
        // reports success.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
