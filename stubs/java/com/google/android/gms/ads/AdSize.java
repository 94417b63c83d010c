package com.google.android.gms.ads;

/** Stand-in for the mobile ads SDK's AdSize. */
public final class AdSize {

    /** SMART_BANNER: full width, height by screen. */
    public static final AdSize g = new AdSize();

    private AdSize() {}
}
