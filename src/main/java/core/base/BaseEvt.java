package core.base;

import java.io.Serializable;

/**
 * Base class of every event handled by the Core: module events, window events, popup events and
 * menu item events. A handler method registered with the Core receives the event as its only
 * parameter.
 */
public class BaseEvt implements Serializable
{
    public BaseEvt()
    {
    }

    /**
     * Returns the Core that delivered (or is delivering) this event; null before it is posted.
     */
    public Core getCore()
    {
        // Also null after deserialization, since the Core reference is transient; posting the
        // event again sets it.
        return _core;
    }

    /** Set by the Core when the event is posted. */
    public void setCore(Core core)
    {
        _core = core;
    }

    /** The Core that delivered this event (not serialized). */
    protected transient Core _core = null;
}
