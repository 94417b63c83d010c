package com.bumptech.glide.c;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class RequestTracker {
    /**
     * Weak-keyed set, so a request nobody else references can drop out; pendingRequests holds
     * strong references to requests held back while paused.
     */
    private final Set<Request> requests = Collections.newSetFromMap(new WeakHashMap<>());
    private final List<Request> pendingRequests = new ArrayList<>();
    private boolean isPaused;

    /**
     * Tracks the request and starts it at once unless paused; while paused it waits in
     * pendingRequests until resumeRequests() runs.
     */
    public void runRequest(@NonNull Request request) {
        requests.add(request);
        if (!isPaused) {
            request.begin();
        } else {
            if (Log.isLoggable("RequestTracker", Log.VERBOSE)) {
                Log.v("RequestTracker", "Paused, delaying request");
            }
            pendingRequests.add(request);
        }
    }

    /**
     * Untracks, clears and recycles the request; returns false and leaves it untouched when it is
     * not tracked here, and true for null.
     */
    public boolean clearRemoveAndRecycle(@Nullable Request request) {
        return clearRemoveAndMaybeRecycle(request, true);
    }

    private boolean clearRemoveAndMaybeRecycle(@Nullable Request request, boolean alsoRecycle) {
        if (request == null) {
            return true;
        }

        // Ownership means presence in either collection; both removals must run so the request
        // leaves both.
        boolean isOwnedByUs = requests.remove(request);
        // Avoid short circuiting.
        isOwnedByUs = pendingRequests.remove(request) || isOwnedByUs;

        if (isOwnedByUs) {
            request.clear();

            if (alsoRecycle) {
                request.recycle();
            }
        }
        return isOwnedByUs;
    }

    // Marks the tracker paused and holds back the requests that were running.
    public void pauseRequests() {
        isPaused = true;
        for (Request request : Util.getSnapshot(requests)) {
            if (request.isRunning()) {
                request.pause();
                pendingRequests.add(request);
            }
        }
    }

    // Marks the tracker running again and starts the requests that are not yet done.
    public void resumeRequests() {
        isPaused = false;
        for (Request request : Util.getSnapshot(requests)) {
            if (!request.isComplete() && !request.isCancelled() && !request.isRunning()) {
                request.begin();
            }
        }
        pendingRequests.clear();
    }

    /**
     * Clears every tracked request without recycling, then drops the held-back list.
     */
    public void clearRequests() {
        for (Request request : Util.getSnapshot(requests)) {
            clearRemoveAndMaybeRecycle(request, false /*alsoRecycle*/);
        }
        pendingRequests.clear();
    }

    /**
     * Calls pause() then begin() on each tracked request for which neither isComplete() nor
     * isCancelled() is true; while paused it is queued in pendingRequests instead of started.
     */
    public void restartRequests() {
        for (Request request : Util.getSnapshot(requests)) {
            if (!request.isComplete() && !request.isCancelled()) {
                request.pause();
                if (!isPaused) {
                    request.begin();
                } else {
                    pendingRequests.add(request);
                }
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + "{numRequests=" + requests.size() + ", isPaused=" + isPaused + "}";
    }
}
