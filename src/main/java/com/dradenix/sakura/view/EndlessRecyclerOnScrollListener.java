/*
 * Drives paging for a RecyclerView that uses a linear layout. On every scroll it compares the item
 * counts with the first visible position and calls onLoadMore with the next page number once the
 * list end is in view. A loading flag blocks further calls until the adapter's item count grows
 * past the count recorded at the last load. reset returns the page and the counters to their
 * start.
 */
package com.dradenix.sakura.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    int firstVisiblePosition, visibleItemCount, totalItemCount;

    private int previousTotal = 0;
    private boolean loading = true;
    private int currentPage = 1;

    private LinearLayoutManager layoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void reset() {
        previousTotal = 0;
        loading = true;
        currentPage = 1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        //获取RecyclerView的可见item数
        visibleItemCount = recyclerView.getChildCount();
        //获取RecyclerView所有的item数
        totalItemCount = layoutManager.getItemCount();
        //获取第一个可见item的position
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

        // Loading clears only when the count rises above previousTotal, so a load that adds no
        // items keeps further calls blocked until reset.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        //滑动到最后一项时加载更多。还需要判断当前不处于加载状态
        if (!loading && (totalItemCount - visibleItemCount) <= firstVisiblePosition) {
            // Example: 20 items, 8 visible and first visible 12 gives 20 - 8 = 12 <= 12, so page 2
            // is requested.
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);

}
