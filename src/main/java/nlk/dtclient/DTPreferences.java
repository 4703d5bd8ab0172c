package nlk.dtclient;

import java.io.Serializable;

/**
 * The user's discussion thread preferences, kept in the settings under
 * "nlk.dtclient.preferences": whether to post always anonymously and how often (minutes) open
 * threads look for new messages.
 */
public class DTPreferences implements Serializable
{
	/**
	 * Values are stored as given. updateTime is in minutes and is not checked.
	 */
	public DTPreferences(boolean alwaysAnonymous, int updateTime)
	{
		_alwaysAnonymous = alwaysAnonymous;
		_updateTime = updateTime;
	}

	public boolean isAlwaysAnonymous()
	{
		return _alwaysAnonymous;
	}

	public void setAlwaysAnonymous(boolean b)
	{
		_alwaysAnonymous = b;
	}

	/** @return minutes between looks for new messages */
	public int getUpdateTime()
	{
		return _updateTime;
	}

	public void setUpdateTime(int minutes)
	{
		_updateTime = minutes;
	}

	private boolean _alwaysAnonymous;
	private int _updateTime;
	/**
	 * Fixed so that stored preferences still deserialize while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
}
