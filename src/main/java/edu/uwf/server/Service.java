package edu.uwf.server;

import edu.uwf.io.CommHelper;

import java.util.Hashtable;

/**
 * A service that a ServiceManager offers to its clients. A client names the
 * service when it connects; the ServiceManager then hands the connection to
 * the service's handleRequest.
 */
public abstract class Service
{
    /** The name under which clients ask for this service. */
    public abstract String getServiceName();

    /** The kind of service, or null. */
    public abstract String getServiceType();

    /** Attributes describing this service, or null. */
    public abstract Hashtable getAttributes();

    /**
     * Serves one request arriving on the connection of the helper.
     * @param isCaller true when the request comes from the process that runs the service.
     */
    public abstract void handleRequest(CommHelper helper, boolean isCaller);

    /**
     * Called once after the service was loaded; returns false if the service
     * could not be initialized (it is then not offered).
     */
    public boolean initService()
    {
        // Override this to refuse loading; by default every service is offered.
        return true;
    }

    /** The ServiceManager offering this service. */
    public ServiceManager getServiceManager()
    {
        return _serviceManager;
    }

    void setServiceManager(ServiceManager serviceManager)
    {
        // addService sets this before initService runs, so initService can already use
        // getServiceManager.
        _serviceManager = serviceManager;
    }

    private ServiceManager _serviceManager;
}
