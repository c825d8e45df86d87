/*
 * Lists the user's favorited forum topics, reusing BaseTopicListFragment's paging and list
 * display. The overrides supply each page's query parameters, send it as a GetFavorRequest, and
 * show rows through MyCollectTopicListAdapter with author faces hidden.
 */
package com.dradenix.mjweather.me.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.forum.ui.BaseTopicListFragment;
import com.dradenix.forum.ui.TopicListAdapter;
import com.dradenix.http.mqn.GetFavorRequest;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.adapter.MyCollectTopicListAdapter;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.log.MJLogger;

import java.util.HashMap;

public class MyFavListFragment extends BaseTopicListFragment {
    private static final String TAG = "MyFavListFragment";

    @Override
    protected void requestTopicList(HashMap<String, String> param, MJHttpCallback cb) {
        GetFavorRequest request = new GetFavorRequest(param);
        request.execute(cb);
    }

    @Override
    protected TopicListAdapter createAdapter() {
        return new MyCollectTopicListAdapter(topicList, getActivity());
    }

    @Override
    protected void fillRequestParams(boolean refresh, HashMap<String, String> param) {
        try {
            // A refresh sends an empty cursor with page_past 0 to fetch the first page. Loading
            // more sends the saved pageCursor with page_past 1, shows the loading footer and
            // counts the extra load.
            param.put("page_length", String.valueOf(pageLength));
            param.put("type", "" + 1);
            if (refresh) {
                param.put("page_cursor", "");
                param.put("page_past", "0");
            } else {
                loadingInfoText.setText(R.string.forum_loading_more);
                loadingProgress.setVisibility(View.VISIBLE);
                param.put("page_cursor", pageCursor);
                param.put("page_past", "1");
                loadMoreCount++;
            }
        } catch (Exception e) {
            // A failure while filling is only logged, so the request can still go out with only
            // some of its parameters.
            MJLogger.e(TAG, e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before super.onCreateView runs, so these values are already in place during the
        // base creation.
        sourceFragmentName = TAG;
        tabId = 6L;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Rows in this favorites list hide the author face.
        adapter.setShowFace(false);
        return view;
    }
}
