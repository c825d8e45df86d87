package com.dradenix.mjweather.weather.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;

import java.util.Observable;
import java.util.Observer;

/**
 * The assistant's picture on the weather tab's background: it shows the avatar model that
 * AvatarBridge holds for the city on screen, and follows each new model of the current city.
 * While the drawer covers the tab (isTabLayout false) a relayout waits until the tab shows again.
 */
public class TabAvatarView extends ImageView implements Observer {

    public boolean isTabLayout = true;
    public boolean needRelayout;

    public TabAvatarView(Context context) {
        super(context);
    }

    public TabAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshAvatar(@Nullable AreaInfo areaInfo) {
        show(AvatarBridge.getInstance().getModel(areaInfo));
    }

    private void show(@Nullable AvatarBridge.AvatarModel model) {
        if (model != null && model.drawable != null) {
            setImageDrawable(model.drawable);
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        if (arg instanceof AvatarBridge.AvatarModel) {
            show((AvatarBridge.AvatarModel) arg);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AvatarBridge.getInstance().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        AvatarBridge.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isTabLayout && needRelayout) {
            needRelayout = false;
            refreshAvatar(MJAreaManager.getCurrentArea());
        }
    }
}
