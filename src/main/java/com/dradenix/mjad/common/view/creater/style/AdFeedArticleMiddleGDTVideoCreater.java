/*
 * Middle-page variant of the feed video ad. It reuses the parent's bindings, then adds the mask
 * view, hides both dividers and shows a white close icon. The container gets a rounded background
 * and horizontal insets.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dradenix.mjad.R;
import com.dradenix.mjad.view.AdCommonMaskView;
import com.dradenix.tool.DeviceTool;

/**
 * @className AdFeedArticleMiddleGDTVideoCreater
 * @Description 中间页广点通视频广告
 */

public class AdFeedArticleMiddleGDTVideoCreater extends AbsFeedGDTVideoCreater {

    public AdFeedArticleMiddleGDTVideoCreater(Context context) {
        super(context);
    }

    @Override
    protected void bindViews(View v) {
        // The parent must bind first, since the divider lines, close button and container used
        // below are assigned there.
        super.bindViews(v);
        maskView = (AdCommonMaskView) v.findViewById(R.id.abs_ad_mask_view);

        bottomLine.setVisibility(View.GONE);
        topLine.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setImageResource(R.drawable.icon_ad_close_white);
        containerLayout.setBackgroundResource(R.drawable.ad_rectangle_bg);

        // 中间页距离左右需要加边距
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (DeviceTool.getDisplayWidth() - 2 * DeviceTool.getDimension(R.dimen._15dp)), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The width is the display less 15dp on each side, with matching margins. For example,
        // 1080 - 2 * 45 = 990 px when 15dp is 45 px.
        params.setMargins((int) DeviceTool.getDimension(R.dimen._15dp), 0, (int) DeviceTool.getDimension(R.dimen._15dp), 0);
        containerLayout.setLayoutParams(params);
    }
}
