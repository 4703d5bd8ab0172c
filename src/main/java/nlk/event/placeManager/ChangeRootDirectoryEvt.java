package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/** Asks the place manager to let the user choose another local root directory; the reply is a
 *  ChangeRootDirectoryRepEvt.
 */

public class ChangeRootDirectoryEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ChangeRootDirectoryEvt()
    {
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ChangeRootDirectoryEvt(Module from)
    {
        // The request carries no data beyond the sender; the answer comes back as a separate
        // ChangeRootDirectoryRepEvt.
        super(from);
    }
}
