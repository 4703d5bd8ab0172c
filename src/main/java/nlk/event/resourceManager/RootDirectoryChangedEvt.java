package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/** Tells the modules that the local root directory changed.
 */

public class RootDirectoryChangedEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public RootDirectoryChangedEvt()
    {
        // Null sender, and the class has no fields of its own.
        super(null);
    }

    //=========================================================================

    /** Creates the notice.
     *  @param from The sender of the event.
     */
    public RootDirectoryChangedEvt(Module from)
    {
        // The new root directory is not carried, so a receiver that needs it must look it up
        // itself.
        super(from);
    }
}
