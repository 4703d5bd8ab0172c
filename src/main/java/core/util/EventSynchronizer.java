package core.util;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.SwingUtilities;

//=============================================================================
/**
 * Posts module events and waits for their replies: a request/reply exchange between modules.
 * <pre>
 *   EventSynchronizer es = new EventSynchronizer(core, module);
 *   es.addEventToPost(request);
 *   es.addExpectedReplyEvent(new SomeRepEvt());   // a template: its class is awaited
 *   es.setNrExpectedReplies(1);
 *   es.setTimeout(10);                           // seconds; -1 waits as long as it takes
 *   es.go(0L, 17);                               // delay (ms) and priority of the reply handler
 *   SomeRepEvt reply = (SomeRepEvt)es.getReplyEvent(); // NoReplyEvtXcp if it did not come
 * </pre>
 * By default only a reply to one of the posted events (ModuleEvt.reply, so its originating
 * event is one of them) counts; setExactReplyMatch(false) takes any event of an expected class.
 * getReplyEvent throws NoReplyEvtXcp when the replies did not come in time, or when no module
 * handles the posted events (then go does not wait, as no reply can come).
 */
public class EventSynchronizer
{
    public EventSynchronizer(Core core, Module module)
    {
        _core = core;
        _module = module;
    }

    /**
     * A synchronizer for one event and its reply.
     * @param evtToPost      The event to post.
     * @param expectedReply  A template of the reply awaited.
     * @param timeoutSecs    The time to wait for the replies (seconds; negative for no limit).
     * @param nrReplies      The number of replies awaited.
     */
    public EventSynchronizer(Core core, Module module, ModuleEvt evtToPost, ModuleEvt expectedReply,
                             int timeoutSecs, int nrReplies)
    {
        this(core, module);
        addEventToPost(evtToPost);
        addExpectedReplyEvent(expectedReply);
        setTimeout(timeoutSecs);
        setNrExpectedReplies(nrReplies);
    }

    /** Forgets the events, expected replies, replies and settings. */
    public synchronized void reset()
    {
        _toPost.removeAllElements();
        _expected.removeAllElements();
        _replies.removeAllElements();
        // These are the same defaults as the field initializers.
        _nrExpected = 1;
        _exactMatch = true;
        _timeoutSecs = -1;
    }

    public synchronized void addEventToPost(ModuleEvt evt)
    {
        _toPost.addElement(evt);
    }

    /** Adds a template of the reply awaited (only its class counts). */
    public synchronized void addExpectedReplyEvent(ModuleEvt template)
    {
        _expected.addElement(template);
    }

    public synchronized void setNrExpectedReplies(int n)
    {
        _nrExpected = n;
    }

    /** Whether only replies to the posted events count (the default). */
    public synchronized void setExactReplyMatch(boolean exact)
    {
        _exactMatch = exact;
    }

    /** The time to wait for the replies, in seconds; negative waits as long as it takes. */
    public synchronized void setTimeout(int seconds)
    {
        _timeoutSecs = seconds;
    }

    /**
     * Posts the events (after delayMillis) and waits for the expected number of replies, or
     * until the timeout. When they did not all come, getReplyEvent throws NoReplyEvtXcp; it does
     * so at once, without waiting, when no module handles the posted events (then no reply can
     * come). Failures of the handlers of the posted events are reported on the error output.
     * @param delayMillis The time to wait before posting.
     * @param priority    The priority with which the replies are listened to.
     */
    public void go(long delayMillis, int priority) throws InvalidParameterXcp
    {
        if (_core == null)
            throw new InvalidParameterXcp("no core");
        Vector toPost;
        Vector expected;
        // Snapshot under the lock, so events added while go runs do not affect this run. Clearing
        // the replies and the last failure makes getReplyEvent reflect only this go.
        synchronized (this) {
            _replies.removeAllElements();
            _noReply = null;
            toPost = (Vector)_toPost.clone();
            expected = (Vector)_expected.clone();
        }
        if (toPost.size() == 0)
            throw new InvalidParameterXcp("no event to post");
        // Registering before posting means a reply sent while the events are being posted is not
        // missed.
        for (int i = 0; i < expected.size(); i++)
            _core.registerForModuleEvt(_module, (ModuleEvt)expected.elementAt(i), this,
                                       "handleReplyEvt", priority);
        try {
            if (delayMillis > 0) {
                try {
                    Thread.sleep(delayMillis);
                }
                catch (InterruptedException e) {
                    // The interrupt flag is restored, and posting goes ahead without the rest of
                    // the delay.
                    Thread.currentThread().interrupt();
                }
            }
            boolean anyHandled = false;
            EvtHandlersFailedXcp failed = null;
            for (int i = 0; i < toPost.size(); i++) {
                ModuleEvt evt = (ModuleEvt)toPost.elementAt(i);
                // One handled event is enough for go to wait for replies.
                if (_core.hasHandlersFor(evt))
                    anyHandled = true;
                try {
                    _core.postModuleEvt(evt);
                }
                catch (EvtHandlersFailedXcp x) {
                    // A failing handler does not stop the remaining events. The first failure is
                    // kept as the cause of a later NoReplyEvtXcp.
                    report(x);
                    if (failed == null)
                        failed = x;
                }
            }
            final long end;
            synchronized (this) {
                // Replies that already came while posting count, so go does not give up when they
                // suffice. The return still runs the finally block that unregisters.
                if (_replies.size() < _nrExpected && !anyHandled) {
                    _noReply = new NoReplyEvtXcp("no module handles "
                                                 + toPost.elementAt(0).getClass().getName());
                    return;
                }
                // A timeout of 10 gives now + 10000 ms. Multiplying by 1000L keeps large second
                // counts from overflowing int.
                end = (_timeoutSecs < 0) ? Long.MAX_VALUE
                    : System.currentTimeMillis() + _timeoutSecs * 1000L;
            }
            // Blocking the Swing thread would hold back the replies that need it. The secondary
            // loop keeps dispatching events while a helper thread waits.
            if (SwingUtilities.isEventDispatchThread()) {
                // the Swing thread goes on with its events while it waits: the replies may need it
                final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
                new Thread("waiting for replies") {
                    public void run() {
                        waitForReplies(end);
                        loop.exit();
                    }
                }.start();
                loop.enter();
            }
            else
                waitForReplies(end);
            // The cause is attached only when replies are missing.
            synchronized (this) {
                if (_replies.size() < _nrExpected) {
                    _noReply = new NoReplyEvtXcp(_replies.size() + " of " + _nrExpected
                                                 + " replies received");
                    if (failed != null)
                        _noReply.initCause(failed);
                }
            }
        }
        finally {
            // Runs on every exit, including the early return and exceptions, so replies stop
            // arriving once go ends.
            for (int i = 0; i < expected.size(); i++)
                _core.unregisterForModuleEvt((ModuleEvt)expected.elementAt(i), this, "handleReplyEvt");
        }
    }

    /** Waits until the expected replies came, or until the time end. */
    private synchronized void waitForReplies(long end)
    {
        // The loop handles spurious wakeups. Each wait is capped at 1 s, so the end time is
        // rechecked at least once a second.
        while (_replies.size() < _nrExpected) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                break;
            try {
                wait(Math.min(left, 1000L));
            }
            catch (InterruptedException e) {
                // An interrupt ends the wait early, and go then reports the missing replies.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    private static void report(EvtHandlersFailedXcp x)
    {
        System.err.println("EventSynchronizer: " + x.getMessage());
        Vector v = x.getXcps();
        for (int i = 0; i < v.size(); i++)
            ((Throwable)v.elementAt(i)).printStackTrace();
    }

    /** Receives the replies (registered with the Core by go). */
    public void handleReplyEvt(ModuleEvt evt)
    {
        synchronized (this) {
            // Compares with the current events to post, not go's snapshot. Replies beyond the
            // number expected are still kept.
            if (_exactMatch && !_toPost.contains(evt.getOriginatingEvt()))
                return;
            _replies.addElement(evt);
            notifyAll();
        }
    }

    /**
     * The first reply received.
     * @exception NoReplyEvtXcp The last go did not get the expected replies.
     */
    public synchronized ModuleEvt getReplyEvent() throws NoReplyEvtXcp
    {
        if (_noReply != null)
            throw _noReply;
        // null when no reply came and no failure was recorded, e.g. before go or with 0 replies
        // expected.
        return (_replies.size() == 0) ? null : (ModuleEvt)_replies.elementAt(0);
    }

    /** All the replies received. */
    public synchronized Vector getReplyEvents()
    {
        // A copy, so callers cannot change the replies that were received.
        return (Vector)_replies.clone();
    }

    private final Core _core;
    private final Module _module;
    private final Vector _toPost = new Vector();
    private final Vector _expected = new Vector();
    private final Vector _replies = new Vector();
    private int _nrExpected = 1;
    private boolean _exactMatch = true;
    private int _timeoutSecs = -1;
    private NoReplyEvtXcp _noReply = null;
}
