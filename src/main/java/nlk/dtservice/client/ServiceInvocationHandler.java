package nlk.dtservice.client;

import core.base.Core;
import core.base.Module;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;
import core.util.EventSynchronizer;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.event.DTServiceRequestEvt;
import nlk.dtservice.event.DTServiceRequestRepEvt;
import nlk.dtservice.utils.NullParameter;
import nlk.exception.dt.DTXcp;
import nlk.exception.dt.NullParameterXcp;

//=============================================================================
/** This class is used to create a "Dynamic Proxy" implementation of a Java
 *  interface designed to be used by DTService clients.
 *  Calls to a method of the DTService interface by a client will be invoked
 *  through an instance of this class after a dynamic proxy has been
 *  created.
 *
 *  How Dynamic Proxies work:
 *  Instances of this class implement the java "InvocationHandler" interface.
 *  In order to create a "dynamic proxy" an instance of this
 *  "ServiceInvocationHandler" class must be created and then several java
 *  utilities are called to return a "Proxy" Class and an instance of this
 *  class.  All calls to this instance will go through the "invoke" method
 *  of this class.  Hence the purpose of this class is really just to implement
 *  the invoke method.  The "invoke" method operates by using the event bus
 *  to implement the actual invoking of the service method, by
 *  posting a DTServiceRequestEvt and then waiting for a real return of a
 *  DTServiceRequestRepEvt.
 */

public class ServiceInvocationHandler implements InvocationHandler
{
    //=========================================================================

    /** Constructor for invocation handler passing in the DTService
     *  information:
     *  @param serverId    The id of the DTService server entry in the
     *                     directory server.
     *  @param projectId   The project context id.
     *  @param resourceInfo The resource id information.
     *  @param account     The contents of the ServerEntry's "account"
     *                     attribute which identifies the location of the
     *                     actual implementation of the service.
     *  @param password    The contents of the ServerEntry's "password"
     *                     attribute which defines the "secret phrase"
     *                     used to gain access to the service.
     *  @param module      The "requesting party".
     *  @param core        Needed to create an EventSynchronizer.
     *  @param bypassPermissions bypass permissions checks.
     */
    public ServiceInvocationHandler (ObjectId serverId,
                                     ObjectId projectId,
                                     ResourceInfo resourceInfo,
                                     String account,
                                     String password,
                                     Module module,
                                     Core core,
                                     boolean bypassPermissions)
    {
        _serverId = serverId;
        _projectId = projectId;
        _resourceInfo = resourceInfo;
        _account = account;
        _password = password;
        _module = module;
        _core = core;
        _bypassPermissions = bypassPermissions;
    }

    //=========================================================================

    /** This method will be called with the method and arguments whenever a
     *  call is made to this dynamic proxy instance.
     *  The "invoke" method operates by using the event bus
     *  to implement the actual invoking of the
     *  service method, by posting a DTServiceRequestEvt and then waiting
     *  for a real return of a DTServiceRequestRepEvt.
     *  @param proxy  The dynamic proxy instance.
     *  @param method The java.lang.reflect.Method that described the java
     *                method that was called on the proxy instance.
     *  @param args   The array of (wrapped) primitives or objects that were
     *                passed in to the interface method when it was called.
     */
    public Object invoke(Object proxy, Method method, Object[] args)
                                                              throws Throwable
    {
        // This reply event is never used; the event actually awaited is the one set on dtEvt just
        // below, built from dtEvt so it carries the request id.
        DTServiceRequestRepEvt repEvt = new DTServiceRequestRepEvt();
        DTServiceRequestEvt dtEvt = new DTServiceRequestEvt(repEvt,
                                                            _module,
                                                            _serverId,
                                                            _projectId,
                                                            _resourceInfo,
                                                            method.getName(),
                                                            _account,
                                                            _password);
        dtEvt.setBypassPermissions(_bypassPermissions);
        dtEvt.setServiceRequestRepEvt(
                        new DTServiceRequestRepEvt(dtEvt));

        // put the args in the event:
        if (args != null)
        {
            // Each argument is stored under its position as a string key, "0", "1" and so on, so
            // the order of args must match the service method's parameters. A non-Serializable
            // argument fails the cast here, before anything is posted.
            for (int i=0; i<args.length; i++)
            {
                // check for null parameter:
                if (args[i] == null)
                {
                    // convert it to a NullParameter class:
                    args[i] = new NullParameter();
                }
                // Nulls were replaced just above, so no null is ever put into the event; the
                // receiving side sees a NullParameter instead.
                dtEvt.put(Integer.toString(i), (Serializable)args[i]);
            }
        }

        // save the request id:
        ObjectId requestId = dtEvt.getRequestId();

        // EventSynchronize on a real reply evt:
        DTServiceRequestRepEvt thisRepEvt;
        EventSynchronizer eventSynchronizer;
        Object result = null;
        boolean done = false;

        try
        {
            eventSynchronizer = new EventSynchronizer(_core, _module);
            // Replies whose request id does not match are skipped and the same request event is
            // posted again, so a service may see one call more than once.
            while (!done)
            {
                eventSynchronizer.reset();
                eventSynchronizer.addEventToPost(dtEvt);
                eventSynchronizer.addExpectedReplyEvent(
                                        new DTServiceRequestRepEvt());
                eventSynchronizer.setNrExpectedReplies(1);
                // A timeout of -1 is passed through as it stands; whether it means waiting without
                // limit depends on EventSynchronizer.
                eventSynchronizer.setTimeout(-1);
                eventSynchronizer.go(0L, 17);

                thisRepEvt = (DTServiceRequestRepEvt)
                                        eventSynchronizer.getReplyEvent();
                // Having no reply event at all is an error, not a null result.
                if (thisRepEvt == null)
                {
                    throw new DTXcp(5);
                }

                // save the result, but make sure that
                // it is a return for the right request:
                if (thisRepEvt.getRequestId() != null &&
                    thisRepEvt.getRequestId().equals(requestId))
                {
                    done = true;
                    if (thisRepEvt._exception != null)
                    {
                        // rethrow DTXcp and NullParameterXcp as they are,
                        // wrap anything else in a DTXcp:
                        if (thisRepEvt._exception instanceof DTXcp ||
                            thisRepEvt._exception instanceof
                                                NullParameterXcp)
                        {
                            // DTXcp and NullParameterXcp thrown by the service reach the caller
                            // unchanged through the catch below; any other exception is printed
                            // and then wrapped.
                            throw thisRepEvt._exception;
                        }
                        else
                        {
                            thisRepEvt._exception.printStackTrace();
                            throw new DTXcp(6,
                                thisRepEvt._exception.getMessage());
                        }
                    }
                    else
                    {
                        result = thisRepEvt.get("result");
                    }
                }
            } // while (!done)

        }
        catch (InvalidParameterXcp ipxcp)
        {
            // Setup and no-reply failures are only logged, and the proxy call returns null. For a
            // method with a primitive return type that null makes the proxy throw
            // NullPointerException.
            System.err.println ("DTServiceInvocationHandler : Problem " +
                "creating EventSynchronizer: " + ipxcp.toString());
            return null;
        }
        catch (NoReplyEvtXcp rexcp)
        {
            System.err.println ("DTServiceInvocationHandler : No " +
                "DTServiceRequestRepEvt returned: " + rexcp.toString());
            return null;
        }
        catch (Throwable exc)
        {
            // Any other failure, including a ClassCastException from an argument, leaves as a
            // DTXcp, so callers only need to handle DTXcp.
            if (!(exc instanceof DTXcp))
            {
                throw new DTXcp(5, exc.getMessage());
            }
            else
            {
                throw exc;
            }
        }

        return result;
    }

    //=========================================================================

    /** The id of the DTService server entry in the
     *  directory server.
     */
    private ObjectId _serverId;

    /** The project context id to use.
     */
    private ObjectId _projectId;

    /** The resource id information.
     */
    private ResourceInfo _resourceInfo;

    /** The contents of the ServerEntry's "account"
     *  attribute which identify the location of the
     *  actual implementation of the service.
     */
    private String _account;

    /** The contents of the ServerEntry's "password"
     *  attribute which define the "secret phrase"
     *  to gain access to the service.
     */
    private String _password;

    /** The "requesting party".
     */
    private Module _module;

    /** Needed to create an EventSynchronizer.
     */
    private Core _core;

    /** bypass permissions checks?:
     */
    private boolean _bypassPermissions = false;
}
