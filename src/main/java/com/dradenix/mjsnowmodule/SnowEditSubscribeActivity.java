/*
 * Screen for viewing and toggling an existing snow push subscription. On each resume it either
 * takes the SubPush from the "push_site" extra or, without extras, asks SnowEditSubscribePresenter
 * for the subscription detail and shows a loading state until getSubscribeSuccess or
 * getSubscribeFailed arrives. The held SubPush's status drives the toggle. Status 0 means push is
 * on, so the row offers closing, and 1 means it is off, so the row offers opening. The open and
 * close callbacks flip that status locally instead of reloading. Editing the address hands the
 * SubPush to SnowCreateSubscribeActivity.
 */
package com.dradenix.mjsnowmodule;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.base.MJActivity;
import com.dradenix.http.snow.bean.SnowPushDetail;
import com.dradenix.mjsnowmodule.presenter.SnowEditSubscribePresenter;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;

public class SnowEditSubscribeActivity extends MJActivity implements View.OnClickListener, SnowEditSubscribePresenter.EditSubscribeCallback {
    private SnowEditSubscribePresenter presenter;
    private ProcessPrefer prefer;
    private MJMultipleStatusLayout statusLayout;
    private TextView addressView;
    private TextView pushControlView;
    private Drawable openIcon;
    private Drawable closeIcon;
    /**
     * Current subscription; its status, lat, lon and address feed the toggle requests, and it
     * stays null until the extras or a successful load supply it.
     */
    private SnowPushDetail.SubPush subPush;

    /**
     * Runs on every onResume, so a screen opened without extras queries the server again each time
     * it returns to the foreground.
     */
    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            // Extras win over the server: the SubPush from "push_site" is used as is and no detail
            // request is made.
            subPush = (SnowPushDetail.SubPush) bundle.getSerializable("push_site");
            if (null != subPush && !TextUtils.isEmpty(subPush.address)) {
                addressView.setText(subPush.address);
            }
        } else {
            presenter.loadSubscribeDetail(0, 0);
            statusLayout.showLoadingView();
        }
    }

    private void initViews() {
        MJTitleBar titleBar = (MJTitleBar) findViewById(R.id.edit_push_title);
        titleBar.setTitleText(R.string.open_push_remind);

        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.edit_push_mjmultiplestatuslayout);
        // Retry repeats the detail request that the no-extras path makes and shows the loading
        // view again.
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadSubscribeDetail(0, 0);
                statusLayout.showLoadingView();
            }
        });

        addressView = (TextView) findViewById(R.id.tv_subscribe_site);

        RelativeLayout rlEditAddress = (RelativeLayout) findViewById(R.id.rl_edit_site_again);
        MJStateDrawable drawable = new MJStateDrawable(R.color.white, 1);
        rlEditAddress.setBackgroundDrawable(drawable);
        rlEditAddress.setOnClickListener(this);

        RelativeLayout pushControlLayout = (RelativeLayout) findViewById(R.id.rl_control_push_layout);
        MJStateDrawable pushDrawable = new MJStateDrawable(R.color.white, 1);
        pushControlLayout.setBackgroundDrawable(pushDrawable);
        pushControlLayout.setOnClickListener(this);

        pushControlView = (TextView) findViewById(R.id.tv_control_push);
    }

    private void initData() {
        presenter = new SnowEditSubscribePresenter(this);
        prefer = new ProcessPrefer();
        // setCompoundDrawables uses the drawables' existing bounds, so they are set here from each
        // icon's minimum size.
        openIcon = this.getResources().getDrawable(R.drawable.open_snow_push_icon);
        openIcon.setBounds(0, 0, openIcon.getMinimumWidth(), openIcon.getMinimumHeight());
        closeIcon = this.getResources().getDrawable(R.drawable.close_snow_push_icon);
        closeIcon.setBounds(0, 0, closeIcon.getMinimumWidth(), closeIcon.getMinimumHeight());
    }

    @Override
    public void closeFailed(MJException e) {
        MJLogger.error("SnowEditSubscribeActivity", getResources().getString(R.string.close_push_fail) + e);
        ToastTool.showToast(R.string.close_push_fail);
    }

    @Override
    public void closeSuccess(MJBaseRespRc mjBaseRespRc) {
        ToastTool.showToast(R.string.close_push_success);
        if (null != subPush) {
            // Status 1 marks push as off, so the next toggle click calls openSubscribe.
            subPush.status = 1;
        }
        pushControlView.setText(R.string.open_push);
        pushControlView.setCompoundDrawables(openIcon, null, null, null);
    }

    @Override
    public void getSubscribeFailed(MJException e) {
        MJLogger.error("SnowEditSubscribeActivity", getString(R.string.get_subscribe_fail) + e);
        statusLayout.showErrorView(R.string.get_subscribe_fail);
    }

    @Override
    public void getSubscribeSuccess(SnowPushDetail detail) {
        if (null != detail && null != detail.sub_push) {
            statusLayout.showContentView();

            if (null == subPush) {
                subPush = new SnowPushDetail.SubPush();
            }

            // Adopts the server's SubPush, so later toggles and address edits use its coordinates
            // and status.
            subPush = detail.sub_push;
            addressView.setText(subPush.address);

            // Status 0 means push is active, so the row offers closing; any other value offers
            // opening.
            if (detail.sub_push.status == 0) {
                pushControlView.setText(R.string.close_push);
                pushControlView.setCompoundDrawables(closeIcon, null, null, null);
            } else {
                pushControlView.setText(R.string.open_push);
                pushControlView.setCompoundDrawables(openIcon, null, null, null);
            }
        } else {
            // A response without sub_push counts as no subscription and shows the empty view with
            // the same failure text.
            statusLayout.showEmptyView(R.string.get_subscribe_fail);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_edit_site_again) {//修改订阅地址
            EventManager.getInstance().onEvent(EVENT_TAG.SNOW_PUSH_CHANGEADDERESS);
            Intent pushIntent = new Intent(this, SnowCreateSubscribeActivity.class);
            Bundle bundle = new Bundle();
            // The create screen shows this SubPush's address and, after subscribing, starts this
            // activity again with its own SubPush in "push_site".
            bundle.putSerializable("push_site", subPush);
            pushIntent.putExtras(bundle);
            startActivity(pushIntent);
        } else if (id == R.id.rl_control_push_layout) {//控制开启、关闭
            if (null != subPush) {
                // Nothing happens until a SubPush is known, so taps during loading or after a
                // failed load are ignored.
                if (subPush.status == 1) {
                    // Only status 1 reopens with coordinates and address; every other status
                    // cancels and sends the whole SubPush.
                    presenter.openSubscribe(0, subPush.lat, subPush.lon, subPush.address, prefer.getClientId());
                } else {
                    presenter.cancelSubscribe(0, subPush);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_push_location);

        initViews();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Applies the new intent's extras directly; getIntent() is not replaced here, so the next
        // onResume reads the launching intent's extras again.
        restoreState(intent.getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreState(this.getIntent().getExtras());
    }

    @Override
    public void openFailed(MJException e) {
        MJLogger.error("SnowEditSubscribeActivity", getString(R.string.open_push_fail) + e);
        ToastTool.showToast(R.string.open_push_fail);
    }

    @Override
    public void openSuccess(MJBaseRespRc mjBaseRespRc) {
        ToastTool.showToast(R.string.open_push_success);
        if (null != subPush) {
            // Status 0 marks push as on, so the next toggle click calls cancelSubscribe.
            subPush.status = 0;
        }
        pushControlView.setText(R.string.close_push);
        pushControlView.setCompoundDrawables(closeIcon, null, null, null);
    }
}
