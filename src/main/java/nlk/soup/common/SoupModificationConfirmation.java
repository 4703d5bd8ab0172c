package nlk.soup.common;

import edu.uwf.exception.GenericXcp;
import java.io.Serializable;
import nlk.base.ExtVector;

/**
 * The soup service's answer to one SoupModification: the function it answers, the error if it
 * failed (_exception), and what the function returns: the soup's state for a map that joined,
 * the threads to delete after a removal, the days until the soup expires.
 */
public class SoupModificationConfirmation implements Serializable
{
	/**
	 * The function of the modification answered; it is fixed once the object is made.
	 */
	public SoupModificationConfirmation(String serviceFunction)
	{
		_serviceFunction = serviceFunction;
	}

	public String getServiceFunction()
	{
		return _serviceFunction;
	}

	/**
	 * null until setSoupClientInfo is called.
	 */
	public SoupClientInfo getSoupClientInfo()
	{
		return _soupClientInfo;
	}

	public void setSoupClientInfo(SoupClientInfo info)
	{
		_soupClientInfo = info;
	}

	/** The thread of a removed claim, or null. */
	public SoupDTInfo getSoupDTInfoToDelete()
	{
		return _dtInfoToDelete;
	}

	public void setSoupDTInfoToDelete(SoupDTInfo dt)
	{
		_dtInfoToDelete = dt;
	}

	/** The threads of the claims removed with a map or a user (SoupDTInfo), or null. */
	public ExtVector getSoupDTInfosToDelete()
	{
		return _dtInfosToDelete;
	}

	public void setSoupDTInfosToDelete(ExtVector dts)
	{
		_dtInfosToDelete = dts;
	}

	public int getDaysUntilSoupExpires()
	{
		return _daysUntilSoupExpires;
	}

	public void setDaysUntilSoupExpires(int days)
	{
		_daysUntilSoupExpires = days;
	}

	/** The modifications made since the index asked for (SoupModification objects), or null. */
	public java.util.Vector getHistory()
	{
		return _history;
	}

	public void setHistory(java.util.Vector history)
	{
		_history = history;
	}

	/** The error, or null when the modification was applied. */
	public GenericXcp _exception;

	private final String _serviceFunction;
	private SoupClientInfo _soupClientInfo;
	private SoupDTInfo _dtInfoToDelete;
	private ExtVector _dtInfosToDelete;
	/**
	 * -1 until the service sets a value, so the answer to any other function reads -1.
	 */
	private int _daysUntilSoupExpires = -1;
	private java.util.Vector _history;
	private static final long serialVersionUID = 1L;
}
