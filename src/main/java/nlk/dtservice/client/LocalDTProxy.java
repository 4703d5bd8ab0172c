package nlk.dtservice.client;

import nlk.base.ObjectId;
import nlk.dtservice.DiscussionThread;
import nlk.exception.dt.DTXcp;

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
		throw new DTXcp(5, "no discussion thread service in this server");
	}
}
