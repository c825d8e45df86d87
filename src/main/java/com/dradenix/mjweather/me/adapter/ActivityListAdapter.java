/*
 * Fills each row of an activity list from an ActivityEntity: title, description, a tag background,
 * a type badge, an end-time or finished text, an attendee count and an optional banner image.
 * getView reuses row views through a ViewHolder kept in the view's tag, then calls four private
 * helpers. Those helpers turn the entity's raw string and long fields into drawable, color and
 * string resources or display text.
 */
package com.dradenix.mjweather.me.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.dradenix.base.MJBaseAdapter;
import com.dradenix.http.sci.ActivityResultEntity;
import com.dradenix.mjweather.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ActivityListAdapter extends MJBaseAdapter<ActivityResultEntity.ActivityEntity> {

    /**
     * Holds the badge drawable, text color and label string chosen together for one type id.
     */
    class ActivityType {
        public @DrawableRes
        int drawableRes;
        public @ColorRes
        int colorRes;
        public int textRes;

        public ActivityType(@DrawableRes int drawableRes, @ColorRes int colorRes, int textRes) {
            this.drawableRes = drawableRes;
            this.colorRes = colorRes;
            this.textRes = textRes;
        }
    }

    /**
     * Looks up the row's child views once so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView titleView;
        TextView tagView;
        TextView typeView;
        ImageView imageView;
        TextView descView;
        TextView timeView;
        TextView attendNumView;

        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_activity_title);
            tagView = (TextView) view.findViewById(R.id.tv_activity_tag);
            typeView = (TextView) view.findViewById(R.id.tv_activity_type);
            imageView = (ImageView) view.findViewById(R.id.iv_activity_image);
            descView = (TextView) view.findViewById(R.id.tv_activity_description);
            timeView = (TextView) view.findViewById(R.id.tv_activity_time);
            attendNumView = (TextView) view.findViewById(R.id.tv_activity_attend_num);
        }
    }

    public ActivityListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder is stored as the tag; otherwise the stored holder is read back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_activity_center, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ActivityResultEntity.ActivityEntity entity = getItem(position);

        holder.titleView.setText(entity.title);
        holder.descView.setText(entity.desc);
        holder.tagView.setBackgroundResource(getTagDrawable(entity.activityTab));
        // A new ActivityType is built on every bind, and the badge text, color and background all
        // come from it.
        ActivityType type = getActivityType(entity.periodicalsTypeId);
        holder.typeView.setText(mContext.getString(type.textRes));
        holder.typeView.setTextColor(ContextCompat.getColor(mContext, type.colorRes));
        holder.typeView.setBackgroundResource(type.drawableRes);
        // When isEnd is 0 the finished string is shown; any other value shows the remaining time
        // through formatEndTime.
        holder.timeView.setText(entity.isEnd == 0 ? mContext.getString(R.string.activity_has_finish) :
                String.format(mContext.getString(R.string.activity_end_time), formatEndTime(entity.endTime)));
        holder.attendNumView.setText(formatAttendNum(entity.attendNum));
        String imageUrl = entity.bannerUrl;
        // An empty or null bannerUrl hides the image with GONE, so the row collapses instead of
        // keeping blank space.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The image gets a color placeholder, is scaled to the view's size with fit, and is
            // cropped centered.
            final RequestCreator requestCreator = Picasso.with(mContext).load(imageUrl);
            requestCreator.placeholder(R.color.acitvity_center_placeholer);
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.into(holder.imageView);
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * tab must be non-null, since a switch on a null String throws NullPointerException; "0" gives
     * a transparent color and any value other than "0" or "1" gives the new-tag drawable.
     */
    private int getTagDrawable(String tab) {
        switch (tab) {
            case "0":
                return R.color.transparent;
            case "1":
                return R.drawable.activity_center_tag_hot;
            default:
                return R.drawable.activity_center_tag_new;
        }
    }

    private ActivityType getActivityType(String typeId) {
        int i;
        try {
            // Text that isn't an integer becomes -1, which falls to the default case.
            i = Integer.parseInt(typeId);
        } catch (NumberFormatException e) {
            i = -1;
        }
        switch (i) {
            case 101:
                return new ActivityType(R.drawable.activity_center_item_type_shijing, R.color.activity_center_item_type_shijin, R.string.activity_type_shijing);
            case 102:
                return new ActivityType(R.drawable.activity_center_item_type_moji, R.color.red_leaves_span_text_color, R.string.activity_type_moji);
            case 103:
                return new ActivityType(R.drawable.activity_center_item_type_moquan, R.color.activity_center_item_type_moquan, R.string.activity_type_moquan);
            case 104:
                return new ActivityType(R.drawable.activity_center_item_type_feed, R.color.activity_center_item_type_feed, R.string.activity_type_feed);
            case 105:
                return new ActivityType(R.drawable.activity_center_item_type_jifen, R.color.activity_center_item_type_jifen_tran, R.string.acitvity_type_jifen);
            // The default uses the same resources as case 104.
            default:
                return new ActivityType(R.drawable.activity_center_item_type_feed, R.color.activity_center_item_type_feed, R.string.activity_type_feed);

        }
    }

    private String formatEndTime(long endTime) {
        // Hours left, truncated by integer division; for example 50 hours ahead gives 50, which is
        // at least 24, so days = 2 and the result is "2" plus the day string.
        int duration = (int) ((endTime - System.currentTimeMillis()) / 3600000);
        if (duration < 24) {
            return duration + mContext.getString(R.string.hour);
        }
        int days = duration / 24;
        if (days < 30) {
            return days + mContext.getString(R.string.day);
        }
        // Months are days / 30 truncated, so 800 hours gives 33 days and then 1 month.
        return days / 30 + mContext.getString(R.string.voice_month);
    }

    private String formatAttendNum(String attendNum) {
        int num;
        try {
            // A parse failure counts as 0, which yields an empty string.
            num = Integer.parseInt(attendNum);
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (num > 0 && num <= 9999) {
            // For 1 to 9999 the original text is formatted, not the parsed number.
            return String.format(mContext.getString(R.string.activity_attend_num), attendNum);
        } else if (num <= 0) {
            return "";
        } else {
            // Counts above 9999, such as 12000, show the fixed maximum string in place of the
            // number.
            return String.format(mContext.getString(R.string.activity_attend_num), mContext.getString(R.string.activity_attend_num_max));
        }
    }
}
