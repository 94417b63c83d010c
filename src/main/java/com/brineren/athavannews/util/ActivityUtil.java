package com.brineren.athavannews.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class ActivityUtil {

    /** Starts the activity with the given options (e.g. shared-element transitions), or none. */
    public static void startActivityCompat(Activity activity, Intent intent, Bundle options) {
        ActivityCompat.startActivity(activity, intent, options);
    }
}
