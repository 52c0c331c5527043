/*
 * Asks a subclass for the next page when the last visible row comes within visibleThreshold rows
 * of the end of a list laid out by a LinearLayoutManager. The loading flag blocks further requests
 * until the item count grows, which marks the previous page as arrived.
 */
package com.dorlerel.laguanakmuslim.server.serverutil;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 10;
    private int pageIndex = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int startingPageIndex = 0;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemCount);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // A smaller count means the list was reset, so paging starts over. An empty list keeps
        // loading true until items appear.
        if (totalItemCount < previousTotalItemCount) {
            this.pageIndex = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // The count grew past the last known total, so the requested page has arrived and a new
        // request is allowed.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // With 20 items and last visible position 10, 20 <= 10 + 10 holds, so page 1 is requested.
        // loading then stays true until the count rises.
        if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
            int page = ++pageIndex;
            onLoadMore(page, totalItemCount);
            loading = true;
        }
    }

}
