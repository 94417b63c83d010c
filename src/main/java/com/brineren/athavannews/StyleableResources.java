package com.brineren.athavannews;

/**
 * Attribute sets of the app's own views, as declared in res/values/attrs.xml.
 */
public final class StyleableResources {

    public static final class Styleable {
        /** Index 0: aspectRatio (height divided by width). */
        public static final int[] CustomPlayerView = R.styleable.CustomPlayerView;
    }
}
