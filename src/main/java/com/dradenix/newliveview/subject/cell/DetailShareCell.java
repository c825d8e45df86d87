/*
 * Renders a row of share buttons for a subject and sends the subject to the chosen third-party
 * channel. createViewHolder checks which login channels are available on the hosting activity and
 * stores the results, and bindViewHolder uses them to hide unavailable buttons. A click maps the
 * button to a ShareChannelType, calls shareToChannel and logs a click event with a property code.
 * shareToChannel builds a web-page share config from the subject's share fields and records in
 * shareToAllChannels whether a specific channel was requested; the success listener reads that
 * flag to decide whether to log a second event.
 */
package com.dradenix.newliveview.subject.cell;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.http.snsforum.entity.SubjectDetailResult;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.StatusManager;
import com.dradenix.share.entity.LoginChannelType;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.listener.ShareListener;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailShareCell extends BaseCell<SubjectDetailResult.SubjectDetail> implements View.OnClickListener {
    private static final String TAG = DetailShareCell.class.getSimpleName();
    /**
     * Channel availability is computed in createViewHolder and read by every later bind.
     */
    private boolean qqEnabled;
    private boolean wxEnabled;
    private boolean wbEnabled;

    public DetailShareCell(SubjectDetailResult.SubjectDetail detail) {
        super(detail);
    }

    /**
     * Set by each shareToChannel call before sharing and read in the success callback, so it
     * reflects the most recent call.
     */
    private boolean shareToAllChannels = false;

    @Override
    public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        StatusManager statusManager = new StatusManager();
        // The casts require the parent's context to be an Activity.
        qqEnabled = statusManager.isLoginChannelAvailable(LoginChannelType.QQ, (Activity) context);
        wxEnabled = statusManager.isLoginChannelAvailable(LoginChannelType.WX, (Activity) context);
        wbEnabled = statusManager.isLoginChannelAvailable(LoginChannelType.WB, (Activity) context);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject_detail_share, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(CustomViewHolder holder, int position) {
        View qqView = holder.getView(R.id.ll_qq);
        View wxCircleView = holder.getView(R.id.ll_weixin_circle);
        View wxView = holder.getView(R.id.ll_weixin);
        View wbView = holder.getView(R.id.ll_weibo);
        // Buttons are only hidden here, never made visible again, so an available channel keeps
        // the visibility its view was inflated with.
        if (!qqEnabled) {
            qqView.setVisibility(View.GONE);
        }
        // The WX check covers both the friend button and the timeline button.
        if (!wxEnabled) {
            wxCircleView.setVisibility(View.GONE);
            wxView.setVisibility(View.GONE);
        }
        if (!wbEnabled) {
            wbView.setVisibility(View.GONE);
        }
        qqView.setOnClickListener(this);
        wxCircleView.setOnClickListener(this);
        wxView.setOnClickListener(this);
        wbView.setOnClickListener(this);
    }

    /**
     * Wraps the channel code under the key property1. A JSONException is logged, and the object is
     * returned anyway, possibly empty.
     */
    private JSONObject buildShareEventData(int properity) {
        JSONObject json = new JSONObject();
        try {
            json.put("property1", properity);
        } catch (JSONException e) {
            MJLogger.e(TAG, e);
        }
        return json;
    }

    /**
     * Each button maps to one channel and one property code: ll_weixin 1, ll_weixin_circle 2,
     * ll_qq 3, ll_weibo 4. The click event is logged after shareToChannel returns, even if it
     * stopped early for missing share text.
     */
    @Override
    public void onClick(View v) {
        // Continues only when Utils.isFastClick() returns true.
        if (!Utils.isFastClick()) {
            return;
        }
        int id = v.getId();
        Context context = v.getContext();
        if (id == R.id.ll_weixin) {
            shareToChannel(context, ShareChannelType.WX_FRIEND);
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_SUBJECT_UNDER_SHARE, data.id + "", buildShareEventData(1));
        } else if (id == R.id.ll_weixin_circle) {
            shareToChannel(context, ShareChannelType.WX_TIMELINE);
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_SUBJECT_UNDER_SHARE, data.id + "", buildShareEventData(2));
        } else if (id == R.id.ll_qq) {
            shareToChannel(context, ShareChannelType.QQ);
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_SUBJECT_UNDER_SHARE, data.id + "", buildShareEventData(3));
        } else if (id == R.id.ll_weibo) {
            shareToChannel(context, ShareChannelType.WB);
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_SUBJECT_UNDER_SHARE, data.id + "", buildShareEventData(4));

        }
    }

    /**
     * Unless both share_title and share_content are non-empty, nothing is shared and only a toast
     * is shown.
     */
    public void shareToChannel(Context context, ShareChannelType type) {
        if (TextUtils.isEmpty(data.share_title) || TextUtils.isEmpty(data.share_content)) {
            ToastTool.showStringRes(R.string.share_data_failed);
            return;
        }

        ShareContentConfig.Builder builder = new ShareContentConfig.Builder(data.share_title, data.share_content);
        // The share link carries the subject id as a query parameter.
        builder.setShareUrl("https://promo.sharehost.example/topic_share/index.html?sub_id=" + data.id);             // 活动Url
        builder.setSharePicUrl(data.share_picture_url);
        // MESSAGE is removed, and the four channels used by this cell are each set to share as a
        // web page.
        builder.removeShareType(ShareChannelType.MESSAGE);

        builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.WEBPAGE);
        builder.putShareType(ShareChannelType.QQ, ShareContentType.WEBPAGE);
        builder.putShareType(ShareChannelType.WB, ShareContentType.WEBPAGE);
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.WEBPAGE);
        ShareContentConfig config = builder.build();
        // The listener maps the finished channel back to the same 1–4 codes, or 0 for any other
        // channel. It logs the right-share event only when the share was started without a
        // specific channel; cancel and error are ignored.
        MJThirdShareManager manager = new MJThirdShareManager((Activity) context, new ShareListener() {
            @Override
            public void onSuccess(ShareChannelType dest) {
                JSONObject properity = buildShareEventData(0);
                if (dest == ShareChannelType.WX_FRIEND) {           // 微信
                    properity = buildShareEventData(1);
                } else if (dest == ShareChannelType.WX_TIMELINE) {
                    properity = buildShareEventData(2);
                } else if (dest == ShareChannelType.QQ) {
                    properity = buildShareEventData(3);
                } else if (dest == ShareChannelType.WB) {
                    properity = buildShareEventData(4);
                }
                if (shareToAllChannels) {
                    EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_SUBJECT_RIGHT_SHARE, DetailShareCell.this.data.id + "", properity);
                }
            }

            @Override
            public void onCancel(ShareChannelType dest) {
            }

            @Override
            public void onError(ShareChannelType dest) {
            }
        });

        // A null type uses the doShare overload that takes no channel. The buttons in this cell
        // always pass a concrete type, so shares started from them never log the right-share
        // event.
        if (type == null) {
            shareToAllChannels = true;
            manager.doShare(ShareFromType.NewLiveviewSubject, config, false);
        } else {
            shareToAllChannels = false;
            manager.doShare(ShareFromType.NewLiveviewSubject, type, config, false);
        }
    }


    @Override
    public int getViewType() {
        return 4;
    }


}
