/*
 * Renders and opens forum reply and praise notifications in a message list whose loading, holders
 * and list state come from BaseMsgOldFragment. onItemBound styles each row and fills in its forum
 * name, content line and colored sender line. It reads these from the MsgInfo fields and the JSON
 * in expand_param, switching on the numeric type. onItemClick opens TopicActivity with ids read
 * from that JSON plus any saved reply draft. onActivityResult writes the draft returned under
 * request code 184 back onto every message of the same topic, so the next click passes it on
 * again.
 */
package com.dradenix.user.message.old;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;

import com.dradenix.forum.ui.TopicActivity;
import com.dradenix.http.ugc.bean.MsgInfo;
import com.dradenix.mjweather.ipc.utils.EmojiUtils;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.user.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MsgForumFragment extends BaseMsgOldFragment {
    /**
     * Loaded on first need and reused for every later row; its bounds are set once because
     * ImageSpan draws a drawable at its bounds.
     */
    private Drawable praiseIcon;

    @Override
    protected void setupTitle() {
        super.setupTitle();
        this.titleBar.setTitleText(R.string.msg_forum);
    }

    @Override
    public void onItemBound(MsgDetailHolder holder, int position, MsgInfo msgInfo) {
        holder.pictureView.setVisibility(View.GONE);
        holder.forumNameView.setVisibility(View.VISIBLE);
        holder.contentView.setTextSize(15);
        holder.contentView.setTextColor(getColor(R.color.msg_half_alpha_black_text));
        holder.contentView.setBackgroundResource(R.drawable.reply_background);
        // Padding is given in dp and scaled to pixels; at density 2.0 this is 10, 12, 10 and 8
        // pixels for left, top, right and bottom.
        holder.contentView.setPadding((int) (5 * getDensity()), (int) (6 * getDensity()), (int) (5 * getDensity()), (int) (4 * getDensity()));
        // Stays null when expand_param is empty or fails to parse, which the type 62 branch checks
        // before reading to_content.
        JSONObject json = null;
        try {
            if (!TextUtils.isEmpty(msgInfo.expand_param)) {
                json = new JSONObject(msgInfo.expand_param);
                // coterie_name wins over square_name, square_name is read only for types 64 to 66,
                // and any other parsed case clears the forum name.
                if (json.has("coterie_name")) {
                    holder.forumNameView.setText(json.getString("coterie_name"));
                } else if ((msgInfo.type == 64 ||
                        msgInfo.type == 65 ||
                        msgInfo.type == 66) &&
                        json.has("square_name")) {
                    holder.forumNameView.setText(json.getString("square_name"));
                } else {
                    holder.forumNameView.setText("");
                }
            }
        } catch (Exception e) {
            MJLogger.e("MsgForumFragment", e);
        }
        // Each branch sets the content line from a fixed string, the title or the JSON; a type not
        // listed here, or type 63 with an empty title, leaves the text unchanged.
        if (msgInfo.type == 62) {
            // The plain label is set first so the row still shows it when to_content is missing or
            // reading it throws.
            holder.contentView.setText(R.string.msg_reply_my_forum);
            if (json != null) {
                try {
                    if (json.has("to_content")) {
                        holder.contentView.setText(getResString(R.string.msg_reply_my_forum) + ": " + json.getString("to_content"));
                    }
                } catch (Exception e) {
                    MJLogger.e("MsgForumFragment", e);
                }
            }
        } else if (msgInfo.type == 61) {
            if (!TextUtils.isEmpty(msgInfo.title)) {
                holder.contentView.setText(getResString(R.string.msg_reply_my_topic) + ": " + msgInfo.title);
            } else {
                holder.contentView.setText(getResString(R.string.msg_reply_my_topic));
            }
        } else if (msgInfo.type == 63) {
            if (!TextUtils.isEmpty(msgInfo.title)) {
                holder.contentView.setText(msgInfo.title);
            }
        } else if (msgInfo.type == 64 ||
                msgInfo.type == 65 ||
                msgInfo.type == 66 ||
                msgInfo.type == 67 ||
                msgInfo.type == 68 ||
                msgInfo.type == 69) {
            holder.contentView.setText(msgInfo.title);
        }
        // With no content the sender line is blanked; otherwise an empty nickname is replaced by a
        // default string before being joined with the content.
        if (TextUtils.isEmpty(msgInfo.content)) {
            holder.nameView.setText("");
        } else {
            if (msgInfo.type != 64 && msgInfo.type != 65) {
                if (TextUtils.isEmpty(msgInfo.from_nick)) {
                    msgInfo.from_nick = getResString(R.string.msg_mojifriend);
                }
                // The whole "nick: content" string goes through EmojiUtils, while the span offsets
                // below are counted on the raw string.
                SpannableStringBuilder ss = new SpannableStringBuilder(EmojiUtils.buildEmojiText(getContext(), msgInfo.from_nick + ": " + msgInfo.content));
                // Length of the nickname plus ": "; for nick "Ann" this is 5, so characters 0 to 4
                // are blue.
                int to = (msgInfo.from_nick + ": ").length();
                ss.setSpan(new ForegroundColorSpan(getColor(R.color.blue)), 0, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // For types 63, 66 and 67 the single character right after "nick: " is drawn as
                // the praise icon instead of its text.
                if (msgInfo.type == 63 || msgInfo.type == 66 || msgInfo.type == 67) {
                    if (praiseIcon == null) {
                        praiseIcon = getDrawable(R.drawable.msg_praise_icon);
                        praiseIcon.setBounds(0, 0, praiseIcon.getIntrinsicWidth(), praiseIcon.getIntrinsicHeight());
                    }
                    ss.setSpan(new ImageSpan(praiseIcon), to, to + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.nameView.setText(ss);
            } else {
                // the content already carries its own ":" separator
                if (TextUtils.isEmpty(msgInfo.from_nick)) {
                    msgInfo.from_nick = getResString(R.string.msg_mojifriend);
                }
                SpannableStringBuilder ss = new SpannableStringBuilder(EmojiUtils.buildEmojiText(getContext(), msgInfo.from_nick + msgInfo.content));
                // Blue runs through the first ":" of the content, shifted by the nickname length;
                // for nick "Ann" and content "replied: hi" this is 7 + 1 + 3 = 11, coloring
                // "Annreplied:". With no ":" in the content, indexOf gives -1, so only the
                // nickname is colored.
                int to = msgInfo.content.indexOf(":") + 1;
                if (!TextUtils.isEmpty(msgInfo.from_nick)) {
                    to += msgInfo.from_nick.length();
                }
                ss.setSpan(new ForegroundColorSpan(getColor(R.color.blue)), 0, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(ss);
            }
        }
    }

    @Override
    public void showEmptyView(MJMultipleStatusLayout statusViewLayout) {
        //没消息时
        statusViewLayout.showStatusAction(R.drawable.view_icon_empty_no_message,DeviceTool.getString(R.string.point_title_pity),DeviceTool.getString(R.string.point_title_no_message),null,null);
    }

    @Override
    public void initData() {
        // Loads messages for the category string "11" using the pageCursor held by the base
        // fragment.
        loadMsgs("11", pageCursor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 184 is the request code passed by onItemClick, so only results from a TopicActivity
            // opened here are handled.
            if (requestCode == 184) {
                String topicId = data.getStringExtra("input_topic_id");
                try {
                    // Every message whose expand_param holds the same topicId gets the draft text,
                    // mentions and images; an exception on any item ends the loop for the items
                    // after it.
                    for (int i = 0; i < msgList.size(); i++) {
                        JSONObject json = new JSONObject(msgList.get(i).expand_param);
                        if (json.has("topicId") && json.getString("topicId").equals(topicId)) {
                            msgList.get(i).mInput = data.getStringExtra("input_content");
                            msgList.get(i).mAtInfoList = (ArrayList) data.getSerializableExtra("input_at_info_list");
                            msgList.get(i).mImageList = (ArrayList) data.getSerializableExtra("input_image_list");
                        }
                    }
                } catch (Exception e) {
                    MJLogger.e("", e);
                }
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click position outside the current list returns without any action.
        if (msgList == null || msgList.isEmpty() || position < 0 || position >= msgList.size()) {
            return;
        }
        final MsgInfo msgInfo = msgList.get(position);
        if (msgInfo == null) {
            return;
        }
        try {
            // Each JSON key is copied as a string extra only when present, so TopicActivity
            // receives just the ids this message carries; an unparsable expand_param lands in the
            // catch and nothing opens.
            JSONObject json = new JSONObject(msgInfo.expand_param);
            Intent intent = new Intent(getContext(), TopicActivity.class);
            if (json.has("topicId")) {
                MJLogger.d("MsgForumFragment", "json topicId = " + json.getString("topicId"));
                intent.putExtra("topic_id", json.getString("topicId"));
            }
            if (json.has("page_no")) {
                intent.putExtra("page_no", json.getString("page_no"));
            }
            if (json.has("page_seat")) {
                intent.putExtra("page_seat", json.getString("page_seat"));
            }
            if (json.has("page_length")) {
                intent.putExtra("page_length", json.getString("page_length"));
            }
            if (json.has("comment_id")) {
                intent.putExtra("comment_id", json.getString("comment_id"));
            }
            if (json.has("square_id")) {
                intent.putExtra("square_id", json.getString("square_id"));
            }
            if (!TextUtils.isEmpty(msgInfo.from_nick)) {
                intent.putExtra("from_name", msgInfo.from_nick);
            }
            // The draft stored by onActivityResult, null if none, goes with the intent so it can
            // come back under request code 184.
            intent.putExtra("input_content", msgInfo.mInput);
            intent.putExtra("input_at_info_list", msgInfo.mAtInfoList);
            intent.putExtra("input_image_list", msgInfo.mImageList);
            startActivityForResult(intent, 184);
            // Analytics events are sent only after the activity start returns without an
            // exception.
            EventManager.getInstance().onEventWithValue(EVENT_TAG.MSG_FORUM_TO_DETAIL, String.valueOf(msgInfo.type));
            EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_CIRCLECITY_DETAIL_CLICK);
        } catch (Exception e) {
            MJLogger.e("MsgForumFragment", e);
        }
    }
}
