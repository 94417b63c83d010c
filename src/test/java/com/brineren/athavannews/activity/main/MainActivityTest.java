package com.brineren.athavannews.activity.main;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import com.brineren.athavannews.AppTestCase;
import com.brineren.athavannews.R;
import com.brineren.athavannews.start.AppStart;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {

    @Test
    public void launchShowsServedCategoriesAsTabs() throws Exception {
        serve(new Answer() {
            @Override
            public MockResponse answer(String path) {
                return path.contains("categories") ? json("{\"status\":\"success\",\"response\":{\"categories\":"
                        + "[{\"id\":5,\"title\":\"Politics\"},{\"id\":6,\"title\":\"Business\"}]}}")
                        : new MockResponse().setResponseCode(404);
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TabLayout tabs = activity.findViewById(R.id.tabLayoutCategories);
        AppStart.waitFor(() -> tabs.getTabCount() == 4, 10000);
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Politics", tabs.getTabAt(1).getText().toString());
        assertEquals("Business", tabs.getTabAt(2).getText().toString());
        assertEquals("Obituary", tabs.getTabAt(3).getText().toString());
    }
}
