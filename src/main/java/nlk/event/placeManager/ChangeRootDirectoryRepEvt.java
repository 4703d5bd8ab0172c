package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a ChangeRootDirectoryEvt.
 */

public class ChangeRootDirectoryRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ChangeRootDirectoryRepEvt()
    {
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ChangeRootDirectoryRepEvt(Module from)
    {
        // _exception starts null and no constructor sets it, so a reply that is never given an
        // error reads as success.
        super(from);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
