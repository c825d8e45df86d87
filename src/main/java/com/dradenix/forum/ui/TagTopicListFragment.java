/*
 * Topic list for a single tag built on BaseTopicListFragment. It takes the tag id from the hosting
 * activity before the base class builds the view, and treats a topic as expired when its
 * create_time is earlier than cutoffTime.
 */
package com.dradenix.forum.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.http.mqn.entity.TopicList;
import com.dradenix.tool.log.MJLogger;

public class TagTopicListFragment extends BaseTopicListFragment
{
	@Override
	protected boolean isTopicExpired(TopicList.Topic topic){
		return topic.create_time < cutoffTime;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Activity act = getActivity();
		if (null != act)
		{
			// The cast requires the host to be SingleTagTopicListActivity; with no activity
			// attached, tagId keeps its previous value.
			tagId = ((SingleTagTopicListActivity)act).mTagId;
			MJLogger.debug("lijf", "onCreateView: " + tagId);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
