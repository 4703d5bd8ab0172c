package nlk.exception.resio;

import nlk.resio.LockInfo;

/**
 * Thrown when a lock is requested on a resource that someone else holds
 * locked; carries the lock held.
 */
public class ResourceAlreadyLockedXcp extends ResioXcp
{
	/**
	 * Null when the exception was built without a lock; callers of getLockInfo must allow for
	 * that.
	 */
	protected LockInfo _lockInfo = null;

	public ResourceAlreadyLockedXcp( )
	{
		super();
	}

	public ResourceAlreadyLockedXcp( LockInfo li )
	{
		// Only the information text is set here, with no code.
		super( "resource already locked" );
		_lockInfo = li;
	}

	public ResourceAlreadyLockedXcp( int nCode, String sInfo, LockInfo li )
	{
		super( nCode, sInfo );
		_lockInfo = li;
	}

	/** returns the lock that is held on the resource */
	public LockInfo getLockInfo( ) { return _lockInfo; }

	private static final long serialVersionUID = 1L;
}
