/*
 * Keeps one ImageView showing an AvatarBridge model. refreshAvatar looks up the model for a city
 * directly, and while the view is attached it observes AvatarBridge and shows every model
 * broadcast to it. A model without a drawable is ignored, so the last picture stays. When a caller
 * sets needRelayout, onLayout reloads the model for the stored city, or for the current area, but
 * only while isTabLayout is true.
 */
package com.dradenix.mjweather.weather.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;

import java.util.Observable;
import java.util.Observer;

/**
 * The assistant's picture on the weather tab's background: it shows, at its AdRect, the avatar
 * model that AvatarBridge holds for the city on screen, and follows each new model of the current
 * city. While the drawer covers the tab (isTabLayout false) a relayout waits until the tab shows
 * again.
 */
public class TabAvatarView extends BaseAvatarView implements Observer {

    /**
     * While false, a pending refresh in onLayout waits for a later layout.
     */
    public boolean isTabLayout = true;
    /**
     * Set by callers; onLayout clears it and refreshes once isTabLayout is true.
     */
    public boolean needRelayout;

    private final ImageView avatarImage;
    private boolean changeMode;
    @Nullable
    private AreaInfo areaInfo;

    public TabAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        avatarImage = new ImageView(context);
        addView(avatarImage);
    }

    public void setAreaInfo(@Nullable AreaInfo areaInfo) {
        refreshAvatar(areaInfo);
    }

    public void refreshAvatar(@Nullable AreaInfo areaInfo) {
        this.areaInfo = areaInfo;
        show(AvatarBridge.getInstance().getModel(areaInfo));
    }

    private void show(@Nullable AvatarBridge.AvatarModel model) {
        if (model == null || model.drawable == null) {
            return;
        }
        avatarImage.setImageDrawable(model.drawable);
        if (model.adRect != null) {
            // The AdRect travels as the image's tag; a model without one leaves the previous tag
            // in place.
            avatarImage.setTag(model.adRect);
        }
        // A new picture or rectangle needs a fresh layout to place the image.
        requestLayout();
    }

    @Override
    public void setAssistVisiblity(boolean visible) {
        avatarImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setChangeMode(boolean onlyOnce) {
        this.changeMode = onlyOnce;
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Only AvatarModel arguments are shown; other notifications are ignored.
        if (arg instanceof AvatarBridge.AvatarModel) {
            show((AvatarBridge.AvatarModel) arg);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means the bridge stops calling a view
        // that has left the window.
        AvatarBridge.getInstance().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        AvatarBridge.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isTabLayout && needRelayout) {
            // Cleared before refreshing, so the requestLayout inside show does not trigger a
            // second refresh.
            needRelayout = false;
            // Falls back to the current area when no city was set.
            refreshAvatar(areaInfo != null ? areaInfo : MJAreaManager.getCurrentArea());
        }
    }
}
