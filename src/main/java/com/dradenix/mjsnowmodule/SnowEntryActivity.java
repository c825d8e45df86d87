/*
 * Entry screen for the snow push feature. Every resume asks SnowEntryPresenter whether the user is
 * subscribed, shows the loading view and refreshes the account's UserInfo. onSuccess then stores
 * the SnowPushInfo, loads its detail_url image through Picasso and labels the push button for
 * adding or editing. The button routes by account state: with no user or a non-VIP user it goes to
 * the VIP purchase flow. A VIP goes to the create or edit subscription screen, depending on
 * is_sub_push.
 */
package com.dradenix.mjsnowmodule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.base.MJActivity;
import com.dradenix.http.snow.bean.SnowPushInfo;
import com.dradenix.member.MojiVipManage;
import com.dradenix.mjsnowmodule.presenter.SnowEntryPresenter;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJException;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

@Router
public class SnowEntryActivity extends MJActivity implements SnowEntryPresenter.SnowEntryCallback, View.OnClickListener {
    private SnowEntryPresenter presenter;
    private UserInfo userInfo;
    private SnowPushInfo pushInfo;
    private TextView pushButton;
    /**
     * Kept in a field so the Picasso target stays strongly referenced while a load is pending, and
     * so retries can pass the same target.
     */
    private Target imageTarget;
    private String detailUrl;
    private MJMultipleStatusLayout statusLayout;
    private ImageView introImage;
    private int openFrom;


    /**
     * Shared by onPrepareLoad and onBitmapFailed and never reset, so at most two reloads happen
     * over the activity's lifetime, whichever callback uses them.
     */
    private int retryCount = 0;

    private void initData() {
        presenter = new SnowEntryPresenter(this);
        if (getIntent() != null) {
            // open_from defaults to 1 when absent and is only sent as the show event's parameter.
            openFrom = getIntent().getIntExtra("open_from", 1);
        }
        EventManager.getInstance().onEvent(EVENT_TAG.SNOW_DETAIL_SHOW, String.valueOf(openFrom));
    }

    private void initView() {
        introImage = (ImageView) findViewById(R.id.push_introduce_image);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.snow_entry_multiplestatuslayout);
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.checkSubscribe(0);
                statusLayout.showLoadingView();
            }
        });

        pushButton = (TextView) findViewById(R.id.tv_snow_push);
        MJStateDrawable drawable = new MJStateDrawable(R.color.color_gold, 1);
        pushButton.setBackgroundDrawable(drawable);
        pushButton.setOnClickListener(this);

        imageTarget = new Target() {
            @Override
            public void onBitmapFailed(Drawable drawable1) {
                // Retries while the shared count allows and a URL exists; once retries run out,
                // the error view replaces the loading view.
                if (retryCount++ < 2 && !TextUtils.isEmpty(detailUrl)) {
                    Picasso.with(SnowEntryActivity.this).load(detailUrl).into(imageTarget);
                } else {
                    statusLayout.showError();
                    MJLogger.warn("SnowEntryActivity", "图片加载失败" + detailUrl);
                }
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // A missing or zero-sized bitmap is ignored, which leaves the loading view up.
                if (null != bitmap && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    statusLayout.showContentView();
                    introImage.setImageBitmap(bitmap);
                    int width = DeviceTool.getScreenWidth();
                    // Scales the height to keep the aspect ratio at full screen width; for example
                    // a 1080 by 1620 bitmap on a 720-wide screen gives ratio 1.5 and height 1080.
                    double ratio = (double) bitmap.getWidth() / width;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) introImage.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = (int) (bitmap.getHeight() / ratio);
                    introImage.setLayoutParams(params);
                }
            }

            @Override
            public void onPrepareLoad(Drawable drawable1) {
                // Also uses up a retry and restarts the same load, so prepare callbacks and
                // failures draw on the same two reloads.
                if (retryCount++ < 2 && !TextUtils.isEmpty(detailUrl)) {
                    Picasso.with(SnowEntryActivity.this).load(detailUrl).into(imageTarget);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_snow_push) {
            // UserInfo is refreshed in onResume; null is handled like a non-VIP but without the
            // click event.
            if (userInfo == null) {
                MojiVipManage.openVip(this, MojiVipManage.OpenVipFrom.JONSNOW);
            } else if (userInfo.isVip()) {//vip用户，判断是否已经订阅
                // is_sub_push 1 means already subscribed; event parameter 2 marks the edit path, 1
                // the create path and 0 the non-VIP path.
                if (pushInfo.is_sub_push == 1) {
                    EventManager.getInstance().onEvent(EVENT_TAG.SNOW_DETAIL_PUSHCLICK, "2");
                    startActivity(new Intent(this, SnowEditSubscribeActivity.class));
                } else {
                    EventManager.getInstance().onEvent(EVENT_TAG.SNOW_DETAIL_PUSHCLICK, "1");
                    startActivity(new Intent(this, SnowCreateSubscribeActivity.class));
                }
            } else {
                EventManager.getInstance().onEvent(EVENT_TAG.SNOW_DETAIL_PUSHCLICK, "0");
                MojiVipManage.openVip(this, MojiVipManage.OpenVipFrom.JONSNOW);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snow_entry);
        initView();
        initData();
    }

    @Override
    public void onFailed(MJException e) {
        statusLayout.showError();
        MJLogger.warn("SnowEntryActivity", "请求订阅接口失败" + e);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return, so the button label reflects subscriptions made or cancelled on
        // the create and edit screens.
        presenter.checkSubscribe(0);
        statusLayout.showLoadingView();
        userInfo = AccountProvider.getInstance().getUserInfo();
    }

    @Override
    public void onSuccess(SnowPushInfo pushInfo) {
        if (pushInfo != null) {
            this.pushInfo = pushInfo;
            detailUrl = pushInfo.detail_url;
            // With no detail_url no image load starts, so the status layout stays as onResume left
            // it.
            if (!TextUtils.isEmpty(detailUrl)) {
                Picasso.with(this).load(detailUrl).into(imageTarget);
            }

            if (pushInfo.is_sub_push == 1) {
                pushButton.setText(R.string.entry_edit_push);
            } else {
                pushButton.setText(R.string.entry_add_push);
            }
        } else {
            // A null response shows the empty view, and pushInfo keeps its previous value.
            statusLayout.showEmpty();
        }
    }
}
