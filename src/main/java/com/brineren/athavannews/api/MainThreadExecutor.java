package com.brineren.athavannews.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs Retrofit callbacks on the main thread, where the view models update their LiveData.
 */
class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        // The command is always posted, never run inline, so callbacks run on the main looper even
        // when execute is called there.
        handler.post(command);
    }
}
