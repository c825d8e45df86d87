/*
 * Binds message rows for a ListView from a list it shares with its owner, reusing row views
 * through a MsgDetailHolder stored as each view's tag. For each row it sets the separators, the
 * creation time as a relative or dated label, a thumbnail that opens picture details, and an
 * avatar that opens the sender's user center. After this shared binding it calls
 * OnInitAdapterDataListener.onItemBound so the owner can fill in or override the type-specific
 * parts of the row. The time helpers work on millisecond timestamps and compare calendar days by
 * formatting them as yyyy-MM-dd strings.
 */
package com.dradenix.user.message.old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.ugc.bean.MsgInfo;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MsgDetailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MsgInfo> msgList;
    private OnInitAdapterDataListener listener;


    /**
     * Formats a millisecond timestamp as month, day and time. The year with its localized suffix
     * is prepended only when the creation year is greater than the current year.
     */
    private String formatAbsoluteTime(long createTime) {
        Date d = new Date(createTime);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(d);
        String format = DateFormatTool.formatDate(cal.getTime(),"M月d日 HH:mm");
        String createYear = DateFormatTool.formatDate(cal.getTime(),"yyyy");
        String nowYear =  DateFormatTool.formatDate(new Date(),"yyyy");
        if (!TextUtils.isEmpty(nowYear) && !TextUtils.isEmpty(createYear) && Integer.parseInt(nowYear) < Integer.parseInt(createYear)) {
            format = createYear + DeviceTool.getString(R.string.year) + format;
        }
        return format;
    }

    private String formatRelativeTime(long createTime) {
        String format;
        // Yesterday and today get the short recent form; any other day falls back to the absolute
        // date.
        if (isYesterday(createTime)||isToday(createTime)){
            format = formatRecentTime(createTime);
        } else {
            format = formatAbsoluteTime(createTime);
        }
        return format;
    }

    /**
     * Compares formatted local dates, so any two timestamps on the same calendar day match
     * regardless of time of day.
     */
    private boolean isToday(long timeStamp) {
        String now = DateFormatTool.formatDate(new Date(),"yyyy-MM-dd");
        String today = DateFormatTool.formatDate(new Date(timeStamp),"yyyy-MM-dd");
        return now.equals(today);
    }

    private boolean isYesterday(long timeStamp) {
        // Subtracting one calendar day from now before formatting handles month and year
        // boundaries; on March 1, for example, this yields the last day of February.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        String yesterday = DateFormatTool.formatDate(cal.getTime(), "yyyy-MM-dd");
        String createDate = DateFormatTool.formatDate(new Date(timeStamp), "yyyy-MM-dd");
        return yesterday.equals(createDate);
    }

    private String formatRecentTime(long createTime) {

        Date date = new Date();
        long nowSecond = date.getTime();
        long createSecond = createTime;

        // Timestamps are in milliseconds, so dividing the difference by 1000 gives seconds.
        long createTillNow = (nowSecond - createSecond) / 1000;

        long second, minute, hour, now;
        // Splits the elapsed seconds into whole days, then hours and minutes of the remainder. For
        // 12300 s (3 h 25 min ago): now = 0, second = 12300, hour = 3, minute = (12300 - 10800) /
        // 60 = 25.
        now = createTillNow / (24 * 60 * 60);
        second = (createTillNow - (now * (24 * 60 * 60)));
        hour = second / (60 * 60);
        minute = (second - hour * (60 * 60)) / 60;
        String yesterday;
        // A timestamp from yesterday gets the yesterday label plus HH:mm. One from today, with the
        // example values above, takes the hour branch and shows the today label plus HH:mm.
        if (!MsgDetailAdapter.this.isToday(createTime)) {
            yesterday = DeviceTool.getString(R.string.yesterday) + DateFormatTool.formatDate(new Date(createTime), "HH:mm");
        } else if (hour >= 0) {
            yesterday = DeviceTool.getString(R.string.today) + DateFormatTool.formatDate(new Date(createTime), "HH:mm");
        } else if (minute >= 0) {
            yesterday = minute + DeviceTool.getString(R.string.short_minute_ago_msg);
        } else {
            yesterday = DeviceTool.getString(R.string.ago_publish_just);
        }
        return yesterday;
    }


    /**
     * The inflater comes from the given context. The list is kept by reference, so changes the
     * owner makes appear after notifyDataSetChanged.
     */
    public MsgDetailAdapter(Context context, List<MsgInfo> msgList, OnInitAdapterDataListener listener) {
        new GregorianCalendar();
        this.context = context;
        this.msgList = msgList;
        this.listener = listener;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return msgList == null ? 0 : msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgList == null ? null : msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgDetailHolder holder = null;
        // A new row is inflated and its views are looked up once into a holder; recycled rows
        // reuse the holder from the tag.
        if (convertView == null) {
            holder = new MsgDetailHolder();
            convertView = inflater.inflate(R.layout.msg_detail_list_item, null);
            holder.bottomLineLeftView = convertView.findViewById(R.id.iv_bottom_line_left);
            holder.bottomLineView = convertView.findViewById(R.id.iv_bottom_line);
            holder.topMarginLayout = convertView.findViewById(R.id.rl_margin_top);
            holder.pictureView = convertView.findViewById(R.id.iv_mo_msg_picture);
            holder.nameView = convertView.findViewById(R.id.tv_mo_msg_name);
            holder.timeView = convertView.findViewById(R.id.tv_mo_msg_time);
            holder.contentView = convertView.findViewById(R.id.tv_mo_msg_content);
            TextView tvNutName = convertView.findViewById(R.id.tv_mo_msg_nut_home_pager);
            holder.headerLogoView = convertView.findViewById(R.id.riv_msg_header_logo);
            LinearLayout rlPicture = convertView.findViewById(R.id.rl_mo_msg_picture);
            holder.forumNameView = convertView.findViewById(R.id.tv_forum_cetorie_name);
            convertView.setTag(holder);
        } else {
            holder = (MsgDetailHolder) convertView.getTag();
            // Resets a recycled row's avatar so the previous row's picture does not linger while
            // the new one loads.
            holder.headerLogoView.setImageResource(R.drawable.default_user_face_male);
        }
        // With no data to read, the row is returned unbound.
        if (this.msgList == null || this.msgList.isEmpty()) return convertView;
        final MsgInfo info = this.msgList.get(position);
        // Only the first row shows the top margin, and only the last row shows the full-width
        // bottom line; every other row gets the indented line.
        if (position == 0) {
            holder.topMarginLayout.setVisibility(View.VISIBLE);
        } else {
            holder.topMarginLayout.setVisibility(View.GONE);
        }
        if (position != this.msgList.size() - 1) {
            holder.bottomLineView.setVisibility(View.GONE);
            holder.bottomLineLeftView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLineView.setVisibility(View.VISIBLE);
            holder.bottomLineLeftView.setVisibility(View.GONE);
        }
        if (info != null) {
            holder.pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing or non-numeric pic_id leaves the id at 0 instead of failing the
                    // click.
                    long gifId = 0;
                    try {
                        gifId = Long.parseLong(info.pic_id);
                    } catch (NumberFormatException e) {
                    }
                    // Opens picture details with the parsed id and an empty URL. The transition
                    // override that follows requires the adapter's context to be an Activity.
                    Intent intent = new Intent(MsgDetailAdapter.this.context, PictureDetailActivity.class);
                    intent.putExtra("extra_data_picture_id", gifId);
                    intent.putExtra("extra_data_picture_url", "");
                    MsgDetailAdapter.this.context.startActivity(intent);
                    ((Activity) MsgDetailAdapter.this.context).overridePendingTransition(com.dradenix.base.R.anim.activity_open_right_in,
                            com.dradenix.base.R.anim.activity_open_right_out);
                }
            });
            holder.headerLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountProvider.getInstance().startUserCenterFromString(context, info.from_sns_id);
                }
            });
            long createTime = info.create_time;
            // A zero create_time is treated as unknown and clears the text, so a recycled row does
            // not keep its old time.
            if (createTime != 0L) {
                holder.timeView.setText(formatRelativeTime(createTime));
            } else
                holder.timeView.setText("");

            // Rows without a pic_path hide the picture view. Otherwise the URL is stored as the
            // view's tag, and the placeholder shows while Picasso loads the thumbnail.
            if (!TextUtils.isEmpty(info.pic_path)) {
                holder.pictureView.setTag("http://cdn.photos.example/images/pthumb/" + info.pic_path);
                holder.pictureView.setVisibility(View.VISIBLE);
                RequestCreator creator = Picasso.with(MsgDetailAdapter.this.context).load("http://cdn.photos.example/images/pthumb/" + info.pic_path);
                creator.placeholder(R.drawable.personal_unload);
                creator.into(holder.pictureView);
            } else {
                holder.pictureView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(info.from_face)) {
                RequestCreator creator = Picasso.with(MsgDetailAdapter.this.context).load(info.from_face);
                creator.placeholder(R.drawable.default_user_face_male);
                creator.into(holder.headerLogoView);
            } else {
                holder.headerLogoView.setImageResource(R.drawable.default_user_face_male);
            }

            // Runs after the shared binding so the listener can override any of it, such as hiding
            // the picture for feed messages.
            if (this.listener != null) {
                this.listener.onItemBound(holder, position, info);
            }
        }
        return convertView;
    }

    /**
     * Lets the owner bind the type-specific fields of a row, such as the name and content text,
     * which getView leaves untouched.
     */
    public interface OnInitAdapterDataListener {
        void onItemBound(MsgDetailHolder holder, int position, MsgInfo info);
    }
}
