package nlk.soup.common;

import java.io.Serializable;
import java.util.Vector;
import nlk.base.ObjectId;

/**
 * A claim a soup holds: the proposition, the publishers that published it (one per map) and the
 * discussion thread attached to it, if any. A thread that is being created is held as temporary
 * until the soup service confirms it.
 */
public class PublishedSoupClaim implements Serializable
{
	public PublishedSoupClaim(SoupProposition proposition)
	{
		_proposition = proposition;
	}

	public SoupProposition getProposition()
	{
		return _proposition;
	}

	/** @return the proposition as the given map words it, or the claim's own when none */
	public SoupProposition getProposition(ObjectId cmapResId)
	{
		PublishedSoupClaimPublisherInfo p = getPublishedSoupClaimPublisherInfo(cmapResId);
		// When the map is not a publisher, the claim's own proposition comes back.
		return p == null ? _proposition : p.getProposition();
	}

	/** @return the PublishedSoupClaimPublisherInfo objects */
	public Vector getClaimPublishers()
	{
		// The live vector: SoupInfo.unpublishClaim relies on it emptying when the last publisher
		// is removed.
		return _publishers;
	}

	public PublishedSoupClaimPublisherInfo getPublishedSoupClaimPublisherInfo(ObjectId cmapResId)
	{
		for (int i = 0; i < _publishers.size(); i++)
		{
			PublishedSoupClaimPublisherInfo p = (PublishedSoupClaimPublisherInfo)_publishers.elementAt(i);
			// A null map id matches a publisher whose map id is null.
			if (p.getCmapResId() == null ? cmapResId == null : p.getCmapResId().equals(cmapResId))
				return p;
		}
		return null;
	}

	/** Adds a publisher; a map publishes a claim once. @return false when the map had published it */
	public boolean addPublisher(PublishedSoupClaimPublisherInfo p)
	{
		// One entry per map id, whichever user publishes from it.
		if (getPublishedSoupClaimPublisherInfo(p.getCmapResId()) != null)
			return false;
		_publishers.add(p);
		return true;
	}

	/** @return false when the map had not published the claim */
	public boolean removePublisher(ObjectId cmapResId)
	{
		PublishedSoupClaimPublisherInfo p = getPublishedSoupClaimPublisherInfo(cmapResId);
		return p != null && _publishers.remove(p);
	}

	public SoupDTInfo getDTInfo()
	{
		return _dtInfo;
	}

	public void setDTInfo(SoupDTInfo dtInfo)
	{
		_dtInfo = dtInfo;
		// Setting a thread, even null, ends the temporary mark.
		_tmpDTInfo = false;
	}

	/** Marks a thread as being created for the claim. */
	public void setTmpDTInfo(boolean tmp)
	{
		_tmpDTInfo = tmp;
	}

	public boolean hasDTInfo()
	{
		return _dtInfo != null;
	}

	public boolean hasTmpDTInfo()
	{
		return _tmpDTInfo;
	}

	private final SoupProposition _proposition;
	private final Vector _publishers = new Vector();
	private SoupDTInfo _dtInfo;
	private boolean _tmpDTInfo = false;
	private static final long serialVersionUID = 1L;
}
