package nlk.soup.client;

import java.io.Serializable;
import java.util.Vector;
import nlk.base.ObjectId;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;

/**
 * A map's membership in a soup, stored with the map (part "SoupClient"): the map, the soup's
 * location and last known state, the user, the claims the map published, the soup history index
 * reached, and whether the map is connected (the user may disconnect it on purpose).
 */
public class SoupClient implements Serializable
{
	public SoupClient(ObjectId cmapResId, SoupLocationInfo soupLocationInfo, SoupInfo soupInfo, SoupUser soupUser,
	                  Vector publishedUserClaims, int soupModificationHistoryIndex)
	{
		_cmapResId = cmapResId;
		_soupLocationInfo = soupLocationInfo;
		_soupInfo = soupInfo;
		_soupUser = soupUser;
		// The claims are copied, so later changes to the caller's Vector do not reach this part.
		// Null starts an empty list.
		_publishedUserClaims = publishedUserClaims == null ? new Vector() : new Vector(publishedUserClaims);
		_historyIndex = soupModificationHistoryIndex;
		// A new membership starts connected and not disconnected by the user.
		_connected = true;
	}

	public ObjectId getCmapResId()
	{
		return _cmapResId;
	}

	public void setCmapResId(ObjectId id)
	{
		_cmapResId = id;
		_modified = true;
	}

	public SoupLocationInfo getSoupLocationInfo()
	{
		return _soupLocationInfo;
	}

	public SoupInfo getSoupInfo()
	{
		return _soupInfo;
	}

	public void setSoupInfo(SoupInfo info)
	{
		_soupInfo = info;
		_modified = true;
	}

	public SoupUser getSoupUser()
	{
		return _soupUser;
	}

	/** @return the SoupPropositions this map published to the soup */
	public Vector getPublishedUserClaims()
	{
		// The live list is returned; changes made through it do not set the modified flag.
		return _publishedUserClaims;
	}

	public boolean isPublished(SoupProposition p)
	{
		return _publishedUserClaims.contains(p);
	}

	public void addPublishedUserClaim(SoupProposition p)
	{
		// Duplicates, by equals, are ignored and leave the flag unchanged.
		if (!_publishedUserClaims.contains(p))
		{
			_publishedUserClaims.add(p);
			_modified = true;
		}
	}

	public void removePublishedUserClaim(SoupProposition p)
	{
		if (_publishedUserClaims.remove(p))
			_modified = true;
	}

	public int getSoupModificationHistoryIndex()
	{
		return _historyIndex;
	}

	public void setSoupModificationHistoryIndex(int i)
	{
		_historyIndex = i;
		_modified = true;
	}

	public boolean isConnectedToSoup()
	{
		return _connected;
	}

	public void setConnectedToSoup(boolean connected)
	{
		_connected = connected;
		// Connecting clears the user's disconnect; disconnecting leaves it alone, so callers set
		// it afterwards.
		if (connected)
			_userDisconnected = false;
		_modified = true;
	}

	/** @return true when the user disconnected the map from the soup on purpose */
	public boolean didUserDisconnectFromSoup()
	{
		return _userDisconnected;
	}

	public void setUserDisconnectedFromSoup(boolean b)
	{
		_userDisconnected = b;
		_modified = true;
	}

	/** @return true when the part changed since the map was last saved */
	public boolean isModified()
	{
		return _modified;
	}

	public void setModified()
	{
		_modified = true;
	}

	public void clearModified()
	{
		_modified = false;
	}

	private ObjectId _cmapResId;
	private final SoupLocationInfo _soupLocationInfo;
	private SoupInfo _soupInfo;
	private final SoupUser _soupUser;
	private final Vector _publishedUserClaims;
	private int _historyIndex;
	private boolean _connected;
	private boolean _userDisconnected = false;
	/**
	 * Transient, so a map read back from a file always starts unmodified.
	 */
	private transient boolean _modified = false;
	private static final long serialVersionUID = 1L;
}
