/*
 * Binds a TopicList.Topic to a row that shows its name, an optional '#'-prefixed tag and a
 * relative creation time, and opens the topic screen when the row is tapped. The cell is its own
 * click listener, so the Activity it holds is used both to build the target component and to start
 * it.
 */
package com.dradenix.user.homepage.cell;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradenix.http.mqn.entity.TopicList;
import com.dradenix.mjweather.ipc.utils.DateUtils;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.user.R;

public class UserTopicCell extends BaseCell<TopicList.Topic> implements View.OnClickListener {

    /**
     * Used to resolve the component and to call startActivity, so it must be non-null when the row
     * is clicked.
     */
    private Activity activity;

    public UserTopicCell(TopicList.Topic data, Activity activity) {
        super(data);
        this.activity = activity;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_topic, parent, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int position) {
        ((TextView) holder.getView(R.id.topic_title)).setText(data.name);
        TextView tvType = (TextView) holder.getView(R.id.tv_tag);
        if (TextUtils.isEmpty(data.tag_name)) {
            // Cleared explicitly because a reused holder would otherwise keep the previous topic's
            // tag.
            tvType.setText("");
        } else {
            tvType.setText("#" + data.tag_name);
        }
        ((TextView) holder.getView(R.id.create_time)).setText(DateUtils.formatTimeAgo(data.create_time));
        holder.getView(R.id.ll_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_root) {
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_HOMEPAGE_POST_CLICK);
            // The target is named by a class string, so this module needs no compile-time
            // reference to it; a wrong name only fails when startActivity runs.
            ComponentName componentName = new ComponentName(activity, "com.dradenix.forum.ui.TopicActivity");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // Besides the topic id, any pending input text, mention list and image list are passed
            // along.
            intent.putExtra("topic_id", data.id);
            intent.putExtra("input_content", data.mInput);
            intent.putExtra("input_at_info_list", data.mAtInfoList);
            intent.putExtra("input_image_list", data.mImageList);
            activity.startActivity(intent);
        }
    }

}
