package nlk.dtservice.event;

import core.base.Module;
import java.io.Serializable;
import java.util.Hashtable;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.serviceRequest.ServiceRequestEvt;

/**
 * A call of a discussion thread function on the server's discussion thread service ("DTService"):
 * the thread (its ResourceInfo, folder and server), the function's name, the caller's account and
 * password, and the arguments under "0", "1", ... The resource manager carries it to the server.
 */
public class DTServiceRequestEvt extends ServiceRequestEvt
{
	public static final String SERVICE_NAME = "DTService";

	public DTServiceRequestEvt()
	{
		// Needed to deserialize the event and to register handlers.
		super();
	}

	public DTServiceRequestEvt(DTServiceRequestRepEvt repEvt, Module from, ObjectId serverId,
	                           ObjectId projectId, ResourceInfo resourceInfo, String function,
	                           String account, String password)
	{
		super(repEvt, from, serverId, SERVICE_NAME, function);
		_projectId = projectId;
		_resourceInfo = resourceInfo;
		_account = account;
		_password = password;
		// A new id for each request; the reply copies it so the caller can match the reply to its
		// request.
		_requestId = new ObjectId();
	}

	public ObjectId getRequestId()
	{
		return _requestId;
	}

	public void put(String key, Serializable value)
	{
		// A Hashtable refuses null values and throws; a null argument must be sent as
		// NullParameter instead.
		_args.put(key, value);
	}

	public Object get(String key)
	{
		return _args.get(key);
	}

	/** @return how many arguments were put under "0", "1", ... */
	public int getArgumentCount()
	{
		int n = 0;
		// Counts only the unbroken run of keys from "0". Keys "0", "1" and "3" give 2.
		while (_args.containsKey(Integer.toString(n)))
			n++;
		return n;
	}

	public void setBypassPermissions(boolean bypass)
	{
		_bypassPermissions = bypass;
	}

	public boolean getBypassPermissions()
	{
		return _bypassPermissions;
	}

	public void setServiceRequestRepEvt(DTServiceRequestRepEvt repEvt)
	{
		_serviceRequestRepEvt = repEvt;
	}

	public ObjectId getProjectId()
	{
		return _projectId;
	}

	public ResourceInfo getResourceInfo()
	{
		return _resourceInfo;
	}

	public String getAccount()
	{
		return _account;
	}

	public String getPassword()
	{
		return _password;
	}

	public ObjectId _projectId;
	public ResourceInfo _resourceInfo;
	public String _account;
	public String _password;
	private ObjectId _requestId;
	private boolean _bypassPermissions = false;
	private Hashtable _args = new Hashtable();
}
