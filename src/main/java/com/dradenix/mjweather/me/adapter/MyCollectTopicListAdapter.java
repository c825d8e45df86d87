/*
 * Topic list adapter for collected topics whose favRed indicator follows each topic's is_renew
 * flag.
 */
package com.dradenix.mjweather.me.adapter;

import android.content.Context;
import android.view.View;

import com.dradenix.forum.ui.TopicListAdapter;
import com.dradenix.http.mqn.entity.TopicList;

import java.util.List;

public class MyCollectTopicListAdapter extends TopicListAdapter {
    public MyCollectTopicListAdapter(List<TopicList.Topic> topics, Context context) {
        super(topics, context);
    }

    @Override
    protected void hideFavRed(TopicListAdapter.ViewHolder viewHolder, TopicList.Topic topic) {
        if (topic.is_renew) {
            viewHolder.favRed.setVisibility(View.VISIBLE);
        } else {
            viewHolder.favRed.setVisibility(View.GONE);
        }
    }
}
