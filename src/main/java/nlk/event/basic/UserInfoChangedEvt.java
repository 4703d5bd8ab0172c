package nlk.event.basic;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/** Tells the modules that the user's information in the profile changed.
 */

public class UserInfoChangedEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public UserInfoChangedEvt()
    {
        // Needed to deserialize the event and to register handlers; the event then has no sender.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public UserInfoChangedEvt(Module from)
    {
        // The event carries no data; receivers read the new user information from the profile
        // themselves.
        super(from);
    }
}
