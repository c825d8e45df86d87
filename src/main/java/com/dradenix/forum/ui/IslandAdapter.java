/*
 * Binds forum topics to a two-column grid, where each cell shows the topic's name, a join count
 * formatted from a string resource, and an icon loaded by path with a shared placeholder. The
 * constructor computes the cell's side length once. That size is applied to the square and cover
 * views only when a cell is first inflated, and recycled cells keep it through the ViewHolder
 * stored as the view's tag.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.base.WrapAdapter;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.entity.AllTopic;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;

public class IslandAdapter extends WrapAdapter<AllTopic.SingleTopic> {
    /**
     * Side length in pixels of each square cell; for a 1080-pixel portrait width at density 3.0
     * this is (1080 - 90) / 2 = 495.
     */
    private int itemWidth = 0;
    private ColorDrawable placeholderDrawable;

    public IslandAdapter(Context context, ArrayList<AllTopic.SingleTopic> items) {
        super(context, items);
        // two square items per row, minus the horizontal margins
        itemWidth = (int) ((DeviceTool.getPortraitWidth() - DeviceTool.getScreenDensity() * 30.0F) / 2.0F);
    }


    /**
     * Created on first use and then returned for every row, so all icon loads share one drawable
     * instance.
     */
    public Drawable getPlaceholder() {
        if (placeholderDrawable == null) {
            placeholderDrawable = new ColorDrawable(0xfff0f0f0);
        }
        return placeholderDrawable;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_island_gridview, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_topic_icon);
            viewHolder.squareLayout = (LinearLayout) convertView.findViewById(R.id.ll_topic_square);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_topic_title);
            viewHolder.peopleNumView = (TextView) convertView.findViewById(R.id.tv_people_num);
            viewHolder.cornerCoverView = (ImageView) convertView.findViewById(R.id.iv_corner_cover);

            // These casts require both views to sit directly inside a FrameLayout in
            // item_island_gridview.
            FrameLayout.LayoutParams squareParams = (FrameLayout.LayoutParams) viewHolder.squareLayout.getLayoutParams();
            FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) viewHolder.cornerCoverView.getLayoutParams();

            squareParams.width = itemWidth;
            squareParams.height = itemWidth;

            coverParams.width = itemWidth;
            coverParams.height = itemWidth;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only text and icon are rebound per position; the sizes set during inflation persist
        // across recycling.
        AllTopic.SingleTopic topic = items.get(position);

        viewHolder.titleView.setText(topic.name);
        viewHolder.peopleNumView.setText(context.getString(R.string.island_join_num, topic.count));

        ForumUtil.loadImageWithDrawable(viewHolder.iconView, topic.path, getPlaceholder());
        return convertView;
    }

    public static class ViewHolder {
        public LinearLayout squareLayout;
        public ImageView iconView;
        public TextView titleView;
        public TextView peopleNumView;
        public ImageView cornerCoverView;
    }
}
