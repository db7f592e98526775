package com.elvalio.itelmobiledialer.util;

import android.support.v4.widget.CursorAdapter;
import android.widget.AbsListView;

/**
 * Scroll listener of the IMS lists. Their adapters ask for the next page while binding rows, so
 * scrolling needs no work of its own.
 */
public final class ListScrollListener implements AbsListView.OnScrollListener {

    /**
     * The adapter is accepted but not kept.
     */
    public ListScrollListener(CursorAdapter adapter) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
