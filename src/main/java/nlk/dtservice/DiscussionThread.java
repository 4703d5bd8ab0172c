package nlk.dtservice;

import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.Filter;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.exception.dt.DTXcp;

/**
 * A discussion thread kept by a server's discussion thread service. On the client it is a proxy
 * (DTProxy): each call goes to the service as a DTServiceRequestEvt named after the method.
 */
public interface DiscussionThread
{
	/** @return the headers that pass the filter (all of them for a null filter), oldest first */
	public MessageHeader[] getHeaders(Filter filter) throws DTXcp;

	/**
	 * @param markRead whether the service counts the message as read by the caller
	 * @return the message with that id
	 */
	public DTMessage getMessage(String msgId, Boolean markRead) throws DTXcp;

	/**
	 * Returns the thread's settings as one DTProperties: its id, whether posting needs
	 * registration, how many days the thread and its messages are kept (0 for forever) and the
	 * kind of e-mail notification.
	 */
	public DTProperties getProperties() throws DTXcp;

	/**
	 * Posts a message (a reply when its header names the message replied to).
	 * @return the id the service gave the message
	 */
	public String postMessage(DTMessage message) throws DTXcp;

	/** Adds a registered user, with the kind of e-mail notification the user gets. */
	public void addUser(DTUserAuthenticator user, int emailNotification) throws DTXcp;

	/** Removes the thread and its messages. */
	public void remove() throws DTXcp;
}
