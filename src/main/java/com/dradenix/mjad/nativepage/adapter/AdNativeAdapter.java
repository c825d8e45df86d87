/*
 * Shows native ad cards in a RecyclerView, choosing a row layout from each item's type: a picture
 * row for 1, 2 and any other value, a video row for 3 and a button row for 4. The items list and
 * pageId come from updateItems and are read again whenever rows are bound or clicked. Binding
 * hides a row whose item lacks the data its layout needs. Every row click goes through
 * openClickUrl to AdUtil.handleAdClick and then logs a click event carrying pageId. The
 * autoPlayVideo flag is shared by all video rows: it is read when a video holder is built or
 * bound, and rewritten by the player's volume callback.
 */
package com.dradenix.mjad.nativepage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.data.AdCardNativeInfo;
import com.dradenix.mjad.base.data.AdVideoPlayerParam;
import com.dradenix.mjad.base.view.videoview.AdVideoPlayer;
import com.dradenix.mjad.enumdata.MojiAdOpenType;
import com.dradenix.mjad.enumdata.MojiAdSdkType;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdNativeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as an empty list, so getItemCount is 0 before updateItems runs; afterwards it is
     * whatever list the caller handed over and may be null, which every reader below treats as
     * empty.
     */
    private List<AdCardNativeInfo> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Passed to setMuted when each video holder is created and on each bind, and overwritten with
     * the isMuted value from the volume button, so the last mute choice carries over to rows bound
     * later.
     */
    public boolean autoPlayVideo = false;
    /**
     * Sent as a decimal string as the label of each click event.
     */
    private long pageId;

    /**
     * Reads clickUrl as a JSON object when it parses as one, taking open_type, sdk_type and url
     * from whichever keys are present; otherwise the raw clickUrl is opened with OPEN_DEFAULT_URL
     * and a null SDK type. A null info or empty clickUrl does nothing.
     */
    private void openClickUrl(AdCardNativeInfo info) {
        if (info != null && !TextUtils.isEmpty(info.clickUrl)) {
            String url = info.clickUrl;
            MojiAdOpenType openType = MojiAdOpenType.OPEN_DEFAULT_URL;
            MojiAdSdkType sdkType = null;
            // Values parsed before an exception are kept: for {"open_type":2,"sdk_type":"x"} the
            // open type from 2 is kept, getInt fails on "x", and url stays the whole raw clickUrl
            // text.
            try {
                JSONObject jsonObject = new JSONObject(info.clickUrl);
                if (jsonObject.has("open_type")) {
                    openType = AdUtil.toOpenType(jsonObject.getInt("open_type"));
                }
                if (jsonObject.has("sdk_type")) {
                    sdkType = AdUtil.toSdkType(jsonObject.getInt("sdk_type"));
                }
                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                }
            } catch (JSONException e) {
                MJLogger.e("adnative", e);
            }
            // skipType and property_type always come from info itself, never from the JSON.
            AdUtil.handleAdClick(context, url, openType, info.skipType, sdkType, null, info.property_type);
        }
    }

    public AdNativeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Takes over the caller's list rather than copying it. An earlier list is cleared first, so it
     * is emptied in the caller's hands too; the same list passed again is kept as it is. Nothing
     * here notifies the RecyclerView of the change.
     */
    public void updateItems(List<AdCardNativeInfo> items, long pageId) {
        this.pageId = pageId;
        if (this.items != null && this.items != items) {
            this.items.clear();
        }
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to 0 for a null list, an out-of-range position or a null item, and
        // onCreateViewHolder gives 0 the picture layout.
        return this.items != null && position < this.items.size() && this.items.get(position) != null ? this.items.get(position).type : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        // Values outside 1 to 4 also get the picture layout, but onBindViewHolder has no case for
        // them, so such rows only get the click listener.
        switch (i) {
            case 1:
            case 2:
                viewHolder = new NormalPicHolder(inflater.inflate(R.layout.rv_item_ad_pic, viewGroup, false));
                break;
            case 3:
                viewHolder = new AdVideoHolder(inflater.inflate(R.layout.rv_item_ad_video, viewGroup, false));
                break;
            case 4:
                viewHolder = new AdButtonHolder(inflater.inflate(R.layout.rv_item_ad_button, viewGroup, false));
                break;
            default:
                viewHolder = new NormalPicHolder(inflater.inflate(R.layout.rv_item_ad_pic, viewGroup, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        // The casts below rely on onCreateViewHolder having built this holder for the same type.
        final int type = getItemViewType(position);
        final AdCardNativeInfo info = (items != null && position < items.size()) ? items.get(position) : null;
        switch (type) {
            case 1:
            case 2:
                NormalPicHolder normalPicHolder = (NormalPicHolder) viewHolder;
                // A picture row stays hidden unless the item has a non-empty image URL, which
                // Picasso then loads into the image view.
                if (info == null || info.info == null || TextUtils.isEmpty(info.info.imageUrl)) {
                    MJLogger.debug("adnative", "    -----bind pic no image url error  ");
                    normalPicHolder.rootView.setVisibility(View.GONE);
                } else {
                    MJLogger.debug("adnative", "    -----bind pic    " + info.type);
                    normalPicHolder.rootView.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(info.info.imageUrl).into(((NormalPicHolder) viewHolder).picView);
                }
                break;
            case 3:
                final AdVideoHolder holder = (AdVideoHolder) viewHolder;
                // The video row is shown only when video_url has a non-empty imageUrl; every other
                // case hides it.
                if (info == null || info.video_url == null || TextUtils.isEmpty(info.video_url.imageUrl)) {
                    MJLogger.debug("adnative", "    -----bind video no video url error  ");
                    holder.rootView.setVisibility(View.GONE);
                } else {
                    holder.rootView.setVisibility(View.VISIBLE);
                    try {
                        AdVideoPlayerParam videoPlayerParam = new AdVideoPlayerParam(info);
                        holder.videoPlayer.setAdVideoPlayerParam(videoPlayerParam);
                        // Height is 0.5625 of the screen width, a 16:9 box: a width of 1080 pixels
                        // gives 607.5, cut to 607 by the int cast.
                        float width = DeviceTool.getScreenWidth();
                        holder.videoPlayer.setMuted(autoPlayVideo);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceTool.getScreenWidth(),
                                (int) (width * 0.5625f));
                        holder.videoPlayer.setVideoLayoutParams(params);
                        // The callback captures this bind's info, so the detail button opens that
                        // item's clickUrl and ignores the url and view it is given.
                        holder.videoPlayer.setIAdVideoCustomCallback(new AdVideoPlayer.IAdVideoCustomCallback() {
                            @Override
                            public void onVolumeClick(boolean isMuted) {
                                MJLogger.debug("adnative", "    -----bind video    " + isMuted);
                                AdNativeAdapter.this.autoPlayVideo = isMuted;
                            }

                            @Override
                            public void onDetailClick(String url, View view) {
                                openClickUrl(info);
                            }

                            @Override
                            public void onPlayTimeReport(final long playTime, final int percent) {
                            }

                            @Override
                            public void onCyclePlayChanged(boolean isCyclePlay) {
                            }

                            @Override
                            public boolean shouldInterceptPlay() {
                                return false;
                            }

                            @Override
                            public void onPlayIntercepted() {
                            }
                        });
                    } catch (Exception e) {
                    }
                }
                break;
            case 4:
                AdButtonHolder buttonHolder = (AdButtonHolder) viewHolder;
                // Any non-null item shows the button; its text is replaced only when non-empty, so
                // an empty text keeps what the layout or an earlier bind of a reused holder left.
                if (info != null) {
                    MJLogger.debug("adnative", "    -----bind button    " + info.type);
                    buttonHolder.rootView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(info.text)) {
                        buttonHolder.buttonText.setText(info.text);
                    }
                } else {
                    MJLogger.debug("adnative", "    -----bind button no button text error  ");
                    buttonHolder.rootView.setVisibility(View.GONE);
                }
                break;
        }
        // The listener looks the item up by position at click time, so it opens whatever the list
        // holds at that index then, and does nothing if the list has since shrunk below it.
        if (viewHolder != null && viewHolder.itemView != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MJLogger.debug("adnative", "    -----on item click     position -> " + position);
                    if (items != null && position < items.size()) {
                        AdCardNativeInfo clickInfo = items.get(position);
                        if (clickInfo != null) {
                            openClickUrl(clickInfo);
                            // Sent only after openClickUrl returns, with pageId as the label and
                            // the item's clickParams.
                            EventManager.getInstance().onEvent(EVENT_TAG.NEW_AD_NATIVE_LANDPAGE_CLICK, String.valueOf(pageId), new EventParams()
                                    .setNewAdParams(clickInfo.clickParams));
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds the row root, which binding shows or hides, and the image view Picasso fills.
     */
    public class NormalPicHolder extends RecyclerView.ViewHolder {
        private ImageView picView;
        private View rootView;

        public NormalPicHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            picView = itemView.findViewById(R.id.iv_imageView);
        }
    }

    /**
     * Sets up the player once per holder: 16:9 size, controls, volume and detail buttons shown,
     * fullscreen button and auto-rotate off; each bind repeats the size and mute settings.
     */
    public class AdVideoHolder extends RecyclerView.ViewHolder {
        public AdVideoPlayer videoPlayer;
        private View rootView;

        public AdVideoHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            videoPlayer = itemView.findViewById(R.id.ad_nativeVideoView);
            float width = DeviceTool.getScreenWidth();
            MJLogger.debug("adnative", "    -----  new ====view holder  ");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceTool.getScreenWidth(),
                    (int) (width * 0.5625f));
            videoPlayer.setVideoLayoutParams(params);
            videoPlayer.setAutoRotate(false);
            videoPlayer.setFullscreenButtonShown(false);
            videoPlayer.setControlsShown(true);
            videoPlayer.setVolumeButtonShown(true);
            videoPlayer.setLocalFile(true);
            videoPlayer.setDetailButtonShown(true);
            videoPlayer.setMuted(autoPlayVideo);
        }
    }

    /**
     * Holds the row root and the text view that binding fills.
     */
    public class AdButtonHolder extends RecyclerView.ViewHolder {
        private TextView buttonText;
        private View rootView;

        public AdButtonHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            buttonText = rootView.findViewById(R.id.button);
        }
    }
}
