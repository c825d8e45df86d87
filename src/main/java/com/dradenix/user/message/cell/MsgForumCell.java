/*
 * Renders one forum notification in a message detail row, adding the forum tab name and an inline
 * praise icon. bindViewHolder fills the avatar, time, tab name and message text in a reply bubble.
 * It also builds a name line of the sender's nickname in blue followed by the content run through
 * EmojiUtils. formatMsgTime sends today's and yesterday's times to formatRelativeTime and other
 * days to formatDateWithYear, with the day tests comparing yyyy-MM-dd strings. Avatar and row taps
 * reach onClick, which passes 1 or 2 with the message to the inherited callback.
 */
package com.dradenix.user.message.cell;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.http.message.bean.ForumMsgResp;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.mjweather.ipc.utils.EmojiUtils;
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

public class MsgForumCell extends BaseMsgCell<ForumMsgResp.ForumMsg> {

    /**
     * Loaded on first need and reused on this cell's later binds; its bounds must be set before an
     * ImageSpan can draw it.
     */
    private Drawable praiseDrawable;

    public MsgForumCell(ForumMsgResp.ForumMsg msg, IMsgDetailCallBack<ForumMsgResp.ForumMsg> back) {
        super(msg, back);
    }

    /**
     * 带年份的日期
     */
    private String formatDateWithYear(long createTime) {
        // The month-day text is always built; the year prefix is added only when the parsed years
        // differ, and if either year string is empty the month-day text alone is returned.
        java.util.Date date = new Date(createTime);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        String mouthAndDay = DateFormatTool.formatDate(gc.getTime(), "M月d日 HH:mm");
        String createTimeStr = DateFormatTool.formatDate(gc.getTime(), "yyyy");
        String currentTimeStr = DateFormatTool.formatDate(new Date(), "yyyy");
        if (!TextUtils.isEmpty(currentTimeStr) && !TextUtils.isEmpty(createTimeStr)) {
            int currentTime = Integer.parseInt(currentTimeStr);
            int createTime2 = Integer.parseInt(createTimeStr);
            if (currentTime != createTime2) {
                return createTimeStr+ DeviceTool.getStringById(R.string.year)+mouthAndDay;
            }
        }
        return mouthAndDay;
    }

    private String formatMsgTime(long createTime) {

        // Today and yesterday get relative labels; any other day, including a future one, gets the
        // dated form.
        if (isYesterday(createTime) || isToday(createTime))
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
        // Subtracting one day through Calendar crosses month and year ends, so the string compare
        // also holds on the first of a month.
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = DateFormatTool.formatDate(tmpCal.getTime(), "yyyy-MM-dd");
        String timeStr = DateFormatTool.formatDate(new Date(time), "yyyy-MM-dd");
        return yesterday.equals(timeStr);
    }

    /**
     * Reached only for today or yesterday, so a not-today time is labelled yesterday. Example: 25
     * minutes ago today gives delta_second 1500, hour 0 and minute 25; the hour is not negative,
     * so the text is the today string plus HH:mm.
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
        if (!isToday(createTime)) {
            time = DeviceTool.getStringById(R.string.yesterday) + DateFormatTool.formatDate(new Date(createTime), "HH:mm");
        } else if (delat_hour >= 0) {
            time = DeviceTool.getStringById(R.string.today) + DateFormatTool.formatDate(new Date(createTime), "HH:mm");
        } else if (delat_minute >= 0) {
            time = delat_minute + DeviceTool.getStringById(R.string.short_minute_ago_msg);
        } else {
            time = DeviceTool.getStringById(R.string.ago_publish_just);
        }
        return time;
    }

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_detail_list_item, parent, false));
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int position) {
        RelativeLayout marginTopLayout=holder.findView(R.id.rl_margin_top);
        ImageView msgPicture=holder.findView(R.id.iv_mo_msg_picture);
        TextView msgName=holder.findView(R.id.tv_mo_msg_name);
        TextView msgTime=holder.findView(R.id.tv_mo_msg_time);
        TextView msgContent=holder.findView(R.id.tv_mo_msg_content);
        RoundCornerImageView msgHeader=holder.findView(R.id.riv_msg_header_logo);
        TextView msgForumName=holder.findView(R.id.tv_forum_cetorie_name);
        // Top spacer only on the first row; hidden again on recycled holders.
        if (position == 0) {
            marginTopLayout.setVisibility(View.VISIBLE);
        } else {
            marginTopLayout.setVisibility(View.GONE);
        }
        // A create_time of 0 counts as missing and leaves the time blank.
        if (data.create_time != 0) {
            msgTime.setText(formatMsgTime(data.create_time));
        } else {
            msgTime.setText("");
        }
        // Picasso shows the default face while the URL loads; an empty URL sets it directly.
        if (!TextUtils.isEmpty(data.from_face)) {
            RequestCreator creator=Picasso.with(holder.getContext()).load(data.from_face);
            creator.placeholder(R.drawable.default_user_face_male);
            creator.into(msgHeader);
        } else {
            msgHeader.setImageResource(R.drawable.default_user_face_male);
        }
        // Made visible on every bind; an empty tab name shows as blank text rather than hiding the
        // view.
        msgForumName.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(data.tab_name)) {
            msgForumName.setText(data.tab_name);
        } else {
            msgForumName.setText("");
        }
        msgPicture.setVisibility(View.GONE);
        // Size 15 in scaled pixels, the unit TextView.setTextSize uses by default.
        msgContent.setTextSize(15);
        msgContent.setTextColor(DeviceTool.getColorById(R.color.msg_half_alpha_black_text));
        msgContent.setBackgroundResource(R.drawable.reply_background);
        // Padding of 5, 6, 5 and 4 dp scaled by density; at density 2 that is 10, 12, 10 and 8 px.
        msgContent.setPadding((int) (5 * DeviceTool.getDensity()), (int) (6 * DeviceTool.getDensity()), (int) (5 * DeviceTool.getDensity()), (int) (4 * DeviceTool.getDensity()));

        if (TextUtils.isEmpty(data.msg)) {
            msgContent.setText("");
        } else {
            msgContent.setText(data.msg);
        }
        // Without content the name line is blanked and from_nick is left as it was.
        if (TextUtils.isEmpty(data.content)) {
            msgName.setText("");
        } else {
            if (TextUtils.isEmpty(data.from_nick)) {
                // The default nickname is stored back into the message, so later binds see it as
                // set.
                data.from_nick = DeviceTool.getStringById(R.string.msg_mojifriend);
            }
            final SpannableStringBuilder sbu;
            // The color and image spans below are placed by offsets counted on the raw "nick:
            // content" string.
            sbu = new SpannableStringBuilder(EmojiUtils.buildEmojiText(msgHeader.getContext(), data.from_nick + ": " + data.content));
            // Example: nick Bo gives "Bo: " of length 4, so the blue span covers characters 0 to
            // 3.
            int end = (data.from_nick + ": ").length();
            ForegroundColorSpan fcs = new ForegroundColorSpan(DeviceTool.getColorById(R.color.blue));
            sbu.setSpan(fcs, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // mq_msg_type 1 and 3 get the praise icon. Content is non-empty in this branch, so the
            // raw text has a character at offset end for the span to cover.
            if (data.mq_msg_type == 1 || data.mq_msg_type == 3) {
                if (praiseDrawable == null){
                    praiseDrawable = DeviceTool.getDrawable(R.drawable.msg_praise_icon);
                    praiseDrawable.setBounds(0, 0, praiseDrawable.getIntrinsicWidth(), praiseDrawable.getIntrinsicHeight());
                }
                // A new span is made on each bind, but every span shares the one cached drawable.
                ImageSpan imageSpan = new ImageSpan(praiseDrawable);
                sbu.setSpan(imageSpan, end, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//用imageSpan替换掉后边一个文字

            }
            msgName.setText(sbu);
        }

        msgHeader.setOnClickListener(this);
        holder.getItemView().setOnClickListener(this);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void onClick(View v) {
        // 1 reports an avatar tap, 2 any other tap on the row.
        if (v.getId() == R.id.riv_msg_header_logo) {
            callback.onItemClick(1,data);
        } else {
            callback.onItemClick(2,data);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
