package nlk.soup.common;

import java.io.Serializable;
import nlk.base.ObjectId;

/**
 * One publisher of a claim: the user, the map it was published from and the proposition as that
 * map words it.
 */
public class PublishedSoupClaimPublisherInfo implements Serializable
{
	public PublishedSoupClaimPublisherInfo(SoupUserPublicInfo user, ObjectId cmapResId, SoupProposition proposition)
	{
		_user = user;
		_cmapResId = cmapResId;
		// This map's wording can differ from the claim's own, which is the wording of the first
		// map that published it.
		_proposition = proposition;
	}

	public SoupUserPublicInfo getSoupUserPublicInfo()
	{
		return _user;
	}

	public ObjectId getCmapResId()
	{
		return _cmapResId;
	}

	public SoupProposition getProposition()
	{
		return _proposition;
	}

	private final SoupUserPublicInfo _user;
	private final ObjectId _cmapResId;
	private final SoupProposition _proposition;
	private static final long serialVersionUID = 1L;
}
