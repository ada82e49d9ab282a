/*
 * Calls onLoadMore with an increasing page number when a RecyclerView scrolls near the end of its
 * list, and allows no further load until the item count grows.
 */
package com.evtano.meilleurescitations.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessScrollListener.class.getSimpleName();
    int firstVisible;
    int visibleCount, totalItems;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int visibleThreshold = 20;
    private int currentPage = 1;
    private LinearLayoutManager layoutManager;


    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        visibleCount = view.getChildCount();
        totalItems = layoutManager.getItemCount();
        firstVisible = layoutManager.findFirstVisibleItemPosition();

        if (loading) {
            if (totalItems > previousTotalItemCount) {
                loading = false;
                previousTotalItemCount = totalItems;
            }
        }

        // Example: with 50 items, 10 visible and the first visible at 20, 50 - 10 = 40 is not
        // above 20 + 20, so page 2 is requested.
        if (!loading && totalItems - visibleCount
            <= (firstVisible + visibleThreshold)) {
            // End has been reached

            currentPage++;

            onLoadMore(currentPage);

            // This is cleared only when the item count rises, so a load that adds no items blocks
            // every later call.
            loading = true;
        }
    }


    public abstract void onLoadMore(int page);

}
