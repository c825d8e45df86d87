/*
 * Shows a subscription guide image and a button that leads either to the VIP purchase flow or to
 * the subscribe page. onViewCreated binds views, reads spot_type and subscribe_image from the
 * arguments, then loads the image. That order matters because each step uses what the previous one
 * set. The image is fetched through Picasso into a Target that scales it to screen width, with up
 * to two reloads. onResume sets the button text from the current login and VIP state read through
 * ProcessPrefer.
 */
package com.dradenix.sakura;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.base.MJFragment;
import com.dradenix.member.MojiVipManage;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SakuraGuideFragment extends MJFragment implements View.OnClickListener{
    private int spotType;
    private ImageView guideImage;
    private RelativeLayout noImageLayout;
    private TextView subscribeButton;
    private String imageUrl;
    /**
     * Shared by both reload paths in the Target, so together they issue at most two extra loads.
     */
    private int retryCount = 0;
    /**
     * Kept in a field because Picasso holds a Target only weakly; a local would be collected
     * before the callback arrives.
     */
    private Target picassoTarget;
    private MJTitleBar titleBar;

    private void loadImage() {
        picassoTarget = new Target() {
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // The post-increment compares the old count: calls seeing 0 and 1 reload, the
                // third sees 2 and stops.
                if (retryCount++ < 2 && !TextUtils.isEmpty(imageUrl)) {
                    Picasso.with(getContext()).load(imageUrl).into(picassoTarget);
                }
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Zero sizes are skipped so zoom is never zero; the no-image layout is hidden only
                // on a successful load.
                if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    noImageLayout.setVisibility(View.GONE);
                    guideImage.setImageBitmap(bitmap);
                    // resize image.
                    int screenWidth = DeviceTool.getScreenWidth();
                    // Height keeps the aspect ratio at full width; e.g. a 2160x1080 bitmap on a
                    // 1080-pixel screen gives zoom 2.0 and a height of 540.
                    double zoom = (double) bitmap.getWidth() / (double) screenWidth;
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
                    rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    rlp.height = (int) (bitmap.getHeight() / zoom);
                    guideImage.setLayoutParams(rlp);
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                if (retryCount++ < 2 && !TextUtils.isEmpty(imageUrl)) {
                    Picasso.with(getContext()).load(imageUrl).into(picassoTarget);
                }
            }
        };

        // With no URL nothing is requested, and the no-image layout stays shown.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(getContext()).load(imageUrl).into(picassoTarget);
        }
    }

    private void initData() {
        titleBar.setTitleText(getString(R.string.subscribe_guide));
        titleBar.setActionTextColor(getResources().getColor(R.color.white));
        Bundle arg = getArguments();
        // Without arguments spotType stays 0 and imageUrl stays null, so loadImage requests
        // nothing.
        if (arg != null) {
            spotType = arg.getInt("spot_type", 0);
            imageUrl = arg.getString("subscribe_image");
        }
    }

    private void initView(View parent) {
        guideImage = (ImageView) parent.findViewById(R.id.sakura_subscribe_guide_img);
        noImageLayout = (RelativeLayout) parent.findViewById(R.id.guide_no_img_layout);
        subscribeButton = (TextView) parent.findViewById(R.id.goto_subscribe);
        titleBar = (MJTitleBar) parent.findViewById(R.id.sakura_subscribe_title);
        subscribeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ProcessPrefer processPrefer = new ProcessPrefer();
        // Logged-out users and non-VIP users both go to the VIP purchase flow with event value 1;
        // a VIP opens the subscribe page for spotType, closes the host activity and logs 0.
        if (processPrefer.isLogin()) {
            if (!processPrefer.isVip()) {
                MojiVipManage.openVip(getContext(), MojiVipManage.OpenVipFrom.SAKURA);
                EventManager.getInstance().logEventWithParams(EVENT_TAG.SAKURA_VIP_SUBSCRIPTION_CLICK, "1");
            } else {
                SakuraSubscribeActivity.startSakuraSubscribeActivity(spotType, getContext());
                getActivity().finish();
                // Called right after finish so the custom animation replaces the default close
                // transition.
                getActivity().overridePendingTransition(R.anim.activity_open_right_in, R.anim.anim_empty_instead);
                EventManager.getInstance().logEventWithParams(EVENT_TAG.SAKURA_VIP_SUBSCRIPTION_CLICK, "0");
            }
        } else {
            MojiVipManage.openVip(getContext(), MojiVipManage.OpenVipFrom.SAKURA);
            EventManager.getInstance().logEventWithParams(EVENT_TAG.SAKURA_VIP_SUBSCRIPTION_CLICK, "1");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sakura_guide, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so returning from the VIP flow updates the button text.
        ProcessPrefer processPrefer = new ProcessPrefer();
        if (processPrefer.isLogin() && processPrefer.isVip()) {
            subscribeButton.setText(R.string.sakura_subscribe_now);
        } else {
            subscribeButton.setText(R.string.sakura_open_vip);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        loadImage();
    }
}
