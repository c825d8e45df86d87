/*
 * Feed-stream variant of the video ad. After the parent's bindings it shows only the bottom
 * divider, hides the close button and insets the container by 10dp on each side.
 */
package com.dradenix.mjad.common.view.creater.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dradenix.mjad.R;
import com.dradenix.tool.DeviceTool;

/**
 * @className AdFeedGDTVideoCreater
 * @Description feed流广点通视频广告
 */

public class AdFeedGDTVideoCreater extends AbsFeedGDTVideoCreater {

    public AdFeedGDTVideoCreater(Context context) {
        super(context);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        bottomLine.setVisibility(View.VISIBLE);
        topLine.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);

        // The width is the display less 10dp per side, with equal margins. For example, 1080 - 2 *
        // 30 = 1020 px when 10dp is 30 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (DeviceTool.getDisplayWidth() - 2 * DeviceTool.getDimension(R.dimen._10dp)), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) DeviceTool.getDimension(R.dimen._10dp), 0, (int) DeviceTool.getDimension(R.dimen._10dp), 0);
        containerLayout.setLayoutParams(params);
    }
}
