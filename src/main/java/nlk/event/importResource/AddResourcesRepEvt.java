package nlk.event.importResource;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

//=============================================================================
/** Reply to an AddResourcesEvt.
 */

public class AddResourcesRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public AddResourcesRepEvt()
    {
        // In both constructors _resourceIdentities starts as an empty vector, so a reply with
        // nothing added has an empty list, not null; _exceptions starts null.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public AddResourcesRepEvt(Module from)
    {
        super(from);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The resources added. */
    public Vector _resourceIdentities = new Vector();

    /** The errors met; null if none. */
    public Vector _exceptions;

    /** Whether the user chose to use the resource as the background of the map. */
    public boolean _UseAsBackground;
}
