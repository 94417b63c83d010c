/*
 * Starts the app against a local ApiServer and prints a text dump of the chosen screen, and it
 * also provides helpers that the fragment tests call. hostPart prepares what a device would
 * supply, and pointApiAt redirects both API clients; start calls both before it builds the
 * activity. runLooper and waitFor advance the main looper while real time passes, so background
 * threads can post their results. print walks the shown view tree depth-first and indents only the
 * rows of lists.
 */
package com.brineren.athavannews.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.work.impl.WorkManagerInitializer;

import com.brineren.athavannews.api.AuthApiClient;
import com.brineren.athavannews.api.RetrofitClient;
import com.brineren.athavannews.server.ApiServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Starts the app in Robolectric, its host here: `mvn -q test -Dtest=AppStart [-Dactivity=MenuActivity]`.
 * Does only the host's part (WorkManager's provider, a validated network), serves the API stand-in on a free loopback
 * port with the base-URL settings pointed at it, lets the looper run past the splash and the answers, and prints what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        // Port 0 lets the server pick a free port; the returned URL is what both clients are
        // pointed at.
        String url = server.start(0);
        try {
            hostPart();
            pointApiAt(url);
            // The activity name defaults to MainActivity and is resolved against the manifest,
            // then started with an empty Intent.
            Activity activity = Robolectric.buildActivity(activityClass(System.getProperty("activity", "MainActivity")),
                    new Intent()).setup().get();
            runLooper(Duration.ofSeconds(4));
            System.out.println("== " + activity.getClass().getSimpleName() + " (API stand-in at " + url + ")");
            print(activity.getWindow().getDecorView(), "");
        } finally {
            // Stopped in finally, so a failed run does not leave the server running.
            server.stop();
        }
    }

    /** The host's part: what the provider, a phone's validated network and its Android ID do outside Robolectric. */
    public static void hostPart() {
        // Registers WorkManager's initializer provider under the app's authority, so WorkManager
        // is initialised before the app uses it.
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "com.brineren.athavannews.workmanager-init");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Gives the active network the internet and validated capabilities, so code that checks
        // for a validated connection sees one.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // A fixed Android ID, so code that reads it gets a value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5f3a9c0e7b21d846");
    }

    public static void pointApiAt(String url) {
        AuthApiClient.setBaseUrl(url);
        RetrofitClient.setBaseUrl(url);
    }

    /** Lets the main looper and the app's background threads run for the given (real and looper) time. */
    public static void runLooper(Duration time) throws InterruptedException {
        // The deadline is in real time. Each pass moves looper time 50 ms and sleeps 50 ms, so 4
        // seconds is about 80 passes, and both clocks advance together.
        long end = System.currentTimeMillis() + time.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked first, so one already true returns without idling; idle() runs
        // only tasks that are due, and the sleep gives background threads time to post.
        while (!condition.getAsBoolean()) {
            // The timeout is in real time and is checked only between passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            // Matches the full class name or a suffix after a dot, so "MenuActivity" finds its
            // entry in any package; the first match in manifest order wins.
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return (Class<? extends Activity>) Class.forName(info.name);
            }
        }
        throw new IllegalArgumentException("no activity " + name + " in the manifest");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) return;
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            System.out.println(indent + "title: " + ((Toolbar) view).getTitle());
        } else if (view instanceof TabLayout) {
            StringBuilder tabs = new StringBuilder();
            for (int i = 0; i < ((TabLayout) view).getTabCount(); i++) {
                tabs.append(i == 0 ? "" : " | ").append(((TabLayout) view).getTabAt(i).getText());
            }
            System.out.println(indent + "tabs: " + tabs);
            // Returns without visiting the children, so the tab views' own text is not printed
            // again.
            return;
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view instanceof RecyclerView || view instanceof AdapterView) {
            // A RecyclerView's count comes from its layout manager and an AdapterView's from its
            // adapter, while only attached children are printed below.
            System.out.println(indent + "list (" + (view instanceof RecyclerView
                    ? ((RecyclerView) view).getLayoutManager().getItemCount() : ((AdapterView) view).getCount())
                    + " rows):");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Only children of lists add a "row i:" prefix to the indent; other groups pass it
                // on unchanged.
                print(((ViewGroup) view).getChildAt(i), indent + (view instanceof AdapterView
                        || view instanceof RecyclerView ? "  row " + i + ": " : ""));
            }
        }
    }
}
