package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Stand-in for the YouTube player API's YouTubeInitializationResult: why a player could not be initialised. */
public enum YouTubeInitializationResult {

    /** No developer key was given. */
    DEVELOPER_KEY_INVALID;

    /** No failure of the stand-in can be mended by the user. */
    public boolean isUserRecoverableError() {
        return false;
    }

    /** A dialog naming the result. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
