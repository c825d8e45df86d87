/*
 * Switches the detail screen between the loading, error, no-network, empty and list states. The
 * presenter calls it through the MJPresenter callback interface. The status layout handles the
 * loading and error states. showDetails also chooses between the empty layout and a RecyclerView
 * with a fresh adapter.
 */
package com.dradenix.mjweather.weathercorrect.ui.detail;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJPresenter;
import com.dradenix.http.sfc.entity.WeatherCorrectDetailResp;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

import java.util.List;

public class WeatherCorrectDetailView implements MJPresenter.ICallback {
    private MJMultipleStatusLayout statusLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;


    public WeatherCorrectDetailView(MJMultipleStatusLayout statusLayout, RecyclerView recyclerView, RelativeLayout emptyLayout) {
        this.statusLayout = statusLayout;
        this.recyclerView = recyclerView;
        this.emptyLayout = emptyLayout;
    }

    /**
     * A display event is logged every time data arrives, even when the list is empty. The status
     * layout always moves to its content view first, so the empty layout or the list can be seen.
     */
    public void showDetails(List<WeatherCorrectDetailResp.CorrectDetail> details) {
        EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_DETAIL_SHOW);
        statusLayout.showContentView();
        if (details == null || details.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        // Each successful load replaces the adapter instead of updating the old one, so the rows
        // are fully rebuilt.
        DetailAdapter detailAdapter = new DetailAdapter(details);
        recyclerView.setAdapter(detailAdapter);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Reached only from loadData when the network check fails, before any request is made.
     */
    public void showNetworkError() {
        statusLayout.showNoNetwork();
    }


    /**
     * Reached when the request fails, and it shows the status layout's error state, which has the
     * retry button.
     */
    public void showError() {
        statusLayout.showError();
    }

    public void showLoading() {
        statusLayout.showLoadingView();
    }
}
