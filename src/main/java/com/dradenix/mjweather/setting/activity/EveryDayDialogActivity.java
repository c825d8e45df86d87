/*
 * Shows a daily weather dialog whose title and text come from the launching intent's "title" and
 * "content" extras. The activity closes at once when there is no intent or the content is empty.
 * The settings icon opens SettingActivity with the data "setting_item_message", and the
 * acknowledge button closes the dialog.
 */
package com.dradenix.mjweather.setting.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.R;

public class EveryDayDialogActivity extends MJActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_everyday_weather_dialog);
        Intent intent = getIntent();
        if (intent != null) {
            String mTitle = intent.getStringExtra("title");
            String mContent = intent.getStringExtra("content");
            // Only the content is checked, so a missing title still shows the dialog, with an
            // empty title view.
            if (!TextUtils.isEmpty(mContent)) {
                showDialogContent(mTitle, mContent);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void showDialogContent(String title, String content) {
        TextView tvEverydayTitle = (TextView) findViewById(R.id.tv_everyday_title);
        TextView tvEverydayContent = (TextView) findViewById(R.id.tv_everyday_describe);
        ImageView ivEverydaySetting = (ImageView) findViewById(R.id.iv_everyday_setting);
        TextView tvEverydayKnow = (TextView) findViewById(R.id.btn_everyday_know);
        tvEverydayTitle.setText(title);
        tvEverydayContent.setText(content);
        ivEverydaySetting.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                Intent intent = new Intent(EveryDayDialogActivity.this, SettingActivity.class);
                // The data URI names the settings item for SettingActivity to use. This dialog is
                // not finished, so it stays behind the settings screen.
                intent.setData(Uri.parse("setting_item_message"));
                startActivity(intent);

            }
        });

        tvEverydayKnow.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();

    }
}
