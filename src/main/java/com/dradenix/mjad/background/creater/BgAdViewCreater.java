/*
 * Turns a background ad record into scene output. Image ads load a normal and a blurred bitmap
 * through Picasso and hand them to MJSceneManager. Animation ads build frame layers and ask the
 * scene to play them. showAd is the entry point: it sends statistics, decides whether the current
 * ad can be reused, plays or defers the layers, then starts both image loads. The two Target
 * callbacks share done and loaded flags, so a pair completes only after both report, and the
 * result goes to IBgAdCtrl as either setViewCreater or setAdVisible(true). Scene play callbacks
 * set playSucceeded and record the show.
 */
package com.dradenix.mjad.background.creater;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.dradenix.mjad.background.control.BgAdControl;
import com.dradenix.mjad.background.data.AdBg;
import com.dradenix.mjad.background.data.DynamicBgAdElement;
import com.dradenix.mjad.background.interfaces.IBgAdCtrl;
import com.dradenix.mjad.base.AbsAdDataControl;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.view.AbsAdViewCreater;
import com.dradenix.mjad.enumdata.MojiAdShowType;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.dorsaren.MJSceneManager;
import com.dradenix.dorsaren.framead.AdAnimationLayer;
import com.dradenix.dorsaren.framead.AdBgType;
import com.dradenix.dorsaren.framead.BgAdAnimationPlayListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scene's play listener so MJSceneManager reports animation start and end back to
 * this object.
 */
public class BgAdViewCreater extends AbsAdViewCreater<AdBg> implements BgAdAnimationPlayListener {
    /**
     * Receives the outcome of every load or play; set through setCallback.
     */
    protected IBgAdCtrl adCtrl;

    /**
     * URL of the last blurred image requested; emptied when the blurred load fails or has no URL.
     */
    public String currentImageUrl;
    /**
     * Set once the normal image callback has fired, whether it succeeded or failed.
     */
    private boolean normalDone;
    private boolean blurDone;
    /**
     * True only when the blurred bitmap arrived; read with blurDone to tell success from failure.
     */
    private boolean blurLoaded;
    private boolean normalLoaded;
    /**
     * The ad being handled, replaced by each showAd call whose ad has a show type, and cleared by
     * clearAd and by resetImageAd for image ads.
     */
    public AdBg currentAd;
    private Context context;
    /**
     * Picasso keeps only a weak reference to a Target, so these fields keep the callbacks alive
     * until each load finishes.
     */
    private MyBlurTarget blurTarget = new MyBlurTarget();
    private MyTarget normalTarget = new MyTarget();

    // Whether the background animation played successfully
    private boolean playSucceeded = false;
    // True when dynamic layers wait for portrait orientation before playing
    private boolean layersPending = false;

    /**
     * Maps each element to one layer in the same order; an empty element list gives an empty layer
     * list.
     */
    private List<AdAnimationLayer> buildLayers(List<DynamicBgAdElement> elements) {
        final List<AdAnimationLayer> layers = new ArrayList<>();
        for (DynamicBgAdElement item : elements) {
            AdAnimationLayer layer = new AdAnimationLayer();
            layer.loop = item.loop;
            layer.bounds = item.bounds;
            layer.framePaths = buildFramePaths(item.framePath, item.frameCount);
            layers.add(layer);
        }
        return layers;
    }

    /**
     * Builds one path per frame with a four-digit zero-padded index; framePath "a" with frameCount
     * 3 gives a/0000.png, a/0001.png and a/0002.png, and a count of zero or less gives an empty
     * list.
     */
    private List<String> buildFramePaths(String framePath, int frameCount) {
        List<String> framePaths = new ArrayList<>();
        for (int i = 0; i < frameCount; i++) {
            // Locale.US keeps the padded digits ASCII whatever the device locale is.
            framePaths.add(framePath + "/" + String.format(Locale.US, "%04d", i) + ".png");
        }
        return framePaths;
    }
    public BgAdViewCreater(Context context) {
        super(context);
        // Replaces the targets made at declaration with fresh ones; showAd also recreates them if
        // they are null.
        blurTarget = new MyBlurTarget();
        normalTarget = new MyTarget();
        this.context = context;
    }

    /**
     * Tags the show parameters with bgType 1 for animation or 0 for image, writes them back onto
     * the ad, then records the show through a new BgAdControl.
     */
    private void recordAdShow(AdBg adBg) {
        AbsAdDataControl<AdBg> adAttachCtrl = new BgAdControl(context);
        //background animation and image have different logic statistics
        try {
            String adShowParams = adBg.adShowParams;
            JSONObject jsonObject = new JSONObject(adShowParams);
            if (adBg.mojiAdShowType.equals(MojiAdShowType.BG_ANIMATION)) {
                jsonObject.put("bgType", "1");
            } else if (adBg.mojiAdShowType.equals(MojiAdShowType.BG_IMAGE)) {
                jsonObject.put("bgType", "0");
            }
            adBg.adShowParams = jsonObject.toString();
        } catch (JSONException e) {
            // On a JSON parse failure the ad keeps its old parameters and the show is still
            // recorded.
            MJLogger.e("BgAdViewCreater", e);
        }

        adAttachCtrl.setAdInfo(adBg);
        adAttachCtrl.recordShow();
    }

    /**
     * Runs after both bitmaps load; an image ad is dropped and any running animation stopped,
     * while an animation ad stays current.
     */
    private void resetImageAd() {
        //如果 当前运营位对象不为空，并且请求type仍然是BG_IMAGE
        if (this.currentAd != null && this.currentAd.mojiAdShowType != null &&
                this.currentAd.mojiAdShowType.equals(MojiAdShowType.BG_IMAGE)) {
            this.currentAd = null;
            stopAnimation();
        }
    }

    /**
     * Reset play status and notify the callback when background animation fails.
     */
    @Override
    public void onPlayEnd() {
        MJLogger.d("zdxbgv2", "  onPlayFail  ");
        playSucceeded = false;
        adCtrl.setAdVisible(true);
    }

    /**
     * Mark playSucceeded = true, hand this creater to the callback and record the show.
     */
    @Override
    public void onPlayStart() {
        MJLogger.d("zdxbgv2", "  onPlaySuccess  ");
        playSucceeded = true;
        adCtrl.setViewCreater(this);

        recordAdShow(currentAd);
    }

    /**
     * @param ad           展示到首屏的四项运营位对象
     * @param preSessionId 如果本次ad为null，就用上一次的session id去上报
     */
    public synchronized void showAd(AdBg ad, String preSessionId) {
        // Deferred layers from an earlier ad are discarded before the new ad is handled.
        layersPending = false;
        if (blurTarget == null) {
            blurTarget = new MyBlurTarget();
        }
        if (normalTarget == null) {
            normalTarget = new MyTarget();
        }

        if (ad != null && ad.mojiAdShowType != null) {
            // 1.1 如果 四项运营位对象不为空，并且请求type是BG_IMAGE
            if (ad.mojiAdShowType.equals(MojiAdShowType.BG_IMAGE)) {
                // 重置背景动画的播放状态
                stopAnimation();
                // 如果当前ad广告位为空，id不同。重置当前背景广告
                if (this.currentAd == null || this.currentAd.id != ad.id || !playSucceeded) {
                    // do nothing, load image
                } else {
                    // The same ad was already shown and playSucceeded is set, so the typeOne
                    // statistic is sent and the show is recorded again without reloading images.
                    AdStatistics.getInstance().setBgShowType(ad.sessionId, AdStatistics.getInstance().typeOne);
                    AdStatistics.getInstance().sendBgStat(ad.sessionId);
                    //show success
                    recordAdShow(this.currentAd);
                    return;
                }
            } else if (ad.mojiAdShowType.equals(MojiAdShowType.BG_ANIMATION)) {
                //show background dynamic resource
                AdStatistics.getInstance().setBgShowType(ad.sessionId, AdStatistics.getInstance().typeFive);
                AdStatistics.getInstance().sendBgStat(ad.sessionId);
                // While the scene is mid-animation after a successful play, the running animation
                // is kept and the method returns without loading images.
                MJSceneManager.AdAnimationPlayStatus adAnimationPlayStatus = MJSceneManager.getInstance().getAdAnimationPlayStatus();
                if (adAnimationPlayStatus == MJSceneManager.AdAnimationPlayStatus.PLAYING_NOT_LAST_FRAME) {
                    if (playSucceeded) {
                        return;
                    }
                }
                // Layers play only for dynamicType 1 with at least one element; every other case
                // stops the scene animation.
                if (ad.dynamicType == 1) {
                    if (ad.mDynamicBgAdElements != null && ad.mDynamicBgAdElements.size() > 0) {
                        int orientation = Resources.getSystem().getConfiguration().orientation;
                        // Outside portrait the layers are deferred until resumeDynamicLayers()
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // Set before playing so that onPlayStart records the show for this ad.
                            currentAd = ad;
                            List<AdAnimationLayer> layers = buildLayers(ad.mDynamicBgAdElements);
                            MJSceneManager.getInstance().playAdAnimation(layers, this);
                        } else {
                            MJSceneManager.getInstance().stopAdAnimation();
                            // The ad is still stored as currentAd below, which resumeDynamicLayers
                            // needs in order to rebuild the layers.
                            layersPending = true;
                        }
                    } else {
                        MJSceneManager.getInstance().stopAdAnimation();
                    }
                } else {
                    MJSceneManager.getInstance().stopAdAnimation();
                }
            }
            // Reached by image ads that need loading and by animation ads that did not return
            // early, so an animation ad also loads its images.
            this.currentAd = ad;
            // 1.2 如果 四项运营位对象, 图片信息不为空
            if (ad != null && ad.imageInfo != null && ad.blurImageInfo != null && !TextUtils.isEmpty(ad.imageInfo.imageUrl) && !TextUtils.isEmpty(ad.blurImageInfo.imageUrl)) {
                // 2. 加载图片
                normalDone = false;
                // All four flags are cleared so the two callbacks of this pair start from not done
                // and not loaded.
                blurDone = false;
                blurLoaded = false;
                normalLoaded = false;
                AdStatistics.getInstance().startRequestBgImg(ad.sessionId, System.currentTimeMillis());
                // Both loads start at once and their targets may finish in either order.
                loadImage(false, this.currentAd.imageInfo);
                loadImage(true, this.currentAd.blurImageInfo);
                return;
            }

            //handle empty image
            currentImageUrl = "";
            // One of the two image URLs is missing, so nothing loads and the callback gets
            // setAdVisible(true).
            if (adCtrl != null) {
                adCtrl.setAdVisible(true);
            }
            return;
        }

        // With no ad or no show type, only the typeTwo statistic is sent.
        AdStatistics.getInstance().setBgShowType(preSessionId, AdStatistics.getInstance().typeTwo);
        AdStatistics.getInstance().sendBgStat(preSessionId);
    }


    /**
     * Only the blurred load updates currentImageUrl. A URL starting with http, which also covers
     * https, is fetched from the network; anything else is read as a local file path.
     */
    protected void loadImage(boolean isBlur, AdImageInfo imageInfo) {
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.imageUrl)) {
            if (isBlur) {
                currentImageUrl = imageInfo.imageUrl;
                if (imageInfo.imageUrl.startsWith("http")) {
                    Picasso.with(context).load(imageInfo.imageUrl).into(blurTarget);
                } else {
                    Picasso.with(context).load(new File(imageInfo.imageUrl)).into(blurTarget);
                }
            } else {
                if (imageInfo.imageUrl.startsWith("http")) {
                    Picasso.with(context).load(imageInfo.imageUrl).into(normalTarget);
                } else {
                    Picasso.with(context).load(new File(imageInfo.imageUrl)).into(normalTarget);
                }
            }
        } else {
            // Null info or an empty URL loads nothing, and for the blurred image it also clears
            // currentImageUrl.
            if (isBlur) {
                currentImageUrl = "";
            }
        }
    }

    /**
     * Plays the deferred dynamic layers once the screen is in portrait orientation.
     */
    public void resumeDynamicLayers() {
        if (currentAd != null && layersPending) {
            int orientation = Resources.getSystem().getConfiguration().orientation;
            // Still not portrait, so the method returns and keeps layersPending set for a later
            // call.
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                return;
            }
            layersPending = false;
            List<AdAnimationLayer> layers = buildLayers(currentAd.mDynamicBgAdElements);
            MJSceneManager.getInstance().playAdAnimation(layers, this);
        }
    }

    /**
     * clear ad data.
     */
    public void clearAd() {
        // Any running animation and layersPending are left as they are; with currentAd null,
        // resumeDynamicLayers does nothing.
        currentAd = null;
        playSucceeded = false;
    }

    /**
     * Callbacks for the normal image; each one sets normalDone, and the outcome is decided only
     * once blurDone is also set.
     */
    class MyTarget implements Target {

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (currentAd != null && !TextUtils.isEmpty(currentAd.sessionId)) {// 请求下载图片失败
                AdStatistics.getInstance().reportBgImgFail(currentAd.sessionId);
            }
            normalLoaded = false;
            normalDone = true;
            // Whichever target finishes second decides the outcome. If both loaded, the view is
            // handed over. If either half failed, setAdVisible(true) is called.
            if (blurDone) {
                if (adCtrl != null) {
                    adCtrl.setAdVisible(true);
                }
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The normal bitmap goes to the scene at once, before the blurred result is known.
            MJSceneManager.getInstance().setAdBackground(bitmap, AdBgType.NORMAL_BACKGROUND);
            normalLoaded = true;
            normalDone = true;
            // If both loaded, the load end time is recorded, resetImageAd runs and this creater is
            // handed to the callback; if the blurred load failed, setAdVisible(true) is called
            // instead.
            if (blurDone) {
                if (blurLoaded) {
                    if (adCtrl != null) {
                        if (currentAd != null && !TextUtils.isEmpty(currentAd.sessionId)) {// 请求加载图片成功
                            AdStatistics.getInstance().endRequestBgImg(currentAd.sessionId, System.currentTimeMillis());
                        }
                        resetImageAd();
                        adCtrl.setViewCreater(BgAdViewCreater.this);
                    }
                } else {
                    if (adCtrl != null) {
                        adCtrl.setAdVisible(true);
                    }
                }
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

    }

    /**
     * Mirror of MyTarget for the blurred image; a failure here also clears currentImageUrl.
     */
    class MyBlurTarget implements Target {

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (currentAd != null && !TextUtils.isEmpty(currentAd.sessionId)) {// 请求下载图片失败
                AdStatistics.getInstance().reportBgImgFail(currentAd.sessionId);
            }
            currentImageUrl = "";
            blurLoaded = false;
            blurDone = true;
            if (normalDone) {
                if (adCtrl != null) {
                    adCtrl.setAdVisible(true);
                }
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The blurred bitmap is applied at once, independent of the normal load's result.
            MJSceneManager.getInstance().setAdBackground(bitmap, AdBgType.BLUR_BACKGROUND);
            blurLoaded = true;
            blurDone = true;
            if (normalDone) {
                if (normalLoaded) {
                    if (adCtrl != null) {
                        if (currentAd != null && !TextUtils.isEmpty(currentAd.sessionId)) {// 请求加载图片成功
                            AdStatistics.getInstance().endRequestBgImg(currentAd.sessionId, System.currentTimeMillis());
                        }
                        resetImageAd();
                        adCtrl.setViewCreater(BgAdViewCreater.this);
                    }
                } else {
                    if (adCtrl != null) {
                        adCtrl.setAdVisible(true);
                    }
                }
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

    }

    /**
     * The background ad has no view of its own: the scene draws it once showAd has loaded it.
     */
    @Override
    public View createView(AdBg ad, String id) {
        return null;
    }

    /**
     * adCtrl is used without a null check in onPlayStart and onPlayEnd, so it must be set before
     * any animation plays.
     */
    public void setCallback(IBgAdCtrl adCtrl) {
        this.adCtrl = adCtrl;
    }

    /**
     * Called by showAd for image ads and by resetImageAd.
     */
    public void stopAnimation() {
        MJSceneManager.getInstance().stopAdAnimation();
    }
}
