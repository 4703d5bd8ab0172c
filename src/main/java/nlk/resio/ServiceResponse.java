package nlk.resio;

import java.io.Serializable;
import java.security.Principal;

import nlk.exception.resio.ResioXcp;

/**
 * The answer of a service to a request: the value returned, or the
 * exception thrown, and the principal the request was served for.
 */
public class ServiceResponse implements Serializable
{
    public ServiceResponse(Object returnValue, Principal principal)
    {
        _returnValue = returnValue;
        _principal = principal;
    }

    /**
     * A response made from an exception has no value and no principal.
     */
    public ServiceResponse(ResioXcp exception)
    {
        _exception = exception;
    }

    public Object getReturnValue() { return _returnValue; }
    public Principal getPrincipal() { return _principal; }
    public ResioXcp getException() { return _exception; }

    /** Returns the value, or throws the exception of the response. */
    public Object getReturnValueOrThrow() throws ResioXcp
    {
        // When an exception is set, the value is never returned.
        if (_exception != null)
            throw _exception;
        return _returnValue;
    }

    private Object _returnValue;
    private Principal _principal;
    private ResioXcp _exception;
    static final private long serialVersionUID = 1L;
}
