package nlk.dtservice.client;

import edu.uwf.server.Service;
import nlk.base.ObjectId;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.event.DTServiceRequestEvt;
import nlk.exception.dt.DTXcp;
import nlk.resio.PrivServer;

/**
 * Gives code that runs inside the server (the indexer) the discussion threads of the server's own
 * discussion thread service, without going through events.
 */
public class LocalDTProxy
{
	public LocalDTProxy()
	{
	}

	/**
	 * @throws DTXcp (code 5) while this server runs no discussion thread service
	 */
	public DiscussionThread getDiscussionThread(ObjectId projectId, ObjectId resourceId, String account,
	                                            String password) throws DTXcp
	{
		// The server instance is null when this code runs outside a server, and the lookup is then
		// skipped.
		PrivServer ps = PrivServer.getPrivServer();
		Service s = ps == null ? null : ps.getService(DTServiceRequestEvt.SERVICE_NAME);
		// Also covers a service that is missing (null) or that does not offer Threads; either way
		// the caller gets code 5.
		if (!(s instanceof Threads))
			throw new DTXcp(5, "no discussion thread service in this server");
		return ((Threads)s).getDiscussionThread(projectId, resourceId, account, password);
	}

	/** What a discussion thread service offers to code in its own server. */
	public interface Threads
	{
		public DiscussionThread getDiscussionThread(ObjectId projectId, ObjectId resourceId, String account,
		                                            String password) throws DTXcp;
	}
}
