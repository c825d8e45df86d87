/*
 * Shows one home-feed video as a card. The constructor inflates view_video_item into this layout
 * and caches the image, time, title and image-container views. setData then resizes the container,
 * loads pic_url into the image view through Picasso, sets the title and time text and stores the
 * bean as the view's tag.
 */
package com.dradenix.newliveview.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.http.snsforum.entity.HomeVideo;
import com.dradenix.newliveview.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class VideoItemView extends LinearLayout {

    private ImageView hotImage;
    private TextView timeView;
    private TextView titleView;
    private Context context;
    private FrameLayout imageContainer;

    public VideoItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.view_video_item, this);
        hotImage = (ImageView) findViewById(R.id.iv_waterfall_item_hot);
        timeView = (TextView) findViewById(R.id.tv_time);
        titleView = (TextView) findViewById(R.id.tv_title);
        imageContainer = (FrameLayout) findViewById(R.id.fl_img);
    }

    public void setData(final HomeVideo bean) {
        LayoutParams mParams = (LayoutParams)imageContainer.getLayoutParams();
        // Two cards fit per row: each is half the portrait width minus 17.5dp. If dpToPx gives 52
        // on a 1080px screen, the width is 540 - 52 = 488 and the height is (int)(488 / 1.33) =
        // 366, close to 4:3.
        int width = DeviceTool.getPortraitWidth() / 2 - DeviceTool.dpToPx(17.5f);
        mParams.width = width;
        mParams.height = (int) (width / 1.33f);
        imageContainer.setLayoutParams(mParams);

        // One random default drawable serves as both the placeholder and the error image. RGB_565
        // decodes at two bytes per pixel.
        int resId = ImageUtils.randomWaterfallDefault();
        RequestCreator creator = Picasso.with(context).load(bean.pic_url);
        creator.config(Bitmap.Config.RGB_565);
        creator.error(resId);
        creator.placeholder(resId);
        creator.into(hotImage);

        titleView.setText(bean.title);
        timeView.setText(bean.time);
        // Code that holds this view can read the bound HomeVideo back from its tag.
        setTag(bean);
    }
}
