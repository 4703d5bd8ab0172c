package nlk.soup.common;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import nlk.base.ExtHashtable;
import nlk.soup.utils.NoFilter;
import nlk.soup.utils.SoupFilter;

/**
 * What every participant of a soup sees: its claims (by canonical form), its filter and what
 * users may do (take part anonymously, unpublish their claims).
 */
public class SoupInfo implements Serializable
{
	public SoupInfo(SoupFilter filter, boolean allowAnonymousUserParticipation, boolean allowUsersToUnpublishClaims)
	{
		// A null filter becomes a NoFilter, so _filter is never null.
		_filter = filter == null ? new NoFilter() : filter;
		_allowAnonymous = allowAnonymousUserParticipation;
		_allowUnpublish = allowUsersToUnpublishClaims;
	}

	public SoupFilter getSoupFilter()
	{
		return _filter;
	}

	public void setSoupFilter(SoupFilter filter)
	{
		_filter = filter == null ? new NoFilter() : filter;
	}

	public boolean allowAnonymousUserParticipation()
	{
		return _allowAnonymous;
	}

	public void setAllowAnonymousUserParticipation(boolean b)
	{
		_allowAnonymous = b;
	}

	public boolean allowUsersToUnpublishClaims()
	{
		return _allowUnpublish;
	}

	public void setAllowUsersToUnpublishClaims(boolean b)
	{
		_allowUnpublish = b;
	}

	/** @return a copy of the claims: canonical form to PublishedSoupClaim */
	public ExtHashtable getPublishedSoupClaims()
	{
		return new ExtHashtable(_claims);
	}

	/** @return the SoupPropositions of the claims */
	public Vector getPublishedPropositions()
	{
		Vector v = new Vector();
		for (Enumeration e = _claims.elements(); e.hasMoreElements();)
			v.add(((PublishedSoupClaim)e.nextElement()).getProposition());
		return v;
	}

	public PublishedSoupClaim getPublishedSoupClaim(SoupProposition p)
	{
		// Keyed by canonical form, so propositions worded differently but with the same canonical
		// form share one claim.
		return p == null ? null : (PublishedSoupClaim)_claims.get(p.toCanonicalForm());
	}

	/**
	 * Publishes a claim for a user's map.
	 * @return false when the filter refuses it or the map had published it
	 */
	public boolean publishClaim(SoupProposition p, SoupUserPublicInfo user, nlk.base.ObjectId cmapResId)
	{
		PublishedSoupClaim psc = getPublishedSoupClaim(p);
		if (psc == null)
		{
			// The filter judges only a new claim, against the propositions already held. A further
			// map publishing an existing claim is not filtered again.
			if (!_filter.accepts(p, getPublishedPropositions()))
				return false;
			psc = new PublishedSoupClaim(p);
			_claims.put(p.toCanonicalForm(), psc);
		}
		// For a new claim this always succeeds, because it has no publishers yet.
		return psc.addPublisher(new PublishedSoupClaimPublisherInfo(user, cmapResId, p));
	}

	/**
	 * Takes a map's publication of a claim back; a claim nobody publishes any more goes.
	 * @return false when the map had not published it
	 */
	public boolean unpublishClaim(SoupProposition p, nlk.base.ObjectId cmapResId)
	{
		PublishedSoupClaim psc = getPublishedSoupClaim(p);
		if (psc == null || !psc.removePublisher(cmapResId))
			return false;
		// The claim goes when its last publisher does, and its thread goes with it.
		if (psc.getClaimPublishers().isEmpty())
			_claims.remove(p.toCanonicalForm());
		return true;
	}

	/** Removes a claim whoever published it. @return the removed claim, or null */
	public PublishedSoupClaim removeClaim(SoupProposition p)
	{
		// The claim is removed whatever its publishers are.
		return p == null ? null : (PublishedSoupClaim)_claims.remove(p.toCanonicalForm());
	}

	/** Attaches a discussion thread to a claim. @return false when the soup has no such claim */
	public boolean addDiscussionThread(SoupDTInfo dtInfo, SoupProposition p)
	{
		PublishedSoupClaim psc = getPublishedSoupClaim(p);
		if (psc == null)
			return false;
		psc.setDTInfo(dtInfo);
		return true;
	}

	/** Takes the thread off a claim. @return the thread's info, or null */
	public SoupDTInfo removeDiscussionThread(SoupProposition p)
	{
		PublishedSoupClaim psc = getPublishedSoupClaim(p);
		if (psc == null)
			return null;
		SoupDTInfo dt = psc.getDTInfo();
		// This also clears the temporary-thread mark.
		psc.setDTInfo(null);
		return dt;
	}

	private SoupFilter _filter;
	private boolean _allowAnonymous;
	private boolean _allowUnpublish;
	private final ExtHashtable _claims = new ExtHashtable();
	private static final long serialVersionUID = 1L;
}
