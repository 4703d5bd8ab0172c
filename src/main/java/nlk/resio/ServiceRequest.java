package nlk.resio;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A request to a service of a server: the name of the service and its
 * parameter. The parameter of a function call is a Hashtable holding the
 * name of the function under "function.name" and its arguments.
 */
public class ServiceRequest implements Serializable
{
    public ServiceRequest(String serviceName, Serializable serviceParam)
    {
        _serviceName = serviceName;
        _serviceParam = serviceParam;
    }

    /** A request calling a function of the service. */
    public ServiceRequest(String serviceName, String functionName)
    {
        this(serviceName, new Hashtable());
        // A function call always starts with a Hashtable parameter holding "function.name".
        put("function.name", functionName);
    }

    public String getServiceName() { return _serviceName; }

    public Serializable getServiceParam() { return _serviceParam; }

    /** The name of the function called, or null. */
    public String getFunctionName()
    {
        Object o = get("function.name");
        // A value under "function.name" that is not a String counts as no function.
        return (o instanceof String) ? (String)o : null;
    }

    /** The value of a parameter of the request, when its parameter is a Hashtable. */
    public Object get(Object key)
    {
        // With a parameter that is not a Hashtable, or a null key, every lookup gives null.
        if (_serviceParam instanceof Hashtable && key != null)
            return ((Hashtable)_serviceParam).get(key);
        return null;
    }

    /** Sets a parameter of the request (its parameter becomes a Hashtable if needed). */
    public void put(Object key, Object value)
    {
        // A parameter that is not a Hashtable is replaced, and its value is lost.
        if (!(_serviceParam instanceof Hashtable))
            _serviceParam = new Hashtable();
        // A Hashtable takes no null values, so a null value removes the key instead.
        if (value == null)
            ((Hashtable)_serviceParam).remove(key);
        else
            ((Hashtable)_serviceParam).put(key, value);
    }

    public String toString()
    {
        return "ServiceRequest[" + _serviceName + "." + getFunctionName() + "]";
    }

    private String _serviceName;
    private Serializable _serviceParam;
    /**
     * Kept fixed so requests serialized at the other end still deserialize.
     */
    static final private long serialVersionUID = 1L;
}
