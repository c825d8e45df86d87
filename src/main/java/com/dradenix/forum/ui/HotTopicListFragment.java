/*
 * Topic list tab 4: a topic counts as expired when created before cutoffTime. If the host is a
 * TopicListActivity showing a city topic, the adapter also receives hotTopicList.
 */
package com.dradenix.forum.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.http.mqn.entity.TopicList;

public class HotTopicListFragment extends BaseTopicListFragment {

    @Override
    protected TopicListAdapter createAdapter() {
        if(getActivity() instanceof TopicListActivity && ((TopicListActivity)getActivity()).mIsCityTopic) {
            return new TopicListAdapter(topicList,hotTopicList, getActivity());
        }else {
            return super.createAdapter();
        }
    }

	@Override
	protected boolean isTopicExpired(TopicList.Topic topic) {
		return topic.create_time < cutoffTime;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Set before calling super so it is in place during the base class's view creation.
		tabId = 4;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
