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
     * Weak-keyed set, so a request nobody else references can drop out; list b holds strong
     * references to requests held back while paused.
     */
    private final Set<Request> a = Collections.newSetFromMap(new WeakHashMap<>());
    private final List<Request> b = new ArrayList<>();
    private boolean isPaused;

    /**
     * Tracks the request and starts it at once unless paused; while paused it waits in b until b()
     * runs.
     */
    public void a(@NonNull Request request) {
        a.add(request);
        if (!isPaused) {
            request.begin();
        } else {
            if (Log.isLoggable("RequestTracker", Log.VERBOSE)) {
                Log.v("RequestTracker", "Paused, delaying request");
            }
            b.add(request);
        }
    }

    /**
     * Untracks, clears and recycles the request; returns false and leaves it untouched when it is
     * not tracked here, and true for null.
     */
    public boolean b(@Nullable Request request) {
        return a(request, true);
    }

    private boolean a(@Nullable Request request, boolean alsoRecycle) {
        if (request == null) {
            return true;
        }

        // Ownership means presence in either collection; both removals must run so the request
        // leaves both.
        boolean isOwnedByUs = a.remove(request);
        // Avoid short circuiting.
        isOwnedByUs = b.remove(request) || isOwnedByUs;

        if (isOwnedByUs) {
            request.clear();

            if (alsoRecycle) {
                request.recycle();
            }
        }
        return isOwnedByUs;
    }

    // Marks the tracker paused and holds back the requests that were running.
    public void a() {
        isPaused = true;
        for (Request request : Util.getSnapshot(a)) {
            if (request.isRunning()) {
                request.pause();
                b.add(request);
            }
        }
    }

    // Marks the tracker running again and starts the requests that are not yet done.
    public void b() {
        isPaused = false;
        for (Request request : Util.getSnapshot(a)) {
            if (!request.isComplete() && !request.isCancelled() && !request.isRunning()) {
                request.begin();
            }
        }
        b.clear();
    }

    /**
     * Clears every tracked request without recycling, then drops the held-back list.
     */
    public void c() {
        for (Request request : Util.getSnapshot(a)) {
            a(request, false /*alsoRecycle*/);
        }
        b.clear();
    }

    /**
     * Calls pause() then begin() on each tracked request for which neither isComplete() nor
     * isCancelled() is true; while paused it is queued in b instead of started.
     */
    public void d() {
        for (Request request : Util.getSnapshot(a)) {
            if (!request.isComplete() && !request.isCancelled()) {
                request.pause();
                if (!isPaused) {
                    request.begin();
                } else {
                    b.add(request);
                }
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + "{numRequests=" + a.size() + ", isPaused=" + isPaused + "}";
    }
}
