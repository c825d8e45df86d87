/*
 * Shows one recommended picture as a square poster, with a location line and a view count below
 * it. setData sizes the poster so that three tiles fit across the portrait screen width, loads the
 * image and keeps the PictureRecommend as the view's tag.
 */
package com.dradenix.newliveview.rank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.http.snsforum.entity.PictureRecommend;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.newliveview.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;

/**
 * 图片推荐
 *
 */
public class PictureRecommendView extends FrameLayout {
    private ImageView posterView;
    private TextView locationView;
    private TextView browseView;
    private int itemSize;

    public PictureRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureRecommendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_picture_recommend, this);
        posterView = (ImageView) findViewById(R.id.iv_poster);
        locationView = (TextView) findViewById(R.id.tv_location);
        browseView = (TextView) findViewById(R.id.tv_browse);
    }

    public void setData(PictureRecommend recommend) {
        if (recommend != null) {
            // The tile size is worked out on the first call only. If dpToPx(15) is 45 and
            // dpToPx(4) is 12 on a 1080-pixel-wide screen, that gives (1080 − 90 − 24) / 3 = 322.
            if (itemSize == 0) {
                itemSize = (DeviceTool.getPortraitWidth() -
                        DeviceTool.dpToPx(15.0F) * 2 - DeviceTool.dpToPx(4.0F) * 2) / 3;
            }
            // The cast requires the poster's parent in the layout to be a LinearLayout; any other
            // parent throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) posterView.getLayoutParams();
            params.height = itemSize;
            posterView.setLayoutParams(params);
            ImageUtils.loadImage(getContext(), recommend.path, posterView, itemSize, itemSize, ImageUtils.getDefaultDrawableRes());
            locationView.setText(recommend.location);
            browseView.setText(GlobalUtils.formatNumber(recommend.browse_num) + DeviceTool.getString(R.string.num_person_browser));
            // Lets a click handler on this view recover which recommendation was tapped.
            setTag(recommend);
        }
    }
}
