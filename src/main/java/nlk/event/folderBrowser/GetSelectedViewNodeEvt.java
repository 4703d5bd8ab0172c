package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/** Asks the folder browser which view node is selected; the reply is a GetSelectedViewNodeRepEvt.
 */

public class GetSelectedViewNodeEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetSelectedViewNodeEvt()
    {
        // The request carries no fields, so only the sender differs between the two constructors.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public GetSelectedViewNodeEvt(Module from)
    {
        super(from);
    }
}
