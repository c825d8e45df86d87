/*
 * Settings screen whose rows open other skin activities, plus a checkbox that writes the clock
 * animation preference straight to SkinShopPref. The title can come from the "title" extra, which
 * is read in onBeforeInit for use in setupTitleBar. It listens for skin install events and closes
 * itself when one arrives.
 */
package com.dradenix.skinshop;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dradenix.skinshop.entiy.SkinInstallEvent;
import com.dradenix.skinshop.preference.SkinShopPref;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 插件设置（路由 skinshop/skinSetting）：换肤、从 SD 卡安装皮肤、热区设置、时钟动画、插件不更新的帮助
 */
public class SkinSettingActivity extends SkinBaseFragmentActivity implements View.OnClickListener {
    private String title;
    private CheckBox clockAnimation;

    @Override
    protected void onBeforeInit() {
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_skin_setting);
    }

    @Override
    protected void setupTitleBar() {
        findTitleBar();
        // A missing or empty extra falls back to the default title string.
        if (TextUtils.isEmpty(title)) {
            titleBar.setTitleText(R.string.skin_setting_title);
        } else {
            titleBar.setTitleText(title);
        }
    }

    @Override
    protected void initView() {
        clockAnimation = (CheckBox) findViewById(R.id.skin_setting_clock_animation);
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.skin_setting_change).setOnClickListener(this);
        findViewById(R.id.skin_setting_install).setOnClickListener(this);
        findViewById(R.id.skin_setting_hot_area).setOnClickListener(this);
        findViewById(R.id.skin_setting_help).setOnClickListener(this);
        clockAnimation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once.
                SkinShopPref.getInstance().setClockAnimation(isChecked);
            }
        });
    }

    @Override
    protected void initData() {
        // Setting the box from the stored value can fire the listener, which only writes the same
        // value back.
        clockAnimation.setChecked(SkinShopPref.getInstance().isClockAnimation());
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Class<?> target;
        if (id == R.id.skin_setting_change) {
            target = SkinSelectorActivity.class;
        } else if (id == R.id.skin_setting_install) {
            target = SkinInstallerActivity.class;
        } else if (id == R.id.skin_setting_hot_area) {
            target = WidgetHotAreaSettingActivity.class;
        } else {
            // Every other id, which among the bound views can only be the help row, opens
            // WidgetAlertActivity.
            target = WidgetAlertActivity.class;
        }
        // Each click starts a new activity, and this screen stays open beneath it until an install
        // event closes it.
        startActivity(new Intent(this, target));
    }

    /** 从 SD 卡安装完成后安装页会打开皮肤选择页，设置页随之关闭 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkinInstallEvent(SkinInstallEvent event) {
        finish();
    }
}
