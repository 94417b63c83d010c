package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

/** Stand-in for ExoPlayer 2.8's Util: the SDK level, the content type of a URI and the user agent. */
public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {}

    /**
     * DASH (.mpd), SmoothStreaming (.ism, .isml, with an optional /Manifest part), HLS (.m3u8) or other; from the
     * extension if one is given, else from the URI's path.
     */
    public static int inferContentType(Uri uri, String overrideExtension) {
        String name = overrideExtension == null || overrideExtension.isEmpty() ? uri.getPath() : "." + overrideExtension;
        if (name == null) {
            return C.TYPE_OTHER;
        }
        name = name.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (name.matches(".*\\.isml?(/manifest(\\(.+\\))?)?")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }

    /** "name/version (Linux;Android release)". */
    public static String getUserAgent(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
