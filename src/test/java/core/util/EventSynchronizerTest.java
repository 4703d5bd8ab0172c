/*
 * Drives EventSynchronizer against a Core whose only handler, where there is one, is an Answerer
 * registered for AskEvt. The helper ask builds a synchronizer for one request and one expected
 * AnswerEvt, runs it and returns the reply. Each test therefore varies only the Answerer's mode,
 * the timeout and whether matching is exact. Replies come from inside the handler, or from a
 * separate thread 200 ms later, or not at all when only an unrelated AnswerEvt is posted; the last
 * test runs on a core with no handler registered.
 */
package core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.exception.NoReplyEvtXcp;

import org.junit.Test;

/**
 * A request posted through an EventSynchronizer gets its reply; a missing reply times out, and
 * a request no module handles fails at once.
 */
public class EventSynchronizerTest
{
    public static class AskEvt extends ModuleEvt
    {
        /**
         * The no-argument form serves as a template: the test passes it to registerForModuleEvt
         * and addExpectedReplyEvent, where it names the event type.
         */
        public AskEvt() { super(null); }
        public AskEvt(Module from, int n) { super(from); _n = n; }
        public int _n;
    }

    public static class AnswerEvt extends ModuleEvt
    {
        public AnswerEvt() { super(null); }
        public AnswerEvt(Module from, int n) { super(from); _n = n; }
        public int _n;
    }

    /** Answers n*2 from the handler, or later from another thread, or not at all. */
    public static class Answerer
    {
        public String _mode = "now";
        /**
         * Found through the name string given to registerForModuleEvt, so a rename must change
         * that string too. A mode other than the three below posts nothing, and the request goes
         * unanswered.
         */
        public void hndlAsk(final AskEvt evt) throws Exception
        {
            if (_mode.equals("now"))
                evt.reply(new AnswerEvt(null, evt._n * 2));
            else if (_mode.equals("later"))
                new Thread() {
                    public void run() {
                        try {
                            // The delay lets the handler return before the reply exists, so the
                            // synchronizer has to wait for it.
                            Thread.sleep(200);
                            evt.reply(new AnswerEvt(null, evt._n * 2));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            else if (_mode.equals("unrelated"))
                // an answer event that is no reply to the request
                evt.getCore().postModuleEvt(new AnswerEvt(null, -1));
        }
    }

    /**
     * The same 17 is given to go as the handler registration uses. When no matching reply came,
     * NoReplyEvtXcp leaves this method, which the timeout test relies on.
     */
    private AnswerEvt ask(Core core, int n, int timeout, boolean exact) throws Exception
    {
        EventSynchronizer es = new EventSynchronizer(core, null);
        AskEvt ask = new AskEvt(null, n);
        es.addEventToPost(ask);
        es.addExpectedReplyEvent(new AnswerEvt());
        es.setNrExpectedReplies(1);
        es.setExactReplyMatch(exact);
        es.setTimeout(timeout);
        es.go(0L, 17);
        AnswerEvt a = (AnswerEvt)es.getReplyEvent();
        // Only in exact mode must the reply have the posted request as its originating event;
        // otherwise the value is compared with itself, so any AnswerEvt passes.
        assertSame(exact ? ask : a.getOriginatingEvt(), a.getOriginatingEvt());
        return a;
    }

    @Test
    public void replyArrives() throws Exception
    {
        Core core = new Core();
        Answerer answerer = new Answerer();
        core.registerForModuleEvt(null, new AskEvt(), answerer, "hndlAsk", 17);

        assertEquals(42, ask(core, 21, 10, true)._n);

        answerer._mode = "later";
        // -1 is given where the reply arrives 200 ms after the request; the test expects the
        // synchronizer still to wait for it and return 4 * 2 = 8.
        assertEquals(8, ask(core, 4, -1, true)._n);
    }

    @Test
    public void missingReplyTimesOut() throws Exception
    {
        Core core = new Core();
        Answerer answerer = new Answerer();
        answerer._mode = "unrelated";
        core.registerForModuleEvt(null, new AskEvt(), answerer, "hndlAsk", 17);
        long start = System.currentTimeMillis();
        try {
            ask(core, 1, 1, true);
            fail("no NoReplyEvtXcp");
        }
        catch (NoReplyEvtXcp x) {
            // A timeout of 1 must hold the call for close to a second; 900 ms leaves room for
            // clock granularity.
            assertTrue(System.currentTimeMillis() - start >= 900);
        }
        // the same event counts when replies need not match exactly
        assertEquals(-1, ask(core, 1, 1, false)._n);
    }

    @Test
    public void unhandledRequestFailsAtOnce() throws Exception
    {
        Core core = new Core();
        EventSynchronizer es = new EventSynchronizer(core, null, new AskEvt(null, 1),
                                                     new AnswerEvt(), -1, 1);
        long start = System.currentTimeMillis();
        es.go(0L, 17);                      // would wait forever for a handled request
        // Nothing is registered on this core, so go must return well within a second although the
        // request can never be answered.
        assertTrue(System.currentTimeMillis() - start < 1000);
        try {
            es.getReplyEvent();
            fail("no NoReplyEvtXcp");
        }
        catch (NoReplyEvtXcp x) {
            // no reply
        }
    }
}
