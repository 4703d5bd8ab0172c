package nlk.event.serviceRequest;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager to call a function of a service on a server; the server's answer (or
 *  _serviceRequestRepEvt carrying the error) is the reply.
 */

public class ServiceRequestEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ServiceRequestEvt()
    {
        // No sender; the server, service name, function and reply all stay null, so the getters
        // return null until the public fields are assigned.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ServiceRequestEvt(Module from)
    {
        // A sender but nothing else: neither the server nor the service is named until the fields
        // are set.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param serviceRequestRepEvt Reply to send when the server is not reached; null when no reply is wanted.
     *  @param from The sender of the event.
     *  @param serverId Server of the service.
     *  @param serviceName Name of the service.
     *  @param serviceFunction Function of the service called.
     */
    public ServiceRequestEvt
    (
        ServiceRequestRepEvt serviceRequestRepEvt,
        Module from,
        ObjectId serverId,
        String serviceName,
        String serviceFunction
    )
    {
        super(from);
        // The reply is stored as given, not built here; null means no reply is wanted when the
        // server is not reached.
        _serviceRequestRepEvt = serviceRequestRepEvt;
        _serverId = serverId;
        _serviceName = serviceName;
        _serviceFunction = serviceFunction;
    }

    //=========================================================================

    /** Returns the name of the service. */
    public String getServiceName()
    {
        // Null when the event came from one of the shorter constructors and the field was not set.
        return _serviceName;
    }

    //=========================================================================

    /** Returns the function of the service called. */
    public String getServiceFunction()
    {
        return _serviceFunction;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Server of the service. */
    public ObjectId _serverId;

    /** Name of the service. */
    public String _serviceName;

    /** Function of the service called. */
    public String _serviceFunction;

    /** Reply to send when the server is not reached; null when no reply is wanted. */
    public ServiceRequestRepEvt _serviceRequestRepEvt;
}
