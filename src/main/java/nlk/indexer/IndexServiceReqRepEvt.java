package nlk.indexer;

import java.util.Vector;

import nlk.event.serviceRequest.ServiceRequestRepEvt;

/**
 * Reply to an IndexServiceReqEvt: the hits, or the exception (_exception) when the search failed.
 */
public class IndexServiceReqRepEvt extends ServiceRequestRepEvt
{
	/**
	 * Leaves the function and the hits null.
	 */
	public IndexServiceReqRepEvt()
	{
		super();
	}

	public IndexServiceReqRepEvt(String serviceFunction)
	{
		super();
		// Only the function is set here; _hits starts null.
		_serviceFunction = serviceFunction;
	}

	/** The function the reply answers. */
	public String _serviceFunction;
	/** The hits. */
	public Vector _hits;
}
