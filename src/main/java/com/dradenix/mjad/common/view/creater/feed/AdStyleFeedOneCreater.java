/*
 * bindImage takes the first entry of imageInfos, falling back to imageInfo. When there is no view,
 * image or URL, it reports the ad gone; otherwise it tells shownListener the view is visible
 * before loading. GIF URLs load through LoadGifTask on the IO thread. Other images load through
 * Picasso, either resized from the image size or through imageTarget when a dimension is zero.
 * logoView's tag holds the URL of the last image shown and is cleared on failure, so a rebind with
 * the same URL skips loading only after a success.
 */
package com.dradenix.mjad.common.view.creater.feed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.view.LoadGifTask;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AdViewShownListener;
import com.dradenix.mjad.common.view.creater.AbsAdImageViewCreater;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.view.AdTagView;
import com.dradenix.tool.thread.ThreadType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Base for single-image feed styles: resolves which image to show, sizes it from adWidth and
 * maskHeight, loads it, and reports visibility and load statistics.
 */
public abstract class AdStyleFeedOneCreater extends AbsAdImageViewCreater {
    public AdStyleFeedOneCreater(Context context) {
        super(context);
    }
    /**
     * Optional tag view that is refreshed with the ad data on each bind. This class never assigns
     * it, so it stays null unless it is set elsewhere.
     */
    protected AdTagView tagView4;


    /**
     * Each use of data is null-checked, so a null data leaves info null and ends in the early
     * return with onAdViewGone.
     */
    @Override
    protected void bindImage(final AdCommon data, final String from) {
        AdImageInfo imageInfo;
        if (data != null && data.imageInfo != null) {
            imageInfo = data.imageInfo;
        } else {
            imageInfo = null;
        }
        if(tagView4 != null){
            tagView4.setAdCommon(data);
            tagView4.refresh();
        }
        if(titleWithTagView != null && data != null){
            // This dereferences data, so it shares the null check used elsewhere in the method.
            titleWithTagView.bindText(data.title,data);
        }
        // the first entry of the image list takes precedence over the single image
        if (data != null&&data.imageInfos != null&&!data.imageInfos.isEmpty()) {
            imageInfo = data.imageInfos.get(0);
        }
        final AdImageInfo info = imageInfo;
        // With no view or no image, this reports gone and returns before any start time is
        // recorded, so these cases leave no start, success or failure entry.
        if (logoView == null || info == null) {
            if (shownListener != null)
                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, from);
            return;
        }
        if (TextUtils.isEmpty(info.imageUrl)) {
            if (shownListener != null)
                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, from);
            return;
        }
        // A start time is recorded only for the third-party and self-priority stat values; other
        // values record nothing here or on completion.
        if (data != null && data.position != null) {
            if (data.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                AdStatistics.getInstance().recordThirdSdkImageStart(data.sessionId, data.position.value, System.currentTimeMillis());
            } else if (data.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                AdStatistics.getInstance().recordSelfImageStart(data.sessionId, data.position.value, System.currentTimeMillis());
            }
        }
        // These are copied into finals because the GIF task and the Picasso callback read them
        // later.
        final int width = info.width;
        final int height = info.height;

        // Visibility is reported before the image loads; a later load failure then follows with
        // onAdViewGone.
        if(shownListener != null){
            shownListener.onAdViewVisible(this);
        }
        // A matching tag means this URL was already shown successfully, so nothing is reloaded
        // unless fromCache is set. The inner check repeats the outer one, so on this path the
        // listener is told of visibility a second time.
        if (logoView.getTag() != null && logoView.getTag().equals(info.imageUrl) && !fromCache) {//如果图片相同不再请求网络
            if (logoView.getTag() != null && logoView.getTag().equals(info.imageUrl)) {
                AdViewShownListener listener = shownListener;
                if (listener != null) {
                    listener.onAdViewVisible(this);
                }
            }
        } else {
            // Only a URL whose last characters are exactly gif takes the animated path. The task
            // runs on the IO thread, and onPostExecute handles the result.
            if (info.imageUrl.endsWith("gif")) {
                new LoadGifTask(info.imageUrl, info.imageId) {  // 是一个gif图
                    @Override
                    protected void onPostExecute(final GifDrawable drawable) {
                        super.onPostExecute(drawable);
                        boolean success = true;
                        if (drawable == null) {
                            if (shownListener != null)
                                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, from);
                            if (logoView != null) {
                                // Clearing the tag means it cannot match the non-empty URL checked
                                // earlier, so the next bind reloads.
                                logoView.setTag("");
                            }
                            success = false;
                        } else {
                            // Without positive image dimensions, the GIF keeps its current layout
                            // params and these defaults go unused.
                            int videoWidth = adWidth;
                            int videoHeight = maskHeight;
                            if (width > 0 && height > 0) {
                                // vipChecked fixes height to maskHeight and derives width;
                                // otherwise width is fixed to adWidth and height derived. For
                                // example, 600x400 with maskHeight 200 gives a width of 300.
                                if (vipChecked) {
                                    videoWidth = (int) ((float) (width * videoHeight) / height);
                                } else {
                                    videoHeight = (int) ((float) (height * videoWidth) / width);
                                }
                                // Stores the computed height in the videoHeight field, which the
                                // local variable of the same name shadows inside this method.
                                AdStyleFeedOneCreater.this.videoHeight = videoHeight;
                                if (logoView != null) { //更新参数
                                    RelativeLayout.LayoutParams layoutP = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
                                    if (layoutP != null) {
                                        layoutP.width = videoWidth;
                                        layoutP.height = videoHeight;
                                        logoView.setLayoutParams(layoutP);
                                        // Requesting layout on the parent makes the new size take
                                        // effect.
                                        if (logoView.getParent() != null)
                                            logoView.getParent().requestLayout();
                                    }
                                }
                            }
                            drawable.start();
                            if (logoView != null) {
                                logoView.setImageDrawable(drawable);
                                logoView.setTag(info.imageUrl);
                            }
                        }
                        // The outcome is recorded after display, as a success time or a failure
                        // under the same session and position as the start entry.
                        if (data != null && data.position != null) {
                            if (data.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                if (success)
                                    AdStatistics.getInstance().recordThirdSdkImageSuccess(data.sessionId, data.position.value, System.currentTimeMillis());
                                else
                                    AdStatistics.getInstance().recordThirdSdkImageFail(data.sessionId, data.position.value);
                            } else if (data.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                                if (success)
                                    AdStatistics.getInstance().recordSelfImageSuccess(data.sessionId, data.position.value, System.currentTimeMillis());
                                else
                                    AdStatistics.getInstance().recordSelfImageFail(data.sessionId, data.position.value);
                            }
                        }
                    }
                }.execute(ThreadType.IO_THREAD);
            } else {
                int videoHeight;
                int videoWidth;
                // An exactly zero width or height hands sizing to imageTarget, which receives the
                // ad, URL, view and source before Picasso loads into it. Without a target or a
                // context, the ad is reported gone and the tag is cleared. Negative sizes take the
                // next branch instead.
                if (width == 0 || height == 0) {
                    if (imageTarget != null && context != null) {
                        imageTarget.setDataWithHeight(data, info.imageUrl, logoView, from, true);
                        Picasso.with(context).load(info.imageUrl).into(imageTarget);
                    } else {
                        AdViewShownListener listener = shownListener;
                        if (listener != null) {
                            listener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, from);
                        }
                        logoView.setTag("");
                    }
                } else if (context != null) {
                    // This assigns maskHeight to the field, while the size used for the request is
                    // computed in the locals below.
                    this.videoHeight = maskHeight;
                    videoWidth = adWidth;
                    // Height follows the image aspect at full width; for example, a 1000x500 image
                    // with adWidth 1000 gives 500.
                    videoHeight = (int) ((float) (height * videoWidth) / width);
                    // Images taller than 300px at full width are capped to the mj_ad_feed_height
                    // dimension, with the width rescaled to keep the aspect. For a 1000x800 image
                    // at adWidth 1000, the height of 800 is capped; if the dimension resolves to
                    // 240, the width becomes 1000 * 240 / 800 = 300.
                    if(videoHeight > 300){
                        videoHeight = (int)context.getResources().getDimension(R.dimen.mj_ad_feed_height);
                        videoWidth = (int) ((float) (width * videoHeight) / height);
                    }
                    // Picasso decodes at exactly the computed size and reports through the
                    // callback below.
                    RequestCreator request = Picasso.with(context).load(info.imageUrl);
                    request.resize(videoWidth, videoHeight);
                    request.into(logoView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // The tag is set only on success, so a failed load is retried on the
                            // next bind.
                            logoView.setTag(info.imageUrl);
                            if (data != null && data.position != null) {
                                if (data.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                    AdStatistics.getInstance().recordThirdSdkImageSuccess(data.sessionId, data.position.value, System.currentTimeMillis());
                                } else if (data.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                                    AdStatistics.getInstance().recordSelfImageSuccess(data.sessionId, data.position.value, System.currentTimeMillis());
                                }
                            }
                        }

                        @Override
                        public void onError() {
                            // On failure, this reports the ad gone, clears the tag and records a
                            // failure for the matching priority.
                            if (shownListener != null)
                                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, from);
                            logoView.setTag("");
                            if (data != null && data.position != null) {
                                if (data.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                    AdStatistics.getInstance().recordThirdSdkImageFail(data.sessionId, data.position.value);
                                } else if (data.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                                    AdStatistics.getInstance().recordSelfImageFail(data.sessionId, data.position.value);
                                }
                            }
                        }
                    });
                } else {
                    // With a nonzero size but no context, nothing is loaded and no success or
                    // failure is recorded, though a start time may already have been.
                    if (shownListener != null)
                        shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, from);
                }
            }
        }
    }
}
