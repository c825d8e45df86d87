/*
 * Base RelativeLayout for ad slots. Subclasses implement refreshAd, and the public show methods
 * set the ad position and then call it, passing -1 as the default resource when none is given.
 * Views built from XML read the position from the Mj_Ad position attribute and refresh right away.
 */
package com.dradenix.mjad.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.R;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;

public abstract class BaseAdViewGroup extends RelativeLayout {
    protected AdCommonInterface.AdPosition position;
    protected Context context;

    /**
     * defaultRes is -1 when the caller gives none, and listener may be null.
     */
    protected abstract void refreshAd(int defaultRes, AbsCommonViewVisibleListenerImpl listener);

    public void showAdAt(int defaultRes, AdCommonInterface.AdPosition position, AbsCommonViewVisibleListenerImpl listener) {
        this.position = position;
        refreshAd(defaultRes, listener);
    }

    public void showAd(AdCommonInterface.AdPosition position) {
        showAdWithListener(position, null);
    }

    public void showAdWithListener(AdCommonInterface.AdPosition position, AbsCommonViewVisibleListenerImpl listener) {
        this.position = position;
        refreshAd(-1, listener);
    }

    public BaseAdViewGroup(Context context) {
        super(context);
        this.context = context;
        setGravity(RelativeLayout.CENTER_IN_PARENT);
    }

    public BaseAdViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(context, attrs);
    }

    public BaseAdViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initAttributes(context, attrs);
    }

    /**
     * Called from the two attribute constructors, so refreshAd runs during super construction,
     * before the subclass's own field initializers and constructor body. The one-argument
     * constructor doesn't refresh.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        setGravity(RelativeLayout.CENTER_IN_PARENT);

        if (null != attrs && null != context) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Mj_Ad);
            if (null != typedArray) {
                // A missing attribute passes -1 to valueOf.
                position = AdCommonInterface.AdPosition.valueOf(typedArray.getInt(R.styleable.Mj_Ad_position, -1));
                typedArray.recycle();
            }
        }
        refreshAd(-1, null);
    }
}
