/*
 * Adapts a list of ArticleSummary to the ticker by using the title at each position as that
 * position's headline.
 */
package com.brineren.athavannews.base;

import com.brineren.athavannews.model.ArticleSummary;
import com.brineren.athavannews.ui.view.NewsTickerView;

import java.util.ArrayList;

/**
 * Feeds post titles to a NewsTickerView.
 */
public class NewsTickerAdapter extends NewsTickerView.TickerAdapter<ArticleSummary> {
    /**
     * The same list is passed to super and kept here, so getHeadline and getItem index the list
     * the ticker counts.
     */
    private final ArrayList<ArticleSummary> items;

    public NewsTickerAdapter(ArrayList<ArticleSummary> items) {
        super(items);
        this.items = items;
    }

    @Override
    protected String getHeadline(int position) {
        return items.get(position).title;
    }

    public ArticleSummary getItem(int position) {
        return items.get(position);
    }
}
