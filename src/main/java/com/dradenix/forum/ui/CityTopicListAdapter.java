/*
 * Reuses TopicListAdapter for this list and only overrides copyImgList, so each topic's temp_list
 * refers to its own image_list.
 */
package com.dradenix.forum.ui;

import android.content.Context;

import com.dradenix.http.mqn.entity.TopicList.Topic;

import java.util.List;

/**
 * 同城热门适配器
 */
public class CityTopicListAdapter extends TopicListAdapter {

	public CityTopicListAdapter(List<Topic> datas, List<Topic> hotDatas, Context context) {
		super(datas, hotDatas, context);
	}

	@Override
	protected void copyImgList(Topic topic) {
		topic.temp_list = topic.image_list;
	}
}
