package com.brineren.athavannews.fragment.video;

/**
 * A screen's video fragment gets the first chance at Back.
 */
public interface BackPressHandler {

    /**
     * @return true when the fragment consumed the press (for example to leave fullscreen)
     */
    boolean onBackPressed();
}
