package nlk.event.autosave;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/** Asks the modules that keep open maps to save them now (automatic save).
 */

public class AutoSaveNowEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public AutoSaveNowEvt()
    {
        // Needed to deserialize the event and to register handlers; the event then has no sender.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public AutoSaveNowEvt(Module from)
    {
        // The event carries no data; receiving it is the request to save now.
        super(from);
    }
}
