/*
 * Renders one feed-comment notification in a message detail row. bindViewHolder shows the sender's
 * avatar, a time label, the feed title between fixed prefix and suffix strings, and the comment
 * led by the sender's nickname in blue. formatMsgTime builds the time label: today's and
 * yesterday's times go to formatRelativeTime and other days to formatDateWithYear. isToday and
 * isYesterday decide by comparing yyyy-MM-dd strings. Avatar and row taps both land in onClick,
 * which tells the inherited callback which one was hit.
 */
package com.dradenix.user.message.cell;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.http.message.bean.FeedMsgResp;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.message.BaseMsgCell;
import com.dradenix.user.message.IMsgDetailCallBack;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MsgFeedCell extends BaseMsgCell<FeedMsgResp.FeedMsg> {

    public MsgFeedCell(FeedMsgResp.FeedMsg msg, IMsgDetailCallBack<FeedMsgResp.FeedMsg> back) {
        super(msg, back);
    }

    /**
     * Puts the year in front only when the message's year differs from the current year.
     * Otherwise the result is just month, day and time, for example "3月5日 14:20".
     */
    private String formatDateWithYear(long createTime) {
        Date date = new Date(createTime);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        String mouthAndDay = DateFormatTool.formatDate(gc.getTime(), "M月d日 HH:mm");
        String createTimeStr = DateFormatTool.formatDate(gc.getTime(), "yyyy");
        String currentTimeStr = DateFormatTool.formatDate(new Date(), "yyyy");
        // If either year string is empty, parsing is skipped and only the month-day text is
        // returned.
        if (!TextUtils.isEmpty(currentTimeStr) && !TextUtils.isEmpty(createTimeStr)) {
            int currentTime = Integer.parseInt(currentTimeStr);
            int createTime2 = Integer.parseInt(createTimeStr);
            // Any year other than the current one, past or future, is shown.
            if (currentTime != createTime2) {
                return createTimeStr+ DeviceTool.getStringById(R.string.year)+mouthAndDay;
            }
        }
        return mouthAndDay;
    }

    private String formatMsgTime(long createTime) {

        // Only today and yesterday get relative wording; every other day, including a future one,
        // falls through to the dated form.
        if(isYesterday(createTime)||isToday(createTime))
            return formatRelativeTime(createTime);
        else
            return formatDateWithYear(createTime);

    }

    private boolean isToday(long time) {
        String todayStr = DateFormatTool.formatDate(new Date(), "yyyy-MM-dd");
        String timeStr = DateFormatTool.formatDate(new Date(time), "yyyy-MM-dd");
        return todayStr.equals(timeStr);
    }

    private boolean isYesterday(long time) {
        // Calendar.add crosses month and year ends, so on the first of a month the previous
        // month's last day is the one compared.
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = DateFormatTool.formatDate(tmpCal.getTime(), "yyyy-MM-dd");
        String timeStr = DateFormatTool.formatDate(new Date(time), "yyyy-MM-dd");
        return yesterday.equals(timeStr);
    }

    /**
     * Called only for today or yesterday, so the not-today branch stands for yesterday. Example: a
     * time 90 minutes ago today gives delta_second 5400, delta_day 0, hour 1 and minute 30; the
     * hour is not negative, so the result is the today string plus the time as HH:mm.
     */
    private String formatRelativeTime(long createTime) {

        Date date = new Date();
        long now_longtime = date.getTime();
        long delta_time = now_longtime - createTime;
        String time = "";
        long delta_second = delta_time / 1000;
        long delta_day = delta_second / (60 * 60 * 24);
        long delat_hour = (delta_second - delta_day * (60 * 60 * 24)) / (60 * 60);
        long delat_minute = (delta_second - delta_day * (60 * 60 * 24) - delat_hour * (60 * 60)) / 60;
        if(!isToday(createTime)){
            time = DeviceTool.getStringById(R.string.yesterday) + DateFormatTool.formatDate(new Date(createTime), "HH:mm");
        } else if (delat_hour >= 0) {
            time =DeviceTool.getStringById(R.string.today) + DateFormatTool.formatDate(new Date(createTime), "HH:mm");
        } else if (delat_minute >= 0) {
            time = delat_minute + DeviceTool.getStringById(R.string.short_minute_ago_msg);
        } else {
            time =DeviceTool.getStringById(R.string.ago_publish_just);
        }
        return time;
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_detail_list_item, parent, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int position) {
        RelativeLayout marginTopLayout =holder.findView(R.id.rl_margin_top);
        ImageView msgPicture=holder.findView(R.id.iv_mo_msg_picture);
        TextView msgName=holder.findView(R.id.tv_mo_msg_name);
        TextView msgTime=holder.findView(R.id.tv_mo_msg_time);
        TextView msgContent=holder.findView(R.id.tv_mo_msg_content);
        RoundCornerImageView msgHeader=holder.findView(R.id.riv_msg_header_logo);
        // Only the first row shows the top spacer; the else branch hides it again on recycled
        // holders.
        if (position == 0) {
            marginTopLayout.setVisibility(View.VISIBLE);
        } else {
            marginTopLayout.setVisibility(View.GONE);
        }
        // Feed messages never use the picture slot of this layout.
        msgPicture.setVisibility(View.GONE);
        // A create_time of 0 is treated as missing and leaves the time blank.
        if (data.create_time != 0) {
            msgTime.setText(formatMsgTime(data.create_time));
        } else {
            msgTime.setText("");
        }
        msgHeader.setOnClickListener(this);
        // Picasso shows the male default face while loading; an empty face URL sets that same
        // drawable directly.
        if (!TextUtils.isEmpty(data.from_face)) {
            RequestCreator creator=Picasso.with(holder.getContext()).load(data.from_face);
            creator.placeholder(R.drawable.default_user_face_male);
            creator.into(msgHeader);
        } else {
            msgHeader.setImageResource(R.drawable.default_user_face_male);
        }

        msgContent.setBackgroundResource(R.drawable.reply_background);
        msgContent.setTextColor(DeviceTool.getColorById(R.color.msg_half_alpha_black_text));
        // Padding of 5, 6, 5 and 4 dp (left, top, right, bottom) scaled by screen density; at
        // density 3 the top is 18px.
        msgContent.setPadding((int) (5 * DeviceTool.getDensity()), (int) (6 * DeviceTool.getDensity()), (int) (5 * DeviceTool.getDensity()), (int) (4 * DeviceTool.getDensity()));
        msgContent.setText(DeviceTool.getStringById(R.string.msg_des_feed_pre)+data.feed_title+DeviceTool.getStringById(R.string.msg_des_feed_last));

        // Without comment text the name line is blanked and the nickname is left untouched.
        if (TextUtils.isEmpty(data.comment_content)) {
            msgName.setText("");
        } else {
            if(TextUtils.isEmpty(data.from_nick)){
                // Writes the default nickname back into the message, so it stays set on later
                // binds.
                data.from_nick=DeviceTool.getStringById(R.string.msg_mojifriend);
            }
            final SpannableStringBuilder sbu;
            sbu = new SpannableStringBuilder(data.from_nick + ": " + data.comment_content);
            // Example: nick Ann gives "Ann: " of length 5, so the blue span covers characters 0 to
            // 4 and the comment keeps the view's own color.
            int end = (data.from_nick + ": ").length();
            ForegroundColorSpan fcs = new ForegroundColorSpan(DeviceTool.getColorById(R.color.blue));
            sbu.setSpan(fcs, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgName.setText(sbu);
        }
        holder.getItemView().setOnClickListener(this);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.riv_msg_header_logo) {
            // Code 1 marks an avatar tap and 2 any other tap on the row.
            callback.onItemClick(1,data);
        } else {
            callback.onItemClick(2, data);
        }
    }

    /**
     * Returning false leaves long presses unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
