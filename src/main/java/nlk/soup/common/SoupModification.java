package nlk.soup.common;

import java.io.Serializable;
import nlk.base.ObjectId;
import nlk.soup.utils.SoupFilter;

/**
 * One modification of a soup sent to the soup service (inside a SoupServiceEvt): the service
 * function (e.g. "publish_claim") and its values. Each set...Modification method chooses the
 * function. The sequence number matches the service's confirmation to it.
 */
public class SoupModification implements Serializable
{
	/**
	 * These string values, not the constant names, are what a serialized modification carries and
	 * what getServiceFunction() returns.
	 */
	public static final String JOIN_CMAP = "join_cmap";
	public static final String WITHDRAW_CMAP = "withdraw_cmap";
	public static final String JOIN_COPIED_CMAP = "join_copied_cmap";
	public static final String ADJUST_PUBLISHED_CLAIMS = "adjust_published_claims";
	public static final String PUBLISH_CLAIM = "publish_claim";
	public static final String UNPUBLISH_CLAIM = "unpublish_claim";
	public static final String UNPUBLISH_CMAPS_CLAIMS = "unpublish_cmaps_claims";
	public static final String REMOVE_CLAIM = "remove_claim";
	public static final String ADD_DISCUSSION_THREAD = "add_discussion_thread";
	public static final String REMOVE_DISCUSSION_THREAD = "remove_discussion_thread";
	public static final String ADD_USER = "add_user";
	public static final String REMOVE_USER = "remove_user";
	public static final String CHANGE_USER_TYPE = "change_user_type";
	public static final String RENAME_SOUP = "rename_soup";
	public static final String MODIFY_SOUP_DESCRIPTION = "modify_soup_description";
	public static final String CHANGE_DAYS_UNTIL_SOUP_EXPIRES = "change_days_until_soup_expires";
	public static final String GET_ACTUAL_DAYS_UNTIL_SOUP_EXPIRES = "get_actual_days_until_soup_expires";
	public static final String CHANGE_NON_MEMBERS_JOIN_PERMISSION = "change_non_members_join_permission";
	public static final String CHANGE_RETAIN_WITHDRAWN_CMAPS_CLAIMS_FLAG = "change_retain_withdrawn_cmaps_claims_flag";
	public static final String CHANGE_ANONYMOUS_PARTICIPATION_PERMISSION = "change_anonymous_participation_permission";
	public static final String CHANGE_USERS_UNPUBLISH_CLAIMS_PERMISSION = "change_users_unpublish_claims_permission";
	public static final String CHANGE_SOUP_FILTER_TYPE = "change_soup_filter_type";
	public static final String GET_SOUP_MODIFICATION_HISTORY = "get_soup_modification_history";

	/** A modification whose confirmation is the default one of the reply. */
	public SoupModification()
	{
		// -1 is the sequence number of a modification that has none of its own.
		this(-1);
	}

	public SoupModification(int sequenceNumber)
	{
		_sequenceNumber = sequenceNumber;
	}

	public int getSequenceNumber()
	{
		return _sequenceNumber;
	}

	public String getServiceFunction()
	{
		return _function;
	}

	public SoupProposition getClaim()
	{
		return _claim;
	}

	public String getUserid()
	{
		return _userid;
	}

	public boolean getFlag()
	{
		return _flag;
	}

	public int getNumber()
	{
		return _number;
	}

	public String getText()
	{
		return _text;
	}

	public ObjectId getCmapResId()
	{
		return _cmapResId;
	}

	public SoupDTInfo getDTInfo()
	{
		return _dtInfo;
	}

	public SoupFilter getFilter()
	{
		return _filter;
	}

	/**
	 * Only the function is replaced; fields set by an earlier set...Modification call on the same
	 * object keep their values.
	 */
	private void set(String function)
	{
		_function = function;
	}

	public void setJoinCmapModification()
	{
		set(JOIN_CMAP);
	}

	/** Joins a saved copy of a joined map, publishing the same claims for it. */
	public void setJoinCopiedCmapModification(java.util.Vector publishedClaims)
	{
		set(JOIN_COPIED_CMAP);
		// Copied, so later changes to the caller's vector do not alter what is sent; null stays
		// null.
		_claims = publishedClaims == null ? null : new java.util.Vector(publishedClaims);
	}

	/**
	 * Makes the soup hold exactly the given claims for the map (the map's stored part is the
	 * truth, e.g. after the map was saved while the soup changed).
	 */
	public void setAdjustPublishedClaimsModification(java.util.Vector publishedClaims)
	{
		set(ADJUST_PUBLISHED_CLAIMS);
		// Copied the same way as for join_copied_cmap.
		_claims = publishedClaims == null ? null : new java.util.Vector(publishedClaims);
	}

	/** The claims of a join_copied_cmap or adjust_published_claims modification. */
	public java.util.Vector getClaims()
	{
		// Returns the held copy itself; null when none was given or for other functions.
		return _claims;
	}

	public void setWithdrawCmapModification()
	{
		set(WITHDRAW_CMAP);
	}

	public void setPublishClaimModification(SoupProposition claim)
	{
		set(PUBLISH_CLAIM);
		_claim = claim;
	}

	/** @param cmapResId the map whose publication is taken back */
	public void setUnpublishClaimModification(SoupProposition claim, ObjectId cmapResId)
	{
		set(UNPUBLISH_CLAIM);
		_claim = claim;
		// _cmapResId is also used by unpublish_cmaps_claims and by setCmapResId for history
		// entries.
		_cmapResId = cmapResId;
	}

	public void setUnpublishCmapsClaimsModification(ObjectId cmapResId)
	{
		set(UNPUBLISH_CMAPS_CLAIMS);
		_cmapResId = cmapResId;
	}

	public void setRemoveClaimModification(SoupProposition claim)
	{
		set(REMOVE_CLAIM);
		_claim = claim;
	}

	public void setAddDiscussionThreadModification(SoupDTInfo dtInfo, SoupProposition claim)
	{
		set(ADD_DISCUSSION_THREAD);
		_dtInfo = dtInfo;
		_claim = claim;
	}

	public void setRemoveDiscussionThreadModification(SoupProposition claim)
	{
		set(REMOVE_DISCUSSION_THREAD);
		_claim = claim;
	}

	/** @param permanentMember true for a permanent member, false for a visiting contributor */
	public void setAddUserModification(String userid, boolean permanentMember)
	{
		set(ADD_USER);
		_userid = userid;
		// _flag means something different for each function: the member type here, and a
		// permission or the retain flag for the change_... functions.
		_flag = permanentMember;
	}

	/** @param permanentMember whether the user was a permanent member */
	public void setRemoveUserModification(String userid, boolean permanentMember)
	{
		set(REMOVE_USER);
		_userid = userid;
		_flag = permanentMember;
	}

	/** @param permanentMember the user's new type */
	public void setChangeUserTypeModification(String userid, boolean permanentMember)
	{
		set(CHANGE_USER_TYPE);
		_userid = userid;
		_flag = permanentMember;
	}

	public void setRenameSoupModification(String name)
	{
		set(RENAME_SOUP);
		// _text holds the new name here and the description for modify_soup_description.
		_text = name;
	}

	public void setModifySoupDescriptionModification(String description)
	{
		set(MODIFY_SOUP_DESCRIPTION);
		_text = description;
	}

	/** @param days days until the soup expires; -1: never */
	public void setChangeDaysUntilSoupExpiresModification(int days)
	{
		set(CHANGE_DAYS_UNTIL_SOUP_EXPIRES);
		// _number is also used by get_soup_modification_history, where it holds the start index.
		_number = days;
	}

	public void setGetActualDaysUntilSoupExpiresModification()
	{
		set(GET_ACTUAL_DAYS_UNTIL_SOUP_EXPIRES);
	}

	public void setChangeNonMembersJoinPermissionModification(boolean allow)
	{
		set(CHANGE_NON_MEMBERS_JOIN_PERMISSION);
		_flag = allow;
	}

	public void setChangeRetainWithdrawnCmapsClaimsFlagModification(boolean retain)
	{
		set(CHANGE_RETAIN_WITHDRAWN_CMAPS_CLAIMS_FLAG);
		_flag = retain;
	}

	public void setChangeAnonymousParticipationPermissionModification(boolean allow)
	{
		set(CHANGE_ANONYMOUS_PARTICIPATION_PERMISSION);
		_flag = allow;
	}

	public void setChangeUsersUnpublishClaimsPermissionModification(boolean allow)
	{
		set(CHANGE_USERS_UNPUBLISH_CLAIMS_PERMISSION);
		_flag = allow;
	}

	public void setChangeSoupFilterTypeModification(SoupFilter filter)
	{
		set(CHANGE_SOUP_FILTER_TYPE);
		_filter = filter;
	}

	/** Asks for the modifications made since the given index of the soup's history. */
	public void setGetSoupModificationHistoryModification(int fromIndex)
	{
		set(GET_SOUP_MODIFICATION_HISTORY);
		_number = fromIndex;
	}

	/** The user who made a modification of the history (the service sets it). */
	public SoupUserPublicInfo getPublisher()
	{
		return _publisher;
	}

	public void setPublisher(SoupUserPublicInfo publisher)
	{
		_publisher = publisher;
	}

	/** The map a modification of the history was made for (the service sets it). */
	public void setCmapResId(ObjectId cmapResId)
	{
		_cmapResId = cmapResId;
	}

	public String toString()
	{
		// For example "SoupModification[-1 publish_claim]".
		return "SoupModification[" + _sequenceNumber + " " + _function + "]";
	}

	/**
	 * Fixed at construction, so the number cannot change after the object is made.
	 */
	private final int _sequenceNumber;
	private String _function;
	private SoupProposition _claim;
	private String _userid;
	/**
	 * When the chosen function does not set them, _flag reads false and _number reads 0.
	 */
	private boolean _flag;
	private int _number;
	private String _text;
	private ObjectId _cmapResId;
	private SoupDTInfo _dtInfo;
	private SoupFilter _filter;
	private SoupUserPublicInfo _publisher;
	private java.util.Vector _claims;
	private static final long serialVersionUID = 1L;
}
