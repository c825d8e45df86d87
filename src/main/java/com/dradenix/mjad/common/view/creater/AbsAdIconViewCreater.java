/*
 * Loads an ad's icon into an image view and tells shownListener whether the ad ended up visible or
 * gone, timing each icon request through AdStatistics. showAd runs the base handling and then
 * loadIcon, which takes one of two paths by URL: URLs ending in "gif" are fetched by a LoadGifTask
 * on the IO thread, and all others go through Picasso. The view's tag holds the last URL that
 * loaded, so a repeat call for the same URL only reports visible; failures and default images
 * reset the tag to "". Both paths share the same sizing rule: the server size is halved through
 * dpToPx, or used raw when useIconSize is set, and is capped by the bounds given to setMaxSize.
 */
package com.dradenix.mjad.common.view.creater;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.view.LoadGifTask;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.thread.ThreadType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 纯图标类广告
 */

public abstract class AbsAdIconViewCreater extends AbsAdStyleViewCreater {

    /**
     * Subclasses must assign this before showAd; while it is null every load reports
     * GONE_WITH_NORMAL. Its tag doubles as the record of the last URL that loaded.
     */
    protected ImageView iconView;
    /**
     * -1 means no fallback image, so a missing icon info or an empty URL hides the ad instead of
     * showing this resource.
     */
    protected int defaultImageRes = -1;
    /**
     * When true, the server width and height are used directly as pixels, skipping the halving and
     * dpToPx conversion.
     */
    protected boolean useIconSize = false;
    /**
     * Nothing in this class resets this flag, so once set it stays in force for every later call.
     */
    public boolean forceReload = false;

    /**
     * Zero until setMaxSize is called; the cap applies only when both this and maxHeight are
     * positive.
     */
    private int maxWidth;
    private int maxHeight;

    public AbsAdIconViewCreater(Context context) {
        super(context);
    }

    @Override
    public void showAd(AdCommon adCommon, String adPosition) {
        // The base handling runs first, and only then does the icon load start.
        super.showAd(adCommon, adPosition);
        loadIcon(adCommon, adPosition);
    }

    /**
     * Every branch ends by reporting visible or gone to shownListener, if one is set; the GIF and
     * Picasso branches do so later, from their callbacks. Tag updates happen only after a
     * successful load or a fallback, so an in-flight load does not block a retry.
     */
    public void loadIcon(final AdCommon adCommon, final String position) {
        if (iconView != null) {
            if (adCommon != null && adCommon.iconInfo != null) {
                if (!TextUtils.isEmpty(adCommon.iconInfo.iconUrl)) {
                    Object tagImageURL = iconView.getTag();
                    // The URL must match the tag exactly. forceReload skips this shortcut so the
                    // same URL is fetched again. The visible callback passes this creator, like
                    // the other visible paths.
                    if (tagImageURL != null && tagImageURL.equals(adCommon.iconInfo.iconUrl) && !forceReload) {
                        if (shownListener != null) {
                            shownListener.onAdViewVisible(AbsAdIconViewCreater.this);
                        }
                        return;
                    }
                    // The start time is recorded only when a position is known, in the third-SDK
                    // or the normal recorder chosen by adPositionStat. The matching end time is
                    // recorded in the load callbacks under the same condition.
                    if (adCommon.position != null) {
                        if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {

                            AdStatistics.getInstance().recordThirdIconRequestStart(adCommon.sessionId, adCommon.position.value,
                                    System.currentTimeMillis());
                        } else {
                            AdStatistics.getInstance().recordIconRequestStart(adCommon.sessionId, adCommon.position.value,
                                    System.currentTimeMillis());
                        }
                    }
                    // The check is case-sensitive and looks only at the raw end of the string. For
                    // example, "a.GIF" or "a.gif?x=1" takes the Picasso path, while any URL ending
                    // in "gif", even without a dot, takes this one.
                    if (adCommon.iconInfo.iconUrl.endsWith("gif")) {
                        if (iconView != null) {
                            new LoadGifTask(adCommon.iconInfo.iconUrl, adCommon.iconInfo.iconId) {
                                @Override
                                protected void onPostExecute(GifDrawable pd) {
                                    super.onPostExecute(pd);

                                    if (adCommon != null && adCommon.position != null) {
                                        if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                            AdStatistics.getInstance().recordThirdIconRequestEnd(adCommon.sessionId, adCommon.position.value,
                                                    System.currentTimeMillis());
                                        } else {
                                            AdStatistics.getInstance().recordIconRequestEnd(adCommon.sessionId, adCommon.position.value,
                                                    System.currentTimeMillis());
                                        }
                                    }
                                    if (pd == null) {
                                        if (adCommon != null && adCommon.position != null) {
                                            if (adCommon.adPositionStat
                                                    == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                                AdStatistics.getInstance().recordThirdIconLoadFailed(adCommon.sessionId, adCommon.position.value);
                                            } else {
                                                AdStatistics.getInstance().recordIconLoadFailed(adCommon.sessionId, adCommon.position.value);
                                            }
                                        }
                                        if (shownListener != null) {
                                            shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, position);
                                        }
                                        // Clearing the tag keeps a later call with this same URL
                                        // from being treated as already loaded.
                                        iconView.setTag("");
                                    } else {
                                        if (shownListener != null) {
                                            shownListener.onAdViewVisible(AbsAdIconViewCreater.this);
                                        }
                                        if (adCommon != null && adCommon.iconInfo != null && adCommon.iconInfo.width > 0
                                                && adCommon.iconInfo.height > 0) {

                                            // The server size is halved before conversion. For
                                            // example, a 120x80 icon becomes dpToPx(60f) by
                                            // dpToPx(40f).
                                            int iconWidth = DeviceTool.dpToPx(adCommon.iconInfo.width / 2.0f);
                                            int iconHeight = DeviceTool.dpToPx(adCommon.iconInfo.height / 2.0f);

                                            if (useIconSize) {
                                                iconWidth = adCommon.iconInfo.width;
                                                iconHeight = adCommon.iconInfo.height;
                                            }

                                            // Each side is capped independently, so the aspect
                                            // ratio can change. For example, 300x100 with a
                                            // 200x200 cap becomes 200x100.
                                            if (maxWidth > 0 && maxHeight > 0) {
                                                iconWidth = Math.min(iconWidth, maxWidth);
                                                iconHeight = Math.min(iconHeight, maxHeight);
                                            }

                                            ViewGroup.LayoutParams base = iconView.getLayoutParams();
                                            base.height = iconHeight;
                                            base.width = iconWidth;
                                            iconView.setLayoutParams(base);
                                            // Without a server size the max size is used when set,
                                            // as in the image branch, else the view's own size.
                                        } else if (maxWidth > 0 && maxHeight > 0) {
                                            ViewGroup.LayoutParams base = iconView.getLayoutParams();
                                            base.height = maxHeight;
                                            base.width = maxWidth;
                                            iconView.setLayoutParams(base);
                                        } else if (iconView.getWidth() > 0 && iconView.getHeight() > 0) {
                                            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                                            //只有在未设置参数的时候起效果
                                            layoutParams.height = iconView.getHeight();
                                            layoutParams.width = iconView.getWidth();
                                            iconView.setLayoutParams(layoutParams);
                                        }

                                        // The animation is started before the drawable is
                                        // attached. Tagging the URL afterwards makes later calls
                                        // with the same URL take the early visible return.
                                        pd.start();
                                        iconView.setImageDrawable(pd);
                                        if (adCommon != null && adCommon.iconInfo != null) {
                                            iconView.setTag(adCommon.iconInfo.iconUrl);
                                        }
                                    }
                                }
                            }.execute(ThreadType.IO_THREAD);
                        } else if (shownListener != null) {
                            shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, position);
                        }
                        return;
                    }

                    // Picasso needs a context; without one the ad is reported gone, and no end
                    // time is recorded for the start logged above.
                    if (context != null) {
                        RequestCreator rcrq;
                        //如果是分享入口，则设置分享图标
                        if (adCommon.position == MojiAdPosition.POS_SHARE_ENTRANCE) {
                            rcrq = Picasso.with(context).load(adCommon.iconInfo.iconUrl);
                            rcrq.placeholder(R.drawable.under_share_site);
                        } else {
                            rcrq = Picasso.with(context).load(adCommon.iconInfo.iconUrl);
                        }
                        // This is the same size rule as the GIF path, but applied as a Picasso
                        // resize rather than through layout params. Without a server size or a
                        // cap, the image is not resized.
                        if (adCommon.iconInfo.width > 0 && adCommon.iconInfo.height > 0) {
                            int iconWidth = DeviceTool.dpToPx(adCommon.iconInfo.width / 2.0f);
                            int iconHeight = DeviceTool.dpToPx(adCommon.iconInfo.height / 2.0f);
                            if (useIconSize) {
                                iconWidth = adCommon.iconInfo.width;
                                iconHeight = adCommon.iconInfo.height;
                            }
                            if (maxWidth > 0 && maxHeight > 0) {
                                iconWidth = Math.min(iconWidth, maxWidth);
                                iconHeight = Math.min(iconHeight, maxHeight);
                            }
                            rcrq.resize(iconWidth, iconHeight);
                        } else {
                            if (maxWidth > 0 && maxHeight > 0) {
                                rcrq.resize(maxWidth, maxHeight);
                            }
                        }
                        // The callback reports the final state. The tag is set only in onSuccess,
                        // so a failed URL is retried on the next call.
                        rcrq.into(iconView, new Callback() {
                            @Override
                            public void onSuccess() {

                                if (adCommon != null && adCommon.position != null) {
                                    if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                        AdStatistics.getInstance().recordThirdIconRequestEnd(adCommon.sessionId, adCommon.position.value,
                                                System.currentTimeMillis());
                                    } else {
                                        AdStatistics.getInstance().recordIconRequestEnd(adCommon.sessionId, adCommon.position.value,
                                                System.currentTimeMillis());
                                    }
                                }

                                if (shownListener != null) {
                                    shownListener.onAdViewVisible(AbsAdIconViewCreater.this);
                                }
                                if (adCommon != null && adCommon.iconInfo != null) {
                                    iconView.setTag(adCommon.iconInfo.iconUrl);
                                }
                            }

                            @Override
                            public void onError() {
                                // A failed share-entrance icon still counts as visible, because
                                // its placeholder stays. It logs only the end time, with no
                                // failure record. If no listener is set, it falls through to the
                                // normal failure path.
                                if (adCommon != null && adCommon.position != null
                                        && adCommon.position == MojiAdPosition.POS_SHARE_ENTRANCE) {
                                    if (shownListener != null) {
                                        if (adCommon.adPositionStat
                                                == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                            AdStatistics.getInstance().recordThirdIconRequestEnd(adCommon.sessionId, adCommon.position.value,
                                                    System.currentTimeMillis());
                                        } else {
                                            AdStatistics.getInstance().recordIconRequestEnd(adCommon.sessionId, adCommon.position.value,
                                                    System.currentTimeMillis());
                                        }
                                        shownListener.onAdViewVisible(AbsAdIconViewCreater.this);
                                        return;
                                    }
                                }

                                // Other failures log both the end time and a load failure. They
                                // report GONE_WITH_NET_ERROR, unlike the GONE_WITH_NORMAL used by
                                // the other gone paths.
                                if (adCommon != null && adCommon.position != null) {
                                    if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                        AdStatistics.getInstance().recordThirdIconRequestEnd(adCommon.sessionId, adCommon.position.value,
                                                System.currentTimeMillis());
                                        AdStatistics.getInstance().recordThirdIconLoadFailed(adCommon.sessionId, adCommon.position.value);
                                    } else {
                                        AdStatistics.getInstance().recordIconRequestEnd(adCommon.sessionId, adCommon.position.value,
                                                System.currentTimeMillis());
                                        AdStatistics.getInstance().recordIconLoadFailed(adCommon.sessionId, adCommon.position.value);
                                    }
                                }
                                if (shownListener != null) {
                                    shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NET_ERROR, position);
                                }
                            }
                        });
                    } else {
                        // Reached only when context is null.
                        if (shownListener != null) {
                            shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, position);
                        }
                    }
                } else {
                    //没有图标地址时显示默认图标，没有默认图标则隐藏
                    if (defaultImageRes != -1) {
                        iconView.setImageResource(defaultImageRes);
                        if (shownListener != null) {
                            shownListener.onAdViewVisible(this);
                        }
                        iconView.setTag("");
                    } else if (shownListener != null) {
                        shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, position);
                    }
                }
            } else {
                //没有图标信息时显示默认图标，没有默认图标则隐藏
                if (defaultImageRes != -1) {
                    iconView.setImageResource(defaultImageRes);
                    if (shownListener != null) {
                        shownListener.onAdViewVisible(this);
                    }
                    iconView.setTag("");
                } else if (shownListener != null) {
                    shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, position);
                }
            }
        } else if (shownListener != null) {
            // No view to load into, so the ad is reported gone at once.
            shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, position);
        }
    }

    /**
     * 设置图标最大尺寸
     */
    public void setMaxSize(int maxWidth, int maxHeight) {
        // These bounds affect only later loads, not an icon already shown. If either value is zero
        // or negative, capping is off entirely. For example, setMaxSize(200, 0) leaves sizes
        // uncapped.
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }
}
