package nlk.base;

import java.util.Enumeration;
import java.util.Vector;
import nlk.exception.soup.SoupXcp;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.PublishedSoupClaimPublisherInfo;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.soup.utils.SoupFilter;

/**
 * A knowledge soup, as stored: the claims shared by the maps that joined it (SoupInfo), its
 * owner (user and map), its members (permanent members and visiting contributors), the maps each
 * registered user has joined, when it expires and what non-members may do. The soup service
 * keeps the stored soup; the soup editor changes a copy and sends the same changes as
 * SoupModifications.
 * SoupXcp codes: 1 user exists, 2 no such user, 3 claim refused by the filter or published
 * already, 4 claim not published by that map.
 */
public class Soup extends Resource
{
	public Soup(SoupFilter filter, int daysUntilSoupExpires, SoupUser owner, ObjectId ownerCmapResId,
	            boolean allowNonMembersToJoin, boolean retainWithdrawnCmapsClaims,
	            boolean allowAnonymousUserParticipation, boolean allowUsersToUnpublishClaims)
	{
		// Every new soup gets a fresh id.
		super(new ObjectId());
		_soupInfo = new SoupInfo(filter, allowAnonymousUserParticipation, allowUsersToUnpublishClaims);
		_daysUntilSoupExpires = daysUntilSoupExpires;
		_owner = owner;
		_ownerCmapResId = ownerCmapResId;
		_allowNonMembersToJoin = allowNonMembersToJoin;
		_retainWithdrawnCmapsClaims = retainWithdrawnCmapsClaims;
	}

	public SoupInfo getSoupInfo()
	{
		return _soupInfo;
	}

	public void setSoupInfo(SoupInfo info)
	{
		_soupInfo = info;
	}

	public SoupUser getSoupOwnerUser()
	{
		return _owner;
	}

	/** Makes the user the soup's owner (the soup service does, for a soup stored without one). */
	public void setSoupOwnerUser(SoupUser owner)
	{
		_owner = owner;
	}

	public ObjectId getSoupOwnerCmapResId()
	{
		return _ownerCmapResId;
	}

	/** @return true when the soup expires after a number of days */
	public boolean isSoupSetToExpire()
	{
		// Zero also counts as set to expire; only a negative number means never.
		return _daysUntilSoupExpires >= 0;
	}

	/** @param days days until the soup expires; a negative number: never */
	public void setDaysUntilSoupExpires(int days)
	{
		_daysUntilSoupExpires = days;
	}

	public int getDaysUntilSoupExpires()
	{
		return _daysUntilSoupExpires;
	}

	public int getSoupModificationHistorySize()
	{
		return _historySize;
	}

	/** Counts one more modification applied to the stored soup. */
	public void incrementSoupModificationHistorySize()
	{
		_historySize++;
	}

	public boolean allowNonMembersToJoin()
	{
		return _allowNonMembersToJoin;
	}

	public void setAllowNonMembersToJoin(boolean b)
	{
		_allowNonMembersToJoin = b;
	}

	/**
	 * Same as setAllowNonMembersToJoin.
	 */
	public void changeNonMemberJoinPermission(boolean b)
	{
		setAllowNonMembersToJoin(b);
	}

	public boolean retainWithdrawnCmapsClaims()
	{
		return _retainWithdrawnCmapsClaims;
	}

	public void setRetainWithdrawnCmapsClaims(boolean b)
	{
		_retainWithdrawnCmapsClaims = b;
	}

	public void changeRetainWithdrawnCmapsClaimsPermission(boolean b)
	{
		setRetainWithdrawnCmapsClaims(b);
	}

	/**
	 * These two permissions are kept in the SoupInfo, not in the soup's own fields.
	 */
	public void changeAnonymousParticipationPermission(boolean b)
	{
		_soupInfo.setAllowAnonymousUserParticipation(b);
	}

	public void changeUserUnpublishClaimsPermission(boolean b)
	{
		_soupInfo.setAllowUsersToUnpublishClaims(b);
	}

	/** @return the user ids of the permanent members */
	public Vector getPermanentMemberUserids()
	{
		// Returns the live vector, so changes to it change the soup.
		return _permanentMembers;
	}

	/** @return the user ids of the visiting contributors */
	public Vector getVisitingContributorUserids()
	{
		return _visitingContributors;
	}

	public boolean isUserPermanentMember(String userid)
	{
		return indexOf(_permanentMembers, userid) >= 0;
	}

	/**
	 * User ids compare ignoring case, so "Ann" and "ann" are the same member. The vector must hold
	 * only Strings.
	 */
	private static int indexOf(Vector v, String userid)
	{
		for (int i = 0; i < v.size(); i++)
			if (((String)v.elementAt(i)).equalsIgnoreCase(userid))
				return i;
		return -1;
	}

	/** @throws SoupXcp (1) when the user is a member already */
	public void addUser(String userid, boolean permanentMember) throws SoupXcp
	{
		// A user found in either list is refused, so addUser never puts one user in both lists.
		if (indexOf(_permanentMembers, userid) >= 0 || indexOf(_visitingContributors, userid) >= 0)
			throw new SoupXcp(1, userid);
		(permanentMember ? _permanentMembers : _visitingContributors).add(userid);
	}

	/**
	 * Removes a member and forgets the maps the user joined.
	 * @throws SoupXcp (2) when the user is no member of that type
	 */
	public void removeUser(String userid, boolean permanentMember) throws SoupXcp
	{
		Vector v = permanentMember ? _permanentMembers : _visitingContributors;
		int i = indexOf(v, userid);
		if (i < 0)
			throw new SoupXcp(2, userid);
		v.removeElementAt(i);
		// Joined maps are keyed by the lower-case id, matching addJoinedCmap. The user's published
		// claims are left as they are.
		_joinedCmaps.remove(userid.toLowerCase());
	}

	/** Makes a member a permanent member or a visiting contributor. */
	public void changeUserType(String userid, boolean permanentMember) throws SoupXcp
	{
		Vector from = permanentMember ? _visitingContributors : _permanentMembers;
		Vector to = permanentMember ? _permanentMembers : _visitingContributors;
		int i = indexOf(from, userid);
		if (i < 0)
		{
			// A user who is already of the wanted type is left as is, so repeated calls do no
			// harm.
			if (indexOf(to, userid) >= 0)
				return;
			throw new SoupXcp(2, userid);
		}
		from.removeElementAt(i);
		// The moved user goes to the end of the other list.
		to.add(userid);
	}

	/**
	 * The maps each registered user joined to the soup: user id (lower case) to an ExtHashtable of
	 * map id string to map ObjectId.
	 */
	public ExtHashtable getRegisteredUsersJoinedCmapIds()
	{
		// Returns the live table, not a copy.
		return _joinedCmaps;
	}

	/** Records that a user joined a map to the soup. */
	public void addJoinedCmap(String userid, ObjectId cmapResId)
	{
		String key = userid.toLowerCase();
		// The user's table is created on the first join. The same map joined twice is stored once,
		// keyed by its id string.
		ExtHashtable maps = (ExtHashtable)_joinedCmaps.get(key);
		if (maps == null)
		{
			maps = new ExtHashtable();
			_joinedCmaps.put(key, maps);
		}
		maps.put(cmapResId.toString(), cmapResId);
	}

	/** @return the PublishedSoupClaims with a publisher of that user id */
	public Vector getClaimsByUserId(String userid)
	{
		Vector out = new Vector();
		for (Enumeration e = _soupInfo.getPublishedSoupClaims().elements(); e.hasMoreElements();)
		{
			PublishedSoupClaim psc = (PublishedSoupClaim)e.nextElement();
			Vector pubs = psc.getClaimPublishers();
			for (int j = 0; j < pubs.size(); j++)
			{
				PublishedSoupClaimPublisherInfo p = (PublishedSoupClaimPublisherInfo)pubs.elementAt(j);
				// Publishers without public user info are skipped. The break adds a claim only
				// once, even if the user published it from several maps.
				if (p.getSoupUserPublicInfo() != null && p.getSoupUserPublicInfo().getUserid().equalsIgnoreCase(userid))
				{
					out.add(psc);
					break;
				}
			}
		}
		return out;
	}

	/** @throws SoupXcp (3) when the filter refuses the claim or the map published it already */
	public void publishClaim(SoupProposition claim, SoupUser user, ObjectId cmapResId) throws SoupXcp
	{
		// A null user passes null public info on to the SoupInfo.
		if (!_soupInfo.publishClaim(claim, user == null ? null : user.getPublicInfo(), cmapResId))
			throw new SoupXcp(3, String.valueOf(claim));
	}

	/** @throws SoupXcp (4) when the map had not published the claim */
	public void unpublishClaim(SoupProposition claim, SoupUser user, ObjectId cmapResId) throws SoupXcp
	{
		if (!_soupInfo.unpublishClaim(claim, cmapResId))
			throw new SoupXcp(4, String.valueOf(claim));
	}

	/** Takes back every claim the map published. */
	public void unpublishCmapsClaims(ObjectId cmapResId)
	{
		for (Enumeration e = _soupInfo.getPublishedSoupClaims().elements(); e.hasMoreElements();)
		{
			PublishedSoupClaim psc = (PublishedSoupClaim)e.nextElement();
			if (psc.getPublishedSoupClaimPublisherInfo(cmapResId) != null)
				_soupInfo.unpublishClaim(psc.getProposition(), cmapResId);
		}
	}

	private SoupInfo _soupInfo;
	private int _daysUntilSoupExpires;
	private SoupUser _owner;
	private final ObjectId _ownerCmapResId;
	private boolean _allowNonMembersToJoin;
	private boolean _retainWithdrawnCmapsClaims;
	/**
	 * Starts at 0 and is only ever increased.
	 */
	private int _historySize = 0;
	private final Vector _permanentMembers = new Vector();
	private final Vector _visitingContributors = new Vector();
	private final ExtHashtable _joinedCmaps = new ExtHashtable();
	private static final long serialVersionUID = 1L;
}
