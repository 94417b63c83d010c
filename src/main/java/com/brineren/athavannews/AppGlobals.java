package com.brineren.athavannews;

import com.brineren.athavannews.model.Article;

public class AppGlobals {
    /** The exclusive (breaking) post, or null when there is none. */
    public static Article config;
    /** Index of the main tab selected last. */
    public static int launchCount;
}
