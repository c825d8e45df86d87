/*
 * A topic list fragment for tab 3 that treats topics created before cutoffTime as expired. Inside
 * a city-topic TopicListActivity, it builds an adapter that also takes the hot topic list.
 */
package com.dradenix.forum.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.http.mqn.entity.TopicList;

public class EssenceTopicListFragment extends BaseTopicListFragment {

    @Override
    protected TopicListAdapter createAdapter() {
        if (getActivity() instanceof TopicListActivity) {
            if (((TopicListActivity) getActivity()).mIsCityTopic) {
                return new TopicListAdapter(topicList, hotTopicList, getActivity());
            }

        }

        return super.createAdapter();

    }

    @Override
    protected boolean isTopicExpired(TopicList.Topic topic) {
        // A topic created exactly at cutoffTime is not expired.
        return topic.create_time < cutoffTime;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before calling super, so tabId is already 3 while the base class creates its
        // view.
        tabId = 3L;
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
