/*
 * Reads the device's Android ID from secure settings through the given context's content resolver.
 */
package com.brineren.athavannews.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdHelper {

    /** The device's Android ID. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
