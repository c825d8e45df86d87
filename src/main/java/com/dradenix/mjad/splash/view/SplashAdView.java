/*
 * Every method delegates to one SplashViewCreater, which is made when this view is constructed and
 * whose view fills this layout. setActivity and setOnFinishListener should be set before showing
 * anything. Each of showAd, setData and setBgData starts a different creater entry point,
 * depending on where the splash came from. release frees only bitmaps, while destroy also detaches
 * the finish listener and removes the child view, leaving this layout empty.
 */
package com.dradenix.mjad.splash.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradenix.mjad.splash.data.AdMojiSplash;

/**
 * The splash ad on screen: hosts the view of a SplashViewCreater, which shows the own or
 * third-party splash with skip and countdown and reports when the splash is over.
 */
public class SplashAdView extends RelativeLayout {

    private final SplashViewCreater creater;
    private int thirdTimeOut;

    /**
     * Built from code, the splash shows its background.
     */
    public SplashAdView(Context context) {
        this(context, true);
    }

    /**
     * Inflated from XML, the background is always shown, because no flag can be passed.
     */
    public SplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        creater = new SplashViewCreater(context);
        init(true);
    }

    public SplashAdView(Context context, boolean showBackground) {
        super(context);
        creater = new SplashViewCreater(context);
        init(showBackground);
    }

    private void init(boolean showBackground) {
        creater.setShowBackground(showBackground);
        // The creater's view is built once, with null arguments, and reused for every splash shown
        // later.
        View view = creater.createView(null, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setActivity(Activity activity) {
        creater.setActivity(activity);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        creater.setOnFinishListener(listener);
    }

    /**
     * How long (ms) a third-party splash may take to arrive.
     */
    public void setThirdTimeOut(int timeOut) {
        // Only stored here; other code reads it back through getThirdTimeOut.
        thirdTimeOut = timeOut;
    }

    public int getThirdTimeOut() {
        return thirdTimeOut;
    }

    /**
     * Shows a requested splash; isLoadThirdAd tells whether the third-party one has loaded.
     */
    public void showAd(AdMojiSplash splash, boolean isLoadThirdAd) {
        creater.showSplashAd(splash, isLoadThirdAd);
    }

    /**
     * Shows a splash kept from an earlier request.
     */
    public void setData(AdMojiSplash splash) {
        creater.showSplash(splash, null);
    }

    /**
     * Shows the splash handed in when the app comes back from the background, reporting its
     * request statistics.
     */
    public void setBgData(AdMojiSplash splash) {
        creater.loadSplash(splash, null, true);
    }

    public void loadThirdAd(AdMojiSplash splash, OnLoadThirdAdListener listener) {
        creater.loadThirdAd(splash, listener);
    }

    public void release() {
        creater.clearBitmap();
    }

    public void destroy() {
        creater.setOnFinishListener(null);
        creater.clearBitmap();
        removeAllViews();
    }

    /**
     * Lets a SplashAdView.OnFinishListener be passed wherever the creater's own listener type is
     * expected.
     */
    public interface OnFinishListener extends SplashViewCreater.OnFinishListener {
    }

    public interface OnLoadThirdAdListener {
        void onLoadFailed(int errorCode);
    }
}
