/*
 * Binds a feed ad with one image into logoView and reports its show statistics. bindImage
 * refreshes the tag and title views and picks the image, reporting a normal gone when there is no
 * view, image or url. Otherwise it reports the show start and a visible call before loading. A url
 * ending in "gif" is decoded with LoadGifTask; other urls go to Picasso, through imageTarget when
 * the size is unknown or straight into logoView with a callback. logoView's tag keeps the loaded
 * url, so rebinding it skips the reload unless fromCache is set.
 */
package com.dradenix.mjad.common.view.creater.feed;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.view.LoadGifTask;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdImageViewCreater;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.view.AdTagView;
import com.dradenix.tool.thread.ThreadType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 右文下图样式
 */
public abstract class AdStyleFeedTwoCreater extends AbsAdImageViewCreater {


    /**
     * Refreshed with the ad at the start of each bind, but only once a subclass has assigned it.
     */
    protected AdTagView tagView3;

    public AdStyleFeedTwoCreater(Context context) {
        super(context);
    }

    @Override
    protected void bindImage(final AdCommon adCommon, final String hashCode) {
        // imageInfo is only the fallback, since a non-empty imageInfos list wins: with imageInfo A
        // and imageInfos [B, C] the view shows B.
        AdImageInfo adImageInfo = adCommon == null ? null : adCommon.imageInfo;
        if (tagView3 != null) {
            tagView3.setAdCommon(adCommon);
            tagView3.refresh();
        }
        if (titleWithTagView != null) {
            titleWithTagView.bindText(adCommon.title, adCommon);
        }
        if (adCommon != null && adCommon.imageInfos != null && !adCommon.imageInfos.isEmpty()) {
            adImageInfo = adCommon.imageInfos.get(0);
        }
        // A null logoView, or no image from either source, reports a normal gone before any
        // statistic is sent.
        if (logoView == null || adImageInfo == null) {
            if (shownListener != null) {
                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, hashCode);
            }
            return;
        }
        // TextUtils.isEmpty is also true for a null url, so both cases end here without a start
        // statistic.
        if (TextUtils.isEmpty(adImageInfo.imageUrl)) {
            if (shownListener != null) {
                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, hashCode);
            }
            return;
        }
        // The start statistic goes out before loading, only for AD_THIRD_SDK_PRIORITY or
        // AD_SELF_PRIORITY. Each load path below pairs it with a success or failure, except the
        // imageTarget path, which reports none here.
        if (adCommon != null && adCommon.position != null) {
            if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                AdStatistics.getInstance().thirdSdkAdShowStart(adCommon.sessionId, adCommon.position.value, System.currentTimeMillis());
            } else if (adCommon.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                AdStatistics.getInstance().selfAdShowStart(adCommon.sessionId, adCommon.position.value, System.currentTimeMillis());
            }
        }

        final AdImageInfo finalAdImageInfo = adImageInfo;
        // A zero width or height means the size is unknown and sends non-gif urls down the
        // imageTarget path below.
        final int width = finalAdImageInfo.width;
        final int height = finalAdImageInfo.height;
        if (shownListener != null) {
            shownListener.onAdViewVisible(this);
        }
        // The tag holds the url last shown in logoView, and failures set it to an empty string, so
        // loading runs for a new url, after a failure, or when fromCache is set.
        if (logoView.getTag() == null || !logoView.getTag().equals(finalAdImageInfo.imageUrl) || fromCache) {
            if (finalAdImageInfo.imageUrl.endsWith("gif")) {
                LoadGifTask loadGifTask = new LoadGifTask(finalAdImageInfo.imageUrl, finalAdImageInfo.imageId) {
                    @Override
                    protected void onPostExecute(GifDrawable drawable) {
                        super.onPostExecute(drawable);
                        // With one image the decode result alone decides success or failure, and a
                        // failed decode empties the tag so the next bind retries.
                        boolean hasImage = true;
                        if (drawable == null) {
                            if (shownListener != null) {
                                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, hashCode);
                            }
                            if (logoView != null) {
                                logoView.setTag("");
                            }
                            hasImage = false;
                        } else {
                            drawable.start();
                            if (logoView != null) {
                                logoView.setImageDrawable(drawable);
                                logoView.setTag(finalAdImageInfo.imageUrl);
                            }
                        }
                        //资讯流广告统计
                        if (adCommon != null && adCommon.position != null) {
                            if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                if (hasImage) {
                                    AdStatistics.getInstance().thirdSdkAdShowSuccess(adCommon.sessionId, adCommon.position.value, System.currentTimeMillis());
                                } else {
                                    AdStatistics.getInstance().thirdSdkAdShowFailed(adCommon.sessionId, adCommon.position.value);
                                }
                            } else if (adCommon.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                                if (hasImage) {
                                    AdStatistics.getInstance().selfAdShowSuccess(adCommon.sessionId, adCommon.position.value, System.currentTimeMillis());
                                } else {
                                    AdStatistics.getInstance().selfAdShowFailed(adCommon.sessionId, adCommon.position.value);
                                }
                            }
                        }
                    }
                };
                loadGifTask.execute(ThreadType.IO_THREAD);
            } else {
                // Example: width 0 and height 200 sends the url to imageTarget with the ad, view
                // and hashCode, so the result is handled there rather than by a callback here.
                if (width == 0 || height == 0) {
                    if (imageTarget != null && context != null) {
                        imageTarget.setData(adCommon, finalAdImageInfo.imageUrl, logoView, hashCode);
                        Picasso.with(context)
                                .load(finalAdImageInfo.imageUrl)
                                .into(imageTarget);
                    } else {
                        // Without imageTarget or a context nothing loads; the gone is reported and
                        // the tag emptied so a later bind tries again.
                        if (shownListener != null) {
                            shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, hashCode);
                        }
                        logoView.setTag("");
                    }
                } else {
                    // With a known size, Picasso loads into logoView. The callback either tags the
                    // view and reports success, or reports a gone, empties the tag and reports
                    // failure.
                    if (context != null) {
                        Picasso.with(context)
                                .load(finalAdImageInfo.imageUrl)
                                .into(logoView,
                                        new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                logoView.setTag(finalAdImageInfo.imageUrl);
                                                if (adCommon != null && adCommon.position != null) {
                                                    if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                                        AdStatistics.getInstance().thirdSdkAdShowSuccess(adCommon.sessionId, adCommon.position.value, System.currentTimeMillis());
                                                    } else if (adCommon.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                                                        AdStatistics.getInstance().selfAdShowSuccess(adCommon.sessionId, adCommon.position.value, System.currentTimeMillis());
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                if (shownListener != null) {
                                                    shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, hashCode);
                                                }
                                                logoView.setTag("");
                                                if (adCommon != null && adCommon.position != null) {
                                                    if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                                        AdStatistics.getInstance().thirdSdkAdShowFailed(adCommon.sessionId, adCommon.position.value);
                                                    } else if (adCommon.adPositionStat == MojiAdPositionStat.AD_SELF_PRIORITY) {
                                                        AdStatistics.getInstance().selfAdShowFailed(adCommon.sessionId, adCommon.position.value);
                                                    }
                                                }
                                            }
                                        });
                    } else {
                        // Without a context only a gone is reported and the tag is left unchanged.
                        if (shownListener != null) {
                            shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, hashCode);
                        }
                    }
                }

            }
        } else {
            // Reached only when the tag already equals the url and fromCache is false, so nothing
            // reloads and the listener hears visible a second time after the call above.
            if (logoView.getTag() != null && logoView.getTag().equals(finalAdImageInfo.imageUrl)) {
                if (shownListener != null) {
                    shownListener.onAdViewVisible(this);
                }
            }
        }
    }

}
