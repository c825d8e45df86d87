/*
 * Builder used in the calling activity. It records the source view and the move options, measures
 * the view into a TransitionData bundle and adds it to the intent. It then starts the next
 * activity with the system transition turned off, so the opened activity can animate the view
 * itself.
 */
package com.dradenix.prelollipop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

public class ActivityTransitionLauncher {

    private final Activity activity;
    private boolean fullscreen = false;
    private boolean captureImage;
    private ArrayList<Rect> moveInfos;
    private int moveIndex;
    private float[] ratioInfos;
    private View sourceView;
    private String imageUrl;
    private boolean legacyMode;

    private ActivityTransitionLauncher(Activity activity) {
        this.activity = activity;
    }

    public static ActivityTransitionLauncher from(Activity activity) {
        return new ActivityTransitionLauncher(activity);
    }

    /**
     * Measures sourceView when called, so sourceView must be set and laid out before toBundle or
     * start.
     */
    public Bundle toBundle() {
        return new TransitionData(sourceView, imageUrl, captureImage,  moveInfos, fullscreen,ratioInfos,moveIndex,legacyMode).toBundle();
    }

    public ActivityTransitionLauncher setCaptureImage(boolean captureImage) {
        this.captureImage = captureImage;
        return this;
    }

    public ActivityTransitionLauncher setFullscreen() {
        this.fullscreen = true;
        return this;
    }

    public ActivityTransitionLauncher setSourceView(View sourceView) {
        this.sourceView = sourceView;
        return this;
    }

    public void start(Intent intent) {
        intent.putExtras(toBundle());
        // Marks the intent as one started through this launcher, separately from the
        // TransitionData keys.
        intent.putExtra("extra_data_prelollipop_animation", true);
        activity.startActivity(intent);
        // Zero resource ids disable the default window animation, leaving only the custom view
        // animation visible.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * moveIndex selects the entry of moveInfos, and of ratioInfos, for the tapped item; exit
     * offsets are counted from it.
     */
    public ActivityTransitionLauncher setMoveInfos(ArrayList<Rect> moveInfos, int moveIndex) {
        this.moveInfos = moveInfos;
        this.moveIndex = moveIndex;
        return this;
    }

    public ActivityTransitionLauncher setRatioInfos(float[] ratioInfos) {
        this.ratioInfos = ratioInfos;
        return this;
    }

    public ActivityTransitionLauncher setLegacyMode() {
        // The flag is true only below KitKat; on newer versions this call clears it even if it was
        // set before.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            this.legacyMode = true;
        }else{
            this.legacyMode = false;
        }
        return this;
    }

    public ActivityTransitionLauncher setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }
}
