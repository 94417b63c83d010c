package com.google.android.gms.ads;

/** Stand-in for the mobile ads SDK's AdSize. */
public final class AdSize {

    /** Full width, height by screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {}
}
