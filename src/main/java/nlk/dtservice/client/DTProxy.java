package nlk.dtservice.client;

import core.base.Core;
import core.base.Module;
import java.lang.reflect.Proxy;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.dt.DTProperties;
import nlk.exception.dt.DTXcp;

/**
 * Gives the client its DiscussionThread objects: proxies whose calls go, through the Core and
 * the resource manager, to the discussion thread service of the thread's server
 * (ServiceInvocationHandler).
 */
public class DTProxy
{
	/**
	 * @param localServerId the id of the local server, used when a thread names no server
	 */
	public DTProxy(ObjectId localServerId)
	{
		// Kept so that a null serverId in either factory method falls back to this server.
		_localServerId = localServerId;
	}

	/**
	 * @return a proxy for the thread described by resourceInfo
	 */
	public DiscussionThread getDiscussionThread(ObjectId serverId, ObjectId projectId, ResourceInfo resourceInfo,
	                                            String account, String password, Module module, Core core,
	                                            boolean bypassPermissions)
	{
		// Each proxy gets its own handler, so the thread, account and permission flag stay fixed
		// for the life of that proxy.
		ServiceInvocationHandler h = new ServiceInvocationHandler(serverId == null ? _localServerId : serverId,
			projectId, resourceInfo, account, password, module, core, bypassPermissions);
		return (DiscussionThread)Proxy.newProxyInstance(DiscussionThread.class.getClassLoader(),
			new Class[] { DiscussionThread.class }, h);
	}

	/**
	 * Asks the service to create the thread, then returns a proxy for it.
	 * @return the proxy, or null when the service did not create it
	 */
	public DiscussionThread createDiscussionThread(ObjectId serverId, ObjectId projectId, ResourceInfo resourceInfo,
	                                               DTProperties properties, String account, String password,
	                                               Module module, Core core, boolean bypassPermissions)
		throws DTXcp
	{
		// The creation call travels like any thread call, only through the one-method DTCreator
		// interface, so the function sent is "createDiscussionThread".
		DTCreator creator = (DTCreator)Proxy.newProxyInstance(DTCreator.class.getClassLoader(),
			new Class[] { DTCreator.class },
			new ServiceInvocationHandler(serverId == null ? _localServerId : serverId, projectId, resourceInfo,
			                             account, password, module, core, bypassPermissions));
		Boolean created = creator.createDiscussionThread(properties);
		// A null answer counts as not created, the same as false.
		if (created == null || !created.booleanValue())
			return null;
		// Passes the caller's serverId again; a null one falls back to the local server here as
		// well.
		return getDiscussionThread(serverId, projectId, resourceInfo, account, password, module, core,
		                           bypassPermissions);
	}

	/** The service's function that creates a thread. */
	public interface DTCreator
	{
		public Boolean createDiscussionThread(DTProperties properties) throws DTXcp;
	}

	private final ObjectId _localServerId;
}
