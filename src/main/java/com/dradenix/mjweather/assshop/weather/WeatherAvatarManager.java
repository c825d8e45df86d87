/*
 * show asks MojiAdRequest for the avatar suit and, once a result with avatars comes back, showList
 * inflates a panel into the activity's content view. dismiss removes it again. The only shared
 * state is panel: it is non-null only while attached, and isShowing reads it. Opening hides
 * rightIconsLayout and turns off the page scroll through the listener, and dismiss turns both back
 * on in the same place.
 */
package com.dradenix.mjweather.assshop.weather;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJActivity;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.avatar.data.AvatarSuitInfo;
import com.dradenix.mjad.avatar.network.AvatarSuitDetailRequestCallback;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.weather.adapter.WeatherAvatarAdapter;
import com.dradenix.mjweather.assshop.weather.listener.WeatherAvatarListViewListener;
import com.dradenix.mjweather.weather.avatar.AvatarView;
import com.dradenix.mjweather.weather.avatar.BaseAvatarView;

/**
 * The avatar list that a long press on the weather page's avatar opens: it asks for the suit's
 * avatars and lays them out over the page, with a preview of the one tapped. While it is open the
 * page does not scroll and the right icons are hidden; a tap outside the list closes it.
 */
public class WeatherAvatarManager {
    private final MJActivity activity;
    private final BaseAvatarView avatarView;
    private final View rightIconsLayout;
    private final AreaInfo areaInfo;
    private final WeatherAvatarListViewListener listViewListener;
    private View panel;
    /**
     * Read only when showList builds the panel, so it must be set before show to affect the list.
     */
    private boolean bottomVoiceVisible;

    public WeatherAvatarManager(MJActivity activity, BaseAvatarView avatarView, View rightIconsLayout, AreaInfo areaInfo,
                                WeatherAvatarListViewListener listViewListener) {
        this.activity = activity;
        this.avatarView = avatarView;
        this.rightIconsLayout = rightIconsLayout;
        this.areaInfo = areaInfo;
        this.listViewListener = listViewListener;
    }

    /**
     * With the voice ad under the avatar shown, the list sits above it.
     */
    public void setBotomVoiceVisible(boolean visible) {
        bottomVoiceVisible = visible;
    }

    public boolean isShowing() {
        // Showing means the panel exists and is still attached to a parent.
        return panel != null && panel.getParent() != null;
    }

    public void show() {
        // Guards a second open and a closing activity before any request is sent.
        if (isShowing() || activity.isFinishing()) {
            return;
        }
        new MojiAdRequest(activity).requestSuitDetail(new AvatarSuitDetailRequestCallback() {
            // A failed request shows nothing and leaves the page unchanged.
            @Override
            public void onFailure(ERROR_CODE retCode, String requestKey) {
            }

            @Override
            public void onResult(AvatarSuitInfo suitInfo, String requestKey) {
                // A null suit or an empty avatar list also shows nothing.
                if (suitInfo != null && suitInfo.avatars != null && !suitInfo.avatars.isEmpty()) {
                    showList(suitInfo);
                }
            }
        });
    }

    private void showList(AvatarSuitInfo suitInfo) {
        // Checked again because the reply is asynchronous: a panel may already be up or the
        // activity finishing by the time it arrives.
        if (isShowing() || activity.isFinishing()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Inflated with content as the parent only for its layout params, then attached by addView
        // below.
        panel = LayoutInflater.from(activity).inflate(R.layout.layout_weather_avatar_manager, content, false);
        ImageView previewImage = panel.findViewById(R.id.iv_avatar_preview);
        RecyclerView listView = panel.findViewById(R.id.rv_avatar_list);
        if (bottomVoiceVisible) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            // The params come from a freshly inflated panel each time, so the voice height is
            // added once per open and does not accumulate.
            params.bottomMargin += activity.getResources().getDimensionPixelSize(R.dimen.weather_avatar_voice_height);
        }
        listView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        listView.setAdapter(new WeatherAvatarAdapter(activity, suitInfo,
                avatarView instanceof AvatarView ? (AvatarView) avatarView : null, previewImage, areaInfo));
        // A tap that reaches the panel itself, outside the list, closes the whole overlay.
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(panel);
        // Hidden only after the panel is attached; dismiss makes them visible again.
        rightIconsLayout.setVisibility(View.INVISIBLE);
        listViewListener.setScrollEnable(false);
    }

    public void dismiss() {
        // Safe to call twice; nothing happens when no panel is attached.
        if (!isShowing()) {
            return;
        }
        ((ViewGroup) panel.getParent()).removeView(panel);
        // Clearing the reference makes isShowing false and makes the next open inflate a fresh
        // panel.
        panel = null;
        rightIconsLayout.setVisibility(View.VISIBLE);
        listViewListener.setScrollEnable(true);
    }
}
