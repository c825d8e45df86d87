/*
 * Supplies the comment variant of BaseTopicListFragment: requests go through GetMyCommentRequest
 * with type "1", while the base class drives paging through requestTopicList and
 * fillRequestParams.
 */
package com.dradenix.forum.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.forum.R;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.GetMyCommentRequest;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.log.MJLogger;

import java.util.HashMap;

public class MyCommentListFragment extends BaseTopicListFragment {
    @Override
    protected void requestTopicList(HashMap<String, String> requestMap, MJHttpCallback callback) {
        new GetMyCommentRequest(requestMap).execute(callback);
    }


    /**
     * Unlike MyCommentFragment, this sends no user_id. Each call with isRefresh false shows the
     * footer's loading state and increments loadMoreCount, so the counter tracks load-more
     * requests.
     */
    @Override
    protected void fillRequestParams(boolean isRefresh, HashMap<String, String> map) {
        try {
            if (isOtherTopic) {
                map.put("sns_id", snsId);
            } else {
                map.put("sns_id", ForumUtil.getSnsId());
            }
            map.put("page_length", String.valueOf(pageLength));
            map.put("type", "1");//评论
            if (isRefresh) {
                map.put("page_cursor", "");
                map.put("page_past", "0");
            } else {
                loadingInfoText.setText(R.string.forum_loading_more);
                loadingProgress.setVisibility(View.VISIBLE);
                map.put("page_cursor", pageCursor);
                map.put("page_past", "1");
                loadMoreCount++;
            }
        } catch (Exception e) {
            MJLogger.e("MyCommentListFragment", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // tabId is set before super.onCreateView, so it already holds 5 when the base class builds
        // the view.
        tabId = 5L;
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
