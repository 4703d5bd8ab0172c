package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import edu.uwf.exception.GenericXcp;
import nlk.base.ResourceInfo;

//=============================================================================
/** Reply to a SaveResourceEvt.
 */

public class SaveResourceRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public SaveResourceRepEvt()
    {
        // Null sender, with both fields null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public SaveResourceRepEvt(Module from)
    {
        // Both fields stay null, so a receiver that needs the saved ResourceInfo gets none from
        // this form.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param resourceInfo Information of the resource saved.
     */
    public SaveResourceRepEvt(Module from, ResourceInfo resourceInfo)
    {
        super(from);
        // _exception stays null here, which marks success.
        _resourceInfo = resourceInfo;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public SaveResourceRepEvt(Module from, GenericXcp exception)
    {
        super(from);
        // The error is declared as a GenericXcp, not the ResioXcp used by the other replies here,
        // so handlers cannot assume a ResioXcp. _resourceInfo stays null.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information of the resource saved. */
    public ResourceInfo _resourceInfo;

    /** The error met while serving the request, or null on success. */
    public GenericXcp _exception;
}
