package nlk.indexer;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * <p>A notification rule of a place: a user (by account) wants to be told when a
 * condition ("modified", "added", "deleted"...) happens to a resource (or to anything in a
 * folder).</p>
 */
public class Rule implements Serializable
{
	/**
	 * @param serverId the place of the resource
	 * @param resourceId the resource or folder watched
	 * @param condition the condition watched
	 * @param account the account of the user told
	 */
	public Rule(ObjectId serverId, ObjectId resourceId, String condition, String account)
	{
		_serverId = serverId;
		_resourceId = resourceId;
		_condition = condition;
		_account = account;
	}

	public ObjectId getServerId() { return _serverId; }

	public ObjectId getResourceId() { return _resourceId; }

	public String getCondition() { return _condition; }

	public String getAccount() { return _account; }

	/** True when the rule watches the condition on the resource. */
	public boolean matches(ObjectId resourceId, String condition)
	{
		// A null condition matches every condition, and conditions compare ignoring case. The
		// server is not compared.
		return _resourceId != null && _resourceId.equals(resourceId)
			&& (_condition == null || _condition.equalsIgnoreCase(condition));
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof Rule))
			return false;
		Rule r = (Rule)o;
		// Equal only when all four fields are equal, with the condition compared case-sensitively.
		return eq(_serverId, r._serverId) && eq(_resourceId, r._resourceId)
			&& eq(_condition, r._condition) && eq(_account, r._account);
	}

	public int hashCode()
	{
		// Hashes only the resource and account. Equal rules share both, so this agrees with
		// equals.
		return (_resourceId == null ? 0 : _resourceId.hashCode()) ^ (_account == null ? 0 : _account.hashCode());
	}

	private static boolean eq(Object a, Object b)
	{
		return (a == null) ? b == null : a.equals(b);
	}

	public String toString()
	{
		return _account + " watches " + _resourceId + " for " + _condition;
	}

	protected ObjectId _serverId;
	protected ObjectId _resourceId;
	protected String _condition;
	protected String _account;
}
