/*
 * Runs the city search tab. search(key) clears the adapter, shows a loading or no-network status,
 * and sends one city search request whose result fills the adapter or shows the empty or error
 * view. The inherited hasSearched flag allows only one request in flight, and pendingSearch makes
 * the callbacks drop results that arrive while it is set. Tapping a row opens NearLiveActivity for
 * that city and saves the city's local name as a search key. Destroying the fragment cancels the
 * latest request.
 */
package com.dradenix.newliveview.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradenix.http.ugc.SearchCityNewRequest;
import com.dradenix.http.ugc.bean.CitySearchResultData;
import com.dradenix.http.ugc.bean.SearchCityResp;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.newliveview.category.NearLiveActivity;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.RequestBuilder;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;

public class SearchCityLiveFragment extends BaseSearchFragment
{
    private SearchCityLiveAdapter adapter;
    /**
     * Latest request, kept only so onDestroy can cancel it.
     */
    private SearchCityNewRequest request;

    @Override
    protected void onFirstShow() {

    }

    @Override
    protected void initAdapter() {
        // The listener is set here, before the RecyclerView creates holders, because each holder
        // copies it in its constructor.
        adapter = new SearchCityLiveAdapter(getActivity());
        adapter.setItemClickListener(itemClickListener);
    }

    @Override
    public AbsRecyclerAdapter createAdapter() {
        return adapter;
    }

    @Override
    protected void loadInitialData() {
        // Idle prompt shown before any search has run.
        if (statusLayout != null) {
            statusLayout.showStatusView(R.drawable.view_icon_empty_no_city, DeviceTool.getString(R.string.search_city_live), "");
        }
    }

    @Override
    void search(String key) {
        // The key is stored even when the call returns early because a request is still in flight.
        this.searchKey=key;
        if (hasSearched) {
            return;
        }
        if (statusLayout == null) {
            return;
        }
        hasSearched = true;
        if (adapter != null) {
            adapter.clearCities();
        }
        // The request is still sent when offline, so its callback later replaces this error view.
        if (!DeviceTool.isNetworkAvailable()) {
            statusLayout.showErrorView(R.string.no_network);
        } else {
            statusLayout.showLoadingView();
        }

        request = new SearchCityNewRequest(key);
        RequestBuilder.Builder builder = new RequestBuilder.Builder();
        builder.connectTimeout(1);
        builder.readTimeout(1);
        RequestBuilder build = builder.build();
        request.setBuilder(build);
        request.enqueue(new MJHttpCallback<SearchCityResp>(){

            @Override
            public void onSuccess(SearchCityResp value) {
                // The flag is cleared before the pendingSearch check, so the next search can run
                // even when this result is dropped.
                hasSearched = false;
                if (pendingSearch) {
                    return ;
                }
                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SEARCH_CLICK);
                // A non-empty city list shows content; a null reply, missing list or empty list
                // falls through to showEmptyView.
                if (value != null && value.city_list != null && value.city_list.size() > 0) {
                    statusLayout.showContentView();
                    if (adapter != null) {
                        // Uses the key captured for this request, so highlighting matches the
                        // query that produced these rows.
                        adapter.addCities(value.city_list, key);
                    }
                    return;
                }
                showEmptyView();
            }

            @Override
            protected void onFailed(MJException e) {
                hasSearched = false;
                if (pendingSearch) {
                    return ;
                }
                showErrorView();
            }
        });

    }


    public void clearAdapter() {
        if (adapter != null) {
            adapter.clearCities();
        }
    }


    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the CitySearchResultData set in the adapter's onBindViewHolder.
            CitySearchResultData item = (CitySearchResultData)v.getTag();
            Bundle bundle = new Bundle();
            bundle.putInt("key_city_id", item.id);
            bundle.putString("key_city_name", item.localName);
            Intent intent = new Intent(getActivity() ,NearLiveActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_SEARCH_CITY);
            saveSearchKey(item.localName);

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recent request is held, so only that one is cancelled.
        if (request != null) {
            request.cancel();
        }
    }
}
