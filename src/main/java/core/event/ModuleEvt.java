package core.event;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An event that modules post to each other through Core.postModuleEvt. The event carries the
 * module that sent it, and some transient key/value data (putTrans/getTrans) that senders use to
 * remember their context; a reply to the event (reply) carries the event it answers
 * (getOriginatingEvt), so the sender can read that context back.
 */
public class ModuleEvt extends BaseEvt
{
    /**
     * @param from The module that sends the event (may be null for event templates).
     */
    public ModuleEvt(Module from)
    {
        _from = from;
    }

    /** The module that sent this event. */
    public Module getOriginatingModule()
    {
        return _from;
    }

    /** Sets the module that sends this event. */
    public void setOriginatingModule(Module from)
    {
        _from = from;
    }

    /** The event this event is a reply to (null if it is not a reply). */
    public ModuleEvt getOriginatingEvt()
    {
        return _originatingEvt;
    }

    /** Marks this event as a reply to evt. */
    public void setOriginatingEvt(ModuleEvt evt)
    {
        _originatingEvt = evt;
    }

    /**
     * Posts replyEvt as the reply to this event: the reply's originating event is set to this
     * event, and it is posted through the Core that delivered this event. Failures of the
     * reply's handlers are reported on the error output (the replier cannot act on them).
     */
    public void reply(ModuleEvt replyEvt)
    {
        // This is checked first, so nothing is changed or posted for a null reply.
        if (replyEvt == null)
            throw new IllegalArgumentException("null reply event");
        // Prefers the Core that delivered this event, and falls back to the current Core when this
        // event has none.
        Core core = getCore();
        if (core == null)
            core = Core.getCurrentCore();
        if (core == null)
            throw new IllegalStateException("event was not posted through a Core");
        // This is set before posting, so the reply's handlers can already reach this event and its
        // transient data through getOriginatingEvt.
        replyEvt.setOriginatingEvt(this);
        try {
            core.postModuleEvt(replyEvt);
        }
        catch (EvtHandlersFailedXcp x) {
            System.err.println("ModuleEvt.reply: " + x.getMessage());
            for (int i = 0; i < x.getXcps().size(); i++)
                ((Throwable)x.getXcps().elementAt(i)).printStackTrace();
        }
        catch (InvalidParameterXcp x) {
            x.printStackTrace();
        }
    }

    /** Stores a transient value under key (not part of the event's data proper). */
    public void putTrans(Object key, Object value)
    {
        // The table is created lazily. getTrans and removeTrans answer null while it is absent.
        if (_trans == null)
            _trans = new Hashtable();
        // A null value removes the key, because Hashtable rejects null values. A null key still
        // throws NullPointerException.
        if (value == null)
            _trans.remove(key);
        else
            _trans.put(key, value);
    }

    /** Returns the transient value stored under key, or null. */
    public Object getTrans(Object key)
    {
        return (_trans == null) ? null : _trans.get(key);
    }

    /** Removes and returns the transient value stored under key. */
    public Object removeTrans(Object key)
    {
        return (_trans == null) ? null : _trans.remove(key);
    }

    /** The keys of the transient values. */
    public Enumeration getTransKeys()
    {
        // Creates the empty table, so an Enumeration is returned even before any value was stored.
        if (_trans == null)
            _trans = new Hashtable();
        return _trans.keys();
    }

    /** The sender. */
    protected transient Module _from;

    /** The event this one replies to. */
    protected transient ModuleEvt _originatingEvt = null;

    /** Transient key/value data. */
    protected transient Hashtable _trans = null;
}
