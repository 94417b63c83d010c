package com.brineren.athavannews;

import android.arch.lifecycle.ViewModelProvider;

import androidx.work.impl.WorkManagerImpl;

import com.brineren.athavannews.server.ApiServer;
import com.brineren.athavannews.start.AppStart;
import com.bumptech.glide.Glide;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test against the API stand-in on a free loopback port, with the host's part done as the start runner
 * does it; resets the statics that outlive a test in Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ApiServer server;
    protected MockWebServer mockServer;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
        AppStart.hostPart();
        AppStart.pointApiAt(server.start(0));
    }

    /** Points the app at a MockWebServer that answers every path from the given function. */
    protected void serve(final Answer answer) throws Exception {
        mockServer = new MockWebServer();
        mockServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer.answer(request.getPath());
            }
        });
        mockServer.start();
        AppStart.pointApiAt(mockServer.url("/").toString());
    }

    protected interface Answer {
        MockResponse answer(String path);
    }

    protected static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    @After
    public void resetStatics() throws Exception {
        server.stop();
        if (mockServer != null) mockServer.shutdown();
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The view-model factory keeps the first test's Application (its cache dir, preferences)
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        Glide.tearDown();
        AppGlobals.config = null;
        AppGlobals.launchCount = 0;
    }
}
