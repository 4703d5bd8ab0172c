package nlk.event.serviceRequest;

import core.base.Module;
import core.event.ModuleEvt;

import edu.uwf.exception.GenericXcp;

//=============================================================================
/** Reply to a ServiceRequestEvt.
 */

public class ServiceRequestRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ServiceRequestRepEvt()
    {
        // No sender and no error, so a fresh reply reads as success.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ServiceRequestRepEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Sets the module that sends the reply. */
    public void setModule(Module module)
    {
        // Lets the sender be set after the reply is built, as when the reply object was created in
        // advance and handed over with the request.
        setOriginatingModule(module);
    }

    //=========================================================================

    /** Sets the error met. */
    public void setException(GenericXcp exception)
    {
        // Passing null clears the error, which then reads as success.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The error met while serving the request, or null on success. */
    public GenericXcp _exception;
}
