/*
 * Forces the player's width to a fixed fraction of its height, so it keeps the same tall shape
 * whatever width the parent offers.
 */
package com.dradenix.mjweather.scenestore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class SceneVideoView extends JCVideoPlayerStandard {
    public SceneVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a height of 1000 px gives a width of (int) 562.2189 = 562 px, set EXACTLY.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(heightMeasureSpec) * 0.5622189f), View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
