/*
 * Feed-message screen built on BaseMsgOldFragment: initData requests message type "15" at the
 * current cursor, and each row is customized after the adapter's shared binding. onItemBound hides
 * the thumbnail, takes the feed title from the JSON in expand_param, and builds the sender line
 * with a blue span and, for some message types, a praise icon. Tapping a row parses the same JSON
 * for a feed id, opens ZakerDetailsActivity and records a click event.
 */
package com.dradenix.user.message.old;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;

import com.dradenix.http.ugc.bean.MsgInfo;
import com.dradenix.mjweather.feed.ZakerDetailsActivity;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.user.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgFeedFragment extends BaseMsgOldFragment {
    /**
     * Loaded once, then shared by every row's ImageSpan.
     */
    private Drawable praiseIcon;

    @Override
    public void onItemBound(MsgDetailHolder holder, int position, MsgInfo info) {
        holder.pictureView.setVisibility(View.GONE);
        holder.contentView.setTextColor(getColor(R.color.msg_half_alpha_black_text));

        try {
            // Any parse failure is logged and leaves the content text unchanged.
            JSONObject expParam = new JSONObject(info.expand_param);
            if (expParam.has("feedtitle")) {
                String title = this.getResString(R.string.msg_des_feed_pre) + expParam.getString("feedtitle") + this.getResString(R.string.msg_des_feed_last);
                holder.contentView.setText(title);
            }
        } catch (Exception e) {
            MJLogger.e("MsgFeedFragment", e);
        }

        if (TextUtils.isEmpty(info.content)) {
            holder.nameView.setText("");
        } else {
            // Types 64 and 65 join the nick directly to the content and color everything through
            // the first colon of the content. For example, nick "Ann" and content "re: hi" give
            // start = 2 + 1 + 3 = 6, which colors "Annre:". Without a colon, indexOf returns -1,
            // so only the nick is colored.
            if (info.type == 64 || info.type == 65) {
                if (TextUtils.isEmpty(info.from_nick)) {
                    // The default nick is written back into the MsgInfo, so it stays on the item
                    // for later binds.
                    info.from_nick = this.getResString(R.string.msg_mojifriend);
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(info.from_nick + info.content);
                int start = info.content.indexOf(":") + 1;
                if (!TextUtils.isEmpty(info.from_nick)) {
                    start += info.from_nick.length();
                }
                ssb.setSpan(new ForegroundColorSpan(getColor(R.color.blue)), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(ssb);
            } else {
                if (TextUtils.isEmpty(info.from_nick)) {
                    info.from_nick = this.getResString(R.string.msg_mojifriend);
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(info.from_nick + ": " + info.content);
                // Colors the "nick: " prefix, which is 5 characters for nick "Ann".
                int start = (info.from_nick + ": ").length();
                ssb.setSpan(new ForegroundColorSpan(getColor(R.color.blue)), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // For types 63, 66 and 67, the praise icon is drawn over the single character
                // right after the prefix, which is the first character of the content.
                if (info.type == 63 || info.type == 66 ||info.type == 67){
                    if (praiseIcon == null) {
                        praiseIcon = getDrawable(R.drawable.msg_praise_icon);
                        // ImageSpan draws the drawable within its bounds, so they are set to the
                        // intrinsic size before first use.
                        praiseIcon.setBounds(0, 0, praiseIcon.getIntrinsicWidth(), praiseIcon.getIntrinsicHeight());
                    }
                    ImageSpan imageSpan = new ImageSpan(praiseIcon);
                    int imgStart = start;
                    int imgEnd = start + 1;
                    ssb.setSpan(imageSpan, imgStart, imgEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.nameView.setText(ssb);
            }
        }
    }

    @Override
    protected void setupTitle() {
        super.setupTitle();
        this.titleBar.setTitleText(R.string.msg_feed);
    }

    @Override
    public void showEmptyView(MJMultipleStatusLayout statusLayout) {
        statusLayout.showStatusAction(R.drawable.view_icon_empty_no_message, DeviceTool.getString(R.string.point_title_pity), DeviceTool.getString(R.string.point_title_no_message), null, null);
    }


    @Override
    public void initData() {
        // The base class handles paging, the status views and list updates for this request.
        super.loadMsgs("15", this.pageCursor);
    }

    @Override
    public void onItemClick(AdapterView<?> AdapterView, View view, int position, long id) {
        // Positions come from the ListView, which includes the loading footer. The bounds check
        // keeps a tap on the footer from indexing past msgList.
        if (this.msgList == null || this.msgList.isEmpty()) return;
        if (position >= 0 && position < this.msgList.size()) {
            final MsgInfo info = this.msgList.get(position);
            if (info == null) return;
            if (TextUtils.isEmpty(info.expand_param)) return;
            try {
                JSONObject expParam = new JSONObject(info.expand_param);
                // The detail screen opens even without a feedid. The click event is recorded after
                // startActivity, and if parsing fails, neither happens.
                Intent intent = new Intent(this.getActivity(), ZakerDetailsActivity.class);
                if (expParam.has("feedid")) {
                    // A non-numeric feedid throws NumberFormatException, which is caught and
                    // logged below.
                    long feedId = Long.parseLong(expParam.getString("feedid"));
                    intent.putExtra("feeddetail_feed_id", Long.valueOf(feedId));
                }
                startActivity(intent);
                EventManager.getInstance().onEvent(EVENT_TAG.ME_NEWS_INFORMATION_DETAIL_CLICK);
            } catch (JSONException | NumberFormatException e) {
                MJLogger.e("MsgFeedFragment", e);
            }
        }
    }
}
