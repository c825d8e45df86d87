/*
 * Renders a feedback chat: each FeedBackData becomes a left-hand assistant row (reply_type "1") or
 * a right-hand user row, and both row types reuse views through a ViewHolder kept in the view tag.
 * Assistant text can carry a "***" placeholder, which is swapped for the assistant name chosen by
 * assistantType, or a "#@#"-prefixed link record that is split into URL, action text, shown text
 * and colour. The link is stored as a FeedBackInfo tag and reported to FeedBackMsgClickListener on
 * click. A failed user message can be resent through FeedBackMsgItemListener, with clicks less
 * than 500 ms apart ignored, or deleted after a long press and a confirm dialog, which removes it
 * from the shared messages list. Time labels come from getTime: today and yesterday are handled by
 * getMessageTime, and other days use a month-day pattern with the year added for earlier years.
 */
package com.dradenix.mjweather.setting.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.ugc.bean.FeedBackData;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.AccountPrefer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/***
 * 意见反馈聊天内容adapter
 */
public class FeedMsgViewAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private FeedBackMsgItemListener itemListener;
    private FeedBackMsgClickListener clickListener;
    private ColorDrawable placeholderDrawable;
    private Context context;
    /**
     * Time of the last accepted resend click, in milliseconds; it starts at 0, so the first click
     * always passes isIntervalElapsed.
     */
    private long lastClickTime;
    private UserInfo userInfo;
    /**
     * Selects the assistant name and avatar: 7, 4 and 6 each have their own resources, and any
     * other value, including this default 2, uses the final else branch.
     */
    private int assistantType = 2;
    /**
     * Shared with the caller by reference; the delete dialog removes items from this same list.
     */
    private List<FeedBackData> messages;
    private Resources resources;

    public FeedMsgViewAdapter(Context context, List<FeedBackData> messages) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resources = this.context.getResources();
        this.messages = messages;
        // Opaque light grey drawable shown by Picasso while the image or avatar loads.
        placeholderDrawable = new ColorDrawable(0xFFF2F4F8);
        AccountPrefer.getInstance();
        // The account's user info is read only once, here, and its face URL is used for every
        // user-row avatar.
        userInfo = AccountProvider.getInstance().getUserInfo();
    }

    /**
     * 判断点击的时间间隔是否大于指定值
     *
     * @param interval 毫秒
     * @return 间隔大于指定值时返回true，并记录本次点击时间
     */
    private boolean isIntervalElapsed(long interval) {
        // Math.abs makes a current time earlier than lastClickTime also count as elapsed once the
        // gap exceeds the interval; for example, with interval 500 a gap of 400 ms is rejected and
        // one of 600 ms is accepted.
        final boolean isElapsed = Math.abs(System.currentTimeMillis() - lastClickTime) > interval;
        if (isElapsed) {
            lastClickTime = System.currentTimeMillis();
        }
        return isElapsed;
    }


    /**
     * @param date 毫秒时间
     * @return 格式化后的日期字符串
     */
    private String getTimeString(long date) {

        // 1.日期是今年，显示月份和日期
        // 2.日期不是今年，加上年份字符串
        SimpleDateFormat temp = new SimpleDateFormat("M\u6708d\u65e5 HH:mm");
        // The calendar is only used to turn the millisecond value into a Date for both formatters.
        GregorianCalendar cal = new GregorianCalendar();
        Date past = new Date(date);

        cal.setTime(past);

        String cStr = temp.format(cal.getTime());

        SimpleDateFormat ytemp = new SimpleDateFormat("yyyy");
        String yStr = ytemp.format(cal.getTime());

        SimpleDateFormat hal = new SimpleDateFormat("yyyy");

        // Current year as digits, compared as an int with the message's year below.
        String nyStr = hal.format(new Date());

        if (!TextUtils.isEmpty(nyStr) && !TextUtils.isEmpty(yStr)) {
            int nyYear = Integer.parseInt(nyStr);
            int pastYear = Integer.parseInt(yStr);

            // Only a message from an earlier year gets the year digits and the year resource
            // string prepended to the month-day-time text.
            if (nyYear > pastYear) {
                cStr = yStr + resources.getString(R.string.year) + cStr;
            }
        }
        return cStr;
    }

    private String[] getStrArr(String content) {
        // Drops the 3-character "#@#" marker that isReply checks for, then splits on "#&&#"; for
        // example "#@#u#&&#t#&&#s#&&##FF0000" gives ["u", "t", "s", "#FF0000"].
        String resultStr = content.substring(3, content.length());
        return resultStr.split("#&&#");
    }


    /**
     * 获取日期年月和时间
     *
     * @param date 毫秒时间
     * @return 显示用的时间字符串
     */
    private String getTime(long date) {
        String result;

        // 使用SimpleDateFormat方法
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // format(Object) accepts the Long millisecond value directly, so both days are compared as
        // yyyy-MM-dd strings.
        String dayFormat = format.format(date);
        String now = format.format(today);
        boolean isToday = now.equals(dayFormat);

        Calendar calendar = Calendar.getInstance();
        // 昨天
        calendar.add(Calendar.DATE, -1);
        // The current time moved back one calendar day; its date string identifies yesterday.
        Date afterD = calendar.getTime();
        String yesterday = format.format(afterD);
        boolean isYesterday = yesterday.equals(dayFormat);

        if (isToday || isYesterday) {
            //如果是今天或昨天
            result = getMessageTime(date, isToday);
        } else {
            result = getTimeString(date);
        }
        return result;
    }

    private boolean isReply(String message) {
        // The "#@#" prefix marks a link record that getStrArr can parse; an empty or null message
        // is never treated as one.
        if (!TextUtils.isEmpty(message) && message.startsWith("#@#")) {
            return true;
        }
        return false;
    }

    /**
     * 提示是否删除
     *
     * @param feedBackData 要删除的消息
     */
    private void getDeleteInfo(final FeedBackData feedBackData) {
        // Confirmation dialog; only the positive button acts, by removing the message and
        // refreshing the list.
        final MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(context);
        builder.setTitleRes(R.string.point_info);
        builder.setMessageRes(R.string.feed_item_delete_content);
        builder.setPositiveTextRes(R.string.ok);
        builder.setNegativeTextRes(R.string.cancel);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                // List.remove(Object) removes the first element equal to the given message, so the
                // row disappears on the refresh that follows.
                messages.remove(feedBackData);
                FeedMsgViewAdapter.this.notifyDataSetChanged();
            }
        });
        builder.show();

    }


    public int getCount() {
        return messages.size();
    }

    public Object getItem(int i) {
        return messages.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public int getViewTypeCount() {
        // The two types match the left and right layouts, so a recycled view handed to getView is
        // always one that was inflated for the same reply_type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // reply_type must be non-null here and in getView, since equals is called on it directly.
        if (messages.get(position).reply_type.equals("1")) {
            return 1;
        }
        return 0;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        //视图
        ViewHolder holder;
        View actualView = view;

        final FeedBackData feedBackData = messages.get(position);

        final String reply_type = feedBackData.reply_type;

        // A layout is inflated and its children looked up only when no recycled view is given;
        // otherwise the cached holder is read back from the tag.
        if (actualView == null) {
            if (reply_type.equals("1")) {
                actualView = inflater.inflate(R.layout.activity_feed_back_item_msg_text_left, viewGroup, false);
            } else {
                actualView = inflater.inflate(R.layout.activity_feed_back__item_msg_text_right, viewGroup, false);
            }

            holder = new ViewHolder();
            holder.lastItemLayout = (RelativeLayout) actualView.findViewById(R.id.rl_last);
            holder.avatarView = (RoundCornerImageView) actualView.findViewById(R.id.riv_userhead);
            holder.timeText = (TextView) actualView.findViewById(R.id.tv_sendtime);

            holder.sendImage = (ImageView) actualView.findViewById(R.id.iv_suggest_image_to_send);

            holder.nameText = (TextView) actualView.findViewById(R.id.tv_username);
            holder.contentText = (TextView) actualView.findViewById(R.id.tv_chatcontent);
            holder.sendProgress = (ProgressBar) actualView.findViewById(R.id.pb_feeb_back);
            holder.failedIcon = (ImageView) actualView.findViewById(R.id.iv_send_failed);
            actualView.setTag(holder);

        } else {
            holder = (ViewHolder) actualView.getTag();
        }

        // getTime picks today, yesterday or a dated label from create_time.
        holder.timeText.setText(getTime(feedBackData.create_time));

        // For the user's own messages this writes the account key back into the data object on
        // every bind, and the name label shows the sender field.
        if (!reply_type.equals("1")) {
            feedBackData.from_sns_id = AccountProvider.getInstance().getAccountKey();
        }

        holder.nameText.setText(feedBackData.from_sns_id);

        //添加点击事件
        holder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object object = view.getTag();
                if (object != null && (object instanceof FeedBackInfo)) {
                    FeedBackInfo feedBackUrl = (FeedBackInfo) object;
                    if (!TextUtils.isEmpty(feedBackUrl.actionUrl)
                            && !TextUtils.isEmpty(feedBackUrl.actionText)) {
                        if (clickListener != null) {
                            clickListener.onClickListener(feedBackUrl.actionUrl, feedBackUrl.actionText);
                        }
                    }
                }
            }
        });


        if (reply_type.equals("1")) {
            String content = feedBackData.content;

            if (!TextUtils.isEmpty(content)) {
                //服务器返回***的时候，将***替换成对应助手的名字
                if (content.contains("***")) {
                    // Every "***" is replaced, using a regex with escaped asterisks, by the name
                    // resource for assistantType 7, 4 or 6, and by the default name for any other
                    // value.
                    if (assistantType == 7) {
                        content = content.replaceAll("\\*\\*\\*", resources.getString(R.string.feed_back_name_xiaomoge));
                    } else if (assistantType == 4) {
                        content = content.replaceAll("\\*\\*\\*", resources.getString(R.string.feed_back_name_maimai));
                    } else if (assistantType == 6) {
                        content = content.replaceAll("\\*\\*\\*", resources.getString(R.string.feed_back_name_fengfeng));
                    } else {
                        content = content.replaceAll("\\*\\*\\*", resources.getString(R.string.feed_back_name_xiaomomei));
                    }
                }

                if (isReply(content)) {
                    String[] info = getStrArr(content);
                    // Exactly four fields are required: URL, action text, shown text and colour.
                    if (info != null && info.length == 4) {
                        holder.contentText.setText(info[2]);
                        String color = info[3];
                        // Only strings of 7 or 9 characters, the "#RRGGBB" or "#AARRGGBB" lengths,
                        // are passed to Color.parseColor; any other length keeps the current text
                        // colour.
                        if (color.length() == 7 || color.length() == 9) {
                            int textColor = Color.parseColor(color);
                            holder.contentText.setTextColor(textColor);
                        }
                        //添加下划线
                        holder.contentText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        // The URL and action text travel with the view as its tag so that the
                        // shared click listener can read them.
                        FeedBackInfo feedBackUrl = new FeedBackInfo(info[0], info[1]);
                        holder.contentText.setTag(feedBackUrl);
                    } else {
                        // A link record without four fields falls back to a fixed string. Colour,
                        // paint flags and tag are reset because a recycled reply view may still
                        // carry a previous row's underline and link.
                        holder.contentText.setText(R.string.feed_back_momei);
                        holder.contentText.setTextColor(0xFF747989);
                        holder.contentText.getPaint().setFlags(0);
                        holder.contentText.setTag(null);
                    }
                } else {
                    // Plain assistant text gets the same reset as the fallback, so it never
                    // inherits a link's colour, underline or click target.
                    holder.contentText.setText(content);
                    holder.contentText.setTextColor(0xFF747989);
                    holder.contentText.getPaint().setFlags(0);
                    holder.contentText.setTag(null);
                }
            }

        } else {

            if (!TextUtils.isEmpty(feedBackData.type) && ("1".equals(feedBackData.type))) {
                //type为1,说明是图片
                holder.sendImage.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.GONE);

                //imagePath为空,展示服务器返回的图片
                if (TextUtils.isEmpty(feedBackData.imagePath)) {
                    // With no local path, content is treated as the image URL; fit() scales the
                    // image to the ImageView's bounds.
                    RequestCreator requestCreator = Picasso.with(context).load(feedBackData.content);
                    requestCreator.placeholder(placeholderDrawable);
                    requestCreator.fit();
                    requestCreator.into(holder.sendImage);
                } else {
                    RequestCreator requestCreator = Picasso.with(context).load("file://" + feedBackData.imagePath);
                    requestCreator.placeholder(placeholderDrawable);
                    requestCreator.fit();
                    requestCreator.into(holder.sendImage);
                }

            } else {
                // Both visibilities are set on every bind because a recycled user row may
                // previously have shown an image.
                holder.sendImage.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(feedBackData.content);
            }
        }

        // Send status and the user avatar are handled only for reply_type "0"; every other value,
        // including "1", takes the assistant-avatar branch below.
        if (reply_type.equals("0")) {
            int send_Status = feedBackData.send_status;
            //如果send_state是0，代表消息正在发送，那么设置进度条展示
            if (send_Status == 0) {
                // 发送图片时不显示进度条
                if ("1".equals(feedBackData.type)) {
                    holder.sendProgress.setVisibility(View.GONE);
                } else {
                    holder.sendProgress.setVisibility(View.VISIBLE);
                }
                holder.failedIcon.setVisibility(View.GONE);
                //如果send_state是1，代表消息发送失败，那么添加点击图标重新发送
            } else if (send_Status == 1) { // 发送失败
                holder.sendProgress.setVisibility(View.GONE);
                holder.failedIcon.setVisibility(View.VISIBLE);

                // 点击重发
                holder.failedIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!isIntervalElapsed(500)) {
                            return;
                        }
                        if (itemListener == null) {
                            return;
                        }
                        // The status is set back to sending and the list refreshed before
                        // onResend, so the row shows the sending state straight away; images are
                        // resent with type 2 and text with type 1.
                        feedBackData.send_status = 0;
                        notifyDataSetChanged();
                        if (!TextUtils.isEmpty(feedBackData.type) && ("1".equals(feedBackData.type))) {
                            itemListener.onResend(feedBackData, 2);
                        } else {
                            itemListener.onResend(feedBackData, 1);
                        }

                    }
                });
                //send_state 其他情况 消息发送成功
            } else {
                holder.sendProgress.setVisibility(View.GONE);
                holder.failedIcon.setVisibility(View.GONE);
            }

            //设置用户头像
            String avatarUrl = "";
            if (userInfo != null) {
                // With no user info or an empty face URL, no avatar request is made.
                avatarUrl = userInfo.face;
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                RequestCreator requestCreator = Picasso.with(context).load(avatarUrl);
                requestCreator.placeholder(placeholderDrawable);
                requestCreator.into(holder.avatarView);
            }

        } else {

            // Assistant rows use a bundled avatar chosen by the same assistantType values as the
            // name replacement.
            if (assistantType == 7) {
                holder.avatarView.setImageResource(R.drawable.feed_back_xiaomoge);
            } else if (assistantType == 4) {
                holder.avatarView.setImageResource(R.drawable.feed_back_maimai);
            } else if (assistantType == 6) {
                holder.avatarView.setImageResource(R.drawable.feed_back_fengfeng);
            } else {
                holder.avatarView.setImageResource(R.drawable.feed_back_xiaomomei);
            }
        }

        // The rl_last layout is shown only on the final row.
        if (position == messages.size() - 1) {
            holder.lastItemLayout.setVisibility(View.VISIBLE);
        } else {
            holder.lastItemLayout.setVisibility(View.GONE);
        }
        //不是第一条且与上一条的时间差小于3分钟时隐藏时间
        if (!feedBackData.isFirst && position > 0 && (feedBackData.create_time - messages.get(position - 1).create_time) < 3 * 60 * 1000) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
        }

        // The position captured at bind time is checked against the current size, since deletions
        // can shrink the list after the listener was set.
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!(position < 0 || position >= messages.size())) {

                    FeedBackData clickedItem = messages.get(position);
                    //发送失败的消息长按可删除
                    if (clickedItem.send_status == 1) {
                        getDeleteInfo(clickedItem);
                        return true;
                    }
                }
                return false;
            }
        });

        return actualView;
    }

    /**
     * Holds the URL and action text parsed from a link reply, carried as the content view's tag.
     */
    class FeedBackInfo {
        public String actionUrl = "";
        public String actionText = "";

        public FeedBackInfo(String url, String text) {
            this.actionUrl = url;
            this.actionText = text;
        }
    }

    public interface FeedBackMsgItemListener {
        /**
         * type is 2 for an image message and 1 for a text message, as set by the resend click.
         */
        void onResend(FeedBackData feedback, int type);

    }

    public void setClickListener(FeedBackMsgClickListener listener) {
        this.clickListener = listener;
    }

    public interface FeedBackMsgClickListener {
        void onClickListener(String url, String text);
    }

    /**
     * Only the time of day of baseLong is printed; elapsed time matters only when isToday is true
     * and hours is negative. That needs baseLong at least an hour after now: -3700 s gives hours
     * -1, result -1 and the just-published label.
     */
    public String getMessageTime(long baseLong, boolean isToday) {
        long millis = new Date().getTime();
        // Example: 90061 s elapsed gives common = 90061 - 86400 = 3661, hours = 1 and result =
        // 1 minute.
        long seconds = (millis - baseLong) / 1000;
        long common = (seconds - seconds / (24 * 3600) * (24 * 3600));
        long hours = common / (60 * 60);
        long result = (common - hours * (60 * 60)) / 60;

        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // Yesterday is shown as the yesterday label plus HH:mm. Today is shown as the today label
        // plus HH:mm whenever hours is not negative.
        if (!isToday) {
            return resources.getString(R.string.yesterday) + format.format(new Date(baseLong));
        } else {
            if (hours >= 0) {
                return resources.getString(R.string.today) + format.format(new Date(baseLong));
            }
        }
        if (result >= 0) {
            return result + resources.getString(R.string.short_minute_ago_msg);
        } else {
            return resources.getString(R.string.ago_publish_just);
        }

    }


    public class ViewHolder {
        /**
         * Holds one row's child views, looked up once and stored as the row's tag so that
         * rebinding skips findViewById.
         */
        public RelativeLayout lastItemLayout;
        public RoundCornerImageView avatarView;
        public TextView timeText;
        public ImageView sendImage;
        public TextView nameText;
        public TextView contentText;
        public ProgressBar sendProgress;
        public ImageView failedIcon;
    }

}
