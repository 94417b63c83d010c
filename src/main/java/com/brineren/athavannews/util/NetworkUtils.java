package com.brineren.athavannews.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Connectivity, keyboard and screen-size helpers; sizes are in pixels.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network.
        return info != null && info.isConnected();
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window supplies the token.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /** Width for an image shown full size: the longer side of the screen. */
    public static int getPreferredImageWidth(Context context) {
        DisplayMetrics metrics = metrics(context);
        // The longer side means one image size serves both orientations.
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /** Number of list columns of at least 360dp that fit the screen width. */
    public static int getColumnCount(Context context) {
        DisplayMetrics metrics = metrics(context);
        // For example, 1080 px at density 3 is 360 dp, giving 1 column, and 2560 px at density 2
        // is 1280 dp, giving 3. Narrow screens still get 1.
        return Math.max(1, (int) (metrics.widthPixels / metrics.density / 360));
    }

    /** Width of an image in a list row: half a column. */
    public static int getImageWidth(Context context) {
        // For example, a 1080 px screen with 1 column gives 540.
        return getScreenWidth(context) / getColumnCount(context) / 2;
    }

    /** Size of a small image such as a thumbnail or a photo: a third of the screen width. */
    public static int getImageSize(Context context) {
        return getScreenWidth(context) / 3;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
