package nlk.indexer;

import core.base.Module;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;

/**
 * <p>Asks the IndexChangeService of a place to search its index. The functions are
 * "QueryLocalIndexServerReq" (hits as search results), "QueryLocalIndexServerReq2" (hits as
 * XML) and "QueryLocalIndexServerReq3" (hits as XML, scored against a map by a CMScore).
 * The reply is an IndexServiceReqRepEvt.</p>
 */
public class IndexServiceReqEvt extends ServiceRequestEvt
{
	/**
	 * Leaves the query and the CMScore null.
	 */
	public IndexServiceReqEvt()
	{
		super();
	}

	public IndexServiceReqEvt(Module from, ObjectId serverId, String serviceFunction, String queryStr, CMScore cms)
	{
		// The reply is made with the same function, so it tells which of the three it answers.
		super(new IndexServiceReqRepEvt(serviceFunction), from, serverId, IndexChangeService.SERVICE_NAME, serviceFunction);
		_queryStr = queryStr;
		_cms = cms;
	}

	public String getQueryStr() { return _queryStr; }

	public CMScore getCms() { return _cms; }

	public String _queryStr;
	public CMScore _cms;
}
