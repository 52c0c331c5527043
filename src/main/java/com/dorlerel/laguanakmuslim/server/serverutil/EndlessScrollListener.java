package com.dorlerel.laguanakmuslim.server.serverutil;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 10;
    private int previousItemCount = 0;
    private int itemCount = 0;
    private boolean loading = true;
    private int initialCount = 0;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemColunt);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        if (totalItemCount < itemCount) {
            this.previousItemCount = this.initialCount;
            this.itemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        if (loading && (totalItemCount > itemCount)) {
            loading = false;
            itemCount = totalItemCount;
        }

        if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
            int page = ++previousItemCount;
            onLoadMore(page, totalItemCount);
            loading = true;
        }
    }

}
