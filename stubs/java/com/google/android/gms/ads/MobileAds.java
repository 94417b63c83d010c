package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the mobile ads SDK's MobileAds; there is no ad service here, so it only keeps the app id. */
public final class MobileAds {

    private static String applicationId;

    private MobileAds() {}

    public static void initialize(Context context, String applicationId) {
        MobileAds.applicationId = applicationId;
    }
}
