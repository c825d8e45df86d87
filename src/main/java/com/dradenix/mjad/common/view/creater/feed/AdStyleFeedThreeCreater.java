/*
 * Binds a feed ad with three stacked images and reports its show statistics. bindImage refreshes
 * the tag and title views, drops ads with fewer than three images, reports the show start, and
 * passes each image to loadImage with its top, middle or bottom view. loadImage decodes urls
 * ending in "gif" with LoadGifTask and loads the rest with Picasso. It keeps the loaded url in the
 * view's tag, so a rebind of the same url skips the reload unless fromCache is set. The gif
 * callbacks share the per-slot flags and allLoaded, which decide when success is reported.
 */
package com.dradenix.mjad.common.view.creater.feed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.view.LoadGifTask;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdImageViewCreater;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.view.AdTagView;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 上下三图
 */

public abstract class AdStyleFeedThreeCreater extends AbsAdImageViewCreater {

    /**
     * Slot views left for a subclass to assign; bindImage skips a null slot and does not load its
     * image.
     */
    protected ImageView topImage;
    protected ImageView middleImage;
    protected ImageView bottomImage;
    /**
     * Given the ad and refreshed at the start of each bind when a subclass has set it.
     */
    protected AdTagView tagView2;
    /**
     * Set only by gif callbacks, whether the decode worked or not, and never reset in this class,
     * so they stay true across later binds of the same creator.
     */
    private boolean topLoaded = false;
    private boolean middleLoaded = false;
    private boolean bottomLoaded = false;

    /**
     * True once a decoded gif finds all three slot flags set; a Picasso error also resets it, and
     * Picasso success never sets it.
     */
    private boolean allLoaded = false;

    public AdStyleFeedThreeCreater(Context context) {
        super(context);
    }

    /**
     * 上 中 下 三个都返回时才上报成功
     */
    @Override
    protected void bindImage(final AdCommon adCommon, final String hashCode) {
        // The tag and title are refreshed before the image count check, so an ad rejected below
        // still updates them.
        if (tagView2 != null) {
            tagView2.setAdCommon(adCommon);
            tagView2.refresh();
        }
        if (titleWithTagView != null) {
            titleWithTagView.bindText(adCommon.title, adCommon);
        }
        // At least three images are needed, and the size check also covers the empty case: a list
        // of two gives a normal gone and loads nothing.
        if (adCommon == null || adCommon.imageInfos == null || adCommon.imageInfos.isEmpty() || adCommon.imageInfos.size() <= 2) {
            MJLogger.log("LoadTouTiaoAd", " 上文下三图样式广告  ---图片数量少于3---不展示 ");
            if (shownListener != null) {
                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, hashCode);
            }
            return;
        }
        // Only the top branch sets this flag, so the middle and bottom branches call reportAdShown
        // only when topImage is null and the top slot was skipped.
        boolean upAdShownFlag = false;
        if (adCommon.imageInfos.size() > 0 && topImage != null) {
            AdImageInfo adImageInfo = adCommon.imageInfos.get(0);
            //上报广告展示
            upAdShownFlag = true;
            reportAdShown(adCommon);
            loadImage(topImage, adImageInfo, adCommon, hashCode);
        }
        if (adCommon.imageInfos.size() > 1 && middleImage != null) {
            AdImageInfo adImageInfo2 = adCommon.imageInfos.get(1);
            if (!upAdShownFlag) {
                reportAdShown(adCommon);
            }
            loadImage(middleImage, adImageInfo2, adCommon, hashCode);
        }
        if (adCommon.imageInfos.size() > 2 && bottomImage != null) {
            AdImageInfo adImageInfo3 = adCommon.imageInfos.get(2);
            if (!upAdShownFlag) {
                reportAdShown(adCommon);
            }
            loadImage(bottomImage, adImageInfo3, adCommon, hashCode);
        }
    }

    /**
     * Loads one image into one slot view. An empty url reports a normal gone and stops. Otherwise
     * the listener hears visible before loading starts, so a later failure follows that visible
     * call with a gone.
     */
    private void loadImage(final ImageView imageview, AdImageInfo adImageInfo, final AdCommon adCommon, final String hashCode) {
        if (TextUtils.isEmpty(adImageInfo.imageUrl)) {
            if (shownListener != null) {
                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, hashCode);
            }
        } else {
            final int width = adImageInfo.width;
            final int height = adImageInfo.height;
            final String imgUrl = adImageInfo.imageUrl;
            if (shownListener != null) {
                shownListener.onAdViewVisible(this);
            }

            // The tag holds the url last loaded into this view, and failures set it to an empty
            // string, so a reload happens on a new url, after a failure, or whenever fromCache is
            // set.
            if (imageview.getTag() == null || !imageview.getTag().equals(imgUrl) || fromCache) {
                // The suffix test is case-sensitive: a url ending in ".GIF" goes to Picasso, not
                // to LoadGifTask.
                if (imgUrl.endsWith("gif")) {
                    LoadGifTask loadGifTask = new LoadGifTask(imgUrl, adImageInfo.imageId) {
                        @Override
                        protected void onPostExecute(GifDrawable drawable) {
                            super.onPostExecute(drawable);
                            // The slot is found by comparing the view with each field, and its
                            // flag is set before the null check, so a failed decode also marks the
                            // slot done.
                            if (imageview != null) {
                                if (imageview == topImage) {
                                    topLoaded = true;
                                } else if (imageview == middleImage) {
                                    middleLoaded = true;
                                } else if (imageview == bottomImage) {
                                    bottomLoaded = true;
                                }
                            }
                            if (drawable == null) {
                                // A failed gif clears allLoaded and reports the show failure
                                // once, from this callback.
                                allLoaded = false;
                                if (shownListener != null) {
                                    shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, hashCode);
                                }
                                if (imageview != null) {
                                    imageview.setTag("");
                                }
                            } else {
                                // Example: once top and middle have decoded, a decoded bottom gif
                                // makes all three flags true and so allLoaded true. While bottom
                                // is still pending, allLoaded stays false and no success is
                                // reported.
                                if (topLoaded && middleLoaded && bottomLoaded) {
                                    allLoaded = true;
                                }
                                drawable.start();
                                if (imageview != null) {
                                    imageview.setImageDrawable(drawable);
                                    imageview.setTag(imgUrl);
                                }
                            }
                            //资讯流广告统计
                            if (adCommon != null && adCommon.position != null) {
                                if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                    if (allLoaded) {
                                        AdStatistics.getInstance().thirdSdkAdShowSuccess(adCommon.sessionId, adCommon.position.value, System.currentTimeMillis());
                                    } else if (drawable == null) {
                                        AdStatistics.getInstance().thirdSdkAdShowFailed(adCommon.sessionId, adCommon.position.value);
                                    }
                                } else if (adCommon.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                                    if (allLoaded) {
                                        AdStatistics.getInstance().selfAdShowSuccess(adCommon.sessionId, adCommon.position.value, System.currentTimeMillis());
                                    } else if (drawable == null) {
                                        AdStatistics.getInstance().selfAdShowFailed(adCommon.sessionId, adCommon.position.value);
                                    }
                                }
                            }
                        }
                    };
                    loadGifTask.execute(ThreadType.IO_THREAD);
                } else {
                    if (context != null) {
                        // The Picasso path only tags the view on success and sends no success
                        // statistic. On error it reports a gone, clears allLoaded, reports the
                        // failure and empties the tag so the next bind retries.
                        Picasso.with(context)
                                .load(imgUrl)
                                .into(imageview, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        imageview.setTag(imgUrl);
                                    }

                                    @Override
                                    public void onError() {
                                        if (shownListener != null) {
                                            shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, adCommon.sessionId);
                                        }
                                        allLoaded = false;
                                        if (adCommon != null && adCommon.position != null) {
                                            if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                                AdStatistics.getInstance().thirdSdkAdShowFailed(adCommon.sessionId, adCommon.position.value);
                                            } else if (adCommon.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                                                AdStatistics.getInstance().selfAdShowFailed(adCommon.sessionId, adCommon.position.value);
                                            }
                                        }
                                        imageview.setTag("");
                                    }
                                });
                    } else {
                        // Without a context nothing loads and only a gone is reported; the tag is
                        // left as it was.
                        if (shownListener != null) {
                            shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, adCommon.sessionId);
                        }
                    }
                }
            } else {
                // Reached only when the tag already equals the url and fromCache is false, so the
                // image is kept and the listener hears a second visible call.
                if (imageview.getTag() != null && imageview.getTag().equals(imgUrl)) {
                    if (shownListener != null) {
                        shownListener.onAdViewVisible(this);
                    }
                }
            }
        }
    }

    /**
     * 资讯流广告统计
     */
    private void reportAdShown(AdCommon adCommon) {
        // Reports the show start for AD_THIRD_SDK_PRIORITY or AD_SELF_PRIORITY ads only; a null
        // ad, a null position or any other stat value reports nothing.
        if (adCommon != null && adCommon.position != null) {
            if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                AdStatistics.getInstance().thirdSdkAdShowStart(adCommon.sessionId, adCommon.position.value, System.currentTimeMillis());
            } else if (adCommon.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                AdStatistics.getInstance().selfAdShowStart(adCommon.sessionId, adCommon.position.value, System.currentTimeMillis());
            }
        }
    }

}
