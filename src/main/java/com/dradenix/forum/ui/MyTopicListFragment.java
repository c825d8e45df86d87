/*
 * Loads the topic list for the first tab of MyTopicListActivity, for either the signed-in user or
 * another user. It fills the paging parameters and sends them through GetMyTopicRequest. The base
 * list fragment decides when fillRequestParams and requestTopicList are called. This class only
 * supplies the request shape and, on load-more, switches the footer to its loading state.
 */
package com.dradenix.forum.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.forum.R;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.GetMyTopicRequest;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.log.MJLogger;

import java.util.HashMap;

public class MyTopicListFragment extends BaseTopicListFragment {
    private String userId;

    @Override
    protected void requestTopicList(HashMap<String, String> params, MJHttpCallback callback) {
        GetMyTopicRequest requst = new GetMyTopicRequest(params);
        requst.execute(callback);
    }

    @Override
    protected void fillRequestParams(boolean isRefresh, HashMap<String, String> params) {
        try {
            // For another user's list, the request sends the sns id given to the fragment, plus
            // user_id when it is known; otherwise it sends the signed-in user's own sns id.
            if (isOtherTopic) {
                params.put(MyTopicListActivity.SNS_ID, snsId);
                if (!TextUtils.isEmpty(userId)) {
                    params.put("user_id", userId);
                }
            } else {
                params.put(MyTopicListActivity.SNS_ID, ForumUtil.getSnsId());
            }
            params.put("page_length", String.valueOf(pageLength));
            params.put("type", "1");
            if (isRefresh) {
                // A refresh sends an empty cursor and page_past 0 so the server starts from the
                // first page; load-more sends the saved cursor with page_past 1 and counts the
                // extra load.
                params.put("page_cursor", "");
                params.put("page_past", "0");
            } else {
                loadingInfoText.setText(R.string.forum_loading_more);
                loadingProgress.setVisibility(View.VISIBLE);
                params.put("page_cursor", pageCursor);
                params.put("page_past", "1");
                loadMoreCount++;
            }
        } catch (Exception e) {
            MJLogger.e("MyTopicListFragment", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabId = 4L;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        adapter.setShowFace(false);
        MyTopicListActivity activity = (MyTopicListActivity) getActivity();
        // userId is read from the hosting activity after the base view is built; the cast requires
        // this fragment to be hosted by MyTopicListActivity.
        userId = activity.mUserId;
        return view;
    }
}
