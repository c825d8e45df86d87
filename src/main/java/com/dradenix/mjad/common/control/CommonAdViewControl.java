/*
 * Decides which ad a position shows and builds or reuses the view for it. The position-based
 * loadAd fetches ads and passes them to the list-based loadAd, which picks one ad. That ad then
 * goes through the not-shown-today check into setView, which either builds a new view through the
 * subclass's getStyleAdView or replays the existing creator with showCachedAd. Each rejection
 * along this path reports onAdViewGone to the registered listener. The last stat, partner and
 * style decide whether the existing creator can be reused. The bitmaps list and isLoadAllBitmap
 * flags gather images from the three Picasso targets, and once every slot is marked setView runs
 * again with isFirstSet true.
 */
package com.dradenix.mjad.common.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.base.IResetIntentParams;
import com.dradenix.mjad.common.CommonAdCallback;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AdViewCloseListener;
import com.dradenix.mjad.common.listener.AdViewShownListener;
import com.dradenix.mjad.common.receiver.NetWorkChangeEvent;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.common.view.creater.style.AbsAdGDTVideoCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleEightCreater;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.GDTVideoControlType;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.ThirdAdPartener;
import com.dradenix.mjad.util.AdUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdViewControl extends CommonAdControl implements AdViewShownListener, AdViewCloseListener {
    /**
     * Stat of the last ad handled. setView compares it with the next ad's stat to decide on reuse,
     * and it becomes AD_UNAVAILABLE when there is nothing to show.
     */
    private MojiAdPositionStat mojiAdPositionStat;
    private AbsAdStyleViewCreater baseFiveStyleAdView;
    private ThirdAdPartener adPartener;
    /**
     * -1 matches no real style, so the first setView always builds a new view.
     */
    private int adStytle = -1;
    /**
     * Together with requestTime, this drops repeat requests for 3500 ms after one is sent; after
     * that a new request goes out even if the old one never answered.
     */
    private boolean isRequesting;
    private long requestTime;
    private View mView;
    private AdViewShownListener adViewVisiblelistener;
    /**
     * Images kept in slot order 0, 1, 2 and handed to the creator.
     */
    private List<Bitmap> bitmaps;
    private MyTarget myTarget1 = new MyTarget(0);
    private MyTarget myTarget2 = new MyTarget(1);
    private MyTarget myTarget3 = new MyTarget(2);
    /**
     * Boxed so that a slot not yet reported stays null and counts as unfinished in setThirdView.
     */
    private Boolean[] isLoadAllBitmap;

    public CommonAdViewControl(Context context) {
        super(context);
    }

    public void loadAd(AdCommonInterface.AdPosition pid) {
        // Passes -1 for both screen dimensions.
        loadAd(-1, -1, pid);
    }

    public void loadAd(int screenWidth, int screenHeight, AdCommonInterface.AdPosition pid) {
        if (mContext == null) {
            return;
        }
        // A false result means the position is hidden today, so no request is made and gone is
        // reported with a null URL.
        if (!AdUtil.isPositionNotShownToday(pid)) {
            if (adViewVisiblelistener != null) {
                adViewVisiblelistener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, null);
            }
            return;
        }
        // Example: a request at t=1000 ms and another call at t=4000 ms gives 3000 ≤ 3500, so the
        // call is dropped; a call at t=4600 ms sends a new request.
        if (isRequesting && System.currentTimeMillis() - requestTime <= 3500) {
            return;
        }
        isRequesting = true;
        requestTime = System.currentTimeMillis();
        // The position's ads for the current city; none, or a failure, hides the view.
        new MojiAdRequest(mContext).requestCommonAd(MJAreaManager.getCurrentArea(), pid, new CommonAdCallback() {
            @Override
            public void onSuccess(List<CommonAdControl> controls, String sessionId) {
                // Cleared before showing so that a later loadAd can request again.
                isRequesting = false;
                List<AdCommon> ads = new ArrayList<>();
                for (CommonAdControl control : controls) {
                    ads.add(control.getAdInfo());
                }
                // The session id is passed on as the requestUrl carried to listeners and creators.
                loadAd(ads, sessionId);
            }

            @Override
            public void onFailed(ERROR_CODE error, String sessionId) {
                isRequesting = false;
                // The cast selects the list overload, whose null check reports the view as gone.
                loadAd((List<AdCommon>) null, sessionId);
            }
        });
    }

    public void loadAd(List<AdCommon> adCommons, String requestUrl) {
        if (mContext == null || adCommons == null || adCommons.isEmpty()) {
            if (adViewVisiblelistener != null) {
                adViewVisiblelistener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, requestUrl);
            }
            return;
        }
        setViewCreater(adCommons, requestUrl);
    }

    /**
     * Uses only the first ad that passes the filter and ignores the rest. The style-8 rule applies
     * only to the two priority stats, so a style-8 ad with any other stat passes. Example: [style
     * 8, videoType 0, AD_SELF_PRIORITY; style 3] shows the style-3 ad. If every ad is skipped, no
     * callback fires.
     */
    private void setViewCreater(List<AdCommon> adCommon, String requestUrl) {
        if (adCommon != null && adCommon.size() > 0) {
            for (AdCommon commonAd : adCommon) {
                MojiAdPositionStat positionStat = commonAd.adPositionStat;
                if (positionStat == MojiAdPositionStat.AD_SELF_PRIORITY
                        || positionStat == MojiAdPositionStat.AD_THIRD_API_PRIORITY) {
                    // 样式 8 的广告只有 videoType 为 1 时才展示，否则跳过
                    if (commonAd.adStyle == 8 && commonAd.videoType != 1) {
                        continue;
                    }
                }
                setViewCreater(commonAd, requestUrl);
                break;
            }

        } else {
            mojiAdPositionStat = MojiAdPositionStat.AD_UNAVAILABLE;
            if (adViewVisiblelistener != null) {
                adViewVisiblelistener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, requestUrl);
            }
        }
    }

    /**
     * A single ad goes straight to the today check without the style-8 filter.
     */
    public void loadAd(AdCommon adCommon, String requestUrl) {
        if (mContext == null || adCommon == null) {
            if (adViewVisiblelistener != null) {
                adViewVisiblelistener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, requestUrl);
            }
            return;
        }
        setViewCreater(adCommon, requestUrl);

    }

    private void setViewCreater(AdCommon adCommon, String requestUrl) {
        // The ad is recorded before the checks below, so it is recorded even when it is then
        // rejected.
        setAdInfo(adCommon);
        if (adCommon == null) {
            if (adViewVisiblelistener != null) {
                adViewVisiblelistener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, requestUrl);
            }
            return;
        }
        // 是否今日不展示
        if (!AdUtil.isCommonNotShownToday(adCommon)) {
            if (adViewVisiblelistener != null) {
                adViewVisiblelistener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, requestUrl);
            }
            return;
        }
        // isFirstSet is false on this normal path; only completed image loads pass true.
        setView(adCommon, false, requestUrl);
    }

    private void setView(AdCommon adCommon, boolean isFirstSet, String requestUrl) {
        if (adCommon == null || adCommon.adPositionStat == MojiAdPositionStat.AD_UNAVAILABLE) {
            mojiAdPositionStat = MojiAdPositionStat.AD_UNAVAILABLE;
            if (adViewVisiblelistener != null) {
                adViewVisiblelistener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, requestUrl);
            }
            return;

        }
        // Reuse needs the same stat, partner and style plus an existing creator and view. On the
        // image path, the creator's bitmaps must also be present and match the collected count.
        // Example: the last ad had style 5 with the same partner and stat, and a view exists; a
        // new style-5 ad with isFirstSet false goes to showCachedAd.
        if (mojiAdPositionStat != adCommon.adPositionStat || adPartener != adCommon.partener
                || adStytle != adCommon.adStyle
                || baseFiveStyleAdView == null || mView == null
                || (baseFiveStyleAdView != null && isFirstSet && (baseFiveStyleAdView.bitmaps == null || baseFiveStyleAdView.bitmaps.size() == 0 || bitmaps == null || baseFiveStyleAdView.bitmaps.size() != bitmaps.size()))) {//这些状态下都没有可用缓存
            // Recorded before building so that the next call compares against this ad.
            adStytle = adCommon.adStyle;
            adPartener = adCommon.partener;
            mojiAdPositionStat = adCommon.adPositionStat;
            setStyleView(adCommon, isFirstSet, requestUrl);
        } else {
            if (baseFiveStyleAdView != null) {
                mojiAdPositionStat = adCommon.adPositionStat;
                // Gives the reused creator the latest collected images before it shows.
                baseFiveStyleAdView.bitmaps = bitmaps;
                baseFiveStyleAdView.showCachedAd(adCommon, requestUrl);//使用缓存
            } else {
                mojiAdPositionStat = adCommon.adPositionStat;
                if (adViewVisiblelistener != null) {
                    adViewVisiblelistener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, requestUrl);
                }
            }
        }
    }

    /**
     * fromCache receives setView's isFirstSet. When it is true but no images were collected, the
     * old creator is not replaced and is used again below; if there was none, gone is reported.
     */
    private void setStyleView(AdCommon adCommon, boolean fromCache, String requestUrl) {
        if (fromCache) {
            if (bitmaps != null && bitmaps.size() > 0) {
                // Set before getStyleAdView so that the subclass sees the image count when it
                // chooses a creator.
                adCommon.bitmapCount = bitmaps.size();//设置mojibitmapcount
                baseFiveStyleAdView = getStyleAdView(adCommon);
                if (baseFiveStyleAdView != null) {
                    baseFiveStyleAdView.bitmaps = bitmaps;
                }
            }
        } else {
            baseFiveStyleAdView = getStyleAdView(adCommon);
        }
        if (baseFiveStyleAdView != null) {
            // This position always has fromCache set, on either path.
            if (adCommon.position == MojiAdPosition.POS_FEED_STREAM_CARD_CENTER_ENTRY) {
                baseFiveStyleAdView.fromCache = true;
            }
            // Wired before createView, so that the new view's close, shown and gone events come
            // back to this control's handlers.
            baseFiveStyleAdView.setResetIntentParams(mIResetIntentParams);
            baseFiveStyleAdView.setExternalCloseListener(this);
            baseFiveStyleAdView.setShownListener(this);
            // A null view here forces a rebuild on the next setView.
            mView = baseFiveStyleAdView.createView(adCommon, requestUrl);
        } else {
            if (adViewVisiblelistener != null) {
                adViewVisiblelistener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, requestUrl);
            }
        }
    }

    @Override
    public void onAdViewVisible(AbsAdStyleViewCreater adViewCreater) {
        // Sets the inherited isNeedRecordShow flag before forwarding the event.
        isNeedRecordShow = true;
        if (adViewVisiblelistener != null) {
            adViewVisiblelistener.onAdViewVisible(adViewCreater);
        }
    }

    @Override
    public void onAdViewGone(MojiAdGoneType stat, String requestUrl) {
        if (adViewVisiblelistener != null) {
            adViewVisiblelistener.onAdViewGone(stat, requestUrl);
            // Video teardown runs only when a listener is registered: style-eight video is paused
            // and GDT video is destroyed.
            if (baseFiveStyleAdView instanceof AdStyleEightCreater) {
                ((AdStyleEightCreater) baseFiveStyleAdView).pause();
            } else if (baseFiveStyleAdView instanceof AbsAdGDTVideoCreater) {
                ((AbsAdGDTVideoCreater) baseFiveStyleAdView).controlVideo(GDTVideoControlType.DESTROY);
            }
        }
    }

    @Override
    public void onAdViewClose(String requestUrl) {
        // The close is recorded first, then reported as a click close rather than a normal gone.
        recordClose();
        if (adViewVisiblelistener != null) {
            adViewVisiblelistener.onAdViewGone(MojiAdGoneType.GONE_WITH_CLICK_CLOSE, requestUrl);
        }
    }

    /**
     * 网络变化
     */
    public void eventOnNetWorkChange(NetWorkChangeEvent event) {
        // Only GDT video creators react to network changes.
        if (baseFiveStyleAdView != null && baseFiveStyleAdView instanceof AbsAdGDTVideoCreater) {
            ((AbsAdGDTVideoCreater) baseFiveStyleAdView).onNetworkChanged(event);
        }
    }

    public void setIResetIntentParams(IResetIntentParams mIResetIntentParams) {
        this.mIResetIntentParams = mIResetIntentParams;
    }

    public void setOnAdViewVisibleListener(AdViewShownListener adViewVisiblelistener) {
        this.adViewVisiblelistener = adViewVisiblelistener;
    }

    public AbsAdStyleViewCreater getCreater() {
        // Null before any view has been built, or when getStyleAdView returned null.
        return baseFiveStyleAdView;
    }

    private void setThirdView(int position, AdCommon adCommon, String requestUrl) {
        // Marks the slot as done whether its image loaded or failed; an out-of-range position is
        // not marked but the check still runs. Example: with three slots, if 0 and 2 are true and
        // 1 is null it waits, and when slot 1 reports, setView runs with isFirstSet true. A null
        // array does nothing.
        if (isLoadAllBitmap != null) {
            if (isLoadAllBitmap.length > position) {
                isLoadAllBitmap[position] = true;
            }
            if (isLoadAllBitmap.length > 0) {
                boolean isAllLoadSuccess = true;
                for (int i = 0; i < isLoadAllBitmap.length; i++) {
                    if (isLoadAllBitmap[i] == null || !isLoadAllBitmap[i]) {
                        isAllLoadSuccess = false;
                        break;
                    }
                }
                if (isAllLoadSuccess) {
                    //图片全部下载成功再去设置
                    setView(adCommon, true, requestUrl);
                }
            }
        }
    }

    /**
     * Synchronized on this control. Each slot goes to its index when the list is long enough and
     * is appended otherwise. Example: slot 2 first gives [b2], slot 0 gives [b0,b2], slot 1 (size
     * 2 > 1) gives [b0,b1,b2]. Another order: 1, 0, 2 gives [b1], then [b0,b1], then size 2 is not
     * > 2, so it appends [b0,b1,b2]. Positions outside 0–2 store nothing.
     */
    private synchronized void setBitmap(int position, AdCommon adCommon, AdCommon parent, Bitmap bitmap, String requestUrl) {
        if (bitmaps != null) {
            if (position == 0) {
                if (bitmaps.size() > 0) {
                    bitmaps.add(0, bitmap);
                } else {
                    bitmaps.add(bitmap);
                }
            } else if (position == 1) {
                if (bitmaps.size() > 1) {
                    bitmaps.add(1, bitmap);
                } else {
                    bitmaps.add(bitmap);
                }
            } else if (position == 2) {
                if (bitmaps.size() > 2) {
                    bitmaps.add(2, bitmap);
                } else {
                    bitmaps.add(bitmap);
                }
            }
        } else {
            //没有图片列表时，将此子广告从父广告中删除
            if (parent != null) {
                if (parent.adThirds != null && parent.adThirds.size() > 0 && adCommon != null) {
                    parent.adThirds.remove(adCommon);
                }
            }
        }
        // Runs on every path, so a dropped sub-ad still counts as finished.
        setThirdView(position, adCommon, requestUrl);
    }

    /**
     * Subclasses choose the creator for an ad; returning null hides the view.
     */
    abstract AbsAdStyleViewCreater getStyleAdView(AdCommon adCommon);

    /**
     * A Picasso target bound to one image slot. adCommon, parentCommon and requestTag are passed
     * unchanged to the callbacks, so they must be set before the load starts.
     */
    public class MyTarget implements Target {
        private int position;
        public AdCommon adCommon;
        public AdCommon parentCommon;
        public String requestTag;

        public MyTarget(int position) {
            this.position = position;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            setBitmap(position, adCommon, parentCommon, bitmap, requestTag);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            //将此子广告从父广告中删除，再检查图片是否全部处理完
            if (parentCommon != null) {
                if (parentCommon.adThirds != null && parentCommon.adThirds.size() > 0 && adCommon != null) {
                    parentCommon.adThirds.remove(adCommon);
                }
            }

            setThirdView(position, adCommon, requestTag);
        }
    }
}
