/*
 * Shows one image in a square frame as wide as the screen, loading it with Picasso from the path
 * in the launching intent's "image_path" extra.
 */
package com.dradenix.mjweather.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.R;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class BigFaceActivity extends MJActivity {

    private String imagePath;
    private ImageView faceImageView;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_face);
        Intent intent = getIntent();
        if (intent != null){
            imagePath = intent.getStringExtra("image_path");
        }
        initView();
    }

    private void initView() {
        frameLayout = (FrameLayout) findViewById(R.id.fl_face);
        // The cast requires the frame's parent to be a LinearLayout; otherwise it throws
        // ClassCastException. Both sides use the screen width, so a 1080-pixel-wide screen gives a
        // 1080 by 1080 frame.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.width = DeviceTool.getScreenWidth();
        layoutParams.height = DeviceTool.getScreenWidth();
        frameLayout.requestLayout();
        faceImageView = (ImageView) findViewById(R.id.iv_face);
        // With no path, no load starts and the image view keeps whatever the layout gives it. fit
        // plus centerCrop scales the image to the view and crops the overflow so the square is
        // filled.
        if (!TextUtils.isEmpty(imagePath)) {
            RequestCreator load = Picasso.with(this).load(imagePath);
            load.fit();
            load.centerCrop();
            load.into(faceImageView);
        }
    }
}
