package nlk.event.dt;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/** Tells the discussion thread client the new time between checks for new messages.
 */

public class ChangeUpdateTimeEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ChangeUpdateTimeEvt()
    {
        // Passes no sender; the time stays 0.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ChangeUpdateTimeEvt(Module from)
    {
        // Only the sender is set; the time stays 0 unless assigned.
        super(from);
    }

    //=========================================================================

    /** Creates the event.
     *  @param from The sender of the event.
     *  @param updateTime Minutes between checks for new messages.
     */
    public ChangeUpdateTimeEvt(Module from, int updateTime)
    {
        // The value is stored without a range check, so zero or a negative value is passed on as
        // given.
        super(from);
        _updateTime = updateTime;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Minutes between checks for new messages. */
    public int _updateTime;
}
