/*
 * Displays the about screen from its layout resource, with no logic beyond setting that layout in
 * onCreate.
 */
package com.dradenix.mjweather.setting.activity;

import android.os.Bundle;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.R;

public class SettingAboutMojiActivity extends MJActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about_moji);
    }
}
