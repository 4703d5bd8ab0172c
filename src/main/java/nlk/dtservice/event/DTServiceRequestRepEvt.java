package nlk.dtservice.event;

import java.io.Serializable;
import java.util.Hashtable;
import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestRepEvt;

/**
 * The answer of the discussion thread service to a DTServiceRequestEvt: the request's id, the
 * function's result under "result", or the exception in _exception.
 */
public class DTServiceRequestRepEvt extends ServiceRequestRepEvt
{
	public DTServiceRequestRepEvt()
	{
		super();
	}

	public DTServiceRequestRepEvt(DTServiceRequestEvt request)
	{
		// A null request gives a reply with no originating module and no request id.
		super(request == null ? null : request.getOriginatingModule());
		if (request != null)
		{
			// Copied so the caller can tell which request this answers.
			_requestId = request.getRequestId();
			setOriginatingEvt(request);
		}
	}

	public ObjectId getRequestId()
	{
		return _requestId;
	}

	public void put(String key, Serializable value)
	{
		// Null values are dropped, because a Hashtable cannot hold them; get then returns null for
		// a null result.
		if (value != null)
			_values.put(key, value);
	}

	public Object get(String key)
	{
		return _values.get(key);
	}

	private ObjectId _requestId;
	private Hashtable _values = new Hashtable();
}
