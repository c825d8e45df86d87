/*
 * Backs the channel grid in the capture sheet and carries out the shares. Each cell shows one
 * channel's icon and label and stores its position as a view tag. A click reads that tag, builds
 * share content pointing at the two capture image files, hands it to the share manager, logs a
 * click event and closes the activity. The activity reports through onImagesSaved whether those
 * files were written. The share listener logs each outcome with the screen-type parameters fetched
 * in the constructor.
 */
package com.dradenix.mjweather.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.mjweather.R;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.listener.ShareListener;
import com.dradenix.share.view.SharePlatform;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.drawable.MJStateDrawable;

import java.util.ArrayList;

import org.json.JSONObject;

public class CaptureGridAdapter extends BaseAdapter implements View.OnClickListener {
    private final CaptureActivity activity;
    /**
     * Event parameters derived once from the screen type and attached to every click and result
     * event.
     */
    private final JSONObject params;
    MJThirdShareManager shareManager;
    /**
     * The same list object the activity filled; the grid's count and cell order come from it.
     */
    private ArrayList<SharePlatform.ShareType> shareTypes;

    public class ViewHolder {
        public ImageView icon;
        public TextView nameText;
    }

    public CaptureGridAdapter(final CaptureActivity activity, ArrayList<SharePlatform.ShareType> shareTypes,
                              String screenType) {
        super();
        this.activity = activity;
        this.shareTypes = shareTypes;
        this.params = EventParams.getProperty(screenType);
        // Result codes logged by the listener: 1 for success, 2 for error, 3 for cancel.
        shareManager = new MJThirdShareManager(activity, new
                ShareListener() {
                    @Override
                    public void onCancel(ShareChannelType shareType) {
                        logShareResult(3, shareType);
                    }

                    @Override
                    public void onError(ShareChannelType shareType) {
                        logShareResult(2, shareType);
                    }

                    @Override
                    public void onSuccess(ShareChannelType shareType) {
                        logShareResult(1, shareType);
                    }
                });
    }

    /**
     * Built anew on each click. Every channel gets CAPTURE_PATH as its local image, with an empty
     * title and URL and fixed text. WX_FRIEND is marked as a picture share, and the copy made with
     * the QR resource, CAPTURE_WX_PATH, is set as the separate wx path.
     */
    private ShareContentConfig buildShareContent() {

        ShareContentConfig.Builder builder = new ShareContentConfig.Builder("", "#天气#");
        builder.shareUrl("");
        builder.localImagePath(CaptureActivity.CAPTURE_PATH);
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        builder.wxLocalImagePath(CaptureActivity.CAPTURE_WX_PATH);
        return builder.build();
    }

    /**
     * Starts the share first, then logs a click event whose label names the channel. Channels
     * outside these four log no click event.
     */
    public void shareWith(ShareChannelType type, ShareContentConfig content) {
        shareManager.doShare(ShareFromType.WeatherScreen, type, content, true);

        switch (type) {
            case QQ:
                EventManager.getInstance().onEventWithParams(EVENT_TAG.SCREENSHOT_SHARE_ALERT_CLICK, "QQ", params);
                break;
            case WX_FRIEND:
                EventManager.getInstance().onEventWithParams(EVENT_TAG.SCREENSHOT_SHARE_ALERT_CLICK, "weixin", params);
                break;
            case WX_TIMELINE:
                EventManager.getInstance().onEventWithParams(EVENT_TAG.SCREENSHOT_SHARE_ALERT_CLICK, "pengyouquan", params);
                break;
            case WB:
                EventManager.getInstance().onEventWithParams(EVENT_TAG.SCREENSHOT_SHARE_ALERT_CLICK, "weibo", params);
                break;
            default:
                break;
        }
    }

    /**
     * Called on the activity's IO thread once both image files have been written or have failed,
     * and passes the combined result to the share manager.
     */
    public void onImagesSaved(boolean result) {
        shareManager.setImagePrepared(result);
    }


    /**
     * A null channel, or one without a matching case, logs nothing.
     */
    public void logShareResult(int resultCode, ShareChannelType channelType) {
        String code = String.valueOf(resultCode);
        if (channelType != null) {
            switch (channelType) {
                case QQ:
                    EventManager.getInstance().onEventWithParams(EVENT_TAG.SHARE_QQ, code, params);
                    break;
                case WX_FRIEND:
                    EventManager.getInstance().onEventWithParams(EVENT_TAG.SHARE_WX, code, params);
                    break;
                case WX_TIMELINE:
                    EventManager.getInstance().onEventWithParams(EVENT_TAG.SHARE_WX_TIMELINE, code, params);
                    break;
                case WB:
                    EventManager.getInstance().onEventWithParams(EVENT_TAG.SHARE_SINA, code, params);
                    break;
                case MESSAGE:
                    EventManager.getInstance().onEventWithParams(EVENT_TAG.SHARE_SMS, code, params);
                    break;
                default:
                    break;
            }
        }

    }


    @Override
    public int getCount() {
        return shareTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses a recycled cell only if it carries a holder tag; otherwise it inflates item_capture.
     * The position is stored under a keyed tag, separate from the holder tag, so onClick can find
     * the channel.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_capture, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.capture_type);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }
        SharePlatform.ShareType type = shareTypes.get(position);
        // A new drawable is set on every bind because a recycled cell may now show a different
        // channel.
        holder.icon.setImageDrawable(new MJStateDrawable(type.iconRes));
        holder.nameText.setText(type.label);
        convertView.setTag(R.id.capture_type, position);
        convertView.setOnClickListener(this);
        return convertView;
    }

    /**
     * Relies on the position tag set in getView. Closing right after sharing starts the slide-out,
     * and the activity finishes when that 300 ms animation ends.
     */
    @Override
    public void onClick(View v) {
        Integer typeId = (Integer) v.getTag(R.id.capture_type);
        SharePlatform.ShareType type = shareTypes.get(typeId);
        ShareContentConfig content = buildShareContent();
        shareWith(type.channelType, content);
        activity.close();
    }
}
