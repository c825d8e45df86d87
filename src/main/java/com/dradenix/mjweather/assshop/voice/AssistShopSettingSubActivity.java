/*
 * Hosts the downloaded avatar list and switches it between browse and delete mode from a title bar
 * action. onCreate places an AvatarSettingFragment under the tag fragement, and both the action
 * click and back handling look the fragment up by that tag. The action's label is the only record
 * of the mode: the downloaded-title text means browse mode, and anything else means edit mode.
 * Leaving edit mode, whether by the action or by back, calls setEditMode(false) and then
 * commitDeletions on the fragment.
 */
package com.dradenix.mjweather.assshop.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.weather.WeatherAvatarUtil;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;

/**
 * 我的皮肤
 */
public class AssistShopSettingSubActivity extends MJActivity {

    /**
     * 标题栏
     */
    public MJTitleBar mTvTitle;

    /**
     * Adds the single action that changeTitleBarText and onBackPressed later read back as action
     * view 0.
     */
    private void initTitleBar() {
        mTvTitle.addAction(new MJTitleBar.ActionText(R.string.avatar_personal_downloaded_title) {
            @Override
            public void onClick(View v) {
                TextView mActionIcon = (TextView) v;
                AvatarSettingFragment asf = (AvatarSettingFragment) getSupportFragmentManager().findFragmentByTag("fragement");
                if (asf == null) {
                    return;
                }
                String string = DeviceTool.getString(R.string.avatar_personal_downloaded_title);
                // If the label is the downloaded title, this click enters edit mode; otherwise it
                // finishes edit mode and commits the queued deletions.
                if (string.equals(mActionIcon.getText().toString())) {
                    changeTitleBarText(true);
                    asf.setEditMode(true);
                } else {
                    changeTitleBarText(false);
                    asf.setEditMode(false);
                    asf.commitDeletions();
                }
            }
        });
    }


    public static void openSetting(Context context) {
        Intent noticeIntent = new Intent(context, AssistShopSettingSubActivity.class);
        context.startActivity(noticeIntent);
    }

    /**
     * Returns silently if action 0 is missing. Edit mode shows the finish text and hides the back
     * icon, and browse mode restores both.
     */
    public void changeTitleBarText(boolean delMode) {
        TextView tvName = (TextView) mTvTitle.getActionView(0);
        if (tvName == null) {
            return;
        }
        if (delMode) {
            tvName.setText(R.string.action_finish);
            mTvTitle.hideBackIcon();
        } else {
            tvName.setText(R.string.avatar_personal_downloaded_title);
            mTvTitle.showBackIcon();
        }
        // Every mode switch also halts voice playback.
        WeatherAvatarUtil.getInstance().stopVoice();
    }

    @Override
    public void onBackPressed() {
        TextView tvName = (TextView) mTvTitle.getActionView(0);
        if (tvName == null) {
            return;
        }
        // If either the action or the fragment is missing, back is swallowed and the screen stays
        // open.
        AvatarSettingFragment asf = (AvatarSettingFragment) getSupportFragmentManager().findFragmentByTag("fragement");
        if (asf == null) {
            return;
        }
        String string = DeviceTool.getString(R.string.avatar_personal_downloaded_title);
        if (string.equals(tvName.getText().toString())) {
            super.onBackPressed();
        } else {
            // In edit mode, back finishes editing instead of closing the screen.
            changeTitleBarText(false);
            asf.setEditMode(false);
            asf.commitDeletions();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assist_shop_setting_container);
        mTvTitle = (MJTitleBar) findViewById(R.id.tv_title);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        mTvTitle.setTitleText(R.string.avatar_personal_manage_my);
        trans.replace(R.id.fragment_container, AvatarSettingFragment.newInstance(), "fragement");
        trans.commitAllowingStateLoss();
        // Must come after mTvTitle is assigned, because the action is added to it.
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WeatherAvatarUtil.getInstance().stopVoice();
    }


}
