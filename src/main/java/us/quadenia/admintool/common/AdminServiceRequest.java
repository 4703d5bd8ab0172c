package us.quadenia.admintool.common;

import java.io.Serializable;

/**
 * A request of the administration tool to a service of a server: the function asked
 * (e.g. "getVersion", "getGui").
 */
public class AdminServiceRequest implements Serializable
{
	public AdminServiceRequest(String serviceFunction)
	{
		_serviceFunction = serviceFunction;
	}

	public String getServiceFunction() { return _serviceFunction; }

	/**
	 * The only field, so it is all that a serialized request carries.
	 */
	protected String _serviceFunction;
}
