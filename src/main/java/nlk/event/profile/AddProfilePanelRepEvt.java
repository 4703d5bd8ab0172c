package nlk.event.profile;

import core.base.Module;
import core.event.ModuleEvt;

/**	The reply to an AddProfilePanelEvt; _xcp is set when the panel could
 *  not be added.
 */
public class AddProfilePanelRepEvt extends ModuleEvt
{
    public AddProfilePanelRepEvt()
    {
        super(null);
    }

    public AddProfilePanelRepEvt(Module from)
    {
        super(from);
    }

    /**
     * A null xcp gives the same reply as one built without it, meaning the panel was added.
     */
    public AddProfilePanelRepEvt(Module from, Exception xcp)
    {
        super(from);
        _xcp = xcp;
    }

    /** Why the panel could not be added, or null. */
    public Exception _xcp;
}
