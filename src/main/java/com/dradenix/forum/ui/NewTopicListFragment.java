/*
 * Shows the newest-topics list as tab 2 through the shared base list fragment, and swaps in a
 * city-specific adapter when a TopicListActivity showing city topics hosts it.
 */
package com.dradenix.forum.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.http.mqn.entity.TopicList;

public class NewTopicListFragment extends BaseTopicListFragment {
    @Override
    protected TopicListAdapter createAdapter() {
        if (getActivity() instanceof TopicListActivity
                && ((TopicListActivity) getActivity()).mIsCityTopic) {
            return new TopicListAdapter(topicList, hotTopicList, getActivity());
        }
        return super.createAdapter();
    }

    @Override
    protected boolean isTopicExpired(TopicList.Topic topic) {
        // A topic counts as expired only when it was created strictly before cutoffTime; one
        // created exactly at the cutoff is kept.
        return topic.create_time < cutoffTime;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabId = 2L;
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
