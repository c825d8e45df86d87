/*
 * Shows a tappable banner image from one service entrance entry. onCreatedView hides the view and
 * sets a tap handler that dispatches the entry's link and logs a click. onBindViewData loads the
 * picture with Picasso and fades it in. The banner is always laid out at full width and 50dp high.
 */
package com.dradenix.mjweather.aqi.control;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.mjweather.R;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.viewcontrol.MJViewControl;
import com.dradenix.webview.EventJumpTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * <p>
 * <p/>
 * <p>
 * 空气质量服务接口 顶部banner控制类
 */

public class AqiBannerViewControl extends MJViewControl<MeServiceEntity.EntranceRegionResListBean.EntranceResListBean> {
    private ImageView bannerImage;

    public AqiBannerViewControl(Context context) {
        super(context);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.aqi_banner_view;
    }

    @Override
    protected void onBindViewData(MeServiceEntity.EntranceRegionResListBean.EntranceResListBean data) {
        // fit() scales the picture to the ImageView's measured size before placing it in the view.
        RequestCreator rc = Picasso.with(getContext()).load(data.picture_path);
        rc.fit();
        rc.into(bannerImage);
        // Alpha goes from 0 to 1 over 500 ms, and this fade runs again on every bind.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bannerImage, "alpha", 0f, 1f);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    protected void onCreatedView(View view) {
        bannerImage = view.findViewById(R.id.iv_banner);
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read when the tap happens, so a later bind changes the target
                // without registering the listener again.
                MeServiceEntity.EntranceRegionResListBean.EntranceResListBean data = getData();
                if (data != null) {
                    EventJumpTool.dispatchEvent(data.link_type, data.link_sub_type, data.link_param);
                    EventManager.getInstance().onEvent(EVENT_TAG.AQI_BANNER_CLICK);
                }
            }
        });
        // The view starts out hidden.
        getView().setVisibility(View.GONE);
    }

    @Override
    protected ViewGroup.LayoutParams onGenerateLayoutParams(View v) {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceTool.dpToPx(50));
    }
}
