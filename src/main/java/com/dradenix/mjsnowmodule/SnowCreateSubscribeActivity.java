/*
 * Screen for creating a snow push subscription for one location. The location comes from the
 * "push_site" extra when the edit screen opens it, and otherwise from the stored AMap history
 * location. A result from SnowPoiKeywordSearchActivity can replace it. The open button sends the
 * chosen SubPush's address and coordinates through SnowCreateSubscribePresenter, which reports
 * back via openSuccess or openFailed. On success the screen forwards the SubPush to
 * SnowEditSubscribeActivity and closes.
 */
package com.dradenix.mjsnowmodule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.base.MJActivity;
import com.dradenix.http.snow.bean.SnowPushDetail;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjsnowmodule.presenter.SnowCreateSubscribePresenter;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;

public class SnowCreateSubscribeActivity extends MJActivity implements View.OnClickListener, SnowCreateSubscribePresenter.CreateSubscribeCallback {
    private SnowCreateSubscribePresenter presenter;
    private Intent pushIntent;
    private TextView addressView;
    /**
     * Request code for the POI search; onActivityResult ignores results that carry any other code.
     */
    private int requestCode = 10;
    private ProcessPrefer prefer;
    private SnowPushDetail.SubPush subPush;

    private void bindViews() {
        MJTitleBar titleBar = (MJTitleBar) findViewById(R.id.create_subscribe_title);
        titleBar.setTitleText(R.string.open_push_remind);

        RelativeLayout rlSetAddress = (RelativeLayout) findViewById(R.id.rl_set_push_location);
        rlSetAddress.setOnClickListener(this);
        addressView = (TextView) findViewById(R.id.tv_set_push_location);

        TextView openPush = (TextView) findViewById(R.id.tv_open_push);
        MJStateDrawable drawable = new MJStateDrawable(R.color.color_gold, 1);
        openPush.setBackgroundDrawable(drawable);
        openPush.setOnClickListener(this);
    }

    private void initData() {
        presenter = new SnowCreateSubscribePresenter(this);
        prefer = new ProcessPrefer();

        // Read on every create, though it is only used when no extras were passed.
        MJLocation mLocaiton = HistoryLocationHelper.getHistoryLocation(this, MJLocationSource.AMAP_LOCATION);

        Bundle bundle = getIntent().getExtras();
        // Extras present means the edit screen sent its current SubPush, so the history location
        // is ignored; an empty or missing address leaves the address view untouched.
        if (null != bundle) {
            subPush = (SnowPushDetail.SubPush) bundle.getSerializable("push_site");
            if (null != subPush && !TextUtils.isEmpty(subPush.address)) {
                addressView.setText(subPush.address);
            }
        } else {
            // subPush is still null on this first run from onCreate, so a fresh SubPush is made to
            // hold the history location.
            if (null == subPush) {
                subPush = new SnowPushDetail.SubPush();
            }

            String location = mLocaiton.getAddress();
            if (!TextUtils.isEmpty(location)) {
                addressView.setText(location);
                subPush.address = location;
                subPush.lat = mLocaiton.getLatitude();
                subPush.lon = mLocaiton.getLongitude();
            } else {
                // With no usable address the prompt is shown disabled at 40% opacity until a POI
                // search result re-enables it.
                addressView.setText(R.string.please_choose_location);
                addressView.setEnabled(false);
                addressView.setAlpha(0.4f);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and SnowPoiKeywordSearchActivity.poiSearchResult must match; any
        // other result leaves the current SubPush in place.
        if (requestCode != this.requestCode || resultCode != SnowPoiKeywordSearchActivity.poiSearchResult) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (null != bundle) {
            // The search result replaces the whole SubPush, coordinates included, not just the
            // address text.
            subPush = (SnowPushDetail.SubPush) bundle.getSerializable("push_site");
            if (null != subPush) {
                addressView.setText(subPush.address);
                addressView.setEnabled(true);
                addressView.setAlpha(1.0f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_set_push_location) {
            EventManager.getInstance().onEvent(EVENT_TAG.SNOW_PUSH_EDITADDERESS);
            pushIntent = new Intent(this, SnowPoiKeywordSearchActivity.class);
            startActivityForResult(pushIntent, requestCode);
        } else if (id == R.id.tv_open_push) {
            //判断网络是否可用
            if (DeviceTool.isConnected()) {
                if (subPush != null) {
                    // An empty address can come from the extras or from a history location without
                    // one; the server is not called then.
                    if (TextUtils.isEmpty(subPush.address)) {
                        ToastTool.showToast(R.string.choose_location_warn);
                        return;
                    }
                    // City id is passed as 0, along with the coordinates, the address and the
                    // client id from ProcessPrefer.
                    presenter.subscribe(0, subPush.lat, subPush.lon, subPush.address, prefer.getClientId());
                } else {
                    // Reached only when extras were present without a "push_site" SubPush and no
                    // search result has arrived.
                    ToastTool.showToast(R.string.add_location_warn);
                }
            } else {
                ToastTool.showToast(R.string.network_unaviable);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_push_location);

        // bindViews must run first because initData writes to addressView.
        bindViews();
        initData();
    }


    @Override
    public void openFailed(MJException e) {
        MJLogger.error("SnowCreateSubscribeActivity", getString(R.string.open_fail) + e);
        ToastTool.showToast(R.string.open_fail);
    }

    @Override
    public void openSuccess(MJBaseRespRc mjBaseRespRc) {
        ToastTool.showToast(R.string.open_success);
        EventManager.getInstance().onEvent(EVENT_TAG.SNOW_PUSH_SAVE);
        // Passes the subscribed SubPush on as "push_site", and finish() removes this screen so
        // back goes past it.
        pushIntent = new Intent(this, SnowEditSubscribeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("push_site", subPush);
        pushIntent.putExtras(bundle);
        startActivity(pushIntent);
        finish();
    }
}
