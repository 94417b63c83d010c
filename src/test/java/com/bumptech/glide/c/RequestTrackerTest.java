/*
 * Exercises RequestTracker with requests that log each lifecycle call. It checks which calls
 * pausing, restarting, resuming, removing and clearing send to a running request, a complete one
 * and one queued while paused.
 */
package com.bumptech.glide.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.request.Request;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTrackerTest {

    /** A request that records its calls. */
    private static class RecordingRequest implements Request {
        final List<String> calls = new ArrayList<>();
        boolean running;
        boolean complete;

        @Override public void begin() { calls.add("begin"); running = true; }
        @Override public void pause() { calls.add("pause"); running = false; }
        @Override public void clear() { calls.add("clear"); running = false; }
        @Override public void recycle() { calls.add("recycle"); }
        @Override public boolean isPaused() { return false; }
        @Override public boolean isRunning() { return running; }
        @Override public boolean isComplete() { return complete; }
        @Override public boolean isResourceSet() { return complete; }
        @Override public boolean isCancelled() { return false; }
        @Override public boolean isFailed() { return false; }
        @Override public boolean isEquivalentTo(Request other) { return other == this; }

        /**
         * Returns the calls since the last take, comma-joined, and empties the log so each
         * assertion sees only new calls.
         */
        String take() {
            String text = String.join(",", calls);
            calls.clear();
            return text;
        }
    }

    @Test
    public void pausesResumesRestartsAndClearsAsItsRulesSay() {
        RequestTracker tracker = new RequestTracker();
        RecordingRequest running = new RecordingRequest();
        RecordingRequest done = new RecordingRequest();
        tracker.runRequest(running);
        tracker.runRequest(done);
        // Marked complete after begin, so the later steps must treat it as finished.
        done.running = false;
        done.complete = true;
        assertEquals("begin", running.take());
        // Discards done's begin so its log starts empty.
        done.take();

        tracker.pauseRequests();
        RecordingRequest queued = new RecordingRequest();
        // Queued while paused: the tracker holds the request but does not begin it.
        tracker.runRequest(queued);
        assertEquals("pause", running.take());
        assertEquals("", done.take());
        assertEquals("", queued.take());

        // Restarting while paused pauses each incomplete request, the queued one too, but begins
        // none.
        tracker.restartRequests();
        assertEquals("pause", running.take());
        assertEquals("pause", queued.take());

        tracker.resumeRequests();
        assertEquals("begin", running.take());
        assertEquals("", done.take());
        assertEquals("begin", queued.take());

        // Restarting while resumed pauses and then begins each incomplete request and leaves the
        // complete one alone.
        tracker.restartRequests();
        assertEquals("pause,begin", running.take());
        assertEquals("pause,begin", queued.take());
        assertEquals("", done.take());

        // True the first time because the tracker held the request; the second call finds nothing
        // and sends no calls.
        assertTrue(tracker.clearRemoveAndRecycle(running));
        assertEquals("clear,recycle", running.take());
        assertFalse(tracker.clearRemoveAndRecycle(running));
        assertEquals("", running.take());

        // Clears every request still tracked, complete or not; running was removed above.
        tracker.clearRequests();
        assertEquals("clear", done.take());
        assertEquals("clear", queued.take());
    }
}
