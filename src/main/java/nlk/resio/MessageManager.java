package nlk.resio;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;

/**
 * Keeps the messages waiting for the clients of a server until they poll
 * for them.
 */
public class MessageManager
{
    /** Queues a message for the client connection. */
    public synchronized void addMessage(ObjectId connectionId, Object message)
    {
        if (connectionId == null)
            throw new NullPointerException("connectionId");
        // The queue of a connection is created by its first message.
        Vector v = (Vector)_messages.get(connectionId);
        if (v == null) {
            v = new Vector();
            _messages.put(connectionId, v);
        }
        v.addElement(message);
    }

    /**
     * Returns (and forgets) the messages waiting for the client connection;
     * an empty Vector when there are none.
     */
    public synchronized Vector getMessages(ObjectId connectionId)
    {
        // Unlike addMessage, a null id gives an empty Vector instead of throwing.
        if (connectionId == null)
            return new Vector();
        // remove hands the queue over, so each message is returned to only one poll.
        Vector v = (Vector)_messages.remove(connectionId);
        return (v == null) ? new Vector() : v;
    }

    private Hashtable _messages = new Hashtable();
}
