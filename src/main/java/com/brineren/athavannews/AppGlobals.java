package com.brineren.athavannews;

import com.brineren.athavannews.model.Article;

/**
 * Plain static fields shared by every screen; they reset when the process restarts.
 */
public class AppGlobals {
    /** The exclusive (breaking) post, or null when there is none. */
    public static Article exclusivePost;
    /** Index of the main tab selected last. */
    public static int selectedTabIndex;
}
