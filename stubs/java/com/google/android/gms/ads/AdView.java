package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the mobile ads SDK's AdView: a plain view that shows nothing, as there is no ad service here.
 * Like the real one, its unit id cannot be changed once set.
 */
public class AdView extends View {

    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null && !this.adUnitId.equals(adUnitId)) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        this.adUnitId = adUnitId;
    }

    /**
     * Ignored; the SDK throws on setting it twice.
     */
    public void setAdSize(AdSize adSize) {
    }

    /** No ad service here: nothing is loaded or shown. */
    public void loadAd(AdRequest request) {
    }
}
